/*
 * Robolectric tests for importing shared notes from a local CloudServer, which
 * CloudSyncTest.startServer starts for each test and tearDown stops. setUp builds a tree with an
 * empty target folder and two notes already shared under CODEWORD, then uploads three notes under
 * that codeword: one matching a local note, one with a different title, and one whose id the tree
 * lacks. The search helper polls the list until the server's results arrive, and the tests then
 * check where imports land, how they are marked and what CloudSync queues.
 */
package ru.mitabex.mytreenotes.ui.myCloudImport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.cloud.CloudSync;
import ru.mitabex.mytreenotes.cloud.CloudSyncTest;
import ru.mitabex.mytreenotes.cloudserver.CloudServer;
import ru.mitabex.mytreenotes.ui.backupFileRestore.BackupFileRestoreActivityTest;

/** Import of shared notes from the stand-in server, by codeword and by id. */
@RunWith(RobolectricTestRunner.class)
public class MyCloudImportActivityTest {
    /**
     * Codeword shared by all three uploaded notes and both local shared notes; codeword searches
     * match on it.
     */
    private static final String CODEWORD = "family-codeword-0001";
    private CloudServer server;
    private MyNote folder;
    /**
     * same and changed are local copies of two of the uploaded ids, while newId exists only on the
     * server.
     */
    private MyNote same;
    private MyNote changed;
    /**
     * A field initializer, so JUnit's new instance for each test gets a new id.
     */
    private final String newId = MyNote.generateId();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = CloudSyncTest.startServer(context);
        MyNote root = new MyNote(null);
        folder = new MyNote();
        folder.setId(MyNote.generateId());
        folder.setTitle("Imported");
        root.addChildBottom(folder);
        // Both local notes start with the same date in seconds and with sort sequence 1.
        same = shared(root, "Same", 1_700_000_000L);
        changed = shared(root, "Changed here", 1_700_000_000L);
        MainApplication.setCurrentNote(root);
        NoteNavigator.currentNote = folder;
        NoteNavigator.previousNote = null;

        // upload's return value is a time in seconds that becomes the local date in milliseconds,
        // so this note matches its server copy.
        same.setDate(CloudSyncTest.upload(server, same.getId(), CODEWORD, "Same", 0) * 1000L);
        // changed goes up with a different title and its local date is not aligned, so the two
        // copies differ.
        CloudSyncTest.upload(server, changed.getId(), CODEWORD, "Changed there", 0);
        // New exists only on the server.
        CloudSyncTest.upload(server, newId, CODEWORD, "New", 1);
    }

    /**
     * Creates a note under root with the codeword, value "v", sort sequence 1 and a date given in
     * seconds and stored in milliseconds.
     */
    private static MyNote shared(MyNote root, String title, long dateSeconds) {
        MyNote n = new MyNote();
        n.setId(MyNote.generateId());
        n.setTitle(title);
        n.setValue("v");
        n.setDate(dateSeconds * 1000L);
        n.setCodeword(CODEWORD);
        n.setSortSequence(1);
        root.addChildBottom(n);
        return n;
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp and clears the static current note so neither carries
        // into the next test.
        server.stop();
        NoteNavigator.currentNote = null;
    }

    /**
     * Clicks the search button (id 1004) and idles the looper in 5 ms steps until the list has
     * rows, giving up after 1000 tries, about five seconds; a search that finds nothing returns
     * the empty list rather than failing here.
     */
    private ListView search(Activity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.amci_edittext_codeword)).setText(text);
        ListView list = activity.findViewById(R.id.amci_ListView);
        activity.findViewById(1004).performClick();
        for (int i = 0; i < 1000 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle after rows appear, so any updates posted with them have run.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void importByCodewordListsNewAndDifferingNotesAndImportsThem() throws Exception {
        MyCloudImportActivity activity = Robolectric.buildActivity(MyCloudImportActivity.class).setup().get();

        ListView list = search(activity, CODEWORD);
        // Two rows: New and the changed note; same matches its server copy and is not listed.
        assertEquals(2, list.getAdapter().getCount());

        activity.findViewById(1001).performClick();    // check all
        activity.findViewById(1003).performClick();    // import
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Imports land under folder, the navigator's current note, keeping the server's title and
        // codeword and marked read-only and protected.
        MyNote imported = MyNote.findById(MainApplication.getCurrentNote(), newId);
        assertEquals(folder, imported.getParent());
        assertEquals("New", imported.getTitle());
        assertEquals(CODEWORD, imported.getCodeword());
        assertTrue(imported.isReadOnly());
        assertTrue(imported.isProtected());
        assertEquals(1, imported.getSortSequence());
        assertEquals(2, changed.getSortSequence());     // re-sent by the next sync, which brings the newer copy
        assertEquals(1, same.getSortSequence());
        // folder receives only the new note; the differing note stays where it is in the tree.
        assertEquals(1, folder.getChildCount());
    }

    @Test
    public void importByIdNeedsTheWholeId() throws Exception {
        // Selecting the id radio button switches the search from codeword to id.
        MyCloudImportActivity activity = Robolectric.buildActivity(MyCloudImportActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.amci_rb_id)).setChecked(true);

        ((EditText) activity.findViewById(R.id.amci_edittext_codeword)).setText(newId.substring(1));
        // Dropping the first character of the id is enough for the not-found toast, so id search
        // does not match substrings.
        activity.findViewById(1004).performClick();
        assertEquals(activity.getString(R.string.toast_text_not_found), ShadowToast.getTextOfLatestToast());

        ListView list = search(activity, newId);
        // The full id finds exactly the one server-only note.
        assertEquals(1, list.getAdapter().getCount());
        activity.findViewById(1001).performClick();
        // with "disable shared access" the imported note is queued to be unshared by the next sync
        ((CheckBox) activity.findViewById(R.id.amci_checkbox_disable_shared_access)).setChecked(true);
        activity.findViewById(1003).performClick();
        MyNote imported = MyNote.findById(MainApplication.getCurrentNote(), newId);
        // Unsharing clears the codeword on the imported note at import time.
        assertEquals("", imported.getCodeword());
        assertEquals(1, CloudSync.pendingNotes.size());
        assertEquals(imported, CloudSync.pendingNotes.get(0));
    }

    @Test
    public void theMainScreenSyncsTheImportAndUnsharesWhenAsked() throws Exception {
        // Runs end to end from MainActivity: its menu starts the import screen for a result, the
        // import runs with unsharing on, and delivering RESULT_OK back to MainActivity starts a
        // sync.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set again after MainActivity's setup so the imports still land in folder.
        NoteNavigator.currentNote = folder;
        BackupFileRestoreActivityTest.chooseFromMainMenu(main, R.string.import_mytreenotes_com);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        MyCloudImportActivity screen = Robolectric.buildActivity(MyCloudImportActivity.class, open).setup().get();
        search(screen, CODEWORD);
        screen.findViewById(1001).performClick();
        ((CheckBox) screen.findViewById(R.id.amci_checkbox_disable_shared_access)).setChecked(true);
        screen.findViewById(1003).performClick();

        // The result carries no data; MainActivity acts on the RESULT_OK code alone, and the sync
        // it starts finishes later, hence the waitFor below.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        BackupFileRestoreActivityTest.waitFor(() -> server.size() == 1);     // both left the cloud
        MyNote imported = MyNote.findById(MainApplication.getCurrentNote(), newId);
        assertEquals("New", imported.getTitle());
        // The sort sequence 1 set at import became 0 once the sync unshared the note.
        assertEquals(0, imported.getSortSequence());
        assertEquals("", imported.getCodeword());
        assertEquals("Changed there", changed.getTitle());                 // the newer cloud copy came first
        // The toast counts the two notes that were synchronized.
        assertEquals(main.getString(R.string.cloud_synchronized) + ": 2", ShadowToast.getTextOfLatestToast());
    }
}
