package ru.mitabex.mytreenotes.ui.keyword;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.DateTemplate;

/**
 * Standalone dialog for adding or editing a single keyword.
 * <p>
 * Shows a text field pre-populated with the existing keyword (if editing) or empty
 * (if adding). The "OK" button saves the entry via
 * {@link KeywordActivity#saveKeyword(String, int)}.
 * A "Help" button is shown when the template extracted from the keyword has at
 * least 6 characters.
 */
public class KeywordEditDialog extends DialogFragment {
    private final AppPreferences settings = MainApplication.getDataStore();
    private EditText editText;
    /**
     * Kept in a field so the OK listener reports the position read from the arguments.
     */
    private int position;

    /**
     * Dialog fragment shown when pressing the Help button in {@link KeywordEditDialog}.
     *
     * <p>Lists the items of the {@code templateHelp} string array.</p>
     */
    public static class TemplateHelpDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.word_help);
            builder.setItems(R.array.templateHelp, null);
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Builds and returns the keyword-editing dialog.
     *
     * <p>Extracts from the {@link Bundle} arguments:</p>
     * <ul>
     *   <li>{@code "title"} — dialog title: "Add Keyword" or "Edit Keyword".</li>
     *   <li>{@code "keyword"} — pre-populated text (empty string when adding).</li>
     *   <li>{@code "position"} — list index forwarded to {@code saveKeyword()};
     *       {@code -1} signals "insert new entry" at the top/after/bottom.</li>
     * </ul>
     *
     * <p>The field is multi-line text; sentence capitalisation is added when the
     * user's auto-capitalisation preference is enabled.</p>
     *
     * <p>A Help button showing {@link TemplateHelpDialog} is added when the template
     * extracted from the pre-populated keyword has at least 6 characters.</p>
     *
     * @param savedInstanceState not used directly
     * @return the fully configured dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String keyword = getArguments().getString("keyword");
        // Bundle.getInt returns 0 when the key is absent, which would target the first entry
        // instead of inserting.
        position = getArguments().getInt("position");

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_edit_keyword, null);
        builder.setView(v);
        builder.setTitle(title);
        editText = v.findViewById(R.id.editKeyword);
        editText.setText(keyword);
        //Set cursor to last position
        editText.setSelection(editText.getText().length());
        if (settings.isCapSentences()) {
            // Both branches keep the multi-line flag; only sentence capitalisation depends on the
            // preference.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((KeywordActivity) getActivity()).saveKeyword(editText.getText().toString(), position);
                        dialog.dismiss();
                    }
                });
        // Show the Help button only when the extracted template has at least 6 characters
        String dateTemplate = DateTemplate.extractTemplate(keyword);
        if (dateTemplate.length() >= 6) {
            builder.setNeutralButton(R.string.word_help,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opening Help closes this dialog without saving the text typed so
                            // far.
                            DialogFragment newFragment = new TemplateHelpDialog();
                            newFragment.show(getFragmentManager(), "templateHelp");
                            dialog.dismiss();
                        }
                    });
        }
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel never calls saveKeyword, so the list is left unchanged.
                        dialog.cancel();
                    }
                });
        return builder.create();
    }
}
