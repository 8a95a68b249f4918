/*
 * Background service that keeps a ReminderManager running for its lifetime and drives reminder
 * checks from three sources: an hourly scheduled task, a one-shot early check, and commands sent
 * as intent extras to onStartCommand. It also registers a ScreenOnReceiver for screen-on
 * broadcasts. The integer extra cmd selects the operation on the manager, and onDestroy shuts down
 * the hourly scheduler and stops the manager.
 */
package ru.mitabex.mytreenotes;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.Calendar;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Сервис напоминаний: принимает команды через интенты и периодически проверяет напоминания
 */
public class ReminderService extends Service {
    public static long nextReminderTime=0;
    private ScheduledThreadPoolExecutor scheduler;
    private ReminderManager reminderManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Запускаем менеджер напоминаний
        reminderManager = new ReminderManager();
        reminderManager.start();

        // Планировщик периодической проверки напоминаний
        scheduler = new ScheduledThreadPoolExecutor(1);
        // Секунды, прошедшие с начала текущего часа
        Calendar calendar = Calendar.getInstance();
        // For example, a start at 10:15:30 gives seconds = 930 and s = 3600 - 930 = 2670. The
        // first periodic run then comes after 2730 s, at about 11:01:00, and then every hour, so
        // checks fall one minute past each hour.
        int seconds = calendar.get(Calendar.MINUTE)*60+
                calendar.get(Calendar.SECOND);
        // Сколько секунд осталось до очередного часа
        int s=60*60-seconds;
        // Создаём тред, который срабатывает через s+60 секунд после старта
        // и далее каждые 60*60 секунд
        scheduler.scheduleAtFixedRate(new ReminderNotifier(0), s + 60, 60*60, TimeUnit.SECONDS);
        // Если до очередного часа больше минуты, дополнительно проверяем напоминания через 30 секунд после старта
        if (s>60) {
            // Runs on its own single-thread executor, separate from scheduler. When s is at most
            // 60, the periodic run is at most two minutes away and this check is skipped.
            ScheduledThreadPoolExecutor scheduler2 = new ScheduledThreadPoolExecutor(1);
            scheduler2.schedule(new ReminderNotifier(0), 30, TimeUnit.SECONDS);
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        ScreenOnReceiver mReceiver = new ScreenOnReceiver();
        // Registered at runtime on the service, so screen-on broadcasts reach the receiver only
        // while the service exists.
        registerReceiver(mReceiver, filter);
    }

    // Команды сервису передаются через интенты
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            // A missing cmd extra reads as 0, which selects the add/update/remove path.
            switch (intent.getIntExtra("cmd",0))
            {
                // Добавить/изменить или удалить напоминание
                case 0:
                    int reminderFlags = intent.getIntExtra("flags", 0);
                    String id = intent.getStringExtra("id");
                    // Проверяем второй бит флагов
                    if (((reminderFlags>>1)&1)==1) {
                        String title = intent.getStringExtra("title");
                        long time = intent.getLongExtra("date", 0);
                        int special = intent.getIntExtra("days", 0);
                        int period = intent.getIntExtra("period", 0);
                        long next_time = intent.getLongExtra("done",0);
                        reminderManager.update(id, title, time, special, period, next_time, reminderFlags);
                        reminderManager.commit();
                        // Сразу проверяем это напоминание
                        new ReminderNotifier(id.hashCode()).run();
                    }
                    else {
                        reminderManager.remove(id);
                        reminderManager.commit();
                    }
                    break;
                case 6:
                // Commands 6 and 1 share the refresh path.
                case 1:
                    reminderManager.refresh();
                    break;
                case 5:
                    String stNotificationId = intent.getStringExtra("id");
                    long newTime = intent.getLongExtra("done", 0);
                    // Command 5 stores a new done time for one reminder and commits it.
                    reminderManager.setDone(stNotificationId, newTime);
                    reminderManager.commit();
                    break;
                case 4:
                    reminderManager.resetAll();
                    break;
                case 3:
                    reminderManager.reload();
                    break;
                case 2:
                    reminderFlags = intent.getIntExtra("flags", 0);
                    id = intent.getStringExtra("id");
                    String title = intent.getStringExtra("title");
                    long time = intent.getLongExtra("date", 0);
                    int special = intent.getIntExtra("days", 0);
                    int period = intent.getIntExtra("period", 0);
                    long next_time = intent.getLongExtra("done",0);
                    // Command 2 adds a reminder from the same extras as the update path, without
                    // checking flags and without calling commit.
                    reminderManager.add(id,title,time,special,period,next_time,reminderFlags);
                    break;
            }
        }
        // Returns the superclass's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The scheduler is shut down before the manager stops, so no further periodic runs are
        // started.
        scheduler.shutdown();
        reminderManager.stop();
        super.onDestroy();
    }

    // Привязка к сервису не используется
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
