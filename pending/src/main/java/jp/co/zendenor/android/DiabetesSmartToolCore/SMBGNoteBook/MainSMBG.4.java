package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import chart.ChartCallback;
import chart.ChartLine;
import app.db.MetaSetting;
import app.db.SmbgRecord;
import java.util.Calendar;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.CloudSettingActivity;

/**
 * メイン画面
 *
 */
public class MainSMBG extends SmbgMenuActivity implements ChartCallback {


    /** SharedPreferences */
    private static SharedPreferences prefs;

    private ChartLine dataStore;

    /** CSIIポンプ閲覧ボタン */
    protected LinearLayout bottomLayout;

    /** メモ記録ボタン */
    protected LinearLayout memoInputButton;

    /** 血糖値記録ボタン */
    protected LinearLayout gluInputButton;

    /** OpenLibre画面ボタン */
    protected LinearLayout libreButton;

    /** DMノート記録ボタン */
    protected LinearLayout dmNoteButton;

    /** インスリン記録ボタン */
    protected LinearLayout insulinInputButton;

    /** 薬記録ボタン */
    protected LinearLayout medicineNoteButton;

    /** イベント記録ボタン */
    protected LinearLayout eventInputButton;

    /** HbA1c記録ボタン */
    protected LinearLayout hba1cInputButton;

    /** CSIIポンプ記録ボタン */
    protected LinearLayout csiiPumpButton;

    /** 登録時刻グラフボタン */
    protected LinearLayout jikGraphButton;

    /** 登録時刻グラフ */
    protected LinearLayout jikGraphLayout;

    /** グラフ表示ボタン */
    protected LinearLayout graphLandButton;

    /** 時刻毎の変動グラフボタン */
    protected LinearLayout hendouGraphButton;

    /** HbA1Cグラフボタン */
    protected LinearLayout hba1cGraphButton;

    /** レシピボタン */
    private LinearLayout recipeButton;

    /** DMノートボタン */
    protected LinearLayout dmNoteButton2;

    /** グラフ表示ボタン */
    protected LinearLayout sepaGraphDefaultButton;

    /** メモ閲覧ボタン */
    protected LinearLayout memoDispButton;

    /** グラフ表示ボタン */
    protected LinearLayout sepaGraphButton;

    /** イベント閲覧ボタン */
    protected LinearLayout evtDispButton;

    /** HbA1c結果確認ボタン */
    protected LinearLayout hba1cDispButton;

    /** 日別記録一覧ボタン */
    protected LinearLayout dailyLogButton;

    /** PDF出力ボタン */
    protected LinearLayout contentLayout;

    /** CSV出力ボタン */
    protected LinearLayout csvOutButton;

    private boolean hasData;

    /** グラフ表示アイコン */
    protected ImageView dayImageView;
    protected ImageView dayImageView2;

    /** クラウド設定ボタン */
    protected ImageView cloudSettingButton;

    private final float baseTextSize;

    private Paint averageLinePaint;

    /** 来院リマインダーのリストID */
    private int[] listIds;

    private int itemCount;

    /** レシピID */
    private String recipeId;

    /** 同期送信ボタン */
    protected ImageView doukiSendButton;
    private boolean doukiFlag;

    /**
     * チャットの通知一覧を表示
     *
     * */
    public void Btn_MenuChatNotification_Click(View view) {
        try {
            String userInfo = "id=" + prefs.getString("prefeSMBGLoginID", "") + "&pw=" + prefs.getString(
                "prefeSMBGLoginPassword", "") + "&dt=" + AppState.getCurrentDateTime();

            String md5 = AppState.encrypt(userInfo, "e-smbg");
            Uri uri = null;
            if (AppState.isDomesticVersion()){
                uri = Uri.parse(AppConstants.chatNotificationUrl + "?ucd=" + md5);
            }else{
                uri = Uri.parse(AppConstants.chatNotificationUrlG + "?ucd=" + md5);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (Exception e) {
            android.util.Log.e("ChatNotification", e.getMessage());
        }
    }

    /**
     * 来院リマインダー
     *
     * */
    public void Btn_MenuVisitRemindList_Click(View view) {
        String pg = "jp.co.zendenor.android.DiabetesSmartToolCore.VisitReminder.VisitListActivity";

        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.setClassName(AppConstants.packageName, pg);

        if (view == findViewById(ViewIds.visitListButton0)) {
            intent1.putExtra("LIST_ID", listIds[0]);
        }
        if (view == findViewById(ViewIds.visitListButton1)) {
            intent1.putExtra("LIST_ID", listIds[1]);
        }
        if (view == findViewById(ViewIds.visitListButton2)) {
            intent1.putExtra("LIST_ID", listIds[2]);
        }
        if (view == findViewById(ViewIds.visitListButton3)) {
            intent1.putExtra("LIST_ID", listIds[3]);
        }
        if (view == findViewById(ViewIds.visitListButton4)) {
            intent1.putExtra("LIST_ID", listIds[4]);
        }
        if (view == findViewById(ViewIds.visitListButton5)) {
            intent1.putExtra("LIST_ID", listIds[5]);
        }
        if (view == findViewById(ViewIds.visitListButton6)) {
            intent1.putExtra("LIST_ID", listIds[6]);
        }

        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent1);
    }

    /**
     * ボタン機能マッピング
     *
     * @param view 呼び出しViewオブジェクト
     */
    public void Button_Click(View view) {
        String pg = "";
        try {
            Intent intent1 = new Intent(Intent.ACTION_MAIN);

            if (view == gluInputButton) {
                // 血糖値記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == libreButton){
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.OpenLibre.LibreMain";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == dmNoteButton) {
                // DMノート記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.MainActivity";
                intent1.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.dmNoteInputHeader));
                intent1.setClassName(AppConstants.packageName, pg);
            }
            if (view == insulinInputButton) {
                // インスリン記録ボタン
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                prefs = sp;
                if (sp.getInt("PrefInsulinInputMode", 0) == 0) {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInput";
                } else {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInputMulti";
                }
                intent1.setClassName(AppConstants.packageName, pg);
            }
            if (view == medicineNoteButton) {
                // 薬記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.Main";
                intent1.setClassName(AppConstants.packageName, pg);
            }
            if (view == eventInputButton) {
                // イベント記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInputSelect";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == memoInputButton) {
                // メモ記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoInput";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == hba1cInputButton) {
                // HbA1c記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cInput";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == csiiPumpButton) {
                // CSIIポンプ記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuEntry";
                intent1.setClassName(AppConstants.packageName, pg);
            }


            if ((view == jikGraphButton)||(view == jikGraphLayout)) {
                // 登録時刻モードグラフ
                if (AppState.getDisplayMode() == 2) {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.JikGraphDisp03";
                } else {
                    intent1.putExtra("KIKAN_ID", 3);
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.JikGraphDisp02";
                }
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if ((view == graphLandButton)||(view == dayImageView)||(view == dayImageView2)) {
                // グラフ表示ボタン・アイコン
                MetaSetting metaSetting = new MetaSetting();
                metaSetting.loadFromDb();
                if ( (AppState.isGraphLandEnabled())
                    && ( !(prefs.getBoolean("PrefControlModeGlu", false))
                    ||  !(prefs.getBoolean("PrefControlModeInsulin", false)) ) ) {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land";
                    intent1.setClassName(AppConstants.packageName, pg);
                } else {
                    intent1 = createIntent(metaSetting);
                }
            }

            if (view == hendouGraphButton) {
                // 時刻毎の変動ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphHendouDisp01";
                intent1.setClassName(AppConstants.packageName, pg);
            }
            if (view == hba1cGraphButton) {
                // HbA1cグラフボタン
                if (AppState.getDisplayMode() == 2) {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphHba1cDisp02";
                } else {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphHba1cDisp01";
                }
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == sepaGraphDefaultButton) {
                // グラフ表示ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.SepaGraphDisp";
                intent1.setClassName(AppConstants.packageName, pg);
                intent1.putExtra("DISP_MODE", ImageSettings.sepaModeDefault);
                intent1.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.sepaGraphDefaultHeader));
            }

            if (view == dmNoteButton2) {
                // DMノートボタン
                intent1.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.dmNoteDispHeader));

                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.MainActivity";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == memoDispButton) {
                // メモ閲覧ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoDisp";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == contentLayout) {
                // PDF出力ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluPdfOut";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == csvOutButton) {
                // CSV出力ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluCsvOut";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == sepaGraphButton) {
                // グラフ表示ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.SepaGraphDisp";
                intent1.setClassName(AppConstants.packageName, pg);
                intent1.putExtra("DISP_MODE", ImageSettings.sepaModeAlternate);
                intent1.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.sepaGraphHeader));
            }

            if (view == evtDispButton) {
                // イベント閲覧ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EvtDisp2";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == bottomLayout){
                // CSIIポンプ閲覧ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuDisp";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == hba1cDispButton) {
                // HbA1c確認ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cDisp";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == dailyLogButton) {
                // 日別記録一覧ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyLog2";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == recipeButton){
                // レシピ表示

                AppState.showRecipeNotice = false;

                intent1.putExtra("RECIPE_ID", recipeId);
                intent1.putExtra("OSUSUME_FLG", true);

                // 利用規約に同意済みかどうか判断
                if ( prefs.getBoolean("OishiKenkoKiyakuFlg", false) ){
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko.RecipeInfoActivity";
                } else{
                    doukiFlag = true;
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko.KiyakuActivity";
                }
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == cloudSettingButton) {
                // クラウド設定
                Intent intent = new Intent(this, CloudSettingActivity.class);
                startActivityForResult(intent, 2);
                return;
            }

            if (view == doukiSendButton){
                // アイコンボタン disable
                doukiSendButton.setEnabled(false);

                startDoukiSend();
                return;
            }

            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 血糖値の最新値と統計を表示
     */
    protected void refreshSummaryViews() {
        if ( !hasData ){

            LinearLayout lindataNoRegistration = (LinearLayout) MainSMBG.this.findViewById(ViewIds.glucoseSummaryArea);
            lindataNoRegistration.setVisibility(View.GONE);

            return;
        }

        LinearLayout lindatRegistration = (LinearLayout) MainSMBG.this.findViewById(ViewIds.glucoseSummaryDetail);
        SmbgRecord record = new SmbgRecord();

        if ( record.hasGlucoseRecords() ){

            Calendar cal = Calendar.getInstance();

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            float[] statuslast1w = new float[3];
            float[] statuslastmonth = new float[3];

            // 最新の記録を読み込む
            record.loadLatestRecord();

            if (record.getGlucose() >= 0) {
                ((TextView) findViewById(ViewIds.latestGlucoseText)).setText(record.getGlucoseDisplayText());
                ((TextView) findViewById(ViewIds.latestDateText)).setText(AppState.formatMonthDay(record.getMonth9(), record.getDay()));
                ((TextView) findViewById(ViewIds.latestTimeText)).setText(record.getMeasHour() + ":" + String.format("%02d", record.getMeasMinute()));
                ((TextView) findViewById(ViewIds.latestGlucoseSubText)).setText(record.getGlucoseDisplayText());
            } else {
                ((TextView) findViewById(ViewIds.latestGlucoseText)).setText("---");
                ((TextView) findViewById(ViewIds.latestDateText)).setText("");
                ((TextView) findViewById(ViewIds.latestTimeText)).setText("");
                ((TextView) findViewById(ViewIds.latestGlucoseSubText)).setText("---");
            }

            record.fillStatsForLastWeek(year, month, day, statuslast1w);
            if (statuslast1w[0] > 0.0f) {
                ((TextView) findViewById(ViewIds.weekAverageText)).setText(AppState.formatGlucose(statuslast1w[0]));
                ((TextView) findViewById(ViewIds.weekLowText)).setText("L:" + AppState.formatGlucose(statuslast1w[1]));
                ((TextView) findViewById(ViewIds.weekHighText)).setText("H:" + AppState.formatGlucose(statuslast1w[2]));
                ((TextView) findViewById(ViewIds.weekAverageSubText)).setText(AppState.formatGlucose(statuslast1w[0]));
            } else {
                ((TextView) findViewById(ViewIds.weekAverageText)).setText("---");
                ((TextView) findViewById(ViewIds.weekLowText)).setText("L:---");
                ((TextView) findViewById(ViewIds.weekHighText)).setText("H:---");
                ((TextView) findViewById(ViewIds.weekAverageSubText)).setText("---");
            }
            record.fillStatsForLast30Days(year, month, day, statuslastmonth);
            if (statuslastmonth[0] > 0.0f) {
                ((TextView) findViewById(ViewIds.monthAverageText)).setText(AppState.formatGlucose(statuslastmonth[0]));
                ((TextView) findViewById(ViewIds.monthLowText)).setText("L:" + AppState.formatGlucose(statuslastmonth[1]));
                ((TextView) findViewById(ViewIds.monthHighText)).setText("H:" + AppState.formatGlucose(statuslastmonth[2]));
                ((TextView) findViewById(ViewIds.monthAverageSubText)).setText(AppState.formatGlucose(statuslastmonth[0]));
            } else {
                ((TextView) findViewById(ViewIds.monthAverageText)).setText("---");
                ((TextView) findViewById(ViewIds.monthLowText)).setText("L:---");
                ((TextView) findViewById(ViewIds.monthHighText)).setText("H:---");
                ((TextView) findViewById(ViewIds.monthAverageSubText)).setText("---");
            }

        } else {
            lindatRegistration.setVisibility(View.GONE);

            ((TextView) findViewById(ViewIds.latestGlucoseSubText)).setText("---");
            ((TextView) findViewById(ViewIds.weekAverageSubText)).setText("---");
            ((TextView) findViewById(ViewIds.monthAverageSubText)).setText("---");
        }
        jikGraphLayout.setVisibility(View.VISIBLE);
    }

}
