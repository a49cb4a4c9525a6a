/*
 * Holds static fields that several classes read and write: the local and remote media streams, an
 * overlay window and its view, alert objects, and the permission request codes.
 */
package state2;

import android.Manifest;
import android.media.Ringtone;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import io.skyway.Peer.Browser.MediaStream;

public class SharedState {
    public static MediaStream localStream = null;
    public static MediaStream remoteStream = null;
    public static WindowManager windowManager = null;
    public static View overlayView = null;
    public static boolean mediaActive = false;

    public static int requestCode = 1000;
    public static int requestCodeAudio = 1001;

    /**
     * Camera and microphone, the permissions the media streams need.
     */
    public static final String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public static int volumeLevel;
    public static Vibrator vibrator = null;
    public static Ringtone ringtone = null;
}
