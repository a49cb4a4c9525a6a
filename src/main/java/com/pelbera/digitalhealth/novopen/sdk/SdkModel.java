package com.pelbera.digitalhealth.novopen.sdk;

import java.util.List;

/**
 * The SDK's state: the registered pens, a newly discovered pen, the NFC and manager states and
 * the action that led to this state.
 */
public interface SdkModel {

    enum Action {
        LOADING_REGISTERED_NOVO_PENS,
        REGISTERED_NOVO_PENS_LOADED,
        SAVING_NOVO_PEN,
        NOVO_PEN_DISCOVERED,
        UNREGISTERED_NOVO_PEN_DISCARDED,
        REGISTERED_NOVO_PEN_CREATED,
        REGISTERED_NOVO_PEN_UPDATED,
        DELETING_REGISTERED_NOVO_PEN,
        REGISTERED_NOVO_PEN_DELETED,
        PURGING_REGISTERED_NOVOPEN,
        DELETING_LOCAL_STORAGE,
        STORAGE_DELETED,
        NFC_STATE_CHANGED
    }

    enum ManagerState {
        IDLE,
        WORKING
    }

    enum NfcState {
        IDLE,
        LISTENING,
        CONNECTED
    }

    NovoPen getDiscoveredNovoPen();

    Action getLatestAction();

    NovoPen getLatestSynchronizedNovoPen();

    NfcState getNfcState();

    NovoPen getRegisteredNovoPenBySystemId(long systemId);

    List<NovoPen> getRegisteredNovoPens();

    ManagerState getState();

    NovoPen getUnregisteredNovoPen();

    boolean isInitialized();
}
