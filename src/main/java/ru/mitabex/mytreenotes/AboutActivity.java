/*
 * Fills an about screen at runtime by appending label/value rows, icon rows and a centered version
 * line to infoContainer, so that field must be set before any add method runs. The show-news
 * checkbox state is saved to and restored from the "about_settings" preferences file. A
 * third-party notices section can be collapsed or expanded, with its arrow icon swapped to match,
 * and the contacts scroll view moved once it opens.
 */
package ru.mitabex.mytreenotes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AboutActivity extends Activity {

    private int selectedIndex = 0;

    /**
     * Parsed once per instance, so each row reuses these ints instead of parsing on every call.
     */
    private final int grayColor = Color.parseColor("#838383");
    private final int accentColor = Color.parseColor("#007f00");
    private final int blackColor = Color.parseColor("#000000");
    private final int iconTintColor = Color.parseColor("#0066ff");

    private LinearLayout infoContainer;
    private CheckBox showNewsCheckBox;
    private ScrollView contactsScroll;

    private String appName;
    private String versionName;

    /**
     * Lays out gray label, tinted icon and black value left to right in a wrap-content row.
     */
    private void addIconRow(String leftText, String rightText, int iconId) {
        LinearLayout row = new LinearLayout(this);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView leftTextView = new TextView(this);
        leftTextView.setText(leftText);
        leftTextView.setTextColor(grayColor);
        TextView rightTextView = new TextView(this);
        rightTextView.setText(rightText);
        rightTextView.setTextColor(blackColor);
        AppCompatImageView image = new AppCompatImageView(this);
        image.setMaxWidth(48);
        image.setMaxHeight(48);
        image.setImageResource(iconId);
        image.setColorFilter(iconTintColor);
        row.addView(leftTextView);
        row.addView(image);
        row.addView(rightTextView);

        infoContainer.addView(row);
    }

    /**
     * Unlike the other rows, this one spans the parent width so centered gravity can center the
     * text on screen.
     */
    private void addVersionRow(String versionName) {
        LinearLayout row = new LinearLayout(this);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.VERTICAL);

        TextView versionTextView = new TextView(this);
        // The label comes from a string resource; with versionName "1.2" the text reads "<label>:
        // 1.2".
        versionTextView.setText(getResources().getText(R.string.about_text_version).toString() + ": " + versionName);
        versionTextView.setTextColor(grayColor);
        versionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        row.addView(versionTextView);

        infoContainer.addView(row);
    }

    private void addTextRow(String leftText, String rightText) {
        LinearLayout row = new LinearLayout(this);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView leftTextView = new TextView(this);
        leftTextView.setText(leftText);
        leftTextView.setTextColor(grayColor);
        TextView rightTextView = new TextView(this);
        rightTextView.setText(rightText);
        rightTextView.setTextColor(blackColor);
        row.addView(leftTextView);
        row.addView(rightTextView);

        infoContainer.addView(row);
    }

    // Bitmaps are tinted with a multiply filter, other drawables through the compat tint
    private void tintDrawable(Drawable drawable, int color) {
        // A null drawable is ignored.
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            } else {
                android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, color);
            }
        }
    }

    /**
     * apply() writes asynchronously, so the call returns before the file is on disk.
     */
    private void saveSettings() {
        SharedPreferences sp = getSharedPreferences("about_settings", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // If reading the checkbox throws, for instance when it is still null, clear() is queued
        // instead, and apply() then erases every key in the file.
        try {
            ed.putBoolean("key_cb_show_news", showNewsCheckBox.isChecked());
        } catch (Exception e) {
            ed.clear();
        }
        ed.apply();
    }

    private void loadSettings() {
        SharedPreferences sp = getSharedPreferences("about_settings", MODE_PRIVATE);
        // With no stored key, for instance after the clear above, the checkbox defaults to
        // checked.
        showNewsCheckBox.setChecked(sp.getBoolean("key_cb_show_news", true));
    }

    private void toggleThirdPartyNotices() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.about_thirdPartyNoticesLinearLayout);
        AppCompatImageView image = (AppCompatImageView) findViewById(R.id.about_thirdPartyNotices_image);
        // ScrollView.VISIBLE is the View constant, so this is a plain visibility check on the
        // notices layout.
        if (linearLayout.getVisibility() == ScrollView.VISIBLE) {
            // GONE removes the section from layout as well as hiding it, so the content below
            // moves up.
            linearLayout.setVisibility(LinearLayout.GONE);
            image.setImageResource(R.drawable.icon_arrow_right_drop_circle_outline);
        } else {
            linearLayout.setVisibility(LinearLayout.VISIBLE);
            image.setImageResource(R.drawable.icon_arrow_down_drop_circle_outline);
            // Posting delays the scroll until after the layout pass, when the newly shown section
            // has its height.
            contactsScroll.post(new Runnable() {
                @Override
                public void run() {
                    // scrollTo is absolute, so every expand moves to y = 300 pixels whatever the
                    // current position.
                    contactsScroll.scrollTo(0, 300);
                }
            });
        }
    }

}
