/*
 * Drives the notebook's main menu screen: three tab panels of rows, each row opening another
 * screen of the app by class name, plus a glucose summary and a notice panel. The visible tab is
 * the number in AppState.dispMode: 21 shows the first panel, 22 the second, and any other value
 * the third. That number is set from the launching intent in onCreate, changed by tab clicks, and
 * restored from pre_mode on Back. Every onResume rebinds the row views through CreateInit, which
 * Button_Click needs because it matches the clicked view against those fields by identity. When
 * the first tab is showing, onResume starts NoticeLoader on a worker thread; it fills
 * AppState.keyDate and keyInfo from the support page and posts to refreshHandler, which redraws
 * the notice text on the UI thread.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.db.MetaSetting;
import app.db.SmbgRecord;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@Deprecated
public class Main extends SmbgMenuActivity {
    /**
     * Static, so one value is shared by every instance. It is assigned in onCreate and read in
     * Button_Click for the two control-mode flags that pick the graph screen.
     */
    private static SharedPreferences prefs;
    /**
     * The row views below are looked up again in every CreateInit call and compared by identity in
     * Button_Click. A row whose id is absent from the layout stays null and can never match a
     * clicked view.
     */
    private LinearLayout gluInputRow;       //  glu入力
    private LinearLayout insulinInputRow;   // インスリン入力
    private LinearLayout mealInputRow;      // 食事入力
    private LinearLayout eventInputRow;     // イベント入力
    private LinearLayout memoInputRow;      // メモ入力
    private LinearLayout hba1cInputRow;     // HbA1c入力
    private LinearLayout weightInputRow;
    private LinearLayout bloodInputRow;


    /**
     * Opens this same Main screen again as a new activity without a DISP_MODE extra, so onCreate
     * starts it on the first tab.
     */
    private LinearLayout mainRow;
    private LinearLayout csiiMenuRow;
    /**
     * Not handled by Button_Click; Support_Click opens the support page for this row.
     */
    private LinearLayout supportRow;
    private LinearLayout jikGraphRow;
    private LinearLayout graphDisp02Row;  // グラフ
    private LinearLayout graphHba1cRow;
    private LinearLayout weightGraphRow;
    private LinearLayout bloodGraphRow;
    private LinearLayout sepaGraphRow;
    private LinearLayout mealDispRow;
    private LinearLayout memoDispRow;     // メモ表示
    private LinearLayout sepaDispRow;     // インスリン・表示
    private LinearLayout evtDispRow;      // イベント表示
    private LinearLayout hba1cDispRow;    // Hba1C表示
    private LinearLayout dailyLogRow;      // 日誌表示
    private LinearLayout weightDispRow;
    private LinearLayout bloodDispRow;

    private LinearLayout csiiDispRow;

    private LinearLayout gluPdfRow;
    private LinearLayout gluCsvRow;

    // 前回の画面表示
    private int pre_mode = -1;


    /**
     * Shows one of three tab panels and sets the three tab buttons' on/off backgrounds to match.
     * Mode 21 refreshes the summary and then selects the first panel, 22 selects the second, and
     * every other value, including 23 and a 0 from a missing extra, selects the third. Afterwards
     * the menu is scrolled back to its top, so a tab switch never opens partway down the list.
     */
    private void showMenuMode(int mode) {

        if (mode == 21) {
            updateSummaryViews();
            ((LinearLayout) findViewById(ViewIds.tabFirstPanel)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(ViewIds.tabThirdPanel)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(ViewIds.tabSecondPanel)).setVisibility(View.GONE);
            ((ImageButton) findViewById(ViewIds.tabFirstButton)).setBackgroundResource(DrawableIds.tabFirstOn);
            ((ImageButton) findViewById(ViewIds.tabSecondButton)).setBackgroundResource(DrawableIds.tabSecondOff);
            ((ImageButton) findViewById(ViewIds.tabThirdButton)).setBackgroundResource(DrawableIds.tabThirdOff);

        } else if (mode == 22) {
            ((LinearLayout) findViewById(ViewIds.tabFirstPanel)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(ViewIds.tabThirdPanel)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(ViewIds.tabSecondPanel)).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(ViewIds.tabFirstButton)).setBackgroundResource(DrawableIds.tabFirstOff);
            ((ImageButton) findViewById(ViewIds.tabSecondButton)).setBackgroundResource(DrawableIds.tabSecondOn);
            ((ImageButton) findViewById(ViewIds.tabThirdButton)).setBackgroundResource(DrawableIds.tabThirdOff);

        } else {
            ((LinearLayout) findViewById(ViewIds.tabFirstPanel)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(ViewIds.tabThirdPanel)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(ViewIds.tabSecondPanel)).setVisibility(View.GONE);
            ((ImageButton) findViewById(ViewIds.tabFirstButton)).setBackgroundResource(DrawableIds.tabFirstOff);
            ((ImageButton) findViewById(ViewIds.tabSecondButton)).setBackgroundResource(DrawableIds.tabSecondOff);
            ((ImageButton) findViewById(ViewIds.tabThirdButton)).setBackgroundResource(DrawableIds.tabThirdOn);

        }
        ((ScrollView) findViewById(ViewIds.menuScrollView)).fullScroll(ScrollView.FOCUS_UP);

    }

    /**
     * Event処理関数
     */
    public void Button_Click(View v) {

        // Maps the clicked row to its target activity and starts it. The checks are separate ifs
        // rather than else-ifs, so if two fields held the same view, the last match would set the
        // class. Any exception thrown while building or starting the intent is caught and dropped,
        // so a failed launch shows no message.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // glu入力
            if (v == gluInputRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput");
            }

            // 食事入力
            if (v == mealInputRow) {
                // Clears the meal photo data held in AppState before opening the meal input
                // screen, so a value left there earlier is not carried into it.
                AppState.takePicMealData = null;
                Log.i("Main", "call MealInput!!");
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput");
            }

            // main画面
            if (v == mainRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Main");
            }

            // インスリン入力
            if (v == insulinInputRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.InsulinInput");
            }

            // イベント入力
            if (v == eventInputRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInputSelect");
            }

            // メモ入力
            if (v == memoInputRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoInput");
            }

            // HbA1C 入力
            if (v == hba1cInputRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cInput");
            }

            // 体重入力
            if (v == weightInputRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightInput");
            }

            // 血圧入力
            if (v == bloodInputRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodInput");
            }

            // CSII メニュー
            if (v == csiiMenuRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuEntry");
            }

            if (v == jikGraphRow) {
                intent.putExtra("KIKAN_ID", 3);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.JikGraphDisp02");
            }


            // グラフ表示
            if (v == graphDisp02Row) {
                // The settings are loaded from the database here even when the restricted branch
                // below does not use them.
                MetaSetting ms = new MetaSetting();
                ms.loadFromDb();
                // Restricted builds open the plain landscape graph unless both PrefControlModeGlu
                // and PrefControlModeInsulin are true. For example, glu true and insulin false
                // still gives GraphDisp02_Land. In every other case createIntent picks the screen
                // from the CSII setting.
                if (AppState.isRestrictedBuild() && !(prefs.getBoolean("PrefControlModeGlu", false) && prefs.getBoolean("PrefControlModeInsulin", false))) {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land");
                } else {
                    // Replaces the intent object entirely; the flags set after the if chain apply
                    // to this new one.
                    intent = createIntent(ms);
                }
            }


            // グラフ（HbA1c）
            if (v == graphHba1cRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphHba1cDisp01");
            }

            // 体重グラフ
            if (v == weightGraphRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightGraph");
            }

            // 血圧グラフ
            if (v == bloodGraphRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodGraph");
            }

            // インスリングラフ
            if (v == sepaGraphRow) {
                // This row and sepaDispRow further down open the same SepaGraphDisp screen, told
                // apart only by their DISP_MODE and header extras.
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.SepaGraphDisp");
                intent.putExtra("DISP_MODE", ImageSettings.MODE_INSULIN);
                intent.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.sepaGraphHeader));
            }

            if (v == mealDispRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealDisp3");
            }

            // メモ表示
            if (v == memoDispRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoDisp");
            }

            // glu pdf出力
            if (v == gluPdfRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluPdfOut");
            }


            // glu csv出力
            if (v == gluCsvRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluCsvOut");
            }

            //CSII
            if (v == csiiDispRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuDisp");
            }


            // インスリン・表示
            if (v == sepaDispRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.SepaGraphDisp");
                intent.putExtra("DISP_MODE", ImageSettings.MODE_SMBG);
                intent.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.sepaHeader));

            }

            // イベント表示
            if (v == evtDispRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EvtDisp2");
            }

            // HbA1C表示
            if (v == hba1cDispRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cDisp");
            }


            // 体重表示
            if (v == weightDispRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightDisp");
            }

            // 血圧表示
            if (v == bloodDispRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodDisp");
            }

            // 日誌表示
            if (v == dailyLogRow) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyLog");
            }
            // Applied to whichever intent survived the checks above, including one returned by
            // createIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception e) {
        }
    }

    /**
     * Looks up every row view and stores it in the fields Button_Click compares against. The
     * superclass setup runs first. Because onResume calls this on each resume, the fields follow
     * the current content view.
     */
    @Override
    protected void CreateInit() {
        super.CreateInit();

        gluInputRow = (LinearLayout) findViewById(ViewIds.gluInputRow);//glu入力
        mealInputRow = (LinearLayout) findViewById(ViewIds.mealInputRow);//食事入力
        mainRow = (LinearLayout) findViewById(ViewIds.mainRow);
        insulinInputRow = (LinearLayout) findViewById(ViewIds.insulinInputRow);//インスリン入力
        eventInputRow = (LinearLayout) findViewById(ViewIds.eventInputRow);//イベント入力
        memoInputRow = (LinearLayout) findViewById(ViewIds.memoInputRow);//メモ入力
        hba1cInputRow = (LinearLayout) findViewById(ViewIds.hba1cInputRow);
        weightInputRow = (LinearLayout) findViewById(ViewIds.weightInputRow);
        bloodInputRow = (LinearLayout) findViewById(ViewIds.bloodInputRow);
        csiiMenuRow = (LinearLayout) findViewById(ViewIds.csiiMenuRow);
        supportRow = (LinearLayout) findViewById(ViewIds.supportRow);
        jikGraphRow = (LinearLayout) findViewById(ViewIds.jikGraphRow);
        graphDisp02Row = (LinearLayout) findViewById(ViewIds.graphDisp02Row);//グラフ表示
        graphHba1cRow = (LinearLayout) findViewById(ViewIds.graphHba1cRow); // Hba1cグラフ表示

        weightGraphRow = (LinearLayout) findViewById(ViewIds.weightGraphRow);
        bloodGraphRow = (LinearLayout) findViewById(ViewIds.bloodGraphRow);
        sepaGraphRow = (LinearLayout) findViewById(ViewIds.sepaGraphRow);//インスリングラフ
        mealDispRow = (LinearLayout) findViewById(ViewIds.mealDispRow);
        sepaDispRow = (LinearLayout) findViewById(ViewIds.sepaDispRow);     // インスリン表示
        evtDispRow = (LinearLayout) findViewById(ViewIds.evtDispRow);     // イベント表示
        hba1cDispRow = (LinearLayout) findViewById(ViewIds.hba1cDispRow);   // HbA1c表示

        memoDispRow = (LinearLayout) findViewById(ViewIds.memoDispRow);//メモ表示
        csiiDispRow = (LinearLayout) findViewById(ViewIds.csiiDispRow);
        weightDispRow = (LinearLayout) findViewById(ViewIds.weightDispRow);
        bloodDispRow = (LinearLayout) findViewById(ViewIds.bloodDispRow);
        dailyLogRow = (LinearLayout) findViewById(ViewIds.dailyLogRow);//日誌表示

        //glu出力
        gluPdfRow = (LinearLayout) findViewById(ViewIds.gluPdfRow);
        gluCsvRow = (LinearLayout) findViewById(ViewIds.gluCsvRow);


    }

    /**
     * Handles the three tab buttons. Each findViewById result is compared by identity with the
     * clicked view. showMenuMode runs even when none matched, and then it redraws the mode already
     * in AppState.
     */
    @Override
    public void Smbg_Menu_Click(View v){
        /*
         共通ボタンイベントの記述
         */

        if (v == (ImageButton) findViewById(ViewIds.tabFirstButton)) {
            // Tab modes are 21, 22 and 23, kept in AppState so other screens and later launches
            // see the same tab.
            AppState.dispMode = 21;
        }

        if (v == (ImageButton) findViewById(ViewIds.tabSecondButton)) {
            AppState.dispMode = 22;
        }

        if (v == (ImageButton) findViewById(ViewIds.tabThirdButton)) {
            AppState.dispMode = 23;
        }
        showMenuMode(AppState.dispMode);
    }

    /**
     * Opens AppConstants.supportUrl in an activity that can view it. If starting that activity
     * throws, for instance an ActivityNotFoundException when nothing can handle the URI, the
     * exception message is shown in an error dialog instead.
     */
    public void Support_Click(View v) {
        if (v == supportRow) {

            try {
                Uri uri = Uri.parse(AppConstants.supportUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                AlertDialog ad = new AlertDialog.Builder(this)
                        .setTitle(StringIds.errorTitle)
                        .setMessage(e.getMessage())
                        .setPositiveButton(StringIds.okLabel, null)
                        .show();
            }


        }


    }


    /**
     * Created on first use in updateInsulinVisibility and then reused; its settings are reloaded
     * from the database on every call.
     */
    private MetaSetting modeChecker=null;

    /**
     * Chooses the landscape graph screen: a CSII display setting of exactly 1 gives the CSII
     * variant, and any other value gives the plain one. Only the class name is set here;
     * Button_Click adds the flags.
     */
    @Override
    public Intent createIntent(MetaSetting ms) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (ms.getCsiiDispKbn() == 1) {
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land_CSII");
        } else {
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land");
        }
        return intent;
    }

    /**
     * Loads the menu layout, resets AppState's date range and binds prefs before choosing the tab.
     * On a fresh start the tab comes from the DISP_MODE extra, and the previous AppState.dispMode
     * is saved in pre_mode for Back. With saved state, or when reading the extra throws, both
     * values are reset to 21.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.smbgNoteBookMain);
        AppState.initDateRange();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // An empty saved bundle also counts as a fresh start.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            try {
                // An intent with no extras makes getExtras return null; getInt then throws into
                // the empty catch, and the code falls through to tab 21. Extras without DISP_MODE
                // give getInt's default of 0, which showMenuMode treats as the third tab.
                Bundle b = getIntent().getExtras();
                int x = b.getInt("DISP_MODE");
                pre_mode = AppState.dispMode;
                AppState.dispMode = x;
                showMenuMode(AppState.dispMode);
                // Returning here keeps the defaults below from overwriting the mode just taken
                // from the intent.
                return;
            } catch (Exception e) {
            }
        }
        pre_mode = 21;
        AppState.dispMode = 21;
        showMenuMode(AppState.dispMode);
    }


    /**
     * Back操作時は前回の画面表示に戻して終了
     */
    @Override
    public boolean onKeyDown(final int iKeyCode, final KeyEvent keyEvent) {
        // Back puts AppState.dispMode back to the value saved in pre_mode before closing, so the
        // shared tab number is what it was before this screen set it. Returning false reports the
        // key as not handled, although finish has already been called.
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {
            AppState.dispMode = pre_mode;
            Main.this.finish();
            return false;
        }
        return super.onKeyDown(iKeyCode, keyEvent);
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so it is tied to the main looper. Messages sent from NoticeLoader's worker thread
     * are therefore handled on the UI thread, where updateNoticeText may touch views. The message
     * content is ignored.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateNoticeText();
        }
    };

    /**
     * Fetches the notice page on a worker thread and stores the date and body in AppState for
     * updateNoticeText.
     */
    private class NoticeLoader implements Runnable {
        /**
         * Runs off the main thread, since Android does not allow network access on it. Both
         * AppState strings are cleared first, so with no active network, or on any failure, they
         * stay empty and updateNoticeText falls back to the default notice.
         */
        @Override
        public void run() {
            try {
                AppState.keyDate = "";
                AppState.keyInfo = "";
                ConnectivityManager cm = (ConnectivityManager) AppState.appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // ネットワーク未接続時は取得しない
                if (cm.getActiveNetworkInfo() != null) {
                    String url = AppConstants.supportUrl;
                    String sTitle;

                    // 取得しに行く
                    InputStream is = null;
                    HttpURLConnection con = null;
                    int len;
                    // The whole response is copied through this 1 KB buffer into memory before any
                    // parsing.
                    byte[] buf = new byte[1024];
                    byte[] zenbuf = null;

                    try {
                        con = (HttpURLConnection) new URL(url).openConnection();
                        con.setRequestMethod("GET");
                        con.connect();
                        is = con.getInputStream();
                        ByteArrayOutputStream bis = new ByteArrayOutputStream();
                        // Reading stops at end of stream (-1) and also on a read that returns zero
                        // bytes.
                        while ((len = is.read(buf)) > 0) {
                            bis.write(buf, 0, len);
                        }
                        zenbuf = bis.toByteArray();
                        // Decoded with the platform default charset.
                        String txt = new String(zenbuf);

                        // 14 is the length of the marker text, so s1 points just past it: a marker
                        // found at index 200 gives s1 = 214, and the value runs to the next </td>.
                        // A missing marker gives indexOf -1, so s1 becomes 13 instead of failing.
                        // If no </td> follows, substring throws and the catch clears both strings.
                        int s1 = txt.indexOf("id=\"key_date\">") + 14;
                        int e1 = txt.indexOf("</td>", s1);
                        sTitle = txt.substring(s1, e1);

                        AppState.keyDate = txt.substring(s1, e1);
                        // Only a date of exactly 10 characters is kept. Any other length leaves
                        // AppState.keyDate empty.
                        if (AppState.keyDate.length() != 10) {
                            AppState.keyDate = "";
                        }


                        // Unlike key_date, a missing key_info marker is turned into an exception.
                        // The catch then clears both values, including the date already stored.
                        s1 = txt.indexOf("id=\"key_info\">");
                        if (s1 < 0) {
                            throw new IllegalStateException("key_info not found");
                        }
                        s1 += 14;
                        e1 = txt.indexOf("</td>", s1);
                        sTitle = txt.substring(s1, e1);
                        AppState.keyInfo = txt.substring(s1, e1);
                        // Each HTML <br /> in the notice body becomes a newline for the TextView.
                        AppState.keyInfo = AppState.keyInfo.replaceAll("<br />", "\n");
                    } catch (Exception e) {
                        AppState.keyDate = "";
                        AppState.keyInfo = "";
                    } finally {
                        // Closing the stream and disconnecting run whether parsing succeeded or
                        // not. A failing close is ignored so that disconnect still happens.
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (Exception e) {
                        }
                        if (con != null) {
                            con.disconnect();
                        }
                    }

                }//インターネットの有無

            } catch (Exception e) {
                // This outer catch covers failures before the request, such as the connectivity
                // lookup.
                e.printStackTrace();
                AppState.keyDate = "";
                AppState.keyInfo = "";
            }
            // Posted after success and after any caught exception, so each load ends with one
            // redraw of the notice.
            refreshHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Fills the glucose summary block with the latest reading and its date and time, then stats
     * for the last week and the last 30 days ending today. Each stats array holds the average, low
     * and high at indices 0, 1 and 2, and an average of 0 or less shows dashes. When there are no
     * glucose records, the whole block is hidden.
     */
    private void updateSummaryViews() {
        SmbgRecord st = new SmbgRecord();

        LinearLayout measurementSummary = (LinearLayout) findViewById(ViewIds.measurementSummaryLayout);
        TextView mMorning = (TextView) findViewById(ViewIds.monthAverageText);

        if (st.hasGlucoseRecords()) {
            Calendar c = Calendar.getInstance();
            float w7[] = new float[3];
            float w30[] = new float[3];

            st.loadLatestRecord();

            // A latest value of 0 or less is treated as no reading and shows --- with an empty
            // date and time.
            if (st.getGlucoseDisplay() > 0) {
                TextView mLastCount = (TextView) findViewById(ViewIds.lastValueText);
                mLastCount.setText(AppState.padLeft(st.getGlucoseDisplayText(), 3, " "));

                TextView mLastDate = (TextView) findViewById(ViewIds.lastDateText);
                // Month and day are not zero-padded: month 3, day 7 gives 3/7 before padLeft with
                // width 5.
                String disp = String.valueOf(st.getMonth()) + "/" + String.valueOf(st.getDay());
                mLastDate.setText(AppState.padLeft(disp, 5, " "));

                TextView mLastTime = (TextView) findViewById(ViewIds.lastTimeText);
                // Only the minute is zero-padded: hour 9, minute 5 gives 9:05.
                disp = String.valueOf(st.getMeasHour()) + ":" + String.format("%02d", st.getMeasMinute());
                mLastTime.setText(AppState.padLeft(disp, 5, " "));
            } else {
                ((TextView) findViewById(ViewIds.lastValueText)).setText("---");
                ((TextView) findViewById(ViewIds.lastDateText)).setText("");
                ((TextView) findViewById(ViewIds.lastTimeText)).setText("");
            }

            // Calendar months count from 0, so adding 1 passes 1 to 12; in March Calendar.MONTH is
            // 2 and 3 is passed.
            st.fillStatsForLastWeek(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), w7);
            if (w7[0] > 0) {
                TextView mMorning_avg = (TextView) findViewById(ViewIds.weekAverageText);
                mMorning_avg.setText(AppState.padLeft(AppState.formatGlucoseValue(w7[0]), 3, " "));

                TextView mMorning_min = (TextView) findViewById(ViewIds.weekLowText);
                mMorning_min.setText("L:" + AppState.padLeft(AppState.formatGlucoseValue(w7[1]), 3, " "));

                TextView mMorning_max = (TextView) findViewById(ViewIds.weekHighText);
                mMorning_max.setText("H:" + AppState.padLeft(AppState.formatGlucoseValue(w7[2]), 3, " "));
            } else {
                {
                    ((TextView) findViewById(ViewIds.weekAverageText)).setText("---");
                    ((TextView) findViewById(ViewIds.weekLowText)).setText("L:---");
                    ((TextView) findViewById(ViewIds.weekHighText)).setText("H:---");
                }
            }

            // Uses the same date arguments as the week query; the 30-day average goes into
            // monthAverageText, which was looked up before the records check.
            st.fillStatsForLast30Days(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), w30);
            if (w30[0] > 0) {
                mMorning.setText(AppState.padLeft(AppState.formatGlucoseValue(w30[0]), 3, " "));

                ((TextView) findViewById(ViewIds.monthLowText)).setText("L:" + AppState.padLeft(AppState.formatGlucoseValue(w30[1]), 3, " "));
                ((TextView) findViewById(ViewIds.monthHighText)).setText("H:" + AppState.padLeft(AppState.formatGlucoseValue(w30[2]), 3, " "));
            } else {
                mMorning.setText("---");
                ((TextView) findViewById(ViewIds.monthLowText)).setText("L:---");
                ((TextView) findViewById(ViewIds.monthHighText)).setText("H:---");
            }
            measurementSummary.setVisibility(View.VISIBLE);
        } else {
            measurementSummary.setVisibility(View.GONE);
        }
    }

    /**
     * Shows both CSII sections only when the stored CSII display setting is exactly 1. Any other
     * value, or any exception while loading it, hides both sections.
     */
    private void updateInsulinVisibility() {
        try {
            if (modeChecker == null) {
                modeChecker = new MetaSetting();
            }
            modeChecker.loadFromDb();
            if (modeChecker.getCsiiDispKbn() == 1) {
                ((LinearLayout) findViewById(ViewIds.csiiSection)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(ViewIds.csiiSubSection)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) findViewById(ViewIds.csiiSection)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(ViewIds.csiiSubSection)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ((LinearLayout) findViewById(ViewIds.csiiSection)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(ViewIds.csiiSubSection)).setVisibility(View.GONE);
        }
    }

    /**
     * Writes the notice that NoticeLoader fetched. When both the date and the body are empty, the
     * default notice text is shown. Otherwise the body is the date, a newline and the info, so an
     * empty date after a failed length check leaves a blank first line. A null keyDate makes
     * equals throw, and the catch shows the default as well.
     */
    private void updateNoticeText() {
        TextView TitleView = (TextView) findViewById(ViewIds.noticeTitleText);
        TextView BodyView = (TextView) findViewById(ViewIds.noticeBodyText);

        try {
            if (AppState.keyDate.equals("") && AppState.keyInfo.equals("")) {
                TitleView.setText(getResources().getString(StringIds.noticeTitle));
                BodyView.setText(getResources().getString(StringIds.noticeDefault));
            } else {
                TitleView.setText(getResources().getString(StringIds.noticeTitle));
                BodyView.setText(AppState.keyDate + "\n" + AppState.keyInfo);
            }
        } catch (Exception e) {
            TitleView.setText(getResources().getString(StringIds.noticeTitle));
            BodyView.setText(getResources().getString(StringIds.noticeDefault));

        }
    }

    /**
     * Rebinds the rows, sets screen code 11 in AppState and refreshes the bottom bar on every
     * resume. The notice fetch and summary refresh happen only when the first tab is showing,
     * while the CSII sections are updated for every tab. Switching to the first tab later through
     * Smbg_Menu_Click refreshes the summary but does not fetch the notice.
     */
    @Override
    protected void onResume() {
        super.onResume();

        /*
         基本レイアウト＆ボタンアクション設定
         */
        CreateInit();
        AppState.currentScreenCode = 11;
        BottomNavBarUpdate(this);

        if (AppState.dispMode == 21) {
            // 情報表示
            try {
                // If starting the thread throws, the exception is dropped and the summary below is
                // still drawn.
                Thread t = new Thread(new NoticeLoader());
                t.start();
            } catch (Exception e) {
            }
            updateSummaryViews();
        }
        updateInsulinVisibility();
    }

}
