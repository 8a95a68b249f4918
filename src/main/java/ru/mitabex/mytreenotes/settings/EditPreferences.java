/*
 * Caches four editor options read from SharedPreferences and falls back to resource defaults when
 * a key is missing. The constructor calls reload, and getters return only what the last reload
 * cached.
 */
package ru.mitabex.mytreenotes.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.mitabex.mytreenotes.R;

public class EditPreferences implements EditSettings {
    private final Context context;
    private final SharedPreferences preferences;
    private boolean capSentences;
    private boolean cursorAtStart;
    private boolean readMode;
    private boolean saveWithoutConfirmation;

    public EditPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        reload();
    }

    @Override
    public void reload() {
        Resources resources = context.getResources();

        // Boolean keys are read without a try block, unlike the string-based cursor option.
        capSentences = preferences.getBoolean("pref_key_edit_cap_sentences",
                resources.getBoolean(R.bool.preferenceEditCapSentences));

        try {
            // The cursor option is stored as a string; only "0" gives true, and any other value
            // gives false.
            cursorAtStart = preferences.getString("pref_key_cursor_position",
                    resources.getString(R.string.preferenceEditCursorPosition)).equals("0");
        }
        catch(Exception e) {
            // Any exception here, such as a ClassCastException when the key holds a non-string
            // value, falls back to the cursor at the start.
            cursorAtStart = true;
        }

        readMode = preferences.getBoolean("pref_key_edit_read_mode",
                resources.getBoolean(R.bool.preferenceEditReadMode));

        saveWithoutConfirmation = preferences.getBoolean("pref_key_edit_save_without_confirmation",
                resources.getBoolean(R.bool.preferenceEditSaveWithoutConfirmation));
    }

    @Override
    public boolean isCapSentences() {
        return capSentences;
    }

    @Override
    public boolean isCursorAtStart() {
        return cursorAtStart;
    }

    @Override
    public boolean isReadMode() {
        return readMode;
    }

    @Override
    public boolean isSaveWithoutConfirmation() {
        return saveWithoutConfirmation;
    }
}
