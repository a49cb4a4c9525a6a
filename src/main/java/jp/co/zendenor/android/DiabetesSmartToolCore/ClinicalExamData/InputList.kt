package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import app.checkup.SyncActivity

/**
 * The result entry as the editions that keep their data in the cloud open it (the exam menu, a date
 * of ExamDataDisp, QRInput, the photo records): the same form as Input, and once the results are
 * saved the cloud sync runs, as QRInput does after a scan, before the user is told.
 */
class InputList : Input() {
    override fun afterSave() {
        SyncActivity().configure(this, object : SyncActivity.Callback {
            override fun onComplete() {
                super@InputList.afterSave()
            }
        })
    }
}
