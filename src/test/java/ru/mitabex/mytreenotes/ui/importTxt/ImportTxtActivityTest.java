/*
 * Robolectric tests for importing plain text files from the app's TXT folder into the note tree.
 * setUp grants storage permission, mounts external storage, makes a fresh root current and writes
 * three files: a.txt in UTF-8 with a CRLF break, sub/b.txt in windows-1251, and c.TXT, whose
 * upper-case extension keeps it off the list. importAll checks every file, opens the import
 * dialog, sets its delete, folder and strip-extension options and confirms. The tests then read
 * the tree, the files on disk, the list and the latest dialog or toast.
 */
package ru.mitabex.mytreenotes.ui.importTxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImportTxtActivityTest {
    /**
     * View ids of the import, delete and check all buttons.
     */
    private static final int MENU_IMPORT = 1020, MENU_DELETE = 1030, MENU_CHECK_ALL = 1040;
    private MyNote root;
    /**
     * txt is the folder the screen lists; the other two are the files it should find.
     */
    private File txt, utf8File, cp1251File;

    @Before
    public void setUp() throws IOException {
        // Permission and a mounted state are set before any screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new MyNote();
        root.setId(MyNote.generateId());
        MainApplication.setCurrentNote(root);
        NoteNavigator.currentNote = root;

        txt = new File(StoragePaths.getTxtPath());
        // Checks that the files land in the folder the screen reads.
        assertTrue(txt.getPath().endsWith("MyTreeNotes/TXT"));
        utf8File = write(new File(txt, "a.txt"), "Привет\r\nмир", StandardCharsets.UTF_8);
        cp1251File = write(new File(txt, "sub/b.txt"), "Тест", Charset.forName("windows-1251"));
        // Only the two lower-case .txt files are listed, as the first test asserts.
        write(new File(txt, "c.TXT"), "not listed", StandardCharsets.UTF_8);
    }

    private static File write(File file, String text, Charset charset) throws IOException {
        // Creates sub for b.txt; the text is written as bytes in the given charset, with no byte
        // order mark.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
        }
        return file;
    }

    private static ImportTxtActivity open() {
        return Robolectric.buildActivity(ImportTxtActivity.class).setup().get();
    }

    private static ListView list(ImportTxtActivity screen) {
        return screen.findViewById(R.id.listViewImportTxt);
    }

    /** Checks all files, presses Import, sets the dialog's options and confirms. */
    private static void importAll(ImportTxtActivity screen, boolean delete, boolean folders, boolean stripTxt) {
        screen.findViewById(MENU_CHECK_ALL).performClick();
        screen.findViewById(MENU_IMPORT).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cbDeleteFiles)).setChecked(delete);
        ((CheckBox) dialog.findViewById(R.id.cbCreateDirs)).setChecked(folders);
        ((CheckBox) dialog.findViewById(R.id.cbRemoveDotTxt)).setChecked(stripTxt);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the confirm so the import finishes before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void importsTxtFilesWithTheirCharsetsAndOptions() {
        ImportTxtActivity screen = open();
        // a.txt and sub/b.txt; c.TXT is left out.
        assertEquals(2, list(screen).getAdapter().getCount());

        importAll(screen, true, true, true);

        // With folders on, sub becomes a folder note holding b, and a stays at the root after it.
        assertEquals(2, root.getChildCount());
        MyNote folder = root.getChildren().get(0);
        assertEquals("sub", folder.getTitle());
        assertTrue(folder.isFolderClassic());
        assertEquals("b", folder.getChildren().get(0).getTitle());
        // The windows-1251 bytes come back as the same Cyrillic text.
        assertEquals("Тест", folder.getChildren().get(0).getValue());
        MyNote note = root.getChildren().get(1);
        assertEquals("a", note.getTitle());
        // The CRLF break of a.txt becomes a single newline, and the .txt ending is dropped from
        // titles.
        assertEquals("Привет\nмир", note.getValue());

        // The tree is saved to this file in the app's files folder.
        assertTrue(new File(screen.getFilesDir(), "MyTreeNotes.mtnt").exists());
        assertFalse(utf8File.exists());
        assertFalse(cp1251File.exists());
        // Deleted files leave the list, which is empty after both are imported.
        assertEquals(0, list(screen).getAdapter().getCount());
        AlertDialog summary = (AlertDialog) ShadowDialog.getLatestDialog();
        // The summary reports the two imported files.
        assertEquals(String.format(screen.getString(R.string.text_statistic_summary_import), 2),
                ((android.widget.TextView) summary.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aUtf8FileWithALetterAcrossTheFirst512BytesComesThroughIntact() throws IOException {
        // Eleven Cyrillic lines after an ASCII heading make the UTF-8 text longer than 512 bytes.
        String text = "Shopping list\n" + "Купить молоко, хлеб и сыр.\n".repeat(10) + "Купить молоко, хлеб и сыр.";
        write(utf8File, text, StandardCharsets.UTF_8);      // byte 511 starts a two-byte letter
        ImportTxtActivity screen = open();
        importAll(screen, false, false, false);

        // Without the strip option the title keeps .txt; b.txt is imported first, so a.txt is
        // child 1.
        assertEquals("a.txt", root.getChildren().get(1).getTitle());
        // The value must equal the written text exactly, so the letter split at the 512-byte mark
        // must come through whole.
        assertEquals(text, root.getChildren().get(1).getValue());
    }

    @Test
    public void withoutOptionsFilesKeepTheirNamesAndPlaceAndStay() {
        ImportTxtActivity screen = open();
        importAll(screen, false, false, false);

        assertEquals(2, root.getChildCount());
        // Without the folder option b.txt goes to the root as well, ahead of a.txt.
        assertEquals("b.txt", root.getChildren().get(0).getTitle());
        assertEquals("a.txt", root.getChildren().get(1).getTitle());
        // Files stay because the delete option is off.
        assertTrue(utf8File.exists());
        assertTrue(cp1251File.exists());
    }

    @Test
    public void aFailedSaveRollsTheImportBack() {
        // The temporary database file cannot be written when a folder stands in its place
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "TempTreeNotes.mtnt").mkdirs();
        ImportTxtActivity screen = open();
        // All options are on, yet saving fails, so nothing may change.
        importAll(screen, true, true, true);

        // The notes added by the import are removed again.
        assertEquals(0, root.getChildCount());
        assertEquals(screen.getString(R.string.text_save_error), ShadowToast.getTextOfLatestToast());
        // Files are not deleted when the save fails, and the list still shows both.
        assertTrue(utf8File.exists());
        assertTrue(cp1251File.exists());
        assertEquals(2, list(screen).getAdapter().getCount());
    }

    @Test
    public void deletesTheCheckedFiles() {
        ImportTxtActivity screen = open();
        ListView files = list(screen);
        // The row icon checks the first file (sorted by path: "/sub" + "b.txt" comes first)
        files.getAdapter().getView(0, null, files).findViewById(R.id.imageSecure).performClick();
        screen.findViewById(MENU_DELETE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the checked file, sub/b.txt, is deleted; a.txt and the tree are untouched.
        assertFalse(cp1251File.exists());
        assertTrue(utf8File.exists());
        assertEquals(1, files.getAdapter().getCount());
        assertEquals(0, root.getChildCount());
    }
}
