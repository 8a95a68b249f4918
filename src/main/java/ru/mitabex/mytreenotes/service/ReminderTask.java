/*
 * Builds or clears the status-bar notifications for reminders: one per reminder and, on API 24 and
 * above, one summary per group (after, today, missed). run either walks every reminder in
 * ReminderStore (id 0, a full refresh that also stamps the last update time) or handles only the
 * reminder whose item id hashes to id. processReminder asks DateUtils for the reminder's date
 * table and slot, and showNotification turns slots 2 to 4 into a custom RemoteViews notification.
 * Notification ids and PendingIntent request codes are both the item id's hashCode, so reposting a
 * reminder replaces its earlier notification.
 */
package ru.mitabex.mytreenotes.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Date;

import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.DateUtils;

public class ReminderTask implements Runnable {
    /**
     * 0 means refresh all reminders; any other value is the hashCode of a single reminder's item
     * id.
     */
    private final int id;

    public ReminderTask(int id) {
        this.id = id;
    }

    private void processReminder(ReminderItem r) {
        Date[][] table = DateUtils.buildDateTable(r.getDate(), r.getCheckDays(), r.getPeriod(), r.getDoneTime(), r.getPeriodDays());
        int resolveId = DateUtils.resolveSlot(table, r.getDate(), r.getCheckDays(), r.getPeriod(), r.getDoneTime(), false, true);
        // Slots 2, 3 and 4 map to after, today and missed in showNotification's switch; any other
        // slot means nothing to show.
        if (resolveId >= 2 && resolveId <= 4) {
            showNotification(table, r, resolveId);
        } else if (id != 0) {
            cancelNotification(r.getItemId().hashCode());
        }
    }

    private void showNotification(Date[][] notificationTable, ReminderItem r,  int resolveId) {
        Context context = MainApplication.getAppContext();
        String description = DateUtils.describeReminder(notificationTable, r.getDate(), r.getCheckDays(), r.getPeriod(), r.getDoneTime(), 0);
        String[] sl = description.split("\n");
        String dateReminder = "";
        String comment = "";
        int timeInterval = 0;
        try {
            // Mode 2 of describeReminder is parsed as an integer; its absolute value times 2400,
            // plus the 5000 added below, becomes the ordering offset, e.g. "-3" gives 3*2400+5000
            // = 12200. A non-numeric result leaves just 5000.
            timeInterval = Integer.parseInt(DateUtils.describeReminder(notificationTable, r.getDate(), r.getCheckDays(), r.getPeriod(), r.getDoneTime(), 2));
            if (timeInterval < 0) timeInterval = timeInterval * (-1);
            timeInterval = timeInterval * 2400;
        } catch (Exception e) {
            // nothing to do
        }
        timeInterval = timeInterval + 5000;
        if (sl.length > 0) comment = sl[0];
        if (sl.length > 1) dateReminder = sl[1];
        String time = extractTime(r.getTitle());
        // Drops the last character of the first description line.
        if (comment.length() > 0) comment = comment.substring(0, comment.length()-1);
        // Default ordering offset when the title has no leading time; a time such as "09:30"
        // becomes 930 once the colon is removed.
        int showAfter = 3000;
        String noteTitle;
        if (time.length() > 0) {
            try {
                showAfter = Integer.parseInt(time.replace(":", ""));
            } catch (Exception e) {
                // nothing to do
            }
            // skip the leading "hh:mm " prefix
            noteTitle = r.getTitle().substring(Math.min(6, r.getTitle().length()), r.getTitle().length());
        } else noteTitle = r.getTitle();
        // Caps the text shown in the layout at 200 characters; the full title still goes to
        // setContentTitle.
        noteTitle = noteTitle.substring(0, Math.min(200, noteTitle.length()));
        RemoteViews rv;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rv = new RemoteViews(context.getPackageName(), R.layout.notification_item);
            // Group summary for this reminder's slot; each group reuses a fixed id (-100, -200,
            // -300), so many reminders update one summary instead of stacking.
            NotificationCompat.Builder b = new NotificationCompat.Builder(context, "ru.mitabex.mytreenotes.CHANEL_REMINDER")
                    .setSmallIcon(R.drawable.ic_notification_launcher)
                    .setShowWhen(false)
                    .setGroupSummary(true);
            // The when values only order the notifications, since setShowWhen(false) hides them:
            // today's base is highest, after comes next and missed is lowest.
            switch (resolveId) {
                case 2:  // reminder after
                    b.setColor(Color.rgb(200, 200, 0))
                    .setSubText(context.getResources().getString(R.string.word_after))
                    .setWhen(60000000 + timeInterval)
                    .setGroup("ru.mitabex.mytreenotes.EVENT_AFTER");
                    notificationManager.notify(-100, b.build());
                    break;
                case 3:  // reminder today
                    b.setColor(Color.rgb(0, 200, 0))
                    .setSubText(context.getResources().getString(R.string.word_today))
                    .setWhen(90000000)
                    .setGroup("ru.mitabex.mytreenotes.EVENT_TODAY");
                    notificationManager.notify(-200, b.build());
                    break;
                default: // reminder missed
                    // Clamping keeps the missed summary's when at 5000 or more: 30000000 -
                    // 29995000 = 5000.
                    if (timeInterval > 29995000) timeInterval = 29995000;
                    b.setColor(Color.rgb(200, 0, 0))
                    .setSubText(context.getResources().getString(R.string.word_missed))
                    .setWhen(30000000 - timeInterval)
                    .setGroup("ru.mitabex.mytreenotes.EVENT_MISSED");
                    notificationManager.notify(-300, b.build());
            }
        } else {
            // Below API 24 a different layout is used, and no summary, color or group is set.
            rv = new RemoteViews(context.getPackageName(), R.layout.notification_item_6);
        }
        rv.setTextViewText(R.id.notif_TextView_NoteText, noteTitle);
        if (time.length() == 0) rv.setViewVisibility(R.id.notif_TextView_Time, View.GONE);
        else {
            rv.setTextViewText(R.id.notif_TextView_Time, time);
            rv.setViewVisibility(R.id.notif_TextView_Time, View.VISIBLE);
        }
        rv.setTextViewText(R.id.notif_TextView_Date, dateReminder);
        rv.setTextViewText(R.id.notif_TextView_Comment, comment);


        // A throwaway TextView styled as a notification title supplies the platform's title text
        // color for the custom layout.
        TextView tv = new TextView(context);
        tv.setTextAppearance(context, android.R.style.TextAppearance_Material_Notification_Title);
        rv.setTextColor(R.id.notif_TextView_NoteText, tv.getCurrentTextColor());
        rv.setTextColor(R.id.notif_TextView_Comment, tv.getCurrentTextColor());

        NotificationCompat.Builder builder  = new NotificationCompat.Builder(context, "ru.mitabex.mytreenotes.CHANEL_REMINDER")
                    .setSmallIcon(R.drawable.ic_notification_launcher)
                    .setContentTitle(r.getTitle())
                    .setContent(rv)
                    .setShowWhen(false)
                    .setAutoCancel(false);
        // The per-reminder when also subtracts showAfter, so within a group an earlier leading
        // time gives a larger when; e.g. missed with offset 12200 and "09:30" gives
        // 30000000-12200-930 = 29986870.
        switch (resolveId) {
            case 2:  // reminder after
                rv.setImageViewResource(R.id.notif_ImageView, R.drawable.ic_reminder_big_2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_reminder_big_2))
                            .setColor(Color.rgb(200, 200, 0))
                            .setWhen(60000000 - timeInterval - showAfter)
                            .setGroup("ru.mitabex.mytreenotes.EVENT_AFTER");
                else
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_reminder_big_2))
                            .setWhen(60000000 - timeInterval - showAfter);
                break;
            case 3:  // reminder today
                rv.setImageViewResource(R.id.notif_ImageView, R.drawable.ic_reminder_big_3);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_reminder_big_3))
                            .setColor(Color.rgb(0, 200, 0))
                            .setWhen(90000000 - showAfter)
                            .setGroup("ru.mitabex.mytreenotes.EVENT_TODAY");
                else
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_reminder_big_3))
                            .setWhen(90000000 - showAfter);

                break;
            default: // reminder missed
                rv.setImageViewResource(R.id.notif_ImageView, R.drawable.ic_reminder_big_4);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_reminder_big_4))
                            .setColor(Color.rgb(200, 0, 0))
                            .setWhen(30000000 - timeInterval - showAfter)
                            .setGroup("ru.mitabex.mytreenotes.EVENT_MISSED");
                else
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_reminder_big_4))
                            .setWhen(30000000 - timeInterval - showAfter);
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("mytreenotes_reminder_id", r.getItemId());
        // Using the item id hash as request code gives each reminder its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extra when one is reused.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, r.getItemId().hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        notificationManager.notify(r.getItemId().hashCode(), builder.build());

    }

    /**
     * Collects leading digits and colons, stopping at the first other character or after six; only
     * an exact five-character run counts, so "12:30 Buy" gives "12:30" while "123:45" or "9:30 x"
     * give "". Any mix of digits and colons passes, such as "12345".
     */
    private String extractTime(String title) {
        String temp = "";
        int count = 0;
        for (int i=0; i < title.length(); i++)  {
            char c = title.charAt(i);
            if (Character.isDigit(c) || c == ':') temp = temp + c;
            else break;
            if (++count > 5) break;   // hh:mm
        }
        if (temp.length() != 5) return "";
        return temp;
    }

    private void cancelNotification(int notifyId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MainApplication.getAppContext());
        notificationManager.cancel(notifyId);
    }

    @Override
    public void run() {
        Log.d("JOBSERVICE", "run:ReminderTask ");
        // A full run clears the three summaries first, so only groups that still receive a
        // reminder in this pass get one back.
        if (id == 0) {
            ReminderScheduler.saveLastUpdateTime();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cancelNotification(-200);
                cancelNotification(-300);
                cancelNotification(-100);
            }
        }
        final ReminderStore reminderList = ReminderStore.getInstance();
        Log.d("JOBSERVICE", "run: reminderList.size() " +String.valueOf(reminderList.size()));
        for (int i=0; i < reminderList.size(); i++) {
            ReminderItem r = reminderList.getItem(i);
            // Matching by hashCode mirrors the notification id used in showNotification.
            if (id == 0 || id == r.getItemId().hashCode()) {
                processReminder(r);
            }
        }
    }

}
