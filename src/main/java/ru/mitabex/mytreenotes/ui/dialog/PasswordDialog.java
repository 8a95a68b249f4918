/*
 * Asks for a password and reports the result to the hosting activity, which must implement
 * PasswordListener. OK and the keyboard's Done action both go through submitPassword. The cancel
 * button and the back key both reach onCancel, which reports onPasswordCancelled.
 */
package ru.mitabex.mytreenotes.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ru.mitabex.mytreenotes.R;

/**
 * Represents dialog where user can enter password
 */
public class PasswordDialog extends DialogFragment {

    /**
     * Used to receive user password. 
     */
    public interface PasswordListener {
        /**
         * Calls when user type password
         * @param password String
         */
        void onPasswordEntered(String password);

        /** 
         * Calls when user press back or cancel
         */
        void onPasswordCancelled();
    }
    
    /**
     * Assigned in onCreateDialog; submitPassword reads it, so it is only usable once the dialog
     * has been built.
     */
    private EditText passwordField;

    private void submitPassword() {
        // Pass the entered password to the activity
        PasswordListener listener = (PasswordListener) getActivity();
        listener.onPasswordEntered(passwordField.getText().toString());
    }

    /**
     * Runs for the cancel button, through dialog.cancel(), and for back; OK and Done close without
     * cancelling, so they do not trigger this callback.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        PasswordListener listener = (PasswordListener) getActivity();
        listener.onPasswordCancelled();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View passwordView = inflater.inflate(R.layout.dialog_enter_password, null);
        builder.setView(passwordView);
        builder.setTitle(R.string.pref_title_password)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitPassword();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        passwordField = (EditText) passwordView.findViewById(R.id.editPassword);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; any other action returns false so the default
                // handling still runs. dismiss is called here because this path is not an
                // AlertDialog button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPassword();
                    dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        // Create the AlertDialog object and return it
        AlertDialog result = builder.create();
        Window w = result.getWindow();
        if (w != null) {
            // Requests the soft keyboard when the dialog is shown, so the password can be typed at
            // once.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        return result;
    }
}
