/*
 * Lets the user pick an icon and its color for a note, and edit the icon color palette kept on the
 * application's root note. Icons come from IconGridAdapter, narrowed by two radio groups that act
 * as one filter; the color can come from the palette grid, the RGB seek bars or the hex field. All
 * three color inputs go through updateColor, which keeps currentColor, the selected palette entry,
 * the other inputs and the preview in step. The palette is written through DataStore from the save
 * menu item or from the dialog shown on back, and save returns the icon and color as result
 * extras. onCreate fills icon and color from saved instance state first, then intent extras, then
 * stored preferences, then fallbacks, and onPause writes the filter, icon, color and tab back to
 * preferences.
 */
package ru.mitabex.mytreenotes;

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
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.mitabex.mytreenotes.widget.ActionToolbar;

/**
 * Menu item ids used throughout are 1000 (close), 1020 (add color), 1030 (delete color) and 1040
 * (save), as registered on the ActionToolbar in onCreate.
 */
public class IconNoteActivity extends AppCompatActivity
{
    /**
     * Shows currentIcon drawn in currentColor; redrawn by refreshPreview after every icon or color
     * change.
     */
    private ImageView iconPreview;
    /**
     * Holds the current color without its leading '#', so it shows six hex digits when
     * currentColor is "#RRGGBB".
     */
    private EditText hexCodeField;
    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;
    /**
     * Each label mirrors its seek bar's progress and is updated for both user drags and
     * programmatic setProgress calls.
     */
    private TextView redValueText;
    private TextView greenValueText;
    private TextView blueValueText;

    /**
     * Palette shown in colorGrid; it may hold duplicates, which are dropped only by
     * uniqueColorList when comparing or saving.
     */
    private ArrayList<String> colorList;
    private GridView colorGrid;
    /**
     * Tracks the selected palette index, with -1 meaning nothing is selected; updateColor writes
     * edits back only when it is 0 or more.
     */
    private ColorGridAdapter colorAdapter;
    /**
     * Color string in "#RRGGBB" form; updateColor strips the first character for the hex field and
     * passes the whole string to Color.parseColor.
     */
    private String currentColor;
    /**
     * Icon name passed to IconRenderer and returned as the "iconName" result extra.
     */
    private String currentIcon;
    private IconGridAdapter iconAdapter;
    /**
     * Set while one filter group clears the other or while saved checks are restored, so the radio
     * listeners ignore the change events this causes.
     */
    private boolean updatingChecks = false;

    /**
     * Handles the toolbar items; returns true for the four known ids and false otherwise so the
     * click is reported as unhandled.
     */
    private final ActionToolbar.MenuClickListener menuClickListener = new ActionToolbar.MenuClickListener()
                                                        {
                                                            @Override
                                                            public boolean onMenuItemClick(MenuItem item)
                                                            {
                                                                switch(item.getItemId())
                                                                     {
                                                                         // Save: returns at once when nothing changed,
                                                                         // otherwise only after saveNote succeeds, so a
                                                                         // failed save keeps the activity open with its error
                                                                         // toast.
                                                                         case 1040:

                                                                             if (!IconNoteActivity.this.hasUnsavedChanges() || IconNoteActivity.this.saveNote())
                                                                             {
                                                                                 Intent resultIntent = new Intent();
                                                                                 resultIntent.putExtra("iconName", IconNoteActivity.this.currentIcon);
                                                                                 resultIntent.putExtra("iconColor", IconNoteActivity.this.currentColor);
                                                                                 // -1 is Activity.RESULT_OK; the caller reads the
                                                                                 // chosen icon and color from the two extras.
                                                                                 IconNoteActivity.this.setResult(-1, resultIntent);
                                                                                 IconNoteActivity.this.finish();
                                                                             }
                                                                             break;

                                                                         case 1020:

                                                                             // Adds a new entry with the default color at the end
                                                                             // of the palette, then selects it, scrolls to it and
                                                                             // loads it into the inputs. With the 73 default
                                                                             // colors the new entry gets index 73.
                                                                             IconNoteActivity.this.colorList.add("#008B8B");
                                                                             int mIndex = IconNoteActivity.this.colorList.size() - 1;
                                                                             IconNoteActivity.this.colorAdapter.setSelectedPosition(mIndex);
                                                                             IconNoteActivity.this.colorAdapter.notifyDataSetChanged();
                                                                             IconNoteActivity.this.scrollToColor(mIndex);
                                                                             // Mode 1 means the color came from the palette, so
                                                                             // updateColor does not write it back into colorList.
                                                                             IconNoteActivity.this.updateColor((String)IconNoteActivity.this.colorList.get(mIndex), 1);
                                                                             break;

                                                                         case 1030:

                                                                             // Delete acts only when a palette entry is selected;
                                                                             // afterwards the first entry becomes selected.
                                                                             if (IconNoteActivity.this.colorAdapter.getSelectedPosition() > -1)
                                                                             {
                                                                                 IconNoteActivity.this.colorList.remove(IconNoteActivity.this.colorAdapter.getSelectedPosition());

                                                                                 if (IconNoteActivity.this.colorList.size() > 0)
                                                                                 {
                                                                                     IconNoteActivity.this.colorAdapter.setSelectedPosition(0);
                                                                                     IconNoteActivity.this.colorAdapter.notifyDataSetChanged();
                                                                                     IconNoteActivity.this.scrollToColor(0);
                                                                                     IconNoteActivity.this.updateColor((String)IconNoteActivity.this.colorList.get(0), 1);
                                                                                 }
                                                                                 else
                                                                                 {
                                                                                     // Empty palette: selection is cleared and the inputs
                                                                                     // fall back to the default color, which is not added
                                                                                     // to the list.
                                                                                     IconNoteActivity.this.colorAdapter.setSelectedPosition(-1);
                                                                                     IconNoteActivity.this.colorAdapter.notifyDataSetChanged();
                                                                                     IconNoteActivity.this.updateColor("#008B8B", 1);
                                                                                 }
                                                                             }
                                                                             break;

                                                                         case 1000:

                                                                             // Close goes through onBackPressed so it gets the
                                                                             // same unsaved-changes prompt as the hardware back
                                                                             // key.
                                                                             IconNoteActivity.this.onBackPressed();
                                                                             break;

                                                                         default:

                                                                             return false;
                                                                     }
                                                                return true;
                                                            }
                                                        };

    private ActionToolbar menuBar;
    private RadioGroup filterGroup;
    private RadioGroup filterGroup2;
    private TabHost tabHost;

    // режим вызова активити
    private String launchMode;

    /**
     * Posts setSelection to the grid's message queue so it runs after the current callback, once
     * the grid has handled the adapter change made just before.
     */
    private void scrollToColor(final int paramColorIndex)
    {
        colorGrid.post( new Runnable()
        {
            @Override
            public void run() { colorGrid.setSelection(paramColorIndex); }
        });
    }

    /**
     * Shared by the three RGB seek bars; each bar is told apart by its view id.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar paramSeekBar, int paramProgressValue, boolean paramFromUser)
        {
            // Labels are updated for every change, including the programmatic setProgress calls
            // made by updateColor.
            switch (paramSeekBar.getId())
            {
                case R.id.seekBarB:

                    blueValueText.setText(String.valueOf(paramProgressValue));
                    break;

                case R.id.seekBarG:

                    greenValueText.setText(String.valueOf(paramProgressValue));
                    break;

                case R.id.seekBarR:

                    redValueText.setText(String.valueOf(paramProgressValue));
            }

            // Only user drags rebuild the color; setProgress from updateColor arrives with
            // fromUser false, which keeps the two from calling each other in a loop.
            if (paramFromUser)
            {
                // Starts from the current color so the two channels not being dragged keep their
                // values.
                int mColor = Color.parseColor(IconNoteActivity.this.currentColor);

                switch (paramSeekBar.getId())
                {
                    case R.id.seekBarR:

                        mColor = Color.rgb(paramProgressValue, Color.green(mColor), Color.blue(mColor));
                        break;

                    case R.id.seekBarG:

                        mColor = Color.rgb(Color.red(mColor), paramProgressValue, Color.blue(mColor));
                        break;

                    case R.id.seekBarB:

                        mColor = Color.rgb(Color.red(mColor), Color.green(mColor), paramProgressValue);
                }

                // Masks off alpha and formats six uppercase hex digits; e.g. red dragged to 255
                // with green and blue at 139 gives "#FF8B8B". Mode 2 leaves the seek bars alone
                // while they are being dragged.
                IconNoteActivity.this.updateColor(String.format("#%06X", Integer.valueOf(mColor & 0xFFFFFF)), 2);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar paramSeekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar paramSeekBar) { }
    };

    /**
     * Maps each radio button to the category index IconGridAdapter.setEntries takes; an id that
     * matches no case, such as -1 from a cleared group, changes nothing.
     */
    private void applyFilter(int paramButtonId)
    {
        switch (paramButtonId)
        {
            case R.id.radioButtonAll:

                iconAdapter.setEntries(0);
                break;

            case R.id.radioButtonBuilding:

                iconAdapter.setEntries(1);
                break;

            case R.id.radioButtonBusiness:

                iconAdapter.setEntries(2);
                break;

            case R.id.radioButtonFood:

                iconAdapter.setEntries(4);
                break;

            case R.id.radioButtonTransport:

                iconAdapter.setEntries(12);
                break;

            case R.id.radioButtonNature:

                iconAdapter.setEntries(6);
                break;

            case R.id.radioButtonPeople:

                iconAdapter.setEntries(7);
                break;

            case R.id.radioButtonSport:

                iconAdapter.setEntries(8);
                break;

            case R.id.radioButtonIT:

                iconAdapter.setEntries(5);
                break;

            case R.id.radioButtonSymbol:

                iconAdapter.setEntries(9);
                break;

            case R.id.radioButtonTechnic:

                iconAdapter.setEntries(10);
                break;

            case R.id.radioButtonTools:

                iconAdapter.setEntries(11);
                break;

            case R.id.radioButtonCreature:

                iconAdapter.setEntries(3);
                break;

            case R.id.radioButtonUsed:

                iconAdapter.setEntries(13);
        }
    }

    /**
     * Central color setter. The mode names the input the color came from, and that input is
     * skipped: 1 palette, 2 seek bars, 3 hex field. E.g. mode 2 updates the palette entry, the hex
     * field and the preview but does not move the seek bars.
     */
    private void updateColor(String paramColorCode, int paramMode)
    {
        currentColor = paramColorCode;

        // For input from seek bars or the hex field, the selected palette entry is overwritten, so
        // editing changes that palette color in place.
        if (paramMode != 1)
        {
            int mIndex = colorAdapter.getSelectedPosition();

            if (mIndex >= 0)
            {
                colorList.set(mIndex, currentColor);
                colorAdapter.notifyDataSetChanged();
            }
        }

        if (paramMode != 2)
        {
            // Setting progress fires seekBarListener with fromUser false, which only refreshes the
            // value labels.
            int mColor = Color.parseColor(currentColor);
            redSeekBar.setProgress(Color.red(mColor));
            greenSeekBar.setProgress(Color.green(mColor));
            blueSeekBar.setProgress(Color.blue(mColor));
        }

        if (paramMode != 3) {
            // This setText fires the hex field's watcher, which then finds currentColor already
            // equal and does not call back here.
            hexCodeField.setText(currentColor.substring(1));
        }
        refreshPreview();
    }

    /**
     * Compares the deduplicated palette with the colors stored on the root note, element by
     * element and in order. E.g. palette [A, B, A] becomes [A, B], which matches a stored [A, B],
     * so the result is false.
     */
    private boolean hasUnsavedChanges()
    {
        boolean flag;

        try
        {
            ArrayList<String> fullIconList = MainApplication.getInstance().getRootNote().getIconColors();
            ArrayList<String> uniqueList = IconNoteActivity.this.uniqueColorList();

            // An empty palette always counts as changed, which makes the save path write an empty
            // list.
            if (uniqueList.size() > 0)
            {
                if (fullIconList.size() == uniqueList.size())
                {
                    boolean listsMismatch;
                    listsMismatch = false;

                    for (int i = 0; i < uniqueList.size(); i++)
                    {
                        // Stops at the first differing position; a true value reaching flag means
                        // some position differs.
                        listsMismatch = !((String)uniqueList.get(i)).equals(fullIconList.get(i));

                        if (listsMismatch) {
                            break;
                        }
                    }

                    flag = listsMismatch;
                }
                else
                {
                    flag = true;
                }
            }
            else
            {
                flag = true;
            }
        }
        catch (Exception ex)
        {
            // Any failure while reading the stored colors is treated as unsaved, so the save path
            // or the prompt is offered rather than skipped.
            flag = true;
        }

        return flag;
    }

    /**
     * Used by the confirm dialog's Yes button: writes the palette through saveNote, then finishes
     * the activity.
     */
    private void saveAndClose()
    {
        saveNote();
        finish();
    }

    private void discardAndClose()
    {
        // 0 is Activity.RESULT_CANCELED, so the caller gets no icon or color extras.
        setResult(0);
        finish();
    }

    /**
     * Drawable is rebuilt from both currentIcon and currentColor, so it is called after a change
     * to either.
     */
    private void refreshPreview()
    {
        iconPreview.setImageDrawable(IconRenderer.getIconDrawable(this, currentIcon, currentColor));
    }

    // сохраняем палитру; при ошибке восстанавливаем прежнее состояние заметки
    private boolean saveNote()
    {
        // Takes a copy of the root note before changing it so that a failed save can put the note
        // back as it was.
        MyNote mFrontNote = MainApplication.getInstance().getRootNote();
        MyNote mBackNote = MyNote.copyOf(mFrontNote);

        // Only the deduplicated palette is stored, so duplicate entries in the grid are not
        // persisted.
        mFrontNote.setIconColors(IconNoteActivity.this.uniqueColorList());

        // Saves the whole application data set, not just this note.
        boolean mResult = DataStore.getInstance().save(MainApplication.getInstance());

        if (!mResult)
        {
            // Restore is skipped when no copy could be made, in which case the new colors stay on
            // the in-memory note after a failed save.
            if (mBackNote != null)
                MyNote.restore(mFrontNote, mBackNote);

            Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
        }

        // The backup is disposed of on success and on failure alike.
        if (mBackNote != null) {
            mBackNote.dispose();
        }
        return mResult;
    }

    /**
     * Keeps the first occurrence of each color and the original order; e.g. [A, B, A, C] gives [A,
     * B, C]. Matching is exact string equality, so "#00bcd4" and "#00BCD4" both stay.
     */
    private ArrayList<String> uniqueColorList()
    {
        ArrayList<String> lUniqueList = new ArrayList<>();

        for (String ln: IconNoteActivity.this.colorList)
        {
            if (lUniqueList.indexOf(ln) == -1) {
                lUniqueList.add(ln);
            }
        }
        return lUniqueList;
    }

    @Override
    public void onBackPressed()
    {
        // In "IS" mode the prompt never appears and back closes at once; in other modes the dialog
        // appears only when hasUnsavedChanges reports a change.
        if (IconNoteActivity.this.hasUnsavedChanges() && !IconNoteActivity.this.launchMode.equals("IS"))
        {
            IconNoteActivity.SaveConfirmDialog.newInstance().show(getFragmentManager(), "colorNoteSave");
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * First filter group: applies the picked category and clears the second group so only one
     * button across both groups stays checked.
     */
    private final RadioGroup.OnCheckedChangeListener filterListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup paramRadioGroup, int paramButtonId)
        {
            if (!updatingChecks)
            {
                updatingChecks = true;
                applyFilter(paramButtonId);
                // clearCheck fires filterListener2 with -1; updatingChecks makes that call do
                // nothing, so the filter just applied is kept.
                IconNoteActivity.this.filterGroup2.clearCheck();
                updatingChecks = false;
            }
        }
    };

    /**
     * Second filter group: mirror image of filterListener, clearing the first group after
     * applying.
     */
    private final RadioGroup.OnCheckedChangeListener filterListener2 = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup paramRadioGroup, int paramButtonId)
        {
            if (!updatingChecks)
            {
                updatingChecks = true;
                applyFilter(paramButtonId);
                filterGroup.clearCheck();
                updatingChecks = false;
            }
        }
    };

    /**
     * Loads the palette from the root note and fills it with 73 default colors when it is empty.
     */
    private void loadDefaultColors()
    {
        colorList = MainApplication.getInstance().getRootNote().getIconColors();

        if (colorList.size() == 0)
        {
            colorList.add("#80DEEA");
            colorList.add("#00BCD4");
            colorList.add("#00B8D4");
            colorList.add("#006064");
            colorList.add("#80CBC4");
            colorList.add("#008B8B");
            colorList.add("#00BFA5");
            colorList.add("#004D40");
            colorList.add("#A5D6A7");
            colorList.add("#4CAF50");
            colorList.add("#00C853");
            colorList.add("#1B5E20");
            colorList.add("#C5E1A5");
            colorList.add("#8BC34A");
            colorList.add("#64DD17");
            colorList.add("#33691E");
            colorList.add("#E6EE9C");
            colorList.add("#CDDC39");
            colorList.add("#AEEA00");
            colorList.add("#827717");
            colorList.add("#FFF59D");
            colorList.add("#FFEB3B");
            colorList.add("#FFD600");
            colorList.add("#F57F17");
            colorList.add("#FFE082");
            colorList.add("#FFC107");
            colorList.add("#FFAB00");
            colorList.add("#FF6F00");
            colorList.add("#FFCC80");
            colorList.add("#FF9800");
            colorList.add("#FF6D00");
            colorList.add("#E65100");
            colorList.add("#FFAB91");
            colorList.add("#FF5722");
            colorList.add("#DD2C00");
            colorList.add("#BF360C");
            colorList.add("#EF9A9A");
            colorList.add("#F44336");
            colorList.add("#D50000");
            colorList.add("#B71C1C");
            colorList.add("#F48FB1");
            colorList.add("#E91E63");
            colorList.add("#C51162");
            colorList.add("#880E4F");
            colorList.add("#CE93D8");
            colorList.add("#9C27B0");
            colorList.add("#AA00FF");
            colorList.add("#4A148C");
            colorList.add("#B39DDB");
            colorList.add("#673AB7");
            colorList.add("#6200EA");
            colorList.add("#311B92");
            colorList.add("#9FA8DA");
            colorList.add("#3F51B5");
            colorList.add("#304FFE");
            colorList.add("#1A237E");
            colorList.add("#90CAF9");
            colorList.add("#2196F3");
            colorList.add("#2962FF");
            colorList.add("#0D47A1");
            colorList.add("#81D4FA");
            colorList.add("#03A9F4");
            colorList.add("#0091EA");
            colorList.add("#01579B");
            colorList.add("#BCAAA4");
            colorList.add("#795548");
            colorList.add("#3E2723");
            colorList.add("#EEEEEE");
            colorList.add("#9E9E9E");
            colorList.add("#212121");
            colorList.add("#B0BEC5");
            colorList.add("#607D8B");
            colorList.add("#263238");
        }
    }

    /**
     * Builds the screen and resolves the icon, color, tabs and filter. The steps below depend on
     * one another: icon and color are filled by earlier sources first, and later sources only fill
     * what is still null.
     */
    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme is set before setContentView so the inflated views use it; "1" selects the
        // dark theme and any other value the light one.
        if (mPrefs.getString("pref_key_theme", "0").equals("1")) {
            setTheme(R.style.MyThemeDark);
        }
        else {
            setTheme(R.style.MyThemeLight);
        }
        setContentView(R.layout.activity_icon_note);

        // восстановим текущий цвет, значок и цветовую палитру
        if (paramBundle != null)
        {
            // After a recreation the saved icon, color and palette are used and loadDefaultColors
            // is skipped, so unsaved palette edits survive.
            currentColor = paramBundle.getString("currentColor");
            currentIcon = paramBundle.getString("currentIcon");
            colorList = (ArrayList<String>)paramBundle.getSerializable("listIconColors");
        }
        else
        {
            loadDefaultColors();
        }
        GridView gridView = (GridView)findViewById(R.id.gridViewIconNote);
        iconAdapter = new IconGridAdapter(this, "#008B8B");
        gridView.setAdapter(iconAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramItemIndex, long paramItemId)
            {
                // Choosing an icon changes only currentIcon and the preview; the color inputs are
                // untouched.
                currentIcon = iconAdapter.getIconName(paramItemIndex);
                IconNoteActivity.this.refreshPreview();
            }
        });
        colorGrid = (GridView)findViewById(R.id.gridViewIconColor);
        colorAdapter = new ColorGridAdapter(this, colorList);
        colorGrid.setAdapter(colorAdapter);

        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramItemIndex, long paramItemId)
            {
                // Selection is set before updateColor so that later edits from seek bars or the
                // hex field write into this entry.
                colorAdapter.setSelectedPosition(paramItemIndex);
                colorAdapter.notifyDataSetChanged();
                updateColor((String)colorList.get(paramItemIndex), 1);
            }
        });
        LinearLayout rowBackground = (LinearLayout)findViewById(R.id.rowBackground);
        TextView rowName = (TextView)findViewById(R.id.rowName);

        iconPreview = (ImageView)findViewById(R.id.rowIco2);

        redSeekBar = (SeekBar)findViewById(R.id.seekBarR);
        greenSeekBar = (SeekBar)findViewById(R.id.seekBarG);
        blueSeekBar = (SeekBar)findViewById(R.id.seekBarB);
        redValueText = (TextView)findViewById(R.id.tvColorR);
        greenValueText = (TextView)findViewById(R.id.tvColorG);
        blueValueText = (TextView)findViewById(R.id.tvColorB);

        redSeekBar.setOnSeekBarChangeListener(seekBarListener);
        greenSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blueSeekBar.setOnSeekBarChangeListener(seekBarListener);

        hexCodeField = (EditText)findViewById(R.id.iconNote_etTextCode);

        hexCodeField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable paramEditable)
            {
                // Acts only when the trimmed text is exactly six characters, so partial input
                // while typing is ignored.
                if (paramEditable.toString().trim().length() == 6)
                {
                    String mColorCode = "#" + paramEditable.toString().trim();

                    // The equality check stops the loop with updateColor, which rewrites this
                    // field on every change except those coming from it.
                    if (!currentColor.equals(mColorCode)) {
                        updateColor(mColorCode, 3);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence paramCharSequence, int paramStart, int paramBefore, int paramByte) { }
            @Override
            public void onTextChanged(CharSequence paramCharSequence, int paramStart, int paramBefore, int paramByte) { }
        });
        filterGroup = (RadioGroup)findViewById(R.id.radioGroupFilter);
        filterGroup.setOnCheckedChangeListener(filterListener);
        filterGroup2 = (RadioGroup)findViewById(R.id.radioGroupFilter2);
        filterGroup2.setOnCheckedChangeListener(filterListener2);

        // Title, row colors, launch mode and the icon and color passed in are read only when the
        // intent carries extras.
        if ((getIntent() != null) && (getIntent().getExtras() != null))
        {
            Bundle lParam = getIntent().getExtras();

            // Defaults to "CE" when the extras lack the call mode; only "IS" changes behavior in
            // this class.
            launchMode = lParam.getString(AppSettings.EXTRA_CALL_MODE, "CE");

            String colorText = lParam.getString("colorText", "");
            String colorBackground = lParam.getString("colorBackground", "");

            // Custom row colors are used only when both text and background are given; otherwise
            // both come from AppSettings defaults.
            if (!colorText.isEmpty() && !colorBackground.isEmpty())
            {
                rowName.setTextColor(Color.parseColor(colorText));
                rowBackground.setBackgroundColor(Color.parseColor(colorBackground));
            }
            else
            {
                int[] lDefaultColors = AppSettings.getDefaultRowColors();

                rowName.setTextColor(lDefaultColors[2]);
                rowBackground.setBackgroundColor(lDefaultColors[0]);
            }
            // Preview row text uses the same font size preference as the note list.
            rowName.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getFontSize(this, "pref_key_font_size_list"));
            rowName.setText(lParam.getString("noteTitle", getResources().getString(R.string.word_select_the_icon) + ":"));

            // Values restored from instance state win over those in the intent.
            if (currentIcon == null) {
                currentIcon = lParam.getString("iconName");
            }
            if (currentColor == null) {
                currentColor = lParam.getString("iconColor");
            }
        }
        menuBar = new ActionToolbar(this);
        menuBar.setLargeIcon(mPrefs.getBoolean("pref_key_toolbar_big_icon", false));
        menuBar.setButtonGlowId(1040);
        menuBar.setOnMenuItemClickListener(this.menuClickListener);
        menuBar.addButton(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);

        // In "IS" mode the palette add and delete items are never added to the toolbar.
        if (!launchMode.equals("IS"))
        {
            menuBar.addMenuItem(1020, R.drawable.icon_add_plus, R.string.word_add);
            menuBar.addMenuItem(1030, R.drawable.icon_delete, R.string.word_delete);
        }
        menuBar.addMenuItem(1040, R.drawable.icon_check, R.string.word_save);

        Toolbar typedActionBarView = new Toolbar(this);

        DisplayMetrics dMetrics = getResources().getDisplayMetrics();
        // Converts 48 dp to pixels; e.g. at 480 dpi f is 3.0 and the toolbar is 144 px high.
        float f = dMetrics.densityDpi / 160.0F;
        int toolbarHeight = Math.round(48.0F * f);
        LinearLayout.LayoutParams toolbarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeight);

        typedActionBarView.setLayoutParams(toolbarLayoutParams);

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.LinearLayoutMain);

        // When this preference is true the toolbar is appended at the bottom of the layout,
        // otherwise inserted at the top.
        if (mPrefs.getBoolean("pref_key_toolbar_position", false)) {
            mainLayout.addView(typedActionBarView);
        }
        else {
            mainLayout.addView(typedActionBarView, 0);
        }
        setSupportActionBar(typedActionBarView);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(menuBar);

            Toolbar.LayoutParams customViewLayoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);

            menuBar.setLayoutParams(customViewLayoutParams);

            // The toolbar that hosts the custom view has its padding and content insets zeroed so
            // the ActionToolbar fills its full width.
            Toolbar mView = (Toolbar)actionBar.getCustomView().getParent();
            mView.setPadding(0, 0, 0, 0);
            mView.setContentInsetsAbsolute(0, 0);
        }
        this.tabHost = ((TabHost)findViewById(R.id.tabHost));
        this.tabHost.setup();

        // Add and delete are shown only while the tab whose id is the color title is selected.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String paramTabId)
            {
                if (paramTabId.equals(getResources().getString(R.string.word_color)))
                {
                    menuBar.setItemVisible(1020, true);
                    menuBar.setItemVisible(1030, true);
                }
                else
                {
                    menuBar.setItemVisible(1020, false);
                    menuBar.setItemVisible(1030, false);
                }
            }
        });

        // In "IS" mode the palette and edit tab contents are hidden and only the filter tab is
        // added, so the tab count is 1 instead of 3.
        if (launchMode.equals("IS"))
        {
            ((LinearLayout)findViewById(R.id.tab1)).setVisibility(8);
            ((LinearLayout)findViewById(R.id.tab2)).setVisibility(8);
        }
        else
        {
            String mTabTitle = getResources().getString(R.string.word_color);
            TabHost.TabSpec mTabSpec = tabHost.newTabSpec(mTabTitle);
            mTabSpec.setContent(R.id.tab1);
            mTabSpec.setIndicator(mTabTitle);
            tabHost.addTab(mTabSpec);

            mTabTitle = getResources().getString(R.string.word_edit);
            mTabSpec = tabHost.newTabSpec(mTabTitle);
            mTabSpec.setContent(R.id.tab2);
            mTabSpec.setIndicator(mTabTitle);
            tabHost.addTab(mTabSpec);
        }
        String mTabTitle = getResources().getString(R.string.word_filter);
        TabHost.TabSpec mTabSpec = tabHost.newTabSpec(mTabTitle);
        mTabSpec.setContent(R.id.tab3);
        mTabSpec.setIndicator(mTabTitle);
        tabHost.addTab(mTabSpec);
        // Selects the second tab by default; the stored tab index below replaces it.
        tabHost.setCurrentTab(1);

        // сохранённые настройки фильтра, значка, цвета и вкладки
        SharedPreferences sPref = getSharedPreferences("icon_note_settings", 0);
        // Filter values are stored radio button ids, with -1 meaning that group had nothing
        // checked.
        int sFilter1 = sPref.getInt("key_filter1_icon", -1);
        int sFilter2 = sPref.getInt("key_filter2_icon", -1);
        String sIcon = sPref.getString("key_cur_icon", "");
        String sColor = sPref.getString("key_cur_color", "#008B8B");
        int sTab = sPref.getInt("key_cur_tab", 0);

        try
        {
            // если значок не был определён ранее, используем сохранённый
            if (!sIcon.isEmpty() && (currentIcon == null)) {
                currentIcon = sIcon;
            }
            // аналогично, если цвет не был определён ранее
            if (!sColor.isEmpty() && (currentColor == null)) {
                currentColor = sColor;
            }
            // передвигаем фокус на сохранённую вкладку
            tabHost.setCurrentTab(sTab);

            // Checks are restored with the listeners muted, so restoring one group does not clear
            // the other; the filter is then applied explicitly below.
            updatingChecks = true;
            // отмечаем сохранённые значения фильтров
            filterGroup.check(sFilter1);
            filterGroup2.check(sFilter2);
            updatingChecks = false;

            // применяем сохранённый фильтр из первой или второй группы
            if (sFilter1 != -1) {
                // The first group's filter is preferred; the second is used only when the first
                // had nothing checked.
                applyFilter(sFilter1);
            } else if (sFilter2 != -1) {
                applyFilter(sFilter2);
            }
            else
            {
                // если сохранённого фильтра нет, сбрасываем фильтры и показываем все значки
                filterGroup2.clearCheck();
                filterGroup.check(R.id.radioButtonAll);
                applyFilter(R.id.radioButtonAll);
            }
        }
        catch (Exception ex)
        {
            // в случае возникновения исключения сбрасываем фильтры
            filterGroup2.clearCheck();
            // Any failure during restore falls back to the "all icons" filter and wipes the stored
            // settings so the same bad values are not read again.
            filterGroup.check(R.id.radioButtonAll);
            applyFilter(R.id.radioButtonAll);

            // очищаем сохранённые настройки активити
            sPref.edit().clear().apply();
        }

        // если значок всё ещё не определён - берём первый в списке
        if (currentIcon == null)
        {
            // Last fallback: the first icon of whatever filter is now applied.
            currentIcon = iconAdapter.getIconName(0);
        }

        // если цвет не был определён ранее, берём #008B8B
        if (currentColor == null)
        {
            // Uses the palette's own entry when the default color is present, otherwise the
            // literal default.
            int mFirstItemIndex = colorList.indexOf("#008B8B");

            if (mFirstItemIndex >= 0) {
                currentColor = (String) colorList.get(mFirstItemIndex);
            } else {
                currentColor = "#008B8B";
            }
        }
        // проверяем имеется ли такой цвет в палитре
        int mIndex = this.colorList.indexOf(this.currentColor);

        // если выбранный цвет не обнаружен, то добавляем его в начало палитры
        if (mIndex == -1)
        {
            // A color not found in the palette, such as one passed in by the caller, is inserted
            // at index 0 so it can be selected and edited.
            colorList.add(0, this.currentColor);
            mIndex = 0;
        }
        // выделяем его
        this.colorAdapter.setSelectedPosition(mIndex);
        // сдвигаем грид к элементу
        this.scrollToColor(mIndex);
        // обновляем ползунки, код цвета и превью
        this.updateColor(currentColor, 1);
        // в режиме IS не отображаем значок
        if (launchMode.equals("IS")) {
            ((ImageView)findViewById(R.id.rowIco)).setVisibility(View.GONE);
        }
    }

    /**
     * Stores filter, icon, color and tab for the next start, read back in onCreate; if collecting
     * them fails, the cleared editor wipes all stored values instead.
     */
    @Override
    protected void onPause()
    {
        SharedPreferences sPref = getSharedPreferences("icon_note_settings", 0);
        SharedPreferences.Editor sEditor = sPref.edit();

        try
        {
            // сохраняем текущий фильтр, иконку, цвет и вкладку
            sEditor.putInt("key_filter1_icon", filterGroup.getCheckedRadioButtonId());
            sEditor.putInt("key_filter2_icon", filterGroup2.getCheckedRadioButtonId());
            sEditor.putString("key_cur_icon", currentIcon);
            sEditor.putString("key_cur_color", currentColor);
            sEditor.putInt("key_cur_tab", tabHost.getCurrentTab());
        }
        catch (Exception ex)
        {
            // если не удалось — очищаем настройки
            sEditor.clear();
        }

        // применяем изменения настроек
        sEditor.apply();
        super.onPause();
    }

    /**
     * The palette is saved as a Serializable list so unsaved edits survive recreation; onCreate
     * reads the same three keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        // сохраняем текущий цвет, значок и цветовую палитру
        bundle.putString("currentColor", currentColor);
        bundle.putString("currentIcon", currentIcon);
        bundle.putSerializable("listIconColors", colorList);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Confirmation shown on back when the palette has unsaved changes; it calls back into the
     * IconNoteActivity that hosts it.
     */
    public static class SaveConfirmDialog extends DialogFragment
    {
        public static IconNoteActivity.SaveConfirmDialog newInstance() {
            return new IconNoteActivity.SaveConfirmDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {

            // Yes saves and closes, No closes with a cancelled result, and Cancel has no listener,
            // so it only dismisses the dialog and the activity stays open.
            return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_warning).setTitle(R.string.dialog_title_save_modified_data).setPositiveButton(R.string.word_yes,  new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ((IconNoteActivity)SaveConfirmDialog.this.getActivity()).saveAndClose();
                }
            })
            .setNegativeButton(R.string.word_no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ((IconNoteActivity)SaveConfirmDialog.this.getActivity()).discardAndClose();
                }
            })
            .setNeutralButton(R.string.word_cancel, null)
            .create();
        }
    }
}
