/*
 * Caches list-view options from SharedPreferences: a new-note position kept as a string, three
 * display flags and four numeric limits. Each string option is checked against its own
 * allowed-values array in resources and replaced by the resource default when absent. Numeric
 * options are then parsed, with a fixed number used if parsing fails. The constructor calls
 * reload, and getters return only the values of the last reload.
 */
package ru.mitabex.mytreenotes.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Arrays;

import ru.mitabex.mytreenotes.R;

public class ListPreferences implements ListSettings {
    private final Context context;
    private final SharedPreferences preferences;
    private String newNotePosition;
    private boolean oneClickOpen;
    private boolean alternationColors;
    private boolean showReminderDate;
    private int listTitleMaxLines;
    private int listTitleFontSize;
    private int listValueMaxLines;
    private int listValueFontSize;

    public ListPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        reload();
    }

    @Override
    public void reload() {
        Resources resources = context.getResources();

        // Kept as a raw string and never parsed, so there is no try block; the check below leaves
        // it either one of newNotePositionValues or the resource default.
        newNotePosition = preferences.getString("pref_key_new_note_position",
                resources.getString(R.string.preferenceListViewNewNotePosition));
        if (!(Arrays.asList(resources.getStringArray(R.array.newNotePositionValues)).contains(newNotePosition))) {
            newNotePosition = resources.getString(R.string.preferenceListViewNewNotePosition);
        }

        oneClickOpen = preferences.getBoolean("pref_key_listview_open_one_click",
                resources.getBoolean(R.bool.preferenceListViewOpenOneClick));

        alternationColors = preferences.getBoolean("pref_key_listview_alternation_colors",
                resources.getBoolean(R.bool.preferenceListViewAlternationColors));

        showReminderDate = preferences.getBoolean("pref_key_listview_show_reminder_date",
                resources.getBoolean(R.bool.preferenceListViewShowReminderDate));

        try {
            String str = preferences.getString("pref_key_listview_title_maxlines",
                    resources.getString(R.string.preferenceListViewTitleMaxLines));
            // Title line counts are checked against list_num_1_to_9, while value line counts below
            // use list_num_0_to_30, so the two limits accept different sets.
            if (!(Arrays.asList(resources.getStringArray(R.array.list_num_1_to_9)).contains(str))) {
                str = resources.getString(R.string.preferenceListViewTitleMaxLines);
            }
            listTitleMaxLines = Integer.parseInt(str);
        }
        catch(NumberFormatException e) {
            // Used only when the chosen string fails to parse; the same 3 serves the value line
            // count.
            listTitleMaxLines = 3;
        }

        try {
            String str = preferences.getString("pref_key_font_size_list",
                    resources.getString(R.string.preferenceListViewTitleFontSize));
            // Title font sizes share the listValues array with the value size below and with
            // FontPreferences.
            if (!(Arrays.asList(resources.getStringArray(R.array.listValues)).contains(str))) {
                str = resources.getString(R.string.preferenceListViewTitleFontSize);
            }
            listTitleFontSize = Integer.parseInt(str);
        }
        catch(NumberFormatException e) {
            listTitleFontSize = 20;
        }

        try {
            String str = preferences.getString("pref_key_listview_value_maxlines",
                    resources.getString(R.string.preferenceListViewValueMaxLines));
            if (!(Arrays.asList(resources.getStringArray(R.array.list_num_0_to_30)).contains(str))) {
                str = resources.getString(R.string.preferenceListViewValueMaxLines);
            }
            listValueMaxLines = Integer.parseInt(str);
        }
        catch(NumberFormatException e) {
            listValueMaxLines = 3;
        }

        try {
            String str = preferences.getString("pref_key_listview_value_font_size",
                    resources.getString(R.string.preferenceListViewValueFontSize));
            // Written as two parsing branches but behaves like the blocks above: a stored value
            // present in listValues is parsed directly, and an unlisted one gives the parsed
            // resource default.
            if (Arrays.asList(resources.getStringArray(R.array.listValues)).contains(str)) {
                listValueFontSize = Integer.parseInt(str);
            }
            else {
                listValueFontSize = Integer.parseInt(resources.getString(R.string.preferenceListViewValueFontSize));
            }
        }
        catch(NumberFormatException e) {
            // The fixed fallback of 12 applies when either parse fails, including a non-numeric
            // resource default.
            listValueFontSize = 12;
        }
    }

    @Override
    public int getListTitleMaxLines() {
        return listTitleMaxLines;
    }

    @Override
    public int getListTitleFontSize() {
        return listTitleFontSize;
    }

    @Override
    public int getListValueMaxLines() {
        return listValueMaxLines;
    }

    @Override
    public int getListValueFontSize() {
        return listValueFontSize;
    }

    @Override
    public String getNewNotePosition() {
        return newNotePosition;
    }

    @Override
    public boolean isOneClickOpen() {
        return oneClickOpen;
    }

    @Override
    public boolean isAlternationColors() {
        return alternationColors;
    }

    @Override
    public boolean isShowReminderDate() {
        return showReminderDate;
    }
}
