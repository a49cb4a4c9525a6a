/*
 * Shows the shared AppState.carboItems list inside a dialog, with the total carbs rounded to one
 * decimal. A row can be deleted after confirmation, which edits the shared list directly. Tapping
 * any other row finishes with RESULT_OK and returns the row's position, name, weight and carbs as
 * extras. Back, cancel or the close button finishes with RESULT_CANCELED.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import app.meal.MealSummary;
import app.meal.MealSummaryAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;

/*
**カーボカウントのリスト表示専用のActivity
*/
public class CarboCalListActivity extends BaseActivity{
	/**
	 * Holds the whole screen UI, and the views below are looked up from it rather than from the
	 * activity.
	 */
	private Dialog listDialog;
	private TextView totalText;
	protected ListView listView;

	/**
	 * Only the positive button deletes; the negative button just closes the dialog.
	 */
	private void showDeleteConfirm(final int position) {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(StringIds.deleteConfirmTitle))
				.setMessage(getResources().getString(StringIds.deleteConfirmMessage))
				.setPositiveButton(getResources().getString(StringIds.deleteConfirmYes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteItem(position);
							}
						})
				.setNegativeButton(getResources().getString(StringIds.deleteConfirmNo),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.show();
	}


	/**
	 * Rebuilds the rows from AppState.carboItems and shows their sum rounded half-up to one
	 * decimal: 10.25 + 4.0 = 14.25 is shown as 14.3. Any error while removing the old rows is
	 * ignored.
	 */
	private void refreshList() {
		int divCount = listView.getCount();
		if (listView.getCount() > 0) {
			try {
				listView.removeViews(0, divCount);
			} catch (Exception ex) {
			}
		}

		ArrayList<MealSummary> foodList = new ArrayList<MealSummary>();
		float totalCarbo = 0.0f;
		for (int i = 0; i < AppState.carboItems.size(); i++) {
			totalCarbo += AppState.carboItems.get(i).getCarbohydrate();
			foodList.add(AppState.carboItems.get(i));
		}

		MealSummaryAdapter adapter = new MealSummaryAdapter(CarboCalListActivity.this, foodList);
		listView.setAdapter(adapter);

		// 合計Carbo計算
		totalCarbo = new BigDecimal(totalCarbo).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

		totalText.setText(String.valueOf(totalCarbo));

		listView.setSelection(listView.getCount() - 1);
	}

	/**
	 * Removing from the shared list is what CarboCalActivity sees when this screen returns. An
	 * invalid index is swallowed and nothing changes.
	 */
	private void deleteItem(int index) {
		try {
			AppState.carboItems.remove(index);
			refreshList();
		} catch (Exception e) {
			e.getMessage();
			e.getMessage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and before any content is set, since a window feature
		// cannot be requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		try {
			listDialog = new Dialog(this, StyleRes.dialogTheme);
			getResources();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int diagWidth = metrics.widthPixels;
			listDialog.setContentView(LayoutIds.carboCalList);
			// The width is the screen width less 5 percent, truncated: 1080 - 54 = 1026 pixels.
			// The height wraps the content.
			listDialog.getWindow().setLayout(diagWidth - (int) (diagWidth * 0.05f), ViewGroup.LayoutParams.WRAP_CONTENT);

			listDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					// On key down, back dismisses the dialog and finishes with RESULT_CANCELED;
					// returning false leaves the event unconsumed.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
						listDialog.dismiss();
						Intent intent = new Intent();
						setResult(RESULT_CANCELED, intent);
						finish();
					}
					return false;
				}
			});

			// Cancelling the dialog in any other way also finishes with RESULT_CANCELED.
			listDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					listDialog.dismiss();
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});

			// 合計Carbo
			totalText = (TextView) listDialog.findViewById(ViewIds.totalCarbo);

			listView = (ListView) listDialog.findViewById(ViewIds.foodList);
			listView.setScrollingCacheEnabled(false);
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (view.getId() == ViewIds.deleteButton) {
						showDeleteConfirm(position);
					} else {
						MealSummary item = (MealSummary) ((ListView) parent).getItemAtPosition(position);
						Intent intent = new Intent();
						// These extras are read under request code 4 in CarboCalActivity. WEIGHT
						// is 0 for a direct carb entry.
						intent.putExtra("POS", position);
						intent.putExtra("NAME", item.getName());
						intent.putExtra("WEIGHT", item.getWeight());
						intent.putExtra("CARBO", item.getCarbohydrate());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			Button closeButton = (Button) listDialog.findViewById(ViewIds.closeButton);
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listDialog.dismiss();
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});

			// Rows are built only when the shared list has items.
			if (AppState.carboItems.size() > 0) {
				refreshList();
			}

			listDialog.show();
		} catch (Exception ex) {
			// Any setup exception is swallowed; if it happens before show(), the dialog is not
			// shown.
			ex.getMessage();
			ex.getMessage();
		}
	}
}
