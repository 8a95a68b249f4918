/*
 * Shows string suggestions, each row with a text and an image; tapping the image hands that row's
 * string to the listener set through setOnSuggestionClickListener. getView stores the row position
 * in the image's tag, and one shared click listener reads it back to look up the item. Because
 * rows are recycled, the tag is refreshed on every bind.
 */
package ru.mitabex.mytreenotes.ui.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.mitabex.mytreenotes.R;

public class SuggestionAdapter extends ArrayAdapter<String> {
    /**
     * One instance serves every row, and it does nothing while no listener has been set.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(listener != null){
                int position = (Integer)view.getTag();
                listener.onSuggestionClick(getItem(position));
            }
        }
    };

    private OnSuggestionClickListener listener = null;

    public interface OnSuggestionClickListener{
        void onSuggestionClick(String suggestion);
    }

    public SuggestionAdapter(@NonNull Context context, @NonNull List<String> objects) {
        // Resource id 0 is passed because getView inflates its own row layout instead of using
        // ArrayAdapter's default.
        super(context, 0, objects);
    }

    public void setOnSuggestionClickListener(OnSuggestionClickListener listener){
        this.listener = listener;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String procItem = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_find_suggestion, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(procItem);

        ImageView imageView = convertView.findViewById(R.id.image1);
        // Set on every call, not only on inflation, since a recycled view still carries the
        // position of the row it showed before.
        imageView.setTag(position);
        imageView.setOnClickListener(clickListener);

        return convertView;
    }
}
