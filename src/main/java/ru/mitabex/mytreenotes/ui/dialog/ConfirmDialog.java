package ru.mitabex.mytreenotes.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.mitabex.mytreenotes.R;

/**
 * Confirmation dialog whose result goes to the hosting activity, which must implement
 * ConfirmListener because every result is delivered by casting getActivity(). A resource ID of 0
 * means "not set" and leaves that part out of the dialog.
 */
public class ConfirmDialog extends DialogFragment {
    /**
     * Uses to identify current DialogFragment on onChoice call.
     */
    public int requestCode = 0;
    /**
     * Res ID. Icon near dialog title.
     */
    public int icon = 0;
    /**
     * Res ID. Represents dialog title text.
     */
    public int title = 0;
    /**
     * Res ID. Represents dialog message text.
     */
    public int message = 0;
    /**
     * Res ID. Text on positive button.
     */
    public int positiveTextRes = 0;
    /**
     * Res ID. Text on negative button.
     */
    public int negativeTextRes = 0;
    /**
     * Res ID. Text on neutral button.
     */
    public int neutralTextRes = 0;

    /**
     * One listener serves all three buttons: which tells the buttons apart and requestCode tells
     * the dialogs apart.
     */
    private final DialogInterface.OnClickListener buttonListener =
            new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ConfirmListener activity = ((ConfirmListener) getActivity());
            // getActivity() returns null once the fragment is detached, so the choice is dropped
            // instead of throwing.
            if (activity == null) {
                return;
            }
            activity.onChoice(requestCode, which);
        }
    };

    /**
     * Used to receive user choice. 
     */
    public interface ConfirmListener {
        /**
         * 
         * @param requestCode Uses as selector. Need to identify current action
         * @param which One of: DialogInterface.BUTTON_POSITIVE,
         * DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, 0
         */
        void onChoice(int requestCode, int which);
    }
    
    public ConfirmDialog() {
        super();
    }
    
    @SuppressLint("ValidFragment") //DialogFragment should not has constructors with parameters
    public ConfirmDialog(int requestCode, int titleId) {
        super();
        this.requestCode = requestCode;
        this.icon = R.drawable.ic_warning;
        this.title = titleId;
        this.positiveTextRes = R.string.word_yes;
        this.negativeTextRes = R.string.word_no;
    }

    @SuppressLint("ValidFragment") //DialogFragment should not has constructors with parameters
    public ConfirmDialog(int requestCode, int titleId, int messageId) {
        super();
        this.requestCode = requestCode;
        this.icon = R.drawable.ic_warning;
        this.title = titleId;
        this.message = messageId;
        this.positiveTextRes = R.string.word_yes;
        this.negativeTextRes = R.string.word_no;
    }

    @SuppressLint("ValidFragment") //DialogFragment should not has constructors with parameters
    public ConfirmDialog(int requestCode, int icon, int titleId, int messageId,
                         int positiveTextId, int negativeTextId, int neutralTextId) {
        super();
        this.requestCode = requestCode;
        this.icon = icon;
        this.title = titleId;
        this.message = messageId;
        this.positiveTextRes = positiveTextId;
        this.negativeTextRes = negativeTextId;
        this.neutralTextRes = neutralTextId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] state = savedInstanceState == null
                ? null : savedInstanceState.getIntArray("confirm_dialog_state");
        if (state != null && state.length == 7) {
            this.requestCode = state[0];
            this.icon = state[1];
            this.title = state[2];
            this.message = state[3];
            this.positiveTextRes = state[4];
            this.negativeTextRes = state[5];
            this.neutralTextRes = state[6];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray("confirm_dialog_state", new int[] {requestCode, icon, title,
                message, positiveTextRes, negativeTextRes, neutralTextRes});
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ConfirmListener activity = ((ConfirmListener) getActivity());
        if (activity == null) {
            return;
        }
        // Cancelling reports which = 0. The BUTTON_* constants are all negative, so callers can
        // tell a cancel from a button press.
        activity.onChoice(requestCode, 0);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Each part is added only when its ID is non-zero. With no button text IDs set, the dialog
        // has no buttons and can only be cancelled.
        if (this.icon != 0) {
            builder.setIcon(this.icon);
        }
        if (this.title != 0) {
            builder.setTitle(this.title);
        }
        if (this.message != 0) {
            builder.setMessage(this.message);
        }
        if (this.positiveTextRes != 0) {
            builder.setPositiveButton(this.positiveTextRes, this.buttonListener);
        }
        if (this.negativeTextRes != 0) {
            builder.setNegativeButton(this.negativeTextRes, this.buttonListener);
        }
        if (this.neutralTextRes != 0) {
            builder.setNeutralButton(this.neutralTextRes, this.buttonListener);
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
