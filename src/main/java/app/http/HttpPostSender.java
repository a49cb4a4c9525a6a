/*
 * Sends a form-encoded HTTP POST of ordered name/value pairs and turns the server's text reply
 * into result fields. Callers add pairs with addParam, addCommonParams or addStatusParams, then
 * call one send method. Every send method goes through localHttpPost, which writes the pairs over
 * the connection opened by the constructor, retries on a fresh connection after a failed attempt,
 * and keeps the reply of the first HTTP 200. The send methods then test the reply for the
 * "$$OK';'" or "$$NG';'" prefix and split the rest on ",," into codes, counts and id lists. Those
 * results live in fields shared by all send methods and each method resets only some of them, so
 * read the getters right after the call that filled them.
 */
package app.http;

import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import app.dalvaren.settings.SyncStatusStore;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Builds a form-encoded POST from name/value pairs and sends it through the connection opened in
 * the constructor, reopened for each retry. It then parses replies that begin with a 7-character prefix such as
 * "$$OK';'", followed by fields separated by ",,". Every send method overwrites the shared result
 * fields, so read the getters right after the call that filled them.
 */
public class HttpPostSender {

    // フィールド
    private List<NameValuePair> params;	// POST送信パラメータ
    /**
     * When true, the whole reply is URL-decoded before any prefix test, so a reply sent as
     * "%24%24OK..." is still seen as starting with "$$OK".
     */
    private boolean urlDecode;		// URLデコードの有無
    private HttpPost post;			// HTTPPostオブジェクト
    private HttpClient client;		// HTTPPost用クライアントオブジェクト
    /**
     * Opened by the constructor, replaced by a newly opened connection to the same URL for each
     * retry, and disconnected when localHttpPost ends.
     */
    private HttpURLConnection connection;

    // POST送信を行い、失敗時は指定回数までリトライする
    @SuppressWarnings("unused")
    private boolean localHttpPost( int iTimeOutConnect, int iTimeOutSocket, int check_array ) {
        // Returns true only when one of up to check_array attempts gets HTTP 200; in that case
        // this.response holds the reply text, otherwise errorMessage holds a resource string
        // naming the last failure.
        boolean ret = false;
        try {
            AppState.logError( "HttpsURLConnection localHttpPost" );

            connection.setReadTimeout( iTimeOutSocket );	//ソケットタイムアウト
            connection.setConnectTimeout( iTimeOutConnect );	//接続タイムアウト
            connection.setRequestMethod( "POST" );
            connection.setInstanceFollowRedirects( false );
            connection.setDoOutput( true );
            connection.setDoInput( true );

            // check_num counts attempts from 0; the loop ends on the first 200 or once check_num
            // reaches check_array, so a check_array of 0 or less returns false without sending
            // anything.
            for ( int check_num = 0; ; check_num++ ){
                // リトライ回数を超えた場合
                if ( check_num >= check_array ){
                    System.gc();
                    AppState.logError( "localHttpPost err! msg=loop out." );
                    ret = false;
                    break;
                }
                try{
                    // 再送時は新しい接続を開き直す
                    if ( check_num > 0 ){
                        // An HttpURLConnection's request body can be written only once, so each
                        // retry disconnects the used connection and opens a new one to the same
                        // URL with the same settings.
                        this.connection.disconnect();
                        this.connection = (HttpURLConnection)this.connection.getURL().openConnection();
                        connection.setReadTimeout( iTimeOutSocket );
                        connection.setConnectTimeout( iTimeOutConnect );
                        connection.setRequestMethod( "POST" );
                        connection.setInstanceFollowRedirects( false );
                        connection.setDoOutput( true );
                        connection.setDoInput( true );
                    }
                    //ここから送信処理
                    //SEND_TIMEを毎回最新の時刻に更新する
                    for ( int cnt = 0; cnt < params.size()-1; cnt++ ) {
                        // Refreshes SEND_TIME in place before each attempt, so a retry after a
                        // 6-second pause carries the time of that attempt rather than the time the
                        // parameter was added.
                        if ( params.get( cnt ).getName().equals( "SEND_TIME" ) ){
                            setParam( cnt, "SEND_TIME", AppState.currentTimestamp() );
                            AppState.logError( "[SEND_TIME]GetGMTTime()" + AppState.currentTimestamp() );
                        }
                    }
                    AppState.logError( "HttpsURLConnection localHttpPost [POST送信]" );
                    // getOutputStream opens the connection itself, so the later connect() call has
                    // no further effect; the body is the encodeParams string written as UTF-8.
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( os, "UTF-8" ) );
                    writer.write( this.encodeParams( params ) );
                    writer.flush();
                    writer.close();
                    os.close();
                    connection.connect();
                    // getResponseCode waits for the server's status line; a read timeout or
                    // refused connection here throws and is handled by the catch below as one
                    // failed attempt.
                    int iResponsCode = connection.getResponseCode();
                    AppState.logError( "HttpsURLConnection localHttpPost サーバーからの応答を取得" );
                    //送信OK
                    if ( HttpURLConnection.HTTP_OK == iResponsCode ){
                        AppState.logError( "HttpsURLConnection localHttpPost SC_OK" );
                        InputStream in = connection.getInputStream();
                        String resStr = this.readStream( in );

                        // The reply is decoded as a whole, so an encoded "," or ":" inside it
                        // becomes a real separator before the ",," and "::" splits in the send
                        // methods.
                        if ( this.urlDecode == true ){
                            // URLデコード
                            resStr = URLDecoder.decode( resStr, StandardCharsets.UTF_8.name() );
                        }
                        // response is overwritten only on HTTP 200; after a failed send it still
                        // holds the reply of an earlier call on this object.
                        this.response = resStr;

                        in.close();
                        ret = true;
                        break;
                    }
                    //タイムアウト
                    else if ( HttpURLConnection.HTTP_CLIENT_TIMEOUT == iResponsCode ){
                        // A 408 is retried at once, with no pause, unlike the 404, other-status
                        // and exception branches below.
                        AppState.logError( "HttpsURLConnection localHttpPost SC_REQUEST_TIMEOUT" );
                        System.gc();
                        this.errorMessage = AppState.appContext.getResources().getString(StringIds.requestTimeoutMessage);
                        AppState.logError( "localHttpPost timeout... [" +  String.valueOf( check_num +1 ) + "]" );
                    }
                    //Not Found
                    else if ( HttpURLConnection.HTTP_NOT_FOUND == iResponsCode ){
                        AppState.logError( "HttpsURLConnection localHttpPost SC_NOT_FOUND" );
                        System.gc();
                        this.errorMessage = AppState.appContext.getResources().getString(StringIds.notFoundMessage);
                        AppState.logError( "localHttpPost not found... [" +  String.valueOf( check_num +1 ) + "]" );
                        // No pause follows the last attempt; with check_array 5, a run of 404s
                        // makes five attempts with four 6-second waits, 24 seconds of sleep on top
                        // of the request times.
                        if ( check_num < check_array -1 ){
                            Thread.sleep( 6 * 1000 );
                        }
                    }
                    //その他のステータスコード
                    else{
                        AppState.logError( "HttpsURLConnection localHttpPost StatusCode:" + iResponsCode );
                        System.gc();
                        this.errorMessage = AppState.appContext.getResources().getString(StringIds.serverErrorMessage);
                        AppState.logError("localHttpPost Server Connect Error [" + String.valueOf(check_num + 1) + "]. Response Code:" + iResponsCode);
                        if (check_num < check_array - 1) {
                            Thread.sleep(6 * 1000);
                        }
                    }
                }catch ( Exception e ){
                    // Exceptions thrown during one attempt, such as a connect timeout or a failed
                    // write, count as a failed attempt and the loop goes on.
                    System.gc();
                    this.errorMessage = AppState.appContext.getResources().getString(StringIds.connectExceptionMessage);
                    AppState.logError("localHttpPost Server Connect Error Exception [" + String.valueOf(check_num + 1) + "]. msg=" + e.getMessage());
                    if (check_num < check_array - 1) {
                        Thread.sleep(6 * 1000);
                    }
                }
            }
        }catch ( Exception e ){
            // Reached when the first setup of the connection fails, or when a Thread.sleep in the
            // loop is interrupted, which ends all retries at once.
            System.gc();
            this.errorMessage = AppState.appContext.getResources().getString(StringIds.sendErrorMessage);
            AppState.logError( "localHttpPost Exception msg=" + e.getMessage() );
            ret = false;
        }finally{
            // Runs after success too, so each send leaves the connection disconnected.
            this.connection.disconnect();
        }
        return ret;
    }
    @SuppressWarnings("unused")
    private boolean sendDefault()
    {
        // Shared entry point of sendForStatus, sendAndCheckStatus, sendForString, sendForBody,
        // sendForMessage and parseResult.
        return sendDefault_New();
    }
    private boolean sendDefault_New(){

        // Connect timeout 10 000 ms, read timeout 300 000 ms (five minutes), at most 5 attempts;
        // send() and trySendDefault pass the same numbers.
        return localHttpPost(10 * 1000, 60 * 5 * 1000, 5 ); /*connection_timeout, so_timeout, check_maxnum*/
    }
    private boolean sendWithoutResponse_New(int iConnectionTimeOut, int iSocketTimeOut, int iCheckMaxNum){
        // Lets sendForCount, checkOk and sendAndStore choose their own timeouts and attempt count.
        return localHttpPost( iConnectionTimeOut, iSocketTimeOut, iCheckMaxNum );
    }


    /*
       InputStreamを読み込み、文字列として返却する

       @param in 読み込み対象のInputStream
       @return 読み込んだ文字列
    */
    private String readStream( InputStream in )
            throws IOException
    {
        // readLine drops the line breaks, so a reply of "1,,2" on one line and "3" on the next
        // comes back as "1,,23"; the prefix and field parsing assume a one-line reply.
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader( new InputStreamReader( in, "UTF-8" ) );

        String str = null;
        while ( ( str = br.readLine() ) != null )
        {
            sb.append( str );
        }

        try
        {
            in.close();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /*
       リストをクォートする

       @return クォートしたリストの文字列
    */
    private String quoteList( String strList )
    {
        // Wraps each comma-separated item in single quotes, e.g. "10,11" gives "'10','11'". split
        // with limit -1 keeps empty items, so "" gives "''" and "," gives "'',''".
        String strRet = "";

        // "," で分割
        String[] strValues = strList.split( ",", -1 );

        // クォート処理を実行
        for ( int i = 0; i < strValues.length; i++ ){
            if ( strRet.equals( "" ) ){
                strRet = "'"+ strValues[i] + "'";
            }
            else{
                strRet = strRet + ",'"+ strValues[i] + "'";
            }
        }

        return strRet;
    }

    /**
     * Number parsed from the reply: the whole body in sendForCount, the second ",," field in
     * sendForStatus, and 0 or 1 in sendAndStore.
     */
    private int resultCode;			// Sendメソッド用戻り値
    /**
     * First ",," field of an OK or NG reply, set by sendForStatus and sendAndCheckStatus.
     */
    private int code;				// sendForStatusメソッド用戻り値
    /**
     * Third ",," field of an OK reply, set only by parseResult.
     */
    private int count;
    private String errorMessage;	// エラーメッセージ
    /**
     * First ",," field of an OK reply, set only by parseResult.
     */
    private String payload;

    /**
     * Second ",," field of an OK reply, kept as text, set only by parseResult.
     */
    private String sendTime;
    private String response;
    /**
     * Text after the 7-character "$$OK';'" prefix of the last OK reply.
     */
    private String body;
    /**
     * Text after the "$$NG';'" prefix, which sendForStatus and sendAndCheckStatus still report as
     * a successful call.
     */
    private String errorBody;

    /**
     * Third field of an NG reply; OK replies in the status methods reset it to 0.
     */
    private int errorCount;			// sendForStatusメソッド用戻り値
    /**
     * Fourth field of an NG reply with each "::" turned into "," and each "__" removed, e.g.
     * "__10__::__11__" becomes "10,11".
     */
    private String rawList;			// sendForStatusメソッド用戻り値
    private String quotedList;		// sendForStatusメソッド用戻り値


    /*
       パラメータをURLエンコードする

       @return エンコードした文字列
    */
    private String encodeParams( List<NameValuePair> params ) throws UnsupportedEncodingException
    {
        // Joins the pairs in list order as name=value with "&" between them, each side URL-encoded
        // as UTF-8, so USER_ID "a b" and STATUS "1" give "USER_ID=a+b&STATUS=1".
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for ( NameValuePair nvp : params )
        {
            if ( first )
            {
                first = false;
            }
            else
            {
                sb.append("&");
            }

            sb.append( URLEncoder.encode( nvp.getName(), "UTF-8" ) );
            sb.append( "=" );
            sb.append( URLEncoder.encode( nvp.getValue(), "UTF-8" ) );
        }

        return sb.toString();
    }

    public int getCode()
    {
        // Set by sendForStatus and sendAndCheckStatus; other send methods leave it as it was.
        return this.code;
    }
    public String getSendTime()
    {
        return this.sendTime;
    }

    /*
       コンストラクタ
    */
    public HttpPostSender( boolean urlDecode, String url )
    {
        // URLデコードの有無をセット
        this.urlDecode = urlDecode;
        // パラメータオブジェクトの初期化
        this.params = new ArrayList< NameValuePair >();
        // HttpPostオブジェクトの初期化;

        try {
            // openConnection only builds the connection object; nothing is sent until a send
            // method runs. A malformed URL is printed and leaves connection null.
            this.post = new HttpPost(url);
            this.client = new DefaultHttpClient();

            URL httpsUrl = new URL(url);
            this.connection = (HttpURLConnection)httpsUrl.openConnection();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* 汎用UserConsent
    */
    public void addCommonParams() {
        // The log lines only trace the values; the pairs come from the addParam calls below, in
        // this order, which is also their order in the POST body.
        try {
            AppState.logError( "HTTPPost HttpAddParameterUserConsent" );
            AppState.logError( "HTTPPost SEND_TIME" + AppState.currentTimestamp() );
            // 端末の機種と製造者を取得
            AppState.logError( "HTTPPost DEVICE_INFO" + AppState.getDeviceInfo());
            // アプリ名とバージョン情報を取得
            AppState.logError( "HTTPPost APPLI_INFO" + AppState.getOsVersionInfo() );
            // Reads the stored login id and password from default shared preferences; a missing
            // entry is sent as an empty string.
            addParam( "USER_ID", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString( "prefeSMBGLoginID", "") );
            addParam( "USER_PW", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString( "prefeSMBGLoginPassword", "") );
            addParam( "SEND_TIME", AppState.currentTimestamp() );		//GMT時間を取得
            addParam( "DEVICE_INFO", AppState.getDeviceInfo());	// 端末の機種と製造者を取得
            addParam( "APPLI_INFO", AppState.getOsVersionInfo() );		// アプリ名とバージョン情報を取得
            // Sends "1" when the stored consent flag is true and "0" when it is false or was never
            // stored.
            addParam( "USER_CONSENT",
                    (PreferenceManager.getDefaultSharedPreferences( AppState.appContext ).getBoolean( "prefeSMBGConsent", false ) ? String.valueOf(1) : String.valueOf(0)) );
        }catch( Exception e ){
            AppState.logError( "HTTPPost HttpAddParameterUserConsent err " + e.getMessage() );
        }
    }
    public void addStatusParams( int iStatus, String sDeviceId ) {
        // Same credentials and device pairs as addCommonParams in a different order, with STATUS
        // and PEER_ID instead of USER_CONSENT; calling both adds each shared name twice, since
        // addParam appends.
        try {
            // ログインID
            addParam( "USER_ID", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString( "prefeSMBGLoginID", "") );
            // ログインパスワード
            addParam( "USER_PW", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString( "prefeSMBGLoginPassword", "") );
            // 端末の機種と製造者を取得
            addParam( "DEVICE_INFO", AppState.getDeviceInfo());
            // アプリ名とバージョン情報を取得
            addParam( "APPLI_INFO", AppState.getOsVersionInfo() );
            //GMT時間を取得
            addParam( "SEND_TIME", AppState.currentTimestamp() );
            // ステータス
            addParam( "STATUS", String.valueOf( iStatus ) );
            // ピアID
            addParam( "PEER_ID", String.valueOf( sDeviceId ) );
        }catch( Exception e ){
            AppState.logError( "HTTPPost HttpAddParameterUserConsent err " + e.getMessage() );
        }
    }

    /*
       送信
       (コネクションタイムアウト：10秒、ソケットタイムアウト：300秒、リトライ回数：5回)

       @return 成功したかどうか
    */
    public boolean send()
    {
        // Returns sendForCount's result with the default timeouts; read getResultCode and
        // getErrorMessage afterwards.
        AppState.logError( "HTTPPost Send" );
        return this.sendForCount( 10 * 1000, 60 * 5 * 1000, 5 );
    }

    /*
       送信して結果コードを取得する

       @return 成功したかどうか
    */
    public boolean sendForCount( int connection_timeout, int so_timeout, int check_num )
    {

        // Succeeds only on an OK reply whose body is empty or a whole number; that number becomes
        // resultCode.
        boolean ret = false;


        try
        {
            AppState.logError( "HTTPPost Send" );

            // ステータスコード返却用
            String strRet = "";

            // Cleared first so a failed call does not report the previous call's code or message.
            this.resultCode = 0;
            this.errorMessage = "";

            AppState.logError( "HTTPPost Send conenction_timeout:" + connection_timeout );
            AppState.logError( "HTTPPost Send so_timeout:" + so_timeout );
            AppState.logError( "HTTPPost Send check_num:" + check_num );

            if ( sendWithoutResponse_New( connection_timeout, so_timeout, check_num ) == true )
            {
                AppState.logError( "HTTPPost localHttpPost OK" );
                strRet = this.response;

                AppState.logError( "HTTPPost Send strRet:" + strRet );

                // レスポンスが正常に取得できた場合
                if ( strRet.startsWith( "$$OK';'" ) )
                {
                    // 実データの取得
                    this.body = strRet.substring( 7 );

                    // 実データがない場合
                    if ( this.body.length() == 0 )
                    {
                        this.resultCode = 0;
                    }
                    // 実データがある場合
                    else
                    {
                        // e.g. "$$OK';'3" gives body "3" and resultCode 3; a body such as "3,,4"
                        // throws NumberFormatException, which the outer catch turns into false.
                        this.resultCode = Integer.parseInt( this.body );
                    }

                    ret = true;
                }
                // レスポンスにエラーが発生した場合
                else
                {
                    AppState.logError( "HTTPPost localHttpPost エラーコード取得" );
                    // A 200 reply without the OK prefix is kept as the error message and handed to
                    // SyncStatusStore.saveError.
                    this.errorMessage = strRet;
                    SyncStatusStore.saveError( strRet );
                }
            }
            else
            {
                AppState.logError( "HTTPPost localHttpPost NG" );
            }

        }
        catch ( Exception e )
        {
            // ログを出力
            AppState.logError( "HTTPPost localHttpPost err:"+ e.getMessage() );

            ret = false;
        }

        return ret;
    }

    /*
       送信してステータス関連情報を取得する
       (コネクションタイムアウト：10秒、ソケットタイムアウト：300秒、リトライ回数：5回)

       @return 成功したかどうか
    */
    public boolean sendForStatus()
    {
        // Returns true for an OK reply and also for an NG reply that parses, so callers tell them
        // apart by getCode, getErrorCount and getRawList rather than by the return value.
        boolean ret = false;

        try
        {
            AppState.logError( "HTTPPost Send02" );
            // ステータスコード返却用
            String strRet = "";

            this.resultCode = 0;
            this.errorMessage = "";

            if ( sendDefault() == true )
            {
                strRet = this.response;

                // レスポンスが正常に取得できた場合
                if ( strRet.startsWith( "$$OK';'" ) )
                {
                    // 実データの取得
                    this.body = strRet.substring( 7 );
                    // The error fields are cleared only on an OK reply; after a failed send they
                    // keep earlier values.
                    this.errorCount = 0;
                    this.rawList = "";
                    this.quotedList = "";

                    // 実データがない場合
                    if ( this.body.length() == 0 )
                    {
                        this.code = 0;
                        this.resultCode = 0;
                    }
                    // 実データがある場合
                    else
                    {
                        try
                        {
                            // e.g. body "2,,5" gives code 2 and resultCode 5; a body with one
                            // field throws ArrayIndexOutOfBoundsException and lands in the catch
                            // below.
                            this.code = Integer.parseInt( this.body.split( ",,", -1 )[ 0 ] );
                            this.resultCode = Integer.parseInt( this.body.split( ",,", -1 )[ 1 ] );
                        }
                        catch ( Exception ex )
                        {
                            // The call fails with the whole reply as message, but code may already
                            // hold the first field.
                            this.errorMessage = strRet;
                            return ret;
                        }
                    }

                    ret = true;
                }
                // レスポンスにエラーが発生した場合
                else if ( strRet.startsWith( "$$NG';'" ) )
                {

                    // 実データの取得
                    this.errorBody = strRet.substring( 7 );

                    // 実データがない場合
                    if ( this.errorBody.length() == 0 )
                    {
                        this.code = 0;
                        this.resultCode = 0;
                        this.errorCount = 0;
                        this.rawList = "";
                        this.quotedList = "";
                    }
                    // 実データがある場合
                    else
                    {
                        try
                        {
                            // e.g. "1,,0,,2,,__10__::__11__" gives code 1, resultCode 0,
                            // errorCount 2, rawList "10,11" and quotedList "'10','11'"; fewer than
                            // four fields goes to the catch below.
                            this.code = Integer.parseInt( this.errorBody.split( ",,", -1 )[ 0 ] );
                            this.resultCode = Integer.parseInt( this.errorBody.split( ",,", -1 )[ 1 ] );
                            this.errorCount = Integer.parseInt( this.errorBody.split( ",,", -1 )[ 2 ] );
                            this.rawList = this.errorBody.split( ",,", -1 )[ 3 ];
                            this.rawList = this.rawList.replace( "::", "," );
                            this.rawList = this.rawList.replace( "__", "" );
                            this.quotedList = quoteList( this.rawList );
                        }
                        catch ( Exception ex )
                        {
                            this.errorMessage = strRet;
                            return ret;
                        }
                    }

                    ret = true;
                }
                // レスポンスにエラーが発生した場合
                else
                {
                    // Replies with neither prefix are recorded as errors through
                    // SyncStatusStore.saveError.
                    this.errorMessage = strRet;
                    SyncStatusStore.saveError( strRet );
                }
            }

        }
        catch ( Exception e )
        {
            ret = false;
        }

        return ret;
    }

    public boolean sendAndCheckStatus()
    {
        // Like sendForStatus but neither resets nor sets resultCode and errorMessage, only checks
        // that the second field is a number, and records nothing for a reply with neither prefix.
        boolean ret = false;

        try
        {
            AppState.logError( "HTTPPost Send02" );
            // ステータスコード返却用
            String strRet = "";


            if ( sendDefault() == true )
            {
                strRet = this.response;

                // レスポンスが正常に取得できた場合
                if ( strRet.startsWith( "$$OK';'" ) )
                {
                    // 実データの取得
                    this.body = strRet.substring( 7 );
                    this.errorCount = 0;
                    this.rawList = "";
                    this.quotedList = "";

                    // 実データがない場合
                    if ( this.body.length() == 0 )
                    {
                        this.code = 0;
                        // An OK reply with no body succeeds with code 0.
                        ret = true;
                    }
                    // 実データがある場合
                    else
                    {
                        try
                        {
                            // e.g. "4,,x" sets code 4, then parsing "x" fails and the call returns
                            // false with code still 4.
                            this.code = Integer.parseInt( this.body.split( ",,", -1 )[ 0 ] );
                            // 2番目の値は数値であることの確認のみ
                            Integer.parseInt( this.body.split( ",,", -1 )[ 1 ] );
                            ret = true;
                        }
                        catch ( Exception ex )
                        {
                            return false;
                        }
                    }
                }
                // レスポンスにエラーが発生した場合
                else if ( strRet.startsWith( "$$NG';'" ) )
                {

                    // 実データの取得
                    this.errorBody = strRet.substring( 7 );

                    // 実データがない場合
                    if ( this.errorBody.length() == 0 )
                    {
                        this.code = 0;
                        this.errorCount = 0;
                        this.rawList = "";
                        this.quotedList = "";
                    }
                    // 実データがある場合
                    else
                    {
                        // Here a parse failure has no local catch; it reaches the outer catch and
                        // the call returns false, possibly after code or errorCount were already
                        // set.
                        this.code = Integer.parseInt( this.errorBody.split( ",,", -1 )[ 0 ] );
                        // 2番目の値は数値であることの確認のみ
                        Integer.parseInt( this.errorBody.split( ",,", -1 )[ 1 ] );
                        this.errorCount = Integer.parseInt( this.errorBody.split( ",,", -1 )[ 2 ] );
                        this.rawList = this.errorBody.split( ",,", -1 )[ 3 ];
                        this.rawList = this.rawList.replace( "::", "," );
                        this.rawList = this.rawList.replace( "__", "" );
                        this.quotedList = quoteList( this.rawList );
                    }

                    // Like an OK reply, a parsed NG reply returns true.
                    ret = true;
                }
            }
        }
        catch ( Exception e )
        {
            ret = false;
        }

        return ret;
    }

    /*
           送信して実データの文字列を取得する
           (コネクションタイムアウト：10秒、ソケットタイムアウト：300秒、リトライ回数：5回)

           @return 成功したかどうか
        */
    public boolean sendForString()
    {
        // Returns true for any OK reply and leaves the whole text after the prefix in body,
        // unparsed; body and errorMessage are cleared first so they never hold a previous call's
        // values.
        boolean ret = false;


        try
        {

            this.body = "";
            this.errorMessage = "";

            if ( sendDefault() == true )
            {
                String strRet = this.response;

                // レスポンスが正常に取得できた場合
                if ( strRet.startsWith( "$$OK';'" ) )
                {
                    // 実データの取得
                    this.body = strRet.substring( 7 );

                    ret = true;
                }
                // レスポンスにエラーが発生した場合
                else
                {
                    // エラーの取得
                    this.errorMessage = strRet;
                    // Only this path records the reply with SyncStatusStore.saveError; a failed
                    // send leaves errorMessage as the resource string set in localHttpPost.
                    SyncStatusStore.saveError( strRet );
                }
            }
        }
        catch ( Exception e )
        {
            // ログを出力
            AppState.logError( "HTTPPost SendAndReturnString err! msg=" + e.getMessage() );
        }

        return ret;
    }






    /*
           送信して実データを取得する(エラー時の記録なし)
           (コネクションタイムアウト：10秒、ソケットタイムアウト：300秒、リトライ回数：5回)

           @return 成功したかどうか
        */
    public boolean sendForBody()
    {
        // Same as sendForString without clearing body or errorMessage and without saving errors,
        // so after a false return body may still hold an earlier call's text.
        boolean ret = false;


        try
        {

            if ( sendDefault() == true )
            {
                String strRet = this.response;

                // レスポンスが正常に取得できた場合
                if ( strRet.startsWith( "$$OK';'" ) )
                {
                    // 実データの取得
                    this.body = strRet.substring( 7 );

                    ret = true;
                }


            }
        }
        catch ( Exception e )
        {
            // ログを出力
            AppState.logError( "HTTPPost SendAndReturnString err! msg=" + e.getMessage() );
        }

        return ret;
    }
    public String sendForMessage()
    {
        // Returns "" on a failed send or an OK reply, and otherwise the full reply text with its
        // prefix, so a non-empty return means the server answered without the OK prefix.
        String strRet= "";


        try
        {

            if ( sendDefault() == true )
            {
                String strBuf = this.response;

                // レスポンスが正常に取得できた場合
                if ( strBuf.startsWith( "$$OK';'" ) )
                {
                    // 実データの取得
                    strBuf.substring( 7 );
                }
                else
                {
                    // An empty reply gives "" through either branch; any other non-OK reply is
                    // returned as is.
                    if( strBuf.equals( "" ) && SyncStatusStore.parseErrorCode( strBuf )!=25 && SyncStatusStore.parseErrorCode( strBuf )!=42){
                        strRet = "";
                    } else {
                        strRet = strBuf;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            // ログを出力
            AppState.logError( "HTTPPost SendAndReturnString err! msg=" + e.getMessage() );
        }

        return strRet;
    }



    /*
       パラメータの追加

       @param key パラメータのキー
       @param value パラメータの内容
    */
    public void addParam( String key, String value )
    {
        // Appends without checking the name, so adding a name twice sends it twice.
        this.params.add( new BasicNameValuePair( key, value ) );
    }


    /*
       送信して正常応答かを確認する
       (コネクションタイムアウト：10秒、ソケットタイムアウト：300秒、リトライ回数：5回)

       @return 成功したかどうか
    */
    public Boolean trySendDefault()
    {
        // Default timeouts and 5 attempts; unlike the other send methods it returns a boxed
        // Boolean.
        return this.checkOk( 10 * 1000, 60 * 5 * 1000, 5 );
    }

    /*
       送信して正常応答かを確認する

       @return 成功したかどうか
    */
    public boolean checkOk( int connection_timeout, int so_timeout, int check_num )
    {

        // True only for an HTTP 200 whose reply starts with the OK prefix; the body is not parsed
        // and stays readable through getResponse.
        boolean ret = false;


        try
        {
            // resultCode stays 0 even on success, so callers use the return value only.
            this.resultCode = 0;
            this.errorMessage = "";

            if ( sendWithoutResponse_New( connection_timeout, so_timeout, check_num ) == true )
            {
                String strRet = this.response;

                // レスポンスが正常に取得できた場合
                if ( strRet.startsWith( "$$OK';'" ) )
                {
                    ret = true;
                }
            }

        }
        catch ( Exception e )
        {
            ret = false;
        }

        return ret;
    }


    /*
       送信して実データをレスポンスとして保持する

       @return 成功したかどうか
    */
    public boolean sendAndStore( int connection_timeout, int so_timeout, int check_num )
    {

        // Returns true for any OK reply; resultCode then tells whether it carried data (1) or was
        // empty (0).
        boolean ret = false;


        try
        {
            AppState.logError( "HTTPPost Send" );

            // ステータスコード返却用
            String strRet = "";

            this.resultCode = 0;
            this.errorMessage = "";

            AppState.logError( "HTTPPost Send conenction_timeout:" + connection_timeout );
            AppState.logError( "HTTPPost Send so_timeout:" + so_timeout );
            AppState.logError( "HTTPPost Send check_num:" + check_num );

            if ( sendWithoutResponse_New( connection_timeout, so_timeout, check_num ) == true )
            {
                AppState.logError( "HTTPPost localHttpPost OK" );
                strRet = this.response;

                AppState.logError( "HTTPPost Send strRet:" + strRet );

                // レスポンスが正常に取得できた場合
                if ( strRet.startsWith( "$$OK';'" ) )
                {
                    // 実データの取得
                    this.body = strRet.substring( 7 );

                    // 実データがない場合
                    if ( this.body.length() == 0 )
                    {
                        this.resultCode = 0;
                    }
                    // 実データがある場合
                    else
                    {
                        // Replaces the raw reply with the text after the prefix, e.g. "$$OK';'abc"
                        // leaves getResponse returning "abc"; for an empty body getResponse keeps
                        // the prefixed reply.
                        this.response = this.body;
                        this.resultCode = 1;
                    }

                    ret = true;
                }
                else
                {
                    AppState.logError( "HTTPPost localHttpPost エラーコード取得" );
                    this.errorMessage = strRet;
                    SyncStatusStore.saveError( strRet );
                }
            }
            else
            {
                AppState.logError( "HTTPPost localHttpPost NG" );
            }

        }
        catch ( Exception e )
        {
            // ログを出力
            AppState.logError( "HTTPPost localHttpPost err:"+ e.getMessage() );

            ret = false;
        }

        return ret;
    }



    /*
       パラメータを変更する

       @param index 変更するパラメータのインデックス
       @param key 新しいkey
       @param value 新しい値
    */
    public void setParam( int index, String key, String value )
    {
        // Replaces the pair at a position in addParam order; an index outside the list throws
        // IndexOutOfBoundsException.
        this.params.set( index, new BasicNameValuePair( key, value ) );
    }
    /*
       返却されたエラーメッセージを返す

       @return 返却されたエラーメッセージ
    */
    public String getErrorMessage()
    {
        // Holds a resource string after a transport failure, the raw reply after a non-OK answer,
        // or an exception message after parseResult; each send method clears it only if it resets
        // it at its start.
        return this.errorMessage;
    }


    public String getPayload()
    {
        // Set only by parseResult, to "" unless an OK reply carried fields.
        return this.payload;
    }

    public int getCount()
    {
        // Set only by parseResult.
        return this.count;
    }

    public String getResponse()
    {
        // Raw text of the last HTTP 200 reply, or only its body after sendAndStore found data.
        return this.response;
    }

    /*
       返却されたIDリストを返す

       @return 返却されたIDリスト
    */
    public String getRawList()
    {
        // Filled only from an NG reply by sendForStatus or sendAndCheckStatus.
        return this.rawList;
    }

    /*
       クォートしたリストを返す

       @return クォートしたリスト
    */
    public String getQuotedList()
    {
        // The getRawList items, each in single quotes.
        return this.quotedList;
    }


    /*
       返却されたエラー件数を返す

       @return 返却されたエラー件数
    */
    public int getErrorCount()
    {
        // Filled from the third field of an NG reply; 0 after an OK reply in the status methods.
        return this.errorCount;
    }

    public int getResultCode()
    {
        // Meaning depends on the last send method that set it; see the field comment.
        return this.resultCode;
    }
    public String getBody()
    {
        // Not cleared by sendForCount, sendForBody or sendAndStore before sending, so it can hold
        // an earlier call's body after a failure.
        return this.body;
    }
    // 送信してpayload・送信時刻・件数を取得する
    public boolean parseResult()
    {
        // All four result fields are cleared first, so after any false return payload, sendTime
        // and count read "", "" and 0 unless a failed parse set some of them.
        try
        {
            payload = "";
            sendTime = "";
            count = 0;
            errorMessage = "";

            if ( sendDefault() == true ) {
                String response = this.response;
                if ( response.startsWith( "$$OK';'" ) ) {
                    // 実データの取得
                    body = response.substring(7);
                    // 実データがない場合
                    if ( body.length() == 0 )
                    {
                        payload = "";
                        sendTime = "";
                        count = 0;
                    }
                    // 実データがある場合
                    else {
                        try {
                            // e.g. body "X,,T,,4" gives payload "X", sendTime "T" and count 4; a
                            // non-numeric third field leaves payload and sendTime set and returns
                            // false with the full reply as message.
                            payload = body.split(",,", -1)[0];
                            sendTime = body.split(",,", -1)[1];
                            count = Integer.parseInt( body.split(",,", -1)[2] );
                        } catch (Exception ex) {
                            errorMessage = response;
                            return false;
                        }
                    }
                    return true;
                }
                else{
                    this.errorMessage = response;
                    SyncStatusStore.saveError( response );
                }
            }
        }
        catch ( Exception e )
        {
            // Unlike the other send methods, an unexpected exception here is reported through
            // getErrorMessage as its own message.
            errorMessage = e.getMessage();
        }
        return false;
    }

}
