package ru.mitabex.mytreenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import ru.mitabex.mytreenotes.list.TouchCallback;
import ru.mitabex.mytreenotes.list.TreeEditListener;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;
import ru.mitabex.mytreenotes.ui.find.FindActivity;
import ru.mitabex.mytreenotes.ui.keyword.KeywordActivity;
import ru.mitabex.mytreenotes.ui.list.NoteTreeAdapter;

/** The jobs of the main screen, each from the program's start over a small database. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String A_ID = "aaaaaaaa-0000-0000-0000-000000000001";
    private static final String TREE =
            "<T id=\"f\" title=\"Folder\"><T id=\"" + A_ID + "\" title=\"Apple\" value=\"red\"/>"
            + "<T id=\"b\" title=\"Banana\"/></T>"
            + "<T id=\"n\" title=\"Note\" value=\"text of note\"/>";

    @Test
    public void browseOpensAndClosesFoldersWithThePathBar() {
        MainActivity activity = start(TREE);
        assertEquals(Arrays.asList("Folder", "Note"), rows(activity));

        tap(activity, 0);
        assertEquals(Arrays.asList("Folder", "Apple", "Banana"), rows(activity));
        View pathBar = activity.findViewById(R.id.listViewMain_Scroll_parent_folder);
        assertEquals(View.VISIBLE, pathBar.getVisibility());

        tap(activity, 0);
        assertEquals(Arrays.asList("Folder", "Note"), rows(activity));
    }

    @Test
    public void treeViewShowsOpenFoldersInPlace() {
        MainActivity activity = start(TREE);
        click(activity, 1150);
        RecyclerView list = activity.findViewById(R.id.listViewMain);
        assertTrue(list.getAdapter() instanceof NoteTreeAdapter);

        tap(activity, 0);
        assertEquals(Arrays.asList("Folder", "Apple", "Banana", "Note"), rows(activity));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTextPaneShowsTheSelectedNote() {
        MainActivity activity = start(TREE);
        tap(activity, 1);
        TextView pane = activity.findViewById(R.id.textViewValue);
        assertEquals("text of note", pane.getText().toString());
    }

    @Test
    public void numericFolderShowsTheTotalOfItsChildren() {
        MainActivity activity = start("<T id=\"s\" title=\"Sum\" flags=\"16\"><T id=\"x\" title=\"X\" value=\"2\"/>"
                + "<T id=\"y\" title=\"Y\" value=\"3\"/></T>");
        tap(activity, 0);
        plusButtonOf(activity, 1).performClick();
        assertEquals("3", note("x").getValue());
        assertTrue(note("s").getValue(), note("s").getValue().startsWith("6"));
    }

    @Test
    public void playIconReadsTheNoteAloud() {
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "test.tts";
        engine.serviceInfo.name = "Engine";
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        MainActivity activity = start("<T id=\"r\" title=\"Read\" flags=\"32\"><T id=\"p\" title=\"Poem\" value=\"roses\"/></T>");
        tap(activity, 0);

        rightIcon(activity, 1, 0).performClick();   // starts the engine
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        System.out.println("DBG ready=" + ru.mitabex.mytreenotes.date.SpeechHelper.ready + " toasts=" + ShadowToast.shownToastCount() + " last=" + ShadowToast.getTextOfLatestToast() + " eng=" + tts.getDefaultEngine() + " lang=" + Locale.getDefault());
        rightIcon(activity, 1, 0).performClick();
        assertEquals("roses", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void addNoteFolderAndEditStartTheEditorWithTheirCommands() {
        MainActivity activity = start(TREE);
        tap(activity, 1);
        shadowOf(activity).getNextStartedActivity();          // one tap opens the editor
        click(activity, 1010);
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
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", A_ID).putExtra("cmd", "goto"));
        idle();
        assertEquals(A_ID, NoteNavigator.previousNote.getId());
        assertEquals(Arrays.asList("Folder", "Apple", "Banana"), rows(activity));
    }

    @Test
    public void selectAllThenDeleteAfterConfirmation() {
        MainActivity activity = start(TREE);
        click(activity, 1060);
        click(activity, "selectionToolbar", 2070);
        TextView count = activity.findViewById(2010);
        assertEquals("4", count.getText().toString());         // both rows and the folder's two notes

        click(activity, "selectionToolbar", 2040);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(rows(activity).isEmpty());
        assertTrue(MainApplication.getCurrentNote().getChildren().isEmpty());
    }

    @Test
    public void copyPastesIntoTheOpenFolder() {
        MainActivity activity = start(TREE);
        tap(activity, 1);
        click(activity, 1060);
        tap(activity, 0);
        click(activity, "selectionToolbar", 2020);
        assertEquals(3, note("f").getChildCount());
        assertEquals(2, MainApplication.getCurrentNote().getChildCount());
    }

    @Test
    public void moveTakesTheNoteIntoTheOpenFolder() {
        MainActivity activity = start(TREE);
        tap(activity, 1);
        click(activity, 1060);
        tap(activity, 0);
        click(activity, "selectionToolbar", 2030);
        assertEquals(3, note("f").getChildCount());
        assertEquals(1, MainApplication.getCurrentNote().getChildCount());
    }

    @Test
    public void dragMovesANoteDownAtTheTop() {
        MainActivity activity = start(TREE);
        RecyclerView list = activity.findViewById(R.id.listViewMain);
        layout(activity);
        new TouchCallback((TreeEditListener) list.getAdapter()).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals("Note", MainApplication.getCurrentNote().getChildren().get(0).getTitle());
        assertTrue(NoteStorage.isLocked);
    }

    @Test
    public void sortDialogSortsTheFolderDescending() {
        MainActivity activity = start("<T id=\"a\" title=\"a\"/><T id=\"c\" title=\"c\"/><T id=\"b\" title=\"b\"/>");
        click(activity, 1090);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_action_sort_auto_descending)).setChecked(true);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("c", "b", "a"), rows(activity));
    }

    @Test
    public void filterKeepsMatchingRows() {
        MainActivity activity = start(TREE);
        click(activity, 1091);
        MainActivity.searchField.setText("not");
        idle();
        assertEquals(Arrays.asList("Note"), rows(activity));
        click(activity, "searchToolbar", 3000);
        assertEquals(Arrays.asList("Folder", "Note"), rows(activity));
    }

    @Test
    public void mtnLinkOpensTheLinkedNote() {
        MainActivity activity = start(TREE + "<T id=\"l\" title=\"Link\" flags=\"2048\" value=\"see mtn:" + A_ID + "\"/>");
        rightIcon(activity, 2, 0).performClick();            // the row's link icon
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0);
        idle();
        assertEquals(A_ID, NoteNavigator.previousNote.getId());
    }

    @Test
    public void menusStartTheirScreensAndApplyTheResults() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(TREE);
        click(activity, 1040);
        ShadowActivity.IntentForResult find = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FindActivity.class.getName(), find.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(find.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "b").putExtra("cmd", "goto"));
        idle();
        assertEquals("b", NoteNavigator.previousNote.getId());

        click(activity, 1070);
        ShadowActivity.IntentForResult keywords = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KeywordActivity.class.getName(), keywords.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(keywords.intent, Activity.RESULT_OK, new Intent().putExtra("keyword", "fruit"));
        idle();
        assertEquals("fruit", note("f").getKeyword());
        shadowOf(activity).clearNextStartedActivities();

        int[] items = {1170, 1110, 1102, 1104, 1105, 1106, 1107, 1093, 1120, 1080};
        String[] screens = {"scheduler.SchedulerActivity", "settings.FragmentPreferences",
                "baseFileRestore.BaseFileRestoreActivity", "branchFileRestore.BranchFileRestoreActivity",
                "backupFileRestore.BackupFileRestoreActivity", "importTxt.ImportTxtActivity",
                "myCloudImport.MyCloudImportActivity", "toolBarItemOrder.ToolBarItemOrderActivity",
                "about.AboutActivity", "share.ShareActivity"};
        for (int i = 0; i < items.length; i++) {
            click(activity, items[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull("item " + items[i], started);
            assertEquals("ru.mitabex.mytreenotes.ui." + screens[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void adsMenuAndBannerShowWhileUnpaid() {
        MainActivity activity = start(TREE);
        assertTrue(AppUtils.isActive());
        assertNotNull(activity.findViewById(R.id.LinearLayoutMainActivity).findViewWithTag("adViewLinearLayout"));
        click(activity, 1132);                               // the stand-in store sells nothing
        assertEquals(activity.getString(R.string.ads_subs_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAsksForConfirmation() {
        MainActivity activity = start(TREE);
        click(activity, 1160);
        assertFalse(activity.isFinishing());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private static String editorCommand(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("cmd");
    }

    private static void clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button button = dialog.getButton(which);
        button.performClick();
        idle();
    }

    private static View rightIcon(MainActivity activity, int position, int index) {
        RecyclerView list = activity.findViewById(R.id.listViewMain);
        layout(activity);
        LinearLayout right = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lvMain_Right_LL);
        return right.getChildAt(index);
    }

    private static View plusButtonOf(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.listViewMain);
        layout(activity);
        LinearLayout right = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lvMain_Right_LL);
        return right.getChildAt(right.getChildCount() - 1);
    }
}
