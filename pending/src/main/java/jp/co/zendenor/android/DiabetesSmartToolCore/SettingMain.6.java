package jp.co.zendenor.android.DiabetesSmartToolCore;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

/**
 * 設定画面クラス(メイン)
 */
public class SettingMain extends BaseActivity4
{
    private final int dialogTitleResId;
	protected static SharedPreferences preferences;
	private Handler uiHandler;
    private TextView titleView;

    private LinearLayout pdfLayout;

    protected LinearLayout rootLayout;
    protected LinearLayout activityPanel;
    protected LinearLayout cloudPanel;

    private TextView aanddLabel;
    private LinearLayout rowMenu;
    private LinearLayout dispModeLayout;
    private LinearLayout bloodGraphLayout;
    private LinearLayout aanddLayout;

    private String selectedOption;   // 選択項目

    private String[] choiceLabels;

    /**
	 * 記録単位を更新する
	 * @param tempTaniKbn 0:摂氏 1:華氏
	 */
    private void updateTempTani(
    	int elapsed,
		int tempTaniKbn
	) {
    	try {
            final String options[] = new String[2];
			Resources resources = getResources();
			options[0] = resources.getString(StringIds.tempUnitCelsius);	//摂氏
			options[1] = getResources().getString(StringIds.tempUnitFahrenheit);	//華氏
		    int checkedItem = 0;
		    if (tempTaniKbn == 0) {
		    	selectedOption = getString(StringIds.tempUnitCelsius);
			} else {
		    	checkedItem = 1;
				selectedOption = getString(StringIds.tempUnitFahrenheit);
		    }

		    String title = getString(StringIds.tempUnitDialogTitle);
		    new AlertDialog.Builder(SettingMain.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(title)
			.setSingleChoiceItems(options, checkedItem, new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int whichButton) {
			    	selectedOption = options[whichButton];
			    }
			})
			.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int which) {
					int selectedTempTaniKbn = selectedOption.equals(getString(StringIds.tempUnitCelsius)) ? 0 : 1;

					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("PrefTempTaniKbn", selectedTempTaniKbn);
					editor.commit();

            		//画面更新
            		updateSetting();
			    }
			})
			.setNegativeButton(StringIds.dialogCancel, null)
			.show();

    	} catch(Exception err) {
    		AppState.logError("SettingMain updateTempTani err. " + err.getMessage());
    		finish();
    	}
	}



	/**
	 * 対象の外部サイトを開く
	 * @param	prefKey	表示対象のPrefキー
	 */
    private void openSmbgWebPage(final String prefKey){
    	try{
            String url = "";
            String UrlParameter = "";
            String UrlParameterEncode = "";
            UrlParameter = "id=" + preferences.getString("prefeSMBGLoginID", "");
            UrlParameter += "&pw=" + preferences.getString("prefeSMBGLoginPassword", "");
            UrlParameter += "&dt=" + AppState.currentTimestamp();
            UrlParameter += "&act=5";

    		//Prefキーから開くURLを決定
    		switch (prefKey) {
				case "PrefVitalBloodPressureAanddDisp"://血圧設定
					url = AppConstants.healthMeterSetBloodPressUrl;
					break;
				case "PrefVitalWeightAanddDisp"://体重設定
					url = AppConstants.healthMeterSetWeightUrl;
					break;
				case "PrefVitalBodyTemperatureAanddDisp"://体温設定
					url = AppConstants.healthMeterSetTemperatureUrl;
					break;
				case "PrefVitalBloodSugarAanddDisp"://血糖設定
					url = AppConstants.healthMeterSetGlucoseUrl;
					break;
				default:
					break;
    		}
    		UrlParameterEncode = AppState.encryptDesEde(UrlParameter, "e-smbg");
    	    final Uri uri = Uri.parse(url + "?ucd=" + UrlParameterEncode);
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(intent);
    	}catch(Exception e) {
    	}
    }

    private String findArrayValue(int labelId, int valueId, String target) {
		String[] arrLbl = this.getResources().getStringArray(labelId);
    	int index = 0;
		for (int i=0; i<arrLbl.length; i++) {
			if (arrLbl[i].equals(target)) {
				index = i;
				break;
			}
		}
		String[] arr = this.getResources().getStringArray(valueId);
		return arr[index];
	}

    private void updateTopGraphSelectByArray(
		int valueId
		, int labelId
		, String key
		, String prefName
		, String title
		, int type
	) {
		try {
			// 現在のトップグラフ表示を取得
			int nowTopGraph = preferences.getInt("PrefTopGraph", 5);

			String lbls[] = this.getResources().getStringArray(labelId);
			final String vals[] = this.getResources().getStringArray(valueId);
			final boolean checked[] = new boolean[lbls.length];
			for (int i=0; i<vals.length; i++) {
				try {
					if (Integer.parseInt(vals[i]) == 1 && (Integer.parseInt(vals[i]) & nowTopGraph) == 1) checked[i] = true;
					else if (Integer.parseInt(vals[i]) == 2 && (Integer.parseInt(vals[i]) & nowTopGraph) == 2) checked[i] = true;
					else if (Integer.parseInt(vals[i]) == 4 && (Integer.parseInt(vals[i]) & nowTopGraph) == 4) checked[i] = true;
					else checked[i] = false;
				} catch (Exception err) {
				}
			}

    		new AlertDialog.Builder(SettingMain.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(title)
			.setMultiChoiceItems(lbls, checked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, final int whichButton, boolean isChecked) {
					checked[whichButton] = isChecked;
				}
			})
			.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int which) {
					int val = 0;
					for (int i=0; i<checked.length; i++) {
						if (checked[i]) {
							try {
								val += Integer.parseInt(vals[i]);
							} catch (Exception err) {
							}
						}
					}
					SharedPreferences.Editor editor = preferences.edit();
					if (type == 1) editor.putString(prefName, String.valueOf(val));
					else if (type == 2) editor.putInt(prefName, (val));
					editor.commit();
            		//画面更新
            		updateSetting();
			    }
			})
			.setNegativeButton(StringIds.dialogCancel, null)
			.show();

    	} catch(Exception err) {
    		AppState.logError("SettingMain updateTopGraphSelectByArray err. " + err.getMessage());
    		finish();
    	}
	}
}
