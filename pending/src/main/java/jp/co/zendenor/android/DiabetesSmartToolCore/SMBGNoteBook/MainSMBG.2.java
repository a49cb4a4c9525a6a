package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import java.util.ArrayList;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import v3.ChartCallback;

/**
 * Screen activity for the SMBG notebook. It keeps its own chart paints, built by initPaints, and
 * sets up the paints and views of a separate GlucoseGraphActivity object used as the three-day
 * graph, built by initDay3Graph.
 */
public class MainSMBG extends SmbgMenuActivity implements ChartCallback
{
    private final float baseTextSize;
    private final int defaultColor;

    private Paint linePaint;
    private Paint accentPaint;
    private Paint axisPaint;
    private Paint gridLinePaint;
    private Paint gridPaint;
    private Paint fillTextPaint;
    private Paint averageLinePaint;
    private Paint innerOutlinePaint;
    private Paint valueLabelPaint;
    private Paint dayLabelPaint;
    private Paint unitLabelPaint;
    private Paint normalDotPaint;

    private Paint blueLinePaint;
    private Paint alertDotPaint;
    private Paint shadeAltPaint;
    protected LinearLayout bottomLayout;
    protected LinearLayout dailyLogButton;
    protected LinearLayout hba1cDispButton;
    protected int textScale;

    private float dayWidth;
    GlucoseGraphActivity day3Graph;

    // 権限をリクエスト
    private void showPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(StringIds.permissionDialogTitle);
        alertDialogBuilder.setMessage(getString(StringIds.permissionDialogMessage));
        // OK is the only button. If the dialog is closed another way, such as with Back, no
        // permission request is made.
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The result comes back to onRequestPermissionsResult with request code 150, so
                // any handler there has to match this value.
                ActivityCompat.requestPermissions(MainSMBG.this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 150);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Sizes are given in dp and multiplied by display density to get pixels. For example, 1.0f at
     * density 2.75 gives a 2.75 px stroke. Any exception ends setup with nothing logged, and every
     * paint after the failing line stays null.
     */
    private void initPaints() {
        try {

            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.WHITE);
            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(1.0f * getMetrics().density);
            normalDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            normalDotPaint.setColor(getResources().getColor(ColorIds.normalColor));
            normalDotPaint.setAntiAlias(true);
            normalDotPaint.setStrokeWidth(1.0f * getMetrics().density);
            blueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            blueLinePaint.setColor(getResources().getColor(ColorIds.blueLineColor));
            blueLinePaint.setAntiAlias(true);
            blueLinePaint.setStrokeWidth(1.0f * getMetrics().density);
            alertDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            alertDotPaint.setColor(getResources().getColor(ColorIds.alertColor));
            alertDotPaint.setStrokeWidth(1.0f * getMetrics().density);
            alertDotPaint.setAntiAlias(true);
            shadeAltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadeAltPaint.setColor(getResources().getColor(ColorIds.shadeAltColor));
            shadeAltPaint.setStrokeWidth(1.0f * getMetrics().density);
            shadeAltPaint.setAntiAlias(true);
            accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            accentPaint.setColor(getResources().getColor(ColorIds.accentColor));
            accentPaint.setAntiAlias(true);
            accentPaint.setStrokeWidth(1.0f * getMetrics().density);
            averageLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            averageLinePaint.setColor(getResources().getColor(ColorIds.averageLineColor));
            // STROKE draws only the outline. The paints that do not set a style keep the default
            // FILL.
            averageLinePaint.setStyle(Paint.Style.STROKE);
            averageLinePaint.setStrokeWidth(0.5f * getMetrics().density);
            innerOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerOutlinePaint.setColor(getResources().getColor(ColorIds.innerOutlineColor));
            innerOutlinePaint.setStyle(Paint.Style.STROKE);
            innerOutlinePaint.setStrokeWidth(0.5f * getMetrics().density);
            axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            axisPaint.setColor(Color.WHITE);
            axisPaint.setAntiAlias(true);
            axisPaint.setStrokeWidth(1.5f * getMetrics().density);
            gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gridLinePaint.setColor(getResources().getColor(ColorIds.gridLineColor));
            gridLinePaint.setAntiAlias(true);
            // At 0.2 dp this line is thinner than one pixel on most screens. For example, at
            // density 3 it is 0.6 px.
            gridLinePaint.setStrokeWidth(0.2f * getMetrics().density);
            valueLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            valueLabelPaint.setColor(Color.WHITE);
            valueLabelPaint.setAntiAlias(true);
            // Text sizes are scaled by density, not scaledDensity, so the system font-size setting
            // does not change them.
            valueLabelPaint.setTextSize(10.0f * getMetrics().density);
            dayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayLabelPaint.setColor(Color.WHITE);
            dayLabelPaint.setAntiAlias(true);
            dayLabelPaint.setTextSize(8.0f * getMetrics().density);
            unitLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            unitLabelPaint.setColor(Color.WHITE);
            unitLabelPaint.setAntiAlias(true);
            unitLabelPaint.setTextSize(5.0f * getMetrics().density);
            fillTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillTextPaint.setColor(getResources().getColor(ColorIds.rangeColor));
            fillTextPaint.setStyle(Paint.Style.STROKE);
            fillTextPaint.setStrokeWidth(0.5f * getMetrics().density);
            gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gridPaint.setColor(getResources().getColor(ColorIds.rangeAltColor));
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setStrokeWidth(0.5f * getMetrics().density);

        } catch (Exception e) {
        }
    }

    /**
     * Builds the three-day graph helper by assigning its views and paints directly. This has to
     * run after the layout holding these view ids is set, or findViewById returns null and later
     * drawing through those fields fails. On an exception the message is logged, and fields after
     * the failing step keep whatever they held before.
     */
    private void initDay3Graph() {
        try {
            day3Graph = new GlucoseGraphActivity();
            day3Graph.graphLayout = (LinearLayout) findViewById(ViewIds.graphLayout);

            day3Graph.leftImage = (ImageView) findViewById(ViewIds.graphLeftImage);
            day3Graph.rightImage = (ImageView) findViewById(ViewIds.graphRightImage);
            day3Graph.graphContainer = (LinearLayout) findViewById(ViewIds.graphContainer);
            day3Graph.graphScroll = (HorizontalScrollView) findViewById(ViewIds.graphScroll);
            // sharedPrefs is static, so every GlucoseGraphActivity instance sees this assignment,
            // not just day3Graph.
            GlucoseGraphActivity.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            day3Graph.display = getWindowManager().getDefaultDisplay();
            day3Graph.metrics = new DisplayMetrics();
            // From API 29, getRealMetrics reports the full display size including system bars.
            // Below that, getMetrics reports only the area left for the app. Density is the same
            // either way, so the paint sizes below do not depend on this branch.
            if (Build.VERSION.SDK_INT >= 29) {
                day3Graph.display.getRealMetrics(day3Graph.metrics);
            } else {
                day3Graph.display.getMetrics(day3Graph.metrics);
            }

            day3Graph.framePaint = new Paint();
            day3Graph.framePaint.setColor(getResources().getColor(ColorIds.graphFrameColor));
            day3Graph.framePaint.setStyle(Paint.Style.STROKE);
            day3Graph.framePaint.setStrokeWidth(day3Graph.metrics.density * 1.5f);
            day3Graph.lightGridPaint = new Paint();
            day3Graph.lightGridPaint.setColor(Color.rgb(231, 231, 231));
            day3Graph.lightGridPaint.setStyle(Paint.Style.STROKE);
            day3Graph.lightGridPaint.setStrokeWidth(day3Graph.metrics.density * 0.5f);
            day3Graph.borderPaint = new Paint();
            day3Graph.borderPaint.setColor(getResources().getColor(ColorIds.graphBorderColor));
            day3Graph.borderPaint.setStyle(Paint.Style.STROKE);
            day3Graph.borderPaint.setStrokeWidth(day3Graph.metrics.density * 1.0f);
            day3Graph.grayLinePaint = new Paint();
            day3Graph.grayLinePaint.setColor(Color.GRAY);
            day3Graph.grayLinePaint.setStyle(Paint.Style.STROKE);
            day3Graph.grayLinePaint.setStrokeWidth(day3Graph.metrics.density * 1.0f);
            day3Graph.titleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.titleTextPaint.setColor(Color.BLACK);
            day3Graph.titleTextPaint.setTextSize(14.0f * day3Graph.metrics.density);
            day3Graph.blueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.blueTextPaint.setColor(Color.BLUE);
            // textScale is read at this moment, so it must be set before this method runs. A value
            // of 0 gives zero-size text. For example, textScale 12 at density 3 gives 36 px.
            day3Graph.blueTextPaint.setTextSize(textScale * day3Graph.metrics.density);
            day3Graph.fillTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.fillTextPaint.setStyle(Paint.Style.FILL);
            day3Graph.fillTextPaint.setTextSize(10.0f * day3Graph.metrics.density);
            day3Graph.normalTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.normalTextPaint.setColor(getResources().getColor(ColorIds.normalColor));
            day3Graph.normalTextPaint.setTextSize(textScale * day3Graph.metrics.density);
            day3Graph.altTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.altTextPaint.setColor(getResources().getColor(ColorIds.textAltColor));
            day3Graph.altTextPaint.setTextSize(textScale * day3Graph.metrics.density);
            day3Graph.smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.smallTextPaint.setColor(getResources().getColor(ColorIds.smallTextColor));
            day3Graph.smallTextPaint.setTextSize(8.0f * day3Graph.metrics.density);
            day3Graph.smallTextPaint.setAntiAlias(true);
            day3Graph.normalStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.normalStrokePaint.setColor(getResources().getColor(ColorIds.normalColor));
            day3Graph.normalStrokePaint.setStrokeWidth(2.0f * day3Graph.metrics.density);
            day3Graph.normalStrokePaint.setAntiAlias(true);
            day3Graph.blueStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.blueStrokePaint.setColor(getResources().getColor(ColorIds.blueLineColor));
            day3Graph.blueStrokePaint.setStrokeWidth(2.0f * day3Graph.metrics.density);
            day3Graph.blueStrokePaint.setAntiAlias(true);
            day3Graph.markerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.markerStrokePaint.setColor(getResources().getColor(ColorIds.markerColor));
            day3Graph.markerStrokePaint.setStrokeWidth(2.0f * day3Graph.metrics.density);
            day3Graph.markerStrokePaint.setAntiAlias(true);
            day3Graph.subMarkerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.subMarkerStrokePaint.setColor(getResources().getColor(ColorIds.subMarkerColor));
            day3Graph.subMarkerStrokePaint.setStrokeWidth(2.0f * day3Graph.metrics.density);
            day3Graph.subMarkerStrokePaint.setAntiAlias(true);
            day3Graph.alertStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.alertStrokePaint.setColor(getResources().getColor(ColorIds.alertColor));
            day3Graph.alertStrokePaint.setStrokeWidth(2.0f * day3Graph.metrics.density);
            day3Graph.alertStrokePaint.setAntiAlias(true);
            day3Graph.shadeAltStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.shadeAltStrokePaint.setColor(getResources().getColor(ColorIds.shadeAltColor));
            day3Graph.shadeAltStrokePaint.setStrokeWidth(2.0f * day3Graph.metrics.density);
            day3Graph.shadeAltStrokePaint.setAntiAlias(true);
            day3Graph.blueThinStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.blueThinStrokePaint.setColor(getResources().getColor(ColorIds.blueLineColor));
            day3Graph.blueThinStrokePaint.setStrokeWidth(1.5f * day3Graph.metrics.density);
            day3Graph.blueThinStrokePaint.setAntiAlias(true);
            day3Graph.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Alpha 125 of 255 makes these shadow paints roughly half-transparent black.
            day3Graph.shadowPaint.setARGB(125, 0, 0, 0);
            day3Graph.shadowAltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.shadowAltPaint.setARGB(125, 0, 0, 0);
            day3Graph.whiteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.whiteTextPaint.setColor(Color.WHITE);
            day3Graph.whiteTextPaint.setTextSize(10.0f * day3Graph.metrics.density);
            day3Graph.labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.labelTextPaint.setColor(getResources().getColor(ColorIds.labelColor));
            day3Graph.labelTextPaint.setTextSize(10.0f * day3Graph.metrics.density);
            day3Graph.subLabelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.subLabelTextPaint.setColor(getResources().getColor(ColorIds.subLabelColor));
            day3Graph.subLabelTextPaint.setTextSize(10.0f * day3Graph.metrics.density);
            day3Graph.smallFillTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.smallFillTextPaint.setStyle(Paint.Style.FILL);
            day3Graph.smallFillTextPaint.setTextSize(8.0f * day3Graph.metrics.density);
            day3Graph.outlineTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.outlineTextPaint.setTextSize(10.0f * day3Graph.metrics.density);
            day3Graph.outlineTextPaint.setStrokeWidth(1.0f * day3Graph.metrics.density);
            day3Graph.outlineTextPaint.setColor(Color.DKGRAY);
            day3Graph.outlineTextPaint.setStyle(Paint.Style.STROKE);
            day3Graph.captionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.captionTextPaint.setColor(getResources().getColor(ColorIds.captionColor));
            day3Graph.captionTextPaint.setTextSize(10.0f * day3Graph.metrics.density);
            day3Graph.largeCaptionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.largeCaptionTextPaint.setColor(getResources().getColor(ColorIds.captionColor));
            day3Graph.largeCaptionTextPaint.setTextSize(11.0f * day3Graph.metrics.density);
            day3Graph.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Alpha 127 gives roughly 50% green over whatever is drawn beneath it.
            day3Graph.highlightPaint.setARGB(127, 0, 255, 0);
            day3Graph.highlightPaint.setAntiAlias(true);
            day3Graph.dividerPaint = new Paint();
            day3Graph.dividerPaint.setColor(Color.GRAY);
            day3Graph.dividerPaint.setStyle(Paint.Style.STROKE);
            // lineWidth is copied into the stroke width here. Changing it later resizes neither
            // this paint nor selectionPaint.
            day3Graph.dividerPaint.setStrokeWidth(day3Graph.lineWidth * day3Graph.metrics.density);
            day3Graph.backgroundPaint = new Paint();
            day3Graph.backgroundPaint.setColor(Color.WHITE);
            day3Graph.selectionPaint = new Paint();
            day3Graph.selectionPaint.setColor(Color.rgb(251, 186, 34));
            day3Graph.selectionPaint.setStyle(Paint.Style.STROKE);
            day3Graph.selectionPaint.setStrokeWidth(day3Graph.lineWidth * day3Graph.metrics.density);
            day3Graph.dashEffect = new DashedLine(new float[]{2.0f, 2.0f});
            day3Graph.rangeStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.rangeStrokePaint.setColor(getResources().getColor(ColorIds.rangeColor));
            day3Graph.rangeStrokePaint.setStyle(Paint.Style.STROKE);
            // These two range paints take density from getMetrics(), the same source initPaints
            // uses, rather than from day3Graph.metrics.
            day3Graph.rangeStrokePaint.setStrokeWidth(2.0f * getMetrics().density);
            day3Graph.rangeAltStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.rangeAltStrokePaint.setColor(getResources().getColor(ColorIds.rangeAltColor));
            day3Graph.rangeAltStrokePaint.setStyle(Paint.Style.STROKE);
            day3Graph.rangeAltStrokePaint.setStrokeWidth(2.0f * getMetrics().density);
            day3Graph.blueValueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.blueValueTextPaint.setColor(getResources().getColor(ColorIds.blueLineColor));
            day3Graph.blueValueTextPaint.setTextSize(textScale * day3Graph.metrics.density);
            day3Graph.fillLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.fillLabelPaint.setStyle(Paint.Style.FILL);
            day3Graph.fillLabelPaint.setTextSize(10.0f * day3Graph.metrics.density);
            day3Graph.blueOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.blueOutlinePaint.setColor(getResources().getColor(ColorIds.blueLineColor));
            day3Graph.blueOutlinePaint.setStyle(Paint.Style.STROKE);
            day3Graph.blueOutlinePaint.setStrokeWidth(2.0f * day3Graph.metrics.density);
            day3Graph.blueOutlinePaint.setAntiAlias(true);
            day3Graph.normalOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.normalOutlinePaint.setColor(getResources().getColor(ColorIds.normalColor));
            day3Graph.normalOutlinePaint.setStyle(Paint.Style.STROKE);
            day3Graph.normalOutlinePaint.setStrokeWidth(2.0f * day3Graph.metrics.density);
            day3Graph.normalOutlinePaint.setAntiAlias(true);
            day3Graph.blueFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.blueFillPaint.setColor(getResources().getColor(ColorIds.blueLineColor));
            day3Graph.blueFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            day3Graph.blueFillPaint.setStrokeWidth(2.0f * day3Graph.metrics.density);
            day3Graph.blueFillPaint.setAntiAlias(true);
            day3Graph.normalFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.normalFillPaint.setColor(getResources().getColor(ColorIds.normalColor));
            day3Graph.normalFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            day3Graph.normalFillPaint.setStrokeWidth(2.0f * day3Graph.metrics.density);
            day3Graph.normalFillPaint.setAntiAlias(true);
            // New lists are made on every call, so running this method again drops any points,
            // labels and marks added before.
            day3Graph.graphPoints = new ArrayList();
            day3Graph.graphPoints.clear();
            day3Graph.graphLabels = new ArrayList();
            day3Graph.graphLabels.clear();
            day3Graph.graphMarks = new ArrayList();
            day3Graph.graphMarks.clear();
        } catch (Exception e) {
            AppState.writeLog("setDay3Graph err! msg="+e.getMessage());
        }
    }

}
