/*
 * Exchanges commands with a contactless card through Android NFC, using whichever of IsoDep or
 * NfcF the last dispatched tag offered. Foreground dispatch is prepared in the constructor or in
 * startForegroundDispatch, and once enableDispatch has set the flag, onNewIntent stores the tag
 * handle and sends a probe that, for NfcF, captures the 8-byte IDm later commands embed. read and
 * write build a technology-specific command and pass it to transceive, which connects, checks the
 * status bytes and closes around every exchange; service codes with bit 8192 set are AES-CBC
 * encrypted and CMAC-checked. The higher-level calls wrap payloads in CRC-16 frames, write them to
 * service 16384 and parse the replies read back.
 */
package app.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FelicaNfcReader {
    /**
     * Lookup table for crc16, which indexes it with a value from 0 to 255 built from the running
     * CRC's high byte and the next data byte.
     */
    private static final long[] crcTable = {0, 4129, 8258, 12387, 16516, 20645, 24774, 28903, 33032, 37161, 41290, 45419, 49548, 53677, 57806, 61935, 4657, 528, 12915, 8786, 21173, 17044, 29431, 25302, 37689, 33560, 45947, 41818, 54205, 50076, 62463, 58334, 9314, 13379, 1056, 5121, 25830, 29895, 17572, 21637, 42346, 46411, 34088, 38153, 58862, 62927, 50604, 54669, 13907, 9842, 5649, 1584, 30423, 26358, 22165, 18100, 46939, 42874, 38681, 34616, 63455, 59390, 55197, 51132, 18628, 22757, 26758, 30887, 2112, 6241, 10242, 14371, 51660, 55789, 59790, 63919, 35144, 39273, 43274, 47403, 23285, 19156, 31415, 27286, 6769, 2640, 14899, 10770, 56317, 52188, 64447, 60318, 39801, 35672, 47931, 43802, 27814, 31879, 19684, 23749, 11298, 15363, 3168, 7233, 60846, 64911, 52716, 56781, 44330, 48395, 36200, 40265, 32407, 28342, 24277, 20212, 15891, 11826, 7761, 3696, 65439, 61374, 57309, 53244, 48923, 44858, 40793, 36728, 37256, 33193, 45514, 41451, 53516, 49453, 61774, 57711, 4224, 161, 12482, 8419, 20484, 16421, 28742, 24679, 33721, 37784, 41979, 46042, 49981, 54044, 58239, 62302, 689, 4752, 8947, 13010, 16949, 21012, 25207, 29270, 46570, 42443, 38312, 34185, 62830, 58703, 54572, 50445, 13538, 9411, 5280, 1153, 29798, 25671, 21540, 17413, 42971, 47098, 34713, 38840, 59231, 63358, 50973, 55100, 9939, 14066, 1681, 5808, 26199, 30326, 17941, 22068, 55628, 51565, 63758, 59695, 39368, 35305, 47498, 43435, 22596, 18533, 30726, 26663, 6336, 2273, 14466, 10403, 52093, 56156, 60223, 64286, 35833, 39896, 43963, 48026, 19061, 23124, 27191, 31254, 2801, 6864, 10931, 14994, 64814, 60687, 56684, 52557, 48554, 44427, 40424, 36297, 31782, 27655, 23652, 19525, 15522, 11395, 7392, 3265, 61215, 65342, 53085, 57212, 44955, 49082, 36825, 40952, 28183, 32310, 20053, 24180, 11923, 16050, 3793, 7920};
    private Context context;
    /**
     * Set by onNewIntent together with nfcF; every command path tests isoDep first, so when a tag
     * offers both, the IsoDep path wins.
     */
    private IsoDep isoDep;
    private int mode;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private NfcF nfcF;
    private ScrollView scrollView = null;
    /**
     * Filled from bytes 2..9 of the probe reply in sendDummyRead; read and write copy it into NfcF
     * commands and require the reply to echo it, so it must be set before any NfcF read or write.
     */
    private byte[] idm = null;
    private int sysCode;
    private String[][] techLists;
    private TextView textView = null;
    private IntentFilter[] writeTagFilters;
    /**
     * Gates onNewIntent: false after construction and set only by enableDispatch, so tags
     * dispatched before that call are ignored.
     */
    private boolean mEnable;

    /**
     * Sends one command over the active technology with a 2000 ms timeout and returns the raw
     * reply; connecting and closing happen inside every call, so no link stays open between
     * commands, and an Exception is thrown when neither handle is set.
     */
    private byte[] transceive(byte[] command) throws Exception {
        byte[] response = null;
        if (this.isoDep != null) {
            try {
                try {
                    beforeTransceive(command);
                    this.isoDep.setTimeout(2000);
                    this.isoDep.connect();
                    response = this.isoDep.transceive(command);
                    // The status check runs inside the try, so a rejected reply still reaches the
                    // finally block and the link is closed before ErrorCodeException propagates.
                    checkStatusCode(response);
                } finally {
                    onTransceiveDone(command, response);
                    this.isoDep.close();
                }
            } catch (IOException e) {
                throw e;
            } catch (ErrorCodeException e) {
                throw e;
            }
        } else {
            NfcF nfcF = this.nfcF;
            if (nfcF == null) {
                SessionState.log("=== transceive()  unknown type!!!!");
                throw new Exception("=== transceive()  unknown type!!!!");
            }
            try {
                try {
                    beforeTransceive(command);
                    nfcF.setTimeout(2000);
                    // Unlike the IsoDep path, connect is skipped when the NfcF link is already
                    // open, avoiding the exception a second connect would raise.
                    if (!this.nfcF.isConnected()) {
                        this.nfcF.connect();
                    }
                    response = this.nfcF.transceive(command);
                    checkStatusCode(response);
                } finally {
                    onTransceiveDone(command, response);
                    this.nfcF.close();
                }
            } catch (IOException e) {
                throw e;
            } catch (ErrorCodeException e) {
                throw e;
            }
        }
        return response;
    }

    private void beforeTransceive(byte[] c) {
    }

    /**
     * Runs in the finally block, so it receives a null reply whenever connect or transceive
     * failed.
     */
    private void onTransceiveDone(byte[] c, byte[] r) {
    }

    /**
     * Reads the status from the reply and throws ErrorCodeException carrying it when the exchange
     * counts as failed; a reply that passes returns quietly.
     */
    private void checkStatusCode(byte[] response) throws ErrorCodeException {
        int statusCode = 0;
        boolean isError = false;
        if (this.isoDep != null) {
            // For IsoDep the last two bytes form the status word and 36864 is the only accepted
            // value; for example a reply ending 0x6A 0x82 gives 27266 and is rejected.
            statusCode = ((response[response.length - 2] << 8) & 65280) | (response[response.length - 1] & 255);
            if (statusCode != 36864) {
                isError = true;
            }
        } else if (this.nfcF != null) {
            System.out.print("ステータスフラグ出力：");
            System.out.println(String.format("%02X%02X", Byte.valueOf(response[10]), Byte.valueOf(response[11])));
            statusCode = (response[10] << 8) | response[11];
            // For NfcF only replies with code byte 7 or 9, the replies read and write expect, have
            // their flag bytes 10 and 11 checked; any other reply code passes unchecked.
            if (response[1] == 7 || response[1] == 9) {
                if (statusCode != 0) {
                    isError = true;
                }
            } else {
                isError = false;
            }
        } else {
            SessionState.log("=== checkStatusCode()  unknown type!!!!");
            // With no tag handle the status is reported as 65535 and always treated as an error.
            statusCode = 65535;
            isError = true;
        }
        if (!isError) {
            return;
        }
        SessionState.log("=== checkStatusCode()  statusCode ERROR!!!!    :0x" + Integer.toHexString(statusCode));
        throw new ErrorCodeException(statusCode);
    }

    /**
     * Turns each pair of hex digits into one byte, so "0aff" yields {0x0a, -1}; an odd final digit
     * is dropped because the length is halved with integer division, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i + 1) * 2), 16);
        }
        return bytes;
    }

    /**
     * Writes data to the given service and returns nothing; failures surface as exceptions from
     * transceive or from the NfcF reply check below.
     */
    public void write(int serviceCode, byte[] data) throws Exception {
        byte[] response;
        byte[] command;
        if (this.isoDep != null) {
            // With bit 8192 set the IsoDep body holds a 16-byte IV, the ciphertext and a 16-byte
            // MAC, so for 16 data bytes the command is 53 bytes long with a length byte of 48.
            if ((serviceCode & 8192) == 8192) {
                command = new byte[16 + 5 + 16 + data.length];
            } else {
                command = new byte[data.length + 5];
            }
            command[0] = 0;
            command[1] = -42;
            command[2] = (byte) ((serviceCode >> 8) & 255);
            command[3] = (byte) (serviceCode & 255);
            if ((serviceCode & 8192) == 8192) {
                int len = data.length;
                command[4] = (byte) (len + 16 + 16);
                byte[] iv = hexToBytes("00112233445566778899aabbccddeeff");
                byte[] aesKey = hexToBytes("00000000000000000000000000000000");
                byte[] macKey = hexToBytes("00000000000000000000000000000001");
                SecretKeySpec secretKey = new SecretKeySpec(aesKey, "AES");
                // NoPadding means data must be a whole number of 16-byte blocks, otherwise doFinal
                // throws and nothing is sent.
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
                byte[] encData = cipher.doFinal(data);
                // The MAC covers command bytes 2..4 (service code and length), then the IV, then
                // the plaintext, not the ciphertext.
                byte[] macInput = new byte[len + 19];
                System.arraycopy(command, 2, macInput, 0, 3);
                System.arraycopy(iv, 0, macInput, 3, 16);
                System.arraycopy(data, 0, macInput, 19, len);
                byte[] mac = CmacAes.cmac(macKey, macInput);
                System.arraycopy(iv, 0, command, 5, 16);
                System.arraycopy(encData, 0, command, 21, len);
                System.arraycopy(mac, 0, command, len + 21, 16);
            } else {
                command[4] = (byte) data.length;
                System.arraycopy(data, 0, command, 5, data.length);
            }
        } else {
            NfcF nfcF = this.nfcF;
            if (nfcF == null) {
                SessionState.log("=== write()  unknown type!!!!");
                throw new Exception("=== write()  unknown type!!!!");
            }
            // Rounds the block count up through BigDecimal, so 20 data bytes become 1.25 and then
            // 2 blocks.
            String strA = String.valueOf(data.length / 16.0d);
            int block_num = new BigDecimal(strA).setScale(0, RoundingMode.CEILING).intValue();
            // Each block needs a 3-byte list element plus 16 data bytes after a 14-byte header;
            // one block gives 33, stored in byte 0 as the command length.
            command = new byte[block_num * 3 + 14 + block_num * 16];
            byte b = 0;
            Arrays.fill(command, (byte) 0);
            command[0] = (byte) command.length;
            command[1] = 8;
            int i = 0;
            while (i < 8) {
                command[i + 2] = this.idm[i];
                i++;
                b = 0;
            }
            command[10] = 1;
            command[11] = 9;
            command[12] = b;
            command[13] = (byte) block_num;
            int pos = 13;
            // Each element is 0, the block number and an access byte that is 4 when bit 16384 is
            // set, plus 2 when bit 8192 is set.
            for (int block = 0; block < block_num; block++) {
                int pos2 = pos + 1;
                command[pos2] = b;
                pos2++;
                command[pos2] = (byte) block;
                int access = (serviceCode & 16384) == 16384 ? 4 : 0;
                if ((serviceCode & 8192) == 8192) {
                    access |= 2;
                }
                pos = pos2 + 1;
                command[pos] = (byte) access;
            }
            // Data follows the last element at offset 14 + 3 × blocks; bytes beyond data.length
            // stay zero, padding a short final block.
            System.arraycopy(data, 0, command, pos + 1, data.length);
        }
        try {
            response = transceive(command);
        } catch (Exception e) {
            throw e;
        } finally {
            // Exceptions from this close are ignored, including the one raised when nfcF is null
            // on the IsoDep path.
            try {
                this.nfcF.close();
            } catch (Exception ignored) {
            }
        }
        // An NfcF reply must carry code 9 and echo the stored IDm in bytes 2..9; otherwise write
        // fails with an Exception even though the status check passed.
        if (response != null && this.nfcF != null) {
            if (response[1] == 9) {
                for (int i = 0; i < 8; i++) {
                    if (response[i + 2] != this.idm[i]) {
                        throw new Exception("=== write()  unknown type!!!!");
                    }
                }
            } else {
                throw new Exception("=== write()  unknown type!!!!");
            }
        }
    }

    /**
     * Prepares foreground dispatch only when NFC is present and on; otherwise the dispatch fields
     * stay null until startForegroundDispatch rebuilds them through initDispatch.
     */
    public FelicaNfcReader(Context context) {
        try {
            this.context = context;
            this.mEnable = false;
            if (isNfcAvailable()) {
                NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(context);
                this.nfcAdapter = defaultAdapter;
                this.techLists = new String[][]{new String[]{IsoDep.class.getName()}, new String[]{NfcF.class.getName()}};
                if (defaultAdapter != null) {
                    // The Intent targets the context's own class with SINGLE_TOP, so context is
                    // expected to be the Activity that receives tag intents; from Android 12 the
                    // PendingIntent must be mutable so the system can attach the tag extras.
                    this.pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE) : PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                    IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
                    this.writeTagFilters = new IntentFilter[]{tech};
                    try {
                        tech.addDataType("*/*");
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any setup exception is discarded, leaving the object constructed with whatever
            // fields were assigned before it.
            e.getMessage();
        }
    }

    /**
     * Formats 16 bytes from pos as two lines of eight hex values under title; pos + 16 must not
     * exceed data.length or arraycopy throws.
     */
    private String dumpBlock(String title, byte[] data, int pos) {
        byte[] block = new byte[16];
        System.arraycopy(data, pos, block, 0, 16);
        return String.format("%s: %02x %02x %02x %02x %02x %02x %02x %02x\n    : %02x %02x %02x %02x %02x %02x %02x %02x\n", title, Byte.valueOf(block[0]), Byte.valueOf(block[1]), Byte.valueOf(block[2]), Byte.valueOf(block[3]), Byte.valueOf(block[4]), Byte.valueOf(block[5]), Byte.valueOf(block[6]), Byte.valueOf(block[7]), Byte.valueOf(block[8]), Byte.valueOf(block[9]), Byte.valueOf(block[10]), Byte.valueOf(block[11]), Byte.valueOf(block[12]), Byte.valueOf(block[13]), Byte.valueOf(block[14]), Byte.valueOf(block[15]));
    }

    /**
     * Returns false when the device lacks the NFC feature, otherwise whether the adapter is
     * currently enabled.
     */
    public boolean isNfcAvailable() {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
        PackageManager pm = this.context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            return false;
        }
        return mNfcAdapter.isEnabled();
    }

    /**
     * Lays out [low byte of serviceCode, payload length, payload, CRC high, CRC low], the CRC
     * covering everything before it; payload "R|" gives a 6-byte frame 0, 2, 'R', '|' followed by
     * the CRC.
     */
    public byte[] buildFrame(int code, byte[] addData, int serviceCode) {
        byte[] frame = new byte[addData.length + 4];
        byte[] base = new byte[addData.length + 2];
        frame[0] = (byte) serviceCode;
        frame[1] = (byte) addData.length;
        System.arraycopy(addData, 0, frame, 2, addData.length);
        System.arraycopy(frame, 0, base, 0, base.length);
        long crc = crc16(base, base.length);
        frame[addData.length + 2] = (byte) ((65280 & crc) >> 8);
        frame[addData.length + 3] = (byte) (255 & crc);
        for (int i = addData.length + 4; i < frame.length; i++)
            frame[i] = 0;
        return frame;
    }

    /**
     * Sends one throwaway command right after a tag is found; every failure is swallowed, so
     * callers cannot tell whether it worked.
     */
    public void sendDummyRead() {
        IsoDep isoDep = this.isoDep;
        if (isoDep != null) {
            SessionState.log("~~~ onNewIntent()  dummyRead() TypeB.");
            byte[] cmd = {0, -80, 0, 0, 0};
            try {
                try {
                    isoDep.connect();
                    isoDep.transceive(cmd);
                } finally {
                    try {
                        isoDep.close();
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            NfcF nfcF = this.nfcF;
            if (nfcF == null) {
                SessionState.log("=== dummyRead()  unknown type!!!!");
                return;
            }
            SessionState.log("~~~ onNewIntent()  dummyRead() mNfcF.");
            try {
                try {
                    nfcF.connect();
                    // Bytes 2..9 of this reply become idm; if the exchange fails, idm keeps its
                    // earlier value, which may be null or belong to a previous tag.
                    byte[] response = nfcF.transceive(new byte[]{6, 0, -1, -1, 0, 0});
                    this.idm = new byte[8];
                    for (int i = 0; i < 8; i++)
                        this.idm[i] = response[i + 2];
                } finally {
                    try {
                        nfcF.close();
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only sets the flag onNewIntent checks; it does not register dispatch with the adapter.
     */
    public void enableDispatch() {
        this.mEnable = true;
    }

    /**
     * Reads 16 plain bytes from service 16384 and reports whether byte 2 equals interval; read
     * errors propagate rather than returning false.
     */
    public boolean verifyStatus(int interval) throws Exception {
        int service = 16384;
        byte[] rdata = read(service, 16);
        return rdata != null && rdata[2] == interval;
    }

    /**
     * Table-driven CRC over the first length bytes, most significant byte first and starting from
     * 0, so length 0 returns 0; crc is never masked, so callers keep only its low 16 bits.
     */
    public long crc16(byte[] data, int length) {
        long crc = 0;
        for (int i = 0; i < length; i++)
            crc = (crc << 8) ^ crcTable[((byte) (crc >> 8) & 255) ^ (data[i] & 255)];
        return crc;
    }

    /**
     * Reads 208 bytes from service 16384, splits the text on '|', and fills cardInfo from fields 4
     * and 13; any parsing failure returns false, while read failures propagate.
     */
    public boolean parseCardInfo(DateTimeRecord cardInfo) throws Exception {
        byte[] rdata = read(16384, 208);
        try {
            String data = new String(rdata).split("\\|")[4];
            String sData = new String(rdata).split("\\|")[13];
            // productCode is always the first five characters of the third '^' part, even when the
            // hyphen split below replaces stID.
            String stID = data.split("\\^")[2].substring(0, 5);
            cardInfo.productCode = stID;
            // The second '^' part is split on a backslash: the text before it becomes textC, the
            // text after it textD.
            cardInfo.textC = data.split("\\^")[1].split("\\\\")[0];
            cardInfo.textD = data.split("\\^")[1].split("\\\\")[1];
            try {
                // With a hyphen, e.g. "18401-0007", stID becomes "18401" and serialNo "0007";
                // without one, index 1 throws and serialNo is everything after the first five
                // characters.
                String stID2 = data.split("\\^")[2].split("\\-")[0];
                cardInfo.serialNo = data.split("\\^")[2].split("\\-")[1];
                stID = stID2;
            } catch (Exception e) {
                cardInfo.serialNo = data.split("\\^")[2].substring(5);
            }
            // Only an ID whose first four characters are "1840" is accepted; others return false
            // before the time fields are read.
            if (!stID.substring(0, 4).equals("1840")) {
                return false;
            }
            // Field 13 is read as fixed-width digits: characters 0-3 year, 4-5 month, 6-7 day, 8-9
            // hour and 10-11 minute.
            cardInfo.year = Integer.parseInt(sData.substring(0, 4));
            cardInfo.month = Integer.parseInt(sData.substring(4, 6));
            cardInfo.day = Integer.parseInt(sData.substring(6, 8));
            cardInfo.hour = Integer.parseInt(sData.substring(8, 10));
            cardInfo.minute = Integer.parseInt(sData.substring(10, 12));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void logMessage(String msg) {
        SessionState.log(msg);
    }

    /**
     * Handles a tag intent: both handles are cleared first, so an ignored intent leaves isReady
     * false rather than keeping the last tag.
     */
    public synchronized void onNewIntent(Intent intent) {
        String msgDetail;
        this.isoDep = null;
        this.nfcF = null;
        if (intent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED) || intent.getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            SessionState.log("~~~ onNewIntent()  mEnable:" + this.mEnable);
            if (this.mEnable) {
                Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // IsoDep and NfcF entries set their handle, log the tag ID and probe the card; the
                // first entry that is neither returns at once, keeping only handles set before it.
                for (String tech : tag.getTechList()) {
                    if (tech.equals(IsoDep.class.getName())) {
                        this.isoDep = IsoDep.get(tag);
                        msgDetail = "Type B  IDm: ";
                    } else if (tech.equals(NfcF.class.getName())) {
                        this.nfcF = NfcF.get(tag);
                        msgDetail = "FeliCa  IDm: ";
                    } else {
                        SessionState.log("=== onNewIntent()  unknown type!!!!");
                        return;
                    }
                    SessionState.log("~~~ onNewIntent()  " + msgDetail);
                    if (!msgDetail.isEmpty()) {
                        StringBuffer buf = new StringBuffer();
                        byte[] ids = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                        buf.append(msgDetail);
                        for (byte b : ids)
                            buf.append(String.format("%02X", Byte.valueOf(b)));
                        buf.append(" " + tech + "\n");
                        SessionState.log("~~~ onNewIntent()  " + buf);
                        sendDummyRead();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the dispatch setup if the constructor could not, then registers it; Android
     * requires this call on the main thread while the activity is resumed.
     */
    public synchronized void startForegroundDispatch(Activity activity) {
        if (isNfcAvailable()) {
            if (this.nfcAdapter == null || this.pendingIntent == null || this.writeTagFilters == null) {
                initDispatch();
            }
            this.nfcAdapter.enableForegroundDispatch(activity, this.pendingIntent, this.writeTagFilters, this.techLists);
        }
    }

    /**
     * Same setup as the constructor but unconditional, so the dispatch fields are non-null
     * afterwards.
     */
    private void initDispatch() {
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
        this.techLists = new String[][]{new String[]{IsoDep.class.getName()}, new String[]{NfcF.class.getName()}};
        this.pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(this.context, 0, new Intent(this.context, this.context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE) : PendingIntent.getActivity(this.context, 0, new Intent(this.context, this.context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            tech.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        this.writeTagFilters = new IntentFilter[]{tech};
    }

    public synchronized boolean isReady() {
        return (this.isoDep == null && this.nfcF == null) ? false : true;
    }

    /**
     * Returns 2 for IsoDep, 1 for NfcF and 9 with no tag, with IsoDep checked first.
     */
    public synchronized int getCardType() {
        if (this.isoDep != null) {
            return 2;
        }
        return this.nfcF != null ? 1 : 9;
    }

    /**
     * Sends "R|M|" as two frames and reads bytes 4..6 of the last reply as decimal ASCII, so
     * '0','4','2' gives 42.
     */
    public int getRemoteNumber() throws Exception {
        byte[] response = writeAndReadCommands(16, "R|M|".getBytes());
        byte[] number = new byte[3];
        System.arraycopy(response, 4, number, 0, 3);
        return Integer.parseInt(new String(number), 10);
    }

    /**
     * Sends "R|m|" and parses bytes 4..7 of the last reply as hexadecimal ASCII, so "00FF" gives
     * 255.
     */
    public int getSequenceNumber() throws Exception {
        byte[] response = writeAndReadCommands(16, "R|m|".getBytes());
        // 21 is the NAK control byte
        if (response[2] == 21) {
            SessionState.log("=== NfcRemoteGetSequenceNumber()  NAK receive!!!!");
            return -1;
        }
        byte[] number = new byte[4];
        System.arraycopy(response, 4, number, 0, 4);
        return Integer.parseInt(new String(number), 16);
    }

    /**
     * Reads readLength bytes from the service; plain services return the data as received,
     * encrypted services (bit 8192) are decrypted and MAC-checked before returning.
     */
    public byte[] read(int serviceCode, int readLength) throws Exception {
        byte[] commandRead;
        // The ciphertext length is readLength plus the low four bits of serviceCode, rounded up to
        // 16: 16 bytes from service 8195 gives (16 + 3 + 15) & -16 = 32.
        int encLength = (readLength + (serviceCode & 15) + 15) & (-16);
        int blockCount = readLength / 16;
        if (this.isoDep != null) {
            commandRead = new byte[5];
            commandRead[0] = 0;
            commandRead[1] = -80;
            if ((serviceCode & 8192) == 0) {
                commandRead[2] = (byte) ((serviceCode >> 8) & 255);
                commandRead[3] = (byte) (serviceCode & 255);
                commandRead[4] = (byte) readLength;
            } else {
                // For encrypted reads the low four bits are cleared from P2, and the expected
                // length adds 32 for the IV and MAC.
                commandRead[2] = (byte) (((serviceCode & (-16)) >> 8) & 255);
                commandRead[3] = (byte) ((serviceCode & (-16)) & 255);
                commandRead[4] = (byte) (encLength + 16 + 16);
            }
        } else {
            NfcF nfcF = this.nfcF;
            if (nfcF == null) {
                SessionState.log("=== read()  unknown type!!!!");
                throw new Exception("=== read()  unknown type!!!!");
            }
            // NfcF read command: length byte, code 6, IDm, bytes 1, 9, 0, block count, then three
            // bytes per block; blockCount floors, so readLength 20 asks for one block.
            commandRead = new byte[blockCount * 3 + 14];
            commandRead[0] = (byte) commandRead.length;
            commandRead[1] = 6;
            for (int i = 0; i < 8; i++)
                commandRead[i + 2] = this.idm[i];
            commandRead[10] = 1;
            commandRead[11] = 9;
            commandRead[12] = 0;
            commandRead[13] = (byte) blockCount;
            int access = (serviceCode & 16384) == 16384 ? 4 : 0;
            if ((serviceCode & 8192) == 8192) {
                access |= 2;
            }
            for (int i = 0; i < blockCount; i++) {
                commandRead[i * 3 + 14] = 0;
                // With bit 16384 set the elements name blocks 0, 1, 2 and so on; otherwise every
                // element carries blockCount.
                commandRead[i * 3 + 15] = (byte) (((serviceCode & 16384) == 16384) ? i : blockCount);
                commandRead[i * 3 + 16] = (byte) access;
            }
        }
        byte[] rdata = transceive(commandRead);
        // An NfcF reply must carry code 7 and echo the stored IDm, otherwise read throws.
        if (rdata != null && this.nfcF != null) {
            if (rdata[1] != 7) {
                throw new Exception("=== read()  unknown type!!!!");
            }
            for (int i = 0; i < 8; i++) {
                if (rdata[i + 2] != this.idm[i]) {
                    throw new Exception("=== read()  unknown type!!!!");
                }
            }
        }
        if ((serviceCode & 8192) == 0) {
            byte[] ret = new byte[readLength];
            // Plain data starts at byte 13 of an NfcF reply and at byte 0 for IsoDep; copying only
            // readLength bytes drops the trailing status word.
            System.arraycopy(rdata, this.nfcF != null ? 13 : 0, ret, 0, ret.length);
            return ret;
        }
        byte[] aesKey = hexToBytes("00000000000000000000000000000000");
        byte[] iv = new byte[16];
        byte[] encData = new byte[encLength];
        // The encrypted reply is laid out as IV (16 bytes), ciphertext (encLength bytes), then the
        // 16-byte MAC.
        System.arraycopy(rdata, 0, iv, 0, 16);
        System.arraycopy(rdata, 16, encData, 0, encLength);
        SecretKeySpec secretKey = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        byte[] decData = cipher.doFinal(encData);
        byte[] macKey = hexToBytes("00000000000000000000000000000001");
        byte[] macInput = new byte[encLength];
        System.arraycopy(decData, 0, macInput, 0, macInput.length);
        // Unlike write, the MAC here is computed over the decrypted data only.
        byte[] mac = CmacAes.cmac(macKey, macInput);
        byte[] macOrg = new byte[16];
        System.arraycopy(rdata, encLength + 16, macOrg, 0, macOrg.length);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < blockCount; i++) {
            buf.append(dumpBlock("DEC ", decData, i * 16));
        }
        buf.append(dumpBlock("MAC1", mac, 0));
        logMessage(buf.toString());
        // A MAC mismatch throws ErrorCodeException(28416) after the decrypted blocks and computed
        // MAC have been logged.
        if (!Arrays.equals(mac, macOrg)) {
            throw new ErrorCodeException(28416);
        }
        byte[] ret2 = new byte[readLength];
        // Returned data starts at the offset given by the low four bits of serviceCode, which
        // encLength reserved room for.
        System.arraycopy(decData, serviceCode & 15, ret2, 0, ret2.length);
        return ret2;
    }

    /**
     * Calls read up to retryCount times, returning the first success; once all attempts fail it
     * throws a new Exception without the last cause, and retryCount 0 throws without reading.
     */
    public byte[] retryRead(int serviceCode, int readLength, int retryCount) throws Exception {
        int i = 0;
        while (i < retryCount) {
            try {
                return read(serviceCode, readLength);
            } catch (Exception e) {
                SessionState.log("=== retryRead() retryCount = %d");
                i++;
            }
        }
        throw new Exception("=== retryRead()  unknown type!!!!");
    }

    /**
     * Splits value after each '|' (124), keeping the delimiter, then frames, writes and reads each
     * piece in order and returns only the last reply; empty input returns null.
     */
    public byte[] writeAndReadCommands(int readLength, byte[] value) throws Exception {
        byte SP = 124;
        int idx0 = 0;
        byte[] res = null;
        for (int idx = 0; idx < value.length; idx++) {
            if (value[idx] == SP) {
                byte[] data = new byte[(idx - idx0) + 1];
                System.arraycopy(value, idx0, data, 0, data.length);
                byte[] data2 = buildFrame(16384, data, 0);
                write(16384, data2);
                res = read(16384, readLength);
                idx0 = idx + 1;
            }
        }
        // Sends any text after the last '|'; "R|M|" ends on a delimiter, so idx0 equals its length
        // and this step is skipped.
        if (idx0 < value.length) {
            byte[] data = new byte[value.length - idx0];
            System.arraycopy(value, idx0, data, 0, data.length);
            byte[] data2 = buildFrame(16384, data, 0);
            write(16384, data2);
            res = read(16384, readLength);
        }
        return res;
    }

    /**
     * Sends value as one frame and reads the reply with up to 10 attempts, unlike
     * writeAndReadCommands, which reads only once.
     */
    public byte[] sendAndRead(int readLength, byte[] value) throws Exception {
        byte[] data = buildFrame(16384, value, 0);
        write(16384, data);
        return retryRead(16384, readLength, 10);
    }

    /**
     * Stores systemCode and mode, then writes a 16-byte frame in buildFrame's layout: lead byte
     * 16, four payload bytes (low bytes of both arguments, 24, 64), the CRC of the first six
     * bytes, then zeros; no reply is read.
     */
    public void requestService(int systemCode, int mode) throws Exception {
        this.sysCode = systemCode;
        this.mode = mode;
        byte[] frame = new byte[16];
        byte[] base = new byte[6];
        frame[0] = 16;
        frame[1] = 4;
        frame[2] = (byte) systemCode;
        frame[3] = (byte) mode;
        frame[4] = 24;
        frame[5] = 64;
        System.arraycopy(frame, 0, base, 0, 6);
        long crc = crc16(base, 6);
        frame[6] = (byte) ((65280 & crc) >> 8);
        frame[7] = (byte) (crc & 255);
        for (int i = 8; i < 16; i++)
            frame[i] = 0;
        write(16384, frame);
    }

    /**
     * Writes a 16-byte frame with lead byte -111, an empty payload and the CRC of those two bytes;
     * no reply is read.
     */
    public void requestSystem() throws Exception {
        byte[] frame = new byte[16];
        byte[] base = new byte[2];
        frame[0] = -111;
        frame[1] = 0;
        System.arraycopy(frame, 0, base, 0, 2);
        long crc = crc16(base, 2);
        frame[2] = (byte) ((65280 & crc) >> 8);
        frame[3] = (byte) (crc & 255);
        for (int i = 4; i < 16; i++)
            frame[i] = 0;
        write(16384, frame);
    }

    /**
     * Writes a 16-byte frame with lead byte 0 and a one-byte payload holding mode's low byte,
     * followed by its CRC; no reply is read.
     */
    public void requestResponse(int mode) throws Exception {
        byte[] frame = new byte[16];
        byte[] base = new byte[3];
        frame[0] = 0;
        frame[1] = 1;
        frame[2] = (byte) mode;
        System.arraycopy(frame, 0, base, 0, 3);
        long crc = crc16(base, 3);
        frame[3] = (byte) ((65280 & crc) >> 8);
        frame[4] = (byte) (255 & crc);
        for (int i = 5; i < 16; i++)
            frame[i] = 0;
        write(16384, frame);
    }

}
