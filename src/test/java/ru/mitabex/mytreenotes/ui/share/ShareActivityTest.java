/*
 * Builds the share screen under Robolectric over a small tree, root with Alpha and Alpha with
 * Beta, and checks the text it builds and sends. setUp resets NoteNavigator so Alpha is the note
 * shown and nothing is checked; tests then change previousNote or mark notes before building the
 * screen. Options are changed on their check boxes and showPreview switches tabs so the preview is
 * rebuilt, which preview reads back. Clicking the share view starts a chooser around a plain-text
 * send intent. The two shadow classes replace Robolectric's tab shadows so the framework tab code
 * runs.
 */
package ru.mitabex.mytreenotes.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShareActivityTest.FrameworkTabHost.class, ShareActivityTest.FrameworkTabSpec.class})
public class ShareActivityTest {
    /** Lets the framework's own TabHost run: Robolectric's shadow keeps the tabs off the TabWidget. */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    // An empty shadow for TabSpec, so TabSpec's framework methods run as well.
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    // View id of the share action; the tests find it by this id and click it.
    private static final int MENU_SHARE = 130;
    private MyNote alpha, beta;

    @Before
    public void setUp() {
        MyNote root = new MyNote();
        root.setId(MyNote.generateId());
        MainApplication.setCurrentNote(root);
        alpha = note(root, "Alpha", "first");
        beta = note(alpha, "Beta", "second");
        // With nothing checked, the screen shows previousNote, Alpha. checkedIds is static, so it
        // is cleared to keep selections from leaking between tests.
        NoteNavigator.previousNote = alpha;
        NoteNavigator.currentNote = root;
        NoteNavigator.checkedIds.clear();
    }

    // Makes a note with a fresh id, added as the last child of parent.
    private static MyNote note(MyNote parent, String title, String value) {
        MyNote note = new MyNote(parent);
        note.setId(MyNote.generateId());
        note.setTitle(title);
        note.setValue(value);
        parent.addChildBottom(note);
        return note;
    }

    private static String preview(ShareActivity screen) {
        return ((EditText) screen.findViewById(R.id.dialogShare_etPreview)).getText().toString();
    }

    private static void check(ShareActivity screen, int id, boolean checked) {
        ((CheckBox) screen.findViewById(id)).setChecked(checked);
    }

    /** Back to the preview tab, where changed options rebuild the text. */
    private static void showPreview(ShareActivity screen) {
        TabHost tabs = screen.findViewById(R.id.act_share_tabHost);
        // TabHost ignores a switch to the tab already shown, so the second tab is shown first to
        // make the return to tab 0 a real change.
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(0);
    }

    @Test
    public void sharesTheNoteAsTextThroughTheChooser() {
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Default layout: title, a dashed line, the value, then a line of equals signs.
        assertEquals("Alpha\n------\nfirst\n======\n", preview(screen));

        // Alpha is checked so the test can see the share clear checkedIds afterwards.
        NoteNavigator.checkedIds.add(alpha.getId());
        screen.findViewById(MENU_SHARE).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Alpha", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Alpha\n------\nfirst\n======\n", send.getStringExtra(Intent.EXTRA_TEXT));
        // The send intent also carries the app's package name under the installer package extra.
        assertEquals(screen.getPackageName(), send.getStringExtra("android.intent.extra.INSTALLER_PACKAGE_NAME"));
        assertTrue(NoteNavigator.checkedIds.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void branchOptionsShapeTheTextAndPersist() {
        ActivityController<ShareActivity> first = Robolectric.buildActivity(ShareActivity.class).setup();
        ShareActivity screen = first.get();
        check(screen, R.id.dialogShare_cbLevels, true);
        check(screen, R.id.dialogShare_cbOffset, true);
        check(screen, R.id.dialogShare_cbNumeration, true);
        check(screen, R.id.dialogShare_cbDisableFirstNumeration, false);
        ((EditText) screen.findViewById(R.id.dialogShare_etValue)).setText("↲");
        // Levels, offset and numeration give numbers 1) and 1.1) and indent Beta and its lines by
        // two spaces; the equals lines are gone from this preview.
        showPreview(screen);
        assertEquals("1) Alpha\n------\nfirst\n  1.1) Beta\n  ------\n  second\n", preview(screen));
        // The first screen is destroyed before the second is built, and the second shows the same
        // options, value text and preview, so the options are kept between screens.
        first.pause().stop().destroy();

        ShareActivity again = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.dialogShare_cbLevels)).isChecked());
        assertEquals("↲", ((EditText) again.findViewById(R.id.dialogShare_etValue)).getText().toString());
        assertEquals("1) Alpha\n------\nfirst\n  1.1) Beta\n  ------\n  second\n", preview(again));
    }

    @Test
    public void parentPathGoesBeforeEachNote() {
        // With Beta as the note, the path option writes its parent Alpha, a space and a backslash
        // on the line before the title; with the value option off, only the dashed line follows.
        NoteNavigator.previousNote = beta;
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
        check(screen, R.id.dialogShare_cbPath, true);
        check(screen, R.id.dialogShare_cbValue, false);
        showPreview(screen);
        assertEquals("Alpha \\\nBeta\n------\n", preview(screen));
    }

    @Test
    public void aSelectedBranchIsWrittenOnceWithItsChildren() {
        // Marking Alpha with levels on writes Alpha and then its child Beta, each once.
        NoteNavigator.markChecked(alpha);
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
        check(screen, R.id.dialogShare_cbLevels, true);
        showPreview(screen);
        assertEquals("Alpha\n------\nfirst\n======\nBeta\n------\nsecond\n======\n", preview(screen));
    }

    @Test
    public void aSelectionSharedFromTheTopLevelGoesWithAnEmptySubject() {
        // With no previousNote the subject is empty, though the checked Alpha is still shared.
        NoteNavigator.previousNote = null;
        NoteNavigator.markChecked(alpha);
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
        screen.findViewById(MENU_SHARE).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Alpha\n------\nfirst\n======\n", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChildSelectedBeforeItsParentIsWrittenOnce() {
        // Beta is marked before its parent, yet the text holds it once, after Alpha.
        NoteNavigator.markChecked(beta);
        NoteNavigator.markChecked(alpha);
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
        check(screen, R.id.dialogShare_cbLevels, true);
        showPreview(screen);
        assertEquals("Alpha\n------\nfirst\n======\nBeta\n------\nsecond\n======\n", preview(screen));
    }
}
