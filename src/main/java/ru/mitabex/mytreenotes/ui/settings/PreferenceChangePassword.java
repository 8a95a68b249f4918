/*
 * Changes or removes the app password from a settings dialog with current, new and confirm fields.
 * The password is held in MainApplication's search text, where null means none is set. The
 * positive button runs okClickListener, which validates the input, applies the change, saves the
 * database and restores the previous state if saving fails. When the dialog closes, the stored
 * password preference is synced to whether a password is now set.
 */
package ru.mitabex.mytreenotes.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;

public class PreferenceChangePassword extends DialogPreference {
    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    public PreferenceChangePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.dialog_change_password);
    }

    private final View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CharSequence sequence = currentPasswordField.getText();
            String currentText = sequence.toString();
            // The current password is checked only when one is set, and a mismatch dismisses the
            // dialog rather than leaving it open for another try.
            if ((MainApplication.getSearchText() != null) && (!MainApplication.getSearchText().equals(currentText))) {
                Toast.makeText(getContext(), R.string.toast_text_wrong_password, Toast.LENGTH_LONG).show();
                getDialog().dismiss();
                return;
            }
            String newPassword = newPasswordField.getText().toString();
            String confirmPassword = confirmPasswordField.getText().toString();
            // With no password set, an empty new password would change nothing, so it is refused
            // and the dialog stays open.
            if ((MainApplication.getSearchText() == null) && (newPassword.length() == 0)) {
                Toast.makeText(getContext(), R.string.word_enter_password, Toast.LENGTH_LONG).show();
                return;
            }
            if (!newPassword.equals(confirmPassword)) {
                Toast.makeText(getContext(), R.string.toast_text_passwords_do_not_match, Toast.LENGTH_LONG).show();
                return;
            }
            // Refuses reusing the current password, keeping the dialog open.
            if ((newPassword.equals(currentText))) {
                Toast.makeText(getContext(), R.string.toast_text_current_and_new_password_are_the_same, Toast.LENGTH_LONG).show();
                return;
            }
            // The password, last title and check interval are saved first, so all three can be
            // restored if the database save fails.
            CharSequence backupPassword = MainApplication.getSearchText();
            CharSequence backupTitle = AppUtils.lastTitle;
            long backupTimeout = AppUtils.checkIntervalMillis;
            int messageRes;
            // A non-empty new password replaces the current one. An empty one, reachable only when
            // a password exists, removes protection and also clears lastTitle and the check
            // interval.
            if (newPassword.length() > 0) {
                MainApplication.setSearchText(newPassword);
                messageRes = R.string.toast_text_new_password_set;
            } else {
                MainApplication.setSearchText(null);
                AppUtils.lastTitle = null;
                AppUtils.checkIntervalMillis = 0L;
                messageRes = R.string.toast_text_password_disable;
            }
            NoteStorage noteStorage = NoteStorage.getInstance();
            // The dialog closes only after the save succeeds; the failure branch below undoes the
            // in-memory change and leaves the dialog open.
            if (noteStorage.saveDatabase(MainApplication.getCurrentNote())) {
                Toast.makeText(getContext(), messageRes, Toast.LENGTH_LONG).show();
                getDialog().dismiss();
            } else {
                // Saving failed: restore the previous password state
                MainApplication.setSearchText(backupPassword);
                AppUtils.lastTitle = backupTitle;
                AppUtils.checkIntervalMillis = backupTimeout;
                Toast.makeText(getContext(), R.string.text_save_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onBindDialogView(View view) {
        currentPasswordField = (EditText) view.findViewById(R.id.editTextCurrentPassword);
        // All three fields are capped at the length returned by getCipherMode().
        currentPasswordField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MainApplication.getCryptoProvider().getCipherMode())
        });
        newPasswordField = (EditText) view.findViewById(R.id.editTextNewPassword);
        newPasswordField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MainApplication.getCryptoProvider().getCipherMode())
        });
        confirmPasswordField = (EditText) view.findViewById(R.id.editTextConfirmPassword);
        confirmPasswordField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MainApplication.getCryptoProvider().getCipherMode())
        });
        // With no password set there is nothing to verify, so the current field is hidden.
        if (MainApplication.getSearchText() == null) {
            currentPasswordField.setVisibility(View.GONE);
        }
        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // pref_key_password always mirrors whether a password is now set, whichever way the dialog
        // closed.
        boolean passwordEnabled = (MainApplication.getSearchText() != null);
        getSharedPreferences().edit().putBoolean("pref_key_password", passwordEnabled)
                .apply();
        // On a non-positive close, pref_key_base_protect is also brought in line with the password
        // state, written only when it differs; its default comes from the
        // preferenceSecurityBaseProtect resource.
        if (!positiveResult) {
            boolean baseProtectCurrent = getSharedPreferences().getBoolean("pref_key_base_protect",
                    getContext().getResources().getBoolean(R.bool.preferenceSecurityBaseProtect));
            if (baseProtectCurrent != passwordEnabled) {
                getSharedPreferences().edit()
                        .putBoolean("pref_key_base_protect", passwordEnabled)
                        .apply();
            }
        }
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setIcon(R.drawable.ic_menu_login);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // The dialog and its buttons exist only after super.showDialog, so the window and button
        // setup must follow it; the keyboard is forced visible for typing.
        Window window = super.getDialog().getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Replace the default positive handler so the dialog stays open on validation errors
        Button okButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(okClickListener);
    }
}
