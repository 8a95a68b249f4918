/*
 * Contract for editor options that are cached and refreshed by reload.
 */
package ru.mitabex.mytreenotes.settings;

public interface EditSettings {
    void reload();

    boolean isCapSentences();
    boolean isCursorAtStart();
    boolean isReadMode();
    boolean isSaveWithoutConfirmation();
}
