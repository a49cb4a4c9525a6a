package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.db.MealRecord;

/**
 * Picks the meal type (1 to 8, named by MealRecord.getMealTypeName). The chosen type comes back as
 * the result code; leaving without a choice returns RESULT_OK (-1), which the callers skip.
 */
public class MealTypeSelect extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        String[] names = new String[8];
        for (int i = 0; i < names.length; i++) {
            names[i] = MealRecord.getMealTypeName(i + 1);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(position + 1);
                finish();
            }
        });
        setContentView(list);
    }
}
