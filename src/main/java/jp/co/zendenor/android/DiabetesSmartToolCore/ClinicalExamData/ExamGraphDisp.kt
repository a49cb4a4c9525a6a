/*
 * Draws one small line chart per measurement type, twelve in all, into bitmaps shown by
 * ImageViews, over a window of one, two or three years that ends with the current month. initViews
 * binds the views and builds the paints. Each time the window gains focus or a period button is
 * clicked, setDateRange fixes startCal and endCal, and then four steps run for each entry of
 * graphTypeList: loadData fills graphDataList, calcMinMax derives the value range and average,
 * updateGraphView makes a fresh bitmap and canvas, and drawGraph paints onto it. These steps pass
 * data only through shared fields (graphType, graphDataList, minValue, maxValue, average,
 * graphCanvas, canvasWidth, canvasHeight), so they must keep this order. Most failures are
 * swallowed by empty catch blocks, which leaves a chart blank or partly drawn instead of stopping
 * the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.checkup.ApiConfig
import app.db.Hba1cRecord
import app.db.VariousTable
import java.text.SimpleDateFormat
import java.util.Calendar
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import kotlin.math.ceil
import kotlin.math.floor

/**
 * The number in graphType picks the views, the data column and the label format, so graphTypeList,
 * updateGraphView, loadData and drawGraph must agree on the numbers 1 to 12.
 */
open class ExamGraphDisp : BaseActivity3(), TabConstants {

    /**
     * Period buttons: the button for the active period is disabled and the other two are enabled.
     */
    private lateinit var imgBtn1Year: Button   // p7
    private lateinit var imgBtn2Years: Button  // q7
    private lateinit var imgBtn3Years: Button  // r7
    /**
     * Chart images, one per graph type; the laid-out width and height of each sets its bitmap size
     * in updateGraphView.
     */
    private lateinit var imgBp: ImageView      // P8
    private lateinit var imgBg: ImageView      // N8
    private lateinit var imgA1c: ImageView     // H8
    private lateinit var imgLdl: ImageView     // Z8
    private lateinit var imgHdl: ImageView     // X8
    private lateinit var imgTg: ImageView      // e9
    private lateinit var imgAst: ImageView     // M8
    private lateinit var imgAlt: ImageView     // K8
    private lateinit var imgAmy: ImageView     // L8
    private lateinit var imgLa: ImageView      // Y8
    private lateinit var imgBun: ImageView     // Q8
    private lateinit var imgCre: ImageView     // R8
    /**
     * Labels that are shown only when their type has no rows in range, and hidden otherwise.
     */
    private lateinit var lblBp: TextView       // Qy
    private lateinit var lblBg: TextView       // Oy
    private lateinit var lblA1c: TextView      // Iy
    private lateinit var lblLdl: TextView      // az
    private lateinit var lblHdl: TextView      // Yy
    private lateinit var lblTg: TextView       // fz
    private lateinit var lblAst: TextView      // Ny
    private lateinit var lblAlt: TextView      // Ly
    private lateinit var lblAmy: TextView      // My
    private lateinit var lblLa: TextView       // Zy
    private lateinit var lblBun: TextView      // Ry
    private lateinit var lblCre: TextView      // Sy

    /**
     * Length of the shown window in years, 1, 2 or 3; the window spans 12 * graphPeriod months,
     * and this value also sets the step between date labels.
     */
    private var graphPeriod = 0
    /**
     * Number of date labels under each chart: 4 for one or two years and 3 for three years, so the
     * labels fall every 3, 6 or 12 months.
     */
    private var dataCount = 0
    /**
     * Holds the width of one month on the x axis, graphWidth / (12 * graphPeriod); calcDayWidth
     * divides it by the number of days in a month.
     */
    private var dayWidth = 0.0f
    /**
     * Current year and 0-based Calendar month, captured by setDateRange and used by
     * buildDateLabels as the newest label.
     */
    private var year = 0
    private var month = 0
    /**
     * Graph type numbers 1 to 12; each maps to a view pair in updateGraphView and to a data column
     * in loadData.
     */
    private lateinit var graphTypeList: ArrayList<Int>
    /**
     * Rows for the current graphType only, rebuilt by each loadData call; drawGraph joins points
     * in list order, so it relies on the order the record queries return.
     */
    private lateinit var graphDataList: ArrayList<GraphData>
    private lateinit var framePen: Paint
    private lateinit var averagePen: Paint
    private lateinit var circleMarkPenBlue: Paint
    private lateinit var circleMarkPenRed: Paint
    private lateinit var circleMarkPenWhite: Paint
    private lateinit var linePenWhite: Paint
    private lateinit var dateTextPen: Paint
    /**
     * Metrics are read once, after the text size is set, and are used for every label height.
     */
    private lateinit var dateTextPenFontMetrics: Paint.FontMetrics
    private lateinit var averageLinePen: Paint
    /**
     * Axis range of the current chart; -1 marks an unset bound, which calcMinMax replaces with a
     * fallback.
     */
    private var maxValue = 0.0f
    private var minValue = 0.0f
    /**
     * Mean of all valid values of both series for the current chart, drawn as a horizontal line.
     */
    private var average = 0.0f
    private var graphType = 0
    /**
     * Inclusive query window: startCal is day 1 of the first month and endCal is the last day of
     * the current month.
     */
    private lateinit var startCal: Calendar
    private lateinit var endCal: Calendar
    /**
     * Bitmap size and canvas, made by updateGraphView and read by drawGraph for the same graph
     * type.
     */
    private var canvasWidth = 0
    private var canvasHeight = 0
    private lateinit var graphCanvas: Canvas

    /**
     * One chart row: the record's year, 1-based month and day, plus value1 (the main series) and
     * value2 (a second series that loadData fills only for type 1). Values stay raw strings and
     * are parsed again wherever they are needed.
     */
    inner class GraphData {
        var year = 0
        var month = 0
        var day = 0
        var value1: String? = null
        var value2: String? = null
    }

    /**
     * Only binds views and paints; nothing is drawn here, because the chart ImageViews have no
     * size until layout has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.m0)
        val tv = findViewById<TextView>(ViewIds.JK)
        tv.text = getText(StringIds.DA)
        initViews()
    }

    /**
     * Redraws every chart each time focus returns; by then the ImageViews have been measured, so
     * updateGraphView can size its bitmaps. setDateRange runs first, so the window always ends
     * with the month current at redraw time.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            setDateRange()
            for (i in graphTypeList.indices) {
                // graphType must be set before the four calls, because they read it from the field
                // rather than taking it as an argument.
                graphType = graphTypeList[i]
                loadData()
                calcMinMax()
                updateGraphView()
                drawGraph()
            }
        }
    }

    /**
     * Any exception skips the rest of the setup silently, so fields assigned later, such as the
     * paints and graphTypeList, would stay uninitialized.
     */
    override fun initViews() {
        try {
            super.initViews()

            imgBtn1Year = findViewById<View>(ViewIds.p7) as Button
            imgBtn2Years = findViewById<View>(ViewIds.q7) as Button
            imgBtn3Years = findViewById<View>(ViewIds.r7) as Button
            // Starts on the one-year period, with its button disabled and four labels.
            imgBtn1Year.isEnabled = false
            imgBtn2Years.isEnabled = true
            imgBtn3Years.isEnabled = true
            graphPeriod = 1
            dataCount = 4
            // The calendars must exist before setDateRange, which only sets fields on them.
            startCal = Calendar.getInstance()
            endCal = Calendar.getInstance()
            setDateRange()

            imgBp = findViewById<View>(ViewIds.P8) as ImageView
            imgBg = findViewById<View>(ViewIds.N8) as ImageView
            imgA1c = findViewById<View>(ViewIds.H8) as ImageView
            imgLdl = findViewById<View>(ViewIds.Z8) as ImageView
            imgHdl = findViewById<View>(ViewIds.X8) as ImageView
            imgTg = findViewById<View>(ViewIds.e9) as ImageView
            imgAst = findViewById<View>(ViewIds.M8) as ImageView
            imgAlt = findViewById<View>(ViewIds.K8) as ImageView
            imgAmy = findViewById<View>(ViewIds.L8) as ImageView
            imgLa = findViewById<View>(ViewIds.Y8) as ImageView
            imgBun = findViewById<View>(ViewIds.Q8) as ImageView
            imgCre = findViewById<View>(ViewIds.R8) as ImageView

            lblBp = findViewById<View>(ViewIds.Qy) as TextView
            lblBg = findViewById<View>(ViewIds.Oy) as TextView
            lblA1c = findViewById<View>(ViewIds.Iy) as TextView
            lblLdl = findViewById<View>(ViewIds.az) as TextView
            lblHdl = findViewById<View>(ViewIds.Yy) as TextView
            lblTg = findViewById<View>(ViewIds.fz) as TextView
            lblAst = findViewById<View>(ViewIds.Ny) as TextView
            lblAlt = findViewById<View>(ViewIds.Ly) as TextView
            lblAmy = findViewById<View>(ViewIds.My) as TextView
            lblLa = findViewById<View>(ViewIds.Zy) as TextView
            lblBun = findViewById<View>(ViewIds.Ry) as TextView
            lblCre = findViewById<View>(ViewIds.Sy) as TextView

            val metrics = DisplayMetrics()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // For Android R and above
                display?.getRealMetrics(metrics)
            } else {
                // For older versions
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getMetrics(metrics)
            }

            framePen = Paint()
            framePen.color = ContextCompat.getColor(this, ColorIds.u0)
            framePen.style = Paint.Style.STROKE
            // Frame stroke is rounded up to whole pixels: at density 2.625, 0.5 * 2.625 = 1.3125
            // becomes 2.
            framePen.strokeWidth = ceil((0.5f * getMetrics().density).toDouble()).toFloat()

            averagePen = Paint()
            averagePen.color = ContextCompat.getColor(this, ColorIds.B0)
            averagePen.style = Paint.Style.STROKE
            // At density 2.625, 0.2 * 2.625 = 0.525 rounds up to 1, so the average line is never
            // thinner than one pixel.
            averagePen.strokeWidth = ceil((0.2f * getMetrics().density).toDouble()).toFloat()

            dateTextPen = Paint(Paint.ANTI_ALIAS_FLAG)
            dateTextPen.color = ContextCompat.getColor(this, ColorIds.u0)
            // Text is 12 dp; at density 2 that is 24 px.
            dateTextPen.textSize = 12.0f * getMetrics().density
            dateTextPenFontMetrics = dateTextPen.fontMetrics

            averageLinePen = Paint()
            averageLinePen.color = ContextCompat.getColor(this, ColorIds.F)
            averageLinePen.style = Paint.Style.STROKE
            averageLinePen.strokeWidth = 0.5f * getMetrics().density
            averageLinePen.isAntiAlias = true

            // Blue marks value1 points and red marks value2 points; the white pen draws a larger
            // disc beneath each one.
            circleMarkPenBlue = Paint(Paint.ANTI_ALIAS_FLAG)
            circleMarkPenBlue.color = ContextCompat.getColor(this, ColorIds.J)
            circleMarkPenBlue.isAntiAlias = true

            circleMarkPenRed = Paint(Paint.ANTI_ALIAS_FLAG)
            circleMarkPenRed.color = ContextCompat.getColor(this, ColorIds.j0)
            circleMarkPenRed.isAntiAlias = true

            circleMarkPenWhite = Paint(Paint.ANTI_ALIAS_FLAG)
            circleMarkPenWhite.color = ContextCompat.getColor(this, ColorIds.u0)
            circleMarkPenWhite.isAntiAlias = true

            // Segments joining consecutive points of one series, 2 dp wide.
            linePenWhite = Paint(Paint.ANTI_ALIAS_FLAG)
            linePenWhite.color = ContextCompat.getColor(this, ColorIds.u0)
            linePenWhite.strokeWidth = 2.0f * getMetrics().density
            linePenWhite.style = Paint.Style.STROKE
            linePenWhite.isAntiAlias = true

            graphTypeList = ArrayList()
            graphTypeList.add(1)
            graphTypeList.add(2)
            graphTypeList.add(3)
            graphTypeList.add(4)
            graphTypeList.add(5)
            graphTypeList.add(6)
            graphTypeList.add(7)
            graphTypeList.add(8)
            graphTypeList.add(9)
            graphTypeList.add(10)
            graphTypeList.add(11)
            graphTypeList.add(12)

            // -1 means no range yet; calcMinMax resets these for each chart.
            maxValue = -1.0f
            minValue = -1.0f

            // When the bottom navigation is on, screen code 13 is recorded in AppState.
            if (esmbp.ActivityChecker.isBottomNavEnabled()) {
                AppState.currentScreenCode = 13
            }

            // Sets up the tab switch for the graph tab; the last argument names the ExamDataDisp
            // class of this package as a string.
            TabNavigation.setupTabSwitch(
                this,
                this,
                TabConstants.TabType.TAB_GRAPH,
                AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ExamDataDisp"
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Sets a window of 12 * graphPeriod whole months that ends with the current month. Example
     * with graphPeriod 2 and current month index 5: endCal becomes the last day of month 5, and
     * startCal becomes day 1 of month 5, then moves back two years and forward one month. That
     * gives day 1 of month 6 two years earlier, 24 months in all.
     */
    private fun setDateRange() {
        val config = Calendar.getInstance()
        year = config[Calendar.YEAR]
        month = config[Calendar.MONTH]
        val dayEnd = config.getActualMaximum(Calendar.DAY_OF_MONTH)

        // Only year, month and day are set, so the time of day carries over from when the
        // calendars were created.
        endCal[this.year, this.month] = dayEnd
        startCal[this.year, this.month] = 1
        startCal.add(Calendar.YEAR, graphPeriod * -1)
        startCal.add(Calendar.MONTH, 1)
    }

    /**
     * Switches the period, updates the buttons and the label count, then redraws every chart the
     * same way onWindowFocusChanged does. A click on the already active period changes nothing but
     * still redraws.
     */
    fun Display_Period_Click(view: View) {
        try {
            if (view === imgBtn1Year && graphPeriod != 1) {
                graphPeriod = 1
                dataCount = 4
                imgBtn1Year.isEnabled = false
                imgBtn2Years.isEnabled = true
                imgBtn3Years.isEnabled = true
            } else if (view === imgBtn2Years && graphPeriod != 2) {
                graphPeriod = 2
                dataCount = 4
                imgBtn1Year.isEnabled = true
                imgBtn2Years.isEnabled = false
                imgBtn3Years.isEnabled = true
            } else if (view === imgBtn3Years && graphPeriod != 3) {
                graphPeriod = 3
                // Three labels one year apart cover the 36-month window.
                dataCount = 3
                imgBtn1Year.isEnabled = true
                imgBtn2Years.isEnabled = true
                imgBtn3Years.isEnabled = false
            }
            setDateRange()
            for (i in graphTypeList.indices) {
                graphType = graphTypeList[i]
                loadData()
                calcMinMax()
                updateGraphView()
                drawGraph()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Picks the view pair for graphType and replaces its image with a blank bitmap the size of the
     * ImageView. It leaves graphCanvas, canvasWidth and canvasHeight set to that bitmap for
     * drawGraph. Unknown types fall back to imgBp.
     */
    private fun updateGraphView() {
        var img: ImageView? = null
        var lbl: TextView? = null

        try {
            when (graphType) {
                1 -> {
                    img = imgBp
                    lbl = lblBp
                }

                2 -> {
                    img = imgBg
                    lbl = lblBg
                }

                3 -> {
                    img = imgA1c
                    lbl = lblA1c
                }

                4 -> {
                    img = imgLdl
                    lbl = lblLdl
                }

                5 -> {
                    img = imgHdl
                    lbl = lblHdl
                }

                6 -> {
                    img = imgTg
                    lbl = lblTg
                }

                7 -> {
                    img = imgAst
                    lbl = lblAst
                }

                8 -> {
                    img = imgAlt
                    lbl = lblAlt
                }

                9 -> {
                    img = imgAmy
                    lbl = lblAmy
                }

                10 -> {
                    img = imgLa
                    lbl = lblLa
                }

                11 -> {
                    img = imgBun
                    lbl = lblBun
                }

                12 -> {
                    img = imgCre
                    lbl = lblCre
                }

                else -> {
                    img = imgBp
                    lbl = lblBp
                }
            }
            // createBitmap throws when the view has zero width or height; the catch then also
            // skips the label update below.
            val bmp = Bitmap.createBitmap(img!!.width, img.height, Bitmap.Config.RGB_565)

            canvasWidth = bmp.width
            canvasHeight = bmp.height
            graphCanvas = Canvas(bmp)
            // The background is filled before anything else, so each redraw starts from a plain
            // background.
            graphCanvas.drawColor(ContextCompat.getColor(this, ColorIds.a))

            img.setImageBitmap(bmp)

            // graphDataList must already hold this type's rows, since the label is shown only for
            // an empty list.
            lbl.visibility = if (graphDataList.size == 0) View.VISIBLE else View.GONE
        } catch (ex: Exception) {
        }
    }

    /**
     * Sets average and an axis range [minValue, maxValue] that covers both series. For each step
     * in ApiConfig.presetValues, in array order, the minimum is rounded down and the maximum
     * rounded up to multiples of the step; the first step whose rounded span equals exactly one
     * step wins. For a step of 50 and values 112 to 148 the result is 100 to 150, span 50,
     * accepted; a step of 10 would give 110 to 150, span 40, rejected.
     */
    private fun calcMinMax() {
        var valueList1: ArrayList<Float>
        var valueList2: ArrayList<Float>
        var floorValue: Double
        var ceiling: Double

        try {
            valueList1 = ArrayList()
            valueList2 = ArrayList()
            minValue = -1.0f
            maxValue = -1.0f
            var sumValue = 0.0f
            var sumCount = 0
            for (data in graphDataList) {
                if (data.value1 != null) {
                    valueList1.add(parseValue(data.value1!!))
                    sumValue += parseValue(data.value1!!)
                    sumCount++
                }
                if (data.value2 != null) {
                    valueList2.add(parseValue(data.value2!!))
                    sumValue += parseValue(data.value2!!)
                    sumCount++
                }
            }
            // loadData keeps only rows with a valid value, so sumCount is 0 only for an empty
            // list. In that case minList[0] below throws, the catch ends the method, and both
            // bounds stay -1; drawGraph then skips plotting because the list is empty.
            average = sumValue / sumCount
            val maxList = ArrayList<Float>()
            val minList = ArrayList<Float>()
            if (valueList1.size != 0) {
                valueList1.sort()
                minList.add(valueList1[0])
                maxList.add(valueList1[valueList1.size - 1])
            }
            if (valueList2.size != 0) {
                valueList2.sort()
                minList.add(valueList2[0])
                maxList.add(valueList2[valueList2.size - 1])
            }
            // Each series contributes its own minimum and maximum; sorting these short lists picks
            // the overall extremes.
            minList.sort()
            val minTemp = minList[0]
            maxList.sort()
            val maxTemp: Float = maxList[maxList.size - 1]
            // Take the first scale step whose rounded range is exactly one step wide
            for (i in ApiConfig.presetValues.indices) {
                floorValue =
                    floor(minTemp.toDouble() / ApiConfig.presetValues[i]) * ApiConfig.presetValues[i]
                ceiling =
                    ceil(maxTemp.toDouble() / ApiConfig.presetValues[i]) * ApiConfig.presetValues[i]
                // Compared as Float after conversion. A step is rejected when min and max round to
                // the same multiple of it (span 0), or when they lie more than one step apart.
                if ((ceiling - floorValue).toFloat() == ApiConfig.presetValues[i]) {
                    minValue = floorValue.toFloat()
                    maxValue = ceiling.toFloat()
                    break
                }
            }
            // When no step fits, the range falls back to 0 up to the last preset value.
            if (minValue == -1.0f) {
                minValue = 0.0f
            }
            if (maxValue == -1.0f) {
                maxValue = ApiConfig.presetValues.get(ApiConfig.presetValues.size - 1)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Rebuilds graphDataList for graphType from the records between startCal and endCal, passing
     * 1-based months to the queries. Type 3 reads Hba1cRecord; every other type reads one or two
     * columns of VariousTable. A row is kept only when at least one of its values passes
     * isValidValue, so blank or invalid entries never reach calcMinMax or drawGraph.
     */
    private fun loadData() {
        try {
            // A new list is made first, so a failing query leaves this type empty rather than
            // holding the previous type's rows.
            graphDataList = ArrayList()
            if (graphType == 3) {
                val hba1 = Hba1cRecord()
                val list = ArrayList<Hba1cRecord>()
                list.clear()
                // Rows are read only when the query returns true; otherwise the list stays empty.
                if (hba1.queryRange(
                        list,
                        startCal[Calendar.YEAR],
                        startCal[Calendar.MONTH] + 1,
                        startCal[Calendar.DAY_OF_MONTH],
                        endCal[Calendar.YEAR],
                        endCal[Calendar.MONTH] + 1,
                        endCal[Calendar.DAY_OF_MONTH],
                        true
                    )
                ) {
                    val record = list.size
                    for (i in 0 until record) {
                        val hba1Record = list.get(i)
                        val graphData = GraphData()
                        graphData.year = hba1Record.year4
                        graphData.month = hba1Record.month4
                        graphData.day = hba1Record.day4
                        graphData.value1 = if (isValidValue(hba1Record.hba1c)) {
                            hba1Record.hba1c
                        } else {
                            null
                        }
                        graphData.value2 = null
                        if (graphData.value1 != null) {
                            graphDataList.add(graphData)
                        }
                    }
                }
            } else {
                val measRec: VariousTable =
                    VariousTable()

                val list = ArrayList<VariousTable>()
                list.clear()
                if (measRec.loadMeasRange(
                        list, startCal[Calendar.YEAR], startCal[Calendar.MONTH] + 1,
                        startCal[Calendar.DAY_OF_MONTH],
                        endCal[Calendar.YEAR], endCal[Calendar.MONTH] + 1,
                        endCal[Calendar.DAY_OF_MONTH], true
                    )
                ) {
                    // item and val2 keep their values between rows; every graphType from 1 to 12
                    // sets both, so each row reads fresh columns.
                    var item: String? = ""
                    var val2: String? = ""
                    val record = list.size
                    for (i in 0 until record) {
                        val data = list.get(i)
                        val graphData = GraphData()
                        graphData.year = data.year9
                        graphData.month = data.month9
                        graphData.day = data.day

                        when (graphType) {
                            1 -> {
                                // Type 1 is the only type with a second series, which is plotted
                                // in red.
                                item = data.sbp
                                val2 = data.dbp
                            }

                            2 -> {
                                item = data.bg
                                val2 = null
                            }

                            3 -> {
                                item = data.sbp
                                val2 = null
                            }

                            4 -> {
                                item = data.ldlC
                                val2 = null
                            }

                            5 -> {
                                item = data.hdlC
                                val2 = null
                            }

                            6 -> {
                                item = data.tg
                                val2 = null
                            }

                            7 -> {
                                item = data.ast
                                val2 = null
                            }

                            8 -> {
                                item = data.alt
                                val2 = null
                            }

                            9 -> {
                                item = data.amy
                                val2 = null
                            }

                            10 -> {
                                item = data.la
                                val2 = null
                            }

                            11 -> {
                                item = data.bun
                                val2 = null
                            }

                            12 -> {
                                item = data.cre
                                val2 = null
                            }
                        }
                        graphData.value1 = if (isValidValue(item)) {
                            item
                        } else {
                            null
                        }
                        graphData.value2 = if (isValidValue(val2)) {
                            val2
                        } else {
                            null
                        }

                        if (graphData.value1 != null || graphData.value2 != null) {
                            graphDataList.add(graphData)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Counts whole months from startCal's month up to date's month, minus one. Both sides are
     * moved to day 1 and share date's time of day.
     */
    private fun monthsBetween(date: Calendar): Int {
        var result = 0
        try {
            val fromDate = date.clone() as Calendar
            fromDate[Calendar.DAY_OF_MONTH] = 1
            val toDate = date.clone() as Calendar
            toDate[startCal[Calendar.YEAR], startCal[Calendar.MONTH]] = 1
            // The last pass runs when both sides reach the same month. For a date two months after
            // startCal's month, that gives 2.
            while (fromDate.compareTo(toDate) >= 0) {
                result++
                toDate.add(Calendar.MONTH, 1)
            }
            // For a date in startCal's month the loop runs once and the result is 0; for a date
            // before startCal's month the loop does not run and the result is -1.
            result -= 1
        } catch (ex: Exception) {
        }
        return result
    }

    /**
     * Paints the current chart onto graphCanvas. It draws two horizontal frame lines and the date
     * labels, then, when there are rows, the max and min labels, an average line and the series. A
     * point's x is the months since startCal's month times dayWidth, plus the day times one day's
     * share, plus the margin r. With canvasWidth 1000 and density 2, r is 8, graphWidth is 892 and
     * the one-year month width is 74.33; day 15 of a 30-day month, two months in, gives 2 * 74.33
     * + 15 * 2.478 + 8 ≈ 193.8.
     */
    private fun drawGraph() {
        val canvasWidth = this.canvasWidth.toFloat()
        val canvasHeight = this.canvasHeight.toFloat()
        val radius = 3f * getMetrics().density
        val r = 4f * getMetrics().density
        // Points span x from r to 90% of the width, which leaves the right edge for the max and
        // min labels.
        var graphWidth = 0.9f * canvasWidth - r
        // The bottom 20% of the height holds the date labels.
        val graphHeight = 0.8f * canvasHeight
        dayWidth = graphWidth / (12 * graphPeriod)

        val monthCal = Calendar.getInstance()
        try {
            // Two full-width lines: the top one at y = r, the level of maxValue, and the bottom
            // one at graphHeight, the level of minValue.
            val yAxis = floatArrayOf(0.0f, r, canvasWidth, r, 0.0f, graphHeight, canvasWidth, graphHeight)
            graphCanvas.drawLines(yAxis, framePen)
            val labelSpacing = graphWidth / dataCount
            val dateLabels = buildDateLabels()
            for (i in 0 until dataCount) {
                dateTextPen.typeface = Typeface.DEFAULT
                val dateWidth = dateTextPen.measureText(dateLabels[i])
                val dateHeight = dateTextPenFontMetrics.bottom - dateTextPenFontMetrics.top
                // Centers label i in the i-th of dataCount equal slots: with graphWidth 892 and 4
                // labels each slot is 223 wide, so a 60-pixel label starts at 81.5 + 223 * i + r.
                val cx = ((labelSpacing / 2.0f) - (dateWidth / 2.0f)) + (i * labelSpacing) + r
                // The baseline sits at the middle of the band below graphHeight, moved down by a
                // quarter of the text height.
                val cy = canvasHeight - (((canvasHeight - graphHeight) / 2.0f) - (dateHeight / 4.0f))
                graphCanvas.drawText(dateLabels[i]!!, cx, cy, dateTextPen)
            }
            if (graphDataList.size != 0) {
                var maxText = String.format("%.0f", maxValue)
                var minText = String.format("%.0f", minValue)
                // Spans under 1, and types 3 and 12, get one decimal while other types get none: a
                // range of 4.8 to 5.6 prints as 4.8 and 5.6, not 5 and 6.
                if (maxValue - minValue < 1.0f) {
                    maxText = String.format("%.1f", maxValue)
                    minText = String.format("%.1f", minValue)
                } else if (graphType == 3 || graphType == 12) {
                    maxText = String.format("%.1f", maxValue)
                    minText = String.format("%.1f", minValue)
                }
                dateTextPen.typeface = Typeface.DEFAULT
                val textY = dateTextPenFontMetrics.bottom - dateTextPenFontMetrics.top
                val textX = canvasWidth - dateTextPen.measureText(maxText)
                graphCanvas.drawText(maxText, textX, textY, dateTextPen)
                val textXLow = canvasWidth - dateTextPen.measureText(minText)
                val textYLow = (graphHeight - framePen.strokeWidth) - (textY / 4.0f)
                graphCanvas.drawText(minText, textXLow, textYLow, dateTextPen)
                // Maps maxValue to y = r and minValue to y = graphHeight. With graphHeight 160, r
                // 8 and a range of 100 to 200, scale is 1.52 and a value of 150 lands at y = 84.
                val scale = (graphHeight - r) / (maxValue - minValue)
                val avgY = graphHeight - (average - minValue) * scale
                graphCanvas.drawLine(0.0f, avgY, canvasWidth, avgY, averagePen)
                var iSize = 0
                var row: GraphData
                // -1 marks a missing point. The prev values hold the last point of each series, so
                // a row that lacks one series still lets the line join that series' earlier point
                // to its next one.
                var x1 = -1.0f
                var y1 = -1.0f
                var x2 = -1.0f
                var y2 = -1.0f
                var prevX1 = -1.0f
                var prevY1 = -1.0f
                var prevX2 = -1.0f
                var prevY2 = -1.0f
                while (iSize < graphDataList.size) {
                    row = graphDataList.get(iSize)
                    // GraphData months are 1-based and Calendar months are 0-based, hence the - 1.
                    monthCal[row.year, row.month - 1] = row.day
                    val months = monthsBetween(monthCal)
                    if (row.value1 != null) {
                        x1 =
                            months * dayWidth + (monthCal[Calendar.DAY_OF_MONTH] * calcDayWidth(
                                monthCal
                            )) + r
                        y1 = graphHeight - (parseValue(row.value1!!) - minValue) * scale
                    } else {
                        y1 = -1.0f
                        x1 = -1.0f
                    }
                    if (row.value2 != null) {
                        x2 =
                            months * dayWidth + (monthCal[Calendar.DAY_OF_MONTH] * calcDayWidth(
                                monthCal
                            )) + r
                        y2 = graphHeight - (parseValue(row.value2!!) - minValue) * scale
                    } else {
                        x2 = -1.0f
                        y2 = -1.0f
                    }
                    // With a single row no line is drawn, and only the last-row markers below
                    // appear.
                    if (graphDataList.size != 1) {
                        if (y1 != -1.0f && prevY1 != -1.0f) {
                            graphCanvas.drawLine(prevX1, prevY1, x1, y1, linePenWhite)
                        }
                        if (y2 != -1.0f && prevY2 != -1.0f) {
                            graphCanvas.drawLine(prevX2, prevY2, x2, y2, linePenWhite)
                        }
                    }
                    // A point's marker is drawn when the next point of its series arrives, after
                    // the segment to it, so the marker covers the line end; the last row draws its
                    // own markers.
                    if (prevY2 != -1.0f && y2 != -1.0f) {
                        // A white disc of radius r under a colored disc of radius radius leaves a
                        // white ring.
                        graphCanvas.drawCircle(prevX2, prevY2, r, circleMarkPenWhite)
                        graphCanvas.drawCircle(prevX2, prevY2, radius, circleMarkPenRed)
                    }
                    if (prevY1 != -1.0f && y1 != -1.0f) {
                        graphCanvas.drawCircle(prevX1, prevY1, r, circleMarkPenWhite)
                        graphCanvas.drawCircle(prevX1, prevY1, radius, circleMarkPenBlue)
                    }
                    if (iSize == graphDataList.size - 1) {
                        if (y2 != -1.0f) {
                            graphCanvas.drawCircle(x2, y2, r, circleMarkPenWhite)
                            graphCanvas.drawCircle(x2, y2, radius, circleMarkPenRed)
                        }
                        if (y1 != -1.0f) {
                            graphCanvas.drawCircle(x1, y1, r, circleMarkPenWhite)
                            graphCanvas.drawCircle(x1, y1, radius, circleMarkPenBlue)
                        }
                    }
                    if (y1 != -1.0f) {
                        prevY1 = y1
                        prevX1 = x1
                    }
                    if (y2 != -1.0f) {
                        prevY2 = y2
                        prevX2 = x2
                    }
                    iSize++
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Full-width digits are converted first, so they parse like ordinary digits; anything else
     * String.toFloat accepts, such as 1e2, also counts.
     */
    private fun isNumeric(s: String): Boolean {
        return try {
            AppState.fullWidthDigitsToHalf(s).toFloat()
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Accepts only non-empty strings that parse after AppState.fullWidthDigitsToHalf conversion and
     * are at least 0. Zero is valid.
     */
    private fun isValidValue(s: String?): Boolean {
        var result = false
        if (s != null) {
            try {
                // The empty check runs before parsing. Negatives, including the -1 that parseValue
                // returns on failure, are rejected, and so is NaN because it compares false, so -1
                // never reaches the plot from a validated value.
                if (s != "" && isNumeric(s) && parseValue(s) >= 0.0f) {
                    result = true
                }
            } catch (_: Exception) {
            }
        }
        return result
    }

    /**
     * Returns -1 for anything that does not parse; calcMinMax and drawGraph only parse strings
     * that already passed isValidValue.
     */
    private fun parseValue(s: String): Float {
        return try {
            AppState.fullWidthDigitsToHalf(s).toFloat()
        } catch (ex: Exception) {
            -1.0f
        }
    }

    /**
     * Width of one day in cal's month: a month width of 74.33 spread over 31 days gives about 2.40
     * per day. Returns 0 if the lookup throws.
     */
    private fun calcDayWidth(cal: Calendar): Float {
        return try {
            val maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            dayWidth / maxDay
        } catch (_: Exception) {
            0.0f
        }
    }

    /**
     * Builds dataCount labels by stepping back from day 1 of the current month by 3 months, 6
     * months or 1 year for periods 1, 2 and 3. It stores them reversed, so index 0 is the oldest
     * and the last is the current month. For period 1 in month index 5, the labels stand for
     * months 8, 11, 2 and 5, the first two in the previous year.
     */
    private fun buildDateLabels(): Array<String?> {
        val labels = arrayOfNulls<String>(dataCount)
        val dateList = arrayOfNulls<Calendar>(dataCount)
        val cal = Calendar.getInstance()
        try {
            cal[year, month] = 1
            for (i in 0 until dataCount) {
                if (i != 0) {
                    when (graphPeriod) {
                        1 -> cal.add(Calendar.MONTH, -3)
                        2 -> cal.add(Calendar.MONTH, -6)
                        3 -> cal.add(Calendar.YEAR, -1)
                        else -> cal.add(Calendar.MONTH, -3)
                    }
                }
                dateList[i] = cal.clone() as Calendar
            }
            // Labels run oldest first; the second format is used when the year changes
            var prevYear = -1
            for (i in labels.indices.reversed()) {
                val y = dateList[i]!![Calendar.YEAR]
                val fmt: SimpleDateFormat
                if (prevYear != -1 && prevYear == y) {
                    // prevYear starts at -1, so the oldest label always takes the StringIds.y6
                    // pattern.
                    fmt = SimpleDateFormat(resources.getString(StringIds.x6))
                } else {
                    fmt = SimpleDateFormat(resources.getString(StringIds.y6))
                }
                // Index i counts back from now, so it is written to labels[size - 1 - i]: with 4
                // labels, dateList[3], the oldest, lands in labels[0].
                labels[labels.size - (i + 1)] = fmt.format(dateList[i]!!.time)
                prevYear = y
            }
        } catch (_: Exception) {
        }
        return labels
    }
}
