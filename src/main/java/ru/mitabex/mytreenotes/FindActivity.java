/*
 * Runs a note search screen over the whole note tree. A typed query is split by parseQuery into
 * lowercase terms joined by {AND}, {OR} or {NOT}, and filterNotes then walks the tree depth first,
 * appending matches to foundNotes, which the list adapter shares. Taps and menus on the list set
 * NoteSelection.currentNote and the selected-id set, which the edit, share, group and context
 * actions read. Filter checkboxes, the chosen icon and operator, the search history and the
 * recently opened note ids are saved to a preference store in onPause and reloaded in onResume.
 * The picker and voice results arrive in onActivityResult before onResume runs.
 */
package ru.mitabex.mytreenotes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.mitabex.mytreenotes.analytics.Analytics;
import ru.mitabex.mytreenotes.toolbar.ActionToolbar;
import ru.mitabex.mytreenotes.data.settings.AppSettings;
import ru.mitabex.mytreenotes.security.crypto.CryptoUtil;
import ru.mitabex.mytreenotes.ui.groupSettings.GroupSettingsActivity;
import ru.mitabex.mytreenotes.ui.iconNote.IconNoteActivity;
import ru.mitabex.mytreenotes.ui.share.ShareActivity;

public class FindActivity extends AppCompatActivity

{
	/**
	 * Set when the icon picker is opened or cancelled, so that the next loadSearchState in
	 * onResume keeps the icon fields just set by onActivityResult instead of overwriting them with
	 * the values saved in onPause; onResume resets it afterwards.
	 */
	private static boolean iconChanged = false;
	
	/**
	 * Taken from the application in the constructor, so theme, toolbar position, icon size, text
	 * size and repeat-tap editing are read from one shared settings object.
	 */
	private final AppSettings settings;
	private ActionToolbar toolbar;
	private AutoCompleteTextView findText;
	private NoteListAdapter noteAdapter;
	private SuggestionAdapter suggestionAdapter;

	private ListView listView;
	private TextView valueText;

	private CheckBox byTitleCheck;
	private CheckBox byValueCheck;
	private CheckBox byTagsCheck;

	private CheckBox byIconsCheck;
	private ImageView iconImage;
	private TextView iconSummary;
	private TextView iconSettingsText;

	private CheckBox byTasksCheck;
	private CheckBox byTasksValueCheck;
	
	private LinearLayout filtersLayout;
	private AppCompatImageView historyButton;

	private LinearLayout filtersToggle;
	private AppCompatImageView filtersArrow;

	private View splitterLine;
	private LinearLayout splitter;

	private SwitchCompat coincidenceSwitch;
	private TextView coincidenceText;
	
	/**
	 * Name of the icon the icon filter matches against; empty means no icon has been picked, and
	 * both filterNotes and updateIconFilter then ignore the icon filter.
	 */
	private String iconName = "";
	/**
	 * Operator that combines the icon match with the text match; it must be one of the logicalOps
	 * strings because applyOperator and filterNotes compare it by value.
	 */
	private String iconOperator = "{AND}";

	/**
	 * The adapter is built on this same list object, so every search only has to clear or fill it
	 * and call notifyDataSetChanged.
	 */
	private final ArrayList<MyNote> foundNotes = new ArrayList<>(); // find result list

	/**
	 * Kept newest first: runSearch moves each query that found notes to index 0, so the 300-entry
	 * save limit drops the oldest ones.
	 */
	private final ArrayList<String> suggestions = new ArrayList<>(); // search history words (up to 300 saved)
	/**
	 * Newest first as well, since editSelectedNote inserts each opened id at index 0; when a
	 * search finds nothing, onResume lists these notes.
	 */
	private final ArrayList<String> historyIds = new ArrayList<>(); // recently opened notes (up to 10 saved)
	/**
	 * Both stay null until first use, then hold a cached list for the rest of the activity's life:
	 * keywords come from the current note in showKeywords and tags from the whole tree in
	 * showTagPicker.
	 */
	private ArrayList<String> keywords = null;
	private ArrayList<String> tags = null;

	/**
	 * Parallel lists filled by parseQuery: queryOps.get(i) is the operator that joins
	 * queryTerms.get(i) to the result built from the terms before it.
	 */
	private final ArrayList<String> queryTerms = new ArrayList<>();
	private final ArrayList<String> queryOps = new ArrayList<>();
	/**
	 * The order matters: parseQuery tries these in this order when it meets a brace, and both
	 * operator popups list them in this order.
	 */
	private final String[] logicalOps = new String[] { "{AND}", "{OR}", "{NOT}" };

	/**
	 * Settings are read here rather than in onCreate, so the field is set even when onCreate skips
	 * building the screen.
	 */
	public FindActivity() {
		this.settings = MainApplication.getSettings();
	}

    @SuppressLint("RestrictedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // All view setup happens only when the app is not exiting and not locked; otherwise the
        // view fields stay null, which is why onPause checks byTitleCheck before saving.
        if (!AppUtils.isAppExiting() && !AppUtils.checkLocked(this)) {

            // Default preferences hold the saved splitter position read further down.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            /* Theme */
            setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
            // Portrait and landscape use different layouts; later null checks on the splitter and
            // value text let the same code run when a layout lacks those views.
            int oriental = getResources().getConfiguration().orientation;
            if (oriental == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(R.layout.activity_find);
            } else {
                setContentView(R.layout.activity_find_h);
            }
            // The label follows the theme so it stays readable on light and dark backgrounds.
            coincidenceText = (TextView) this.findViewById(R.id.textviewFindCoincidence);
            if (!settings.isLightTheme()) {
                coincidenceText.setTextColor(ContextCompat.getColor(this, R.color.white_color));
            } else {
                coincidenceText.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            }
            // A tap on the label forwards to the switch, so the label acts as part of the control.
            coincidenceText.setOnClickListener(new View.OnClickListener() {
                /*
                 * (non-Javadoc)
                 *
                 * @see android.view.View.OnClickListener#onClick(android.view.View)
                 */
                @Override
                public void onClick(View v) {
                    FindActivity.this.coincidenceSwitch.performClick();
                }
            });
            coincidenceSwitch = (SwitchCompat) this.findViewById(R.id.switchFindCoincidence);
            // The switch picks the text-matching mode read by filterNotes: checked means a term
            // may appear anywhere, unchecked means the trimmed title or value must start with it.
            coincidenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                /*
                 * (non-Javadoc)
                 *
                 * @see android.widget.CompoundButton.
                 * OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton,
                 * boolean)
                 */
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (FindActivity.this.coincidenceSwitch.isChecked()) {
                        FindActivity.this.coincidenceText
                                .setText(FindActivity.this.getResources().getText(R.string.find_any_coincidence).toString());
                    } else {
                        FindActivity.this.coincidenceText.setText(FindActivity.this.getResources().getText(R.string.find_coincidence_with_beginning).toString());
                    }
                }
            });

            /* filter layout hide/show */
            filtersLayout = (LinearLayout) this.findViewById(R.id.find_filtersShowHideLinearLayout);
            filtersArrow = (AppCompatImageView) this.findViewById(R.id.find_filtersImage);
            filtersToggle = (LinearLayout) this.findViewById(R.id.find_filtersShowHideClickLinearLayout);
            // Toggles the filter panel and swaps the arrow so the icon shows whether the panel is
            // open.
            filtersToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filtersLayout.getVisibility() == View.VISIBLE) {
                        filtersLayout.setVisibility(View.GONE);
                        filtersArrow.setImageResource(R.drawable.icon_arrow_right_drop_circle_outline);
                    } else {
                        filtersLayout.setVisibility(View.VISIBLE);
                        filtersArrow.setImageResource(R.drawable.icon_arrow_down_drop_circle_outline);
                    }
                }
            });

            /* history */
            historyButton = (AppCompatImageView) this.findViewById(R.id.find_filtersImageHishory);
            // Hides the keyboard first so the whole history dropdown of the search field is
            // visible.
            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.setKeyboardVisible(findText, false);
                    findText.showDropDown();
                }
            });

            /* Setup ActionBar */
            this.toolbar = new ActionToolbar(this);
            // The toolbar is built in code; each button carries a numeric id that
            // toolbarMenuListener and toolbarScrollListener switch on.
            this.toolbar.setLargeIcon(settings.isLargeIcons());
            // Marks the find button (id 1040) with the toolbar's glow id.
            this.toolbar.setButtonGlowId(1040);
            this.toolbar.setOnMenuItemClickListener(this.toolbarMenuListener);
            this.toolbar.setOnScrollToolbarMenuShowListener(this.toolbarScrollListener);

            /* Close button and selection counter */
            this.toolbar.addNavigationButton(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);
            // Button 1010 is the selected-notes counter; it starts with the current count, or
            // empty when nothing is selected, and updateSelectionBadge keeps it current.
            if (NoteSelection.selectedIds.size() > 0) {
                this.toolbar.addTextButton(1010, Integer.toString(NoteSelection.selectedIds.size()), 1);
            } else {
                this.toolbar.addTextButton(1010, "", 1);
            }
            // menu
            this.toolbar.addActionButton(1060, R.drawable.icon_tag, R.string.editactivity_tags_title);
            // These action buttons are always shown; the addScrollMenuItem entries below go into
            // the toolbar's scrolling menu.
            this.toolbar.addActionButton(1020, R.drawable.icon_keywords, R.string.word_keywords);
            this.toolbar.addActionButton(1030, R.drawable.icon_lead_pencil, R.string.word_edit);
            this.toolbar.addActionButton(1040, R.drawable.icon_magnify, R.string.word_find);

            // scrolling
            this.toolbar.addScrollMenuItem(1070, R.drawable.icon_share, R.string.word_share);
            // Item 1050 is the only scroll item whose title changes, in toolbarScrollListener,
            // depending on whether any notes are selected.
            this.toolbar.addScrollMenuItem(1050, R.drawable.icon_select_copy_move, R.string.action_word_select_copy_move);
            this.toolbar.addScrollMenuItem(1080, R.drawable.icon_contrast, R.string.find_add_logical_operator);
            this.toolbar.addScrollMenuItem(1100, R.drawable.icon_brush, R.string.word_group_operations);
            this.toolbar.addScrollMenuItem(1090, R.drawable.icon_check_all, R.string.text_check_all);

            // Set actbar up Activity
            Toolbar tb = new Toolbar(this);
            // The height is 48 dp converted to pixels: at 480 dpi, 48 times 480/160 gives 144 px.
            tb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Math.round(48.0F * (getResources().getDisplayMetrics().densityDpi / 160.0F))));
            LinearLayout ll = (LinearLayout) this.findViewById(R.id.LinearLayoutFindActivity);
            // The settings decide whether the bar goes below the content (appended last) or above
            // it (inserted at index 0).
            if (settings.isToolbarAtBottom()) {
                ll.addView(tb);
            } else {
                ll.addView(tb, 0);
            }
            // The platform Toolbar becomes the support action bar, and the custom ActionToolbar is
            // placed inside it as its only content.
            this.setSupportActionBar(tb);
            ActionBar ab = this.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowHomeEnabled(false);
                ab.setDisplayShowCustomEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
                ab.setCustomView(this.toolbar);
                Toolbar.LayoutParams param = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
                this.toolbar.setLayoutParams(param);
                // Removing the parent's padding and content insets lets the custom toolbar fill
                // the full bar width.
                Toolbar parent = (Toolbar) ab.getCustomView().getParent();
                parent.setPadding(0, 0, 0, 0);
                parent.setContentInsetsAbsolute(0, 0);
            }

            /* top filter */
            this.findText = (AutoCompleteTextView) this.findViewById(R.id.etFindText);
            // Enter starts a search and is consumed; every other key returns false so normal
            // typing still reaches the field.
            this.findText.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean rv = false;
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        FindActivity.this.findText.requestFocus();
                        FindActivity.this.runSearch();
                        rv = true;
                    }
                    return rv;
                }
            });
            // Picking a history entry from the dropdown puts it in the field and searches for it
            // at once.
            this.findText.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FindActivity.this.runSearch();
                }
            });
            // The title and value listeners share one rule: the match-mode switch and its label
            // are shown only while title or value search is on, because only those two use it;
            // tags always use substring matching.
            this.byTitleCheck = (CheckBox) this.findViewById(R.id.cbFindByTitle);
            this.byTitleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean flag = false;
                    if ((FindActivity.this.byTitleCheck.isChecked()) || (FindActivity.this.byValueCheck.isChecked())) {
                        flag = true;
                    }
                    if (flag) {
                        FindActivity.this.coincidenceSwitch.setVisibility(View.VISIBLE);
                        FindActivity.this.coincidenceText.setVisibility(View.VISIBLE);
                    } else {
                        FindActivity.this.coincidenceSwitch.setVisibility(View.GONE);
                        FindActivity.this.coincidenceText.setVisibility(View.GONE);
                    }
                }
            });
            this.byValueCheck = (CheckBox) this.findViewById(R.id.cbFindByValue);
            this.byValueCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean flag = false;
                    if ((FindActivity.this.byTitleCheck.isChecked()) || (FindActivity.this.byValueCheck.isChecked())) {
                        flag = true;
                    }
                    if (flag) {
                        FindActivity.this.coincidenceSwitch.setVisibility(View.VISIBLE);
                        FindActivity.this.coincidenceText.setVisibility(View.VISIBLE);
                    } else {
                        FindActivity.this.coincidenceSwitch.setVisibility(View.GONE);
                        FindActivity.this.coincidenceText.setVisibility(View.GONE);
                    }
                }
            });
            // The tags box has no listener; filterNotes reads its state directly.
            this.byTagsCheck = (CheckBox) this.findViewById(R.id.cbFindByTags);
            this.iconImage = (ImageView) this.findViewById(R.id.findByIcons_imageview);
            // Tapping the icon preview or its caption reopens the picker to change the icon.
            this.iconImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickIcon();
                }
            });
            this.iconSummary = (TextView) this.findViewById(R.id.findByIcons_textview_image_summary);
            this.iconSummary.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickIcon();
                }
            });
            // Checking the icon filter with no icon chosen opens the picker first; any other click
            // only refreshes the preview.
            this.byIconsCheck = (CheckBox) this.findViewById(R.id.cbFindByIcons);
            this.byIconsCheck.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (byIconsCheck.isChecked() && iconName.length() == 0) {
                        pickIcon();
                    } else {
                        updateIconFilter();
                    }
                }
            });
            this.iconSettingsText = (TextView) this.findViewById(R.id.find_filtersTextViewSettingsByIcons);
            // Lets the user choose how the icon match combines with the text match; the chosen
            // title is stored as iconOperator and shown on this label by updateIconFilter.
            this.iconSettingsText.setOnClickListener(new View.OnClickListener() {
                /*
                 * (non-Javadoc)
                 *
                 * @see android.view.View.OnClickListener#onClick(android.view.View)
                 */
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(v.getContext(), FindActivity.this.byIconsCheck);
                    Menu menu = popup.getMenu();
                    for (String name : logicalOps) {
                        menu.add(name);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        /*
                         * (non-Javadoc)
                         *
                         * @see android.widget.PopupMenu.OnMenuItemClickListener#
                         * onMenuItemClick(android.view.MenuItem)
                         */
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            FindActivity.this.iconOperator = item.getTitle().toString();
                            updateIconFilter();
                            return true;
                        }
                    });
                    popup.show();
                }
            });
            this.byTasksValueCheck = (CheckBox) this.findViewById(R.id.cbFindByTasksValue);
            this.byTasksCheck = (CheckBox) this.findViewById(R.id.cbFindByTasks);
            // The done/not-done option only means something for task search, so it is unchecked
            // and disabled when task search is turned off.
            this.byTasksCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                /*
                 * (non-Javadoc)
                 *
                 * @see android.widget.CompoundButton.
                 * OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton,
                 * boolean)
                 */
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        FindActivity.this.byTasksValueCheck.setEnabled(true);
                    } else {
                        FindActivity.this.byTasksValueCheck.setChecked(false);
                        FindActivity.this.byTasksValueCheck.setEnabled(false);
                    }
                }
            });

            /* Notes list */
            this.valueText = (TextView) this.findViewById(R.id.textViewValue);
            // valueText may be null when the current layout has no note-value panel.
            this.listView = (ListView) this.findViewById(R.id.listViewFind);
            this.registerForContextMenu(this.listView);
            // Consuming the long click keeps the list from opening the context menu on its own;
            // the swipe listener's onLongPress sets the current note first and then opens it.
            this.listView.setOnItemLongClickListener(new OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return true;
                }
            });
            this.splitterLine = this.findViewById(R.id.lvSplitterLine);
            this.splitter = (LinearLayout) this.findViewById(R.id.lvSplitter);
            // All three views exist only in a layout with a side panel; with them present the list
            // width is restored and made draggable.
            if ((this.splitter != null) && (this.splitterLine != null) && (this.listView != null)) {
                ViewGroup.LayoutParams params = this.listView.getLayoutParams();
                int defWidth = getResources().getDisplayMetrics().widthPixels / 2;
                // Falls back to half the screen width when no position has been saved, e.g. 540 px
                // on a 1080 px wide screen.
                params.width = prefs.getInt("lvFindSplitterPosition", defWidth);
                this.listView.requestLayout();
                // Returning true for every event keeps this view receiving the whole drag
                // sequence; the drag highlights the splitter and saves the final width when the
                // finger lifts.
                this.splitter.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                FindActivity.this.splitter.setBackgroundResource(R.color.lv_splitter_move);
                                FindActivity.this.splitterLine.setBackgroundResource(R.color.lv_splitter_move_line);
                                break;
                            case MotionEvent.ACTION_UP:
                                SharedPreferences defaultSharedPreferences = PreferenceManager
                                        .getDefaultSharedPreferences(FindActivity.this.getBaseContext());
                                defaultSharedPreferences.edit()
                                        .putInt("lvFindSplitterPosition", FindActivity.this.listView.getLayoutParams().width).apply();
                                FindActivity.this.splitter.setBackgroundResource(R.color.lv_splitter_background);
                                FindActivity.this.splitterLine.setBackgroundResource(R.color.lv_splitter_background_line);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // The new width is the finger's x minus the splitter's width,
                                // applied only while x exceeds that width so it stays positive: x
                                // 600 with a 24 px splitter gives 576.
                                if (event.getRawX() > FindActivity.this.splitter.getWidth()) {
                                    FindActivity.this.listView.getLayoutParams().width = ((int) event.getRawX())
                                            - FindActivity.this.splitter.getWidth();
                                }
                                FindActivity.this.listView.requestLayout();
                                break;
                        }
                        return true;
                    }
                });
            }

            // The adapter reads foundNotes directly; the meaning of the third argument lives in
            // NoteListAdapter.
            this.noteAdapter = new NoteListAdapter(this, foundNotes, 10);
            // With a value panel present, the adapter hands it the text and color of the note it
            // binds, in the configured text size.
            if (this.valueText != null) {
                this.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getNoteTextSize());
                this.noteAdapter.setValueBinder(new NoteListAdapter.NoteTextBinder() {

                    @Override
                    public void bindValue(MyNote note, int txtcolor) {
                        FindActivity.this.valueText.setText(note.getValue());
                        FindActivity.this.valueText.setTextColor(txtcolor);
                    }
                });
            }
            // A click on a note's selection control toggles its id in the selected set, then
            // refreshes the counter and the list.
            this.noteAdapter.setOnNoteClickListener(new NoteListAdapter.NoteClickListener() {
                @Override
                public void onNoteClick(MyNote n) {

                    if (NoteSelection.selectedIds.contains(n.getId())) {
                        NoteSelection.unselect(n);
                    } else {
                        NoteSelection.select(n);
                    }
                    updateSelectionBadge();
                    FindActivity.this.noteAdapter.notifyDataSetChanged();
                }
            });
            this.listView.setAdapter(this.noteAdapter);
            // Divider color follows the theme; height is fixed at one pixel.
            if (!settings.isLightTheme()) {
                this.listView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor_Dark));
            } else {
                this.listView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor));
            }
            this.listView.setDividerHeight(1);
            // Gestures are handled on the list's own touch events; every handler first maps the
            // point to a row and ignores points that fall outside foundNotes, including the -1
            // that pointToPosition returns for no row.
            this.listView.setOnTouchListener(new SwipeTouchListener(this) {
                @Override
                public boolean onSingleTap(int x, int y) {
                    // Select item
                    int pos = FindActivity.this.listView.pointToPosition(x, y);
                    // A single tap makes the tapped note current and redraws only when it changed.
                    // The second tap is detected with ==, the same object, and opens the editor
                    // when editing on repeat tap is enabled.
                    if (pos > -1 && pos < FindActivity.this.foundNotes.size()) {
                        MyNote n = FindActivity.this.foundNotes.get(pos);
                        boolean changed = !n.equals(NoteSelection.currentNote);
                        // a tap on the already selected note
                        boolean handled = NoteSelection.currentNote == n;
                        NoteSelection.currentNote = n;
                        NoteSelection.currentParent = n.getParent();
                        if (changed) {
                            FindActivity.this.noteAdapter.notifyDataSetChanged();
                        }
                        if (FindActivity.this.settings.isEditOnRepeatTap()) {
                            if (handled) {
                                FindActivity.this.editSelectedNote();
                            }
                        }
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(int x, int y) {
                    int pos = FindActivity.this.listView.pointToPosition(x, y);
                    if (pos > -1 && pos < FindActivity.this.foundNotes.size()) {
                        MyNote n = FindActivity.this.foundNotes.get(pos);
                        // A double tap makes the note current, redrawing only if the note or its
                        // parent differs, then always opens the editor.
                        if (!NoteSelection.currentNote.equals(n) || !NoteSelection.currentParent.equals(n.getParent())) {
                            NoteSelection.currentNote = n;
                            NoteSelection.currentParent = n.getParent();
                            FindActivity.this.noteAdapter.notifyDataSetChanged();
                        }
                        FindActivity.this.editSelectedNote();
                    }
                    return true;
                }

                @Override
                public void onLongPress(int x, int y) {
                    // A long press makes the note current before showing the context menu, because
                    // onCreateContextMenu takes its header from the current note.
                    int pos = FindActivity.this.listView.pointToPosition(x, y);
                    if (pos > -1 && pos < FindActivity.this.foundNotes.size()) {
                        MyNote n = FindActivity.this.foundNotes.get(pos);
                        boolean changed = !n.equals(NoteSelection.currentNote);
                        NoteSelection.currentNote = n;
                        NoteSelection.currentParent = n.getParent();
                        if (changed) {
                            FindActivity.this.noteAdapter.notifyDataSetChanged();
                        }
                        FindActivity.this.listView.showContextMenu();
                    }
                }

            });
            /* voice input */
            AppCompatImageView enterVoice = (AppCompatImageView) findViewById(R.id.find_EnterVoice);
            // Voice input goes through startVoiceInput; the recognized text returns in
            // onActivityResult with request code 202.
            enterVoice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVoiceInput();
                }
            });
            /* clear search text */
            AppCompatImageView clearText = (AppCompatImageView) findViewById(R.id.find_ClearText);
            // Clearing the text also shows the keyboard so a new query can be typed right away.
            clearText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    findText.setText("");
                    AppUtils.setKeyboardVisible(findText, true);
                }
            });
        }
	}

	/**
	 * Toolbar menu actions
	 */
	private final ActionToolbar.MenuItemClickListener toolbarMenuListener = new ActionToolbar.MenuItemClickListener() {
		// Dispatches on the numeric ids given to the toolbar in onCreate; returning false tells
		// the toolbar the item was not handled.
		@Override
		public boolean onMenuItemClick(MenuItem item) {

			boolean handled = true;
			switch (item.getItemId()) {

			case 1000: // Close
				FindActivity.this.onBackPressed();
				break;

			case 1020:
				FindActivity.this.showKeywords();
				break;

			case 1030:
				FindActivity.this.editSelectedNote();
				break;

			case 1040:
				FindActivity.this.runSearch();
				break;

			// Item 1050 toggles: with any notes selected it clears the whole selection; otherwise
			// it selects the current note, but only if it is one of the found notes.
			case 1050: {
				if (NoteSelection.selectedIds.size() > 0) {
					NoteSelection.selectedIds.clear();
				} else {
					if ((NoteSelection.currentNote != null)
							&& (FindActivity.this.foundNotes.contains(NoteSelection.currentNote))) {
						NoteSelection.select(NoteSelection.currentNote);
					} else {
						Toast.makeText(FindActivity.this.getApplicationContext(), R.string.pref_title_note_image_path_not_set,
							Toast.LENGTH_SHORT).show();
						// The break here leaves the switch early, so the counter and list are not
						// refreshed when nothing changed.
						handled = false;
						break;
					}
				}
				FindActivity.this.updateSelectionBadge();
				FindActivity.this.noteAdapter.notifyDataSetChanged();

				break;
			}
			case 1060: {
				FindActivity.this.showTagPicker(FindActivity.this.findText);
				break;
			}
			case 1080: {
				FindActivity.this.showOperatorMenu(FindActivity.this.findText);
				break;
			}

			case 1090: {
				FindActivity.this.selectAllFound();
				break;
			}
			// Group operations open only with at least one note selected, using request code 203;
			// otherwise a long toast is shown.
			case 1100: {
				if (NoteSelection.selectedIds.size() > 0) {
					Intent groupOperations = new Intent(FindActivity.this.getBaseContext(), GroupSettingsActivity.class);
					FindActivity.this.startActivityForResult(groupOperations, 203);
				} else {
					Resources res = FindActivity.this.getResources();
					Toast.makeText(FindActivity.this.getApplicationContext(), res.getString(R.string.action_word_select_copy_move) + " - "
						+ res.getString(R.string.pref_title_note_image_path_not_set), Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 1070: {
				FindActivity.this.shareFound();
				break;
			}
			default:
				handled = false;
				break;
			}
			return handled;
		}
	};

	/**
	 * Before the scroll menu opens, item 1050's title is changed to a cancel form when notes are
	 * selected, matching what item 1050 does when clicked.
	 */
	private final ActionToolbar.ScrollMenuShowListener toolbarScrollListener = new ActionToolbar.ScrollMenuShowListener() {

		@Override
		public void onMenuShow(Menu menu) {
			if (NoteSelection.selectedIds.size() > 0) {
				FindActivity.this.toolbar.setScrollMenuItemTitle(1050, FindActivity.this.getResources().getString(R.string.word_cancel) + " ("
					+ FindActivity.this.getResources().getString(R.string.action_word_select_copy_move) + ")");
			} else {
				FindActivity.this.toolbar.setScrollMenuItemTitleRes(1050, R.string.action_word_select_copy_move);
			}
		}
	};

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Items 101 to 103 come from onCreateContextMenu; after a handled item the superclass call
		// supplies the return value.
		boolean handled = false;

		switch (item.getItemId()) {

		case 101:
			editSelectedNote();
			break;

		// Returns to the caller with the "goto" action and closes; the caller is left to use
		// NoteSelection.currentNote to find the note.
		case 102: {
			Intent intent = new Intent();
			intent.putExtra(AppUtils.ACTION_FIELD, "goto");
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		case 103: {
			// Adds the current note to the selection only if it is among the found notes;
			// otherwise it shows a toast and returns false without calling the superclass.
			if ((NoteSelection.currentNote != null) && (this.foundNotes.contains(NoteSelection.currentNote))) {
				NoteSelection.select(NoteSelection.currentNote);
				this.updateSelectionBadge();
				this.noteAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this.getApplicationContext(), R.string.pref_title_note_image_path_not_set,
					Toast.LENGTH_SHORT).show();
				return handled;
			}
			break;
		}
		default:
			break;

		}
		handled = super.onContextItemSelected(item);
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		// Relies on currentNote having been set by the swipe listener's long press before the menu
		// opens.
		menu.setHeaderTitle(NoteSelection.currentNote.getDisplayTitle());
		menu.add(0, 101, 0, R.string.action_context_open);
		menu.add(0, 102, 0, R.string.word_goto);
		menu.add(0, 103, 0, R.string.action_word_select_copy_move);
	}

	/**
	 * Show the find filter tags menu
	 */
	private void showTagPicker(View anchor)
	{
		// Tags are gathered from the whole tree once and reused; an empty tag list shows the
		// not-found toast instead of a popup.
		if (this.tags == null) {
			this.tags = MyNote.getAllTags();
		}
		if (this.tags.size() > 0) {
			PopupMenu popup = new PopupMenu(this, anchor);
			Menu menu = popup.getMenu();
			for (String tag : this.tags) {
				menu.add(tag);
			}
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				/*
				 * (non-Javadoc)
				 *
				 * @see
				 * android.widget.PopupMenu.OnMenuItemClickListener#onMenuItemClick(android.
				 * view.MenuItem)
				 */
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The tag goes in at the cursor and the cursor moves past it: text "ab" with
					// the cursor at 1 and tag "x" becomes "axb" with the cursor at 2.
					// showOperatorMenu, insertVoiceText and insertKeyword insert the same way.
					int start = FindActivity.this.findText.getSelectionEnd();
					String suggest = FindActivity.this.findText.getText().toString();
					suggest = suggest.substring(0, start) + item.getTitle() + suggest.substring(start, suggest.length());
					FindActivity.this.findText.setText(suggest);
					FindActivity.this.findText.setSelection(start + item.getTitle().length());
					return true;
				}
			});
			popup.show();
		} else {
			Toast.makeText(this.getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Inserts an operator token such as {AND} into the query text at the cursor, in the form
	 * parseQuery recognizes.
	 */
	private void showOperatorMenu(View anchor)
	{
		PopupMenu popup = new PopupMenu(this, anchor);
		Menu menu = popup.getMenu();
		for (String name : this.logicalOps) {
			menu.add(name);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			/*
			 * (non-Javadoc)
			 *
			 * @see
			 * android.widget.PopupMenu.OnMenuItemClickListener#onMenuItemClick(android.
			 * view.MenuItem)
			 */
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int start = FindActivity.this.findText.getSelectionEnd();
				String suggest = FindActivity.this.findText.getText().toString();
				suggest = suggest.substring(0, start) + item.getTitle() + suggest.substring(start, suggest.length());
				FindActivity.this.findText.setText(suggest);
				FindActivity.this.findText.setSelection(start + item.getTitle().length());
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Folds one term's match into the running result: {AND} needs both, {NOT} keeps the running
	 * result only when the term did not match, and any other string, {OR} included, takes either.
	 * Example: running true, {NOT}, term true gives false.
	 */
	private boolean applyOperator(boolean isFound, String logicalOp, boolean itemResult)
	{
		if (logicalOp.equals("{AND}")) {
			return isFound && itemResult;
		} else if (logicalOp.equals("{NOT}")) {
			return isFound && !itemResult;
		} else {
			return isFound || itemResult;
		}
	}

	/**
	 * Paste voice search text
	 *
	 * @param value a voice text
	 */
	private void insertVoiceText(String value)
	{
		// Blank or null text is ignored, so a blank recognizer result leaves the query untouched.
		if ((value == null) || (value.trim().length() == 0)) {
			return;
		}

		int start = this.findText.getSelectionEnd();
		String suggest = this.findText.getText().toString();
		suggest = suggest.substring(0, start) + value + suggest.substring(start, suggest.length());
		this.findText.setText(suggest);
		this.findText.setSelection(start + value.length());
	}

	/**
	 * Call back function of keyword selection
	 *
	 * @param keyword a selected keyword text
	 */
	private void insertKeyword(String keyword)
	{
		// Insert keyword
		if ((keyword == null) || (keyword.trim().length() == 0)) {
			// Called by KeywordSelectDialog; blank keywords are ignored and others are inserted at
			// the cursor.
			return;
		}

		int start = this.findText.getSelectionEnd();
		String suggest = this.findText.getText().toString();
		suggest = suggest.substring(0, start) + keyword + suggest.substring(start, suggest.length());
		this.findText.setText(suggest);
		this.findText.setSelection(start + keyword.length());
	}

	/**
	 * Filter notes by query items, walking the tree recursively
	 *
	 * @param root the note whose children are filtered, or null for the whole tree
	 */
	private void filterNotes(MyNote root)
	{

		// Text filters apply only when the query has at least one term and at least one of title,
		// value or tags is checked; icon and task filters can run on their own.
		boolean enabledStandart = this.queryTerms.size() > 0;
		boolean byTitle = this.byTitleCheck.isChecked();
		boolean byValue = this.byValueCheck.isChecked();
		boolean byTags = this.byTagsCheck.isChecked();
		boolean byIcons = this.byIconsCheck.isChecked();
		boolean byTasks = this.byTasksCheck.isChecked();
		boolean byTasksOptions = this.byTasksValueCheck.isChecked();
		enabledStandart &= byTitle | byValue | byTags;

		// With no filter active nothing is added, and because runSearch cleared foundNotes first,
		// the list ends up empty.
		if (enabledStandart | byIcons | byTasks) {

			// Both branches below run the same test on each child; they differ only in whether the
			// children come from the tree's root note or from the given note. Each note is tested
			// before its descendants, so results appear in depth-first order.
			if (root == null) {
				// Start from the root note
				List<MyNote> notes = MainApplication.getRootNote().getChildren();
				for (MyNote n : notes) {
					boolean isFound = false;
					boolean byTitleResult = false;
					boolean byValueResult = false;
					boolean byTagsResult = false;

					// Each note starts every text result at false and folds the terms left to
					// right, so a result reflects all terms in order.
					for (int i = 0; i < this.queryTerms.size(); i++) {
						String item = this.queryTerms.get(i);
						String logicalOp = this.queryOps.get(i);

						// With title and value both checked they are tested together, the result
						// is kept in byTitleResult, and byValueResult stays false, so the final OR
						// of the results is unchanged.
						if (byTitle & byValue & enabledStandart) {

							// In anywhere mode the term is looked for in title and value joined
							// without a separator; in beginning mode either trimmed text must
							// start with the term. Both sides are lowercase, so matching ignores
							// case.
							if (this.coincidenceSwitch.isChecked()) {
								isFound = (n.getTitle() + n.getValue()).toLowerCase().contains(item);
							} else {
								isFound = ((n.getTitle()).trim().toLowerCase().startsWith(item)) || ((n.getValue()).trim().toLowerCase().startsWith(item));
							}
							// The first term's operator only matters when it is {NOT}, which
							// inverts the first match. parseQuery gives a bare first term {OR}, so
							// it is taken as is.
							if (i == 0) {
								byTitleResult = isFound;
								if (logicalOp.equals("{NOT}")) {
									byTitleResult = !byTitleResult;
								}
							} else {
								byTitleResult = applyOperator(byTitleResult, logicalOp, isFound);
							}
							isFound = byTitleResult;
							byValueResult = false;
						} else {
							// With only one of title or value checked, each keeps its own running
							// result in the same way.
							if (byTitle & enabledStandart) {
								if (this.coincidenceSwitch.isChecked()) {
									isFound = (n.getTitle()).toLowerCase().contains(item);
								} else {
									isFound = ((n.getTitle()).trim().toLowerCase().startsWith(item));
								}

								if (i == 0) {
									byTitleResult = isFound;
									if (logicalOp.equals("{NOT}")) {
										byTitleResult = !byTitleResult;
									}
								} else {
									byTitleResult = applyOperator(byTitleResult, logicalOp, isFound);
								}
								isFound = byTitleResult;
							}
							if (byValue & enabledStandart) {
								if (this.coincidenceSwitch.isChecked()) {
									isFound = (n.getValue()).toLowerCase().contains(item);
								} else {
									isFound = ((n.getValue()).trim().toLowerCase().startsWith(item));
								}

								if (i == 0) {
									byValueResult = isFound;
									if (logicalOp.equals("{NOT}")) {
										byValueResult = !byValueResult;
									}
								} else {
									byValueResult = applyOperator(byValueResult, logicalOp, isFound);
								}
								isFound = byValueResult;
							}
						}
						// Tags are tested only on notes that have tags; a note without tags keeps
						// byTagsResult false for every term.
						if (byTags & enabledStandart && n.hasTags()) {
							isFound = false;
							// The tag string is split on single spaces; blank pieces are skipped
							// and the term matches when it is a substring of any tag, whatever the
							// match-mode switch says.
							String[] tags = n.getTags().toLowerCase().split(" ");
							for (String word : tags) {
								if (word.trim().length() > 0) {
									// traditional search
									isFound = word.trim().contains(item);
									if (isFound)
										break;
								}
							}
							if (i == 0) {
								byTagsResult = isFound;
								if (logicalOp.equals("{NOT}")) {
									byTagsResult = !byTagsResult;
								}
							} else {
								byTagsResult = applyOperator(byTagsResult, logicalOp, isFound);
							}
							isFound = byTagsResult;
						}
					}

					boolean byIconsResult = false;
					// An icon match needs a picked icon name, a note icon whose info has exactly
					// two entries, and a first entry equal to the picked name.
					if (byIcons && (this.iconName.length() > 0)) {
						if (n.hasIcon()) {
							List<String> iconInfo = n.getIconInfo();
							if ((iconInfo != null) && (iconInfo.size() == 2)) {
								String iName = iconInfo.get(0);
								if (iName.equals(this.iconName)) {
									byIconsResult = true;
								}
							}
						}
					}

					// by Tasks filter
					boolean byTasksResult = false;
					// A note counts as a task only when its parent is a task list; it matches when
					// its done flag equals the done/not-done box, so with the box unchecked only
					// unfinished tasks match.
					if (byTasks) {
						MyNote tMaster = n.getParent();
						if ((tMaster != null) && (tMaster.isTaskList())) {
							if (n.isDone() == byTasksOptions) {
								byTasksResult = true;
							}
						}
					}
					// With text filters on, the note matches when any text result is true. The
					// icon match is then combined through iconOperator, and an active task filter
					// that fails removes the note. Example: text true, {NOT}, icon false gives
					// true.
					boolean result = false;
					if (enabledStandart) {
						boolean f0 = byTitleResult | byValueResult | byTagsResult;
						if (f0) {
							result = true;
						}
						if (byIcons) {
							result = this.applyOperator(f0, this.iconOperator, byIconsResult);
						}
						if (byTasks && !byTasksResult) {
							result = false;
						}
					} else {
						// Without text filters, only notes with an icon are judged by the icon
						// match, inverted under {NOT}, and a task match adds the note on its own.
						if (byIcons && n.hasIcon()) {
							result = this.iconOperator.equals("{NOT}") ? !byIconsResult : byIconsResult;
						}
						if (byTasks && byTasksResult) {
							result = true;
						}
					}
					if (result) {
						this.foundNotes.add(n);
					}

					// Recursing into every child, matched or not, means matches are found at any
					// depth.
					this.filterNotes(n);
				}
			} else {
				// Children of the given note
				List<MyNote> notes = root.getChildren();
				// Same test as the branch above, applied to the children of the given note.
				for (MyNote n : notes) {
					boolean isFound = false;
					boolean byTitleResult = false;
					boolean byValueResult = false;
					boolean byTagsResult = false;

					for (int i = 0; i < this.queryTerms.size(); i++) {
						String item = this.queryTerms.get(i);
						String logicalOp = this.queryOps.get(i);

						if (byTitle & byValue & enabledStandart) {

							if (this.coincidenceSwitch.isChecked()) {
								isFound = (n.getTitle() + n.getValue()).toLowerCase().contains(item);
							} else {
								isFound = ((n.getTitle()).trim().toLowerCase().startsWith(item)) || ((n.getValue()).trim().toLowerCase().startsWith(item));
							}

							if (i == 0) {
								byTitleResult = isFound;
								if (logicalOp.equals("{NOT}")) {
									byTitleResult = !byTitleResult;
								}
							} else {
								byTitleResult = applyOperator(byTitleResult, logicalOp, isFound);
							}
							isFound = byTitleResult;
							byValueResult = false;
						} else {
							if (byTitle & enabledStandart) {
								if (this.coincidenceSwitch.isChecked()) {
									isFound = (n.getTitle()).toLowerCase().contains(item);
								} else {
									isFound = ((n.getTitle()).trim().toLowerCase().startsWith(item));
								}

								if (i == 0) {
									byTitleResult = isFound;
									if (logicalOp.equals("{NOT}")) {
										byTitleResult = !byTitleResult;
									}
								} else {
									byTitleResult = applyOperator(byTitleResult, logicalOp, isFound);
								}
								isFound = byTitleResult;
							}
							if (byValue & enabledStandart) {
								if (this.coincidenceSwitch.isChecked()) {
									isFound = (n.getValue()).toLowerCase().contains(item);
								} else {
									isFound = ((n.getValue()).trim().toLowerCase().startsWith(item));
								}

								if (i == 0) {
									byValueResult = isFound;
									if (logicalOp.equals("{NOT}")) {
										byValueResult = !byValueResult;
									}
								} else {
									byValueResult = applyOperator(byValueResult, logicalOp, isFound);
								}
								isFound = byValueResult;
							}
						}
						if (byTags && enabledStandart && n.hasTags()) {
							isFound = false;
							String[] tags = n.getTags().toLowerCase().split(" ");
							for (String word : tags) {
								if (word.trim().length() > 0) {
									// traditional search
									isFound = word.trim().contains(item);
									if (isFound)
										break;
								}
							}

							if (i == 0) {
								byTagsResult = isFound;
								if (logicalOp.equals("{NOT}")) {
									byTagsResult = !byTagsResult;
								}
							} else {
								byTagsResult = applyOperator(byTagsResult, logicalOp, isFound);
							}
							isFound = byTagsResult;
						}
					}

					boolean byIconsResult = false;
					if (byIcons && (this.iconName.length() > 0)) {
						if (n.hasIcon()) {
							List<String> iconInfo = n.getIconInfo();
							if ((iconInfo != null) && (iconInfo.size() == 2)) {
								String iName = iconInfo.get(0);
								if (iName.equals(this.iconName)) {
									byIconsResult = true;
								}
							}
						}

					}

					// by Tasks filter
					boolean byTasksResult = false;
					if (byTasks) {
						MyNote tMaster = n.getParent();
						if ((tMaster != null) && (tMaster.isTaskList())) {
							if (n.isDone() == byTasksOptions) {
								byTasksResult = true;
							}
						}
					}
					boolean result = false;
					if (enabledStandart) {
						boolean f0 = byTitleResult | byValueResult | byTagsResult;
						if (f0) {
							result = true;
						}
						if (byIcons) {
							result = this.applyOperator(f0, this.iconOperator, byIconsResult);
						}
						if (byTasks && !byTasksResult) {
							result = false;
						}
					} else {
						if (byIcons && n.hasIcon()) {
							result = this.iconOperator.equals("{NOT}") ? !byIconsResult : byIconsResult;
						}
						if (byTasks && byTasksResult) {
							result = true;
						}
					}

					// Add to results
					if (result) {
						this.foundNotes.add(n);
					}

					// Recursion continues into the children of this note, whether or not it
					// matched.
					this.filterNotes(n);
				}
			}
		}
	}

	/**
	 * Start system voice input dialog
	 */
	private void startVoiceInput()
	{
		// Voice input starts only when some activity can handle the speech recognition intent; if
		// none can, or anything throws, the same not-supported toast is shown.
		try {
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities.size() != 0) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				// Up to three alternatives are requested so the user can pick one in
				// VoiceSelectDialog.
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
				startActivityForResult(intent, 202);
			} else {
				Resources res = FindActivity.this.getResources();
				Toast.makeText(FindActivity.this.getApplicationContext(), res.getString(R.string.text_enter_voice) + " - "
					+ res.getString(R.string.text_not_supported), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Resources res = FindActivity.this.getResources();
			Toast.makeText(FindActivity.this.getApplicationContext(), res.getString(R.string.text_enter_voice) + " - "
				+ res.getString(R.string.text_not_supported), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Selection all filtered notes
	 */
	private void selectAllFound()
	{
		// Adds every found note to the selection; with nothing found it only shows a toast.
		if (this.foundNotes.size() == 0) {
			Toast.makeText(this.getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
		} else {
			for (MyNote n : this.foundNotes) {
				NoteSelection.select(n);
			}
			this.updateSelectionBadge();
			FindActivity.this.noteAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Update filter image by icon
	 */
	private void updateIconFilter()
	{
		// The preview shows only when the icon filter is on and an icon is picked; otherwise all
		// three icon views are hidden.
		if (this.byIconsCheck.isChecked() && (this.iconName.length() > 0)) {
			// The bitmap is 32 dp square in pixels: at 320 dpi, 320/160 times 32 gives 64 px.
			int size = Math.round(this.getResources().getDisplayMetrics().densityDpi / 160.0F * 32.0F);
			String color = "#008B8B";
			Bitmap image = IconBitmaps.createIconBitmap(this, this.iconName, color, size, size);
			// If no bitmap can be made for the name, image and caption are hidden while the
			// operator label stays visible.
			if (image == null) {
				this.iconImage.setVisibility(View.GONE);
				this.iconSummary.setVisibility(View.GONE);
			} else {
				this.iconImage.setImageBitmap(image);
				this.iconImage.setVisibility(View.VISIBLE);
				this.iconSummary.setText("(" + this.iconName + ")");
				this.iconSummary.setVisibility(View.VISIBLE);
			}
			this.iconSettingsText.setVisibility(View.VISIBLE);
			this.iconSettingsText.setText(this.iconOperator);
		} else {
			this.iconImage.setVisibility(View.GONE);
			this.iconSummary.setVisibility(View.GONE);
			this.iconSettingsText.setVisibility(View.GONE);
		}
	}

	/**
	 * Share the current note. Called by toolbar button
	 */
	private void shareFound()
	{
		// Sharing starts only when the current note is one of the found notes; the share screen is
		// started without extras.
		if ((NoteSelection.currentNote != null) && (this.foundNotes.contains(NoteSelection.currentNote))) {
			Intent intent = new Intent(this.getBaseContext(), ShareActivity.class);
			this.startActivity(intent);
		} else {
			Toast.makeText(this.getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
		}
	}

	// UI events connector
	public static class KeywordSelectDialog extends DialogFragment
	{
		/**
		 * Items are passed through the fragment arguments rather than a constructor, so they are
		 * still there when the framework recreates the dialog; they are read back in
		 * onCreateDialog.
		 */
		private String[] items;

		public static KeywordSelectDialog newInstance(String[] items)
		{
			KeywordSelectDialog v = new KeywordSelectDialog();
			Bundle b = new Bundle();
			b.putStringArray("items", items);
			v.setArguments(b);
			return v;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// The click handler casts the host to FindActivity, so the dialog must be shown from
			// this activity.
			this.items = getArguments().getStringArray("items");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(this.items, new DialogInterface.OnClickListener() {
				/*
				 * (non-Javadoc)
				 *
				 * @see
				 * android.content.DialogInterface.OnClickListener#onClick(android.content.
				 * DialogInterface, int)
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String keyword = KeywordSelectDialog.this.items[which];
					((FindActivity) KeywordSelectDialog.this.getActivity()).insertKeyword(keyword);
				}
			});

			AlertDialog dlg = builder.create();
			// On API 21 and above the background is not dimmed, so the search screen stays visible
			// behind the list.
			if (Build.VERSION.SDK_INT >= 21) {
				if (dlg.getWindow() != null) {
					dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
			}
			// The list divider and background follow the app theme; the divider is 1 dp.
			ListView listView = dlg.getListView();
			if (!MainApplication.getSettings().isLightTheme()) {
				listView.setDivider(ContextCompat.getDrawable(builder.getContext(), R.color.gray_color_Light));
				listView.setBackgroundResource(R.color.popupmenu_background_dark);
			} else {
				listView.setDivider(ContextCompat.getDrawable(builder.getContext(), R.color.reminderView_DateEvent_background_Light));
				listView.setBackgroundResource(R.color.popupmenu_background_light);
			}
			listView.setDividerHeight(AppUtils.dpToPx(1));
			return dlg;
		}
	}

	// UI events connector
	public static class VoiceSelectDialog extends DialogFragment
	{
		/**
		 * Same arguments pattern as KeywordSelectDialog; a tap passes the chosen recognized text
		 * to insertVoiceText.
		 */
		private String[] items;

		public static VoiceSelectDialog newInstance(String[] items)
		{
			VoiceSelectDialog v = new VoiceSelectDialog();
			Bundle b = new Bundle();
			b.putStringArray("items", items);
			v.setArguments(b);
			return v;
		}

		@SuppressLint("RestrictedApi")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			this.items = getArguments().getStringArray("items");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// Null or empty items give a plain dialog with no list, and the list styling below is
			// skipped.
			if ((this.items == null) || (this.items.length == 0)) {
				AlertDialog dlg = builder.create();
				return dlg;
			}

			builder.setItems(this.items, new DialogInterface.OnClickListener() {
				/*
				 * (non-Javadoc)
				 *
				 * @see
				 * android.content.DialogInterface.OnClickListener#onClick(android.content.
				 * DialogInterface, int)
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String value = VoiceSelectDialog.this.items[which];
					((FindActivity) VoiceSelectDialog.this.getActivity()).insertVoiceText(value);
				}
			});

			AlertDialog dlg = builder.create();
			if (Build.VERSION.SDK_INT >= 21) {
				if (dlg.getWindow() != null) {
					dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
			}

			ListView listView = dlg.getListView();
			if (!MainApplication.getSettings().isLightTheme()) {
				listView.setDivider(ContextCompat.getDrawable(builder.getContext(), R.color.gray_color_Light));
				listView.setBackgroundResource(R.color.popupmenu_background_dark);
			} else {
				listView.setDivider(ContextCompat.getDrawable(builder.getContext(), R.color.reminderView_DateEvent_background_Light));
				listView.setBackgroundResource(R.color.popupmenu_background_light);
			}
			listView.setDividerHeight(AppUtils.dpToPx(1));
			return dlg;
		}
	}

	/**
	 * A full search: clear results, parse and filter, refresh the list, then record the query in
	 * the history.
	 */
	private void runSearch()
	{
		// foundNotes must be cleared here because filterNotes only appends.
		this.foundNotes.clear();
		if(this.valueText != null)
		this.valueText.setText("");
		this.parseQuery();
		this.noteAdapter.notifyDataSetChanged();
		// On success the keyboard and history dropdown are hidden so the results are visible; with
		// no results a toast is shown.
		if (this.foundNotes.size() > 0) {
			findText.requestFocus();
			AppUtils.setKeyboardVisible(findText, false);
			findText.dismissDropDown();
		} else {
			Toast.makeText(this, R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
		}

		// Only non-blank queries that found notes enter the history. A new query is put first; a
		// known one moves to the front: ["b","a"] searched with "a" becomes ["a","b"]. Index 0
		// stays as it is.
		if ((this.foundNotes.size() > 0) && (this.findText.getText().toString().trim().length() > 0)) {
			String suggest = this.findText.getText().toString();
			int idx = this.suggestions.indexOf(suggest);
			if (idx == -1) {
				this.suggestions.add(0, suggest);
			} else if (idx > 0) {
				this.suggestions.remove(idx);
				this.suggestions.add(0, suggest);
			}
			this.setupSuggestions();
		}
	}

	/**
	 * Parse query
	 */
	private void parseQuery()
	{

		// Reads the query one character at a time. A brace that starts one of the logicalOps
		// closes the current term; any other character, a brace not starting an operator included,
		// goes into the term.
		this.queryTerms.clear();
		this.queryOps.clear();

		int pos = 0;
		int length;
		String term = "";
		String logicalOp = "";
		String query = this.findText.getText().toString();
		length = query.length();

		while (pos < length) {
			String t = query.substring(pos, pos + 1);

			if (t.equals("{")) {
				// Test logicalOp
				String op = "";

				for (String iOp : this.logicalOps) {
					// The length check keeps the substring call inside the query when a brace sits
					// near the end.
					if ((iOp.length() + pos <= length) && (query.substring(pos, pos + iOp.length()).equals(iOp))) {
						op = iOp;
						break;
					}
				}

				if (op.length() > 0) {
					// Validate logicalOp
					if (term.length() > 0) {
						// Add term
						if ((this.queryOps.size() == 0) && (this.queryTerms.size() == 0) && (logicalOp.length() == 0)) {
							// A term with no operator before it and nothing stored yet gets {OR}.
							// Example: "cat{AND}dog{NOT}fish" gives terms [cat, dog, fish] with
							// ops [{OR}, {AND}, {NOT}].
							logicalOp = "{OR}";
						}
						// The operator seen before a term is stored with that term. When two
						// operators follow each other with no text between, the later one replaces
						// the earlier.
						if (logicalOp.length() > 0) {
							this.queryOps.add(logicalOp);
							this.queryTerms.add(term.trim().toLowerCase());
							term = "";
						}
					}
					pos += (op.length());
					// The operator applies to the term that follows, so a leading "{NOT}cat"
					// stores cat with {NOT}, which filterNotes inverts for the first term.
					logicalOp = op;
				} else {
					// Add character to term
					term += t;
					pos++;
				}
			} else {
				// Add character to term
				term += t;
				pos++;
			}
		}
		// The text after the last operator is stored the same way; stored terms are trimmed and
		// lowercased to match filterNotes' lowercase comparisons.
		if (term.length() > 0) {
			// Add term
			if ((this.queryOps.size() == 0) && (this.queryTerms.size() == 0) && (logicalOp.length() == 0)) {
				logicalOp = "{OR}";
			}
			if (logicalOp.length() > 0) {
				this.queryOps.add(logicalOp);
				this.queryTerms.add(term.trim().toLowerCase());
			}
		}

		// Filtering starts from the tree's root; runSearch has already cleared foundNotes.
		this.filterNotes(null);
	}

	/**
	 * Open the current note for editing and remember it in the history
	 */
	private void editSelectedNote()
	{
		// Only a current note that is among the found notes can be edited; otherwise a toast is
		// shown.
		if ((NoteSelection.currentNote != null) && (this.foundNotes.contains(NoteSelection.currentNote))) {

			// Removing the id before inserting it at 0 keeps each id once and moves the latest
			// edit to the front.
			if (this.historyIds.contains(NoteSelection.currentNote.getId())) {
				this.historyIds.remove(NoteSelection.currentNote.getId());
			}
			this.historyIds.add(0, NoteSelection.currentNote.getId());
			// The editor opens in its plain editing mode, with this static flag cleared and the
			// edit action extra set; it works on the current note from NoteSelection.
			EditActivity.showProperties = false;

			Intent intent = new Intent(this, EditActivity.class);
			intent.putExtra(AppUtils.ACTION_FIELD, AppUtils.ACTION_EDIT);
			startActivityForResult(intent, 204);
		} else {
			Toast.makeText(this.getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A new adapter is built on the suggestions list each time, so the dropdown shows the current
	 * history order.
	 */
	private void setupSuggestions()
	{
		this.suggestionAdapter = new SuggestionAdapter(this, this.suggestions);
		// Removing an entry drops it from both the list and the adapter, then sets the same text
		// again with the cursor at the end, which makes the field filter its dropdown again.
		this.suggestionAdapter.setOnRemoveListener(new SuggestionAdapter.SuggestionRemoveListener() {
			@Override
			public void onRemove(String suggest) {
				String query = FindActivity.this.findText.getText().toString();
				FindActivity.this.suggestions.remove(suggest);
				FindActivity.this.suggestionAdapter.remove(suggest);
				FindActivity.this.findText.setText(query);
				FindActivity.this.findText.setSelection(query.length());
			}
		});
		this.findText.setAdapter(this.suggestionAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only non-empty query text is saved; onRestoreInstanceState puts it back with the cursor
		// at the end.
		if (this.findText.getText().toString().length() > 0) {
			outState.putString("etFindText_FindActivity", this.findText.getText().toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState)
	{
		super.onRestoreInstanceState(outState);
		if (outState.containsKey("etFindText_FindActivity")) {
			this.findText.setText(outState.getString("etFindText_FindActivity"));
			this.findText.setSelection(this.findText.getText().length());
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back finishes the screen only when AppUtils.handleActiveState(true) returns false.
		if (!AppUtils.handleActiveState(true)) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics is attached to the root layout on each resume and paused in onPause.
		Analytics.getInstance().attach(this, R.id.LinearLayoutFindActivity);
		Analytics.getInstance().resume();
		// While locked nothing is loaded or searched.
		if (!AppUtils.checkLocked(this)) {
			AppUtils.handleActiveState(true);

			// Saved filters, icon and history are loaded before the preview, the dropdown and the
			// search are refreshed, since all three read them.
			this.loadSearchState();
			this.updateIconFilter();
			this.setupSuggestions();
			// Cleared after the load, so only the load right after the icon picker skips the saved
			// icon fields.
			iconChanged = false;
			// A restored or kept query is searched again and the keyboard kept hidden; an empty
			// field takes focus for typing.
			if (this.findText.getText().toString().length() > 0) {
				this.runSearch();
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			} else {
				this.findText.requestFocus();
			}
			// Populate found notes
			if ((this.foundNotes.size() == 0) && (this.historyIds.size() > 0)) {

				// When nothing is found, the recently opened notes are listed instead, newest
				// first; ids no longer in the tree are skipped.
				for (int i = 0; i < this.historyIds.size(); i++) {
					MyNote on = MyNote.findById(MainApplication.getRootNote(), this.historyIds.get(i));
					if (on != null) {
						this.foundNotes.add(on);
					}
				}

			}
			this.noteAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause()
	{
		// When the views are set up, state is saved every time the screen leaves the foreground,
		// including when the icon picker, editor or voice input opens.
		Analytics.getInstance().pause();
		// byTitleCheck is null when onCreate skipped setup, and saving would then fail on the
		// missing views.
		if (this.byTitleCheck != null) {
			this.saveSearchState();
		}
		// Tells AppUtils this screen is leaving the foreground; onResume and onBackPressed report
		// true.
		AppUtils.handleActiveState(false);
		super.onPause();
	}

	/**
	 * Load search state
	 */
	private void loadSearchState()
	{
		// Both lists are cleared first so loading replaces the in-memory history rather than
		// adding to it.
		this.suggestions.clear();
		this.historyIds.clear();
		SharedPreferences settings = this.getSharedPreferences("findSuggestionStore", MODE_PRIVATE);
		String suggestions = settings.getString("suggestion", "");
		// The stored text counts as encrypted only when the "crypto" flag exists and is true;
		// without the flag it is read as plain JSON. A failed or null decryption leaves an empty
		// string, which skips loading.
		Boolean crypto_used = false;
		if (settings.contains("crypto")) {
			crypto_used = settings.getBoolean("crypto", true);
		}

		try {
			if (crypto_used) {
				suggestions = CryptoUtil.decrypt(suggestions, CryptoUtil.deriveKey("QwMWY3ZT"));
			}
			suggestions = (suggestions == null) ? "" : suggestions;
		} catch (Exception e) {
			suggestions = "";
		}

		// With nothing stored, the checkboxes keep the states from the layout.
		if (suggestions.length() > 0) {
			try {
				JSONObject root;
				JSONArray array;
				JSONObject entry;
				root = new JSONObject(suggestions);

				if (root.has("in_title")) {
					this.byTitleCheck.setChecked(root.getBoolean("in_title"));
				}

				if (root.has("in_value")) {
					this.byValueCheck.setChecked(root.getBoolean("in_value"));
				}

				if (root.has("in_tag")) {
					this.byTagsCheck.setChecked(root.getBoolean("in_tag"));
				}

				// Icon fields are skipped while iconChanged is set, so an icon just returned by
				// the picker is not replaced by the older saved one.
				if (root.has("in_icons") && !iconChanged) {
					this.byIconsCheck.setChecked(root.getBoolean("in_icons"));
				}

				if (root.has("in_iconName") && !iconChanged) {
					this.iconName = root.getString("in_iconName") == null ? "" : root.getString("in_iconName");
				}

				if (root.has("in_loIcon") && !iconChanged) {
					this.iconOperator = root.getString("in_loIcon");
				}

				// Each history entry is an object with a "word" field, and each recent-note entry
				// one with a "UUID" field, in the format saveSearchState writes.
				if (root.has("suggestion")) {
					array = root.optJSONArray("suggestion");
					if (null != array) {
						for (int i = 0; i < array.length(); i++) {
							entry = array.getJSONObject(i);
							this.suggestions.add(entry.optString("word"));
						}
					}
				}

				if (root.has("listHistory")) {
					array = root.optJSONArray("listHistory");
					if (null != array) {
						for (int i = 0; i < array.length(); i++) {
							entry = array.getJSONObject(i);
							this.historyIds.add(entry.optString("UUID"));
						}
					}
				}

			} catch (Exception e) {
				// Unreadable stored data resets the filters to title, value and tags on, with no
				// icon and the {AND} operator, and empties both histories.
				this.byTitleCheck.setChecked(true);
				this.byValueCheck.setChecked(true);
				this.byTagsCheck.setChecked(true);
				this.iconName = "";
				this.iconOperator = "{AND}";
				this.iconImage.setVisibility(View.GONE);
				this.iconSummary.setVisibility(View.GONE);

				this.suggestions.clear();
				this.historyIds.clear();
			}
		}

	}

	/**
	 * Save search state
	 */
	private void saveSearchState()
	{
		// Everything is saved as one JSON object, encrypted and stored under "suggestion" with
		// "crypto" set to true, the pair loadSearchState checks.
		Editor editor = this.getSharedPreferences("findSuggestionStore", MODE_PRIVATE).edit();
		JSONObject root;
		String suggest;
		try {
			/* Main search options */
			root = new JSONObject();
			root.put("in_title", this.byTitleCheck.isChecked());
			root.put("in_value", this.byValueCheck.isChecked());
			root.put("in_tag", this.byTagsCheck.isChecked());
			root.put("in_icons", this.byIconsCheck.isChecked());
			root.put("in_iconName", this.iconName);
			root.put("in_loIcon", this.iconOperator);

			/* Search history words */
			JSONArray array = new JSONArray();
			// At most 300 history words are saved, taken from the front, so with 305 entries the 5
			// oldest are dropped.
			int iLimit = (this.suggestions.size() > 300) ? 300 : this.suggestions.size(); // limit
			for (int i = 0; i < iLimit; i++) {
				JSONObject entry = new JSONObject();
				suggest = this.suggestions.get(i);
				entry.put("word", suggest);
				array.put(entry);
			}
			root.put("suggestion", array);

			/* Recently opened notes (UUID identification) */
			array = new JSONArray();
			// At most the 10 most recently opened note ids are saved, again from the front of the
			// newest-first list.
			iLimit = (this.historyIds.size() > 10) ? 10 : this.historyIds.size(); // limit
			for (int i = 0; i < iLimit; i++) {
				JSONObject entry = new JSONObject();
				suggest = this.historyIds.get(i);
				entry.put("UUID", suggest);
				array.put(entry);
			}
			root.put("listHistory", array);

			suggest = root.toString();
			suggest = CryptoUtil.encrypt(suggest, CryptoUtil.deriveKey("QwMWY3ZT"));
			editor.putString("suggestion", suggest);
			editor.putBoolean("crypto", true);
		} catch (Exception e) {
			// On any failure the editor's clear() wipes the whole store when applied, so the next
			// load finds nothing stored and keeps the layout defaults.
			editor.clear();
		}
		editor.apply();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 201 is the icon picker. A result carries the picked name, null becoming empty. A
		// cancel with no icon picked turns the icon filter off and sets iconChanged so onResume
		// does not restore the old icon state.
		if (requestCode == 201) {
			if ((resultCode == RESULT_OK) && (data != null)) {
				this.iconName = data.getStringExtra("iconName");
				this.iconName = (this.iconName == null) ? "" : this.iconName;
			} else {
				if (this.iconName.equals("")) {
					this.iconName = "";
					this.iconImage.setVisibility(View.GONE);
					this.iconSummary.setVisibility(View.GONE);
					this.byIconsCheck.setChecked(false);
					iconChanged = true;
				}
			}
			// Runs in both cases so the preview matches the new icon and checkbox state.
			this.updateIconFilter();
		}
		// Request 202 is voice input; the recognized alternatives go to a choice dialog that
		// inserts the picked one at the cursor.
		if ((requestCode == 202) && (resultCode == RESULT_OK) && (data != null)) {
			ArrayList<String> values = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if ((values != null) && (values.size() > 0)) {
				// Remove similar
				ArrayList<String> al = new ArrayList<>();
				// Duplicates are dropped and the first-seen order kept: ["hello","hello","yellow"]
				// becomes ["hello","yellow"].
				for (String value : values) {
					if (!al.contains(value)) {
						al.add(value);
					}
				}

				String[] items = null;
				if (al != null) {
					items = new String[al.size()];
					items = al.toArray(items);
				}
				if ((items != null) && (items.length > 0)) {
					VoiceSelectDialog dlg = VoiceSelectDialog.newInstance(items);
					dlg.show(this.getFragmentManager(), "VoiceEnterSelect");
				}
			}
		}
	}

	/**
	 * Show the keywords selection dialog
	 */
	private void showKeywords()
	{
		// Nothing happens with no current note. Keywords are read once from the note that is
		// current on the first call, sorted ignoring case, and reused on later calls.
		if (NoteSelection.currentNote != null) {
			if (this.keywords == null) { // first run
				this.keywords = NoteSelection.currentNote.getKeywords();
				Collections.sort(this.keywords, String.CASE_INSENSITIVE_ORDER);
			}
			// The dialog receives an array copy of the keywords; an empty list shows the not-found
			// toast.
			if (this.keywords.size() > 0) {
				String[] items = new String[this.keywords.size()];
				for (int i = 0; i < this.keywords.size(); i++) {
					items[i] = this.keywords.get(i);
				}
				KeywordSelectDialog dlg = KeywordSelectDialog.newInstance(items);
				dlg.show(this.getFragmentManager(), "keywordSelect");
			} else {
				Toast.makeText(this.getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Open the icon picker
	 */
	private void pickIcon()
	{
		// The flag is set before the picker opens because onPause will save the old icon state,
		// and onResume must not restore it over the picker's result.
		FindActivity.iconChanged = true;
		Intent intent = new Intent(this, IconNoteActivity.class);
		intent.putExtra(AppUtils.ACTION_FIELD, "IS");
		this.startActivityForResult(intent, 201);
	}

	/**
	 * Update the selected notes counter on the toolbar
	 */
	private void updateSelectionBadge()
	{
		// Shows the selected count on button 1010, or clears the text when nothing is selected,
		// matching how onCreate first fills it.
		if (NoteSelection.selectedIds.size() > 0) {
			this.toolbar.setButtonText(1010, Integer.toString(NoteSelection.selectedIds.size()));
		} else {
			this.toolbar.setButtonText(1010, "");
		}
	}

}
