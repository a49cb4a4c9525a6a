/*
 * Shows the foot-vibration menu. A tap on a level layout starts VibTest with that level number in
 * the LEVEL extra, and the display button opens the VibTestDisp history screen. onCreate sets the
 * layout before CreateInit caches the level layouts, because Button_Click tells the levels apart
 * by comparing the clicked view with those cached references.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;

/**
 * 足振動モード選択画面
 *
 */
public class Main extends BaseActivity2 {

    /** レベル１レイアウト */
    private LinearLayout levelOneLayout;
    /** レベル２レイアウト */
    private LinearLayout levelTwoLayout;
    /** レベル３レイアウト */
    private LinearLayout levelThreeLayout;
    /** レベル４レイアウト */
    private LinearLayout levelFourLayout;
    /** レベル５レイアウト */
    private LinearLayout levelFiveLayout;
    /** レベル６レイアウト */
    private LinearLayout levelSixLayout;

    /**
     * レベルボタン
     *
     */
    public void Button_Click(View v) {
        // Both screens are named by a fully qualified class string inside AppConstants.packageName
        // rather than by a class literal, so renaming VibTest or VibTestDisp means editing these
        // strings too.
        Intent intent = new Intent(Intent.ACTION_MAIN);

        // クラス名
        intent.setClassName(
                AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest.VibTest");
        // Reference comparison with the views cached in CreateInit picks the level. Levels 1 to 5
        // match VibTest's five-entry duration table, where 1 selects 2000 ms and 5 selects 100 ms.
        // A view matching none of these adds no LEVEL extra, and VibTest then reads its default of
        // 1.
        if (v == levelOneLayout) {
            intent.putExtra("LEVEL", 1);
        }
        if (v == levelTwoLayout) {
            intent.putExtra("LEVEL", 2);
        }
        if (v == levelThreeLayout) {
            intent.putExtra("LEVEL", 3);
        }
        if (v == levelFourLayout) {
            intent.putExtra("LEVEL", 4);
        }
        if (v == levelFiveLayout) {
            intent.putExtra("LEVEL", 5);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * BtnDisp_Click
     *
     */
    public void BtnDisp_Click(View v) {
        Intent intent = new Intent(Intent.ACTION_MAIN);

        // クラス名
        intent.setClassName(
                AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest.VibTestDisp");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * 画面コントロール初期化
     */
    @Override
    protected void CreateInit() {
        super.CreateInit();

        // 画面コントロール初期化
        levelOneLayout = (LinearLayout) findViewById(ViewIds.footVibLevel1Layout);
        levelTwoLayout = (LinearLayout) findViewById(ViewIds.footVibLevel2Layout);
        levelThreeLayout = (LinearLayout) findViewById(ViewIds.footVibLevel3Layout);
        levelFourLayout = (LinearLayout) findViewById(ViewIds.footVibLevel4Layout);
        levelFiveLayout = (LinearLayout) findViewById(ViewIds.footVibLevel5Layout);
        levelSixLayout = (LinearLayout) findViewById(ViewIds.footVibLevel6Layout);

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The layout must be set first, because CreateInit's findViewById calls look the level
        // views up in it.
        setContentView(LayoutIds.footVibMain);

        // 画面コントロール初期化
        CreateInit();

    }


}
