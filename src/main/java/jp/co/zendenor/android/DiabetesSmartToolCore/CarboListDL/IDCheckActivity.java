/*
 * Looks up the account linked to the stored login and shows its data ID and name, with a button to
 * go to the password-change screen. Each onResume runs CreateInit, which calls startCheck. That
 * shows a spinner and runs checkTask on a worker thread. checkId posts the request, records the
 * authentication state in preferences and parses the reply. checkTask then shows either the
 * content area or the error area, based on the shared hasError flag. All view changes are posted
 * to Handlers created on the UI thread.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.HttpPostSender;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import FeatureGateOne.ConnectivityChecker;

public class IDCheckActivity extends BaseActivity4
{
    /**
     * Static and reassigned in CreateInit before startCheck runs, so checkId always reads the
     * instance fetched on the latest resume.
     */
    private static SharedPreferences prefs;
    /**
     * Both Handlers are created during activity construction on the UI thread's looper, so posts
     * from checkId and checkTask run there in the order they were posted.
     */
    private final Handler mainHandler = new Handler();
    private final Handler uiHandler = new Handler();

    private Context appContext;
    private String serverHost = "";
    private TextView idText;
    private TextView nameText;
    private Button changePasswordButton;
    private TextView messageText;
    private LinearLayout errorLayout;
    private LinearLayout contentLayout;

    private ProgressDialog progressDialog;
    private boolean hasError = false;
    private String errorMessage = "";

    private String dataId;
    private String dataName;

    /**
     * Reads hasError only after checkId returns, so the branch reflects every failure path inside
     * checkId, including caught exceptions.
     */
    private Runnable checkTask = new Runnable()
    {
        @Override
        public void run()
        {
            // 送信処理
            checkId();

            // エラー有無で表示を切り替え
            if (hasError)
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        errorLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        changePasswordButton.setVisibility(View.GONE);
                    }
                });
            }
            else
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        errorLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        changePasswordButton.setVisibility(View.VISIBLE);
                    }
                });
            }
            // The spinner is dismissed after both result posts have been queued, whichever branch
            // was taken.
            progressDialog.dismiss();
        }
    };

    /**
     * 通信処理
     */
    private void checkId()
    {
        try
        {
            // Overwrites the app-wide AppState.urlPrefix; when isConnected returns true, the URL
            // omits the host, otherwise the prefix is inserted after the scheme.
            AppState.urlPrefix = AppConstants.cloudPrefix;

            //①接続先ホストの判断
            HttpPostSender url;
            if (ConnectivityChecker.isConnected()) {
                serverHost = AppState.urlPrefix;
                url =  new HttpPostSender(true, AppConstants.urlScheme + AppConstants.carboListCheckIdPassUrl);
            } else {
                serverHost = AppState.urlPrefix;
                url = new HttpPostSender(true, AppConstants.urlScheme + serverHost + AppConstants.carboListCheckIdPassUrl);
            }

            //②呼び出しメソッド
            url.addCommonParams();

            //③通信先の呼び出し
            if (url.sendForString() == false)
            {
                //通信エラー
                showMessage(StringIds.idCheckError);
                showMessage(StringIds.idCheckErrorDetail);
                // A transport failure shows two messages but does not call appendError, unlike the
                // result-code-2 path.
                hasError = true;
                return;
            }
            else
            {
                //戻り値の参照
                if (url.getResultCode() == 2)
                {
                    // Result code 2 means authentication is required: prefeSMBGAuth is set to 1
                    // and the reply body is not read.
                    showMessage(StringIds.authRequired);
                    showMessage(StringIds.authRequiredDetail);
                    hasError = true;
                    appendError(appContext.getResources().getString(StringIds.authRequiredDetail));

                    // 認証状態を保存
                    SharedPreferences.Editor editer = prefs.edit();
                    editer.putInt("prefeSMBGAuth", 1);
                    editer.commit();
                    editer = null;

                    return;
                }
                else
                {
                    // 認証状態を保存
                    SharedPreferences.Editor editer = prefs.edit();
                    // Any other result code records 2 under prefeSMBGAuth before the body is
                    // parsed, even if the body later turns out to have no data ID.
                    editer.putInt("prefeSMBGAuth", 2);
                    editer.commit();
                    editer = null;

                    // 戻り値で受信した文字列を使い分け
                    String recvStrData = url.getBody();
                    //分解
                    String[] strings = recvStrData.split(",,", -1);
                    //UrlEncode解除
                    dataId = UrlEncodeUtil.unpadSeparators(strings[0]);      // DATA ID
                    // The reply is split on ",," with limit -1, so trailing empty fields are kept;
                    // "ABC,," gives "ABC" and "". A reply with no separator has no second field,
                    // and reading it throws into the catch below, which sets hasError.
                    dataName = UrlEncodeUtil.unpadSeparators(strings[1]);    // DATA NAME

                    // DATA ID が無い時
                    if (dataId.length() == 0)
                    {
                        // An empty data ID counts as a failure, even though the server accepted
                        // the request.
                        hasError = true;
                        showMessage(StringIds.idCheckError);
                        showMessage(StringIds.idCheckErrorDetail);
                        // checkTask shows the error layout on the UI thread once hasError is set.
                        return;
                    }

                    // DATA IDとNAMEを表示
                    mainHandler.post(new Runnable()
                    {
                        // Fills in the ID and name on the UI thread; this post runs before
                        // checkTask's own visibility post, because both Handlers share the main
                        // looper.
                        @Override
                        public void run()
                        {
                            try
                            {
                                idText.setText(dataId);
                                nameText.setText(dataName);
                                errorLayout.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                                changePasswordButton.setVisibility(View.VISIBLE);
                            }
                            catch(Exception err)
                            {
                            }
                        }
                    });
                }
            }
        }
        catch (Exception err)
        {
            // エラー
            hasError = true;
            // Any exception, including a short reply, ends in the same error state and messages as
            // a failed ID lookup.
            showMessage(StringIds.idCheckError);
            showMessage(StringIds.idCheckErrorDetail);
        }
    }

    /**
     * エラーメッセージの追加。
     */
    private void appendError(String errStr)
    {
        // Joins messages with line breaks, for example "A" plus "B" gives "A\nB".
        String errTmpStr = errorMessage;
        if (errTmpStr.equals("") == false)
        {
            errTmpStr += "\n";
        }

        errTmpStr += errStr;
        errorMessage = errTmpStr;
        errTmpStr = null;
    }

    /**
     * IDチェック開始
     */
    private void startCheck()
    {
        try
        {
            // Clears the previous result, so each resume starts a new lookup with no leftover
            // error state or messages.
            hasError = false;
            errorMessage = "";
            messageText.setText("");

            // インジケーター表示
            progressDialog = new ProgressDialog(IDCheckActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(StringIds.checkingId));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // ID照会 送信開始スレッド
            Thread thread = new Thread(checkTask);
            // checkTask does the network work off the UI thread and dismisses the spinner when it
            // finishes.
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
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The first message is set directly and later ones are added after a line
                    // break, so the text does not begin with an empty line.
                    if (messageText.getText().length() == 0)
                    {
                        messageText.setText(getText(messageId));
                    }
                    else
                    {
                        messageText.setText(messageText.getText() + "\n" + getText(messageId));
                    }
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
        try
        {
            // パスワード変更画面へ遷移
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Passes the data ID from the latest successful lookup; the field is null until
            // checkId has assigned it.
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL.PWChangeActivity");
            intent.putExtra("DATA_ID", dataId); // DATA IDを渡す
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
        // ここで全てのオブジェクトを生成して、プロパティをリセットしておく
        try
        {
            // The view lookups and setup run inside the try, so a failure while finding views is
            // caught and stops startCheck from running.
            super.CreateInit();

            // 念のため
            appContext = null;
            appContext = getApplicationContext();

            // オブジェクト生成
            idText = (TextView) findViewById(ViewIds.textDataId);
            nameText = (TextView) findViewById(ViewIds.textDataName);
            messageText = (TextView) findViewById(ViewIds.textMessage);
            errorLayout = (LinearLayout) findViewById(ViewIds.layoutError);
            contentLayout = (LinearLayout) findViewById(ViewIds.layoutContent);
            changePasswordButton = (Button) findViewById(ViewIds.buttonChangePassword);
            // Resets the areas to the content layout before each lookup; checkTask switches them
            // once the result is known.
            errorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            changePasswordButton.setVisibility(View.VISIBLE);

            // SharedPreferencesインスタンスを取得
            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // 開始
            startCheck();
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

        // Views are looked up only later, in CreateInit from onResume, after this layout has been
        // inflated.
        setContentView(LayoutIds.carboListIdCheck);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume records screen code 15, refreshes the bottom bar and reruns the ID lookup.
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
        // これを記述したと言うことは、この画面のオブジェクト設定・操作などをする意味
        CreateInit();
    }
}
