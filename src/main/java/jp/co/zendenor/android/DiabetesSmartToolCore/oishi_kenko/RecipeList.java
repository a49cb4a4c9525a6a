/*
 * Shows a paged list of recipes, either from a remote search whose keyword and calorie and
 * carbohydrate ranges come from the launching intent, or from favorite recipe ids stored locally.
 * onCreate chooses the request and search type, CreateInit binds the views, and resetAndLoad
 * clears the per-recipe lists and starts a background thread. That thread calls RecipeApiClient,
 * parses the JSON page into the lists, downloads each photo with Basic authentication, and posts
 * the response code to a Handler. The handler turns the code into errorCode and dialogs, then
 * updateResultView rebuilds the adapter and page buttons. The page buttons and Enter in the
 * keyword box change currentPage or keyword and call resetAndLoad again, so the lists, page
 * counters and errorCode are shared between the worker threads and the UI thread.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.db.RecipeFavorite;

import app.http.HttpPostSender;

import app.mail.ReadingAdapter;
import app.mail.RecipeApiClient;
import app.mail.ReadingItem;
import app.mail.SupportRequest;

import FeatureGateOne.ConnectivityChecker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the search inputs, the page counters and fourteen parallel lists as fields, because the
 * worker threads fill them and the handlers and updateResultView read them afterwards.
 */
public class RecipeList extends BottomNavResumeSubActivity {

    /** 結果件数表示 */
    TextView resultCountView;
    /** **** 検索情報 **** */
    /** 画面表示用のタイトル */
    TextView titleView;
    /** 検索条件フォーム */
    LinearLayout searchFormLayout;
    /** 検索キーワード */
    TextView keywordView;
    /** 熱量 */
    TextView calorieView;
    /** 炭水化物 */
    TextView carboView;
    /** 利用可能炭水化物 */
    TextView availableCarboView;
    /** 現在のページ */
    int currentPage;
    /** ページ数 */
    int pageCount;
    /** 表示件数 */
    int perPage = 10;
    /** 総件数 */
    int totalCount;
    /**
     * 検索タイプ
     * 0：通常検索
     * 1：利用可能炭水化物で検索
     * 2：お気に入り
     */
    private int searchType;
    /**
     * リクエスト種別
     * 0：検索
     * 1：お気に入り
     */
    private int requestType;

    /** お気に入りのレシピIDリスト */
    private ArrayList<String> storedRecipeIds;

    /** **** 結果レイアウト用 **** */
    protected LinearLayout resultLayout;
    protected LinearLayout emptyLayout;
    protected ListView recipeListView;
    /**
     * Index of the row last tapped; parseRecipePage and a page change reset it to 0, and
     * updateResultView scrolls the list to it.
     */
    int selectedPosition;

    /** **** 検索項目など **** */
    private String errorCode;
    /**
     * Raw search strings from the intent, all set to "" for favorites; they go unchanged to the
     * search call, the log CSV and the condition form, and onSearch replaces only keyword.
     */
    private String keyword, calorieMin, calorieMax, carboMin, carboMax,
            availableCarboMin, availableCarboMax;

    /** **** 一覧表示用 **** */
    private ArrayList<String> recipeIds, recipeTitles, photoUrls, authorNames,
            carboTexts, availableCarboTexts, energyTexts, carboUnits,
            availableCarboUnits;
    /**
     * Entry i of every list belongs to the same recipe. parseRecipe appends to all of them and
     * trimLists rolls them back together, because updateResultView reads get(i) from each list for
     * every index of recipeIds.
     */
    private ArrayList<Float> carboValues, availableCarboValues, energyValues;
    /**
     * One entry per recipe: the downloaded bitmap, or the placeholder drawable when the photo
     * request does not answer 200.
     */
    private ArrayList<Bitmap> photos;
    private ArrayList<String> energyUnits;

    Button prevButton, nextButton;
    TextView pageInfoView;
    /**
     * A new dialog is created and shown by each resetAndLoad, and updateResultView dismisses it,
     * so every load must end in updateResultView.
     */
    private ProgressDialog progressDialog;
    private AlertDialog.Builder dialogBuilder;

    /** 画像取得時の認証ユーザー */
    private String apiUser = "YOUR_API_USER";
    /** 画像取得時の認証パスワード */
    private String apiPassword = "YOUR_API_PASSWORD";

    /**
     * Reads the Recipe_Request extra. SEARCH copies the search strings; FAVORITE blanks them and
     * uses search type 2; any other value shows the error dialog, whose OK button finishes the
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed on entry even though the keyword field can take focus.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutIds.recipeListLayout);

        // インテントの取得
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // リクエストの種類を取得
            if (extras.getString("Recipe_Request").equals("SEARCH")) {
                // 検索結果の一覧から
                requestType = 0;
                keyword = extras.getString("Recipe_Keyword");
                calorieMin = extras.getString("Recipe_Calorie_min");
                calorieMax = extras.getString("Recipe_Calorie_max");
                carboMin = extras.getString("Recipe_Carbo_min");
                carboMax = extras.getString("Recipe_Carbo_max");
                availableCarboMin = extras
                        .getString("Recipe_Available_Carbo_min");
                availableCarboMax = extras
                        .getString("Recipe_Available_Carbo_max");
                // The search type depends only on the available-carb minimum: an empty minimum
                // selects 0, anything else selects 1. CreateInit makes the same test to choose
                // which range it shows.
                if (availableCarboMin.equals("")) {
                    searchType = 0;
                } else {
                    searchType = 1;
                }
                ((TextView) findViewById(ViewIds.headerTitle)).setText(StringIds.titleSearch);
                ((TextView) findViewById(ViewIds.headerSubtitle)).setText(StringIds.subtitleSearch);
            } else if (extras.getString("Recipe_Request").equals("FAVORITE")) {
                // お気に入りから
                requestType = 1;
                keyword = "";
                calorieMin = "";
                calorieMax = "";
                carboMin = "";
                carboMax = "";
                availableCarboMin = "";
                availableCarboMax = "";
                searchType = 2;
                // Favorites start with the result header hidden; updateResultView makes it visible
                // once the first load finishes.
                findViewById(ViewIds.resultHeader).setVisibility(View.GONE);
                ((TextView) findViewById(ViewIds.headerTitle)).setText(StringIds.titleFavorite);
                ((TextView) findViewById(ViewIds.headerSubtitle)).setText(StringIds.subtitleFavorite);
            } else {
                errorCode = "予想外の画面からコール";
                showErrorDialog();
            }
        }

        // コントロールの初期化
        CreateInit();

        // 一覧表示用配列の初期化
        recipeIds = new ArrayList<String>();
        // The lists are created once here and afterwards only cleared, so they must exist before
        // resetAndLoad runs below.
        recipeTitles = new ArrayList<String>();
        photoUrls = new ArrayList<String>();
        photos = new ArrayList<Bitmap>();
        authorNames = new ArrayList<String>();
        energyTexts = new ArrayList<String>();
        energyValues = new ArrayList<Float>();
        energyUnits = new ArrayList<String>();
        carboTexts = new ArrayList<String>();
        carboValues = new ArrayList<Float>();
        carboUnits = new ArrayList<String>();
        availableCarboTexts = new ArrayList<String>();
        availableCarboValues = new ArrayList<Float>();
        availableCarboUnits = new ArrayList<String>();

        // ページボタンを非表示
        findViewById(ViewIds.pageNavLayout).setVisibility(View.GONE);

        // 一覧表示処理
        currentPage = 1;
        // For favorites, loadStoredRecipes must run before resetAndLoad, because pageRunnable
        // needs the storedRecipeIds and totalCount it sets. It also lowers the currentPage of 1
        // set just above to pageCount when there are no pages.
        if (requestType == 1) {
            // お気に入りのID
            loadStoredRecipes();
        }
        // Starts the first load; with request type 0 this sends the search and the search log.
        resetAndLoad();
    }

    /**
     * コントロールの初期化
     */
    @Override
    protected void CreateInit() {
        // Besides binding views, this fills the condition form from requestType and the search
        // strings, so it depends on onCreate having set them first.
        super.CreateInit();

        // 結果件数表示
        resultCountView = (TextView) findViewById(ViewIds.resultCountText);
        // 検索条件フォーム
        searchFormLayout = (LinearLayout) findViewById(ViewIds.searchConditionLayout);
        // 検索キーワード
        keywordView = (TextView) findViewById(ViewIds.keywordText);
        // 熱量
        calorieView = (TextView) findViewById(ViewIds.calorieText);
        // 炭水化物
        carboView = (TextView) findViewById(ViewIds.carboText);
        // 利用可能炭水化物
        availableCarboView = (TextView) findViewById(ViewIds.carboLabelText);
        // 画面表示用のタイトル
        titleView = (TextView) findViewById(ViewIds.listTitleText);
        // リクエスト種別ごとの表示
        if (requestType == 0) {
            // 検索キーワード
            titleView.setText(StringIds.keywordTitle);
            searchFormLayout.setVisibility(View.VISIBLE);
            // 設定されていれば表示
            if (!keyword.equals("")) {
                keywordView.setText(keyword + "");
            }
            // 熱量範囲
            String str = getString(StringIds.calorieFormat)
                    .replace("***CALORYMIN***", calorieMin)
                    .replace("***CALORYMAX***", calorieMax);
            // The placeholders are replaced with the raw strings, so a missing bound shows as an
            // empty gap in the text, for example a minimum of "" and a maximum of "500".
            calorieView.setText(str);
            // 利用可能炭水化物範囲
            if (availableCarboMin.equals("")) {
                // Only one carbohydrate range is shown. With no available-carb minimum it is the
                // plain carbohydrate range; otherwise the same carboFormat is filled with the
                // available-carb bounds under a different label.
                availableCarboView.setText(StringIds.carboLabel);
                str = getString(StringIds.carboFormat).replace("***CARBMIN***",
                        carboMin);
                str = str.replace("***CARBMAX***", carboMax);
                carboView.setText(str);
            } else {
                availableCarboView.setText(StringIds.availableCarboLabel);
                str = getString(StringIds.carboFormat).replace("***CARBMIN***",
                        availableCarboMin);
                str = str.replace("***CARBMAX***", availableCarboMax);
                carboView.setText(str);
            }

        } else if (requestType == 1) {
            // お気に入りレシピ
            titleView.setText(StringIds.favoriteTitle);
            searchFormLayout.setVisibility(View.GONE);
        }

        // ページ数
        pageInfoView = (TextView) findViewById(ViewIds.pageInfoText);
        // ボタン設定
        prevButton = (Button) findViewById(ViewIds.prevPageButton);
        nextButton = (Button) findViewById(ViewIds.nextPageButton);

        // 0件時のレイアウト
        emptyLayout = (LinearLayout) findViewById(ViewIds.emptyResultLayout);

        // 一覧レイアウト
        resultLayout = (LinearLayout) findViewById(ViewIds.resultListLayout);

        // リスト
        recipeListView = (ListView) findViewById(ViewIds.recipeList);
        recipeListView.setScrollingCacheEnabled(false);

        // アイテム選択
        recipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The recipe id is read back through getDate, because updateResultView stores
                // recipeIds.get(i) with setDate.
                selectedPosition = position;

                // 一覧詳細画面の遷移
                ReadingItem item = (ReadingItem) ((ListView) parent)
                        .getItemAtPosition(position);

                // IntentオブジェクトにはActivityの起動に必要な情報を入れる
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // 遷移先の画面
                intent.setClassName(AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko.RecipeInfoActivity");
                // レシピIDをセット
                intent.putExtra("RECIPE_ID", item.getDate());
                intent.putExtra("LIST_PAGE_FLG", true); // 一覧の場合true
                // 結果を受け取るかどうかで遷移方法を切替
                if (AppState.fromOishiKenko) {
                    // Request code 51 is checked in onActivityResult, which passes result 3 on to
                    // this activity's caller and then closes this list too.
                    startActivityForResult(intent, 51);
                } else {
                    startActivity(intent);
                }
            }
        });

        // キーワード
        keywordView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // On Enter key-down it hides the keyboard and reruns the search from page 1.
                    // It returns true to consume Enter and false so that all other keys are
                    // handled normally.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
                    // 検索
                    onSearch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 認証用ヘッダー文字列生成
     */
    private String buildAuthHeader() {
        // Joins the two values as user:password and Base64-encodes the bytes in the platform
        // default charset without line breaks; parseRecipe puts "Basic " in front of the result.
        String credential = apiUser + ":" + apiPassword;
        return Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
    }

    /**
     * リセットと読込の初期化処理
     */
    private void resetAndLoad() {
        // ダイアログ表示
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, which blocks input until updateResultView dismisses it
        // after the worker's message arrives.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(
                StringIds.loadingMessage));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // 一覧表示用配列の初期化
        recipeIds.clear();
        // All lists are emptied before the worker appends the new page; without this, rows from
        // the previous page would stay at the front.
        recipeTitles.clear();
        photoUrls.clear();
        photos.clear();
        authorNames.clear();
        energyTexts.clear();
        energyValues.clear();
        energyUnits.clear();
        carboTexts.clear();
        carboValues.clear();
        carboUnits.clear();
        availableCarboTexts.clear();
        availableCarboValues.clear();
        availableCarboUnits.clear();

        // Request type 0 runs the remote search, type 1 loads the current page of favorites.
        if (requestType == 0) {
            startSearch();
        } else if (requestType == 1) {
            startPageLoad();
        }
    }

    /**
     * お気に入りの読込処理
     */
    private void startPageLoad() {
        try {
            // The favorites request runs off the UI thread; pageHandler takes its result back to
            // the UI.
            new Thread(pageRunnable).start();
        } catch (Exception e) {
        }
    }

    /**
     * お気に入りレシピIDの取得
     */
    private void loadStoredRecipes() {
        try {
            // インスタンス生成
            RecipeFavorite db = new RecipeFavorite();
            // 配列準備
            ArrayList<RecipeFavorite> wkList = new ArrayList<RecipeFavorite>();
            wkList.clear();
            if (db.loadActive(wkList)) {
                storedRecipeIds = new ArrayList<String>();
                for (int i = 0; i < wkList.size(); i++) {
                    storedRecipeIds.add(wkList.get(i).getRecipeId());
                }
                // Page count is the ceiling of total over perPage, for example 23 favorites with
                // 10 per page gives 2 plus 1 for the remainder, so 3 pages. If favorites shrank,
                // currentPage drops to the last page; for example page 3 with 15 favorites becomes
                // page 2.
                totalCount = storedRecipeIds.size();
                pageCount = totalCount / perPage;
                if (totalCount % perPage != 0) {
                    pageCount += 1;
                }
                if (pageCount < currentPage) {
                    currentPage = pageCount;
                }
            } else {
                // When loadActive reports failure, every counter is set to zero, so pageRunnable
                // takes its empty branch and updateResultView shows the empty layout.
                storedRecipeIds = new ArrayList<String>();
                totalCount = 0;
                pageCount = 0;
                currentPage = 0;
            }
        } catch (Exception ex) {
            // On an exception only the ids and totalCount are reset; pageCount and currentPage
            // keep their earlier values.
            storedRecipeIds = new ArrayList<String>();
            totalCount = 0;
        }
    }

    /**
     * 検索実施
     */
    private void startSearch() {
        try {
            // The search and its log request run on two separate threads at the same time; nothing
            // waits for the log request.
            new Thread(searchRunnable).start();
            new Thread(logRunnable).start();
        } catch (Exception e) {
        }
    }

    /**
     * HTTP（検索） （別スレッド処理）
     */
    private Runnable searchRunnable = new Runnable() {
        public void run() {
            Hashtable<String, String> result = new Hashtable<String, String>();
            RecipeApiClient client = null;
            client = new RecipeApiClient();
            // The page number is sent as a string, and each range is passed with its maximum
            // before its minimum.
            client.search(keyword, calorieMax, calorieMin, carboMax,
                    carboMin, availableCarboMax, availableCarboMin,
                    Integer.toString(currentPage));
            // The code is stored as a string under the key "RESPONCE"; both handlers read it back
            // with this exact spelling.
            result.put("RESPONCE", String.valueOf(client.responseCode));
            result.put("JSON", client.responseJson);
            // Parsing happens on this worker before the message is posted, so the lists and, in
            // mode 1, the page counters are filled before responseHandler calls updateResultView.
            parseRecipePage(result.get("JSON"), 1);

            Message msg = Message.obtain();
            msg.obj = result;
            responseHandler.sendMessage(msg);
        }
    };

    /**
     * HTTP（お気に入り一覧取得） （別スレッド処理）
     */
    private Runnable pageRunnable = new Runnable() {
        public void run() {
            Hashtable<String, String> result = new Hashtable<String, String>();
            RecipeApiClient client = null;
            // With no favorites the message carries an empty table; pageHandler checks totalCount
            // first, so it never reads the missing code.
            if (totalCount > 0) {
                // 検索IDを読み込み単位で取得
                String query = "";
                // Picks this page's slice of ids, for example page 2 gives from 10 and to 20,
                // clamped to the list size, so 15 ids yield indexes 10 to 14 joined as one
                // comma-separated query.
                int from = perPage * (currentPage - 1);
                int to = from + 10;
                if (storedRecipeIds.size() < to) {
                    to = storedRecipeIds.size();
                }
                for (int i = from; i < to; i++) {
                    if (query.equals("")) {
                        query = storedRecipeIds.get(i);
                    } else {
                        query += "," + storedRecipeIds.get(i);
                    }
                }

                // 取得実施
                client = new RecipeApiClient();
                client.fetchRecipes(query);
                result.put("RESPONCE", String.valueOf(client.responseCode));
                result.put("JSON", client.responseJson);
                // Mode 2 leaves the page counters from loadStoredRecipes untouched and only
                // appends recipes.
                parseRecipePage(result.get("JSON"), 2);

                Message msg = Message.obtain();
                msg.obj = result;
                pageHandler.sendMessage(msg);
            } else {
                // 0件時
                Message msg = Message.obtain();
                msg.obj = result;
                pageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * HTTP（検索ログ送信処理） （別スレッド処理）
     */
    private Runnable logRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // データ送信
                AppState.urlPrefix = AppConstants.cloudPrefix;
                HttpPostSender post = null;

                // The URL prefix is added to the endpoint string only when isConnected() returns
                // false.
                if (ConnectivityChecker.isConnected()) {
                    post = new HttpPostSender(true,
                            AppConstants.urlScheme + AppConstants.bleLogUrl);
                } else {
                    post = new HttpPostSender(true,
                            AppConstants.urlScheme + AppState.urlPrefix
                                    + AppConstants.bleLogUrl);
                }
                SupportRequest.addDeviceInfo(post, 1);
                // The CSV line uses the same search strings in the same maximum-before-minimum
                // order as the search call, followed by five empty fields.
                String logStr = SupportRequest.buildCsvLine(keyword,
                        calorieMax, calorieMin, carboMax, carboMin,
                        availableCarboMax, availableCarboMin, "", "", "",
                        "", "");
                post.addParam("LOG_DATA", logStr);
                // The response is not used; any exception in this block is caught and ignored, so
                // the recipe list does not depend on the log request.
                post.sendForStatus();

            } catch (Exception e) {
            }
        }
    };

    // ***** ハンドラ処理

    /**
     * お気に入り取得時のハンドラ処理
     */
    private Handler pageHandler = new Handler() {
        // Created during activity construction, so messages are handled on the UI thread, where
        // views and dialogs may be touched.
        public void handleMessage(Message result) {
            Hashtable<String, String> response = (Hashtable<String, String>) result.obj;
            if (totalCount > 0) {
                // 正常応答か判定
                String resCode = response.get("RESPONCE");
                // 200 clears errorCode and 404 only records it. 503 shows the server-busy dialog
                // and every other code shows the error dialog, and both dialogs finish the
                // activity on OK. updateResultView runs afterwards in every case, which dismisses
                // the progress dialog.
                switch (Integer.valueOf(resCode)) {
                    case 200:
                        // 正常応答
                        errorCode = "";
                        break;
                    case 404:
                        // 該当なし
                        errorCode = resCode;
                        break;
                    case 503:
                        // アクセス失敗（リクエスト上限超え）
                        errorCode = resCode;
                        showServerBusyDialog();
                        break;
                    default:
                        // その他
                        errorCode = resCode;
                        showErrorDialog();
                        break;
                }
            }
            // 結果の反映
            updateResultView();
        }
    };

    /**
     * 検索時のハンドラ処理
     */
    private Handler responseHandler = new Handler() {
        // Same code mapping as pageHandler, but with no totalCount check, because searchRunnable
        // always stores a response code.
        public void handleMessage(Message result) {
            Hashtable<String, String> response = (Hashtable<String, String>) result.obj;

            // 正常応答か判定
            String resCode = response.get("RESPONCE");

            switch (Integer.valueOf(resCode)) {
                case 200:
                    // 正常応答
                    errorCode = "";
                    break;
                case 404:
                    // 該当なし
                    errorCode = resCode;
                    break;
                case 503:
                    // アクセス失敗（リクエスト上限超え）
                    errorCode = resCode;
                    showServerBusyDialog();
                    break;
                default:
                    // その他
                    errorCode = resCode;
                    showErrorDialog();
                    break;
            }
            // 結果の反映
            updateResultView();
        }
    };

    /**
     * レシピの分析
     *
     */
    private void parseRecipe(JSONObject json) {
        // start is the list size before this recipe is added. Any failure, including an
        // OutOfMemoryError while decoding the photo, rolls every list back to that size, so one
        // bad recipe is dropped without affecting the others.
        int start = recipeIds.size();
        try {
            // 基本情報
            recipeIds.add(json.getString("id"));
            recipeTitles.add(json.getString("title"));
            authorNames.add(json.getString("author_name"));
            // 写真
            Bitmap bmp = null;
            photoUrls.add(json.getString("photo_url"));
            URL url = new URL(json.getString("photo_url"));
            // The photo is downloaded synchronously on the worker thread, one request per recipe,
            // and it uses the Basic header from buildAuthHeader.
            HttpURLConnection cn = (HttpURLConnection) url.openConnection();
            try {
                cn.setRequestProperty("Accept", "image/jpeg");
                cn.setRequestProperty("Content-Type", "image/jpeg");
                String auth = "Basic " + buildAuthHeader();
                cn.setRequestProperty("Authorization", auth);
                cn.setRequestMethod("GET");
                cn.connect();
                if (cn.getResponseCode() == 200) {
                    InputStream inputStream = cn.getInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(inputStream);
                        photos.add(bmp);
                    } finally {
                        inputStream.close();
                    }
                } else {
                    // A non-200 answer still adds a bitmap, the placeholder, so photos stays as
                    // long as recipeIds.
                    photos.add(BitmapFactory.decodeResource(getResources(),
                            DrawableIds.placeholderImage));
                }
            } finally {
                // コネクションを閉じる
                cn.disconnect();
            }
            // 栄養情報
            JSONArray nutritions = json.getJSONArray("nutritions");
            for (int a = 0; a < nutritions.length(); a++) {
                JSONObject nutrition = nutritions.getJSONObject(a);
                String name = nutrition.getString("name");
                String value = nutrition.getString("value");
                if (name.equals("energy")) {
                    // Nutrition values arrive as "number unit", e.g. "350 kcal" gives 350.0f and
                    // "kcal"; a value without a space or a number throws, and this recipe is
                    // dropped.
                    String[] temp = value.split(" ", 0);
                    energyTexts.add(value);
                    energyValues.add(Float.valueOf(temp[0].trim()));
                    energyUnits.add(temp[1].trim());
                } else if (name.equals("carbon")) {
                    String[] temp = value.split(" ", 0);
                    carboTexts.add(value);
                    carboValues.add(Float.valueOf(temp[0].trim()));
                    carboUnits.add(temp[1].trim());
                } else if (name.equals("computed_carbohydrate_available")) {
                    String[] temp = value.split(" ", 0);
                    availableCarboTexts.add(value);
                    availableCarboValues.add(Float.valueOf(temp[0].trim()));
                    availableCarboUnits.add(temp[1].trim());
                }
            }
            // A recipe that lacks one of the three nutrients, or lists one of them twice, leaves
            // that value list a different length from recipeIds. For example, with no "carbon"
            // entry carboValues is one short, and the recipe is removed.
            if (energyValues.size() != recipeIds.size()
                    || carboValues.size() != recipeIds.size()
                    || availableCarboValues.size() != recipeIds.size()) {
                trimLists(start);
            }
        } catch (OutOfMemoryError e) {
            trimLists(start);
        } catch (Exception e) {
            trimLists(start);
        }
    }

    /**
     * Removes entries from the end of each list until it holds at most size entries; lists that
     * are already shorter are left as they are, and recipes before index size are kept.
     */
    private void trimLists(int size) {
        ArrayList<?>[] lists = { recipeIds, recipeTitles, photoUrls, photos,
                authorNames, energyTexts, energyValues, energyUnits,
                carboTexts, carboValues, carboUnits, availableCarboTexts,
                availableCarboValues, availableCarboUnits };
        for (ArrayList<?> list : lists) {
            while (list.size() > size) {
                list.remove(list.size() - 1);
            }
        }
    }

    /**
     * レシピ一覧の分析
     *
     */
    private void parseRecipePage(String json, int mode) {
        // pagination is read before the mode check, so a response without it adds no recipes in
        // either mode. Mode 1 takes the counters from the server, for example total_count 25 with
        // per_page 10 gives 3 pages. A per_page of 0 makes the division throw, and the catch ends
        // parsing with no recipes added.
        try {
            JSONObject response = new JSONObject(json);
            JSONObject pagination = response.getJSONObject("pagination");
            // ページ情報の取得
            if (mode == 1) {
                currentPage = 0;
                perPage = 0;
                totalCount = 0;
                currentPage = pagination.getInt("current_page");
                perPage = pagination.getInt("per_page");
                totalCount = pagination.getInt("total_count");
                pageCount = totalCount / perPage;
                if (totalCount % perPage != 0) {
                    pageCount += 1;
                }
            }
            // After each load the list scrolls back to the first row.
            selectedPosition = 0;
            JSONArray recipes = response.getJSONArray("recipes");
            for (int a = 0; a < recipes.length(); a++) {
                JSONObject recipe = recipes.getJSONObject(a);
                parseRecipe(recipe);
            }
        } catch (Exception e) {
        }
    }

    // **** エラーダイアログを表示
    private void showErrorDialog() {
        // The message ends with errorCode in parentheses, for example the HTTP code. The dialog
        // cannot be cancelled, so OK, which finishes the activity, is the only way out.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(StringIds.errorTitle));
        dialogBuilder.setMessage(getResources().getString(StringIds.errorMessage)
                + "（"
                + "ERROE CODE:"
                + errorCode
                + "）");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(
                getResources().getString(StringIds.okButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { // OK
                        finish();
                    }
                });
        dialogBuilder.show();
    }

    // **** サーバービジーエラーダイアログを表示
    private void showServerBusyDialog() {
        // Same behaviour as showErrorDialog but with a fixed server-busy message and no code.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(StringIds.errorTitle));
        dialogBuilder.setMessage(getResources().getString(StringIds.serverBusyMessage));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(
                getResources().getString(StringIds.okButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { // OK
                        finish();
                    }
                });
        dialogBuilder.show();
    }

    /**
     * （キー入力）検索
     */
    private void onSearch() {
        // Only the keyword is taken from the edited field; the calorie and carbohydrate bounds
        // from the intent are kept, and the search restarts at page 1.
        try {
            this.currentPage = 1;
            this.keyword = keywordView.getText().toString();
            // 再検索
            resetAndLoad();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 検索結果の反映
     */
    private void updateResultView() {
        // Runs on the UI thread from the handlers and from onActivityResult, and always ends by
        // dismissing the current progress dialog.
        resultCountView.setText(String.valueOf(totalCount));
        findViewById(ViewIds.resultHeader).setVisibility(View.VISIBLE);

        // データ再ロード
        ArrayList<ReadingItem> rowItems = new ArrayList<ReadingItem>();

        if (totalCount == 0) {
            // 一覧を非表示にして0件表示
            resultLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // ページボタンを非表示
            findViewById(ViewIds.pageNavLayout).setVisibility(View.GONE);
        } else {
            // ページ数表示
            String pageInfo = getString(StringIds.pageInfoFormat).replace(
                    "***CURRENT***", String.valueOf(currentPage));
            pageInfo = pageInfo.replace("***ALL***", String.valueOf(pageCount));
            pageInfoView.setText(pageInfo);
            // 1ページ目か否か
            if (currentPage == 1) {
                prevButton.setVisibility(View.INVISIBLE);
                if (pageCount != 1) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                }
            } else if (currentPage != pageCount) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            }
            // 一覧表示
            for (int i = 0; i < recipeIds.size(); i++) {
                ReadingItem item = new ReadingItem();
                item.setDate(recipeIds.get(i));
                item.setTitle(recipeTitles.get(i));
                item.setNote(photoUrls.get(i));
                item.setImage(photos.get(i));
                item.setCategory(authorNames.get(i));
                item.setComment(energyTexts.get(i));
                item.setValue(energyValues.get(i).floatValue());
                item.setUnitLabel(energyUnits.get(i));
                item.setUnit(carboTexts.get(i));
                item.setCarbs(carboValues.get(i).floatValue());
                item.setLabel(carboUnits.get(i));
                item.setExtra(availableCarboTexts.get(i));
                item.setSugar(availableCarboValues.get(i).floatValue());
                item.setFooter(availableCarboUnits.get(i));
                // Every row carries the search type chosen in onCreate: 0, 1 or 2.
                item.setKind(searchType);
                rowItems.add(item);
            }
            // アダプター反映
            ReadingAdapter adapter = new ReadingAdapter(this, rowItems);
            recipeListView.setAdapter(adapter);
            // Scrolls to selectedPosition, which is 0 after a fresh load.
            recipeListView.setSelection(selectedPosition);
            // 一覧を表示
            resultLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // ページボタンを表示
            findViewById(ViewIds.pageNavLayout).setVisibility(View.VISIBLE);
        }

        // プログレスダイアログをクローズ
        progressDialog.dismiss();
    }

    /**
     * （クリック）ページ遷移
     *
     * @param p_v
     */
    public void BtnRecipeList_Page_Click(View p_v) {
        // Paging wraps around: previous on page 1 goes to the last page, and next on the last page
        // goes to page 1. For example, with 3 pages, next on page 3 goes to page 1.
        try {
            int prevPage = currentPage;
            if (p_v == prevButton) {
                if (currentPage == 1) {
                    currentPage = pageCount;
                } else {
                    currentPage = currentPage - 1;
                }
            } else if (p_v == nextButton) {
                if (currentPage == pageCount) {
                    currentPage = 1;
                } else {
                    currentPage = currentPage + 1;
                }
            }
            // ページが変わったら選択をクリア
            if (prevPage != currentPage) {
                // The selection is cleared only when the page changed; any click still reloads the
                // current page.
                selectedPosition = 0;
            }
            // 再読み込み
            resetAndLoad();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from request code 51 other than 3 is ignored. Other request codes redraw a
        // search from the current lists. For favorites, ids and the page are reloaded only when
        // the stored count no longer matches totalCount, for example after one favorite was
        // removed.
        if (requestCode == 51) {
            if (resultCode == 3) {
                setResult(resultCode);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestType == 0) {
                updateResultView();
            } else if (requestType == 1) {
                // インスタンス生成
                RecipeFavorite db = new RecipeFavorite();
                // 件数違いの場合
                if (totalCount != db.countActive()) {
                    loadStoredRecipes();
                    resetAndLoad();
                }
            }
        }
    }
}
