package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.glucose.history.GlucoseSeries;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyTouchScrollView2;

// Daily graph screen: holds the state of the five day pages and sets up
// their views, scrolling and touch handling.
public class DailyGraphActivity2 extends BaseActivity {
	protected static SharedPreferences prefs;
	protected ImageView headerImage;
	private boolean bounceEnabled;
	private int dayCount;
	protected ImageView footerIcon;
	protected LinearLayout[] rowLayouts;
	protected ImageView[] dayBadges;
	protected int dayOffset;
	protected ImageView[] cellImages;
	private boolean flingEnabled;
	protected TextView[] dateLabels;
	protected TextView[] countViews;
	protected LinearLayout[] dayContent;
	protected Button[] memoButtons;
	protected Button[] addButtons;
	protected TextView titleText;
	protected DailyDataSource dataSource;
	protected Bitmap[] bitmaps;
	protected Boolean[] dayFlags;
	protected int glucoseMode;
	protected String[] errorMessages;
	protected int bloodPressureMode;
	protected int stepsMode;
	protected Paint gridPaint;
	protected int activityMode;
	protected int basalMode;
	private GlucoseSeries cache;
	protected int bolusMode;
	protected boolean dataLoaded;
	protected int glucoseValueMode;
	protected int lastSelectedMode;
	protected boolean glucoseEnabled;
	protected int currentPage;
	protected int glucoseScheduleMode;
	protected int lastSelectedDay;
	protected int dailyTotalMode;
	protected int lastMemoSlot;
	protected Boolean controlModeGlu;
	protected int lastDetailSlot;
	protected ArrayList<ChartPoint>[] pointLists;
	protected int chartWidth;
	protected ArrayList<CalloutItem>[] calloutLists;
	protected ProgressDialog progressDialog;
	protected ArrayList<CalloutItem>[] eventMarkers;
	protected ArrayList<Integer>[] indexLists;
	protected ArrayList<Integer>[] calloutIndexes;
	protected Paint linePaint2;
	protected int contentHeight;
	protected boolean initialized;
	protected ArrayList<Integer>[] hitIndexesLower;
	private boolean edgeReached;
	protected ArrayList<ChartPoint>[] dotPointsAlt;
	protected boolean itemTouched;
	protected ArrayList<Integer>[] drawnIndexes;
	protected Paint altPointPaint;
	protected FloatBounds[] graphRegions;
	protected Integer[] dayValues;
	protected Integer[] pageIndexes;
	protected String[] dayNotes;
	protected byte[][] dayThumbnails;
	protected ArrayList<BitmapItem>[] bitmapItems;
	protected ArrayList<Integer>[] mealIndexes;
	protected ArrayList<ChartPointData>[] cellLists;
	protected ArrayList<Integer>[] iconIndexes;
	protected LinearLayout topLayout;
	protected LinearLayout bloodSugarLayout;
	protected DailyValue[] dayStats;
	private int[] dateKeys;
	protected LinearLayout glucoseLayout;
	protected MyTouchScrollView2 scrollView;
	protected LinearLayout fourthLayout;
	protected int year;
	protected LinearLayout fifthLayout;
	protected int month;
	private boolean running;
	protected FrameLayout chartFrame;
	protected int day;

	protected int requestCode=101;

	protected final String label;
	protected final int DEFAULD_VALUE_ZERO;
	protected final int DEFAULD_VALUE_BOLUS;
	protected final int DEFAULD_VALUE_BASAL;
	protected final int DEFAULD_VALUE_NOW;
	protected final int DEFAULD_VALUE_PREVIOUS;
	protected final int MILLISECONDS_ROUNDING;
	protected final int outerMargin;
	protected int controlMin;
	protected int controlMax;
	protected final int bandCount;
	protected final int hourMarkCount;
	protected int controlMode;
	protected int controlIconIndex;
	protected int controlValueIndex;
	protected int controlAxisIndex;
	protected int changeCount;
	protected int pointTypeF;
	protected int calendarMode;
	protected int rowPopupType;
	protected int displayIndex;
	protected int dateIndexA;
	protected int memoSlotType;
	protected int memoType;
	protected int detailSlotType;
	protected int lowSlot;
	protected int highSlot;
	protected int amidaNavId;
	protected boolean backPressed;
	protected float columnDp;
	private boolean amidaReady;
	private int pendingScrollX;
	private int anchorSlot;

	/**
	 * Per-day totals. All fields start at zero, so a day with no data formats as "0.0".
	 */
	protected class DailyValue implements Cloneable  {
		public int snackCount = 0;
		public int exerciseInsulin = 0;
		public Double total;
		public int exerciseBolus;
		public int exerciseBasal;
		public Double dayTotal;

		public DailyValue() {
			super();
			total = 0.0;
			exerciseBolus=0;
			exerciseBasal=0;
			dayTotal = total;
		}

		/**
		 * This rounds half-up to one place from the decimal string, so 0.15 gives "0.2" rather
		 * than the 0.1 its binary value would round to. A null dayTotal throws
		 * NumberFormatException. String.format uses the default locale, so the separator may be a
		 * comma.
		 */
		public String formatAverage() {
			return String.format("%.01f", new BigDecimal(String.valueOf(dayTotal)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
		}

		/**
		 * The same rounding applies to total, which must also be non-null.
		 */
		public String formatTotal() {
			return String.format("%.01f", new BigDecimal(String.valueOf(total)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
		}

		@Override
		public DailyValue clone() {
			DailyValue cloneObj = null;

			try {
				// super.clone cannot throw here because the class is Cloneable, so the copy is
				// never null. It is shallow.
				cloneObj = (DailyValue)super.clone();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return cloneObj;
		}
	}

	/**
	 * A rectangle in page-local coordinates, compared against the in-page x and graph y of a
	 * touch.
	 */
	protected class FloatBounds implements Cloneable {
		public float left;
		public float top;
		public float right;
		public float bottom;

		@Override
		public FloatBounds clone() {
			FloatBounds cloneObj = null;
			try {
				cloneObj = (FloatBounds)super.clone();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return cloneObj;
		}
	}

	/**
	 * Its clone shares bitmap and matrix with the original.
	 */
	protected class BitmapItem implements Cloneable {

		public float left;
		public float top;
		public float right;
		public float bottom;
		public Bitmap bitmap;
		public Matrix matrix;

		public BitmapItem() {
		}

		@Override
		public BitmapItem clone() {
			BitmapItem cloneObj = null;
			try {
				cloneObj = (BitmapItem)super.clone();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return cloneObj;
		}
	}

	/**
	 * color is handed to showPopup when the point is tapped.
	 */
	protected class ChartPoint implements Cloneable {
		public float left;
		public float top;
		public float right;
		public float bottom;
		public int color;

		@Override
		public ChartPoint clone() {
			ChartPoint cloneObj = null;
			try {
				cloneObj = (ChartPoint)super.clone();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return cloneObj;
		}
	}

	/**
	 * This starts the sync, then reads the date, wires the listeners, loads preferences and builds
	 * the per-page arrays. Any exception is logged and ends setup early, leaving the later fields
	 * unset.
	 */
	protected void CreateInit() {
		startIxdadexSync();
		
		try {

			this.cache = new GlucoseSeries();

			this.backPressed = false;
			this.dataSource = null;
			this.initialized = true;


			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				Calendar calendar = Calendar.getInstance();
				// Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH. month is
				// kept 1-based, hence the +1 here and the -1 at cal.set below. Each missing extra
				// falls back to today's value on its own.
				this.year = bundle.getInt("YEAR", calendar.get(1));
				this.month = bundle.getInt("MONTH", calendar.get(2) + 1);
				this.day = bundle.getInt("DAY", calendar.get(5));
			} else {
				Calendar calendar = Calendar.getInstance();
				this.year = calendar.get(1);
				this.month = calendar.get(2) + 1;
				this.day = calendar.get(5);
			}


			this.dataLoaded = false;

			this.lastSelectedMode = this.calendarMode;
			// -1 serves as the none value for the page, day and slot selections.
			this.currentPage = -1;
			this.lastSelectedDay = -1;
			this.lastMemoSlot = -1;
			this.lastDetailSlot = -1;
			// This converts dp to pixels, rounded up: 10 dp at density 2.75 gives 27.5, stored as
			// 28. It converts in place, so it must run only once per instance.
			this.columnDp = (float)((int)Math.ceil(columnDp * getMetrics().density));

			this.topLayout = (LinearLayout)findViewById(ViewIds.topLayout);

			this.bloodSugarLayout = (LinearLayout)findViewById(ViewIds.bloodSugarLayout);
			this.glucoseLayout = (LinearLayout)findViewById(ViewIds.glucoseLayout);
			this.fourthLayout = (LinearLayout)findViewById(ViewIds.fourthLayout);
			
			this.fifthLayout = (LinearLayout)findViewById(ViewIds.fifthLayout);
			this.chartFrame = (FrameLayout)findViewById(ViewIds.chartFrame);
			this.scrollView = (MyTouchScrollView2)findViewById(ViewIds.scrollView);
			this.scrollView.setOnScrollViewListener(new MyTouchScrollView2.OnScrollViewListener() {

				@Override
				public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					try {

						if (backPressed) {
							return;
						}
						// A change whose previous position was 0,0 is ignored, so the first move
						// away from the origin runs none of the paging below.
						if ((oldScrollX != 0) || (oldScrollY != 0)) {

							dayCount = scrollX;

							if (AppState.hidesFutureDays()) {
								Calendar nowCalendar = Calendar.getInstance();
								String strNow = AppState.formatDate(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH) + 1, nowCalendar.get(Calendar.DATE));
								
								// The centre page shows today: the pages after it are hidden
								if(dateLabels[2].getText().toString().equals(strNow)) {
									rowLayouts[3].setVisibility(View.INVISIBLE);
									rowLayouts[4].setVisibility(View.INVISIBLE);
									// Past scrollX 3000, the later pages also give up their layout
									// space.
									if(scrollX >= 3000) {
									rowLayouts[3].setVisibility(View.GONE);
									rowLayouts[4].setVisibility(View.GONE);
									}
								}else {
									rowLayouts[3].setVisibility(View.VISIBLE);
									rowLayouts[4].setVisibility(View.VISIBLE);
								}
							}

							// Once amidaReady is set, every further scroll is pinned back to
							// pendingScrollX.
							if (DailyGraphActivity2.this.amidaReady) {
								scrollGraphTo(pendingScrollX);
								return;
							}

							// Scrolling on into the future only moves a fraction of the distance,
							// less so once the finger has been lifted
							if (!AppState.showsFutureDays(DailyGraphActivity2.this) && bounceEnabled && scrollX > oldScrollX) {
								if (flingEnabled == false) {
									// Integer division: a 40 px step moves 10 px while held and 6
									// px after release. The scrollTo calls this listener again, so
									// the return below keeps one step from being handled twice.
									scrollView.scrollTo(oldScrollX + ((scrollX - oldScrollX) / 4), scrollView.getScrollY());
								} else {
									scrollView.scrollTo(oldScrollX + ((scrollX - oldScrollX) / 6), scrollView.getScrollY());
								}
								return;
							}

							// There are five pages of chartWidth each, and dayOffset follows the
							// one nearest the scroll position, changing half a page early. With
							// chartWidth 1000, scrollX 1499 gives -1 and 1500 gives 0.
							int dir = 0;
							int offset=chartWidth;
							if (scrollX < chartWidth * 0.5) {
								DailyGraphActivity2.this.dayOffset = -2;
							} else if ((scrollX >= chartWidth * 0.5) && (scrollX < chartWidth * 1.5)) {
								DailyGraphActivity2.this.dayOffset = -1;
							} else if ((scrollX >= chartWidth * 1.5) && (scrollX < chartWidth * 2.5)) {
								DailyGraphActivity2.this.dayOffset = 0;
							} else if ((scrollX >= chartWidth * 2.5) && (scrollX < chartWidth * 3.5)) {
								DailyGraphActivity2.this.dayOffset = 1;
							} else {
								DailyGraphActivity2.this.dayOffset = 2;
							}

							// dir is the day offset, from the selected date, of the page coming in
							// at the right edge, and offset is where the page on its left starts.
							// A scrollX of chartWidth or less gives -9, which skips the
							// future-date check below. With chartWidth 1000, scrollX 2500 gives
							// dir 1 and offset 2000.
							if ((scrollX > chartWidth) && (scrollX <= chartWidth * 2)) {
								dir = 0;
							} else if ((scrollX > chartWidth * 2) && (scrollX <= chartWidth * 3)) {
								dir = 1;
								offset=chartWidth*2;
							} else if ((scrollX > chartWidth * 3) && (scrollX <= chartWidth * 4)) {
								dir = 2;
								offset=chartWidth*3;
							} else if (scrollX > chartWidth * 4) {
								dir = 3;
								offset=chartWidth*4;
							} else {
								dir = -9;
								offset=0;
							}

							Calendar cal = Calendar.getInstance();
							cal.set(year, month - 1, day);
							cal.add(Calendar.DATE, dir);

							Calendar csr = Calendar.getInstance();

							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

							// yyyyMMdd as an int keeps date order, since year, month and day are
							// fixed width and most significant first. A later day is always a
							// larger number.
							int intDate = Integer.parseInt(formatter.format(csr.getTime()));
							int intDate2 = Integer.parseInt(formatter.format(cal.getTime()));

							if (dir != -9) {
								// The incoming page lies after today. The first such scroll
								// records where the run started, and running keeps AnimationRunner
								// from starting more than once.
								if (intDate2 > intDate) {

									if (!DailyGraphActivity2.this.amidaReady) {
										if (anchorSlot == -1) {
											anchorSlot = offset;
										}

										if (!DailyGraphActivity2.this.running && !AppState.showsFutureDays(DailyGraphActivity2.this)) {
											DailyGraphActivity2.this.running = true;

											(new Thread(new DailyGraphActivity2.AnimationRunner())).start();
										}
										bounceEnabled = true;

									}
								} else {
									// Back on today or earlier: clear the anchor and stop the
									// damping.
									anchorSlot = -1;
									if (running) {
										running = false;
									}
									bounceEnabled = false;
								}

								if (!AppState.showsFutureDays(DailyGraphActivity2.this) && bounceEnabled) {
									// This fires only on a step shorter than one page, and only
									// once the view has moved at least three quarters of a page
									// past anchorSlot. With chartWidth 1000 and anchorSlot 2000,
									// it needs scrollX of at least 2750.
									if((Math.abs(scrollX - oldScrollX)<chartWidth) && (anchorSlot+chartWidth*0.75<=scrollX)) {
										if (!amidaReady) {
											DailyGraphActivity2.this.amidaReady = true;
											DailyGraphActivity2.this.pendingScrollX = scrollX;
											slideGraphs(amidaNavId);
										}else {
											scrollGraphTo(pendingScrollX);
											DailyGraphActivity2.this.running = false;
											finish();
										}
									}
								}
							}

							// edgeReached lets slideGraphs run once per touch and is cleared on
							// ACTION_DOWN. The view is then held at the edge.
							if (scrollX <= 0	) {
								if(!edgeReached) {
									edgeReached = true;
									slideGraphs(lowSlot);
								}
								scrollGraphTo(0);
							} else if (scrollX >= chartWidth * 4) {
								if(!edgeReached) {
									// With future days hidden, the right edge always slides. With
									// them shown, it slides only when the date at the edge is
									// before today.
									if(!AppState.showsFutureDays(DailyGraphActivity2.this)) {
										edgeReached = true;
										slideGraphs(highSlot);
									}else if(intDate2 < intDate) {
										edgeReached = true;
										slideGraphs(highSlot);
									}
								}
								
								// While bouncing with future days hidden, the view goes back to
								// the centre page rather than staying at the right edge.
								if(!bounceEnabled){
									scrollGraphTo(chartWidth * 4);
								}else if(!AppState.showsFutureDays(DailyGraphActivity2.this)){
									scrollGraphTo(chartWidth *2);
								}

							}
						}
					} catch (Exception e) {
						// An exception here is only logged, and the view stays where the last
						// scrollTo left it.
						logMessage("onScrollChanged err. " + e.getMessage());
					}
				}
			});

			this.scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					try {

						// On touch, the later pages leave the layout at once, while the scroll
						// handler first only hides them.
						if(AppState.hidesFutureDays()) {
							Calendar nowCalendar = Calendar.getInstance();
							String strNow = AppState.formatDate(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH) + 1, nowCalendar.get(Calendar.DATE));
							
							if(dateLabels[2].getText().toString().equals(strNow)) {
								rowLayouts[3].setVisibility(View.GONE);
								rowLayouts[4].setVisibility(View.GONE);
							}else {
								rowLayouts[3].setVisibility(View.VISIBLE);
								rowLayouts[4].setVisibility(View.VISIBLE);
							}
						}

						int index=0;
						int action = event.getAction();
						// This is the finger position in content coordinates. index is the page
						// under it, and scroll_diff_fix turns event.getX() into an x inside that
						// page. With chartWidth 1000, scroll 1800 and touch x 400, scroll_x is
						// 2200, index is 2, scroll_diff_fix is -200, and the in-page x is 200.
						int scroll_x = (int)scrollView.getScrollX()+(int)event.getX();
						int scroll_diff_fix=0;
						// Page under the finger and the scroll offset within that page
						if (scroll_x<chartWidth) {
							index=0;
							scroll_diff_fix=(scrollView.getScrollX() - chartWidth * 0);
						}else if ((scroll_x>=chartWidth) && (scroll_x<(chartWidth*2))) {
							index=1;
							scroll_diff_fix=(scrollView.getScrollX() - chartWidth * 1);
						}else if ((scroll_x>=(chartWidth*2)) && (scroll_x<(chartWidth*3))) {
							index=2;
							scroll_diff_fix=(scrollView.getScrollX() - chartWidth * 2);
						}else if ((scroll_x>=(chartWidth*3)) && (scroll_x<(chartWidth*4))) {
							index=3;
							scroll_diff_fix=(scrollView.getScrollX() - chartWidth * 3);
						}else{
							index=4;
							scroll_diff_fix=(scrollView.getScrollX() - chartWidth * 4);
						}

						if (action == MotionEvent.ACTION_DOWN) {
							logMessage("onTouch!!(scroll_x="+String.valueOf(scrollView.getScrollX())+",x="+event.getX()+",y="+event.getY()+")");
							flingEnabled = false;
							edgeReached = false;
							// Touch y minus this gives the graph y: the top layout height, plus
							// the count row when dailyTotalMode is 1, its default.
							int staticPos = DailyGraphActivity2.this.topLayout.getHeight();
							if (DailyGraphActivity2.this.dailyTotalMode == 1) {
								staticPos += DailyGraphActivity2.this.countViews[0].getHeight();
							}
							
							if(graphRegions[index]!=null) {
								if ((event.getX() + scroll_diff_fix >= graphRegions[index].left) && (event.getX() + scroll_diff_fix <= graphRegions[index].right)) {
									if ((event.getY() - staticPos >= graphRegions[index].top) && (event.getY() - staticPos <= graphRegions[index].bottom)) {
										DailyGraphActivity2.this.BtnMemo_Click(DailyGraphActivity2.this.memoButtons[index]);
										return true;
									}
								}
							}

							// Each layer is searched from the last drawn item, so the topmost item wins
							for(int i = indexLists[index].size()-1; i >= 0; i--) {
								if ((event.getX()+scroll_diff_fix >= pointLists[index].get(indexLists[index].get(i)).left) && (event.getX()+scroll_diff_fix <= pointLists[index].get(indexLists[index].get(i)).right)) {
									if ((event.getY()-staticPos >= pointLists[index].get(indexLists[index].get(i)).top) && (event.getY()-staticPos <= pointLists[index].get(indexLists[index].get(i)).bottom)) {

										if(iconIndexes[index].size() == 0) {
											int k = indexLists[index].get(i);
											itemTouched=true;
											// index-2 turns the page index into a day offset from
											// -2 to 2.
											showPopup(memoSlotType, pointLists[index].get(k).color, index-2);
											return true;
										}
										// An icon inside the touched item takes the touch only
										// when lastSelectedMode matches that layer's slot type.
										// Otherwise the item's own popup is shown.
										for(int i2 = iconIndexes[index].size()-1; i2 >= 0; i2--) {
											if ((event.getX()+scroll_diff_fix >= cellLists[index].get(iconIndexes[index].get(i2)).left) && (event.getX()+scroll_diff_fix <= cellLists[index].get(iconIndexes[index].get(i2)).right)) {
												if ((event.getY()-staticPos >= cellLists[index].get(iconIndexes[index].get(i2)).top) && (event.getY()-staticPos <= cellLists[index].get(iconIndexes[index].get(i2)).bottom)) {
													if(lastSelectedMode != memoSlotType) {
														int k = indexLists[index].get(i);
														itemTouched=true;
														showPopup(memoSlotType, pointLists[index].get(k).color, index-2);
														return true;
													}
													int k = iconIndexes[index].get(i2);
													itemTouched=true;
													// pageIndex 2 opens the input dialog, a positive
													// rowIndex or colIndex opens that popup, and
													// anything else opens the date popup. Only the
													// colIndex case leaves the page overlay unchanged.
													if(cellLists[index].get(k).pageIndex == 2) {
														updatePageOverlay(pointTypeF, k, index);
														showInputDialog(cellLists[index].get(k).prevCol, cellLists[index].get(k).colorId,cellLists[index].get(k).count, index-2);
													}else if(cellLists[index].get(k).rowIndex>0) {
														updatePageOverlay(pointTypeF, k, index);
														showPopup(rowPopupType, cellLists[index].get(k).rowIndex,index-2);
													}else if(cellLists[index].get(k).colIndex>0) {
														showPopup(displayIndex, cellLists[index].get(k).colIndex,index-2);
													}else {
														updatePageOverlay(pointTypeF, k, index);
														showPopup(dateIndexA, cellLists[index].get(k).fromIndex,index);
													}
													return true;
												}
											}
										}

										int k = indexLists[index].get(i);
										itemTouched=true;
										showPopup(memoSlotType, pointLists[index].get(k).color, index-2);
										return true;

									}
								}
							}

							if (AppState.hidesFutureDays()) {
								for(int i2 = calloutIndexes[index].size()-1; i2>=0; i2--) {
									int k = calloutIndexes[index].get(i2);

									if (((event.getX()+scroll_diff_fix) >= calloutLists[index].get(k).startX)&&((event.getX()+scroll_diff_fix) <= calloutLists[index].get(k).endX)) {
										if ((event.getY()-staticPos >= calloutLists[index].get(k).startY)&&(event.getY()-staticPos <= calloutLists[index].get(k).bottom)) {
											if(iconIndexes[index].size()==0) {
												int k2=calloutIndexes[index].get(i2);
												itemTouched=true;
												showPopup(detailSlotType, calloutLists[index].get(k2).color, index-2);
												return true;
											}
											for(int i3 = iconIndexes[index].size()-1; i3>=0; i3--) {
												if (((event.getX()+scroll_diff_fix) >= cellLists[index].get(iconIndexes[index].get(i3)).left)&&((event.getX()+scroll_diff_fix) <= cellLists[index].get(iconIndexes[index].get(i3)).right)) {
													if ((event.getY()-staticPos >= cellLists[index].get(iconIndexes[index].get(i3)).top)&&(event.getY()-staticPos <= cellLists[index].get(iconIndexes[index].get(i3)).bottom)) {
														if(lastSelectedMode != detailSlotType) {
															int k2=calloutIndexes[index].get(i2);
															itemTouched=true;
															showPopup(detailSlotType, calloutLists[index].get(k2).color, index-2);
															return true;
														}
														int k3=iconIndexes[index].get(i3);
														itemTouched=true;
														if(cellLists[index].get(k3).pageIndex == 2) {
															updatePageOverlay(pointTypeF, k3, index);
															showInputDialog(cellLists[index].get(k3).prevCol, cellLists[index].get(k3).colorId,cellLists[index].get(k3).count, index-2);
														}else if(cellLists[index].get(k3).rowIndex>0) {
															updatePageOverlay(pointTypeF, k3, index);
															showPopup(rowPopupType, cellLists[index].get(k3).rowIndex,index-2);
														}else if(cellLists[index].get(k3).colIndex>0) {
															showPopup(displayIndex, cellLists[index].get(k3).colIndex,index-2);
														}else {
															updatePageOverlay(pointTypeF, k3, index);
															showPopup(dateIndexA, cellLists[index].get(k3).fromIndex, index);
														}
														return true;
													}
												}
											}

											int k2=calloutIndexes[index].get(i2);
											itemTouched=true;
											showPopup(detailSlotType, calloutLists[index].get(k2).color, index-2);
											return true;
										}
									}
								}

								for(int i2 = hitIndexesLower[index].size()-1; i2>=0; i2--) {
									int k = hitIndexesLower[index].get(i2);

									if (((event.getX()+scroll_diff_fix) >= eventMarkers[index].get(k).startX)&&((event.getX()+scroll_diff_fix) <= eventMarkers[index].get(k).endX)) {
										if ((event.getY()-staticPos >= eventMarkers[index].get(k).startY)&&(event.getY()-staticPos <= eventMarkers[index].get(k).bottom)) {
											if(iconIndexes[index].size()==0) {
												int k2=hitIndexesLower[index].get(i2);
												itemTouched=true;
												showPopup(detailSlotType, eventMarkers[index].get(k2).color, index-2);
												return true;
											}
											for(int i3 = iconIndexes[index].size()-1; i3>=0; i3--) {
												if (((event.getX()+scroll_diff_fix) >= cellLists[index].get(iconIndexes[index].get(i3)).left)&&((event.getX()+scroll_diff_fix) <= cellLists[index].get(iconIndexes[index].get(i3)).right)) {
													if ((event.getY()-staticPos >= cellLists[index].get(iconIndexes[index].get(i3)).top)&&(event.getY()-staticPos <= cellLists[index].get(iconIndexes[index].get(i3)).bottom)) {
														if(lastSelectedMode != detailSlotType) {
															int k2=hitIndexesLower[index].get(i2);
															itemTouched=true;
															showPopup(detailSlotType, eventMarkers[index].get(k2).color, index-2);
															return true;
														}
														int k3=iconIndexes[index].get(i3);
														itemTouched=true;
														if(cellLists[index].get(k3).pageIndex == 2) {
															updatePageOverlay(pointTypeF, k3, index);
															showInputDialog(cellLists[index].get(k3).prevCol, cellLists[index].get(k3).colorId,cellLists[index].get(k3).count, index-2);
														}else if(cellLists[index].get(k3).rowIndex>0) {
															updatePageOverlay(pointTypeF, k3, index);
															showPopup(rowPopupType, cellLists[index].get(k3).rowIndex,index-2);
														}else if(cellLists[index].get(k3).colIndex>0) {
															showPopup(displayIndex, cellLists[index].get(k3).colIndex,index-2);
														}else {
															updatePageOverlay(pointTypeF, k3, index);
															showPopup(dateIndexA, cellLists[index].get(k3).fromIndex, index);
														}
														return true;
													}
												}
											}

											int k2=hitIndexesLower[index].get(i2);
											itemTouched=true;
											showPopup(detailSlotType, eventMarkers[index].get(k2).color, index-2);
											return true;

										}
									}
								}

							}

							if(glucoseEnabled) {
								for(int i = drawnIndexes[index].size()-1; i >= 0; i--) {
									if ((event.getX()+scroll_diff_fix >= dotPointsAlt[index].get(drawnIndexes[index].get(i)).left) && (event.getX()+scroll_diff_fix <= dotPointsAlt[index].get(drawnIndexes[index].get(i)).right)) {
										if ((event.getY()-staticPos >= dotPointsAlt[index].get(drawnIndexes[index].get(i)).top) && (event.getY()-staticPos <= dotPointsAlt[index].get(drawnIndexes[index].get(i)).bottom)) {
											int dotPointsAltPos = drawnIndexes[index].get(i);
											showPopup(memoType, dotPointsAlt[index].get(dotPointsAltPos).color, index-2);
											return true;
										}
									}
								}
							}

							for(int i = mealIndexes[index].size()-1; i >= 0; i--) {
								if ((event.getX()+scroll_diff_fix >= bitmapItems[index].get(mealIndexes[index].get(i)).left) && (event.getX()+scroll_diff_fix <= bitmapItems[index].get(mealIndexes[index].get(i)).right)) {
									if ((event.getY()-staticPos >= bitmapItems[index].get(mealIndexes[index].get(i)).top) && (event.getY()-staticPos <= bitmapItems[index].get(mealIndexes[index].get(i)).bottom)) {
										int k=mealIndexes[index].get(i);
										itemTouched=true;
										updatePageOverlay(changeCount, k, index);
										openLandscapeGraph(k, index-2);
										return true;
									}
								}
							}

							for(int i = iconIndexes[index].size()-1; i >= 0; i--) {
								if ((event.getX()+scroll_diff_fix >= cellLists[index].get(iconIndexes[index].get(i)).left) && (event.getX()+scroll_diff_fix <= cellLists[index].get(iconIndexes[index].get(i)).right)) {
									if ((event.getY()-staticPos >= cellLists[index].get(iconIndexes[index].get(i)).top) && (event.getY()-staticPos <= cellLists[index].get(iconIndexes[index].get(i)).bottom)) {
										itemTouched=true;
										int k = iconIndexes[index].get(i);
										if(cellLists[index].get(k).pageIndex == 2) {
											updatePageOverlay(pointTypeF, k, index);
											showInputDialog(cellLists[index].get(k).prevCol, cellLists[index].get(k).colorId,cellLists[index].get(k).count, index-2);
										}else if(cellLists[index].get(k).rowIndex>0) {
											updatePageOverlay(pointTypeF, k, index);
											showPopup(rowPopupType, cellLists[index].get(k).rowIndex,index-2);
										}else if(cellLists[index].get(k).colIndex>0) {
											showPopup(displayIndex, cellLists[index].get(k).colIndex,index-2);
										}else {
											updatePageOverlay(pointTypeF, k, index);
											showPopup(dateIndexA, cellLists[index].get(k).fromIndex,index-2);
										}
										return true;
									}
								}
							}

						} else if (action == MotionEvent.ACTION_UP) {
							// A lifted finger switches the future-day damping from a quarter to a
							// sixth.
							flingEnabled = true;
							// A release after a handled press redraws the page now under the
							// finger and consumes the event.
							if (itemTouched) {
								itemTouched = false;
								renderPageItems(index);
								return true;
							}
						}
					} catch (Exception e) {
						logMessage("setOnTouchListener err. " + e.getMessage());
					}
					// Unhandled events return false so the scroll view still scrolls and flings.
					return false;
				}
			});


			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Which scale key is read follows the same flag that sets glucoseEnabled. Both default
			// to false.
			glucoseMode = prefs.getBoolean("PrefGluLibreData", false) ? prefs.getInt("PrefDailyScaleLibreGlucoseMode", 0) : prefs.getInt("PrefDailyScaleGlucoseMode", 0);

			bloodPressureMode = prefs.getInt("PrefDailyScaleBloodPressureMode", 0);
			stepsMode = prefs.getInt("PrefDailyScaleStepsMode", 0);
			activityMode = prefs.getInt("PrefDailyScaleActivityMode", 0);
			basalMode = prefs.getInt("PrefDailyScaleBasalMode", 0);
			bolusMode = prefs.getInt("PrefDailyScaleBolusMode", 0);

			glucoseValueMode = prefs.getInt("PrefDailyGluValMode", 0);
			glucoseEnabled = prefs.getBoolean("PrefGluLibreData", false);
			glucoseScheduleMode = prefs.getInt("PrefDailyGluScheduleMode", 0);
			dailyTotalMode = prefs.getInt("PrefDailyDailyTotalMode", 1);
			controlModeGlu = prefs.getBoolean("PrefControlModeGlu", false);


			// The rows must be found before the loop, which looks up each page's views inside its
			// row.
			this.rowLayouts = new LinearLayout[5];
			this.rowLayouts[0] = (LinearLayout) findViewById(ViewIds.rowLayout0);
			this.rowLayouts[1] = (LinearLayout) findViewById(ViewIds.rowLayout1);
			this.rowLayouts[2] = (LinearLayout) findViewById(ViewIds.rowLayout2);
			this.rowLayouts[3] = (LinearLayout) findViewById(ViewIds.rowLayout3);
			this.rowLayouts[4] = (LinearLayout) findViewById(ViewIds.rowLayout4);

			this.headerImage = ((ImageView)findViewById(ViewIds.headerImage));
			this.footerIcon = ((ImageView)findViewById(ViewIds.footerIcon));
			this.titleText = ((TextView)findViewById(ViewIds.titleText));
		
			this.cellImages = new ImageView[5];
			this.dayBadges = new ImageView[5];
			this.dateLabels = new TextView[5];
			this.countViews = new TextView[5];
			this.memoButtons = new Button[5];
			this.addButtons = new Button[5];
			this.dayContent = new LinearLayout[5];
			this.pointLists = new ArrayList[5];
			this.dotPointsAlt = new ArrayList[5];
			this.calloutLists = new ArrayList[5];
			this.eventMarkers = new ArrayList[5];
			this.bitmapItems = new ArrayList[5];
			this.cellLists = new ArrayList[5];
			this.indexLists = new ArrayList[5];
			this.drawnIndexes = new ArrayList[5];
			this.calloutIndexes = new ArrayList[5];
			this.hitIndexesLower = new ArrayList[5];
			this.mealIndexes = new ArrayList[5];
			this.iconIndexes = new ArrayList[5];
			this.dayStats = new DailyValue[5];
			this.bitmaps = new Bitmap[5];
			this.graphRegions = new FloatBounds[5];
			this.dayValues = new Integer[5];
			this.pageIndexes = new Integer[5];
			this.dayNotes = new String[5];
			this.dayThumbnails = new byte[5][];
			this.dayFlags = new Boolean[5];
			this.errorMessages = new String[5];
			this.dateKeys = new int[5];
			// Every array has one slot per page, and slot 2 is the selected day. The lists start
			// empty, so the hit tests find nothing until they are filled.
			for (int i = 0; i < 5; i++) {

				this.cellImages[i] = rowLayouts[i].findViewById(ViewIds.cellImage);
				this.dayBadges[i] = rowLayouts[i].findViewById(ViewIds.dayBadge);
				this.dateLabels[i] = rowLayouts[i].findViewById(ViewIds.dateLabel);
				
				this.dateKeys[i] = 0;
				this.countViews[i] = rowLayouts[i].findViewById(ViewIds.countView);
				this.dayContent[i] = rowLayouts[i].findViewById(ViewIds.dayContent);
				this.memoButtons[i] = rowLayouts[i].findViewById(ViewIds.memoButton);
				// The page index doubles as the button id
				this.memoButtons[i].setId(i);
				this.addButtons[i] = rowLayouts[i].findViewById(ViewIds.addButton);
				this.addButtons[i].setId(i);

				ArrayList localArrayList = new ArrayList();
				this.pointLists[i] = localArrayList;
				this.pointLists[i].clear();

				localArrayList = new ArrayList();
				this.dotPointsAlt[i] = localArrayList;
				this.dotPointsAlt[i].clear();

				localArrayList = new ArrayList();
				this.calloutLists[i] = localArrayList;
				this.calloutLists[i].clear();

				localArrayList = new ArrayList();
				this.eventMarkers[i] = localArrayList;
				this.eventMarkers[i].clear();

				localArrayList = new ArrayList();
				this.bitmapItems[i] = localArrayList;
				this.bitmapItems[i].clear();

				localArrayList = new ArrayList();
				this.cellLists[i] = localArrayList;
				this.cellLists[i].clear();

				localArrayList = new ArrayList();
				this.indexLists[i] = localArrayList;
				this.indexLists[i].clear();

				localArrayList = new ArrayList();
				this.drawnIndexes[i] = localArrayList;
				this.drawnIndexes[i].clear();

				localArrayList = new ArrayList();
				this.calloutIndexes[i] = localArrayList;
				this.calloutIndexes[i].clear();

				localArrayList = new ArrayList();
				this.hitIndexesLower[i] = localArrayList;
				this.hitIndexesLower[i].clear();

				localArrayList = new ArrayList();
				this.mealIndexes[i] = localArrayList;
				this.mealIndexes[i].clear();

				localArrayList = new ArrayList();
				this.iconIndexes[i] = localArrayList;
				this.iconIndexes[i].clear();

				this.dayFlags[i] = Boolean.valueOf(false);
				this.errorMessages[i] = "";
			}
		} catch (Exception e) {
			logMessage("CreateInit err. " + e.getMessage());
		}
	}

}
