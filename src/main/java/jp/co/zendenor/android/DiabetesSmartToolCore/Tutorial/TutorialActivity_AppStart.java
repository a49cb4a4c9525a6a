/*
 * Six-page tutorial that adds a close button and a checkbox backed by the shared preference
 * PREF_KEY_TUTORIAL_APPSTART_DISP. CreateInit first runs the base setup, which loads prefs, then
 * syncs the checkbox from that preference; each click on the box writes its new state back.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TutorialActivity_AppStart extends TutorialBaseActivity {

	private CheckBox appStartCheckBox;

	@Override
	protected int[] getPageImageIds() {

		return new int[] { DrawableIds.appStartPage1,
								DrawableIds.appStartPage2,
								DrawableIds.appStartPage3,
								DrawableIds.appStartPage4,
								DrawableIds.appStartPage5,
								DrawableIds.appStartPage6};
	}

    /** 閉じるボタンをクリック */
    public void ButtonClose_Click(View view) {
    	try {
			// Ending the activity leads to the base onDestroy, which clears the page images.
			finish();
		} catch (Exception ex) {
		}
    }

    @Override
    protected void CreateInit() {
    	try {
    		// Must come first: the base call assigns prefs, which the lines below read.
    		super.CreateInit();

        	appStartCheckBox = (CheckBox) findViewById(ViewIds.appStartDisplayCheckBox);

        	// A missing key reads as false, so the box starts unchecked on first use.
        	if (prefs.getBoolean("PREF_KEY_TUTORIAL_APPSTART_DISP", false)) {
        		appStartCheckBox.setChecked(true);
        	} else {
        		appStartCheckBox.setChecked(false);
        	}

            appStartCheckBox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    CheckBox ctrlCheckBox = (CheckBox)v;
                    boolean chb = ctrlCheckBox.isChecked();
                	SharedPreferences.Editor editor = prefs.edit();
                	editor.putBoolean("PREF_KEY_TUTORIAL_APPSTART_DISP", chb);
                	// commit writes synchronously, so the value is stored before the handler
                	// returns.
                	editor.commit();
                }
            });

    	} catch (Exception ex) {
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tutorialAppStart);
        CreateInit();
    }

}
