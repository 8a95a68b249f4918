package ru.mitabex.mytreenotes.ui.keyword;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.DateTemplate;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;

/**
 * Activity for managing keyword lists (tags attached to a note).
 * <p>
 * The keyword string passed in via Intent uses the delimiter "_&gt;_" to separate tags.
 * Supports adding by {@link TemplateSelectDialog date templates}, adding plain text,
 * editing existing keywords, and deleting selected keywords.
 * On save, returns the joined keyword string via setResult(RESULT_OK).
 */
public class KeywordActivity extends AppCompatActivity implements ConfirmDialog.ConfirmListener {

    private final AppPreferences settings = MainApplication.getDataStore();
    private ListView listView;
    // KeywordListAdapter is declared in the same package (ru.mitabex.mytreenotes.ui.keyword).
    private KeywordListAdapter keywordAdapter;
    private String keywordText = "";
    private final ArrayList<String> keywords = new ArrayList<>();
    /**
     * -1 means no row is selected. Edit, delete, scroll and the AFTER insert all check this before
     * using it as an index.
     */
    public int selectedPosition = -1;
    private String savedKeywords = "";

    /**
     * Scroll the ListView to the currently selected keyword item.
     * <p>
     * Uses {@link ListView#post(Runnable)} to defer the scroll until after the
     * pending layout pass.
     */
    private void scrollToSelection() {
        if (keywords.size() > 0 && selectedPosition >= 0) {
            // The check is repeated inside the runnable because a delete can reset the selection
            // to -1 before the posted scroll runs.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (selectedPosition >= 0) {
                        listView.setSelection(selectedPosition);
                    }
                }
            });
        }
    }

    /**
     * These codes tell the two ConfirmDialog results apart in onChoice, so they must stay
     * distinct.
     */
    private final int deleteRequestCode = 1;
    private final int saveRequestCode = 2;
    /**
     * Menu item id for the "Close/Back" button in the scroll toolbar.
     */
    private final int menuCloseId = 1000;
    /**
     * Menu item id for the "Add keyword" button in the scroll toolbar.
     */
    private final int menuAddId = 1020;
    /**
     * Menu item id for the "Edit selected keyword" button in the scroll toolbar.
     */
    private final int menuEditId = 1030;
    /**
     * Menu item id for the "Save and return" button in the scroll toolbar.
     */
    private final int menuSaveId = 1040;
    /**
     * Menu item id for the "Delete selected keyword" button in the scroll toolbar.
     */
    private final int menuDeleteId = 1050;
    /**
     * Menu item id for the "Add date template keyword" button in the scroll toolbar.
     */
    private final int menuTemplateId = 1060;

    /**
     * Splits the delimited keyword string (using "_&gt;_" as separator) into individual
     * entries and populates the {@link #keywords} list (skipping blank tokens).
     */
    private void splitKeywords(String keywordsString) {
        if (keywordsString.equals("")) {
            return;
        }
        // The separator has no regex metacharacters. Tokens keep their spaces and only all-blank
        // ones are dropped: "a_>_ _>_b" gives "a" and "b".
        String[] keywordArray = keywordsString.split("_>_");
        for (String keyword : keywordArray) {
            if (keyword.trim().length() > 0) {
                keywords.add(keyword);
            }
        }
    }

    /**
     * The switch compiles because the menu ids are final int fields with constant initializers;
     * making them non-final would break the case labels.
     */
    private ScrollToolbar.OnMenuItemClickListener menuClickListener =
            new ScrollToolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    switch (id) {
                        case menuCloseId:
                            onBackPressed();
                            return true;
                        case menuAddId:
                            showAddDialog();
                            return true;
                        case menuEditId:
                            showEditDialog();
                            return true;
                        case menuSaveId:
                            returnResult();
                            return true;
                        case menuDeleteId:
                            // The dialog opens only with a valid selection, because onChoice
                            // removes the item at selectedPosition when the user confirms.
                            if (keywords.size() > 0 && selectedPosition >= 0) {
                                new ConfirmDialog(deleteRequestCode, R.string.word_delete,
                                        R.string.confirm_delete_keyword)
                                        .show(getFragmentManager(), "keywordDelete");
                            }
                            return true;
                        case menuTemplateId:
                            showTemplateSelect();
                            return true;
                    }
                    return false;
                }
            };

    /**
     * Displays the {@link TemplateSelectDialog} with all pre-configured date format options.
     */
    private void showTemplateSelect() {
        String datePattern;
        String[] items = new String[DateTemplate.TEMPLATE_FORMATS.length];
        for (int i = 0; i < DateTemplate.TEMPLATE_FORMATS.length; i++) {
            // Each format is rendered with today's date for display only. The chosen index is
            // mapped back to TEMPLATE_FORMATS in insertTemplate, so both arrays must keep the same
            // order.
            datePattern = DateTemplate.applyTemplate(DateTemplate.TEMPLATE_FORMATS[i],
                    2, Calendar.getInstance().getTime());
            items[i] = datePattern;
        }
        TemplateSelectDialog dialog = TemplateSelectDialog.newInstance(items);
        dialog.show(getFragmentManager(), "templateSelect");
    }

    /**
     * Joins the {@link #keywords} list into a single string using "_&gt;_" as separator,
     * matching the format of the Intent extra.
     *
     * @return the delimited keyword string, or "" if the list is empty
     */
    private String joinKeywords() {
        // This is the inverse of splitKeywords: "a" and "b" become "a_>_b". The round trip holds
        // only while no entry contains "_>_" or is blank.
        if (keywords.size() == 0) {
            return "";
        }
        StringBuilder keywordsString = new StringBuilder(keywords.get(0));
        for (int i = 1; i < keywords.size(); i++) {
            keywordsString.append("_>_");
            keywordsString.append(keywords.get(i));
        }
        return keywordsString.toString();
    }

    private void showAddDialog() {
        // Open an empty edit dialog for a new keyword
        KeywordEditDialog dialog = new KeywordEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.word_add));
        bundle.putString("keyword", "");
        // Position -1 tells saveKeyword to insert a new entry instead of replacing one.
        bundle.putInt("position", -1);
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "newkeyword");
    }

    private void returnResult() {
        // The snapshot is updated so that it matches the returned string.
        savedKeywords = joinKeywords();
        Intent intent = new Intent();
        intent.putExtra("keyword", savedKeywords);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showEditDialog() {
        // Edit the selected keyword in a dialog
        if (keywords.size() <= 0) {
            return;
        }
        // Without a selection there is no entry to edit, and keywords.get(-1) would throw.
        if (selectedPosition < 0) {
            return;
        }
        KeywordEditDialog dialog = new KeywordEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.word_edit));
        bundle.putString("keyword", keywords.get(selectedPosition));
        bundle.putInt("position", selectedPosition);
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "editkeyword");
    }

    /**
     * Returns {@code true} if this tap is within the double-click threshold (600 ms)
     * AND is on the same position as the previous tap, and updates the click timer.
     */
    private boolean isDoubleClick(int position) {
        long nowTime = System.currentTimeMillis();
        // The timer is the shared AppUtils.lastSyncTime field, so other writers of it affect
        // detection. Taps at 1000 ms and 1500 ms on the same row differ by 500 ms, which is under
        // 600, so they count as a double tap.
        long timeDiff = nowTime - AppUtils.lastSyncTime;
        boolean doubleClick = timeDiff < 600
                && position == selectedPosition;
        AppUtils.lastSyncTime = nowTime;
        return doubleClick;
    }

    /**
     * Inserts the date template with index {@code position} into the keywords list.
     * Templates are inserted according to the "new note position" preference.
     */
    private void insertTemplate(int position) {
        String notePosition = settings.getNewNotePosition();
        // AFTER with no selection would insert at index 0, so it falls back to BOTTOM.
        if (selectedPosition < 0 && notePosition.equals("AFTER")) {
            notePosition = "BOTTOM";
        }
        switch (notePosition) {
            case "TOP":
                // The raw format string is stored, not the date-rendered text shown in the
                // selection dialog.
                keywords.add(0, DateTemplate.TEMPLATE_FORMATS[position]);
                selectedPosition = 0;
                break;
            case "AFTER":
                keywords.add(selectedPosition + 1,
                        DateTemplate.TEMPLATE_FORMATS[position]);
                // The increment moves the selection onto the item just inserted below it.
                selectedPosition++;
                break;
            // Any value other than TOP or AFTER behaves as BOTTOM.
            default: // "BOTTOM"
                keywords.add(DateTemplate.TEMPLATE_FORMATS[position]);
                selectedPosition = keywords.size() - 1;
                break;
        }
        keywordAdapter.notifyDataSetChanged();
        scrollToSelection();
    }

    /**
     * Handles confirmation results from two dialogs:
     * - {@code deleteRequestCode}: delete the selected keyword (if confirmed)
     * - {@code saveRequestCode}: save and return (YES), discard and exit (NO, result=-2),
     *   or cancel (anything else)
     */
    @Override
    public void onChoice(int requestCode, int resultCode) {
        if (requestCode == deleteRequestCode) {
            if (resultCode == -1) { //YES
                // This uses the selection at the time of confirmation, then clears it because the
                // old index may now be out of range.
                keywords.remove(selectedPosition);
                selectedPosition = -1;
                keywordAdapter.notifyDataSetChanged();
            }
        }
        if (requestCode == saveRequestCode) {
            // Result from the unsaved-changes dialog shown by onBackPressed()
            if (resultCode == -1) { //YES - save and return
                returnResult();
            }
            if (resultCode == -2) { //NO - discard changes and exit without saving
                // NO returns RESULT_CANCELED and sends no keyword extra.
                setResult(RESULT_CANCELED);
                finish();
            }
            //CANCEL - return to editing (do nothing)
        }
    }

    /**
     * Called by {@link KeywordEditDialog} to insert a new keyword or
     * update an existing one at the given position.
     *
     * <p>Newly added keywords are placed according to the user's "new note position"
     * preference: at the <strong>top</strong> (index 0), after the selected item, or
     * at the <strong>bottom</strong> (default). After saving, {@link #selectedPosition}
     * is updated to the inserted/updated slot and the ListView scrolls to it.</p>
     *
     * @param keyword  the keyword text entered by the user (cleaned via
     *                 {@link ru.mitabex.mytreenotes.AppUtils#stripControlChars})
     * @param position index of the item to replace, or -1 to add a new item
     */
    public void saveKeyword(String keyword, int position) {
        // Stripping happens before the length check, so input made only of stripped characters is
        // ignored and does not blank an existing entry. The list is refreshed either way.
        keyword = AppUtils.stripControlChars(keyword);
        if (keyword.length() > 0) {
            if (position < 0) {
                // Insert per "new note position" preference
                String notePosition = settings.getNewNotePosition();
                // Same fallback as insertTemplate: AFTER with no selection would insert at index
                // 0.
                if (selectedPosition < 0 && notePosition.equals("AFTER")) {
                    notePosition = "BOTTOM";
                }
                switch (notePosition) {
                    case "TOP":
                        keywords.add(0, keyword);
                        position = 0;
                        break;
                    case "AFTER":
                        keywords.add(selectedPosition + 1, keyword);
                        position = selectedPosition + 1;
                        break;
                    default: // "BOTTOM"
                        keywords.add(keyword);
                        position = keywords.size() - 1;
                        break;
                }
            } else {
                // Editing replaces the entry in place; position comes from the edit dialog and
                // must be a valid index.
                keywords.set(position, keyword);
            }
            selectedPosition = position;
        }
        keywordAdapter.notifyDataSetChanged();
        scrollToSelection();
    }

    /**
     * Closes the activity.
     *
     * <p>If the keyword list has unsaved changes, shows a save confirmation dialog
     * first. The user can tap YES to save and exit, NO to discard changes and exit,
     * or CANCEL to continue editing.</p>
     */
    @Override
    public void onBackPressed() {
        // Ask to save when the list differs from the loaded keywords
        if (!savedKeywords.equals(joinKeywords())) {
            // The comparison is on the joined string, so adding and then deleting the same keyword
            // counts as unchanged and closes without asking.
            new ConfirmDialog(saveRequestCode, R.drawable.ic_warning,
                    R.string.dialog_title_save_modified_data, 0, R.string.word_yes,
                    R.string.word_no, R.string.word_cancel).show(getFragmentManager(),
                    "keywordSave");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the toolbar and the keyword list.
     *
     * <p>The incoming {@link Bundle} or Intent carries a delimited keyword string
     * (separator {@code "_>_"}) under the key {@code "keyword"}.  That string is
     * split into individual entries and loaded into {@link #keywords}.</p>
     *
     * <p>Toolbar buttons:</p>
     * <ul>
     *   <li>{@code menuAddId}  — open an empty edit dialog to add a keyword.</li>
     *   <li>{@code menuEditId} — open the selected keyword in the edit dialog.</li>
     *   <li>{@code menuDeleteId} — delete the selected keyword after confirmation.</li>
     *   <li>{@code menuTemplateId} — show the {@link TemplateSelectDialog} to insert
     *       a date-format keyword.</li>
     *   <li>{@code menuSaveId} — calls {@link #returnResult()} which joins the
     *       keyword list and returns via {@code setResult(RESULT_OK)}.</li>
     *   <li>{@code menuCloseId} — triggers {@link #onBackPressed()} which warns about
     *       unsaved changes if any.</li>
     * </ul>
     */
    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after super.onCreate means no layout or toolbar is built for a flagged
        // activity.
        if (AppUtils.finishIfFlagged(this)) {
            return;
        }
        // Apply the theme
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        // setTheme above must run before this, because the views are inflated with the theme
        // active at this point.
        setContentView(R.layout.activity_keyword);
        // Toolbar with the activity's buttons
        ScrollToolbar scrollToolbar = new ScrollToolbar(this);
        final boolean buttonSize = settings.isToolbarBigIcon();
        scrollToolbar.setLargeIcon(buttonSize);
        // The Save button is the one that glows.
        scrollToolbar.setButtonGlowId(menuSaveId);
        scrollToolbar.setOnMenuItemClickListener(menuClickListener);
        scrollToolbar.addButton(menuCloseId, R.drawable.icon_arrow_left, R.string.word_close, 0);
        scrollToolbar.appendButton(menuAddId, R.drawable.icon_add_plus, R.string.word_add);
        scrollToolbar.appendButton(menuEditId, R.drawable.icon_lead_pencil, R.string.word_edit);
        scrollToolbar.appendButton(menuDeleteId, R.drawable.icon_delete, R.string.word_delete);
        scrollToolbar.appendButton(menuTemplateId, R.drawable.icon_template,
                R.string.word_add_template);
        scrollToolbar.appendButton(menuSaveId, R.drawable.icon_content_save, R.string.word_save);
        LinearLayout linearLayout = findViewById(R.id.LinearLayoutMain);
        scrollToolbar.attachTo(this, linearLayout, settings.isToolbarPosition());

        TextView textViewParentName = findViewById(R.id.textViewParentName);
        // This needs NoteNavigator.currentNote to be set when the activity starts.
        textViewParentName.setText(String.format(
                getResources().getString(R.string.text_for),
                NoteNavigator.currentNote.getTitle()));
        listView = findViewById(R.id.listViewKeyword);
        // The adapter holds the same keywords list, so every change to the list must be followed
        // by notifyDataSetChanged.
        keywordAdapter = new KeywordListAdapter(this, keywords);
        listView.setAdapter(keywordAdapter);
        if (!settings.isLightTheme()) {
            listView.setDivider(androidx.appcompat.content.res.AppCompatResources.getDrawable(this,
                    R.color.lv_DividerColor_Dark));
        } else {
            listView.setDivider(androidx.appcompat.content.res.AppCompatResources.getDrawable(this,
                    R.color.lv_DividerColor));
        }
        listView.setDividerHeight(1);
        // When clicking on a row: first tap - highlight it, second tap (double-click) - open for editing
        final AdapterView.OnItemClickListener handler
                = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // Check for double-tap using the shared AppUtils.lastSyncTime timer
                boolean doubleTouch = isDoubleClick(position);
                // isDoubleClick must run before this assignment because it compares against the
                // previous selection.
                selectedPosition = position;
                if (doubleTouch) {
                    showEditDialog();
                }
                keywordAdapter.notifyDataSetChanged();
            }
        };
        listView.setOnItemClickListener(handler);
        //Restore data from Bundle
        if (savedInstanceState != null) {
            // On recreation the list comes from the bundle and the intent is not read again. A
            // list that was empty when saved therefore stays empty.
            if (savedInstanceState.containsKey("lvArray")) {
                ArrayList<String> minimalData = savedInstanceState.getStringArrayList("lvArray");
                if (minimalData != null) {
                    keywords.addAll(minimalData);
                    keywordAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Unpacking parameters from Intent
            if (getIntent() != null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    keywordText = extras.getString("keyword");
                    // With no intent string the snapshot stays "", which equals the join of an
                    // empty list, so leaving without changes does not prompt.
                    if (keywordText != null && keywordText.length() > 0) {
                        savedKeywords = keywordText;
                        splitKeywords(keywordText);
                    }
                }
            }
        }
    }

    /**
     * Restore the selected list row and the saved-keywords snapshot (used for unsaved-changes detection).
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the restored selection and snapshot override the values set
        // there.
        if (savedInstanceState.containsKey("lvSelectedPosition")) {
            selectedPosition = savedInstanceState.getInt("lvSelectedPosition");
        }
        if (savedInstanceState.containsKey("oldDataKeywords")) {
            savedKeywords = savedInstanceState.getString("oldDataKeywords");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the selected row, the keyword list and the saved-keywords snapshot.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // -1 is not stored; a missing key leaves the field at its default of -1.
        if (selectedPosition >= 0) {
            outState.putInt("lvSelectedPosition", selectedPosition);
        }
        if (keywords.size() > 0) {
            outState.putStringArrayList("lvArray", keywords);
        }
        // Saving data for Activity recreation
        outState.putString("oldDataKeywords", savedKeywords);
        super.onSaveInstanceState(outState);
    }

    /**
     * DialogFragment that shows a list of date-format templates the user can insert as keywords,
     * rendered with the current date.
     */
    public static class TemplateSelectDialog extends DialogFragment {
        private String[] templateItems;

        public static TemplateSelectDialog newInstance(String[] items) {
            TemplateSelectDialog dialog = new TemplateSelectDialog();
            Bundle args = new Bundle();
            // Items travel in the arguments bundle, which the framework keeps when it recreates
            // the fragment.
            args.putStringArray("items", items);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            templateItems = getArguments().getStringArray("items");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_title_select_template);
            builder.setItems(templateItems,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            ((KeywordActivity) getActivity()).insertTemplate(item);
                        }
                    });
            return builder.create();
        }
    }
}
