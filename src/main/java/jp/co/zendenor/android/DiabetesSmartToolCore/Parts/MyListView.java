package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List placed inside the screens' scroll views: it does not scroll itself, so setAdapterItems
 * makes it as tall as its first count rows.
 */
public class MyListView extends ListView {
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapterItems(ListAdapter adapter, int count) {
        setAdapter(adapter);
        int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int rows = Math.min(count, adapter.getCount());
        int height = getPaddingTop() + getPaddingBottom() + getDividerHeight() * Math.max(0, rows - 1);
        for (int i = 0; i < rows; i++) {
            View row = adapter.getView(i, null, this);
            row.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    private int rowViewCount;

    /**
     * Keeps the list at most as tall as its first count rows (0, the default: as tall as
     * setAdapterItems makes it); the list then scrolls through the other rows itself.
     */
    public void setRowViewCount(int count) {
        rowViewCount = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (rowViewCount <= 0 || adapter == null || adapter.getCount() <= rowViewCount) {
            return;
        }
        int height = getPaddingTop() + getPaddingBottom() + getDividerHeight() * (rowViewCount - 1);
        for (int i = 0; i < rowViewCount; i++) {
            View row = adapter.getView(i, null, this);
            row.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), Math.min(getMeasuredHeight(), height));
    }
}
