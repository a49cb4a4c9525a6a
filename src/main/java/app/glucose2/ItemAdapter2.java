/*
 * Turns a list of Measurement items into list rows, filling each row's views from the item's
 * texts, status colour, serial number and decoded images. The constructor caches the layout
 * inflater and the default display's metrics, and getView uses the density to size the images.
 * Each row's layout and the views it shows or hides are chosen from AppState's display mode, the
 * restricted-build check, FeatureFlags and AppVariantChecker.
 */
package app.glucose2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import device.FeatureFlags;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import app.modes.AppVariantChecker;

public class ItemAdapter2 extends ArrayAdapter<Measurement> {

	private DisplayMetrics dispMetrics;
	private LayoutInflater inflater;
	private WindowManager windowManager;
	private Display display;
	private Context context;

	/**
	 * Display metrics are read once here, and every later getView call scales its images with this
	 * density.
	 */
	public ItemAdapter2(Context context, List<Measurement> list) {
		super(context, 0, list);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		dispMetrics = new DisplayMetrics();
		display.getMetrics(dispMetrics);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Measurement item = getItem(position);
		Boolean flg = FeatureFlags.isEnabled();
		Boolean officialFlg = AppVariantChecker.isOfficialBuild();

		// A new row is inflated on every call and convertView is never read, so no view state
		// carries over between positions.
		View createView = null;

		// Mode 1 in a restricted build uses the layout with extra date fields, which the
		// header_disp_date and item_disp_date lookups below rely on.
		if (AppState.getDisplayMode() == 1 && AppState.isRestrictedBuild()) {
			createView = inflater.inflate(LayoutIds.list_row_with_disp_date, null);
		} else {
			createView = inflater.inflate(LayoutIds.list_row, null);
		}
		// Only valid items show the header block; invalid items hide it and show just the item
		// part.
		if (item.isValid()) {
			createView.findViewById(ViewIds.header_layout).setVisibility(View.VISIBLE);

			TextView text1 = (TextView) createView.findViewById(ViewIds.header_date);
			text1.setText(String.valueOf(item.getDateText()));
			
			if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
				String strDate = item.getDateText();
			
				// Removes everything up to and including the first "/", so "yyyy/MM/dd" becomes
				// "MM/dd"; with no "/" indexOf gives -1 and the whole text is kept.
				strDate = strDate.substring(strDate.indexOf("/") + 1,
						strDate.length());
			
				text1.setText(strDate);
			}
			
			TextView text2 = (TextView) createView.findViewById(ViewIds.header_label);
			text2.setText(item.getDateLabel());
			text2.setTextColor(item.getStatusColor());
			TextView text3 = (TextView) createView.findViewById(ViewIds.header_value);
			// Outside mode 1, either flag hides both value texts and their captions, here for the
			// header and again below for the item section.
			if ((AppState.getDisplayMode() != 1)
					&& (flg == true || officialFlg == true)) {
				text3.setVisibility(View.GONE);
				createView.findViewById(ViewIds.header_value_caption).setVisibility(View.GONE);
				createView.findViewById(ViewIds.item_value).setVisibility(View.GONE);
				createView.findViewById(ViewIds.item_value_caption).setVisibility(View.GONE);
			} else {
				text3.setText(item.getLabel());
			}
			TextView text4 = (TextView) createView.findViewById(ViewIds.header_detail);
			text4.setText(item.getNote());
			
			// text4 is reused to fill header_disp_date with the subtitle, and header_detail keeps
			// the note set just above.
			if (AppState.getDisplayMode() == 1 && AppState.isRestrictedBuild()) {
				text4 = (TextView) createView.findViewById(ViewIds.header_disp_date);
				text4.setText(item.getSubtitle());
			}

		} else {
			createView.findViewById(ViewIds.header_layout).setVisibility(View.GONE);
		}

		TextView text5 = (TextView) createView.findViewById(ViewIds.item_time);
		text5.setText(String.valueOf(item.getTimeText()));

		TextView text6 = (TextView) createView.findViewById(ViewIds.item_value);
		if ((AppState.getDisplayMode() != 1) && (flg == true || officialFlg == true)) {
			text6.setVisibility(View.GONE);
			createView.findViewById(ViewIds.header_value_caption).setVisibility(View.GONE);
			createView.findViewById(ViewIds.item_value).setVisibility(View.GONE);
			createView.findViewById(ViewIds.item_value_caption).setVisibility(View.GONE);
		} else {
			text6.setText(item.getGlucoseText());
		}
		TextView text7 = (TextView) createView.findViewById(ViewIds.item_detail);
		text7.setText(item.getResultText());			
	
		if (AppState.getDisplayMode() == 1 && AppState.isRestrictedBuild()) {
			text7 = (TextView) createView.findViewById(ViewIds.item_disp_date);
			text7.setText(item.getMeanText());
		}

		TextView text8 = (TextView) createView.findViewById(ViewIds.item_memo);
		// An empty serial number hides the memo view so it takes no space.
		if (item.getSerialNumber().length() == 0) {
			text8.setVisibility(View.GONE);
		} else {
			text8.setVisibility(View.VISIBLE);
			text8.setText(item.getSerialNumber());
		}

		ImageView img = (ImageView) createView.findViewById(ViewIds.item_picture);
		try {
			// A missing image leaves the view INVISIBLE so its space is kept, while a decode
			// exception or out-of-memory error makes it GONE.
			if (item.getImageData() == null) {
				img.setVisibility(View.INVISIBLE);
			} else {
				img.setVisibility(View.VISIBLE);
				img.setImageBitmap(null);

				// The target size is 80 density-scaled pixels truncated to int, 160 at density
				// 2.0; the thumbnail below uses 15, which gives 30 at the same density.
				img.setImageBitmap(item.decodeImage((int) (80 * dispMetrics.density)));
			}
			
		} catch(OutOfMemoryError e){
			Toast.makeText(this.context, "ImgPicData OutOfMemoryError",Toast.LENGTH_LONG).show();
			img.setVisibility(View.GONE);
		} catch (Exception e) {
			img.setVisibility(View.GONE);
		}

		ImageView imgIcon = (ImageView) createView.findViewById(ViewIds.item_icon);
		try {
			if (item.getThumbnailData() == null) {
				imgIcon.setVisibility(View.INVISIBLE);
			} else {
				imgIcon.setVisibility(View.VISIBLE);
				imgIcon.setImageBitmap(null);
				imgIcon.setImageBitmap(item.decodeThumbnail((int) (15 * dispMetrics.density)));
			}
			
		} catch(OutOfMemoryError e){
			Toast.makeText(this.context, "ImgIConData OutOfMemoryError",Toast.LENGTH_LONG).show();
			imgIcon.setVisibility(View.GONE);
		} catch (Exception e) {
			imgIcon.setVisibility(View.GONE);
		}

		return createView;
	}
}
