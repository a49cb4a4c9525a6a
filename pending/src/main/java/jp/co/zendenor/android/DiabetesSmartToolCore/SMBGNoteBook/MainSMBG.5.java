package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import chart.ChartCallback;
import app.integrity.PackageChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 自己血糖手帳のパネルを管理するクラスです.
 */
public class MainSMBG extends SmbgMenuActivity implements ChartCallback {

	/**
	 * This field is static, so all instances share it. It is read in several steps below, and if
	 * it is null the first read throws, which ends the rest of the setup.
	 */
	private static SharedPreferences prefs;

	protected LinearLayout recordButton;
	protected LinearLayout hba1cInputButton;
	protected LinearLayout csiiPumpButton;
	protected ImageView dayImageView;
	protected LinearLayout scienceSection;
	protected ImageView dayImageView2;
	protected LinearLayout scienceMenu;
	private Canvas canvas = null;
	protected LinearLayout scienceFooter;
	protected LinearLayout scienceFirstButton;
	protected LinearLayout scienceSecondButton;
	protected LinearLayout scienceThirdButton;
	protected LinearLayout jikGraphButton;
	protected LinearLayout graphLandButton;
	protected LinearLayout hendouGraphButton;
	protected LinearLayout hba1cGraphButton;
	protected LinearLayout dataDispButton;
	private LinearLayout libreReadLayout;
	protected LinearLayout optionalDispButton;
	protected LinearLayout reportButton;
	protected LinearLayout hba1cDispButton;
	protected LinearLayout evtDispButton;
	protected LinearLayout historyButton;
	protected LinearLayout dailyLogButton;
	protected LinearLayout bottomLayout;
	protected LinearLayout contentLayout;
	protected LinearLayout csvOutButton;
	private LinearLayout detailLayout;
	private LinearLayout oishiKenkoLayout;
	private ProgressDialog progressDialog;
	protected LinearLayout infoLayout;
	protected TextView analysisTitleText;
	protected TextView analysisNoteText;
	protected LinearLayout jikGraphLayout;
	protected TextView analysisValueText;
	protected ImageView statusIcon;
	protected ImageView cloudSettingButton;
	private LinearLayout commentLayout;
	private LinearLayout messageLayout;
	private TextView messageTitleText;
	private TextView postDateText;
	private TextView messageBodyText;
	private TextView syncTitleText;
	private int[] listIds;
	protected LinearLayout gluInputButton;
	private TextView doukiTextView;
	protected boolean loadPending = false;
	protected LinearLayout libreReadButton;
	protected LinearLayout optionalMenuButton;
	protected LinearLayout insulinInputButton;
	protected LinearLayout menuSectionLayout;
	protected ImageView graphImageView;
	protected LinearLayout eventInputButton;
	/**
	 * Panels and rows are kept as parallel lists: each panel added here must be added to doukiRows
	 * at the same time and in the same order, because the display-mode loop uses one index for
	 * both. Adding to only one list shifts every later pair and can run past the end of the
	 * shorter list.
	 */
	private ArrayList<LinearLayout> doukiLayouts = new ArrayList<LinearLayout>();
	private ArrayList<LinearLayout> doukiRows = new ArrayList<LinearLayout>();
	private final float baseTextSize;
	private final int defaultColor;

	//-------------------------------------------------------------------
	// Control methods
	//-------------------------------------------------------------------
	/**
	 * 初期化処理です.
	 */
	@Override
	protected void CreateInit() {

		super.CreateInit();


		// Any exception in this block ends setup at the point where it is thrown. Views handled
		// after that point keep whatever state the layout gave them.
		try {
			//--------------------------------
			// 同期処理
			//--------------------------------
			startDoukiSync();

			// The lookup happens only when no reference is set yet, so a value assigned before
			// this method runs is kept.
			if (jikGraphLayout == null) {
				jikGraphLayout = (LinearLayout)findViewById(ViewIds.jik_graph_layout);
			}

			// 画像の読み込み
			dayImageView = (ImageView)findViewById(ViewIds.day_image);
			dayImageView2 = (ImageView)findViewById(ViewIds.day_image2);

			graphImageView = (ImageView)findViewById(ViewIds.graph_image);

			//---------------------------------------
			// 各種ボタンの取得
			//---------------------------------------

			gluInputButton = (LinearLayout)findViewById(ViewIds.glu_input_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.glu_input_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.glu_input_row));
			libreReadButton = (LinearLayout)findViewById(ViewIds.libre_read_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.libre_read_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.libre_read_row));
			optionalMenuButton = (LinearLayout)findViewById(ViewIds.optional_menu_button);
			// Both entries of the pair go inside the same check, so the two lists stay the same
			// length whether feature 9 is on or off.
			if(AppState.isFeatureEnabled(9))	{
				doukiLayouts.add((LinearLayout)findViewById(ViewIds.optional_menu_panel));
				doukiRows.add((LinearLayout)findViewById(ViewIds.optional_menu_row));
			}
			insulinInputButton = (LinearLayout)findViewById(ViewIds.insulin_input_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.insulin_input_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.insulin_input_row));
			menuSectionLayout = (LinearLayout)findViewById(ViewIds.menu_section_layout);
			eventInputButton = (LinearLayout)findViewById(ViewIds.event_input_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.event_input_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.event_input_row));
			recordButton = (LinearLayout)findViewById(ViewIds.record_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.record_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.record_row));

			hba1cInputButton = (LinearLayout)findViewById(ViewIds.hba1c_input_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.hba1c_input_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.hba1c_input_row));
			csiiPumpButton = (LinearLayout)findViewById(ViewIds.csii_pump_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.csii_pump_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.csii_pump_row));
			scienceSection = (LinearLayout)findViewById(ViewIds.science_section);
			scienceMenu = (LinearLayout)findViewById(ViewIds.science_menu);
			scienceFooter = (LinearLayout)findViewById(ViewIds.science_footer);
			scienceFirstButton = (LinearLayout)findViewById(ViewIds.science_first_button);
			scienceSecondButton = (LinearLayout)findViewById(ViewIds.science_second_button);
			scienceThirdButton  = (LinearLayout)findViewById(ViewIds.science_third_button);

			jikGraphButton = (LinearLayout)findViewById(ViewIds.jik_graph_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.jik_graph_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.jik_graph_row));
			graphLandButton = (LinearLayout)findViewById(ViewIds.graph_land_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.graph_land_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.graph_land_row));
			hendouGraphButton = (LinearLayout)findViewById(ViewIds.hendou_graph_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.hendou_graph_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.hendou_graph_row));
			hba1cGraphButton = (LinearLayout)findViewById(ViewIds.hba1c_graph_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.hba1c_graph_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.hba1c_graph_row));

			dataDispButton = (LinearLayout)findViewById(ViewIds.data_disp_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.data_disp_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.data_disp_row));
			optionalDispButton = (LinearLayout)findViewById(ViewIds.optional_disp_button);
			if(AppState.isFeatureEnabled(9))	{
				doukiLayouts.add((LinearLayout)findViewById(ViewIds.optional_disp_panel));
				doukiRows.add((LinearLayout)findViewById(ViewIds.optional_disp_row));
			}
			hba1cDispButton = (LinearLayout)findViewById(ViewIds.hba1c_disp_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.hba1c_disp_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.hba1c_disp_row));
			evtDispButton = (LinearLayout)findViewById(ViewIds.evt_disp_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.evt_disp_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.evt_disp_row));
			historyButton = (LinearLayout)findViewById(ViewIds.history_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.history_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.history_row));

			reportButton = (LinearLayout)findViewById(ViewIds.report_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.report_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.report_row));

			bottomLayout  = (LinearLayout)findViewById(ViewIds.bottom_layout);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.bottom_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.bottom_row));
			dailyLogButton = (LinearLayout)findViewById(ViewIds.daily_log_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.daily_log_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.daily_log_row));

			contentLayout  = (LinearLayout)findViewById(ViewIds.content_layout);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.content_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.content_row));

			csvOutButton = (LinearLayout)findViewById(ViewIds.csv_out_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.csv_out_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.csv_out_row));

			detailLayout  = (LinearLayout)findViewById(ViewIds.detail_layout);
			oishiKenkoLayout = (LinearLayout)findViewById(ViewIds.oishi_kenko_layout);
			infoLayout = (LinearLayout)findViewById(ViewIds.info_layout);

			analysisTitleText = (TextView)findViewById(ViewIds.analysis_title_text);
			analysisValueText = (TextView)findViewById(ViewIds.analysis_value_text);
			analysisNoteText = (TextView)findViewById(ViewIds.analysis_note_text);

			//画像
			statusIcon = (ImageView)findViewById(ViewIds.status_icon);
			cloudSettingButton = (ImageView)findViewById(ViewIds.cloud_setting_button);

			// お知らせ等
			commentLayout = (LinearLayout)findViewById(ViewIds.comment_layout);
			messageLayout = (LinearLayout)findViewById(ViewIds.message_layout);
			messageTitleText = (TextView)findViewById(ViewIds.message_title_text);
			postDateText = (TextView)findViewById(ViewIds.post_date_text);
			messageBodyText = (TextView)findViewById(ViewIds.message_body_text);
			syncTitleText = (TextView)findViewById(ViewIds.sync_title_text);
			doukiTextView = (TextView)findViewById(ViewIds.douki_text);

			//---------------------------------------
			// 表示設定
			//---------------------------------------

			// お知らせ部を非表示
			commentLayout.setVisibility(View.GONE);
			messageLayout.setVisibility(View.GONE);
			doukiTextView.setVisibility(View.GONE);

			// 同期ボタン部分の表示更新
			updateDoukiPanel();

			// 単位の表示
			if(AppState.getUnitType() == 0) {
				((TextView)findViewById(ViewIds.unit_text1)).setText(StringIds.unit_label_default);
				((TextView)findViewById(ViewIds.unit_text2)).setText(StringIds.unit_label_default);
				((TextView)findViewById(ViewIds.unit_text3)).setText(StringIds.unit_label_default);
				((TextView)findViewById(ViewIds.unit_text4)).setText(StringIds.unit_label_default);
				((TextView)findViewById(ViewIds.unit_text5)).setText(StringIds.unit_label_default);
				((TextView)findViewById(ViewIds.unit_text6)).setText(StringIds.unit_label_default);
			} else {
				((TextView)findViewById(ViewIds.unit_text1)).setText(StringIds.unit_label_alternate);
				((TextView)findViewById(ViewIds.unit_text2)).setText(StringIds.unit_label_alternate);
				((TextView)findViewById(ViewIds.unit_text3)).setText(StringIds.unit_label_alternate);
				((TextView)findViewById(ViewIds.unit_text4)).setText(StringIds.unit_label_alternate);
				((TextView)findViewById(ViewIds.unit_text5)).setText(StringIds.unit_label_alternate);
				((TextView)findViewById(ViewIds.unit_text6)).setText(StringIds.unit_label_alternate);
			}

			if(FeatureGateOne.ConnectivityChecker.isActive()	|| PackageChecker.isTrustedBuild())	{

				scienceSection.setVisibility(View.GONE);
				scienceMenu.setVisibility(View.GONE);
				scienceFooter.setVisibility(View.GONE);

				// updateCheckCodeViews is called with false first. It is called again with true
				// only when ConnectivityChecker is active.
				updateCheckCodeViews(false);

				if(FeatureGateOne.ConnectivityChecker.isActive())
					updateCheckCodeViews(true);

			} else {

				if( (AppState.isLimitedMode())){

					scienceSection.setVisibility(View.GONE);
					scienceMenu.setVisibility(View.GONE);
					scienceFooter.setVisibility(View.GONE);
				} else {
					scienceSection.setVisibility(View.VISIBLE);
					scienceMenu.setVisibility(View.VISIBLE);
					scienceFooter.setVisibility(View.VISIBLE);

					updateCheckCodeViews(false);

				}
			}

			// This block runs after the one above and sets the science views' visibility from
			// isExtraMenuEnabled alone. Of the block above, only the updateCheckCodeViews calls
			// have a lasting effect. The block below can still hide these views again.
			if(AppState.isExtraMenuEnabled()) {
				scienceSection.setVisibility(View.VISIBLE);
				scienceMenu.setVisibility(View.VISIBLE);
				scienceFooter.setVisibility(View.VISIBLE);
			} else {
				scienceSection.setVisibility(View.GONE);
				scienceMenu.setVisibility(View.GONE);
				scienceFooter.setVisibility(View.GONE);
			}

			listIds= new int[7];
			// In limited mode neither the panels nor the rows are changed here, so they keep their
			// layout visibility.
			if(!AppState.isLimitedMode())	{
				// 表示モードに応じてパネルと行を切り替え
				if(AppState.isDisplayModeSelectable() && !prefs.getBoolean("PrefDisplayMode", true)) {
					// The index i addresses both lists, so the loop relies on doukiRows having at
					// least as many entries as doukiLayouts.
					for (int i = 0; i < doukiLayouts.size(); i++) {
						doukiLayouts.get(i).setVisibility(View.GONE);
						doukiRows.get(i).setVisibility(View.VISIBLE);
					}
					findViewById(ViewIds.menu_section_note).setVisibility(View.GONE);
				} else {
					for (int i = 0; i < doukiLayouts.size(); i++) {
						doukiLayouts.get(i).setVisibility(View.VISIBLE);
						doukiRows.get(i).setVisibility(View.GONE);
					}
					findViewById(ViewIds.menu_section_note).setVisibility(View.VISIBLE);
				}
			}

			// Order matters here. This block runs after the extra-menu block, so when the
			// connectivity gate is active, or the build is trusted, or limited mode is on, the
			// science views end up hidden even if the extra menu is enabled.
			if(FeatureGateOne.ConnectivityChecker.isActive()) {

				// Each branch that hides the detail and Oishi Kenko views also clears loadPending.
				loadPending = false;
				((TextView)findViewById(ViewIds.oishi_kenko_title)).setVisibility(View.GONE);
				detailLayout.setVisibility(View.GONE);
				oishiKenkoLayout.setVisibility(View.GONE);
				scienceSection.setVisibility(View.GONE);
				scienceMenu.setVisibility(View.GONE);
				scienceFooter.setVisibility(View.GONE);

				updateCheckCodeViews(true);
			} else {
				if(PackageChecker.isTrustedBuild() || AppState.isLimitedMode()) {
					loadPending = false;
					((TextView)findViewById(ViewIds.oishi_kenko_title)).setVisibility(View.GONE);
					detailLayout.setVisibility(View.GONE);
					oishiKenkoLayout.setVisibility(View.GONE);
					scienceSection.setVisibility(View.GONE);
					scienceMenu.setVisibility(View.GONE);
					scienceFooter.setVisibility(View.GONE);

					updateCheckCodeViews(false);
				}
			}

			// PrefOishiKenkoShowCheck counts as false when it is missing, so the section stays
			// hidden unless the preference was set to true. This step can only hide the views,
			// never show them, and it runs after the gates above.
			if (!prefs.getBoolean("PrefOishiKenkoShowCheck", false)) {
				loadPending = false;
				((TextView)findViewById(ViewIds.oishi_kenko_title)).setVisibility(View.GONE);
				detailLayout.setVisibility(View.GONE);
				oishiKenkoLayout.setVisibility(View.GONE);
			}

			// NFC リード対応
			NfcAdapter	adapter;

			// getDefaultAdapter returns null on devices without NFC. The Libre buttons are shown
			// only when an adapter exists and both preferences below are true; both preferences
			// count as false when missing.
			adapter = NfcAdapter.getDefaultAdapter(this);

			if(	prefs.getBoolean("PrefControlModeGlu",  false)	&&
					(adapter != null)						&& 
					prefs.getBoolean("PrefGluLibreData",	false)	)	{

				libreReadButton.setVisibility(View.VISIBLE);
				libreReadLayout.setVisibility(View.VISIBLE);

				LinearLayout	libreButton;
				LinearLayout	libreButton2;

				libreButton    = (LinearLayout)findViewById(ViewIds.libre_button);
				libreButton2   = (LinearLayout)findViewById(ViewIds.libre_button2);

				libreButton.setVisibility(View.VISIBLE);
				libreButton2.setVisibility(View.VISIBLE);
			} else {
				// In this branch only the button and the two Libre entries are hidden.
				// libreReadLayout is not changed here.
				libreReadButton.setVisibility(View.GONE);

				LinearLayout	libreButton;
				LinearLayout	libreButton2;

				libreButton    = (LinearLayout)findViewById(ViewIds.libre_button);
				libreButton2   = (LinearLayout)findViewById(ViewIds.libre_button2);

				libreButton.setVisibility(View.GONE);
				libreButton2.setVisibility(View.GONE);
			}

			if(FeatureGateOne.ConnectivityChecker.isActive() ||
					PackageChecker.isTrustedBuild() ) {
				// The notes are changed only when the connectivity gate is active or the build is
				// trusted. PrefWeCheckDisplayMode counts as true when missing, so the notes are
				// hidden by default. This overrides the menu_section_note visibility set in the
				// display-mode step.
				if( prefs.getBoolean("PrefWeCheckDisplayMode",true))	{
					findViewById(ViewIds.menu_section_note).setVisibility(View.GONE);
					findViewById(ViewIds.record_note).setVisibility(View.GONE);
					findViewById(ViewIds.hba1c_input_note).setVisibility(View.GONE);
					findViewById(ViewIds.hba1c_graph_note).setVisibility(View.GONE);
					findViewById(ViewIds.report_note).setVisibility(View.GONE);
					findViewById(ViewIds.history_note).setVisibility(View.GONE);
				}
				else	{
					findViewById(ViewIds.menu_section_note).setVisibility(View.VISIBLE);
					findViewById(ViewIds.record_note).setVisibility(View.VISIBLE);
					findViewById(ViewIds.hba1c_input_note).setVisibility(View.VISIBLE);
					findViewById(ViewIds.hba1c_graph_note).setVisibility(View.VISIBLE);
					findViewById(ViewIds.report_note).setVisibility(View.VISIBLE);
					findViewById(ViewIds.history_note).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

}
