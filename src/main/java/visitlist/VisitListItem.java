package visitlist;

import app.db.VisitReminder;

/**
 * One row of the visit reminder list: the stored visit it shows.
 */
public class VisitListItem {
    private VisitReminder reminder;

    public void setReminder(VisitReminder reminder) {
        this.reminder = reminder;
    }

    public VisitReminder getReminder() {
        return reminder;
    }

    /** The record id the input screen opens with. */
    public int getId() {
        return reminder.getRecordId();
    }
}
