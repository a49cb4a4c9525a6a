/*
 * Shows the terms of use and, on agreement, saves a consent flag in the default shared
 * preferences, then opens either the search screen or the recipe info screen for the recipe id
 * read from the launching intent. Agreeing sets the lowest bit of PrefTopGraph and declining
 * clears it. When AppState.fromOishiKenko is set, the search screen is started for a result, and a
 * result code of 3 is passed back to this screen's caller.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
* <p>利用規約同意画面Activity</p>
*
*/
public class KiyakuActivity extends BottomNavResumeSubActivity {

	/**
	 * Empty string means no recipe was requested, which sends the agree button to the search
	 * screen.
	 */
	private String _recipeId;
	
	// Activityの生成、終了
	/**
	 * Activity生成時に呼び出される
	 * 
	 * 利用規約を表示する
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.kiyaku_activity);
        initRecipeId(savedInstanceState);
    }
    /**
     * Runs once from onCreate after the layout is set, and leaves _recipeId non-null in both
     * branches.
     */
    protected void initRecipeId(Bundle savedInstanceState) {
    	super.CreateInit();

    	// A restored state reads the recipe id again from the intent.
    	if ((savedInstanceState == null) || savedInstanceState.isEmpty()) {
        	// Intentの取得    		
    		try {
	    		// If the intent has no extras, the call on null throws and the catch stores an
	    		// empty id.
	    		Bundle	extras = getIntent().getExtras();
				_recipeId = extras.getString("RECIPE_ID");
    		} catch(Exception e) {
    			_recipeId = "";
    		}
    	}
    	else {
    		Bundle	extras = getIntent().getExtras();
    		_recipeId = (extras != null && extras.getString("RECIPE_ID") != null) ? extras.getString("RECIPE_ID") : "";
    	}
    }

	/**
	 * 同意ボタン押下時に呼び出される
	 * 
	 * 同意を記録する
	 * 続いて検索画面またはレシピ情報画面を起動する
	 */
	public void BtnDoui_OK(View v) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	

		// 利用規約同意フラグをオンにする
		SharedPreferences.Editor editor = pref.edit();
		// The flag is only staged here and is written by the commit below, together with the graph
		// change.
		editor.putBoolean("OishiKenkoKiyakuFlg", true);
		
		// TOPグラフ
		int topGraph = pref.getInt("PrefTopGraph", 5);
		// Sets the lowest bit only when it is clear, so repeated agreement never adds twice: the
		// default 5 stays 5, and 4 becomes 5.
		if ((topGraph & 1) != 1) {
			editor.putInt("PrefTopGraph", topGraph+1);
		}
		editor.commit();
		
		if (_recipeId.equals("")) {
			// In this case the screen stays open so that onActivityResult can relay the search
			// screen's result and then finish.
			if(AppState.fromOishiKenko){
				startActivityForResult(new Intent(this, SearchActivity.class), 51);
				return;
			}else{
				startActivity(new Intent(this, SearchActivity.class));
			}
		}
		else {
			Intent intent = new Intent(this, RecipeInfoActivity.class);
			intent.putExtra("RECIPE_ID", _recipeId);
			startActivity(intent);
		}
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 51 is the search screen started from the agree button.
		switch (requestCode) {
		case 51:
			if(resultCode == 3){
				setResult(resultCode);
			}
			finish();
			break;


		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	/**
	 * 同意しないボタン押下時に呼び出される
	 * 
	 * 利用規約同意フラグは変更しない
	 * Activityを終了する
	 */
	public void BtnDoui_Cancel(View v) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// TOPグラフ
		int topGraph = pref.getInt("PrefTopGraph", 5);
		// Clears the lowest bit only when it is set: the default 5 becomes 4, while 4 stays
		// unchanged.
		if ((topGraph & 1) == 1) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("PrefTopGraph", topGraph - 1);
			editor.commit();
		}
		finish();
	}
}
