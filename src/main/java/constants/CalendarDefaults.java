package constants;

/**
 * Values of the visit reminder's link to a device calendar event.
 */
public class CalendarDefaults {
    /** Calendar event id stored when a visit is linked to no event. */
    public static final long NO_EVENT_ID = -1L;
}
