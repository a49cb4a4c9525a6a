/*
 * Lists every stored height record and opens an edit screen for the row tapped. loadHeightList
 * reads all records through VitalHeightView.selectAll, turns each into a map of display strings
 * for HeightListAdapter, and shows either the list or a no-data text. Tapping a row starts
 * HeightInput with the record id and a date parsed from the stored datetime, using request code 1.
 * When HeightInput returns, onActivityResult reloads the list so changes show. CreateInit runs the
 * first load after the base-class setup.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.db.VitalHeightView;

import app.diary.HeightListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class HeightDisp extends SmbgMenuActivity {
    
    /** VitalHeightView：本クラスメンバ参照用 */
    private VitalHeightView vitalheightView;

    /**
     * リスナ： 一覧項目クリック処理
     */
    class HeightItemClickListener implements AdapterView.OnItemClickListener {
        /** 一覧項目クリック時処理
         * 
         * @param parent ビュークラスオブジェクト
         * @param view ビュークラスオブジェクト
         * @param position 場所
         * @param id ID
         */
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
            // Rows are the maps built in loadHeightList, so height_id and height_date_db are
            // present; height_date_db holds the full stored datetime, and characters 0-4, 4-6 and
            // 6-8 become Year, Month and Day, e.g. "03" at 4-6 gives Month 3.
            HashMap< String, Object > item =
                    ( HashMap< String, Object > )parent.getItemAtPosition( position );
            // 標準CRUD画面呼び出し
            String heightId = String.valueOf( item.get( "height_id" ) );
            String heightDateDb = String.valueOf( item.get( "height_date_db" ) );
            Intent intent = new Intent( HeightDisp.this, HeightInput.class );
            intent.putExtra( "ID", Integer.parseInt( heightId ) );
            intent.putExtra( "Year", Integer.parseInt( heightDateDb.substring( 0, 4 )));
            intent.putExtra( "Month", Integer.parseInt( heightDateDb.substring( 4, 6 ) ));
            intent.putExtra( "Day",  Integer.parseInt( heightDateDb.substring( 6, 8 ) ) );
            // Request code 1 is the value onActivityResult matches to reload the list after
            // HeightInput closes.
            startActivityForResult(intent, 1 );
        }
    }
    
    /**
     * データ取得処理
     *
     * @return なし
     */
    private void loadHeightList(){

        // データ取得
        vitalheightView = new VitalHeightView();
        // selectAll fills the list passed in; if it is still empty afterwards, the no-data branch
        // runs.
        ArrayList< VitalHeightView > vitalheightViewList = new ArrayList< VitalHeightView >();
        vitalheightView.selectAll( vitalheightViewList );
        
        ArrayList<HashMap<String, Object>> data
            = new ArrayList<HashMap<String, Object>>();
        
        if ( vitalheightViewList.size() > 0 ) {
            ListView lv ;

            // 表データ作成
            for (int i=0; i < vitalheightViewList.size(); i++ ) {
                HashMap<String,  Object> row = new HashMap<String, Object>();
                // The stored datetime is expected to start with yyyyMMdd; characters 0-4, 4-6 and
                // 6-8 give the year, month and day used for the weekday name and number.
                String temp_date = vitalheightViewList.get(i).getDatetime();
                String youbi = AppState.getWeekdayName(
                                                    Integer.parseInt(temp_date.substring(0, 4)),
                                                    Integer.parseInt(temp_date.substring(4, 6)),
                                                    Integer.parseInt(temp_date.substring(6, 8)));
                int youbiId = AppState.getWeekdayNumber(
                                                    Integer.parseInt(temp_date.substring(0, 4)),
                                                    Integer.parseInt(temp_date.substring(4, 6)),
                                                    Integer.parseInt(temp_date.substring(6, 8)));
                String formatedDate = "";
                if ( temp_date.length() < 8 ) {
                    formatedDate = temp_date;
                } else {
                    temp_date = temp_date.substring(0, 8);
                }
                // The shown date is built from the first eight characters by AppState.formatDate;
                // the raw value stays separate in height_date_db for the click listener.
                formatedDate = AppState.formatDate(Integer.parseInt(temp_date.substring(0, 4)),
                    Integer.parseInt(temp_date.substring(4, 6)), Integer.parseInt(temp_date.substring(6, 8)));
                // height_id and height_date_db are read back by HeightItemClickListener, so these
                // keys must stay in step with it.
                row.put( "height_id", vitalheightViewList.get(i).getId() );
                row.put( "height_youbi_id", youbiId);
                row.put( "height_date", formatedDate );
                row.put( "height_date_db", vitalheightViewList.get(i).getDatetime() ) ;
                row.put( "height_youbi", youbi );
                // Numeric heights get one decimal place, e.g. "170" becomes "170.0" plus the unit,
                // and String.format uses the default locale, so the decimal mark can vary; a value
                // Double.valueOf cannot parse throws NumberFormatException and is shown as stored.
                try {
                    row.put( "height_value", String.format("%.1f",
                            Double.valueOf( vitalheightViewList.get(i).getHeight() ) ) +
                            " " + getString(StringIds.heightUnit));
                } catch ( NumberFormatException nfe ) {
                    row.put( "height_value",
                            vitalheightViewList.get(i).getHeight() + " " + getString(StringIds.heightUnit) );
                }
                data.add(row);
            }
            
            // A new adapter and click listener are set on every load, so a reload after
            // HeightInput replaces all previous rows.
            HeightListAdapter adapter = new HeightListAdapter(
                    this, LayoutIds.heightListItem, data);
            lv = ( ListView )findViewById( ViewIds.heightList );
            lv.setAdapter( adapter );
            lv.setOnItemClickListener( new HeightItemClickListener() );
            
            // 該当データがある場合 リストを表示
            lv.setVisibility(View.VISIBLE);

            // 「該当データなし」は表示しない
            TextView dataLess = ( TextView )findViewById(
                    ViewIds.noDataText );
            dataLess.setVisibility(View.GONE);
        } else {
            // 該当データがない場合 表示しない
            ListView list = ( ListView )findViewById(
                    ViewIds.heightList );
            // With no records the list is hidden and the no-data text is shown, the reverse of the
            // branch above.
            list.setVisibility( View.GONE );

            // 該当データがない場合 表示する「該当データなし」
            TextView dataLess = ( TextView )findViewById(
                                                ViewIds.noDataText );
            dataLess.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初期設定処理
     *
     * @return none
     */
    @Override
    protected void CreateInit()
    {
        // Base setup runs first, then the list is loaded.
        super.CreateInit();

        loadHeightList();
    }

    /**
     * onActivityResult
     *
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param data インテント
     * @return なし
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 1, from a row tap, triggers a reload, whatever the result code; other
        // requests go to the superclass.
        if (requestCode == 1) {
            loadHeightList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 初期化処理
     *
     * @param savedInstanceState 保存されたインスタンス
     * @return なし
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The layout is set before CreateInit so that loadHeightList can find the list and no-data
        // views.
        setContentView( LayoutIds.heightDisp );
        CreateInit();
    }

}
