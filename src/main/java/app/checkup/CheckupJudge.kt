/*
 * Rates a measured value against reference bounds given as strings and returns a drawable id for
 * normal, low, high or error, or -1 when no bound exists. judgeItem picks the men's or women's
 * bounds from the item list given at construction and passes them to judge. judge parses the
 * value, then compares it with both bounds itself, or calls compareAgainstUpper or
 * compareAgainstLower when only one bound is set.
 */
package app.checkup

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils

class CheckupJudge(list: List<StandardValueItem>) {
    private var items: List<StandardValueItem> = list
    private val normalResult: Int = DrawableIds.judgeNormal
    private val lowResult: Int = DrawableIds.judgeLow
    private val highResult: Int= DrawableIds.judgeHigh
    private val errorResult: Int = DrawableIds.judgeError
    /**
     * -1 marks that neither bound was given.
     */
    private val noneResult: Int = -1

    companion object {
        private const val MEDICAL_CHECKUP_DATA_GENDER_MAN: Int = 1
        private const val MEDICAL_CHECKUP_DATA_GENDER_WOMAN: Int = 2
        private const val MEDICAL_CHECKUP_DATA_GENDER_INDETERMINATE: Int = 3
    }

    fun judge (valu: String, base_hi: String, base_lo: String): Int {
        var doubleVal: Double

        //基準値無し
        if (base_hi == "" && base_lo == "") {
            return noneResult
        }

        //測定値無し
        if (valu == "" || valu.startsWith(".") || valu.endsWith(".")) {
            return errorResult
        }

        //double型に失敗したらエラーアイコン
        try {
            doubleVal = valu.toDouble()
        } catch (exception: NumberFormatException) {
            return errorResult
        }

        //上限下限あり
        if (base_hi != "" && base_lo != "") {
            val baseHigh: Double
            val baseLow: Double
            //数値変換出来ないときはエラーアイコン
            try {
                baseHigh = NumberUtils.parseDoubleOrZero(base_hi).toDouble()
                baseLow = NumberUtils.parseDoubleOrZero(base_lo).toDouble()
            } catch (exception: NumberFormatException) {
                return errorResult
            }

            // Both bounds count as normal: with bounds 5 to 10, 10 is normal, 10.1 is high and 4.9
            // is low.
            return if (doubleVal > baseHigh) {
                highResult
            } else if (doubleVal <= baseHigh && doubleVal >= baseLow) {
                normalResult
            } else {
                lowResult
            }
        }

        //上限のみ
        if (base_hi != "") {
            //数値変換出来ないときはエラーアイコン
            try {
                val baseHigh = NumberUtils.parseDoubleOrZero(base_hi).toDouble()
                return compareAgainstUpper(doubleVal, baseHigh)
            } catch (e: NumberFormatException) {
                return errorResult
            }
        }

        //下限のみ
        if (base_lo != "") {
            //数値変換出来ないときはエラーアイコン
            try {
                val baseLow = NumberUtils.parseDoubleOrZero(base_lo).toDouble()
                return compareAgainstLower(doubleVal, baseLow)
            } catch (e: NumberFormatException) {
                return errorResult
            }
        }
        return noneResult
    }

    fun compareAgainstUpper(value: Double, baseHigh: Double): Int {
        // A value equal to the upper bound is still normal.
        return if (value > baseHigh) {
            highResult
        } else {
            normalResult
        }
    }

    fun compareAgainstLower(value: Double, baseLow: Double): Int {
        // A value equal to the lower bound is still normal.
        return if (value < baseLow) {
            lowResult
        } else {
            normalResult
        }
    }

    fun hasItems(): Boolean {
        return items.isNotEmpty()
    }

    /**
     * index is 1-based, so index 1 reads items[0]; index 0 or one past the list size throws
     * IndexOutOfBoundsException. Gender 3 uses the men's bounds, and any gender code other than 1,
     * 2 or 3 returns the error result without reading the list.
     */
    fun judgeItem(gender: Int, index: Int, valu: String): Int {
        var baseHigh: String = ""
        var baseLow: String = ""

        //性別不明はメンズを採用
        return when (gender) {
            MEDICAL_CHECKUP_DATA_GENDER_MAN, MEDICAL_CHECKUP_DATA_GENDER_INDETERMINATE -> {
                baseHigh = items[index - 1].base_hi_man
                baseLow = items[index - 1].base_lo_man
                judge(valu, baseHigh, baseLow)
            }

            MEDICAL_CHECKUP_DATA_GENDER_WOMAN -> {
                baseHigh = items[index - 1].base_hi_woman
                baseLow = items[index - 1].base_lo_woman
                judge(valu, baseHigh, baseLow)
            }

            else -> errorResult
        }
    }
}
