/*
 * Checks the About screen and the main screen's news prompt. A plain start opens tab 1 with the
 * version line and the news list. The news command opens tab 2, and choosing tab 0 finishes the
 * screen. The about_settings preferences hold the last release seen and the show-news choice, and
 * they decide whether a main screen start opens About with cmd news.
 */
package ru.mitabex.mytreenotes.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpecShadow.class})
public class AboutActivityTest {

    private static SharedPreferences settings() {
        // The private preference file where the About screen keeps its release and news settings.
        return RuntimeEnvironment.getApplication().getSharedPreferences("about_settings", Context.MODE_PRIVATE);
    }

    private static AboutActivity start(Intent intent) {
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void opensOnAboutWithTheVersionAndTheBackTabCloses() {
        AboutActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        TabHost tabs = screen.findViewById(R.id.act_about_tabHost);
        assertEquals(1, tabs.getCurrentTab());
        TextView version = screen.findViewById(R.id.about_app_version);
        // The version line is the label, a colon and a space, then the version from
        // AppUtils.getAppVersion.
        assertEquals(screen.getString(R.string.about_text_version) + ": " + AppUtils.getAppVersion(screen), version.getText().toString());
        assertEquals(Color.parseColor("#838383"), version.getCurrentTextColor());   // unpaid: gray
        assertTrue(((LinearLayout) screen.findViewById(R.id.about_news_block)).getChildCount() > 0);
        // Opening About without the news command does not record the release.
        assertFalse(settings().contains("key_last_release"));

        // The show/hide row switches the notices block between visible and gone.
        screen.findViewById(R.id.about_thirdPartyNoticesLinearLayoutShowHide).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.about_thirdPartyNoticesLinearLayout).getVisibility());
        screen.findViewById(R.id.about_thirdPartyNoticesLinearLayoutShowHide).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.about_thirdPartyNoticesLinearLayout).getVisibility());

        // Choosing tab 0 closes the screen instead of showing a page.
        tabs.setCurrentTab(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMainScreenOpensTheNewsOnceForANewVersion() {
        Robolectric.buildActivity(MainActivity.class).setup();      // a first start records its version
        // An older stored release makes the next main screen start see a new version and open
        // About with cmd news.
        settings().edit().putString("key_last_release", "0.1").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = aboutStartedBy(main);
        assertEquals("news", started.getStringExtra("cmd"));

        AboutActivity screen = start(started);
        assertEquals(2, ((TabHost) screen.findViewById(R.id.act_about_tabHost)).getCurrentTab());
        // Showing the news stores the current version, so the prompt comes only once per version.
        assertEquals(AppUtils.getAppVersion(screen), settings().getString("key_last_release", ""));
        CheckBox showNews = screen.findViewById(R.id.about_cb_show_news);
        assertTrue(showNews.isChecked());
        // Unchecking the box writes false under key_cb_show_news.
        showNews.performClick();
        assertFalse(settings().getBoolean("key_cb_show_news", true));

        // With the version stored, a further start opens no About screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(aboutStartedBy(main));
    }

    private static Intent aboutStartedBy(MainActivity main) {
        Intent started;
        // Drains the queue of started activities and returns the first About intent, or null once
        // the queue is empty.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(AboutActivity.class.getName()))
                return started;
        }
        return null;
    }
}
