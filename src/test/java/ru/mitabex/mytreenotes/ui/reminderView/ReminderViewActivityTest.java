/*
 * Robolectric tests for ReminderViewActivity, the screen that shows one note's reminder and
 * returns a "cmd" extra of done, later or edit to its caller. setUp clears the reminder store,
 * builds a root with note n1 dated three days before today, makes n1 NoteNavigator.previousNote,
 * which the screen takes as its note, and saves a matching ReminderStore item. clickAndAnswer
 * drives the done and later dialogs by picking a day row; savedReminderDone and reminderFile then
 * read back what the screen wrote to the note database and to ReminderNotes.nrm.
 */
package ru.mitabex.mytreenotes.ui.reminderView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.date.CalendarSyncTest;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.service.ReminderStore;
import ru.mitabex.mytreenotes.service.ReminderTaskTest;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderViewActivityTest {
    /**
     * One day in milliseconds; every date in these tests is today's midnight plus or minus whole
     * days.
     */
    private static final long DAY = 86400000L;
    /**
     * Midnight of the current day, computed once per test instance, so the expected values line up
     * with the day rows the dialogs offer.
     */
    private final long today = DateUtils.startOfDayMillis(System.currentTimeMillis());
    private MyNote note;

    @Before
    public void setUp() throws Exception {
        ReminderTaskTest.freshStore();
        MyNote root = new MyNote(null);
        // Note n1 is created with a date three days before today, the same time passed to saveItem
        // below for its reminder entry.
        note = root.addNote("n1", "Call Bob", "about the trip", "", 0, today, today - 3 * DAY, 0, 0, 0, 0, "");
        note.setReminderEnabled(true);
        MainApplication.setCurrentNote(root);
        NoteNavigator.previousNote = note;
        NoteNavigator.currentNote = root;
        ReminderStore.getInstance().saveItem("n1", "Call Bob", today - 3 * DAY, 0, 0, 0, 2, 0);
    }

    /**
     * Opens the screen, clicks the given button and runs executePendingTransactions so the dialog
     * fragment can be found by tag. day is the list row checked before OK and so chooses which day
     * the answer records; the looper is idled afterwards so the result and the saving have run.
     */
    private Activity clickAndAnswer(int button, String dialogTag, int day) {
        Activity activity = Robolectric.buildActivity(ReminderViewActivity.class).setup().get();
        activity.findViewById(button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(dialogTag)).getDialog();
        dialog.getListView().setItemChecked(day, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Loads the saved database into a new root instead of reading n1 from memory, so the value
     * checked is the one written to storage.
     */
    private long savedReminderDone() {
        MyNote loaded = new MyNote(null);
        NoteStorage.getInstance().loadDatabase(loaded);
        return MyNote.findById(loaded, "n1").getReminderDone();
    }

    /**
     * Reads the reminder file from the app's files directory as UTF-8; an IOException, such as a
     * missing file, fails the test.
     */
    private String reminderFile() {
        try {
            return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ReminderNotes.nrm").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTappedNotificationOpensTheReminderScreenForItsNote() {
        // The database is saved and the in-memory tree and previousNote cleared, so MainActivity
        // has to load n1 from storage when it handles the tap.
        NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote());
        MainApplication.setCurrentNote(null);
        NoteNavigator.previousNote = null;
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id n1.hashCode(), and its content PendingIntent
        // gives the intent a tap would send.
        Intent tap = shadowOf(shadowOf(manager).getNotification("n1".hashCode()).contentIntent).getSavedIntent();

        Activity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();

        // MainActivity starts the reminder screen for a result and sets previousNote to n1 from
        // the tap.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ReminderViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("n1", NoteNavigator.previousNote.getId());

        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("cmd", "edit"));
        Intent editor;
        // Skips started intents without a component, such as implicit ones, until the explicit
        // editor intent or the end of the queue.
        do editor = shadowOf(main).getNextStartedActivity(); while (editor != null && editor.getComponent() == null);
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void doneRecordsTheChosenDayAndSavesIt() {
        // Row 2 of the done dialog records the day two days before today.
        Activity activity = clickAndAnswer(1020, "dialogDone", 2);

        // Only the day is compared, since the recorded value can carry a time of day.
        assertEquals(today - 2 * DAY, DateUtils.startOfDayMillis(note.getReminderDone()));
        assertEquals(note.getReminderDone(), savedReminderDone());
        assertTrue(reminderFile().contains("done=\"" + note.getReminderDone() + "\""));
        assertEquals("done", shadowOf(activity).getResultIntent().getStringExtra("cmd"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStoresTheChosenDayNegated() {
        // Later stores a future day as a negative value: row 1 gives tomorrow's midnight, so
        // reminderDone becomes -(today + DAY).
        Activity activity = clickAndAnswer(1030, "dialogLater", 1);

        assertEquals(-(today + DAY), note.getReminderDone());
        assertEquals(-(today + DAY), savedReminderDone());
        assertEquals("later", shadowOf(activity).getResultIntent().getStringExtra("cmd"));
    }

    @Test
    public void doneOnACalendarNoteDeletesItsEvent() {
        // Registering the CalendarSyncTest.Events provider for the calendar authority, setting
        // calendar id "3" and reloading it into the data store, and granting calendar permissions
        // let the screen write events; setCaseFlag marks n1 as a calendar note.
        Robolectric.setupContentProvider(CalendarSyncTest.Events.class, CalendarContract.AUTHORITY);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_scheduler_select_calendar_id", "3").commit();
        MainApplication.getDataStore().reload();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        note.setCaseFlag(true);

        // Later on a calendar note creates one event, and done then removes it.
        clickAndAnswer(1030, "dialogLater", 1);
        assertEquals(1, CalendarSyncTest.Events.rows.size());
        clickAndAnswer(1020, "dialogDone", 0);
        assertTrue(CalendarSyncTest.Events.rows.isEmpty());
    }

    @Test
    public void editReturnsTheEditCommandAndCloseReturnsNothing() {
        ActivityController<ReminderViewActivity> edit = Robolectric.buildActivity(ReminderViewActivity.class).setup();
        // Button 1040 returns cmd edit with RESULT_OK.
        edit.get().findViewById(1040).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit.get()).getResultCode());
        assertEquals("edit", shadowOf(edit.get()).getResultIntent().getStringExtra("cmd"));

        ActivityController<ReminderViewActivity> close = Robolectric.buildActivity(ReminderViewActivity.class).setup();
        // Button 1000 on a second instance finishes without RESULT_OK and leaves reminderDone at
        // 0.
        close.get().findViewById(1000).performClick();
        assertTrue(close.get().isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(close.get()).getResultCode());
        assertEquals(0L, note.getReminderDone());
    }

    @Test
    public void recreatedWithoutItsNoteTheScreenClosesAndDropsThePendingReminder() {
        // Without previousNote and with a saved-state bundle the screen is recreated with no note;
        // it finishes at once and removes the pending reminder id from the reminder_newintent
        // preferences.
        NoteNavigator.previousNote = null;
        SharedPreferences pending = RuntimeEnvironment.getApplication().getSharedPreferences("reminder_newintent", Context.MODE_PRIVATE);
        pending.edit().putString("keyReminderId", "n1").commit();

        ReminderViewActivity screen = Robolectric.buildActivity(ReminderViewActivity.class).setup(new Bundle()).get();
        assertTrue(screen.isFinishing());
        assertFalse(pending.contains("keyReminderId"));
    }
}
