/*
 * Holds one menu entry's identity, sort position, title and visibility flag so the entry can be
 * serialized and passed around as a single object.
 */
package ru.mitabex.mytreenotes.components;

import java.io.Serializable;

public class MenuItemData implements Serializable {
    private int itemId;
    private int order;
    private String title;
    private boolean hidden;

    public MenuItemData(int itemId, int order, String title, boolean hidden) {
        this.itemId = itemId;
        this.order = order;
        this.title = title;
        this.hidden = hidden;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Visibility is the only field that can change after construction.
     */
    public void setHidden(boolean value) {
        hidden = value;
    }

    public int getOrder() {
        return order;
    }
}
