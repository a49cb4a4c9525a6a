package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.db.MetaSetting;
import app.db.IxdadexTable;
import app.ble2.BluetoothServiceHelper;
import esmbp.ActivityChecker;
import FeatureGateOne.ConnectivityChecker;
import app.integrity.PackageChecker;
import app.upload.UploadDataEncoder;
import device.FeatureFlags;
import app.modes.AppVariantChecker;

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineSetting;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

/**
 * Settings screen. Each refresh reads the preferences and the MetaSetting row and redraws every
 * row. Some branches also write preferences, the database or service state back.
 */
public class SettingMain extends BaseActivity4 {
    protected static SharedPreferences preferences;

    /** プリファレンスの設定を画面に反映させる */
    protected void updateSetting() {
		try {
            // プリファレンス読み込み
            graphPanel = new MetaSetting();
            graphPanel.loadFromDb();
            // The preferences field is static, so every instance shares it and this call replaces
            // it each time.
            preferences =  PreferenceManager.getDefaultSharedPreferences(this);
            TextView text;

            // ---- SMBGデータ保存 ------------------------------------------------------------------
            if (graphPanel.getDataSaveKbn() == 1) {
                text = findViewById(ViewIds.vO);
                text.setText(getString(StringIds.Mt));
            } else {
                text = findViewById(ViewIds.vO);
                text.setText(getString(StringIds.Nt));
            }
            // ActivityChecker takes precedence over the tablet check. The value is stored only in
            // imageQuality and is not shown on screen here.
            if (ActivityChecker.isActive()){
                imageQuality = 356;
            }else {
                // 画像クウォリティ設定
                if (AppState.isTablet()){
                    imageQuality = 116;
                }else {
                    imageQuality = 101;
                }
            }

            // ---- CSIIデータ表示 ------------------------------------------------------------------
            if (graphPanel.getCsiiDispKbn() == 1) {
                text = findViewById(ViewIds.sP);
                text.setText(getString(StringIds.Fs));
            } else {
                text = findViewById(ViewIds.sP);
                text.setText(getString(StringIds.Es));
            }
            // ---- SVTデータ表示 ------------------------------------------------------------------
            if (graphPanel.getSvtDispKbn() == 1) {
                text = findViewById(ViewIds.tP);
                text.setText(getString(StringIds.Fs));
            } else {
                text = findViewById(ViewIds.tP);
                text.setText(getString(StringIds.Es));
            }
            // ---- カメラ画像保存フラグ ------------------------------------------------------------
            boolean aBool = preferences.getBoolean("PrefGallerySaveFlg",false);
            if (aBool) {
                text = findViewById(ViewIds.sO);
                text.setText(getString(StringIds.Lt));
            } else {
                text = findViewById(ViewIds.sO);
                text.setText(getString(StringIds.Kt));
            }

            // ---- インスリン単位入力 --------------------------------------------------------------
            aBool = (preferences.getInt("PrefInsulinInputMode", 0) == 0);
            if (aBool) {
                text = (TextView) findViewById(ViewIds.nP);
                text.setText(getString(StringIds.Sr));
            } else {
                text = (TextView) findViewById(ViewIds.nP);
                text.setText(getString(StringIds.Rr));
            }

            // ---- 食事カメラメモ詳細入力 ----------------------------------------------------------
            aBool = (preferences.getBoolean("PrefMealAddMemo", false));
            if (aBool) {
                text = (TextView) findViewById(ViewIds.oP);
                text.setText(getString(StringIds.bu));
            } else {
                text = (TextView) findViewById(ViewIds.oP);
                text.setText(getString(StringIds.au));
            }

            // ---- リマインダー表示 ----------------------------------------------------------------
            aBool = graphPanel.getReminderDispKbn() == 1;
            if (aBool) {
                text = findViewById(ViewIds.zP);
                text.setText(getString(StringIds.bu));
            } else {
                text = findViewById(ViewIds.zP);
                text.setText(getString(StringIds.au));
            }
            text = findViewById(ViewIds.AP);
            text.setText(preferences.getString("PrefReminderTime", getString(StringIds.Jt)) + " " + getString(StringIds.mB));

            // ---- 血糖値吹き出し表示フラグ
            aBool = (preferences.getBoolean("PrefGluFukidashi", true));
            if (aBool) {
                text = (TextView) findViewById(ViewIds.JP);
                text.setText(getString(StringIds.Gr));
            } else {
                text = (TextView) findViewById(ViewIds.JP);
                text.setText(getString(StringIds.Fr));
            }

            // ---- メニュー用血糖値連携入力 ----------------------------------------------------------
            aBool = (preferences.getBoolean("PrefControlModeGlu", false));
            boolean aBool2 = (preferences.getBoolean("PrefControlModeInsulin", false));
            if (aBool2) {
                text = (TextView) findViewById(ViewIds.oL);
                text.setText(getString(StringIds.ks));
            } else {
                text = (TextView) findViewById(ViewIds.oL);
                text.setText(getString(StringIds.js));
            }
            if (aBool) {
                text = findViewById(ViewIds.CP);
                text.setText(getString(StringIds.ks));
                // The glucose control key also drives graphLayout, so this row's text and the
                // graph section always switch together.
                graphLayout.setVisibility(View.VISIBLE);
            } else {
                text = findViewById(ViewIds.CP);
                text.setText(getString(StringIds.js));
                graphLayout.setVisibility(View.GONE);
            }
            // Both flags are passed after their labels are set. The insulin flag comes from its
            // own key, not from aBool.
            updateControlModeViews(aBool, aBool2);

            // ---- HbA1cデータ表示 ----------------------------------------------------------------
            aBool = (preferences.getBoolean("PrefHbA1cMenuDisp", false));
            if (aBool) {
                text = findViewById(ViewIds.nL);
                text.setText(getString(StringIds.kr));
            } else {
                text = findViewById(ViewIds.nL);
                text.setText(getString(StringIds.jr));
            }

            // ---- 血糖値単位 ----------------------------------------------------------------------
            if (graphPanel.getGlucoseTaniKbn() == 0) {
                text = findViewById(ViewIds.cP);
                text.setText(getString(StringIds.Dr));
            } else {
                text = findViewById(ViewIds.cP);
                text.setText(getString(StringIds.Er));
            }

            // ---- 血糖値の入力形式・一覧形式 -------------------------------------------------------------------
            boolean bFeatureFlg = FeatureFlags.isEnabled();
            boolean bIsOfficialBuild = AppVariantChecker.isOfficialBuild();
            // The two format rows are made visible only here. When neither condition holds, their
            // visibility is left as the layout defines it.
            if (bFeatureFlg || bIsOfficialBuild){
                View linear = findViewById(ViewIds.fq);
                linear.setVisibility(View.VISIBLE);

                if (!preferences.getBoolean("PrefGluInputFormat", false)) {
                    text = findViewById(ViewIds.TO);
                    text.setText(getString(StringIds.or));
                } else {
                    text = findViewById(ViewIds.TO);
                    text.setText(getString(StringIds.pr));
                }

                linear = findViewById(ViewIds.hq);
                linear.setVisibility(View.VISIBLE);

                if (!preferences.getBoolean("PrefGluListFormat", false)) {
                    text = findViewById(ViewIds.XO);
                    text.setText(getString(StringIds.ur));
                } else {
                    text = findViewById(ViewIds.XO);
                    text.setText(getString(StringIds.vr));
                }
            }

            // ---- FreeStyleLibre -------------------------------------------------------
            // 対応端末か確認
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            // Without an NFC adapter the link flag is forced to false and written with commit().
            // The write must happen before the design switch below, which reads the same key.
            // Otherwise a stored true would still show the detail and option rows.
            if (null == adapter) {
                libreLayout.setVisibility(View.GONE);
                nfcLayout.setVisibility(View.GONE);
                SharedPreferences.Editor ed = preferences.edit();
                ed.putBoolean("PrefGluLibreData",false);
                // commit() writes synchronously, so the read below already sees false.
                ed.commit();
                libreRootLayout.setBackgroundResource(DrawableIds.G2);
            }else{
                // 連携値表示
                aBool = (preferences.getBoolean("PrefGluLibreData", false));
                if (aBool) {
                    text = findViewById(ViewIds.yO);
                    text.setText(getString(StringIds.kr));
                } else {
                    text = findViewById(ViewIds.yO);
                    text.setText(getString(StringIds.jr));
                }
                libreLayout.setVisibility(View.VISIBLE);
            }
            // ---- リブレ設定画面デザイン切替 -------------------------------------------------------
            if (preferences.getBoolean("PrefGluLibreData", false)) {
                libreBackgroundLayout.setBackgroundResource(DrawableIds.H2);
                libreDetailLayout.setVisibility(View.VISIBLE);
                libreOptionLayout.setVisibility(View.VISIBLE);
            }else{
                libreBackgroundLayout.setBackgroundResource(DrawableIds.G2);
                libreDetailLayout.setVisibility(View.GONE);
                libreOptionLayout.setVisibility(View.GONE);
            }
            // ---- リブレ測定タイミング --------------------------------------------
            aBool = (preferences.getBoolean("PrefGluMeasTiming", true));
            if (aBool) {
                text = findViewById(ViewIds.ZO);
                text.setText(getString(StringIds.yr));
            } else {
                text = findViewById(ViewIds.ZO);
                text.setText(getString(StringIds.xr));
            }

            // ---- 解像度表示 ----------------------------------------------------------------------
            text = (TextView) findViewById(ViewIds.LP);
            // Shown as width "x" height, for example 1080 and 1920 give "1080x1920".
            text.setText(String.valueOf(AppState.screenSize.getWidth()) + "x" + String.valueOf(AppState.screenSize.getHeight()));

            // ---- 食事カメラモード ----------------------------------------------------------------
            final   int defCameraMode = AppState.getDefaultMealCameraMode();
            updateMealCameraVisibility();

            // ---- タイトル表示 --------------------------------------------------------------------
            titleText.setText(getResources().getString(StringIds.ps));
            headerLayout.setBackgroundResource(DrawableIds.F2);
            mealCameraLayout.setBackgroundResource(DrawableIds.F2);

            if (AppState.isWideLayout()){
                int cPos = 4;
                text = findViewById(ViewIds.FP);
                // The looked-up label must have at least cPos characters: 4 on wide layouts, 6
                // otherwise. A shorter one throws and closes the screen through the outer catch.
                // The stored int is looked up as text, for example mode 3 becomes "3".
                text.setText(findArrayValue(ArrayIds.X, ArrayIds.W, String.valueOf(preferences.getInt("PrefMealCameraMode", defCameraMode))).substring(0, cPos));

                text = findViewById(ViewIds.GP);
                text.setText(findArrayValue(ArrayIds.V, ArrayIds.U, String.valueOf(preferences.getInt("PrefMealCameraMode2", defCameraMode))).substring(0, cPos));
            }else{
                int cPos = 6;
                text = findViewById(ViewIds.FP);
                text.setText(findArrayValue(ArrayIds.X, ArrayIds.W, String.valueOf(preferences.getInt("PrefMealCameraMode", defCameraMode))).substring(0, cPos));

                text = findViewById(ViewIds.GP);
                text.setText(findArrayValue(ArrayIds.V, ArrayIds.U, String.valueOf(preferences.getInt("PrefMealCameraMode2", defCameraMode))).substring(0, cPos));
            }

            // ---- カメラ時メモ保存フラグ ----------------------------------------------------------
            aBool = preferences.getBoolean("PrefGalleryMemoSaveFlg",false);
            if (aBool) {
                text = findViewById(ViewIds.qP);
                text.setText(getString(StringIds.Lt));
            } else {
                text = findViewById(ViewIds.qP);
                text.setText(getString(StringIds.Kt));
            }

            // ---- PrefSeiriDisplay ----------------------------------------------------------------
            aBool = preferences.getBoolean("PrefSeiriDisplay",false);
            if (aBool) {
                text = findViewById(ViewIds.BP);
                text.setText(getString(StringIds.is));
            } else {
                text = findViewById(ViewIds.BP);
                text.setText(getString(StringIds.hs));
            }
            // ---- PrefActivityDisp ----------------------------------------------------------------
            // 連携設定の入力値をもとに設定値を更新します。
            // 値が全て無効(0)だった場合はPrefActivityDispも無効に更新
            boolean isActive = false;
            // The first matching key wins, so the order of these branches decides both isActive
            // and whether the last data time is reset. A value of 1 in
            // PrefActivityWalkmeterWalkwidgetDisp ends the chain with isActive false, even if
            // other keys are also 1.
            if (1 == preferences.getInt("PrefActivityWalkmeterWalkwidgetDisp",0)){
                ComFunc.InitGoogleFitPrefLastDataTime();
                isActive = false;
            }else if (    (1 == preferences.getInt("PrefActivityWalkmeterFitbitDisp",0))
                    ||    (1 == preferences.getInt("PrefActivityWalkmeterJawboneDisp",0))
                    ||    (1 == preferences.getInt("PrefActivityWalkmeterMediwalkDisp",0)) ) {
                ComFunc.InitGoogleFitPrefLastDataTime();
                isActive = true;
            }else if (1 == preferences.getInt("PrefActivityWalkmeterGooglefitDisp",0)){
                isActive = true;
            }else if (1 == preferences.getInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0)){
                ComFunc.InitGoogleFitPrefLastDataTime();
                isActive = true;
            }else if (1 == preferences.getInt("PrefActivityWalkmeterWalkwidgetDisp",0)){
                isActive = true;
            }

            // i6HRC
            if (1 == preferences.getInt("PrefActivityWalkmeterI6HRCDisp", 0)) {
                isActive = true;
            }

            // デバイス連携時の制御
            activeDeviceType = detectActiveDeviceType();
            // This switch overrides whatever the preference chain above decided. Types -1, 0 and 1
            // force the screen to "no integration". Types 2, 3, 6, 8, 9, 10, 11 and 7 force it on.
            // Any other value (4, 5, or above 11) keeps the preference result. All forced cases
            // except 7 also reset the stored last data time.
            switch (activeDeviceType) {
                case -1:
                case 0:
                case 1:
                    ComFunc.InitGoogleFitPrefLastDataTime();
                    isActive = false;
                    break;
                case 7:
                    isActive = true;
                    break;
                case  2:
                case  3:
                case  6:
                case  8:
                case  9:
                case 10:
                case 11:
                    isActive = true;
                    ComFunc.InitGoogleFitPrefLastDataTime();
                    break;
            }

            // WalkWidget連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterWalkwidgetDisp", 0)) {
                graphModeLayout.setVisibility(View.VISIBLE);
                walkwidgetLabel.setTextColor(Color.BLACK);
                walkwidgetIcon.setVisibility(View.VISIBLE);
                currentMode = "PrefActivityWalkmeterWalkwidgetDisp";
            } else {
                graphModeLayout.setVisibility(View.GONE);
                walkwidgetLabel.setTextColor(0xFF888888);
                walkwidgetIcon.setVisibility(View.GONE);
            }
            //Fitbit連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterFitbitDisp", 0)) {
                cameraSdLayout.setVisibility(View.VISIBLE);
                fitbitLabel.setTextColor(Color.BLACK);
                fitbitIcon.setVisibility(View.VISIBLE);
                currentMode = "PrefActivityWalkmeterFitbitDisp";
            } else {
                cameraSdLayout.setVisibility(View.GONE);
                fitbitLabel.setTextColor(Color.GRAY);
                fitbitIcon.setVisibility(View.GONE);
            }
            // Tanita連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterTanitaDisp", 0)) {
                demoLayout.setVisibility(View.VISIBLE);
                tanitaLabel.setTextColor(Color.BLACK);
                tanitaIcon.setVisibility(View.VISIBLE);
                currentMode = "PrefActivityWalkmeterTanitaDisp";
            } else {
                demoLayout.setVisibility(View.GONE);
                tanitaLabel.setTextColor(Color.GRAY);
                tanitaIcon.setVisibility(View.GONE);
            }
            // AANDD連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterAanddDisp", 0)) {
                aanddLayout.setVisibility(View.VISIBLE);
                aanddLabel.setTextColor(Color.BLACK);
                aanddIcon.setVisibility(View.VISIBLE);
                currentMode = "PrefActivityWalkmeterAanddDisp";
            } else {
                aanddLayout.setVisibility(View.GONE);
                aanddLabel.setTextColor(Color.GRAY);
                aanddIcon.setVisibility(View.GONE);
            }
            //i6HRC連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterI6HRCDisp", 0)) {
                i6hrcLayout.setVisibility(View.VISIBLE);
                i6hrcLabel.setTextColor( Color.BLACK );
                i6hrcIcon.setVisibility(View.VISIBLE);
                currentMode = "PrefActivityWalkmeterI6HRCDisp";
            }else{
                i6hrcLayout.setVisibility(View.GONE);
                i6hrcIcon.setVisibility(View.GONE);
                i6hrcLabel.setTextColor(0xFF888888);

                // i6HRCが選択されていない場合は、ペアリング済みのi6HRCの設定を削除する
                if(!pairingCheck) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    if (sharedPreferences.getString("WalkMeterPairingDevice", "").equals("i6HCR")) {
                        BluetoothServiceHelper.Companion companion = BluetoothServiceHelper.Companion;
                        if (companion.isBluetoothLeServiceRunning(this)) {
                            Log.d("SettingMain", "Try Stop BluetoothLeService");
                            companion.stopBluetoothLeService(this);
                        }
                        // These keys are written with apply(), which is asynchronous, unlike the
                        // commit() calls elsewhere in this method. A read right after this may
                        // still see the old values only from another process, not from this
                        // preferences instance.
                        SharedPreferences.Editor prefsEd = sharedPreferences.edit();
                        prefsEd.putString("WalkMeterPairingDevice", "");
                        prefsEd.putString("WalkMeterMacAddress", "");
                        prefsEd.putString("WalkMeterName", "");
                        prefsEd.putString("WalkMeterMasterMacAddress", "");
                        prefsEd.apply();
                    }
                }
            }
            // googleFit連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterGooglefitDisp", 0) && ComFunc.CheckGoogleFitSync( this ) ) {
                googleFitLayout.setVisibility( View.VISIBLE );
                googleFitLabel.setTextColor( Color.BLACK );
                googleFitIcon.setVisibility( View.VISIBLE );
                currentMode = "PrefActivityWalkmeterGooglefitDisp";
                googleFitSyncLabel.setTextColor(Color.BLACK);
                googleFitSyncLayout.setVisibility(View.VISIBLE);
                googleFitSyncIcon.setVisibility(View.VISIBLE);
            } else {
                googleFitLayout.setVisibility( View.GONE );
                googleFitLabel.setTextColor( Color.GRAY );
                googleFitIcon.setVisibility( View.GONE );
                googleFitSyncLabel.setTextColor(Color.GRAY);
                googleFitSyncLayout.setVisibility( View.GONE );
                googleFitSyncIcon.setVisibility( View.GONE );
                ComFunc.GooglefitSignOut(this,ComFunc.getGoogleClient_Context( this ) );
                ComFunc.InitGoogleFitPrefLastDataTime();
            }
            // IxdadexConnect連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0)) {
                ixdadexLayout.setVisibility( View.VISIBLE );
                ixdadexLabel.setTextColor( Color.BLACK );
                ixdadexIcon.setVisibility( View.VISIBLE );
                currentMode = "PrefActivityWalkmeterIXDADEXConnectDisp";
            } else {
                ixdadexLayout.setVisibility( View.GONE );
                ixdadexLabel.setTextColor( Color.GRAY );
                ixdadexIcon.setVisibility( View.GONE );
                // The IXDADEX collaboration flags in the database are cleared on every refresh while
                // the key is not 1, not only when it is switched off.
                IxdadexTable.clearCollaboFlags(AppState.mainDb);
            }
            // Jawbone連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterJawboneDisp", 0)) {
                jawboneLayout.setVisibility( View.VISIBLE );
                jawboneLabel.setTextColor( Color.BLACK );
                jawboneIcon.setVisibility( View.VISIBLE );
                currentMode = "PrefActivityWalkmeterJawboneDisp";
            } else {
                jawboneLayout.setVisibility( View.GONE );
                jawboneLabel.setTextColor( Color.GRAY );
                jawboneIcon.setVisibility( View.INVISIBLE);
            }
            // メディウォーク連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterMediwalkDisp", 0)) {
                mediwalkPanel.setVisibility(View.VISIBLE);
                mediwalkLayout.setBackgroundResource(DrawableIds.H2);
                mediwalkLabel.setTextColor( Color.BLACK );
                mediwalkIcon.setVisibility( View.VISIBLE );
                currentMode = "PrefActivityWalkmeterMediwalkDisp";
            }else{
                mediwalkPanel.setVisibility( View.GONE );
                mediwalkLayout.setBackgroundResource(DrawableIds.G2);
                mediwalkLabel.setTextColor( Color.GRAY );
                mediwalkIcon.setVisibility(View.INVISIBLE);
            }
            // 連携ソフト等設定をしていない場合
            if( false == isActive ) {
                if(1 != preferences.getInt("PrefActivityDisp_nothing",0)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("PrefActivityDisp2", 1);
                    editor.putInt( "PrefActivityDisp",0 );
                    editor.commit();
                }
                currentMode = "";
                activeDeviceType = 0;
                new Thread(new ConsentCheckRunnable(0, 0, false)).start();
            }
            // Defaults to 1. Any value other than 0 or 1, including out-of-range ones, shows the
            // same text as 2.
            int nPos = preferences.getInt("PrefEventPDFDisplay", 1);
            switch(nPos) {
                case 0:
                    text = findViewById(ViewIds.HO);
                    text.setText(getString(StringIds.br));
                    break;
                case 1:
                    text = findViewById(ViewIds.HO);
                    text.setText(getString(StringIds.ar));
                    break;
                case 2:
                    text = findViewById(ViewIds.HO);
                    text.setText(getString(StringIds.Zq));
                    break;
                default:
                    text = findViewById(ViewIds.HO);
                    text.setText(getString(StringIds.Zq));
                    break;
            }

            // ---- カーボカウント ------------------------------------------------------------------
            text = findViewById(ViewIds.tO);
            text.setText(findArrayValue(ArrayIds.b, ArrayIds.a, preferences.getString("carbocount_pref1_lst_carbo_type", "gi")));
            text = findViewById(ViewIds.uO);
            text.setText(preferences.getString("carbocount_pref1_edt_one_carbo", "10.0") + " " + getString(StringIds.S3));

            // The default depends on the mode: 2 when ActivityChecker is active, 1 otherwise. Both
            // rows always show the same text, and any value other than 0 or 1 shows the third
            // text.
            int pos = 1;
            if (ActivityChecker.isActive()) {
                pos = preferences.getInt("PrefBloodGraphOtherMode", 2);
            }else {
                pos = preferences.getInt("PrefBloodGraphOtherMode", 1);
            }
            if(pos == 1 ) {
                text = (TextView) findViewById(ViewIds.QP);
                text.setText(getString(StringIds.us));
                text = (TextView) findViewById(ViewIds.PP);
                text.setText(getString(StringIds.us));
            }else if(pos == 0) {
                text = (TextView) findViewById(ViewIds.QP);
                text.setText(getString(StringIds.ws));
                text = (TextView) findViewById(ViewIds.PP);
                text.setText(getString(StringIds.ws));
            }else{
                text = (TextView) findViewById(ViewIds.QP);
                text.setText(getString(StringIds.xs));
                text = (TextView) findViewById(ViewIds.PP);
                text.setText(getString(StringIds.xs));
            }
            // ---- 体重設定 ------------------------------------------------------------------------
            pos = preferences.getInt("PrefWeightTaniKbn", 0);
            if(pos == 0) {
                text = findViewById(ViewIds.SP);
                text.setText(getString(StringIds.mE));
            }else{
                text = findViewById(ViewIds.SP);
                text.setText(getString(StringIds.nE));
            }

            // ---- 体温設定 ------------------------------------------------------------------------
			pos = preferences.getInt("PrefTempTaniKbn", 0);
			if(pos == 0) {
				text = findViewById(ViewIds.RP);
				text.setText(getString(StringIds.fE));
            }else{
				text = findViewById(ViewIds.RP);
				text.setText(getString(StringIds.gE));
            }

            // ---- 幅を超えたときに省略記号を表示 ---------------------------------------------------
            text = findViewById(ViewIds.kP);
            // Long free-text values are shortened with AppState.truncateText to fit the row. The
            // limits are 8 here, 15 for the mail address and 14 for the folder.
            String aStr = AppState.truncateWithSuffix(preferences.getString("PrefMenu", getString(StringIds.kh)), 8, "…");
            text.setText(aStr);
            
            text = findViewById(ViewIds.eP);
            aStr = AppState.truncateWithSuffix(preferences.getString("PrefComment", getString(StringIds.eh)), 8, "…");
            text.setText(aStr);
            
            text = findViewById(ViewIds.fP);
            aStr = preferences.getString("PrefMeasTime02", getString(StringIds.fh));
            text.setText(findArrayValue(ArrayIds.p, ArrayIds.o, aStr));
            
            text = findViewById(ViewIds.gP);
            aStr = preferences.getString("PrefMeasTime03", getString(StringIds.gh));
            text.setText(findArrayValue(ArrayIds.p, ArrayIds.o, aStr));
            
            text = findViewById(ViewIds.hP);
            aStr = preferences.getString("PrefMeasTime04", getString(StringIds.hh));
            text.setText(findArrayValue(ArrayIds.p, ArrayIds.o, aStr));
            
            text = findViewById(ViewIds.iP);
            aStr = preferences.getString("PrefMeasTime05", getString(StringIds.ih));
            text.setText(findArrayValue(ArrayIds.p, ArrayIds.o, aStr));
            
            text = findViewById(ViewIds.jP);
            aStr = preferences.getString("PrefMeasTime06", getString(StringIds.jh));
            text.setText(findArrayValue(ArrayIds.p, ArrayIds.o, aStr));
            
            text = findViewById(ViewIds.lP);
            aStr = preferences.getString("PrefUndouUmu", getString(StringIds.lh));
            text.setText(findArrayValue(ArrayIds.r, ArrayIds.q, aStr));

            // ---- Dsmart データ連携ログインID -------------------------------------------------
            text =  findViewById(ViewIds.DO);
            aStr = preferences.getString("prefeSMBGLoginID", "");
            text.setText(aStr);
            
            text = findViewById(ViewIds.EO);
            aStr = preferences.getString("prefeSMBGLoginPassword", "");
            // The stored value is passed through AppState.decodePassword before it is shown; an
            // empty stored value stays the default "".
            aStr = AppState.decodePassword(aStr);
            text.setText(aStr);

            // ---- Dsmart データ連携 ----
            // ---- 自動同期 -------------------------------------------------------------------------
            aBool = (preferences.getBoolean("PrefDalvarenAutoDoukiFlg", false));
            if (aBool) {
                text = findViewById(ViewIds.CO);
                text.setText(getString(StringIds.Io));
            } else {
                text = findViewById(ViewIds.CO);
                text.setText(getString(StringIds.Ho));
            }

            // ---- クラウド ------------------------------------------------------------------------
            text = findViewById(ViewIds.MP);
            text.setText(preferences.getString("svt_pref1_edt_user_id", ""));

            text = findViewById(ViewIds.NP);
            // A stored empty string is treated like a missing key, so the row always shows a host.
            if  (preferences.getString("svt_pref1_edt_user_ip", UploadDataEncoder.serverHost).equals("")){
                text.setText(UploadDataEncoder.serverHost);
            }else {
                text.setText(preferences.getString("svt_pref1_edt_user_ip", UploadDataEncoder.serverHost));
            }

            // ---- Eメール --------------------------------------------------------------------------
            aBool = (preferences.getBoolean("PrefMailSendFlg", false));
            if (aBool) {
                text = findViewById(ViewIds.JO);
                text.setText(getString(StringIds.Io));
            } else {
                text = findViewById(ViewIds.JO);
                text.setText(getString(StringIds.Ho));
            }
            text = findViewById(ViewIds.IO);
            aStr = preferences.getString("PrefMailAddress", "");
            aStr = AppState.truncateWithSuffix(aStr, 15, "…");
            text.setText(aStr);

            // ---- データ連携 ----------------------------------------------------------------------
            // ---- 端末保存 -------------------------------------------------------------------------
            aBool = (preferences.getBoolean("PrefSDSaveFlg", false));
            if (aBool) {
                text =  findViewById(ViewIds.LO);
                text.setText(getString(StringIds.Io));
            } else {
                text =  findViewById(ViewIds.LO);
                text.setText(getString(StringIds.Ho));
            }
            text = findViewById(ViewIds.MO);
            aStr = preferences.getString("PrefSDSaveFolder", "");
            aStr = AppState.truncateWithSuffix(aStr, 14, "…");
            text.setText(aStr);

            // ---- 機種依存 ------------------------------------------------------------------------
            // ---- カメラサイズ --------------------------------------------------------------------
            if (AppState.imageSize.getWidth() != -1) {
                String sizeStr = String.valueOf(AppState.imageSize.getWidth()) + "x" + String.valueOf(AppState.imageSize.getHeight());
                text = findViewById(ViewIds.KO);
                text.setText(sizeStr);
            }else{
                text = findViewById(ViewIds.KO);
                text.setText("");
            }

            // ---- PDF出力先 -----------------------------------------------------------------------
            aStr = preferences.getString("PrefPDFOutMail1", "");
            text = findViewById(ViewIds.wP);
            text.setText(aStr);

            aStr = preferences.getString("PrefPDFOutMail2", "");
            text = findViewById(ViewIds.xP);
            text.setText(aStr);

            aStr = preferences.getString("PrefPDFOutMail3", "");
            text = findViewById(ViewIds.yP);
            text.setText(aStr);

            // ---- 自動調整モード ------------------------------------------------------------------
            aBool = (preferences.getBoolean("PrefDisplayMode", true));
            if (aBool) {
                text = findViewById(ViewIds.AO);
                text.setText(getString(StringIds.Rq));
            } else {
                text = findViewById(ViewIds.AO);
                text.setText(getString(StringIds.Qq));
            }

            // ---- データ入力拡張設定 --------------------------------------------------------------
            // ---- HID_BG002imp使用フラグ -----------------------------------------------------------
            aBool = (preferences.getBoolean("PrefHIDSanwaUse", false));
            if (aBool) {
                text = findViewById(ViewIds.dP);
                text.setText(getString(StringIds.bu));
            } else {
                text = findViewById(ViewIds.dP);
                text.setText(getString(StringIds.au));
            }

            // Defaults to 2 when the key has never been written.
            pos = preferences.getInt("BlconService",2);

            // Only 1 means the service is wanted; the default 2 and any other value stop it. When
            // the adapter is off, the "on" text is shown and the stored value stays 1, but the
            // service is not started.
            if(pos == 1) { // SharedPrefernces を オンの場合のみ
                final boolean isEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
                if(isEnabled) {
                    SharedPreferences.Editor ed = null;
                    // From API 31 (Android 12) bonded devices cannot be read without the
                    // BLUETOOTH_CONNECT runtime permission. Without it, only the permission
                    // request is made, and the text and service are left as they were.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Android12以上の場合
                        int bluetoothConnectPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                        if (bluetoothConnectPermission != PackageManager.PERMISSION_GRANTED) {
                            requestBluetoothPermissions();
                        } else {
                            // With no bonded meter the setting falls back to 2 and the service is
                            // stopped. This keeps the stored value in step with the label shown.
                            if (!hasBondedMeterDevice()) {
                                ((TextView) findViewById(ViewIds.eO)).setText(StringIds.fq);
                                ed = preferences.edit();
                                ed.putInt("BlconService", 2);
                                stopBlconService();
                                ed.commit();
                            } else {
                                ((TextView) findViewById(ViewIds.eO)).setText(StringIds.eq);
                                startBlconService();
                            }
                        }
                    } else {
                        // Android12未満の場合
                        if (!hasBondedMeterDevice()) {
                            ((TextView) findViewById(ViewIds.eO)).setText(StringIds.fq);
                            ed = preferences.edit();
                            ed.putInt("BlconService", 2);
                            stopBlconService();
                            ed.commit();
                        } else {
                            ((TextView) findViewById(ViewIds.eO)).setText(StringIds.eq);
                            startBlconService();
                        }
                    }
                }else{
                    ((TextView) findViewById(ViewIds.eO)).setText(StringIds.eq);
                }
            }else{
                ((TextView) findViewById(ViewIds.eO)).setText(StringIds.fq);
                stopBlconService();
            }

            // 星の評価ダイアログ表示
            aBool = (preferences.getBoolean("PrefReviewShowFlg", true));
            if ( aBool ) {
                text = findViewById(ViewIds.zO);
                text.setText(StringIds.Jq);
            } else {
                text = findViewById(ViewIds.zO);
                text.setText(StringIds.Kq);
            }
            // デモ機能 OneHealth
            aBool = (preferences.getBoolean("PrefDemoSmartOneHealthLoginCancel", false));
            if ( aBool ) {
                text = findViewById(ViewIds.wO);
                text.setText(StringIds.Mq);
            } else {
                text = findViewById(ViewIds.wO);
                text.setText(StringIds.Nq);
            }
            // OneHealth 接続先
            aBool = ( preferences.getBoolean( "PrefDemoSmartOneHealthServerSwitch", false ) );
            if ( aBool ) {
                text = findViewById(ViewIds.xO);
                text.setText(StringIds.Mq);
                // This row's layout is shown only while the server switch is on.
                oneHealthLayout.setVisibility( View.VISIBLE );
            } else {
                text = findViewById(ViewIds.xO);
                text.setText(StringIds.Nq);
                oneHealthLayout.setVisibility( View.GONE );
            }

            // お薬のアラーム時刻を表示
            text = findViewById(ViewIds.pP);
            text.setText( MedicineSetting.getAlarmTime( this ) + " " + getString( StringIds.mB ) );

            // 特別機能設定
            int nIndex = preferences.getInt( "PrefJikeiGraphMode", 2 );
            if (AppState.isWideLayout()){
                text = findViewById(ViewIds.vP);
                // Same length rule as the meal camera labels: at least 4 characters on wide
                // layouts and 6 otherwise. The default index is 2.
                text.setText(findArrayValue(ArrayIds.P, ArrayIds.O, String.valueOf( nIndex ) ).substring(0, 4));
            }else{
                text = findViewById(ViewIds.vP);
                text.setText(findArrayValue(ArrayIds.P, ArrayIds.O, String.valueOf( nIndex ) ).substring(0, 6));
            }

            specialLayout.setVisibility( View.VISIBLE );
            summaryLayout.setVisibility( View.VISIBLE );
            // In this mode the glucose sensor row is hidden and the walk widget label uses a
            // different text.
            if (ActivityChecker.isActive()) {
                glucoseSensorLayout.setVisibility(View.GONE);
                walkwidgetLabel.setText(StringIds.bq);
            }else {
                walkwidgetLabel.setText(StringIds.aq);
            }
            // Nl is shown only on wide layouts with a health link and hidden only when the layout
            // is neither phone nor tablet. In all other cases it keeps its current visibility, and
            // the displayMode 2 branch below can still hide it.
            if( AppState.isWideLayout() && AppState.isHealthLinked()) {
                ((LinearLayout)findViewById(ViewIds.Nl)).setVisibility(View.VISIBLE);
            }else if(!AppState.isPhoneLayout() && !AppState.isTablet() ){
                ((LinearLayout)findViewById(ViewIds.Nl)).setVisibility(View.GONE);
            }
			hiddenLayout.setVisibility( View.GONE );
			visibleLayout.setVisibility( View.VISIBLE );

			// Mode 2 hides these rows and replaces the header text. Any other value only changes
			// the header once onboarding is done.
			if (displayMode == 2){
				((TextView)findViewById(ViewIds.JK)).setText(getText(StringIds.EA));

				((LinearLayout)findViewById(ViewIds.jm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.jn)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Bl)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.gn)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Nm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Sm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.tm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Tm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.bn)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Dm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Ll)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.sn)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Al)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Ml)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Nl)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Ol)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.xm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.um)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.mr)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.rn)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Im)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.pm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.in)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Em)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.mm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.lq)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.go)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.qq)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.an)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.nm)).setVisibility(View.GONE);

                ((LinearLayout)findViewById(ViewIds.xm)).setVisibility(View.GONE);
			}else{
				//初回起動フラグ
				if (AppState.isOnboardingDone(SettingMain.this)) {
					text = findViewById(ViewIds.JK);
					text.setText(getText(StringIds.fB));
				}
			}

            // スマートウォッチ機能設定
            wearEnabled = AppState.isWearEnabled( this );

            if (ConnectivityChecker.isConnected() ||PackageChecker.isTrustedBuild() ) {

                // Failures in this block are caught here, so they do not reach the outer catch
                // that closes the screen.
                try {
                    // Defaults to true, so with no stored value the three rows are disabled and
                    // CsiiDispKbn is forced to 0 and written to the database. The CSII label near
                    // the top was filled from the value loaded before this write.
                    if (preferences.getBoolean("PrefWeCheckDisplayMode", true)) {
                        ((TextView) findViewById(ViewIds.BO)).setText(getString(StringIds.Tq));

                        findViewById(ViewIds.Iq).setEnabled(false);
                        findViewById(ViewIds.rP).setEnabled(false);
                        findViewById(ViewIds.sP).setEnabled(false);
                        ((TextView) findViewById(ViewIds.rP)).setTextColor(Color.parseColor("#FF888888"));
                        ((TextView) findViewById(ViewIds.sP)).setTextColor(Color.parseColor("#FF888888"));
                        graphPanel.setCsiiDispKbn(0);
                        graphPanel.update(AppState.metaDb);

                    } else {
                        ((TextView) findViewById(ViewIds.BO)).setText(getString(StringIds.Uq));

                        findViewById(ViewIds.Iq).setEnabled(true);
                        findViewById(ViewIds.rP).setEnabled(true);
                        findViewById(ViewIds.sP).setEnabled(true);
                        ((TextView) findViewById(ViewIds.rP)).setTextColor(Color.parseColor("#000000"));
                        ((TextView) findViewById(ViewIds.sP)).setTextColor(Color.parseColor("#70777F"));
                    }
                }catch (Exception e){
                    e.getMessage();
                }

            }

            // This runs after the displayMode branch, so these four rows stay hidden in this mode
            // whatever that branch did.
            if(ActivityChecker.isActive()){
                ((LinearLayout)findViewById(ViewIds.Nm)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(ViewIds.Ml)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(ViewIds.Im)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(ViewIds.Em)).setVisibility(View.GONE);
            }
		} catch( Exception ex ) {
			AppState.logError( "SettingMain updateSetting err. " + ex.getMessage() );
			finish();
		}
	}

	/**
	 * Only the value 2 changes the layout in updateSetting.
	 */
	private int displayMode;
	private boolean wearEnabled;

	protected LinearLayout
	settingLayout,
	glucoseSensorLayout,    // 血糖センサ情報
	libreLayout,			// フリースタイルリブレ
	libreRootLayout,		// フリースタイルリブレ メイン設定
	googleFitSyncLayout,	// googleFitSyncボタン
	nfcLayout,				// NFC利用状態の確認表示
	libreBackgroundLayout,
	graphLayout,
	specialLayout,
	contentLayout
	;

	private LinearLayout
	deviceLayout,
	statusLayout,
	i6hrcLayout,
	libreDetailLayout,		// フリースタイルリブレ 詳細設定
	libreOptionLayout,
	oneHealthLayout,		// OneHealth接続先関連のレイアウト
	dispModeLayout,
	mealCameraLayout,
	headerLayout,
	graphModeLayout,
	cameraSdLayout,
	demoLayout,
	googleFitLayout,		// googlefitボタン
	ixdadexLayout,			// デバイスOMRON
	summaryLayout,
	jawboneLayout,			// デバイスJawbone
	hiddenLayout,
	mediwalkLayout,			// メディウォークリニアレイアウト
	visibleLayout,
	mediwalkPanel,
	galleryLayout,
	aanddLayout,
	pdfLayout
	;

	/** タイトルラベル */
	private TextView
	titleText,
	walkwidgetLabel,
	fitbitLabel,
	tanitaLabel,
	aanddLabel,
	i6hrcLabel,
	googleFitLabel,
	googleFitSyncLabel,
	ixdadexLabel,
	jawboneLabel,
	mediwalkLabel
	;

	/** タイトルアイコン */
	private ImageView
	walkwidgetIcon,
	fitbitIcon,
	tanitaIcon,
	aanddIcon,
	i6hrcIcon,
	googleFitIcon,
	googleFitSyncIcon,
	ixdadexIcon,
	jawboneIcon,
	mediwalkIcon
	;

	private MetaSetting graphPanel;

	private int imageQuality;

	/**
	 * Set from detectActiveDeviceType on each refresh and reset to 0 when no integration is
	 * active.
	 */
	protected int activeDeviceType;

	/**
	 * Holds the preference key of the last enabled integration, or "" when none is active.
	 */
	protected String currentMode;

	private Handler uiHandler;
	private   String[] choiceLabels;

	private final int dialogTitleResId;
	private final int tempUnitCount;

	private boolean settingChanged;

	/**
	 * A Boolean object, not a primitive; the i6HRC cleanup above unboxes it.
	 */
	private Boolean pairingCheck;
}
