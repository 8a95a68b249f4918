/*
 * Serves as a job scheduler entry point that runs one ReminderTask(0) each time the job fires,
 * logging its lifecycle under the JOBSERVICE tag.
 */
package ru.mitabex.mytreenotes.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class ReminderJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("JOBSERVICE", "onCreate: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("JOBSERVICE", "onDestroy: ");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("JOBSERVICE", "onStartJob: ");
        // The task runs synchronously inside onStartJob, so returning false tells the scheduler
        // the work is already finished.
        new ReminderTask(0).run();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("JOBSERVICE", "onStopJob: ");
        // Returning true asks the scheduler to reschedule the job when it is stopped early.
        return true;
    }
}
