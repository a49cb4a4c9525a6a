/*
 * Drives the screen that downloads a meal menu list from a server and replaces the local menu
 * database with it. Button_Click checks that an ID and password are available, either saved in
 * preferences or typed in, and asks for confirmation. startDownload then shows a spinner and runs
 * downloadTask on a worker thread. downloadData posts the request, parses the delimited reply into
 * category and menu records, rewrites the database and saves the credentials. Results come back to
 * the UI thread through Handler posts, which update the status area and show a success or failure
 * dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL;

import app.meal.MealSearchRecord;
import app.meal.MenuDatabase;
import app.meal.SyncStatusRecord;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.http.HttpPostSender;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import FeatureGateOne.ConnectivityChecker;

/**
 * All view fields are looked up again in CreateInit on every onResume, so they are valid only
 * after the layout set in onCreate has been inflated.
 */
public class DownloadActivity extends BaseActivity4
{
    /**
     * Static, so it is shared by every instance of this screen; it is reassigned in CreateInit and
     * read by both Button_Click and downloadData.
     */
    private static SharedPreferences prefs;
    /**
     * Created while the activity is instantiated, so it is bound to the UI thread's looper;
     * worker-thread code posts view changes through it.
     */
    private final Handler handler = new Handler();

    private Context appContext;
    private String serverHost = "";
    private RadioButton savedRadio;
    private RadioButton newRadio;
    private TextView savedIdText;
    private TextView savedPasswordText;
    private EditText idInput;
    private EditText passwordInput;
    private Button downloadButton;
    /**
     * Set by downloadData from whichever source the radio buttons select; written back to
     * preferences only after a successful download.
     */
    private String dataId;
    private String dataPassword;
    private LinearLayout statusLayout;
    private TextView statusText;
    private ProgressDialog progressDialog;
    /**
     * Set to true and filled through appendError when downloadData fails on a communication error
     * or an authentication error.
     */
    private boolean hasError = false;
    private String errorMessage = "";

    /**
     * Runs on the thread started by startDownload, so it must not touch views directly; every UI
     * change goes through a Handler.
     */
    private Runnable downloadTask = new Runnable()
    {
        @Override
        public void run()
        {
            // 送信処理
            boolean sendYesNo = downloadData();

            // 結果に応じて表示を切り替え
            if (sendYesNo) {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            statusLayout.setVisibility(View.GONE);
                        } catch (Exception e){
                            // 処理なし
                        }
                    }
                });
            } else {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            statusLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e){
                            // 処理なし
                        }
                    }
                });
            }
            // The status-area post is queued before this message, so the status area is updated
            // before the spinner is dismissed and the result dialog appears; 1 means success, 0
            // failure.
            messageHandler.sendEmptyMessage(sendYesNo ? 1 : 0);
        }

        // Constructed as a field initializer when the activity creates this Runnable, so it
        // handles messages on the UI thread even though sendEmptyMessage is called from the
        // worker.
        Handler messageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                progressDialog.dismiss();
                showResultDialog(msg.what == 1 ? true : false);
            }
        };
    };

    /**
     * ダウンロード処理
     */
    private boolean downloadData()
    {
        // Stays false unless every step succeeds, including the database rewrite; any exception is
        // caught at the end and also yields false.
        boolean retResult = false;
        String recvStrData = "";

        int tempReqCode = 0;
        int tempReqCodeIdx = 0;

        ArrayList<SyncStatusRecord> lstSyncStatusRec = new ArrayList<SyncStatusRecord>();
        ArrayList<MealSearchRecord> lstMealSearchRec = new ArrayList<MealSearchRecord>();

        try {
            // Overwrites the app-wide AppState.urlPrefix with the cloud prefix before the address
            // is built.
            AppState.urlPrefix = AppConstants.cloudPrefix;
            serverHost = AppState.urlPrefix;

            //①接続先ホストの判断
            //インスタンス生成
            HttpPostSender url;
            // When isConnected returns true, the URL is the scheme plus the download path with no
            // host inserted; otherwise serverHost is placed between them.
            if (ConnectivityChecker.isConnected()) {
                url = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.carboListDownloadUrl);
            } else {
                url = new HttpPostSender(true, AppConstants.urlScheme + serverHost + AppConstants.carboListDownloadUrl);
            }

            //②呼び出しメソッド
            url.addCommonParams();

            //③ログイン情報
            if (savedRadio.isChecked() == true)
            {
                // 保存された情報を使う
                dataId = prefs.getString("PREF_KEY_CARBOLISTDL_DATAID", "");
                dataPassword = prefs.getString("PREF_KEY_CARBOLISTDL_DATAPW", "");
            }
            else
            {
                // 新しい情報を入力
                dataId = idInput.getText().toString();
                dataPassword = passwordInput.getText().toString();
            }

            //④起動パラメータ
            url.addParam("DATA_ID", dataId);
            // The ID and password sent here come from the same source Button_Click validated,
            // either the saved preference values or the two input fields, depending on which radio
            // button is checked.
            url.addParam("DATA_PW", dataPassword);

            //⑤通信先の呼び出し
            if (url.sendForString() == false) {
                //通信エラー
                showMessage(StringIds.downloadCommError);
                // A transport failure returns false without touching the database or the saved
                // credentials.
                hasError = true;
                appendError(appContext.getResources().getString(StringIds.downloadCommError));
                return retResult;
            } else {
                //戻り値の参照
                if (url.getResultCode() == 2) {
                    // Result code 2 is handled as authentication required: two status lines are
                    // shown, an error is recorded, and nothing is parsed.
                    showMessage(StringIds.authRequired);
                    showMessage(StringIds.authRequiredDetail);
                    hasError = true;
                    appendError(appContext.getResources().getString(StringIds.authRequiredDetail));

                    // 認証状態を保存
                    SharedPreferences.Editor editer = prefs.edit();
                    // Stores 1 under prefeSMBGAuth; IDCheckActivity writes 2 to the same key when
                    // its request is not rejected this way.
                    editer.putInt("prefeSMBGAuth", 1);
                    editer.commit();
                    editer = null;

                    return retResult;
                } else {
                    //戻り値での受信
                    recvStrData = url.getBody();

                    // -------------------------------------------------------------
                    // ※ダウンロードしたテキストからデータを特定して格納
                    // -------------------------------------------------------------
                    // 行を区切る処理&ループ
                    // 列を区切る処理&ループ
                    String regTextSt = recvStrData;

                    // Rows in the reply are separated by ";;" and fields within a row by ",,", so
                    // "200,,1,,k,,s,,10;;201,,..." gives one category row and one menu row.
                    String[] dataResult = null;
                    String[] dataPrt = null;

                    // The lists are recreated here, so only records from this reply reach the
                    // database.
                    lstSyncStatusRec = new ArrayList<SyncStatusRecord>();
                    lstMealSearchRec = new ArrayList<MealSearchRecord>();

                    // The loop body runs at most once; every path ends in a break, which lets an
                    // empty or useless reply skip the database step.
                    do {
                        SyncStatusRecord tempSyncRec = null;
                        MealSearchRecord tempSearchRec = null;

                        // An empty body breaks out with retResult still false, so the existing
                        // database stays unchanged.
                        if (regTextSt.length() <= 0) {
                            // 操作なし
                            break;
                        }
                        else {
                            dataResult = regTextSt.split(";;");
                            if (dataResult == null) {
                                break;
                            }
                        }

                        for (int fl = 0; fl < dataResult.length; fl++)
                        {
                            // The first field is the request code that decides the record type;
                            // the remaining fields are read by fixed position.
                            dataPrt = dataResult[fl].split(",,");
                            try
                            {
                                tempReqCodeIdx = 0;
                                // A row whose first field is not an integer, such as an empty
                                // trailing row, is skipped rather than failing the whole download.
                                tempReqCode = Integer.parseInt(dataPrt[tempReqCodeIdx]);
                            }
                            catch (Exception exc)
                            {
                                // 要求コードが読めない行は飛ばす
                                continue;
                            }

                            // Only codes 200 and 201 produce records; rows with any other code are
                            // ignored.
                            switch (tempReqCode) {
                                case 200:
                                    tempSyncRec = new SyncStatusRecord();
                                    try
                                    {
                                        // reset gives every field a starting value, so a row cut
                                        // short keeps those values for the fields it lacks.
                                        tempSyncRec.reset();

                                        tempReqCodeIdx = 1; // 並び順番号
                                        tempSyncRec.setPageNo(Integer.parseInt(dataPrt[tempReqCodeIdx]));

                                        tempReqCodeIdx = 2; // 総数 --> キーワードにセット
                                        tempSyncRec.setKeyword(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 3; // ソート順
                                        tempSyncRec.setSortOrder(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 4; // 件数 --> リミットにセット
                                        tempSyncRec.setLimit(Integer.parseInt(dataPrt[tempReqCodeIdx]));
                                    }
                                    catch(Exception exc)
                                    {
                                        // ここでの処理は無し
                                    }
                                    finally
                                    {
                                        // The record is added in finally, so a short or malformed
                                        // row is still stored. For example, "200,,3" sets page
                                        // number 3, then index 2 throws, and the record is added
                                        // with reset values for the rest.
                                        lstSyncStatusRec.add(tempSyncRec);
                                    }
                                    break;
                                case 201:
                                    // A complete menu row has 15 fields, indices 0 to 14; numeric
                                    // fields go through parseInt, and a non-numeric value stops
                                    // filling at that field.
                                    tempSearchRec = new MealSearchRecord();
                                    try
                                    {
                                        tempSearchRec.reset();

                                        tempReqCodeIdx = 1; // 1 並び順
                                        tempSearchRec.setSortIndex(Integer.parseInt(dataPrt[tempReqCodeIdx]));
                                        tempReqCodeIdx = 2; // 総数
                                        tempSearchRec.setCount(Integer.parseInt(dataPrt[tempReqCodeIdx]));
                                        tempReqCodeIdx = 3; // 店名
                                        tempSearchRec.setStoreName(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 4; // 料理名
                                        tempSearchRec.setMenuName(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 5; // カロリ
                                        tempSearchRec.setCalorie(Integer.parseInt(dataPrt[tempReqCodeIdx]));
                                        tempReqCodeIdx = 6; // 画像URL
                                        tempSearchRec.setImageUrl(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 7; // 蛋白
                                        tempSearchRec.setProteins(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 8; // 脂質
                                        tempSearchRec.setLipid(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 9; // 炭水化物
                                        tempSearchRec.setCarb(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 10; // 食物繊維
                                        tempSearchRec.setFiber(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 11; // 同期キー
                                        tempSearchRec.setSyncKey(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 12; // メニューID
                                        tempSearchRec.setMenuId(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 13; // 塩分
                                        tempSearchRec.setSaltAmount(dataPrt[tempReqCodeIdx]);
                                        tempReqCodeIdx = 14; // 割合
                                        tempSearchRec.setPercent(dataPrt[tempReqCodeIdx]);
                                    }
                                    catch(Exception exc)
                                    {
                                        // ここでの対処はなし
                                    }
                                    finally
                                    {
                                        // As with category rows, the partly filled menu record is
                                        // kept even if parsing threw.
                                        lstMealSearchRec.add(tempSearchRec);
                                    }
                                    break;
                            }
                        }

                        // 同期ステータスレコードの数とメニュー問い合わせレコードのカウントが併に０
                        if ((lstSyncStatusRec.size() == 0) &&
                                (lstMealSearchRec.size() == 0))
                        {
                            // 何もなかったことになるため知らせ
                            break;
                        }

                        // 次にデータベース処理へ
                        MenuDatabase menuDb = new MenuDatabase(this);
                        // All existing categories and menus are deleted before the inserts, so the
                        // download replaces the local list. This runs only when at least one
                        // record was parsed.
                        menuDb.deleteAllCategories();
                        menuDb.deleteAllMenus();
                        for (int fl = 0; fl < lstSyncStatusRec.size(); fl ++) {
                            menuDb.insertCategory(lstSyncStatusRec.get(fl));
                        }
                        for (int fl = 0; fl < lstMealSearchRec.size(); fl ++) {
                            menuDb.insertMenu(lstMealSearchRec.get(fl));
                        }

                        // 成功としてログイン情報の保存をする
                        SharedPreferences.Editor editor = prefs.edit();
                        // Credentials are saved only after the database rewrite, so a failed
                        // download never replaces the stored ID and password.
                        editor.putString("PREF_KEY_CARBOLISTDL_DATAID", dataId);
                        editor.putString("PREF_KEY_CARBOLISTDL_DATAPW", dataPassword);
                        editor.commit();

                        // The only place success is reported; the following break leaves the
                        // single-pass loop.
                        retResult = true;
                        break;

                    } while(true);
                }
            }
        } catch (Exception e) {
            // 例外によるエラー
            retResult = false;
        }

        // False covers a transport error, result code 2, an empty reply, a reply with no 200 or
        // 201 rows, and any exception.
        return retResult;
    }

    /**
     * 成功・失敗ともにダイアログの表示をするようにする
     * @param dataReceivedYesNo ダウンロードした結果の通信
     */
    private void showResultDialog(boolean dataReceivedYesNo)
    {
        try
        {
            // Runs on the UI thread from messageHandler, after the spinner has been dismissed.
            AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
            if (dataReceivedYesNo == true) {
                builder.setTitle(appContext.getResources().getString(StringIds.downloadSuccessTitle));
                builder.setMessage(appContext.getResources().getString(StringIds.downloadSuccessMessage));
            } else {
                builder.setTitle(appContext.getResources().getString(StringIds.downloadFailureTitle));
                builder.setMessage(appContext.getResources().getString(StringIds.downloadFailureMessage));
            }
            // On success, OK closes this screen; on failure the dialog just closes, so the user
            // can change the input and try again.
            builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // OKボタンがクリックされた時の処理
                    if (dataReceivedYesNo == true) {
                        // 正常な場合 メインへ戻る
                        finish();
                    }
                }
            });
            builder.show();
        }
        catch (Exception err)
        {
            // Any error while building or showing the dialog is caught, and the message is not
            // used further.
            String checkStr = err.getMessage();
        }
    }

    /**
     * エラーメッセージの追加。
     */
    private void appendError(String errStr)
    {
        // Joins messages with line breaks, for example "" then "A" gives "A", and adding "B" gives
        // "A\nB".
        String errTmpStr = errorMessage;
        if (errTmpStr.equals("") == false) {
            errTmpStr += "\n";
        }

        errTmpStr += errStr;
        errorMessage = errTmpStr;
        errTmpStr = null;
    }

    /**
     * ダウンロード開始処理
     */
    private void startDownload()
    {
        // Must be called on the UI thread, because it creates and shows the dialog and changes
        // views before handing the work to a background thread.
        try
        {
            // インジケーター表示
            progressDialog = new ProgressDialog(DownloadActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(StringIds.downloading));
            // Not cancelable, so the spinner stays until messageHandler dismisses it after
            // downloadData returns.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Clears the previous attempt's status; downloadTask shows the area again only if this
            // attempt fails.
            statusLayout.setVisibility(View.GONE);
            statusText.setText("");

            // ダウンロード 送信開始スレッド
            Thread thread = new Thread(downloadTask);
            // downloadTask does the network and database work off the UI thread.
            thread.start();
        }
        catch (Exception err)
        {
        }
    }

    /**
     * メッセージ表示
     * @param messageId リソースID
     */
    private void showMessage(final int messageId)
    {
        // Handlerを使用してメッセージを表示
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Each message is appended after a line break, so the messages from one
                    // attempt stack up in order. The area is cleared only by startDownload.
                    statusText.setText(statusText.getText() + "\n" + getText(messageId));
                }
                catch (Exception err)
                {
                }
            }
        });
    }

    /**
     * ボタンクリックイベントのメソッド
     * @param v ボタン
     */
    public void Button_Click(View v)
    {
        // Becomes true only when both values are non-empty; it decides whether the confirmation
        // dialog appears.
        boolean canTransmissionYesNo = false;
        try
        {

            // 渡す  DATA ID とDATA PW が無ければ送信処理が出来ないので
            // エラーメッセージを出して遷移をしないようにする
            do
            {
                // The do-while(false) block runs once, and its break skips the line that sets the
                // flag when input is missing.
                String retDataId = "";
                String retDataPW = "";

                if (savedRadio.isChecked() == true)
                {
                    // 保存された情報を使う
                    retDataId = prefs.getString("PREF_KEY_CARBOLISTDL_DATAID", "");
                    retDataPW = prefs.getString("PREF_KEY_CARBOLISTDL_DATAPW", "");
                }
                else
                {
                    // 新しい情報を入力
                    retDataId = idInput.getText().toString();
                    retDataPW = passwordInput.getText().toString();
                }

                // Uses the same source rule as downloadData, so an empty saved password blocks the
                // download even when a saved ID exists.
                if ((retDataId.length() != 0) && (retDataPW.length() != 0))
                {
                    // 文字列は存在するので次に送信処理が出来る
                }
                else
                {
                    // アラートダイアログ表示
                    new AlertDialog.Builder(DownloadActivity.this)
                            .setTitle(getResources().getString(StringIds.inputMissingTitle))
                            .setMessage(getResources().getString(StringIds.inputMissingMessage))
                            .setPositiveButton(StringIds.ok, null)
                            .show();
                    // After the missing-input alert, the flag stays false and no download is
                    // offered.
                    break;
                }

                // 送信を開始してよい
                canTransmissionYesNo = true;

            } while(false);

            // ダウンロードを開始する
            if (canTransmissionYesNo == true)
            {
                // ダウンロードダイアログを出す
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
                // Nothing is sent until the user confirms; Yes starts the download and No only
                // closes the dialog.
                builder.setTitle(getResources().getString(StringIds.downloadConfirmTitle));
                builder.setMessage(getResources().getString(StringIds.downloadConfirmMessage));
                builder.setPositiveButton(getResources().getString(StringIds.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // OKボタンがクリックされた時の処理
                        // ダウンロード処理を開始
                        startDownload();
                    }
                })
                        .setNegativeButton(getResources().getString(StringIds.no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // NOボタンがクリックされた時の処理
                            }
                        })
                        .show();
            }

        }
        catch (Exception err)
        {
            // エラー
        }
    }


    @Override
    protected void CreateInit()
    {
        // Called from onResume, so the saved values and radio state are refreshed each time the
        // screen comes back into view.
        super.CreateInit();

        // ここで全てのオブジェクトを生成して、プロパティをリセットしておく
        try
        {
            // 念のため
            appContext = null;
            // The application context is used later, from the worker thread, to read error
            // strings.
            appContext = getApplicationContext();

            // SharedPreferencesインスタンスを取得
            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // 念のため
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // オブジェクト生成
            savedRadio = (RadioButton) findViewById(ViewIds.radioSavedId);
            newRadio = (RadioButton) findViewById(ViewIds.radioNewId);
            savedIdText = (TextView) findViewById(ViewIds.textSavedId);
            savedPasswordText = (TextView) findViewById(ViewIds.textSavedPassword);
            idInput = (EditText) findViewById(ViewIds.editDataId);
            passwordInput = (EditText) findViewById(ViewIds.editDataPassword);
            downloadButton = (Button) findViewById(ViewIds.buttonDownload);

            // DATA ID と DATA PW
            String tempStr = prefs.getString("PREF_KEY_CARBOLISTDL_DATAID", "");
            // Shows the saved ID as it is; its length then decides which radio button is
            // available.
            savedIdText.setText(tempStr);
            tempStr = "";
            // Masks the saved password with one asterisk per character, for example a 6-character
            // password shows as "******".
            for (int fl = 0; fl < prefs.getString("PREF_KEY_CARBOLISTDL_DATAPW", "").length(); fl ++) {
                tempStr = tempStr + "*";
            }
            savedPasswordText.setText(tempStr);
            tempStr = null;

            // ID が無く 既存のIDが無いとき
            // 選択を更新。ラジオボタンで新規IDのほうを強制的にする
            if (savedIdText.getText().toString().length() == 0)
            {
                // With no saved ID, the saved option is disabled and new input is forced, so
                // downloadData reads the input fields.
                savedRadio.setEnabled(false);
                savedRadio.setChecked(false);
                newRadio.setChecked(true);
            }
            else
            {
                savedRadio.setEnabled(true);
                // With a saved ID, the saved credentials are selected by default on every resume.
                savedRadio.setChecked(true);
                newRadio.setChecked(false);
            }

            // オブジェクト生成
            statusLayout = (LinearLayout) findViewById(ViewIds.layoutStatus);
            statusText = (TextView) findViewById(ViewIds.textStatus);
            // The status area starts hidden and appears only after a failed download.
            statusLayout.setVisibility(View.GONE);

        }
        catch (Exception err)
        {
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the layout is set here; view lookups and state setup happen in CreateInit from
        // onResume.
        setContentView(LayoutIds.carboListDownload);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Records 15 as the current screen code before the bottom navigation bar is refreshed.
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
        // これを記述したと言うことは、この画面のオブジェクト設定・操作などをする意味
        CreateInit();
    }
}
