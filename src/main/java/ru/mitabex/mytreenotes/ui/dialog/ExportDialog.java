/*
 * Collects a file name, a password with its confirmation and an export destination, then passes
 * them to MainActivity.startExport. Callers set the dialog type, file name and Google Drive flag
 * through the setters before showing it, and setDialogType also picks the file postfix.
 * onSaveInstanceState and onCreate carry these four values across recreation under the key fields.
 * onCreateDialog builds the destination spinner from parallel arrays of names and type codes.
 * onStart then replaces the positive button's click handling so that failed validation leaves the
 * dialog open.
 */
package ru.mitabex.mytreenotes.ui.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.settings.AppPreferences;

/**
 * Class show dialog where user enter password for exporting data fom base.
 */
public class ExportDialog extends DialogFragment {

    /**
     * Bundle keys, assigned in the constructor; onSaveInstanceState and onCreate must use the same
     * key for each value, or a restored dialog loses it.
     */
    private final String postfixKey;
    private final String dialogTypeKey;
    private final String googleDriveKey;
    /**
     * String key to read/write data from/to bundle
     */
    private final String fileNameKey;
    /**
     * Read only to pick the icon tint colour for the light or dark theme.
     */
    private final AppPreferences settings = MainApplication.getDataStore();
    private EditText fileNameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private String postfix;
    private int dialogType;
    private Spinner destinationSpinner;
    private TextView pathText;
    /**
     * Parallel to the spinner's adapter entries, so a spinner position indexes straight into it;
     * holds code 1, 2 or 3 as listed in onCreateDialog.
     */
    private int[] destinationTypes;
    private boolean googleDriveEnabled;
    private String fileName;

    /**
     * Keys are set in the no-argument constructor, which is the one the framework uses when it
     * recreates the fragment.
     */
    public ExportDialog() {
        fileNameKey = "fileName";
        postfixKey = "filePostfix";
        dialogTypeKey = "dialogType";
        googleDriveKey = "enableGoogleDrive";
    }

    /**
     * Bitmap drawables are tinted with a MULTIPLY colour filter and other drawables through
     * DrawableCompat.setTint; a null drawable is ignored.
     */
    private void tintDrawable(@Nullable final Drawable drawable, @ColorInt final int color) {
        if(drawable != null) {
            if(drawable instanceof BitmapDrawable){
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            } else {
                DrawableCompat.setTint(drawable, color);
            }
        }
    }

    public void setGoogleDriveEnabled(boolean value) {
        this.googleDriveEnabled = value;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    /**
     * For example, setDialogType(0) gives postfix "_base.mtnt", and setDialogType(3) gives
     * "_branch.mtnt".
     */
    public void setDialogType(int value) {
        this.dialogType = value;
        // Type 0 exports the whole database, any other type a branch
        this.postfix = (value == 0) ? "_base.mtnt" : "_branch.mtnt";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment restores here; on first creation the values from the setters
        // stay. If setDialogType was never called, postfix stays null.
        if(savedInstanceState != null) {
            //Restore the fragment's instance
            this.fileName = savedInstanceState.getString(fileNameKey);
            this.postfix = savedInstanceState.getString(postfixKey);
            this.dialogType = savedInstanceState.getInt(dialogTypeKey);
            this.googleDriveEnabled = savedInstanceState.getBoolean(googleDriveKey);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View passwordView = inflater.inflate(R.layout.dialog_export_password, null);
        builder.setView(passwordView);
        // The count of allowed destinations sizes both arrays exactly, and i starts at -1 so each
        // pre-increment fills the next slot from 0. Example: permission granted, no secondary
        // storage, Drive enabled gives names [internal, Drive] and types [2, 1].
        boolean isInternalVisibleAllowed =
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        boolean isSecondarySpaceAllowed = !(StoragePaths.getSecondaryStoragePath().isEmpty());
        int numberOfVisibility = 0;
        if (isInternalVisibleAllowed) {
            numberOfVisibility++;
        }
        if (isSecondarySpaceAllowed) {
            numberOfVisibility++;
        }
        if(googleDriveEnabled) {
            numberOfVisibility++;
        }
        // With no destination allowed both arrays are empty, the spinner has no items, and the OK
        // handler stops at its INVALID_POSITION check.
        String[] destinationNames = new String[numberOfVisibility];
        int i = -1;
        // Initialize the destinationTypes array:
        // 1 - Google Drive, 2 - visible internal memory, 3 - SD card
        this.destinationTypes = new int[numberOfVisibility];
        if (isInternalVisibleAllowed) {
            i++;
            destinationNames[i] = getResources().getString(R.string.text_internal_memory_visible);
            destinationTypes[i] =  2;
        }
        if(isSecondarySpaceAllowed) {
            i++;
            destinationNames[i] = this.getResources().getString(R.string.text_sd_card);
            destinationTypes[i] =  3;
        }
        if (googleDriveEnabled) {
            i++;
            destinationNames[i] = this.getResources().getString(R.string.pref_title_google_drive);
            destinationTypes[i] =  1;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, destinationNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        destinationSpinner = (Spinner) passwordView.findViewById(R.id.spinnerDestination);
        destinationSpinner.setAdapter(adapter);
        pathText = (TextView) passwordView.findViewById(R.id.textViewPath);

        // Maps the chosen position through destinationTypes to a path shown under the spinner.
        // Drive paths are built as separator + "MyTreeNotes" + separator + BRAND_MODEL_SERIAL;
        // unknown codes show an empty path.
        destinationSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        String path;
                        // Show the path of the selected destination
                        switch (destinationTypes[pos]) {
                            case 2:
                                path = StoragePaths.getExternalPath();
                                break;
                            case 3:
                                path = StoragePaths.getSecondaryStoragePath();
                                break;
                            case 1:
                                String deviceID = Build.BRAND + "_" + Build.MODEL + "_" + Build.SERIAL;
                                path = File.separator + "MyTreeNotes" +
                                        File.separator + deviceID;
                                break;
                            default:
                                path = "";
                        }
                        pathText.setText(path);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        pathText.setText("");
                    }
                }
        );

        fileNameEdit = (EditText) passwordView.findViewById(R.id.editTextFileName);
        fileNameEdit.setText(this.fileName);

        TextView postfixText = (TextView) passwordView.findViewById(R.id.textViewPostfix);
        postfixText.setText(postfix);

        // Both password fields are capped at the length returned by getCipherMode, so the two
        // entries have the same limit.
        passwordEdit = (EditText) passwordView.findViewById(R.id.editTextExportPassword);
        passwordEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(MainApplication.getCryptoProvider().getCipherMode()) });
        confirmPasswordEdit = (EditText) passwordView.findViewById(R.id.editTextExportConfirmPassword);
        confirmPasswordEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(MainApplication.getCryptoProvider().getCipherMode()) });

        TextView branchInfoTextView =
                (TextView) passwordView.findViewById(R.id.textView_dialog_export_password_branch_info);
        //=======================================
        //Set dialog title and icon, dependent on dialog type.
        Drawable dialogIcon;
        // Type 0 gets the database title and icon and hides the branch note; any other type shows
        // the branch title, icon and note.
        if (dialogType == 0) {
            builder.setTitle(R.string.action_Export_Database);
            branchInfoTextView.setVisibility(View.GONE);
            dialogIcon = AppCompatResources.getDrawable(getActivity(), R.drawable.icon_export_database);
        } else {
            builder.setTitle(R.string.action_Export_Branch);
            branchInfoTextView.setVisibility(View.VISIBLE);
            dialogIcon = AppCompatResources.getDrawable(getActivity(), R.drawable.icon_export_branch);
        }
        builder.setIcon(dialogIcon);
        // The icon is tinted after setIcon; this works because the builder holds the same Drawable
        // object.
        if(settings.isLightTheme()) {
            this.tintDrawable(dialogIcon,
                    ContextCompat.getColor(getActivity(), R.color.gray_color_Light));
        } else {
            this.tintDrawable(dialogIcon,
                    ContextCompat.getColor(getActivity(), R.color.gray_color_Dark));
        }

        //=======================================
        //Add Positive/Negative buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // The empty listener still makes AlertDialog create the positive button; onStart
            // attaches the real handler to that button.
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //The handler is set later in onStart method
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancels the dialog, unlike OK, which only closes through the explicit dismiss in
                // onStart.
                dialog.cancel();
            }
        });
        //=======================================
        //Make the dialog not cancelable
        builder.setCancelable(false);
        //=======================================
        // Create the AlertDialog object and return it
        AlertDialog result = builder.create();
        // getWindow can be null; ADJUST_RESIZE lets the keyboard shrink the dialog instead of
        // covering the fields.
        if(result.getWindow() != null) {
            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on every resume, adding ALWAYS_VISIBLE so the keyboard comes up each time
        // the dialog returns to the foreground.
        Window w = super.getDialog().getWindow();
        if(w != null) {
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save the fragment's instance
        outState.putString(fileNameKey, this.fileName);
        outState.putString(postfixKey, this.postfix);
        outState.putInt(dialogTypeKey, this.dialogType);
        outState.putBoolean(googleDriveKey, this.googleDriveEnabled);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Add handler for Positive button
        AlertDialog d = (AlertDialog) getDialog();
        if(d != null) {
            // The button exists only once super.onStart has shown the dialog. A
            // View.OnClickListener set directly on it skips AlertDialog's automatic dismiss, so
            // the dialog stays open until dismiss is called on success.
            Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty name just moves focus to the name field, with no message.
                            if (fileNameEdit.getText().toString().isEmpty()) {
                                fileNameEdit.requestFocus();
                            } else {
                                String password = passwordEdit.getText().toString();
                                String password2 = confirmPasswordEdit.getText().toString();
                                // Only a mismatch is rejected, so two empty password fields pass
                                // this check.
                                if (!password.equals(password2)) {
                                    Toast.makeText(ExportDialog.this.getDialog().getContext(),
                                            R.string.toast_text_passwords_do_not_match,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    int position = destinationSpinner.getSelectedItemPosition();
                                    // No selected destination means nothing happens and the dialog
                                    // stays open.
                                    if (position == AdapterView.INVALID_POSITION) {
                                        return;
                                    }
                                    int destinationType = destinationTypes[position];
                                    MainActivity activity = (MainActivity) ExportDialog.this.getActivity();
                                    // The final name is the sanitized text plus the postfix, e.g.
                                    // name "notes" with type 0 gives sanitizeFileName("notes") +
                                    // "_base.mtnt".
                                    String fixedFileName = AppUtils.sanitizeFileName(fileNameEdit.getText().toString());
                                    activity.startExport(password, fixedFileName +
                                                    ExportDialog.this.postfix,
                                            dialogType,
                                            destinationType);
                                    ExportDialog.this.dismiss();
                                }
                            }
                        }
                    }
            );
        }
    }
}
