/*
 * Lists the events of kind 101 for the day held in the inherited year, month and day fields, and
 * shows either the list or the empty text. loadEvents runs on every resume. It turns each stored
 * event into a MeasurementRecord and adds the event's name from the master table. CreateInit takes
 * the header text from the "TXT_HEADER_STRING" extra, which MenuDisp sends. When either variant
 * flag is set, it also swaps the bottom menu for a back layout.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.EventMaster;
import app.db.EventRecord;

import app.glucose2.MeasurementAdapter;
import app.glucose2.MeasurementRecord;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EvtDisp2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class EvtDisp extends EvtDisp2
{
	// --------------------------------------------------------------------------
	@Override
	protected void loadEvents()
	{
		ArrayList<MeasurementRecord> events = new ArrayList<MeasurementRecord>();
		try
		{

			java.util.ArrayList<EventRecord> EventList = new java.util.ArrayList<EventRecord>();
			EventRecord e_key = new EventRecord();

			// The date labels are set before loading, so they show the day even when it has no
			// events.
			dateText.setText(AppState.formatDate(year, month, day));
			statusText.setText(this.getDateText());
			statusText.setTextColor(this.getDateColor());

			e_key.setYear(year);
			e_key.setMonth(month);
			e_key.setDay(day);
			// The key filters by the selected day and by event kind 101.
			e_key.setEventKbn(101);


			EventList.clear();
			// When loadListForDay returns false, events stays empty and the empty text is shown.
			if(e_key.loadListForDay(EventList) == true)
			{
				int i;
				MeasurementRecord event;
				EventMaster e_data;
				for (i = 0; i < EventList.size(); i++)
				{
					event = new MeasurementRecord();
					// The record id is kept in the reading field of each list item.
					event.setReading( EventList.get(i).getRecordId());
					event.setYear( EventList.get(i).getYear());
					event.setMonth( EventList.get(i).getMonth());
					event.setDay( EventList.get(i).getDay());
					event.setHour( EventList.get(i).getHour());
					event.setMinute( EventList.get(i).getMinute());
					event.setTag( EventList.get(i).getEventKbn()); /*イベント区分*/
					event.setComment(EventList.get(i).getMemo());   /*コメント*/

					e_data = new EventMaster();
					e_data.setEventKbn( EventList.get(i).getEventKbn()); /*イベント区分*/
					// The event name is looked up in the master table for each event. If the
					// lookup fails, the note is left unset.
					if(e_data.loadByEventKbn() == true)
					{
						event.setNote(e_data.getEventName());
					}
					event.setThumbnail( EventList.get(i).getPicData());
					event.setSequence( EventList.get(i).getDailyMemoFlg());
					event.setFlagged(false);
					events.add(event);
				}
			}

			MeasurementAdapter adapter = new MeasurementAdapter(this, events);

			if(events.size() == 0)
			{
				emptyText.setVisibility(View.VISIBLE);
				eventList.setVisibility(View.GONE);
			}
			else
			{
				emptyText.setVisibility(View.GONE);
				eventList.setVisibility(View.VISIBLE);
			}
			eventList.setAdapter(adapter);

		} catch (Exception ex)
		{
			// Any failure while loading shows an error dialog with code "001".
			showErrorDialog("001");
		}
	}


	@Override
	protected void CreateInit()
	{
		super.CreateInit();

		// The header is hidden when the extra is missing or empty, and shows the extra's text
		// otherwise.
		if(getIntent().getExtras() != null)
		{
			Bundle bundle = getIntent().getExtras();
			String headerString  = bundle.getString("TXT_HEADER_STRING");    //TXT_HEADER_STRING取得
			TextView header = (TextView)( this.findViewById( ViewIds.headerText) ) ;

			if((headerString == null)||(headerString.equals("")))
			{
				header.setVisibility(View.GONE);
			}
			else
			{
				header.setVisibility(View.VISIBLE);
				header.setText(headerString) ;
			}

		}

		// The text size is fitted to the eventTitle string, whatever text the header actually
		// shows.
		TextView header = (TextView) findViewById(ViewIds.headerText);
		header.setTextSize(AppState.fitTextSize(getText(StringIds.eventTitle).toString(),
				getDisplayWidth(), getMetrics()));

		// Hide the menu and show the back layout when either variant flag is set
		boolean V22Mode = FeatureFlags.isV22Mode();
		boolean isOfficial = AppVariantChecker.isOfficialBuild();
		if((V22Mode == true) || (isOfficial == true))
		{
			LinearLayout menuLayout = (LinearLayout)findViewById(ViewIds.bottomMenuLayout) ;
			if(menuLayout != null){
				menuLayout.setVisibility(LinearLayout.GONE);
			}

			// With the bottom menu hidden, the back layout is the way out of this screen.
			findViewById( ViewIds.backLayout).setVisibility(View.VISIBLE);
		}
	}

	// --------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloads on every resume, so the list follows changes made on other screens.
		loadEvents();
	}
}
