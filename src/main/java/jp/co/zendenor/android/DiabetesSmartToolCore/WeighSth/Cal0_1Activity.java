/*
 * Runs the first calibration step: once the start button is pressed, it smooths orientation
 * readings until Y settles, stores the settled Z and Y as the base tilt, and opens Cal1_1Activity
 * with them. startMeasuring raises the measuring and settling flags, shows the wait dialog and
 * starts StableWaitTask, which polls settling every 100 ms. onSensorChanged clears settling once Y
 * is stable, and the task then posts to handler_stable to close the dialog. The next reading after
 * that launches the next screen. Result codes 1, 2 and 5 that come back are passed up and end this
 * screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WeighSth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class Cal0_1Activity extends BaseActivity2 implements SensorEventListener{
	private SensorManager				sensorManager;
	private float						baseZ						= 0.0f;
	private float						baseY						= 0.0f;
	private float						fZ							= 0.0f;
	private float						fY							= 0.0f;
	/**
	 * Previous filtered values, updated only while measuring. A new start continues the filter
	 * from whatever they last held, which is 0 on a fresh screen.
	 */
	private float						prevZ						= 0.0f;
	private float						prevY						= 0.0f;
	private ProgressDialog				progressDialog;
	// 安定までの待ち時間計測用
	private int							stableCount					= 0;
	// スケール
	private float						scaledDensity				= 0.0f;
	/**
	 * Volatile because StableWaitTask reads it on its own thread while the sensor callback and
	 * onPause clear it.
	 */
	private volatile boolean			settling;
	private boolean						measuring;

	private boolean						stable;
	private Button						m_btn_start;
	// 安定待ちダイアログを閉じる
	private Handler	handler_stable = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The handler was built on the thread that created this activity, so the dialog is
			// closed there. It fires whenever StableWaitTask ends, including after onPause clears
			// settling.
			progressDialog.dismiss();
			stable = true;
		}
	};

	// 無名リスナーの簡略化
	private View.OnClickListener btnCancel = new View.OnClickListener(){
		public void onClick(View v) { cancel(v); }};


	private View.OnClickListener btnStart = new View.OnClickListener() {
		public void onClick(View v){ startMeasuring(v); }};

	private View.OnClickListener btnScreen = new View.OnClickListener() {
		public void onClick(View v) { onPlaceholderClick(v); }};
	/**
	 * 測定開始ボタンが押された時の処理
	 */
	private void startMeasuring(View view)
	{
		// settling must be true before the thread starts, or StableWaitTask would see false at
		// once and close the dialog straight away. onResume also calls this with a null view,
		// which is ignored.
		settling	= true;
		measuring	= true;
		stable		= false;
		showDialog(1);
		new Thread(new StableWaitTask()).start();
	}
	/**
	 * 測定がキャンセルボタンが押された時の処理
	 */
	private void cancel(View view)
	{
		// ここでセンサーマネージャをunregisterListenerした方が良いかも
		finish();
	}

	private void onPlaceholderClick(View v) {	}
	//
	//	Create時の初期化
	//
	@Override
	protected void CreateInit() {
		super.CreateInit();
	}

	// SensorEventListener implements
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    	return;
    }

    /**
     * 画面上の位置関係　<br>
     * センサーボードを画面に対し正面方向に置いた場合：Ｚ　<br>
     * センサーボードを画面に対し平行方向に置いた場合：Ｙ　<br>
     */
    public void onSensorChanged(SensorEvent event)
    {
    	// Readings before start, or after the next screen has been launched, are dropped, and
    	// prevZ and prevY are not updated for them.
    	if (!measuring)	{ return; }
    	if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
    		// Exponential smoothing that gives the new reading a weight of 0.1. From prevY 0, a
    		// steady raw Y of 10 gives 1.0, then 1.9, then 2.71, so fY creeps toward the reading.
    		fZ = 0.9f * prevZ + 0.1f * event.values[SensorManager.DATA_Z];
    		fY = 0.9f * prevY + 0.1f * event.values[SensorManager.DATA_Y];
    		if (settling) {
				// Each filtered step is 0.1 times the gap between the raw and previous values, so
				// the count grows only once the raw Y is within about 1.0 of the filtered one. Any
				// step larger than 0.1 starts over, and since the test is strictly greater than
				// 50, 51 calm readings in a row are needed. Z is not checked.
				if (fY > prevY + 0.1f || fY < prevY - 0.1f)	{ stableCount = 0; }
				else if (++stableCount > 50)
				{	// 50回連続で変化が小さければ「安定」とみなす。
					// 傾きの基準値をセットする
					baseZ   = fZ;
					baseY   = fY;
					// Clearing settling ends StableWaitTask, which closes the dialog. The count is
					// reset for a later start.
					settling = false;
					stableCount = 0;
				}
    		} else {
				// 測定
				measuring	= false;
				// measuring was cleared just above, so only this one reading opens the next
				// screen. Z is sent under the key ending in X.
				Intent intent = new Intent(this, Cal1_1Activity.class);
				intent.putExtra("CAL_BASE_VALUE_X", baseZ);
				intent.putExtra("CAL_BASE_VALUE_Y", baseY);
				Cal0_1Activity.this.startActivityForResult(intent, 1);	}
    		prevZ = fZ;
    		prevY = fY;
    	}
    }
	//
	// OnActivityResult  (中間のActivityから制御が戻った時の処理)
	//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if (requestCode == 1)
    	{	// 測定結果（resultCode）を返して終了する
    		// Any other code, such as 4 from Cal1_1Activity's cancel, leaves this screen open.
    		// Because measuring was cleared, the user must press start again.
    		if ((resultCode == 1)
				|| (resultCode == 2)
				|| (resultCode == 5))
				{	setResult(resultCode);	finish(); }
    	} else {	super.onActivityResult(requestCode, resultCode, data); }
	}

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
 		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutIds.cal0_1);
		// Text部&Button
		((TextView)findViewById(ViewIds.screenText)).setOnClickListener(btnScreen);
		((Button) findViewById(ViewIds.cancelButton)).setOnClickListener(btnCancel);
		m_btn_start = (Button)findViewById(ViewIds.confirmButton);
		m_btn_start.setOnClickListener(btnStart);
		// 密度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        scaledDensity   = dm.scaledDensity;
        measuring		= false;
        settling		= false;
        stable		= false;
		// センサーマネージャ取得
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id)
		{  // 結果待ちダイアログ
		case 1:
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getString(StringIds.calibrationWaitTitle));
			progressDialog.setMessage(getString(StringIds.calibrationWaitMessage));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		// センサーを切る
		sensorManager.unregisterListener(this);
		// Clearing settling lets StableWaitTask end and close the dialog while the screen is
		// hidden. measuring stays set so onResume can start the wait over.
		settling = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		List <Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// センサーリスナーをセットする

		if (sensors.size() > 0) {
			Sensor s = sensors.get(0);
			sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
		}
		// A measurement that the pause stopped waits for stability again.
		if (measuring) {
			startMeasuring(null);
		}

		// 画面を再構成
        this.CreateInit();
	}

	// 安定待ちを独自スレッドで行う
	private class StableWaitTask implements Runnable
	{
		public void run()
		{
			try
			{
				// Polls every 100 ms. An interrupt also ends the wait, and the message is sent
				// whether the loop ends normally or through an exception.
				while (settling)
				{	// 0.1秒待機。この間にSensorがよばれ、Yの値をチェックする。
					Thread.sleep(100L);
				}
			}
			catch (Exception e) {		}
			handler_stable.sendEmptyMessage(0);
		}
	}
}
