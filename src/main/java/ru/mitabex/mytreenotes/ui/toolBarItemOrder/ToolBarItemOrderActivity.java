/*
 * Lets the user reorder toolbar buttons and switch each one's hidden flag, then hands the edited
 * list back to the caller. onCreate builds a toolbar with close, up, down and save buttons, reads
 * the list from the "items" extra and binds it to a ListView through ToolBarItemOrderAdapter,
 * which holds the same list instance. Tapping a row only moves the adapter's selection, and the up
 * and down buttons then move the selected item within that shared list. Save returns the list
 * under the same "items" key with RESULT_OK, while close finishes without setting a result.
 */
package ru.mitabex.mytreenotes.ui.toolBarItemOrder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.MenuItemData;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class ToolBarItemOrderActivity extends AppCompatActivity {

    private final AppPreferences settings = MainApplication.getDataStore();

    /**
     * Menu ids for the toolbar buttons. They are final ints with constant initializers, so they
     * are compile-time constants and can serve as case labels in the switch below.
     */
    private final int closeItemId = 1000;
    private final int moveUpItemId = 1010;
    private final int moveDownItemId = 1020;
    private final int saveItemId = 1030;

    /**
     * Shared with the adapter, so moves made here and hidden flags toggled there both end up in
     * the list returned on save.
     */
    private ArrayList<MenuItemData> toolBarItems;
    private ToolBarItemOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the inflated layout resolves its
        // attributes against the chosen theme.
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);

        setContentView(R.layout.activity_toolbar_order);

        ScrollToolbar toolBarTop = new ScrollToolbar(this);
        toolBarTop.setLargeIcon(settings.isToolbarBigIcon());
        toolBarTop.setOnMenuItemClickListener(menuItemClickListener);
        toolBarTop.addButton(closeItemId, R.drawable.icon_arrow_left, R.string.word_close, 0);
        toolBarTop.appendButton(moveUpItemId, R.drawable.icon_arrow_up_bold, R.string.word_close);
        toolBarTop.appendButton(moveDownItemId, R.drawable.icon_arrow_down_bold, R.string.word_close);
        toolBarTop.appendButton(saveItemId, R.drawable.icon_content_save, R.string.word_save);
        toolBarTop.attachTo(this, findViewById(R.id.LinearLayoutMain), settings.isToolbarPosition());

        // Unchecked cast: the caller must put an ArrayList of MenuItemData under "items". That
        // list is then edited in place.
        toolBarItems = (ArrayList<MenuItemData>) getIntent().getSerializableExtra("items");

        adapter = new ToolBarItemOrderAdapter(this, toolBarItems);

        ListView listView = findViewById(R.id.listViewBackup);
        listView.setAdapter(adapter);
        // The divider colour follows the theme, and the divider is drawn 1 pixel high.
        Drawable divider = ContextCompat.getDrawable(this, settings.isLightTheme() ? R.color.lv_DividerColor : R.color.lv_DividerColor_Dark);
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the selection index changes here. notifyDataSetChanged makes getView repaint the
        // highlight.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    private final ScrollToolbar.OnMenuItemClickListener menuItemClickListener = new ScrollToolbar.OnMenuItemClickListener(){
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case moveUpItemId:
                    // With the selection at 2, the item is removed and reinserted at index 1, and
                    // the selection follows it so repeated taps keep moving the same item. At
                    // index 0, or with no selection (-1), nothing happens.
                    int selItem = adapter.getSelectedPosition();
                    if (selItem > 0){
                        MenuItemData it = toolBarItems.get(selItem);
                        toolBarItems.remove(selItem);
                        toolBarItems.add(selItem - 1, it);
                        adapter.setSelectedPosition(selItem - 1);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                case moveDownItemId:
                    selItem = adapter.getSelectedPosition();
                    // The size - 1 bound stops the last item from moving down. With an empty list,
                    // both the selection and the bound are -1, so the check fails and nothing is
                    // touched.
                    if (selItem < toolBarItems.size() - 1){
                        MenuItemData it = toolBarItems.get(selItem);
                        toolBarItems.remove(selItem);
                        toolBarItems.add(selItem + 1, it);
                        adapter.setSelectedPosition(selItem + 1);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                case saveItemId:
                    // The whole list, including hidden flags changed in the adapter, is returned
                    // under the key it arrived with.
                    Intent intent = new Intent();
                    intent.putExtra("items", toolBarItems);
                    setResult(RESULT_OK, intent);
                    // after saving, falls through to close the activity
                case closeItemId:
                    finish();
                    return true;
            }

            // False reports that the id was not handled here.
            return false;
        }
    };

}
