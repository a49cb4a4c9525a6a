package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of the graph screens (a graph wider than the display is dragged sideways).
 * A listener set with setOnScrollViewListener hears of each scroll position change.
 */
public class MyTouchScrollView extends HorizontalScrollView {

    public interface OnScrollViewListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollViewListener scrollViewListener;

    public MyTouchScrollView(Context context) {
        super(context);
    }

    public MyTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
