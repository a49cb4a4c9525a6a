/*
 * Carbohydrate menu screen. At creation it sizes the menu row from the screen width, caching the
 * item width and text size in AppState so later screens reuse them. Its click handler starts one
 * of three CarboList screens by class name in a new task.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class CarboMenuActivity extends BottomNavResumeSubActivity {
	
	/**
	 * Used together with itemWidthRatio to derive the shared menu item width.
	 */
	private final int columnCount = 3;
	private final float itemWidthRatio = 0.32f;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void CreateInit() {
		super.CreateInit();
		
		// Runs once per creation, not on resume, so a cached width stays fixed for the life of the
		// process.
		applyLayoutSizing();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void applyLayoutSizing() {
		
		float deviceDensity = getMetrics().density;
		
		int wScr = getDisplayWidth();
		
		// Computed only while still -1. Example: density 2 and width 1080 give spacer 40, then
		// (1040 / 3) = 346 by integer division, times 0.32 = 110.72, truncated to 110.
		if (AppState.menuItemWidth == -1) {
			// 左右の余白を除いた幅から算出
			int spacerWidth = (int)(deviceDensity * 20.0f);
			AppState.menuItemWidth = (int)(((wScr - spacerWidth)/columnCount) * itemWidthRatio);
		}
		
		int hexHeight = (int)(AppState.menuItemWidth * 1.34);
		int visibleHeight = (int)(deviceDensity * 48);
		// With width 110 the height is 147, and 48dp at density 2 is 96, so the row is set to 147;
		// a result at or below 96 keeps the height from the layout.
		if (hexHeight > visibleHeight) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hexHeight);
			LinearLayout menuRow = (LinearLayout)findViewById(ViewIds.carbo_menu_row);
			menuRow.setLayoutParams(lp);
		}
		
		// Applied only if no other code has set a size first.
		if (AppState.menuTextSize == -1) {
			AppState.menuTextSize = 40;
		}
	}	
	
    /**
     * Each branch compares the clicked view to a button by reference, and the checks are
     * independent, so any other view starts nothing.
     */
    public void Carbolist_Menu_Click(View v) {
    	
    	Intent intent;

    	if (v == (Button)findViewById(ViewIds.category_info_button)) {
			// カテゴリー一覧
    		intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboList.CtgInfoActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
    	}    	
    	
    	if (v == (Button)findViewById(ViewIds.menu_add_button)) {
			// メニュー追加
    		intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboList.MenuAddActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
    	}   
    	
    	if (v == (Button)findViewById(ViewIds.menu_info_button)) {
			// メニュー一覧
    		intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboList.MenuInfoActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
    	} 		        
    }
}
