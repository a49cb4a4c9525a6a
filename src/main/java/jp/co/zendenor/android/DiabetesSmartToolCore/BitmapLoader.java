/*
 * Decodes images from files or byte arrays into Bitmaps in the configured pixel format, optionally
 * downsampling, scaling and rotating them by quarter turns. The two scaled decoders first read
 * only the image bounds, pick a power-of-two sample size, then decode and transform. The four
 * Bitmap-returning methods store their result in the static lastBitmap, which is shared by every
 * instance and recycled only by the scaled decoders. An exception or OutOfMemoryError in those
 * four methods gives a null result instead of propagating.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

public class BitmapLoader {

	
	/**
	 * The config is passed as inPreferredConfig to every decode except the bounds check in
	 * isWiderThan.
	 */
	public BitmapLoader(Bitmap.Config config) {
		super();
		this.config = config;
		this.lastBitmap = null;		
	}

	
	/**
	 * Rotates by rotateNumber quarter turns clockwise, then scales both axes by maxSize over the
	 * decoded width, so the width, not the longer side, drives the scale.
	 */
	public Bitmap decodeScaledFile(String fileName, int maxSize, int rotateNumber ) {
		Bitmap bitmap;

		try {
			// Bitmapサイズ情報取得
			
			
			BitmapFactory.Options option = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
			// returns no pixels.
			option.inJustDecodeBounds = true;
			option.inPurgeable = true;
			option.inDither = true;
			option.inPreferredConfig = config;

			// Recycles the bitmap from the previous decode call (any decode method sets lastBitmap)
			// on any instance. Callers must stop using an earlier result before calling again.
			if (this.lastBitmap != null) {
				this.lastBitmap.recycle();
				this.lastBitmap = null;
			}

			this.lastBitmap = BitmapFactory.decodeFile(fileName, option);
			
			// ロードするサイズを決定
			int maxSampleSize = 2;
			// Integer division, so an image smaller than maxSize on both sides gives 0, which
			// BitmapFactory treats as a sample size of 1.
			int sampleSize = Math.max(option.outWidth / maxSize, option.outHeight / maxSize);

			// Values above 2 are rounded down to a power of two: 6 exits the loop at i = 3 (6 < 8)
			// and becomes 4, while 8 exits at i = 4 and stays 8.
			if (sampleSize > maxSampleSize) {

				for (int i = 1;; i++) {
					if (sampleSize < (int) Math.pow(2, i)) {
						sampleSize = (int) Math.pow(2, i - 1);
						break;
					}
				}
			}

			// After this second decode, outWidth and outHeight hold the downsampled size, which
			// the createBitmap call below relies on.
			option.inJustDecodeBounds = false;
			option.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(fileName, option);

			// Matrixオブジェクト作成
			Matrix m = new Matrix();

			// A rotateNumber of 1 gives 90 degrees and 2 gives 180 degrees.
			m.postRotate(rotateNumber * 90);

			// 拡大・縮小設定
			m.postScale((float) maxSize / option.outWidth, (float) maxSize / option.outWidth);

			// Bitmapを拡大・縮小、回転させて生成
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, option.outWidth, option.outHeight, m, true);
			this.lastBitmap = bitmap;

		} catch (OutOfMemoryError e) {
			bitmap = null;
		} catch (Exception e) {
			e.getMessage();
			bitmap = null;
		}

		return bitmap;
	}

	public Bitmap decodeScaledBytes(byte[] bytes, int maxSize) {
		Bitmap bitmap;

		try {
			// Bitmapサイズ情報取得

			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			option.inPurgeable = true;
			option.inDither = true;
			option.inPreferredConfig = config;

			if (this.lastBitmap != null) {
				this.lastBitmap.recycle();
				this.lastBitmap = null;
			}

			this.lastBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);

			// ロードするサイズを決定
			int maxSampleSize = 2;
			int sampleSize = Math.max(option.outWidth / maxSize, option.outHeight / maxSize);

			if (sampleSize > maxSampleSize) {

				for (int i = 1;; i++) {
					if (sampleSize < (int) Math.pow(2, i)) {
						sampleSize = (int) Math.pow(2, i - 1);
						break;
					}
				}
			}

			option.inJustDecodeBounds = false;
			option.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);

			// Matrixオブジェクト作成
			Matrix m = new Matrix();
			
			// 長辺がmaxSizeに収まる縮小率
			float scale = Math.max(bitmap.getWidth() / (float)maxSize, bitmap.getHeight() / (float)maxSize);
			
			// The longer side ends at maxSize: a 1000x750 decode with maxSize 500 gives scale 2
			// and a 500x375 result.
			this.lastBitmap = bitmap = Bitmap.createScaledBitmap(bitmap, (int)((float)option.outWidth/scale), (int)((float)option.outHeight/scale), true);

		} catch (OutOfMemoryError e) {
			bitmap = null;
		} catch (Exception e) {
			e.getMessage();
			bitmap = null;
		}

		return bitmap;
	}
	
	/**
	 * Does not recycle the previous lastBitmap before replacing it.
	 */
	public Bitmap decodeFileRotated(String fileName) {
		Bitmap bitmap;

		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			option.inPurgeable = true;
			option.inDither = true;
			option.inPreferredConfig = config;
			// A fixed sample size of 2 halves each dimension, so a 4000x3000 file decodes to
			// 2000x1500 before rotation.
			option.inSampleSize = 2;
			
			// Rotates a quarter turn only on API levels above Android 8.0 (O); otherwise the
			// matrix is the identity.
			int rotateNumber = (Build.VERSION.SDK_INT > Build.VERSION_CODES.O ? 1 : 0);
			
			bitmap = BitmapFactory.decodeFile(fileName, option);

			// Matrixオブジェクト作成
			Matrix m = new Matrix();

			m.postRotate(rotateNumber * 90);

			// Bitmapを拡大・縮小、回転させて生成
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, option.outWidth, option.outHeight, m, true);
			this.lastBitmap = bitmap;

		} catch (OutOfMemoryError e) {
			bitmap = null;
		} catch (Exception e) {
			e.getMessage();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Decodes at full size (sample size 1) and replaces lastBitmap without recycling the previous
	 * one.
	 */
	public Bitmap decodeBytesRotated(byte[] bytes, int rotateNumber) {
		Bitmap bitmap;

		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			option.inPurgeable = true;
			option.inDither = true;
			option.inPreferredConfig = config;
			option.inSampleSize = 1;

			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);

			// Matrixオブジェクト作成
			Matrix m = new Matrix();

			m.postRotate(rotateNumber * 90);

			// Bitmapを拡大・縮小、回転させて生成
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, option.outWidth, option.outHeight, m, true);
			this.lastBitmap = bitmap;

		} catch (OutOfMemoryError e) {
			bitmap = null;
		} catch (Exception e) {
			e.getMessage();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Reads only the bounds and compares the width with maxSize; the height is ignored.
	 */
	public boolean isWiderThan(byte[] bytes, int maxSize) {
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;

			int dt = bytes.length;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);
		
			return (option.outWidth > maxSize);
			
		} catch (Exception e) {
			// Any exception, such as a null array, is treated as wider than maxSize.
			return true;
		}
	}

	/**
	 * Being static, this is one reference for the whole process.
	 */
	private static Bitmap lastBitmap;
	Bitmap.Config config;
}
