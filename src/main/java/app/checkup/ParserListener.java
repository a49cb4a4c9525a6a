package app.checkup;

import org.json.JSONObject;

/**
 * The screen a scanned check-up QR code is handed back to: DeviceResultParser calls it with what
 * it read.
 */
public interface ParserListener {
    boolean isNetworkAvailable();

    void showProgress();

    void hideProgress();

    /** A check-up record with a dashed "date" (yyyy-MM-dd) to open in the input form. */
    void openInputFromAbbott(JSONObject abbottData);

    /** A check-up record with a compact "checkup_date" (yyyyMMdd) to open in the input form. */
    void openInputFromMedical(JSONObject medicalData);

    void showErrorDialog(DeviceResultParser parser);

    /** The scanned text was a measurement result; its date and values are in the parser. */
    void validateAndSave(DeviceResultParser parser);
}
