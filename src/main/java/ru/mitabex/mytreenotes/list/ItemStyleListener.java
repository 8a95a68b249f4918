/*
 * Lets a list item receive size bounds, text size, colour index, icon size and spacing values from
 * outside.
 */
package ru.mitabex.mytreenotes.list;

public interface ItemStyleListener {
    void setRange(int minSize, int maxSize);
    void setTextSize(int sizeItem);
    void setTextColor2(int colorIndex);
    void setIconSize(int sizeItem);
    void setPadding(int sizeItem);
    void setMargin(int sizeItem);
    void setIndent(int sizeItem);
}
