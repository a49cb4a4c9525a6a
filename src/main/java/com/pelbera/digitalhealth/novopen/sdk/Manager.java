/*
 * Declares the calls a client drives the SDK with: NFC scanning, reading a pen's device
 * information, synchronizing dose logs by system id, HRID or a list of ids, and saving,
 * discarding, purging or deleting pens. Every method returns void. Results and errors come back
 * only as SdkModel states and SdkError values passed to the consumers added with subscribe, so a
 * client subscribes before it starts work.
 */
package com.pelbera.digitalhealth.novopen.sdk;

import android.app.Activity;
import android.nfc.Tag;
import android.os.Bundle;

import java.util.List;

/**
 * The SDK's entry point: scans for NovoPens, registers them and reads their dose logs. Results
 * and errors reach the subscribed {@link SdkModelConsumer}s.
 */
public interface Manager {

    void deleteAll();

    void deleteRegisteredNovoPen(long systemId);

    void discardUnregisteredNovoPen();

    void getNovoPenDeviceInformation(Tag tag);

    /**
     * Device information, scanning and each synchronize form also come in an overload that takes a
     * trailing long timeNow.
     */
    void getNovoPenDeviceInformation(Tag tag, long timeNow);

    void purgeRegisteredNovoPen(long systemId, DoseLogSize doseLogSize);

    void reloadRegisteredNovoPens();

    void saveUnregisteredNovoPen();

    void startNfcScan(Activity activity, ScanFilter scanFilter);

    void startNfcScan(Activity activity, ScanFilter scanFilter, long timeNow);

    void startNfcScan(Activity activity, ScanFilter scanFilter, Bundle options);

    void startNfcScan(Activity activity, ScanFilter scanFilter, Bundle options, long timeNow);

    void stopNfcScan(Activity activity);

    void subscribe(SdkModelConsumer sdkModelConsumer);

    void synchronize(Tag tag, Long systemId);

    void synchronize(Tag tag, Long systemId, long timeNow);

    void synchronize(Tag tag, String hrid);

    void synchronize(Tag tag, String hrid, long timeNow);

    void synchronize(Tag tag, List<Long> systemIds);

    void synchronize(Tag tag, List<Long> systemIds, long timeNow);

    void unsubscribe(SdkModelConsumer sdkModelConsumer);
}
