/*
 * Checks how DeviceResultParser sorts a scanned text into exactly one listener callback.
 * Comma-separated readings with a valid date go to validateAndSave with the parsed fields. JSON
 * checkup records go to one of two input forms, chosen by their date key, and anything else goes
 * to the error dialog. Each case runs through scan, which wires a recording Screen to a new
 * parser.
 */
package app.checkup;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceResultParserTest {

    /** Records which callback the parser chose. */
    private static class Screen implements ParserListener {
        /**
         * Callback names in call order, so comparing with a one-item list shows that a single
         * callback fired and no other.
         */
        final List<String> calls = new ArrayList<>();
        DeviceResultParser saved;
        JSONObject record;

        public boolean isNetworkAvailable() { return true; }
        public void showProgress() { }
        public void hideProgress() { }
        public void openInputFromAbbott(JSONObject data) { calls.add("abbott"); record = data; }
        public void openInputFromMedical(JSONObject data) { calls.add("medical"); record = data; }
        public void showErrorDialog(DeviceResultParser parser) { calls.add("error"); }
        public void validateAndSave(DeviceResultParser parser) { calls.add("save"); saved = parser; }
    }

    /**
     * A new Screen and parser for each text, so calls from one case never carry into the next.
     */
    private static Screen scan(String text) {
        Screen screen = new Screen();
        DeviceResultParser parser = new DeviceResultParser();
        parser.setListener(screen);
        parser.submitData(text);
        return screen;
    }

    @Test
    public void aMeasurementResultIsHandedOnForSavingWithItsDateAndValues() {
        // The first field is read as yyyymmdd (2024, 5, 3) and the rest fill value01, value02 and
        // so on in order. An empty field stays an empty string, and the last field lands in
        // value18.
        Screen screen = scan("20240503,128,82,,,,,,,,,,,,,,,,6.4");

        assertEquals(List.of("save"), screen.calls);
        assertEquals(2024, screen.saved.getYear());
        assertEquals(5, screen.saved.getMonth());
        assertEquals(3, screen.saved.getDay());
        assertEquals("128", screen.saved.getValue01());
        assertEquals("82", screen.saved.getValue02());
        assertEquals("", screen.saved.getValue03());
        assertEquals("6.4", screen.saved.getValue18());
    }

    @Test
    public void checkupRecordsGoToTheInputFormAndBadTextToTheErrorDialog() throws Exception {
        Screen medical = scan("{\"checkup_date\":\"20240503\"}");
        assertEquals(List.of("medical"), medical.calls);
        assertEquals("20240503", medical.record.getString("checkup_date"));

        assertEquals(List.of("abbott"), scan("{\"date\":\"2024-05-03\"}").calls);
        // 20240231 is 31 February, so the date check rejects it although every field is numeric;
        // 12a fails as a number.
        assertEquals(List.of("error"), scan("20240231,120").calls);
        assertEquals(List.of("error"), scan("20240503,12a").calls);
        assertEquals(List.of("error"), scan("{\"other\":1}").calls);
    }
}
