/*
 * Runs a search screen over the note tree: the query text is split into terms joined by {AND},
 * {OR} and {NOT} markers, and every note below the current note is tested against the title,
 * value, tag, icon, task-state, shared and latest-notes filters. Matches are collected into
 * foundNotes, which FindResultAdapter displays. Taps, menus and the toolbar select notes through
 * the static NoteNavigator fields (previousNote, currentNote, checkedIds) and then open the
 * editor, share, goto or group-operation screens. Filter settings, past queries and recently
 * opened note ids are written as one JSON string to a private preferences file in onPause and read
 * back in onResume before the search is rerun. Answers from the editor, icon picker, voice input
 * and password screens come back through onActivityResult, keyed by request code.
 */
package ru.mitabex.mytreenotes.ui.find;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.DateComparator2;
import ru.mitabex.mytreenotes.GestureTouchListener;
import ru.mitabex.mytreenotes.IconHelper;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.ads.BannerAds;
import ru.mitabex.mytreenotes.list.ItemStyleListener;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.crypto.DesCipher;
import ru.mitabex.mytreenotes.cloud.CloudSync;
import ru.mitabex.mytreenotes.ui.ListDividerDecoration;
import ru.mitabex.mytreenotes.ui.dialog.ActionItemsDialog;
import ru.mitabex.mytreenotes.ui.edit.EditActivity;
import ru.mitabex.mytreenotes.ui.groupSettings.GroupSettingsActivity;
import ru.mitabex.mytreenotes.ui.iconNote.IconNoteActivity;
import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;
import ru.mitabex.mytreenotes.ui.share.ShareActivity;

/**
 * The ItemStyleListener callbacks come from the result adapter with a row position into
 * foundNotes. Here they show that note's value in the side pane, toggle its checked mark, or offer
 * the links found in it.
 */
public class FindActivity extends AppCompatActivity implements ItemStyleListener, ActionItemsDialog.ItemActionListener {
    /**
     * Supplies theme, colours, font size, toolbar options and the one-click-open switch; the code
     * here only reads it.
     */
    private final AppPreferences settings = MainApplication.getDataStore();
    private ProgressDialog progressDialog;
    /**
     * Context-menu ids that onContextItemSelected dispatches on; they must differ from each other.
     */
    private final int contextOpenId = 101;
    private final int contextGotoId = 102;
    private final int contextSelectId = 103;

    /**
     * Static, so it keeps its value if the activity is recreated while the icon picker is open.
     * While it is true, loadSearchState leaves the icon fields alone, so an icon just chosen in
     * the picker is not overwritten by the older saved one.
     */
    private static boolean iconPickPending = false;
    /**
     * Request codes that onActivityResult tests one by one; each must be unique or two branches
     * would handle the same result.
     */
    private final int iconRequestCode = 201;
    private final int voiceRequestCode = 202;
    private final int groupRequestCode = 203;
    private final int editRequestCode = 204;
    private final int passwordRequestCode = 205;

    private AutoCompleteTextView findText;
    private CheckBox titleCheckBox, valueCheckBox, tagsCheckBox, lastNotesCheckBox, sharedAccessCheckBox;
    private CheckBox iconsCheckBox, tasksCheckBox, tasksValueCheckBox;
    private ImageView iconImage;
    private TextView iconSummaryText, iconSettingsText, filtersTitleText;
    /**
     * These positions must follow the order in which onCreate adds labels to the spinner, because
     * the selected spinner position is used directly as the match mode.
     */
    private final int coincidenceAnyPos = 0;
    private final int coincidenceBeginTextPos = 1;
    private final int coincidenceBeginWordPos = 2;
    private final int coincidenceEndTextPos = 3;
    private final int coincidenceEndWordPos = 4;
    private final int coincidencePhonePos = 5;
    private final int coincidenceDigitsPos = 6;
    private Spinner coincidenceSpinner;
    private LinearLayout filtersContainer, filtersToggleLayout, splitterLayout;
    private AppCompatImageView filtersArrow, historyButton;
    /**
     * An empty iconName means no icon is chosen. iconOperator holds one of operatorSymbols and
     * decides how the icon result is combined with the text result in collectMatches.
     */
    private String iconName = "", iconOperator = "{AND}";

    private TextView valueTextView;
    /**
     * The same list object is handed to FindResultAdapter, so searches clear and refill it in
     * place and then notify the adapter instead of assigning a new list.
     */
    private final ArrayList<MyNote> foundNotes = new ArrayList<>();
    private FindResultAdapter resultAdapter;
    private RecyclerView resultList;
    private View splitterLine;

    /**
     * suggestionWords keeps the newest query first, and historyIds keeps the most recently opened
     * note id first; saveSearchState relies on this when it keeps only the head of each list.
     */
    private final ArrayList<String> suggestionWords = new ArrayList<>();
    private final ArrayList<String> historyIds = new ArrayList<>();
    /**
     * The whole search state is stored as one string under suggestionPrefKey in this preferences
     * file; the boolean under cryptoPrefKey tells loadSearchState whether that string must be
     * decrypted first.
     */
    private final String prefsName = "findSuggestionStore";
    private final String suggestionPrefKey = "suggestion";
    private final String cryptoPrefKey = "crypto";
    private final boolean historyEnabled = true;
    /**
     * Both limits are applied only when saving, so the in-memory lists can grow past them until
     * the next saveSearchState trims what is written.
     */
    private final int historyLimit = 10;
    private final int suggestionLimit = 300;
    private SuggestionAdapter suggestionAdapter;

    /**
     * Toolbar item ids handed to ScrollToolbar and dispatched in toolbarMenuListener and
     * toolbarScrollListener; each must be unique.
     */
    private final int menuCloseId = 1000;
    private final int menuSelectionCountId = 1010;
    private final int menuKeywordsId = 1020;
    private final int menuEditId = 1030;
    private final int menuFindId = 1040;
    private final int menuSelectCopyMoveId = 1050;
    private final int menuTagsId = 1060;
    private final int menuShareId = 1070;
    private final int menuOperatorId = 1080;
    private final int menuCheckAllId = 1090;
    private final int menuGroupOpsId = 1100;
    private final int menuGotoId = 1110;
    private ScrollToolbar toolbar;

    /**
     * Filled on first use and then reused for the life of the activity.
     */
    private ArrayList<String> keywordList = null;
    private ArrayList<String> tagList = null;

    /**
     * Parallel lists filled by parseSearchTerms: the operator at index i joins term i to the
     * combined result of the terms before it.
     */
    private final ArrayList<String> searchTerms = new ArrayList<>();
    private final ArrayList<String> searchOperators = new ArrayList<>();
    /**
     * The order matters. Index 0 ({AND}) and index 2 ({NOT}) are tested by applyOperator and
     * negateIfNot, index 1 ({OR}) is given to a leading term that has no operator, and any other
     * text acts as OR.
     */
    private final String[] operatorSymbols = new String[]{"{AND}", "{OR}", "{NOT}"};

    /**
     * Returns true for handled items and false when an action was refused with a toast, such as
     * goto or select with no suitable note selected.
     */
    private final ScrollToolbar.OnMenuItemClickListener toolbarMenuListener =
            new ScrollToolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    switch (item.getItemId()) {
                        case menuCloseId:
                            FindActivity.this.onBackPressed();
                            return true;
                        case menuKeywordsId:
                            showKeywords();
                            return true;
                        case menuGroupOpsId:
                            // Group operations open only when at least one note is checked,
                            // because the settings screen works on that selection.
                            if (NoteNavigator.checkedIds.size() > 0) {
                                final Intent intentSelect = new Intent(FindActivity.this.getBaseContext(), GroupSettingsActivity.class);
                                FindActivity.this.startActivityForResult(intentSelect, groupRequestCode);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.action_word_select_copy_move)
                                        + " - " + getResources().getString(R.string.pref_title_note_image_path_not_set), Toast.LENGTH_LONG).show();
                            }
                            return true;
                        // Works as a toggle. With any note checked, the whole selection is
                        // cleared; otherwise the selected note is marked, but only if it is among
                        // the current results. Afterwards the count label and the rows are
                        // refreshed.
                        case menuSelectCopyMoveId:
                            if (NoteNavigator.checkedIds.size() > 0) {
                                NoteNavigator.checkedIds.clear();
                            } else {
                                if (NoteNavigator.previousNote != null && foundNotes.contains(NoteNavigator.previousNote)) {
                                    NoteNavigator.markChecked(NoteNavigator.previousNote);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                            updateSelectionCount();
                            resultAdapter.notifyDataSetChanged();
                            return true;
                        case menuEditId:
                            openEditor();
                            return true;
                        case menuFindId:
                            runSearch();
                            return true;
                        // Hands the selected note's id and the "goto" marker back to the activity
                        // that started this screen, then closes this screen.
                        case menuGotoId:
                            if (NoteNavigator.previousNote == null) {
                                Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            final Intent intent = new Intent();
                            intent.putExtra("id", NoteNavigator.previousNote.getId());
                            intent.putExtra(AppUtils.storedStringA, "goto");
                            setResult(RESULT_OK, intent);
                            finish();
                            return true;
                        case menuTagsId:
                            showTagMenu(findText);
                            return true;
                        case menuShareId:
                            shareFoundNote();
                            return true;
                        case menuOperatorId:
                            showOperatorMenu(findText);
                            return true;
                        case menuCheckAllId:
                            selectAllFoundNotes();
                            return true;
                    }
                    return false;
                }
            };

    /**
     * Each time the menu is shown, the select item is retitled as a cancel action while a
     * selection exists, matching the clear-or-mark toggle in toolbarMenuListener.
     */
    private final ScrollToolbar.OnMenuShowListener toolbarScrollListener =
            menu -> {
                if (NoteNavigator.checkedIds.size() > 0) {
                    toolbar.setItemTitle(menuSelectCopyMoveId, getResources().getString(R.string.word_cancel) + " ("
                            + getResources().getString(R.string.action_word_select_copy_move) + ")");
                } else {
                    toolbar.setItemTitleRes(menuSelectCopyMoveId, R.string.action_word_select_copy_move);
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        // finishIfFlagged is checked on every resume as well as in onCreate; onCreate only returns
        // early, and the finish happens here.
        if (AppUtils.finishIfFlagged(this)) {
            finish();
            return;
        }
        // When the password interval has elapsed, everything else is skipped. The password screen
        // reports back under passwordRequestCode, and this method runs again when it closes.
        if (checkPassword(true)) {
            return;
        }
        BannerAds.getInstance().showBanner(this, R.id.LinearLayoutFindActivity);
        BannerAds.getInstance().refreshAd();
        // Must run before updateIconFilter and refreshSuggestions, because both read the icon
        // fields and suggestionWords that it restores.
        loadSearchState();
        updateIconFilter();
        refreshSuggestions();
        // Cleared only after loading, so a picker result received just before this resume is kept,
        // while later resumes restore the icon fields normally.
        iconPickPending = false;
        // A restored query is searched again at once with the keyboard hidden; an empty box gets
        // focus for typing instead.
        if (findText.getText().toString().length() > 0) {
            runSearch();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            findText.requestFocus();
        }
        // Without a result, show the recently opened notes
        if (foundNotes.size() == 0 && historyIds.size() > 0) {
            for (int i = 0; i < historyIds.size(); i++) {
                // Ids that no longer resolve under the current note are skipped, so the list can
                // be shorter than historyIds; the order stays newest first.
                MyNote note = MyNote.findById(MainApplication.getCurrentNote(), historyIds.get(i));
                if (note != null) {
                    foundNotes.add(note);
                }
            }
        }
        // Runs in every case, because either the search or the history fill may have changed
        // foundNotes.
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Zero resources turn off the exit animation, as onCreate does for the entry animation.
        overridePendingTransition(0, 0);
        BannerAds.getInstance().pauseAd();
        // The state is saved on every pause, so the JSON in preferences always reflects the last
        // visible filter settings. Passing false only queries the interval and never launches the
        // password screen.
        saveSearchState();
        checkPassword(false);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (findText.getText().toString().length() > 0) {
            outState.putString("etFindText_FindActivity", findText.getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("etFindText_FindActivity")) {
            findText.setText(savedInstanceState.getString("etFindText_FindActivity"));
            // Puts the cursor after the restored text, so typing continues at the end.
            findText.setSelection(findText.getText().length());
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        switch (item.getItemId()) {
            // Each entry acts on NoteNavigator.previousNote, which the long-press handler sets
            // just before showing this menu.
            case contextOpenId:
                openEditor();
                break;
            case contextGotoId:
                final Intent intent = new Intent();
                intent.putExtra("id", NoteNavigator.previousNote.getId());
                intent.putExtra(AppUtils.storedStringA, "goto");
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Unlike the toolbar item, this entry only adds a mark and never clears the existing
            // selection.
            case contextSelectId:
                if (NoteNavigator.previousNote != null && foundNotes.contains(NoteNavigator.previousNote)) {
                    NoteNavigator.markChecked(NoteNavigator.previousNote);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
                    return false;
                }
                updateSelectionCount();
                resultAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While the password interval has elapsed, Back opens the password screen instead of
        // leaving, so this screen cannot be closed to skip the check.
        if (checkPassword(true)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked icon replaces iconName, and a null extra becomes an empty string. A cancelled
        // picker with no icon set unchecks the box, hides the preview and sets iconPickPending, so
        // the following resume does not restore the saved checked state. A cancelled picker with
        // an icon already set keeps that icon.
        if (requestCode == iconRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                iconName = data.getStringExtra("iconName");
                if (iconName == null) {
                    iconName = "";
                }
            } else if (iconName.equals("")) {
                iconName = "";
                iconImage.setVisibility(View.GONE);
                iconSummaryText.setVisibility(View.GONE);
                iconsCheckBox.setChecked(false);
                iconPickPending = true;
            }
            updateIconFilter();
        }

        // Duplicates are dropped and the recogniser's order is kept; contains is case-sensitive,
        // so ["milk", "Milk", "milk"] becomes ["milk", "Milk"]. The remaining phrases go to
        // VoiceSelectDialog.
        if (requestCode == voiceRequestCode && resultCode == RESULT_OK && data != null) {
            final ArrayList<String> voiceItems = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (voiceItems != null && voiceItems.size() > 0) {
                final ArrayList<String> uniqueItems = new ArrayList<>();
                for (final String item : voiceItems) {
                    if (!uniqueItems.contains(item)) {
                        uniqueItems.add(item);
                    }
                }
                final String[] suggestionsArray = uniqueItems.toArray(new String[uniqueItems.size()]);
                if (suggestionsArray != null && suggestionsArray.length > 0) {
                    VoiceSelectDialog.newInstance(suggestionsArray).show(getFragmentManager(), "VoiceEnterSelect");
                }
            }
        }

        // After the password is accepted, the rows are redrawn, since their content may depend on
        // the unlocked state.
        if (requestCode == passwordRequestCode && resultCode == RESULT_OK) {
            resultAdapter.notifyDataSetChanged();
        }

        // A non-empty cmd from the editor is forwarded with the note id to the activity that
        // started this screen, and this screen closes.
        if (requestCode == editRequestCode && resultCode == RESULT_OK && data != null) {
            final String cmd = data.getStringExtra("cmd");
            if (!cmd.isEmpty()) {
                final String id = data.getStringExtra("id");
                final Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("cmd", cmd);
                setResult(RESULT_OK, intent);
                finish();
            } else if (NoteNavigator.previousNote != null && NoteNavigator.previousNote.getSortSequence() > 1) {
                CloudSync.resetCounters();
                CloudSync.selectedNotes.add(NoteNavigator.previousNote);
                if (NoteNavigator.previousNote.getSortSequence() == 3) {
                    CloudSync.pendingNotes.add(NoteNavigator.previousNote);
                    NoteNavigator.previousNote.setSortSequence(2);
                }
                startSync();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setTheme runs before setContentView, so the inflated layout picks up the light or dark
        // theme.
        super.onCreate(savedInstanceState);
        if (AppUtils.finishIfFlagged(this)) {
            return;
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        final int orientation = getResources().getConfiguration().orientation;
        // Portrait and landscape use different layouts. The splitter and value pane are looked up
        // later and null-checked, so either layout may lack them.
        setContentView(orientation == Configuration.ORIENTATION_PORTRAIT
                ? R.layout.activity_find
                : R.layout.activity_find_h
        );
        overridePendingTransition(0, 0);

        filtersTitleText = (TextView) findViewById(R.id.find_filtersShowHideText);

        coincidenceSpinner = (Spinner) findViewById(R.id.find_spinner_coincidence);
        // The labels are added in the order of the coincidence constants, so a spinner position
        // can be used directly as a match mode.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        adapter.add(getResources().getText(R.string.find_coincidence_any).toString());
        adapter.add(getResources().getText(R.string.find_coincidence_beginning_text).toString());
        adapter.add(getResources().getText(R.string.find_coincidence_beginning_word).toString());
        adapter.add(getResources().getText(R.string.find_coincidence_end_text).toString());
        adapter.add(getResources().getText(R.string.find_coincidence_end_word).toString());
        adapter.add(getResources().getText(R.string.find_coincidence_in_phone_number).toString());
        adapter.add(getResources().getText(R.string.find_coincidence_digits_in_word).toString());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        coincidenceSpinner.setAdapter(adapter);
        coincidenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // Any mode other than position 0 turns the filter header and the selected label
                // (child 0) red; position 0 restores the theme colours. loadSearchState applies
                // the same header colour when it restores a position.
                if (parent == null) {
                    return;
                }
                if (pos > 0) {
                    filtersTitleText.setTextColor(Color.RED);
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.RED);
                } else {
                    filtersTitleText.setTextColor(settings.getText2Color());
                    ((TextView) parent.getChildAt(0)).setTextColor(settings.getNoteTextColor());
                }
            }
        });

        filtersContainer = (LinearLayout) findViewById(R.id.find_filtersShowHideLinearLayout);
        filtersArrow = (AppCompatImageView) findViewById(R.id.find_filtersImage);
        filtersToggleLayout = (LinearLayout) findViewById(R.id.find_filtersShowHideClickLinearLayout);
        // Toggles the filter panel and swaps the arrow icon; opening the panel also hides the
        // keyboard so the filters are not covered.
        filtersToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (filtersContainer.getVisibility() == View.VISIBLE) {
                    filtersContainer.setVisibility(View.GONE);
                    filtersArrow.setImageResource(R.drawable.icon_arrow_right_drop_circle_outline);
                } else {
                    filtersContainer.setVisibility(View.VISIBLE);
                    filtersArrow.setImageResource(R.drawable.icon_arrow_down_drop_circle_outline);
                    AppUtils.setKeyboardVisible(findText, false);
                }
            }
        });

        historyButton = (AppCompatImageView) findViewById(R.id.find_filtersImageHishory);
        // Shows the saved-query dropdown on demand with the keyboard hidden, even when no text has
        // been typed.
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppUtils.setKeyboardVisible(findText, false);
                findText.showDropDown();
            }
        });

        // The find button is the one that glows. Close and the selection-count label get fixed
        // slots 0 and 1, the other buttons are appended, the rest go into the overflow menu, and
        // attachTo places the bar according to the position setting.
        toolbar = new ScrollToolbar(this);
        toolbar.setLargeIcon(settings.isToolbarBigIcon());
        toolbar.setButtonGlowId(menuFindId);
        toolbar.setOnMenuItemClickListener(toolbarMenuListener);
        toolbar.setOnScrollToolbarMenuShowListener(toolbarScrollListener);
        toolbar.addButton(menuCloseId, R.drawable.icon_arrow_left, R.string.word_close, 0);
        // Starts with the count of notes already checked elsewhere in the app, or blank when there
        // are none.
        toolbar.addLabel(menuSelectionCountId, (NoteNavigator.checkedIds.size() > 0 ? Integer.toString(NoteNavigator.checkedIds.size()) : ""), 1);
        toolbar.appendButton(menuTagsId, R.drawable.icon_tag, R.string.editactivity_tags_title);
        toolbar.appendButton(menuKeywordsId, R.drawable.icon_keywords, R.string.word_keywords);
        toolbar.appendButton(menuEditId, R.drawable.icon_lead_pencil, R.string.word_edit);
        toolbar.appendButton(menuFindId, R.drawable.icon_magnify, R.string.word_find);
        toolbar.appendButton(menuGotoId, R.drawable.icon_walk, R.string.word_goto);
        toolbar.addOverflowItem(menuShareId, R.drawable.icon_share, R.string.word_share);
        toolbar.addOverflowItem(menuSelectCopyMoveId, R.drawable.icon_select_copy_move, R.string.action_word_select_copy_move);
        toolbar.addOverflowItem(menuOperatorId, R.drawable.icon_contrast, R.string.find_add_logical_operator);
        toolbar.addOverflowItem(menuGroupOpsId, R.drawable.icon_brush, R.string.word_group_operations);
        toolbar.addOverflowItem(menuCheckAllId, R.drawable.icon_check_all, R.string.text_check_all);
        final LinearLayout toolbarLayout = (LinearLayout) findViewById(R.id.LinearLayoutFindActivity);
        toolbar.attachTo(this, toolbarLayout, settings.isToolbarPosition());

        findText = (AutoCompleteTextView) findViewById(R.id.etFindText);
        // Enter starts a search and the event is consumed, so no line break reaches the
        // single-line query box.
        findText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    findText.requestFocus();
                    runSearch();
                    return true;
                }
                return false;
            }
        });
        // Picking a past query from the dropdown searches for it at once.
        findText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                runSearch();
            }
        });

        titleCheckBox = (CheckBox) findViewById(R.id.cbFindByTitle);
        // The match-mode spinner is shown only while title or value is searched, since tag
        // matching ignores the mode and always tests for containment.
        titleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                coincidenceSpinner.setVisibility((titleCheckBox.isChecked() || valueCheckBox.isChecked()) ? View.VISIBLE : View.GONE);
            }
        });
        valueCheckBox = (CheckBox) findViewById(R.id.cbFindByValue);
        valueCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                coincidenceSpinner.setVisibility((titleCheckBox.isChecked() || valueCheckBox.isChecked()) ? View.VISIBLE : View.GONE);
            }
        });

        tagsCheckBox = (CheckBox) findViewById(R.id.cbFindByTags);
        lastNotesCheckBox = (CheckBox) findViewById(R.id.cbFindLastXXnotes);
        sharedAccessCheckBox = (CheckBox) findViewById(R.id.cbFindBySharedAccess);

        iconImage = (ImageView) findViewById(R.id.findByIcons_imageview);
        iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pickIcon();
            }
        });
        iconSummaryText = (TextView) findViewById(R.id.findByIcons_textview_image_summary);
        iconSummaryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pickIcon();
            }
        });
        iconsCheckBox = (CheckBox) findViewById(R.id.cbFindByIcons);
        // Checking the box with no icon chosen opens the picker directly; otherwise the preview is
        // refreshed, which also hides it when the box is unchecked.
        iconsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (iconsCheckBox.isChecked() && iconName.length() == 0) {
                    pickIcon();
                } else {
                    updateIconFilter();
                }
            }
        });
        iconSettingsText = (TextView) findViewById(R.id.find_filtersTextViewSettingsByIcons);
        // The popup lists the three operators; the chosen one becomes iconOperator and appears on
        // this label through updateIconFilter.
        iconSettingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final PopupMenu popup = new PopupMenu(v.getContext(), iconsCheckBox);
                final Menu menu = popup.getMenu();
                for (final String operator : operatorSymbols) {
                    menu.add(operator);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        iconOperator = item.getTitle().toString();
                        updateIconFilter();
                        return true;
                    }
                });
                popup.show();
            }
        });

        tasksValueCheckBox = (CheckBox) findViewById(R.id.cbFindByTasksValue);
        tasksCheckBox = (CheckBox) findViewById(R.id.cbFindByTasks);
        // The completed-state box only counts while the task filter is on; turning the filter off
        // also resets the state to false and disables the box.
        tasksCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    tasksValueCheckBox.setEnabled(true);
                } else {
                    tasksValueCheckBox.setChecked(false);
                    tasksValueCheckBox.setEnabled(false);
                }
            }
        });

        // Null in layouts without the value pane; every later use checks for that.
        valueTextView = (TextView) findViewById(R.id.textViewValue);
        resultList = (RecyclerView) findViewById(R.id.listViewFind);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        resultList.setOnCreateContextMenuListener(this);
        splitterLine = findViewById(R.id.lvSplitterLine);
        splitterLayout = (LinearLayout) findViewById(R.id.lvSplitter);
        // The list width comes from the saved splitter position, defaulting to half the screen
        // width, for example 540 px on a 1080 px screen.
        if (splitterLayout != null && splitterLine != null && resultList != null) {
            resultList.getLayoutParams().width = preferences.getInt("lvFindSplitterPosition", getResources().getDisplayMetrics().widthPixels / 2);
            resultList.requestLayout();
            // Dragging the splitter resizes the result list and remembers its width
            splitterLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            splitterLayout.setBackgroundResource(R.color.lv_splitter_move);
                            splitterLine.setBackgroundResource(R.color.lv_splitter_move_line);
                            break;
                        case MotionEvent.ACTION_UP:
                            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putInt("lvFindSplitterPosition", resultList.getLayoutParams().width).apply();
                            splitterLayout.setBackgroundResource(R.color.lv_splitter_background);
                            splitterLine.setBackgroundResource(R.color.lv_splitter_background_line);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The list width is the touch x minus the splitter width, applied only
                            // when the touch is right of that width. For example, with a 20 px
                            // splitter a drag to x = 700 gives a width of 680 px. ACTION_UP stores
                            // the last width.
                            if (event.getRawX() > splitterLayout.getWidth()) {
                                resultList.getLayoutParams().width = (int) event.getRawX() - splitterLayout.getWidth();
                            }
                            resultList.requestLayout();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
        // The adapter gets the shared foundNotes list and this activity as its ItemStyleListener.
        resultAdapter = new FindResultAdapter(FindActivity.this, foundNotes, FindActivity.this);
        resultList.setAdapter(resultAdapter);
        if (valueTextView != null) {
            valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListTitleFontSize());
            valueTextView.setTextColor(settings.getNoteTextColor());
        }
        final ListDividerDecoration itemDecoration;
        if (settings.isLightTheme()) {
            itemDecoration = new ListDividerDecoration(1, ContextCompat.getColor(this, R.color.lv_DividerColor));
        } else {
            itemDecoration = new ListDividerDecoration(1, ContextCompat.getColor(this, R.color.lv_DividerColor_Dark));
        }
        resultList.addItemDecoration(itemDecoration);
        // Each gesture maps its coordinates to a row. getChildAdapterPosition gives -1 when no row
        // is under the point, so the bounds check ignores taps on empty space.
        resultList.setOnTouchListener(new GestureTouchListener(this) {
            @Override
            public void onLongPressAt(final int x, final int y) {
                final View view = resultList.findChildViewUnder(x, y);
                final int position = resultList.getChildAdapterPosition(view);
                if (position > -1 && position < foundNotes.size()) {
                    final MyNote note = foundNotes.get(position);
                    // A long press makes the row the selected note and its parent the current
                    // note, redraws only if the selection changed, and then opens the context
                    // menu.
                    final boolean contentChanged = !note.equals(NoteNavigator.previousNote);
                    NoteNavigator.previousNote = note;
                    NoteNavigator.currentNote = note.getParent();
                    if (contentChanged) {
                        resultAdapter.notifyDataSetChanged();
                    }
                    resultList.showContextMenu();
                }
            }

            @Override
            public boolean onSingleTapConfirmedAt(final int x, final int y) {
                final View view = resultList.findChildViewUnder(x, y);
                final int position = resultList.getChildAdapterPosition(view);
                if (position > -1 && position < foundNotes.size()) {
                    final MyNote note = foundNotes.get(position);
                    final boolean contentChanged = !note.equals(NoteNavigator.previousNote);
                    // reselect compares references, so with one-click open the first tap only
                    // selects a row and a second tap on the same row opens the editor.
                    final boolean reselect = NoteNavigator.previousNote == note;
                    NoteNavigator.previousNote = note;
                    NoteNavigator.currentNote = note.getParent();
                    if (contentChanged) {
                        resultAdapter.notifyDataSetChanged();
                    }
                    if (settings.isOneClickOpen() && reselect) {
                        openEditor();
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTapAt(final int x, final int y) {
                final View view = resultList.findChildViewUnder(x, y);
                final int position = resultList.getChildAdapterPosition(view);
                if (position > -1 && position < foundNotes.size()) {
                    final MyNote note = foundNotes.get(position);
                    // Selection and parent are refreshed only when either differs, and the editor
                    // opens on every double tap of a valid row.
                    if (!note.equals(NoteNavigator.previousNote) || NoteNavigator.currentNote == null
                            || !NoteNavigator.currentNote.equals(note.getParent())) {
                        NoteNavigator.previousNote = note;
                        NoteNavigator.currentNote = note.getParent();
                        resultAdapter.notifyDataSetChanged();
                    }
                    openEditor();
                }
                return true;
            }
        });

        final AppCompatImageView voiceButton = (AppCompatImageView) findViewById(R.id.find_EnterVoice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startVoiceInput();
            }
        });

        final AppCompatImageView clearButton = (AppCompatImageView) findViewById(R.id.find_ClearText);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears only the query text and shows the keyboard; the results stay until the
                // next search.
                findText.setText("");
                AppUtils.setKeyboardVisible(findText, true);
            }
        });
    }

    /**
     * Checks first whether any installed activity handles speech recognition, and asks for at most
     * three phrases. A missing recogniser and any exception both show the same not-supported
     * toast.
     */
    private void startVoiceInput() {
        try {
            final PackageManager packageManager = getPackageManager();
            final List<ResolveInfo> activities = packageManager.queryIntentActivities(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() != 0) {
                final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
                startActivityForResult(intent, voiceRequestCode);
            } else {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.text_enter_voice)
                                + " - " + getResources().getString(R.string.text_not_supported), Toast.LENGTH_LONG).show();
            }
        } catch (final Exception ex) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.text_enter_voice)
                            + " - " + getResources().getString(R.string.text_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the search state stored by saveSearchState, restores the filter widgets and refills
     * suggestionWords and historyIds. Both lists are cleared first, so nothing is duplicated
     * across resumes.
     */
    private void loadSearchState() {
        suggestionWords.clear();
        historyIds.clear();
        final SharedPreferences store = getSharedPreferences(prefsName, MODE_PRIVATE);
        String payload = store.getString(suggestionPrefKey, "");
        Boolean encrypt = false;
        // Without the flag the payload is read as plain JSON; with it, the stored boolean decides,
        // with true as the fallback.
        if (store.contains(cryptoPrefKey)) {
            encrypt = store.getBoolean(cryptoPrefKey, true);
        }
        try {
            // A failed decryption or a null result leaves an empty payload, so nothing is restored
            // and the widgets keep their current values.
            if (encrypt) {
                payload = DesCipher.decrypt(payload, DesCipher.deriveKey("QwMWY3ZT"));
            }
            if (payload == null) {
                payload = "";
            }
        } catch (Exception e) {
            payload = "";
        }
        if (payload.length() > 0) {
            try {
                final JSONObject root = new JSONObject(payload);
                // Every key is optional; a missing key leaves its widget or field unchanged.
                if (root.has("in_title")) {
                    titleCheckBox.setChecked(root.getBoolean("in_title"));
                }
                if (root.has("in_value")) {
                    valueCheckBox.setChecked(root.getBoolean("in_value"));
                }
                if (root.has("in_tag")) {
                    tagsCheckBox.setChecked(root.getBoolean("in_tag"));
                }
                // The icon fields are skipped while a picker result is pending, so the icon just
                // chosen is not replaced by the saved one.
                if (root.has("in_icons") && !iconPickPending) {
                    iconsCheckBox.setChecked(root.getBoolean("in_icons"));
                }
                if (root.has("in_iconName") && !iconPickPending) {
                    iconName = root.getString("in_iconName");
                    if (iconName == null) {
                        iconName = "";
                    }
                }
                if (root.has("in_loIcon") && !iconPickPending) {
                    iconOperator = root.getString("in_loIcon");
                }
                if (root.has("in_coincidence")) {
                    // The header colour is set here to match the restored position, using the same
                    // rule as the spinner listener.
                    coincidenceSpinner.setSelection(root.getInt("in_coincidence"));
                    if (coincidenceSpinner.getSelectedItemPosition() > 0) {
                        filtersTitleText.setTextColor(Color.RED);
                    } else {
                        filtersTitleText.setTextColor(settings.getText2Color());
                    }
                }
                if (root.has("suggestion")) {
                    // Each entry is an object such as {"word": "milk"}; optString turns a missing
                    // field into an empty string, which is added like any other word.
                    final JSONArray items = root.optJSONArray("suggestion");
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            final JSONObject item = items.getJSONObject(i);
                            final String word = item.optString("word");
                            suggestionWords.add(word);
                        }
                    }
                }
                if (root.has("listHistory")) {
                    final JSONArray items = root.optJSONArray("listHistory");
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            final JSONObject item = items.getJSONObject(i);
                            // History entries are objects holding the note id under "UUID"; they
                            // are resolved against the tree later in onResume.
                            final String noteId = item.optString("UUID");
                            historyIds.add(noteId);
                        }
                    }
                }
            } catch (final Exception ignored) {
                // Malformed JSON resets the filters to their defaults: title, value and tags
                // searched, any-position mode, no icon, the {AND} operator and empty suggestion
                // and history lists.
                titleCheckBox.setChecked(true);
                valueCheckBox.setChecked(true);
                tagsCheckBox.setChecked(true);
                coincidenceSpinner.setSelection(coincidenceAnyPos);
                iconName = "";
                iconOperator = operatorSymbols[0];
                iconImage.setVisibility(View.GONE);
                iconSummaryText.setVisibility(View.GONE);
                suggestionWords.clear();
                historyIds.clear();
            }
        }
    }

    /**
     * Writes the filter state, suggestions and history as one JSON object, for example
     * {"in_title":true,…,"suggestion":[{"word":"milk"}],"listHistory":[{"UUID":"…"}]}. The task,
     * latest-notes and shared-access boxes are not part of it, so they are not restored.
     */
    private void saveSearchState() {
        final SharedPreferences.Editor store = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        try {
            final JSONObject root = new JSONObject();
            root.put("in_title", titleCheckBox.isChecked());
            root.put("in_value", valueCheckBox.isChecked());
            root.put("in_tag", tagsCheckBox.isChecked());
            root.put("in_icons", iconsCheckBox.isChecked());
            root.put("in_iconName", iconName);
            root.put("in_loIcon", iconOperator);
            root.put("in_coincidence", coincidenceSpinner.getSelectedItemPosition());
            final JSONArray suggestions = new JSONArray();
            // Only the first 300 suggestions and the first 10 history ids are written; both lists
            // grow at the front, so these are the newest.
            final int suggestionSize = suggestionWords.size() > suggestionLimit ? suggestionLimit : suggestionWords.size();
            for (int i = 0; i < suggestionSize; i++) {
                final JSONObject item = new JSONObject();
                item.put("word", suggestionWords.get(i));
                suggestions.put(item);
            }
            root.put("suggestion", suggestions);
            final JSONArray history = new JSONArray();
            final int historySize = historyIds.size() > historyLimit ? historyLimit : historyIds.size();
            for (int i = 0; i < historySize; i++) {
                final JSONObject item = new JSONObject();
                item.put("UUID", historyIds.get(i));
                history.put(item);
            }
            root.put("listHistory", history);
            final String payload = root.toString();
            // Encrypted with the same derived key that loadSearchState uses, and the flag is set
            // to true, so the next load decrypts.
            final String payloadEncrypted = DesCipher.encrypt(payload, DesCipher.deriveKey("QwMWY3ZT"));
            store.putString(suggestionPrefKey, payloadEncrypted);
            store.putBoolean(cryptoPrefKey, true);
        } catch (final Exception ignored) {
            // Any failure wipes the whole preferences file, and the next load then finds no
            // payload and keeps its defaults.
            store.clear();
        }
        store.apply();
    }

    /**
     * Builds a new adapter over suggestionWords on each call and attaches it to the query box, so
     * the dropdown reflects reordering done by runSearch.
     */
    private void refreshSuggestions() {
        suggestionAdapter = new SuggestionAdapter(this, suggestionWords);
        suggestionAdapter.setOnSuggestionClickListener(new SuggestionAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(final String word) {
                // Removing a suggestion from the dropdown also deletes it from suggestionWords, so
                // the next save drops it. The query text is written back unchanged with the cursor
                // at its end.
                final String query = findText.getText().toString();
                suggestionWords.remove(word);
                suggestionAdapter.remove(word);
                findText.setText(query);
                findText.setSelection(query.length());
            }
        });
        findText.setAdapter(suggestionAdapter);
    }

    /**
     * The preview is 32 dp converted to pixels; for example, 480 dpi gives round(32 × 3) = 96 px.
     * If no bitmap can be made, the preview and name hide while the operator label stays visible.
     * An unchecked box or an empty name hides all three.
     */
    private void updateIconFilter() {
        if (iconsCheckBox.isChecked() && iconName.length() > 0) {
            final int size = Math.round(32 * (getResources().getDisplayMetrics().densityDpi / 160f));
            final Bitmap bitmap = IconHelper.createIconBitmap(this, iconName, "#008B8B", size, size);
            if (bitmap == null) {
                iconImage.setVisibility(View.GONE);
                iconSummaryText.setVisibility(View.GONE);
            } else {
                iconImage.setImageBitmap(bitmap);
                iconImage.setVisibility(View.VISIBLE);
                iconSummaryText.setText("(" + iconName + ")");
                iconSummaryText.setVisibility(View.VISIBLE);
            }
            iconSettingsText.setVisibility(View.VISIBLE);
            iconSettingsText.setText(iconOperator);
        } else {
            iconImage.setVisibility(View.GONE);
            iconSummaryText.setVisibility(View.GONE);
            iconSettingsText.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a selected note. Its keywords are sorted case-insensitively and cached in keywordList
     * on first use, so later calls show the same list even after another note is selected.
     */
    private void showKeywords() {
        if (NoteNavigator.previousNote == null) {
            return;
        }
        if (keywordList == null) {
            keywordList = NoteNavigator.previousNote.getKeywords();
            Collections.sort(keywordList, String.CASE_INSENSITIVE_ORDER);
        }
        if (keywordList.size() > 0) {
            final String[] keywordsArray = new String[keywordList.size()];
            for (int i = 0; i < keywordList.size(); i++) {
                keywordsArray[i] = keywordList.get(i);
            }
            KeywordSelectDialog.newInstance(keywordsArray).show(getFragmentManager(), "keywordSelect");
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the editor only for a selected note that is among the current results. Its id is moved
     * to the front of historyIds; for example, [b, a, c] becomes [a, b, c] when a is opened. The
     * intent carries no note id.
     */
    private void openEditor() {
        if (NoteNavigator.previousNote != null && foundNotes.contains(NoteNavigator.previousNote)) {
            // Move the opened note to the top of the history
            if (historyIds.contains(NoteNavigator.previousNote.getId())) {
                historyIds.remove(NoteNavigator.previousNote.getId());
            }
            historyIds.add(0, NoteNavigator.previousNote.getId());
            EditActivity.propertiesShown = false;
            final Intent intent = new Intent(FindActivity.this, EditActivity.class);
            intent.putExtra(AppUtils.storedStringA, AppUtils.storedStringD);
            startActivityForResult(intent, editRequestCode);
        } else {
            Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * iconPickPending is set before the launch, so the pause and resume around the picker do not
     * restore the icon fields from preferences over the picker's result.
     */
    private void pickIcon() {
        iconPickPending = true;
        final Intent intent = new Intent(this, IconNoteActivity.class);
        intent.putExtra(AppUtils.storedStringA, "IS");
        startActivityForResult(intent, iconRequestCode);
    }

    /**
     * Sharing needs a selected note among the results; ShareActivity is started without extras.
     */
    private void shareFoundNote() {
        if (NoteNavigator.previousNote != null && foundNotes.contains(NoteNavigator.previousNote)) {
            final Intent intent = new Intent(getBaseContext(), ShareActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The list is cleared first because parseSearchTerms ends with the tree walk that refills
     * foundNotes. Trimming, the adapter refresh and the suggestion update all depend on that walk
     * having run.
     */
    private void runSearch() {
        foundNotes.clear();
        if (valueTextView != null) {
            valueTextView.setText("");
        }
        parseSearchTerms();
        // With the latest-notes filter, matches are sorted in reverse DateComparator2 order and
        // cut to the first 100; for example, 250 matches become 100.
        if (lastNotesCheckBox.isChecked()) {
            Collections.sort(foundNotes, Collections.reverseOrder(new DateComparator2()));
            while (foundNotes.size() > 100) {
                foundNotes.remove(foundNotes.size() - 1);
            }
        }
        resultAdapter.notifyDataSetChanged();
        // A non-empty result folds the filter panel and hides both the keyboard and the dropdown,
        // so the list is visible; an empty result only shows a toast.
        if (foundNotes.size() > 0) {
            if (filtersContainer.getVisibility() == View.VISIBLE) {
                filtersContainer.setVisibility(View.GONE);
                filtersArrow.setImageResource(R.drawable.icon_arrow_right_drop_circle_outline);
            }
            findText.requestFocus();
            AppUtils.setKeyboardVisible(findText, false);
            findText.dismissDropDown();
        } else {
            Toast.makeText(FindActivity.this, R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
        }
        // A non-blank query that found notes moves to the front of the suggestions. For example,
        // [a, b, c] with query b becomes [b, a, c], a query at index 0 stays where it is, and a
        // new query is inserted at index 0.
        if (foundNotes.size() > 0 && findText.getText().toString().trim().length() > 0) {
            final String query = findText.getText().toString();
            final int index = suggestionWords.indexOf(query);
            if (index != -1) {
                if (index > 0) {
                    suggestionWords.remove(index);
                    suggestionWords.add(0, query);
                }
            } else {
                suggestionWords.add(0, query);
            }
            refreshSuggestions();
        }
    }

    // Splits the query into lower-case terms, each paired with the operator written before it
    private void parseSearchTerms() {
        searchTerms.clear();
        searchOperators.clear();
        final String input = findText.getText().toString();
        final int length = input.length();
        final String openBrace = "{";
        String termBuffer = "";
        String operatorBuffer = "";
        int index = 0;
        while (index < length) {
            final String character = input.substring(index, index + 1);
            // A brace that does not start one of the three operators is kept as ordinary text, so
            // "a{b" is one term.
            if (character.equals(openBrace)) {
                String matchedOperator = "";
                for (final String operator : operatorSymbols) {
                    if (index + operator.length() <= length
                            && input.substring(index, index + operator.length()).equals(operator)) {
                        matchedOperator = operator;
                        break;
                    }
                }
                if (matchedOperator.length() > 0) {
                    if (termBuffer.length() > 0) {
                        // A term written before any operator gets {OR}, which negateIfNot leaves
                        // unchanged. For example, "cat {AND} dog" yields terms [cat, dog] with
                        // operators [{OR}, {AND}], which means cat and dog.
                        if (searchOperators.size() == 0 && searchTerms.size() == 0 && operatorBuffer.length() == 0) {
                            operatorBuffer = operatorSymbols[1];
                        }
                        if (operatorBuffer.length() > 0) {
                            searchOperators.add(operatorBuffer);
                            searchTerms.add(termBuffer.trim().toLowerCase());
                            termBuffer = "";
                        }
                    }
                    // The operator text is skipped and remembered for the next term; for example,
                    // "{NOT}cat" yields the term cat under {NOT}, which selects notes that do not
                    // contain cat.
                    index += matchedOperator.length();
                    operatorBuffer = matchedOperator;
                    continue;
                }
            }
            termBuffer += character;
            index++;
        }
        // Text after the last operator becomes the final term, following the same first-term rule
        // as inside the loop.
        if (termBuffer.length() > 0) {
            if (searchOperators.size() == 0 && searchTerms.size() == 0 && operatorBuffer.length() == 0) {
                operatorBuffer = operatorSymbols[1];
            }
            if (operatorBuffer.length() > 0) {
                searchOperators.add(operatorBuffer);
                searchTerms.add(termBuffer.trim().toLowerCase());
            }
        }
        // Parsing always ends by walking the tree from the current note, so runSearch needs no
        // separate call to collect matches.
        collectMatches(null);
    }

    // Walks the note tree recursively and adds every note that passes the active filters
    private void collectMatches(final MyNote parentNote) {
        // Text terms count only when there is at least one term and at least one of title, value
        // or tags is chosen.
        boolean hasText = searchTerms.size() > 0;
        final boolean searchTitle = titleCheckBox.isChecked();
        final boolean searchValue = valueCheckBox.isChecked();
        final boolean searchTags = tagsCheckBox.isChecked();
        final boolean searchIcon = iconsCheckBox.isChecked();
        final boolean searchTasks = tasksCheckBox.isChecked();
        final boolean taskState = tasksValueCheckBox.isChecked();
        final boolean keepLatest = lastNotesCheckBox.isChecked();
        final boolean onlyShared = sharedAccessCheckBox.isChecked();
        if (!searchTitle && !searchValue && !searchTags) {
            hasText = false;
        }
        // With no filter active at all, nothing is added; the latest-notes box by itself counts as
        // a filter.
        if (!(hasText || searchIcon || searchTasks || keepLatest || onlyShared)) {
            return;
        }
        final int coincidenceMode = coincidenceSpinner.getSelectedItemPosition();
        // A null argument means the current note. Each child is tested before its own children are
        // walked, so foundNotes ends up in depth-first order.
        final MyNote root = (parentNote == null) ? MainApplication.getCurrentNote() : parentNote;
        for (final MyNote current : root.getChildren()) {
            boolean titleMatched = false;
            boolean valueMatched = false;
            boolean tagsMatched = false;
            boolean iconMatched = false;
            boolean taskMatched = false;
            boolean sharedMatched = false;
            boolean finalMatched = false;
            for (int i = 0; i < searchTerms.size(); i++) {
                final String term = searchTerms.get(i);
                final String operator = searchOperators.get(i);
                // When both title and value are searched, most modes test the joined text "title
                // value", so for a title "Shopping" and value "milk" the term "ping mi" matches.
                // Begin-text and end-text test each field on its own, so a match means either the
                // title or the value begins or ends with the term.
                if (searchTitle && searchValue && hasText) {
                    final boolean matched;
                    switch (coincidenceMode) {
                        case coincidenceAnyPos:
                        case coincidenceBeginWordPos:
                        case coincidenceEndWordPos:
                        case coincidencePhonePos:
                        case coincidenceDigitsPos:
                            matched = matchesTerm(current.getTitle() + " " + current.getValue(), term, coincidenceMode);
                            break;
                        case coincidenceBeginTextPos:
                        case coincidenceEndTextPos:
                            matched = matchesTerm(current.getTitle(), term, coincidenceMode)
                                    || matchesTerm(current.getValue(), term, coincidenceMode);
                            break;
                        default:
                            matched = false;
                            break;
                    }
                    // The first term sets the running result through negateIfNot, and each later
                    // term folds into it through applyOperator with its own operator.
                    titleMatched = (i == 0) ? negateIfNot(operator, matched) : applyOperator(titleMatched, operator, matched);
                } else {
                    // With only one of the two fields chosen, title and value keep separate
                    // running results, which are OR-ed together at the end.
                    if (searchTitle && hasText) {
                        boolean matched = false;
                        switch (coincidenceMode) {
                            case coincidenceAnyPos:
                            case coincidenceBeginTextPos:
                            case coincidenceBeginWordPos:
                            case coincidenceEndTextPos:
                            case coincidenceEndWordPos:
                            case coincidencePhonePos:
                            case coincidenceDigitsPos:
                                matched = matchesTerm(current.getTitle(), term, coincidenceMode);
                                break;
                            default:
                                break;
                        }
                        titleMatched = (i == 0) ? negateIfNot(operator, matched) : applyOperator(titleMatched, operator, matched);
                    }
                    if (searchValue && hasText) {
                        boolean matched = false;
                        switch (coincidenceMode) {
                            case coincidenceAnyPos:
                            case coincidenceBeginTextPos:
                            case coincidenceBeginWordPos:
                            case coincidenceEndTextPos:
                            case coincidenceEndWordPos:
                            case coincidencePhonePos:
                            case coincidenceDigitsPos:
                                matched = matchesTerm(current.getValue(), term, coincidenceMode);
                                break;
                            default:
                                break;
                        }
                        valueMatched = (i == 0) ? negateIfNot(operator, matched) : applyOperator(valueMatched, operator, matched);
                    }
                }
                // Tags are lower-cased, split on spaces and tested for containment regardless of
                // mode, so the tags "Work Home" match the term "hom". Notes without tags keep
                // tagsMatched false.
                if (searchTags && hasText && current.hasTags()) {
                    boolean matched = false;
                    final String tags = current.getTags().toLowerCase();
                    final String[] parts = tags.split(" ");
                    for (final String part : parts) {
                        if (part != null && part.trim().length() > 0) {
                            matched = part.trim().contains(term);
                            if (matched) {
                                break;
                            }
                        }
                    }
                    tagsMatched = (i == 0) ? negateIfNot(operator, matched) : applyOperator(tagsMatched, operator, matched);
                }
            }
            // The shared filter matches notes whose isProtected() is true.
            sharedMatched = onlyShared && current.isProtected();
            if (searchIcon && iconName.length() > 0 && current.hasIcon()) {
                final ArrayList<String> icons = current.getIcons();
                // An icon match needs an icon list of exactly two entries whose first entry equals
                // the chosen icon name.
                iconMatched = (icons != null && icons.size() == 2 && icons.get(0).equals(iconName));
            }
            if (searchTasks) {
                final MyNote parent = current.getParent();
                // A task match needs a parent folder that is a task list and a completion state
                // equal to the state checkbox.
                if (parent != null && parent.isFolderListOfTasks() && current.isTaskCompleted() == taskState) {
                    taskMatched = true;
                }
            }
            // With text terms, any field match counts and is then joined to the icon result by
            // iconOperator; for example, with {NOT} the note must match the text and not carry the
            // icon. The task filter can only remove matches here.
            if (hasText) {
                finalMatched = titleMatched || valueMatched || tagsMatched;
                if (searchIcon) {
                    finalMatched = applyOperator(finalMatched, iconOperator, iconMatched);
                }
                if (searchTasks) {
                    finalMatched = (taskMatched) ? finalMatched : false;
                }
            } else {
                // Without text, the icon filter looks only at notes that carry some icon, so {NOT}
                // finds notes whose icon differs. Task and shared matches are added as
                // alternatives.
                if (searchIcon && current.hasIcon()) {
                    finalMatched = negateIfNot(iconOperator, iconMatched);
                }
                if (searchTasks) {
                    finalMatched = (taskMatched) ? true : finalMatched;
                }
            }
            if (onlyShared) {
                finalMatched = (sharedMatched) ? true : finalMatched;
            }
            // When latest-notes is the only active filter, every note matches, and runSearch later
            // keeps the 100 at the front after sorting.
            if (keepLatest && !hasText && !onlyShared && !searchIcon && !searchTasks) {
                finalMatched = true;
            }
            if (finalMatched) {
                foundNotes.add(current);
            }
            // Recursion happens for every child whether or not it matched, so matching descendants
            // of non-matching notes are still found.
            collectMatches(current);
        }
    }

    // Compares the term with the whole text, its words or its phone numbers, depending on the coincidence mode
    private boolean matchesTerm(final String text, final String term, final int coincidenceMode) {
        // Empty or null text or term never matches. Text is trimmed and lower-cased, and the term
        // is lower-cased, so matching ignores case. Splitting follows the spinner's current
        // position and comparison follows the mode argument; collectMatches passes the spinner
        // position, so the two agree.
        if (text == null || term == null || text.length() == 0 || term.length() == 0) {
            return false;
        }
        boolean matched = false;
        String haystack = text.trim().toLowerCase();
        final String needle = term.toLowerCase();
        String[] segments;

        if (coincidenceSpinner.getSelectedItemPosition() == coincidenceBeginWordPos
                || coincidenceSpinner.getSelectedItemPosition() == coincidenceEndWordPos
                || coincidenceSpinner.getSelectedItemPosition() == coincidenceDigitsPos) {
            // In word modes, spaces and carriage returns become newlines before splitting; for
            // example, "Call Bob\n\nat 5" gives [call, bob, at, 5], and begin-word with "bo"
            // matches bob. Tabs are not treated as separators.
            haystack = haystack.replace(" ", "\n").replace("\r", "\n").replaceAll("\n+", "\n");
            segments = haystack.split("\n");
        } else if (coincidenceSpinner.getSelectedItemPosition() == coincidencePhonePos) {
            final ArrayList<String> phones = new ArrayList<>();
            // Phone mode keeps only the digits of each number that AppUtils.matchPhone finds, so a
            // term containing separators, such as "555-12", cannot match "5551234", while "55512"
            // can. Text without a phone number gives no segments and no match.
            final Matcher matcher = AppUtils.matchPhone(haystack);
            while (matcher.find()) {
                final String phone = matcher.group();
                phones.add(phone.replaceAll("\\D", ""));
            }
            if (phones.size() > 0) {
                segments = new String[phones.size()];
                for (int i = 0; i < phones.size(); i++) {
                    segments[i] = phones.get(i);
                }
            } else {
                segments = new String[0];
            }
        } else {
            segments = new String[1];
            segments[0] = haystack;
        }

        // Blank segments are skipped, and the loop stops at the first segment that matches.
        for (String segment : segments) {
            segment = segment.trim();
            if (segment.length() == 0) {
                continue;
            }
            switch (coincidenceMode) {
                case coincidenceAnyPos:
                case coincidencePhonePos:
                    matched = segment.contains(needle);
                    break;
                case coincidenceBeginTextPos:
                case coincidenceBeginWordPos:
                    matched = segment.startsWith(needle);
                    break;
                case coincidenceEndTextPos:
                case coincidenceEndWordPos:
                    matched = segment.endsWith(needle);
                    break;
                case coincidenceDigitsPos:
                    // Digits mode joins the digits of a single word, so "a1b2c3" becomes "123" and
                    // the term "23" matches it; digits from different words are never joined.
                    char[] chars = segment.toCharArray();
                    String digits = "";
                    for (int i = 0; i < chars.length; i++) {
                        if (chars[i] >= '0' && chars[i] <= '9') {
                            digits += chars[i];
                        }
                    }
                    matched = digits.contains(needle);
                    break;
                default:
                    break;
            }
            if (matched) {
                break;
            }
        }
        return matched;
    }

    /**
     * Combines a running result with the next match: {AND} needs both, {NOT} keeps the running
     * result only when the new term did not match, and anything else is OR. For example, true with
     * {NOT} and a match gives false.
     */
    private boolean applyOperator(final boolean previous, final String operator, final boolean matched) {
        if (operator.equals(operatorSymbols[0])) {
            return previous && matched;
        }
        if (operator.equals(operatorSymbols[2])) {
            return previous && !matched;
        }
        return previous || matched;
    }

    /**
     * Used for the first term, where there is no running result yet: {NOT} inverts the match and
     * every other operator passes it through.
     */
    private boolean negateIfNot(final String operator, final boolean matched) {
        if (operator.equals(operatorSymbols[2])) {
            return !matched;
        }
        return matched;
    }

    private void updateSelectionCount() {
        // The toolbar label shows the number of checked notes, or nothing when none are checked.
        if (NoteNavigator.checkedIds.size() > 0) {
            toolbar.setLabelText(menuSelectionCountId, Integer.toString(NoteNavigator.checkedIds.size()));
        } else {
            toolbar.setLabelText(menuSelectionCountId, "");
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // The header reads NoteNavigator.previousNote, so the menu must only be opened after a row
        // has been selected, which the long-press handler does first.
        menu.setHeaderTitle(NoteNavigator.previousNote.getShortTitle());
        menu.add(0, contextOpenId, 0, R.string.action_context_open);
        menu.add(0, contextGotoId, 0, R.string.word_goto);
        menu.add(0, contextSelectId, 0, R.string.action_word_select_copy_move);
    }

    private void showOperatorMenu(final View anchor) {
        // The chosen operator is inserted at the cursor and the cursor moves past it; for example,
        // "catdog" with the cursor at 3 becomes "cat{AND}dog" with the cursor at 8.
        final PopupMenu popupMenu = new PopupMenu(this, anchor);
        final Menu items = popupMenu.getMenu();
        for (final String symbol : operatorSymbols) {
            items.add(symbol);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                final int cursor = findText.getSelectionEnd();
                final String text = findText.getText().toString();
                final String start = text.substring(0, cursor);
                final String end = text.substring(cursor, text.length());
                final String updated = start + item.getTitle() + end;
                findText.setText(updated);
                findText.setSelection(cursor + item.getTitle().length());
                return true;
            }
        });
        popupMenu.show();
    }

    private void showTagMenu(final View anchor) {
        // All words come from MyNote.getAllWords once and are cached; picking one inserts it at
        // the cursor just like the operator menu.
        if (tagList == null) {
            tagList = MyNote.getAllWords();
        }
        if (tagList.size() > 0) {
            final PopupMenu popupMenu = new PopupMenu(this, anchor);
            final Menu items = popupMenu.getMenu();
            for (final String tag : tagList) {
                items.add(tag);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    final int cursor = findText.getSelectionEnd();
                    final String text = findText.getText().toString();
                    final String start = text.substring(0, cursor);
                    final String end = text.substring(cursor, text.length());
                    final String updated = start + item.getTitle() + end;
                    findText.setText(updated);
                    findText.setSelection(cursor + item.getTitle().length());
                    return true;
                }
            });
            popupMenu.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Blank or null phrases are ignored, and otherwise the phrase goes in at the cursor.
     * VoiceSelectDialog calls this and then runs the search.
     */
    private void insertPhrase(final String phrase) {
        if (phrase == null) {
            return;
        }
        if (phrase.trim().length() == 0) {
            return;
        }
        final int cursor = findText.getSelectionEnd();
        final String text = findText.getText().toString();
        final String start = text.substring(0, cursor);
        final String end = text.substring(cursor, text.length());
        final String updated = start + phrase + end;
        findText.setText(updated);
        findText.setSelection(cursor + phrase.length());
    }

    /**
     * Same insertion as insertPhrase, used by KeywordSelectDialog; no search follows.
     */
    private void insertPhraseAtCursor(final String phrase) {
        if (phrase == null) {
            return;
        }
        if (phrase.trim().length() == 0) {
            return;
        }
        final int cursor = findText.getSelectionEnd();
        final String text = findText.getText().toString();
        final String start = text.substring(0, cursor);
        final String end = text.substring(cursor, text.length());
        final String updated = start + phrase + end;
        findText.setText(updated);
        findText.setSelection(cursor + phrase.length());
    }

    /**
     * Returns whether the password check interval has elapsed. Only when open is true, the
     * interval has elapsed and no password screen is already showing does it launch MyPassword,
     * and the static passwordActive flag stops a second launch.
     */
    private boolean checkPassword(final boolean open) {
        boolean hasTimeout = AppUtils.isCheckIntervalElapsed();
        if (open && hasTimeout && !MyPassword.passwordActive) {
            final Intent intent = new Intent(this, MyPassword.class);
            intent.putExtra("passwordVariant", MyPassword.VARIANT_TIMEOUT);
            intent.putExtra("passwordHintResId", R.string.word_enter_password);
            startActivityForResult(intent, passwordRequestCode);
            MyPassword.passwordActive = true;
        }
        return hasTimeout;
    }

    private void showProgress(final String message) {
        // No dialog is created once syncAttempts is above zero, so the second sync pass started by
        // onSyncFinished does not open another progress dialog.
        if (CloudSync.syncAttempts > 0) {
            return;
        }
        progressDialog = new ProgressDialog(FindActivity.this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Restarts the sync until CloudSync reports it done. Pending notes then get their protected
     * flag cleared and sort sequence 3, the counters are reset with syncAttempts set to 1, and a
     * second pass runs. Only after that is the dialog dismissed. The catch also absorbs dismiss()
     * when no dialog was ever created.
     */
    private void onSyncFinished(final String message) {
        try {
            if (!CloudSync.isSyncDone()) {
                startSync();
                return;
            }
            if (CloudSync.pendingNotes.size() > 0) {
                for (final MyNote note : CloudSync.pendingNotes) {
                    note.setProtectedFlag(false);
                    note.setSortSequence(3);
                }
                CloudSync.syncAttempts = 1;
                CloudSync.updatedCount = 0;
                CloudSync.pendingNotes = new ArrayList<>();
                startSync();
                return;
            }
            progressDialog.dismiss();
        } catch (final Exception ignored) {
        }
        // An empty message shows no toast; the rows are redrawn in every case, since a sync can
        // change the notes they show.
        if (!message.isEmpty()) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        resultAdapter.notifyDataSetChanged();
    }

    private void startSync() {
        // Progress and result callbacks from CloudSync are routed to showProgress and
        // onSyncFinished, which may call this method again for further passes.
        final CloudSync sync = CloudSync.getInstance(FindActivity.this.getApplicationContext());
        sync.syncNotes(new CloudSync.StatusCallback() {
            @Override
            public void showProgress(final String status) {
                FindActivity.this.showProgress(status);
            }

            @Override
            public void showResult(final String message) {
                FindActivity.this.onSyncFinished(message);
            }
        });
    }

    /**
     * Marks every current result as checked and refreshes the count and rows; with no results it
     * only shows a toast.
     */
    private void selectAllFoundNotes() {
        if (foundNotes.size() == 0) {
            Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
        } else {
            for (final MyNote note : foundNotes) {
                NoteNavigator.markChecked(note);
            }
            updateSelectionCount();
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setTextSize(final int position) {
        if (valueTextView != null) {
            final MyNote selected = foundNotes.get(position);
            valueTextView.setText(selected.getValue());
        }
    }

    @Override
    public void setTextColor2(final int position) {
        final MyNote selected = foundNotes.get(position);
        if (NoteNavigator.checkedIds.contains(selected.getId())) {
            NoteNavigator.unmarkChecked(selected);
        } else {
            NoteNavigator.markChecked(selected);
        }
        resultAdapter.notifyItemChanged(position);
        updateSelectionCount();
    }

    @Override
    public void setIconSize(final int position) {
    }

    @Override
    public void setPadding(final int position) {
        final MyNote selected = foundNotes.get(position);
        final String[] links = selected.findLinks();
        if (links.length > 0) {
            NoteNavigator.pendingTitle = selected.getId();
            NoteNavigator.pendingBody = "";
            ActionItemsDialog.newInstance(selected.getShortTitle(), links).show(getSupportFragmentManager(), "urlSelect");
        } else {
            NoteNavigator.pendingTitle = "";
            NoteNavigator.pendingBody = "";
        }
    }

    @Override
    public void setMargin(final int position) {
    }

    @Override
    public void setIndent(final int position) {
    }

    @Override
    public void setRange(final int start, final int end) {
    }

    @Override
    public void onItemAction(final String title) {
    }

    /**
     * The phrases travel in the fragment arguments, so the dialog can be rebuilt from them after
     * recreation. Tapping a phrase inserts it at the cursor and starts a search.
     */
    public static class VoiceSelectDialog extends DialogFragment {
        private String[] items;

        public static VoiceSelectDialog newInstance(final String[] suggestions) {
            final VoiceSelectDialog dialog = new VoiceSelectDialog();
            final Bundle parameters = new Bundle();
            parameters.putStringArray("items", suggestions);
            dialog.setArguments(parameters);
            return dialog;
        }

        @Override
        @SuppressLint("RestrictedApi")
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            items = getArguments().getStringArray("items");
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // With no phrases, an empty dialog is returned instead of a list.
            if (items == null || items.length == 0) {
                return builder.create();
            }
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final String selected = items[which];
                    ((FindActivity) getActivity()).insertPhrase(selected);
                    ((FindActivity) getActivity()).runSearch();
                }
            });
            final AlertDialog alertDialog = builder.create();
            // From API 21 on, the dim behind the dialog is removed; the divider and background
            // follow the light or dark theme.
            if (Build.VERSION.SDK_INT >= 21 && alertDialog.getWindow() != null) {
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            final ListView listView = alertDialog.getListView();
            if (!MainApplication.getDataStore().isLightTheme()) {
                listView.setDivider(ContextCompat.getDrawable(builder.getContext(), R.color.gray_color_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_dark);
            } else {
                listView.setDivider(ContextCompat.getDrawable(builder.getContext(), R.color.reminderView_DateEvent_background_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_light);
            }
            listView.setDividerHeight(AppUtils.dpToPx(1));
            return alertDialog;
        }
    }

    /**
     * Built from the same arguments as VoiceSelectDialog, but a chosen keyword is only inserted at
     * the cursor and no search runs.
     */
    public static class KeywordSelectDialog extends DialogFragment {
        private String[] items;

        public static KeywordSelectDialog newInstance(final String[] keywords) {
            final KeywordSelectDialog dialog = new KeywordSelectDialog();
            final Bundle parameters = new Bundle();
            parameters.putStringArray("items", keywords);
            dialog.setArguments(parameters);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            items = getArguments().getStringArray("items");
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final String selected = items[which];
                    ((FindActivity) getActivity()).insertPhraseAtCursor(selected);
                }
            });
            final AlertDialog alertDialog = builder.create();
            if (Build.VERSION.SDK_INT >= 21 && alertDialog.getWindow() != null) {
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            final ListView listView = alertDialog.getListView();
            if (!MainApplication.getDataStore().isLightTheme()) {
                listView.setDivider(ContextCompat.getDrawable(builder.getContext(), R.color.gray_color_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_dark);
            } else {
                listView.setDivider(ContextCompat.getDrawable(builder.getContext(), R.color.reminderView_DateEvent_background_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_light);
            }
            listView.setDividerHeight(AppUtils.dpToPx(1));
            return alertDialog;
        }
    }
}
