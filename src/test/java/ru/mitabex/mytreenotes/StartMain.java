/*
 * Launches MainActivity with the launcher intent in Robolectric and prints a text dump of the
 * first screen, asserting nothing. After setup, the main looper is drained so that work posted
 * during startup has run. The dump then lists the window's visible texts and toolbar buttons, any
 * dialog still showing on top, and any activity the launch started.
 */
package ru.mitabex.mytreenotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): runs the program in Robolectric from its launcher activity,
 * behind the hidden-value fixture TestMainApplication, and prints what the first screen shows.
 * Run it with: mvn -B -ntp -o -q test -Dtest=StartMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder out = new StringBuilder("\n== First screen of " + activity.getClass().getName() + "\n");
        print(activity.getWindow().getDecorView(), out);
        // Only the most recent dialog is checked, and it is printed only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog shown:\n");
            print(dialog.getWindow().getDecorView(), out);
        }
        // peekNextStartedActivity reads the next queued start intent without removing it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            out.append("-- started screen: ").append(next.getComponent().getClassName()).append('\n');
        }
        System.out.println(out);
    }

    /** Visible texts of the window, and the toolbar buttons by their titles. */
    private static void print(View view, StringBuilder out) {
        // Returning here also skips the hidden view's whole subtree, because the recursion below
        // is never reached.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Newlines are flattened so each view prints on a single line.
                out.append("text:   ").append(text.toString().replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof ImageView && view.getTag() instanceof MenuItem) {
            // A button is recognised as an ImageView tagged with its MenuItem, and it is printed
            // by the item's title.
            out.append("button: ").append(((MenuItem) view.getTag()).getTitle()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out);
            }
        }
    }
}
