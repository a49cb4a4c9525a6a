package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;

public class DailyGraphActivity2 extends BaseActivity {

	// 共通フィールド ----------------------

	protected final String label;      // 文字列ラベル
	protected final int endYear;

	protected int dailyTotalMode;      // 1日合計症例数を表示するか否か (1:表示)
	protected int day;
	protected int elapsedDays;
	protected int graphType;

	protected int requestCode = 101;   // 処理継続のリクエストコード

	protected int displayIndex;
	protected int calorieStep;
	private int touchPosition;          // 操作位置
	private int currentPosition;        // 現在位置

	protected ImageView headerImage;
	protected ImageView footerIcon;
	protected ImageView[] cellImages;
	protected TextView[] dateLabels;
	protected TextView[] countViews;   // 症例数ラベル
	protected LinearLayout[] dayContent;

	protected Integer[] pageIndexes;           // ページインデックス
	protected Boolean[] dayFlags;               // 処理完了フラグ
	protected String[] errorMessages;           // エラーメッセージ
	protected ArrayList<Integer>[] indexLists;  // インデックスリスト
	protected ArrayList<ChartPoint>[] pointLists;     // 座標リスト
	protected ArrayList<Integer>[] drawnIndexes;

	protected Paint gridPaint;         // グリッドのペイント
	protected Handler progressHandler;

	private boolean flingEnabled;

	private boolean running;
	private boolean bounceEnabled;

	protected Handler positionHandler;
	private boolean idleFlag;
	private int anchorSlot;


	/*
	 * ビットマップの設定
	 */
	protected class BitmapItem implements Cloneable {
		public float top;
		public float left;
		public float right;
		public float bottom;
		public Bitmap bitmap;
		public Matrix matrix;

		public BitmapItem() {
		}

		@Override
		public BitmapItem clone() {
			BitmapItem obj = null;
			try {
				// Object.clone is shallow, so the copy shares bitmap and matrix. It returns null
				// if cloning fails.
				obj = (BitmapItem)super.clone();
			} catch(Exception err) {
				err.printStackTrace();
			}
			return obj;
		}
	}

	/*
	 * 位置情報クラスの設定
	 */
	protected class GraphCell implements Cloneable {
		public float top;        // 上側
		public float left;       // 左側
		public float right;      // 右側
		public float bottom;     // 下側
		public Bitmap bitmap;    // ビットマップ
		public Bitmap thumbnail; // サムネール

		public Matrix matrix;    // マトリックス

		public int colorId;
		public int pageIndex;
		public int rowIndex;
		public int colIndex;
		public int fromIndex;
		public int prevCol;

		public int count;

		// 構築
		public GraphCell() {
			// A value of -1 means the index is not set. pageIndex starts at 1.
			colorId = -1;
			pageIndex = 1;
			rowIndex = -1;
			colIndex = -1;
			fromIndex = -1;
			prevCol = -1;
		}

		@Override
		public GraphCell clone() {
			GraphCell obj = null;
			try {
				obj = (GraphCell)super.clone();
			} catch(Exception err) {
				err.printStackTrace();
			}
			return obj;
		}
	}

	/*
	 * 点情報の設定
	 */
	protected class ChartPoint implements Cloneable {
		public float top;
		public float left;
		public float right;
		public float bottom;

		public int color;

		@Override
		public ChartPoint clone() {
			ChartPoint obj = null;
			try {
				obj = (ChartPoint)super.clone();
			} catch(Exception err) {
				err.printStackTrace();
			}
			return obj;
		}
	}

	/*
	 * コールアウトの設定
	 */
	protected class CalloutItem implements Cloneable {
		public float bottom;
		public float startX;
		public float startY;
		public float endX;
		public int color;

		@Override
		public CalloutItem clone() {
			CalloutItem obj = null;
			try {
				obj = (CalloutItem)super.clone();
			} catch(Exception err) {
				err.printStackTrace();
			}
			return obj;
		}
	}


	// ビットマップ読み込み用非同期処理 --------------------------------

	protected class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap[]> {

		private int dayIndex;
		private boolean drawOverlay;

		@Override
		protected Bitmap[] doInBackground(Integer... param) {
			Bitmap[] bitmaps = null;
			try {
				// On failure the result stays null, and onPostExecute then clears the images.
				bitmaps = createBitmaps(param);
			} catch (Exception e) {
				logMessage("doInBackground[" + dayIndex + "] err. " + e.getMessage());
			}
			return bitmaps;
		}

		@Override
		protected void onPostExecute(Bitmap[] mapSet) {
			try {
				logMessage("onPostExecute[" + dayIndex + "]");

				// ヘッダ・要約情報
				updateHeader(dayIndex);
				updateBarInfo(dayIndex);

				// 症例数ラベル
				if (dailyTotalMode == 1)
					countViews[dayIndex].setVisibility(View.VISIBLE);
				else
					countViews[dayIndex].setVisibility(View.GONE);

				// Assumes the date arrays hold at least five day columns.
				for (int idx = 0; idx < 5; idx++) {
					if (isDateBeforeLimit(idx)) {
						dayContent[idx].setVisibility(View.GONE);
						dateLabels[idx].setVisibility(View.INVISIBLE);
					} else {
						dayContent[idx].setVisibility(View.VISIBLE);
						dateLabels[idx].setVisibility(View.VISIBLE);
					}
				}

				// ビットマップ反映
				if (mapSet != null) {
					// 成功した場合
					cellImages[dayIndex].setImageBitmap(mapSet[0]);

					// Only with drawOverlay are mapSet[1] and mapSet[2] read, so createBitmaps
					// must return three bitmaps in that case.
					if (drawOverlay) {
						headerImage.setImageBitmap(mapSet[1]);
						footerIcon.setImageBitmap(mapSet[2]);
					}
				} else {
					// グラフ用ビットマップの作成が失敗した場合
					cellImages[dayIndex].setImageBitmap(null);

					if (drawOverlay) {
						headerImage.setImageBitmap(null);
						footerIcon.setImageBitmap(null);
					}
				}

				// 処理完了を反映する
				dayFlags[dayIndex] = true;
				centerScroll();
			} catch (Exception e) {
				logMessage("onPostExecute[" + dayIndex + "] err. " + e.getMessage());
				// The day is marked done even on failure, so nothing waiting on dayFlags stalls.
				// The message is kept in errorMessages.
				dayFlags[dayIndex] = true;
				errorMessages[dayIndex] = e.getMessage();
			}
		}

		@Override
		protected void onCancelled(Bitmap[] mapSet) {
			System.gc();
		}
	}


	// 進捗状況更新 --------------------------------

	/*
	 * 進捗状況更新処理 (別スレッド)
	 */
	protected class ProgressTicker implements Runnable {
		@Override
		public void run() {
			int cnt = 0;
			while(true) {
				try {
					Thread.sleep(5);
					cnt++;
					// Sends the elapsed milliseconds, 5, 10, and so on. After 75 ticks, about 375
					// ms, a final 0 signals completion.
					progressHandler.sendEmptyMessage(cnt * 5);
				} catch(Exception err) {
					// A failed sleep sends 0 but does not stop the loop, and that tick is not
					// counted.
					progressHandler.sendEmptyMessage(0);
					continue;
				}
				// 最大待ち時間に達した場合、完了を通知
				if(cnt >= 75) {
					progressHandler.sendEmptyMessage(0);
					break;
				}
			}
		}
	}


	// スクロールアニメーション --------------------------------

	/*
	 * アニメーション処理実行クラス
	 */
	protected class AnimationRunner implements Runnable {

		@Override
		public void run() {

			currentPosition = touchPosition;
			idleFlag = false;
			int step = 0;

			while(running) {
				try {
					Thread.sleep(5);
					// アイドル状態を判定
					if(idleFlag) {
						// バウンドの有効・無効を判定
						if(flingEnabled && bounceEnabled) {
							// Each idle tick pulls the position back by a growing amount, 5, then
							// 10, then 15, so the total travel runs 5, 15, 30 until it reaches
							// anchorSlot.
							currentPosition -= 5 * ++step;
							boolean finish = false;

							// 基点を判定
							if(currentPosition < anchorSlot) {
								// Clamps to anchorSlot so the bounce never passes the base point,
								// and ends the loop after this final position is sent.
								currentPosition = anchorSlot;
								finish = true;
							}

							// 位置ハンドラを更新
							positionHandler.sendEmptyMessage(currentPosition);

							// 完了を判定
							if(finish) {
								running = false;
							}
						}
					} else {
						// 操作位置が進んだ場合は待ち回数をやり直す
						if(touchPosition > currentPosition) {
							// While the touch position keeps advancing, the idle countdown
							// restarts, so the bounce starts only after the user stops.
							currentPosition = touchPosition;
							step = 0;
							continue;
						}
						currentPosition = touchPosition;

						// アイドル状態に遷移
						if(++step >= 15) {
							// Fifteen quiet ticks of 5 ms, about 75 ms, switch to the idle state.
							// With fling or bounce disabled, the loop then waits until running is
							// cleared elsewhere.
							step = 0;
							idleFlag = true;
						}
					}
				} catch(Exception err) {
					positionHandler.sendEmptyMessage(0);
				}
			}
			// A 0 message always follows the end of the animation loop.
			positionHandler.sendEmptyMessage(0);
		}
	}
}
