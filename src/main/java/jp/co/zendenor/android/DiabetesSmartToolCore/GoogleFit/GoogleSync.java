/*
 * Holds an Activity and a reference to an AsyncTaskProgressDialog task. SyncOnPause closes that
 * task's progress dialog if it is showing, and getHistoryAPIThread returns the task reference.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.app.Activity;

/**
 * GoogleFitとの相互データ同期を行うクラス
 */
 @Deprecated
public class GoogleSync {
    private Activity activity = null;
    private AsyncTaskProgressDialog m_HistoryAPIThread = null;

    public GoogleSync(Activity activity) {
        this.activity = activity;
    }

    public void StartGoogleFitSync()
    {
    }

    /**
     * OnPauseイベント時にGoogleFitとの同期を行っていた場合の処理を行う
     */
    public void SyncOnPause() {
        // Each level is checked for null in turn, so a missing task or dialog makes the call do
        // nothing.
        if (m_HistoryAPIThread != null) {
            if (m_HistoryAPIThread.m_ProgressDialog != null) {
                if (m_HistoryAPIThread.m_ProgressDialog.isShowing()) {
                    m_HistoryAPIThread.m_ProgressDialog.dismiss();
                }
            }
        }
    }

    public AsyncTaskProgressDialog getHistoryAPIThread() {
        return m_HistoryAPIThread;
    }
}
