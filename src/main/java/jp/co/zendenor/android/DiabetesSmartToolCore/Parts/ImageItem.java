/*
 * Holds one titled image, with an index and its encoded bytes, and decodes those bytes on demand
 * into a bitmap kept in the public bitmap field.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageItem {
	
	private int index;
	private String title;
	private byte[] data;			
	public Bitmap bitmap = null;
	
    /**
     * Returns the kept bitmap if there is one. Otherwise it decodes as RGB_565 (2 bytes per pixel)
     * and scales down so the width fits displayWidth: a 2000 px wide image on a 1000 px display
     * has ratio 2 and becomes 1000 wide with half the height. Narrower images keep their size. It
     * returns null on OutOfMemoryError or any exception, such as null data, and bitmap stays null
     * so a later call tries again.
     */
    public Bitmap loadBitmap(int displayWidth) {
        try {
            if (bitmap != null)
                return bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // Reduce memory usage as much as possible.
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length,
                    options);
            float ratio = decoded.getWidth() / (float) displayWidth;
            if (ratio > 1)
                decoded = Bitmap.createScaledBitmap(decoded, (int) (options.outWidth / ratio),
                        (int) (options.outHeight / ratio), false);
            bitmap = decoded;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }
	
	public int getIndex()
	{
		return this.index;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public byte[] getData()
	{
		return this.data;
	}

	
	public void setIndex( int index )
	{
		this.index = index;
	}
	
	public void setTitle( String title )
	{
		this.title = title;
	}
	
	public void setData( byte[] data )
	{
		if( data == null ){
			this.data = null;
			return;
		}
		// Stores a copy, so later changes to the caller's array do not reach this item.
		this.data = data.clone();
	}
}
