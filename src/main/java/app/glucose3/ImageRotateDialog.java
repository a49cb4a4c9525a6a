/*
 * Shows a bitmap in a dialog whose buttons turn it a quarter-turn left or right, then hand either
 * the turned copy or the untouched original to an ImageSelectListener. Callers set the bitmap,
 * width and height before the dialog is first shown, because onCreate builds the views and sizes
 * the window from them. rotateImage keeps replacing displayBitmap with a turned copy, so turns add
 * up while originalBitmap stays as given.
 */
package app.glucose3;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ImageRotateDialog extends Dialog {
	private ImageView imageView;
	private ImageSelectListener listener;
	private Bitmap originalBitmap;
	private Bitmap displayBitmap;
	/**
	 * Passed back unchanged with the chosen bitmap so the caller can tell which slot the image
	 * belongs to.
	 */
	private int selectedIndex;
	private int height;
	private int width;
	private Button rotateLeftButton;
	private Button rotateRightButton;
	private Button confirmRotatedButton;
	private Button confirmOriginalButton;
	/**
	 * Direction of the next turn: -1 is left, 1 is right, and 0 is the first display without
	 * turning.
	 */
	private int rotation;
	public ImageRotateDialog (Context context, ImageSelectListener listener, int selectedIndex) {
		super (context, StyleRes.dialogStyle);
		this.listener = listener;
		this.selectedIndex = selectedIndex;
	}

	private void setupViews () {
		try {
			Window dlgWindow = getWindow ();
			dlgWindow.setLayout (width, height);

			imageView = (ImageView) findViewById (ViewIds.rotate_image);

			rotateLeftButton = (Button) findViewById (ViewIds.rotate_left_button);
			rotateLeftButton.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
					rotation = -1;
					rotateImage ();
				}
			});

			rotateRightButton = (Button) findViewById (ViewIds.rotate_right_button);
			rotateRightButton.setOnClickListener (new View.OnClickListener () {

				@Override
				public void onClick (View v) {
					rotation = 1;
					rotateImage ();
				}
			});

			confirmRotatedButton = (Button) findViewById (ViewIds.confirm_rotated_button);
			confirmRotatedButton.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
					listener.onImageSelected (selectedIndex, displayBitmap);
					dismiss ();
				}
			});

			confirmOriginalButton = (Button) findViewById (ViewIds.confirm_original_button);
			confirmOriginalButton.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
					listener.onImageSelected (selectedIndex, originalBitmap);
					dismiss ();
				}
			});

			rotation = 0;
			// Runs with rotation 0 so the starting bitmap is shown before any button is pressed.
			rotateImage ();
		}
		catch (Exception e) {}
	}

	private void rotateImage () {
		try {
			Matrix m = new Matrix ();
			// Each call turns the current displayBitmap, not the original: two right presses give
			// 180 degrees, and a left press followed by a right press returns to the start.
			m.postRotate (90 * rotation);
			displayBitmap =
			 Bitmap.createBitmap (displayBitmap, 0, 0, displayBitmap.getWidth (), displayBitmap.getHeight (), m,
			  true);
			imageView.setImageBitmap (displayBitmap);
		}
		catch (Exception e) {}
	}

	public void setOriginalBitmap (Bitmap originalBitmap) {
		this.originalBitmap = originalBitmap;
		displayBitmap = originalBitmap;
	}

	public void setHeight (int height) {
		this.height = height;
	}

	public void setWidth (int width) {
		this.width = width;
	}
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android rejects
		// the request.
		this.requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (LayoutIds.image_rotate_dialog);
		setupViews ();
	}
}
