/*
 * Holds the current SdkModelImpl snapshot as a singleton and pushes each new snapshot and each
 * error to subscribed consumers. Every state-changing method posts a task to the SDK's store
 * executor. Inside that task, the next snapshot is derived from the current one, and notifyChanged
 * hands it to each subscriber on that subscriber's own executor before making it current. An error
 * raised while nobody is subscribed is kept and delivered once to the next subscriber.
 */
package com.pelbera.digitalhealth.novopen.sdk.manager;

import android.util.Log;

import com.pelbera.digitalhealth.novopen.sdk.DebugExecutor;
import com.pelbera.digitalhealth.novopen.sdk.NovoPen;
import com.pelbera.digitalhealth.novopen.sdk.SdkError;
import com.pelbera.digitalhealth.novopen.sdk.SdkModel;
import com.pelbera.digitalhealth.novopen.sdk.SdkModelConsumer;
import com.pelbera.digitalhealth.novopen.sdk.nfc.NovoPenNfc;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

class SdkModelStore {
  private static final String TAG = SdkModelStore.class.getSimpleName();
  static final SdkModelStore INSTANCE = new SdkModelStore();
  /**
   * Membership is decided by the consumer alone, through Subscription's equals.
   */
  private final Set<Subscription> mConsumers = new HashSet<>();
  /**
   * Only the most recent error raised with no subscribers is kept; a later one overwrites it.
   */
  private SdkError unhandledError = null;
  private SdkModelImpl mSdkModel;

  private SdkModelStore() {
    this.mSdkModel = new SdkModelImpl();
  }

  private void notifyChanged(SdkModel sdkModel, Subscription subscription) {
    subscription.executor
        .execute(() -> subscription.sdkModelConsumer.accept(sdkModel));
  }

  private void notifyChanged(SdkModelImpl sdkModel) {
    for (Subscription subscription : mConsumers) {
      notifyChanged(sdkModel, subscription);
    }
    // Subscribers get the new snapshot as an argument, so the field can be set after dispatch;
    // later tasks derive from it.
    this.mSdkModel = sdkModel;
  }

  private void notifyError(SdkError error, Subscription subscription) {
    subscription.executor.execute(() -> subscription.sdkModelConsumer.onError(error));
  }

  private void runTask(Runnable runnable) {
    // Every model change and every change to the subscriber set runs as a task on this executor.
    ComponentManager.getSdkExecutor().getStoreExecutor().execute(runnable);
  }

  SdkModelImpl getSdkModel() {
    return mSdkModel;
  }

  void notifyError(SdkError error) {
    if (mConsumers.size() == 0) {
      DebugExecutor.execute(() -> Log.d(TAG, "No subscribers"));
      unhandledError = error;
    }
    for (Subscription subscription : mConsumers) {
      notifyError(error, subscription);
    }
  }

  void onLoadingRegisteredNovoPensFails(Throwable throwable, SdkModel.Action latestAction) {
    runTask(() -> {
      // The emptied, uninitialized model is published before the error, both within one task.
      notifyChanged(mSdkModel.invalidateRegisteredNovoPenList(latestAction));
      notifyError(new SdkError("FAILED loading registered NovoPens", throwable,
          SdkError.Code.FAILED_LOADING_REGISTERED_NOVO_PENS));
    });
  }

  void onManagerIdle() {
    // Switches to IDLE but keeps the previous latest action.
    runTask(() -> notifyChanged(mSdkModel.copyWithNewState(SdkModel.ManagerState.IDLE, mSdkModel.getLatestAction())));
  }

  void onManagerWorking(SdkModel.Action latestAction) {
    runTask(() -> notifyChanged(mSdkModel.copyWithNewState(SdkModel.ManagerState.WORKING, latestAction)));
  }

  void onNewNfcState(SdkModel.NfcState nfcState) {
    runTask(() -> {
      // Publishes only on an actual change, tagged with NFC_STATE_CHANGED.
      if (mSdkModel.getNfcState() != nfcState) {
        notifyChanged(mSdkModel.copyWithNewNfcState(nfcState, SdkModel.Action.NFC_STATE_CHANGED));
      }
    });
  }

  void onNewUnregisteredNovoPen(NovoPenNfc novoPen, SdkModel.Action latestAction) {
    runTask(() -> {
      // Uses reference comparison: the same object is skipped, but an equal yet distinct pen is
      // still published.
      if (mSdkModel.getUnregisteredNovoPen() != novoPen) {
        notifyChanged(mSdkModel.copyWithUnregisteredNovoPen(novoPen, latestAction));
      }
    });
  }

  void onRegisteredNovoPensLoaded(List<NovoPenNfc> novoPenList, SdkModel.Action latestAction, NovoPen latestDiscoveredNovoPen) {
    runTask(() -> {
      notifyChanged(mSdkModel.copyWithRegisteredNovoPenList(novoPenList, latestDiscoveredNovoPen, latestAction));
    });
  }

  void subscribe(SdkModelConsumer sdkModelConsumer, Executor executor) {
    runTask(() -> {
      DebugExecutor.execute(() -> Log.d(TAG, "SUBSCRIBE"));
      Subscription subscription = new Subscription(sdkModelConsumer, executor);
      // If the consumer is already subscribed, the set keeps the earlier Subscription and its
      // executor. The snapshot below still goes through the new executor.
      mConsumers.add(subscription);
      // The new subscriber gets the current snapshot at once and then any held error. That error
      // is cleared so it is delivered only once.
      notifyChanged(mSdkModel, subscription);
      if (unhandledError != null) {
        DebugExecutor.execute(() -> Log.d(TAG, "WE have unhandled error"));
        notifyError(unhandledError, subscription);
        unhandledError = null;
      }
    });
  }

  void unsubscribe(SdkModelConsumer sdkModelConsumer) {
    // A key with a null executor is enough, since equality ignores the executor.
    runTask(() -> mConsumers.remove(new Subscription(sdkModelConsumer, null)));
  }


  private static class Subscription {
    final SdkModelConsumer sdkModelConsumer;
    final Executor executor;


    private Subscription(SdkModelConsumer sdkModelConsumer, Executor executor) {
      this.sdkModelConsumer = sdkModelConsumer;
      this.executor = executor;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Subscription that = (Subscription) o;
      return Objects.equals(sdkModelConsumer, that.sdkModelConsumer);
    }

    @Override
    public int hashCode() {
      return Objects.hash(sdkModelConsumer);
    }

  }

}
