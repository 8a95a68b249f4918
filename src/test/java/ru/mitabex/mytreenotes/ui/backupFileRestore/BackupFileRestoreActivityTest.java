/*
 * Tests the backup restore screen and provides helpers that other test classes reuse: writing a
 * note tree to a file, choosing items of the main screen's popup menu, pressing a toolbar button
 * for a list row and polling with waitFor. setUp puts three files in the backup folder: two
 * backups named like scheduled slots, one encrypted with a key from the password 1234, and a notes
 * file without that pattern. The cases restore the plain backup into the main screen and onto
 * disk, restore the encrypted one through the password screen, and delete a local and a drive
 * backup.
 */
package ru.mitabex.mytreenotes.ui.backupFileRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.BackupCreatorTest;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;

/** Restore of a backup: the list, the restore into the main screen, and delete. */
@RunWith(RobolectricTestRunner.class)
public class BackupFileRestoreActivityTest {
    /**
     * A plain backup and an encrypted one, both named in the slot pattern.
     */
    private File plain;
    private File encrypted;

    @Before
    public void setUp() throws Exception {
        // Fresh storage paths and permission, so the backup folder below belongs to this case.
        BackupCreatorTest.storageOfThisTest();
        NoteStorage.isCreatingDefault = false;
        String folder = StoragePaths.getBackupPath();
        plain = new File(folder, "20261201_0900_backup2.mtnt");
        encrypted = new File(folder, "20261130_0900_backup1b.mtnt");
        write(plain, tree("From the backup"), null);
        // The key bytes come from the app's crypto provider and the password 1234, which the
        // password screen later repeats.
        write(encrypted, tree("Secret backup"), MainApplication.getCryptoProvider().deriveKey("1234").getEncoded());
        // A file without the backup name pattern, which the list must leave out.
        write(new File(folder, "notes.mtnt"), tree("Not a backup"), null);
    }

    public static MyNote tree(String title) {
        MyNote root = new MyNote(null);
        MyNote note = new MyNote();
        note.setId(MyNote.generateId());
        note.setTitle(title);
        root.addChildBottom(note);
        return root;
    }

    public static void write(File file, MyNote root, byte[] key) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A null key is used for the plain files, and the encrypted file gets the derived key
            // bytes.
            NoteStorage.getInstance().writeDatabase(root, out, key);
        }
    }

    /** Opens an item of the main screen's Import/Export menu and returns the screen it starts. */
    public static Intent openFromMainMenu(MainActivity main, int itemTitle) {
        chooseFromMainMenu(main, itemTitle);
        // The chosen screen is started for a result, so its intent comes from the for-result
        // queue.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    public static void chooseFromMainMenu(MainActivity main, int itemTitle) {
        // Opens the popup menu and idles so it is shown before the submenu item is clicked.
        main.findViewById(R.id.menuAdditionalButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickItem(main, R.string.action_import_export);
        clickItem(main, itemTitle);
    }

    private static void clickItem(Activity activity, int title) {
        // The menu's ListView is searched for inside the content of the latest popup window.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);     // null: the submenu's header
            // Titles are compared as strings because MenuItem titles are CharSequences.
            if (item != null && activity.getString(title).equals(String.valueOf(item.getTitle()))) {
                list.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the case when no item in the popup has that title.
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when there is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Selects the row of the file, presses a toolbar button and answers its question with yes. */
    public static void pressForRow(Activity screen, ListView list, String name, int button) {
        int row = rowOf(list, name);
        // The row index serves as both position and id.
        list.performItemClick(null, row, row);
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NoteItem) list.getAdapter().getItem(i)).getName().equals(name)) return i;
        }
        // -1 when no row has that name.
        return -1;
    }

    @Test
    public void theChosenBackupReplacesTheDatabase() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = openFromMainMenu(main, R.string.action_Restore_Backup);
        BackupFileRestoreActivity screen = Robolectric.buildActivity(BackupFileRestoreActivity.class, open).setup().get();

        ListView list = screen.findViewById(R.id.listViewBackup);
        // Only the two slot-named files are listed, and notes.mtnt is not.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(-1, rowOf(list, "notes.mtnt"));
        // On opening, the encrypted row is selected and the plain row is not.
        assertFalse(((NoteItem) list.getAdapter().getItem(rowOf(list, plain.getName()))).getSelected());
        assertTrue(((NoteItem) list.getAdapter().getItem(rowOf(list, encrypted.getName()))).getSelected());

        // Button 1020 answered with yes finishes the screen with a result, which is then passed to
        // the main screen explicitly.
        pressForRow(screen, list, plain.getName(), 1020);
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        MyNote root = MainApplication.getCurrentNote();
        assertEquals(1, root.getChildCount());
        assertEquals("From the backup", root.getChildren().get(0).getTitle());
        // Loading the database from disk into a new root shows that the restore was saved too.
        MyNote saved = new MyNote(null);
        NoteStorage.getInstance().loadDatabase(saved);
        assertEquals("From the backup", saved.getChildren().get(0).getTitle());
    }

    @Test
    public void anEncryptedBackupIsRestoredWithItsPassword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = openFromMainMenu(main, R.string.action_Restore_Backup);
        BackupFileRestoreActivity screen = Robolectric.buildActivity(BackupFileRestoreActivity.class, open).setup().get();
        pressForRow(screen, screen.findViewById(R.id.listViewBackup), encrypted.getName(), 1020);
        Intent result = shadowOf(screen).getResultIntent();
        // The encrypted file comes back as a secure result with its path, and main then asks for a
        // password.
        assertTrue(result.getBooleanExtra("secure", false));
        assertEquals(encrypted.getPath(), result.getStringExtra("backupFileName"));

        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyPassword.class.getName(), asked.getComponent().getClassName());

        MyPassword password = Robolectric.buildActivity(MyPassword.class, asked).setup().get();
        ((EditText) password.findViewById(R.id.etPassword)).setText("1234");
        password.findViewById(R.id.btnPassOk).performClick();
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(password).getResultIntent());
        assertEquals("Secret backup", MainApplication.getCurrentNote().getChildren().get(0).getTitle());
    }

    @Test
    public void deleteRemovesALocalAndADriveBackup() throws Exception {
        File drive = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drive");
        System.setProperty("mytreenotes.drive.dir", drive.getPath());
        MainApplication.getDataStore().setCloudGoogleDisk(true);
        try {
            // a backup made on the drive by the scheduled backup
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("pref_key_archives_location", "1").putBoolean("pref_key_archives_begin_day", true)
                    .putLong("pref_key_archives_time_begin_day", 0).commit();
            MainApplication.getDataStore().reload();
            // A main database is written and loaded so the backup has something to copy.
            write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "MyTreeNotes.mtnt"), tree("Now"), null);
            NoteStorage.getInstance().loadDatabase(new MyNote(null));
            final boolean[] done = {false};
            new ru.mitabex.mytreenotes.date.BackupCreator(RuntimeEnvironment.getApplication(), new ru.mitabex.mytreenotes.date.BackupCreator.BackupListener() {
                // done becomes true only when the listener reports success.
                @Override public void onBackupComplete(boolean result) { done[0] = result; }
                @Override public void onBackupFailed() { }
            }).runScheduledBackup();
            waitFor(() -> done[0]);

            BackupFileRestoreActivity screen = Robolectric.buildActivity(BackupFileRestoreActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.listViewBackup);
            // The drive's row arrives later. Three rows means the two local backups plus one on
            // the drive.
            waitFor(() -> list.getAdapter().getCount() == 3);
            NoteItem driveRow = null;
            for (int i = 0; i < 3; i++) {
                NoteItem item = (NoteItem) list.getAdapter().getItem(i);
                // The row whose type equals AppUtils.storedIntB is taken as the drive row.
                if (item.getType() == AppUtils.storedIntB) driveRow = item;
            }
            assertNotNull(driveRow);

            pressForRow(screen, list, plain.getName(), 1030);
            // Deleting the local row removes the file and the row at once.
            assertFalse(plain.exists());
            assertEquals(2, list.getAdapter().getCount());

            pressForRow(screen, list, driveRow.getName(), 1030);
            // The drive delete finishes later and leaves only the encrypted backup.
            waitFor(() -> list.getAdapter().getCount() == 1);
            assertEquals(encrypted.getName(), ((NoteItem) list.getAdapter().getItem(0)).getName());
        } finally {
            // Clears the drive setup so later cases do not see it.
            System.clearProperty("mytreenotes.drive.dir");
            MainApplication.getDataStore().setCloudGoogleDisk(false);
        }
    }

    /**
     * The check that waitFor polls, supplied as a lambda.
     */
    public interface Condition { boolean met(); }

    public static void waitFor(Condition condition) throws InterruptedException {
        // Up to 500 rounds, each a 10 ms sleep and then a main-looper idle, so results posted by
        // background work get delivered. That is at least five seconds of sleep in all.
        for (int i = 0; i < 500 && !condition.met(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the case if the condition never became true.
        assertTrue(condition.met());
    }
}
