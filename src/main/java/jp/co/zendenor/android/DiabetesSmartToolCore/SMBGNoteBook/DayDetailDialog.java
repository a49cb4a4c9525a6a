/*
 * Shows one day's entries of a single event kind in a dialog with no title bar: the date, the
 * weekday name in the event color, the event name, an icon, and a "time  memo" line for each
 * stored record. The caller sets the date, type, width and height before the first show, because
 * onCreate reads them once through initViews and bindData. Tapping the root layout dismisses the
 * dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.Color;

import app.db.EventMaster;
import app.db.EventRecord;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DayDetailDialog extends Dialog {
	
	/** 日付 */
	private int date;
	/** イベント区分 */ 
	private int type;
	/** 幅 */
	private int width;
	/** 高さ */
	private int height;
	/** ルートレイアウト */
	private LinearLayout rootLayout;
	/** イベント名テキスト */
	private TextView statusText;
	/** 曜日テキスト */
	private TextView titleText;
	/** 日付テキスト */
	private TextView dateText;
	/** 詳細テキスト */
	private TextView detailText;
	/** イベント項目アイコン */
	private ImageView typeIcon;
	/** イベント情報 */
	private TextView entriesText;

	/**
	 * Only applies the dialog style; every field stays zero until the setters run.
	 */
	public DayDetailDialog(Context context) {
		super(context,StyleRes.dialogStyle);
	}
	/**
	 * 画面の項目処理および設定を行う
	 */
	private void initViews(){
		try {
			// Width and height come from setWidth and setHeight; if they were never called, both
			// are 0 here.
			getWindow().setLayout( width , height );
			
			rootLayout = (LinearLayout)findViewById(ViewIds.rootLayout);
			dateText = (TextView)findViewById(ViewIds.dateText);
			detailText = (TextView)findViewById(ViewIds.detailText);
			titleText = (TextView)findViewById(ViewIds.titleText);
			statusText = (TextView)findViewById(ViewIds.statusText);
			// The entry list is shown in the view with the memoText id.
			entriesText = (TextView)findViewById(ViewIds.memoText);
			typeIcon = (ImageView)findViewById(ViewIds.typeIcon);
			
			//背景タップで閉じる
			rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DayDetailDialog.this.dismiss();
				}
			});
			
			// 画面にデータを設定
			bindData();
		} catch( Exception e ) {
			
		}
	}
	/**
	 * 画面への値のセット処理
	 */
	private void bindData(){
		try {
			//日付文字列を変換
			int tYear = Integer.parseInt(String.valueOf(date).substring(0, 4));
			int tMonth = Integer.parseInt(String.valueOf(date).substring(4,6));
			int tDay = Integer.parseInt(String.valueOf(date).substring(6,8));
			
			// The record is not loaded; it is filled only with year, month and day so it can
			// format the date text, weekday name and color, and later run the list query.
			EventRecord cRec = new EventRecord();
			cRec.setYear(tYear);
			cRec.setMonth(tMonth);
			cRec.setDay(tDay);
			dateText.setText(cRec.getDateText());
			titleText.setText(cRec.getDayOfWeekName());
			// A color of -1 falls back to black.
			if (cRec.getEventColor() == -1) {
				titleText.setTextColor(Color.BLACK);
			} else {
				titleText.setTextColor(cRec.getEventColor());
			}
			detailText.setText("");
			
			//ステータス名称の取得
			EventMaster eMast = new EventMaster();
			eMast.setEventKbn(type);
			// If no master row matches the type, the event name is left blank.
			if( eMast.loadByEventKbn() ) {
				statusText.setText(eMast.getEventName());
			}
			else {
				statusText.setText("");
			}
			
			//アイコン画像の設定
			switch(type) {
				// Only types 8 and 9 set an icon; for any other type, typeIcon keeps whatever
				// background the layout gives it.
				case 8:
					typeIcon.setBackgroundResource(DrawableIds.eventKind8Icon);
					break;
				case 9:
					typeIcon.setBackgroundResource(DrawableIds.eventKind9Icon);
					break;
				default:
					break;
			}
			
			//設定されたイベントより全情報を読み込み
			ArrayList<EventRecord> list = new ArrayList<EventRecord>();
			// The same year, month and day are passed as both the start and the end, so the query
			// covers just this one day for this type.
			cRec.loadListByDateAndKind(list, tYear, tMonth, tDay, tYear, tMonth, tDay,true,type);
			String listData = "";
			// The first record starts the text and each later one is added after a newline, so
			// there is no trailing newline. Two records give "t1  m1\nt2  m2", and an empty list
			// gives "".
			for(int i=0 ; i < list.size(); i++) {
				if( i == 0) {
					listData = list.get(i).getTimeText() + "  " + list.get(i).getMemo();
				}
				else {
					listData = listData + "\n" + list.get(i).getTimeText() + "  " + list.get(i).getMemo();
				}
			}
			entriesText.setText(listData);
		} catch( Exception e ) {
			// The log includes the date and type, so a failing parse or query can be traced to its
			// input.
			Log.e("DayDetailDialog", "bindData failed for date " + date + " type " + type, e);
		}
	}
	
	/**
	 * 日付のセット
	 * @param date 日付
	 */
	public void setDate(int date) {
		// Read only in bindData during onCreate; changing it after the first show does not refresh
		// the views.
		this.date = date;
	}
	/**
	 * イベント区分のセット
	 * @param type イベント区分
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * 高さのセット
	 * @param height 高さ
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * 幅のセット
	 * @param width 幅
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	// ---- オーバライド処理 ----
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    // This must come before setContentView, or Android throws when the feature is requested.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(LayoutIds.dayDetailDialog);
	    initViews();
	}
	@Override
	public void show() {
		super.show();
	}
}
