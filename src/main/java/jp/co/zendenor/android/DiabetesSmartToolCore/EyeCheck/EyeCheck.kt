/*
 * Runs a vision test in which one of eight pictures is drawn smaller at each level from 1 to 22,
 * and the result is stored as an EyeCheckRecord. initViews decodes the pictures and starts at
 * level 1. onWindowFocusChanged then builds an off-screen bitmap the size of imgPic, binds it to
 * the view and calls showLevel, which scales a picture and paints it centred into that bitmap.
 * Button_Click changes the level with Prev, Next and OK, and writes a record on OK at the top
 * level, on Save or on NG. canvas, viewWidth and viewHeight must be set by onWindowFocusChanged
 * before showLevel can draw anything.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.db.EyeCheckRecord

import java.util.Calendar

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class EyeCheck : BaseActivity3() {
    private var viewWidth = 0
    private var viewHeight = 0
    private lateinit var BtnBack: TextView
    private lateinit var BtnSave: Button
    private lateinit var BtnOK: Button
    private lateinit var BtnNG: Button
    private lateinit var BtnPrev: Button
    private lateinit var BtnNext: Button
    private lateinit var imgPic: ImageView
    private lateinit var layButton: LinearLayout
    private lateinit var lblLevel: TextView
    private lateinit var lblInfo: TextView
    private lateinit var layInfo: LinearLayout
    /**
     * Eight source pictures filled in initViews. The array is 0-based, while picIndex counts from
     * 1.
     */
    private var pictures: Array<Bitmap?> = arrayOfNulls(8)
    /**
     * View-sized buffer shown by imgPic. canvas draws into it, and it is replaced on each window
     * focus change.
     */
    private lateinit var bmp: Bitmap
    private lateinit var canvas: Canvas
    /**
     * Current test level, kept between 1 and 22 by Button_Click.
     */
    private var level = 0
    private var picIndex = 0
    /**
     * Scaled copy of the current picture. onPause frees it unless it is one of the source
     * pictures.
     */
    private var scaledBitmap: Bitmap? = null
    @SuppressLint("SetTextI18n")
    private fun showLevel() {
        // Any failure here, including canvas not yet being set, is caught and leaves the old image
        // on screen.
        try {
            val matrix = Matrix()
            when (level) {
                22 -> matrix.postScale(0.01f, 0.01f)
                21 -> matrix.postScale(0.02f, 0.02f)
                else -> {
                    // Levels 1 to 20 shrink by 0.05 per step: level 1 keeps scale 1.0, level 5
                    // gives 1 - 4*0.05 = 0.8, and level 20 gives 0.05. Levels 21 and 22 are
                    // handled separately because the formula would give 0 and then -0.05.
                    val scale: Float = 1.0f - ((level - 1) * 0.05f)
                    matrix.postScale(scale, scale)
                }
            }
            when {
                // Only the top level adds the max-level text and disables Next. Only level 1
                // disables Prev.
                level >= 22 -> {
                    lblLevel.text = resources.getString(StringIds.eyeCheckLevel) + level.toString() + " " +
                            resources.getString(StringIds.eyeCheckLevelMax)
                    BtnNext.isEnabled = false
                    BtnPrev.isEnabled = true
                }
                level == 1 -> {
                    lblLevel.text = resources.getString(StringIds.eyeCheckLevel) + level.toString()
                    BtnNext.isEnabled = true
                    BtnPrev.isEnabled = false
                }
                else -> {
                    lblLevel.text = resources.getString(StringIds.eyeCheckLevel) + level.toString()
                    BtnNext.isEnabled = true
                    BtnPrev.isEnabled = true
                }
            }
            // cycle through the 8 test pictures
            picIndex = AppState.randomInRange(8, 1, picIndex)
            scaledBitmap = null
            // picIndex is used 1-based, so it has to come back in 1..8, otherwise the array lookup
            // throws.
            scaledBitmap = Bitmap.createBitmap(
                pictures[picIndex - 1]!!, 0, 0, pictures[picIndex - 1]!!.width,
                pictures[picIndex - 1]!!.height, matrix, true
            )
            // Clears the previous, larger picture before drawing the new one.
            canvas.drawColor(ContextCompat.getColor(this, ColorIds.background))
            // Centres the picture. For example, a 400-wide picture at level 3 (scale 0.9) becomes
            // 360 wide, so in a 600-wide view left = (600 - 360) / 2 = 120.
            scaledBitmap?.let { bm ->
                val left = (viewWidth - bm.width)  / 2.0f
                val top  = (viewHeight - bm.height) / 2.0f
                canvas.drawBitmap(bm, left, top, null)
            }
            // Drawing into bmp does not tell the ImageView, so the view is invalidated to make it
            // redraw.
            imgPic.invalidate()
        } catch (e: Exception) {
        }
    }
    override fun BtnBack_Click(view: View) {
        try {
            if (view === BtnBack) {
                finish()
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Single handler for the test buttons, which are told apart by identity.
     */
    fun Button_Click(view: View) {
        alertBuilder = AlertDialogFactory.createAlertDialog(this)
        try {
            if (view === BtnNext) {
                if (level < 22) {
                    level += 1
                    showLevel()
                }
            }
            if (view === BtnPrev) {
                if (level > 1) {
                    level -= 1
                    showLevel()
                }
            }
            if (view === BtnOK) {
                // OK at the top level stores 22 and keeps the screen open. Below 22, OK acts like
                // Next.
                if (level >= 22) {
                    val calendar: Calendar = Calendar.getInstance()
                    val record = EyeCheckRecord()
                    record.setMeasYear(calendar.get(Calendar.YEAR))
                    // Calendar.MONTH counts from 0, so 1 is added to store months 1 to 12.
                    record.setMeasMonth(calendar.get(Calendar.MONTH) + 1)
                    record.setMeasDay(calendar.get(Calendar.DATE))
                    record.setMeasHour(calendar.get(Calendar.HOUR_OF_DAY))
                    record.setMeasMinute(calendar.get(Calendar.MINUTE))
                    record.setLevel(22)
                    record.insertRow(AppState.mainDb)
                    alertBuilder.setTitle(resources.getString(StringIds.eyeCheckTitle))
                        .setMessage(resources.getString(StringIds.eyeCheckMaxLevelMessage))
                        .setPositiveButton("OK", null).show()
                } else {
                    level += 1
                    showLevel()
                }
            }
            if (view === BtnSave) {
                // Save writes a record only while layButton is GONE. Otherwise the click does
                // nothing.
                if (layButton.visibility == View.GONE) {
                    val calendar: Calendar = Calendar.getInstance()
                    val record = EyeCheckRecord()
                    record.setMeasYear(calendar.get(Calendar.YEAR))
                    record.setMeasMonth(calendar.get(Calendar.MONTH) + 1)
                    record.setMeasDay(calendar.get(Calendar.DATE))
                    record.setMeasHour(calendar.get(Calendar.HOUR_OF_DAY))
                    record.setMeasMinute(calendar.get(Calendar.MINUTE))
                    record.setLevel(level)
                    record.insertRow(AppState.mainDb)
                    alertBuilder.setTitle(resources.getString(StringIds.eyeCheckTitle))
                        .setMessage(resources.getString(StringIds.eyeCheckSavedMessage))
                        .setPositiveButton("OK") { _, _ -> finish() }.show()
                }
            }
            if (view === BtnNG) {
                val calendar: Calendar = Calendar.getInstance()
                val record = EyeCheckRecord()
                record.setMeasYear(calendar.get(Calendar.YEAR))
                record.setMeasMonth(calendar.get(Calendar.MONTH) + 1)
                record.setMeasDay(calendar.get(Calendar.DATE))
                record.setMeasHour(calendar.get(Calendar.HOUR_OF_DAY))
                record.setMeasMinute(calendar.get(Calendar.MINUTE))
                // NG stores the level before the current one, so failing at level 5 stores 4, and
                // failing at level 1 stores 0.
                record.setLevel(level - 1)
                record.insertRow(AppState.mainDb)
                alertBuilder.setTitle(resources.getString(StringIds.eyeCheckTitle))
                    .setMessage(resources.getString(StringIds.eyeCheckSavedMessage))
                    .setPositiveButton("OK") { _, _ -> finish() }.show()
            }
        } catch (e: Exception) {
            // Any error from the steps above is shown in a dialog with its message.
            alertBuilder.setTitle(resources.getString(StringIds.eyeCheckTitle))
                .setMessage(e.localizedMessage ?: e.toString())
                .setPositiveButton("OK", null).show()
        }
    }
    override fun initViews() {
        super.initViews()
        BtnBack = findViewById(ViewIds.BtnBack)
        BtnSave = findViewById(ViewIds.BtnSave)
        BtnOK = findViewById(ViewIds.BtnOK)
        BtnNG = findViewById(ViewIds.BtnNG)
        BtnPrev = findViewById(ViewIds.BtnPrev)
        BtnNext = findViewById(ViewIds.BtnNext)
        imgPic = findViewById(ViewIds.imgPic)
        lblLevel = findViewById(ViewIds.lblLevel)
        lblInfo = findViewById(ViewIds.lblInfo)
        layInfo = findViewById(ViewIds.layInfo)
        layButton = findViewById(ViewIds.layButton)
        // The test always starts at the largest picture.
        level = 1
        // Passed to randomInRange as the previous index before any picture has been shown.
        picIndex = -1
        // Decoded once per screen, with resource numbers 1 to 8 matching the 1-based picIndex.
        pictures = Array(8) { i ->
            BitmapFactory.decodeResource(resources, AppState.pictureResId(i + 1))
        }
    }
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(LayoutIds.eyeCheck)
        initViews()
    }
    override fun onPause() {
        super.onPause()
        // Bitmap.createBitmap may return its source when the matrix is identity, as at level 1, so
        // that case is not recycled.
        scaledBitmap?.let { bm -> if (pictures.none { it === bm }) bm.recycle() }
        scaledBitmap = null
        // Detaches bmp from the view while the screen is paused.
        imgPic.setImageDrawable(null)
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Runs on every focus change, gain or loss. imgPic has its laid-out size here, which it
        // does not yet have in onCreate.
        bmp = Bitmap.createBitmap(imgPic.width, imgPic.height, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bmp)
        imgPic.setImageBitmap(bmp)

        // The sizes must be stored before showLevel, which uses them to centre the picture.
        viewWidth = imgPic.width
        viewHeight = imgPic.height
        showLevel()
    }
}
