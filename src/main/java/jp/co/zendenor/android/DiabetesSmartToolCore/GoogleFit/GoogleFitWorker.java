/*
 * Runs as a WorkManager background job that logs its start time and then either starts a Google
 * Fit sync or stops the recurring job. A sync is started only when a signed-in Google account
 * exists and ComFunc.CheckGoogleFitSyncStart passes. Otherwise every job tagged GooglefitWork is
 * cancelled. Any exception is written to the ComFunc log.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 背景：グーグルフィットの自動同期　処理を行う */
public class GoogleFitWorker extends Worker {
    /**
     * Kept from the constructor because doWork needs it for logging, for WorkManager, for the
     * sign-in lookup and for the sync calls.
     */
    private Context context;

    /** コンストラクタ ------ */
    public GoogleFitWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /** 処理開始 ------ */
    @Override
    @NonNull
    public Result doWork() {
        // One Date is formatted twice, so the file log and the logcat line show the same start
        // time.
        Date date = new Date();
        try {
            /** 起動時刻 */
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            /** ◇ログ（内部処理） */
            ComFunc.saveSD(context, "[GoogleFitWorker]doWork Alarm Activated: " + simpleDateFormat.format(date));
            Log.e("==========doWork===", "Alarm Activated: " + simpleDateFormat.format(date));

            // Fetched before the branches because both stop paths cancel by the same tag.
            WorkManager workManager = WorkManager.getInstance(context);

            /** ◇認証済みのアカウントを取得する */
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);

            if (account != null) {

                /** ◇同期開始の条件を満たす場合、同期を行う */
                if (ComFunc.CheckGoogleFitSyncStart(context)) {
                    ComFunc.saveSD(context, "[DtDoukiReceiver]onReceive!!!");
                    GoogleFitSynchronize.getInstance(account);
                    GoogleFitSynchronize.BuildSyncBroadcast(context, account, 0);
                } else {
                    /** ◇背景：同期開始の条件を満たさない場合、自動同期を終わる */
                    workManager.cancelAllWorkByTag("GooglefitWork");
                    /** ◇ログ（内部処理） */
                    ComFunc.saveSD(context, "[GoogleFitWorker]" + "cancelAllWorkByTag ");
                }
            } else {
                /** ◇背景：認証済みの情報が取れない場合、自動同期を終わる */
                workManager.cancelAllWorkByTag("GooglefitWork");
                /** ◇ログ（内部処理） */
                ComFunc.saveSD(context, "[GoogleFitWorker]" + "cancelAllWorkByTag ");
            }

        } catch (Exception e) {
            /** ◇例外 */
            ComFunc.saveSD(context, "[GoogleFitWorker Exception] " + e.getMessage());
        }
        // Returns success on every path, including after an exception, so WorkManager does not
        // retry this run; the job is stopped only through the tag cancel.
        return Result.success();
    }
}
