/*
 * Older menu screen, marked deprecated, that links to insulin input, list, total, stop and event
 * screens and holds one user setting: the display mode of the daily insulin graph. onCreate sets
 * the layout and then calls initViews, which binds every button layout, loads a MetaSetting from
 * the database, registers this activity as the radio group's listener and checks the button that
 * matches the stored value. Button_Click turns a tapped layout into an explicit intent by
 * reference comparison. onCheckedChanged writes the chosen mode into that same MetaSetting
 * instance and saves it through AppState.metaDb, so it relies on initViews having created
 * metaSetting first.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.db.MetaSetting;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/** インスリンポンプ用画面・第1回メニュー画面表示 */
@Deprecated
public class MenuTop extends Activity implements android.widget.RadioGroup.OnCheckedChangeListener {

	/** インスリン注入量入力選択画面のレイアウト */
	private LinearLayout menuBasalInputTopLayout;

	/** インスリン投与入力（基礎・通常）のレイアウト */
	private LinearLayout basalDtInputLayout;

	/** インスリン投与入力（基礎・テンポラリ）のレイアウト */
	private LinearLayout basalDtTempInputLayout;

	/** インスリン投与入力（ボーラス）のレイアウト */
	private LinearLayout bolusDtInputLayout;

	/** インスリン投与参照（基礎・通常）のレイアウト */
	private LinearLayout basalDtListLayout;

	/** インスリン投与参照（基礎・テンポラリ）のレイアウト */
	private LinearLayout basalDtTempListLayout;

	/** インスリン投与参照（ボーラス）のレイアウト */
	private LinearLayout bolusDtListLayout;

	/** インスリン投与量参照（合計）のレイアウト */
	private LinearLayout totalInsulinListLayout;

	/** イベント入力のレイアウト */
	private LinearLayout eventInputLayout;

	/** イベント参照のレイアウト */
	private LinearLayout evtDispLayout;

	/** インスリン配送停止入力のレイアウト */
	private LinearLayout pompStopInputLayout;

	/** インスリン配送停止入力参照のレイアウト */
	private LinearLayout pompStopListLayout;

	/** 等間隔、イベントラジオボタングループ*/
	private RadioGroup modeRadioGroup;

	/** メタ項目管理*/
	private MetaSetting metaSetting;

    /*---------------------------------------------
    // 機能：各項目の取得、初期表示<br>
    // 引数：なし<br>
    // 戻り値： なし
    ---------------------------------------------*/
    private void initViews() {
    	// All setup shares one try. If any step throws, for example loadFromDb, every later step
    	// is skipped and the error is logged. The radio group may then have no listener and no checked button.
    	try {
    		//******************************************************************************
    		//インスリン注入量入力選択画面 開始
    		//******************************************************************************
    		menuBasalInputTopLayout = (LinearLayout)findViewById(ViewIds.menuBasalInputTopButton);
    		//******************************************************************************
    		//インスリン注入量入力選択画面 終了
    		//******************************************************************************

    		//******************************************************************************
    		//インスリン投与入力 開始
    		//******************************************************************************

    		//基礎投与入力（通常）
    		basalDtInputLayout = (LinearLayout)findViewById(ViewIds.basalDtInputButton);

    		//基礎投与入力（テンポラリ）
    		basalDtTempInputLayout = (LinearLayout)findViewById(ViewIds.basalDtTempInputButton);

    		//ボーラス入力
    		bolusDtInputLayout = (LinearLayout)findViewById(ViewIds.bolusDtInputButton);
    		//******************************************************************************
    		//インスリン投与入力 終了
    		//******************************************************************************

    		//******************************************************************************
    		//イベント入力 開始
    		//******************************************************************************
    		eventInputLayout = (LinearLayout)findViewById(ViewIds.eventInputButton);
    		//******************************************************************************
    		//イベント入力 終了
    		//******************************************************************************

            //******************************************************************************
    		//インスリン投与参照 開始
    		//******************************************************************************
            //基礎投与参照（通常）
    		basalDtListLayout = (LinearLayout)findViewById(ViewIds.basalDtListButton);

    		//基礎投与参照（テンポラリ）
    		basalDtTempListLayout = (LinearLayout)findViewById(ViewIds.basalDtTempListButton);

    		//ボーラス参照
    		bolusDtListLayout = (LinearLayout)findViewById(ViewIds.bolusDtListButton);

    		//イベント参照
    		evtDispLayout = (LinearLayout)findViewById(ViewIds.evtDispButton);

    		//インスリン投与参照 終了
    		//******************************************************************************

    		//******************************************************************************
    		//インスリン投与総量 開始
    		//******************************************************************************

    		//インスリン投与総量参照
    		totalInsulinListLayout = (LinearLayout)findViewById(ViewIds.totalInsulinListButton);

    		//******************************************************************************
    		//インスリン投与総量 終了
    		//******************************************************************************

            //******************************************************************************
            //インスリン配送停止入力
            //******************************************************************************

    		//インスリン配送停止入力
    		pompStopInputLayout = (LinearLayout)findViewById(ViewIds.pompStopInputButton);

    		//******************************************************************************
            //インスリン配送停止入力
            //******************************************************************************

    		//******************************************************************************
    		//インスリン配送停止一覧
    		//******************************************************************************

    		//インスリン配送停止一覧
    		pompStopListLayout = (LinearLayout)findViewById(ViewIds.pompStopListButton);

    		//******************************************************************************
    		//インスリン配送停止一覧
    		//******************************************************************************

    		//メタ処理
    		metaSetting = new MetaSetting();
    		// metaSetting must be loaded before the radio group is touched, because both the
    		// initial check below and every later onCheckedChanged read or write this instance.
    		metaSetting.loadFromDb();

    		//1日インスリン投与量画面表示切替ユーザ設定項目
    		modeRadioGroup = (RadioGroup)findViewById(ViewIds.dailyGraphModeGroup);
    		// The listener is registered before check is called. When check changes the selected
    		// button, onCheckedChanged fires at once and writes the value just loaded back to the
    		// database.
    		modeRadioGroup.setOnCheckedChangeListener(this);
    		// A stored value of 0 selects the interval button. Any other value, not only 1,
    		// selects the event button, and the save that follows through onCheckedChanged then
    		// stores 1.
    		if (metaSetting.getCsiiDailygraphDispKbn() == 0) {
    			modeRadioGroup.check(ViewIds.dailyGraphModeInterval);
    		} else {
    			modeRadioGroup.check(ViewIds.dailyGraphModeEvent);
    		}

    	}
    	catch (Exception ex) {
    		// The error is logged with the MenuTop tag and the full stack trace. The activity
    		// stays open with whatever fields were bound before the failure.
    		Log.e("MenuTop", "initViews failed", ex);
    	}
    }

    /*---------------------------------------------
    // 機能：各ボタンクリック時の処理
    // 引数：view    … 押下されたボタンのレイアウト
    //　戻り値： なし
    ---------------------------------------------*/
	public void Button_Click(View view){

		// Each if below is tested separately against the tapped view by reference, so a branch
		// only matches when the click handler is set on these same bound LinearLayouts.
		Intent intent = new Intent(Intent.ACTION_MAIN);

		//インスリン注入選択画面
		if(view == menuBasalInputTopLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuBasalInputTop");
		}

		//インスリン投与入力(基礎・通常)選択画面
		if(view == basalDtInputLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtInput");
		}
		//インスリン投与入力(基礎・テンポラリ)選択画面
		if(view == basalDtTempInputLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtTempInput");
		}
		//インスリン投与入力(ボーラス)選択画面
		if(view == bolusDtInputLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BolusDtInput");
		}
		//イベント入力選択画面
		if(view == eventInputLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInput");
			// EventInput is the only target given an extra: the int EVENT_KBN set to 101, the same
			// value MenuEntry passes for its event entry.
			intent.putExtra("EVENT_KBN", 101);
		}
		//インスリン配送停止入力選択画面
		if(view == pompStopInputLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.PompStopDtInput");
		}
		//イベント参照画面
		if(view == evtDispLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.EvtDisp");
		}

		//インスリン投与一覧(基礎・通常)選択画面
		if(view == basalDtListLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtList");
		}
		//インスリン投与一覧(基礎・テンポラリ)選択画面
		if(view == basalDtTempListLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtTempList");
		}
		//インスリン投与一覧(ボーラス)選択画面
		if(view == bolusDtListLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BolusDtList");
		}
		//インスリン配送停止一覧選択画面
		if(view == pompStopListLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.PompStopDtList");
		}
		//インスリン投与総量選択画面
		if(view == totalInsulinListLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.TotalInsulinList");
		}

		// setFlags replaces the flags rather than adding to them, so every launch from this menu
		// carries FLAG_ACTIVITY_NEW_TASK alone.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}


    /**
     * Maps the two radio buttons to display codes 0 (interval) and 1 (event) and saves at once, so
     * the choice persists without a separate save step. It expects metaSetting to have been
     * created in initViews.
     */
    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
    	 //表示切替ラジオボタングループの場合
    	 if (radiogroup == modeRadioGroup) {
    		 if (checkedId == ViewIds.dailyGraphModeInterval) {
	        	 // 1日インスリン投与量画面表示切替ユーザ設定項目
	            metaSetting.setCsiiDailygraphDispKbn(0);
    		 } else if (checkedId == ViewIds.dailyGraphModeEvent) {
	        	 // 1日インスリン投与量画面表示切替ユーザ設定項目
	            metaSetting.setCsiiDailygraphDispKbn(1);
    		 } else {
    			 // A checkedId that matches neither button, such as the -1 a RadioGroup reports
    			 // when its selection is cleared, leaves metaSetting unchanged and skips the
    			 // database update.
    			 return;
    		 }

             // 1日インスリン投与量画面表示切替ユーザ設定項目保存
             metaSetting.update(AppState.metaDb);
    	 }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initViews, since every findViewById there looks up
		// views in this layout.
		setContentView(LayoutIds.csii_menu_top);

		// initViews catches its own exceptions, so onCreate completes even if loading the setting
		// or binding a view fails.
		initViews();
	}
}
