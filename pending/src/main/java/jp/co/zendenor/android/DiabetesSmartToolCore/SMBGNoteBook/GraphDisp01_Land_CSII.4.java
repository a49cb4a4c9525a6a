package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.DiaToolLog;

// ============================================================

/**
 * その日の血糖値グラフ表示クラス
 */
public class GraphDisp01_Land_CSII extends DayValues {

	/**
	 * グラフ画像描画用の非同期処理クラス、このクラス内ではメインUIスレッドに「UI操作しないメソッド」のみ呼び出すこと
	 */
	protected class GraphBitmapTask extends AsyncTask<Integer, Void, Bitmap>{
		protected int maxMinutes = 3000;									//timeToY()のY軸最大値（これ以上はグラフ上端）
		protected int minMinutes = 0;										//timeToY()のY軸最小値

		protected int maxGlucose = 150;										//valueToY()のY軸最大値
		protected int minGlucose = 0;										//valueToY()のY軸最小値

		private boolean cancelled = false;									//キャンセル状態フラグ

		private Context context = null;
		//ペイント絡み
		private Paint barPaintTop, dataPaint, textPaint;
		private float dayWidth,chartHeight,plotHeight;
		private int year,month,day;
		private int prevYear,prevMonth,prevDay;
		private int nextYear,nextMonth,nextDay;
		private float originX,pixelsPerSpan,bottomY,limitHigh,baseOffset;

		//日（1始まり）・時・分からX座標を求める
		protected float timeToX(int baseDay,int hour,int minute)
		{
			float ret=0.0f;
			try
			{
				// The hour term spreads 72 hours over pixelsPerSpan, while minutes use
				// dayWidth/1440. For example, baseDay=2, hour=6 adds 30 hours' worth of
				// pixelsPerSpan/72.
				ret = originX + pixelsPerSpan/72.0f * ((baseDay-1)*24+hour) + dayWidth/1440.0f*minute;
			}
			catch (Exception e) {
				ret=0.0f;
			}
			return ret;
		}

		//"HHmm"形式の時刻文字列からX座標を求める
		protected float timeStringToX(int baseDay,String time)
		{
			float ret=0.0f;
			try
			{
				// Needs at least four digits ("HHmm"). Shorter or non-numeric text yields 0.
				int hour = Integer.parseInt(time.substring(0,2));
				int minute = Integer.parseInt(time.substring(2,4));
				ret = timeToX(baseDay, hour , minute);
			}
			catch (Exception e) {
				ret=0.0f;
			}
			return ret;
		}

		protected float xToY(float glucose)
		{
			float ret=0.0f;
			try
			{
				if(glucose <= baseValue)
					ret = bottomY;
				else if(glucose >= graphMax)
					ret = limitHigh;
				else {
					ret = bottomY - (glucose - baseValue) * plotHeight / ((float)graphMax - (float)baseValue);
				}
			}
			catch (Exception e) {
				ret=0.0f;
			}
			return ret;
		}

		protected float valueToY(double glucose)
		{
			float ret=0.0f;
			try
			{
				if(glucose <= minGlucose)
					ret = bottomY;
				else if(glucose >= maxGlucose)
					ret = limitHigh;
				else
					ret = (float) (bottomY - (glucose - minGlucose) * plotHeight / ((float) maxGlucose - (float) minGlucose));
			}
			catch (Exception e) {
				ret=0.0f;
			}
			return ret;
		}

		protected float xToYRaw(float glucose)
		{
			float ret=0.0f;
			try
			{
				// Not clamped. Values outside the range give Y beyond the plot, and only an exact
				// graphMax snaps to limitHigh.
				if(glucose == graphMax)
					ret = (float)limitHigh;
				else
					ret =(float) (bottomY - (glucose - baseValue) * plotHeight / ((float)graphMax - (float)baseValue));
			}
			catch (Exception e) {
				ret=0.0f;
			}
			return ret;
		}

		//線分(x0,y0,x1,y1)の端点をY軸上限で切り詰める
		protected void clipPointsToLimit(float[] points)
		{
			try
			{
				if(points[1] < limitHigh)
				{
					float dy = points[3] - points[1];
					float dx = points[2] - points[0];
					// Start point lies above the top limit, so its X moves to where the segment
					// crosses limitHigh: x0 + dx - (y1 - limitHigh) * dx / dy. Float division by
					// zero does not throw, so a flat segment is not caught below.
					points[0] = dx - (points[3] - limitHigh) * dx / dy + points[0];
					points[1] = limitHigh;
				}
				else
				{
					// Otherwise the end point is the one cut back to limitHigh.
					float dy = points[1] - points[3];
					points[2] = (points[2] - points[0]) * (points[1] - limitHigh) / dy + points[0];
					points[3] = limitHigh;
				}
			}
			catch (Exception e) {
				DiaToolLog.logError("GraphDisp01_Land_Base CSII CalcYPointRevise err! msg="+ e.getMessage());
			}
			return;
		}

		protected float timeToY(final long minutes){
			float ret = 0.0f;
			try {
				if(minutes <= minMinutes)
					ret = (float)bottomY;
				else if(minutes >= maxMinutes)
					ret = (float)limitHigh;
				else
					ret = bottomY - (minutes - minMinutes) * plotHeight / ((float)maxMinutes - (float)minMinutes);
			} catch (Exception e) {
				ret = 0.0f;
			}
			return ret;
		}


		protected Paint selectPaint(int type)
		{
			if(type == 7)
				return iconPaint;
			else if(type == 1)
				return gradientPaint;
			else
				return circleAltPaint;
		}
		public void requestStop() {
			cancelled = true;
		}

		/**
		 * 画像表示の前処理
		 */
		@Override
		protected Bitmap doInBackground(Integer... params) {
			year=params[0];month=params[1];day=params[2];

			//前日
			final Calendar calendarPrev = Calendar.getInstance();
		    // Calendar months are 0-based. add() rolls over month and year, so day 1 gives the
		    // last day of the previous month.
		    calendarPrev.set(year, month-1, day);
		    calendarPrev.add(Calendar.DAY_OF_MONTH, -1);

		    prevYear = calendarPrev.get(Calendar.YEAR);
		    prevMonth = calendarPrev.get(Calendar.MONTH)+1;
		    prevDay = calendarPrev.get(Calendar.DAY_OF_MONTH);
			//翌日
		    final Calendar calendarNext = Calendar.getInstance();
		    calendarNext.set(year, month-1, day);
		    calendarNext.add(Calendar.DAY_OF_MONTH, +1);

		    nextYear = calendarNext.get(Calendar.YEAR);
		    nextMonth = calendarNext.get(Calendar.MONTH)+1;
		    nextDay = calendarNext.get(Calendar.DAY_OF_MONTH);
			return drawGraph(params);
		}
		/**
		 *　メインUIスレッドAsyncTaskの後処理
		 */
		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			try{
				// Splits the bitmap into two halves. With an odd width the last column is dropped,
				// e.g. 1001 gives two 500-pixel halves.
				dayImageMiddle.setImageBitmap(Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth()/2,bitmap.getHeight()));
				dayImageRight.setImageBitmap( Bitmap.createBitmap(bitmap,bitmap.getWidth()/2,0,bitmap.getWidth()/2,bitmap.getHeight()));
			}catch (Exception e){
				// A null or bad bitmap clears both images.
				dayImageMiddle.setImageDrawable(null);					//エラー時は画像を外す
				dayImageRight.setImageDrawable(null);
				DiaToolLog.logError("onPostExecute CSII err! msg="+ e.getMessage());
			}
		}
		@Override
		protected void onCancelled(final Bitmap result) {
			System.gc();
		}
		/**
		 * 長文を折り返すための処理
		 * @param text					入力テキスト文字列
		 * @param ln					折り返し行の格納先（２行目で収まらない場合は末尾を「…」にする）
		 * @param maxple				１行の最大表示幅
		 */
		protected void wrapLabel(String text,
								 String ln[],float maxple) {
			int n = 0;
			StringBuilder buf = new StringBuilder();
			for(int i=0; i<text.length();i++) {
				String s = text.substring(i, i + 1);
				buf.append(s);
				final float pl = textPaint.measureText(buf.toString());
				if (pl > maxple) {
					// Only two lines are filled, so ln needs at least two slots. An overflowing
					// second line drops its last two characters for "…".
					if (n == 0) {
						ln[n++] = buf.toString().substring(0, buf.length() - 1);
						buf.delete(0, buf.length());
						buf.append(text.substring(i, i + 1));
					} else {
						ln[n] = buf.toString().substring(0, buf.length() - 2) + "…";
						return;
					}
				}
			}	//end of for()
			// Empty text leaves ln[0] as "".
			ln[n] = buf.toString().substring(0,buf.length());
		}

	}

}
