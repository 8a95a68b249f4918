/*
 * Offers the device's calendars as a list preference whose stored value is a calendar _id, or "-1"
 * for none. Opening the dialog checks read and then write calendar permission through the attached
 * activity. While either permission is missing, the list holds only the none option and that
 * permission is requested. With both granted, loadCalendars queries the calendar provider and
 * rebuilds the entries, keeping the stored choice selected if it still exists.
 */
package ru.mitabex.mytreenotes.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ru.mitabex.mytreenotes.R;

public class DynamicPreferenceSelectCalendar extends ListPreference {
    /**
     * Must be set through setActivity before the dialog opens; the permission checks, toasts and
     * requests all use it.
     */
    Activity activity = null;
    /**
     * Request codes passed to requestPermissions, so the activity's result callback can tell read
     * requests from write requests.
     */
    private final int readCalendarRequestCode = 4021;
    private final int writeCalendarRequestCode = 4022;

    public DynamicPreferenceSelectCalendar(Context context) {
        super(context);
    }

    public DynamicPreferenceSelectCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getEntry() {
        return super.getEntry();
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the choices with a single option: value "-1" with the not-set label.
     */
    private void setNoCalendarEntry() {
        CharSequence[] noCalendarEntry = new CharSequence[1];
        noCalendarEntry[0] = "-1";
        CharSequence[] noCalendarEntryValues = new CharSequence[1];
        noCalendarEntryValues[0] = getContext().getResources().getString(R.string.pref_title_note_image_path_not_set);
        setEntries(noCalendarEntryValues);
        setEntryValues(noCalendarEntry);
    }

    private ListAdapter createAdapter() {
        return new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice);
    }

    public void loadCalendars() {
        Cursor calendarCursor = null;
        try {
            ContentResolver contentResolver = getContext().getContentResolver();
            // Asks the calendar provider for the id, account name and display name of every
            // calendar.
            Uri uri = Uri.parse("content://com.android.calendar/calendars");
            calendarCursor = contentResolver.query(uri, new String[]{
                    "_id",
                    "account_name",
                    "calendar_displayName"
            }, null, null, null);
            // A null cursor means the provider could not be queried, so the list falls back to the
            // none option.
            if (calendarCursor == null) {
                setNoCalendarEntry();
                return;
            }
            String name;
            calendarCursor.moveToFirst();
            // The arrays are one longer than the row count because index 0 is reserved for the
            // none option.
            CharSequence[] entryValues = new CharSequence[calendarCursor.getCount() + 1];
            entryValues[0] = "-1";
            CharSequence[] entries = new CharSequence[calendarCursor.getCount() + 1];
            entries[0] = getContext().getResources().getString(R.string.pref_title_note_image_path_not_set);
            int selectedIndex = -1;
            for (int i = 1; i < entryValues.length; i++) {
                entryValues[i] = calendarCursor.getString(0);
                // The label is the account name, with the display name added in parentheses on a
                // new line when they differ; for example, account "home" and calendar "Work" give
                // "home\n(Work)".
                name = calendarCursor.getString(1);
                if (!name.equals(calendarCursor.getString(2))) {
                    name += "\n(" + calendarCursor.getString(2) + ")";
                }
                entries[i] = name;
                // Remembers the row whose id equals the stored value, so it stays selected after
                // the rebuild.
                if ((getValue() != null) && getValue().equals(entryValues[i].toString())) {
                    selectedIndex = i;
                }
                calendarCursor.moveToNext();
            }
            calendarCursor.close();
            setEntries(entries);
            setEntryValues(entryValues);
            // If the stored id is gone, selection falls back to index 0, the none option.
            if (selectedIndex >= 0) {
                setValueIndex(selectedIndex);
            } else {
                setValueIndex(0);
            }
        } catch (Exception e) {
            if (calendarCursor != null && !calendarCursor.isClosed()) {
                calendarCursor.close();
            }
            setNoCalendarEntry();
        }
    }

    /**
     * Shows a long toast when the permission is missing, so callers need not tell the user
     * themselves.
     */
    public boolean hasReadCalendarPermission() {
        boolean hasPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            Toast.makeText(activity, R.string.text_read_write_calendar_permission_is_needed, Toast.LENGTH_LONG).show();
        }
        return hasPermission;
    }

    public void requestReadCalendarPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR}, readCalendarRequestCode);
    }

    public boolean hasWriteCalendarPermission() {
        boolean hasPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            Toast.makeText(activity, R.string.text_read_write_calendar_permission_is_needed, Toast.LENGTH_LONG).show();
        }
        return hasPermission;
    }

    public void requestWriteCalendarPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR}, writeCalendarRequestCode);
    }

    /**
     * Read is checked before write. A missing permission shows the none option and requests only
     * that permission, so reopening after granting moves on to the next check, and calendars load
     * only when both are granted.
     */
    @Override
    protected View onCreateDialogView() {
        ListView listView = new ListView(getContext());
        ListAdapter adapter = createAdapter();
        listView.setAdapter(adapter);
        if (!hasReadCalendarPermission()) {
            setNoCalendarEntry();
            requestReadCalendarPermission();
        } else if (!hasWriteCalendarPermission()) {
            setNoCalendarEntry();
            requestWriteCalendarPermission();
        } else {
            loadCalendars();
        }
        return listView;
    }
}
