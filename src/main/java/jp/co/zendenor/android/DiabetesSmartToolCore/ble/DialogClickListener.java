/*
 * Handles the OK button of the pairing result dialog. On success it stores the meter's address,
 * name and master address in the shared preferences held by PairCodeInput. On failure it removes
 * the bond instead. In both cases it closes the GATT connection and ends PairCodeInput with
 * RESULT_OK and a PAIRING_RET flag.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

class DialogClickListener implements DialogInterface.OnClickListener {
final PairCodeDialog pairDialog;
	
	DialogClickListener(PairCodeDialog dialog) {
		this.pairDialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(pairDialog.success) {
			// PairCodeInput.preferences is static and set in PairCodeInput.CreateInit, which must
			// run first. commit writes synchronously, so the values are stored before the activity
			// finishes.
			SharedPreferences.Editor editor = PairCodeInput.preferences.edit();
			editor.putString("BleMacAddress", pairDialog.input.macAddress);
			editor.putString("BleMeterName", pairDialog.input.meterName);
			editor.putString("BleMasterMacAddress", pairDialog.input.masterMacAddress);
			editor.putString("BlePairingDevice", "GT-1830");
			editor.commit();
		}
		else {
			pairDialog.input.removeBond(pairDialog.input.macAddress);				
		}

    	if (pairDialog.input.gatt != null) {
    		pairDialog.input.gatt.disconnect();
    		pairDialog.input.gatt.close();
    		pairDialog.input.gatt = null;
    	}
    	
    	Intent intent = new Intent();
		intent.putExtra("PAIRING_RET", pairDialog.success); 
    	// The result code is RESULT_OK even on failure; the caller has to read PAIRING_RET to tell
    	// the two cases apart.
    	pairDialog.input.setResult(Activity.RESULT_OK, intent);
    	pairDialog.input.finish(); 
	}
}
