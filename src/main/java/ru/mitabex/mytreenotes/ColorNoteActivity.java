/*
 * Lets the user pick and edit a text/background color pair for a note from a list, then hands the
 * chosen pair back to the caller as "colorText" and "colorBackground" hex extras. The list comes
 * from application settings as a flat run of alternating text and background hex strings, or from
 * a built-in palette when fewer than two strings are stored, and it is saved back in that same
 * flat form. selectedPosition is the shared cursor: list taps, add and delete move it, and the
 * radio buttons, the three seek bars and the hex field all read and write the item at that index.
 * Seek bar and hex edits change the item first, then updateEditor brings the widgets back in step
 * with it and the adapter is told to redraw. Back, close and confirm compare the list with what is
 * stored and ask whether to save when they differ.
 */
package ru.mitabex.mytreenotes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.mitabex.mytreenotes.widget.ActionToolbar;

import java.util.ArrayList;

public class ColorNoteActivity extends AppCompatActivity {
    /**
     * Working copy of the palette that the adapter displays; it is rebuilt by loadColors or
     * restored from the state bundle, and reaches settings only through saveColors.
     */
    private ArrayList<ColorItem> colorList;
    /**
     * Index into colorList of the item being edited, or -1 when nothing is selected; every editing
     * method checks it against the list before using it.
     */
    public int selectedPosition = -1;
    private ColorListAdapter colorAdapter;
    private RadioButton textColorButton;
    private RadioButton backgroundColorButton;
    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;
    private TextView redValueView;
    private TextView greenValueView;
    private TextView blueValueView;
    private EditText hexCodeEditText;
    /**
     * Time of the previous list tap in milliseconds; starting at 0 means the first tap can never
     * count as a double tap.
     */
    private long lastTapTime = 0;

    /**
     * Writes one channel of the selected item's text or background color, whichever radio button
     * is checked, keeping the other two channels of its current color; id is the seek bar's view
     * id, and -1 instead re-reads the hex field with a '#' added. Example: background #00838f with
     * blue moved to 255 gives Color.rgb(0x00, 0x83, 255), that is #0083ff. Nothing changes when
     * the list is empty, nothing is selected or neither radio is checked.
     */
    private void applyChannelValue(int id, int value) {
        if ((colorList != null) && (selectedPosition >= 0) && (colorList.size() != 0)) {
            ColorItem item = colorList.get(selectedPosition);
            if (textColorButton.isChecked()) {
                int color = item.getTextColor();
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                switch (id) {
                    case R.id.seekBarR:
                        item.setTextColor(Color.rgb(value, g, b));
                        break;
                    case R.id.seekBarG:
                        item.setTextColor(Color.rgb(r, value, b));
                        break;
                    case R.id.seekBarB:
                        item.setTextColor(Color.rgb(r, g, value));
                        break;
                    case -1:
                        item.setTextColorHex("#" + hexCodeEditText.getText());
                        break;
                }
            } else if (backgroundColorButton.isChecked()) {
                int color = item.getBackgroundColor();
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                switch (id) {
                    case R.id.seekBarR:
                        item.setBackgroundColor(Color.rgb(value, g, b));
                        break;
                    case R.id.seekBarG:
                        item.setBackgroundColor(Color.rgb(r, value, b));
                        break;
                    case R.id.seekBarB:
                        item.setBackgroundColor(Color.rgb(r, g, value));
                        break;
                    case -1:
                        item.setBackgroundColorHex("#" + hexCodeEditText.getText());
                        break;
                }
            }
        }
    }

    /**
     * With a valid selection, returns RESULT_OK carrying the selected pair's hex strings;
     * otherwise returns RESULT_CANCELED. The save flag decides, in both branches, whether the list
     * is written to settings before closing.
     */
    private void finishWithResult(boolean save) {
        if ((selectedPosition >= 0) && (colorList.size() > 0)) {
            if (save)
                saveColors();
            ColorItem item = colorList.get(selectedPosition);
            Intent intent = new Intent();
            intent.putExtra("colorText", item.getTextColorHex());
            intent.putExtra("colorBackground", item.getBackgroundColorHex());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (save)
                saveColors();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * A tap is a double tap when it hits the row that is already selected within 600 ms of the
     * previous tap on any row. Example: a tap on row 3 at t=1000 selects it, and a second one at
     * t=1400 gives 400 < 600 with a matching position, so true. The timestamp is updated on every
     * call, so a third quick tap also counts.
     */
    private boolean isDoubleTap(int position) {
        long currentTapTime = System.currentTimeMillis();
        boolean result = ((currentTapTime - lastTapTime) < 600) && (position == selectedPosition);
        lastTapTime = currentTapTime;
        return result;
    }

    /**
     * Shows or hides every editing control at once; the list itself keeps its visibility.
     */
    private void setEditorVisibility(int value) {
        textColorButton.setVisibility(value);
        backgroundColorButton.setVisibility(value);
        redSeekBar.setVisibility(value);
        greenSeekBar.setVisibility(value);
        blueSeekBar.setVisibility(value);
        redValueView.setVisibility(value);
        greenValueView.setVisibility(value);
        blueValueView.setVisibility(value);
        hexCodeEditText.setVisibility(value);
    }

    /**
     * Copies the selected item's active color, text or background, into the hex field without its
     * '#' and into the three seek bars. Each widget is written only when it differs from the item,
     * so when this runs from the hex watcher or the seek bar listener the values already match and
     * the callbacks stop instead of calling each other again. With no valid selection the editor
     * is hidden.
     */
    private void updateEditor() {
        if ((colorList != null) && (selectedPosition >= 0) && (colorList.size() != 0)) {
            int color = 0;
            String hexColor;
            int cursorPosition;

            ColorItem item = colorList.get(selectedPosition);
            if (textColorButton.isChecked()) {
                color = item.getTextColor();
                // The caret position is read before setText moves it and is put back afterwards,
                // so typing in the hex field keeps its place.
                cursorPosition = hexCodeEditText.getSelectionStart();
                hexColor = item.getTextColorHex().replace("#", "");
                if (!hexColor.equals(hexCodeEditText.getText().toString())) {
                    hexCodeEditText.setText(hexColor);
                    hexCodeEditText.setSelection(cursorPosition);
                }
            } else if (backgroundColorButton.isChecked()) {
                color = item.getBackgroundColor();
                cursorPosition = hexCodeEditText.getSelectionStart();
                hexColor = item.getBackgroundColorHex().replace("#", "");
                if (!hexColor.equals(hexCodeEditText.getText().toString())) {
                    hexCodeEditText.setText(hexColor);
                    hexCodeEditText.setSelection(cursorPosition);
                }
            } else {
                // With neither radio checked there is no color to show, so the widgets stay as
                // they are.
                return;
            }
            // setProgress fires seekBarListener with fromUser false, which writes the same value
            // back into the item and skips updateEditor; the label is also set here directly.
            if (Color.red(color) != redSeekBar.getProgress()) {
                redSeekBar.setProgress(Color.red(color));
                redValueView.setText(String.valueOf(Color.red(color)));
            }
            if (Color.green(color) != greenSeekBar.getProgress()) {
                greenSeekBar.setProgress(Color.green(color));
                greenValueView.setText(String.valueOf(Color.green(color)));
            }
            if (Color.blue(color) != blueSeekBar.getProgress()) {
                blueSeekBar.setProgress(Color.blue(color));
                blueValueView.setText(String.valueOf(Color.blue(color)));
            }
        } else {
            setEditorVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the stored strings two at a time, text then background, while at least two remain.
     * Example: five strings give two items from indices 0–1 and 2–3, and the fifth is ignored.
     * With fewer than two strings the built-in palette of 57 pairs is used instead.
     */
    private void loadColors() {
        colorList = new ArrayList<>();
        ArrayList<String> colors = MainApplication.getInstance().getSettings().getColorNoteList();

        if (colors.size() >= 2) {
            int currentColor = 0;
            while (colors.size() >= currentColor + 2) {
                ColorItem item = new ColorItem();
                item.setTextColorHex(colors.get(currentColor));
                item.setBackgroundColorHex(colors.get(currentColor + 1));
                colorList.add(item);
                currentColor += 2;
            }
        } else {
            colorList.add(new ColorItem("#ffffff", "#00838f"));  //--- cyan
            colorList.add(new ColorItem("#000000", "#00bcd4"));
            colorList.add(new ColorItem("#000000", "#80deea"));
            colorList.add(new ColorItem("#ffffff", "#00695c"));  //--- teal
            colorList.add(new ColorItem("#ffffff", "#009688"));
            colorList.add(new ColorItem("#000000", "#80cbc4"));
            colorList.add(new ColorItem("#ffffff", "#2e7d32"));  //--- green
            colorList.add(new ColorItem("#000000", "#4caf50"));
            colorList.add(new ColorItem("#000000", "#a5d6a7"));
            colorList.add(new ColorItem("#ffffff", "#558b2f"));  //--- light green
            colorList.add(new ColorItem("#000000", "#8bc34a"));
            colorList.add(new ColorItem("#000000", "#c5e1a5"));
            colorList.add(new ColorItem("#ffffff", "#283593"));  //--- indigo
            colorList.add(new ColorItem("#ffffff", "#3f51b5"));
            colorList.add(new ColorItem("#000000", "#9fa8da"));
            colorList.add(new ColorItem("#ffffff", "#1565c0"));  //--- blue
            colorList.add(new ColorItem("#ffffff", "#2196f3"));
            colorList.add(new ColorItem("#000000", "#90caf9"));
            colorList.add(new ColorItem("#ffffff", "#0277bd"));  //--- lightBlue
            colorList.add(new ColorItem("#000000", "#03a9f4"));
            colorList.add(new ColorItem("#000000", "#81d4fa"));
            colorList.add(new ColorItem("#000000", "#9e9d24"));  //--- lime
            colorList.add(new ColorItem("#000000", "#cddc39"));
            colorList.add(new ColorItem("#000000", "#e6ee9c"));
            colorList.add(new ColorItem("#000000", "#f9a825"));  //--- yellow
            colorList.add(new ColorItem("#000000", "#ffeb3b"));
            colorList.add(new ColorItem("#000000", "#fff59d"));
            colorList.add(new ColorItem("#ffffff", "#ff8f00"));  //--- amber
            colorList.add(new ColorItem("#000000", "#ffc107"));
            colorList.add(new ColorItem("#000000", "#ffe082"));
            colorList.add(new ColorItem("#ffffff", "#ef6c00"));  //--- orange
            colorList.add(new ColorItem("#000000", "#ff9800"));
            colorList.add(new ColorItem("#000000", "#ffcc80"));
            colorList.add(new ColorItem("#ffffff", "#d84315"));  //--- deepOrange
            colorList.add(new ColorItem("#ffffff", "#ff5722"));
            colorList.add(new ColorItem("#000000", "#ffab91"));
            colorList.add(new ColorItem("#ffffff", "#c62828"));  //--- red
            colorList.add(new ColorItem("#ffffff", "#f44336"));
            colorList.add(new ColorItem("#000000", "#ef9a9a"));
            colorList.add(new ColorItem("#ffffff", "#ad1457"));  //--- pink
            colorList.add(new ColorItem("#ffffff", "#e91e63"));
            colorList.add(new ColorItem("#000000", "#f48fb1"));
            colorList.add(new ColorItem("#ffffff", "#6a1b9a"));  //--- purple
            colorList.add(new ColorItem("#ffffff", "#9c27b0"));
            colorList.add(new ColorItem("#000000", "#ce93d8"));
            colorList.add(new ColorItem("#ffffff", "#4527a0"));  //--- deepPurple
            colorList.add(new ColorItem("#ffffff", "#673ab7"));
            colorList.add(new ColorItem("#000000", "#b39ddb"));
            colorList.add(new ColorItem("#ffffff", "#4e342e"));  //--- brown
            colorList.add(new ColorItem("#ffffff", "#795548"));
            colorList.add(new ColorItem("#000000", "#bcaaa4"));
            colorList.add(new ColorItem("#ffffff", "#424242"));  //--- grey
            colorList.add(new ColorItem("#000000", "#9e9e9e"));
            colorList.add(new ColorItem("#000000", "#eeeeee"));
            colorList.add(new ColorItem("#ffffff", "#37474f"));  //--- blueGrey
            colorList.add(new ColorItem("#ffffff", "#607d8b"));
            colorList.add(new ColorItem("#000000", "#b0bec5"));
        }
    }

    /**
     * Updates the matching number label, writes the new channel into the selected item and redraws
     * the list. updateEditor runs only for drags by the user, so the hex field follows the bars;
     * changes that updateEditor itself makes through setProgress do not call it again.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seekBarR:
                    redValueView.setText(String.valueOf(progress));
                    break;
                case R.id.seekBarG:
                    greenValueView.setText(String.valueOf(progress));
                    break;
                case R.id.seekBarB:
                    blueValueView.setText(String.valueOf(progress));
                    break;
            }
            // This also runs for changes made in code, where the value already equals the item's
            // channel, so the color stays the same.
            applyChannelValue(seekBar.getId(), progress);
            if (fromUser)
                updateEditor();
            colorAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Flattens the list into text,background pairs in list order, the layout that loadColors and
     * hasUnsavedChanges expect. An empty list is stored as null rather than as an empty list.
     */
    private void saveColors() {
        ArrayList<String> colors;
        if (colorList.size() > 0) {
            colors = new ArrayList<>();
            for (ColorItem item : colorList) {
                colors.add(item.getTextColorHex());
                colors.add(item.getBackgroundColorHex());
            }
        } else {
            colors = null;
        }
        MainApplication.getInstance().getSettings().setColorNoteList(colors);
    }

    /**
     * Duplicates the selected pair, inserts the copy right after it and moves the selection to the
     * copy. Example: selection 4 puts the copy at 5 and selectedPosition becomes 5. With an empty
     * list or no selection, a default pair is appended, index 0 is selected and the editor is
     * shown again, since an empty list had hidden it.
     */
    private void addColor() {
        if ((colorList.size() > 0) && (selectedPosition >= 0)) {
            ColorItem item = colorList.get(selectedPosition);
            ColorItem newItem = new ColorItem(item.getTextColorHex(), item.getBackgroundColorHex());
            colorList.add(++selectedPosition, newItem);
        } else {
            selectedPosition = 0;
            ColorItem item = new ColorItem("#000000", "#80deea");
            colorList.add(item);
            setEditorVisibility(View.VISIBLE);
        }
        updateEditor();
        colorAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the toolbar button ids registered in onCreate: 1000 close (same as back), 1020 add,
     * 1030 delete, 1040 confirm the selection.
     */
    private final ActionToolbar.MenuClickListener menuListener = new ActionToolbar.MenuClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 1000:
                    onBackPressed();
                    return true;
                case 1020:
                    addColor();
                    return true;
                case 1030:
                    deleteColor();
                    return true;
                case 1040:
                    confirmOrFinish();
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Reports no change only when the stored list holds exactly two strings per item and every
     * pair matches in order. Example: three items need six stored strings, so five stored strings
     * count as changed. An empty colorList counts as changed, and any exception while reading, for
     * instance from a missing stored list, also counts as changed.
     */
    private boolean hasUnsavedChanges() {
        try {
            boolean changed = true;
            ArrayList<String> colors = MainApplication.getInstance().getSettings().getColorNoteList();
            if ((colorList.size() > 0) && (colors.size() == (colorList.size() * 2))) {
                changed = false;
                for (int position = 0; position < colorList.size(); position++) {
                    if (colorList.get(position).getTextColorHex().equals(colors.get(position * 2)) && colorList.get(position).getBackgroundColorHex().equals(colors.get(position * 2 + 1))) {
                        changed = false;
                    } else {
                        changed = true;
                    }
                    if (changed)
                        return true;
                }
            }
            return changed;
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * Shows the save dialog tagged "colorNoteSelect" when the list differs from settings;
     * otherwise returns the selection straight away, writing the unchanged list.
     */
    private void confirmOrFinish() {
        if (hasUnsavedChanges())
            SaveConfirmDialog.newInstance().show(getFragmentManager(), "colorNoteSelect");
        else
            finishWithResult(true);
    }

    /**
     * Removes the selected item and keeps the same index, so the following item becomes selected;
     * if the last row was removed the index moves back to the new last row. Example: size 3,
     * delete index 2, size 2, selection 1. When the list becomes empty the selection is -1 and
     * updateEditor hides the editor.
     */
    private void deleteColor() {
        if ((selectedPosition >= 0) && (colorList.size() != 0)) {
            colorList.remove(selectedPosition);
            if (colorList.size() > 0) {
                if (selectedPosition >= colorList.size())
                    selectedPosition = colorList.size() - 1;
            } else
                selectedPosition = -1;
            updateEditor();
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Yes/No/Cancel dialog whose fragment tag picks the outcome. When the tag equals
     * AppSettings.SAVE_AND_RETURN_TAG, both Yes and No return the selection, and only Yes saves;
     * for any other tag, Yes saves and closes and No closes with RESULT_CANCELED. Cancel has no
     * listener and only dismisses the dialog. The handlers cast getActivity() to
     * ColorNoteActivity, so the dialog must be shown from this activity.
     */
    public static class SaveConfirmDialog extends DialogFragment {
        public static SaveConfirmDialog newInstance() {
            return new SaveConfirmDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_warning)
                    .setTitle(R.string.dialog_title_save_modified_data)
                    .setPositiveButton(R.string.word_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(getTag()!=null && getTag().equals(AppSettings.SAVE_AND_RETURN_TAG))
                                ((ColorNoteActivity) getActivity()).finishWithResult(true);
                            else
                                ((ColorNoteActivity) getActivity()).saveAndFinish();
                        }
                    })
                    .setNegativeButton(R.string.word_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(getTag()!=null && getTag().equals(AppSettings.SAVE_AND_RETURN_TAG))
                                ((ColorNoteActivity) getActivity()).finishWithResult(false);
                            else
                                ((ColorNoteActivity) getActivity()).cancelAndFinish();
                        }
                    })
                    .setNeutralButton(R.string.word_cancel, null)
                    .create();
        }
    }

    /**
     * Writes the list and closes without calling setResult, so the caller gets whatever result was
     * set before, which by default is RESULT_CANCELED.
     */
    private void saveAndFinish() {
        saveColors();
        finish();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * With unsaved changes the dialog is shown under the tag "colorNoteSave" instead of closing.
     */
    @Override
    public void onBackPressed() {
        if(hasUnsavedChanges())
            SaveConfirmDialog.newInstance().show(getFragmentManager(), "colorNoteSave");
        else
            super.onBackPressed();
    }

    /**
     * Builds the screen: theme, custom toolbar, list, editor listeners, then a preselected pair
     * taken from the intent. In compatibility mode it returns right after super.onCreate, before
     * any view or field is set up.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSettings.isCompatibilityMode())
            return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme "1" selects the dark style; the same test picks the list divider color further
        // down. setTheme has to run before setContentView for the style to apply.
        final String theme = preferences.getString("pref_key_theme", "0");
        if (theme.equals("1"))
            setTheme(R.style.MyThemeDark);
        else
            setTheme(R.style.MyThemeLight);

        setContentView(R.layout.activity_color_note);

        ActionToolbar actionToolbar = new ActionToolbar(this);
        actionToolbar.setLargeIcon(preferences.getBoolean("pref_key_toolbar_big_icon", false));
        actionToolbar.setButtonGlowId(1040);
        actionToolbar.setOnMenuItemClickListener(menuListener);
        actionToolbar.addNavigationButton(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);
        actionToolbar.addActionButton(1020, R.drawable.icon_add_plus, R.string.word_add);
        actionToolbar.addActionButton(1030, R.drawable.icon_delete, R.string.word_delete);
        actionToolbar.addActionButton(1040, R.drawable.icon_check, R.string.text_color_note_select_color);
        Toolbar toolbar = new Toolbar(this);
        // Converts 48 dp to pixels: densityDpi / 160 * 48, so 480 dpi gives 3.0 * 48 = 144 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(48 * (getResources().getDisplayMetrics().densityDpi / 160f)));
        toolbar.setLayoutParams(params);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        // When this preference is true the toolbar is appended after the content; otherwise it is
        // inserted first, at the top.
        boolean hide = preferences.getBoolean("pref_key_toolbar_position", false);

        if (hide)
            linearLayout.addView(toolbar);
        else
            linearLayout.addView(toolbar, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(actionToolbar);
            actionToolbar.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));

            // The custom view's parent is the Toolbar; clearing its padding and content insets
            // lets the ActionToolbar fill its full width.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        // When the activity is recreated, the list is taken from the bundle written by
        // onSaveInstanceState under "listColors", which keeps unsaved edits; the cast relies on
        // that method having stored an ArrayList<ColorItem>.
        if (savedInstanceState != null) {
            colorList = (ArrayList<ColorItem>) savedInstanceState.getSerializable("listColors");
        } else
            loadColors();

        final ListView listViewColorNotes = (ListView) findViewById(R.id.listViewColorNote);
        // The adapter is given colorList itself, so later in-place changes to the list appear
        // after notifyDataSetChanged.
        colorAdapter = new ColorListAdapter(this, android.R.id.list, colorList);
        listViewColorNotes.setAdapter(colorAdapter);
        if (theme.equals("1"))
            listViewColorNotes.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor_Dark));
        else
            listViewColorNotes.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.lv_DividerColor));
        listViewColorNotes.setDividerHeight(1);

        listViewColorNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A quick second tap on the selected row confirms and closes; any other tap
                // selects the row and loads it into the editor.
                if (isDoubleTap(position))
                    confirmOrFinish();
                else {
                    selectedPosition = position;
                    updateEditor();
                    colorAdapter.notifyDataSetChanged();
                }
            }
        });

        textColorButton = (RadioButton) findViewById(R.id.rbTextColor);
        // Switching between text and background loads the other color of the same item into the
        // bars and hex field.
        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateEditor();
            }
        });

        backgroundColorButton = (RadioButton) findViewById(R.id.rbBackground);
        backgroundColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateEditor();
            }
        });

        redSeekBar = (SeekBar) findViewById(R.id.seekBarR);
        greenSeekBar = (SeekBar) findViewById(R.id.seekBarG);
        blueSeekBar = (SeekBar) findViewById(R.id.seekBarB);
        redValueView = (TextView) findViewById(R.id.tvColorR);
        greenValueView = (TextView) findViewById(R.id.tvColorG);
        blueValueView = (TextView) findViewById(R.id.tvColorB);
        hexCodeEditText = (EditText) findViewById(R.id.etTextCode);
        hexCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only exactly six characters after trimming are applied, so partial input while
                // typing is ignored. The item is then set from the field's raw text with '#'
                // added; applyChannelValue(-1, 0) sets the same value again, and updateEditor
                // moves the bars to match.
                String code = s.toString().trim();
                if ((code.length() == 6) && (selectedPosition >= 0)) {
                    ColorItem item = colorList.get(selectedPosition);
                    if (textColorButton.isChecked())
                        item.setTextColorHex("#" + hexCodeEditText.getText());
                    else if (backgroundColorButton.isChecked())
                        item.setBackgroundColorHex("#" + hexCodeEditText.getText());
                    applyChannelValue(-1, 0);
                    updateEditor();
                    colorAdapter.notifyDataSetChanged();
                }
            }
        });

        redSeekBar.setOnSeekBarChangeListener(seekBarListener);
        greenSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blueSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Preselects the pair passed in by the caller, if there is one.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String colorText = extras.containsKey("colorText") ? extras.getString("colorText", "") : "";
                String colorBackground = extras.containsKey("colorBackground") ? extras.getString("colorBackground", "") : "";

                selectedPosition = -1;
                // Seven characters means '#' plus six hex digits; other lengths skip the search
                // and leave the selection to the default below.
                if (colorText.length() == 7 && colorBackground.length() == 7) {
                    // A found pair clears both strings, so the lengths below tell whether the pair exists
                    for (ColorItem item : colorList) {
                        // The index is advanced before the comparison, so on a match it stops at
                        // the matching item; the match then clears both strings.
                        selectedPosition++;
                        if (item.getTextColorHex().equals(colorText) && item.getBackgroundColorHex().equals(colorBackground)) {
                            colorBackground = "";
                            colorText = "";
                            break;
                        }
                    }
                    // A cleared string means the pair was found, so the list scrolls to it.
                    if ((colorText.length() != 7) || (colorBackground.length() != 7))
                        listViewColorNotes.setSelection(selectedPosition);
                    else {
                        // A pair that is not in the list is inserted at the top and selected,
                        // shifting existing rows down by one; the list then differs from settings,
                        // so leaving will ask whether to save.
                        selectedPosition = 0;
                        colorList.add(0, new ColorItem(colorText, colorBackground));
                    }
                }
            }
        }

        // Any non-empty list gets a selection, index 0 by default; an empty list leaves -1 and
        // updateEditor hides the editor.
        if (colorList.size() > 0) {
            setEditorVisibility(View.VISIBLE);
            if (selectedPosition < 0)
                selectedPosition = 0;
        }
        updateEditor();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so an index saved before recreation replaces the one found
        // from the intent; when no index was saved, the value from onCreate stays.
        if (savedInstanceState.containsKey("lvSelectedPosition"))
            selectedPosition = savedInstanceState.getInt("lvSelectedPosition");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A selection of -1 is not stored, so on restore the value chosen in onCreate is kept.
        if (selectedPosition >= 0)
            outState.putInt("lvSelectedPosition", selectedPosition);
        // The whole working list is saved so edits that were not written to settings survive
        // recreation.
        outState.putSerializable("listColors", colorList);
        super.onSaveInstanceState(outState);
    }
}
