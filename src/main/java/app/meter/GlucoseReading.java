/*
 * Holds one glucose reading, filled field by field through the setters, and turns its fields into
 * display text and a weekday color for the list row. Date, value and weekday-name formatting are
 * delegated to AppState; only the time format and the weekend color choice are done here.
 */
package app.meter;

import android.content.res.Resources;
import android.graphics.Color;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class GlucoseReading
{
	private int index;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private float value;
	private int markType;
	/**
	 * Decides whether the list row shows its date header.
	 */
	private boolean valid;
	private int mealFlag;
	public int getMarkType()
	{
		return markType;
	}

	public boolean isValid( )
	{
		return valid;
	}

	public String getValueText()
	{
		return AppState.formatGlucoseValue(value);
	}

	public String getDateText()
	{
		return AppState.formatDate(year, month, day);
	}

	public int getMealFlag( )
	{
		return mealFlag;
	}

	public String getTimeText()
	{
		// Both parts are zero-padded to two digits, so hour 7 and minute 5 give "07:05".
		return String.format("%02d:%02d", hour, minute);
	}

	public String getDayLabel()
	{
		return AppState.getWeekdayName( year, month, day );
	}

	/**
	 * Saturday and Sunday get the saturday and sunday colors. Every other day returns white.
	 */
	public int getColor()
	{
		// Packs the date as one decimal number: four digits for the year and two each for month
		// and day, so month 3 and day 9 add 309 to year times 10000.
		int dayType = AppState.getDayOfWeek( year * 10000 + month * 100 + day );
		int color = Color.WHITE;
		if( dayType == Calendar.SATURDAY )
		{
			// The color is read through AppState.appContext, so that field must be set before a
			// weekend reading is colored.
			color = AppState.appContext.getResources( ).getColor( ColorIds.saturday );
		}
		else if( dayType == Calendar.SUNDAY )
		{
			color = AppState.appContext.getResources( ).getColor( ColorIds.sunday );
		}
		return color;
	}

	public void setValid( boolean valid )
	{
		this.valid = valid;
	}

	public void setValue( float value )
	{
		this.value = value;
	}

	public void setIndex( int index )
	{
		this.index = index;
	}

	public void setDay( int day )
	{
		this.day = day;
	}

	public void setHour( int hour )
	{
		this.hour = hour;
	}

	public void setMinute( int minute )
	{
		this.minute = minute;
	}

	public void setMonth( int month )
	{
		this.month = month;
	}

	public void setYear( int year )
	{
		this.year = year;
	}

	public void setMealFlag( int mealFlag )
	{
		this.mealFlag = mealFlag;
	}

	public void setMarkType( int markType )
	{
		this.markType = markType;
	}
}
