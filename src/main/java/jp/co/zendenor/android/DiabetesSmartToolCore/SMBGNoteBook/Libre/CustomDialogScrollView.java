/*
 * A ScrollView that calls a registered listener whenever a scroll brings its viewport to within
 * scrollBottomMargin pixels of the bottom of its first child.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomDialogScrollView extends ScrollView {
	//イベントリスナーインターフェース
	public interface ScrollToBottomListener{
		public void onScrollToBottom(CustomDialogScrollView scrollView);
	}

	//コンストラクタ
	public  CustomDialogScrollView(Context context) {
		super(context);
	}
	public CustomDialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	//スクロール時に呼ばれるメソッド
	@Override
	protected void onScrollChanged(int x,int y,int oldx,int oldy){
		super.onScrollChanged(x,y,oldx,oldy);
		View view = getChildAt(0);
		// Without a listener or a child there is nothing to report, so the check is skipped.
		if(scrollListener==null || view==null){
			return;
		}
		//最下部にスクロールされたかチェックしてイベントを発生させる
		if(y+getHeight() >= view.getHeight()-scrollBottomMargin){
			scrollListener.onScrollToBottom(CustomDialogScrollView.this);
		}
	}

	public void setScrollToBottomListener(ScrollToBottomListener listener){
		scrollListener=listener;
	}
	public void setScrollBottomMargin(int bottomMargin){
		scrollBottomMargin=bottomMargin;
	}
	private int scrollBottomMargin = 0;
	private ScrollToBottomListener scrollListener;
}
