/*
 * Drives BaseFileRestoreActivity under Robolectric and checks the import of an exported database.
 * Files are written into StoragePaths.getExchangePath() and then appear in the listViewBase list.
 * A row and a control id are pressed through the shared helpers of BackupFileRestoreActivityTest.
 * The result intent, with its baseFileName, importType and secure extras, is either checked
 * directly or handed back to a MainActivity through receiveResult, so the tree that MainActivity
 * loads can be inspected. The drive test sets the process-wide mytreenotes.drive.dir property and
 * the data store's cloud flag, and resets both in a finally block.
 */
package ru.mitabex.mytreenotes.ui.baseFileRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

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
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.BackupCreatorTest;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.ui.backupFileRestore.BackupFileRestoreActivityTest;

/** Import of an exported database from the exchange folder. */
@RunWith(RobolectricTestRunner.class)
public class BaseFileRestoreActivityTest {

    @Test
    public void theChosenDatabaseReplacesTheTree() throws Exception {
        // Every test here calls this before it first builds a file path from StoragePaths.
        BackupCreatorTest.storageOfThisTest();
        File exported = new File(StoragePaths.getExchangePath(), "work_base.mtnt");
        BackupFileRestoreActivityTest.write(exported, BackupFileRestoreActivityTest.tree("From work"), null);
        // This second exchange file ends in _branch rather than _base. The single-row check below
        // shows that it is not offered for a database import.
        BackupFileRestoreActivityTest.write(new File(StoragePaths.getExchangePath(), "x_branch.mtnt"),
                BackupFileRestoreActivityTest.tree("A branch"), null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the intent MainActivity starts for the import menu item. Building the screen
        // from it lets receiveResult match the request later.
        Intent open = BackupFileRestoreActivityTest.openFromMainMenu(main, R.string.action_Import_Database);
        BaseFileRestoreActivity screen = Robolectric.buildActivity(BaseFileRestoreActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.listViewBase);
        assertEquals(1, list.getAdapter().getCount());

        // Selects the row for work_base.mtnt and presses control 1020. The screen then holds a
        // result intent instead of running an import itself.
        BackupFileRestoreActivityTest.pressForRow(screen, list, exported.getName(), 1020);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(exported.getPath(), result.getStringExtra("baseFileName"));
        // storedIntC is expected for a file from local memory. The drive test expects storedIntB
        // for a file from the drive.
        assertEquals(AppUtils.storedIntC, result.getIntExtra("importType", 0));
        // The default of true makes an absent extra fail this check. The file was written with
        // null as the last argument to write.
        assertFalse(result.getBooleanExtra("secure", true));
        // Hands the result to MainActivity as if the import screen had returned, so MainActivity's
        // handler loads the chosen file.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);

        // After the import, the tree holds just the exported root's one child, "From work".
        assertEquals(1, MainApplication.getCurrentNote().getChildCount());
        assertEquals("From work", MainApplication.getCurrentNote().getChildren().get(0).getTitle());
    }

    @Test
    public void deleteRemovesTheExportedFile() throws Exception {
        BackupCreatorTest.storageOfThisTest();
        File exported = new File(StoragePaths.getExchangePath(), "old_base.mtnt");
        BackupFileRestoreActivityTest.write(exported, BackupFileRestoreActivityTest.tree("Old"), null);
        BaseFileRestoreActivity screen = Robolectric.buildActivity(BaseFileRestoreActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewBase);

        // Control 1030 on the row deletes the file from disk and drops its row from the adapter,
        // which leaves zero rows.
        BackupFileRestoreActivityTest.pressForRow(screen, list, exported.getName(), 1030);
        assertFalse(exported.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aDriveEntryDeletedAboveTheSelectionLeavesTheSameFileSelected() throws Exception {
        BackupCreatorTest.storageOfThisTest();
        File newer = new File(StoragePaths.getExchangePath(), "new_base.mtnt");
        File older = new File(StoragePaths.getExchangePath(), "old_base.mtnt");
        BackupFileRestoreActivityTest.write(newer, BackupFileRestoreActivityTest.tree("New"), null);
        BackupFileRestoreActivityTest.write(older, BackupFileRestoreActivityTest.tree("Old"), null);
        // Explicit times fix the order of the entries: newer is at 1_100_000_000_000 ms, older at
        // 1_000_000_000_000 ms, and the drive entry below at 1_200_000_000_000 ms.
        newer.setLastModified(1_100_000_000_000L);
        older.setLastModified(1_000_000_000_000L);
        BaseFileRestoreActivity screen = Robolectric.buildActivity(BaseFileRestoreActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewBase);
        NoteItem onDrive = new NoteItem("cloud_base.mtnt", new Date(1_200_000_000_000L));
        onDrive.setType(AppUtils.storedIntB);
        onDrive.setTag("cloudFileId");
        screen.onFilesLoaded(new ArrayList<>(Arrays.asList(onDrive)), true);   // the drive listing arrives
        // The drive entry has the newest time, so it takes row 0, above both local files.
        assertEquals(0, BackupFileRestoreActivityTest.rowOf(list, onDrive.getName()));

        // rowOf is read after the drive listing has arrived, so newer is at row 1 here. Deleting
        // the drive entry then moves newer to row 0, yet the screen must still act on newer.
        int row = BackupFileRestoreActivityTest.rowOf(list, newer.getName());
        list.performItemClick(null, row, row);
        screen.onFileDeleted("cloudFileId", true);                              // its delete finishes
        // Pressing 1020 opens a confirmation. Idling the main looper lets it show before its
        // positive button is clicked.
        screen.findViewById(1020).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The result names newer and not older, which shows the selection followed the file and
        // not the old row number.
        assertEquals(newer.getPath(), shadowOf(screen).getResultIntent().getStringExtra("baseFileName"));
    }

    @Test
    public void aDatabaseExportedToTheDriveComesBackFromThere() throws Exception {
        BackupCreatorTest.storageOfThisTest();
        // Points the drive at a folder in the app cache, so onDrive can inspect what was uploaded.
        System.setProperty("mytreenotes.drive.dir", drive().getPath());
        MainApplication.getDataStore().setCloudGoogleDisk(true);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();           // the drive connects
            MyNote note = new MyNote();
            note.setId(MyNote.generateId());
            note.setTitle("On the drive");
            MainApplication.getCurrentNote().addChildBottom(note);

            // Exports the current tree, including the note just added, under the name cloud. The
            // file that results is cloud_base.mtnt.
            BackupFileRestoreActivityTest.chooseFromMainMenu(main, R.string.action_Export_Database);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editTextFileName)).setText("cloud");
            ((Spinner) dialog.findViewById(R.id.spinnerDestination)).setSelection(1);   // after visible memory
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The upload is not complete when the click returns, so waitFor polls until a
            // properties file names cloud_base.mtnt.
            BackupFileRestoreActivityTest.waitFor(() -> onDrive("cloud_base.mtnt"));
            // The note is taken out of the live tree, so its return after the import can only come
            // from the drive file.
            MainApplication.getCurrentNote().getChildren().remove(note);

            Intent open = BackupFileRestoreActivityTest.openFromMainMenu(main, R.string.action_Import_Database);
            BaseFileRestoreActivity screen = Robolectric.buildActivity(BaseFileRestoreActivity.class, open).setup().get();
            ListView list = screen.findViewById(R.id.listViewBase);
            // The drive listing arrives after the screen's setup, so the test waits for its single
            // row.
            BackupFileRestoreActivityTest.waitFor(() -> list.getAdapter().getCount() == 1);
            BackupFileRestoreActivityTest.pressForRow(screen, list, "cloud_base.mtnt", 1020);
            Intent result = shadowOf(screen).getResultIntent();
            assertEquals(AppUtils.storedIntB, result.getIntExtra("importType", 0));
            shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);

            // Polls until the removed note is found again, by its id, under the current root.
            BackupFileRestoreActivityTest.waitFor(() -> MyNote.findById(MainApplication.getCurrentNote(), note.getId()) != null);
        } finally {
            // These are cleared in finally, so a failed assertion still leaves the property and
            // the cloud flag off for later tests.
            System.clearProperty("mytreenotes.drive.dir");
            MainApplication.getDataStore().setCloudGoogleDisk(false);
        }
    }

    /**
     * This is the same cache folder that the drive property points at during the drive test.
     */
    private static File drive() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "drive");
    }

    /**
     * Returns true when any .properties file in the drive folder contains title as text. It
     * returns false when listFiles gives null because the folder is absent, or when no file
     * matches.
     */
    public static boolean onDrive(String title) {
        File[] items = drive().listFiles();
        if (items == null) return false;
        for (File f : items) {
            try {
                // ISO-8859-1 maps every byte to one char, so decoding cannot fail and an ASCII
                // title still matches. An unreadable file is skipped.
                if (f.getName().endsWith(".properties") && new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains(title)) return true;
            } catch (java.io.IOException ignored) { }
        }
        return false;
    }
}
