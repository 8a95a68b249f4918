/*
 * Supplies rows for a list of backup entries, each showing a title cut from the item's file name,
 * its date, time and size label, an optional path, and an icon picked by storage type and
 * protection flag. The adapter tracks one selected row. Rows alternate between two preference
 * colours, and the selected row gets the selection colour instead. Whenever the selected row is
 * bound, the registered listener receives that backup's type.
 */
package ru.mitabex.mytreenotes.ui.branchFileRestore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class BackupListAdapter extends BaseAdapter {
    private final Context context;
    private final AppPreferences settings = MainApplication.getDataStore();
    /**
     * Index of the highlighted row, or -1 for none; getView reads it, so a new value shows when
     * rows are next bound.
     */
    private int selectedPosition;
    private OnTypeSelectListener listener;
    private final ArrayList<NoteItem> backups;
    private final LayoutInflater inflater;

    BackupListAdapter(Context context, ArrayList<NoteItem> backups) {
        this.context = context;
        this.backups = backups;

        // The first backup starts selected; an empty list starts with no selection.
        setSelectedPosition(backups.size() > 0 ? 0 : -1);

        String lis = Context.LAYOUT_INFLATER_SERVICE;
        inflater = (LayoutInflater) context.getSystemService(lis);
    }

    void setListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A position at or past the end of the list becomes -1; smaller values, including negatives,
     * are stored as given.
     */
    void setSelectedPosition(int position) {
        selectedPosition = position >= backups.size() ? -1 : position;
    }

    @Override
    public int getCount() {
        return backups.size();
    }

    @Override
    public Object getItem(int position) {
        return backups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Even rows take the first alternating colour and odd rows the second, e.g. row 0 gets
        // colour 1 and row 3 gets colour 2; this colour is used only when the row is not selected.
        int normalColor = position % 2 == 0 ?
                settings.getAlternatingColor1() :
                settings.getAlternatingColor2();

        View view;
        // Text colours are set only when a row view is inflated, and a recycled view keeps them;
        // text3 is the exception, since its colour is reset below on every bind.
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.backup_list_item, parent, false);
            TextView textView1 = view.findViewById(R.id.text1);
            textView1.setTextColor(settings.getNoteTextColor());
            TextView textView2 = view.findViewById(R.id.text2);
            textView2.setTextColor(settings.getText2Color());
            TextView textView3 = view.findViewById(R.id.text3);
            textView3.setTextColor(settings.getText3Color());
        }

        NoteItem noteItem = (NoteItem) getItem(position);

        // Cuts the name at the last "_branch.mtnt", e.g. "Work_branch.mtnt" becomes "Work"; when
        // the suffix is absent or sits at index 0, the whole name is kept.
        int endIndex = noteItem.getName().lastIndexOf("_branch.mtnt");
        String title = endIndex > 0 ? noteItem.getName().substring(0, endIndex) : noteItem.getName();

        Date date = noteItem.getDate();
        java.text.DateFormat dataFormat = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        // Date and time follow the device's locale and 12/24-hour setting, followed by the size
        // label, with single spaces between them.
        String dateStr = dataFormat.format(date) + " " + timeFormat.format(date) + " " + noteItem.getSizeLabel();

        String path = noteItem.getPath();

        // Icon depends on the storage type and whether the backup is protected
        ImageView imageView = view.findViewById(R.id.imageSecure);
        // Types other than storedIntA, storedIntD and storedIntB fall through to the
        // visible-memory icons.
        imageView.setImageResource(
                noteItem.getType() == AppUtils.storedIntA ?
                        (noteItem.getSelected() ? R.drawable.ic_memory_invisible_secure : R.drawable.ic_memory_invisible) :
                        (noteItem.getType() == AppUtils.storedIntD ?
                                (noteItem.getSelected() ? R.drawable.ic_sd_secure : R.drawable.ic_sd) :
                                (noteItem.getType() == AppUtils.storedIntB ?
                                        (noteItem.getSelected() ? R.drawable.ic_gd_secure : R.drawable.ic_gd) :
                                        (noteItem.getSelected() ? R.drawable.ic_memory_visible_secure : R.drawable.ic_memory_visible)
                                )
                        )
        );

        TextView textView1 = view.findViewById(R.id.text1);
        textView1.setText(title);
        TextView textView2 = view.findViewById(R.id.text2);
        textView2.setText(dateStr);

        TextView textView3 = view.findViewById(R.id.text3);
        // An empty path hides the third line completely, so it takes no space in the row.
        if (path.isEmpty()) {
            textView3.setVisibility(View.GONE);
        } else {
            textView3.setText(path);
            textView3.setVisibility(View.VISIBLE);
        }

        // The listener fires every time the selected row is bound, not only when the selection
        // changes, so it may receive the same type repeatedly.
        if (position == selectedPosition) {
            view.setBackgroundColor(settings.getSelectedNoteColor());
            textView3.setTextColor(settings.getText2Color());

            if (listener != null) {
                listener.onTypeSelected(noteItem.getType());
            }
        } else {
            view.setBackgroundColor(normalColor);
            textView3.setTextColor(settings.getText3Color());
        }

        return view;
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    public interface OnTypeSelectListener {
        void onTypeSelected(int type);
    }
}
