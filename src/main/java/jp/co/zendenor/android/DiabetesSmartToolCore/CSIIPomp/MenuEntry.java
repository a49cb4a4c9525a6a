/*
 * Shows a menu screen with five entries, each opening an input screen, and sets it up in a fixed
 * order. onCreate picks a scrolling or a plain layout by API level, sizes the title, loads the
 * default SharedPreferences into the static prefs, then calls CreateInit. CreateInit binds each
 * entry's button layout, shows either the normal or the compact layout for every entry, and may
 * swap the standard menu block for the variant one. Button_Click maps the tapped layout to a
 * target activity by reference comparison, and onWindowFocusChanged turns on bounce scrolling only
 * where scrollView was bound.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import device.FeatureFlags;

import app.modes.AppVariantChecker;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class MenuEntry extends SmbgMenuActivity{

	/** インスリン投与入力(基礎・通常)のレイアウト */
	private LinearLayout basalDtButtonLayout;

	/** インスリン投与入力(基礎・テンポラリ)のレイアウト */
	private LinearLayout basalDtTempButtonLayout;

	/** インスリン投与入力(ボーラス)のレイアウト */
	private LinearLayout bolusDtButtonLayout;

	/** インスリン配送停止入力（第1回メニュー画面、押下のみ）のレイアウト */
	private LinearLayout pompStopButtonLayout;

	/** イベント入力画面のレイアウト */
	private LinearLayout eventButtonLayout;

	/** SharedPreferences */
	private static SharedPreferences prefs;

	/** 第1回メニュー画面の各項目の「標準」モード用レイアウト群 */
	private ArrayList<LinearLayout> normalModeLayouts = new ArrayList<LinearLayout>();

	/** 第1回メニュー画面の各項目の「コンパクト」モード用レイアウト群 */
	private ArrayList<LinearLayout> compactModeLayouts = new ArrayList<LinearLayout>();

	/** 第1回メニュー画面 */
	private LinearLayout menuLayout;

	/** ScrollView */
	private BounceScrollView scrollView;


	/*---------------------------------------------
    // 機能：各ボタンクリック時の処理
    // 引数：view    … 押下されたボタンのレイアウト
    //　戻り値： なし
    ---------------------------------------------*/
	public void Button_Click(View view){

		// The target class is filled in below by comparing the tapped view with the five bound
		// button layouts by reference, so the click handler only matches when it is attached to
		// those same LinearLayouts.
		Intent intent = new Intent(Intent.ACTION_MAIN);

		if(view == basalDtButtonLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtInput");
		}

		if(view == basalDtTempButtonLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtTempInput");
		}

		if(view == bolusDtButtonLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BolusDtInput");
		}

		if(view == eventButtonLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInput");
			// The event entry is the only one that carries an extra: EventInput receives the int
			// EVENT_KBN, here 101.
			intent.putExtra("EVENT_KBN", 101);
		}

		if(view == pompStopButtonLayout){
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.PompStopDtInput");
		}
		// setFlags replaces any flags already on the intent rather than adding to them, so
		// FLAG_ACTIVITY_NEW_TASK is the only flag set at launch.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	/*---------------------------------------------
    // 機能：画面初期化(第1回メニュー画面)<br>
    //       文字列取得・文字サイズ設定<br>
    // 引数：なし<br>
    //　戻り値： なし
    ---------------------------------------------*/
	@Override
	protected void CreateInit(){
		// The lookups below assume onCreate has already called setContentView, so CreateInit must
		// not run before that point.
		super.CreateInit();
		try{
			//******************************************************************************
			//基礎投与入力（通常）開始
			//******************************************************************************
			// インスリン投与入力（基礎・通常）のレイアウト位置設定
			basalDtButtonLayout = (LinearLayout)findViewById(ViewIds.basalDtInputButton);
			// Each entry adds its normal layout and its compact layout in the same order, so index
			// i in normalModeLayouts and compactModeLayouts always refers to the same menu item.
			// The visibility loops below depend on that pairing and on both lists holding the same
			// five items.
			normalModeLayouts.add((LinearLayout)findViewById(ViewIds.basalDtInputNormal));
			compactModeLayouts.add((LinearLayout)findViewById(ViewIds.basalDtInputCompact));

			//******************************************************************************
			//基礎投与入力（通常）終了
			//******************************************************************************

			//******************************************************************************
			//基礎投与入力（テンポラリ）開始
			//******************************************************************************
			// インスリン投与 (基礎・テンポラリ) のレイアウト位置設定
			basalDtTempButtonLayout = (LinearLayout)findViewById(ViewIds.basalDtTempInputButton);
			normalModeLayouts.add((LinearLayout)findViewById(ViewIds.basalDtTempInputNormal));
			compactModeLayouts.add((LinearLayout)findViewById(ViewIds.basalDtTempInputCompact));

			//******************************************************************************
			//基礎投与入力（テンポラリ）終了
			//******************************************************************************
			//******************************************************************************
			//ボーラス入力開始
			//******************************************************************************
			// インスリン投与 (ボーラス) のレイアウト位置設定
			bolusDtButtonLayout = (LinearLayout)findViewById(ViewIds.bolusDtInputButton);
			normalModeLayouts.add((LinearLayout)findViewById(ViewIds.bolusDtInputNormal));
			compactModeLayouts.add((LinearLayout)findViewById(ViewIds.bolusDtInputCompact));

			//イベント入力のレイアウト位置設定
			eventButtonLayout = (LinearLayout)findViewById(ViewIds.eventInputButton);
			normalModeLayouts.add((LinearLayout)findViewById(ViewIds.eventInputNormal));
			compactModeLayouts.add((LinearLayout)findViewById(ViewIds.eventInputCompact));
			//ボーラス入力終了

			//******************************************************************************
			//インスリン配送停止入力開始
			//******************************************************************************
			// インスリン配送停止入力（第1回メニュー画面、押下のみ）のレイアウト位置設定
			pompStopButtonLayout = (LinearLayout)findViewById(ViewIds.pompStopInputButton);
			normalModeLayouts.add((LinearLayout)findViewById(ViewIds.pompStopInputNormal));
			compactModeLayouts.add((LinearLayout)findViewById(ViewIds.pompStopInputCompact));
			//******************************************************************************
			//インスリン配送停止入力終了
			//******************************************************************************

			//コンパクト表示であれば、コンパクトモードを有効化する。
			if (AppState.isStagingBuild() == true && prefs.getBoolean("PrefDisplayMode", true) == false) {
				// Compact mode needs both a staging build and a stored PrefDisplayMode of false.
				// When the key is absent, the default true applies and the normal layouts are
				// shown. For example, a staging build with the preference set to false hides all
				// five normal layouts and shows the five compact ones.
				for (int i = 0; i < normalModeLayouts.size(); i++) {
					normalModeLayouts.get(i).setVisibility(View.GONE);
					compactModeLayouts.get(i).setVisibility(View.VISIBLE);
				}
			} else {
				// Every other case, including any non-staging build whatever the preference says,
				// shows each normal layout and hides each compact one.
				for (int i = 0; i < normalModeLayouts.size(); i++) {
					normalModeLayouts.get(i).setVisibility(View.VISIBLE);
					compactModeLayouts.get(i).setVisibility(View.GONE);
				}
			}

			// Either flag alone switches to the variant menu block. When both are false, the
			// layout's own visibility for the two blocks is left as it is.
			final boolean isDev = FeatureFlags.isEnabled();
			final boolean isOfficial = AppVariantChecker.isOfficialBuild();

			// いずれかが有効なら表示項目を切り替える
			if(isDev || isOfficial) {
				findViewById(ViewIds.standardMenuItems).setVisibility(View.GONE);
				findViewById(ViewIds.variantMenuItems).setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e){

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// menuLayout and scrollView are only assigned from API 9 (GINGERBREAD). Any code using them
		// must check the same condition.
		super.onCreate(savedInstanceState);
		// On API 9 and later, the scrolling layout is used and menuLayout and scrollView are
		// bound. Older devices get the plain layout, and both fields stay null.
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD) == true) {
			setContentView(LayoutIds.menuEntryScroll);
			menuLayout = (LinearLayout)findViewById(ViewIds.menuLayout);
			scrollView = (BounceScrollView)findViewById(ViewIds.scrollView);
		} else {
			setContentView(LayoutIds.menuEntry);
		}

		//画面サイズ取得、計算
		float fontSize = AppState.fitTextSize(
				getText(StringIds.menuTitle).toString(),
				this.getDisplayWidth(),
				this.getMetrics());

		// The title's text size comes from fitTextSize, which is given the menu title string, the
		// display width and the display metrics.
		TextView textView = (TextView)findViewById(ViewIds.titleText);
		textView.setTextSize(fontSize);

		// prefs must be assigned before CreateInit, which reads PrefDisplayMode from it. Because
		// the field is static, each new instance of this screen assigns it again.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		CreateInit();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sets the shared current screen code to 11 on every resume, not only when the screen is
		// first created.
		AppState.currentScreenCode = 11;

		AdjustButton (this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Repeats the API 9 check from onCreate because scrollView is only bound under that
		// condition. The scroll settings are applied again on every focus change, whether focus is
		// gained or lost.
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD) == true) {
			scrollView.setScrollEnabled(true);
			scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}

	}

}
