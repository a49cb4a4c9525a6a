/*
 * Draws a blood pressure graph for a scrollable date range. It can add a weight band above the
 * graph and walk-step or activity bars behind it, and it draws either point-and-line series or,
 * when graphMode is 2, one pair of day-cell bars per day. onCreate runs CreateInit, which reads
 * display modes from the default SharedPreferences, builds the paints, and registers the
 * layout-height listener. Each redraw then goes through redrawGraph, either on a BloodRedrawTask
 * that runs drawGraph or as a synchronous scale-only pass. drawGraph first calls initLayout, which
 * sets the shared geometry fields (plotLeft, plotTop, baselineY, bandTop and others), then calls
 * drawScale and the load*Range methods, and only then maps records through xPositionForDate and
 * the yPositionFor* helpers. The toggle buttons persist each mode to preferences, reset drawState
 * and request a redraw, while rotation stores the chosen orientation and reruns CreateInit.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.ActivityExtDayRecord;
import app.db.BloodPressureRecord;
import app.db.IxdadexTable;
import app.db.WeightRecord;

import device.FeatureFlags;
import esmbp.ActivityChecker;
import app.modes.AppVariantChecker;
import app.ixdadex.DataSyncTask;
import app.sync.ActivityType;
import app.sync.EntryComparator;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarGraphActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 血圧グラフ
 */
public class BloodGraph2 extends CalendarGraphActivity implements CalendarGraphActivity.GraphRefreshListener, TabConstants {

	/** プレミアムフラグ */
	private final boolean premiumFlag = FeatureFlags.isPremium();

	/** オプションフラグ */
	private final boolean optionFlag	= AppVariantChecker.isOfficialBuild();

	/** グラフ表示モード 2:カレンダー表示 */
	private int graphMode;

	/** 歩数表示モード 0:表示しない 1:表示する  */
	private int walkMode;

	/** 体重表示モード 0:表示しない 1:表示する	  */
	private int weightMode;

	/** 血圧Y軸最大値  */
	private int yAxisMax = 300;

	/** 血圧Y軸最小値  */
	private int yAxisMin = 0;

	/** 血圧Y軸ステップ */
	private int yAxisStep = 50;

	/** 血圧Y軸分割数	*/
	private int yDivisionCount = (yAxisMax - yAxisMin) / yAxisStep;

	/** 体重Y軸最大値  */
	private float valueMax = 51.5F;

	/** 体重Y軸最小値  */
	private float valueMin = 50F;

	/** 体重Y軸ステップ */
	private float valueStep = 0.5F;

	/** 体重Y軸分割数	*/
	private int valueDivisions = 3;

	/** 血圧グラフ下端Y座標 */
	private float baselineY;

	/** 表示/非表示ボタン */
	private Button walkModeButton;

	/** 表示/非表示ボタン */
	private Button weightModeButton;

	/** 回転ボタン */
	private Button rotationButton;

	/** 血圧軸数値 */
	private Paint noKeyValPaint;

	/** 血圧(上) 線 */
	private Paint upLinePaint;

	/** 血圧(下)*/
	private Paint lowLinePaint;

	/** 脈拍 線 */
	private Paint pulseLinePaint;

	/** 体重マーカー */
	private Paint markerPaint;

	/** 歩数軸数値 */
	private Paint rodLinePaint;

	/** 数値 */
	private Paint stepPaint;

	/** 歩数 棒 */
	private Paint rodPaint;

	/** 活動 棒 */
	private Paint rodBackPaint;

	/** 単位(小) */
	private Paint weightPaint;

	/** 単位 */
	private Paint weightUnitPaint;

	/** 活動軸数値 */
	private Paint valuePaint;

	/** 活動 単位 */
	private Paint activityUnitPaint;

	/** 四角形 */
	private Paint rectPaint;

	/** 四角形 背景 */
	private Paint recPaint;

	/** 脈拍マーカー */
	private Paint cirPaint;

	/** 線消し */
	private Paint cirPaint2;

	/** OMRON転送 */
	private DataSyncTask ixdadexHelper;

	/** 歩数基準最大値	  */
	private final int defaultWalkMax = 12000;

	/** 歩数基準ステップ	  */
	private final int defaultWalkStep = 3000;

	/** 歩数基準最小値	  */
	private final int defaultWalkMin = 0;

	/** 歩数スケール範囲   */
	private final int defaultWalkRange = 2000;

	/** 歩数基準ステップ	  */
	private final int defaultWalkUnit = 500;

	/** 歩数Y軸分割数	*/
	private final int defaultWalkDivisions = 6;

	/** 歩数Y軸最大値  */
	private int walkMax = 12000;

	/** 歩数Y軸最小値  */
	private int walkMin = 0;

	/** 歩数Y軸ステップ */
	private int walkStep = 2000;

	/** 歩数Y軸分割数	*/
	private int walkDivisions = 6;

	/** 活動基準最大値	  */
	private final int defaultActivityMax = 3600;

	/** 活動基準ステップ	  */
	private final int defaultActivityStep = 600;

	/** 活動基準最小値	  */
	private final int defaultActivityMin = 0;

	/** 活動スケール範囲   */
	private final int defaultActivityRange = 600;

	/** 活動基準ステップ	  */
	private final int defaultActivityUnit = 100;

	/** 活動Y軸最大値  */
	private int activityMax = 3600;

	/** 活動Y軸最小値  */
	private int activityMin = 0;

	/** 活動Y軸ステップ */
	private int activityStep = 600;

	/** 活動Y軸分割数	*/
	private int activityDivisions = (activityMax - activityMin) / activityStep;

	/** 体重基準最大値(単位0)	  */
	private final float defaultBpMaxScale = 51.5F;

	/** 体重基準最小値(単位0)	  */
	private final float defaultBpMinScale = 50F;

	/** 体重基準ステップ(単位0)	  */
	private final float defaultBpStep = 0.5F;

	/** 体重基準最大値(単位1)	  */
	private final float defaultWeightMaxScale = 113F;

	/** 体重基準最小値(単位1)	  */
	private final float defaultWeightMinScale = 110F;

	/** 体重基準ステップ(単位1)   */
	private final float defaultWeightStep = 1F;

	/** アイコンサイズ */
	private float iconSize = 36F;

	/** グラフ高さ取得リスナー */
	private ViewTreeObserver.OnGlobalLayoutListener heightListener;

	/**
	 * Runs from onCreate and again from Btn_Click_Rotation. Every step here therefore has to
	 * tolerate being repeated, which is why the layout listener is removed before a new one is
	 * added.
	 */
	@Override
	protected void CreateInit() {

		// Sync tasks are started before any view lookup, so they begin even if a later step in
		// this method throws.
		startIxdadexSync();

		// Both buttons must be looked up before loadModeButtons runs, because that method sets
		// their backgrounds straight away.
		walkModeButton		= (Button)findViewById(ViewIds.btnWalkMode);
		weightModeButton	= (Button)findViewById(ViewIds.btnWeightMode);

		// Sets graphMode, walkMode and weightMode from preferences. The graphMode checks just
		// below, and initLayout later, depend on these values.
		loadModeButtons();

		// カレンダーモードの初期縮尺
		if (graphMode == 2) {
			// In calendar mode the starting zoom is 2.0 with spacing 1. These inherited fields are
			// assigned before super.CreateInit runs.
			savedScale = 2.0F;
			savedSpacing = 1F;
		}

		// Runs the parent initialisation after the mode and scale fields are in place and before
		// the local cell sizes are set.
		super.CreateInit();

		// リスナー登録
		setRefreshListener(this);

		// 書き込みイベント用サイズ定義(基本サイズおよび縮尺単位)
		labelMargin		= 15F;

		// In calendar mode the base cell is iconSize (36) dp, so at density 2 cellWidth starts at
		// 72 px. isCellBelowDoubleSize later compares cellWidth against this base.
		if(graphMode == 2){
			baseCellSize	= iconSize;
			cellWidth		= baseCellSize * getMetrics().density;
		}

		// 範囲サイズ定義
		rangeLength		= defaultTotalSpan;

		// 窓の単位定義
		unitType		= 1;

		// 日時範囲の更新
		updateRangeForExpand(false);

		//リスナー更新
		onDataUpdated();

		// 左側軸用ペイント
		this.noKeyValPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Pressure axis labels are 13 dp; at density 2 that is 26 px. initLayout sets this size
		// again on every layout pass and drops it to 12 dp in landscape while the weight band is
		// shown.
		this.noKeyValPaint.setColor(Color.BLACK);
		this.noKeyValPaint.setTextSize(13F * getMetrics().density);

		// 歩数軸用ペイント
		this.rodLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Walk-count axis labels use the same colour as the low-pressure series.
		this.rodLinePaint.setColor(getResources().getColor(ColorIds.lowPressure));
		this.rodLinePaint.setTextSize(13F * getMetrics().density);

		// 単位用ペイント
		this.weightUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.weightUnitPaint.setColor(Color.BLACK);
		// drawGraph may shrink this paint when the secondary unit label overflows the header.
		// initLayout sets it back to 8 or 9 dp on the next pass.
		this.weightUnitPaint.setTextSize(8F * getMetrics().density);

		// 単位用ペイント(小)
		this.weightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.weightPaint.setColor(getResources().getColor(ColorIds.lowPressure));
		this.weightPaint.setTextSize(8F * getMetrics().density);

		// 上線用ペイント
		this.upLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.upLinePaint.setColor(getResources().getColor(ColorIds.highPressure));
		this.upLinePaint.setAntiAlias(true);
		// Line widths set here are only starting values; drawGraph resets them on each pass
		// according to isCellAboveBaseSize.
		this.upLinePaint.setStrokeWidth(1.5F * getMetrics().density);

		// 下線用ペイント
		this.lowLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.lowLinePaint.setColor(getResources().getColor(ColorIds.lowPressure));
		this.lowLinePaint.setAntiAlias(true);
		this.lowLinePaint.setStrokeWidth(1.5F * getMetrics().density);

		// 脈拍線用ペイント
		this.pulseLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.pulseLinePaint.setColor(getResources().getColor(ColorIds.pulse));
		this.pulseLinePaint.setAntiAlias(true);
		this.pulseLinePaint.setStrokeWidth(1.5F * getMetrics().density);

		// 体重記録マーカ用ペイント
		this.markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.markerPaint.setColor(getResources().getColor(ColorIds.weight));
		this.markerPaint.setAntiAlias(true);
		this.markerPaint.setStrokeWidth(1.5F * getMetrics().density);

		// 歩数棒用ペイント
		this.rodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.rodPaint.setAntiAlias(false);
		// Alpha 125 of 255 leaves bars about half transparent. Their colour comes from the shader
		// that drawGraph installs before each bar.
		this.rodPaint.setARGB(125, 0, 0, 0);

		// 活動棒用ペイント
		this.rodBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.rodBackPaint.setAntiAlias(false);
		// Works like rodPaint, but is used for activity bars, which always receive an orange
		// shader.
		this.rodBackPaint.setARGB(125, 0, 0, 0);

		// 活動軸用ペイント
		this.valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.valuePaint.setColor(getResources().getColor(ColorIds.activity));
		this.valuePaint.setTextSize(13F * getMetrics().density);

		// 活動単位用ペイント
		this.activityUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.activityUnitPaint.setColor(getResources().getColor(ColorIds.activity));
		this.activityUnitPaint.setTextSize(8F * getMetrics().density);

		// 数値用ペイント
		this.stepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.stepPaint.setColor(Color.BLACK);
		this.stepPaint.setTextSize(11F * getMetrics().density);

		// 四角線
		this.rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.rectPaint.setColor(getResources().getColor(ColorIds.pressureBar));
		// Shared between outlined and filled rectangles, so drawGraph sets style and stroke width
		// again before each use.
		this.rectPaint.setAntiAlias(false);

		// 四角用
		this.recPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Fills an outlined rectangle with white first, so grid lines do not show through the
		// hollow bar.
		this.recPaint.setColor(Color.WHITE);
		this.recPaint.setAntiAlias(false);

		// マーカー用
		this.cirPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.cirPaint.setColor(getResources().getColor(ColorIds.calendarPulse));
		this.cirPaint.setAntiAlias(true);
		// Used for the calendar-mode pulse markers and for the line joining them.
		this.cirPaint.setStrokeWidth(1.5F * getMetrics().density);

		// 線用潰し
		this.cirPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.cirPaint2.setAntiAlias(false);
		// Paints in the graph background colour. In calendar mode it is drawn along a bar's top
		// edge before the tinted line, covering what was there.
		this.cirPaint2.setColor(getResources().getColor(ColorIds.graphBackground));
		this.cirPaint2.setStrokeWidth(1F * getMetrics().density);

		// 回転ボタン
		rotationButton = (Button)findViewById(ViewIds.btnRotation);

		// 幅測定用の最大値を定義
		String lowTextSample = "99999";
		// The header column is sized for whichever is wider: "99999" in the 13 dp axis paint, or
		// the bracketed unit in the 8 dp unit paint.
		String unitTextSample = "(" + getResources().getString(StringIds.bloodUnit) + ")";
		Paint samplePaint;

		// Widths are truncated to int before comparing. If both truncate to the same value, the
		// unit label and unit paint are used.
		if(((int)this.noKeyValPaint.measureText(lowTextSample)) > ((int)this.weightUnitPaint.measureText(unitTextSample)))
			samplePaint = this.noKeyValPaint;
		else {
			samplePaint = this.weightUnitPaint;
			// Switches the sample text so the width below is measured with the string that matches
			// the chosen paint.
			lowTextSample = "(" + getResources().getString(StringIds.bloodUnit) + ")";
		}

		// 軸イメージ幅 余白を追加する
		int width = (int)((samplePaint.measureText(lowTextSample)) + 10F * getMetrics().density);
		// Example: a sample measuring 70 px at density 2 gives a header 70 + 20 = 90 px wide,
		// filling the parent's height.
		headerImage.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT));

		// 表示モード読込
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default true means portrait unless the user has stored landscape through
		// Btn_Click_Rotation.
		boolean vertical = preferences.getBoolean("PrefBloodPressureGraphRotVertical", true);

		// 好み確認
		if(!vertical){
			// Requesting an orientation can trigger a configuration change. The button icon is
			// updated to show the orientation now requested.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	// 横フラグ指定
			rotationButton.setBackgroundResource(DrawableIds.rotateLandscape);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		// 縦フラグ指定
			rotationButton.setBackgroundResource(DrawableIds.rotatePortrait);
		}

		// レイアウトの高さを取得
		ViewTreeObserver vto = graphView.getViewTreeObserver();
		// Without this removal each rotation-driven CreateInit would add another listener to the
		// same observer.
		if(heightListener != null) vto.removeGlobalOnLayoutListener(heightListener);
		heightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// graphHeight is refreshed on every global layout pass, and initLayout reads it to
				// place the bands.
				graphHeight = (float)graphView.getHeight();
			}
		};
		// Until the first layout pass fires, graphHeight keeps whatever value it already held.
		vto.addOnGlobalLayoutListener(heightListener);

		//TAB切替
		openTab(this, TabType.TAB_GRAPH, AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodDisp");

		// プレミアム or オプションなら PDF出力が使える。
		if (premiumFlag || optionFlag) {
			// View を表示状態にする
			FrameLayout frame = (FrameLayout) findViewById(ViewIds.pdfFrame);
			// The PDF button is wired only when the layout contains the PDF frame.
			if (frame != null) {
				frame.setVisibility(View.VISIBLE);
				// リスナー設定
				View pdfOption = findViewById(ViewIds.btnPdf);
				pdfOption.setOnClickListener(view -> {
					openPdfOut(view);
				});
			}
		}

		// プレミアム or オプションならテキスト変更
		if (FeatureFlags.isPremium() || AppVariantChecker.isOfficialBuild()) {
			// Checks the premium and official-build conditions through direct calls, rather than
			// through the premiumFlag and optionFlag fields.
			TextView tv = (TextView) findViewById(ViewIds.titleText);
			tv.setText(this.getString(StringIds.titleFull));
		}
	}

	/**
	 * In premium or official builds, Back while in landscape first rotates to portrait. Only a
	 * Back in portrait, or in other builds, reaches the parent handling.
	 */
	@Override
	public void BtnBack_Click(View view) {
		if (premiumFlag || optionFlag) {
			// 横表示のときは縦表示に戻す
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Rotation reruns CreateInit and stores the portrait preference, so the next Back
				// goes to the parent.
				Btn_Click_Rotation(view);
				return;
			}
		}
		super.BtnBack_Click(view);
	}

	/**
	 * 歩数表示・非表示ボタン
	 * @param view
	 */
	public void BtnWalkMode_Click(View view) {
		// 描画中はスルー
		if(busy) return;

		// The previous mode is read from preferences rather than from the walkMode field. Any
		// exception in this block is swallowed, leaving the old state.
		try{
			// 歩数表示モード変更
			CalendarGraphActivity.preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// A stored value of 0 switches the mode on; any other value switches it off.
			walkMode	= CalendarGraphActivity.preferences.getInt("PrefBloodGraphWalkMode", 0);
			if(walkMode == 0){
				walkMode = 1;
				walkModeButton.setBackgroundResource(DrawableIds.walkOn);

				// When PrefActivityDisp is 1 and PrefActivityDisp2 is 0, the activity icon
				// replaces the walk icon. This is the same condition drawGraph uses to choose
				// activity bars.
				if((PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1)
						&& (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0))
				{
					walkModeButton.setBackgroundResource(DrawableIds.activityOn);
				}
			}else{
				walkMode = 0; 
				walkModeButton.setBackgroundResource(DrawableIds.walkOff);

				if((PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1)
					&& (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0))
				{	walkModeButton.setBackgroundResource(DrawableIds.activityOff);
				}
			}
		
			// 歩数表示モード 保存
			SharedPreferences.Editor editor = CalendarGraphActivity.preferences.edit();
			// commit writes synchronously, so a rotation-triggered loadModeButtons reads the new
			// mode back.
			editor.putInt("PrefBloodGraphWalkMode", walkMode);
			editor.commit();

			//更新状態をクリア
			this.drawState = 0;
			
			//描画再開
			this.redrawGraph(true, true, true);			
		}catch (Exception e) {}
	}

	/**
	 * 体重表示・非表示ボタン
	 * @param view
	 */
	public void BtnWeightMode_Click(View view) {
		// 描画中はスルー
		if(busy) return;

		// Same toggle pattern as the walk button, with no activity variant of the icon.
		try{
			// 体重表示モード変更
			CalendarGraphActivity.preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// The stored value, not the current field, decides the new state: 0 becomes 1,
			// anything else becomes 0.
			weightMode = CalendarGraphActivity.preferences.getInt("PrefBloodGraphWeightMode", 0);
			if(weightMode == 0){
				weightMode = 1;
				weightModeButton.setBackgroundResource(DrawableIds.weightOn);
			}else{
				weightMode = 0; 
				weightModeButton.setBackgroundResource(DrawableIds.weightOff);
			}

			// 体重表示モード 保存
			SharedPreferences.Editor editor = CalendarGraphActivity.preferences.edit();
			// Stored so loadModeButtons restores the weight band after rotation or the next
			// launch.
			editor.putInt("PrefBloodGraphWeightMode", weightMode);
			editor.commit();

			//更新状態をクリア
			this.drawState = 0;

			//描画再開
			this.redrawGraph(true, true, true);			
		}catch (Exception e) {}
	}

	/**
	 * 回転ボタン選択時
	 */
	public void Btn_Click_Rotation(View view) {

		// Landscape switches to portrait. Every other configuration value, including undefined,
		// switches to landscape.
		try{
			// 現在の向き取得
			int orientation = getResources().getConfiguration().orientation;

			// bcf is true when portrait is requested. This matches the "vertical" meaning
			// CreateInit gives the stored key.
			boolean bcf;

			// 縦/横 切替処理
			switch(orientation){
				// Portrait is requested here; the button icon changes to match.
				case Configuration.ORIENTATION_LANDSCAPE:	// 横表示時

					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					rotationButton.setBackgroundResource(DrawableIds.rotatePortrait);
					bcf = true;
					break;
				// Portrait, square and undefined orientations all fall through to landscape here.
				default:	// 縦表示時

					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					rotationButton.setBackgroundResource(DrawableIds.rotateLandscape);
					bcf = false;

					break;
			}

			// 向き情報を保持
			SharedPreferences.Editor editor = CalendarGraphActivity.preferences.edit();
			// Uses the preferences instance that CreateInit and loadModeButtons assigned to the
			// shared static field.
			editor.putBoolean("PrefBloodPressureGraphRotVertical", bcf);
			editor.commit();

			// Requests a collection before the full reinitialisation, which allocates new paints
			// and bitmaps.
			System.gc();	// ガベージコレクション
			// Full re-initialisation. This repeats startIxdadexSync, the paint setup, the layout
			// listener registration and the tab setup.
			CreateInit();	// 全初期化
		}catch (Exception e) {
			// Exceptions are read and discarded, so a failed rotation leaves the current
			// orientation and state unchanged.
			e.getMessage();
		}
	}

	/**
	 * タブ生成
	 */
	public void openTab(Activity activity, TabType type, String className, String activityName){

		// Tab wiring is delegated entirely to TabNavigation, with this activity passed as the
		// first argument.
		TabNavigation.setupTabSwitch(this, activity, type, className, activityName);
	}

	/**
	 * Decides whether per-point value text and half-day grid lines are drawn. Example: base 36 dp
	 * at density 2 is 72 px, so calendar mode needs cellWidth of at least 126 px and the other
	 * modes at least 144 px.
	 */
	@Override
	protected boolean isCellBelowDoubleSize() {

		// Stays false until cellWidth reaches the mode's threshold.
		boolean isCellBelowDouble = false;

		//カレンダーモードの場合は条件を変える
		if(graphMode == 2){

			// The calendar threshold is 1.75 times the base cell, lower than the 2 times used by
			// the line modes.
			if(((baseCellSize * getMetrics().density) * 1.75F) <= cellWidth){
				isCellBelowDouble = true;
			}

		}else{

			// Line modes need the cell to be at least twice its base width.
			if(((baseCellSize * getMetrics().density) * 2F) <= cellWidth){
				isCellBelowDouble = true;
			}
		}

		// drawScale and drawGraph both call this on every pass, so the result follows the current
		// zoom.
		return isCellBelowDouble;
	}

	/**
	 * X座標取得
	 */
	private float xPositionForDate(Date startDate, Date date, int hour, int minute) {

		// If anything below throws, 0 is returned and the point lands on the canvas left edge.
		float mParaX = 0.0F; //X座標

		try{
			// Counts whole days from startDate to date. The hour and minute then add fractions of
			// one day's width.
			int days = AppState.daysBetweenDates(date, startDate);
			// plotWidth / periodCount is the pixel width of one day, split further by hour and
			// minute. Example: 700 px over 7 days is 100 px per day, so day 2 at 06:00 lands at
			// plotLeft + 200 + 25.
			mParaX = this.plotLeft + this.plotWidth / this.periodCount * days
					+ this.plotWidth / (this.periodCount * 24.0F) * hour
					+ this.plotWidth / (this.periodCount * 1440.0F) * minute;
		}catch (Exception e) {
		}

		// Both the line series and calendar bars pass through here, so they share one horizontal
		// scale.
		return mParaX;
	}

	/**
	 * 血圧Y軸Y座標取得
	 */
	private float yPositionForBp(int value) {

		// Maps a pressure or pulse value into the pressure band. baselineY is the bottom edge,
		// plotTop is the top edge, and plotHeight is their distance, all set in initLayout.
		float mParaY = 0.0F; //Y座標

		// Values at or below yAxisMin pin to the baseline, and values at or above yAxisMax pin to
		// plotTop. Nothing is drawn outside the pressure band.
		try{
			//下限値非表示の場合
			if(value <= this.yAxisMin){
				// Covers zero, missing and below-range readings alike.
				mParaY = this.baselineY;
			}else{
				//上限値非表示の場合
				if(value >= this.yAxisMax){
					// Large readings are clamped to the top edge instead of leaving the band.
					mParaY = this.plotTop;
				}else{
					// Example: min 50, max 200, plotHeight 300, baselineY 400. A value of 125 maps
					// to 400 − 75 × 300 / 150 = 250.
					mParaY = this.baselineY - (value - this.yAxisMin) * this.plotHeight / (this.yAxisMax - this.yAxisMin);
				}
			}
		}catch (Exception e) {
		}

		return mParaY;
	}

	/**
	 * 歩数Y軸Y座標取得
	 */
	private float yPositionForActivity(long value) {

		// Maps walk step counts into the same vertical band as pressure, scaled by walkMin and
		// walkMax from loadWalkRange.
		float mParaY = 0.0F; //Y座標

		try{
			//下限値非表示の場合
			if(value <= this.walkMin){
				mParaY = this.baselineY;
			}else{
				//上限値非表示の場合
				if(value >= this.walkMax){
					mParaY = this.plotTop;
				}else{
					// Example: with walkMax 12000 and walkMin 0, a value of 6000 sits exactly
					// halfway between baselineY and plotTop.
					mParaY = this.baselineY - (value - this.walkMin) * this.plotHeight / (this.walkMax - this.walkMin);
				}
			}
		}catch (Exception e) {
		}

		return mParaY;
	}

	/**
	 * 体重Y軸Y座標取得
	 */
	private float yPositionForWeight(float value) {

		// Returns 0 if anything throws, which is the canvas top.
		float mParaY = 0.0F; //Y座標

		try{
			//下限値非表示の場合
			if(value <= this.valueMin){
				// The weight band has bandBottom as its bottom, bandTop as its top and
				// bandHeight as its height. The band sits above the pressure band.
				mParaY = this.bandBottom;
			}else{
				//上限値非表示の場合
				if(value >= this.valueMax){
					// Weights at or above valueMax pin to the band's top edge.
					mParaY = this.bandTop;
				}else{
					// Example: min 50, max 51.5, bandHeight 90, bandBottom 100. A weight of 51.0
					// maps to 100 − 1.0 × 90 / 1.5 = 40.
					mParaY = this.bandBottom - (value - this.valueMin) * this.bandHeight / (this.valueMax - this.valueMin);
				}
			}
		}catch (Exception e) {
		}

		return mParaY;
	}

	/**
	 * 活動Y軸Y座標取得
	 * @param value
	 * @return
	 */
	protected float yPositionForSteps(double value) {

		// Maps activity totals into the pressure band using the range that loadActivityRange sets.
		float mParaY = 0.0F; //Y座標

		try{
			//下限値非表示の場合
			if(value <= this.activityMin){
				mParaY = this.baselineY ;
			}else{
				//上限値非表示の場合
				if(value >= this.activityMax){
					mParaY = this.plotTop;
				}else{
					// Example: activityMax 3600 and min 0 put a value of 1800 halfway between
					// baselineY and plotTop.
					mParaY = (float)(this.baselineY - ((value - this.activityMin) * this.plotHeight / (this.activityMax - this.activityMin)));
				}
			}
		}catch (Exception e) {
		}

		return mParaY;
	}


	/**
	 * Makes the rotation button unclickable from the start of background drawing until
	 * onPostExecute, so a rotation cannot run CreateInit while drawGraph is working.
	 */
	public class BloodRedrawTask extends CalendarGraphActivity.RedrawTask {

		/**
		 * The animation flags are passed through to the parent task unchanged.
		 */
		public BloodRedrawTask(Context context, boolean animationCompleted, boolean updateAnimation) {
			super(context, animationCompleted, updateAnimation);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The parent's post-execution work runs first; the rotation button is then made
			// clickable again.
			super.onPostExecute(result);
			rotationButton.setClickable(true);
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// Disabled before drawGraph starts, so it stays disabled for the whole background
			// pass.
			rotationButton.setClickable(false);

			try {
				// Passes the inherited redrawTopLabel flag through as drawGraph's argument.
				drawGraph(this.redrawTopLabel);

				// 中断
				if (isCancelled()) {
					// Cancellation is checked only after drawGraph has finished, and it is
					// reported as -1.
					return -1;
				}

			} catch (Exception e) {
				// Exceptions are reported with a toast, and the task still returns 0.
				Toast.makeText(getBaseContext(), "doInBackground Exception", Toast.LENGTH_LONG).show();

			}

			// 0 signals normal completion to onPostExecute.
			return 0;
		}
	}

	/**
	 * 再描画
	 * @param doSleep
	 * @param animationCompleted
	 * @param updateAnimation
	 */
	@Override
	public void refresh(boolean doSleep, boolean animationCompleted, boolean updateAnimation) {
		// The GraphRefreshListener callback that CreateInit registers. It forwards unchanged to
		// redrawGraph.
		redrawGraph(doSleep, animationCompleted, updateAnimation);
	}

	/**
	 * With doSleep set, drawing is handed to a BloodRedrawTask, but only when no draw is already
	 * marked busy. Otherwise a synchronous pass redraws the bitmaps and scale and posts them to
	 * the surface.
	 */
	public void redrawGraph(boolean doSleep, boolean animationCompleted, boolean updateAnimation) {

		try {
			//初期化
			onLayoutReady();

			//キャンバスに割り当て
			surfaceCanvas = surfaceHolder.lockCanvas();

			// The surface canvas is locked before either branch runs.
			if (doSleep) {
				//描画中
				if(busy == false){
					// busy is set before the task starts, so further button clicks and refresh
					// calls skip starting another task.
					busy = true;
					// The animation flags reach the task; drawGraph itself runs inside
					// doInBackground.
					redrawTask = new BloodRedrawTask(this, animationCompleted, updateAnimation);
					redrawTask.execute();
				}
			} else {
				// Order matters: bitmaps first, then the axis grid, then the snap position.
				initBitmaps(false, updateAnimation);
				// Reruns initLayout and drawScale only. Data series are not drawn on this path.
				redrawScale();
				// The snap position must be computed after the scale redraw, because it uses the
				// updated geometry.
				scrollPosition = computeSnapPosition();

				// Control state is refreshed before the frame is posted.
				refreshControls();

				// Drawing the bitmap at −scrollPosition shifts it left, so the visible part starts
				// at the scroll offset.
				surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * -1, 0, null);
				// Posting releases the canvas lock taken above.
				surfaceHolder.unlockCanvasAndPost(surfaceCanvas);

				// The range label is updated after the frame has been posted.
				updateRangeLabel();

				//リスナー更新
				onDataUpdated();
			}
		} catch (Exception e) {
			// If drawing failed after the lock, the canvas is posted so the surface is not left
			// locked; the listener is still notified.
			if (surfaceCanvas != null) {
				try { surfaceHolder.unlockCanvasAndPost(surfaceCanvas); } catch (Exception ex) {}
			}

			//リスナー更新
			onDataUpdated();

			// The user sees a toast, and the frame drawn before the failure remains.
			Toast.makeText(getBaseContext(), "ReDraw Exception", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * グラフ描画
	 */
	private boolean drawGraph(boolean animationCompleted) {

		// Draws legends, axis labels, weight, walk or activity bars, and pressure data onto
		// graphCanvas and headerCanvas. Any exception ends drawing and returns false, leaving
		// whatever was already drawn.
		try {

			// Activity bars are used instead of walk bars only when PrefActivityDisp is 1 and
			// PrefActivityDisp2 is 0.
			boolean activity = false;

			//活動数表示フラグ
			if((PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1) && 
				(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0)){

				activity = true;
			}

			// Waits 200 ms before measuring; an interrupt just ends the wait early.
			try {
				//描画待ち
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				//スルー
			}

			//初期化
			initLayout();

			//軸描画
			drawScale();

			// The header is cleared on every pass because all axis labels are drawn again below.
			headerCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));

			// レイアウト定義
			float lineSpacing2;
			// The versial factors scale label offsets by noKeyValPaint or rodLinePaint text size.
			// Example in portrait at 26 px: pressure labels sit 26 px below their line, units 45.5
			// px below, the secondary unit 62.4 px below.
			float versial1;
			float versial2;
			float versial3;

			// 横表示時設定
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				// In landscape, walk and activity labels sit directly on their grid line.
				lineSpacing2	= getMetrics().density * 0F;

				versial1		= 1.25F;
				versial2		= 2F;
				versial3		= 1.4F;
			}else{
				// In portrait, walk and activity labels below the top one are raised 2 dp.
				lineSpacing2	= -2F * getMetrics().density;

				versial1		= 1.0F;
				versial2		= 2.4F;
				versial3		= 1.75F;
			}

			//体重モード
			if(weightMode == 1){

				// The weight legend item is placed left of every pressure legend item. The 6 dp
				// multiplier counts the items to its right plus its own gap: 4 in line mode, 5 in
				// calendar mode.
				if(this.graphMode != 2)
				{
					// The legend is right-aligned at plotRight. Each item's x is found by
					// measuring its own label plus every label to its right, including the
					// full-width-space separators, plus 6 dp per remaining item. Changing a label
					// or separator moves every item to its left.
					String upText = getString(StringIds.legendWeight) + "　　" + getString(StringIds.legendHigh) + "　　" + getString(StringIds.legendLow) + "　　" + getString(StringIds.legendPulse);

					// Every legend dot is centred at 0.8 × text size and has its text baseline at
					// 1.2 × text size, so dot and label share one row.
					this.markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
					// The dot sits 6 dp left of the weight text, which starts at plotRight minus
					// the whole legend string width minus 18 dp.
					graphCanvas.drawCircle(this.plotRight - (this.smallTextPaint.measureText(upText) + getMetrics().density * 6F * 4F), this.smallTextPaint.getTextSize() * 0.8F, getMetrics().density * 3F, this.markerPaint);
					graphCanvas.drawText(getString(StringIds.legendWeight), this.plotRight - (this.smallTextPaint.measureText(upText) + getMetrics().density * 6F * 3F), this.smallTextPaint.getTextSize() * 1.2F, this.smallTextPaint);
				}
				else
				{
					// The calendar legend lists weight, open bar, solid bar, medicine and pulse,
					// so five spacing units are reserved.
					String upText = getString(StringIds.legendWeight) + "　　" + getString(StringIds.legendOpenBar) + "　　" + getString(StringIds.legendSolidBar) + "　　" + getString(StringIds.legendMedicine) + "　　" + getString(StringIds.legendPulse);

					this.markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

					// The dot goes 6 dp left of the weight text, just as in line mode.
					graphCanvas.drawCircle(this.plotRight - (this.smallTextPaint.measureText(upText) + getMetrics().density * 6F * 5F), this.smallTextPaint.getTextSize() * 0.8F, getMetrics().density * 3F, this.markerPaint);
					graphCanvas.drawText(getString(StringIds.legendWeight), this.plotRight - (this.smallTextPaint.measureText(upText) + getMetrics().density * 6F * 4F), this.smallTextPaint.getTextSize() * 1.2F, this.smallTextPaint);
				}
			}

			//凡例
			if(this.graphMode != 2)
			{
				//血圧(上)
				String upText = getString(StringIds.legendHigh) + "　　" + getString(StringIds.legendLow) + "　　" + getString(StringIds.legendPulse);
				// Example for the last item: the pulse dot is drawn at plotRight − (width of the
				// pulse label + 6 dp), and its text at plotRight − width. The legend therefore
				// ends exactly at the right edge.
				this.upLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				// The systolic dot goes 6 dp left of its label, which starts at plotRight minus
				// the width of all three labels minus 12 dp.
				graphCanvas.drawCircle(this.plotRight - (this.smallTextPaint.measureText(upText) + getMetrics().density * 6F * 3F), this.smallTextPaint.getTextSize() * 0.8F, getMetrics().density * 3F, this.upLinePaint);
				graphCanvas.drawText(getString(StringIds.legendHigh), this.plotRight - (this.smallTextPaint.measureText(upText) + getMetrics().density * 6F * 2F), this.smallTextPaint.getTextSize() * 1.2F, this.smallTextPaint);

				//血圧(下)
				String lowText = getString(StringIds.legendLow) + "　　" + getString(StringIds.legendPulse);
				// The diastolic item is measured from its own label through the pulse label, so it
				// follows the item to its right.
				this.lowLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				graphCanvas.drawCircle(this.plotRight - (this.smallTextPaint.measureText(lowText) + getMetrics().density * 6F * 2F), this.smallTextPaint.getTextSize() * 0.8F, getMetrics().density * 3F, this.lowLinePaint);
				graphCanvas.drawText(getString(StringIds.legendLow), this.plotRight - (this.smallTextPaint.measureText(lowText) + getMetrics().density * 6F * 1F), this.smallTextPaint.getTextSize() * 1.2F, this.smallTextPaint);

				//脈拍用
				String pulseText = getString(StringIds.legendPulse);
				// The pulse dot is 6 dp left of a label that ends at plotRight.
				this.pulseLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				graphCanvas.drawCircle(this.plotRight - (this.smallTextPaint.measureText(pulseText) + getMetrics().density * 6F * 1F), this.smallTextPaint.getTextSize() * 0.8F, getMetrics().density * 3F, this.pulseLinePaint);
				graphCanvas.drawText(getString(StringIds.legendPulse), this.plotRight - (this.smallTextPaint.measureText(pulseText) + getMetrics().density * 6F * 0F), this.smallTextPaint.getTextSize() * 1.2F, this.smallTextPaint);
			}
			else
			{
				//枠のみの四角
				String upText = getString(StringIds.legendOpenBar) + "　　" + getString(StringIds.legendSolidBar) + "　　" + getString(StringIds.legendMedicine) + "　　" + getString(StringIds.legendPulse);

				// The box is 9 dp wide, with its top at 1.2 × text size and its bottom at 3 dp,
				// aligned with the open-bar label row.
				RectF rectByBottom = new RectF(this.plotRight - (this.smallTextPaint.measureText(upText) + getMetrics().density * 6F * 4F), 
						this.smallTextPaint.getTextSize() * 1.2F, 
						this.plotRight - (this.smallTextPaint.measureText(upText) + getMetrics().density * 6F * 4F) + getMetrics().density * 9F, 
						getMetrics().density * 3F);

				//線
				graphCanvas.drawRect(rectByBottom, this.recPaint);
				// The box is filled white first, then outlined with a 2 dp stroke, which gives the
				// legend sample the same look as a hollow bar.
				this.rectPaint.setStyle(Paint.Style.STROKE);
				this.rectPaint.setStrokeWidth(getMetrics().density * 2F);
				graphCanvas.drawRect(rectByBottom, this.rectPaint);

				// The label starts 12 dp right of the box's left edge.
				graphCanvas.drawText(getString(StringIds.legendOpenBar), this.plotRight - (this.smallTextPaint.measureText(upText) + getMetrics().density * 6F * 2F), this.smallTextPaint.getTextSize() * 1.2F, this.smallTextPaint);

				//塗りつぶし四角
				String lowText2 = getString(StringIds.legendSolidBar) + "　　" + getString(StringIds.legendMedicine) + "　　" + getString(StringIds.legendPulse);

				// The solid-bar sample sits one spacing unit further right, measured from the
				// remaining three labels.
				RectF rectByBottom2 = new RectF(this.plotRight - (this.smallTextPaint.measureText(lowText2) + getMetrics().density * 6F * 3F), 
						this.smallTextPaint.getTextSize() * 1.2F, 
						this.plotRight - (this.smallTextPaint.measureText(lowText2) + getMetrics().density * 6F * 3F) + getMetrics().density * 9F, 
						getMetrics().density * 3F);

				// FILL is set here because rectPaint was left in STROKE by the box above.
				this.rectPaint.setStyle(Paint.Style.FILL);
				graphCanvas.drawRect(rectByBottom2, this.rectPaint);
				// The solid-bar label starts 12 dp right of its sample box.
				graphCanvas.drawText(getString(StringIds.legendSolidBar), this.plotRight - (this.smallTextPaint.measureText(lowText2) + getMetrics().density * 6F * 1F), this.smallTextPaint.getTextSize() * 1.2F, this.smallTextPaint);

				//アイコン用
				String iconText = getString(StringIds.legendMedicine) + "　　" + getString(StringIds.legendPulse);

				//画像生成
				Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), DrawableIds.medicineIcon), (int)(this.smallTextPaint.getTextSize() * 1.2F), (int)(this.smallTextPaint.getTextSize() * 1.2F), true);

				//描画
				graphCanvas.drawBitmap(bmp, this.plotRight - (this.smallTextPaint.measureText(iconText) + getMetrics().density * 6F * 3F), this.smallTextPaint.getTextSize() * 1.2F - this.smallTextPaint.getTextSize(), null);
				// The icon above is a square 1.2 × text size wide, with its top at 0.2 × text size
				// so it shares the text row. This label starts 12 dp right of the icon's left
				// edge.
				graphCanvas.drawText(getString(StringIds.legendMedicine), this.plotRight - (this.smallTextPaint.measureText(iconText) + getMetrics().density * 6F * 1F), this.smallTextPaint.getTextSize() * 1.2F, this.smallTextPaint);

				//脈拍用
				String pulseText = getString(StringIds.legendPulse);
				// Same pulse item as in line mode, drawn last so it ends at plotRight.
				this.pulseLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				graphCanvas.drawCircle(this.plotRight - (this.smallTextPaint.measureText(pulseText) + getMetrics().density * 6F * 1F), this.smallTextPaint.getTextSize() * 0.8F, getMetrics().density * 3F, this.pulseLinePaint);
				graphCanvas.drawText(getString(StringIds.legendPulse), this.plotRight - (this.smallTextPaint.measureText(pulseText) + getMetrics().density * 6F * 0F), this.smallTextPaint.getTextSize() * 1.2F, this.smallTextPaint);
			}

			// Y値の設定値を取得
			loadBpRange();

			// 歩数・活動基準値
			if(walkMode == 1){
				// The walk or activity range must be loaded before the pressure grid loop, because
				// that loop prints labels from walkStep or activityStep.
				if(activity){

					// Sets activityMax and activityStep to cover the largest activity total in the
					// current range.
					loadActivityRange();

				}else{

					// Sets walkMax and walkStep to cover the largest step count in the current
					// range.
					loadWalkRange();
				}
			}

			// 体重基準値
			if(weightMode == 1){

				// valueMin, valueStep and valueMax must be set before the tick loop and the marker
				// mapping read them.
				loadWeightRange();

				// The dash pattern is 2 px drawn, 2 px skipped.
				DashedLine dashedLineBottom = new DashedLine(new float[]{ 2, 2 });
				/*************************************************************************************************
				 * 体重用表示処理START
				 **************************************************************************************************/
				for(int i = 0; i <= this.valueDivisions ; i++){

					// Draws valueDivisions + 1 ticks from the band top down. Only the inner ticks
					// are dashed, because drawScale already drew the band border.
					Point p_0 = new Point();
					Point p_1 = new Point();

					//種類別のライン
					p_0.set((int)(plotLeft), (int)(this.bandTop + ((this.bandHeight / valueDivisions) * i)));
					// Tick i runs from the top (i = 0) to the bottom (i = valueDivisions) in equal
					// steps of bandHeight / valueDivisions.
					p_1.set((int)(plotRight), (int)(this.bandTop + ((this.bandHeight / valueDivisions) * i)));

					//線のプロット
					if(i != 0 &&
						i != this.valueDivisions)
					{
						// With the default three divisions, two dashed lines split the weight
						// band.
						dashedLineBottom.drawDashedLine(
								graphCanvas,
								thinGridPaint,
								p_0,
								p_1);
					}

					//計算
					BigDecimal bd = new BigDecimal(((this.valueDivisions - i) * this.valueStep) + valueMin);

					//桁数指定
					String str = String.valueOf(bd.setScale(1, BigDecimal.ROUND_HALF_UP));

					//Y目盛りの左横値プロット
					if(i == 0){

						// Labels read (valueDivisions − i) × valueStep + valueMin, rounded half-up
						// to one decimal. Example: min 50, step 0.5 gives 51.5 at the top tick and
						// 50.0 at the bottom. They are right-aligned 5 dp inside the header.
						headerCanvas.drawText(str, this.headerImage.getWidth() - this.noKeyValPaint.measureText(str) - 5F * getMetrics().density, p_0.y + 2F * getMetrics().density, this.noKeyValPaint);

					}else if(i == this.valueDivisions){
						// The bottom label is lowered only 2 dp, like the top one.
						headerCanvas.drawText(str, this.headerImage.getWidth() - this.noKeyValPaint.measureText(str) - 5F * getMetrics().density, p_0.y + 2F * getMetrics().density, this.noKeyValPaint);
					}else{
						// Inner labels are lowered 5 dp, which roughly centres them on their
						// dashed line.
						headerCanvas.drawText(str, this.headerImage.getWidth() - this.noKeyValPaint.measureText(str) - 5F * getMetrics().density, p_0.y + 5F * getMetrics().density, this.noKeyValPaint);
					}

					//Y目盛りの単位値プロット
					if(i == 0){
						// The unit label is built from prefix, unit name and suffix, and drawn
						// only under the top tick.
						String weightUnitLabel = getResources().getString(StringIds.weightUnitPrefix);
						weightUnitLabel += AppState.getWeightUnitName();
						weightUnitLabel += getResources().getString(StringIds.weightUnitSuffix);

						// Placed one axis-label height below the top tick, raised 3 dp.
						headerCanvas.drawText(weightUnitLabel, this.headerImage.getWidth() - this.weightUnitPaint.measureText(weightUnitLabel) - 5F * getMetrics().density, p_0.y + this.noKeyValPaint.getTextSize() - 3F * getMetrics().density, this.weightUnitPaint);
					}
				}
				/*************************************************************************************************
				 * 体重用表示処理END
				 **************************************************************************************************/

				//体重表示線太さ処理
				float bcr;

				// When isCellAboveBaseSize holds, markers use a 1 dp stroke and 2 dp radius;
				// otherwise 1.5 dp and 3 dp.
				if(isCellAboveBaseSize()){
					this.markerPaint.setStrokeWidth(1F * getMetrics().density);
					bcr = 2F * getMetrics().density;
				}else{
					this.markerPaint.setStrokeWidth(1.5F * getMetrics().density);
					bcr = 3F * getMetrics().density;
				}

				// −1 marks "no previous point", so the first plotted weight gets a marker but no
				// connecting line.
				float preX	= -1.0F; // 前回表示体重X
				float preY	= -1.0F; // 前回表示体重Y
				float curX; // 今回表示体重X
				float curY; // 今回表示体重Y

				//体重データ抽出用
				WeightRecord weight	= new WeightRecord();
				// Filled by loadRangeFiltered for the visible date range.
				ArrayList<WeightRecord> weightList = new ArrayList<WeightRecord>();

				//データの読込
				weight.loadRangeFiltered(weightList, this.rangeStart.getYear() + 1900, this.rangeStart.getMonth() + 1, this.rangeStart.getDate(), this.rangeEnd.getYear() + 1900, this.rangeEnd.getMonth() + 1, this.rangeEnd.getDate(), true);

				//体重プロット
				for(int i = 0; i < weightList.size(); i++){

					// 表示値が0以上の場合
					if(Float.parseFloat(weightList.get(i).getWeightForDisplay()) >= 0){

						//Xの値を取得
						curX = xPositionForDate(this.rangeStart, weightList.get(i).getDate(), weightList.get(i).getHour(), weightList.get(i).getMinute());

						//Yの値を取得
						curY = yPositionForWeight(Float.parseFloat(weightList.get(i).getWeightForDisplay()));

						//マーカー値プロット
						graphCanvas.drawCircle(curX, curY, bcr, this.markerPaint);

						//マーカー間の線プロット
						if(preX != -1.0F && preY != -1.0F)
							graphCanvas.drawLine(preX, preY, curX, curY, this.markerPaint);

						// The previous point advances only for plotted records, so a negative
						// display value is skipped and the line joins its neighbours.
						preX	= curX;
						preY	= curY;
					}
				}

				//表示倍率が大きい場合、データ値プロット(文字)
				if(isCellBelowDoubleSize()){
					// Weight values are printed only when the zoom passes the
					// isCellBelowDoubleSize threshold.
					for(int i = 0; i < weightList.size(); i++){
						// Recomputes the same position the marker loop used for this record.
						curX = xPositionForDate(this.rangeStart, weightList.get(i).getDate(), weightList.get(i).getHour(), weightList.get(i).getMinute());
						curY = yPositionForWeight(Float.parseFloat(weightList.get(i).getWeightForDisplay()));

						// Printed with one decimal place.
						String text = String.format("%.1f", Double.parseDouble(weightList.get(i).getWeightForDisplay()));

						//下半分の場合はマーカーの上に表示
						if(curY > ((bandHeight / 2) + bandTop)){
							// Points below the band's middle get their text above the marker, two
							// radii up. Example: bandTop 30, bandHeight 90 gives a midline of 75,
							// so a point at y 80 is labelled above.
							graphCanvas.drawText(text, curX - (this.stepPaint.measureText(text) / 2), curY - (bcr * 2), this.stepPaint);	
						}else{
							// Points in the upper half are labelled below, clear of the marker by
							// two radii plus one text height.
							graphCanvas.drawText(text, curX - (this.stepPaint.measureText(text) / 2), curY + (bcr * 2 + this.stepPaint.getTextSize()), this.stepPaint);	
						}
					}
				}
			}

			// 水平破線用
			DashedLine dashedLine = new DashedLine(new float[]{ 2, 2 });

			/*************************************************************************************************
			 * 血圧用表示処理START
			 **************************************************************************************************/
			for(int i = 0; i <= this.yDivisionCount ; i++){

				// Pressure grid: yDivisionCount + 1 lines from the band top (plotTop) down to
				// the baseline, spaced plotHeight / yDivisionCount apart.
				Point p_0 = new Point();
				Point p_1 = new Point();

				// Lines are inset by the grid stroke width at both ends, so dashes stop short of
				// the solid border.
				p_0.set((int)(plotLeft + 	this.gridPaint.getStrokeWidth()), (int)(this.plotTop + ((this.plotHeight /this.yDivisionCount) * i)));
				p_1.set((int)(plotRight - 	this.gridPaint.getStrokeWidth()), (int)(this.plotTop + ((this.plotHeight /this.yDivisionCount) * i)));

				//一番上、下限だけ実線
				if(i != 0 &&
					i != this.yDivisionCount)
				{
					// Only the inner lines are dashed; the top and bottom edges are the border
					// from drawScale.
					dashedLine.drawDashedLine(graphCanvas, this.thinGridPaint, p_0, p_1);
				}

				// With walk mode on, each tick gets a walk or activity label on the line and a
				// pressure label below it.
				if(walkMode == 1){
					//歩数・活動表示モード
					if(activity)
					{
						// yDivisionCount, activityDivisions and walkDivisions all start at six and
						// are never changed in this class, so label i lines up with grid line i.
						String str = String.valueOf(((this.activityDivisions - i) * activityStep) + activityMin);

						//Y目盛りの左横値プロット
						if(i == 0){
							// The top activity label sits directly on the top line.
							headerCanvas.drawText(str, this.headerImage.getWidth() - this.valuePaint.measureText(str) - 5F * getMetrics().density, p_0.y, this.valuePaint);
						}else{
							// Lower activity labels are offset by lineSpacing2, which is 0 in
							// landscape and −2 dp in portrait.
							headerCanvas.drawText(str, this.headerImage.getWidth() - this.valuePaint.measureText(str) - 5F * getMetrics().density, p_0.y + lineSpacing2, this.valuePaint);
						}
					}
					else
					{
						// The top walk label is skipped while walkMax is still 12000; every other
						// tick is labelled.
						if(i != 0 || this.walkMax != 12000)
						{
							// Example: walkMax 24000 and step 4000 give 24000 at the top tick and
							// 0 at the baseline.
							String str = String.valueOf(((this.walkDivisions - i) * walkStep) + walkMin);

							//Y目盛りの左横値プロット
							if(i == 0){
								// The top walk label is drawn on its line in the walk-axis colour.
								headerCanvas.drawText(str, this.headerImage.getWidth() - this.rodLinePaint.measureText(str) - 5F * getMetrics().density, p_0.y, this.rodLinePaint);
							}else{
								// Lower walk labels use the same lineSpacing2 offset as the
								// activity labels.
								headerCanvas.drawText(str, this.headerImage.getWidth() - this.rodLinePaint.measureText(str) - 5F * getMetrics().density, p_0.y + lineSpacing2, this.rodLinePaint);
							}
						}
					}

					// Example: min 50, max 200, step 25 labels the top 200 and the bottom 50.
					String str = String.valueOf(((this.yDivisionCount - i) * yAxisStep) + yAxisMin);

					// Pushed below the walk label by the walk text height divided by versial1, so
					// the two numbers do not overlap.
					headerCanvas.drawText(str, this.headerImage.getWidth() - this.noKeyValPaint.measureText(str) - 5F * getMetrics().density, p_0.y + this.rodLinePaint.getTextSize() / versial1, this.noKeyValPaint);

					//縦表示の場合
					if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
					{
						//0値だけ表記単位を表示
						if(i == 0){

							//(単位)
							String unitLabel = "(" + getResources().getString(StringIds.bloodUnit) + ")";
							// In portrait, both unit labels sit under the top tick's numbers,
							// stacked using versial3 and versial2.
							headerCanvas.drawText(unitLabel, this.headerImage.getWidth() - this.weightUnitPaint.measureText(unitLabel) - 5F * getMetrics().density, p_0.y + this.noKeyValPaint.getTextSize() * versial3, this.weightUnitPaint);

							// The secondary unit label is right-aligned 5 dp from the header edge,
							// like the others.
							String secondaryUnitLabel = "(" + getResources().getString(StringIds.secondaryUnit) + ")";
							// A negative x means the label is wider than the header.
							float bcl = this.headerImage.getWidth() - this.weightUnitPaint.measureText(secondaryUnitLabel) - 5F * getMetrics().density;

							//左端調整用
							if(bcl < 0F){
								// The overflow is measured at the old text size. More than 25 px
								// of overflow shrinks the paint to 6.3 dp; less shrinks it to 7.5
								// dp.
								if(bcl < -25F){
									this.weightUnitPaint.setTextSize(6.3F * getMetrics().density);
								}
								else{
									this.weightUnitPaint.setTextSize(7.5F * getMetrics().density);
								}

								// The label is then pinned to the header's left edge.
								bcl = 0F;
							}

							// The smaller size stays on weightUnitPaint until initLayout resets it
							// on the next pass.
							headerCanvas.drawText(secondaryUnitLabel, bcl, p_0.y + this.noKeyValPaint.getTextSize() * versial2, this.weightUnitPaint);
						}
					}
					//横表示の場合
					else
					{
						// In landscape, units are drawn only at the baseline tick, below the
						// lowest pressure value.
						if(i != this.yDivisionCount)continue;
						//(単位)
						String unitLabel = "(" + getResources().getString(StringIds.bloodUnit) + ")";
						// Offset from the baseline label by versial3, which is 1.4 in landscape.
						headerCanvas.drawText(unitLabel, this.headerImage.getWidth() - this.weightUnitPaint.measureText(unitLabel) - 5F * getMetrics().density, p_0.y + this.noKeyValPaint.getTextSize() * versial3, this.weightUnitPaint);

						String secondaryUnitLabel = "(" + getResources().getString(StringIds.secondaryUnit) + ")";
						// The landscape branch does not shrink or clamp the secondary label.
						float bcl = this.headerImage.getWidth() - this.weightUnitPaint.measureText(secondaryUnitLabel) - 5F * getMetrics().density;
						// Offset by versial2, which is 2 in landscape.
						headerCanvas.drawText(secondaryUnitLabel, bcl, p_0.y + this.noKeyValPaint.getTextSize() * versial2, this.weightUnitPaint);
					}
				}
				else
				{
					// Without walk labels, pressure values are lowered 5 dp onto the line, as the
					// weight labels are.
					String str = String.valueOf(((this.yDivisionCount - i) * yAxisStep) + yAxisMin);

					// Example: with the default 0–300 range and step 50, i = 2 prints 200.
					headerCanvas.drawText(str, this.headerImage.getWidth() - this.noKeyValPaint.measureText(str) - 5F * getMetrics().density, p_0.y + 5F * getMetrics().density, this.noKeyValPaint);

					//縦表示時
					if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
					{
						//0値だけ表記単位を表示
						if(i == 0){

							//(単位)
							String unitLabel = "(" + getResources().getString(StringIds.bloodUnit) + ")";
							// Same portrait unit stacking as the walk branch, below the top label.
							headerCanvas.drawText(unitLabel, this.headerImage.getWidth() - this.weightUnitPaint.measureText(unitLabel) - 5F * getMetrics().density, p_0.y + this.noKeyValPaint.getTextSize() * versial3, this.weightUnitPaint);

							String secondaryUnitLabel = "(" + getResources().getString(StringIds.secondaryUnit) + ")";
							// Measured at the current paint size, which a previous tick may
							// already have shrunk.
							float bcl = this.headerImage.getWidth() - this.weightUnitPaint.measureText(secondaryUnitLabel) - 5F * getMetrics().density;

							//左端調整用
							if(bcl < 0F){
								// The same overflow thresholds as the walk branch: under −25 px
								// gives 6.3 dp, otherwise 7.5 dp.
								if(bcl < -25F){
									this.weightUnitPaint.setTextSize(6.3F * getMetrics().density);
								}else{
									this.weightUnitPaint.setTextSize(7.5F * getMetrics().density);
								}

								bcl = 0F;
							}

							// Drawn after any clamp to x = 0.
							headerCanvas.drawText(secondaryUnitLabel, bcl, p_0.y + this.noKeyValPaint.getTextSize() * versial2, this.weightUnitPaint);
						}
					}
					//横表示時
					else
					{
						// In landscape, units appear only at the bottom tick.
						if(i != this.yDivisionCount)continue;

						//(単位)
						String unitLabel = "(" + getResources().getString(StringIds.bloodUnit) + ")";
						// The unit label is placed below the baseline value.
						headerCanvas.drawText(unitLabel, this.headerImage.getWidth() - this.weightUnitPaint.measureText(unitLabel) - 5F * getMetrics().density, p_0.y + this.noKeyValPaint.getTextSize() * versial3, this.weightUnitPaint);

						String secondaryUnitLabel = "(" + getResources().getString(StringIds.secondaryUnit) + ")";
						float bcl = this.headerImage.getWidth() - this.weightUnitPaint.measureText(secondaryUnitLabel) - 5F * getMetrics().density;
						// The landscape secondary unit follows without any overflow adjustment.
						headerCanvas.drawText(secondaryUnitLabel, bcl, p_0.y + this.noKeyValPaint.getTextSize() * versial2, this.weightUnitPaint);
					}
				}
			}

			/*************************************************************************************************
			 * 活動・歩数処理START
			 **************************************************************************************************/
			ArrayList<ActivityExtDayRecord> alist;
			ArrayList<WalkRecord> gvec_walk;

			// 活動表示モード
			if(walkMode == 1)
			{
				// Builds yyyyMMdd keys: Date.getYear is offset from 1900 and getMonth is
				// zero-based, so both are corrected, then month and day are zero-padded to two
				// digits.
				String startTime	= String.valueOf(this.rangeStart.getYear() + 1900) + String.format("%1$02d",(this.rangeStart.getMonth()+ 1)) + String.format("%1$02d", this.rangeStart.getDate());
				String endTime		= String.valueOf(this.rangeEnd.getYear() + 1900) + String.format("%1$02d",(this.rangeEnd.getMonth()+ 1)) + String.format("%1$02d", this.rangeEnd.getDate());

				//活動数表示の場合
				if(activity)
				{
					//データ検索
					ActivityExtDayRecord actrec = new ActivityExtDayRecord();
					// Filled with one record per day in the key range.
					alist = new ArrayList<ActivityExtDayRecord>();
					// Loads activity days whose keys fall between the start and end strings.
					actrec.loadByDateSpan(startTime, endTime, alist);

					//プロット
					for(int i = 0; i < alist.size(); i++){

						//数値を抽出
						if(alist.get(i).getValue() > 0){

							// The record's yyyyMMdd key is rebuilt as yyyy/MM/dd for parseSlashDate,
							// and the bar starts at midnight of that day.
							float curX = xPositionForDate(this.rangeStart, AppState.parseSlashDate(
									alist.get(i).getDate().substring(0, 4) + "/" +
									alist.get(i).getDate().substring(4, 6) + "/" + 
									alist.get(i).getDate().substring(6, 8)), 0, 0);

							// Each bar spans from 1 dp inside the day's left edge to 1 dp short of
							// the next cell. Its top is at the value and its bottom 1 dp above the
							// baseline.
							float curY = yPositionForSteps(alist.get(i).getValue());

							//グラデーションを設定
							Shader shader = new LinearGradient(
									curX + 1F * getMetrics().density,
									curY,
									(int)cellWidth + curX - 1F * getMetrics().density,
									curY,
									Color.rgb(250, 134, 5),
									Color.rgb(250, 134, 5),
									Shader.TileMode.CLAMP);

							// 塗りつぶしペイントオブジェクトをセット
							this.rodBackPaint.setShader(shader);

							// 活動数描画
							graphCanvas.drawRect(curX + 1F * getMetrics().density, curY, curX + (int)cellWidth - 1F * getMetrics().density, (int)this.baselineY - 1F * getMetrics().density, this.rodBackPaint);
						}
					}

					// Only alist is used in activity mode. The calendar-mode bar code later reads
					// alist only when activity is true and gvec_walk only when it is false.
					gvec_walk = null;
				}
				else
				{
					//歩数データ
					String dateKey		= "";

					//歩数データ抽出
					WalkDbManager dbm = new WalkDbManager(this);

					// Collects walk summaries, plus activity step rows when the second sensor
					// setting is on.
					gvec_walk = new ArrayList<WalkRecord>();

					//強化センサーが有効の場合
					if((PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1) && 
						(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1))
					{
						//強化センサーデータ検索
						dbm.getWalkSummaries2(startTime, endTime, gvec_walk);

						//データ検索
						ActivityExtDayRecord actrec = new ActivityExtDayRecord();
						// Activity rows are merged into the walk list here.
						alist = new ArrayList<ActivityExtDayRecord>();
						// Loaded over the same date keys as the walk summaries.
						actrec.loadByDateSpan(startTime, endTime, alist);

						for(int i = 0; i < alist.size(); i++)
						{
							// Rows with negative step2 are left out; zero is kept.
							if(alist.get(i).getStep2() >=0)
							{
								//各値を格納
								WalkRecord gwi	= new WalkRecord();

								// Each kept row becomes a WalkRecord with its day key, step count
								// and ACTIVITY type, so the drawing loop treats it like any walk
								// entry.
								gwi.setDateKey(alist.get(i).getDate());
								gwi.setSteps(alist.get(i).getStep2());
								gwi.setType(ActivityType.ACTIVITY);
								// Appended after the walk summaries; the sort below puts the
								// merged list in the comparator's order.
								gvec_walk.add(gwi);
							}
						}

						//並べ替え
						Collections.sort(gvec_walk, new EntryComparator(false, false));
					}
					else
					{
						// Only the plain walk summaries are used in this case.
						dbm.getWalkSummaries(startTime, endTime, gvec_walk);
						// alist is null here, and the calendar-mode code reads it only in activity
						// mode.
						alist = null;
					}

					//歩数表示
					for(int i = 0; i < gvec_walk.size(); i++){

						// Entries with a value of 0 or less draw nothing, but they still update
						// dateKey below.
						if(gvec_walk.get(i).getTimeMillis() > 0)
						{
							//同日を回避
							if(!dateKey.equals(gvec_walk.get(i).getDateKey()))
							{
								//Xの値を取得
								float curX = xPositionForDate(this.rangeStart,
										AppState.parseSlashDate(gvec_walk.get(i).getDateKey().substring(0, 4) + "/" +
										gvec_walk.get(i).getDateKey().substring(4, 6) + "/" + 
										gvec_walk.get(i).getDateKey().substring(6, 8)), 0, 0);

								//Y値を取得
								float curY = yPositionForActivity(gvec_walk.get(i).getTimeMillis());

								//グラデーション変数
								Shader shader;

								//記録種別にグラデーションを設定
								if(gvec_walk.get(i).getType() == ActivityType.WALK_FIRST)
									shader = new LinearGradient(
											curX + 1F * getMetrics().density,
											curY,
											(int)cellWidth + curX - 1F * getMetrics().density,
											curY,
											Color.rgb(58, 180, 244),
											Color.rgb(58, 180, 244),
											Shader.TileMode.CLAMP);
								else if(gvec_walk.get(i).getType() == ActivityType.WALK_SECOND){
									// The bar colour depends on record type: WALK_FIRST blue,
									// WALK_SECOND green, any other type pink. Start and end
									// colours are equal, so each gradient is a flat fill.
									shader = new LinearGradient(
											curX + 1F * getMetrics().density,
											curY,
											(int)cellWidth + curX - 1F * getMetrics().density,
											curY,
											Color.rgb(51, 204, 102),
											Color.rgb(51, 204, 102),
											Shader.TileMode.CLAMP);
								}
								else
									shader = new LinearGradient(
											curX + 1F * getMetrics().density,
											curY,
											(int)cellWidth + curX - 1F * getMetrics().density,
											curY,
											Color.rgb(255, 128, 255),
											Color.rgb(255, 128, 255),
											Shader.TileMode.CLAMP);

								// 塗りつぶしペイントオブジェクトをセット
								this.rodPaint.setShader(shader);

								// 歩数描画
								graphCanvas.drawRect(curX + 1F * getMetrics().density, curY, curX + (int)cellWidth - 1F * getMetrics().density, (int)this.baselineY - 1F * getMetrics().density, this.rodPaint);
							}
						}

						// The key is updated for every entry, so only the first entry of a run
						// with the same day key gets a bar.
						dateKey	= gvec_walk.get(i).getDateKey();
					}
				}
			}
			else
			{
				// Both lists are null when walk mode is off; later code reads them only when
				// walkMode is 1.
				gvec_walk = null;
				alist = null;
			}

			// 血圧グラフ表示モード
			if(this.graphMode != 2)
			{
				// Marker radii and the medicine-tick half-length depend on zoom.
				float upLineMaker;
				float lowLinemaker;
				float lineLength;

				//表示倍率による線の太さ
				if(isCellAboveBaseSize()){
					// When isCellAboveBaseSize holds, all series use 1 dp strokes.
					this.upLinePaint.setStrokeWidth(1F * getMetrics().density);
					this.lowLinePaint.setStrokeWidth(1F * getMetrics().density);
					this.pulseLinePaint.setStrokeWidth(1F * getMetrics().density);
					this.markerPaint.setStrokeWidth(1F * getMetrics().density);

					// Small marker 1.5 dp, large marker 2.5 dp, medicine tick 4 dp each side of
					// the point.
					upLineMaker			= 1.5F *	getMetrics().density;
					lowLinemaker		= 2.5F *	getMetrics().density;
					lineLength			= 4F *		getMetrics().density;

				}else{
					// Otherwise strokes are 1.5 dp.
					this.upLinePaint.setStrokeWidth(1.5F * getMetrics().density);
					this.lowLinePaint.setStrokeWidth(1.5F * getMetrics().density);
					this.pulseLinePaint.setStrokeWidth(1.5F * getMetrics().density);
					this.markerPaint.setStrokeWidth(1.5F * getMetrics().density);

					// Small marker 2 dp, large marker 4 dp, medicine tick 6 dp each side of the
					// point.
					upLineMaker			= 2F *	getMetrics().density;
					lowLinemaker		= 4F *	getMetrics().density;
					lineLength			= 6F *	getMetrics().density;
				}

				// One record list feeds all three series and the value text.
				BloodPressureRecord record	= new BloodPressureRecord();

				ArrayList<BloodPressureRecord>	list;
				list = new ArrayList<BloodPressureRecord>();

				list.clear();

				// Mode 0 loads the unfiltered range, and the loops below skip entry kind 3 for it.
				// Other line modes load the filtered range.
				if(graphMode == 0){

					//血圧データ読込
					record.loadRange(list,
							this.rangeStart.getYear() + 1900,
							this.rangeStart.getMonth() + 1,
							this.rangeStart.getDate(),
							this.rangeEnd.getYear() + 1900,
							this.rangeEnd.getMonth() + 1,
							this.rangeEnd.getDate());
				}else{

					//血圧データ読込
					record.loadRangeFiltered(list, this.rangeStart.getYear() + 1900, this.rangeStart.getMonth() + 1, this.rangeStart.getDate(), this.rangeEnd.getYear() + 1900, this.rangeEnd.getMonth() + 1, this.rangeEnd.getDate(), true);
				}

				// count counts the points actually plotted; connecting lines start from the second
				// one.
				int count	= 0;
				float preX	= -1.0F;
				float preY	= -1.0F;
				float curX;
				float curY;

				/*上限値***************************************************************************************/
				for(int i = 0; i < list.size(); i++){
					//血圧: ある場合だけ取り出す
					if(list.get(i).getBloodH() >= 0){

						//Xの値を取得
						curX = xPositionForDate(this.rangeStart, list.get(i).getDate(), list.get(i).getHour(), list.get(i).getMinute());
						// Systolic, diastolic and pulse are drawn in separate passes, so each
						// connecting line joins only points of its own series.
						curY = yPositionForBp(list.get(i).getBloodH());

						//モード0では区分3を除外
						if(graphMode == 0 && list.get(i).getEntryKbn() == 3){
							//何もしない
						}else{
							//中が空洞
							if(list.get(i).getEntryKbn()	== 1){
								// Kind 1 is a large hollow circle, kind 2 a large filled circle,
								// and any other kind a small filled circle. The style is set every
								// time because the paint is shared with the legend.
								this.upLinePaint.setStyle(Paint.Style.STROKE);
								graphCanvas.drawCircle( curX, curY, lowLinemaker, this.upLinePaint);
							}
							//大きい塗りつぶし
							else if(list.get(i).getEntryKbn()	== 2)
							{
								this.upLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
								graphCanvas.drawCircle( curX, curY, lowLinemaker, this.upLinePaint);
							}
							else
							{
								this.upLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
								graphCanvas.drawCircle( curX, curY, upLineMaker, this.upLinePaint);
							}

							// Counts only drawn points, so skipped kind-3 records in mode 0 do not
							// break the line.
							count++;

							//降圧剤出力
							if(list.get(i).getMedicineFlg()	== 1){

								// A medicine record gets a horizontal tick across its marker, 2 ×
								// lineLength long.
								graphCanvas.drawLine(curX + (lineLength * -1), curY, curX + lineLength, curY, this.upLinePaint);
							}

							// Example: the second drawn point raises count to 2 and gets the first
							// connecting line.
							if(count >=2 ){
								graphCanvas.drawLine(preX, preY, curX, curY, this.upLinePaint);
							}

							// Updated only for drawn points, so the next line starts from the last
							// visible marker.
							preY	= curY;
							preX	= curX;
						}
					}
				}

				/*下限値***************************************************************************************/
				count	= 0;
				// Reset so the diastolic line does not join onto the last systolic point.
				preX	= -1.0F;
				preY	= -1.0F;

				for(int i = 0; i < list.size(); i++){
					//血圧: ある場合だけ取り出す
					if(list.get(i).getBloodL() >= 0){

						//Xの値を取得
						curX = xPositionForDate(this.rangeStart, list.get(i).getDate(), list.get(i).getHour(), list.get(i).getMinute());
						// Same marker rules as the systolic pass, using the low value.
						curY = yPositionForBp(list.get(i).getBloodL());

						//モード0では区分3を除外
						if(graphMode == 0 && list.get(i).getEntryKbn() == 3){
							//何もしない
						}else{
							//中が空洞
							if(list.get(i).getEntryKbn()	== 1){
								// STROKE gives the hollow kind-1 marker.
								this.lowLinePaint.setStyle(Paint.Style.STROKE);
								graphCanvas.drawCircle( curX, curY, lowLinemaker, this.lowLinePaint);
							}
							//大きい塗りつぶし
							else if(list.get(i).getEntryKbn()	== 2)
							{
								this.lowLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
								graphCanvas.drawCircle( curX, curY, lowLinemaker, this.lowLinePaint);
							}
							else
							{
								this.lowLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
								graphCanvas.drawCircle( curX, curY, upLineMaker, this.lowLinePaint);
							}

							// The diastolic count starts from zero.
							count++;

							//降圧剤出力
							if(list.get(i).getMedicineFlg()	== 1){

								// The medicine tick is drawn in the diastolic colour.
								graphCanvas.drawLine(curX + (lineLength * -1), curY, curX + lineLength, curY, this.lowLinePaint);
							}

							if(count >=2 ){
								graphCanvas.drawLine(preX, preY, curX, curY, this.lowLinePaint);
							}

							preY	= curY;
							preX	= curX;
						}
					}
				}

				/*脈拍***************************************************************************************/
				count	= 0;
				// Reset again before the pulse pass.
				preX	= -1.0F;
				preY	= -1.0F;

				for(int i = 0; i < list.size(); i++){
					//脈: ある場合だけ取り出す
					if(list.get(i).getPulse() >= 0){

						//Xの値を取得
						curX = xPositionForDate(this.rangeStart, list.get(i).getDate(), list.get(i).getHour(), list.get(i).getMinute());
						// Pulse shares the pressure scale.
						curY = yPositionForBp(list.get(i).getPulse());

						//モード0では区分3を除外
						if(graphMode == 0 && list.get(i).getEntryKbn() == 3){
							//何もしない
						}else{
							//中が空洞
							if(list.get(i).getEntryKbn()	== 1){

								// Kind 1 pulse markers are hollow as well.
								this.pulseLinePaint.setStyle(Paint.Style.STROKE);
								graphCanvas.drawCircle( curX, curY, lowLinemaker, this.pulseLinePaint);
							}
							//大きい塗りつぶし
							else if(list.get(i).getEntryKbn()	== 2)
							{
								this.pulseLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
								graphCanvas.drawCircle( curX, curY, lowLinemaker, this.pulseLinePaint);
							}
							else
							{
								this.pulseLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
								graphCanvas.drawCircle( curX, curY, upLineMaker, this.pulseLinePaint);
							}

							// Pulse points are counted separately.
							count++;

							//降圧剤出力
							if(list.get(i).getMedicineFlg()	== 1){

								// The medicine tick also crosses the pulse marker.
								graphCanvas.drawLine(curX + (lineLength * -1), curY, curX + lineLength, curY, this.pulseLinePaint);
							}

							if(count >=2 ){
								graphCanvas.drawLine(preX, preY, curX, curY, this.pulseLinePaint);
							}

							preY	= curY;
							preX	= curX;
						}
					}
				}
				/***************************************************************************************/

				//表示倍率が大きい場合数値表示（文字）
				if(isCellBelowDoubleSize()){

					// Value text goes 6 dp right of the marker, or 6 dp to its left when the text
					// would reach plotRight. Its baseline is lowered by lowLinemaker.
					String			txtValue;

					//表示用の間隔
					float bcl = 6F * getMetrics().density;

					//プロット
					for(int i = 0; i < list.size(); i++){

						//モード0では区分3を除外
						if(graphMode == 0 && list.get(i).getEntryKbn() == 3){
							//何もしない
						}else{
							//血圧: ある場合だけ取り出す
							if(list.get(i).getBloodH() >= 0){

								//Xの値を取得
								curX = xPositionForDate(this.rangeStart, list.get(i).getDate(), list.get(i).getHour(), list.get(i).getMinute());
								// Value text goes 6 dp right of the marker unless it would reach
								// plotRight. Example: plotRight 700, curX 680, text 20 px, gap 12
								// px gives 712, so it is drawn at 680 − 12 − 20 = 648.
								curY = yPositionForBp(list.get(i).getBloodH());
	
								// 上側の値をセット
								txtValue = String.valueOf(list.get(i).getBloodH());

								// 右端を超える場合、マーカの左に表示
								if((this.stepPaint.measureText(txtValue) + curX + bcl) >= plotRight)
									graphCanvas.drawText(txtValue, curX - bcl - this.stepPaint.measureText(txtValue), curY + lowLinemaker, this.stepPaint);
								else
									graphCanvas.drawText(txtValue, curX + bcl, curY + lowLinemaker, this.stepPaint);
							}	
	
							//血圧: ある場合だけ取り出す
							if(list.get(i).getBloodL() >= 0){

								//Xの値を取得
								curX = xPositionForDate(this.rangeStart, list.get(i).getDate(), list.get(i).getHour(), list.get(i).getMinute());
								// Diastolic text follows the same right-edge rule.
								curY = yPositionForBp(list.get(i).getBloodL());
	
								// 下側の値をセット
								txtValue = String.valueOf(list.get(i).getBloodL());

								// 右端を超える場合、マーカの左に表示
								if((this.stepPaint.measureText(txtValue) + curX + bcl) >= plotRight)
									graphCanvas.drawText(txtValue, curX - bcl - this.stepPaint.measureText(txtValue), curY + lowLinemaker, this.stepPaint);
								else
									graphCanvas.drawText(txtValue, curX + bcl, curY + lowLinemaker, this.stepPaint);
							}
	
							//脈: ある場合だけ取り出す
							if(list.get(i).getPulse() >= 0){

								//Xの値を取得
								curX = xPositionForDate(this.rangeStart, list.get(i).getDate(), list.get(i).getHour(), list.get(i).getMinute());
								// Pulse text follows the same right-edge rule.
								curY = yPositionForBp(list.get(i).getPulse());
	
								// 脈の値をセット
								txtValue = String.valueOf(list.get(i).getPulse());

								// 右端を超える場合、マーカの左に表示
								if((this.stepPaint.measureText(txtValue) + curX + bcl) >= plotRight)
									graphCanvas.drawText(txtValue, curX - bcl - this.stepPaint.measureText(txtValue), curY + lowLinemaker, this.stepPaint);
								else
									graphCanvas.drawText(txtValue, curX + bcl, curY + lowLinemaker, this.stepPaint);
							}	
						}
					}						
				}
			}
			/*************************************************************************************************
			 * 血圧カレンダーグラフ表示モード START
			 **************************************************************************************/
			else
			{
				//脈拍マーカーの半径
				float pointRadius	= getMetrics().density * 4F;

				// Calendar mode always loads the unfiltered range and skips kind 3 itself.
				BloodPressureRecord record	= new BloodPressureRecord();

				ArrayList<BloodPressureRecord>	list;
				list = new ArrayList<BloodPressureRecord>();

				// The list is new and empty at this point.
				list.clear();

				//血圧データ読込
				record.loadRange(list, this.rangeStart.getYear() + 1900, this.rangeStart.getMonth() + 1, this.rangeStart.getDate(), this.rangeEnd.getYear() + 1900, this.rangeEnd.getMonth() + 1, this.rangeEnd.getDate());

				// count and the pre values join pulse markers across all days, whether the record
				// is kind 1 or kind 2. The icon bitmap is created on first use and reused.
				int count	= 0;
				Bitmap bmp	= null;
				float preX	= -1.0F;
				float preY	= -1.0F;
				float curX;
				float curY;

				// recY and recY2 hold the bar's top and bottom after the swap below.
				float recX;
				float recY;
				float recY2;

				// A record is drawn only when both pressures are present and its kind is not 3.
				for(int i = 0; i < list.size(); i++)
				{
					//血圧: 上下ある場合だけ取り出す
					if(list.get(i).getBloodH() >= 0 && list.get(i).getBloodL() >= 0 && list.get(i).getEntryKbn() != 3){

						//枠のみ
						if(list.get(i).getEntryKbn()	== 1)
						{
							// Kind 1 bars start 3:30 into the day and kind 2 bars 10:30, each
							// cellWidth / 2.25 wide. Example: cellWidth 72 gives 32 px bars.
							recX		= xPositionForDate(this.rangeStart, list.get(i).getDate(), 3, 30);
							recY		= yPositionForBp(list.get(i).getBloodH());
							recY2		= yPositionForBp(list.get(i).getBloodL());

							// The swap makes recY the smaller y, which is the top edge, whichever
							// pressure maps higher.
							if(recY > recY2)
							{
								float bcr = recY2;
								recY2 = recY;
								recY = bcr;
							}

							// Equal ends would give a zero-height rectangle, so a 2 dp line is
							// drawn instead.
							if(recY != recY2)
							{
								// Filled white, then outlined in STROKE style to make the hollow
								// bar.
								RectF recRect = new RectF(recX, recY, cellWidth / 2.25F + recX, recY2);
								graphCanvas.drawRect(recRect, this.recPaint);
								this.rectPaint.setStyle(Paint.Style.STROKE);
								this.rectPaint.setStrokeWidth(2F * getMetrics().density);
								graphCanvas.drawRect(recRect, this.rectPaint);
							}
							else
							{
								// The flat case uses a 2 dp stroke across the bar's width.
								this.rectPaint.setStrokeWidth(2F * getMetrics().density);
								graphCanvas.drawLine(recX, recY, recX + (cellWidth / 2.25F), recY2, this.rectPaint);
							}

							//降圧剤が入っている場合、マーク表示
							if(list.get(i).getMedicineFlg()	== 1)
							{
								//画像がない場合作成
								if(bmp == null)
								{
									// The icon is half of iconSize dp square; at density 2 that is
									// 36 px.
									bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), DrawableIds.medicineIcon), (int)((this.iconSize * getMetrics().density) / 2F), (int)((this.iconSize * getMetrics().density) / 2F), true);
								}

								// Centres the icon in the first half of the day cell. Example:
								// cellWidth 72 and icon 36 give an offset of (36 − 36) / 2 = 0.
								float iconX = xPositionForDate(this.rangeStart, list.get(i).getDate(), 0, 0) + ((cellWidth / 2F) - (this.iconSize * getMetrics().density) / 2F) / 2F;
								// Centres the icon vertically in the 20 dp strip between baselineY
								// and plotBottom that initLayout reserves in calendar mode.
								float iconY = this.baselineY + (plotBottom - this.baselineY - (this.iconSize * getMetrics().density) / 2F) / 2F;

								// The icon is drawn in the date strip below the bars, not over
								// them.
								graphCanvas.drawBitmap(bmp, iconX, iconY, null);
							}

							//脈拍
							if(list.get(i).getPulse() >= 0)
							{
								// Kind 1 pulse is drawn at 06:00 within the day.
								curX	= xPositionForDate(this.rangeStart, list.get(i).getDate(), 6, 0);
								curY	= yPositionForBp(list.get(i).getPulse());

								// Pulse markers are 4 dp in radius.
								graphCanvas.drawCircle(curX, curY, pointRadius, this.cirPaint);

								// The pre-increment means the line starts with the second pulse
								// point in the whole range.
								if(++count >= 2)
								{
									graphCanvas.drawLine(preX, preY, curX, curY, this.cirPaint);
								}

								// Carried over to the next record, whatever its kind.
								preX = curX;
								preY = curY;
							}
						}/*************************************************************************************/
						else if(list.get(i).getEntryKbn()	== 2)
						{
							// Kind 2 bars start at 10:30, so they sit to the right of same-day
							// kind 1 bars.
							recX = xPositionForDate(this.rangeStart, list.get(i).getDate(), 10, 30);
							recY = yPositionForBp(list.get(i).getBloodH());
							recY2 = yPositionForBp(list.get(i).getBloodL());

							if(recY > recY2)
							{
								float bcr = recY2;
								recY2 = recY;
								recY = bcr;
							}

							// Unequal ends draw a filled rectangle.
							if(recY != recY2)
							{
								//塗りつぶし
								this.rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);

								// The same width as the hollow bars.
								RectF recRect = new RectF(recX, recY, cellWidth / 2.25F + recX, recY2);

								//矩形描画
								graphCanvas.drawRect(recRect, this.rectPaint);
							}
							else
							{
								// The flat case is drawn as a line, as for kind 1.
								this.rectPaint.setStrokeWidth(2F * getMetrics().density);
								graphCanvas.drawLine(recX, recY, recX + (cellWidth / 2.25F), recY2, this.rectPaint);
							}

							//降圧剤が入っている場合、マーク表示
							if(list.get(i).getMedicineFlg()	== 1)
							{
								//画像がない場合作成
								if(bmp == null)
								{
									bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), DrawableIds.medicineIcon), (int)((this.iconSize * getMetrics().density) / 2F), (int)((this.iconSize * getMetrics().density) / 2F), true);
								}

								// A 12:00 start centres the icon in the second half of the cell.
								float iconX = xPositionForDate(this.rangeStart, list.get(i).getDate(), 12, 0) + ((cellWidth / 2F) - (this.iconSize * getMetrics().density) / 2F) / 2F;
								float iconY = this.baselineY + (plotBottom - this.baselineY - (this.iconSize * getMetrics().density) / 2F) / 2F;

								// Reuses the bitmap if a kind 1 record already created it.
								graphCanvas.drawBitmap(bmp, iconX, iconY, null);
							}

							//脈拍
							if(list.get(i).getPulse() >= 0)
							{
								// Kind 2 pulse is drawn at 18:00.
								curX	= xPositionForDate(this.rangeStart, list.get(i).getDate(), 18, 0);
								curY	= yPositionForBp(list.get(i).getPulse());

								graphCanvas.drawCircle(curX, curY, pointRadius, this.cirPaint);

								if(++count >= 2)
								{
									graphCanvas.drawLine(preX, preY, curX, curY, this.cirPaint);
								}

								preX = curX;
								preY = curY;
							}
						}
					}
				}

				// In calendar mode, walk and activity values are shown as a single horizontal line
				// at the value height instead of a filled bar.
				if(walkMode == 1)
				{
					// One paint is reused for every line, with its colour set per entry.
					Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
					p.setAntiAlias(false);
					// The line is 1 dp wide.
					p.setStrokeWidth(1F * getMetrics().density);

					//活動数表示用
					if(activity)
					{
						// alist is non-null here because activity mode assigned it earlier.
						for(int i = 0; i < alist.size(); i++)
						{
							//数値を抽出
							if(alist.get(i).getValue() > 0)
							{
								// The day key is parsed the same way as for the line-mode bars.
								curX = xPositionForDate(this.rangeStart, AppState.parseSlashDate(
									alist.get(i).getDate().substring(0, 4) + "/" +
									alist.get(i).getDate().substring(4, 6) + "/" + 
									alist.get(i).getDate().substring(6, 8)), 0, 0);

								curY = yPositionForSteps(alist.get(i).getValue());

								// Orange at alpha 125, matching the activity bar colour.
								p.setARGB(125, 250, 134, 5);

								//活動数消し用
								graphCanvas.drawLine(curX + 1F * getMetrics().density, curY, (int)cellWidth + curX - 1F * getMetrics().density, curY, this.cirPaint2);

								//活動数用
								graphCanvas.drawLine(curX + 1F * getMetrics().density, curY, curX + (int)cellWidth - 1F * getMetrics().density, curY, p);
							}
						}
					}else{

						// Same first-entry-per-day rule as the line-mode walk bars.
						String dateKey = "";

						//歩数表示
						for(int i = 0; i < gvec_walk.size(); i++){

							// Values of 0 or less are skipped, but they still advance dateKey.
							if(gvec_walk.get(i).getTimeMillis() > 0)
							{
								//同日を回避
								if(!dateKey.equals(gvec_walk.get(i).getDateKey()))
								{
									// Each line spans the whole day cell, inset 1 dp on each side.
									curX = xPositionForDate(this.rangeStart,
										AppState.parseSlashDate(gvec_walk.get(i).getDateKey().substring(0, 4) + "/" +
										gvec_walk.get(i).getDateKey().substring(4, 6) + "/" + 
										gvec_walk.get(i).getDateKey().substring(6, 8)), 0, 0);

									//Yの値を取得
									curY = yPositionForActivity(gvec_walk.get(i).getTimeMillis());

									//歩数消し用
									graphCanvas.drawLine(curX + 1F * getMetrics().density, curY, (int)cellWidth + curX - 1F * getMetrics().density, curY, this.cirPaint2);

									//記録種別に色を設定
									if(gvec_walk.get(i).getType() == ActivityType.WALK_FIRST)
										p.setARGB(125,58, 180, 244);
									else if(gvec_walk.get(i).getType() == ActivityType.WALK_SECOND){
										// Type colours match the line-mode gradients, at alpha
										// 125.
										p.setARGB(125,51, 204, 102);
									}else{
										// Any other type, including ACTIVITY, is drawn pink.
										p.setARGB(125,255, 128, 255);
									}

									//歩数用
									graphCanvas.drawLine(curX + 1F * getMetrics().density, curY, curX + (int)cellWidth - 1F * getMetrics().density, curY, p);
								}
							}

							// Updated for every entry, as in line mode.
							dateKey = gvec_walk.get(i).getDateKey();
						}
					}
				}

				//表示倍率が大きい場合
				if(isCellBelowDoubleSize())
				{
					// Text is printed only past the calendar-mode zoom threshold.
					String str;

					// Uses the same record filter as the bar loop.
					for(int i = 0; i < list.size(); i++)
					{
						// Skipped records here match the bars that were skipped, so no orphan text
						// appears.
						if(list.get(i).getBloodH() >= 0 && list.get(i).getBloodL() >= 0 && list.get(i).getEntryKbn() != 3)
						{
							//枠のみ
							if(list.get(i).getEntryKbn()	== 1)
							{
								//Xの値を取得
								recX 	= xPositionForDate(this.rangeStart, list.get(i).getDate(), 9, 0);

								//上値
								float bcl = yPositionForBp(list.get(i).getBloodH()) - (2F * getMetrics().density);
								// Kind 1 text is centred at 09:00, roughly the middle of a bar
								// spanning 03:30 to about 14:10. Each value sits 2 dp above its
								// own end.
								str = String.valueOf(list.get(i).getBloodH());
								graphCanvas.drawText(str, recX - (this.stepPaint.measureText(str) / 2),	bcl,	this.stepPaint);

								//下値
								bcl = yPositionForBp(list.get(i).getBloodL()) - (2F * getMetrics().density);
								str = String.valueOf(list.get(i).getBloodL());
								// The low value is printed at the bar's lower end.
								graphCanvas.drawText(str, recX - (this.stepPaint.measureText(str) / 2),	bcl,	this.stepPaint);

								//脈拍
								if(list.get(i).getPulse() >= 0)
								{
									// Pulse text sits left of the 06:00 marker, 1.25 radii away,
									// vertically centred on it.
									str = String.valueOf(list.get(i).getPulse());
									recX 	= xPositionForDate(this.rangeStart, list.get(i).getDate(), 6, 0) - (1.25F * pointRadius) - this.stepPaint.measureText(str);
									recY 	= yPositionForBp(list.get(i).getPulse()) + (this.stepPaint.getTextSize() / 2);

									// Drawn with stepPaint like the bar values.
									graphCanvas.drawText(str, recX, recY, this.stepPaint);
								}
							}/*************************************************************************************/
							else if(list.get(i).getEntryKbn()	== 2)
							{
								//Xの値を取得
								recX 	= xPositionForDate(this.rangeStart, list.get(i).getDate(), 15, 0);

								//上値
								float bcl = yPositionForBp(list.get(i).getBloodH()) - (2F * getMetrics().density);
								// Kind 2 text is centred at 15:00, near the middle of a bar from
								// 10:30.
								str = String.valueOf(list.get(i).getBloodH());
								graphCanvas.drawText(str, recX - (this.stepPaint.measureText(str) / 2),	bcl,	this.stepPaint);

								//下値
								bcl = yPositionForBp(list.get(i).getBloodL()) - (2F * getMetrics().density);
								str = String.valueOf(list.get(i).getBloodL());
								// Printed the same way as the kind 1 low value.
								graphCanvas.drawText(str, recX - (this.stepPaint.measureText(str) / 2),	bcl,	this.stepPaint);

								//脈拍
								if(list.get(i).getPulse() >= 0)
								{
									str = String.valueOf(list.get(i).getPulse());
									// Pulse text sits right of the 18:00 marker.
									recX 	= xPositionForDate(this.rangeStart, list.get(i).getDate(), 18, 0) + (1.25F * pointRadius);
									recY 	= yPositionForBp(list.get(i).getPulse()) + (this.stepPaint.getTextSize() / 2);

									// Half a text height lower, so it lines up with the marker's
									// centre.
									graphCanvas.drawText(str, recX, recY, this.stepPaint);
								}
							}
						}
					}
				}
				/*************************************************************************************************
				 * 血圧カレンダーグラフ表示モード END
				 **************************************************************************************/
			}
			//終了フラグ成功
			return true;

		} catch (Exception e) {
			//終了フラグ失敗
			return false;
		}
	}

	/**
	 * 軸描画
	 */
	private void drawScale() {

		// Draws the background, day grid, borders and date labels onto graphCanvas. drawGraph
		// draws on top of this.
		try {

			// Each date label's position is computed per day in the label loop.
			float xPos, yPos;

			//線の横位置
			float bcx;

			//日付描画用
			Calendar tc		= Calendar.getInstance();

			// Clears the whole bitmap; every later layer is drawn over this.
			graphCanvas.drawColor(getResources().getColor(ColorIds.graphBackground));

			// One pass per day boundary, periodCount + 1 of them. bcx uses cellWidth, while
			// xPositionForDate uses plotWidth / periodCount, so markers line up with these
			// columns only while the two widths agree.
			for (int i = 0; i <= this.periodCount; i++) {
				// Day boundary i sits at plotLeft + i × cellWidth.
				bcx = this.plotLeft + (this.cellWidth * i);

				//表示倍率によって表示方法を切替
				if(isCellBelowDoubleSize())
				{
					// When zoomed past the double-size threshold, inner day lines use dayLinePaint
					// and a thin line marks each half-day.
					if(i != 0)
					{
						if(i != this.periodCount)
						{
							// The first and last boundaries are skipped, because the border
							// rectangle covers them.
							graphCanvas.drawLine(bcx, this.plotTop, bcx, this.plotBottom, this.dayLinePaint);

							if(this.weightMode == 1)
							{
								// The weight band gets the same day divider.
								graphCanvas.drawLine(bcx, this.bandTop, bcx, this.bandBottom, this.dayLinePaint);
							}
						}

						//均等計算
						graphCanvas.drawLine(bcx - (this.cellWidth / 2), this.plotTop, bcx - (this.cellWidth / 2), this.plotBottom, this.thinGridPaint);

						if(this.weightMode == 1)
						{
							// The mid-day line is drawn in the weight band as well.
							graphCanvas.drawLine(bcx - (this.cellWidth / 2), this.bandTop, bcx - (this.cellWidth / 2), this.bandBottom, this.thinGridPaint);
						}
					}
				}
				else
				{
					if(!(i == 0 || i == this.periodCount))
					{
						// At normal zoom, inner day lines are thin.
						graphCanvas.drawLine(bcx, this.plotTop, bcx, this.plotBottom, this.thinGridPaint);

						if(this.weightMode == 1)
						{
							graphCanvas.drawLine(bcx, this.bandTop, bcx, this.bandBottom, this.thinGridPaint);
						}
					}

					// In calendar mode, a mid-cell divider appears only in the strip between
					// baselineY and plotBottom, splitting the two icon slots.
					if(i != 0 && (this.graphMode == 2))
					{
						graphCanvas.drawLine(bcx - (this.cellWidth / 2), this.baselineY, bcx - (this.cellWidth / 2), this.plotBottom, this.thinGridPaint);
					}
				}
			}

			//border
			graphCanvas.drawRect(this.plotLeft, this.plotTop, this.plotRight, this.plotBottom, this.gridPaint);

			// The weight band border is drawn only when the band is shown.
			if(this.weightMode == 1)
			{
				graphCanvas.drawRect(this.plotLeft, this.bandTop, this.plotRight, this.bandBottom, this.gridPaint);
			}

			//日付の間に横線が入る指定
			if(this.graphMode == 2) graphCanvas.drawLine(this.plotLeft, this.baselineY, this.plotRight, this.baselineY, this.gridPaint);

			// j alternates label heights in the staggered layout.
			for (int i = 0, j = 0; i < this.periodCount; i++) {

				// Reset to rangeStart each time, then advanced i days.
				tc.setTime(this.rangeStart);

				// Calendar.add carries across month and year ends.
				tc.add(Calendar.DATE, i);

				Date dateDisp		= tc.getTime();

				// Month and day are formatted through AppState; getMonth is zero-based, hence the
				// +1.
				String dispText		= AppState.formatMonthDay(dateDisp.getMonth() + 1, dateDisp.getDate());

				// Centres the label in its day column using half a day width, plotWidth /
				// (periodCount × 2).
				xPos = this.plotLeft + (this.cellWidth * i) + (this.plotWidth / (this.periodCount * 2)) - this.smallTextPaint.measureText(dispText) / 2;

				//表示倍率によって表示方法を切替
				if(isCellAboveBaseSize()){

					//上下ずらし表示
					if(i % 2 == 1){

						// When isCellAboveBaseSize holds, only odd days are labelled, alternating
						// 12 and 24 dp below plotBottom. Example with 7 days: days 1, 3 and 5 get
						// 12, 24 and 12 dp.
						if(j == 0){
							yPos = this.plotBottom + (int)(12F * getMetrics().density);
							j = 1;
						}else
						{
							yPos = this.plotBottom + (int)(24F * getMetrics().density);
							j = 0;
						}
						// The last day's label is shifted 10 dp left.
						if((i+1) == this.periodCount)
							xPos = xPos - (10F * getMetrics().density);

						graphCanvas.drawText(dispText, xPos, yPos, this.smallTextPaint);
					}

				}
				else
				{
					// Otherwise every day is labelled, even days at 24 dp and odd days at 12 dp.
					yPos = this.plotBottom +  ((i % 2 == 0) ? (int)(24F * getMetrics().density) : (int)(12F * getMetrics().density));

					graphCanvas.drawText(dispText, xPos	, yPos, this.smallTextPaint);

				}
			}

		} catch (OutOfMemoryError e) {
			// Out-of-memory while drawing is caught and reported with a toast.
			Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();

		}catch (Exception e) {
			// Other failures also end with a toast, leaving a partly drawn scale.
			Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * 軸のリフレッシュ
	 */
	private void  redrawScale() {

		// Used by the synchronous redraw path; geometry must be set before the scale is drawn.
		try {

			//初期化
			initLayout();

			//軸描画
			drawScale();

		} catch (OutOfMemoryError e) {
			Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError", Toast.LENGTH_LONG).show();

		}catch (Exception e) {
			Toast.makeText(getBaseContext(), "DrawScale Exception", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * レイアウト情報を定義
	 */
	private void initLayout() {
		// Exceptions are swallowed, so a failure keeps the previous geometry fields.
		try{

			//日付欄の余白
			float bcr				= 0.0F;

			//カレンダーモードの場合
			if(graphMode == 2){
				// Calendar mode reserves a 20 dp strip above the date labels for the medicine
				// icons.
				bcr = 20F * getMetrics().density;
			}

			//縦軸表示指定
			this.plotLeft = this.basePadding * getMetrics().density;

			// plotRight is the right edge of the plot, mirroring plotLeft on the left.
			this.plotRight = this.graphWidth - this.plotLeft;

			// The weight band starts labelMargin dp from the top, and its bottom is graphHeight
			// scaled by zoomStep in landscape or minZoom in portrait.
			if(this.weightMode == 1)
			{
				//ラベルサイズの設定（体重）
				this.bandTop = this.labelMargin * getMetrics().density;

				//ラベルサイズの設定（体重）
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					this.bandBottom = this.graphHeight * this.zoomStep;
				}else{
					this.bandBottom = this.graphHeight * this.minZoom;
				}

				// The pressure band starts labelGap dp below the weight band.
				this.plotTop		= this.bandBottom + (this.labelGap * getMetrics().density);
				// Example: graphHeight 1000, headerHeight 30, density 2 in calendar mode gives
				// plotBottom 940 and baselineY 900.
				this.baselineY		= this.graphHeight - (this.headerHeight * getMetrics().density) - bcr;
				// plotBottom excludes only the date header, so the icon strip lies between
				// baselineY and plotBottom.
				this.plotBottom		= this.graphHeight - (this.headerHeight * getMetrics().density);

			}else if(this.walkMode == 1)
			{
				//ラベルサイズの設定
				this.plotTop	= this.labelGap * getMetrics().density;
				// With walk bars but no weight band, the pressure band starts labelGap dp from the
				// top.
				this.baselineY	= this.graphHeight - (this.headerHeight * getMetrics().density) - bcr;
				//スクロール設定
				this.plotBottom	= this.graphHeight - (this.headerHeight * getMetrics().density);
			}
			else
			{
				//ラベルサイズの設定
				this.plotTop	= this.labelMargin * getMetrics().density;
				// With neither extra layer, the top margin is labelMargin dp.
				this.baselineY	= this.graphHeight - (this.headerHeight * getMetrics().density) - bcr;
				//スクロール設定
				this.plotBottom	= this.graphHeight - (this.headerHeight * getMetrics().density);
			}

			//　グラフの幅
			this.plotWidth = this.plotRight - this.plotLeft;

			//　グラフの高さ
			this.plotHeight = this.baselineY - this.plotTop;

			//体重用グラフの高さ値
			this.bandHeight	= this.bandBottom - this.bandTop;

			//横表示の場合
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				// Resetting these sizes here undoes any shrink drawGraph applied to the unit label
				// on the previous pass.
				this.weightUnitPaint.setTextSize(8F * getMetrics().density);
				this.activityUnitPaint.setTextSize(8F * getMetrics().density);

				this.weightPaint.setTextSize(8F * getMetrics().density);
			}else{
				// Portrait unit labels are 9 dp, one larger than in landscape.
				this.weightUnitPaint.setTextSize(9F * getMetrics().density);
				this.activityUnitPaint.setTextSize(9F * getMetrics().density);

				this.weightPaint.setTextSize(9F * getMetrics().density);
			}

			// Axis text is reset to 13 dp on every pass.
			this.noKeyValPaint.setTextSize(13F * getMetrics().density);
			this.valuePaint.setTextSize(13F * getMetrics().density);
			this.rodLinePaint.setTextSize(13F * getMetrics().density);

			//体重フラグが立っていて、横の時
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && this.weightMode == 1){
				// In landscape with the weight band shown, axis text drops to 12 dp.
				this.noKeyValPaint.setTextSize(12F * getMetrics().density);
				this.valuePaint.setTextSize(12F * getMetrics().density);
				this.rodLinePaint.setTextSize(12F * getMetrics().density);
			}

		}catch(Exception e){
		}
	}

	/**
	 * The graphMode default is 2 when ActivityChecker.isCalendarDefault returns true, otherwise 1.
	 * Mode 0 is used only when it is stored.
	 */
	private void loadModeButtons(){

		// 好み確認
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// 表示モード読込
		if(ActivityChecker.isCalendarDefault())
			graphMode	= preferences.getInt("PrefBloodGraphOtherMode", 2);
		else
			graphMode	= preferences.getInt("PrefBloodGraphOtherMode", 1);

		// モードの初期化
		walkMode	= preferences.getInt("PrefBloodGraphWalkMode", 0);
		// Defaults of 0 keep both extra layers hidden on first use.
		weightMode	= preferences.getInt("PrefBloodGraphWeightMode", 0);

		// 歩数カレンダーボタン初期化
		if (walkMode == 1) walkModeButton.setBackgroundResource(DrawableIds.walkOn);
		else walkModeButton.setBackgroundResource(DrawableIds.walkOff);

		//活動数データ表示モード
		if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1)
		{
			//歩数表示で強化センサーが無効の場合
			if((walkMode == 1) && (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0))
				walkModeButton.setBackgroundResource(DrawableIds.activityOn);
			else//非表示
			{
				// With PrefActivityDisp 1 and PrefActivityDisp2 0, activity icons replace walk
				// icons. With PrefActivityDisp2 1 the walk icon set above is kept.
				if((PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0))
				{
					// Reached when walk mode is off in activity display.
					walkModeButton.setBackgroundResource(DrawableIds.activityOff);
				}
			}
		}

		// 体重ボタン初期化
		if (weightMode == 1) weightModeButton.setBackgroundResource(DrawableIds.weightOn);
		else weightModeButton.setBackgroundResource(DrawableIds.weightOff);
	}

	/**
	 * The layout is set before CreateInit looks up any view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because CreateInit calls findViewById.
		setContentView(LayoutIds.bloodGraph2);

		TextView txtView = (TextView) findViewById(ViewIds.titleText);
		// The title is sized to fit the display width minus 210 px.
		txtView.setTextSize( AppState.fitTextSize(getText(StringIds.title).toString(), getDisplayWidth() - 210, getMetrics() ) );

		// Runs the shared initialisation that rotation also repeats.
		CreateInit();
	}

	/**
	 * Adds nothing beyond the parent's pause handling.
	 */
	@Override
	public void onPause() {
		super.onPause();

	}

	/* 丸め値を計算（切り上げ）*/
	private float roundUpValue(float setValue){

		// Works on the decimal text and assumes one digit after the point. Examples: 51.2 becomes
		// 51.5, 51.7 becomes 52.0, and 51.0 or 51.5 are unchanged.
		String wk = String.valueOf(setValue);

		// Reads the last character as a digit.
		int	intBuf = Integer.parseInt(wk.substring(wk.length() - 1));

		// Digits 1–4 round up to .5; digits 6–9 drop the decimal and add one to the whole part.
		if(intBuf >= 1 && intBuf <= 4)		wk = wk.substring(0, wk.length() - 1) + "5";
		else if(intBuf >= 6 && intBuf <= 9)	wk = String.valueOf((Integer.parseInt(wk.substring(0, wk.length() - 2)) + 1) ) + ".0";

		// Parsed back to float for the axis.
		return Float.parseFloat( wk );
	}

	/* 丸め値を計算（切り捨て）*/
	private float roundDownValue(float setValue){

		// Examples: 50.3 becomes 50.0, 50.7 becomes 50.5, and 50.5 is unchanged.
		String wk = String.valueOf(setValue);

		int	intBuf = Integer.parseInt(wk.substring(wk.length() - 1));

		// Digits 0–4 become 0 and 5–9 become 5.
		if(intBuf >= 0 && intBuf <= 4)		wk = wk.substring(0, wk.length() - 1) + "0";
		else wk = wk.substring(0, wk.length() - 1) + "5";

		// Returns the rounded-down float.
		return Float.parseFloat( wk );
	}

	/**
	 * 軸ステップを0.5単位で計算
	 * @param num1
	 * @param num2
	 * @return
	 */
	private float computeAxisStep(float num1, float num2){

		// Divides the span by valueDivisions and truncates to two decimals. Example: span 2.0 over
		// 3 gives "0.66".
		String tempValue=String.valueOf((new BigDecimal((num1 - num2) / this.valueDivisions).setScale(2,BigDecimal.ROUND_DOWN)));

		// Takes the fractional part of the truncated step.
		float decimals	= Float.valueOf(tempValue) - 
				Float.valueOf(tempValue.substring(0, tempValue.indexOf(".")));

		// Keeps the whole-number part as text.
		String intValue	= tempValue.substring(0, tempValue.indexOf("."));

		// A fraction from .01 to .49 becomes .5, and one from .51 to .99 rounds up to the next
		// integer. Example: 0.66 becomes 1.0, while exact .00 and .50 pass through.
		if(decimals >= 0.01 & decimals <= 0.49)
			tempValue	= intValue + ".5";
		else if(decimals >= 0.51F & decimals <=0.99F)
			tempValue = String.valueOf((Integer.parseInt(intValue) + 1)) + ".0";

		// With span 1.5 over 3 divisions, 0.50 is returned as 0.5.
		return Float.parseFloat( tempValue );
	}

	/**
	 * PDF出力
	 */
	private void openPdfOut(View view) {
		// Launches the PDF activity by explicit class name within the app package.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodPdfOut");
		// Starts it in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This screen stays open underneath.
		startActivity(intent);
	}

	/**
	 * OMRON転送
	 */
	private void startIxdadexSync() {

		// Starts one DataSyncTask per category that has a linked device: 0 for blood pressure, 1
		// for weight, 2 for activity. ixdadexHelper keeps only the last one started.
		try {

			//転送：血圧
			Log.i("BloodGraph2", "StartIXDADEXSync------------CTG_VITAL_BLOOD-----");

			// Each category is checked on its own. Any exception ends the remaining categories
			// through the single catch.
			if (IxdadexTable.loadCollaboByCategory(0) != null) {

				// Category 0 syncs blood pressure.
				ixdadexHelper = new DataSyncTask(this, 0);
				// Runs asynchronously; this method does not wait.
				ixdadexHelper.execute();

			}else {
				// Logs and goes on to the next category.
				Log.i("BloodGraph2", "[ERR]連携するデバイスがない");
			}

			//転送：体重
			Log.i("BloodGraph2", "StartIXDADEXSync-----------CTG_VITAL_WEIGH------");

			// Category 1 syncs weight.
			if (IxdadexTable.loadCollaboByCategory(1) != null) {

				// Replaces the reference held in ixdadexHelper.
				ixdadexHelper = new DataSyncTask(this, 1);
				ixdadexHelper.execute();

			}else {
				Log.i("BloodGraph2", "[ERR]連携するデバイスがない");
			}

			//転送：活動
			Log.i("BloodGraph2", "StartIXDADEXSync----------CTG_VITAL_ACTIVITY-------");
			// Category 2 syncs activity.
			if (IxdadexTable.loadCollaboByCategory(2) != null) {

				ixdadexHelper = new DataSyncTask(this, 2);
				ixdadexHelper.execute();

			}else {
				Log.i("BloodGraph2", "[ERR]連携するデバイスがない");
			}

		}catch (Exception e){
			e.getMessage();
			// Logged with the stack trace; the screen carries on loading.
			Log.e("BloodGraph2", "StartIXDADEXSync failed", e);
		}
	}

	/**
	 * 活動量スケール設定読込
	 */
	private void loadActivityRange(){

		// data[0] is the largest activity value in range. The range grows in multiples of 3600 and
		// keeps six divisions. Example: a max of 5000 gives ceil(1.39) = 2, so max 7200 and step
		// 1200.
		try
		{
			// 最大値配列を宣言
			double[] data = new double[2];

			// 活動情報を取得
			ActivityExtDayRecord activity = new ActivityExtDayRecord();
			// data[1] is filled but not read here.
			activity.getActivityRangeByDate(this.rangeStart, this.rangeEnd, data);

			// No data, or only non-positive data, falls back to 0–3600 in steps of 600.
			if(data[0] <= 0)
			{
				//規定値に戻す
				this.activityMax	 	= defaultActivityMax;
				// Default step 600 gives six divisions of 3600.
				this.activityStep 		= defaultActivityStep;
			}
			else
			{
				//最大値に合わせて拡張
				this.activityMax	 	= (int)(Math.ceil(data[0] / defaultActivityMax) * defaultActivityMax);
				// The step grows by the same multiple as the max, so six labels still reach
				// activityMax.
				this.activityStep 		= (int)(Math.ceil(data[0] / defaultActivityMax) * defaultActivityStep);
			}
		}catch (Exception e) {
		}
	}

	/**
	 * 血圧スケール設定読込
	 */
	private void loadBpRange(){

		// data[0] is the highest and data[1] the lowest reading in range. The axis max is the
		// smallest rung at or above data[0], on a ladder 30 apart.
		try
		{
			//最大最小値を抽出
			int[] data	= new int[2];

			//血圧データクラス
			BloodPressureRecord record = new BloodPressureRecord();

			//期間内の血圧の最大最小値
			record.computeRangeExtremes( this.rangeStart, this.rangeEnd, data);

			//最小値が50未満の場合
			if((data[1] < 50) && ((data[0] != 0) || (data[1] != 0))){
				// A low reading under 50 starts the axis at 0, unless both values are 0, which
				// means no data.
				this.yAxisMin = 0;

			//それ以外
			}else{
				// Empty ranges and minimums of 50 or more use the 50-based ladder.
				this.yAxisMin = 50;

			}

			//50から320の範囲
			if(this.yAxisMin == 50)
			{
				//規定値に戻す
				this.yAxisMax 	= 320;
				// Each rung minus 50 divides exactly by six: 320 gives 45, and 110 gives 10.
				this.yAxisStep 	= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;

				//290
				if(data[0] <= 290)
				{
					// Each if below runs when data[0] fits, so the last match wins and leaves the
					// tightest rung.
					this.yAxisMax		= 290;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//260
				if(data[0] <= 260)
				{
					this.yAxisMax		= 260;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//230
				if(data[0] <= 230)
				{
					this.yAxisMax		= 230;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//200
				if(data[0] <= 200)
				{
					this.yAxisMax		= 200;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//170
				if(data[0] <= 170)
				{
					this.yAxisMax		= 170;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//140
				if(data[0] <= 140)
				{
					this.yAxisMax		= 140;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//110
				if(data[0] <= 110)
				{
					// Example: max 185 stops at 200 with step 25. An empty range ends at 110 with
					// step 10.
					this.yAxisMax		= 110;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}
			}
			//0から300の範囲
			else
			{
				//規定値に戻す
				this.yAxisMax 	= 300;
				// Rungs on the 0-based ladder also divide by six exactly: 300 gives 50, 120 gives
				// 20.
				this.yAxisStep 	= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;

				//270
				if(data[0] <= 270)
				{
					this.yAxisMax		= 270;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//240
				if(data[0] <= 240)
				{
					this.yAxisMax		= 240;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//210
				if(data[0] <= 210)
				{
					this.yAxisMax		= 210;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//180
				if(data[0] <= 180)
				{
					this.yAxisMax		= 180;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//150
				if(data[0] <= 150)
				{
					this.yAxisMax		= 150;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}

				//120
				if(data[0] <= 120)
				{
					// Example: a min of 40 and a max of 160 end at 180 with step 30.
					this.yAxisMax		= 120;
					this.yAxisStep		= (this.yAxisMax - this.yAxisMin)/this.yDivisionCount;
				}
			}

		}catch (Exception e) {
		}
	}

	/**
	 * 歩数スケール設定読込
	 */
	private void loadWalkRange(){

		// data[0] gets the largest daily step count. The axis grows in multiples of 12000, with
		// six divisions.
		try
		{
			//歩数データ抽出
			WalkDbManager dbm = new WalkDbManager(this);

			//最大最小値を抽出
			int[] data	= new int[2];
			// dataTemp receives the step range from activity records.
			int[] dataTemp	= new int[2];

			// Activity display adds a second source only when the second sensor setting is on.
			if((PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1))
			{
				//強化センサーが有効の場合
				if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1)
				{
					//強化センサーデータ検索
					dbm.getMaxMinValue2( this.rangeStart, this.rangeEnd, data);

					//歩数情報を取得
					ActivityExtDayRecord activity = new ActivityExtDayRecord();
					// Reads step counts from activity records for the same range.
					activity.getStepRange(this.rangeStart, this.rangeEnd, dataTemp);

					//最大値を比較し高い方を適用
					if(data[0] < dataTemp[0])
					{
						// The larger of the two maximums wins.
						data[0] = dataTemp[0];
					}
				}
				else
				{
					// Only the walk database is used here.
					dbm.getMaxMinValue( this.rangeStart, this.rangeEnd, data);
				}
			}
			else
				dbm.getMaxMinValue( this.rangeStart, this.rangeEnd, data);

			// A maximum of 0 or less falls back to the defaults.
			if(data[0] <= 0)
			{
				//規定値に戻す
				this.walkMax	 	= defaultWalkMax;
				// Default step 2000 over six divisions reaches 12000.
				this.walkStep 		= defaultWalkRange;
			}
			else
			{
				//最大値に合わせて拡張
				this.walkMax	 	= (int)(Math.ceil(data[0] / 12000.0) * 12000.0);
				// Example: a max of 15000 gives ceil(1.25) = 2, so max 24000 and step 4000.
				this.walkStep 		= (int)(Math.ceil(data[0] / 12000.0) * 2000.0);
			}
		}catch (Exception e) {
		}
	}

	/**
	 * 体重スケール設定読込
	 */
	private void loadWeightRange(){

		// Sets valueMin, valueStep and valueMax, leaving at least a 1.5 span. Example: 62.3–63.1
		// rounds to 62.0–63.5, giving step 0.5 and max 63.5.
		try
		{
			float	defMaxScale;
			float	defMinScale;

			//体重単位に合わせて処理を変える
			if(AppState.getWeightUnitKbn() == 0){
				// Unit kind 0 defaults to 50–51.5.
				defMaxScale		= defaultBpMaxScale;
				defMinScale		= defaultBpMinScale;

				this.valueStep			= defaultBpStep;
			}else{
				// Any other unit kind defaults to 110–113.
				defMaxScale		= defaultWeightMaxScale;
				defMinScale		= defaultWeightMinScale;
				this.valueStep			= defaultWeightStep;
			}

			//データクラス
			WeightRecord weight	= new WeightRecord();
			//表示用最大最小値を抽出
			float[] disp		= new float[2];

			float[] values = new float[2];

			// getWeightMaxMin fills values[0] with the maximum and values[1] with the minimum. A
			// value of zero or less means none and falls back to the unit default.
			weight.getWeightMaxMin(rangeStart, rangeEnd, values);
			// Copies the raw max and min into disp.
			disp[0] = values[0];
			disp[1] = values[1];

			//最大値がある場合
			if(disp[0] > 0){

				// The max is converted with convertWeightForInput before use.
				disp[0] = weight.convertWeightForInput(disp[0]);
				this.valueMax = disp[0];
			}else{
				//デフォルト値
				this.valueMax	= defMaxScale;

			}

			//最小値がある場合
			if(disp[1] > 0){

				// The min is converted the same way.
				disp[1] = weight.convertWeightForInput(disp[1]);
				this.valueMin = disp[1];
			}else{
				//デフォルト値
				this.valueMin	= defMinScale;
			}

			//丸め値計算
			this.valueMax	= roundUpValue(this.valueMax);
			// The max rounds up and the min rounds down to the nearest 0.5, widening the range.
			this.valueMin	= roundDownValue(this.valueMin);

			//丸め値の微調整
			if(valueMax - valueMin == 0.5F){
				// A 0.5 span is widened on both sides to 1.5.
				valueMax += 0.5F;
				valueMin += -0.5F;
			}else if(valueMax - valueMin == 1.0F){
				// A 1.0 span gains 0.5 at the top.
				valueMax += 0.5F;
			}else if(valueMax - valueMin == 0.0F){
				// Equal values become min − 0.5 to max + 1.0. Example: 60.0 becomes 59.5–61.0.
				valueMax += 1.0F;
				valueMin += -0.5F;
			}

			//丸め値からステップ計算
			this.valueStep			= computeAxisStep(valueMax, valueMin);

			//基準値計算
			this.valueMax				= valueMin + (this.valueStep * this.valueDivisions);	//最大値軸の再計算
		}catch (Exception e) {

		}
	}

}
