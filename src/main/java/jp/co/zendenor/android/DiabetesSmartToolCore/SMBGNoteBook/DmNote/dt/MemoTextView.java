/*
 * A single-line, touch-focusable TextView that cuts long text with a trailing ellipsis. It carries
 * a day value and a memo id for its callers.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.dt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MemoTextView extends TextView {

    public MemoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public int getMeasDay() {
        return measDay;
    }

    /**
     * Returns the value set through setMemoID.
     */
    public int getMeasID() {
        return memoId;
    }

    public void setMeasDay(int value) {
        measDay = value;
    }

    public void setMemoID(int value) {
        memoId = value;
    }

    /**
     * Called from the constructor; any exception is swallowed, which leaves the default TextView
     * settings in place.
     */
    private void setupView() {
        try {
            setSingleLine();
            setFocusableInTouchMode(true);
            setEllipsize(TextUtils.TruncateAt.END);
        } catch (Exception ex) {
        }
    }

    private int measDay;
    private int memoId;

    /**
     * Only forwards to TextView and adds no handling of its own.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
            int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

}
