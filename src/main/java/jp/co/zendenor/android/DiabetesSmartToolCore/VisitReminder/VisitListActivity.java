/*
 * Lists every stored visit reminder and opens VisitMedicineInput with the tapped item's id.
 * onCreate applies screen zoom and app setup, sets the layout, fits the title text to the display
 * width and then calls CreateInit. CreateInit wires up the list, opens the input screen at once
 * when a positive LIST_ID extra arrives on a fresh launch, and either refreshes or shows the
 * bottom navigation. onResume refreshes the navigation and rebuilds the list each time, so changes
 * made in the input screen show up on return.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.VisitReminder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.db.VisitReminder;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

import helpers.AppInitializer;

import visitlist.VisitListAdapter;
import visitlist.VisitListItem;

/**
 * リマインド画面
 *
 */
public class VisitListActivity extends BaseActivity4
{
    private ListView listView;
    /**
     * True when the activity is recreated from saved state, so the LIST_ID auto-open does not fire
     * again after recreation.
     */
    private boolean restored;

    @Override
    protected void CreateInit()
    {
        try{
            super.CreateInit();

            // リスト型オブジェクトの取得
            listView = (ListView) findViewById(ViewIds.LB);
            listView.setScrollingCacheEnabled(false);


            // LIST_IDが渡された場合は入力画面を開く
            // 受け取ったID
            int listId = -1;
            // Getting the intent extras and the list view here depends on onCreate having called
            // setContentView first.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getInt returns 0 when the key is absent, which fails the positive-id test below.
                listId = extras.getInt("LIST_ID");
            }
            if (listId > 0 && !restored) {
                Intent intentVisitInput = new Intent(this, VisitMedicineInput.class);
                // 受け取ったIDをVisitMedicineInputに渡す
                intentVisitInput.putExtra("ID", listId);
                startActivity(intentVisitInput);
            }

            boolean featureEnabled = device.FeatureFlags.isEnabled();
            boolean officialBuild = app.modes.AppVariantChecker.isOfficialBuild();
            // Only when both checks are false is the navigation refreshed here; otherwise the view
            // ViewIds.u0 is just made visible.
            if(!featureEnabled && !officialBuild) {
                // onResume calls this again, so on a normal launch the navigation is updated
                // twice.
                this.refreshBottomNav();
            } else  {
                this.findViewById(ViewIds.u0).setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e)
        {
        }


    }
    /**
     * 戻るボタン押下処理
     *
     * @param view View
     */
    public void BtnBack_Click(View view)
    {
        finish();
    }

    /**
     * ボトムナビの表示を更新します。
     */
    public void refreshBottomNav() {
        // The screen code is set before the update call: 14 for an official build, 13 otherwise.
        AppState.currentScreenCode = app.modes.AppVariantChecker.isOfficialBuild() ? 14 : 13;
        this.BottomNavBarUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBottomNav();
        // Rebuilt on every resume rather than once, so adds or edits made in VisitMedicineInput
        // appear without restarting the activity.
        loadVisitList();
    }

    private void loadVisitList()
    {
        try {
            // リスト型オブジェクトの生成
            ArrayList<VisitListItem> objects = new ArrayList<VisitListItem>();

            // リスト型のクリア
            objects.clear();

            // リマインド情報リスト生成
            ArrayList<VisitReminder> visitReminderList = new ArrayList<VisitReminder>();
            visitReminderList.clear();


            // 全リマインド情報取得
            VisitReminder visitReminderDb = new VisitReminder(this);
            // loadAll fills the passed list; if it returns false, the list view gets an empty
            // adapter instead of stale rows.
            if (visitReminderDb.loadAll(visitReminderList)) {
                for (int i = 0; i < visitReminderList.size(); i++) {
                    VisitListItem item = new VisitListItem();
                    item.setReminder(visitReminderList.get(i));
                    objects.add(item);
                }
            }

            // A new adapter and click listener replace the previous ones on each reload.
            VisitListAdapter adapter = new VisitListAdapter(this, objects);

            // データを設定
            listView.setAdapter(adapter);
            // クリックリスナーを設定
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long id) {
                    // ListView view
                    ListView list = (ListView) adapterView;
                    // アイテム取得
                    VisitListItem visitListItem = (VisitListItem) list.getItemAtPosition(position);
                    // 入力画面起動
                    Intent intent = new Intent(VisitListActivity.this, VisitMedicineInput.class);
                    // IDを渡す。
                    intent.putExtra("ID", visitListItem.getId());

                    // The id comes from the clicked row's reminder, the same ID extra that the
                    // LIST_ID path passes.
                    startActivity(intent);
                }
            });
        }
        catch(Exception e)
        {
        }
    }

    /* (Non Javadoc)
     * アクティビティ生成時に呼び出される。
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before CreateInit runs below, because the auto-open check reads it.
        restored = savedInstanceState != null;

        // フォントサイズの変更を取得
        SharedPreferences prefs= getSharedPreferences("PrefScreenZoom", MODE_PRIVATE);
        // アプリケーションの初期化を実行します。
        new AppInitializer(this, prefs).applyScreenZoom(this);
        // アプリケーションの初期設定を行います。
        AppInitializer.initialize(this);

        setContentView(LayoutIds.Y6);

        // 文字のサイズを変更
        TextView textView = (TextView) findViewById(ViewIds.JK);
        String inpString = getText(StringIds.iB).toString();
        // The size is fitted to the display width from the title string's text, so longer strings
        // or narrower screens give a smaller size.
        float textSize = AppState.fitTextSize(inpString, getDisplayWidth(), getMetrics());
        // CreateInit runs last, after the layout is set, so its view lookups resolve.
        textView.setTextSize(textSize);

        // 初期処理
        CreateInit();
    }
}
