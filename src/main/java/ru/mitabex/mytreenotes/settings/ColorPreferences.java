/*
 * Resolves a set of list colors from resources, choosing the light or dark variant of each by the
 * theme flag in the given GeneralSettings, and caches them as ints. The constructor calls reload,
 * and reload must run again after the theme changes, because the getters only return cached
 * values. The theme comes from generalSettings rather than from preferences, so that object must
 * itself be reloaded first, or the old theme's colors are kept.
 */
package ru.mitabex.mytreenotes.settings;

import android.content.Context;

import androidx.core.content.ContextCompat;

import ru.mitabex.mytreenotes.R;

public class ColorPreferences implements ColorSettings {
    private final Context context;
    /**
     * Source of the theme flag only; nothing else is read from it.
     */
    private final GeneralSettings generalSettings;
    private int alternatingColor1;
    private int alternatingColor2;
    private int noteTextColor;
    private int text3Color;
    private int selectedNoteColor;
    private int moveNoteColor;
    private int copyNoteColor;
    private int folderTextColor;
    private int dateTimeColor;
    private int text2Color;
    private int transparentColor;

    /**
     * Needs a GeneralSettings that is already loaded, because reload reads its theme immediately.
     */
    public ColorPreferences(Context context, GeneralSettings generalSettings) {
        this.context = context;
        this.generalSettings = generalSettings;

        reload();
    }

    @Override
    public void reload() {
        // Read once per reload, and every color below except the transparent one follows this
        // single flag, so the palette never mixes light and dark entries.
        boolean lightTheme = generalSettings.isLightTheme();

        if (lightTheme) {
            alternatingColor1 = ContextCompat.getColor(context, R.color.lv_BackgroungColor_Alternating1);
            alternatingColor2 = ContextCompat.getColor(context, R.color.lv_BackgroungColor_Alternating2);
            noteTextColor = ContextCompat.getColor(context, R.color.lv_TextColor_Note);
            text2Color = ContextCompat.getColor(context, R.color.lv_TextColor_2);
            text3Color = ContextCompat.getColor(context, R.color.lv_TextColor_3);
            selectedNoteColor = ContextCompat.getColor(context, R.color.lv_BackgroungColor_SelectedNote);
            moveNoteColor = ContextCompat.getColor(context, R.color.lv_BackgroungColor_MoveNote);
            copyNoteColor = ContextCompat.getColor(context, R.color.lv_BackgroungColor_CopyNote);
            folderTextColor = ContextCompat.getColor(context, R.color.lv_TextColor_Folder);
            dateTimeColor = ContextCompat.getColor(context, R.color.lv_TextColor_DateTime);
        }
        else {
            // The dark branch mirrors the light one field by field, each resource with a _Dark
            // suffix; a color added to one branch needs its twin here.
            alternatingColor1 = ContextCompat.getColor(context, R.color.lv_BackgroungColor_Alternating1_Dark);
            alternatingColor2 = ContextCompat.getColor(context, R.color.lv_BackgroungColor_Alternating2_Dark);
            noteTextColor = ContextCompat.getColor(context, R.color.lv_TextColor_Note_Dark);
            text2Color = ContextCompat.getColor(context, R.color.lv_TextColor_2_Dark);
            text3Color = ContextCompat.getColor(context, R.color.lv_TextColor_3_Dark);
            selectedNoteColor = ContextCompat.getColor(context, R.color.lv_BackgroungColor_SelectedNote_Dark);
            moveNoteColor = ContextCompat.getColor(context, R.color.lv_BackgroungColor_MoveNote_Dark);
            copyNoteColor = ContextCompat.getColor(context, R.color.lv_BackgroungColor_CopyNote_Dark);
            folderTextColor = ContextCompat.getColor(context, R.color.lv_TextColor_Folder_Dark);
            dateTimeColor = ContextCompat.getColor(context, R.color.lv_TextColor_DateTime_Dark);
        }

        // Taken outside the theme branch, so one resource serves both themes.
        transparentColor = ContextCompat.getColor(context, R.color.transparent);
    }

    @Override
    public int getAlternatingColor1() {
        return alternatingColor1;
    }

    @Override
    public int getAlternatingColor2() {
        return alternatingColor2;
    }

    @Override
    public int getNoteTextColor() {
        return noteTextColor;
    }

    @Override
    public int getText2Color() {
        return text2Color;
    }

    @Override
    public int getSelectedNoteColor() {
        return selectedNoteColor;
    }

    @Override
    public int getCopyNoteColor() {
        return copyNoteColor;
    }

    @Override
    public int getFolderTextColor() {
        return folderTextColor;
    }

    @Override
    public int getText3Color() {
        return text3Color;
    }

    @Override
    public int getDateTimeColor() {
        return dateTimeColor;
    }

    @Override
    public int getTransparentColor() {
        return transparentColor;
    }
}
