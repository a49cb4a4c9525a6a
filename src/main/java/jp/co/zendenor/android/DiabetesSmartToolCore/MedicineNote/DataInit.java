/*
 * Wipes and reseeds the medicine master tables and empties the medicine record tables, all in one
 * database transaction, after the user confirms in a dialog. It then shows a second dialog with
 * either success or the exception text. Seed rows are string arrays, and a marker at the start of
 * each value picks how it is bound: a quote means text, a bar means double, the bare word null
 * means SQL NULL, null followed by digits means a drawable resource stored as JPEG, and anything
 * else means integer. Each resume stores the screen code in the shared AppState and refreshes the
 * bottom navigation bar.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import app.db.DoseTimeRecord;
import app.db.MedicineCategoryTable;
import app.db.MedicineTaniTable;

import java.io.ByteArrayOutputStream;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * 
 *	データ初期化処理クラス
 *
 */
public class DataInit extends BaseActivity4 {
    
	/**
	 * The OK button has no listener, so it only closes the dialog.
	 */
	private void showResultDialog(boolean isSuccess, String exceptionMessage) {
		AlertDialog.Builder builder;
		String message;
		if(isSuccess){
			builder = new AlertDialog.Builder(this).setTitle(StringIds.successTitle);
			message = getResources().getString(StringIds.successMessage);
		} else {
			builder = new AlertDialog.Builder(this).setTitle(StringIds.errorTitle);
			// If the exception has no message, getMessage returns null and string concatenation
			// appends the text "null".
			message = getResources().getString(StringIds.errorMessage) + exceptionMessage;
		}
		
		builder
			.setMessage(message)
			.setPositiveButton(StringIds.okLabel, null)
			.show();
	}
	
	private void resetMedicineData() {
		boolean isSuccess = false;
		String exceptionMessage = "";
		try {

			// A failure in any delete or insert below skips setTransactionSuccessful, so
			// endTransaction rolls back every step and isSuccess stays false.
			AppState.mainDb.beginTransaction();
			// 服薬関連マスタ初期化
			AppState.mainDb.execSQL("DELETE FROM M_MEDICINE_TIMEZONE ");
			AppState.mainDb.execSQL("DELETE FROM M_MEDICINE_TANI ");
			AppState.mainDb.execSQL("DELETE FROM M_MEDICINE_CATEGORY ");
			// Reseeding runs only after all three master deletes, so the seed rows go into empty
			// tables.
			insertRows(AppState.mainDb, "M_MEDICINE_TIMEZONE", DoseTimeRecord.columnNames(), DoseTimeRecord.seedRows());
			insertRows(AppState.mainDb, "M_MEDICINE_TANI", MedicineTaniTable.columnNames(), MedicineTaniTable.seedRows());
			insertRows(AppState.mainDb, "M_MEDICINE_CATEGORY", MedicineCategoryTable.columnNames(), MedicineCategoryTable.seedRows());
			
			// These record tables are only emptied, never reseeded.
			AppState.mainDb.execSQL("DELETE FROM T_MEDICINE_DT ");
			AppState.mainDb.execSQL("DELETE FROM T_MEDICINE_CHECK_DOSING ");
			AppState.mainDb.execSQL("DELETE FROM T_MEDICINE_IMG ");
			AppState.mainDb.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			exceptionMessage = e.getMessage();
		} finally {
			// Commits only if setTransactionSuccessful was reached, otherwise rolls back.
			AppState.mainDb.endTransaction();
		}
		showResultDialog(isSuccess, exceptionMessage);
	}

	
	/**
	 * Builds one parameterized INSERT from the column list and runs it once per row. For example,
	 * columns A and B on table T give "INSERT INTO T ( A,  B ) values (  ?,  ? ); ".
	 */
	private void insertRows(SQLiteDatabase database, String tableName, String[] columnNames, String[][] data) {	    
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();

	    // Null data inserts nothing, leaving the table empty after the earlier delete.
	    if (data == null)
	        return;

	    String sql = "INSERT INTO " + tableName + " (";
	    for (int j = 0; j < columnNames.length; j++) {
	        if (j == columnNames.length - 1) {
	            sql = sql + " " + columnNames[j] + " ";
	        } else {
	            sql = sql + " " + columnNames[j] + ", ";
	        }
	    }
	    sql = sql + ") values ( ";
	    for (int j = 0; j < columnNames.length; j++) {
	        if (j == columnNames.length - 1) {
	            sql = sql + " ? ";
	        } else {
	            sql = sql + " ?, ";
	        }
	    }
	    sql = sql + "); ";
	    SQLiteStatement bulkStmt = database.compileStatement(sql);
	    try {

	    for (int i = 0; i < data.length; i++) {
	        for (int j = 0; j < data[i].length; j++) {
	            // Checks run in this order, and SQLite parameters are 1-based, hence j + 1. Traced
	            // examples: "'abc'" binds text abc, "'null'" binds the text null, "|1.5" binds
	            // 1.5, "null" binds NULL, and "7" binds 7.
	            if (data[i][j].startsWith("'")) {
	                // String annotation
	                bulkStmt.bindString(j + 1, data[i][j].replace("'", ""));
	            } else if (data[i][j].startsWith("|")) {
	                // Double annotation
	                bulkStmt.bindDouble(j + 1, Double.parseDouble(data[i][j].replace("|", "")));
	            } else if (data[i][j].startsWith("null")) {
	                // null annotation
	                if (data[i][j].equals("null")) {
	                    // Only the exact word null binds NULL; a longer value is parsed as a
	                    // drawable resource id.
	                    bulkStmt.bindNull(j + 1);
	                } else {
	                    // drawableリソースＩＤ(Bitmap)
	                	int resourceId = Integer.parseInt(data[i][j].replace("null", ""));
	                    
	        	        // The decoded bitmap is compressed to JPEG at quality 50 and its bytes are
	        	        // bound as a blob.
	        	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        	        BitmapFactory.decodeResource(getResources(), resourceId)
	        	        .compress(Bitmap.CompressFormat.JPEG, 50, stream);

	                    bulkStmt.bindBlob(j + 1, stream.toByteArray());
	                }
	            } else {
	                // integer
	                bulkStmt.bindLong(j + 1, Integer.parseInt(data[i][j]));
	            }

	        }
	        // Runs the insert once for each row with that row's bindings.
	        bulkStmt.execute();
	    }
	    } finally {
	        // Closes the statement even when a parse or bind throws; the exception still reaches
	        // resetMedicineData's catch, which rolls everything back.
	        bulkStmt.close();
	    }
	}
    
    /**
     * 	初期化メソッド
     */
    @Override
    protected void CreateInit() {
		super.CreateInit();
    }
    
    /**
     * 	初期化ボタン押下処理
     * 	
     * 	@param view
     */
    public void btnClick_Init(View view) {
        try {

            // Only the Yes button runs the reset; No just closes the dialog.
            new AlertDialog.Builder(DataInit.this)
            .setTitle(getResources().getString(StringIds.initConfirmTitle))
            .setMessage(getResources().getString(StringIds.initConfirmMessage))
            .setPositiveButton(getResources().getString(StringIds.yesLabel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
			    resetMedicineData();
            }
            })
            .setNegativeButton(getResources().getString(StringIds.noLabel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// 何も処理を行わない
            }
            })
            .show();

	    } catch (Exception e) {
	    }
		  
    }
    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.medicineNoteLayout);

		// 画面の初期化を行う
		this.CreateInit();

    }

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every resume, before the bottom navigation bar is refreshed from this activity.
        AppState.currentScreenCode = 15;
		this.BottomNavBarUpdate(this);
	}


}
