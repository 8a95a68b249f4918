/*
 * Renders ColorScheme entries as preview rows. Each row's background is the scheme's stroke
 * colour, and two labels in the scheme's fill colour print the fill and stroke hex strings. One
 * row can be marked as selected, and a check icon is visible only on that row.
 */
package ru.mitabex.mytreenotes.ui.colorNote;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.mitabex.mytreenotes.ColorScheme;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class ColorNoteListAdapter extends ArrayAdapter<ColorScheme> {
    private final AppPreferences settings = MainApplication.getDataStore();
    /**
     * Starts at 0, so the first row shows the check until setSelectedPosition is called; -1 means
     * no row is checked.
     */
    private int selectedPosition;
    private final List<ColorScheme> colorNotes;
    private final LayoutInflater inflater;

    ColorNoteListAdapter(Context context, int resourceId, List<ColorScheme> colorNotes) {
        super(context, resourceId, colorNotes);
        this.colorNotes = colorNotes;
        String lis = Context.LAYOUT_INFLATER_SERVICE;
        inflater = (LayoutInflater) context.getSystemService(lis);
    }

    /**
     * A position at or past the end becomes -1; smaller values are kept as given.
     */
    void setSelectedPosition(int position) {
        selectedPosition = position >= colorNotes.size() ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            int colorNoteListItem = R.layout.color_note_list_item;
            view = inflater.inflate(colorNoteListItem, parent, false);
        }

        // Views are looked up and filled on every bind, because a recycled row still carries the
        // previous scheme's text and colours.
        TextView textView1 = view.findViewById(R.id.color_note_text);
        TextView textView2 = view.findViewById(R.id.color_note_background);
        ImageView imageView = view.findViewById(R.id.color_note_check);

        imageView.setImageResource(R.drawable.ic_note_selected);

        ColorScheme colorNote = colorNotes.get(position);
        // The size comes from the keywords font size preference in sp and is reapplied on each
        // bind; only the first label uses it.
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getKeywordsFontSize());

        // The label is the localized word plus ": " and the placeholder, so the result is that
        // word, a colon and the fill hex string.
        textView1.setText(String.format(
                getContext().getResources().getString(R.string.word_text) + ": %1$s",
                colorNote.getFillHex()));
        textView1.setTextColor(colorNote.getFillColor());

        textView2.setText(String.format(
                getContext().getResources().getString(R.string.word_background) + ": %1$s",
                colorNote.getStrokeHex()));
        textView2.setTextColor(colorNote.getFillColor());

        view.setBackgroundColor(colorNote.getStrokeColor());

        if (position == selectedPosition) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        return view;
    }

    int getSelectedPosition() {
        return selectedPosition;
    }
}
