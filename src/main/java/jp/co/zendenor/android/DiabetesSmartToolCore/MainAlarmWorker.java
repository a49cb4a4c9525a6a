/*
 * WorkManager worker that reads a work name from the "KeyWorkName" input and runs the matching
 * AlarmScheduler task: refreshChallenge48 for "AlarmStartCommand_Challenge2Days" or initDefault
 * for "Init_default". An exception in either task returns failure. A missing or unrecognized name,
 * like a completed task, returns success with the original input data as output.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MainAlarmWorker extends Worker {

    public MainAlarmWorker(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * WorkManager calls this on a background thread, so the scheduler tasks run off the main
     * thread.
     */
    @NonNull
    @Override
    public Result doWork() {
        final Data inputData = getInputData();
        final String workNameStr = inputData.getString("KeyWorkName");

        Log.d("MainAlarmManager", "doWork: START");
        // A null name skips both tasks yet still reports success.
        if (workNameStr != null) {
            AlarmScheduler.log("[MainAlarmWorker.doWork] workNameStr: " + workNameStr);
            if (workNameStr.equals("AlarmStartCommand_Challenge2Days")) {
                try {
                    Log.d("MainAlarmManager", "doWork: AlarmStartCommand_Challenge2Days");
                    new AlarmScheduler().refreshChallenge48(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("MainAlarmManager", "doWork: failure");
                    return Result.failure();
                }

            } else if (workNameStr.equals("Init_default")) {
                try {
                    Log.d("MainAlarmManager", "doWork: Init_default");
                    new AlarmScheduler().initDefault(getApplicationContext());
                    Log.d("MainAlarmManager", "doWork: Init_default - end");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("MainAlarmManager", "doWork: failure");
                    return Result.failure();
                }
            }
        }
        Log.d("MainAlarmManager", "doWork: success");
        return Result.success(inputData);
    }
}
