/*
 * Edits and shows one note in three modes, which are the children of a ViewFlipper: 0 for editing,
 * 1 for reading and 2 for properties. onCreate copies the note being opened
 * (NoteNavigator.previousNote) into the working MyNote currentNote. Text watchers, property
 * checkboxes and dialog callbacks change that copy, and saveNote copies it into the real tree
 * note, saves the database, and updates the reminder store, widgets and calendar. onPause stashes
 * an unsaved edit in the "editUUID" preferences and onCreate restores it; the undo histories go
 * through the "UNDO_REDO" preferences across recreation. In checklist ("text as list") notes each
 * line holds a marker ([-], [+], {-} or {+}), a body and an optional bracketed date suffix.
 * splitParts parses such a line into a NoteItem, and rebuildTree draws the rows. Results go back
 * to the caller through returnResult as an id plus a cmd string.
 */
package ru.mitabex.mytreenotes.ui.edit;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Layout;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import java.util.ArrayList;
import java.util.Comparator;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.SearchHighlighter;
import ru.mitabex.mytreenotes.date.TextUndoManager;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;
import ru.mitabex.mytreenotes.ui.dialog.DatePickerFragment;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.ui.dialog.StatisticsDialogFragment;
import ru.mitabex.mytreenotes.ui.dialog.TimePickerFragment;
import ru.mitabex.mytreenotes.ui.toolBarItemOrder.ToolBarItemOrderActivity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import androidx.core.content.ContextCompat;
import ru.mitabex.mytreenotes.AppUtils;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import androidx.appcompat.widget.Toolbar;
import java.util.Collections;
import ru.mitabex.mytreenotes.cloud.CloudSync;
import ru.mitabex.mytreenotes.ui.colorNote.ColorNoteActivity;
import ru.mitabex.mytreenotes.ui.myPassword.MyPassword;
import android.Manifest;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import androidx.core.text.util.LinkifyCompat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.date.Calculator;
import ru.mitabex.mytreenotes.date.CalendarSync;
import ru.mitabex.mytreenotes.date.DateTemplate;
import ru.mitabex.mytreenotes.service.ReminderStore;
import ru.mitabex.mytreenotes.widgets.widgetNote.WidgetNoteConfigureActivity;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import ru.mitabex.mytreenotes.IconHelper;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.date.SpeechHelper;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.ui.iconNote.IconNoteActivity;
import android.app.Dialog;
import android.view.WindowManager;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import java.lang.reflect.Field;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.ads.BannerAds;

///////////////////////////////////////////////////////////////////////////
/**
 Активность для редактирования и просмотра заметки.
 */
public class EditActivity extends AppCompatActivity
        implements PopupMenu.OnMenuItemClickListener,
        ConfirmDialog.ConfirmListener,
        DatePickerFragment.OnDateChosenListener,
        ListDialogFragment.ListItemListener,
        TimePickerFragment.TimeSetListener
{

   private static int savedEditorNoteId;
   private int selectedIndex;
   private TextView titleLabel;
   private TextView commentLabel;
   private TextView valueLabel;
   private LinearLayout propertiesLayout;
   private View folderRow;
   private TextView folderSummary;
   private View colorRow;
   private TextView colorSummary;
   private View colorDivider;
   private View readOnlyRow;
   private CheckBox readOnlyCheckBox;
   private TextView readOnlyLabel;
   private View listRow;
   private CheckBox listCheckBox;
   private TextView listLabel;
   private CheckBox pinCheckBox;
   private int fontSize;
   int displayMode;
   private boolean swipeNavigation;
   private ScrollView readScrollView;
   private ImageView titleIcon;
   private View infoRow;
   private TextView infoCreated;
   private CheckBox highlightCheckBox;
   private TextView dateLabel;
   private TextView reminderLabel;
   private TextView dateValue;
   private TextView timeValue;
   private TextView codewordHint;
   private TextView defaultReminderLabel;
   private View codewordEditRow;
   private TextView imagePathText;
   private TextView attachLabel;
   private TextView attachSummary;
   private View reminderRepeatRow;
   private String originalTitle;
   private String originalText;
   private int scrollOffset;
   private EditText searchEdit;
   private SearchHighlighter editorPrefs;
   private View optionsSection;
   private View eventSection;
   private View infoSection;
   private View codewordSection;
   private View imageSection;
   private View attachSection;
   private View reminderSection;
   private HorizontalScrollView toolbarScrollView;
   private HorizontalScrollView searchScrollView;
   private HorizontalScrollView propertiesScrollView;
   private EditText replaceEdit;
   private ImageView clearSearchButton;
   private TextView searchCountLabel;
   private View searchPanel;
   private ProgressDialog progressDialog;
   private boolean canceled = false;
   private boolean isSaved = false;
   private int flagNone = 0;
   private int flagSingle = 1;
   private int flagDouble = 2;
   /**
    * The four checklist markers. A square bracket marks a collapsed line and a brace an expanded
    * one; '+' means checked and '-' unchecked. NoteItem.toMarkup produces exactly these strings,
    * and the share filter and the marker helpers compare against them.
    */
   private final String markPlusSquare = "[+]";
   private final String markMinusSquare = "[-]";
   private final String markPlusBrace = "{+}";
   private final String markMinusBrace = "{-}";
   private boolean firstStart = true;
   private int bodyCursor = -1;
   private String lastNoteId = "";
   private String noteId = "";

   private final int modeNone = 0;
   private final int modePlain = 1;
   private final int modeTable = 2;

   private final int modeSingle = 1;
   private final int modeDouble = 2;
   private final int modeOther = 3;
   private final int modeList = 4;
   private final int modeTree = 5;
   private final int modeOutline = 6;
   private final int modeFormatted = 7;

   private final int requestIcon = 101;
   private final int requestImage = 102;
   private final int requestAttachment = 103;
   private final int requestColor = 104;
   private final int requestLink = 105;
   private final int requestSettings = 106;
   private final int requestReorderToolbar = 107;

   private final int dialogDate = 201;
   private final int dialogTime = 202;
   private final int dialogPeriod = 203;
   private final int dialogConfirm = 204;
   private final int dialogList = 205;

   /**
    * True while the search toolbar (bottomToolbar) replaces the main toolbar in the action bar.
    * toggleSearchBar flips it, onBackPressed and confirmBackNavigation close search first, and it
    * survives recreation through the "SEARCH_OPENED" bundle key.
    */
   private boolean searchOpened = false;
   private ArrayList<String> nonCheckedLines = null;
   private ArrayList<String> linesList = null;

   /**
    * Ids of the toolbar buttons and overflow items handled by primaryMenuListener and
    * bottomMenuListener. onCreate and updateMenuVisibility register and toggle the same numbers as
    * literals, so a changed id has to be changed there too.
    */
   private final int menuSave = 1020;
   private final int menuClose = 1030;
   private final int menuUndo = 1040;
   private final int menuFind = 1050;
   private final int menuRedo = 1060;
   private final int menuStatistics = 1070;
   private final int menuKeywords = 1080;
   private final int menuShare = 1090;
   private final int menuToggleRead = 1110;
   private final int menuInsert = 1120;
   private final int menuSelectAll = 1130;
   private final int menuPreview = 1140;
   private final int menuSaveAndClose = 2010;
   private final int menuDismissBar = 2020;
   private final int menuClearMarks = 2021;
   private final int menuClearAll = 2022;
   private final int menuOpenSettings = 2023;
   private final int menuUnmarkAll = 2024;
   private final int menuReturn = 2025;
   private final int menuReorderToolbar = 2030;
   private final int menuSearchClose = 1150;
   private final int menuSearchPrevious = 1160;
   private final int menuSearchNext = 1170;
   private final int menuSearchOptions = 1180;
   private final int menuPasteText = 1190;

   private boolean handledBackNavigation = false;

   /////////////////////////////////////////////////////////////////////
   /** Долгое нажатие на строку списка сворачивает или разворачивает её. */
   private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener()
   {
      @Override
      public boolean onLongClick(View view)
      {
         // Divider views added by addItemRow carry a null tag. A long press on them is still
         // consumed (returns true) but changes nothing.
         if (view.getTag() == null)
            return true;

         // The tag is the NoteItem the row was built from, and its position is the index of its
         // line in the editor text.
         NoteItem item = (NoteItem) view.getTag();
         if (item.isExpanded())
            item.setExpanded(false);
         else
            item.setExpanded(true);
         view.setTag(item);
         // rebuildTree with position=true writes the flipped expanded state back into that line's
         // marker (for example "[-]" becomes "{-}") and redraws every row. It keeps the checked
         // state as it is.
         rebuildTree(true, item.position, item.isChecked(), item.isExpanded());
         return true;
      }
   };

   /////////////////////////////////////////////////////////////////////
   private final View.OnClickListener itemClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View view)
      {
         // Only checkbox icons get this listener. A null tag would come from a divider, and such a
         // tap is ignored.
         if (view.getTag() == null)
            return;

         NoteItem item = (NoteItem) view.getTag();
         // The tap inverts the checked state and keeps the expanded state, so "[-]milk" becomes
         // "[+]milk". If the note shows date suffixes (flag14), the tapped line also gets the
         // current date.
         rebuildTree(true, item.position, !item.isChecked(), item.isExpanded());
      }
   };
   /////////////////////////////////////////////////////////////////////

   private final ScrollToolbar.OnMenuItemClickListener primaryMenuListener = new ScrollToolbar.OnMenuItemClickListener()
   {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
         // Every case returns true once handled; unknown ids return false so the toolbar can treat
         // them as not consumed.
         switch (item.getItemId())
         {
            case menuDismissBar:
               // Hides the main toolbar for this activity.
               componentController.hide();
               return true;
            case menuClearMarks:
               // Marks every checklist line as checked in the editor text. rebuildTree(false, ...)
               // then redraws the rows from that text without changing it again.
               toggleCheckLines();
               rebuildTree(false, -1, false, false);
               return true;
            case menuClearAll:
               // Passing false to toggleTreeMarkers unchecks every line (it does not strip
               // markers), so this is the "clear all checks" action.
               toggleTreeMarkers(false);
               rebuildTree(false, -1, false, false);
               return true;
            case menuOpenSettings:
               // Starts the cloud sync of a protected note with closeAfterSave=true. startSaveNote
               // does nothing for notes that are not protected or have a sort sequence of 0.
               startSaveNote(true);
               return true;
            case menuUnmarkAll:
               // Deletes every checked line ("[+]" or "{+}") from the text and then redraws the
               // rows.
               removeDoneItems();
               rebuildTree(false, -1, false, false);
               return true;
            case menuReturn:
               // Opens NoteConvertDialog with the current title and text, to turn the checklist
               // into separate notes.
               showTextAsListDialog();
               return true;
            case menuSave:
               // The "return" button walks back through the link history held by NoteNavigator. It
               // saves or asks first if there are unsaved changes.
               confirmBackNavigation();
               return true;
            case menuClose:
               onBackPressed();
               return true;
            case menuUndo:
               // Undo and redo act only on the focused editor. When neither field has focus, for
               // example in read mode, nothing happens.
               if (titleEdit.isFocused())
                  titleHistory.undo();
               if (valueEdit.isFocused())
                  textHistory.undo();
               return true;
            case menuFind:
               toggleSearchBar();
               return true;
            case menuRedo:
               if (titleEdit.isFocused())
                  titleHistory.redo();
               if (valueEdit.isFocused())
                  textHistory.redo();
               return true;
            case menuStatistics:
            {
               // Gives the statistics dialog the raw editor text, not the note value with control
               // characters removed.
               StatisticsDialogFragment statistics = new StatisticsDialogFragment();
               statistics.setData(valueEdit.getText().toString());
               statistics.show(getFragmentManager(), "Statistic");
               return true;
            }
            case menuKeywords:
            {
               // A working copy without a parent is a note that was never saved. Its labels are
               // then taken from the note it was opened from, or from the current folder.
               // collectLabels adds the labels of every ancestor as well.
               MyNote tagNote = currentNote.getParent() == null
                     ? (NoteNavigator.previousNote != null ? NoteNavigator.previousNote : NoteNavigator.currentNote)
                     : currentNote;
               String[] tags = collectLabels(tagNote);
               if (tags != null && tags.length > 0)
               {
                  TemplateItemsDialog.withItems(tags).show(getFragmentManager(), "keywordSelect");
               }
               else
                  Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT)
                        .show();
               return true;
            }
            case menuShare:
               // In a checklist note the user chooses which lines to share. Blank lines and lines
               // that hold only a marker do not count, so a list of "[+]" and "" lines reports an
               // error instead of sharing nothing.
               if (getMode() == modePlain && currentNote.isTextAsList())
               {
                  String[] lines = valueEdit.getText().toString()
                        .replaceAll("\\r\\n|\\r", "\n").split("\n");
                  int filledCount = 0;
                  for (int i = 0; i < lines.length; i++)
                     if (!stripPrefix(lines[i]).trim().isEmpty())
                        filledCount++;

                  if (filledCount == 0)
                  {
                     Toast.makeText(MainApplication.getAppContext(), R.string.word_error, Toast.LENGTH_SHORT).show();
                     return true;
                  }

                  // The popup is anchored to the toolbar's additional-items button, because the
                  // share button itself may sit in the overflow list.
                  PopupMenu popup = new PopupMenu(EditActivity.this, componentController.findViewById(R.id.menuAdditionalButton));
                  Menu popupMenu = popup.getMenu();
                  popupMenu.add(getResources().getText(R.string.text_marked_lines));
                  popupMenu.add(getResources().getText(R.string.text_unmarked_lines));
                  popupMenu.add(getResources().getText(R.string.word_all));
                  popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                  {
                     @Override
                     public boolean onMenuItemClick(MenuItem item)
                     {
                        // The text is read again when an item is picked, so edits made while the
                        // popup was open are included.
                        String[] lines = valueEdit.getText().toString()
                              .replaceAll("\\r\\n|\\r", "\n").split("\n");
                        // 1 - отмеченные строки, 2 - неотмеченные, 3 - все
                        int filter = 0;
                        String subject =
                              "MyTreeNotes: " + titleEdit.getText().toString().trim(),
                              text = "";
                        // The chosen filter is found by comparing the item title with the same
                        // string resources used to build the popup: 1 for marked lines, 2 for
                        // unmarked, 3 for all.
                        if (item.getTitle().equals(getResources().getText(R.string.text_marked_lines)))
                           filter = 1;
                        else if (
                              item.getTitle().equals(
                                    getResources().getText(R.string.text_unmarked_lines)))
                           filter = 2;
                        else if (
                              item.getTitle().equals(getResources().getText(R.string.word_all)))
                           filter = 3;

                        if (filter == 0)
                           return true;

                        for (int i = 0; i < lines.length; i++)
                        {
                           String line = lines[i];
                           String content = stripPrefix(line).trim();

                           // A blank line adds a newline even when nothing has been collected yet.
                           // Tracing lines "[+]a", "", "[-]b" with filter 1 gives "[+]a\n"; with
                           // filter 3 it gives "[+]a\n\n[-]b".
                           if (content.isEmpty())
                           {
                              text += "\n";
                              continue;
                           }

                           String prefix = extractPrefix(line);
                           // A line without a marker is shared as unchecked, so "bread" is sent as
                           // "[-]bread" and counts in the unmarked filter.
                           if (prefix.length() == 0)
                              prefix = markMinusSquare;

                           if (filter == 1)
                           {
                              if (prefix.equals(markPlusSquare) || prefix.equals(markPlusBrace))
                                 text += !text.isEmpty() ? "\n" + prefix + content : prefix + content;
                           }
                           else if (filter == 2)
                           {
                              if (prefix.equals(markMinusSquare) || prefix.equals(markMinusBrace))
                                 text += !text.isEmpty() ? "\n" + prefix + content : prefix + content;
                           }
                           else if (filter == 3)
                              text += !text.isEmpty() ? "\n" + prefix + content : prefix + content;
                        }

                        // The subject is the trimmed title after a fixed prefix, and the body is
                        // the filtered text; the chooser lets the user pick the receiving app.
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_SUBJECT, subject);
                        share.putExtra(Intent.EXTRA_TEXT, text);
                        share.setType("text/plain");
                        try
                        {
                           startActivity(
                                 Intent.createChooser(
                                       share,
                                       getResources().getText(R.string.dialog_title_share_text_to)));
                        }
                        catch (Exception ex)
                        {
                           // Any failure to start the chooser, such as no app handling
                           // ACTION_SEND, is shown as a toast and not raised.
                           Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                        }
                        return true;
                     }
                  });

                  popup.show();
               }
               else
               {
                  // Outside checklist mode any leading marker is removed from each line before
                  // sharing, so "[+]call" is shared as "call".
                  String subject = "MyTreeNotes: " + titleEdit.getText().toString().trim();
                  String[] lines = valueEdit.getText().toString()
                        .replaceAll("\\r\\n|\\r", "\n").split("\n");
                  String text = "";

                  for (int i = 0; i < lines.length; i++)
                  {
                     String line = lines[i];
                     String content = stripPrefix(line).trim();

                     if (content.isEmpty())
                        text += "\n";
                     else
                        text += !text.isEmpty() ? "\n" + content : content;
                  }

                  Intent share = new Intent();
                  share.setAction(Intent.ACTION_SEND);
                  share.putExtra(Intent.EXTRA_SUBJECT, subject);
                  share.putExtra(Intent.EXTRA_TEXT, text);
                  share.setType("text/plain");
                  try
                  {
                     startActivity(
                           Intent.createChooser(
                                 share,
                                 getResources().getText(R.string.dialog_title_share_text_to)));
                  }
                  catch (Exception ex)
                  {
                     Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                  }
               }
               return true;
            case menuToggleRead:
               // In a checklist note whose properties are open, this button saves and returns to
               // the read view. Otherwise it switches into editing through handleBackAction.
               if (currentNote.isTextAsList() && propertiesShown)
                  saveAndClose();
               else
                  handleBackAction(false);
               return true;
            case menuInsert:
               // closeEditor switches to the properties page (mode 2) and hides the keyboard.
               closeEditor();
               return true;
            case menuSelectAll:
            {
               // The unsaved-changes state is read once, and the same value is passed to saveNote.
               boolean selectionMode = hasUnsavedChanges();
               // With changes, saveNote(true, ...) saves and then leaves through showNoteChild.
               // Without changes the activity just returns the note id.
               if (selectionMode)
                  saveNote(true, selectionMode);
               else
                  showNoteChild();
               return true;
            }
            case menuPreview:
               // Launches speech recognition; the results come back under request code 105 in
               // onActivityResult.
               startVoiceInput();
               return true;
            case menuPasteText:
            {
               // Only the first clip item is used. Its text is preferred, then its URI as a
               // string. Errors from the clipboard service are swallowed, and empty text inserts
               // nothing.
               ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
               String clipText = "";
               if (clipboard != null)
               {
                  try
                  {
                     if (clipboard.getPrimaryClip() != null)
                     {
                        ClipData.Item clipItem = clipboard.getPrimaryClip().getItemAt(0);
                        if (clipItem != null)
                        {
                           if (clipItem.getText() != null)
                              clipText = clipItem.getText().toString();
                           else if (clipItem.getUri() != null)
                              clipText = clipItem.getUri().toString();
                        }
                     }
                  }
                  catch (Exception ex)
                  {
                  }
               }
               if (clipText.length() > 0)
                  insertAtCursor(clipText);
               return true;
            }
            case menuSaveAndClose:
               // The lock button saves the note, asking first when the settings require it, and
               // moves to the read view.
               saveAndClose();
               return true;
            case menuReorderToolbar:
            {
               // The toolbar's current item order is copied into the intent.
               // ToolBarItemOrderActivity returns the new order under request code 107.
               ArrayList items = new ArrayList<>(componentController.getItems());
               Intent intent = new Intent(getBaseContext(), ToolBarItemOrderActivity.class);
               intent.putExtra("items", items);
               startActivityForResult(intent, requestReorderToolbar);
               return true;
            }
            default:
               return false;
         }
      }
   };

   /** Кнопки панели поиска. */
   private final ScrollToolbar.OnMenuItemClickListener bottomMenuListener = new ScrollToolbar.OnMenuItemClickListener()
   {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
         // Buttons of the search toolbar that toggleSearchBar shows in the action bar.
         switch (item.getItemId())
         {
            case menuSearchClose:
               toggleSearchBar();
               return true;
            case menuSearchPrevious:
               // If the query has changed since the last search, the document is searched again
               // and the first match is selected; otherwise the selection moves back one match.
               // The editor scrolls only when a match was selected.
               if (editorPrefs != null && (editorPrefs.isQueryChanged() ? editorPrefs.search() && editorPrefs.selectFirst() : editorPrefs.selectPrevious()))
                  scheduleCursorScroll();
               return true;
            case menuSearchNext:
               // Same logic as "previous", but it moves forward through the matches.
               if (editorPrefs != null && (editorPrefs.isQueryChanged() ? editorPrefs.search() && editorPrefs.selectFirst() : editorPrefs.selectNext()))
                  scheduleCursorScroll();
               return true;
            default:
               return false;
         }
      }
   };

   /**
    Двойное касание переключает режим чтения и редактирования, горизонтальный свайп
    переходит к соседней заметке.
    */
   private final View.OnTouchListener touchListener = new View.OnTouchListener()
   {
      // One listener serves several views. touchedView keeps the view of the latest onTouch, so
      // the gesture callbacks know which view was touched.
      View touchedView;
      // The detector is built once for the listener, so its double-tap timing carries over between
      // touches on different views.
      GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
      {
         @Override
         public boolean onDoubleTap(MotionEvent event)
         {
            int id = touchedView.getId();
            int offset = 0;
            // A double tap on the empty area of the read scroll view only switches to editing and
            // does not place the caret.
            if (id == R.id.edit_scrollViewRead)
            {
               handleBackAction(false);
            }
            else
            {
               // The tap point is turned into a character offset: the line under y, then the
               // offset nearest x on that line. The offset stays 0 if the view has no layout yet.
               Layout layout = ((TextView) touchedView).getLayout();
               int x = (int) event.getX();
               int y = (int) event.getY();
               if (layout != null)
                  offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

               // The read-mode text label and read-mode title label map to the value and title
               // editors. The offset is clamped to the editor's length so setSelection gets a
               // valid index.
               if (id == R.id.textValue)
               {
                  valueEdit.requestFocus();
                  valueEdit.setSelection(Math.min(valueEdit.getText().toString().length(), offset));
               }
               else if (id == R.id.textTitle_ModeRead)
               {
                  titleEdit.requestFocus();
                  titleEdit.setSelection(Math.min(titleEdit.getText().toString().length(), offset));
               }
               // Switches to editing with the keyboard shown. The scroll is posted after the mode
               // switch so the caret line is visible once the editor is laid out.
               handleBackAction(true);
               if (id == R.id.textValue)
                  scheduleCursorScroll();
            }
            return true;
         }

         @Override
         public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
         {
            try
            {
               float deltaY = end.getY() - start.getY();
               float deltaX = end.getX() - start.getX();
               // Only mainly horizontal flings count, and only when both the distance and the
               // speed exceed 100 (pixels and pixels per second). For example, dx=-150, dy=40 at
               // velocityX=-800 counts as a left swipe.
               if (Math.abs(deltaX) > Math.abs(deltaY))
               {
                  if (Math.abs(deltaX) > 100.0F && Math.abs(velocityX) > 100.0F)
                  {
                     // Without a current folder there is nothing to navigate. The fling is still
                     // consumed.
                     if (NoteNavigator.currentNote == null)
                        return true;

                     // Swipe navigation is off in checklist notes, where taps and long presses act
                     // on rows.
                     if (swipeNavigation && !currentNote.isTextAsList())
                     {
                        if (deltaX > 0.0F)
                        {
                           // Both directions push the opened note id onto the link history and
                           // reopen it. levelChange is -1 for a right swipe and +1 for a left
                           // swipe, and returnResult passes it back as the "PrevNext" extra.
                           NoteNavigator.pushUuid(NoteNavigator.previousNote.getId());
                           openLink(null, NoteNavigator.previousNote.getId(), false, 0, -1);
                        }
                        else
                        {
                           NoteNavigator.pushUuid(NoteNavigator.previousNote.getId());
                           openLink(null, NoteNavigator.previousNote.getId(), false, 0, 1);
                        }
                     }
                  }
                  // Every mainly horizontal fling is consumed, even when it was too short or
                  // navigation is disabled.
                  return true;
               }
            }
            catch (Exception ex)
            {
               ex.printStackTrace();
            }
            // Falls back to the default handling when the fling is mostly vertical or navigation
            // threw an exception.
            return super.onFling(start, end, velocityX, velocityY);
         }
      });

      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
         this.touchedView = view;
         // The detector decides whether the event is consumed, so a single tap on a label still
         // reaches its normal click and link handling.
         return gestureDetector.onTouchEvent(event);
      }
   };

    /**
     * Static flags shared by all instances in the process. autoSaveEnabled gates saveNote, the
     * onPause stash and the restore in onCreate; onCreate sets it to true and the exit paths set
     * it to false. propertiesShown puts getMode into mode 2.
     */
    public static boolean
            autoSaveEnabled,
            propertiesShown;

    /**
     * photoPath is the file a camera capture is written to, set by createImageFile. It is kept in
     * the instance state so that the result under request code 102 can still find the file after
     * the activity is recreated.
     */
    private String
            scannedPhotoUriPath,
            command,
            photoPath;

    /**
     * The working copy being edited. It is a separate MyNote, not the tree note, until saveNote
     * copies it over; onDestroy deletes it.
     */
    private MyNote
            currentNote;
    private final AppPreferences settings = MainApplication.getDataStore();

    /**
     * Undo/redo histories for the title and value editors. onCreate creates them,
     * onSaveInstanceState saves them to preferences, and onRestoreInstanceState restores them.
     */
    private TextUndoManager titleHistory;
    private TextUndoManager textHistory;

    /**
     * componentController is the main toolbar and bottomToolbar the search bar. toggleSearchBar
     * swaps which one is the action bar's custom view.
     */
    private ScrollToolbar
            componentController,
            bottomToolbar;
    private ScrollView
            editScroll;
    private LinearLayout
            tasksLayout;
    private ViewFlipper
            contentFlipper;
    private EditText
            titleEdit,
            valueEdit,
            codewordEdit,
            codewordEdit2;
    private TextView
            createdLabel,
            modifiedLabel,
            countLabel,
            boldLabel,
            firstDetailA,
            firstDetailB,
            colorLabel,
            highlightLabel,
            alignLabel,
            lockLabel,
            alarmLabel,
            colorNoteSummary,
            colorSourceText,
            dateLabelB2,
            dateLabelC,
            dateLabelC2,
            dateLabelD,
            attachLabelA,
            attachLabelB,
            footerLabelA,
            footerLabelB,
            reminderPeriodTitle,
            reminderPeriodSummary,
            noteDateSummary,
            noteIdSummary,
            fourthCheckLabel,
            fourthDetailB,
            folderLabel,
            imageOrIconTitle,
            eventTitle,
            optionsTitle,
            infoTitle,
            infoLastEdit,
            infoIdNote,
            linkView,
            pinLabel,
            codewordLengthInfo,
            codewordSummary,
            codewordLabel,
            shareLabel;
    private Typeface
            typeface;
    private ImageView
            iconView,
            imageViewAlt,
            imagePathImage,
            attachmentIcon,
            imageIcon,
            attachIcon,
            codewordAddButton,
            codewordIcon;
    private CheckBox
            reminderEnabledCheck,
            boldCheckBox,
            highlightCheck,
            alignCheckBox,
            fourthCheckBox,
            fourthDetailA,
            fourthDetailC,
            defaultReminderCheck,
            changeDateOnCompletionCheckBox,
            folderCheckBox,
            dateCheck,
            lockCheckBox;
    private AppCompatImageView
            reminderRepeatIcon;
    private View
            dividerView,
            firstDetailC,
            highlightView,
            alignView,
            attachView,
            optionsDivider,
            checkDaysDivider,
            reminderAlarmRow,
            colorView,
            changingDateDivider,
            sectionViewE,
            infoDivider,
            readOnlyDivider,
            folderDivider,
            reminderRepeatLabelRow,
            infoLastEditDivider,
            codewordDivider,
            reminderEnabledDivider,
            imageOrIconDivider,
            eventDivider,
            colorNoteDivider;

    private HorizontalScrollView
            parentFolderScrollEdit,
            parentFolderScrollRead,
            parentFolderScrollProperties;
    private View
            panelViewD,
            panelViewE,
            panelViewF,
            panelViewG,
            panelViewH;

    /**
     * Accent color for expanded, unchecked checklist rows: red in the light theme and a light red
     * resource in the dark one.
     */
    private int accentColor;
    int dividerColor;
    private int iconSizePx;
    private int buttonSizePx;
    /**
     * Caret positions to restore in the title and value editors; -1 means that editor should not
     * get focus. applyInitialFocus uses them, and they come from the stash or from updateViewMode.
     */
    private int titleCursor = -1;
    private int valueCursor = -1;

    /**
     * True while the note is shown read-only because of the read-mode setting, a checklist, or
     * saveAndClose. getMode then returns 1 unless properties are shown.
     */
    private boolean fieldsLocked;
    /**
     * Set in onPause and cleared in onResume, so a sync callback that arrives while paused neither
     * shows a progress dialog nor reloads fields.
     */
    private boolean cancelled = false;
    /**
     * Running line counter used by buildItemsText to renumber items. rebuildTree resets it before
     * each pass.
     */
    private static int lastEditedId;

    /**
     * Slot indices into the array returned by splitParts: marker, body and date suffix.
     */
    private int markerIndex = 0;
    private int BODY_INDEX = 1;
    private int SUFFIX_INDEX = 2;
    private String currentNoteId;
    /**
     * Set in onResume so that the next switch into properties scrolls that page back to the top
     * once.
     */
    private boolean focusRequested;
    /**
     * Lazily filled caches of all tag words and all codewords in the tree. Once filled they are
     * kept until the activity is recreated.
     */
    private ArrayList<String> markedLines;
    private ArrayList<String> categoryList;
    /**
     * Marks that the activity is leaving through back or returnResult; onPause reads it to decide
     * whether to keep MainActivity.closeAppAfterAction.
     */
    private boolean backPressed;
    /**
     * Set after a successful save or an explicit discard, so onPause does not start another sync
     * for the same changes.
     */
    private boolean changesSaved = false;
    /**
     * The search query field of bottomToolbar, looked up when search opens.
     */
    private EditText commentEdit;
   /** Сортирует строки списка по заголовку без учёта регистра. */
   private class NoteItemComparator implements Comparator
   {
      public int compareItems(NoteItem first, NoteItem second)
      {
         // Case-insensitive title order; "apple" sorts before "Banana".
         return first.title.compareToIgnoreCase(second.title);
      }

      @Override
      public int compare(Object first, Object second)
      {
         return compareItems((NoteItem) first, (NoteItem) second);
      }
   }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        cancelled = false;
        // When AppUtils says the activity should close, onCreate stops here and no view is set up.
        if (AppUtils.finishIfFlagged(this)) return;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 40 dp and 48 dp to pixels with densityDpi / 160. At 480 dpi the factor is 3.0,
        // so buttons are 120 px and icons 144 px.
        buttonSizePx = Math.round(((float)metrics.densityDpi/DisplayMetrics.DENSITY_DEFAULT) * 40);
        iconSizePx = Math.round(((float)metrics.densityDpi/DisplayMetrics.DENSITY_DEFAULT) * 48);
        int dividerRes;
        // The theme has to be applied before setContentView for the layout to use it. The accent
        // and divider colors are chosen together with it.
        if (settings.isLightTheme()) {
            setTheme(R.style.MyThemeLight);
            accentColor = Color.RED;
            dividerRes = R.color.lv_DividerColor;

        } else {
            setTheme(R.style.MyThemeDark);
            accentColor = ContextCompat.getColor(this, R.color.caldroid_light_red);
            dividerRes = R.color.lv_DividerColor_Dark;
        }
        dividerColor = ContextCompat.getColor(this, dividerRes);
        // Otherwise typeface stays null, which addItemRow passes to setTypeface to get the default
        // family.
        if (settings.isMonospacedValue()) typeface = Typeface.MONOSPACE;

        setContentView(R.layout.activity_edit);
        overridePendingTransition(0, 0);

        // Main toolbar. The numbers passed below are the same ids that primaryMenuListener
        // switches on.
        componentController = new ScrollToolbar(this);
        
        componentController.setKeyOrder("toolbar_edit");
        componentController.setLargeIcon(settings.isToolbarBigIcon());

        // Id 1130 is the save item.
        componentController.setButtonGlowId(1130);
        componentController.setOnMenuItemClickListener(primaryMenuListener);

        componentController.addButton(1030, R.drawable.icon_arrow_left, R.string.word_close, 0);
        componentController.appendButton(1020, R.drawable.icon_back_list, R.string.word_return);
        componentController.appendButton(1080, R.drawable.icon_keywords, R.string.word_keywords);
        componentController.appendButton(1110, R.drawable.icon_lead_pencil, R.string.word_edit);
        componentController.appendButton(1120, R.drawable.icon_settings, R.string.action_note_properties);
        componentController.appendButton(1130, R.drawable.icon_content_save, R.string.word_save);
        componentController.appendButton(2010, R.drawable.icon_lock, R.string.pref_title_edit_read_mode);
        componentController.appendButton(1190, R.drawable.icon_content_paste, R.string.word_paste);
        componentController.appendButton(2023, R.drawable.icon_autorenew, R.string.word_sync_shared_notes);
        componentController.appendButton(1140, R.drawable.icon_microphone, R.string.text_enter_voice);
        componentController.appendButton(1090, R.drawable.icon_share, R.string.word_share);
        componentController.appendButton(1050, R.drawable.icon_magnify, R.string.word_find);
        componentController.appendButton(1040, R.drawable.icon_undo, R.string.word_undo);
        componentController.appendButton(1060, R.drawable.icon_redo, R.string.word_redo);

        // The "return" button is shown only when NoteNavigator holds link history; onChoice and
        // confirmBackNavigation update it after moving back.
        componentController.setItemVisible(1020, NoteNavigator.hasUuids());
        componentController.addOverflowItem(1080, R.drawable.icon_keywords, R.string.word_keywords);
        componentController.addOverflowItem(1050, R.drawable.icon_magnify, R.string.word_find);
        componentController.addOverflowItem(1090, R.drawable.icon_share, R.string.word_share);
        componentController.addOverflowItem(2010, R.drawable.icon_lock, R.string.pref_title_edit_read_mode);
        componentController.addOverflowItem(1140, R.drawable.icon_microphone, R.string.text_enter_voice);
        componentController.addOverflowItem(1040, R.drawable.icon_undo, R.string.word_undo);
        componentController.addOverflowItem(1060, R.drawable.icon_redo, R.string.word_redo);
        componentController.addOverflowItem(1070, R.drawable.icon_chart_line, R.string.text_statistic);
        componentController.addOverflowItem(1130, R.drawable.icon_content_save, R.string.word_save);
        componentController.addOverflowItem(2021, R.drawable.icon_check_all, R.string.text_check_all);
        componentController.addOverflowItem(2022, R.drawable.icon_checkbox_blank_outline, R.string.text_clear_check_all);
        componentController.addOverflowItem(2024, R.drawable.icon_delete, R.string.text_delete_selected_lines);
        componentController.addOverflowItem(2025, R.drawable.icon_import_branch, R.string.text_convert_to_notes);

        componentController.addOverflowItem(2020, R.drawable.icon_eye_off, R.string.text_hide_toolbar);
        componentController.addOverflowItem(2030, R.drawable.icon_custom_toolbar, R.string.text_custom_toolbar);


        // Search toolbar: close (1150), the query field (1180), then previous (1160) and next
        // (1170).
        bottomToolbar = new ScrollToolbar(this);
        
        bottomToolbar.setLargeIcon(settings.isToolbarBigIcon());
        bottomToolbar.setOnMenuItemClickListener(bottomMenuListener);
        bottomToolbar.addButton(1150, R.drawable.icon_arrow_left, R.string.word_close, 0);
        bottomToolbar.addEditText(1180, R.string.word_find, 1);
        bottomToolbar.addButton(1160, R.drawable.icon_arrow_up_bold, R.string.word_previous, 2);
        bottomToolbar.addButton(1170, R.drawable.icon_arrow_down_bold, R.string.word_next, 2);

        LinearLayout container = findViewById(R.id.LinearLayoutEditActivity);
        // The main toolbar goes into the activity's root layout at the position chosen in the
        // settings.
        componentController.attachTo(this, container, settings.isToolbarPosition());

        // A blank working note. The intent extras below fill it, or leave it blank for a new note.
        currentNote = new MyNote();

        // The same touchListener is attached to the read scroll view, both read-only titles and
        // the read-mode text, so double taps and swipes work on each of them.
        ScrollView scrollView = findViewById(R.id.edit_scrollViewRead);
        scrollView.setOnTouchListener(touchListener);

        createdLabel = findViewById(R.id.textTitle_ModeRead);
        createdLabel.setOnTouchListener(touchListener);
        createdLabel.setMaxLines(settings.getListTitleMaxLines());

        modifiedLabel = findViewById(R.id.textTitle_ModeProperties);
        modifiedLabel.setOnTouchListener(touchListener);
        modifiedLabel.setMaxLines(settings.getListTitleMaxLines());

        countLabel = findViewById(R.id.textValue);
        countLabel.setOnTouchListener(touchListener);

        iconView = findViewById(R.id.imageViewRead);
        // Tapping the picture in read or edit view opens the attached file through deleteImage,
        // which only opens it when the attachment exists.
        iconView.setOnClickListener(v -> deleteImage());

        tasksLayout = findViewById(R.id.linearTasks);


        imageViewAlt = findViewById(R.id.edit_prop_imageview_image_under_text);
        imageViewAlt.setOnClickListener(v -> deleteImage());

        contentFlipper = findViewById(R.id.edit_ViewFlipper);

        boldCheckBox = findViewById(R.id.edit_prop_checkbox_TTS);
        boldCheckBox.setOnClickListener(v -> onBoldCheckBoxClick(v));

        boldLabel = findViewById(R.id.edit_prop_textview_TTS_summary);
        boldLabel.setOnClickListener(v -> onBoldLabelClick(v));

        dividerView = findViewById(R.id.edit_prop_view_TTS_divider);
        firstDetailA = findViewById(R.id.edit_prop_textview_TTS_language);
        firstDetailA.setOnClickListener(v -> onLanguageLabelClick(v));

        firstDetailB = findViewById(R.id.edit_prop_textview_TTS_language_summary);
        firstDetailB.setOnClickListener(v -> onLanguageIconClick(v));

        firstDetailC = findViewById(R.id.edit_prop_view_TTS_language_divider);
        colorLabel = findViewById(R.id.edit_prop_textview_TTS_language_settings);
        colorLabel.setOnClickListener(v -> onTtsSettingsClick(v));

        colorView = findViewById(R.id.edit_prop_view_TTS_language_settings_divider);
        highlightCheck = findViewById(R.id.edit_prop_checkbox_list_of_tasks);
        highlightCheck.setOnClickListener(v -> onChecklistCheckBoxClick(v));
        highlightLabel = findViewById(R.id.edit_prop_textview_list_of_tasks_summary);
        highlightLabel.setOnClickListener(v -> onChecklistLabelClick(v));

        highlightView = findViewById(R.id.edit_prop_view_list_of_tasks_divider);

        alignCheckBox = findViewById(R.id.edit_prop_checkbox_numeric_values);
        alignCheckBox.setOnClickListener(v -> onFavoriteCheckBoxClick(v));
        alignLabel = findViewById(R.id.edit_prop_textview_numeric_values_summary);
        alignLabel.setOnClickListener(v -> onFavoriteLabelClick(v));

        alignView = findViewById(R.id.edit_prop_view_numeric_values_divider);

        lockCheckBox = findViewById(R.id.edit_prop_checkbox_ReadOnly);
        lockCheckBox.setOnClickListener(v -> onReadOnlyCheckBoxClick(v));
        lockLabel = findViewById(R.id.edit_prop_textview_ReadOnly_summary);
        lockLabel.setOnClickListener(v -> onReadOnlyLabelClick(v));


        alarmLabel = findViewById(R.id.edit_prop_textview_color_note);
        alarmLabel.setOnClickListener(v -> onColorLabelClick(v));

        colorNoteSummary = findViewById(R.id.edit_prop_textview_color_note_summary);
        colorNoteSummary.setOnClickListener(v -> onColorIconClick(v));

        attachmentIcon = findViewById(R.id.edit_prop_textview_color_note_delete);
        attachmentIcon.setOnClickListener(v -> onColorClearClick(v));

        reminderEnabledCheck = findViewById(R.id.edit_prop_checkbox_reminder_enabled);
        reminderEnabledCheck.setOnClickListener(v -> onReminderEnabledClick(v));

        reminderEnabledDivider = findViewById(R.id.edit_prop_view_reminder_enabled_divider);
        dateLabelC = findViewById(R.id.edit_prop_textview_image_path_title);
        dateLabelC.setOnClickListener(v -> showImageMenu(v));
        dateLabelD = findViewById(R.id.edit_prop_textview_image_path_summary);
        dateLabelD.setOnClickListener(v -> showImageMenu(v));
        imagePathImage = findViewById(R.id.edit_prop_imageview_image_path);
        imagePathImage.setOnClickListener(v -> showImageMenu(v));

        colorSourceText = findViewById(R.id.edit_prop_textview_reminder_date_title);
        colorSourceText.setOnClickListener(v -> onReminderDateTextClick(v));
        dateLabelB2 = findViewById(R.id.edit_prop_textview_reminder_date_summary1);
        dateLabelB2.setOnClickListener(v -> onReminderDateIconClick(v));
        dateLabelC2 = findViewById(R.id.edit_prop_textview_reminder_date_summary2);
        dateLabelC2.setOnClickListener(v -> onReminderDateIconClick(v));
        attachIcon = findViewById(R.id.edit_prop_imageview_reminder_date_delete);
        attachIcon.setOnClickListener(v -> onReminderDateClearClick(v));

        attachView = findViewById(R.id.edit_prop_view_reminder_date_divider);

        attachLabelA = findViewById(R.id.edit_prop_textview_reminder_time_title);
        attachLabelA.setOnClickListener(v -> onReminderTimeLabelClick(v));
        attachLabelB = findViewById(R.id.edit_prop_textview_reminder_time_summary1);
        attachLabelB.setOnClickListener(v -> onReminderTimeIconClick(v));
        imageIcon = findViewById(R.id.edit_prop_imageview_reminder_time_delete);
        imageIcon.setOnClickListener(v -> onReminderTimeClearClick(v));
        reminderRepeatIcon = findViewById(R.id.edit_prop_imageview_reminder_time_info);
        reminderRepeatIcon.setOnClickListener(v -> onReminderTimeInfoClick(v));

        reminderRepeatLabelRow = findViewById(R.id.edit_prop_view_reminder_time_divider);

        footerLabelA = findViewById(R.id.edit_prop_textview_reminder_checkdays_title);
        footerLabelA.setOnClickListener(v -> onReminderDaysLabelClick(v));
        footerLabelB = findViewById(R.id.edit_prop_textview_reminder_checkdays_summary);
        footerLabelB.setOnClickListener(v -> onReminderDaysIconClick(v));

        checkDaysDivider = findViewById(R.id.edit_prop_view_reminder_checkdays_divider);

        reminderPeriodTitle = findViewById(R.id.edit_prop_textview_reminder_period_title);
        reminderPeriodTitle.setOnClickListener(v -> onReminderRepeatTitleClick(v));
        reminderPeriodSummary = findViewById(R.id.edit_prop_textview_reminder_period_summary1);
        reminderPeriodSummary.setOnClickListener(v -> onReminderRepeatValueClick(v));

        reminderAlarmRow = findViewById(R.id.edit_prop_view_reminder_period_divider);

        changingDateDivider = findViewById(R.id.edit_prop_view_reminder_changing_date_event_on_completion_divider);
        changeDateOnCompletionCheckBox = findViewById(R.id.edit_prop_checkbox_reminder_changing_date_event_on_completion);
        changeDateOnCompletionCheckBox.setOnClickListener(v -> onDateChangeOnCompletionClick(v));
        defaultReminderCheck = findViewById(R.id.edit_prop_checkbox_reminder_export_to_calendar);
        defaultReminderCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is stored first. If no calendar is selected (id < 0) only the checkbox
                // is unchecked again and a toast asks the user to pick a calendar.
                currentNote.setCaseFlag(defaultReminderCheck.isChecked());
                if (settings.getCalendarId() < 0) {
                    defaultReminderCheck.setChecked(false);
                    Toast.makeText(MainApplication.getAppContext(), R.string.text_select_a_calendar_settings, Toast.LENGTH_LONG).show();
                }
            }
        });

        noteDateSummary = findViewById(R.id.edit_prop_textview_note_date_summary);

        noteIdSummary = findViewById(R.id.edit_prop_textview_note_id_summary);

        dateCheck = findViewById(R.id.edit_prop_checkbox_shared_access);
        dateCheck.setOnClickListener(v -> onDateCheckBoxClick(v));
        pinLabel = findViewById(R.id.edit_prop_textview_shared_access_summary);

        linkView = findViewById(R.id.edit_prop_textview_shared_access_link);
        linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkView.setTextColor(linkView.getLinkTextColors().getDefaultColor());
        linkView.setOnClickListener(v -> onLinkClick(v));

        codewordLengthInfo = findViewById(R.id.edit_prop_textview_codeword_length_info);
        codewordSummary = findViewById(R.id.edit_prop_textview_codeword_summary);
        codewordEdit = findViewById(R.id.edit_prop_edittext_codeword);
        codewordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke stores the codeword and shows its length and number of distinct
                // characters; "aab" shows 3 and 2. updateReminderViews then shows or hides the
                // hint for a weak codeword.
                currentNote.setCodeword(s.toString());
                String resultPattern = getResources().getString(R.string.info_codeword_length);
                codewordLengthInfo.setText(String.format(resultPattern, s.length(), countUniqueChars(s.toString())));
                updateReminderViews();
            }
        });
        codewordAddButton = findViewById(R.id.edit_prop_imageview_codeword_add);
        codewordAddButton.setOnClickListener(v -> showCategoryMenu(v));

        shareLabel = findViewById(R.id.edit_prop_textview_tags_title);
        codewordEdit2 = findViewById(R.id.edit_prop_edittext_tags);
        codewordEdit2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tags are stored as typed, as one space-separated string, and appendMenuItem
                // extends the same string.
                currentNote.setTags(s.toString());
            }
        });
        codewordIcon = findViewById(R.id.edit_prop_imageview_tags_add);
        codewordIcon.setOnClickListener(v -> showTagMenu(v));
        codewordLabel = findViewById(R.id.edit_prop_textview_tags_summary);

        codewordDivider = findViewById(R.id.edit_prop_view_tags_divider);

        editScroll = findViewById(R.id.edit_scrollViewEdit);

        titleEdit = findViewById(R.id.editTitle);
        titleEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Control characters are removed before the title is copied to the read-mode label
                // and the working note. The properties header shows the note's short title.
                String title = AppUtils.stripControlChars(s.toString());
                createdLabel.setText(title);
                currentNote.setTitle(title);
                modifiedLabel.setText(currentNote.getShortTitle());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        titleEdit.setMaxLines(settings.getListTitleMaxLines());

        valueEdit = findViewById(R.id.editValue);
        valueEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Every change to the value editor updates the read-mode text and the working
                // note. Programmatic setText calls, such as the checklist rewrites, go through
                // this watcher too.
                String str = AppUtils.stripControlChars(s.toString());
                countLabel.setText(str);
                currentNote.setValue(str);
                modifiedLabel.setText(currentNote.getShortTitle());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        // Both editors are multi-line text fields; capitalizing sentences is added only when the
        // setting is on.
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        if (settings.isCapSentences()) inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        titleEdit.setInputType(inputType);
        valueEdit.setInputType(inputType);

        fourthCheckBox = findViewById(R.id.edit_prop_checkbox_text_as_list);
        fourthCheckBox.setOnClickListener(v -> onNotifyCheckBoxClick(v));
        fourthCheckLabel = findViewById(R.id.edit_prop_textview_text_as_list_summary);

        fourthDetailA = findViewById(R.id.edit_prop_checkbox_text_as_list_sort);
        fourthDetailA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // flag13 makes rebuildTree sort the checklist by state and title.
                currentNote.setFlag13(((CheckBox) v).isChecked());
            }
        });
        fourthDetailB = findViewById(R.id.edit_prop_textview_text_as_list_sort_summary);
        fourthDetailC = findViewById(R.id.edit_prop_checkbox_text_as_list_add_date);
        fourthDetailC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // flag14 adds the current date as a bracketed suffix to lines whose check state is
                // changed, and shows it under the row title.
                currentNote.setFlag14(((CheckBox) v).isChecked());
            }
        });

        folderCheckBox = findViewById(R.id.edit_prop_checkbox_folder);
        folderLabel = findViewById(R.id.edit_prop_textview_folder_summary);

        imageOrIconTitle = findViewById(R.id.edit_prop_textview_image_or_icon);
        eventTitle = findViewById(R.id.edit_prop_textview_event);
        optionsTitle = findViewById(R.id.edit_prop_textview_options);

        infoTitle = findViewById(R.id.edit_prop_textview_info);
        infoLastEdit = findViewById(R.id.edit_prop_textview_info_lastedit);
        infoIdNote = findViewById(R.id.edit_prop_textview_info_id_note);

        imageOrIconDivider = findViewById(R.id.edit_prop_view_image_or_icon_divider);
        eventDivider = findViewById(R.id.edit_prop_view_event_divider);
        optionsDivider = findViewById(R.id.edit_prop_view_options_divider);
        colorNoteDivider = findViewById(R.id.edit_prop_view_color_note_divider);
        sectionViewE = findViewById(R.id.edit_prop_view_text_as_list_divider);
        folderDivider = findViewById(R.id.edit_prop_view_folder_divider);
        readOnlyDivider = findViewById(R.id.edit_prop_view_ReadOnly_divider);
        infoDivider = findViewById(R.id.edit_prop_view_info_divider);
        infoLastEditDivider = findViewById(R.id.edit_prop_view_info_lastedit_divider);
        panelViewD = findViewById(R.id.edit_prop_View_parent_folder_divider_ModeEdit);
        panelViewE = findViewById(R.id.edit_prop_View_parent_folder_divider_ModeRead);
        panelViewF = findViewById(R.id.edit_prop_View_parent_folder_divider_ModeProperties);
        panelViewG = findViewById(R.id.edit_prop_View_textTitle_ModeRead_divider);
        panelViewH = findViewById(R.id.edit_prop_View_textTitle_ModeProperties_divider);

        // hasChildren records whether the opened note has children, which decides the folder
        // checkbox below.
        boolean hasChildren = false;
        Intent intent = getIntent();

        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                command = args.getString("cmd", "");

                // "newFolder" and "newThis" start a new note. "edit" and "find" copy the note
                // being opened from NoteNavigator.previousNote. Any other cmd, such as "newChild",
                // starts from a blank note.
                switch (command) {

                    case "newFolder": {
                        currentNote.setFolderClassic(true);
                        break;
                    }

                    case "newThis": {
                        if (args.containsKey("impTitle"))
                            currentNote.setTitle(args.getString("impTitle", ""));
                        if (args.containsKey("impValue"))
                            currentNote.setValue(args.getString("impValue", ""));
                        break;
                    }

                    case "edit":
                    case "find": {
                        MyNote prev = NoteNavigator.previousNote;
                        if (prev != null) {
                            currentNote.setParent(prev.getParent());
                            currentNote.setDate(prev.getDate());
                            currentNote.setId(prev.getId());
                            currentNote.setTitle(prev.getTitle());
                            currentNote.setValue(prev.getValue());
                            currentNote.setKeyword(prev.getKeyword());
                            currentNote.setSort(prev.getSort());
                            currentNote.setReminderDate(prev.getReminderDate());
                            currentNote.setReminderCheckDays(prev.getReminderCheckDays());
                            currentNote.setReminderPeriod(prev.getReminderPeriod());
                            currentNote.setReminderDone(prev.getReminderDone());
                            currentNote.setFlags(prev.getFlags());
                            currentNote.setMap(prev.getMap());
                            // Opening an existing note goes to read mode when the read-mode
                            // setting is on or the note is a checklist.
                            hasChildren = prev.getChildCount() > 0L;
                            fieldsLocked = settings.isReadMode() || currentNote.isTextAsList();
                        }
                    }

                    break;
                }

                // The mere presence of the "properties" extra opens the properties page, whatever
                // its value.
                if (args.containsKey("properties")) propertiesShown = true;
            }
        }

        // With the folder-mode setting on, a note without children gets an editable folder
        // checkbox bound to its folderClassic flag. A note with children is always shown checked.
        // With the setting off, the checkbox just shows whether the note has children.
        boolean isFolderMode = hasChildren || settings.isFolderMode();
        if (settings.isFolderMode()) {
            if (isFolderMode && !hasChildren) {
                folderDivider.setVisibility(View.VISIBLE);
                folderCheckBox.setVisibility(View.VISIBLE);
                folderLabel.setVisibility(View.VISIBLE);
                folderCheckBox.setOnClickListener(v -> onHiddenCheckBoxClick(v));
                folderLabel.setOnClickListener(v -> onHiddenLabelClick(v));
                folderCheckBox.setChecked(currentNote.isFolderClassic());
            } else folderCheckBox.setChecked(isFolderMode);
        }
        if (!settings.isFolderMode()) folderCheckBox.setChecked(isFolderMode);
        linkView.setText("https://app.example/edt.php?id=" + currentNote.getId());
        titleEdit.setText(currentNote.getTitle());
        valueEdit.setText(currentNote.getValue());
        titleHistory = new TextUndoManager(titleEdit);
        textHistory = new TextUndoManager(valueEdit);
        SharedPreferences prefs = getSharedPreferences("newintent", Context.MODE_PRIVATE);
        SharedPreferences savedState = getSharedPreferences("editUUID", Context.MODE_PRIVATE);

        // Restore an edit left unsaved, or text shared into a new note
        try {
            // An unsaved edit stashed by onPause in "editUUID" takes priority over text shared
            // into a new note. Both are used only while autoSaveEnabled is still true from an
            // earlier instance in this process.
            if (EditActivity.autoSaveEnabled && savedState.contains("keyCMD")) {
                command = savedState.getString("keyCMD", "");
                propertiesShown = savedState.getBoolean("keyProperties", false);
                currentNote.setTitle(savedState.getString("keyTitle", ""));
                currentNote.setValue(savedState.getString("keyValue", ""));
                titleEdit.setText(currentNote.getTitle());
                valueEdit.setText(currentNote.getValue());
                titleCursor = savedState.getInt("keyTitleCursor", -1);
                // Restored carets are clamped to the restored text; a stashed title caret of 10 on
                // the title "abc" becomes 3.
                titleCursor = Math.min(titleCursor, currentNote.getTitle().length());
                valueCursor = savedState.getInt("keyValueCursor", -1);
                valueCursor = Math.min(valueCursor, currentNote.getValue().length());
                currentNote.setReminderDate(savedState.getLong("keyReminderDate", 0L));
                currentNote.setReminderCheckDays(savedState.getInt("keyReminderCheckDays", 0));
                currentNote.setReminderPeriod(savedState.getInt("keyReminderPeriod", 0));
                currentNote.setFlags(savedState.getInt("keyFlags", 0));
                currentNote.setMap(savedState.getString("keyMap", ""));
            } else if (EditActivity.autoSaveEnabled && prefs.contains("keyText") && command.equals("newThis")) {
                if (prefs.contains("keySubject")) {
                    currentNote.setTitle(prefs.getString("keySubject", ""));
                    titleEdit.setText(currentNote.getTitle());
                }

                currentNote.setValue(prefs.getString("keyText", ""));
                valueEdit.setText(currentNote.getValue());
            }
        } catch (Exception ignore) {
        }

        boldCheckBox.setChecked(currentNote.isTextToSpeech());
        highlightCheck.setChecked(currentNote.isFolderListOfTasks());
        alignCheckBox.setChecked(currentNote.isNumericValues());
        reminderEnabledCheck.setChecked(currentNote.isReminderActive());
        fourthCheckBox.setChecked(currentNote.isTextAsList());
        fourthDetailA.setChecked(currentNote.isFlag13());
        fourthDetailC.setChecked(currentNote.isFlag14());
        changeDateOnCompletionCheckBox.setChecked(currentNote.isReminderDateChangeOnCompletion());

        // The calendar flag is kept even when no calendar is selected; the user is only warned.
        if (currentNote.isCaseFlag() && settings.getCalendarId() < 0) {
            Toast.makeText(MainApplication.getAppContext(), R.string.text_select_a_calendar_settings, Toast.LENGTH_LONG).show();
        }
        defaultReminderCheck.setChecked(currentNote.isCaseFlag());
        lockCheckBox.setChecked(currentNote.isReadOnly());
        codewordEdit2.setText(currentNote.getTags());
        dateCheck.setChecked(currentNote.isProtected());
        codewordEdit.setText(currentNote.getCodeword());

        ArrayList<String> stringxc = currentNote.getColors();
        // Colors are [text, background] strings. An unparseable color leaves the label with its
        // theme colors.
        if (stringxc != null && (stringxc.size() > 1)) {

            try {
                alarmLabel.setTextColor(Color.parseColor(stringxc.get(0)));
                alarmLabel.setBackgroundColor(Color.parseColor(stringxc.get(1)));
            } catch (Exception ignore) { }
        }

        // Turned on only after the stash has been read, so this instance can stash and save from
        // now on.
        EditActivity.autoSaveEnabled = true;
        // If the preview fails but the note still knows the image's display name, the file is
        // looked up again by that name in the media store. When found, the stored path is replaced
        // and the preview is drawn again.
        if (updateImagePreview() == AppUtils.brokenLinkBitmap) {
            if ((currentNote != null) && (currentNote.getImageName().length() > 0)) {
                String relink = AppUtils.getMediaUriByDisplayName(this, currentNote.getImageName());
                if (relink.length() > 0) {
                    currentNote.setImage(relink);
                    updateImagePreview();
                }
            }
        }
        refreshReminderViews();
        refreshLanguageView();
        photoPath = "";
        scannedPhotoUriPath = "";

        // Restores the camera output path when the activity is recreated while the camera app is
        // open.
        if (bundle != null) {
            if (bundle.containsKey("mPhotoPath")) photoPath = bundle.getString("mPhotoPath");

            if (bundle.containsKey("mScannedPhotoUriPath")) scannedPhotoUriPath = bundle.getString("mScannedPhotoUriPath");
        }

        // Both stores are cleared so that a stashed edit or shared text is restored only once.
        savedState.edit().clear().apply();
        prefs.edit().clear().apply();
        applyColorTheme();
        refreshViews();

        parentFolderScrollEdit = findViewById(R.id.edit_prop_Scroll_parent_folder_ModeEdit);
        parentFolderScrollRead = findViewById(R.id.edit_prop_Scroll_parent_folder_ModeRead);
        parentFolderScrollProperties = findViewById(R.id.edit_prop_Scroll_parent_folder_ModeProperties);
        TextView edit = findViewById(R.id.edit_prop_textview_parent_folder_ModeEdit);
        TextView read = findViewById(R.id.edit_prop_textview_parent_folder_ModeRead);
        TextView properties = findViewById(R.id.edit_prop_textview_parent_folder_ModeProperties);


        // Path of the parent folder, shown above the note in every mode
        boolean nullNote = NoteNavigator.previousNote == null || NoteNavigator.currentNote == null;
        // For the command equal to AppUtils.storedStringC, and for a new note added inside the
        // folder being viewed, the path ends with that folder's short title and " \\ ". In other
        // cases it is only the folder's own path.
        if (settings.isShowParentFolders() && !nullNote) {
            String parent;
            if (command.equals(AppUtils.storedStringC))
                parent = NoteNavigator.previousNote.getPath() + NoteNavigator.previousNote.getShortTitle() + " \\ ";
            else if (currentNote.getId().isEmpty() && NoteNavigator.previousNote.equals(NoteNavigator.currentNote))
                parent = NoteNavigator.previousNote.getPath() + NoteNavigator.previousNote.getShortTitle() + " \\ ";
            else
                parent = NoteNavigator.previousNote.getPath();

            if (!parent.isEmpty()) {
                // Line breaks become spaces and runs of spaces collapse to one, so the path fits
                // on a single scrolling line.
                parent = parent.replaceAll("\\r\\n|\\r|\\n", " ");
                parent = parent.replaceAll(" +", " ").trim();
                edit.setText(parent);
                // Scrolling is posted so it runs after layout, when the child width is known; the
                // end of the path, the nearest folder, stays visible.
                parentFolderScrollEdit.post(() -> scrollRow1ToEnd());
                read.setText(parent);
                parentFolderScrollRead.post(() -> scrollRow2ToEnd());
                properties.setText(parent);
                parentFolderScrollProperties.post(() -> scrollRow3ToEnd());
            } else {
                // With an empty path, the path rows and their dividers are hidden in all three
                // modes.
                parentFolderScrollEdit.setVisibility(View.GONE);
                parentFolderScrollRead.setVisibility(View.GONE);
                parentFolderScrollProperties.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                read.setVisibility(View.GONE);
                properties.setVisibility(View.GONE);
                panelViewD.setVisibility(View.GONE);
                panelViewE.setVisibility(View.GONE);
                panelViewF.setVisibility(View.GONE);
            }
        } else {
            parentFolderScrollEdit.setVisibility(View.GONE);
            parentFolderScrollRead.setVisibility(View.GONE);
            parentFolderScrollProperties.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            read.setVisibility(View.GONE);
            properties.setVisibility(View.GONE);
            panelViewD.setVisibility(View.GONE);
            panelViewE.setVisibility(View.GONE);
            panelViewF.setVisibility(View.GONE);
        }

        // A note with no text but with a reminder date or an image opens on the properties page,
        // since nothing else would be shown.
        if (!propertiesShown && (currentNote.getValue().trim().length() == 0)
                && (currentNote.hasReminderDate() || currentNote.hasImageName())) propertiesShown = true;
        applyInitialFocus();
    }

    /**
     * Always consumes the search action. It searches like the Next button and scrolls only when a
     * match was selected. Other actions are not handled here.
     */
    private boolean onEditorSubmit(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (editorPrefs != null && (editorPrefs.isQueryChanged() ? editorPrefs.search() && editorPrefs.selectFirst() : editorPrefs.selectNext())) {
                scheduleCursorScroll();
            }
            return true;
        }
        return false;
    }

    private class TitleComparator implements Comparator<NoteItem> {
        public int compareTitles(NoteItem p1, NoteItem p2) {
            return p1.title.compareToIgnoreCase(p2.title);
        }

        @Override
        public int compare(NoteItem p1, NoteItem p2) {
            return compareTitles(p1, p2);
        }
    }

    /**
     * Returns null only for a null note. With no labels it returns an empty array, which the
     * keywords action reports as "not found".
     */
    private String[] collectLabels(MyNote note) {
        if (note == null) {
            return null;
        }
        ArrayList<String> labels = new ArrayList<>();
        // walk from the note up through its parents, keeping each label once
        while (note != null) {
            if (note.getKeyword().trim().length() != 0) {
                String[] parts = note.getKeyword().split("_>_");
                for (String label : parts) {
                    if (label.trim().length() > 0 && !labels.contains(label)) {
                        labels.add(label);
                    }
                }
            }
            note = note.getParent();
        }
        String[] result = new String[labels.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = labels.get(i);
        }
        return result;
    }

    private boolean checkPasswordRequired(boolean showPrompt) {
        // The return value only says whether the check interval has elapsed; showPrompt decides
        // whether the password screen is opened.
        boolean timeoutExpired = AppUtils.isCheckIntervalElapsed();
        // MyPassword.passwordActive stops a second password screen from being started while one is
        // already open.
        if (showPrompt && timeoutExpired && !MyPassword.passwordActive) {
            Intent intent = new Intent(EditActivity.this, MyPassword.class);
            intent.putExtra("passwordVariant", MyPassword.VARIANT_TIMEOUT);
            intent.putExtra("passwordHintResId", R.string.word_enter_password);
            // Request code 106 is not handled in onActivityResult.
            startActivityForResult(intent, 106);
            MyPassword.passwordActive = true;
        }
        return timeoutExpired;
    }

    private void showProgress(String message) {
        // No dialog is created while the activity is paused, so a sync that starts in onPause
        // shows nothing.
        if (cancelled) return;
        progressDialog = new ProgressDialog(EditActivity.this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void onNoteLoaded(String resultMessage) {
        if (currentNote == null) return;
        try {
            // Releases the note handed to CloudSync by startSaveNote. A missing dialog is ignored.
            CloudSync.currentNote = null;
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        if (cancelled) return;
        // Sync may have changed the working note, so both editors are refilled and the stored
        // carets are clamped to the new lengths.
        titleEdit.setText(currentNote.getTitle());
        valueEdit.setText(currentNote.getValue());
        titleCursor = Math.min(titleCursor, currentNote.getTitle().length());
        valueCursor = Math.min(valueCursor, currentNote.getValue().length());
        changeDateOnCompletionCheckBox.setChecked(currentNote.isReminderDateChangeOnCompletion());
        refreshReminderViews();
        refreshViews();
        if (!resultMessage.isEmpty()) {
            Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void startSaveNote(boolean closeAfterSave) {
        // Only a protected note with a nonzero sort sequence is synced, and only while the note
        // tree is loaded. Its sequence is set to 2 and it gets the previous codeword before it is
        // handed to CloudSync.
        if (MainApplication.getCurrentNote() != null && currentNote != null &&
                currentNote.isProtected() && currentNote.getSortSequence() != 0) {
            CloudSync.resetCounters();
            currentNote.setSortSequence(2);
            if (NoteNavigator.previousNote != null) {
                currentNote.setCodewordOld(NoteNavigator.previousNote.getCodeword());
            }
            CloudSync.currentNote = currentNote;
            runSaveTask(closeAfterSave);
        }
    }

    private void runSaveTask(boolean closeAfterSave) {
        // CloudSync reports back through this callback: showProgress opens the progress dialog and
        // showResult reloads the fields through onNoteLoaded.
        CloudSync.getInstance(getApplicationContext()).syncCurrentNote(new CloudSync.StatusCallback() {
            @Override
            public void showProgress(String message) {
                EditActivity.this.showProgress(message);
            }

            @Override
            public void showResult(String message) {
                EditActivity.this.onNoteLoaded(message);
            }
        }, closeAfterSave);
    }

    private void addItemRow(NoteItem item) {
        // One row: a checkbox icon on the left and a vertical column with the title and an
        // optional date line.
        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setMinimumHeight(AppUtils.dpToPx(36));
        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        textLayout.setWeightSum(1);
        TextView titleView = new TextView(this);
        boolean isEmpty = false;
        // A blank line still gets a row holding a single space, so the list keeps its spacing.
        // Such a row is disabled and has no icon or divider.
        if (item.title.length() == 0) {
            titleView.setText(" ");
            isEmpty = true;
        } else titleView.setText(item.title);
        titleView.setGravity(Gravity.LEFT);
        titleView.setTag(item);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, settings.getEditingFontSize());
        // Checked rows are struck through in the secondary text color, and expanded rows are bold;
        // an unchecked expanded row also uses the accent color.
        if (item.isChecked()) {
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            titleView.setTextColor(settings.getText2Color());
            if (!item.isExpanded()) titleView.setTypeface(typeface, Typeface.NORMAL);
            else titleView.setTypeface(typeface, Typeface.BOLD);
        } else {
            titleView.setPaintFlags(titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            if (!item.isExpanded()) {
                titleView.setTextColor(settings.getNoteTextColor());
                titleView.setTypeface(typeface, Typeface.NORMAL);
            } else {
                titleView.setTextColor(accentColor);
                titleView.setTypeface(typeface, Typeface.BOLD);
            }
        }
        // In a read-only note the rows are disabled and get no listeners, so the checklist cannot
        // be changed.
        if (currentNote.isReadOnly() || isEmpty) titleView.setEnabled(false);
        else titleView.setOnLongClickListener(itemLongClickListener);
        textLayout.addView(titleView);

        // The date line appears only when the note shows dates (flag14) and the line has a suffix;
        // it shows the date without its brackets.
        if (currentNote.isFlag14() && item.getBracketedTags().length() > 0 && !isEmpty) {
            TextView detailView = new TextView(this);
            detailView.setText(item.getTags());
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            detailView.setTextColor(settings.getText2Color());
            detailView.setGravity(Gravity.RIGHT);
            detailView.setTag(item);
            if (currentNote.isReadOnly()) {
                detailView.setEnabled(false);
            } else {
                detailView.setOnLongClickListener(itemLongClickListener);
            }
            textLayout.addView(detailView);
        }

        if (!isEmpty) {
            ImageView icon = new ImageView(this);
            icon.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            icon.setPadding(AppUtils.dpToPx(4), 0, AppUtils.dpToPx(8), 0);
            // The icon and its click listener are the only way to toggle the checked state; a long
            // press on the icon or title toggles expanded.
            icon.setImageResource(item.isChecked() ? R.drawable.ic_checkbox_tree : R.drawable.ic_uncheckbox_tree);
            icon.setTag(item);
            if (currentNote.isReadOnly()) {
                icon.setEnabled(false);
            } else {
                icon.setOnClickListener(itemClickListener);
                icon.setOnLongClickListener(itemLongClickListener);
            }
            rowLayout.addView(icon);
        }
        rowLayout.addView(textLayout);
        tasksLayout.addView(rowLayout);
        if (!isEmpty) {
            View divider = new View(this);
            divider.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(dividerColor);
            // The null tag is what the row listeners use to ignore dividers.
            divider.setTag(null);
            tasksLayout.addView(divider);
        }
    }

    /**
     * position=true writes the result back into the editor and renumbers items; false only
     * redraws. positionShown is the index of the line to change, or -1 for none. check and expand
     * are its new state, and a date suffix is set or cleared according to flag14.
     */
    private void rebuildTree(boolean position, int positionShown, boolean check, boolean expand) {
        // Carriage returns are normalized, so "\r\n" and "\r" split the same way as "\n".
        String value = valueEdit.getText().toString().replaceAll("\\r\\n|\\r", "\n");
        String[] lines = value.split("\n");
        value = "";
        tasksLayout.removeAllViews();
        // In sorted mode blank lines are dropped. The rest go into four groups, each sorted by
        // title ignoring case, in this order: unchecked expanded, unchecked collapsed, checked
        // expanded, checked collapsed. "[+]b", "[-]a", "{-}c" becomes "{-}c", "[-]a", "[+]b".
        if (currentNote.isFlag13()) {
            ArrayList<NoteItem> checkedParents = new ArrayList<>();
            ArrayList<NoteItem> uncheckedParents = new ArrayList<>();
            ArrayList<NoteItem> uncheckedChildren = new ArrayList<>();
            ArrayList<NoteItem> checkedChildren = new ArrayList<>();
            NoteItem item;
            for (int i = 0; i < lines.length; i++) {
                item = new NoteItem(i, lines[i]);
                if (!item.title.trim().isEmpty()) {
                    // positionShown is compared with the original line index; this matches
                    // item.position because rows store the index of their line in the current
                    // text.
                    if (i == positionShown) {
                        item.setExpanded(expand);
                        item.setChecked(check);
                        item.setTags(currentNote.isFlag14() ? formatCurrentDate() : "");
                    }
                    if (item.isChecked() && !item.isExpanded()) {
                        checkedParents.add(item);
                    } else if (item.isChecked() && item.isExpanded()) {
                        checkedChildren.add(item);
                    } else if (!item.isChecked() && item.isExpanded()) {
                        uncheckedChildren.add(item);
                    } else {
                        uncheckedParents.add(item);
                    }
                }
            }
            if (checkedParents.size() > 1) Collections.sort(checkedParents, new TitleComparator());
            if (uncheckedParents.size() > 1)
                Collections.sort(uncheckedParents, new TitleComparator());
            if (checkedChildren.size() > 1)
                Collections.sort(checkedChildren, new TitleComparator());
            if (uncheckedChildren.size() > 1)
                Collections.sort(uncheckedChildren, new TitleComparator());
            // With position=true, buildItemsText renumbers items in output order, which matches
            // the rewritten text; the next tap's position then points at the right line.
            lastEditedId = 0;
            value = buildItemsText(uncheckedChildren, position, value);
            value = buildItemsText(uncheckedParents, position, value);
            value = buildItemsText(checkedChildren, position, value);
            value = buildItemsText(checkedParents, position, value);
            if (position) valueEdit.setText(value);
        } else {

            // Unsorted mode keeps every line, blank ones included, in text order.
            ArrayList<NoteItem> tempList = new ArrayList<>();
            NoteItem item;
            for (int i = 0; i < lines.length; i++) {
                item = new NoteItem(i, lines[i]);
                if (i == positionShown) {
                    item.setExpanded(expand);
                    item.setChecked(check);
                    item.setTags(currentNote.isFlag14() ? formatCurrentDate() : "");
                }
                tempList.add(item);
            }
            lastEditedId = 0;
            value = buildItemsText(tempList, position, value);
            if (position) valueEdit.setText(value);
        }
    }

    private String buildItemsText(ArrayList<NoteItem> itemList, boolean updatePosition, String resultText) {
        NoteItem item;
        for (int i = 0; i < itemList.size(); i++) {
            item = itemList.get(i);
            if (updatePosition) {
                // Rows get the item only after its position is set, so their tags carry the new
                // line index.
                item.position = lastEditedId;
                itemList.set(i, item);
            }
            if (!resultText.isEmpty()) resultText += "\n";
            // Each line is written as marker, title and bracketed suffix; "{-}" + "Eggs" +
            // "[suffix]" gives "{-}Eggs[suffix]".
            resultText += item.toMarkup() + item.title + item.getBracketedTags();
            addItemRow(item);
            lastEditedId++;
        }
        return resultText;
    }

    /**
     * flatView=true removes markers and date suffixes and keeps only the bodies; saveNote uses
     * this when the checklist option is turned off. flatView=false unchecks every line.
     */
    private void toggleTreeMarkers(boolean flatView) {
        String value = "";
        String tags = "";
        if (currentNote.isFlag14()) tags = "[" + formatCurrentDate() + "]";
        String[] lines = valueEdit.getText().toString().replaceAll("\\r\\n|\\r", "\n").split("\n");
        String line;
        String[] parts;
        if (flatView) {
            for (int i = 0; i < lines.length; i++) {
                parts = splitParts(lines[i]);
                // splitParts removes a trailing bracketed suffix only when it is 18 or more
                // characters long, so shorter bracketed text stays in the body.
                line = parts[BODY_INDEX];
                if (!value.isEmpty()) value += "\n";
                value += line;
            }
        } else {
            for (int i = 0; i < lines.length; i++) {
                parts = splitParts(lines[i]);
                boolean modified = false;
                // Only checked markers change; for example "[+]milk" becomes "[-]milk". A line
                // without a marker gets "[-]" from splitParts.
                if (parts[markerIndex].equals("{+}")) {
                    parts[markerIndex] = "{-}";
                    modified = true;
                } else if (parts[markerIndex].equals("[+]")) {
                    parts[markerIndex] = "[-]";
                    modified = true;
                }
                if (modified) {
                    // A line that changed gets the current date suffix when flag14 is on, and none
                    // otherwise.
                    line = parts[markerIndex] + parts[BODY_INDEX] + tags;
                } else {
                    // An unchanged line without a suffix is kept as marker plus body. One that had
                    // a suffix gets it replaced by the current date, or dropped when flag14 is
                    // off.
                    line = parts[SUFFIX_INDEX].length() == 0 ? parts[markerIndex] + parts[BODY_INDEX] : parts[markerIndex] + parts[BODY_INDEX] + tags;
                }
                if (!value.isEmpty()) value += "\n";
                value += line;
            }
        }
        valueEdit.setText(value);
    }

    private void updateViewMode(boolean allowProtected) {
        int currentMode = getMode();
        // Before leaving the edit page, the caret of the focused editor is remembered, and the
        // other caret is set to -1 so applyInitialFocus restores only this one.
        if (currentMode == 0) {
            if (titleEdit.isFocused()) {
                titleCursor = titleEdit.getSelectionStart();
                valueCursor = -1;
            } else if (valueEdit.isFocused()) {
                valueCursor = valueEdit.getSelectionStart();
                titleCursor = -1;
            }
        }
        int targetMode;
        if (allowProtected) {
            targetMode = 2;
        } else {
            // The requested mode is 2 for properties. Otherwise it is read (1) when locked or
            // read-only, else edit (0); these numbers are also the ViewFlipper child indexes.
            targetMode = !(fieldsLocked || currentNote.isReadOnly()) ? 0 : 1;
        }
        int flipperChild = contentFlipper.getDisplayedChild();
        if (targetMode == 2) {
            propertiesShown = true;
        } else propertiesShown = false;
        // The flipper is checked as well as the mode, because after recreation the flipper can
        // show child 0 while getMode already reports another mode.
        if (targetMode != currentMode || targetMode != flipperChild) {
            contentFlipper.setDisplayedChild(targetMode);
        }
        // Runs once after each onResume. The tags field loses focus and the properties page is
        // scrolled to the top after layout.
        if (focusRequested && targetMode == 2) {
            focusRequested = false;
            codewordEdit2.clearFocus();
            final ScrollView scrollView = findViewById(R.id.edit_scrollViewProperties);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            });
        }
        refreshViews();
        applyInitialFocus();
    }

    private void handleBackAction(boolean showKeyboard) {
        // The keyboard is shown for the value editor if it has focus, otherwise for the title,
        // which is focused first.
        if (showKeyboard) {
            EditText target;
            if (valueEdit.hasFocus()) {
                target = valueEdit;
            } else {
                if (!titleEdit.hasFocus()) titleEdit.requestFocus();
                target = titleEdit;
            }
            AppUtils.setKeyboardVisible(target, true);
        }
        // Unlocking switches to the edit page; a read-only note still lands on the read page. The
        // colors are applied again because the lock state affects them.
        if (fieldsLocked) {
            fieldsLocked = false;
            updateViewMode(false);
            applyColorTheme();
        } else {
            updateViewMode(false);
        }
    }

    private void showTagMenu(View anchor) {
        // The word list is loaded from the whole tree on first use and kept for later menus.
        if (markedLines == null) markedLines = MyNote.getAllWords();
        if (markedLines.size() > 0) {
            final PopupMenu menu = new PopupMenu(this, anchor);
            final Menu menuItems = menu.getMenu();
            for (String item : markedLines) {
                menuItems.add(item);
            }
            // Picking a word appends it to the tags field with a separating space.
            menu.setOnMenuItemClickListener(this::appendMenuItem);
            menu.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void showCategoryMenu(View anchor) {
        // Picking a codeword replaces the codeword field; its watcher stores it in the note.
        if (categoryList == null) categoryList = MyNote.getAllCodewords();
        if (categoryList.size() > 0) {
            final PopupMenu menu = new PopupMenu(this, anchor);
            final Menu menuItems = menu.getMenu();
            for (String item : categoryList) {
                menuItems.add(item);
            }
            menu.setOnMenuItemClickListener(this::setTitleFromMenu);
            menu.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void showImageMenu(View anchor) {
        final PopupMenu menu = new PopupMenu(EditActivity.this, anchor);
        final Menu menuItems = menu.getMenu();
        // The item ids 201-205 go to onMenuItemClick. "Open" needs an existing attachment file,
        // and the changing items are offered only for notes that are not read-only.
        if (currentNote.hasImage() || currentNote.hasImageName() || currentNote.hasIcon()) {
            if (AppUtils.attachmentExists(currentNote.getImage(), currentNote.getImageName()))
                menuItems.add(Menu.NONE, 201, 0, R.string.action_context_open);
            if (!currentNote.isReadOnly()) {
                menuItems.add(Menu.NONE, 202, 1, R.string.popup_menu_item_image_path_from_gallery);
                menuItems.add(Menu.NONE, 203, 2, R.string.popup_menu_item_image_path_from_camera);
                menuItems.add(Menu.NONE, 205, 3, R.string.popup_menu_item_image_from_set_icons);
                menuItems.add(Menu.NONE, 204, 4, R.string.word_delete);
            }
        } else if (!currentNote.isReadOnly()) {
            menuItems.add(Menu.NONE, 202, 1, R.string.popup_menu_item_image_path_from_gallery);
            menuItems.add(Menu.NONE, 203, 2, R.string.popup_menu_item_image_path_from_camera);
            menuItems.add(Menu.NONE, 205, 3, R.string.popup_menu_item_image_from_set_icons);
        }
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    private void onReminderDateIconClick(View view) {
        showReminderDateDialog();
    }

    private void onReminderDateTextClick(View view) {
        showReminderDateDialog();
    }

    private void onReminderDateClearClick(View view) {
        // ConfirmDialog id 2 comes back to onChoice, which clears the whole reminder.
        new ConfirmDialog(2, R.string.pref_title_note_reminder_date_clear)
                .show(getFragmentManager(), "ReminderDateClear");
    }

    private void onReminderRepeatIconClick(View view) {
        showReminderPeriodDialog();
    }

    private void onReminderRepeatTitleClick(View view) {
        showReminderPeriodDialog();
    }

    private void onReminderRepeatValueClick(View view) {
        showReminderPeriodDialog();
    }

    private void onReminderEnabledClick(View view) {
        // Turning the reminder on or off keeps its date, checked days and period.
        currentNote.setReminderEnabled(reminderEnabledCheck.isChecked());
        refreshReminderViews();
    }

    private void onColorClearClick(View view) {
        // Dialog id 1 is the color reset handled in onChoice.
        new ConfirmDialog(1, R.string.word_delete).show(getFragmentManager(), "ColorNoteClear");
    }

    private void onColorIconClick(View view) {
        alarmLabel.performClick();
    }

    private void onColorLabelClick(View view) {
        // The current colors are passed to the picker only when both are set; the result comes
        // back under request code 103.
        final Intent selectColor = new Intent(getBaseContext(), ColorNoteActivity.class);
        ArrayList<String> colors = currentNote.getColors();
        if (colors.size() == 2) {
            selectColor.putExtra("colorText", colors.get(0));
            selectColor.putExtra("colorBackground", colors.get(1));
        }
        startActivityForResult(selectColor, 103);
    }

    private void onReadOnlyLabelClick(View view) {
        lockCheckBox.performClick();
    }

    private void onReadOnlyCheckBoxClick(View view) {
        // A read-only note is drawn in gray by applyColorTheme.
        currentNote.setReadOnly(lockCheckBox.isChecked());
        refreshViews();
        applyColorTheme();
    }

    private void onFavoriteLabelClick(View view) {
        alignCheckBox.performClick();
    }

    private void onFavoriteCheckBoxClick(View view) {
        currentNote.setNumericValues(alignCheckBox.isChecked());
        refreshViews();
    }

    private void onHiddenLabelClick(View view) {
        folderCheckBox.performClick();
    }

    private void onHiddenCheckBoxClick(View view) {
        // Stored only in the note; refreshViews then shows or hides the folder-only options.
        currentNote.setFolderClassic(folderCheckBox.isChecked());
        refreshViews();
    }

    private void onTtsSettingsClick(View view) {
        // Opens the system text-to-speech settings; the toast tells the user a restart may be
        // needed for changes to take effect.
        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            Toast.makeText(getBaseContext(),
                    getBaseContext().getResources().getText(R.string.tts_language_settings_reboot).toString(),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
    }

    private void onLanguageIconClick(View view) {
        firstDetailA.performClick();
    }

    private void onLanguageLabelClick(View view) {
        showLanguageDialog();
    }

    private void onChecklistLabelClick(View view) {
        highlightCheck.performClick();
    }

    private void onChecklistCheckBoxClick(View view) {
        currentNote.setFolderListOfTasks(highlightCheck.isChecked());
        refreshViews();
    }

    private void onBoldLabelClick(View view) {
        boldCheckBox.performClick();
    }

    private void onBoldCheckBoxClick(View view) {
        currentNote.setTextToSpeech(boldCheckBox.isChecked());
        refreshViews();
    }

    private void onNotifyCheckBoxClick(View view) {
        CheckBox box = (CheckBox) view;
        // Turning the option on only sets the flag; markers are added when lines are toggled or
        // redrawn.
        currentNote.setTextAsList(box.isChecked());
        // the sub-options only make sense while the main option is on
        if (!box.isChecked()) {
            currentNote.setFlag13(false);
            currentNote.setFlag14(false);
            fourthDetailA.setChecked(false);
            fourthDetailC.setChecked(false);
        }
        refreshViews();
    }

    private void onLinkClick(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkView.getText().toString())));
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
    }

    private void onDateCheckBoxClick(View view) {
        currentNote.setProtectedFlag(dateCheck.isChecked());
        // drop the milliseconds part of the note date
        currentNote.setDate(currentNote.getDate() / 1000L * 1000L);
        refreshViews();
    }

    private void onDateChangeOnCompletionClick(View view) {
        // Stored only in the note and saved with its flags.
        currentNote.setReminderDateChangeOnCompletion(changeDateOnCompletionCheckBox.isChecked());
    }

    private void onReminderDaysIconClick(View view) {
        showReminderDaysDialog();
    }

    private void onReminderDaysLabelClick(View view) {
        showReminderDaysDialog();
    }

    private void onReminderTimeIconClick(View view) {
        showReminderTimeDialog();
    }

    private void onReminderTimeLabelClick(View view) {
        showReminderTimeDialog();
    }

    private void onReminderTimeInfoClick(View view) {
        Toast.makeText(getBaseContext(), R.string.pref_summary_note_reminder_time_info,
                Toast.LENGTH_LONG).show();
    }

    private void onReminderTimeClearClick(View view) {
        // Dialog id 3 clears only the reminder time, in onChoice.
        new ConfirmDialog(3, R.string.text_delete_time).show(getFragmentManager(), "ReminderTimeClear");
    }

    private void returnResult(String selectedId, String cmd, int creationMode) {
        // The keyboard is hidden first so it does not stay open over the calling screen.
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        backPressed = true;
        // The stash is disabled and cleared so onPause and the next onCreate do not bring back
        // this edit.
        autoSaveEnabled = false;
        getSharedPreferences("editUUID", Context.MODE_PRIVATE).edit().clear().apply();

        final Intent data = new Intent();
        data.putExtra("id", selectedId);
        data.putExtra("cmd", cmd);
        // "PrevNext" is sent only for swipe navigation, as "-1" or "1".
        if (creationMode != 0) data.putExtra("PrevNext", String.valueOf(creationMode));
        setResult(RESULT_OK, data);
        finish();
    }

    private void openLink(View view, String link, boolean alignedFlag, int action, int levelChange) {
        if (MainApplication.getCurrentNote() == null) return;

        // A target that is no longer in the tree clears the whole link history.
        if (MyNote.findById(MainApplication.getCurrentNote(), link) == null) {
            currentNoteId = "";
            NoteNavigator.clearUuids();
            Toast.makeText(this, R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        currentNoteId = link;

        // action 0 opens and action 1 goes to the target; other values ask with a list dialog.
        // alignedFlag is true when following a link forward, which pushes the current id; when
        // going back the top id is popped.
        if (action == 0) {
            if (alignedFlag) {
                NoteNavigator.pushUuid(currentNote.getId());
                NoteNavigator.pendingTitle = "";
                NoteNavigator.pendingBody = "";
            } else {
                NoteNavigator.popUuid();
            }
            returnResult(link, "open", levelChange);
        } else if (action == 1) {
            if (alignedFlag) {
                NoteNavigator.pushUuid(currentNote.getId());
                NoteNavigator.pendingTitle = "";
                NoteNavigator.pendingBody = "";
            } else {
                NoteNavigator.popUuid();
            }
            returnResult(link, "goto", 0);
        } else {
            if (alignedFlag) {
                NoteNavigator.pendingTitle = currentNote.getId();
            }
            // For the list dialog the pending ids are kept in NoteNavigator, and onItemChosen uses
            // them; list id 6 is for forward links and 7 for going back.
            NoteNavigator.pendingBody = link;
            final String[] items = {getResources().getString(R.string.word_goto), getResources().getString(R.string.action_context_open)};
            final ListDialogFragment dialog = ListDialogFragment.createList(alignedFlag ? 6 : 7, items);
            dialog.show(getFragmentManager(), "linkAction");
        }
    }

    private void setMatchParent(ScrollToolbar anchor) {
        // The toolbar placed in the action bar is stretched to full width and height.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        anchor.setLayoutParams(params);
    }

    private String extractPrefix(String title) {
        String prefix;
        String eTxt;
        if (title == null) return "";
        int length = title.length();
        // Lines shorter than three characters cannot hold a marker; "[+]" alone returns "[+]".
        if (length > 2) {
            eTxt = title.substring(0, 3);
        } else return "";
        if (eTxt.equals("[-]")) prefix = "[-]";
        else if (eTxt.equals("[+]")) prefix = "[+]";
        else if (eTxt.equals("{-}")) prefix = "{-}";
        else if (eTxt.equals("{+}")) prefix = "{+}";
        else prefix = "";
        return prefix;
    }

    private String stripPrefix(String title) {
        if (title == null) return "";
        int length = title.length();
        // Removes only a leading marker; "[+]abc" gives "abc", while "ab" and "x[+]" come back
        // unchanged.
        if (length > 2) {
            String eTxt = title.substring(0, 3);
            if (eTxt.equals("[+]") || eTxt.equals("[-]") || eTxt.equals("{+}") || eTxt.equals("{-}")) {
                return title.substring(3, length);
            }
        }
        return title;
    }

    /**
     * Splits a title into the marker, body and keyword slots named by markerIndex, BODY_INDEX and
     * SUFFIX_INDEX. Take "[+]Shop[abcdefghijklmnopqr]", which is 27 characters with an
     * 18-character keyword. It gives marker "[+]", keyword "abcdefghijklmnopqr" and body
     * substring(3, 27 - 20) = "Shop". A null title returns three empty strings, with no default
     * marker.
     */
    private String[] splitParts(String title) {
        String[] parts = new String[3];
        parts[markerIndex] = "";
        parts[BODY_INDEX] = "";
        parts[SUFFIX_INDEX] = "";
        if (title == null) return parts;
        String eTxt;
        int length = title.length();
        if (length > 2) {
            eTxt = title.substring(0, 3);
            if (eTxt.equals("[+]")) parts[markerIndex] = "[+]";
            else if (eTxt.equals("{-}")) parts[markerIndex] = "{-}";
            else if (eTxt.equals("{+}")) parts[markerIndex] = "{+}";
            else if (eTxt.equals("[-]")) parts[markerIndex] = "[-]";
        }
        // The suffix is looked for only in lines of 18 or more characters that end with ']'.
        if (length >= 18) {
            eTxt = title.substring(length - 1, length);
            if (eTxt.equals("]")) {
                String keyword = "";
                // The scan goes back from the character before the closing bracket. At '[' it
                // keeps the text if it is 18 or more characters long; a second ']' ends the scan
                // with no suffix.
                for (int index = length - 2; index >= 0; index--) {
                    eTxt = title.substring(index, index + 1);
                    if (eTxt.equals("[")) {
                        if (keyword.length() >= 18) parts[SUFFIX_INDEX] = keyword;
                        break;
                    } else if (eTxt.equals("]")) {
                        break;
                    } else {
                        keyword = eTxt + keyword;
                    }
                }
            }
        }
        int i = 0;
        if (parts[markerIndex].length() > 0) i = parts[markerIndex].length();
        int j = length;
        // The body ends before the suffix and its two brackets.
        if (parts[SUFFIX_INDEX].length() > 0) j = length - (parts[SUFFIX_INDEX].length() + 2);
        parts[BODY_INDEX] = title.substring(i, j);
        // Всегда используется маркер
        if (parts[markerIndex].length() == 0) parts[markerIndex] = "[-]";
        return parts;
    }

    private void insertAtCursor(String text) {
        // Blank text and text of only spaces are ignored.
        if (text == null || text.trim().length() <= 0) return;
        EditText edit = null;
        if (valueEdit.isFocused()) edit = valueEdit;
        else if (titleEdit.isFocused()) edit = titleEdit;
        if (edit != null) {
            // Selection ends can be -1 or reversed; they are clamped to 0 and ordered so replace
            // gets a valid range.
            int start = Math.max(edit.getSelectionStart(), 0);
            int end = Math.max(edit.getSelectionEnd(), 0);
            edit.getText().replace(Math.min(start, end), Math.max(start, end),
                    text, 0, text.length());
        }
    }

    private void handleKeyword(String keyword) {
        if (keyword == null) return;
        if (keyword.length() == 0) return;
        // The template prefix decides the action: the first kind is filled with the current time
        // and inserted, the second opens a date picker, the third a time picker. Text with no
        // template is inserted as it is.
        String template = DateTemplate.extractTemplate(keyword);
        String prefix = DateTemplate.templatePrefix(template);
        DialogFragment f;
        if (prefix.equals(DateTemplate.TEMPLATE_PREFIXES[0])) {
            keyword = DateTemplate.applyTemplate(keyword, 1, Calendar.getInstance().getTime());
        } else if (prefix.equals(DateTemplate.TEMPLATE_PREFIXES[1])) {
            f = DateTemplateDialog.withTemplate(keyword);
            f.show(getFragmentManager(), "KeywordDate");
            return;
        } else if (prefix.equals(DateTemplate.TEMPLATE_PREFIXES[2])) {
            f = TimeTemplateDialog.withTemplate(keyword);
            f.show(getFragmentManager(), "KeywordDate");
            return;
        }
        insertAtCursor(keyword);
    }

    private boolean isStrongCodeword(String codeword) {
        // A codeword is strong with 20 or more characters, at least 8 of them distinct. Twenty
        // 'a's fail with 1 distinct character.
        if (codeword.length() == 0) return true; // Пустое кодовое слово допустимо
        //noinspection RedundantIfStatement
        if (codeword.length() < 20 || countUniqueChars(codeword) < 8) return false;
        return true;
    }

    private int countUniqueChars(String codeword) {
        // Counts distinct characters by scanning the characters kept so far; "hello" gives 4.
        if (codeword == null || codeword.length() == 0) return 0;
        StringBuilder s = new StringBuilder();
        for (char ch : codeword.toCharArray()) {
            if (!(s.toString().indexOf(ch) != -1)) s.append(ch);
        }
        return s.length();
    }

    private boolean setTitleFromMenu(MenuItem item) {
        codewordEdit.setText(item.getTitle());
        return true;
    }

    private boolean appendMenuItem(MenuItem item) {
        String s = "";
        // The space is added only when the field already has text; "work" plus "home" gives "work
        // home".
        if (codewordEdit2.getText().toString().length() > 0) s = " ";
        String value = codewordEdit2.getText().toString().trim() + s + item.getTitle();
        codewordEdit2.setText(value);
        codewordEdit2.setSelection(codewordEdit2.getText().toString().length());
        return true;
    }

    private void linkifyView(TextView view) {
        SpannableString spanTxt = new SpannableString(view.getText());
        // Each match of AppUtils.noteUuidPattern becomes a clickable span.
        Matcher m = AppUtils.noteUuidPattern.matcher(spanTxt);
        boolean isLink = false;
        while (m.find()) {
            isLink = true;
            spanTxt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    final TextView textView = (TextView) widget;
                    Spanned s = (Spanned) textView.getText();
                    int start = s.getSpanStart(this);
                    int end = s.getSpanEnd(this);
                    // The id is the matched text after its first four characters. The link opens
                    // forward (alignedFlag true) with the action chosen in the settings.
                    String uuid = s.subSequence(start + 4, end).toString();
                    openLink(widget, uuid, true, settings.getActionLinkNote(), 0);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // Text and movement method are replaced only when at least one match was found, so normal
        // link handling stays as it is otherwise.
        if (isLink) {
            view.setText(spanTxt);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private int getMode() {
        if (propertiesShown) return 2; // Дополнительные свойства
        if (fieldsLocked || currentNote.isReadOnly()) return 1; // Режим только для чтения
        return 0; // Режим правки
    }

    private boolean saveNote(boolean isShowChild, boolean isCreateCase) {
        if (!autoSaveEnabled) return false; // Отмена автосохранения
        // No save while a sync is requested.
        if (AppUtils.syncRequested) return false;
        Toast toast;
        // Проверка заметки
        if (currentNote.getTitle().trim().length() == 0
                && currentNote.getValue().trim().length() == 0
                && !currentNote.hasImageName() && !currentNote.hasReminderDate()) {
            toast = Toast.makeText(this, R.string.toast_text_can_not_create_a_blank_note,
                    Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        if (currentNote.isProtected() && !isStrongCodeword(currentNote.getCodeword())) {
            toast = Toast.makeText(this, getResources().getString(R.string.word_error) + ": " +
                            getResources().getString(R.string.word_codeword),
                    Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        // The calendar is updated only when a calendar is selected and either a new note has the
        // calendar flag or isCreateCase is true; callers pass hasUnsavedChanges() as isCreateCase.
        boolean syncCalendar = settings.getCalendarId() >= 0
                && (command.substring(0, 3).equals("new") && currentNote.isCaseFlag() || isCreateCase);

        MyNote backup = null;
        MyNote dst = null;
        boolean datesUpdated = false;
        // New notes get a fresh MyNote, and a "newChild" needs a parent in previousNote. "edit"
        // writes into the tree note itself after taking a backup copy.
        switch (command) {
            case "newThis":
            case "newFolder":
                dst = new MyNote();
                break;
            case "newChild":
                if (NoteNavigator.previousNote != null) {
                    dst = new MyNote();
                }
                break;
            case "edit":
                if (NoteNavigator.previousNote != null) {
                    dst = NoteNavigator.previousNote;
                    // A changed reminder date or on/off state resets the note's done marker
                    // further down.
                    if (dst.getReminderDate() != currentNote.getReminderDate()
                            || dst.isReminderActive() != currentNote.isReminderActive()) {
                        datesUpdated = true;
                    }
                    // Копия для восстановления при ошибке сохранения
                    backup = MyNote.getNoteCopy(dst);
                }
                break;
        }
        // Any other command, including "find", leaves dst null and nothing is saved.
        if (dst == null) return false;

        // Fills in a missing image path or display name before the note's data is copied.
        saveImageToNote();

        dst.setTitle(currentNote.getTitle());
        dst.setValue(currentNote.getValue());
        dst.setDate(currentNote.getDate());
        dst.setFlags(currentNote.getFlags());
        dst.setMap(currentNote.getMap());

        // If the checklist option was turned off, markers are stripped from the editor first; its
        // watcher updates currentNote, whose value is then copied again.
        if (backup != null && backup.isTextAsList() && !dst.isTextAsList()) {
            toggleTreeMarkers(true);
            dst.setValue(currentNote.getValue());
        }

        dst.setReminderDate(currentNote.getReminderDate());
        dst.setReminderCheckDays(currentNote.getReminderCheckDays());
        dst.setReminderPeriod(currentNote.getReminderPeriod());
        dst.setReminderDone(currentNote.getReminderDone());
        if (datesUpdated) dst.setReminderDone(0L);

        // A protected note that already has a parent keeps its previous codeword, and new
        // protected notes get sort sequence 2. Other notes get sequence 3 if they had a positive
        // one, or a new modification date.
        if (dst.isProtected()) {
            if (backup != null && dst.getParent() != null) dst.setCodewordOld(backup.getCodeword());
            if (isCreateCase) dst.setSortSequence(2);
        } else {
            if (dst.getSortSequence() > 0) dst.setSortSequence(3);
            else dst.updateDate();
        }

        dst.updateUrlFlags();
        // Task folders clear the completed flag, and sort modes 5 and 6 are kept only for task
        // folders.
        if (dst.isFolderListOfTasks() && dst.isTaskCompleted()) dst.setTaskCompleted(false);
        if (!dst.isFolderListOfTasks() && (dst.getSort() == 5 || dst.getSort() == 6)) dst.setSort(0);

        // Позиция новой заметки: TOP, AFTER или BOTTOM
        String s = settings.getNewNotePosition();

        // Сохранить заметку в иерархии заметок
        switch (command) {
            case "newThis":
            case "newFolder":
                dst.setId(MyNote.generateId());
                // A new note with no current folder goes to the root, which then counts as both
                // current and previous note.
                if (NoteNavigator.currentNote == null) {
                    NoteNavigator.currentNote = MainApplication.getCurrentNote().getRootNote();
                    NoteNavigator.previousNote = NoteNavigator.currentNote;
                }
                // "AFTER" inserts after previousNote inside currentNote. When these are the same
                // note there is nothing to insert after, so the note goes to the bottom.
                if (s.equals("AFTER") && NoteNavigator.currentNote.equals(NoteNavigator.previousNote)) {
                    s = "BOTTOM";
                }
                switch (s) {
                    case "TOP":
                        NoteNavigator.currentNote.addChildTop(dst);
                        break;
                    case "AFTER":
                        NoteNavigator.currentNote.addChildAfter(dst, NoteNavigator.previousNote);
                        break;
                    default:
                        NoteNavigator.currentNote.addChildBottom(dst);
                        break;
                }
                break;
            case "newChild":
                dst.setId(MyNote.generateId());
                if (s.equals("TOP")) NoteNavigator.previousNote.addChildTop(dst);
                else NoteNavigator.previousNote.addChildBottom(dst);
                break;
        }

        // Recomputes the numeric values of the affected folder, preferring the previous note.
        if (NoteNavigator.previousNote.isNumericValues()) {
            Calculator.applyToNotes(NoteNavigator.previousNote);
        } else if (NoteNavigator.currentNote.isNumericValues()) {
            Calculator.applyToNotes(NoteNavigator.currentNote);
        }

        if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {

            String prefix = "";
            // The reminder title starts with the time; time "09:30" and title "Call" give "09:30
            // Call".
            if (dst.hasTime()) prefix = dst.getTime() + " ";
            ReminderStore.getInstance().saveItem(dst.getId(), prefix + dst.getShortTitle(),
                    dst.getReminderDate(), dst.getReminderCheckDays(), dst.getReminderPeriod(),
                    dst.getReminderDone(), dst.getFlags(), dst.getRepeatDays());

            getSharedPreferences("editUUID", MODE_PRIVATE).edit().clear().apply();
            List<MyNote> notes = new ArrayList<>();
            notes.add(dst);
            WidgetNoteConfigureActivity.updateWidgets(this, notes);
            if (syncCalendar) {
                // With calendar sync, the event is written when the note's flag is set and deleted
                // otherwise.
                if (dst.isCaseFlag()) CalendarSync.getInstance().saveEvent(dst);
                else CalendarSync.getInstance().deleteEvent(dst);
            }
            if (backup != null) backup.delete();

            // The working copy is reloaded from the saved note so later comparisons in
            // hasUnsavedChanges see no difference.
            currentNote.setId(dst.getId());
            currentNote.setParent(dst.getParent());
            currentNote.setDate(dst.getDate());
            currentNote.setTitle(dst.getTitle());
            currentNote.setValue(dst.getValue());
            currentNote.setKeyword(dst.getKeyword());
            currentNote.setSort(dst.getSort());
            currentNote.setReminderDate(dst.getReminderDate());
            currentNote.setReminderCheckDays(dst.getReminderCheckDays());
            currentNote.setReminderPeriod(dst.getReminderPeriod());
            currentNote.setReminderDone(dst.getReminderDone());
            currentNote.setFlags(dst.getFlags());
            currentNote.setMap(dst.getMap());

            // Afterwards the navigator points at the saved note and its parent, unless both
            // already pointed at this note.
            if (!NoteNavigator.previousNote.equals(NoteNavigator.currentNote)
                    || !NoteNavigator.previousNote.equals(dst)) {
                NoteNavigator.previousNote = dst;
                NoteNavigator.currentNote = dst.getParent();
            } else {
                NoteNavigator.previousNote = dst;
                NoteNavigator.currentNote = dst;
            }
            // From now on the same note is updated, so a second save does not add another note.
            command = "edit";
            changesSaved = true;
            if (isShowChild) {
                backPressed = true;
                showNoteChild();
            }
            return true;
        } else {
            // Ошибка сохранения
            if (backup != null) {
                // On a failed database write the tree note is reset from the backup; a new note
                // stays in the tree.
                MyNote.restoreCopy(dst, backup);
                backup.delete();
            }
            toast = Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
    }

    private boolean hasStoragePermission() {
        // The storage permission is only checked here; if it is missing the user sees a toast and
        // the action stops.
        boolean isAllowed = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        if (!isAllowed)
            Toast.makeText(this, R.string.text_storage_permission_is_needed, Toast.LENGTH_LONG).show();
        return isAllowed;
    }

    private void refreshViews() {
        updateMenuVisibility();
        // Режим правки заметки
        int mode = getMode();
        if (mode == 0) {
            // Hints depend on whether the folder checkbox is checked.
            titleEdit.setHint(folderCheckBox.isChecked() ? R.string.hint_title_folder : R.string.hint_title_notes);
            valueEdit.setHint(folderCheckBox.isChecked() ? R.string.hint_text_folder : R.string.hint_text_notes);
        }
        if (mode == 1) {
            if (createdLabel.getText().length() > 0) {
                createdLabel.setVisibility(View.VISIBLE);
                panelViewG.setVisibility(View.VISIBLE);
            } else {
                createdLabel.setVisibility(View.GONE);
                panelViewG.setVisibility(View.GONE);
            }
            // Checklist notes show the row list, drawn again from the current text, instead of the
            // plain text label.
            if (currentNote.isTextAsList()) {
                countLabel.setVisibility(View.GONE);
                tasksLayout.setVisibility(View.VISIBLE);
                rebuildTree(false, -1, false, false);
            } else {
                countLabel.setVisibility(View.VISIBLE);
                tasksLayout.setVisibility(View.GONE);
            }
            createdLabel.setLinksClickable(true);
            // Note id links are added first and then web, email and phone links; each call only
            // turns matches into links.
            linkifyView(createdLabel);
            LinkifyCompat.addLinks(createdLabel, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            LinkifyCompat.addLinks(createdLabel, AppUtils.phonePattern, "tel:");
            countLabel.setLinksClickable(true);
            linkifyView(countLabel);
            LinkifyCompat.addLinks(countLabel, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            LinkifyCompat.addLinks(countLabel, AppUtils.phonePattern, "tel:");
        }
        if (mode == 0 || mode == 1) {
            // The image goes to the view of the current page and the other view is cleared. If the
            // preview cannot be loaded, both are hidden.
            if (currentNote.hasImage() || currentNote.hasImageName()) {
                Bitmap bitmap = AppUtils.loadPreview(
                        currentNote.getImage(), currentNote.getImageName());
                if (bitmap != null) {
                    if (mode == 1) {
                        imageViewAlt.setImageBitmap(null);
                        iconView.setImageBitmap(bitmap);
                        iconView.setVisibility(View.VISIBLE);
                    } else {
                        iconView.setImageBitmap(null);
                        imageViewAlt.setImageBitmap(bitmap);
                        imageViewAlt.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageViewAlt.setVisibility(View.GONE);
                    iconView.setVisibility(View.GONE);
                }
            } else {
                imageViewAlt.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
            }
        }
        if (mode == 2) {
            if (modifiedLabel.getText().length() > 0) {
                modifiedLabel.setVisibility(View.VISIBLE);
                panelViewH.setVisibility(View.VISIBLE);
            } else {
                modifiedLabel.setVisibility(View.GONE);
                panelViewH.setVisibility(View.GONE);
            }
            // Параметры папки видны только у папки или если уже отмечены
            if (!folderCheckBox.isChecked() && !boldCheckBox.isChecked()) {
                boldCheckBox.setVisibility(View.GONE);
                boldLabel.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                boldCheckBox.setVisibility(View.VISIBLE);
                boldLabel.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
            if (!folderCheckBox.isChecked() && !highlightCheck.isChecked()) {
                highlightCheck.setVisibility(View.GONE);
                highlightLabel.setVisibility(View.GONE);
                highlightView.setVisibility(View.GONE);
            } else {
                highlightCheck.setVisibility(View.VISIBLE);
                highlightLabel.setVisibility(View.VISIBLE);
                highlightView.setVisibility(View.VISIBLE);
            }
            if (!folderCheckBox.isChecked() && !alignCheckBox.isChecked()) {
                alignCheckBox.setVisibility(View.GONE);
                alignLabel.setVisibility(View.GONE);
                alignView.setVisibility(View.GONE);
            } else {
                alignCheckBox.setVisibility(View.VISIBLE);
                alignLabel.setVisibility(View.VISIBLE);
                alignView.setVisibility(View.VISIBLE);
            }
            // Sub-options follow their parent checkbox and are shown only while it is both checked
            // and visible.
            if (boldCheckBox.isChecked() && boldCheckBox.getVisibility() == View.VISIBLE) {
                firstDetailA.setVisibility(View.VISIBLE);
                firstDetailB.setVisibility(View.VISIBLE);
                firstDetailC.setVisibility(View.VISIBLE);
                colorLabel.setVisibility(View.VISIBLE);
                colorView.setVisibility(View.VISIBLE);
            } else {
                firstDetailA.setVisibility(View.GONE);
                firstDetailB.setVisibility(View.GONE);
                firstDetailC.setVisibility(View.GONE);
                colorLabel.setVisibility(View.GONE);
                colorView.setVisibility(View.GONE);
            }
            if (fourthCheckBox.isChecked() && fourthCheckBox.getVisibility() == View.VISIBLE) {
                fourthDetailA.setVisibility(View.VISIBLE);
                fourthDetailB.setVisibility(View.VISIBLE);
                fourthDetailC.setVisibility(View.VISIBLE);
            } else {
                fourthDetailA.setVisibility(View.GONE);
                fourthDetailB.setVisibility(View.GONE);
                fourthDetailC.setVisibility(View.GONE);
            }
            updateReminderViews();
            // If the note it was opened from is protected with an empty codeword, the protect
            // checkbox and its label are disabled.
            if (NoteNavigator.previousNote != null && NoteNavigator.previousNote.isProtected()
                    && NoteNavigator.previousNote.getCodeword().length() == 0) {
                dateCheck.setEnabled(false);
                pinLabel.setEnabled(false);
            } else {
                dateCheck.setEnabled(true);
                pinLabel.setEnabled(true);
            }
            // While the note is protected, most properties are disabled.
            boolean bEnabled = !dateCheck.isChecked() ? true : false;
            dateLabelC.setEnabled(bEnabled);
            dateLabelD.setEnabled(bEnabled);
            colorSourceText.setEnabled(bEnabled);
            dateLabelB2.setEnabled(bEnabled);
            dateLabelC2.setEnabled(bEnabled);
            attachIcon.setEnabled(bEnabled);
            attachLabelA.setEnabled(bEnabled);
            attachLabelB.setEnabled(bEnabled);
            imageIcon.setEnabled(bEnabled);
            reminderEnabledCheck.setEnabled(bEnabled);
            footerLabelA.setEnabled(bEnabled);
            footerLabelB.setEnabled(bEnabled);
            reminderPeriodTitle.setEnabled(bEnabled);
            reminderPeriodSummary.setEnabled(bEnabled);
            changeDateOnCompletionCheckBox.setEnabled(bEnabled);
            defaultReminderCheck.setEnabled(bEnabled);
            boldCheckBox.setEnabled(bEnabled);
            boldLabel.setEnabled(bEnabled);
            firstDetailA.setEnabled(bEnabled);
            firstDetailB.setEnabled(bEnabled);
            colorLabel.setEnabled(bEnabled);
            highlightCheck.setEnabled(bEnabled);
            highlightLabel.setEnabled(bEnabled);
            alignCheckBox.setEnabled(bEnabled);
            alignLabel.setEnabled(bEnabled);
            alarmLabel.setEnabled(bEnabled);
            colorNoteSummary.setEnabled(bEnabled);
            attachmentIcon.setEnabled(bEnabled);
            fourthCheckBox.setEnabled(bEnabled);
            fourthCheckLabel.setEnabled(bEnabled);
            fourthDetailA.setEnabled(bEnabled);
            fourthDetailB.setEnabled(bEnabled);
            fourthDetailC.setEnabled(bEnabled);
            folderCheckBox.setEnabled(bEnabled);
            folderLabel.setEnabled(bEnabled);
            shareLabel.setEnabled(bEnabled);
            codewordEdit2.setEnabled(bEnabled);
            codewordIcon.setEnabled(bEnabled);
            codewordLabel.setEnabled(bEnabled);
            codewordDivider.setEnabled(bEnabled);
            // Отмеченный флажок остаётся доступным, чтобы его можно было снять
            if (lockCheckBox.isChecked()) lockCheckBox.setEnabled(true);
            else lockCheckBox.setEnabled(bEnabled);
            lockLabel.setEnabled(bEnabled);
            codewordLengthInfo.setEnabled(bEnabled);
            codewordEdit.setEnabled(bEnabled);
            codewordAddButton.setEnabled(bEnabled);
            codewordSummary.setEnabled(bEnabled);
            // The delete icon for colors is shown only when colors are set.
            if (currentNote.getColors() == null || currentNote.getColors().size() == 0)
                attachmentIcon.setVisibility(View.GONE);
            else attachmentIcon.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Методы для работы с Checklist
     **/

    private void removeDoneItems() {

        String rawValue = valueEdit.getText().toString();
        // Lines are split without normalizing "\r", unlike the other checklist methods.
        String[] lstLines = rawValue.split("\n");
        String strValue = "";
        String mark;


        for (String strLine : lstLines) {
            mark = extractPrefix(strLine);
            // Only checked lines are removed; "[+]a\n[-]b\nc" becomes "[-]b\nc".
            if (!mark.equals("[+]") && !mark.equals("{+}")) {
                if (strValue.isEmpty()) {
                    strValue = strLine;
                } else {
                    strValue += "\n" + strLine;
                }
            }
        }

        valueEdit.setText(strValue);
    }

    private void toggleCheckLines() {

        String d = "";
        if (currentNote.isFlag14()) {
            d = "[" + formatCurrentDate() + "]";
        }

        String rawValue = valueEdit.getText().toString();
        rawValue = rawValue.replaceAll("\\r\\n|\\r", "\n");


        String[] lstLines = rawValue.split("\n");

        String[] lstParts;
        boolean ch;
        String strValue = "";
        String strTmp;

        for (int lineIndex = 0; lineIndex < lstLines.length; lineIndex++) {
            lstParts = splitParts(lstLines[lineIndex]);
            ch = false;
            // Unchecked lines become checked; "{-}" becomes "{+}", and "[-]" or an unmarked line
            // becomes "[+]". Already checked lines keep their marker.
            if (lstParts[markerIndex].equals("{-}")) {
                lstParts[markerIndex] = "{+}";
                ch = true;
            } else if (lstParts[markerIndex].equals("[-]") || lstParts[markerIndex].length() == 0) {
                lstParts[markerIndex] = "[+]";
                ch = true;
            }


            if (ch) {
                // Changed lines get the date suffix when flag14 is on; unchanged lines with a
                // suffix get it replaced by the current date.
                strTmp = lstParts[markerIndex] + lstParts[BODY_INDEX] + d;
            } else if (lstParts[SUFFIX_INDEX].length() == 0) {
                strTmp = lstParts[markerIndex] + lstParts[BODY_INDEX];
            } else {
                strTmp = lstParts[markerIndex] + lstParts[BODY_INDEX] + d;
            }
            if (strValue.isEmpty()) {
                strValue = strTmp;
            } else {
                strValue += ("\n" + strTmp);
            }
        }

        valueEdit.setText(strValue);
    }

    private void showNoteChild() {
        // Returns the note id with an empty cmd and finishes.
        returnResult(currentNote.getId(), "", 0);
    }

    private void scrollToCursor() {
        int index = valueEdit.getSelectionStart();
        Layout layout = valueEdit.getLayout();
        // The scroll target is the top of the caret's line: its baseline plus the ascent, which is
        // negative; baseline 120 and ascent -30 give 90. The layout exists only after the editor
        // has been measured, which is why scheduleCursorScroll posts this call.
        int line = layout.getLineForOffset(index);
        int baseline = layout.getLineBaseline(line);
        int ascent = layout.getLineAscent(line);
        int y = (baseline + ascent);
        editScroll.smoothScrollTo(0, y);
    }


    private void scrollRow3ToEnd() {
        // Scrolling by the child's full width shows the end of the path.
        parentFolderScrollProperties.scrollTo(parentFolderScrollProperties.getChildAt(0).getWidth(), 0);
    }

    private void scrollRow2ToEnd() {
        parentFolderScrollRead.scrollTo(parentFolderScrollRead.getChildAt(0).getWidth(), 0);
    }

    private void scrollRow1ToEnd() {
        parentFolderScrollEdit.scrollTo(parentFolderScrollEdit.getChildAt(0).getWidth(), 0);
    }


    private void applyColorTheme() {
        int titleColor;
        int textColor;
        int borderColor;
        int subTextColor;
        int defaultTextColor;

        int accentLightColor = ContextCompat.getColor(this, R.color.colorAccentLight);
        int accentDarkColor = ContextCompat.getColor(this, R.color.colorAccentDark);
        int grayLightColor = ContextCompat.getColor(this, R.color.gray_color_Light);
        int grayDarkColor = ContextCompat.getColor(this, R.color.gray_color_Dark);
        int grayColor = ContextCompat.getColor(this, R.color.gray_color);


        // Custom note colors, if both are set, stay on the color row label.
        boolean isColor = false;
        ArrayList<String> noteColors = currentNote.getColors();
        if (noteColors != null && noteColors.size() > 1) {
            isColor = true;
        }
        defaultTextColor = settings.getNoteTextColor();

        titleEdit.setTextColor(defaultTextColor);
        valueEdit.setTextColor(defaultTextColor);
        createdLabel.setTextColor(defaultTextColor);
        modifiedLabel.setTextColor(defaultTextColor);
        countLabel.setTextColor(defaultTextColor);

        // Title, border and secondary colors are swapped between the light and dark themes.
        if (!settings.isLightTheme()) {
            titleColor = accentDarkColor;
            borderColor = grayLightColor;
            subTextColor = grayDarkColor;
        } else {
            titleColor = accentLightColor;
            borderColor = grayDarkColor;
            subTextColor = grayLightColor;
        }

        // a locked note is drawn in gray
        if (lockCheckBox.isChecked()) {
            titleColor = grayColor;
            borderColor = grayColor;
            subTextColor = grayColor;
            textColor = grayColor;
        } else {
            textColor = defaultTextColor;
        }

        fourthCheckBox.setTextColor(textColor);
        fourthCheckLabel.setTextColor(subTextColor);
        fourthDetailA.setTextColor(textColor);
        fourthDetailB.setTextColor(subTextColor);
        fourthDetailC.setTextColor(textColor);

        sectionViewE.setBackgroundColor(borderColor);

        panelViewD.setBackgroundColor(borderColor);
        panelViewE.setBackgroundColor(borderColor);
        panelViewF.setBackgroundColor(borderColor);

        imageOrIconTitle.setTextColor(titleColor);
        imageOrIconDivider.setBackgroundColor(borderColor);
        dateLabelC.setTextColor(textColor);
        dateLabelD.setTextColor(subTextColor);

        eventTitle.setTextColor(titleColor);
        eventDivider.setBackgroundColor(borderColor);

        colorSourceText.setTextColor(textColor);
        dateLabelB2.setTextColor(subTextColor);
        // The reminder line's color is set by refreshReminderViews once a date is set.
        if (!currentNote.hasReminderDate()) {
            dateLabelC2.setTextColor(subTextColor);
        }

        attachView.setBackgroundColor(borderColor);
        attachLabelA.setTextColor(textColor);
        attachLabelB.setTextColor(subTextColor);

        reminderRepeatLabelRow.setBackgroundColor(borderColor);
        reminderEnabledCheck.setTextColor(textColor);
        reminderEnabledDivider.setBackgroundColor(borderColor);
        reminderPeriodTitle.setTextColor(textColor);
        reminderPeriodSummary.setTextColor(subTextColor);
        checkDaysDivider.setBackgroundColor(borderColor);
        footerLabelA.setTextColor(textColor);
        footerLabelB.setTextColor(subTextColor);

        reminderAlarmRow.setBackgroundColor(borderColor);
        changingDateDivider.setBackgroundColor(borderColor);
        changeDateOnCompletionCheckBox.setTextColor(textColor);
        defaultReminderCheck.setTextColor(textColor);

        optionsTitle.setTextColor(titleColor);
        optionsDivider.setBackgroundColor(borderColor);

        if (!isColor) {
            alarmLabel.setTextColor(textColor);
        }
        colorNoteSummary.setTextColor(subTextColor);

        colorNoteDivider.setBackgroundColor(borderColor);
        boldCheckBox.setTextColor(textColor);
        boldLabel.setTextColor(subTextColor);

        dividerView.setBackgroundColor(borderColor);
        firstDetailA.setTextColor(textColor);
        firstDetailB.setTextColor(subTextColor);
        firstDetailC.setBackgroundColor(borderColor);

        colorLabel.setTextColor(textColor);
        colorView.setBackgroundColor(borderColor);

        highlightCheck.setTextColor(textColor);
        highlightLabel.setTextColor(subTextColor);
        highlightView.setBackgroundColor(borderColor);

        alignCheckBox.setTextColor(textColor);
        alignLabel.setTextColor(subTextColor);
        alignView.setBackgroundColor(borderColor);

        folderCheckBox.setTextColor(textColor);
        folderLabel.setTextColor(subTextColor);
        folderDivider.setBackgroundColor(borderColor);

        shareLabel.setTextColor(textColor);
        codewordEdit2.setTextColor(textColor);
        codewordLabel.setTextColor(subTextColor);
        codewordDivider.setBackgroundColor(borderColor);

        lockCheckBox.setTextColor(textColor);
        if (!settings.isLightTheme()) {
            lockLabel.setTextColor(grayDarkColor);
        } else {
            lockLabel.setTextColor(grayLightColor);
        }
        readOnlyDivider.setBackgroundColor(borderColor);

        infoTitle.setTextColor(titleColor);
        infoDivider.setBackgroundColor(borderColor);
        infoLastEdit.setTextColor(textColor);

        noteDateSummary.setTextColor(subTextColor);
        infoLastEditDivider.setBackgroundColor(borderColor);
        infoIdNote.setTextColor(textColor);

        noteIdSummary.setTextColor(subTextColor);

        dateCheck.setTextColor(textColor);
        pinLabel.setTextColor(subTextColor);

        codewordEdit.setTextColor(textColor);
        codewordSummary.setTextColor(subTextColor);

    }

    /**
     * Методы для работы с изображением
     **/

    private Bitmap updateImagePreview() {
        Bitmap bitmap = null;
        String fullPath = currentNote.getImage();
        String fileName = currentNote.getImageName();
        ArrayList<String> colorIcon = currentNote.getIcons();

        dateLabelC.setText(R.string.pref_title_image_path_title);

        // The preview source is chosen in this order: display name, then path, then a two-part
        // icon, then a placeholder. Only the icon and placeholder cases set the bitmap here.
        if (fileName.length() > 0) {
            dateLabelD.setText(fileName);
        } else if (fullPath.length() > 0) {
            dateLabelD.setText(fullPath);
        } else if (colorIcon != null && colorIcon.size() == 2) {
            dateLabelC.setText(R.string.pref_title_image_icon_title);
            dateLabelD.setText(colorIcon.get(0));
            // An icon that cannot be drawn shows the broken-link bitmap.
            bitmap = IconHelper.createIconBitmap(this, colorIcon.get(0), colorIcon.get(1), buttonSizePx, buttonSizePx);
            if (bitmap == null) {
                bitmap = AppUtils.brokenLinkBitmap;
            }
        } else {
            dateLabelD.setText(R.string.pref_title_note_image_path_not_set);
            bitmap = AppUtils.defaultLinkBitmap;
        }

        if (bitmap == null) {
            // Loads a scaled preview from the path or name; if that fails, the broken-link bitmap
            // is used and returned, which onCreate checks for.
            bitmap = AppUtils.loadScaledPreview(fullPath, fileName, iconSizePx);
        }
        if (bitmap == null) {
            bitmap = AppUtils.brokenLinkBitmap;
        }
        imagePathImage.setImageBitmap(bitmap);

        return bitmap;

    }

    private void deleteImage() {
        // открываем прикреплённое изображение, если оно есть
        if (AppUtils.attachmentExists(currentNote.getImage(), currentNote.getImageName())) {
            if (saveImageToNote()) {
                updateImagePreview();
            }
            AppUtils.openFile(this, currentNote.getImage(), currentNote.getImageName());
        }

    }

    private void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        try {
            // Request code 101 is handled in onActivityResult.
            this.startActivityForResult(photoPickerIntent, 101);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
    }


    private void openIconPicker() {

        Intent picker = new Intent(this, IconNoteActivity.class);

        ArrayList<String> colors = currentNote.getColors();
        if (colors.size() == 2) {
            picker.putExtra("colorText", colors.get(0));
            picker.putExtra("colorBackground", colors.get(1));
        }
        ArrayList<String> icon = currentNote.getIcons();
        // The current icon and colors are passed on only when both parts of each are set; request
        // code 104 brings back the chosen icon.
        if (icon.size() == 2) {
            picker.putExtra("iconName", icon.get(0));
            picker.putExtra("iconColor", icon.get(1));
        }

        picker.putExtra("noteTitle", currentNote.getShortTitle());
        picker.putExtra(AppUtils.storedStringA, "CE");

        startActivityForResult(picker, 104);
    }


    private File createImageFile() throws IOException {

        // The file name is "mtn_" followed by the current time in a pattern from
        // AppUtils.storedToken plus seconds, with a ".jpg" extension.
        String imageFileName = "mtn_" + new SimpleDateFormat(AppUtils.storedToken + "ss", Locale.getDefault()).format(new Date()) + ".jpg";
        String storageDir = StoragePaths.getPicturesPath();

        File image = new File(storageDir, imageFileName);
        // The path is stored so the camera result (102) can find the file.
        photoPath = image.getAbsolutePath();

        return image;
    }

    private void captureImage() {

        // Old paths are cleared so a cancelled capture leaves no stale file.
        photoPath = "";
        scannedPhotoUriPath = "";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                return;
            }

            if (photoFile != null) {
                // From API 24 the file is shared through the app's FileProvider, since plain file
                // URIs cannot be passed to other apps there. Older versions use a file URI.
                Uri photoURI = Build.VERSION.SDK_INT >= 24
                        ? FileProvider.getUriForFile(this, "ru.mitabex.mytreenotes.provider", photoFile)
                        : Uri.fromFile(photoFile);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, 102);
            }
        } else {
            Toast.makeText(this, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
    }


    private boolean saveImageToNote() {

        if (currentNote == null) {
            return false;
        }

        String path = currentNote.getImage();
        String title = currentNote.getImageName();

        // Returns true only when it filled a missing field. With neither field set or both set it
        // returns false.
        if (path.length() == 0 && title.length() == 0) {
            return false;
        } else if (path.length() == 0) {
            String pathId;
            // A missing path is looked up in the media store, by the camera file path if there is
            // one or else by display name.
            if (photoPath != null && photoPath.length() > 0) {
                pathId = AppUtils.getMediaUriByPath(this, photoPath);
                if (pathId.length() <= 0) {
                    return false;
                }
            } else {
                pathId = AppUtils.getMediaUriByDisplayName(this, title);

                if (pathId.length() <= 0) {
                    return false;
                }
            }
            currentNote.setImage(pathId);

        } else if (title.length() == 0) {
            // A missing display name is taken from the path.
            title = AppUtils.getDisplayName(path);

            if (title.length() <= 0) {
                return false;
            }
            currentNote.setImageName(title);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Методы для выбора даты + время
     **/

    private void showReminderTimeDialog() {

        int mHour = 0, mMinute = 0;
        boolean isTimeSet = currentNote.hasTime();

        if (isTimeSet) {
            // время хранится как "ЧЧ:ММ"
            String time = currentNote.getTime();
            // Only "HH:MM" values are parsed; "07:45" opens at 7:45. Anything else opens at 0:00.
            if (time.length() == 5) {
                try {
                    int hour = Integer.valueOf(time.substring(0, 2));
                    mMinute = Integer.valueOf(time.substring(3, 5));
                    mHour = hour;
                } catch (Exception ignored) {
                }
            }
        }

        // isTimeSet tells the picker whether a time already exists.
        TimePickerFragment timeDlg = TimePickerFragment.newInstance(mHour, mMinute, isTimeSet);
        timeDlg.show(getFragmentManager(), "ReminderTime");
    }

    private void showReminderDateDialog() {
        // Opens on the current reminder date, converted from millis by DateUtils.
        DatePickerFragment dlgDate = DatePickerFragment.newInstance(
                DateUtils.toDate(
                        currentNote.getReminderDate()
                )
        );
        dlgDate.show(getFragmentManager(), "ReminderDate");
    }

    private void showReminderDaysDialog() {

        ReminderCheckDaysDialog dlgDays = new ReminderCheckDaysDialog();
        dlgDays.show(getFragmentManager(), "ReminderDays");

    }

    private void showReminderPeriodDaysDialog() {

        ReminderRepeatDialog dlgDays = new ReminderRepeatDialog();
        dlgDays.show(getFragmentManager(), "ReminderPeriodDays");

    }

    private void showReminderPeriodDialog() {
        ReminderPeriodDialog dlgDays = new ReminderPeriodDialog();
        dlgDays.show(getFragmentManager(), "ReminderPeriod");
    }

    private void showLanguageDialog() {

        // Opens only when text-to-speech is ready.
        if (SpeechHelper.getInstance() != null && SpeechHelper.ready) {
            LanguageDialog dlgTTS = new LanguageDialog();
            dlgTTS.show(getFragmentManager(), "SelectLanguage");
        }
    }

    private void showTextAsListDialog() {

        NoteConvertDialog dlg = new NoteConvertDialog();

        Bundle args = new Bundle();
        args.putString("Title", titleEdit.getText().toString());
        args.putString("TextAsList", valueEdit.getText().toString());
        dlg.setArguments(args);
        dlg.show(getFragmentManager(), "TextAsList");
    }

    private String formatCurrentDate() {

        String dateFormat = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM,
                Locale.getDefault())).toPattern();

        // Builds a date template from the locale's medium date pattern, followed by time and
        // weekday, and fills it with the current time. The result is the date suffix for checklist
        // lines.
        dateFormat += " , HH:mm:ss (E)}>";


        return DateTemplate.applyTemplate(DateTemplate.TEMPLATE_PREFIXES[0] + dateFormat,
                1,
                Calendar.getInstance().getTime());
    }


    private void updateMenuVisibility() {
        int mode = getMode();

        // Which buttons show depends on the mode. The checklist tools (2021, 2022, 2024, 2025)
        // appear only in read mode for checklists.
        componentController.setItemVisible(1080, mode == 0);
        // The edit button shows on the properties page, and on the read page unless the note is
        // read-only.
        componentController.setItemVisible(1110, mode == 2 || mode == 1 && !currentNote.isReadOnly());
        componentController.setItemVisible(2010, mode == 0);
        componentController.setItemVisible(1120, mode == 0 || mode == 1);
        // Save stays visible in checklists even in read mode, since taps there change the text.
        componentController.setItemVisible(1130, mode == 0 || mode == 2 || currentNote.isTextAsList());
        componentController.setItemVisible(1050, mode == 0);
        componentController.setItemVisible(1190, mode == 0);
        componentController.setItemVisible(2023, (mode == 0 || mode == 1) && currentNote.isProtected());
        componentController.setItemVisible(1140, mode == 0);
        componentController.setItemVisible(1040, mode == 0);
        componentController.setItemVisible(1060, mode == 0);
        componentController.setItemVisible(2021, mode == 1 && currentNote.isTextAsList());
        componentController.setItemVisible(2022, mode == 1 && currentNote.isTextAsList());
        componentController.setItemVisible(2025, mode == 1 && currentNote.isTextAsList());
        componentController.setItemVisible(2024, mode == 1 && currentNote.isTextAsList());
    }


    /**
     * Анализ не сохраненных изменений
     **/

    private boolean hasUnsavedChanges() {
        // With no tree loaded there is nothing to compare with, so nothing counts as changed.
        if (MainApplication.getCurrentNote() == null) {
            return false;
        }
        MyNote parent = currentNote.getParent();
        boolean hasChanges = true;

        // A note that was never saved counts as changed as soon as it has text, an image or a
        // reminder date.
        if (parent == null) {
            String valTitle = currentNote.getTitle();
            String valNote = currentNote.getValue();

            if (valTitle.trim().length() <= 0 && valNote.trim().length() <= 0
                    && !currentNote.hasImageName() && !currentNote.hasReminderDate()) {
                hasChanges = false;
            }
        } else {
            // A note missing from the tree counts as changed.
            MyNote noteNot = MyNote.findById(MainApplication.getCurrentNote(), currentNote.getId());

            if (noteNot != null) {
                // порядок сортировки при сравнении не учитывается
                int swapSortSequence = currentNote.getSortSequence();
                currentNote.setSortSequence(noteNot.getSortSequence());
                if (noteNot.getTitle().equals(currentNote.getTitle())
                        && noteNot.getValue().equals(currentNote.getValue())
                        && noteNot.getReminderDate() == currentNote.getReminderDate()
                        && noteNot.getReminderCheckDays() == currentNote.getReminderCheckDays()
                        && noteNot.getReminderPeriod() == currentNote.getReminderPeriod()
                        && noteNot.getFlags() == currentNote.getFlags()
                        && noteNot.getLngTTS().equals(currentNote.getLngTTS())
                        && noteNot.getImage().equals(currentNote.getImage())
                        && noteNot.getImageName().equals(currentNote.getImageName())
                        && noteNot.getColors().equals(currentNote.getColors())
                        && noteNot.getIcons().equals(currentNote.getIcons())
                        && noteNot.getTags().equals(currentNote.getTags())
                        && noteNot.getTime().equals(currentNote.getTime())
                        && noteNot.isProtected() == currentNote.isProtected()
                        && noteNot.getSortSequence() == currentNote.getSortSequence()
                        && noteNot.getCodeword().equals(currentNote.getCodeword())
                        && noteNot.getCodewordOld().equals(currentNote.getCodewordOld())
                        && noteNot.getRepeatDays() == currentNote.getRepeatDays()
                        && noteNot.isCaseFlag() == currentNote.isCaseFlag()
                ) {
                    hasChanges = false;
                }

                currentNote.setSortSequence(swapSortSequence);
            }
        }
        return hasChanges;
    }

    private void startVoiceInput() {
        try {
            PackageManager pm = getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            // If no app can recognize speech, the user sees a "not supported" toast.
            if (activities.size() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_enter_voice) + " - " + getResources().getString(R.string.text_not_supported), Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            // Asks for up to three results; onActivityResult removes duplicates and lets the user
            // choose one.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
            startActivityForResult(intent, 105);


        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_enter_voice) + " - " + getResources().getString(R.string.text_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    private void updateReminderViews() {

        // Protected notes show the codeword section and the weak-codeword hint; the share link
        // appears once the note has a positive sort sequence.
        if (dateCheck.isChecked()) {
            pinLabel.setVisibility(View.VISIBLE);

            if (currentNote.getSortSequence() > 0) {
                linkView.setVisibility(View.VISIBLE);
            } else {
                linkView.setVisibility(View.GONE);
            }

            if (isStrongCodeword(codewordEdit.getText().toString())) {
                codewordLengthInfo.setVisibility(View.GONE);
            } else {
                codewordLengthInfo.setVisibility(View.VISIBLE);
            }

            codewordEdit.setVisibility(View.VISIBLE);
            codewordAddButton.setVisibility(View.VISIBLE);
            codewordSummary.setVisibility(View.VISIBLE);
        } else {
            pinLabel.setVisibility(View.GONE);
            linkView.setVisibility(View.GONE);

            codewordLengthInfo.setVisibility(View.GONE);
            codewordEdit.setVisibility(View.GONE);
            codewordAddButton.setVisibility(View.GONE);
            codewordSummary.setVisibility(View.GONE);
        }

    }

//Повторения
	private void refreshReminderViews() {
		if(currentNote.getReminderDate() > 0){ 

	        // DateUtils builds a date table from the reminder fields, and the summary text and
	        // status are read from it.
	        Date[][] repeatFormats = DateUtils.buildDateTable(currentNote.getReminderDate(),currentNote.getReminderCheckDays(),currentNote.getReminderPeriod(),currentNote.getReminderDone(),currentNote.getRepeatDays());

		    //Основная дата
	        String reminderFormat = DateUtils.describeReminder(repeatFormats, currentNote.getReminderDate(),currentNote.getReminderCheckDays(),currentNote.getReminderPeriod(),currentNote.getReminderDone(), 1);
	    	Calendar repeatDate = Calendar.getInstance();
	    			    	
	    	// Status 2 colors the summary green and 3 or 4 red; any other value uses the theme's
	    	// gray.
	    	int reminderLape = DateUtils.resolveSlot(repeatFormats, currentNote.getReminderDate(),currentNote.getReminderCheckDays(),currentNote.getReminderPeriod(),currentNote.getReminderDone(), false, false); 
	        if (reminderLape == 2) {
	        	dateLabelC2.setTextColor(ContextCompat.getColor(this, R.color.green_dark_color));
	        }else if (reminderLape == 3 || reminderLape == 4) {
	        	dateLabelC2.setTextColor(ContextCompat.getColor(this, R.color.red_color));
	        }else if (!settings.isLightTheme()) {
	        	dateLabelC2.setTextColor(ContextCompat.getColor(this, R.color.gray_color_Dark));
			}else {
	        	dateLabelC2.setTextColor(ContextCompat.getColor(this, R.color.gray_color_Light));
			}	    	
	    	dateLabelB2.setText(DateUtils.formatDayTitle(currentNote.getReminderDate()));

	    	dateLabelC2.setText(reminderFormat);

	    	// An empty summary hides its line.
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
	    	// The plural string gets the day count both as the quantity and as the argument.
	    	footerLabelB.setText(getResources().getQuantityString(R.plurals.plurals_pref_summary_note_reminder_check_days_on, checkDays, checkDays));
	    }else{
	    	footerLabelB.setText(getResources().getString(R.string.pref_summary_note_reminder_check_days_off));
	    }
	    
	    //Период повторений

	    String reminderPeriod[] = getResources().getStringArray(R.array.listReminderPeriod);
	    if(0 < currentNote.getRepeatDays()){
	    	// The last period name holds "..." for a custom number of days; 10 days turns it into
	    	// "10".
	    	reminderPeriod[reminderPeriod.length - 1] = reminderPeriod[reminderPeriod.length -1].replace("...",String.valueOf(currentNote.getRepeatDays()));
	    }

	    int countRepits = 0;
	    if(0 != currentNote.getReminderPeriod()){
	    	// countRepeats is asked only when a period is set; zero shows just the period name.
	    	countRepits = DateUtils.countRepeats(currentNote.getReminderDate(), currentNote.getReminderPeriod(), currentNote.getRepeatDays());
	    }
	    
	    if(countRepits == 0){
	    	// The period is used as an index into the names array.
	    	reminderPeriodSummary.setText(reminderPeriod[currentNote.getReminderPeriod()]);
	    }else{
	    	reminderPeriodSummary.setText(getResources().getQuantityString(R.plurals.plurals_pref_summary_note_reminder_period_on,countRepits, reminderPeriod[currentNote.getReminderPeriod()], countRepits));
	    }
	    
	    
	    //Установленная дата и время
	    if(currentNote.getDate() > 0){
	    	Date noteDate = new Date(currentNote.getDate());   	
	    	DateFormat df = android.text.format.DateFormat.getTimeFormat(this);
	    	noteDateSummary.setText(DateUtils.formatDayTitle(noteDate.getTime()) + " " + df.format(noteDate));
	    }else{
	    	noteDateSummary.setText(getResources().getString(R.string.pref_summary_note_reminder_date_off));
	    }
	    
	    //ID
	    noteIdSummary.setText(currentNote.getId());
	    
	    int attachVisibility;
		// The reminder rows are shown only once a date is set; the time delete icon also needs a
		// time.
		if(currentNote.getReminderDate() > 0){
			attachVisibility = View.VISIBLE;
	    }else{
	    	attachVisibility = View.GONE;
	    }		    
	    attachView.setVisibility(attachVisibility);
	    reminderEnabledCheck.setVisibility(attachVisibility);
	    attachIcon.setVisibility(attachVisibility);
	    attachLabelA.setVisibility(attachVisibility);
		if(currentNote.hasTime() && currentNote.getReminderDate() > 0){
		    imageIcon.setVisibility(View.VISIBLE);
	    }else{
		    imageIcon.setVisibility(View.GONE);
	    }
	    attachLabelB.setVisibility(attachVisibility);

	    reminderRepeatIcon.setVisibility(attachVisibility);	
	    reminderRepeatLabelRow.setVisibility(attachVisibility);
	    reminderEnabledDivider.setVisibility(attachVisibility);
	    footerLabelA.setVisibility(attachVisibility);	    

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
		if(currentNote.isLngTTS()){
	    		// The stored language code is turned into a locale and shown by its display name.
	    		firstDetailA.setText(AppUtils.parseLocale(currentNote.getLngTTS()).getDisplayName());
	    }else{
	    	firstDetailA.setText(getResources().getString(R.string.tts_language_not_selectes));
	    }
	}

	private void toggleSearchBar() {
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		// Without a support action bar search cannot open.
		if (actionBar == null) return;
		if (searchOpened) {
			// Closing clears the highlights and the query, hides the keyboard and puts the main
			// toolbar back.
			if (editorPrefs != null) {
				editorPrefs.clearHighlights();
				editorPrefs = null;
			}
			commentEdit.setText("");
			AppUtils.setKeyboardVisible(valueEdit, false);
			actionBar.setCustomView(componentController);
			setMatchParent(componentController);
			searchOpened = false;
			return;
		}

		// Opening takes the query field from the search toolbar. The search key on the keyboard
		// goes to onEditorSubmit.
		commentEdit = bottomToolbar.getEditText(1180);
		if (commentEdit != null) {
			commentEdit.setOnEditorActionListener((view, actionId, event) ->
					onEditorSubmit(view, actionId, event));

			// The highlighter works on the editor's live text and the live query, so edits during
			// search are taken into account.
			editorPrefs = new SearchHighlighter(
					valueEdit.getEditableText(),
					commentEdit.getEditableText(),
					settings.isLightTheme()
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
			// Posted so it runs after layout; scrollToCursor needs the editor's layout. Any error
			// is ignored.
			editScroll.post(() -> scrollToCursor());
		} catch (Exception ignore) {
		}
	}

	private void applyInitialFocus() {
		switch (getMode()) {
			case 0:
				// In the edit page, a stored value caret wins, then a stored title caret.
				// Otherwise an empty note focuses the title, and a non-empty note puts the caret
				// at the start or end of the text, as the setting says.
				if (valueCursor >= 0) {
					if (!valueEdit.isFocused()) {
						valueEdit.requestFocus();
					}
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
			// Edits of existing notes fall through here, so the keyboard starts hidden in every
			// mode except a new note.
			case 1:
			case 2:
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	// Saves changes (asking first if needed) and switches to view mode
	private void saveAndClose() {
		// Does nothing when already locked, unless the properties page is open.
		if (!fieldsLocked || propertiesShown) {
			boolean hasChanges = hasUnsavedChanges();
			if (hasChanges) {
				// Without confirmation the note is saved directly; dialog 5 asks first, and its
				// answer is handled in onChoice.
				if (!settings.isSaveWithoutConfirmation()) {
					ConfirmDialog confirmDialog = new ConfirmDialog(5,
							R.drawable.ic_warning,R.string.dialog_title_save_modified_data,0,R.string.word_yes, R.string.word_no, R.string.word_cancel);
					confirmDialog.show(getFragmentManager(), "noteSaveToRead");
				} else if (saveNote(false, hasChanges)) {
					// Read-only notes are not locked, since getMode already shows them in read
					// view.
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
		// Opens the properties page and hides the keyboard.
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

	    // Dialog ids: 1 resets colors, 2 clears the reminder, 3 clears the time, 4 is the save
	    // question on back, 5 is the save question before read mode, and 7 is the save question
	    // before following a link back.
	    if (dialogId == 1 && button == Dialog.BUTTON_POSITIVE) {
			currentNote.setColors(null);
	    	    	
			// The color row gets its text color from the reminder date title, and its background
			// from that view's drawing cache color.
			alarmLabel.setTextColor(colorSourceText.getCurrentTextColor());
			alarmLabel.setBackgroundColor(colorSourceText.getDrawingCacheBackgroundColor());
			refreshViews();
		}

		if (dialogId == 2 && button == Dialog.BUTTON_POSITIVE) {
			// Clearing the reminder also clears its checked days, period, repeat days, done
			// marker, time and calendar flag.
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
				// "Yes" saves and leaves; "no" discards the stash and leaves with RESULT_CANCELED;
				// other buttons stay.
				saveNote(true, hasUnsavedChanges());
			}
			if (button == Dialog.BUTTON_NEGATIVE) {
				setResult(RESULT_CANCELED);
				SharedPreferences preferences = getSharedPreferences("editUUID", MODE_PRIVATE);
				preferences.edit().clear().apply();
				EditActivity.autoSaveEnabled = false;
				changesSaved = true;
				finish();
			}
		}

		if (dialogId == 7) {
			if (button == Dialog.BUTTON_POSITIVE) {
				// Both "yes" and "no" follow the link back, "yes" after saving; cancel stays on
				// the note.
				saveNote(false, hasUnsavedChanges());
				openLink(null, NoteNavigator.peekUuid(), false, settings.getActionLinkNote(), 0);
				componentController.setItemVisible(1020, NoteNavigator.hasUuids());
			}
			if (button == Dialog.BUTTON_NEGATIVE) {
				openLink(null, NoteNavigator.peekUuid(), false, settings.getActionLinkNote(), 0);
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
			// Time is stored as "HH:MM"; 7 and 5 give "07:05".
			value = String.format("%02d", hour) + ":" + String.format("%02d", minute);
		} catch (Exception e) {
		}
		currentNote.setTime(value);
		refreshReminderViews();
	}

	// Выбор даты
	@Override
	public void onDateChosen(Date date) {
        
		// The first date set also turns the reminder on.
		if(!currentNote.hasReminderDate()){
			currentNote.setReminderEnabled(true);
			reminderEnabledCheck.setChecked(true);
		}
		
		if (0 <= settings.getCalendarId()){
			// For new notes with a calendar selected, the calendar flag starts from the export
			// setting.
			if (command.substring(0, 3).equals("new")){
				currentNote.setCaseFlag(settings.isExportToCalendar());
				defaultReminderCheck.setChecked(settings.isExportToCalendar());
			}
		}

		currentNote.setReminderDate(DateUtils.dateToMillis(date));
		refreshReminderViews();
	}

    @Override
	public void onItemChosen(final int dialogId,final int button,final int item){
    	String action;
    	// List 6 comes from a forward link: the pending current id is pushed before leaving. List
    	// 7 comes from going back: the top id is popped. Item 0 means "goto" and item 1 "open".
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
		// Pending ids are cleared before the result is returned.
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
				currentNote.setIcons(null);
				currentNote.setImage(AppUtils.getMediaPathFromUri(this ,data.getData().toString()));
				currentNote.setImageName(AppUtils.getDisplayName(currentNote.getImage()));
				updateImagePreview();
			}
		}
		
		// Фото, сохраняемое в файл на носителе
		if(requestCode == 102 && resultCode == RESULT_OK){
			// The camera writes to photoPath. If the file exists, only its name is stored and the
			// path is left empty. A media scan broadcast asks the system to index the new photo.
			if(photoPath != null && photoPath.length() > 0){
				File file = new File(photoPath);
				if (file.exists()) {
					currentNote.setIcons(null);
					currentNote.setImage("");
					currentNote.setImageName(file.getName());
					Bitmap bitmap = AppUtils.loadScaledPreview("", currentNote.getImageName(), iconSizePx);
					imagePathImage.setImageBitmap(bitmap);
					dateLabelD.setText(currentNote.getImageName());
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
			// Both color extras are needed; otherwise the colors are left as they are and a toast
			// is shown.
			if(colors.size() == 2){
				alarmLabel.setTextColor(Color.parseColor(colors.get(0)));
				alarmLabel.setBackgroundColor(Color.parseColor(colors.get(1))); 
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
            // A chosen icon replaces any image, and both icon name and color must be present.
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
				// Duplicate results are removed in order before the user picks one to insert.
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
			List indexItems = (List) data.getSerializableExtra("items");
			// Applies the toolbar order returned by ToolBarItemOrderActivity.
			componentController.setIndexItems(indexItems);
		}
	}
	
	@Override
    public void onBackPressed() {
        // With no tree loaded the activity just returns.
        if (MainApplication.getCurrentNote() == null) {
            showNoteChild();
        }else if (!this.checkPasswordRequired(true)) {

        	// The back key closes search first, without leaving.
        	if(searchOpened){toggleSearchBar();return;}
		
	        boolean hasChanges  = hasUnsavedChanges();
	        
	        if(hasChanges) {
	        	if(settings.isSaveWithoutConfirmation()){
		        	// With the read-mode setting on, back from editing saves and shows the read
		        	// view instead of leaving.
		        	if(settings.isReadMode() && !fieldsLocked) {
		        		saveAndClose();
			        	return;
		        	}
		        	// saveNote(true, ...) leaves through showNoteChild after saving.
		        	saveNote(true, hasChanges);

	        	}else{
		        	if(settings.isReadMode() && !fieldsLocked) {
		        		saveAndClose();
			        	return;
		        	}

		        	// Dialog 4 asks whether to save; onChoice handles the answer.
		        	ConfirmDialog confirmDialog = new ConfirmDialog(4,
							R.drawable.ic_warning,R.string.dialog_title_save_modified_data,0,R.string.word_yes, R.string.word_no, R.string.word_cancel);
		        	confirmDialog.show(getFragmentManager(), "noteSave");
	        	}
	        }else{
	        	// Without changes, back from editing a note that is not read-only shows the read
	        	// view when the read-mode setting is on. Otherwise it leaves.
	        	if (!currentNote.isReadOnly() && settings.isReadMode() && !fieldsLocked) {
            		saveAndClose();
		        	return;
            	}
	        	showNoteChild();
	        }
	        backPressed = true;
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentNote != null) {
            // The working copy is deleted; the tree note is not affected.
            currentNote.delete();
            currentNote = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Action 1 is KeyEvent.ACTION_UP; the hardware menu key opens the toolbar menu.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == 1) {
            componentController.clickMenuButton();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Image popup ids from showImageMenu. Open, gallery and camera need storage permission;
        // delete also clears the icon.
        switch (item.getItemId()) {
            case 204:
                currentNote.setImage("");
                currentNote.setImageName("");
                currentNote.setIcons((ArrayList) null);
                updateImagePreview();
                return true;
            case 205:
                openIconPicker();
                return true;
            case 201:
                if (hasStoragePermission()) {
                    deleteImage();
                }
                return true;
            case 202:
                if (hasStoragePermission()) {
                    pickImage();
                }
                return true;
            case 203:
                if (hasStoragePermission()) {
                    captureImage();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Stops sync callbacks from showing dialogs while paused.
        cancelled = true;
        BannerAds.getInstance().pauseAd();
        overridePendingTransition(0, 0);
        if (MainApplication.getCurrentNote() == null) {
            super.onPause();
            return;
        }
        boolean changed = hasUnsavedChanges();
        // The edit is stashed while editing, and always for checklists, as long as autosave is on.
        // onCreate restores it if the process keeps autoSaveEnabled.
        if (EditActivity.autoSaveEnabled && !this.fieldsLocked
                || EditActivity.autoSaveEnabled && currentNote.isTextAsList()) {
            SharedPreferences.Editor editor = getSharedPreferences("editUUID", MODE_PRIVATE).edit();
            if (NoteNavigator.previousNote != null)
                editor.putString("keySelNote", NoteNavigator.previousNote.getId());
            if (NoteNavigator.currentNote != null)
                editor.putString("keySelParNote", NoteNavigator.currentNote.getId());
            editor.putString("keyCMD", command);
            editor.putString("keyTitle", currentNote.getTitle());
            editor.putString("keyValue", currentNote.getValue());
            editor.putLong("keyReminderDate", currentNote.getReminderDate());
            editor.putInt("keyReminderCheckDays", currentNote.getReminderCheckDays());
            editor.putInt("keyReminderPeriod", currentNote.getReminderPeriod());
            editor.putInt("keyFlags", currentNote.getFlags());
            editor.putString("keyMap", currentNote.getMap());
            editor.putBoolean("keyProperties", propertiesShown);
            editor.putBoolean("keyisChanged", changed);

            // Carets are stored only for the focused editor; -1 marks the other one.
            if (!this.titleEdit.isFocused())
                this.titleCursor = -1;
            else
                this.titleCursor = this.titleEdit.getSelectionStart();
            editor.putInt("keyTitleCursor", this.titleCursor);

            if (!this.valueEdit.isFocused())
                this.valueCursor = -1;
            else
                this.valueCursor = this.valueEdit.getSelectionStart();
            editor.putInt("keyValueCursor", this.valueCursor);

            editor.apply();
        }

        // Leaving for any other reason than back resets closeAppAfterAction.
        if (MainActivity.closeAppAfterAction && !backPressed) {
            MainActivity.closeAppAfterAction = false;
        }

        // Starts the password timer without prompting.
        checkPasswordRequired(false);

        // Unsaved changes to a protected note are synced in the background while pausing.
        if (!changesSaved && changed)
            startSaveNote(false);

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("UNDO_REDO", MODE_PRIVATE);
        try {
            // A history is created only if none exists yet, and is restored whenever its field is
            // present. A failing restore is ignored and leaves the history as it was.
            if (titleEdit != null) {
                // A history is created only if missing. Restore failures are ignored and leave the
                // history as it is.
                if (titleHistory == null) titleHistory = new TextUndoManager(titleEdit);
                titleHistory.restoreState(prefs, "EDIT_TITLE"); // restore the undo history
            }
            if (valueEdit != null) {
                if (textHistory == null) textHistory = new TextUndoManager(valueEdit);
                textHistory.restoreState(prefs, "EDIT_VALUE");// restore the undo history
            }
        } catch (Exception ignored) {
        }

        // The stored histories are cleared after one restore.
        SharedPreferences.Editor editor = getSharedPreferences("UNDO_REDO", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply(); // We finished using the stored data, so now we can delete it

        fieldsLocked = savedInstanceState.getBoolean("readMode", false);
        propertiesShown = savedInstanceState.getBoolean("properties", false);

        // Search is opened again if it was open before recreation.
        if (savedInstanceState.getBoolean("SEARCH_OPENED", false) && valueEdit != null)
            toggleSearchBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flags from onPause are reset for this visible period.
        cancelled = false;
        changesSaved = false;
        backPressed = false;

        if (AppUtils.finishIfFlagged(this)) {
            finish();
            return;
        }

        // If the password interval has elapsed, setup stops here and the password screen opens.
        if (checkPasswordRequired(true))
            return;

        BannerAds.getInstance().showBanner(this, R.id.LinearLayoutEditActivity);
        BannerAds.getInstance().refreshAd();

        if (AppUtils.finishIfFlagged(this)) {
            return;
        }

        // Font size and monospace come from the settings on every resume, so changes made in
        // settings take effect.
        titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getEditingFontSize());
        titleEdit.setTypeface(null, Typeface.BOLD);
        valueEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getEditingFontSize());
        createdLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getEditingFontSize());
        createdLabel.setTypeface(null, Typeface.BOLD);
        modifiedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getEditingFontSize());
        modifiedLabel.setTypeface(null, Typeface.BOLD);
        countLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getEditingFontSize());

        if (settings.isMonospacedValue()) {
            valueEdit.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
            countLabel.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
        } else {
            valueEdit.setTypeface(null, Typeface.NORMAL);
            countLabel.setTypeface(null, Typeface.NORMAL);
        }

        focusRequested = true;

        // Mode is set from propertiesShown, and startSaveNote syncs a protected note.
        updateViewMode(propertiesShown);
        startSaveNote(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is saved only while a tree is loaded; the undo histories go to preferences instead
        // of the bundle.
        if (MainApplication.getCurrentNote() != null) {
            outState.putBoolean("SEARCH_OPENED", searchOpened);

            SharedPreferences prefs = getSharedPreferences("UNDO_REDO", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            titleHistory.saveState(editor, "EDIT_TITLE");
            textHistory.saveState(editor, "EDIT_VALUE");
            editor.apply();

            // Photo paths are saved only when set, and a stale key is removed otherwise.
            if (this.photoPath != null && this.photoPath.length() > 0) {
                outState.putString("mPhotoPath", this.photoPath);
            } else if (outState.containsKey("mPhotoPath")) {
                outState.remove("mPhotoPath");
            }
            if (this.scannedPhotoUriPath != null && this.scannedPhotoUriPath.length() > 0) {
                outState.putString("mScannedPhotoUriPath", this.scannedPhotoUriPath);
            } else if (outState.containsKey("mScannedPhotoUriPath")) {
                outState.remove("mScannedPhotoUriPath");
            }
            outState.putBoolean("readMode", fieldsLocked);
            outState.putBoolean("properties", propertiesShown);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Ask for confirmation before go "back" and save, cancel or drop the changes
     */
    public boolean confirmBackNavigation() {
        // Returns whether navigation happened now; with dialog 7 the decision comes later in
        // onChoice.
        boolean doBack = true;
        if (checkPasswordRequired(true))
            return false;
        if (searchOpened) {
            toggleSearchBar();
            return false;
        }
        boolean changed = hasUnsavedChanges();
        if (changed) {
            if (settings.isSaveWithoutConfirmation()) {
                if (settings.isReadMode() && !fieldsLocked) {
                    doBack = false;
                    saveAndClose();
                } else {
                    // Skip the dialog, just save changes
                    saveNote(false, changed);
                }
            } else {
                doBack = false;
                if (settings.isReadMode() && !fieldsLocked) {
                    saveAndClose();
                } else {
                    // Ask whether the changes should be saved:
                    ConfirmDialog confirmationDialog = new ConfirmDialog(7, R.drawable.ic_warning,
                            R.string.dialog_title_save_modified_data, 0, R.string.word_yes,
                            R.string.word_no, R.string.word_cancel);
                    confirmationDialog.show(getFragmentManager(), "noteSaveFollowLinkBack");
                }
            }
        } else if (!currentNote.isReadOnly()) {
            if (settings.isReadMode() && !fieldsLocked) {
                doBack = false;
                saveAndClose();
            }
        }

        if (doBack) {
            // Goes back to the top id of the link history with the action chosen in the settings,
            // then updates the return button.
            openLink(null, NoteNavigator.peekUuid(), false, settings.getActionLinkNote(), 0);
            componentController.setItemVisible(1020, NoteNavigator.hasUuids());
        }
        return doBack;
    }

    public static class ReminderCheckDaysDialog extends DialogFragment {

        private EditText inputField;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The dialog reads and writes the activity's working note directly.
            int selDay = ((EditActivity) getActivity()).currentNote.getReminderCheckDays();
            inputField = new EditText(getActivity());
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            String sDay = String.valueOf(selDay);
            inputField.setText(sDay);
            // The whole number is preselected so typing replaces it.
            inputField.setSelection(0, inputField.getText().toString().length());

            try {
                // Sets a custom cursor drawable through reflection on a hidden field; if that
                // fails, the default cursor stays.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(inputField, R.drawable.custom_edittext_cursor);
            } catch (Exception ignored) {
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.pref_title_dialog_note_reminder_check_days)
                    .setPositiveButton(R.string.word_yes, positiveListener)
                    .setNegativeButton(R.string.word_cancel, null).
                            setView(inputField).create();
            Window dlgWindow = dialog.getWindow();
            // Keeps the keyboard open for the number field.
            if (dlgWindow != null)
                dlgWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            return dialog;
        }

        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int intValue = 0;
                String text = ReminderCheckDaysDialog.this.inputField.getText().toString();
                // An empty field stores 0.
                if (text.length() > 0) {
                    intValue = Integer.valueOf(inputField.getText().toString());
                }
                ((EditActivity) getActivity()).currentNote.setReminderCheckDays(intValue);
                ((EditActivity) getActivity()).refreshReminderViews();
                dialog.dismiss();
            }
        };

    }

    public static class TemplateItemsDialog extends DialogFragment {

        private String[] items;
        private String[] formattedItems;

        @SuppressLint("RestrictedApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            items = getArguments().getStringArray("items");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (items == null || items.length == 0) {
                return builder.create();
            }
            formattedItems = new String[items.length];

            for (int i = 0; i < items.length; i++) {
                // Templates are shown filled with the current time, but the raw item is passed to
                // handleKeyword, which fills it or opens a picker.
                if (DateTemplate.extractTemplate(items[i]).length() > 0)
                    formattedItems[i] = DateTemplate.applyTemplate(items[i],
                            2, Calendar.getInstance().getTime());
                else
                    formattedItems[i] = items[i];
            }

            builder.setItems(formattedItems, (dialog, which) -> onTemplateSelected(dialog, which));
            AlertDialog dialog = builder.create();

            // From Lollipop on, the screen behind the list is not dimmed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (dialog.getWindow() != null)
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            ListView listView;

            listView = dialog.getListView();
            // Divider and background colors follow the theme.
            if (!MainApplication.getDataStore().isLightTheme()) {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.gray_color_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_dark);
            } else {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(),
                        R.color.reminderView_DateEvent_background_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_light);
            }
            listView.setDividerHeight(AppUtils.dpToPx( 1));

            return dialog;
        }

        static TemplateItemsDialog withItems(String[] items) {
            TemplateItemsDialog frag = new TemplateItemsDialog();
            Bundle args = new Bundle();
            args.putStringArray("items", items);
            frag.setArguments(args);
            return frag;
        }

        private void onTemplateSelected(DialogInterface dialog, int which) {
            String item = items[which];
            ((EditActivity) getActivity()).handleKeyword(item);
        }
    }

    public static class ItemsDialog extends DialogFragment {

        private String[] items;

        @SuppressLint("RestrictedApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            items = getArguments().getStringArray("items");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (items == null || items.length == 0) {
                return builder.create();
            }

            builder.setItems(items, (dialog, which) -> onItemSelected(dialog, which));
            AlertDialog dialog = builder.create();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (dialog.getWindow() != null)
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            ListView listView;

            listView = dialog.getListView();
            if (!MainApplication.getDataStore().isLightTheme()) {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.gray_color_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_dark);
            } else {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(),
                        R.color.reminderView_DateEvent_background_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_light);
            }
            listView.setDividerHeight(AppUtils.dpToPx( 1));

            return dialog;
        }

        static ItemsDialog withItems(String[] items) {
            ItemsDialog frag = new ItemsDialog();
            Bundle args = new Bundle();
            args.putStringArray("items", items);
            frag.setArguments(args);
            return frag;
        }

        private void onItemSelected(DialogInterface dialog, int which) {

            // The chosen text is inserted at the caret of the focused editor.
            String item = items[which];
            ((EditActivity) getActivity()).insertAtCursor(item);
        }

    }

    public static class DateTemplateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        final Calendar calendar = Calendar.getInstance();
        String template = "";

        static EditActivity.DateTemplateDialog withTemplate(String t) {
            EditActivity.DateTemplateDialog frag = new EditActivity.DateTemplateDialog();
            Bundle args = new Bundle();
            args.putString("template", t);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            template = getArguments().getString("template");
            // The picker opens on today's date.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog saveKeywordDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            DatePicker datePicker = saveKeywordDialog.getDatePicker();
            datePicker.setCalendarViewShown(false);
            return saveKeywordDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The chosen date at midnight fills the template, and the result is inserted at the
            // caret.
            calendar.set(year, month, day, 0, 0, 0);
            ((EditActivity) getActivity()).insertAtCursor(
                    DateTemplate.applyTemplate(template, 1, calendar.getTime()));
        }
    }

    public static class TimeTemplateDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        final Calendar calendar = Calendar.getInstance();
        String template = "";

        static TimeTemplateDialog withTemplate(String t) {
            TimeTemplateDialog frag = new TimeTemplateDialog();
            Bundle args = new Bundle();
            args.putString("template", t);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default time
            template = getArguments().getString("template");

            // The picker opens on the current time, in 24-hour format if the system uses it.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this,
                    hour, minute, android.text.format.DateFormat.is24HourFormat(getActivity()));
            timePickerDialog.setTitle(R.string.text_template_enter_time);
            return timePickerDialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Today's date with the chosen hour and minute; seconds keep the value from when the
            // dialog was created.
            calendar.set(year, month, day, hour, minute);
            ((EditActivity) getActivity()).insertAtCursor(
                    DateTemplate.applyTemplate(template, 1, calendar.getTime()));
        }
    }

    public static class ReminderPeriodDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] listReminderPeriod = getResources().getStringArray(R.array.listReminderPeriod);
            // The last entry shows the custom day count in place of "...".
            if (((EditActivity) getActivity()).currentNote.getRepeatDays() > 0)
                listReminderPeriod[listReminderPeriod.length - 1] = listReminderPeriod[
                        listReminderPeriod.length - 1
                        ].replace("...",
                        String.valueOf(((EditActivity) getActivity()).currentNote.getRepeatDays()));

            int selDay = ((EditActivity) getActivity()).currentNote.getReminderPeriod();
            // An out-of-range period selects the first entry.
            if (selDay < 0 || selDay >= listReminderPeriod.length)
                selDay = 0;

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.pref_title_note_reminder_period)
                    .setSingleChoiceItems(listReminderPeriod, selDay, itemListener)
                    .setNegativeButton(R.string.word_cancel, null).create();
        }

        /**
         * Selection index 6 asks for a custom number of days; any other choice clears the custom
         * days.
         */
        final DialogInterface.OnClickListener itemListener = (dialog, which) -> onPeriodSelected(dialog, which);

        private void onPeriodSelected(DialogInterface dialog, int which) {
            ((EditActivity) getActivity()).currentNote.setReminderPeriod(which);
            // the last entry lets the user enter an own number of days
            if (which == 6) {
                ((EditActivity) getActivity()).showReminderPeriodDaysDialog();
            } else {
                ((EditActivity) getActivity()).currentNote.setRepeatDays(0);
                ((EditActivity) getActivity()).refreshReminderViews();
            }
            dialog.dismiss();
        }

    }

    public static class ReminderRepeatDialog extends DialogFragment {

        private EditText inputField;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Opens on the stored repeat days, preselected.
            int selDay = ((EditActivity) getActivity()).currentNote.getRepeatDays();
            inputField = new EditText(getActivity());
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            String sDay = String.valueOf(selDay);
            inputField.setText(sDay);
            inputField.setSelection(0, inputField.getText().toString().length());

            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(inputField, R.drawable.custom_edittext_cursor);
            } catch (Exception ignored) {
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.pref_title_dialog_note_reminder_check_days)
                    .setPositiveButton(R.string.word_yes, positiveListener)
                    .setNegativeButton(R.string.word_cancel, null).
                            setView(inputField).create();
            Window dlgWindow = dialog.getWindow();
            if (dlgWindow != null)
                dlgWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            return dialog;
        }

        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int intValue = 0;
                String text = ReminderRepeatDialog.this.inputField.getText().toString();
                if (text.length() > 0) {
                    intValue = Integer.valueOf(inputField.getText().toString());
                }
                // Zero or less turns repeating off.
                if (intValue <= 0)
                    ((EditActivity) getActivity()).currentNote.setReminderPeriod(0);
                ((EditActivity) getActivity()).currentNote.setRepeatDays(intValue);
                ((EditActivity) getActivity()).refreshReminderViews();
                dialog.dismiss();
            }
        };

    }

    public static class LanguageDialog extends DialogFragment {

        String[] localeCodes = new String[0];

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder;

            SpeechHelper sh = SpeechHelper.getInstance();

            // Keeps plain languages that are available, language and country pairs without a
            // variant that are available for that country, and any locale fully available
            // including its variant.
            if (sh != null && SpeechHelper.ready) {
                ArrayList<Locale> toSelect = new ArrayList<>();

                // получаем полный список локалей устройства
                Locale[] locs = Locale.getAvailableLocales();
                for (Locale loc : locs) {
                    try {
                        // проверяем наличие поддержки каждой локали
                        int res = sh.isLanguageAvailable(loc);
                        // совсем некоторые сложные значения пропустим
                        boolean bVariant = loc.getVariant() != null && loc.getVariant().length() > 0;
                        boolean bCountry = loc.getCountry() != null && loc.getCountry().length() > 0;
                        // пропускаем совсем неподдерживаемые локали и имеющие сложные спецификаторы
                        if (!(
                                // No country and no variant, language available
                                (bVariant == false && bCountry == false && res == TextToSpeech.LANG_AVAILABLE)
                                        // Country without variant, country available
                                        || (bVariant == false && true == bCountry && res == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                                // Fully available including the variant
                                || (res == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
                        ))
                            continue;
                        toSelect.add(loc);
                    } catch (Exception ignored) {
                    }
                }

                // если совсем нет доступных языков, пишем об этом
                if (toSelect.size() <= 0) {
                    builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.tts_language_select)
                            .setMessage("-");
                } else {
                    // собираем данные для вывода
                    String[] lngNames = new String[toSelect.size()];
                    String[] lngLocalecodes = new String[toSelect.size()];
                    int iSel = 0;
                    for (int i = 0; i < toSelect.size(); i++) {
                        // Codes are "language,country", for example "en,US". The entry equal to
                        // the note's code is preselected, otherwise the first.
                        String sLocale = toSelect.get(i).getLanguage() + "," + toSelect.get(i).getCountry();
                        lngNames[i] = toSelect.get(i).getDisplayName();
                        lngLocalecodes[i] = sLocale;
                        if (lngLocalecodes[i].equals(((EditActivity) getActivity()).currentNote.getLngTTS()))
                            iSel = i;
                    }
                    localeCodes = lngLocalecodes;

                    // создаем диалоговое окно для выбора такой локали
                    builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.tts_language_select).setSingleChoiceItems(lngNames, iSel, itemListener);
                }
            } else {
                // Если TTS еще не готов, так прямо и скажем
                builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tts_language_select)
                        .setMessage(R.string.tts_wait);
            }

            return builder.setNegativeButton(R.string.word_cancel, null).create();
        }

        final DialogInterface.OnClickListener itemListener = (dialog, which) -> onLanguageSelected(dialog, which);


        private void onLanguageSelected(DialogInterface dialog, int which) {
            // A failed lookup stores an empty language.
            try {
                ((EditActivity) getActivity()).currentNote.setLngTTS(localeCodes[which]);
            } catch (Exception e) {
                ((EditActivity) getActivity()).currentNote.setLngTTS("");
            }
            ((EditActivity) getActivity()).refreshLanguageView();
            dialog.dismiss();
        }
    } // [2]tags

/**
 * One checklist line as read from the editor text. It is an inner class so it can use the outer
 * splitParts and slot indices.
 */
private class NoteItem {
    public NoteItem(int position, String string) {
        this.position = position;
        title = "";
        tags = "";
        this.setChecked(false);
        this.setExpanded(false);

        if (string == null) return;

        // A line without a marker gets "[-]" from splitParts, so it starts unchecked and
        // collapsed.
        String[] parts = splitParts(string);

        if (parts[markerIndex].equals("[-]")) {
            this.setChecked(false);
            this.setExpanded(false);
        } else if (parts[markerIndex].equals("[+]")) {
            this.setChecked(true);
            this.setExpanded(false);
        } else if (parts[markerIndex].equals("{-}")) {
            this.setChecked(false);
            this.setExpanded(true);
        } else if (parts[markerIndex].equals("{+}")) {
            this.setChecked(true);
            this.setExpanded(true);
        }

        // A suffix of 18 or more characters becomes the item's tags.
        if (parts[SUFFIX_INDEX].length() > 0) {
            setTags(parts[SUFFIX_INDEX]);
        }

        title = parts[BODY_INDEX];
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setTags(String tags) {
        // Tags are stored with brackets, and empty text stays empty.
        this.tags = tags.length() > 0 ? "[" + tags + "]" : "";
    }

    String title;
    private String tags;
    int position;
    private boolean expanded;
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String toMarkup() {
        // Inverse of the constructor's mapping; "{+}Bread" is read as checked and expanded and
        // written back as "{+}".
        return
                isChecked() && isExpanded() ? "{+}"
              : isChecked() && !isExpanded() ? "[+]"
              : !isChecked() && isExpanded() ? "{-}"
              : "[-]";
    }

    public String getBracketedTags() {
        return  tags;
    }

    public String getTags() {
        // Removes every bracket, including any inside the tag text.
        return  tags.replace("[", "").replace("]", "");
    }

    public boolean isExpanded() {
        return expanded;
    }
}
}
