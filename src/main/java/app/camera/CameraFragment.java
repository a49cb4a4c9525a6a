/*
 * Platform-fragment twin of Camera2Fragment with the same CameraCapture lifecycle: the capture and
 * its view are made in onCreateView, started in onResume and stopped in onPause before the
 * superclass call.
 */
package app.camera;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Camera screen part of TakePicMeal2 below API 28 (platform fragment). A shot goes to the
 * ImageListener as a JPEG image.
 */
public class CameraFragment extends Fragment {

    private CameraCapture capture;
    private ImageListener listener;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    public void setImageListener(ImageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is copied into the capture only here, so setImageListener has to be called
        // before the view is created to take effect.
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
