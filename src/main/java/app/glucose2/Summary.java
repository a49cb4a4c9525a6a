/*
 * Plain holder for one set of summary statistics, with getter and setter pairs and no logic. The
 * float fields hold -1 until set.
 */
package app.glucose2;

public class Summary {
private float minValue = -1;
private float maxValue = -1;
private float medianValue = -1;
private float meanValue = -1;
private float lastValue = -1;
private float rangeHigh = -1;
private float rangeLow = -1;
/**
 * count and index start at zero.
 */
private int count = 0;
private float firstValue = -1;
private int index = 0;

public float getMinValue()          { return minValue; }
public float getMaxValue()          { return maxValue; }
public float getMedianValue()       { return medianValue; }
public float getMeanValue()         { return meanValue; }
public float getLastValue()         { return lastValue; }
public float getFirstValue()        { return firstValue; }
public float getRangeHigh()         { return rangeHigh; }
public float getRangeLow()          { return rangeLow; }
public int getCount()               { return count; }
public int getIndex()               { return index; }

/**
 * Each setter stores its value as given and recomputes nothing else, so keeping min, max, mean and
 * count consistent is up to the caller.
 */
public void setMinValue(float val)      { minValue = val; }
public void setMaxValue(float val)      { maxValue = val; }
public void setMedianValue(float val)   { medianValue = val; }
public void setMeanValue(float val)     { meanValue = val; }
public void setLastValue(float val)     { lastValue = val; }
public void setFirstValue(float val)    { firstValue = val; }
public void setRangeHigh(float val)     { rangeHigh = val; }
public void setRangeLow(float val)      { rangeLow = val; }
public void setCount(int val)           { count = val; }
public void setIndex(int val)           { index = val; }

}
