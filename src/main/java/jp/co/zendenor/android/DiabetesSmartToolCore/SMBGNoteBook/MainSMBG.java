/*
 * Runs the main glucose notebook screen. It builds the menu panels, a seven-day glucose graph
 * drawn on a bitmap, a three-day graph, the visit reminder list, support notices, a recipe card
 * and a comment status line, and it can send all data on request. onCreate picks a layout, loads
 * preferences and chooses the view mode. Each onResume re-runs CreateInit, refreshes the panels,
 * starts the notice and recipe fetches and posts a comment-status request; each focus change
 * handles pending startup dialogs and redraws the week graph. Worker Runnables (DoukiInfoFetcher,
 * GraphLoadTask, syncRunnable) do network and send work and report back through Handlers, which
 * touch the views. Shared state sits in the static prefs and in AppState statics: the fetcher
 * writes them and updateSupportInfo reads them.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import app.dalvaren.settings.CloudSyncUpdate;
import app.dalvaren.settings.SyncStatusStore;
import app.db.EmergencyAlert;
import app.db.ImageRecord;
import app.db.IxdadexTable;
import app.db.LibreSmbgRecord;
import app.db.MetaSetting;
import app.db.SmbgRecord;
import app.db.VisitReminder;
import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.integrity.PackageChecker;
import app.ixdadex.DataSyncTask;
import app.mail.SupportRequest;
import app.modes.AppVariantChecker;
import app.graphics.ChartCallback;
import app.graphics.ChartLine;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import FeatureGateOne.ConnectivityChecker;
import db.ImageUtils;
import device.DeviceManager;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.EmergencyDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CheckboxDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import model.NotebookData;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ChartCallback so that each animated ChartLine segment of the week graph reports back:
 * onProgress repaints the image view and onComplete starts the next segment.
 */
public class MainSMBG extends SmbgMenuActivity implements ChartCallback {
 /**
  * Static, and set to the default shared preferences in onCreate (and again in Button_Click). The
  * worker Runnables and the CheckboxDialog listener read it as MainSMBG.prefs, so it must be set
  * before any of them run.
  */
 private static SharedPreferences prefs;
 /**
  * Record ids of the shown visit reminders; index i belongs to layout slot
  * layout_visit_remindlist(i+1). CreateInit allocates seven entries, and
  * Btn_MenuVisitRemindList_Click reads them back by button.
  */
 private int[] listIds;

 private int selectedIndex = -1;

 /**
  * Three-day graph state used when the CSII display flag in doukiInfo is not 1; initDay3Graph
  * fills its views and paints.
  */
 GlucoseGraphActivity day3Graph;
 /**
  * Three-day graph state used when the CSII display flag is 1; initDay3Graph2 fills it.
  */
 GlucoseGraphActivity2 dayGraphState;

 /**
  * Meta settings row whose getCsiiDispKbn decides which graph class, task and landscape screen are
  * used. updateLayoutVisibility creates and loads it, and onResume runs that before refreshGraph,
  * which needs it non-null.
  */
 private MetaSetting doukiInfo = null;

 // Day graph
 protected ImageView dayImageView;
 protected ImageView dayImageView2;
 /**
  * Bitmap behind the week graph. redrawGraph recycles and recreates it each time; ChartLine
  * segments draw into it through the shared canvas, and onProgress and onComplete push it to
  * graphImageView.
  */
 protected Bitmap graphBitmap;
 private int today;
 /**
  * The running classic three-day render, kept so createDay3Image and cancelGraphTask can cancel it
  * before a new one starts.
  */
 protected GlucoseGraphActivity.GraphBitmapTask dayImageTask;
 /**
  * The running CSII three-day render, kept for the same cancel-before-restart step as
  * dayImageTask.
  */
 protected GlucoseGraphActivity2.GraphBitmapBuilder graphBuilder;

 // レイアウト
 private LinearLayout detailLayout;
 private LinearLayout contentLayout;
 private LinearLayout commentLayout;
 private LinearLayout doukiLayout;
 private LinearLayout remindLayout;
 private LinearLayout graphLayout;

 /**
  * Send session for a manual send: created in startDataSync, used by syncRunnable and
  * syncResultHandler, and cleared to null in showDoukiResult.
  */
 private CloudSyncUpdate dataSource;
 /**
  * Spinner shown while syncRunnable sends; it is dismissed inside the runnable before the result
  * message is posted.
  */
 private ProgressDialog progressDialog;

 protected LinearLayout rootLayout, headerLayout, glucoseLayout, weightLayout, historyLayout, otherLayout,
     averageLayout, footerLayout, bottomLayout;
 // レイアウト
 protected LinearLayout
 graphLandButton, dailyLogButton, csvOutButton,
 gluInputButton, insulinInputButton, eventInputButton, dmNoteButton,
 hendouGraphButton, hba1cGraphButton, hba1cInputButton,
 jikGraphButton, evtDispButton, hba1cDispButton,
 csiiPumpButton;
 protected LinearLayout supportLayout1, supportLayout2, supportLayout3;
 protected LinearLayout checkCodeLayout1, checkCodeLayout2, checkCodeLayout3;

 /**
  * Found only in the GINGERBREAD-and-newer layout branch of onCreate, which is why every use of it
  * sits behind the same SDK check.
  */
 protected BounceScrollView scrollView;

 protected ImageView languageIcon, graphImageView, topImageView, cloudSettingButton;

 protected LinearLayout
 jikGraphLayout;

 protected TextView summaryText, averageText, countText;
 private TextView maxText, minText, commentText;

 private TextView postDateText;
 private TextView doukiTextView;

 // Bits of PrefTopGraph select which top graphs are shown
 protected boolean topGraphBit1;
 /**
  * Bit 2 of PrefTopGraph: shows the glucose summary and week graph (copied into hasData).
  */
 private boolean topGraphBit2;
 private boolean topGraphBit4;

 /**
  * Set to true when the recipe button is tapped before the recipe terms have been accepted.
  */
 private boolean doukiFlag;
 /**
  * Panel-style menu entries. This list and doukiRows are filled in pairs in CreateInit, so index i
  * of each refers to the same menu item; one of the two is shown and the other hidden.
  */
 private ArrayList<LinearLayout> doukiLayouts;
 /**
  * Compact row-style menu entries, index-aligned with doukiLayouts.
  */
 private ArrayList<LinearLayout> doukiRows;
 /**
  * Ordered segments of the week graph animation. redrawGraph starts only the first; onComplete
  * advances pageIndex through the list and starts the next, so order here is drawing order.
  */
 private ArrayList<ChartLine> doukiItems;

 /**
  * Id of the recipe on the card, passed to the recipe screens by Button_Click; null until
  * showRecipe has parsed one.
  */
 private String recipeId;
 /**
  * Receives GraphLoadTask's result: 0 means recipeJson and recipeBitmap are filled, 2 means the
  * fetch failed.
  */
 private Handler recipeHandler;
 /**
  * Raw recipe JSON written on the GraphLoadTask worker thread and parsed by showRecipe after
  * message 0.
  */
 private String recipeJson;
 private Bitmap recipeBitmap;

 private ChartLine xAxis;
 private ChartLine yAxis;

 private final float baseTextSize;
 private final float paddingTop;
 private final float lineSpacing;
 private final float markerSize;
 private final int defaultColor;
 private final int baseOffset;
 private final int maxPoints;
 private final int imageHeight;

 private final int segmentCount;
 private final int startOffset;
 private final int rowLimit;
 /**
  * Paints for the week graph, rebuilt by initPaints on create and on each resume so their
  * density-scaled sizes stay current.
  */
 private Paint linePaint, shadeAltPaint, axisPaint, unitLabelPaint, dayLabelPaint, valueLabelPaint;
 private boolean disableTopGraph;
 private Paint gridPaint, gridLinePaint, fillTextPaint, averageLinePaint, innerOutlinePaint, normalDotPaint, alertDotPaint, blueLinePaint, accentPaint;
 /**
  * Plot rectangle and one-day column width in pixels, computed at the start of redrawGraph;
  * valueToY and timeToX depend on them, so they must be set before those are called.
  */
 private float plotLeft, plotRight, plotHeight, plotWidth, plotTop, plotBottom, dayWidth;
 private Canvas canvas;
 private String[] labelNames;
 private boolean hasNewInfo;
 private boolean supportMenuEnabled;
 private DeviceManager deviceManager;
 private int scrollX;
 private int scrollY;
 private boolean focusChecked;

 /**
  * Y range of the week graph in the display unit, set in redrawGraph (0 to 300 or 0 to 30);
  * valueToY divides by their difference.
  */
 private int maxValue, minValue;

 /**
  * Grid step in the display unit: 50 for mg/dL, 5 for mmol/L.
  */
 private int itemCount;

 protected int rangeStart;
 protected int rangeEnd;

 /**
  * Handler for DoukiInfoFetcher's finish message; it runs updateSupportInfo on the thread that
  * built the activity.
  */
 private Handler doukiHandler;
 /**
  * Body of the manual send thread started by startDataSync.
  */
 private Runnable syncRunnable;
 /**
  * Turns the send outcome into a dialog: message 0 reads the error state from dataSource, message
  * 1 means the send threw.
  */
 private Handler syncResultHandler;

 /**
  * Sets field defaults and builds the Handlers; Handler() binds to the looper of the thread that
  * constructs the activity.
  */
 public MainSMBG() {
  segmentCount = 2;
  doukiFlag = false;
  doukiLayouts = new ArrayList<>();
  doukiRows = new ArrayList<>();
  doukiItems = null;
  xAxis = null;
  yAxis = null;
  baseTextSize = 25.0f;
  paddingTop = 5.0f;
  lineSpacing = 5.0f;
  markerSize = 5.0f;
  defaultColor = 300;
  baseOffset = 0;
  maxPoints = 50;
  imageHeight = 30;
  startOffset = 0;
  rowLimit = 5;
  disableTopGraph = false;
  hasNewInfo = false;
  supportMenuEnabled = false;
  scrollX = 0;
  scrollY = 0;
  focusChecked = true;
  // After DoukiInfoFetcher has written AppState.keyDate, keyInfo, keyInfo2 and imageData on its
  // worker thread, this message moves the display update back to this handler's thread.
  doukiHandler = new Handler() {
   @Override
   public void handleMessage(Message message) {
    logVolleyResponse("handleMessage");
    updateSupportInfo();
   }
  };
  // Only message 0 shows the recipe card; message 2 (any fetch failure) leaves the card as it was.
  recipeHandler = new Handler() {
   @Override
   public void handleMessage(Message message) {
    if (message.what == 0) {
     showRecipe();
    }
   }
  };
  rangeStart = 11;
  rangeEnd = 14;
  // Sends all data in the background, then reports the result to syncResultHandler
  syncRunnable = new Runnable() {
   // Runs on a plain Thread, so any exception ends here and is turned into message 1.
   @Override
   public void run() {
    try {
     // Automatic sync is switched off on this session before sendAll so that this run sends the
     // whole data set.
     dataSource.setAutoSync(false);
     dataSource.sendAll();
     // close is called only when the session is still open, so a session already closed inside
     // sendAll is not closed twice.
     if (!dataSource.isClosed()) {
      dataSource.close();
     }
     // The spinner is dismissed before the result message, so the result dialog does not appear on
     // top of it.
     progressDialog.dismiss();
     syncResultHandler.sendEmptyMessage(0);
    } catch (Exception ex) {
     // The exception text is discarded; failure is reported only through message 1.
     ex.getMessage();
     progressDialog.dismiss();
     syncResultHandler.sendEmptyMessage(1);
    }
   }
  };
  // what 0: completed run, whose error flag and text come from dataSource; what 1: the run threw.
  // Other values are ignored.
  syncResultHandler = new Handler() {
   @Override
   public void handleMessage(Message message) {
    if (message.what == 0) {
     boolean isError;
     String msg;
     // If dataSource is already null, the run is reported as a success with an empty message.
     if (dataSource != null) {
      isError = dataSource.hasError();
      msg = dataSource.getErrorMessage();
     } else {
      msg = "";
      isError = false;
     }
     // A style of -1 makes showDoukiResult use the default dialog theme, since it applies a style
     // only when the id is above 0.
     showDoukiResult(isError, msg, -1);
    } else if (message.what == 1) {
     // A send that threw is reported with the generic error message.
     showDoukiResult(true, "", -1);
    }
   }
  };
 }

 /**
  * Picks the three-day graph initializer from the CSII flag: 1 builds dayGraphState, anything else
  * builds day3Graph. A null doukiInfo throws here and is only logged.
  */
 private void setDay3Graph() {
  try {
   if (doukiInfo.getCsiiDispKbn() == 1) {
    initDay3Graph2();
   } else {
    initDay3Graph();
   }
  } catch (Exception ex) {
   String message = ex.getMessage();
   AppState.logError("setDay3Graph err! msg=" + message);
  }
 }

 /**
  * The three check-code rows are shown only when show is true and both stored check results are
  * positive; a missing result falls back to "ng" or "false" and hides them. Restricted builds
  * leave the rows untouched.
  */
 private void updateCheckCodeMenu(boolean show) {
  if (!AppState.isRestrictedBuild()) {
   SharedPreferences pref = getSharedPreferences("SP_LOCATION_KEY", MODE_PRIVATE);
   // Both keys must hold the exact strings "ok" and "true"; any other stored value counts as a
   // failed check.
   boolean checkOk = pref.getString("SP_CHECKCODE_RESULT_KEY", "ng").equals("ok");
   boolean resOk = pref.getString("SP_CHECKCODE_SUCCESS_KEY", "false").equals("true");

   if (show && checkOk && resOk) {
    checkCodeLayout1.setVisibility(View.VISIBLE);
    checkCodeLayout2.setVisibility(View.VISIBLE);
    checkCodeLayout3.setVisibility(View.VISIBLE);
   } else {
    checkCodeLayout1.setVisibility(View.GONE);
    checkCodeLayout2.setVisibility(View.GONE);
    checkCodeLayout3.setVisibility(View.GONE);
   }
  }
 }

 /**
  * Decodes the PrefTopGraph bit mask into the three flags. With the default 5 (binary 101), bits 1
  * and 4 are set and bit 2 is clear, so the recipe and three-day graph are enabled but the summary
  * is not.
  */
 private void loadTopGraphSettings() {
  topGraphBit1 = false;
  topGraphBit2 = false;
  topGraphBit4 = false;

  int topGraphFlags = prefs.getInt("PrefTopGraph", 5);
  if ((topGraphFlags & 1) == 1) {
   topGraphBit1 = true;
  }

  if ((topGraphFlags & 2) == 2) {
   topGraphBit2 = true;
  }

  if ((topGraphFlags & 4) == 4) {
   topGraphBit4 = true;
  }

  // disableTopGraph overrides bit 4 whatever the preference says.
  if (disableTopGraph) {
   topGraphBit4 = false;
  }
 }

 /**
  * Non-cancelable notice shown after the BLE log was saved; its OK button only closes it.
  */
 private void showInfoDialog() {
  (new AlertDialog.Builder(this))
          .setCancelable(false)
          .setTitle(getResources().getString(StringIds.log_dialog_title))
          .setMessage(getResources().getString(StringIds.log_saved_message))
          .setPositiveButton(getResources().getString(StringIds.dialog_ok),
                  new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                   }
                  }).show();
 }

 /**
  * Marks a manual send as running in the preferences, shows a spinner and starts syncRunnable on a
  * new thread. The running flag is cleared in showDoukiResult when the result is shown.
  */
 private void startDataSync() {
  try {
   SharedPreferences.Editor editor = prefs.edit();
   // The running flag and this process id are stored before the thread starts.
   editor.putBoolean("PrefDoukiAppliExecNow", true);
   editor.putInt("PrefDoukiAppliExecPID", android.os.Process.myPid());
   // commit writes synchronously, so the flag is on disk before the send begins.
   editor.commit();
   AppState.logError("DtAllSend app_exec_flg:true manual_pid:"
           + String.valueOf(android.os.Process.myPid()));
   // progressDialog and dataSource must both be assigned before the thread starts, because
   // syncRunnable uses them straight away.
   progressDialog = new ProgressDialog(this);
   progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   progressDialog.setMessage(getResources().getString(StringIds.sending_data));
   progressDialog.setCancelable(false);
   progressDialog.show();
   dataSource = new CloudSyncUpdate(this, 2);
   new Thread(syncRunnable).start();
  } catch (Exception ex) {
   ex.getMessage();
  }
 }

 /**
  * Fills the recipe card from recipeJson and recipeBitmap. Titles longer than 20 characters are
  * cut to 19 plus an ellipsis, and only three known nutrition names are listed. A parse error
  * stops filling at that point, but the card layout is still made visible.
  */
 private void showRecipe() {
  try {
   // The object under the "recipe" key holds id, title and nutritions; a missing key throws into
   // the empty catch.
   JSONObject recipe = new JSONObject(recipeJson).getJSONObject("recipe");
   recipeId = String.valueOf(recipe.getString("id"));
   String title = String.valueOf(recipe.getString("title"));
   // Example: a 25-character title becomes its first 19 characters plus "…", 20 characters in all;
   // a title of exactly 20 is kept whole.
   String shortTitle = title.length() > 20 ? title.substring(0, 19) + "\u2026" : title;
   ((TextView) findViewById(ViewIds.recipe_title)).setText(shortTitle);
   ((ImageView) findViewById(ViewIds.recipe_image)).setImageBitmap(recipeBitmap);
   // Each nutrition entry has a name and a value string shaped as amount, space, unit.
   JSONArray nutritions = recipe.getJSONArray("nutritions");
   String nutritionText = "";
   for (int i = 0; i < nutritions.length(); i++) {
    JSONObject nutrition = nutritions.getJSONObject(i);
    String name = nutrition.getString("name");
    String value = nutrition.getString("value");
    String label;
    // Only energy, carbon and computed_carbohydrate_available get a label; other names get an
    // empty label and are skipped below.
    if (name.equals("energy")) {
     label = getString(StringIds.nutrition_energy);
    } else if (name.equals("carbon")) {
     label = getString(StringIds.nutrition_carbon);
    } else if (name.equals("computed_carbohydrate_available")) {
     label = getString(StringIds.nutrition_carbohydrate);
    } else {
     label = "";
    }
    if (!label.equals("")) {
     // The value is split on a space: "123.456 kcal" gives amount "123.456" and unit "kcal". A
     // value without a space throws here and ends the loop.
     String unit = value.split(" ")[1];
     String amount = value.split(" ")[0];
     // Round to two decimals when the value has three or more
     if (amount.split("\\.").length == 2 && amount.split("\\.")[1].length() >= 3) {
      // Example: "123.456" is rounded half-up to two places and shows as "123.46"; "12.5" has only
      // one decimal and is kept as it is.
      amount = String.format("%.2f",
              Double.valueOf(new BigDecimal(Double.parseDouble(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
     }
     StringBuilder builder = new StringBuilder();
     builder.append(nutritionText);
     // Entries after the first are joined with three spaces, for example "label : 123.46 kcal
     // label : 20 g".
     if (!nutritionText.equals("")) {
      builder.append("   ");
     }
     builder.append(label);
     builder.append(" : ");
     builder.append(amount);
     builder.append(" ");
     nutritionText = builder.append(unit).toString();
    }
   }
   ((TextView) findViewById(ViewIds.recipe_nutrition)).setText(nutritionText);
  } catch (Exception ex) {
  }
  ((LinearLayout) findViewById(ViewIds.recipe_layout)).setVisibility(View.VISIBLE);
 }

 /**
  * Shows the support notice box from AppState.keyDate, keyInfo, keyInfo2 and imageData. It runs at
  * the end of onResume with whatever values are stored at that moment, and again from doukiHandler
  * once DoukiInfoFetcher has refreshed them.
  */
 private void updateSupportInfo() {
  logVolleyResponse("updateSupportInfo");
  TextView titleText = (TextView) findViewById(ViewIds.support_title_text);
  TextView headerText = (TextView) findViewById(ViewIds.support_header_text);
  TextView bodyText = (TextView) findViewById(ViewIds.support_body_text);
  TextView footerText = (TextView) findViewById(ViewIds.support_footer_text);
  ImageView infoImage = (ImageView) findViewById(ViewIds.support_image);
  ImageView iconImage = (ImageView) findViewById(ViewIds.support_icon);
  // Default visibility before the checks: icon, header and body shown, footer and image hidden.
  iconImage.setVisibility(View.VISIBLE);
  headerText.setVisibility(View.VISIBLE);
  bodyText.setVisibility(View.VISIBLE);
  footerText.setVisibility(View.GONE);
  infoImage.setVisibility(View.GONE);
  boolean hasImage;
  try {
   hasImage = true;
   // hasInfo, set by DoukiInfoFetcher, picks the icon variant that marks new information.
   iconImage.setImageResource(hasInfo ? DrawableIds.support_icon_new : DrawableIds.support_icon);
   // The checks run in order: an active ConnectivityChecker hides the support rows and may show
   // check-code rows; a trusted build hides both; a staging build shows the support rows; any
   // other build hides them.
   if (supportMenuEnabled) {
    if (ConnectivityChecker.isActive()) {
     iconImage.setVisibility(View.GONE);
     supportLayout1.setVisibility(View.GONE);
     supportLayout2.setVisibility(View.GONE);
     supportLayout3.setVisibility(View.GONE);
     updateCheckCodeMenu(true);
    } else if (PackageChecker.isTrustedBuild()) {
     iconImage.setVisibility(View.GONE);
     supportLayout1.setVisibility(View.GONE);
     supportLayout2.setVisibility(View.GONE);
     supportLayout3.setVisibility(View.GONE);
     updateCheckCodeMenu(false);
    } else if (AppState.isStagingBuild()) {
     supportLayout1.setVisibility(View.VISIBLE);
     supportLayout2.setVisibility(View.VISIBLE);
     supportLayout3.setVisibility(View.VISIBLE);
    } else {
     iconImage.setVisibility(View.GONE);
     supportLayout1.setVisibility(View.GONE);
     supportLayout2.setVisibility(View.GONE);
     supportLayout3.setVisibility(View.GONE);
     updateCheckCodeMenu(false);
    }
   }
   // An image is shown only when the fetcher stored one; otherwise hasImage is cleared so the text
   // checks below know there is none.
   if (AppState.imageData != null) {
    // Target width is the display width divided by 1.75; a 1080-pixel display gives 617.
    int width = (int) (getDisplayWidth() / 1.75);
    Bitmap bitmap = ImageUtils.scaleToWidth(AppState.imageData, width);
    infoImage.setImageBitmap(bitmap);
    infoImage.setVisibility(View.VISIBLE);
    // Height keeps the aspect ratio with integer math: a 400x800 bitmap at width 617 gives height
    // 800*617/400 = 1234.
    int height = bitmap.getHeight() * width / bitmap.getWidth();
    // Portrait images are fitted by height instead
    if (height > width) {
     // For that portrait case the box is fitted by height instead: width becomes 400*617/800 = 308
     // and height becomes 617.
     int fittedWidth = bitmap.getWidth() * width / bitmap.getHeight();
     height = width;
     width = fittedWidth;
    }
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 17.0F);
    // Top and bottom margins of 10 dp, converted to pixels with the display density.
    params.setMargins(0, (int) (getMetrics().density * 10.0F), 0, (int) (getMetrics().density * 10.0F));
    infoImage.setLayoutParams(params);
   } else {
    hasImage = false;
   }
  } catch (Exception ex) {
   logVolleyResponse("imgInfo_err:" + ex.getMessage());
   infoImage.setVisibility(View.GONE);
   hasImage = false;
  }
  // The text part is handled separately, so an image error still lets the texts be shown.
  try {
   // Default text appears only when keyInfo, keyInfo2 and the image are all missing; a date on its
   // own still counts as no notice.
   if (AppState.keyInfo.equals("") && AppState.keyInfo2.equals("") && !hasImage) {
    titleText.setText(getResources().getString(StringIds.support_default_title));
    bodyText.setText(getResources().getString(StringIds.support_default_text));
    headerText.setVisibility(View.GONE);
    bodyText.setVisibility(View.VISIBLE);
    footerText.setVisibility(View.GONE);
    infoImage.setVisibility(View.GONE);
   } else {
    // Otherwise each part is shown only when it has text, so a notice can have any mix of date,
    // body and footer.
    if (!AppState.keyDate.equals("")) {
     headerText.setText(AppState.keyDate);
     headerText.setVisibility(View.VISIBLE);
    } else {
     headerText.setVisibility(View.GONE);
    }
    if (!AppState.keyInfo.equals("")) {
     bodyText.setText(AppState.keyInfo);
     bodyText.setVisibility(View.VISIBLE);
    } else {
     bodyText.setVisibility(View.GONE);
    }
    if (!AppState.keyInfo2.equals("")) {
     footerText.setText(AppState.keyInfo2);
     footerText.setVisibility(View.VISIBLE);
    } else {
     footerText.setVisibility(View.GONE);
    }
   }
  } catch (Exception ex) {
   // Any failure while reading the AppState strings (such as a null) falls back to the default
   // title and text.
   logVolleyResponse("txtTitle_err:" + ex.getMessage());
   titleText.setText(getResources().getString(StringIds.support_default_title));
   bodyText.setText(getResources().getString(StringIds.support_default_text));
   headerText.setVisibility(View.GONE);
   bodyText.setVisibility(View.VISIBLE);
   footerText.setVisibility(View.GONE);
   infoImage.setVisibility(View.GONE);
  }
 }

 /**
  * Restricted builds that do not have both PrefControlModeGlu and PrefControlModeInsulin on always
  * get the classic three-day graph; every other build lets setDay3Graph choose by the CSII flag.
  * createDay3Image tests the same condition, so both pick the same graph object.
  */
 private void refreshGraph() {
  try {
   if (AppState.isRestrictedBuild()
           && (!prefs.getBoolean("PrefControlModeGlu", false) || !prefs.getBoolean("PrefControlModeInsulin", false))) {
    initDay3Graph();
   } else {
    setDay3Graph();
   }
  } catch (Exception ex) {
   String message = ex.getMessage();
   AppState.logError("setDay3Graph err! msg=" + message);
  }
 }

 /**
  * Creates the render task for the current CSII flag, stores it for cancelling, and calls
  * renderInBackground directly with its result passed to showBitmap, so the render runs on the
  * calling thread. The matching graph object must already have been built by initDay3Graph or
  * initDay3Graph2.
  */
 private void startGraphTask(Integer[] args) {
  // args holds year, 1-based month, day and two more slots, as built in createDay3Image.
  if (doukiInfo.getCsiiDispKbn() == 1) {
   GlucoseGraphActivity2.GraphBitmapBuilder builder = dayGraphState.new GraphBitmapBuilder(this);
   graphBuilder = builder;
   builder.showBitmap(builder.renderInBackground(args));
  } else {
   GlucoseGraphActivity.GraphBitmapTask task = day3Graph.new GraphBitmapTask(this);
   dayImageTask = task;
   task.showBitmap(task.renderInBackground(args));
  }
 }

 /**
  * Cancels only the task that matches the current CSII flag and clears its field, so calling it
  * twice does nothing more.
  */
 private void cancelGraphTask() {
  if (doukiInfo.getCsiiDispKbn() == 1) {
   if (graphBuilder != null) {
    graphBuilder.cancel();
    graphBuilder = null;
   }
  } else {
   if (dayImageTask != null) {
    dayImageTask.cancel();
    dayImageTask = null;
   }
  }
 }

 /**
  * Predicts whether onWindowFocusChanged will open a startup screen (an emergency alert, the PDF
  * check, the tutorial or the BLE log question); onCreate uses it to hold back the rating dialog.
  * Every check needs AppState.startupNoticeEnabled, and any exception yields false.
  */
 private boolean shouldShowStartupNotice() {
  try {
   if (AppState.startupNoticeEnabled) {
    EmergencyAlert alert = new EmergencyAlert();
    alert.loadAll();
    // An alert id above 0 is enough here, while onWindowFocusChanged also checks the alert's check
    // flag and expiry before it opens the alert.
    if (alert.getEmgId() > 0) {
     return true;
    }
    if (AppState.isJapaneseLocale() && AppState.isStagingBuild()
            && AppState.startupNoticeEnabled && !prefs.getBoolean("PrefPDFCheck", false)) {
     return true;
    }
    if (AppState.isJapaneseLocale() && AppState.isStagingBuild()
            && !prefs.getBoolean("PREF_KEY_TUTORIAL_APPSTART_DISP", false)) {
     return true;
    }
    // A paired BLE device (stored address) whose log choice has not yet been answered also counts
    // as pending.
    if (prefs.getString("BleMacAddress", "").length() > 0 && prefs.getString("pref_ble_log", "").equals("")) {
     return true;
    }
   }
  } catch (Exception ex) {
   ex.getMessage();
  }
  return false;
 }

 /**
  * Asks whether to save the BLE log. Yes stores "log" and shows a confirmation, No stores "no";
  * either answer leaves pref_ble_log non-empty, so the startup checks do not ask again.
  */
 private void showBleLogDialog() {
  new AlertDialog.Builder(this).setCancelable(false).setTitle(getResources().getString(StringIds.log_dialog_title))
          .setMessage(getResources().getString(StringIds.log_save_question))
          .setPositiveButton(getResources().getString(StringIds.dialog_yes), new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
            saveBleLog("log");
            showInfoDialog();
           }
          }).setNegativeButton(getResources().getString(StringIds.dialog_no), new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
            saveBleLog("no");
           }
          }).show();
 }

 // Shows the top-page sections that PrefTopGraph selects: bit 2 the glucose summary with the week
 // graph, bit 4 the three-day graph (bit 1, the recipe, is shown when its fetch succeeds).
 private void refreshTopPage() {
  // The flags must be read first because the three fields below are copied from them.
  loadTopGraphSettings();
  // Bit 2 gates the summary area and week graph; refreshSummaryViews and redrawGraph both return
  // early when it is false.
  hasData = topGraphBit2;
  needsDay3Image = topGraphBit4;
  // Bit 4 sets both needsDay3Image, read right after in onResume, and checkPending, read in
  // onWindowFocusChanged to scroll the three-day graph to its newest end.
  checkPending = topGraphBit4;
  findViewById(ViewIds.glucoseSummaryArea).setVisibility(hasData ? View.VISIBLE : View.GONE);
  findViewById(ViewIds.graphSection).setVisibility(hasData ? View.VISIBLE : View.GONE);
  // Refreshes the summary values now that hasData is set; with hasData false this just hides the
  // area again.
  refreshSummaryViews();
 }

 // The dalvaRen account counts as linked once its login ID and password are stored.
 private boolean isDalvarenLinked() {
  return !prefs.getString("prefeSMBGLoginID", "").equals("") && !prefs.getString("prefeSMBGLoginPassword", "").equals("");
 }

 /**
  * Hides all reminder slots, loads reminders in sorted order and fills slot i+1 for reminder i,
  * storing its id in listIds[i]. Text colour depends on days left: 3 or fewer urgent, 4 to 7 soon,
  * more than 7 later. Any exception leaves the slots as far as they got.
  */
 private void updateRemindList() {
  try {
   // Every slot is hidden first so a reminder removed since the last call does not stay on screen.
   for (int i = 0; i < listIds.length; i++) {
    String resName = "layout_visit_remindlist" + (i + 1);
    int resId = getResources().getIdentifier(resName, "id", getPackageName());
    findViewById(resId).setVisibility(View.GONE);
   }
   ArrayList<VisitReminder> list = new ArrayList<VisitReminder>();
   list.clear();
   VisitReminder vdb = new VisitReminder(this);
   // If loading fails, the else branch below hides the seven slots by name.
   if (vdb.loadAllSorted(list)) {
    for (int i = 0; i < list.size(); i++) {
     String resName = "layout_visit_remindlist" + (i + 1);
     // The id is saved so the click handler can open this reminder in the list screen.
     listIds[i] = list.get(i).getRecordId();
     int resId = getResources().getIdentifier(resName, "id", getPackageName());

     // A reminder is shown only when its year is not negative and it reports itself displayable.
     if ((list.get(i).getYear9() >= 0) && (list.get(i).getMedicalName().length() >= 0) && list.get(i).isDisplayable()) {
      findViewById(resId).setVisibility(View.VISIBLE);
      TextView dateText = (TextView) findViewById(resId).findViewById(ViewIds.remind_date_text);
      dateText.setText(list.get(i).getDateTimeText(this));
      TextView medicalText = (TextView) findViewById(resId).findViewById(ViewIds.remind_message_text);
      // In Japanese the medical name comes before the message; in other locales the message comes
      // first, then a space and the name.
      if (AppState.isJapaneseLocale()) {
       medicalText.setText(list.get(i).getMedicalNameOrDefault(this) + list.get(i).getDisplayMsg());
      } else {
       medicalText.setText(list.get(i).getDisplayMsg() + " " + list.get(i).getMedicalNameOrDefault(this));
      }
      // Example: a reminder 5 days away is not within 3 but is within 7, so it gets the "soon"
      // colour.
      if (list.get(i).daysUntil() <= 3) {
       dateText.setTextColor(getResources().getColor(ColorIds.remind_urgent));
       medicalText.setTextColor(getResources().getColor(ColorIds.remind_urgent));
      } else if (list.get(i).daysUntil() <= 7) {
       dateText.setTextColor(getResources().getColor(ColorIds.remind_soon));
       medicalText.setTextColor(getResources().getColor(ColorIds.remind_soon));
      } else {
       dateText.setTextColor(getResources().getColor(ColorIds.remind_later));
       medicalText.setTextColor(getResources().getColor(ColorIds.remind_later));
      }
     } else {
      findViewById(resId).setVisibility(View.GONE);
     }
    }
   } else {
    for (int i = 1; i <= 7; i++) {
     String resName = "layout_visit_remindlist" + String.valueOf(i);
     int listId = getResources().getIdentifier(resName, "id", getPackageName());
     findViewById(listId).setVisibility(View.GONE);
    }
   }
  } catch (Exception ex) {
  }
 }

    /**
     * Text size in dp that is multiplied by the display density for the value text paints of both
     * three-day graph variants.
     */
    protected int textScale;

    // 権限をリクエスト
    private void showPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(StringIds.permissionDialogTitle);
        alertDialogBuilder.setMessage(getString(StringIds.permissionDialogMessage));
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(MainSMBG.this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 150);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Builds the week graph paints. Stroke widths and text sizes are given in dp and multiplied by
     * the density; at density 3 a 1.0 dp line is 3 pixels wide. Called on create and on each
     * resume; a failure leaves the earlier paints in place.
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
            gridLinePaint.setStrokeWidth(0.2f * getMetrics().density);
            valueLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            valueLabelPaint.setColor(Color.WHITE);
            valueLabelPaint.setAntiAlias(true);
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
     * Builds a fresh classic three-day graph object: binds its layout, images and scroll view,
     * copies display metrics and creates all its paints, then empties its point, label and mark
     * lists. Failures are logged under the setDay3Graph tag and leave the object half set up.
     */
    private void initDay3Graph() {
        try {
            day3Graph = new GlucoseGraphActivity();
            day3Graph.graphLayout = (LinearLayout) findViewById(ViewIds.graphLayout);

            day3Graph.graphImageLeft = (ImageView) findViewById(ViewIds.graphLeftImage);
            day3Graph.graphImageRight = (ImageView) findViewById(ViewIds.graphRightImage);
            day3Graph.graphContainer = (LinearLayout) findViewById(ViewIds.graphContainer);
            day3Graph.scrollView = (HorizontalScrollView) findViewById(ViewIds.graphScroll);
            // The graph classes read preferences through this static field, so it is set before
            // any render.
            GlucoseGraphActivity.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            day3Graph.display = getWindowManager().getDefaultDisplay();
            day3Graph.metrics = new DisplayMetrics();
            // From Android Q the real metrics are used, which cover the full display including
            // system bars; older versions use getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                day3Graph.display.getRealMetrics(day3Graph.metrics);
            } else {
                day3Graph.display.getMetrics(day3Graph.metrics);
            }

            day3Graph.framePaint = new Paint();
            day3Graph.framePaint.setColor(getResources().getColor(ColorIds.graphFrameColor));
            day3Graph.framePaint.setStyle(Paint.Style.STROKE);
            // Sizes come from the graph's own metrics copy, so they follow the density read above.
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
            day3Graph.highlightPaint.setARGB(127, 0, 255, 0);
            day3Graph.highlightPaint.setAntiAlias(true);
            day3Graph.dividerPaint = new Paint();
            day3Graph.dividerPaint.setColor(Color.GRAY);
            day3Graph.dividerPaint.setStyle(Paint.Style.STROKE);
            // Divider and selection widths use lineWidth from the new graph object itself,
            // multiplied by density.
            day3Graph.dividerPaint.setStrokeWidth(day3Graph.lineWidth * day3Graph.metrics.density);
            day3Graph.backgroundPaint = new Paint();
            day3Graph.backgroundPaint.setColor(Color.WHITE);
            day3Graph.selectionPaint = new Paint();
            day3Graph.selectionPaint.setColor(Color.rgb(251, 186, 34));
            day3Graph.selectionPaint.setStyle(Paint.Style.STROKE);
            day3Graph.selectionPaint.setStrokeWidth(day3Graph.lineWidth * day3Graph.metrics.density);
            // Dash pattern of 2 pixels drawn, 2 pixels skipped.
            day3Graph.dashEffect = new DashedLine(new float[]{2.0f, 2.0f});
            day3Graph.rangeStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            day3Graph.rangeStrokePaint.setColor(getResources().getColor(ColorIds.rangeColor));
            day3Graph.rangeStrokePaint.setStyle(Paint.Style.STROKE);
            // The two range paints use this activity's metrics instead of the graph's copy.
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
            // Point, label and mark lists start empty for the next render.
            day3Graph.graphPoints = new ArrayList();
            day3Graph.graphPoints.clear();
            day3Graph.graphLabels = new ArrayList();
            day3Graph.graphLabels.clear();
            day3Graph.graphMarks = new ArrayList();
            day3Graph.graphMarks.clear();
        } catch (Exception e) {
            AppState.logError("setDay3Graph err! msg="+e.getMessage());
        }
    }

    private int viewState;

    protected LinearLayout menuLayout;
    private LinearLayout titleLayout;
    private float displayScale;
    private NotebookData notebookData;

    private LinearLayout unreadBadgeLayout;
    private TextView posterText;
    private TextView unreadCountText;

    private ArrayList<LinearLayout> rowLayouts;
    private ArrayList<ChartLine> chartEntries;
    private float defaultScale;

    /**
     * Builds the CSII three-day graph object in the same way as initDay3Graph, but binds the CSII
     * layout views and creates its larger paint set, including target line, SMBG marker and meal
     * paints. Failures are logged and leave it half set up.
     */
    private void initDay3Graph2() {
        try {
            dayGraphState = new GlucoseGraphActivity2();
            dayGraphState.loadingLayout=(LinearLayout)findViewById(ViewIds.graph_loading_layout);
            dayGraphState.graphImageLeft = (ImageView)findViewById(ViewIds.graph_image_left);
            dayGraphState.graphImageRight = (ImageView)findViewById(ViewIds.graph_image_right);
            dayGraphState.contentLayout = (LinearLayout)findViewById(ViewIds.graph_content_layout);
            dayGraphState.scrollView = (HorizontalScrollView)findViewById(ViewIds.graph_scroll_view);

            // The preferences are set on the GlucoseGraphActivity static because the CSII class
            // reads the same field.
            GlucoseGraphActivity.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            dayGraphState.display = getWindowManager().getDefaultDisplay();
            dayGraphState.displayMetrics = new DisplayMetrics();
            // Same metrics choice as in initDay3Graph: real metrics from Android Q on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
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
            dayGraphState.gridPaint.setARGB(127, 0, 255, 0);
            dayGraphState.gridPaint.setAntiAlias(true);

            dayGraphState.boxBorderPaint = new Paint();
            dayGraphState.boxBorderPaint.setColor(Color.GRAY);
            dayGraphState.boxBorderPaint.setStyle(Paint.Style.STROKE);
            // Box and meal border widths also scale by the object's scaleFactor on top of density.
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
            dayGraphState.upperTargetPaintX.setStrokeWidth(2.0f * this.getMetrics().density);
            /** 下限値Paint */
            dayGraphState.lowerTargetPaintX = new Paint(Paint.ANTI_ALIAS_FLAG);
            dayGraphState.lowerTargetPaintX.setColor(getResources().getColor(ColorIds.graph_lower_target));
            dayGraphState.lowerTargetPaintX.setStyle(Paint.Style.STROKE);
            dayGraphState.lowerTargetPaintX.setStrokeWidth(2.0f * this.getMetrics().density);

            // The day, value and marker index lists start empty for the render.
            dayGraphState.dayIndexes = new ArrayList<>();
            dayGraphState.dayIndexes.clear();

            dayGraphState.valueIndexes = new ArrayList<>();
            dayGraphState.valueIndexes.clear();

            dayGraphState.markerIndexes = new ArrayList<>();
            dayGraphState.markerIndexes.clear();

            dayGraphState.upperLinePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            // These four paints take density through getDensity instead of reading displayMetrics
            // directly.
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
            AppState.logError("setDay3Graph err! msg=" + e.getMessage());
        }
    }

    /**
     * Creates a throw-away graph object of the class that matches the CSII flag, binds it to the
     * CSII scroll view and images, and asks it to scroll to the newest data. GlucoseGraphActivity2
     * is stored in a GlucoseGraphActivity variable, so it is that class's subclass.
     */
    private void initGraphView() {
        // The flag is reloaded from the database so the chosen class matches the current setting.
        doukiInfo.loadFromDb();
        GlucoseGraphActivity graph;
        if (doukiInfo.getCsiiDispKbn() == 1) {
            graph = new GlucoseGraphActivity2();
        } else {
            graph = new GlucoseGraphActivity();
        }
        graph.scrollView = (HorizontalScrollView)findViewById(ViewIds.graph_scroll_view);
        graph.graphImageLeft = (ImageView)findViewById(ViewIds.graph_image_left);
        graph.graphImageRight = (ImageView)findViewById(ViewIds.graph_image_right);
        graph.scrollToLatest();
    }

    /**
     * Creates doukiInfo if needed, reloads it, and shows the two CSII rows only when the CSII flag
     * is 1. Any failure hides them. onResume runs this before refreshGraph so that doukiInfo is
     * ready.
     */
    private void updateLayoutVisibility() {
        try {
            // Lazy creation means later callers such as setDay3Graph and cancelGraphTask always
            // find a non-null object once this has run.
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
        // The default preferences are the same store held in prefs, so the startup checks read
        // this value at once.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("pref_ble_log", log);
        // 送信回数を 0 にしておく
        edit.putInt("pref_ble_log_send_count", 0);
        edit.commit();
    }

    /**
     * AUTO_TIME above 0 means the device takes its time from the network; a missing setting reads
     * as 0, meaning off.
     */
    private boolean isAutoTimeEnabled() {
        return Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) > 0;
    }

    /**
     * Handles the comment-status response: URL-decodes it, splits it on ",," and, when the first
     * field contains OK and there are exactly seven fields, passes them to updateCommentView.
     * Example: "OK1,,3,,D,,T,,Name,,1,,Hello" gives presence "1", unread "3" and poster class "1".
     */
    private void parseResponse(String response) {
        String decodedUrl = null;
        try {
            // URL decoding also turns each "+" into a space.
            decodedUrl = URLDecoder.decode(response.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On a decode failure the text becomes "default", which has no OK, so nothing is
            // shown.
            decodedUrl = "default";
        }

        // 応答は ",," 区切りで 7 項目
        String[] notesSplit = decodedUrl.split(",,");

        if (notesSplit[0].contains("OK")) {
            // Any field count other than seven is ignored entirely.
            if (notesSplit.length == 7) {
                // Only the digits of the first field are kept: "OK1" becomes "1".
                String viewerPresenence = notesSplit[0].replaceAll("[^0-9]", "");
                String unreadComments = notesSplit[1];
                String latestPostDate = notesSplit[2];
                String latestPostTime = notesSplit[3];
                String latestPostViewerName = notesSplit[4];
                String posterClass = notesSplit[5];
                String latestPostComment = notesSplit[6];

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

    /**
     * Takes a trace message; its body is empty, so calls to it have no effect.
     */
    public static void logVolleyResponse(String response) {
    }

    /**
     * Error callback of the comment-status request; the error is only logged.
     */
    private static void logVolleyError(VolleyError error) {
        VolleyLog.d("VOLLEY", "Error: " + error.getMessage());
    }

    /**
     * Shows the latest comment, its poster and the unread count. The date and time strings are
     * joined and parsed as yyyyMMddHHmm, and the whole block is filled only in staging builds. A
     * date that fails to parse leaves the date text empty.
     */
    public void updateCommentView(String viewerPresenence, String unreadComments, String latestPostDate, String latestPostTime,
                                  String latestPostViewerName, String posterClass, String latestPostComment) {
        // An 8-digit date followed by a 4-digit time gives the 12 digits the pattern needs.
        latestPostDate = latestPostDate + latestPostTime;

        String neededDate = null;

        // On a ParseException neededDate stays null, and setText(null) shows an empty date.
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMddHHmm");

        try {
            Date date = dFormat.parse(latestPostDate);

            String year = new SimpleDateFormat("yyyy").format(date);
            String month = new SimpleDateFormat("MM").format(date);
            String day = new SimpleDateFormat("dd").format(date);
            String hour = new SimpleDateFormat("HH").format(date);
            String min = new SimpleDateFormat("mm").format(date);

            if (date != null) {
                String currentDate = AppState.formatDate(Integer.parseInt(year),
                        Integer.parseInt(month), Integer.parseInt(day));
                // Hour and minute are padded to two digits, so 9 and 5 show as "09:05".
                String currentTime = String.format("%02d", Integer.parseInt(hour)) + ":" + String.format("%02d", Integer.parseInt(min));
                neededDate = currentDate + " " + currentTime;
            }
        } catch (ParseException e) {
            Log.e("VOLLEY ParseException", e.getMessage());
            e.printStackTrace();
        }

        if(AppState.isStagingBuild()) {
            commentLayout.setVisibility(View.VISIBLE);
            // 投稿者の種別ごとに表示名を組み立てる
            String strPoster = latestPostViewerName
                    + getApplicationContext().getResources().getString(StringIds.comment_name_suffix);
            // Poster class 1 appends the relation suffix, class 2 adds the relation prefix, and
            // any other number uses the name with the name suffix. A non-numeric class throws
            // NumberFormatException.
            int posterType = Integer.parseInt(posterClass);
            // In Japanese the suffix follows the name directly; other locales put a space between.
            if(posterType == 1) {
                if(AppState.isJapaneseLocale()) {
                    strPoster = latestPostViewerName
                            + getApplicationContext().getResources().getString(StringIds.comment_relation_suffix);
                } else {
                    strPoster = latestPostViewerName + " "
                            + getApplicationContext().getResources().getString(StringIds.comment_relation_suffix);
                }
            } else if(posterType == 2) {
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

            // More than 9 unread shows "9" and the extra douki text; 0 hides the badge; 1 to 9
            // shows the count as sent.
            if (Integer.parseInt(unreadComments) > 9) {
                unreadBadgeLayout.setVisibility(View.VISIBLE);
                unreadCountText.setText("9");
                doukiTextView.setVisibility(View.VISIBLE);
            } else {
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


    /**
     * Vertical axis segment of the week graph, drawn from bottom to top at plotLeft.
     */
    private ChartLine dataStore;

    /** メモ記録ボタン */
    protected LinearLayout memoInputButton;

    /** 薬記録ボタン */
    protected LinearLayout medicineNoteButton;

    /** レシピボタン */
    private LinearLayout recipeButton;

    /** DMノートボタン */
    protected LinearLayout dmNoteButton2;

    /** グラフ表示ボタン */
    protected LinearLayout sepaGraphDefaultButton;

    /** メモ閲覧ボタン */
    protected LinearLayout memoDispButton;

    /** グラフ表示ボタン */
    protected LinearLayout sepaGraphButton;

    /**
     * Copied from PrefTopGraph bit 2; while false, refreshSummaryViews and redrawGraph hide their
     * sections and return.
     */
    private boolean hasData;

    /** 同期送信ボタン */
    protected ImageView doukiSendButton;

    /**
     * チャットの通知一覧を表示
     *
     * */
    public void Btn_MenuChatNotification_Click(View view) {
        // Builds a query of the stored login id, password and current timestamp, encrypts it with
        // AppState.encryptDesEde and opens the chat notification page with it as the ucd
        // parameter. Any failure is only logged.
        try {
            String userInfo = "id=" + prefs.getString("prefeSMBGLoginID", "") + "&pw=" + prefs.getString(
                "prefeSMBGLoginPassword", "") + "&dt=" + AppState.currentTimestamp();

            String md5 = AppState.encryptDesEde(userInfo, "e-smbg");
            Uri uri = null;
            // Japanese locale uses chatNotificationUrl; every other locale uses
            // chatNotificationUrlG.
            if (AppState.isJapaneseLocale()){
                uri = Uri.parse(AppConstants.chatNotificationUrl + "?ucd=" + md5);
            }else{
                uri = Uri.parse(AppConstants.chatNotificationUrlG + "?ucd=" + md5);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (Exception e) {
            android.util.Log.e("ChatNotification", e.getMessage());
        }
    }

    /**
     * 来院リマインダー
     *
     * */
    public void Btn_MenuVisitRemindList_Click(View view) {
        // Opens the visit list screen. Buttons 0 to 6 pass listIds[0] to listIds[6] as LIST_ID,
        // and a view matching none of them opens the list without an id.
        String pg = "jp.co.zendenor.android.DiabetesSmartToolCore.VisitReminder.VisitListActivity";

        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.setClassName(AppConstants.packageName, pg);

        if (view == findViewById(ViewIds.visitListButton0)) {
            intent1.putExtra("LIST_ID", listIds[0]);
        }
        if (view == findViewById(ViewIds.visitListButton1)) {
            intent1.putExtra("LIST_ID", listIds[1]);
        }
        if (view == findViewById(ViewIds.visitListButton2)) {
            intent1.putExtra("LIST_ID", listIds[2]);
        }
        if (view == findViewById(ViewIds.visitListButton3)) {
            intent1.putExtra("LIST_ID", listIds[3]);
        }
        if (view == findViewById(ViewIds.visitListButton4)) {
            intent1.putExtra("LIST_ID", listIds[4]);
        }
        if (view == findViewById(ViewIds.visitListButton5)) {
            intent1.putExtra("LIST_ID", listIds[5]);
        }
        if (view == findViewById(ViewIds.visitListButton6)) {
            intent1.putExtra("LIST_ID", listIds[6]);
        }

        // NEW_TASK is set on this intent, as it is in Button_Click.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent1);
    }

    /**
     * ボタン機能マッピング
     *
     * @param view 呼び出しViewオブジェクト
     */
    public void Button_Click(View view) {
        // Maps the tapped view to a target screen by comparing it with each button field in turn;
        // when two fields hold the same view, the later branch wins. The cloud setting and send
        // buttons return early; every other path starts intent1. Exceptions are swallowed.
        String pg = "";
        try {
            // ACTION_MAIN with an explicit class name is set by whichever branch matches below.
            Intent intent1 = new Intent(Intent.ACTION_MAIN);

            if (view == gluInputButton) {
                // 血糖値記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == libreReadButton){
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.OpenLibre.LibreMain";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == dmNoteButton) {
                // DMノート記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.MainActivity";
                intent1.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.dmNoteInputHeader));
                intent1.setClassName(AppConstants.packageName, pg);
            }
            if (view == insulinInputButton) {
                // インスリン記録ボタン
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                // The static prefs is set again to the default store, the same one that onCreate
                // assigns.
                prefs = sp;
                // Input mode 0 opens the single-entry insulin screen; any other value opens the
                // multi-entry one.
                if (sp.getInt("PrefInsulinInputMode", 0) == 0) {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInput";
                } else {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInputMulti";
                }
                intent1.setClassName(AppConstants.packageName, pg);
            }
            if (view == medicineNoteButton) {
                // 薬記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.Main";
                intent1.setClassName(AppConstants.packageName, pg);
            }
            if (view == eventInputButton) {
                // イベント記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInputSelect";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == memoInputButton) {
                // メモ記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoInput";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == hba1cInputButton) {
                // HbA1c記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cInput";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == csiiPumpButton) {
                // CSIIポンプ記録ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuEntry";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            // jikGraphLayout, the summary area, opens the same screen as the button. Display mode
            // 2 uses the Disp03 screen; others use Disp02 with KIKAN_ID 3.
            if ((view == jikGraphButton)||(view == jikGraphLayout)) {
                // 登録時刻モードグラフ
                if (AppState.getDisplayMode() == 2) {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.JikGraphDisp03";
                } else {
                    intent1.putExtra("KIKAN_ID", 3);
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.JikGraphDisp02";
                }
                intent1.setClassName(AppConstants.packageName, pg);
            }

            // Restricted builds without both control modes get the plain landscape graph;
            // otherwise createIntent picks the CSII or plain landscape screen, matching the graph
            // shown on this page.
            if ((view == graphLandButton)||(view == dayImageView)||(view == dayImageView2)) {
                // グラフ表示ボタン・アイコン
                MetaSetting metaSetting = new MetaSetting();
                metaSetting.loadFromDb();
                if ( (AppState.isRestrictedBuild())
                    && ( !(prefs.getBoolean("PrefControlModeGlu", false))
                    ||  !(prefs.getBoolean("PrefControlModeInsulin", false)) ) ) {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land";
                    intent1.setClassName(AppConstants.packageName, pg);
                } else {
                    // createIntent returns a new intent, so nothing set on the old intent1 carries
                    // over.
                    intent1 = createIntent(metaSetting);
                }
            }

            if (view == hendouGraphButton) {
                // 時刻毎の変動ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphHendouDisp01";
                intent1.setClassName(AppConstants.packageName, pg);
            }
            if (view == hba1cGraphButton) {
                // HbA1cグラフボタン
                if (AppState.getDisplayMode() == 2) {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphHba1cDisp02";
                } else {
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphHba1cDisp01";
                }
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == sepaGraphDefaultButton) {
                // グラフ表示ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.SepaGraphDisp";
                intent1.setClassName(AppConstants.packageName, pg);
                intent1.putExtra("DISP_MODE", ImageSettings.MODE_SMBG);
                intent1.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.sepaGraphDefaultHeader));
            }

            if (view == dmNoteButton2) {
                // DMノートボタン
                intent1.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.dmNoteDispHeader));

                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.MainActivity";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == memoDispButton) {
                // メモ閲覧ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoDisp";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == optionalDispButton) {
                // その他閲覧ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DispSelect";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            // contentLayout opens the PDF output screen.
            if (view == contentLayout) {
                // PDF出力ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluPdfOut";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == csvOutButton) {
                // CSV出力ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluCsvOut";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == reportButton) {
                // 出力選択ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.OutputSelect";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == sepaGraphButton) {
                // グラフ表示ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.SepaGraphDisp";
                intent1.setClassName(AppConstants.packageName, pg);
                intent1.putExtra("DISP_MODE", ImageSettings.MODE_INSULIN);
                intent1.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.sepaGraphHeader));
            }

            if (view == evtDispButton) {
                // イベント閲覧ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EvtDisp2";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            // bottomLayout opens the CSII pump display screen.
            if (view == bottomLayout){
                // CSIIポンプ閲覧ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuDisp";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == hba1cDispButton) {
                // HbA1c確認ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cDisp";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == dailyLogButton) {
                // 日別記録一覧ボタン
                pg = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyLog2";
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == recipeButton){
                // レシピ表示

                AppState.showRecipeNotice = false;

                // recipeId comes from the last showRecipe; it is null if no recipe was parsed.
                intent1.putExtra("RECIPE_ID", recipeId);
                intent1.putExtra("OSUSUME_FLG", true);

                // 利用規約に同意済みかどうか判断
                if ( prefs.getBoolean("OishiKenkoKiyakuFlg", false) ){
                    // Accepted terms (OishiKenkoKiyakuFlg) lead straight to the recipe detail;
                    // otherwise the terms screen opens first and doukiFlag is set.
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko.RecipeInfoActivity";
                } else{
                    doukiFlag = true;
                    pg = "jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko.KiyakuActivity";
                }
                intent1.setClassName(AppConstants.packageName, pg);
            }

            if (view == cloudSettingButton) {
                // クラウド設定
                Intent intent = new Intent();
                intent.setClassName(this, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.CloudSettingActivity");
                // Opened for a result with request code 2, and not started with NEW_TASK like the
                // others.
                startActivityForResult(intent, 2);
                return;
            }

            if (view == doukiSendButton){
                // アイコンボタン disable
                doukiSendButton.setEnabled(false);

                // The button is disabled just above so a second tap cannot start another send;
                // showDoukiResult turns it back on.
                startDataSync();
                return;
            }

            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        } catch (Exception e) {
            // Any failure, such as a missing target activity, is discarded silently.
            e.getMessage();
        }
    }

    /**
     * 血糖値の最新値と統計を表示
     */
    protected void refreshSummaryViews() {
        // Fills the latest glucose value and the week and 30-day statistics. Each stats array
        // holds average, low and high; an average of 0 or less means no data and shows "---".
        // Returns early, with the area hidden, while hasData is false.
        if ( !hasData ){

            LinearLayout lindataNoRegistration = (LinearLayout) MainSMBG.this.findViewById(ViewIds.glucoseSummaryArea);
            lindataNoRegistration.setVisibility(View.GONE);

            return;
        }

        LinearLayout lindatRegistration = (LinearLayout) MainSMBG.this.findViewById(ViewIds.glucoseSummaryDetail);
        SmbgRecord record = new SmbgRecord();

        // Without any glucose record the detail block is hidden and only the short texts show
        // "---".
        if ( record.hasGlucoseRecords() ){

            Calendar cal = Calendar.getInstance();

            int year = cal.get(Calendar.YEAR);
            // Calendar months start at 0, so 1 is added before passing the date to the record
            // queries.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            float[] statuslast1w = new float[3];
            float[] statuslastmonth = new float[3];

            // 最新の記録を読み込む
            record.loadLatestRecord();

            // A negative glucose value on the latest record means it has no reading, so
            // placeholders are shown.
            if (record.getGlucose() >= 0) {
                ((TextView) findViewById(ViewIds.latestGlucoseText)).setText(record.getGlucoseDisplayText());
                ((TextView) findViewById(ViewIds.latestDateText)).setText(AppState.formatMonthDayPadded(record.getMonth9(), record.getDay()));
                ((TextView) findViewById(ViewIds.latestTimeText)).setText(record.getMeasHour() + ":" + String.format("%02d", record.getMeasMinute()));
                ((TextView) findViewById(ViewIds.latestGlucoseSubText)).setText(record.getGlucoseDisplayText());
            } else {
                ((TextView) findViewById(ViewIds.latestGlucoseText)).setText("---");
                ((TextView) findViewById(ViewIds.latestDateText)).setText("");
                ((TextView) findViewById(ViewIds.latestTimeText)).setText("");
                ((TextView) findViewById(ViewIds.latestGlucoseSubText)).setText("---");
            }

            // Example: week stats of 120, 80 and 180 show "120", "L:80" and "H:180" after
            // formatGlucoseValue.
            record.fillStatsForLastWeek(year, month, day, statuslast1w);
            if (statuslast1w[0] > 0.0f) {
                ((TextView) findViewById(ViewIds.weekAverageText)).setText(AppState.formatGlucoseValue(statuslast1w[0]));
                ((TextView) findViewById(ViewIds.weekLowText)).setText("L:" + AppState.formatGlucoseValue(statuslast1w[1]));
                ((TextView) findViewById(ViewIds.weekHighText)).setText("H:" + AppState.formatGlucoseValue(statuslast1w[2]));
                ((TextView) findViewById(ViewIds.weekAverageSubText)).setText(AppState.formatGlucoseValue(statuslast1w[0]));
            } else {
                ((TextView) findViewById(ViewIds.weekAverageText)).setText("---");
                ((TextView) findViewById(ViewIds.weekLowText)).setText("L:---");
                ((TextView) findViewById(ViewIds.weekHighText)).setText("H:---");
                ((TextView) findViewById(ViewIds.weekAverageSubText)).setText("---");
            }
            record.fillStatsForLast30Days(year, month, day, statuslastmonth);
            if (statuslastmonth[0] > 0.0f) {
                ((TextView) findViewById(ViewIds.monthAverageText)).setText(AppState.formatGlucoseValue(statuslastmonth[0]));
                ((TextView) findViewById(ViewIds.monthLowText)).setText("L:" + AppState.formatGlucoseValue(statuslastmonth[1]));
                ((TextView) findViewById(ViewIds.monthHighText)).setText("H:" + AppState.formatGlucoseValue(statuslastmonth[2]));
                ((TextView) findViewById(ViewIds.monthAverageSubText)).setText(AppState.formatGlucoseValue(statuslastmonth[0]));
            } else {
                ((TextView) findViewById(ViewIds.monthAverageText)).setText("---");
                ((TextView) findViewById(ViewIds.monthLowText)).setText("L:---");
                ((TextView) findViewById(ViewIds.monthHighText)).setText("H:---");
                ((TextView) findViewById(ViewIds.monthAverageSubText)).setText("---");
            }

        } else {
            lindatRegistration.setVisibility(View.GONE);

            ((TextView) findViewById(ViewIds.latestGlucoseSubText)).setText("---");
            ((TextView) findViewById(ViewIds.weekAverageSubText)).setText("---");
            ((TextView) findViewById(ViewIds.monthAverageSubText)).setText("---");
        }
        // The time-mode graph summary stays visible in both branches.
        jikGraphLayout.setVisibility(View.VISIBLE);
    }


	protected LinearLayout scienceSection;
	protected LinearLayout scienceMenu;
	protected LinearLayout scienceFooter;
	protected LinearLayout scienceFirstButton;
	protected LinearLayout scienceSecondButton;
	protected LinearLayout scienceThirdButton;
	private LinearLayout libreReadLayout;
	protected LinearLayout optionalDispButton;
	protected LinearLayout reportButton;
	private LinearLayout oishiKenkoLayout;
	protected LinearLayout infoLayout;
	protected TextView analysisTitleText;
	protected TextView analysisNoteText;
	protected TextView analysisValueText;
	protected ImageView statusIcon;
	private LinearLayout messageLayout;
	private TextView messageTitleText;
	private TextView messageBodyText;
	private TextView syncTitleText;
	/**
	 * When true, switchView(21) starts a recipe fetch; CreateInit clears it whenever the recipe
	 * area is hidden.
	 */
	protected boolean loadPending = false;
	protected LinearLayout libreReadButton;
	protected LinearLayout menuSectionLayout;

	//-------------------------------------------------------------------
	// Control methods
	//-------------------------------------------------------------------
	/**
	 * 初期化処理です.
	 */
	@Override
	protected void CreateInit() {

		// Called from onResume, so these lookups and visibility rules are applied again on each
		// return to the screen.
		super.CreateInit();

		// Everything below is in one try, so a missing view stops the rest of the setup silently.
		try {
			//--------------------------------
			// 同期処理
			//--------------------------------
			startDoukiSync();

			// Kept as a fallback in case onCreate's lookup returned null.
			if (jikGraphLayout == null) {
				jikGraphLayout = (LinearLayout)findViewById(ViewIds.jik_graph_layout);
			}

			// 画像の読み込み
			dayImageView = (ImageView)findViewById(ViewIds.day_image);
			// Both day images are cleared and refilled by createDay3Image.
			dayImageView2 = (ImageView)findViewById(ViewIds.day_image2);

			graphImageView = (ImageView)findViewById(ViewIds.graph_image);

			//---------------------------------------
			// 各種ボタンの取得
			//---------------------------------------

			gluInputButton = (LinearLayout)findViewById(ViewIds.glu_input_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.glu_input_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.glu_input_row));
			libreReadButton = (LinearLayout)findViewById(ViewIds.libre_read_button);
			libreReadLayout = (LinearLayout)findViewById(ViewIds.libre_read_layout);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.libre_read_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.libre_read_row));
			dmNoteButton = (LinearLayout)findViewById(ViewIds.optional_menu_button);
			// Both entries of the pair go inside the same check, so the two lists stay the same
			// length on every API level.
			if(AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))	{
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
			memoInputButton = (LinearLayout)findViewById(ViewIds.record_button);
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
			// The check-code rows are the three science buttons, so updateCheckCodeMenu toggles
			// these same views.
			checkCodeLayout1 = scienceFirstButton;
			checkCodeLayout2 = scienceSecondButton;
			checkCodeLayout3 = scienceThirdButton;

			jikGraphButton = (LinearLayout)findViewById(ViewIds.jik_graph_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.jik_graph_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.jik_graph_row));
			graphLandButton = (LinearLayout)findViewById(ViewIds.graph_land_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.graph_land_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.graph_land_row));
			sepaGraphDefaultButton = (LinearLayout)findViewById(ViewIds.sepa_graph_default_button);
			sepaGraphButton = (LinearLayout)findViewById(ViewIds.sepa_graph_button);
			hendouGraphButton = (LinearLayout)findViewById(ViewIds.hendou_graph_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.hendou_graph_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.hendou_graph_row));
			hba1cGraphButton = (LinearLayout)findViewById(ViewIds.hba1c_graph_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.hba1c_graph_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.hba1c_graph_row));

			memoDispButton = (LinearLayout)findViewById(ViewIds.data_disp_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.data_disp_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.data_disp_row));
			optionalDispButton = (LinearLayout)findViewById(ViewIds.optional_disp_button);
			if(AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))	{
				doukiLayouts.add((LinearLayout)findViewById(ViewIds.optional_disp_panel));
				doukiRows.add((LinearLayout)findViewById(ViewIds.optional_disp_row));
			}
			hba1cDispButton = (LinearLayout)findViewById(ViewIds.hba1c_disp_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.hba1c_disp_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.hba1c_disp_row));
			evtDispButton = (LinearLayout)findViewById(ViewIds.evt_disp_button);
			doukiLayouts.add((LinearLayout)findViewById(ViewIds.evt_disp_panel));
			doukiRows.add((LinearLayout)findViewById(ViewIds.evt_disp_row));
			dmNoteButton2 = (LinearLayout)findViewById(ViewIds.history_button);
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
			posterText = (TextView)findViewById(ViewIds.poster_text);
			commentText = (TextView)findViewById(ViewIds.comment_text);
			unreadBadgeLayout = (LinearLayout)findViewById(ViewIds.unread_badge_layout);
			unreadCountText = (TextView)findViewById(ViewIds.unread_count_text);
			doukiErrorLayout = (LinearLayout)findViewById(ViewIds.douki_error_layout);
			doukiErrorTitleText = (TextView)findViewById(ViewIds.douki_error_title_text);
			doukiErrorTimeText = (TextView)findViewById(ViewIds.douki_error_time_text);
			doukiErrorMessageText = (TextView)findViewById(ViewIds.douki_error_message_text);
			doukiSendButton = (ImageView)findViewById(ViewIds.douki_send_button);

			//---------------------------------------
			// 表示設定
			//---------------------------------------

			// お知らせ部を非表示
			commentLayout.setVisibility(View.GONE);
			// Notice and comment parts start hidden; updateCommentView and updateSupportInfo show
			// them when data arrives.
			messageLayout.setVisibility(View.GONE);
			doukiTextView.setVisibility(View.GONE);

			// 同期ボタン部分の表示更新
			updateDoukiPanel();

			// 単位の表示
			if(AppState.getGlucoseUnitKbn() == 0) {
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

			// Science section visibility is set in three blocks that may overwrite each other: by
			// checker or trusted build here, then by staging build alone, then hidden again for an
			// active checker or trusted or restricted builds. The last write wins.
			if(ConnectivityChecker.isActive()	|| PackageChecker.isTrustedBuild())	{

				scienceSection.setVisibility(View.GONE);
				scienceMenu.setVisibility(View.GONE);
				scienceFooter.setVisibility(View.GONE);

				updateCheckCodeMenu(false);

				if(ConnectivityChecker.isActive())
					updateCheckCodeMenu(true);

			} else {

				// Neither checker nor trusted build: restricted builds hide the science section,
				// others show it with check codes off.
				if( (AppState.isRestrictedBuild())){

					scienceSection.setVisibility(View.GONE);
					scienceMenu.setVisibility(View.GONE);
					scienceFooter.setVisibility(View.GONE);
				} else {
					scienceSection.setVisibility(View.VISIBLE);
					scienceMenu.setVisibility(View.VISIBLE);
					scienceFooter.setVisibility(View.VISIBLE);

					updateCheckCodeMenu(false);

				}
			}

			// This block decides by the staging flag alone, replacing whatever the block above
			// set.
			if(AppState.isStagingBuild()) {
				scienceSection.setVisibility(View.VISIBLE);
				scienceMenu.setVisibility(View.VISIBLE);
				scienceFooter.setVisibility(View.VISIBLE);
			} else {
				scienceSection.setVisibility(View.GONE);
				scienceMenu.setVisibility(View.GONE);
				scienceFooter.setVisibility(View.GONE);
			}

			// Seven slots, one per visit reminder layout slot.
			listIds= new int[7];
			// Restricted builds keep the layout's default panel and row visibility.
			if(!AppState.isRestrictedBuild())	{
				// 表示モードに応じてパネルと行を切り替え
				if(AppState.isStagingBuild() && !prefs.getBoolean("PrefDisplayMode", true)) {
					// Staging builds with PrefDisplayMode off show the compact rows; every other
					// case shows the panels. Both loops walk the two lists by the same index.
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

			// An active checker hides the recipe title, detail and area and the science section,
			// then shows check-code rows if the stored results allow.
			if(ConnectivityChecker.isActive()) {

				loadPending = false;
				((TextView)findViewById(ViewIds.oishi_kenko_title)).setVisibility(View.GONE);
				detailLayout.setVisibility(View.GONE);
				oishiKenkoLayout.setVisibility(View.GONE);
				scienceSection.setVisibility(View.GONE);
				scienceMenu.setVisibility(View.GONE);
				scienceFooter.setVisibility(View.GONE);

				updateCheckCodeMenu(true);
			} else {
				// Trusted or restricted builds hide the same parts but keep check codes off.
				if(PackageChecker.isTrustedBuild() || AppState.isRestrictedBuild()) {
					loadPending = false;
					((TextView)findViewById(ViewIds.oishi_kenko_title)).setVisibility(View.GONE);
					detailLayout.setVisibility(View.GONE);
					oishiKenkoLayout.setVisibility(View.GONE);
					scienceSection.setVisibility(View.GONE);
					scienceMenu.setVisibility(View.GONE);
					scienceFooter.setVisibility(View.GONE);

					updateCheckCodeMenu(false);
				}
			}

			// With the PrefOishiKenkoShowCheck preference off, the recipe parts are hidden
			// whatever the blocks above did.
			if (!prefs.getBoolean("PrefOishiKenkoShowCheck", false)) {
				loadPending = false;
				((TextView)findViewById(ViewIds.oishi_kenko_title)).setVisibility(View.GONE);
				detailLayout.setVisibility(View.GONE);
				oishiKenkoLayout.setVisibility(View.GONE);
			}

			// NFC リード対応
			NfcAdapter	adapter;

			// getDefaultAdapter returns null on devices without NFC.
			adapter = NfcAdapter.getDefaultAdapter(this);

			// NFC reading buttons appear only with glucose control mode on, an NFC adapter present
			// and PrefGluLibreData on.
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
				// In this branch only the read button and the two extra buttons are hidden.
				libreReadButton.setVisibility(View.GONE);

				LinearLayout	libreButton;
				LinearLayout	libreButton2;

				libreButton    = (LinearLayout)findViewById(ViewIds.libre_button);
				libreButton2   = (LinearLayout)findViewById(ViewIds.libre_button2);

				libreButton.setVisibility(View.GONE);
				libreButton2.setVisibility(View.GONE);
			}

			// For checker or trusted builds, PrefWeCheckDisplayMode (default on) hides the six
			// explanatory notes; off shows them.
			if(ConnectivityChecker.isActive() ||
					PackageChecker.isTrustedBuild() ) {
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


	protected LinearLayout firstPanel;

    /**
     * Index in doukiItems of the segment now animating; reset to 0 by redrawGraph and advanced by
     * onComplete.
     */
    private int pageIndex;

    /**
     * Copied from bit 4; onWindowFocusChanged then scrolls the three-day graph to its newest end.
     */
    private boolean checkPending;

    private ArrayList<LinearLayout> panelList;
    private ChartLine xAxisLine;

	/**
	 * Draws the seven-day graph into a new bitmap: axes, grid, optional target lines, value and
	 * day labels, then queues animated segments for readings, the overall average, a trend line
	 * and daily averages. Only the first segment is started here; onComplete chains the rest. Any
	 * exception ends the drawing silently with what was drawn so far.
	 */
	protected void redrawGraph() {
        //------
        // 最初に指定のデータがないことを確認
        //------
		if (!hasData) {
			// Without bit 2 the whole graph section is hidden and nothing is drawn.
			LinearLayout ElDF = (LinearLayout) findViewById(ViewIds.graphSection);
			ElDF.setVisibility(View.GONE);
			return;
		}

        //------
        // データの生成
        //------
		ArrayList<Double> xArrayList = new ArrayList<>();
		// Each reading's pixel x and y are collected here for the trend fit.
		ArrayList<Double> yArrayList = new ArrayList<>();

        // The size comes from the image view once it has been laid out, otherwise from the size
        // cached by an earlier draw.
        try {
			//------
			// 画面情報を取得
			//------
			// 幅を計算
			// 各日のポイントを計算
			// グラフBITMAPの生成
			if (graphImageView.getWidth() > 0) {
				//------
                // 画面サイズの情報取得ができた場合は、それを基に、サイズを決める
                //------
				plotLeft = 25 * getMetrics().density;
				// Example at density 2 with a 700x300 view: plotLeft 50, plotRight 690, plotTop
				// 10, plotBottom 290.
				plotRight = graphImageView.getWidth() - (5 * getMetrics().density);
				plotTop = 5 * getMetrics().density;
                plotBottom = graphImageView.getHeight() - (5 * getMetrics().density);

				// Continuing: plotWidth 640, dayWidth about 91.4 and plotHeight 280.
				plotWidth = plotRight - plotLeft;
                dayWidth = plotWidth / 7;
                plotHeight = plotBottom - plotTop;

                //------
                // 既に作成済みのグラフイメージがあれば、それは一旦破棄
                //------
				if (graphBitmap != null) {
					// The old bitmap is recycled before the new one is made, so two full-size
					// bitmaps are not held at once.
					graphBitmap.recycle();
					graphBitmap = null;
				}
				// The current view size is cached for later draws that happen before layout.
				graphBitmap = Bitmap.createBitmap(graphImageView.getWidth(), graphImageView.getHeight(), Bitmap.Config.ARGB_8888);
				// 後続処理のため、現在のグラフビューのサイズを保存
				AppState.cachedGraphWidth = graphImageView.getWidth();
				AppState.cachedGraphHeight = graphImageView.getHeight();

            } else {
				//------
                // 画面サイズの情報取得ができなかった場合は、既にキャッシュしていデータからサイズを決める
                //------
                plotLeft = 25 * getMetrics().density;
				// If no size was ever cached, both sizes are 0 and createBitmap throws, which ends
				// the draw in the catch.
				plotRight = AppState.cachedGraphWidth - (5 * getMetrics().density);
                plotTop = 5 * getMetrics().density;
				plotBottom = AppState.cachedGraphHeight - (5 * getMetrics().density);

                plotWidth = plotRight - plotLeft;
                dayWidth = plotWidth / 7;
                plotHeight = plotBottom - plotTop;

                //------
                // 既に作成済みのグラフイメージがあれば、それは一旦破棄
                //------
				if (graphBitmap != null) {
					graphBitmap.recycle();
					graphBitmap = null;
				}
				graphBitmap = Bitmap.createBitmap(AppState.cachedGraphWidth, AppState.cachedGraphHeight, Bitmap.Config.ARGB_8888);
            }

			// All segments share this canvas, so they draw into the new bitmap.
			canvas = new Canvas(graphBitmap);
            // Colour 0 clears the bitmap to fully transparent.
            canvas.drawColor(0);

            //------
			// グラフの各要素を生成
            //------
			if (doukiItems != null) {
				// Segments of the previous draw are cancelled so they stop drawing into the old
				// canvas.
				for (int zi = 0; zi < doukiItems.size(); zi++) {
					ChartLine tempLine = doukiItems.get(zi);
					tempLine.cancel();
				}
			}

			doukiItems = new ArrayList<>();

			// The two axis segments start at once with a speed of 10000, outside the doukiItems
			// chain.
			xAxisLine = new ChartLine(-1);
			xAxisLine.setSpeed(10000);
			xAxisLine.setCanvas(canvas);
			xAxisLine.setLinePaint(axisPaint);
			xAxisLine.setListener(this);
            // x axis runs along plotBottom from plotLeft to plotRight.
            xAxisLine.setStartX(plotLeft); xAxisLine.setStartY(plotBottom); xAxisLine.setEndX(plotRight); xAxisLine.setEndY(plotBottom);

			// y axis runs up plotLeft from plotBottom to plotTop.
			dataStore = new ChartLine(-1);
			dataStore.setSpeed(10000);
			dataStore.setCanvas(canvas);
			dataStore.setLinePaint(axisPaint);
			dataStore.setListener(this);
            dataStore.setStartX(plotLeft); dataStore.setStartY(plotBottom); dataStore.setEndX(plotLeft); dataStore.setEndY(plotTop);

            xAxisLine.start();
            dataStore.start();

            //------
			// グリッドに使う数値を取得する
            //------
			if (AppState.getGlucoseUnitKbn() == 0) {
                // mg/dl
                maxValue = 300;
                // mg/dL range is 0 to 300 with a step of 50; the mmol/L branch uses 0 to 30 with a
                // step of 5.
                minValue = 0;
                itemCount = 50;
            } else {
                // mmol/l
                maxValue = 30;
                minValue = 0;
                itemCount = 5;
            }

            //------
			// グリッドラインを生成する；Graph Grid Line [0, 50, 100, 150, 200, 250, 300]
            //------
			// Draw grid lines
			int gridNo = ((maxValue - minValue) / itemCount);
			ChartLine grid_iLine;
            ChartLine[] Grid_array = new ChartLine[gridNo];
            for (int gi = 0; gi < gridNo; gi++) {
                float yPos = valueToY(itemCount * (gi + 1));

                grid_iLine = new ChartLine(-1);
                grid_iLine.setSpeed(10000);
                grid_iLine.setCanvas(canvas);
                grid_iLine.setLinePaint(gridLinePaint);
                grid_iLine.setListener(this);

                grid_iLine.setStartX(plotLeft);
                grid_iLine.setStartY(yPos);
                grid_iLine.setEndX(plotRight);
                grid_iLine.setEndY(yPos);
				grid_iLine.start();

                Grid_array[gi] = grid_iLine;
            }

            //------
			// 血糖値の、上限・下限のライン
            //------
			if (prefs.getBoolean("PrefGluGraphLine", false)) {
                // Dash length is 30% of a day column and the gap 20%: with dayWidth 91.4 that is
                // about 27.4 on and 18.3 off.
                float[] temp = {(plotWidth / 7) * 0.3f, (plotWidth / 7) * 0.2f};
				DashedLine dashedLine = new DashedLine(temp);

                // The stored limits are converted into the display unit; a line is drawn only when
                // its value lies inside the graph range.
                float upLimitValue = AppState.convertGlucoseUnitInt(prefs.getInt("PrefGluGraphLineUpper", 180));

                if (minValue <= upLimitValue && upLimitValue <= maxValue) {
                    float glucoseUpY = valueToY(upLimitValue);
					Point internalPoint1 = new Point();
					Point internalPoint2 = new Point();
					internalPoint1.set((int) plotLeft, (int) glucoseUpY);
					internalPoint2.set((int) plotRight, (int) glucoseUpY);

					// The upper limit uses fillTextPaint (range colour) and the lower one
					// gridPaint (alternate range colour).
					dashedLine.drawDashedLine(canvas, fillTextPaint, internalPoint1, internalPoint2);
                }

                // The lower limit defaults to 70 before conversion.
                float downLimitValue = AppState.convertGlucoseUnitInt(prefs.getInt("PrefGluGraphLineLower", 70));

                if (minValue <= downLimitValue && downLimitValue <= maxValue) {
                    Point internalPoint1 = new Point();
					Point internalPoint2 = new Point();

                    float glucoseDownY = valueToY(downLimitValue);

                    internalPoint1.set((int) plotLeft, (int) glucoseDownY);
					internalPoint2.set((int) plotRight, (int) glucoseDownY);

					dashedLine.drawDashedLine(canvas, gridPaint, internalPoint1, internalPoint2);
                }
            }

            //------
            // グラフの左側に数値を書く。で、表示する値はグリッドラインの数値に合わせる。そして、一番、下から、順番に、値、座標を算出して、出力する。
            //------
			// 一番下の線の数値
			String yAxisStr;

            // Four labels go at min, min+2*step, min+4*step and max: 0, 100, 200, 300 in mg/dL, or
            // 0.0, 10.0, 20.0, 30.0 in mmol/L.
            if (AppState.getGlucoseUnitKbn() == 0) {
                yAxisStr = String.format("%d", minValue);
            } else {
                yAxisStr = String.format("%.01f", (float) minValue);
            }

            // Labels are right-aligned so that each ends at 90% of plotLeft.
            float yStrX = plotLeft - (plotLeft * 0.1f) - valueLabelPaint.measureText(yAxisStr); // X軸の位置
            // Adding a quarter of the text height moves the baseline down so the label sits about
            // on the grid line.
            float yStrY = plotBottom + getTextHeight(valueLabelPaint)/4;

			canvas.drawText(yAxisStr, yStrX, yStrY, valueLabelPaint);

            // 下から２番目の、ライン
            if (AppState.getGlucoseUnitKbn() == 0) {
                yAxisStr = String.format("%d", minValue + (itemCount * 2));
            } else {
                yAxisStr = String.format("%.01f", (float) (minValue + (itemCount * 2)));
            }

            yStrX = plotLeft - (plotLeft * 0.1f) - valueLabelPaint.measureText(yAxisStr); // X軸の位置
            yStrY = valueToY(minValue + (itemCount * 2)) + getTextHeight(valueLabelPaint)/4;
			canvas.drawText(yAxisStr, yStrX, yStrY, valueLabelPaint);

			// 3番目
			if (AppState.getGlucoseUnitKbn() == 0) {
                yAxisStr = String.format("%d", minValue + (itemCount * 4));
            } else {
                yAxisStr = String.format("%.01f", (float) (minValue + (itemCount * 4)));
            }

            yStrX = plotLeft - (plotLeft * 0.1f) - valueLabelPaint.measureText(yAxisStr); // X軸の位置
            yStrY = valueToY(minValue + (itemCount * 4)) + getTextHeight(valueLabelPaint)/4;
			canvas.drawText(yAxisStr, yStrX, yStrY, valueLabelPaint);

            // 一番上の、
            if (AppState.getGlucoseUnitKbn() == 0) {
                yAxisStr = String.format("%d", maxValue);
            } else {
                yAxisStr = String.format("%.01f", (float) maxValue);
            }

            yStrX = plotLeft - (plotLeft * 0.1f) - valueLabelPaint.measureText(yAxisStr); // X軸の位置
            yStrY = plotTop + getTextHeight(valueLabelPaint)/4;
			canvas.drawText(yAxisStr, yStrX, yStrY, valueLabelPaint);

            // mg/dLの表示
			if (AppState.getGlucoseUnitKbn() == 0) {
				yAxisStr = getResources().getString(StringIds.unitMgDl);
			} else {
				yAxisStr = getResources().getString(StringIds.unitMmolL);
			}

			yStrX = plotLeft - (plotLeft * 0.1f) - unitLabelPaint.measureText(yAxisStr); // X軸の位置
			// The unit label is placed one sixth of the plot height below the top.
			yStrY = plotTop + (plotHeight / 6);
			canvas.drawText(yAxisStr, yStrX, yStrY, unitLabelPaint);

            //------
			// 縦軸、X軸に相当する日付を印字する
            //------
			Calendar tempCal = Calendar.getInstance();
            // Starting six days back makes the seven columns end with today.
            tempCal.add(Calendar.DATE, -6);
            // Month of the previous column; -1 makes sure the first label takes the long form.
            int tempMonth = -1;
            float dayXPos;

            String xAxisStr;

            for (int i = 0; i < 7; i++) {
				// The first column shows month and day, later columns only the day until the month
				// changes, then month and day again.
				if (AppState.isJapaneseLocale()) {
					// 日本語
					if (i == 0) {
						// Japanese form is month/day with a 1-based month.
						xAxisStr = String.format("%d/%d", tempCal.get(Calendar.MONTH) + 1, tempCal.get(Calendar.DATE));
					} else {
						if (tempMonth == (tempCal.get(Calendar.MONTH) + 1)) {
							xAxisStr = String.format("%d", tempCal.get(Calendar.DATE));
						} else {
							xAxisStr = String.format("%d/%d", tempCal.get(Calendar.MONTH) + 1, tempCal.get(Calendar.DATE));
						}
					}
				} else {
					// 英語
					if (i == 0) {
						xAxisStr = String.format("%s %d", AppConstants.monthLabelsEn[tempCal.get(Calendar.MONTH) + 1], tempCal.get(Calendar.DATE));
					} else {
						if (tempMonth == (tempCal.get(Calendar.MONTH) + 1)) {
							xAxisStr = String.format("%d", tempCal.get(Calendar.DATE));
						} else {
							xAxisStr = String.format("%s %d", AppConstants.monthLabelsEn[tempCal.get(Calendar.MONTH) + 1], tempCal.get(Calendar.DATE));
						}
					}
				}

                // Each day label is centred in its column: column start plus half the leftover
                // width.
                dayXPos = plotLeft + (dayWidth * i) + (dayWidth - dayLabelPaint.measureText(xAxisStr))/2;
                float dayYPos = plotBottom - (plotHeight * 0.03f);
                canvas.drawText(xAxisStr, dayXPos, dayYPos, dayLabelPaint);

                tempMonth = tempCal.get(Calendar.MONTH) + 1;
                tempCal.add(Calendar.DATE, 1);
            }

			// Short ticks at the six inner day boundaries, 3% of the plot height tall, rising from
			// the bottom axis.
			for (int i = 1; i < 7; i++) {
				float keyXPos = plotLeft + (dayWidth * i);
				// 日の境界に短い区切り線を引く
				float baseVlineY = plotBottom - (plotHeight * 0.03f);
				canvas.drawLine(keyXPos, plotBottom, keyXPos, baseVlineY, linePaint);
			}

            //------
            // この時点で７日分のデータに絞り込んで、用意しておく
            //------
            if (new SmbgRecord().hasGlucoseRecords()) {
				// Readings of the last seven days, today included, are loaded in order and turned
				// into chained segments.
				SmbgRecord tempRecord = new SmbgRecord();
				ArrayList<SmbgRecord> recList = new ArrayList<>();
                recList.clear();
                Date startDate;

                Calendar calStart = Calendar.getInstance();
                Calendar calEnd = Calendar.getInstance();
				// The start date is fixed six days back; every x position is measured from it.
				calStart.add(Calendar.DATE, -6);
                startDate = calStart.getTime();

				// Running index given to each queued segment.
				int drawCount = 0;

				float bsX1, bsY1;

				// -1 marks "no previous point yet" for the first reading.
				bsX1 = -1;
				bsY1 = -1;

				// A false return skips the reading segments, but the average, trend and daily
				// parts below still run on the empty list.
				if (tempRecord.loadRecordsInDateRange(recList, calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH) + 1, calStart.get(Calendar.DATE),
					calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH) + 1, calEnd.get(Calendar.DATE), true)) {
					Date tempDateA;

					for (int i = 0; i < recList.size(); i++) {
						// One segment per reading, joining the previous point to this one.
						ChartLine iLine = new ChartLine(drawCount);
						drawCount += 1;

						iLine.setSpeed(10000);
						iLine.setCanvas(canvas);
						iLine.setLinePaint(linePaint);
						// 終点の描画設定
						SmbgRecord billData = recList.get(i);
						// End marker style: time zone 7 gives a square with the alert paint, 8 a
						// square with the shade paint, shokugo 1 the blue paint, anything else the
						// normal paint.
						if (billData.getTimeZone() == 7) {
							iLine.setEndSquare(true);
							iLine.setUpPaint(alertDotPaint);
						} else if (billData.getTimeZone() == 8) {
							iLine.setEndSquare(true);
							iLine.setUpPaint(shadeAltPaint);
						} else if (billData.getShokugo() == 1) {
							iLine.setUpPaint(blueLinePaint);
						} else {
							iLine.setUpPaint(normalDotPaint);
						}

						// 始点の描画設定
						if (i == 0) {
							// 一番最初のものは、自身の値に合わせる
							if (billData.getTimeZone() == 7) {
								// The first segment styles its start marker from its own reading.
								iLine.setStartSquare(true);
								iLine.setDownPaint(alertDotPaint);
							} else if (billData.getTimeZone() == 8) {
								iLine.setStartSquare(true);
								iLine.setDownPaint(shadeAltPaint);
							} else if (billData.getShokugo() == 1) {
								iLine.setDownPaint(blueLinePaint);
							} else {
								iLine.setDownPaint(normalDotPaint);
							}
						} else {
							// 前の値に合わせて、端点の形状を決める
							SmbgRecord peekData = recList.get(i - 1);
							// Later segments style their start from the previous reading, so the
							// joint matches how the previous segment ended.
							if (peekData.getTimeZone() == 7) {
								iLine.setStartSquare(true);
								iLine.setDownPaint(alertDotPaint);
							} else if (peekData.getTimeZone() == 8) {
								iLine.setStartSquare(true);
								iLine.setDownPaint(shadeAltPaint);
							} else if (peekData.getShokugo() == 1) {
								iLine.setDownPaint(blueLinePaint);
							} else {
								iLine.setDownPaint(normalDotPaint);
							}
						}

						iLine.setShowStart(true);
						iLine.setShowEnd(true);
						// Markers have a 2 dp radius.
						iLine.setMarkerRadius(2 * this.getMetrics().density);
						iLine.setListener(this);

						tempDateA = billData.getDate();

						// x from the day offset and time of day; y from the displayed glucose
						// value.
						float gX = timeToX(startDate, tempDateA, billData.getMeasHour(), billData.getMeasMinute());
						float gradientLevel = valueToY(billData.getGlucoseDisplay());
						xArrayList.add((double) gX);
						yArrayList.add((double) gradientLevel);

						// bsX1, bsY1を利用して、前の値を記憶しておく
						if (bsX1 < 0) {
							// The first segment starts one pixel to the left of its point, so it
							// draws as a very short line at that point.
							iLine.setStartX(gX - 1);
							iLine.setStartY(gradientLevel); // 一番最初のLINEは、幅が狭いでもいいようにする。
						} else {
							iLine.setStartX(bsX1);
							iLine.setStartY(bsY1);
						}

						// This point becomes the start of the next segment.
						bsX1 = gX;
						bsY1 = gradientLevel;
						iLine.setEndX(bsX1);
						iLine.setEndY(bsY1);

						// Segments are added in draw order; onComplete starts them one after
						// another.
						doukiItems.add(iLine); // 最初から追加しておく
					}
				}

				//------
				// 平均値を出力し、そのライン
				//------
				if (recList.size() != 0) {
					// The mean of all readings is drawn as a horizontal line across the plot, at a
					// speed of 5000.
					float tempIntA = 0, avgInt;

					for (int i = 0; i < recList.size(); i++) {
						tempIntA = tempIntA + recList.get(i).getGlucoseDisplay();
					}

					// Example: readings 100, 120 and 140 average to 120 and are drawn at
					// valueToY(120).
					tempIntA = tempIntA / recList.size();
					avgInt = valueToY(tempIntA);

					ChartLine iLine = new ChartLine(drawCount);
					drawCount += 1;

					iLine.setSpeed(5000);
					iLine.setCanvas(canvas);
					iLine.setLinePaint(averageLinePaint);
					iLine.setListener(this);

					iLine.setStartX(plotLeft);
					iLine.setStartY(avgInt);
					iLine.setEndX(plotRight);
					iLine.setEndY(avgInt);
					doukiItems.add(iLine);
				}

				//------
				// トレンドライン（回帰直線）
				//------
				if (xArrayList.size() >= 2) {
					// The code uses coefficients 0 and 1 as intercept c0 and slope c1 of the pixel
					// line y = c1*x + c0, fitted to the reading points; at least two points are
					// needed.
					ArrayList<Double> temp = PolynomialFitter.leastSquares(xArrayList, yArrayList, 2);

					float baseLineX1, baseLineX2, baseLineY1, baseLineY2;

					// The left end is clipped to the plot: with c0 400, c1 -0.5 and plotLeft 50, y
					// is 375, below plotBottom 290, so the start moves to x = (290-400)/-0.5 = 220
					// on the bottom edge.
					if ((float) (temp.get(1) * plotLeft + temp.get(0)) > plotBottom) {
						// 画面の左端でのY値が、画面より、下の場合
						baseLineX1 = (float) ((plotBottom - temp.get(0)) / temp.get(1));
						baseLineY1 = plotBottom;
					} else if ((float) (temp.get(1) * plotLeft + temp.get(0)) < plotTop) {
						// 画面の左端でのY値が、画面より、上の場合
						baseLineX1 = (float) ((plotTop - temp.get(0)) / temp.get(1));
						baseLineY1 = plotTop;
					} else {
						// 画面の左端でのY値が、画面内の場合
						baseLineX1 = plotLeft;
						baseLineY1 = (float) (temp.get(1) * plotLeft + temp.get(0));
					}

					// The right end is clipped the same way: with plotRight 690 the same line
					// gives y = 55, inside the plot, so it ends at (690, 55).
					if ((float) (temp.get(1) * plotRight + temp.get(0)) < plotTop) {
						// 画面の右端でのY値が、画面より、上にあるとき
						baseLineX2 = (float) ((plotTop - temp.get(0)) / temp.get(1));
						baseLineY2 = plotTop;
					} else if ((float) (temp.get(1) * plotRight + temp.get(0)) > plotBottom) {
						// 画面の右端でのY値が、画面より、下にあるとき
						baseLineX2 = (float) ((plotBottom - temp.get(0)) / temp.get(1));
						baseLineY2 = plotBottom;
					} else {
						// 画面の右端でのY値が、画面内の場合
						baseLineX2 = plotRight;
						baseLineY2 = (float) (temp.get(1) * plotRight + temp.get(0));
					}

					// The trend segment is drawn with the accent paint after the average line.
					ChartLine iLine = new ChartLine(drawCount);
					drawCount += 1;

					iLine.setSpeed(5000);
					iLine.setCanvas(canvas);
					iLine.setLinePaint(accentPaint);
					iLine.setListener(this);

					iLine.setStartX(baseLineX1);
					iLine.setStartY(baseLineY1);
					iLine.setEndX(baseLineX2);
					iLine.setEndY(baseLineY2);

					doukiItems.add(iLine);
				}

				//------
				// 日ごとの平均線を生成する
				//------
				int tempLB = 0;
				// Running count and sum for the current day; readings must come grouped by date
				// for the per-day sums to be right.
				float tempLBB = 0;

				// Example: one day with readings 100, 120 and 140 gets a line at height
				// valueToY(120) from 9:00 to 15:00 of that day.
				for (int i = 0; i < recList.size(); i++) {
					SmbgRecord thisRecord = recList.get(i);
					String tempDateActive = thisRecord.getDateKey();

					tempLBB = tempLBB + thisRecord.getGlucoseDisplay();
					tempLB++;

					// A day closes at the last reading or when the next reading has a different
					// date key.
					if (i == (recList.size() - 1) || (!tempDateActive.equals(recList.get(i + 1).getDateKey()))) {
						// 当日の最後のデータ、或いは、次の日のデータになる直前の場合
						float tempLBAvg = valueToY(tempLBB / tempLB);

						ChartLine iLine;
						// The last daily line gets index -1 instead of the next running number.
						if (i == (recList.size() - 1)) {
							iLine = new ChartLine(-1);
						} else {
							iLine = new ChartLine(drawCount);
							drawCount += 1;
						}

						iLine.setSpeed(5000);
						iLine.setCanvas(canvas);
						iLine.setLinePaint(innerOutlinePaint);
						iLine.setListener(this);

						// The daily line spans 9:00 to 15:00 of that reading's day.
						iLine.setStartX(timeToX(startDate, thisRecord.getDate(), 9, 0));
						iLine.setStartY(tempLBAvg);
						iLine.setEndX(timeToX(startDate, thisRecord.getDate(), 15, 0));
						iLine.setEndY(tempLBAvg);

						doukiItems.add(iLine);

						// 次に備えて準備
						tempLB = 0;
						tempLBB = 0;
					}
				}

				// With no readings in range doukiItems is empty, so get(0) throws into the catch
				// and nothing animates.
				pageIndex = 0;

				// Only the first segment is started; each completion starts the next through
				// onComplete.
				doukiItems.get(pageIndex).start();
            }
        } catch (Exception ER) {
        }
    }

	/**
	 * Converts a date and time into an x pixel: plotLeft plus whole days, hours and minutes as
	 * fractions of a day column. Example with plotLeft 50 and plotWidth 640, two days after the
	 * base at 12:30: 50 + 182.86 + 45.71 + 1.90 = 280.5.
	 */
	protected float timeToX(Date dateBase, Date dateActive, int hour, int minute) {
        float ret = 0;

        try {
			// Day count between the two dates as returned by AppState.daysBetweenDates; any
			// exception makes the result 0.
			int diffDays = AppState.daysBetweenDates(dateActive, dateBase);
			ret = plotLeft + (plotWidth / 7) * diffDays + (plotWidth / (7 * 24)) * hour + (plotWidth / (7 * 24 * 60)) * minute;
        } catch (Exception ER) {
        }

        return ret;
    }

	/**
	 * Converts a value in the display unit into a y pixel. Values at or below minValue go to
	 * plotBottom; values above maxValue are not clamped and land above plotTop. Example: 150 mg/dL
	 * with plotBottom 290 and plotHeight 280 gives 290 - 150*280/300 = 150.
	 */
	protected float valueToY(float measValue) {
        float ret = 0;

        try {
            if (measValue <= minValue) {
				ret = plotBottom;
            } else {
				// The range size is maxValue - minValue, 300 or 30, so the division never uses 0
				// once redrawGraph has set the range.
				ret = plotBottom - ((measValue - minValue) * plotHeight) / (maxValue - minValue);
            }
        } catch (Exception ER) {
        }

        return ret;
    }

	/**
	 * Switches between the week graph (21), day view (22) and list view (23). The tab of the
	 * chosen mode is disabled and the others enabled; any other value enables every tab and shows
	 * the list view.
	 */
	protected void switchView(int targetView) {
        ImageButton graphTabButton = (ImageButton) findViewById(ViewIds.graphTabButton);
        ImageButton dayTabButton = (ImageButton) findViewById(ViewIds.dayTabButton);
        ImageButton listTabButton = (ImageButton) findViewById(ViewIds.listTabButton);

        graphTabButton.setEnabled(true);
        dayTabButton.setEnabled(true);
        listTabButton.setEnabled(true);

        // Every tab is enabled first, then the current one is disabled.
        switch (targetView) {
            case 21: {
                graphTabButton.setEnabled(false);
                break;
            }

            case 22: {
                dayTabButton.setEnabled(false);
                break;
            }

            case 23: {
                listTabButton.setEnabled(false);
                break;
            }
        }

		// Week mode refreshes the summary, shows the graph layout and redraws once the image view
		// has a size.
		if (targetView == 21) {
			//-------------------------
			// 1週間グラフ表示
			//-------------------------
			if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
				scrollView.setLuckyMode(true);
			}
			refreshSummaryViews();

			LinearLayout el = findViewById(ViewIds.graphLayout);
			el.setVisibility(View.VISIBLE);

			LinearLayout recordListElement = findViewById(ViewIds.dayLayout);
            recordListElement.setVisibility(View.GONE);

			recordListElement = findViewById(ViewIds.listLayout);
            recordListElement.setVisibility(View.GONE);

            // graphViewを更新するための処理
			if (graphImageView != null) {
				// Before layout the width is 0, so the previous bitmap (possibly null) is shown
				// instead of drawing.
				if (graphImageView.getWidth() <= 0) {
					graphImageView.setImageBitmap(graphBitmap);
                } else {
                    // キャンバスに描画をする
                    redrawGraph();
                }
            }

			LinearLayout layoutLinkRecord = findViewById(ViewIds.linkRecordLayout);
            layoutLinkRecord.setVisibility(View.GONE);

			// A pending load starts the recipe fetch on a new thread; its result comes back
			// through recipeHandler.
			if (loadPending) {
				try {
					Thread nThread = new Thread(new GraphLoadTask());
					nThread.start();
				} catch (Exception ER) {
				}
			}
		} else if (targetView == 22) {
			if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
				scrollView.setLuckyMode(true);
			}
			// 一週間表示関連の処理を隠す
			LinearLayout el = findViewById(ViewIds.graphLayout);
			el.setVisibility(View.GONE);

			LinearLayout recordListElement = findViewById(ViewIds.dayLayout);
			recordListElement.setVisibility(View.VISIBLE);

			recordListElement = findViewById(ViewIds.listLayout);
			recordListElement.setVisibility(View.GONE);
        } else {
			if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
				scrollView.setLuckyMode(true);
			}
			// 一週間表示関連の処理を隠す
			LinearLayout el = findViewById(ViewIds.graphLayout);
			el.setVisibility(View.GONE);

			LinearLayout recordListElement = findViewById(ViewIds.dayLayout);
			recordListElement.setVisibility(View.GONE);

			// リスト表示関連の処理を表示
			recordListElement = findViewById(ViewIds.listLayout);
			recordListElement.setVisibility(View.VISIBLE);
        }

        // 一番上に位置を合わせる
		NestedScrollView scrollViewA = (NestedScrollView) findViewById(ViewIds.mainScrollView);
		// The main scroll view returns to the top after each switch.
		scrollViewA.fullScroll(View.FOCUS_UP);

		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
			scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}


	/**
	 * Display mode that was in effect before onCreate applied the DISP_MODE extra.
	 */
	private int previousMode = -1;

	/**
	 * Sync task started by startDoukiSync from CreateInit.
	 */
	private DataSyncTask doukiTask;

	protected TextView doukiErrorMessageText;
	protected TextView doukiErrorTimeText;
	protected TextView doukiErrorTitleText;
	protected LinearLayout doukiErrorLayout;

	private String[] stringLabels;

	private float marginSize;

	private int pageCount;

	private boolean useLegacyLayout;

	/**
	 * Set by DoukiInfoFetcher when the notice date ends in "_info"; it picks the icon and the
	 * Support_Click link.
	 */
	private boolean hasInfo;

	/**
	 * Set by DoukiInfoFetcher from the fetched date; when connected, Support_Click returns early
	 * while it is true.
	 */
	private boolean hasDate;

	private int reviewCount;
	private int reviewTopCount;

	protected boolean showOishiKenko;
	/**
	 * Copied from bit 4 of PrefTopGraph; onResume builds the three-day graph only when it is set.
	 */
	private boolean needsDay3Image;
	/**
	 * When true, onResume hides the notice layout, clears this flag and may start
	 * DoukiInfoFetcher.
	 */
	private boolean showNotice;

	private Handler handler;

	protected LinearLayout settingsButton;
	protected LinearLayout transferButton;
	protected LinearLayout helpButton;

	private LinearLayout tabLayout;

	protected LinearLayout supportButton;
	protected LinearLayout supportSeparator;
	protected LinearLayout supportFooter;
	protected LinearLayout manualButton;

	protected ImageView doukiIcon;

	/**
	 * Shows a one-time Libre data notice in restricted builds, cancels the previous three-day
	 * render, clears both day images and renders again starting from yesterday. It needs
	 * refreshGraph to have built the graph object first. Failures are logged.
	 */
	protected void createDay3Image() {
		try {
			// The notice needs a restricted build, glucose control mode and Libre data on, and
			// PrefGluLibrefirst not yet set.
			if(AppState.isRestrictedBuild() == true &&
					prefs.getBoolean("PrefControlModeGlu", false) == true &&
					prefs.getBoolean("PrefGluLibreData", false) == true &&
					prefs.getBoolean("PrefGluLibrefirst", false) == false) {

				// Only when at least one active record exists is the flag set and the dialog
				// shown.
				int logcount = new LibreSmbgRecord().countActive(AppState.mainDb);
				if(logcount > 0) {

					// The flag is committed before the dialog, so it shows once even if the screen
					// is left at once.
					SharedPreferences.Editor se = prefs.edit();
					se.putBoolean("PrefGluLibrefirst", true);
					se.commit();

					new AlertDialog.Builder(this)
					.setTitle(StringIds.libre_first_title)
					.setMessage(StringIds.libre_first_message)
					.setCancelable(false)
					.setPositiveButton("OK", null)
					.show();

				}

			}

			// Uses the same condition as refreshGraph so the cancel hits the task of the graph
			// class in use.
			if( AppState.isRestrictedBuild() == true &&
					(prefs.getBoolean("PrefControlModeGlu", false) == false ||
					prefs.getBoolean("PrefControlModeInsulin", false) == false)) {

				if(dayImageTask != null){
					dayImageTask.cancel();
					dayImageTask = null;
				}

			} else {
				cancelGraphTask();
			}

			// Both images are emptied before the new render and a garbage collection is suggested
			// to free the old bitmaps.
			dayImageView.setImageDrawable(null);
			dayImageView2.setImageDrawable(null);
			System.gc();

			// yesterday's date
			Calendar calender = Calendar.getInstance();
			// The render starts from yesterday's date.
			calender.add(Calendar.DAY_OF_MONTH,-1);

			// Five slots: year, 1-based month, day and 0; the fifth stays null.
			Integer mydate[]=new Integer[5];

			mydate[0] = calender.get(Calendar.YEAR) ;
			mydate[1] = calender.get(Calendar.MONTH) + 1;
			mydate[2] = calender.get(Calendar.DAY_OF_MONTH) ;
			mydate[3] = 0;

			// Same condition again: restricted builds without both modes render on day3Graph
			// directly; otherwise startGraphTask picks by the CSII flag.
			if( AppState.isRestrictedBuild() == true &&
					(prefs.getBoolean("PrefControlModeGlu", false) == false ||
					prefs.getBoolean("PrefControlModeInsulin", false) == false)) {

				GlucoseGraphActivity.GraphBitmapTask mytask = day3Graph.new GraphBitmapTask(this);
				dayImageTask = mytask;

				mytask.showBitmap(mytask.renderInBackground(mydate));

			} else {
				startGraphTask(mydate);
			}

		} catch (Exception e) {
			AppState.logError("CreateDay3Image err! msg=" +e.getMessage());
		}

	}

	/**
	 * Hook for the content view, which onCreate calls on GINGERBREAD and later.
	 */
	protected void setupLayout() {
		setContentView(LayoutIds.main_smbg);
	}

	// Handler: on button click
	@Override
	public void Smbg_Menu_Click(View v) {

		// The three mode buttons set modes 21, 22 and 23; any other view keeps the current mode,
		// and switchView is called either way.
		if(v == findViewById(ViewIds.firstModeButton)) {
			AppState.dispMode = 21;
		}

		if(v == findViewById(ViewIds.secondModeButton)) {
			AppState.dispMode = 22;
		}

		if(v == findViewById(ViewIds.thirdModeButton)) {
			AppState.dispMode = 23;
		}

		switchView(AppState.dispMode) ;

	}

	/**
	 * Opens support pages: the support button opens a page chosen by the connection checker and
	 * the stored notice state; the manual button opens the FAQ. Failures are shown in an error
	 * dialog with the exception text.
	 */
	public void Support_Click(View v) {

		if(v == this.supportButton) {

			try {
				Uri tempUri = null ;

				// When not connected, hasInfo picks the version information page by locale, and
				// otherwise the support page with the current URL prefix.
				if(ConnectivityChecker.isConnected() == false) {

					if(hasInfo) {
						if(AppState.isJapaneseLocale() == true)
							tempUri = Uri.parse(AppConstants.versionInfoUrl);
						else
							tempUri = Uri.parse(AppConstants.versionInfoUrlG);

					}else{

						tempUri = Uri.parse(AppConstants.urlScheme + AppState.urlPrefix + AppConstants.supportUrl);
					}

				} else {

					// When connected, a stored notice date ends the click here; without one,
					// tempUri stays null.
					if(hasDate) return;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW,tempUri);

				startActivity(intent);

			} catch (Exception e2) {
				new AlertDialog.Builder(this)
				.setTitle(StringIds.error_title)
				.setMessage(e2.getMessage())
				.setPositiveButton(StringIds.ok, null)
				.show();
			}

		}

		// The manual button always opens the FAQ page.
		if(v == this.manualButton) {

			try {
				Uri tempUri = null ;

				tempUri = Uri.parse(AppConstants.faqUrl);

				Intent intent = new Intent(Intent.ACTION_VIEW,tempUri);

				startActivity(intent);

			} catch (Exception e2) {
				new AlertDialog.Builder(this)
				.setTitle(StringIds.error_title)
				.setMessage(e2.getMessage())
				.setPositiveButton(StringIds.ok, null)
				.show();
			}

		}

	}

	// Updates the sync error panel: its visibility and the stored error message and time
	public void updateDoukiPanel()
	{
		// All checks apply only when auto sync is on; otherwise the error panel is hidden.
		if(prefs.getBoolean("PrefDalvarenAutoDoukiFlg", false))
		{

			// No active network stores the network error; once a network is back, a stored network
			// error is cleared.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo n_info = cm.getActiveNetworkInfo();

			if (n_info == null) {
				SyncStatusStore.saveErrorMessage(this.getString(StringIds.douki_err_network), false);
			} else {
				if(getDoukiErrMsg().equals(this.getString(StringIds.douki_err_network)))
					SyncStatusStore.clearErrorPrefs();
			}

			// A stale last sync stores the stale error; otherwise a stored stale error is cleared.
			// Each check reads the message the previous one may have written, so the order
			// matters.
			if(SyncStatusStore.isSyncStale()) {
				SyncStatusStore.saveErrorMessage(this.getString(StringIds.douki_err_stale), false);
			} else {
				if(getDoukiErrMsg().equals(this.getString(StringIds.douki_err_stale)))
					SyncStatusStore.clearErrorPrefs();
			}

			// A stored time error with automatic time still off is replaced by the time-setting
			// message, keeping its stored time.
			if(getDoukiErrMsg().equals(this.getString(StringIds.douki_err_time))){
				if(!isAutoTimeEnabled()){

					String error = this.getDoukiErrTime() ;
					SyncStatusStore.saveErrorWithTime(this.getString(StringIds.douki_err_time_setting), error);

				}
			}

			// show the panel while an error message is stored
			if(!getDoukiErrMsg().equals("")) {
				// The panel shows the header, the stored error time and the message.
				doukiErrorLayout.setVisibility( View.VISIBLE );
				doukiErrorTitleText.setText(this.getString(StringIds.douki_err_header));
				doukiErrorTimeText.setText(this.getString(StringIds.douki_err_date) + " " + this.getDoukiErrTime());
				doukiErrorMessageText.setText(getDoukiErrMsg());

				return;
			}
		}

		// Reached when auto sync is off or no message is stored.
		doukiErrorLayout.setVisibility( View.GONE );

	}

	@Override
	public void onComplete(int width, int height) {

		// Each completed segment pushes the shared bitmap to the view before the next one starts.
		graphImageView.setImageBitmap(graphBitmap);

		// A negative height stops the chain without starting the next segment.
		if(height < 0) return;

		// Example: with five segments, completing segment 4 makes pageIndex 5, which is not below
		// 5, so the animation ends.
		pageIndex++;
		if(pageIndex < doukiItems.size()){

			doukiItems.get(pageIndex).start();
		}
	}

	/**
	 * Picks the landscape graph screen from the CSII flag: 1 opens the CSII variant, any other
	 * value the plain one.
	 */
	@Override
	public Intent createIntent(MetaSetting setting) {

		final Intent intent = new Intent(Intent.ACTION_MAIN);

		if(setting.getCsiiDispKbn() == 1){

			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land_CSII");

		}else{

			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land");
		}

		return intent;

	}

	/**
	 * Shows the outcome of a manual send. On success it also clears the stored sync errors, saves
	 * the sync time and sets alarms again; on failure it shows the message or a default. Both
	 * paths clear the running flag, enable the send button, refresh the error panel and drop
	 * dataSource.
	 */
	protected void showDoukiResult(boolean isFailure, String message, int styleResId) {
		AlertDialog.Builder builder;
		// Only a style id above 0 is applied; 0 or -1 uses the default theme.
		if (styleResId > 0) {
			builder = new AlertDialog.Builder(this, styleResId);
		} else {
			builder = new AlertDialog.Builder(this);
		}

		if (!isFailure) {
			builder.setTitle(StringIds.douki_done_title)
					.setMessage(StringIds.douki_done_message)
					.setPositiveButton(StringIds.ok, null)
					.show();

			// The pending-sync flag is cleared on success only.
			BaseActivity.setDoukiFlg(false);

			// With auto sync on, the pending sync alarm is cancelled after a manual success.
			if (AppState.isSmbgAutoSyncEnabled(this)) {
				AppState.cancelDoukiAlarm(this);
			}

			// Reset Douki error date in local storage.
			SyncStatusStore.clearErrorPrefs();

			// The successful time is saved so the stale check in updateDoukiPanel starts counting
			// from now.
			SyncStatusStore.saveSyncTime();

			// AlarmScheduler.initDefault is run with this activity as context.
			AlarmScheduler pAlermg = new AlarmScheduler();
			pAlermg.initDefault(this);
		} else {
			String displayMessage = message;
			// An empty or null message is replaced by the generic error text.
			if (displayMessage == null || displayMessage.length() == 0) {
				displayMessage = (String) getText(StringIds.douki_error_message);
			}
			builder.setTitle(StringIds.douki_error_title)
					.setMessage(displayMessage)
					.setPositiveButton(StringIds.ok, null)
					.show();
		}

		// The running flag set in startDataSync is cleared on both paths.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("PrefDoukiAppliExecNow", false);
		editor.commit();

		// Re-enables the button that Button_Click disabled before the send.
		doukiSendButton.setEnabled(true);
		updateDoukiPanel();

		// The session is dropped so the next send creates a fresh one.
		dataSource = null;
		// Clears keep-screen-on so the display can turn off again.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Starts a background sync for category 2 only when a collaboration record for that category
	 * exists; any failure is ignored.
	 */
	protected void startDoukiSync() {
		try {
			// A null record means no linked service, so no task is created.
			if (IxdadexTable.loadCollaboByCategory(2) == null) {
				return;
			}

			doukiTask = new DataSyncTask(this, 2);
			doukiTask.execute();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Picks the layout, loads preferences and reminder and paint state, chooses the start mode,
	 * updates review counters and may show the rating dialog. onResume does the rest of the setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Runs first so the base activity is ready before any view lookups.
		super.onCreate(savedInstanceState);

		// Determine which layout to use
		if(AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)){
			setupLayout();
			doukiLayout = (LinearLayout) findViewById(ViewIds.douki_layout);
			scrollView = (BounceScrollView) findViewById(ViewIds.scroll_view);
			stringLabels = getResources().getStringArray(ArrayIds.smbg_labels);

		}else{
			setContentView(LayoutIds.main_smbg_legacy);
			stringLabels = getResources().getStringArray(ArrayIds.smbg_labels_legacy);
			useLegacyLayout = true;
		}

		// prefs must be set before the reminder list, the mode switch and the review logic below.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppState.initDateRange();

		// Runs before CreateInit allocates listIds, so on first creation it ends in its own catch.
		updateRemindList();
		initPaints();

		// Looked up before switchView because refreshSummaryViews sets its visibility.
		jikGraphLayout = (LinearLayout) findViewById(ViewIds.jik_graph_layout);

		// A fresh start takes DISP_MODE from the launch extras; missing extras throw and fall back
		// to week mode 21.
		if(savedInstanceState == null || savedInstanceState.isEmpty() == true){

			try{
				int pageMode = getIntent().getExtras().getInt("DISP_MODE");
				previousMode = AppState.dispMode;
				AppState.dispMode = pageMode;
				switchView(pageMode) ;

			}catch (Exception e){

				// The fallback records 21 as both the previous and current mode.
				previousMode = 21 ;
				AppState.dispMode = 21;
				switchView(21) ;
			}

		} else {

			// A restored instance always starts in week mode.
			previousMode = 21 ;
			AppState.dispMode = 21;
			switchView(21) ;
		}

		// showOishiKenko is cleared unless ConnectivityChecker.isConnected() is false and
		// PrefOishiKenkoShowCheck is true, in which case it keeps its value.
		if( ConnectivityChecker.isConnected() == false &&
			prefs.getBoolean("PrefOishiKenkoShowCheck", false) == true){

		}else{
			showOishiKenko = false;

		}

		// Restricted builds skip the review counters and keep focusChecked at its default of true.
		if(AppState.isRestrictedBuild() == true) {

		}else {

			// PrefReviewShowFlg (default on) becomes focusChecked, which also gates the startup
			// screens in onWindowFocusChanged.
			focusChecked = prefs.getBoolean("PrefReviewShowFlg",true);
			reviewCount = prefs.getInt("PrefShowReviewCount", 0);
			reviewTopCount = prefs.getInt("PrefReviewTopCount", 0);

			// The count is capped at 50 before being stored plus one, so the stored value stays at
			// most 51: 50 stores 51, and the next launch reads 51, caps it and stores 51 again.
			if(reviewTopCount >= 50)
				reviewTopCount = 50;

			// Each launch in a non-restricted build is counted here.
			SharedPreferences.Editor editTopCount = prefs.edit();
			editTopCount.putInt("PrefReviewTopCount", reviewTopCount + 1);
			editTopCount.commit();

		}

		try {

			// Only when review prompts are allowed is the rating library set up.
			if(focusChecked == true){
				int targetCnt;

				// The remind interval comes from AppState.getMaxDaysForRange of the review count.
				targetCnt = AppState.getMaxDaysForRange(reviewCount);

				// Rating dialog set up with no install-day wait, one launch, later and never
				// buttons, debug off and a listener for the choice.
				AppRate.with(this).setInstallDays(0).setLaunchTimes(1).setRemindInterval(targetCnt)
					.setShowLaterButton(true).setShowNeverButton(true).setDebug(false)

				.setOnClickButtonListener(new OnClickButtonListener() {

					@Override
					public void onClickButton(int which)
					{

						// Any button resets the launch count to 0 and clears the library's agree
						// state.
						SharedPreferences.Editor editTopCount = prefs.edit();
						editTopCount.putInt("PrefReviewTopCount", 0);
						Log.d("AppRate", Integer.toString(which));
						AppRate.with(MainSMBG.this).clearAgreeShowDialog();

						// The neutral button, in Japanese with a network, opens the review page;
						// with or without the page it also raises the review count by one.
						if(which == DialogInterface.BUTTON_NEUTRAL){

							if(AppState.isJapaneseLocale() == true &&
							   AppState.isNetworkConnected(MainSMBG.this) == true) {
								Uri uri = Uri.parse(
										AppConstants.REVIEW_URL);

								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}

							editTopCount.putInt("PrefShowReviewCount", reviewCount + 1);

						}

						// The writes above are committed together here.
						editTopCount.commit();

					}
				}).monitor();

				// A pending startup screen shows nothing here; otherwise the dialog is offered
				// when the review count is 1 or 2, or when it is 0 or less after 50 or more
				// launches.
				if(shouldShowStartupNotice()) ;
				else
				if((reviewCount >= 1 && reviewCount < 3) ||
						(reviewCount <= 0 && reviewTopCount >= 50) )
					AppRate.showRateDialogIfMeetsConditions(this);
			}
		} catch (Exception e) {
			Log.d("AppRate_err", e.getMessage());
		}

	}

	/**
	 * Back finishes this activity and returns false instead of passing the key on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Rebuilds the screen on each return: menus and paints, header and mode, support and recipe
	 * parts, top-page sections, CSII rows, three-day graph, comment status request and support
	 * notice. Ends by finishing when END_MODE is 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// CreateInit runs before initPaints and before everything below, which uses the views it
		// looks up.
		CreateInit();
		initPaints();
		// Screen code 11 is stored before the header and mode calls that read it.
		AppState.currentScreenCode = 11;
		AdjustButton(this);
		setHeaderTitle(this);
		onModeSelected(this, AppState.currentScreenCode);

		// The support and recipe parts below apply only in week mode 21.
		if (AppState.dispMode == 21) {
			// Without a connection or trusted build, only restricted builds hide the support
			// button; otherwise it is hidden and check-code rows follow the connection state.
			if (!ConnectivityChecker.isConnected() && !PackageChecker.isTrustedBuild()) {
				if (AppState.isRestrictedBuild()) {
					supportButton.setVisibility(View.GONE);
					supportSeparator.setVisibility(View.GONE);
					supportFooter.setVisibility(View.GONE);
				}
			} else {
				supportButton.setVisibility(View.GONE);
				supportSeparator.setVisibility(View.GONE);
				supportFooter.setVisibility(View.GONE);
				updateCheckCodeMenu(false);
				if (ConnectivityChecker.isConnected()) {
					updateCheckCodeMenu(true);
				}
			}

			if (!AppState.isRestrictedBuild()) {
				try {
					// Non-restricted builds fetch the recipe on each resume in week mode.
					new Thread(new GraphLoadTask()).start();
				} catch (Exception e) {
				}

				// A pending notice is hidden and, when the recipe area is enabled,
				// DoukiInfoFetcher is started.
				if (showNotice) {
					showNotice = false;
					((LinearLayout) findViewById(ViewIds.notice_layout)).setVisibility(View.GONE);

					if (showOishiKenko) {
						try {
							new Thread(new DoukiInfoFetcher()).start();
						} catch (Exception e) {
						}
					}
				}
			}

			// Sets hasData, needsDay3Image and checkPending, which the code below and
			// onWindowFocusChanged use.
			refreshTopPage();
		}

		// Loads doukiInfo, so refreshGraph and createDay3Image below find it ready.
		updateLayoutVisibility();

		// refreshGraph must run before createDay3Image.
		if (needsDay3Image) {
			// refreshGraph builds the graph object that createDay3Image renders with.
			refreshGraph();
			createDay3Image();
		}

		// posts the stored dalvaRen login data
		if (isDalvarenLinked() && AppState.isNetworkConnected(this)) {
			// Posts the stored login data for the comment status only when an account is linked
			// and the network is up; Volley calls parseResponse with the reply on the main thread.
			String url = AppConstants.chatGetCommentStatusUrl;
			MainSMBG activity = this;
			// The response goes to parseResponse; errors are only logged.
			StringRequest request = new StringRequest(Request.Method.POST, url, response -> activity.parseResponse(response), error -> logVolleyError(error)) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();

					// The POST form holds the login id, password, device and OS information and
					// the send time.
					map.put("USER_ID", prefs.getString("prefeSMBGLoginID",""));
					map.put("USER_PW", prefs.getString("prefeSMBGLoginPassword",""));
					map.put("DEVICE_INFO", AppState.getDeviceInfo());
					map.put("APPLI_INFO", AppState.getOsVersionInfo());
					map.put("SEND_TIME", AppState.currentTimestamp());

					return map;
				}
			};
			// The queue is created once with the application context and reused on later resumes.
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(getApplicationContext());
			}
			requestQueue.add(request);
		}

		// Shows the notice values stored so far; doukiHandler refreshes them after a new fetch.
		updateSupportInfo();

		try {
			// END_MODE 1 closes the screen right after resuming; missing extras throw and are
			// ignored.
			if (getIntent().getExtras().getInt("END_MODE") == 1) {
				finish();
			}
		} catch (Exception e) {
		}
	}


	private int imageWidth;

	protected LinearLayout extraRowLayout;

	private LinearLayout layoutVt;

	private Handler mainHandler;

	// One queue is shared by every resume, so its dispatcher threads are started only once.
	private static RequestQueue requestQueue;

	/**
	 * While AppState.startupPending is set, shows at most one startup screen, in this order:
	 * emergency alert, PDF check, tutorial, BLE log question, activity-recognition permission,
	 * notification dialog. Each clears the pending flag and returns, which skips the graph scroll
	 * and redraw for that call; later focus changes run them.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		try {
			// The pending flag makes this block run once per startup; it is cleared on every path
			// out of the block.
			if(AppState.startupPending)
			{
				try{
					// Errors while reading the alert are ignored so the other startup checks still
					// run.
					EmergencyAlert emergencyAlerts = new EmergencyAlert();
					emergencyAlerts.loadAll();
					if(emergencyAlerts.getEmgId() > 0)
					{
						Calendar today = Calendar.getInstance();
						// Writing today as a zero-padded 8-digit year-month-day number makes
						// numeric order match calendar order for the expiry compare.
						int todayNum = Integer.parseInt(String.format("%04d%02d%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH)+1, today.get(Calendar.DATE)));
						// An unchecked alert is shown until its expiry date has passed.
						if(emergencyAlerts.getCheckFlg() == 0 && todayNum <= Integer.parseInt(emergencyAlerts.getExpiredDate()))
						{
							AppState.startupPending = false;
							Intent intent = new Intent(this, EmergencyDialog.class);
							startActivity(intent);
							return;
						}
						// An alert not yet reported as sent is uploaded without opening it.
						if(emergencyAlerts.getSendFlg() == 0)
						{
							emergencyAlerts.startUpload(this, emergencyAlerts);
						}
					}
				}catch(Exception ex){}

				// With review prompts off (focusChecked false) the remaining startup screens are
				// skipped.
				if(focusChecked) {
					if (AppState.isJapaneseLocale() && AppState.isStagingBuild() && AppState.startupPending && !prefs.getBoolean("PrefPDFCheck", false)) {
						AppState.startupPending = false;
						Intent intent = new Intent(this, PDFCheck.class);
						startActivity(intent);
						return;
					} else if (AppState.isJapaneseLocale() && AppState.isStagingBuild() && !prefs.getBoolean("PREF_KEY_TUTORIAL_APPSTART_DISP", false)) {
						AppState.startupPending = false;
						Intent intent = new Intent();
						intent.setClassName(this, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_AppStart");
						startActivity(intent);
						return;
					}else if(prefs.getString("BleMacAddress", "").length() > 0 && prefs.getString("pref_ble_log", "").equals("")){
						this.showBleLogDialog();
						AppState.startupPending = false;
						return;
					}
					// From Android Q, a signed-in Google account with fit sync on but no
					// activity-recognition access gets the permission dialog.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (GoogleSignIn.getLastSignedInAccount(this) != null && ComFunc.CheckGoogleFitSyncStart(this)) {
							if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
								showPermissionDialog();
								AppState.startupPending = false;
								return;
							}
						}
					}
					// From Android 13, disabled notifications trigger the checkbox dialog when a
					// BLE device is paired and the user has not ticked the option to stop it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						if (!notificationManager.areNotificationsEnabled()){
							if(prefs.getString("BleMacAddress", "").length() > 0) {
								if (!prefs.getBoolean("PrefNotificationPermissionDialogBLE", false)) {
									AlertDialog dialog = new CheckboxDialog(this, new CheckboxDialog.CheckboxDialogListener() {
										// One editor is shared by both callbacks; each writes the
										// box state and applies it.
										SharedPreferences.Editor editor = MainSMBG.prefs.edit();

										@Override
										public void onCheckedChanged(boolean isChecked) {
											editor.putBoolean("PrefNotificationPermissionDialogBLE", isChecked);
											editor.apply();
										}

										@Override
										public void onClick(DialogInterface dialog, int which, boolean isChecked) {
											editor.putBoolean("PrefNotificationPermissionDialogBLE", isChecked);
											editor.apply();
											//アプリの通知設定画面を表示
											Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
											intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
											startActivity(intent);
										}

									}, android.R.style.Theme_Material_Light_Dialog,
											getString(StringIds.notificationDialogMessage),
											getString(StringIds.notificationDialogCheckLabel),
											false);
									// The dialog window is centred before it is shown.
									WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
									layoutParams.gravity = Gravity.CENTER;
									dialog.getWindow().setAttributes(layoutParams);
									dialog.setTitle(getResources().getString(StringIds.notificationDialogTitle));
									dialog.show();
									AppState.startupPending = false;
									return;
								}
							}
						}
					}
				}
				// No startup screen was due, so the pending flag is cleared and the block does not
				// run again.
				AppState.startupPending = false;
			}
		}catch(Exception ex){
			ex.getMessage();
		}
		// Scrolls the three-day graph to its newest end, with the same restriction rule used to
		// choose the graph class.
		if (checkPending) {
			if (AppState.isRestrictedBuild() && (!prefs.getBoolean("PrefControlModeGlu", false) || !prefs.getBoolean("PrefControlModeInsulin", false))){
				GlucoseGraphActivity activity = new GlucoseGraphActivity();
				activity.scrollView = findViewById(ViewIds.graphScroll);
				activity.graphImageLeft = findViewById(ViewIds.graphLeftImage);
				activity.graphImageRight = findViewById(ViewIds.graphRightImage);
				activity.scrollToLatest();
			}else {
				// initGraphView reloads the CSII flag and scrolls the matching graph.
				this.initGraphView();
			}
		}
		// The week graph is redrawn on every focus change that gets here, now that the image view
		// has a size.
		redrawGraph();
		// The douki layout is hidden each time focus changes.
		LinearLayout doukiLayout = findViewById(ViewIds.douki_layout);
		doukiLayout.setVisibility(View.GONE);
		// Official builds refresh only the reminders, and only when PrefSoc is 0; other builds
		// refresh the sync error panel and the reminders.
		if(AppVariantChecker.isOfficialBuild())
		{
			if(prefs.getInt("SmartOneHealthUserPrefSoc", 0) == 0){
				this.updateRemindList();
			}
		}else{
			this.updateDoukiPanel();
			this.updateRemindList();
		}
 		// The bounce behaviour is set again since the scroll view exists only in the newer layout.
 		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
		{
			scrollView.setLuckyMode(true);
			scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}

	/**
	 * An empty string means no sync error is stored.
	 */
	public String getDoukiErrMsg()
	{
		return prefs.getString("PrefDoukiErrMsg", "");
	}

	/**
	 * Time text saved with the last sync error; empty when none is stored.
	 */
	public String getDoukiErrTime()
	{
		return prefs.getString("PrefDoukiErrTime", "");
	}

	/**
	 * Height of one line of text for this paint: ascent is negative, so with ascent -20 and
	 * descent 5 the result is 25.
	 */
	protected float getTextHeight(Paint paint)
	{
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		return fontMetrics.descent - fontMetrics.ascent;
	}

	/**
	 * True only when an active network exists and reports both available and connected; any
	 * exception counts as no network.
	 */
	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager)getApplicationContext()
					.getSystemService(this.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
		} catch (Exception ex) {
			Log.e("Connectivity Exception", ex.getMessage());
			return false;
		}
	}

	/**
	 * Repaints the image with the shared bitmap while a segment is still drawing.
	 */
	@Override
	public void onProgress(int v, int h) {
		graphImageView.setImageBitmap(graphBitmap);
	}

	/**
	 * Worker that refreshes the support notice: it may post credentials, then fetches the notice
	 * page up to three times and copies its marked cells into AppState, the image table and the
	 * emergency alert table. It always ends by messaging doukiHandler so updateSupportInfo runs on
	 * the handler's thread.
	 */
	private class DoukiInfoFetcher implements Runnable {
		@Override
		public void run() {
			try {
				// Credentials are posted only while the preference is on (default true here), and
				// the result is stored as the new value.
				if(prefs.getBoolean("PrefOishiKenkoShowCheck",true))
				{
					boolean check = AppState.postCredentials(MainSMBG.this);
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainSMBG.this).edit();
					editor.putBoolean("PrefOishiKenkoShowCheck",check);
					editor.commit();
				}
					logVolleyResponse("SupprotProgress_run");
					// Date and main text are reset first, so a failed fetch leaves them empty.
					AppState.keyDate = "";
					AppState.keyInfo = "";
					ConnectivityManager cmanager = null;
					if (AppState.appContext != null)
					{
						cmanager = (ConnectivityManager) AppState.appContext.getSystemService(AppState.appContext.CONNECTIVITY_SERVICE);
					}
					NetworkInfo netInfo = cmanager != null ? cmanager.getActiveNetworkInfo() : null;
					// Without an active network the fetch is skipped and only the finish message
					// is sent.
					if (netInfo != null) {
						// 1024-byte read buffer reused across attempts.
						byte[] myBuff = new byte[1024];
						String query = "?UUID=" + AppState.getOrCreateUuid(AppState.appContext);
						query = query + "&DEVICE=Android";
						// Spaces in the manufacturer, product and model are replaced by
						// underscores for the TYPE parameter.
						query += "&TYPE=" + (Build.MANUFACTURER + "_" + Build.PRODUCT + "_" + Build.MODEL).replace(" ", "_");
						query += "&OS=" + android.os.Build.VERSION.RELEASE;
						query += "&VERSION=" + AppState.getAppVersionName(AppState.appContext);
						logVolleyResponse("get uuid");
						// Up to three attempts. Attempts 0 and 2 use the AppConstants.cloudPrefix
						// prefix and attempt 1 uses none; the first waits 3 s to connect and later
						// ones 5 s.
						for(int i=0;i<3;i++){
							try{
								// The prefix is written to AppState.urlPrefix, which the image
								// download and Support_Click also read.
								if (i == 0 || i == 2)
								{
									AppState.urlPrefix = AppConstants.cloudPrefix;
								}else{
									AppState.urlPrefix = "";
								}
								int timeout = 3;
								if(i != 0){
									timeout = 5;
								}
								logVolleyResponse("get url");
								java.net.URL url = null;
								// When ConnectivityChecker.isEnabled is true, the URL is built
								// without the prefix; the locale picks the page variant.
								if (ConnectivityChecker.isEnabled())
								{
									if(AppState.isJapaneseLocale()) {
										url = new java.net.URL(AppConstants.urlScheme + AppConstants.supportUrl + query);
									}
									else {
										url = new java.net.URL(AppConstants.urlScheme + AppConstants.supportUrlG + query);
									}
								}else{
									if(AppState.isJapaneseLocale()) {
										url = new java.net.URL(AppConstants.urlScheme + AppState.urlPrefix + AppConstants.supportUrl + query);
									}else{
										url = new java.net.URL(AppConstants.urlScheme + AppState.urlPrefix + AppConstants.supportUrlG + query);
									}
								}
								HttpURLConnection con = null;
								InputStream is = null;
								// The inner try clears the notice on a failed attempt and lets the
								// loop try again.
								try {
									con = (HttpURLConnection) url.openConnection();
									con.setRequestMethod("GET");
									con.setConnectTimeout(timeout * 1000);
									con.connect();
									is = con.getInputStream();
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									int len;
									// Reads until read returns 0 or less; -1 marks the end of the
									// stream.
									while (true) {
										len = is.read(myBuff);
										if (len <= 0) {
											break;
										}
										baos.write(myBuff, 0, len);
									}
									byte[] responseBytes = baos.toByteArray();
									String supportHtml = new String(responseBytes);
									logVolleyResponse("日付の取得");
									String startTag = "id=\"key_date\">";
									String endTag = "</td>";
									// Each value is the text between the cell's id tag and the
									// next "</td>".
									int dateStart = supportHtml.indexOf(startTag) + startTag.length();
									int dateEnd = supportHtml.indexOf(endTag, dateStart);
									AppState.keyDate = supportHtml.substring(dateStart, dateEnd);

									// A non-empty date sets hasDate; an empty one sets it only
									// when ConnectivityChecker.isEnabled is false.
									if(AppState.keyDate.length() > 0) {
										hasDate = true;
									}else if(ConnectivityChecker.isEnabled()){
										hasDate = false;
									}else{
										hasDate = true;
									}
									// A trailing "_info" marks new information: a 15-character
									// "YYYY/MM/DD_info" is cut by 5 to the 10-character date and
									// hasInfo is set.
									if(AppState.keyDate.indexOf("_info") > 0)
									{
										hasInfo = true;
										AppState.keyDate = AppState.keyDate.substring(0, AppState.keyDate.length() - 5);
									}else{
										hasInfo = false;
									}
									// Only a 10-character date is kept; other locales reformat it
									// through AppState.formatDate from its year, month and day
									// parts.
									if(AppState.keyDate.length() != 10)
									{
										AppState.keyDate = "";
									}else{
										if(!AppState.isJapaneseLocale())
										{
											int year = Integer.parseInt(AppState.keyDate.split("/",-1)[0]);
											int month = Integer.parseInt(AppState.keyDate.split("/",-1)[1]);
											int days = Integer.parseInt(AppState.keyDate.split("/",-1)[2]);
											AppState.keyDate = AppState.formatDate(year, month, days);
										}
									}
									logVolleyResponse("サポート内容(画像上)取得");
									startTag = "id=\"key_info\">";
									endTag = "</td>";
									int valueStart = supportHtml.indexOf(startTag) + startTag.length();
									int valueEnd = supportHtml.indexOf(endTag, valueStart);
									// A missing cell gives an empty text; "<br />" tags become
									// line breaks.
									AppState.keyInfo = supportHtml.indexOf(startTag) < 0 ? "" : supportHtml.substring(valueStart, valueEnd);
									AppState.keyInfo = AppState.keyInfo.replaceAll("<br />","\n");
									logVolleyResponse("サポート内容(画像下)取得");
									startTag = "id=\"key_info2\">";
									endTag = "</td>";
									valueStart = supportHtml.indexOf(startTag) + startTag.length();
									valueEnd = supportHtml.indexOf(endTag, valueStart);
									AppState.keyInfo2 = supportHtml.indexOf(startTag) < 0 ? "" : supportHtml.substring(valueStart, valueEnd);
									AppState.keyInfo2 = AppState.keyInfo2.replaceAll("<br />","\n");
									logVolleyResponse("画像コード");
									String imgCode = "";
									startTag = "id=\"key_img_code\">";
									endTag = "</td>";
									valueStart = supportHtml.indexOf(startTag) + startTag.length();
									valueEnd = supportHtml.indexOf(endTag, valueStart);
									// The image code picks the stored image, a delete or a
									// download.
									imgCode = supportHtml.substring(valueStart, valueEnd);
									ImageRecord imgRecord = new ImageRecord();
									imgRecord.setImgCode(imgCode);
									// A cached image with this code is reused; an empty code
									// deletes stored images, and any other code is downloaded and
									// saved.
									if (imgRecord.loadImage())
									{
										AppState.imageData = imgRecord.getImgData();
									} else {
										if ("".equals(imgCode))
										{
											imgRecord.deleteAll(AppState.mainDb);
											AppState.imageData = null;
										} else {
											imgRecord.uploadAndSave(AppState.mainDb, AppState.urlPrefix);
											AppState.imageData = imgRecord.getImgData();
										}
									}
									logVolleyResponse("緊急通知情報");
									EmergencyAlert emergency = new EmergencyAlert();
									startTag = "id=\"key_emg_id\">";
									endTag = "</td>";
									valueStart = supportHtml.indexOf(startTag) + startTag.length();
									valueEnd = supportHtml.indexOf(endTag, valueStart);
									// A non-empty alert id is stored and the alert fetched if not
									// yet present; an empty id deletes all stored alerts.
									String emgId = supportHtml.substring(valueStart, valueEnd);
									if (emgId.length() > 0){
										try {
											emergency.setEmgId(Integer.parseInt(emgId));
											if (!emergency.exists()){
												emergency.receive(AppState.mainDb, AppState.urlPrefix);
											}
										} catch (Exception exc) {
										}
									} else {
										emergency.deleteAll(AppState.mainDb);
									}
									if(!AppState.keyInfo.equals("") || !AppState.keyInfo2.equals("") || AppState.imageData != null)
									{
										//お知らせの内容が取得できたら再試行しない
										break;
									}
								} catch (Exception ex) {
									// A failed attempt clears all notice values and stored alerts,
									// then the loop moves to the next attempt.
									logVolleyResponse("err_1:" + ex.getMessage());
									AppState.keyDate = "";
									AppState.keyInfo = "";
									AppState.keyInfo2 = "";
									AppState.imageData = null;
									new EmergencyAlert().deleteAll(AppState.mainDb);
								} finally {
									if (is != null) {
										try {
											is.close();
										} catch (Exception closeEx) {
										}
									}
									if (con != null) {
										con.disconnect();
									}
								}
							}catch(Exception ex){
								// Failures outside the connection block, such as building the URL,
								// clear the notice and stop retrying.
								logVolleyResponse("err_2:" + ex.getMessage());
								AppState.keyDate = "";
								AppState.keyInfo = "";
								AppState.keyInfo2 = "";
								AppState.imageData = null;
								break;
							}
						}
					}
			}catch(Exception ex){
				logVolleyResponse("err_3:" + ex.getMessage());
				AppState.keyDate = "";
				AppState.keyInfo = "";
				AppState.imageData = null;
			}
			logVolleyResponse("終了通知");
			// Sent on every path so the notice box is always refreshed.
			doukiHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Worker that fetches the daily recommended recipe as JSON, then its photo. Success sends
	 * message 0 to recipeHandler; any status other than 200 or any exception sends 2. recipeJson
	 * and recipeBitmap are written here and read by showRecipe.
	 */
	private class GraphLoadTask implements Runnable {
		@Override
		public void run() {
			// Kept outside the try so the finally block can disconnect whichever connection is
			// open.
			HttpURLConnection conn = null;
			try
			{
				// 接続を取得
				String urlStr = "https://recipe-api.example/v1/recipes/daily_recommended/?photo_geometry=100x100c";
				URL apiUrl = new URL(urlStr);
				conn = (HttpURLConnection) apiUrl.openConnection();
				conn.setRequestProperty("Accept", "application/json");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// Basic authorization from SupportRequest.encodeCredentials is sent with the JSON
				// request.
				conn.setRequestProperty("Authorization", "Basic " + SupportRequest.encodeCredentials());
				conn.setRequestMethod("GET");
				// 接続
				conn.connect();
				// レスポンスコードを取得
				int code = conn.getResponseCode();
				// Only HTTP 200 is read; any other code reports failure at once.
				if (code == HttpURLConnection.HTTP_OK)
				{
					// レスポンスボディを文字列で取得
					InputStream in = conn.getInputStream();
					try {
						recipeJson = SupportRequest.readStream(in);
					} finally {
						in.close();
					}
				}
				else
				{
					conn.disconnect();
					recipeHandler.sendEmptyMessage(2);
					return;
				}
				conn.disconnect();
				// The photo address comes from recipe.photo_url in the JSON just read.
				JSONObject jsonRes1 = new JSONObject(recipeJson);
				JSONObject jsonRes2 = jsonRes1.getJSONObject("recipe");
				String photo = jsonRes2.getString("photo_url");
				urlStr = photo;
				URL photoUrl = new URL(urlStr);
				conn = (HttpURLConnection) photoUrl.openConnection();
				conn.setRequestProperty("Accept", "image/jpeg");
				conn.setRequestProperty("Content-Type", "image/jpeg");
				// The same authorization header is added to the photo request only when its
				// protocol, host and port match the API address.
				if (isSameOrigin(apiUrl, photoUrl))
				{
					conn.setRequestProperty("Authorization", "Basic " + SupportRequest.encodeCredentials());
				}
				conn.setRequestMethod("GET");
				// 接続
				conn.connect();
				// レスポンスコードを取得
				code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK)
				{
					// レスポンスボディを画像として取得
					InputStream in = conn.getInputStream();
					try {
						// decodeStream returns null for data it cannot decode, and showRecipe then
						// shows no image.
						recipeBitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
				else
				{
					conn.disconnect();
					recipeHandler.sendEmptyMessage(2);
					return;
				}
				conn.disconnect();
			}catch(Exception ex){
				// Any exception, including a JSON or URL error, reports failure.
				recipeHandler.sendEmptyMessage(2);
				return;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Reached only when both downloads succeeded.
			recipeHandler.sendEmptyMessage(0);
		}

		/**
		 * True when both URLs have the same protocol and host, ignoring case, and the same port
		 * after filling in defaults.
		 */
		private boolean isSameOrigin(URL a, URL b) {
			// A URL with no explicit port uses its scheme default, so an https address without a
			// port matches one with port 443.
			int portA = a.getPort() != -1 ? a.getPort() : a.getDefaultPort();
			int portB = b.getPort() != -1 ? b.getPort() : b.getDefaultPort();
			return a.getProtocol().equalsIgnoreCase(b.getProtocol())
					&& a.getHost().equalsIgnoreCase(b.getHost())
					&& portA == portB;
		}
	}
}
