/*
 * Caches general app options from SharedPreferences with resource defaults, and writes back only
 * the cloud flag. String options are decoded here: theme and folder mode become booleans by
 * comparing with "0", and the link action is checked against its allowed list and parsed. The
 * constructor calls reload. ColorPreferences reads the theme from this object, so a reload here
 * must come before a color reload.
 */
package ru.mitabex.mytreenotes.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Arrays;

import ru.mitabex.mytreenotes.R;

public class GeneralPreferences implements GeneralSettings {
    private final Context context;
    private final SharedPreferences preferences;
    private boolean lightTheme;
    private boolean folderMode;
    private int actionLinkNote;
    private boolean showParentFolders;
    private boolean confirmExit;
    private boolean cloudGoogleDisk;

    public GeneralPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        reload();
    }

    @Override
    public void setCloudGoogleDisk(boolean value) {
        // Writes only when the value differs. The field changes first, so isCloudGoogleDisk
        // reflects it before apply() finishes its background save.
        if (cloudGoogleDisk != value) {
            cloudGoogleDisk = value;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("pref_key_cloud_google_disk", value).apply();
        }
    }

    @Override
    public void reload() {
        Resources resources = context.getResources();

        try {
            String str = preferences.getString("pref_key_theme",
                    resources.getString(R.string.preferenceTheme));
            // "0" selects the light theme; any other string selects dark.
            lightTheme = str.equals("0");
        }
        catch(Exception e) {
            // Any failure reading the theme, for example a non-string value under the key,
            // defaults to light.
            lightTheme = true;
        }

        try {
            String str = preferences.getString("pref_key_folder_mode",
                    resources.getString(R.string.preferenceFolderMode));
            // Uses the same "0" rule as the theme: "0" gives true and anything else gives false.
            folderMode = str.equals("0");
        }
        catch(Exception e) {
            folderMode = true;
        }

        try {
            String str = preferences.getString("pref_key_action_link_note",
                    resources.getString(R.string.preferenceActionLinkNote));
            // An unlisted stored action is replaced by the resource default; if the chosen string
            // still does not parse, the action becomes 0.
            if (!(Arrays.asList(resources.getStringArray(R.array.listActionLinkNoteValues)).contains(str))) {
                str = resources.getString(R.string.preferenceActionLinkNote);
            }
            actionLinkNote = Integer.parseInt(str);
        }
        catch(NumberFormatException e) {
            actionLinkNote = 0;
        }

        showParentFolders = preferences.getBoolean("pref_key_show_parent_foldes",
                resources.getBoolean(R.bool.preferenceShowParentFolder));

        confirmExit = preferences.getBoolean("pref_key_confirm_exit",
                resources.getBoolean(R.bool.preferenceConfirmExit));

        // Read into the same field the setter guards, so after a reload the setter compares
        // against the stored value.
        cloudGoogleDisk = preferences.getBoolean("pref_key_cloud_google_disk",
                resources.getBoolean(R.bool.preferenceCloudGoogleDisk));
    }

    @Override
    public boolean isLightTheme() {
        return lightTheme;
    }

    @Override
    public boolean isFolderMode() {
        return folderMode;
    }

    @Override
    public boolean isShowParentFolders() {
        return showParentFolders;
    }

    @Override
    public boolean isConfirmExit() {
        return confirmExit;
    }

    @Override
    public boolean isCloudGoogleDisk() {
        return cloudGoogleDisk;
    }

    @Override
    public int getActionLinkNote() {
        return actionLinkNote;
    }
}
