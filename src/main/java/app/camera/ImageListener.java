/*
 * Callback that receives an android.media.Image once one is available.
 */
package app.camera;

import android.media.Image;

import java.util.EventListener;

public interface ImageListener extends EventListener {
    void onImageAvailable(Image image);
}
