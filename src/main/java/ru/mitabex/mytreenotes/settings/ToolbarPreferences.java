/*
 * Reads two toolbar flags from SharedPreferences, falling back to boolean resource defaults, and
 * caches them. The getters return the cached values, so changes made elsewhere to preferences only
 * show up after reload(). The constructor calls reload() once, so the flags are loaded before any
 * getter can run. There are no setters, so the fields change only through reload().
 */
package ru.mitabex.mytreenotes.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.mitabex.mytreenotes.R;

public class ToolbarPreferences implements ToolbarSettings {
    private final Context context;
    private final SharedPreferences preferences;

    private boolean toolbarBigIcon;
    private boolean toolbarPosition;

    public ToolbarPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        reload();
    }

    @Override
    public void reload() {
        Resources resources = context.getResources();

        // Each flag falls back to its own boolean resource when the key has not been stored.
        toolbarBigIcon = preferences.getBoolean("pref_key_toolbar_big_icon", resources.getBoolean(R.bool.preferenceToolbarBigIcon));
        toolbarPosition = preferences.getBoolean("pref_key_toolbar_position", resources.getBoolean(R.bool.preferenceToolbarPosition));
    }

    @Override
    public boolean isToolbarBigIcon() {
        return toolbarBigIcon;
    }

    @Override
    public boolean isToolbarPosition() {
        return toolbarPosition;
    }
}
