/*
 * Holds the service-record UUIDs for the secure and insecure listeners; both constants carry the
 * same value.
 */
package device.meter;

import java.util.UUID;

public class SppUuids {
	public static final UUID secureUuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final UUID insecureUuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public SppUuids() {
	}
}
