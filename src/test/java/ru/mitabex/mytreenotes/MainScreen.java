/*
 * Test helpers that write a database file, reset the app's static state and start MainActivity
 * through Robolectric. They then drive it with clicks on toolbar buttons or overflow items, single
 * taps on list rows, layout passes and reflective access to private fields. launch has to run
 * first, because the other helpers read from the activity it returns or from the tree it loads
 * into MainApplication. launch, click, tap and the dialog helpers end by idling the main looper,
 * so that posted work runs before the test asserts.
 */
package ru.mitabex.mytreenotes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.mitabex.mytreenotes.components.PopupMenuWrapper;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;
import ru.mitabex.mytreenotes.ui.reminderView.ReminderViewActivity;

/** Starts the main screen over a database the test writes, and works its toolbar and list. */
final class MainScreen {
    private MainScreen() { }

    /** A database file with the given rows under ROOT, e.g. {@code <T id="a" title="A"/>}; null keeps the file. */
    static MainActivity start(String rows) {
        // Uses a launcher intent, as a start from the home screen would.
        return launch(rows, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    static ActivityController<MainActivity> launch(String rows, Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        // When rows is null, this string contains the text null, but it is never written.
        String db = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DB ver=\"8\" date=\"0\">\n"
                + "<T id=\"ROOT\" title=\"ROOT\">" + rows + "</T>\n</DB>\n";
        if (rows != null) {   // null: the database file as it is
            // Overwrites the app's database file in filesDir on every launch with rows.
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "MyTreeNotes.mtnt"))) {
                out.write(db.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        try {   // the database was made by this version: no "what's new" screen
            context.getSharedPreferences("about_settings", Context.MODE_PRIVATE).edit().putString("key_last_release",
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName).apply();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // the app's statics outlive one test
        MainApplication.setCurrentNote(null);
        MainApplication.setSearchText(null);
        AppUtils.lastTitle = null;
        AppUtils.finishOnExit = false;
        AppUtils.checkIntervalMillis = 0;
        NoteNavigator.currentNote = null;
        NoteNavigator.previousNote = null;
        NoteNavigator.checkedIds.clear();
        NoteNavigator.clearUuids();
        MainActivity.searchActive = false;
        EditActivity.autoSaveEnabled = false;
        ReminderViewActivity.foreground = false;
        NoteStorage.isLocked = false;
        // setup runs create, start, post-create, resume and visible, so the activity is on screen
        // before the idle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Advances the paused main looper's clock by 500 ms and runs every task due by then,
        // including posts delayed up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Titles of the list's rows. */
    static List<String> rows(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        // Reads the activity's visibleNotes instead of the row views, so no layout pass is needed.
        for (MyNote note : activity.visibleNotes) titles.add(note.getTitle());
        return titles;
    }

    static MyNote note(String id) {
        // Searches from the loaded root, so notes at any depth are found.
        return MyNote.findById(MainApplication.getCurrentNote(), id);
    }

    /** A toolbar button, or else the same item of the overflow menu (also in its submenus). */
    static void click(MainActivity activity, String toolbarField, int itemId) {
        ScrollToolbar toolbar = field(activity, MainActivity.class, toolbarField);
        View button = toolbar.findViewById(itemId);
        // A button that is present but hidden is not clicked; the same id is taken from the
        // overflow menu instead.
        if (button != null && button.getVisibility() == View.VISIBLE) {
            button.performClick();
        } else {
            PopupMenuWrapper overflow = field(toolbar, ScrollToolbar.class, "overflowMenu");
            Menu menu = overflow.getMenu();
            // An id found in neither place fails the test at once instead of clicking nothing.
            if (menu.findItem(itemId) == null) throw new AssertionError("no menu item " + itemId);
            menu.performIdentifierAction(itemId, 0);
        }
        idle();
    }

    static void click(MainActivity activity, int itemId) {
        click(activity, "mainToolbar", itemId);
    }

    /** A single tap on a row, as the list's gesture listener sees it. */
    static void tap(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.listViewMain);
        layout(activity);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Touches the row's center. A down and an up 50 ms apart at the same point count as a
        // single tap, not a long press or a scroll.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lays the window out, so the list has its row views. */
    static void layout(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A fixed 480 x 800 window gives the list a real size, so the RecyclerView creates view
        // holders for its rows.
        root.layout(0, 0, 480, 800);
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            // getDeclaredField finds only fields declared on type itself, so type must be the
            // declaring class. The null owner requires a static field.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
