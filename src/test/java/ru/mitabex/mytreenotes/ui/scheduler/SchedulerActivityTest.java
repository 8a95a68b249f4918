/*
 * Robolectric tests for SchedulerActivity, which lists notes with enabled reminders by day and
 * colours those days in a Caldroid calendar. setUp builds and saves a tree with three reminders:
 * Call Bob today, tagged work; Buy milk two days ahead inside folder Home; and Pay rent three days
 * overdue. Toolbar actions are reached by numeric view ids and context actions by menu item ids,
 * and each acts on the row at the static SchedulerActivity.selectedIndex. Helpers read the listed
 * titles without placeholder rows, the calendar fragment, the selected note and dialogs found by
 * tag.
 */
package ru.mitabex.mytreenotes.ui.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.CalendarSyncTest;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.service.ReminderTaskTest;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;
import ru.mitabex.mytreenotes.ui.share.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class SchedulerActivityTest {
    private static final long DAY = 86400000L;
    /**
     * Midnight of the current day, so the reminders fall on whole days before and after it.
     */
    private final long today = DateUtils.startOfDayMillis(System.currentTimeMillis());
    private MyNote call;

    @Before
    public void setUp() throws Exception {
        ReminderTaskTest.freshStore();
        MyNote root = new MyNote(null);
        // call is kept as a field because several tests compare the selected or handed-over note
        // against it.
        call = root.addNote("call", "Call Bob", "", "", 0, today, today, 0, 0, 0, 0, "");
        call.setTags("work");
        MyNote folder = root.addNote("folder", "Home", "", "", 0, today, 0, 0, 0, 0, 0, "");
        // milk is nested under folder, so listing and goto have to find reminders below the top
        // level.
        folder.addNote("milk", "Buy milk", "", "", 0, today, today + 2 * DAY, 5, 0, 0, 0, "");
        root.addNote("rent", "Pay rent", "", "", 0, today, today - 3 * DAY, 0, 0, 0, 0, "");
        // Only these three get reminders enabled; folder has none and is not listed.
        for (MyNote note : new MyNote[]{call, MyNote.findById(root, "milk"), MyNote.findById(root, "rent")})
            note.setReminderEnabled(true);
        MainApplication.setCurrentNote(root);
        // Saved so the database holds the same notes as memory when the screen starts.
        NoteStorage.getInstance().saveDatabase(root);
    }

    private Activity start() {
        return Robolectric.buildActivity(SchedulerActivity.class).setup().get();
    }

    /**
     * Placeholder entries carry no note and are skipped; the others are collected in adapter
     * order.
     */
    private List<String> listedTitles(Activity activity) {
        ListView list = activity.findViewById(R.id.listViewEvents);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SchedulerEntry entry = (SchedulerEntry) list.getAdapter().getItem(i);
            if (!entry.placeholder) titles.add(entry.note.getTitle());
        }
        return titles;
    }

    /**
     * The calendar lives in the support fragment manager, while dialog() uses the framework
     * manager.
     */
    private static CaldroidFragment calendar(Activity activity) {
        return (CaldroidFragment) ((SchedulerActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.sched_LL_caldroid);
    }

    /**
     * Reads the row at the static selectedIndex, the same index the screen's actions use.
     */
    private static MyNote selectedNote(Activity activity) {
        return ((SchedulerEntry) ((ListView) activity.findViewById(R.id.listViewEvents))
                .getAdapter().getItem(SchedulerActivity.selectedIndex)).note;
    }

    /**
     * executePendingTransactions makes a dialog fragment that was just shown findable by tag.
     */
    private AlertDialog dialog(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void listsRemindersByDayAndColoursTheirDaysInTheCalendar() {
        Activity activity = start();
        // Ascending by date: overdue rent, today's call, then milk two days ahead.
        assertEquals(List.of("Pay rent", "Call Bob", "Buy milk"), listedTitles(activity));

        // Button 3005 shows the calendar.
        activity.findViewById(3005).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sched_LL_caldroid).getVisibility());
        CaldroidFragment calendar = calendar(activity);
        // Caldroid keys its background map by date4j DateTime, so the dates are converted the same
        // way before lookup; the overdue day has the missed colour and the future day the upcoming
        // colour.
        DateTime missed = CalendarHelper.convertDateToDateTime(new Date(today - 3 * DAY));
        DateTime upcoming = CalendarHelper.convertDateToDateTime(new Date(today + 2 * DAY));
        assertEquals(ContextCompat.getColor(activity, R.color.schedulerBackgroundGroupByDate_missed),
                ((ColorDrawable) calendar.getBackgroundForDateTimeMap().get(missed)).getColor());
        assertEquals(ContextCompat.getColor(activity, R.color.schedulerBackgroundGroupByDate_upcoming),
                ((ColorDrawable) calendar.getBackgroundForDateTimeMap().get(upcoming)).getColor());
    }

    @Test
    public void tappingADayOfTheNeighbouringMonthPagesToItAcrossTheYear() {
        Calendar day = Calendar.getInstance();
        int year = day.get(Calendar.YEAR);
        // clear() drops the time fields, so newYear is midnight of 1 January next year.
        day.clear();
        day.set(year + 1, Calendar.JANUARY, 1);
        Date newYear = day.getTime();
        MyNote party = MainApplication.getCurrentNote().addNote("party", "Party", "", "", 0, today, newYear.getTime(), 0, 0, 0, 0, "");
        party.setReminderEnabled(true);
        NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote());
        Activity activity = start();
        activity.findViewById(3005).performClick();
        CaldroidFragment calendar = calendar(activity);
        day.set(year, Calendar.DECEMBER, 15);
        // On 15 December the calendar shows month 12 of this year, so 1 January lies in the
        // neighbouring month.
        calendar.moveToDate(day.getTime());
        assertEquals(12, calendar.getMonth());

        // Selecting a day of the next month pages to January of next year, across the year
        // boundary, and selects the party reminder.
        calendar.getCaldroidListener().onSelectDate(newYear, null);
        assertEquals(List.of(1, year + 1), List.of(calendar.getMonth(), calendar.getYear()));
        assertEquals(party, selectedNote(activity));

        day.set(year, Calendar.DECEMBER, 31);
        // 31 December pages back to December, and 30 November then pages to November, so a day
        // outside the shown month pages to it in both directions.
        calendar.getCaldroidListener().onSelectDate(day.getTime(), null);
        assertEquals(List.of(12, year), List.of(calendar.getMonth(), calendar.getYear()));
        day.set(year, Calendar.NOVEMBER, 30);
        calendar.getCaldroidListener().onSelectDate(day.getTime(), null);
        assertEquals(List.of(11, year), List.of(calendar.getMonth(), calendar.getYear()));
    }

    @Test
    public void theFilterNarrowsTheListAndIsKeptInTheHistory() {
        Activity activity = start();
        // Button 3006 opens the filter dialog, shown with an empty tag.
        activity.findViewById(3006).performClick();
        AlertDialog filter = dialog(activity, "");
        ((EditText) filter.findViewById(R.id.schedulerFilter_edittext_tags)).setText("wor");
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Call Bob"), listedTitles(activity));
        // The history is stored in filter_settings under key_history, with the filter text in
        // quotes.
        String history = activity.getSharedPreferences("filter_settings", 0).getString("key_history", "");
        assertTrue(history.contains("\"wor\""));

        activity.findViewById(3008).performClick();
        AlertDialog historyDialog = dialog(activity, "dialogHistory");
        // Choosing item 1 of the history list brings all three reminders back.
        shadowOf(historyDialog.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, listedTitles(activity).size());
    }

    @Test
    public void doneMarksTheSelectedReminderAndEditOrGotoHandItOver() {
        Activity activity = start();
        // Call Bob is selected when the screen opens.
        assertEquals("Call Bob", selectedNote(activity).getTitle());

        // Button 3001 starts EditActivity with cmd edit and hands the note over through
        // previousNote.
        activity.findViewById(3001).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("cmd"));
        assertEquals(call, NoteNavigator.previousNote);

        // Button 3004 asks in dialogDone; OK without picking a row records today.
        activity.findViewById(3004).performClick();
        AlertDialog done = dialog(activity, "dialogDone");
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today, DateUtils.startOfDayMillis(call.getReminderDone()));

        // Index 5 counts placeholder rows too and points at Buy milk here; menu item 102 returns
        // cmd goto with that note's id.
        SchedulerActivity.selectedIndex = 5;
        activity.onContextItemSelected(new RoboMenuItem(102));
        assertEquals("goto", shadowOf(activity).getResultIntent().getStringExtra("cmd"));
        assertEquals("milk", shadowOf(activity).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void exportAndShareActOnTheSelectedReminder() {
        // The Events provider registered for the calendar authority, calendar id "3" reloaded into
        // the data store and the granted permissions let the export write events.
        Robolectric.setupContentProvider(CalendarSyncTest.Events.class, CalendarContract.AUTHORITY);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_scheduler_select_calendar_id", "3").commit();
        MainApplication.getDataStore().reload();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Activity activity = start();

        activity.findViewById(3007).performClick();
        // The exported event row is keyed by the absolute hash of the note id "call".
        assertTrue(CalendarSyncTest.Events.rows.containsKey(Math.abs((long) "call".hashCode())));
        // Menu item 103 starts ShareActivity for the selected note.
        activity.onContextItemSelected(new RoboMenuItem(103));
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(call, NoteNavigator.previousNote);
    }

    @Test
    public void theDescendingSortOrderListsTheLatestFirst() {
        // Sort preference "1" reverses the order; it is reloaded into the data store before the
        // screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_scheduler_sort", "1").commit();
        MainApplication.getDataStore().reload();
        assertEquals(List.of("Buy milk", "Call Bob", "Pay rent"), listedTitles(start()));
    }
}
