/*
 * Backs a preference screen loaded from R.xml.preferences. onCreate looks up each preference by
 * key, and the summary helpers read SharedPreferences to build readable summaries and to enable or
 * disable dependent entries. onStart refreshes every summary. onResume registers the fragment as a
 * SharedPreferences listener and onPause removes it, so on-screen edits arrive in
 * onSharedPreferenceChanged. That method updates the summary for the changed key, runs side
 * effects such as the password dialog, the archive folder check and the calendar choice, and then
 * reloads the application data store for every key.
 */
package ru.mitabex.mytreenotes.ui.settings;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.Locale;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.AppUtils;

//==================================================================================================
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Tags the launch of the system app-details screen so that onActivityResult can tell when the
     * user comes back from it and re-check the archive folder.
     */
    private static final int requestCode = 10;

    /**
     * Set once in onCreate from the host activity; every summary helper reads defaults through it,
     * so none of them may run before onCreate.
     */
    private Resources resources;

    /**
     * Holds the same preference object as baseProtectPreference, since both are looked up with the
     * key pref_key_base_protect; this field is typed for setChecked and isChecked.
     */
    private CheckBoxPreference baseProtectCheckPreference;

    private ListPreference themePreference;
    private ListPreference folderModePreference;
    private ListPreference actionLinkNotePreference;
    private ListPreference archivesLocationPreference;
    private Preference newNotePositionPreference;
    private Preference cursorPositionPreference;

    private EditTextPreference archivesPathPreference;

    private CheckBoxPreference cloudDiskPreference;
    private Preference permissionsPreference;

    private Preference baseProtectPreference;
    private Preference passwordPreference;
    private Preference lockTimePreference;

    private Preference fontSizeListTreePreference;
    private Preference fontSizeEditingPreference;
    private Preference fontSizeKeywordsPreference;

    private ListPreference listViewTitleMaxLinesPreference;
    private ListPreference fontSizeListPreference;

    private ListPreference listViewValueMaxLinesPreference;
    private ListPreference listViewValueFontSizePreference;

    /**
     * Set in onCreate from StoragePaths.getBackupPath() before updateArchivesPath first runs; it
     * is the fallback whenever the custom path is missing or normalises to an empty string.
     */
    private String defaultArchivesPath;

    private ListPreference schedulerPathMaxLinesPreference;
    private ListPreference schedulerTitleMaxLinesPreference;
    private ListPreference schedulerValueMaxLinesPreference;

    private ListPreference schedulerSortPreference;

    private ListPreference schedulerPathFontSizePreference;
    private ListPreference schedulerTitleFontSizePreference;
    private ListPreference schedulerValueFontSizePreference;

    /**
     * A custom list preference that needs the host activity, which onCreate passes to it through
     * setActivity.
     */
    private DynamicPreferenceSelectCalendar calendarSelectPreference;
    private CheckBoxPreference exportToCalendarPreference;

    //----------------------------------------------------------------------------------------------
    private String getSchedulerSortSummary() {

        // A null value or a value with no matching entry is reset to the resource default.
        // setValue also persists the value, so any listener that is registered at that moment sees
        // the change.
        if(this.schedulerSortPreference.getValue() == null || this.schedulerSortPreference.getEntry() == null) {
            this.schedulerSortPreference.setValue(this.resources.getString(R.string.preferenceSchedulerSort));
        }
        return this.schedulerSortPreference.getEntry().toString();
    }
    //----------------------------------------------------------------------------------------------
    private String getCalendarSummary() {

        // The calendar summary comes from the data store, not from this preference, so it follows
        // whatever id onSharedPreferenceChanged last passed to setCalendarId.
        return MainApplication.getDataStore().getCalendarSummary();
    }
    //----------------------------------------------------------------------------------------------
    private void updateArchivesPath() {

        // Checks whether the selected archive location is usable and shows the result in the path
        // preference title. For the custom location it also normalises and stores the typed path
        // and creates the folder if it is missing.
        String type = getPreferenceManager().getSharedPreferences().getString(
                "pref_key_archives_location",
                this.resources.getString(R.string.preferenceArchivesLocation));
        // A missing stored value falls back to location "2", the same value
        // getArchivesLocationSummary uses.
        if (type == null) {
            type = "2";
        }
        String path = "";
        boolean exists = false;
        switch (type) {
            // Locations "2" and "3" take their folder from StoragePaths and are marked as existing
            // so that the writability check further down decides whether they can be used.
            case "2":
                path = StoragePaths.getBackupPath();
                exists = true;
                break;
            case "3":
                path = StoragePaths.getSecondaryBackupPath();
                exists = true;
                break;
            case "4":
                // Normalisation example: "backups/" gains a leading separator to become
                // "/backups/", then trailing separators are stripped to give "/backups". Input
                // "///" already starts with a separator, and stripping leaves "", which falls back
                // to defaultArchivesPath.
                path = getPreferenceManager().getSharedPreferences().getString(
                        "pref_key_archives_path_custom", this.defaultArchivesPath);
                String lastChar;
                if (path == null) {
                    path = "";
                }
                if (!path.isEmpty()) {
                    lastChar = path.substring(0, 1);
                    if (!lastChar.equals(File.separator)) {
                        path = File.separator + path;
                    }
                    while (path.length() > 0 && path.charAt(path.length() - 1) == File.separatorChar) {
                        path = path.substring(0, path.length() - 1);
                    }
                }
                if (path.isEmpty()) {
                    path = this.defaultArchivesPath;
                }
                // The normalised path is written back to both the edit box and the preferences.
                // With the listener registered, a changed value comes back through
                // onSharedPreferenceChanged and runs this method again. That second pass finds the
                // path already normalised, so its own write changes nothing.
                archivesPathPreference.setText(path);
                getPreferenceManager().getSharedPreferences().edit().putString(
                        "pref_key_archives_path_custom", path).apply();
                File file = new File(path);
                // The folder is created on demand; if mkdirs fails, exists stays false and the
                // path is shown as not found.
                if (!file.exists()) {
                    exists = file.mkdirs();
                } else {
                    exists = true;
                }
                break;
        }
        boolean canUse;
        // Any location other than "1" to "4" leaves path empty and exists false, so it ends up
        // marked as unusable.
        if (type.equals("1")) {
            // The cloud location has no local folder to check
            canUse = true;
        } else if (exists) {
            // A location counts as usable only when the folder exists, is a directory and is
            // writable. Any exception from the file checks is treated as unusable rather than
            // passed up.
            try {
                File file = new File(path);
                canUse = file.exists() && file.canWrite() && file.isDirectory();
            } catch (Exception e) {
                canUse = false;
            }
        } else {
            canUse = false;
        }

        if (canUse) {
            archivesPathPreference.setTitle(getResources().getString(R.string.text_path) + ":");
        } else {
            archivesPathPreference.setTitle(R.string.text_path_not_found);
        }
    }
    //----------------------------------------------------------------------------------------------
    private void updateCloudDiskEnabled() {
        // The cloud disk checkbox is locked while location "1" is selected, so the user cannot
        // switch it off while that location depends on it. A null value leaves the checkbox
        // editable.
        this.cloudDiskPreference.setEnabled((archivesLocationPreference.getValue() == null) ||
                (!archivesLocationPreference.getValue().equals("1")));
    }
    //----------------------------------------------------------------------------------------------
    private void updateSummaries() {

        // Base protection can be edited only while MainApplication.getSearchText() is null, and
        // the password and lock time entries only while it is non-null, so exactly one of the two
        // groups is enabled.
        this.baseProtectPreference.setEnabled(MainApplication.getSearchText() == null);
        this.passwordPreference.setEnabled(MainApplication.getSearchText() != null);
        this.lockTimePreference.setEnabled(MainApplication.getSearchText() != null);

        try {
            // The custom path box is enabled only for location "4". If reading or comparing the
            // value throws, for example on a null string, the box is disabled.
            final String archivesLocationValue = getPreferenceManager().getSharedPreferences().getString(
                    "pref_key_archives_location",
                    this.resources.getString(R.string.preferenceArchivesLocation));
            archivesPathPreference.setEnabled(archivesLocationValue.equals("4"));
        } catch (Exception e) {
            archivesPathPreference.setEnabled(false);
        }

        this.baseProtectPreference.setSummary(getBaseProtectSummary());
        this.passwordPreference.setSummary(getPasswordSummary());
        this.lockTimePreference.setSummary(getLockTimeSummary());

        this.cursorPositionPreference.setSummary(getCursorPositionSummary());

        this.fontSizeListTreePreference.setSummary(getFontSizeSummary("pref_key_font_size_list_tree", this.resources.getString(R.string.preferenceFontSizeListTree)));
        this.fontSizeEditingPreference.setSummary(getFontSizeSummary("pref_key_font_size_editing", this.resources.getString(R.string.preferenceFontSizeEditing)));
        this.fontSizeKeywordsPreference.setSummary(getFontSizeSummary("pref_key_font_size_keywords", this.resources.getString(R.string.preferenceFontSizeKeywords)));

        this.listViewTitleMaxLinesPreference.setSummary(getMaxLinesSummary("pref_key_listview_title_maxlines", this.resources.getString(R.string.preferenceListViewTitleMaxLines)));
        this.fontSizeListPreference.setSummary(getFontSizeSummary("pref_key_font_size_list", this.resources.getString(R.string.preferenceListViewTitleFontSize)));

        this.listViewValueMaxLinesPreference.setSummary(getMaxLinesSummary("pref_key_listview_value_maxlines", this.resources.getString(R.string.preferenceListViewValueMaxLines)));
        this.listViewValueFontSizePreference.setSummary(getFontSizeSummary("pref_key_listview_value_font_size", this.resources.getString(R.string.preferenceListViewValueFontSize)));

        this.themePreference.setSummary(getThemeSummary());
        this.folderModePreference.setSummary(getFolderModeSummary());

        this.actionLinkNotePreference.setSummary(getActionLinkSummary());
        this.archivesLocationPreference.setSummary(getArchivesLocationSummary());
        this.newNotePositionPreference.setSummary(getNewNotePositionSummary());
        this.archivesPathPreference.setSummary(getArchivesPathSummary());

        // The summary reflects whether WRITE_EXTERNAL_STORAGE is granted right now; onStart
        // rebuilds it after the user returns from the system settings screen.
        this.permissionsPreference.setSummary(
                (androidx.core.content.ContextCompat.checkSelfPermission
                        (SettingsFragment.this.getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        ? R.string.word_storage : R.string.text_no_permissions_granted);

        this.schedulerPathMaxLinesPreference.setSummary(getMaxLinesSummary("pref_key_scheduler_path_maxlines", this.resources.getString(R.string.preferenceSchedulerPathMaxLines)));
        this.schedulerPathFontSizePreference.setSummary(getFontSizeSummary("pref_key_scheduler_path_font_size", this.resources.getString(R.string.preferenceSchedulerPathFontSize)));

        this.schedulerTitleMaxLinesPreference.setSummary(getMaxLinesSummary("pref_key_scheduler_title_maxlines", this.resources.getString(R.string.preferenceSchedulerTitleMaxLines)));
        this.schedulerTitleFontSizePreference.setSummary(getFontSizeSummary("pref_key_scheduler_title_font_size", this.resources.getString(R.string.preferenceSchedulerTitleFontSize)));

        this.schedulerValueMaxLinesPreference.setSummary(getMaxLinesSummary("pref_key_scheduler_value_maxlines", this.resources.getString(R.string.preferenceSchedulerValueMaxLines)));
        this.schedulerValueFontSizePreference.setSummary(getFontSizeSummary("pref_key_scheduler_value_font_size", this.resources.getString(R.string.preferenceSchedulerValueFontSize)));

        this.schedulerSortPreference.setSummary(getSchedulerSortSummary());

        this.calendarSelectPreference.setSummary(getCalendarSummary());
        // A negative calendar id from the data store means no calendar is selected, and export is
        // then disabled.
        if(getSelectedCalendarIndex() < 0) {
            this.exportToCalendarPreference.setEnabled(false);
        } else {
            this.exportToCalendarPreference.setEnabled(true);
        }
    }
    //----------------------------------------------------------------------------------------------
    private String getBaseProtectSummary() {

        // Chooses between two fixed summary strings based on the stored flag, which defaults to
        // the boolean resource when unset.
        if (getPreferenceManager().getSharedPreferences().getBoolean("pref_key_base_protect", this.resources.getBoolean(R.bool.preferenceSecurityBaseProtect))) {
            return getResources().getString(R.string.pref_summary_base_protect_2);
        } else {
            return getResources().getString(R.string.pref_summary_base_protect);
        }
    }
    //----------------------------------------------------------------------------------------------
    private String getPasswordSummary() {

        if (getPreferenceManager().getSharedPreferences().getBoolean("pref_key_password", this.resources.getBoolean(R.bool.preferenceSecurityPassword))) {
            return getResources().getString(R.string.pref_summary_password_2);
        } else {
            return getResources().getString(R.string.pref_summary_password);
        }
    }
    //----------------------------------------------------------------------------------------------
    private String getLockTimeSummary() {

        // A null value falls back to "20". An empty string or "0" is replaced by
        // AppUtils.defaultTimeoutMillis divided by AppUtils.storedIntE, so a stored "0" is shown
        // as that computed default. A value that does not parse as an integer is shown as 0.
        String lockTimeV = getPreferenceManager().getSharedPreferences().getString("pref_key_lock_time", this.resources.getString(R.string.preferenceSecurityLockTime));
        if (lockTimeV == null) {
            lockTimeV = "20";
        }
        if (lockTimeV.length() == 0 || lockTimeV.equals("0")) {
            lockTimeV = String.valueOf(AppUtils.defaultTimeoutMillis / AppUtils.storedIntE);
        }
        try { return String.format(getResources().getString(R.string.pref_summary_lock_time_2), Integer.parseInt(lockTimeV)); } catch (Exception e) { return String.format(getResources().getString(R.string.pref_summary_lock_time_2), 0); }
    }
    //----------------------------------------------------------------------------------------------
    private String getNewNotePositionSummary() {

        // The mapping needs at least three names in R.array.newNotePositionNames. "TOP" maps to
        // index 0 and "AFTER" to index 1, while "BOTTOM" and any unknown value both map to index
        // 2.
        final String[] newNotePositionNames = getResources().getStringArray(R.array.newNotePositionNames);
        String newNotePosition = getPreferenceManager().getSharedPreferences().getString("pref_key_new_note_position", this.resources.getString(R.string.preferenceListViewNewNotePosition));
        if (newNotePosition == null) {
            newNotePosition = "BOTTOM";
        }
        switch (newNotePosition) {
            case "TOP":
                return newNotePositionNames[0];
            case "AFTER":
                return newNotePositionNames[1];
            default:
                return newNotePositionNames[2];
        }
    }
    //----------------------------------------------------------------------------------------------
    private String getCursorPositionSummary() {

        // Only "0" selects the first name; any other stored value, including unexpected ones,
        // selects the second, so the array needs at least two entries.
        final String[] cursorPositionNames = getResources().getStringArray(R.array.cursorPositionNames);
        String cursorPosition = getPreferenceManager().getSharedPreferences().getString("pref_key_cursor_position", this.resources.getString(R.string.preferenceEditCursorPosition));
        if (cursorPosition == null) {
            cursorPosition = "0";
        }
        if (cursorPosition.equals("0")) {
            return cursorPositionNames[0];
        } else {
            return cursorPositionNames[1];
        }
    }
    //----------------------------------------------------------------------------------------------
    private String getThemeSummary() {

        // A null or unmatched theme is reset to "0" before its entry is formatted into the
        // summary.
        if(this.themePreference.getValue() == null || this.themePreference.getEntry() == null) {
            this.themePreference.setValue("0");
        }
        return String.format(getResources().getString(R.string.pref_summary_theme_selected), this.themePreference.getEntry());
    }
    //----------------------------------------------------------------------------------------------
    private String getFolderModeSummary() {

        // A null or unmatched value is reset to "0", and the entry text itself becomes the
        // summary.
        if(this.folderModePreference.getValue() == null || this.folderModePreference.getEntry() == null) {
            this.folderModePreference.setValue("0");
        }
        return this.folderModePreference.getEntry().toString();
    }
    //----------------------------------------------------------------------------------------------
    private String getActionLinkSummary() {

        // A null or unmatched value falls back to the resource default, and the entry is prefixed
        // with the localised word for action.
        if(this.actionLinkNotePreference.getValue() == null || this.actionLinkNotePreference.getEntry() == null) {
            this.actionLinkNotePreference.setValue(this.resources.getString(R.string.preferenceActionLinkNote));
        }
        return "" + getResources().getString(R.string.word_action) + ": " + this.actionLinkNotePreference.getEntry().toString();
    }
    //----------------------------------------------------------------------------------------------
    private String getArchivesLocationSummary() {

        // The summary is the location entry followed, when an archive has been made, by the
        // creation time of the newest one.
        if(this.archivesLocationPreference.getValue() == null || this.archivesLocationPreference.getEntry() == null) {
            this.archivesLocationPreference.setValue("2");
        }

        // Время последнего создания файла
        final long timeBeginDay = getPreferenceManager().getSharedPreferences().getLong("pref_key_archives_time_begin_day", 0L);
        // The newer of the two stored timestamps is shown. For example, begin-day 1000 and daily
        // 1500 give 1500. When both are 0, as right after onSharedPreferenceChanged resets them,
        // no time suffix is added.
        final long timeDaily = getPreferenceManager().getSharedPreferences().getLong("pref_key_archives_time_daily", 0L);
        final long unixTimeCreate = timeBeginDay > timeDaily ? timeBeginDay : timeDaily;
        String latestFile = "";
        if (unixTimeCreate > 0) {
            // The date uses the default locale in medium style, and the time uses the device's
            // system time format taken from the activity.
            DateFormat dateMedium = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
            latestFile = getResources().getString(R.string.text_latest_file_created,
                    dateMedium.format(DateUtils.toDate(unixTimeCreate)),
                    timeFormat.format(DateUtils.toDate(unixTimeCreate)));
        }

        return this.archivesLocationPreference.getEntry().toString() + latestFile;
    }
    //----------------------------------------------------------------------------------------------
    private String getArchivesPathSummary() {

        // Shows the location-specific path as summary text without checking it. Any exception,
        // such as a null location string reaching the switch, gives an empty summary.
        String result;
        try {
            final String archivesLocationValue = getPreferenceManager().getSharedPreferences().getString(
                    "pref_key_archives_location",
                    this.resources.getString(R.string.preferenceArchivesLocation));
            switch (archivesLocationValue) {
                case "2":
                    result = StoragePaths.getBackupPath();
                    break;
                case "3":
                    result = StoragePaths.getSecondaryBackupPath();
                    break;
                case "4":
                    // Получить из настроечных параметров строчку с путем
                    result = getPreferenceManager().getSharedPreferences().getString(
                            "pref_key_archives_path_custom", this.defaultArchivesPath);
                    break;
                case "1":
                    // Location "1" shows a fixed remote-style path made from the device fields,
                    // shaped as "/MyTreeNotes/BRAND_MODEL_SERIAL".
                    String deviceName = Build.BRAND + "_" + Build.MODEL + "_" + Build.SERIAL;
                    result = File.separator + "MyTreeNotes" + File.separator + deviceName;
                    break;
                default:
                    result = "";
                    break;
            }
        } catch (Exception e) {
            result = "";
        }

        return result;
    }
    //----------------------------------------------------------------------------------------------
    private String getFontSizeSummary(final String key, final String defaultFontSize) {

        // A stored value that does not parse falls back to the default. The default must itself be
        // numeric, because a second parse failure here is not caught.
        String fontSizeS = getPreferenceManager().getSharedPreferences().getString(key, defaultFontSize);
        int fontSize;
        try {
            fontSize = Integer.parseInt(fontSizeS);
        } catch (Exception e) {
            fontSize = Integer.parseInt(defaultFontSize);
        }
        return String.format(getResources().getString(R.string.pref_summary_font_size_selected), fontSize);
    }
    //----------------------------------------------------------------------------------------------
    private String getMaxLinesSummary(final String key, final String defaultValue) {

        // Works the same way as getFontSizeSummary: an unparseable stored value falls back to the
        // default, which must be numeric.
        String maxLinesString = getPreferenceManager().getSharedPreferences().getString(key, defaultValue);
        int maxLines;
        try {
            maxLines = Integer.parseInt(maxLinesString);
        } catch (Exception e) {
            maxLines = Integer.parseInt(defaultValue);
        }
        return String.format(getResources().getString(R.string.maximum_number_of_rows), maxLines);
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only the app-details launch made by the permissions preference is handled here; it
        // re-checks the archive folder because storage permission may have changed meanwhile.
        // Every other code goes to the superclass.
        switch (requestCode) {
            case SettingsFragment.requestCode:
                updateArchivesPath();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The preferences must be inflated before any findPreference call below, otherwise each
        // lookup returns null.
        addPreferencesFromResource(R.xml.preferences);

        // Resources are taken from the activity here, before any summary helper that reads them
        // runs.
        this.resources = getActivity().getResources();

        this.baseProtectCheckPreference = (CheckBoxPreference) findPreference("pref_key_base_protect");

        this.baseProtectPreference = findPreference("pref_key_base_protect");
        this.passwordPreference = findPreference("pref_key_password");
        this.lockTimePreference = findPreference("pref_key_lock_time");
        this.cursorPositionPreference = findPreference("pref_key_cursor_position");

        this.fontSizeListTreePreference = findPreference("pref_key_font_size_list_tree");
        this.fontSizeEditingPreference = findPreference("pref_key_font_size_editing");
        this.fontSizeKeywordsPreference = findPreference("pref_key_font_size_keywords");

        this.listViewTitleMaxLinesPreference = (ListPreference) findPreference("pref_key_listview_title_maxlines");
        this.fontSizeListPreference = (ListPreference) findPreference("pref_key_font_size_list");

        this.listViewValueMaxLinesPreference = (ListPreference) findPreference("pref_key_listview_value_maxlines");
        this.listViewValueFontSizePreference = (ListPreference) findPreference("pref_key_listview_value_font_size");

        this.themePreference = (ListPreference) findPreference("pref_key_theme");
        this.folderModePreference = (ListPreference) findPreference("pref_key_folder_mode");

        this.actionLinkNotePreference = (ListPreference) findPreference("pref_key_action_link_note");
        this.archivesLocationPreference = (ListPreference) findPreference("pref_key_archives_location");
        this.newNotePositionPreference = findPreference("pref_key_new_note_position");

        this.cloudDiskPreference = (CheckBoxPreference) findPreference("pref_key_cloud_google_disk");
        this.permissionsPreference = findPreference("pref_key_app_permissions");
        // On API 23 and above the permissions entry opens this app's system details page.
        // Returning false from the click listener leaves default preference click handling in
        // place.
        if (Build.VERSION.SDK_INT >= 23) {
            this.permissionsPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(intent, SettingsFragment.requestCode);
                        return false;
                    }
                });
        } else {
            // Below API 23 the permissions entry is removed from the general category.
            // updateSummaries still sets its summary, which only touches the detached object.
            PreferenceCategory generalSettingsCategory = (PreferenceCategory) findPreference("pref_key_general_settings");
            generalSettingsCategory.removePreference(this.permissionsPreference);
        }
        PreferenceCategory schedulerSettingsCategory = (PreferenceCategory) findPreference("pref_cat_key_scheduler");
        // The scheduler category title is upper-cased with the default locale.
        schedulerSettingsCategory.setTitle(getResources().getString(R.string.word_task_scheduler).toUpperCase());

        this.schedulerPathMaxLinesPreference = (ListPreference) findPreference("pref_key_scheduler_path_maxlines");
        this.schedulerPathFontSizePreference = (ListPreference) findPreference("pref_key_scheduler_path_font_size");

        this.schedulerTitleMaxLinesPreference = (ListPreference) findPreference("pref_key_scheduler_title_maxlines");
        this.schedulerTitleFontSizePreference = (ListPreference) findPreference("pref_key_scheduler_title_font_size");

        this.schedulerValueMaxLinesPreference = (ListPreference) findPreference("pref_key_scheduler_value_maxlines");
        this.schedulerValueFontSizePreference = (ListPreference) findPreference("pref_key_scheduler_value_font_size");

        this.schedulerSortPreference = (ListPreference) findPreference("pref_key_scheduler_sort");

        this.calendarSelectPreference = (DynamicPreferenceSelectCalendar) findPreference("pref_key_scheduler_select_calendar_id");
        this.calendarSelectPreference.setActivity(getActivity());
        this.exportToCalendarPreference = (CheckBoxPreference) findPreference("pref_key_scheduler_export_to_calendar");

        // The default path must be set before updateArchivesPath runs, because that method falls
        // back to it for an empty custom path.
        defaultArchivesPath = StoragePaths.getBackupPath();
        this.archivesPathPreference = (EditTextPreference) findPreference("pref_key_archives_path_custom");
        // Runs before onResume registers the listener, so writing the normalised custom path here
        // triggers no change callback from this fragment.
        updateArchivesPath();
        this.archivesPathPreference.setDefaultValue(defaultArchivesPath);

        EditTextPreference lockTimePreferenceE = (EditTextPreference) findPreference("pref_key_lock_time");
        lockTimePreferenceE.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Adjusts the dialog text when the dialog opens. "0" becomes the computed default
                // timeout, non-numeric text such as "abc" becomes "0", and empty text stays as it
                // is. The whole text is then selected so typing replaces it.
                EditTextPreference et = (EditTextPreference) preference;
                EditText editText = et.getEditText();
                try {
                    if (editText.getText().toString().length() > 0 && Integer.parseInt(editText.getText().toString()) == 0) {
                        editText.setText(String.valueOf(AppUtils.defaultTimeoutMillis / AppUtils.storedIntE));
                    }
                } catch (Exception e) {
                    editText.setText("0");
                }
                et.getEditText().selectAll();
                return true;
            }
        });
    }
    //----------------------------------------------------------------------------------------------
    /*
    вызывается, когда фрагмент уйдет с экрана
     */
    @Override
    public void onPause() {

        // Unregistering here means edits made while the fragment is off screen are not handled by
        // onSharedPreferenceChanged; onStart rebuilds all summaries instead when the fragment
        // returns.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    //----------------------------------------------------------------------------------------------
    /*
    вызывается, когда фрагмент отобразится
     */
    @Override
    public void onResume() {

        super.onResume();
        // The listener is registered only after super.onResume(), so the resets that onStart makes
        // through updateSummaries, such as setValue in the summary helpers, do not call back into
        // this fragment.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // The key checks are independent ifs, so exactly one branch matches any key and the data
        // store reload at the end runs for every changed key, including keys that match no branch.
        if (key.equals("pref_key_base_protect")) {
            // Turning base protection on opens the password dialog. Turning it off clears the
            // checkbox only if it is still checked, which avoids writing the same value again.
            if (sharedPreferences.getBoolean("pref_key_base_protect", this.resources.getBoolean(R.bool.preferenceSecurityBaseProtect))) {
                PreferenceChangePassword changePassword = (PreferenceChangePassword) findPreference("pref_key_password");
                changePassword.showDialog(null);
            } else {
                if (this.baseProtectCheckPreference.isChecked()) {
                    this.baseProtectCheckPreference.setChecked(false);
                }
            }
            updateSummaries();
        }

        // If the password flag is cleared, base protection is unchecked too. That persists the new
        // value and, with the listener registered, re-enters this method for the base protect key.
        if (key.equals("pref_key_password")) {
            if (sharedPreferences.getBoolean("pref_key_password", this.resources.getBoolean(R.bool.preferenceSecurityPassword))) {
                this.passwordPreference.setSummary(getResources().getString(R.string.pref_summary_password_2));
            } else {
                this.baseProtectCheckPreference.setChecked(false);
            }
            updateSummaries();
        }

        // updateSummaries also rebuilds the lock time summary, so the lock time summary is built
        // twice for this key.
        if (key.equals("pref_key_lock_time")) {
            this.lockTimePreference.setSummary(getLockTimeSummary());
            updateSummaries();
        }

        if (key.equals("pref_key_new_note_position")) {
            this.newNotePositionPreference.setSummary(getNewNotePositionSummary());
        }

        if (key.equals("pref_key_cursor_position")) {
            this.cursorPositionPreference.setSummary(getCursorPositionSummary());
        }

        if (key.equals("pref_key_font_size_list_tree")) {
            this.fontSizeListTreePreference.setSummary(getFontSizeSummary("pref_key_font_size_list_tree", this.resources.getString(R.string.preferenceFontSizeListTree)));
        }

        if (key.equals("pref_key_font_size_editing")) {
            this.fontSizeEditingPreference.setSummary(getFontSizeSummary("pref_key_font_size_editing", this.resources.getString(R.string.preferenceFontSizeEditing)));
        }

        if (key.equals("pref_key_font_size_keywords")) {
            this.fontSizeKeywordsPreference.setSummary(getFontSizeSummary("pref_key_font_size_keywords", this.resources.getString(R.string.preferenceFontSizeKeywords)));
        }

        // A new theme applies only after the activity is recreated, which also rebuilds this
        // fragment.
        if (key.equals("pref_key_theme")) {
            // Пересоздание активности после сохранения настроек выбора оформления
            getActivity().recreate();
        }

        if (key.equals("pref_key_folder_mode")) {
            this.folderModePreference.setSummary(getFolderModeSummary());
        }

        if (key.equals("pref_key_action_link_note")) {
            this.actionLinkNotePreference.setSummary(getActionLinkSummary());
        }

        if (key.equals("pref_key_listview_title_maxlines")) {
            this.listViewTitleMaxLinesPreference.setSummary(getMaxLinesSummary("pref_key_listview_title_maxlines", this.resources.getString(R.string.preferenceListViewTitleMaxLines)));
        }

        if (key.equals("pref_key_font_size_list")) {
            this.fontSizeListPreference.setSummary(getFontSizeSummary("pref_key_font_size_list", this.resources.getString(R.string.preferenceListViewTitleFontSize)));
        }

        if (key.equals("pref_key_listview_value_maxlines")) {
            this.listViewValueMaxLinesPreference.setSummary(getMaxLinesSummary("pref_key_listview_value_maxlines", this.resources.getString(R.string.preferenceListViewValueMaxLines)));
        }

        if (key.equals("pref_key_listview_value_font_size")) {
            this.listViewValueFontSizePreference.setSummary(getFontSizeSummary("pref_key_listview_value_font_size", this.resources.getString(R.string.preferenceListViewValueFontSize)));
        }

        // The summary is built before the timestamps are reset, so it briefly still shows the old
        // time; updateSummaries at the end of this branch rebuilds it without the time suffix.
        // apply() updates the in-memory values at once, which makes that rebuild see the zeros.
        if (key.equals("pref_key_archives_location")) {
            this.archivesLocationPreference.setSummary(getArchivesLocationSummary());
            sharedPreferences.edit().putLong("pref_key_archives_time_begin_day", 0L).apply();
            sharedPreferences.edit().putLong("pref_key_archives_time_daily", 0L).apply();
            // Choosing location "1" turns the cloud disk checkbox on if it is off and tells the
            // user with a toast. updateCloudDiskEnabled then locks the checkbox so it stays on.
            if (this.archivesLocationPreference.getValue().equals("1") &&
                    !this.cloudDiskPreference.isChecked()) {
                this.cloudDiskPreference.setChecked(true);
                Toast.makeText(getActivity(), R.string.text_google_drive_enabled, Toast.LENGTH_LONG).show();
            }
            updateCloudDiskEnabled();
            updateArchivesPath();
            updateSummaries();
        }
        // The custom path is normalised and checked first, so the summary shows the stored,
        // normalised path.
        if (key.equals("pref_key_archives_path_custom")) {
            updateArchivesPath();
            this.archivesPathPreference.setSummary(getArchivesPathSummary());
        }

        if (key.equals("pref_key_scheduler_path_maxlines")) {
            this.schedulerPathMaxLinesPreference.setSummary(getMaxLinesSummary("pref_key_scheduler_path_maxlines", this.resources.getString(R.string.preferenceSchedulerPathMaxLines)));
        }

        if (key.equals("pref_key_scheduler_path_font_size")) {
            this.schedulerPathFontSizePreference.setSummary(getFontSizeSummary("pref_key_scheduler_path_font_size", this.resources.getString(R.string.preferenceSchedulerPathFontSize)));
        }

        if (key.equals("pref_key_scheduler_title_maxlines")) {
            this.schedulerTitleMaxLinesPreference.setSummary(getMaxLinesSummary("pref_key_scheduler_title_maxlines", this.resources.getString(R.string.preferenceSchedulerTitleMaxLines)));
        }

        if (key.equals("pref_key_scheduler_title_font_size")) {
            this.schedulerTitleFontSizePreference.setSummary(getFontSizeSummary("pref_key_scheduler_title_font_size", this.resources.getString(R.string.preferenceSchedulerTitleFontSize)));
        }

        if (key.equals("pref_key_scheduler_value_maxlines")) {
            this.schedulerValueMaxLinesPreference.setSummary(getMaxLinesSummary("pref_key_scheduler_value_maxlines", this.resources.getString(R.string.preferenceSchedulerValueMaxLines)));
        }

        if (key.equals("pref_key_scheduler_value_font_size")) {
            this.schedulerValueFontSizePreference.setSummary(getFontSizeSummary("pref_key_scheduler_value_font_size", this.resources.getString(R.string.preferenceSchedulerValueFontSize)));
        }

        if (key.equals("pref_key_scheduler_sort")) {
            this.schedulerSortPreference.setSummary(getSchedulerSortSummary());
        }

        if (key.equals("pref_key_scheduler_select_calendar_id")) {

            // The chosen calendar's entry text is stored as a separate summary preference; when no
            // entry is chosen, the not-set resource string is stored instead. That write comes
            // back here under its own key, which matches no branch.
            String imageFileName = this.resources.getString(R.string.pref_title_note_image_path_not_set);
            if (this.calendarSelectPreference.getEntry() != null) {
                imageFileName = this.calendarSelectPreference.getEntry().toString();
            }

            sharedPreferences.edit().putString("pref_key_scheduler_select_calendar_summary", imageFileName).apply();

            // A value that is missing or not numeric leaves the id at -1, which the data store
            // then treats as no calendar selected.
            int idTmp = -1;
            try {
                idTmp = Integer.parseInt(this.calendarSelectPreference.getValue());
            } catch (Exception e) {
            }
            MainApplication.getDataStore().setCalendarId(idTmp);
            // With no calendar, export is disabled and unchecked so it cannot stay on without a
            // target. The summary is read back from the data store after setCalendarId has run.
            if(getSelectedCalendarIndex() < 0) {
                this.exportToCalendarPreference.setEnabled(false);
                if(this.exportToCalendarPreference.isChecked()) {
                    this.exportToCalendarPreference.setChecked(false);
                }
            } else {
                this.exportToCalendarPreference.setEnabled(true);
            }
            this.calendarSelectPreference.setSummary(getCalendarSummary());
        }

        // Runs after every handled or unhandled key so that the data store picks up all saved
        // settings.
        MainApplication.getDataStore().reload();
    }
    //----------------------------------------------------------------------------------------------
    private int getSelectedCalendarIndex() {

        // Returns the calendar id held by the data store; callers treat any negative value as no
        // calendar selected.
        return MainApplication.getDataStore().getCalendarId();
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onStart() {

        super.onStart();

        // onStart rebuilds every summary and the cloud checkbox state, which covers changes made
        // while the listener was unregistered, such as a permission granted on the system settings
        // screen.
        updateSummaries();
        updateCloudDiskEnabled();
    }
    //----------------------------------------------------------------------------------------------
}
//==================================================================================================
