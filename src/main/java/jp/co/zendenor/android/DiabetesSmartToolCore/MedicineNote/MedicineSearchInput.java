/*
 * Activity that lets the user find a medicine by keyword or type a name by hand, and hands the
 * choice back to the caller as result extras MED_SEARCH, MED_HOTCODE, MED_YJCODE and MED_PMCODE.
 * BtnSearch_Click hides the keyboard and calls searchMedicine, which checks the network, clears
 * old rows and starts MedicineSearchTask; the task's callback then calls showSearchResults.
 * Results reach the screen through the static setSearchData, which writes the static searchResults
 * and searchKeyword fields that showSearchResults reads. A non-empty searchKeyword is shown as a
 * message instead of the list. BtnInput_Click opens dialog 1, which onCreateDialog builds from the
 * view made by buildInputDialogView.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.db.MedicineRecord;

import app.glucose3.MedicineItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class MedicineSearchInput extends SmbgMenuActivity {

	    /**
	     * Input-type codes that buildInputDialogView compares against its inputType argument;
	     * textInputType and plainInputType share 1, and secretInputType and passwordInputType
	     * share 6, so either name picks the same branch.
	     */
	    private final int textInputType = 1;
	    private final int secretInputType = 6;
	    private final int maxInputLength = 100;
	    private final int plainInputType = 1;
	    private final int multilineInputType = 2;
	    private final int numberInputType = 3;
	    private final int decimalInputType = 4;
	    private final int emailInputType = 5;
	    private final int passwordInputType = 6;
    /**
     * Static and shared with setSearchData. When non-empty, showSearchResults shows it as message
     * text in place of the list; searchMedicine resets it to "" before each search.
     */
    private static String searchKeyword ="";
    /**
     * Static; null until CreateInit runs, and set back to null by BtnBack_Click. setSearchData
     * ignores incoming data while it is null.
     */
    private static ArrayList<MedicineItem> searchResults = null;

    private ListView resultList;
    private FrameLayout resultContainer;
    private TextView messageView;
    private EditText keywordInput;
    private SimpleAdapter adapter;

    /**
     * Supplies the initial text of the manual-entry dialog.
     */
    protected MedicineRecord medicineRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(LayoutIds.medicine_search_input);

	        // Runs after setContentView because it looks up views from that layout.
	        CreateInit();
	    }

    /**
     * 画面部品を初期化し、検索結果リストの選択時の処理を設定します
     */
    @Override
    protected void CreateInit() {
        super.CreateInit();
        medicineRecord = new MedicineRecord();
        resultList = (ListView) findViewById(ViewIds.result_list);
        resultContainer = (FrameLayout) findViewById(ViewIds.result_frame);
        messageView = (TextView) findViewById(ViewIds.result_message);
        keywordInput = (EditText) findViewById(ViewIds.keyword_input);

        // Starts with the list hidden and the message frame shown.
        resultList.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        // A non-null list is what lets setSearchData accept results.
        searchResults = new ArrayList<MedicineItem>();
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // 選択した薬品の情報を呼び出し元へ返します
            	Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // position indexes searchResults directly. This holds because showSearchResults
                // builds the adapter rows from this same list, in the same order.
                if(searchResults != null){
                    bundle.putString("MED_SEARCH",searchResults.get(position).getSalesName()); // 薬品名を設定
                    // HOTコードを設定
                    if(searchResults.get(position).getHotCode() != null ) {
                    	// A null HOT code becomes "", so the caller always gets a string. Unlike
                    	// YJ and PM, a blank but non-null HOT code is passed through as is.
                    	bundle.putString("MED_HOTCODE", searchResults.get(position).getHotCode());  // HOTコード
                    } else {
                    	 bundle.putString("MED_HOTCODE", "");  // HOTコード
                    }
                    // YJコードを設定
                    if(searchResults.get(position).getYjCode() == null || searchResults.get(position).getYjCode().trim().equals("")) {
                    	// Null or whitespace-only YJ codes collapse to "". For example, "  " is
                    	// returned as "".
                    	bundle.putString("MED_YJCODE", ""); // YJコード
                    } else {
                    	bundle.putString("MED_YJCODE", searchResults.get(position).getYjCode()); // YJコード
                    }
                    // 薬価コードを設定
                    if(searchResults.get(position).getPmCode() != null && !searchResults.get(position).getPmCode().trim().equals("")) {
                    	bundle.putString("MED_PMCODE", searchResults.get(position).getPmCode());  // 薬価コード
                    } else {
                    	bundle.putString("MED_PMCODE", "");  // 薬価コード
                    }
                }
                else{
                    // With no list, the screen still returns RESULT_OK, with all four extras
                    // empty.
                    bundle.putString("MED_SEARCH",""); // 薬品名を設定
                    bundle.putString("MED_HOTCODE", "");  // HOTコード
                    bundle.putString("MED_YJCODE", ""); // YJコード
                    bundle.putString("MED_PMCODE", "");  // 薬価コード
                }
                intent.putExtras(bundle);
                // The result must be set before finish so the caller receives it.
                setResult(Activity.RESULT_OK,intent);
                finish();

            }
        }); // resultList.setOnItemClickLisren

    }


	    /**
	     * 取得した薬品リストを画面に表示します
	     */
	    private void showSearchResults() {
	        // Shows the message branch when the list is null or a keyword was stored. For example,
	        // setSearchData(list, "No match") leaves the list empty and stores the text, so the
	        // frame shows "No match".
	        if ( (null == searchResults) || (searchKeyword.length() >0) ) {
	            resultContainer.setVisibility(View.VISIBLE);
	            resultList.setVisibility(View.GONE);
	            messageView.setText(searchKeyword);
	        }
	        else {
	            // Each row map uses the keys that the from-array below binds to the row's two
	            // TextViews; the maker text gets the maker_label resource prepended.
	            List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
	            for (int i = 0; i < searchResults.size(); i++) {
	                Map<String, String> itemMap = new HashMap<String, String>();
	                itemMap.put("sales_name_text", searchResults.get(i).getSalesName());
	                itemMap.put("maker_text", getResources().getString(StringIds.maker_label) + searchResults.get(i).getMaker());
	                mapList.add(itemMap);
	            }

	            adapter = new SimpleAdapter(this, mapList, LayoutIds.medicine_search_item,
	                    new String[] { "sales_name_text", "maker_text" }, new int[] { ViewIds.sales_name_text, ViewIds.maker_text });
	            resultList.setAdapter(adapter);
	            // With zero rows, visibility is left as it was, so the frame keeps whatever text
	            // it last had.
	            if (mapList.size() > 0) {
	                resultList.setVisibility(View.VISIBLE);
	                resultContainer.setVisibility(View.GONE);
	            }
	        }
	    } // end of showSearchResults

	    /**
	     * 表示内容をクリアします
	     */
	    private void clearResults() {
	        // Acts only once an adapter exists, that is, after showSearchResults has built one.
	        if ( (null != searchResults) && (null != adapter) ) {
	            List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
	            // Empties the shared list object itself. If setSearchData adopted a caller's list,
	            // that caller's list is emptied too.
	            searchResults.clear();
	            adapter = new SimpleAdapter(this, mapList, LayoutIds.medicine_search_item,
	                    new String[] { "sales_name_text", "maker_text" }, new int[] { ViewIds.sales_name_text, ViewIds.maker_text });
	            adapter.notifyDataSetChanged();
	            resultList.setAdapter(adapter);
	        }
	    } //end of clearResults

	    /**
	     * 薬品名を検索します
	     */
	    private void searchMedicine() {

	        try{

	        final String keyword;
	        // The searching message appears before the network check and the task start.
	        messageView.setText(getString(StringIds.searching_message));
	        clearResults();
	        // Resets the keyword so a message from an earlier search does not hide the new
	        // results.
	        searchKeyword = "";
	        //ネットワーク接続を確認します
	        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        // A null active network means no connection: the error is shown and no task is
	        // started.
	        if (null == cm.getActiveNetworkInfo()) {
	            // ネットワーク接続不可の場合メッセージを表示して終了する
	            messageView.setText(getString(StringIds.network_error_message));
	            resultList.setVisibility(View.GONE);
	            resultContainer.setVisibility(View.VISIBLE);
	            return;
	        } //ネットワークに接続できている場合は検索キーワードを取得します
	        // Reads the current field text as the search keyword.
	        keyword =  String.valueOf(keywordInput.getText());
	        // 非同期タスクを実行します

	            MedicineSearchTask task = new MedicineSearchTask(this, keyword);
	            // When the task finishes, this callback redraws from the static fields that
	            // setSearchData filled.
	            task.setCallback(new MedicineSearchTask.SearchCallback() {
	                @Override
	                public void onFinished(Long result) {
	                    super.onFinished(result);
	                    // 結果を表示します
	                    showSearchResults();
	                }
	            });
	            task.execute();
	        } catch(Exception e){
	            e.getMessage();
	        }

	   } // end of searchMedicine


    /**
     * 検索ボタン押下時 薬品名を検索します
     *
     * @param view Viewオブジェクト
     */
    public void BtnSearch_Click(View view) {
        try{
              InputMethodManager imManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard using the pressed button's window token before searching.
            imManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
       searchMedicine();

        } catch(Exception e) {
      	  Log.e("BtnSearch_Click", e.getMessage());
      	  e.getMessage();
      	}
    }


    /**
     * 戻るボタン押下時 検索結果をクリアして画面を閉じます
     *
     * @param view Viewオブジェクト
     */
    @Override
    public void BtnBack_Click(View view) {

        try{
        	// If searchResults is already null, clear throws and the catch still calls finish, so
        	// the screen closes either way.
        	searchResults.clear();
	        searchResults = null;
            finish();
        } catch(Exception e){
        	 finish();
        }
    }

    /**
     * 手入力ボタン 薬品入力ダイアログ表示関数
     *
     * @param view Viewオブジェクト
     */
    public void BtnInput_Click(View view) {
        try{
           // Id 1 matches the medicine-name case in onCreateDialog.
           showDialog(1);
   	  } catch(Exception e){
   	  }
    }

    /**
     * 薬品入力機能
     *
     */
    @Override
    protected Dialog onCreateDialog(final int dialogId) {
		int inputType,inputLength;
		String inputTitle,inputMessage,inputValue;
        try {
        switch (dialogId) {
        case 1: // 薬品名
            inputTitle  = getString(StringIds.medicine_input_title);
            inputMessage= getString(StringIds.medicine_input_message);
            inputType = textInputType;
            // The medicine name is capped at 50 characters through the LengthFilter in
            // buildInputDialogView.
            inputLength = 50;
            inputValue = medicineRecord.getMedicineName();
            break;
        default: // その他あれば
            inputTitle  = "";
            inputMessage= "";
            // Other ids get an empty title and code 0, which matches no input-type branch, so the
            // EditText keeps its default type, with a length limit of 0.
            inputType = 0;
            inputLength = 0;
            inputValue = "";
            break;
        } //End Of Switch

        // The view is a LinearLayout with the message TextView at child 0 and the EditText at
        // child 1; the OK handler depends on that order.
        final View inputView = buildInputDialogView(inputMessage, inputLength, inputType, inputValue);
        // ダイアログを作成
        Dialog myDailog = new AlertDialog.Builder(this)
        .setIcon(0)
        // ダイアログのタイトルを設定
        .setTitle(inputTitle)
        // ダイアログにカスタムViewを設定します(この場合LinearLayout)
        .setView(inputView)
        // はいボタンの設定
        .setPositiveButton(StringIds.positive_button,
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Child 1 is the EditText added second in buildInputDialogView.
            EditText text = (EditText) ((LinearLayout)inputView)
            .getChildAt(1);
            String   strDisp  = text.getText().toString();
            // Leading and trailing spaces are dropped from the typed name.
            strDisp = strDisp.trim();

            // Removing the dialog, rather than just dismissing it, makes the next showDialog(1)
            // rebuild it with fresh text.
            removeDialog(dialogId);

            // 入力した薬品名を呼び出し元へ返します
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
                                     // 薬品名を設定
            bundle.putString("MED_SEARCH", strDisp);
                                     // HOTコードを設定
            bundle.putString("MED_HOTCODE", "");
            // Only MED_SEARCH and MED_HOTCODE are set here; unlike a list pick, MED_YJCODE and
            // MED_PMCODE are absent.
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
            }
        })
        // いいえボタンの設定
        .setNegativeButton(StringIds.negative_button,
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            // ダイアログを取り除く
            removeDialog(dialogId);
            }
        })
        .create();
        return myDailog;

        } catch(Exception e){
              // エラー処理無し
        	e.getMessage();
        	// Returns null when building fails.
        	return null;
        }

    }

    /**
     * ダイアログのビュー成形
     *
     */
    private View buildInputDialogView(String message,
            int maxLength, int inputType, String initValues) {

    try{

    // scaledDensity scales the margins. For example, at 2.0 the vertical margin is 10 px and the
    // horizontal margin is 20 px.
    DisplayMetrics metrics = new DisplayMetrics();
    Display display = getWindowManager().getDefaultDisplay();
    display.getMetrics(metrics);
    float fontScale = metrics.scaledDensity;


    //表示メッセージ
    LinearLayout linearLayout = new LinearLayout(this);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    LayoutParams params;
    LayoutParams params1;
    int vMarginSp = (int) (5 * fontScale);
    int hMarginSp = (int) (10 * fontScale);
    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.setMargins(hMarginSp, vMarginSp, hMarginSp, 0);

    // The EditText spans the dialog's width, while the message only wraps its own text.
    params1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    params1.setMargins(hMarginSp, vMarginSp, hMarginSp, 0);

    TextView dpyMessage= new TextView(this);
    dpyMessage.setTextSize(16.0F);
    dpyMessage.setText(message);
    dpyMessage.setGravity(Gravity.LEFT);

    // 入力エリア
    EditText editText = new EditText(this);
    editText.setText(initValues);
    // Each code maps to an Android input class and flags; code 6 gives a visible-password text
    // field.
    if (inputType == textInputType) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
    } else if (inputType == multilineInputType) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    } else if (inputType == numberInputType) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    } else if (inputType == decimalInputType) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    } else if (inputType == emailInputType) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    } else if (inputType == secretInputType) {
        // パスワード（表示あり）
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    InputFilter[] inputFilterArray = new InputFilter[1];
    // Caps the text at maxLength characters.
    inputFilterArray[0] = new InputFilter.LengthFilter(maxLength);
    editText.setFilters(inputFilterArray);
    editText.setGravity(Gravity.FILL_HORIZONTAL);

    // The add order fixes the child indices that the OK handler reads.
    linearLayout.addView(dpyMessage, params);
    linearLayout.addView(editText, params1);

    return linearLayout;
    }
    catch(Exception e) {

    }
    // Null is returned when any step above throws.
    return null;
    }

    /**
     * Does nothing while searchResults is null. Otherwise it empties the current list; an empty
     * searchStr adopts searchList by reference, while any other text is stored as searchKeyword
     * and the list stays empty.
     */
    public static void setSearchData(ArrayList<MedicineItem> searchList, String searchStr) {
    	try {

    	    // 既に情報が残っている場合一旦クリア
    	    if(searchResults == null) {
    	       return;
    	    }

    		searchResults.clear();

       		if(searchStr.equals("") || searchStr.length() <= 0) {
       		   searchResults = searchList;
        	} else {
        	   searchKeyword = searchStr;
        	}
    	} catch(Exception e) {
    		e.getMessage();

    	}

    }

    /**
     * Adds nothing beyond the superclass's resume handling.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

} // End Of class MedicineSearchInput
