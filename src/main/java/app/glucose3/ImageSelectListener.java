/*
 * Callback that receives the chosen bitmap together with the index the caller supplied.
 */
package app.glucose3;

import android.graphics.Bitmap;

public interface ImageSelectListener {
	public void onImageSelected(int index, Bitmap image);
}
