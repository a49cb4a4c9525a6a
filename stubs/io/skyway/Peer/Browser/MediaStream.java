/*
 * Stand-in for the video-call SDK's media stream (io.skyway), which no registry serves. It holds
 * the renderers a call's video is drawn into; without the SDK no call connects, so no frames
 * arrive.
 */
package io.skyway.Peer.Browser;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    private final List<Canvas> renderers = new ArrayList<>();

    public void addVideoRenderer(Canvas canvas, int index) {
        renderers.add(Math.max(0, Math.min(index, renderers.size())), canvas);
    }

    public void removeVideoRenderer(Canvas canvas, int index) {
        renderers.remove(canvas);
    }
}
