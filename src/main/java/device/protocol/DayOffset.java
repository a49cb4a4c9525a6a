/*
 * Eight constants, Today then T_1 to T_7, with ordinals 0 to 7.
 */
package device.protocol;

public enum DayOffset {
    Today,
    T_1,
    T_2,
    T_3,
    T_4,
    T_5,
    T_6,
    T_7;
}
