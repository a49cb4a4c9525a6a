/*
 * Stand-in for the video-call SDK's video view (io.skyway), which no registry serves: a plain
 * view that layouts can hold and a MediaStream can render into.
 */
package io.skyway.Peer.Browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Canvas extends View {
    public Canvas(Context context) {
        super(context);
    }

    public Canvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
