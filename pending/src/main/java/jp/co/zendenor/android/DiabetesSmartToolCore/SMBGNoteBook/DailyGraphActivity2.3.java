package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;

public class DailyGraphActivity2 extends BaseActivity{
	protected final int anchorOffset;
	protected final int lineWidth;
	protected final int lineSpacing;
	protected int columnCount;
	// 日付表示メニューモード
	protected int calendarMode;
	// メモメニューモード
	protected int memoMode;
	protected int defaultMode;
	private int[] dateKeys;
	private boolean running = false;
	protected int lowSlot = 0;
	protected int highSlot;
	// 阿弥陀ページ移動
	protected int amidaNavId = 0;
	protected boolean backPressed = false;
	private boolean amidaReady = false;
	protected int addMeasRequestCode = 100;
	// ミニグラフの幅
	protected float columnWidth2;
	// ミニグラフX軸開始位置X座標
	protected float leftX;
	// 表示対象年月日
	protected int year;
	protected int month;
	protected int day;
	// 選択した日の年月日
	protected int measYear;
	protected int measMonth;
	protected int measDay;
	protected ImageView[] dayBadges;
	protected ImageView[] cellImages;
	protected TextView[] dateLabels;
	protected TextView[] countViews;
	protected Button[] memoButtons;
	protected Button[] addButtons;
	protected MemoDialog dayDialog;
	protected Bitmap[] bitmaps;
	protected int lowLimit2;
	protected int currentPage;
	protected int selectedValue;
	protected Paint graphPaint;

	// 指定スロットに応じて表示日付を2日分ずらし、グラフを入れ替えて再描画する
	private void slideGraphs(int slot){
		try {

			int i;
			if(slot == lowSlot){

				// 2画面分、日付を減算する

				java.util.Calendar date = java.util.Calendar.getInstance();

				// The month field is 1-based while Calendar.MONTH is 0-based, hence the -1 here
				// and the +1 on read-back. Calendar rolls month and year, so going back two days
				// from the 1st of January lands on the 30th of December of the previous year.
				date.set(year, month - 1, day);
				date.add(java.util.Calendar.DATE, -2);

				year = date.get(java.util.Calendar.YEAR);
				month = date.get(java.util.Calendar.MONTH) + 1;

				day = date.get(java.util.Calendar.DATE);

				// インデックス0～2に表示されていた内容をコピーして、インデックス2～4へ移す
				for(i = 2;i >= 0;i--){

					// copy with true gives each destination its own mutable bitmap. The badge
					// bitmap on the next lines is shared, not copied.
					bitmaps[i + 2] = bitmaps[i].copy(bitmapConfig, true);
					cellImages[i + 2].setImageBitmap(bitmaps[i + 2]);

					dayBadges[i + 2].setImageBitmap(((BitmapDrawable)dayBadges[i].getDrawable()).getBitmap());
					dayBadges[i + 2].setVisibility(dayBadges[i].getVisibility());

					dateLabels[i + 2].setText(dateLabels[i].getText());
					dateLabels[i + 2].setTextColor(dateLabels[i].getTextColors());

					dateKeys[i + 2] = dateKeys[i];

					countViews[i + 2].setText(countViews[i].getText());

					memoButtons[i + 2].setVisibility(memoButtons[i].getVisibility());

					if(graphRegions[i] == null){
						graphRegions[i + 2] = null;
					}else{
						// FloatBounds holds only floats, so its clone is a full copy. Without this
						// null check a null region would throw.
						graphRegions[i + 2] = graphRegions[i].clone();
					}

					dayValues[i + 2] = dayValues[i];
					pageIndexes[i + 2] = pageIndexes[i];
					dayNotes[i + 2] = dayNotes[i];
					if(dayThumbnails[i] == null){
						dayThumbnails[i + 2] = null;
					}else{
						dayThumbnails[i + 2] = dayThumbnails[i].clone();
					}

					// ArrayList.clone is shallow, so both columns now hold the same ChartPoint and
					// other element objects.
					pointLists[i + 2] = (ArrayList<ChartPoint>) pointLists[i].clone();
					dotPointsAlt[i + 2] = (ArrayList<ChartPoint>) dotPointsAlt[i].clone();
					calloutLists[i + 2] = (ArrayList<CalloutItem>) calloutLists[i].clone();
					eventMarkers[i + 2] = (ArrayList<CalloutItem>) eventMarkers[i].clone();
					bitmapItems[i + 2] = (ArrayList<BitmapItem>) bitmapItems[i].clone();
					cellLists[i + 2] = (ArrayList<GraphCell>) cellLists[i].clone();
					indexLists[i + 2] = (ArrayList<Integer>) indexLists[i].clone();
					drawnIndexes[i + 2] = (ArrayList<Integer>) drawnIndexes[i].clone();
					barXs[i + 2] = (ArrayList<Integer>) barXs[i].clone();
					hitIndexesLower[i + 2] = (ArrayList<Integer>) hitIndexesLower[i].clone();
					mealIndexes[i + 2] = (ArrayList<Integer>) mealIndexes[i].clone();
					iconIndexes[i + 2] = (ArrayList<Integer>) iconIndexes[i].clone();
				}

				// 一旦クリアしてから再取得
				for(i = 0;i < 2;i++){
					pointLists[i] = new ArrayList<ChartPoint>();
					pointLists[i].clear();
					dotPointsAlt[i] = new ArrayList<ChartPoint>();
					dotPointsAlt[i].clear();
					calloutLists[i] = new ArrayList<CalloutItem>();
					calloutLists[i].clear();
					eventMarkers[i] = new ArrayList<CalloutItem>();
					eventMarkers[i].clear();
					bitmapItems[i] = new ArrayList<BitmapItem>();
					bitmapItems[i].clear();
					cellLists[i] = new ArrayList<GraphCell>();
					cellLists[i].clear();
					indexLists[i] = new ArrayList<Integer>();
					indexLists[i].clear();
					drawnIndexes[i] = new ArrayList<Integer>();
					drawnIndexes[i].clear();
					barXs[i] = new ArrayList<Integer>();
					barXs[i].clear();
					hitIndexesLower[i] = new ArrayList<Integer>();
					hitIndexesLower[i].clear();
					mealIndexes[i] = new ArrayList<Integer>();
					mealIndexes[i].clear();
					iconIndexes[i] = new ArrayList<Integer>();
					iconIndexes[i].clear();
				}

				slot = lowSlot;

			}else if(slot == highSlot || slot == defaultMode){

				java.util.Calendar date = java.util.Calendar.getInstance();

				// 2画面分、日付を加算する

				date.set(year, month - 1, day);
				date.add(java.util.Calendar.DATE, 2);

				year = date.get(java.util.Calendar.YEAR);
				month = date.get(java.util.Calendar.MONTH) + 1;

				day = date.get(java.util.Calendar.DATE);

				// インデックス2～4に表示されていた内容をコピーして、インデックス0～2へ移す
				for(i = 2;i < 5;i++){

					bitmaps[i - 2] = bitmaps[i].copy(bitmapConfig, true);
					// This list is cloned again further down; the later copy is the one kept.
					dotPointsAlt[i - 2] = (ArrayList<ChartPoint>) dotPointsAlt[i].clone();
					cellImages[i - 2].setImageBitmap(bitmaps[i - 2]);

					dayBadges[i - 2].setImageBitmap(((BitmapDrawable)dayBadges[i].getDrawable()).getBitmap());
					dayBadges[i - 2].setVisibility(dayBadges[i].getVisibility());

					dateLabels[i - 2].setText(dateLabels[i].getText());
					dateLabels[i - 2].setTextColor(dateLabels[i].getTextColors());

					dateKeys[i - 2] = dateKeys[i];

					countViews[i - 2].setText(countViews[i].getText());

					memoButtons[i - 2].setVisibility(memoButtons[i].getVisibility());

					if(graphRegions[i] == null){
						graphRegions[i - 2] = null;
					}else{
						graphRegions[i - 2] = graphRegions[i].clone();
					}

					dayValues[i - 2] = dayValues[i];
					pageIndexes[i - 2] = pageIndexes[i];
					dayNotes[i - 2] = dayNotes[i];
					if(dayThumbnails[i] == null){
						dayThumbnails[i- 2] = null;
					}else{
						dayThumbnails[i - 2] = dayThumbnails[i].clone();
					}

					pointLists[i - 2] = (ArrayList<ChartPoint>) pointLists[i].clone();
					dotPointsAlt[i - 2] = (ArrayList<ChartPoint>) dotPointsAlt[i].clone();
					calloutLists[i - 2] = (ArrayList<CalloutItem>) calloutLists[i].clone();
					eventMarkers[i - 2] = (ArrayList<CalloutItem>) eventMarkers[i].clone();
					bitmapItems[i - 2] = (ArrayList<BitmapItem>) bitmapItems[i].clone();
					cellLists[i - 2] = (ArrayList<GraphCell>) cellLists[i].clone();
					indexLists[i - 2] = (ArrayList<Integer>) indexLists[i].clone();
					drawnIndexes[i - 2] = (ArrayList<Integer>) drawnIndexes[i].clone();
					barXs[i - 2] = (ArrayList<Integer>) barXs[i].clone();
					hitIndexesLower[i - 2] = (ArrayList<Integer>) hitIndexesLower[i].clone();
					mealIndexes[i - 2] = (ArrayList<Integer>) mealIndexes[i].clone();
					iconIndexes[i - 2] = (ArrayList<Integer>) iconIndexes[i].clone();
				}

				// 一旦クリアしてから再取得
				for(i = 3;i < 5;i++){
					pointLists[i] = new ArrayList<ChartPoint>();
					pointLists[i].clear();
					dotPointsAlt[i] = new ArrayList<ChartPoint>();
					dotPointsAlt[i].clear();
					calloutLists[i] = new ArrayList<CalloutItem>();
					calloutLists[i].clear();
					eventMarkers[i] = new ArrayList<CalloutItem>();
					eventMarkers[i].clear();
					bitmapItems[i] = new ArrayList<BitmapItem>();
					bitmapItems[i].clear();
					cellLists[i] = new ArrayList<GraphCell>();
					cellLists[i].clear();
					indexLists[i] = new ArrayList<Integer>();
					indexLists[i].clear();
					drawnIndexes[i] = new ArrayList<Integer>();
					drawnIndexes[i].clear();
					barXs[i] = new ArrayList<Integer>();
					barXs[i].clear();
					hitIndexesLower[i] = new ArrayList<Integer>();
					hitIndexesLower[i].clear();
					mealIndexes[i] = new ArrayList<Integer>();
					mealIndexes[i].clear();
					iconIndexes[i] = new ArrayList<Integer>();
					iconIndexes[i].clear();
				}

				slot = highSlot;

			}else if(slot == amidaNavId){

				try {

					// Leaves for the amida screen only once amidaReady is set; running is cleared
					// before this activity finishes. No graph reload follows.
					if(amidaReady){
						running = false;
						Intent intent = new Intent(this, GraphDisp02AmidaActivity.class);
						startActivity(intent);
						finish();
					}

				} catch (Exception ex) {
					logMessage("UpdateAmida err. " + ex.getMessage());
					return;
				}
				return;

			}else{
				return;
			}

			reloadGraph(slot);

		} catch (Exception ex) {
			logMessage("UpdateGraphs err. " + ex.getMessage());
		}
	}

	/**
	 * The clone methods below copy fields shallowly with Object.clone. Bitmap and Matrix
	 * references stay shared, and a failed clone returns null.
	 */
	protected class FloatBounds implements Cloneable{
		public float left;
		public float top;
		public float right;
		public float bottom;

		@Override
		public FloatBounds clone(){

			FloatBounds retVal;

			try {
				retVal = (FloatBounds)super.clone();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				retVal = null;
			}
			return(retVal);
		}
	}

	protected class BitmapItem implements Cloneable{
		public Bitmap bitmap;
		public Matrix matrix;
		public float left;
		public float top;
		public float right;
		public float bottom;

		public BitmapItem() {

		}

		@Override
		public BitmapItem clone(){

			BitmapItem retVal;

			try {
				retVal = (BitmapItem)super.clone();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				retVal = null;
			}
			return(retVal);
		}
	}

	protected class GraphCell implements Cloneable{

		public Bitmap bitmap;
		public Matrix matrix;
		public float left;
		public float top;
		public float right;
		public float bottom;
		/**
		 * A new cell starts with pageIndex 1 and the other indexes at -1.
		 */
		public int pageIndex = 1;
		public int rowIndex = -1;
		public int colIndex = -1;
		public int fromIndex = -1;
		public int prevCol = -1;
		public int colorId = -1;
		public Bitmap thumbnail;
		public int count;

		public GraphCell(){

		}

		@Override
		public GraphCell clone(){

			GraphCell retVal;

			try {
				retVal = (GraphCell)super.clone();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				retVal = null;
			}
			return(retVal);
		}
	}

	protected class ChartPoint implements Cloneable{

		public float left;
		public float top;
		public float right;
		public float bottom;
		public int color;

		@Override
		public ChartPoint clone(){

			ChartPoint retVal;
			try {
				retVal = (ChartPoint)super.clone();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				retVal = null;
			}
			return(retVal);
		}
	}

	protected class CalloutItem implements Cloneable{
		public int color;
		public float startX;
		public float endX;
		public float startY;
		public float bottom;

		@Override
		public CalloutItem clone(){

			CalloutItem retVal;

			try {
				retVal = (CalloutItem)super.clone();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				retVal = null;
			}
			return(retVal);
		}
	}

	// 測定時刻に対応する横座標を計算する
	protected float timeToX(int hour, int min){

		float retX = 0;

		try {

			// One hour is columnWidth2/24 and one minute is columnWidth2/1440. With width 240,
			// 6:30 gives leftX + 60 + 6.5 = leftX + 66.5, and 24:00 reaches the right edge. On an
			// exception the result is 0.
			retX = leftX + (columnWidth2 / 24 * hour) + (columnWidth2 / 1440 * min);

		} catch (Exception ex) {

		}
		return retX;
	}

	protected ArrayList<ChartPoint>[] pointLists;
	protected ArrayList<ChartPoint>[] dotPointsAlt;
	protected ArrayList<CalloutItem>[] calloutLists;
	protected ArrayList<CalloutItem>[] eventMarkers;
	protected ArrayList<BitmapItem>[] bitmapItems;
	protected ArrayList<GraphCell>[] cellLists;
	protected ArrayList<Integer>[] indexLists;
	protected ArrayList<Integer>[] drawnIndexes;
	protected ArrayList<Integer>[] barXs;
	protected ArrayList<Integer>[] hitIndexesLower;
	protected ArrayList<Integer>[] mealIndexes;
	protected ArrayList<Integer>[] iconIndexes;
	protected FloatBounds[] graphRegions;
	protected Integer[] dayValues;
	protected Integer[] pageIndexes;
	protected String[] dayNotes;
	protected byte[][] dayThumbnails;
	protected final Bitmap.Config bitmapConfig;
	protected int dayOffset2;
	protected final int colorStepMid;

	public void BtnAddMeasData_Click(View view){

		try {

			startIxdadexSync();

			// If no button matches, btnId stays 0 and becomes -2, the leftmost day.
			int btnId = 0;
			for(int i = 0;i < 5;i++){
				if(addButtons[i].getId() == view.getId()){
					btnId = i;
					break;
				}
			}
			// Converts the column index 0..4 into a day offset of -2..+2 from the centre column.
			btnId -= 2;

			// 当該日付を取得

			computeShownDate(btnId);

			Intent intent = new Intent("android.intent.action.MAIN");
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyGraphAddMeasMenu");
			intent.putExtra("MeasYear", measYear);
			intent.putExtra("MeasMonth", measMonth);
			intent.putExtra("MeasDay", measDay);
			// The chosen date goes out as MeasYear, MeasMonth and MeasDay; the result comes back
			// under addMeasRequestCode.
			startActivityForResult(intent, addMeasRequestCode);

		} catch (Exception ex) {
			logMessage("BtnAddMeasData_Click err. " + ex.getMessage());
		}
	}

	public void BtnBack_Click(View view){

		try {
			// Set before finish so the closing code can tell a back-button exit apart.
			backPressed = true;
			finish();
		} catch (Exception ex) {

		}
	}

	public void BtnCalendar_Click(View view){

		try {
			lowLimit2 = calendarMode;
			showDatePicker();
		} catch (Exception ex) {

		}
	}

	public void BtnMemo_Click(View view){

		try {
			int btnId = 0;
			for(int i = 0;i < 5;i++){
				if(memoButtons[i].getId() == view.getId()){
					btnId = i;
					break;
				}
			}

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();

			dayDialog = new MemoDialog(this);
			dayDialog.setWidth(disp.getWidth());
			dayDialog.setHeight(disp.getHeight());
			// The arrays are read with the column index 0..4 before it is shifted to a day offset
			// below.
			dayDialog.setMemoId(dayValues[btnId]);
			dayDialog.setMemoText(dayNotes[btnId]);
			dayDialog.setPhoto(dayThumbnails[btnId]);
			dayDialog.setHostType(1);

			lowLimit2 = memoMode;
			// Unboxing throws if this column has no value, and the dialog is then not shown; the
			// error is only logged.
			currentPage = dayValues[btnId];

			btnId -= 2;

			// 当該日付を取得

			computeShownDate(btnId);

			dayDialog.show();
		} catch (Exception ex) {

			logMessage("BtnMemo_Click err. " + ex.getMessage());
		}
	}

	public void BtnPicSend_Click(View view){

		try {

			// Sending stops silently unless write permission to external storage is granted.
			if(!AppState.isGranted(AppState.checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1))){
				return;
			}

			if(AppState.canSendDirectly()){
				sendGraphImage();
			}else{
				shareGraphImage();
			}

		} catch (Exception ex) {
			logMessage("BtnPicSend_Click err. " + ex.getMessage());
		}
	}
}
