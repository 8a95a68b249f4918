/*
 * Runs when a note widget is set up. It makes sure the note tree is loaded, asking for a password
 * through PasswordDialog when needed, and lets the user search it by title and/or content.
 * NoteListAdapter previews the chosen text color, size and background on the matching rows. Add
 * saves the picked note and style for the widget id in one private SharedPreferences file, redraws
 * the widget and returns RESULT_OK; any other way out leaves RESULT_CANCELED. The static helpers
 * read and write that file by key prefix plus widget id, and updateWidgets refreshes stored titles
 * after notes change.
 */
package ru.mitabex.mytreenotes.widgets.widgetNote;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.ui.dialog.PasswordDialog;

public class WidgetNoteConfigureActivity extends Activity implements PasswordDialog.PasswordListener {

    private final AppPreferences settings = MainApplication.getDataStore();

    /**
     * 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so it counts as no widget until the
     * launching intent supplies an id.
     */
    private int widgetId = 0;
    /**
     * Row tapped in the results, or -1 until one is tapped; Add does nothing while it is -1.
     */
    private int selectedPosition = -1;

    private EditText searchField;

    private String textColor;
    /**
     * Holds the spinner's color without the alpha; buildBackgroundColor adds that from
     * transparency.
     */
    private String backgroundColor;

    /**
     * Percentage from the transparency spinner, its position times 10; the third entry gives 20.
     */
    private int transparency;
    private CheckBox titleCheckBox;
    private CheckBox contentCheckBox;
    /**
     * Captured at each search so the recursive collectMatches reads them, and the lowercased
     * query, from fields.
     */
    private boolean searchInTitle;
    private boolean searchInContent;

    private TextView transparencyLabel;
    private Spinner transparencySpinner;

    private NoteListAdapter noteAdapter;
    /**
     * The same list object is handed to NoteListAdapter, so clearing and refilling it here changes
     * what the list shows after notifyDataSetChanged.
     */
    private final List<MyNote> foundNotes = new ArrayList<>();

    private String textSize;
    private String searchText;
    /**
     * Index in the mode spinner, saved as mode_ plus the widget id and read back by getMode.
     */
    private int mode;

    /**
     * Returns the saved index, or 0 for a widget never configured.
     */
    static int getMode(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", Context.MODE_PRIVATE);
        return prefs.getInt("mode_" + widgetId, 0);
    }

    /**
     * Removes the note id and title entries for one widget id and applies the change.
     */
    static void clearWidgetPrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", Context.MODE_PRIVATE).edit();
        prefs.remove("id_" + appWidgetId);
        prefs.remove("title_" + appWidgetId);
        prefs.apply();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated views use it.
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);

        // Set first so that leaving before Add reports a cancelled setup to the widget host. This
        // covers an invalid id, a failed load, a cancelled password or going back.
        setResult(RESULT_CANCELED);

        // Both color spinners offer these colors. The last entry must stay the transparent value:
        // ColorSpinnerAdapter labels the final row, the background listener hides the transparency
        // controls for it, and buildBackgroundColor returns it unchanged.
        String[] colorsValues = {
                "#000000", "#FFFFFF", "#006064", "#00838f", "#00bcd4",
                "#00ffff", "#80deea", "#004D40", "#00695c", "#008B8B", "#009688", "#00BFA5", "#80cbc4",
                "#1B5E20", "#008000", "#2e7d32", "#4caf50", "#00C853", "#00ff00", "#a5d6a7",
                "#33691E", "#558b2f", "#8bc34a", "#64DD17", "#c5e1a5",
                "#304FFE", "#1A237E", "#283593", "#3f51b5", "#9fa8da",
                "#000080", "#0000ff", "#2962FF", "#0D47A1", "#1565c0", "#2196f3", "#90caf9",
                "#01579B", "#0277bd", "#03a9f4", "#81d4fa", "#827717",
                "#9e9d24", "#cddc39", "#AEEA00", "#e6ee9c", "#F57F17", "#f9a825",
                "#FFD600", "#ffeb3b", "#fff59d", "#ffff00", "#FF6F00", "#ff8f00",
                "#ffc107", "#ffe082", "#E65100", "#ef6c00", "#ff9800", "#ffcc80",
                "#BF360C", "#DD2C00", "#d84315", "#ff5722", "#ffab91", "#800000",
                "#B71C1C", "#D50000", "#ff0000", "#c62828", "#f44336", "#ef9a9a",
                "#880E4F", "#ad1457", "#C51162", "#e91e63", "#f48fb1", "#ff00ff",
                "#AA00FF", "#4A148C", "#6a1b9a", "#800080", "#9c27b0", "#ce93d8",
                "#6200EA", "#311B92", "#4527a0", "#673ab7", "#b39ddb",
                "#3E2723", "#4e342e", "#795548", "#bcaaa4",
                "#212121", "#424242", "#808080", "#9e9e9e", "#c0c0c0", "#eeeeee",
                "#263238", "#37474f", "#607d8b", "#b0bec5",
                "#00000000",
        };

        setContentView(R.layout.widget_note_configure);

        searchField = findViewById(R.id.editTextFind);
        // The keyboard's search action runs the same search as the find button; other actions are
        // left unhandled.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });

        titleCheckBox = findViewById(R.id.checkBoxTitle);
        contentCheckBox = findViewById(R.id.checkBoxContent);

        transparencyLabel = findViewById(R.id.textViewSpinnerTransparent);
        transparencySpinner = findViewById(R.id.spinnerTransparent);

        Spinner textColorSpinner = findViewById(R.id.spinnerTextColor);
        textColorSpinner.setAdapter(new ColorSpinnerAdapter(this, colorsValues));
        // Position 1 holds "#FFFFFF", the same as the initial textColor set below.
        textColorSpinner.setSelection(1);
        textColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The adapter's item is the color string itself.
                textColor = parent.getItemAtPosition(pos).toString();
                noteAdapter.setTextColor(textColor);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner backgroundSpinner = findViewById(R.id.spinnerBackground);
        backgroundSpinner.setAdapter(new ColorSpinnerAdapter(this, colorsValues));
        // Starts on the final, transparent entry, matching the initial backgroundColor.
        backgroundSpinner.setSelection(backgroundSpinner.getCount() - 1);
        backgroundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int visibility = View.VISIBLE;
                // A fully transparent background has no alpha to adjust, so the transparency
                // controls are hidden; INVISIBLE keeps their space in the layout.
                if (pos == colorsValues.length - 1) { //прозрачный
                    visibility = View.INVISIBLE;
                }
                transparencyLabel.setVisibility(visibility);
                transparencySpinner.setVisibility(visibility);
                backgroundColor = parent.getItemAtPosition(pos).toString();
                // The preview gets the color with the current transparency folded in as alpha.
                noteAdapter.setBackgroundColor(buildBackgroundColor());
                noteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner textSizeSpinner = findViewById(R.id.spinnerTextSize);
        ArrayAdapter<String> textSizeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.listValues));
        textSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textSizeSpinner.setAdapter(textSizeAdapter);
        // Entry 6 of listValues becomes the starting size; each entry must parse as an integer for
        // NoteListAdapter.setTextSize.
        textSizeSpinner.setSelection(6);
        textSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                textSize = parent.getItemAtPosition(pos).toString();
                noteAdapter.setTextSize(textSize);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> transparencyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.PercentStep10_Names));
        transparencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transparencySpinner.setAdapter(transparencyAdapter);
        transparencySpinner.setSelection(2);
        transparencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                transparency = pos * 10;
                noteAdapter.setBackgroundColor(buildBackgroundColor());
                noteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner modeSpinner = findViewById(R.id.spinnerMode);
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.modeNames));
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setSelection(2);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mode = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Starting values let the preview adapter be set up before any spinner reports a
        // selection.
        textColor = "#FFFFFF";
        backgroundColor = "#00000000"; //прозрачный цвет
        textSize = textSizeSpinner.getSelectedItem().toString();
        mode = 2;
        transparency = 2;

        ListView result = findViewById(R.id.listView);
        // foundNotes is empty here, so the adapter starts with no selected row.
        noteAdapter = new NoteListAdapter(this, foundNotes);
        noteAdapter.setTextColor(textColor);
        noteAdapter.setBackgroundColor(buildBackgroundColor());
        noteAdapter.setTextSize(textSize);
        result.setAdapter(noteAdapter);

        // A tap both remembers the row for Add and highlights it in the preview.
        result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                noteAdapter.setSelectedIndex(selectedPosition);
                noteAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.imageButtonFind).setOnClickListener(findClickListener);
        findViewById(R.id.buttonAdd).setOnClickListener(addClickListener);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, widgetId keeps 0, so the check below ends the activity.
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Prefills the search with the title stored for this widget, or with an empty string when
        // no note was saved for it.
        String text = WidgetNoteConfigureActivity.getWidgetTitle(this, widgetId);
        if (text != null) {
            searchField.setText(text);
        }

        // Nothing is loaded when MainApplication already holds a root note. A password kept in
        // AppUtils.lastTitle, or no database file at all, lets loading go ahead without the
        // dialog.
        if (MainApplication.getCurrentNote() == null) {
            if ((AppUtils.lastTitle != null) || (!NoteStorage.getInstance().hasDatabaseFile())) {
                handleLoadResult();
            } else {
                showPasswordDialog();
            }
        }
    }

    /**
     * Prefixes the color with alpha = 255 − transparency·255/100 in integer math. Transparency 20
     * gives 255 − 51 = 204, hex "cc", so "#00838f" becomes "#CC00838F"; transparency 0 gives "ff",
     * fully opaque. The transparent value and any failure return the color unchanged.
     */
    private String buildBackgroundColor() {
        String result = backgroundColor;
        if (!result.equals("#00000000")) {
            try {
                int alpha = 255 - ((transparency * 255) / 100);
                String alphaHex = "#";
                if (alpha < 10) {
                    alphaHex = alphaHex + "0";
                }
                alphaHex = alphaHex + Integer.toHexString(alpha);
                result = backgroundColor.replace("#", alphaHex).toUpperCase();
            } catch (Exception e) {
                result = backgroundColor;
            }
        }
        return result;
    }

    /**
     * The password is kept in AppUtils.lastTitle, so later runs of onCreate load without the
     * dialog.
     */
    @Override
    public void onPasswordEntered(String password) {
        AppUtils.lastTitle = password;
        handleLoadResult();
    }

    @Override
    public void onPasswordCancelled() {
        finish();
    }

    /**
     * Loads the database into a fresh root note. Only on OK is that note published through
     * MainApplication for search; each failure shows its toast and closes the activity.
     */
    private void handleLoadResult() {
        MyNote dummyNote = new MyNote(null);
        NoteStorage.StorageStatus loadResult = NoteStorage.getInstance().loadDatabase(dummyNote);
        switch (loadResult) {
            case OK:
                MainApplication.setSearchText(AppUtils.lastTitle);
                MainApplication.setCurrentNote(dummyNote);
                break;
            case FILE_NOT_FOUND:
                Toast toast1 = Toast.makeText(this, R.string.toast_text_file_not_found, Toast.LENGTH_SHORT);
                toast1.show();
                break;
            case WRONG_PASSWORD:
                // Clearing the stored password makes the next opening ask again instead of
                // retrying the same one.
                AppUtils.lastTitle = null;
                Toast toast2 = Toast.makeText(this, R.string.toast_text_wrong_password, Toast.LENGTH_SHORT);
                toast2.show();
                break;
            case DECRYPT_ERROR:
                Toast toast3 = Toast.makeText(this, R.string.toast_text_database_decrypt_error, Toast.LENGTH_SHORT);
                toast3.show();
                break;
            case DATABASE_VERSION_NEWER:
                Toast toast4 = Toast.makeText(this, R.string.dialog_install_new_version, Toast.LENGTH_SHORT);
                toast4.show();
                break;
            default:
                Toast toast = Toast.makeText(this, R.string.toast_text_database_corrupted, Toast.LENGTH_SHORT);
                toast.show();
                break;
        }
        if (loadResult != NoteStorage.StorageStatus.OK) {
            finish();
        }
    }

    private void showPasswordDialog() {
        PasswordDialog dlg = new PasswordDialog();
        dlg.show(getFragmentManager(), "dialogenterpassword");
    }


    /**
     * Needs a loaded root, at least one checked box and non-empty text; otherwise it returns and
     * keeps the old results. When it runs, it clears the selection and results, walks the whole
     * tree and redraws.
     */
    private void search() {
        MyNote rootNote = MainApplication.getCurrentNote();
        if (rootNote == null) return;

        searchInTitle = titleCheckBox.isChecked();
        searchInContent = contentCheckBox.isChecked();

        if ((!searchInTitle) && (!searchInContent)) return;

        searchText = searchField.getText().toString().toLowerCase();

        if (searchText.isEmpty()) return;

        // Old indices no longer apply to the new results, so the selection is dropped here and in
        // the adapter below.
        selectedPosition = -1;
        foundNotes.clear();
        collectMatches(rootNote);

        if (foundNotes.size() == 0) {
            Toast toast = Toast.makeText(this, R.string.toast_text_not_found, Toast.LENGTH_LONG);
            toast.show();
        }

        noteAdapter.setSelectedIndex(-1);
        noteAdapter.notifyDataSetChanged();
    }


    /**
     * Walks depth-first, the given note before its children. The else-if adds a note at most once
     * even when title and content both match. For example, query "buy" matches title "Buy milk"
     * because both sides are lowercased.
     */
    private void collectMatches(MyNote note) {
        if (searchInTitle && note.getShortTitle().toLowerCase().contains(searchText)) {
            foundNotes.add(note);
        } else if (searchInContent && note.getValue().toLowerCase().contains(searchText)) {
            foundNotes.add(note);
        }
        for (MyNote child : note.getChildren()) {
            collectMatches(child);
        }
    }

    private final View.OnClickListener findClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            search();
        }
    };

    /**
     * Acts only when a row has been tapped. It saves the note and style for this widget before
     * redrawing it, then hands the widget id back with RESULT_OK.
     */
    private final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = WidgetNoteConfigureActivity.this;

            if (foundNotes.size() != 0) {
                if (selectedPosition >= 0){
                    WidgetNoteConfigureActivity.saveWidgetNote(context, widgetId, foundNotes.get(selectedPosition));
                    // The background is stored with its alpha already folded in.
                    saveWidgetSettings(context, widgetId, textSize, textColor, buildBackgroundColor(), mode);
                    WidgetNote.updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    setResult(RESULT_OK, resultValue);
                    finish();
                }
            }
        }
    };

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    private static void saveWidgetSettings(Context context, int appWidgetId, String textSize, String textColor, String backgroundColor, int mode) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", Context.MODE_PRIVATE).edit();
        prefs.putString("text_size_" + appWidgetId, textSize);
        prefs.putString("text_color_" + appWidgetId, textColor);
        prefs.putString("background_color_" + appWidgetId, backgroundColor);
        prefs.putInt("mode_" + appWidgetId, mode);
        prefs.apply();
    }

    /**
     * The stored title is shown again as the search text when this widget is reconfigured.
     */
    public static void saveWidgetNote(Context context, int appWidgetId, MyNote note) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", Context.MODE_PRIVATE).edit();
        prefs.putString("id_" + appWidgetId, note.getId());
        prefs.putString("title_" + appWidgetId, note.getShortTitle());
        prefs.apply();
    }

    /**
     * For each placed widget, finds the notes whose id equals the one stored for it, rewrites its
     * id and title, and records its id once. Only when some widget matched is a single
     * ACTION_APPWIDGET_UPDATE broadcast sent to WidgetNote with those ids.
     */
    public static void updateWidgets(Context context, List<MyNote> notes) {
        List<Integer> idList = new ArrayList<>();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName name = new ComponentName("ru.mitabex.mytreenotes", "ru.mitabex.mytreenotes.widgets.widgetNote.WidgetNote");
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(name);
        if (appWidgetIds.length > 0) {
            for (int appWidgetId : appWidgetIds) {
                String noteId = getWidgetNoteId(context, appWidgetId);
                for (MyNote note : notes) {
                    if (note.getId().equals(noteId)) {
                        WidgetNoteConfigureActivity.saveWidgetNote(context, appWidgetId, note);
                        if (!idList.contains(appWidgetId)) {
                            idList.add(appWidgetId);
                        }
                    }
                }
            }
            if (idList.size() > 0) {
                // Copies the Integer list into the int array the broadcast extra needs.
                int[] ids = new int[idList.size()];
                for (int i = 0; i < idList.size(); i++) {
                    ids[i] = idList.get(i);
                }
                Intent intent = new Intent(context, WidgetNote.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Returns the stored title, else the id when only the id exists, else an empty string; it
     * never returns null.
     */
    static String getWidgetTitle(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", Context.MODE_PRIVATE);
        String id = prefs.getString("id_" + appWidgetId, null);
        String title = prefs.getString("title_" + appWidgetId, null);
        if (id != null) {
            return (title == null) ? id : title;
        }
        return "";
    }

    static String getWidgetNoteId(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", Context.MODE_PRIVATE);
        return prefs.getString("id_" + appWidgetId, "");
    }

    /**
     * This and the getters below return their default when the key was never written for the
     * widget.
     */
    static String getWidgetTextSize(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", Context.MODE_PRIVATE);
        return prefs.getString("text_size_" + appWidgetId, "10");
    }

    static String getWidgetTextColor(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", Context.MODE_PRIVATE);
        return prefs.getString("text_color_" + appWidgetId, "#000000");
    }

    static String getWidgetBackgroundColor(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", Context.MODE_PRIVATE);
        return prefs.getString("background_color_" + appWidgetId, "#00000000");
    }

    static boolean isEditMode(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ru.mitabex.mytreenotes.widgets.widgetNote", Context.MODE_PRIVATE);
        return prefs.getBoolean("edit_note_" + appWidgetId, false);
    }
}
