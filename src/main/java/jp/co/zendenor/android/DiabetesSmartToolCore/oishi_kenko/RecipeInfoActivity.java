/*
 * Shows one recipe's details, fetched from a recipe web API, and lets the user favorite it,
 * unfavorite it or pass it on to a meal screen. onCreate hides the body and bottom bar, and
 * initialize reads the recipe id from the intent and starts a worker thread that downloads the
 * recipe JSON and its photo into fields. The worker then signals uiHandler, which on the main
 * thread either builds the title, photo, nutrition, ingredient and step views or shows an error
 * dialog. After a successful build, and on each favorite change, a LogThread posts one CSV usage
 * line. Every dialog's OK and the back key go through leaveScreen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.RecipeFavorite;

import app.http.HttpPostSender;

import app.mail.RecipeApiClient;
import app.mail.SupportRequest;

import FeatureGateOne.ConnectivityChecker;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeInfoActivity extends BottomNavResumeSubActivity {

    /**
     * Read from the intent extra RECIPE_ID and used in the API path, the favorite row and the
     * usage log.
     */
    private String recipeId;
    private String title;
    /**
     * Raw response body, written by the worker thread and parsed again on the main thread in
     * loadRecipeViews.
     */
    private String recipeJson;
    private Bitmap photo;
    /**
     * The energy, carbon and carbohydrate fields hold "number unit" strings from the nutrition
     * list, filled only during loadRecipeViews; LogThread keeps just the number token.
     */
    private String energy;
    private String carbon;
    private String carbohydrate;
    private String errorMessage;
    /**
     * When true, leaveScreen only finishes; otherwise it opens SearchActivity first.
     */
    private boolean fromListPage = false;
    private boolean fromOsusume = false;
    /**
     * Reset by the worker before each fetch and set by fetchRecipeData on any failure; it picks
     * the message code sent to uiHandler.
     */
    private boolean hasError = false;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Stays null until loadRecipeViews succeeds; the favorite buttons sit in the bottom layout,
     * which stays hidden until then.
     */
    private RecipeFavorite favoriteRepo = null;

    private Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the background thread, so the network work in fetchRecipeData stays off the
            // UI thread; view work is handed back through uiHandler.
            hasError = false;
            fetchRecipeData();
            progressDialog.dismiss();
            // Message 0 means both downloads succeeded, and 1 means errorMessage holds the reason.
            uiHandler.sendEmptyMessage(hasError ? 1 : 0);
        }
    };

    /**
     * Created during field initialization on the thread that builds the activity, so handleMessage
     * runs there and can touch views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadRecipeViews();
            } else {
                showErrorDialog();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.recipe_info);
        // Both sections stay hidden until loadRecipeViews has filled them, so a failed load never
        // shows an empty recipe or usable favorite buttons.
        findViewById(ViewIds.recipe_body_layout).setVisibility(View.GONE);
        findViewById(ViewIds.recipe_bottom_layout).setVisibility(View.GONE);
        initialize(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through leaveScreen so it navigates the same way as the back button and
        // dialog OK buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leaveScreen();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initialize(Bundle savedInstanceState) {
        super.CreateInit();

        // A recreated activity with saved state is not reloaded; the user gets the restore-error
        // dialog, whose OK leaves the screen.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            showNoConnectionDialog();
            return;
        }

        try {
            // If the intent has no extras, getExtras returns null and the resulting exception
            // lands in the catch, giving the same restore-error dialog.
            recipeId = getIntent().getExtras().getString("RECIPE_ID");
            fromOsusume = getIntent().getExtras().getBoolean("OSUSUME_FLG", false);
            fromListPage = getIntent().getExtras().getBoolean("LIST_PAGE_FLG", false);
        } catch (Exception e) {
            showNoConnectionDialog();
            return;
        }

        startLoading();
    }

    private void startLoading() {
        // The spinner is not cancelable, so the user waits until the worker dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(StringIds.recipe_loading_message));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(fetchRunnable).start();
    }

    private void loadRecipeViews() {
        try {
            // recipeJson was already parsed once in fetchRecipeData, so this second parse normally
            // succeeds; any missing key below jumps to the catch and the error dialog.
            JSONObject recipeRoot = new JSONObject(recipeJson);
            JSONObject recipe = recipeRoot.getJSONObject("recipe");
            title = recipe.getString("title");

            TextView titleText = (TextView) findViewById(ViewIds.recipe_title_text);
            titleText.setText(title);

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ImageView photoView = (ImageView) findViewById(ViewIds.recipe_photo_image);
            photoView.setImageBitmap(photo);
            // The width check avoids a division by zero. The photo is stretched to full screen
            // width with its aspect ratio kept, in integer math: a 640x480 photo on a
            // 1080-pixel-wide screen gets height 480*1080/640 = 810.
            if (photo != null && photo.getWidth() > 0) {
                photoView.setLayoutParams(new LinearLayout.LayoutParams(
                        metrics.widthPixels,
                        photo.getHeight() * metrics.widthPixels / photo.getWidth()));
            }

            TextView authorText = (TextView) findViewById(ViewIds.recipe_author_text);
            String authorName = recipe.getString("author_name");
            authorText.setText(String.valueOf(authorName));

            LinearLayout nutritionLayout = (LinearLayout) findViewById(ViewIds.nutrition_list_layout);
            // Nine fixed slots give a fixed display order whatever order the API sends: energy,
            // carbon, available carbohydrate, protein, fat, cholesterol, salt, fiber, potassium.
            String[][] nutritionData = new String[9][2];
            JSONArray nutritions = recipe.getJSONArray("nutritions");

            // Names not matched below are ignored; a repeated name overwrites its slot with the
            // later value.
            for (int i = 0; i < nutritions.length(); i++) {
                JSONObject item = nutritions.getJSONObject(i);
                String name = item.getString("name");
                String value = item.getString("value");

                if (name.equals("energy")) {
                    energy = value;
                    nutritionData[0][0] = getString(StringIds.nutrition_energy);
                    nutritionData[0][1] = value;
                } else if (name.equals("protein")) {
                    nutritionData[3][0] = getString(StringIds.nutrition_protein);
                    nutritionData[3][1] = value;
                } else if (name.equals("fat")) {
                    nutritionData[4][0] = getString(StringIds.nutrition_fat);
                    nutritionData[4][1] = value;
                } else if (name.equals("carbon")) {
                    carbon = value;
                    nutritionData[1][0] = getString(StringIds.nutrition_carbon);
                    nutritionData[1][1] = value;
                } else if (name.equals("cholesterol")) {
                    nutritionData[5][0] = getString(StringIds.nutrition_cholesterol);
                    nutritionData[5][1] = value;
                } else if (name.equals("salt")) {
                    nutritionData[6][0] = getString(StringIds.nutrition_salt);
                    nutritionData[6][1] = value;
                } else if (name.equals("fibers_total")) {
                    nutritionData[7][0] = getString(StringIds.nutrition_fiber);
                    nutritionData[7][1] = value;
                } else if (name.equals("potassium")) {
                    nutritionData[8][0] = getString(StringIds.nutrition_potassium);
                    nutritionData[8][1] = value;
                } else if (name.equals("computed_carbohydrate_available")) {
                    carbohydrate = value;
                    nutritionData[2][0] = getString(StringIds.nutrition_available_carbohydrate);
                    nutritionData[2][1] = value;
                }
            }

            // Each of the nine slots must have been filled and hold a value with a space in it; a
            // missing nutrient leaves a null slot, which throws here and ends in the error dialog.
            for (int i = 0; i < nutritionData.length; i++) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemRow = inflater.inflate(LayoutIds.recipe_nutrition_row, null);

                TextView labelView = (TextView) itemRow.findViewById(ViewIds.nutrition_name_text);
                labelView.setText(nutritionData[i][0]);

                String displayValue = nutritionData[i][1];
                // The value is expected as "number unit"; the first token is treated as the
                // number, the second as the unit, and any further tokens are dropped.
                String unitPart = displayValue.split(" ")[1];
                String numberPart = displayValue.split(" ")[0];
                String[] decimalParts = numberPart.split("\\.");

                // Values with three or more decimals are rounded to two places
                if (decimalParts.length == 2 && decimalParts[1].length() >= 3) {
                    // For example "3.14159 g" splits into "3" and "14159", so it is rounded to
                    // 3.14, while "2.5 g" is shown unchanged.
                    BigDecimal formatted = new BigDecimal(Double.parseDouble(numberPart)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    numberPart = String.format("%.2f", formatted.doubleValue());
                }

                TextView valueView = (TextView) itemRow.findViewById(ViewIds.nutrition_value_text);
                valueView.setText(numberPart + " " + unitPart);

                // Appending at getChildCount keeps rows in loop order after any children the
                // layout already has.
                nutritionLayout.addView(itemRow, nutritionLayout.getChildCount());
            }

            LinearLayout ingredientLayout = (LinearLayout) findViewById(ViewIds.ingredient_list_layout);
            JSONArray ingredients = recipe.getJSONArray("ingredients");

            for (int i = 0; i < ingredients.length(); i++) {
                JSONObject item = ingredients.getJSONObject(i);
                String position = item.getString("position");
                String displayName = item.getString("display_name");
                String quantity = item.getString("quantity");
                String isSection = item.getString("is_section_header");

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemRow = inflater.inflate(LayoutIds.recipe_ingredient_row, null);

                // The flag is compared as text, so any value other than exactly "false" is treated
                // as a section header and shows only its name, without a quantity.
                if (isSection.equals("false")) {
                    TextView nameView = (TextView) itemRow.findViewById(ViewIds.ingredient_name_text);
                    nameView.setText(displayName);
                    TextView qtyView = (TextView) itemRow.findViewById(ViewIds.ingredient_quantity_text);
                    qtyView.setText(quantity);
                } else {
                    TextView nameView = (TextView) itemRow.findViewById(ViewIds.ingredient_name_text);
                    nameView.setText(displayName);
                }

                ingredientLayout.addView(itemRow, ingredientLayout.getChildCount());
            }

            LinearLayout stepLayout = (LinearLayout) findViewById(ViewIds.step_list_layout);
            JSONArray steps = recipe.getJSONArray("steps");

            // Each step row shows the API's position string as its number, so the displayed
            // numbering follows the data, not the loop index.
            for (int i = 0; i < steps.length(); i++) {
                JSONObject item = steps.getJSONObject(i);
                String position = item.getString("position");
                String text = item.getString("text");

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View itemRow = inflater.inflate(LayoutIds.recipe_step_row, null);

                TextView posView = (TextView) itemRow.findViewById(ViewIds.step_position_text);
                posView.setText(position);
                TextView textView = (TextView) itemRow.findViewById(ViewIds.step_text);
                textView.setText(text);

                stepLayout.addView(itemRow, stepLayout.getChildCount());
            }

            favoriteRepo = new RecipeFavorite();
            favoriteRepo.setRecipeId(recipeId);

            // Chooses which of the two favorite buttons is visible; exactly one of them is shown
            // after loading.
            if (favoriteRepo.isFavorite()) {
                favoriteRepo.existsByRecipeId(recipeId);
                findViewById(ViewIds.favorite_button).setVisibility(View.GONE);
                findViewById(ViewIds.unfavorite_button).setVisibility(View.VISIBLE);
            } else {
                findViewById(ViewIds.favorite_button).setVisibility(View.VISIBLE);
                findViewById(ViewIds.unfavorite_button).setVisibility(View.GONE);
            }

            findViewById(ViewIds.recipe_body_layout).setVisibility(View.VISIBLE);
            findViewById(ViewIds.recipe_bottom_layout).setVisibility(View.VISIBLE);
            // Log mode 3 is used when the recipe was opened with OSUSUME_FLG set, otherwise 2; the
            // favorite handlers use 5 and 6.
            LogThread logThread = fromOsusume ? new LogThread(3) : new LogThread(2);
            logThread.start();

        } catch (Exception e) {
            // Any failure while building the views, JSON or otherwise, is reported with this one
            // message, and the body stays hidden.
            errorMessage = "ErrMsg=Json Exception";
            showErrorDialog();
        }
    }

    /**
     * Posts one usage record on its own thread; any failure, including a null nutrition field, is
     * swallowed and nothing is shown to the user.
     */
    class LogThread extends Thread {
        private int mode;

        public LogThread(int logMode) {
            this.mode = logMode;
        }

        @Override
        public void run() {
            try {
                // The shared AppState.urlPrefix is overwritten with the cloud prefix before use,
                // so the else branch always uses that value.
                AppState.urlPrefix = jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.cloudPrefix;
                HttpPostSender sender;
                // Without connectivity, the URL prefix is inserted between urlScheme and the log
                // URL.
                if (ConnectivityChecker.isEnabled()) {
                    sender = new HttpPostSender(true,
                            jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.urlScheme +
                            jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.healthyMealLogUrl);
                } else {
                    sender = new HttpPostSender(true,
                            jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.urlScheme +
                            AppState.urlPrefix +
                            jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.healthyMealLogUrl);
                }

                // Adds device fields to the request, with the mode value passed through.
                SupportRequest.addDeviceInfo(sender, mode);

                // Only the leading number of each nutrition value is logged, e.g. "250 kcal"
                // becomes "250"; the empty arguments fill the unused CSV columns.
                String logLine = SupportRequest.buildCsvLine("", "", "", "",
                        "",
                        "",
                        "",
                        recipeId, title,
                        energy.split(" ", 0)[0].trim(),
                        carbon.split(" ", 0)[0].trim(),
                        carbohydrate.split(" ", 0)[0].trim());
                sender.addParam("LOG_DATA", logLine);
                sender.sendForStatus();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Makes two GETs in order: the recipe JSON, then the photo whose URL comes from that JSON. It
     * succeeds only if both return 200; a 503 on either sets the maintenance message, other codes
     * record which request failed, and exceptions map to fixed messages.
     */
    private void fetchRecipeData() {
        HttpURLConnection conn = null;
        HttpURLConnection photoConn = null;
        try {
            // The recipe id is put into the path as is, so an id with URL-special characters
            // changes the request.
            URL apiUrl = new URL(RecipeApiClient.apiUrl + "recipes/" + recipeId + "?photo_geometry=640x480c");
            conn = (HttpURLConnection) apiUrl.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Authorization", "Basic " + SupportRequest.encodeCredentials());
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                try {
                    // The body is kept in recipeJson even if the photo request later fails, though
                    // the screen then shows the error dialog.
                    recipeJson = SupportRequest.readStream(is);
                } finally {
                    is.close();
                    conn.disconnect();
                }

                JSONObject recipeRoot = new JSONObject(recipeJson);
                JSONObject recipe = recipeRoot.getJSONObject("recipe");
                // A recipe without photo_url throws here and is reported through the generic
                // exception branch.
                String photoUrl = recipe.getString("photo_url");

                photoConn = (HttpURLConnection) new URL(photoUrl).openConnection();
                photoConn.setRequestProperty("Accept", "image/jpeg");
                photoConn.setRequestProperty("Content-Type", "image/jpeg");
                photoConn.setRequestProperty("Authorization", "Basic " + SupportRequest.encodeCredentials());
                photoConn.setRequestMethod("GET");
                photoConn.connect();

                if (photoConn.getResponseCode() == 200) {
                    InputStream photoStream = photoConn.getInputStream();
                    try {
                        // decodeStream can yield null for undecodable data; loadRecipeViews then
                        // skips the resize and shows no image.
                        photo = BitmapFactory.decodeStream(photoStream);
                    } finally {
                        photoStream.close();
                        photoConn.disconnect();
                    }
                    return;
                } else if (photoConn.getResponseCode() == 503) {
                    photoConn.disconnect();
                    errorMessage = getResources().getString(StringIds.server_maintenance_message);
                    hasError = true;
                    return;
                } else {
                    photoConn.disconnect();
                    errorMessage = "Bad ResponseCode(GetPhotoData):" + photoConn.getResponseCode();
                    hasError = true;
                    return;
                }
            } else if (conn.getResponseCode() == 503) {
                conn.disconnect();
                errorMessage = getResources().getString(StringIds.server_maintenance_message);
                hasError = true;
                return;
            } else {
                conn.disconnect();
                errorMessage = "Bad ResponseCode(GetRecipeData):" + conn.getResponseCode();
                hasError = true;
                return;
            }
        } catch (MalformedURLException e) {
            errorMessage = "ErrMsg=HTTP_MalformedURLException";
            hasError = true;
        } catch (ProtocolException e) {
            errorMessage = "ErrMsg=HTTP_ProtocolException";
            hasError = true;
        } catch (IOException e) {
            errorMessage = "ErrMsg=HTTP_IOException";
            hasError = true;
        } catch (Exception e) {
            errorMessage = "ErrMsg=HTTP_Exception";
            hasError = true;
        } finally {
            // Disconnecting again here covers the exception paths, where the branches above never
            // reach their own disconnect calls.
            if (conn != null) conn.disconnect();
            if (photoConn != null) photoConn.disconnect();
        }
    }

    /**
     * The dialog is not cancelable, so its OK button, which calls leaveScreen, is the only way
     * out.
     */
    private void showErrorDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(StringIds.recipe_error_title));
        // errorMessage is appended to the localized base text, so the user sees the technical
        // reason or the maintenance message.
        dialogBuilder.setMessage(getResources().getString(StringIds.recipe_error_message) + errorMessage);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(StringIds.button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveScreen();
                    }
                });
        dialogBuilder.show();
    }

    /**
     * Used when the screen cannot start a load: restored state or unreadable intent extras.
     */
    private void showNoConnectionDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(StringIds.recipe_restore_error_title));
        dialogBuilder.setMessage(getResources().getString(StringIds.recipe_restore_error_message));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(StringIds.button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveScreen();
                    }
                });
        dialogBuilder.show();
    }

    private void leaveScreen() {
        if (!fromListPage) {
            // Opened without the list-page flag, the screen goes to SearchActivity instead of
            // simply returning to its caller.
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Passes the recipe id, title, photo, energy and carbon to the next screen through static
     * SupportRequest fields rather than intent extras, so they must be set before the activity
     * starts.
     */
    public void BtnAddMeal_Click(View v) {
        SupportRequest.sessionToken = recipeId;
        SupportRequest.deviceId = title;
        SupportRequest.logoBitmap = photo;
        SupportRequest.lastResponse = energy;
        SupportRequest.serverUrl = carbon;
        Intent intent = new Intent(this, RecipeArrange.class);
        // Only when AppState.fromOishiKenko is set is a result expected back, under request code
        // 51.
        if (AppState.fromOishiKenko) {
            startActivityForResult(intent, 51);
        } else {
            startActivity(intent);
        }
    }

    public void BtnBack_Click(View v) {
        leaveScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 51) {
            // Result code 3 from RecipeArrange is passed up to this screen's caller and this
            // screen closes as well; other results keep the user here.
            if (resultCode == 3) {
                setResult(resultCode);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With no existing row a new favorite is inserted with zeroed status, level, clear and device
     * fields; otherwise the existing row gets a new date, status and sync time while level, clear
     * flag and sync key time stay unchanged.
     */
    public void BtnFavorit_Click(View v) {
        try {
            // favoriteRepo is only non-null after a successful load; the button is hidden before
            // that, and any exception here is swallowed, leaving the buttons as they were.
            if (favoriteRepo.countRecords() <= 0) {
                long now = System.currentTimeMillis();
                favoriteRepo.setRecipeId(recipeId);
                favoriteRepo.setRegisteredDate(now);
                favoriteRepo.setStatus(0);
                favoriteRepo.setLevel(0);
                favoriteRepo.setClearFlg(0);
                favoriteRepo.setDeviceId(0);
                favoriteRepo.setSyncEntDatetime(AppState.currentTimestamp());
                favoriteRepo.setSyncKeyDatetime(AppState.currentTimestamp());
                favoriteRepo.insertRow(AppState.mainDb);
                favoriteRepo.existsByRecipeId(recipeId);
            } else {
                long now = System.currentTimeMillis();
                favoriteRepo.setRecipeId(recipeId);
                favoriteRepo.setRegisteredDate(now);
                favoriteRepo.setStatus(0);
                favoriteRepo.setDeviceId(0);
                favoriteRepo.setSyncEntDatetime(AppState.currentTimestamp());
                favoriteRepo.updateRow(AppState.mainDb);
            }

            // The builder's int overloads take the string resource ids directly.
            new AlertDialog.Builder(this)
                    .setTitle(StringIds.favorite_dialog_title)
                    .setMessage(StringIds.favorite_added_message)
                    .setPositiveButton(StringIds.button_ok, null)
                    .show();

            findViewById(ViewIds.favorite_button).setVisibility(View.GONE);
            findViewById(ViewIds.unfavorite_button).setVisibility(View.VISIBLE);
            // Logged with mode 5 so the server can tell a favorite add from a view or removal.
            new LogThread(5).start();

        } catch (Exception e) {
        }
    }

    public void BtnUnFavorit_Click(View v) {
        try {
            // If this throws, the catch skips the dialog, the button swap and the log, so the UI
            // still shows the recipe as favorited.
            favoriteRepo.markDeleted(AppState.mainDb);

            new AlertDialog.Builder(this)
                    .setTitle(StringIds.favorite_dialog_title)
                    .setMessage(StringIds.favorite_removed_message)
                    .setPositiveButton(StringIds.button_ok, null)
                    .show();

            findViewById(ViewIds.favorite_button).setVisibility(View.VISIBLE);
            findViewById(ViewIds.unfavorite_button).setVisibility(View.GONE);
            // Removal is logged with mode 6.
            new LogThread(6).start();

        } catch (Exception e) {
        }
    }
}
