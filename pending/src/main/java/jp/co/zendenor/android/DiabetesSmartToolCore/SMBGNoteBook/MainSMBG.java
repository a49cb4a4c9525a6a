package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chart.ChartCallback;
import chart.ChartLine;
import checkcode.CheckCodeMode;
import app.db.EmergencyAlert;
import db.ImageUtils;
import app.db.MetaSetting;
import app.db.VisitReminder;
import device.DeviceManager;
import restriction.RestrictedMode;
import app.dalvaren.settings.CloudSyncUpdate;
import java.math.BigDecimal;
import java.util.ArrayList;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainSMBG extends SmbgMenuActivity implements ChartCallback {
 private static SharedPreferences prefs;
 private int[] listIds;

 private int selectedIndex = -1;

 GlucoseGraphActivity day3Graph;
 GlucoseGraphActivity2 dayGraphState;

 private MetaSetting doukiInfo = null;

 // Day graph
 protected ImageView dayImageView;
 protected ImageView dayImageView2;
 protected Bitmap graphBitmap;
 private int today;
 protected GlucoseGraphActivity.GraphBitmapTask dayImageTask;
 protected GlucoseGraphActivity2.GraphBitmapBuilder graphBuilder;

 // レイアウト
 private LinearLayout detailLayout;
 private LinearLayout contentLayout;
 private LinearLayout commentLayout;
 private LinearLayout doukiLayout;
 private LinearLayout remindLayout;
 private LinearLayout graphLayout;

 private CloudSyncUpdate dataSource;
 private ProgressDialog progressDialog;

 protected LinearLayout rootLayout, headerLayout, glucoseLayout, weightLayout, historyLayout, otherLayout,
     averageLayout, footerLayout, bottomLayout;
 // レイアウト
 protected LinearLayout
 graphLandButton, dailyLogButton, csvOutButton,
 gluInputButton, insulinInputButton, eventInputButton, cloudSettingButton, dmNoteButton,
 hendouGraphButton, hba1cGraphButton, hba1cInputButton,
 jikGraphButton, evtDispButton, hba1cDispButton,
 csiiPumpButton;
 protected LinearLayout supportLayout1, supportLayout2, supportLayout3;
 protected LinearLayout checkCodeLayout1, checkCodeLayout2, checkCodeLayout3;

 protected BounceScrollView scrollView;

 protected ImageView languageIcon, graphImageView, topImageView;

 protected LinearLayout
 jikGraphLayout;

 protected TextView summaryText, averageText, countText;
 private TextView maxText, minText, commentText;

 private TextView postDateText;
 private TextView doukiTextView;

 // Bits of PrefTopGraph select which top graphs are shown
 protected boolean topGraphBit1;
 private boolean topGraphBit2;
 private boolean topGraphBit4;

 private boolean doukiFlag;
 private ArrayList<LinearLayout> doukiLayouts;
 private ArrayList<LinearLayout> doukiRows;
 private ArrayList<ChartLine> doukiItems;

 private String recipeId;
 private Handler recipeHandler;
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
 private Paint linePaint, shadeAltPaint, axisPaint, unitLabelPaint, dayLabelPaint, valueLabelPaint;
 private boolean disableTopGraph;
 private Paint gridPaint, gridLinePaint, fillTextPaint, averageLinePaint, innerOutlinePaint, normalDotPaint, alertDotPaint, blueLinePaint, accentPaint;
 private float plotLeft, plotRight, plotHeight, plotWidth, plotTop, plotBottom, dayWidth;
 private Canvas canvas;
 private String[] labelNames;
 private boolean hasNewInfo;
 private boolean supportMenuEnabled;
 private DeviceManager deviceManager;
 private int scrollX;
 private int scrollY;
 private boolean focusChecked;

 private int maxValue, minValue;

 private int itemCount;

 protected int rangeStart;
 protected int rangeEnd;

 private Handler doukiHandler;
 private Runnable syncRunnable;
 private Handler syncResultHandler;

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
  // Handlers created here bind to the looper of the thread that constructs the activity, so their
  // messages are handled on that thread.
  doukiHandler = new Handler() {
   @Override
   public void handleMessage(Message paramMessage) {
    logVolleyResponse("handleMessage");
    updateSupportInfo();
   }
  };
  recipeHandler = new Handler() {
   @Override
   public void handleMessage(Message paramMessage) {
    // Only message 0 shows the recipe; other message codes are ignored.
    if (paramMessage.what == 0) {
     showRecipe();
    }
   }
  };
  rangeStart = 11;
  rangeEnd = 14;
  // Sends all data in the background, then reports the result to syncResultHandler
  syncRunnable = new Runnable() {
   @Override
   public void run() {
    try {
     dataSource.setAutoSync(false);
     dataSource.sendAll();
     if (!dataSource.isClosed()) {
      dataSource.close();
     }
     progressDialog.dismiss();
     syncResultHandler.sendEmptyMessage(0);
    } catch (Exception ex) {
     ex.getMessage();
    }
   }
  };
  syncResultHandler = new Handler() {
   @Override
   public void handleMessage(Message paramMessage) {
    if (paramMessage.what == 0) {
     boolean isError;
     String msg;
     // Without a data source the result is reported as no error with an empty message.
     if (dataSource != null) {
      isError = dataSource.hasError();
      msg = dataSource.getErrorMessage();
     } else {
      msg = "";
      isError = false;
     }
     showDoukiResult(isError, msg, -1);
    }
   }
  };
 }

 private void setDay3Graph() {
  try {
   // A CSII display value of 1 selects the second graph type; any other value selects the first.
   if (doukiInfo.getCsiiDispKbn() == 1) {
    initDay3Graph2();
   } else {
    initDay3Graph();
   }
  } catch (Exception ex) {
   String message = ex.getMessage();
   AppState.writeLog("setDay3Graph err! msg=" + message);
  }
 }

 private void updateCheckCodeMenu(boolean show) {
  // In control mode this leaves the check-code layouts untouched.
  if (!AppState.isControlMode()) {
   SharedPreferences pref = getSharedPreferences("SP_LOCATION_KEY", MODE_PRIVATE);
   // Missing keys default to "ng" and "false", so the menu shows only after both values have been
   // stored as "ok" and "true".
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

 private void loadTopGraphSettings() {
  topGraphBit1 = false;
  topGraphBit2 = false;
  topGraphBit4 = false;

  // The default 5 sets bits 1 and 4, so without a stored value the first and third top graphs are
  // shown and the second is not.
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

  // This runs after the flags are read, so disableTopGraph overrides a stored bit 4.
  if (disableTopGraph) {
   topGraphBit4 = false;
  }
 }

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

 private void startDataSync() {
  try {
   SharedPreferences.Editor editor = prefs.edit();
   // The running flag and this process id are written with commit, which returns only after the
   // write, before the sync thread starts.
   editor.putBoolean("PrefDoukiAppliExecNow", true);
   editor.putInt("PrefDoukiAppliExecPID", android.os.Process.myPid());
   editor.commit();
   AppState.writeLog("DtAllSend app_exec_flg:true manual_pid:"
           + String.valueOf(android.os.Process.myPid()));
   progressDialog = new ProgressDialog(this);
   progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   progressDialog.setMessage(getResources().getString(StringIds.sending_data));
   progressDialog.setCancelable(false);
   progressDialog.show();
   // The data source is created before the thread starts because syncRunnable reads it
   // immediately.
   dataSource = new CloudSyncUpdate(this, 2);
   new Thread(syncRunnable).start();
  } catch (Exception ex) {
   ex.getMessage();
  }
 }

 private void showRecipe() {
  try {
   JSONObject recipe = new JSONObject(recipeJson).getJSONObject("recipe");
   recipeId = String.valueOf(recipe.getString("id"));
   String title = String.valueOf(recipe.getString("title"));
   // Titles longer than 20 characters are cut to the first 19 plus an ellipsis, so the shown title
   // never exceeds 20 characters.
   String shortTitle = title.length() > 20 ? title.substring(0, 19) + "\u2026" : title;
   ((TextView) findViewById(ViewIds.recipe_title)).setText(shortTitle);
   ((ImageView) findViewById(ViewIds.recipe_image)).setImageBitmap(recipeBitmap);
   JSONArray nutritions = recipe.getJSONArray("nutritions");
   String nutritionText = "";
   for (int i = 0; i < nutritions.length(); i++) {
    JSONObject nutrition = nutritions.getJSONObject(i);
    String name = nutrition.getString("name");
    String value = nutrition.getString("value");
    String label;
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
     // Each nutrition value is expected as "<amount> <unit>", for example "123.456 kcal"; a value
     // without a space throws here, which skips all remaining text but still leaves the recipe
     // layout visible.
     String unit = value.split(" ")[1];
     String amount = value.split(" ")[0];
     // Round to two decimals when the value has three or more
     if (amount.split("\\.").length == 2 && amount.split("\\.")[1].length() >= 3) {
      amount = String.format("%.2f",
              Double.valueOf(new BigDecimal(Double.parseDouble(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
     }
     StringBuilder builder = new StringBuilder();
     builder.append(nutritionText);
     // Entries after the first are separated by three spaces; names other than the three matched
     // ones are left out entirely.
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

 private void updateSupportInfo() {
  logVolleyResponse("updateSupportInfo");
  TextView titleText = (TextView) findViewById(ViewIds.support_title_text);
  TextView headerText = (TextView) findViewById(ViewIds.support_header_text);
  TextView bodyText = (TextView) findViewById(ViewIds.support_body_text);
  TextView footerText = (TextView) findViewById(ViewIds.support_footer_text);
  ImageView infoImage = (ImageView) findViewById(ViewIds.support_image);
  ImageView iconImage = (ImageView) findViewById(ViewIds.support_icon);
  iconImage.setVisibility(View.VISIBLE);
  headerText.setVisibility(View.VISIBLE);
  bodyText.setVisibility(View.VISIBLE);
  footerText.setVisibility(View.GONE);
  infoImage.setVisibility(View.GONE);
  boolean hasImage;
  try {
   hasImage = true;
   iconImage.setImageResource(hasNewInfo ? DrawableIds.support_icon_new : DrawableIds.support_icon);
   // When the support menu is not enabled, the support and check-code layouts keep whatever
   // visibility they already had.
   if (supportMenuEnabled) {
    if (CheckCodeMode.isEnabled()) {
     iconImage.setVisibility(View.GONE);
     supportLayout1.setVisibility(View.GONE);
     supportLayout2.setVisibility(View.GONE);
     supportLayout3.setVisibility(View.GONE);
     updateCheckCodeMenu(true);
    } else if (RestrictedMode.isEnabled()) {
     iconImage.setVisibility(View.GONE);
     supportLayout1.setVisibility(View.GONE);
     supportLayout2.setVisibility(View.GONE);
     supportLayout3.setVisibility(View.GONE);
     updateCheckCodeMenu(false);
    } else if (AppState.isSupportMenuAvailable()) {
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
   if (AppState.supportImage != null) {
    // The support image is scaled to the display width divided by 1.75, for example 1080 / 1.75 =
    // 617 pixels.
    int width = (int) (float) (getDisplayWidth() / 1.75);
    Bitmap bitmap = ImageUtils.scaleToWidth(AppState.supportImage, width);
    infoImage.setImageBitmap(bitmap);
    infoImage.setVisibility(View.VISIBLE);
    int height = bitmap.getHeight() * width / bitmap.getWidth();
    // Portrait images are fitted by height instead
    if (height > width) {
     int fittedWidth = bitmap.getWidth() * width / bitmap.getHeight();
     height = width;
     width = fittedWidth;
    }
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 17.0F);
    // Top and bottom margins are 10 density-independent pixels converted to pixels.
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
  try {
   // The default title and text replace the server content only when body, footer and image are
   // all absent; a header alone does not count as content.
   if (AppState.supportBody.equals("") && AppState.supportFooter.equals("") && !hasImage) {
    titleText.setText(getResources().getString(StringIds.support_default_title));
    bodyText.setText(getResources().getString(StringIds.support_default_text));
    headerText.setVisibility(View.GONE);
    bodyText.setVisibility(View.VISIBLE);
    footerText.setVisibility(View.GONE);
    infoImage.setVisibility(View.GONE);
   } else {
    if (!AppState.supportHeader.equals("")) {
     headerText.setText(AppState.supportHeader);
     headerText.setVisibility(View.VISIBLE);
    } else {
     headerText.setVisibility(View.GONE);
    }
    if (!AppState.supportBody.equals("")) {
     bodyText.setText(AppState.supportBody);
     bodyText.setVisibility(View.VISIBLE);
    } else {
     bodyText.setVisibility(View.GONE);
    }
    if (!AppState.supportFooter.equals("")) {
     footerText.setText(AppState.supportFooter);
     footerText.setVisibility(View.VISIBLE);
    } else {
     footerText.setVisibility(View.GONE);
    }
   }
  } catch (Exception ex) {
   logVolleyResponse("txtTitle_err:" + ex.getMessage());
   titleText.setText(getResources().getString(StringIds.support_default_title));
   bodyText.setText(getResources().getString(StringIds.support_default_text));
   headerText.setVisibility(View.GONE);
   bodyText.setVisibility(View.VISIBLE);
   footerText.setVisibility(View.GONE);
   infoImage.setVisibility(View.GONE);
  }
 }

 private void refreshGraph() {
  try {
   // In control mode, unless both glucose and insulin are enabled, the first graph type is used
   // regardless of the CSII display setting.
   if (AppState.isControlMode()
           && (!prefs.getBoolean("PrefControlModeGlu", false) || !prefs.getBoolean("PrefControlModeInsulin", false))) {
    initDay3Graph();
   } else {
    setDay3Graph();
   }
  } catch (Exception ex) {
   String message = ex.getMessage();
   AppState.writeLog("setDay3Graph err! msg=" + message);
  }
 }

 private void startGraphTask(Integer[] args) {
  // The render result is passed straight to showBitmap within this call; the task is kept in a
  // field only so cancelGraphTask can cancel it.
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

 private void cancelGraphTask() {
  // This must see the same CSII display value as when the task was started, otherwise the other
  // field is checked and the running task is not cancelled.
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

 private boolean shouldShowStartupNotice() {
  try {
   // Every condition is checked only while startup notices are enabled; the first match returns
   // true, and any exception yields false.
   if (AppState.startupNoticeEnabled) {
    EmergencyAlert alert = new EmergencyAlert();
    alert.loadAll();
    if (alert.getEmgId() > 0) {
     return true;
    }
    if (AppState.isJapanese() && AppState.isStandardEdition()
            && AppState.startupNoticeEnabled && !prefs.getBoolean("PrefPDFCheck", false)) {
     return true;
    }
    if (AppState.isJapanese() && AppState.isStandardEdition()
            && !prefs.getBoolean("PREF_KEY_TUTORIAL_APPSTART_DISP", false)) {
     return true;
    }
    // A stored BLE address with no recorded log choice also triggers the notice.
    if (prefs.getString("BleMacAddress", "").length() > 0 && prefs.getString("pref_ble_log", "").equals("")) {
     return true;
    }
   }
  } catch (Exception ex) {
   ex.getMessage();
  }
  return false;
 }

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

 private void updateRemindList() {
  try {
   // All slots counted by listIds are hidden first so that slots left over from a longer previous
   // list do not stay visible.
   for (int i = 0; i < listIds.length; i++) {
    String resName = "layout_visit_remindlist" + (i + 1);
    int resId = getResources().getIdentifier(resName, "id", getPackageName());
    findViewById(resId).setVisibility(View.GONE);
   }
   ArrayList<VisitReminder> list = new ArrayList<VisitReminder>();
   list.clear();
   VisitReminder vdb = new VisitReminder(this);
   if (vdb.loadAllSorted(list)) {
    for (int i = 0; i < list.size(); i++) {
     // Slot names are 1-based, so the reminder at index 0 fills "layout_visit_remindlist1".
     String resName = "layout_visit_remindlist" + (i + 1);
     listIds[i] = list.get(i).getRecordId();
     int resId = getResources().getIdentifier(resName, "id", getPackageName());

     if ((list.get(i).getYear9() >= 0) && (list.get(i).getMedicalName().length() >= 0) && list.get(i).isDisplayable()) {
      findViewById(resId).setVisibility(View.VISIBLE);
      TextView dateText = (TextView) findViewById(resId).findViewById(ViewIds.remind_date_text);
      dateText.setText(list.get(i).getDateTimeText(this));
      TextView medicalText = (TextView) findViewById(resId).findViewById(ViewIds.remind_message_text);
      // Japanese text puts the medical name first with no space; other languages put the message
      // first, separated by a space.
      if (AppState.isJapanese()) {
       medicalText.setText(list.get(i).getMedicalNameOrDefault(this) + list.get(i).getDisplayMsg());
      } else {
       medicalText.setText(list.get(i).getDisplayMsg() + " " + list.get(i).getMedicalNameOrDefault(this));
      }
      // Reminders within 3 days use the urgent color, 4 to 7 days the "soon" color, and anything
      // later the "later" color.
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
    // When loading fails, slots 1 to 7 are hidden by name instead of by listIds length.
    for (int i = 1; i <= 7; i++) {
     String resName = "layout_visit_remindlist" + String.valueOf(i);
     int listId = getResources().getIdentifier(resName, "id", getPackageName());
     findViewById(listId).setVisibility(View.GONE);
    }
   }
  } catch (Exception ex) {
  }
 }
}
