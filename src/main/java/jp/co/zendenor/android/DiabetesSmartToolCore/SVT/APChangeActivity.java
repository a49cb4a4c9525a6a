/*
 * Runs a multi-step Wi-Fi connection task and shows the outcome of each step on this screen. The
 * task gets either the built-in default values or the user ID, IP address and extra text typed
 * into a settings panel. The panel is shown or hidden by the settings button and by the
 * default/custom mode radio group. btnsend_Click checks the custom inputs, clears the four status
 * lines, replaces any running task in sendTask and starts a new one. showResult writes a step's
 * result into the matching status line. When a result is neither OK nor in-progress, it cancels
 * that task and shows an error dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SVT;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.upload.WifiConnectTask;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * The activity listens to its own mode radio group; CreateInit registers it as the listener.
 */
public class APChangeActivity extends BaseActivity4 implements RadioGroup.OnCheckedChangeListener {

//Local parameter
	private Button sendButton; //Send button
	private TextView statusText1; //Status Text1
	private TextView statusText2; //Status Text2
	private TextView statusText3; //Status Text3
	private TextView statusText4; //Status Text4
	private RadioGroup modeGroup; //Mode radio group
	private RadioButton defaultModeRadio; //Default mode radio button
	private RadioButton customModeRadio; //Custom mode radio button
	private LinearLayout settingsLayout; //Settings layout
	private EditText userIdEdit; //User ID Edit
	private EditText ipAddressEdit; //IP Address Edit
	private EditText editTextExtra; //extra Edit
	/**
	 * The three defaults fill parameter slots 0 to 2 when default mode is checked; custom mode
	 * fills the same slots from the three edit fields.
	 */
	private final String defaultUserId = "SVAP001"; //Default User ID
	private final String defaultPassword = "12345678"; //Default password(Fixed)
	private final String defaultExtra  = ""; //Default extra data
	/**
	 * Null until the first send. Each send replaces it, and showResult cancels it when a step
	 * fails.
	 */
	private WifiConnectTask sendTask = null;

/**
 * Show the execution result
 * @param kind			result kind (1 to 4: connection step, 99: running exception)
 * @param result		execution result
 */

	public void showResult(int kind,String result){
		try{
			// Kinds 1 to 4 each write to their own status line. Kind 99 writes no status line and
			// only shows a dialog. Any other kind does nothing.
			switch(kind){
				case	1	:
					this.statusText1.setText(result);
					// A result counts as a failure unless it begins with the OK or the in-progress
					// text. For example, an in-progress message only updates statusText1, while
					// any other text also cancels the task and raises the dialog.
					if (!(result.startsWith(this.getString(StringIds.statusOk)) || result.startsWith(this.getString(StringIds.statusInProgress)))){
						// Passes false here, whereas btnsend_Click passes true when it replaces a
						// task before a new send.
						this.sendTask.cancel(false);
						AlertDialog.Builder builder1 = new AlertDialog.Builder(this); 
						builder1.setTitle(this.getResources().getString(StringIds.step1ErrorTitle));
						builder1.setMessage(this.getResources().getString(StringIds.step1ErrorMessage));
						// The null listener means OK only closes the dialog.
						builder1.setPositiveButton(StringIds.okButton, null);
						builder1.show();
					}
					break;
				case	2	:
					this.statusText2.setText(result);
					if (!(result.startsWith(this.getString(StringIds.statusOk)) || result.startsWith(this.getString(StringIds.statusInProgress)))){
						this.sendTask.cancel(false);
            			AlertDialog.Builder builder2 = new AlertDialog.Builder(this); 
            			builder2.setTitle(this.getResources().getString(StringIds.step2ErrorTitle));
            			builder2.setMessage(this.getResources().getString(StringIds.step2ErrorMessage));
           				builder2.setPositiveButton(StringIds.okButton, null);
           				builder2.show();
           			}
           			break;
				case	3	:
					this.statusText3.setText(result);
					if (!(result.startsWith(this.getString(StringIds.statusOk)) || result.startsWith(this.getString(StringIds.statusInProgress)))){
						this.sendTask.cancel(false);
						AlertDialog.Builder builder3 = new AlertDialog.Builder(this); 
						// The step 3 dialog text is picked by exact match against two known error
						// strings. A failing result that matches neither gets a dialog with only
						// the OK button and no title or message.
						if (result.equals(this.getString(StringIds.step3ErrorA))){
							builder3.setTitle(this.getResources().getString(StringIds.step3ErrorATitle));
							builder3.setMessage(this.getResources().getString(StringIds.step3ErrorAMessage));
						}else if (result.equals(this.getString(StringIds.step3ErrorB))){
							builder3.setTitle(this.getResources().getString(StringIds.step3ErrorBTitle));
							builder3.setMessage(this.getResources().getString(StringIds.step3ErrorBMessage));
       					}
       					builder3.setPositiveButton(StringIds.okButton, null);
       					builder3.show();
       				}
       				break;
				case	4	:
					this.statusText4.setText(result);
					if (!(result.startsWith(this.getString(StringIds.statusOk)) || result.startsWith(this.getString(StringIds.statusInProgress)))){
						this.sendTask.cancel(false);
						AlertDialog.Builder builder4 = new AlertDialog.Builder(this); 
						builder4.setTitle(this.getResources().getString(StringIds.step4ErrorTitle));
						builder4.setMessage(this.getResources().getString(StringIds.step4ErrorMessage));
						builder4.setPositiveButton(StringIds.okButton, null);
						builder4.show();
					}
					break;
				// Always cancels the task and shows a dialog. The result is appended after a
				// colon, so the message reads as the exception text, then ":", then the result.
				case	99	:	//running exception
					this.sendTask.cancel(false);
					AlertDialog.Builder builder99 = new AlertDialog.Builder(this); 
					builder99.setTitle(this.getResources().getString(StringIds.exceptionTitle));
					builder99.setMessage(this.getResources().getString(StringIds.exceptionMessage) + ":" + result);
					builder99.setPositiveButton(StringIds.okButton, null);
					builder99.show();
					break;
			}
		}catch(Exception e){
		}
	}
/**
 * Bind the views and reset the input fields
 */
	@Override
	protected void CreateInit(){
		// The base class initialisation runs before this class binds its views.
		super.CreateInit();
		try{
			this.sendButton = (Button)this.findViewById(ViewIds.sendButton);
			this.statusText1 = (TextView)this.findViewById(ViewIds.statusText1);
			this.statusText2 = (TextView)this.findViewById(ViewIds.statusText2);
			this.statusText3 = (TextView)this.findViewById(ViewIds.statusText3);
			this.statusText4 = (TextView)this.findViewById(ViewIds.statusText4);
			this.userIdEdit = (EditText)this.findViewById(ViewIds.userIdEdit);
			this.ipAddressEdit = (EditText)this.findViewById(ViewIds.ipAddressEdit);
			this.editTextExtra = (EditText)this.findViewById(ViewIds.extraEdit);
			this.modeGroup = (RadioGroup)this.findViewById(ViewIds.modeGroup);
			this.defaultModeRadio = (RadioButton)this.findViewById(ViewIds.defaultModeRadio);
			this.customModeRadio = (RadioButton)this.findViewById(ViewIds.customModeRadio);
			this.modeGroup.setOnCheckedChangeListener(this);
			this.settingsLayout = (LinearLayout)this.findViewById(ViewIds.settingsLayout);
			// Each start begins with empty inputs and a hidden settings panel. INVISIBLE hides the
			// panel but keeps its space in the layout.
			this.userIdEdit.setText("");
			this.ipAddressEdit.setText("");
			this.editTextExtra.setText("");
			this.settingsLayout.setVisibility(LinearLayout.INVISIBLE);
		}catch(Exception e){
		}
	}
/**
 * Setting button click event handler
 * @param view Setting button
 */
	public void btnSetting_Click(View view){
		try{
			// Only an INVISIBLE panel is shown. Any other visibility, including GONE, becomes
			// INVISIBLE.
			if (this.settingsLayout.getVisibility() == LinearLayout.INVISIBLE){
				this.settingsLayout.setVisibility(LinearLayout.VISIBLE);
			}else{
				this.settingsLayout.setVisibility(LinearLayout.INVISIBLE);
			}
		}catch(Exception e){
		}
	}
/**
 * Send button click event handler
 */
	public void btnsend_Click(View view){
		// Slots 0 to 2 carry user ID, second value and extra. Slot 3 is passed to the task unset.
		String[] strs = new String[4]; //parameter
		try{
			// Validation applies only in custom mode; default mode ignores the edit fields. All
			// three fields must be non-empty. Length is checked on the raw text, so a single space
			// passes.
			if (this.customModeRadio.isChecked()){
				if (this.userIdEdit.getText().toString().length() == 0 || 
					this.ipAddressEdit.getText().toString().length() == 0 ||
					this.editTextExtra.getText().toString().length() == 0){		//when a blank exist in entered value,
       				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
       				builder.setTitle(this.getResources().getString(StringIds.blankInputTitle));
       				builder.setMessage(this.getResources().getString(StringIds.blankInputMessage));
       				builder.setPositiveButton(StringIds.okButton, null);
       				builder.show();
       				return;
        		}
			}
			// The status lines are cleared so that results from an earlier run do not remain next
			// to the new run.
			this.statusText1.setText("");		//Status Text1
			this.statusText2.setText("");		//Status Text2
			this.statusText3.setText("");		//Status Text3
			this.statusText4.setText("");		//Status Text4
			// An earlier task is cancelled with true and dropped before its replacement is
			// created. The field therefore only ever holds the newest task.
			if (this.sendTask != null){
				this.sendTask.cancel(true);
				this.sendTask = null;
			}
			// The task receives this activity and is created anew for each send, since it is
			// started once with execute below.
			this.sendTask = new WifiConnectTask(this);
			// If neither radio button is checked, this else branch still uses the edit fields, and
			// the validation above was skipped for them.
			if (this.defaultModeRadio.isChecked()){
				strs[0] = this.defaultUserId;
				strs[1] = this.defaultPassword;
				strs[2] = this.defaultExtra;
			}else{
				strs[0] = this.userIdEdit.getText().toString();
				// In custom mode, slot 1 holds the IP address text, whereas in default mode the
				// same slot holds the default password.
				strs[1] = this.ipAddressEdit.getText().toString();
				strs[2] = this.editTextExtra.getText().toString();
			}
			this.sendTask.execute(strs);
		}catch(Exception e){
		}

	}
/**
 * Switching event handler of modeGroup(default mode and custom mode)
 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		try{
			if (group == this.modeGroup){
				// The isChecked guards mean only a button that has just become checked changes the
				// panel. Ids other than the two mode buttons are ignored.
				if (checkId == ViewIds.defaultModeRadio){
					if (this.defaultModeRadio.isChecked()){
						this.settingsLayout.setVisibility(LinearLayout.INVISIBLE);
					}
				}else if (checkId == ViewIds.customModeRadio){
					if (this.customModeRadio.isChecked()){
						this.settingsLayout.setVisibility(LinearLayout.VISIBLE);
					}
				}
			}
		}catch(Exception e){
		}
	}
/**
 * Initialize the display
 * @param savedInstanceState
 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before CreateInit, because its findViewById calls look views up
		// in this content.
		this.setContentView(LayoutIds.apChange);
		this.CreateInit();
	}
/**
 * Show warning dialog
 */
	public void showWarningDialog(boolean lockThisApp){
 		// When lockThisApp is false the method does nothing.
 		if (lockThisApp){
 			try{
					AlertDialog.Builder builderWarning = new AlertDialog.Builder(this); 
					builderWarning.setTitle(this.getResources().getString(StringIds.warningTitle));
					builderWarning.setMessage(this.getResources().getString(StringIds.warningMessage));
					builderWarning.setPositiveButton(StringIds.okButton, null);
					builderWarning.show();
				}catch (Exception e){
 			}
		} 
	}
}
