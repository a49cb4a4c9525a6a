/*
 * Runs one camera2 preview plus still capture behind a TextureView. start creates a background
 * HandlerThread and opens the camera now or once the view's surface exists; open picks a camera
 * and makes a JPEG ImageReader at its largest output size, and openCamera's callback then starts a
 * preview session over the preview surface and the reader. The shutter calls takePicture, whose
 * JPEG arrives through the reader's listener. openLock is held from the start of open until the
 * device callback answers, so stop waits for an open in progress before it closes the session,
 * device, reader, surface and thread.
 */
package app.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * The camera behind CameraFragment and Camera2Fragment: a preview on a TextureView and a shutter
 * button. A shot is taken as a JPEG through an ImageReader and handed to the ImageListener.
 */
class CameraCapture implements TextureView.SurfaceTextureListener {

    /**
     * Made once per capture and kept across start and stop, so a resumed fragment reuses the same
     * view.
     */
    private final TextureView textureView;
    /**
     * Read on the handler thread when an image arrives; while it is null, images are not handed
     * on.
     */
    private ImageListener listener;
    /**
     * Thread and handler are made again on each start, and every camera callback, the image reader
     * and the capture requests run on them.
     */
    private HandlerThread thread;
    private Handler handler;
    private CameraDevice device;
    private CameraCaptureSession session;
    private ImageReader reader;
    private Surface previewSurface;
    /**
     * One permit: taken by open and given back by the device callback or by an early return or
     * exception, and taken by stop around the whole teardown, so teardown never runs while an open
     * is still waiting for its callback.
     */
    private final Semaphore openLock = new Semaphore(1);

    CameraCapture(Context context) {
        textureView = new TextureView(context);
    }

    void setImageListener(ImageListener listener) {
        this.listener = listener;
    }

    /** Preview filling the screen, shutter button at the bottom. */
    View createView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.addView(textureView);
        Button shutter = new Button(context);
        shutter.setText("\u25CF");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        layout.addView(shutter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL));
        return layout;
    }

    void start() {
        thread = new HandlerThread("CameraCapture");
        thread.start();
        handler = new Handler(thread.getLooper());
        // When the surface already exists the camera opens at once; otherwise this object listens
        // and onSurfaceTextureAvailable opens it when the surface appears.
        if (textureView.isAvailable()) {
            open();
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    void stop() {
        // Blocks until a pending open has reached its callback, so the device that callback sets
        // is closed here rather than left open.
        openLock.acquireUninterruptibly();
        if (session != null) {
            session.close();
            session = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        if (thread != null) {
            // quitSafely lets messages already due run before the looper ends, so callbacks queued
            // before stop still run.
            thread.quitSafely();
            thread = null;
        }
        openLock.release();
    }

    private void open() {
        openLock.acquireUninterruptibly();
        try {
            CameraManager manager = (CameraManager) textureView.getContext().getSystemService(Context.CAMERA_SERVICE);
            String cameraId = null;
            // The back camera is preferred; a device with only a front camera uses that one.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // The first id is taken whatever way it faces, and any later back-facing id
                // replaces it. With ids "0" back and "1" front, "0" is taken and kept; with "1"
                // front then "0" back, "1" is replaced by "0".
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    cameraId = id;
                }
            }
            // No camera at all: no callback will give the permit back, so it is released here.
            if (cameraId == null) {
                openLock.release();
                return;
            }
            StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // 640x480 is used when the map is null, and otherwise is replaced by any JPEG size
            // with more pixels. Pixel counts are compared as long: 4032x3024 gives 12,192,768 and
            // beats 3840x2160 with 8,294,400.
            Size largest = new Size(640, 480);
            if (map != null) {
                for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                    if ((long) size.getWidth() * size.getHeight() > (long) largest.getWidth() * largest.getHeight()) {
                        largest = size;
                    }
                }
            }
            // Room for one image only; acquireLatestImage takes the newest one available.
            reader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 1);
            reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader r) {
                    Image image = r.acquireLatestImage();
                    if (image != null && listener != null) {
                        listener.onImageAvailable(image);
                    }
                }
            }, handler);
            // Callbacks run on the handler thread; each outcome calls done, which gives back the
            // permit taken at the top of open.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                // Guards against a second callback, such as onError after onOpened, releasing the
                // permit again and raising it above one.
                private boolean pending = true;

                private void done() {
                    if (pending) {
                        pending = false;
                        openLock.release();
                    }
                }

                @Override
                public void onOpened(CameraDevice camera) {
                    device = camera;
                    // The session request is made before the permit is given back, so stop cannot
                    // close the device between onOpened and the request.
                    startPreview();
                    done();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    device = null;
                    done();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    device = null;
                    done();
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            // openCamera was not reached or threw, so no callback will come and the permit is
            // released here.
            openLock.release();
            Log.i("CameraCapture", "open err:" + e.getMessage());
        }
    }

    private void startPreview() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The preview buffer takes the view's current pixel size.
            texture.setDefaultBufferSize(textureView.getWidth(), textureView.getHeight());
            Surface surface = new Surface(texture);
            previewSurface = surface;
            final CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // Both surfaces are in the session so the repeating preview and a still capture into
            // the reader can use the same session.
            device.createCaptureSession(Arrays.asList(surface, reader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    session = s;
                    try {
                        // Continuous-picture autofocus is set only on the repeating preview
                        // request; takePicture builds its still request fresh from its own
                        // template.
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        s.setRepeatingRequest(builder.build(), null, handler);
                    } catch (CameraAccessException e) {
                        Log.i("CameraCapture", "preview err:" + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                    Log.i("CameraCapture", "configure failed");
                }
            }, handler);
        } catch (CameraAccessException e) {
            Log.i("CameraCapture", "session err:" + e.getMessage());
        }
    }

    private void takePicture() {
        // Null until the session is configured and again after stop, so shutter taps outside that
        // span do nothing.
        if (session == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(reader.getSurface());
            session.capture(builder.build(), null, handler);
        } catch (CameraAccessException e) {
            Log.i("CameraCapture", "capture err:" + e.getMessage());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        open();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
