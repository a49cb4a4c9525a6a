package app.walk;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the wrist band's detail walk data as its decoded JSON reply carries it: the date and
 * the steps of each minute from 00:00 on.
 */
public class WalkDayData {
    public int year;
    public int month;
    public int day;
    public List<Integer> minuteSteps = new ArrayList<>();
}
