package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import java.util.ArrayList;
import java.util.List;

public class DailyGraphActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {

	// 画像表示画面やダイアログを開いた後に true
	protected boolean dirty = false;

	protected float strokeDp;	//stroke in DP.
	protected float leftMargin;
	protected float rightMargin;
	protected float column2X;
	protected float column3X;
	protected int graphWidth;
	protected float topPadding;
	
	protected int labelTextSizeBase;

	protected Bitmap canvasBitmap;
	protected float scaleFactor;
	
    protected byte[] imageData;
    protected Display display;
    protected DisplayMetrics dm4;
    protected int year;
    protected int month;
    protected int day;
    protected ArrayList<Integer> markerIndexes;
    protected ArrayList<Integer> frontOrder;
    protected int currentPosition;
    protected int currentMode;
	
	protected float density;

    /**
     * Builds every Paint used by the graph. Sizes are given in dp and multiplied by the display
     * density; for example, 1.5f at density 3.0 gives a 4.5px stroke.
     */
    protected void initPaints() {
        display = getWindowManager().getDefaultDisplay();

		this.dm4 = new DisplayMetrics();
        display.getMetrics(dm4);
        
        // 時間軸グリッド
        gridPaint = new Paint();
        gridPaint.setColor(this.getResources().getColor(ColorIds.gridColor));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1.5f * dm4.density);
        // 時間軸グリッド(時)
        hourLinePaint = new Paint();
        hourLinePaint.setColor(Color.rgb(231, 231, 231));
        hourLinePaint.setStyle(Paint.Style.STROKE);
        hourLinePaint.setStrokeWidth(0.5f * dm4.density);

        // 軸
        axisPaint = new Paint();
        axisPaint.setColor(this.getResources().getColor(ColorIds.axisColor));
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(1.0f * dm4.density);

        // 日線
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.GRAY);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(1.0f * dm4.density);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(16.0f * dm4.density);

        axisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisLabelPaint.setColor(Color.BLUE);
        axisLabelPaint.setTextSize(this.labelTextSizeBase * dm4.density);
        
        // 塗りつぶしテキスト
        fillTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillTextPaint.setStyle(Paint.Style.FILL);
        fillTextPaint.setTextSize(16.0f * dm4.density);
    	
        // インスリンラベル
        insulinLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        insulinLabelPaint.setColor(this.getResources().getColor(ColorIds.insulinColor));
        insulinLabelPaint.setTextSize(this.labelTextSizeBase * dm4.density);

        // 血糖ラベル
        bloodLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bloodLabelPaint.setColor(this.getResources().getColor(ColorIds.bloodColor));
        bloodLabelPaint.setTextSize(this.labelTextSizeBase * dm4.density);

        captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        captionPaint.setColor(this.getResources().getColor(ColorIds.captionColor));
        captionPaint.setTextSize(8.0f * dm4.density);
        captionPaint.setAntiAlias(true);

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setColor(this.getResources().getColor(ColorIds.insulinColor));
        accentPaint.setStrokeWidth(2.0f * dm4.density);
        accentPaint.setAntiAlias(true);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(this.getResources().getColor(ColorIds.circleColor));
        circlePaint.setStrokeWidth(2.0f * dm4.density);
        circlePaint.setAntiAlias(true);

        lineAccentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineAccentPaint.setColor(this.getResources().getColor(ColorIds.lineAccentColor));
        lineAccentPaint.setStrokeWidth(2.0f * dm4.density);
        lineAccentPaint.setAntiAlias(true);

        lineSecondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineSecondaryPaint.setColor(this.getResources().getColor(ColorIds.lineSecondaryColor));
        lineSecondaryPaint.setStrokeWidth(2.0f * dm4.density);
        lineSecondaryPaint.setAntiAlias(true);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(this.getResources().getColor(ColorIds.circleColor));
        linePaint.setStrokeWidth(1.5f * dm4.density);
        linePaint.setAntiAlias(true);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setARGB(125, 0, 0, 0);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setARGB(125, 0, 0, 0);
        
        this.circleAltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circleAltPaint.setColor(Color.WHITE);
        this.circleAltPaint.setTextSize(20.0f * dm4.density); 

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(this.getResources().getColor(ColorIds.iconColor));
        iconPaint.setTextSize(20.0f * dm4.density);
        
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setColor(this.getResources().getColor(ColorIds.gradientColor));
        gradientPaint.setTextSize(20.0f * dm4.density);

        dotPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint2.setStyle(Paint.Style.FILL);
        dotPaint2.setTextSize(13.0f * dm4.density);

        // テキスト枠
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setTextSize(14.0f * dm4.density);
        outlinePaint.setStrokeWidth(1.0f * dm4.density);
        outlinePaint.setColor(Color.DKGRAY);
        outlinePaint.setStyle(Paint.Style.STROKE);

        dateHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dateHeaderPaint.setColor(this.getResources().getColor(ColorIds.dateTextColor));
        dateHeaderPaint.setTextSize(10.0f * dm4.density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(this.getResources().getColor(ColorIds.dateTextColor));
        textPaint.setTextSize(11.0f * dm4.density);

        this.bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bandPaint.setARGB(0x7F, 0x00, 0xFF, 0x00);
        this.bandPaint.setAntiAlias(true);
        
        borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        // borderPaint and highlightPaint read strokeDp here, so strokeDp must be set before
        // initPaints runs. The same applies to labelTextSizeBase for the label paints.
        borderPaint.setStrokeWidth(strokeDp * dm4.density);
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.rgb(251,186,34));
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(strokeDp * dm4.density);

        dashEffect = new DashedLine(new float[]{2, 2});

        gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridLinePaint.setColor(this.getResources().getColor(ColorIds.gridLineColor));
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeWidth(this.getMetrics().density * 2.0f);

        lowerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowerLinePaint.setColor(this.getResources().getColor(ColorIds.lowerLineColor));
        lowerLinePaint.setStyle(Paint.Style.STROKE);
        lowerLinePaint.setStrokeWidth(this.getMetrics().density * 2.0f);

        // The drawing methods index into these lists, so initPaints must run before moveToFront or
        // redrawAll.
        markerIndexes = new ArrayList<Integer>();
        markerIndexes.clear();
        frontOrder = new ArrayList<Integer>();
        frontOrder.clear();
        activityIds = new ArrayList<Integer>();
        activityIds.clear();
     }
    protected float landscapeOffset = 0f;
	protected Paint gridPaint;
	protected Paint axisPaint;
	protected Paint dividerPaint;
	protected Paint labelPaint;
	protected Paint axisLabelPaint;
	protected Paint fillTextPaint;
	protected Paint insulinLabelPaint;
	protected Paint bloodLabelPaint;
	protected Paint hourLinePaint;
	protected Paint captionPaint;
	protected Paint accentPaint;
	protected Paint circlePaint;
	protected Paint lineAccentPaint;
	protected Paint lineSecondaryPaint;
	protected Paint linePaint;
	protected Paint barPaint;
	protected Paint dotPaint;
	protected Paint gradientPaint;
	protected Paint iconPaint;
	protected Paint outlinePaint; //枠線描画
	protected Paint dotPaint2; //塗りつぶしテキスト
	protected Paint dateHeaderPaint;
	protected Paint textPaint;
	protected Paint circleAltPaint;
	protected Paint bandPaint;
    protected Paint whitePaint;
    protected Paint highlightPaint;
    protected Paint borderPaint;
    protected Paint gridLinePaint;
    protected Paint lowerLinePaint;
    protected DashedLine dashEffect ;
    public int[] colorArray;


	protected List<BitmapItem> bitmapItems;
    protected List<IconPlacement> iconPlacements;
    
    protected int dataCount;
    protected final int baseWidth;
    protected final int baseHeight;
    private int viewWidth;
    
    /**
     * Brings item currentPost to the front and repaints canvasBitmap. When mode equals dataCount,
     * currentPost is an index into iconPlacements and reorders frontOrder. Otherwise it indexes
     * bitmapItems and reorders activityIds.
     */
    protected void moveToFront(int mode, int currentPost) {
    	Canvas tmp;
	   	// Any exception ends drawing silently, leaving whatever was already painted on
	   	// canvasBitmap.
	   	try {
	   		int id;
	   		tmp = new Canvas(canvasBitmap);
	   		// 選択された項目を描画順の先頭に移す
	        if (mode == dataCount) {
	            // The search runs from the end and stops at the first match, so with duplicate ids
	            // only the last occurrence moves to index 0. An id that is not in the list leaves
	            // the order unchanged.
	            for (int i = frontOrder.size() - 1; i >= 0; i--) {
	            	id = frontOrder.get(i);
	            	if (id == currentPost) {
	            		frontOrder.remove(i);
	            		frontOrder.add(0, currentPost);
	            		break;
	            	}
				}
	        } else {
	            for (int i = activityIds.size() - 1; i >= 0; i--) {
	            	id = activityIds.get(i);
	            	if (id == currentPost) {
	            		activityIds.remove(i);
	            		activityIds.add(0, currentPost);
	            		break;
	            	}
				}
	        }
	        
            // Icons are drawn in frontOrder sequence, so index 0 is painted first and ends up
            // underneath. frontOrder must hold at least iconPlacements.size() valid indexes, or
            // the loop throws and the catch stops drawing part-way.
            for (int i=0; i < iconPlacements.size(); i++) {
	            RectF r =new RectF (
	            		iconPlacements.get(frontOrder.get(i)).left,
	            		iconPlacements.get(frontOrder.get(i)).top,
	            		iconPlacements.get(frontOrder.get(i)).right,
	            		iconPlacements.get(frontOrder.get(i)).bottom);
	         	tmp.drawRoundRect(r, 2.5f * dm4.density, 2.5f * dm4.density, borderPaint);
	             	
	 	        Matrix mm = iconPlacements.get(frontOrder.get(i)).markMatrix;  
		        float[] values = new float[9];
		        mm.getValues(values);
	
	         	// The corner radius is divided by the matrix's x scale because roundBitmap works
	         	// in source-bitmap pixels before the matrix shrinks or enlarges the image. For
	         	// example, at density 2 and scaleX 0.5 the radius is 10 bitmap px, which becomes 5
	         	// screen px (2.5dp) and matches the border's corners.
	         	float scaleX = values[0]; 
	         	tmp.drawBitmap(roundBitmap(iconPlacements.get(frontOrder.get(i)).bitmap,  
	         			2.5f * dm4.density / scaleX,
	         			2.5f * dm4.density / scaleX ), mm, null);
         	}
	         
	        // Same rule for activityIds: it must hold at least bitmapItems.size() valid indexes
	        // into bitmapItems.
	        for (int i=0; i < bitmapItems.size(); i++) {
	            tmp.drawBitmap(bitmapItems.get(activityIds.get(i)).normalBitmap, bitmapItems.get(activityIds.get(i)).bitmapMatrix, null);
        	}
	        
	        // The selected item is drawn again after all the others so it sits on top. Icons get
	        // the highlight outline, and bitmap items get selectedBitmap instead of normalBitmap.
	        if (mode == dataCount) {
	 	        // 枠線の描画
	            RectF r =new RectF (
	            		iconPlacements.get(currentPost).left,
	            		iconPlacements.get(currentPost).top,
	            		iconPlacements.get(currentPost).right,
	            		iconPlacements.get(currentPost).bottom);
	         	// The stroke width is re-applied here so the outline follows the current strokeDp
	         	// rather than the value it had when initPaints ran.
	         	highlightPaint.setStrokeWidth(strokeDp * dm4.density);
	        	tmp.drawRoundRect(r, 2.5f * dm4.density, 2.5f * dm4.density, highlightPaint);
	             	
	 	        // 画像の描画
	 	        Matrix mm = iconPlacements.get(currentPost).markMatrix;  
		        float[] values = new float[9];
		        mm.getValues(values);
	
	         	float scaleX = values[0]; 
	         	tmp.drawBitmap(roundBitmap(iconPlacements.get(currentPost).bitmap,  
	         			2.5f * dm4.density / scaleX,
	         			2.5f * dm4.density / scaleX ), mm, null);
	        } else {
                tmp.drawBitmap(bitmapItems.get(currentPost).selectedBitmap,  bitmapItems.get(currentPost).bitmapMatrix, null);
	        }

            // invalidate forces the view to redraw even though the same bitmap object is set
            // again.
            dayImageView.setImageBitmap(canvasBitmap);
    		dayImageView.invalidate();

	   } catch (Exception e) {
	   }
    }

    /**
     * Repaints every icon and the unselected bitmap items onto canvasBitmap in their stored order,
     * with no item highlighted.
     */
    protected void redrawAll() {
	   	try {
        	int idx;
	   		Canvas tmp;
            tmp = new Canvas(canvasBitmap);

            for (int i=0; i < iconPlacements.size(); i++) {
            	idx = frontOrder.get(i);
	            RectF r = new RectF (
	            		iconPlacements.get(idx).left,
	            		iconPlacements.get(idx).top,
	            		iconPlacements.get(idx).right,
	            		iconPlacements.get(idx).bottom);
	         	tmp.drawRoundRect(r, 2.5f * dm4.density, 2.5f * dm4.density, borderPaint);
	             	
	 	        Matrix mm = iconPlacements.get(frontOrder.get(i)).markMatrix;  
		        float[] values = new float[9];
		        mm.getValues(values);
	
	         	float scaleX = values[0]; 
	         	tmp.drawBitmap(roundBitmap(iconPlacements.get(frontOrder.get(i)).bitmap,  
	         			2.5f * dm4.density / scaleX,
	         			2.5f * dm4.density / scaleX ), mm, null);
            }
	        
	        for (int i=0; i < bitmapItems.size(); i++) {
	        	// Only items whose secondValueIndex is 0 or less are drawn here. No highlight is
	        	// drawn, so this paints the unselected state.
	        	if (bitmapItems.get(activityIds.get(i)).secondValueIndex <= 0) {
	                tmp.drawBitmap(bitmapItems.get(activityIds.get(i)).normalBitmap, bitmapItems.get(activityIds.get(i)).bitmapMatrix, null);
	        	}
        	}
            dayImageView.setImageBitmap(canvasBitmap);
	        
	   } catch (Exception e) {
	   }
    }

	protected List<BarRect> barRects;
	
	protected Bounds gestureHandler;

	/**
	 * Draws imageData scaled to fit the area below topPadding and inside a 5dp margin, centred
	 * along the axis that has space left over.
	 */
	protected void drawPreview(Canvas c) {
        Matrix m;
    	try {
    		// With no image, gestureHandler is set to null. Otherwise it is replaced with the
    		// on-screen rectangle the image was drawn into.
    		if (imageData == null) {
    			gestureHandler = null;
    			return;
    		}
			float originLeftDp = 5.0f;
			float margin = originLeftDp * getDensity();
			
	        float originTop = topPadding + margin*2;
			float originBottom = dayImageView.getHeight() - margin;
	 		float originLeft = 0 + margin;
	 		float originRight;
        	// getClass().equals matches GraphDisp01_Land exactly, so its subclasses do not get
        	// landscapeOffset added to the right edge.
        	if (this.getClass().equals(GraphDisp01_Land.class)) {
				originRight = this.density + this.landscapeOffset;
        	}else {
				originRight = this.density;
        	}
 
	        float w = (originRight - margin - originLeft);
	    	float h = (originBottom - originTop);
	        float destLayerX, destLayerY;
	        boolean modeScaleForHeight = false;
	        Bitmap b = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
	        float scale;
	        float bh = b.getHeight();
	        float bw = b.getWidth();
	        
	        // The smaller of the two ratios is used so the whole image fits inside w by h with its
	        // aspect ratio kept. For example, w 300 and h 200 with a 600x200 bitmap gives ratios
	        // 0.5 and 1, so the scale is 0.5 and the drawn size is 300x100. The image then moves
	        // down by (200 - 100) / 2 = 50.
	        if (w /(float)bw < h /(float)bh) {
	        	//横一杯にする場合
	        	modeScaleForHeight = true;
	        	scale = w/(float)bw;
	        }else {
	        	//縦一杯にする場合
	        	scale = h/(float)bh;
	        }
	        float bw2 = bw * scale;
	        float bh2 = bh * scale;
	        m = new Matrix();
	        gestureHandler = new Bounds();
	        // The scale is applied before the translation, so destLayerX and destLayerY are in
	        // screen pixels and are not scaled.
	        m.preScale(scale, scale);
	        if (modeScaleForHeight) {
	        	// 縦方向は中央に寄せる
	            gestureHandler.left = originLeft;
	            gestureHandler.right = originLeft + bw2;
	            originTop += (h - bh2)/2.0f;
	            gestureHandler.top = originTop;
	            gestureHandler.bottom = originTop + bh2;
	            destLayerX = originLeft;
	            destLayerY = originTop;
	        }else {
	        	// 横方向は中央に寄せる
	        	originLeft += (w - bw2)/2.0f;
	            gestureHandler.left = originLeft;
	            gestureHandler.right = originLeft + bw2;
	            gestureHandler.top = originTop;
	            gestureHandler.bottom = originTop + bh2;
	            destLayerX = originLeft;
	            destLayerY = originTop;
	        }
			
	        m.postTranslate(destLayerX, destLayerY);
	    	c.drawBitmap(b, m, null);
    	}catch(Exception e) {
    	}
    }
    
    /**
     * Draws one image fitted into a box two units wide in column fx. It shows the exception
     * message as a toast if decoding or drawing fails.
     */
    protected void drawImageAt(Canvas c, byte[] imageData0, float leftOrigin, float topOrigin,int fx) {
    	Bitmap bmp = null;
        float scale;
        Matrix m;
    	try {
    		if (imageData0 == null) return;
    		// 1単位分の幅
	 		float unitWidth = (graphWidth - (leftMargin + rightMargin)) / 72f;
			float originLeftDp = 5.0f;
			float margin = originLeftDp * getDensity();

	        // leftOrigin is used as the top edge of the box and topOrigin as its bottom edge. The
	        // 5dp margin is taken off twice at the top and once at the bottom.
	        float originTop = leftOrigin + margin*2;
			float originBottom = topOrigin - margin;
			
			float originLeft;
			// fx chooses the column the box starts at: 1 is leftMargin, 2 is column2X, 3 is
			// column3X, and any other value is x = 0.
			if (fx==1) {
				originLeft = leftMargin;
			}else if(fx==2){
				originLeft = column2X;
			}else if(fx==3){
				originLeft = column3X;
			}else {
				originLeft = 0.0f;
			}
			float originRight = unitWidth * 2.0f + originLeft;
 
	        float w = (originRight - margin - originLeft);
	    	float h = (originBottom - originTop);
	        float destLayerX, destLayerY;
	        boolean modeScaleForHeight = false;
	        bmp = BitmapFactory.decodeByteArray(imageData0, 0, imageData0.length);
	        float bh = bmp.getHeight();
	        float bw = bmp.getWidth();
	        if (w / bw < h / bh ) {
	        	//横一杯にする場合
	        	modeScaleForHeight = true;
	        	scale = w / bw;
	        }else {
	        	//縦一杯にする場合
	        	scale = h / bh;
	        }
	        float bw2 = bw * scale;
	        float bh2 = bh * scale;
	        m = new Matrix();
	        Bounds bounds = new Bounds();
	        m.preScale(scale, scale);
	        if (modeScaleForHeight) {
	        	// 縦方向は中央に寄せる
	            bounds.left = originLeft;
	            bounds.right = originLeft + bw2;
	            originTop += (h - bh2)/2.0f;
	            bounds.top = originTop;
	            bounds.bottom = originTop + bh2;
	            destLayerX = originLeft;
	            destLayerY = originTop;
	        }else {
	        	// 横方向は中央に寄せる
	        	originLeft += (w - bw2)/2.0f;
	            bounds.left = originLeft;
	            bounds.right = originLeft + bw2;
	            bounds.top = originTop;
	            bounds.bottom = originTop + bh2;
	            destLayerX = originLeft;
	            destLayerY = originTop;
	        }
			
	        m.postTranslate(destLayerX, destLayerY);
	    	c.drawBitmap(bmp, m, null);
    	}catch(Exception e) {
    		Toast t = Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
    		t.show();
    	}finally {    		
    		// The decoded bitmap is recycled once it has been drawn onto the canvas, including
    		// when drawing failed, so each call decodes imageData0 again.
    		if (bmp != null) {
    			bmp.recycle();
    		}
    	}
    }
    
	protected int gridCount;

	protected MeasMenuDialog pickerDialog;

	/**
	 * An axis-aligned rectangle in canvas pixels.
	 */
	protected class Bounds {
    	public float left;
    	public float right;
    	public float top;
    	public float bottom;
    }

	DatePickerDialog.OnDateSetListener dateSetListener;
	protected ArrayList<Integer> activityIds;
	protected int graphMaxValue;
	protected int graphLeftOffset;
	protected int graphBottomOffset;
	
	/**
	 * Opens the image view for the given index with the date in the YEAR, MONTH and DAY extras.
	 * dirty is set only if starting the activity did not throw.
	 */
	protected void launchImageView(int mode) {
		try {
		Intent i;
		i = new Intent("android.intent.action.MAIN");
		i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp01_Land_ImgView");
		
		i.putExtra("YEAR", year);
		i.putExtra("MONTH", month);
		i.putExtra("DAY", day);
		i.putExtra("INDEX", mode);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(i, 1); 

		dirty = true;
		}catch(Exception e) {
			
		}
	}

	protected void showDatePicker(int aDate, int pos1, int pos2) {
		WindowManager wm2 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display2 = wm2.getDefaultDisplay();
		pickerDialog = new MeasMenuDialog(this);
		// The dialog is 80% of the graph view's width and 90% of the display's height; for
		// example, a 1080px wide view gives 864px.
		int width = (int) (dayImageView.getWidth() * 0.8);
		pickerDialog.setWidth(width);
		int height = (int) (display2.getHeight() * 0.9);
		pickerDialog.setHeight(height);
		// Set Date
		pickerDialog.setDate(aDate);
		pickerDialog.setCategory(pos1);
		pickerDialog.setSubcategory(pos2);
		
		// The arguments and the current position are stored in fields, and dirty is set before the
		// dialog is shown.
		currentMode = currentPosition;
		graphMaxValue = aDate;
		graphLeftOffset = pos1;
		graphBottomOffset = pos2;
		dirty = true;
		pickerDialog.show();
	}
	
	protected LinearLayout bottomLayout;
	protected LinearLayout graphLayout;
	
	protected ImageView dayImageView;
	protected HorizontalScrollView scrollView;

}
