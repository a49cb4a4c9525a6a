/*
 * Shows one stored memo, looked up by ID, in a dialog: its text, its photo or a no-photo label,
 * and a self-assessment icon. The caller sets the memo ID, size and host type before the first
 * show. onCreate builds the views and calls loadMemo. The edit button starts MemoInput for a
 * result through the host activity and sets entryflg, and when focus returns loadMemo runs again
 * to show the edited record.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.SmbgMemo;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MemoDialog extends Dialog {
	
	/** コンテキスト */
	private Context context;
	/** ルートレイアウト */
	private LinearLayout rootLayout;
	/** 編集ボタン */
	private ImageButton editButton;
	/** 幅 */
	private int width;
	/** 高さ */
	private int height;
	/** 写真ビュー */
	private ImageView photoView;
	/** 自己アセスメントアイコン*/
	private ImageView typeIcon;
	/** 呼び出し元画面 */
	private int hostType ;
	/** 再度DB読み込みを行う */
	private boolean entryflg;
	/** アイコンデータ */
	private int[] typeIcons = {
			DrawableIds.selfAssessIcon1,
			DrawableIds.selfAssessIcon2,
			DrawableIds.selfAssessIcon3,
			DrawableIds.selfAssessIcon4,
			DrawableIds.selfAssessIcon5
	};
	
	/** 年 */
	private int year;
	/** 月 */
	private int month;
	/** 日 */
	private int day;
	/** メモID */
	private int memoId;
	/** メモテキスト内容 */
	private String memoText;
	/** 添付画像データ */
	private byte[] photo;
	/** メモ表示テキスト */
	private TextView titleText;
	/** 画像なしテキスト */
	private TextView noPhotoText;
	
	/**
	 * A host type of 0, the default, makes openEditor treat the context as a DailyGraphActivity.
	 */
	public MemoDialog(Context context) {
		super(context,StyleRes.dialogTheme);
		this.context = context;
		this.hostType = 0;
	}
	
	/**
	 * 画面の項目処理および設定を行う
	 */
	private void initViews() {
		// Width and height come from the setters before the first show.
		getWindow().setLayout( width , height );
		//自動再表示フラグの初期化処理
		entryflg = false;		
		
		rootLayout = (LinearLayout)findViewById(ViewIds.rootLayout);
		// The memo text is shown in the view with the memoText id.
		titleText = (TextView)findViewById(ViewIds.memoText);
		noPhotoText = (TextView)findViewById(ViewIds.noPhotoText);
		
		//編集ボタン
		editButton = (ImageButton)findViewById(ViewIds.actionButton);
		photoView = (ImageView)findViewById(ViewIds.photoView);
		typeIcon = (ImageView)findViewById(ViewIds.assessIcon);
		
		//背景タップで閉じる
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemoDialog.this.dismiss();
			}
		});
		
		// メモ編集ボタン
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditor();
			}
		});
		
		// 画面にデータを設定
		loadMemo();
	}
	
	/**
	 * 編集画面オープン処理
	 */
	private void openEditor() {
		try {
			// Set before launching so that the next focus gain reloads the memo.
			entryflg = true;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("FromActivity", "DailyGraphAddMeasMenu");
			// The year, month and day sent are the ones loadMemo read, or 0 if the record was
			// never loaded.
			intent.putExtra("MeasID", memoId);
			intent.putExtra("MeasYear", year);
			intent.putExtra("MeasMonth", month);
			intent.putExtra("MeasDay", day);
			intent.putExtra("CallingDailyDialog", true);
			
			// コンポーネントの指定
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoInput");
	        
			// メモ編集画面の表示
			if (0 == hostType) {
				((DailyGraphActivity)context).startActivityForResult(intent, 1005);
			} else {
				((DailyGraphActivity2)context).startActivityForResult(intent, 1005);
			}
		} catch(Exception e ) {
			entryflg = false;
		}
	}
	
	/**
	 * メモ読み込み
	 */
	private void loadMemo() {
		int recordState = 0;
		// メモ情報を読み込んで、メモ画面に設定する。
		try {
			SmbgMemo memoDb = new SmbgMemo();
			memoDb.setRecordId(memoId);
			
			// A state of 2 loads and shows the record, 1 leaves the dialog as it is, and any other
			// value closes it.
			recordState = memoDb.findRecordState();
			
			if(recordState == 2) {
				// データベースよりメモデータの取得
				year = memoDb.getYear9();
				month = memoDb.getMonth9();
				day = memoDb.getDay();
				memoText = memoDb.getMemo();
				photo = memoDb.getPicData();
				
				// メモテキストをセット
				titleText.setText(memoText);
				
				// 画像をセット
				if(photo == null) {
					photoView.setVisibility(ImageView.INVISIBLE);
					noPhotoText.setVisibility(TextView.VISIBLE);
				} else {
					noPhotoText.setVisibility(TextView.INVISIBLE);
					photoView.setVisibility(ImageView.VISIBLE);
					// BitmapFactory returns null for bytes it cannot decode, and the view is then
					// left with no image.
					Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
					photoView.setImageBitmap(bitmap);
				}
				
				// アイコンを設定
				if(memoDb.getSelfAssess() != 0) {
					typeIcon.setVisibility(ImageView.VISIBLE);
					typeIcon.setImageResource(typeIcons[memoDb.getSelfAssess() - 1]);
				} else {
					typeIcon.setVisibility(ImageView.INVISIBLE);
				}
			} else if(recordState != 1) {
				// 処理を終了
				this.dismiss();
			} 
			
		} catch (Exception e) {
			
		}
	}
	
	// ---- セットメソッド ----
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
	 * メモ内容
	 * @param memoText メモ内容
	 */
	public void setMemoText(String memoText) {
		this.memoText = memoText;
	}
	
	/**
	 * メモのIDセット
	 * @param memoId メモID
	 */
	public void setMemoId(int memoId) {
		this.memoId = memoId;
	}
	
	/**
	 * メモ画像
	 * @param photo メモ画像
	 */
	public void setPhoto(byte[] photo) {
		// The array is cloned, so later changes to the caller's array do not reach the dialog;
		// null stays null.
		if(null == photo) {
			this.photo = null;
		} else {
			this.photo = photo.clone();
		}
	}
	
	/**
	 * ダイアログ呼び出して元画面の設定
	 * @param hostType 呼び出し元画面
	 */
	public void setHostType(int hostType) {
		this.hostType = hostType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(LayoutIds.memoDialog);
		
		initViews();
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus ){
		super.onWindowFocusChanged( hasFocus );
		if( entryflg && hasFocus)
		{
			// The flag is cleared before the reload, so another focus event does not load the memo
			// again.
			entryflg = false;
			/** レコードの取得を行う */
			loadMemo();
		}
	}
}
