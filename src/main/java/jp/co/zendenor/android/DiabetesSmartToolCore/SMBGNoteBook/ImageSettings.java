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
}
