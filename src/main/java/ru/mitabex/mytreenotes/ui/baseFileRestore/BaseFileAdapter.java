/*
 * Binds a list of NoteItem backup entries to rows of R.layout.backup_list_item and tracks one
 * highlighted row by its position. The activity that creates it keeps the same List object and
 * changes it, then calls notifyDataSetChanged, so the adapter always draws what that list holds
 * now. The selection is a plain index and does not follow list changes unless the caller resets
 * it. Each row shows a trimmed file name, a date/time/size line, an optional path line and an icon
 * chosen from the item's type and secure flag.
 */
package ru.mitabex.mytreenotes.ui.baseFileRestore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class BaseFileAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<NoteItem> items;

    /**
     * Index of the highlighted row, or -1 for none.
     */
    private int selectedPosition;
    private final AppPreferences settings = MainApplication.getDataStore();


    BaseFileAdapter(Context context, List<NoteItem> items) {
        this.context = context;
        this.items = items;
        // A non-empty list starts with its first row highlighted, so the activity's import and
        // delete buttons can act at once; an empty list gets -1.
        setSelectedPosition (this.items.size() > 0 ? 0 : -1);

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    void setSelectedPosition(int value) {
        // Any index at or past the end becomes -1. With 3 items, 2 stays 2 but 5 becomes -1, and a
        // -1 from indexOf passes through unchanged.
        selectedPosition = ((value < items.size()) ? value : -1);
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int i) {
        return items.get(i);
    }


    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift when rows are removed.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Even rows take the first alternating colour and odd rows the second, so rows 0 and 2
        // match.
        int rowColor = i % 2 == 0 ? settings.getAlternatingColor1() :
                settings.getAlternatingColor2();

        // иниициализация при создании
        if (view == null) {
            // The text1 and text2 colours are set only at inflation because they are the same for
            // every row; text3 is recoloured on every bind below because its colour depends on the
            // selection.
            view = inflater.inflate(R.layout.backup_list_item, viewGroup, false);

            ((TextView) view.findViewById(R.id.text1)).setTextColor(settings.getNoteTextColor());
            ((TextView) view.findViewById(R.id.text2)).setTextColor(settings.getText2Color());
            ((TextView) view.findViewById(R.id.text3)).setTextColor(settings.getText3Color());
        }

        NoteItem noteItem = (NoteItem) getItem(i);
        String fileName;
        String path;

        // A suffix is stripped only when it is found past the start. "notes_base.mtnt" shows as
        // "notes", while a name that is exactly "_base.mtnt" (index 0), or one that lacks the
        // suffix, is shown whole.
        int postfixPos = noteItem.getName().lastIndexOf("_base.mtnt");
        if (postfixPos > 0) {
            fileName = noteItem.getName().substring(0, postfixPos);
        } else {
            fileName = noteItem.getName();
        }

        // Both formats follow the device locale and its 12/24-hour setting; the line reads date,
        // time and size label, separated by spaces.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        String dateStr = dateFormat.format(noteItem.getDate()) + " " +
                timeFormat.format(noteItem.getDate()) + " " + noteItem.getSizeLabel();

        path = noteItem.getPath();

        ImageView ivSecure = view.findViewById(R.id.imageSecure);
        // The type picks the icon family (storedIntA, storedIntD, storedIntB, or the default), and
        // getSelected() picks the _secure variant within it.
        ivSecure.setImageResource(noteItem.getType()==AppUtils.storedIntA ?
                (noteItem.getSelected() ? R.drawable.ic_memory_invisible_secure : R.drawable.ic_memory_invisible) :
                noteItem.getType()==AppUtils.storedIntD ?
                        (noteItem.getSelected() ? R.drawable.ic_sd_secure : R.drawable.ic_sd) :
                        noteItem.getType()==AppUtils.storedIntB ?
                                (noteItem.getSelected() ? R.drawable.ic_gd_secure : R.drawable.ic_gd) :
                                (noteItem.getSelected() ? R.drawable.ic_memory_visible_secure : R.drawable.ic_memory_visible)
        );

        TextView textView1 = view.findViewById(R.id.text1);
        textView1.setText(fileName);

        TextView textView2 = view.findViewById(R.id.text2);
        textView2.setText(dateStr);

        final TextView textView3 = view.findViewById(R.id.text3);
        // Visibility is set in both branches because a recycled view may arrive hidden or shown
        // from the previous row.
        if (path.isEmpty()) {
            textView3.setVisibility(View.GONE);
        }
        else {
            textView3.setText(path);
            textView3.setVisibility(View.VISIBLE);
        }

        // покраска:
        if (i == selectedPosition) {
            view.setBackgroundColor(settings.getSelectedNoteColor());
            textView3.setTextColor(settings.getText2Color());
        } else {
            view.setBackgroundColor(rowColor);
            textView3.setTextColor(settings.getText3Color());
        }

        return view;
    }


    int getSelectedPosition() {
        return selectedPosition;
    }

}
