/*
 * Hosts the settings screen. It applies the stored theme, builds a custom scrolling toolbar with a
 * close button, places it at the top or bottom of the layout, and loads SettingsFragment. It
 * snapshots the theme and folder-mode settings when first created, and on close or back returns
 * whether either changed in the result intent. On resume it may launch the password screen when
 * the check interval has elapsed.
 */
package ru.mitabex.mytreenotes.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;

public class FragmentPreferences extends AppCompatActivity {
    private final AppPreferences settings = MainApplication.getDataStore();
    /**
     * Values seen on first creation. They are kept across recreation in the saved state, so the
     * comparison still refers to the state before settings opened.
     */
    private boolean oldTheme;
    private boolean oldFolderMode;
    /**
     * Request code for the password activity launched by requirePasswordIfNeeded.
     */
    private final int passwordRequestCode = 1;
    private final int closeMenuItemId = 1000;
    private final int settingsMenuItemId = 1010;

    /**
     * Handles only the close button; any other id returns false, so the click is not consumed.
     */
    private final ScrollToolbar.OnMenuItemClickListener menuItemClickListener = new ScrollToolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() != closeMenuItemId) {
                return false;
            }
            saveResultAndFinish();
            return true;
        }
    };

    /**
     * Both extras compare the current setting with the snapshot, so switching the theme and back
     * reports false.
     */
    private void saveResultAndFinish() {
        Intent data = new Intent();
        data.putExtra("themeChange", settings.isLightTheme() != oldTheme);
        data.putExtra("folderModeChange", settings.isFolderMode() != oldFolderMode);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Launches the password screen only when asked to, when the interval has elapsed and when no
     * password screen is already open. passwordActive is set at once to prevent a second launch,
     * and the method returns the elapsed flag whether or not it launched anything.
     */
    private boolean requirePasswordIfNeeded(boolean shouldCheck) {
        boolean timeoutElapsed = AppUtils.isCheckIntervalElapsed();
        if (shouldCheck && timeoutElapsed && !MyPassword.passwordActive) {
            Intent passwordIntent = new Intent(this, MyPassword.class);
            passwordIntent.putExtra("passwordVariant", MyPassword.VARIANT_TIMEOUT);
            passwordIntent.putExtra("passwordHintResId", R.string.word_enter_password);
            startActivityForResult(passwordIntent, passwordRequestCode);
            MyPassword.passwordActive = true;
        }
        return timeoutElapsed;
    }

    @Override
    public void onBackPressed() {
        saveResultAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.finishIfFlagged(this)) {
            return;
        }
        // The theme must be set before setContentView so the layout inflates with it.
        if (settings.isLightTheme()) {
            setTheme(R.style.MyThemeLight);
        } else {
            setTheme(R.style.MyThemeDark);
        }
        setContentView(R.layout.activity_fragment_preferences);
        if (savedInstanceState != null) {
            oldTheme = savedInstanceState.getBoolean("oldTheme");
            oldFolderMode = savedInstanceState.getBoolean("oldFolderMode");
        } else {
            oldTheme = settings.isLightTheme();
            oldFolderMode = settings.isFolderMode();
        }

        ScrollToolbar scrollToolbar = new ScrollToolbar(this);
        scrollToolbar.setOnMenuItemClickListener(menuItemClickListener);
        scrollToolbar.addButton(closeMenuItemId, R.drawable.icon_arrow_left, R.string.word_close, 0);
        scrollToolbar.addLabelRes(settingsMenuItemId, R.string.action_settings, 1);

        Toolbar toolbar = new Toolbar(this);
        // Converts 48 dp to pixels with densityDpi / 160 as the scale; for example, 480 dpi → 48 ×
        // 3 = 144 px.
        int dp48 = Math.round(48 * (getResources().getDisplayMetrics().densityDpi / 160.0f));
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, dp48));
        LinearLayout toolbarParent = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        // true appends the toolbar after the content, and false inserts it at index 0, above the
        // content.
        if (settings.isToolbarPosition()) {
            toolbarParent.addView(toolbar);
        } else {
            toolbarParent.addView(toolbar, 0);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(scrollToolbar);
            scrollToolbar.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
            // The custom view's parent is the action bar's toolbar; zeroing its padding and insets
            // lets the scroll toolbar use the full width.
            Toolbar actionToolbar = (Toolbar) actionBar.getCustomView().getParent();
            actionToolbar.setPadding(0, 0, 0, 0);
            actionToolbar.setContentInsetsAbsolute(0, 0);
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.pref_content, new SettingsFragment())
                .commit();
    }

    @Override
    protected void onPause() {
        // Called with false only to run the interval check; no password screen is launched while
        // pausing.
        requirePasswordIfNeeded(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.finishIfFlagged(this)) {
            finish();
            return;
        }
        requirePasswordIfNeeded(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("oldTheme", oldTheme);
        outState.putBoolean("oldFolderMode", oldFolderMode);
    }
}
