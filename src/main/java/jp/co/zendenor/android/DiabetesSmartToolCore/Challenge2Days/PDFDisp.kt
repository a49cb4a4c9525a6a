/*
 * Shows the graph for one two-day record and saves it as a one-page PDF, which can then be logged
 * and sent by mail. onCreate and initViews read the record ID and build the save folder. The first
 * focus change sizes the preview and draws the graph. The save button runs checkOverwriteAndStart,
 * which may ask before overwriting, then startPdfGeneration shows a progress dialog and starts
 * writePdfFile on a worker thread. That thread posts to dialogHandler, which dismisses the dialog
 * and shows the result on the main thread. filePath, fileName, pdfWritten and dialogResult are
 * shared across these steps and threads.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.db.PdfLogEntry
import app.db.TwoDaysEntry
import esmbp.ActivityChecker as ESmbpFlavor
import app.fileexport.ImageFileExporter
import app.glucose.DailyGraphView
import helpers.AppInitializer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity2
import jp.co.zendenor.android.DiabetesSmartToolCore.R
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PdfBuilder
import device.FeatureFlags as SaluDiFlavor
import app.modes.AppVariantChecker as SmartOneHealthFlavor
import app.integrity.PackageChecker as TaraTsekFlavor
import FeatureGateOne.ConnectivityChecker as WeCheckFlavor

class PDFDisp : BaseActivity2() {

    /**
     * Preview of the graph; its measured width sets its own height in onWindowFocusChanged.
     */
    private lateinit var graphImage: ImageView
    /**
     * Set once by initViews; left empty when external storage is not mounted.
     */
    private lateinit var saveDirectory: String
    /**
     * Built by checkOverwriteAndStart and then read by the worker thread, the scan client, the
     * result dialog and the mail step.
     */
    private var filePath: String = ""
    /**
     * Volatile because writePdfFile sets it on the worker thread while showSaveResult reads it on
     * the main thread; startPdfGeneration resets it before each run.
     */
    @Volatile private var pdfWritten = false
    /**
     * Base name without extension, also used as the MediaStore display name and title.
     */
    private lateinit var fileName: String
    /**
     * Set to "OK" by startPdfGeneration; logAndPromptMail only offers mail while it equals "OK".
     */
    private var dialogResult: String? = null
    private var recordId = 0
    /**
     * Created by startPdfGeneration and dismissed only by dialogHandler, whose !! relies on that
     * order.
     */
    private var progressDialog3: AlertDialog? = null
    /**
     * Lets onWindowFocusChanged size and draw the preview only once, after the view has a width.
     */
    private var pendingLayout = false
    private lateinit var actionButton: Button
    /**
     * Together with qualityStep, the retry loop tries qualities 100, 95, … 5, which is 20
     * attempts.
     */
    private val jpegQuality = 100
    private val qualityStep = 5
    private var scanConnection: MediaScannerConnection? = null

    /**
     * Runs writePdfFile off the main thread so the progress dialog stays responsive.
     */
    private inner class WriteTask : Runnable {
        override fun run() {
            writePdfFile()
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there even though
     * writePdfFile sends the message from the worker thread.
     */
    private val dialogHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            progressDialog3!!.dismiss()
            showSaveResult()
        }
    }

    /**
     * Both callbacks go through scanConnection and do nothing while it is null.
     */
    private val scanClient = object : MediaScannerConnection.MediaScannerConnectionClient {
        override fun onMediaScannerConnected() {
            val connection = scanConnection
            connection?.scanFile(filePath,"application/pdf")
        }

        override fun onScanCompleted(path: String, uri: Uri) {
            val connection = scanConnection
            connection?.disconnect()
        }
    }

    private fun initViews() {
        try {
            graphImage = findViewById(R.id.imgGraph)
            actionButton = findViewById(R.id.actionButton)
            val bundle = intent.extras
            // The also call stores the extra in recordId before the comparison, and a missing "ID"
            // gives -1; finish() only schedules the close, so the rest of this method still runs.
            if (bundle == null || bundle.getInt("ID", -1).also { recordId = it } < 0) {
                finish()
            }
            val pathBuilder = StringBuilder()
            // From Q on, the app-specific external folder is used, and before Q the shared storage
            // root is used; either way the result ends in "/<app name>/pdf".
            saveDirectory = if (Environment.getExternalStorageState().equals("mounted", ignoreCase = true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    pathBuilder.append(getExternalFilesDir(null)?.path)
                        .append('/')
                        .append(AppConstants.getAppName())
                } else {
                    pathBuilder.append(Environment.getExternalStorageDirectory().path)
                        .append('/')
                        .append(AppConstants.getAppName())
                }
                pathBuilder.append("/pdf").toString()
            } else {
                ""
            }
            // The preview can't be sized yet because layout has not run.
            pendingLayout = true
        } catch (ignored: Exception) {
        }
    }

    private fun loadGraphImage() {
        try {
            // Draws the same graph that writePdfFile puts into the PDF; any failure leaves the
            // preview empty.
            val graphView = DailyGraphView(this)
            graphView.setTargetDay(recordId)
            graphView.draw()
            graphImage.setImageBitmap(graphView.bitmap)
        } catch (ignored: Exception) {
        }
    }

    private fun checkOverwriteAndStart() {
        val record = TwoDaysEntry()
        record.setRecordId(recordId)
        // If no record matches recordId, the save silently does nothing.
        if (!record.loadById()) return
        fileName = "CHALLENGE48"
        // The year fields decide whether a date is added, so the name is
        // CHALLENGE48_<startDate>_<endDate> with both set, and either part drops out when its year
        // is 0.
        if (record.startYear != 0) fileName += "_" + record.startDate
        if (record.endYear != 0) fileName += "_" + record.endDate
        val pathBuilder = StringBuilder()
        filePath = pathBuilder.append(saveDirectory).append(File.separator).append(fileName).append(".pdf").toString()
        val parentDir = File(filePath).parentFile
        // The folder must exist before PdfBuilder writes; the path always contains a separator, so
        // parentFile is not null.
        parentDir!!.mkdirs()
        // "No" just closes the dialog, so the existing file is kept and nothing is generated.
        if (File(filePath).exists()) {
            alertBuilder = AlertDialogFactory.createAlertDialog(this)
            alertBuilder.setTitle(resources.getString(R.string.dlgTitle_FileSaveAs))
                .setMessage(resources.getString(R.string.dlgMsg_ExistFileSaveQuestion))
                .setPositiveButton(resources.getString(R.string.dlgBtnYes)) { _, _ -> startPdfGeneration() }
                .setNegativeButton(resources.getString(R.string.dlgBtnNo)) { _, _ -> }
                .show()
        } else {
            startPdfGeneration()
        }
    }

    private fun showSaveResult() {
        try {
            val outputDir = File(saveDirectory)
            // Runs on the main thread from dialogHandler after the worker thread finishes.
            alertBuilder = AlertDialogFactory.createAlertDialog(this)
            // Success is judged by whether the PDF was written into saveDirectory.
            if (pdfWritten && outputDir.exists()) {
                // Only the success dialog's OK continues to logAndPromptMail; the error dialog's
                // OK just closes.
                alertBuilder.setTitle(resources.getString(R.string.dlgTitle_RegisterCompleted))
                    .setMessage(resources.getString(R.string.dlgMsg_SaveCompletedFile) + filePath)
                    .setPositiveButton("OK") { _, _ -> logAndPromptMail() }
            } else {
                alertBuilder.setTitle(resources.getString(R.string.dlgTitle_RegisterError))
                    .setMessage(resources.getString(R.string.dlgMsg_DoNotSaveFileOrNoFolder) + filePath)
                    .setPositiveButton("OK", null)
            }
            alertBuilder.show()
        } catch (e: Exception) {
            e.message
        }
    }

    private fun startPdfGeneration() {
        // The dialog is shown before the thread starts, so dialogHandler always has a dialog to
        // dismiss.
        progressDialog3 = createProgressDialog(this, resources.getString(R.string.notebook_glupdfout_dialog))
        progressDialog3!!.show()
        dialogResult = "OK"
        // Without this reset, an earlier successful run would make a failed one look successful.
        pdfWritten = false
        Thread(WriteTask()).start()
    }

    /**
     * Worker-thread body. Every exit path, normal or Exception, sends message 0 once, which
     * dismisses the dialog and shows the result.
     */
    private fun writePdfFile() {
        try {
            var outputStream = ByteArrayOutputStream()
            val pdfBuilder = PdfBuilder(true)
            System.gc()
            val dailyGraphView = DailyGraphView(this)
            dailyGraphView.setTargetDay(recordId)
            dailyGraphView.draw()
            // Lower the JPEG quality step by step until the bitmap compresses
            for (quality in jpegQuality downTo 1 step qualityStep) {
                // A fresh stream on each attempt drops any output left by a failed compress; if
                // all 20 fail, the quality-5 stream is used anyway.
                outputStream = ByteArrayOutputStream()
                System.gc()
                if (dailyGraphView.bitmap!!.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, outputStream)) {
                    break
                }
            }
            // The bitmap is no longer needed once its JPEG bytes are taken.
            dailyGraphView.recycle()
            System.gc()
            outputStream.flush()
            pdfBuilder.addImage(outputStream.toByteArray())
            outputStream.close()
            System.gc()
            pdfBuilder.setFilePath(filePath)
            pdfBuilder.writePdf()
            // Set as soon as writePdf returns, before the MediaStore copy, so a failed copy still
            // counts as success.
            pdfWritten = true
            val pdfFile = File(filePath)
            if (pdfFile.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val fileInputStream = FileInputStream(pdfFile)
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // The buffer holds the whole file, so the loop usually copies it in one read;
                    // the bytes are the written PDF.
                    val buffer = ByteArray(pdfFile.length().toInt())
                    try {
                        var bytesRead: Int
                        while (fileInputStream.read(buffer).also { bytesRead = it } != -1) {
                            byteArrayOutputStream.write(buffer, 0, bytesRead)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        fileInputStream.close()
                    }
                    val imageBytes = byteArrayOutputStream.toByteArray()
                    // The first active flavor decides the Documents subfolder. With none active,
                    // the file goes to "Documents/dalvaRen".
                    val outputFolder = when {
                        WeCheckFlavor.isActive() -> "WeCheck"
                        TaraTsekFlavor.isActive() -> "TaraTsek"
                        ESmbpFlavor.isActive() -> "eSMBP"
                        SmartOneHealthFlavor.isActive() -> "SmartOneHealth"
                        SaluDiFlavor.isActive() -> "SaluDi"
                        else -> "dalvaRen"
                    }
                    try {
                        try {
                            val resolver = contentResolver
                            val contentValues = ContentValues()
                            contentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName)
                            contentValues.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/pdf")
                            // For example, "Documents/WeCheck" when that flavor is active.
                            contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + outputFolder)
                            contentValues.put(MediaStore.Files.FileColumns.TITLE, fileName)
                            // DATE_ADDED is stored in seconds while DATE_TAKEN below is in
                            // milliseconds.
                            contentValues.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                            // insert returns null if the row can't be created; the code below then
                            // fails and the failure is only printed.
                            val pdfUri: Uri? = resolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), contentValues)
                            var outStream: OutputStream? = null
                            try {
                                // The first write goes through a file descriptor opened in "w"
                                // mode; a failure here is printed and the stream write below still
                                // runs.
                                val descriptor: ParcelFileDescriptor? = pdfUri?.let { contentResolver.openFileDescriptor(it, "w") }
                                val fileOutputStream = FileOutputStream(descriptor!!.fileDescriptor)
                                fileOutputStream.write(imageBytes)
                                fileOutputStream.close()
                                descriptor.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (pdfUri != null) {
                                // The same bytes are written again through an output stream, and
                                // use closes it; a null pdfUri leaves outStream null, so the !!
                                // throws and the catch below handles it.
                                outStream = resolver.openOutputStream(pdfUri)
                            }
                            outStream!!.use { it.write(imageBytes) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } finally {
                        // Sent whether or not the MediaStore copy worked.
                        dialogHandler.sendEmptyMessage(0)
                    }
                } else {
                    // Before Q, only the file in saveDirectory is written.
                    dialogHandler.sendEmptyMessage(0)
                }
            } else {
                dialogHandler.sendEmptyMessage(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dialogHandler.sendEmptyMessage(0)
        }
    }

    private fun sendPdfByMail() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val recipients = ArrayList<String?>()
        recipients.clear()
        // Up to three stored addresses are added and empty ones are skipped; the PDF is shared
        // with an empty subject and body.
        if (prefs.getString("PrefPDFOutMail1", "")!!.isNotEmpty()) recipients.add(prefs.getString("PrefPDFOutMail1", ""))
        if (prefs.getString("PrefPDFOutMail2", "")!!.isNotEmpty()) recipients.add(prefs.getString("PrefPDFOutMail2", ""))
        if (prefs.getString("PrefPDFOutMail3", "")!!.isNotEmpty()) recipients.add(prefs.getString("PrefPDFOutMail3", ""))
        ImageFileExporter.shareFileByEmail(this, this, recipients.toTypedArray(), "", "", filePath, "application/pdf")
    }

    private fun logAndPromptMail() {
        try {
            val pdfLog = PdfLogEntry()
            // The current timestamp names the log row.
            pdfLog.setTableName(AppState.currentTimestamp())
            pdfLog.setOutMode(PdfLogEntry.outModeNone)
            val twoDaysRecord = TwoDaysEntry()
            twoDaysRecord.setRecordId(recordId)
            // return exits the whole method, so a missing record skips both the mail prompt and
            // finish().
            if (!twoDaysRecord.loadById()) return
            if (twoDaysRecord.startDate != 0) {
                // The time is zero-padded to four digits, so a startTime of 930 adds "0930" after
                // the date.
                pdfLog.setStartDate(twoDaysRecord.startDate.toString() + String.format("%04d", twoDaysRecord.startTime))
            } else {
                pdfLog.setStartDate("")
            }
            if (twoDaysRecord.endDate != 0) {
                pdfLog.setEndDate(twoDaysRecord.endDate.toString() + String.format("%04d", twoDaysRecord.endTime))
            } else {
                pdfLog.setEndDate("")
            }
            pdfLog.setFormatKbn(PdfLogEntry.pdfFlagOne)
            pdfLog.setPdfKbn(PdfLogEntry.outModeCsv)
            pdfLog.insert(AppState.mainDb)
        } catch (e: Exception) {
            // Logging errors are recorded, and the mail prompt below still runs.
            AppState.logError("PDFLog err! msg=" + e.message)
        }
        if (dialogResult == "OK") {
            alertBuilder = AlertDialogFactory.createAlertDialog(this)
            alertBuilder.setTitle(resources.getString(R.string.dlgTitle_ImageAttachment))
                .setMessage(resources.getString(R.string.dlgMsg_PDFAttachment))
                .setPositiveButton(resources.getString(R.string.dlgBtnYes)) { _, _ ->
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@PDFDisp)
                    // The flag is stored before the mail screen opens; "No" closes the activity
                    // instead.
                    prefs.edit().putBoolean("PrefAlbumMailDisp", true).apply()
                    sendPdfByMail()
                }
                .setNegativeButton(resources.getString(R.string.dlgBtnNo)) { _, _ -> finish() }
                .show()
        } else {
            finish()
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun createProgressDialog(context: Context, message: String): AlertDialog {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.setPadding(30, 30, 30, 30)
        layout.gravity = Gravity.CENTER
        var params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        layout.layoutParams = params
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, 30, 0)
        progressBar.layoutParams = params
        progressBar.indeterminateDrawable = getDrawable(R.drawable.circular_progress)
        val textParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textParams.gravity = Gravity.CENTER
        val textView = TextView(context)
        textView.text = message
        textView.setTextColor(Color.parseColor("#000000"))
        textView.textSize = 20f
        textView.layoutParams = textParams
        layout.addView(progressBar)
        layout.addView(textView)
        val dialogBuilder = AlertDialogFactory.createAlertDialog(context)
        // Not cancelable, so only dialogHandler can close it while the worker thread writes.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(layout)
        val progressDialog = dialogBuilder.create()
        if(progressDialog.window != null) {
            val layoutParams = WindowManager.LayoutParams()
            // Existing window attributes are copied first, so only width and height change.
            progressDialog.window?.attributes?.let { layoutParams.copyFrom(it) }
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            progressDialog.window?.attributes = layoutParams
        }
        return progressDialog
    }

    /**
     * Takes a View, matching the signature of layout onClick handlers.
     */
    fun BtnBack_Click(view: View) {
        try {
            finish()
        } catch (ignored: Exception) {
        }
    }

    fun BtnSaveFile_Click(view: View) {
        // From Q on, no storage permission is checked. Below Q, nothing starts here without it,
        // and onRequestPermissionsResult with code 120 starts the save once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || AppState.isGranted(AppState.checkStoragePermission(this))) {
            checkOverwriteAndStart()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialization runs before the layout is set, and initViews runs after it because
        // findViewById needs the inflated views.
        AppInitializer.initialize(this)
        setContentView(R.layout.activity_exam_two_day)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Drops the preview's bitmap reference as the activity closes.
            graphImage.setImageDrawable(null)
            System.gc()
        } catch (ignored: Exception) {
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (120 == requestCode) {
            try {
                // Only the first result of request 120 is checked; a denial leaves the save
                // unstarted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkOverwriteAndStart()
                }
            } catch (e: Exception) {
                e.message
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (pendingLayout) {
            // Height follows the A4 landscape aspect ratio (842 x 595 pt)
            val layoutParams = graphImage.layoutParams
            // Integer math truncates, so a width of 1080 gives 1080*595/842 = 763.
            layoutParams.height = graphImage.width * 595 / 842
            graphImage.layoutParams = layoutParams
            loadGraphImage()
            pendingLayout = false
        }
    }
}
