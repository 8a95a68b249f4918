/*
 * Robolectric tests for the WidgetNote provider. The first test checks that a tap on a widget
 * starts a different screen for each saved mode: mode 0 opens the main screen at the note, mode 1
 * opens it with an "edit" extra that makes it start EditActivity, and mode 2 opens
 * FastNoteActivity with the note id. The second test checks that saving an edited note redraws the
 * widgets showing it, and that deleting a widget removes its preferences. setUp stores a root,
 * shop, milk tree. placeWidget() configures and draws a widget for a given mode, so that tap() can
 * click the drawn view.
 */
package ru.mitabex.mytreenotes.widgets.widgetNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;
import ru.mitabex.mytreenotes.ui.fastNote.FastNoteActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetNoteTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    /**
     * The child note at the third level that every placed widget shows. Its id and title are what
     * the assertions look for.
     */
    private MyNote milk;

    @Before
    public void setUp() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        MyNote root = new MyNote(null);
        MyNote shop = root.addNote("shop", "Shop", "", "", 0, 0, 0, 0, 0, 0, 0, "");
        milk = shop.addNote("milk", "Buy milk", "", "", 0, 0, 0, 0, 0, 0, 0, "");
        // The tree is written to storage because MainActivity and the provider load notes from
        // there, not from this object.
        NoteStorage.getInstance().saveDatabase(root);
    }

    private int placeWidget(int mode) {
        int id = widgets.createWidget(WidgetNote.class, R.layout.widget_note);
        WidgetNoteConfigureActivity.saveWidgetNote(app, id, milk);
        // The mode is stored after saveWidgetNote and before updateWidget, because the click
        // intent is built while the widget is drawn.
        prefs().edit().putInt("mode_" + id, mode).commit();
        WidgetNote.updateWidget(app, AppWidgetManager.getInstance(app), id);
        return id;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", 0);
    }

    private Intent tap(int id) {
        // Clicking the drawn root view fires its PendingIntent, and the shadow application records
        // the activity it starts.
        widgets.getViewFor(id).findViewById(R.id.appwidget_note).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private List<String> started(MainActivity main) {
        List<String> names = new ArrayList<>();
        // This drains every intent the activity started and keeps only the explicit ones, since
        // implicit intents have no component.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            if (i.getComponent() != null) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void aTapOpensTheNoteInTheMainScreenTheEditorOrAFastNoteByMode() {
        Intent open = tap(placeWidget(0));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Opening the main screen from the widget intent leaves the widget's note in
        // NoteNavigator.previousNote.
        assertEquals("milk", NoteNavigator.previousNote.getId());
        assertFalse(started(main).contains(EditActivity.class.getName()));

        Intent edit = tap(placeWidget(1));
        // Mode 1 still targets the main screen, but the "edit" extra makes it start EditActivity
        // itself.
        assertTrue(edit.getBooleanExtra("edit", false));
        MainActivity editing = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        assertTrue(started(editing).contains(EditActivity.class.getName()));

        Intent fast = tap(placeWidget(2));
        assertEquals(FastNoteActivity.class.getName(), fast.getComponent().getClassName());
        assertEquals("milk", fast.getStringExtra("id"));
    }

    @Test
    public void aChangedNoteUpdatesItsWidgetsAndADeletedWidgetForgetsItsNote() {
        int shown = placeWidget(0);
        // A second widget that is never configured, so it holds no note and the edit must leave it
        // alone.
        int other = widgets.createWidget(WidgetNote.class, R.layout.widget_note);
        MainApplication.setCurrentNote(milk.getRootNote());
        NoteNavigator.previousNote = milk;
        // The editor reads this static navigation state: the edited note as previousNote and its
        // parent as currentNote.
        NoteNavigator.currentNote = milk.getParent();
        EditActivity.propertiesShown = false;
        // The editor is opened with the extra keyed AppUtils.storedStringA and set to
        // AppUtils.storedStringD.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class)
                .putExtra(AppUtils.storedStringA, AppUtils.storedStringD)).setup().get();
        ((EditText) editor.findViewById(R.id.editTitle)).setText("Buy oat milk");
        // The test relies on a click on the view with id 1130 to store the edited title, as the
        // widget text checked below shows.
        editor.findViewById(1130).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Buy oat milk", ((TextView) widgets.getViewFor(shown).findViewById(R.id.editTextFind)).getText().toString());
        // Saving writes a title_ entry only for widgets configured with the edited note.
        assertFalse(prefs().contains("title_" + other));

        // AppWidgetProvider turns this broadcast with a single widget id into onDeleted for that
        // one id.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, WidgetNote.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, shown));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // preferences are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().contains("id_" + shown));
        assertFalse(prefs().contains("title_" + shown));
    }
}
