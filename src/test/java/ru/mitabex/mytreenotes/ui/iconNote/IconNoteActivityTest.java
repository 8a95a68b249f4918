/*
 * Robolectric tests for the icon and colour picker screen, which is started with a mode extra, a
 * note title and optionally the current icon and colour. In the "CE" mode the screen picks an icon
 * and a colour and keeps its colour palette in the icon list of the root note; in the "IS" mode it
 * shows icons only and can limit them to icons used in the tree. save() presses Save, checks that
 * the screen finishes with RESULT_OK and returns the chosen icon name and colour. setUp makes a
 * fresh root the current note so palettes and trees do not leak between tests.
 */
package ru.mitabex.mytreenotes.ui.iconNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.IconHelper;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;

@RunWith(RobolectricTestRunner.class)
public class IconNoteActivityTest {
    /**
     * View ids of the Add, Delete and Save buttons.
     */
    private static final int ADD = 1020, DELETE = 1030, SAVE = 1040;
    private MyNote root;

    @Before
    public void setUp() {
        root = new MyNote();
        root.setId("ROOT");
        MainApplication.setCurrentNote(root);
    }

    /**
     * Title and icon name are the same, and every such note gets colour #00FF00.
     */
    private static MyNote child(MyNote parent, String icon) {
        MyNote note = new MyNote();
        note.setId(MyNote.generateId());
        note.setTitle(icon);
        note.setIcons(new ArrayList<>(Arrays.asList(icon, "#00FF00")));
        parent.addChildBottom(note);
        return note;
    }

    private static ActivityController<IconNoteActivity> controller(String mode, String icon, String color) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IconNoteActivity.class);
        intent.putExtra(AppUtils.storedStringA, mode);
        intent.putExtra("noteTitle", "Shop");
        // Without an icon both extras are left out, so the screen starts with no current icon or
        // colour.
        if (icon != null) {
            intent.putExtra("iconName", icon);
            intent.putExtra("iconColor", color);
        }
        return Robolectric.buildActivity(IconNoteActivity.class, intent).setup();
    }

    private static List<String> save(Activity screen) {
        screen.findViewById(SAVE).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        return Arrays.asList(data.getStringExtra("iconName"), data.getStringExtra("iconColor"));
    }

    @Test
    public void picksAnIconAndAColourAndSavesThePaletteInTheRoot() {
        IconNoteActivity screen = controller("CE", "heart", "#D50000").get();
        // The colour field shows the given colour without its leading '#'.
        assertEquals("D50000", ((EditText) screen.findViewById(R.id.iconNote_etTextCode)).getText().toString());
        ((GridView) screen.findViewById(R.id.gridViewIconNote)).performItemClick(null, 2, 0);
        ((GridView) screen.findViewById(R.id.gridViewIconColor)).performItemClick(null, 1, 0);

        // Item 2 of the icon grid is the third name of icon group 0, and colour item 1 is #00838f.
        assertEquals(Arrays.asList(IconHelper.getIconNames(0).get(2), "#00838f"), save(screen));
        // The root had no palette, so the screen stores its default one, whose first two colours
        // are checked here.
        assertEquals(Arrays.asList("#006064", "#00838f"), root.getIcons().subList(0, 2));   // the default palette is stored
    }

    @Test
    public void addsEditsAndDeletesColoursOfThePalette() {
        // The palette lives in the root note's icon list.
        root.setIcons(new ArrayList<>(Arrays.asList("#111111", "#222222")));
        IconNoteActivity screen = controller("CE", null, null).get();   // no colour given: #008B8B joins on top

        // Add followed by the typed code puts #123456 at the end of the palette, as the last check
        // shows.
        screen.findViewById(ADD).performClick();
        ((EditText) screen.findViewById(R.id.iconNote_etTextCode)).setText("123456");
        ((GridView) screen.findViewById(R.id.gridViewIconColor)).performItemClick(null, 1, 0);
        screen.findViewById(DELETE).performClick();                    // #111111 goes, the first is selected

        assertEquals("#008B8B", save(screen).get(1));
        // Trace: #008B8B on top of #111111 and #222222, then #123456 added at the end, then item
        // 1, #111111, deleted.
        assertEquals(Arrays.asList("#008B8B", "#222222", "#123456"), root.getIcons());
    }

    @Test
    public void iconOnlyModeChoosesAmongTheIconsUsedAndKeepsTheFilter() {
        // The inner call makes a heart note with a child titled star, and the child's icon is then
        // changed to heart, so heart is used twice.
        child(child(root, "heart"), "star").setIcons(new ArrayList<>(Arrays.asList("heart", "#000000")));
        child(root, "star");
        ActivityController<IconNoteActivity> controller = controller("IS", null, null);
        IconNoteActivity screen = controller.get();
        // In this mode the Add button is not created.
        assertNull(screen.findViewById(ADD));
        assertEquals(View.GONE, screen.findViewById(R.id.tab1).getVisibility());

        screen.findViewById(R.id.radioButtonUsed).performClick();
        GridView icons = screen.findViewById(R.id.gridViewIconNote);
        // heart is used twice and star once, and each used icon appears once.
        assertEquals(2, icons.getAdapter().getCount());               // heart, star: each once
        icons.performItemClick(null, 1, 0);
        assertEquals("star", save(screen).get(0));
        // After the full teardown the chosen icon is found in the preferences, as checked below.
        controller.pause().stop().destroy();

        assertEquals("star", RuntimeEnvironment.getApplication()
                .getSharedPreferences("icon_note_settings", Context.MODE_PRIVATE).getString("key_cur_icon", ""));
        screen = controller("IS", null, null).get();
        // The reopened screen again shows only the two used icons, so the used filter is kept.
        assertEquals(2, ((GridView) screen.findViewById(R.id.gridViewIconNote)).getAdapter().getCount());
    }
}
