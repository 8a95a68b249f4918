/*
 * Fills a picker list with notes, each row showing an icon derived from the note's children and
 * text, plus its short title. The one selected row previews the text color, size and background
 * given through the string setters. Other rows follow the app's list settings with alternating
 * colors. Each setter parses its value and calls notifyDataSetChanged so the list redraws.
 */
package ru.mitabex.mytreenotes.widgets.widgetNote;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class NoteListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Kept by reference, so changes the owner makes show up after notifyDataSetChanged.
     */
    private final List<MyNote> notes;
    private final AppPreferences settings = MainApplication.getDataStore();
    private int selectedIndex;
    private int textColor;
    private int backgroundColor;
    private int textSize;

    public NoteListAdapter(Context context, List<MyNote> notes) {
        this.context = context;
        this.notes = notes;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts on row 0 when there are notes, else with none selected.
        setSelectedIndex(notes.size() > 0 ? 0 : -1);
        textColor = Color.WHITE;
        backgroundColor = Color.BLACK;
        textSize = 12;
    }

    /**
     * Positions at or past the end become -1, so no row is highlighted.
     */
    void setSelectedIndex(int position) {
        selectedIndex = (position >= notes.size()) ? -1 : position;
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * parseColor throws IllegalArgumentException on an unreadable string; parseInt below throws
     * NumberFormatException on non-numeric text.
     */
    public void setBackgroundColor(String bgColor) {
        backgroundColor = Color.parseColor(bgColor);
        notifyDataSetChanged();
    }

    public void setTextColor(String bgColor) {
        textColor = Color.parseColor(bgColor);
        notifyDataSetChanged();
    }

    public void setTextSize(String textSize) {
        this.textSize = Integer.parseInt(textSize);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.widget_note_row, parent, false);
        }

        // Even positions take the first alternating color and odd ones the second: rows 0 and 2
        // share one, row 1 gets the other.
        int rowBackgroundColor = (position % 2 == 0) ? settings.getAlternatingColor1() : settings.getAlternatingColor2();

        ImageView icon = view.findViewById(R.id.imageViewIcon);
        TextView title = view.findViewById(R.id.text1);
        ImageView chosenIcon = view.findViewById(R.id.image1);

        MyNote item = notes.get(position);

        icon.setImageResource(getIconResource(item));
        title.setText(item.getShortTitle());

        // Both branches set every styled property so a recycled row never keeps the look of the
        // row it showed before.
        if (position == selectedIndex) {
            title.setTextColor(textColor);
            title.setTextSize(textSize);
            title.setBackgroundColor(backgroundColor);
            view.setBackgroundColor(Color.BLACK);
            chosenIcon.setVisibility(View.VISIBLE);
        } else {
            title.setTextColor(settings.getNoteTextColor());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListTitleFontSize());
            title.setBackgroundColor(rowBackgroundColor);
            view.setBackgroundColor(rowBackgroundColor);
            chosenIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Uses a folder icon when the note has children, or when folder mode is on and the note is a
     * classic folder. Otherwise it uses a sheet icon for the note's line count, with blank text
     * giving the empty sheet.
     */
    private int getIconResource(MyNote note) {
        int result = R.drawable.ic_sheet0;
        boolean isFolderFlag = note.getChildCount() > 0;
        boolean isFolderIcon = isFolderFlag || (settings.isFolderMode() && note.isFolderClassic());

        if (isFolderIcon) {
            // A folder with children also shows whether it has text of its own; a childless
            // classic folder gets the closed icon.
            if (isFolderFlag) {
                if (!note.getValue().trim().isEmpty()) {
                    result = R.drawable.ic_folder_full_note;
                } else {
                    result = R.drawable.ic_folder_full;
                }
            } else {
                result = R.drawable.ic_folder_close;
            }
        } else if (note.getValue().trim().isEmpty()) {
            result = R.drawable.ic_sheet0;
        } else {
            // The limit caps the count at 7, so long text gives 7. "a\nb\nc" gives 3, and "a\n"
            // gives 2 because the trailing empty piece is kept.
            int lineCount = note.getValue().split("\n", 7).length;
            switch (lineCount) {
                case 1:
                    result = R.drawable.ic_sheet1;
                    break;
                case 2:
                    result = R.drawable.ic_sheet2;
                    break;
                case 3:
                    result = R.drawable.ic_sheet3;
                    break;
                case 4:
                    result = R.drawable.ic_sheet4;
                    break;
                case 5:
                    result = R.drawable.ic_sheet5;
                    break;
                case 6:
                    result = R.drawable.ic_sheet6;
                    break;
                default:
                    result = R.drawable.ic_sheet7;
                    break;
            }
        }
        return result;
    }

}
