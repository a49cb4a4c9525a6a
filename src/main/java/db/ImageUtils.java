package db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers for stored pictures.
 */
public class ImageUtils {

    /** Decodes stored image bytes and scales them to the given width, keeping the aspect ratio. */
    public static Bitmap scaleToWidth(byte[] data, int width) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
