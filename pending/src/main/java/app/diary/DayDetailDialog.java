/*
 * Shows one day's details in a dialog with no title bar. The caller sets the date code, day type,
 * width and height through the setters before the first show(), because onCreate reads them only
 * once, through initViews. initViews sizes the window, finds the views, makes a tap on the content
 * area dismiss the dialog, and then calls bindData. bindData splits the date code into year, month
 * and day, and fills the date, weekday and weekday colour. It also fills the day-type name and
 * icon, and joins that day's matching records into one multi-line text.
 */
package app.diary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.EventMaster;
import app.db.EventRecord;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;

//日詳細ダイアログ
public class DayDetailDialog extends Dialog {
    /**
     * Window size passed to setLayout in initViews. It must be set before the first show(),
     * because onCreate, and so initViews, runs only once.
     */
    private int width;
    private int height;
    private TextView dateText;
    private TextView noteText;
    private TextView weekdayText;
    private TextView holidayText;
    private TextView eventText;
    private LinearLayout contentLayout;
    private ImageView icon;

    /**
     * Read as decimal digits: the first four give the year, the next two the month and the next
     * two the day. With fewer than eight digits, substring throws and bindData logs the failure.
     */
    private int dateCode;
    /**
     * Picks the EventMaster name, the icon (only 8 or 9) and the kind passed to the day's record
     * query.
     */
    private int dayType;

    public DayDetailDialog(Context context) {
        super(context, StyleRes.dialogTheme);
    }

    private void initViews() {
        // Any exception from the view lookups is swallowed, and the dialog is still shown with the
        // layout's defaults.
        try {
            getWindow().setLayout(width, height);
            contentLayout = (LinearLayout) findViewById(ViewIds.layoutContent);
            dateText = (TextView) findViewById(ViewIds.textDay);
            noteText = (TextView) findViewById(ViewIds.textNote);
            weekdayText = (TextView) findViewById(ViewIds.textWeekday);
            holidayText = (TextView) findViewById(ViewIds.textHoliday);
            eventText = (TextView) findViewById(ViewIds.textEvent);
            icon = (ImageView) findViewById(ViewIds.imgIcon);

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });

            // Runs last because it writes into the views found above.
            bindData();

        } catch (Exception ex) {}
    }

    private void bindData() {
        try {
            //年月日
            int year = Integer.parseInt(String.valueOf(dateCode).substring(0, 4));
            int month = Integer.parseInt(String.valueOf(dateCode).substring(4, 6));
            int day = Integer.parseInt(String.valueOf(dateCode).substring(6, 8));

            EventRecord eventRecord = new EventRecord();
            eventRecord.setYear(year);
            eventRecord.setMonth(month);
            eventRecord.setDay(day);

            //日付
            dateText.setText(eventRecord.getDateText());
            //曜日
            weekdayText.setText(eventRecord.getDayOfWeekName());
            //曜日色
            if (eventRecord.getEventColor() == -1) {
                weekdayText.setTextColor(Color.BLACK);
            } else {
                weekdayText.setTextColor(eventRecord.getEventColor());
            }
            //ノートなし
            noteText.setText("");
            //区分名
            EventMaster eventMaster = new EventMaster();
            eventMaster.setEventKbn(dayType);
            // When no master row matches dayType, the label is cleared instead of keeping the
            // layout's text.
            if (eventMaster.loadByEventKbn()) {
                holidayText.setText(eventMaster.getEventName());
            } else {
                holidayText.setText("");
            }
            //区分アイコン
            if (dayType == 8) {
                icon.setBackgroundResource(DrawableIds.iconDayTypeA);
            } else if (dayType == 9) {
                icon.setBackgroundResource(DrawableIds.iconDayTypeB);
            }

            //当日データリストを取得
            ArrayList<EventRecord> items = new ArrayList<EventRecord>();
            // Start and end are the same date, so only this day's records of kind dayType are read
            // into items.
            eventRecord.loadListByDateAndKind(items, year, month, day, year, month, day, true, dayType);

            //当日データを表示
            String sRecord = "";
            // Each record becomes its time, two spaces, then its memo, and records are joined by
            // newlines with none at the end. Two records give "t1  m1\nt2  m2"; an empty list
            // leaves empty text.
            for (int i=0; i<items.size(); i++) {
                if (i == 0) {
                    sRecord = items.get(i).getTimeText() + "  " + items.get(i).getMemo();
                }
                else {
                    sRecord = sRecord +"\n" + items.get(i).getTimeText() + "  " + items.get(i).getMemo();
                }
            }
            eventText.setText(sRecord);

        } catch (Exception ex) {
            Log.e("DayDetailDialog", "bindData failed for dateCode " + dateCode, ex);
        }
    }

    //プロパティ
    public void setDateCode(int dateCode) {
        // Only bindData reads this, and bindData runs once from onCreate, so changing it after the
        // first show() does not refresh the views.
        this.dateCode = dateCode;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }

    public void setHeight(int height) {
        // Applied only in initViews; a later change has no effect on a dialog that has already
        // been created.
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 初期化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.layoutDayDetail);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
