/*
 * Shows MealDisp3's monthly list but removes its item click and long-click listeners after setup.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * Read-only meal diary view.
 */
public class MealDisp3View extends MealDisp3 {

    @Override
    protected void CreateInit() {
        super.CreateInit();
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);
    }
}
