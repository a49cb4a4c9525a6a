/*
 * Shows a selectable list of menus read from a comma-separated asset file, with a Japanese or
 * English file chosen through AppState.isJapanese. Each line gives a name, a weight and a
 * carbohydrate weight, which a SimpleAdapter binds to three views of each row. Tapping a row reads
 * the three texts back from the row, returns them as extras with result code 3, and closes the
 * screen. An IOException while reading shows an error alert and leaves the list empty.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WeighSth;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MenuListActivity extends BaseActivity2 {

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {@Override
    public void onClick(View a_v) {onCancelClicked(a_v);}};

    private void onCancelClicked(View a_v) {
        //終了
        finish();

    }

    @Override
    protected void CreateInit() {

        super.CreateInit();

    }

    /**
     * The values are read back from the row's first three child views. This relies on the row
     * layout putting the name, weight and carbohydrate views in that order under a RelativeLayout
     * root.
     */
    class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            RelativeLayout rl = (RelativeLayout) view;
            TextView tv1 = (TextView) rl.getChildAt(0);
            TextView tv2 = (TextView) rl.getChildAt(1);
            TextView tv3 = (TextView) rl.getChildAt(2);
            String menu_name = tv1.getText().toString();
            String weigh = tv2.getText().toString();
            String carbo_weigh = tv3.getText().toString();

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("MENU_NAME", menu_name);
            bundle.putString("WEIGH", weigh);
            bundle.putString("CARBO_WEIGH", carbo_weigh);
            intent.putExtras(bundle);
            // Result code 3 marks a menu choice; the extras use the keys MENU_NAME, WEIGH and
            // CARBO_WEIGH.
            setResult(3, intent);

            //終了
            finish();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call base class.
        super.onCreate(savedInstanceState);
        // Create the view.
        setContentView(LayoutIds.menuList);

        AssetManager weighAssets = getResources().getAssets();
        InputStream weighIs = null;
        BufferedReader weighReader = null;
        try {
            try {
                String weighTxt = "menu_list.txt";
                if(!AppState.isJapanese(this)) {
                    weighTxt = "menu_list_eng.txt";
                }
                // CSVの読み込み
                ArrayList<Map<String, String>> weighData = new ArrayList<Map<String, String>>();
                weighIs = weighAssets.open(weighTxt);
                weighReader = new BufferedReader(new InputStreamReader(weighIs));
                String weighLine = "";
                // A line needs at least three comma-separated fields; extra fields are ignored. A
                // shorter or empty line throws ArrayIndexOutOfBoundsException, which the
                // IOException handler below does not catch.
                while ((weighLine = weighReader.readLine()) != null) {
                    Map<String, String> weighMap = new HashMap<String, String>();
                    String[] weighStr = weighLine.split(",");
                    weighMap.put("menu_name", weighStr[0]);
                    weighMap.put("menu_weigh", weighStr[1]);
                    weighMap.put("menu_carbo_weigh", weighStr[2]);
                    weighData.add(weighMap);
                }

                // Adapterの作成
                SimpleAdapter adapter = null;
                // The keys and the view ids are matched by position: name, weight, then
                // carbohydrate weight.
                adapter = new SimpleAdapter(this,
                        weighData,
                        LayoutIds.menuListRow,
                        new String[] { "menu_name","menu_weigh","menu_carbo_weigh"},
                        new int[] { ViewIds.menuName, ViewIds.menuWeigh,ViewIds.menuCarboWeigh }
                );
                // ListViewにアダプタをセット
                ListView listView = (ListView) findViewById(ViewIds.menuList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ItemClickListener());

            } finally {
                // Close the reader.
                if (weighReader != null) {
                    // Closing the reader also closes the asset stream it wraps.
                    weighReader.close();
                }
            }
        } catch (IOException weighger) {
            // Error alert.
            new AlertDialog.Builder(this).setTitle(StringIds.menuListErrorTitle).setMessage(StringIds.menuListErrorMessage).setPositiveButton(StringIds.okButton, null).show();
        }

        CreateInit();
    }

}
