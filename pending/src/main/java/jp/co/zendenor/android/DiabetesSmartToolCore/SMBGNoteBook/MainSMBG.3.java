package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import chart.ChartCallback;
import chart.ChartEntry;
import config.FeatureFlags;
import app.db.MetaSetting;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import model.NotebookData;

/**
 * Screen activity for the SMBG notebook. It also receives chart events through ChartCallback.
 */
public class MainSMBG extends SmbgMenuActivity implements ChartCallback {
    private int viewState;

    protected BounceScrollView scrollView;
    protected ImageView graphImageView;

    protected LinearLayout contentLayout;
    protected LinearLayout menuLayout;
    private LinearLayout titleLayout;
    private float displayScale;
    private NotebookData notebookData;

    private LinearLayout commentLayout;
    private LinearLayout unreadBadgeLayout;
    private TextView posterText;
    private TextView postDateText;
    private TextView commentText;
    private TextView unreadCountText;
    private TextView doukiTextView;

    private MetaSetting doukiInfo = null;
    private ArrayList<LinearLayout> rowLayouts;
    private ArrayList<ChartEntry> chartEntries;
    private final float defaultScale;
    private final int baseOffset;

    protected int textScale;

    GlucoseGraphActivity2 dayGraphState;
    /**
     * Builds a fresh GlucoseGraphActivity2 state and gives it views and paints. Any exception is
     * only logged, so dayGraphState can be left partly filled; paints after the failing step stay
     * unset.
     */
    private void initDay3Graph2() {
        try {
            dayGraphState = new GlucoseGraphActivity2();
            dayGraphState.loadingLayout=(LinearLayout)findViewById(ViewIds.graph_loading_layout);
            dayGraphState.graphImageLeft = (ImageView)findViewById(ViewIds.graph_image_left);
            dayGraphState.graphImageRight = (ImageView)findViewById(ViewIds.graph_image_right);
            dayGraphState.contentLayout = (LinearLayout)findViewById(ViewIds.graph_content_layout);
            dayGraphState.scrollView = (HorizontalScrollView)findViewById(ViewIds.graph_scroll_view);

            // sharedPrefs is static on GlucoseGraphActivity, so this one assignment is seen by
            // every graph instance, including the GlucoseGraphActivity2 objects made here and in
            // initGraphView.
            GlucoseGraphActivity.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            // displayMetrics must be filled before any paint below is built. Almost every size is
            // a dp value times its density, e.g. 1.5f at density 2.0 gives a 3px grid stroke.
            dayGraphState.display = getWindowManager().getDefaultDisplay();
            dayGraphState.displayMetrics = new DisplayMetrics();
            // From API 29 the real metrics are read, which cover the full display size; older
            // levels use getMetrics. Only density is read from them in this method.
            if (Build.VERSION.SDK_INT >= 29) {
                dayGraphState.display.getRealMetrics(dayGraphState.displayMetrics);
            } else {
                dayGraphState.display.getMetrics(dayGraphState.displayMetrics);
            }

            dayGraphState.gridLinePaint = new Paint();
            dayGraphState.gridLinePaint.setColor(getResources().getColor(ColorIds.graph_grid_line));
            dayGraphState.gridLinePaint.setStyle(Paint.Style.STROKE);
            dayGraphState.gridLinePaint.setStrokeWidth(1.5f * dayGraphState.displayMetrics.density);

            dayGraphState.midLinePaint = new Paint();
            dayGraphState.midLinePaint.setColor(Color.rgb(231, 231, 231));
            dayGraphState.midLinePaint.setStyle(Paint.Style.STROKE);
            dayGraphState.midLinePaint.setStrokeWidth(0.5f * dayGraphState.displayMetrics.density);

            dayGraphState.minorGridPaint = new Paint();
            dayGraphState.minorGridPaint.setColor(getResources().getColor(ColorIds.graph_minor_grid));
            dayGraphState.minorGridPaint.setStyle(Paint.Style.STROKE);
            dayGraphState.minorGridPaint.setStrokeWidth(1.0f * dayGraphState.displayMetrics.density);

            dayGraphState.graphLinePaint = new Paint();
            dayGraphState.graphLinePaint.setColor(Color.GRAY);
            dayGraphState.graphLinePaint.setStyle(Paint.Style.STROKE);
            dayGraphState.graphLinePaint.setStrokeWidth(1.0f * dayGraphState.displayMetrics.density);

            dayGraphState.axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.axisTextPaint.setColor(Color.BLACK);
            dayGraphState.axisTextPaint.setTextSize(14.0f * dayGraphState.displayMetrics.density);

            dayGraphState.valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.valueTextPaint.setColor(Color.BLUE);
            // textScale is read once here, as it stands at this moment. A later change does not
            // resize valueTextPaint, insulinValuePaint, mealUnitPaint or bolusLinePaint.
            dayGraphState.valueTextPaint.setTextSize(textScale * dayGraphState.displayMetrics.density);

            dayGraphState.libreValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.libreValuePaint.setStyle(Paint.Style.FILL);
            dayGraphState.libreValuePaint.setTextSize(10.0f * dayGraphState.displayMetrics.density);

            dayGraphState.insulinValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.insulinValuePaint.setColor(getResources().getColor(ColorIds.graph_point_primary));
            dayGraphState.insulinValuePaint.setTextSize(textScale * dayGraphState.displayMetrics.density);

            dayGraphState.mealUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.mealUnitPaint.setColor(getResources().getColor(ColorIds.graph_meal_unit));
            dayGraphState.mealUnitPaint.setTextSize((textScale * dayGraphState.displayMetrics.density));

            dayGraphState.vitalDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.vitalDividerPaint.setColor(getResources().getColor(ColorIds.graph_vital_divider));
            dayGraphState.vitalDividerPaint.setTextSize(8.0f * dayGraphState.displayMetrics.density);
            dayGraphState.vitalDividerPaint.setAntiAlias(true);

            dayGraphState.smbgPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.smbgPointPaint.setColor(getResources().getColor(ColorIds.graph_point_primary));
            dayGraphState.smbgPointPaint.setStrokeWidth(2.0f * dayGraphState.displayMetrics.density);
            dayGraphState.smbgPointPaint.setAntiAlias(true);

            dayGraphState.smbgOtherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.smbgOtherPaint.setColor(getResources().getColor(ColorIds.graph_point_secondary));
            dayGraphState.smbgOtherPaint.setStrokeWidth(2.0f * dayGraphState.displayMetrics.density);
            dayGraphState.smbgOtherPaint.setAntiAlias(true);

            dayGraphState.libreLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.libreLinePaint.setColor(getResources().getColor(ColorIds.graph_libre_line));
            dayGraphState.libreLinePaint.setStrokeWidth(2.0f * dayGraphState.displayMetrics.density);
            dayGraphState.libreLinePaint.setAntiAlias(true);

            dayGraphState.libreDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.libreDotPaint.setColor(getResources().getColor(ColorIds.graph_libre_dot));
            dayGraphState.libreDotPaint.setStrokeWidth(2.0f * dayGraphState.displayMetrics.density);
            dayGraphState.libreDotPaint.setAntiAlias(true);

            dayGraphState.exerciseSquarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.exerciseSquarePaint.setColor(getResources().getColor(ColorIds.graph_exercise));
            dayGraphState.exerciseSquarePaint.setStrokeWidth(2.0f * dayGraphState.displayMetrics.density);
            dayGraphState.exerciseSquarePaint.setAntiAlias(true);

            dayGraphState.eventSquarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.eventSquarePaint.setColor(getResources().getColor(ColorIds.graph_event));
            dayGraphState.eventSquarePaint.setStrokeWidth(2.0f * dayGraphState.displayMetrics.density);
            dayGraphState.eventSquarePaint.setAntiAlias(true);

            dayGraphState.mealLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.mealLinePaint.setColor(getResources().getColor(ColorIds.graph_point_secondary));
            dayGraphState.mealLinePaint.setStrokeWidth(1.5f * dayGraphState.displayMetrics.density);
            dayGraphState.mealLinePaint.setAntiAlias(true);

            dayGraphState.activityBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Alpha 125 of 255 gives black at about 49% opacity. mealBarPaint below uses the same
            // value.
            dayGraphState.activityBarPaint.setARGB(125, 0, 0, 0);

            dayGraphState.mealBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.mealBarPaint.setARGB(125, 0, 0, 0);

            dayGraphState.placeholderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.placeholderTextPaint.setColor(Color.WHITE);
            dayGraphState.placeholderTextPaint.setTextSize(10.0f * dayGraphState.displayMetrics.density);

            dayGraphState.dateTextPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.dateTextPaint1.setColor(getResources().getColor(ColorIds.graph_date_text_primary));
            dayGraphState.dateTextPaint1.setTextSize(10.0f * dayGraphState.displayMetrics.density);
            dayGraphState.dateTextPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.dateTextPaint2.setColor(getResources().getColor(ColorIds.graph_date_text_secondary));
            dayGraphState.dateTextPaint2.setTextSize(10.0f * dayGraphState.displayMetrics.density);

            dayGraphState.insulinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.insulinPaint.setStyle(Paint.Style.FILL);
            dayGraphState.insulinPaint.setTextSize(8.0f * dayGraphState.displayMetrics.density);

            dayGraphState.eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.eventPaint.setTextSize(10.0f * dayGraphState.displayMetrics.density);
            dayGraphState.eventPaint.setStrokeWidth(1.0f * dayGraphState.displayMetrics.density);
            dayGraphState.eventPaint.setColor(Color.DKGRAY);
            dayGraphState.eventPaint.setStyle(Paint.Style.STROKE);

            dayGraphState.mealTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.mealTextPaint.setColor(getResources().getColor(ColorIds.graph_meal_text));
            dayGraphState.mealTextPaint.setTextSize(10.0f * dayGraphState.displayMetrics.density);

            dayGraphState.bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.bandPaint.setColor(getResources().getColor(ColorIds.graph_meal_text));
            dayGraphState.bandPaint.setTextSize(11.0f * dayGraphState.displayMetrics.density);

            dayGraphState.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Alpha 127 gives green at about half opacity.
            dayGraphState.gridPaint.setARGB(127, 0, 255, 0);
            dayGraphState.gridPaint.setAntiAlias(true);

            dayGraphState.boxBorderPaint = new Paint();
            dayGraphState.boxBorderPaint.setColor(Color.GRAY);
            dayGraphState.boxBorderPaint.setStyle(Paint.Style.STROKE);
            // scaleFactor is not set in this method. The width uses whatever value the new
            // GlucoseGraphActivity2 holds right after construction, and mealBorderPaint does the
            // same.
            dayGraphState.boxBorderPaint.setStrokeWidth(1 * dayGraphState.scaleFactor * dayGraphState.displayMetrics.density);

            dayGraphState.mealBoxPaint = new Paint();
            dayGraphState.mealBoxPaint.setColor(Color.WHITE);

            dayGraphState.mealBorderPaint = new Paint();
            dayGraphState.mealBorderPaint.setColor(Color.rgb(251, 186, 34));
            dayGraphState.mealBorderPaint.setStyle(Paint.Style.STROKE);
            dayGraphState.mealBorderPaint.setStrokeWidth(1 * dayGraphState.scaleFactor * dayGraphState.displayMetrics.density);

            /** 破線 */
            dayGraphState.dashedLineDrawer = new DashedLine(new float[]{2f, 2f});
            /** 上限値Paint */
            dayGraphState.upperTargetPaintX = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.upperTargetPaintX.setColor(getResources().getColor(ColorIds.graph_upper_target));
            dayGraphState.upperTargetPaintX.setStyle(Paint.Style.STROKE);
            // These two target paints take density from this activity's getMetrics(), not from
            // dayGraphState.displayMetrics filled above.
            dayGraphState.upperTargetPaintX.setStrokeWidth(2.0f * this.getMetrics().density);
            /** 下限値Paint */
            dayGraphState.lowerTargetPaintX = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.lowerTargetPaintX.setColor(getResources().getColor(ColorIds.graph_lower_target));
            dayGraphState.lowerTargetPaintX.setStyle(Paint.Style.STROKE);
            dayGraphState.lowerTargetPaintX.setStrokeWidth(2.0f * this.getMetrics().density);

            // Each call starts with new empty index lists, so indexes from an earlier graph are
            // not carried over.
            dayGraphState.dayIndexes = new ArrayList<>();
            dayGraphState.dayIndexes.clear();

            dayGraphState.valueIndexes = new ArrayList<>();
            dayGraphState.valueIndexes.clear();

            dayGraphState.markerIndexes = new ArrayList<>();
            dayGraphState.markerIndexes.clear();

            dayGraphState.upperLinePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Sizes in this group take density from dayGraphState.getDensity() rather than
            // displayMetrics.
            dayGraphState.upperLinePaint2.setTextSize(10.0f * dayGraphState.getDensity());
            dayGraphState.upperLinePaint2.setColor(getResources().getColor(ColorIds.graph_upper_line));
            dayGraphState.upperLinePaint2.setStrokeWidth(1.0f * dayGraphState.getDensity());
            dayGraphState.upperLinePaint2.setAntiAlias(true);
            dayGraphState.upperTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.upperTextPaint.setTextSize(10.0f * dayGraphState.getDensity());
            dayGraphState.upperTextPaint.setColor(getResources().getColor(ColorIds.graph_upper_text));
            dayGraphState.upperTextPaint.setStrokeWidth(1.0f * dayGraphState.getDensity());
            dayGraphState.upperTextPaint.setAntiAlias(true);

            dayGraphState.lowerLinePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.lowerLinePaint2.setTextSize(14.0f * dayGraphState.getDensity());
            dayGraphState.lowerLinePaint2.setColor(getResources().getColor(ColorIds.graph_lower_line));
            dayGraphState.lowerLinePaint2.setStrokeWidth(0.5f * dayGraphState.getDensity());
            dayGraphState.lowerLinePaint2.setAntiAlias(true);
            dayGraphState.lowerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.lowerTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            dayGraphState.lowerTextPaint.setStyle(Paint.Style.FILL);
            dayGraphState.lowerTextPaint.setColor(getResources().getColor(ColorIds.graph_lower_line));
            dayGraphState.lowerTextPaint.setTextSize(10.0f * dayGraphState.getDensity());

            dayGraphState.bolusLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.bolusLinePaint.setColor(getResources().getColor(ColorIds.graph_point_secondary));
            dayGraphState.bolusLinePaint.setTextSize(textScale * dayGraphState.displayMetrics.density);

            dayGraphState.valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.valuePaint.setStyle(Paint.Style.FILL);
            dayGraphState.valuePaint.setTextSize(10.0f * dayGraphState.displayMetrics.density);

            dayGraphState.vitalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.vitalPaint.setColor(getResources().getColor(ColorIds.graph_point_secondary));
            dayGraphState.vitalPaint.setStyle(Paint.Style.STROKE);
            dayGraphState.vitalPaint.setStrokeWidth(2.0f * dayGraphState.displayMetrics.density);
            dayGraphState.vitalPaint.setAntiAlias(true);
            dayGraphState.vitalPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.vitalPaint2.setColor(getResources().getColor(ColorIds.graph_point_primary));
            dayGraphState.vitalPaint2.setStyle(Paint.Style.STROKE);
            dayGraphState.vitalPaint2.setStrokeWidth(2.0f * dayGraphState.displayMetrics.density);
            dayGraphState.vitalPaint2.setAntiAlias(true);

            dayGraphState.smbgMarkerPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.smbgMarkerPaint1.setColor(getResources().getColor(ColorIds.graph_point_secondary));
            dayGraphState.smbgMarkerPaint1.setStyle(Paint.Style.FILL_AND_STROKE);
            dayGraphState.smbgMarkerPaint1.setStrokeWidth(2.0f * dayGraphState.displayMetrics.density);
            dayGraphState.smbgMarkerPaint1.setAntiAlias(true);
            dayGraphState.smbgMarkerPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.smbgMarkerPaint2.setColor(getResources().getColor(ColorIds.graph_point_primary));
            dayGraphState.smbgMarkerPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
            dayGraphState.smbgMarkerPaint2.setStrokeWidth(2.0f * dayGraphState.displayMetrics.density);
            dayGraphState.smbgMarkerPaint2.setAntiAlias(true);
        } catch (Exception e) {
            AppState.writeLog("setDay3Graph err! msg=" + e.getMessage());
        }
    }

    /**
     * doukiInfo starts as null and is only created in updateLayoutVisibility, so that method must
     * run first. When getCsiiDispKbn() is 1 the graph is a GlucoseGraphActivity2, otherwise a
     * plain GlucoseGraphActivity.
     */
    private void initGraphView() {
        FeatureFlags.refresh();
        GlucoseGraphActivity graph;
        if (doukiInfo.getCsiiDispKbn() == 1) {
            graph = new GlucoseGraphActivity2();
        } else {
            graph = new GlucoseGraphActivity();
        }
        // The scroll view and both images are set on the new instance before scrollToLatest is
        // called on it.
        graph.scrollView = (HorizontalScrollView)findViewById(ViewIds.graph_scroll_view);
        graph.graphImageLeft = (ImageView)findViewById(ViewIds.graph_image_left);
        graph.graphImageRight = (ImageView)findViewById(ViewIds.graph_image_right);
        graph.scrollToLatest();
    }

    /**
     * Reloads doukiInfo from the database on every call, reusing the object once it exists. Both
     * CSII layouts are visible only when getCsiiDispKbn() is 1. Any exception, from the load or
     * from the view lookups, hides both.
     */
    private void updateLayoutVisibility() {
        try {
            if(doukiInfo == null){
                doukiInfo = new MetaSetting();
            }
            doukiInfo.loadFromDb();

            if (doukiInfo.getCsiiDispKbn() == 1) {
                ((LinearLayout) findViewById(ViewIds.csii_layout)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(ViewIds.csii_sub_layout)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) findViewById(ViewIds.csii_layout)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(ViewIds.csii_sub_layout)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ((LinearLayout) findViewById(ViewIds.csii_layout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(ViewIds.csii_sub_layout)).setVisibility(View.GONE);
        }
    }

    /**
     * BLEログを保存する
     * @param log ログ
     */
    private void saveBleLog(String log) {
        // Each call overwrites the previously stored BLE log under the same key.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("pref_ble_log", log);
        // 送信回数を 0 にしておく
        edit.putInt("pref_ble_log_send_count", 0);
        // commit() writes synchronously on the calling thread. Its boolean result is not checked.
        edit.commit();
    }

    private boolean isAutoTimeEnabled() {
        // If the setting is missing, the default 0 counts as off. Any positive value counts as on.
        return Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) > 0;
    }

    /**
     * The response must not be null. It is URL-decoded as UTF-8. If that charset were reported
     * unsupported, the text becomes "default", which has no "OK", so nothing is updated.
     */
    private void parseResponse(String response) {
        String decodedUrl = null;
        try {
            decodedUrl = URLDecoder.decode(response.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decodedUrl = "default";
        }

        // 応答は ",," 区切りで 7 項目
        String[] notesSplit = decodedUrl.split(",,");

        // Only a reply whose first field contains "OK" and that splits into exactly 7 fields
        // updates the view. Any other shape is dropped without a log.
        if (notesSplit[0].contains("OK")) {
            if (notesSplit.length == 7) {
                // Keeps only the digits of the status field, e.g. "OK1" becomes "1".
                String viewerPresenence = notesSplit[0].replaceAll("[^0-9]", "");
                String unreadComments = notesSplit[1];
                String latestPostDate = notesSplit[2];
                String latestPostTime = notesSplit[3];
                String latestPostViewerName = notesSplit[4];
                String posterClass = notesSplit[5];
                String latestPostComment = notesSplit[6];

                // posterClass and unreadComments must be integer text. updateCommentView parses
                // both with Integer.parseInt, and no NumberFormatException is caught on this path.
                updateCommentView(viewerPresenence, unreadComments, latestPostDate, latestPostTime,
                        latestPostViewerName, posterClass, latestPostComment);
                String	dataLogs = " \nviewerPresence: "+viewerPresenence
                        +"\nunreadComments: "+unreadComments
                        +"\nlatestPostDate: "+latestPostDate
                        +"\nlatestPostTime: "+latestPostTime
                        +"\nlatestPostViewerName: "+latestPostViewerName
                        +"\nposterClass: "+posterClass
                        +"\nlatestPostComment: "+latestPostComment;
                Log.d("VOLLEY - TOTAL", dataLogs);
            }
        }
    }

    public static void logVolleyResponse(String response) {
    }

    private static void logVolleyError(l.t_2 error) {
        l.u.b("VOLLEY", "Error: " + error.getMessage());
    }

    /**
     * Fills the comment area from one parsed reply. The post date comes from date plus time. The
     * poster label depends on posterClass and locale. The unread badge is capped at 9.
     */
    public void updateCommentView(String viewerPresenence, String unreadComments, String latestPostDate, String latestPostTime,
                                  String latestPostViewerName, String posterClass, String latestPostComment) {
        // The date part must be 8 digits (yyyyMMdd) and the time part 4 digits (HHmm), so together
        // they match the 12-character pattern below.
        latestPostDate = latestPostDate + latestPostTime;

        String neededDate = null;

        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing. For example, month 13 becomes January of the next year. Characters after the
        // pattern are ignored.
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMddHHmm");

        try {
            Date date = dFormat.parse(latestPostDate);

            // Parsing and formatting both use the default time zone, so each piece comes back as
            // it was parsed after any rollover.
            String year = new SimpleDateFormat("yyyy").format(date);
            String month = new SimpleDateFormat("MM").format(date);
            String day = new SimpleDateFormat("dd").format(date);
            String hour = new SimpleDateFormat("HH").format(date);
            String min = new SimpleDateFormat("mm").format(date);

            if (date != null) {
                String currentDate = AppState.formatDate(Integer.parseInt(year),
                        Integer.parseInt(month), Integer.parseInt(day));
                // Pads to two digits, e.g. hour 9 and minute 5 give "09:05".
                String currentTime = String.format("%02d", Integer.parseInt(hour)) + ":" + String.format("%02d", Integer.parseInt(min));
                neededDate = currentDate + " " + currentTime;
            }
        } catch (ParseException e) {
            Log.e("VOLLEY ParseException", e.getMessage());
            e.printStackTrace();
        }

        // When comments are disabled, none of the comment views are touched and they keep their
        // earlier contents.
        if(AppState.isCommentEnabled()) {
            commentLayout.setVisibility(View.VISIBLE);
            // 投稿者の種別ごとに表示名を組み立てる
            String strPoster = latestPostViewerName
                    + getApplicationContext().getResources().getString(StringIds.comment_name_suffix);
            int posterType = Integer.parseInt(posterClass);
            if(posterType == 1) {
                // Type 1 uses comment_relation_suffix instead. Outside the Japanese locale a space
                // separates it from the name.
                if(AppState.isJapaneseLocale()) {
                    strPoster = latestPostViewerName
                            + getApplicationContext().getResources().getString(StringIds.comment_relation_suffix);
                } else {
                    strPoster = latestPostViewerName + " "
                            + getApplicationContext().getResources().getString(StringIds.comment_relation_suffix);
                }
            } else if(posterType == 2) {
                // Type 2 puts comment_relation_prefix before the name. In Japanese
                // comment_name_suffix follows the name. In other locales there is only a space
                // between prefix and name, and no suffix.
                if(AppState.isJapaneseLocale()) {
                    strPoster = getApplicationContext().getResources().getString(StringIds.comment_relation_prefix)
                            + latestPostViewerName
                            + getApplicationContext().getResources().getString(StringIds.comment_name_suffix);
                } else {
                    strPoster = getApplicationContext().getResources().getString(StringIds.comment_relation_prefix)
                            + " " + latestPostViewerName;
                }
            }
            posterText.setText(strPoster);
            postDateText.setText(neededDate);

            commentText.setText(latestPostComment);

            // The badge shows at most "9". A count of 12 shows "9" and also reveals doukiTextView.
            // A count of exactly 9 shows "9" with doukiTextView hidden.
            if (Integer.parseInt(unreadComments) > 9) {
                unreadBadgeLayout.setVisibility(View.VISIBLE);
                unreadCountText.setText("9");
                doukiTextView.setVisibility(View.VISIBLE);
            } else {
                // A zero count hides the badge but still resets its text to "0".
                if (Integer.parseInt(unreadComments) == 0) {
                    unreadBadgeLayout.setVisibility(View.GONE);
                    unreadCountText.setText("0");
                } else {
                    unreadBadgeLayout.setVisibility(View.VISIBLE);
                    unreadCountText.setText(unreadComments);
                }
                doukiTextView.setVisibility(View.GONE);
            }
        }
    }

}
