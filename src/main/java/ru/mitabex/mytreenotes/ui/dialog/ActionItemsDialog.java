/*
 * Shows a titled list of text items in an AlertDialog and acts on the item the user taps.
 * newInstance packs the title and items into the fragment arguments, and onCreateDialog reads them
 * back. Items that hold a note UUID are cut to their first line for display, and a click handler
 * re-reads the full item from the items field. The tapped text is tested in turn as a phone
 * number, an email address, a URL and a note UUID. The first match decides whether to dial,
 * compose mail, open a browser or hand the text to the host activity.
 */
package ru.mitabex.mytreenotes.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;

import java.util.List;
import java.util.regex.Matcher;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;

public class ActionItemsDialog extends DialogFragment {
    /**
     * Full item strings from the arguments; the click handler indexes into this array because the
     * displayed titles may have been cut to their first line.
     */
    private String[] items;

    /**
     * Stores title and items in the argument bundle rather than in fields, so onCreateDialog can
     * read them again when the fragment is recreated.
     */
    public static ActionItemsDialog newInstance(String title, String[] items) {
        ActionItemsDialog frag = new ActionItemsDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("items", items);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Host activities implement this to receive note-link items; the click handler casts
     * getActivity() to it, so the host must implement it for such taps to work.
     */
    public interface ItemActionListener {
        void onItemAction(String text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");

        items = getArguments().getStringArray("items");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // With no items the dialog is returned with no title and no list.
        if ((items == null) || (items.length == 0)) {
            return builder.create();
        }

        String[] itemTitles = new String[items.length];

        for (int i = 0; i < items.length; i++) {

            itemTitles[i] = items[i];

            // Items holding a note UUID show only their first line, e.g. "Shopping\n<uuid>" is
            // listed as "Shopping"; other items are shown whole.
            Matcher m = AppUtils.matchNoteUuid(itemTitles[i]);
            if (m.find()) {
                String[] splittedStrings = itemTitles[i].split("\n");

                if (splittedStrings.length > 0)
                    itemTitles[i] = splittedStrings[0];
            }
        }

        builder.setTitle(title);
        builder.setItems(itemTitles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                String item;

                // One line is used as is, two lines give the second line, and any other line count
                // leaves an empty string that still runs through the same checks.
                String[] splittedStrings = items[index].split("\n");
                if (splittedStrings.length == 1) item = splittedStrings[0];
                else if (splittedStrings.length == 2) item = splittedStrings[1];
                else item = "";

                // The checks run in this order and the first match wins, so text that fits several
                // patterns is treated as a phone number before email, then URL, then note UUID.
                if (AppUtils.matchPhone(item).find()) {
                    Uri number = Uri.parse("tel:" + item);
                    Intent intent = new Intent(Intent.ACTION_DIAL, number);

                    // A failure to start the activity is caught and reported with a generic toast,
                    // so the dialog does not crash.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast t = Toast.makeText(getActivity(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG);
                        t.show();
                    }
                } else if (AppUtils.matchEmail(item).find()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");

                    // Asks the package manager which activities accept a message/rfc822 send
                    // before offering a chooser; with none, a toast says no email client is
                    // available.
                    PackageManager pm = getActivity().getPackageManager();
                    List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);

                    if (appsList.size() > 0) {
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{item});

                        try {
                            startActivity(Intent.createChooser(intent, getResources().getText(R.string.text_send_mail).toString()));
                        } catch (Exception e) {
                            Toast t = Toast.makeText(getActivity(),
                                    R.string.intent_exception_universal_text,
                                    Toast.LENGTH_LONG);
                            t.show();
                        }
                    } else {
                        Toast t = Toast.makeText(getActivity(),
                                R.string.text_no_email_clients,
                                Toast.LENGTH_LONG);
                        t.show();
                    }
                } else if (AppUtils.matchUrl(item).find()) {
                    String url = item;

                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        Toast t = Toast.makeText(getActivity(),
                                R.string.intent_exception_universal_text,
                                Toast.LENGTH_LONG);
                        t.show();
                    }
                } else if (AppUtils.matchNoteUuid(item).find()) {
                    // Passes the second-line text, not the display title, to the host; when
                    // getActivity() is null the call is skipped.
                    ItemActionListener listener = (ItemActionListener) getActivity();

                    if (null != listener) {
                        listener.onItemAction(item);
                    }
                }
            }
        });

        final AlertDialog dlg = builder.create();

        // From Lollipop on, the dim flag is cleared so the screen behind the dialog is not
        // darkened; getWindow() can be null, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = dlg.getWindow();
            if (window != null) window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // The list view exists only after create(), so it is styled here: divider and background
        // colors follow the app's light or dark theme setting, and the 1 dp divider height is
        // converted to pixels.
        ListView listView = dlg.getListView();
        if (!MainApplication.getDataStore().isLightTheme()) {
            listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.gray_color_Light));
            listView.setBackgroundResource(R.color.popupmenu_background_dark);
        } else {
            listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.reminderView_DateEvent_background_Light));
            listView.setBackgroundResource(R.color.popupmenu_background_light);
        }
        listView.setDividerHeight(AppUtils.dpToPx(1));

        return dlg;
    }

}
