/*
 * Lets the user pick, edit and manage a list of paired text and background colors for the current
 * note, then hands the chosen pair back to the caller. The list comes from the saved-state bundle
 * or from the note's stored flat list of hex strings, with a built-in palette as the fallback. It
 * is shown through ColorNoteListAdapter, whose selected position drives everything else. Two radio
 * buttons choose which half of the selected pair the RGB sliders and the six-digit hex box edit;
 * each edit is written into that ColorScheme, and refreshEditor then pushes the value out to the
 * other controls. Leaving by the select button, a double tap or back compares the list with the
 * note's stored colors, asks through ConfirmDialog whether to save, and onChoice finishes the
 * flow.
 */
package ru.mitabex.mytreenotes.ui.colorNote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Iterator;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.ColorScheme;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;

/**
 * Receives the answers to the save prompts through onChoice; the working color list lives here
 * until it is written back to the note.
 */
public class ColorNoteActivity extends AppCompatActivity
        implements ConfirmDialog.ConfirmListener {
    /**
     * Read for the theme, divider color and toolbar options in onCreate.
     */
    private final AppPreferences settings = MainApplication.getDataStore();
    /**
     * Bundle key under which the working list survives activity recreation.
     */
    private final String colorsKey = "listColors";
    /**
     * Working list; each entry's fill is the text color and its stroke the background color,
     * matching the extra names in finishWithResult and the pair order stored on the note.
     */
    private ArrayList<ColorScheme> colors;
    private ColorNoteListAdapter colorAdapter;
    /**
     * Time in milliseconds of the previous list tap; only isDoubleTap reads and updates it.
     */
    private long lastClickTime = 0;

    private RadioButton textColorRadio;
    private RadioButton backgroundRadio;
    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;
    private TextView redValue;
    private TextView greenValue;
    private TextView blueValue;
    private EditText codeEdit;

    /**
     * IDs of the toolbar buttons added in onCreate and matched in menuListener; being compile-time
     * constants lets them serve as switch cases.
     */
    private final int menuCloseId = 1000;
    private final int menuAddId = 1020;
    private final int menuDeleteId = 1030;
    private final int menuSelectId = 1040;
    /**
     * Request codes passed to ConfirmDialog so onChoice can tell which prompt answered.
     */
    private final int dialogSaveOnSelectId = 1;
    private final int dialogSaveOnBackId = 2;


    private final ScrollToolbar.OnMenuItemClickListener menuListener =
            new ScrollToolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // Close goes through onBackPressed so the unsaved-changes prompt still
                        // applies.
                        case menuCloseId:
                            onBackPressed();
                            return true;
                        case menuAddId:
                            addColor();
                            return true;
                        case menuDeleteId:
                            deleteColor();
                            return true;
                        // Select takes the same path as a double tap on a list item.
                        case menuSelectId:
                            trySaveOrExit();
                            return true;
                        default:
                            return false;
                    }
                }
            };

    /**
     * Shared by all three sliders; the slider id tells which channel moved.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    switch (seekBar.getId()) {
                        case R.id.seekBarR:
                            redValue.setText(String.valueOf(progress));
                            break;
                        case R.id.seekBarG:
                            greenValue.setText(String.valueOf(progress));
                            break;
                        case R.id.seekBarB:
                            blueValue.setText(String.valueOf(progress));
                            break;
                    }
                    // Writes the channel into the selected scheme even for programmatic changes;
                    // those come from refreshEditor with the scheme's own value, so the write
                    // changes nothing.
                    applyColorChange(seekBar.getId(), progress);
                    // Only user drags refresh the editor, which rewrites the hex box; a
                    // setProgress from refreshEditor arrives with fromUser false, so refreshEditor
                    // is not re-entered.
                    if (fromUser)
                        refreshEditor();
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
     * Sets the activity result and closes. With a valid selection the result is OK and carries the
     * selected pair as hex strings, fill under colorText and stroke under colorBackground;
     * otherwise it is CANCELED. isSaveNeeded writes the working list back to the note first in
     * both branches, while false, as onChoice passes for No, still returns the selection without
     * saving.
     */
    private void finishWithResult(boolean isSaveNeeded) {
        int selected = colorAdapter.getSelectedPosition();

        if ((selected >= 0) && (colors.size() > 0)) {
            if (isSaveNeeded)
                saveColors();

            ColorScheme color = colors.get(selected);
            Intent result = new Intent();
            result.putExtra("colorText", color.getFillHex());
            result.putExtra("colorBackground", color.getStrokeHex());
            setResult(Activity.RESULT_OK, result);
        } else {
            if (isSaveNeeded)
                saveColors();
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Writes one change into the half of the selected scheme picked by the radio buttons. A slider
     * id replaces only that channel and keeps the other two: fill 0x336699 with red moved to 255
     * becomes Color.rgb(255, 0x66, 0x99), fully opaque because Color.rgb sets alpha to 255. A
     * seekBarId of -1 takes the whole value from the hex box with a leading '#' instead. An
     * unknown id, an empty list, no selection or no checked radio leave the scheme unchanged.
     */
    private void applyColorChange(int seekBarId, int progress) {
        int selected = colorAdapter.getSelectedPosition();
        if ((colors == null) || (selected < 0) || (colors.size() == 0))
            return;
        ColorScheme color = colors.get(selected);
        int colorCode;

        if (textColorRadio.isChecked()) {
            colorCode = color.getFillColor();

            // -1 is the hex-box path used by the text watcher.
            if (seekBarId != -1) {
                switch (seekBarId) {
                    case R.id.seekBarR:
                        colorCode = Color.rgb(progress, Color.green(colorCode), Color.blue(colorCode));
                        break;
                    case R.id.seekBarG:
                        colorCode = Color.rgb(Color.red(colorCode), progress, Color.blue(colorCode));
                        break;
                    case R.id.seekBarB:
                        colorCode = Color.rgb(Color.red(colorCode), Color.green(colorCode), progress);
                        break;
                    default:
                        return;
                }
                color.setFillColor(colorCode);
            } else
                color.setFillColor("#" + codeEdit.getText());
        } else if (backgroundRadio.isChecked()) {
            colorCode = color.getStrokeColor();

            if (seekBarId != -1) {
                switch (seekBarId) {
                    case R.id.seekBarR:
                        colorCode = Color.rgb(progress, Color.green(colorCode), Color.blue(colorCode));
                        break;
                    case R.id.seekBarG:
                        colorCode = Color.rgb(Color.red(colorCode), progress, Color.blue(colorCode));
                        break;
                    case R.id.seekBarB:
                        colorCode = Color.rgb(Color.red(colorCode), Color.green(colorCode), progress);
                        break;
                    default:
                        return;
                }
                color.setStrokeColor(colorCode);
            } else
                color.setStrokeColor("#" + codeEdit.getText());
        }
    }

    /**
     * Reports whether this tap completes a double tap: under 600 ms since the previous tap and on
     * the item already selected. Tapping item 3 at 1000 ms selects it; tapping it again at 1400 ms
     * gives 400 < 600 with 3 selected, so true. The time is recorded on every call, whatever the
     * result.
     */
    private boolean isDoubleTap(int currentPosition) {
        boolean res = false;
        long currentTime = System.currentTimeMillis();

        if (((currentTime - lastClickTime) < 600) &&
                (currentPosition == colorAdapter.getSelectedPosition()))
            res = true;
        lastClickTime = currentTime;

        return res;
    }

    /**
     * Hides or shows every editor control together: INVISIBLE when nothing is selected, VISIBLE
     * once a scheme exists again.
     */
    private void setEditorVisibility(int visibility) {
        textColorRadio.setVisibility(visibility);
        backgroundRadio.setVisibility(visibility);
        redSeekBar.setVisibility(visibility);
        greenSeekBar.setVisibility(visibility);
        blueSeekBar.setVisibility(visibility);
        redValue.setVisibility(visibility);
        greenValue.setVisibility(visibility);
        blueValue.setVisibility(visibility);
        codeEdit.setVisibility(visibility);
    }

    /**
     * Pushes the selected scheme's current half, per the radio buttons, out to the hex box and
     * sliders. Each control is written only when its value differs, because setText fires the text
     * watcher and setProgress fires seekBarListener, and both paths can lead back here. With no
     * selection or an empty list the editor is hidden; with neither radio checked nothing is
     * touched.
     */
    private void refreshEditor() {
        int selected = colorAdapter.getSelectedPosition();
        if ((colors == null) || (selected < 0) || (colors.size() == 0)) {
            setEditorVisibility(View.INVISIBLE);
            return;
        }
        int colorCode;
        ColorScheme color = colors.get(selected);
        int cursorPos;
        String oldText;

        if (textColorRadio.isChecked()) {
            colorCode = color.getFillColor();

            // update code editor
            cursorPos = codeEdit.getSelectionStart();
            // The box holds six hex digits without the '#', the form the text watcher expects.
            oldText = color.getFillHex().replace("#", "");
            if (!oldText.equals(codeEdit.getText().toString())) {
                codeEdit.setText(oldText);
                codeEdit.setSelection(cursorPos);
            }
        } else if (backgroundRadio.isChecked()) {
            colorCode = color.getStrokeColor();

            // update code editor
            cursorPos = codeEdit.getSelectionStart();
            oldText = color.getStrokeHex().replace("#", "");
            if (!oldText.equals(codeEdit.getText().toString())) {
                codeEdit.setText(oldText);
                codeEdit.setSelection(cursorPos);
            }
        } else
            return;

        // update R G B sliders
        if (Color.red(colorCode) != redSeekBar.getProgress()) {
            redSeekBar.setProgress(Color.red(colorCode));
            redValue.setText(String.valueOf(Color.red(colorCode)));
        }
        if (Color.green(colorCode) != greenSeekBar.getProgress()) {
            greenSeekBar.setProgress(Color.green(colorCode));
            greenValue.setText(String.valueOf(Color.green(colorCode)));
        }
        if (Color.blue(colorCode) != blueSeekBar.getProgress()) {
            blueSeekBar.setProgress(Color.blue(colorCode));
            blueValue.setText(String.valueOf(Color.blue(colorCode)));
        }
    }

    /**
     * Builds the working list from the note's stored colors, which hold fill and stroke hex
     * strings alternately. The loop takes two entries per scheme and stops when fewer than two
     * remain, so 5 stored strings give two schemes and the fifth is dropped. Fewer than two stored
     * strings load the built-in palette instead.
     */
    private void loadDefaultColors() {
        colors = new ArrayList<>();
        ArrayList<String> list = MainApplication.getCurrentNote().getColors();

        if ((list.size() >= 2)) {
            // stored list holds text and background colors in pairs
            for (int i = 0; list.size() >= i + 2; ) {
                ColorScheme color = new ColorScheme();
                color.setFillColor(list.get(i++));
                color.setStrokeColor(list.get(i++));
                colors.add(color);
            }
        } else {
            // Built-in palette; each pair is the text color followed by the background color.
            colors.add(new ColorScheme("#ffffff", "#006064"));
            colors.add(new ColorScheme("#ffffff", "#00838f"));
            colors.add(new ColorScheme("#000000", "#00bcd4"));
            colors.add(new ColorScheme("#000000", "#00ffff"));
            colors.add(new ColorScheme("#000000", "#80deea"));
            colors.add(new ColorScheme("#ffffff", "#004D40"));
            colors.add(new ColorScheme("#ffffff", "#00695c"));
            colors.add(new ColorScheme("#ffffff", "#008B8B"));
            colors.add(new ColorScheme("#ffffff", "#009688"));
            colors.add(new ColorScheme("#000000", "#00BFA5"));
            colors.add(new ColorScheme("#000000", "#80cbc4"));
            colors.add(new ColorScheme("#ffffff", "#1B5E20"));
            colors.add(new ColorScheme("#ffffff", "#008000"));
            colors.add(new ColorScheme("#ffffff", "#2e7d32"));
            colors.add(new ColorScheme("#000000", "#4caf50"));
            colors.add(new ColorScheme("#000000", "#00C853"));
            colors.add(new ColorScheme("#000000", "#00ff00"));
            colors.add(new ColorScheme("#000000", "#a5d6a7"));
            colors.add(new ColorScheme("#ffffff", "#33691E"));
            colors.add(new ColorScheme("#ffffff", "#558b2f"));
            colors.add(new ColorScheme("#000000", "#8bc34a"));
            colors.add(new ColorScheme("#000000", "#64DD17"));
            colors.add(new ColorScheme("#000000", "#c5e1a5"));
            colors.add(new ColorScheme("#ffffff", "#304FFE"));
            colors.add(new ColorScheme("#ffffff", "#1A237E"));
            colors.add(new ColorScheme("#ffffff", "#283593"));
            colors.add(new ColorScheme("#ffffff", "#3f51b5"));
            colors.add(new ColorScheme("#000000", "#9fa8da"));
            colors.add(new ColorScheme("#ffffff", "#000080"));
            colors.add(new ColorScheme("#ffffff", "#0000ff"));
            colors.add(new ColorScheme("#ffffff", "#2962FF"));
            colors.add(new ColorScheme("#ffffff", "#0D47A1"));
            colors.add(new ColorScheme("#ffffff", "#1565c0"));
            colors.add(new ColorScheme("#ffffff", "#2196f3"));
            colors.add(new ColorScheme("#000000", "#90caf9"));
            colors.add(new ColorScheme("#ffffff", "#01579B"));
            colors.add(new ColorScheme("#ffffff", "#0277bd"));
            colors.add(new ColorScheme("#000000", "#03a9f4"));
            colors.add(new ColorScheme("#000000", "#81d4fa"));
            colors.add(new ColorScheme("#000000", "#827717"));
            colors.add(new ColorScheme("#000000", "#9e9d24"));
            colors.add(new ColorScheme("#000000", "#cddc39"));
            colors.add(new ColorScheme("#000000", "#AEEA00"));
            colors.add(new ColorScheme("#000000", "#e6ee9c"));
            colors.add(new ColorScheme("#000000", "#F57F17"));
            colors.add(new ColorScheme("#000000", "#f9a825"));
            colors.add(new ColorScheme("#000000", "#FFD600"));
            colors.add(new ColorScheme("#000000", "#ffeb3b"));
            colors.add(new ColorScheme("#000000", "#fff59d"));
            colors.add(new ColorScheme("#000000", "#ffff00"));
            colors.add(new ColorScheme("#ffffff", "#FF6F00"));
            colors.add(new ColorScheme("#ffffff", "#ff8f00"));
            colors.add(new ColorScheme("#000000", "#ffc107"));
            colors.add(new ColorScheme("#000000", "#ffe082"));
            colors.add(new ColorScheme("#ffffff", "#E65100"));
            colors.add(new ColorScheme("#ffffff", "#ef6c00"));
            colors.add(new ColorScheme("#000000", "#ff9800"));
            colors.add(new ColorScheme("#000000", "#ffcc80"));
            colors.add(new ColorScheme("#ffffff", "#BF360C"));
            colors.add(new ColorScheme("#ffffff", "#DD2C00"));
            colors.add(new ColorScheme("#ffffff", "#d84315"));
            colors.add(new ColorScheme("#ffffff", "#ff5722"));
            colors.add(new ColorScheme("#000000", "#ffab91"));
            colors.add(new ColorScheme("#ffffff", "#800000"));
            colors.add(new ColorScheme("#ffffff", "#B71C1C"));
            colors.add(new ColorScheme("#ffffff", "#D50000"));
            colors.add(new ColorScheme("#ffffff", "#ff0000"));
            colors.add(new ColorScheme("#ffffff", "#c62828"));
            colors.add(new ColorScheme("#ffffff", "#f44336"));
            colors.add(new ColorScheme("#000000", "#ef9a9a"));
            colors.add(new ColorScheme("#ffffff", "#880E4F"));
            colors.add(new ColorScheme("#ffffff", "#ad1457"));
            colors.add(new ColorScheme("#ffffff", "#C51162"));
            colors.add(new ColorScheme("#ffffff", "#e91e63"));
            colors.add(new ColorScheme("#000000", "#f48fb1"));
            colors.add(new ColorScheme("#ffffff", "#ff00ff"));
            colors.add(new ColorScheme("#ffffff", "#AA00FF"));
            colors.add(new ColorScheme("#ffffff", "#4A148C"));
            colors.add(new ColorScheme("#ffffff", "#6a1b9a"));
            colors.add(new ColorScheme("#ffffff", "#800080"));
            colors.add(new ColorScheme("#ffffff", "#9c27b0"));
            colors.add(new ColorScheme("#000000", "#ce93d8"));
            colors.add(new ColorScheme("#ffffff", "#6200EA"));
            colors.add(new ColorScheme("#ffffff", "#311B92"));
            colors.add(new ColorScheme("#ffffff", "#4527a0"));
            colors.add(new ColorScheme("#ffffff", "#673ab7"));
            colors.add(new ColorScheme("#000000", "#b39ddb"));
            colors.add(new ColorScheme("#ffffff", "#3E2723"));
            colors.add(new ColorScheme("#ffffff", "#4e342e"));
            colors.add(new ColorScheme("#ffffff", "#795548"));
            colors.add(new ColorScheme("#000000", "#bcaaa4"));
            colors.add(new ColorScheme("#ffffff", "#212121"));
            colors.add(new ColorScheme("#ffffff", "#424242"));
            colors.add(new ColorScheme("#ffffff", "#808080"));
            colors.add(new ColorScheme("#000000", "#9e9e9e"));
            colors.add(new ColorScheme("#000000", "#c0c0c0"));
            colors.add(new ColorScheme("#000000", "#eeeeee"));
            colors.add(new ColorScheme("#ffffff", "#263238"));
            colors.add(new ColorScheme("#ffffff", "#37474f"));
            colors.add(new ColorScheme("#ffffff", "#607d8b"));
            colors.add(new ColorScheme("#000000", "#b0bec5"));
        }
    }

    /**
     * Flattens the working list back into the alternating fill, stroke form that loadDefaultColors
     * reads, so two schemes become four strings. An empty list is stored on the note as null
     * rather than as an empty list.
     */
    private void saveColors() {
        ArrayList<String> colorList = null;
        if (colors.size() > 0) {
            colorList = new ArrayList<>();
            for (Iterator<ColorScheme> it = colors.iterator(); it.hasNext(); ) {
                ColorScheme color = it.next();
                colorList.add(color.getFillHex());
                colorList.add(color.getStrokeHex());
            }
        }
        MainApplication.getCurrentNote().setColors(colorList);
    }

    /**
     * Duplicates the selected scheme right after itself and selects the copy: with item 2 selected
     * the copy goes to index 3, which becomes selected. With an empty list or no selection a
     * starter scheme is appended, index 0 is selected and the editor is shown again, since
     * deleting the last scheme hid it.
     */
    private void addColor() {
        int selected = colorAdapter.getSelectedPosition();
        ColorScheme color;

        if ((colors.size() > 0) && (selected >= 0)) {
            color = colors.get(selected);
            // A new object, so later edits to the copy do not change the original.
            color = new ColorScheme(color.getFillHex(), color.getStrokeHex());
            colors.add(++selected, color);
        } else {
            colors.add(new ColorScheme("#000000", "#80deea"));
            selected = 0;
            setEditorVisibility(View.VISIBLE);
        }
        colorAdapter.setSelectedPosition(selected);
        refreshEditor();
        colorAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the select action: prompts with Yes, No and Cancel when the list differs from the
     * note, otherwise finishes at once, which also writes the unchanged list back to the note.
     */
    private void trySaveOrExit() {
        if (hasUnsavedChanges()) {
            new ConfirmDialog(dialogSaveOnSelectId,
                    R.drawable.ic_warning,
                    R.string.dialog_title_save_modified_data,
                    0,
                    R.string.word_yes,
                    R.string.word_no,
                    R.string.word_cancel)
                    .show(getFragmentManager(), "colorNoteSelect");
        } else
            finishWithResult(true);
    }

    /**
     * Compares the working list with the note's stored strings pair by pair. A length mismatch (n
     * schemes need 2n strings) or any differing hex returns true. An empty working list, or any
     * exception raised while reading or comparing, leaves the result true, so those cases always
     * prompt.
     */
    private boolean hasUnsavedChanges() {
        boolean res = true;
        try {
            ArrayList<String> colorList = MainApplication.getCurrentNote().getColors();
            if (colors.size() > 0) {
                if (colorList.size() != colors.size() * 2)
                    return true;
                for (int i = 0; i < colors.size(); i++)
                    if (!colors.get(i).getFillHex().equals(colorList.get(i * 2)) ||
                            !colors.get(i).getStrokeHex().equals(colorList.get(i * 2 + 1)))
                        return true;
                res = false;
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Removes the selected scheme and keeps a valid selection: deleting index 4 of 5 leaves 4
     * items and moves the selection to 3, while deleting from the middle keeps the index, now on
     * the next item. Deleting the last scheme sets -1, so refreshEditor hides the editor.
     */
    private void deleteColor() {
        int selected = colorAdapter.getSelectedPosition();
        if ((selected >= 0) && (colors.size() != 0)) {
            colors.remove(selected);
            if (colors.size() > 0) {
                if (selected >= colors.size())
                    selected = colors.size() - 1;
            } else
                selected = -1;
            colorAdapter.setSelectedPosition(selected);
            refreshEditor();
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Answers from both save prompts. Yes on the select prompt saves and returns the selection;
     * Yes on the back prompt saves and finishes without setting a result here. No returns the
     * selection unsaved, or finishes CANCELED after back. Any other answer, such as Cancel,
     * matches neither branch and leaves the activity open.
     */
    @Override
    public void onChoice(int requestCode, int choice) {
        if (choice == DialogInterface.BUTTON_POSITIVE)
            switch (requestCode) {
                case dialogSaveOnSelectId:
                    finishWithResult(true);
                    break;
                case dialogSaveOnBackId:
                    saveColors();
                    finish();
                    break;
            }
        if (choice == DialogInterface.BUTTON_NEGATIVE)
            switch (requestCode) {
                case dialogSaveOnSelectId:
                    finishWithResult(false);
                    break;
                case dialogSaveOnBackId:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
            }
    }

    /**
     * Back and the close button ask before discarding edits; with nothing changed the default back
     * handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges())
            new ConfirmDialog(dialogSaveOnBackId,
                    R.drawable.ic_warning,
                    R.string.dialog_title_save_modified_data,
                    0,
                    R.string.word_yes,
                    R.string.word_no,
                    R.string.word_cancel)
                    .show(getFragmentManager(), "colorNoteSave");
        else
            super.onBackPressed();
    }

    /**
     * Builds the screen. The theme is set before setContentView so the layout inflates with it,
     * colors must exist before the adapter is built, and every editor view must be looked up
     * before the intent handling and the final refreshEditor use them.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops setup early when AppUtils reports this activity is flagged to finish.
        if (AppUtils.finishIfFlagged(this)) return;

        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        
        setContentView(R.layout.activity_color_note);
        ScrollToolbar toolbar = new ScrollToolbar(this);
        toolbar.setLargeIcon(settings.isToolbarBigIcon());
        toolbar.setButtonGlowId(menuSelectId);
        toolbar.setOnMenuItemClickListener(menuListener);
        toolbar.addButton(menuCloseId,
                R.drawable.icon_arrow_left,
                R.string.word_close,
                0);
        toolbar.appendButton(menuAddId,
                R.drawable.icon_add_plus,
                R.string.word_add);
        toolbar.appendButton(menuDeleteId,
                R.drawable.icon_delete,
                R.string.word_delete);
        toolbar.appendButton(menuSelectId,
                R.drawable.icon_check,
                R.string.text_color_note_select_color);
        LinearLayout tbv = findViewById(R.id.LinearLayoutMain);
        toolbar.attachTo(this, tbv, settings.isToolbarPosition());

        // -1 stands for no selection, as in the adapter.
        int currentSelectedPos = -1;
        // After recreation the restored list keeps unsaved edits; the cast relies on
        // onSaveInstanceState storing an ArrayList of ColorScheme under colorsKey.
        if (savedInstanceState != null)
            colors = (ArrayList<ColorScheme>) savedInstanceState.getSerializable(colorsKey);
        else
            loadDefaultColors();
        ListView colorsList = findViewById(R.id.listViewColorNote);

        colorAdapter = new ColorNoteListAdapter(this, android.R.id.list, colors);

        colorsList.setAdapter(colorAdapter);
        colorsList.setDivider(AppCompatResources.getDrawable(this,
                !settings.isLightTheme() ? R.color.lv_DividerColor_Dark : R.color.lv_DividerColor));
        colorsList.setDividerHeight(1);
        colorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The first tap selects; a quick second tap on the same item acts like the select
                // button.
                if (isDoubleTap(position))
                    trySaveOrExit();
                else {
                    colorAdapter.setSelectedPosition(position);
                    refreshEditor();
                    colorAdapter.notifyDataSetChanged();
                }
            }
        });

        textColorRadio = findViewById(R.id.rbTextColor);
        // Switching halves only reloads the box and sliders from the other color; nothing is
        // written.
        textColorRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshEditor();
            }
        });

        backgroundRadio = findViewById(R.id.rbBackground);
        backgroundRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshEditor();
            }
        });

        redSeekBar = findViewById(R.id.seekBarR);
        greenSeekBar = findViewById(R.id.seekBarG);
        blueSeekBar = findViewById(R.id.seekBarB);
        redValue = findViewById(R.id.tvColorR);
        greenValue = findViewById(R.id.tvColorG);
        blueValue = findViewById(R.id.tvColorB);
        codeEdit = findViewById(R.id.etTextCode);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Only a complete six-character entry is applied, so partial typing such as "ff88" is
            // ignored and "ff8800" is stored as "#ff8800" into the half picked by the radio
            // buttons. When refreshEditor rewrites the box this runs again, but the text then
            // equals the stored hex, so refreshEditor changes nothing and the cycle ends.
            @Override
            public void afterTextChanged(Editable editable) {
                int selected = colorAdapter.getSelectedPosition();
                if ((editable.toString().trim().length() == 6) && (selected >= 0)) {
                    ColorScheme color = colors.get(selected);
                    if (textColorRadio.isChecked())
                        color.setFillColor("#" + codeEdit.getText());
                    else if (backgroundRadio.isChecked())
                        color.setStrokeColor("#" + codeEdit.getText());
                    // -1 selects the hex path of applyColorChange, which stores the same text once
                    // more.
                    applyColorChange(-1, 0);
                    refreshEditor();
                    colorAdapter.notifyDataSetChanged();
                }
            }
        });

        redSeekBar.setOnSeekBarChangeListener(seekBarListener);
        greenSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blueSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Preselects the pair the caller passed as colorText and colorBackground, each expected as
        // seven characters like "#rrggbb". The counter starts at -1 and rises per scheme, so on a
        // match it equals that scheme's index. With no match it ends on the last index, so it is
        // reset to 0 and the pair is inserted at the top: 10 schemes and no match give selection 0
        // and 11 schemes. A missing or wrong-length extra leaves the selection at -1 here.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String colorText = "";
                String colorBackground = "";
                String resText = "";
                String resBackground = "";
                currentSelectedPos = -1;

                if ((bundle.containsKey("colorText")))
                    colorText = bundle.getString("colorText", "");
                if ((bundle.containsKey("colorBackground")))
                    colorBackground = bundle.getString("colorBackground", "");

                if ((colorText.length() == 7) && (colorBackground.length() == 7)) {
                    for (ColorScheme color : colors) {
                        currentSelectedPos++;
                        if ((color.getFillHex().equals(colorText)) &&
                                (color.getStrokeHex().equals(colorBackground))) {
                            resText = colorText;
                            resBackground = colorBackground;
                            break;
                        }
                    }
                    if ((resText.length() != 7) || (resBackground.length() != 7)) {
                        currentSelectedPos = 0;
                        colors.add(currentSelectedPos, new ColorScheme(colorText, colorBackground));
                    } else
                        colorsList.setSelection(currentSelectedPos);
                }
                colorAdapter.setSelectedPosition(currentSelectedPos);
            }
        }

        // Falls back to the first item when nothing was preselected, so the editor has a scheme to
        // show; an empty list keeps -1 and refreshEditor hides the editor.
        if (colors.size() > 0) {
            setEditorVisibility(View.VISIBLE);
            if (colorAdapter.getSelectedPosition() < 0)
                colorAdapter.setSelectedPosition(0);
        }

        refreshEditor();
    }

    /**
     * Runs after onCreate, so the selection saved before recreation overrides any selection made
     * from the intent; without the key the onCreate choice stands.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("lvSelectedPosition"))
            colorAdapter.setSelectedPosition(savedInstanceState.getInt("lvSelectedPosition"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Stores the selection only when there is one, plus the whole working list so unsaved edits
     * survive recreation; the list's entries must be serializable for the bundle to be written
     * out.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        int selected = colorAdapter.getSelectedPosition();
        if (selected >= 0)
            outState.putInt("lvSelectedPosition", selected);
        outState.putSerializable(colorsKey, colors);
        super.onSaveInstanceState(outState);
    }

}
