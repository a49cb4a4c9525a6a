/*
 * Searches meals by keyword and opens a nutrient summary for a picked row, and on start lists the
 * stored search history when any exists. A search runs off the main thread: fetchPage asks for
 * page 1 to learn the totals, then a loader thread requests every page in order, keeping each data
 * array in pageResults and queuing and caching its rows. Paging buttons move currentPage one step
 * and read a delivered page from pageCache or take the next from pageQueue. View updates are
 * posted to the main looper, and a row click sends the matching JSON object to the summary screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import app.meal.MealSearchHistoryDb;
import app.meal.MealListAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * While a request runs, the three buttons ignore taps. They are made clickable again when a page
 * is shown, when the no-data dialog appears, or when the network check fails.
 */
public class CaloMealKeyInputActivity extends BottomNavResumeSubActivity {
    private static final String LOG_TAG = "CaloMealKeyInputActivity";
    private Button searchButton;
    private ListView resultList;
    private TextView statusText;
    private LinearLayout pagingLayout;
    private TextView messageText;
    private Button prevButton;
    private Button nextButton;
    private ProgressDialog progressDialog;
    private Handler handler;
    /**
     * The 1-based number of the page on screen. Paging clicks change it before the fetch starts,
     * and a failed fetch sets it back.
     */
    private int currentPage = 1;
    /**
     * The page count taken from the service's total_page for the current keyword. The loader
     * thread reads it as its loop bound.
     */
    private int totalPages = 1;
    /**
     * The keyword of the last accepted search, which the paging buttons reuse. It is empty until a
     * search succeeds, and loadPageInBackground returns at once on an empty keyword.
     */
    private String keyword = "";
    private Thread fetchThread;
    /**
     * Written and read on different threads. Clearing it makes a loader from an earlier search
     * stop after its current page. The new loader sets it again when it starts.
     */
    private volatile boolean loading = false;
    /**
     * How many pages have been handed out, in order, from pageQueue. Pages up to this number are
     * read from pageCache instead.
     */
    private int loadedPages = 1;
    /**
     * The JSON of the history records, built in the same order as the rows from loadLocalMeals, so
     * a row position indexes into it.
     */
    private JSONArray allResults = null;
    /**
     * The data array of each search page at index page-1. The loader fills it, and the list gets
     * it so a click can pick the matching object.
     */
    private JSONArray[] pageResults = null;
    /**
     * The row lists of the fetched pages at index page-1. It is replaced by a new list each time a
     * loader is created.
     */
    private final AtomicReference<ArrayList<ArrayList<Map<String, Object>>>> pageCache = new AtomicReference<>();
    /**
     * An unbounded FIFO of page row lists in page order. The loader puts without waiting, and the
     * fetching side blocks on take until the next page exists.
     */
    BlockingQueue<ArrayList<Map<String, Object>>> pageQueue = new LinkedBlockingQueue<>();

    private final View.OnClickListener searchClickListener = view -> search(view);

    private final View.OnClickListener clearClickListener = view -> clearKeyword(view);

    private final View.OnClickListener hideKeyboardListener = view -> hideKeyboard(view);

    //検索ボタン押下処理．
    private synchronized void search(View v) {
        // Disabled first so a second tap cannot start another request while this one is pending.
        disableButtons();
        EditText editText = (EditText) findViewById(ViewIds.keywordEdit);
        SpannableStringBuilder keywordSpannable = (SpannableStringBuilder) editText.getText();
        String keyword = keywordSpannable.toString().trim();
        // 入力なしの場合エラーメッセージを表示
        if (keyword.length() == 0) {
            String err_mag = getString(StringIds.keywordEmptyMessage);
            new AlertDialog.Builder(this)
                    .setTitle(StringIds.errorTitle)
                    .setMessage(err_mag)
                    .setPositiveButton(StringIds.ok, null)
                    .show();
            enableButtons();
            return;
        }
        // Stored only once it is non-empty. Page 1 is requested with currentPage also 1, so
        // loadPageInBackground treats the request as a new search.
        this.keyword = keyword;
        currentPage    = 1;
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        //キーワード検索
        loading = false;
        // loading was cleared just before this call, so an earlier loader ends after its current
        // page. startPageLoader then waits for that loader to finish.
        requestPage(keyword, currentPage);
    }

    /**
     * Bound to a tap on the main layout. With no focused view, getCurrentFocus returns null. The
     * exception that follows is caught and logged, and the soft input mode is left unchanged.
     */
    private void hideKeyboard(View v) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    // JSONとして保存
    private void saveResultsAsJson(ArrayList<MealSearchHistoryDb> MealSearchHistoryDbArrayList) {
        // Each record starts from a template that holds every key as an empty string. The one key
        // not set below, source_image_url, stays empty, and sync_key_datetime is added beyond the
        // template. The objects are joined into one string and parsed back into allResults. On any
        // exception, allResults keeps its former value.
        JSONObject json_data;
        try {
            StringBuilder result = new StringBuilder("[");
            for (int i = 0; i < MealSearchHistoryDbArrayList.size(); i++) {
                json_data = new JSONObject("{\"description\":\"\",\"source_url\":\"\",\"source_image_url\":\"\",\"store_name\":\"\",\"menu_name\":\"\",\"calorie\":\"\",\"protein\":\"\",\"lipid\":\"\",\"carbohydrate\":\"\",\"salt_amount\":\"\",\"available_carbohydrate\":\"\",\"fiber\":\"\",\"kalium\":\"\",\"calcium\":\"\",\"magnesium\":\"\",\"phosphorus\":\"\",\"iron\":\"\",\"zinc\":\"\",\"copper\":\"\",\"selenium\":\"\",\"molybdenum\":\"\",\"vitamin_a\":\"\",\"vitamin_d\":\"\",\"vitamin_e\":\"\",\"vitamin_b1\":\"\",\"vitamin_b2\":\"\",\"vitamin_b6\":\"\",\"vitamin_b12\":\"\",\"folate\":\"\",\"vitamin_c\":\"\",\"alcohol\":\"\",\"n3_fatty_acid\":\"\",\"n6_fatty_acid\":\"\",\"saturated_fat\":\"\",\"cholesterol\":\"\",\"trans_fatty_acid\":\"\",\"image_url\":\"\",\"menu_id\":\"\",\"percent\":\"\"}");
                json_data.put("store_name", MealSearchHistoryDbArrayList.get(i).getStoreName());
                json_data.put("menu_name", MealSearchHistoryDbArrayList.get(i).getMenuName());
                json_data.put("calorie", MealSearchHistoryDbArrayList.get(i).getCalorie());
                json_data.put("image_url", MealSearchHistoryDbArrayList.get(i).getImageUrl());
                json_data.put("protein", MealSearchHistoryDbArrayList.get(i).getProteins());
                json_data.put("lipid", MealSearchHistoryDbArrayList.get(i).getLipid());
                json_data.put("carbohydrate", MealSearchHistoryDbArrayList.get(i).getCarb());
                json_data.put("available_carbohydrate", MealSearchHistoryDbArrayList.get(i).getAvailableCarbo());
                json_data.put("fiber", MealSearchHistoryDbArrayList.get(i).getFiber());
                json_data.put("salt_amount", MealSearchHistoryDbArrayList.get(i).getSaltAmount());
                json_data.put("kalium", MealSearchHistoryDbArrayList.get(i).getPotassium());
                json_data.put("calcium", MealSearchHistoryDbArrayList.get(i).getCalcium());
                json_data.put("magnesium", MealSearchHistoryDbArrayList.get(i).getMagnesium());
                json_data.put("phosphorus", MealSearchHistoryDbArrayList.get(i).getPhosphorus());
                json_data.put("iron", MealSearchHistoryDbArrayList.get(i).getIron());
                json_data.put("zinc", MealSearchHistoryDbArrayList.get(i).getZinc());
                json_data.put("copper", MealSearchHistoryDbArrayList.get(i).getCopper());
                json_data.put("selenium", MealSearchHistoryDbArrayList.get(i).getSelenium());
                json_data.put("molybdenum", MealSearchHistoryDbArrayList.get(i).getMolybdenum());
                json_data.put("vitamin_a", MealSearchHistoryDbArrayList.get(i).getVitaminA());
                json_data.put("vitamin_d", MealSearchHistoryDbArrayList.get(i).getVitaminD());
                json_data.put("vitamin_e", MealSearchHistoryDbArrayList.get(i).getVitaminE());
                json_data.put("vitamin_b1", MealSearchHistoryDbArrayList.get(i).getVitaminB1());
                json_data.put("vitamin_b2", MealSearchHistoryDbArrayList.get(i).getVitaminB2());
                json_data.put("vitamin_b6", MealSearchHistoryDbArrayList.get(i).getVitaminB6());
                json_data.put("vitamin_b12", MealSearchHistoryDbArrayList.get(i).getVitaminB12());
                json_data.put("folate", MealSearchHistoryDbArrayList.get(i).getFolicAcid());
                json_data.put("vitamin_c", MealSearchHistoryDbArrayList.get(i).getVitaminC());
                json_data.put("alcohol", MealSearchHistoryDbArrayList.get(i).getAlcohols());
                json_data.put("n3_fatty_acid", MealSearchHistoryDbArrayList.get(i).getN3FattyAcids());
                json_data.put("n6_fatty_acid", MealSearchHistoryDbArrayList.get(i).getN6FattyAcids());
                json_data.put("saturated_fat", MealSearchHistoryDbArrayList.get(i).getSaturatedFattyAcids());
                json_data.put("cholesterol", MealSearchHistoryDbArrayList.get(i).getCholesterol());
                json_data.put("trans_fatty_acid", MealSearchHistoryDbArrayList.get(i).getTransFattyAcids());
                json_data.put("description", MealSearchHistoryDbArrayList.get(i).getDescription());
                json_data.put("source_url", MealSearchHistoryDbArrayList.get(i).getSourceUrl());
                json_data.put("menu_id", MealSearchHistoryDbArrayList.get(i).getMenuId());
                json_data.put("percent", MealSearchHistoryDbArrayList.get(i).getPercent());
                json_data.put("sync_key_datetime", MealSearchHistoryDbArrayList.get(i).getSyncKeyDatetime());
                // A comma goes before every object except the first. An empty record list yields
                // "[]", which parses to an empty array.
                if (i != 0 ) {
                    result.append(",");
                }
                result.append(json_data);
            }
            result.append("]");
            // JSON配列へ変換
            allResults = new JSONArray(result.toString());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    //1ページごとデータを取得するスレッド開始処理
    private void startPageLoader(String keyword, int total_page) {
        // Runs on the background thread of loadPageInBackground. The join waits for the previous
        // loader, which was told to stop through loading, so all its writes land before the array,
        // cache and queue are reset.
        try {
            if(fetchThread!=null) fetchThread.join();
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        // One slot per page at index page-1. It is allocated before the loader starts, so every
        // page index the loader uses has a slot.
        pageResults= new JSONArray[total_page];
        fetchThread = new PageLoaderThread(keyword,total_page);
        fetchThread.start();
    }

    //1ページごとデータを取得するスレッド
    class PageLoaderThread extends Thread {
        String keyword;
        /**
         * Runs on the creating thread before start, so the cache is replaced and the queue emptied
         * before any page of this run is added. Each add(i, ...) below pushes the placeholder at
         * index 0 to the right. After pages 1 and 2 the list is [page1, page2, null], so index i
         * holds page i+1.
         */
        PageLoaderThread(String keyword, int totalPages) {
            this.keyword = keyword;
            //ページキャッシュを初期化してからキューをクリア
            pageCache.set(new ArrayList<>(totalPages));
            ArrayList<ArrayList<Map<String, Object>>> list =  pageCache.get();
            list.add(0,null);
            pageQueue.clear();
        }

        @Override
        public void run() {
            // Set here, after search cleared it. The run then continues until every page is
            // fetched or a new search clears the flag again.
            loading = true;
            for (int i = 0; i < totalPages && loading; i++) {
                //APIリクエスト
                JSONObject search_result = MealSearch.Companion.searchMeals(keyword, i + 1);
                // A null response, or one without data, is queued as an empty page, so the reader
                // taking pages in order does not wait for it.
                if (search_result == null) search_result = new JSONObject();
                if (search_result != null) {
                    try {
                        // A response without a data array is logged and stored as an empty page.
                        // The queue still gets exactly one entry per page number.
                        pageResults[i] = search_result.getJSONArray("data");
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, e.getMessage());
                        pageResults[i] = new JSONArray();
                    }
                    //Mapに変換
                    ArrayList<Map<String, Object>> pageMap =  toMapList(pageResults[i]);
                    //キューに追加
                    try {
                        // put never waits on the unbounded queue. The same rows are cached right
                        // after, for when the user pages back.
                        pageQueue.put(pageMap);
                    } catch (InterruptedException e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                    //ページキャッシュにも追加
                    pageCache.get().add(i, pageMap);
                }
            }
            Log.d(LOG_TAG, "End of all data search");
        }
    }

    // 検索テキストクリア
    private void clearKeyword(View v) {
        // Empties the keyword box only. The shown results and the stored keyword stay until the
        // next search.
        EditText editText = (EditText) findViewById(ViewIds.keywordEdit);
        editText.setText("");
    }

    // ボタンの有効無効を制御する
    private void disableButtons() {
        // Only clickability changes here. The visibility of the paging arrows is set separately by
        // the paging code.
        searchButton.setClickable(false);
        prevButton.setClickable(false);
        nextButton.setClickable(false);
    }

    private void enableButtons() {
        searchButton.setClickable(true);
        prevButton.setClickable(true);
        nextButton.setClickable(true);
    }

    //List表示
    private void showResultList(ArrayList<Map<String, Object>> results, JSONArray originalResults) {
        // Builds a new adapter on each call and binds the row keys image, sName, mName, calorie
        // and intakePar to the item views in that order. originalResults must list its objects in
        // the same order as results, because a click looks up its JSON by row position.
        MealListAdapter adapter = new MealListAdapter(
                this,
                results,
                LayoutIds.mealListItem,
                new String[]{"image","sName", "mName", "calorie", "intakePar"},
                new int[]{ViewIds.mealImage, ViewIds.storeNameText, ViewIds.menuNameText, ViewIds.calorieText, ViewIds.intakePercentText}
        );
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> {
            onResultItemClick(originalResults, parent, view, position, id);
        });
    }

    //ページリクエスト
    private void requestPage(String keyword, int page) {
        // page is the page shown before a paging step, or 1 for a new search. loadPageInBackground
        // compares it with currentPage to tell the two cases apart. The fetch runs on a new thread
        // because fetchPage blocks on the network and on the queue.
        if (!AppState.isNetworkConnected(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(StringIds.connectionErrorTitle)
                    .setMessage(StringIds.connectionErrorMessage)
                    .setPositiveButton(StringIds.ok, null)
                    .show();
            // A paging click passes the page shown before the step, so the counter and the paging
            // buttons go back to it.
            currentPage = page;
            nextButton.setVisibility(currentPage == totalPages ? View.INVISIBLE : View.VISIBLE);
            prevButton.setVisibility(currentPage == 1 ? View.INVISIBLE : View.VISIBLE);
            enableButtons();
            return;
        }
        new Thread(() -> loadPageInBackground(keyword, page)).start();
    }

    //全データ取得指示
    private void showProgressAndLoad() {
        // Shows the dialog on the main thread and reads the history on a new thread.
        // showAllResults dismisses the dialog once the rows are posted back.
        try
        {
            progressDialog.show();
            new Thread(() -> loadAllInBackground()).start();
        }catch(Exception e){
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    //UI更新のみ実施側（ページ検索）
    private void showPage(ArrayList<Map<String, Object>> results) {
        // Runs on the main thread through onPageLoaded. The rows are paired with
        // pageResults[currentPage-1], which toMapList already changed, so a click also sends the
        // image fallback.
        try
        {
        messageText.setText(""); messageText.setVisibility(View.GONE);
        statusText.setText(StringIds.searchResultTitle);
        pagingLayout.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.VISIBLE);
        showResultList(results, pageResults[currentPage-1]);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }catch(Exception e){
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    @NonNull
    private static ArrayList<Map<String, Object>> toMapList(@NonNull JSONArray array) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Map<String, Object> map = new HashMap<>();
                JSONObject menu = array.getJSONObject(i);
                map.put("sName", menu.getString("store_name"));
                map.put("mName", menu.getString("menu_name"));
                String imageUrl = menu.getString("image_url");
                // An empty image_url falls back to source_image_url and is written back into menu.
                // The JSON later handed to the summary screen then carries the fallback.
                if(imageUrl.equals("")){
                    imageUrl = menu.getString("source_image_url");
                    menu.put("image_url",imageUrl);
                }
                //一部データにおいてのnullチェック
                if(!imageUrl.equals("") && !imageUrl.equals("null")) {
                    map.put("image", MealSearch.Companion.fetchImage(imageUrl));
                } else {
                    map.put("image", null);
                }
                map.put("calorie", menu.getString("calorie"));
                map.put("protein", menu.getString("protein"));
                map.put("lipid", menu.getString("lipid"));
                map.put("salt_amount", menu.getString("salt_amount"));
                map.put("carbohydrate", menu.getString("carbohydrate"));
                map.put("available_carbohydrate", menu.getString("available_carbohydrate"));
                map.put("fiber", menu.getString("fiber"));
                // Search results carry no intake percent, so the percent column is left blank.
                map.put("intakePar", "");
                list.add(map);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return list;
    }

    //ページ単位の検索結果を取得
    @Nullable
    private ArrayList<Map<String, Object>> fetchPage(String keyword, boolean isNext) {
        // Runs on a background thread and may block on the queue. It returns the rows for
        // currentPage, or null when nothing can be shown. isNext is false for a new search and
        // true for a paging step.
        JSONObject search_result;
        if (!isNext) { // 新規キーワード検索
            int total_count = 0;
            // This first response is used only for total_count and total_page. The rows shown come
            // from the loader's own request for page 1, taken from the queue below.
            search_result = MealSearch.Companion.searchMeals(keyword, currentPage);
            if (search_result != null) {
                try {
                    // Both values are converted to text and parsed, so the service may send them
                    // as numbers or as numeric strings. A missing key makes the method return
                    // null.
                    total_count = Integer.parseInt(search_result.get("total_count").toString());
                    totalPages = Integer.parseInt(search_result.get("total_page").toString());
                } catch (JSONException e) {
                    Log.e(LOG_TAG, e.getMessage());
                    return null;
                }
            }
            // 検索条件に一致するデータが取得できた場合以外はnullを取得
            if (search_result == null || total_count <= 0) return null;
            //ページごとのデータを保持する配列を生成し、別スレッドで全ページを順に取得する
            startPageLoader(keyword, totalPages);
            try {
                // Reset before the first take, since the first page from the queue counts as page
                // 1 delivered.
                loadedPages = 1;
                return pageQueue.take();
                //キューがない場合には、この先ブロッキング
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        } else { // 前後ページボタン押下によるページを検索
            // Pages arrive in order and each step moves one page, so the head of the queue is the
            // page just past loadedPages. Example: on page 2 with loadedPages 2, Next makes
            // currentPage 3, loadedPages becomes 3, and take returns page 3. Back then reads cache
            // index 1 for page 2.
            if( currentPage <= loadedPages ){
                //ページキャッシュにデータがある場合は、早く画面を表示できる
                return pageCache.get().get(currentPage-1);
            } else {
                loadedPages=loadedPages+1;
                try {
                    //キューがあったら取り出す。なかったら、ブロッキング
                    return pageQueue.take();
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
        // Reached when a take is interrupted, and the caller then shows the no-data dialog.
        return null;
    }

    // 検索結果 の項目選択時，栄養素サマリ画面に遷移する
    private void onResultItemClick(JSONArray allResults, AdapterView<?> parent, View view, int position, long id) {
        // position indexes the array passed by showResultList: allResults for history, or the
        // shown search page. The object is sent as a JSON string under selectSummary with request
        // code 1, which onActivityResult checks.
        JSONObject json_parts;
        try
        {
            json_parts  = allResults.getJSONObject(position);
            Intent intentMain = new Intent(Intent.ACTION_MAIN);
            intentMain.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount.MealNutrientsSummary");
            intentMain.putExtra("selectSummary", json_parts.toString());
            startActivityForResult(intentMain, 1);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    // 画面下部の「戻る」ボタン押下処理
    public void BtnBack_Click(View v) {
        // Closes this screen without setting a result.
        finish();
    }

    // 画面下部の「back」ボタン押下処理
    public synchronized void BtnPageBack_Click(View v){
        // The counter moves before the request, and currentPage+1 passes the page being left, so a
        // failed request can restore it. Example: from page 3, currentPage becomes 2 and
        // requestPage gets 3.
        disableButtons();
        currentPage--;
        if ( currentPage  == 1 ) prevButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        //キーワードを指定して page-1 を取得する．
        requestPage(keyword, currentPage+1);
    }

    // 画面下部の「next」ボタン押下処理
    public synchronized void BtnPageNext_Click(View v){
        // Example: from page 2 of 3, currentPage becomes 3, Next is hidden, and requestPage gets
        // 2. isNext is then true because 3 differs from 2.
        disableButtons();
        currentPage++;
        if ( currentPage  == totalPages ) nextButton.setVisibility(View.INVISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        //キーワードを指定して page+1 を取得する．
        requestPage(keyword, currentPage-1);
    }

    @Override
    protected void CreateInit() {
        // Called from onCreate after the views, dialog and handler are set, which the history
        // branch needs. With stored history it shows the history title and loads every record.
        // Otherwise it sets the no-history message and hides the list and paging.
        super.CreateInit();
        searchButton = (Button) findViewById(ViewIds.searchButton);
        searchButton.setOnClickListener(searchClickListener);

        Button ButtonClearKeyword = (Button) findViewById(ViewIds.clearKeywordButton);
        ButtonClearKeyword.setOnClickListener(clearClickListener);

        LinearLayout mainLayout = (LinearLayout) findViewById(ViewIds.mainLayout);
        mainLayout.setOnClickListener(hideKeyboardListener);

        // DBにデータが存在するか確認
        MealSearchHistoryDb MealSearchHistoryDbHelper = new MealSearchHistoryDb(this);
        if(MealSearchHistoryDbHelper.hasData())
        {
            statusText.setText(StringIds.historyTitle);
            messageText.setVisibility(View.GONE);
            pagingLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            //データベースから検索履歴を読み込む
            showProgressAndLoad();
        } else
        {
            pagingLayout.setVisibility(View.GONE);
            messageText.setText(StringIds.noHistoryMessage);
            resultList.setVisibility(View.GONE);
        }
    }

    //全データ検索
    public @NonNull ArrayList<Map<String, Object> > loadLocalMeals(){
        // Reads every stored record and saves them as allResults for the click handler. It builds
        // one row per record with images, names, scaled calorie and a percent label. It returns an
        // empty list when loadAll returns false. Images are downloaded on the calling thread.
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        try
        {
            MealSearchHistoryDb db = new MealSearchHistoryDb(this);
            ArrayList<MealSearchHistoryDb> mealRecords = new ArrayList<>();;
            // データベースから全データ取得
            boolean bRet = db.loadAll(mealRecords,true /*bLatestData*/);
            if (bRet)
            {
                // JSON形式でも保存しておく．
                saveResultsAsJson(mealRecords);
                for (int i = 0; i < mealRecords.size(); i++)
                {
                    Map<String, Object> map = new HashMap<>();
                    map.put("sName", mealRecords.get(i).getStoreName());
                    map.put("mName", mealRecords.get(i).getMenuName());
                    String imageUrl = mealRecords.get(i).getImageUrl();
                    //一部データにおいてのnullチェック
                    if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null")) {
                        map.put("image", MealSearch.Companion.fetchImage(imageUrl));
                    } else {
                        map.put("image", null);
                    }
                    // Calorie is scaled by the intake percent and truncated. For example, "455" at
                    // 50% gives 227. A value that does not parse throws out of the loop, the rows
                    // built so far are returned, and the JSON saved before the loop still covers them.
                    map.put("calorie", String.valueOf((int) (Double.parseDouble(mealRecords.get(i).getCalorie()) * (mealRecords.get(i).getPercent() / 100.0))));
                    // Unlike search rows, history rows fill the intake percent column.
                    map.put("intakePar", mealRecords.get(i).getPercent()+"%");
                    list.add(map);
                }
            }
        } catch (Exception e)
        {
            Log.e(LOG_TAG, e.getMessage());
        }
        return list;
    }

    //UI更新のみ実施側（全データ検索）
    private void showAllResults(ArrayList<Map<String, Object>> results) {
        // The main-thread half of the history load. Paging is hidden because history is one list
        // without pages, and clicks look up rows in allResults.
        messageText.setText(""); messageText.setVisibility(View.GONE);
        statusText.setText(StringIds.historyTitle);
        pagingLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        showResultList(results, allResults);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    //バックグラウンドでのデータ取得側（全データ検索）
    private void loadAllInBackground() {
        // Runs on the thread from showProgressAndLoad. The database read and the image downloads
        // happen here, and only the view update is posted to the main looper.
        ArrayList<Map<String, Object>> list = loadLocalMeals();
        handler.post(() -> {
            showAllResults(list);
        });
    }

    private void showProgress() {
        // Posted from loadPageInBackground so that the dialog is shown on the main thread.
        progressDialog.show();
    }

    private void showNoDataDialog() {
        // Also makes the buttons clickable again, which ends a search or paging step that found no
        // data.
        new AlertDialog.Builder(this)
                .setTitle(StringIds.errorTitle)
                .setMessage(StringIds.noSearchResultMessage)
                .setPositiveButton(StringIds.ok, null)
                .show();
        enableButtons();
    }

    //UI更新のみ実施側（ページごとデータ保持）
    private void onPageLoaded(ArrayList<Map<String, Object>> list) {
        // The main-thread end of a successful fetch. It writes the page counter with the format
        // string and sets the arrows from currentPage and totalPages; with one page both are
        // hidden. It then shows the rows and re-enables the buttons.
        TextView textView = (TextView) findViewById(ViewIds.pageNumberText);
        textView.setText(String.format(getString(StringIds.pageFormat), currentPage, totalPages));
        nextButton.setVisibility(currentPage == totalPages ? View.INVISIBLE : View.VISIBLE);
        prevButton.setVisibility(currentPage == 1 ? View.INVISIBLE : View.VISIBLE);
        showPage(list);
        enableButtons();
    }

    //ページごとデータ取得実施側
    private void loadPageInBackground(String keyword, int page) {
        if (keyword.isEmpty()) return;
        handler.post(() -> showProgress());
        // A new search passes page 1 while currentPage is 1, so isNext is false. A paging step
        // passes the page before the step, so isNext is true.
        boolean isNext = currentPage != page;
        ArrayList<Map<String, Object>> list = fetchPage(keyword, isNext);
        if (list == null) {
            // currentPage returns to the page the request started from, so the counter matches the
            // list still on screen.
            currentPage = page;
            // A new search that finds nothing hides the earlier search's list and paging, which no
            // longer match the counter.
            if (!isNext) handler.post(() -> {
                if (pagingLayout.getVisibility() == View.VISIBLE) {
                    pagingLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                }
            });
            handler.post(() -> showNoDataDialog());
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } else {
            // The rows are handed to the main thread, where the counter, arrows and list are
            // updated.
            handler.post(() -> onPageLoaded(list));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the summary screen started by onResultItemClick, is handled. Other
        // result codes leave this screen open.
        switch (requestCode) {
            // 検索結果画面へ戻った場合
            case 1:
                // 結果コードが1〜3の場合は結果を返して終了
                if ((resultCode == 1) ||(resultCode ==  2)||(resultCode ==  3)) {
                    setResult(resultCode);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutIds.caloMealKeyInput);
        resultList = (ListView) findViewById(ViewIds.resultListView);
        statusText = (TextView) findViewById(ViewIds.statusText);
        pagingLayout = (LinearLayout) findViewById(ViewIds.pagingLayout);
        messageText = (TextView) findViewById(ViewIds.messageText);
        prevButton = (Button) findViewById(ViewIds.pageBackButton);
        prevButton.setOnClickListener(this::BtnPageBack_Click);
        nextButton = (Button) findViewById(ViewIds.pageNextButton);
        nextButton.setOnClickListener(this::BtnPageNext_Click);
        // The dialog cannot be cancelled by the user, so only the code dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringIds.loadingMessage));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // A handler on the main looper. Background threads post all view updates through it.
        handler = new Handler(Looper.getMainLooper());
        // Runs last because the history branch uses the views found above and posts to handler.
        CreateInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish only schedules the close, so the screen code and button adjustment below still
        // run.
        if(!AppState.appStarted){
            finish();
        }
        AppState.currentScreenCode = 12;
        AdjustButton(this);
    }


}
