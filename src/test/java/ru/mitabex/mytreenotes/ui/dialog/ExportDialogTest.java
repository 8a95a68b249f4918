/*
 * Tests the export dialog that MainActivity opens for its Export Database and Export Branch menu
 * items. setUp opens the main screen and adds a Garden branch, with a Roses child, to the current
 * note. fill types a file name and a password twice, presses the positive button, and idles the
 * main looper around the click. The file lands in the exchange folder as the typed name plus
 * _base.mtnt or _branch.mtnt. Each test then reads the file back or checks that it was not
 * written.
 */
package ru.mitabex.mytreenotes.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.BackupCreatorTest;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.ui.backupFileRestore.BackupFileRestoreActivityTest;

/** Export of the database and of the current branch from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ExportDialogTest {
    private MainActivity main;
    private MyNote branch;

    @Before
    public void setUp() throws Exception {
        // Runs before the main screen is built and before any exchange path is used.
        BackupCreatorTest.storageOfThisTest();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        branch = new MyNote();
        branch.setId(MyNote.generateId());
        branch.setTitle("Garden");
        MyNote child = new MyNote();
        child.setId(MyNote.generateId());
        child.setTitle("Roses");
        branch.addChildBottom(child);
        // The branch is added to the live tree after the main screen has loaded, so the export
        // includes it.
        MainApplication.getCurrentNote().addChildBottom(branch);
    }

    private AlertDialog fill(String name, String password, String confirm) {
        // Lets the dialog opened by the menu item show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextFileName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextExportPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.editTextExportConfirmPassword)).setText(confirm);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theDatabaseIsExportedToVisibleMemory() throws Exception {
        BackupFileRestoreActivityTest.chooseFromMainMenu(main, R.string.action_Export_Database);
        // With an empty password and confirmation, the export is written as plain XML.
        fill("mine", "", "");

        File file = new File(StoragePaths.getExchangePath(), "mine_base.mtnt");
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(xml.startsWith("<?xml"));
        // The root is written with the id ROOT, and the nested Roses shows that children are
        // included.
        assertTrue(xml.contains("id=\"ROOT\""));
        assertTrue(xml.contains("Roses"));
    }

    @Test
    public void theBranchIsExportedWithAPassword() throws Exception {
        // The branch to export is taken from NoteNavigator.previousNote.
        NoteNavigator.previousNote = branch;
        BackupFileRestoreActivityTest.chooseFromMainMenu(main, R.string.action_Export_Branch);
        fill("garden", "pw", "pw");

        File file = new File(StoragePaths.getExchangePath(), "garden_branch.mtnt");
        assertTrue(NoteStorage.getInstance().isDatabaseFile(file));     // encrypted
        AppUtils.lastText = "pw";       // the password the import asks for
        try {
            MyNote read = new MyNote(null);
            assertEquals(NoteStorage.StorageStatus.OK, NoteStorage.getInstance().readEncryptedDatabase(read, file.getPath()));
            // The root that was read holds the exported branch as its first child, with Roses
            // under it.
            assertEquals("Garden", read.getChildren().get(0).getTitle());
            assertEquals(1, read.getChildren().get(0).getChildCount());
        } finally {
            // lastText is static, so it is reset in finally to keep it from reaching later tests.
            AppUtils.lastText = null;
        }
    }

    @Test
    public void differentPasswordsKeepTheDialogOpen() {
        BackupFileRestoreActivityTest.chooseFromMainMenu(main, R.string.action_Export_Database);
        AlertDialog dialog = fill("mine", "pw", "wp");

        // Mismatched entries keep the dialog open and show a toast, and no file is written.
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.toast_text_passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(StoragePaths.getExchangePath(), "mine_base.mtnt").exists());
    }
}
