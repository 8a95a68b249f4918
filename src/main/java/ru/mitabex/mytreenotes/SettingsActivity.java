/*
 * Shows the app's preference screen and keeps each entry's summary text in step with the values
 * stored in the default shared preferences. onCreate inflates the XML, caches the entries by key
 * and removes the theme entry before Honeycomb. onStart runs updateSummaries, which also has
 * MainActivity reload its settings and enables the protection entries according to
 * AppLockManager.passwordKey. Between onResume and onPause the activity listens for changes: it
 * refreshes the matching summary, opens the password dialog when protection is switched on, and
 * rebuilds itself when the theme changes.
 */
package ru.mitabex.mytreenotes;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity implements 
											SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Looked up by the same key as baseProtectPreference, so both fields refer to one entry: this
	 * one carries the checked state, the other the enabled state and summary.
	 */
	private CheckBoxPreference baseProtectCheckBox;
	private Preference baseProtectPreference;
	private Preference passwordPreference;
	private Preference lockTimePreference;
	private Preference cursorPositionPreference;
	private Preference fontSizeListPreference;
	private Preference fontSizeEditingPreference;
	private Preference fontSizeKeywordsPreference;
	private Preference themePreference;

	/**
	 * Same key as lockTimePreference, held as an EditTextPreference so a click listener can be
	 * attached.
	 */
	private EditTextPreference lockTimeEditPreference;
	
	/**
	 * The stored value is text; 1, 2 and 3 map to 14, 20 and 26, other numbers pass through as
	 * they are, so "2" gives 20 and "18" gives 18.
	 */
	private String getFontSizeSummary(String key) {
		String v = PreferenceManager.getDefaultSharedPreferences(this).getString(key, "20");
		int k = 20;
		// A value that does not parse, such as "" or "abc", leaves k at 20.
		try {
			k = Integer.valueOf(v);
		}
		catch (Exception e) {
		}
		// Values 1..3 are size presets; anything else is already a size
		switch(k) {
			case 1: k = 14; break;
			case 2: k = 20; break;
			case 3: k = 26; break;
		}
		return String.format(getResources().getString(R.string.pref_summary_font_size_selected), k);
	}

	private String getBaseProtectSummary() {
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_base_protect", false)) {
			return getResources().getString(R.string.pref_summary_base_protect_2);
		} else {
			return getResources().getString(R.string.pref_summary_base_protect);
		}
	}

	private String getPasswordSummary() {
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_password", false)) {
			return getResources().getString(R.string.pref_summary_password_2);
		} else {
			return getResources().getString(R.string.pref_summary_password);
		}
	}

	/**
	 * An empty or "0" value selects the no-lock text; otherwise the number is formatted in, so "5"
	 * yields the second string with 5.
	 */
	private String getLockTimeSummary() {
		String v = PreferenceManager.getDefaultSharedPreferences(this).
                                              getString("pref_key_lock_time", "0");
		if ((v.length() == 0) || (v.equals("0"))) {
			return getResources().getString(R.string.pref_summary_lock_time);
		} else {
			return String.format(getResources().getString(R.string.pref_summary_lock_time_2), Integer.valueOf(v));
		}
	}

	/**
	 * Any stored value other than "0" selects the second name, so the array needs at least two
	 * entries.
	 */
	private String getCursorPositionSummary() {
		String[] cursorPositionNames = getResources().getStringArray(R.array.cursorPositionNames);
		String v = PreferenceManager.getDefaultSharedPreferences(this).
										getString("pref_key_cursor_position", "0");
		if (v.equals("0")) {
			return cursorPositionNames[0];
		} else {
			return cursorPositionNames[1];
		}
		
	}

	/**
	 * As with the cursor position, "0" picks the first theme name and every other value the
	 * second.
	 */
	private String getThemeSummary() {
		String[] listThemeNames = getResources().getStringArray(R.array.listThemeNames);
		int i;
		String v = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_key_theme", "0");
		if (v.equals("0")) {
			i = 0;
		} else {
			i = 1;
		}
		return String.format(getResources().getString(R.string.pref_summary_theme_selected), listThemeNames[i]);
	}
	
	/**
	 * Called on every start and after protection, password or lock-time changes, so MainActivity
	 * re-reads settings before the summaries are redrawn.
	 */
	public void updateSummaries() {
		LogSettings.log("");
		MainActivity.instance.refreshSettings();
		// With a key present, the protect box shows checked but is disabled while password and
		// lock time are enabled; with no key, the reverse holds.
		baseProtectCheckBox.setChecked(AppLockManager.passwordKey != null);
		baseProtectPreference.setEnabled(AppLockManager.passwordKey == null);
		passwordPreference   .setEnabled(AppLockManager.passwordKey != null);
		lockTimePreference   .setEnabled(AppLockManager.passwordKey != null);
		
		baseProtectPreference.setSummary(getBaseProtectSummary());
		passwordPreference   .setSummary(getPasswordSummary());
		lockTimePreference   .setSummary(getLockTimeSummary());
		cursorPositionPreference.setSummary(getCursorPositionSummary());
		fontSizeListPreference.setSummary(getFontSizeSummary("pref_key_font_size_list"));
		fontSizeEditingPreference.setSummary(getFontSizeSummary("pref_key_font_size_editing"));
		fontSizeKeywordsPreference.setSummary(getFontSizeSummary("pref_key_font_size_keywords"));
		themePreference.setSummary(getThemeSummary());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before the preferences are inflated to affect them.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Light);
		}
		addPreferencesFromResource(R.xml.preferences); 
		baseProtectCheckBox = (CheckBoxPreference) findPreference("pref_key_base_protect");
		baseProtectPreference = (Preference)getPreferenceManager().findPreference("pref_key_base_protect");
		passwordPreference = (Preference)getPreferenceManager().findPreference("pref_key_password");
		lockTimePreference = (Preference)getPreferenceManager().findPreference("pref_key_lock_time");
		cursorPositionPreference = (Preference)getPreferenceManager().findPreference("pref_key_cursor_position");
		fontSizeListPreference = (Preference)getPreferenceManager().findPreference("pref_key_font_size_list");
		fontSizeEditingPreference = (Preference)getPreferenceManager().findPreference("pref_key_font_size_editing");
		fontSizeKeywordsPreference = (Preference)getPreferenceManager().findPreference("pref_key_font_size_keywords");
		themePreference = (Preference)getPreferenceManager().findPreference("pref_key_theme");
		// The theme entry is only removed from the category; themePreference still holds it, so
		// updateSummaries can keep setting its summary.
		if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ) {
			PreferenceCategory mainCategory = (PreferenceCategory)findPreference("pref_key_general_settings");
			mainCategory.removePreference(themePreference);
		}
		
		// Clicks on the lock-time entry go to LockTimeClickListener, which receives this activity.
		lockTimeEditPreference = (EditTextPreference)findPreference("pref_key_lock_time");
		lockTimeEditPreference.setOnPreferenceClickListener(new LockTimeClickListener(this));
	}
	
	@Override 
	protected void onPause()    { 
		super.onPause(); 
		// Paired with onResume so the listener is only registered while the screen is in the
		// foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 
	} 	

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The log flag is applied before the ignore check, so it takes effect even while
		// MainActivity suppresses settings changes.
		if (key.equals("pref_key_log_saved_enabled")) {
			LogSettings.setSaveEnabled(prefs.getBoolean("pref_key_log_saved_enabled", false));
		}
		// Changes made while the main activity has this flag set are not handled here
		if (!MainActivity.instance.ignoreSettingsChanges) {
			if (key.equals("pref_key_base_protect")) {
				// Switching protection on also sets the password flag and opens the password
				// dialog; switching it off only refreshes the summaries.
				if (prefs.getBoolean("pref_key_base_protect", false)) {
					prefs.edit().putBoolean("pref_key_password", true).commit();
					PreferenceChangePassword pcp = (PreferenceChangePassword)findPreference("pref_key_password");
					pcp.showDialog(null);
				} 
				updateSummaries();
			}
			if (key.equals("pref_key_password")) {
				// Clearing the password flag unchecks the protect box, which in turn raises
				// another change for pref_key_base_protect.
				if (prefs.getBoolean("pref_key_password", false)) {
					passwordPreference.setSummary(getResources().getString(R.string.pref_summary_password_2));
				} else {
					baseProtectCheckBox.setChecked(false);
				}
				updateSummaries();
			}	
			if (key.equals("pref_key_lock_time")) {
				lockTimePreference.setSummary(getLockTimeSummary());
				updateSummaries();
			}
			if (key.equals("pref_key_cursor_position")) {
				cursorPositionPreference.setSummary(getCursorPositionSummary());
			}
			if (key.equals("pref_key_font_size_list")) {
			    fontSizeListPreference.setSummary(getFontSizeSummary("pref_key_font_size_list"));
			}
			if (key.equals("pref_key_font_size_editing")) {
			    fontSizeEditingPreference.setSummary(getFontSizeSummary("pref_key_font_size_editing"));
			}
			if (key.equals("pref_key_font_size_keywords")) {
			    fontSizeKeywordsPreference.setSummary(getFontSizeSummary("pref_key_font_size_keywords"));
			}
			if (key.equals("pref_key_theme")) {
				// Older platforms lack recreate, so the activity finishes and relaunches itself
				// with its own intent to rebuild with the new theme.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					recreate();
				} else {
					Intent intent = getIntent();
				    finish();
				    startActivity(intent);
				}
			}
		}
    }
	
	@Override
	protected void onStart () {
		super.onStart();
		updateSummaries();
		AppLockManager.setActive(true);
    }	
    
}
