/*
 * Lists the medicines checked for one date and time slot in a dialog, and lets the user open a
 * medicine entry screen from it. The caller sets the date, category, subcategory and size.
 * onCreate then runs initViews, which calls bindMedicineList to fill the header from the first
 * dosing record and to append one memo line per medicine record it finds. The add button calls
 * openMedicineInput, which sets entryflg and starts another activity. When the dialog gets window
 * focus again with entryflg set, reloadMemoList rebuilds the memo text from the database. The
 * medicineRec field set during binding supplies the record ID passed to that activity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.Color;

import esmbp.ActivityChecker;
import app.db.DoseTimeRecord;
import app.db.MedicineCheckDosing;
import app.db.MedicineRecord;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * The dialog is its own click listener for the add button; onClick filters by view id.
 */
public class MeasMenuDialog extends Dialog implements View.OnClickListener {
	
	/** コンテキスト */
	private Context context;
	/** ルートレイアウト */
	private LinearLayout rootLayout;
	/** コンテンツレイアウト */
	private LinearLayout dataLayout;
	/** メモレイアウト */
	private LinearLayout memoLayout;
	/** 幅 */
	private int width;
	/** 高さ */
	private int height;
	/** 日付 */
	private int measDate;
	/** 時間カテゴリ */
	private int measCategory;
	/** 時間サブカテゴリ */
	private int measSubcategory;
	/** 投薬記録 */
	private MedicineRecord medicineRec;
	/** メモテキスト */
	private TextView memoText;
	/** 数値テキスト */
	private TextView valueText;
	/** 時間テキスト */
	private TextView labelText;
	/** 日付テキスト */
	private TextView dateText;
	/** 血糖値データテキスト */
	private TextView detailText;
	/** 投薬・相談アイコン */
	private ImageView typeIcon;
	/** データ追加ボタン */
	private ImageButton addButton;
	
	/** 年 */
	private int measYear;
	/** 月 */
	private int measMonth;
	/** 日 */
	private int measDay;
	/** 表示モード */
	private int mode ;
	/** 再度DB読み込みを行う */
	private boolean entryflg;
	/** 操作レイアウト */
	private LinearLayout actionLayout;
	
	public MeasMenuDialog(Context context) {
		super(context,StyleRes.dialogStyle);
		// The context is kept so openMedicineInput can start activities from it.
		this.context = context;
		this.mode = 0;
	}
	
	/**
	 * 画面の項目処理および設定を行う
	 */
	private void initViews() {
		try {
			
			// Width and height come from setWidth and setHeight before the first show.
			getWindow().setLayout( width , height );
			// Resetting the flag on each create means a reload happens only after
			// openMedicineInput in this dialog's lifetime.
			entryflg = false;
			rootLayout = (LinearLayout)findViewById(ViewIds.rootLayout);
			actionLayout= (LinearLayout)findViewById(ViewIds.actionLayout);
			dataLayout = (LinearLayout)findViewById(ViewIds.dataLayout);
			memoLayout = (LinearLayout)findViewById(ViewIds.memoLayout);
			
			dateText = (TextView)findViewById(ViewIds.dateText);
			detailText = (TextView)findViewById(ViewIds.detailText);
			// The medicine view starts empty because bindMedicineList only appends to its text.
			memoText = (TextView)findViewById(ViewIds.medicineText);
			memoText.setText("");
			// valueText and labelText are bound to the titleText and statusText ids.
			valueText = (TextView)findViewById(ViewIds.titleText);
			labelText = (TextView)findViewById(ViewIds.statusText);
			typeIcon = (ImageView)findViewById(ViewIds.typeIcon);
			
			//データ追加ボタン
			addButton = (ImageButton)findViewById(ViewIds.actionButton);
			
			addButton.setOnClickListener(this);
			
			//背景タップで閉じる
			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeasMenuDialog.this.dismiss();
				}
			});
			((LinearLayout)findViewById(ViewIds.closeLayout)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeasMenuDialog.this.dismiss();
				}
			});
			
			// 画面にデータを設定
			bindMedicineList();
		} catch( Exception e ) {
			
		}
	}
	
	/**
	 * 画面への値のセット処理
	 */
	private void bindMedicineList() {
		try {
			// 計測日時の設定
			MedicineCheckDosing dosingRec = new MedicineCheckDosing();
			dosingRec.setDosingDate(measDate);
			dosingRec.setCheckHour(measCategory);
			dosingRec.setCheckMin(measSubcategory);
			
			ArrayList<MedicineCheckDosing> dosingList = new ArrayList<MedicineCheckDosing>();
			dosingList.clear();
			
			//投薬情報の設定
			if(dosingRec.loadCheckedAtSameTime(dosingList)) {
				
				for(int index=0; index < dosingList.size(); index++) {
					
					// The date, formatted date, color, time, label and icon are all taken from the
					// first record only.
					if(index == 0) {
						dateText.setText(dosingList.get(index).getDisplayDate());
						valueText.setText(dosingList.get(index).getFormattedDate());
						// A status color of -1 falls back to black.
						if (dosingList.get(index).getStatusColor() == -1) {
							valueText.setTextColor(Color.BLACK);
						} else {
							valueText.setTextColor(dosingList.get(index).getStatusColor());
						}
						detailText.setText(dosingList.get(index).getTimeText());
						labelText.setText(getContext().getResources().getString(StringIds.medicineLabel));
						typeIcon.setBackgroundResource(DrawableIds.medicineIcon);
					}
					
					// 服用時間の読み込み
					DoseTimeRecord doseTimeRec = new DoseTimeRecord();
					doseTimeRec.setRecordId(dosingList.get(index).getTimezoneId());
					doseTimeRec.loadById();
					
					// The field is replaced on every pass, so after the loop it holds the lookup
					// for the last dosing record. This holds even if that lookup found nothing,
					// and openMedicineInput sends its record ID.
					medicineRec = new MedicineRecord();
					medicineRec.setSyncKeyDatetime(dosingList.get(index).getSyncKeyDatetime());
					// Only dosing records whose sync key finds a medicine record add a line.
					if (medicineRec.loadBySyncKey()) {
						
						String _tMemo = "";
						_tMemo += medicineRec.getMedicineName();
						_tMemo += " " + doseTimeRec.getTimeName();
						
						// The dosage part is added only when the dosage is above zero. For a
						// dosage of 2, the line gains a space, then "2" directly followed by the
						// unit name.
						if (dosingList.get(index).getDosage() > 0) {
							_tMemo += " " + dosingList.get(index).getDosage() + medicineRec.getTaniName();
						}
						_tMemo += "\n";
						// Each line ends in a newline, so the text always ends with one after the
						// first entry.
						memoText.setText(memoText.getText().toString() + _tMemo);
					}
				}
			}
 			
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 画面への値のセット処理
	 */
	private void reloadMemoList() {
		// Rebuilds only from the database. It differs from bindMedicineList by clearing the memo
		// first, stopping on an empty list and using a local record, so medicineRec keeps the
		// value from the first bind.
		try {
			// 計測日時の設定
			MedicineCheckDosing dosingRec = new MedicineCheckDosing();
			dosingRec.setDosingDate(measDate);
			dosingRec.setCheckHour(measCategory);
			dosingRec.setCheckMin(measSubcategory);
			
			ArrayList<MedicineCheckDosing> dosingList = new ArrayList<MedicineCheckDosing>();
			dosingList.clear();
			
			//投薬情報の設定
			if(dosingRec.loadCheckedAtSameTime(dosingList)) {
				// メモ表示の初期化
				memoText.setText("");
				
				// With no records, the memo stays cleared while the header keeps its earlier
				// values.
				if (dosingList.size() == 0) {
					return;
				}
				
				for (int index=0; index < dosingList.size(); index++) {
					
					if (index == 0) {
						dateText.setText(dosingList.get(index).getDisplayDate());
						valueText.setText(dosingList.get(index).getFormattedDate());
						if (dosingList.get(index).getStatusColor() == -1) {
							valueText.setTextColor(Color.BLACK);
						} else {
							valueText.setTextColor(dosingList.get(index).getStatusColor());
						}
						detailText.setText(dosingList.get(index).getTimeText());
						labelText.setText(getContext().getResources().getString(StringIds.medicineLabel));
						typeIcon.setBackgroundResource(DrawableIds.medicineIcon);
					}
					
					// 服用時間の読み込み
					DoseTimeRecord doseTimeRec = new DoseTimeRecord();
					doseTimeRec.setRecordId(dosingList.get(index).getTimezoneId());
					doseTimeRec.loadById();
					
					// A local record is used, so the ID that openMedicineInput sends does not
					// change on reload.
					MedicineRecord record = new MedicineRecord();
					record.setSyncKeyDatetime(dosingList.get(index).getSyncKeyDatetime());
					if (record.loadBySyncKey()) {
						
						String _tMemo = "";
						_tMemo += record.getMedicineName();
						_tMemo += " " + doseTimeRec.getTimeName();
						
						if (dosingList.get(index).getDosage() > 0) {
							_tMemo += " " + dosingList.get(index).getDosage() + record.getTaniName();
						}
						_tMemo += "\n";
						memoText.setText(memoText.getText().toString() + _tMemo);
					}
				}
			}
			
		} catch (Exception e) {
			
		}
	}
	
	// ---- セットメソッド ----
	/**
	 * 計測日付のセット
	 * @param date 日付
	 */
	public void setDate(int date) {
		this.measDate = date;
	}
	/**
	 * 計測時間ダイアログの高さを設定する。
	 * @param height 高さ
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * 計測時間ダイアログの幅を設定する。
	 * @param width 幅
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * 投薬登録処理
	 */
	private void openMedicineInput() {
		// Set before launching, so onWindowFocusChanged reloads the list when the user comes back
		// to this dialog.
		entryflg = true;
		String _tSYear = "";
		String _tSMonth = "";
		String _tSDate = "";
		
		int _tAYear = 0;
		int _tAMonth = 0;
		int _tADate = 0;
		
		// This intent carries the base extras; the first branch copies them into its own intent,
		// and the second reuses and overwrites them.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		
		intent.putExtra("FromActivity", "DailyGraphAddMeasMenu");
		intent.putExtra("MeasYear", measYear);
		intent.putExtra("MeasMonth", measMonth);
		intent.putExtra("MeasDay", measDay);
		intent.putExtra("isEntry", false);
		
		// The check chooses between starting MedicineInput directly and starting MedicineNote.Main
		// with a date parsed from measDate.
		if (ActivityChecker.isAvailable()) {
			
			Intent mintent = new Intent(Intent.ACTION_MAIN);
			mintent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineInput");
			// putExtras copies every extra from the base intent, including MeasYear, MeasMonth and
			// MeasDay from fields that no shown setter assigns, so these stay 0 unless set
			// elsewhere.
			mintent.putExtras(intent);
			
			// The ID is sent only when a bind has created medicineRec.
			if (medicineRec != null) {
    			mintent.putExtra("ID", medicineRec.getRecordId());
			}
    		
    		this.context.startActivity(mintent);
			
		} else {
			
			try {
				//コンポーネントの指定
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.Main");
				// measDate is split as eight digits: year from 0-3, month from 4-5 and day from
				// 6-7. A shorter value throws and lands in the catch.
				_tSYear = String.valueOf(measDate).substring(0, 4);
				_tSMonth = String.valueOf(measDate).substring(4,6);
				_tSDate = String.valueOf(measDate).substring(6,8);
				
				_tAYear = Integer.parseInt(_tSYear);
				_tAMonth= Integer.parseInt(_tSMonth);
				_tADate= Integer.parseInt(_tSDate);
				
				// These puts replace the base extras with the parsed date, and isEntry becomes
				// true.
				intent.putExtra("FromActivity", "DailyGraphAddMeasMenu");
				intent.putExtra("MeasYear", _tAYear);
				intent.putExtra("MeasMonth", _tAMonth);
				intent.putExtra("MeasDay", _tADate);
				intent.putExtra("isEntry", true);
				intent.putExtra("CallingDailyDialog", true);
				// NEW_TASK is set on this branch only.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(intent);
			} catch(Exception e) {
				// If the launch fails, the flag is reset so no reload runs, and the dialog closes.
				entryflg = false;
				//画面を閉じる
				MeasMenuDialog.this.dismiss();
			}
		}
	}
	
	/**
	 * 表示モードのセット
	 * @param mode 表示モード
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * 計測時間カテゴリのセット
	 * @param category 計測時間カテゴリ
	 */
	public void setCategory(int category) {
		this.measCategory = category;
	}
	
	/**
	 * 計測時間サブカテゴリのセット
	 * @param subcategory 計測時間サブカテゴリ
	 */
	public void setSubcategory(int subcategory) {
		this.measSubcategory = subcategory;
	}
	
	// ---- オーバライド処理 ----
	// クリック処理
	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.actionButton) {
			openMedicineInput();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    // Must come before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(LayoutIds.measMenuDialog);
	    
	    initViews();
	}
	@Override
	public void onWindowFocusChanged( boolean hasFocus ){
		super.onWindowFocusChanged( hasFocus );
		// A reload needs both a launch from openMedicineInput and regained focus; clearing the
		// flag afterwards limits it to one reload per launch.
		if( entryflg && hasFocus)
		{
			reloadMemoList();
			entryflg = false;
		}
	}
	@Override
	public void show() {
		super.show();
	}

}
