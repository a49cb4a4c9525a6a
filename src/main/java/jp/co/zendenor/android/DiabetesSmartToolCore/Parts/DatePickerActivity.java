/*
 * Shows two date rows, indexes 0 and 1, each with year, month, day and weekday and its own date
 * and today buttons. CreateInit binds the views inside rows, which must already be set, and puts
 * row 0 daysBack days before now and row 1 on today. UpdateDate then redraws both rows from the
 * years, months and days arrays. A date button opens the platform DatePickerDialog on API 33 and
 * above, or DatePickerAlertDialog below that. A pick for which AppState.dayDiffFromStrings against
 * today is negative is refused with an alert that reopens the picker. The arrays store months
 * 1-based, and each is converted to Calendar's 0-based month when a dialog is built.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class DatePickerActivity extends SmbgMenuActivity {

	/**
	 * This and the following int arrays are parallel, length 2, and indexed by row. months runs 1
	 * to 12.
	 */
	protected int[] years;
	protected int[] months;
	protected int[] days;
	protected int[] hours;
	protected int[] minutes;
	/**
	 * Read in CreateInit, so it must be set before that runs.
	 */
	protected int daysBack;

	protected   TextView[] yearViews;
	protected   TextView[] monthViews;
	protected   TextView[] dayViews;
	protected   TextView[] weekdayViews;

	/**
	 * Must be filled before CreateInit, which looks up every row widget inside these layouts.
	 */
	protected   LinearLayout[] rows;
	protected   LinearLayout[] dateButtons;
	protected   LinearLayout[] todayButtons;

    /**
     * Row being edited through the date flow; it is -1 when the tapped view matches no row.
     */
    private int pickIndex;

	protected Display display;
	protected WindowManager windowManager;
	

	/**
	 * Row that dateSetListener writes to; it is copied from pickIndex when the API 33+ dialog
	 * opens.
	 */
	protected int currentIndex;
	
	protected DatePickerDialog[] dialogs;
    
    /**
     * This and the next two fields hold the candidate date between the picker and validation, so a
     * refused choice can reopen the picker at it.
     */
    private int selectedYear;
    
    private int selectedMonth;
    
    private int selectedDay;
    
    /**
     * The activity itself, kept so that inner listeners can build alerts and dialogs.
     */
    private Context context;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		windowManager = (WindowManager)getSystemService (Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        
        context = this;
    }
    @Override
    @SuppressWarnings("deprecation")
    public void onWindowFocusChanged( boolean hasFocus )
	{
		try{
			if( this.dateButtons[0] != null ){
				// Column width comes from the button width in three bands, so 300 px, being under
				// 340, gives 300 / 7 = 42. Exceptions, such as dateButtons still being null before
				// CreateInit, are swallowed.
				int nWidth = this.dateButtons[0].getWidth();
				int nColWidth;
				if( nWidth < 250 ){
					nColWidth = nWidth / 6;
				}else if( nWidth < 340 ){
					nColWidth = nWidth / 7;
				}else{
					nColWidth = nWidth / 8;
				}
				
				for( int i = 0 ; i < 2; i++ ){
				}
			}
		}catch( Exception e ){}
	}
    
    @Override
    protected void CreateInit()
    {
    	// Runs first; rows is read right after, so it must be assigned by then.
    	super.CreateInit();

		try {
			yearViews = new  TextView[2];
			monthViews = new TextView[2];
			dayViews = new TextView[2];
			weekdayViews = new TextView[2];
			dateButtons = new LinearLayout[2];
			todayButtons = new LinearLayout[2];
			years = new int[2];
			months = new int[2];
			days = new int[2];
			hours = new int[2];
			minutes = new int[2];
			dialogs = new DatePickerDialog[2];

			for (int nCount = 0; nCount < 2; nCount++) {
				yearViews[nCount] = (TextView) rows[nCount]
						.findViewById(ViewIds.txtYear);
				yearViews[nCount].setText("");
				monthViews[nCount] = (TextView) rows[nCount]
						.findViewById(ViewIds.txtMonth);
				monthViews[nCount].setText("");
				dayViews[nCount] = (TextView) rows[nCount]
						.findViewById(ViewIds.txtDay);
				dayViews[nCount].setText("");
				weekdayViews[nCount] = (TextView) rows[nCount]
						.findViewById(ViewIds.txtWeekday);
				weekdayViews[nCount].setText("");
				dateButtons[nCount] = (LinearLayout) rows[nCount]
						.findViewById(ViewIds.layPickDate);
				todayButtons[nCount] = (LinearLayout) rows[nCount]
						.findViewById(ViewIds.layPickToday);

				// A new Calendar each pass means the daysBack shift applies only to row 0; with
				// daysBack 7, row 0 starts seven days before row 1.
				Calendar cal = Calendar.getInstance();
				if( nCount == 0 ){
					cal.add(Calendar.DAY_OF_MONTH, daysBack * -1);
				}
				
				years[nCount] = cal.get(Calendar.YEAR);
				// Calendar.MONTH is 0-based, so 1 is added to match the 1-based arrays.
				months[nCount] = cal.get(Calendar.MONTH) + 1;
				days[nCount] = cal.get(Calendar.DAY_OF_MONTH);
				hours[nCount] = cal.get(Calendar.HOUR_OF_DAY);
				minutes[nCount] = cal.get(Calendar.MINUTE);
			}
			this.UpdateDate();

		} catch (Exception e) {
		}

    }

	/** 日付選択ボタンクリックイベント */
	public void btnPicDate_Click(View view)
	{
		// The tapped row is found by reference comparison with the stored button layouts.
		pickIndex = -1;
		for( int i = 0 ; i< 2 ; i++ ){
			if( view == dateButtons[i] ) {
				pickIndex = i;
				break;
			}
		}
		if( pickIndex < 0 ) {
			return;
		}

		// Seeds the candidate from the row's current date so the DatePickerAlertDialog opens on
		// it.
		selectedYear = years[pickIndex];
		selectedMonth = months[pickIndex];
		selectedDay   = days[pickIndex];

		this.showDatePicker();

	}

	/** 選択された日付を確認して反映する */
    public void confirmSelectedDate()
    {

        // Used by the DatePickerAlertDialog path. Today and the candidate are both formatted as
        // zero-padded year-month-day digits, so month 3 and day 9 become "03" and "09". On a
        // negative difference an alert is shown whose OK reopens the picker, and the row keeps its
        // old date.
        Calendar cal = Calendar.getInstance();
        String strCurrentDate = String.format("%04d%02d%02d",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH) );

        String strTargetDate = String.format("%04d%02d%02d",
                                            selectedYear,
                                            selectedMonth,
                                            selectedDay );

        long dif = -1;
        dif = AppState.dayDiffFromStrings("yyyymmdd", strTargetDate, strCurrentDate);
        if( dif < 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(StringIds.invalidDateTitle));
            builder.setMessage(context.getResources().getString(StringIds.invalidDateMessage));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    showDatePicker(); //再度DatePickerを起動
                }
            });
            builder.show();
            return;
        }

        // The row is written only after validation passes, then both rows are redrawn.
        years[pickIndex] = selectedYear;
        months[pickIndex] = selectedMonth;
        days[pickIndex] = selectedDay;

        this.UpdateDate();
    }

    public void showDatePicker()
    {
        // On API 33+ the result arrives through dateSetListener, not confirmSelectedDate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // Subtracts 1 to turn the 1-based stored month into the dialog's 0-based month.
            dialogs[pickIndex] = new DatePickerDialog( this,
                    AlertDialog.THEME_HOLO_LIGHT,
                    dateSetListener,
                    years[pickIndex] , months[pickIndex] -1, days[pickIndex] );
            dialogs[pickIndex].setTitle(StringIds.datePickerTitle);
            dialogs[pickIndex].onCreatePanelView( years[pickIndex]);
            dialogs[pickIndex].onCreatePanelView( months[pickIndex]-1);
            dialogs[pickIndex].onCreatePanelView( days[pickIndex]);

            // Recorded because dateSetListener writes to currentIndex, not pickIndex.
            currentIndex = pickIndex;

            dialogs[currentIndex].show();
        }
        else{
            // Below API 33 the callback stores the picked values in the selected fields and sends
            // them through confirmSelectedDate for validation.
            DatePickerAlertDialog datePickerAlertDialog = new DatePickerAlertDialog(
                    DatePickerActivity.this,
                    new DatePickerAlertDialog.DateSelectCallback(){
                        @Override
                        public void onClick(DialogInterface dialog, int which, int year, int month, int day)
                        {
                            selectedYear = year;
                            selectedMonth = month;
                            selectedDay = day;

                            confirmSelectedDate();
                        }
                        @Override
                        public void onCancel() {
                            //NOP
                        }
                    },
                    selectedYear,
                    selectedMonth -1,
                    selectedDay,
                    ""
            );
            datePickerAlertDialog.show();
        }
    }



	/** 選択値から画面の表示を設定する */
	protected void UpdateDate()
	{
		// Redraws both rows from the arrays. An exception is swallowed, which can leave a row
		// partly updated.
		try{
			Calendar[] wCal = new Calendar[2];
            for(int nCount=0;nCount < 2; nCount++) {
                //日付
                wCal[nCount] = Calendar.getInstance();
                wCal[nCount].set(years[nCount], months[nCount]-1, days[nCount]);
                // Japanese locale shows numbers with a year suffix. Otherwise the month name comes
                // from monthLabelsEn indexed by the 1-based month, so that array needs an entry at
                // index 12.
                if( AppState.isJapaneseLocale() ){
                    //日本語表記
                    yearViews[nCount].setText(String.valueOf(years[nCount]) + getString(StringIds.yearSuffix));
                    monthViews[nCount].setText(String.valueOf(months[nCount]));
                    dayViews[nCount].setText(String.valueOf(days[nCount]));
                }else{
                    //英語表記
                    yearViews[nCount].setText(String.valueOf(years[nCount]));
                    monthViews[nCount].setText(AppConstants.monthLabelsEn[months[nCount]]);
                    dayViews[nCount].setText(String.valueOf(days[nCount]));
                }

                //曜日表示
                String strWeek = AppState.getWeekdayName(years[nCount], months[nCount], days[nCount]);
                weekdayViews[nCount].setText(strWeek);

                //色変更
                int week = AppState.getWeekdayNumber(years[nCount], months[nCount], days[nCount]);
                // Saturday and Sunday get their own colours. All other days are drawn white.
                if (week == Calendar.SATURDAY) {
                    // Comparing with Calendar.SATURDAY and Calendar.SUNDAY relies on
                    // getWeekdayNumber using Calendar's day numbering.
                    weekdayViews[nCount].setTextColor(getResources().getColor(ColorIds.saturday));
                } else if (week == Calendar.SUNDAY) {
                    weekdayViews[nCount].setTextColor(getResources().getColor(ColorIds.sunday));
                } else {
                    //Default color
                    weekdayViews[nCount].setTextColor(Color.WHITE);
                }
            }
        }catch( Exception e ){}
	}


	/** 今日ボタンクリックイベント */
	public void btnPicToday_Click( View view )
	{
		// Sets the tapped row to today without the dayDiffFromStrings check used for picked dates.
		pickIndex = -1;
		for( int i = 0 ; i< 2 ; i++ ){
			if( view == todayButtons[i] ) {
				pickIndex = i;
				break;
			}
		}
		if( pickIndex < 0 ) {
			return;
		}

		// A fresh Calendar gives the current date; the month gets 1 added as in CreateInit.
		Calendar cal = Calendar.getInstance();
		years[pickIndex] = cal.get(Calendar.YEAR);
		months[pickIndex] = cal.get(Calendar.MONTH) + 1;
		days[pickIndex] = cal.get(Calendar.DAY_OF_MONTH);

		this.UpdateDate();

	}
    
    
	/** DatePickerDialogの確定時のイベント処理 */
	/** 
	 *  選択イベント処理用のハンドラ
	 */
    
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            // Receives the platform picker result with a 0-based month and validates it against
            // today the same way confirmSelectedDate does. On refusal the 0-based month is kept in
            // selectedMonth because it is passed straight back into a new DatePickerDialog.
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            String strCurrentDate = String.format("%04d%02d%02d",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH) );

            String strTargetDate = String.format("%04d%02d%02d",
                    year,
                    monthOfYear+1,
                    dayOfMonth );

            long dif = -1;
            dif = AppState.dayDiffFromStrings("yyyymmdd", strTargetDate, strCurrentDate);

            if( dif < 0){
                selectedYear = year;
                selectedMonth = monthOfYear;
                selectedDay = dayOfMonth;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(StringIds.invalidDateTitle));
                builder.setMessage(context.getResources().getString(StringIds.invalidDateMessage));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
						// Rebuilds a fresh dialog at the refused date. API 33+ uses the holo light
						// theme and title, and older versions use the default dialog.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            dialogs[currentIndex] = new DatePickerDialog( context, AlertDialog.THEME_HOLO_LIGHT,
                                    dateSetListener,
                                    selectedYear , selectedMonth, selectedDay );
                            dialogs[currentIndex].setTitle(StringIds.datePickerTitle);
                        }
                        else{
                            dialogs[currentIndex] = new DatePickerDialog(context, dateSetListener, selectedYear, selectedMonth , selectedDay);
                        }
                        dialogs[currentIndex].onCreatePanelView( selectedYear);
                        dialogs[currentIndex].onCreatePanelView( selectedMonth);
                        dialogs[currentIndex].onCreatePanelView( selectedDay);
                        dialogs[currentIndex].show();
                    }
                });
                builder.show();
                return;
            }

			// Writes the accepted date to the row opened last, adding 1 to convert the month back
			// to the 1-based storage.
			years[currentIndex] = year;
			months[currentIndex] = monthOfYear + 1;
			days[currentIndex] = dayOfMonth;
			
			UpdateDate();
		}
	};

}
