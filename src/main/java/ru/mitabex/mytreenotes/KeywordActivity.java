/*
 * Lets the user edit the keyword list of NoteHolder.currentNote and returns the result to the
 * calling activity. The keywords arrive as one "_>_"-joined string in the "keyword" intent extra
 * and are split into the keywords list, which KeywordAdapter displays. They leave the same way
 * through saveResult with RESULT_OK. Toolbar items, list taps and the three nested dialogs all act
 * on the shared keywords list and on selectedPosition, where -1 means no row is selected. The
 * starting string is kept so the back key can ask about saving, and the list, selection and
 * starting string survive recreation through the saved-instance bundle.
 */
package ru.mitabex.mytreenotes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ru.mitabex.mytreenotes.widget.ActionToolbar;

public class KeywordActivity extends AppCompatActivity {

  /**
   * Markers that open every template. Each template starts with one of them, follows it with a
   * SimpleDateFormat pattern and closes the pattern with "}>".
   */
  public final static String[] templatePrefixes = new String[]{"<{D0}{", "<{D1}{", "<{D2}{"};
  /**
   * Built once when the class loads, from the default locale's patterns and MainApplication's
   * string resources at that moment, so a later locale change is not reflected. showTemplateDialog
   * builds its labels in this same order, so the index the user picks selects the raw template
   * here.
   */
  private final static String[] templates = new String[]{
    templatePrefixes[0] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[0] + "E, " + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[0] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "(E)}>, ",
    templatePrefixes[0] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[0] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[0] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[0] + MainApplication.getInstance().getResources().getString(R.string.word_date)
      + ": " + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())).toPattern() + "\n" +
      MainApplication.getInstance().getResources().getString(R.string.word_time)
      + ": " + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern() + "}>\n",
    templatePrefixes[0] + "EEEE}>",
    templatePrefixes[0] + "MMMM}>",
    templatePrefixes[0] + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[0] + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[0] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern()
      + ", " + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[1] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[1] + "E, " + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[1] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "(E)}>, ",
    templatePrefixes[1] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[1] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[1] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[1] + MainApplication.getInstance().getResources().getString(R.string.word_date)
      + ": " + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())).toPattern() + "\n" +
      MainApplication.getInstance().getResources().getString(R.string.word_time)
      + ": " + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern() + "}>\n",
    templatePrefixes[1] + "EEEE}>",
    templatePrefixes[1] + "MMMM}>",
    templatePrefixes[1] + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[1] + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[1] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern()
      + ", " + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[2] + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern()
      + ", " + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[2] + MainApplication.getInstance().getResources().getString(R.string.word_date)
      + ": " + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault())).toPattern() + "\n" +
      MainApplication.getInstance().getResources().getString(R.string.word_time)
      + ": " + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern() + "}>\n",
    templatePrefixes[2] + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[2] + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[2] + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())).toPattern() + ".SSS}>",
    templatePrefixes[2] + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.FULL, Locale.getDefault())).toPattern() + "}>",
    templatePrefixes[2] + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault())).toPattern() + "}>"};

  private ListView keywordList;
  private KeywordAdapter adapter;
  /**
   * Holds the string read from the intent, or the one saveResult built.
   */
  private String keywordText = "";
  private final ArrayList<String> keywords = new ArrayList<>();
  /**
   * Index into keywords of the highlighted row, or -1 for none. The click listener, both insert
   * paths and deleteSelected all write it, and the edit, delete and scroll steps read it.
   */
  public int selectedPosition = -1;
  /**
   * The joined string as received; onBackPressed compares it with the current list to detect
   * edits. It stays empty when no keywords were passed in.
   */
  private String originalKeywords = "";

  private final ActionToolbar.ItemClickListener menuListener = new ActionToolbar.ItemClickListener() {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      // Every listed id returns true even when its action does nothing, such as delete with no
      // selection. Only unknown ids return false.
      boolean result = true;
      switch (item.getItemId()) {
        case 1000:
          onBackPressed();
          break;
        case 1020:
          showAddDialog();
          break;
        case 1030:
          showEditDialog();
          break;
        case 1040:
          saveResult();
          break;
        case 1050:
          // Confirmation is asked only when a row is selected; the dialog's Yes then calls
          // deleteSelected.
          if ((keywords.size() > 0) && (selectedPosition >= 0)) {
            DeleteDialog.newInstance().show(getFragmentManager(), "keywordDelete");
          }
          break;
        case 1060:
          showTemplateDialog();
          break;
        default:
          result = false;
      }
      return result;
    }
  };

  /**
   * Lists the already formatted template labels. The chosen index goes to insertTemplate, which
   * inserts the raw template at that index, not the label. The labels travel in the fragment
   * arguments, so they are there again if the dialog is recreated. The click handler casts its
   * host, so the dialog must be shown from a KeywordActivity.
   */
  public static class TemplateDialog extends DialogFragment {
    private String[] items;

    public static TemplateDialog newInstance(String[] items) {
      TemplateDialog frag = new TemplateDialog();
      Bundle args = new Bundle();
      args.putStringArray("items", items);
      frag.setArguments(args);
      return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      items = getArguments().getStringArray("items");
      return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.dialog_title_select_template)
        .setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ((KeywordActivity) getActivity()).insertTemplate(which);
          }
        })
        .create();
    }
  }

  /**
   * Shown by onBackPressed when the list differs from the original. Yes returns the list with
   * RESULT_OK, No returns RESULT_CANCELED, and the neutral Cancel only closes the dialog, leaving
   * the screen open.
   */
  public static class SaveDialog extends DialogFragment {
    public static SaveDialog newInstance() {
      return new SaveDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      return new AlertDialog.Builder(getActivity())
        .setIcon(R.drawable.ic_warning)
        .setTitle(R.string.dialog_title_save_modified_data)
        .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            ((KeywordActivity) getActivity()).saveAndFinish();
          }
        })
        .setNegativeButton(R.string.word_no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            ((KeywordActivity) getActivity()).discardAndFinish();
          }
        })
        .setNeutralButton(R.string.word_cancel, null).create();
    }
  }

  /**
   * Confirms removal of the row at selectedPosition; No just closes the dialog.
   */
  public static class DeleteDialog extends DialogFragment {
    public static DeleteDialog newInstance() {
      return new DeleteDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      return new AlertDialog.Builder(getActivity())
        .setIcon(R.drawable.ic_warning)
        .setTitle(R.string.word_delete)
        .setMessage(R.string.confirm_delete_keyword)
        .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            ((KeywordActivity) getActivity()).deleteSelected();
          }
        })
        .setNegativeButton(R.string.word_no, null).create();
    }
  }

  // Keywords are kept as one string joined with "_>_"
  private void parseKeywords(String keywordString) {
    // Appends to the current list without clearing it, and an empty string adds nothing. Pieces
    // that are blank after trimming are skipped, but kept pieces are stored untrimmed, so "a_>_
    // _>_ b" gives [a, " b"].
    if (!keywordString.equals("")) {
      String[] itemsArray = keywordString.split("_>_");
      for (String item : itemsArray) {
        if (item.trim().length() > 0) {
          keywords.add(item);
        }
      }
    }
  }

  // A second click on the same item within 600 ms counts as a double tap
  private boolean isDoubleTap(int position) {
    long clickTime = System.currentTimeMillis();
    // The previous click time lives in AppUtils.lastClickTime and is overwritten on every call.
    // Example: clicks at 1000 ms and 1400 ms on the already selected row give 400 < 600, so the
    // result is true.
    boolean result = clickTime - AppUtils.lastClickTime < 600L && position == selectedPosition;
    AppUtils.lastClickTime = clickTime;
    return result;
  }

  private void insertTemplate(int position) {
    // Placement comes from the shared setting. "AFTER" needs a selected row, so with none selected
    // it falls back to appending.
    String position_new_note = FragmentPreferences.getNewNotePosition();
    if ((selectedPosition < 0) && (position_new_note.equals("AFTER"))) {
      position_new_note = "BOTTOM";
    }
    switch (position_new_note) {
      case "TOP":
        keywords.add(0, templates[position]);
        selectedPosition = 0;
        break;
      case "AFTER":
        // Example: with row 2 selected, the template goes to index 3 and row 3 becomes selected.
        keywords.add(selectedPosition + 1, templates[position]);
        selectedPosition = selectedPosition + 1;
        break;
      // Any value other than TOP or AFTER, including the "BOTTOM" default, appends to the end and
      // selects the last row.
      default:
        keywords.add(templates[position]);
        selectedPosition = keywords.size() - 1;
        break;
    }
    adapter.notifyDataSetChanged();
    scrollToSelected();
  }

  private void saveAndFinish() {
    // saveResult already calls finish, so Yes both returns the list and closes the screen.
    saveResult();
  }

  private void discardAndFinish() {
    // Only RESULT_CANCELED is sent, with no result intent attached.
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * Joins the list with "_>_", the separator parseKeywords splits on. [a, b, c] gives "a_>_b_>_c",
   * and an empty list gives "", which equals originalKeywords when nothing was passed in.
   */
  private String buildKeywordString() {
    String result;
    if (keywords.size() == 0) {
      result = "";
    } else {
      result = "";
      for (String item : keywords) {
        if (result.length() == 0) {
          result = item;
        } else {
          result = result + "_>_" + item;
        }
      }
    }
    return result;
  }

  /**
   * Opens the edit dialog with empty text and position -1, the negative value that setKeyword
   * treats as an insert rather than a replace.
   */
  private void showAddDialog() {
    Bundle args;
    KeywordEditDialog keywordEditDialog = new KeywordEditDialog();
    args = new Bundle();
    args.putString("title", getResources().getString(R.string.word_add));
    args.putString("keyword", "");
    args.putInt("position", -1);
    keywordEditDialog.setArguments(args);
    keywordEditDialog.show(getFragmentManager(), "newkeyword");
  }

  /**
   * Used by the save button and by SaveDialog's Yes. It builds the joined string, returns it in
   * the "keyword" extra with RESULT_OK and closes the screen.
   */
  private void saveResult() {
    keywordText = buildKeywordString();
    Intent intent = new Intent();
    intent.putExtra("keyword", keywordText);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Does nothing without a selected row. Otherwise it passes the row's text and index, so the
   * result can replace that entry in place.
   */
  private void showEditDialog() {
    if ((keywords.size() > 0) && (selectedPosition >= 0)) {
      Bundle args;
      KeywordEditDialog keywordEditDialog = new KeywordEditDialog();
      args = new Bundle();
      args.putString("title", getResources().getString(R.string.word_edit));
      args.putString("keyword", keywords.get(selectedPosition));
      args.putInt("position", selectedPosition);
      keywordEditDialog.setArguments(args);
      keywordEditDialog.show(getFragmentManager(), "editkeyword");
    }
  }

  private void scrollToSelected() {
    if ((keywords.size() > 0) && (selectedPosition >= 0)) {
      // Posting defers setSelection until the list has taken in the adapter change.
      // selectedPosition is checked again when the runnable runs, because a delete may have reset
      // it to -1 in the meantime.
      keywordList.post(new Runnable() {
        public void run() {
          if (selectedPosition >= 0) {
            keywordList.setSelection(selectedPosition);
          }
        }
      });
    }
  }

  /**
   * Later rows shift up by one, so the selection is cleared instead of pointing at a different
   * entry.
   */
  private void deleteSelected() {
    keywords.remove(selectedPosition);
    selectedPosition = -1;
    adapter.notifyDataSetChanged();
  }

  private void showTemplateDialog() {
    // Each label is the matching template run through AppUtils.formatDate with the current time,
    // so the user picks from sample output. Labels keep the templates' order.
    String[] templatesTexts = new String[templates.length];
    for (int i = 0; i < templates.length; i++) {
      templatesTexts[i] = AppUtils.formatDate(templates[i], 2, Calendar.getInstance().getTime());
    }
    TemplateDialog.newInstance(templatesTexts)
      .show(getFragmentManager(), "templateSelect");
  }

  /**
   * The text is normalized first; if nothing remains, the list is left as it is but still
   * refreshed. A negative position inserts with the same placement rules as insertTemplate. A
   * position of 0 or more replaces that entry. Either way the affected row becomes selected.
   * Example: with the TOP setting, "x" goes to index 0 and selectedPosition becomes 0.
   */
  public void setKeyword(String keywordString, int position) {
    keywordString = AppUtils.normalizeKeyword(keywordString);
    if (keywordString.length() > 0) {
      String position_new_note;
      if (position < 0) {
        position_new_note = FragmentPreferences.getNewNotePosition();
        if ((selectedPosition < 0) && (position_new_note.equals("AFTER"))) {
          position_new_note = "BOTTOM";
        }
        switch (position_new_note) {
          case "TOP":
            keywords.add(0, keywordString);
            position = 0;
            break;
          case "AFTER":
            keywords.add(selectedPosition + 1, keywordString);
            position = selectedPosition + 1;
            break;
          default:
            keywords.add(keywordString);
            position = keywords.size() - 1;
            break;
        }
      } else {
        keywords.set(position, keywordString);
      }
      selectedPosition = position;
    }
    adapter.notifyDataSetChanged();
    scrollToSelected();
  }

  @Override
  public void onBackPressed() {
    // Any difference between the rebuilt string and the starting one, including a mere reorder or
    // edit, brings up the save prompt. Otherwise the screen closes without setting a result here.
    if (!originalKeywords.equals(buildKeywordString())) {
      SaveDialog.newInstance().show(getFragmentManager(), "keywordSave");
    } else {
      super.onBackPressed();
    }
  }

  @SuppressLint("RestrictedApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When AppUtils reports the app as blocked, the method returns right after super, so no
    // content, toolbar or list is set up.
    if (AppUtils.isBlocked()) {
      return;
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The theme is chosen before setContentView so the inflated views use it; the same value later
    // picks the divider color.
    String theme = prefs.getString("pref_key_theme", "0");
    if (theme.equals("1")) {
      setTheme(R.style.MyThemeDark);
    } else {
      setTheme(R.style.MyThemeLight);
    }
    setContentView(R.layout.activity_keyword);
    ActionToolbar toolbar = new ActionToolbar(this);
    toolbar.setLargeIcon(prefs.getBoolean("pref_key_toolbar_big_icon", false));
    // These item ids are the ones menuListener switches on, and the save id 1040 is also the one
    // passed to setButtonGlowId.
    toolbar.setButtonGlowId(1040);
    toolbar.setOnMenuItemClickListener(menuListener);
    toolbar.addItem(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);
    toolbar.addItem(1020, R.drawable.icon_add_plus, R.string.word_add);
    toolbar.addItem(1030, R.drawable.icon_lead_pencil, R.string.word_edit);
    toolbar.addItem(1050, R.drawable.icon_delete, R.string.word_delete);
    toolbar.addItem(1060, R.drawable.icon_template, R.string.word_add_template);
    toolbar.addItem(1040, R.drawable.icon_content_save, R.string.word_save);
    Toolbar appToolbar = new Toolbar(this);
    appToolbar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      Math.round(48 * (getResources().getDisplayMetrics().densityDpi / 160f))));
    LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutMain);
    // Same 48 dp bar and first-or-last placement as the settings screen.
    if (prefs.getBoolean("pref_key_toolbar_position", false)) {
      layout.addView(appToolbar);
    } else {
      layout.addView(appToolbar, 0);
    }
    setSupportActionBar(appToolbar);
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayShowHomeEnabled(false);
      supportActionBar.setDisplayShowCustomEnabled(true);
      supportActionBar.setDisplayShowTitleEnabled(false);
      supportActionBar.setCustomView(toolbar);
      toolbar.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
      Toolbar parent = (Toolbar) supportActionBar.getCustomView().getParent();
      parent.setPadding(0, 0, 0, 0);
      parent.setContentInsetsAbsolute(0, 0);
    }
    TextView textViewParentName = (TextView) findViewById(R.id.textViewParentName);
    // Reads the current note's title, so NoteHolder.currentNote must be set before this screen is
    // created.
    textViewParentName.setText(String.format(
      getResources().getString(R.string.text_for),
      NoteHolder.currentNote.getTitle()));
    keywordList = (ListView) findViewById(R.id.listViewKeyword);
    adapter = new KeywordAdapter(this, android.R.id.list, keywords);
    keywordList.setAdapter(adapter);
    if (theme.equals("1")) {
      keywordList.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor_Dark));
    } else {
      keywordList.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor));
    }
    keywordList.setDividerHeight(1);
    keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This must run before selectedPosition is updated, because it compares the tapped row
        // with the previous selection. If the update came first, any quick second tap on a
        // different row would also count as a double tap.
        boolean isDoubleTap = isDoubleTap(position);
        selectedPosition = position;
        if (isDoubleTap) {
          showEditDialog();
        }
        // Redraws the rows after the selection change.
        adapter.notifyDataSetChanged();
      }
    });
    // A recreated activity takes the list from the saved bundle and ignores the intent, so edits
    // made before recreation are kept. On a first start the intent string is parsed instead.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("lvArray")) {
        ArrayList<String> lvArray = savedInstanceState.getStringArrayList("lvArray");
        if (lvArray != null) {
          keywords.addAll(lvArray);
          adapter.notifyDataSetChanged();
        }
      }
    } else {
      if (getIntent() != null) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
          keywordText = extras.getString("keyword");
          if ((keywordText != null) && (keywordText.length() > 0)) {
            // Set only for a non-empty string, so a note without keywords compares against "".
            originalKeywords = keywordText;
            parseKeywords(keywordText);
          }
        }
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Runs after onCreate, so the restored selection and starting string replace the defaults set
    // there.
    if (savedInstanceState.containsKey("lvSelectedPosition")) {
      selectedPosition = savedInstanceState.getInt("lvSelectedPosition");
    }
    if (savedInstanceState.containsKey("oldDataKeywords")) {
      originalKeywords = savedInstanceState.getString("oldDataKeywords");
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Only a real selection and a non-empty list are written. A missing key later leaves -1 and an
    // empty list in place.
    if (selectedPosition >= 0) {
      outState.putInt("lvSelectedPosition", selectedPosition);
    }
    if (keywords.size() > 0) {
      outState.putStringArrayList("lvArray", keywords);
    }
    outState.putString("oldDataKeywords", originalKeywords);
    super.onSaveInstanceState(outState);
  }
}
