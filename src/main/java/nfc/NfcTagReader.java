package nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import jp.co.zendenor.android.DiabetesSmartToolCore.OpenLibre.LibreMain;
import scan.RawGlucoseParser;
import scan.ScanResult2;

/**
 * Reads a glucose sensor's memory over NFC-V (ISO 15693 Read Single Block, high data rate, one
 * 8-byte block at a time) off the main thread, and hands the scan to the sensor screen.
 */
public class NfcTagReader extends AsyncTask<Tag, Void, ScanResult2> {

    private static final String TAG = "NfcTagReader";
    private static final int RESULT_OK = 101;
    private static final int RESULT_FAILED = 0;
    private static final byte FLAG_HIGH_DATA_RATE = 0x02;
    private static final byte READ_SINGLE_BLOCK = 0x20;

    private final LibreMain screen;

    public NfcTagReader(LibreMain screen) {
        this.screen = screen;
    }

    @Override
    protected void onPreExecute() {
        screen.showReadingMessage();
    }

    @Override
    protected ScanResult2 doInBackground(Tag... tags) {
        NfcV nfcV = NfcV.get(tags[0]);
        if (nfcV == null) {
            return null;
        }
        byte[] fram = new byte[RawGlucoseParser.FRAM_SIZE];
        try {
            nfcV.connect();
            for (int block = 0; block < fram.length / 8; block++) {
                byte[] reply = nfcV.transceive(new byte[] {FLAG_HIGH_DATA_RATE, READ_SINGLE_BLOCK, (byte) block});
                // The reply is the response flags (0 when the block was read), then the block.
                if (reply.length < 9 || reply[0] != 0) {
                    return null;
                }
                System.arraycopy(reply, 1, fram, block * 8, 8);
            }
            return new ScanResult2(tags[0].getId(), fram, System.currentTimeMillis());
        } catch (IOException e) {
            Log.d(TAG, "read failed: " + e);
            return null;
        } finally {
            try {
                nfcV.close();
            } catch (IOException e) {
                Log.d(TAG, "close failed: " + e);
            }
        }
    }

    @Override
    protected void onPostExecute(ScanResult2 scan) {
        screen.showResult(scan != null ? RESULT_OK : RESULT_FAILED);
        if (scan != null) {
            screen.showSensor(scan);
        }
    }
}
