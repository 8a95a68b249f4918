package ru.mitabex.mytreenotes.ui.edit;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.date.SearchHighlighter;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;
import ru.mitabex.mytreenotes.ui.dialog.DatePickerFragment;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.ui.dialog.TimePickerFragment;

public class EditActivity extends AppCompatActivity implements
        PopupMenu.OnMenuItemClickListener, ConfirmDialog.ConfirmListener,
        DatePickerFragment.OnDateChosenListener, TimePickerFragment.TimeSetListener, ListDialogFragment.ListItemListener
{
	private int iconSizePx; // image size pixels
    private SearchHighlighter SearchHighlighter;
    
    private ScrollView editScroll;
    private EditText titleEdit;
    private EditText valueEdit;
    private EditText commentEdit;
    private View attachView;
    private ImageView attachIcon;
    private ImageView imageIcon;
    private TextView attachLabelA;
    private TextView attachLabelB;
    private ImageView imagePathImage;
    private TextView imageNameText;

    private View reminderAlarmRow;
    private View reminderEnabledDivider;
    private CheckBox reminderEnabledCheck;
    private TextView alarmLabel;
    private View reminderRepeatLabelRow;
    private AppCompatImageView reminderRepeatIcon;
    private TextView reminderPeriodTitle;
    private TextView reminderPeriodSummary;
    private TextView footerLabelB;
    private CheckBox defaultReminderCheck;
    private CheckBox changeDateOnCompletionCheckBox;
    private TextView firstDetailA;
    private TextView colorSourceText;
    private TextView defaultColorText;

    private ScrollToolbar componentController;

    private ScrollToolbar bottomToolbar;
    private TextView dateLabelA;
    private TextView dateLabelB2;
    private TextView dateLabelC2;
    private View changingDateDivider;
    private View checkDaysDivider;
    private TextView dateLabelB;

    // settings instance
    private final AppPreferences settings = MainApplication.getDataStore();
    private boolean searchOpened;
    private boolean backPressed;
    private boolean changesSaved = false;
    private int titleCursor;
    private int valueCursor;
    /**
     * Static, so the value is shared by every instance of this activity.
     */
    public static boolean autoSaveEnabled;
    public static boolean propertiesShown;
    private MyNote currentNote;
    private boolean fieldsLocked;
    private String photoPath;
    private String currentNoteId;
    private String command;

	/**
	 * Orders note items by title, ignoring case. Every argument must be a NoteItem or the cast
	 * throws ClassCastException.
	 */
	private class TitleComparator implements Comparator<Object> {
		public int compareTitles(NoteItem gn1, NoteItem gn2) { 
			return gn1.title.compareToIgnoreCase(gn2.title); 
		} 
		@Override 
		public int compare(Object object1, Object object2) { 
			return compareTitles((NoteItem)object1, (NoteItem)object2); 
		} 
	}

//Повторения
	private void refreshReminderViews() {
		if(currentNote.getReminderDate() > 0){ 

	        Date[][] repeatFormats = DateUtils.buildDateTable(currentNote.getReminderDate(),currentNote.getReminderCheckDays(),currentNote.getReminderPeriod(),currentNote.getReminderDone(),currentNote.getRepeatDays());

		    //Основная дата
	        String reminderFormat = DateUtils.describeReminder(repeatFormats, currentNote.getReminderDate(),currentNote.getReminderCheckDays(),currentNote.getReminderPeriod(),currentNote.getReminderDone(), 1);
	    	Calendar repeatDate = Calendar.getInstance();
	    			    	
	    	int reminderLape = DateUtils.resolveSlot(repeatFormats, currentNote.getReminderDate(),currentNote.getReminderCheckDays(),currentNote.getReminderPeriod(),currentNote.getReminderDone(), false, false); 
	        // Slot 2 shows green, slots 3 and 4 show red, and anything else shows gray matched to
	        // the theme.
	        if (reminderLape == 2) {
	        	dateLabelC2.setTextColor(ContextCompat.getColor(this, R.color.green_dark_color));
	        }else if (reminderLape == 3 || reminderLape == 4) {
	        	dateLabelC2.setTextColor(ContextCompat.getColor(this, R.color.red_color));
	        }else if (!settings.isDarkTheme()) {
	        	dateLabelC2.setTextColor(ContextCompat.getColor(this, R.color.gray_color_Dark));
			}else {
	        	dateLabelC2.setTextColor(ContextCompat.getColor(this, R.color.gray_color_Light));
			}	    	
	    	dateLabelB2.setText(DateUtils.formatDayTitle(currentNote.getReminderDate()));

	    	dateLabelC2.setText(reminderFormat);

	    	// An empty description hides the label instead of leaving a blank line.
	    	if(reminderFormat.length() == 0){
	    		dateLabelC2.setVisibility(TextView.GONE);
	    	}else{
	    		dateLabelC2.setVisibility(TextView.VISIBLE);
	    	}

	    	DateUtils.clearTimeFields(repeatDate);  
	    }else{
	    	dateLabelB2.setText(getResources().getString(R.string.pref_summary_note_reminder_date_off));
	    	dateLabelC2.setVisibility(TextView.GONE);
	    }

    	//Время
	    if(currentNote.hasTime()){
	    		attachLabelB.setText(currentNote.getTime());
	    }else{
	    	attachLabelB.setText(getResources().getString(R.string.pref_summary_note_reminder_time_off));
	    }

	    //Корректировка выходных дней
	    if(0 < currentNote.getReminderCheckDays()){
	    	int checkDays = currentNote.getReminderCheckDays();
	    	// The count is passed twice: once to choose the plural form and once as the format
	    	// argument.
	    	footerLabelB.setText(getResources().getQuantityString(R.plurals.plurals_pref_summary_note_reminder_check_days_on, checkDays, checkDays));
	    }else{
	    	footerLabelB.setText(getResources().getString(R.string.pref_summary_note_reminder_check_days_off));
	    }
	    
	    //Период повторений

	    String reminderPeriod[] = getResources().getStringArray(R.array.listReminderPeriod);
	    if(0 < currentNote.getRepeatDays()){
	    	// The last entry of listReminderPeriod takes the custom day count in place of "...",
	    	// e.g. repeatDays 10 turns "..." into "10". getReminderPeriod() must be a valid index
	    	// into this array.
	    	reminderPeriod[reminderPeriod.length - 1] = reminderPeriod[reminderPeriod.length -1].replace("...",String.valueOf(currentNote.getRepeatDays()));
	    }

	    int countRepits = 0;
	    // Repeats are counted only for a nonzero period; a count of 0 shows just the period name
	    // without the plural form.
	    if(0 != currentNote.getReminderPeriod()){
	    	countRepits = DateUtils.countRepeats(currentNote.getReminderDate(), currentNote.getReminderPeriod(), currentNote.getRepeatDays());
	    }
	    
	    if(countRepits == 0){
	    	reminderPeriodSummary.setText(reminderPeriod[currentNote.getReminderPeriod()]);
	    }else{
	    	reminderPeriodSummary.setText(getResources().getQuantityString(R.plurals.plurals_pref_summary_note_reminder_period_on,countRepits, reminderPeriod[currentNote.getReminderPeriod()], countRepits));
	    }
	    
	    
	    //Установленная дата и время
	    if(currentNote.getDate() > 0){
	    	Date noteDate = new Date(currentNote.getDate());   	
	    	DateFormat df = android.text.format.DateFormat.getTimeFormat(this);
	    	dateLabelA.setText(DateUtils.formatDayTitle(noteDate.getTime()) + " " + df.format(noteDate));
	    }else{
	    	dateLabelA.setText(getResources().getString(R.string.pref_summary_note_reminder_date_off));
	    }
	    
	    //ID
	    dateLabelB.setText(currentNote.getId());
	    
	    // A reminder date of 0 or less means no reminder, and every reminder row shares this one
	    // visibility.
	    int attachVisibility;
		if(currentNote.getReminderDate() > 0){
			attachVisibility = View.VISIBLE;
	    }else{
	    	attachVisibility = View.GONE;
	    }		    
	    attachView.setVisibility(attachVisibility);
	    reminderEnabledCheck.setVisibility(attachVisibility);
	    attachIcon.setVisibility(attachVisibility);
	    attachLabelA.setVisibility(attachVisibility);
		// The time icon also needs a set time, not only a reminder date.
		if(currentNote.hasTime() && currentNote.getReminderDate() > 0){
		    imageIcon.setVisibility(View.VISIBLE);
	    }else{
		    imageIcon.setVisibility(View.GONE);
	    }
	    attachLabelB.setVisibility(attachVisibility);

	    reminderRepeatIcon.setVisibility(attachVisibility);	
	    reminderRepeatLabelRow.setVisibility(attachVisibility);
	    reminderEnabledDivider.setVisibility(attachVisibility);
	    alarmLabel.setVisibility(attachVisibility);	    

	    footerLabelB.setVisibility(attachVisibility);	
	    checkDaysDivider.setVisibility(attachVisibility);
	   
	    reminderPeriodTitle.setVisibility(attachVisibility);	
	    reminderPeriodSummary.setVisibility(attachVisibility);
	    
	    reminderAlarmRow.setVisibility(attachVisibility);	
	    changingDateDivider.setVisibility(attachVisibility);	
	    changeDateOnCompletionCheckBox.setVisibility(attachVisibility);
	    defaultReminderCheck.setVisibility(attachVisibility);
	}
//Язык
	private void refreshLanguageView() {
		if(currentNote.hasLngTTS()){
	    		firstDetailA.setText(AppUtils.parseLocale(currentNote.getLngTTS()).getDisplayName());
	    }else{
	    	firstDetailA.setText(getResources().getString(R.string.tts_language_not_selectes));
	    }
	}

	private void toggleSearchBar() {
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		// Without an action bar, search cannot open or close.
		if (actionBar == null) return;
		// Closing removes the highlights and drops the highlighter before emptying the query, then
		// restores the normal toolbar.
		if (searchOpened) {
			if (SearchHighlighter != null) {
				SearchHighlighter.clearHighlights();
				SearchHighlighter = null;
			}
			commentEdit.setText("");
			AppUtils.setKeyboardVisible(valueEdit, false);
			actionBar.setCustomView(componentController);
			setMatchParent(componentController);
			searchOpened = false;
			return;
		}

		// Search uses toolbar item 1180 as its query field; if that item has no EditText, search
		// stays closed.
		commentEdit = bottomToolbar.getEditText(1180);
		if (commentEdit != null) {
			commentEdit.setOnEditorActionListener((view, actionId, event) ->
					onEditorSubmit(view, actionId, event));

			SearchHighlighter = new SearchHighlighter(
					valueEdit.getEditableText(),
					commentEdit.getEditableText(),
					settings.isDarkTheme()
			);

			actionBar.setCustomView(bottomToolbar);
			setMatchParent(bottomToolbar);
			AppUtils.setKeyboardVisible(commentEdit, true);
			searchOpened = true;
		}
	}


	private void scheduleCursorScroll() {
		try {
			if (editScroll == null) return;
			// Posting defers the scroll until after layout; any exception is ignored.
			editScroll.post(() -> scrollToCursor());
		} catch (Exception ignore) {
		}
	}

	/**
	 * Mode 0 places the cursor by priority: a saved value cursor, then a saved title cursor, then
	 * the title if the value is empty, otherwise the value start or end by setting. Unless the
	 * command starts with "new", mode 0 falls through and hides the keyboard like modes 1 and 2.
	 */
	private void applyInitialFocus() {
		switch (getMode()) {
			case 0:
				if (valueCursor >= 0) {
					if (!valueEdit.isFocused()) {
						valueEdit.requestFocus();
					}
					// Clamps a stored cursor to the current text, e.g. cursor 50 on a 20-character
					// value selects position 20.
					valueEdit.setSelection(Math.min(valueEdit.getText().toString().length(), valueCursor));
					scheduleCursorScroll();
				} else if (titleCursor >= 0) {
					if (!titleEdit.isFocused()) {
						titleEdit.requestFocus();
					}
					titleEdit.setSelection(Math.min(titleEdit.getText().toString().length(), titleCursor));
				} else if (currentNote.getValue().length() <= 0) {
					titleEdit.requestFocus();
				} else {
					valueEdit.requestFocus();
					if (settings.isCursorAtStart()) {
						valueEdit.setSelection(0);
					} else {
						valueEdit.setSelection(valueEdit.getText().toString().length());
					}
					scheduleCursorScroll();
				}

				// a new note keeps the keyboard
				if (command.substring(0, 3).equals("new")) {
					break;
				}
			case 1:
			case 2:
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	// Saves changes (asking first if needed) and switches to view mode
	private void saveAndClose() {
		// Runs the save only while the fields are editable or the properties are shown. Without
		// auto-save, dialog 5 asks first and onChoice finishes the switch. The keyboard is hidden
		// in every case.
		if (!fieldsLocked || propertiesShown) {
			boolean hasChanges = hasUnsavedChanges();
			if (hasChanges) {
				if (!settings.isAutoSave()) {
					ConfirmDialog confirmDialog = new ConfirmDialog(5,
							R.drawable.ic_warning,R.string.dialog_title_save_modified_data,0,R.string.word_yes, R.string.word_no, R.string.word_cancel);
					confirmDialog.show(getFragmentManager(), "noteSaveToRead");
				} else if (saveNote(false, hasChanges)) {
					// Read-only notes are never locked here.
					if (!currentNote.isReadOnly()) fieldsLocked = true;
					updateViewMode(false);
					applyColorTheme();
				}
			} else {
				if (!currentNote.isReadOnly()) fieldsLocked = true;
				updateViewMode(false);
				applyColorTheme();
			}
		}
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private void closeEditor() {
		updateViewMode(true);
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onChoice(int dialogId, int button) {

	    // Dialog ids: 1 resets colors, 2 clears the reminder, 3 clears the time, 4 confirms save
	    // on back, 5 confirms save before view mode, and 7 confirms save before following a link.
	    if (dialogId == 1 && button == Dialog.BUTTON_POSITIVE) {
			currentNote.setColors(null);
	    	    	
			colorSourceText.setTextColor(defaultColorText.getCurrentTextColor());
			colorSourceText.setBackgroundColor(defaultColorText.getDrawingCacheBackgroundColor());
			refreshViews();
		}

		if (dialogId == 2 && button == Dialog.BUTTON_POSITIVE) {
			// Resets every reminder field to the off state; refreshReminderViews treats date 0 as
			// no reminder.
			currentNote.setReminderDate(0L);
			currentNote.setReminderEnabled(false);
			currentNote.setReminderCheckDays(0);
			currentNote.setReminderPeriod(0);
			currentNote.setRepeatDays(0);
			currentNote.setReminderDone(0L);
			currentNote.setTime("");

			reminderEnabledCheck.setChecked(false);
			currentNote.setCaseFlag(false);
			changeDateOnCompletionCheckBox.setChecked(false);
			defaultReminderCheck.setChecked(false);

			refreshReminderViews();
		}

		if (dialogId == 3 && button == Dialog.BUTTON_POSITIVE) {
			currentNote.setTime("");
			refreshReminderViews();
		}
		if (dialogId == 4) {
			if (button == Dialog.BUTTON_POSITIVE) {
				saveNote(true, hasUnsavedChanges());
			}
			if (button == Dialog.BUTTON_NEGATIVE) {
				setResult(RESULT_CANCELED);
				// Discarding also empties the "editUUID" preferences and turns off the shared
				// auto-save flag.
				SharedPreferences preferences = getSharedPreferences("editUUID", MODE_PRIVATE);
				preferences.edit().clear().apply();
				EditActivity.autoSaveEnabled = false;
				changesSaved = true;
				finish();
			}
		}

		// Yes saves first and No skips the save; both then open the link at the top of the stack.
		// Any other button does nothing. Item 1020 stays visible only while UUIDs remain.
		if (dialogId == 7) {
			if (button == Dialog.BUTTON_POSITIVE) {
				saveNote(false, hasUnsavedChanges());
				openLink(null, NoteNavigator.peekUuid(), true, settings.getLinkOpenMode(), 0);
				componentController.setItemVisible(1020, NoteNavigator.hasUuids());
			}
			if (button == Dialog.BUTTON_NEGATIVE) {
				openLink(null, NoteNavigator.peekUuid(), true, settings.getLinkOpenMode(), 0);
				componentController.setItemVisible(1020, NoteNavigator.hasUuids());
			}
		}

		if (dialogId == 5 && button == Dialog.BUTTON_POSITIVE) {
			if (saveNote(false, hasUnsavedChanges())) {
				if (!currentNote.isReadOnly()) fieldsLocked = true;
				updateViewMode(false);
				applyColorTheme();
			}
		}

		if (dialogId == 5 && button == Dialog.BUTTON_NEGATIVE) {
			setResult(RESULT_CANCELED);
			SharedPreferences preferences = getSharedPreferences("editUUID", MODE_PRIVATE);
			preferences.edit().clear().apply();
			EditActivity.autoSaveEnabled = false;
			finish();
		}
	}

	@Override
	public void onTimeChosen(int hour, int minute) {
		String value = "";
		try {
			// Zero-pads both parts, e.g. 9 and 5 give "09:05". If formatting throws, the time is
			// set to an empty string.
			value = String.format("%02d", hour) + ":" + String.format("%02d", minute);
		} catch (Exception e) {
		}
		currentNote.setTime(value);
		refreshReminderViews();
	}

	// Выбор даты
	@Override
	public void onDateChosen(Date date) {
        
		// Choosing the first date also switches the reminder on.
		if(!currentNote.hasReminderDate()){
			currentNote.setReminderEnabled(true);
			reminderEnabledCheck.setChecked(true);
		}
		
		// The default case flag applies only to new notes, and only when the default reminder mode
		// is not negative.
		if (0 <= settings.getDefaultReminderMode()){
			if (command.substring(0, 3).equals("new")){
				currentNote.setCaseFlag(settings.isDefaultCaseFlag());
				defaultReminderCheck.setChecked(settings.isDefaultCaseFlag());
			}
		}

		currentNote.setReminderDate(DateUtils.dateToMillis(date));
		refreshReminderViews();
	}

    @Override
	public void onItemChosen(final int dialogId,final int button,final int item){
    	String action;
    	// Dialog 6 pushes the pending title as a UUID when it is non-empty; dialog 7 pops the last
    	// UUID into currentNoteId. Unknown items or dialogs return without clearing the pending
    	// values.
    	if(dialogId == 6 && button == Dialog.BUTTON_POSITIVE){
    		switch (item) {
				case 0:
					if(NoteNavigator.pendingTitle.length() > 0){ NoteNavigator.pushUuid(NoteNavigator.pendingTitle);}
					action = "goto";
					break;
				case 1:
					if(NoteNavigator.pendingTitle.length() > 0){ NoteNavigator.pushUuid(NoteNavigator.pendingTitle);}
					action = "open";
					break;			
				default:
					return;
			}
    	} else if(dialogId == 7 && button == Dialog.BUTTON_POSITIVE){
    		switch (item) {
				case 0:
					currentNoteId = NoteNavigator.popUuid();
					action = "goto";
					break;
				case 1:
					currentNoteId = NoteNavigator.popUuid();
					action = "open";
					break;			
				default:
					return;
			}
    	} else {
    		return;
    	}
		// Pending navigation text is cleared before the result is returned, so it is never reused.
		NoteNavigator.pendingTitle = ""; 
		NoteNavigator.pendingBody = ""; 
	    returnResult(currentNoteId, action, 0);
    }

//Возврат
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Аттачмент из проводника
		if(requestCode == 101 && resultCode == RESULT_OK){
			if (data != null && data.getData() != null) {
				// An attached image and an icon exclude each other, so picking one clears the
				// other.
				currentNote.setIcons(null);
				currentNote.setImage(AppUtils.getMediaPathFromUri(this ,data.getData().toString()));
				currentNote.setImageName(AppUtils.getDisplayName(currentNote.getImage()));
				updateImagePreview();
			}
		}
		
		// Фото, сохраняемое в файл на носителе
		if(requestCode == 102 && resultCode == RESULT_OK){
			if(photoPath != null && photoPath.length() > 0){
				File file = new File(photoPath);
				if (file.exists()) {
					currentNote.setIcons(null);
					currentNote.setImage("");
					currentNote.setImageName(file.getName());
					// Loads the thumbnail by file name at iconSizePx.
					Bitmap bitmap = AppUtils.loadThumbnail("", currentNote.getImageName(), iconSizePx);
					imagePathImage.setImageBitmap(bitmap);
					imageNameText.setText(currentNote.getImageName());
					// Broadcasts the new photo file to the media scanner.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(Uri.fromFile(file));
					this.sendBroadcast(mediaScanIntent);
					
				}
	        }
		}
				
		// Цвет
		if (requestCode == 103 && resultCode == RESULT_OK && data != null) {
			ArrayList<String> colors = new ArrayList<>();
			if(data.getStringExtra("colorText") != null) colors.add(data.getStringExtra("colorText"));
			if(data.getStringExtra("colorBackground") != null) colors.add(data.getStringExtra("colorBackground"));
			// Both extras must be present; index 0 is the text color and index 1 the background,
			// and setColors relies on that order.
			if(colors.size() == 2){
				colorSourceText.setTextColor(Color.parseColor(colors.get(0)));
				colorSourceText.setBackgroundColor(Color.parseColor(colors.get(1))); 
				currentNote.setColors(colors);
				refreshViews();
			}else {
				Toast.makeText(EditActivity.this, "Wrong color!!!", Toast.LENGTH_LONG).show();
			}
        }
				
		// Иконка
		if (requestCode == 104 && resultCode == RESULT_OK && data != null) {
			
            String iconName = data.getStringExtra("iconName");
            String iconColor = data.getStringExtra("iconColor");
            if(iconName != null && iconColor != null){
            	currentNote.setImage("");
            	currentNote.setImageName("");
            	ArrayList<String> icons = new ArrayList<>();
            	icons.add(iconName);
            	icons.add(iconColor);
            	currentNote.setIcons(icons);
            	updateImagePreview();
            }            
        }
				
        // Текст
		if (requestCode == 105 && resultCode == RESULT_OK && data != null) {
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (result != null && result.size() > 0) {
				ArrayList<String> items = new ArrayList<>();
				// Drops repeated recognizer results and keeps first-seen order, e.g. ["a","b","a"]
				// becomes ["a","b"].
				for(String item : result){
					if(!items.contains(item)) items.add(item);
				}
				
				String[] listResult = items.toArray(new String[items.size()]);
				if(listResult.length > 0) {
					ItemsDialog listDialog = ItemsDialog.withItems(listResult);
					listDialog.show(getFragmentManager(), "VoiceEnterSelect");
				}
			}
        }

        if (requestCode == 107 && resultCode == RESULT_OK && data != null) {
			// The extra is cast to a raw List with no element check.
			List indexItems = (List) data.getSerializableExtra("items");
			componentController.setIndexItems(indexItems);
		}
	}
	
	@Override
    public void onBackPressed() {
        // With no current note, back only goes to the child view. Otherwise it does nothing while
        // a password is still required.
        if (MainApplication.getCurrentNote() == null) {
            showNoteChild();
        }else if (!this.checkPasswordRequired(true)) {

        	// An open search bar is closed first and consumes the back press.
        	if(searchOpened){toggleSearchBar();return;}
		
	        boolean hasChanges  = hasUnsavedChanges();
	        
	        if(hasChanges) {
	        	if(settings.isAutoSave()){
		        	// With view-mode-on-back set and fields unlocked, back saves and switches to
		        	// view mode instead of leaving.
		        	if(settings.isViewModeOnBack() && !fieldsLocked) {
		        		saveAndClose();
			        	return;
		        	}
		        	saveNote(true, hasChanges);

	        	}else{
		        	if(settings.isViewModeOnBack() && !fieldsLocked) {
		        		saveAndClose();
			        	return;
		        	}

		        	// Without auto-save, dialog 4 decides between saving, discarding and staying.
		        	ConfirmDialog confirmDialog = new ConfirmDialog(4,
							R.drawable.ic_warning,R.string.dialog_title_save_modified_data,0,R.string.word_yes, R.string.word_no, R.string.word_cancel);
		        	confirmDialog.show(getFragmentManager(), "noteSave");
	        	}
	        }else{
	        	// Read-only notes skip the switch to view mode and leave directly.
	        	if (!currentNote.isReadOnly() && settings.isViewModeOnBack() && !fieldsLocked) {
            		saveAndClose();
		        	return;
            	}
	        	showNoteChild();
	        }
	        // Set only on paths that did not return early.
	        backPressed = true;
    	}
    }
}
