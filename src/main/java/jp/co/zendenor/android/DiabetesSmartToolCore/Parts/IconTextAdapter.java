/*
 * Builds spinner rows that show a left or right icon next to a text taken from string-array
 * resources, while the row count comes from the objects array given to ArrayAdapter. getView
 * builds the closed spinner row through createRowView. getDropDownView builds list rows through
 * createDropDownView, where the enabled flag picks between two text arrays. Both methods inflate a
 * fresh row on every call and pick the icons from the position in the same way.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.R;

/**
 * スピナーの各行にアイコンとテキストを表示するアダプタ
 */
public class IconTextAdapter extends ArrayAdapter<String> {
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト.
	 * @param textViewResourceId
     *            ListViewの各行のレイアウトＩＤ
	 * @param objects
     *            ListViewに表示するデータ配列
     * @param enabled
     *            Spinnerがenabledな設定ならTRUE
     *            
	 */
	public IconTextAdapter(final Context context, final int textViewResourceId,
			final String[] objects, Boolean enabled) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Assigned after the field initialiser has run, so the passed value replaces the default
		// true; a null value fails when createDropDownView unboxes it with isForView false.
		this.enabled = enabled;
	}

	/** Spinnerがenabledな設定ならTRUE */
	private Boolean enabled = true;

	/**
	 * Context.
	 */
	private Context context;
	/**
	 * コンテキストのレイアウト貼り付け.
	 */
	private LayoutInflater inflater;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		return this.createRowView(position, convertView, parent, true);
	}

	/**
	 * 行のデータを構築.
	 * 
	 * @param position
	 *            ポジション番号.
	 * @param convertView
	 *            コンバートビュー.
	 * @param parent
	 *            親ビュー.
     * @param isForView
     *            ビューとして使う場合は'true'、リストデータとして使う場合は'false'
	 * @return 画面行
	 */
	public View createRowView(final int position, final View convertView,
			final ViewGroup parent, final boolean isForView) {

		if (!isForView) {
			this.enabled.booleanValue();
		}

		// 表示用のテキスト値
		String[] ms = this.context.getResources().getStringArray(
				R.array.acne_symp_latter_list);

		final int layId = R.layout.spinner_acsymp_layout;
		final LayoutInflater inf = this.inflater;
		// convertView is not reused; a new row is inflated on every call.
		final View v = inf.inflate(layId, parent, false);

		// 表示アイコンの指定
		ImageView ipl = (ImageView) v.findViewById(R.id.ac_img_listleft);
		ImageView ipr = (ImageView) v.findViewById(R.id.ac_img_listright);

		// Rows 1, 3 and 5 (positions 0, 2 and 4) show the left icon and rows 2, 4 and 6 the right
		// one. Rows 7 and 8 show neither, with the right icon kept INVISIBLE, still taking space,
		// when isForView is false. Any other position keeps the layout's default visibility.
		switch (position+1) {
		case 1: 
		case 3:
		case 5:
			ipl.setVisibility(View.VISIBLE);
			ipr.setVisibility(View.GONE);
			break;
		case 2:
		case 4:
		case 6:
			ipr.setVisibility(View.VISIBLE);
			ipl.setVisibility(View.GONE);
			break;
		case 7:
		case 8:
			if(isForView)
			{
				ipr.setVisibility(View.GONE);
				ipl.setVisibility(View.GONE);
			}
			else
			{
				ipr.setVisibility(View.INVISIBLE);
				ipl.setVisibility(View.GONE);
			}
			break;
		}

		final TextView tv = (TextView) v.findViewById(R.id.ac_str_listitem);
		CharSequence tit = "";
		// This switch is keyed by the 0-based position, so position 0 leaves tit empty; the text
		// that stays is ms[position], which replaces it below.
		switch (position) {
		case 1:
			tit = this.context.getText(R.string.acne_symp_latter_item_1);
			break;
		case 2:
			tit = this.context.getText(R.string.acne_symp_latter_item_2);
			break;
		case 3:
			tit = this.context.getText(R.string.acne_symp_latter_item_3);
			break;
		case 4:
			tit = this.context.getText(R.string.acne_symp_latter_item_4);
			break;
		case 5:
			tit = this.context.getText(R.string.acne_symp_latter_item_5);
			break;
		case 6:
			tit = this.context.getText(R.string.acne_symp_latter_item_6);
			break;
		case 7:
			tit = this.context.getText(R.string.acne_symp_latter_item_7);
			break;
		case 8:
			tit = this.context.getText(R.string.acne_symp_latter_item_8);
			break;
		}
		tv.setText(tit);
		tit = ms[position];
		// 表示文字列を設定
		tv.setText(tit);
		return v;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getDropDownView(final int position,
			final View convertView, final ViewGroup parent) {
		// Passes isForView false, so the enabled flag alone decides which drop-down text array is
		// used.
		return this.createDropDownView(position, convertView, parent, false);
	}

	/**
	 * ドロップダウンの構築.
	 * 
	 * @param position
	 *            ポジション番号.
	 * @param convertView
	 *            コンバートビュー.
	 * @param parent
	 *            親ビュー.
	 * @return 画面行
	 */
	public View createDropDownView(final int position,
			final View convertView, final ViewGroup parent, final boolean isForView) {

		// 表示用のテキスト値

		String[] ms = {};
		// Enabled spinners list acne_symp_latter_list_dd and disabled ones
		// acne_symp_latter_list_disable_dd, so one position can read differently in each state.
		if (isForView || this.enabled) {
			ms = this.context.getResources().getStringArray(
					R.array.acne_symp_latter_list_dd);
		}
		else
		{
			ms = this.context.getResources().getStringArray(
					R.array.acne_symp_latter_list_disable_dd);
		}

		final int layId = R.layout.spinner_acsymp_layout_dd;
		final LayoutInflater inf = this.inflater;
		final View v = inf.inflate(layId, parent, false);

		// 表示アイコンの指定
		ImageView ipl = (ImageView) v.findViewById(R.id.ac_img_listleft);
		ImageView ipr = (ImageView) v.findViewById(R.id.ac_img_listright);
		
		// Same icon rules as createRowView, applied to the drop-down layout's own image views.
		switch (position+1) {
		case 1: 
		case 3:
		case 5:
			ipl.setVisibility(View.VISIBLE);
			ipr.setVisibility(View.GONE);
			break;
		case 2:
		case 4:
		case 6:
			ipr.setVisibility(View.VISIBLE);
			ipl.setVisibility(View.GONE);
			break;
		case 7:
		case 8:
			if(isForView)
			{
				ipr.setVisibility(View.GONE);
				ipl.setVisibility(View.GONE);
			}
			else
			{
				ipr.setVisibility(View.INVISIBLE);
				ipl.setVisibility(View.GONE);
			}
			break;
		}

		final TextView tv = (TextView) v.findViewById(R.id.ac_str_listitem);
		CharSequence tit = "";
		// The position must lie within the chosen array; both drop-down arrays need as many
		// entries as there are rows.
		tit = ms[position];
		// 表示文字列を設定
		tv.setText(tit);
		return v;
	}

}
