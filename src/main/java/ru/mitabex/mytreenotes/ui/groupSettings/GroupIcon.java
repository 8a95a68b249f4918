/*
 * Ties an ImageView to an icon name and a colour, redrawing the image whenever either changes. The
 * constructor and both setters end in updateIcon. The colour is kept as an int, parsed from hex
 * once, and turned back into "#RRGGBB" form for loading and reporting.
 */
package ru.mitabex.mytreenotes.ui.groupSettings;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.IconHelper;

public class GroupIcon {
    private String name;
    private int color;
    private ImageView imageView;

    public GroupIcon(ImageView imageView, String name, String colorHex) {
        this.name = name;
        // Color.parseColor throws IllegalArgumentException on an unparseable string, so a bad
        // colour fails here before the view is touched.
        this.color = Color.parseColor(colorHex);


        this.imageView = imageView;
        updateIcon();
    }

    private void updateIcon(){
        // Masking drops the alpha byte, so 0xFF336699 becomes "#336699".
        String colorCode = String.format("#%06X", (0xFFFFFF & color));
        Drawable dw = IconHelper.loadIcon(imageView.getContext(), name, colorCode);
        if((dw != null)) {
            imageView.setImageDrawable(dw);
        }else{
            // When no drawable comes back for this name and colour, the shared broken-link bitmap
            // is shown instead.
            imageView.setImageBitmap(AppUtils.brokenLinkBitmap);
        }
    }

    public String getColorHex(){
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public ImageView getImageView() {
        return imageView;
    }
    public int getColor() {
        return color;
    }
    public String getName() {
        return name;
    }

    public void setColor(int color) {
        this.color = color;
        updateIcon();
    }

    public void setName(String name) {
        this.name = name;
        updateIcon();
    }
}
