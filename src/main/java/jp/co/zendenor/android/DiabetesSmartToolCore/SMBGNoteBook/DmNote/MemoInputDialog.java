/*
 * Memo entry screen shown as a full-screen dialog on top of MemoInput. A touch outside the
 * window's decor view finishes the activity. The date, the chosen option, the memo text and the
 * image path survive recreation through the Bundle as strings. The picture takes a separate route:
 * onSaveInstanceState parks its bitmap in AppState.cachedBitmap, and onRestoreInstanceState turns
 * it back into JPEG bytes in AppState.pictureData and then clears the cache. The option choice is
 * kept as a 1-based index into imageViews, with 0 for none, and the save and restore methods must
 * agree on that encoding.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class MemoInputDialog extends MemoInput {

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches outside the decor view's hit rectangle close the activity, but the event is
        // still passed on to super either way.
        Rect dialog = new Rect();
        getWindow().getDecorView().getHitRect(dialog);
        if (!dialog.contains((int) event.getX(), (int) event.getY())) {
            finish();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base class's onCreate
        // runs.
        altLayout = true;
        super.onCreate(savedInstanceState);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each value was stored as a string by onSaveInstanceState, and a missing key makes
        // Integer.valueOf throw.
        year = Integer.valueOf(savedInstanceState
                .getString("MeasYear"));
        month = Integer.valueOf(savedInstanceState
                .getString("MeasMonth"));
        day = Integer
                .valueOf(savedInstanceState.getString("MeasDay"));
        updateLabels();

        // s is 1-based, and each pair shows its second image only at index s. With s = 2 over
        // three pairs, imageViews[1][1] shows while [0][0] and [2][0] show. With s = 0, the first
        // image of every pair shows.
        int i = 1;
        int s = Integer.valueOf(savedInstanceState
                .getString("MeasLookingBack"));
        while (i <= imageViews.length) {
            if (s == i) {
                imageViews[i - 1][0].setVisibility(ImageView.GONE);
                imageViews[i - 1][1].setVisibility(ImageView.VISIBLE);
            } else {
                imageViews[i - 1][0].setVisibility(ImageView.VISIBLE);
                imageViews[i - 1][1].setVisibility(ImageView.GONE);
            }
            i++;
        }
        memoEdit.setText(savedInstanceState.getString("MeasMemo"));
        imagePath = savedInstanceState.getString("GallaryPath");
        // When returning from the camera, pictureData is left as it is. Otherwise it is rebuilt
        // from the cached bitmap as quality-100 JPEG, or set to null when nothing was cached.
        if (!AppState.returningFromCamera) {
            if (AppState.cachedBitmap == null) {
                AppState.pictureData = null;
            } else {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                AppState.cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        byteStream);
                AppState.pictureData = byteStream.toByteArray();
            }
        }
        // Cleared in every case, so a cached bitmap is used by one restore only.
        AppState.cachedBitmap = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("MeasYear",
                Integer.toString(year));
        savedInstanceState.putString("MeasMonth",
                Integer.toString(month));
        savedInstanceState.putString("MeasDay",
                Integer.toString(day));
        // Stores the 1-based index of the first pair whose second image is visible. If none is,
        // the loop ends with s equal to the length and 0 is stored.
        int s = 0;
        while (s < imageViews.length) {
            if (imageViews[s][1].getVisibility() == ImageView.VISIBLE) {
                savedInstanceState.putString("MeasLookingBack",
                        Integer.toString(s + 1));
                break;
            }
            s++;
        }
        if (s == imageViews.length) {
            savedInstanceState.putString("MeasLookingBack", "0");
        }
        savedInstanceState.putString("MeasMemo", memoEdit.getText()
                .toString());
        savedInstanceState.putString("GallaryPath", imagePath);
        // The bitmap is parked in static AppState, not in the Bundle, and only when image bytes
        // exist. The cast requires imageView to hold a BitmapDrawable.
        AppState.cachedBitmap = AppState.pictureData == null ? null
                : ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /**
     * Fills the date labels, the weekday name and its color from year, month and day. Any
     * exception is swallowed, which can leave the labels partly updated.
     */
    private void updateLabels() {
        try {
            yearView.setText(String.valueOf(year) + getString(StringIds.yearSuffix));
            monthView.setText(String.valueOf(month));
            dayView.setText(String.valueOf(day));
            String s = AppState.getWeekdayName(year, month, day);
            summaryView.setText(s);

            // Saturday and Sunday get their own text colors
            int dow = AppState.getWeekdayNumber(year, month, day);
            if (dow == Calendar.SATURDAY) {
                summaryView.setTextColor(getResources().getColor(ColorIds.saturdayText));
            } else if (dow == Calendar.SUNDAY) {
                summaryView.setTextColor(getResources().getColor(ColorIds.sundayText));
            } else {
                summaryView.setTextColor(android.graphics.Color.WHITE);
            }
        } catch (Exception ex) {
        }
    }
}
