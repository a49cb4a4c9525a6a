package com.draratro.nfc.bpmonitor;

/**
 * A blood pressure monitor read through NFC.
 */
public interface BloodPressureMonitor {
}
