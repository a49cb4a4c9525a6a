/*
 * Builds one list row per MeasurementRecord, showing or hiding each section according to the
 * record's values. Rows with the marked flag get a date header coloured by weekday, and a
 * thumbnail is loaded from MedicineImage by the record's photo key. Fields holding -1, a
 * non-positive quantity or an empty string have their layout hidden. Display metrics are read once
 * in the constructor and used to size thumbnails.
 */
package app.glucose3;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.MedicineImage;

import java.text.DecimalFormat;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class RecordAdapter extends ArrayAdapter <MeasurementRecord> {
	private LayoutInflater inflater;
	private Context context;
	private WindowManager windowManager;
	private Display display;
	private DisplayMetrics metrics;

	public RecordAdapter (Context context, List <MeasurementRecord> objects) {
		super (context, 0, objects);
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		
		this.windowManager =(WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);	
		this.display = windowManager.getDefaultDisplay();
		this.metrics = new  DisplayMetrics();
		// scaledDensity from these metrics sets the thumbnail size in getView.
		this.display.getMetrics(metrics);

	}

	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {
		MeasurementRecord record = getItem (position);

		// A new row is inflated on every call, replacing the recycled convertView passed in.
		convertView = inflater.inflate (LayoutIds.record_list_item, null);

		// The header views are filled only for marked rows; unmarked rows hide the header, so
		// their date fields are never read.
		if (record.getMarked ()) {
			convertView.findViewById (ViewIds.date_header).setVisibility (View.VISIBLE);

			((TextView) convertView.findViewById (ViewIds.short_date_text)).setText (String.valueOf (record.formatShortTestDate ()));

			((TextView) convertView.findViewById (ViewIds.test_date_text)).setText (record.formatTestDate ());
			((TextView) convertView.findViewById (ViewIds.test_date_text)).setTextColor (record.getStatusColor ());
		}
		else {
			convertView.findViewById (ViewIds.date_header).setVisibility (View.GONE);
		}

		((TextView) convertView.findViewById (ViewIds.name_text)).setText (record.getName ());

		TextView textView = (TextView) convertView.findViewById (ViewIds.subtitle_text);
		// getSubtitle, getComment and getNote must not return null here, as equals is called on
		// their results.
		if (!record.getSubtitle ().equals ("")) {
			textView.setText (record.getSubtitle ());
			textView.setVisibility (View.VISIBLE);
		}
		else {
			textView.setVisibility (View.GONE);
		}

		((TextView) convertView.findViewById (ViewIds.name_text)).setText (record.getName ());

		MedicineImage image = new MedicineImage ();
		// The photo string serves as the image's sync key, and only picture index 1 is looked up.
		image.setSyncKeyDatetime (record.getPhoto ());
		image.setIndexNo (1);
		image.loadRecord ();

		ImageView imageView = (ImageView) convertView.findViewById (ViewIds.medicine_image);

		// A record without picture data falls back to the no_image drawable.
		if (image.getPicData () != null) {
			Bitmap rotateBitmap = null;
			// The target size is 80 scaled pixels, so a scaledDensity of 2.0 gives 160.
			rotateBitmap = MedicineImage.decodeScaledBitmap (image.getThumbnailBytes (), (int)(metrics.scaledDensity * 80.0F) );
			imageView.setImageBitmap (rotateBitmap);

		}
		else {
			imageView.setImageResource (DrawableIds.no_image);
		}

		TextView text;

		text = (TextView) convertView.findViewById (ViewIds.date_code_text);
		// -1 marks an absent date code, count or category, and hides its whole layout rather than
		// just the text.
		if (record.getDateCode () != -1) {
			text.setText (record.formatDateCode ());
		}
		else {
			LinearLayout layout;
			layout = (LinearLayout) convertView.findViewById (ViewIds.date_code_layout);
			layout.setVisibility (View.GONE);
		}

		text = (TextView) convertView.findViewById (ViewIds.count_text);
		if (record.getCount () != -1) {
			// A count of 3 shows as "3 " followed by the count_unit string.
			text.setText (record.getCount () + " " + context.getResources ().getString (StringIds.count_unit));
		}
		else {
			LinearLayout layout;
			layout = (LinearLayout) convertView.findViewById (ViewIds.count_layout);
			layout.setVisibility (View.GONE);
		}

		text = (TextView) convertView.findViewById (ViewIds.category_text);
		if (record.getCategory () != -1) {
			// The category is passed to AppState.lookupArrayValue as its string form.
			text.setText (AppState.lookupArrayValue (ArrayIds.category_ids, ArrayIds.category_names, String.valueOf (record.getCategory ())));
		}
		else {
			LinearLayout layout;
			layout = (LinearLayout) convertView.findViewById (ViewIds.category_layout);
			layout.setVisibility (View.GONE);
		}

		LinearLayout layout;
		layout = (LinearLayout) convertView.findViewById (ViewIds.quantity_layout);

		// A zero or negative quantity hides the quantity row.
		if (record.getQuantity () > 0.0) {
			// With the locale's default pattern and the separator not forced, 2.0 shows as "2" and
			// 1.5 as "1.5".
			DecimalFormat fmt = new DecimalFormat ();
			fmt.setDecimalSeparatorAlwaysShown (false);

			text = (TextView) convertView.findViewById (ViewIds.quantity_text);
			text.setText (fmt.format (record.getQuantity ()) + " " + record.getUnit ());

			layout.setVisibility (View.VISIBLE);
		}
		else {

			layout.setVisibility (View.GONE);
		}

		layout = (LinearLayout) convertView.findViewById (ViewIds.comment_layout);

		// Comment and note rows follow the subtitle rule and are shown only when their text is
		// non-empty.
		if (!record.getComment ().equals ("")) {
			text = (TextView) convertView.findViewById (ViewIds.comment_text);
			text.setText (record.getComment ());

			layout.setVisibility (View.VISIBLE);
		}
		else {

			layout.setVisibility (View.GONE);
		}

		layout = (LinearLayout) convertView.findViewById (ViewIds.note_layout);

		if (!record.getNote ().equals ("")) {
			text = (TextView) convertView.findViewById (ViewIds.note_text);
			text.setText (record.getNote ());

			layout.setVisibility (View.VISIBLE);
		}
		else {

			layout.setVisibility (View.GONE);
		}

		return convertView;
	}
}
