package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * The display's metrics as the daily graph and its amidakuji screen take them when they start:
 * densities, the window size and the real screen size in pixels, and the dots per inch.
 */
public class ScreenMetrics {
	private float density;
	private int densityDpi;
	private float scaledDensity;
	private int widthPixels;
	private int heightPixels;
	private int realWidth;
	private int realHeight;
	private float xdpi;
	private float ydpi;

	public void setDensity(float density) {
		this.density = density;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	public void setScaledDensity(float scaledDensity) {
		this.scaledDensity = scaledDensity;
	}

	public void setWidthPixels(int widthPixels) {
		this.widthPixels = widthPixels;
	}

	public void setHeightPixels(int heightPixels) {
		this.heightPixels = heightPixels;
	}

	public void setRealWidth(int realWidth) {
		this.realWidth = realWidth;
	}

	public void setRealHeight(int realHeight) {
		this.realHeight = realHeight;
	}

	public void setXdpi(float xdpi) {
		this.xdpi = xdpi;
	}

	public void setYdpi(float ydpi) {
		this.ydpi = ydpi;
	}

	/** The real screen width in pixels, system bars included. */
	public float getWidth() {
		return realWidth;
	}

	/** The real screen height in pixels, system bars included. */
	public float getHeight() {
		return realHeight;
	}
}
