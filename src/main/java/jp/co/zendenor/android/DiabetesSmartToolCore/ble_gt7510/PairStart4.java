/*
 * Shows the pairing start screen and, on a button press, launches PairList for a result. It
 * forwards the pairing mode only when its own caller supplied one. A successful result is relayed
 * back to the caller and this screen then closes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class PairStart4  extends BaseActivity4 {
	private ImageView deviceImage;
	private ImageView statusImage;

	private TextView titleText;
	private TextView messageText;
	private TextView detailText;

	/**
	 * Set in onResume from the launch intent, defaulting to 0xA when the key is absent.
	 */
	private int pairingMode;


	@Override
	protected void CreateInit() {
		try{
			super.CreateInit();
			deviceImage = (ImageView)findViewById(ViewIds.pairStart4DeviceImage);
			statusImage = (ImageView)findViewById(ViewIds.pairStart4StatusImage);
	
			titleText = (TextView)findViewById(ViewIds.pairStart4TitleText);
			messageText = (TextView)findViewById(ViewIds.pairStart4MessageText);
			detailText = (TextView)findViewById(ViewIds.pairStart4DetailText);
		}catch (Exception e) {
			@SuppressWarnings("unused")
			String err = e.getMessage();
    	}
	}

	public void btnPairStart_Click(View view){
		try{
			Intent pairIntent = new Intent(PairStart4.this, PairList.class);
			// This checks the launching intent rather than pairingMode, so the mode is forwarded
			// only when supplied.
			if(getIntent().hasExtra("PAIRING_MODE")){
				pairIntent.putExtra("PAIRING_MODE", pairingMode);
			}
			// Request code 10 must match the check in onActivityResult.
			startActivityForResult(pairIntent,10);
		}catch (Exception e) {
			@SuppressWarnings("unused")
			String err = e.getMessage();
    	}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The PairList data intent becomes this activity's result. Cancels and other request codes
		// go to the base class instead, and this screen stays open.
		if(requestCode==10&&resultCode==RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// The layout must be set before CreateInit, because findViewById returns null until
			// the views exist.
			setContentView(LayoutIds.pairStart4);
			CreateInit();
		}catch (Exception e) {
			@SuppressWarnings("unused")
			String err = e.getMessage();
    	}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the bitmaps while paused frees their memory, and onResume sets them again.
		deviceImage.setImageBitmap(null);
		statusImage.setImageBitmap(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			this.deviceImage.setImageResource(DrawableIds.pairStart4Device);
			this.statusImage.setImageResource(DrawableIds.pairStart4Status);
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// With no extras, getExtras returns null and the exception is swallowed. In that case
			// hasExtra is also false, so no mode is forwarded.
			pairingMode= extras.getInt("PAIRING_MODE", 0xA);
	    }
        catch (Exception e) {}
	}

}
