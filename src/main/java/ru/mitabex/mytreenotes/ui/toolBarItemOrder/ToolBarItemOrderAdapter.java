/*
 * Backs the reorder list: each row shows an item's title, its tinted icon, a checkbox image for
 * its hidden flag, and a highlight if it is the selected row. The list is held by reference, so
 * the activity's moves and this adapter's hidden toggles change the same objects. The selection is
 * an index in selectedPosition, with -1 meaning none; the activity reads and writes it and then
 * calls notifyDataSetChanged.
 */
package ru.mitabex.mytreenotes.ui.toolBarItemOrder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.List;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.MenuItemData;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class ToolBarItemOrderAdapter extends BaseAdapter {
    private final AppPreferences settings = MainApplication.getDataStore();
    private final LayoutInflater inflater;
    private final Context context;
    private final List<MenuItemData> items;
    private int selectedPosition;
    /**
     * Opaque black on the light theme, otherwise a colour resource. It is applied to the icon in
     * every row.
     */
    private int iconColor ;

    private final View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row position written in getView. Recycled views get a new tag on
            // each bind, so it matches the row last bound to that view.
            int index = (int) v.getTag();
            // Flipping the flag and redrawing swaps the checkbox image for that row.
            boolean isChecked = items.get(index).isHidden();
            items.get(index).setHidden(!isChecked);
            notifyDataSetChanged();
        }
    };

    ToolBarItemOrderAdapter(Context context, List<MenuItemData> _items) {
        this.context = context;
        items = _items;
        // Starts with the first row selected, or -1 when the list is empty.
        setSelectedPosition(items.size() > 0 ? 0 : -1);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iconColor = settings.isLightTheme() ?  0xff000000 : ContextCompat.getColor(context, R.color.colorToolBarIconControlEnable);
    }

    void setSelectedPosition(int selectedPosition) {
        // Indexes at or past the end become -1. Negative values are stored unchanged.
        this.selectedPosition = selectedPosition >= items.size() ? -1 : selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are moved.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Even rows use the first alternating colour and odd rows the second; for example, row 3
        // gets colour 2. The selected row overrides this below.
        int row_Color = position % 2 == 0 ? settings.getAlternatingColor1() : settings.getAlternatingColor2();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.toolbar_order_item, parent, false);

            // The text colour is applied only when a row view is first inflated. Recycled views
            // keep it.
            TextView textView = convertView.findViewById(R.id.itemName);
            textView.setTextColor(settings.getNoteTextColor());
        }

        MenuItemData noteData = (MenuItemData) getItem(position);

        TextView textViewName = convertView.findViewById(R.id.itemName);
        textViewName.setText(noteData.getTitle());

        ImageView image = convertView.findViewById(R.id.itemImage);
        Drawable drawable;
        try {
            // getOrder() is used as a drawable resource id. mutate() gives this drawable its own
            // state, so tinting it does not recolour other drawables loaded from the same
            // resource.
            drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, noteData.getOrder()).mutate());
            // Bitmaps are multiplied by the colour, which keeps their shading. Other drawables are
            // tinted with SRC_IN, which replaces their colour inside their shape.
            if (drawable instanceof BitmapDrawable) {
                drawable.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
            } else {
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
                DrawableCompat.setTint(drawable, iconColor);
            }
            image.setImageDrawable(drawable);
        } catch (Exception e) {
            // Any failure to load or tint the icon shows the broken-image icon instead.
            image.setImageResource(R.drawable.ic_action_imagelnk_broken);
        }

        ImageView checkBox = convertView.findViewById(R.id.itemCheck);
        // Hidden items show an unchecked box, and visible items a checked one.
        checkBox.setImageResource(noteData.isHidden() ? R.drawable.ic_uncheckbox_tree : R.drawable.ic_checkbox_tree);
        checkBox.setTag(position);
        checkBox.setOnClickListener(checkClickListener);

        if(position == selectedPosition) {
            // выделенный элемент
            convertView.setBackgroundColor(settings.getSelectedNoteColor());
        } else {
            convertView.setBackgroundColor(row_Color);
        }

        return convertView;
    }

    int getSelectedPosition (){
        return selectedPosition;
    }
}
