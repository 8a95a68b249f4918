/*
 * Caches the archive options read from SharedPreferences, with defaults from app resources, and
 * writes back only the location. The constructor calls reload, so getters return values from the
 * last reload or setter call. Edits made to the store elsewhere are not seen until reload runs
 * again.
 */
package ru.mitabex.mytreenotes.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Arrays;

import ru.mitabex.mytreenotes.R;

public class ArchivesPreferences implements ArchivesSettings {
    private final Context context;
    private final SharedPreferences preferences;

    private int archivesLocation;
    private String archivesPath;
    private boolean archivesDaily;
    private boolean archivesBeginDay;

    public ArchivesPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        reload();
    }

    @Override
    public void setArchivesLocation(int argchivesLocation) {
        // Skips the write when the value is unchanged. The field is updated first so the getter
        // reflects it at once, while apply() saves in the background.
        if (this.archivesLocation != argchivesLocation) {
            this.archivesLocation = argchivesLocation;
            SharedPreferences.Editor editor = preferences.edit();
            // Stored as a string because reload reads this key with getString and then parses it.
            editor.putString("pref_key_archives_location", String.valueOf(argchivesLocation)).apply();
        }
    }

    @Override
    public void reload() {
        Resources resources = context.getResources();

        try {
            String str = preferences.getString("pref_key_archives_location",
                    resources.getString(R.string.preferenceArchivesLocation));
            // A stored value absent from the allowed list, say "abc", is replaced by the resource
            // default before parsing.
            if (!(Arrays.asList(resources.getStringArray(R.array.listArchivesLocationValues)).contains(str))) {
                str = resources.getString(R.string.preferenceArchivesLocation);
            }
            archivesLocation = Integer.parseInt(str);
        }
        catch(NumberFormatException e) {
            // Reached when the chosen string does not parse as an integer.
            archivesLocation = 2;
        }

        archivesPath = preferences.getString("pref_key_archives_path_custom", "");
        archivesDaily = preferences.getBoolean("pref_key_archives_daily",
                resources.getBoolean(R.bool.preferenceArchivesDaily));
        archivesBeginDay = preferences.getBoolean("pref_key_archives_begin_day",
                resources.getBoolean(R.bool.preferenceArchivesBeginDay));
    }

    @Override
    public int getArchivesLocation() {
        return archivesLocation;
    }

    @Override
    public String getArchivesPath() {
        return archivesPath;
    }

    @Override
    public boolean isArchivesDaily() {
        return archivesDaily;
    }

    @Override
    public boolean isArchivesBeginDay() {
        return archivesBeginDay;
    }
}
