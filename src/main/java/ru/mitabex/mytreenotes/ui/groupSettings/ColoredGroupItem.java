/*
 * Keeps a TextView's colours in step with a stroke/fill colour pair: the stroke colour becomes the
 * view's background and the fill colour its text colour. The constructor applies both, and each
 * setter lets the parent store the value first, then reads it back through the getter.
 */
package ru.mitabex.mytreenotes.ui.groupSettings;

import android.widget.TextView;

import ru.mitabex.mytreenotes.ColorScheme;

public class ColoredGroupItem extends ColorScheme {
    private TextView textView;

    public ColoredGroupItem(TextView textView, String strokeColor, String fillColor) {
        super(strokeColor, fillColor);

        this.textView = textView;
        this.textView.setTextColor(getFillColor());
        this.textView.setBackgroundColor(getStrokeColor());
    }

    @Override
    public void setStrokeColor(String strokeColor) {
        // The parent call must come first so that getStrokeColor already returns the new value
        // when the view is repainted.
        super.setStrokeColor(strokeColor);
        this.textView.setBackgroundColor(getStrokeColor());
    }

    @Override
    public void setFillColor(String fillColor) {
        super.setFillColor(fillColor);
        this.textView.setTextColor(getFillColor());
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        super.setStrokeColor(strokeColor);
        this.textView.setBackgroundColor(getStrokeColor());
    }

    @Override
    public void setFillColor(int fillColor) {
        super.setFillColor(fillColor);
        this.textView.setTextColor(getFillColor());
    }

    public TextView getTextView() {
        return textView;
    }
}
