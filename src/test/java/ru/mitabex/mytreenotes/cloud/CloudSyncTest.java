/*
 * Runs CloudSync against a local CloudServer and checks the sync outcomes for shared notes. Each
 * test gets a fresh server from setUp, with CloudSync's singleton cleared and one shared note
 * under a root made current, and tearDown stops the server. Syncs finish off the test thread, so
 * sync waits until the callback records a result and returns the first message. Across the tests,
 * the note's sort sequence holds its sync state. A note set to 2 is sent and becomes 1. A note set
 * to 3 and no longer protected is deleted on the server and becomes 0. A note set to 1 has its id
 * checked against the server.
 */
package ru.mitabex.mytreenotes.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.mitabex.mytreenotes.ui.backupFileRestore.BackupFileRestoreActivityTest.waitFor;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.cloudserver.CloudServer;

/** The cloud sync of shared notes against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private CloudServer server;
    private Context context;
    private MyNote note;
    private final List<String> results = new ArrayList<>();
    /**
     * Progress messages are ignored. Only the final results are kept, and tests compare them with
     * string resources.
     */
    private final CloudSync.StatusCallback callback = new CloudSync.StatusCallback() {
        @Override public void showProgress(String message) { }
        @Override public void showResult(String message) { results.add(message); }
    };

    /** Points the app's setting at a fresh server, with one shared note in the tree. */
    public static CloudServer startServer(Context context) throws Exception {
        CloudServer server = new CloudServer(0, null);
        server.start();
        // commit() writes synchronously, so the server URL is stored before any sync reads the
        // setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_cloud_server_url", server.getBaseUrl()).commit();
        // Clearing the static instance by reflection means the next getInstance cannot reuse a
        // CloudSync set up for an earlier server.
        Field instance = CloudSync.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CloudSync.resetCounters();
        return server;
    }

    /** What another device uploads: status 2 with the codeword, as CloudSync encodes it. Returns the server's date (seconds). */
    public static long upload(CloudServer server, String id, String codeword, String title, int readOnly) throws Exception {
        // The codeword is Base64-encoded twice. Any line breaks in the result are escaped so it
        // stays inside one JSON string literal.
        String cw = AppUtils.base64Encode(AppUtils.base64Encode(codeword)).replace("\n", "\\n");
        // The title is inserted unescaped, so callers must pass titles without quotes or
        // backslashes.
        String json = "{\"ver\":2,\"notes\":[{\"id\":\"" + id + "\",\"codeword\":\"" + cw + "\",\"title\":\"" + title
                + "\",\"value\":\"v\",\"check\":0,\"dateevent\":\"\",\"datemod\":0,\"status\":2,\"readonly\":" + readOnly + "}]}";
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "pj2.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The reply's first note carries the date the server stored. Tests add to it to make a
            // local copy newer.
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonArray("notes").get(0).getAsJsonObject().get("datemod").getAsLong();
        } finally {
            c.disconnect();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = startServer(context);
        MyNote root = new MyNote(null);
        note = new MyNote();
        note.setId(MyNote.generateId());
        note.setTitle("Shopping");
        note.setValue("milk");
        note.setDate(1_700_000_000_000L);
        note.setCodeword("family-codeword-0001");
        note.setCodewordOld("family-codeword-0001");
        note.setProtectedFlag(true);
        // Sequence 2 queues the note for its first upload.
        note.setSortSequence(2);
        root.addChildBottom(note);
        // Sync works on the current tree, which is why switchCopy swaps that tree to act as
        // another device.
        MainApplication.setCurrentNote(root);
    }

    @After
    public void tearDown() {
        server.stop();
        // currentNote is static and must be cleared so the editor test's setting does not carry
        // into the next test.
        CloudSync.currentNote = null;
    }

    private String sync() throws Exception {
        results.clear();
        CloudSync.getInstance(context).syncNotes(callback);
        // waitFor polls until the callback has recorded a result, because the sync completes
        // asynchronously.
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    private String text(int id) {
        return context.getString(id);
    }

    /** This process plays two copies of the app in turn: the tree in use is kept aside and the other one taken. */
    private static MyNote switchCopy(MyNote other) {
        MyNote kept = MyNote.copyTree(MainApplication.getCurrentNote(), null);
        MainApplication.setCurrentNote(other);
        return kept;
    }

    @Test
    public void sharedNoteEditedInOneCopyReachesTheOther() throws Exception {
        String id = note.getId();
        // The success message ends in the count of notes synced, here ": 1".
        assertEquals(text(R.string.cloud_synchronized) + ": 1", sync());
        assertEquals(1, server.size());
        assertEquals(1, note.getSortSequence());
        assertEquals("family-codeword-0001", note.getCodeword());
        long sharedAt = note.getDate();

        // the second copy knows the note by id and codeword and takes it by its own sync
        MyNote rootB = new MyNote(null);
        MyNote copyB = new MyNote();
        copyB.setId(id);
        copyB.setCodeword("family-codeword-0001");
        copyB.setProtectedFlag(true);
        copyB.setSortSequence(1);
        rootB.addChildBottom(copyB);
        // rootA keeps a deep copy of the first tree, with the same ids, to switch back to later.
        MyNote rootA = switchCopy(rootB);
        CloudSync.resetCounters();
        assertEquals(text(R.string.cloud_synchronized) + ": 1", sync());
        assertEquals("milk", copyB.getValue());
        assertEquals(sharedAt, copyB.getDate());

        // the first copy edits it a second later; saving a shared note queues it and keeps its date
        waitFor(() -> System.currentTimeMillis() / 1000L > sharedAt / 1000L);
        // The wait above moves the clock into a later second than sharedAt, since the server's
        // dates are whole seconds, so the edit counts as newer.
        rootB = switchCopy(rootA);
        MyNote copyA = MyNote.findById(rootA, id);
        copyA.setValue("milk, bread");
        copyA.setSortSequence(2);
        CloudSync.resetCounters();
        assertEquals(text(R.string.cloud_synchronized) + ": 1", sync());
        CloudSync.resetCounters();
        // A second sync right after finds nothing new on the server.
        assertEquals(text(R.string.cloud_already_have_all_data), sync());

        switchCopy(rootB);
        CloudSync.resetCounters();
        assertEquals(text(R.string.cloud_synchronized) + ": 1", sync());
        assertEquals("milk, bread", MyNote.findById(rootB, id).getValue());
    }

    @Test
    public void newerLocalCopyIsKeptAndSentAgain() throws Exception {
        long serverDate = upload(server, note.getId(), "family-codeword-0001", "Old", 0);
        // The local date is 60 seconds past the server's, so the local copy is the newer one.
        note.setDate((serverDate + 60) * 1000L);
        note.setSortSequence(1);
        // The first sync keeps the local title and requeues the note (back to 2), so the sync is
        // not done yet. The next sync sends it, which sets 1 and marks the sync done.
        sync();
        assertEquals("Shopping", note.getTitle());
        assertEquals(2, note.getSortSequence());
        assertFalse(CloudSync.isSyncDone());

        sync();
        assertEquals(1, note.getSortSequence());
        assertTrue(CloudSync.isSyncDone());
    }

    @Test
    public void readOnlyServerCopyReplacesTheLocalEdit() throws Exception {
        long serverDate = upload(server, note.getId(), "family-codeword-0001", "Locked", 1);
        note.setDate((serverDate + 60) * 1000L);
        // With a read-only server copy, the local date is reset to 0 and the note stays queued.
        // The second sync then takes the server's title and read-only flag.
        sync();
        assertEquals(0, note.getDate());
        assertEquals(2, note.getSortSequence());

        sync();
        assertEquals("Locked", note.getTitle());
        assertTrue(note.isReadOnly());
        assertEquals(1, note.getSortSequence());
    }

    @Test
    public void wrongCodewordIsRefused() throws Exception {
        // An upload under another codeword is refused, so the note stays queued with its own
        // title.
        upload(server, note.getId(), "someone-elses-codeword", "Theirs", 0);
        sync();
        assertEquals(2, note.getSortSequence());
        assertEquals("Shopping", note.getTitle());
    }

    @Test
    public void unsharingDeletesTheServerCopy() throws Exception {
        sync();
        assertEquals(1, server.size());
        // Sequence 3 together with the protected flag cleared asks the server to delete its copy.
        // The codeword is then cleared as well.
        note.setSortSequence(3);
        note.setProtectedFlag(false);
        CloudSync.resetCounters();
        assertEquals(text(R.string.cloud_synchronized) + ": 1", sync());
        assertEquals(0, server.size());
        assertEquals(0, note.getSortSequence());
        assertEquals("", note.getCodeword());
    }

    @Test
    public void serverStatesAreReported() throws Exception {
        server.setMaintenance(true);
        assertEquals(text(R.string.info_cloud_maintenance), sync());
        server.setMaintenance(false);
        // A server version above 2 gives the app-update message, so the version is set back to 2
        // before the next case.
        server.setVersion(3);
        assertEquals(text(R.string.info_cloud_app_update), sync());
        server.setVersion(2);
        // Sequence 1 makes the sync check this id. The server was just restarted in state, holds
        // no notes, and reports it as not found.
        note.setSortSequence(1);
        assertEquals(text(R.string.toast_text_not_found), sync());   // a check of an id the server does not have
        server.stop();
        assertEquals(text(R.string.cloud_sync_error), sync());
    }

    @Test
    public void editorSyncsTheCurrentNoteOnly() throws Exception {
        MyNote other = new MyNote();
        other.setId(MyNote.generateId());
        other.setTitle("Other");
        other.setCodeword("x-codeword-0000000001");
        other.setSortSequence(2);
        note.getParent().addChildBottom(other);
        // syncCurrentNote syncs only this note, so the other queued note keeps sequence 2.
        CloudSync.currentNote = note;
        results.clear();
        CloudSync.getInstance(context).syncCurrentNote(callback, true);
        waitFor(() -> !results.isEmpty());
        assertEquals(text(R.string.cloud_synchronized) + ": 1", results.get(0));
        assertEquals(1, server.size());
        assertEquals(1, note.getSortSequence());
        assertEquals(2, other.getSortSequence());
    }

    @Test
    public void onlySharedNotesWithFullIdsWithinTheLimitsAreSent() {
        // Sequence 0 keeps the setUp note out of the send. The "abc" id is shorter than a
        // generated id, and the 10001-character title is over the size limit.
        note.setSortSequence(0);
        MyNote shortId = new MyNote();
        shortId.setId("abc");
        shortId.setSortSequence(2);
        MyNote tooLong = new MyNote();
        tooLong.setId(MyNote.generateId());
        tooLong.setTitle(new String(new char[10001]).replace('\0', 'x'));
        tooLong.setSortSequence(2);
        note.getParent().addChildBottom(shortId);
        note.getParent().addChildBottom(tooLong);

        CloudSync.getInstance(context).syncNotes(callback);
        // There is no waitFor here, because only toasts result. Idling the main looper shows them,
        // and the empty results list confirms the callback was never called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());      // the size limit, then nothing to send
        assertEquals(text(R.string.cloud_empty_shared_notes), ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertEquals(0, server.size());
    }
}
