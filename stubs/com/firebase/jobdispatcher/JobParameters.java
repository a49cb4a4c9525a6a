// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves
// to this build: the job a JobService is started for. The app reads nothing from it.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
