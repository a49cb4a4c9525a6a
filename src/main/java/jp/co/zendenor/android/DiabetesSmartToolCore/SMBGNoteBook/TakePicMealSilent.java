/*
 * Shows a camera preview and, on a capture tap, turns one preview frame into JPEG bytes without
 * the shutter path. Surface callbacks drive the camera: surfaceCreated opens and configures it,
 * surfaceChanged fits the preview view to the camera's aspect and starts preview, and
 * surfaceDestroyed releases it. A tap runs autofocus, whose callback sets shotPending so the next
 * onPreviewFrame hands that frame to PreviewJpegWorker. The worker converts YUV420SP to ARGB on
 * its own thread, compresses to JPEG at quality 80, stores the bytes in AppState.takePicMealData,
 * then releases the camera and finishes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;

public class TakePicMealSilent extends BaseActivity
            implements Camera.PreviewCallback, 
                       SurfaceHolder.Callback
{
    private Camera camera;
    private SurfaceView previewView;
    private SurfaceHolder surfaceHolder;
    private PreviewJpegWorker worker;
    /**
     * Read from AppState in onCreate; used both to request the camera preview size and as the
     * frame dimensions during conversion, so the two must agree.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Set by the autofocus callback and cleared by the first preview frame that sees it, giving
     * one encoded frame per tap.
     */
    private boolean shotPending;
    private Context context;
    private TextView backView;
    private Button takePicButton;

    // カメラを解放して画面を閉じる
    private void releaseCameraAndFinish()
    {
        // The callback is cleared before stopping and releasing so no frame arrives for a released
        // camera; this runs on the worker thread, and nulling the field makes requestOneShotFrame
        // skip the camera.
        camera.setPreviewCallback(null); // プレビューコールバック解除
        camera.stopPreview();            // プレビュー停止
        camera.release();                // カメラリソース解放
        camera = null;
        finish();
    }
    
    // ただのキャンセルボタン
    public void BtnBack_Click(View view)
    {
        try
        {
            // Only finishes here; the camera is let go by surfaceDestroyed when the surface is
            // torn down.
            if(view == backView)
            {
                finish();
            }
        }
        catch(Exception e)
        {
        }
    }
    
    // キャプチャボタンを押したときの処理
    public void BtnTakePic_Click(View view)
    {
        try
        {
            if(view == takePicButton)
            {
                camera.autoFocus
                (
                    // オートフォーカス開始
                    // オートフォーカスが完了したとき，
                    // 次のプレビューフレームを撮影するフラグを立てる
                    new Camera.AutoFocusCallback()
                    {
                        @Override
                        public void onAutoFocus
                        (
                            boolean success, 
                            Camera camera
                        )
                        {
                            // Set whether or not focus succeeded, so a failed focus still
                            // captures.
                            shotPending = true;
                        }
                    }
                );
            }
        }
        catch(Exception e)
        {
            camera.release();
        }
    }
    
    // 次のプレビューフレームを1回だけ受け取るよう要求する
    public void requestOneShotFrame()
    {
        try
        {
            System.gc();
            // The field is null once surfaceDestroyed or releaseCameraAndFinish has run.
            if(camera!=null)
                camera.setOneShotPreviewCallback(this);
        }
        catch(Exception e)
        {
        }
    }

    // アクティビティの初期化
    // 画面部品を取得し，プレビュー用のサーフェスを準備する
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_pic_meal_silent);
        shotPending = false;
        context = getBaseContext();
        takePicButton = (Button) findViewById(R.id.btn_take_pic);
        backView = (TextView) findViewById(R.id.btn_back);
        previewWidth = AppState.cameraSizesType0.getPreviewWidth();
        previewHeight = AppState.cameraSizesType0.getPreviewHeight();
        // Keeps the display on while the preview is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        previewView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // From here the surface callbacks own the camera lifecycle: open on create, start preview
        // on change, release on destroy.
        surfaceHolder.addCallback(this);
        previewView.setFocusable(true);
    }

///////////////////////////////////////////////
///////////////////////////////////////////////
// カメラ画像関係

    // 撮影フラグが立っていれば，
    // 受け取ったフレームをJPEG変換スレッドに渡す
    @Override
    public void onPreviewFrame
    (
        byte[] buffer, 
        Camera camera
    )
    {
        if(shotPending)
        {
            // Cleared before any other check, so a null buffer drops this tap's shot and the user
            // must tap again.
            shotPending = false;
            try
            {
                if(buffer==null)
                {
                    System.gc();
                    return ;
                }
                // The worker is the one made in surfaceChanged; startEncoding wraps it in a new
                // Thread, so run executes off the UI thread.
                worker.startEncoding(buffer, previewView);
                camera.setPreviewCallback(this);
            }
            catch(Exception ex)
            {
            }
        }

    }
    
    // 変換クラスを生成しカメラ情報を取得する
    @Override
    public void surfaceChanged
    (
        SurfaceHolder holder, 
        int format, 
        int width, 
        int height
    )
    {
        // A fresh worker on every surface change; only the latest one is used by onPreviewFrame.
        worker = new PreviewJpegWorker();
        ViewGroup.LayoutParams wp = previewView.getLayoutParams();
        
        //画面の縦横に合わせて、プレビュー画面のサイズを動的に変更
        Camera.Parameters params = this.camera.getParameters();
        int prevH =  params.getPreviewSize().height;
        int prevW =  params.getPreviewSize().width;
        
        int surH = height; 
        int surW = width;
        
        // Integer division here: with a 640x480 preview on a 1080x1920 surface, 480/640 is 0 and
        // 1920/1080 is 1, so the else branch runs, gives 2560x1920, then clamps to width 1080 and
        // height 1080*480/640 = 810.
        if (prevH / prevW > surH / surW)
        {
            wp.width = surW;
            wp.height = surW * prevH/prevW;
            if(wp.height>surH)
            {
                wp.width=surH*prevW/prevH;
                wp.height=surH;
            }
        }
        else
        {
            wp.width = surH * prevW/ prevH;
            wp.height = surH;
            if(wp.width>surW)
            {
                wp.width=surW;
                wp.height=surW*prevH/prevW;
            }
        }
        previewView.setLayoutParams(wp);
        
        // Preview starts only after the view is resized, and only after surfaceCreated has opened
        // the camera.
        this.camera.startPreview();
    }
    
    // カメラを開き，プレビューの描画先とサイズを設定する
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Opens the first back-facing camera; any failure below releases it but leaves the field
        // set.
        camera = Camera.open();
        try
        {
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            try
            {
            
                Configuration conf = getResources().getConfiguration();
                // In any non-landscape orientation the display is rotated 90 degrees so the
                // preview appears upright.
                if(conf.orientation!=Configuration.ORIENTATION_LANDSCAPE)
                {
                    parameters.set("orientation", "portrait");
                    camera.setDisplayOrientation(90);
                }
                // The requested size must be one the camera supports, or setParameters throws and
                // the outer catch releases the camera.
                parameters.setPreviewSize(previewWidth,previewHeight);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(this);
            }
            catch(IOException ioe)
            {
                camera.release();
            }
            
        }
        catch (Exception sfEx)
        {
            camera.release();
        }
    }
    
    // 各種処理を終わらせる
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        try
        {
            // If releaseCameraAndFinish already ran, camera is null and the resulting exception is
            // swallowed here.
            camera.setPreviewCallback(null); // プレビューコールバック解除
            camera.stopPreview();            // プレビュー停止
            camera.release();                // カメラリソース解放
            camera = null;
        }
        catch(Exception e)
        {
        }
    }
    
    // プレビューフレーム(YUV)をJPEGに変換するスレッド
    class PreviewJpegWorker extends Thread
    {
        byte[] frameData;
        SurfaceView surface;
        boolean busy;
        
        // フレームを受け取り，変換スレッドを開始する
        public synchronized void startEncoding
        (
            byte[] data, 
            SurfaceView surface
        )
        {
            try
            {
                busy = true;
                
                frameData = data;
                this.surface = surface;
                new Thread(this).start();
            }
            catch(Exception e)
            {
            }
        }
        
        // YUV420SP形式の画像をARGBに変換する
        void yuvToArgb
        (
            int[] rgba, 
            byte[] img, 
            int iw, 
            int ih
        )
        {
            int frameSize = iw * ih;
            int yp = 0;
            int r, g, b, y;
            try
            {
                for(int j = 0; j < ih; j++)
                {
                    // 2行ごとに色差データを共有する
                    int uvp = frameSize + (j >> 1) * iw;
                    int pv = 0;
                    int pu = 0;
                    
                    for (int i = 0; i < iw; i++)
                    {
                        // Luma below 16 is clamped to 0 before scaling.
                        y = (img[yp] & 0x0FF) - 16;
                        if (y < 0) y = 0;
                        
                        // A new V,U pair is read on each even column and reused for the following
                        // odd column.
                        if ((i & 1) == 0)
                        {
                            pv = (img[uvp++] & 0x0FF) - 128;
                            pu = (img[uvp++] & 0x0FF) - 128;
                        }
                        r = 1192 * y + 1634 * pv;
                        g = 1192 * y - 833 * pv - 400 * pu;
                        b = 1192 * y + 2066 * pu;
                        // Each channel is clamped to 18 bits (0..262143); the shifts below take
                        // bits 10–17 of each into the red, green and blue bytes, which divides by
                        // 1024, with alpha fixed at 0xff.
                        if (r < 0) r = 0;
                        else if(r > 262143) r = 262143;
                        if (g < 0) g = 0;
                        else if (g > 262143) g = 262143;
                        if (b < 0) b = 0;
                        else if (b > 262143) b = 262143;
                        rgba[yp] = (0xff000000)
                        | ((r << 6) & 0xff0000)
                        | ((g >> 2) & 0xff00)
                        | ((b >> 10) & 0xff);
                        
                        yp++;
                    }
                }
            }
            catch(Exception e)
            {
            }
        }
        
        // フレームをJPEGに変換して撮影データとして保存し，画面を閉じる
        @Override
        public synchronized void run()
        {
            try
            {
                // Sized to one int per pixel; frameData must hold at least width*height*3/2 bytes
                // or the conversion reads past its end and the swallowed exception leaves the rest
                // black.
                int[] iarr = 
                new int[previewWidth*previewHeight];
                Bitmap bmp =
                Bitmap.createBitmap
                (
                    previewWidth, 
                    previewHeight, 
                    Bitmap.Config.ARGB_8888
                );
                // 画像データ(frameData)のサイズは，
                // プレビューサイズ(previewWidth, previewHeight)と一致
                yuvToArgb
                (
                    iarr, 
                    frameData, 
                    previewWidth, 
                    previewHeight
                );
                // Stride equals the width because the pixel array has no row padding.
                bmp.setPixels
                (
                    iarr, 
                    0, 
                    previewWidth, 
                    0, 
                    0, 
                    previewWidth, 
                    previewHeight
                );
                
                
                ByteArrayOutputStream bout =
                new ByteArrayOutputStream();
                
                // JPEG 形式に画像データを圧縮・保存．
                // ただし，本当に保存するわけではなく，
                // byte[] 型に変換して メモリ上に保存する
                bmp.compress
                (
                    Bitmap.CompressFormat.JPEG, 
                    80, 
                    bout
                );
                
                if(surface != null)
                {
                    // Asks for one more frame, which onPreviewFrame ignores because shotPending is
                    // already false.
                    requestOneShotFrame();
                }
                System.gc();
                busy = false;
                
                // The bytes are stored before the activity finishes, so the screen that receives
                // the result can read them.
                AppState.takePicMealData = bout.toByteArray();
                // Called from the worker thread, not the UI thread.
                releaseCameraAndFinish();
            }
            catch(Exception ex)
            {
            }
        }
    }
}
