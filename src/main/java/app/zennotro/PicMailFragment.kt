/*
 * Shows one stored foot picture, chosen by the "MeasID" argument, together with its date and time,
 * and lets the user share it by email or delete it. onCreate reads the id, and onViewCreated binds
 * the views and adjusts the host activity's sort and delete buttons. onStart wires the click
 * handlers, and onResume loads the record and draws it. The loaded record is kept in measurement
 * so that sendMail can export its picture bytes later, while deletion builds a fresh record
 * holding only the id. The delete-done and mail-error dialogs both finish the activity when
 * acknowledged.
 */
package app.zennotro

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import app.db.ZennoTroRecord
import app.fileexport.ImageFileExporter

import java.util.Calendar

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.BitmapLoader
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic.PicDispActivity

//-----------------------------------------
//足画像の共有（メール送信）
//-----------------------------------------
class PicMailFragment : Fragment() {


    //各画面ラベル、ボタン、コンボなど
    private lateinit var btnMailSend : Button              //メール送信ボタン

    /**
     * Receives the picture decoded to the display width in showPicture.
     */
    private lateinit var imgPic      : ImageView

    private lateinit var lblDateYear : TextView            //日付ヘッダ（年月）
    private lateinit var lblDateDay  : TextView            //日付（日付）
    private lateinit var lblDateYoubi: TextView            //日付（曜日）
    private lateinit var lblDateTime : TextView            //日付（時刻）
    private lateinit var btnPicDate  : LinearLayout        //日付ヘッダ（日付選択）
    private lateinit var btnPicTime  : LinearLayout        //日付ヘッダ（時刻選択）

    /**
     * Defaults to 0 and is replaced in onCreate, before any view exists; both the display and
     * delete paths use it.
     */
    private var measId : Int = 0
    /**
     * Stays null until showPicture runs in onResume, so sendMail passes measurement?.picData as
     * null if it runs before then.
     */
    private var measurement : ZennoTroRecord? = null

    companion object {
        /**
         * Lives in the companion, so every instance of this fragment shares it; it is set in
         * setBinding, and sendMail dereferences it with !!, which relies on setBinding having run
         * first.
         */
        private var prefs : SharedPreferences? = null
    }

    /**
     * Must be called with the inflated fragment view; it also changes the static buttons owned by
     * PicDispActivity.
     */
    fun setBinding(mainView : View) {

        btnMailSend  = mainView.findViewById(ViewIds.btnMailSend)

        imgPic       = mainView.findViewById(ViewIds.imgPic)

        lblDateYear  = mainView.findViewById(ViewIds.lblDateYear)
        lblDateDay   = mainView.findViewById(ViewIds.lblDateDay)
        lblDateYoubi = mainView.findViewById(ViewIds.lblDateYoubi)
        lblDateTime  = mainView.findViewById(ViewIds.lblDateTime)
        btnPicDate   = mainView.findViewById(ViewIds.btnPicDatetime)
        btnPicTime   = mainView.findViewById(ViewIds.btnPicNowtime)

        //画像日付、時刻タッチボタンは非表示
        btnPicDate.visibility = View.INVISIBLE
        // INVISIBLE keeps the header's layout space, unlike GONE.
        btnPicTime.visibility = View.INVISIBLE

        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())

        //並べ替え／削除ボタンの表示／非表示
        PicDispActivity.btnSort.visibility = View.GONE
        // onDestroyView reverses these two settings when this view goes away.
        PicDispActivity.btnDelete.visibility = View.VISIBLE

    }

    //削除処理の開始（確認ダイアログ表示）
    fun startSend() {

        // Any exception while building or showing the dialog is swallowed and nothing is shown.
        try {
            //削除確認ダイアログを表示する
            showSendDialog()
        }
        catch(e: Exception){
            return
        }

    }

    //削除確認ダイアログ
    private fun showSendDialog() {

        //削除確認ダイアログ表示
        val dlg = AlertDialog.Builder(activity).apply {
            setTitle(resources.getString(StringIds.deleteConfirmTitle))
            setMessage( resources.getString(StringIds.deleteConfirmMessage))
            // Only the positive button leads to deletion; the title, message and button texts come
            // from the delete-confirm strings.
            setPositiveButton(resources.getString(StringIds.deleteConfirmOk)) { dialog, which ->
                onSendDialogConfirmed(dialog, which)
            }
            setNegativeButton(resources.getString(StringIds.deleteConfirmCancel)) { dialog, which ->
                onSendDialogCanceled(dialog, which)
            }
        }
        dlg.show()

    }

    /**
     * Builds an empty record, sets only its id and deletes by that id in AppState.mainDb, then
     * reports completion.
     */
    private fun onSendDialogConfirmed(dialog : DialogInterface, which : Int) {

        //測定結果のレコードを生成する
        val p = ZennoTroRecord()
        p.id = measId
        //測定結果を削除する
        p.delete(AppState.mainDb)

        showDeleteDoneDialog()

    }

    //削除完了ダイアログ
    private fun showDeleteDoneDialog() {

        val dlg = AlertDialog.Builder(activity)
        try {
            dlg.apply {
                setTitle(resources.getString(StringIds.deleteDoneTitle))
                setMessage(resources.getString(StringIds.deleteDoneMessage))
                // Pressing OK finishes the host activity through onSaveErrorOk.
                setPositiveButton("OK") { dialog, which ->
                    onSaveErrorOk(dialog, which)
                }
            }
            dlg.show()
        }
        catch(e: Exception) {
            return
        }

    }

    /**
     * Cancelling only dismisses the dialog; nothing is deleted.
     */
    private fun onSendDialogCanceled(dialog : DialogInterface, which : Int) {}

    private fun onSaveErrorOk(dialog : DialogInterface, which : Int) {

        requireActivity().finish()

    }

    //画像表示
    @SuppressLint("SetTextI18n")
    private fun showPicture() {

        //ディスプレイ情報取得
        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // API 30 (R) and later reads the activity's own display; older versions use the
        // WindowManager default display. Its width becomes the decode target width.
        val disp: Display
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            disp = requireActivity().display!!
        } else {
            disp = wm.getDefaultDisplay()
        }

        try {
            val w = ZennoTroRecord()
            measurement = w

            w.id = measId
            // If no record with this id exists, the activity is closed instead of showing an empty
            // screen.
            if(w.exists() == true) {
                //日付、時刻の表設定を行う
                showDateTime(
                    w.year, w.month, w.day, w.hour, w.minute
                )

                //画像の表示設定
                val factor = BitmapLoader(Bitmap.Config.ARGB_8888)
                // Decodes the stored bytes as ARGB_8888, scaled against the display width; the
                // bytes come from the record just loaded into measurement.
                val bmp = factor.decodeScaledBytes(measurement?.picData, disp.width)
                imgPic.setImageBitmap(bmp)

            }
            else {
                requireActivity().finish()
            }

        }
        catch(e: Exception) {
            return
        }

    }

    //日付、時刻表設定
    protected fun showDateTime(year : Int, month : Int,
                               dayOfMonth : Int, hourOfDay : Int, minute : Int) {
        try {
            //年月
            lblDateYear.text = AppState.formatMonthYearPadded (year, month)
            //日
            lblDateDay.text  = dayOfMonth.toString()
            //曜日
            lblDateYoubi.text = AppState.getWeekdayName(year, month, dayOfMonth)
            // The number is compared with Calendar.SUNDAY and Calendar.SATURDAY to pick the red or
            // blue day colour; every other weekday is drawn in white.
            val youbi = AppState.getWeekdayNumber(year, month, dayOfMonth)
            // Compared with Calendar constants, so getWeekdayNumber must use the same numbering
            // (Sunday 1, Saturday 7).
            if(youbi == Calendar.SUNDAY){
                lblDateYoubi.setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.colorSunday))
            }
            else if(youbi == Calendar.SATURDAY){
                lblDateYoubi.setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.colorSaturday))
            }
            else {
                lblDateYoubi.setTextColor(Color.WHITE)
            }

            // Zero-pads both fields, for example hour 9 and minute 5 give "09:05".
            lblDateTime.text = String.format("%02d:%02d", hourOfDay, minute)
        }
        catch(e: Exception) {
            return
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?) : View? {

        return inflater.inflate(LayoutIds.fragmentPicMail, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        setBinding(view)

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Throws if the fragment is created without arguments; a missing "MeasID" key yields
        // Bundle's default of 0.
        measId = arguments!!.getInt("MeasID")

    }

    override fun onStart() {

        super.onStart()

        // Runs on every start, so each time this fragment starts it takes over the host activity's
        // delete button.
        PicDispActivity.btnDelete.setOnClickListener { startSend() }
        // Sharing first goes through the storage permission check, not straight to sendMail.
        btnMailSend.setOnClickListener { checkStoragePermission() }

    }

    override fun onResume() {

        super.onResume()

        //画像表示
        showPicture()

    }


    override fun onDestroyView() {

        super.onDestroyView()

        //並べ替え／削除ボタンの表示／非表示
        PicDispActivity.btnSort.visibility   = View.VISIBLE
        // Undoes the visibility changes made in setBinding.
        PicDispActivity.btnDelete.visibility = View.GONE

    }


    //------------------------
    //ストレージパーミッション
    //------------------------
    //外部ストレージ書き込みパーミッションの確認
    fun checkStoragePermission()    {

        try {
            //書き込み許可
            val result =
                AppState.checkPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)
            // Sends only when the permission is already granted; otherwise sending waits for
            // onRequestPermissionsResult.
            if(AppState.isGranted(result) == true) {
                sendMail()
            }
        }
        catch(e: Exception) {
            e.message
            return
        }
    }

    //結果の取得
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray){
        //結果の確認
        if (120 == requestCode) {
            try {
                if (grantResults.size > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendMail()
                    }
                }
            }
            catch(e: Exception){
                e.message
                return
            }
        }
    }


    //メール送信（画像ファイルをパッケージディレクトリに保存）
    fun sendMail()  {

        try {

            //メール通知先の取得
            var mailAddress : String
            // A missing preference gives an empty address, which is still passed as the single
            // recipient.
            if(prefs!!.contains("PrefMailAddress") == false) {
                 mailAddress = ""
            }
            else {
                mailAddress = prefs!!.getString("PrefMailAddress", "") ?: ""
            }

            //画像ファイルをアプリ固有のパッケージディレクトリに保存
            ImageFileExporter.saveFileToPackageDir(
                activity,"temppic.jpg", measurement?.picData)
            val editor = prefs!!.edit()
            // Recorded before the share is launched, so it is set even if shareFileByEmail then
            // throws.
            editor.putBoolean("PrefAlbumMailDisp", true)
            editor.apply()

            //メール送信
            ImageFileExporter.shareFileByEmail(activity,
                activity, arrayOf(mailAddress), "", "", "temppic.jpg", "image/jpeg")

        }
        catch (e : Exception) {
            //エラーダイアログを表示する
            showMailErrorDialog()
        }

    }

    //メール送信エラーダイアログ
    private fun showMailErrorDialog() {

        val dlg = AlertDialog.Builder(activity)
        try {
            dlg.apply {
                setTitle(resources.getString(StringIds.mailErrorTitle))
                setMessage(resources.getString(StringIds.mailErrorMessage))
                setPositiveButton("OK") { dialog, which ->
                    onMailErrorOk(dialog, which)
                }
            }
            dlg.show()
        }
        catch(e: Exception) {
            return
        }

    }

    private fun onMailErrorOk(dialog : DialogInterface, which : Int) {

        // Ends the whole host activity, not just this fragment.
        requireActivity().finish()

    }



}
