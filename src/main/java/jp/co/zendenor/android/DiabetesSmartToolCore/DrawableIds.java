package jp.co.zendenor.android.DiabetesSmartToolCore;

/**
 * Constant int ids of drawable resources, looked up by field name. Java inlines static final int
 * constants into every class that reads them, so changing a value here takes effect only after
 * those classes are recompiled.
 */
public final class DrawableIds
{

	/**
	 * The values must match the ids generated for the app's resources. A value that no longer
	 * matches loads another drawable or fails the lookup; nothing in this file checks them.
	 */
	public static final int RES_A = 2131230894;
	public static final int RES_B = 2131230895;
	public static final int RES_C = 2131230896;
	public static final int RES_D = 2131230897;
	public static final int RES_E = 2131230898;
	public static final int RES_F = 2131230899;
	public static final int RES_G = 2131230900;
	public static final int RES_H = 2131230901;
	public static final int RES_I = 2131230902;
	public static final int RES_J = 2131230903;
	public static final int RES_K = 2131230904;
	public static final int RES_L = 2131230905;
	public static final int RES_M = 2131230906;
	public static final int RES_N = 2131230907;
	/**
	 * Values are not consecutive, so no id can be reached from another by arithmetic. RES_N is
	 * 2131230907 and RES_O is 2131230909, so RES_N + 1 names no constant here.
	 */
	public static final int RES_O = 2131230909;
	public static final int RES_P = 2131230910;
	public static final int RES_Q = 2131230911;
	public static final int RES_R = 2131230912;
	public static final int RES_S = 2131230913;
	public static final int RES_T = 2131230914;
	public static final int RES_U = 2131230915;
	/**
	 * The run jumps here from RES_U at 2131230915 to 2131230964, then skips 2131230965 before
	 * RES_W.
	 */
	public static final int RES_V = 2131230964;
	public static final int RES_W = 2131230966;
	public static final int RES_X = 2131230967;
	public static final int RES_Y = 2131230968;
	public static final int RES_Z = 2131230969;
	/**
	 * Letter order does not follow value order. RES_LOWER_A (2131230834) is smaller than RES_A
	 * (2131230894), so sorting by name and sorting by id give different sequences.
	 */
	public static final int RES_LOWER_A = 2131230834;
	public static final int RES_LOWER_B = 2131230836;
	public static final int RES_LOWER_C = 2131230837;
	public static final int RES_LOWER_D = 2131230838;
	public static final int RES_LOWER_E = 2131230839;
	public static final int RES_LOWER_F = 2131230843;
	public static final int RES_LOWER_G = 2131230844;
	public static final int RES_LOWER_H = 2131230845;
	public static final int RES_LOWER_I = 2131230846;
	public static final int RES_LOWER_J = 2131230849;
	public static final int RES_LOWER_K = 2131230878;
	public static final int RES_LOWER_L = 2131230879;
	public static final int RES_LOWER_M = 2131230880;
	public static final int RES_LOWER_N = 2131230881;
	public static final int RES_LOWER_O = 2131230882;
	public static final int RES_LOWER_P = 2131230883;
	public static final int RES_LOWER_Q = 2131230884;
	public static final int RES_LOWER_R = 2131230885;
	public static final int RES_LOWER_S = 2131230886;
	public static final int RES_LOWER_T = 2131230887;
	public static final int RES_LOWER_U = 2131230888;
	public static final int RES_LOWER_V = 2131230889;
	public static final int RES_LOWER_W = 2131230890;
	public static final int RES_LOWER_X = 2131230891;
	public static final int RES_LOWER_Y = 2131230892;
	public static final int RES_LOWER_Z = 2131230893;
	/**
	 * RES_A0 at 2131231630 comes right after RES_LOWER_Z0 at 2131231629. Each block's position in
	 * the file is unrelated to where its values fall.
	 */
	public static final int RES_A0 = 2131231630;
	public static final int RES_B0 = 2131231631;
	public static final int RES_C0 = 2131231632;
	public static final int RES_D0 = 2131231633;
	public static final int RES_E0 = 2131231634;
	public static final int RES_F0 = 2131231635;
	public static final int RES_G0 = 2131231639;
	public static final int RES_H0 = 2131231640;
	public static final int RES_I0 = 2131231641;
	public static final int RES_J0 = 2131231642;
	public static final int RES_K0 = 2131231643;
	public static final int RES_L0 = 2131231644;
	public static final int RES_M0 = 2131231645;
	public static final int RES_N0 = 2131231646;
	public static final int RES_O0 = 2131231647;
	public static final int RES_P0 = 2131231648;
	public static final int RES_Q0 = 2131231649;
	public static final int RES_R0 = 2131231650;
	public static final int RES_S0 = 2131231651;
	public static final int RES_T0 = 2131231652;
	public static final int RES_U0 = 2131231653;
	public static final int RES_V0 = 2131231654;
	public static final int RES_W0 = 2131231655;
	public static final int RES_X0 = 2131231656;
	public static final int RES_Y0 = 2131231657;
	public static final int RES_Z0 = 2131231658;
	/**
	 * Uppercase blocks do not share one step pattern. A1 to U1 run without a gap, while V1 starts
	 * 7 higher than U1.
	 */
	public static final int RES_A1 = 2131231685;
	public static final int RES_B1 = 2131231686;
	public static final int RES_C1 = 2131231687;
	public static final int RES_D1 = 2131231688;
	public static final int RES_E1 = 2131231689;
	public static final int RES_F1 = 2131231690;
	public static final int RES_G1 = 2131231691;
	public static final int RES_H1 = 2131231692;
	public static final int RES_I1 = 2131231693;
	public static final int RES_J1 = 2131231694;
	public static final int RES_K1 = 2131231695;
	public static final int RES_L1 = 2131231696;
	public static final int RES_M1 = 2131231697;
	public static final int RES_N1 = 2131231698;
	public static final int RES_O1 = 2131231699;
	public static final int RES_P1 = 2131231700;
	public static final int RES_Q1 = 2131231701;
	public static final int RES_R1 = 2131231702;
	public static final int RES_S1 = 2131231703;
	public static final int RES_T1 = 2131231704;
	public static final int RES_U1 = 2131231705;
	/**
	 * RES_V1 is 2131231712, which is 7 above RES_U1 at 2131231705.
	 */
	public static final int RES_V1 = 2131231712;
	public static final int RES_W1 = 2131231713;
	public static final int RES_X1 = 2131231714;
	public static final int RES_Y1 = 2131231715;
	public static final int RES_Z1 = 2131231716;
	/**
	 * RES_LOWER_A0 at 2131230970 follows RES_Z at 2131230969. Gaps inside this block reach 600, as
	 * from RES_LOWER_X0 (2131231043) to RES_LOWER_Y0 (2131231619).
	 */
	public static final int RES_LOWER_A0 = 2131230970;
	public static final int RES_LOWER_B0 = 2131230971;
	public static final int RES_LOWER_C0 = 2131230972;
	public static final int RES_LOWER_D0 = 2131230973;
	public static final int RES_LOWER_E0 = 2131230974;
	public static final int RES_LOWER_F0 = 2131230975;
	public static final int RES_LOWER_G0 = 2131230976;
	public static final int RES_LOWER_H0 = 2131230989;
	public static final int RES_LOWER_I0 = 2131230991;
	public static final int RES_LOWER_J0 = 2131230993;
	public static final int RES_LOWER_K0 = 2131230994;
	public static final int RES_LOWER_L0 = 2131230995;
	public static final int RES_LOWER_M0 = 2131230997;
	public static final int RES_LOWER_N0 = 2131231016;
	public static final int RES_LOWER_O0 = 2131231018;
	public static final int RES_LOWER_P0 = 2131231019;
	public static final int RES_LOWER_Q0 = 2131231020;
	public static final int RES_LOWER_R0 = 2131231022;
	public static final int RES_LOWER_S0 = 2131231032;
	public static final int RES_LOWER_T0 = 2131231034;
	public static final int RES_LOWER_U0 = 2131231035;
	public static final int RES_LOWER_V0 = 2131231036;
	public static final int RES_LOWER_W0 = 2131231037;
	public static final int RES_LOWER_X0 = 2131231043;
	/**
	 * RES_LOWER_Y0 and RES_LOWER_Z0 sit far from the rest of their block, just below RES_A0.
	 */
	public static final int RES_LOWER_Y0 = 2131231619;
	public static final int RES_LOWER_Z0 = 2131231629;
	/**
	 * This block is 26 consecutive ids, 2131231659 through 2131231684. RES_A1 continues the
	 * sequence at 2131231685.
	 */
	public static final int RES_LOWER_A1 = 2131231659;
	public static final int RES_LOWER_B1 = 2131231660;
	public static final int RES_LOWER_C1 = 2131231661;
	public static final int RES_LOWER_D1 = 2131231662;
	public static final int RES_LOWER_E1 = 2131231663;
	public static final int RES_LOWER_F1 = 2131231664;
	public static final int RES_LOWER_G1 = 2131231665;
	public static final int RES_LOWER_H1 = 2131231666;
	public static final int RES_LOWER_I1 = 2131231667;
	public static final int RES_LOWER_J1 = 2131231668;
	public static final int RES_LOWER_K1 = 2131231669;
	public static final int RES_LOWER_L1 = 2131231670;
	public static final int RES_LOWER_M1 = 2131231671;
	public static final int RES_LOWER_N1 = 2131231672;
	public static final int RES_LOWER_O1 = 2131231673;
	public static final int RES_LOWER_P1 = 2131231674;
	public static final int RES_LOWER_Q1 = 2131231675;
	public static final int RES_LOWER_R1 = 2131231676;
	public static final int RES_LOWER_S1 = 2131231677;
	public static final int RES_LOWER_T1 = 2131231678;
	public static final int RES_LOWER_U1 = 2131231679;
	public static final int RES_LOWER_V1 = 2131231680;
	public static final int RES_LOWER_W1 = 2131231681;
	public static final int RES_LOWER_X1 = 2131231682;
	public static final int RES_LOWER_Y1 = 2131231683;
	public static final int RES_LOWER_Z1 = 2131231684;
	/**
	 * RES_A2 at 2131231937 follows RES_LOWER_Z2 at 2131231936.
	 */
	public static final int RES_A2 = 2131231937;
	public static final int RES_B2 = 2131231938;
	public static final int RES_C2 = 2131231939;
	public static final int RES_D2 = 2131231940;
	public static final int RES_E2 = 2131231941;
	public static final int RES_F2 = 2131231943;
	public static final int RES_G2 = 2131231944;
	public static final int RES_H2 = 2131231945;
	public static final int RES_I2 = 2131231947;
	public static final int RES_J2 = 2131231950;
	public static final int RES_K2 = 2131231951;
	/**
	 * The step from RES_K2 (2131231951) to RES_L2 (2131232008) is 57.
	 */
	public static final int RES_L2 = 2131232008;
	public static final int RES_M2 = 2131232009;
	public static final int RES_N2 = 2131232022;
	public static final int RES_O2 = 2131232024;
	public static final int RES_P2 = 2131232049;
	public static final int RES_Q2 = 2131232051;
	public static final int RES_R2 = 2131232059;
	public static final int RES_S2 = 2131232060;
	public static final int RES_T2 = 2131232061;
	public static final int RES_U2 = 2131232066;
	public static final int RES_V2 = 2131232067;
	public static final int RES_W2 = 2131232068;
	public static final int RES_X2 = 2131232069;
	public static final int RES_Y2 = 2131232070;
	public static final int RES_Z2 = 2131232071;
	/**
	 * This block lies between RES_Z1 (2131231716) and RES_A2 (2131231937), not after the uppercase
	 * block with the same suffix.
	 */
	public static final int RES_LOWER_A2 = 2131231728;
	public static final int RES_LOWER_B2 = 2131231729;
	public static final int RES_LOWER_C2 = 2131231730;
	public static final int RES_LOWER_D2 = 2131231731;
	public static final int RES_LOWER_E2 = 2131231735;
	public static final int RES_LOWER_F2 = 2131231736;
	public static final int RES_LOWER_G2 = 2131231737;
	public static final int RES_LOWER_H2 = 2131231738;
	public static final int RES_LOWER_I2 = 2131231756;
	public static final int RES_LOWER_J2 = 2131231757;
	public static final int RES_LOWER_K2 = 2131231758;
	public static final int RES_LOWER_L2 = 2131231759;
	public static final int RES_LOWER_M2 = 2131231760;
	public static final int RES_LOWER_N2 = 2131231776;
	public static final int RES_LOWER_O2 = 2131231777;
	public static final int RES_LOWER_P2 = 2131231778;
	public static final int RES_LOWER_Q2 = 2131231779;
	public static final int RES_LOWER_R2 = 2131231788;
	public static final int RES_LOWER_S2 = 2131231791;
	public static final int RES_LOWER_T2 = 2131231793;
	public static final int RES_LOWER_U2 = 2131231795;
	public static final int RES_LOWER_V2 = 2131231798;
	public static final int RES_LOWER_W2 = 2131231830;
	public static final int RES_LOWER_X2 = 2131231840;
	public static final int RES_LOWER_Y2 = 2131231907;
	public static final int RES_LOWER_Z2 = 2131231936;
	/**
	 * This block is 26 consecutive ids, 2131232104 through 2131232129.
	 */
	public static final int RES_A3 = 2131232104;
	public static final int RES_B3 = 2131232105;
	public static final int RES_C3 = 2131232106;
	public static final int RES_D3 = 2131232107;
	public static final int RES_E3 = 2131232108;
	public static final int RES_F3 = 2131232109;
	public static final int RES_G3 = 2131232110;
	public static final int RES_H3 = 2131232111;
	public static final int RES_I3 = 2131232112;
	public static final int RES_J3 = 2131232113;
	public static final int RES_K3 = 2131232114;
	public static final int RES_L3 = 2131232115;
	public static final int RES_M3 = 2131232116;
	public static final int RES_N3 = 2131232117;
	public static final int RES_O3 = 2131232118;
	public static final int RES_P3 = 2131232119;
	public static final int RES_Q3 = 2131232120;
	public static final int RES_R3 = 2131232121;
	public static final int RES_S3 = 2131232122;
	public static final int RES_T3 = 2131232123;
	public static final int RES_U3 = 2131232124;
	public static final int RES_V3 = 2131232125;
	public static final int RES_W3 = 2131232126;
	public static final int RES_X3 = 2131232127;
	public static final int RES_Y3 = 2131232128;
	public static final int RES_Z3 = 2131232129;
	/**
	 * RES_LOWER_Z3 at 2131232103 sits just below RES_A3 at 2131232104.
	 */
	public static final int RES_LOWER_A3 = 2131232072;
	public static final int RES_LOWER_B3 = 2131232073;
	public static final int RES_LOWER_C3 = 2131232076;
	public static final int RES_LOWER_D3 = 2131232079;
	public static final int RES_LOWER_E3 = 2131232080;
	public static final int RES_LOWER_F3 = 2131232081;
	public static final int RES_LOWER_G3 = 2131232082;
	public static final int RES_LOWER_H3 = 2131232083;
	public static final int RES_LOWER_I3 = 2131232084;
	public static final int RES_LOWER_J3 = 2131232085;
	public static final int RES_LOWER_K3 = 2131232086;
	public static final int RES_LOWER_L3 = 2131232087;
	public static final int RES_LOWER_M3 = 2131232088;
	public static final int RES_LOWER_N3 = 2131232089;
	public static final int RES_LOWER_O3 = 2131232090;
	public static final int RES_LOWER_P3 = 2131232091;
	public static final int RES_LOWER_Q3 = 2131232092;
	public static final int RES_LOWER_R3 = 2131232095;
	public static final int RES_LOWER_S3 = 2131232096;
	public static final int RES_LOWER_T3 = 2131232097;
	public static final int RES_LOWER_U3 = 2131232098;
	public static final int RES_LOWER_V3 = 2131232099;
	public static final int RES_LOWER_W3 = 2131232100;
	public static final int RES_LOWER_X3 = 2131232101;
	public static final int RES_LOWER_Y3 = 2131232102;
	public static final int RES_LOWER_Z3 = 2131232103;
	/**
	 * RES_A4 at 2131232206 follows RES_LOWER_Z4 at 2131232205. The block ends with a jump from
	 * RES_X4 (2131232320) to RES_Y4 (2131232373).
	 */
	public static final int RES_A4 = 2131232206;
	public static final int RES_B4 = 2131232207;
	public static final int RES_C4 = 2131232208;
	public static final int RES_D4 = 2131232209;
	public static final int RES_E4 = 2131232210;
	public static final int RES_F4 = 2131232211;
	public static final int RES_G4 = 2131232213;
	public static final int RES_H4 = 2131232214;
	public static final int RES_I4 = 2131232215;
	public static final int RES_J4 = 2131232216;
	public static final int RES_K4 = 2131232217;
	public static final int RES_L4 = 2131232218;
	public static final int RES_M4 = 2131232220;
	public static final int RES_N4 = 2131232280;
	public static final int RES_O4 = 2131232293;
	public static final int RES_P4 = 2131232294;
	public static final int RES_Q4 = 2131232295;
	public static final int RES_R4 = 2131232311;
	public static final int RES_S4 = 2131232315;
	public static final int RES_T4 = 2131232316;
	public static final int RES_U4 = 2131232317;
	public static final int RES_V4 = 2131232318;
	public static final int RES_W4 = 2131232319;
	public static final int RES_X4 = 2131232320;
	public static final int RES_Y4 = 2131232373;
	public static final int RES_Z4 = 2131232374;
	/**
	 * RES_LOWER_A4 at 2131232130 follows RES_Z3 at 2131232129.
	 */
	public static final int RES_LOWER_A4 = 2131232130;
	public static final int RES_LOWER_B4 = 2131232133;
	public static final int RES_LOWER_C4 = 2131232134;
	public static final int RES_LOWER_D4 = 2131232137;
	public static final int RES_LOWER_E4 = 2131232138;
	public static final int RES_LOWER_F4 = 2131232141;
	public static final int RES_LOWER_G4 = 2131232142;
	public static final int RES_LOWER_H4 = 2131232143;
	public static final int RES_LOWER_I4 = 2131232145;
	public static final int RES_LOWER_J4 = 2131232146;
	public static final int RES_LOWER_K4 = 2131232147;
	public static final int RES_LOWER_L4 = 2131232148;
	public static final int RES_LOWER_M4 = 2131232149;
	public static final int RES_LOWER_N4 = 2131232152;
	public static final int RES_LOWER_O4 = 2131232153;
	public static final int RES_LOWER_P4 = 2131232154;
	public static final int RES_LOWER_Q4 = 2131232155;
	public static final int RES_LOWER_R4 = 2131232156;
	public static final int RES_LOWER_S4 = 2131232157;
	public static final int RES_LOWER_T4 = 2131232163;
	public static final int RES_LOWER_U4 = 2131232164;
	public static final int RES_LOWER_V4 = 2131232169;
	public static final int RES_LOWER_W4 = 2131232202;
	public static final int RES_LOWER_X4 = 2131232203;
	public static final int RES_LOWER_Y4 = 2131232204;
	public static final int RES_LOWER_Z4 = 2131232205;
	/**
	 * The suffix-5 group has only lowercase names and stops at M. There is no uppercase suffix-5
	 * name.
	 */
	public static final int RES_LOWER_A5 = 2131232375;
	public static final int RES_LOWER_B5 = 2131232376;
	public static final int RES_LOWER_C5 = 2131232378;
	public static final int RES_LOWER_D5 = 2131232384;
	public static final int RES_LOWER_E5 = 2131232385;
	public static final int RES_LOWER_F5 = 2131232388;
	public static final int RES_LOWER_G5 = 2131232401;
	public static final int RES_LOWER_H5 = 2131232413;
	public static final int RES_LOWER_I5 = 2131232414;
	public static final int RES_LOWER_J5 = 2131232422;
	public static final int RES_LOWER_K5 = 2131232423;
	public static final int RES_LOWER_L5 = 2131232424;
	/**
	 * The largest value in the class. All values are distinct, so each can be a separate case
	 * label in one switch.
	 */
	public static final int RES_LOWER_M5 = 2131232442;

	public static final int kind1Icon = R.drawable.kind1_icon;
	public static final int kind2Icon = R.drawable.kind2_icon;
	public static final int kind3Icon = R.drawable.kind3_icon;
	public static final int kind4Icon = R.drawable.kind4_icon;
	public static final int kind5Icon = R.drawable.kind5_icon;
	public static final int kind6Icon = R.drawable.kind6_icon;
	public static final int kind7Icon = R.drawable.kind7_icon;
	public static final int kind8Icon = R.drawable.kind8_icon;
	public static final int mealType1Icon = R.drawable.meal_type1_icon;
	public static final int mealType1SaraIcon = R.drawable.meal_type1_sara_icon;
	public static final int mealType2Icon = R.drawable.meal_type2_icon;
	public static final int mealType2SaraIcon = R.drawable.meal_type2_sara_icon;
	public static final int mealType3Icon = R.drawable.meal_type3_icon;
	public static final int mealType3SaraIcon = R.drawable.meal_type3_sara_icon;
	public static final int mealType4Icon = R.drawable.meal_type4_icon;
	public static final int mealType4SaraIcon = R.drawable.meal_type4_sara_icon;
	public static final int mealType5Icon = R.drawable.meal_type5_icon;
	public static final int mealType5SaraIcon = R.drawable.meal_type5_sara_icon;
	public static final int mealType6Icon = R.drawable.meal_type6_icon;
	public static final int mealType6SaraIcon = R.drawable.meal_type6_sara_icon;
	public static final int mealType7Icon = R.drawable.meal_type7_icon;
	public static final int mealType7SaraIcon = R.drawable.meal_type7_sara_icon;
	public static final int mealType8Icon = R.drawable.meal_type8_icon;
	public static final int mealType8SaraIcon = R.drawable.meal_type8_sara_icon;
	public static final int noMealImage = R.drawable.no_meal_image;
	public static final int splashDefault = R.drawable.splash_default;
	public static final int splashTablet = R.drawable.splash_tablet;
	public static final int splashSpecial = R.drawable.splash_special;
	public static final int splashTrusted = R.drawable.splash_trusted;
	public static final int splashFacility = R.drawable.splash_facility;
	public static final int splashTabletFacility = R.drawable.splash_tablet_facility;
	public static final int splashWithLogo = R.drawable.splash_with_logo;
	public static final int notify_icon = R.drawable.notify_icon;
	public static final int app_icon = R.drawable.app_icon;
	public static final int notifySmallIcon = R.drawable.notify_icon;
	public static final int notifyLargeIcon = R.drawable.app_icon;
	public static final int notificationSmallIcon = R.drawable.notify_icon;
	public static final int notificationLargeIcon = R.drawable.app_icon;
	public static final int ic_shortcut_glu_input = R.drawable.ic_shortcut_glu_input;
	public static final int ic_shortcut_dm_note = R.drawable.ic_shortcut_dm_note;
	public static final int ic_shortcut_meal_input = R.drawable.ic_shortcut_meal_input;
	public static final int ic_shortcut_insulin_input = R.drawable.ic_shortcut_insulin_input;
	public static final int ic_shortcut_medicine_note = R.drawable.ic_shortcut_medicine_note;
	public static final int ic_shortcut_event_input = R.drawable.ic_shortcut_event_input;
	public static final int ic_shortcut_memo_input = R.drawable.ic_shortcut_memo_input;
	public static final int ic_shortcut_hba1c_input = R.drawable.ic_shortcut_hba1c_input;
	public static final int ic_shortcut_blood_input = R.drawable.ic_shortcut_blood_input;
	public static final int ic_shortcut_weight_input = R.drawable.ic_shortcut_weight_input;
	public static final int notification_small_icon = R.drawable.notify_icon;
	public static final int notification_large_icon = R.drawable.app_icon;
	public static final int judgeNormal = R.drawable.judge_normal;
	public static final int judgeLow = R.drawable.judge_low;
	public static final int judgeHigh = R.drawable.judge_high;
	public static final int judgeError = R.drawable.judge_error;
	public static final int afterMealIcon = R.drawable.after_meal_icon;
	public static final int balloon = R.drawable.balloon;
	public static final int balloonAfterMeal = R.drawable.balloon_after_meal;
	public static final int bloodMeasurementIcon = R.drawable.blood_measurement_icon;
	public static final int bothFlagIcon = R.drawable.both_flag_icon;
	public static final int bubblePostMeal = R.drawable.bubble_post_meal;
	public static final int bubblePreMeal = R.drawable.bubble_pre_meal;
	public static final int doseIcon = R.drawable.dose_icon;
	public static final int dot_green = R.drawable.dot_green;
	public static final int dot_yellow = R.drawable.dot_yellow;
	public static final int entryKind1Icon = R.drawable.entry_kind1_icon;
	public static final int entryKind2Icon = R.drawable.entry_kind2_icon;
	public static final int eventIcon17 = R.drawable.event_icon17;
	public static final int eventIcon7 = R.drawable.event_icon7;
	public static final int eventIcon8 = R.drawable.event_icon8;
	public static final int eventIcon9 = R.drawable.event_icon9;
	public static final int eventKind11Icon = R.drawable.event_kind11_icon;
	public static final int eventKind12Icon = R.drawable.event_kind12_icon;
	public static final int eventKind17Icon = R.drawable.event_kind17_icon;
	public static final int eventKind2Icon = R.drawable.event_kind2_icon;
	public static final int eventKind3Icon = R.drawable.event_kind3_icon;
	public static final int eventKind4Icon = R.drawable.event_kind4_icon;
	public static final int eventKind5Icon = R.drawable.event_kind5_icon;
	public static final int eventKind6Icon = R.drawable.event_kind6_icon;
	public static final int eventKind7Icon = R.drawable.event_kind7_icon;
	public static final int eventKind8Icon = R.drawable.event_kind8_icon;
	public static final int eventKind9Icon = R.drawable.event_kind9_icon;
	public static final int exerciseIcon = R.drawable.exercise_icon;
	public static final int iconAfterMeal = R.drawable.icon_after_meal;
	public static final int iconBeforeMeal = R.drawable.icon_before_meal;
	public static final int iconDbBoth = R.drawable.icon_db_both;
	public static final int iconDbEnd = R.drawable.icon_db_end;
	public static final int iconDbFree = R.drawable.icon_db_free;
	public static final int iconDbStart = R.drawable.icon_db_start;
	public static final int iconEvent10 = R.drawable.icon_event10;
	public static final int iconEvent101 = R.drawable.icon_event101;
	public static final int iconEvent102 = R.drawable.icon_event102;
	public static final int iconEvent2 = R.drawable.icon_event2;
	public static final int iconEvent3 = R.drawable.icon_event3;
	public static final int iconEvent4 = R.drawable.icon_event4;
	public static final int iconEvent5 = R.drawable.icon_event5;
	public static final int iconEvent6 = R.drawable.icon_event6;
	public static final int iconEvent7 = R.drawable.icon_event7;
	public static final int iconGlucose = R.drawable.icon_glucose;
	public static final int iconInsulin = R.drawable.icon_insulin;
	public static final int iconMark17 = R.drawable.icon_mark17;
	public static final int iconMark8 = R.drawable.icon_mark8;
	public static final int iconMark9 = R.drawable.icon_mark9;
	public static final int iconMeal = R.drawable.icon_meal;
	public static final int iconValueMark = R.drawable.icon_value_mark;
	public static final int icon_event_10 = R.drawable.icon_event_10;
	public static final int icon_event_101 = R.drawable.icon_event_101;
	public static final int icon_event_102 = R.drawable.icon_event_102;
	public static final int icon_event_2 = R.drawable.icon_event_2;
	public static final int icon_event_3 = R.drawable.icon_event_3;
	public static final int icon_event_4 = R.drawable.icon_event_4;
	public static final int icon_event_5 = R.drawable.icon_event_5;
	public static final int icon_event_6 = R.drawable.icon_event_6;
	public static final int icon_event_7 = R.drawable.icon_event_7;
	public static final int icon_flag_end = R.drawable.icon_flag_end;
	public static final int icon_flag_middle = R.drawable.icon_flag_middle;
	public static final int icon_flag_start = R.drawable.icon_flag_start;
	public static final int icon_legend_10 = R.drawable.icon_legend_10;
	public static final int icon_legend_11 = R.drawable.icon_legend_11;
	public static final int icon_legend_9 = R.drawable.icon_legend_9;
	public static final int icon_legend_journey = R.drawable.icon_legend_journey;
	public static final int icon_legend_meal_after = R.drawable.icon_legend_meal_after;
	public static final int icon_legend_meal_before = R.drawable.icon_legend_meal_before;
	public static final int icon_legend_memo_help = R.drawable.icon_legend_memo_help;
	public static final int icon_legend_sick = R.drawable.icon_legend_sick;
	public static final int icon_legend_x_bd = R.drawable.icon_legend_x_bd;
	public static final int insulinIcon = R.drawable.insulin_icon;
	public static final int insulinMarker = R.drawable.insulin_marker;
	public static final int ketoneBodyIcon = R.drawable.ketone_body_icon;
	public static final int leftFlagIcon = R.drawable.left_flag_icon;
	public static final int legendEvent10 = R.drawable.legend_event10;
	public static final int legendEvent101 = R.drawable.legend_event101;
	public static final int legendEvent102 = R.drawable.legend_event102;
	public static final int legendEvent2 = R.drawable.legend_event2;
	public static final int legendEvent3 = R.drawable.legend_event3;
	public static final int legendEvent4 = R.drawable.legend_event4;
	public static final int legendEvent5 = R.drawable.legend_event5;
	public static final int legendEvent6 = R.drawable.legend_event6;
	public static final int legendEvent7 = R.drawable.legend_event7;
	public static final int mealIcon = R.drawable.meal_icon;
	public static final int medicationIcon = R.drawable.medication_icon;
	public static final int medicineMark = R.drawable.medicine_mark;
	public static final int noImage = R.drawable.no_image;
	public static final int no_image = R.drawable.no_image;
	public static final int noteIcon = R.drawable.note_icon;
	public static final int noteMarker = R.drawable.note_marker;
	public static final int noteSubMarker = R.drawable.note_sub_marker;
	public static final int rightFlagIcon = R.drawable.right_flag_icon;
	public static final int sickDayIcon = R.drawable.sick_day_icon;
	public static final int stamp1 = R.drawable.stamp1;
	public static final int stamp2 = R.drawable.stamp2;
	public static final int stamp3 = R.drawable.stamp3;
	public static final int stamp4 = R.drawable.stamp4;
	public static final int stamp5 = R.drawable.stamp5;
	public static final int toiletIcon = R.drawable.toilet_icon;
	public static final int urineIcon = R.drawable.urine_icon;
	public static final int weightIcon = R.drawable.weight_icon;
	public static final int support_icon = R.drawable.support_icon;
	public static final int support_icon_new = R.drawable.support_icon_new;
	public static final int default_profile_image = R.drawable.default_profile_image;
	public static final int ic_menu_sign_in = R.drawable.ic_menu_sign_in;
	public static final int ic_menu_sign_out = R.drawable.ic_menu_sign_out;
	public static final int setting_row_background = R.drawable.setting_row_background;
	public static final int list_item_background = R.drawable.list_item_background;
	public static final int defaultBackground = R.drawable.defaultBackground;
	public static final int upperBackgroundNormal = R.drawable.upperBackgroundNormal;
	public static final int lowerBackgroundNormal = R.drawable.lowerBackgroundNormal;
	public static final int upperBackgroundLucky1 = R.drawable.upperBackgroundLucky1;
	public static final int upperBackgroundLucky2 = R.drawable.upperBackgroundLucky2;
	public static final int upperBackgroundLucky3 = R.drawable.upperBackgroundLucky3;
	public static final int lowerBackgroundLucky1 = R.drawable.lowerBackgroundLucky1;
	public static final int lowerBackgroundLucky2 = R.drawable.lowerBackgroundLucky2;
	public static final int lowerBackgroundLucky3 = R.drawable.lowerBackgroundLucky3;
	public static final int btnInputBackground = R.drawable.btn_input_background;
	public static final int btnClearBackground = R.drawable.btn_clear_background;
	public static final int white = R.drawable.pelrifen_white;
	public static final int deleteButtonBackground = R.drawable.delete_button_background;
	public static final int btn_rotate_landscape = R.drawable.btn_rotate_landscape;
	public static final int btn_rotate_portrait = R.drawable.btn_rotate_portrait;
	public static final int graphModeBackground = R.drawable.graph_mode_background;
	public static final int graphModeBackgroundOnly = R.drawable.graph_mode_background_only;
	public static final int bgInputTab0 = R.drawable.btn_input_background;
	public static final int bgInputTab1 = R.drawable.btn_input_background;
	public static final int bgInputTab2 = R.drawable.btn_input_background;
	public static final int bgClearTab0 = R.drawable.btn_clear_background;
	public static final int bgClearTab1 = R.drawable.btn_clear_background;
	public static final int bgClearTab2 = R.drawable.btn_clear_background;
	public static final int rotation_icon_landscape = R.drawable.btn_rotate_landscape;
	public static final int rotation_icon_portrait = R.drawable.btn_rotate_portrait;
	public static final int F2 = R.drawable.F2;
	public static final int G2 = R.drawable.G2;
	public static final int H2 = R.drawable.H2;
	public static final int pairingStep1 = R.drawable.pairing_step1;
	public static final int pairingStep2 = R.drawable.pairing_step2;
	public static final int pairingStep3 = R.drawable.pairing_step3;
	public static final int pairingStep4 = R.drawable.pairing_step4;
	public static final int pairingStep2Alt = R.drawable.pairing_step2_alt;
	public static final int pairingStep4Alt = R.drawable.pairing_step4_alt;
	public static final int bg_itemlist_board = R.drawable.bg_itemlist_board;
	public static final int bg_itemlist_board_last = R.drawable.bg_itemlist_board_last;
	public static final int btnRotateLandscape = R.drawable.btn_rotate_landscape;
	public static final int btnRotatePortrait = R.drawable.btn_rotate_portrait;
	public static final int statusStoredImage = R.drawable.walk_status_stored;
	public static final int statusEmptyImage = R.drawable.walk_status_empty;
	public static final int iconLandscape = R.drawable.btn_rotate_landscape;
	public static final int iconPortrait = R.drawable.btn_rotate_portrait;
	public static final int rotationLandscape = R.drawable.btn_rotate_landscape;
	public static final int rotationPortrait = R.drawable.btn_rotate_portrait;
	public static final int alert_icon = R.drawable.alert_icon;
	public static final int rotate_landscape = R.drawable.btn_rotate_landscape;
	public static final int rotate_portrait = R.drawable.btn_rotate_portrait;
	public static final int walk_mode_on = R.drawable.walk_mode_on;
	public static final int walk_mode_on_minutes = R.drawable.walk_mode_on_minutes;
	public static final int walk_mode_off = R.drawable.walk_mode_off;
	public static final int walk_mode_off_minutes = R.drawable.walk_mode_off_minutes;
	public static final int ICON_MEDIUM_NOTE = R.drawable.icon_medium_note;
	public static final int ICON_SMALL_NOTE = R.drawable.icon_small_note;
	public static final int eventIconType8 = R.drawable.event_kind8_icon;
	public static final int eventIconType8Selected = R.drawable.event_kind8_icon_selected;
	public static final int eventIconType9 = R.drawable.event_kind9_icon;
	public static final int eventIconType9Selected = R.drawable.event_kind9_icon_selected;
	public static final int btnWalkOn = R.drawable.walk_mode_on;
	public static final int btnWalkOnActivity = R.drawable.walk_mode_on_minutes;
	public static final int btnWalkOff = R.drawable.walk_mode_off;
	public static final int btnWalkOffActivity = R.drawable.walk_mode_off_minutes;
	public static final int btnWeightOn = R.drawable.weight_mode_on;
	public static final int btnWeightOff = R.drawable.weight_mode_off;
	public static final int walkOn = R.drawable.walk_mode_on;
	public static final int walkOff = R.drawable.walk_mode_off;
	public static final int activityOn = R.drawable.walk_mode_on_minutes;
	public static final int activityOff = R.drawable.walk_mode_off_minutes;
	public static final int weightOn = R.drawable.weight_mode_on;
	public static final int weightOff = R.drawable.weight_mode_off;
	public static final int rotateLandscape = R.drawable.btn_rotate_landscape;
	public static final int rotatePortrait = R.drawable.btn_rotate_portrait;
	public static final int medicineIcon = R.drawable.medicine_icon;
	public static final int calibrationDone = R.drawable.calibration_done;

	/** Tutorial page images (TutorialActivity_*). */
	public static final int activeMeterHelpPage1 = R.drawable.tutorial_active_meter_help_page1;
	public static final int activeMeterHelpPage2 = R.drawable.tutorial_active_meter_help_page2;
	public static final int activeMeterHelpPage3 = R.drawable.tutorial_active_meter_help_page3;
	public static final int activeMeterHelpPage4 = R.drawable.tutorial_active_meter_help_page4;
	public static final int activeMeterHelpPage5 = R.drawable.tutorial_active_meter_help_page5;
	public static final int activeMeterHelpPage6 = R.drawable.tutorial_active_meter_help_page6;
	public static final int activeMeterHelpPage7 = R.drawable.tutorial_active_meter_help_page7;
	public static final int appStartPage1 = R.drawable.tutorial_app_start_page1;
	public static final int appStartPage2 = R.drawable.tutorial_app_start_page2;
	public static final int appStartPage3 = R.drawable.tutorial_app_start_page3;
	public static final int appStartPage4 = R.drawable.tutorial_app_start_page4;
	public static final int appStartPage5 = R.drawable.tutorial_app_start_page5;
	public static final int appStartPage6 = R.drawable.tutorial_app_start_page6;
	public static final int dailyGraphPage1 = R.drawable.tutorial_daily_graph_page1;
	public static final int dailyGraphPage2 = R.drawable.tutorial_daily_graph_page2;
	public static final int dailyGraphPage3 = R.drawable.tutorial_daily_graph_page3;
	public static final int dailyGraphPage4 = R.drawable.tutorial_daily_graph_page4;
	public static final int dailyGraphPage5 = R.drawable.tutorial_daily_graph_page5;
	public static final int dailyGraphPage6 = R.drawable.tutorial_daily_graph_page6;
	public static final int dailyGraphPage7 = R.drawable.tutorial_daily_graph_page7;
	public static final int dailyGraphPage8 = R.drawable.tutorial_daily_graph_page8;
	public static final int dailyGraphPage9 = R.drawable.tutorial_daily_graph_page9;
	public static final int dailyGraphPompPage1 = R.drawable.tutorial_daily_graph_pomp_page1;
	public static final int dailyGraphPompPage2 = R.drawable.tutorial_daily_graph_pomp_page2;
	public static final int dailyGraphPompPage3 = R.drawable.tutorial_daily_graph_pomp_page3;
	public static final int dailyGraphPompPage4 = R.drawable.tutorial_daily_graph_pomp_page4;
	public static final int dailyGraphPompPage5 = R.drawable.tutorial_daily_graph_pomp_page5;
	public static final int dailyGraphPompPage6 = R.drawable.tutorial_daily_graph_pomp_page6;
	public static final int dailyGraphPompPage7 = R.drawable.tutorial_daily_graph_pomp_page7;
	public static final int dailyGraphPompPage8 = R.drawable.tutorial_daily_graph_pomp_page8;
	public static final int dailyGraphPompPage9 = R.drawable.tutorial_daily_graph_pomp_page9;
	public static final int dailyGraphPompPage10 = R.drawable.tutorial_daily_graph_pomp_page10;
	public static final int gluInsulinInputPage1 = R.drawable.tutorial_glu_insulin_input_page1;
	public static final int gluInsulinInputPage2 = R.drawable.tutorial_glu_insulin_input_page2;
	public static final int gluInsulinInputPage3 = R.drawable.tutorial_glu_insulin_input_page3;
	public static final int gluInsulinInputPage4 = R.drawable.tutorial_glu_insulin_input_page4;
	public static final int gluInsulinInputPage5 = R.drawable.tutorial_glu_insulin_input_page5;
	public static final int insulinInputModePage1 = R.drawable.tutorial_insulin_input_mode_page1;
	public static final int insulinInputModePage2 = R.drawable.tutorial_insulin_input_mode_page2;
	public static final int insulinInputModePage3 = R.drawable.tutorial_insulin_input_mode_page3;
	public static final int insulinInputModePage4 = R.drawable.tutorial_insulin_input_mode_page4;
	public static final int insulinInputModePage5 = R.drawable.tutorial_insulin_input_mode_page5;
	public static final int insulinInputModePage6 = R.drawable.tutorial_insulin_input_mode_page6;
	public static final int insulinNameChangePage1 = R.drawable.tutorial_insulin_name_change_page1;
	public static final int insulinNameChangePage2 = R.drawable.tutorial_insulin_name_change_page2;
	public static final int insulinNameChangePage3 = R.drawable.tutorial_insulin_name_change_page3;
	public static final int insulinNameChangePage4 = R.drawable.tutorial_insulin_name_change_page4;
	public static final int insulinNameChangePage5 = R.drawable.tutorial_insulin_name_change_page5;
	public static final int jikeiretsuPage1 = R.drawable.tutorial_jikeiretsu_page1;
	public static final int jikeiretsuPage2 = R.drawable.tutorial_jikeiretsu_page2;
	public static final int jikeiretsuPage3 = R.drawable.tutorial_jikeiretsu_page3;
	public static final int jikeiretsuPage4 = R.drawable.tutorial_jikeiretsu_page4;
	public static final int jikeiretsuPage5 = R.drawable.tutorial_jikeiretsu_page5;
	public static final int jikeiretsuPage6 = R.drawable.tutorial_jikeiretsu_page6;
	public static final int jikeiretsuPage7 = R.drawable.tutorial_jikeiretsu_page7;
	public static final int walkMeterHelpPage1 = R.drawable.tutorial_walk_meter_help_page1;
	public static final int walkMeterHelpPage2 = R.drawable.tutorial_walk_meter_help_page2;
	public static final int walkMeterHelpPage3 = R.drawable.tutorial_walk_meter_help_page3;
	public static final int dalvaRenPage1 = R.drawable.tutorial_dalva_ren_page1;
	public static final int dalvaRenPage2 = R.drawable.tutorial_dalva_ren_page2;
	public static final int dalvaRenPage3 = R.drawable.tutorial_dalva_ren_page3;
	public static final int dalvaRenPage4 = R.drawable.tutorial_dalva_ren_page4;
	public static final int dalvaRenPage5 = R.drawable.tutorial_dalva_ren_page5;
	public static final int dalvaRenPage6 = R.drawable.tutorial_dalva_ren_page6;
	public static final int dalvaRenPage7 = R.drawable.tutorial_dalva_ren_page7;
	public static final int dalvaRenPage8 = R.drawable.tutorial_dalva_ren_page8;
	public static final int dalvaRenPage9 = R.drawable.tutorial_dalva_ren_page9;
	public static final int dalvaRenPage10 = R.drawable.tutorial_dalva_ren_page10;
	public static final int dalvaRenPage11 = R.drawable.tutorial_dalva_ren_page11;
	public static final int dalvaRenPage12 = R.drawable.tutorial_dalva_ren_page12;
	public static final int dalvaRenPage13 = R.drawable.tutorial_dalva_ren_page13;
	public static final int dalvaRenPage14 = R.drawable.tutorial_dalva_ren_page14;
	public static final int dalvaRenPage15 = R.drawable.tutorial_dalva_ren_page15;
	public static final int dalvaRenPage16 = R.drawable.tutorial_dalva_ren_page16;
	public static final int btnActivityOn = R.drawable.nbgraph_activity_on;
	public static final int btnActivityOff = R.drawable.nbgraph_activity_off;
	public static final int eventIcon8Selected = R.drawable.nbgraph_event8_selected;
	public static final int eventIcon9Selected = R.drawable.nbgraph_event9_selected;
	public static final int graphBase = R.drawable.nbgraph_base;
	public static final int graphIconActivity = R.drawable.nbgraph_icon_activity;
	public static final int graphIconSleep = R.drawable.nbgraph_icon_sleep;
	public static final int lineDispOnButton = R.drawable.nbgraph_line_on;
	public static final int lineDispOffButton = R.drawable.nbgraph_line_off;
	public static final int timeDispOnButton = R.drawable.nbgraph_time_on;
	public static final int timeDispOffButton = R.drawable.nbgraph_time_off;
	public static final int timeLineBase = R.drawable.nbgraph_time_line_base;
	public static final int smallIcon = R.drawable.notify_icon;
	public static final int largeIcon = R.drawable.app_icon;
	public static final int ixdadex_category0_icon = R.drawable.ixdadex_category0_icon;
	public static final int ixdadex_category1_icon = R.drawable.ixdadex_category1_icon;
	public static final int ixdadex_category2_icon = R.drawable.ixdadex_category2_icon;
	public static final int ixdadex_category5_icon = R.drawable.ixdadex_category5_icon;
	public static final int ixdadex_category6_icon = R.drawable.ixdadex_category6_icon;
	public static final int ixdadex_add_icon = R.drawable.ixdadex_add_icon;
	public static final int u2 = R.drawable.u2;
	public static final int v2 = R.drawable.v2;
	public static final int img_pair_start3_info04 = R.drawable.pairing_step1;
	public static final int img_pair_start3_info05 = R.drawable.pairing_step2;
	public static final int img_pair_start3_info06 = R.drawable.pairing_step3;
	public static final int img_pair_start3_info07 = R.drawable.pairing_step4;
	public static final int img_pair_start3_info12 = R.drawable.pairing_step2_alt;
	public static final int img_pair_start3_info13 = R.drawable.pairing_step4_alt;
	public static final int img_pair_start4_info004 = R.drawable.pairing_step1;
	public static final int img_pair_start4_info005 = R.drawable.pairing_step2;
	public static final int pairi04 = R.drawable.pairing_step1;
	public static final int pairi05 = R.drawable.pairing_step2;
	public static final int pairi06 = R.drawable.pairing_step3;
	public static final int pairi07 = R.drawable.pairing_step4;
	public static final int pairi12g_plus = R.drawable.pairing_step2_alt;
	public static final int pairi13g_plus = R.drawable.pairing_step4_alt;
	public static final int pairi12sonyx = R.drawable.pairing_step2_alt;
	public static final int pairi13sonyx = R.drawable.pairing_step4_alt;
	public static final int pairi12glutest = R.drawable.pairing_step2_alt;
	public static final int pairi13glutest = R.drawable.pairing_step4_alt;
	public static final int pairi04g_plus = R.drawable.pairing_step1;
	public static final int pairi05g_plus = R.drawable.pairing_step2;
	public static final int pairi04gblack = R.drawable.pairing_step1;
	public static final int pairi05gblack = R.drawable.pairing_step2;
	public static final int pairi06gblack = R.drawable.pairing_step3;
	public static final int pairi04glutest = R.drawable.pairing_step1;
	public static final int pairi05glutest = R.drawable.pairing_step2_alt;
	public static final int pairi06glutest = R.drawable.pairing_step3;
	public static final int pairi04sonyx = R.drawable.pairing_step1;
	public static final int pairi05sonyx = R.drawable.pairing_step2_alt;
	public static final int pairingSingleStep = R.drawable.pairing_step4_alt;
	public static final int pairStep1 = R.drawable.pairing_step1;
	public static final int pairStep2 = R.drawable.pairing_step2;
	public static final int pairStep3 = R.drawable.pairing_step3;
	public static final int pairStart4Device = R.drawable.pairing_step2_alt;
	public static final int pairStart4Status = R.drawable.pairing_step4_alt;
	public static final int pairButton = R.drawable.pair_button;
	public static final int splitLine = R.drawable.split_line;
}
