/*
 * Implements the SDK's Manager by reading NovoPens over NFC and keeping a persisted list of
 * registered pens, reporting every result and error through SdkModelStore instead of return
 * values. Store reads and writes run as named actions on the manager executor from
 * ComponentManager, and each successful write is followed by a reload of the registered list so
 * the model matches the store. Tag reads run the private synchronize: connect, associate, check a
 * validator, then either download and save the dose log or hold the pen as unregistered. Most
 * operations refuse to run until the model reports itself initialized.
 */
package com.pelbera.digitalhealth.novopen.sdk.manager;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.util.Log;

import com.pelbera.digitalhealth.novopen.sdk.DebugExecutor;
import com.pelbera.digitalhealth.novopen.sdk.DoseLogSize;
import com.pelbera.digitalhealth.novopen.sdk.Manager;
import com.pelbera.digitalhealth.novopen.sdk.NovoPen;
import com.pelbera.digitalhealth.novopen.sdk.ScanFilter;
import com.pelbera.digitalhealth.novopen.sdk.SdkError;
import com.pelbera.digitalhealth.novopen.sdk.SdkModel;
import com.pelbera.digitalhealth.novopen.sdk.SdkModelConsumer;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.NovoPenNfc;
import com.pelbera.digitalhealth.novopen.sdk.nfc.NovoPenSession;
import com.pelbera.digitalhealth.novopen.sdk.nfc.NovoPenSessionCallback;

import java.io.IOException;
import java.util.List;

class SdkManager implements Manager {
    private static final String TAG = "SdkManager";
    /**
     * Receives every outcome: loaded lists, NFC state changes, the pending unregistered pen and
     * all errors.
     */
    private final SdkModelStore sdkModelStore;
    /**
     * Persistent store of registered pens; it is touched only inside jobs on the manager executor.
     */
    private final StoreManagerFile<NovoPen> storeManager;

    SdkManager() {
        this(SdkModelStore.INSTANCE, StoreManagerFile.instance);
    }

    SdkManager(SdkModelStore sdkModelStore, StoreManagerFile<NovoPen> storeManager) {
        this.sdkModelStore = sdkModelStore;
        this.storeManager = storeManager;
        // Loading starts as soon as the manager is built, but it completes asynchronously, so
        // calls that check notInitialized may still be rejected for a while afterwards.
        loadRegisteredNovoPens(SdkModel.Action.REGISTERED_NOVO_PENS_LOADED, null);
    }

    /**
     * The action and pen passed in describe why the reload happened and are forwarded with the
     * loaded list, or with the failure, so subscribers can tell an update from a deletion or a
     * first load; the job itself is tagged LOADING_REGISTERED_NOVO_PENS.
     */
    private void loadRegisteredNovoPens(SdkModel.Action action, NovoPen novoPen) {
        ComponentManager.getSdkExecutor()
                .getManagerExecutor()
                .execute(SdkModel.Action.LOADING_REGISTERED_NOVO_PENS, () -> {
                    try {
                        List<NovoPenNfc> novoPens = storeManager.getRegisteredDevices();
                        sdkModelStore.onRegisteredNovoPensLoaded(novoPens, action, novoPen);
                    } catch (StoreException ex) {
                        DebugExecutor.execute(() -> Log.e(TAG, "Error loading NovoPens", ex));
                        sdkModelStore.onLoadingRegisteredNovoPensFails(ex, action);
                    }
                });
    }

    private void logNovoPen(NovoPen nfcNovoPen) {
        DebugExecutor.execute(() -> Log.d(TAG, "NovoPen: " + nfcNovoPen));
    }

    private boolean notInitialized() {
        return !sdkModelStore.getSdkModel().isInitialized();
    }

    /**
     * The callback runs only after a successful save and on the executor thread; if the save
     * throws, an error is reported and the callback, and therefore any reload, is skipped.
     */
    private void saveNovoPen(NovoPenNfc novoPenNfc, Runnable callback) {
        ComponentManager.getSdkExecutor().getManagerExecutor().execute(SdkModel.Action.SAVING_NOVO_PEN, () -> {
            try {
                storeManager.save(novoPenNfc);
                callback.run();
            } catch (StoreException ex) {
                DebugExecutor.execute(() -> Log.e(TAG, "Error saving NovoPen", ex));
                sdkModelStore.notifyError(new SdkError("FAILED saving NovoPen", ex, SdkError.Code.SAVING_NOVO_PEN_FAILED));
            }
        });
    }

    /**
     * timeNow is wrapped once and shared by association and dose log download; the validator
     * decides whether the associated pen is accepted, and downloadDoseLog chooses between saving a
     * synchronized pen and offering it as unregistered.
     */
    private void synchronize(Tag tag, boolean downloadDoseLog, NovoPenValidator novoPenValidator, long timeNow) {
        // Passed into the session so it can report CONNECTED; the finally block later moves the
        // state back to LISTENING.
        NovoPenSessionCallback novoPenSessionCallback = () -> sdkModelStore.onNewNfcState(SdkModel.NfcState.CONNECTED);
        TimeNowProviderImpl timeNowProvider = new TimeNowProviderImpl(timeNow);
        if (notInitialized()) {
            DebugExecutor.execute(() -> Log.d(TAG, "Sdk not initialized"));
            sdkModelStore.notifyError(new SdkError("Registered NovoPens not loaded. Try calling reloadRegisteredNovoPens", SdkError.Code.REGISTERED_NOVO_PENS_NOT_LOADED));
            return;
        }
        IsoDep isoDep = ComponentManager.getIsoDepFromTag(tag);
        if (isoDep == null) {
            // Returning here skips the try block, so no error is reported and the NFC state is not
            // reset.
            return;
        }
        NovoPenSession novoPenSession = ComponentManager.createNovoPenSession(isoDep);
        try {
            // Timing starts before connect, so the logged download time covers connection and
            // association as well as the dose log transfer.
            long startDownloadTime = System.currentTimeMillis();
            novoPenSession.connect();
            NovoPenNfc nfcNovoPen = novoPenSession.associate(timeNowProvider, novoPenSessionCallback);
            logNovoPen(nfcNovoPen);
            // Looked up before validation; it is null for a pen that is not registered, and that
            // value is what getDoseLog receives.
            NovoPen savedNovoPen = sdkModelStore.getSdkModel().getRegisteredNovoPenBySystemId(nfcNovoPen.getSystemId());
            if (novoPenValidator.validate(nfcNovoPen)) {
                if (downloadDoseLog) {
                    NovoPenNfc novoPenWithDoseLog = novoPenSession.getDoseLog(savedNovoPen, timeNowProvider, novoPenSessionCallback);
                    logNovoPen(novoPenWithDoseLog);
                    long downloadTime = System.currentTimeMillis() - startDownloadTime;
                    DebugExecutor.execute(() -> Log.d(TAG, "Download time: " + downloadTime));
                    // Saving is queued while the session is closed right after in finally, which
                    // is possible because the downloaded log is already held in
                    // novoPenWithDoseLog; the reload then announces REGISTERED_NOVO_PEN_UPDATED
                    // with that pen.
                    saveNovoPen(novoPenWithDoseLog, () -> loadRegisteredNovoPens(SdkModel.Action.REGISTERED_NOVO_PEN_UPDATED, novoPenWithDoseLog));
                } else {
                    // Without a dose log download the pen is only offered to the caller; it stays
                    // pending until saveUnregisteredNovoPen or discardUnregisteredNovoPen.
                    sdkModelStore.onNewUnregisteredNovoPen(nfcNovoPen, SdkModel.Action.NOVO_PEN_DISCOVERED);
                }
            } else {
                sdkModelStore.notifyError(new SdkError("Novo Pen found but is not included in the filter", SdkError.Code.FILTER_DOES_NOT_MATCH));
            }
        } catch (TagLostException ex) {
            sdkModelStore.notifyError(new SdkError("TAG lost try again", SdkError.Code.TAG_LOST));
        } catch (SdkError ex) {
            // An INVALID_APP_SELECT_NDEF_RESPONSE is dropped silently; every other SdkError raised
            // by the session is forwarded unchanged.
            if (ex.getCode() != SdkError.Code.INVALID_APP_SELECT_NDEF_RESPONSE) {
                sdkModelStore.notifyError(ex);
            }
        } catch (ApduException ex) {
            sdkModelStore.notifyError(new SdkError("APDU exception", ex));
        } catch (Exception ex) {
            // Anything not matched above, including runtime exceptions, becomes an UNKNOWN error.
            DebugExecutor.execute(() -> Log.e(TAG, "Unexpected NCF error", ex));
            sdkModelStore.notifyError(new SdkError("Unknown error", ex, SdkError.Code.UNKNOWN));
        } finally {
            // The session is closed on every path past session creation; a failed close is only
            // logged, and the state returns to LISTENING so the next tag can be read.
            try {
                novoPenSession.close();
            } catch (IOException ex) {
                DebugExecutor.execute(() -> Log.e(TAG, "Error closing connection", ex));
            }
            sdkModelStore.onNewNfcState(SdkModel.NfcState.LISTENING);
        }
    }

    @Override
    public void deleteAll() {
        ComponentManager.getSdkExecutor()
                .getManagerExecutor()
                .execute(SdkModel.Action.DELETING_LOCAL_STORAGE, () -> {
                    try {
                        storeManager.deleteAll();
                        // The reload is submitted from inside this job, so it runs as a separate
                        // executor action after the delete finishes.
                        loadRegisteredNovoPens(SdkModel.Action.STORAGE_DELETED, null);
                    } catch (StoreException ex) {
                        DebugExecutor.execute(() -> Log.e(TAG, "Error deleting storage", ex));
                        sdkModelStore.notifyError(new SdkError("FATAL error. If it continuous then reinstall might be the only solution.", ex, SdkError.Code.FAILED_DELETING_STORAGE));
                    }
                });
    }

    @Override
    public void deleteRegisteredNovoPen(long systemId) {
        // Unlike deleteAll, this needs the model initialized first.
        if (notInitialized()) {
            DebugExecutor.execute(() -> Log.d(TAG, "Sdk not initialized"));
            sdkModelStore.notifyError(new SdkError("Registered NovoPens not loaded. Try calling reloadRegisteredNovoPens", SdkError.Code.REGISTERED_NOVO_PENS_NOT_LOADED));
            return;
        }
        ComponentManager.getSdkExecutor()
                .getManagerExecutor()
                .execute(SdkModel.Action.DELETING_REGISTERED_NOVO_PEN, () -> {
                    try {
                        storeManager.deleteRegisteredDevice(systemId);
                        loadRegisteredNovoPens(SdkModel.Action.REGISTERED_NOVO_PEN_DELETED, null);
                    } catch (StoreException ex) {
                        DebugExecutor.execute(() -> Log.e(TAG, "Error deleting NovoPen", ex));
                        sdkModelStore.notifyError(new SdkError("FAILED deleting registered NovoPens", ex, SdkError.Code.DELETING_NOVO_PEN_FAILED));
                    }
                });
    }

    @Override
    public void discardUnregisteredNovoPen() {
        // Passing null clears the pending unregistered pen.
        sdkModelStore.onNewUnregisteredNovoPen(null, SdkModel.Action.UNREGISTERED_NOVO_PEN_DISCARDED);
    }

    @Override
    public void getNovoPenDeviceInformation(Tag tag) {
        getNovoPenDeviceInformation(tag, System.currentTimeMillis());
    }

    @Override
    public void getNovoPenDeviceInformation(Tag tag, long timeNow) {
        // The validator accepts any pen and no dose log is read, so every pen read here becomes
        // the pending unregistered pen, even one already registered.
        synchronize(tag, false, novoPen -> true, timeNow);
    }

    @Override
    public void purgeRegisteredNovoPen(long systemId, DoseLogSize doseLogSize) {
        if (notInitialized()) {
            DebugExecutor.execute(() -> Log.d(TAG, "Sdk not initialized"));
            sdkModelStore.notifyError(new SdkError("Registered NovoPens not loaded. Try calling reloadRegisteredNovoPens", SdkError.Code.REGISTERED_NOVO_PENS_NOT_LOADED));
            return;
        }
        NovoPenNfc novoPenNfc = sdkModelStore.getSdkModel().getRegisteredNovoPenNfcBySystemId(systemId);
        // An unknown systemId is reported as UNKNOWN_SYSTEM_ID and nothing is saved.
        if (novoPenNfc == null) {
            sdkModelStore.notifyError(new SdkError("Not possible to find any registered NovoPen with systemId: " + systemId, SdkError.Code.UNKNOWN_SYSTEM_ID));
            return;
        }
        saveNovoPen(novoPenNfc.withDoseLogSize(doseLogSize), () -> {
            loadRegisteredNovoPens(SdkModel.Action.PURGING_REGISTERED_NOVOPEN, null);
        });
    }

    @Override
    public void reloadRegisteredNovoPens() {
        loadRegisteredNovoPens(SdkModel.Action.REGISTERED_NOVO_PENS_LOADED, null);
    }

    @Override
    public void saveUnregisteredNovoPen() {
        if (notInitialized()) {
            DebugExecutor.execute(() -> Log.d(TAG, "Sdk not initialized"));
            sdkModelStore.notifyError(new SdkError("Registered NovoPens not loaded. Try calling reloadRegisteredNovoPens", SdkError.Code.REGISTERED_NOVO_PENS_NOT_LOADED));
            return;
        }
        NovoPenNfc novoPen = sdkModelStore.getSdkModel().getUnregisteredNovoPen();
        if (novoPen == null) {
            // With no pending pen there is nothing to save, and no error is raised.
            return;
        }
        // Matching is by system id, so a pen already registered is refused with ALREADY_REGISTERED
        // rather than being saved over the stored record.
        if (sdkModelStore.getSdkModel().getRegisteredNovoPenBySystemId(novoPen.getSystemId()) != null) {
            sdkModelStore.notifyError(new SdkError("Unregistered device already registered", SdkError.Code.ALREADY_REGISTERED));
            return;
        }
        saveNovoPen(novoPen, () -> {
            // The pending pen is cleared before the reload, both on the executor thread, so
            // subscribers receive REGISTERED_NOVO_PEN_CREATED once the pending pen is gone.
            discardUnregisteredNovoPen();
            loadRegisteredNovoPens(SdkModel.Action.REGISTERED_NOVO_PEN_CREATED, null);
        });
    }

    @Override
    public void startNfcScan(Activity activity, ScanFilter scanFilter) {
        startNfcScan(activity, scanFilter, null);
    }

    @Override
    public void startNfcScan(Activity activity, ScanFilter scanFilter, long timeNow) {
        startNfcScan(activity, scanFilter, null, timeNow);
    }

    @Override
    public void startNfcScan(Activity activity, ScanFilter scanFilter, Bundle options) {
        startNfcScan(activity, scanFilter, options, System.currentTimeMillis());
    }

    @Override
    public void startNfcScan(Activity activity, ScanFilter scanFilter, Bundle options, long timeNow) {
        NfcAdapter nfcAdapter = ComponentManager.getNfcAdapter();
        // Without an NFC adapter the scan silently does nothing and the state is left unchanged.
        if (nfcAdapter != null) {
            DebugExecutor.execute(() -> Log.d(TAG, "Enable NFC Reader"));
            nfcAdapter.enableReaderMode(activity, tag -> {
                // Each discovered tag is synchronized; the filter's includeDoseLog picks the path,
                // and the filter is given the system id and whether that id is registered in the
                // current model.
                synchronize(tag, scanFilter.includeDoseLog, novoPen -> {
                    NovoPen registeredNovoPen = sdkModelStore.getSdkModel().getRegisteredNovoPenBySystemId(novoPen.getSystemId());
                    boolean isRegistered = registeredNovoPen != null;
                    return scanFilter.validateResult(novoPen.getSystemId(), isRegistered);
                }, timeNow);
            }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, options);
            sdkModelStore.onNewNfcState(SdkModel.NfcState.LISTENING);
        }
    }

    @Override
    public void stopNfcScan(Activity activity) {
        NfcAdapter nfcAdapter = ComponentManager.getNfcAdapter();
        if (nfcAdapter != null) {
            DebugExecutor.execute(() -> Log.d(TAG, "Disable NFC Reader"));
            nfcAdapter.disableReaderMode(activity);
            sdkModelStore.onNewNfcState(SdkModel.NfcState.IDLE);
        }
    }

    @Override
    public void subscribe(SdkModelConsumer sdkModelConsumer) {
        // Consumers are notified through the main thread executor.
        sdkModelStore.subscribe(sdkModelConsumer, ComponentManager.getSdkExecutor().getMainThreadExecutor());
    }

    @Override
    public void synchronize(Tag tag, Long systemId) {
        synchronize(tag, systemId, System.currentTimeMillis());
    }

    @Override
    public void synchronize(Tag tag, Long systemId, long timeNow) {
        if (systemId == null) {
            // Null arguments are rejected before the tag is touched, so the caller gets an
            // exception here rather than an SdkError through the store.
            throw new IllegalArgumentException("systemId can not be null");
        }
        // Only the pen whose system id equals systemId passes; any other pen ends with
        // FILTER_DOES_NOT_MATCH.
        synchronize(tag, true, novoPen -> novoPen != null && systemId.equals(novoPen.getSystemId()), timeNow);
    }

    @Override
    public void synchronize(Tag tag, String hrid) {
        synchronize(tag, hrid, System.currentTimeMillis());
    }

    @Override
    public void synchronize(Tag tag, String hrid, long timeNow) {
        if (hrid == null) {
            throw new IllegalArgumentException("HRID can not be null");
        }
        // Here the match is on the serial number, which is compared with hrid.
        synchronize(tag, true, novoPen -> novoPen != null && hrid.equals(novoPen.getSerialNumber()), timeNow);
    }

    @Override
    public void synchronize(Tag tag, List<Long> systemIds) {
        synchronize(tag, systemIds, System.currentTimeMillis());
    }

    @Override
    public void synchronize(Tag tag, List<Long> systemIds, long timeNow) {
        if (systemIds == null) {
            throw new IllegalArgumentException("systemIds can not be null");
        }
        // An empty list matches no pen, so every tag ends with FILTER_DOES_NOT_MATCH.
        synchronize(tag, true, novoPen -> novoPen != null && systemIds.contains(novoPen.getSystemId()), timeNow);
    }

    @Override
    public void unsubscribe(SdkModelConsumer sdkModelConsumer) {
        sdkModelStore.unsubscribe(sdkModelConsumer);
    }

    /**
     * Decides whether a pen that has just been associated is accepted by synchronize.
     */
    private interface NovoPenValidator {
        boolean validate(NovoPen novoPen);
    }
}
