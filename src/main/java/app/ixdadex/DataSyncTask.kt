/*
 * Runs one vital-data sync for a device category. The syncData getter loads the single linked
 * device, builds a time window, fetches and stores readings according to mode, then saves the
 * newest reading time. execute runs that getter on a one-thread executor and posts the result
 * string to the main thread, where the cancelled flag chooses onPostExecute or onSyncStart. Every
 * outcome, including a caught exception, comes back as a localized message string rather than
 * being thrown.
 */
package app.ixdadex

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.preference.PreferenceManager
import app.db.IxdadexTable
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.VitalData
import java.util.concurrent.Executors

/**
 * mode selects the category loaded from IxdadexTable and the sync routine: 0 blood pressure, 1
 * weight, 2 activity, 5 temperature, 6 SpO2; any other value fetches nothing and ends with
 * errNoData.
 */
class DataSyncTask(context: Context?, mode: Int) {
    private lateinit var context1: Context
    private var mode = 0
    private var cancelled = false

    /**
     * Each error code is appended to the url_err_msg text, so a second linked device yields that
     * message followed by 1001.
     */
    private val errNoDevice = 1000 //デバイス取得エラー:null
    private val errMultipleDevices = 1001 //デバイス取得エラー:複数
    private val errTimeRange = 1002 //日時エラー
    private val errNoData = 1003 //連携データ取得エラー

    private val batchSize = 20

    init {
        // context1 is assigned only for a non-null context; with null, any later read of context1
        // throws, so a non-null context is a precondition.
        if (context != null) {
            this.context1 = context
        }
        this.mode = mode
    }

    fun setCancelled(cancelValue: Boolean) {
        this.cancelled = cancelValue
        Log.d("IXDADEX_AsyncTask", "cancel:$cancelled")
    }

    val syncData: String
        get() {
            try {
                // The flag is set before any work, so the callback posted by SyncRunnable takes
                // the onSyncStart branch unless setCancelled(false) is called before it runs.
                setCancelled(true)

                //Preferenceからの読み込み
                val prefs = PreferenceManager.getDefaultSharedPreferences(context1)
                // Exactly one linked device is required: a null list gives errNoDevice, and any
                // other count, including zero, gives errMultipleDevices.
                val device_list: List<DeviceData>? = IxdadexTable.loadCollaboByCategory(mode)


                if (device_list == null) {
                    Log.d("Activity_DataEntry_err", "[ERR]device_list == null")
                    return context1.resources.getString(StringIds.url_err_msg) + errNoDevice
                } else if (device_list.size != 1) {
                    //複数デバイスの場合エラーとする
                    Log.d("Activity_DataEntry_err", "[ERR]device_list\u304c\u8907\u6570\u3042\u308a\u307e\u3059\u3002\u4e0d\u6b63\u306a\u5024")
                    return context1.resources.getString(StringIds.url_err_msg) + errMultipleDevices
                }

                // The device's note field holds the last synced time and, together with its kind,
                // sets the window start.
                val lastDate = device_list[0].note

                val deviceName = device_list[0].name!!
                Log.d("getDeviceName", deviceName)

                var startTime = IxdadexSync.createStartTime(lastDate, device_list[0].kind)
                val endTime = IxdadexSync.createEndTime(device_list[0].kind)

                // An empty or reversed window returns errTimeRange before anything is fetched.
                if (startTime >= endTime) {
                    Log.d("Activity_DataEntry_err", "[ERR]startTime >= endTime。不正な値")
                    return context1.resources.getString(StringIds.url_err_msg) + errTimeRange
                }

                // count only gates the fetch: with count 0, v_data_list stays null and the result
                // is errNoData.
                val count = IxdadexSync.countVitalData(context1, device_list[0], startTime, endTime)
                Log.d("DataCount", "$count 件のデータを取得")
                var v_data_list: ArrayList<VitalData?>? = null
                if (count > 0) {
                    if (this.mode == 0) {
                        v_data_list = IxdadexSync.fetchVitalData(context1, device_list[0], startTime, endTime)
                        IxdadexSync.logVitalData(v_data_list, device_list[0].kind)
                        IxdadexSync.syncBloodPressure(context1, v_data_list)
                    } else if (this.mode == 1) {
                        v_data_list = IxdadexSync.fetchVitalData(context1, device_list[0], startTime, endTime)
                        IxdadexSync.logVitalData(v_data_list, device_list[0].kind)
                        IxdadexSync.syncWeight(context1, v_data_list)
                    } else if (this.mode == 2) {
                        v_data_list = IxdadexSync.fetchVitalData(context1, device_list[0], startTime, endTime)
                        IxdadexSync.logVitalData(v_data_list, device_list[0].kind)

                        if(this.batchSize == 10){
                            IxdadexSync.syncActivity(context1, v_data_list, startTime, endTime, 10)
                        }else{
                            IxdadexSync.syncActivity(context1, v_data_list, startTime, endTime, 20)
                        }

                    } else if (this.mode == 5) {
                        var temp_search_time_milli: Long = 0
                        // For this model the window starts from the stored PrefTempSearchTime
                        // preference instead of startTime, and the later name update reuses that
                        // same start.
                        if (deviceName == "MC-6800B-J") {
                            temp_search_time_milli = IxdadexSync.createStartTimeLocal(
                                prefs.getString(
                                    "PrefTempSearchTime", ""
                                )
                            )
                            v_data_list = IxdadexSync.fetchVitalData(context1, device_list[0], temp_search_time_milli, endTime)
                            IxdadexSync.logVitalData(v_data_list, device_list[0].kind)

                            IxdadexSync.syncTemperature(context1, v_data_list)
                            // The !! requires fetchVitalData to have returned a list; a null here
                            // throws and ends in the generic failure message.
                            IxdadexSync.updateTempDeviceNames(
                                context1,
                                device_list[0].serial,
                                temp_search_time_milli,
                                v_data_list!!
                            )
                        } else {
                            v_data_list = IxdadexSync.fetchVitalData(context1, device_list[0], startTime, endTime)
                            IxdadexSync.logVitalData(v_data_list, device_list[0].kind)
                            IxdadexSync.syncTemperature(context1, v_data_list)
                        }
                    } else if (this.mode == 6) {
                        v_data_list = IxdadexSync.fetchVitalData(context1, device_list[0], startTime, endTime)
                        IxdadexSync.logVitalData(v_data_list, device_list[0].kind)
                        IxdadexSync.syncSpo2(context1, v_data_list)
                    }
                }

                if (v_data_list == null) {
                    Log.d("IXDADEX_AsyncTask", "[ERR]v_data_list == null")
                    return context1.resources.getString(StringIds.url_err_msg) + errNoData
                } else {
                    // The last element is taken as the newest reading; an empty list makes the
                    // index -1 throw, and the catch turns that into the generic failure message.
                    val _lastTime = v_data_list[v_data_list.size - 1]!!.startDate //最新の連携済みの時間

                    // A zero time skips the database update and falls through to the failure
                    // message.
                    if (_lastTime == 0L) {
                        Log.d("IXDADEX_AsyncTask", "[ERR]UpdateIXDADEXData_COL_LAST_TIME")
                    } else {
                        //OMRONの最終連携完了地点の更新を行う
                        if (IxdadexTable.updateLastTime(device_list[0], _lastTime, AppState.mainDb)) {
                            Log.d("IXDADEX_AsyncTask", "UpdateIXDADEXData_COL_LAST_TIME_OK")

                            //連携完了後に次回の検索時間を保存する
                            if (this.mode == 5 && deviceName == "MC-6800B-J") {
                                // The next temperature search time is stored only after the
                                // database update has succeeded, so a failed run starts again from
                                // the old preference.
                                val editor = prefs.edit()
                                editor.putString(
                                    "PrefTempSearchTime",
                                    IxdadexSync.latestTempDate(device_list[0].serial)
                                )
                                editor.apply()
                            }


                            return context1.resources.getString(StringIds.data_send_success_info)
                        }
                        Log.d("IXDADEX_AsyncTask", "UpdateIXDADEXData_COL_LAST_TIME_NG")
                    }
                }
            } catch (e: Exception) {
                e.message
                Log.d("IXDADEX_AsyncTask", "Exception:" + e.message)
            }
            // Reached for a zero last time, a failed update or any caught exception.
            return context1.resources.getString(StringIds.dalvaren_datasyncNGmessage)
        }

    /**
     * Runs on the executor thread; handler targets the main looper, so whichever callback is
     * chosen runs on the UI thread.
     */
    private inner class SyncRunnable : Runnable {
        private var result: String? = null
        private val handler = Handler(Looper.getMainLooper())

        override fun run() {
            result = syncData
            handler.post {
                Log.d("IXDADEX_AsyncTask", "run :$cancelled")
                if (!cancelled) {
                    onPostExecute(result)
                } else {
                    onSyncStart()
                }
            }
        }
    }

    /**
     * onSyncCleanup runs first on the caller's thread. Each call creates its own executor, and
     * shutdown lets the submitted task finish while refusing any new work.
     */
    fun execute(){
        onSyncCleanup()
        val executor = Executors.newSingleThreadExecutor()
        executor.submit(SyncRunnable())
        executor.shutdown()
    }

    fun onSyncStart(){
    }
    fun onPostExecute(result : String?){
        Log.d("IXDADEX_AsyncTask", "onPostExecute:$result")
    }
    fun onSyncCleanup(){
    }
}
