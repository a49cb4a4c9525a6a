/*
 * Builds and shows the pairing result dialog as a Runnable that PairCodeInput posts to its
 * main-thread handler. The title and message depend on success. The dialog cannot be cancelled, so
 * it is closed only through OK, which runs DialogClickListener.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.app.AlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

class PairCodeDialog implements Runnable {
    final PairCodeInput input;
    final boolean success;

    PairCodeDialog(PairCodeInput input, boolean success) {
        this.input = input;
        this.success = success;
    }
    
@Override
public void run() {
    AlertDialog.Builder builder = new AlertDialog.Builder(input.context);
    
    if(this.success) {
        builder.setTitle(StringIds.pairingSuccessTitle);
        builder.setMessage(StringIds.pairingSuccessMessage);
    }
    else {
        builder.setTitle(StringIds.pairingFailedTitle);
        builder.setMessage(StringIds.pairingFailedMessage);
    }

    builder.setPositiveButton("OK", new DialogClickListener(this));
    builder.setCancelable(false);
    
    AlertDialog dialog = builder.create();
    // If the activity is already finishing the dialog is not shown, and DialogClickListener never
    // runs for this result.
    if (!input.isFinishing()) {
        dialog.show();
    }
}	
}
