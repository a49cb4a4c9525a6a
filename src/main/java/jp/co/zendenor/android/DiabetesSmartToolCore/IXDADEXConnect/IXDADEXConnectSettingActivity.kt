package jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.db.IxdadexTable
import app.ixdadex.DeviceConstants
import app.ixdadex.IxdadexSync
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity5
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * IXDADEX Connect連携設定画面: the link's settings, opened by the settings button of
 * IXDADEXConnectActivity. It lists, for each kind the sync brings in, the device linked for it,
 * and opens the partner app's device settings and data sharing settings; the partner app comes
 * back with the settings return URL (IxdadexSync.settingUrlScheme), and the device list is read
 * again from it.
 */
class IXDADEXConnectSettingActivity : BaseActivity5() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_ixdadex_connect_setting)
        initViews()
        onReturn(intent)
    }

    override fun initViews() {
        super.initViews()
        val lines = StringBuilder()
        for (kind in intArrayOf(0, 1, 2, 5, 6)) {
            val linked = IxdadexTable.loadCollaboByCategory(kind)
            val name = if (linked.isNullOrEmpty()) getString(StringIds.ixdadex_not_linked) else linked[0].name
            lines.append(IxdadexSync.typeLabel(this, kind)).append(": ").append(name).append('\n')
        }
        (findViewById<View>(ViewIds.txt_ixdadex_links) as TextView).text = lines.toString().trim()
    }

    /** 機器設定・連携設定: opens the partner app at the chosen settings page. */
    fun BtnPartnerSetting_Click(v: View) {
        if (!IxdadexSync.isIxdadexInstalled(this)) {
            IxdadexSync.showInstallDialog(this)
            return
        }
        val step = if (v.id == ViewIds.btnDeviceSetting) DeviceConstants.SetupStep.Devicesetting else DeviceConstants.SetupStep.Cooperationsetting
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(IxdadexSync.buildIxdadexUrl(step))))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        onReturn(intent)
    }

    /** The partner app's return: its result is reported, and the device list read again. */
    private fun onReturn(intent: Intent) {
        val result = intent.data?.getQueryParameter("result") ?: return
        IxdadexSync.showErrorDialog(this, result.toInt())
        IxdadexSync.syncDeviceList(this)
        initViews()
    }
}
