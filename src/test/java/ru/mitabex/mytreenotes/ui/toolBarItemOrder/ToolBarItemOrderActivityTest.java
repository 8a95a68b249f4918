/*
 * Checks the screen that reorders and hides toolbar buttons, both on its own and when started from
 * the main screen. Tests build it from an intent carrying an items list, select a row with a list
 * item click, move it with the UP and DOWN views and toggle a row's hidden flag. saved presses
 * SAVE and returns the items the screen sends back. The first test passes that result to
 * MainActivity, then builds a fresh one to show the order and hidden state were kept; findList and
 * clickItemWithTitle locate the popup list and click a row by title.
 */
package ru.mitabex.mytreenotes.ui.toolBarItemOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.MenuItemData;

@RunWith(RobolectricTestRunner.class)
public class ToolBarItemOrderActivityTest {
    /**
     * View ids of the screen's close, up, down and save actions.
     */
    private static final int CLOSE = 1000, UP = 1010, DOWN = 1020, SAVE = 1030;

    @Before
    public void setUp() {
        NoteNavigator.checkedIds.clear();                           // no selection: the main toolbar shows
    }

    private static ToolBarItemOrderActivity start(Intent intent) {
        return Robolectric.buildActivity(ToolBarItemOrderActivity.class, intent).setup().get();
    }

    /**
     * Builds the row's view from the adapter and clicks its check box; the change must reach the
     * item itself, since this view is not the one on screen.
     */
    private static void toggleHidden(ToolBarItemOrderActivity screen, int row) {
        ListView list = screen.findViewById(R.id.listViewBackup);
        list.getAdapter().getView(row, null, list).findViewById(R.id.itemCheck).performClick();
    }

    @SuppressWarnings("unchecked")
    private static List<MenuItemData> saved(Activity screen) {
        // Saving must finish the screen with RESULT_OK; the items come from the items extra of the
        // result.
        screen.findViewById(SAVE).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return (List<MenuItemData>) shadowOf(screen).getResultIntent().getSerializableExtra("items");
    }

    /**
     * Index of a toolbar button among its siblings, used to compare the order of two buttons.
     */
    private static int position(Activity activity, int id) {
        View button = activity.findViewById(id);
        return ((ViewGroup) button.getParent()).indexOfChild(button);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theMainToolbarTakesTheNewOrderAndKeepsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menuAdditionalButton).performClick();
        // Idling the looper lets the popup menu show before its list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView popup = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        clickItemWithTitle(popup, main.getString(R.string.text_custom_toolbar));
        // The custom toolbar item starts this screen for a result, with the toolbar's items as the
        // extra.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        List<MenuItemData> items = (List<MenuItemData>) started.getSerializableExtra("items");
        int first = items.get(0).getItemId(), second = items.get(1).getItemId();

        ToolBarItemOrderActivity screen = start(started);
        ((ListView) screen.findViewById(R.id.listViewBackup)).performItemClick(null, 1, 1);
        // Row 1, the second item, is selected and moved up, then row 0, now that item, is marked
        // hidden; the saved order is second, first, with the first entry hidden.
        screen.findViewById(UP).performClick();
        toggleHidden(screen, 0);
        List<MenuItemData> result = saved(screen);
        assertEquals(Arrays.asList(second, first), Arrays.asList(result.get(0).getItemId(), result.get(1).getItemId()));
        assertTrue(result.get(0).isHidden());
        // Delivering the result lets MainActivity store the new order; a fresh MainActivity then
        // places the second button before the first and hides it.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(position(again, second) < position(again, first));
        assertEquals(View.GONE, again.findViewById(second).getVisibility());
    }

    @Test
    public void movesStopAtTheEndsAndCloseReturnsNothing() {
        // a starts shown and b hidden.
        ArrayList<MenuItemData> items = new ArrayList<>(Arrays.asList(
                new MenuItemData(1, R.drawable.icon_add_plus, "a", false),
                new MenuItemData(2, R.drawable.icon_delete, "b", true)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolBarItemOrderActivity.class);
        intent.putExtra("items", items);
        ToolBarItemOrderActivity screen = start(intent);
        screen.findViewById(UP).performClick();                      // the first row is selected
        ((ListView) screen.findViewById(R.id.listViewBackup)).performItemClick(null, 1, 1);
        // Row 1 is the last row, so DOWN leaves it in place, as UP did for row 0; toggling it
        // shows b again.
        screen.findViewById(DOWN).performClick();
        toggleHidden(screen, 1);
        List<MenuItemData> result = saved(screen);
        assertEquals("a", result.get(0).getTitle());
        assertFalse(result.get(1).isHidden());

        // Started again from the same intent, CLOSE finishes with RESULT_CANCELED and no result
        // intent.
        screen = start(intent);
        screen.findViewById(CLOSE).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }

    /**
     * Depth-first search for the first ListView in the view tree; null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * Adapter items are menu items; the row with the given title is clicked, and a missing title
     * fails the test.
     */
    private static void clickItemWithTitle(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }
}
