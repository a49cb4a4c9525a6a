/*
 * Builds one list row per GlucoseReading. getView inflates a new row for each position and shows
 * the date header (date, weekday name and weekday color) only for readings marked valid. It shows
 * the meal icon only when the meal flag is 1, then fills the time, value, unit and a mark-type
 * label. Any exception while filling the row is logged through AppState.logError, and getView then
 * returns null instead of a row.
 */
package app.meter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class GlucoseListAdapter extends ArrayAdapter<GlucoseReading>
{
	/**
	 * Kept for looking up the mark-type strings in getView.
	 */
	private Context context;
	private LayoutInflater inflater;

	public GlucoseListAdapter( Context context, List<GlucoseReading> dataList )
	{
		// Resource id 0 is passed because getView inflates its own row layout rather than using
		// ArrayAdapter's default text view.
		super( context, 0, dataList );
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public View getView( int position, View view, ViewGroup parent )
	{
		try
		{
			GlucoseReading glucose = getItem( position );

			// The view handed in by the list is not reused: each call inflates the row layout
			// afresh, with no parent attached.
			view = this.inflater.inflate( LayoutIds.glucoseListItem, null );

			if( glucose.isValid( ) )
			{
				view.findViewById( ViewIds.dateHeader ).setVisibility( View.VISIBLE );

				String dateText = glucose.getDateText( );

				TextView dateLabel = ( TextView ) view.findViewById( ViewIds.dateText );
				dateLabel.setText( String.valueOf( dateText ) );

				TextView dayLabel = ( TextView ) view.findViewById( ViewIds.dayOfWeekText );
				dayLabel.setText( glucose.getDayLabel( ) );
				int dayColor = glucose.getColor( );
				dayLabel.setTextColor( dayColor );
			}
			else
			{
				// GONE rather than INVISIBLE, so an invalid reading's row takes no space for the
				// header.
				view.findViewById( ViewIds.dateHeader ).setVisibility( View.GONE );
			}

			ImageView mealFlagIcon = ( ImageView ) view.findViewById( ViewIds.mealFlagIcon );
			if( glucose.getMealFlag( ) == 1 )
			{
				mealFlagIcon.setVisibility( View.VISIBLE );
			}
			else
			{
				// INVISIBLE keeps the icon's space, so time and value stay aligned whether or not
				// the flag is set; any flag other than 1, such as 0 or 2, hides the icon.
				mealFlagIcon.setVisibility( View.INVISIBLE );
			}

			TextView timeLabel = ( TextView ) view.findViewById( ViewIds.timeText );
			timeLabel.setText( String.valueOf( glucose.getTimeText( ) ) );

			TextView glucoseValueLabel = ( TextView ) view.findViewById( ViewIds.valueText );
			glucoseValueLabel.setText( glucose.getValueText( ) );

			TextView glucoseUnitLabel = ( TextView ) view.findViewById( ViewIds.unitText );
			// The unit label always uses AppState.getGlucoseUnitName(false), whatever the reading.
			glucoseUnitLabel.setText( AppState.getGlucoseUnitName( false ) );

			TextView markTypeLabel = ( TextView ) view.findViewById( ViewIds.markTypeText );
			// Mark types outside 1 to 8, including 0, leave the label empty.
			CharSequence mainMeal = "";
			int markType = glucose.getMarkType();
			switch( markType )
			{
				case 1:
					mainMeal = this.context.getText( StringIds.markType1 );
					break;
				case 2:
					mainMeal = this.context.getText( StringIds.markType2 );
					break;
				case 3:
					mainMeal = this.context.getText( StringIds.markType3 );
					break;
				case 4:
					mainMeal = this.context.getText( StringIds.markType4 );
					break;
				case 5:
					mainMeal = this.context.getText( StringIds.markType5 );
					break;
				case 6:
					mainMeal = this.context.getText( StringIds.markType6 );
					break;
				case 7:
					mainMeal = this.context.getText( StringIds.markType7 );
					break;
				case 8:
					mainMeal = this.context.getText( StringIds.markType8 );
					break;
			}
			markTypeLabel.setText( mainMeal );
		}
		catch( Exception e )
		{
			AppState.logError( "getView err. " + e.getMessage( ) );
			return null;
		}
		return view;
	}
}
