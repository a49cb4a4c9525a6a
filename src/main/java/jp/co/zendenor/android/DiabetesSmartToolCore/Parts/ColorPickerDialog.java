/*
 * Color chooser dialog: it hosts a ColorWheelView where touches pick a hue on an outer ring and a
 * saturation/value point in a square inside it, and a button below previews the color and confirms
 * it. The dialog constructor has to run before onCreate, because it stores the screen size in
 * static fields that the view constructor reads to choose small or large geometry. That geometry
 * is also static, so the last view built sets it for every view. onCreate wraps the caller's
 * listener so that confirming a color both delivers it and dismisses the dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** カラーピッカー */
public class ColorPickerDialog extends Dialog {

	/** 色選択値リスナー */
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private OnColorSelectedListener listener;
	private Context context;
	private int initialColor;
	/**
	 * Static so that the nested static view class can read them; each new dialog overwrites them.
	 */
	private static int screenHeight;
	private static int screenWidth;
	/**
	 * Set by each view constructor; true only when the large-geometry branch ran.
	 */
	public static boolean isLargeScreen = false;

	/** カラーピッカーダイアログ */
	public ColorPickerDialog(Context context, OnColorSelectedListener listener, int initialColor, int height, int width) {
		super(context);

		this.context = context;
		this.listener = listener;
		this.initialColor = initialColor;
		screenHeight = height;
		screenWidth = width;
	}

	/** 表示 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Wrapper that ColorWheelView calls on confirmation; it forwards the color and then closes
		// the dialog.
		OnColorSelectedListener l = new OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				ColorPickerDialog.this.listener.onColorSelected(color);
				ColorPickerDialog.this.dismiss();
			}
		};

		// Only the width is taken from the parent; the view's onMeasure fixes its own size.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);

		setContentView(new ColorWheelView(getContext(), l, initialColor), params);
		setTitle("- Color -");

	}

	/** 色選択 */
	private static class ColorWheelView extends View {
		/**
		 * Hue in degrees as returned by Color.colorToHSV, 0 up to 360; drawValueBar paints the
		 * square at this hue.
		 */
		private float hue = 0;
		/**
		 * One array feeds both the ring's SweepGradient and colorAtHue, so the color picked under
		 * the finger matches the drawn ring.
		 */
		private final int[] hueColors;
		private int[] colors;
		private OnColorSelectedListener listener;
		/**
		 * touching is true only while a gesture that began on the OK button is active; highlighted
		 * tracks whether the finger is still over it.
		 */
		private boolean touching;
		private boolean highlighted;
		private int selectedColor;
		private Shader hueShader;
		private Shader alphaShader;
		private Paint ringPaint;
		private Paint barPaint;
		private Paint markerPaint;
		/**
		 * These are static, and each view's constructor sets them for its screen size. With radius 200
		 * the bar spans -100..100 and the button spans 240..300 below the center.
		 */
		private static int wheelHalfHeight = 200;
		private static int wheelRadius = 200;
		/**
		 * Serves as the ring's stroke width and as the width of the touch band that counts as the
		 * ring.
		 */
		private final static int ringWidth = 24;
		private static float barLeft = -200 / 2;
		private static float barRight = 200 / 2;
		private static float barTop = (float)(200*1.2);
		private static float barBottom = (float)(200*1.5);
		private static int labelTextSize = 20;
		private static int labelOffset = 14;
		/**
		 * Vertical step of drawValueBar, as a fraction of the radius; the smaller large-screen
		 * step keeps the lines dense over the bigger square.
		 */
		private static float gradientStep = 0.01f;
		/** 色選択 */
		ColorWheelView(Context context, OnColorSelectedListener listener, int initialColor) {
			super(context);

			try {
				// Both dimensions must exceed the limits, e.g. 1920x1080 takes the large branch
				// and 1280x720 does not.
				if(screenHeight > 1080 && screenWidth > 800) {
					isLargeScreen = true;
					wheelRadius  = 350;
					wheelHalfHeight  = 350;

					gradientStep = 0.0035f;
					// If a resource lookup throws, the fields it would set keep their earlier
					// static values and construction continues.
					labelTextSize = (int) getResources()
							.getDimension(jp.co.zendenor.android.DiabetesSmartToolCore.ResourceIdHolderC.resourceId);
					labelOffset = ((int) getResources()
							.getDimension(jp.co.zendenor.android.DiabetesSmartToolCore.ResourceIdHolderC.resourceId))/2;
				} else {
					isLargeScreen = false;
					wheelRadius = 200;
					wheelHalfHeight = 200;
					gradientStep = 0.01f;
					labelTextSize = 20;
					labelOffset = 14;
				}
			} catch (Exception e) {
				e.getMessage();
			}

			// 半径に合わせて領域を再計算
			barLeft = -wheelRadius / 2;
			barRight = wheelRadius / 2;
			barTop = (float)(wheelRadius*1.2);
			barBottom = (float)(wheelRadius*1.5);

			this.listener = listener;
			selectedColor = initialColor;
			hue = hueOf(selectedColor);

			hueColors = new int[] {
					0xFFFF0000,
					0xFFFF00FF,
					0xFF0000FF,
					0xFF00FFFF,
					0xFF00FF00,
					0xFFFFFF00,
					0xFFFF0000
			};
			colors = new int[] {
					0xFF000000,
					0xFF888888,
					0xFFFFFFFF
			};

			// Centered at 0,0 because onDraw moves the canvas origin to the wheel center first.
			hueShader = new SweepGradient(0, 0, hueColors, null);
			alphaShader = new LinearGradient(barLeft, 0, barRight, 0, colors, null, Shader.TileMode.CLAMP);

			ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setShader(hueShader);
			// The stroke is centered on the oval's path, so onDraw shrinks the oval by half this
			// width to keep it inside the radius.
			ringPaint.setStrokeWidth(ringWidth);

			barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			barPaint.setStyle(Paint.Style.FILL);
			barPaint.setShader(alphaShader);
			barPaint.setStrokeWidth(2);

			markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			markerPaint.setStyle(Paint.Style.FILL);
			// markerPaint fills the OK button with the current color, so the button doubles as the
			// preview.
			markerPaint.setColor(selectedColor);
			markerPaint.setStrokeWidth(5);
			
		}

		/** 2値間の補間 */
		private int interpolateChannel(int a, int b, float s) {
			// Rounded linear blend, e.g. a=255, b=0, s=0.5 gives 255 + round(-127.5) = 128.
			return a + Math.round(s * (b - a));
		}

		/** 彩度・明度領域描画 */
		private void drawValueBar(Canvas canvas) {
			try {
				// About 100 horizontal lines at the small step and about 286 at the large step,
				// each with a freshly built gradient.
				for (float y = 0.0f; y < 1.0f; y += gradientStep) {
					colors = new int[10];
					float b = 0.0f;
					for (int i=0; i<10; i++) {
						// Ten stops run saturation from 0.0 to 0.9 left to right, while the row's
						// fraction y is the value, dark at the top.
						colors[i] = toColor(hue, b, y);
						b += 0.1;
					}
					alphaShader = new LinearGradient(barLeft, 0, barRight, 0, colors, null, Shader.TileMode.CLAMP);
					barPaint.setShader(alphaShader);
					// Rows span barLeft to barLeft+radius, i.e. -r/2..r/2, which matches the
					// inValue hit test and the mapping in onTouchEvent.
					canvas.drawLine(barLeft, barLeft+wheelRadius*y, barRight, barLeft+wheelRadius*y, barPaint);
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}

		/** 色相取出し */
		private float hueOf(int selectedColor) {
			float[] hsv = new float[3];
			Color.colorToHSV(selectedColor, hsv);
			return hsv[0];
		}

		/** 位置に応じた色相色取得 */
		private int colorAtHue(int[] hueColors, float hue) {
			// Expects a fraction 0..1 of a full turn, not degrees; values outside are clamped to
			// the end colors.
			if (hue <= 0.0f) {
				return hueColors[0];
			} else if (hue >= 1.0f) {
				return hueColors[hueColors.length-1];
			}

			// Example: 0.25 gives pos 1.5, so it blends stops 1 and 2 halfway, magenta to blue,
			// giving 0xFF8000FF.
			float pos = hue * (hueColors.length-1);
			int index = (int) pos;
			pos -= index;
			int c0 = hueColors[index];
			int c1 = hueColors[index+1];
			return Color.argb(
					interpolateChannel(Color.alpha(c0), Color.alpha(c1), pos),
					interpolateChannel(Color.red(c0), Color.red(c1), pos),
					interpolateChannel(Color.green(c0), Color.green(c1), pos),
					interpolateChannel(Color.blue(c0), Color.blue(c1), pos)
			);
		}

		/** HSV値から色を取得 */
		private int toColor(float hue, float saturation, float value) {
			float h = hue;
			float s = saturation;
			float v = value;
			float[] hsv = new float[3];

			// Clamps hue to 0..359 and saturation and value to 0..1 before Color.HSVToColor.
			if (h >= 360) {
				h = 359;
			}else if(h < 0) {
				h = 0;
			}

			if(s > 1.0f)	s = 1.0f;
			else if(s < 0)	s = 0;

			if(v > 1.0f)	v = 1.0f;
			else if(v < 0)	v = 0;

			hsv[0] = h;
			hsv[1] = s;
			hsv[2] = v;

			return Color.HSVToColor(hsv);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Radius 200 and stroke 24 give an oval of radius 188, whose outer edge reaches 200.
			float r = wheelRadius - ringPaint.getStrokeWidth() * 0.5f;
			canvas.translate(wheelRadius, wheelRadius);
			canvas.drawOval(
					new RectF(-r, -r, r, r),
					ringPaint
			);

			//彩度・明度領域描画
			drawValueBar(canvas);

			canvas.drawRoundRect(
					new RectF(barLeft, barTop, barRight, barBottom),
					5, 5,
					markerPaint
			);

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextSize(labelTextSize);
			paint.setAntiAlias(true);
			// OK label centered by moving it left by labelOffset, at 1.4 radii below the center,
			// inside the button.
			canvas.drawText("OK", 0-labelOffset, (float)(wheelRadius*1.4), paint);

			if (touching) {
				int color = markerPaint.getColor();
				markerPaint.setStyle(Paint.Style.STROKE);
				// Outline 5 pixels outside the button, fully opaque while the finger is over it
				// and half transparent once it slides off.
				markerPaint.setAlpha(highlighted ? 255 : 128);
				canvas.drawRoundRect(
						new RectF(barLeft-5, barTop-5, barRight+5, barBottom+5),
						5, 5,
						markerPaint
				);
				markerPaint.setStyle(Paint.Style.FILL);
				// setAlpha changed the paint's color, so the saved color is restored; ACTION_UP
				// reports markerPaint's color.
				markerPaint.setColor(color);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Radius 200 gives 400 by 560 pixels: the wheel fills the top 400 and the button ends
			// at 500.
			setMeasuredDimension(wheelRadius*2, (int)(wheelHalfHeight*2.8));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touch coordinates are made relative to the wheel center; wheelHalfHeight equals
			// wheelRadius in both branches, which keeps this in step with onDraw's translate.
			float x = event.getX() - wheelRadius;
			float y = event.getY() - wheelHalfHeight;
			boolean inWheel = Math.sqrt(x * x + y * y) <= wheelRadius;
			// Ring band: from radius minus ringWidth out to the radius, e.g. 176 to 200 for radius
			// 200.
			boolean inRing = inWheel && !(Math.sqrt(x * x + y * y) <= (wheelRadius-ringWidth));
			boolean inValue = (!inRing) && x >= barLeft && x < barRight && y >= barLeft && y < barRight;
			boolean inButton = (!inRing) && x >= barLeft && x < barRight && y >= barTop && y < barBottom;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touching = inButton;
					if(touching) {
						highlighted = true;

						invalidate();
						// The break is only reached on a button press; any other press falls
						// through into ACTION_MOVE, so a tap on the ring or square picks a color
						// at once.
						break;
					}
				case MotionEvent.ACTION_MOVE:
					if(touching) {
						// While the press is on the button, a redraw happens only when the finger
						// crosses its edge.
						if(highlighted != inButton) {
							highlighted = inButton;
						} else {
							break;
						}
					}  else if(inRing){
						// atan2 runs clockwise on screen because y grows downward, like the
						// SweepGradient; a point straight below the center gives 0.25.
						float a = (float) Math.atan2(y, x) / (float)(2*Math.PI);
						if(a < 0) {
							a += 1;
						}
						selectedColor = colorAtHue(hueColors, a);
						markerPaint.setColor(selectedColor);
						hue = hueOf(selectedColor);
					} else if(inValue){
						// E.g. radius 200 and a touch at the center gives saturation 0.5 and value
						// 0.5.
						selectedColor = toColor(hue, (x-barLeft)/wheelRadius, (y-barLeft)/wheelHalfHeight);
						markerPaint.setColor(selectedColor);
					} else {
						break;
					}

					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					if(touching) {
						if(inButton) {
							// The color is sent only if the finger is lifted over the button; the
							// dialog's wrapper then dismisses it.
							listener.onColorSelected(markerPaint.getColor());
						}

						touching = false;
						invalidate();
					}
					break;
			}
			// Consuming every event keeps move and up events coming to this view.
			return true;
		}
	}

}
