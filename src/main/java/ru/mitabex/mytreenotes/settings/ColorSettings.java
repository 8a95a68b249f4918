/*
 * Contract for a cached set of list colors that reload refreshes and the getters return as color
 * ints.
 */
package ru.mitabex.mytreenotes.settings;

public interface ColorSettings {
    void reload();

    int getAlternatingColor1();
    int getAlternatingColor2();
    int getNoteTextColor();
    int getText2Color();
    int getSelectedNoteColor();
    int getCopyNoteColor();
    int getFolderTextColor();
    int getText3Color();
    int getDateTimeColor();
    int getTransparentColor();
}
