/*
 * Runs the scheduled backup, either through the main screen's resume or through a direct
 * BackupCreator call, and checks the files it leaves behind. setUp saves a one-note database and
 * works out today's slot number. settings writes the backup preferences and reloads the data
 * store, and slot looks up today's backup file by the end of its name. The cases cover the
 * begin-day slot in visible memory, the three-hour gap before a daily copy, a custom folder, a
 * drive folder set through a system property, and the error notification when the chosen location
 * has no storage.
 */
package ru.mitabex.mytreenotes.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.mitabex.mytreenotes.ui.backupFileRestore.BackupFileRestoreActivityTest.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.ui.baseFileRestore.BaseFileRestoreActivityTest;
import ru.mitabex.mytreenotes.ui.settings.FragmentPreferences;

/** The scheduled backup that the main screen starts when it resumes. */
@RunWith(RobolectricTestRunner.class)
public class BackupCreatorTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * The main database file that every backup must copy byte for byte.
     */
    private File database;
    /**
     * Today's slot number, with Monday as 1 and Sunday as 7. It forms the name endings backup<day>
     * and backup<day>b.
     */
    private int day;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        storageOfThisTest();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        MyNote root = new MyNote(null);
        MyNote note = new MyNote();
        note.setId(MyNote.generateId());
        note.setTitle("Kept");
        root.addChildBottom(note);
        NoteStorage.isCreatingDefault = false;
        // saveDatabase must succeed, or no case below has a database file to back up.
        assertTrue(NoteStorage.getInstance().saveDatabase(root));
        database = new File(app.getFilesDir(), "MyTreeNotes.mtnt");
        // DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday. Subtracting 1 and mapping 0 to 7
        // gives Monday as 1 through Sunday as 7: Sunday gives 1-1=0, which becomes 7, and
        // Wednesday gives 4-1=3.
        int d = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        day = d == 0 ? 7 : d;
    }

    /**
     * Grants the storage permission and mounts this test's external storage. StoragePaths keeps
     * the folders it found for a minute, which would point at an earlier test's folders.
     */
    public static void storageOfThisTest() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Zeroing the three static timestamps through reflection makes the cached folders older
        // than any minute, so the next StoragePaths call does not reuse them.
        for (String name : new String[]{"internalPathTime", "externalPathTime", "secondaryPathTime"}) {
            Field field = StoragePaths.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setLong(null, 0L);
        }
    }

    private void settings(String location, boolean beginDay, boolean daily) {
        // commit writes synchronously, and the data store reload makes the app see the new values
        // before any backup runs.
        prefs.edit().putString("pref_key_archives_location", location)
                .putBoolean("pref_key_archives_begin_day", beginDay)
                .putBoolean("pref_key_archives_daily", daily).commit();
        MainApplication.getDataStore().reload();
    }

    /** The main screen starts and comes back to the front, as after the start screen. */
    private MainActivity resumeMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup already resumes once. The extra pause and resume repeat the return to the front,
        // and idling the main looper runs the posted work so the backup has happened before the
        // asserts.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The backup of a slot made today: "<date pattern>_backup<d>[b].mtnt". */
    private File slot(String folder, String slotName) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // listFiles gives null for a missing folder, and then no slot is found.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File f : files) {
                // The name must start with today's yyyyMMdd and end with "_" plus the slot. So
                // slot "backup3b.mtnt" matches a name ending "_backup3b.mtnt", while slot
                // "backup3.mtnt" does not match that file.
                if (f.getName().startsWith(today) && f.getName().endsWith("_" + slotName)) return f;
            }
        }
        return null;
    }

    @Test
    public void resumeCopiesTheDatabaseToTheBeginDaySlotAndReplacesTheOldCopy() throws Exception {
        settings("2", true, true);     // visible memory
        String folder = StoragePaths.getBackupPath();
        // Older copies sit in today's begin-day slot and today's daily slot. Their zero bytes
        // differ from the database, so a matching copy proves a fresh write.
        File old = new File(folder, "20200101_0000_backup" + day + "b.mtnt");
        File dailySlot = new File(folder, "20200101_0000_backup" + day + ".mtnt");
        Files.write(old.toPath(), new byte[100]);
        Files.write(dailySlot.toPath(), new byte[100]);

        resumeMainScreen();

        File backup = slot(folder, "backup" + day + "b.mtnt");
        assertNotNull(backup);
        assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(backup.toPath()));
        // The new begin-day copy replaces the old file of the same slot, while the daily slot's
        // file stays.
        assertFalse(old.exists());
        assertTrue(dailySlot.exists());
        assertTrue(prefs.getLong("pref_key_archives_time_begin_day", 0) > 0);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A successful backup posts no error notification under id 90001.
        assertNull(shadowOf(nm).getNotification(90001));
    }

    @Test
    public void dailyBackupWaitsThreeHoursAfterTheLastOne() {
        settings("2", true, true);
        String folder = StoragePaths.getBackupPath();
        long now = System.currentTimeMillis();
        // The begin-day backup was one minute ago and the daily one four hours ago, so the daily
        // copy still has to wait.
        prefs.edit().putLong("pref_key_archives_time_begin_day", now - 60_000)
                .putLong("pref_key_archives_time_daily", now - 4 * 3600_000L).commit();
        // The listener fails the case if a backup that runs reports false.
        BackupCreator.BackupListener listener = new BackupCreator.BackupListener() {
            @Override public void onBackupComplete(boolean result) { assertTrue(result); }
            @Override public void onBackupFailed() { }
        };
        new BackupCreator(app, listener).runScheduledBackup();
        assertNull(slot(folder, "backup" + day + ".mtnt"));

        // Once the begin-day time is also four hours back, the daily copy is made and no begin-day
        // copy is added.
        prefs.edit().putLong("pref_key_archives_time_begin_day", now - 4 * 3600_000L).commit();
        new BackupCreator(app, listener).runScheduledBackup();
        assertNotNull(slot(folder, "backup" + day + ".mtnt"));
        assertNull(slot(folder, "backup" + day + "b.mtnt"));
    }

    @Test
    public void customFolderTakesTheBackupInADeviceFolder() {
        File custom = new File(app.getCacheDir(), "myBackups");
        // The custom path is written before settings commits location "4". The backup then lands
        // in the folder from AppUtils.deviceFolderName(true) appended to that path.
        prefs.edit().putString("pref_key_archives_path_custom", custom.getPath()).commit();
        settings("4", true, false);
        resumeMainScreen();
        assertNotNull(slot(custom.getPath() + AppUtils.deviceFolderName(true), "backup" + day + "b.mtnt"));
    }

    @Test
    public void driveBackupGoesToTheDeviceFolder() throws Exception {
        settings("1", true, false);
        MainApplication.getDataStore().setCloudGoogleDisk(true);
        // A system property points the drive at a cache folder. The finally block clears it and
        // turns the drive off so later cases start without it.
        System.setProperty("mytreenotes.drive.dir", new File(app.getCacheDir(), "drive").getPath());
        try {
            resumeMainScreen();
            // Each resume may start an upload; a later one replaces the earlier one's file.
            waitFor(() -> BaseFileRestoreActivityTest.onDrive("backup" + day + "b.mtnt"));
            // The drive file and the time stamp both appear later, so both checks poll with
            // waitFor.
            waitFor(() -> prefs.getLong("pref_key_archives_time_begin_day", 0) > 0);
        } finally {
            System.clearProperty("mytreenotes.drive.dir");
            MainApplication.getDataStore().setCloudGoogleDisk(false);
        }
    }

    @Test
    public void failedBackupPostsTheErrorNotificationWhichOpensTheSettings() {
        settings("3", true, false);      // no SD card here
        resumeMainScreen();

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(nm).getNotification(90001);
        assertNotNull(notification);
        assertEquals("ru.mitabex.mytreenotes.CHANEL_ARCHIVES", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A failed backup leaves the begin-day time at 0.
        assertEquals(0, prefs.getLong("pref_key_archives_time_begin_day", 0));

        // The main screen opened with the notification's intent must start the settings screen.
        // The loop drains every started activity and records whether any of them matched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        boolean settingsOpened = false;
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            settingsOpened |= FragmentPreferences.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(settingsOpened);
    }
}
