/*
 * Hosts the settings screen: it applies the saved theme, wraps a custom action toolbar in a
 * support Toolbar, puts that bar first or last in the main layout according to a preference, and
 * loads PreferencesFragment into the pref_content container. The static getNewNotePosition reads
 * the new-item placement setting that KeywordActivity uses when it inserts entries. onStart and
 * onStop report to AppUtils whether this screen is in the foreground.
 */
package ru.mitabex.mytreenotes;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import ru.mitabex.mytreenotes.widget.ActionToolbar;

public class FragmentPreferences extends AppCompatActivity {

  /**
   * Only item id 1000, the close arrow, is handled, and it ends the activity. Any other id,
   * including the text item 1010, returns false, so that click counts as unhandled.
   */
  private final ActionToolbar.ItemClickListener menuListener = new ActionToolbar.ItemClickListener() {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      boolean result;
      switch (item.getItemId()) {
        case 1000:
          finish();
          result = true;
          break;
        default:
          result = false;
      }
      return result;
    }
  };

  /**
   * Reads from the application instance, so it works without an activity. Returns "BOTTOM" when
   * the setting was never stored.
   */
  public static String getNewNotePosition() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance());
    return prefs.getString("pref_key_new_note_position", "BOTTOM");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The theme is set before setContentView so the inflated views use it. Any stored value other
    // than "1" falls back to the light theme.
    String theme = prefs.getString("pref_key_theme", "0");
    if (theme.equals("1")) {
      setTheme(R.style.MyThemeDark);
    } else {
      setTheme(R.style.MyThemeLight);
    }
    setContentView(R.layout.activity_fragment_preferences);
    ActionToolbar toolbar = new ActionToolbar(this);
    toolbar.setOnMenuItemClickListener(menuListener);
    toolbar.addItem(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);
    toolbar.addTextItem(1010, R.string.action_settings, 1);
    Toolbar appToolbar = new Toolbar(this);
    // The height is 48 dp converted to pixels, with densityDpi / 160 as the scale. At 320 dpi the
    // bar is 96 px tall.
    appToolbar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      Math.round(48 * (getResources().getDisplayMetrics().densityDpi / 160f))));
    LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutMain);
    // When the preference is true, the bar is appended after the layout's existing children.
    // Otherwise it is inserted at index 0, ahead of them.
    if (prefs.getBoolean("pref_key_toolbar_position", false)) {
      layout.addView(appToolbar);
    } else {
      layout.addView(appToolbar, 0);
    }
    setSupportActionBar(appToolbar);
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayShowHomeEnabled(false);
      supportActionBar.setDisplayShowCustomEnabled(true);
      supportActionBar.setDisplayShowTitleEnabled(false);
      supportActionBar.setCustomView(toolbar);
      toolbar.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
      // Clearing the parent Toolbar's padding and content insets lets the custom toolbar span the
      // whole bar.
      Toolbar parent = (Toolbar) supportActionBar.getCustomView().getParent();
      parent.setPadding(0, 0, 0, 0);
      parent.setContentInsetsAbsolute(0, 0);
    }
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    PreferencesFragment preferencesFragment = new PreferencesFragment();
    fragmentTransaction.replace(R.id.pref_content, preferencesFragment);
    fragmentTransaction.commit();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with onStop, so AppUtils holds true only while this screen is visible.
    AppUtils.setInForeground(true);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AppUtils.setInForeground(false);
  }
}
