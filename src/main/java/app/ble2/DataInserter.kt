/*
 * Turns device JSON into activity rows in the main database. insertWalkData15min parses per-minute
 * step counts for one day and sums them into 15-minute slots. For each slot it computes an
 * activity value with calcKilocalories and inserts or updates one ActivityExtDb row.
 * insertTotalData builds the day record for a date from the stored slot rows of that date, summing
 * their step and value, and inserts or updates one ActivityExtDayRecord. Both methods catch every
 * exception, log it and return without rethrowing.
 */
package app.ble2

import app.db.ActivityExtDayRecord
import app.db.ActivityExtDb
import app.walk.WalkDayData
import device.protocol.TotalInfo
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class DataInserter {

    companion object {
        /**
         * Multipliers read through getBucketValue when calcKilocalories computes the stride.
         */
        private val stepBuckets = arrayOf(
                0,
                24,
                40,
                52,
                68,
                72
        )

        /**
         * Chains height times the bucket value, then steps, weight and steps again through fixed
         * divisors. With steps 1000, height 170, weight 60 and bucket value 40, the steps give
         * stride 6800, calc 68, distance 4080, activity 5100 and a result of 5.1. Zero steps give
         * 0.0.
         */
        private fun calcKilocalories(steps: Int, height: Double, weight: Double): Double {
            val stride = height * getBucketValue(steps)
            val calc = stride * steps.toDouble() / 100000.0
            val distance = calc * weight
            val activity: Double = distance * steps.toDouble() / 800.0
            val kilocal = activity / 1000.0
            AppState.logError("Kilo calorie: $kilocal")
            return kilocal
        }

        private fun getBucketValue(step: Int): Int {
            return stepBuckets[2]
        }

        fun insertTotalData(data: String, height: Double, weight: Double) {
            AppState.logError("insertTotalData")
            try {
                val tmp = GsonHelper.parseJson(data, TotalInfo::class.java)

                /*
                 * データが存在しない場合はINSERTし、存在する場合はUPDATEする。
                 */
                val activityExtDay = ActivityExtDayRecord()
                // Formats total, typeCode and subType as four, two and two zero-padded digits, so
                // 7, 3 and 5 give "00070305". That string is the record key and is also the date
                // used below to look up slot rows.
                tmp.let { info ->
                    val date = String.format("%04d%02d%02d", info.total, info.typeCode, info.subType)

                    var entryDate = date

                    //同期日時
                    val syncEntDate = SimpleDateFormat("yyyyMMddHHmmssSSS")
                    // The sync timestamp is taken in GMT with millisecond precision, so it does
                    // not depend on the phone's time zone.
                    syncEntDate.timeZone = TimeZone.getTimeZone("GMT")
                    val df = Calendar.getInstance(TimeZone.getTimeZone("GMT")).time
                    val syncEntDatetime = syncEntDate.format(df)

                    var dataKbn = 7
                    var deviceId = 1
                    var devicecClassCode = 0
                    var deviceCode = 0
                    var dalvarenSend = 1
                    var deleteFlag = 0
                    activityExtDay.date = entryDate
                    activityExtDay.sourceName = syncEntDatetime
                    activityExtDay.deviceId = dataKbn
                    activityExtDay.subId = deviceId
                    activityExtDay.sourceDeviceName = devicecClassCode
                    activityExtDay.timeKbn = deviceCode
                    activityExtDay.dalvarenSend = dalvarenSend
                    activityExtDay.deleteFlg = deleteFlag
                }


                //当日のレコードを集計
                val temp = ActivityExtDb()
                var step = 0
                var value = 0.0
                val entries = ArrayList<ActivityExtDb>()
                // Loads the slot rows stored for this date, which are the rows insertWalkData15min
                // writes, and sums their steps and values. With no rows, both totals stay zero.
                temp.loadDayEntries(
                    activityExtDay.date,
                    entries
                )
                for (rec in entries) {
                    step += rec.step
                    value += rec.value
                }
                activityExtDay.step = step
                activityExtDay.value = value

                AppState.logError(
                    "[DATASET Total] ENTRY_DATE:" + activityExtDay.date + ", ACTIVITY:" + activityExtDay.value + ", STEP:" + activityExtDay.step + ", SYNC_ENT_DATETIME:" + activityExtDay.sourceName + ", DATA_KBN:" + activityExtDay.deviceId + ", TIME_KBN:" + activityExtDay.subId + ", DEVICE_ID:" + activityExtDay.sourceDeviceName + ", SUB_ID:" + activityExtDay.timeKbn + ", DELETE_FLAG:" + activityExtDay.deleteFlg + ", DALVAREN_SEND:" + activityExtDay.dalvarenSend
                );

                //レコードの存在チェック
                val temp2 = ActivityExtDayRecord()
                // Loads any stored day record for the date. If its date does not match, no record
                // exists and this one is inserted. Otherwise the stored record is updated with the
                // new totals.
                temp2.loadByDate(activityExtDay.date)
                if (temp2.date != activityExtDay.date) {
                    //レコードが存在しない場合はINSERT
                    activityExtDay.insertRecord(AppState.mainDb)
                } else {
                    //レコードが存在する場合はUPDATE
                    activityExtDay.updateRecord(AppState.mainDb)
                }
            } catch (e: Exception) {
                // Any failure, from parsing to the database write, is only logged, and the caller
                // gets no signal.
                AppState.logError(e.message)
                e.printStackTrace()
            }
        }

        /**
         * Parses a WalkDayData whose minuteSteps holds one step count per minute from midnight.
         * Every 15 minutes it writes a row carrying the steps of the 15 minutes before that time.
         */
        fun insertWalkData15min(data: String, height: Double, weight: Double, serialNo: String) {
            AppState.logError("insertWalkData15minJustAfterConnect")
            try {
                val tmp = GsonHelper.parseJson(data, WalkDayData::class.java)
                tmp.let { info ->
                    var step = 0
                    // entryTime is the minute of day of the current list element. step holds the
                    // steps summed since the last written slot.
                    var entryTime = 0
                    val steps = mutableListOf<Int>()
                    steps.addAll(info.minuteSteps)
                    // A closing minute, so that the slot ending the list (2400 for a whole day) is
                    // written too.
                    if (steps.isNotEmpty()) steps.add(0)
                    val date = String.format("%04d%02d%02d", info.year, info.month, info.day)

                    //現在時刻を取得
                    val clientDatetimeCal = Calendar.getInstance()
                    //今日の全ての分数を取得する
                    val tempTime =
                        clientDatetimeCal.get(Calendar.HOUR_OF_DAY) * 60 + clientDatetimeCal.get(Calendar.MINUTE)
                    //15分毎にしたいので直近の00, 15, 30, 45の時刻にする
                    val finishTimeMin = tempTime - (tempTime % 15)

                    //1日の歩数リストをループ
                    for (num in steps) {
                        //当日の場合は現在時刻までのデータのみを格納する
                        val isToday = if (info.year == clientDatetimeCal.get(Calendar.YEAR)) {
                            // Calendar.MONTH counts from zero, hence the +1 before comparing with
                            // the one-based month in the data.
                            info.month == clientDatetimeCal.get(Calendar.MONTH) + 1 &&
                                info.day == clientDatetimeCal.get(Calendar.DAY_OF_MONTH)
                        } else {
                            false
                        }
                        // For today's data, slots after the latest quarter-hour are not written.
                        // At 10:37, tempTime is 637 and finishTimeMin is 630. The loop stops when
                        // entryTime reaches 631, so the last row is at 1030. Earlier days are
                        // written in full.
                        if (isToday && (entryTime > finishTimeMin)) {
                            break
                        }
                        //15で割り切れる数のときにDBに登録
                        if (entryTime % 15 == 0) {
                            // The slot check runs before this minute's steps are added, so each
                            // row holds the preceding 15 minutes. Ten steps in each of minutes 0
                            // to 14 give a row at 0015 with step 150, and the row at 0000 always
                            // has step 0.
                            val activityExt = ActivityExtDb()
                            // Time is HHmm, so entryTime 75 gives "0115".
                            val time = String.format("%02d%02d", entryTime / 60, entryTime % 60)
                            val sdf = SimpleDateFormat("yyyyMMddHHmmssSSS")
                            sdf.timeZone = TimeZone.getTimeZone("GMT")
                            val df = Calendar.getInstance(TimeZone.getTimeZone("GMT")).time
                            val syncEntDatetime = sdf.format(df)

                            val dataKbn = 7
                            val deviceId = 1
                            val devicecClassCode = 0
                            val deviceCode = 0
                            val dalvarenSend = 1
                            val deleteFlag = 0
                            val sourceName = "VENDOR1"
                            val deviceName = "i6HRC"
                            val deviceSerial = serialNo
                            activityExt.date = date
                            activityExt.time = time
                            // The activity value comes from the slot's summed steps, so it must be
                            // set before step is reset below.
                            activityExt.value = calcKilocalories(
                                step,
                                height,
                                weight
                            )
                            activityExt.step = step
                            activityExt.sourceName = syncEntDatetime
                            activityExt.deviceId = dataKbn
                            activityExt.subId = deviceId
                            activityExt.sourceDeviceName = devicecClassCode
                            activityExt.timeKbn = deviceCode
                            activityExt.dalvarenSend = dalvarenSend
                            activityExt.deleteFlg = deleteFlag
                            activityExt.sourceName2 = sourceName
                            activityExt.sourceDeviceName2 = deviceName
                            activityExt.sourceDeviceSerial = deviceSerial
                            //歩数をリセット
                            step = 0

                            AppState.logError(
                                "[DATASET 15min] ENTRY_DATE:" + activityExt.date + ", ENTRY_TIME:" + activityExt.time + ", ACTIVITY:" + activityExt.value + ", STEP:" + activityExt.step + ", SYNC_ENT_DATETIME:" + activityExt.sourceName + ", DATA_KBN:" + activityExt.deviceId + ", TIME_KBN:" + activityExt.subId + ", DEVICE_ID:" + activityExt.sourceDeviceName + ", SUB_ID:" + activityExt.timeKbn + ", DELETE_FLAG:" + activityExt.deleteFlg + ", DALVAREN_SEND:" + activityExt.dalvarenSend + ", SOURCE_NAME:" + activityExt.sourceName2 + ", DEVICE_NAME:" + activityExt.sourceDeviceName2 + ", DEVICE_SERIAL:" + activityExt.sourceDeviceSerial
                            );

                            //レコードの存在チェック
                            val temp = ActivityExtDb()
                            // Looks up a stored row for this date and time to choose between
                            // insert and update.
                            temp.loadByDateTime(
                                activityExt.date,
                                activityExt.time
                            )
                            if (temp.date != activityExt.date && temp.time != activityExt.time) {
                                //レコードが存在しない場合はINSERT
                                activityExt.insertRecord(AppState.mainDb)
                            } else {
                                //レコードが存在する場合はUPDATE
                                activityExt.updateRecord(AppState.mainDb)
                            }
                        }
                        //最後にインクリメント
                        step += num
                        entryTime++
                    }
                }
            } catch (e: Exception) {
                AppState.logError(e.message)
                e.printStackTrace()
            }
        }
    }
}
