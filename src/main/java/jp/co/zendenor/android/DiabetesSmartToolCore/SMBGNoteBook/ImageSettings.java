package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * Settings shared by the notebook screens. DISP_MODE values of SepaGraphDisp: which records the
 * graph per timing shows. timing*: the meal of the day a meal record is for (MEAS_KBN), in the
 * order of the timingFirst..timingSixth labels.
 */
public class ImageSettings {
    public static final int timingFirst = 1;
    public static final int timingSecond = 2;
    public static final int timingThird = 3;
    public static final int timingFourth = 4;
    public static final int timingFifth = 5;
    public static final int timingSixth = 6;
    public static final int MODE_SMBG = 1;
    public static final int MODE_INSULIN = 2;
    public static final int MODE_MEAL = 3;
    /** Width in pixels that a stored meal photo is scaled down to. */
    public static final int maxImageSize = 640;
    /** JPEG quality (0 to 100) of a stored meal photo. */
    public static final int jpegQuality = 80;
    /**
     * Row kinds of the daily logs (DailyLog, DailyLog2), carried in DateRecord's rowType: a date
     * row has no chart (HistoryChartAdapter shows a negative rowType as a plain row), the summary
     * row charts the day's glucose and each entry row one insulin's doses.
     */
    public static final int ROW_TYPE_DATE = -1;
    public static final int ROW_TYPE_SUMMARY = MODE_SMBG;
    public static final int ROW_TYPE_ENTRY = MODE_INSULIN;
}
