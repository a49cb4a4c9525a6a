/*
 * Previews a captured photo and lets the user rotate it. On save it stores the photo as a database
 * record and, depending on preferences, also as a file and an email attachment. initViews loads
 * the JPEG bytes left in SharedBytes, and loadAndRotatePic turns them into Dispbitmap, the
 * full-size image later compressed for saving, plus a screen-width copy for the ImageView. The
 * save button runs saveAndSend only when the storage permission check reports granted.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.db.ZennoTroRecord
import app.fileexport.ImageFileExporter
import app.zennotro.SharedBytes
import java.io.ByteArrayOutputStream
import java.util.Calendar
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.BitmapLoader
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class PicSaveActivity : BaseActivity3() {

    companion object {
        /**
         * Assigned in initViews and dereferenced with !! in saveAndSend, so saving needs initViews
         * to have reached that assignment.
         */
        private var preferences: SharedPreferences? = null
    }

    private lateinit var BtnBack: TextView
    private lateinit var BtnPicSave: Button
    private lateinit var BtnPicHanten: Button
    private lateinit var imgPic: ImageView
    /**
     * Rotated full-resolution bitmap; each save step compresses it again at quality 80 instead of
     * reusing one byte array.
     */
    private lateinit var Dispbitmap: Bitmap

    /**
     * 0 rotates the source 90 degrees, 1 rotates it 270; switched by BtnPicHanten.
     */
    private var rotation = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.pic_save_activity)
        initViews()
    }

    private fun saveAndSend() {
        try {
            // The record is stamped with the save time to the minute, not the capture time, with
            // month stored as 1..12.
            val cal = Calendar.getInstance()
            val foot = ZennoTroRecord()
            foot.setYear(cal.get(Calendar.YEAR))
            foot.setMonth(cal.get(Calendar.MONTH) + 1)
            foot.setDay(cal.get(Calendar.DATE))
            foot.setHour(cal.get(Calendar.HOUR_OF_DAY))
            foot.setMinute(cal.get(Calendar.MINUTE))
            val encbytes = compressBitmap(Dispbitmap, Bitmap.CompressFormat.JPEG, 80)
            foot.setPicData(encbytes)
            foot.insert(AppState.mainDb)
            // do { } while (false) runs once and lets break skip the file export, so no file is
            // written unless PrefSDSaveFlg exists and is true. Because contains is checked first,
            // the default of true never applies.
            do {
                if (preferences!!.contains("PrefSDSaveFlg") == false) break
                if (preferences!!.getBoolean("PrefSDSaveFlg", true) == false) break

                val folder = preferences!!.getString("PrefSDSaveFolder","")

                val newfile = formatFileName()


                val encbytes2 = compressBitmap(Dispbitmap, Bitmap.CompressFormat.JPEG, 80)
                ImageFileExporter.saveImageFile(this,folder,newfile,encbytes2)

            } while (false)
            // The email step likewise needs PrefMailSendFlg present and true. The address falls
            // back to empty when PrefMailAddress is absent. The image is written as temppic.jpg in
            // the package directory and shared from there.
            if (preferences!!.contains("PrefMailSendFlg")) run {
                if (preferences!!.getBoolean("PrefMailSendFlg", true)) {
                    var MailAddr: String? = ""
                    if (preferences!!.contains("PrefMailAddress")) {
                        MailAddr = preferences!!.getString("PrefMailAddress","")
                    }
                    ImageFileExporter.saveFileToPackageDir(this,"temppic.jpg",compressBitmap(Dispbitmap, Bitmap.CompressFormat.JPEG, 80))
                    val editor = preferences!!.edit()
                    editor.putBoolean("PrefAlbumMailDisp", true)
                    editor.apply()
                    ImageFileExporter.shareFileByEmail(this,this, arrayOf(MailAddr),"","","temppic.jpg","image/jpeg")
                }
            }
            // Reached only after the insert and any optional steps succeed; OK finishes the
            // activity.
            val dlg = AlertDialogFactory.createAlertDialog(this)
            run {
                dlg.setTitle(resources.getString(StringIds.saveCompleteTitle))
                dlg.setMessage(resources.getString(StringIds.saveCompleteMessage))
                dlg.setPositiveButton(
                    "OK"
                ) { dialog, which -> finish() }
                dlg.show()
            }
        } catch (e: Exception) {
            // On failure the activity stays open with the exception text shown. Steps already
            // completed, such as the database insert, are not undone.
            Log.e("PicSaveActivity", "save failed", e)
            val errDlg = AlertDialogFactory.createAlertDialog(this)
            errDlg.setMessage(e.toString())
            errDlg.setPositiveButton("OK") { _, _ -> }
            errDlg.show()
        }
    }

    /**
     * Always rebuilds from the original SharedBytes, so toggling switches between 90 and 270
     * degrees instead of adding turns. The full-size rotated result goes to Dispbitmap and is
     * re-encoded at quality 100. It is then decoded through BitmapLoader with the display width
     * for the on-screen copy. decodeByteArray returns null for undecodable bytes, which makes
     * decode.width throw into the caller's catch.
     */
    private fun loadAndRotatePic() {
        val shared = SharedBytes
        val original = shared.bytes
        val realsize = shared.bytes

        val decode = BitmapFactory.decodeByteArray(original, 0, realsize!!.size)
        val w = decode.width
        val h = decode.height
        val mtx = Matrix()
        mtx.postRotate((if (rotation == 0) 90 else 270).toFloat())

        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        // Activity.display exists from API 30 (R); older versions read
        // WindowManager.defaultDisplay.
        val display: Display =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.display!!
            } else {
                wm.defaultDisplay
            }

        Dispbitmap = Bitmap.createBitmap(decode, 0, 0, w, h, mtx, true)
        val baos = ByteArrayOutputStream()
        Dispbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val dataBytes = baos.toByteArray()

        val bitmapLoader = BitmapLoader(Bitmap.Config.ARGB_8888)
        val bmp = bitmapLoader.decodeScaledBytes(dataBytes, display.width)
        imgPic.setImageBitmap(bmp)
    }


    /**
     * Builds year-month-day-hour-minute.jpg with zero padding; month index 2, day 5 at 9:07 gives
     * ...-03-05-09-07.jpg. Two saves in the same minute produce the same name.
     */
    private fun formatFileName(): String? {
        var filename: String? = ""
        try {
            val cal = Calendar.getInstance()
            filename = String.format(
                "%04d-%02d-%02d-%02d-%02d.jpg",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DATE),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE)
            )
        } catch (e: Exception) {
            filename = ""
        }
        return filename
    }

    override fun initViews() {
        try {
            super.initViews()
            preferences = PreferenceManager.getDefaultSharedPreferences(this)
            BtnPicSave = findViewById<View>(ViewIds.BtnPicSave) as Button
            BtnPicHanten = findViewById<View>(ViewIds.BtnPicHanten) as Button
            BtnBack = findViewById<View>(ViewIds.BtnBack) as TextView
            imgPic = findViewById<View>(ViewIds.imgPic) as ImageView
            rotation = 0
            loadAndRotatePic()
        } catch (e: Exception) {
            // A failure loading or decoding the picture shows the error and finishes on OK, since
            // there is nothing to save.
            Log.e("PicSaveActivity", "picture load failed", e)
            val errDlg = AlertDialogFactory.createAlertDialog(this)
            errDlg.setMessage(e.toString())
            errDlg.setPositiveButton("OK") { _, _ -> finish() }
            errDlg.show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 120 is handled: a granted first result runs the save, and a denial or
        // empty result does nothing.
        when (requestCode) {
            120 -> try {
                if (grantResults.size <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED
                ) {
                } else {
                    saveAndSend()
                }
            } catch (e: Exception) {
                e.message
            }
        }
    }

    override fun BtnBack_Click(V: View) {
        try {
            if (V == BtnBack) {
                finish()
            }
        } catch (e: Exception) {
        }
    }

    fun Button_Click(V: View) {
        try {
            if (V == BtnPicHanten) {
                rotation = if (rotation == 0) 1 else 0
                loadAndRotatePic()
            }
            if (V == BtnPicSave) {
                // saveAndSend runs immediately only when the check reports granted. Otherwise
                // saving happens only if onRequestPermissionsResult later arrives with code 120
                // and a grant.
                if (AppState.isGranted(AppState.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1))) {
                    saveAndSend()
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Returns the whole encoded image. A null image throws at !!, which every shown caller
     * catches.
     */
    fun compressBitmap(image: Bitmap?, format: Bitmap.CompressFormat ,quality :Int) : ByteArray{
        val baos = ByteArrayOutputStream()
        image!!.compress(format, quality, baos)
        return baos.toByteArray()
    }

}
