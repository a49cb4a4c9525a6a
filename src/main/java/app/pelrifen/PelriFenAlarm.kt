/*
 * Runs reminder alarms for a timed measurement session. The session's start time, a check id and
 * up to five alert offsets in minutes are kept in the default SharedPreferences. registerChallenge
 * stores a ChallengeData and calls scheduleAlarm. scheduleAlarm asks getNextAlarmDelay for the
 * nearest future offset, sets one AlarmManager alarm that broadcasts to AlartReceiver, and posts a
 * notification; clearChallenge removes the keys and cancels both. The query helpers read the same
 * keys to report elapsed, remaining and expiry state. playSound and stopSound share the
 * companion's MediaPlayer, Vibrator and flags, and a Timer calls stopSound after 6000 ms.
 */
package app.pelrifen

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler
import jp.co.zendenor.android.DiabetesSmartToolCore.ResourceIds2
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.AlartReceiver

/**
 * The outer class has no state of its own; every behaviour sits in the companion object, so
 * callers use its members as static functions and share one set of player and vibrator fields.
 */
class PelriFenAlarm {

    /** 連続計測設定用クラス */
    class ChallengeData {
        /** CheckID */
        var checkId = 0

        /** 開始時刻 */
        var execTime: Long = 0

        /** アラーム1 */
        var alarmTime1 = 0

        /** アラーム2 */
        var alarmTime2 = 0

        /** アラーム3 */
        var alarmTime3 = 0

        /** アラーム4 */
        var alarmTime4 = 0

        /** アラーム5 */
        var alarmTime5 = 0
    }

    /**
     * アラーム制御用ヘルパ
     */
    companion object AlarmHelper {
        // region 変数

        /** MediaPlayer */
        private var mediaPlayer: MediaPlayer? = null

        /** Vibrator */
        private var vibrator: Vibrator? = null

        /** バイブレーション有無フラグ(TRUE=あり) */
        private var vibrateEnabled = false

        /** 音鳴動有無フラグ(TRUE=あり) */
        private var soundEnabled = false

        /** NotificationManager */
        private var notificationManager: NotificationManager? = null

        /** 鳴動停止までの繰り返し回数 */
        private val repeatCount = 5

        /** 鳴動停止用タイマー */
        private var soundStopTimer: Timer? = null
        // endregion

        // region メソッド

        /**
         * 通知表示（アラーム時）
         *
         * @param context Context
         */
        private fun showNotification(context: Context) {
            // 通知を作成
            val tickerTxt = context.resources.getString(StringIds.static_ticker_title)
            val contentTitle = context.resources.getString(StringIds.static_notice_title)
            val contentText = context.resources.getString(StringIds.app_name_s)

            // 通知PendingIntent
            val activityIntent =
                Intent().setClassName(context.applicationContext, "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.SokuteiStep")
            // FLAG_ACTIVITY_CLEAR_TOP reuses a running instance of the target activity by clearing
            // the activities above it. The CHECK_ID extra carries the stored check id, which is −1
            // when no session is saved.
            activityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activityIntent.putExtra("CHECK_ID", getCheckId(context.applicationContext))
            val netActivity: PendingIntent
            // From Android 12 a PendingIntent must declare its mutability. Request code 0 with
            // FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call and replaces its
            // extras with the latest check id.
            netActivity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    context, 0, activityIntent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getActivity(
                    context, 0, activityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            // 通知設定
            val builder =
                NotificationCompat.Builder(context, "Notification_chID_challenge120")
            builder.setContentIntent(netActivity)
            builder.setSmallIcon(DrawableIds.notification_small_icon)
            builder.setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    DrawableIds.notification_large_icon
                )
            )
            builder.setContentTitle(contentTitle) // タイトル
            builder.setContentText(contentText) // 本文
            builder.setTicker(tickerTxt) // ティッカー
            builder.setWhen(System.currentTimeMillis())
            // With auto-cancel off, tapping does not remove the notification; only cancelAlarm
            // removes it, by cancelling id 1002.
            builder.setAutoCancel(false)
            // On Oreo and later the channel id must name a channel that already exists.
            // registerChallenge creates it, so registerChallenge must run before this notification
            // is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("Notification_chID_challenge120")
            }
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Id 1002 matches the id cancelAlarm cancels. Posting again replaces the shown
            // notification instead of adding a second one.
            notificationManager.notify(1002, builder.build())
        }

        /**
         * アラームキャンセル
         *
         * @param context Context
         */
        fun cancelAlarm(context: Context) {
            // アラームキャンセル
            try {
                // PendingIntent
                val sokuteiIntent = Intent(context, AlartReceiver::class.java)
                // The action, the receiver component and request code 0 must equal those used in
                // scheduleAlarm. AlarmManager.cancel matches the alarm by an equal PendingIntent,
                // which compares the intent's action and component but not its extras.
                sokuteiIntent.action = "HEALTH_SEEKER_ALART"
                val sender: PendingIntent
                sender = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.getBroadcast(
                        context, 0, sokuteiIntent,
                        PendingIntent.FLAG_MUTABLE
                    )
                } else {
                    PendingIntent.getBroadcast(
                        context, 0, sokuteiIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

                // AlarmManager
                val manager =
                    context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // The alarm is cancelled before the notification, so it stays cancelled even if
                // the next step throws.
                manager.cancel(sender)

                // 通知のキャンセル
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1002)
            } catch (e: Exception) {
            }
        }

        /**
         * 次アラーム設定時間を取得
         *
         * @param context Context
         * @return 設定時間(ms)。取得失敗時は-1
         */
        fun getNextAlarmDelay(context: Context?): Int {
            // アラーム一覧取得
            val pref = PreferenceManager.getDefaultSharedPreferences(context!!)
            // Missing keys read as −1, and −1 marks an unset offset. A ChallengeData left at its
            // defaults stores 0, not −1, so such an offset counts as set and points at the start
            // time.
            val execTime = pref.getLong("prefPelriFenExecTime", -1)
            val alartTime1 = pref.getInt("prefHealthSeekerAlartTime1", -1)
            val alartTime2 = pref.getInt("prefHealthSeekerAlartTime2", -1)
            val alartTime3 = pref.getInt("prefHealthSeekerAlartTime3", -1)
            val alartTime4 = pref.getInt("prefHealthSeekerAlartTime4", -1)
            val alartTime5 = pref.getInt("prefHealthSeekerAlartTime5", -1)

            // 次アラーム間隔の設定
            val now = Date()
            var delay = -1
            var delay1 = -1
            var delay2 = -1
            var delay3 = -1
            var delay4 = -1
            var delay5 = -1

            // 分で設定されているため、ミリ秒で取得
            if (alartTime1 != -1) {
                // The offset in minutes becomes milliseconds and is measured from the start time.
                // Example: start T, offset 30, now T+10 min gives 1,800,000 + T − (T + 600,000) =
                // 1,200,000 ms. An offset already passed yields a negative value, which the
                // selection below ignores.
                delay1 =
                    BigDecimal((alartTime1 * 60 * 1000 + execTime - now.time).toDouble()).setScale(
                        0,
                        BigDecimal.ROUND_HALF_UP
                    ).toInt()
            }
            if (alartTime2 != -1) {
                delay2 =
                    BigDecimal((alartTime2 * 60 * 1000 + execTime - now.time).toDouble()).setScale(
                        0,
                        BigDecimal.ROUND_HALF_UP
                    ).toInt()
            }
            if (alartTime3 != -1) {
                delay3 =
                    BigDecimal((alartTime3 * 60 * 1000 + execTime - now.time).toDouble()).setScale(
                        0,
                        BigDecimal.ROUND_HALF_UP
                    ).toInt()
            }
            if (alartTime4 != -1) {
                delay4 =
                    BigDecimal((alartTime4 * 60 * 1000 + execTime - now.time).toDouble()).setScale(
                        0,
                        BigDecimal.ROUND_HALF_UP
                    ).toInt()
            }
            if (alartTime5 != -1) {
                // This uses the same formula as the other four with the operands in a different
                // order; the sum is the same.
                delay5 =
                    BigDecimal((execTime + alartTime5 * 60 * 1000 - now.time).toDouble()).setScale(
                        0,
                        BigDecimal.ROUND_HALF_UP
                    ).toInt()
            }

            // 最も近い次アラームまでの時間(ミリ秒)を選択
            if (delay1 > 0) delay = delay1
            // Keeps the smallest positive delay. Delays of 0 or less, meaning the offset is now or
            // past, never replace it, and −1 means none has been picked yet. Example: −300,000,
            // 600,000 and 1,200,000 give 600,000.
            if (delay2 > 0 && (delay == -1 || delay > delay2)) delay = delay2
            if (delay3 > 0 && (delay == -1 || delay > delay3)) delay = delay3
            if (delay4 > 0 && (delay == -1 || delay > delay4)) delay = delay4
            if (delay5 > 0 && (delay == -1 || delay > delay5)) delay = delay5
            if (delay < 0) delay = -1

            // scheduleAlarm treats any result of 0 or less as "no alert left" and cancels instead
            // of scheduling.
            return delay
        }

        /**
         * チェックIDを返す
         *
         * @param context Context
         * @return CheckID
         */
        @JvmStatic
        fun getCheckId(context: Context?): Int {
            val pref =
                PreferenceManager.getDefaultSharedPreferences(context!!)
            // The result is −1 when no session was registered or clearChallenge has removed the
            // key.
            return pref.getInt("prefPelriFenCheckID", -1)
        }

        /**
         * 最大アラート設定時間(分)を取得
         *
         * @param context Context
         * @return 最大アラート設定時間(分)
         */
        fun getMaxAlarmTime(context: Context?): Int {
            // アラーム一覧取得
            val pref =
                PreferenceManager.getDefaultSharedPreferences(context!!)
            val alartTime1 = pref.getInt("prefHealthSeekerAlartTime1", -1)
            val alartTime2 = pref.getInt("prefHealthSeekerAlartTime2", -1)
            val alartTime3 = pref.getInt("prefHealthSeekerAlartTime3", -1)
            val alartTime4 = pref.getInt("prefHealthSeekerAlartTime4", -1)
            val alartTime5 = pref.getInt("prefHealthSeekerAlartTime5", -1)

            // 最大アラート時間設定(分)
            var seekerSec = alartTime1

            // Takes the plain maximum of the five offsets. Unset offsets read as −1 and lose to
            // any set one, so the result is −1 only when none is set. Example: 30, 60, −1, 120, −1
            // gives 120.
            if (alartTime2 > seekerSec) seekerSec = alartTime2
            if (alartTime3 > seekerSec) seekerSec = alartTime3
            if (alartTime4 > seekerSec) seekerSec = alartTime4
            if (alartTime5 > seekerSec) seekerSec = alartTime5
            return seekerSec
        }

        /**
         * 最大アラート設定時間を秒で返す
         *
         * @param context Context
         * @return MaxAlarmTime × 60秒 を返す。
         */
        fun getAlarmWindowSeconds(context: Context?): Int {
            // Example: a largest offset of 120 minutes gives 7200 seconds. With no offsets set, −1
            // becomes −60.
            return getMaxAlarmTime(context) * 60
        }

        /**
         * 最も近いアラート時刻との時間差(秒)を取得
         *
         * @param context Context
         * @return アラート時刻との時間差(秒)。
         */
        fun getRemainingSeconds(context: Context?): Int {
            // −1 is returned when no session is running or when no offset is set.
            val diffSec = -1

            val pref =
                PreferenceManager.getDefaultSharedPreferences(context!!)
            // 実行中チェック
            val execFlg = pref.getInt("prefPelriFenExecFlg", 0)
            // The flag is 1 after registerChallenge. After clearChallenge the key is absent and
            // reads as 0, so the method stops here.
            if (execFlg == 0) {
                return diffSec
            }

            // 設定取得
            val startTime = pref.getLong("prefPelriFenExecTime", -1)
            // These are vars because each one is overwritten below with its distance from now in
            // milliseconds.
            var alartTime1 = pref.getInt("prefHealthSeekerAlartTime1", -1)
            var alartTime2 = pref.getInt("prefHealthSeekerAlartTime2", -1)
            var alartTime3 = pref.getInt("prefHealthSeekerAlartTime3", -1)
            var alartTime4 = pref.getInt("prefHealthSeekerAlartTime4", -1)
            var alartTime5 = pref.getInt("prefHealthSeekerAlartTime5", -1)
            if (alartTime1 == -1 &&
                alartTime2 == -1 &&
                alartTime3 == -1 &&
                alartTime4 == -1 &&
                alartTime5 == -1
            ) {
                return diffSec
            }

            // 現在時刻取得
            val now = Date()
            // 連続計測開始時刻取得
            val exetime = Date()
            exetime.time = startTime

            // アラートタイム一致時の時間差
            var diff = -1

            // アラート時間ごとのチェック（時間差(ミリ秒)に置き換え）
            if (alartTime1 != -1) {
                // Calendar.add shifts the start time by the offset in minutes. The absolute value
                // counts alerts before and after now alike, so an alert that has already passed
                // still competes for the nearest one.
                val time = Calendar.getInstance()
                time.time = exetime
                time.add(Calendar.MINUTE, alartTime1)
                alartTime1 = Math.abs((now.time - time.time.time).toInt())
                diff = alartTime1
            }
            if (alartTime2 != -1) {
                val time = Calendar.getInstance()
                time.time = exetime
                time.add(Calendar.MINUTE, alartTime2)
                alartTime2 = Math.abs((now.time - time.time.time).toInt())
                // Each set offset overwrites diff, so diff starts as the distance of the last set
                // offset before the minimum pass below.
                diff = alartTime2
            }
            if (alartTime3 != -1) {
                val time = Calendar.getInstance()
                time.time = exetime
                time.add(Calendar.MINUTE, alartTime3)
                alartTime3 = Math.abs((now.time - time.time.time).toInt())
                diff = alartTime3
            }
            if (alartTime4 != -1) {
                val time = Calendar.getInstance()
                time.time = exetime
                time.add(Calendar.MINUTE, alartTime4)
                alartTime4 = Math.abs((now.time - time.time.time).toInt())
                diff = alartTime4
            }
            if (alartTime5 != -1) {
                val time = Calendar.getInstance()
                time.time = exetime
                time.add(Calendar.MINUTE, alartTime5)
                alartTime5 = Math.abs((now.time - time.time.time).toInt())
                diff = alartTime5
            }
            // 最小の時間差を選択
            if (alartTime1 != -1 && diff > alartTime1) {
                diff = alartTime1
            }
            if (alartTime2 != -1 && diff > alartTime2) {
                diff = alartTime2
            }
            if (alartTime3 != -1 && diff > alartTime3) {
                diff = alartTime3
            }
            if (alartTime4 != -1 && diff > alartTime4) {
                diff = alartTime4
            }
            if (alartTime5 != -1 && diff > alartTime5) {
                diff = alartTime5
            }

            // ミリ-->秒に変換
            diff /= 1000

            // Integer division truncates toward zero, so 1,999 ms is reported as 1 second.
            return diff
        }

        /**
         * 連続計測開始からの経過時間(秒)を算出
         */
        fun getElapsedSeconds(context: Context?): Int {
            // −1 is kept when the start time is now or later, or when an exception is caught. With
            // no stored start time the −1 default makes the difference about the whole time since
            // the epoch.
            var diffSec = -1
            try {
                // 開始時刻取得
                val pref =
                    PreferenceManager.getDefaultSharedPreferences(context!!)
                val startTime = pref.getLong("prefPelriFenExecTime", -1)
                // 開始からの時間差算出(ミリ秒)
                val diff = Date().time - startTime
                // Only a positive difference is converted. A start time in the future leaves the
                // −1 result.
                if (diff > 0) {
                    // 秒に変換
                    diffSec = (diff / 1000).toInt()
                }
            } catch (e: Exception) {
                AppState.logError("ComFuncHS getNowSecond err! msg=" + e.message)
            }
            return diffSec
        }

        /**
         * 連続計測実行中か照合
         *
         * @param context Context
         * @return 照合結果
         */
        fun isChallengeActive(context: Context?): Boolean {
            val pref =
                PreferenceManager.getDefaultSharedPreferences(context!!)
            // Any nonzero flag counts as running; registerChallenge writes 1 and clearChallenge
            // removes the key.
            return pref.getInt("prefPelriFenExecFlg", 0) != 0
        }

        /**
         * アラート期間が終了しているか照合（実行中でない場合も終了扱い）
         *
         * @param context Context
         * @return 照合結果
         */
        @JvmStatic
        fun isAlarmExpired(context: Context?): Boolean {
            val pref =
                PreferenceManager.getDefaultSharedPreferences(context!!)
            // The block answers "still inside the alert window", and its result is negated. A
            // session that is not running, has no set offsets, or has reached start plus its
            // largest offset therefore returns true.
            return !run {
                // 実行中チェック
                val execFlg = pref.getInt("prefPelriFenExecFlg", 0)
                if (execFlg == 0) {
                    return@run false
                }

                // 設定取得
                val startTime = pref.getLong("prefPelriFenExecTime", -1)
                val alartTime1 = pref.getInt("prefHealthSeekerAlartTime1", -1)
                val alartTime2 = pref.getInt("prefHealthSeekerAlartTime2", -1)
                val alartTime3 = pref.getInt("prefHealthSeekerAlartTime3", -1)
                val alartTime4 = pref.getInt("prefHealthSeekerAlartTime4", -1)
                val alartTime5 = pref.getInt("prefHealthSeekerAlartTime5", -1)
                if (alartTime1 == -1 &&
                    alartTime2 == -1 &&
                    alartTime3 == -1 &&
                    alartTime4 == -1 &&
                    alartTime5 == -1
                ) {
                    return@run false
                }

                // 現在時刻取得
                val now = Date()
                // 連続計測開始時刻取得
                val exetime = Date()
                exetime.time = startTime

                // 最大アラート時間(分)を算出
                var maxTime = alartTime1
                if (alartTime2 > maxTime) maxTime = alartTime2
                if (alartTime3 > maxTime) maxTime = alartTime3
                if (alartTime4 > maxTime) maxTime = alartTime4
                if (alartTime5 > maxTime) maxTime = alartTime5

                // 連続計測終了時刻と照合
                val time = Calendar.getInstance()
                time.time = now
                val endtime = Calendar.getInstance()
                endtime.time = exetime
                endtime.add(Calendar.MINUTE, maxTime)
                // before() is strict. At exactly start plus the largest offset the block yields
                // false, so the session already counts as expired.
                return@run time.before(endtime)
            }
        }

        /**
         * 通知音を鳴らす
         *
         * @param context コンテキスト
         */
        fun playSound(context: Context?) {
            // Any exception in this method is only logged; the caller gets no signal that sound or
            // vibration failed to start.
            try {
                // 通知音の設定を取得
                val audioManager =
                    context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // 通常モード
                if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    vibrateEnabled = false
                    soundEnabled = true
                } else if (audioManager.ringerMode ==
                    AudioManager.RINGER_MODE_VIBRATE
                ) {
                    vibrateEnabled = true
                    soundEnabled = false
                } else if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    vibrateEnabled = true
                    soundEnabled = false
                }

                // 音鳴動
                if (soundEnabled) {
                    // メディア作成
                    mediaPlayer?.release()
                    // An earlier player is released before a new one replaces it, so repeated
                    // alarms do not keep several players alive.
                    mediaPlayer = MediaPlayer.create(context, ResourceIds2.alarm_sound)
                    // 繰り返し再生
                    mediaPlayer!!.isLooping = true
                    // Looping playback continues until stopSound stops it. The stop timer
                    // scheduled below is what normally ends it.
                    mediaPlayer!!.start() // start
                }

                // バイブレーション設定
                if (vibrateEnabled) {
                    // バイブレーター初期化
                    vibrator =
                        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // ミリ秒単位
                    val pattern = longArrayOf(0, 1000, 500, 300, 100, 50)
                    // 繰り返し再生
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The pattern alternates off and on times, starting with a 0 ms delay:
                        // 1000 on, 500 off, 300 on, 100 off, 50 on. Repeat index 0 restarts it
                        // every 1950 ms until cancel. Below Oreo the pattern is passed directly.
                        if (vibrator!!.hasAmplitudeControl()) {
                            // VibrationEffectクラスを作る
                            val vibEffect = VibrationEffect.createWaveform(pattern, 0)
                            // バイブレーション再生
                            vibrator!!.vibrate(vibEffect)
                        } else {
                            // 繰り返し再生
                            vibrator!!.vibrate(pattern, 0)
                        }
                    } else {
                        vibrator!!.vibrate(pattern, 0)
                    }
                }

                // 繰り返し回数 × 1200ミリ秒後に停止
                try {
                    // A stop task still pending from an earlier call is cancelled first, so only
                    // the newest timer ends playback. With repeatCount 5 the delay is 5 × 1200 =
                    // 6000 ms.
                    soundStopTimer?.cancel()
                    val VibrateTimer = Timer()
                    soundStopTimer = VibrateTimer
                    VibrateTimer.schedule(
                        SoundStopTask()
                        , (repeatCount * 1200).toLong()
                    )
                } catch (e: Exception) {
                    AlarmScheduler.log("[AlarmCom_MediaPlayer]Timer err:" + e.message)
                }
            } catch (e: Exception) {
                AppState.logError("ComFuncHS playSound err! msg=" + e.message)
            }
        }

        /**
         * アラーム設定実施
         *
         * @param context Context
         */
        @JvmStatic
        fun scheduleAlarm(context: Context) {
            // An expired or inactive session cancels any alarm and notification instead of
            // scheduling. Otherwise each call schedules only the single nearest future alert, so
            // every later alert needs another call to scheduleAlarm.
            try {
                // アラートタイム超過時はアラームキャンセルして終了
                if (isAlarmExpired(context)) {
                    cancelAlarm(context)
                    return
                }

                // 次アラームまでの時間取得
                val delay = getNextAlarmDelay(context)
                if (delay > 0) {
                    // PendingIntent
                    val alartIntent =
                        Intent(context, AlartReceiver::class.java)
                    // The action, receiver and request code 0 match cancelAlarm. A new call
                    // therefore replaces the pending alarm instead of adding one, and cancelAlarm
                    // can find it.
                    alartIntent.action = "HEALTH_SEEKER_ALART"
                    val pending: PendingIntent

                    pending = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.getBroadcast(
                            context, 0, alartIntent,
                            PendingIntent.FLAG_MUTABLE
                        )
                    } else {
                        PendingIntent.getBroadcast(
                            context, 0, alartIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    }

                    // アラーム設定
                    val calendar = Calendar.getInstance()
                    // Example: a delay of 600,000 sets the trigger time ten minutes after the
                    // current wall-clock time.
                    calendar.timeInMillis = System.currentTimeMillis()
                    calendar.add(Calendar.MILLISECOND, delay)
                    val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    // From Marshmallow the alarm is set as an alarm clock, which the system fires
                    // at the exact time even in idle mode. The activity PendingIntent is what the
                    // system opens from its alarm-clock display.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // AlarmClockとして設定
                        val actionIntent =
                            Intent().setClassName(
                                context,
                                "jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity2"
                            )
                        val netActivity: PendingIntent
                        netActivity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.getActivity(
                                context, 0, actionIntent,
                                PendingIntent.FLAG_IMMUTABLE
                            )
                        } else {
                            PendingIntent.getActivity(context, 0, actionIntent, 0)
                        }
                        am.setAlarmClock(
                            AlarmManager.AlarmClockInfo(calendar.timeInMillis, netActivity),
                            pending
                        )
                    } else {
                        // Older versions use setExact with RTC_WAKEUP, which wakes the device at
                        // the given wall-clock time.
                        am.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pending)
                    }

                    // The notification is posted or refreshed on every successful scheduling, and
                    // it carries the current check id.
                    showNotification(context)
                    return
                }

                // This runs when no offset lies in the future, so a leftover alarm and the
                // notification are removed.
                cancelAlarm(context)
            } catch (e: Exception) {
                AppState.logError("ComFuncHS setAlarmManager err! msg=" + e.message)
            }
        }

        /**
         * 連続計測開始登録
         *
         * @param context Context
         * @param challngedata 連続計測設定
         */
        fun registerChallenge(context: Context, challngedata: ChallengeData) {
            // NotificationManager
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager

            // Oreo以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // NotificationChannel Challenge
                val challengeChannel =
                    NotificationChannel(
                        "Notification_chID_challenge120",
                        context.resources.getString(StringIds.challenge_channel_name),
                        NotificationManager.IMPORTANCE_LOW
                    )
                // IMPORTANCE_LOW shows the session notification without sound. This channel must
                // exist before showNotification builds against its id, and creating it again with
                // the same id does not fail.
                notificationManager!!.createNotificationChannel(challengeChannel)
            }

            // 連続計測設定を保存
            val pref =
                PreferenceManager.getDefaultSharedPreferences(context)
            val editor = pref.edit()
            // The flag, check id, start time and five offsets are written together under the keys
            // every reader in this object uses. Renaming a key here means changing every getter
            // and clearChallenge too.
            editor.putInt("prefPelriFenExecFlg", 1)
            editor.putInt("prefPelriFenCheckID", challngedata.checkId)
            editor.putLong("prefPelriFenExecTime", challngedata.execTime)
            editor.putInt("prefHealthSeekerAlartTime1", challngedata.alarmTime1)
            editor.putInt("prefHealthSeekerAlartTime2", challngedata.alarmTime2)
            editor.putInt("prefHealthSeekerAlartTime3", challngedata.alarmTime3)
            editor.putInt("prefHealthSeekerAlartTime4", challngedata.alarmTime4)
            editor.putInt("prefHealthSeekerAlartTime5", challngedata.alarmTime5)
            // commit() returns only after the write finishes, and scheduleAlarm below then reads
            // these new values.
            editor.commit()

            // アラーム設定実施
            scheduleAlarm(context)
        }

        /**
         * 連続計測終了
         *
         * @param context Context
         */
        fun clearChallenge(context: Context) {
            // アラーム設定クリア
            val pref =
                PreferenceManager.getDefaultSharedPreferences(context)
            val editor = pref.edit()
            // After the keys are removed, readers fall back to their defaults: the flag becomes 0,
            // and the id, start time and offsets become −1. isChallengeActive then returns false
            // and isAlarmExpired returns true.
            editor.remove("prefPelriFenExecFlg")
            editor.remove("prefPelriFenCheckID")
            editor.remove("prefPelriFenExecTime")
            editor.remove("prefHealthSeekerAlartTime1")
            editor.remove("prefHealthSeekerAlartTime2")
            editor.remove("prefHealthSeekerAlartTime3")
            editor.remove("prefHealthSeekerAlartTime4")
            editor.remove("prefHealthSeekerAlartTime5")
            editor.commit()

            // アラームキャンセル
            cancelAlarm(context)
        }

        /**
         * 音鳴動停止
         */
        fun stopSound() {
            try {
                // 再生停止
                if (mediaPlayer != null) {
                    // stop() leaves the player stopped, and prepare() returns it to the prepared
                    // state so that start() could be called on it again. playSound releases and
                    // recreates the player anyway.
                    mediaPlayer!!.stop()
                    mediaPlayer!!.prepare() // 再生準備
                }

                // バイブ停止
                if (vibrateEnabled) {
                    // Vibration is cancelled only when the last playSound chose vibration. That
                    // flag is set in the same branch that assigns vibrator.
                    vibrator!!.cancel()
                }
            } catch (e: Exception) {
                AppState.logError("ComFuncHS stopSound err! msg=" + e.message)
            }
        }
        // endregion

        // region クラス

        /**
         * TimerTask - 音繰り返し停止処理用
         */
        private class SoundStopTask : TimerTask() {
            /**
             * The task runs on the Timer's own background thread, so stopSound is called off the
             * main thread.
             */
            override fun run() {
                // 音停止
                stopSound()
            }
        }
        // endregion
    }
}
