package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.ActivityRecord;
import db.CommonDate;
import app.db.InsulinRecord;
import app.db.MealRecord;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.fileexport.ImageFileExporter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import jp.co.zendenor.android.DiabetesSmartToolCore.AnimIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;

public class DailyGraphActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	protected boolean dirty;
	protected int currentMode;
	protected TextView dateLabel;
	protected int graphMinY;
	protected ImageView dayImageView;
	protected int graphMaxValue;
	protected ImageView dayImageMiddle;
	protected int graphLeftOffset;
	protected ImageView dayImageRight;
	protected int graphBottomOffset;
	protected Button backButton;
	protected int year;
	protected LinearLayout topLayout;
	protected int month;
	protected LinearLayout bottomLayout;
	protected int day;
	protected DailyGraphDialog dayDetailDialog;
	protected LinearLayout bottomLayout2;
	protected MeasMenuDialog pickerDialog;
	protected HorizontalScrollView scrollView;
	protected MemoDialog activityDialog;
	protected ArrayList<Integer> markerIndexes;
	protected String title;
	protected byte[] imageData;
	protected List<IconPlacement> iconPlacements;
	protected ArrayList<Integer> frontOrder;
	protected Paint captionPaint;
	protected ArrayList<Integer> activityIds;
	protected DailySummary activitySummary;
	protected GestureDetector gestureDetector;
	protected Paint barPaint;
	protected Paint bandPaint;
	protected boolean dragging;
	protected Paint dotPaint;
	private int viewWidth;
	protected Paint dotPaint2;
	protected float scaleFactor;
	protected boolean isBusy;
	protected DisplayMetrics displayMetrics;
	protected TextView titleView;
	protected TextView dateText;
	protected ImageView imageView;
	protected FrameLayout contentFrame;
	protected float density;

    protected int requestCode = 100;

	private final String cacheKey;
	protected final Bitmap.Config bitmapConfig;
	protected final Bitmap.Config roundConfig;
	protected int defaultMode;
	protected int viewId;

    public final int widthMode;
    public final int heightMode;

	protected final int graphPaddingLeft;
	protected final int graphPaddingRight;
	protected final int graphPaddingTop;
	protected final int graphPaddingBottom;
	protected final int graphLineWidth;
	protected final int graphTextSize;

    protected int graphMax;
    protected int baseValue;
    protected int graphMid;
    protected int graphRows;

	protected Bitmap canvasBitmap;
	private boolean bitmapSelected;
	protected boolean horizontalScrollMode;
    protected int contentWidth;
    protected float headerHeight;
    protected float endOffset;

	protected void changeDayAnimated(boolean forward) {
		try {
			Calendar date = Calendar.getInstance();
			// Calendar months are zero-based, hence month-1 here and +1 when reading back. Adding
			// a day rolls over month and year ends.
			date.set(year, month-1, day);
			if(forward == false) {
				date.add(Calendar.DAY_OF_MONTH, -1);
			} else {
				date.add(Calendar.DAY_OF_MONTH, 1);
			}

			year = date.get(Calendar.YEAR);
			month = date.get(Calendar.MONTH) + 1;
			day = date.get(Calendar.DAY_OF_MONTH);

			int anim_id;
			if(forward) {
				anim_id = AnimIds.nextDay;
			} else {
				anim_id = AnimIds.previousDay;
			}

			Animation myAnim = AnimationUtils.loadAnimation(this, anim_id);
			myAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					// Records are reloaded only once the slide animation finishes. The marker
					// lists are cleared as soon as it starts.
					loadRecords();
                    refreshHitTargets();
					redrawLayout();

				}
			});

			dayImageView.startAnimation(myAnim);
            // The lists are cleared so hit targets from the previous day are not reused.
            markerIndexes.clear();
            frontOrder.clear();
            activityIds.clear();
		} catch (Exception e) {
	}
		
	}

	protected void changeDay(boolean forward) {
		try {

			Calendar date = Calendar.getInstance();
			date.set(year, month-1, day);

			if(forward == false) {
				date.add(Calendar.DAY_OF_MONTH, -1);
			} else {
				date.add(Calendar.DAY_OF_MONTH, 1);
			}

			year = date.get(Calendar.YEAR);
			month = date.get(Calendar.MONTH) + 1;
			day = date.get(Calendar.DAY_OF_MONTH);


            markerIndexes.clear();
            frontOrder.clear();
            activityIds.clear();
            loadRecords();
            refreshHitTargets();
			redrawLayout();

		} catch (Exception e) {
		}

	}

	protected void loadMaxGlucose() {
		try {
			String command = "SELECT MAX(GLUCOSE) FROM T_SMBG_DT";
			command += " WHERE MEAS_YEAR IS NOT NULL ";

			command += "   AND DELETE_FLG = 0 ";
			// A zero year, month or day drops that filter and widens the maximum to every matching
			// record.
			if(this.year != 0) {
				command += "   AND MEAS_YEAR = " + this.year;
			}

			if(this.month != 0) {
				command += "   AND MEAS_MONTH = " + this.month;
			}

			if(this.day != 0) {
				command += "   AND MEAS_DAY = " + this.day;
			}

			SQLiteCursor cursor = (SQLiteCursor)AppState.mainDb.rawQuery(command, null);
			int rowCount = cursor.getCount();
			cursor.moveToFirst();
			float data = 0f;

			// MAX() yields exactly one row. When no reading matches it is NULL, getInt returns 0,
			// and the defaults below are used.
			for(int i = 0; i < rowCount; i++) {
				// unit setting 0 is mg/dL, otherwise values are converted to mmol/L
				if(AppState.getGlucoseUnitKbn() == 0) {
					data = (float)cursor.getInt(0);
				} else {
					int glucose = cursor.getInt(0);
					// Rounds half-up to one decimal after dividing by 18, so a maximum of 250
					// mg/dL becomes 13.9 mmol/L.
					data = new BigDecimal(glucose / 18f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				}
				cursor.moveToNext();
			}
			cursor.close();

			if(AppState.getGlucoseUnitKbn() == 0) {
				if(data <= 0f) {
					this.graphMax = 300;
					this.baseValue = 0;
					this.graphMid = 50;
				} else {
					// Rounds the axis up to the next multiple of 300 with the midline at one sixth
					// of it. A maximum of 420 gives ceil(1.4) = 2, so graphMax is 600 and graphMid
					// is 100.
					double up_value = data / 300.0;
					this.graphMax = (int)((Math.ceil(up_value)) * 300);
					this.baseValue = 0;
					this.graphMid = (int)(Math.ceil(up_value) * 50);
				}
			} else {
				if(data <= 0f) {
					this.graphMax = 30;
					this.baseValue = 0;
					this.graphMid = 5;
				} else {
					// Same rule in mmol/L steps of 30. A maximum of 13.9 gives ceil(0.46) = 1, so
					// graphMax is 30 and graphMid is 5.
					double up_value = data / 30.0;
					this.graphMax = (int)((Math.ceil(up_value)) * 30);
					this.baseValue = 0;
					this.graphMid = (int)(Math.ceil(up_value) * 5);
				}
			}

			// Six rows always match graphMid being one sixth of graphMax in both units.
			this.graphRows = 6;
		} catch (Exception e) {
			AppState.logError("GraphDisp01_Land_Base SetGlucoseMemory err! msg=" + e.getMessage());
		}
	}

	public void shareGraphImage() {
		try {

			final TextView labelView = this.dateLabel;
			View graphView = labelView.getRootView();

			// Turning the drawing cache off and on again discards any stale cache before
			// rebuilding it.
			graphView.setDrawingCacheEnabled(false);
			graphView.setDrawingCacheEnabled(true);

			Bitmap bitmap;
			Canvas canvas;

			graphView.buildDrawingCache();

			// A null cache means the view has no usable size. It is measured unconstrained and
			// laid out before a second attempt, then drawn into a fresh ARGB_8888 bitmap as a last
			// resort.
			if (graphView.getDrawingCache() == null) {
				graphView.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				);

				graphView.layout(0, 0, graphView.getMeasuredWidth(), graphView.getMeasuredHeight());

				graphView.setDrawingCacheEnabled(false);
				graphView.setDrawingCacheEnabled(true);
				graphView.buildDrawingCache();

				if (graphView.getDrawingCache() == null) {
					bitmap = Bitmap.createBitmap(graphView.getMeasuredWidth(), graphView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
					canvas = new Canvas(bitmap);
					graphView.layout(0, 0, graphView.getMeasuredWidth(), graphView.getMeasuredHeight());
					graphView.draw(canvas);
				} else {
					bitmap = graphView.getDrawingCache();
					canvas = new Canvas(bitmap);
				}
			} else {
				bitmap = Bitmap.createBitmap(graphView.getDrawingCache());
				canvas = new Canvas(bitmap);
			}

			
	        Bitmap pic1 = BitmapFactory.decodeResource(getResources(), DrawableIds.shareSideBand);
	          Rect rect0 = new Rect(0, 0, pic1.getWidth(), pic1.getHeight());
	        // The root view includes the status bar, so every overlay is shifted down by its
	        // height.
	        float top = getStatusBarHeight();
	        // Left band covers the first 15% of the content width.
	        RectF rect1 = new RectF(0, top, 0 + (contentFrame.getWidth() * 0.15f), top +contentFrame.getHeight() ); 


	        canvas.drawBitmap(pic1, rect0, rect1, null);

	        // Right band covers the content width from 70% to 100%.
	        RectF rect2 = new RectF(0 + (contentFrame.getWidth() * 0.70f), top, 0 + (contentFrame.getWidth()), top +contentFrame.getHeight() ); 

	        canvas.drawBitmap(pic1, rect0, rect2, null);


	        
			Bitmap pic3 = BitmapFactory.decodeResource(getResources(), DrawableIds.shareLogo);
			Rect rect3 = new Rect(0, 0, pic3.getWidth(), pic3.getHeight());

			// Scale factor that makes the logo 60% of the content height while keeping its aspect
			// ratio.
			float ww = (contentFrame.getHeight() * 0.6f) / pic3.getHeight();
			float left = 0.05f * density;
			float up =  getStatusBarHeight() + contentFrame.getHeight()*0.2f;
			float right = left + pic3.getWidth() * ww;
			float down = up + pic3.getHeight() * ww;

			RectF rect4 = new RectF(left, up,  right, down);
			canvas.drawBitmap(pic3, rect3, rect4, null);

			String enterpriseWords = getResources().getString(StringIds.shareCaption);
			float width = captionPaint.measureText(enterpriseWords);
			// Right-aligns the caption at 99% of the width with its baseline at 97% of the height.
			float left2 = (contentFrame.getWidth() * 0.99f) - width;
			float up2 = getStatusBarHeight() + (contentFrame.getHeight() * 0.97f) ;
            canvas.drawText(enterpriseWords, left2, up2, captionPaint);



			Log.e("==========TEST==", "TEMP: dailygraph.jpg");

			// Saved as JPEG at quality 90 under the same file name that is then shared.
			ImageFileExporter.
					saveFileToPackageDir(this, "dailygraph.jpg", compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90));

			ImageFileExporter.shareText(this, this, "", "dailygraph.jpg", "image/jpeg");
		} catch(Exception e) {
			e.getMessage();
		}
	}


	protected void updateActivityText() {
		try {
			SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
			String text = "";
			
			// The activity template is used only when PrefActivityDisp is 1 and PrefActivityDisp2
			// is 0. Every other combination uses the walk template.
			if(mPref.getInt("PrefActivityDisp", 0) == 1
			   && mPref.getInt("PrefActivityDisp2", 0) == 0) {
				text = this.getString(StringIds.dailyActivitySummary);
				text = text.replace("***TotalCalorie***", String.valueOf(activitySummary.count));
				text = text.replace("***CalorieNotInput***", String.valueOf(activitySummary.calorieNotInput));
				text = text.replace("***TotalCarbo***", activitySummary.formatAverage());
				text = text.replace("***CarboNotInput***", String.valueOf(activitySummary.carboNotInput));
				text = text.replace("***ActivityValue***", String.valueOf(activitySummary.formatActivityValue()));
			} else {
				text = this.getString(StringIds.dailyWalkSummary);
				text = text.replace("***TotalCalorie***", String.valueOf(activitySummary.count));
				text = text.replace("***CalorieNotInput***", String.valueOf(activitySummary.calorieNotInput));
				text = text.replace("***TotalCarbo***", activitySummary.formatAverage());
				text = text.replace("***CarboNotInput***", String.valueOf(activitySummary.carboNotInput));
				text = text.replace("***WalkValue***", String.valueOf(activitySummary.errorCount));
			}
			
			titleView.setText(text);
		} catch (Exception e) {
		}
	}

	protected void redrawLayout()
	{
        Calendar now = Calendar.getInstance();
        // Both dates are built as yyyyMMdd integers so numeric order matches calendar order.
        int nowDate = Integer.parseInt(String.format("%04d%02d%02d",
                now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DATE)));

        int selectedDate = Integer.parseInt(String.format("%04d%02d%02d", year, month, day));
        // The back button is hidden while the selected day lies after today.
        if(selectedDate > nowDate){
            backButton.setVisibility(View.GONE);
        }else{
            backButton.setVisibility(View.VISIBLE);
        }
	}

	public void btnPicDate_Click(View v) {
		showDatePicker();
	}

	public Bitmap roundBitmap(Bitmap src, float rx, float ry) {
		int w0 = src.getWidth();
		int h0 = src.getHeight();
		Rect rect0 = new Rect(0, 0, w0, h0);
		RectF rectF = new RectF(0, 0, w0, h0);

		Bitmap roundBitmap =
				 Bitmap.createBitmap(w0, h0, roundConfig);

		Canvas canvas = new Canvas(roundBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// The rounded rectangle acts as a mask. SRC_IN then keeps source pixels only inside it, so
		// roundConfig needs an alpha channel for the corners to come out transparent.
		canvas.drawRoundRect(rectF, rx, ry, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(src, rect0, rect0, paint);
		return roundBitmap;
	}

	protected float getDisplayDensity() {
		return displayMetrics.density;
	}

	public void setDirty(boolean value) {
		this.dirty = value;
	}

    public void showDatePicker() {
        DatePickerAlertDialog dialog = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
            @Override
            public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
                DailyGraphActivity.this.year = year;
                DailyGraphActivity.this.month = month;
                DailyGraphActivity.this.day = day;

                // Picking a date clears the drag state and all per-day marker lists before
                // reloading.
                DailyGraphActivity.this.dragging = false;
                DailyGraphActivity.this.markerIndexes.clear();
                DailyGraphActivity.this.frontOrder.clear();
                DailyGraphActivity.this.activityIds.clear();
                DailyGraphActivity.this.loadRecords();
                refreshHitTargets();
                redrawLayout();
            }

            @Override
            public void onCancel() {

            }
        }, year, month-1, day, "");

        dialog.show();
    }

	@Override
	 protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		Log.i("DailyGraph", "onActivityResult!!");
		// Each edit screen's return re-checks its record. When the check returns 1, the open
		// detail dialog is dismissed so it does not show what was edited.
		if(requestCode == this.requestCode) {
			dragging = true;
		} else if(requestCode == 1006) {
			SmbgRecord record = new SmbgRecord();
			record.setYear(year);
			record.setMonth(month);
			record.setDay(day);
			int retVal = record.loadDayStatus();
			if (retVal == 1) {
				this.dayDetailDialog.dismiss();
			}
		} else if(requestCode == 1002) {
			InsulinRecord record = new InsulinRecord();
			record.setYear(year);
			record.setMonth(month);
			record.setDay(day);
			int retValue = record.getDayRecordStatus();
			if (retValue == 1) {
				this.dayDetailDialog.dismiss();
			}
		} else if(requestCode == 1001) {
			MealRecord record = new MealRecord();
			record.setRecordId(graphMinY);
			int retValue = record.loadStatusById();
			if (retValue == 1) {
				this.dayDetailDialog.dismiss();
			}
		} else if(requestCode == 1003) {
			ActivityRecord record = new ActivityRecord();
			record.setRecordId(graphMinY);
			int retValue = record.loadRecordState();
			if (retValue == 1) {
				this.dayDetailDialog.dismiss();
			}
		} else if(requestCode == 1004) {
			CommonDate date = new CommonDate();
			date.setDosingDate(this.graphMaxValue);

			
			date.setCheckHour(this.graphLeftOffset);
			date.setCheckMin(this.graphBottomOffset);

			ArrayList<CommonDate> dateArray = new ArrayList<CommonDate>();
			
			// The picker dialog is closed only when the lookup succeeds and finds no records at
			// the same date and time.
			boolean result = date.loadCheckedAtSameTime(dateArray);
			if(result == true) {
				if(dateArray.size() == 0) {
					this.pickerDialog.dismiss();
				}
			}
		} else if(requestCode == 1005) {
			SmbgMemo record = new SmbgMemo();
			record.setRecordId(this.graphMinY);
			
			
			int foundRecord = record.findRecordState();
			if(foundRecord == 1) {
				this.activityDialog.dismiss();
			}
		} 
			// Called for every request code, including unmatched ones.
			super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(LayoutIds.dailyGraph);


        // This activity is its own gesture listener.
        gestureDetector = new GestureDetector( this, this );
        CreateInit();
        initPaints();
    }
    
    @Override
	protected void onRestart()
	{
		super.onRestart();
		Log.i("GraphDisp01_Land_Base", "onRestart");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i("GraphDisp01_Land_Base", "onResume");

		// Returning to the screen always restores the normal layout and leaves horizontal scroll
		// mode.
		topLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout2.setVisibility(View.INVISIBLE);
		horizontalScrollMode = false;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Recycles the off-screen bitmap and detaches the image drawables so the bitmaps are not
		// held after destroy.
		if (canvasBitmap != null) {
			canvasBitmap.recycle();
			canvasBitmap = null;
		}
		
		dayImageView.setImageDrawable(null);
		dayImageMiddle.setImageDrawable(null);
		dayImageRight.setImageDrawable(null);
		
		finish();
	}


    @Override
	public boolean onDown(MotionEvent e)
	{
		// Each gesture starts with no bitmap selected, so a long press can switch layouts unless
		// something sets it during the gesture.
		this.bitmapSelected = false;

		return false;
	}

    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Flings are ignored while busy or while the horizontal scroll layout is showing.
		if(this.isBusy == false) {
			if(this.horizontalScrollMode == false) {
				double minDistance = this.dayImageView.getWidth() * 0.1;

				// A swipe must cover more than 10% of the day image width. A negative X velocity
				// (right to left) moves forward one day.
				if(Math.abs(e2.getX() - e1.getX()) > minDistance) {
					if(this.currentMode != this.defaultMode) {
						this.currentMode = this.defaultMode;
					}

					if(velocityX < 0f) {
						changeDayAnimated(true);
					} else {
						changeDayAnimated(false);
					}

				}
			}
		}

		return false;
	}

    @Override
	public void onLongPress(MotionEvent arg0) {
		
		if (!this.bitmapSelected && !this.horizontalScrollMode) {
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			bottomLayout2.setVisibility(View.VISIBLE);
			
			// wait until the graph content width is known
			try {
				// The start position needs a positive contentWidth. This loop blocks the calling
				// thread in 100 ms steps until it becomes positive.
				while(this.contentWidth <= 0) {
					Thread.sleep(100);
				}
			} catch(Exception e) {
				AppState.logError("onLongPress err! msg=" + e.getMessage());
			}
			
			// Centres the scroll window on the content, shifted by half the header and end
			// difference. With contentWidth 2000, scroll width 800, headerHeight 100 and endOffset
			// 40, this gives 600 + 30 = 630. The first division is integer division.
			int startX = (int)((float)((this.contentWidth - this.scrollView.getWidth()) / 2) + (this.headerHeight - this.endOffset) / 2f);
			
			this.scrollView.scrollTo(startX, this.scrollView.getScrollY());
			this.horizontalScrollMode = true;
		}
	}

    @Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (this.horizontalScrollMode == false) {
			// Only a drag wider than a fifth of the display that has lasted over 300 ms enters
			// scroll mode. Shorter, quicker swipes are left to onFling to change the day.
			if(Math.abs(e1.getX() - e2.getX()) > getDisplayWidth() / 5) {

				long delta = e2.getEventTime() - e1.getEventTime();
				if(delta > 300)
				{
					topLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					bottomLayout2.setVisibility(View.VISIBLE);
                    try {
                        while(this.contentWidth <= 0) {
                            Thread.sleep(100);
                        }
                    } catch(Exception e) {
                        AppState.logError("onScroll err! msg=" + e.getMessage());
                    }

					int startX = (int)((float)((this.contentWidth - this.scrollView.getWidth()) / 2) + (this.headerHeight - this.endOffset) / 2f);

					// Adds the drag distance already travelled so the content starts where the
					// finger is.
					this.scrollView.scrollTo(startX + (int)(e1.getX() - e2.getX()), this.scrollView.getScrollY());
					this.horizontalScrollMode = true;
				}
			}
		}

		return false;
	}

    @Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		try {
			// A grant result of 0 is PackageManager.PERMISSION_GRANTED. Only request 120 triggers
			// the save and share.
			if(120==requestCode
					&& grantResults.length > 0
					&& grantResults[0] == 0)
			{
				saveAndShareImage();
			}
		} catch(Exception e) {
			e.getMessage();
		}
		
	}

    @Override
	public void onShowPress(MotionEvent arg0) {

	}

    @Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

}
