/*
 * Supplies square colour swatches, one per hex string in the given list. The swatch at
 * selectedIndex is drawn with the marked box drawable. Each view is a plain ImageView sized to
 * 48dp whose box drawable is tinted with its row's colour. Selection is only stored here, so the
 * caller has to refresh the view (for example with notifyDataSetChanged) for a new index to show.
 */
package ru.mitabex.mytreenotes.ui.iconNote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;

import ru.mitabex.mytreenotes.R;

class ColorBoxAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<String> colors;
    private final int iconSize;
    /**
     * Starts at 0, so the first swatch shows as selected until an index is set.
     */
    private int selectedIndex;

    //region Methods
    ColorBoxAdapter(Context context, ArrayList<String> colors) {
        mContext = context;
        this.colors = colors;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 48dp to pixels; at 320 dpi this is 48 × 320 / 160 = 96 px.
        iconSize = Math.round(48.0f * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    //endregion

    //region Overrides
    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed; a colour is identified only by its position in the
        // list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(iconSize, iconSize));
        } else {
            imageView = (ImageView) convertView;
        }

        // mutate gives this drawable its own state, so tinting one swatch does not recolour others
        // loaded from the same resource.
        Drawable dw = AppCompatResources.getDrawable(mContext, position == selectedIndex ? R.drawable.icon_box_marked : R.drawable.icon_box).mutate();
        dw = DrawableCompat.wrap(dw);
        // Color.parseColor throws on a string it cannot read, which would stop the whole list from
        // drawing.
        DrawableCompat.setTint(dw, Color.parseColor(colors.get(position)));
        // SRC_IN paints the tint only where the drawable has pixels, so the box shape is kept and
        // its colour replaced.
        DrawableCompat.setTintMode(dw, PorterDuff.Mode.SRC_IN);

        imageView.setImageDrawable(dw);
        return imageView;
    }
    //endregion
}
