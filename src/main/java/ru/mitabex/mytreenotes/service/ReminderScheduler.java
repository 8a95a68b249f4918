/*
 * Schedules the periodic reminder check and records when it last ran. On API 23 and above an
 * hourly JobScheduler job runs ReminderJobService, while older devices start ReminderService as a
 * foreground service instead. saveLastUpdateTime and isUpdateDue share one default-preferences
 * timestamp, so a caller can skip work already done within the past hour.
 */
package ru.mitabex.mytreenotes.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.mitabex.mytreenotes.MainApplication;

public class ReminderScheduler {
    public static void scheduleReminderJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ComponentName serviceName = new ComponentName(context, ReminderJobService.class);
            // Job id 0 is fixed, so scheduling again replaces the existing job instead of adding a
            // second one.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            builder.setPeriodic(TimeUnit.HOURS.toMillis(1));
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) jobScheduler.schedule (builder.build());
        } else {
            ContextCompat.startForegroundService(context, new Intent(context, ReminderService.class));
        }
    }

    public static void saveLastUpdateTime() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The stored value is wall-clock milliseconds, which isUpdateDue compares against the
            // current time.
            editor.putLong("last_update_notification", new Date().getTime());
            editor.apply();
        } catch(Exception ex) {
            // nothing to do
        }
    }

    /**
     * A missing key or a preferences failure leaves lastUpdate at 0, which makes the check due; a
     * clock set back before the stored time gives a negative difference and reports not due.
     */
    public static boolean isUpdateDue() {
        long lastUpdate = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
            lastUpdate = sharedPreferences.getLong("last_update_notification", 0);
        } catch (Exception ex) {
            // nothing to do
        }
        long d = (new Date()).getTime() - lastUpdate;
        return (d > TimeUnit.HOURS.toMillis(1));
    }
}
