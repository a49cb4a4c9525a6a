/*
 * Copy-source list screen: it reuses the parent medicine list, raises the shared static copyFlag
 * while open when either feature check passes, and sends a tapped row to MedicineInputCopy instead
 * of the normal editor.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.glucose3.MeasurementRecord;
import device.FeatureFlags;
import app.modes.AppVariantChecker;

public class MedicineDispCopy extends MedicineDisp {
	private boolean deviceReady;
	private boolean settingFlag;
	/**
	 * Static and shared by every instance; CreateInit sets it and onDestroy clears it under the
	 * same condition, and other screens read it through getCopyFlag.
	 */
	public static Boolean copyFlag = false;

	public static Boolean getCopyFlag() {
		return copyFlag;
	}

	//-------------------------------------------------------------------
	//		title   	:CreateInit (オーバーライド)
	//		content 	:画面制御初期化処理
	//						 画面コントロール取得、初期設定を行う
	protected void CreateInit() {
		try {
			super.CreateInit();
			
			deviceReady = FeatureFlags.isEnabled();
			settingFlag = AppVariantChecker.isOfficialBuild();
			if (deviceReady || settingFlag) {
				copyFlag = true;
			}			
			
			// Replaces the parent's click handler; the tapped row's index goes in the "ID" extra.
			medicineListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MeasurementRecord rec = (MeasurementRecord)((ListView)parent).getItemAtPosition(position);
					Intent startActivity = new Intent(MedicineDispCopy.this, MedicineInputCopy.class);
					startActivity.putExtra("ID", rec.getIndex());
					startActivity(startActivity);
				}
			});
		}
		catch(Exception e) {
		}
	}

	//-------------------------------------------------------------------
	//	   title      :onDestroy イベント処理(オーバーライド)
	//	   content    :コピー中フラグを解除する  
	//												
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (deviceReady || settingFlag) {
			copyFlag = false;
		}		
	}	


}
