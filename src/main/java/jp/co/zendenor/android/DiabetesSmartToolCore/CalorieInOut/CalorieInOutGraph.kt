/*
 * Shows today's calorie intake, burn and their difference. When the weightLossChallenge preference
 * flag is true, it also shows the stored challenge settings and a line graph of cumulative daily
 * net calories. onCreate binds the views and builds the pens, and onResume runs CreateInit each
 * time. CreateInit reads MealRecord, ActivityExtDayRecord and several SharedPreferences files into
 * fields. drawGraph, reached through initGraphView once graphImg.post runs, reads those fields:
 * basalMetabolism, periodDays, totalWeightLoss, dayCount and the two per-day lists. The
 * Btn_Click_* handlers launch other activities or a StatusDialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CalorieInOut

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.db.ActivityExtDayRecord
import app.db.MealRecord

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.StatusDialog
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * All data reading happens in CreateInit rather than onCreate, so every resume recomputes the
 * figures and redraws the graph on a new bitmap.
 */
class CalorieInOutGraph : DateTimeInputActivity(){
    /** レイアウト */
    private var challengeLayoutTop: LinearLayout? = null
    /**
     * Top, middle, bottom and footer are shown together only when the challenge flag is true;
     * noChallengeLayout is shown only when it is false.
     */
    private var challengeLayoutMiddle: LinearLayout? = null
    private var noChallengeLayout: LinearLayout? = null
    private var challengeLayoutBottom: LinearLayout? = null
    private var challengeLayoutFooter: LinearLayout? = null
    /**
     * When the matching preference is 0 or empty, CreateInit writes "---" or "--" into these
     * fields instead of a number.
     */
    private var targetText: TextView? = null
    private var periodText: TextView? = null
    private var rangeText: TextView? = null
    private var daysText: TextView? = null
    private var totalText: TextView? = null
    /** グラフ用 */
    private var graphWidth: Int = 0
    /**
     * Pixel size of the bitmap made in initGraphView, copied here so drawGraph can use it.
     */
    private var graphHeight: Int = 0
    /**
     * Draws into the bitmap shown by the graph ImageView; each initGraphView call replaces it with
     * a new one.
     */
    private var canvas: Canvas? = null
    /**
     * The pens are created in onCreate, but drawGraph sets its own stroke widths on all three line
     * pens and changes framePen's dash effect and colour before drawing.
     */
    private lateinit var framePen: Paint
    private lateinit var guidePen:Paint
    private lateinit var dataPen: Paint
    private lateinit var guideTextPen: Paint
    /**
     * Captured once in onCreate after the text size is set; drawGraph uses bottom minus top as the
     * line height for placing its two labels.
     */
    private lateinit var guideTextFontMetrics: Paint.FontMetrics

    /** 計算用 */
    private var xScale:Float? = 0F
    private var yScale:Float? = 0F
    /**
     * Parsed from a preference string in CreateInit; 0 when nothing is stored.
     */
    private var basalMetabolism:Float ? = 0F
    /**
     * Number of days plotted; CreateInit sets it from the elapsed days, capped at the period
     * length.
     */
    private var dayCount:Int ? = 0
    private var periodDays:Float ? = 0F
    private var totalWeightLoss:Float ? = 0F
    /**
     * Segment endpoints in canvas pixels. Y grows downward, so a rising line means a growing
     * running net.
     */
    private var prevX:Float ? = 0F
    private var prevY:Float ? = 0F
    private var currentX:Float ? = 0F
    private var currentY:Float ? = 0F
    /**
     * CreateInit fills each list with exactly dayCount entries, with index 0 being the start date.
     * drawGraph reads entry i-1 for day i and skips a list entirely when it is empty.
     */
    private var activityCalorieList: ArrayList<Int> = ArrayList()
    private var mealCalorieList: ArrayList<Int> = ArrayList()
    /*
     *  グラフ初期化
     */
    private fun initGraphView ( graphImg:ImageView, context:CalorieInOutGraph ) {
        // The bitmap is sized from the ImageView's laid-out width and height, which is why
        // CreateInit reaches this method through graphImg.post rather than calling it directly.
        val graphView:Bitmap
        graphView =  Bitmap.createBitmap(graphImg.width, graphImg.height, Bitmap.Config.RGB_565)
        //グラフサイズ
        graphWidth = graphView.width
        graphHeight = graphView.height
        //キャンバス
        canvas = Canvas(graphView)
        // Fills the whole new bitmap with the background colour before anything else is drawn on
        // it.
        canvas!!.drawColor(ContextCompat.getColor ( context, ColorIds.graphBackground))
        graphImg.setImageBitmap(graphView)
        //グラフ描画
        drawGraph()
    }
    /*
     *  グラフ描画
     */
    private fun drawGraph ( ) {
        val width:Float
        val height:Float
        var startTop: Float
        width = graphWidth.toFloat()
        height= graphHeight.toFloat()
        try {
            //ガイドラインペン設定
            guidePen.setStrokeWidth(5F)
            //ガイドライン
            canvas!!.drawLine ( 0F, height * 1.0F, width * 1.0F, 45F, guidePen)
            //目標目安
            guideTextPen.color = ContextCompat.getColor(this, ColorIds.guideLine)
            var str = this.resources.getString(StringIds.wlossInfoTarget)
            guideTextPen.typeface = Typeface.DEFAULT
            val strLen: Float = guideTextPen.measureText(str)
            // Line height comes from the font metrics (bottom minus top). The first label sits one
            // line height below y=45 and starts at width minus 1.5 times its measured width, so
            // its right end lies half a label width from the edge. Example: width 1000 and a 200
            // px label give x = 700, ending at 900.
            startTop = (guideTextFontMetrics.bottom)-(guideTextFontMetrics.top)
            canvas!!.drawText(str, (width-strLen*1.5f), 45F+startTop, guideTextPen)
            //減量目安
            guideTextPen.color = ContextCompat.getColor(this, ColorIds.dataLine)
            str = this.resources.getString(StringIds.wlossInfoReduction)
            guideTextPen.typeface = Typeface.DEFAULT
            val strLen2: Float = guideTextPen.measureText(str)
            startTop = (guideTextFontMetrics.bottom)-(guideTextFontMetrics.top)
            // The second label sits one line height above the bottom axis and is aligned the same
            // way by its own width.
            canvas!!.drawText(str, (width-strLen2*1.5f), height-startTop, guideTextPen)
            //フレームペン設定

            framePen.setStrokeWidth(10F)
            framePen.pathEffect = DashPathEffect(floatArrayOf( 0F, 0F), 0F);
            framePen.color =  ContextCompat.getColor ( this, ColorIds.frameLine)
            //縦軸線
            canvas!!.drawLine( 0F, 0F, 0F,height * 1.0F,framePen)
            //横軸線
            canvas!!.drawLine( 0F, height * 1.0F,width * 1.0F, height * 1.0F,framePen)
            //上部点線
            framePen.setStrokeWidth(2F)
            // Dashed line, 10 px on and 10 px off, at y=45. It marks the top of the plotting
            // range, and yScale maps totalWeightLoss to exactly this height.
            framePen.pathEffect = DashPathEffect(floatArrayOf( 10F, 10F), 0F);
            framePen.color =  ContextCompat.getColor ( this, ColorIds.dataLine)
            canvas!!.drawLine( 0F, 45F,width * 1.0F, 45F,framePen)
            //開始点
            prevX = 0F
            prevY = height
            currentX = prevX
            currentY = prevY
            //スケール計算
            xScale = width / periodDays!!
            yScale = (height - 45F)/ totalWeightLoss!!
            //データペン設定
            dataPen.setStrokeWidth(5F)
            // Each pass adds one day. X moves right by xScale, and y moves by that day's net:
            // basal plus activity minus meal. With basal 1500, activity 300 and meal 1000 the net
            // is 800, so y rises about 55.6 px at the scale above. A negative net moves y down,
            // and nothing clamps it at the bottom.
            for (i in 1..dayCount!!){
                currentX = currentX?.plus(xScale!!)
                var currentValue = basalMetabolism
                //消費
                if(activityCalorieList.size!=0){
                    currentValue = currentValue!! + activityCalorieList[i-1]
                }
                //摂取
                if(mealCalorieList.size!=0){
                    currentValue = currentValue!! - mealCalorieList[i-1]
                }
                currentY = currentY?.minus(currentValue!!*yScale!!)
                // Y is clamped to 0 here and then to 45 inside the drawLine call. The clamped
                // value is stored, so the next segment continues from the dotted line rather than
                // above it.
                if(currentY!!<0F)currentY = 0F
                canvas!!.drawLine ( prevX!!*1.0F, prevY!!*1.0F, currentX!!*1.0F, if(currentY!!*1.0F<45F){ currentY = 45F; 45F} else currentY!!*1.0F,dataPen)
                prevX = currentX
                prevY = currentY
            }
        } catch (e: Exception) {
        }
    }
    /**
     * 減量設定画面へ移行
     */
    fun Btn_Click_Set(v: View) {
        try {
            // Reuses this activity's own Intent, retargeted by class name. Its extras travel with
            // the new launch, and so does any flag already set on the same object, such as
            // NEW_TASK from Btn_Click_list.
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CalorieInOut.CalorieInOutWeightLoss")
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
    /**
     * 基礎代謝計算画面へ移行
     */
    fun Btn_Click_basal(v: View) {
        try {
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CalorieInOut.CalorieInOutBasalMetabolism")
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
    /**
     * ダイアログ表示
     */
    fun Btn_Click_example(v: View) {
        try {
            val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val statusDialog: StatusDialog = StatusDialog(this)
            // The dialog is 90% of the display width and 80% of its height, truncated to whole
            // pixels. A 1080 × 1920 display gives 972 × 1536.
            val dialogWidth: Int = (display.width * 0.9).toInt()
            val dialogHeight: Int = (display.height * 0.8).toInt()
            statusDialog.setDialogWidth(dialogWidth)
            statusDialog.setDialogHeight(dialogHeight)
            statusDialog.setStatusCode(501)
            statusDialog.show()
        } catch (e: Exception) {
        }
    }
    /**
     * リスト表示画面表示
     */
    fun Btn_Click_list(v: View) {
        try {
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CalorieInOut.CalorieInOutList")
            // setFlags replaces every flag on the Intent with NEW_TASK alone. Because this is the
            // activity's own Intent, the flag stays set on it afterwards.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
    /**
     * 初期化
     */
    override fun CreateInit() {
        super.CreateInit()
        try {
            val cal: Calendar = Calendar.getInstance()
            val year: Int = cal.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, hence the + 1. Year, month and day feed both the
            // intake query and the yyyyMMdd key built below.
            val month: Int = cal.get(Calendar.MONTH) + 1
            val day: Int = cal.get(Calendar.DATE)
            var intakeCaloriesInt:Int
            //DBより本日の摂取カロリーを取得
            val mealRecord = MealRecord()
            // toInt truncates the sum rather than rounding it. %,d then groups digits per the
            // default locale, so 1850 shows as 1,850 in an English locale.
            intakeCaloriesInt = mealRecord.sumCaloriesOfDay(year, month, day).toInt()
            val intakeCalorieDisplay: TextView = findViewById(ViewIds.intakeCalorieValue)
            intakeCalorieDisplay.setText(String.format("%,d", intakeCaloriesInt))
            //基礎代謝数値取得
            AppConstants.basalMetabolismPrefs =
                getSharedPreferences("BasalMetabolism", MODE_PRIVATE)
            // An empty stored value means 0. A non-numeric one throws in toFloat, and the catch at
            // the end of CreateInit then skips everything that follows.
            val basalMetabolismStr = AppConstants.basalMetabolismPrefs.getString("basalMetabolism", "")
            basalMetabolism = if(basalMetabolismStr !=""){
                basalMetabolismStr!!.toFloat()
            } else{
                0F
            }
            //基礎代謝計算
            val dt = Date()
            val nowCal: Calendar = Calendar.getInstance()
            nowCal.setTime(dt)
            //時間取得
            var hour:Int = nowCal.get(Calendar.HOUR)
            //AM,PMどっちのばあい
            val isPM:Boolean = nowCal.get(Calendar.AM_PM) == Calendar.PM
            if(isPM){
                //午後の場合は、+12時間
                hour = hour+12
            }
            //基礎代謝＊（現時間/24時間）
            val burnCalories: Float = basalMetabolism!!*(hour/24F)
            // Adding 0.5 before toInt rounds a non-negative value to the nearest whole calorie.
            var burnCaloriesInt = (burnCalories + 0.5F).toInt()

            //当日を文字列算出
            val year2 = cal.get(Calendar.YEAR).toString()
            val month2 = String.format("%02d", month)
            val day2 = String.format("%02d", day)
            // Eight-character key: year, zero-padded month, zero-padded day. It is passed as both
            // ends of the span, so only today's rows load.
            val todayStr = "${year2}${month2}${day2}"
            //DBより本日のアクティビティプラスを取得
            val record = ActivityExtDayRecord()
            var activitiesList = ArrayList<ActivityExtDayRecord>()
            record.loadByDateSpan ( todayStr, todayStr, activitiesList)
            //リストから消費数値を取得
            for ( i in 0 until activitiesList.size ){
                // Negative values are skipped. Each remaining value is added and the sum converted
                // back to Int at every step, so a fractional part is dropped each time: 900 +
                // 120.7 gives 1020.
                if ( activitiesList[i].getValue() < 0.0 ) continue
                val calories = activitiesList[i].getValue()
                burnCaloriesInt = (burnCaloriesInt + calories).toInt()
            }
            //消費カロリー表示
            val burnCalorieDisplay: TextView = findViewById(ViewIds.burnCalorieValue)
            burnCalorieDisplay.setText(String.format("%,d", burnCaloriesInt))
            //太りにくカロリー表示
            val leanCalorieDisplay: TextView = findViewById(ViewIds.leanCalorieValue)
            // Intake minus burn; it shows as negative when more has been burned than eaten.
            leanCalorieDisplay.setText(String.format("%,d", intakeCaloriesInt-burnCaloriesInt))
            //減量設定予想
            var setPossible = false
            AppConstants.weightLossChallengePrefs = getSharedPreferences("WeightLossChallenge", MODE_PRIVATE)
            // When the flag is absent or false, the detail layouts stay hidden and all challenge
            // reads and the graph are skipped. Fields from an earlier run keep their values in
            // that case.
            setPossible = AppConstants.weightLossChallengePrefs.getBoolean("weightLossChallenge",false)
            if ( !setPossible )
            {
                challengeLayoutTop!!.visibility = View.GONE
                challengeLayoutMiddle!!.visibility = View.GONE
                noChallengeLayout!!.visibility = View.VISIBLE
                challengeLayoutBottom!!.visibility = View.GONE
                challengeLayoutFooter!!.visibility = View.GONE
            }
            else{
                challengeLayoutTop!!.visibility = View.VISIBLE
                challengeLayoutMiddle!!.visibility = View.VISIBLE
                noChallengeLayout!!.visibility = View.GONE
                challengeLayoutBottom!!.visibility = View.VISIBLE
                challengeLayoutFooter!!.visibility = View.VISIBLE
                //減量設定参照
                AppConstants.weightLossTargetPrefs = getSharedPreferences("WeightLossTarget", MODE_PRIVATE)
                // A stored 0 doubles as "not set" and is shown as "---".
                var target = AppConstants.weightLossTargetPrefs.getInt("weightLossTarget",0)
                if(target!=0) {
                    targetText!!.setText(String.format("%,d", target))
                }else{
                    targetText!!.setText("---")
                }
                AppConstants.weightLossPeriodPrefs = getSharedPreferences("WeightLossPeriod", MODE_PRIVATE)
                var target2 = AppConstants.weightLossPeriodPrefs.getInt("weightLossPeriod",0)
                if(target2!=0) {
                    // The stored period value times 30 gives days, so 3 becomes 90. periodDays
                    // feeds xScale in drawGraph.
                    var days = target2*30
                    periodText!!.setText(days.toString())
                    periodDays = days.toFloat()
                }else{
                    periodText!!.setText("--")
                    periodDays = 0.toFloat()
                }
                AppConstants.weightLossStartPrefs = getSharedPreferences("WeightLossStart", MODE_PRIVATE)
                var start = AppConstants.weightLossStartPrefs.getString("weightLossStart","")
                // The end string is read only when a start string exists. The two are joined with
                // ～ exactly as stored.
                if(start!="") {
                    AppConstants.weightLossEndDtPrefs = getSharedPreferences("WeightLossEndDt", MODE_PRIVATE)
                    var end = AppConstants.weightLossEndDtPrefs.getString("weightLossEndDt","")
                    rangeText!!.setText(start+"～"+end)
                }else{
                    rangeText!!.setText("--～--")
                }
                AppConstants.weightLossSdatePrefs = getSharedPreferences("WeightLossSdate", MODE_PRIVATE)
                var startDate = AppConstants.weightLossSdatePrefs.getString("weightLossSdate","")
                var fYear = 0
                var fMonth = 0
                var fDay = 0
                var fYearStr = ""
                var fMonthStr = ""
                var fDayStr = ""
                //開始日付分解
                if(startDate != ""){
                    fYearStr = startDate!!.substring(0,4)
                    fMonthStr = startDate!!.substring(4,6)
                    fDayStr = startDate!!.substring(6,8)
                    //開始日付をDate型に整形
                    var setDate = fYearStr+"/"+fMonthStr+"/"+fDayStr+" 00:00:00"
                    //現在日付
                    val rightNow: Date = Date()
                    val form: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                    var todayDate = form.format(rightNow)
                    // Now is reparsed at one-second precision, while setDate is midnight of the
                    // start day. Long division floors the elapsed milliseconds to whole days for
                    // past starts and truncates toward zero for future ones.
                    val todayCal1: Date = form.parse(todayDate)!!
                    val nextCal1: Date? = form.parse(setDate)
                    //経過日数
                    var margin = todayCal1.time - nextCal1?.time!!
                    var diffDays = margin / (1000 * 60 * 60 * 24)
                    //年比較
                    var rightNowCal:Calendar = Calendar.getInstance()
                    // The comparisons below turn that count into an inclusive day number: a start
                    // today or earlier gets +1, a later start gets −1. Start today: 0 + 1 = 1.
                    // Start three days ago, now 15:00: 3 + 1 = 4. Start tomorrow, now 15:00: −9 h
                    // truncates to 0, then −1.
                    fYear=rightNowCal.get(Calendar.YEAR)
                    fMonth=rightNowCal.get(Calendar.MONTH)+1
                    fDay=rightNowCal.get(Calendar.DATE)

                    //開始日付を超えている場合
                    if(fYearStr.toInt()<=fYear){
                        //今年の場合で、超えてない場合はー日
                        if(fYearStr.toInt() == fYear && fMonthStr.toInt()>fMonth) {
                            diffDays -= 1
                        }
                        //今月の場合で、超えてない場合はー日
                        else if(fYearStr.toInt() == fYear && fMonthStr.toInt() == fMonth) {
                            //今日の場合で、超えてない場合はー日
                            if(fDayStr.toInt() > fDay) {
                                diffDays -= 1
                            }
                            else{
                                diffDays += 1
                            }
                        }
                        else{
                            diffDays += 1
                        }
                    }
                    else{
                        diffDays -= 1
                    }
                    // The count is capped at the period length. With a period of 0 the cap is 0,
                    // so any positive count becomes 0.
                    if(diffDays > target2*30){
                        diffDays = target2*30.toLong()
                    }
                    var displayText = getString(StringIds.infoNichime)
                    // The "---" placeholder in the infoNichime string is replaced by the count.
                    displayText = displayText.replace ( "---", diffDays.toString(), false )
                    daysText?.setText(displayText)
                    // dayCount sets how many entries both lists get and how many segments
                    // drawGraph draws. A negative value makes those loops run zero times.
                    dayCount = diffDays.toInt()
                }else{
                    daysText!!.setText("--")
                    dayCount = 0
                }

                AppConstants.weightLossTotalPrefs = getSharedPreferences("WeightLossTotal", MODE_PRIVATE)
                var total = AppConstants.weightLossTotalPrefs.getInt("weightLossTotal",0)
                if(total!=0) {
                    totalText!!.setText(String.format("%,d", total))
                    // totalWeightLoss is the span of the y-axis and is 0 when not set.
                    totalWeightLoss = total.toFloat()
                }else{
                    totalText!!.setText("---")
                    totalWeightLoss = 0.toFloat()
                }
                //日別アクティビティ情報取得
                if ( startDate != ""){

                    // Walks forward day by day from the start date. Each pass looks up that day's
                    // activity total by its yyyyMMdd key, then advances the Calendar one day and
                    // rebuilds the key with zero padding, so month and year rollovers come from
                    // Calendar.
                    var calFrom = Calendar.getInstance()
                    var year3 = fYearStr.substring(0,4).toInt()
                    var month3 = fMonthStr.substring(0,2).toInt()
                    var day3 = fDayStr.substring(0,2).toInt()
                    calFrom.set(year3, month3-1, day3)
                    activityCalorieList = ArrayList()
                    var dayString: String = startDate!!
                    for (i in 1..dayCount!!){
                        val activity = ActivityExtDayRecord.getActivityByDate ( dayString )
                        // toInt drops any fractional part of the day's activity total.
                        activityCalorieList.add(activity.toInt())
                        calFrom.add(Calendar.DATE, 1 )
                        //スタートから次の日付
                        val nextYear = calFrom.get(Calendar.YEAR)
                        val nextMonth = calFrom.get(Calendar.MONTH)+1
                        val nextDay = calFrom.get(Calendar.DATE)
                        val nextMonthStr = String.format("%02d",nextMonth)
                        val nextDayStr = String.format("%02d",nextDay)
                        dayString = nextYear.toString() + nextMonthStr + nextDayStr
                    }
                }
                if ( startDate != ""){
                // Same walk for meals, taking year, 1-based month and date straight from the
                // Calendar, so entry i-1 of both lists refers to the same day.
                var calFrom = Calendar.getInstance()
                var year3 = fYearStr.substring(0,4).toInt()
                var month3 = fMonthStr.substring(0,2).toInt()
                var day3 = fDayStr.substring(0,2).toInt()
                calFrom.set(year3, month3-1, day3)
                val mealRecord = MealRecord()
                mealCalorieList = ArrayList()
                for (i in 1..dayCount!!){
                    val meal = mealRecord.sumCaloriesOfDay(calFrom.get(Calendar.YEAR), calFrom.get(Calendar.MONTH)+1, calFrom.get(Calendar.DATE)).toInt()

                    mealCalorieList.add(meal)
                    calFrom.add(Calendar.DATE, 1 )
                }
                }
                //グラフ
                val graphImg: ImageView = findViewById(ViewIds.graphImage)
                var context = this
                // post queues initGraphView on the view's message queue, so it runs after
                // CreateInit returns, by which time graphImg has a size for the bitmap. The
                // drawing then reads the fields set above.
                graphImg.post({ initGraphView ( graphImg, context ) });

            }

        } catch (e: Exception) {
        }
    }
    /**
     * 画面生成
     */
    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(LayoutIds.calorieInOutGraph)
        //レイアウト取得
        challengeLayoutTop = findViewById<View>(ViewIds.challengeLayoutTop) as LinearLayout
        challengeLayoutMiddle = findViewById<View>(ViewIds.challengeLayoutMiddle) as LinearLayout
        noChallengeLayout = findViewById<View>(ViewIds.noChallengeLayout) as LinearLayout
        challengeLayoutBottom = findViewById<View>(ViewIds.challengeLayoutBottom) as LinearLayout
        challengeLayoutFooter = findViewById<View>(ViewIds.challengeLayoutFooter) as LinearLayout
        //各テキスト項目
        targetText = findViewById<View>(ViewIds.targetText) as TextView
        periodText =  findViewById<View>(ViewIds.periodText) as TextView
        rangeText =  findViewById<View>(ViewIds.rangeText) as TextView
        daysText =  findViewById<View>(ViewIds.daysText) as TextView
        // Assignment replaces all of the TextView's paint flags with the underline flag alone.
        daysText!!.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        totalText =  findViewById<View>(ViewIds.totalText) as TextView
        //ペン設定
        framePen = Paint()
        framePen.setColor( ContextCompat.getColor ( this, ColorIds.frameLine))
        framePen.setStyle(Paint.Style.STROKE)
        // Initial stroke widths scale with screen density and are rounded up, so 0.5 × 2.0 gives 1
        // px and 0.5 × 3.0 gives 2 px. drawGraph later sets fixed widths of its own.
        framePen.setStrokeWidth(Math.ceil(0.5F.toDouble() * metrics.density).toFloat())
        guidePen = Paint()
        guidePen.setColor( ContextCompat.getColor ( this, ColorIds.guideLine))
        guidePen.setStyle(Paint.Style.STROKE)
        guidePen.setStrokeWidth(Math.ceil(0.2F.toDouble() * metrics.density).toFloat())
        dataPen = Paint()
        dataPen.setColor( ContextCompat.getColor ( this, ColorIds.dataLine))
        dataPen.setStyle(Paint.Style.STROKE)
        dataPen.setStrokeWidth(Math.ceil(0.2F.toDouble() * metrics.density).toFloat())
        guideTextPen = Paint(Paint.ANTI_ALIAS_FLAG)
        guideTextPen.setColor( ContextCompat.getColor ( this, ColorIds.guideText))
        // Multiplying 16 by density gives pixels, for example 48 px at density 3.0.
        guideTextPen.setTextSize(16.toFloat() * metrics.density)
        guideTextFontMetrics = guideTextPen.getFontMetrics()
    }
    override fun onPause() {
        super.onPause()
    }
    /**
     * 再表示
     */
    override fun onResume() {
        super.onResume()
        try {
            // Running CreateInit on every resume refreshes the figures and redraws the graph after
            // returning from the screens opened by the buttons.
            CreateInit()
        } catch (e: Exception) {
        }
    }
}
