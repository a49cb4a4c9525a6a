/*
 * Start screen with two buttons. The weigh button asks MireNoRepository.load whether a calibration
 * is stored and opens the weighing screen if the count is positive, or calibration otherwise; the
 * calibration button always opens calibration. Both children use request code 1, and a result of 1
 * or 2 is passed up and closes this screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WeighSth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import app.mireno.MireNo;
import app.mireno.MireNoRepository;

public class Weigh01Activity extends BaseActivity2 {

	private View.OnClickListener weighClickListener = new View.OnClickListener() {@Override
	public void onClick(View a_v) {startWeigh(a_v);}};

	private void startWeigh(View a_v) {
		MireNoRepository mireNoRepository = new MireNoRepository(Weigh01Activity.this);
		MireNo mireNo = new MireNo();
		Intent intent = null;

		// The load count is positive only when a calibration row exists.
		int strCnt = mireNoRepository.load(mireNo);

		// Weigh when a calibration is stored, otherwise calibrate first.
		if(strCnt > 0) {
			intent = new Intent(this, Weigh02Activity.class);
		} else {
			intent = new Intent(this, Cal0_1Activity.class);
		}
		startActivityForResult(intent,1);
	}

	@Override
	protected void CreateInit() {

		super.CreateInit();

	}



	
	@Override protected void onActivityResult(int requestCode, int resultCode,
														  Intent data) {
		if (requestCode == 1) {
			// Any other result code, including 5, leaves this screen open.
			if (resultCode == 1 || resultCode == 2) {

				setResult(resultCode);

				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private View.OnClickListener calibClickListener = new View.OnClickListener() {@Override
	public void onClick(View a_v) {startCalibration(a_v);}};


	/**
	 * Recalibration is offered even when a calibration is already stored.
	 */
	private void startCalibration(View a_v) {
		Intent intent = null;
		int requestCode = 1;
		intent = new Intent(this, Cal0_1Activity.class);
		startActivityForResult(intent, requestCode);
	}

    @Override public void onCreate(Bundle a_savedInstanceState) {
	    // Call base class.
	    super.onCreate(a_savedInstanceState);

	    // Create the view.
	    setContentView(LayoutIds.weigh01);

	    ((Button) findViewById(ViewIds.weighButton)).setOnClickListener(weighClickListener);
		((Button) findViewById(ViewIds.calibrationButton)).setOnClickListener(calibClickListener);

		// Create Init
		CreateInit();
	}
}
