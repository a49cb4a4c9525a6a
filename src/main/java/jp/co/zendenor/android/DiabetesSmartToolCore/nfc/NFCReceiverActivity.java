/*
 * Entry point for scanned NFC tags; it decides from the tag technology and the first four ID bytes
 * which screen, if any, should handle the scan. handleTagIntent turns the tag ID into an
 * upper-case hex string and, for recognised prefixes, starts the NovoPen scan or the GT1840 attach
 * screen. onCreate then either closes or, when AppState.nfcAttachRequested is still true, parks
 * the intent in IntentHolder and opens the NFC attach screen. The shared AppState flag links this
 * class to the menu and the data-receive screen, which set it before an attach.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Bundle;

import app.core.SessionState;
import app.device.IntentHolder;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen.NfcNovopenScan;

/**
 * NFC受信Activity
 */
public class NFCReceiverActivity extends NfcBaseActivity{

    /** 直接入力区分 */
    private int receiveMode;

    /** タグID */
    private String tagId;

    /*************************************************************
     * 機能        :	NFCタグからのintentを処理
     *
     * パラメータ      :	intent-インテント
     *
     * 戻り値        :	なし
     **************************************************************/
    private void handleTagIntent(Intent intent) {
    	// The tag is taken from the intent passed in, while the ID bytes below come from
    	// getIntent(); onCreate passes getIntent(), so both read the same intent.
    	try{
	    	Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			String[] techList = tag.getTechList();
			for(String tech : techList){
				if(tech.equals(IsoDep.class.getName())) {
					// 取得するたびにクリアする
					tagId = null;
					StringBuffer buffer = new StringBuffer();

					// Hex conversion example: byte -1 becomes 255 after & 0xff, giving "ff"; byte
					// 10 gives "a", padded to " a" and then "0a". The whole string is upper-cased
					// at the end.
					byte[] tagid =getIntent().getByteArrayExtra(NfcAdapter.EXTRA_ID);
					if (tagid != null){
						for (int i = 0; i < tagid.length; i++){
							String str = Integer.toHexString(tagid[i] & 0xff);
							str = String.format("%2s", str).replace(' ', '0');
							buffer.append(str);
						}
						tagId = buffer.toString().toUpperCase();
					}

					// subSequence(0, 8) compares the first four ID bytes. A null or shorter ID
					// throws here, and the outer catch sets receiveMode to 1.
					if (tagId.subSequence(0, 8).equals("02FE4170")){
						if (AppState.nfcAttachRequested == false){
							// A tag with this prefix that arrives without a pending attach request
							// is dropped.
							finish();
							return;
						}
					}else if (tagId.subSequence(0, 8).equals("3F100002")){
						// This tag is handed on only on Android O or later and when
						// AppState.isLinked() is true; otherwise the method simply returns and
						// onCreate applies its usual attach-flag check.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppState.isLinked()){
							receiveMode = 3;
							Intent myIntent = new Intent(this, NfcNovopenScan.class);
							myIntent.putExtra("ProcessMode", AppConstants.modeExtended);	// 拡張キット
							startActivity(myIntent);
							finish();
						}
						return;
					}
				}else if(tech.equals(NfcF.class.getName())) {
					// 取得するたびにクリアする
					tagId = null;
					StringBuffer buffer = new StringBuffer();

					// The same hex conversion as the IsoDep branch, applied to NfcF tags.
					byte[] tagid =getIntent().getByteArrayExtra(NfcAdapter.EXTRA_ID);
					if (tagid != null){
						for (int i = 0; i < tagid.length; i++){
							String str = Integer.toHexString(tagid[i] & 0xff);
							str = String.format("%2s", str).replace(' ', '0');
							buffer.append(str);
						}
						tagId = buffer.toString().toUpperCase();
					}

					try{
						// IDの先頭が 02FE4170 の場合
						if (tagId.subSequence(0, 8).equals("02FE4170")){
							// The flag is cleared before handing off, so the check in onCreate
							// finishes this activity instead of also opening the NFC attach
							// screen.
							AppState.nfcAttachRequested = false;
							receiveMode = 2;
							// The original tag intent is kept in SessionState for the GT1840
							// attach activity started next.
							SessionState.pendingIntent = intent;
							Intent myIntent = new Intent(this, jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity.class);
							startActivity(myIntent);
							finish();
						}
						else{
							receiveMode = 1;
						}
					}
					catch(Exception e){
						e.getMessage();
					}
				}
			}
			// Any path that reaches the end of the loop without returning leaves receiveMode at 1.
			receiveMode = 1;
    	}
    	catch(Exception e){
			receiveMode = 1;
    	}
	}

    /*************************************************************
     * 機能        : コントロールの初期化
     *
     * パラメータ    : なし
     *
     * 戻り値        : なし
     **************************************************************/

	@Override
	protected void CreateInit()
	{
		super.CreateInit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// タグの種類によってTechListが異なるので判断する
		super.onCreate(savedInstanceState);

    	// No tag is handled while either synchronisation is running.
    	if ((AppState.isDoukiRunning(this) == true)
			|| (AppState.isDoukiAppliRunning(this) == true) ){
        	finish();
        	return;
        }

		handleTagIntent(getIntent());

		// isFinishing() is true when handleTagIntent already finished, so a handled tag is not
		// processed a second time.
		if(AppState.nfcAttachRequested == false || isFinishing()){
			finish();
		}
		else{
			// The intent is parked in IntentHolder for NfcAttachActivity, which is started next.
			IntentHolder.intent = getIntent();

			Intent startIntent = new Intent(this, NfcAttachActivity.class);
			startActivity(startIntent);

			finish();

			CreateInit();
		}
	}
}
