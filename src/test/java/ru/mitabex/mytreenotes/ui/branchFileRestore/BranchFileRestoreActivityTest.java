/*
 * Tests the four import modes of BranchFileRestoreActivity, as well as its share action. setUp
 * writes an exported branch to garden_branch.mtnt: the top note BRANCH_ID is titled New and dated
 * 2000, and it has the child CHILD_ID. mainScreen saves a database whose top level holds a Target
 * folder and an older BRANCH_ID titled Old and dated 1000. It then opens MainActivity on that
 * database with Target as NoteNavigator.currentNote. importInMode picks the file, checks the
 * requested mode, confirms, and feeds the result intent back to MainActivity, after which each
 * test looks up notes by id in the current tree.
 */
package ru.mitabex.mytreenotes.ui.branchFileRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.BackupCreatorTest;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.ui.backupFileRestore.BackupFileRestoreActivityTest;

/** Import of an exported branch in its four modes, and sharing the file. */
@RunWith(RobolectricTestRunner.class)
public class BranchFileRestoreActivityTest {
    /**
     * The ids are fixed so that the exported branch and the saved tree share BRANCH_ID, which is
     * what the update modes match on.
     */
    private static final String BRANCH_ID = "0000000a-0000-0000-0000-000000000001";
    private static final String CHILD_ID = "0000000a-0000-0000-0000-000000000002";
    private File exported;

    @Before
    public void setUp() throws Exception {
        BackupCreatorTest.storageOfThisTest();
        // A parentless holder for the branch; only top is written, with its child beneath it.
        MyNote file = new MyNote(null);
        MyNote top = note(BRANCH_ID, "New", 2000L);
        file.addChildBottom(top);
        top.addChildBottom(note(CHILD_ID, "Child", 2000L));
        exported = new File(StoragePaths.getExchangePath(), "garden_branch.mtnt");
        BackupFileRestoreActivityTest.write(exported, top, null);
    }

    /**
     * The update modes compare this date: 2000 in the file against 1000 in the saved tree.
     */
    private static MyNote note(String id, String title, long date) {
        MyNote n = new MyNote();
        n.setId(id);
        n.setTitle(title);
        n.setDate(date);
        return n;
    }

    /** The main screen on a tree with a target folder and the branch's top note in an older copy. */
    private MainActivity mainScreen() throws Exception {
        MyNote root = new MyNote(null);
        root.addChildBottom(note("0000000f-0000-0000-0000-000000000001", "Target", 1000L));
        root.addChildBottom(note(BRANCH_ID, "Old", 1000L));
        NoteStorage.isCreatingDefault = false;
        NoteStorage.getInstance().saveDatabase(root);
        // Cleared before the main screen is built; the lookups made afterwards find the saved
        // notes in the current tree.
        MainApplication.setCurrentNote(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Mode 0 copies into this folder, so Target must be the current one when the import result
        // arrives.
        NoteNavigator.currentNote = MyNote.findById(MainApplication.getCurrentNote(), "0000000f-0000-0000-0000-000000000001");
        return main;
    }

    private void importInMode(MainActivity main, int mode) {
        Intent open = BackupFileRestoreActivityTest.openFromMainMenu(main, R.string.action_Import_Branch);
        BranchFileRestoreActivity screen = Robolectric.buildActivity(BranchFileRestoreActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.listViewBranch);
        // This click only selects the row. The modes dialog opens after control 1020 is pressed.
        list.performItemClick(null, BackupFileRestoreActivityTest.rowOf(list, exported.getName()), 0);
        screen.findViewById(1020).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The mode is the checked row of the modes dialog, from 0 to 3, and the same number comes
        // back in importBranchType.
        modes.getListView().setItemChecked(mode, true);
        modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = shadowOf(screen).getResultIntent();
        // The default of -1 lies outside 0 to 3, so an absent extra fails this check.
        assertEquals(mode, result.getIntExtra("importBranchType", -1));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
    }

    private static MyNote byId(String id) {
        return MyNote.findById(MainApplication.getCurrentNote(), id);
    }

    @Test
    public void newIdsCopyTheBranchIntoTheCurrentFolder() throws Exception {
        MainActivity main = mainScreen();
        importInMode(main, 0);
        MyNote target = NoteNavigator.currentNote;
        assertEquals(1, target.getChildCount());
        MyNote copy = target.getChildren().get(0);
        assertEquals("New", copy.getTitle());
        // A fresh id shows that the copy is new. The saved BRANCH_ID keeps its Old title, so it
        // was left untouched.
        assertNotEquals(BRANCH_ID, copy.getId());
        assertEquals("Old", byId(BRANCH_ID).getTitle());
    }

    @Test
    public void updateTakesTheNewerNoteWithTheSameId() throws Exception {
        MainActivity main = mainScreen();
        importInMode(main, 1);
        // The file's note is dated 2000 against 1000 in the tree, so the newer title New wins. Its
        // child, absent from the tree before, is added.
        assertEquals("New", byId(BRANCH_ID).getTitle());
        assertNotNull(byId(CHILD_ID));
    }

    @Test
    public void updateWithStructureKeepsTheNoteWhereItIs() throws Exception {
        MainActivity main = mainScreen();
        importInMode(main, 2);
        MyNote updated = byId(BRANCH_ID);
        assertEquals("New", updated.getTitle());
        // The note stays a direct child of the root, where the saved tree had it, rather than
        // moving into Target.
        assertEquals(MainApplication.getCurrentNote().getRootNote(), updated.getParent());
        assertEquals(updated, byId(CHILD_ID).getParent());
    }

    @Test
    public void onlyNewAddsMissingNotesAndKeepsTheOthers() throws Exception {
        MainActivity main = mainScreen();
        importInMode(main, 3);
        // BRANCH_ID already exists, so its Old title stays. Only CHILD_ID, which was absent, is
        // added.
        assertEquals("Old", byId(BRANCH_ID).getTitle());
        assertNotNull(byId(CHILD_ID));
    }

    @Test
    public void shareSendsTheExchangeFile() {
        // Built with no intent and no main screen; only the exchange file written by setUp is
        // needed.
        BranchFileRestoreActivity screen = Robolectric.buildActivity(BranchFileRestoreActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewBranch);
        // Control 1040 on the row starts a chooser that wraps an ACTION_SEND intent.
        BackupFileRestoreActivityTest.pressForRow(screen, list, exported.getName(), 1040);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a file Uri of the exchange file itself.
        assertEquals(Uri.fromFile(exported), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(exported.getName()));
    }
}
