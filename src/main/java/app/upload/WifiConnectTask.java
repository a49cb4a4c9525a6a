/*
 * Joins the phone to a named Wi-Fi network and then checks that an HTTP server on it answers, all
 * on an AsyncTask background thread. doInBackground takes the SSID, password and URL and runs
 * connect, which goes through four numbered steps: switch Wi-Fi on, find the SSID in scan results,
 * add and join the network until the phone has an address, and send GET requests until one returns
 * 200. Each step reports to the activity through publishProgress with its number and a message,
 * and exceptions that escape a step report as step 99. Cancellation is only noticed at the
 * isCancelled checks between waits, and onPostExecute shows the warning dialog only when connect
 * returned true.
 */
package app.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.SVT.APChangeActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WifiConnectTask extends AsyncTask<String, String, Boolean> {
    private APChangeActivity activity;
    private String ssid;
    private String password;
    /**
     * Empty means probe the gateway; connect fills it with the gateway URL on first use and keeps
     * it for the later attempts.
     */
    private String url;

    public WifiConnectTask (APChangeActivity activity) {
        this.activity = activity;
    }

    private String buildGatewayUrl() {
        String url = "";
        try {
            // 端末のIPアドレスを取得
            String localIP = getLocalIp();
            if (localIP.length() == 0)
                return url;
            // split takes a regular expression, so the dot is quoted to match it literally.
            String[] localAddressParts = localIP.split("\\Q.\\E");
            if (localAddressParts.length != 4)
                return url;
            url = localAddressParts[0] + "." + localAddressParts[1]
                    + "." + localAddressParts[2] + ".1";
        } catch (Exception e) {
            return url;
        }
        return url;
    }

    /**
     * Returns the Wi-Fi IP in dotted form, or an empty string when Wi-Fi is not available, the
     * address is 0 or a call throws; a throw is also reported as step 99.
     */
    private String getLocalIp() {
        String ip = "";
        try {
            ConnectivityManager cnmgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cnmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info.isAvailable()){
                int ipAddress = ((WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                        .getIpAddress();

                if (ipAddress != 0)
                    ip = Formatter.formatIpAddress(ipAddress);
            }
        } catch (Exception e) {
                publishProgress("99", e.getMessage());
        }
        return ip;
    }
        /**
         * Waits on this task's monitor for up to ms milliseconds; nothing in this class notifies
         * it, so it acts as a sleep that an interrupt ends early without error.
         */
        private synchronized void pause(long ms) {
        try {
            synchronized(this) {
                wait(ms);
            }
        } catch(InterruptedException ie) {
            ;
        }
    }

    public boolean connect() {
        WifiManager   wifiManager   =
                (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wc = new WifiConfiguration();
        try {
            // WiFi有効化
            publishProgress("1", activity.getString(StringIds.statusWorking));
            if (isCancelled()) {
                return false;
            }
            //WIFIの有効無効を調べ、無効の場合は有効にする
            if(!wifiManager.isWifiEnabled()) {
                try {
                    wifiManager.setWifiEnabled(true);
                } catch (Exception e) {
                    publishProgress("1", activity.getString(StringIds.errorFailed));
                    return false;
                }
                publishProgress("1", activity.getString(StringIds.statusDone));
            } else {
                publishProgress("1", activity.getString(StringIds.statusDone));
            }

            // SSID探索
            if (isCancelled()) {
                return false;
            }

            publishProgress("2", activity.getString(StringIds.statusWorking));

            //一覧情報を更新
            wifiManager.startScan();

            List <ScanResult> listWifi;

            // ループ処理
            boolean findFlag = false;
            if (isCancelled()) {
                return false;
            }
            // startScan only requests a scan, so this wait gives results time to arrive before the
            // first read.
            pause(3000);
            // Up to five reads of the scan list with 3 s between them, so about 18 s in all before
            // giving up.
            for(int i = 5; 0<i; --i) {
                //一覧情報を取得
                listWifi = wifiManager.getScanResults();
                for(ScanResult result : listWifi) {
                    // The match is exact and case-sensitive; the first matching entry decides the
                    // security settings.
                    if(result.SSID.equals(ssid)) {
                        findFlag = true;
                        //SSID設定
                        wc.SSID = "\"" + result.SSID + "\"";

                        // WEP is checked before WPA, and any capabilities string containing WPA,
                        // WPA2 included, takes the WPA branch; anything else is set up as open.
                        if(0 <= result.capabilities.indexOf("WEP")) {
                            //WEP使用時
                            //認証方式：オープン
                            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            //WPAまたはWPA2で暗号化
                            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                            //使用許可アルゴリズム：オープンまたは共有
                            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                            //ペアワイズ暗号化方式：CCMPまたはTKIP
                            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                            //グループキー暗号化方式：WEP40または104
                            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                            //パスワード設定
                            wc.wepKeys[0] = "\"" + password + "\"";
                            //使用するキーのインデックス指定
                            wc.wepTxKeyIndex = 0;
                        } else if(0 <= result.capabilities.indexOf("WPA")) {
                            //WPA使用時
                            //WPAまたはWPA2で暗号化
                            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                            //認証方式：WPA-PSK
                            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                            //ペアワイズ暗号化方式：TKIPまたはCCMP
                            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            //パスワード設定
                            wc.preSharedKey = '"' + password + '"';
                        } else {
                            //暗号化なし
                            //認証方式：オープン
                            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            //WPAまたはWPA2で暗号化
                            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                            //使用許可アルゴリズム
                            wc.allowedAuthAlgorithms.clear();
                            //ペアワイズ暗号化方式
                            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                            //グループキー暗号化方式
                            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        }
                        // Stops reading this list at the first match; findFlag then ends the outer
                        // retry loop.
                        break;
                    }
                }
                if (findFlag == true) {
                    break;
                }
                if (isCancelled()) {
                    return false;
                }
                pause(3000);
            }
            if (findFlag == false) {
                publishProgress("2", activity.getString(StringIds.errorFailed));
                return false;
            } else {
                publishProgress("2", activity.getString(StringIds.statusDone));
            }

            // SSID接続
            publishProgress("3", activity.getString(StringIds.statusWorking));

            // WiFi設定追加
            int connectResult = wifiManager.addNetwork(wc);

            // WiFi設定保存
            wifiManager.saveConfiguration();
            wifiManager.updateNetwork( wc );

            // 設定済みWiFi有効化
            List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
            // Every saved network is re-enabled without connecting, then the new one is enabled
            // with disableOthers set so the system joins it.
            for(WifiConfiguration config : configList)
            {
                wifiManager.enableNetwork(config.networkId, false);
            }

            // WiFi接続
            if (wifiManager.enableNetwork(connectResult, true) == false) {
                // A refused enable request is reported as a network error for step 3.
                publishProgress("3", activity.getString(StringIds.errorNetwork));
                return false;
            }

            if (isCancelled()) {
                return false;
            }

            // After 5 s the IP is checked up to six times with 2 s between, about 17 s in all; an
            // IP means the join worked, and the sixth empty check ends in a timeout.
            pause(5000);
            for(int i = 6; 0<i; --i) {
                if (getLocalIp().length()!=0)
                    break;

                if (isCancelled()) {
                    return false;
                }
                pause(2000);
                if (i == 1 ) {
                    publishProgress("3", activity.getString(StringIds.errorTimeout));
                    return false;
                }
            }
            publishProgress("3", activity.getString(StringIds.statusDone)+"("+getLocalIp()+")");
            // 応答確認
            publishProgress("4", activity.getString(StringIds.statusWorking));
            if (isCancelled()) {
                return false;
            }
            pause(3000);
            // Five GET attempts with 1 s between; the counter shows 1/5 on the first pass (i = 5)
            // and 5/5 on the last (i = 1).
            for(int i = 5; 0<i; --i) {
                HttpClient client = new DefaultHttpClient();
                try {
                    publishProgress("4", activity.getString(StringIds.statusWorking)+"("+(6-i)+"/5)");
                    if (this.url.length() == 0)
                        this.url = "http://" + buildGatewayUrl() + "/";
                    HttpGet request = new HttpGet(this.url);
                    HttpResponse response = client.execute(request);
                    // Only status 200 counts as a reply; other codes and exceptions fall through
                    // to the next attempt.
                    if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                        publishProgress("4", activity.getString(StringIds.statusDone));
                        return true;
                    }
                } catch (Exception ce) {
                    publishProgress("4", activity.getString(StringIds.statusWorking)+"("+(6-i)+"/5)" + ":" + ce.getMessage());
                } finally {
                    // Runs on every attempt, the successful return included, so each client's
                    // connections are closed.
                    client.getConnectionManager().shutdown();
                }
                if (isCancelled()) {
                    return false;
                }
                pause(1000);
            }
            publishProgress("4", activity.getString(StringIds.errorFailed));
            return false;
        } catch (Exception e1) {
            publishProgress("99", e1.getMessage());
            return false;
        }
    }
    @Override
    protected Boolean doInBackground(String... params) {
        // params must hold at least three entries in this order, and params[2] must not be null
        // since connect calls length on it; an empty string there means probe the gateway.
        this.ssid = params[0];
        this.password = params[1];
        this.url = params[2];
        return connect();
    }

    @Override
    // 非同期処理終了後にメインスレッドで実行する処理を記述
    // このメソッドの引数に非同期処理の結果が渡される
    protected void onPostExecute(Boolean ret) {
        // A false result shows no dialog; the failure was already reported through the step
        // messages.
        if (ret)
            activity.showWarningDialog(ret);
        super.onPostExecute(ret);
    }

    @Override
    // 非同期処理中に進捗率などを表示するメソッド
    // publishProgress()を呼び出すたびにこの関数が呼ばれる
    protected void onProgressUpdate(String... values) {
        // values[0] must be a step number as a string, such as 1 to 4 or 99, and values[1] is the
        // message; this runs on the main thread.
        super.onProgressUpdate(values);
        //進捗状況を表示
        activity.showResult(Integer.parseInt(values[0]), values[1]);
    }
}
