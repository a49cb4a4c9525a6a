/*
 * Shows a two-list picker in a dialog and returns the user's choice as the activity result.
 * onCreate loads both label arrays, builds the dialog, fills both lists and sizes the list area
 * from the measured height of the primary rows. Taps on either list store a 1-based id in
 * selection and refresh the summary label through updateSelectionText. The OK button returns
 * primary * 1000 + secondary. The back key, cancel and the Cancel button all finish with RESULT_OK
 * instead.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ItemTextAdapter;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ListItem;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TextItem;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TextItemAdapter;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class HosyokuSelect extends BaseActivity {
    private int dialogHeight;
    private int dialogWidth;
    /**
     * Upper bound in pixels for the dialog width. It is set once in the constructor, and onCreate
     * clamps the 92%-of-display width to it.
     */
    private final int maxDialogWidth;
    public HosyokuSelect(){
        this.maxDialogWidth = 960;
    }
    private Dialog dialog;
    /**
     * Label arrays are loaded in onCreate before any method reads them. List ids and selection
     * values refer to them as index + 1.
     */
    String[] primaryItems;
    protected ListView primaryList;
    String[] secondaryItems;
    protected ListView secondaryList;
    // Selected 1-based positions in the primary and secondary lists
    private int[] selection = {1, 1};
    @Override
    public void onCreate(Bundle bundle) {
        // Turns off the activity's own title bar before super.onCreate. Everything the user sees
        // is the dialog built below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        try {
            this.primaryItems = getResources().getStringArray(ArrayIds.hosyokuPrimaryItems);
            this.secondaryItems = getResources().getStringArray(ArrayIds.hosyokuSecondaryItems);
            // Every view below is looked up inside this dialog's content, not the activity's, so
            // setContentView must come before those lookups.
            this.dialog = new Dialog(this, StyleRes.hosyokuSelectDialog);
            this.dialog.setContentView(LayoutIds.hosyokuSelectDialog);
            // For example, a 1440-pixel-wide display gives 1324, which the cap below reduces to
            // 960, while a 720-pixel display gives 662, which stays as it is.
            this.dialogWidth = (int) (((float) getDisplayWidth()) * 0.92f);
            this.dialogHeight = (int) (((float) getDisplayHeight()) * 0.7f);
            LinearLayout linearLayout = (LinearLayout) this.dialog.findViewById(ViewIds.hosyokuListContainer);
            Button button = (Button) this.dialog.findViewById(ViewIds.hosyokuCancelButton);
            Button button2 = (Button) this.dialog.findViewById(ViewIds.hosyokuOkButton);
            this.primaryList = (ListView) this.dialog.findViewById(ViewIds.hosyokuPrimaryList);
            this.secondaryList = (ListView) this.dialog.findViewById(ViewIds.hosyokuSecondaryList);
            // Must run after both arrays are loaded and the content view is set, since it reads
            // both. With the starting selection {1, 1} it shows the first primary label alone.
            updateSelectionText();
            if (this.dialogWidth > this.maxDialogWidth) {
                this.dialogWidth = this.maxDialogWidth;
            }
            // The height follows the content while the width stays fixed.
            this.dialog.getWindow().setLayout(this.dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            // Makes the back key and cancel() reach the cancel listener below. Every closing path
            // except OK finishes with RESULT_OK.
            this.dialog.setCancelable(true);
            this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override // android.content.DialogInterface.OnKeyListener
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Only the back key's ACTION_DOWN counts, so this fires once per back press,
                    // not again on key-up. Returning false lets the dialog's own handling continue
                    // after the activity is closed.
                    if (i != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    HosyokuSelect.this.dialog.dismiss();
                    HosyokuSelect.this.setResult(RESULT_OK);
                    HosyokuSelect.this.finish();
                    return false;
                }
            });
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override // android.content.DialogInterface.OnCancelListener
                public void onCancel(DialogInterface dialogInterface) {
                    HosyokuSelect.this.dialog.dismiss();
                    HosyokuSelect.this.setResult(RESULT_OK);
                    HosyokuSelect.this.finish();
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // The Cancel button ends the same way as back and cancel, returning RESULT_OK
                    // rather than an encoded selection.
                    HosyokuSelect.this.dialog.dismiss();
                    HosyokuSelect.this.setResult(RESULT_OK);
                    HosyokuSelect.this.finish();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // For example, primary id 3 with secondary id 2 returns 3002.
                    HosyokuSelect.this.dialog.dismiss();
                    // Result encodes both selections as primary * 1000 + secondary
                    HosyokuSelect.this.setResult((HosyokuSelect.this.selection[0] * 1000) + HosyokuSelect.this.selection[1]);
                    HosyokuSelect.this.finish();
                }
            });
            this.primaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override // android.widget.AdapterView.OnItemClickListener
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // The id was set to position + 1 in populatePrimaryList, so it lines up with
                    // the -1 indexing in updateSelectionText.
                    ListItem itemAtPosition = (ListItem) adapterView.getItemAtPosition(i);
                    view.setSelected(true);
                    HosyokuSelect.this.selection[0] = itemAtPosition.getId();
                    HosyokuSelect.this.updateSelectionText();
                }
            });
            // Adapters must be in place before the measuring loop below. If populating throws, the
            // adapter stays null and the list area gets a height of 0.
            populatePrimaryList();
            this.secondaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override // android.widget.AdapterView.OnItemClickListener
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    TextItem itemAtPosition = (TextItem) adapterView.getItemAtPosition(i);
                    view.setSelected(true);
                    HosyokuSelect.this.selection[1] = itemAtPosition.getId();
                    HosyokuSelect.this.updateSelectionText();
                }
            });
            populateSecondaryList();
            int listHeight = 0;
            // Only the primary list's rows set the height of the shared container.
            ListAdapter adapter = this.primaryList.getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    View view = adapter.getView(i, null, this.primaryList);
                    // An UNSPECIFIED spec of size 0 lets each row report its natural height. Rows
                    // are inflated here only to be measured.
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    listHeight += view.getMeasuredHeight();
                }
                // Add one density-scaled pixel per divider between rows
                if (adapter.getCount() > 0) {
                    // For example, 5 rows at density 2.0 add ceil(4 * 2.0) = 8 pixels.
                    listHeight = (int) (listHeight + Math.ceil((adapter.getCount() - 1) * getMetrics().density));
                }
            }
            // The height fits all primary rows but is capped at 70% of the display height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight > this.dialogHeight ? this.dialogHeight : listHeight);
            linearLayout.setLayoutParams(layoutParams);
            // The dialog is shown only after its width and list height are fixed.
            this.dialog.show();
        } catch (Exception unused) {
            // Any failure during setup closes the screen with RESULT_OK, the same result as a
            // cancel.
            this.dialog.dismiss();
            setResult(RESULT_OK);
            finish();
        }
    }
    /**
     * Builds the summary label from the two selections, so it depends on both arrays and the
     * dialog already existing.
     */
    private void updateSelectionText() {
        try {
            // Secondary id 1 shows the primary label alone. For example, {2, 3} shows
            // primaryItems[1], a space and secondaryItems[2]. An out-of-range id throws here and
            // leaves the label unchanged.
            String str = this.primaryItems[this.selection[0] - 1];
            if (this.selection[1] != 1) {
                str = this.primaryItems[this.selection[0] - 1] + " " + this.secondaryItems[this.selection[1] - 1];
            }
            ((TextView) this.dialog.findViewById(ViewIds.hosyokuSelectionText)).setText(str);
        } catch (Exception unused) {
        }
    }
    /**
     * Wraps each primary label in a ListItem whose id is its 1-based position. An empty array
     * gives an empty adapter.
     */
    private void populatePrimaryList() {
        ListItem item;
        try {
            ListItem[] listItemArr = new ListItem[this.primaryItems.length];
            for (int i = 0; i < this.primaryItems.length; i++) {
                item = new ListItem();
                item.setId(i + 1);
                item.setText(this.primaryItems[i]);
                listItemArr[i] = item;
            }
            this.primaryList.setAdapter(new TextItemAdapter(this, LayoutIds.hosyokuPrimaryRow, listItemArr));
        } catch (Exception unused) {
        }
    }
    /**
     * Same as populatePrimaryList, but uses TextItem rows with their own adapter and row layout.
     */
    private void populateSecondaryList() {
        try {
            TextItem[] items = new TextItem[this.secondaryItems.length];
            for (int i = 0; i < this.secondaryItems.length; i++) {
                TextItem item = new TextItem();
                item.setId(i + 1);
                item.setText(this.secondaryItems[i]);
                items[i] = item;
            }
            this.secondaryList.setAdapter(new ItemTextAdapter(this, LayoutIds.hosyokuSecondaryRow, items));
        } catch (Exception unused) {
        }
    }
}
