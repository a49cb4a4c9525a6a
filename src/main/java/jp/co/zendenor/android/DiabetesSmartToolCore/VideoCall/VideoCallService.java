/*
 * Runs the video call in the background: on each start it shows a notification and, when
 * SharedState reports volume level 3, active media and a remote stream, floats a small overlay
 * window in the top-right corner that renders that stream. onStartCommand stores the WindowManager
 * and overlay view in SharedState, and onDestroy reads them back to detach the renderer, remove
 * the window and clear both fields. After teardown, onDestroy waits 1500 ms and, if the stored
 * call status is 1, starts StatusResetThread. That thread posts status 0 to the server and then
 * writes 0 back to the PrefVideoCallStatus preference.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.VideoCall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import FeatureGateOne.ConnectivityChecker;

import app.http.HttpPostSender;

import io.skyway.Peer.Browser.Canvas;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import state2.SharedState;

public class VideoCallService extends Service {
    /**
     * Device density cast to int, so fractions are dropped: a density of 2.75 becomes 2, which
     * puts the overlay at 40/160 px instead of 55/220.
     */
    private int displayDensity;
    private SharedPreferences preferences;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only driven through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // DPI取得(Device Dependent)
        this.displayDensity = (int)this.getResources().getDisplayMetrics().density;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onDestroy(){
        try {
            super.onDestroy();
            // Read into a local so the null check and removeView use the same instance even after
            // the shared field is cleared.
            WindowManager windowManager = SharedState.windowManager;
            if(windowManager != null) {
                // Exceptions here are caught locally so the status reset below still runs.
                try {
                    if(SharedState.remoteStream != null && SharedState.overlayView != null) {
                        // Detaches the same Canvas (ViewIds.s, track index 0) that onStartCommand
                        // attached, before its view leaves the window.
                        SharedState.remoteStream.removeVideoRenderer((Canvas) SharedState.overlayView.findViewById(ViewIds.s), 0);
                    }
                } catch (Exception e) {
                }
                try {
                    windowManager.removeView(SharedState.overlayView);
                } catch (Exception e) {
                }
                // Cleared even if removal failed, so the check above skips teardown on a second
                // destroy and a later start builds a fresh overlay.
                SharedState.windowManager = null;
                SharedState.overlayView = null;
            }

            try {
                // Pauses the calling thread for 1500 ms before the status preference is read; an
                // interruption is ignored and teardown continues.
                Thread.sleep(1500);
            } catch (Exception e) {
            }

            // A missing preference reads as 0, so the reset is sent only when the status was
            // explicitly stored as 1.
            if(this.preferences.getInt("PrefVideoCallStatus", 0) == 1) {
                StatusResetThread statusResetThread = new StatusResetThread();
                statusResetThread.start();
            }
        } catch (Exception e) {
            // 閉じ込め
        }
    }

    /**
     * Inner (non-static) class so it can use the service's preferences field from its own thread.
     */
    public class StatusResetThread extends Thread {
        private String strData;
        @Override
        public void run() {
            try {
                // This also overwrites AppState.urlPrefix as a side effect.
                String urlPrefix = AppState.urlPrefix = AppConstants.cloudPrefix;
                // When connected, the URL is urlScheme + the status URL. Otherwise urlPrefix is
                // inserted between them.
                HttpPostSender postSender = ConnectivityChecker.isConnected() ? new HttpPostSender(true, AppConstants.urlScheme + AppConstants.videoCallStatusUrl) : new HttpPostSender(true, AppConstants.urlScheme + urlPrefix + AppConstants.videoCallStatusUrl);
                // Status 0 with an empty string is the payload that the server receives when the
                // call ends.
                postSender.addStatusParams(0, "");
                // strData receives the server's reply text.
                strData = postSender.sendForMessage();
                // 通話状態を0に戻す
                SharedPreferences.Editor editor = preferences.edit();
                // Reached only if building and sending the request did not throw; on failure the
                // preference stays 1, so the next onDestroy sends the reset again.
                editor.putInt("PrefVideoCallStatus", 0);
                editor.commit();
            } catch (Exception e) {
                // Any failure in the request or the preference write is swallowed, so the thread
                // just ends.
                e.getMessage();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        try {
            Context context = getApplicationContext();

            String title = getResources().getString(StringIds.bC);
            // Uses the same volume/media condition as the overlay check below, so the notification
            // text matches whether a video overlay is shown.
            String message = (SharedState.volumeLevel == 3 && SharedState.mediaActive) ? this.getResources().getString(StringIds.aC) : this.getResources().getString(StringIds.dC);

            // Notification channels exist only from API 26; below that no channel is created and
            // startForeground is never called.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                NotificationChannel notificationChannel =
                        new NotificationChannel(
                                "Notification_chID_VideoCall",    // 通知チャンネルの識別子
                                this.getResources().getString(StringIds.bC),   // チャンネル名
                                NotificationManager.IMPORTANCE_HIGH     // 重要度
                        );

                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                // If the system returns no NotificationManager, the service keeps running without
                // entering the foreground.
                if (notificationManager != null) {
                    // The channel is created before the notification that references its id; then
                    // startForeground posts notification id 2 under it.
                    notificationManager.createNotificationChannel(notificationChannel);

                    // ここでForegroundの登録
                    startForeground(
                            2,
                            new Notification.Builder(context, "Notification_chID_VideoCall")
                                    .setContentTitle(title)
                                    .setContentText(message)
                                    .setAutoCancel(true)
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(DrawableIds.v2)
                                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), DrawableIds.u2))
                                    .build()
                    );
                }
            }


            // Without a remote stream there is nothing to render, so only the notification is
            // shown.
            if(SharedState.volumeLevel == 3 && SharedState.mediaActive && SharedState.remoteStream != null) {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                SharedState.windowManager = (WindowManager) getApplicationContext().getSystemService(Service.WINDOW_SERVICE);
                WindowManager.LayoutParams localLayoutParams;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // TYPE_APPLICATION_OVERLAY is the overlay type from API 26; NOT_FOCUSABLE with
                    // NOT_TOUCH_MODAL passes keys and outside touches to the app below.
                    localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                } else {
                    // Older APIs use TYPE_SYSTEM_OVERLAY with the same size, flags and translucent
                    // format.
                    localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                }

                // 右上
                localLayoutParams.gravity = Gravity.TOP | Gravity.END;

                // PxToDp(Device Independent)
                localLayoutParams.x = 20 * this.displayDensity;
                // With TOP|END gravity, x is measured from the right edge: at density 3 the
                // overlay sits 60 px from the right and 240 px from the top.
                localLayoutParams.y = 80 * this.displayDensity;


                // Inflated with no parent, so the window manager becomes the view's only container
                // once addView runs.
                SharedState.overlayView = layoutInflater.inflate(LayoutIds.i4, null);
                Canvas localView = (Canvas) SharedState.overlayView.findViewById(ViewIds.s);
                // Attaches the Canvas to track 0 of the remote stream; onDestroy removes the same
                // pair.
                SharedState.remoteStream.addVideoRenderer(localView, 0);

                SharedState.overlayView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        event.getAction();

                        // On finger lift the overlay fires its click handling.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            try {
                                SharedState.overlayView.performClick();
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }

                        // Returning false leaves the touch unconsumed, so other handlers still
                        // receive the event.
                        return false;
                    }
                });


                // If addView throws, the catch below swallows it while windowManager and
                // overlayView stay set; onDestroy then tolerates removing a view that was never
                // added.
                SharedState.windowManager.addView(SharedState.overlayView, localLayoutParams);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Reached on both paths; the restart mode is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }
}
