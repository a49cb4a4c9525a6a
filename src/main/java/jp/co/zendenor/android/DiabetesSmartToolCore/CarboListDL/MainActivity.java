/*
 * Menu screen for the list feature: its buttons open the ID-check, upload or download screens. The
 * ID-check and upload buttons first check that a login ID and password are stored in preferences
 * and show an alert if either is missing. The download button skips that check. The view
 * references and the preferences instance are refreshed in CreateInit on every resume.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class MainActivity extends BaseActivity4
{
    private Button idCheckButton;
    private Button uploadButton;
    private Button downloadButton;
    private LinearLayout menuLayout;
    /**
     * Static and assigned in CreateInit, so hasLoginCredentials relies on onResume having run
     * before any button click.
     */
    private static SharedPreferences prefs;

    /**
     * ログイン情報が存在するかチェック。
     * ログイン情報が存在しない場合はダイアログを表示し、ログイン情報が存在する場合はtrueを、存在しない場合はfalseを返す。
     * @return IDとPASSWORDがすでに設定済みの場合はtrueを、未登録の場合はfalse。
     */
    private boolean hasLoginCredentials()
    {
        // Returns false and shows an alert when either stored value is empty. If an exception is
        // thrown, it returns true, and navigation continues.
        try
        {
            if ((prefs.getString("prefeSMBGLoginID", "").length() == 0)
                    || (prefs.getString("prefeSMBGLoginPassword", "").length() == 0))
            {
                // アラートダイアログ表示
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getResources().getString(StringIds.loginMissingTitle));
                builder.setMessage(getResources().getString(StringIds.loginMissingMessage));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // OKボタンがクリックされた時の処理
                    }
                });
                AlertDialog alert = builder.show();
                // The alert is already showing when false is returned, so callers simply stop
                // without navigating.
                return false;
            }
        }
        catch(Exception err)
        {
            // 例外時は設定済みとして扱う
            return true;
        }

        return true;
    }

    /**
     * ボタンクリックイベントのメソッド
     * @param v ボタン
     */
    public void Button_Click(View v)
    {
        try
        {
            // 遷移
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The clicked view is matched by reference against the buttons looked up in
            // CreateInit.
            if (v == idCheckButton)
            {
                if (hasLoginCredentials() == false)
                {
                    return;
                }
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL.IDCheckActivity");
            }
            if (v == uploadButton)
            {
                if (hasLoginCredentials() == false)
                {
                    return;
                }
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL.UploadActivity");
            }
            if (v == downloadButton)
            {
                // The download screen handles its own credential input, so no stored-login check
                // is made here.
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL.DownloadActivity");
            }
            // The same intent is used for whichever target class was set by the matching branch
            // above.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch (Exception err)
        {
            // エラー
        }
    }

    @Override
    protected void CreateInit()
    {
        // Runs on every resume, so the button references always match the current layout.
        super.CreateInit();

        // ここで全てのオブジェクトを生成して、プロパティをリセットしておく
        try
        {
            // オブジェクト生成
            idCheckButton = (Button) findViewById(ViewIds.buttonIdCheck); // IDチェック
            uploadButton = (Button) findViewById(ViewIds.buttonUpload);      // アップロード
            downloadButton = (Button) findViewById(ViewIds.buttonDownload);  // ダウンロード
            // Getting the default preferences here gives the static prefs field the instance read
            // by hasLoginCredentials.
            menuLayout = (LinearLayout)findViewById(ViewIds.layoutMenu);

            // SharedPreferencesインスタンスを取得
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        catch (Exception err)
        {
            // エラー
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.carboListMain);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Uses the same screen code, 15, as the ID-check and download screens before refreshing
        // the bottom bar.
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
        // これを記述したと言うことは、この画面のオブジェクト設定・操作などをする意味
        CreateInit();
    }
}
