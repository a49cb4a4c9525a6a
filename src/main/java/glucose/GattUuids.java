/*
 * Constants for talking to a Bluetooth Low Energy glucose meter through the GATT glucose profile.
 * They cover the service, characteristic and descriptor UUIDs built on the Bluetooth base UUID,
 * the Record Access Control Point command bytes and month abbreviations. A table also turns known
 * UUID strings into readable names.
 */
package glucose;

import java.util.HashMap;
import java.util.UUID;

public class GattUuids {
    // Glucose service ------------------------------------------------------------
    public static final UUID glucoseService =
                        UUID.fromString   ("00001808-0000-1000-8000-00805f9b34fb");

    // Battery Characteristic ------------------------------------------------------------
    public static final UUID batteryLevelCharacteristic =
                                UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    // Glucose Characteristics ------------------------------------------------------------
    public static final UUID glucoseFeature =
                                    UUID.fromString("00002a51-0000-1000-8000-00805f9b34fb");
    public static final UUID measurementContext =
                                    UUID.fromString("00002a34-0000-1000-8000-00805f9b34fb");
    public static final UUID glucoseMeasurement =
                                    UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    public static final UUID recordAccessControlPoint =
                            UUID.fromString   ("00002a52-0000-1000-8000-00805f9b34fb");

    // Glucose Opcodes ------------------------------------------------------------
    public static final byte[] reportAllRecordsOpcode     = { 1,1 };
    /**
     * Each command is opcode then operator. Opcode 1 reports stored records, with operator 1 for
     * all, 3 for greater than or equal to, and 6 for the last record. Opcode 3 with operator 0
     * aborts. The third byte here selects sequence number as the filter, so the two-byte starting
     * sequence number goes after it.
     */
    public static final byte[] reportSequenceOpcode       = { 1,3,1 };
    public static final byte[] reportLastRecordOpcode     = { 1,6 };
    public static final byte[] abortOperationOpcode       = { 3,0 };

    // Descriptors ------------------------------------------------------------
    public static String clientConfigUuidText
                = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Client Characteristic Configuration descriptor; writing it on a characteristic turns that
     * characteristic's notifications or indications on or off.
     */
    public static final UUID clientConfigDescriptor =
                            UUID.fromString(clientConfigUuidText);

    // Month Names ----------------------------------------------------------------
    public static final String [] monthNames =
                new String[]{"","Jan.","Feb.","Mar.","Apr.","May","Jun.","Jul.",
                                "Aug.","Sep.","Oct.","Nov.","Dec."};

    // Add name to UUID so that everything is readable ----------------
    private static HashMap<String, String> uuidNames = new HashMap<String, String>();
    static {
        // services
        uuidNames.put("00001808-0000-1000-8000-00805f9b34fb", "Glucose Service");
        // This entry and the Manufacturer Name entry are names only; neither has a UUID constant
        // above.
        uuidNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");

        // characteristics
        uuidNames.put("00002a51-0000-1000-8000-00805f9b34fb", "Glucose Feature");
        uuidNames.put("00002a34-0000-1000-8000-00805f9b34fb", "Glucose Measurement Context");
        uuidNames.put("00002a18-0000-1000-8000-00805f9b34fb", "Glucose Measurement");
        uuidNames.put("00002a52-0000-1000-8000-00805f9b34fb", "Record Access Control Point");

        // Device Information Characteristics
        uuidNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }

    // Lookup Name ----------------------------------------------------------------
    public static String lookupName(String text, String defaultText) {
        // Keys are the lower-case strings written above, and UUID.toString also gives lower case.
        // Any other text, including an upper-case form or null, gets defaultText back.
        String name = uuidNames.get(text);
        if (name != null){
            return name;
        }
        return defaultText;
    }
}
