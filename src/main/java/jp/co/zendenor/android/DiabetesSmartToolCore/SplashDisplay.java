/*
 * Shows the startup splash screen for 1.5 seconds, then closes it with a custom transition. Before
 * the timer starts, updateSplashImage may swap in a facility-specific background, logo and
 * facility name read from MedicalFacility; otherwise the layout stays as inflated.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.MedicalFacility;

/**
 * スプラッシュ表示アクティビティ
 * アプリ起動時のスプラッシュ画像を表示し、一定時間後に画面を閉じる。
 */
public class SplashDisplay extends Activity {
	/**
	 * スプラッシュ画像更新
	 * 	医療機関情報からロゴフラグを取得し、ロゴを表示する
	 */
	public void updateSplashImage() {
		try {
			if ( AppState.isDataAvailable() ) {
				//	医療機関情報読み込み
				MedicalFacility    mf = new MedicalFacility();
				// The screen is customised only when AppState reports data and the facility record
				// loads. Otherwise the layout's own images stay, and any exception is swallowed.
				if ( mf.loadAll() ) {
					// Logo flag 0 uses the default background. An empty facility name hides both
					// the logo and the name; a non-empty name makes the logo INVISIBLE, so it
					// still keeps its layout space.
					if ( mf.getLogoFlag() == 0 ) {
						((ImageView)findViewById(ViewIds.splashImage)).setImageResource(DrawableIds.splashDefault);
						if ( mf.getFacilitiesName().length() == 0 ) {
							((ImageView)findViewById(ViewIds.logoImage)).setVisibility(View.GONE);
							((TextView)findViewById(ViewIds.facilityNameText)).setVisibility(View.GONE);
						} else {
							((ImageView)findViewById(ViewIds.logoImage)).setVisibility(View.INVISIBLE);
							((TextView)findViewById(ViewIds.facilityNameText)).setVisibility(View.VISIBLE);
							((TextView)findViewById(ViewIds.facilityNameText)).setText(mf.getFacilitiesNameWithNewlines());
						}
					} else {
						((ImageView)findViewById(ViewIds.splashImage)).setImageResource(DrawableIds.splashWithLogo);

						((ImageView)findViewById(ViewIds.logoImage)).setVisibility(View.VISIBLE);
						Bitmap bmp = mf.getLogoBitmap();
						// Without a bitmap, the logo view keeps whatever image the layout gave it.
						if ( bmp != null ) {
							((ImageView)findViewById(ViewIds.logoImage)).setImageBitmap(bmp);
						}
						if ( mf.getFacilitiesName().length() == 0 ) {
							((TextView)findViewById(ViewIds.facilityNameText)).setVisibility(View.GONE);
						} else {
							((TextView)findViewById(ViewIds.facilityNameText)).setVisibility(View.VISIBLE);
							((TextView)findViewById(ViewIds.facilityNameText)).setText(mf.getFacilitiesNameWithNewlines());
						}
					}
				}
			}

		} catch (Exception er) {
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first because updateSplashImage looks up its views.
		setContentView(LayoutIds.splashDisplay);
		updateSplashImage();
		// 1.5秒後にfinish()を呼び出して画面を閉じる
		new Handler().postDelayed(new Runnable(){
	        public void run() {
	            // 終了
				finish();
				// Called right after finish so the close uses these animations instead of the
				// default ones.
				overridePendingTransition( AnimIds.enterAnim, AnimIds.exitAnim);
	        }
		}, 1500); 
	}
}
