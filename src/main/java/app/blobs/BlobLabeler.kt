/*
 * Finds connected groups of non-white pixels in an Android bitmap and tests them as form marks.
 * labelBlobs labels pixels in two passes with a parent list (unionLabels, resolveLabels).
 * collectLabels and extractBlob then turn each final label into a Blob with a bounding box, pixel
 * count and center, and only blobs above the given size reach the caller's list. The public
 * methods filterByCenter, checkBox, isChecked and isMarker2 then work on those Blobs and set flags
 * on them. Each method catches exceptions and logs through AppState instead of throwing, so a
 * failure shows up as null, false or an unchanged list.
 */
package app.blobs

import android.graphics.Bitmap
import android.graphics.Color
import java.math.BigDecimal
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState

/**
 * Holds no state between calls. Every method works only on the bitmap, blob list or Blob passed
 * in, so one instance can be reused.
 */
class BlobLabeler {

    /**
     * Mutable result record. labelBlobs fills the geometry fields, and the check methods later
     * fill the flags and rate on the same object.
     */
    class Blob() {
        var left : Int = 0
        var top : Int = 0
        var width : Int = 0
        var height : Int= 0
        /**
         * Number of pixels carrying this blob's label. labelBlobs compares it with blobSize, not
         * the bounding-box area.
         */
        var count : Int = 0
        /**
         * Middle column of the box, rounded down for even widths. isChecked and isMarker2 sample
         * the bitmap around it.
         */
        var centerX : Int = 0
        var centerY : Int = 0
        var extent : Int = 0
        var offset : Int = 0
        /**
         * Set true by isMarker2 only when a run pattern passes the ratio test. It is never reset
         * to false by a failing check.
         */
        var marker : Boolean = false
        /**
         * Meaningful only with marker: false means the vertical scan accepted it, and true means
         * the horizontal scan did.
         */
        var horizontal : Boolean = false
        var checkBox : Boolean = false
        var checked : Boolean = false
        /**
         * Percentage of non-white pixels in the 10x10 window, rounded half up by isChecked.
         */
        var rate : Int = 0
    }

    /**
     * Scans the whole frame for one label, so each call costs width times height. If no cell
     * matches, pcount stays 0 and the result is a 1x1 box at (0,0) with count 0, which the
     * caller's count test then drops.
     */
    private fun extractBlob( frame : Array<IntArray> , label : Int ) : Blob? {
        try {
            var blob = Blob()

            var ptop   = 0
            var pleft  = 0
            var pright = 0
            var pbottom = 0
            var pcount = 0
            for (i in frame.indices) {
                for (j in frame[i].indices) {
                    if (frame[i][j] == label) {
                        pcount++
                        if (pcount == 1) {
                            ptop = i
                            pbottom = ptop
                            pleft = j
                            pright = pleft
                        } else {
                            if (ptop   > i) ptop    = i
                            if (pleft  > j) pleft   = j
                            if (pright < j) pright  = j
                            if (pbottom < i) pbottom = i
                        }
                    }
                }
            }

            blob.top    = ptop
            blob.left   = pleft
            // Bounds are inclusive indices, hence the +1. For example, columns 10 to 15 give width
            // 6.
            blob.width  = pright - pleft + 1
            blob.height = pbottom - ptop + 1
            blob.count  = pcount
            blob.marker = false
            blob.horizontal = false

            // Rounds toward the top-left. For example, left 10 and width 6 give 10 + 5/2 = 12.
            blob.centerX = blob.left + (blob.width - 1) / 2
            blob.centerY = blob.top + (blob.height - 1) / 2

            return blob
        }
        catch( e : Exception ) {
            AppState.logError( "getBlobs() err. msg=" + e.message )
        }
        return null
    }

    /**
     * Appends each distinct positive value of label to label2 in first-seen order, skipping 0
     * (background). The inner linear search makes this quadratic in the number of labels.
     */
    private fun collectLabels(label: ArrayList<Int>, label2: ArrayList<Int>) {
        val n = label.size
        for (i in 0 until n) {
            val l = label[i]
            if (l > 0) {
                var m = label2.size
                var isFound = false
                for (j in 0 until m) {
                    val l2 = label2[j]
                    if (l2 == l) {
                        isFound = true
                        break
                    }
                }
                if (!isFound) {
                    label2.add(l)
                }
            }
        }
    }

    /**
     * Flattens the parent list so each entry points straight at its root. Every entry must be a
     * valid index into the list. Passes repeat until one makes no change. For example, [0,1,1,2]
     * becomes [0,1,1,1] after one changing pass.
     */
    private fun resolveLabels(label: ArrayList<Int>) {
        var f = true
        while (f) {
            f = false
            // Walks from high to low index. Because parents are always smaller (see unionLabels),
            // a chain may need several passes before the loop settles.
            for (i in label.size - 1 downTo 0) {
                val l = label[i]
                val ll = label[l]
                if (ll != l) {
                    label[i] = label[l]
                    f = true
                }
            }
        }
    }

    /**
     * Follows parents from a and from b up to their roots, then hangs the larger root under the
     * smaller one. This keeps every set's root at its smallest label and every parent at or below
     * its index. Equal roots leave the list unchanged.
     */
    private fun unionLabels(label: ArrayList<Int>, a: Int, b: Int) {
        var ra = a
        while (label[ra] != ra) ra = label[ra]
        var rb = b
        while (label[rb] != rb) rb = label[rb]
        if (ra > rb) label[ra] = rb else if (rb > ra) label[rb] = ra
    }

    /**
     * Reduces the list in place to the single blob whose center is nearest the bitmap center. With
     * equal distances, the earliest blob wins, because the comparison is strict. An empty list
     * stays empty, since index stays 0 and both removal loops run zero times.
     */
    fun filterByCenter( blobs: ArrayList<Blob>, bmp: Bitmap ) {
        try {
            /* check center of image */
            val center_X = bmp.width / 2
            val center_Y = bmp.height / 2
            var dist = 0.0
            var index = 0
            val blobSize = blobs.size
            var blobCenterX: Int
            var blobCenterY: Int
            for ( i in 0 until blobSize ) {

                // Uses the same rounding as extractBlob, so this matches blob.centerX and
                // blob.centerY.
                blobCenterX = blobs[i].left + (blobs[i].width - 1) / 2
                blobCenterY = blobs[i].top + (blobs[i].height - 1) / 2

                val l = Math.sqrt(Math.pow((blobCenterX - center_X).toDouble(), 2.0) + Math.pow((blobCenterY - center_Y).toDouble(), 2.0)) //ルートの中は2乗の和
                // i == 0 seeds dist with the first blob's distance. Without it, the 0.0 start
                // would never be beaten.
                if (i == 0 || l < dist) {
                    dist = l
                    index = i
                }
            }

            val n = blobs.size
            // Removes the blobs after the chosen one first, from the end backwards. This keeps the
            // chosen index valid for the next step.
            if ( index + 1 <= n - 1 ) {
                for (i in n - 1 downTo index + 1) {
                    blobs.removeAt(i )
                }
            }

            // Then drops the leading blobs by removing position 0 index times. For example, with 3
            // blobs and index 1, this removes blob 2 and then blob 0, leaving only blob 1.
            for ( i in 0 until index ) {
                blobs.removeAt( 0 )
            }

        }
        catch( e : Exception ) {
            AppState.logError( "checkBlobCenter err. msg=" + e.message )
        }

    }

    /**
     * Marks the blob as a checkbox when both sides are at least 13 pixels. The return value only
     * reports whether the method ran without an exception, not the checkbox decision; read
     * blob.checkBox for that.
     */
    fun checkBox( blob : Blob ) : Boolean {

        var ret = true

        try {

            if ( blob.width >= 13 && blob.height >= 13 ) {
                blob.checkBox = true
            }
            else {
                blob.checkBox = false
            }
        }
        catch( e : Exception ) {
            ret = false
            AppState.logError( "isCheckBox err. msg=" + e.message )
        }

        return ret

    }

    /**
     * Counts non-white pixels in a 10x10 window around the blob center and sets checked and rate
     * from the share found. It returns true only when checked is set.
     */
    fun isChecked( blob : Blob, bmp : Bitmap ) : Boolean {

        var ret = false

        try {

            // The window covers centerX-5 through centerX+4 (until excludes the end), so totalCnt
            // is always 100 when no pixel lookup fails.
            var startX = blob.centerX - 5
            var endX = startX + 10
            var startY = blob.centerY - 5
            var endY = startY + 10
            var totalCnt = 0
            var blackCnt = 0
            for ( yPos in startY until endY ) {
                for ( xPos in startX until endX ) {

                    // A window that reaches past the bitmap edge makes getPixel throw. The catch
                    // then logs, returns false and leaves checked and rate as they were.
                    val c = bmp.getPixel(xPos, yPos)

                    val a = Color.alpha(c)
                    val r = Color.red(c)
                    val g = Color.green(c)
                    val b = Color.blue(c)
                    val color = Color.argb(a, g, b, r)

                    totalCnt++
                    if (color != -0x1) {
                        blackCnt++
                    }
                }
            }

            // Because totalCnt is 100, the rate is effectively blackCnt as a percent. For example,
            // 10 dark pixels give 10, which reaches the 10 threshold, while 9 give 9 and leave the
            // box unchecked.
            var rateBig = BigDecimal( (blackCnt.toDouble() / totalCnt) * 100.0 ).setScale( 0, BigDecimal.ROUND_HALF_UP )
            val rate = rateBig.toFloat()
            if (rate >= 10.0f) {
                blob.checked = true
                ret = true
                blob.rate = rate.toInt()
            }
            else {
                blob.checked = false
                blob.rate = rate.toInt()
            }

        }
        catch( e : Exception ) {
            AppState.logError( "isChecked err. msg=" + e.message )
        }

        return ret

    }

    /**
     * Reads the column through centerX from top to bottom as five runs: leading white, black,
     * white, black, trailing white. If the longest of the three middle runs is roughly the sum of
     * the other two, the blob is accepted. When the white run is the longest, the row through
     * centerY must pass the same test before the blob counts as a horizontal marker. Any rejected
     * pattern returns false without touching marker.
     */
    fun isMarker2(blob: Blob, bmp: Bitmap ) : Boolean {

        try {

            AppState.logError( "isMarker() [t:${blob.top},h:${blob.height},ch:${blob.centerY}][l:${blob.left},w:${blob.width},cw:${blob.centerX}]" )

            //縦方向チェック
            var startWhiteCnt = 0
            var blackCnt1 = 0
            var whiteCnt2 = 0
            var blackCnt3 = 0
            var endWhiteCnt = 0
            var stA = 0
            var stB = 0
            var stC = 0
            var stD = 0
            // The four st flags only ever switch on in the order A, B, C, D. Together they act as
            // one state that advances through the five runs.
            for (i in blob.top until blob.top + blob.height) {

                val c = bmp.getPixel(blob.centerX, i)

                val a = Color.alpha(c)
                val r = Color.red(c)
                val g = Color.green(c)
                val b = Color.blue(c)
                val color = Color.argb(a, g, b, r)

                if ( stA == 0 && stB == 0 && stC == 0 && stD == 0 ) {
                    when(color) {
                        -0x1 -> {
                            startWhiteCnt++
                        }
                        else  -> {
                            // The leading-white limit is checked only when the first black pixel
                            // arrives. An all-white column never hits it and is rejected later
                            // because blackCnt1 is 0.
                            if ( startWhiteCnt >= 3 ) {
                                AppState.logError( "isMarker() start white 3 over!!" )
                                return false
                            }
                            stA = 1
                            blackCnt1++
                        }
                    }
                }
                else if ( stA == 1 && stB == 0 && stC == 0 && stD == 0 ) {
                    when(color) {
                        -0x1 -> {
                            stB = 1
                            whiteCnt2++
                        }
                        else  -> {
                            blackCnt1++
                        }
                    }
                }
                else if ( stA == 1 && stB == 1 && stC == 0 && stD == 0 ) {
                    when(color) {
                        -0x1 -> {
                            whiteCnt2++
                        }
                        else  -> {
                            stC = 1
                            blackCnt3++
                        }
                    }
                }
                else if ( stA == 1 && stB == 1 && stC == 1 && stD == 0 ) {
                    when(color) {
                        -0x1 -> {
                            stD = 1
                            endWhiteCnt++
                        }
                        else  -> {
                            blackCnt3++
                        }
                    }
                }
                else if ( stA == 1 && stB == 1 && stC == 1 && stD == 1 ) {
                    // Once trailing white has started, a third white pixel or any further black
                    // pixel rejects the blob. Only up to two trailing white pixels are tolerated.
                    when(color) {
                        -0x1 -> {
                            endWhiteCnt++
                            if ( endWhiteCnt >= 3 ) {
                                AppState.logError( "isMarker() end white 3 over!!" )
                                return false
                            }
                        }
                        else -> {
                            AppState.logError( "isMarker() end later black err!!" )
                            return false
                        }
                    }
                }

            }

            AppState.logError( "isMarker() vartical [w:${startWhiteCnt},b:${blackCnt1},w:${whiteCnt2},b:${blackCnt3},w:${endWhiteCnt}]" )
            // All three middle runs must exist. A column with just one black bar cannot be judged
            // by the ratio test.
            if ( blackCnt1 <= 0 || whiteCnt2 <= 0 || blackCnt3 <= 0 ) {
                AppState.logError( "isMarker() bad data!!" )
                return false
            }

            // False only when the white run is strictly longer than both black runs. That case
            // sends the blob on to the horizontal scan instead of deciding here.
            var islongBlackFirst = true
            if ( whiteCnt2 > blackCnt1 && whiteCnt2 > blackCnt3 ) {
                islongBlackFirst = false
            }

            var longNum  : Int
            var shortNum : Int
            // After this block and the next, longNum is the largest of the three runs and shortNum
            // is the sum of the other two. For example, runs 10, 5, 5 give longNum 10 and shortNum
            // 10.
            if ( blackCnt1 > whiteCnt2 ) {
                longNum  = blackCnt1
                shortNum = whiteCnt2
            }
            else {
                longNum  = whiteCnt2
                shortNum = blackCnt1
            }

            if ( longNum < blackCnt3 ) {
                shortNum += longNum
                longNum  = blackCnt3
            }
            else {
                shortNum += blackCnt3
            }

            AppState.logError( "isMarker() LN:${longNum},SN:${shortNum},LBF:${islongBlackFirst}" )
            var calcVal : Float
            var rate1   : Float
            var rate2   : Float
            if (islongBlackFirst) {

                calcVal = longNum.toFloat()
                rate1 = shortNum * 0.6f
                rate2 = shortNum * 1.4f
                AppState.logError( "isMarker()[2] rate1:${rate1},rate2:${rate2},val:${longNum}" )
                // Accepts when longNum lies strictly between 0.6 and 1.4 times shortNum. With
                // shortNum 10, that is any longNum from 7 to 13, so 10 passes and 14 fails.
                if ( rate1 < calcVal &&
                    rate2 > calcVal
                ) {
                    blob.marker = true
                    blob.horizontal = false
                    // Only affects the log: it names which black run is longer, and marker and
                    // horizontal are the same either way.
                    if (blackCnt1 > blackCnt3)
                        AppState.logError("isMarker() maker top!!")
                    else
                        AppState.logError("isMarker() maker bottom!!")

                    return true
                }
                else {
                    AppState.logError("isMarker() bad rate data!!")
                    return false
                }
            }
            else {

                calcVal = longNum.toFloat()
                rate1   = shortNum * 0.6f
                rate2   = shortNum * 1.4f
                AppState.logError( "isMarker()[1] rate1:${rate1},rate2:${rate2},val:${longNum}" )
                // Passing here does not mark the blob. It only lets control fall through to the
                // horizontal scan below, while failing returns false.
                if ( rate1 < calcVal &&
                    rate2 > calcVal
                ) {
                    AppState.logError( "isMarker() maker horizon check!!" )
                }
                else {
                    AppState.logError("isMarker() bad rate data!!")
                    return false
                }
            }

            var horizontal_start_x = blob.left
            // The end is exclusive, so the scan covers exactly the blob's width along the row
            // through centerY.
            var horizontal_end_x   = blob.left + blob.width
            var hstartWhiteCnt = 0
            var hblackCnt1 = 0
            var hwhiteCnt2 = 0
            var hblackCnt3 = 0
            var hendWhiteCnt   = 0
            var hstA           = 0
            var hstB           = 0
            var hstC           = 0
            var hstD           = 0

            for ( i in horizontal_start_x until horizontal_end_x ) {

                var c = bmp.getPixel( i, blob.centerY )

                var a = Color.alpha(c)
                var r = Color.red(c)
                var g = Color.green(c)
                var b = Color.blue(c)
                var color = Color.argb(a, g, b, r)

                // Uses the same five-run state machine and limits as the vertical scan, applied to
                // the row.
                if ( hstA == 0 && hstB == 0 && hstC == 0 && hstD == 0 ) {
                    when( color ) {
                        -0x1 -> {
                            hstartWhiteCnt++
                        }

                        else  -> {
                            if ( hstartWhiteCnt >= 3 ) {
                                AppState.logError( "isMarker() start white 3 over!!" )
                                return false
                            }
                            hstA = 1
                            hblackCnt1++
                        }
                    }
                }
                else if ( hstA == 1 && hstB == 0 && hstC == 0 && hstD == 0 ) {
                    when( color ) {
                        -0x1 -> {
                            hstB = 1
                            hwhiteCnt2++
                        }
                        else -> {
                            hblackCnt1++
                        }
                    }
                }
                else if ( hstA == 1 && hstB == 1 && hstC == 0 && hstD == 0 ) {
                    when( color ) {
                        -0x1 -> {
                            hwhiteCnt2++
                        }
                        else -> {
                            hstC = 1
                            hblackCnt3++
                        }
                    }
                }
                else if ( hstA == 1 && hstB == 1 && hstC == 1 && hstD == 0 ) {
                    when( color ) {
                        -0x1 -> {
                            hstD = 1
                            hendWhiteCnt++
                        }
                        else -> {
                            hblackCnt3++
                        }
                    }
                }
                else if ( hstA == 1 && hstB == 1 && hstC == 1 && hstD == 1 ) {
                    when( color ) {
                        -0x1 -> {
                            hendWhiteCnt++
                            if ( hendWhiteCnt >= 3 ) {
                                AppState.logError( "isMarker() end white 3 over!!" )
                                return false
                            }
                        }
                        else -> {
                            AppState.logError( "isMarker() end later black err!!" )
                            return false
                        }
                    }
                }
            }

            AppState.logError( "isMarker() horizon [w:${hstartWhiteCnt},b:${hblackCnt1},w:${hwhiteCnt2},b:${hblackCnt3},w:${hendWhiteCnt}]" )
            if ( hblackCnt1 <= 0 || hwhiteCnt2 <= 0 || hblackCnt3 <= 0 ) {
                AppState.logError( "isMarker() bad data!!" )
                return false
            }

            // Reuses longNum and shortNum from the vertical pass. The same max and sum-of-the-rest
            // rule rebuilds them from the horizontal runs.
            if ( hblackCnt1 > hwhiteCnt2 ) {
                longNum = hblackCnt1
                shortNum = hwhiteCnt2
            }
            else {
                longNum = hwhiteCnt2
                shortNum = hblackCnt1
            }

            if ( longNum < hblackCnt3 ) {
                shortNum += longNum
                longNum = hblackCnt3
            }
            else {
                shortNum += hblackCnt3
            }

            AppState.logError( "isMarker() LN:${longNum},SN:${shortNum},LBF:${islongBlackFirst}" )
            calcVal = longNum.toFloat()
            rate1   = shortNum * 0.6f
            rate2   = shortNum * 1.4f
            AppState.logError( "isMarker()[1] rate1:${rate1},rate2:${rate2},val:${longNum}" )
            if ( rate1 < calcVal &&
                rate2 > calcVal
            ) {
                blob.marker = true
                blob.horizontal = true
                AppState.logError("isMarker() maker top-left!!")
                return true
            }
            else {
                AppState.logError("isMarker() bad rate data!!")
                return false
            }
        }
        catch( e : Exception ) {
            AppState.logError( "isMarker err. msg=" + e.message )
        }

        return false
    }

    /**
     * Finds 8-connected groups of non-white pixels and appends a Blob for each group whose pixel
     * count is strictly above blobSize. Existing entries in blobs are kept, and new ones follow in
     * ascending order of their final root label. An exception stops the labeling, but any blobs
     * already appended stay in the list.
     */
    fun labelBlobs(bmp: Bitmap, blobs: ArrayList<Blob>, blobSize: Int) {
        try {
            // One row of labels per bitmap row, so cells are addressed as pTable[y][x], while
            // getPixel takes (x, y).
            val pTable = Array(bmp.height) { IntArray(0) }
            for ( i in 0 until bmp.height ) {
                pTable[i] = IntArray(bmp.width)
            }

            var currentLabel = 0

            // Parent list indexed by label. Entry 0 is the background and maps to itself, so
            // pTable zeros stay 0 after relabeling.
            val label  = ArrayList<Int>()

            val oldLabels = ArrayList<Int>()
            label.add( 0 )

            var height = bmp.height
            for ( i in 0 until height ) {
                var width = bmp.width
                for ( j in 0 until width ) {
                    pTable[i][j] = 0
                }
            }

            var labelArr  = IntArray(4)

            height = bmp.height
            for ( i in 0 until height ) {
                var width = bmp.width
                for ( j in 0 until width ) {

                    var c = bmp.getPixel(j, i)

                    var a = Color.alpha(c)
                    var r = Color.red(c)
                    var g = Color.green(c)
                    var b = Color.blue(c)
                    var color = Color.argb(a, g, b, r)

                    // Only opaque pure white is skipped as background. Every other color,
                    // including light grey, takes part in labeling.
                    when( color ) {
                        -0x1 -> continue
                    }

                    // Check neighbors
                    for ( k in labelArr.indices ) {
                        labelArr[k] = 0
                    }

                    // Only neighbors already visited in raster order are read: up-left, up,
                    // up-right and left. These are enough to join diagonal and straight contacts
                    // for 8-connectivity.
                    if (i > 0 && j > 0) {
                        labelArr[0] = pTable[i - 1][j - 1]
                    }

                    if (i > 0) {
                        labelArr[1] = pTable[i - 1][j]
                    }

                    if (i > 0 && j < bmp.width - 1) {
                        labelArr[2] = pTable[i - 1][j + 1]
                    }

                    if (j > 0) {
                        labelArr[3] = pTable[i][j - 1]
                    }

                    // Smallest positive neighbor label
                    var minLabel = 0
                    for ( k in labelArr.indices ) {
                        if ( labelArr[k] > 0 && ( minLabel == 0 || minLabel > labelArr[k] ) ) {
                            minLabel = labelArr[k]
                        }
                    }

                    // Label pixel
                    if ( labelArr[0] == 0 && labelArr[1] == 0 && labelArr[2] == 0 && labelArr[3] == 0 ) {
                        currentLabel++
                        pTable[i][j] = currentLabel
                        label.add( currentLabel )
                    }
                    else {
                        pTable[i][j] = minLabel

                        // Merge larger neighbor labels into the smallest one
                        if (labelArr[0] > minLabel) {
                            pTable[i - 1][j - 1] = minLabel
                            unionLabels(label, labelArr[0], minLabel)
                        }
                        if (labelArr[1] > minLabel) {
                            pTable[i - 1][j] = minLabel
                            unionLabels(label, labelArr[1], minLabel)
                        }
                        if (labelArr[2] > minLabel) {
                            pTable[i - 1][j + 1] = minLabel
                            unionLabels(label, labelArr[2], minLabel)
                        }
                        if (labelArr[3] > minLabel) {
                            pTable[i][j - 1] = minLabel
                            unionLabels(label, labelArr[3], minLabel)
                        }
                    }
                }
            }

            // Must run before the relabel loop so each cell is mapped to its root in one lookup
            // instead of a chain.
            resolveLabels(label)

            // Relabel
            for (i in 0 until bmp.height) {
                var width = bmp.width
                for (j in 0 until width) {
                    // Replaces every cell with its root label, so each group ends up with one
                    // label: the smallest seen in it.
                    pTable[i][j] = label[pTable[i][j]]
                    if (currentLabel < pTable[i][j]) currentLabel = pTable[i][j]
                }
            }
            // After resolving, the distinct positive entries are exactly the root labels. Each
            // root is the smallest label in its set and first appears at its own index, so they
            // come out in ascending order.
            collectLabels(label, oldLabels)

            // Collect blobs larger than blobSize
            var n = oldLabels.size
            for (i in 0 until n) {
                val oldLabel = oldLabels[i]
                // Each extraction rescans the whole table, so this step costs the number of groups
                // times the bitmap area.
                val blob = extractBlob(pTable, oldLabel)
                if (blob != null) {
                    if (blob.count > blobSize) blobs.add(blob)
                }
            }
        } catch (e: Exception) {
            AppState.logError("labeling err. msg=" + e.message)
        }
    }
}
