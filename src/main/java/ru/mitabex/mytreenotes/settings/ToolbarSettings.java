/*
 * Toolbar settings: whether to use big icons, a position flag, and a reload of both.
 */
package ru.mitabex.mytreenotes.settings;

public interface ToolbarSettings {
    void reload();

    boolean isToolbarBigIcon();
    boolean isToolbarPosition();
}
