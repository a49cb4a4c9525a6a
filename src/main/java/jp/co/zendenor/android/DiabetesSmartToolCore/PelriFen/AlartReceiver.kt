/*
 * Handles the alarm broadcast for a running challenge. When PelriFenAlarm.isChallengeActive is
 * true, it reads the check id and the remaining seconds, posts a notification that opens
 * SokuteiStep with that id if 0 to 5 seconds remain, logs the elapsed time, and calls
 * scheduleAlarm again. When no challenge is active it calls clearChallenge instead. Any exception
 * thrown on the way ends onReceive without being rethrown.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen

import app.pelrifen.PelriFenAlarm
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds

class AlartReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            AppState.logError("AlartReceiver onReceive")

            with(PelriFenAlarm) {
                if (isChallengeActive(context)) {
                    val keyid = getCheckId(context)
                    val near_sec =  getRemainingSeconds(context)
                    AppState.logError("AlartReceiver near_sec=$near_sec")
                    // The range is inclusive at both ends, so near_sec of 5 or 0 alerts while 6 or
                    // -1 does not; either way the code below still runs and the alarm is
                    // rescheduled.
                    if (near_sec in 0..5) {
                        AppState.logError("AlartReceiver alart ok!!")
                        //アラート
                        playSound(context)
                        val contentTitle = context.resources.getString(StringIds.PelriFen_NoticeMessage)
                        val contentText = context.resources.getString(StringIds.app_name_s)
                        val largeIcon = DrawableIds.notification_large_icon
                        // The target activity is named by a string, so renaming or moving
                        // SokuteiStep will not be caught at compile time; CHECK_ID hands it the id
                        // read above.
                        val resultIntent = Intent().setClassName(context, "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.SokuteiStep").apply {
                            putExtra("CHECK_ID", keyid)
                        }
                        // Android 12 and later require an explicit mutability flag or getActivity
                        // throws; all versions use FLAG_UPDATE_CURRENT so the CHECK_ID extra
                        // replaces that of an existing intent with request code 0.
                        val contentIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.getActivity(
                                context,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                            )
                        }
                        else {
                            PendingIntent.getActivity(
                                context,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT,
                            )
                        }

                        // The channel id is passed here and set again below for API 26 and later;
                        // the two strings must stay identical.
                        val builder = NotificationCompat.Builder(context, "Notification_chID_challenge120")
                            .setContentIntent(contentIntent)
                            .setSmallIcon(DrawableIds.notification_small_icon) // 通知のアイコン
                            .setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIcon))
                            .setContentTitle(contentTitle) // 通知のタイトル
                            .setContentText(contentText)
                            .setTicker(contentTitle)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setChannelId("Notification_chID_challenge120")
                        }

                        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // The notification id is fixed at 103, so a later alert replaces an
                        // earlier one instead of stacking.
                        manager.notify(103, builder.build())
                        AppState.logError("AlartReceiver notify!!")
                    }

                    // 経過時間
                    val keika_sec =  getElapsedSeconds(context)
                    // arlat_min is derived from the elapsed seconds and is only written to the
                    // log.
                    var arlat_min = Math.ceil((keika_sec / 60).toDouble()).toInt()
                    AppState.logError("AlartReceiver keika_sec=$keika_sec")
                    AppState.logError("AlartReceiver arlat_min=$arlat_min")

                    //アラーム
                    scheduleAlarm(context)
                }
                else {
                    AppState.logError("AlartReceiver not challenge")
                    // This runs when no challenge is active, so a stale alarm clears the saved
                    // challenge state instead of rescheduling itself.
                    clearChallenge(context)
                }
            }
        } catch (ex: Exception) {
            // The exception's message is read and dropped, so a failure produces neither a
            // notification nor a new alarm.
            ex.message
        }
    }

}
