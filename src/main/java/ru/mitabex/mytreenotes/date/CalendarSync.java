/*
 * Mirrors notes that have reminders into the device calendar chosen in settings, using one
 * calendar event per note. Both saveEvent and deleteEvent derive the event row id from the note's
 * id hash and act only when a calendar is set and both calendar permissions are held.
 * computeEventTime picks the reminder day from the table DateUtils builds, then applies the note's
 * "HH:MM" time. Every permission or provider failure is shown as a Toast, never thrown.
 */
package ru.mitabex.mytreenotes.date;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class CalendarSync {
    private static CalendarSync instance;

    /**
     * Lazily creates a single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public static synchronized CalendarSync getInstance() {
        if (instance == null) {
            instance = new CalendarSync();
        }
        return instance;
    }

    private CalendarSync() {
    }

    /**
     * Both permission checks show the same long Toast when the permission is missing, so a caller
     * only needs the boolean.
     */
    public boolean checkReadCalendarPermission() {
        boolean result = (androidx.core.content.ContextCompat.checkSelfPermission(MainApplication.getAppContext(),
                Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED);

        if (!result)
            Toast.makeText(MainApplication.getAppContext(),
                    R.string.text_read_write_calendar_permission_is_needed, Toast.LENGTH_LONG).show();

        return result;
    }

    public boolean checkWriteCalendarPermission() {
        boolean result = (androidx.core.content.ContextCompat.checkSelfPermission(MainApplication.getAppContext(),
                Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED);

        if (!result)
            Toast.makeText(MainApplication.getAppContext(),
                    R.string.text_read_write_calendar_permission_is_needed, Toast.LENGTH_LONG).show();

        return result;
    }

    /**
     * Returns 0 for a note without a reminder date, and otherwise the start time of the event in
     * epoch milliseconds.
     */
    public long computeEventTime(MyNote data) {
        if (data.hasReminderDate()) {
            Date[][] dataTable = DateUtils.buildDateTable(
                    data.getReminderDate(),
                    data.getReminderCheckDays(),
                    data.getReminderPeriod(),
                    data.getReminderDone(),
                    data.getRepeatDays()
            );

            Calendar calendar = Calendar.getInstance();
            DateUtils.clearTimeFields(calendar);

            long reminderDone = data.getReminderDone();
            // The sign of reminderDone marks its state, while its absolute value is the time; with
            // the time fields cleared, timeDone is midnight of that day.
            calendar.setTime((reminderDone < 0) ? DateUtils.toDate(reminderDone * -1) : DateUtils.toDate(reminderDone));
            DateUtils.clearTimeFields(calendar);
            long timeDone = calendar.getTimeInMillis();

            Date reminder;
            // The row is chosen from reminderDone: 0 uses the previous occurrence, a negative
            // value uses the current one, and a positive value with a repeat period uses the
            // previous occurrence if the done day is earlier than that occurrence's "before" date,
            // otherwise the next one. Without a period, the current occurrence is used.
            if (reminderDone == 0) {
                reminder = dataTable[DateUtils.rowPrevious][DateUtils.colAt];
            } else if (reminderDone < 0) {
                reminder = dataTable[DateUtils.rowCurrent][DateUtils.colAt];
            } else if (data.getReminderPeriod() > 0) {
                if (timeDone < dataTable[DateUtils.rowPrevious][DateUtils.colBefore].getTime()) {
                    reminder = dataTable[DateUtils.rowPrevious][DateUtils.colAt];
                } else {
                    reminder = dataTable[DateUtils.rowNext][DateUtils.colAt];
                }
            } else {
                reminder = dataTable[DateUtils.rowCurrent][DateUtils.colAt];
            }

            int hour = 0;
            int minute = 0;

            if (data.hasTime()) {
                String time = data.getTime();
                // Only the exact "HH:MM" form is parsed: "08:30" gives hour 8 and minute 30. Any
                // other length or a parse error leaves the event at midnight.
                if (time.length() == 5) {
                    try {
                        hour = Integer.valueOf(time.substring(0, 2));
                        minute = Integer.valueOf(time.substring(3, 5));
                    } catch (Exception e) {
                        hour = 0;
                        minute = 0;
                    }
                }
            }

            calendar.setTime(reminder);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            return calendar.getTimeInMillis();
        }

        return 0;
    }

    public void deleteEvent(MyNote data) {
        AppPreferences appSettings = MainApplication.getDataStore();

        final Context context = MainApplication.getAppContext();
        // A negative calendar id means none is selected, and in that case deletion returns without
        // any message.
        if (appSettings.getCalendarId() < 0) return;

        // && stops at the first missing permission, so only one permission Toast appears.
        if (checkReadCalendarPermission() &&
                checkWriteCalendarPermission()) {
            try {
                // Flipping the sign of the id's hash makes the same note map to the same event row
                // each time, for example a hash of -12345 gives row 12345; saveEvent uses the same
                // rule.
                int id = data.getId().hashCode();
                if (id < 0) id *= -1;

                Uri eventTableUri = CalendarContract.Events.CONTENT_URI;
                Uri eventUri = ContentUris.withAppendedId(eventTableUri, id);
                ContentResolver contentResolver = context.getContentResolver();
                contentResolver.delete(eventUri, null, null);

            } catch (Exception ex) {
                Toast.makeText(context, context.getResources().getString(R.string.word_error) +
                        ": " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void saveEvent(MyNote data) {
        AppPreferences appSettings = MainApplication.getDataStore();

        final Context context = MainApplication.getAppContext();

        // If no calendar is selected or a permission is missing, the else branch asks the user to
        // choose a calendar in settings.
        if (appSettings.getCalendarId() >= 0 &&
                checkReadCalendarPermission() &&
                checkWriteCalendarPermission()) {
            try {
                Calendar startTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();

                int id = data.getId().hashCode();
                if (id < 0) id *= -1;

                long eventTime = computeEventTime(data);
                startTime.setTimeInMillis(eventTime);
                endTime.setTimeInMillis(eventTime);

                // A timed note becomes a one-hour event; a note without a time lasts from midnight
                // to 23:59:59 of the same day.
                if (data.hasTime()) {
                    endTime.add(Calendar.HOUR_OF_DAY, 1);
                } else {
                    endTime.set(Calendar.HOUR_OF_DAY, 23);
                    endTime.set(Calendar.MINUTE, 59);
                    endTime.set(Calendar.SECOND, 59);
                }

                final String timeZone = TimeZone.getDefault().getID();

                // When either the title or the text is empty, the short title becomes the event
                // title and no description is set; otherwise the title is the title and the text
                // is the description.
                boolean titleAdd = (data.getTitle().length() == 0) || (data.getValue().length() == 0);

                ContentResolver contentResolver = context.getContentResolver();

                ContentValues event = new ContentValues();
                event.put(CalendarContract.Events.CALENDAR_ID, appSettings.getCalendarId());
                // The explicit _ID lets update find this note's event, and lets insert create the
                // event under that same id.
                event.put(CalendarContract.Events._ID, id);
                event.put(CalendarContract.Events.DTSTART, startTime.getTimeInMillis());
                event.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());
                event.put(titleAdd ? CalendarContract.Events.TITLE : CalendarContract.Events.DESCRIPTION,
                        titleAdd ? data.getShortTitle() : data.getValue());
                if (!titleAdd) {
                    event.put(CalendarContract.Events.TITLE, data.getTitle());
                }
                event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);

                int rows = contentResolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id),
                        event, null, null);
                // Zero updated rows means the event does not exist yet, so it is inserted with the
                // same values.
                if (rows == 0) {
                    contentResolver.insert(CalendarContract.Events.CONTENT_URI, event);
                }
            } catch (Exception ex) {
                Toast.makeText(context, context.getResources().getString(R.string.word_error) +
                        ": " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.text_select_a_calendar_settings,
                            Toast.LENGTH_LONG).show();
        }
    }
}
