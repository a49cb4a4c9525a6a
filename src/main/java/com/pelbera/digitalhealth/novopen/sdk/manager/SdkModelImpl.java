/*
 * An immutable snapshot of the SDK state: the discovered unregistered pen, the registered pens,
 * the latest synchronized pen, the manager and NFC states, an initialized flag and the action that
 * produced the snapshot. Each change goes through a copy or invalidate method. That method returns
 * a new instance with one part replaced and the new action recorded, and gives the new instance
 * its own pen list.
 */
package com.pelbera.digitalhealth.novopen.sdk.manager;

import com.pelbera.digitalhealth.novopen.sdk.NovoPen;
import com.pelbera.digitalhealth.novopen.sdk.SdkModel;
import com.pelbera.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

class SdkModelImpl implements SdkModel {

  private final NovoPenNfc unregisteredNovoPen;
  private final NovoPen latestSynchronizedNovoPen;

  private final List<NovoPenNfc> novoPens;
  private final ManagerState state;
  private final boolean initialized;
  private final NfcState nfcState;
  private final Action latestAction;


  /**
   * The starting state has no pens, both states IDLE, initialized false and no action yet.
   */
  SdkModelImpl() {
    this(null, null, new ArrayList<>(), ManagerState.IDLE, false, NfcState.IDLE, null);
  }

  private SdkModelImpl(NovoPenNfc unregisteredNovoPen, NovoPen latestSynchronizedNovoPen, List<NovoPenNfc> novoPens,
                       ManagerState state, boolean initialized, NfcState nfcState, Action latestAction) {
    this.unregisteredNovoPen = unregisteredNovoPen;
    this.latestSynchronizedNovoPen = latestSynchronizedNovoPen;
    this.novoPens = novoPens;
    this.state = state;
    this.initialized = initialized;
    this.nfcState = nfcState;
    this.latestAction = latestAction;
  }

  SdkModelImpl copyWithNewNfcState(NfcState nfcState, Action latestAction) {
    return new SdkModelImpl(this.unregisteredNovoPen, latestSynchronizedNovoPen, new ArrayList<>(this.novoPens),
        this.state, this.initialized, nfcState, latestAction);
  }

  SdkModelImpl copyWithNewState(ManagerState state, Action latestAction) {
    return new SdkModelImpl(this.unregisteredNovoPen, latestSynchronizedNovoPen, new ArrayList<>(this.novoPens), state,
        this.initialized, nfcState, latestAction);
  }

  /**
   * The forced pen, when non-null, takes precedence over the current latest synchronized pen. The
   * chosen pen is then looked up by system id in the new list, and the result is marked
   * initialized.
   */
  SdkModelImpl copyWithRegisteredNovoPenList(List<NovoPenNfc> novoPenNfcList, NovoPen forcedLatestSyncNovoPen, Action latestAction) {
    final NovoPen latestSyncNovoPen = Optional.ofNullable(forcedLatestSyncNovoPen).orElse(this.latestSynchronizedNovoPen);

    // Example: the forced pen is null and the current latest pen has system id 7. If the new list
    // holds a pen with id 7, that list entry becomes the latest synchronized pen; otherwise it
    // becomes null.
    final NovoPen matchedLatestSyncNovoPen = latestSyncNovoPen != null ? novoPenNfcList.stream()
        .filter(novoPenNfc -> novoPenNfc.getSystemId() == latestSyncNovoPen.getSystemId())
        .findFirst().orElse(null) : null;
    return new SdkModelImpl(this.unregisteredNovoPen, matchedLatestSyncNovoPen,
        new ArrayList<>(novoPenNfcList), this.state, true, this.nfcState, latestAction);
  }

  SdkModelImpl copyWithUnregisteredNovoPen(NovoPenNfc unregisteredNovoPen, Action latestAction) {
    return new SdkModelImpl(unregisteredNovoPen, latestSynchronizedNovoPen, new ArrayList<>(this.novoPens),
        this.state, this.initialized, this.nfcState, latestAction);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SdkModelImpl sdkModel = (SdkModelImpl) o;
    // Equality, and hashCode below, use only initialized, the unregistered pen, the pen list and
    // the manager state. The NFC state, latest synchronized pen and latest action are ignored.
    return initialized == sdkModel.initialized &&
        Objects.equals(unregisteredNovoPen, sdkModel.unregisteredNovoPen) &&
        Objects.equals(novoPens, sdkModel.novoPens) &&
        state == sdkModel.state;
  }

  @Override
  public NovoPen getDiscoveredNovoPen() {
    // Returns the same value as getUnregisteredNovoPen, typed as NovoPen.
    return unregisteredNovoPen;
  }

  @Override
  public Action getLatestAction() {
    return latestAction;
  }


  @Override
  public NovoPen getLatestSynchronizedNovoPen() {
    return latestSynchronizedNovoPen;
  }

  @Override
  public NfcState getNfcState() {
    return nfcState;
  }

  @Override
  public NovoPen getRegisteredNovoPenBySystemId(long systemId) {
    return getRegisteredNovoPenNfcBySystemId(systemId);
  }

  NovoPenNfc getRegisteredNovoPenNfcBySystemId(long systemId) {
    // A linear scan that returns the first pen with the given id, or null when none matches.
    return novoPens.stream().filter(pen -> systemId == pen.getSystemId()).findFirst().orElse(null);
  }

  @Override
  public List<NovoPen> getRegisteredNovoPens() {
    // Returns a read-only view of this snapshot's own list.
    return Collections.unmodifiableList(novoPens);
  }

  @Override
  public ManagerState getState() {
    return this.state;
  }

  @Override
  public NovoPenNfc getUnregisteredNovoPen() {
    return unregisteredNovoPen;
  }

  @Override
  public int hashCode() {
    return Objects.hash(unregisteredNovoPen, novoPens, state, initialized);
  }

  /**
   * Empties the list and clears initialized, while keeping the latest synchronized pen and the
   * other fields.
   */
  SdkModelImpl invalidateRegisteredNovoPenList(Action latestAction) {
    return new SdkModelImpl(unregisteredNovoPen, latestSynchronizedNovoPen, new ArrayList<>(), state, false, nfcState,
        latestAction);
  }

  @Override
  public boolean isInitialized() {
    return initialized;
  }
}
