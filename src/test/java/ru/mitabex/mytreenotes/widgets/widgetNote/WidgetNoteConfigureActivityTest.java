/*
 * Robolectric tests for WidgetNoteConfigureActivity. The first test searches a small note tree,
 * picks a note and a look, and then checks three things: the activity result, the saved
 * preferences and the widget views drawn by the shadow AppWidgetManager. The other tests store the
 * tree encrypted, so the screen must ask for a password before it can search. setUp creates a
 * fresh widget id and a two-note tree. configure() starts the activity for that id, and the select
 * and search helpers drive its views the way a user would.
 */
package ru.mitabex.mytreenotes.widgets.widgetNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetNoteConfigureActivityTest {
    /**
     * Shadow of the app's AppWidgetManager, used both to create the widget and to read the views
     * rendered for it.
     */
    private ShadowAppWidgetManager widgets;
    private int widgetId;
    private MyNote root;

    @Before
    public void setUp() {
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The id returned here is put into the launch intent, and it must come back unchanged in
        // the result intent and in the preference keys.
        widgetId = widgets.createWidget(WidgetNote.class, R.layout.widget_note);
        root = new MyNote(null);
        // Only the text of "call" contains "milk", while "milk" has it in its title, so a title
        // search finds one note and a content search finds two.
        root.addNote("call", "Call Bob", "ask about milk", "", 0, 0, 0, 0, 0, 0, 0, "");
        root.addNote("milk", "Buy milk", "", "", 0, 0, 0, 0, 0, 0, 0, "");
        // With a current note set, the activity searches this tree as it is; the password tests
        // clear it so the tree has to come from storage.
        MainApplication.setCurrentNote(root);
    }

    @After
    public void forgetThePassword() {
        // lastTitle is static, so without this reset a value set in one test would carry into the
        // next.
        AppUtils.lastTitle = null;
    }

    private Activity configure() {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before the helpers touch them.
        return Robolectric.buildActivity(WidgetNoteConfigureActivity.class, intent).setup().get();
    }

    private void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Spinner delivers onItemSelected through a posted message, so the main looper must be
        // idled before the choice takes effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.editTextFind)).setText(text);
        activity.findViewById(R.id.imageButtonFind).performClick();
        return activity.findViewById(R.id.listView);
    }

    @Test
    public void theChosenNoteIsShownOnTheWidgetWithTheChosenLook() {
        Activity activity = configure();
        // The query is upper case but still finds "Buy milk", so matching ignores case.
        ListView found = search(activity, "MILK");
        assertEquals(1, found.getAdapter().getCount());
        activity.findViewById(R.id.checkBoxContent).performClick();
        // The search is run again, because ticking the box alone does not refresh the list.
        found = search(activity, "MILK");
        assertEquals(2, found.getAdapter().getCount());
        // Position 1 is the note whose id, "milk", is saved under id_ below.
        shadowOf(found).performItemClick(1);
        select(activity, R.id.spinnerTextColor, 0);
        select(activity, R.id.spinnerBackground, 2);
        select(activity, R.id.spinnerTransparent, 2);
        select(activity, R.id.spinnerTextSize, 3);
        // These spinner positions give the values checked below: black text, 16 sp, the given
        // background colour, and mode 1 saved as mode_.
        select(activity, R.id.spinnerMode, 1);
        activity.findViewById(R.id.buttonAdd).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The home screen keeps a configured widget only when the result is OK and carries the
        // same widget id.
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        SharedPreferences prefs = activity.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", 0);
        assertEquals("milk", prefs.getString("id_" + widgetId, ""));
        assertEquals(1, prefs.getInt("mode_" + widgetId, -1));
        TextView title = widgets.getViewFor(widgetId).findViewById(R.id.editTextFind);
        assertEquals("Buy milk", title.getText().toString());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        // The size is set in sp and read back in pixels, so 16 sp is scaled by scaledDensity; at a
        // scaledDensity of 1.0 that is 16 px.
        assertEquals(16f * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
        assertEquals(Color.parseColor("#CC006064"),
                ((ColorDrawable) widgets.getViewFor(widgetId).findViewById(R.id.appwidget_note).getBackground()).getColor());
    }

    @Test
    public void anEncryptedDatabaseAsksForThePasswordBeforeTheSearch() {
        // The tree is saved while the search text is "secret", and the rest of the test shows that
        // this text then opens it as the password.
        MainApplication.setSearchText("secret");
        NoteStorage.getInstance().saveDatabase(root);
        MainApplication.setSearchText(null);
        // The in-memory tree and lastTitle are cleared so the activity finds no loaded tree and
        // must read the encrypted file.
        MainApplication.setCurrentNote(null);
        AppUtils.lastTitle = null;

        WidgetNoteConfigureActivity activity = (WidgetNoteConfigureActivity) configure();
        // The dialog is added by a fragment transaction, which stays pending until executed, so
        // the lookup by tag would fail without this.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("dialogenterpassword") instanceof DialogFragment);
        assertNull(MainApplication.getCurrentNote());

        // The callback is called directly instead of typing into the dialog. Afterwards "bob"
        // matches only the title "Call Bob".
        activity.onPasswordEntered("secret");
        assertEquals(1, search(activity, "bob").getAdapter().getCount());
    }

    @Test
    public void aWrongPasswordClosesTheScreenWithoutAWidget() {
        MainApplication.setSearchText("secret");
        NoteStorage.getInstance().saveDatabase(root);
        MainApplication.setSearchText(null);
        MainApplication.setCurrentNote(null);
        AppUtils.lastTitle = null;

        WidgetNoteConfigureActivity activity = (WidgetNoteConfigureActivity) configure();
        // A wrong password finishes the activity with RESULT_CANCELED, so the home screen drops
        // the widget, and lastTitle stays unset.
        activity.onPasswordEntered("wrong");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(AppUtils.lastTitle);
    }
}
