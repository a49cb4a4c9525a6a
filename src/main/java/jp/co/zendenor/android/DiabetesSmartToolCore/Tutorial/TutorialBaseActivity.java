/*
 * Drives the paged tutorial screens: subclasses give one image id per page through
 * getPageImageIds, and a ViewFlipper of up to sixteen page views shows them. The prev/next buttons
 * and horizontal flings both set slide animations, flip, then call refreshPageViews, which lights
 * the current indicator and keeps only the current, previous and next images loaded. Subclasses
 * call setContentView and then CreateInit, which finds the views and sets the static prefs;
 * onDestroy clears the page images.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AnimIds;

public abstract class TutorialBaseActivity extends BaseActivity4 implements GestureDetector.OnGestureListener {

	/** Preferences */
	protected static SharedPreferences prefs;


	protected ViewFlipper pageFlipper;

	protected GestureDetector gestureDetector;

	/**
	 * Compared by identity in ButtonLeftRight_Click to pick the flip direction.
	 */
	protected Button prevButton;
	protected Button nextButton;

	/**
	 * Indicator, page view and page image ids are parallel arrays of sixteen; index i in each
	 * refers to the same page, which caps getPageImageIds at sixteen entries.
	 */
	protected final int[] indicatorIds = new int[] { ViewIds.pageIndicator1, ViewIds.pageIndicator2, ViewIds.pageIndicator3, ViewIds.pageIndicator4, ViewIds.pageIndicator5, ViewIds.pageIndicator6, ViewIds.pageIndicator7, ViewIds.pageIndicator8, ViewIds.pageIndicator9, ViewIds.pageIndicator10, ViewIds.pageIndicator11, ViewIds.pageIndicator12, ViewIds.pageIndicator13, ViewIds.pageIndicator14, ViewIds.pageIndicator15, ViewIds.pageIndicator16 };

	private int pageCount(){
		return this.getPageImageIds().length;
	}

	/**
	 * Page i's image is set into pageImageViewIds[i] when page i or a neighbour is shown; an empty
	 * array leaves every indicator and image untouched.
	 */
	protected abstract int[] getPageImageIds();

	protected final int[] pageViewIds = new int[] { ViewIds.tutorialPage1, ViewIds.tutorialPage2, ViewIds.tutorialPage3, ViewIds.tutorialPage4, ViewIds.tutorialPage5, ViewIds.tutorialPage6, ViewIds.tutorialPage7, ViewIds.tutorialPage8, ViewIds.tutorialPage9, ViewIds.tutorialPage10, ViewIds.tutorialPage11, ViewIds.tutorialPage12, ViewIds.tutorialPage13, ViewIds.tutorialPage14, ViewIds.tutorialPage15, ViewIds.tutorialPage16 };

	protected final int[] pageImageViewIds = new int[] { ViewIds.tutorialPageImage1, ViewIds.tutorialPageImage2, ViewIds.tutorialPageImage3, ViewIds.tutorialPageImage4, ViewIds.tutorialPageImage5, ViewIds.tutorialPageImage6, ViewIds.tutorialPageImage7, ViewIds.tutorialPageImage8, ViewIds.tutorialPageImage9, ViewIds.tutorialPageImage10, ViewIds.tutorialPageImage11, ViewIds.tutorialPageImage12, ViewIds.tutorialPageImage13, ViewIds.tutorialPageImage14, ViewIds.tutorialPageImage15, ViewIds.tutorialPageImage16 };

	/** 戻るボタン */
	public void BtnBack_Click(View view) {
		finish();
	}

    /** < ボタンと > ボタンをクリック */
	public void ButtonLeftRight_Click(View view) {
		try {
	        //Flipper Animationの設定
			if (view == prevButton) {
	    	   	pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, AnimIds.prevPageIn));
	           	pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, AnimIds.prevPageOut));
	            //前の画面に遷移
	           	pageFlipper.showPrevious();
			}

			if (view == nextButton) {
	            //Flipper Animationの設定
	            pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, AnimIds.nextPageIn));
	           	pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, AnimIds.nextPageOut));
	            //次の画面に遷移
	            pageFlipper.showNext();
			}

            //表示更新
            refreshPageViews();
		} catch (Exception ex) {
		}
	}

	protected void refreshPageViews() {
		try {
			// Turns off only the first pageCount indicators; any beyond that keep the colour the
			// layout gives them.
			for(int i = 0; i < pageCount(); i++)
				findViewById(indicatorIds[i]).setBackgroundColor(getResources().getColor(ColorIds.pageIndicatorOff));

			for(int i = 0; i < pageCount(); i++) {
				// The current page is found by matching the flipper's shown child id against
				// pageViewIds; if none matches, all indicators stay off and no image changes.
				if (pageFlipper.getCurrentView().getId() == pageViewIds[i]) {
					// Example with seven pages: on page 0 the images for pages 0, 6 and 1 are
					// loaded; on page 6 those for 6, 5 and 0, matching the flipper's wrap-around.
					findViewById(indicatorIds[i]).setBackgroundColor(getResources().getColor(ColorIds.pageIndicatorOn));

					// Clears every page image first so at most three drawables stay loaded at a
					// time.
					for(int j = 0; j < pageCount(); j++) {
						// 画像リソースをクリア
						ImageView imageView = (ImageView) findViewById(pageImageViewIds[j]);
						imageView.setImageDrawable(null);
						imageView.setBackgroundDrawable(null);
					}

					// 現在の画像リソースを指定
					((ImageView) findViewById(pageImageViewIds[i])).setImageResource(getPageImageIds()[i]);

					// 前の画像リソースを指定
					if (i == 0 )
						((ImageView) findViewById(pageImageViewIds[pageCount() - 1])).setImageResource(getPageImageIds()[pageCount() - 1]);
					else
						((ImageView) findViewById(pageImageViewIds[i - 1])).setImageResource(getPageImageIds()[i - 1]);

					// 次の画像リソースを指定
					if (i == pageCount() - 1 )
						((ImageView) findViewById(pageImageViewIds[0])).setImageResource(getPageImageIds()[0]);
					else
						((ImageView) findViewById(pageImageViewIds[i + 1])).setImageResource(getPageImageIds()[i + 1]);

					break;
				}
			}
		} catch (Exception ex) {
		}
	}

    /**
     * Must run after setContentView; it finds the flipper and buttons and ends with
     * refreshPageViews so the first indicator and images are set on entry.
     */
    @Override
    protected void CreateInit() {
       	super.CreateInit();

        // Static, so shared by all tutorial activities; subclasses such as
        // TutorialActivity_AppStart read it right after this call.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

       	//ViewFlipperの取得
    	pageFlipper = (ViewFlipper) findViewById(ViewIds.tutorialFlipper);

        //GestureDetectorの作成
        gestureDetector = new GestureDetector(this, this);

        //< ボタンの取得
        prevButton = (Button) findViewById(ViewIds.tutorialPrevButton);
        //> ボタンの取得
        nextButton = (Button) findViewById(ViewIds.tutorialNextButton);

        //表示更新
        refreshPageViews();

    }

    /**
     * Sets no layout; each subclass sets its own and then calls CreateInit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void onDestroy() {
		// 画像データ解放

		for(int i = 0; i < pageCount(); i++) {
			// 画像リソースをクリア
			ImageView imageView = (ImageView) findViewById(pageImageViewIds[i]);

			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		}

		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		boolean result = false;
		//横方向の速度が縦方向より大きく、かつ300を超える場合のみページめくり
		if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 300) {
			// Direction comes from positions: a swipe from x 400 to x 100 with velocityX -800 and
			// velocityY 200 passes the check above and shows the next page; moving right shows the
			// previous one.
			if (event1.getX() < event2.getX()) {
				pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, AnimIds.prevPageIn));
				pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, AnimIds.prevPageOut));
				pageFlipper.showPrevious();
			} else {
				pageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, AnimIds.nextPageIn));
				pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, AnimIds.nextPageOut));
				pageFlipper.showNext();
			}

			result = true;

            //表示更新
            refreshPageViews();
		}

		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Feeds touches that reach the activity to the detector, which calls onFling; returning
		// false leaves the event unconsumed.
		gestureDetector.onTouchEvent(event);

		return false;
	}

}
