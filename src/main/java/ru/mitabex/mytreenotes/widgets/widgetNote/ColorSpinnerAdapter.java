/*
 * Shows each color string as a spinner row painted in that color, reusing recycled row views. Only
 * the final row carries text, the transparent label. getItem returns the raw string, which
 * selection listeners store.
 */
package ru.mitabex.mytreenotes.widgets.widgetNote;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.mitabex.mytreenotes.R;

public class ColorSpinnerAdapter extends BaseAdapter {

    private final String[] colors;
    private final LayoutInflater inflater;

    public ColorSpinnerAdapter(Context context, String[] colors) {
        this.colors = colors;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView tv = view.findViewById(android.R.id.text1);
        // Only the final entry gets a label; the others are cleared because a recycled view may
        // still hold it.
        if (position == getCount() - 1) { //последний в списке - "Прозрачный"
            tv.setText(R.string.word_transparent);
        } else {
            tv.setText("");
        }

        // parseColor takes #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything
        // else.
        view.setBackgroundColor(Color.parseColor(colors[position]));

        return view;
    }
}
