package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of the graph screens (a graph wider than the display is dragged sideways).
 */
public class MyTouchScrollView extends HorizontalScrollView {

    public MyTouchScrollView(Context context) {
        super(context);
    }

    public MyTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
