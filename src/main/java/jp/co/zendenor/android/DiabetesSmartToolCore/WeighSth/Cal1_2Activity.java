/*
 * Compares the smoothed orientation readings with the base tilt while the lighter weight is
 * placed, showing the Y and Z values and two bars that move with them. Once Y rises more than 0.15
 * above its base, a wait dialog opens and ReleaseWaitTask polls the waiting flag. After 51 calm
 * readings above that threshold the flag is cleared, which lets the task close the dialog, and the
 * settled Y is sent on to Cal2_1Activity as the sensor value for the lighter weight. The done flag
 * freezes the display and the detection until a result comes back. Result codes 1, 2, 4 and 5 are
 * passed up and end this screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WeighSth;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class Cal1_2Activity extends BaseActivity2 implements SensorEventListener{
	private SensorManager				sensorManager;
	private float						baseZ						= 0.0f;
	private float						baseY						= 0.0f;
	private float						fZ							= 0.0f;
	private float						fY							= 0.0f;
	private float						prevZ						= 0.0f;
	private float						prevY						= 0.0f;
	private ProgressDialog				progressDialog;
	private float						scaledDensity				= 0.0f;
	/**
	 * Set once the next screen is launched. While it is set, readings only update prevZ and prevY.
	 */
	private boolean						done;
	/**
	 * Read by ReleaseWaitTask on its own thread. It is set when the wait dialog opens, and cleared
	 * when the weight has settled or on pause.
	 */
	private boolean						waiting;

	// 軽いほうの分銅の重さ
	private float						lowWeigh;
	// 画面関連
	private TextView					yText;
	private TextView					zText;
	private ImageView					yImage;
	private ImageView					zImage;
	// 安定までの待ち時間計測用
	private int							stableCount					= 0;

	// 待ちダイアログを閉じる
	private Handler	handler_release = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
		}
	};

	//
	//	Create時の初期化
	//
	@Override
	protected void CreateInit() {
		super.CreateInit();
	}

    /**
     * 画面上の位置関係　<br>
     * センサーボードを画面に対し正面方向に置いた場合：Ｚ　<br>
     * センサーボードを画面に対し平行方向に置いた場合：Ｙ　<br>
     */
    public void onSensorChanged(SensorEvent event)
    {
    	if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
    		fZ = 0.9f * prevZ + 0.1f * event.values[SensorManager.DATA_Z];
    		fY = 0.9f * prevY + 0.1f * event.values[SensorManager.DATA_Y];
			if (!done)
			{
				yText.setText(String.valueOf(fY));	zText.setText(String.valueOf(fZ));
				// The bar height is 68 scaled pixels minus 15 for each unit that Y has risen over
				// its base, with each part truncated to int. With scaledDensity 2.0 and Y up 0.5,
				// 136 - 7 gives 129. The Z bar works the same way along its width, starting from
				// 128 scaled pixels.
				yImage.setLayoutParams(new LinearLayout.LayoutParams(1, (int) (68.0f * scaledDensity)-(int) (15.0f * (fY - baseY))));
				zImage.setLayoutParams(new LinearLayout.LayoutParams((int) (128.0f * scaledDensity)-(int) (15.0f * (fZ - baseZ)), 1));

				// タスクを呼び出す
				if ( !waiting && (fY - baseY) > 0.15)
				{
					if(!waiting)
					{
						showDialog(2);
						waiting = true;
						new Thread(new ReleaseWaitTask()).start();
						stableCount = 0;
					}
				} else if (waiting) {
					// While waiting, a reading at or below the threshold resets the count but
					// keeps the dialog open. Above the threshold, any step over 0.1 restarts the
					// count, so 51 calm readings in a row are needed.
					if ((fY - baseY) > 0.15) {
						if (fY > prevY + 0.1f || fY < prevY - 0.1f)	{ stableCount = 0; }
						else if (++stableCount > 50)	// 50回連続で安定
						{
							// Clearing waiting ends ReleaseWaitTask, which dismisses the dialog.
							// done stays set until the next screen returns a result that is not
							// forwarded.
							waiting		= false;
							done = true;
							Intent intent = new Intent(this, Cal2_1Activity.class);
							intent.putExtra("CAL_LOW_WEIGH_VAL", lowWeigh);
							// The current filtered Y, not a raw reading, is passed as the sensor
							// value for the lighter weight.
							intent.putExtra("CAL_LOW_SENSOR_VAL", fY);
							intent.putExtra("CAL_BASE_VALUE_X", baseZ);
							intent.putExtra("CAL_BASE_VALUE_Y", baseY);

							// サブアクティビティへ
							Cal1_2Activity.this.startActivityForResult(intent, 1);

						}
					} else { stableCount = 0; }
				}
			}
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
    		// done is cleared for every returned code. If the screen stays open with the weight
    		// still on, the next reading opens the wait dialog again. Unlike the other screens,
    		// this one passes code 4 up, so a cancel on Cal2_1Activity closes this screen while
    		// Cal1_1Activity stays open.
    		done = false;
    		if ((resultCode == 1)
				|| (resultCode == 2)
				|| (resultCode == 4)
				|| (resultCode == 5))
				{	setResult(resultCode);	finish(); }
    	} else {	super.onActivityResult(requestCode, resultCode, data); }
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.cal1_2);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

        //ここでInoutのパラメータを受け取って各Local変数にセット (a restored screen rereads them from the intent too)
        	try {
       			Bundle extras = getIntent().getExtras();
       			// Missing keys read as 0. With no extras at all, the call throws and the parameter
       			// alert is shown.
       			lowWeigh = extras.getFloat("CAL_LOW_WEIGH_VAL");
       			baseZ = extras.getFloat("CAL_BASE_VALUE_X");
       			baseY = extras.getFloat("CAL_BASE_VALUE_Y");
        	} catch (Exception e) {
				new AlertDialog.Builder(this)
					.setTitle(StringIds.parameterErrorTitle)
					.setMessage(StringIds.parameterErrorMessage)
					.setPositiveButton(StringIds.ok, null)
					.show();
			}
		// ボタンは非表示
		((Button) findViewById(ViewIds.actionButton)).setVisibility(View.GONE);
		// Get TextView
		yText = (TextView) findViewById(ViewIds.yValueText);
		zText = (TextView) findViewById(ViewIds.zValueText);
		// Get ImageView
		yImage = (ImageView) findViewById(ViewIds.yBar);
		zImage = (ImageView) findViewById(ViewIds.zBar);
		// 初期設定(基準値)
		prevZ = baseZ;
		prevY = baseY;
		// 密度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		scaledDensity   = dm.scaledDensity;
		waiting			= false;
		done			= false;
		// センサーマネージャ取得
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	}

    // SensorEventListener implements
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2:
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getString(StringIds.weightWaitTitle));
			progressDialog.setMessage(getString(StringIds.weightWaitMessage));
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
			// Clearing waiting ends ReleaseWaitTask, which closes the dialog. After resume, if the
			// screen is not done, the next reading above the threshold opens the dialog again and
			// zeroes the count.
			waiting = false;
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		List <Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// Only the first orientation sensor is used. Without one, the screen shows no readings.
		if (sensors.size() > 0) {
			Sensor s = sensors.get(0);
			sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
		}
		// 画面を再構成
		this.CreateInit();
	}

    // 安定待ちを独自スレッドで行う
    private class ReleaseWaitTask implements Runnable
    {
     	public void run()
     	{
     		try
     		{
     			// Ends when onSensorChanged or onPause clears waiting. The message is sent whether
     			// the loop ends normally or through an exception.
     			while (waiting)
				{	// 0.1秒待機。この間にSensorがよばれ、Yの値をチェックする。
 					Thread.sleep(100L);
				}
			}
			catch (Exception e) {		}
      		handler_release.sendEmptyMessage(0);
     	}
    }
}
