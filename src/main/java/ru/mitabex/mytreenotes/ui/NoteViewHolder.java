/*
 * Holds the views of one note row, each looked up once by id in the inflated row so binding can
 * reach them directly. Every field is whatever findViewById returns for its id, so a layout
 * without one of these ids leaves that field null. The holder is also stored as view tags so click
 * listeners can read its adapter position.
 */
package ru.mitabex.mytreenotes.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.mitabex.mytreenotes.R;

public class NoteViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout rootLayout;
    public final LinearLayout leftLayout;
    public final LinearLayout middleLayout;
    public final LinearLayout rightLayout;
    public final TextView pathText;
    public final TextView titleText;
    public final TextView valueText;
    public final TextView dateText;
    public final TextView timeText;
    public final ImageView iconView;

    public NoteViewHolder(View v) {
        super(v);
        pathText = v.findViewById(R.id.lvMain_Top_TextView_Path);
        rootLayout = v.findViewById(R.id.lvMain_All_LL);
        leftLayout = v.findViewById(R.id.lvMain_Left_LL);
        iconView = v.findViewById(R.id.lvMain_Left_ImageView_Icon);
        timeText = v.findViewById(R.id.lvMain_Left_TextView_Time);
        middleLayout = v.findViewById(R.id.lvMain_Middle_LL);
        titleText = v.findViewById(R.id.lvMain_Middle_TextView_Title);
        valueText = v.findViewById(R.id.lvMain_Middle_TextView_Value);
        dateText = v.findViewById(R.id.lvMain_Middle_TextView_Date);
        rightLayout = v.findViewById(R.id.lvMain_Right_LL);
    }
}
