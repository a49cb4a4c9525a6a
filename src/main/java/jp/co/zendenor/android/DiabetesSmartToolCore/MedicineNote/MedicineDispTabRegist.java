/*
 * Registration tab with three entry tiles: copy from the list, read a medicine notebook QR code,
 * and settings. Each tile calls Button_Click, which starts the matching activity in a new task;
 * the QR tile checks camera permission first. On API 26 and later, CreateInit calls
 * AppState.acquire, and onDestroy calls AppState.release only if that returned true. onResume
 * cancels notification 104.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.glucose3.MedicineTabs;
import helpers.AppInitializer;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MedicineDispTabRegist extends SmbgMenuActivity {
	private LinearLayout copyLayout;
	private LinearLayout qrLayout;
	private LinearLayout settingsLayout;

	/**
	 * True only if acquire ran and returned true; it stays false below API 26, so release is
	 * skipped there.
	 */
	private boolean notificationShown;

	//-------------------------------------------------------------------
	//		title   	:CreateInit (オーバーライド)
	//		content 	:画面制御初期化処理
	//						 画面コントロール取得、初期設定を行う
	//												
	@Override
	protected void CreateInit() {
		super.CreateInit();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationShown = AppState.acquire(this);
		}
		copyLayout = (LinearLayout)findViewById(ViewIds.layout_copy);
		qrLayout = (LinearLayout)findViewById(ViewIds.layout_qr);
		settingsLayout = (LinearLayout)findViewById(ViewIds.layout_setting);
		MedicineTabs.showMode(this, MedicineNoteConstants.ScreenMode.MEDICINE_REGIST);
	}

	//-------------------------------------------------------------------
	//		title   	:onCreateイベント処理(override)
	//		content 	:アクティビティ初期化を行う
	// 
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInitializer.initialize(this);
		setContentView(LayoutIds.medicine_disp_tab_regist);
		TextView appTitle = (TextView)findViewById(ViewIds.txt_app_title);
		String appname    = getText( StringIds.title_medicine_regist ).toString();
		appTitle.setTextSize(AppState.fitTextSize(appname, getDisplayWidth(), getMetrics()));		
		CreateInit();
	}

	//-------------------------------------------------------------------
	//	   title      :ボタン押下時処理
	//	   content    :ボタンが押下された時の処理
	//	  				
	public void Button_Click(View view) {
		try {
			// One intent is shared: the copy and settings branches only set its target class, and
			// the common lines below start it.
			Intent intent = new Intent(Intent.ACTION_MAIN);			
			if(view == copyLayout){	//リストから選択コピー
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineDispCopy");
			}
			if(view == qrLayout){	//おくすり手帳QR読み取り
				// Only modes 1 and 2 open the QR screen; any other mode returns without starting
				// anything, so the common start below never runs for this tile.
				int mode = AppState.checkCameraPermission(this);
				if(mode == 1 || mode == 2) {
					openQRInput();	//おくすり手帳QR読み取り画面へ遷移
					return;
				}
				return;
			}
			if(view == settingsLayout){	//設定画面
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineSettingSoh");
			}
			// Starts the target in a new task, the same way openQRInput does.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception ex) {
			ex.getMessage();
			ex.printStackTrace();
		}
	}

	//-------------------------------------------------------------------
	//		title   	:onResumeイベント処理(override)
	//		content 	:画面復帰時に呼び出される処理。
	//					 表示中の通知を消去する	
	@Override
	protected void onResume() 
	{
		super.onResume();
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under id 104 each time this screen comes back to the
		// front.
		notificationManager.cancel(104);
	}	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Releases only what CreateInit acquired, so acquire and release stay paired.
		if(notificationShown) {
			AppState.release(this);
		}
	}	

	/**
	 * Opens MedicineQRInput in a new task; within this class it is reached only after the
	 * permission check in Button_Click.
	 */
	public void openQRInput() {
		Intent intent = new Intent(Intent.ACTION_MAIN);			
		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineQRInput");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);		
	}
}
