package ru.mitabex.mytreenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.mitabex.mytreenotes.NoteStorage.StorageStatus;

@RunWith(RobolectricTestRunner.class)
public class NoteStorageTest {
    private final NoteStorage storage = NoteStorage.getInstance();

    @After
    public void clearPassword() {
        MainApplication.setSearchText(null);
        AppUtils.lastTitle = null;
    }

    private static MyNote sampleTree() {
        MyNote root = new MyNote(null);
        MyNote folder = new MyNote();
        folder.setId(MyNote.generateId());
        folder.setTitle("Folder");
        folder.setDate(1000L);
        folder.setFolderClassic(true);
        root.addChildBottom(folder);
        MyNote task = new MyNote();
        task.setId(MyNote.generateId());
        task.setTitle("Task <1> & \"2\"");
        task.setValue("line 1\nline 2");
        task.setKeyword("home_>_work");
        task.setDate(2000L);
        task.setReminderDate(1767225600000L);
        task.setReminderCheckDays(3);
        task.setReminderPeriod(2);
        task.setReminderDone(1767312000000L);
        task.setReminderEnabled(true);
        task.setTaskCompleted(true);
        task.setTags("alpha beta");
        task.setColors(new ArrayList<>(Arrays.asList("#FF0000", "#00FF00")));
        task.setCodeword("secret");
        folder.addChildBottom(task);
        return root;
    }

    private static void assertSameTree(MyNote expected, MyNote actual) {
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.getTitle(), actual.getTitle());
        assertEquals(expected.getValue(), actual.getValue());
        assertEquals(expected.getKeyword(), actual.getKeyword());
        assertEquals(expected.getDate(), actual.getDate());
        assertEquals(expected.getFlags(), actual.getFlags());
        assertEquals(expected.getReminderDate(), actual.getReminderDate());
        assertEquals(expected.getReminderCheckDays(), actual.getReminderCheckDays());
        assertEquals(expected.getReminderPeriod(), actual.getReminderPeriod());
        assertEquals(expected.getReminderDone(), actual.getReminderDone());
        assertEquals(expected.getTags(), actual.getTags());
        assertEquals(expected.getColors(), actual.getColors());
        assertEquals(expected.getCodeword(), actual.getCodeword());
        assertEquals(expected.getChildCount(), actual.getChildCount());
        for (int i = 0; i < expected.getChildCount(); i++) {
            assertSameTree(expected.getChildren().get(i), actual.getChildren().get(i));
        }
    }

    @Test
    public void plainTreeIsSavedAndLoadedBackTheSame() {
        MyNote tree = sampleTree();
        assertTrue(storage.saveDatabase(tree));
        assertFalse(storage.hasDatabaseFile());           // "has" means: encrypted

        MyNote loaded = new MyNote(null);
        assertEquals(StorageStatus.OK, storage.loadDatabase(loaded));
        assertSameTree(tree, loaded);
        MyNote task = loaded.getChildren().get(0).getChildren().get(0);
        assertTrue(task.isReminderActive());
        assertTrue(task.isTaskCompleted());
        assertEquals(2, task.getLevel());
    }

    @Test
    public void encryptedTreeOpensOnlyWithItsPassword() {
        MyNote tree = sampleTree();
        MainApplication.setSearchText("pass1");
        assertTrue(storage.saveDatabase(tree));
        assertTrue(storage.hasDatabaseFile());

        AppUtils.lastTitle = "wrong";
        assertEquals(StorageStatus.WRONG_PASSWORD, storage.loadDatabase(new MyNote(null)));

        AppUtils.lastTitle = "pass1";
        MyNote loaded = new MyNote(null);
        assertEquals(StorageStatus.OK, storage.loadDatabase(loaded));
        assertSameTree(tree, loaded);
    }

    @Test
    public void aTreeTheSerializerRefusesIsNotSavedOverTheDatabase() {
        MyNote tree = sampleTree();
        assertTrue(storage.saveDatabase(tree));
        MyNote child = new MyNote();
        child.setId(MyNote.generateId());
        child.setTitle("Bad \u0001 title");
        tree.getChildren().get(0).addChildBottom(child);

        assertFalse(storage.saveDatabase(tree));
        child.delete();
        MyNote loaded = new MyNote(null);
        assertEquals(StorageStatus.OK, storage.loadDatabase(loaded));
        assertSameTree(tree, loaded);
    }

    @Test
    public void shortBrokenOrNewerFilesAreRefused() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getFilesDir(), "import.mtnt").getPath();

        write(path, "<?xml version=\"1.0\"?><DB ver=\"8\"/>");
        assertEquals(StorageStatus.DATABASE_CORRUPTED, storage.readDatabaseFile(new MyNote(null), path, false));

        write(path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NOTES ver=\"8\"><T id=\"ROOT\"></T></NOTES>");
        assertEquals(StorageStatus.DATABASE_CORRUPTED, storage.readDatabaseFile(new MyNote(null), path, false));

        write(path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DB ver=\"9\" date=\"1\"><T id=\"ROOT\"></T></DB>");
        assertEquals(StorageStatus.DATABASE_VERSION_NEWER, storage.readDatabaseFile(new MyNote(null), path, false));
    }

    private static void write(String path, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
