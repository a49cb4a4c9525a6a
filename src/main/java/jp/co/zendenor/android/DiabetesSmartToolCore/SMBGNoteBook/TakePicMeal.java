/*
 * Shows a live camera preview on a SurfaceView and turns one capture into a downscaled JPEG in
 * AppState.takePicMealData before finishing. The surface callbacks own the camera: surfaceCreated
 * opens it, surfaceChanged sizes and starts the preview and creates a fresh YuvConvertThread, and
 * surfaceDestroyed, onPause and onDestroy release it. Captures take one of two paths. The silent
 * button and mode 3 set captureRequested, so the next preview frame is converted from NV21 on a
 * worker thread. Modes 1 and 2 call takePicture and land in mPictureCallback. Either path may
 * first save the full image when a preference flag is set, and a missing storage permission parks
 * the data in pendingStream or pendingBytes until onRequestPermissionsResult resumes the same
 * steps.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import helpers.AppInitializer;
import app.fileexport.ImageFileExporter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.BitmapLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Captures a meal photo with the legacy Camera API. The result goes back in AppState.takePicMealData,
 * and the activity finishes with RESULT_OK.
 */
public class TakePicMeal extends BaseActivity implements PreviewCallback, Callback {
	
	protected SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	
	protected Button takePicButton;
	protected Button silentTakePicButton;
	protected TextView backView;
	
	/**
	 * Static, so every instance shares it. onCreate assigns it, and the worker thread and the
	 * picture callback read it, so neither may run before onCreate.
	 */
	protected static SharedPreferences prefs;
	
	/**
	 * Holds the surface size at first; surfaceChanged then replaces it with the preview size.
	 */
	protected int surfaceWidth;
	protected int surfaceHeight;
	/**
	 * Capture size selected in AppState.cameraSizesType0, applied in surfaceChanged through
	 * setPictureSize.
	 */
	private int pictureWidth;
	private int pictureHeight;
	/**
	 * Latest frame kept by onPreviewFrame; a capture converts this stored frame rather than the
	 * one passed to the call that sees the request.
	 */
	private byte[] lastPreviewFrame;
	/**
	 * Full-quality JPEG from the preview path, held while the storage permission request with code
	 * 20 is pending.
	 */
	private ByteArrayOutputStream pendingStream;

	/**
	 * Set by an autofocus or picture callback and consumed by the next onPreviewFrame.
	 */
	protected boolean captureRequested;
	/**
	 * Raw JPEG from takePicture, held while the request with code 200 is pending.
	 */
	private byte[] pendingBytes;
	/**
	 * Only decides whether YuvConvertThread.run checks the gallery-save preference; onCreate and
	 * the silent button both set it true.
	 */
	protected boolean silentMode;
	/**
	 * Chooses PrefGalleryMemoSaveFlg over PrefGallerySaveFlg in mPictureCallback; onCreate sets it
	 * false.
	 */
	protected boolean memoMode;
	/**
	 * The request codes are passed to AppState.checkPermissionWithCode as the literals 200 and
	 * 20. Those literals must keep matching these fields, or onRequestPermissionsResult ignores
	 * the answer.
	 */
	public final int storageRequestCode = 200;
	public final int memoRequestCode = 20;

	private Context appContext;
	

	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	try{
    		appContext = this.getBaseContext();
    		// Runs before the AppState reads below, and AppState.cameraSizesType0 must already
    		// hold a selected picture size by then.
    		AppInitializer.initialize(appContext);

    		pendingBytes = null;
			
    		pendingStream = null;

    		setContentView(LayoutIds.takePicMealLayout);
    		
    		memoMode = false;
    		
    		captureRequested = false;
    		
    		takePicButton = (Button)findViewById(ViewIds.takePicButton);
    		silentTakePicButton = (Button)findViewById(ViewIds.silentTakePicButton);
    		
			takePicButton.setEnabled(true);
			silentTakePicButton.setEnabled(true);

			backView = (TextView)findViewById(ViewIds.backView);
			
			pictureWidth = AppState.cameraSizesType0.getSelectedPictureSize().width;
			pictureHeight = AppState.cameraSizesType0.getSelectedPictureSize().height;

			prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		// Held from here until onPause clears it.
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		surfaceView = (SurfaceView)findViewById(ViewIds.surfaceView);
   	    	surfaceHolder = surfaceView.getHolder();
   	    	// Old platform versions need this for camera preview surfaces; newer versions ignore
   	    	// it.
   	    	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
   	    	// From here on, surfaceCreated, surfaceChanged and surfaceDestroyed drive the camera
   	    	// lifecycle.
   	    	surfaceHolder.addCallback(this);
   	    	    	    	
   	    	silentMode = true;
    	}
    	
    	catch(Exception ex){
    		// Setup stops at the first failure and only this dialog is shown; if that happens
    		// before addCallback, the camera is never opened.
    		new AlertDialog.Builder(this)
        	.setTitle("onCreate() err..")
        	.setMessage(ex.getMessage())
        	.setPositiveButton(StringIds.ok, null)
        	.show();
    	}
    }
    

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// surfaceDestroyed and onPause normally release the camera earlier; the null check avoids
    	// a second release.
    	if(camera != null){
    		camera.release();
    		camera = null;        		
    	}
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	try {
    		if(camera != null){
    			// Clearing the callback before stopPreview keeps onPreviewFrame from firing for a
    			// camera about to be released.
    			camera.setPreviewCallback(null);
    			camera.stopPreview();
    			// Releasing here frees the device camera while in the background; surfaceCreated
    			// opens it again when the surface is recreated.
    			camera.release();
    			camera = null;
    		}
    	} catch (Exception ex) {
    		new AlertDialog.Builder(this)
    		.setTitle("onPause() err..")
    		.setMessage(ex.getMessage())
    		.setPositiveButton(StringIds.ok, null)
    		.show();
		}
    }

    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	try{
    		// Opens the first back-facing camera; on a device without one it returns null, which
    		// is handled below.
    		camera = Camera.open();
    		if(camera == null){
    			// カメラが取れなかった端末のエラー処理
    			new AlertDialog.Builder(TakePicMeal.this)
    			.setTitle(getResources().getString(StringIds.cameraErrorTitle))
    			.setMessage(getResources().getString(StringIds.cameraErrorMessage))
    			.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					TakePicMeal.this.finish();
    				}
    			})
    			.show();
    			// Nothing else is set up; the dialog's button closes the activity.
    			return;
    		}
    		camera.setPreviewDisplay(holder);
    		camera.setPreviewCallback(this);
    	} catch(Exception e){
    		// Any failure, such as the camera being in use or setPreviewDisplay failing, leaves
    		// camera null, so later calls in surfaceChanged fail and are caught there.
    		if(camera != null){
    			camera.release();
    			camera = null;
    		}
    	}
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try{
			if(camera != null){
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception ex){
		}
	}
	
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, 
			int width, int height) {
		// プレビュー開始
		try {
			// Preview parameters such as its size can only be changed while the preview is
			// stopped.
			camera.stopPreview();
			// The converter is replaced on every surface change, so onPreviewFrame can use it only
			// after this has run.
			yuvThread = new YuvConvertThread();
			surfaceWidth = width;
			surfaceHeight = height;
			Parameters p = camera.getParameters();
			p.setPictureSize(pictureWidth, pictureHeight);
			p.setPreviewSize(AppState.cameraSizesType0.getPreviewWidth(), AppState.cameraSizesType0.getPreviewHeight());			

			// Quality for the JPEG from takePicture; the result is re-encoded later at
			// ImageSettings.jpegQuality.
			p.setJpegQuality(100);

			camera.setParameters(p);

			// プレビューサイズを補正
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			int previewHeight = p.getPreviewSize().height;
			int previewWidth =  p.getPreviewSize().width;
			// The preview size replaces the surface size because YuvConvertThread.run sizes its
			// pixel buffer and bitmap from these fields, and each NV21 frame has the preview
			// dimensions.
			surfaceWidth = previewWidth;
			surfaceHeight = previewHeight;
			// Fits the preview inside the surface and keeps its aspect ratio. Both ratios are
			// integer divisions. For a 640x480 preview on a 1080x1920 surface, 480/640 is 0 and
			// 1920/1080 is 1, so the else branch sets height 1920 and width 1920*640/480 = 2560.
			// That exceeds 1080, so it becomes width 1080 and height 1080*480/640 = 810.
			if (previewHeight / previewWidth > height / width) {
				lp.width = width;
				lp.height = width * previewHeight / previewWidth;

				// When the first fit overflows the other side, the fit is redone against that
				// side.
				if (lp.height > height) {
					lp.width = height * previewWidth / previewHeight;
					lp.height = height;
				}
			} else {
				lp.height = height;
				lp.width = height * previewWidth / previewHeight;
				if (lp.width > width) {
					lp.width = width;
					lp.height = width * previewHeight / previewWidth;
				}
			}
			surfaceView.setLayoutParams(lp);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception ex) {
			// On failure the camera is released, so later capture attempts hit a null camera and
			// take their own exception paths.
			if(camera != null){
				camera.release();
				camera = null;
			}
		}
	}
	
	
	private ShutterCallback shutterCallback =  new ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};
	
		
	@Override
	public void onPreviewFrame(byte[] yuv, Camera camera) {
		// Frame callbacks arrive on the main thread's looper because Camera.open ran there in
		// surfaceCreated.
		if (captureRequested)
		{
			captureRequested = false;
			try
			{
				if (yuv != null)	
				{
					// Hands over the frame kept from the previous callback; the worker reads it as
					// an NV21 buffer of surfaceWidth by surfaceHeight.
					yuvThread.startConvert(lastPreviewFrame,surfaceView);	// YUV変調
				}
				else
				{
					// A null frame drops the request, since the flag is already cleared, and
					// lastPreviewFrame keeps its old value.
					System.gc();
					return;
				}					
			}
			catch(Exception ex){
			}
		}
		
		lastPreviewFrame = yuv;							
	}
	
	
	/**
	 * Receives the JPEG from takePicture in modes 1 and 2.
	 */
	private PictureCallback mPictureCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		  try {
			  // 撮影画像の保存
				if (memoMode == true)
				{
					if(prefs.getBoolean("PrefGalleryMemoSaveFlg", false)) 
					{		
						// pendingBytes is stored before the grant test so that the
						// storageRequestCode branch of onRequestPermissionsResult has the data if
						// the user is asked.
						int permission = AppState.checkPermissionWithCode(TakePicMeal.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, 200);
						pendingBytes = data;
						if (!AppState.isGranted(permission))
						{
							return;	// 権限がない場合ここで離脱
						}
						else
						{
							savePicture(data);
						}
					}
				}
				else
				{
					if(prefs.getBoolean("PrefGallerySaveFlg", false)) 
					{		
						int permission = AppState.checkPermissionWithCode(TakePicMeal.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, 200);
						pendingBytes = data;
						if (!AppState.isGranted(permission))
						{
							return;	// 権限がない場合ここで離脱
						}
						else
						{
							savePicture(data);
						}
					}
				}
					
			  // The photo is downscaled to ImageSettings.maxImageSize and re-encoded before being handed
			  // back.
			  BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
			  Bitmap bmp = bitmapLoader.decodeScaledBytes(data, ImageSettings.maxImageSize); 
			  ByteArrayOutputStream out2 = new ByteArrayOutputStream();
			  bmp.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, out2);

			  // キャプチャ画像を渡す
			  AppState.takePicMealData = out2.toByteArray().clone();
			  
			  releaseCameraAndFinish();
		} catch (Exception ex) {
		}
		}
	};
	
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    try
	    {  	   	    	
	    	// The two branches pair with the codes 20 and 200 from YuvConvertThread.run and
	    	// mPictureCallback; each repeats the save, downscale, hand-over and finish steps its
	    	// caller stopped before.
	    	if(memoRequestCode == requestCode)
	    	{
	    		// Null means no preview capture is waiting, so the answer is ignored.
	    		if (pendingStream == null)
	    			return;
	    		
			    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    	// 画像を保存する
			    	savePictureStream(pendingStream);

			    	BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
			    	// The parked stream is the quality-100 encode; it is decoded and re-encoded
			    	// smaller, as in YuvConvertThread.run.
			    	Bitmap bmp = bitmapLoader.decodeScaledBytes(pendingStream.toByteArray(), ImageSettings.maxImageSize); 
			    	ByteArrayOutputStream out = new ByteArrayOutputStream();
			    	bmp.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, out);

			    	if (surfaceView != null)
			    	{
			    		requestOneShotPreview();
			    	}
			    	System.gc();

			    	// スレッドの終了
	    			yuvThread.converting = false;

	    			// キャプチャ画像を渡す
			    	AppState.takePicMealData = out.toByteArray();

	    			releaseCameraAndFinish();
			    } else {
			    	// Denial closes the activity without setting RESULT_OK, so no image is
			    	// returned.
			    	finish();
			    }
	    	}
	    	if(storageRequestCode == requestCode)
	    	{
	    		// An empty array means there is nothing to resume.
	    		if (pendingBytes.length <= 0)
	    			return;
	    		
	    		
	    		// On denial this branch does nothing, and the activity stays open with both
	    		// buttons disabled.
	    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
	    			// 画像を保存する
	    			savePicture(pendingBytes);

	    			BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
	    			Bitmap bmp = bitmapLoader.decodeScaledBytes(pendingBytes, ImageSettings.maxImageSize); 
	    			ByteArrayOutputStream out2 = new ByteArrayOutputStream();
	    			bmp.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, out2);
					// キャプチャ画像を渡す
					AppState.takePicMealData = out2.toByteArray().clone();
					
					releaseCameraAndFinish();
					
				}
	    	}
	    }
	    catch(Exception e)
	    {	
	    	e.getMessage();
	    }
	}

	
	/**
	 * Names the file by local time to the second, yyyyMMddHHmmss plus .jpg, so two saves within
	 * one second get the same name; any failure is swallowed and capture continues.
	 */
	private void savePicture(byte[] data)
	{
		try{	
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = simpleDateFormat.format(calendar.getTime());

			// 画像ファイルを保存
			fileName += ".jpg";

			ImageFileExporter.saveFileToPackageDir(getBaseContext(), fileName, data);
		}
		catch(Exception ex)
		{
			ex.getMessage();
		}

	}


	/**
	 * Same naming and error handling as savePicture, writing the stream's bytes.
	 */
	private void savePictureStream(ByteArrayOutputStream stream)
	{
		try{	
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = simpleDateFormat.format(calendar.getTime());

			// 画像ファイルを保存
			fileName += ".jpg";

			ImageFileExporter.saveFileToPackageDir(getBaseContext(), fileName, stream.toByteArray());
		}
		catch(Exception ex)
		{
			ex.getMessage();
		}

	}


	/**
	 * Stops callbacks before release so no frame reaches a released camera, then reports
	 * RESULT_OK; the image itself travels through AppState.takePicMealData.
	 */
	protected void releaseCameraAndFinish() {
		try {
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			setResult(Activity.RESULT_OK);
			finish();
		} catch (Exception e) {
		}		
	}

	

	/**
	 * Acts only when the clicked view is backView; finishing without setResult leaves the default
	 * cancelled result.
	 */
	public void BtnBack_Click(View v) {
		try {
			if (v == backView) {
				finish();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Always uses the preview-frame path, whatever PrefMealCameraMode holds.
	 */
	public void BtnTakePicSilent_Click(View v){
		try {
			if(v == silentTakePicButton){
				silentMode = true;
				focusThenCapture();
			}
		} catch (Exception ex) {
			camera.release();
		}
	}
	
	
	private void focusThenCapture() {
		try {
			// Both buttons are disabled so a second request cannot start while this one is
			// pending.
			silentTakePicButton.setEnabled(false);
			takePicButton.setEnabled(false);
			camera
					.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean b, Camera c) {
							// The focus result b is ignored, so capture goes ahead on the next
							// preview frame whether focus succeeded or not.
							captureRequested = true;
						}
					});
		} catch (Exception ex) {
			if(camera != null){
				camera.release();
				camera = null;
			}
		}
	}

	
	private boolean hasAutoFocus(Context context) {
		// Same string as PackageManager.FEATURE_CAMERA_AUTOFOCUS.
		final String FEATURE_AUTOFOCUS = "android.hardware.camera.autofocus";
		return context.getApplicationContext().getPackageManager()
				.hasSystemFeature(FEATURE_AUTOFOCUS);
	}

	public void BtnTakePic_Click(View v) {
		// The capture mode comes from preferences, with AppState.getDefaultMealCameraMode() when it is
		// unset.
		int flg = prefs.getInt("PrefMealCameraMode", AppState.getDefaultMealCameraMode());
		takePictureByMode(flg);
	}
	

	/**
	 * Mode 3 focuses and shoots; once the shot is done it sets captureRequested and restarts the
	 * preview, so the image comes from the preview-frame path. Mode 2 stops the preview after focus and waits one second on a new
	 * thread, then starts the preview again and calls takePicture; a camera released meanwhile
	 * (the screen left) only drops the shot. Mode 1 shoots right after focus, or at once without
	 * autofocus.
	 * Any other value only disables the buttons.
	 */
	public void takePictureByMode(int flg)
	{
		try{
			silentTakePicButton.setEnabled(false);
			takePicButton.setEnabled(false);
			
			switch(flg){
			case 3:
				camera.autoFocus(new AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean b, Camera c) {
						// No raw callback is given, and the JPEG this callback receives is
						// discarded; only the preview frame that follows is used.
						camera.takePicture(shutterCallback, null, new PictureCallback() {
							@Override
							public void onPictureTaken(byte[] data, Camera c) {
								captureRequested = true;
								// takePicture leaves the preview stopped, so it is restarted to
								// deliver the frame that captureRequested waits for.
								camera.startPreview();
							}
						});
					}
				});
				break;
			case 2:
				if (hasAutoFocus(this)) {
					camera.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean b, Camera c) {
							c.autoFocus(null);
							c.stopPreview();
							// The one-second wait runs on its own thread so the main thread is not
							// blocked.
							new Thread(new Runnable(){
								public void run() {
									try{
										Thread.sleep(1000);
									}catch(Exception ex){
										ex.getMessage();
									}
									// takePicture needs a running preview, so it is started again first.
									try{
										camera.startPreview();
										camera.takePicture(shutterCallback, null, mPictureCallback);
									}catch(Exception ex){
									}
								}
							}).start();
						}
					});
				}else{
					// Without autofocus the preview is left running, and takePicture is called
					// after the same one-second delay.
					new Thread(new Runnable(){
						public void run() {
							try{
								Thread.sleep(1000);
							}catch(Exception ex){
								ex.getMessage();
							}
							try{
								camera.takePicture(shutterCallback, null, mPictureCallback);
							}catch(Exception ex){
							}
						}
					}).start();
				}
				break;
			case 1:
				if (hasAutoFocus(this)) {
					camera.autoFocus(new AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean b, Camera c) {
							try{
								c.takePicture(shutterCallback, null, mPictureCallback);
							}catch(Exception ex){
							}
						}
					});
				}else{
					try{
						camera.takePicture(shutterCallback, null, mPictureCallback);
					}catch(Exception ex){
					}
				}
				break;
			}
		}catch(Exception ex){
			// Any exception here, for example from a null camera after a failed open, ends the
			// activity through releaseCameraAndFinish, which still reports RESULT_OK.
			releaseCameraAndFinish();
		}
		
	}

	/**
	 * Used only as a Runnable: startConvert runs it on a fresh Thread, and because both methods
	 * synchronize on this object, one converter runs one conversion at a time.
	 */
	protected class YuvConvertThread extends Thread {

		byte[]  yuvData;
		SurfaceView surface;
		/**
		 * Set true on start and false just before the result is handed over;
		 * onRequestPermissionsResult also clears it.
		 */
		public boolean converting;

		
		public synchronized void startConvert(byte[] yuv, SurfaceView surface) {
			try{
			converting = true;
			yuvData = yuv;
			this.surface = surface;
			new Thread(this).start();
			}
			catch(Exception ex)
			{
				
			}
		}

		
		// NV21 (Y plane followed by interleaved V/U) to ARGB
		void yuvToArgb(int[] argb, byte[] yuv, int w, int h) {
			// Integer BT.601 conversion with coefficients scaled by 1024 (1.164 becomes 1192), so
			// each channel is an 18-bit value.
			int a = 255;
			int r = 0;
			int g = 0;
			int b = 0;

			int y1192 = 0;
			int i = 0;
			int uvp = w * h;
			int u = 0, v = 0;
			int yp = 0;

			int  y = 0;
			try
			{
				for (int j = 0; j < h; j++) {
					// Each chroma row serves two luma rows, hence j >> 1; bin walks along that
					// row.
					int bin = uvp + (j >> 1) * w;
					for (i = 0; i < w; i++, yp++) {
						y = (0xff & ((int) yuv[yp])) - 16;
						if (y < 0)
							y = 0;
						// One V/U pair covers two neighbouring pixels, so it is read only on even
						// columns, V before U.
						if ((i & 1) == 0) {
							v = (0xff & yuv[bin++]) - 128;
							u = (0xff & yuv[bin++]) - 128;
						}
						y1192 = 1192 * y;
						r = (y1192 + 1634 * v);
						g = (y1192 - 833 * v - 400 * u);
						b = (y1192 + 2066 * u);
						// Clamping keeps each value within 18 bits, 0 to 262143, before the shifts
						// below.
						r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
						g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
						b = b < 0 ? 0 : (b > 262143 ? 262143 : b);
						// The shifts move the top 8 of 18 bits into each channel's byte. Luma 235
						// gives y 219 and y1192 261048, and with zero chroma every channel becomes
						// 261048 >> 10 = 254.
						argb[yp] = ((a << 24) | ((r << 6) & 0xff0000)
								| ((g >> 2) & 0xff00) | ((b >> 10) & 0xff));
					}
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		
		public synchronized void run() {
			try
			{
				int i = surfaceWidth; 
				int j = surfaceHeight;
				int[] pix = new int[i * j];
				Bitmap bmp = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
				yuvToArgb(pix, yuvData, surfaceWidth, surfaceHeight);
				bmp.setPixels(pix, 0, surfaceWidth, 0, 0, surfaceWidth, surfaceHeight);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Full-quality encode of the frame; this stream is what gets saved, or parked in
				// pendingStream until permission is answered.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

				if (silentMode == true )
				{
					if(prefs.getBoolean("PrefGallerySaveFlg", false))  
					{
						// Code 20 matches memoRequestCode, so a grant resumes in that branch with
						// pendingStream.
						int permission = AppState.checkPermissionWithCode(TakePicMeal.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, 20);
						pendingStream = out;
						if (!AppState.isGranted(permission))
						{
							// 権限がない場合ここで離脱
		    				return;
						}
						else
						{
							// 権限がある場合ここで下記を処理する
							savePictureStream(out);
						}
					}
				}
				
				BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
				Bitmap bmp2 = bitmapLoader.decodeScaledBytes(out.toByteArray(), ImageSettings.maxImageSize); 
				ByteArrayOutputStream out2 = new ByteArrayOutputStream();
				bmp2.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, out2);
				if (surface != null)
				{
					requestOneShotPreview();
				}
				System.gc();

				// スレッドの終了
				converting = false;

				// キャプチャ画像を渡す
				AppState.takePicMealData = out2.toByteArray();

				releaseCameraAndFinish();
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	/**
	 * Created in surfaceChanged and null until then.
	 */
	private YuvConvertThread yuvThread;


	/**
	 * Registers this activity for one more frame callback; the null check covers a camera already
	 * released.
	 */
	protected void requestOneShotPreview() {
		try {
			System.gc();
			if(camera != null){
				camera.setOneShotPreviewCallback(TakePicMeal.this);
			}
		} catch (Exception e) {
		}
	}



}
