/*
 * Drives the main screen under Robolectric from the program's start. Each test writes a small tree
 * of notes as the database through MainScreen.start or launch. It then taps rows, clicks toolbar
 * or overflow items by id and answers dialogs. Finally it checks the visible rows, the notes in
 * the loaded tree, the started intents or the toasts. The helpers at the bottom reach row icons,
 * dialog buttons, the ad banner and the overflow menu, and read the command the editor was started
 * with. The shadow activity queues started intents and each read consumes one, so a test that
 * clicks several items must drain or clear that queue between reads.
 */
package ru.mitabex.mytreenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.mitabex.mytreenotes.MainScreen.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import ru.mitabex.mytreenotes.billing.BillingClient;
import ru.mitabex.mytreenotes.billing.PurchaseInfo;
import ru.mitabex.mytreenotes.components.MenuItemData;
import ru.mitabex.mytreenotes.date.SpeechHelper;
import ru.mitabex.mytreenotes.components.PopupMenuWrapper;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.list.TouchCallback;
import ru.mitabex.mytreenotes.list.TreeEditListener;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;
import ru.mitabex.mytreenotes.ui.find.FindActivity;
import ru.mitabex.mytreenotes.ui.keyword.KeywordActivity;
import ru.mitabex.mytreenotes.ui.list.NoteTreeAdapter;
import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;

/** The jobs of the main screen, each from the program's start over a small database. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit runs this after every test, even one that fails, so a failed assertion cannot leave
     * the flag raised.
     */
    @After
    public void leaveNoUnsavedFlag() {
        NoteStorage.isLocked = false;                        // other tests start from a saved database
    }

    /**
     * A UUID-shaped id, unlike the short ids of the other notes, used where a test hands a note id
     * back through an intent or an mtn: link.
     */
    private static final String A_ID = "aaaaaaaa-0000-0000-0000-000000000001";
    /**
     * Folder f holds Apple (the A_ID note, with value red) and Banana, and Note sits beside it at
     * the top level. The top list therefore reads Folder, Note, and the opened folder reads
     * Folder, Apple, Banana.
     */
    private static final String TREE =
            "<T id=\"f\" title=\"Folder\"><T id=\"" + A_ID + "\" title=\"Apple\" value=\"red\"/>"
            + "<T id=\"b\" title=\"Banana\"/></T>"
            + "<T id=\"n\" title=\"Note\" value=\"text of note\"/>";

    @Test
    public void browseOpensAndClosesFoldersWithThePathBar() {
        MainActivity activity = start(TREE);
        assertEquals(Arrays.asList("Folder", "Note"), rows(activity));

        // When a folder is opened, the folder itself stays as row 0 above its children. Tapping
        // position 0 a second time therefore closes it again.
        tap(activity, 0);
        assertEquals(Arrays.asList("Folder", "Apple", "Banana"), rows(activity));
        View pathBar = activity.findViewById(R.id.listViewMain_Scroll_parent_folder);
        // The path bar appears only once the list shows the inside of a folder.
        assertEquals(View.VISIBLE, pathBar.getVisibility());

        tap(activity, 0);
        assertEquals(Arrays.asList("Folder", "Note"), rows(activity));
    }

    @Test
    public void treeViewShowsOpenFoldersInPlace() {
        MainActivity activity = start(TREE);
        // After item 1150 the list must use NoteTreeAdapter. A folder tap then expands the
        // children in place, between the folder and the following Note row, and the rest of the
        // list stays.
        click(activity, 1150);
        RecyclerView list = activity.findViewById(R.id.listViewMain);
        assertTrue(list.getAdapter() instanceof NoteTreeAdapter);

        tap(activity, 0);
        assertEquals(Arrays.asList("Folder", "Apple", "Banana", "Note"), rows(activity));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTextPaneShowsTheSelectedNote() {
        // The land qualifier loads the layout that has textViewValue. Tapping Note at position 1
        // fills that pane with the note's value.
        MainActivity activity = start(TREE);
        tap(activity, 1);
        TextView pane = activity.findViewById(R.id.textViewValue);
        assertEquals("text of note", pane.getText().toString());
    }

    @Test
    public void numericFolderShowsTheTotalOfItsChildren() {
        MainActivity activity = start("<T id=\"s\" title=\"Sum\" flags=\"16\"><T id=\"x\" title=\"X\" value=\"2\"/>"
                + "<T id=\"y\" title=\"Y\" value=\"3\"/></T>");
        // Opening Sum puts X at position 1 and Y at position 2.
        tap(activity, 0);
        rightIcon(activity, 1, 1).performClick();         // minus, plus
        // The icon at index 1 of X's row raised its value from 2 to 3.
        assertEquals("3", note("x").getValue());
        // The folder's value becomes the total 3 + 3 = 6. startsWith allows whatever formatting
        // follows the number, and the message argument shows the actual value if the check fails.
        assertTrue(note("s").getValue(), note("s").getValue().startsWith("6"));
    }

    @Test
    public void playIconReadsTheNoteAloud() {
        // Registers a system TTS service with the package manager so that a TextToSpeech engine
        // can be resolved in the test.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "test.tts";
        engine.serviceInfo.name = "Engine";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        engine.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        // Marks the default locale as available so the engine accepts the language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        setStatic(SpeechHelper.class, "instance", null);     // an engine of an earlier test
        // Together with the cleared instance, this makes the first icon click start a new engine
        // instead of reusing one.
        SpeechHelper.ready = false;
        MainActivity activity = start("<T id=\"r\" title=\"Read\" flags=\"32\"><T id=\"p\" title=\"Poem\" value=\"roses\"/></T>");
        tap(activity, 0);

        rightIcon(activity, 1, 0).performClick();   // starts the engine
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports a successful start through the captured listener. The second click then finds
        // the engine ready and speaks the note's value.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        rightIcon(activity, 1, 0).performClick();
        assertEquals("roses", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void addNoteFolderAndEditStartTheEditorWithTheirCommands() {
        MainActivity activity = start(TREE);
        tap(activity, 1);
        shadowOf(activity).getNextStartedActivity();          // one tap opens the editor
        click(activity, 1010);
        // editorCommand takes the next started intent and checks that it targets EditActivity
        // before it returns the cmd extra.
        assertEquals("newThis", editorCommand(activity));
        click(activity, 1020);
        assertEquals("newFolder", editorCommand(activity));  // the default folder mode
        click(activity, 1030);
        assertEquals("edit", editorCommand(activity));
    }

    @Test
    public void editorResultGoesToTheReturnedNote() {
        MainActivity activity = start(TREE);
        click(activity, 1010);
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // The reply names A_ID with the goto command, as the editor would return it.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", A_ID).putExtra("cmd", "goto"));
        idle();
        assertEquals(A_ID, NoteNavigator.previousNote.getId());
        // previousNote holds the note that the goto reached, and the list now shows the folder
        // that contains A_ID.
        assertEquals(Arrays.asList("Folder", "Apple", "Banana"), rows(activity));
    }

    @Test
    public void selectAllThenDeleteAfterConfirmation() {
        MainActivity activity = start(TREE);
        // Item 1060 enters selection mode. After that, the selection commands are found on the
        // second toolbar field, selectionToolbar, not on mainToolbar.
        click(activity, 1060);
        click(activity, "selectionToolbar", 2070);
        TextView count = activity.findViewById(2010);
        assertEquals("4", count.getText().toString());         // both rows and the folder's two notes

        click(activity, "selectionToolbar", 2040);
        // Nothing is deleted until the dialog's positive button is pressed. After it, both the
        // rows and the root's children are empty.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(rows(activity).isEmpty());
        assertTrue(MainApplication.getCurrentNote().getChildren().isEmpty());
    }

    @Test
    public void copyPastesIntoTheOpenFolder() {
        MainActivity activity = start(TREE);
        tap(activity, 1);                                    // Note
        click(activity, 1060);                               // into the selection
        tap(activity, 0);                                    // opens Folder
        click(activity, "selectionToolbar", 2020);
        // Copy leaves Note in ROOT and adds a copy to the folder: f goes from 2 to 3 children and
        // ROOT keeps 2.
        assertEquals(3, note("f").getChildCount());
        assertEquals(2, MainApplication.getCurrentNote().getChildCount());
    }

    @Test
    public void moveTakesTheNoteIntoTheOpenFolder() {
        MainActivity activity = start(TREE);
        tap(activity, 1);                                    // Note
        click(activity, 1060);                               // into the selection
        tap(activity, 0);                                    // opens Folder
        click(activity, "selectionToolbar", 2030);
        // Move takes Note out of ROOT: f goes to 3 children and ROOT drops from 2 to 1.
        assertEquals(3, note("f").getChildCount());
        assertEquals(1, MainApplication.getCurrentNote().getChildCount());
    }

    @Test
    public void dragMovesANoteDownAtTheTop() {
        MainActivity activity = start(TREE);
        RecyclerView list = activity.findViewById(R.id.listViewMain);
        // Row view holders exist only after a layout pass, so without it the holders looked up
        // below would be null.
        layout(activity);
        // Calls the drag callback directly with the holders of rows 0 and 1, as if Folder were
        // dragged onto Note.
        new TouchCallback((TreeEditListener) list.getAdapter()).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        // Folder and Note have swapped places, and the storage flag is raised; the @After hook
        // lowers it again.
        assertEquals("Note", MainApplication.getCurrentNote().getChildren().get(0).getTitle());
        assertTrue(NoteStorage.isLocked);
    }

    @Test
    public void sortDialogSortsTheFolderDescending() {
        MainActivity activity = start("<T id=\"a\" title=\"a\"/><T id=\"c\" title=\"c\"/><T id=\"b\" title=\"b\"/>");
        // Item 1090 opens the sort dialog, and the test picks the descending button before it
        // confirms.
        click(activity, 1090);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_action_sort_auto_descending)).setChecked(true);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The three rows start in the order a, c, b and come out as c, b, a.
        assertEquals(Arrays.asList("c", "b", "a"), rows(activity));
    }

    @Test
    public void autoSortIsKeptOnTheFolder() {
        MainActivity activity = start("<T id=\"c\" title=\"c\"/><T id=\"a\" title=\"a\"/>");
        click(activity, 1090);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_action_sort_auto_ascending)).setChecked(true);
        ((android.widget.CheckBox) dialog.findViewById(R.id.cb_action_sort_auto)).setChecked(true);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // After ascending with auto ticked, the stored sort reads 1, and the rows c, a come out as
        // a, c.
        assertEquals(1, MainApplication.getCurrentNote().getSort());
        assertEquals(Arrays.asList("a", "c"), rows(activity));
    }

    @Test
    public void deleteIsUndoneWhenTheDatabaseCannotBeSaved() {
        MainActivity activity = start(TREE);
        assertTrue(new java.io.File(activity.getFilesDir(), "TempTreeNotes.mtnt").mkdir());  // blocks the save
        click(activity, 1050);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The failed save shows text_save_error, and the next check expects both rows back, so a
        // delete whose save fails must leave the list as it was.
        assertEquals(activity.getString(R.string.text_save_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Folder", "Note"), rows(activity));
    }

    @Test
    public void filterKeepsMatchingRows() {
        MainActivity activity = start(TREE);
        click(activity, 1091);
        // searchField is static, so the test sets the filter text directly, and the idle lets the
        // filter run. Only Note contains "not", and the folder's children are not top-level rows.
        MainActivity.searchField.setText("not");
        idle();
        assertEquals(Arrays.asList("Note"), rows(activity));
        // Item 3000 on searchToolbar clears the filter and brings back both rows.
        click(activity, "searchToolbar", 3000);
        assertEquals(Arrays.asList("Folder", "Note"), rows(activity));
    }

    @Test
    public void mtnLinkOpensTheLinkedNote() {
        // A third top-level note whose value holds an mtn: link to A_ID.
        MainActivity activity = start(TREE + "<T id=\"l\" title=\"Link\" flags=\"2048\" value=\"see mtn:" + A_ID + "\"/>");
        // The link note is row 2. Its first right-hand icon opens a dialog of the note's links,
        // and item 0 is the single link in its value.
        rightIcon(activity, 2, 0).performClick();            // the row's link icon
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0);
        idle();
        assertEquals(A_ID, NoteNavigator.previousNote.getId());
    }

    @Test
    public void menusStartTheirScreensAndApplyTheResults() {
        grantStorage();
        MainActivity activity = start(TREE);
        click(activity, 1040);
        ShadowActivity.IntentForResult find = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FindActivity.class.getName(), find.intent.getComponent().getClassName());
        // Find hands back note b with goto, so previousNote reads b afterwards.
        shadowOf(activity).receiveResult(find.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "b").putExtra("cmd", "goto"));
        idle();
        assertEquals("b", NoteNavigator.previousNote.getId());

        click(activity, 1070);
        ShadowActivity.IntentForResult keywords = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KeywordActivity.class.getName(), keywords.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(keywords.intent, Activity.RESULT_OK, new Intent().putExtra("keyword", "fruit"));
        idle();
        // The keyword returned by the keyword screen must end up stored on folder f.
        assertEquals("fruit", note("f").getKeyword());
        // Drops any intents still queued, so each read in the loop below returns the screen that
        // its own click started.
        shadowOf(activity).clearNextStartedActivities();

        // Item ids and expected screen classes, written relative to the ui package, pair by index,
        // so both arrays must keep the same length and order.
        int[] items = {1170, 1110, 1102, 1104, 1105, 1106, 1107, 1093, 1120, 1080};
        String[] screens = {"scheduler.SchedulerActivity", "settings.FragmentPreferences",
                "baseFileRestore.BaseFileRestoreActivity", "branchFileRestore.BranchFileRestoreActivity",
                "backupFileRestore.BackupFileRestoreActivity", "importTxt.ImportTxtActivity",
                "myCloudImport.MyCloudImportActivity", "toolBarItemOrder.ToolBarItemOrderActivity",
                "about.AboutActivity", "share.ShareActivity"};
        for (int i = 0; i < items.length; i++) {
            click(activity, items[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The message names the item id, so a failure shows which menu item started nothing.
            assertNotNull("item " + items[i], started);
            assertEquals("ru.mitabex.mytreenotes.ui." + screens[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void settingsResultMovesTheToolbarDown() {
        MainActivity activity = start(TREE);
        click(activity, 1110);
        Intent settingsScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The setting is written straight to shared preferences, so the data store has to reload
        // before the result is handed back.
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_key_toolbar_position", true).apply();
        MainApplication.getDataStore().reload();             // as the settings screen leaves them
        shadowOf(activity).receiveResult(settingsScreen, Activity.RESULT_OK, new Intent());
        idle();
        android.view.ViewGroup container = activity.findViewById(R.id.LinearLayoutMainActivity);
        // After the settings result, the toolbar tagged myCustomToolbar must be the container's
        // last child.
        assertEquals("myCustomToolbar", container.getChildAt(container.getChildCount() - 1).getTag());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void toolbarOrderResultHidesAButton() {
        MainActivity activity = start(TREE);
        click(activity, 1093);
        Intent order = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The order screen receives the toolbar items as a serializable list. The test hides item
        // 1050 in that list and returns it as the result.
        java.util.ArrayList<MenuItemData> items = (java.util.ArrayList<MenuItemData>) order.getSerializableExtra("items");
        for (MenuItemData item : items) if (item.getItemId() == 1050) item.setHidden(true);
        shadowOf(activity).receiveResult(order, Activity.RESULT_OK, new Intent().putExtra("items", items));
        idle();
        // The toolbar button with id 1050 must then be GONE.
        assertEquals(View.GONE, activity.findViewById(1050).getVisibility());
    }

    @Test
    public void adsMenuAndBannerShowUntilAPurchase() throws Exception {
        MainActivity activity = start(TREE);
        // mainToolbar is a private field, so it is read by reflection.
        ScrollToolbar toolbar = field(activity, MainActivity.class, "mainToolbar");
        toolbar.clickMenuButton();
        // Before any purchase, item 1130 is visible in the overflow menu and the banner view
        // exists.
        assertTrue(overflow(toolbar).findItem(1130).isVisible());
        assertNotNull(banner(activity));
        click(activity, 1132);                               // the stand-in store sells nothing
        assertEquals(activity.getString(R.string.ads_subs_not_supported), ShadowToast.getTextOfLatestToast());

        // Registers a test subscription whose purchaseTime is the current time, for the second
        // click to find.
        BillingClient.setTestPurchase("", new PurchaseInfo("subs",
                "{\"packageName\":\"ru.mitabex.mytreenotes\",\"purchaseTime\":" + System.currentTimeMillis() + "}", ""));
        // The finally block clears the purchase even if the click throws, so no later test sees a
        // subscription.
        try {
            click(activity, 1132);
        } finally {
            BillingClient.clearTestPurchases();
        }
        assertFalse(AppUtils.isActive());
        // After the purchase click the banner is gone, and item 1130 is hidden the next time the
        // menu opens.
        assertNull(banner(activity));
        toolbar.clickMenuButton();
        assertFalse(overflow(toolbar).findItem(1130).isVisible());
    }

    @Test
    public void protectedDatabaseOpensAfterThePasswordScreen() {
        start(TREE);
        // setSearchText holds the password that the following save uses.
        MainApplication.setSearchText("secret");
        assertTrue(NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote()));  // now encrypted
        // start(null) relaunches over the saved protected file. The screen asks for MyPassword
        // before it shows any rows.
        MainActivity activity = start(null);
        ShadowActivity.IntentForResult password = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyPassword.class.getName(), password.intent.getComponent().getClassName());
        assertTrue(rows(activity).isEmpty());

        AppUtils.lastTitle = "secret";                       // what the password screen keeps
        shadowOf(activity).receiveResult(password.intent, Activity.RESULT_OK,
                new Intent().putExtra("passwordVariant", MyPassword.VARIANT_UNLOCK));
        idle();
        assertEquals(Arrays.asList("Folder", "Note"), rows(activity));
        assertTrue(AppUtils.checkIntervalMillis > 0);        // a protected database locks after a pause
    }

    @Test
    public void databaseWithoutPasswordSetsNoLockTimer() {
        start(TREE);
        assertEquals(0, AppUtils.checkIntervalMillis);       // no password to ask for after a pause
    }

    @Test
    public void exportShowsTheStatistics() {
        grantStorage();
        MainActivity activity = start(TREE);
        // The statistics dialog appears only after the posted export work runs, hence the idle.
        activity.startExport("", "backup", 0, 2);           // as the export dialog calls it
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // TREE holds four notes (Folder, Apple, Banana, Note), and the >= leaves room for further
        // written entries. The dialog text must then match the summary string built from that same
        // count.
        assertTrue(NoteStorage.getWrittenCount() >= 4);
        assertEquals(activity.getString(R.string.text_statistic_summary_export, NoteStorage.getWrittenCount()),
                message.getText().toString());
    }

    @Test
    public void sharedTextGoesToTheEditor() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        // An ACTION_SEND text intent must start the editor with newThis and store the shared text
        // in the newintent preferences under keyText.
        MainActivity activity = launch(TREE, send).get();
        assertEquals("newThis", editorCommand(activity));
        assertEquals("hello", activity.getSharedPreferences("newintent", 0).getString("keyText", null));
    }

    @Test
    public void sharedImageBecomesANote() {
        // Registers Images under the authority test.images, so the content URI of the shared
        // stream resolves to it.
        org.robolectric.Robolectric.setupContentProvider(Images.class, "test.images");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://test.images/7"));
        MainActivity activity = launch(TREE, send).get();
        // The shared image is saved as a third child of ROOT, next to Folder and Note, and a toast
        // confirms the import.
        assertEquals(3, MainApplication.getCurrentNote().getChildCount());
        assertEquals(activity.getString(R.string.toast_text_import_and_saved), ShadowToast.getTextOfLatestToast());
    }

    /** A gallery that shares one picture. */
    public static class Images extends android.content.ContentProvider {
        @Override
        public boolean onCreate() { return true; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // Answers any projection with a single row. The _data column gets a file path and
            // every other column gets the display name cat.png. projection must be non-null,
            // because its length sizes the row.
            for (int i = 0; i < row.length; i++) row[i] = projection[i].equals("_data") ? "/sdcard/cat.png" : "cat.png";
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) { return "image/png"; }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void openedTextFileGoesToTheEditor() throws Exception {
        // A plain-text file in the cache dir is opened with ACTION_VIEW. The editor must start
        // with the file name as impTitle and the content as impValue; startsWith allows anything
        // after the text.
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "list.txt");
        java.nio.file.Files.write(file.toPath(), "milk".getBytes("UTF-8"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(file), "text/plain");
        MainActivity activity = launch(TREE, view).get();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("list.txt", editor.getStringExtra("impTitle"));
        assertTrue(editor.getStringExtra("impValue").startsWith("milk"));
    }

    @Test
    public void openedMtntFileIsImportedAfterConfirmation() throws Exception {
        grantStorage();
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "branch.mtnt");
        java.nio.file.Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DB ver=\"8\" date=\"0\">\n"
                + "<T id=\"g\" title=\"Imported\"/>\n</DB>\n").getBytes("UTF-8"));   // an exported branch
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(file), "application/octet-stream");
        MainActivity activity = launch(TREE, view).get();
        // The import waits for confirmation, and the positive button adds Imported after the
        // existing rows.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Folder", "Note", "Imported"), rows(activity));
    }

    @Test
    public void widgetTapShowsItsNote() {
        // The widget intent names note b with edit false. The screen then shows b inside its
        // folder, and previousNote reads b.
        Intent tap = new Intent("OnClickWidgetNote").putExtra("id", "b").putExtra("edit", false);
        MainActivity activity = launch(TREE, tap).get();
        assertEquals("b", NoteNavigator.previousNote.getId());
        assertEquals(Arrays.asList("Folder", "Apple", "Banana"), rows(activity));
    }

    @Test
    public void exitAsksForConfirmation() {
        MainActivity activity = start(TREE);
        // Item 1160 only opens a confirmation dialog, and the activity finishes once the positive
        // button is pressed.
        click(activity, 1160);
        assertFalse(activity.isFinishing());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** The storage permission and this test's own external storage. */
    private static void grantStorage() {
        // Delegates to BackupCreatorTest's setup and turns its checked exceptions into
        // AssertionError, so the tests need not declare them.
        try {
            ru.mitabex.mytreenotes.date.BackupCreatorTest.storageOfThisTest();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View banner(MainActivity activity) {
        // Looks up the banner by tag inside the main container, so null means no banner view is
        // present.
        return activity.findViewById(R.id.LinearLayoutMainActivity).findViewWithTag("adViewLinearLayout");
    }

    private static android.view.Menu overflow(ScrollToolbar toolbar) {
        // Reads the toolbar's private overflowMenu by reflection to reach its Menu.
        return ((PopupMenuWrapper) field(toolbar, ScrollToolbar.class, "overflowMenu")).getMenu();
    }

    private static String editorCommand(MainActivity activity) {
        // Each read removes the intent from the shadow's queue, so successive calls see successive
        // started screens. An empty queue fails here with a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("cmd");
    }

    private static void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // getLatestDialog is the most recently shown dialog, so this presses a button on whatever
        // dialog the last action opened. The idle then runs the work that the click posted.
        Button button = dialog.getButton(which);
        button.performClick();
        idle();
    }

    private static View rightIcon(MainActivity activity, int position, int index) {
        RecyclerView list = activity.findViewById(R.id.listViewMain);
        // Lays out first so that the row's view holder exists. index counts among the children of
        // the row's right-hand icon container.
        layout(activity);
        LinearLayout right = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lvMain_Right_LL);
        return right.getChildAt(index);
    }

}
