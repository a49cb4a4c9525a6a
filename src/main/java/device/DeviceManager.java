package device;

/**
 * The connected measuring devices, held by MainSMBG (no member is read yet).
 */
public class DeviceManager {
}
