/*
 * Shows the exercise names from a string array in a dialog owned by this activity and returns a
 * choice as the activity result. Tapping a row returns that row's 1-based id as the result code.
 * Back, cancel or the close button return RESULT_OK instead. The dialog is 92% of the display
 * width, capped at 960 px. The list is as tall as its rows and dividers, capped at 70% of the
 * display height.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ListItem;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TextItemAdapter;

// 運動項目を一覧から選択するダイアログ画面
public class ExeciseSelect extends BaseActivity {

	private Dialog dialog;				// ダイアログ
	private int dialogWidth;			// ダイアログの幅
	private int dialogHeight;			// ダイアログの高さ
	/**
	 * Upper bound in pixels for the dialog width.
	 */
	private final int maxWidth = 960;	// ダイアログの幅の制限

	protected ListView listView;

	/**
	 * Ids start at 1, so the third name gets id 3 and can never equal RESULT_OK, which Android
	 * defines as -1.
	 */
	private void loadItems() {

		try {
			String[] list = getResources().getStringArray(ArrayIds.exercise_names);
			ListItem items[] = new ListItem[list.length];

			for (int i = 0; i < list.length; i++) {
				ListItem item = new ListItem();
				item.setId(i + 1);
				item.setText(list[i]);
				items[i] = item;
			}
			final TextItemAdapter adapter = new TextItemAdapter(this, LayoutIds.exercise_row, items);

			listView.setAdapter(adapter);

		} catch (Exception ex) {}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be called before any content is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		int layoutId;

		try {

			dialog = new Dialog(this, StyleRes.statusDialogTheme);
			layoutId = LayoutIds.execise_select;

			dialog.setContentView(layoutId);

			// For a display 1200 px wide the width is 1104 and is then capped to 960; for a
			// display 2000 px tall the height limit is 1400.
			dialogWidth  = (int)(getDisplayWidth() * 0.92f);
			dialogHeight = (int)(getDisplayHeight() * 0.7f);

			if (dialogWidth > maxWidth) {
				dialogWidth = maxWidth;
			}
			dialog.getWindow().setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);
			dialog.setCancelable(true);

			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only the key-down of Back closes the screen; returning false lets other key
					// handling proceed.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						dialog.dismiss();
						setResult(RESULT_OK);
						finish();
					}
					return false;
				}
			});

			dialog.setOnCancelListener(new Dialog.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			});

			Button close_btn = (Button) dialog.findViewById(ViewIds.close_button);
			close_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			});

			listView = (ListView) dialog.findViewById(ViewIds.exercise_list);
			listView.setScrollingCacheEnabled(false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					dialog.dismiss();
						ListItem item = (ListItem) ((ListView) parent).getItemAtPosition(position);
						// The row's id becomes the result code, so the caller reads the chosen
						// exercise from resultCode.
						setResult(item.getId());
						finish();
				}
			});
			loadItems();

			ListAdapter listAdapter = listView.getAdapter();
			int totalHeight = 0;
			if (listAdapter != null) {
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// Each row is inflated and measured without limits to learn its natural
					// height.
					View listItem = listAdapter.getView(i, null, listView);
					listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					totalHeight += listItem.getMeasuredHeight();
				}
				if (listAdapter.getCount() > 0) {
					// Adds one density unit per gap between rows, rounded up; 5 rows at density 2
					// add 8 px.
					totalHeight += (int) Math.ceil((listAdapter.getCount() - 1) * this.getMetrics().density);
				}
			}
			// ダイアログの最大高さに合わせて調整
			totalHeight = Math.min(totalHeight, dialogHeight);
			LayoutParams listViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, totalHeight);
			listView.setLayoutParams(listViewParams);
			dialog.show();

		} catch (Exception ex) {
			// Any setup failure closes the dialog and returns RESULT_OK, as a cancel does.
			dialog.dismiss();
			setResult(RESULT_OK);
			finish();
		}
	}
}
