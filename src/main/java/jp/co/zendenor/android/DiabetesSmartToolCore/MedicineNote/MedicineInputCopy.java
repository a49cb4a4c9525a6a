/*
 * Copy variant of the medicine input screen: after the parent setup it relabels the first button,
 * hides the second, sets the start date to today as a yyyyMMdd integer, refreshes the form and
 * sets editMode to -1.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.view.View;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class MedicineInputCopy extends MedicineInput {
	//-------------------------------------------------------------------
	//		title   	:CreateInit (オーバーライド)
	//		content 	:画面制御初期化処理
	//						 画面コントロール取得、初期設定を行う
	//												
	@Override
	protected void CreateInit() {
		try {
			super.CreateInit();
			
			String firstLabel = getResources().getString(StringIds.btn_copy_regist);
			firstButton.setText(firstLabel);
			secondButton.setVisibility(View.GONE);
			
			Calendar now = Calendar.getInstance();
			medicineRecord.setStartDate(Integer.parseInt(String.format("%04d%02d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH)+ 1, now.get(Calendar.DATE))));
			
			snapshotFormState();
			refreshView();
						
			editMode = -1;
		}		
		catch(Exception e) {
		}
	}
}
