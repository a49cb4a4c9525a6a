package app.checkup;

import org.json.JSONObject;

/**
 * Reads the text of a scanned check-up QR code and hands the result to its ParserListener.
 *
 * <p>A JSON object is a check-up record: one with "date" goes to openInputFromAbbott, one with
 * "checkup_date" to openInputFromMedical. Any other text is a measurement result: the date as
 * yyyyMMdd, then up to eighteen values, separated by commas (Value01 to Value17 are the items of
 * the various-check table in its order, from systolic pressure to qualitative urine protein, and
 * Value18 is HbA1c). A missing value is "". It goes to validateAndSave; text that does not read
 * as either goes to showErrorDialog.
 */
public class DeviceResultParser {
    private static final int VALUE_COUNT = 18;

    private ParserListener listener;
    private int year;
    private int month;
    private int day;
    private final String[] values = new String[VALUE_COUNT];

    public DeviceResultParser() {
        java.util.Arrays.fill(values, "");
    }

    public void setListener(ParserListener listener) {
        this.listener = listener;
    }

    public void submitData(String data) {
        String text = data == null ? "" : data.trim();
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                if (json.has("date")) {
                    listener.openInputFromAbbott(json);
                    return;
                }
                if (json.has("checkup_date")) {
                    listener.openInputFromMedical(json);
                    return;
                }
            } catch (Exception e) {
                // not a record: falls through to the error below
            }
            listener.showErrorDialog(this);
            return;
        }
        if (parseResult(text)) {
            listener.validateAndSave(this);
        } else {
            listener.showErrorDialog(this);
        }
    }

    private boolean parseResult(String text) {
        String[] fields = text.split(",", -1);
        if (fields.length < 2 || fields.length > VALUE_COUNT + 1 || !fields[0].trim().matches("\\d{8}")) {
            return false;
        }
        int date = Integer.parseInt(fields[0].trim());
        int y = date / 10000, m = date / 100 % 100, d = date % 100;
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setLenient(false);
        cal.set(y, m - 1, d);
        try {
            cal.getTime();
        } catch (IllegalArgumentException e) {
            return false;
        }
        for (int i = 1; i < fields.length; i++) {
            String value = fields[i].trim();
            if (!value.isEmpty() && !value.matches("[-+]?\\d*\\.?\\d+")) {
                return false;
            }
        }
        year = y;
        month = m;
        day = d;
        for (int i = 0; i < VALUE_COUNT; i++) {
            values[i] = i + 1 < fields.length ? fields[i + 1].trim() : "";
        }
        return true;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public String getValue01() { return values[0]; }
    public String getValue02() { return values[1]; }
    public String getValue03() { return values[2]; }
    public String getValue04() { return values[3]; }
    public String getValue05() { return values[4]; }
    public String getValue06() { return values[5]; }
    public String getValue07() { return values[6]; }
    public String getValue08() { return values[7]; }
    public String getValue09() { return values[8]; }
    public String getValue10() { return values[9]; }
    public String getValue11() { return values[10]; }
    public String getValue12() { return values[11]; }
    public String getValue13() { return values[12]; }
    public String getValue14() { return values[13]; }
    public String getValue15() { return values[14]; }
    public String getValue16() { return values[15]; }
    public String getValue17() { return values[16]; }
    public String getValue18() { return values[17]; }
}
