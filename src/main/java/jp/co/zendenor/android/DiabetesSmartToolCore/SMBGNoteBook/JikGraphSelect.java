/*
 * Offers three period choices and opens JikGraphDisp01 with KIKAN_ID 1, 2 or 3 for two weeks, one
 * month or three months. onCreate sets the layout, then CreateInit looks up the back button and
 * the three period rows that Button_Click compares against the clicked view.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;

public class JikGraphSelect extends SmbgMenuActivity {
	private TextView		backButton;
	
	private LinearLayout twoWeekLayout;
	private LinearLayout oneMonthLayout;
	private LinearLayout threeMonthLayout;
	
	@Override
	/**
	 * ヘッダー表示ボタン押下時
	 *
	 * @param 	v		ボタンViewオブジェクト
	 */
	public void BtnBack_Click(View v)
	{
		try 
		{
		    if(v == backButton)
		    {
		    	finish();
		    }
		}
		catch (Exception e)
		{

		}
	}
	
	
	/**
	 * ボタンが押下された際に呼び出される
	 * @param v　View View
	 */
	public void Button_Click(View v)
	{
		// The target is named by a class-name string, so renaming JikGraphDisp01 means changing
		// this string too.
		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.setClassName(AppConstants.packageName,
		 "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.JikGraphDisp01");

		// ２週間表示
		if(v == twoWeekLayout) {
			intent.putExtra("KIKAN_ID", 1);
		}

		// １か月表示
		if(v == oneMonthLayout) {
			intent.putExtra("KIKAN_ID", 2);
		}

		// ３か月表示
		if(v == threeMonthLayout){
			intent.putExtra("KIKAN_ID", 3);
		}

		// FLAG_ACTIVITY_NEW_TASK launches the graph screen as a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}
	
	/**
	 * 各ボタン、変数の初期化
	 */
	@Override
	protected void CreateInit()
	{
		// The base class's own setup runs before this class's view lookups.
		super.CreateInit();
		
		this.backButton					= (TextView)findViewById(ViewIds.btnBack);
		this.twoWeekLayout     			= (LinearLayout)findViewById(ViewIds.periodTwoWeeks);
		this.oneMonthLayout   			= (LinearLayout)findViewById(ViewIds.periodOneMonth);
		this.threeMonthLayout   		= (LinearLayout)findViewById(ViewIds.periodThreeMonths);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		/* 親クラスのonCreate呼び出し */
		super.onCreate(savedInstanceState);
		
		/* ヘッダ、コンテンツのviewを呼び込む */
		setContentView(LayoutIds.jikGraphSelect);
		
		/* 各ボタン、変数の初期化 */
		CreateInit();
	}
}
