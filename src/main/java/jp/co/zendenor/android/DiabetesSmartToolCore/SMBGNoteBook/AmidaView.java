/*
 * Runs an amidakuji animation on a SurfaceView. A saved town id picks the background image and the
 * layout object that supplies the path points, and four character icons stand on the left side.
 * The player taps one icon, which then walks its path to a marker column at the far right of three
 * side-by-side copies of the background. A private draw thread loads and scales all images once
 * the activity reports a nonzero window height; after that, each frame advances movement, advances
 * the arrival panel and draws. A 300 ms scheduled task flips the walking frame and counts down the
 * marker highlight, and the int state field ties the draw thread, that task and touch handling
 * together: 1 waits for a tap, 2 walks, 3 shows the message panel, 4 ends the loop, releases
 * resources and asks the activity to launch the next screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * アミダくじ用のビュー。背景描画。ユーザの選択。処理為分岐先処理呼び出し。
 */
public class AmidaView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	/**
	 * Set by casting the constructor's context, and set to null in surfaceDestroyed, so
	 * notifyTownEnd skips the launch once the surface is gone.
	 */
	private GraphDisp02AmidaActivity activity;
	private SurfaceHolder holder = null;
	private Thread	drawThread = null;
	/**
	 * Design canvas size; scaleBitmap divides the real screen size by these to get the scale
	 * applied to every image.
	 */
	public final float designWidth = (float) 854.0;//アミダくじのデザインサイズ
	public final float designHeight = (float) 472.0;
	public final int designImageWidth = 1863;
	public final int designImageHeight = 472;
	/**
	 * Replaced in loadAndMeasure by the scaled town bitmap's size; the 472 default is used only as
	 * the decode height in loadAmidaTown.
	 */
	private int tileWidth = 1863;// 背景画像の幅
	private int tileHeight = 472;// 背景画像の高さ
	/**
	 * Three copies of the same background are laid side by side, and the icon walks across all of
	 * them.
	 */
	private int townCount = 3;// 街の画像数
	private int screenWidth;// 画面幅
	private int screenHeight;// 画面高さ
	/**
	 * These defaults only size the decode regions; loadAndMeasure overwrites them with the scaled
	 * bitmap sizes before any position is computed.
	 */
	private int boxWidth = 80;// 人の画像幅
	private int boxHeight = 80;// 人の画像高さ
	private int markerWidth = 60;// アミダマーカーの画像幅
	private int markerHeight = 60;// アミダマーカーの画像高さ
	private ChartPointData screenInfo;// 画面サイズ情報
	private ChartLayout logic = null;
	private GraphPointLayout umiTown = null;
	private GraphLayout inakaTown = null;
	private PointLayout okashiTown = null;
	public final int townStart = 1;
	public final int townUmi = 2;
	public final int townInaka = 3;
	public final int townOkashi = 4;
	/**
	 * Stays -999 until loadTownId runs; -1 (a failed read) or any other unknown id falls into the
	 * default branches, which behave like the start town.
	 */
	private int townId = -999;
	private Bitmap[] townBitmaps = new Bitmap[townCount];
	private Rect clipRect;//一部だけ切り取るための領域を設定
	private Canvas canvas;
	private ScheduledExecutorService animScheduler = null;
	public final int laneOne = 1;//4レーン分の選択
	public final int laneTwo = 2;
	public final int laneThree = 3;
	public final int laneFour = 4;
	/**
	 * Values are in design units and are multiplied by scaleY to give the lane positions used for
	 * icons and markers.
	 */
	private final int[] lineXs = new int[]{70,173,299,418};//各レーンのY座標（デザインサイズ基準）
	public final int lineCount = 4;
	public final int pairCount = 2;
	public final int modeOne = 1;//モード指定
	public final int modeTwo = 2;
	public final int modeThree = 3;
	/**
	 * Index of the current path segment; it is passed to the layout objects and incremented
	 * whenever applyMove finds a segment finished.
	 */
	private int stepCounter = 0;//処理段
	/**
	 * First index into markerBitmaps for the target marker: 0 is the plain image, and animTask
	 * switches it to 1 once remainingSteps drops below zero.
	 */
	private int highlightState = 0;
	/**
	 * Segment index that computeTargetLine reports as the last one; updateMovement allows arrival
	 * only when stepCounter equals it.
	 */
	private int pendingLine = 0;
	/**
	 * Counts 300 ms ticks in state 3. It starts at 2, so the tick that takes it to -1 (the third)
	 * sets the highlight, and updateResult starts opening the panel from then on.
	 */
	private int remainingSteps = 2;
	/**
	 * Background offset; it starts at 0 and only decreases, by moveStep per frame, down to
	 * scrollMin.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * Computed as -(3*tileWidth - screenWidth), so the right edge of the third tile meets the
	 * right screen edge; for example, tileWidth 1863 and screenWidth 854 give -4735.
	 */
	private int scrollMin = 0;
	/**
	 * Scrolling begins only after the selected icon's right edge has passed the middle of the
	 * screen.
	 */
	private boolean pastHalf = false;//キャラクターが画面半分を過ぎたか
	private int animFrame = 0;//アニメ用
	private int selectedLine = 0;//レーン番号のindex
	private int targetLine = 0;//到着したマーカーのindex
	private int lastLine = 0;
	private int[] playerX = new int[lineCount];//playerImageの位置
	private int[] playerY = new int[lineCount];
	private Bitmap[][] boxBitmaps = new Bitmap[pairCount][lineCount];//キャラクター画像（2コマ*4人）
	private final int moveStep = 6;//移動する時何ステップを動くか
	/**
	 * slideStepX holds this frame's scroll amount (moveStep or 0) and is subtracted from the
	 * icon's X during vertical moves, so the icon moves along with the background; slideStepY and
	 * dropStepY are the icon's own horizontal and vertical steps.
	 */
	private int slideStepX = 6;//画面スクロールの移動量
	private int slideStepY = 6;//キャラクターのX移動量
	private int dropStepY = 6;//キャラクターのY移動量
	private final int markerCount = 4;//マーカー数
	private int markerX[] = new int[lineCount];//アミダマーカー
	private int markerY[] = new int[lineCount];
	private Bitmap[][] markerBitmaps = new Bitmap[pairCount][lineCount];//アミダマーカー画像（2種*4個）
	private int panelWidth = 0;//メッセージパネルの絵のデータ
	private int panelHeight = 0;
	private int panelX = 0;
	private int panelY = 0;
	private int textStep = 0;
	/**
	 * Current drawn height of the panel; updateResult grows it in steps of 18 until it exceeds
	 * panelHeight, which also enables the text and the tap that starts the fade-out.
	 */
	private int textOffset = 0;//パネルの表示高さ
	/**
	 * Lowered by 5 per frame during fade-out; the panel fill uses at most maxPanelAlpha, while the
	 * border and text use this value directly.
	 */
	private int panelAlpha = 255;//パネル透度
	private final int maxPanelAlpha = 200;
	private String message = null;
	private int randomIndex;//何番目のメッセージ
	private boolean messageSet = false;
	private boolean townSaved = false;
	private SharedPreferences prefs;//次回の街を保存
	private SharedPreferences.Editor prefsEditor;
	private boolean fadeOut = false;
	/**
	 * Set when the decoded background was narrower than designImageWidth and had to be decoded
	 * again at full design width; it selects the smaller text size.
	 */
	private boolean narrowImage = false;
	private int townUnset = -999;//街画像指定されてない
	//移動ベクター
	private final int moveCode8 = 8;
	/**
	 * applyMove reads these codes as 1 up, 2 right and up, 3 right, 4 right and down, 5 down, 6
	 * left and down, 7 left, 8 left and up.
	 */
	private final int moveCode7 = 7;
	private final int moveCode6 = 6;
	private final int moveCode5 = 5;
	private final int moveCode4 = 4;
	private final int moveCode3 = 3;
	private final int moveCode2 = 2;
	private final int moveCode1 = 1;
	/**
	 * Written by the draw thread, the UI touch handler and checks from animTask, hence volatile;
	 * the 2-to-3 and 2-to-4 changes are done under this object's lock.
	 */
	private volatile int state;//ユーザの動作ステート
	public final int optionZero = 0;
	public final int optionOne = 1;
	public final int optionTwo = 2;
	public final int optionThree = 3;
	/**
	 * Set only by scaleBitmap in mode 1 (the town image), so any code that positions things by
	 * lane must run after loadAmidaTown.
	 */
	private float scaleX = 0;//描画スケール
	private float scaleY = 0;
	private boolean running = true;
	private boolean initialized = false;
	/**
	 * True while the diagonal step sizes from computeStep are in use for the current segment;
	 * diagonal moves reset it when they advance to the next segment.
	 */
	private boolean stepDone = false;
	private boolean exitTapped = false;//ユーザはメニュに戻るタップしたのかフラグ
	private boolean markerDrawn = false;//アミダ表示フラグ
	private boolean canvasLocked = false;//画面ロック
	private long lastFrameTime;
	private int framesPerSecond = 60;
	private int frameCount = 0;
	/**
	 * Timing values are in milliseconds shifted left by 16: 65536000 / 60 = 1092266, which is
	 * about 16.67 ms per frame.
	 */
	private long frameBudget = 65536000 / framesPerSecond;// ←framesPersecondを変えると速度変化
	private long lastDelayError = 0;
	private long currentTime = System.currentTimeMillis() << 16;
	private Context context;
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param attrs
	 */
	public AmidaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// If the context is not a GraphDisp02AmidaActivity, the cast throws, the stack trace is
		// printed and the view is left without a holder callback or layout objects.
		try {
			// Context、GraphDisp02Amida情報を取る
			activity = (GraphDisp02AmidaActivity) context;
			this.context = context;
			// 初期化処理
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存された街idを取り、SurfaceHolderと画面サイズ情報を用意し、街に応じたロジック用オブジェクトを作る。
	 */
	private void initView() {
		try{
		// The town id must be read first, because the switch below and every later lookup branch
		// on it.
		townId = loadTownId();
		activity.setAmidaView(this);
		holder = getHolder();
		holder.addCallback(this);
		// ディスプレイのサイズ
		screenInfo = activity.buildDisplayInfo(activity.getDisplayMetrics());
		running = true;
		initialized = false;
		stepDone = false;
		messageSet = false;
		townSaved = false;
		fadeOut = false;
		exitTapped = false;
		// Only one layout field is created per town; each query method later switches on the same
		// townId to reach it.
		switch (townId) {
		case townStart:
			logic = new ChartLayout();
			break;
		case townUmi:
			umiTown = new GraphPointLayout();
			break;
		case townInaka:
			inakaTown = new GraphLayout();
			break;
		case townOkashi:
			okashiTown = new PointLayout();
			// breakなし: 既定のロジックも作る
		default:
			logic = new ChartLayout();
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * キャラクターアイコン準備。lineIdに対応するpngファイルを、modeによって1枚目か2枚目を読み取り、スケールする。
	 * 
	 * @param mode
	 * @param lineId
	 * @return
	 */
	private Bitmap loadMarkerBitmap(int mode, int lineId) {
		// PNGファイルを読み込んで画像化するためのインスタンス
		BitmapFactory.Options options = new BitmapFactory.Options();
		// PNG読み込み
		try {
			// Reads the top-left boxWidth by boxHeight region of one character image, mode 0
			// giving the first walking frame and any other mode the second, then scales it by the
			// screen factors in scaleBitmap mode 2.
			InputStream is = null;
			switch (lineId) {
			case 0:
				if (mode == 0) {
					is = getResources().getAssets().open(
							"Amidakuji/amida_yusya_1.png");
				} else {
					is = getResources().getAssets().open(
							"Amidakuji/amida_yusya_2.png");
				}
				break;
			case 1:
				if (mode == 0) {
					is = getResources().getAssets().open(
							"Amidakuji/amida_hime_1.png");
				} else {
					is = getResources().getAssets().open(
							"Amidakuji/amida_hime_2.png");
				}
				break;
			case 2:
				if (mode == 0) {
					is = getResources().getAssets().open(
							"Amidakuji/amida_mahou_1.png");
				} else {
					is = getResources().getAssets().open(
							"Amidakuji/amida_mahou_2.png");
				}
				break;
			case 3:
				if (mode == 0) {
					is = getResources().getAssets().open(
							"Amidakuji/amida_asobi_1.png");
				} else {
					is = getResources().getAssets().open(
							"Amidakuji/amida_asobi_2.png");
				}
				break;
			}
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is,
					true);
			options.inJustDecodeBounds = false;
			// Uses the field sizes as they are at call time; loadAndMeasure calls this before it
			// overwrites them, so the 80-pixel defaults are used here.
			clipRect = new Rect(0, 0, boxWidth, boxHeight);
			Bitmap region = decoder.decodeRegion(clipRect, options);
			decoder.recycle();
			is.close();
			return scaleBitmap(optionTwo, region,
					screenInfo);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * アミダマーカー準備。modeによってamida_box1かamida_box2を読み取り、スケールする。lineIdは使わない。
	 * 
	 * @param mode
	 * @param lineId
	 * @return
	 */
	private Bitmap loadBoxBitmap(int mode,int lineId) {
		// PNGファイルを読み込んで画像化するためのインスタンス
		BitmapFactory.Options options = new BitmapFactory.Options();
		// PNG読み込み
		try {
			// lineId is not read, so all four entries for one mode get the same box image, each
			// decoded separately.
			InputStream is=null;
			if (mode == 0) {
				is = getResources().getAssets().open(
						"Amidakuji/amida_box1.png");
			} else {
				is= getResources().getAssets().open(
						"Amidakuji/amida_box2.png");
			}
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is,true);
			options.inJustDecodeBounds = false;
			clipRect = new Rect(0, 0, markerWidth, markerHeight);
			Bitmap region = decoder.decodeRegion(clipRect, options);
			decoder.recycle();
			is.close();
			return scaleBitmap(optionThree, region,screenInfo);
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	/**
	 * アミダ街の画像準備。スタート街、海、田舎、お菓子の4つの中から1種を取る。
	 * アミダ背景街pngファイルをBitmap型で読み取り、背景自体を3個作る。
	 */
	private void loadAmidaTown() {
		// PNGファイルを読み込んで画像化するためのインスタンス
		BitmapFactory.Options options = new BitmapFactory.Options();
		// PNG読み込み
		try {
			InputStream is=null;
			switch (townId){
			case townStart:
				is = getResources().getAssets().open("Amidakuji/amida_start_town.png");
				break;
			case townUmi:
				is = getResources().getAssets().open("Amidakuji/amida_umi_town.png");
				break;
			case townInaka:
				is = getResources().getAssets().open("Amidakuji/amida_inaka_town.png");
				break;
			case townOkashi:
				is = getResources().getAssets().open("Amidakuji/amida_okashi_town.png");
				break;
			default:
				is = getResources().getAssets().open("Amidakuji/amida_start_town.png");
			}
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is,true);
			options.inJustDecodeBounds = false;
			// First tries a region as wide as the screen in pixels; if the decoded bitmap comes
			// out narrower than the 1863-pixel design width, it decodes again at full design width
			// and flags narrowImage.
			clipRect = new Rect(0, 0, (int) screenInfo.getWidth(), tileHeight);
			Bitmap b = decoder.decodeRegion(clipRect, options);
			if (designImageWidth > b.getWidth()) {
				clipRect = new Rect(0, 0, designImageWidth, tileHeight);
				b = decoder.decodeRegion(clipRect, options);
				narrowImage = true;
			}
			// Each copy is scaled with mode 1, which also stores scaleX and scaleY on this view as
			// a side effect.
			for (int i = 0; i < townCount; i++) {
				townBitmaps[i] = scaleBitmap(optionOne,b, screenInfo);
			}
			decoder.recycle();
			is.close();
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * アミダマーカー画像取り。
	 */
	private void loadMarkerBitmaps(){
		for (int i = 0; i <2; i++) {
			for (int j = 0; j < lineCount; j++) {
				markerBitmaps[i][j] = loadBoxBitmap(i, j);
			}
		}
	}

	/**
	 * アミダアイコン画像取り。
	 */
	private void loadBoxBitmaps(){
		for (int i = 0; i < pairCount; i++) {
			for (int j = 0; j < lineCount; j++) {
				// boxBitmaps receives the character frames from loadMarkerBitmap, indexed as
				// [frame][lane], and markerBitmaps receives the box images from loadBoxBitmap.
				boxBitmaps[i][j] = loadMarkerBitmap(i, j);
			}
		}
	}

	/**
	 * アミダくじアイコン初期位置設定。
	 */
	private void initPlayers(){
		for (int i = 0; i < lineCount; i++) {
			playerX[i] = 0;
			// Puts the icon's bottom on the lane line: for example, lane value 70 with scaleY 1.5
			// and boxHeight 120 gives Y = 105 - 120 = -15. boxHeight must already hold the scaled
			// size.
			playerY[i] = (int) (lineXs[i] * scaleY - boxHeight);
		}
	}

	/**
	 * アミダマーカー位置設定。
	 */
	private void initMarkers(){
		for(int i=0; i<lineCount; i++){
			// Uses the same lane formula as initPlayers, with the box aligned to the right screen
			// edge.
			markerX[i] = screenWidth - markerWidth;
			markerY[i] = (int)(lineXs[i] * scaleY - markerHeight);
		}
	}

	/**
	 * 目的ラインアミダの値計算。ロジッククラス使う。
	 */
	private void computeTargetLine(){
		try{
		switch(townId){
		case townStart:
			// Each branch asks the town's layout object for the final segment index of the tapped
			// lane; on an exception pendingLine keeps its previous value.
			pendingLine = logic.getSegmentCount(selectedLine);
			break;
		case townUmi:
			pendingLine = umiTown.getMaxIndex(selectedLine);
			break;
		case townInaka:
			pendingLine = inakaTown.getLookupMaxIndex(selectedLine);
			break;
		case townOkashi:
			pendingLine = okashiTown.getMaxIndex(selectedLine);
			break;
		default:
			pendingLine = logic.getSegmentCount(selectedLine);
			break;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * メッセージパネルの位置と大きさ計算。
	 */
	private void computePanel(){
		// Centres the panel horizontally with a one-icon margin on each side, starting half an
		// icon below the middle: screenWidth 854 and boxWidth 80 give x 80, width 694 and height
		// 80*2+20 = 180.
		panelX=boxWidth;
		panelY= ((screenHeight/2)+(boxHeight/2));
		panelWidth = screenWidth-(boxWidth*2);
		panelHeight= boxHeight*2+(boxHeight/4);
	}

	/**
	 * ロジッククラスに描画スケールを渡す。
	 */
	private void applyScale(){
		try{
		switch(townId){
			case townStart:
				// Passes the factors stored by scaleBitmap mode 1 and the measured tile width, so
				// it has to run after the images are loaded and measured.
				logic.scale(this.scaleX, this.scaleY, tileWidth);
				break;
			case townUmi:
				umiTown.rescale(scaleX, scaleY, tileWidth);
				break;
			case townInaka:
				inakaTown.applyScale(scaleX, scaleY, tileWidth);
				break;
			case townOkashi:
				okashiTown.scale(scaleX, scaleY, tileWidth);
				break;
			default:
				logic.scale(this.scaleX, this.scaleY, tileWidth);
				break;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 次の目的地までの角度と距離から斜め移動の移動量を計算する。
	 */
	private void computeStep(){
		try{
		// Runs once per diagonal segment; the result stays in use until the segment ends and
		// stepDone is cleared.
		if(!stepDone){
			int n=0;
			double radA = getRadian();
			int distA = getDistance();
			double degA=radA*180.0/3.141592653589793;
			if (degA<=0.0){
				degA=degA*-1.0;
			}
			if (distA<=0){
				distA=distA*-1;
			}
			int d=distA;
			// Counts how many repeated divisions by the current step sum it takes to bring the
			// distance down to that sum: distance 500 with sum 12 goes 500 to 41 (n=1) to 3 (n=2),
			// so n=2.
			while(d > slideStepY+slideStepX){
				d=d/(slideStepY+slideStepX);
				n=n+1;
			}
			// Splits the distance into horizontal and vertical parts from the angle, which has
			// been made non-negative.
			double sX=Math.cos(Math.toRadians(degA))*distA;
			double sY=Math.sin(Math.toRadians(degA))*distA;
			if (sX<=0.0){
				sX=sX*-1.0;
			}
			if (sY<=0.0){
				sY=sY*-1.0;
			}
			// Trace for distance 500 at 30 degrees with n=2: 433 and 250 become 216.5 and 125,
			// then 21.65 and 12.5 after the 0.1 factor, then 10.8 and 6.25 after halving, which
			// round to 11 and 6.
			sX=sX/n;
			sY=sY/n;
			sX=sX*0.1;
			sY=sY*0.1;
			if (sX>6.0 || sY>6.0){
				sX=sX*0.5;
				sY=sY*0.5;
			}

			sX=Math.round(sX);
			sY=Math.round(sY);
			if(sX<=0.0) sX=1.0;
			if(sY<=0.0) sY=1.0;
			// Both steps are at least 1 here, because zero or negative values were raised to 1
			// just above.
			slideStepY=(int)sX;
			dropStepY=(int)sY;
			stepDone = true;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void loadMessage(){
		try{
		if(!messageSet){
			ArrayList<String> messages = new ArrayList<String>();
			messages.add(getResources().getString(StringIds.amidaMessage1));
			messages.add(getResources().getString(StringIds.amidaMessage2));
			messages.add(getResources().getString(StringIds.amidaMessage3));
			messages.add(getResources().getString(StringIds.amidaMessage4));
			messages.add(getResources().getString(StringIds.amidaMessage5));
			messages.add(getResources().getString(StringIds.amidaMessage6));
			messages.add(getResources().getString(StringIds.amidaMessage7));
			messages.add(getResources().getString(StringIds.amidaMessage8));
			messages.add(getResources().getString(StringIds.amidaMessage9));
			// Picks one of the nine messages, index 0 to 8, only once per view because of
			// messageSet.
			randomIndex=(int)(Math.random()*9);
			if(randomIndex<=messages.size()){
			message = messages.get(randomIndex);
			}
			messageSet = true;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private String[] splitMessage(){
		try{
			String[] msgs = new String[2];
			// Splits at the first line break only. If there is no break, or it is the first
			// character, both array entries stay null; drawPanel calls this only when the break
			// index is positive.
			int n = message.indexOf("\n");
			if(n>0){
				msgs[0] = message.substring(0, n);
				msgs[1] = message.substring(n+1, message.length());
			}
			return msgs;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 次のポイントのX位置に到着したか判定。
	 * 
	 * @return
	 */
	protected boolean isAligned() {
		boolean b = false;
		try {
			int t = 0;
			switch (townId) {
			case townStart:
				t = logic.getPointX(selectedLine, stepCounter) + scrollX;
				t = Math.abs(t - (playerX[selectedLine] + boxWidth / 2));
				break;
			case townUmi:
				t = umiTown.getX(selectedLine, stepCounter) + scrollX;
				t = Math.abs(t - (playerX[selectedLine] + boxWidth / 2));
				break;
			case townInaka:
				t = inakaTown.getX(selectedLine, stepCounter) + scrollX;
				t = Math.abs(t - (playerX[selectedLine] + boxWidth / 2));
				break;
			case townOkashi:
				t = okashiTown.getX(selectedLine, stepCounter) + scrollX;
				t = Math.abs(t - (playerX[selectedLine] + boxWidth / 2));
				break;
			default:
				t = logic.getPointX(selectedLine, stepCounter) + scrollX;
				t = Math.abs(t - (playerX[selectedLine] + boxWidth / 2));
				break;
			}
			// The tolerance is 35 pixels, unscaled. For example, a point X of 300 with scrollX
			// -100 gives 200, and an icon centre of 150+40 = 190 gives a gap of 10, so the icon
			// counts as aligned.
			b = t <= 35;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	/**
	 * 次のドロップ_POIの距離取り。
	 * 
	 * @return
	 */
	protected int getDistance() {
		// The distance is measured from the icon's bottom centre to the current segment's target,
		// with scrollX passed along; it stays 0 if the layout call throws.
		int n = playerX[selectedLine] + (boxWidth / 2);//人下側中心
		int m = playerY[selectedLine] + boxHeight;
		int d = 0;
		try {
			switch (townId) {
			case townUmi:
				d = umiTown.distance(n, m, selectedLine,stepCounter, scrollX);
				break;
			case townInaka:
				d = inakaTown.distanceBetween(n, m,selectedLine, stepCounter, scrollX);
				break;
			case townOkashi:
				d = okashiTown.distanceBetween(n, m,selectedLine,	stepCounter, scrollX);
				break;
			case townStart:
			default:
				d = logic.getDistance(n, m, selectedLine,	stepCounter, scrollX);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	/**
	 * キャラクターの位置と次目的地の位置との角度取り。ドロップ移動用。
	 * 
	 * @return
	 */
	protected double getRadian() {
		int n = playerX[selectedLine] + (boxWidth / 2);//人下側中心
		int m = playerY[selectedLine] + boxHeight;
		double r = 0.0f;
		try {
			switch (townId) {
			case townUmi:
				r = umiTown.angle(n, m, selectedLine, stepCounter, scrollX);
			    break;
			case townInaka:
				r = inakaTown.getAngle(n, m,selectedLine, stepCounter, scrollX);
			    break;
			case townOkashi:
				r = okashiTown.angleBetween(n,m,selectedLine,stepCounter,scrollX);
			    break;
			case townStart:
			default:
				r = logic.getAngle(n, m, selectedLine,	stepCounter, scrollX);
			    break;	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return r;
	}
	
	/**
	 * 目的地のラインindex取り。
	 * @return
	 */
	public int getLine() {
		// 9 is returned if the lookup throws; updateMovement stores the result as targetLine, the
		// marker drawn highlighted on arrival.
		int n = 9;
		try {
			switch (townId) {
			case townUmi:
				n = umiTown.getKind(selectedLine, stepCounter);
				break;
			case townInaka:
				n = inakaTown.getLookupIndex(selectedLine, stepCounter);
				break;
			case townOkashi:
				n = okashiTown.getIndexX(selectedLine, stepCounter);
				break;
			case townStart:
			default:
				n = logic.getSegmentValue(selectedLine, stepCounter);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return n;
	}

	/**
	 * 移動ベクター取り
	 * 
	 * @return
	 */
	public int getVector() {
		// 9 is returned if the lookup throws; that value matches no case in applyMove, so the icon
		// does not move that frame.
		int n = 9;
		try {
			switch (townId) {
			case townUmi:
				n = umiTown.getSize(selectedLine, stepCounter);
				break;
			case townInaka:
				n = inakaTown.getLookupValue(selectedLine, stepCounter);
				break;
			case townOkashi:
				n = okashiTown.getIndexY(selectedLine, stepCounter);
				break;
			case townStart:
			default:
				n = logic.getSegmentLimit(selectedLine, stepCounter);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return n;
	}
	/**
	 * 動画ステートによる移動方向を決める。
	 * @param d
	 */
	private void applyMove(int d){
		try{
			// In every case the icon moves while the layout says the target is not yet reached in
			// that direction; otherwise stepCounter moves on to the next segment.
			switch (d) {
			case moveCode1:
				if (canGoUp()) {
					playerY[selectedLine] -= dropStepY;
					playerX[selectedLine] -= slideStepX;
				}
				else{
					stepCounter++;
				}
				break;
			case moveCode2:
				if (canGoRight() || canGoUp()) {
					computeStep();
					if (canGoRight()) {
						playerX[selectedLine] += slideStepY;
					}
					if (canGoUp()) {
						playerY[selectedLine] -= dropStepY;
						playerX[selectedLine] -= slideStepX;
					}
				}
				else {
					stepCounter++;
					stepDone = false;
				}
				break;
			case moveCode3:
				if (canGoRight()) {
					if (slideStepX == 0) {
						playerX[selectedLine] += slideStepY;
					} else {
						// While the background is scrolling, the rightward step is reduced by 3
						// pixels.
						playerX[selectedLine] += (slideStepY - 3);
					}
				}
				else{
					stepCounter++;
				}
				break;
			case moveCode4:
				if (canGoRight() || canGoDown()) {
					computeStep();
					if (canGoRight()) {
						playerX[selectedLine] += slideStepY;
					}
					if (canGoDown()) {
						playerY[selectedLine] += dropStepY;
						playerX[selectedLine] -= slideStepX;
					}
				}
				else {
					stepCounter++;
					stepDone = false;
				}
				
				break;
			case moveCode5:
				if (canGoDown()) {
					playerY[selectedLine] += dropStepY;
					playerX[selectedLine] -= slideStepX;
				}
				else{
					stepCounter++;
				}
				break;
			case moveCode6:
				if (canGoLeft() || canGoDown()) {
					computeStep();
					if (canGoLeft()) {
						playerX[selectedLine] -= slideStepY;
						// A diagonal can finish early once the vertical part is done and the icon
						// is within the isAligned tolerance of the target X.
						if(!canGoDown() && isAligned()){
							stepCounter++;
							stepDone=false;
						}
					}
					if (canGoDown()) {
						playerY[selectedLine] += dropStepY;
						playerX[selectedLine] -= slideStepX;						
					}
					
				}
				else {
					stepCounter++;
					stepDone = false;
				}
				break;
			case moveCode7:
				if (canGoLeft()) {
					// A pure left move adds the scroll amount to the icon's own step.
					playerX[selectedLine] -= (slideStepY + slideStepX);
				}
				else {
					stepCounter++;
				}
				break;
			case moveCode8:
				if (canGoLeft() || canGoUp()) {
					computeStep();
					if (canGoLeft()) {
						playerX[selectedLine] -= slideStepY;
						if(!canGoUp() && isAligned()){
							stepCounter++;
							stepDone=false;
						}
					}
					if (canGoUp()) {
						playerY[selectedLine] -= dropStepY;
						playerX[selectedLine] -= slideStepX;
					}
				}
				else {
					stepCounter++;
					stepDone = false;
				}
				break;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * 下に移動できるかflag取る。
	 * @return
	 */
	private boolean canGoDown(){
		boolean b=false;
		try{
		// Vertical checks use the icon's bottom edge, the same point the lanes are measured to.
		int j = playerY[selectedLine]+boxHeight;
		switch(townId){
		case townStart:
			b = logic.isYAbove(selectedLine, stepCounter, j);
			break;
		case townUmi:
			b = umiTown.isYAbove(selectedLine, stepCounter, j);
			break;
		case townInaka:
			b = inakaTown.isAboveValue(selectedLine, stepCounter, j);
			break;
		case townOkashi:
			b = okashiTown.isYGreater(selectedLine, stepCounter, j);
			break;
		default:
			b = logic.isYAbove(selectedLine, stepCounter, j);
			break;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return b;
	}
	/**
	 * 左に移動できるかflag取る。
	 * @return
	 */
	private boolean canGoLeft(){
		boolean b=false;
		try{
		// Horizontal checks use the icon's centre and pass scrollX, because the layout points are
		// in background coordinates. If the call throws the result is false, which the move logic
		// treats as the direction being finished.
		int j = playerX[selectedLine]+(boxWidth/2);//player train center
		switch(townId){
		case townStart:
			b = logic.isXBefore(selectedLine, stepCounter, scrollX, j);
			break;
		case townUmi:
			b = umiTown.isXBefore(selectedLine, stepCounter, scrollX, j);
			break;
		case townInaka:
			b = inakaTown.isLeftOf(selectedLine, stepCounter, scrollX, j);
			break;
		case townOkashi:
			b = okashiTown.isXLess(selectedLine, stepCounter, scrollX, j);
			break;
		default:
			b = logic.isXBefore(selectedLine, stepCounter, scrollX, j);
			break;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return b;
	}
	/**
	 * 右に移動できるかflag取る。
	 * @return
	 */
	private boolean canGoRight(){
		boolean b=false;
		try{
		int j = playerX[selectedLine]+(boxWidth/2);//player train center
		switch(townId){
		case townStart:
			b = logic.isXAfter(selectedLine, stepCounter, scrollX, j);
		    break;
		case townUmi:
			b = umiTown.isXAfter(selectedLine, stepCounter, scrollX, j);
			break;
		case townInaka:
			b = inakaTown.isRightOf(selectedLine, stepCounter, scrollX, j);
			break;
		case townOkashi:
			b = okashiTown.isXGreater(selectedLine, stepCounter, scrollX, j);
			break;
		default:
			b = logic.isXAfter(selectedLine, stepCounter, scrollX, j);
			break;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return b;
	}
	/**
	 * 上に移動できるかflag取る。
	 * @return
	 */
	private boolean canGoUp(){
		boolean b=false;
		try{
		int j = playerY[selectedLine]+boxHeight;
		switch(townId){
		case townStart:
			b = logic.isYBelow(selectedLine, stepCounter, j);
			break;
		case townUmi:
			b = umiTown.isYBelow(selectedLine, stepCounter, j);
			break;
		case townInaka:
			b = inakaTown.isBelowValue(selectedLine, stepCounter, j);
			break;
		case townOkashi:
			b = okashiTown.isYLess(selectedLine, stepCounter, j);
			break;
		default:
			b = logic.isYBelow(selectedLine, stepCounter, j);
			break;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return b;
	}
	/**
	 * 前回保存された街id取り。
	 */
	private int loadTownId(){
		int id = -1;
		try{
		prefs = AppState.appContext.getSharedPreferences("Next_amida_town", Context.MODE_PRIVATE);
		// Defaults to 1, the start town, when nothing has been saved yet. The prefs handle kept
		// here is reused by saveRandomTown, and AppState.appContext must already be set.
		id=prefs.getInt("Next_amida_town", 1);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return id;
	}
	/**
	 * 次回の街を今回以外からランダムに選び保存する。
	 */
	private void saveRandomTown() {
		try {
			if (!townSaved) {
				int n = (int) (Math.random() * 4);
				// Picks 1 to 4, retrying until the value differs from the current town; for
				// example, with townId 2, a draw of n=1 is rejected. An id outside 1 to 4 accepts
				// the first draw.
				while ((n + 1) == townId) {
					n = (int) (Math.random() * 4);
				}
				prefsEditor = prefs.edit();
				prefsEditor.putInt("Next_amida_town", n + 1);
				prefsEditor.commit();
				townSaved = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 到着後の処理。メッセージ選択、次回の街保存、パネル表示とフェードアウト。
	 */
	private void updateResult(){
		try{
			if(state==3){
				loadMessage();
				saveRandomTown();
				// Once the countdown is below zero, the panel grows by 18 per frame: with
				// panelHeight 180 it goes 18, 36 ... 180, 198, and stops at 198 because the check
				// comes before the addition.
				if(remainingSteps<0){
					textStep = 18;
					if(textOffset>panelHeight){
						textStep = 0;
					}
					textOffset += textStep;
				}
				if(fadeOut){
					// Starting from 255, the alpha reaches 0 after 51 frames and -5 on the 52nd,
					// which is clamped and ends the loop with state 4.
					panelAlpha-=5;
					if(panelAlpha<0){
						panelAlpha=0;
						state=4;
					}
				}
			}
			}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	// 画面移動を行う
	private void updateMovement() {
		try {
			if (state == 2) {
				boolean b = false;
				// Before the icon's right edge passes mid-screen nothing scrolls; afterwards the
				// background scrolls while there is room left and the icon is still more than one
				// icon width from the left edge. b becomes true only once scrolling has reached
				// scrollMin.
				if (pastHalf) {
					if (scrollX > scrollMin && boxWidth < playerX[selectedLine]) {
						scrollX -= moveStep;
						slideStepX = moveStep;
					} else {
						slideStepX = 0;
						b = scrollX <= scrollMin;
					}
				} else {
					// The frame that sets pastHalf does not change slideStepX; scrolling starts on
					// the next frame.
					if (playerX[selectedLine] + boxWidth > screenWidth / 2) {
						pastHalf = true;
					} else {
						slideStepX = 0;
						b = false;
					}
				}
				// Arrival needs four things at once: the last segment, scrolling finished, no
				// diagonal in progress, and three quarters of the icon past the marker column.
				if (pendingLine == stepCounter && b && !stepDone) {
					if (playerX[selectedLine] + boxWidth - boxWidth / 4 > screenWidth - markerWidth) {
						slideStepY = 0;
						targetLine = getLine();
						// The lock and the re-check keep a tap that has already set state 4 from
						// being overwritten with 3.
						synchronized (this) {
							if (state == 2) {
								state=3;
							}
						}
					}
				}
				// Outside a diagonal, both steps go back to moveStep; during a diagonal, the
				// values from computeStep stay in use.
				if (!stepDone) {
					dropStepY = moveStep;
					slideStepY = moveStep;
				}
				// Near the right edge, horizontal motion stops until scrolling catches up, so the
				// icon does not reach the markers before they are on screen.
				if ((playerX[selectedLine] + boxWidth) > (screenWidth - boxWidth * 2)) {
					if (!b && !stepDone) {
						slideStepY = 0;
					}
				}
				// The direction code comes from getVector for the current segment, and applyMove
				// may advance stepCounter.
				applyMove(getVector());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	// 300msごとにキャラクターのコマ切替とマーカー点滅の段階を進める
	 private Runnable animTask = new Runnable() {  
	    @Override  
	    public void run() {  
	    	try{
	    	// Runs on the scheduler thread every 300 ms. The walking frame alternates only in
	    	// state 2 after initialization and is reset to 0 otherwise.
	    	if(running){
	    		if(initialized && state == 2){
	    			if(animFrame == 0){
	        			animFrame = 1;
	        		}
	        		else if(animFrame == 1){
	        			animFrame = 0;
	        		}
	       		}
	        	else{
	        		animFrame = 0;//静止
	        	}
	    		if(initialized && state == 3){
	    			// After the highlight is set, the counter keeps decreasing below -1, which
	    			// keeps updateResult growing the panel.
	    			remainingSteps--;
	    			if(highlightState == 0 && remainingSteps < 0){
	    				highlightState = 1;
	    				remainingSteps = -1;
	    			}
	    		}
	    	}
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    }  
	};
	public final Bitmap scaleBitmap(int mode, Bitmap b, ChartPointData d) {
		try{
		int h = activity.getWindowHeight();
		// The scale is the screen width over 854 and the screen height minus the activity's window
		// height over 472; for example, a width of 1281 gives 1.5.
		float scaleX = d.getWidth() / designWidth;
		float scaleY = (d.getHeight() - h) / designHeight;
		// 画像のサイズを決めるインスタンス生成
		Matrix matrix = new Matrix();
		// 画像のサイズを変更
		matrix.postScale(scaleX, scaleY);
		int imageWidth = 0;
		int imageHeight = 0;
		// Mode 1 records the factors on this view and scales only the top-left design-size area;
		// other modes scale the whole bitmap. null is returned if anything throws.
		if (mode == 1) {
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			// リサイズ
			imageWidth = designImageWidth;
			imageHeight = designImageHeight;
		} else {
			imageWidth = b.getWidth();
			imageHeight = b.getHeight();
		}
		// リサイズした画像をBitmap型で取得
		Bitmap resizedImage = Bitmap.createBitmap(b, 0, 0, imageWidth,
				imageHeight, matrix, true);
		return resizedImage;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	private boolean hitTest(int startX,int startY,int tX,int tY){
		boolean b=false;
		try{
		// Both bounds are inclusive, so a tap exactly on the icon's edge counts as a hit.
		if(startY <=tY && startY+boxHeight>=tY ){
		  if(startX<=tX && startX + boxWidth >=tX){
			b=true;
		  }
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return b;
	}
	/**
	 * ウィンドウの高さが取れたら画像を読み込み、サイズと初期位置を計算する。
	 */
	public void loadAndMeasure(){
		try{
			// Called on every loop pass, but it does its work only once, after the window height
			// becomes nonzero, because scaleBitmap subtracts that height.
			if (!initialized && activity.getWindowHeight() != 0) {
				loadAmidaTown();
				loadBoxBitmaps();
				loadMarkerBitmaps();
				tileWidth = townBitmaps[0].getWidth();
				tileHeight = townBitmaps[0].getHeight();
		    	screenWidth = (int) screenInfo.getWidth();
				screenHeight = (int) (screenInfo.getHeight() - activity.getWindowHeight());
		        boxWidth = boxBitmaps[0][0].getWidth();
		        boxHeight = boxBitmaps[0][0].getHeight();
		        markerWidth = markerBitmaps[0][0].getWidth();
		        markerHeight = markerBitmaps[0][0].getHeight();
				scrollX = 0;
				scrollY = 0;
				// Sizes, scroll limit, positions and layout scale are set in this order, because
				// each step reads values set by the steps before it.
				scrollMin = -(tileWidth*2+(tileWidth-screenWidth));
		    	initPlayers();
		    	initMarkers();
		    	computePanel();
		    	applyScale();
		    	frameCount = 0;
		    	pastHalf = false;
				state = 1;
				initialized = true;
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	// 終了状態ならActivityに通知する
    public void notifyTownEnd() {
    	try{
		 // activity is null after surfaceDestroyed, so an ending caused by the surface being
		 // destroyed launches nothing.
		 if(state==4 && activity != null) {
			activity.launchNextGraph();
    	 }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	 }
	// 描画処理
	public void drawFrame() {
		try {
			canvas = holder.lockCanvas();
			canvasLocked = true;
			if (canvas != null) {
				Paint paint = new Paint();
			    canvas.drawColor(Color.WHITE);
				// The third tile is drawn once its left edge, at scrollX + 2*tileWidth, has come
				// onto the screen.
				if(scrollX < (scrollMin + tileWidth)){
					  canvas.drawBitmap(townBitmaps[2], scrollX+(tileWidth*2), scrollY, paint);
					// The markers appear at the right end of the third tile once their left edge
					// is on screen; in state 3, drawPanel draws them instead.
					if(scrollX < (scrollMin + markerWidth) && state != 3){
						  markerDrawn = true;
				          for(int i=0;i<lineCount;i++){
					         canvas.drawBitmap(markerBitmaps[0][i], scrollX + (tileWidth*3-markerWidth),markerY[i],paint);
				          }				
				    }				
				}				
				// The second tile is drawn only while its left edge is left of the screen's right
				// edge.
				if ((scrollX + tileWidth) < screenWidth) {
					canvas.drawBitmap(townBitmaps[1], scrollX + tileWidth, scrollY,paint);
				}
				canvas.drawBitmap(townBitmaps[0], scrollX, scrollY, paint);
				//アミダ時の場合不要。
				if(state!=3){
				 for(int i=0; i<lineCount; i++){
					if (i==selectedLine){
				      canvas.drawBitmap(boxBitmaps[animFrame][i], playerX[i], playerY[i], paint);
				    }
				    else{
					  // Unselected icons are drawn in background coordinates so that they scroll
					  // away, and they are skipped once scrollX passes minus one icon width.
					  if(scrollX > -boxBitmaps[0][0].getWidth()) {
					    canvas.drawBitmap(boxBitmaps[0][i], playerX[i] + scrollX, playerY[i], paint);
					  }
				    }
				 }
				}
				if(state==3){
					drawPanel(canvas, paint);
				}
			}
			holder.unlockCanvasAndPost(canvas);
			canvasLocked = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 到着後のキャラクター、マーカー、メッセージパネルを描画する
	private void drawPanel(Canvas canvas,Paint paint){
		try{
			 canvas.drawBitmap(boxBitmaps[0][selectedLine],playerX[selectedLine],
			 			playerY[selectedLine], paint);
			 for(int i=0;i<lineCount;i++){
				 if(i==targetLine){
	  				 canvas.drawBitmap(markerBitmaps[highlightState][targetLine], 
	  						 scrollX+(tileWidth*3-markerWidth),markerY[targetLine],paint);
	  			 }
	  			 else{
	  				 canvas.drawBitmap(markerBitmaps[0][i], scrollX+(tileWidth*3-markerWidth),markerY[i],paint);
	  			 }
			 }
		     paint.setStyle(Style.FILL);
		     // The panel fill is capped at alpha 200, so for the first 55 fade-out frames only the
		     // white border and text visibly fade.
		     if(maxPanelAlpha < panelAlpha){
		    	 paint.setARGB(maxPanelAlpha, 0, 0, 0);;
		     }
		     else{
		    	 paint.setARGB(panelAlpha, 0, 0, 0);;
		     }
		     canvas.drawRect(panelX,panelY,panelX+panelWidth,panelY+textOffset,paint);
		     RectF rectF = new RectF(panelX, panelY, panelX+panelWidth, panelY+textOffset);
		     paint.setStrokeWidth(15);	     
		     paint.setARGB(panelAlpha, 255, 255, 255);
		     paint.setStyle(Style.STROKE);
		     canvas.drawRoundRect(rectF, 10, 10, paint);		     
		     if(textOffset > panelHeight){
		    	 paint.setStyle(Style.FILL_AND_STROKE);
		    	 paint.setStrokeWidth(5);
		    	 if(!narrowImage){
		    		 paint.setTextSize(60);
		    	 }
		    	 else{
		    		 paint.setTextSize(40);
		    	 }
		    	 int startY = (panelY + (panelHeight/2)) - (boxHeight/2);
		    	 if(message.indexOf("\n")>0){
		    		 String[] msgs = splitMessage();
		    		 canvas.drawText(msgs[0], panelX+30, startY, paint);
		    		 canvas.drawText(msgs[1], panelX+30, startY+100,paint);
		    	 }
		    	 else{
		    		 canvas.drawText(message, panelX+30, startY , paint);
		    	 }
		     }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	// ロック中のキャンバスを戻し、リソース参照を解除する
	public void release(){
		try{
		// If drawFrame threw between locking and posting, the canvas is still locked, so it is
		// posted here before the references are dropped.
		if(canvasLocked){
			holder.unlockCanvasAndPost(canvas);
		}
	    screenInfo = null;
		logic = null;
		inakaTown = null;
		okashiTown = null;
		umiTown = null;
		animTask = null;
		if (animScheduler != null) {
			animScheduler.shutdown();
		}
		animScheduler = null;
		markerBitmaps = null;
		boxBitmaps = null;
		townBitmaps = null;
		context = null;
		clipRect = null;
		canvas = null;
		holder = null;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void stopThread(){
		// Joins the draw thread; when called on the UI thread, the join waits until that thread's
		// run method has finished, including release.
		synchronized(drawThread)
		  {
			running = false;
		  }
		  try
		  {
			  drawThread.join();
		  }
		  catch(InterruptedException e)
		  {
			  Thread t = Thread.currentThread();
			  t.interrupt();
		  }
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			float curX = event.getX();
			float curY = event.getY();
			if(state==1 && initialized){
				boolean touched=false;
				int i=0;
				// The loop does not stop at the first hit, so if icons overlap, the last lane that
				// matches is selected.
				for(;i<lineCount;i++){
					if(hitTest(playerX[i],playerY[i],(int)curX,(int)curY)){
						selectedLine=i;
						touched = true;
					}
				}
				if(touched){
					// i equals lineCount at this point; targetLine is replaced by getLine when the
					// icon arrives.
					targetLine = i;
					lastLine = i;
					computeTargetLine();
					state = 2;
				}	
				else{
					// A tap on empty space in state 1 leaves the screen without playing.
					exitTapped = true;
					state = 4;
				}
			}
			else if(state==2){
				// A tap while the icon is walking aborts the animation; the lock pairs with the
				// arrival check in updateMovement.
				synchronized (this) {
					exitTapped = true;
					state = 4;
				}
			}
			else if(state == 3){
				// Taps in state 3 are ignored until the panel is fully open; after that a tap
				// starts the fade that leads to state 4.
				if(textOffset > panelHeight){
					fadeOut = true;
				}
			}
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try{
			// The draw thread and the 300 ms animation task both start each time the surface is
			// created; the task's first run happens immediately.
			drawThread = new Thread(this);
			drawThread.start();
			animScheduler = Executors.newSingleThreadScheduledExecutor();
			animScheduler.scheduleAtFixedRate(animTask,0,300,TimeUnit.MILLISECONDS);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try{
			// Clearing running first lets the loop exit; the join in stopThread then waits for
			// release to finish.
			running = false;
		    activity = null;
		    stopThread();
		    drawThread = null;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	// スレッド処理
	@Override
	public void run() {
		try{
		// Each pass checks for loading, then updates movement and the panel and draws; state 4
		// ends the loop right after the frame that reached it.
		while (running) {
			lastFrameTime = currentTime;
			loadAndMeasure();
            if(initialized){
             	 updateMovement();
             	 updateResult();
    		 	 drawFrame();
    		 	 if(state==4){
    		 		running = false;
    		 		break;	
    		 	 }
            }
             // フレーム間隔を調整する
             try{
				 frameCount++;
				 currentTime = System.currentTimeMillis() << 16;
				 // The delay is the frame budget minus this frame's work time, minus the oversleep
				 // from the last sleep. A 10 ms frame with no oversleep gives 1092266 - 655360 =
				 // 436906, and shifting right by 16 gives a 6 ms sleep.
				 long desiredDelay = frameBudget - (currentTime - lastFrameTime) - lastDelayError;
				 // The delay is at least 0x20000, which is 2 ms, so a slow frame still yields the
				 // CPU.
				 if (desiredDelay < 0x20000) desiredDelay = 0x20000;
				 lastFrameTime = currentTime;
				 Thread.sleep(desiredDelay >> 16);
				 if (frameCount > framesPerSecond) {
					 frameCount = 0;	
			 	 }
				  currentTime = System.currentTimeMillis() << 16;
				  // Records how much longer the actual sleep was than requested; for example,
				  // sleeping 7 ms when 436906 was wanted leaves about 0.33 ms to subtract next
				  // frame.
				  lastDelayError = (currentTime - lastFrameTime) - desiredDelay;
				  }catch (InterruptedException e) {
				  e.printStackTrace();
				  }

        }
		 //スレッド終わる時をためリソース解除。
        if(!running){
        	// Runs after both exits, a state 4 ending or running cleared by surfaceDestroyed; the
        	// launch happens only in the first case, while the activity is still set.
        	release();
        	notifyTownEnd();
        }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public boolean getisLoopEnd(){
		// Returns true while the draw loop is still running.
		return running;
	}
}
