package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * グラフの座標用データクラス
 */
public class ChartPointData {

	/** 横座標用オフセット */
	private float offsetX;
	/** 縦座標用オフセット */
	private float offsetY;
	/** 横座標用倍率 */
	private float scaleX;
	/** 縦座標用倍率 */
	private float scaleY;
	/** 項目区分数 */
	private int segmentCount;
	/** 横座標 */
	private int columnIndex;
	/** 縦座標 */
	private int rowIndex;
	/** 高さ */
	private int height;
	/** 幅 */
	private int width;
	
	/**
	 * 高さの取得
	 */
	public float getHeight() {
		// Stored as int and returned widened to float, so setHeight(240) reads back as 240.0f.
		return this.height;
	}
	
	/**
	 * 幅の取得
	 */
	public float getWidth() {
		// Same int-to-float widening as getHeight.
		return this.width;
	}
	
	/**
	 * 横座標用オフセットの設定
	 */
	public void setOffsetX(float offset) {
		offsetX = offset;
	}
	
	/**
	 * 横座標の設定
	 */
	public void setColumnIndex(int index) {
		columnIndex = index;
	}
	
	/**
	 * 項目区分数の設定
	 */
	public void setSegmentCount(int count) {
		segmentCount = count;
	}
	
	/**
	 * 縦座標用オフセットの設定
	 */
	public void setOffsetY(float offset) {
		offsetY = offset;
	}
	
	/**
	 * 縦座標の設定
	 */
	public void setRowIndex(int index) {
		rowIndex = index;
	}
	
	/**
	 * 横座標用倍率の設定
	 */
	public void setScaleX(float scale) {
		scaleX = scale;
	}
	
	/**
	 * 縦座標用倍率の設定
	 */
	public void setScaleY(float scale) {
		scaleY = scale;
	}
	
	/**
	 * 高さの設定
	 */
	public void setHeight(int h) {
		height = h;
	}
	
	/**
	 * 幅の設定
	 */
	public void setWidth(int w) {
		width = w;
	}
	

	/*
	 * As the screen's size information (the daily graph and the amidakuji screen fill one from
	 * DisplayMetrics), width and height are the display's, in pixels; the real size, with the
	 * system bars, replaces the one without them when it is set after it.
	 */
	private float density;
	private int densityDpi;
	private float scaledDensity;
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
		width = widthPixels;
	}

	public void setHeightPixels(int heightPixels) {
		height = heightPixels;
	}

	public void setRealWidth(int realWidth) {
		width = realWidth;
	}

	public void setRealHeight(int realHeight) {
		height = realHeight;
	}

	public void setXdpi(float xdpi) {
		this.xdpi = xdpi;
	}

	public void setYdpi(float ydpi) {
		this.ydpi = ydpi;
	}
}
