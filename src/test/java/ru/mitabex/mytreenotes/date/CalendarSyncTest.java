/*
 * Checks that CalendarSync writes a note with a date and a time as exactly one calendar event and
 * removes it again. It also checks that without a chosen calendar or the calendar permissions
 * nothing is written and a toast explains why. A fake provider registered under
 * CalendarContract.AUTHORITY keeps inserted values in a static map keyed by the event id, so the
 * asserts read exactly what CalendarSync inserted or updated.
 */
package ru.mitabex.mytreenotes.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;

@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {
    /** The calendar provider of the host: events kept by id. */
    public static class Events extends ContentProvider {
        /**
         * Static so the cases can read it directly. onCreate clears it, which happens when setUp
         * registers the provider for each case.
         */
        public static final Map<Long, ContentValues> rows = new HashMap<>();
        @Override public boolean onCreate() { rows.clear(); return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The row is keyed by the _ID that CalendarSync puts into the values, and the returned
            // URI carries the same id.
            rows.put(values.getAsLong(CalendarContract.Events._ID), values);
            return ContentUris.withAppendedId(uri, values.getAsLong(CalendarContract.Events._ID));
        }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Returns 1 only when a row with the URI's id exists, and the new values then replace
            // it whole. Otherwise it returns 0.
            return rows.containsKey(ContentUris.parseId(uri)) && rows.put(ContentUris.parseId(uri), values) != null ? 1 : 0;
        }
        @Override public int delete(Uri uri, String where, String[] args) {
            // Returns 1 when a row was removed and 0 when the id was unknown.
            return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Midnight of today, the base that the event start and end are measured from.
     */
    private final long today = DateUtils.startOfDayMillis(System.currentTimeMillis());
    private MyNote note;
    private long eventId;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Events.class, CalendarContract.AUTHORITY);
        MyNote root = new MyNote(null);
        note = root.addNote("n1", "Call Bob", "about the trip", "", 0, today, today, 0, 0, 0, 0, "");
        note.setTime("09:30");
        // The expected event id is the absolute value of the note id's hash, widened to long
        // before Math.abs.
        eventId = Math.abs((long) "n1".hashCode());
    }

    private void chooseCalendar(String id) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_scheduler_select_calendar_id", id).commit();
        MainApplication.getDataStore().reload();
    }

    @Test
    public void savingWritesOneEventAtTheReminderTimeAndDeletingRemovesIt() {
        chooseCalendar("3");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        // Two saves of the same note must leave one row that holds the newer title.
        CalendarSync.getInstance().saveEvent(note);
        note.setTitle("Call Bob today");
        CalendarSync.getInstance().saveEvent(note);

        assertEquals(1, Events.rows.size());
        ContentValues event = Events.rows.get(eventId);
        assertEquals(3, (int) event.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        // 09:30 is 570 minutes, so the start is today + 34,200,000 ms. The end is one hour later
        // at 630 minutes, today + 37,800,000 ms.
        assertEquals(today + (9 * 60 + 30) * 60000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(today + (10 * 60 + 30) * 60000L, (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals("Call Bob today", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("about the trip", event.getAsString(CalendarContract.Events.DESCRIPTION));

        CalendarSync.getInstance().deleteEvent(note);
        assertTrue(Events.rows.isEmpty());
    }

    @Test
    public void withoutACalendarOrPermissionNothingIsWritten() {
        // No calendar id is chosen yet, so the toast asks for one in the settings.
        CalendarSync.getInstance().saveEvent(note);
        assertEquals(app.getString(R.string.text_select_a_calendar_settings), ShadowToast.getTextOfLatestToast());

        // With a calendar chosen but no permission granted, both save and delete stop at the
        // permission toast and the map stays empty.
        chooseCalendar("3");
        CalendarSync.getInstance().saveEvent(note);
        CalendarSync.getInstance().deleteEvent(note);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.text_read_write_calendar_permission_is_needed)));
        assertTrue(Events.rows.isEmpty());
    }
}
