/*
 * Shows the meal records in a date range as swipeable pages, one page per meal with its photo,
 * time, carbohydrate and calorie totals and comment. onCreate reads the start date, optional end
 * date and starting page from the launching intent, then populateFlipper loads the records and
 * builds one inflated page per record. Swipes on the flipper move between pages and keep index in
 * step with the page shown, wrapping at both ends. The edit button opens the meal editor for the
 * page at index, and needReload makes onWindowFocusChanged rebuild the pages when this screen
 * regains focus.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.db.MealRecord;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AnimIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import helpers.AppInitializer;

public class GraphDisp01_Land_ImgView extends BaseActivity implements OnTouchListener {

	/**
	 * year/month/day and year2/month2/day2 bound the loaded date range; index is the page shown
	 * and is also the list position handed to the editor; itemCount is the number of loaded
	 * records.
	 */
	private int year, month, day, year2, month2, day2, index, itemCount;
	/**
	 * These view fields are overwritten for each page built in populateFlipper, so after the loop
	 * they refer to the views of the first page.
	 */
	private TextView dateTimeText, editSelectedMeal, commentText, pictureLabel;
	private ImageView mealImage, pictureImage;
	private ViewFlipper flipper;
	private ImageButton pictureButton;
	private LayoutInflater inflater;
	private LinearLayout itemLayout;
	/**
	 * X position where the current touch began and where it ended, compared in onTouch to detect a
	 * swipe.
	 */
	private float  touchDownX, touchX;
	/**
	 * Set when the editor is opened, so the pages are rebuilt from the database once focus comes
	 * back.
	 */
	private boolean needReload;
	private boolean isLoaded = false;

	/**
	 * Meal-type icon edge in dp; populateFlipper multiplies it by the display density to get
	 * pixels.
	 */
	private static final int CELL_IMAGE_SIZE= 20;


	/**
	 * Reported to the caller as the "edit" extra, so it can tell whether the editor was opened
	 * from here.
	 */
	private  boolean edited = false;

	/**
	 * Ends the screen with RESULT_OK and the edited flag; every exit path here goes through this
	 * method.
	 */
	private void finishWithResult(){
		Intent intent = new Intent();
		intent.putExtra("edit", edited);
		setResult(Activity.RESULT_OK,intent);
		finish();
		return;
	}

	private void CreateInit(){

	      try{
	        needReload = false;
              		itemCount = 0;

	        flipper = (ViewFlipper) findViewById(ViewIds.imageFlipper);
	        inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        itemLayout = null;
	        flipper.setOnTouchListener(this);

	         Bundle extras = this.getIntent().getExtras();
	         if(extras != null){

	        	 	 // Bundle.getInt yields 0 for a missing key, so these fields are 0 when the
	        	 	 // caller did not send them.
	        	 	 year = extras.getInt("YEAR");
	        	 month = extras.getInt("MONTH");
	               day = extras.getInt("DAY");

	        try{  year2  = extras.getInt("YEAR2");
	               month2  = extras.getInt("MONTH2");
	               day2  = extras.getInt("DAY2");
	        }catch(Exception e){
	        	  year2 = year;
	  	        month2 = month;
	  	        day2 = day;
	        }

	               // An absent or zero end date turns the range into a single day, e.g.
	               // YEAR/MONTH/DAY only gives year2=year, month2=month, day2=day.
	               if((year2 == 0) || (month2 == 0) ||(day2 == 0)){
	            	     year2 = year;
	       	             month2 = month;
	       	             day2 = day;
	               }

	               // Starting page; populateFlipper clamps it to the last record when it is too
	               // large.
	               index = extras.getInt("INDEX");



	         }else{
	        	//データ取得非所
	        	   //元の画面に戻る
	        	 finishWithResult();
	         }

	          populateFlipper();


	      }catch(Exception e){}

	}

	/**
	 * Reloads the records in the date range and rebuilds every page from scratch, so it can be
	 * called again after an edit without duplicating pages.
	 */
	private void populateFlipper() {

		 try{

			  ArrayList<MealRecord> mealList = new ArrayList<MealRecord >();

			  MealRecord mealData   = new MealRecord();

			  mealList.clear();
			  flipper.removeAllViews();

			 // The final argument and the record order come from MealRecord; the page order below
			 // follows this list directly.
			 boolean result = mealData.loadRangeFiltered(mealList, year, month, day, year2, month2, day2, true);
			//DBより素材のデータをロード
			 itemCount = mealList.size();
		   if(result){

			//データがない場合には元の画面に戻る
             if(itemCount == 0){

            	 finishWithResult();
             }

	   			// The loop walks the list backwards and inserts each page at position 0, so page i
	   			// ends up holding record i: for records A, B, C the flipper goes C, then B, C,
	   			// then A, B, C.
	   			for(int i = mealList.size()-1; i >= 0 ; i--){

	   				itemLayout = (LinearLayout) inflater.inflate(LayoutIds.mealImageItem, null);

	   				 pictureImage =(ImageView)itemLayout.findViewById(ViewIds.mealPicture);
	   				 mealImage =  (ImageView)itemLayout.findViewById(ViewIds.mealTypeIcon);
	   				 dateTimeText =(TextView)itemLayout.findViewById(ViewIds.mealDateTime);
	   				 editSelectedMeal =(TextView)itemLayout.findViewById(ViewIds.mealNutrition);
	   				 commentText =  (TextView)itemLayout.findViewById(ViewIds.mealComment);
	   				 pictureLabel = (TextView)itemLayout.findViewById(ViewIds.noPictureLabel);

	   				 this.pictureButton = (ImageButton)itemLayout.findViewById(ViewIds.editButton);

                    // The listener ignores which page it belongs to and edits the record at index,
                    // which the swipe handling keeps equal to the displayed page.
                    pictureButton.setOnClickListener(new OnClickListener() {

               			@Override
               			public void onClick(View v) {

               				openMealEditor();

               			}
               		});


             // Records without picture data show the "no picture" label in place of the image.
             if(mealList.get(i).getPicData() == null){

            	 pictureImage.setVisibility(View.GONE);

            	 pictureLabel.setVisibility(View.VISIBLE);
             }else{

            	 pictureImage.setVisibility(View.VISIBLE);
            	 pictureLabel.setVisibility(View.GONE);

            	 pictureImage.setImageBitmap(mealList.get(i).getPicBitmapRef().get());

             }


	   				 dateTimeText.setText(mealList.get(i).getDisplayDate() + " " + mealList.get(i).getTimeText());
	   				 editSelectedMeal.setText( mealList.get(i).getCarboText() + getText(StringIds.carboUnit)+" / " + mealList.get(i).getCalorieText() + getText(StringIds.calorieUnit));
	   				 commentText.setText(mealList.get(i).getComment());

	   				 mealImage.setImageBitmap(MealRecord.loadScaledIcon(this, mealList.get(i).getMealType(), (int)( CELL_IMAGE_SIZE*getMetrics().density), true));

	   		    flipper.addView(itemLayout, 0);

	   				}

	   			      // An index past the end moves to the last page.
	   			      if(index >= mealList.size() && mealList.size() > 0){
	   			    	// Example: INDEX 5 with 3 records gives index 2, the last page.
	   			    	index = mealList.size() - 1;
	   			      }
	   			      if(index < mealList.size()){
	   			    	flipper.setDisplayedChild(index);
	   			      }

	   			}

             System.gc();

	        }catch(Exception e){}

	}


	/**
	 * Loads the range again so the record is read fresh, then starts MealInput with that record's
	 * fields as extras.
	 */
	public void openMealEditor(){

		needReload = true;

		try{

		   	MealRecord mealData = new MealRecord();

		   	 ArrayList<MealRecord> mealList = new ArrayList<MealRecord>();

		   	 mealList.clear();

		   	boolean result = mealData.loadRangeFiltered(mealList, year, month, day, year2, month2, day2, true);

		   	 //現在進行形のデータがなくなった場合のみ、あたらしくデータを表示する。
		   	 //最終データを編集して、一つ前のデータを表示、そのデータが削除された場合
		   	 if(mealList.size() > 0 && index == mealList.size()){

		   		 index --;

		   	 }


		 	 if(result && index < mealList.size()){

					edited = true;

		   	     Intent intent = new Intent(Intent.ACTION_MAIN);

		   	     intent.putExtra("FromActivity", "DailyGraphAddMeasMenu");

		     	 intent.putExtra("MeasID", mealList.get(index).getRecordId());

		   	     intent.putExtra("MeasYear", mealList.get(index).getYear9() );
		   	     intent.putExtra("MeasMonth" ,mealList.get(index).getMonth9() );
		   	     intent.putExtra("MeasDay" , mealList.get(index).getDay());
		   	     intent.putExtra("MeasHour", mealList.get(index).getMeasHour());
		   	     intent.putExtra("MeasMinute",mealList.get(index).getMeasMinute());
		   	     intent.putExtra("CarboDT",mealList.get(index).getCarbo());
		   	     intent.putExtra("CalorieDT", mealList.get(index).getCalorie());
		   	     intent.putExtra("Comment", mealList.get(index).getComment());
		   	     intent.putExtra("MealType", mealList.get(index).getMealType());
		   	     intent.putExtra("CallingDailyDialog", true);

		   	     if(mealList.get(index).getPicData() == null){

		   	    	 intent.putExtra("PicMealFlg", "no");

		   	     }else{

		   	    	 intent.putExtra("PicMealFlg", "ok");

		   	    	 // The picture bytes travel through shared AppState rather than the intent; a
		   	    	 // clone is stored so the editor gets its own array.
		   	    	 AppState.takePicMealData = mealList.get(index).getPicData().clone();
		   	     }

		   	     Log.i("GraphDisp01","call MealInput!!");

		   	     intent.putExtra("RecipeID",mealList.get(index).getRecipeId());

		   	     intent.setClassName(AppConstants.packageName,
		   	    		 "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput");

		   	    startActivity(intent);

		   	 }

		}
		  catch(Exception e){

			  // On any failure the reload flag is cleared and the screen closes with its result.
			  e.getMessage();
			  needReload = false;
			  finishWithResult();
		  }


	}


	public void BtnBack_Click(View w)
	{
		try{
			finishWithResult();
		}catch(Exception e){}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppInitializer.initialize(this);

		setContentView(LayoutIds.mealImageView);

		CreateInit();


	}

	/**
	 * 戻るボタンで前画面へ遷移
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes through finishWithResult so the caller still receives the edited flag.
		if(keyCode == KeyEvent.KEYCODE_BACK){

			 finishWithResult();

			return false;

		}


		return super.onKeyDown(keyCode, event);
	}

@Override
public boolean onTouch(View view, MotionEvent event) {


	// Masking with ACTION_MASK strips the pointer index bits so multi-touch events still match the
	// cases below.
	switch(event.getAction() &  MotionEvent.ACTION_MASK){

	case MotionEvent.ACTION_DOWN:
		touchDownX = event.getX();
		break;

	case MotionEvent.ACTION_MOVE:
		 break;

	case MotionEvent.ACTION_UP:

		touchX = event.getX();

		// A swipe counts only when the finger moves more than a tenth of the flipper width;
		// left-to-right shows the previous page.
		if(touchDownX < touchX && Math.abs(touchDownX-touchX)>flipper.getWidth()*0.1){

			//一件しかない場合,何もしない
			if(itemCount <= 1){

				return true;
			}

			flipper.setInAnimation(AnimationUtils.loadAnimation(this, AnimIds.prevIn));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, AnimIds.prevOut));
			flipper.showPrevious();

			System.gc();

			// Wraps index with the flipper: from page 0, index becomes itemCount and then
			// itemCount - 1, the last page.
			if(this.index == 0){

				this.index = itemCount;
			}

			this.index --;

		}
		else if(touchDownX > touchX && Math.abs(touchDownX-touchX)>flipper.getWidth()*0.1){

			//一件しかない場合,何もしない
			if(itemCount <= 1){

				return true;
			}

			flipper.setInAnimation(AnimationUtils.loadAnimation(this, AnimIds.nextIn));
			 flipper.setOutAnimation(AnimationUtils.loadAnimation(this, AnimIds.nextOut));
			 flipper.showNext();

			System.gc();

			 // From the last page, the next page wraps to 0, matching showNext.
			 if(this.index == itemCount-1){

			  this.index = 0;
			 }else{

				 this.index ++;
			 }
			}

		else{

			// A release that is not a long enough horizontal swipe, such as a tap, closes the
			// screen.
			finishWithResult();
		}

		return true;

	case	MotionEvent.ACTION_CANCEL:
		touchX = event.getX();

		// A cancelled gesture can still flip the page, and index follows it as on release.
		if(touchDownX < touchX && Math.abs(touchDownX-touchX)>flipper.getWidth()*0.1){

			flipper.setInAnimation(AnimationUtils.loadAnimation(this, AnimIds.prevIn));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, AnimIds.prevOut));
			flipper.showPrevious();

			if(this.index == 0){

				this.index = itemCount;
			}

			this.index --;
		}
		else if(touchDownX > touchX && Math.abs(touchDownX-touchX)>flipper.getWidth()*0.1){

			flipper.setInAnimation(AnimationUtils.loadAnimation(this, AnimIds.nextIn));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, AnimIds.nextOut));
			flipper.showNext();

			if(this.index == itemCount-1){

				this.index = 0;
			}else{

				this.index ++;
			}

		}
		else{

			// A cancelled gesture too short to count as a swipe does nothing, unlike a release,
			// which closes the screen.
			return true;
		}

		System.gc();
		break;

}

	return true;
}

@Override
public void onWindowFocusChanged(boolean hasFocus) {

     super.onWindowFocusChanged(hasFocus);

       if(needReload && hasFocus){
     	 //データの更新が発生した場合画面をリロード
     	 //リロードしたらフラグをクリア
    	   needReload = false;
     	// Rebuilds the pages from the database; index is kept, so the same position is shown again
     	// or clamped to the new last page.
     	populateFlipper();
       }

   }


}
