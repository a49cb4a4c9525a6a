/*
 * Lets the user scale one recipe's calories and carbohydrates with a seek bar and then hand the
 * scaled values to meal input. onCreate first moves the recipe values out of static fields on
 * SupportRequest and clears those fields, then CreateInit fills the views from them. A button
 * press starts a background thread that posts a log line built from the displayed values. The
 * press then either starts MealInput for a result, or stores the values in AppState, sets result 3
 * and closes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.http.HttpPostSender;
import FeatureGateOne.ConnectivityChecker;
import app.mail.SupportRequest;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class RecipeArrange extends BottomNavResumeSubActivity {

	private String	recipeId;
	private String	recipeName;
	private float	calories;
	private float	carbo;
	private Bitmap	recipeImage;

 	TextView nameView;
 	TextView calorieView;
 	TextView carboView;
	TextView portionView;
 	SeekBar  seekBar;
 	LinearLayout layoutNormal;
 	LinearLayout layoutAlt;

 	Button btnCancel;
	Button btnInput;
	Button btnSetOne;
	Button btnSetTwo;
	double portionScale;

	/**
	 * Runs on its own thread and sends the recipe id, name and the calorie and carbohydrate texts
	 * shown at the moment of the press. It picks one of two URLs depending on
	 * ConnectivityChecker.isEnabled(), and any failure is swallowed.
	 */
	private Runnable logTask = new Runnable(){
		@SuppressWarnings("static-access")
		public void run() {
			try{
				AppState.urlPrefix = AppConstants.cloudPrefix;
				HttpPostSender	hps;
				if (ConnectivityChecker.isEnabled()) {
					hps = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.healthyMealLogUrl);
				}
				else {
					hps = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.cloudPrefix + AppConstants.healthyMealLogUrl);
				}

	 	        SupportRequest.addDeviceInfo(hps, 4);

	 	        String data = SupportRequest.buildCsvLine(
	 	        		"",
	 	        		"",
	 	        		"",
	 	        		"",
	 	        		"",
	 	        		"",
	 	        		"",
	 	        		recipeId,
	 	        		recipeName,
						(String) calorieView.getText(),
	 	        		(String) carboView.getText(),
	 	        		"");
	 	        hps.addParam("LOG_DATA", data);

			    hps.send();
			}catch(Exception e){}
		}
	};

    /**
     * Each value is read once and its static source is reset in finally, so a later screen does
     * not see stale data. Calories and carbohydrates take the first space-separated token, so "350
     * kcal" gives 350; a missing or unparsable value gives 0.
     */
    private void loadPendingValues() {
		try {
			recipeId = SupportRequest.sessionToken;
		}
		catch (Exception e) {
			recipeId = "";
		}
		finally{
			SupportRequest.sessionToken = "";
		}
		try {
			recipeName = SupportRequest.deviceId;
		}
		catch (Exception e) {
			recipeName = "";
		}
		finally{
			SupportRequest.deviceId = "";
		}
		try {
			recipeImage = SupportRequest.logoBitmap;
		}
		catch (Exception e) {
			recipeImage = null;
		}
		finally{
			SupportRequest.logoBitmap  = null;
		}
		try {
			String	cal[] = SupportRequest.lastResponse.split(" ", 0);
			calories = Float.valueOf(cal[0].trim());
		}
		catch (Exception e) {
			calories = 0;
		}
		finally{
			SupportRequest.lastResponse = "";
		}
		try {
			String carb[] = SupportRequest.serverUrl.split(" ", 0);
			carbo = Float.valueOf(carb[0].trim());
		}
		catch (Exception e) {
			carbo = 0;
		}
		finally{
			SupportRequest.serverUrl =  "";
		}
	}
    
    /**
	 * ボタン押下時処理
	 * 
	 * 
	 * @param v ボタンビュー
	 */
	public void BtnRecipeArrange_Click(View v) {
		// Cancel closes without a result. Any other view not listed here returns without doing
		// anything.
		try {
			if (v == btnCancel) { 
				finish();
				return;
			}
			else if ((v == btnInput) || (v == btnSetOne) || (v == btnSetTwo)) { 
				// ログデータ送信
				new Thread(logTask).start();
				
				Intent intent = new Intent(Intent.ACTION_MAIN);
				Log.i("RecipeArrange", "call MealInput!!");
				// 起動先Activityを指定
				intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput");
				intent.putExtra("Recipe_ID",	recipeId);
				intent.putExtra("Recipe_Name",  recipeName);
				// The calorie text already holds a whole number, so "412" gives the integer 412.
				Double dcalorie = Double.parseDouble((String) calorieView.getText());
				String calory = String.valueOf(Math.round(dcalorie));
				intent.putExtra("Recipe_CalorieDT",Integer.parseInt(calory));
				intent.putExtra("Recipe_CarboDT", Double.parseDouble((String) carboView.getText()));
				// アプリ起動
				if (v == btnInput) {
					// Returns without finishing, so this screen stays under MealInput.
					startActivityForResult(intent, 400);
					return;
				}
				else if(v == btnSetOne){
					// Both set buttons fill the same AppState fields and differ only in
					// AppState.foodInputType.
					AppState.foodInputType = 1;
					AppState.pendingCarbo = (String) carboView.getText();
					AppState.pendingCalorie = calory;
					AppState.pendingFoodName = recipeName;
					AppState.pendingRecipeId = recipeId;
				}else{
					AppState.foodInputType = 2;
					AppState.pendingCarbo = (String) carboView.getText();
					AppState.pendingCalorie = calory;
					AppState.pendingFoodName = recipeName;
					AppState.pendingRecipeId = recipeId;
				}
				// Result code 3 is the value KiyakuActivity relays to its own caller when this
				// screen was reached through it.
				setResult(3);
			}
			else {
				return;
			}
			finish();
		}
		catch (Exception e) {
		}
	}
    
	/**
	 * 初期化
	 */
	@Override
	protected void CreateInit() {

		// Needs recipeImage, recipeName, calories and carbo loaded beforehand, which onCreate
		// ensures; any exception leaves the remaining views unset.
		try {
	        super.CreateInit();
	    	
	    	WindowManager manager = getWindowManager();
            Display display = manager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

	    	ImageView view;
	    	view = (ImageView)findViewById(ViewIds.recipe_image);
	    	view.setImageBitmap(recipeImage);
			int widthPixels = metrics.widthPixels;
			// Scales the image to screen width and keeps its aspect ratio: a 600×400 bitmap on a
			// 1080-pixel-wide screen gets height 400×1080/600 = 720. A zero width is skipped to
			// avoid dividing by zero.
			if (recipeImage != null && recipeImage.getWidth() > 0) {
				view.setLayoutParams(new LinearLayout.LayoutParams(widthPixels,
						(recipeImage.getHeight() * widthPixels) / recipeImage.getWidth()));
			}

	    	nameView = (TextView)findViewById(ViewIds.recipe_name);
	    	nameView.setText(recipeName);

	    	portionView = (TextView)findViewById(ViewIds.portion_text);
	    	seekBar = (SeekBar)findViewById(ViewIds.portion_seekbar);
	    	portionScale = seekBar.getProgress() / 10;
	    	portionView.setText(String.valueOf(portionScale));

	    	int calr = Math.round(calories);
	    	calorieView = (TextView)findViewById(ViewIds.calorie_text);
	    	calorieView.setText(String.valueOf(calr));

	    	carboView = (TextView)findViewById(ViewIds.carbo_text);
	    	carboView.setText(String.valueOf(carbo));

	    	btnCancel = (Button)findViewById(ViewIds.btn_cancel);
	    	btnInput = (Button)findViewById(ViewIds.btn_input);
	    	btnSetOne = (Button)findViewById(ViewIds.btn_set_one);
	    	btnSetTwo = (Button)findViewById(ViewIds.btn_set_two);
	    	layoutNormal = (LinearLayout)findViewById(ViewIds.layout_normal);
	    	layoutAlt = (LinearLayout)findViewById(ViewIds.layout_alt);
	    	// Only one of the two button layouts is shown, chosen by whether the flow came from
	    	// the oishi_kenko path.
	    	if(AppState.fromOishiKenko){
	    		layoutNormal.setVisibility(View.GONE);
	    		layoutAlt.setVisibility(View.VISIBLE);
	    	}else{
	    		layoutNormal.setVisibility(View.VISIBLE);
	    		layoutAlt.setVisibility(View.GONE);
	    	}

	    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
	        	@Override
				public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
	        		// Ten seek-bar steps make one portion. Progress 15 gives 1.5, so 300 kcal
	        		// becomes 450.
	        		portionScale = progress / 10.0;
	        		portionView.setText(String.valueOf(portionScale));

	            	long itemCalori = Math.round(calories * portionScale);
	            	calorieView.setText(String.valueOf(itemCalori));

	                // Carbohydrates are scaled in tenths and rounded, then divided back to keep
	                // one decimal: 40.0 g at 1.5 gives round(400×1.5) = 600, shown as 60.0.
	                double itemCarbo = Math.round((carbo * 10.0F) * portionScale);
	            	carboView.setText(String.valueOf(itemCarbo / 10));
	            }
	    		@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
	    		@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
	        });
		} catch (Exception e) {
		}
	}

	/**
	 * 再開時
	 */
	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.recipe_arrange);
        // Must run before CreateInit, which displays the fields this call fills.
        loadPendingValues();
        CreateInit();
    }

}
