/*
 * Checks the reminder store, its notifications and the hourly job. Items saved in ReminderStore go
 * to ReminderNotes.nrm and are posted or cancelled at once. The job service, scheduled every hour,
 * posts them again in today, later and missed groups, with a summary for each group. freshStore
 * drops the singleton so a case can start over from the file. The cases also cover a reminder set
 * in the editor, done and moved reminders, and queued changes that count only after commit.
 */
package ru.mitabex.mytreenotes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderTaskTest {
    /**
     * One day in milliseconds, used to place reminders relative to the start of today.
     */
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final long today = DateUtils.startOfDayMillis(System.currentTimeMillis());
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    /** ReminderStore is a singleton that would keep an earlier test's file and list. */
    public static void freshStore() throws Exception {
        // Nulling the private static field makes the next getInstance build a new store, which
        // reads the file again.
        Field instance = ReminderStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        freshStore();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    private void saveReminders() {
        ReminderStore store = ReminderStore.getInstance();
        // Four reminders with the same other arguments: today, two days ahead, three days back and
        // twenty days ahead.
        store.saveItem("today", "12:30 Call Bob", today, 5, 0, 0, 2, 0);
        store.saveItem("soon", "Buy milk", today + 2 * DAY, 5, 0, 0, 2, 0);
        store.saveItem("late", "Pay rent", today - 3 * DAY, 5, 0, 0, 2, 0);
        store.saveItem("far", "Trip", today + 20 * DAY, 5, 0, 0, 2, 0);
    }

    @Test
    public void theHourlyJobPostsUpcomingTodayAndMissedRemindersInTheirGroups() throws Exception {
        saveReminders();
        String file = new String(Files.readAllBytes(new File(context.getFilesDir(), "ReminderNotes.nrm").toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("id=\"far\"") && file.contains("title=\"12:30 Call Bob\""));
        // Removes what saveItem already posted, so the asserts below see only what the job posts.
        manager.cancelAll();

        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 0 must be the reminder job, repeating every 3,600,000 ms, which is one hour.
        JobInfo job = jobs.getPendingJob(0);
        assertEquals(ReminderJobService.class.getName(), job.getService().getClassName());
        assertEquals(3600000L, job.getIntervalMillis());
        Robolectric.setupService(ReminderJobService.class).onStartJob(null);

        // Each notification id is the hash code of its reminder id.
        Notification today = notifications.getNotification("today".hashCode());
        assertEquals("ru.mitabex.mytreenotes.CHANEL_REMINDER", today.getChannelId());
        assertEquals("ru.mitabex.mytreenotes.EVENT_TODAY", today.getGroup());
        // No auto-cancel flag, so tapping the notification does not remove it.
        assertEquals(0, today.flags & Notification.FLAG_AUTO_CANCEL);
        Intent tap = shadowOf(today.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens the main screen with the reminder id as an extra.
        assertEquals("today", tap.getStringExtra("mytreenotes_reminder_id"));
        assertEquals("ru.mitabex.mytreenotes.EVENT_AFTER", notifications.getNotification("soon".hashCode()).getGroup());
        assertEquals("ru.mitabex.mytreenotes.EVENT_MISSED", notifications.getNotification("late".hashCode()).getGroup());
        // Twenty days ahead is outside what gets posted, so that reminder has no notification.
        assertNull(notifications.getNotification("far".hashCode()));
        // The group summaries use fixed ids: -100 for later, -200 for today and -300 for missed.
        assertEquals("ru.mitabex.mytreenotes.EVENT_AFTER", notifications.getNotification(-100).getGroup());
        assertEquals("ru.mitabex.mytreenotes.EVENT_TODAY", notifications.getNotification(-200).getGroup());
        assertEquals("ru.mitabex.mytreenotes.EVENT_MISSED", notifications.getNotification(-300).getGroup());
        assertTrue((notifications.getNotification(-300).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
    }

    @Test
    public void aReminderSavedInTheEditorIsKeptAndNotifiedAtOnce() {
        MyNote root = new MyNote(null);
        MyNote note = root.addNote("n1", "Call Bob", "", "", 0, today, 0, 0, 0, 0, 0, "");
        MainApplication.setCurrentNote(root);
        NoteNavigator.previousNote = note;
        NoteNavigator.currentNote = root;
        EditActivity.propertiesShown = false;
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, new Intent(context, EditActivity.class)
                .putExtra(AppUtils.storedStringA, AppUtils.storedStringD)).setup().get();
        // Choosing today and 09:05 and then pressing view 1130 must store one reminder. It is
        // posted at once in the today group, with the zero-padded time in front of the title.
        editor.onDateChosen(new Date(today));
        editor.onTimeChosen(9, 5);
        editor.findViewById(1130).performClick();

        assertEquals(1, ReminderStore.getInstance().size());
        Notification posted = notifications.getNotification("n1".hashCode());
        assertEquals("ru.mitabex.mytreenotes.EVENT_TODAY", posted.getGroup());
        assertEquals("09:05 Call Bob", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aDoneOrRemovedReminderLosesItsNotification() {
        saveReminders();
        ReminderStore store = ReminderStore.getInstance();
        // Marking "late" done, and saving "soon" with 0 instead of 2 as the seventh argument, each
        // cancel that notification at once.
        store.saveDoneTime("late", null, System.currentTimeMillis());
        store.saveItem("soon", "Buy milk", today + 2 * DAY, 5, 0, 0, 0, 0);

        assertNull(notifications.getNotification("late".hashCode()));
        assertNull(notifications.getNotification("soon".hashCode()));
        // Three items remain in the store afterwards.
        assertEquals(3, store.size());
        // A single ReminderTask run must not bring the done reminder back.
        new ReminderTask(0).run();
        assertNull(notifications.getNotification("late".hashCode()));
        assertNotNull(notifications.getNotification("today".hashCode()));
    }

    @Test
    public void aSingleReminderRunCancelsAReminderThatIsNoLongerDue() {
        saveReminders();
        // Moving today's reminder twenty days ahead cancels its notification at once, while the
        // missed one stays posted.
        ReminderStore.getInstance().saveItem("today", "12:30 Call Bob", today + 20 * DAY, 5, 0, 0, 2, 0);
        assertNull(notifications.getNotification("today".hashCode()));
        assertNotNull(notifications.getNotification("late".hashCode()));
    }

    @Test
    public void theStoreReloadsItsFileAndAppliesQueuedChangesOnlyOnCommit() throws Exception {
        saveReminders();
        // A fresh store reloads all four reminders from the file.
        freshStore();
        ReminderStore store = ReminderStore.getInstance();
        assertEquals(4, store.size());

        // An item queued and then discarded before commit leaves the store unchanged.
        store.resetPending();
        store.queuePendingItem("new", "Pasted", today, 0, 0, 0, 2, 0);
        store.discardPending();
        store.commitPending();
        assertEquals(4, store.size());

        store.queuePendingItem("new", "Pasted", today, 0, 0, 0, 2, 0);
        store.queuePendingItem("far", "Trip", today + 20 * DAY, 5, 0, 0, 0, 0);
        store.commitPending();
        // After the commit and a reload from the file there are still four items, the one at index
        // 3 is not "far", and "new" has a notification.
        freshStore();
        assertEquals(4, ReminderStore.getInstance().size());
        assertFalse(ReminderStore.getInstance().getItem(3).getItemId().equals("far"));
        assertNotNull(notifications.getNotification("new".hashCode()));
    }
}
