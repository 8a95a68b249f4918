/*
 * Adapts the shared note-row adapter to search results. The parent's bindNote fills each row
 * first, and this adapter then shows an extra line with the note's path. The path has its newlines
 * removed and is cut to its last dateTextLimit characters, with a leading "..." when it is longer.
 * View creation and binding both go through createNoteViewHolder and bindNote, so every row uses
 * the plain row_listview layout.
 */
package ru.mitabex.mytreenotes.ui.find;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.list.ItemStyleListener;
import ru.mitabex.mytreenotes.ui.NoteItemAdapter;
import ru.mitabex.mytreenotes.ui.NoteViewHolder;

public class FindResultAdapter extends NoteItemAdapter {

    public FindResultAdapter(Context context, List entries, ItemStyleListener listener) {
        super(context, entries, listener);
    }

    @Override
    public void bindNote(NoteViewHolder holder, int position) {
        super.bindNote(holder, position);
        String path = ((MyNote) notes.get(position)).getPath().replace("\n","");
        // The tail of the path is kept because the note's own end is most telling; with a limit of
        // 20 and a 30-character path, the result is "..." plus its last 20 characters.
        path = path.length() <= dateTextLimit ? path :"..." + path.substring(path.length()-dateTextLimit, path.length());

        holder.pathText.setText(path);
        holder.pathText.setTextColor(settings.getFolderTextColor());
        // The path line is made visible explicitly because the same holder type is used elsewhere
        // with this line hidden.
        holder.pathText.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {
        // itemType is passed through but createNoteViewHolder ignores it, so all rows share one
        // layout.
        return createNoteViewHolder(viewGroup, itemType);
    }

    @Override
    public NoteViewHolder createNoteViewHolder(ViewGroup viewGroup, int itemType) {
        View view = inflater.inflate(R.layout.row_listview, viewGroup, false);
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindNote((NoteViewHolder)viewHolder, position);
    }
}
