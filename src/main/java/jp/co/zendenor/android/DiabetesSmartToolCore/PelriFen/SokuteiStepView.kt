/*
 * Shows one saved check record read-only and lets the user delete it. onCreate runs createInit,
 * which hides the measure, save and settings buttons and the editable memo fields, and shows
 * btnDelete instead. loadMeasurementView reads the record named by the intent's "ID" extra and
 * fills the per-slot rows, the memo labels, endSecond and the six-entry MeasData array.
 * drawGraphBitmap then uses TCheckRireki and MeasData to draw a bitmap the size of imgGraph, with
 * a y scale fitted to the largest value, time labels on top, optional reference lines, dots and
 * joining lines. BtnDelete_Click asks for confirmation, marks the record deleted in
 * AppState.mainDb, then shows a dialog whose OK finishes the activity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.db.CheckRecord
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity2
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import kotlin.math.ceil

//-------------------------------------------------------------------------
// 機能：測定詳細画面クラス
//-------------------------------------------------------------------------

class SokuteiStepView : SokuteiStep() {

    //-------------------------------------------------------------------------
    // メンバー変数宣言
    //-------------------------------------------------------------------------
    private var recordId = 0

    /**
     * Assigned only in loadMeasurementView, so that method must run before drawGraphBitmap or
     * BtnDelete_Click read it; until then any access to it throws.
     */
    private lateinit var TCheckRireki: CheckRecord


    /**
     * Shows the deletion-done dialog after the record has been marked deleted; all failures are
     * swallowed, and a failure before show also skips the flag set below.
     */
    private fun showDeletedDialog() {
        val alertDialog = AlertDialogFactory.createAlertDialog(this)
        try {
            // タイトル設定
            alertDialog.setTitle(resources.getString(StringIds.deleteDoneTitle))
            // メッセージ設定
            alertDialog.setMessage(resources.getString(StringIds.deleteDoneMessage))
            // OK closes this screen, because the record it shows no longer exists.
            alertDialog.setPositiveButton(getString(StringIds.ok)) { dialog, which ->
                finish()
            }
            alertDialog.show()

            // Set as soon as the dialog is shown, before the user presses OK, so the flag is
            // raised even if the dialog is dismissed another way.
            BaseActivity2.setDoukiFlag(true)

        } catch (e1: Exception) {

        }
    }

    //-------------------------------------------------------------------------
    // 説明：日付と測定パートの削除
    //-------------------------------------------------------------------------
    override fun BtnDelete_Click(view: View?) {
        // 確認ダイアログ設定
        val alertDialog = AlertDialogFactory.createAlertDialog(this)
        // タイトル設定
        alertDialog.setTitle(resources.getString(StringIds.deleteConfirmTitle))
        // メッセージ設定
        alertDialog.setMessage(resources.getString(StringIds.deleteConfirmMessage))

        // ボタン-はい-
        alertDialog.setPositiveButton(resources.getString(StringIds.yes)) { dialog, which ->
            // 削除フラグ ON
            TCheckRireki.markDeleted(AppState.mainDb)
            // Runs only after markDeleted returns without throwing, so the done dialog never
            // appears for a failed deletion.
            showDeletedDialog()
        }

        // ボタン-いいえ-
        alertDialog.setNegativeButton(resources.getString(StringIds.no)) { dialog, id ->
        }
        // The "No" handler has an empty body, so choosing it leaves the record untouched.
        alertDialog.show()
    }

    //-------------------------------------------------------------------------
    // 説明：初期生成処理
    //-------------------------------------------------------------------------
    override fun createInit() {
        // The base setup runs first, so the visibility and text changes below are applied on top
        // of whatever it configures.
        super.createInit()
        try {
            txtHeader.setText(getString(StringIds.stepViewTitle))

            // All six measure buttons, save and settings are hidden because this screen only views
            // a stored record.
            btnMeas01.visibility = View.GONE
            btnMeas02.visibility = View.GONE
            btnMeas03.visibility = View.GONE
            btnMeas04.visibility = View.GONE
            btnMeas05.visibility = View.GONE
            btnMeas06.visibility = View.GONE
            btnSave.visibility = View.GONE
            btnSetting.visibility = View.GONE

            // Each editable field is swapped for its label; loadMeasurementView writes the same
            // text to both, but only the label is seen.
            txtMemo.visibility = View.GONE
            lblMemo.visibility = View.VISIBLE
            txtFood.visibility = View.GONE
            lblFood.visibility = View.VISIBLE
            txtCondition.visibility = View.GONE
            lblCondition.visibility = View.VISIBLE

            // The timer area is hidden and btnDelete is given the delete text and background,
            // making deletion the only action on this screen.
            btnDelete.visibility = View.VISIBLE
            layTimer.visibility = View.GONE
            btnDelete.text = resources.getText(StringIds.delete)
            btnDelete.setBackgroundResource(DrawableIds.deleteButtonBackground)

        } catch (_: Exception) {

        }

    }

    //-------------------------------------------------------------------------
    // 説明：グラフ表示用ビットマップ生成
    //-------------------------------------------------------------------------
    override fun drawGraphBitmap(): Bitmap? {

        // Any exception while drawing ends in the catch below, which returns null instead of a
        // partial bitmap.
        try {

            //初期化
            initPens()

            // Largest positive measurement time across slots 1..smbgCount, used as the right edge
            // of the x axis; e.g. times 0, 30, 60, 120 give 120 (0 is skipped by the > 0 test),
            // and it stays -1 if no slot has a positive time.
            var maxSmbg = -1

            for (i in 0..<TCheckRireki.smbgCount) {
                if(TCheckRireki.getMeasTimeByIndex(i + 1) > 0)
                {
                    if(maxSmbg < TCheckRireki.getMeasTimeByIndex(i + 1))
                    {
                        maxSmbg = TCheckRireki.getMeasTimeByIndex(i + 1 )
                    }
                }
            }

            // The view first shows the plain white resource stretched to fill it.
            imgGraph.scaleType = ImageView.ScaleType.FIT_XY
            imgGraph.setImageBitmap(
                BitmapFactory.decodeResource(
                    getResources(),
                    DrawableIds.white
                )
            )

            // 測定時間と測定値から、グラフ描画領域の作成
            // 描画領域を作成

            val bitmap = BitmapFactory.decodeResource(
                getResources(),
                DrawableIds.white
            )

            // Scaling a 1×1 pixel of the white resource by the view's width and height yields a
            // bitmap exactly the view's size; if the view has not been measured yet, a size of 0
            // makes createBitmap throw and the method returns null.
            val matrix: Matrix = Matrix()
            matrix.postScale(imgGraph.getWidth().toFloat(), imgGraph.getHeight().toFloat())
            val bmp: Bitmap = Bitmap.createBitmap(bitmap, 0, 0, 1, 1, matrix, true)

            val g = Canvas(bmp)
            // The frame spans 20 % to 90 % of the view height; e.g. height 1000 gives top 200,
            // bottom 900 and graphHeight 700.
            graphTop = (imgGraph.getHeight()) * 0.2f
            graphBottom = (imgGraph.getHeight()) * 0.9f


            graphHeight = graphBottom - graphTop

            // Horizontally the frame spans 15 % to 90 %; e.g. width 1000 gives left 150, right 900
            // and graphWidth 750, leaving room on the left for the value labels.
            graphLeft = (imgGraph.getWidth()) * 0.15f
            graphRight = (imgGraph.getWidth()) * 0.90f
            graphWidth = graphRight - graphLeft


            // These are stored in inherited fields instead of locals, all as fractions of the
            // current view size.
            graphGap = graphWidth * 0.30f;
            graphPadding = (imgGraph.getHeight()) * 0.2f
            graphMidY = imgGraph.getHeight() * 0.57f
            graphLowerY = imgGraph.getHeight() * 0.78f


            // Fills the whole bitmap, including the margins outside the frame, before anything
            // else is drawn.
            g.drawColor(ContextCompat.getColor(this, ColorIds.graphBackground))

            // First of two passes over the same frame rectangle; the FramePen pass below is drawn
            // over it.
            g.drawRect(
                graphLeft,
                graphTop,
                graphRight,
                graphBottom,
                GraphRectPen
            )

            // The same rectangle is drawn again with FramePen so that it lies on top of the
            // GraphRectPen pass.
            g.drawRect(
                graphLeft,
                graphTop,
                graphRight,
                graphBottom,
                FramePen
            )


            //値による目盛り設定
            var maxValue = -1f;
            // Largest non-negative entry of MeasData; entries of -1 mark empty slots and are
            // skipped, and if all are empty maxValue stays -1 and the default scale below is used.
            for(i in MeasData.indices)
            {
                if(MeasData[i] < 0) continue

                if(maxValue < MeasData[i])
                {
                    maxValue = MeasData[i]
                }

            }

            //mgモードの場合
            //最大値による目盛り設定
            if(AppState.getGlucoseUnitKbn() == 0)
            {
                // With no usable value the default scale is kept unchanged.
                if(maxValue <= 0)
                {
                    graphMax = defaultGraphMax
                    graphMin = defaultGraphMin
                    stepValue = defaultStep
                }
                else
                {
                    // graphMax is rounded up to a whole multiple of defaultGraphMax, and stepValue
                    // grows by the same factor, so the number of rows stays defaultStepCount; e.g.
                    // a maxValue of 1.5 × defaultGraphMax gives factor 2, graphMax = 2 ×
                    // defaultGraphMax and stepValue = 2 × defaultStep.
                    graphMax = (ceil(maxValue.toDouble() / defaultGraphMax) * defaultGraphMax).toInt()
                    graphMin = defaultGraphMin
                    stepValue = (ceil(maxValue.toDouble() / defaultGraphMax) * defaultStep).toInt()
                }
                graphStepCount = defaultStepCount
            }
            else //単位変換モード
            {
                if(maxValue <= 0)
                {
                    graphMax = subStepMax
                    graphMin = subStepMin
                    stepValue = subStepSize
                }
                else
                {
                    // Same rounding for the converted unit, using the sub-scale constants;
                    // graphMin is never scaled.
                    graphMax = (ceil(maxValue.toDouble() / subStepMax) * subStepMax).toInt()
                    graphMin = subStepMin
                    stepValue = (ceil(maxValue.toDouble() / subStepMax) * subStepSize).toInt()
                }
                graphStepCount = defaultSubStep
            }

            // Short 2-on, 2-off dashes used only for the inner grid lines.
            val dashedLine = DashedLine(
                floatArrayOf(
                    2f, 2f
                )
            )

            // The inclusive range gives graphStepCount + 1 labels. Row 0 is graphTop and carries
            // the highest label, graphStepCount × stepValue + graphMin; the last row is
            // graphBottom and carries graphMin.
            for(i in 0..graphStepCount)
            {
                var p1 = Point()
                // Rows are evenly spaced; e.g. graphHeight 700 and graphStepCount 7 put a row
                // every 100 px from graphTop.
                p1.set(graphLeft.toInt(), (graphTop + graphHeight/graphStepCount*i).toInt())
                var p2 = Point()
                p2.set(
                    graphRight.toInt(),
                    (graphTop + graphHeight/graphStepCount*i).toInt()
                )
                // 上端と下端の目盛り線は描かない
                if(i != 0 && i != graphStepCount)
                {
                    // Only inner rows get a dashed line, because the top and bottom rows fall on
                    // the frame drawn above.
                    dashedLine.drawDashedLine(
                        g,
                        DashPen,
                        p1,
                        p2
                    )
                }
                //テキスト縦位置から10
                //横位置は1ケタあがるたびに横にずらす
                //テキスト描画位置 = 描画位置 - テキスト幅
                g.drawText(((graphStepCount - i) * stepValue + graphMin).toString(),
                    (graphLeft - GlucoseTextPen.measureText(
                    ((graphStepCount - i) * stepValue + graphMin).toString()
                )-20).toFloat(),
                    p1.y + 10f,
                    GlucoseTextPen)
            }

            //最大目盛りの付近で単位を表示
            //縦：最大目盛りの上
            //横：最大目盛りの目盛り位置に合わせてやや左
            val unitLabel = AppState.getGlucoseUnitName(true)
            // The unit name is right-aligned 10 px left of the frame and raised 13 dp above its
            // top, so it sits just above the top value label.
            g.drawText(
                unitLabel,
                graphLeft - TaniTextPen.measureText(unitLabel) - 10f,
                graphTop - 13f * getMetrics().density,
                TaniTextPen
            )

            // x position of the current slot's time label, from the same time-to-x mapping the
            // dots use.
            var pitch: Float

            //プロット
            for (i in 0..<TCheckRireki.smbgCount) {
                // 間の測定値はプロットしない
                if(TCheckRireki.getMeasTimeByIndex(i + 1) <= 0) continue
                // 最大測値の場合、中央寄せ
                if(maxSmbg == TCheckRireki.getMeasTimeByIndex(i + 1)) {
                    // For the slot at maxSmbg the x is graphRight, and shifting it by half the
                    // text width here plus half again in drawText makes the label end exactly at
                    // graphRight; e.g. a 40 px label at graphRight 900 spans 860 to 900.
                    pitch = graphLeft + (graphWidth / maxSmbg) * TCheckRireki.getMeasTimeByIndex(i + 1) - (TimeTextPen.measureText(TCheckRireki.getMeasTimeByIndex(i + 1).toString()) / 2)
                }
                else {
                    // Time maps linearly to x; e.g. graphLeft 150, graphWidth 750, maxSmbg 120 and
                    // time 30 give 150 + 6.25 × 30 = 337.5, and the label is centred there.
                    pitch = graphLeft + (graphWidth / maxSmbg) * TCheckRireki.getMeasTimeByIndex(i + 1)
                }

                // Labels sit 10 px above the frame; a slot with time 0 gets no label because the
                // loop skips times ≤ 0.
                g.drawText(
                    TCheckRireki.getMeasTimeByIndex(i + 1).toString(),
                    pitch - (TimeTextPen.measureText(TCheckRireki.getMeasTimeByIndex(i + 1)
                        .toString()) / 2),
                    graphTop - 10f,
                    TimeTextPen
                )
            }

            // The time-axis caption is placed just right of the frame on the same baseline as the
            // time labels.
            g.drawText(
                resources.getString(StringIds.timeAxisLabel),
                graphRight + 5,
                graphTop - 10f,
                TaniTextPen
            )

            //基準線表示
            var pref = PreferenceManager.getDefaultSharedPreferences(this)
            // Reference lines are off unless this preference has been set to true.
            val bLine = pref.getBoolean("PrefGluGraphLine", false)
            if(bLine) {

                // Dash and gap are fractions of a 24th of the plot width; e.g. graphWidth 750
                // gives 31.25, so dashes of 6.25 px and gaps of 3.125 px.
                var lineWidth = graphWidth /(3 * 8) * 0.2f
                var lineSpace = graphWidth / (3 * 8) * 0.1f

                val dashedLine1 = DashedLine(
                    floatArrayOf(
                        lineWidth, lineSpace
                    )
                )

                //上限基準線表示
                var iUpper = pref.getInt("PrefGluGraphLineUpper", 180)
                // The stored thresholds, 180 and 70 when unset, pass through
                // AppState.convertGlucose before being compared with the axis. A line outside
                // graphMin..graphMax is not drawn.
                var upperData = AppState.convertGlucoseUnitInt(iUpper)

                //最小値以上、最大値以下である場合のみ表示
                if ((graphMin <= upperData) && (upperData <= graphMax)) {
                    // Uses glucoseToY, the same mapping the dots and lines use, so the reference
                    // line lines up with the plotted values.
                    var upperY: Float = glucoseToY(upperData)

                    dashedLine1.drawDashedLine(
                        g,
                        UpperLinePen,
                        Point(
                            graphLeft.toInt(),
                            upperY.toInt()
                        ),
                        Point(
                            graphRight.toInt(), upperY.toInt()
                        )
                    )

                }

                //下限基準線表示
                val lInt = pref.getInt("PrefGluGraphLineLower", 70)
                // The lower threshold follows the same conversion and the same range check as the
                // upper one.
                val lowerData = AppState.convertGlucoseUnitInt(lInt)


                //最小値以上、最大値以下である場合のみ表示
                if((graphMin <= lowerData) && (lowerData <= graphMax))
                {
                    // Drawn with the same dash pattern as the upper line but with LowerLinePen.
                    var lowerY = glucoseToY(lowerData)
                    dashedLine1.drawDashedLine(
                        g,
                        LowerLinePen,
                        Point(
                            graphLeft.toInt(),
                            lowerY.toInt()
                        ),
                        Point(
                            graphRight.toInt(), lowerY.toInt()
                        )
                    )
                }
            }

            //円プロット
            //最大目盛りと，測定時間を使う
            for (i in 0..<TCheckRireki.smbgCount) {
                // 間の測定値はプロットしない

                if (TCheckRireki.getMeasTimeByIndex(i + 1) < 0 || MeasData[i] <= 0) continue

                // Slot i + 1's time pairs with MeasData[i]; a dot needs a time ≥ 0 and a value
                // above 0, so a time of 0 gets a dot at graphLeft even though it has no label, and
                // a stored value of 0 gets no dot; the radius is 4 dp.
                g.drawCircle(
                    (graphLeft) + (graphWidth / maxSmbg) * TCheckRireki.getMeasTimeByIndex(i + 1),
                    glucoseToY(MeasData[i]),
                    1f*4* getMetrics().density,
                    CircleMarkPen
                )

            }

            //線プロットは、連続する値の間を線でつなぐ
            //そのためプロットを2回回す
            for (i in 1..<TCheckRireki.smbgCount) {
                // 間の測定値はプロットしない
                if (TCheckRireki.getMeasTimeByIndex(i) < 0) continue
                // Slot i (1-based time) pairs with MeasData[i - 1]. A segment joins slot i to slot
                // i + 1 only when both have a time ≥ 0 and a value above 0, so a missing slot
                // leaves a gap instead of being bridged.
                if (TCheckRireki.getMeasTimeByIndex(i + 1) < 0) continue
                if (MeasData[i - 1] <= 0) continue
                if (MeasData[i] <= 0) continue

                // Both ends use glucoseToY and the same time-to-x formula as the dots, so each
                // segment starts and ends at dot centres.
                var p1 = glucoseToY(MeasData[i - 1])
                var p2 = glucoseToY(MeasData[i])
                var xStart =
                    (graphLeft) + (graphWidth / maxSmbg) * TCheckRireki.getMeasTimeByIndex(i)
                var xEnd =
                    graphLeft+ (graphWidth / maxSmbg) * TCheckRireki.getMeasTimeByIndex(i + 1)

                // Changed only after all dots are drawn, so it affects only the joining lines, but
                // the width stays on the shared pen after this method returns.
                CircleMarkPen.strokeWidth = 2f  //目立つような太さ

                g.drawLine(
                    xStart,
                    p1,
                    xEnd,
                    p2,
                    CircleMarkPen
                )
            }

            // The returned bitmap is the one drawn on; imgGraph itself still holds only the white
            // image set above.
            return bmp

        } catch (_: Exception) {
            // Any failure, including a missing record or an unmeasured view, yields null.
            return null
        }
    }

    //-------------------------------------------------------------------------
    // 説明：測定画面表示処理
    //-------------------------------------------------------------------------
    override fun loadMeasurementView() {

        // Every exception is swallowed, so a failure part way through leaves the earlier views
        // filled and the rest unchanged.
        try {
            //引数から、指定idのレコードを検索
            recordId = intent.getIntExtra("ID", 0)
            // A fresh record object carries only the id; the fields read below are used only after
            // existsById returns true.
            TCheckRireki = CheckRecord()
            TCheckRireki.recordId = recordId

            // recordId is 0 when the "ID" extra is missing. If no record matches, none of the
            // views or MeasData are filled here.
            if (!TCheckRireki.existsById()) {

            }
            else {
                // Title is the prefix, the record's checkIdLabel, a space and its checkName.
                txt_menu_title.text = resources.getString(StringIds.menuTitlePrefix)  + TCheckRireki.checkIdLabel + " " + TCheckRireki.checkName

                // Each present slot overwrites endSecond, so it ends as the last present slot's
                // time times 60; e.g. times 0, 30, 60, 120 in slots 1 to 4 with 5 and 6 absent
                // give 7200.
                endSecond = 0

                // Only a negative time hides a row; a time of 0 still shows it.
                if (TCheckRireki.measTime1 < 0)
                    layMeas01.visibility = View.GONE
                else {
                    layMeas01.visibility = View.VISIBLE
                    txt_menu_meas01.text = formatMeasurementText(
                        TCheckRireki.measTime1,
                        TCheckRireki.checkKbn1,
                        TCheckRireki.checkId
                    )
                    // The button text is set even though createInit hides every measure button.
                    btnMeas01.text = resources.getString(StringIds.measuredLabel)
                    endSecond = TCheckRireki.measTime1 * 60
                }

                if (TCheckRireki.measTime2 < 0)
                    layMeas02.visibility = View.GONE
                else {
                    layMeas02.visibility = View.VISIBLE
                    txt_menu_meas02.text = formatMeasurementText(
                        TCheckRireki.measTime2,
                        TCheckRireki.checkKbn2,
                        TCheckRireki.checkId
                    )
                    btnMeas02.text = resources.getString(StringIds.measuredLabel)
                    endSecond = TCheckRireki.measTime2 * 60
                }

                if (TCheckRireki.measTime3 < 0)
                    layMeas03.visibility = View.GONE
                else {
                    layMeas03.visibility = View.VISIBLE
                    txt_menu_meas03.text = formatMeasurementText(
                        TCheckRireki.measTime3,
                        TCheckRireki.checkKbn3,
                        TCheckRireki.checkId
                    )
                    btnMeas03.text = resources.getString(StringIds.measuredLabel)
                    endSecond = TCheckRireki.measTime3 * 60
                }

                if (TCheckRireki.measTime4 < 0)
                    layMeas04.visibility = View.GONE
                else {
                    layMeas04.visibility = View.VISIBLE
                    txt_menu_meas04.text = formatMeasurementText(
                        TCheckRireki.measTime4,
                        TCheckRireki.checkKbn4,
                        TCheckRireki.checkId
                    )
                    btnMeas04.text = resources.getString(StringIds.measuredLabel)
                    endSecond = TCheckRireki.measTime4 * 60
                }

                if (TCheckRireki.measTime5 < 0)
                    layMeas05.visibility = View.GONE
                else {
                    layMeas05.visibility = View.VISIBLE
                    txt_menu_meas05.text = formatMeasurementText(
                        TCheckRireki.measTime5,
                        TCheckRireki.checkKbn5,
                        TCheckRireki.checkId
                    )
                    btnMeas05.text = resources.getString(StringIds.measuredLabel)
                    endSecond = TCheckRireki.measTime5 * 60
                }

                if (TCheckRireki.measTime6 < 0)
                    layMeas06.visibility = View.GONE
                else {
                    layMeas06.visibility = View.VISIBLE
                    txt_menu_meas06.text = formatMeasurementText(
                        TCheckRireki.measTime6,
                        TCheckRireki.checkKbn6,
                        TCheckRireki.checkId
                    )
                    btnMeas06.text = resources.getString(StringIds.measuredLabel)
                    endSecond = TCheckRireki.measTime6 * 60
                }

                // One entry per slot, all preset to -1 so that slots without a value are skipped
                // by the graph.
                MeasData = FloatArray(6)

                MeasData[0] = -1f
                MeasData[1] = -1f
                MeasData[2] = -1f
                MeasData[3] = -1f
                MeasData[4] = -1f
                MeasData[5] = -1f


                // 血糖値（測定パート間隔数値）
                if (TCheckRireki.smbgDt1Value >= 0f) {
                    // A stored 0 passes this test and is shown in the label and kept in MeasData,
                    // but the graph's dots and lines need a value above 0.
                    lblMeas01Dt.text = TCheckRireki.formatSmbgValue(1)
                    MeasData[0] = TCheckRireki.smbgDt1Value
                }

                if (TCheckRireki.smbgDt2Value >= 0f)
                {
                    lblMeas02Dt.text = TCheckRireki.formatSmbgValue(2)
                    MeasData[1] = TCheckRireki.smbgDt2Value
                }

                if (TCheckRireki.smbgDt3Value >= 0f)
                {
                    lblMeas03Dt.text = TCheckRireki.formatSmbgValue(3)
                    MeasData[2] = TCheckRireki.smbgDt3Value
                }

                if (TCheckRireki.smbgDt4Value >= 0f)
                {
                    lblMeas04Dt.text = TCheckRireki.formatSmbgValue(4)
                    MeasData[3] = TCheckRireki.smbgDt4Value
                }

                if (TCheckRireki.smbgDt5Value >= 0f)
                {
                    lblMeas05Dt.text = TCheckRireki.formatSmbgValue(5)
                    MeasData[4] = TCheckRireki.smbgDt5Value
                }

                if (TCheckRireki.smbgDt6Value >= 0f)
                {
                    lblMeas06Dt.text = TCheckRireki.formatSmbgValue(6)
                    MeasData[5] = TCheckRireki.smbgDt6Value
                }

                // メモ
                txtMemo.setText(TCheckRireki.memo)
                // Both the hidden edit field and the visible label receive the same text.
                lblMemo.text = TCheckRireki.memo
                txtFood.setText(TCheckRireki.memoFood)
                lblFood.text = TCheckRireki.memoFood
                txtCondition.setText(TCheckRireki.memoCondition)
                lblCondition.text = TCheckRireki.memoCondition

                // The custom area is shown only for checkId 9.
                if (TCheckRireki.checkId == 9)
                    layCustomArea.visibility = View.VISIBLE
                else
                    layCustomArea.visibility = View.GONE
            }
        }
        catch (_: Exception)
        {

        }

    }

    //-------------------------------------------------------------------------
    // 説明：アクティビティ起動時の初期化
    //-------------------------------------------------------------------------
    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The read-only layout is set up right after the base activity is created.
        this.createInit()
    }

    //-------------------------------------------------------------------------
    //説明：別画面から戻ってきた時の処理
    //-------------------------------------------------------------------------
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }
}
