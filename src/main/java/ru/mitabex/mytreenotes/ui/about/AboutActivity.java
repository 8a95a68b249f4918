package ru.mitabex.mytreenotes.ui.about;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import ru.mitabex.mytreenotes.R;

public class AboutActivity extends Activity{

    private String appName;
    private String versionName;

    private final int grayColor = Color.parseColor("#838383"); //rgb(131, 131, 131)
    private final int greenColor = Color.parseColor("#007f00"); //rgb(0, 127, 0)
    private final int blackColor = Color.parseColor("#000000"); //rgb(0, 0, 0)
    private final int blueColor = Color.parseColor("#0066ff"); //rgb(0, 102, 255)

    private CheckBox showNewsCheckBox;

    private LinearLayout contentLayout;
    private int rowCount = 0;

    private ScrollView contactsScroll;

    /**
     * Renaming the file or the key loses the stored checkbox choice.
     */
    private static final String ABOUT_SETTINGS = "about_settings";
    private static final String KEY_CB_SHOWNEWS = "key_cb_show_news";

    /**
     * Adds a two-part row to contentLayout, with a gray label followed by a black value.
     */
    private void addTextRow(String textViewString1, String textViewString2){
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView1 = new TextView(this);
        textView1.setText(textViewString1);
        textView1.setTextColor(grayColor);
        TextView textView2 = new TextView(this);
        textView2.setText(textViewString2);
        textView2.setTextColor(blackColor);

        linearLayout.addView(textView1);
        linearLayout.addView(textView2);
        contentLayout.addView(linearLayout);
    }

    private void addLinkRow(String textViewString1, String textViewString2){

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView1 = new TextView(this);
        textView1.setText(textViewString1);
        textView1.setTextColor(grayColor);
        TextView textView2 = new TextView(this);
        //------ Underline Link
        textView2.setText(textViewString2);
        textView2.setPaintFlags(textView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Uses the theme's default link color, since no explicit color is set.
        textView2.setTextColor(textView2.getLinkTextColors().getDefaultColor());

        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text shown is itself the URI opened, so the value must be a full address
                    // with its scheme. If no app can handle it, the exception is caught and a
                    // toast is shown instead of crashing.
                    String url = ((TextView)v).getText().toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        linearLayout.addView(textView1);
        linearLayout.addView(textView2);
        contentLayout.addView(linearLayout);
    }

    private void addIconRow(String textViewString1, String textViewString2, int iconId){
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView1 = new TextView(this);
        textView1.setText(textViewString1);
        textView1.setTextColor(grayColor);
        TextView textView2 = new TextView(this);
        textView2.setText(textViewString2);
        textView2.setTextColor(blackColor);
        AppCompatImageView imageView = new AppCompatImageView(this);
        // These limits are in pixels.
        imageView.setMaxWidth(48);
        imageView.setMaxHeight(48);

        imageView.setImageResource(iconId);
        imageView.setColorFilter(blueColor);

        linearLayout.addView(textView1);
        // The order is label, then icon, then value.
        linearLayout.addView(imageView);
        linearLayout.addView(textView2);
        contentLayout.addView(linearLayout);
    }

    private void addVersionRow(String versionName){
        LinearLayout linearLayout = new LinearLayout(this);
        // The full-width vertical row gives the TextView the whole width, so CENTER_HORIZONTAL
        // centers the text on screen.
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView1 = new TextView(this);
        textView1.setText(getResources().getText(R.string.about_text_version).toString() + ": " + versionName);
        textView1.setTextColor(grayColor);
        textView1.setGravity(Gravity.CENTER_HORIZONTAL);

        linearLayout.addView(textView1);
        contentLayout.addView(linearLayout);
    }

    /**
     * Change Drawable object's color (tint) for all paths in one color<br>
     * Can be used like setColorFilter(ColorFilter) in AppCompatImageView
     *
     * @param d Drawable
     * @param color Color in view r, g, b, and a, like 0xffff0000 for red
     */
    private void tintDrawable(Drawable d, int color){
        // A null drawable is ignored.
        if(d != null) {
            // MULTIPLY scales each channel. A white pixel becomes the given color, and darker
            // pixels stay proportionally darker.
            if(d instanceof BitmapDrawable){
                d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }else {
                //For all other Drawables
                DrawableCompat.setTint(d, color);
            }
        }
    }

    private void saveSettings(){
        SharedPreferences sharedPref = getSharedPreferences(ABOUT_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor sEditor = sharedPref.edit();

        try{
            sEditor.putBoolean(KEY_CB_SHOWNEWS, showNewsCheckBox.isChecked());
        }catch (Exception e){
            // If the checkbox cannot be read, clear() wipes every key in this preferences file
            // once applied, so the next load falls back to the default.
            sEditor.clear();
        }
        sEditor.apply();
    }

    private void loadSettings(){
        SharedPreferences sharedPref = getSharedPreferences(ABOUT_SETTINGS, MODE_PRIVATE);
        // Defaults to checked, so news is shown until the user turns it off.
        showNewsCheckBox.setChecked(sharedPref.getBoolean(KEY_CB_SHOWNEWS, true));
    }

    private void toggleThirdPartyNotices()
    {
        LinearLayout linearLayout = findViewById(R.id.about_thirdPartyNoticesLinearLayout);
        AppCompatImageView imageView = findViewById(R.id.about_thirdPartyNotices_image);
        // Any state other than VISIBLE, whether GONE or INVISIBLE, is treated as hidden and
        // opened.
        int visible = linearLayout.getVisibility();
        if(visible == View.VISIBLE){
            linearLayout.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.icon_arrow_right_drop_circle_outline);
        }else{
            linearLayout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_arrow_down_drop_circle_outline);
            //Ensure the text is visible after the ScrollView has performed its layout
            contactsScroll.post(new Runnable() {
                @Override
                public void run() {
                    int correctY = 300;
                    // scrollTo takes pixels, so the offset does not scale with screen density.
                    contactsScroll.scrollTo(0,correctY);
                }
            });
        }
    }

}
