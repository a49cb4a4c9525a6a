// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves
// to this build: a Service started with ACTION_EXECUTE runs one job through onStartJob; a job that
// onStartJob leaves running ends through jobFinished, and the service stops once none is left; a job
// still running when the service is destroyed is stopped through onStopJob.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class JobService extends Service {
    private final List<JobParameters> running = new ArrayList<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters job = new JobParameters() {
        };
        if (onStartJob(job)) {
            running.add(job);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        running.remove(job);
        if (running.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        for (JobParameters job : running) {
            onStopJob(job);
        }
        running.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
