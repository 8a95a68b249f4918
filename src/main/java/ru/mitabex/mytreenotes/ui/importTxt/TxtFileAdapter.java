/*
 * Renders the import list. Each row shows a file's name, a second line with date, time, size label
 * and tag if present, a tick icon and an alternating background colour. The adapter wraps the
 * activity's list without copying it, so changes made there appear after notifyDataSetChanged.
 * Tapping the tick icon toggles that item's selected flag through one shared listener, which reads
 * the row position from the icon's tag.
 */
package ru.mitabex.mytreenotes.ui.importTxt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

class TxtFileAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The same list object the activity changes in place.
     */
    private final List<NoteItem> files;
    private final LayoutInflater inflater;
    private final AppPreferences settings = MainApplication.getDataStore();

    TxtFileAdapter(Context context, List<NoteItem> files) {
        this.context = context;
        this.files = files;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    private final View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position set in getView; it is reset on every bind, so it matches
            // the row the recycled view now shows.
            int position = (int) v.getTag();
            boolean selected = files.get(position).getSelected();
            files.get(position).setSelected(!selected);
            // Redraws the list so the toggled row switches between the checked and unchecked icon.
            notifyDataSetChanged();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Even positions use the first alternating colour and odd positions the second; rows 0 and
        // 2 share one colour, row 1 the other.
        int bgColor = position % 2 == 0 ? settings.getAlternatingColor1() : settings.getAlternatingColor2();
        if (convertView == null) {
            // Text colours are set only on inflation because they are the same for every row and
            // recycled views keep them.
            convertView = inflater.inflate(R.layout.txt_list_item, parent, false);

            ((TextView) convertView.findViewById(R.id.text1)).setTextColor(settings.getNoteTextColor());
            ((TextView) convertView.findViewById(R.id.text2)).setTextColor(settings.getText2Color());
        }

        NoteItem row = (NoteItem) getItem(position);

        String text1 = row.getName();
        // Date and time are formatted with the device's locale and 12/24-hour settings.
        String text2 = android.text.format.DateFormat.getDateFormat(context).format(row.getDate());
        String time = android.text.format.DateFormat.getTimeFormat(context).format(row.getDate());
        // The tag is appended only when it is non-null; an empty tag still adds a trailing space.
        text2 += " " + time + " " + row.getSizeLabel() + (row.getTag() == null ? "" : " " + row.getTag());

        ImageView imageView = convertView.findViewById(R.id.imageSecure);
        imageView.setImageResource((row.getSelected() ? R.drawable.ic_listoftasks_check : R.drawable.ic_listoftasks_uncheck));
        imageView.setTag(position);
        imageView.setOnClickListener(checkClickListener);

        ((TextView) convertView.findViewById(R.id.text1)).setText(text1);
        ((TextView) convertView.findViewById(R.id.text2)).setText(text2);
        // Set on every bind because a recycled row may come from a position of the other parity.
        convertView.setBackgroundColor(bgColor);

        return convertView;
    }
}
