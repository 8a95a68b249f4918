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
   /** Сортирует строки списка по заголовку без учёта регистра. */
   private class NoteItemComparator implements Comparator
   {
      public int compareItems(NoteItem first, NoteItem second)
      {
         // The comparison is case-insensitive, so "apple" and "Apple" compare equal. A null title
         // throws.
         return first.title.compareToIgnoreCase(second.title);
      }

      @Override
      public int compare(Object first, Object second)
      {
         // The raw Comparator casts both arguments, so anything that is not a NoteItem throws
         // ClassCastException.
         return compareItems((NoteItem) first, (NoteItem) second);
      }
   }

   /**
    * These fields are static, so they are shared by every instance of this activity.
    */
   private static int savedEditorNoteId;
   public static boolean autoSaveEnabled;
   public static boolean propertiesShown;
   private int selectedIndex;
   private TextUndoManager titleHistory;
   private TextUndoManager textHistory;
   private TextView titleLabel;
   private TextView commentLabel;
   private TextView valueLabel;
   private LinearLayout propertiesLayout;
   private ImageView iconView;
   private View folderRow;
   private CheckBox folderCheckBox;
   private TextView folderLabel;
   private TextView folderSummary;
   private TextView colorLabel;
   private View colorRow;
   private TextView colorSummary;
   private View colorDivider;
   private View readOnlyRow;
   private CheckBox readOnlyCheckBox;
   private TextView readOnlyLabel;
   private View listRow;
   private CheckBox listCheckBox;
   private TextView listLabel;
   private CheckBox boldCheckBox;
   private TextView boldLabel;
   private CheckBox pinCheckBox;
   private TextView pinLabel;
   private CheckBox lockCheckBox;
   private int fontSize;
   int displayMode;
   private boolean swipeNavigation;
   private ViewFlipper contentFlipper;
   private EditText titleEdit;
   private ScrollView readScrollView;
   private EditText valueEdit;
   private ImageView titleIcon;
   private TextView infoTitle;
   private TextView infoIdNote;
   private View infoRow;
   private TextView infoCreated;
   private TextView infoLastEdit;
   private View infoDivider;
   private View optionsDivider;
   private CheckBox highlightCheckBox;
   private CheckBox alignCheckBox;
   private TextView highlightLabel;
   private TextView alignLabel;
   private TextView optionsTitle;
   private TextView codewordLabel;
   private ImageView codewordIcon;
   private TextView codewordSummary;
   private TextView codewordLengthInfo;
   private TextView linkView;
   private TextView eventTitle;
   private TextView reminderPeriodTitle;
   private TextView reminderPeriodSummary;
   private TextView alarmLabel;
   private View eventDivider;
   private View reminderAlarmRow;
   private View checkDaysDivider;
   private View changingDateDivider;
   private View reminderEnabledDivider;
   private CheckBox dateCheck;
   private TextView dateLabel;
   private CheckBox reminderEnabledCheck;
   private TextView reminderLabel;
   private TextView dateValue;
   private TextView timeValue;
   private EditText codewordEdit;
   private ImageView codewordAddButton;
   private TextView codewordHint;
   private CheckBox defaultReminderCheck;
   private TextView defaultReminderLabel;
   private View codewordEditRow;
   private TextView imageOrIconTitle;
   private ImageView imageIcon;
   private TextView imagePathText;
   private TextView colorSourceText;
   private TextView colorNoteSummary;
   private ImageView attachmentIcon;
   private View attachView;
   private TextView attachLabel;
   private TextView attachSummary;
   private ImageView attachIcon;
   private AppCompatImageView reminderRepeatIcon;
   private View reminderRepeatRow;
   private CheckBox changeDateOnCompletionCheckBox;
   private View imageOrIconDivider;
   private MyNote currentNote;
   private String originalTitle;
   private String originalText;
   private int scrollOffset;
   private EditText searchEdit;
   private SearchHighlighter editorPrefs;
   private ScrollToolbar bottomToolbar;
   private View colorNoteDivider;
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
   private TextView countLabel;
   private EditText replaceEdit;
   private ImageView clearSearchButton;
   private TextView searchCountLabel;
   private View searchPanel;
   private ScrollToolbar componentController;
   private ProgressDialog progressDialog;
   private final AppPreferences settings = MainApplication.getDataStore();
   private boolean canceled = false;
   private boolean isSaved = false;
   private int flagNone = 0;
   private int flagSingle = 1;
   private int flagDouble = 2;
   private final String markPlusSquare = "[+]";
   private final String markMinusSquare = "[-]";
   private final String markPlusBrace = "{+}";
   private final String markMinusBrace = "{-}";
   private Typeface typeface = null;
   private boolean firstStart = true;
   private int titleCursor = -1;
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

   /**
    * The request codes (10x) are kept apart from the dialog codes (20x) so results cannot be
    * confused.
    */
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

   private boolean searchOpened = false;
   private ArrayList<String> nonCheckedLines = null;
   private ArrayList<String> linesList = null;

   /**
    * All listeners switch on these ids, so each value must stay unique across both toolbars.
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
         // An untagged row is consumed without change. Returning true also stops a click from
         // firing after the long press.
         if (view.getTag() == null)
            return true;

         NoteItem item = (NoteItem) view.getTag();
         if (item.isExpanded())
            item.setExpanded(false);
         else
            item.setExpanded(true);
         view.setTag(item);
         // The row keeps its checked state; only expansion is flipped before the rebuild.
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
         if (view.getTag() == null)
            return;

         NoteItem item = (NoteItem) view.getTag();
         // A click flips the checked state and keeps the row's expansion.
         rebuildTree(true, item.position, !item.isChecked(), item.isExpanded());
      }
   };
   /////////////////////////////////////////////////////////////////////

   private final ScrollToolbar.OnMenuItemClickListener primaryMenuListener = new ScrollToolbar.OnMenuItemClickListener()
   {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
         switch (item.getItemId())
         {
            case menuDismissBar:
               componentController.hide();
               return true;
            case menuClearMarks:
               toggleCheckLines();
               // Every change to the marked lines is followed by a full rebuild with no target
               // row, so the list view matches the text.
               rebuildTree(false, -1, false, false);
               return true;
            case menuClearAll:
               toggleTreeMarkers(false);
               rebuildTree(false, -1, false, false);
               return true;
            case menuOpenSettings:
               startSaveNote(true);
               return true;
            case menuUnmarkAll:
               removeDoneItems();
               rebuildTree(false, -1, false, false);
               return true;
            case menuReturn:
               showTextAsListDialog();
               return true;
            case menuSave:
               confirmBackNavigation();
               return true;
            case menuClose:
               onBackPressed();
               return true;
            case menuUndo:
               // Undo acts only on whichever editor has focus. With neither focused, the item does
               // nothing but is still consumed.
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
               StatisticsDialogFragment statistics = new StatisticsDialogFragment();
               statistics.setData(valueEdit.getText().toString());
               statistics.show(getFragmentManager(), "Statistic");
               return true;
            }
            case menuKeywords:
            {
               // A note without a parent takes its tags from the navigator's previous note, or
               // from its current note when there is no previous one.
               MyNote tagNote = currentNote.getParent() == null
                     ? (NoteNavigator.previousNote != null ? NoteNavigator.previousNote : NoteNavigator.currentNote)
                     : currentNote;
               String[] tags = collectTags(tagNote);
               // A null or empty tag array shows a "not found" toast instead of the dialog.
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
               if (getMode() == modePlain && currentNote.isTextAsList())
               {
                  String[] lines = valueEdit.getText().toString()
                        .replaceAll("\\r\\n|\\r", "\n").split("\n");
                  int filledCount = 0;
                  for (int i = 0; i < lines.length; i++)
                     if (!stripPrefix(lines[i]).trim().isEmpty())
                        filledCount++;

                  // If no line has content after stripPrefix, an error toast is shown and the
                  // popup never opens.
                  if (filledCount == 0)
                  {
                     Toast.makeText(MainApplication.getAppContext(), R.string.word_error, Toast.LENGTH_SHORT).show();
                     return true;
                  }

                  // The popup is anchored to the component controller's additional-menu button.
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
                        // The text is read again on click, so edits made while the popup was open
                        // are included.
                        String[] lines = valueEdit.getText().toString()
                              .replaceAll("\\r\\n|\\r", "\n").split("\n");
                        // 1 - отмеченные строки, 2 - неотмеченные, 3 - все
                        int filter = 0;
                        String subject =
                              "MyTreeNotes: " + titleEdit.getText().toString().trim(),
                              text = "";
                        // The popup items have no ids, so the choice is found by comparing the
                        // item title with the same resource strings used to add them. An unmatched
                        // title leaves filter at 0, and nothing is shared.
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

                           // Blank lines are kept as bare newlines under every filter. Once one is
                           // added, text is no longer empty, so the next line also gets a leading
                           // newline.
                           if (content.isEmpty())
                           {
                              text += "\n";
                              continue;
                           }

                           String prefix = extractPrefix(line);
                           // A line with no marker is treated as unchecked. It is exported under
                           // "unmarked" and "all" with the "[-]" prefix, so "milk" becomes
                           // "[-]milk".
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

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_SUBJECT, subject);
                        share.putExtra(Intent.EXTRA_TEXT, text);
                        share.setType("text/plain");
                        // If starting the chooser throws, a toast is shown instead and the menu
                        // still reports the item as handled.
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
                        return true;
                     }
                  });

                  popup.show();
               }
               else
               {
                  // Outside list mode, each line is shared with stripPrefix applied and no marker
                  // added back.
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
               if (currentNote.isTextAsList() && propertiesShown)
                  saveAndClose();
               else
                  toggleEditMode(false);
               return true;
            case menuInsert:
               showInsertMenu();
               return true;
            case menuSelectAll:
            {
               // The selection mode is read once, and the same value is passed to finishSelection.
               boolean selectionMode = isSelectionMode();
               if (selectionMode)
                  finishSelection(true, selectionMode);
               else
                  startSelection();
               return true;
            }
            case menuPreview:
               showPreview();
               return true;
            case menuPasteText:
            {
               ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
               String clipText = "";
               if (clipboard != null)
               {
                  try
                  {
                     // Only the first clip item is read, with its text preferred over its URI. Any
                     // exception leaves clipText empty.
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
               // An empty or unreadable clipboard inserts nothing.
               if (clipText.length() > 0)
                  insertText(clipText);
               return true;
            }
            case menuSaveAndClose:
               saveAndClose();
               return true;
            case menuReorderToolbar:
            {
               // ArrayList is Serializable, so the copied list can go into the intent extras. The
               // result comes back under requestReorderToolbar.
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
         switch (item.getItemId())
         {
            case menuSearchClose:
               toggleSearchBar();
               return true;
            case menuSearchPrevious:
               // If the query changed since the last search, the search runs again and the first
               // hit is selected; otherwise the selection steps to the previous hit. The scroll is
               // scheduled only when a selection was made. A null editorPrefs does nothing.
               if (editorPrefs != null && (editorPrefs.isQueryChanged() ? editorPrefs.search() && editorPrefs.selectFirst() : editorPrefs.selectPrevious()))
                  scheduleCursorScroll();
               return true;
            case menuSearchNext:
               // Same as the previous button, but it steps to the next hit.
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
      View touchedView;
      // One detector serves every view this listener is attached to, so the callbacks work out the
      // target from touchedView rather than from the event.
      GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
      {
         @Override
         public boolean onDoubleTap(MotionEvent event)
         {
            int id = touchedView.getId();
            int offset = 0;
            if (id == R.id.edit_scrollViewRead)
            {
               toggleEditMode(false);
            }
            else
            {
               // Every view other than the read scroll view is cast to TextView here. If it has no
               // layout yet, the offset stays 0 and the cursor lands at the start.
               Layout layout = ((TextView) touchedView).getLayout();
               int x = (int) event.getX();
               int y = (int) event.getY();
               if (layout != null)
                  offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

               if (id == R.id.textValue)
               {
                  valueEdit.requestFocus();
                  // setSelection throws for an offset past the end, so the offset taken from the
                  // tapped view is clamped to the editor's text length.
                  valueEdit.setSelection(Math.min(valueEdit.getText().toString().length(), offset));
               }
               else if (id == R.id.textTitle_ModeRead)
               {
                  titleEdit.requestFocus();
                  titleEdit.setSelection(Math.min(titleEdit.getText().toString().length(), offset));
               }
               // Focus and selection are set before switching modes. The scroll to the cursor is
               // scheduled only for taps on the body text.
               toggleEditMode(true);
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
               // A fling counts as horizontal only when X travel beyond Y travel. It is then
               // consumed even if it is too short or too slow to navigate. For example, dx=80,
               // dy=20 returns true with no move. Vertical flings go on to the default handler.
               if (Math.abs(deltaX) > Math.abs(deltaY))
               {
                  // Both distance (pixels) and speed (pixels per second) must exceed 100. For
                  // example, dx=150 at 300 px/s navigates, but dx=150 at 90 px/s does not.
                  if (Math.abs(deltaX) > 100.0F && Math.abs(velocityX) > 100.0F)
                  {
                     if (NoteNavigator.currentNote == null)
                        return true;

                     // Swipe navigation runs only when it is enabled and the note is not shown as
                     // a list.
                     if (swipeNavigation && !currentNote.isTextAsList())
                     {
                        if (deltaX > 0.0F)
                        {
                           NoteNavigator.selectNote(NoteNavigator.previousNote.getId());
                           // The last argument carries the swipe direction: -1 for a rightward
                           // swipe (deltaX > 0) and 1 for a leftward one.
                           openNote(null, NoteNavigator.previousNote.getId(), false, 0, -1);
                        }
                        else
                        {
                           NoteNavigator.selectNote(NoteNavigator.previousNote.getId());
                           openNote(null, NoteNavigator.previousNote.getId(), false, 0, 1);
                        }
                     }
                  }
                  return true;
               }
            }
            catch (Exception ex)
            {
               // Any exception while navigating is logged, and the fling then goes to the default
               // listener, which reports it as unhandled.
               ex.printStackTrace();
            }
            return super.onFling(start, end, velocityX, velocityY);
         }
      });

      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
         // Set the touched view before passing the event on: the detector runs its callbacks
         // synchronously inside onTouchEvent, and they read touchedView to find the target.
         this.touchedView = view;
         return gestureDetector.onTouchEvent(event);
      }
   };
}
