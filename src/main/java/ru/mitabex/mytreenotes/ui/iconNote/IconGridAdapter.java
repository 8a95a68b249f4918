/*
 * Shows a grid of icons, all tinted with one colour fixed at construction. The icon names come
 * from IconHelper by group index, starting with group 0. setEntries swaps in another group's names
 * and refreshes the grid. getEntry maps a position back to the icon name.
 */
package ru.mitabex.mytreenotes.ui.iconNote;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.mitabex.mytreenotes.IconHelper;

class IconGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final String colorHex;
    private ArrayList<String> iconNames;
    private final int padding;
    private final int iconSize;

    //region Methods
    IconGridAdapter(Context context, String colorHex) {
        mContext = context;
        this.colorHex = colorHex;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        padding = Math.round(4.0f * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        // 4dp padding and a 48dp cell in pixels; at 480 dpi these come to 12 and 144 px.
        iconSize = Math.round(48.0f * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);

        iconNames = IconHelper.getIconNames(0);
    }

    String getEntry(int position){
        // Only the upper bound is checked; positions past the list give an empty string, while a
        // negative position still reaches get and throws.
        if(position < iconNames.size()) return iconNames.get(position);
        return "";
    }
    //endregion

    //region Overrides
    @Override
    public int getCount() {
        return iconNames.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(iconSize, iconSize));
            // Padding is set only on new views, since recycled ones already carry the same
            // padding.
            imageView.setPadding(padding, padding, padding, padding);
        } else {
            imageView = (ImageView) convertView;
        }

        // If loadIcon returns null, setImageDrawable clears the cell and leaves it blank.
        Drawable dw = IconHelper.loadIcon(mContext, iconNames.get(position), colorHex);
        imageView.setImageDrawable(dw);

        return imageView;
    }
    //endregion

    public void setEntries(int position){
        iconNames =  IconHelper.getIconNames(position);
        // Notifying makes the grid re-read getCount and rebind visible cells with the new group's
        // names.
        notifyDataSetChanged();
    }
}
