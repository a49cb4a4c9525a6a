/*
 * Shows a risk result for the stored questionnaire answers. If a stored result exists it is shown
 * at once. Otherwise a spinner dialog appears and a background thread derives a level, a ratio and
 * an age-based value from the saved HbA1c and age, then stores them. The thread reports through a
 * Handler so the icon and ratio are updated on the UI thread. The questionnaire answers are shown
 * in either case, and closing finishes without setting a result.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.DMLifeChk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.db2.DmRecordDao;
import app.db2.DmResult;
import app.db2.LifeRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@Deprecated
public class ResultDMActivity extends Activity implements DialogInterface.OnDismissListener {

	/* ---------------------------------------------------------- *
	 * public methods Override
	 * ---------------------------------------------------------- */

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.resultDm);
        
        // These fields are shared between the UI thread and CalculateTask, which reads inputRecord
        // and writes resultRecord through storage.
        storage = new DmRecordDao(this);
        inputRecord = new LifeRecord();
        resultRecord = new DmResult();

        // The thread is created here but started only after loadLife has filled inputRecord,
        // because run parses that record's HbA1c and age.
        Thread calculateThread = null;

        // [結果]データの読み込み(無ければ新規に作成する)
        if(storage.loadResult(resultRecord) == 0){
        	// [結果]データの読み込み失敗

        	// ダイアログの表示
        	showDialog(1);

        	// 計算を別スレッドで実行
        	calculateThread = new Thread(new CalculateTask());

        }else{
        	// A stored result is shown as is, with no recalculation.
        	showIcon(resultRecord);

        	showSummary(resultRecord);
        }

        // [問診]データの読み込み
        if(storage.loadLife(inputRecord) > 0){
        	// [問診]データの読み込み成功

        	showInput(inputRecord);

        }else{
        	// [問診]データの読み込み失敗
        	new AlertDialog.Builder(this).setTitle(StringIds.noInputTitle)
    		.setMessage(StringIds.noInputMessage)
    		.setPositiveButton(StringIds.ok, null)
    		.show();
        }

        if(calculateThread != null){
        	calculateThread.start();
        }

		((Button)findViewById(ViewIds.closeButton)).setOnClickListener(closeListener);
    }

	/* ---------------------------------------------------------- *
	 * private methods
	 * ---------------------------------------------------------- */

	private void showSummary(DmResult record) {
		// サマリーデータの表示
		((TextView)findViewById(ViewIds.ratioText)).setText(record.getBairitsu());
	}

	/**
	 * A sex of "1" shows male and any other value shows female; a smoking value of "1" shows yes
	 * and anything else shows no.
	 */
	private void showInput(LifeRecord record) {
		
		((TextView)findViewById(ViewIds.sexText)).setText(getText(record.getSex().equals(String.valueOf(1)) ? StringIds.male : StringIds.female));
		
		// 年齢
		((TextView)findViewById(ViewIds.ageText)).setText(record.getYear());

		// 最大血圧
		((TextView)findViewById(ViewIds.bloodPressureText)).setText(record.getBloodHi());

		// HbA1c
		((TextView)findViewById(ViewIds.hba1cText)).setText(record.getHba1c());
		
		// HDLコレステロール
		((TextView)findViewById(ViewIds.hdlText)).setText(record.getHdlC());
		
		// LDLコレステロール
		((TextView)findViewById(ViewIds.ldlText)).setText(record.getLdlC());
		
		// 総コレステロール
		((TextView)findViewById(ViewIds.totalCholesterolText)).setText(record.getTtlC());
		
		// 中性脂肪
		((TextView)findViewById(ViewIds.triglycerideText)).setText(record.getTg());
		
		// 喫煙歴
		((TextView)findViewById(ViewIds.smokingText)).setText(getText(record.getTabako().equals(String.valueOf(1)) ? StringIds.smokingYes : StringIds.smokingNo));
	}

	// レベルとアイコンの表示
	private void showIcon(DmResult record) {
		// parseInt throws if the stored level is not a number. A level outside 1 to 5 leaves the
		// icon unchanged.
		int level = Integer.parseInt(record.getLevel());

		if(level == 1){
			// レベル1の時アイコン1を表示
			((ImageView)findViewById(ViewIds.levelIcon)).setImageResource(DrawableIds.levelIcon1);
		}
		if(level == 2){
			// レベル2の時アイコン2を表示
			((ImageView)findViewById(ViewIds.levelIcon)).setImageResource(DrawableIds.levelIcon2);
		}
		if(level == 3){
			// レベル3の時アイコン3を表示
			((ImageView)findViewById(ViewIds.levelIcon)).setImageResource(DrawableIds.levelIcon3);
		}
		if(level == 4){
			// レベル4の時アイコン4を表示
			((ImageView)findViewById(ViewIds.levelIcon)).setImageResource(DrawableIds.levelIcon4);
		}
		if(level == 5){
			// レベル5の時アイコン5を表示
			((ImageView)findViewById(ViewIds.levelIcon)).setImageResource(DrawableIds.levelIcon5);
		}
	}

	// [プログレス]表示
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 1:
	        // The dialog is kept in a field so the Handler can dismiss it when the calculation
	        // finishes.
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setTitle(this.getString(StringIds.progressTitle));
	        progressDialog.setMessage(this.getString(StringIds.progressMessage));
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.show();
	        dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dialog.dismiss();
	}

	private View.OnClickListener closeListener = new View.OnClickListener() {
		public void onClick(View v) {
			onCloseClick(v);
		}
	};

	/**
	 * No result is set, so the form screen receives the cancelled code and stays open.
	 */
	private void onCloseClick(View v) {
		finish();
	}

	// バックグランドタスク
	private class CalculateTask implements Runnable {

		@Override
		public void run() {
			try {
				// プログレスダイアログを2秒間、表示し続ける
				Thread.sleep(2 * 1000);

				// Bounds are inclusive on the upper side. For example, HbA1c 7.0 with age 50 gives
				// level "2", ratio "1.2" and an age value of "53", while exactly 6.5 still gives
				// level "1" and the unchanged age.
				double hba1c = Double.parseDouble(inputRecord.getHba1c());
				int year = Integer.parseInt(inputRecord.getYear());

				if(hba1c <= 6.5){
					// HbA1cが6.5以下の時の計算
					resultRecord.setLevel("1");
					resultRecord.setBairitsu("1.0");
					resultRecord.setBloodYear(String.valueOf(year));

				}else if(hba1c <= 7.5){
					// HbA1cが6.5より大きく7.5以下の時の計算
					resultRecord.setLevel("2");
					resultRecord.setBairitsu("1.2");
					resultRecord.setBloodYear(String.valueOf(year + 3));

				}else if(hba1c <= 8.5){
					// HbA1cが7.5より大きく8.5以下の時の計算
					resultRecord.setLevel("3");
					resultRecord.setBairitsu("1.5");
					resultRecord.setBloodYear(String.valueOf(year + 6));

				}else if(hba1c <= 9.5){
					// HbA1cが8.5より大きく9.5以下の時の計算
					resultRecord.setLevel("4");
					resultRecord.setBairitsu("2.0");
					resultRecord.setBloodYear(String.valueOf(year + 9));

				}else {
					// HbA1cが9.5より大きい時の計算
					resultRecord.setLevel("5");
					resultRecord.setBairitsu("5.0");
					resultRecord.setBloodYear(String.valueOf(year + 12));
				}

				// loadResult on a fresh record only tests whether a stored result exists, choosing
				// between update and insert.
				DmResult record = new DmResult();

				// 計算結果を[結果]データに保存
				if(storage.loadResult(record) > 0){
					storage.updateResult(resultRecord);
				}else{
					storage.insertResult(resultRecord);
				}
			} catch (InterruptedException e) {
				// An interruption during the sleep skips the calculation and the save, yet still
				// reaches the success message below.
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
				// A parse failure, for example a non-numeric HbA1c or age, sends 1. The handler
				// then only dismisses the spinner and leaves the icon and ratio unset.
				updateHandler.sendEmptyMessage(1);
				return;
			}

			updateHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread, so handleMessage can touch views.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is dismissed for both outcomes. Only message 0 goes on to write the
			// result again and refresh the icon and ratio.
			progressDialog.dismiss();

			if(msg.what != 0){
				return;
			}

			// [結果]データの更新
			storage.updateResult(resultRecord);

			// [結果]レベル別アイコンの表示
			showIcon(resultRecord);

			// サマリーの表示
			showSummary(resultRecord);
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	/* ---------------------------------------------------------- *
	 * private field
	 * ---------------------------------------------------------- */
	private DmRecordDao storage;
	private LifeRecord inputRecord;
	private DmResult resultRecord;
	/**
	 * Set only when onCreateDialog builds dialog 1, which happens when no stored result was found.
	 */
	private ProgressDialog progressDialog;
}
