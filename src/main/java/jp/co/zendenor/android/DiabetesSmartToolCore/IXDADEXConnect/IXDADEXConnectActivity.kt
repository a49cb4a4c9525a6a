/*
 * Shows the user's registered devices, grouped by category, as a list in which each device's
 * linking can be switched on or off. initViews binds the views, reads the default preferences and
 * calls loadDeviceList. loadDeviceList merges a bundled JSON model list with rows from
 * IxdadexTable into DeviceItem rows, then appends a final row for adding a new device. Toggle
 * clicks write the link flag to IxdadexTable and change IxdadexSync settings, and they go through
 * showConfirmDialog first when another device in the same category is already linked. A click on
 * the last row opens a registration URL, and when a URI brings the user back, onNewIntent reads
 * its query parameters, records a successful link and rebuilds the screen through initViews.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.preference.PreferenceManager
import app.db.IxdadexTable
import app.ixdadex.DeviceConstants
import app.ixdadex.DeviceData
import app.ixdadex.DeviceInfo2
import app.ixdadex.DeviceItem
import app.ixdadex.DeviceListAdapter
import app.ixdadex.IxdadexSync
import helpers.AppInitializer
import java.io.IOException
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity5
import jp.co.zendenor.android.DiabetesSmartToolCore.StatusDialog
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import org.json.JSONObject

/**
 * IXDADEX Connect連携画面
 */
class IXDADEXConnectActivity : BaseActivity5() {
    
    /**
     * Bound in initViews, and its adapter is replaced on every loadDeviceList call.
     */
    private lateinit var listView_Device: ListView
    private lateinit var BtnBack: TextView
    private lateinit var btnSetting: Button
    
    // デバイスリスト
    private var devicesType0: ArrayList<DeviceData>? = null
    /**
     * Each field holds the rows IxdadexTable returned for one category number. It is null when the
     * table returned null, and loadDeviceList then skips that category.
     */
    private var devicesType1: ArrayList<DeviceData>? = null
    private var devicesType2: ArrayList<DeviceData>? = null
    private var devicesType5: ArrayList<DeviceData>? = null
    private var devicesType6: ArrayList<DeviceData>? = null
    
    /**
     * Display rows in adapter order, rebuilt from scratch by each loadDeviceList. Its last element
     * is the add-new row, which onItemClick finds by the position listItems.size - 1.
     */
    private lateinit var listItems: ArrayList<DeviceItem>
    
    companion object {
        // Shared by every instance of the activity. It is set in initViews and used only to store
        // a flag before the registration URL is opened.
        private var preferences: SharedPreferences? = null
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // App-wide initialization runs before the layout is inflated and before initViews
            // looks up its views.
            AppInitializer.initialize(this@IXDADEXConnectActivity)
            setContentView(LayoutIds.activity_ixdadex_connect)
            initViews()
        } catch (e: Exception) {
            e.message
        }
    }
    
    /**
     * Also called again from onNewIntent, so each step here must be repeatable: views are found
     * again, preferences are read again, the list is rebuilt and both listeners are set again.
     */
    override fun initViews() {
        try {
            super.initViews()
            listView_Device = findViewById<View>(ViewIds.listView_Device) as ListView
            BtnBack = findViewById<View>(ViewIds.BtnBack) as TextView
            btnSetting = findViewById<View>(ViewIds.btnSetting) as Button
            preferences = PreferenceManager.getDefaultSharedPreferences(this)
            loadDeviceList()
            // Method references adapt the private handlers to the listener interfaces.
            listView_Device.onItemClickListener = AdapterView.OnItemClickListener(::onItemClick)
            listView_Device.onItemLongClickListener = AdapterView.OnItemLongClickListener(::onItemLongClick)
        } catch (e: Exception) {
            e.message
        }
    }
    
    /**
     * デバイスリスト読み込み
     */
    private fun loadDeviceList() {
        try {
            // Stays empty if the asset cannot be read. The contains checks below are then false
            // for any non-empty device name, so stored names are shown unchanged.
            var jsonFileString = ""
            // Model entries parsed from the asset. They are passed to IxdadexSync.lookupName to
            // turn a stored device name into a display name.
            val dev = ArrayList<DeviceInfo2>()
            
            try {
                // Reads the whole asset into one string, and use closes the reader even if reading
                // fails.
                jsonFileString = resources.assets.open("OMRONdeviceList.json").bufferedReader().use { it.readText() }
                val jsonObj = JSONObject(jsonFileString)
                // Each entry must carry list_id, category_no, model_name and brand_name. A missing
                // key raises a JSONException, which is not an IOException, so it reaches the outer
                // catch and no list is shown.
                val sampleArray = jsonObj.getJSONArray("device")
                for (i in 0 until sampleArray.length()) {
                    val row = sampleArray.getJSONObject(i)
                    val item = DeviceInfo2()
                    item.listId = row.getInt("list_id")
                    item.categoryNo = row.getInt("category_no")
                    item.modelName = row.getString("model_name")
                    item.brandName = row.getString("brand_name")
                    dev.add(item)
                }
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            
            // Only categories 0, 1, 2, 5 and 6 are loaded, and each call replaces the list kept
            // from any previous load.
            devicesType0 = IxdadexTable.loadRegisteredByCategory(0)
            devicesType1 = IxdadexTable.loadRegisteredByCategory(1)
            devicesType2 = IxdadexTable.loadRegisteredByCategory(2)
            devicesType5 = IxdadexTable.loadRegisteredByCategory(5)
            devicesType6 = IxdadexTable.loadRegisteredByCategory(6)
            
            // Only logged. Building continues, so the list still ends up with just the add-new
            // row.
            if (devicesType0 == null && devicesType1 == null && devicesType2 == null && devicesType5 == null && devicesType6 == null) {
                Log.i("[err]", "CreateInit_ERR_DeviceList ALL NULL")
            }
            
            listItems = ArrayList()
            // Prefix for each row's second text, followed by the device's numeric status. For
            // example, a status of 1 gives the label text followed by ": 1".
            val userLabel = getString(StringIds.ixdadex_item_label) + ": "
            
            if (devicesType0 != null) {
                for (i in devicesType0!!.indices) {
                    val data = devicesType0!![i]
                    val bm = BitmapFactory.decodeResource(resources, DrawableIds.ixdadex_category0_icon)
                    
                    // The lookup is used only when the stored name occurs anywhere in the raw JSON
                    // text as a substring, not only as a model name. Otherwise the stored name is
                    // shown as is.
                    val resolvedName = if (jsonFileString.contains(data.name)) {
                        IxdadexSync.lookupName(data.name, dev)
                    } else {
                        data.name
                    }
                    val userText = userLabel + data.status.toString()
                    // The row keeps serial, raw name and status so the click handlers can pass
                    // them back to IxdadexTable.
                    listItems.add(DeviceItem(bm, resolvedName!!, userText, data.recordCount, data.serial, data.name, data.status))
                    
                    // A recordCount of exactly 1 switches the category's settings on in
                    // IxdadexSync each time the list loads. Categories 0, 1, 2 and 5 repeat this
                    // pattern with their own number and icon.
                    if (data.recordCount == 1) {
                        IxdadexSync.enableIxdadexSettings(this, 0)
                    }
                }
            }
            
            if (devicesType1 != null) {
                for (i in devicesType1!!.indices) {
                    val data = devicesType1!![i]
                    val bm = BitmapFactory.decodeResource(resources, DrawableIds.ixdadex_category1_icon)
                    
                    val resolvedName = if (jsonFileString.contains(data.name)) {
                        IxdadexSync.lookupName(data.name, dev)
                    } else {
                        data.name
                    }
                    val userText = userLabel + data.status.toString()
                    listItems.add(DeviceItem(bm, resolvedName!!, userText, data.recordCount, data.serial, data.name, data.status))
                    
                    if (data.recordCount == 1) {
                        IxdadexSync.enableIxdadexSettings(this, 1)
                    }
                }
            }
            
            if (devicesType2 != null) {
                for (i in devicesType2!!.indices) {
                    val data = devicesType2!![i]
                    val bm = BitmapFactory.decodeResource(resources, DrawableIds.ixdadex_category2_icon)
                    
                    val resolvedName = if (jsonFileString.contains(data.name)) {
                        IxdadexSync.lookupName(data.name, dev)
                    } else {
                        data.name
                    }
                    val userText = userLabel + data.status.toString()
                    listItems.add(DeviceItem(bm, resolvedName!!, userText, data.recordCount, data.serial, data.name, data.status))
                    
                    if (data.recordCount == 1) {
                        IxdadexSync.enableIxdadexSettings(this, 2)
                    }
                }
            }
            
            if (devicesType5 != null) {
                for (i in devicesType5!!.indices) {
                    val data = devicesType5!![i]
                    val bm = BitmapFactory.decodeResource(resources, DrawableIds.ixdadex_category5_icon)
                    
                    val resolvedName = if (jsonFileString.contains(data.name)) {
                        IxdadexSync.lookupName(data.name, dev)
                    } else {
                        data.name
                    }
                    val userText = userLabel + data.status.toString()
                    listItems.add(DeviceItem(bm, resolvedName!!, userText, data.recordCount, data.serial, data.name, data.status))
                    
                    if (data.recordCount == 1) {
                        IxdadexSync.enableIxdadexSettings(this, 5)
                    }
                }
            }
            
            // Category 6 rows are built the same way, but they never call enableIxdadexSettings.
            if (devicesType6 != null) {
                for (i in devicesType6!!.indices) {
                    val data = devicesType6!![i]
                    val bm = BitmapFactory.decodeResource(resources, DrawableIds.ixdadex_category6_icon)
                    
                    val resolvedName = if (jsonFileString.contains(data.name)) {
                        IxdadexSync.lookupName(data.name, dev)
                    } else {
                        data.name
                    }
                    val userText = userLabel + data.status.toString()
                    listItems.add(DeviceItem(bm, resolvedName!!, userText, data.recordCount, data.serial, data.name, data.status))
                }
            }
            
            // 新規登録アイテムを追加
            val bm = BitmapFactory.decodeResource(resources, DrawableIds.ixdadex_add_icon)
            val dName = getString(StringIds.ixdadex_setting_new)
            val dName1 = getString(StringIds.ixdadex_device_add)
            // The add-new row has an empty serial and name and placeholder counts. onItemClick
            // recognises it by its position, not by these values.
            listItems.add(DeviceItem(bm, dName, dName1, -999, "", "", -999))
            
            val adapter = DeviceListAdapter(this, LayoutIds.list_device_item, listItems)
            listView_Device.adapter = adapter
            listView_Device.setScrollingCacheEnabled(false)
        } catch (e: Exception) {
            Log.e("loadDeviceList", "device list load failed", e)
        }
    }
    
    /**
     * アイテムクリック処理
     */
    private fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The id argument is compared with view IDs to tell which part of the row was clicked.
        // Both checks below run, one after the other.
        val item = parent.getItemAtPosition(position) as DeviceItem
        
        // 連携トグルが押された場合
        if (id == ViewIds.switch_ixdadex_item.toLong()) {
            val chk = view.findViewById<View>(ViewIds.switch_ixdadex_item) as ToggleButton
            Log.i("onItemClick", "chk:" + chk.isChecked)
            // The toggle's state after the click becomes the new link flag: 1 when on, 0 when off.
            val status = if (chk.isChecked) 1 else 0
            
            val deviceType = IxdadexSync.deviceTypeCode(item.name)
            // Number of devices already linked in the same category, used to decide whether
            // switching on needs confirmation.
            val cnt = IxdadexTable.countCollaboByCategory(deviceType)
            
            // Switching off clears this device's stored last time before the flag is written.
            if (!chk.isChecked) {
                IxdadexTable.clearLastTime(AppState.mainDb, item.serial, item.name, item.userId)
            }
            
            // Category 6 never has its settings cleared or enabled here, matching loadDeviceList.
            if ((deviceType == 2 || deviceType == 0 || 
                    deviceType == 1 || deviceType == 5) && !chk.isChecked) {
                IxdadexSync.clearIxdadexSettings(this, deviceType)
            }
            
            // For example, switching a category 1 device on while another category 1 device is
            // linked (cnt 1) opens the dialog and writes nothing yet. Switching it off, or
            // switching on with cnt 0, writes the flag at once.
            if (cnt > 0 && chk.isChecked) {
                showConfirmDialog(deviceType, item, status)
            } else {
                IxdadexTable.updateCollaboFlag(AppState.mainDb, item.serial, item.name, item.userId, status)
                
                if ((deviceType == 2 || deviceType == 0 || 
                        deviceType == 1 || deviceType == 5) && chk.isChecked) {
                    IxdadexSync.enableIxdadexSettings(this, deviceType)
                }
            }
            
            (parent.adapter as DeviceListAdapter).notifyDataSetChanged()
        }
        
        if (id == ViewIds.layout_device_item.toLong()) {
            // Only the last row, the add-new row, reacts to this id. Nothing happens when
            // buildIxdadexUrl gives null or an empty string.
            if (position == listItems.size - 1) {
                Log.i("onItemClick", "layout_device_item")
                val url = IxdadexSync.buildIxdadexUrl(DeviceConstants.SetupStep.Deviceregist)
                if (url != null && url.isNotEmpty()) {
                    val uri = Uri.parse(url)
                    if (preferences != null) {
                        val editor = preferences!!.edit()
                        // Written before leaving the app for the external viewer, and this is the
                        // only place it is set.
                        editor.putBoolean("PrefIXDADEXConnectDisp", true)
                        editor.apply()
                    }
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            }
        }
    }
    
    /**
     * アイテム長押し処理
     */
    private fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        return false
    }
    
    /**
     * 確認ダイアログ表示
     */
    fun showConfirmDialog(deviceType: Int, item: DeviceItem, status: Int) {
        // Nothing is written until the user answers. Yes clears the category's links and then
        // links this device; No resets the item's status to 0. Both answers reload the list so the
        // toggles match the table again.
        try {
            val builder = AlertDialogFactory.createAlertDialog(this@IXDADEXConnectActivity)
            
            var kind: String? = null
            // Picks the category name that begins the confirmation message, which is then followed
            // by the shared confirm text.
            when (deviceType) {
                0 -> { kind = getString(StringIds.ixdadex_category0) }
                1 -> { kind = getString(StringIds.ixdadex_category1) }
                2 -> { kind = getString(StringIds.ixdadex_category2) }
                5 -> { kind = getString(StringIds.ixdadex_category5) }
                6 -> { kind = getString(StringIds.ixdadex_category6) }
            }
            
            kind += getString(StringIds.ixdadex_switch_confirm)
            
            builder
                    .setTitle(getString(StringIds.confirm_title))
                    .setMessage(kind)
                    .setPositiveButton(getString(StringIds.button_yes), DialogInterface.OnClickListener { dialog, _ ->
                        IxdadexTable.clearCollaboByCategory(AppState.mainDb, deviceType)
                        // Runs after the category is cleared, so the clear cannot undo the flag
                        // just set for this device.
                        IxdadexTable.updateCollaboFlag(AppState.mainDb, item.serial, item.name, item.userId, status)
                        
                        // Categories 0, 1, 2 and 5 get their settings enabled here, the same set
                        // as in onItemClick.
                        if (deviceType == 0 || deviceType == 1 || 
                                deviceType == 2 || deviceType == 5) {
                            IxdadexSync.enableIxdadexSettings(this, deviceType)
                        }
                        
                        loadDeviceList()
                    })
                    .setNegativeButton(getString(StringIds.button_no), DialogInterface.OnClickListener { dialog, _ ->
                        item.status = 0
                        // listItems is rebuilt from the table anyway, so the toggle shows the
                        // stored state rather than the user's click.
                        loadDeviceList()
                    })
                    .show()
        } catch (e: Exception) {
            e.message
        }
    }
    
    /**
     * 戻るボタンクリック
     */
    override fun BtnBack_Click(v: View) {
        try {
            // The handler can be bound to several views; it finishes the activity only for the
            // back button.
            if (v == BtnBack) {
                finish()
            }
        } catch (e: Exception) {
            // 例外処理
        }
    }
    
    /**
     * 設定ボタンクリック
     */
    fun BtnSetting_Click(v: View?) {
        try {
            if (v == btnSetting) {
                val intent = Intent(Intent.ACTION_MAIN)
                // Targets the setting screen by class name within the app package, started in a
                // new task.
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect.IXDADEXConnectSettingActivity")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@IXDADEXConnectActivity.startActivity(intent)
            }
        } catch (e: Exception) {
            e.message
        }
    }
    
    /**
     * ヘルプボタンクリック
     */
    @SuppressLint("ObsoleteSdkInt")
    fun Help_OnClick(v: View) {
        try {
            // Sizes the help dialog to 90% of the usable window width and 80% of its height. For
            // example, a usable area of 1080 by 2400 gives 972 by 1920.
            val wm = this.getSystemService(WINDOW_SERVICE) as WindowManager
            
            var dialogMaxWidth: Int
            var dialogMaxHeight: Int
            
            // On API 30 and later, the window bounds minus the navigation bar and display cutout
            // insets are used; older versions use the full display size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = wm.currentWindowMetrics
                val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
                val insetsWidth = insets.right + insets.left
                val insetsHeight = insets.top + insets.bottom
                val bounds = windowMetrics.bounds
                dialogMaxWidth = bounds.width() - insetsWidth
                dialogMaxHeight = bounds.height() - insetsHeight
            } else {
                val windowSize = Point()
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay?.getSize(windowSize)
                dialogMaxWidth = windowSize.x
                dialogMaxHeight = windowSize.y
            }
            
            val statusDialog = StatusDialog(this@IXDADEXConnectActivity)
            statusDialog.setDialogWidth((dialogMaxWidth * 0.9).toInt())
            statusDialog.setDialogHeight((dialogMaxHeight * 0.8).toInt())
            val layoutLeft = findViewById<View>(ViewIds.layout_help) as LinearLayout
            val layoutRight = findViewById<View>(ViewIds.image_help) as ImageView
            
            // The status code is set only when the clicked view is one of the two help views.
            // Otherwise the dialog is shown without it.
            if (v == layoutLeft || v == layoutRight) {
                statusDialog.setStatusCode(36)
            }
            statusDialog.show()
        } catch (e: Exception) {
            // 例外処理
        }
    }
    
    /**
     * Handles the return from the registration URL. setIntent makes later getIntent calls see this
     * intent rather than the one that started the activity.
     */
    override fun onNewIntent(intent: Intent) {
        try {
            super.onNewIntent(intent)
            setIntent(intent)
            
            val mUri = intent.data
            if (mUri != null) {
                val TAG = "onNewIntent"
                Log.d(TAG, "MainActivity onNewIntent() mUri = $mUri")
                
                val result = mUri.getQueryParameter("result")
                val displayName = mUri.getQueryParameter("displayName")
                val deviceType = mUri.getQueryParameter("deviceType")
                val userId = mUri.getQueryParameter("userId")
                val serialId = mUri.getQueryParameter("serialId")
                
                Log.d(TAG, """
                            【URLスキームで戻ってきた結果】
                            Result   = $result
                            deviceType    = $deviceType
                            displayName    = $displayName
                            userId   = $userId
                            serialId = $serialId
                            
                            """.trimIndent())
                
                // result must be present and numeric. Otherwise an exception is thrown and caught,
                // and the screen is not rebuilt.
                val res = Integer.valueOf(result!!)
                // The error dialog and the device list sync run for every result, before the
                // success check.
                IxdadexSync.showErrorDialog(this@IXDADEXConnectActivity, res)
                IxdadexSync.syncDeviceList(this@IXDADEXConnectActivity)
                
                // A result of 0 with a non-empty deviceType links the returned device only if no
                // device in its category is linked yet (cnt 0). Otherwise the existing link stays
                // and no confirmation is asked.
                if (result.toInt() == 0 && deviceType != "" && deviceType != null) {
                    val deviceTypeInt = IxdadexSync.deviceTypeCode(deviceType)
                    val cnt = IxdadexTable.countCollaboByCategory(deviceTypeInt)
                    
                    if (cnt <= 0) {
                        // The deviceType text is stored as the device name, the same field that
                        // onItemClick passes as item.name. userId must be present and numeric.
                        IxdadexTable.updateCollaboFlag(AppState.mainDb, serialId, deviceType, userId!!.toInt(), 1)
                        
                        if (deviceTypeInt == 0 || deviceTypeInt == 1 ||
                                deviceTypeInt == 2 || deviceTypeInt == 5) {
                            IxdadexSync.enableIxdadexSettings(this, deviceTypeInt)
                        }
                    }
                }
                
                // Empties the old lists before initViews, whose loadDeviceList then replaces each
                // field with a freshly loaded list.
                devicesType0?.clear()
                devicesType1?.clear()
                devicesType2?.clear()
                devicesType5?.clear()
                devicesType6?.clear()
                initViews()
            }
        } catch (e: Exception) {
            e.message
        }
    }
}
