/*
 * Receives two integers on each animation step and once at the end.
 */
package app.graphics;

import java.util.EventListener;

public interface ChartCallback extends EventListener {

    void onProgress(int pointX, int pointY);

    void onComplete(int pointX, int pointY);

}
