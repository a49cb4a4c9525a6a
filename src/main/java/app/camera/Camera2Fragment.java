/*
 * Support-library fragment that wraps a CameraCapture: onCreateView builds the capture and its
 * view and hands over the listener set so far, and onResume and onPause start and stop the camera.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Camera screen part of TakePicMeal2 from API 28 on (support fragment). A shot goes to the
 * ImageListener as a JPEG image.
 */
public class Camera2Fragment extends Fragment {

    private CameraCapture capture;
    private ImageListener listener;

    public static Camera2Fragment newInstance() {
        return new Camera2Fragment();
    }

    public void setImageListener(ImageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener has to be set before the view is created; a later setImageListener call
        // only changes this field and never reaches the capture.
        capture = new CameraCapture(inflater.getContext());
        capture.setImageListener(listener);
        return capture.createView(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.start();
    }

    @Override
    public void onPause() {
        capture.stop();
        super.onPause();
    }
}
