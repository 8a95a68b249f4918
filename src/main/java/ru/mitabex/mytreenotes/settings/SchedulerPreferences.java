/*
 * Loads the scheduler display and calendar settings from SharedPreferences into fields, and the
 * getters return those cached values. reload() runs the same steps for each numeric setting: read
 * the stored string using the resource default as the fallback, check it against that setting's
 * allowed resource array, and parse it. If the stored value is not in the array, the resource
 * default is used instead. If parsing fails, a hard-coded number is used. Values do not change
 * until reload() is called again.
 */
package ru.mitabex.mytreenotes.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;

import ru.mitabex.mytreenotes.R;

public class SchedulerPreferences implements SchedulerSettings {
    private final Context context;
    private final SharedPreferences preferences;

    /**
     * These fields are filled only by reload(), which runs at the end of the constructor, so every
     * getter has a value right away.
     */
    private int pathMaxLines;
    private int pathFontSize;
    private int titleMaxLines;
    private int titleFontSize;
    private int valueMaxLines;
    private int valueFontSize;
    private int sortOrder;
    private int calendarId;
    private String calendarSummary;
    private boolean exportToCalendar;

    public SchedulerPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        reload();
    }

    @Override
    public void setCalendarId(int value) {
        // The new id is kept in memory only and is not written to preferences, and
        // exportToCalendar is not recomputed. The next reload() replaces it with the stored value.
        calendarId = value;
    }

    @Override
    public void reload() {
        Resources resources = context.getResources();
        try {
            // For example, if the stored string is not an entry of R.array.list_num_0_to_30, the
            // resource default string is parsed instead. If that parse fails, pathMaxLines becomes
            // 1.
            String key = preferences.getString("pref_key_scheduler_path_maxlines", resources.getString(R.string.preferenceSchedulerPathMaxLines));
            List<String> archivesDateFormatValuesList = Arrays.asList(resources.getStringArray(R.array.list_num_0_to_30));
            pathMaxLines = Integer.parseInt(!archivesDateFormatValuesList.contains(key)? resources.getString(R.string.preferenceSchedulerPathMaxLines) : key);
        } catch (NumberFormatException e) {
            pathMaxLines = 1;
        }

        try {
            String key = preferences.getString("pref_key_scheduler_path_font_size", resources.getString(R.string.preferenceSchedulerPathFontSize));
            // The three font-size settings use the same R.array.listValues list for their allowed
            // values, but each has its own default and fallback: 16, 20 and 12.
            List<String> fontSizeValues = Arrays.asList(resources.getStringArray(R.array.listValues));
            pathFontSize = Integer.parseInt(!fontSizeValues.contains(key)? resources.getString(R.string.preferenceSchedulerPathFontSize) : key);
        } catch (NumberFormatException e) {
            pathFontSize = 16;
        }

        try {
            String key = preferences.getString("pref_key_scheduler_title_maxlines", resources.getString(R.string.preferenceSchedulerTitleMaxLines));
            // Title line count is checked against a different array from the path and value line
            // counts, and its fallback is 3.
            List<String> archivesDateFormatValuesList = Arrays.asList(resources.getStringArray(R.array.list_num_1_to_9));
            titleMaxLines = Integer.parseInt(!archivesDateFormatValuesList.contains(key)? resources.getString(R.string.preferenceSchedulerTitleMaxLines) : key);
        } catch (NumberFormatException e) {
            titleMaxLines = 3;
        }

        try {
            String key = preferences.getString("pref_key_scheduler_title_font_size", resources.getString(R.string.preferenceSchedulerTitleFontSize));
            List<String> fontSizeValues = Arrays.asList(resources.getStringArray(R.array.listValues));
            titleFontSize = Integer.parseInt(!fontSizeValues.contains(key)? resources.getString(R.string.preferenceSchedulerTitleFontSize) : key);
        } catch (NumberFormatException e) {
            titleFontSize = 20;
        }

        try {
            String key = preferences.getString("pref_key_scheduler_value_maxlines", resources.getString(R.string.preferenceSchedulerValueMaxLines));
            List<String> archivesDateFormatValuesList = Arrays.asList(resources.getStringArray(R.array.list_num_0_to_30));
            // The ternary is written the other way round here, but the result is the same: a
            // listed value is parsed, otherwise the resource default is.
            valueMaxLines = archivesDateFormatValuesList.contains(key)? Integer.parseInt(key) : Integer.parseInt(resources.getString(R.string.preferenceSchedulerValueMaxLines));
        } catch (NumberFormatException e) {
            valueMaxLines = 1;
        }

        try {
            String key = preferences.getString("pref_key_scheduler_value_font_size", resources.getString(R.string.preferenceSchedulerValueFontSize));
            List<String> fontSizeValues = Arrays.asList(resources.getStringArray(R.array.listValues));
            valueFontSize = Integer.parseInt(!fontSizeValues.contains(key)? resources.getString(R.string.preferenceSchedulerValueFontSize) : key);
        } catch (NumberFormatException e) {
            valueFontSize = 12;
        }

        try {
            String key = preferences.getString("pref_key_scheduler_sort", resources.getString(R.string.preferenceSchedulerSort));
            List<String> values = Arrays.asList(resources.getStringArray(R.array.listSchedulerSortValues));
            // An unlisted sort value falls back to the resource default. A value that cannot be
            // parsed gives 0.
            sortOrder = Integer.parseInt(!values.contains(key)? resources.getString(R.string.preferenceSchedulerSort) : key);
        } catch (NumberFormatException e) {
            sortOrder = 0;
        }

        try {
            String key = preferences.getString("pref_key_scheduler_select_calendar_id", resources.getString(R.string.preferenceSchedulerSelectCalendarID));
            // Unlike the settings above, the calendar id has no allowed-value list, so any integer
            // string is accepted. Text that cannot be parsed gives -1, which means no calendar.
            calendarId = Integer.parseInt(key);
        } catch (NumberFormatException e) {
            calendarId = -1;
        }

        try {
            calendarSummary = preferences.getString("pref_key_scheduler_select_calendar_summary", resources.getString(R.string.pref_title_note_image_path_not_set));
        } catch (NumberFormatException e) {
            calendarSummary = resources.getString(R.string.pref_title_note_image_path_not_set);
        }

        // A negative id turns export off whatever is stored. For example, with calendarId -1,
        // exportToCalendar is false even if the preference is true. This depends on calendarId
        // having already been loaded above.
        if( calendarId < 0 ) {
            exportToCalendar = false;
        } else {
            exportToCalendar = preferences.getBoolean("pref_key_scheduler_export_to_calendar", resources.getBoolean(R.bool.preferenceSchedulerExportToCalendar));
        }
    }

    @Override
    public int getPathMaxLines() {
        return pathMaxLines;
    }

    @Override
    public int getPathFontSize() {
        return pathFontSize;
    }

    @Override
    public int getTitleMaxLines() {
        return titleMaxLines;
    }

    @Override
    public int getTitleFontSize() {
        return titleFontSize;
    }

    @Override
    public int getValueMaxLines() {
        return valueMaxLines;
    }

    @Override
    public int getValueFontSize() {
        return valueFontSize;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public int getCalendarId() {
        return calendarId;
    }

    @Override
    public String getCalendarSummary() {
        return calendarSummary;
    }

    @Override
    public boolean isExportToCalendar() {
        return exportToCalendar;
    }
}
