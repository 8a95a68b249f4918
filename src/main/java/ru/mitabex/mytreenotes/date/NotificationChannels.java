/*
 * Registers the reminder and archive notification channels whenever the wrapper is built around a
 * context; before Android O nothing is created.
 */
package ru.mitabex.mytreenotes.date;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import ru.mitabex.mytreenotes.R;

public class NotificationChannels extends ContextWrapper {

    public NotificationChannels(Context base) {
        super(base);
        createChannels();
    }

    /**
     * Both channels turn vibration off and hide content on a locked screen. Reminders get low
     * importance and a yellow light, archives default importance and a red one. Notifications must
     * name these exact ID strings to land in the channels, and the visible channel names come from
     * string resources.
     */
    private void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // No channel is created when the notification service is unavailable.
            if (notificationManager == null) return;

            CharSequence reminder = getResources().getText(R.string.pref_title_note_reminder_settings);
            NotificationChannel channelReminder = new NotificationChannel(
                    "ru.mitabex.mytreenotes.CHANEL_REMINDER", reminder, NotificationManager.IMPORTANCE_LOW);
            channelReminder.enableLights(true);
            channelReminder.setLightColor(Color.YELLOW);
            channelReminder.enableVibration(false);
            channelReminder.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(channelReminder);

            CharSequence archives = getResources().getText(R.string.pref_cat_key_archives_settings_title);
            NotificationChannel channelArchives = new NotificationChannel(
                    "ru.mitabex.mytreenotes.CHANEL_ARCHIVES", archives, NotificationManager.IMPORTANCE_DEFAULT);
            channelArchives.enableLights(true);
            channelArchives.setLightColor(Color.RED);
            channelArchives.enableVibration(false);
            channelArchives.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(channelArchives);

        }
    }
}
