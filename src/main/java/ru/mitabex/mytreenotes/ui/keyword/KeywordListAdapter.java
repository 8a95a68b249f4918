/*
 * Supplies the rows of a keyword list whose strings are held by reference from the caller, so the
 * activity's changes show after notifyDataSetChanged. Each row shows either the plain keyword, or,
 * when DateTemplate finds a template with a known prefix, the keyword with the template applied to
 * the current time plus a label naming the template kind. Backgrounds alternate between two
 * preference colors by position parity. The row whose position equals the activity's
 * selectedPosition gets the selected-note color instead.
 */
package ru.mitabex.mytreenotes.ui.keyword;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.Calendar;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.DateTemplate;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class KeywordListAdapter extends BaseAdapter {

    private final AppPreferences settings = MainApplication.getDataStore();

    private final KeywordActivity activity;
    /**
     * Not copied: this is the caller's list, so its contents and size drive getCount and getView
     * directly.
     */
    private final ArrayList<String> keywords;
    private final LayoutInflater inflater;

    KeywordListAdapter(final KeywordActivity _activity, final ArrayList<String> keywordListOut) {
        keywords = keywordListOut;
        activity = _activity;
        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(final int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so ids shift whenever an item is inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent ) {

        View v = convertView;
        @ColorInt int newBackgroundColor;

        // Even positions (0, 2, 4…) get color 1 and odd ones get color 2.
        if (position % 2 == 0) {
            newBackgroundColor = settings.getAlternatingColor1();
        } else {
            newBackgroundColor = settings.getAlternatingColor2();
        }

        // Text color is set only on fresh inflation, so recycled rows keep the color they were
        // first given.
        if (v == null) {
            v = inflater.inflate(R.layout.keyword_list_item, parent, false);
            final TextView tv = v.findViewById(R.id.keyword_lv_tvRow);
            tv.setTextColor(settings.getNoteTextColor());
        }

        final TextView tv = v.findViewById(R.id.keyword_lv_tvRow);
        final TextView tv_template = v.findViewById(R.id.keyword_lv_tvRow_template);
        // Font size is reapplied on every bind, so recycled rows pick up the current preference.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getKeywordsFontSize());

        String k_text = keywords.get(position);

        String k_template = DateTemplate.extractTemplate(k_text);
        String template_prefix = DateTemplate.templatePrefix(k_template);
        // Both the template and its prefix must be non-empty; otherwise the label is hidden and
        // the raw keyword is shown.
        if(k_template.length() > 0 && template_prefix.length() > 0) {
            tv.setText(DateTemplate.applyTemplate(k_text, 1, Calendar.getInstance().getTime()));
            final Context context = v.getContext();
            // Prefixes at index 0, 1 and 2 map to their own labels; any other prefix shows the
            // syntax-error label.
            if(template_prefix.equals(DateTemplate.TEMPLATE_PREFIXES[0]))
                tv_template.setText(context.getResources().getString(R.string.text_template_current_date));
            else if(template_prefix.equals(DateTemplate.TEMPLATE_PREFIXES[1]))
                tv_template.setText(context.getResources().getString(R.string.text_template_choice_date));
            else if(template_prefix.equals(DateTemplate.TEMPLATE_PREFIXES[2]))
                tv_template.setText(context.getResources().getString(R.string.text_template_choice_time));
            else
                tv_template.setText(context.getResources().getString(R.string.text_template_syntax_error));
            tv_template.setVisibility(View.VISIBLE);
        }
        else {
            tv_template.setVisibility(View.GONE);
            tv.setText(k_text);
        }

        // The background is set on every bind because recycled rows would otherwise keep a stale
        // selection or parity color; selection overrides the alternating color.
        if(position == activity.selectedPosition) {
            v.setBackgroundColor(settings.getSelectedNoteColor());
        }
        else {
            v.setBackgroundColor(newBackgroundColor);
        }

        return v;
    }
}
