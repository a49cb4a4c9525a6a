package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import esmbp.ActivityChecker;
import FeatureGateOne.ConnectivityChecker;
import app.db.MetaSetting;
import app.db.IxdadexTable;
import app.integrity.PackageChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import logging.AppLog;

/**
 * 設定画面メイン
 */
public class SettingMain extends BaseActivity4 {

	/**
	 * Static, so every instance of this screen shares it. CreateInit reassigns it on each
	 * creation.
	 */
	protected static SharedPreferences preferences;
	protected LinearLayout contentLayout;
	private LinearLayout pdfLayout;
	private ImageView aanddIcon;
	private LinearLayout settingRowA2;
	protected LinearLayout glucoseSensorLayout;
	protected LinearLayout settingRowB0;
	private LinearLayout settingRowB2;
	private LinearLayout statusLayout;
	private LinearLayout settingRowC0;
	protected LinearLayout sensorSettingLayout;
	protected LinearLayout galleryLayout;
	private TextView titleText;
	private LinearLayout settingRowD0;
	private LinearLayout i6hrcLayout;
	private LinearLayout settingRowD2;
	protected LinearLayout healthConnectLayout;
	private LinearLayout settingRowE0;
	private TextView i6hrcLabel;
	private LinearLayout settingRowE2;
	protected LinearLayout settingsLayout;
	private LinearLayout settingRowF0;
	private ImageView i6hrcIcon;
	private LinearLayout settingRowF2;
	protected LinearLayout settingRowG;
	private LinearLayout settingRowG0;
	private LinearLayout settingRowG1;
	private LinearLayout settingRowG2;
	protected LinearLayout nfc;
	private LinearLayout settingRowH0;
	private LinearLayout settingRowH1;
	private LinearLayout settingRowH2;
	private LinearLayout settingRowI;
	private LinearLayout settingRowI0;
	private LinearLayout settingRowI1;
	private LinearLayout settingRowI2;
	private LinearLayout settingRowJ;
	private LinearLayout settingRowJ0;
	protected LinearLayout settingRowJ1;
	private LinearLayout settingRowJ2;
	private LinearLayout settingRowK;
	private LinearLayout settingRowK0;
	private TextView googleFitSyncLabel;
	protected LinearLayout settingRowK2;
	private LinearLayout settingRowL;
	private LinearLayout settingRowL0;
	private ImageView googleFitSyncIcon;
	protected LinearLayout settingRowL2;
	protected LinearLayout settingRowM;
	private LinearLayout settingRowM0;
	protected LinearLayout settingRowM1;
	protected LinearLayout settingRowM2;
	private LinearLayout libreLayout;
	private LinearLayout settingRowN0;
	protected LinearLayout settingRowN1;
	protected LinearLayout settingRowN2;
	protected LinearLayout nfcLayout;
	private LinearLayout settingRowO0;
	protected LinearLayout settingRowO1;
	protected LinearLayout settingRowO2;
	private LinearLayout mealCameraLayout;
	private LinearLayout settingRowP0;
	protected TextView dialogText;
	protected LinearLayout settingRowP2;
	private LinearLayout headerLayout;
	private LinearLayout settingRowQ0;
	protected ImageView alarmIcon;
	protected LinearLayout libreRootLayout;
	private TextView headerText;
	private LinearLayout settingRowR0;
	protected LinearLayout settingRowR1;
	protected LinearLayout settingRowR2;
	protected LinearLayout settingRowS;
	private LinearLayout settingRowS0;
	protected TextView settingText;
	protected LinearLayout settingRowS2;
	private LinearLayout settingRowT;
	private LinearLayout settingRowT0;
	protected ImageView shareIcon;
	protected LinearLayout settingRowT2;
	private LinearLayout settingRowU;
	private LinearLayout settingRowU0;
	protected LinearLayout cloudPanel;
	protected LinearLayout settingRowU2;
	private LinearLayout settingRowV;
	protected LinearLayout blconLayout;
	protected TextView valueText;
	protected LinearLayout settingRowV2;
	private LinearLayout settingRowW;
	private LinearLayout graphModeLayout;
	protected ImageView cloudIcon;
	private MetaSetting metaSetting;
	private int clickCount;
	private LinearLayout settingRowX;
	private TextView walkwidgetLabel;
	protected LinearLayout settingRowX1;
	private long lastClickTime;
	private LinearLayout settingRowY;
	private ImageView walkwidgetIcon;
	protected LinearLayout settingRowY1;
	private boolean configured;
	private LinearLayout walkmeterSectionLayout;
	private LinearLayout settingRowZ0;
	protected TextView settingRowY1Label;
	private LinearLayout controlLayout;
	private LinearLayout cameraSdLayout;
	protected ImageView settingRowY1Icon;
	protected LinearLayout activityPanel;
	private LinearLayout sectionRowB0;
	private TextView fitbitLabel;
	protected LinearLayout sectionRowB2;
	protected LinearLayout reviewLayout;
	private LinearLayout sectionRowC0;
	private ImageView fitbitIcon;
	protected TextView sectionRowB2Label;
	protected LinearLayout glucoseLayout;
	protected LinearLayout sectionRowD0;
	protected LinearLayout tanitaPanel;
	protected ImageView sectionRowB2Icon;
	protected LinearLayout sectionRowE;
	private LinearLayout walkmeterDeviceLayout;
	private LinearLayout tanitaLayout;
	protected LinearLayout sectionRowE2;
	private String[] choiceLabels;
	protected LinearLayout libreBackgroundLayout;
	private LinearLayout sectionRowF0;
	private TextView tanitaLabel;
	protected TextView sectionRowE2Label;
	protected LinearLayout bodyTempPanel;
	private LinearLayout sectionRowG0;
	private ImageView tanitaIcon;
	protected ImageView sectionRowE2Icon;
	private LinearLayout sectionRowH0;
	private LinearLayout sectionRowH1;
	protected LinearLayout sectionRowH2;
	private LinearLayout sectionRowI0;
	private LinearLayout googleFitLayout;
	protected LinearLayout sectionRowI2;
	private LinearLayout sectionRowJ0;
	private TextView googleFitLabel;
	protected TextView sectionRowI2Label;
	private LinearLayout sectionRowK0;
	private ImageView googleFitIcon;
	protected ImageView sectionRowI2Icon;
	private LinearLayout sectionRowL0;
	protected LinearLayout rowGraph;
	protected LinearLayout sectionRowL2;
	private LinearLayout sectionRowM0;
	private LinearLayout ixdadexLayout;
	protected TextView sectionRowL2Label;
	private LinearLayout sectionRowN0;
	private TextView ixdadexLabel;
	protected ImageView sectionRowL2Icon;
	private LinearLayout graphLayout;
	private ImageView ixdadexIcon;
	protected LinearLayout sectionRowO2;
	private LinearLayout pairingPanel;
	private LinearLayout sectionRowP0;
	protected LinearLayout sectionRowP1;
	protected LinearLayout sectionRowP2;
	protected LinearLayout summaryLayout;
	private LinearLayout jawboneLayout;
	protected TextView sectionRowP2Label;
	protected LinearLayout sectionRowR0;
	private TextView jawboneLabel;
	protected ImageView sectionRowP2Icon;
	private LinearLayout insulinLayout;
	private ImageView jawboneIcon;
	private LinearLayout sectionRowS2;
	private LinearLayout dispModeLayout;

	@Override
	protected void CreateInit() {
		// Base setup runs first. Fields used here but not declared in this class, such as
		// statusText, sdk25Row and pendingView, come from BaseActivity4.
		super.CreateInit();

		// Everything below runs inside one try block. If any step throws, the catch logs the
		// message and closes this screen. That includes a cast or call on a view that findViewById
		// did not find. The user never sees a half-set-up page.
		try {
			// Reset on each creation so that values from an earlier instance do not carry over.
			pendingView = null;
			permissionResult = -1;
			// The click counter and last click time start from zero each time the screen is
			// created.
			clickCount = 0;			lastClickTime = 0;
			preferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			activityPanel = (LinearLayout)findViewById( R.id.ActivityPanel);
			reviewLayout = (LinearLayout)findViewById( R.id.ReviewLayout);
			glucoseLayout = (LinearLayout)findViewById( R.id.GlucoseLayout);
			sectionRowE = (LinearLayout)findViewById( R.id.SectionRowE);
			libreBackgroundLayout = (LinearLayout)findViewById( R.id.LibreBackgroundLayout);
			bodyTempPanel = (LinearLayout)findViewById( R.id.BodyTempPanel);
			pairingPanel = (LinearLayout)findViewById( R.id.PairingPanel);
			statusText = (TextView) findViewById( R.id.StatusText);
			sdk25Row = (LinearLayout)findViewById( R.id.Sdk25Row);
			loginPanel = (LinearLayout)findViewById( R.id.LoginPanel);
			sectionRowY = (LinearLayout)findViewById( R.id.SectionRowY);
			rowMenu = (LinearLayout)findViewById( R.id.RowMenu);
			contentLayout = (LinearLayout)findViewById( R.id.ContentLayout);
			glucoseSensorLayout = (LinearLayout)findViewById( R.id.GlucoseSensorLayout);
			statusLayout = (LinearLayout)findViewById( R.id.StatusLayout);
			healthConnectLayout = (LinearLayout)findViewById( R.id.HealthConnectLayout);
			settingsLayout = (LinearLayout)findViewById( R.id.SettingsLayout);
			settingRowG = (LinearLayout)findViewById( R.id.SettingRowG);
			sectionRowY2 = (LinearLayout)findViewById( R.id.SectionRowY2);
			nfc = (LinearLayout)findViewById( R.id.Nfc);
			settingRowI = (LinearLayout)findViewById( R.id.SettingRowI);
			settingRowJ = (LinearLayout)findViewById( R.id.SettingRowJ);
			settingRowK = (LinearLayout)findViewById( R.id.SettingRowK);
			settingRowL = (LinearLayout)findViewById( R.id.SettingRowL);
			settingRowM = (LinearLayout)findViewById( R.id.SettingRowM);
			galleryLayout = (LinearLayout)findViewById( R.id.GalleryLayout);
			libreRootLayout = (LinearLayout)findViewById( R.id.LibreRootLayout);
			libreLayout = (LinearLayout)findViewById( R.id.LibreLayout);
			nfcLayout = (LinearLayout)findViewById( R.id.NfcLayout);
			titleText = (TextView) findViewById( R.id.TitleText);
			mealCameraLayout = (LinearLayout)findViewById( R.id.MealCameraLayout);
			headerLayout = (LinearLayout)findViewById( R.id.HeaderLayout);
			headerText = (TextView) findViewById( R.id.HeaderText);
			settingRowS = (LinearLayout)findViewById( R.id.SettingRowS);
			settingRowT = (LinearLayout)findViewById( R.id.SettingRowT);
			settingRowX = (LinearLayout)findViewById( R.id.SettingRowX);
			settingRowY = (LinearLayout)findViewById( R.id.SettingRowY);
			walkmeterSectionLayout = (LinearLayout)findViewById( R.id.WalkmeterSectionLayout);
			settingRowU = (LinearLayout)findViewById( R.id.SettingRowU);
			settingRowV = (LinearLayout)findViewById( R.id.SettingRowV);
			settingRowW = (LinearLayout)findViewById( R.id.SettingRowW);
			controlLayout = (LinearLayout)findViewById( R.id.ControlLayout);
			blconLayout = (LinearLayout)findViewById( R.id.BlconLayout);
			graphModeLayout = (LinearLayout)findViewById( R.id.GraphModeLayout);
			walkwidgetLabel = (TextView) findViewById( R.id.WalkwidgetLabel);
			walkwidgetIcon = (ImageView) findViewById( R.id.WalkwidgetIcon);
			settingRowZ0 = (LinearLayout)findViewById( R.id.SettingRowZ0);
			cameraSdLayout = (LinearLayout)findViewById( R.id.CameraSdLayout);
			fitbitLabel = (TextView) findViewById( R.id.FitbitLabel);
			fitbitIcon = (ImageView) findViewById( R.id.FitbitIcon);
			tanitaPanel = (LinearLayout)findViewById( R.id.TanitaPanel);
			tanitaLayout = (LinearLayout)findViewById( R.id.TanitaLayout);
			tanitaLabel = (TextView) findViewById( R.id.TanitaLabel);
			tanitaIcon = (ImageView) findViewById( R.id.TanitaIcon);
			// The glucose layout is always hidden here.
			glucoseLayout.setVisibility( View.GONE);
			// If loading MetaSetting throws, dataSaveKbn falls back to 1. That is the value that
			// hides activityPanel below, so a failed load hides the panel rather than showing it.
			try {
				metaSetting = new MetaSetting();
				metaSetting.loadFromDb();
				dataSaveKbn = metaSetting.getDataSaveKbn();
			} catch( Exception e) {
				dataSaveKbn = 1;
			}
			// Only the value 1 hides activityPanel and swaps in the hidden background on
			// reviewLayout. Any other value, including 0, shows the panel.
			if( dataSaveKbn == 1) {
				activityPanel.setVisibility( View.GONE);
				reviewLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.infect_hidden));
			} else {
				activityPanel.setVisibility( View.VISIBLE);
			}
			blconLayout.setVisibility( View.GONE);
			// These preference writes happen on every creation of the screen. The walkwidget
			// display value is forced to 0 and pref_cstm_img_hid is dropped. apply() updates the
			// in-memory values at once and writes them to disk in the background.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("PrefActivityWalkmeterWalkwidgetDisp", 0);
			editor.remove( "pref_cstm_img_hid");
			editor.apply();
			// Any one of the three checks being true is enough to switch settingRowZ0 to this
			// background.
			if (ConnectivityChecker.check() || PackageChecker.check() || ActivityChecker.check()) {
				settingRowZ0.setBackground(ContextCompat.getDrawable(this, R.drawable.infect));
			}
			sectionRowH1 = (LinearLayout)findViewById( R.id.SectionRowH1);
			googleFitLayout = (LinearLayout) findViewById( R.id.GoogleFitLayout);
			googleFitLabel = (TextView) findViewById( R.id.GoogleFitLabel);
			googleFitIcon = (ImageView) findViewById( R.id.GoogleFitIcon);
			googleFitIcon.setVisibility( View.GONE);
			rowGraph = (LinearLayout) findViewById(R.id.RowGraph);
			ixdadexLayout = (LinearLayout)findViewById( R.id.IxdadexLayout);
			ixdadexLabel = (TextView) findViewById(R.id.IxdadexLabel);
			ixdadexIcon = (ImageView) findViewById( R.id.IxdadexIcon);
			sectionRowP1 = (LinearLayout )findViewById(R.id.SectionRowP1);
			jawboneLayout = (LinearLayout)findViewById( R.id.JawboneLayout);
			jawboneLabel = (TextView) findViewById( R.id.JawboneLabel);
			jawboneIcon = (ImageView) findViewById( R.id.JawboneIcon);
			mediwalkLayout = (LinearLayout)findViewById(R.id.MediwalkLayout);
			mediwalkPanel = (LinearLayout)findViewById(R.id.MediwalkPanel);
			mediwalkLabel = (TextView) findViewById( R.id.MediwalkLabel);
			mediwalkIcon = (ImageView) findViewById( R.id.MediwalkIcon);
			sensorSettingLayout = (LinearLayout)findViewById(R.id.SensorSettingLayout);
			i6hrcLayout = (LinearLayout)findViewById( R.id.I6hrcLayout);
			i6hrcLabel = (TextView) findViewById( R.id.I6hrcLabel);
			i6hrcIcon = (ImageView) findViewById( R.id.I6hrcIcon);
			rootLayout = (LinearLayout)findViewById( R.id.RootLayout);
			aanddLayout = (LinearLayout)findViewById( R.id.AanddLayout);
			aanddLabel = (TextView) findViewById( R.id.AanddLabel);
			aanddIcon = (ImageView) findViewById( R.id.AanddIcon);
			sectionRowB0 = (LinearLayout)findViewById( R.id.SectionRowB0);
			sectionRowC0 = (LinearLayout)findViewById( R.id.SectionRowC0);
			sectionRowD0 = (LinearLayout)findViewById( R.id.SectionRowD0);
			walkmeterDeviceLayout = (LinearLayout) findViewById(R.id.WalkmeterDeviceLayout);
			sectionRowF0 = (LinearLayout)findViewById( R.id.SectionRowF0);
			sectionRowG0 = (LinearLayout)findViewById( R.id.SectionRowG0);
			sectionRowH0 = (LinearLayout)findViewById( R.id.SectionRowH0);
			sectionRowI0 = (LinearLayout)findViewById( R.id.SectionRowI0);
			sectionRowJ0 = (LinearLayout)findViewById( R.id.SectionRowJ0);
			sectionRowK0 = (LinearLayout)findViewById( R.id.SectionRowK0);
			sectionRowL0 = (LinearLayout)findViewById( R.id.SectionRowL0);
			sectionRowM0 = (LinearLayout)findViewById( R.id.SectionRowM0);
			sectionRowN0 = (LinearLayout)findViewById( R.id.SectionRowN0);
			graphLayout = (LinearLayout)findViewById( R.id.GraphLayout);
			sectionRowP0 = (LinearLayout)findViewById( R.id.SectionRowP0);
			summaryLayout = (LinearLayout)findViewById( R.id.SummaryLayout);
			sectionRowR0 = (LinearLayout)findViewById( R.id.SectionRowR0);
			insulinLayout = (LinearLayout)findViewById( R.id.InsulinLayout);
			dispModeLayout = (LinearLayout)findViewById( R.id.DispModeLayout);
			dispLayout = (LinearLayout)findViewById( R.id.DispLayout);
			hiddenLayout = (LinearLayout)findViewById( R.id.HiddenLayout);
			bluetoothLayout = (LinearLayout)findViewById( R.id.BluetoothLayout);
			rowWalk = (LinearLayout) findViewById(R.id.RowWalk);
			rowLogin = (LinearLayout) findViewById(R.id.RowLogin);
			deviceLayout = (LinearLayout) findViewById(R.id.DeviceLayout);
			pdfLayout = (LinearLayout) findViewById(R.id.PdfLayout);
			settingRowB0 = (LinearLayout)findViewById( R.id.SettingRowB0);
			settingRowC0 = (LinearLayout)findViewById( R.id.SettingRowC0);
			settingRowD0 = (LinearLayout)findViewById( R.id.SettingRowD0);
			settingRowE0 = (LinearLayout)findViewById( R.id.SettingRowE0);
			// A missing key reads as the empty string, so pairingCheck stays false. Only an exact,
			// case-sensitive match of the stored device name sets it true.
			String pairDev = preferences.getString("WalkMeterPairingDevice", "");
			if( pairDev.equals("i6HCR")){
				AppLog.debug( "pairDev = " + pairDev);
				pairingCheck = true;
			} else {
				AppLog.debug( "pairDevなし");
				pairingCheck = false;
			}

			settingRowJ1 = (LinearLayout)findViewById( R.id.SettingRowJ1);
			googleFitSyncLabel = (TextView) findViewById( R.id.GoogleFitSyncLabel);
			googleFitSyncIcon = (ImageView) findViewById( R.id.GoogleFitSyncIcon);
			googleFitSyncIcon.setVisibility( View.GONE);
			settingRowM1 = (LinearLayout)findViewById( R.id.SettingRowM1);
			settingRowN1 = (LinearLayout)findViewById( R.id.SettingRowN1);
			settingRowO1 = (LinearLayout)findViewById( R.id.SettingRowO1);
			dialogText = (TextView) findViewById( R.id.DialogText);
			alarmIcon = (ImageView)findViewById( R.id.AlarmIcon);
			alarmIcon.setVisibility(View.GONE);
			settingRowR1 = (LinearLayout) findViewById( R.id.SettingRowR1);
			settingText = (TextView) findViewById( R.id.SettingText);
			shareIcon = (ImageView) findViewById( R.id.ShareIcon);
			shareIcon.setVisibility( View.GONE);
			cloudPanel = (LinearLayout) findViewById( R.id.CloudPanel);
			valueText = (TextView) findViewById( R.id.ValueText);
			cloudIcon = (ImageView) findViewById(R.id.CloudIcon);
			cloudIcon.setVisibility(View.GONE);
			settingRowX1 = (LinearLayout) findViewById( R.id.SettingRowX1);
			settingRowY1 = (LinearLayout) findViewById( R.id.SettingRowY1);
			settingRowY1Label = (TextView) findViewById( R.id.SettingRowY1Label);
			settingRowY1Icon = (ImageView) findViewById(R.id.SettingRowY1Icon);
			settingRowY1Icon.setVisibility(View.GONE);
			sectionRowB2 = (LinearLayout) findViewById( R.id.SectionRowB2);
			sectionRowB2Label = (TextView) findViewById(R.id.SectionRowB2Label);
			sectionRowB2Icon = (ImageView) findViewById(R.id.SectionRowB2Icon);
			sectionRowB2Icon.setVisibility(View.GONE);
			sectionRowE2 = (LinearLayout) findViewById( R.id.SectionRowE2);
			sectionRowE2Label = (TextView)findViewById(R.id.SectionRowE2Label);
			sectionRowE2Icon = (ImageView)findViewById(R.id.SectionRowE2Icon);
			sectionRowE2Icon.setVisibility(View.GONE);
			sectionRowH2 = (LinearLayout) findViewById( R.id.SectionRowH2);
			sectionRowL2 = (LinearLayout) findViewById( R.id.SectionRowL2);
			sectionRowL2Label = (TextView) findViewById( R.id.SectionRowL2Label);
			sectionRowL2Icon = (ImageView) findViewById( R.id.SectionRowL2Icon);
			sectionRowL2Icon.setVisibility( View.GONE);
			sectionRowI2 = (LinearLayout) findViewById( R.id.SectionRowI2);
			sectionRowI2Label = (TextView) findViewById( R.id.SectionRowI2Label);
			sectionRowI2Icon = (ImageView) findViewById( R.id.SectionRowI2Icon);
			sectionRowI2Icon.setVisibility( View.GONE);
			sectionRowO2 = (LinearLayout) findViewById( R.id.SectionRowO2);
			sectionRowP2 = (LinearLayout) findViewById( R.id.SectionRowP2);
			sectionRowP2Label = (TextView) findViewById( R.id.SectionRowP2Label);
			sectionRowP2Icon = (ImageView) findViewById( R.id.SectionRowP2Icon);
			sectionRowP2Icon.setVisibility( View.GONE);
			// settingRowB0 is shown only when the extra menu is enabled and ActivityChecker is
			// false.
			if( AppState.isStagingBuild() && !ActivityChecker.check()) {
				settingRowB0.setVisibility( View.VISIBLE);
			} else {
				settingRowB0.setVisibility( View.GONE);
			}

			settingRowF0 = (LinearLayout) findViewById(R.id.SettingRowF0);
			settingRowG0 = (LinearLayout)findViewById( R.id.SettingRowG0);
			settingRowH0 = (LinearLayout)findViewById( R.id.SettingRowH0);
			settingRowO0 = (LinearLayout)findViewById( R.id.SettingRowO0);
			settingRowI0 = (LinearLayout) findViewById( R.id.SettingRowI0);
			settingRowJ0 = (LinearLayout) findViewById( R.id.SettingRowJ0);
			settingRowK0 = (LinearLayout) findViewById( R.id.SettingRowK0);
			settingRowL0 = (LinearLayout) findViewById( R.id.SettingRowL0);
			settingRowM0 = (LinearLayout) findViewById( R.id.SettingRowM0);
			settingRowN0 = (LinearLayout) findViewById( R.id.SettingRowN0);
			sectionRowZ2 = (LinearLayout) findViewById( R.id.SectionRowZ2);
			settingRowA2 = (LinearLayout) findViewById( R.id.SettingRowA2);
			settingRowB2 = (LinearLayout)findViewById(R.id.SettingRowB2);
			settingRowD2 = (LinearLayout) findViewById( R.id.SettingRowD2);
			settingRowE2 = (LinearLayout) findViewById( R.id.SettingRowE2);
			settingRowG2 = (LinearLayout) findViewById( R.id.SettingRowG2);
			settingRowH2 = (LinearLayout) findViewById( R.id.SettingRowH2);
			settingRowI2 = (LinearLayout) findViewById( R.id.SettingRowI2);
			settingRowJ2 = (LinearLayout) findViewById( R.id.SettingRowJ2);
			settingRowK2 = (LinearLayout) findViewById( R.id.SettingRowK2);
			settingRowL2 = (LinearLayout) findViewById( R.id.SettingRowL2);
			settingRowM2 = (LinearLayout) findViewById( R.id.SettingRowM2);
			settingRowN2 = (LinearLayout) findViewById( R.id.SettingRowN2);
			settingRowF2 = (LinearLayout) findViewById( R.id.SettingRowF2);
			// The SDK level is read once and used for the API 25 check further down.
			int android = Build.VERSION.SDK_INT;
			configured = true;
			settingRowP0 = (LinearLayout) findViewById( R.id.SettingRowP0);
			settingRowQ0 = (LinearLayout) findViewById( R.id.SettingRowQ0);
			settingRowR0 = (LinearLayout) findViewById( R.id.SettingRowR0);
			settingRowS0 = (LinearLayout) findViewById( R.id.SettingRowS0);
			settingRowT0 = (LinearLayout) findViewById( R.id.SettingRowT0);
			settingRowU0 = (LinearLayout) findViewById( R.id.SettingRowU0);
			// settingRowT0 is made visible here and again below through layout.
			settingRowT0.setVisibility( View.VISIBLE);
			settingRowG1 = (LinearLayout) findViewById( R.id.SettingRowG1);
			settingRowH1 = (LinearLayout) findViewById( R.id.SettingRowH1);
			settingRowI1 = (LinearLayout) findViewById( R.id.SettingRowI1);
			sectionRowS2 = (LinearLayout) findViewById( R.id.SectionRowS2);
			sectionRowT2 = (LinearLayout) findViewById( R.id.SectionRowT2);
			sectionRowU2 = (LinearLayout) findViewById( R.id.SectionRowU2);
			sectionRowV2 = (LinearLayout) findViewById( R.id.SectionRowV2);
			sectionRowW2 = (LinearLayout) findViewById( R.id.SectionRowW2);
			sectionRowX2 = (LinearLayout) findViewById( R.id.SectionRowX2);
			((LinearLayout) findViewById( R.id.ShownSettingRow)).setVisibility( View.VISIBLE);
			((LinearLayout) findViewById( R.id.HiddenSettingRow)).setVisibility( View.GONE);
			// Android 7.1 (API 25) 以上のみ表示
			if (android >= 25) {
				sdk25Row.setVisibility( View.VISIBLE);
			} else {
				sdk25Row.setVisibility( View.GONE);
			}
			LinearLayout layout;
			if( PackageChecker.check()) {
				settingRowO0.setVisibility(View.VISIBLE);
				settingRowK0.setVisibility( View.VISIBLE);
				layout = settingRowT0;
			} else {
				settingRowO0.setVisibility( View.VISIBLE);
				settingRowK0.setVisibility( View.VISIBLE);
				layout = settingRowT0;
			}
			layout.setVisibility( View.VISIBLE);
			sectionRowZ2.setVisibility( View.GONE);
			settingRowH0.setVisibility( View.GONE);
			LinearLayout unixTimestampLayout;
			// Exactly one row is hidden through unixTimestampLayout. When both checks are false it
			// is UnixTimestampLayout. Otherwise it is settingRowL0, and the jawbone and mediwalk
			// views are hidden as well.
			if( !ConnectivityChecker.check() && !PackageChecker.check()) {
				unixTimestampLayout = (LinearLayout)findViewById( R.id.UnixTimestampLayout);
			} else {
				sectionRowP1.setVisibility( View.GONE);
				jawboneLayout.setVisibility( View.GONE);
				mediwalkLayout.setVisibility( View.GONE);
				mediwalkPanel.setVisibility(View.GONE);
				mediwalkLabel.setVisibility(View.GONE);
				mediwalkIcon.setVisibility(View.GONE);
				unixTimestampLayout = settingRowL0;
			}
			unixTimestampLayout.setVisibility( View.GONE);
			// These two blocks are independent. Either an Ixdadex category-two count of zero or
			// less, or a true ConnectivityChecker, hides the graph row and the Ixdadex views.
			// Nothing later in this method shows them again.
			if( IxdadexTable.countCategoryTwo() <= 0) {
				rowGraph.setVisibility( View.GONE);
				ixdadexLayout.setVisibility( View.GONE);
				ixdadexLabel.setVisibility( View.GONE);
				ixdadexIcon.setVisibility( View.GONE);
			}
			if (ConnectivityChecker.check()) {
				rowGraph.setVisibility( View.GONE);
				ixdadexLayout.setVisibility( View.GONE);
				ixdadexLabel.setVisibility( View.GONE);
				ixdadexIcon.setVisibility( View.GONE);
			}
			// The jawbone row and its label and icon are hidden here whatever the branch above
			// decided.
			sectionRowP1.setVisibility( View.GONE);
			jawboneLayout.setVisibility( View.GONE);
			jawboneLabel.setVisibility( View.GONE);
			jawboneIcon.setVisibility( View.GONE);
			// This runs unless both checks are true. When both are true, sectionRowY2 keeps the
			// visibility it had before this point.
			if( !ConnectivityChecker.check() || !PackageChecker.check()){
				if( mailBuilder.hasRecipes()) {
					// settingRowG takes the middle-row background only when sectionRowY2 is shown.
					settingRowG.setBackgroundResource( R.drawable.row_background_middle);
					sectionRowY2.setVisibility( View.VISIBLE);
				} else {
					sectionRowY2.setVisibility( View.GONE);
				}
			}
			setupRows();
			// The view with id RankTotalLayout is always hidden.
			LinearLayout heartRateLayout = (LinearLayout) findViewById( R.id.RankTotalLayout);
			heartRateLayout.setVisibility( View.GONE);

			updateMealCameraVisibility();
			// settingRowC0 is shown when either check is true, and hidden only when both are
			// false.
			if( ConnectivityChecker.check() || PackageChecker.check()) {
				settingRowC0.setVisibility( View.VISIBLE);
			} else {
				settingRowC0.setVisibility( View.GONE);
			}
			// These three rows are looked up only when PHR is enabled. Otherwise the fields are
			// not assigned in this method.
			if( AppState.isPhrEnabled()) {
				settingRowT2 = (LinearLayout) findViewById( R.id.SettingRowT2);
				settingRowU2 = (LinearLayout) findViewById( R.id.SettingRowU2);
				settingRowV2 = (LinearLayout) findViewById( R.id.SettingRowV2);
			}
			// The sensor setting and i6hrc rows are hidden when either Libre mode or
			// ActivityChecker is true.
			if( AppState.isLibreMode() || ActivityChecker.check()) {
				sensorSettingLayout.setVisibility( View.GONE);
				i6hrcLayout.setVisibility( View.GONE);
			}
			// settingRowR0 gets the middle-row background when settingRowS0 is made visible in
			// Libre mode.
			if( AppState.isLibreMode()) {
				settingRowR0.setBackgroundResource( R.drawable.row_background_middle);
				settingRowS0.setVisibility( View.VISIBLE);
			}
			settingRowO2 = (LinearLayout) findViewById( R.id.SettingRowO2);
			settingRowP2 = (LinearLayout) findViewById( R.id.SettingRowP2);
			settingRowR2 = (LinearLayout) findViewById( R.id.SettingRowR2);
			settingRowS2 = (LinearLayout) findViewById( R.id.SettingRowS2);
			// In Libre mode settingRowN1 is shown, and settingRowO1 and the cloud panel are
			// hidden. settingRowR1 is hidden when Ixdadex category 1 has no rows. settingRowX1
			// replaces settingRowY1 when category 0 has rows.
			if( AppState.isLibreMode()) {
				settingRowN1.setVisibility( View.VISIBLE);
				settingRowO1.setVisibility( View.GONE);
				cloudPanel.setVisibility( View.GONE);
				if( IxdadexTable.countByCategory( 1) <= 0) {
					settingRowR1.setVisibility(View.GONE);
				}
				if( IxdadexTable.countByCategory( 0) > 0) {
					settingRowX1.setVisibility( View.VISIBLE);
					settingRowY1.setVisibility( View.GONE);
				}
			}
			// Runs after the Libre block, so a true ConnectivityChecker wins where the two differ.
			// Here settingRowR1 is hidden with no count check.
			if( ConnectivityChecker.check()) {
				settingRowN1.setVisibility( View.VISIBLE);
				settingRowO1.setVisibility( View.GONE);
				settingRowR1.setVisibility(View.GONE);
				cloudPanel.setVisibility( View.GONE);
			}
			// Called last, after every view is looked up and every visibility rule above has been
			// applied.
			updateSetting();
		} catch (Exception e) {
			AppState.logError("SettingMain CreateInit err. " + e.getMessage());
			finish();
		}
	}
}
