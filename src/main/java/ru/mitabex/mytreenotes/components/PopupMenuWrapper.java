/*
 * Builds a popup menu on an AppCompat MenuBuilder and shows it with a MenuPopupHelper anchored to
 * a given view. Callers fill the menu returned by getMenu() and then call show(). When an item is
 * selected, the menu builder calls back into this object, which passes the click to the registered
 * item listener. Submenus open as separate popups that use the same context and anchor.
 */
package ru.mitabex.mytreenotes.components;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter;

public class PopupMenuWrapper implements MenuBuilder.Callback, MenuPresenter.Callback {

    public interface OnItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        void onDismiss(ru.mitabex.mytreenotes.components.PopupMenuWrapper menu);
    }

    private Context mContext;
    private OnItemClickListener itemClickListener;
    private OnDismissListener dismissListener;
    private MenuBuilder menu;
    private MenuPopupHelper popup;
    private View anchor;

    public PopupMenuWrapper(Context context, View anchorView) {
        mContext = context;
        menu = new MenuBuilder(context);
        // Registering this object as the builder's callback is what sends item selections to
        // onMenuItemSelected.
        menu.setCallback(this);
        anchor = anchorView;
        popup = new MenuPopupHelper(context, menu, anchor);
        // Icons are shown even when the platform would hide them in overflow-style popups.
        popup.setForceShowIcon(true);
    }

    public void setOnItemClickListener(ru.mitabex.mytreenotes.components.PopupMenuWrapper.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // If no listener is set, the method returns false, so the selection is reported as not
        // handled.
        if(itemClickListener != null)
            return itemClickListener.onMenuItemClick(item);
        return false;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if(dismissListener != null)
            dismissListener.onDismiss(this);
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        // A null submenu is reported as not opened. A submenu with no visible items is reported as
        // handled but shows nothing.
        if( subMenu == null ) return false;
        if(!subMenu.hasVisibleItems()) {
            return true;
        }
        // Each call creates a new helper for the submenu, anchored at the same view as the main
        // popup.
        new MenuPopupHelper(mContext, subMenu, anchor).show();
        return true;
    }

    public Menu getMenu() {
        return menu;
    }

    public void show() {
        popup.show();
    }
}
