/*
 * Hosts a journeyapps DecoratedBarcodeView driven by a CaptureManager to scan a QR code. onCreate
 * first hides the scanner laser, then configures the manager from the launching intent and starts
 * a single decode. onResume, onPause, onDestroy and onSaveInstanceState forward to the manager,
 * and key presses go to the barcode view first; these calls depend on onCreate having set both
 * fields.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.lang.reflect.Field;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

/**
 * QRコード撮影のための共通部品
 *
 */
public class QRCodeCaptureActivity extends SmbgMenuActivity {

	private CaptureManager captureManager;
	private DecoratedBarcodeView barcodeView;

	// スキャナーのレーザー線の透過度をすべて0に置き換えます
	private void disableScannerAlpha(DecoratedBarcodeView barcodeView){
	    // Reflection swaps the viewfinder's private SCANNER_ALPHA array for a one-element array
	    // holding 0, so the only alpha left is 0. If the field is missing, the stack trace is
	    // printed and the default laser stays.
	    ViewfinderView viewfinderView = barcodeView.getViewFinder();
	    Class viewfinderViewClass = viewfinderView.getClass();
	    try {
	        Field scannerAlphaField = viewfinderViewClass.getDeclaredField("SCANNER_ALPHA");
	        scannerAlphaField.setAccessible(true);
	        scannerAlphaField.set(viewfinderView, new int[1]);
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    }
	}


	/**
	 *  戻るボタンオーバーライド
	 **/
	@Override
	public void BtnBack_Click(View view) {

		// 閉じる
		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutIds.qr_code_capture);

			barcodeView = (DecoratedBarcodeView) findViewById(ViewIds.barcode_scanner);
			// Runs before the CaptureManager is created, on the same view.
			disableScannerAlpha(barcodeView);
			captureManager = new CaptureManager(this, barcodeView);
			// Reads scan options from the launching intent and from any saved state.
			captureManager.initializeFromIntent(getIntent(), savedInstanceState);
			// Starts decoding one result; the CaptureManager handles the result.
			captureManager.decode();

		} catch (Exception e) {
			// Any setup failure is rethrown, so the activity fails to create.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume to the manager.
		captureManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		captureManager.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		captureManager.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		captureManager.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The barcode view gets the key first; if it does not consume it, the default handling
		// runs.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
