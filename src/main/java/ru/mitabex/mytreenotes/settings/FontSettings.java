/*
 * Contract for cached font sizes and the monospace flag, refreshed by reload.
 */
package ru.mitabex.mytreenotes.settings;

public interface FontSettings {
    void reload();

    int getTreeFontSize();
    int getEditingFontSize();
    int getKeywordsFontSize();
    boolean isMonospacedValue();
}
