/*
 * Lists every check record as a tappable row, with an icon that marks rows already holding data,
 * and opens the measurement step for the chosen check. onCreate applies screen zoom and picks the
 * scrolling or the plain layout. createInit then loads all CheckRecord2 entries and inflates one
 * row for each. onWindowFocusChanged refreshes the icons through updateDataIcons, which finds each
 * row again by its check id. A tap reaches onClick, which sends CHECK_ID to SokuteiStep and
 * prefers the check of an active PelriFenAlarm challenge over the tapped row; the row's view id
 * doubles as its check id, which ties these methods together.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.db.CheckRecord2
import app.db.ArrayIds as SmbgCheck
import app.pelrifen.PelriFenAlarm
import helpers.AppInitializer
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * Registers itself as the click listener of every row button, so a single onClick serves all rows.
 */
class Main : BottomNavActivity(), View.OnClickListener {

    /**
     * Row i shows itemLabels[i] by position, so the eleven entries label rows 0 to 10, and the
     * last entry is split across two lines.
     */
    private val itemLabels = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "cus\ntom")
    private lateinit var layoutMain: LinearLayout
    /**
     * Filled in createInit with the image view id of each row, in the same order as the loaded
     * records.
     */
    private lateinit var dispDataResourceIds: IntArray
    private lateinit var layoutContainer: LinearLayout
    private lateinit var scrollView: BounceScrollView

    /**
     * Reads the PrefScreenZoom preferences and hands them, with the current font scale, scaled
     * density, density and dpi, to AppInitializer, which does the zoom work.
     */
    private fun applyScreenZoom() {
        val context = applicationContext
        val cfg = context.resources.configuration
        val metrics = context.resources.displayMetrics
        val pref = getSharedPreferences("PrefScreenZoom", MODE_PRIVATE)
        AppInitializer(this, pref).applyScreenZoom(
            applicationContext,
            cfg.fontScale,
            metrics.scaledDensity,
            metrics.density,
            metrics.densityDpi
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zoom and app initialization run before setContentView, so both finish before the layout
        // is inflated and before createInit builds the rows.
        applyScreenZoom()
        AppInitializer.initialize(this)
        // API 9 and above get the scrolling layout; scrollView and layoutContainer are set only on
        // this branch, so every later use must sit behind the same check.
        if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            setContentView(LayoutIds.pelrifen_main_scroll)
            layoutContainer = findViewById(ViewIds.layout_main)
            scrollView = findViewById(ViewIds.scrollview1)
        } else {
            setContentView(LayoutIds.pelrifen_main)
        }
        // createInit needs the content view to be set already, because it looks up layout_main to
        // hold the rows.
        createInit()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            scrollView.setLuckyMode(true)
            scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS)
        }
        // Focus comes back to this window when a screen started from here closes, so each focus
        // change rereads the stored records and updates the icons. This also runs when focus is
        // lost.
        updateDataIcons()
    }

    override fun createInit() {
        super.createInit()
        // loadAll fills this list. If it returns false, no rows are built and error 001 is shown.
        val checkList: ArrayList<CheckRecord2> = ArrayList()
        val metrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(metrics)
        // scaledDensity is used as the divider height in pixels, so the dividers grow with font
        // scaling.
        val fontScale = metrics.scaledDensity
        try {
            layoutMain = findViewById(ViewIds.layout_main)
            // Rows are inflated with a null parent and attached afterwards by addView.
            val layoutInflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (CheckRecord2().loadAll(checkList)) {
                dispDataResourceIds = IntArray(checkList.size)
                var i = 0
                while (i < checkList.size) {
                    val item = layoutInflater.inflate(LayoutIds.pelrifen_main_item, null) as LinearLayout
                    // The row and its button both carry the check id as their view id.
                    // updateDataIcons finds the row by this id and onClick reads it back from the
                    // button, so check ids have to be distinct across records.
                    item.id = checkList[i].getCheckId()
                    val layoutButton = item.findViewById<LinearLayout>(ViewIds.layout_button)
                    layoutButton.setBackgroundResource(DrawableIds.list_item_background)
                    layoutButton.id = checkList[i].getCheckId()
                    layoutButton.setOnClickListener(this)
                    val txtLabel = item.findViewById<TextView>(ViewIds.txt_number)
                    txtLabel.text = itemLabels[i]
                    val txtCheckName = item.findViewById<TextView>(ViewIds.txt_check_name)
                    val txtCheckMsg = item.findViewById<TextView>(ViewIds.txt_check_message)
                    txtCheckName.text = checkList[i].getCheckName()
                    txtCheckMsg.text = checkList[i].getMessage()
                    val imgFlg = item.findViewById<ImageView>(ViewIds.img_data)
                    dispDataResourceIds[i] = imgFlg.id
                    // SmbgCheck is loaded by check id. If load() returns false, nothing is stored
                    // and the icon stays hidden.
                    val record = SmbgCheck()
                    record.setCheckId(checkList[i].getCheckId())
                    // The icon is shown when any measured value or memo has been recorded
                    if (record.load()) {
                        // The icon starts hidden, and any one of the nine tests below can reveal
                        // it, so their order does not matter. Example: all readings 0.0 and memo
                        // empty but memoFood "x" gives VISIBLE, while a lone reading of -1.0 stays
                        // INVISIBLE. INVISIBLE keeps the icon's space, so the row layout does not
                        // shift.
                        imgFlg.visibility = View.INVISIBLE
                        if (record.getSmbgDt1Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getSmbgDt2Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getSmbgDt3Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getSmbgDt4Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getSmbgDt5Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getSmbgDt6Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getMemo().length > 0) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getMemoFood().length > 0) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getMemoCondition().length > 0) {
                            imgFlg.visibility = View.VISIBLE
                        }
                    } else {
                        imgFlg.visibility = View.INVISIBLE
                    }
                    layoutMain.addView(item)
                    // Each row is followed by a grey line and then a white line, and both share
                    // lp.
                    if (i < checkList.size) {
                        val divider = LinearLayout(this)
                        // The height truncates toward zero: scaledDensity 2.0 gives 2 px, 1.5
                        // gives 1 px and 0.75 gives 0 px.
                        val lp = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (1.0f * fontScale).toInt()
                        )
                        divider.setBackgroundColor(Color.rgb(153, 153, 153))
                        val divider2 = LinearLayout(this)
                        divider2.setBackgroundColor(Color.rgb(255, 255, 255))
                        layoutMain.addView(divider, lp)
                        layoutMain.addView(divider2, lp)
                    }
                    i += 1
                }
            } else {
                // No rows are added in this case, and the dialog reports code 001.
                showErrorDialog("001")
            }
        } catch (e: Exception) {
            // A failure stops the loop, and rows already added stay on screen.
            Log.e("PelriFenMain", "Building the check rows failed", e)
        }
    }

    /**
     * The activity finishes when the dialog's OK button is tapped.
     */
    private fun showErrorDialog(error: String) {
        // For error "001" the message is error_dialog_message, then " （CODE=001）", a line break
        // and error_dialog_note.
        AlertDialogFactory.createAlertDialog(this)
            .setTitle(getString(StringIds.error_dialog_title))
            .setMessage(getString(StringIds.error_dialog_message) + " （CODE=" + error + "）\n" + getString(StringIds.error_dialog_note))
            .setPositiveButton("OK") { _, _ -> this.finish() }
            .show()
    }

    /**
     * Applies the same icon rule as createInit without rebuilding any rows. It relies on
     * createInit having made a row whose id equals each check id; a row that cannot be found ends
     * the refresh in the catch, and the rows after it keep their old icons.
     */
    private fun updateDataIcons() {
        val checkList: ArrayList<CheckRecord2> = ArrayList()
        try {
            if (CheckRecord2().loadAll(checkList)) {
                var j = 0
                while (j < checkList.size) {
                    // The outer row matches before its button, because both carry the same id and
                    // the parent comes first in the view tree search.
                    val layoutBtnItem = findViewById<LinearLayout>(checkList[j].getCheckId())
                    val imgFlg = layoutBtnItem.findViewById<ImageView>(ViewIds.img_data)
                    val record = SmbgCheck()
                    record.setCheckId(checkList[j].getCheckId())
                    // The icon is shown when any measured value or memo has been recorded
                    if (record.load()) {
                        imgFlg.visibility = View.INVISIBLE
                        if (record.getSmbgDt1Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getSmbgDt2Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getSmbgDt3Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getSmbgDt4Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getSmbgDt5Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getSmbgDt6Value() > 0.0f) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getMemo().length > 0) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getMemoFood().length > 0) {
                            imgFlg.visibility = View.VISIBLE
                        }
                        if (record.getMemoCondition().length > 0) {
                            imgFlg.visibility = View.VISIBLE
                        }
                    } else {
                        imgFlg.visibility = View.INVISIBLE
                    }
                    j += 1
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Example: with no active challenge, tapping the row with id 7 sends CHECK_ID 7. With an
     * active challenge whose getCheckId returns 3, every row sends 3. A challenge id of 0 or less
     * falls back to the tapped row.
     */
    override fun onClick(v: View) {
        try {
            // -1 means there is no challenge check, and only ids above zero override the tapped
            // row.
            var checkId = -1
            val challenging = PelriFenAlarm.isChallengeActive(this)
            if (challenging) checkId = PelriFenAlarm.getCheckId(this)

            val intent = Intent(Intent.ACTION_MAIN)
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.SokuteiStep")
            if (checkId > 0) {
                intent.putExtra("CHECK_ID", checkId)
            } else {
                // v is the row button, a LinearLayout whose id createInit set to the check id.
                intent.putExtra("CHECK_ID", (v as LinearLayout).id)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Finishes this activity whichever view is passed in.
     */
    override fun BtnBack_Click(v: View) {
        try {
            this.finish()
        } catch (e: Exception) {
        }
    }

    /**
     * Uses the same routing as onClick for a view passed in directly. v must be a LinearLayout
     * whose id is a check id; otherwise the cast throws and the catch drops the tap.
     */
    fun Button_Click(v: View) {
        try {
            var checkId = -1
            val challenging = PelriFenAlarm.isChallengeActive(this)
            if (challenging) checkId = PelriFenAlarm.getCheckId(this)

            val intent = Intent(Intent.ACTION_MAIN)
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.SokuteiStep")
            if (checkId > 0) {
                intent.putExtra("CHECK_ID", checkId)
            } else {
                intent.putExtra("CHECK_ID", (v as LinearLayout).id)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
