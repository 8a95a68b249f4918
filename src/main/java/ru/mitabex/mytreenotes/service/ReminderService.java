/*
 * Runs as a started service that executes ReminderTask(0) on a single background thread once an
 * hour, a minute after each full hour. It adds one early run shortly after start, and it cannot be
 * bound.
 */
package ru.mitabex.mytreenotes.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReminderService extends Service {

    private ScheduledThreadPoolExecutor executor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = new ScheduledThreadPoolExecutor(1);
        final Calendar calendar = Calendar.getInstance();
        // seconds left until the next full hour
        int delay = 3600 - ((calendar.get(Calendar.MINUTE) * 60) + calendar.get(Calendar.SECOND));
        // For example, when created at 14:50:20, delay is 3600 - (3000 + 20) = 580, so the
        // periodic task first runs 640 s later at 15:01:00 and then hourly.
        executor.scheduleAtFixedRate(new ReminderTask(0), delay + 60, 3600, TimeUnit.SECONDS);
        // The 30-second run happens only when the first hourly run is over two minutes away; at
        // 14:59:30 delay is 30, so only the 15:01:00 run occurs.
        if (delay > 60) {
            executor.schedule(new ReminderTask(0), 30, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onDestroy() {
        // Under the executor's default policies, shutdown cancels the periodic task but still lets
        // an already scheduled one-shot run execute.
        executor.shutdown();
        super.onDestroy();
    }
}
