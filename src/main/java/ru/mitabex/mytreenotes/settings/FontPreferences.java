/*
 * Caches three font sizes and a monospace flag from SharedPreferences, using resource defaults and
 * then fixed numbers when values are unusable. Each size is checked against the shared listValues
 * array before parsing, so a stray stored string never becomes a size. The constructor calls
 * reload, and getters return the cached values.
 */
package ru.mitabex.mytreenotes.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Arrays;

import ru.mitabex.mytreenotes.R;

public class FontPreferences implements FontSettings {
    private final Context context;
    private final SharedPreferences preferences;
    private int treeFontSize;
    private int editingFontSize;
    private int keywordsFontSize;
    private boolean monospacedValue;

    public FontPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        reload();
    }

    @Override
    public void reload() {
        Resources resources = context.getResources();

        try {
            String str = preferences.getString("pref_key_font_size_list_tree",
                    resources.getString(R.string.preferenceFontSizeListTree));
            // A stored size missing from listValues, such as "99" if that entry is absent, is
            // swapped for the resource default before parseInt.
            if (!(Arrays.asList(resources.getStringArray(R.array.listValues)).contains(str))) {
                str = resources.getString(R.string.preferenceFontSizeListTree);
            }
            treeFontSize = Integer.parseInt(str);
        }
        catch(NumberFormatException e) {
            // Fallback used only when the chosen string will not parse as an integer.
            treeFontSize = 22;
        }

        try {
            String str = preferences.getString("pref_key_font_size_editing",
                    resources.getString(R.string.preferenceFontSizeEditing));
            if (!(Arrays.asList(resources.getStringArray(R.array.listValues)).contains(str))) {
                str = resources.getString(R.string.preferenceFontSizeEditing);
            }
            editingFontSize = Integer.parseInt(str);
        }
        catch(NumberFormatException e) {
            editingFontSize = 20;
        }

        try {
            String str = preferences.getString("pref_key_font_size_keywords",
                    resources.getString(R.string.preferenceFontSizeKeywords));
            // Follows the same rule as the two sizes above, written as two branches that each
            // parse: the stored value when it is listed, otherwise the resource default.
            if (Arrays.asList(resources.getStringArray(R.array.listValues)).contains(str)) {
                keywordsFontSize = Integer.parseInt(str);
            }
            else {
                keywordsFontSize = Integer.parseInt(resources.getString(R.string.preferenceFontSizeKeywords));
            }
        }
        catch(NumberFormatException e) {
            // The keyword size falls back to 20, as the editing size does, while the tree size
            // uses 22.
            keywordsFontSize = 20;
        }

        monospacedValue = preferences.getBoolean("pref_key_font_value_monospaced",
                resources.getBoolean(R.bool.preferenceFontValueMonospaced));
    }

    @Override
    public int getTreeFontSize() {
        return treeFontSize;
    }

    @Override
    public int getEditingFontSize() {
        return editingFontSize;
    }

    @Override
    public int getKeywordsFontSize() {
        return keywordsFontSize;
    }

    @Override
    public boolean isMonospacedValue() {
        return monospacedValue;
    }
}
