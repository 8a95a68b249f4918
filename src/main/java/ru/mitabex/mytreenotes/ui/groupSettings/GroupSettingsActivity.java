/*
 * Lets the user change the tags, color and icon of every note whose id is in
 * NoteNavigator.checkedIds in one pass, then saves the note database. onCreate wires three
 * optional sections, each turned on by a checkbox. Those checkbox states and five editable color
 * presets and five icon presets persist in a private SharedPreferences file. The chosen group
 * color and icon survive recreation through the instance state bundle. Picking a custom color or
 * icon, or editing a preset, opens ColorNoteActivity or IconNoteActivity and comes back through
 * onActivityResult. The toolbar's check button runs applyChanges, which snapshots each changed
 * note, applies the edits and rolls them back from the snapshots if saving fails.
 */
package ru.mitabex.mytreenotes.ui.groupSettings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.IconHelper;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.colorNote.ColorNoteActivity;
import ru.mitabex.mytreenotes.ui.iconNote.IconNoteActivity;

public class GroupSettingsActivity extends AppCompatActivity {

	private final AppPreferences settings = MainApplication.getDataStore();

	private CheckBox childCheckBox;
	private ScrollToolbar actionBar;
	/**
	 * Cached target notes from loadNotes; null means not yet built. Toggling the child checkbox
	 * resets it so the next use reloads with the new setting.
	 */
	private ArrayList<MyNote> notes = null;

	/**
	 * Toolbar item ids. Only close and share react in menuClickListener; changeMenuId is a label
	 * that shows how many notes are targeted.
	 */
	private final int closeMenuId = 100;
    private final int changeMenuId = 110;
    private final int shareMenuId = 120;

    /**
     * Close finishes without saving, and the share item runs applyChanges. Any other id returns
     * false, so the click is not consumed.
     */
    private final ScrollToolbar.OnMenuItemClickListener menuClickListener = new ScrollToolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case closeMenuId:
                    finish();
                    return true;
                case shareMenuId:
                    applyChanges();
                    return true;
            }
            return false;
        }
    };

	/**
	 * Request codes for startActivityForResult. requestNoteColor and requestGroupIcon pick the
	 * pending group color or icon; requestTagColor and requestNoteIcon edit one of the color or
	 * icon presets.
	 */
	private final int requestTagColor = 1000;
	private final int requestNoteColor = 1001;
	private final int requestNoteIcon = 1002;
	private final int requestGroupIcon = 1003;
	
	/**
	 * Keys in the private preferences file. Preset keys get the preset index appended, e.g.
	 * keyTextColor0 to keyTextColor4. keyIndex holds the preset being edited while a picker is
	 * open. The keyChecked entries remember which sections are enabled.
	 */
	private final String prefsFileName = "fileGroupSettings";
	private final String keyTextColorPrefix = "keyTextColor";
	private final String keyTextBackgroundPrefix = "keyTextBackground";
	private final String keyIndex = "keyIndex";
    private final String keyIconNamePrefix = "keyIconName";
    private final String keyIconColorPrefix = "keyIconColor";
    private final String keyCheckedTags = "keyCheckedTags";
	private final String keyCheckedColor = "keyCheckedColor";
	private final String keyCheckedIcon = "keyCheckedIcon";

	//группа изменение тегов
	private CheckBox tagsCheckBox;
	private LinearLayout tagsItemsLayout;
	private TextView tagsDescription;
	private RadioButton tagsAddRadio;
	private RadioButton tagsClearRadio;
	private RadioButton tagsClearAllRadio;
	private EditText tagsEditText;
	private ImageButton tagsButton;
	/**
	 * Tag lists offered by showTagsMenu, built lazily. globalTags serves add mode and noteTags the
	 * other modes; noteTags is reset together with notes.
	 */
	private ArrayList<String> globalTags = null;
	private ArrayList<String> noteTags = null;
	
	//группа изменение цвета
	private CheckBox colorCheckBox;
	private LinearLayout colorItemsLayout;
	private TextView colorDescription;
	private RadioButton colorSetRadio;
	private RadioButton colorRemoveRadio;
	private RadioButton colorClearAllRadio;
	private TextView textColorPreview;
	private ImageButton colorDeleteButton;
	/**
	 * Pending group color as packed ARGB ints. They only count while noteColorSet is true, because
	 * zero is itself a valid color value.
	 */
	private int noteTextColor = 0;
	private int noteBackgroundColor = 0;
	private boolean noteColorSet = false;
	/**
	 * Five preset swatches. A click makes one the pending color; a long click opens the color
	 * picker to edit it.
	 */
	private final ArrayList<ColoredGroupItem> colorSetItems = new ArrayList<>(5);

	//группа изменение иконки
	private CheckBox iconCheckBox;
    private LinearLayout iconItemsLayout;
	private TextView iconDescription;
	private RadioButton iconSetRadio;
	private RadioButton iconRemoveRadio;
	private RadioButton iconClearAllRadio;
	private ImageView iconPreview;
	private TextView iconLabel;
	private ImageButton iconDeleteButton;
	/**
	 * Pending group icon name and ARGB color, used only while noteIconSet is true.
	 */
	private String noteIconName = "";
	private int noteIconColor = 0;
	private boolean noteIconSet = false;
	/**
	 * Five preset icons, handled like the color presets: click to use, long click to edit.
	 */
	private final ArrayList<GroupIcon> iconSetItems = new ArrayList<>(5);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The theme is set before setContentView so the inflated views pick up the light or dark
		// style.
		setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
		setContentView(R.layout.activity_group_settings);

        childCheckBox = (CheckBox)findViewById(R.id.groupSetCheckBoxChild);
        // Changing the child option changes which notes are targeted, so both caches are dropped
        // and the counter label is recomputed. Nothing in onCreate toggles this box, so the
        // listener only runs after actionBar has been assigned below.
        childCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                notes = null;
                noteTags = null;
                actionBar.setLabelText(changeMenuId, getResources().getString(R.string.word_change) + ": " + loadNotes().size());
            }
        });

        actionBar = new ScrollToolbar(this);
        actionBar.setLargeIcon(settings.isToolbarBigIcon());
        actionBar.setButtonGlowId(shareMenuId);
        actionBar.setOnMenuItemClickListener(menuClickListener);

        actionBar.addButton(closeMenuId, R.drawable.icon_arrow_left, R.string.word_close, 0);
        // The count comes from loadNotes. For example, three checked ids where one is a child of
        // another, listed after its parent, give 2 while the child option is off.
        actionBar.addLabel(changeMenuId, getResources().getString(R.string.word_change) + ": " + loadNotes().size(), 1);
        actionBar.appendButton(shareMenuId, R.drawable.icon_check, R.string.word_share);

        final LinearLayout mainLinearLayout = (LinearLayout)findViewById(R.id.LinearLayoutMain);
        actionBar.attachTo(this, mainLinearLayout, settings.isToolbarPosition());

		tagsCheckBox = (CheckBox)findViewById(R.id.checkBoxTags);
		// Restoring with setChecked does not fire the OnClickListener set next, so the state is
		// not written back. The section's visibility is applied later in onResume.
		restoreCheckBoxState(tagsCheckBox);
		// A click saves the new state at once and shows or hides the section. Showing it also
		// refreshes the description and the enabled controls.
		tagsCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCheckBoxState((CheckBox)v);
				if(((CheckBox) v).isChecked()) {
					tagsItemsLayout.setVisibility(View.VISIBLE);
					updateTagsControls();
				}
				else {
					tagsItemsLayout.setVisibility(View.GONE);
				}
			}
		});

		tagsItemsLayout = (LinearLayout)findViewById(R.id.tagsItems);

		tagsDescription = (TextView)findViewById(R.id.textViewTagsDescription);
		tagsAddRadio = (RadioButton)findViewById(R.id.radioButtonTagsAdd);
		tagsAddRadio.setOnClickListener(tagModeListener);
		tagsClearRadio = (RadioButton)findViewById(R.id.radioButtonTagsClear);
		tagsClearRadio.setOnClickListener(tagModeListener);
		tagsClearAllRadio = (RadioButton)findViewById(R.id.radioButtonTagsClearAll);
		tagsClearAllRadio.setOnClickListener(tagModeListener);

		tagsEditText = (EditText)findViewById(R.id.editTextTags);
		tagsButton = (ImageButton)findViewById(R.id.imageButtonTags);
		tagsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTagsMenu(v);
			}
		});

		colorCheckBox = (CheckBox)findViewById(R.id.checkBoxColor);
		restoreCheckBoxState(colorCheckBox);
		colorCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCheckBoxState((CheckBox)v);
				if(((CheckBox)v).isChecked()) {
					colorItemsLayout.setVisibility(View.VISIBLE);
					updateColorControls();
				}
				else {
					colorItemsLayout.setVisibility(View.GONE);
				}
			}
		});

		colorItemsLayout = (LinearLayout)findViewById(R.id.colorItems);

		colorDescription = (TextView)findViewById(R.id.textViewColorDescription);
		
		colorSetRadio = (RadioButton)findViewById(R.id.radioButtonColorSet);
		colorSetRadio.setOnClickListener(colorModeListener);
		
		colorRemoveRadio = (RadioButton)findViewById(R.id.radioButtonColorRemove);
		colorRemoveRadio.setOnClickListener(colorModeListener);
		
		colorClearAllRadio = (RadioButton)findViewById(R.id.radioButtonColorClearAll);
		colorClearAllRadio.setOnClickListener(colorModeListener);
		
		textColorPreview = (TextView)findViewById(R.id.tvTextColor);
		textColorPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a pending color exists, the picker opens with the preview's current text
				// and background as #RRGGBB with the alpha byte masked off. For example,
				// 0xFF558B2F becomes #558B2F.
				Intent intent = new Intent(getBaseContext(), ColorNoteActivity.class);
				if(noteColorSet){
					ColorDrawable background = (ColorDrawable)v.getBackground();
					if (background != null) {
						intent.putExtra("colorText", String.format("#%06X", 0xFFFFFF & ((TextView) v).getCurrentTextColor()));
						intent.putExtra("colorBackground", String.format("#%06X", 0xFFFFFF & background.getColor()));
					}
				}
				startActivityForResult(intent, requestNoteColor);
			}
		});
		
		colorDeleteButton = (ImageButton)findViewById(R.id.imageButtonColorDelete);
		colorDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearNoteColor();
			}
		});
		
		// Default presets as text color then background. restoreColorSets overwrites any preset
		// saved earlier, so these must be added before it runs.
		colorSetItems.add(new ColoredGroupItem((TextView)findViewById(R.id.tvTextColorSet0), "#ffffff", "#c62828"));
		colorSetItems.add(new ColoredGroupItem((TextView)findViewById(R.id.tvTextColorSet1), "#ffffff", "#607d8b"));
		colorSetItems.add(new ColoredGroupItem((TextView)findViewById(R.id.tvTextColorSet2), "#000000", "#ffe082"));
		colorSetItems.add(new ColoredGroupItem((TextView)findViewById(R.id.tvTextColorSet3), "#ffffff", "#558b2f"));
		colorSetItems.add(new ColoredGroupItem((TextView)findViewById(R.id.tvTextColorSet4), "#ffffff", "#283593"));
		
		for (ColoredGroupItem colorSetItem : colorSetItems) {
			colorSetItem.getTextView().setOnClickListener(colorSetClickListener);
			colorSetItem.getTextView().setOnLongClickListener(colorSetLongClickListener);
		}
		
		restoreColorSets();

		iconCheckBox = (CheckBox)findViewById(R.id.checkBoxIcon);
		restoreCheckBoxState(iconCheckBox);
		iconCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCheckBoxState((CheckBox)v);
				if(((CheckBox)v).isChecked()) {
					iconItemsLayout.setVisibility(View.VISIBLE);
					updateIconControls();
				}
				else {
					iconItemsLayout.setVisibility(View.GONE);
				}
			}
		});

		iconItemsLayout = (LinearLayout)findViewById(R.id.iconItems);

		iconDescription = (TextView)findViewById(R.id.textViewIconDescription);
		
		iconSetRadio = (RadioButton)findViewById(R.id.radioButtonIconSet);
		iconSetRadio.setOnClickListener(iconModeListener);
		
		iconRemoveRadio = (RadioButton)findViewById(R.id.radioButtonIconRemove);
		iconRemoveRadio.setOnClickListener(iconModeListener);
		
		iconClearAllRadio = (RadioButton)findViewById(R.id.radioButtonIconClearAll);
		iconClearAllRadio.setOnClickListener(iconModeListener);
		
		iconPreview = (ImageView)findViewById(R.id.imageViewIcon);
		iconPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), IconNoteActivity.class);
				// The icon picker receives a fixed extra under AppUtils.storedStringA, the same
				// one iconSetLongClickListener sends when editing a preset.
				intent.putExtra(AppUtils.storedStringA, "CE");
				if(noteIconSet){
				    intent.putExtra("iconName", noteIconName);
				    intent.putExtra("iconColor", String.format("#%06X", 0xFFFFFF & noteIconColor));
                }
				startActivityForResult(intent, requestGroupIcon);
			}
		});
	
		// The label just forwards its click to the icon preview.
		iconLabel = (TextView)findViewById(R.id.textView4);
		iconLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconPreview.performClick();
			}
		});
		
		iconDeleteButton = (ImageButton)findViewById(R.id.imageButtonIconDelete);
		iconDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearNoteIcon();
			}
		});
		
		// Default icon presets as icon name and color; restoreIconSets below replaces any that
		// were saved.
		iconSetItems.add(new GroupIcon((ImageView)findViewById(R.id.ivIconSet0), "checkbox_marked_circle", "#00c853"));
		iconSetItems.add(new GroupIcon((ImageView)findViewById(R.id.ivIconSet1), "shield", "#0091ea"));
		iconSetItems.add(new GroupIcon((ImageView)findViewById(R.id.ivIconSet2), "alert", "#ffab00"));
		iconSetItems.add(new GroupIcon((ImageView)findViewById(R.id.ivIconSet3), "heart", "#d50000"));
		iconSetItems.add(new GroupIcon((ImageView)findViewById(R.id.ivIconSet4), "star", "#ffd600"));

		for (GroupIcon iconSetItem : iconSetItems) {
			iconSetItem.getImageView().setOnClickListener(iconSetClickListener);
			iconSetItem.getImageView().setOnLongClickListener(iconSetLongClickListener);
		}
		
		restoreIconSets();

		// Keeps the soft keyboard hidden when the screen opens, even though the tags field can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so the preview views exist and setNoteColor and setNoteIcon
		// can redraw them. Presets and checkbox states come from preferences instead of the
		// bundle.
		super.onRestoreInstanceState(savedInstanceState);
		
		//цвет
		noteColorSet = savedInstanceState.getBoolean("noteColorSet", false);
		noteTextColor = savedInstanceState.getInt("noteColorText", 0);
		noteBackgroundColor = savedInstanceState.getInt("noteColorBackground", 0);
		
		if(noteColorSet){
			setNoteColor(noteTextColor, noteBackgroundColor);
		}
		
		//иконка
		noteIconSet = savedInstanceState.getBoolean("noteIconSet", false);
		noteIconName = savedInstanceState.getString("noteIconName", "");
		noteIconColor = savedInstanceState.getInt("noteIconColor", 0);
		
		if(noteIconSet){
			setNoteIcon(noteIconName, noteIconColor);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Sections restored as checked in onCreate become visible here, with their description and
		// enabled state matching the checked radio.
		if(tagsCheckBox.isChecked()) {
			updateTagsControls();
            tagsItemsLayout.setVisibility(View.VISIBLE);
		}

		if(colorCheckBox.isChecked()) {
            updateColorControls();
			colorItemsLayout.setVisibility(View.VISIBLE);
		}

		if(iconCheckBox.isChecked()) {
			updateIconControls();
            iconItemsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//цвет
		outState.putBoolean("noteColorSet", noteColorSet);
		outState.putInt("noteColorText", noteTextColor);
		outState.putInt("noteColorBackground", noteBackgroundColor);
		
		//иконка
		outState.putBoolean("noteIconSet", noteIconSet);
		outState.putString("noteIconName", noteIconName);
		outState.putInt("noteIconColor", noteIconColor);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Drops the pending color and resets the preview to the colors a fresh default TextView
	 * reports. noteTextColor and noteBackgroundColor keep their old values but are ignored while
	 * noteColorSet is false.
	 */
	private void clearNoteColor(){
		noteColorSet = false;
		TextView controlTextView = new TextView(this);
		textColorPreview.setTextColor(controlTextView.getCurrentTextColor());
		textColorPreview.setBackgroundColor(controlTextView.getDrawingCacheBackgroundColor());
	}
	
	private void clearNoteIcon(){
		noteIconSet = false;
		iconPreview.setImageResource(R.drawable.ic_action_imagelnk);
	}

	/**
	 * For every target note, decides tags, color and icon independently: whether each changes and
	 * what its new value is. A note is changed if at least one of the three changes.
	 */
	private void applyChanges() {
		String tagsString = null;
		boolean replaceTags = false;
		ArrayList<String> colors = null;
		boolean replaceColors = false;
		ArrayList<String> icons = null;
		boolean replaceIcons = false;
		boolean replace = false;
	
		ArrayMap<MyNote, MyNote> changes = new ArrayMap<>();

		if(notes == null){
			notes =  loadNotes();
		}

		// The typed tags are split on single spaces once and shared by all notes.
		HashSet<String> grouptagsCol = new HashSet<>(Arrays.asList(tagsEditText.getText().toString().split(" ")));

		for(MyNote note : notes){
			//теги
			if(tagsCheckBox.isChecked()) {
				String noteTags = note.getTags();

				// Clear-all only counts as a change when the note has tags; the note then gets an
				// empty string.
				if(tagsClearAllRadio.isChecked()){
					if (noteTags.isEmpty()) {
						tagsString = null;
						replaceTags = false;
					}
					else {
						tagsString = "";
						replaceTags = true;
					}
				} 
				else if (tagsEditText.getText().toString().isEmpty()) {
						tagsString = null;
						replaceTags = false;
				}
				else {
					HashSet<String> tagsCol = new HashSet<>();
					if(!noteTags.isEmpty()){
						tagsCol.addAll(Arrays.asList(noteTags.split(" ")));
					}
	
					// Add example: note tags "a b" and field "b c" give {a, b, c}. addAll returns
					// true only if something new was added, so typing tags the note already has
					// leaves it untouched. The joined string follows HashSet order, not the note's
					// original order.
					if(tagsAddRadio.isChecked()){
						if(tagsCol.addAll(grouptagsCol)) {
                            tagsString = "";
                            for (String tag : tagsCol) {
                                tagsString += tag + " ";
                            }
                            // Cuts the trailing space left by the join loop.
                            if (!tagsString.isEmpty()) {
                                tagsString = tagsString.substring(0, tagsString.lastIndexOf(" "));
                            }
                            replaceTags = true;
                        }
						else{
							tagsString = null;
							replaceTags = false;
						}
					}
					else {
						// Remove example: note tags "a b" and field "b c" leave {a}, and the note
						// gets "a". With field "c" nothing is removed and the note's tags stay as
						// they are.
						if (tagsCol.removeAll(grouptagsCol)) {
							tagsString = "";
							for (String tag : tagsCol) {
								tagsString += tag + " ";
							}
							// Removing every tag leaves an empty string, where lastIndexOf would
							// return -1, so this check keeps "" as the result.
							if (!tagsString.isEmpty()) {
								tagsString = tagsString.substring(0, tagsString.lastIndexOf(" "));
							}
							replaceTags = true;
						} else {
							tagsString = null;
							replaceTags = false;
						}
					}
				}
				
			}
			else{
				tagsString = null;
				replaceTags = false;
			}

			//цвет
			if(colorCheckBox.isChecked()){
				ArrayList<String> tmpColors = note.getColors();

				// Clear-all passes null to setColors, and only for notes that currently have
				// colors.
				if(colorClearAllRadio.isChecked()){
					if (tmpColors.size() == 0) {
						colors = null;
						replaceColors = false;
					}
					else{
						colors = null;
						replaceColors = true;
					}
				}
				else if(!noteColorSet)  {
					colors = null;
					replaceColors = false;
				}
				else{
                    // Both colors become #RRGGBB strings with alpha dropped; the note's own color
                    // list is compared in this form below.
                    String stringTextColor = String.format("#%06X", 0xFFFFFF & noteTextColor);
                    String stringBackGColor = String.format("#%06X", 0xFFFFFF & noteBackgroundColor);

                    // Set mode always counts as a change, even when the note already has the same
                    // pair, so that note's date is updated too.
                    if(colorSetRadio.isChecked()){
						colors = new ArrayList<>(2);
						colors.add(stringTextColor);
						colors.add(stringBackGColor);

                        replaceColors  = true;
					}
					else{
						// Remove mode clears colors only when the note holds exactly this pair,
						// text first then background, compared as strings.
						if((tmpColors.size() == 2) && tmpColors.get(0).equals(stringTextColor) &&  tmpColors.get(1).equals(stringBackGColor)) {
                            colors = null;
                            replaceColors  = true;
                        }
						else {
                            colors = null;
                            replaceColors  = false;
                        }
					}
				}
			}
			else{
				colors = null;
				replaceColors = false;		
			}
			
			//иконка
			if(iconCheckBox.isChecked()){
				ArrayList<String> tmpIcons = note.getIcons();

				if(iconClearAllRadio.isChecked()){
					if (tmpIcons.size() == 0) {
						icons = null;
						replaceIcons = false;
					}
					else{
						icons = null;
						replaceIcons = true;
					}
				}
				else if(!noteIconSet)  {
					icons = null;
					replaceIcons = false;
				}
				else{
                    // Icons use the same two-entry layout, name then #RRGGBB color. Set replaces
                    // unconditionally, and remove clears only on an exact match.
                    String stringIconColor = String.format("#%06X", 0xFFFFFF & noteIconColor);
                    
                    if(iconSetRadio.isChecked()){
                        icons = new ArrayList<>(2);
                        icons.add(noteIconName);
                        icons.add(stringIconColor);

                        replaceIcons = true;
					}
					else {
						if ((tmpIcons.size() == 2) && tmpIcons.get(0).equals(noteIconName) && tmpIcons.get(1).equals(stringIconColor)) {
							icons = null;
							replaceIcons = true;
						}
						else {
							icons = null;
							replaceIcons = false;
						}
					}
				}
			}
			else{
				icons = null;
				replaceIcons = false;		
			}
				

			
			replace = replaceTags || replaceColors || replaceIcons;
			//если хоть что-то поменяли, то обновляем дату
			if(replace) {
				changes.put(note, MyNote.getNoteCopy(note));
				note.updateDate();
			}
			if(replaceTags){
				note.setTags(tagsString);
			}
			//цвет
			if(replaceColors){
				note.setColors(colors);
			}
			//иконка
			if(replaceIcons){
				note.setIcons(icons);
			}
		}


		if(changes.size() > 0){
			boolean saveSuccess = false;

			// The whole database is saved once from the current root note, not once per changed
			// note.
			if(NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
                saveSuccess = true;
                Toast.makeText(this, getResources().getString(R.string.word_changed_notes) + ": " + changes.size(), Toast.LENGTH_LONG).show();
            }
			else{
				// When the save fails, each note is put back from its snapshot so the in-memory
				// notes drop the unsaved edits. The activity stays open.
				for (Map.Entry<MyNote, MyNote> entry: changes.entrySet()) {
					MyNote changedNote = entry.getKey();
					MyNote note = entry.getValue();
					
					if(changedNote != null && note != null){
						MyNote.restoreCopy(changedNote, note);
					}
				}

                Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
			}

			// Snapshots are released with delete on both paths, after any rollback has already
			// used them.
			for (Map.Entry<MyNote, MyNote> entry: changes.entrySet()) {
				MyNote note = entry.getValue();
				if(note != null) {
					note.delete();
				}
			}

			if(saveSuccess)
				finish();
		}
		else{
			Toast.makeText(this, getResources().getString(R.string.toast_text_not_found), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resolves each checked id under the current root note and skips ids that are not found. With
	 * the child option off, a note is left out when an ancestor is already in the result. Only
	 * ancestors earlier in checkedIds are seen: ids [parent, child] give [parent], but [child,
	 * parent] give both.
	 */
	private ArrayList<MyNote> loadNotes(){
		ArrayList<MyNote> result = new ArrayList<>();
		
		Boolean child = childCheckBox.isChecked();

		MyNote tmpNote = null;
		for(String id: NoteNavigator.checkedIds){
			if ((tmpNote = MyNote.findById(MainApplication.getCurrentNote(), id)) != null) {
				if(child || !hasAncestorIn(tmpNote, result)){
					result.add(tmpNote);
				}
			}
        }
		
		return result;
	}
	
	/**
	 * Walks up from the note's parent, so the note itself is never matched. Returns true at the
	 * first ancestor found in the list and false once past the root; a null note gives false.
	 */
	private boolean hasAncestorIn(MyNote note, ArrayList<MyNote> list){
		Boolean result = false;
		
		if(note != null){
			do{
				if((note = note.getParent()) == null){
					return result;
				}
			} while (!list.contains(note));

			result = true;
		}
		
		return result;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
			int i;
            switch(requestCode){
				case requestGroupIcon:
					if (data != null) {
						String iconName = data.getStringExtra("iconName");
						int color = Color.parseColor(data.getStringExtra("iconColor"));
						setNoteIcon(iconName, color);
					}
					break;
				case requestNoteColor:
					if (data != null) {
						if(data.getStringExtra("colorText") != null && data.getStringExtra("colorBackground") != null){
							int textColor = Color.parseColor(data.getStringExtra("colorText"));
							int backColor = Color.parseColor(data.getStringExtra("colorBackground"));

                            setNoteColor(textColor, backColor);
						}
					}
					break;
				case requestTagColor:
					if (data != null) {
						SharedPreferences colorSettings = getSharedPreferences(prefsFileName, MODE_PRIVATE);

						// The preset index was stored under keyIndex before the picker opened. It
						// is removed as soon as it is read so a later result cannot reuse it, and
						// the bounds check rejects an index outside the preset list.
						if (data.getStringExtra("colorText") != null && data.getStringExtra("colorBackground") != null && colorSettings.contains(keyIndex)) {
							i = colorSettings.getInt(keyIndex, 0);
							colorSettings.edit().remove(keyIndex).apply();

							if (i >= 0 && i < colorSetItems.size()) {
								String tmpTextColor = data.getStringExtra("colorText");
								String tmpBackColor = data.getStringExtra("colorBackground");

								int textColor = Color.parseColor(tmpTextColor);
								int backColor = Color.parseColor(tmpBackColor);

								colorSetItems.get(i).setFillColor(textColor);
								colorSetItems.get(i).setStrokeColor(backColor);

								// Stores the edited colors under the index-suffixed keys that
								// restoreColorSets reads on the next launch.
								colorSettings.edit().putInt(keyTextColorPrefix + i, textColor).apply();
								colorSettings.edit().putInt(keyTextBackgroundPrefix + i, backColor).apply();
							}
						}
					}
					break;
				case requestNoteIcon:
					if (data != null) {
						SharedPreferences iconSettings = getSharedPreferences(prefsFileName, MODE_PRIVATE);

						// Same index handshake as the color presets, using the icon name and color
						// keys that restoreIconSets reads.
						if (data.getStringExtra("iconName") != null && data.getStringExtra("iconColor") != null && iconSettings.contains(keyIndex)) {
							i = iconSettings.getInt(keyIndex, 0);
							iconSettings.edit().remove(keyIndex).apply();

							if (i >= 0 && i < iconSetItems.size()) {
								String iconName = data.getStringExtra("iconName");
								int color = Color.parseColor(data.getStringExtra("iconColor"));

								iconSetItems.get(i).setName(iconName);
								iconSetItems.get(i).setColor(color);

								iconSettings.edit().putString(keyIconNamePrefix + i, iconName).apply();
								iconSettings.edit().putInt(keyIconColorPrefix + i, color).apply();
							}
						}
					}
					break;
            }

        }
    }
	
	/**
	 * The description follows the checked radio. Clear-all needs no input, so the text field and
	 * suggestion button are disabled.
	 */
	private void updateTagsControls(){
		if(tagsAddRadio.isChecked()){
			tagsDescription.setText(getResources().getString(R.string.groupsetings_set));
		}
		else if(tagsClearRadio.isChecked()){
			tagsDescription.setText(getResources().getString(R.string.groupsetings_remove));
		}
		else{
			tagsDescription.setText(getResources().getString(R.string.groupsetings_clear));
		}

		tagsEditText.setEnabled(!tagsClearAllRadio.isChecked());
		tagsButton.setEnabled(!tagsClearAllRadio.isChecked());
	}

    private final View.OnClickListener tagModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateTagsControls();
        }
    };
	
	/**
	 * Add mode offers every word from MyNote.getAllWords. The other modes offer only tags present
	 * on the target notes, since only those can be removed. Both lists are cached after the first
	 * call.
	 */
	private void showTagsMenu(View v){
		final ArrayList<String> list;
		if(tagsAddRadio.isChecked()){
			if(globalTags == null){
				globalTags = MyNote.getAllWords();
			}
			list = globalTags;
		}
		else{
			if(noteTags == null){
				noteTags = collectNoteTags();
			}
			list = noteTags;
		}
		
		if(list.size() > 0){
			PopupMenu popup = new PopupMenu(this, v);
			Menu menu = popup.getMenu();

			for (String item : list) {
				menu.add(item);
			}

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					// Inserts the chosen tag at the cursor and moves the cursor after it. For
					// example, text "ab" with the cursor at 1 and tag "x" becomes "axb" with the
					// cursor at 2. No space is added.
					int pos = tagsEditText.getSelectionEnd();
	
					String strOld = tagsEditText.getText().toString();

					String strNew = strOld.substring(0, pos) + item.getTitle() + strOld.substring(pos, strOld.length());

					tagsEditText.setText(strNew);
					tagsEditText.setSelection(pos + item.getTitle().length());
					return true;
				}
			});

			popup.show();
		}
		else{
			Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
		}
	}
		
	/**
	 * Builds the union of the target notes' space-separated tags; the HashSet drops duplicates,
	 * and the list order is not defined.
	 */
	private ArrayList<String> collectNoteTags(){
		HashSet<String> tmpResult = new HashSet<>();

		if(notes == null){
            notes = loadNotes();
        }

        for(MyNote note:notes){
        	String tmpString = note.getTags();
			if(!tmpString.isEmpty()) {
				tmpResult.addAll(Arrays.asList(tmpString.split(" ")));
			}
		}
		
		return new ArrayList<>(tmpResult);
	}

    private final View.OnClickListener colorModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateColorControls();
        }
    };

    private final View.OnClickListener iconModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateIconControls();
        }
    };
	
	private void updateColorControls(){
		if(colorSetRadio.isChecked()){
			colorDescription.setText(getResources().getString(R.string.groupsetings_set));
		}
		else if(colorRemoveRadio.isChecked()){
			colorDescription.setText(getResources().getString(R.string.groupsetings_remove));
		}
		else{
			colorDescription.setText(getResources().getString(R.string.groupsetings_clear));
		}
		
		// Clear-all ignores the pending color, so the preview, delete button and every preset are
		// disabled.
		textColorPreview.setEnabled(!colorClearAllRadio.isChecked());
		colorDeleteButton.setEnabled(!colorClearAllRadio.isChecked());
		for(ColoredGroupItem colorSetItem: colorSetItems){
			colorSetItem.getTextView().setEnabled(!colorClearAllRadio.isChecked());
		}
	}
	
	/**
	 * Shared by picker results, preset clicks and state restore; marks the pending color as set
	 * and redraws the preview.
	 */
	private void setNoteColor(int textColor, int backColor){
		noteTextColor = textColor;
		noteBackgroundColor = backColor;
		
		noteColorSet = true;
		
		textColorPreview.setTextColor(noteTextColor);
		textColorPreview.setBackgroundColor(noteBackgroundColor);
	}
	
	/**
	 * Finds the preset whose view was clicked and uses its fill and stroke as text and background
	 * colors.
	 */
	private final View.OnClickListener colorSetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v instanceof TextView){
				for(ColoredGroupItem item: colorSetItems){
					if(item.getTextView().equals(v)){
						setNoteColor(item.getFillColor(), item.getStrokeColor());
						return;
					}
				}
			}
		}
	};

	/**
	 * Records the preset's index in preferences before opening the picker, so onActivityResult
	 * knows which preset to update.
	 */
	private final View.OnLongClickListener colorSetLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(v instanceof TextView){
				int i = -1;
				for (int n = 0; n < colorSetItems.size(); n++) {
					if(colorSetItems.get(n).getTextView().equals(v)){
						i = n;
						break;
					}
				}

				if(i >= 0) {
					SharedPreferences colorSettings = getSharedPreferences(prefsFileName, MODE_PRIVATE);
					colorSettings.edit().putInt(keyIndex, i).apply();
					
					Intent groupIconIintent = new Intent(getBaseContext(), ColorNoteActivity.class);
					groupIconIintent.putExtra("colorText", colorSetItems.get(i).getFillHex());
					groupIconIintent.putExtra("colorBackground", colorSetItems.get(i).getStrokeHex());
					startActivityForResult(groupIconIintent, requestTagColor);
	
					return true;
				}
			}

			return false;
		}
	};

	private void updateIconControls(){
		if(iconSetRadio.isChecked()){
			iconDescription.setText(getResources().getString(R.string.groupsetings_set));
		}
		else if(iconRemoveRadio.isChecked()){
			iconDescription.setText(getResources().getString(R.string.groupsetings_remove));
		}
		else{
			iconDescription.setText(getResources().getString(R.string.groupsetings_clear));
		}
		
		// Clear-all ignores the pending icon, so the icon preview, delete button and presets are
		// disabled.
		iconPreview.setEnabled(!iconClearAllRadio.isChecked());
		iconDeleteButton.setEnabled(!iconClearAllRadio.isChecked());
        for(GroupIcon iconSetItem: iconSetItems){
            iconSetItem.getImageView().setEnabled(!iconClearAllRadio.isChecked());
        }
	}
	
	private void setNoteIcon(String iconName, int color){
	    noteIconName = iconName;
	    noteIconColor = color;
	    
	    noteIconSet = true;

	    // IconHelper gets the color as #RRGGBB. If it returns null, the placeholder image is
	    // shown, but noteIconSet stays true.
	    Drawable iconDrawable = IconHelper.loadIcon(this, iconName, String.format("#%06X", 0xFFFFFF & color));
        if(iconDrawable != null){
            iconPreview.setImageDrawable(iconDrawable);
        }
        else{
            iconPreview.setImageResource(R.drawable.ic_action_imagelnk);    
        }
	}
	
	/**
	 * Makes the clicked preset's icon name and color the pending group icon.
	 */
	private final View.OnClickListener iconSetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v instanceof ImageView){
                for(GroupIcon item: iconSetItems){
                    if(item.getImageView().equals(v)){
                        setNoteIcon(item.getName(), item.getColor());
                        return;
                    }
                }
            }
        }
    };

	/**
	 * Same index handshake as colorSetLongClickListener, sharing the single keyIndex entry and
	 * opening IconNoteActivity instead.
	 */
	private final View.OnLongClickListener iconSetLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(v instanceof ImageView){
				int i = -1;
				for (int n = 0; n < iconSetItems.size(); n++) {
					if(iconSetItems.get(n).getImageView().equals(v)){
						i = n;
						break;
					}
				}

				if(i >= 0) {
					SharedPreferences iconSettings = getSharedPreferences(prefsFileName, MODE_PRIVATE);
					iconSettings.edit().putInt(keyIndex, i).apply();

					Intent groupIconIintent = new Intent(getBaseContext(), IconNoteActivity.class);
					groupIconIintent.putExtra(AppUtils.storedStringA, "CE");
					groupIconIintent.putExtra("iconName", iconSetItems.get(i).getName());
					groupIconIintent.putExtra("iconColor", iconSetItems.get(i).getColorHex());
					startActivityForResult(groupIconIintent, requestNoteIcon);

					return true;
				}
			}

			return false;
		}
	};
	
	/**
	 * Only presets with both keys saved are overwritten. The getInt defaults are never used,
	 * because both keys were checked first.
	 */
	private void restoreColorSets(){
		SharedPreferences colorSettings = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		for (int n = 0; n < colorSetItems.size(); n++) {
			if(colorSettings.contains(keyTextColorPrefix + n) && colorSettings.contains(keyTextBackgroundPrefix + n)){
				int textColor = colorSettings.getInt(keyTextColorPrefix + n, 0);
				int backColor = colorSettings.getInt(keyTextBackgroundPrefix + n, 0xFFFFFFFF);
				
				colorSetItems.get(n).setFillColor(textColor);
				colorSetItems.get(n).setStrokeColor(backColor);
			}
		}
	}
	
	/**
	 * Restores the icon presets the same way; the getString and getInt defaults are not reached
	 * after the contains checks.
	 */
	private void restoreIconSets(){
		SharedPreferences iconSettings = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		for (int n = 0; n < iconSetItems.size(); n++) {
			if(iconSettings.contains(keyIconNamePrefix + n) && iconSettings.contains(keyIconColorPrefix + n)){
				String name = iconSettings.getString(keyIconNamePrefix + n, "castle");
				int color = iconSettings.getInt(keyIconColorPrefix + n, 0xFF0000FF);
				
				iconSetItems.get(n).setName(name);
				iconSetItems.get(n).setColor(color);
			}
		}
	}
	
	/**
	 * Maps each section checkbox to its own preference key by view id; any other id is ignored.
	 */
	private void saveCheckBoxState(CheckBox checkBox) {
		SharedPreferences checkBoxSettings = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		
		switch(checkBox.getId()){
			case R.id.checkBoxColor:
				checkBoxSettings.edit().putBoolean(keyCheckedColor, checkBox.isChecked()).apply();
				break;
			case R.id.checkBoxIcon:
				checkBoxSettings.edit().putBoolean(keyCheckedIcon, checkBox.isChecked()).apply();
				break;
			case R.id.checkBoxTags:
				checkBoxSettings.edit().putBoolean(keyCheckedTags, checkBox.isChecked()).apply();
				break;
		}
	}
	
	/**
	 * Missing keys restore as unchecked; an id outside the three sections leaves the checkbox as
	 * it is.
	 */
	private void restoreCheckBoxState(CheckBox checkBox) {
		SharedPreferences checkBoxSettings = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		
		switch(checkBox.getId()){
			case R.id.checkBoxColor:
				checkBox.setChecked(checkBoxSettings.getBoolean(keyCheckedColor, false));
			break;
			case R.id.checkBoxIcon:
				checkBox.setChecked(checkBoxSettings.getBoolean(keyCheckedIcon, false));
			break;
			case R.id.checkBoxTags:
				checkBox.setChecked(checkBoxSettings.getBoolean(keyCheckedTags, false));
			break;
		}
	}
}
