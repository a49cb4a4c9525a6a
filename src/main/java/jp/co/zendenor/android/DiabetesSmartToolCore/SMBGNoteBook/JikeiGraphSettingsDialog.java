/*
 * Dialog that shows three toggles for the time-series graph (walk, weight and event) and keeps
 * them in step with the default shared preferences. onCreate loads the layout and calls initViews.
 * initViews sizes the window from the values given to setWidth and setHeight and reads the stored
 * flags into the toggles. Only then does it attach a listener that writes all three flags back on
 * any change.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import helpers.AppInitializer;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 時系列グラフ：表示設定ダイアログ
 */
public class JikeiGraphSettingsDialog extends Dialog {
	/** コンテキスト */
	private Context context;
	/** プリファレンス */
	protected static SharedPreferences prefs;

	/** 横幅 */
	private int width;
	/** 縦幅 */
	private int height;

	/** タイトルView */
	private TextView titleView;
	/** 歩数表示ON/OFF */
	private ToggleButton walkToggle;
	/** 体重表示ON/OFF */
	private ToggleButton weightToggle;
	/** イベント表示ON/OFF */
	private ToggleButton eventToggle;
	/** 歩数表示フラグ */
	private int walkMode;
	/** 体重表示フラグ */
	private int weightMode;
	/** イベント表示フラグ */
	private int eventMode;
	/** トグルボタン変更時のリスナー */
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		// A change to any one toggle saves the state of all three.
		@Override
		public void onCheckedChanged(final CompoundButton view,
				final boolean state) {
			savePrefs();
		}
	};

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	public JikeiGraphSettingsDialog(Context context) {
		super(context, StyleRes.dialogStyle);
		this.context = context;
		AppInitializer.initialize(context);
	}

	/**
	 * 表示フラグをトグルボタンに反映する
	 */
	private void applyToggles() {
		try {
			// Only a stored value of exactly 1 checks the toggle, and 0 or any other value leaves
			// it unchecked.
			if ((walkMode != 0) && (walkMode == 1)) {
				walkToggle.setChecked(true);
			} else {
				walkToggle.setChecked(false);
			}
			if ((weightMode != 0) && (weightMode == 1)) {
				weightToggle.setChecked(true);
			} else {
				weightToggle.setChecked(false);
			}
			if ((eventMode != 0) && (eventMode == 1)) {
				eventToggle.setChecked(true);
			} else {
				eventToggle.setChecked(false);
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Viewの初期化
	 */
	private void initViews() {
		try {
			// setWidth and setHeight must be called before the dialog is first shown, since
			// onCreate reads them here; unset, both are 0.
			this.getWindow().setLayout(width, height);
			titleView = (TextView) findViewById(ViewIds.settingsTitle);
			titleView.setText(StringIds.jikeiGraphSettingsTitle);

			// The alternative title is used only when PrefActivityDisp is 1 and PrefActivityDisp2
			// is 0. Both default to 0, so the normal title shows when the keys are absent.
			if ((PreferenceManager.getDefaultSharedPreferences(context)
					.getInt("PrefActivityDisp", 0) == 1)
					&& (PreferenceManager.getDefaultSharedPreferences(context)
							.getInt("PrefActivityDisp2", 0) == 0)) {
				titleView.setText(StringIds.jikeiGraphSettingsActivityTitle);
			}
			walkToggle = (ToggleButton) findViewById(ViewIds.walkToggle);
			weightToggle = (ToggleButton) findViewById(ViewIds.weightToggle);
			eventToggle = (ToggleButton) findViewById(ViewIds.eventToggle);
			// Toggles are set before the listeners are attached, so loading does not trigger
			// savePrefs and write the same values back.
			loadPrefs();
			walkToggle.setOnCheckedChangeListener(checkedListener);
			weightToggle.setOnCheckedChangeListener(checkedListener);
			eventToggle.setOnCheckedChangeListener(checkedListener);
		} catch (final Exception e) {
		}
	}

	/**
	 * プリファレンスから表示フラグを読み込む
	 */
	private void loadPrefs() {
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// When no value is stored, walk is shown and weight and event are hidden.
			walkMode = prefs.getInt("PrefJikeiGraphWalkMode", 1);
			weightMode = prefs.getInt("PrefJikeiGraphWeightMode", 0);
			eventMode = prefs.getInt("PrefJikeiGraphEventMode", 0);
			applyToggles();
		} catch (final Exception e) {
		}
	}

	/**
	 * トグルボタンの状態をプリファレンスに保存する
	 */
	private void savePrefs() {
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor editor = prefs.edit();
			if (walkToggle.isChecked()) {
				editor.putInt("PrefJikeiGraphWalkMode", 1);
			} else {
				editor.putInt("PrefJikeiGraphWalkMode", 0);
			}
			if (weightToggle.isChecked()) {
				editor.putInt("PrefJikeiGraphWeightMode", 1);
			} else {
				editor.putInt("PrefJikeiGraphWeightMode", 0);
			}
			if (eventToggle.isChecked()) {
				editor.putInt("PrefJikeiGraphEventMode", 1);
			} else {
				editor.putInt("PrefJikeiGraphEventMode", 0);
			}
			// commit writes synchronously. Any exception earlier in this method is swallowed, so
			// the stored flags stay unchanged with no report.
			editor.commit();
		} catch (final Exception e) {
		}
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects the
		// request once content is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.jikeiGraphSettingsDialog);
		initViews();
	}
}
