/*
 * Declares integer resource id constants for other code to reference by name, plus two that copy
 * values of R.raw fields; there are no methods or mutable state. The literal ones are compile-time
 * constants, so Java copies their values into the code that uses them, and a changed value only
 * takes effect once that code is recompiled too.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

/**
 * Resource ids of one resource type, each named after its id value.
 */
public final class ResourceIds2 {
    /**
     * Entries interleave ascending runs instead of following numeric order: this line starts one
     * run at 2131820573 and the next starts another at 2131820625, so look values up by name
     * rather than by position.
     */
    public static final int ID_7F11001D = 2131820573;
    public static final int ID_7F110051 = 2131820625;
    public static final int ID_7F11001E = 2131820574;
    public static final int ID_7F110052 = 2131820626;
    public static final int ID_7F11001F = 2131820575;
    public static final int ID_7F110053 = 2131820627;
    public static final int ID_7F110020 = 2131820576;
    public static final int ID_7F110054 = 2131820628;
    public static final int ID_7F110021 = 2131820577;
    public static final int ID_7F110055 = 2131820629;
    public static final int ID_7F110022 = 2131820578;
    public static final int ID_7F110056 = 2131820630;
    public static final int ID_7F110023 = 2131820579;
    public static final int ID_7F110057 = 2131820631;
    public static final int ID_7F110024 = 2131820580;
    public static final int ID_7F110058 = 2131820632;
    public static final int ID_7F110025 = 2131820581;
    public static final int ID_7F110059 = 2131820633;
    public static final int ID_7F110026 = 2131820582;
    public static final int ID_7F11005A = 2131820634;
    public static final int ID_7F110027 = 2131820583;
    public static final int ID_7F11005B = 2131820635;
    public static final int ID_7F110028 = 2131820584;
    public static final int ID_7F11005C = 2131820636;
    public static final int ID_7F110029 = 2131820585;
    public static final int ID_7F11005D = 2131820637;
    public static final int ID_7F11002A = 2131820586;
    public static final int ID_7F11005E = 2131820638;
    public static final int ID_7F11002B = 2131820587;
    public static final int ID_7F11005F = 2131820639;
    public static final int ID_7F11002C = 2131820588;
    public static final int ID_7F110060 = 2131820640;
    public static final int ID_7F11002D = 2131820589;
    public static final int ID_7F110061 = 2131820641;
    public static final int ID_7F11002E = 2131820590;
    public static final int ID_7F110062 = 2131820642;
    public static final int ID_7F11002F = 2131820591;
    public static final int ID_7F110063 = 2131820643;
    public static final int ID_7F110030 = 2131820592;
    public static final int ID_7F110064 = 2131820644;
    public static final int ID_7F110031 = 2131820593;
    public static final int ID_7F110065 = 2131820645;
    public static final int ID_7F110032 = 2131820594;
    public static final int ID_7F110066 = 2131820646;
    public static final int ID_7F110033 = 2131820595;
    public static final int ID_7F110067 = 2131820647;
    public static final int ID_7F110034 = 2131820596;
    public static final int ID_7F110068 = 2131820648;
    public static final int ID_7F110035 = 2131820597;
    public static final int ID_7F110069 = 2131820649;
    public static final int ID_7F110036 = 2131820598;
    public static final int ID_7F11006A = 2131820650;
    /**
     * A third run joins here, starting at 2131820544; across 2131820544 to 2131820670 the 124
     * literal constants cover 127 values, leaving 2131820545, 2131820548 and 2131820550 without a
     * constant.
     */
    public static final int ID_7F110000 = 2131820544;
    public static final int ID_7F110037 = 2131820599;
    public static final int ID_7F11006B = 2131820651;
    public static final int ID_7F110002 = 2131820546;
    public static final int ID_7F110038 = 2131820600;
    public static final int ID_7F11006C = 2131820652;
    public static final int ID_7F110003 = 2131820547;
    public static final int ID_7F110039 = 2131820601;
    public static final int ID_7F11006D = 2131820653;
    public static final int ID_7F110005 = 2131820549;
    public static final int ID_7F11003A = 2131820602;
    public static final int ID_7F11006E = 2131820654;
    public static final int ID_7F110007 = 2131820551;
    public static final int ID_7F11003B = 2131820603;
    public static final int ID_7F11006F = 2131820655;
    public static final int ID_7F110008 = 2131820552;
    public static final int ID_7F11003C = 2131820604;
    public static final int ID_7F110070 = 2131820656;
    public static final int ID_7F110009 = 2131820553;
    public static final int ID_7F11003D = 2131820605;
    public static final int ID_7F110071 = 2131820657;
    public static final int ID_7F11000A = 2131820554;
    public static final int ID_7F11003E = 2131820606;
    public static final int ID_7F110072 = 2131820658;
    public static final int ID_7F11000B = 2131820555;
    public static final int ID_7F11003F = 2131820607;
    public static final int ID_7F110073 = 2131820659;
    public static final int ID_7F11000C = 2131820556;
    public static final int ID_7F110040 = 2131820608;
    public static final int ID_7F110074 = 2131820660;
    public static final int ID_7F11000D = 2131820557;
    public static final int ID_7F110041 = 2131820609;
    public static final int ID_7F110075 = 2131820661;
    public static final int ID_7F11000E = 2131820558;
    public static final int ID_7F110042 = 2131820610;
    public static final int ID_7F110076 = 2131820662;
    public static final int ID_7F11000F = 2131820559;
    public static final int ID_7F110043 = 2131820611;
    public static final int ID_7F110077 = 2131820663;
    public static final int ID_7F110010 = 2131820560;
    public static final int ID_7F110044 = 2131820612;
    public static final int ID_7F110078 = 2131820664;
    public static final int ID_7F110011 = 2131820561;
    public static final int ID_7F110045 = 2131820613;
    public static final int ID_7F110079 = 2131820665;
    public static final int ID_7F110012 = 2131820562;
    public static final int ID_7F110046 = 2131820614;
    public static final int ID_7F11007A = 2131820666;
    public static final int ID_7F110013 = 2131820563;
    public static final int ID_7F110047 = 2131820615;
    public static final int ID_7F11007B = 2131820667;
    public static final int ID_7F110014 = 2131820564;
    public static final int ID_7F110048 = 2131820616;
    public static final int ID_7F11007C = 2131820668;
    public static final int ID_7F110015 = 2131820565;
    public static final int ID_7F110049 = 2131820617;
    public static final int ID_7F11007D = 2131820669;
    public static final int ID_7F110016 = 2131820566;
    public static final int ID_7F11004A = 2131820618;
    public static final int ID_7F11007E = 2131820670;
    public static final int ID_7F110017 = 2131820567;
    public static final int ID_7F11004B = 2131820619;
    /**
     * The run that began at 2131820625 ended above at 2131820670; these last pairs finish the
     * other two at 2131820572 and 2131820624, so the three runs meet without overlap.
     */
    public static final int ID_7F110018 = 2131820568;
    public static final int ID_7F11004C = 2131820620;
    public static final int ID_7F110019 = 2131820569;
    public static final int ID_7F11004D = 2131820621;
    public static final int ID_7F11001A = 2131820570;
    public static final int ID_7F11004E = 2131820622;
    public static final int ID_7F11001B = 2131820571;
    public static final int ID_7F11004F = 2131820623;
    public static final int ID_7F11001C = 2131820572;
    public static final int ID_7F110050 = 2131820624;
    /**
     * Unlike the literals above, these two take their values from R.raw fields, so they follow
     * whatever those fields hold.
     */
    public static final int bgm = R.raw.bgm;
    public static final int alarm_sound = R.raw.alarm_sound;
}
