/*
 * Robolectric tests for VideoCallService, run against a LocalCloud server opened in
 * try-with-resources. Each test sets the call status preference to 1 and fills the static
 * SharedState fields as the service expects to find them: volume, media-active flag and remote
 * stream. It then starts and destroys the service and waits until the status preference drops to
 * 0. The finally blocks clear the static stream, overlay and window manager fields, because
 * statics outlive a single test and would leak into the next one.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.VideoCall;

import static jp.co.zendenor.android.DiabetesSmartTool.WalkMeter.WalkWidgetTest.assertForegroundAllowed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import io.skyway.Peer.Browser.Canvas;
import io.skyway.Peer.Browser.MediaStream;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.LocalCloud;
import state2.SharedState;

@RunWith(RobolectricTestRunner.class)
public class VideoCallServiceTest {

    @Test
    public void callFloatsTheRemoteVideoAndEndingItTellsTheCloud() throws Exception {
        try (LocalCloud local = new LocalCloud()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            prefs.edit().putInt("PrefVideoCallStatus", 1).commit();
            SharedState.volumeLevel = 3;
            SharedState.mediaActive = true;
            SharedState.remoteStream = new MediaStream();

            // startCommand(0, 1) delivers start flags 0 and start id 1, after create() has run.
            ServiceController<VideoCallService> call = Robolectric.buildService(VideoCallService.class).create().startCommand(0, 1);

            assertNotNull(shadowOf(call.get()).getLastForegroundNotification());
            // The shared helper checks that the service is allowed in the foreground with the
            // camera type, given the camera foreground permission.
            assertForegroundAllowed(VideoCallService.class, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA, Manifest.permission.FOREGROUND_SERVICE_CAMERA);
            // The overlay the service puts up holds the remote video as a Canvas view.
            assertTrue(SharedState.overlayView.findViewById(ViewIds.s) instanceof Canvas);

            call.destroy();
            // The status is reset asynchronously, so waitFor polls the preference. The cloud's
            // account for LocalCloud.ID must also read 0 afterwards.
            LocalCloud.waitFor(() -> prefs.getInt("PrefVideoCallStatus", 1) == 0);
            assertEquals(0, local.cloud.account(LocalCloud.ID).videoCallStatus);
        } finally {
            SharedState.remoteStream = null;
            SharedState.overlayView = null;
            SharedState.windowManager = null;
        }
    }

    @Test
    public void aLaterCallWithoutTheOverlayStillResetsTheStatus() throws Exception {
        try (LocalCloud local = new LocalCloud()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            SharedState.volumeLevel = 3;
            SharedState.mediaActive = true;
            SharedState.remoteStream = new MediaStream();
            // A first full call with media active runs start to end.
            Robolectric.buildService(VideoCallService.class).create().startCommand(0, 1).destroy();

            prefs.edit().putInt("PrefVideoCallStatus", 1).commit();
            // The second call runs with media inactive. Destroying it must still reset the status
            // that was set to 1 again just before.
            SharedState.mediaActive = false;
            Robolectric.buildService(VideoCallService.class).create().startCommand(0, 1).destroy();
            LocalCloud.waitFor(() -> prefs.getInt("PrefVideoCallStatus", 1) == 0);
            assertEquals(0, prefs.getInt("PrefVideoCallStatus", 1));
        } finally {
            SharedState.remoteStream = null;
            SharedState.overlayView = null;
            SharedState.windowManager = null;
        }
    }
}
