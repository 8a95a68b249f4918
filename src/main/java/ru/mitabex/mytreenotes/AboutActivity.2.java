/*
 * Builds an about screen with three tabs: a back-arrow tab that closes the activity, an about tab
 * with the app name, version, description and contact links, and a news tab listing release notes
 * in the device language. All of the work happens in onCreate, in one pass. It wires the news
 * checkbox to saveSettings, calls loadSettings, reads the version and app name, and records the
 * current version in preferences when launched with cmd "news". It then fills the header views of
 * both tabs and attaches click handlers that fire ACTION_VIEW or ACTION_SEND intents, falling back
 * to toasts. Next it appends release-note rows through addVersionRow, addTextRow and addIconRow,
 * and builds the TabHost last. The field selectedIndex is the only state that the tab listener
 * shares with setup code; it lets the listener ignore the selections the TabHost makes while tabs
 * are being added.
 */
package ru.mitabex.mytreenotes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/**
 * Every view is looked up from R.layout.activity_about inside onCreate. The fields hold only what
 * anonymous listeners created there read later, when they fire, plus the counter the tab listener
 * needs. Nothing else in the class keeps state between calls.
 */
public class AboutActivity extends Activity {
    /**
     * Set once in onCreate from AppUtils.getVersionName. It feeds the version label on both tabs
     * and the feedback email subject. The email listener reads the field at click time, after
     * onCreate has set it.
     */
    private String versionName;
    /**
     * Plain text of R.string.app_name, shown as the header on both tabs and used as the first word
     * of the email subject. For example, an app name of "Notes" and a versionName of "6.4" give
     * the subject "Notes 6.4".
     */
    private String appName;
    /**
     * Counts onTabChanged calls; it is not a tab position. It starts at 0 so the listener can tell
     * the two selections made during setup (counts 0 and 1) from later user taps (count 2 and up).
     */
    private int selectedIndex = 0;
    private ScrollView contactsScroll;
    /**
     * Its checked-state listener persists each change through saveSettings. The listener is
     * attached before loadSettings runs.
     */
    private CheckBox showNewsCheckBox;
    /**
     * Assigned to the news block layout, before the first add*Row call in any locale branch.
     */
    private LinearLayout infoContainer;
    /**
     * Color.parseColor accepts "#RRGGBB" and fills in alpha 0xFF, so this literal yields the
     * opaque int 0xFF838383. The version labels use it when the activation check is false.
     */
    private final int grayColor = Color.parseColor("#838383");
    /**
     * Opaque green used for both version labels when SecureData reports activation. It is parsed
     * once per activity instance, like the other two colors.
     */
    private final int accentColor = Color.parseColor("#007f00");
    /**
     * Tint for the back-arrow drawable in the first tab's indicator, applied through tintDrawable
     * before the image is set.
     */
    private final int blackColor = Color.parseColor("#000000");

    /**
     * Builds the whole screen in a fixed order. Every findViewById result is used without a null
     * check, so each id referenced here must exist in activity_about or in its inflated tab
     * layout. Otherwise the first call on the missing view throws NullPointerException.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // The framework requires the superclass call. Returning from onCreate without it makes the
        // platform throw SuperNotCalledException.
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below; until the content view is set, those lookups
        // return null.
        setContentView(R.layout.activity_about);

        contactsScroll = (ScrollView)findViewById(R.id.about_contacts_scroll);
        showNewsCheckBox = (CheckBox)findViewById(R.id.about_cb_show_news);

        // Attached before loadSettings runs. If loadSettings changes the checked state, the
        // platform invokes this listener, and saveSettings writes the value straight back.
        // setChecked with an unchanged state does not fire it.
        showNewsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every toggle, with no batching; each change of the checkbox leads to one
                // saveSettings call.
                saveSettings();
            }
        });

        loadSettings();

        // Read once here for the labels and the email subject. The news branch below calls
        // AppUtils.getVersionName again instead of reusing this field.
        versionName = AppUtils.getVersionName(this);
        // Resources.getText can return styled text; toString keeps the characters and drops any
        // spans.
        appName = getResources().getText(R.string.app_name).toString();

        // Index 1 is the about tab, because the back-arrow tab is added first at index 0. This
        // value is handed to setCurrentTab after all three tabs exist; the news command changes it
        // to 2.
        int tabIndex = 1;

        // Receives the extras bundle through the assignment inside the condition that follows, so
        // it is only read after both null checks pass.
        Bundle data;
        // getExtras returns null when the intent carries no extras. The short-circuit order means
        // data is assigned only when an intent exists, and the inner block runs only with a
        // non-null bundle.
        if (this.getIntent() != null && (data = this.getIntent().getExtras()) != null)
            if (data.getString("cmd", "").equals("news")) {
                // Reached only when the "cmd" extra equals "news" exactly and case-sensitively.
                // The "" default means a missing key falls through without a NullPointerException.
                // Besides opening the news tab, this path stores the running version as the last
                // release seen.
                tabIndex = 2;

                // MODE_PRIVATE limits the file to this app. The "about_settings" file name must
                // match wherever key_last_release is read back.
                SharedPreferences settings = this.getSharedPreferences("about_settings", MODE_PRIVATE);
                // Edits accumulate in the editor and reach the stored file only when apply is
                // called below.
                SharedPreferences.Editor settingsEdit = settings.edit();

                // If getVersionName throws, putString never runs and control goes straight to the
                // catch.
                try {
                    settingsEdit.putString("key_last_release", AppUtils.getVersionName(this));
                } catch (Exception e) {
                    // clear on an editor marks every existing key in "about_settings" for removal,
                    // not just key_last_release. After the apply below, the failure path leaves
                    // the whole file empty.
                    settingsEdit.clear();
                }

                // apply updates the in-memory preferences at once and writes to disk in the
                // background. It returns nothing, so a failed disk write goes unreported here.
                settingsEdit.apply();
            }

        // The four about-tab header views; the news tab has its own three header views, looked up
        // further down.
        TextView txtAppName = (TextView)findViewById(R.id.about_app_name);
        TextView txtAppVersion = (TextView)findViewById(R.id.about_app_version);
        TextView txtDescription = (TextView)findViewById(R.id.about_description);
        TextView txtContact = (TextView)findViewById(R.id.about_contact);

        txtAppName.setText(appName);
        // The same description resource is set again on the news tab header, so both tabs show
        // identical text.
        txtDescription.setText(getResources().getText(R.string.about_description).toString());

        String version;

        // Only the label resource differs between free and premium; both get ": " plus
        // versionName. For a label L and versionName "6.4", the text is L + ": 6.4". The news tab
        // header reuses the same string.
        if (AppUtils.isFreeVersion())
            version = getResources().getText(R.string.about_text_version).toString() + ": " + versionName;
        else
            version = getResources().getText(R.string.about_text_premium_version).toString() + ": " + versionName;

        // The activation check picks green or gray once; the result is applied to both tabs'
        // version labels, so they always match.
        int versionColor = SecureData.getInstance().isActivated() ? accentColor : grayColor;
        txtAppVersion.setTextColor(versionColor);
        txtAppVersion.setText(version);

        // The rate control is a LinearLayout, not a Button; a click anywhere in it fires the
        // listener.
        LinearLayout aboutAppButtonRate = (LinearLayout)findViewById(R.id.about_app_button_rate);
        aboutAppButtonRate.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // market scheme. The catch below then tries a web link.
                try {
                    startActivity(goToMarket);
                } catch (Exception ex) {
                    // The second attempt uses an http store page that a browser can open. It has
                    // its own try, so a device with neither handler still reaches the toast.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
                    } catch (Exception ex2) {
                        // Shown only after both intents fail. It uses the context held by
                        // MainActivity.appContext rather than this activity.
                        Toast.makeText(MainActivity.appContext, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Each social button sends ACTION_VIEW with a fixed https URL. Unlike the rate button,
        // none of them tries a second link; failure goes straight to the toast.
        AppCompatImageView aboutAppButtonYouTube = (AppCompatImageView)findViewById(R.id.about_app_button_youtube);
        aboutAppButtonYouTube.setOnClickListener(new AppCompatImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is a literal; changing the target means editing this string, since no
                // resource is involved.
                Uri uri = Uri.parse("https://www.youtube.com/channel/sample-channel");
                Intent goToYouTube = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // Any exception from startActivity, including the one thrown when nothing can
                    // view the link, is caught and turned into a long toast.
                    startActivity(goToYouTube);
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.appContext, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same open-or-toast pattern as the button above, pointing at a different fixed page.
        AppCompatImageView aboutAppButtonFB = (AppCompatImageView)findViewById(R.id.about_app_button_facebook);
        aboutAppButtonFB.setOnClickListener(new AppCompatImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Literal page URL, parsed on each click rather than once, so the Uri is rebuilt
                // every time the button is tapped.
                Uri uri = Uri.parse("https://www.facebook.com/sample.page");
                Intent goToFacebook = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToFacebook);
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.appContext, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The third social button repeats the pattern, with its own literal URL and the same
        // shared toast text on failure.
        AppCompatImageView aboutAppButtonVK = (AppCompatImageView)findViewById(R.id.about_app_button_vk);
        aboutAppButtonVK.setOnClickListener(new AppCompatImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsed lazily inside onClick; Uri.parse does not validate the string, so a
                // malformed literal would only show up as a failed startActivity.
                Uri uri = Uri.parse("https://vk.com/sample.page");
                Intent goToVK = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToVK);
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.appContext, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Despite the variable name, toString removes any spans that getText produced from simple
        // markup in the resource. The contact view therefore receives plain characters.
        String contact_HTML = getResources().getText(R.string.about_contact).toString();
        txtContact.setText(contact_HTML);

        // Header views of the news tab. They repeat the about tab's name, description and version
        // so either tab can be shown first.
        TextView txtAppNameNews = (TextView) findViewById(R.id.about_app_name_news);
        TextView txtAppVersionNews = (TextView) findViewById(R.id.about_app_version_news);
        TextView txtDescriptionNews = (TextView) findViewById(R.id.about_description_news);

        txtAppNameNews.setText(appName);
        txtDescriptionNews.setText(getResources().getText(R.string.about_description).toString());
        // versionColor and version were computed once above; reusing them keeps both headers
        // identical without querying activation twice.
        txtAppVersionNews.setTextColor(versionColor);
        txtAppVersionNews.setText(version);

        // The email address view is made to look like a link by hand: underline flag plus link
        // color, rather than autoLink.
        TextView txtEmail = (TextView)findViewById(R.id.textEmail);

        // OR-ing in UNDERLINE_TEXT_FLAG keeps whatever paint flags the view already had, such as
        // anti-aliasing, while adding the underline.
        txtEmail.setPaintFlags(txtEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // getLinkTextColors returns the theme's link color list; its default color is the
        // non-pressed state. It is copied into the normal text color so the view matches real
        // links.
        txtEmail.setTextColor(txtEmail.getLinkTextColors().getDefaultColor());
        txtEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // compose email
                Intent email = new Intent(Intent.ACTION_SEND);
                // The MIME type "message/rfc822" narrows matching activities to apps that declare
                // they handle mail messages.
                email.setType("message/rfc822");
                // The match query runs before any extras are added; extras play no part in intent
                // resolution, so the result is the same. Flags 0 means no extra filtering of the
                // matches.
                List<ResolveInfo> appsList = MainApplication.getContext().getPackageManager().queryIntentActivities(email, 0);
                // An empty match list skips the chooser entirely and shows the short "no email
                // clients" toast instead.
                if (appsList.size() > 0) {
                    // EXTRA_EMAIL must be a String array, even for one recipient; a plain String
                    // would be ignored by mail apps.
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getText(R.string.text_email).toString()});
                    // The subject joins appName and versionName with one space, so replies
                    // identify the build; for example, "Notes" and "6.4" give "Notes 6.4".
                    email.putExtra(Intent.EXTRA_SUBJECT, appName + " " + versionName);
                    try {
                        // createChooser shows the picker every time, even when the user has a
                        // default mail app. The title comes from R.string.text_send_mail.
                        startActivity(Intent.createChooser(email, getResources().getText(R.string.text_send_mail).toString()));
                    } catch (Exception ex) {
                        Toast.makeText(MainActivity.appContext, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // This toast uses the activity's base context, while the other failure toasts
                    // use MainActivity.appContext.
                    Toast.makeText(getBaseContext(), R.string.text_no_email_clients, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The same underline-and-link-color treatment as the email view, applied to the site link
        // whose URL lives in R.string.about_site_iprg.
        TextView txtSiteIPRG = (TextView)findViewById(R.id.textSiteIprg);
        txtSiteIPRG.setPaintFlags(txtSiteIPRG.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtSiteIPRG.setTextColor(txtSiteIPRG.getLinkTextColors().getDefaultColor());
        txtSiteIPRG.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The URL is read from resources at click time, so a localized resource can
                    // point each language at a different page.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getText(R.string.about_site_iprg).toString()));
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.appContext, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        // A fixed forum topic link. Its visibility is set to VISIBLE only in the ru, uk and be
        // branches below; other languages keep the visibility defined in the layout.
        TextView txtSite_4PDA = (TextView)findViewById(R.id.textSite4pda);
        txtSite_4PDA.setPaintFlags(txtSite_4PDA.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtSite_4PDA.setTextColor(txtSite_4PDA.getLinkTextColors().getDefaultColor());
        txtSite_4PDA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The literal http URL is opened with ACTION_VIEW; only the missing-handler
                    // case is caught, shown as the shared toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://4pda.ru/forum/index.php?showtopic=644343"));
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.appContext, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Assigned here, before any locale branch calls addVersionRow, addTextRow or addIconRow.
        infoContainer = (LinearLayout) findViewById(R.id.about_news_block);

        // Picks one release-notes list by the two-letter language code of the default locale;
        // equalsIgnoreCase tolerates a code in either case. The else-if chain stops at the first
        // match and falls back to the English list. For example, a ru_RU default gives "ru" and
        // takes this branch, and ja_JP matches none and gets English.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
            // One of three branches (ru, uk, be) that reveal the forum link.
            txtSite_4PDA.setVisibility(View.VISIBLE);

            // Each branch lists releases newest first, starting at 6.4. The header strings are
            // literals and are not compared with versionName, so a new release needs a new header
            // in every branch.
            addVersionRow("6.4");
            addTextRow("1.", "\u0418\u0441\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u044b \u043e\u0448\u0438\u0431\u043a\u0438.");

            // In every branch, no ("", "") pair sits between the 6.4 item and this header.
            addVersionRow("6.3");
            addTextRow("1.", "\u0412 \u0442\u0443\u043b\u0431\u0430\u0440 \u0438 \u043c\u0435\u043d\u044e \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d");
            // addIconRow takes the marker, the text and an R.drawable id; here the calendar
            // drawable accompanies the continuation line of item 1.
            addIconRow("   ", " - \"\u041f\u043b\u0430\u043d\u0438\u0440\u043e\u0432\u0449\u0438\u043a \u0437\u0430\u0434\u0430\u0447\" \u0432 \u043a\u043e\u0442\u043e\u0440\u043e\u043c", R.drawable.icon_calendar);
            addTextRow("   ", "\u0435\u0441\u0442\u044c \u043a\u0430\u043b\u0435\u043d\u0434\u0430\u0440\u044c, \u0440\u0430\u0437\u043d\u044b\u0435 \u0444\u0438\u043b\u044c\u0442\u0440\u044b \u0438 \u0431\u043e\u043b\u0435\u0435 \u0443\u0434\u043e\u0431\u043d\u044b\u0439 \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441 \u0434\u043b\u044f \u0440\u0430\u0431\u043e\u0442\u044b \u0441 \u0441\u043e\u0431\u044b\u0442\u0438\u044f\u043c\u0438, \u043d\u0430\u043f\u043e\u043c\u0438\u043d\u0430\u043d\u0438\u044f\u043c\u0438. \u0412\u0441\u0435 \u0437\u0430\u043c\u0435\u0442\u043a\u0438 \u0438\u0437 \u0432\u0441\u0435\u0439 \u0431\u0430\u0437\u044b \u0434\u0430\u043d\u043d\u044b\u0445, \u0433\u0434\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e \u043f\u043e\u043b\u0435 \"\u0414\u0430\u0442\u0430 \u0441\u043e\u0431\u044b\u0442\u0438\u044f\", \u0431\u0443\u0434\u0443\u0442 \u043f\u043e\u043f\u0430\u0434\u0430\u0442\u044c \u0432 \"\u041f\u043b\u0430\u043d\u0438\u0440\u043e\u0432\u0449\u0438\u043a \u0437\u0430\u0434\u0430\u0447\" \u0432 \u0432\u0438\u0434\u0435 \u0441\u043f\u0438\u0441\u043a\u0430.");
            // Second numbered item of 6.3; as in the default branch, a numbered text row is
            // followed by an icon row carrying the filter drawable.
            addTextRow("2.", "\u0412 \u0442\u0443\u043b\u0431\u0430\u0440 \u0438 \u043c\u0435\u043d\u044e \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d");
            addIconRow("   ", " - \"\u0424\u0438\u043b\u044c\u0442\u0440\", \u0434\u043b\u044f \u0431\u044b\u0441\u0442\u0440\u043e\u0439 \u0444\u0438\u043b\u044c\u0442\u0440\u0430\u0446\u0438\u0438 \u0441\u043f\u0438\u0441\u043a\u0430 \u0437\u0430\u043c\u0435\u0442\u043e\u043a.", R.drawable.icon_filter);
            addTextRow("3.", "\u0412 \u043c\u0435\u043d\u044e \"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438\" \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u0440\u0430\u0437\u0434\u0435\u043b \"\u041f\u043b\u0430\u043d\u0438\u0440\u043e\u0432\u0449\u0438\u043a \u0437\u0430\u0434\u0430\u0447\".");
            // The ("", "") pair appears after each release from 6.3 down and separates it from the
            // next header.
            addTextRow("", "");

            // The 6.2 block follows the same shape as in every branch: a numbered text row, an
            // icon row with the pencil drawable, a numbered icon row with the magnify drawable,
            // then a continuation row.
            addVersionRow("6.2");
            addTextRow("1.", "\u041f\u0440\u0438\u043a\u0440\u0435\u043f\u043b\u0435\u043d\u043d\u043e\u0435 \u043a \u0437\u0430\u043c\u0435\u0442\u043a\u0435 \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435 \u0442\u0435\u043f\u0435\u0440\u044c \u043e\u0442\u043e\u0431\u0440\u0430\u0436\u0430\u0435\u0442\u0441\u044f \u0432");
            addIconRow("   ", " - \u043f\u043e\u0434 \u0442\u0435\u043a\u0441\u0442\u043e\u043c \u0437\u0430\u043c\u0435\u0442\u043a\u0438.", R.drawable.icon_lead_pencil);
            // An icon row can carry an item number itself ("2.") instead of three spaces, so
            // numbering does not depend on which helper is called.
            addIconRow("2.", " - \u0412 \"\u041f\u043e\u0438\u0441\u043a\", \u0432 \"\u0424\u0438\u043b\u044c\u0442\u0440\"", R.drawable.icon_magnify);
            addTextRow("   ", "\u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0430 \u043e\u043f\u0446\u0438\u044f \u0434\u043b\u044f \u043f\u043e\u0438\u0441\u043a\u0430 \u0442\u0435\u043a\u0441\u0442\u0430: \"\u041b\u044e\u0431\u044b\u0435 \u0441\u043e\u0432\u043f\u0430\u0434\u0435\u043d\u0438\u044f\" \u0438\u043b\u0438 \"\u0421\u043e\u0432\u043f\u0430\u0434\u0435\u043d\u0438\u0435 \u0441 \u043d\u0430\u0447\u0430\u043b\u043e\u043c\".");
            addTextRow("", "");

            // 6.1 uses the magnify, lead-pencil and brush drawables in the same order as the
            // default branch.
            addVersionRow("6.1");
            addTextRow("1.", "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u0433\u043e\u043b\u043e\u0441\u043e\u0432\u043e\u0439 \u0432\u0432\u043e\u0434 \u0442\u0435\u043a\u0441\u0442\u0430 \u0432:");
            addIconRow("   ", " \u2013 \"\u041f\u043e\u0438\u0441\u043a\".", R.drawable.icon_magnify);
            addIconRow("   ", " \u2013 \"\u0420\u0435\u0434\u0430\u043a\u0442\u043e\u0440 \u0437\u0430\u043c\u0435\u0442\u043a\u0438\".", R.drawable.icon_lead_pencil);
            addTextRow("2.", "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0430 \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u044c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0439 \u0434\u043b\u044f \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0439 \u0433\u0440\u0443\u043f\u043f\u044b \u0437\u0430\u043c\u0435\u0442\u043e\u043a. \u0412 \u043c\u0435\u043d\u044e \"\u0412\u044b\u0431\u0440\u0430\u0442\u044c/\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u0438\":");
            addIconRow("   ", " \u2013 \u043c\u0435\u043d\u044e \"\u0413\u0440\u0443\u043f\u043f\u043e\u0432\u044b\u0435 \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438\".", R.drawable.icon_brush);
            addTextRow("", "");

            // 6.0 opens with a numbered icon row using the settings drawable, the same call shape
            // used for item 2 of this release.
            addVersionRow("6.0");
            addIconRow("1.", " \u2013 \u0412 \u043c\u0435\u043d\u044e \"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438\":", R.drawable.icon_settings);
            addTextRow("   ", "\"\u0410\u0420\u0425\u0418\u0412\u042b - \u041c\u0435\u0441\u0442\u043e\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435\" - \u043c\u043e\u0436\u043d\u043e \u0443\u043a\u0430\u0437\u0430\u0442\u044c, \u0433\u0434\u0435 \u0431\u0443\u0434\u0443\u0442 \u0441\u043e\u0437\u0434\u0430\u0432\u0430\u0442\u044c\u0441\u044f \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0435 \u0440\u0435\u0437\u0435\u0440\u0432\u043d\u044b\u0435 \u043a\u043e\u043f\u0438\u0438 \u0432\u0441\u0435\u0439 \u0431\u0430\u0437\u044b \u0434\u0430\u043d\u043d\u044b\u0445:");
            addTextRow("   ", " - \u0412\u043d\u0443\u0442\u0440\u0435\u043d\u043d\u044f\u044f \u043f\u0430\u043c\u044f\u0442\u044c");
            addTextRow("   ", " - SD \u043a\u0430\u0440\u0442\u0430");
            // Some rows are plain ASCII literals even inside the escaped Russian list; both forms
            // are ordinary Java strings.
            addTextRow("   ", " - Google Drive");
            addIconRow("2.", " \u2013 \u0412 \u043c\u0435\u043d\u044e \"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438\":", R.drawable.icon_settings);
            addTextRow("   ", "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0430 \u043e\u043f\u0446\u0438\u044f: \"\u0412 \u0437\u0430\u043c\u0435\u0442\u043a\u0430\u0445 \u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0442\u044c \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u044c\u0441\u043a\u0438\u0435 \u043f\u0430\u043f\u043a\u0438 \u0432 \u0432\u0438\u0434\u0435 \u0441\u0442\u0440\u043e\u043a\u0438\".");
            addTextRow("", "");

            // The 5.9 block is the longest release: import steps, the tags field and the
            // logical-operator search examples, each step a separate text row.
            addVersionRow("5.9");
            addTextRow("1.", "\u0418\u043c\u043f\u043e\u0440\u0442 \u0437\u0430\u043c\u0435\u0442\u043e\u043a \u0438\u0437 \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u044b\u0445 \u0444\u0430\u0439\u043b\u043e\u0432 (*.txt):");
            // In Java source "\\" is one backslash, so this folder path ends with a single
            // backslash after TXT at runtime.
            addTextRow("   ", "\u0421\u043a\u043e\u043f\u0438\u0440\u0443\u0439\u0442\u0435 \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u044b\u0435 \u0444\u0430\u0439\u043b\u044b \u0432 \u043f\u0430\u043f\u043a\u0443 \"MyTreeNotes\\TXT\\\".");
            addTextRow("   ", "\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442\u0441\u044f \u0432\u043b\u043e\u0436\u0435\u043d\u043d\u043e\u0441\u0442\u044c \u043f\u0430\u043f\u043e\u043a.");
            addTextRow("   ", "\u0412 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435 \u043e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u043f\u0430\u043f\u043a\u0443 \u0432 \u043a\u043e\u0442\u043e\u0440\u0443\u044e \u0431\u0443\u0434\u0443\u0442 \u0438\u043c\u043f\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u044b \u0437\u0430\u043c\u0435\u0442\u043a\u0438.");
            // The import-database drawable accompanies the menu step of the import instructions,
            // at the same position as in the other branches.
            addIconRow("   ", " - \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043f\u0443\u043d\u043a\u0442 \u043c\u0435\u043d\u044e:", R.drawable.icon_import_database);
            addTextRow("   ", "\"\u0418\u043c\u043f\u043e\u0440\u0442/\u042d\u043a\u0441\u043f\u043e\u0440\u0442/\u0410\u0440\u0445\u0438\u0432\" - \"\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0438\u0437 \u0422\u0425\u0422 \u0444\u0430\u0439\u043b\u043e\u0432\".");
            addTextRow("   ", "\u041e\u0442\u043c\u0435\u0442\u044c\u0442\u0435 \u0444\u0430\u0439\u043b\u044b \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u043d\u0443\u0436\u043d\u043e \u0438\u043c\u043f\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0432 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443.");
            addTextRow("   ", "\u0412\u0441\u0435 \u0437\u0430\u043c\u0435\u0442\u043a\u0438 \u0431\u0443\u0434\u0443\u0442 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b \u0432 \u0442\u0435\u043a\u0443\u0449\u0443\u044e \u043e\u0442\u043a\u0440\u044b\u0442\u0443\u044e \u043f\u0430\u043f\u043a\u0443:");
            addTextRow("   ", "\"\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u0437\u0430\u043c\u0435\u0442\u043a\u0438\" - \u044d\u0442\u043e \u0438\u043c\u044f \u0444\u0430\u0439\u043b\u0430.");
            addTextRow("   ", "\"\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435 \u0437\u0430\u043c\u0435\u0442\u043a\u0438\" - \u044d\u0442\u043e \u0441\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0435 \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u043e\u0433\u043e \u0444\u0430\u0439\u043b\u0430.");
            addTextRow("2.", "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e \u043d\u043e\u0432\u043e\u0435 \u043f\u043e\u043b\u0435 \"\u0422\u0435\u0433\u0438 (\u0434\u043b\u044f \u043f\u043e\u0438\u0441\u043a\u0430)\" \u0432 \"\u0421\u0432\u043e\u0439\u0441\u0442\u0432\u0430 \u0437\u0430\u043c\u0435\u0442\u043a\u0438\".");
            addTextRow("   ", "\u0412 \u0437\u0430\u043c\u0435\u0442\u043a\u0443 \u043c\u043e\u0436\u043d\u043e \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043c\u043d\u043e\u0436\u0435\u0441\u0442\u0432\u043e \u0442\u0435\u0433\u043e\u0432 \u0440\u0430\u0437\u0434\u0435\u043b\u0435\u043d\u043d\u044b\u0445 \u043f\u0440\u043e\u0431\u0435\u043b\u043e\u043c \u0438\u043b\u0438 \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u044e\u0449\u0438\u0439 \u0442\u0435\u0433 \u0438\u0437 \u0441\u043f\u0438\u0441\u043a\u0430.");
            // The tag drawable accompanies the row about tags, matching the default branch's icon
            // for that item.
            addIconRow("   ", " - \"\u0422\u0435\u0433\u0438\" \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u044e\u0442\u0441\u044f \u0434\u043b\u044f \u043f\u043e\u0438\u0441\u043a\u0430 \u0437\u0430\u043c\u0435\u0442\u043e\u043a.", R.drawable.icon_tag);
            addTextRow("3.", "\u0412 \"\u041d\u0430\u0439\u0442\u0438\" \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u044b \u043d\u043e\u0432\u044b\u0435 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0434\u043b\u044f \u043f\u043e\u0438\u0441\u043a\u0430: \u043f\u043e \u0442\u0435\u0433\u0430\u043c, \u043f\u043e \u0438\u043a\u043e\u043d\u043a\u0430\u043c, \u043f\u043e \u0441\u043f\u0438\u0441\u043a\u0443 \u0437\u0430\u0434\u0430\u0447.");
            addTextRow("   ", "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0430 \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u044c \u043f\u043e\u0438\u0441\u043a\u0430 \u0441 \u043b\u043e\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u043c\u0438 \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\u0430\u043c\u0438, \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u043c\u043e\u0436\u043d\u043e \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0432 \u043c\u0435\u043d\u044e:");
            // The contrast drawable accompanies the row about the logical-operator menu in every
            // branch.
            addIconRow("   ", " - \"\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043b\u043e\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\".", R.drawable.icon_contrast);
            addTextRow("   ", "\u041f\u0440\u0438\u043c\u0435\u0440\u044b \u043f\u043e\u0438\u0441\u043a\u0430 \u0441 \u043b\u043e\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u043c \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\u043e\u043c:");
            // The search examples use literal braces, {OR}, {AND} and {NOT}, written the same in
            // every language, since they are query syntax and not prose.
            addTextRow("   ", "\"1{OR}2\" \u2013 \u041d\u0430\u0439\u0442\u0438 \u0432\u0441\u0435 \u0437\u0430\u043c\u0435\u0442\u043a\u0438, \u0433\u0434\u0435 \u0435\u0441\u0442\u044c \"1\" \u0438\u043b\u0438 \u0435\u0441\u0442\u044c \"2\".");
            addTextRow("   ", "\"1{AND}2\" - \u041d\u0430\u0439\u0442\u0438 \u0432\u0441\u0435 \u0437\u0430\u043c\u0435\u0442\u043a\u0438, \u0433\u0434\u0435 \u0435\u0441\u0442\u044c \u043e\u0434\u043d\u043e\u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \"1\" \u0438 \"2\".");
            addTextRow("   ", "\"1{NOT}2\" - \u041d\u0430\u0439\u0442\u0438 \u0432\u0441\u0435 \u0437\u0430\u043c\u0435\u0442\u043a\u0438, \u0433\u0434\u0435 \u0435\u0441\u0442\u044c \"1\" \u0438 \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442 \"2\".");
            addTextRow("4.", "\u0412 \u043f\u0443\u043d\u043a\u0442 \u043c\u0435\u043d\u044e \"\u041f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f\" - \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d \"\u041f\u0440\u0435\u0434\u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\" \u043a\u0430\u043a \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u044b\u0439 \u0440\u0435\u0434\u0430\u043a\u0442\u043e\u0440, \u0432 \u043a\u043e\u0442\u043e\u0440\u043e\u043c \u043c\u043e\u0436\u043d\u043e \u043f\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c \u0442\u0435\u043a\u0441\u0442 \u043f\u043e \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u043c \u043e\u043f\u0446\u0438\u044f\u043c. \u0412\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u0438\u0441\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0442\u0435\u043a\u0441\u0442 \u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043d\u044b\u0439 \u0442\u0435\u043a\u0441\u0442 \u043d\u0430\u043f\u0440\u0438\u043c\u0435\u0440 \u043f\u043e \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u0435 \u0438\u043b\u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0442\u0435\u043a\u0441\u0442 \u0432 \u043b\u044e\u0431\u0443\u044e \u0434\u0440\u0443\u0433\u0443\u044e \u0441\u0442\u043e\u0440\u043e\u043d\u043d\u044e\u044e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443.");
            addTextRow("5.", "\u041f\u0440\u0438 \u0432\u044b\u0434\u0435\u043b\u0435\u043d\u0438\u0438 \u0437\u0430\u043c\u0435\u0442\u043e\u043a \u0432 \"\u0412\u044b\u0431\u0440\u0430\u0442\u044c/\u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438\" \u043d\u0430 \u0438\u043a\u043e\u043d\u043a\u0435 \u043e\u0442\u043e\u0431\u0440\u0430\u0436\u0430\u0435\u0442\u0441\u044f \u0447\u0438\u0441\u043b\u043e \u2013 \u0432 \u0442\u0430\u043a\u043e\u043c \u043f\u043e\u0440\u044f\u0434\u043a\u0435 \u0431\u0443\u0434\u0443\u0442 \u043e\u0442\u0441\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u044b \u0437\u0430\u043c\u0435\u0442\u043a\u0438 \u043f\u043e\u0441\u043b\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u044f \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438: \"\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c\", \"\u041f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c\", \"\u041f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f\".");
            addTextRow("", "");

            // 5.8 contains its own ("", "") pair in the middle, after the settings lines, before
            // the part about the earlier folder mode.
            addVersionRow("5.8");
            addTextRow("1.", "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u043d\u043e\u0432\u044b\u0439 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \u0441\u043e\u0437\u0434\u0430\u043d\u0438\u044f \u043f\u0430\u043f\u043e\u043a - \"\u041a\u043b\u0430\u0441\u0441\u0438\u0447\u0435\u0441\u043a\u0438\u0439\":");
            // The add-child and add-plus drawables mark the two steps of creating a folder and
            // then a note inside it.
            addIconRow("   ", " \u2013 \u0441\u043e\u0437\u0434\u0430\u044e \u043f\u0430\u043f\u043a\u0443, \u0437\u0430\u0445\u043e\u0436\u0443 \u0432 \u043f\u0430\u043f\u043a\u0443,", R.drawable.icon_add_child);
            addIconRow("   ", " \u2013 \u0441\u043e\u0437\u0434\u0430\u044e \u043d\u043e\u0432\u0443\u044e \u0437\u0430\u043c\u0435\u0442\u043a\u0443 \u0432 \u043f\u0430\u043f\u043a\u0435.", R.drawable.icon_add_plus);
            addIconRow("   ", " \u2013 \u0432 \u043c\u0435\u043d\u044e - \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", R.drawable.icon_settings);
            addTextRow("   ", "\u0432 \u0440\u0430\u0437\u0434\u0435\u043b\u0435 \"\u0420\u0435\u0436\u0438\u043c \u043f\u0430\u043f\u043e\u043a\" \u043c\u043e\u0436\u043d\u043e \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0440\u0435\u0436\u0438\u043c: \"\u041a\u043b\u0430\u0441\u0441\u0438\u0447\u0435\u0441\u043a\u0438\u0439\" \u0438\u043b\u0438 \"\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0439\".");
            // This blank pair sits inside the 5.8 block, not between releases.
            addTextRow("", "");
            addTextRow("   ", "\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0438\u0439 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \u0441\u043e\u0437\u0434\u0430\u043d\u0438\u044f \u043f\u0430\u043f\u043e\u043a - \"\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0439\":");
            addIconRow("   ", " \u2013 \u043e\u0434\u043d\u0438\u043c \u043a\u043b\u0438\u043a\u043e\u043c \u0441\u043e\u0437\u0434\u0430\u0435\u0442", R.drawable.icon_add_child);
            addTextRow("   ", "\u043d\u043e\u0432\u0443\u044e \u0437\u0430\u043c\u0435\u0442\u043a\u0443 \u0432 \u043f\u0430\u043f\u043a\u0435. \u041d\u043e\u0432\u0430\u044f \u0437\u0430\u043c\u0435\u0442\u043a\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u043f\u043e\u043c\u0435\u0449\u0430\u0435\u0442\u0441\u044f \u0432\u043d\u0443\u0442\u0440\u044c \u0437\u0430\u043c\u0435\u0442\u043a\u0438 \u043d\u0430 \u043a\u043e\u0442\u043e\u0440\u043e\u0439 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d \u043a\u0443\u0440\u0441\u043e\u0440. \u0420\u043e\u0434\u0438\u0442\u0435\u043b\u044c\u0441\u043a\u0430\u044f \u0437\u0430\u043c\u0435\u0442\u043a\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u043f\u0440\u0435\u0432\u0440\u0430\u0449\u0430\u0435\u0442\u0441\u044f \u0432 \u043f\u0430\u043f\u043a\u0443.");
            addTextRow("   ", "\u0415\u0441\u043b\u0438 \u0432 \u043f\u0430\u043f\u043a\u0435 \u043d\u0435\u0442 \u0437\u0430\u043c\u0435\u0442\u043e\u043a - \u0442\u043e\u0433\u0434\u0430 \u043f\u0430\u043f\u043a\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u043f\u0440\u0435\u0432\u0440\u0430\u0442\u0438\u0442\u0441\u044f \u0432 \u0437\u0430\u043c\u0435\u0442\u043a\u0443.");
            addTextRow("2.", "\u041d\u043e\u0432\u044b\u0439 \u0442\u0443\u043b\u0431\u0430\u0440 \u0441 \u0433\u043e\u0440\u0438\u0437\u043e\u043d\u0442\u0430\u043b\u044c\u043d\u043e\u0439 \u043f\u0440\u043e\u043a\u0440\u0443\u0442\u043a\u043e\u0439 \u0438\u043a\u043e\u043d\u043e\u043a. \u0412 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445 \u043c\u043e\u0436\u043d\u043e \u0443\u0431\u0440\u0430\u0442\u044c \u0441\u0442\u0440\u0435\u043b\u043e\u0447\u043a\u0438 \u043f\u0440\u043e\u043a\u0440\u0443\u0442\u043a\u0438 \u0442\u0443\u043b\u0431\u0430\u0440\u0430 \u0438 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u0440\u0430\u0437\u043c\u0435\u0440 \u0438\u043a\u043e\u043d\u043e\u043a \u0432 \u0442\u0443\u043b\u0431\u0430\u0440\u0435.");
            addTextRow("3.", "\u0412 \u043c\u0435\u043d\u044e \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u044b \u0438\u043a\u043e\u043d\u043a\u0438.");
            addTextRow("4.", "\u0418\u0437\u043c\u0435\u043d\u0435\u043d \u0434\u0438\u0437\u0430\u0439\u043d \u0432 \"\u0412\u044b\u0431\u0440\u0430\u0442\u044c/\u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438\".");
            addTextRow("5.", "\u0418\u0437\u043c\u0435\u043d\u0435\u043d \u0434\u0438\u0437\u0430\u0439\u043d \u043d\u0430\u043f\u043e\u043c\u0438\u043d\u0430\u043d\u0438\u044f \u043e \u0441\u043e\u0431\u044b\u0442\u0438\u0438.");
            addTextRow("", "");

            // 5.7 has two items; the sort drawable accompanies the first.
            addVersionRow("5.7");
            addTextRow("1.", "\u0418\u0437\u043c\u0435\u043d\u0435\u043d \u0434\u0438\u0437\u0430\u0439\u043d \u0432 \"\u041c\u0435\u043d\u044e\"");
            addIconRow("   ", " - \"\u0421\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u043a\u0430\".", R.drawable.icon_sort);
            addTextRow("2.", "\u0418\u0437\u043c\u0435\u043d\u0435\u043d \u0434\u0438\u0437\u0430\u0439\u043d \u0434\u0438\u0430\u043b\u043e\u0433\u0430 \u0434\u043b\u044f \u0432\u0432\u043e\u0434\u0430 \u043f\u0430\u0440\u043e\u043b\u044f.");
            addTextRow("", "");

            // 5.6 pairs the lead-pencil and magnify drawables for the open-note-then-find steps.
            addVersionRow("5.6");
            addTextRow("1.", "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u043f\u043e\u0438\u0441\u043a \u043f\u043e \u0442\u0435\u043a\u0441\u0442\u0443 \u0432\u043d\u0443\u0442\u0440\u0438 \u0437\u0430\u043c\u0435\u0442\u043a\u0438:");
            addIconRow("   ", " - \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0437\u0430\u043c\u0435\u0442\u043a\u0443,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \"\u041d\u0430\u0439\u0442\u0438\".", R.drawable.icon_magnify);
            addTextRow("2.", "\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u0437\u0430\u043f\u043e\u043c\u0438\u043d\u0430\u0435\u0442\u0441\u044f \u043f\u043e\u0437\u0438\u0446\u0438\u044f \u043a\u0443\u0440\u0441\u043e\u0440\u0430 \u0432 \u0442\u0435\u043a\u0441\u0442\u0435 (\u0432 \u043e\u0442\u043a\u0440\u044b\u0442\u043e\u0439 \u0437\u0430\u043c\u0435\u0442\u043a\u0435).");
            addTextRow("3.", "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u044b \u043d\u043e\u0432\u044b\u0435 \u0438\u043a\u043e\u043d\u043a\u0438.");
            addTextRow("", "");

            // 5.5 is the last release in this list, so no ("", "") pair follows it.
            addVersionRow("5.5");
            // A numbered icon row with the cat drawable opens this item, and the continuation rows
            // explain adding icons.
            addIconRow("1.", " - \u0414\u043b\u044f \u043a\u0430\u0436\u0434\u043e\u0439 \u0437\u0430\u043c\u0435\u0442\u043a\u0438", R.drawable.icon_cat);
            addTextRow("   ", "\u043c\u043e\u0436\u043d\u043e \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0438\u043a\u043e\u043d\u043a\u0443, \u0432\u044b\u0431\u0440\u0430\u0432 \u0435\u0435 \u0438\u0437 \u0431\u043e\u043b\u044c\u0448\u043e\u0433\u043e \u043d\u0430\u0431\u043e\u0440\u0430 \u0438\u043a\u043e\u043d\u043e\u043a, \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u0441\u043e\u0434\u0435\u0440\u0436\u0430\u0442\u0441\u044f \u0432 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435. \u0414\u043b\u044f \u043a\u0430\u0436\u0434\u043e\u0439 \u0438\u043a\u043e\u043d\u043a\u0438 \u043c\u043e\u0436\u043d\u043e \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u043b\u044e\u0431\u043e\u0439 \u0446\u0432\u0435\u0442.");
            addTextRow("   ", "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0438\u043a\u043e\u043d\u043a\u0438:");
            addIconRow("   ", " - \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0437\u0430\u043c\u0435\u0442\u043a\u0443,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \u0421\u0432\u043e\u0439\u0441\u0442\u0432\u0430 \u0437\u0430\u043c\u0435\u0442\u043a\u0438", R.drawable.icon_settings);
            addTextRow("   ", "\"\u0418\u0417\u041e\u0411\u0420\u0410\u0416\u0415\u041d\u0418\u0415 \u0418\u041b\u0418 \u0418\u041a\u041e\u041d\u041a\u0410\" -> \"\u0418\u0437 \u043d\u0430\u0431\u043e\u0440\u0430 \u0438\u043a\u043e\u043d\u043e\u043a\".");
        }
        else
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
            addVersionRow("6.4");
            addTextRow("1.", "Bugs fixen.");

            // The German 6.3 entries describe the Taskplaner (task scheduler) and the filter, with
            // the calendar and filter drawables in the same spots as the default branch.
            addVersionRow("6.3");
            addTextRow("1.", "In der Symbolleiste und im Men\u00fc Hinzugef\u00fcgt");
            addIconRow("   ", " - \"Taskplaner\", die einen", R.drawable.icon_calendar);
            addTextRow("   ", "Kalender, verschiedene Filter und ein bequemer Benutzeroberfl\u00e4che f\u00fcr das arbeiten mit Ereignissen, Erinnerungen. Alle Noten aus der gesamten Datenbank wo festgelegt ist das Feld \"Datum des Ereignisses\", erscheint in der \"Taskplaner\" in Form einer Liste.");
            addTextRow("2.", "In der Symbolleiste und im Men\u00fc Hinzugef\u00fcgt");
            addIconRow("   ", " - \"Filter\", um schnell filtern Sie die Liste der Notizen.", R.drawable.icon_filter);
            addTextRow("3.", "In den \"Einstellungen\" Hinzugef\u00fcgt Abschnitt \"Taskplaner\".");
            addTextRow("", "");

            // The German 6.2 block mirrors the default's call shape: text, pencil icon row,
            // numbered magnify icon row, continuation.
            addVersionRow("6.2");
            addTextRow("1.", "Angeh\u00e4ngtes Bild zur Notiz wird nun im Editor angezeigt");
            addIconRow("   ", " - unter dem Text der Notiz.", R.drawable.icon_lead_pencil);
            addIconRow("2.", " - In der \"Suchen\" in der \"Filter\"", R.drawable.icon_magnify);
            addTextRow("   ", "option Hinzugef\u00fcgt, um nach text zu suchen: \"Jede zuf\u00e4lle\" oder \"Zufall mit dem Anfang\".");
            addTextRow("", "");

            // German 6.1: voice input into search and the note editor, then group operations with
            // the brush drawable.
            addVersionRow("6.1");
            addTextRow("1.", "Spracheingabe von text in:");
            addIconRow("   ", " \u2013 \"Suchen\".", R.drawable.icon_magnify);
            addIconRow("   ", " \u2013 \"Noten-editor\".", R.drawable.icon_lead_pencil);
            addTextRow("2.", "Hinzugef\u00fcgt wurde die M\u00f6glichkeit zum festlegen von Werten f\u00fcr die ausgew\u00e4hlte Gruppe von Noten. Im Men\u00fc \"W\u00e4hlen Sie/Operationen\":");
            addIconRow("   ", " \u2013 Men\u00fc \"Gruppen-Operationen\".", R.drawable.icon_brush);
            addTextRow("", "");

            // The German 6.0 rows name three backup locations as separate indented rows, each
            // starting with " - ".
            addVersionRow("6.0");
            addIconRow("1.", " \u2013 Im Men\u00fc \"Einstellungen\":", R.drawable.icon_settings);
            addTextRow("   ", "\"ARCHIVE - Lage\" - k\u00f6nnen Sie angeben, wo erstellt werden automatische Backups der gesamten Datenbank:");
            addTextRow("   ", " - Interner Speicher");
            addTextRow("   ", " - SD-Karte");
            addTextRow("   ", " - Google Drive");
            addIconRow("2.", " \u2013 Im Men\u00fc \"Einstellungen\":", R.drawable.icon_settings);
            addTextRow("   ", "Option Hinzugef\u00fcgt \"In den Notizen zeigt die \u00fcbergeordneten Ordner als String\"");
            addTextRow("", "");

            // German 5.9 keeps the same row count as the default branch for the import
            // instructions, so the icon for the menu step lines up with the same sentence.
            addVersionRow("5.9");
            addTextRow("1.", "Importieren von Notizen aus Text-Dateien (*.txt):");
            // The escaped backslashes produce the folder path MyTreeNotes\TXT\ at runtime, the
            // same as in every other branch.
            addTextRow("   ", "Kopieren Sie Textdateien in den Ordner \"MyTreeNotes\\TXT\\\".");
            addTextRow("   ", "Unterst\u00fctzt die Verschachtelung von Ordnern.");
            addTextRow("   ", "Im Programm \u00f6ffnen Sie den Ordner, in dem die Notizen importiert werden.");
            addIconRow("   ", " - W\u00e4hlen Sie den Men\u00fcpunkt:", R.drawable.icon_import_database);
            addTextRow("   ", "\"Import/Export/Sicherungskopie\" - \"Importieren von TXT-Dateien\".");
            addTextRow("   ", "Markieren Sie die zu importierenden Dateien in das Programm.");
            addTextRow("   ", "Alle Notizen befinden sich in der aktuell ge\u00f6ffnete Ordner:");
            addTextRow("   ", "\"Der Titel der Notiz\" - ist der name der Datei.");
            addTextRow("   ", "\"Der Inhalt der Notiz\" - ist der Inhalt einer Textdatei.");
            addTextRow("2.", "Addierte ein neues Feld \"Tags (f\u00fcr die Suche)\" in \"Einstellungen der Notiz\".");
            addTextRow("   ", "In einer Notiz hinzuf\u00fcgen k\u00f6nnen mehrere Tags durch Leerzeichen voneinander getrennt oder w\u00e4hlen Sie ein vorhandenes Tag aus der Liste.");
            addIconRow("   ", " - \"Tags\" verwendet, um Ihre Notizen suchen.", R.drawable.icon_tag);
            addTextRow("3.", "In \"Suchen\" es wurden neue Parameter f\u00fcr die Suche nach: \"Tags\", \"Symbol\", \"Aufgabenliste\".");
            addTextRow("   ", "Hinzugef\u00fcgt wurde die M\u00f6glichkeit der Suche mit logischen Operatoren, die Sie ausw\u00e4hlen k\u00f6nnen im Men\u00fc:");
            addIconRow("   ", " - \"F\u00fcgen Sie den logischen Operator\"", R.drawable.icon_contrast);
            addTextRow("   ", "Auch die Suche mit dem logischen Operator:");
            // The {OR}, {AND} and {NOT} examples are identical across languages; only the
            // explanation after the dash is translated.
            addTextRow("   ", "\"1{OR}2\" \u2013 Finden Sie alle Notizen, wo eine \"1\" oder eine \"2\"");
            addTextRow("   ", "\"1{AND}2\" - Finden Sie alle Notizen, wo es gleichzeitig \"1\" und \"2\"");
            addTextRow("   ", "\"1{NOT}2\" - Finden Sie alle Notizen, wo es \"1\" und es gibt keine \"2\"");
            addTextRow("4.", "Im Men\u00fcpunkt \"Teilen\" - Hinzugef\u00fcgt \"Vorschau\" als Texteditor, in dem man den Text nach den gew\u00e4hlten Optionen. Sie k\u00f6nnen den Text korrigieren und senden Sie den empfangenen Text zum Beispiel per E-Mail oder senden Sie den Text in einem anderen Programm eines Drittanbieters.");
            addTextRow("5.", "Bei der Zuteilung der Notizen in der \"W\u00e4hlen Sie/Operationen\" auf das Symbol zeigt die Anzahl der \u2013 in dieser Reihenfolge sortiert werden die Notizen nach Ausf\u00fchrung der Operation: \"Kopieren\", \"Verschieben\", \"Teilen\".");
            addTextRow("", "");

            // German 5.8 includes the mid-block blank pair and five numbered items, the same as
            // the default.
            addVersionRow("5.8");
            addTextRow("1.", "Hinzugef\u00fcgt eine neue Variante zu erstellen Sie einen Ordner \"Classic\":");
            addIconRow("   ", " \u2013 erstellen Sie einen Ordner, gehe zum Ordner,", R.drawable.icon_add_child);
            addIconRow("   ", " \u2013 erstellen Sie eine neue Notiz im Ordner.", R.drawable.icon_add_plus);
            addIconRow("   ", " \u2013 im Men\u00fc - Einstellungen", R.drawable.icon_settings);
            addTextRow("   ", "im \"Modus Ordner\" k\u00f6nnen Sie den Modus w\u00e4hlen: \"Classic\" oder \"Automatische\".");
            addTextRow("", "");
            addTextRow("   ", "Der vorherigen Variante, dem erstellen der Ordner - \"Automatische\":");
            addIconRow("   ", " \u2013 Ein Klick schafft", R.drawable.icon_add_child);
            addTextRow("   ", "eine neue Notiz im Ordner. Eine neue Notiz wird automatisch in die Noten gelegt, auf dem der Cursor positioniert ist. Eltern Notizen werden automatisch in einen Ordner umgewandelt.");
            addTextRow("   ", "Wenn es keine Notizen im Ordner, dann wird der Ordner automatisch konvertiert, um eine Notiz.");
            addTextRow("2.", "Neue Symbolleiste mit horizontalen scrolling icons. In den Einstellungen k\u00f6nnen Sie entfernen Sie die Pfeile scrollen Sie die toolbar aus und setzen Sie die Gr\u00f6\u00dfe der Symbole in der Symbolleiste.");
            addTextRow("3.", "Symbole im Men\u00fc hinzugef\u00fcgt.");
            addTextRow("4.", "Ge\u00e4ndert design im \"W\u00e4hlen Sie/Operationen\".");
            addTextRow("5.", "Ge\u00e4ndert design im Terminerinnerung.");
            addTextRow("", "");

            // German 5.7 and 5.6 follow with the sort, lead-pencil and magnify drawables in
            // default order.
            addVersionRow("5.7");
            addTextRow("1.", "Ge\u00e4ndert Design \"Men\u00fc\"");
            addIconRow("   ", " - \"Sortierung\".", R.drawable.icon_sort);
            addTextRow("2.", "Ge\u00e4ndert design-dialog ein Passwort eingeben.");
            addTextRow("", "");

            addVersionRow("5.6");
            addTextRow("1.", "Hinzugef\u00fcgt Suche nach Text innerhalb einer Notiz:");
            addIconRow("   ", " - \u00d6ffnen Sie die Notiz,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \"Suchen\".", R.drawable.icon_magnify);
            addTextRow("2.", "Automatisch gespeichert wird, wird die Position des Cursors im Text (in der ge\u00f6ffneten Notiz).");
            addTextRow("3.", "Hinzugef\u00fcgt neue Icons.");
            addTextRow("", "");

            // The German list ends at 5.5 with no trailing blank pair.
            addVersionRow("5.5");
            addIconRow("1.", " - Zu jeder Notiz", R.drawable.icon_cat);
            addTextRow("   ", "k\u00f6nnen Sie das Symbol hinzuf\u00fcgen, indem Sie Sie aus einer gro\u00dfen Menge der Symbole, die im Programm enthalten. F\u00fcr jedes Symbol k\u00f6nnen Sie die Farbe w\u00e4hlen.");
            addTextRow("   ", "Hinzuf\u00fcgen von Icons:");
            addIconRow("   ", " - \u00d6ffnen Sie die Notiz,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - Einstellungen der Notiz", R.drawable.icon_settings);
            // The quoted labels name menu paths; the arrow "->" is plain text inside the string,
            // not code.
            addTextRow("   ", "\"BILD ODER IKONE\" -> \"Aus einer Reihe von Ikonen\".");
        }
        else
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("it")) {
            // The Italian branch leaves the forum link at the layout's visibility and lists 6.4
            // down to 5.5.
            addVersionRow("6.4");
            addTextRow("1.", "Bugs corretti.");

            // Italian 6.3: the task planner ("Pianificazione dei compiti") with the calendar icon,
            // then the filter with the filter icon.
            addVersionRow("6.3");
            addTextRow("1.", "Nella barra degli strumenti e menu, ha aggiunto");
            addIconRow("   ", " - \"Pianificazione dei compiti\"", R.drawable.icon_calendar);
            addTextRow("   ", "che ha un calendario, filtri differenti e ancora pi\u00f9 comoda interfaccia per lavorare con eventi, promemoria. Tutte le note dall'intero database in cui \u00e8 impostato il campo \"Data di evento\", apparir\u00e0 in \"Pianificazione dei compiti\" nella vista elenco.");
            addTextRow("2.", "Nella barra degli strumenti e menu, ha aggiunto");
            addIconRow("   ", " - \"Filtro\", per filtrare rapidamente l'elenco delle note.", R.drawable.icon_filter);
            addTextRow("3.", "In \"Impostazioni\", ha aggiunto la sezione \"Pianificazione dei compiti\".");
            addTextRow("", "");

            // Italian 6.2 follows the same text/icon alternation as the other branches.
            addVersionRow("6.2");
            addTextRow("1.", "L'immagine in allegato la nota \u00e8 ora visualizzato nell'editor");
            addIconRow("   ", " - sotto il testo della nota.", R.drawable.icon_lead_pencil);
            addIconRow("2.", " - Nel \"Trova\", Nel \"Filtro\"", R.drawable.icon_magnify);
            addTextRow("   ", "aggiunto l'opzione per la ricerca di testo: \"Qualsiasi coincidenza\", o \"Coincidenza con l'inizio\".");
            addTextRow("", "");

            // Italian 6.1: voice input into find and the note editor, then group operations under
            // the brush icon.
            addVersionRow("6.1");
            addTextRow("1.", "Aggiunto l'inserimento vocale del testo a:");
            addIconRow("   ", " \u2013 \"Trova\".", R.drawable.icon_magnify);
            addIconRow("   ", " \u2013 \"Editor nota\".", R.drawable.icon_lead_pencil);
            addTextRow("2.", "Aggiunta capacit\u00e0 di impostare i valori per il gruppo selezionato di note. Nel menu \"Seleziona/Operazioni\":");
            addIconRow("   ", " \u2013 menu \"Operazioni di gruppo\".", R.drawable.icon_brush);
            addTextRow("", "");

            // Italian 6.0 uses the settings icon for both numbered items, as in every branch.
            addVersionRow("6.0");
            addIconRow("1.", " \u2013 Nel menu - Impostazioni", R.drawable.icon_settings);
            addTextRow("   ", "\"ARCHIVIO - Posizione\" - \u00e8 possibile specificare dove verranno creati automaticamente il backup di tutto il database:");
            addTextRow("   ", " - Memoria interna");
            addTextRow("   ", " - Scheda SD");
            addTextRow("   ", " - Google Drive");
            addIconRow("2.", " \u2013 Nel menu - Impostazioni", R.drawable.icon_settings);
            addTextRow("   ", "aggiunta l'opzione \"Nelle note di mostrare le cartelle padre come una stringa\".");
            addTextRow("", "");

            // Italian 5.9: text-file import, the tag field and logical-operator search.
            addVersionRow("5.9");
            addTextRow("1.", "Le note di importazione da file di testo (*.txt):");
            addTextRow("   ", "Copiare il file di testo nella cartella \"MyTreeNotes\\TXT\\\".");
            addTextRow("   ", "\u00c8 supportata la nidificazione delle cartelle.");
            addTextRow("   ", "In programma, aprire la cartella in cui verranno importati note.");
            addIconRow("   ", " - Selezionare la voce di menu:", R.drawable.icon_import_database);
            addTextRow("   ", "\"Importazione/Esportazione/Backup\" - \"Importare da file TXT\".");
            addTextRow("   ", "Selezionare i file che si desidera importare nel programma.");
            addTextRow("   ", "Tutte le note vengono salvate la cartella aperta:");
            addTextRow("   ", "\"Il titolo della nota\" - \u00e8 il nome del file.");
            addTextRow("   ", "\"Il contenuto della nota\" - questo \u00e8 il contenuto del file di testo.");
            addTextRow("2.", "Aggiunto un nuovo campo \"Tag (per la ricerca)\" in \"Propriet\u00e0 della nota\".");
            addTextRow("   ", "In una nota, \u00e8 possibile aggiungere un sacco di tag separati da uno spazio o scegliere un tag esistente dall'elenco.");
            addIconRow("   ", " - \"Tag\" vengono utilizzati per la ricerca di note.", R.drawable.icon_tag);
            addTextRow("3.", "A \"Trova\" nuovi parametri per la ricerca: \"Tag\", \"Icone\", \"Lista di compiti\".");
            addTextRow("   ", "Aggiunta la possibilit\u00e0 di ricerca con gli operatori booleani, che \u00e8 possibile selezionare nel menu:");
            addIconRow("   ", " - \"Aggiungere l'operatore logico\".", R.drawable.icon_contrast);
            addTextRow("   ", "Esempi di ricerca con l'operatore logico:");
            // The Italian examples keep the brace syntax unchanged; only the explanation is
            // translated.
            addTextRow("   ", "\"1{OR}2\" \u2013 Trovare tutte le note, in cui c'\u00e8 un \"1\" o \"2\"");
            addTextRow("   ", "\"1{AND}2\" - Trovare tutte le note, dove ci sono contemporaneamente \"1\" e \"2\"");
            addTextRow("   ", "\"1{NOT}2\" - Trovare tutte le note, in cui ci sono \"1\" e non esiste \"2\"");
            addTextRow("4.", "Nella voce di menu \"Condividi\" - aggiunto \"Anteprima\" come un editor di testo, in cui \u00e8 possibile vedere il testo selezionato le opzioni. \u00c8 possibile correggere il testo e inviare il testo risultante per esempio via e-mail o inviare messaggi di testo a qualsiasi altro software esterno.");
            addTextRow("5.", "Quando si selezionano le note di \"Seleziona/Operazioni\" sull'icona, viene visualizzato il numero \u2013 in questo ordine verranno ordinati note dopo l'operazione: \"Copia\", \"Spostare\", \"Condividi\".");
            addTextRow("", "");

            // Italian 5.8 describes the "Classico" and "Automatico" folder modes, separated by the
            // inner blank pair.
            addVersionRow("5.8");
            addTextRow("1.", "Aggiunta una nuova variante per creare cartelle - \"Classico\":");
            addIconRow("   ", " \u2013 creare una cartella, vai alla cartella,", R.drawable.icon_add_child);
            addIconRow("   ", " \u2013 creare una nuova nota nella cartella.", R.drawable.icon_add_plus);
            addIconRow("   ", " \u2013 in Menu - Impostazioni", R.drawable.icon_settings);
            // This literal contains two spaces after "in"; the rows print whatever text they
            // receive, spacing included.
            addTextRow("   ", "in  \"Modalit\u00e0 di cartelle\" \u00e8 possibile selezionare la modalit\u00e0: \"Classico\" o \"Automatico\".");
            addTextRow("", "");
            addTextRow("   ", "Precedente variante di creazione cartella - \"Automatico\":");
            addIconRow("   ", " \u2013 Uno fare clic su crea", R.drawable.icon_add_child);
            addTextRow("   ", "una nuova nota nella cartella. Nuova nota automaticamente si inserisce all'interno di note su cui \u00e8 posizionato il cursore. Il genitore nota convertito automaticamente in una cartella.");
            addTextRow("   ", "Se non ci sono note nella cartella, la cartella viene automaticamente convertito in una nota.");
            addTextRow("2.", "Nuova barra degli strumenti con icone a scorrimento orizzontale. Nelle impostazioni \u00e8 possibile rimuovere le frecce di scorrimento barra degli strumenti e impostare la dimensione delle icone nella barra degli strumenti.");
            addTextRow("3.", "Nel menu, icone aggiunto.");
            addTextRow("4.", "Cambiato il design in \"Seleziona/Operazioni\".");
            addTextRow("5.", "Cambiato il design in promemoria di un evento.");
            addTextRow("", "");

            // Italian 5.7 and 5.6 close out with the sort, pencil and magnify icons.
            addVersionRow("5.7");
            addTextRow("1.", "Cambiato il design \"Menu\"");
            addIconRow("   ", " - \"Ordinamento\".", R.drawable.icon_sort);
            addTextRow("2.", "Cambiato il design di dialogo, immettere una password.");
            addTextRow("", "");

            addVersionRow("5.6");
            addTextRow("1.", "Aggiunta ricerca di testo all'interno di note:");
            addIconRow("   ", " - Aprire la nota,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \"Trova\".", R.drawable.icon_magnify);
            addTextRow("2.", "Ricorda automaticamente la posizione del cursore nel testo (in una nota aperta).");
            addTextRow("3.", "Aggiunte nuove icone.");
            addTextRow("", "");

            // Italian 5.5 is the last release of this branch and has no blank pair after it.
            addVersionRow("5.5");
            addIconRow("1.", " - Per ogni nota", R.drawable.icon_cat);
            addTextRow("   ", "possibile aggiungere un'icona selezionandolo da un grande insieme di icone che sono contenute nel programma. Per ogni icona, \u00e8 possibile scegliere qualsiasi colore.");
            addTextRow("   ", "L'aggiunta di icone:");
            addIconRow("   ", " - Aprire la nota,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - Propriet\u00e0 della nota", R.drawable.icon_settings);
            addTextRow("   ", "\"IMMAGINE O ICONA\" -> \"Da una serie di icone\".");
        }
        else
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
            // The Spanish branch leaves the forum link alone and lists 6.4 to 5.5.
            addVersionRow("6.4");
            addTextRow("1.", "Corregidos errores.");

            // Spanish 6.3: "Planificación de tareas" with the calendar icon and "Filtro" with the
            // filter icon.
            addVersionRow("6.3");
            addTextRow("1.", "En la barra de herramientas y el men\u00fa se ha a\u00f1adido un");
            addIconRow("   ", " - \"Planificaci\u00f3n de tareas\"", R.drawable.icon_calendar);
            addTextRow("   ", "en la que hay un calendario, diferentes filtros y la interfaz f\u00e1cil de usar para trabajar con los eventos, recordatorios. Todas las notas de toda la base de datos, donde se establece el campo \"Fecha del evento\", van a entrar en el \"Planificaci\u00f3n de tareas\" en la vista de lista.");
            addTextRow("2.", "En la barra de herramientas y el men\u00fa se ha a\u00f1adido un");
            addIconRow("   ", " - \"Filtro\", para la filtraci\u00f3n r\u00e1pida de la lista de notas.", R.drawable.icon_filter);
            addTextRow("3.", "En \"Configuraci\u00f3n\" agreg\u00f3 la secci\u00f3n \"Planificaci\u00f3n de tareas\".");
            addTextRow("", "");

            // Spanish 6.2 repeats the shared layout of text row, pencil icon row, numbered magnify
            // icon row and continuation.
            addVersionRow("6.2");
            addTextRow("1.", "La imagen adjunta a la nota se muestra ahora en el editor");
            addIconRow("   ", " - bajo el texto de la nota.", R.drawable.icon_lead_pencil);
            addIconRow("2.", " - En la \"Buscar\", en la \"Filtro\"", R.drawable.icon_magnify);
            addTextRow("   ", "a\u00f1adida opci\u00f3n para buscar texto: \"Cualquier coincidencia\" o \"Coincidencia con el comienzo\".");
            addTextRow("", "");

            // Spanish 6.1 covers voice input and group operations with the same three drawables as
            // the default.
            addVersionRow("6.1");
            addTextRow("1.", "Agregado de entrada de Voz de texto a:");
            addIconRow("   ", " \u2013 \"Buscar\".", R.drawable.icon_magnify);
            addIconRow("   ", " \u2013 \"Editor de notas\".", R.drawable.icon_lead_pencil);
            addTextRow("2.", "A\u00f1adida la capacidad para establecer los valores para el grupo seleccionado de notas. En el men\u00fa \"Seleccionar/Operaciones\":");
            addIconRow("   ", " \u2013 men\u00fa \"Operaciones del grupo\".", R.drawable.icon_brush);
            addTextRow("", "");

            // In Spanish 6.0 the settings menu is called "Herramientas", but the settings drawable
            // is still used for both items.
            addVersionRow("6.0");
            addIconRow("1.", " \u2013 En el men\u00fa \"Herramientas\":", R.drawable.icon_settings);
            addTextRow("   ", "\"ARCHIVOS - Ubicaci\u00f3n\" - puede especificar donde se crear\u00e1n copias de seguridad autom\u00e1ticas de toda la base de datos:");
            addTextRow("   ", " - Memoria interna");
            addTextRow("   ", " - Tarjeta SD");
            addTextRow("   ", " - Google Drive");
            addIconRow("2.", " \u2013 En el men\u00fa \"Herramientas\":", R.drawable.icon_settings);
            addTextRow("   ", "se agreg\u00f3 la opci\u00f3n \"En las notas de mostrar carpetas padre como una cadena\".");
            addTextRow("", "");

            // Spanish 5.9: file import, tags and logical search, with one text row per sentence.
            addVersionRow("5.9");
            addTextRow("1.", "Notas de la importaci\u00f3n de archivos de texto (*.txt):");
            addTextRow("   ", "Copie los archivos de texto en la carpeta \"MyTreeNotes\\TXT\\\".");
            addTextRow("   ", "Se admite la contenci\u00f3n de carpetas.");
            addTextRow("   ", "En el programa, abra la carpeta en la que se importar\u00e1n las notas.");
            addIconRow("   ", " - Seleccione la opci\u00f3n de men\u00fa:", R.drawable.icon_import_database);
            addTextRow("   ", "\"Importar/Exportar/Archivo\" - \"Importar desde archivos TXT\".");
            addTextRow("   ", "Marque los archivos que desea importar en el programa.");
            addTextRow("   ", "Todas las notas se guardan en la carpeta abierta:");
            addTextRow("   ", "\"El t\u00edtulo de la nota\" - es el nombre del archivo.");
            addTextRow("   ", "\"El contenido de las nota\" - es el contenido de un archivo de texto.");
            addTextRow("2.", "A\u00f1adido un nuevo campo \"Tags (para buscar)\" en \"Propiedades de la nota\".");
            addTextRow("   ", "En una nota se puede agregar varias etiquetas separadas por espacios en blanco o elegir una etiqueta existente de la lista.");
            addIconRow("   ", " - \"Tags\" se utilizan para la b\u00fasqueda de notas.", R.drawable.icon_tag);
            addTextRow("3.", "En el \"Buscar\" se han agregado nuevas opciones para la b\u00fasqueda por: \"tags\", \"icono\", \"lista de tareas\".");
            addTextRow("   ", "A\u00f1adida la posibilidad de la b\u00fasqueda con operadores l\u00f3gicos que se pueden seleccionar en el men\u00fa:");
            addIconRow("   ", " - \"Agregar el operador l\u00f3gico\".", R.drawable.icon_contrast);
            addTextRow("   ", "Ejemplos de b\u00fasqueda con el operador l\u00f3gico:");
            // The Spanish examples start with " - " where some other branches use an escaped dash;
            // both are plain characters in the string.
            addTextRow("   ", "\"1{OR}2\" - para Encontrar todas las notas, donde hay un \"1\" o tener un \"2\"");
            addTextRow("   ", "\"1{AND}2\" - para Encontrar todas las notas, donde es a la vez \"1\" y \"2\"");
            addTextRow("   ", "\"1{NOT}2\" - para Encontrar todas las notas, donde hay un \"1\" y no existe \"2\"");
            addTextRow("4.", "En la opci\u00f3n de men\u00fa \"Compartir\" - se a\u00f1ade la opci\u00f3n \"Vista Previa\" como un editor de texto, donde se puede ver el texto de la selecci\u00f3n. Usted puede corregir el texto y enviar el texto recibido por correo electr\u00f3nico o enviar un texto a cualquier otro programa de terceros.");
            addTextRow("5.", "Al seleccionar notas en el elemento de men\u00fa \"Seleccionar/Operaciones\" en el icono, se muestra el n\u00famero - en ese orden, ser\u00e1n ordenados de una nota despu\u00e9s de realizar la operaci\u00f3n: \"Copiar\", \"Mover\", \"Compartir\".");
            addTextRow("", "");

            // Spanish 5.8: the two folder modes, then toolbar, menu icons and design changes as
            // items 2 to 5.
            addVersionRow("5.8");
            addTextRow("1.", "A\u00f1adido una nueva variante para crear una carpeta - \"Cl\u00e1sico\":");
            addIconRow("   ", " \u2013 Crear una carpeta, ir a la carpeta,", R.drawable.icon_add_child);
            addIconRow("   ", " \u2013 Crear una nueva nota en la carpeta.", R.drawable.icon_add_plus);
            addIconRow("   ", " \u2013 en men\u00fa - Herramientas", R.drawable.icon_settings);
            addTextRow("   ", "en \"Modo de carpetas\" puede seleccionar el modo: \"Cl\u00e1sico\" o \"Autom\u00e1tico\".");
            addTextRow("", "");
            addTextRow("   ", "La variante anterior de creaci\u00f3n a la carpeta - \"Autom\u00e1tico\":");
            addIconRow("   ", " \u2013 Un clic crea", R.drawable.icon_add_child);
            addTextRow("   ", "una nota nueva en la carpeta. Una nueva nota se coloca autom\u00e1ticamente en el interior de la nota en la que est\u00e1 posicionado el cursor. La nota de padres convierte autom\u00e1ticamente en una carpeta.");
            addTextRow("   ", "Si no hay notas en la carpeta, la carpeta se convertir\u00e1 autom\u00e1ticamente en una nota.");
            addTextRow("2.", "Nueva barra de herramientas con iconos de desplazamiento horizontal. En la configuraci\u00f3n puede quitar las flechas desplazarse por la barra de herramientas y establecer el tama\u00f1o de los iconos en la barra de herramientas.");
            addTextRow("3.", "En el men\u00fa, a\u00f1adidos iconos.");
            addTextRow("4.", "Cambiado el dise\u00f1o en \"Seleccionar/Operaciones\".");
            addTextRow("5.", "Cambiado el dise\u00f1o en recordatorio de evento.");
            addTextRow("", "");

            // Spanish 5.7 and 5.6 follow with the same icon choices as the default.
            addVersionRow("5.7");
            addTextRow("1.", "Dise\u00f1o cambi\u00f3 a \"Men\u00fa\"");
            addIconRow("   ", " - \"Clasificaci\u00f3n\".", R.drawable.icon_sort);
            addTextRow("2.", "Cambiado el dise\u00f1o para el di\u00e1logo, introduzca una contrase\u00f1a.");
            addTextRow("", "");

            addVersionRow("5.6");
            addTextRow("1.", "Agregado de b\u00fasqueda de texto dentro de las nota:");
            addIconRow("   ", " - Abra la nota,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \"Buscar\".", R.drawable.icon_magnify);
            addTextRow("2.", "Recuerda autom\u00e1ticamente la posici\u00f3n del cursor en el texto (en una nota abierta).");
            addTextRow("3.", "A\u00f1adido nuevos iconos.");
            addTextRow("", "");

            // Spanish 5.5 ends the list, without a blank pair.
            addVersionRow("5.5");
            addIconRow("1.", " - Para cualquier nota", R.drawable.icon_cat);
            addTextRow("   ", "puede a\u00f1adir un icono seleccion\u00e1ndolo de un gran conjunto de iconos que est\u00e1n contenidos en el programa. Para cada icono, se puede elegir cualquier color.");
            addTextRow("   ", "Agregar iconos:");
            addIconRow("   ", " - Abra la nota,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - Propiedades de la nota", R.drawable.icon_settings);
            addTextRow("   ", "\"IMAGEN O ICONO\" -> \"De un conjunto de iconos\".");
        }
        else
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("pl")) {
            addVersionRow("6.4");
            addTextRow("1.", "Poprawiono wykryte b\u0142\u0119dy.");

            // Polish 6.3: "Harmonogram zadań" with the calendar icon, then the filter.
            addVersionRow("6.3");
            addTextRow("1.", "W pasku narz\u0119dzi i menu, dodano");
            addIconRow("   ", " - \"Harmonogram zada\u0144\"", R.drawable.icon_calendar);
            addTextRow("   ", "kt\u00f3ry ma kalendarz, r\u00f3\u017cne filtry i bardziej przyjazny dla u\u017cytkownika interfejs do pracy z wydarzeniami, przypomnienia. Wszystkie notatki z ca\u0142ej bazy danych, gdzie wype\u0142nione pole \"Data wydarzenia\", pojawi si\u0119 w \"Harmonogram zada\u0144\" w widoku listy.");
            addTextRow("2.", "W pasku narz\u0119dzi i menu, dodano");
            addIconRow("   ", " - \"Filtr\", aby szybko filtrowa\u0107 list\u0119 notatek.", R.drawable.icon_filter);
            addTextRow("3.", "W \"Ustawienia\" dodano rozdzia\u0142 \"Harmonogram zada\u0144\".");
            addTextRow("", "");

            // Polish 6.2 repeats the pencil and magnify icon rows, in the same positions as the
            // default.
            addVersionRow("6.2");
            addTextRow("1.", "Za\u0142\u0105czone zdj\u0119cia do notatki teraz wy\u015bwietlane w edytorze");
            addIconRow("   ", " - pod tekstem notatki.", R.drawable.icon_lead_pencil);
            addIconRow("2.", " - W \"Znajd\u017a\", w \"Filtr\"", R.drawable.icon_magnify);
            addTextRow("   ", "dodano mo\u017cliwo\u015b\u0107 wyszukiwania tekstu: \"Wszelkie zbie\u017cno\u015bci\" lub \"Zbieg okoliczno\u015bci z rozpocz\u0119ciem\".");
            addTextRow("", "");

            // Polish 6.1: voice input and group operations with the brush icon.
            addVersionRow("6.1");
            addTextRow("1.", "Dodany g\u0142osowe wprowadzanie tekstu w:");
            addIconRow("   ", " \u2013 \"Znajd\u017a\".", R.drawable.icon_magnify);
            addIconRow("   ", " \u2013 \"Edytor notatek\".", R.drawable.icon_lead_pencil);
            addTextRow("2.", "Dodano mo\u017cliwo\u015b\u0107 ustawienia warto\u015bci dla wybranej grupy notatek. W menu \"Wybra\u0107/Operacji\":");
            addIconRow("   ", " \u2013 menu \"Grupowe operacje\".", R.drawable.icon_brush);
            addTextRow("", "");

            // Polish 6.0: backup location options and the parent-folder display option, both under
            // settings icons.
            addVersionRow("6.0");
            addIconRow("1.", " \u2013 W menu \"Ustawienia\":", R.drawable.icon_settings);
            addTextRow("   ", "\"ARCHIWA - Lokalizacja\" - mo\u017cna okre\u015bli\u0107, gdzie b\u0119d\u0105 tworzy\u0107 automatyczne kopie zapasowe ca\u0142ej bazy danych:");
            addTextRow("   ", " - Pami\u0119\u0107 wewn\u0119trzna");
            addTextRow("   ", " - Karta SD");
            addTextRow("   ", " - Google Drive");
            addIconRow("2.", " \u2013 W menu \"Ustawienia\":", R.drawable.icon_settings);
            addTextRow("   ", "dodano opcj\u0119 \"W notatkach poka\u017c nadrz\u0119dne foldery jak ci\u0105g\".");
            addTextRow("", "");

            // Polish 5.9 covers text-file import, tags and logical-operator search row for row.
            addVersionRow("5.9");
            addTextRow("1.", "Notatki import z plik\u00f3w tekstowych (*.txt):");
            addTextRow("   ", "Skopiuj pliki tekstowe w folderze \"MyTreeNotes\\TXT\\\".");
            addTextRow("   ", "Obs\u0142uguje zagnie\u017cd\u017cone foldery.");
            addTextRow("   ", "W programie otw\u00f3rz folder, do kt\u00f3rego zostan\u0105 zaimportowane notatki.");
            addIconRow("   ", " - Wybierz punkt menu:", R.drawable.icon_import_database);
            addTextRow("   ", "\"Import/Eksport/Archiwum\" - \"Importowa\u0107 z plik\u00f3w TXT\".");
            addTextRow("   ", "Zaznacz pliki, kt\u00f3re chcesz zaimportowa\u0107 do programu.");
            addTextRow("   ", "Wszystkie notatki s\u0105 zapisywane w bie\u017c\u0105cej folder:");
            addTextRow("   ", "\"Tytu\u0142 notatki\" - to nazwa pliku.");
            addTextRow("   ", "\"Tre\u015b\u0107 notatki\" - to zawarto\u015b\u0107 pliku tekstowego.");
            addTextRow("2.", "Dodano nowe pole \"Tagi (do wyszukiwania)\" w \"W\u0142a\u015bciwo\u015bci notatki\".");
            addTextRow("   ", "Do notatki mo\u017cna doda\u0107 wiele tag\u00f3w oddzielone spacj\u0105 lub wybra\u0107 istniej\u0105cy tag z listy.");
            addIconRow("   ", " - \"Tagi\" s\u0105 u\u017cywane do wyszukiwania notatek.", R.drawable.icon_tag);
            addTextRow("3.", "W \"Znajd\u017a\" dodano nowe opcje dla wyszukiwania: \"tagi\", \"ikona\", \"lista zada\u0144\".");
            addTextRow("   ", "Dodano mo\u017cliwo\u015b\u0107 wyszukiwania z operatorami logicznymi, w kt\u00f3re mo\u017cna wybra\u0107 w menu:");
            addIconRow("   ", " - \"Doda\u0107 operator logiczny\".", R.drawable.icon_contrast);
            addTextRow("   ", "Przyk\u0142ady wyszukiwania z operatorem logicznym:");
            // Only the explanation after the example query is Polish; the brace operators are
            // shared syntax.
            addTextRow("   ", "\"1{OR}2\" \u2013 Znale\u017a\u0107 wszystkie notatki, gdzie jest \"1\" lub jest \"2\"");
            addTextRow("   ", "\"1{AND}2\" - Znale\u017a\u0107 wszystkie notatki, gdzie jest jednocze\u015bnie \"1\" i \"2\"");
            addTextRow("   ", "\"1{NOT}2\" - Znale\u017a\u0107 wszystkie notatki, gdzie jest \"1\" i nie ma \"2\"");
            addTextRow("4.", "W menu \"Udost\u0119pnij\" - dodano \"Podgl\u0105d\" jak edytor tekstu, w kt\u00f3rym mo\u017cna zobaczy\u0107 tekst w wybranym opcji. Mo\u017cesz naprawi\u0107 tekst i wys\u0142a\u0107 otrzymany tekst na przyk\u0142ad przez e-mail lub wys\u0142a\u0107 tekst w innej innego programu.");
            addTextRow("5.", "Po zaznaczeniu notatek w \"Wybra\u0107/Operacji\" na ikon\u0119 wy\u015bwietla si\u0119 liczba \u2013 w takiej kolejno\u015bci b\u0119d\u0105 sortowane notatki po wykonaniu operacji: \"Kopiuj\", \"Przenie\u015b\u0107\", \"Udost\u0119pnij\".");
            addTextRow("", "");

            // Polish 5.8: "Klasyczny" and "Automatyczny" folder modes around the inner blank pair.
            addVersionRow("5.8");
            addTextRow("1.", "Dodano nowy wariant, aby utworzy\u0107 folder - \"Klasyczny\":");
            addIconRow("   ", " \u2013 utworzy\u0107 folder, przejd\u017a do folderu,", R.drawable.icon_add_child);
            addIconRow("   ", " \u2013 utworzy\u0107 now\u0105 notatk\u0119 w folderze.", R.drawable.icon_add_plus);
            addIconRow("   ", " \u2013 w menu - Ustawienia", R.drawable.icon_settings);
            addTextRow("   ", "w \"Tryb folder\u00f3w\" mo\u017cna wybra\u0107 tryb: \"Klasyczny\" lub \"Automatyczny\".");
            addTextRow("", "");
            addTextRow("   ", "Poprzedni wariant tworzenia folderu - \"Automatyczny\":");
            addIconRow("   ", " \u2013 Jedno klikni\u0119cie tworzy", R.drawable.icon_add_child);
            addTextRow("   ", "now\u0105 notatk\u0119 w folderze. Nowa notatka zostanie automatycznie umieszczony wewn\u0105trz notatki na kt\u00f3rej ustawiony jest kursor. Nadrz\u0119dna notatka zostanie automatycznie konwertowane do folderu.");
            addTextRow("   ", "Je\u015bli nie ma \u017cadnych notatek w folderze, nast\u0119pnie folder automatycznie konwertowane do notatki.");
            addTextRow("2.", "Nowy pasek narz\u0119dzi z ikonami przewijania poziomego. W ustawieniach mo\u017cna usun\u0105\u0107 strza\u0142ki przewijania paska narz\u0119dzi i ustawi\u0107 rozmiar ikon na pasku narz\u0119dzi.");
            addTextRow("3.", "W menu, dodaje ikony.");
            addTextRow("4.", "Zmieniona konstrukcja \"Wybra\u0107/Operacji\".");
            addTextRow("5.", "Zmieniony konstrukcja przypomnienia o zdarzeniu.");
            addTextRow("", "");

            // Polish 5.7 and 5.6 follow with sort, pencil and magnify icons.
            addVersionRow("5.7");
            addTextRow("1.", "Zmieniony konstrukcja okna dialogowego w \"Menu\"");
            addIconRow("   ", " - \"Sortowanie\".", R.drawable.icon_sort);
            addTextRow("2.", "Zmieniona konstrukcja okna dialogowego do wprowadzania has\u0142a.");
            addTextRow("", "");

            addVersionRow("5.6");
            addTextRow("1.", "Dodano wyszukiwanie tekstu wewn\u0105trz notatki:");
            addIconRow("   ", " - Otw\u00f3rz notatk\u0119,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \"Znajd\u017a\".", R.drawable.icon_magnify);
            addTextRow("2.", "Automatycznie zapami\u0119tane pozycja kursora w tek\u015bcie (w otwartej notatce).");
            addTextRow("3.", "Dodano nowe ikony.");
            addTextRow("", "");

            // Polish 5.5 is the final release of this list.
            addVersionRow("5.5");
            addIconRow("1.", " - Do ka\u017cdej notatki", R.drawable.icon_cat);
            addTextRow("   ", "mo\u017cna doda\u0107 ikon\u0119, wybieraj\u0105c j\u0105 z du\u017cego zestawu ikon, kt\u00f3re znajduj\u0105 si\u0119 w programie. Dla ka\u017cdej ikony mo\u017cna wybra\u0107 kolor.");
            addTextRow("   ", "Dodawanie ikony:");
            addIconRow("   ", " - Otw\u00f3rz notatk\u0119,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - W\u0142a\u015bciwo\u015bci notatki", R.drawable.icon_settings);
            addTextRow("   ", "\"OBRAZ LUB IKON\" -> \"Z zestawu przycisk\u00f3w\".");
        }
        else
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("uk")) {
            // The second of the three branches that make the forum link visible.
            txtSite_4PDA.setVisibility(View.VISIBLE);

            addVersionRow("6.4");
            addTextRow("1.", "\u0412\u0438\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0456 \u0432\u0438\u044f\u0432\u043b\u0435\u043d\u0456 \u043f\u043e\u043c\u0438\u043b\u043a\u0438.");

            // Ukrainian 6.3: calendar and filter icon rows in the default positions.
            addVersionRow("6.3");
            addTextRow("1.", "\u0412 \u0442\u0443\u043b\u0431\u0430\u0440 \u0456 \u043c\u0435\u043d\u044e \u0434\u043e\u0434\u0430\u043d\u0438\u0439");
            addIconRow("   ", " - \"\u041f\u043b\u0430\u043d\u0443\u0432\u0430\u043b\u044c\u043d\u0438\u043a \u0437\u0430\u0432\u0434\u0430\u043d\u044c\" \u0432 \u044f\u043a\u043e\u043c\u0443", R.drawable.icon_calendar);
            addTextRow("   ", "\u0454 \u043a\u0430\u043b\u0435\u043d\u0434\u0430\u0440, \u0440\u0456\u0437\u043d\u0456 \u0444\u0456\u043b\u044c\u0442\u0440\u0438 \u0456 \u0431\u0456\u043b\u044c\u0448 \u0437\u0440\u0443\u0447\u043d\u0438\u0439 \u0456\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441 \u0434\u043b\u044f \u0440\u043e\u0431\u043e\u0442\u0438 \u0437 \u043f\u043e\u0434\u0456\u044f\u043c\u0438, \u043d\u0430\u0433\u0430\u0434\u0443\u0432\u0430\u043d\u043d\u044f\u043c\u0438. \u0423\u0441\u0456 \u043d\u043e\u0442\u0430\u0442\u043a\u0438 \u0437 \u0443\u0441\u0456\u0454\u0457 \u0431\u0430\u0437\u0438 \u0434\u0430\u043d\u0438\u0445, \u0434\u0435 \u0432\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e \u043f\u043e\u043b\u0456 \"\u0414\u0430\u0442\u0430 \u043f\u043e\u0434\u0456\u0457\", \u0431\u0443\u0434\u0443\u0442\u044c \u043f\u043e\u0442\u0440\u0430\u043f\u043b\u044f\u0442\u0438 \u0432 \"\u041f\u043b\u0430\u043d\u0443\u0432\u0430\u043b\u044c\u043d\u0438\u043a \u0437\u0430\u0432\u0434\u0430\u043d\u044c\" \u0443 \u0432\u0438\u0433\u043b\u044f\u0434\u0456 \u0441\u043f\u0438\u0441\u043a\u0443.");
            addTextRow("2.", "\u0412 \u0442\u0443\u043b\u0431\u0430\u0440 \u0456 \u043c\u0435\u043d\u044e \u0434\u043e\u0434\u0430\u043d\u0438\u0439");
            addIconRow("   ", " - \"\u0424\u0456\u043b\u044c\u0442\u0440\", \u0434\u043b\u044f \u0448\u0432\u0438\u0434\u043a\u043e\u0457 \u0444\u0456\u043b\u044c\u0442\u0440\u0430\u0446\u0456\u0457 \u0441\u043f\u0438\u0441\u043a\u0443 \u0437\u0430\u043c\u0456\u0442\u043e\u043a.", R.drawable.icon_filter);
            addTextRow("3.", "\u0423 \u043c\u0435\u043d\u044e \"\u041d\u0430\u043b\u0430\u0448\u0442\u0443\u0432\u0430\u043d\u043d\u044f\" \u0434\u043e\u0434\u0430\u043d\u043e \u0440\u043e\u0437\u0434\u0456\u043b \"\u041f\u043b\u0430\u043d\u0443\u0432\u0430\u043b\u044c\u043d\u0438\u043a \u0437\u0430\u0432\u0434\u0430\u043d\u044c\".");
            addTextRow("", "");

            // Ukrainian 6.2 uses the pencil and magnify icon rows in the default positions.
            addVersionRow("6.2");
            addTextRow("1.", "\u041f\u0440\u0438\u043a\u0440\u0456\u043f\u043b\u0435\u043d\u0435 \u0434\u043e \u0437\u0430\u043c\u0456\u0442\u0446\u0456 \u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u043d\u044f \u0442\u0435\u043f\u0435\u0440 \u0432\u0456\u0434\u043e\u0431\u0440\u0430\u0436\u0430\u0454\u0442\u044c\u0441\u044f \u0432 \u0440\u0435\u0434\u0430\u043a\u0442\u043e\u0440\u0456");
            addIconRow("   ", " - \u043f\u0456\u0434 \u0442\u0435\u043a\u0441\u0442\u043e\u043c \u043d\u043e\u0442\u0430\u0442\u043a\u0438.", R.drawable.icon_lead_pencil);
            addIconRow("2.", " - \u0412 \"\u0417\u043d\u0430\u0439\u0442\u0438\", \"\u0424\u0456\u043b\u044c\u0442\u0440\"", R.drawable.icon_magnify);
            addTextRow("   ", "\u0434\u043e\u0434\u0430\u043d\u0430 \u043e\u043f\u0446\u0456\u044f \u0434\u043b\u044f \u043f\u043e\u0448\u0443\u043a\u0443 \u0442\u0435\u043a\u0441\u0442\u0443: \"\u0411\u0443\u0434\u044c-\u044f\u043a\u0456 \u0437\u0431\u0456\u0433\u0438\" \u0430\u0431\u043e \"\u0417\u0431\u0456\u0433 \u0437 \u043f\u043e\u0447\u0430\u0442\u043a\u043e\u043c\".");
            addTextRow("", "");

            // Ukrainian 6.1 uses the magnify, pencil and brush drawables in the default order.
            addVersionRow("6.1");
            addTextRow("1.", "\u0414\u043e\u0434\u0430\u043d\u043e \u0433\u043e\u043b\u043e\u0441\u043e\u0432\u043e\u0433\u043e \u0432\u0432\u0435\u0434\u0435\u043d\u043d\u044f \u0442\u0435\u043a\u0441\u0442\u0443 \u0443:");
            addIconRow("   ", " \u2013 \"\u0417\u043d\u0430\u0439\u0442\u0438\".", R.drawable.icon_magnify);
            addIconRow("   ", " \u2013 \"\u0420\u0435\u0434\u0430\u043a\u0442\u043e\u0440 \u043d\u043e\u0442\u0430\u0442\u043a\u0438\".", R.drawable.icon_lead_pencil);
            addTextRow("2.", "\u0414\u043e\u0434\u0430\u043d\u0430 \u043c\u043e\u0436\u043b\u0438\u0432\u0456\u0441\u0442\u044c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u0437\u043d\u0430\u0447\u0435\u043d\u044c \u0434\u043b\u044f \u043e\u0431\u0440\u0430\u043d\u043e\u0457 \u0433\u0440\u0443\u043f\u0438 \u043d\u043e\u0442\u0430\u0442\u043e\u043a. \u0423 \u043c\u0435\u043d\u044e \"\u0412\u0438\u0431\u0440\u0430\u0442\u0438/\u041e\u043f\u0435\u0440\u0430\u0446\u0456\u0457\":");
            addIconRow("   ", " \u2013 \u043c\u0435\u043d\u044e \"\u0413\u0440\u0443\u043f\u043e\u0432\u0456 \u043e\u043f\u0435\u0440\u0430\u0446\u0456\u0457\".", R.drawable.icon_brush);
            addTextRow("", "");

            // Ukrainian 6.0 has two numbered icon rows with the settings drawable, the same as the
            // default.
            addVersionRow("6.0");
            addIconRow("1.", " \u2013 \u0423 \u043c\u0435\u043d\u044e \"\u041d\u0430\u043b\u0430\u0448\u0442\u0443\u0432\u0430\u043d\u043d\u044f\":", R.drawable.icon_settings);
            addTextRow("   ", "\"\u0410\u0420\u0425\u0406\u0412\u0418 - \u041c\u0456\u0441\u0446\u0435 \u0440\u043e\u0437\u0442\u0430\u0448\u0443\u0432\u0430\u043d\u043d\u044f\" - \u043c\u043e\u0436\u043d\u0430 \u0432\u043a\u0430\u0437\u0430\u0442\u0438, \u0434\u0435 \u0431\u0443\u0434\u0443\u0442\u044c \u0441\u0442\u0432\u043e\u0440\u044e\u0432\u0430\u0442\u0438\u0441\u044f \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u0456 \u0440\u0435\u0437\u0435\u0440\u0432\u043d\u0456 \u043a\u043e\u043f\u0456\u0457 \u0432\u0441\u0456\u0454\u0457 \u0431\u0430\u0437\u0438 \u0434\u0430\u043d\u0438\u0445:");
            addTextRow("   ", " - \u0412\u043d\u0443\u0442\u0440\u0456\u0448\u043d\u044f \u043f\u0430\u043c'\u044f\u0442\u044c");
            addTextRow("   ", " - SD \u043a\u0430\u0440\u0442\u0430");
            addTextRow("   ", " - Google Drive");
            addIconRow("2.", " \u2013 \u0423 \u043c\u0435\u043d\u044e \"\u041d\u0430\u043b\u0430\u0448\u0442\u0443\u0432\u0430\u043d\u043d\u044f\":", R.drawable.icon_settings);
            addTextRow("   ", "\u0434\u043e\u0434\u0430\u043d\u0430 \u043e\u043f\u0446\u0456\u044f \"\u0423 \u043d\u043e\u0442\u0430\u0442\u043a\u0430\u0445 \u043f\u043e\u043a\u0430\u0437\u0443\u0432\u0430\u0442\u0438 \u0431\u0430\u0442\u044c\u043a\u0456\u0432\u0441\u044c\u043a\u0456 \u043f\u0430\u043f\u043a\u0438 \u0443 \u0432\u0438\u0433\u043b\u044f\u0434\u0456 \u0440\u044f\u0434\u043a\u0430\".");
            addTextRow("", "");

            // Ukrainian 5.9 uses the import-database, tag and contrast drawables at the same steps
            // as the default.
            addVersionRow("5.9");
            addTextRow("1.", "\u0406\u043c\u043f\u043e\u0440\u0442 \u043d\u043e\u0442\u0430\u0442\u043e\u043a \u0437 \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u0438\u0445 \u0444\u0430\u0439\u043b\u0456\u0432 (*.txt):");
            addTextRow("   ", "\u0421\u043a\u043e\u043f\u0456\u044e\u0439\u0442\u0435 \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u0456 \u0444\u0430\u0439\u043b\u0438 \u0432 \u043f\u0430\u043f\u043a\u0443 \"MyTreeNotes\\TXT\\\".");
            addTextRow("   ", "\u041f\u0456\u0434\u0442\u0440\u0438\u043c\u0443\u0454\u0442\u044c\u0441\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0443 \u043f\u0430\u043f\u043e\u043a.");
            addTextRow("   ", "\u0423 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u0456 \u0432\u0456\u0434\u043a\u0440\u0438\u0439\u0442\u0435 \u043f\u0430\u043f\u043a\u0443, \u0432 \u044f\u043a\u0443 \u0431\u0443\u0434\u0443\u0442\u044c \u0456\u043c\u043f\u043e\u0440\u0442\u043e\u0432\u0430\u043d\u0456 \u043d\u043e\u0442\u0430\u0442\u043a\u0438.");
            addIconRow("   ", " - \u0412\u0438\u0431\u0435\u0440\u0456\u0442\u044c \u043f\u0443\u043d\u043a\u0442 \u043c\u0435\u043d\u044e:", R.drawable.icon_import_database);
            addTextRow("   ", "\"\u0406\u043c\u043f\u043e\u0440\u0442/\u0415\u043a\u0441\u043f\u043e\u0440\u0442/\u0410\u0440\u0445\u0456\u0432\" - \"\u0406\u043c\u043f\u043e\u0440\u0442\u0443\u0432\u0430\u0442\u0438 \u0437 TXT \u0444\u0430\u0439\u043b\u0456\u0432\".");
            addTextRow("   ", "\u041f\u043e\u0437\u043d\u0430\u0447\u0442\u0435 \u0444\u0430\u0439\u043b\u0438 \u044f\u043a\u0456 \u043f\u043e\u0442\u0440\u0456\u0431\u043d\u043e \u0456\u043c\u043f\u043e\u0440\u0442\u0443\u0432\u0430\u0442\u0438 \u0443 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u0443.");
            addTextRow("   ", "\u0423\u0441\u0456 \u043d\u043e\u0442\u0430\u0442\u043a\u0438 \u0437\u0431\u0435\u0440\u0456\u0433\u0430\u044e\u0442\u044c\u0441\u044f \u0432 \u043f\u043e\u0442\u043e\u0447\u043d\u0443 \u043f\u0430\u043f\u043a\u0443:");
            addTextRow("   ", "\"\u041d\u0430\u0437\u0432\u0430 \u0437\u0430\u043c\u0456\u0442\u043a\u0438\" - \u0446\u0435 \u0456\u043c'\u044f \u0444\u0430\u0439\u043b\u0443.");
            addTextRow("   ", "\"\u0417\u043c\u0456\u0441\u0442 \u0437\u0430\u043c\u0456\u0442\u043a\u0438\" - \u0446\u0435 \u0432\u043c\u0456\u0441\u0442 \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u043e\u0433\u043e \u0444\u0430\u0439\u043b\u0443.");
            addTextRow("2.", "\u0414\u043e\u0434\u0430\u043d\u043e \u043d\u043e\u0432\u0435 \u043f\u043e\u043b\u0435 \"\u0422\u0435\u0433\u0438 (\u0434\u043b\u044f \u043f\u043e\u0448\u0443\u043a\u0443)\" \u0432 \"\u0412\u043b\u0430\u0441\u0442\u0438\u0432\u043e\u0441\u0442\u0456 \u043d\u043e\u0442\u0430\u0442\u043a\u0438\".");
            addTextRow("   ", "\u0412 \u0437\u0430\u043c\u0456\u0442\u043a\u0443 \u043c\u043e\u0436\u043d\u0430 \u0434\u043e\u0434\u0430\u0442\u0438 \u0431\u0435\u0437\u043b\u0456\u0447 \u0442\u0435\u0433\u0456\u0432 \u0440\u043e\u0437\u0434\u0456\u043b\u0435\u043d\u0438\u0445 \u043f\u0440\u043e\u0431\u0456\u043b\u043e\u043c \u0430\u0431\u043e \u0432\u0438\u0431\u0440\u0430\u0442\u0438 \u0456\u0441\u043d\u0443\u044e\u0447\u0438\u0439 \u0442\u0435\u0433 \u0437\u0456 \u0441\u043f\u0438\u0441\u043a\u0443.");
            addIconRow("   ", " - \"\u0422\u0435\u0433\u0438\" \u0432\u0438\u043a\u043e\u0440\u0438\u0441\u0442\u043e\u0432\u0443\u044e\u0442\u044c\u0441\u044f \u0434\u043b\u044f \u043f\u043e\u0448\u0443\u043a\u0443 \u043d\u043e\u0442\u0430\u0442\u043e\u043a.", R.drawable.icon_tag);
            addTextRow("3.", "\u0423 \"\u0417\u043d\u0430\u0439\u0442\u0438\" \u0434\u043e\u0434\u0430\u043d\u0456 \u043d\u043e\u0432\u0456 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u0438 \u043f\u043e\u0448\u0443\u043a\u0443: \u043f\u043e \u0442\u0435\u0433\u0430\u043c, \u043f\u043e \u0456\u043a\u043e\u043d\u043a\u0430\u043c, \u0437\u0430 \u0441\u043f\u0438\u0441\u043a\u043e\u043c \u0437\u0430\u0432\u0434\u0430\u043d\u044c.");
            addTextRow("   ", "\u0414\u043e\u0434\u0430\u043d\u0430 \u043c\u043e\u0436\u043b\u0438\u0432\u0456\u0441\u0442\u044c \u043f\u043e\u0448\u0443\u043a\u0443 \u0437 \u043b\u043e\u0433\u0456\u0447\u043d\u0438\u043c\u0438 \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\u0430\u043c\u0438, \u044f\u043a\u0456 \u043c\u043e\u0436\u043d\u0430 \u0432\u0438\u0431\u0440\u0430\u0442\u0438 \u0432 \u043c\u0435\u043d\u044e:");
            addIconRow("   ", " - \"\u0414\u043e\u0434\u0430\u0442\u0438 \u043b\u043e\u0433\u0456\u0447\u043d\u0438\u0439 \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\".", R.drawable.icon_contrast);
            // This row is a plain ASCII literal inside the escaped list; addTextRow shows whatever
            // string it is given, whatever the branch language.
            addTextRow("   ", "Examples of search with a boolean operator:");
            addTextRow("   ", "\"1{OR}2\" \u2013 \u0417\u043d\u0430\u0439\u0442\u0438 \u0432\u0441\u0456 \u043d\u043e\u0442\u0430\u0442\u043a\u0438, \u0434\u0435 \u0454 \"1\" \u0430\u0431\u043e \"2\"");
            addTextRow("   ", "\"1{AND}2\" - \u0417\u043d\u0430\u0439\u0442\u0438 \u0432\u0441\u0456 \u043d\u043e\u0442\u0430\u0442\u043a\u0438, \u0434\u0435 \u0454 \u043e\u0434\u043d\u043e\u0447\u0430\u0441\u043d\u043e \"1\" \u0456 \"2\"");
            addTextRow("   ", "\"1{NOT}2\" - \u0417\u043d\u0430\u0439\u0442\u0438 \u0432\u0441\u0456 \u043d\u043e\u0442\u0430\u0442\u043a\u0438, \u0434\u0435 \u0454 \"1\" \u0456 \u043d\u0435 \u0456\u0441\u043d\u0443\u0454 \"2\"");
            addTextRow("4.", "\u0412 \u043f\u0443\u043d\u043a\u0442 \u043c\u0435\u043d\u044e \"\u041f\u043e\u0434\u0456\u043b\u0438\u0442\u0438\u0441\u044f\" - \u0434\u043e\u0434\u0430\u043d\u043e \"\u041f\u043e\u043f\u0435\u0440\u0435\u0434\u043d\u0456\u0439 \u043f\u0435\u0440\u0435\u0433\u043b\u044f\u0434\" \u044f\u043a \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u0438\u0439 \u0440\u0435\u0434\u0430\u043a\u0442\u043e\u0440, \u0432 \u044f\u043a\u043e\u043c\u0443 \u043c\u043e\u0436\u043d\u0430 \u043f\u043e\u0434\u0438\u0432\u0438\u0442\u0438\u0441\u044f \u0442\u0435\u043a\u0441\u0442 \u0437 \u043e\u0431\u0440\u0430\u043d\u0438\u0445 \u043e\u043f\u0446\u0456\u0439. \u0412\u0438 \u043c\u043e\u0436\u0435\u0442\u0435 \u0432\u0438\u043f\u0440\u0430\u0432\u0438\u0442\u0438 \u0442\u0435\u043a\u0441\u0442 \u0456 \u043d\u0430\u0434\u0456\u0441\u043b\u0430\u0442\u0438 \u043e\u0442\u0440\u0438\u043c\u0430\u043d\u0438\u0439 \u0442\u0435\u043a\u0441\u0442 \u043d\u0430\u043f\u0440\u0438\u043a\u043b\u0430\u0434 \u043f\u043e \u0435\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u0456\u0439 \u043f\u043e\u0448\u0442\u0456 \u0430\u0431\u043e \u043d\u0430\u0434\u0456\u0441\u043b\u0430\u0442\u0438 \u0442\u0435\u043a\u0441\u0442 \u0432 \u0431\u0443\u0434\u044c-\u044f\u043a\u0443 \u0456\u043d\u0448\u0443 \u0441\u0442\u043e\u0440\u043e\u043d\u043d\u044e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u0443.");
            addTextRow("5.", "\u041f\u0440\u0438 \u0432\u0438\u0434\u0456\u043b\u0435\u043d\u043d\u0456 \u0437\u0430\u043c\u0456\u0442\u043e\u043a \u0443 \"\u0412\u0438\u0431\u0440\u0430\u0442\u0438/\u041e\u043f\u0435\u0440\u0430\u0446\u0456\u0457\" \u043d\u0430 \u0456\u043a\u043e\u043d\u0446\u0456 \u0432\u0456\u0434\u043e\u0431\u0440\u0430\u0436\u0430\u0454\u0442\u044c\u0441\u044f \u0447\u0438\u0441\u043b\u043e \u0443 \u0442\u0430\u043a\u043e\u043c\u0443 \u043f\u043e\u0440\u044f\u0434\u043a\u0443 \u0431\u0443\u0434\u0443\u0442\u044c \u0432\u0456\u0434\u0441\u043e\u0440\u0442\u043e\u0432\u0430\u043d\u0456 \u043d\u043e\u0442\u0430\u0442\u043a\u0438 \u043f\u0456\u0441\u043b\u044f \u0432\u0438\u043a\u043e\u043d\u0430\u043d\u043d\u044f \u043e\u043f\u0435\u0440\u0430\u0446\u0456\u0457: \"\u041a\u043e\u043f\u0456\u044e\u0432\u0430\u0442\u0438\", \"\u041f\u0435\u0440\u0435\u043c\u0456\u0441\u0442\u0438\u0442\u0438\", \"\u041f\u043e\u0434\u0456\u043b\u0438\u0442\u0438\u0441\u044f\".");
            addTextRow("", "");

            // Ukrainian 5.8 includes the inner blank pair and items 1 to 5, like the default.
            addVersionRow("5.8");
            addTextRow("1.", "\u0414\u043e\u0434\u0430\u043d\u0438\u0439 \u043d\u043e\u0432\u0438\u0439 \u0432\u0430\u0440\u0456\u0430\u043d\u0442 \u0441\u0442\u0432\u043e\u0440\u0435\u043d\u043d\u044f \u043f\u0430\u043f\u043e\u043a - \"\u041a\u043b\u0430\u0441\u0438\u0447\u043d\u0438\u0439\":");
            addIconRow("   ", " \u2013 \u0441\u0442\u0432\u043e\u0440\u044e\u044e \u043f\u0430\u043f\u043a\u0443, \u0437\u0430\u0445\u043e\u0434\u0436\u0443 \u0432 \u043f\u0430\u043f\u043a\u0443,", R.drawable.icon_add_child);
            addIconRow("   ", " \u2013 \u0441\u0442\u0432\u043e\u0440\u044e\u044e \u043d\u043e\u0432\u0443 \u0437\u0430\u043c\u0456\u0442\u043a\u0443 \u0432 \u043f\u0430\u043f\u0446\u0456.", R.drawable.icon_add_plus);
            addIconRow("   ", " \u2013 \u0443 \u043c\u0435\u043d\u044e - \u041d\u0430\u043b\u0430\u0448\u0442\u0443\u0432\u0430\u043d\u043d\u044f", R.drawable.icon_settings);
            addTextRow("   ", "\u0443 \u0440\u043e\u0437\u0434\u0456\u043b\u0456 \"\u0420\u0435\u0436\u0438\u043c \u043f\u0430\u043f\u043e\u043a\" \u043c\u043e\u0436\u043d\u0430 \u0432\u0438\u0431\u0440\u0430\u0442\u0438 \u0440\u0435\u0436\u0438\u043c: \"\u041a\u043b\u0430\u0441\u0438\u0447\u043d\u0438\u0439\" \u0430\u0431\u043e \"\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u0438\u0439\".");
            addTextRow("", "");
            addTextRow("   ", "\u041f\u043e\u043f\u0435\u0440\u0435\u0434\u043d\u0456\u0439 \u0432\u0430\u0440\u0456\u0430\u043d\u0442 \u0441\u0442\u0432\u043e\u0440\u0435\u043d\u043d\u044f \u043f\u0430\u043f\u043e\u043a - \"\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u0438\u0439\":");
            addIconRow("   ", " \u2013 \u043e\u0434\u043d\u0438\u043c \u043a\u043b\u0456\u043a\u043e\u043c \u0441\u0442\u0432\u043e\u0440\u044e\u0454", R.drawable.icon_add_child);
            addTextRow("   ", "\u043d\u043e\u0432\u0443 \u0437\u0430\u043c\u0456\u0442\u043a\u0443 \u0432 \u043f\u0430\u043f\u0446\u0456. \u041d\u043e\u0432\u0430 \u0437\u0430\u043c\u0456\u0442\u043a\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e \u043f\u043e\u043c\u0456\u0449\u0430\u0454\u0442\u044c\u0441\u044f \u0432\u0441\u0435\u0440\u0435\u0434\u0438\u043d\u0443 \u0437\u0430\u043c\u0456\u0442\u043a\u0438 \u043d\u0430 \u044f\u043a\u043e\u043c\u0443 \u0432\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0439 \u043a\u0443\u0440\u0441\u043e\u0440. \u0411\u0430\u0442\u044c\u043a\u0456\u0432\u0441\u044c\u043a\u0430 \u0437\u0430\u043c\u0456\u0442\u043a\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e \u043f\u0435\u0440\u0435\u0442\u0432\u043e\u0440\u044e\u0454\u0442\u044c\u0441\u044f \u0432 \u043f\u0430\u043f\u043a\u0443.");
            addTextRow("   ", "\u042f\u043a\u0449\u043e \u0432 \u043f\u0430\u043f\u0446\u0456 \u043d\u0435\u043c\u0430\u0454 \u0437\u0430\u043c\u0456\u0442\u043e\u043a - \u0442\u043e\u0434\u0456 \u043f\u0430\u043f\u043a\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e \u043f\u0435\u0440\u0435\u0442\u0432\u043e\u0440\u0438\u0442\u044c\u0441\u044f \u043d\u0430 \u0437\u0430\u043c\u0456\u0442\u043a\u0443.");
            addTextRow("2.", "\u041d\u043e\u0432\u0438\u0439 \u0442\u0443\u043b\u0431\u0430\u0440 \u0437 \u0433\u043e\u0440\u0438\u0437\u043e\u043d\u0442\u0430\u043b\u044c\u043d\u043e\u044e \u043f\u0440\u043e\u043a\u0440\u0443\u0442\u043a\u043e\u044e \u0456\u043a\u043e\u043d\u043e\u043a. \u0423 \u043d\u0430\u043b\u0430\u0448\u0442\u0443\u0432\u0430\u043d\u043d\u044f\u0445 \u043c\u043e\u0436\u043d\u0430 \u043f\u0440\u0438\u0431\u0440\u0430\u0442\u0438 \u0441\u0442\u0440\u0456\u043b\u043a\u0438 \u043f\u0440\u043e\u043a\u0440\u0443\u0447\u0443\u0432\u0430\u043d\u043d\u044f \u0442\u0443\u043b\u0431\u0430\u0440\u0430 \u0456 \u0432\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0438 \u0440\u043e\u0437\u043c\u0456\u0440 \u0456\u043a\u043e\u043d\u043e\u043a \u0432 \u0442\u0443\u043b\u0431\u0430\u0440\u0456.");
            addTextRow("3.", "\u0423 \u043c\u0435\u043d\u044e \u0434\u043e\u0434\u0430\u043d\u0456 \u0456\u043a\u043e\u043d\u043a\u0438.");
            addTextRow("4.", "\u0417\u043c\u0456\u043d\u0435\u043d\u043e \u0434\u0438\u0437\u0430\u0439\u043d \u0432 \"\u0412\u0438\u0431\u0440\u0430\u0442\u0438/\u041e\u043f\u0435\u0440\u0430\u0446\u0456\u0457\".");
            addTextRow("5.", "\u0417\u043c\u0456\u043d\u0435\u043d\u043e \u0434\u0438\u0437\u0430\u0439\u043d \u043d\u0430\u0433\u0430\u0434\u0443\u0432\u0430\u043d\u043d\u044f \u043f\u0440\u043e \u043f\u043e\u0434\u0456\u044e.");
            addTextRow("", "");

            // Ukrainian 5.7 and 5.6 use the sort, pencil and magnify icons.
            addVersionRow("5.7");
            addTextRow("1.", "\u0417\u043c\u0456\u043d\u0435\u043d\u043e \u0434\u0438\u0437\u0430\u0439\u043d \u0432 \"\u041c\u0435\u043d\u044e\"");
            addIconRow("   ", " - \"\u0421\u043e\u0440\u0442\u0443\u0432\u0430\u043d\u043d\u044f\".", R.drawable.icon_sort);
            addTextRow("2.", "\u0417\u043c\u0456\u043d\u0435\u043d\u043e \u0434\u0438\u0437\u0430\u0439\u043d \u0434\u0456\u0430\u043b\u043e\u0433\u0443 \u0434\u043b\u044f \u0432\u0432\u0435\u0434\u0435\u043d\u043d\u044f \u043f\u0430\u0440\u043e\u043b\u044f.");
            addTextRow("", "");

            addVersionRow("5.6");
            addTextRow("1.", "\u0414\u043e\u0434\u0430\u043d\u0438\u0439 \u043f\u043e\u0448\u0443\u043a \u043f\u043e \u0442\u0435\u043a\u0441\u0442\u0443 \u0432\u0441\u0435\u0440\u0435\u0434\u0438\u043d\u0456 \u043d\u043e\u0442\u0430\u0442\u043a\u0438:");
            addIconRow("   ", " - \u0412\u0456\u0434\u043a\u0440\u0438\u0439\u0442\u0435 \u043d\u043e\u0442\u0430\u0442\u043a\u0443,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \"\u0417\u043d\u0430\u0439\u0442\u0438\".", R.drawable.icon_magnify);
            addTextRow("2.", "\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e \u0437\u0430\u043f\u0430\u043c'\u044f\u0442\u043e\u0432\u0443\u0454\u0442\u044c\u0441\u044f \u043f\u043e\u0437\u0438\u0446\u0456\u044f \u043a\u0443\u0440\u0441\u043e\u0440\u0430 \u0432 \u0442\u0435\u043a\u0441\u0442\u0456 (\u0443 \u0432\u0456\u0434\u043a\u0440\u0438\u0442\u043e\u043c\u0443 \u0432\u0456\u043a\u043d\u0456).");
            addTextRow("3.", "\u0414\u043e\u0434\u0430\u043d\u0456 \u043d\u043e\u0432\u0456 \u0456\u043a\u043e\u043d\u043a\u0438.");
            addTextRow("", "");

            // Ukrainian 5.5 closes the branch with the cat, pencil and settings icon rows.
            addVersionRow("5.5");
            addIconRow("1.", " - \u0414\u043e \u043a\u043e\u0436\u043d\u043e\u0457 \u0437\u0430\u043c\u0456\u0442\u0446\u0456", R.drawable.icon_cat);
            addTextRow("   ", "\u043c\u043e\u0436\u043d\u0430 \u0434\u043e\u0434\u0430\u0442\u0438 \u0456\u043a\u043e\u043d\u043a\u0443, \u0432\u0438\u0431\u0440\u0430\u0432\u0448\u0438 \u0457\u0457 \u0437 \u0432\u0435\u043b\u0438\u043a\u043e\u0433\u043e \u043d\u0430\u0431\u043e\u0440\u0443 \u0456\u043a\u043e\u043d\u043e\u043a, \u044f\u043a\u0438\u0439 \u043c\u0456\u0441\u0442\u0438\u0442\u044c\u0441\u044f \u0432 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u0456. \u0414\u043b\u044f \u043a\u043e\u0436\u043d\u043e\u0457 \u0456\u043a\u043e\u043d\u043a\u0438 \u043c\u043e\u0436\u043d\u0430 \u0432\u0438\u0431\u0440\u0430\u0442\u0438 \u043a\u043e\u043b\u0456\u0440.");
            addTextRow("   ", "\u0414\u043e\u0434\u0430\u0432\u0430\u043d\u043d\u044f \u0456\u043a\u043e\u043d\u043a\u0438:");
            addIconRow("   ", " - \u0412\u0456\u0434\u043a\u0440\u0438\u0439\u0442\u0435 \u043d\u043e\u0442\u0430\u0442\u043a\u0443,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \u0412\u043b\u0430\u0441\u0442\u0438\u0432\u043e\u0441\u0442\u0456 \u043d\u043e\u0442\u0430\u0442\u043a\u0438", R.drawable.icon_settings);
            addTextRow("   ", "\"\u0417\u041e\u0411\u0420\u0410\u0416\u0415\u041d\u041d\u042f \u0410\u0411\u041e \u0406\u041a\u041e\u041d\u041a\u0410\" -> \"\u0417 \u043d\u0430\u0431\u043e\u0440\u0443 \u0456\u043a\u043e\u043d\u043e\u043a\".");
        }
        else
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("be")) {
            // The third branch that reveals the forum link; every other branch leaves it as the
            // layout defines it.
            txtSite_4PDA.setVisibility(View.VISIBLE);

            addVersionRow("6.4");
            addTextRow("1.", "\u0412\u044b\u043f\u0440\u0430\u045e\u043b\u0435\u043d\u044b\u044f \u0432\u044b\u044f\u045e\u043b\u0435\u043d\u044b\u044f \u043f\u0430\u043c\u044b\u043b\u043a\u0456.");

            // Belarusian 6.3: calendar and filter icon rows in the standard positions.
            addVersionRow("6.3");
            addTextRow("1.", "\u0423 \u0442\u0443\u043b\u0431\u0430\u0440 \u0456 \u043c\u0435\u043d\u044e \u0434\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u044b");
            addIconRow("   ", " - \"\u041f\u043b\u0430\u043d\u0430\u0432\u0430\u043b\u044c\u043d\u0456\u043a \u0437\u0430\u0434\u0430\u0447\", \u0443 \u044f\u043a\u0456\u043c", R.drawable.icon_calendar);
            addTextRow("   ", "\u0451\u0441\u0446\u044c \u043a\u0430\u043b\u044f\u043d\u0434\u0430\u0440, \u0440\u043e\u0437\u043d\u044b\u044f \u0444\u0456\u043b\u044c\u0442\u0440\u044b \u0456 \u0431\u043e\u043b\u044c\u0448 \u0437\u0440\u0443\u0447\u043d\u044b \u0456\u043d\u0442\u044d\u0440\u0444\u0435\u0439\u0441 \u0434\u043b\u044f \u043f\u0440\u0430\u0446\u044b \u0437 \u043f\u0430\u0434\u0437\u0435\u044f\u043c\u0456, \u043d\u0430\u043f\u0430\u043c\u0456\u043d\u043a\u0430\u043c\u0456. \u0423\u0441\u0435 \u043d\u0430\u0442\u0430\u0442\u043a\u0456 \u0437 \u045e\u0441\u0451\u0439 \u0431\u0430\u0437\u044b \u0434\u0430\u0434\u0437\u0435\u043d\u044b\u0445, \u0434\u0437\u0435 \u045e\u0441\u0442\u0430\u043d\u043e\u045e\u043b\u0435\u043d\u0430 \u043f\u043e\u043b\u0435 \"\u0414\u0430\u0442\u0430 \u043f\u0430\u0434\u0437\u0435\u0456\", \u0431\u0443\u0434\u0443\u0446\u044c \u0442\u0440\u0430\u043f\u043b\u044f\u0446\u044c \u0443 \"\u041f\u043b\u0430\u043d\u0430\u0432\u0430\u043b\u044c\u043d\u0456\u043a \u0437\u0430\u0434\u0430\u0447\" \u045e \u0432\u044b\u0433\u043b\u044f\u0434\u0437\u0435 \u0441\u043f\u0456\u0441\u0443.");
            addTextRow("2.", "\u0423 \u0442\u0443\u043b\u0431\u0430\u0440 \u0456 \u043c\u0435\u043d\u044e \u0434\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u044b");
            addIconRow("   ", " - \"\u0424\u0456\u043b\u044c\u0442\u0440\", \u0434\u043b\u044f \u0445\u0443\u0442\u043a\u0430\u0439 \u0444\u0456\u043b\u044c\u0442\u0440\u0430\u0446\u044b\u0456 \u0441\u043f\u0456\u0441\u0443 \u043d\u0430\u0442\u0430\u0442\u0430\u043a.", R.drawable.icon_filter);
            addTextRow("3.", "\u0423 \u043c\u0435\u043d\u044e \"\u041d\u0430\u043b\u0430\u0434\u044b\" \u0434\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u044b \u0440\u0430\u0437\u0434\u0437\u0435\u043b \"\u041f\u043b\u0430\u043d\u0430\u0432\u0430\u043b\u044c\u043d\u0456\u043a \u0437\u0430\u0434\u0430\u0447\".");
            addTextRow("", "");

            // Belarusian 6.2 and 6.1 follow with pencil, magnify and brush icons in the default
            // order.
            addVersionRow("6.2");
            addTextRow("1.", "\u041f\u0440\u044b\u043c\u0430\u0446\u0430\u0432\u0430\u043d\u0430\u0435 \u0434\u0430 \u043d\u0430\u0442\u0430\u0442\u0446\u044b \u043c\u0430\u043b\u044e\u043d\u0430\u043a \u0437\u0430\u0440\u0430\u0437 \u0430\u0434\u043b\u044e\u0441\u0442\u0440\u043e\u045e\u0432\u0430\u0435\u0446\u0446\u0430 \u045e \u0440\u044d\u0434\u0430\u043a\u0442\u0430\u0440\u044b");
            addIconRow("   ", " - \u043f\u0430\u0434 \u0442\u044d\u043a\u0441\u0442\u0430\u043c \u043d\u0430\u0442\u0430\u0442\u043a\u0456.", R.drawable.icon_lead_pencil);
            addIconRow("2.", " - \u0423 \"\u0417\u043d\u0430\u0439\u0441\u0446\u0456\", \u0443 \"\u0424\u0456\u043b\u044c\u0442\u0440\"", R.drawable.icon_magnify);
            addTextRow("   ", "\u0434\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u0430\u044f \u043e\u043f\u0446\u044b\u044f \u0434\u043b\u044f \u043f\u043e\u0448\u0443\u043a\u0443 \u0442\u044d\u043a\u0441\u0442\u0443: \"\u041b\u044e\u0431\u044b\u044f \u0441\u0443\u043f\u0430\u0434\u0437\u0435\u043d\u043d\u0456\" \u0430\u0431\u043e \"\u0421\u0443\u043f\u0430\u0434\u0437\u0435\u043d\u043d\u0435 \u0437 \u043f\u0430\u0447\u0430\u0442\u043a\u0430\u043c\".");
            addTextRow("", "");

            addVersionRow("6.1");
            addTextRow("1.", "\u0414\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u044b \u0433\u0430\u043b\u0430\u0441\u0430\u0432\u044b \u045e\u0432\u043e\u0434 \u0442\u044d\u043a\u0441\u0442\u0443 \u045e:");
            addIconRow("   ", " \u2013 \"\u0417\u043d\u0430\u0439\u0441\u0446\u0456\".", R.drawable.icon_magnify);
            addIconRow("   ", " \u2013 \"\u0420\u044d\u0434\u0430\u043a\u0442\u0430\u0440 \u043d\u0430\u0442\u0430\u0442\u043a\u0456\".", R.drawable.icon_lead_pencil);
            addTextRow("2.", "\u0414\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u0430\u044f \u043c\u0430\u0433\u0447\u044b\u043c\u0430\u0441\u0446\u044c \u045e\u0441\u0442\u0430\u043d\u043e\u045e\u043a\u0456 \u0437\u043d\u0430\u0447\u044d\u043d\u043d\u044f\u045e \u0434\u043b\u044f \u0430\u0431\u0440\u0430\u043d\u0430\u0439 \u0433\u0440\u0443\u043f\u044b \u043d\u0430\u0442\u0430\u0442\u0430\u043a. \u0423 \u043c\u0435\u043d\u044e \"\u0412\u044b\u0431\u0440\u0430\u0446\u044c/\u0410\u043f\u0435\u0440\u0430\u0446\u044b\u0456\":");
            addIconRow("   ", " \u2013 \u043c\u0435\u043d\u044e \"\u0413\u0440\u0443\u043f\u0430\u0432\u044b\u044f \u0430\u043f\u0435\u0440\u0430\u0446\u044b\u0456\".", R.drawable.icon_brush);
            addTextRow("", "");

            // Belarusian 6.0 keeps both settings icon rows and the three backup-location rows.
            addVersionRow("6.0");
            addIconRow("1.", " \u2013 \u0423 \u043c\u0435\u043d\u044e \"\u041d\u0430\u043b\u0430\u0434\u044b\":", R.drawable.icon_settings);
            addTextRow("   ", "\"\u0410\u0420\u0425\u0406\u0412\u042b - \u041c\u0435\u0441\u0446\u0430\u0437\u043d\u0430\u0445\u043e\u0434\u0436\u0430\u043d\u043d\u0435\" - \u043c\u043e\u0436\u043d\u0430 \u043f\u0430\u043a\u0430\u0437\u0430\u0446\u044c, \u0434\u0437\u0435 \u0431\u0443\u0434\u0443\u0446\u044c \u0441\u0442\u0432\u0430\u0440\u0430\u0446\u0446\u0430 \u0430\u045e\u0442\u0430\u043c\u0430\u0442\u044b\u0447\u043d\u044b\u044f \u0440\u044d\u0437\u0435\u0440\u0432\u043e\u0432\u044b\u044f \u043a\u043e\u043f\u0456\u0456 \u045e\u0441\u0451\u0439 \u0431\u0430\u0437\u044b \u0434\u0430\u0434\u0437\u0435\u043d\u044b\u0445:");
            addTextRow("   ", " - \u0423\u043d\u0443\u0442\u0440\u0430\u043d\u0430\u044f \u043f\u0430\u043c\u044f\u0446\u044c");
            addTextRow("   ", " - SD-\u043a\u0430\u0440\u0442\u0430");
            addTextRow("   ", " - Google Drive");
            addIconRow("2.", " \u2013 \u0423 \u043c\u0435\u043d\u044e \"\u041d\u0430\u043b\u0430\u0434\u044b\":", R.drawable.icon_settings);
            addTextRow("   ", "\u0434\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u0430\u044f \u043e\u043f\u0446\u044b\u044f \"\u0423 \u043d\u0430\u0442\u0430\u0442\u043a\u0430\u0445 \u043f\u0430\u043a\u0430\u0437\u0432\u0430\u0446\u044c \u0431\u0430\u0446\u044c\u043a\u043e\u045e\u0441\u043a\u0456\u044f \u0442\u044d\u0447\u043a\u0456 \u045e \u0432\u044b\u0433\u043b\u044f\u0434\u0437\u0435 \u0440\u0430\u0434\u043a\u0430\".");
            addTextRow("", "");

            // Belarusian 5.9 matches the default's sequence of import, tag and contrast icon rows.
            addVersionRow("5.9");
            addTextRow("1.", "\u0406\u043c\u043f\u0430\u0440\u0442 \u043d\u0430\u0442\u0430\u0442\u0430\u043a \u0437 \u0442\u044d\u043a\u0441\u0442\u0430\u0432\u044b\u0445 \u0444\u0430\u0439\u043b\u0430\u045e (*.txt):");
            addTextRow("   ", "\u0421\u043a\u0430\u043f\u0456\u044e\u0439\u0446\u0435 \u0442\u044d\u043a\u0441\u0442\u0430\u0432\u044b\u044f \u0444\u0430\u0439\u043b\u044b \u045e \u0442\u044d\u0447\u043a\u0443 \"MyTreeNotes\\TXT\\\".");
            addTextRow("   ", "\u041f\u0430\u0434\u0442\u0440\u044b\u043c\u043b\u0456\u0432\u0430\u0435\u0446\u0446\u0430 \u045e\u043a\u043b\u0430\u0434\u0437\u0435\u043d\u0430\u0441\u0446\u044c \u0442\u044d\u0447\u0430\u043a.");
            addTextRow("   ", "\u0423 \u043f\u0440\u0430\u0433\u0440\u0430\u043c\u0435 \u0430\u0434\u043a\u0440\u044b\u0439\u0446\u0435 \u0442\u044d\u0447\u043a\u0443, \u0443 \u044f\u043a\u0443\u044e \u0431\u0443\u0434\u0443\u0446\u044c \u0456\u043c\u043f\u0430\u0440\u0442\u0430\u0432\u0430\u043d\u044b\u044f \u043d\u0430\u0442\u0430\u0442\u043a\u0456.");
            addIconRow("   ", " - \u0412\u044b\u0431\u0435\u0440\u044b\u0446\u0435 \u043f\u0443\u043d\u043a\u0442 \u043c\u0435\u043d\u044e:", R.drawable.icon_import_database);
            addTextRow("   ", "\"\u0406\u043c\u043f\u0430\u0440\u0442/\u042d\u043a\u0441\u043f\u0430\u0440\u0442/\u0410\u0440\u0445\u0456\u045e\" - \"\u0406\u043c\u043f\u0430\u0440\u0442\u0430\u0432\u0430\u0446\u044c \u0437 \u0444\u0430\u0439\u043b\u0430\u045e TXT\".");
            addTextRow("   ", "\u0410\u0434\u0437\u043d\u0430\u0447\u0446\u0435 \u0444\u0430\u0439\u043b\u044b, \u044f\u043a\u0456\u044f \u0442\u0440\u044d\u0431\u0430 \u0456\u043c\u043f\u0430\u0440\u0442\u0430\u0432\u0430\u0446\u044c \u0443 \u043f\u0440\u0430\u0433\u0440\u0430\u043c\u0443.");
            addTextRow("   ", "\u0423\u0441\u0435 \u043d\u0430\u0442\u0430\u0442\u043a\u0456 \u0431\u0443\u0434\u0443\u0446\u044c \u0437\u0430\u0445\u0430\u0432\u0430\u043d\u044b \u045e \u0431\u044f\u0433\u0443\u0447\u0443\u044e \u0430\u0434\u043a\u0440\u044b\u0442\u0443\u044e \u0442\u044d\u0447\u043a\u0443:");
            addTextRow("   ", "\"\u041d\u0430\u0437\u0432\u0430 \u043d\u0430\u0442\u0430\u0442\u043a\u0456\" - \u0433\u044d\u0442\u0430 \u0456\u043c\u044f \u0444\u0430\u0439\u043b\u0430.");
            addTextRow("   ", "\"\u0417\u043c\u0435\u0441\u0442 \u043d\u0430\u0442\u0430\u0442\u043a\u0456\" - \u0433\u044d\u0442\u0430 \u0437\u043c\u0435\u0441\u0446\u0456\u0432\u0430 \u0442\u044d\u043a\u0441\u0442\u0430\u0432\u0430\u0433\u0430 \u0444\u0430\u0439\u043b\u0430.");
            addTextRow("2.", "\u0414\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u0430 \u043d\u043e\u0432\u0430\u0435 \u043f\u043e\u043b\u0435 \"\u0422\u044d\u0433\u0456 (\u0434\u043b\u044f \u043f\u043e\u0448\u0443\u043a\u0443)\" \u0443 \"\u040e\u043b\u0430\u0441\u0446\u0456\u0432\u0430\u0441\u0446\u0456 \u043d\u0430\u0442\u0430\u0442\u043a\u0456\".");
            addTextRow("   ", "\u0423 \u043d\u0430\u0442\u0430\u0442\u043a\u0443 \u043c\u043e\u0436\u043d\u0430 \u0434\u0430\u0434\u0430\u0446\u044c \u043c\u043d\u043e\u0441\u0442\u0432\u0430 \u0442\u044d\u0433\u0430\u045e \u043f\u0430\u0434\u0437\u0435\u043b\u0435\u043d\u044b\u0445 \u043f\u0440\u0430\u0431\u0435\u043b\u0430\u043c \u0430\u0431\u043e \u0432\u044b\u0431\u0440\u0430\u0446\u044c \u0456\u0441\u043d\u0443\u044e\u0447\u044b \u0442\u044d\u0433 \u0437 \u0441\u043f\u0456\u0441\u0443.");
            addIconRow("   ", " - \"\u0422\u044d\u0433\u0456\" \u0432\u044b\u043a\u0430\u0440\u044b\u0441\u0442\u043e\u045e\u0432\u0430\u044e\u0446\u0446\u0430 \u0434\u043b\u044f \u043f\u043e\u0448\u0443\u043a\u0443 \u043d\u0430\u0442\u0430\u0442\u0430\u043a.", R.drawable.icon_tag);
            addTextRow("3.", "\u0423 \"\u0417\u043d\u0430\u0439\u0441\u0446\u0456\" \u0434\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u044b\u044f \u043d\u043e\u0432\u044b\u044f \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0434\u043b\u044f \u043f\u043e\u0448\u0443\u043a\u0443: \u043f\u0430 \u0442\u044d\u0433\u0430\u0445, \u043f\u0430 \u0430\u0431\u0440\u0430\u0437\u043a\u043e\u045e, \u043f\u0430 \u0441\u043f\u0456\u0441\u0443 \u0437\u0430\u0434\u0430\u0447.");
            addTextRow("   ", "\u0414\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u0430\u044f \u043c\u0430\u0433\u0447\u044b\u043c\u0430\u0441\u0446\u044c \u043f\u043e\u0448\u0443\u043a\u0443 \u0437 \u043b\u0430\u0433\u0456\u0447\u043d\u044b\u043c\u0456 \u0430\u043f\u0435\u0440\u0430\u0442\u0430\u0440\u0430\u043c\u0456, \u044f\u043a\u0456\u044f \u043c\u043e\u0436\u043d\u0430 \u0430\u0431\u0440\u0430\u0446\u044c \u0443 \u043c\u0435\u043d\u044e:");
            addIconRow("   ", " - \"\u0414\u0430\u0434\u0430\u0446\u044c \u043b\u0430\u0433\u0456\u0447\u043d\u044b \u0430\u043f\u0435\u0440\u0430\u0442\u0430\u0440\".", R.drawable.icon_contrast);
            addTextRow("   ", "\u041f\u0440\u044b\u043a\u043b\u0430\u0434\u044b \u043f\u043e\u0448\u0443\u043a\u0443 \u0437 \u043b\u0430\u0433\u0456\u0447\u043d\u044b\u043c \u0430\u043f\u0435\u0440\u0430\u0442\u0430\u0440\u0430\u043c:");
            addTextRow("   ", "\"1{OR}2\" \u2013 \u0417\u043d\u0430\u0439\u0441\u0446\u0456 \u045e\u0441\u0435 \u043d\u0430\u0442\u0430\u0442\u043a\u0456, \u0434\u0437\u0435 \u0451\u0441\u0446\u044c \"1\" \u0430\u0431\u043e \"2\"");
            addTextRow("   ", "\"1{AND}2\" - \u0417\u043d\u0430\u0439\u0441\u0446\u0456 \u045e\u0441\u0435 \u043d\u0430\u0442\u0430\u0442\u043a\u0456, \u0434\u0437\u0435 \u0451\u0441\u0446\u044c \u0430\u0434\u043d\u0430\u0447\u0430\u0441\u043e\u0432\u0430 \"1\" \u0456 \"2\"");
            addTextRow("   ", "\"1{NOT}2\" - \u0417\u043d\u0430\u0439\u0441\u0446\u0456 \u045e\u0441\u0435 \u043d\u0430\u0442\u0430\u0442\u043a\u0456, \u0434\u0437\u0435 \u0451\u0441\u0446\u044c \"1\" \u0456 \u043d\u0435 \u0456\u0441\u043d\u0443\u0435 \"2\"");
            addTextRow("4.", "\u0423 \u043f\u0443\u043d\u043a\u0442 \u043c\u0435\u043d\u044e \"\u041f\u0430\u0434\u0437\u044f\u043b\u0456\u0446\u0446\u0430\" - \u0434\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u044b \"\u041f\u0440\u0430\u0434\u043f\u0440\u0430\u0433\u043b\u044f\u0434\" \u044f\u043a \u0442\u044d\u043a\u0441\u0442\u0430\u0432\u044b \u0440\u044d\u0434\u0430\u043a\u0442\u0430\u0440, \u0443 \u044f\u043a\u0456\u043c \u043c\u043e\u0436\u043d\u0430 \u043f\u0430\u0433\u043b\u044f\u0434\u0437\u0435\u0446\u044c \u0442\u044d\u043a\u0441\u0442 \u043f\u0430 \u0430\u0431\u0440\u0430\u043d\u044b\u043c \u043e\u043f\u0446\u044b\u044f\u043c. \u0412\u044b \u043c\u043e\u0436\u0430\u0446\u0435 \u0432\u044b\u043f\u0440\u0430\u0432\u0456\u0446\u044c \u0442\u044d\u043a\u0441\u0442 \u0456 \u0430\u0434\u043f\u0440\u0430\u0432\u0456\u0446\u044c \u0430\u0442\u0440\u044b\u043c\u0430\u043d\u044b \u0442\u044d\u043a\u0441\u0442, \u043d\u0430\u043f\u0440\u044b\u043a\u043b\u0430\u0434, \u043f\u0430 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u0430\u0439 \u043f\u043e\u0448\u0446\u0435 \u0430\u0431\u043e \u0430\u0434\u043f\u0440\u0430\u0432\u0456\u0446\u044c \u0442\u044d\u043a\u0441\u0442 \u0443 \u043b\u044e\u0431\u0443\u044e \u0456\u043d\u0448\u0443\u044e \u0437\u043d\u0435\u0448\u043d\u044e\u044e \u043f\u0440\u0430\u0433\u0440\u0430\u043c\u0443.");
            addTextRow("5.", "\u041f\u0440\u044b \u0432\u044b\u0434\u0437\u044f\u043b\u0435\u043d\u043d\u0456 \u043d\u0430\u0442\u0430\u0442\u0430\u043a \u0443 \"\u0412\u044b\u0431\u0440\u0430\u0446\u044c/\u0410\u043f\u0435\u0440\u0430\u0446\u044b\u0456\" \u043d\u0430 \u0430\u0431\u0440\u0430\u0437\u043a\u0443 \u0430\u0434\u043b\u044e\u0441\u0442\u0440\u043e\u045e\u0432\u0430\u0435\u0446\u0446\u0430 \u043b\u0456\u043a \u2013 \u0443 \u0442\u0430\u043a\u0456\u043c \u043f\u0430\u0440\u0430\u0434\u043a\u0443 \u0431\u0443\u0434\u0443\u0446\u044c \u0430\u0434\u0441\u0430\u0440\u0442\u0430\u0432\u0430\u043d\u044b\u044f \u043d\u0430\u0442\u0430\u0442\u043a\u0456 \u043f\u0430\u0441\u043b\u044f \u0432\u044b\u043a\u0430\u043d\u0430\u043d\u043d\u044f \u0430\u043f\u0435\u0440\u0430\u0446\u044b\u0456: \"\u041a\u0430\u043f\u0456\u044f\u0432\u0430\u0446\u044c\", \"\u041f\u0435\u0440\u0430\u043c\u044f\u0441\u0446\u0456\u0446\u044c\", \"\u041f\u0430\u0434\u0437\u044f\u043b\u0456\u0446\u0446\u0430\".");
            addTextRow("", "");

            // Belarusian 5.8 has the mid-block blank pair, then numbered items 2 to 5.
            addVersionRow("5.8");
            addTextRow("1.", "\u0414\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u044b \u043d\u043e\u0432\u044b \u0432\u0430\u0440\u044b\u044f\u043d\u0442 \u0441\u0442\u0432\u0430\u0440\u044d\u043d\u043d\u044f \u0442\u044d\u0447\u0430\u043a - \"\u041a\u043b\u0430\u0441\u0456\u0447\u043d\u044b\":");
            addIconRow("   ", " \u2013 \u0441\u0442\u0432\u0430\u0440\u0430\u044e \u0442\u044d\u0447\u043a\u0443, \u0437\u0430\u0445\u043e\u0434\u0436\u0443 \u045e \u0442\u044d\u0447\u043a\u0443,", R.drawable.icon_add_child);
            addIconRow("   ", " \u2013 \u0441\u0442\u0432\u0430\u0440\u0430\u044e \u043d\u043e\u0432\u0443\u044e \u043d\u0430\u0442\u0430\u0442\u043a\u0443 \u045e \u0442\u044d\u0447\u0446\u044b.", R.drawable.icon_add_plus);
            addIconRow("   ", " \u2013 \u0443 \u043c\u0435\u043d\u044e - \u041d\u0430\u043b\u0430\u0434\u044b", R.drawable.icon_settings);
            addTextRow("   ", "\u0443 \u0440\u0430\u0437\u0434\u0437\u0435\u043b\u0435 \"\u0420\u044d\u0436\u044b\u043c \u0442\u044d\u0447\u0430\u043a\" \u043c\u043e\u0436\u043d\u0430 \u0432\u044b\u0431\u0440\u0430\u0446\u044c \u0440\u044d\u0436\u044b\u043c: \"\u041a\u043b\u0430\u0441\u0456\u0447\u043d\u044b\" \u0430\u0431\u043e \"\u0410\u045e\u0442\u0430\u043c\u0430\u0442\u044b\u0447\u043d\u044b\".");
            addTextRow("", "");
            addTextRow("   ", "\u041f\u0430\u043f\u044f\u0440\u044d\u0434\u043d\u0456 \u0432\u0430\u0440\u044b\u044f\u043d\u0442 \u0441\u0442\u0432\u0430\u0440\u044d\u043d\u043d\u044f \u0442\u044d\u0447\u0430\u043a - \"\u0410\u045e\u0442\u0430\u043c\u0430\u0442\u044b\u0447\u043d\u044b\":");
            addIconRow("   ", " \u2013 \u0430\u0434\u043d\u044b\u043c \u043a\u043b\u0456\u043a\u0430\u043c \u0441\u0442\u0432\u0430\u0440\u0430\u0435", R.drawable.icon_add_child);
            addTextRow("   ", "\u043d\u043e\u0432\u0443\u044e \u043d\u0430\u0442\u0430\u0442\u043a\u0443 \u045e \u0442\u044d\u0447\u0446\u044b. \u041d\u043e\u0432\u0430\u044f \u043d\u0430\u0442\u0430\u0442\u043a\u0430 \u0430\u045e\u0442\u0430\u043c\u0430\u0442\u044b\u0447\u043d\u0430 \u0437\u043c\u044f\u0448\u0447\u0430\u0435\u0446\u0446\u0430 \u045e\u043d\u0443\u0442\u0440 \u043d\u0430\u0442\u0430\u0442\u043a\u0456 \u043d\u0430 \u044f\u043a\u043e\u0439 \u0443\u0441\u0442\u0430\u043b\u044f\u0432\u0430\u043d\u044b \u043a\u0443\u0440\u0441\u043e\u0440. \u0411\u0430\u0446\u044c\u043a\u043e\u045e\u0441\u043a\u0430\u044f \u043d\u0430\u0442\u0430\u0442\u043a\u0430 \u0430\u045e\u0442\u0430\u043c\u0430\u0442\u044b\u0447\u043d\u0430 \u043f\u0435\u0440\u0430\u0442\u0432\u0430\u0440\u0430\u0435\u0446\u0446\u0430 \u045e \u0442\u044d\u0447\u043a\u0443.");
            addTextRow("   ", "\u041a\u0430\u043b\u0456 \u045e \u0442\u044d\u0447\u0446\u044b \u043d\u044f\u043c\u0430 \u043d\u0430\u0442\u0430\u0442\u0430\u043a - \u0442\u0430\u0434\u044b \u0442\u044d\u0447\u043a\u0430 \u0430\u045e\u0442\u0430\u043c\u0430\u0442\u044b\u0447\u043d\u0430 \u043f\u0435\u0440\u0430\u0442\u0432\u043e\u0440\u044b\u0446\u0446\u0430 \u045e \u043d\u0430\u0442\u0430\u0442\u043a\u0443.");
            addTextRow("2.", "\u041d\u043e\u0432\u044b \u0442\u0443\u043b\u0431\u0430\u0440 \u0437 \u0433\u0430\u0440\u044b\u0437\u0430\u043d\u0442\u0430\u043b\u044c\u043d\u0430\u0439 \u043f\u0440\u0430\u043a\u0440\u0443\u0442\u043a\u0430\u0439 \u0430\u0431\u0440\u0430\u0437\u043a\u043e\u045e. \u0423 \u043d\u0430\u043b\u0430\u0434\u0430\u0445 \u043c\u043e\u0436\u043d\u0430 \u043f\u0440\u044b\u0431\u0440\u0430\u0446\u044c \u0441\u0442\u0440\u044d\u043b\u0430\u0447\u043a\u0456 \u043f\u0440\u0430\u043a\u0440\u0443\u0442\u043a\u0456 \u0442\u0443\u043b\u0431\u0430\u0440\u0430 \u0456 \u045e\u0441\u0442\u0430\u043b\u044f\u0432\u0430\u0446\u044c \u043f\u0430\u043c\u0435\u0440 \u0430\u0431\u0440\u0430\u0437\u043a\u043e\u045e \u045e \u0442\u0443\u043b\u0431\u0430\u0440\u0430\u043c.");
            addTextRow("3.", "\u0423 \u043c\u0435\u043d\u044e \u0434\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u044b\u044f \u0430\u0431\u0440\u0430\u0437\u043a\u0456.");
            addTextRow("4.", "\u0417\u043c\u0435\u043d\u0435\u043d\u044b \u0434\u044b\u0437\u0430\u0439\u043d \u0443 \"\u0412\u044b\u0431\u0440\u0430\u0446\u044c/\u0410\u043f\u0435\u0440\u0430\u0446\u044b\u0456\".");
            addTextRow("5.", "\u0417\u043c\u0435\u043d\u0435\u043d\u044b \u0434\u044b\u0437\u0430\u0439\u043d \u043d\u0430\u043f\u0430\u043c\u0456\u043d\u043a\u0456 \u043f\u0440\u0430 \u043f\u0430\u0434\u0437\u0435\u044e.");
            addTextRow("", "");

            // Belarusian 5.7, 5.6 and 5.5 follow, with no blank pair after the last.
            addVersionRow("5.7");
            addTextRow("1.", "\u0417\u043c\u0435\u043d\u0435\u043d\u044b \u0434\u044b\u0437\u0430\u0439\u043d \u0443 \"\u041c\u0435\u043d\u044e\"");
            addIconRow("   ", " - \"\u0421\u0430\u0440\u0442\u0430\u0432\u0430\u043d\u043d\u0435\".", R.drawable.icon_sort);
            addTextRow("2.", "\u0417\u043c\u0435\u043d\u0435\u043d\u044b \u0434\u044b\u0437\u0430\u0439\u043d \u0434\u044b\u044f\u043b\u043e\u0433\u0443 \u0434\u043b\u044f \u045e\u0432\u043e\u0434\u0443 \u043f\u0430\u0440\u043e\u043b\u044f.");
            addTextRow("", "");

            addVersionRow("5.6");
            addTextRow("1.", "\u0414\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u044b \u043f\u043e\u0448\u0443\u043a \u043f\u0430 \u0442\u044d\u043a\u0441\u0446\u0435 \u045e\u043d\u0443\u0442\u0440\u044b \u043d\u0430\u0442\u0430\u0442\u043a\u0456:");
            addIconRow("   ", " - \u0410\u0434\u043a\u0440\u044b\u0439\u0446\u0435 \u043d\u0430\u0442\u0430\u0442\u043a\u0443,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \"\u0417\u043d\u0430\u0439\u0441\u0446\u0456\".", R.drawable.icon_magnify);
            addTextRow("2.", "\u0410\u045e\u0442\u0430\u043c\u0430\u0442\u044b\u0447\u043d\u0430 \u0437\u0430\u043f\u0430\u043c\u0456\u043d\u0430\u0435\u0446\u0446\u0430 \u043f\u0430\u0437\u0456\u0446\u044b\u044f \u043a\u0443\u0440\u0441\u043e\u0440\u0430 \u045e \u0442\u044d\u043a\u0441\u0446\u0435 (\u0443 \u0430\u0434\u043a\u0440\u044b\u0442\u0430\u0439 \u043d\u0430\u0442\u0430\u0442\u0446\u044b).");
            addTextRow("3.", "\u0414\u0430\u0434\u0430\u0434\u0437\u0435\u043d\u044b\u044f \u043d\u043e\u0432\u044b\u044f \u0430\u0431\u0440\u0430\u0437\u043a\u0456.");
            addTextRow("", "");

            addVersionRow("5.5");
            addIconRow("1.", " - \u0414\u0430 \u043a\u043e\u0436\u043d\u0430\u0439 \u043d\u0430\u0442\u0430\u0442\u0446\u044b", R.drawable.icon_cat);
            addTextRow("   ", "\u043c\u043e\u0436\u043d\u0430 \u0434\u0430\u0434\u0430\u0446\u044c \u0430\u0431\u0440\u0430\u0437\u043e\u043a, \u0432\u044b\u0431\u0440\u0430\u045e\u0448\u044b \u044f\u0435 \u0437 \u0432\u044f\u043b\u0456\u043a\u0430\u0433\u0430 \u043d\u0430\u0431\u043e\u0440\u0443 \u0430\u0431\u0440\u0430\u0437\u043a\u043e\u045e, \u044f\u043a\u0456 \u0437\u043c\u044f\u0448\u0447\u0430\u0435\u0446\u0446\u0430 \u045e \u043f\u0440\u0430\u0433\u0440\u0430\u043c\u0435. \u0414\u043b\u044f \u043a\u043e\u0436\u043d\u0430\u0439 \u0430\u0431\u0440\u0430\u0437\u043a\u0456 \u043c\u043e\u0436\u043d\u0430 \u0432\u044b\u0431\u0440\u0430\u0446\u044c \u043a\u043e\u043b\u0435\u0440.");
            addTextRow("   ", "\u0414\u0430\u0434\u0430\u043d\u043d\u0435 \u0430\u0431\u0440\u0430\u0437\u043a\u0456:");
            addIconRow("   ", " - \u0410\u0434\u043a\u0440\u044b\u0439\u0446\u0435 \u043d\u0430\u0442\u0430\u0442\u043a\u0443,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \u040e\u043b\u0430\u0441\u0446\u0456\u0432\u0430\u0441\u0446\u0456 \u043d\u0430\u0442\u0430\u0442\u043a\u0456", R.drawable.icon_settings);
            addTextRow("   ", "\"\u0412\u042b\u042f\u0412\u0410 \u0410\u0411\u041e \u0410\u0411\u0420\u0410\u0417\u041e\u041a\" -> \"\u0417 \u043d\u0430\u0431\u043e\u0440\u0443 \u0430\u0431\u0440\u0430\u0437\u043a\u043e\u045e\".");
        }
        else
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("bg")) {
            // The Bulgarian branch leaves the forum link alone; its list spans 6.4 to 5.5 as
            // escaped text with the default's icon layout.
            addVersionRow("6.4");
            addTextRow("1.", "\u041a\u043e\u0440\u0438\u0433\u0438\u0440\u0430\u043d\u0438 \u043e\u0442\u043a\u0440\u0438\u0442\u0438 \u0433\u0440\u0435\u0448\u043a\u0438.");

            // Bulgarian 6.3: calendar and filter icon rows in the standard order.
            addVersionRow("6.3");
            addTextRow("1.", "\u0412 \u043b\u0435\u043d\u0442\u0430\u0442\u0430 \u0441 \u0438\u043d\u0441\u0442\u0440\u0443\u043c\u0435\u043d\u0442\u0438 \u0438 \u043c\u0435\u043d\u044e\u0442\u043e \u0434\u043e\u0431\u0430\u0432\u0435\u043d");
            addIconRow("   ", " - \"\u041f\u043b\u0430\u043d\u0438\u0440\u043e\u0432\u0447\u0438\u043a\u0430 \u043d\u0430 \u0437\u0430\u0434\u0430\u0447\u0438\u0442\u0435\"", R.drawable.icon_calendar);
            addTextRow("   ", "\u0432 \u043a\u043e\u044f\u0442\u043e \u0438\u043c\u0430 \u043a\u0430\u043b\u0435\u043d\u0434\u0430\u0440, \u0440\u0430\u0437\u043b\u0438\u0447\u043d\u0438 \u0444\u0438\u043b\u0442\u0440\u0438 \u0438 \u043f\u043e-\u0443\u0434\u043e\u0431\u0435\u043d \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441 \u0437\u0430 \u0440\u0430\u0431\u043e\u0442\u0430 \u0441\u044a\u0441 \u0441\u044a\u0431\u0438\u0442\u0438\u044f, \u043d\u0430\u043f\u043e\u043c\u043d\u044f\u043d\u0438\u044f. \u0412\u0441\u0438\u0447\u043a\u0438 \u0431\u0435\u043b\u0435\u0436\u043a\u0438 \u043e\u0442 \u0446\u044f\u043b\u0430\u0442\u0430 \u0431\u0430\u0437\u0430 \u0434\u0430\u043d\u043d\u0438, \u043a\u044a\u0434\u0435\u0442\u043e \u0441\u0435 \u0438\u043d\u0441\u0442\u0430\u043b\u0438\u0440\u0430 \u043d\u0430 \u043f\u043e\u043b\u0435\u0442\u043e \"\u0414\u0430\u0442\u0430 \u043d\u0430 \u0441\u044a\u0431\u0438\u0442\u0438\u0435\u0442\u043e\", \u0449\u0435 \u043f\u043e\u043f\u0430\u0434\u043d\u0430\u0442 \u0432 \"\u041f\u043b\u0430\u043d\u0438\u0440\u043e\u0432\u0447\u0438\u043a\u0430 \u043d\u0430 \u0437\u0430\u0434\u0430\u0447\u0438\u0442\u0435\" \u043f\u043e\u0434 \u0444\u043e\u0440\u043c\u0430\u0442\u0430 \u043d\u0430 \u0441\u043f\u0438\u0441\u044a\u043a.");
            addTextRow("2.", "\u0412 \u043b\u0435\u043d\u0442\u0430\u0442\u0430 \u0441 \u0438\u043d\u0441\u0442\u0440\u0443\u043c\u0435\u043d\u0442\u0438 \u0438 \u043c\u0435\u043d\u044e\u0442\u043e \u0434\u043e\u0431\u0430\u0432\u0435\u043d");
            addIconRow("   ", " - \"\u0424\u0438\u043b\u0442\u044a\u0440\", \u0437\u0430 \u0431\u044a\u0440\u0437\u043e \u0444\u0438\u043b\u0442\u0440\u0438\u0440\u0430\u043d\u0435 \u043d\u0430 \u0441\u043f\u0438\u0441\u044a\u043a\u0430 \u0441 \u0431\u0435\u043b\u0435\u0436\u043a\u0438.", R.drawable.icon_filter);
            addTextRow("3.", "\u0412 \u043c\u0435\u043d\u044e \"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438\" \u0434\u043e\u0431\u0430\u0432\u0435\u043d \u0435 \u0440\u0430\u0437\u0434\u0435\u043b \"\u041f\u043b\u0430\u043d\u0438\u0440\u043e\u0432\u0447\u0438\u043a\u0430 \u043d\u0430 \u0437\u0430\u0434\u0430\u0447\u0438\u0442\u0435\".");
            addTextRow("", "");

            // Bulgarian 6.2 and 6.1 use the pencil, magnify and brush icons like the default.
            addVersionRow("6.2");
            addTextRow("1.", "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0430\u0442\u0430 \u0441\u043d\u0438\u043c\u043a\u0430 \u043a\u044a\u043c \u0431\u0435\u043b\u0435\u0436\u043a\u0430\u0442\u0430 \u0441\u0435\u0433\u0430 \u0441\u0435 \u043f\u043e\u043a\u0430\u0437\u0432\u0430 \u0432 \u0440\u0435\u0434\u0430\u043a\u0442\u043e\u0440\u0430");
            addIconRow("   ", " - \u043f\u043e\u0434 \u0442\u0435\u043a\u0441\u0442\u0430 \u043d\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0430\u0442\u0430.", R.drawable.icon_lead_pencil);
            addIconRow("2.", " - \u0412 \"\u041d\u0430\u043c\u0435\u0440\u0438\", \u0432 \"\u0424\u0438\u043b\u0442\u044a\u0440\"", R.drawable.icon_magnify);
            addTextRow("   ", "\u0434\u043e\u0431\u0430\u0432\u0435\u043d\u0430 \u043e\u043f\u0446\u0438\u044f \u0437\u0430 \u0442\u044a\u0440\u0441\u0435\u043d\u0435 \u043d\u0430 \u0442\u0435\u043a\u0441\u0442: \"\u0412\u0441\u044f\u043a\u0430\u043a\u0432\u0438 \u0441\u044a\u0432\u043f\u0430\u0434\u0435\u043d\u0438\u044f\" \u0438\u043b\u0438 \"\u0421\u044a\u0432\u043f\u0430\u0434\u0435\u043d\u0438\u0435 \u0441 \u043d\u0430\u0447\u0430\u043b\u043e\u0442\u043e\".");
            addTextRow("", "");

            addVersionRow("6.1");
            addTextRow("1.", "\u0414\u043e\u0431\u0430\u0432\u0435\u043d \u0433\u043b\u0430\u0441\u043e\u0432\u043e \u0432\u044a\u0432\u0435\u0436\u0434\u0430\u043d\u0435 \u043d\u0430 \u0442\u0435\u043a\u0441\u0442 \u0432:");
            addIconRow("   ", " \u2013 \"\u041d\u0430\u043c\u0435\u0440\u0438\".", R.drawable.icon_magnify);
            addIconRow("   ", " \u2013 \"\u0420\u0435\u0434\u0430\u043a\u0442\u043e\u0440 \u043d\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0438\".", R.drawable.icon_lead_pencil);
            addTextRow("2.", "\u0414\u043e\u0431\u0430\u0432\u0435\u043d\u0430 \u0435 \u0432\u044a\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442 \u0437\u0430 \u0437\u0430\u0434\u0430\u0432\u0430\u043d\u0435 \u043d\u0430 \u0441\u0442\u043e\u0439\u043d\u043e\u0441\u0442\u0438 \u0437\u0430 \u0438\u0437\u0431\u0440\u0430\u043d\u0430\u0442\u0430 \u0433\u0440\u0443\u043f\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0438. \u0412 \u043c\u0435\u043d\u044e\u0442\u043e \"\u0418\u0437\u0431\u0435\u0440\u0435\u0442\u0435/\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u0438\":");
            addIconRow("   ", " \u2013 \u043c\u0435\u043d\u044e \"\u0413\u0440\u0443\u043f\u043e\u0432\u0438 \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438\".", R.drawable.icon_brush);
            addTextRow("", "");

            // Bulgarian 6.0: two settings icon rows and the backup-location options.
            addVersionRow("6.0");
            addIconRow("1.", " \u2013 \u0412 \u043c\u0435\u043d\u044e\u0442\u043e \"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438\":", R.drawable.icon_settings);
            addTextRow("   ", "\"\u0410\u0420\u0425\u0418\u0412 - \u041c\u0435\u0441\u0442\u043e\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435\" - \u043c\u043e\u0436\u0435 \u0434\u0430 \u0441\u0435 \u043f\u043e\u0441\u043e\u0447\u0438 \u043a\u044a\u0434\u0435\u0442\u043e \u0441\u044a\u0437\u0434\u0430\u0432\u0430\u0442 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e \u0440\u0435\u0437\u0435\u0440\u0432\u043d\u043e \u043a\u043e\u043f\u0438\u0435 \u043d\u0430 \u0446\u044f\u043b\u0430\u0442\u0430 \u0431\u0430\u0437\u0430 \u0434\u0430\u043d\u043d\u0438:");
            addTextRow("   ", " - \u0412\u044a\u0442\u0440\u0435\u0448\u043d\u0430 \u043f\u0430\u043c\u0435\u0442");
            addTextRow("   ", " - SD \u043a\u0430\u0440\u0442\u0430");
            addTextRow("   ", " - Google Drive");
            addIconRow("2.", " \u2013 \u0412 \u043c\u0435\u043d\u044e\u0442\u043e \"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438\":", R.drawable.icon_settings);
            addTextRow("   ", "\u0435 \u0434\u043e\u0431\u0430\u0432\u0435\u043d\u0430 \u043e\u043f\u0446\u0438\u044f \"\u0412 \u0431\u0435\u043b\u0435\u0436\u043a\u0438\u0442\u0435 \u043f\u043e\u043a\u0430\u0437\u0432\u0430\u043d\u0435 \u043d\u0430 \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u0441\u043a\u0438\u0442\u0435 \u043f\u0430\u043f\u043a\u0438 \u043a\u0430\u0442\u043e \u043d\u0438\u0437\".");
            addTextRow("", "");

            // Bulgarian 5.9 follows the default's row layout for import, tags and logical search.
            addVersionRow("5.9");
            addTextRow("1.", "\u0412\u043d\u043e\u0441 \u0431\u0435\u043b\u0435\u0436\u043a\u0438 \u043e\u0442 \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u0438 \u0444\u0430\u0439\u043b\u043e\u0432\u0435 (*.txt):");
            addTextRow("   ", "\u041a\u043e\u043f\u0438\u0435 \u043d\u0430 \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u0438 \u0444\u0430\u0439\u043b\u043e\u0432\u0435 \u0432 \u043f\u0430\u043f\u043a\u0430 \"MyTreeNotes\\TXT\\\".");
            addTextRow("   ", "\u041f\u043e\u0434\u0434\u044a\u0440\u0436\u0430 \u0432\u043b\u043e\u0436\u0435\u043d\u0438 \u043f\u0430\u043f\u043a\u0438.");
            addTextRow("   ", "\u0412 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u0430\u0442\u0430, \u043e\u0442\u0432\u043e\u0440\u0435\u0442\u0435 \u043f\u0430\u043f\u043a\u0430\u0442\u0430, \u0432 \u043a\u043e\u044f\u0442\u043e \u0449\u0435 \u0431\u044a\u0434\u0430\u0442 \u0432\u043d\u0435\u0441\u0435\u043d\u0438 \u0431\u0435\u043b\u0435\u0436\u043a\u0438.");
            addIconRow("   ", " - \u0418\u0437\u0431\u0435\u0440\u0435\u0442\u0435 \u043c\u0435\u043d\u044e:", R.drawable.icon_import_database);
            addTextRow("   ", "\"\u0412\u043d\u043e\u0441/\u0418\u0437\u043d\u043e\u0441/\u0410\u0440\u0445\u0438\u0432\" - \"\u0412\u043d\u043e\u0441 \u043e\u0442 TXT \u0444\u0430\u0439\u043b\u043e\u0432\u0435\".");
            addTextRow("   ", "\u041c\u0430\u0440\u043a\u0438\u0440\u0430\u0439\u0442\u0435 \u0444\u0430\u0439\u043b\u043e\u0432\u0435\u0442\u0435, \u043a\u043e\u0438\u0442\u043e \u0438\u0441\u043a\u0430\u0442\u0435 \u0434\u0430 \u0438\u043c\u043f\u043e\u0440\u0442\u0438\u0440\u0430\u0442\u0435 \u0432 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u0430\u0442\u0430.");
            addTextRow("   ", "\u0412\u0441\u0438\u0447\u043a\u0438 \u0431\u0435\u043b\u0435\u0436\u043a\u0438 \u0449\u0435 \u0431\u044a\u0434\u0430\u0442 \u0437\u0430\u043f\u0438\u0441\u0430\u043d\u0438 \u0432 \u043d\u0430\u0441\u0442\u043e\u044f\u0449\u0430\u0442\u0430 \u043e\u0442\u0432\u043e\u0440\u0435\u043d\u0430\u0442\u0430 \u043f\u0430\u043f\u043a\u0430:");
            addTextRow("   ", "\"\u0418\u043c\u0435 \u0431\u0435\u043b\u0435\u0436\u043a\u0438\" - \u0442\u043e\u0432\u0430 \u0435 \u0438\u043c\u0435\u0442\u043e \u043d\u0430 \u0444\u0430\u0439\u043b\u0430.");
            addTextRow("   ", "\"\u0421\u044a\u0434\u044a\u0440\u0436\u0430\u043d\u0438\u0435 \u0431\u0435\u043b\u0435\u0436\u043a\u0438\" - \u0442\u043e\u0432\u0430 \u0435 \u0441\u044a\u0434\u044a\u0440\u0436\u0430\u043d\u0438\u0435\u0442\u043e \u043d\u0430 \u0442\u0435\u043a\u0441\u0442\u043e\u0432 \u0444\u0430\u0439\u043b.");
            addTextRow("2.", "\u0414\u043e\u0431\u0430\u0432\u0435\u043d\u043e \u0435 \u043d\u043e\u0432\u043e \u043f\u043e\u043b\u0435 \"\u0422\u0430\u0433\u043e\u0432\u0435 (\u0437\u0430 \u0442\u044a\u0440\u0441\u0435\u043d\u0435)\" \u0432 \"\u0421\u0432\u043e\u0439\u0441\u0442\u0432\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0438\".");
            addTextRow("   ", "\u0412 \u0431\u0435\u043b\u0435\u0436\u043a\u0430\u0442\u0430 \u043c\u043e\u0436\u0435\u0442\u0435 \u0434\u0430 \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u0435 \u043c\u043d\u043e\u0433\u043e \u0442\u0430\u0433\u043e\u0432\u0435, \u0440\u0430\u0437\u0434\u0435\u043b\u0435\u043d\u0438 \u0441 \u0438\u043d\u0442\u0435\u0440\u0432\u0430\u043b \u0438\u043b\u0438 \u0438\u0437\u0431\u0435\u0440\u0435\u0442\u0435 \u0441\u044a\u0449\u0435\u0441\u0442\u0432\u0443\u0432\u0430\u0449 \u0435\u0442\u0438\u043a\u0435\u0442 \u043e\u0442 \u0441\u043f\u0438\u0441\u044a\u043a\u0430.");
            addIconRow("   ", " - \"\u0422\u0430\u0433\u043e\u0432\u0435\" \u0441\u0435 \u0438\u0437\u043f\u043e\u043b\u0437\u0432\u0430\u0442 \u0437\u0430 \u0442\u044a\u0440\u0441\u0435\u043d\u0435 \u043d\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0438.", R.drawable.icon_tag);
            addTextRow("3.", "\u0412 \"\u041d\u0430\u043c\u0435\u0440\u0438\" \u0441\u0430 \u0434\u043e\u0431\u0430\u0432\u0435\u043d\u0438 \u043d\u043e\u0432\u0438 \u043e\u043f\u0446\u0438\u0438 \u0437\u0430 \u0442\u044a\u0440\u0441\u0435\u043d\u0435: \u0442\u044a\u0440\u0441\u0435\u043d\u0435 \u0437\u0430 \"\u0422\u0430\u0433\u043e\u0432\u0435\", \"\u0418\u043a\u043e\u043d\u0438\", \"\u0417\u0430\u0434\u0430\u0447\u0430 \u0441\u043f\u0438\u0441\u044a\u043a\".");
            addTextRow("   ", "\u0414\u043e\u0431\u0430\u0432\u0435\u043d\u0430 \u0432\u044a\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442 \u0437\u0430 \u0442\u044a\u0440\u0441\u0435\u043d\u0435 \u0441 \u0438\u0437\u043f\u043e\u043b\u0437\u0432\u0430\u043d\u0435 \u043d\u0430 \u043b\u043e\u0433\u0438\u0447\u0435\u0441\u043a\u0438 \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\u0438, \u043a\u043e\u0438\u0442\u043e \u043c\u043e\u0436\u0435\u0442\u0435 \u0434\u0430 \u0438\u0437\u0431\u0435\u0440\u0435\u0442\u0435 \u043e\u0442 \u043c\u0435\u043d\u044e\u0442\u043e:");
            addIconRow("   ", " - \"\u0414\u043e\u0431\u0430\u0432\u044f \u043b\u043e\u0433\u0438\u0447\u0435\u0441\u043a\u0438 \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\".", R.drawable.icon_contrast);
            addTextRow("   ", "\u041f\u0440\u0438\u043c\u0435\u0440\u0438 \u0437\u0430 \u0442\u044a\u0440\u0441\u0435\u043d\u0435 \u0441 \u0438\u0437\u043f\u043e\u043b\u0437\u0432\u0430\u043d\u0435 \u043d\u0430 \u043b\u043e\u0433\u0438\u0447\u0435\u0441\u043a\u0438 \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\u0438:");
            addTextRow("   ", "\"1{OR}2\" \u2013 \u041d\u0430\u043c\u0438\u0440\u0430\u043d\u0435 \u043d\u0430 \u0432\u0441\u0438\u0447\u043a\u0438 \u0431\u0435\u043b\u0435\u0436\u043a\u0438, \u043a\u044a\u0434\u0435\u0442\u043e \u0438\u043c\u0430 \"1\" \u0438\u043b\u0438 \"2\"");
            addTextRow("   ", "\"1{AND}2\" - \u041d\u0430\u043c\u0438\u0440\u0430\u043d\u0435 \u043d\u0430 \u0432\u0441\u0438\u0447\u043a\u0438 \u0431\u0435\u043b\u0435\u0436\u043a\u0438, \u043a\u044a\u0434\u0435\u0442\u043e \u0438\u043c\u0430 \u0435\u0434\u043d\u043e\u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e \"1\" \u0438 \"2\"");
            addTextRow("   ", "\"1{NOT}2\" - \u041d\u0430\u043c\u0438\u0440\u0430\u043d\u0435 \u043d\u0430 \u0432\u0441\u0438\u0447\u043a\u0438 \u0431\u0435\u043b\u0435\u0436\u043a\u0438, \u043a\u044a\u0434\u0435\u0442\u043e \u0438\u043c\u0430 \"1\" \u0438 \u043d\u0435 \u0441\u044a\u0449\u0435\u0441\u0442\u0432\u0443\u0432\u0430 \"2\"");
            addTextRow("4.", "\u0412 \u043c\u0435\u043d\u044e\u0442\u043e \"\u0421\u043f\u043e\u0434\u0435\u043b\u0438\" - \u0434\u043e\u0431\u0430\u0432\u0435\u043d \u0435 \u0440\u0435\u0436\u0438\u043c \"\u041f\u0420\u0415\u0413\u041b\u0415\u0414\" \u043a\u0430\u0442\u043e \u0442\u0435\u043a\u0441\u0442\u043e\u0432 \u0440\u0435\u0434\u0430\u043a\u0442\u043e\u0440,\u043a\u044a\u0434\u0435\u0442\u043e \u043c\u043e\u0436\u0435\u0442\u0435 \u0434\u0430 \u0432\u0438\u0434\u0438\u0442\u0435 \u0442\u0435\u043a\u0441\u0442\u043e\u0432\u0435\u0442\u0435 \u043d\u0430 \u0438\u0437\u0431\u0440\u0430\u043d\u0438\u0442\u0435 \u043e\u043f\u0446\u0438\u0438. \u041c\u043e\u0436\u0435\u0442\u0435 \u0434\u0430 \u043a\u043e\u0440\u0438\u0433\u0438\u0440\u0430\u0442\u0435 \u0442\u0435\u043a\u0441\u0442 \u0438 \u0438\u0437\u043f\u0440\u0430\u0442\u0438 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f\u0442 \u0442\u0435\u043a\u0441\u0442 \u043d\u0430 \u0435\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u0430 \u043f\u043e\u0449\u0430 \u0438\u043b\u0438 \u0434\u0430 \u0438\u0437\u043f\u0440\u0430\u0442\u0438\u0442\u0435 \u0442\u0435\u043a\u0441\u0442\u0430 \u043f\u043e \u0432\u0441\u044f\u043a\u043e \u0434\u0440\u0443\u0433\u043e \u0435\u0434\u043d\u043e\u0441\u0442\u0440\u0430\u043d\u043d\u043e \u0441\u043e\u0444\u0442\u0443\u0435\u0440.");
            addTextRow("5.", "\u041a\u043e\u0433\u0430\u0442\u043e \u0438\u0437\u0431\u0438\u0440\u0430\u0442\u0435 \u0431\u0435\u043b\u0435\u0436\u043a\u0438 \u0432 \u0435\u043b\u0435\u043c\u0435\u043d\u0442\u0430 \u043e\u0442 \u043c\u0435\u043d\u044e\u0442\u043e \"\u0418\u0437\u0431\u0435\u0440\u0435\u0442\u0435/\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u0438\" \u043d\u0430 \u0438\u043a\u043e\u043d\u0430\u0442\u0430 \u043f\u043e\u043a\u0430\u0437\u0432\u0430 \u0447\u0438\u0441\u043b\u043e\u0442\u043e, \u0432 \u0442\u043e\u0437\u0438 \u0440\u0435\u0434 \u0449\u0435 \u0431\u044a\u0434\u0430\u0442 \u0441\u043e\u0440\u0442\u0438\u0440\u0430\u043d\u0438 \u0431\u0435\u043b\u0435\u0436\u043a\u0438 \u0441\u043b\u0435\u0434 \u0438\u0437\u0432\u044a\u0440\u0448\u0432\u0430\u043d\u0435 \u043d\u0430 \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044f\u0442\u0430 \"\u041a\u043e\u043f\u0438\u0440\u0430\u043d\u0435\", \"\u041f\u0440\u0435\u043c\u0435\u0441\u0442\u0438\", \"\u0421\u043f\u043e\u0434\u0435\u043b\u0438\".");
            addTextRow("", "");

            // Bulgarian 5.8 contains the inner blank pair separating the two folder modes.
            addVersionRow("5.8");
            addTextRow("1.", "\u0414\u043e\u0431\u0430\u0432\u0435\u043d \u0435 \u043d\u043e\u0432 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \u0437\u0430 \u0441\u044a\u0437\u0434\u0430\u0432\u0430\u043d\u0435 \u043d\u0430 \u043f\u0430\u043f\u043a\u0438 - \"\u041a\u043b\u0430\u0441\u0438\u0447\u0435\u0441\u043a\u0438\":");
            addIconRow("   ", " \u2013 \u0441\u044a\u0437\u0434\u0430\u0432\u0430\u043c \u043f\u0430\u043f\u043a\u0430, \u043e\u0442\u0438\u0432\u0430\u043c \u0432 \u043f\u0430\u043f\u043a\u0430,", R.drawable.icon_add_child);
            addIconRow("   ", " \u2013 \u0441\u044a\u0437\u0434\u0430\u0432\u0430\u043d\u0435 \u043d\u0430 \u043d\u043e\u0432\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0430 \u0432 \u043f\u0430\u043f\u043a\u0430\u0442\u0430.", R.drawable.icon_add_plus);
            addIconRow("   ", " \u2013 \u0432 \u043c\u0435\u043d\u044e\u0442\u043e - \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", R.drawable.icon_settings);
            addTextRow("   ", "\u0432 \u0440\u0430\u0437\u0434\u0435\u043b \"\u0420\u0435\u0436\u0438\u043c \u043d\u0430 \u043f\u0430\u043f\u043a\u0438\", \u0437\u0430 \u0434\u0430 \u0438\u0437\u0431\u0435\u0440\u0435\u0442\u0435 \u0440\u0435\u0436\u0438\u043c: \"\u041a\u043b\u0430\u0441\u0438\u0447\u0435\u0441\u043a\u0438\" \u0438\u043b\u0438 \"\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e\".");
            addTextRow("", "");
            addTextRow("   ", "\u041f\u0440\u0435\u0434\u0438\u0448\u043d\u0438\u044f\u0442 \u0432\u0430\u0440\u0438\u0430\u043d\u0442 \u0437\u0430 \u0441\u044a\u0437\u0434\u0430\u0432\u0430\u043d\u0435 \u043d\u0430 \u043f\u0430\u043f\u043a\u0438 - \"\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e\":");
            addIconRow("   ", " \u2013 \u0441 \u0435\u0434\u043d\u043e \u043a\u043b\u0438\u043a\u0432\u0430\u043d\u0435 \u0441\u044a\u0437\u0434\u0430\u0432\u0430", R.drawable.icon_add_child);
            addTextRow("   ", "\u043d\u043e\u0432\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0430 \u0432 \u043f\u0430\u043f\u043a\u0430\u0442\u0430. \u041d\u043e\u0432\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e \u0441\u0435 \u043f\u043e\u0441\u0442\u0430\u0432\u044f \u0432\u044a\u0442\u0440\u0435 \u0431\u0435\u043b\u0435\u0436\u043a\u0438 \u0432\u044a\u0440\u0445\u0443 \u043a\u043e\u044f\u0442\u043e \u0435 \u043a\u0443\u0440\u0441\u043e\u0440\u0430. \u0420\u043e\u0434\u0438\u0442\u0435\u043b\u0441\u043a\u0438 \u0431\u0435\u043b\u0435\u0436\u043a\u0430\u0442\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e \u0441\u0435 \u043f\u0440\u0435\u0432\u0440\u044a\u0449\u0430 \u0432 \u043f\u0430\u043f\u043a\u0430.");
            addTextRow("   ", "\u0410\u043a\u043e \u0432 \u043f\u0430\u043f\u043a\u0430\u0442\u0430 \u043d\u044f\u043c\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0438 - \u0442\u043e\u0433\u0430\u0432\u0430 \u043f\u0430\u043f\u043a\u0430 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e \u0449\u0435 \u0441\u0435 \u043f\u0440\u0435\u0432\u044a\u0440\u043d\u0435 \u0432 \u0431\u0435\u043b\u0435\u0436\u043a\u0430.");
            addTextRow("2.", "\u041d\u043e\u0432 \u043b\u0435\u043d\u0442\u0430\u0442\u0430 \u0441 \u0438\u043d\u0441\u0442\u0440\u0443\u043c\u0435\u043d\u0442\u0438 \u0441 \u0445\u043e\u0440\u0438\u0437\u043e\u043d\u0442\u0430\u043b\u043d\u043e \u0441\u043a\u0440\u043e\u043b\u0438\u0440\u0430\u043d\u0435 \u043d\u0430 \u0438\u043a\u043e\u043d\u0438\u0442\u0435. \u0412 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438\u0442\u0435 \u043c\u043e\u0436\u0435 \u0434\u0430 \u0441\u0435 \u043c\u0430\u0445\u043d\u0435 \u0441\u0442\u0440\u0435\u043b\u0438 \u043f\u0440\u0435\u0432\u044a\u0440\u0442\u0430\u043d\u0435 \u0442\u0443\u043b\u0431\u0430\u0440\u0430 \u0438 \u0437\u0430\u0434\u0430\u0432\u0430\u043d\u0435 \u043d\u0430 \u0440\u0430\u0437\u043c\u0435\u0440\u0430 \u043d\u0430 \u0438\u043a\u043e\u043d\u0438\u0442\u0435 \u0432 \u0442\u0443\u043b\u0431\u0430\u0440\u0435.");
            addTextRow("3.", "\u0412 \u043c\u0435\u043d\u044e\u0442\u043e, \u0434\u043e\u0431\u0430\u0432\u0435\u043d\u0438 \u0441\u0430 \u0438\u043a\u043e\u043d\u0438.");
            addTextRow("4.", "\u041f\u0440\u043e\u043c\u0435\u043d\u0435\u043d \u0434\u0438\u0437\u0430\u0439\u043d \u0432 \"\u0418\u0437\u0431\u0435\u0440\u0435\u0442\u0435/\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u0438\".");
            addTextRow("5.", "\u041f\u0440\u043e\u043c\u0435\u043d\u0435\u043d \u0434\u0438\u0437\u0430\u0439\u043d \u0432 \u043d\u0430\u043f\u043e\u043c\u043d\u044f\u043d\u0435 \u0437\u0430 \u0441\u044a\u0431\u0438\u0442\u0438\u0435.");
            addTextRow("", "");

            // Bulgarian 5.7 to 5.5 finish the list with the usual sort, pencil, magnify, cat and
            // settings icons.
            addVersionRow("5.7");
            addTextRow("1.", "\u041f\u0440\u043e\u043c\u0435\u043d\u0435\u043d \u0434\u0438\u0437\u0430\u0439\u043d \u0432 \"\u041c\u0435\u043d\u044e\"");
            addIconRow("   ", " - \"\u0421\u043e\u0440\u0442\u0438\u0440\u0430\u043d\u0435\".", R.drawable.icon_sort);
            addTextRow("2.", "\u041f\u0440\u043e\u043c\u0435\u043d\u0435\u043d \u0434\u0438\u0437\u0430\u0439\u043d \u0434\u0438\u0430\u043b\u043e\u0433 \u0437\u0430 \u0432\u044a\u0432\u0435\u0436\u0434\u0430\u043d\u0435 \u043d\u0430 \u043f\u0430\u0440\u043e\u043b\u0430.");
            addTextRow("", "");

            addVersionRow("5.6");
            addTextRow("1.", "\u0414\u043e\u0431\u0430\u0432\u0435\u043d\u0430 \u0435 \u0432\u044a\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442 \u0437\u0430 \u0442\u044a\u0440\u0441\u0435\u043d\u0435 \u043d\u0430 \u0442\u0435\u043a\u0441\u0442 \u0432\u044a\u0442\u0440\u0435 \u0431\u0435\u043b\u0435\u0436\u043a\u0438:");
            addIconRow("   ", " - \u041e\u0442\u0432\u043e\u0440\u0435\u0442\u0435 \u0431\u0435\u043b\u0435\u0436\u043a\u0430\u0442\u0430,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \"\u041d\u0430\u043c\u0435\u0440\u0438\".", R.drawable.icon_magnify);
            addTextRow("2.", "\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u043d\u043e \u0441\u0435 \u0437\u0430\u043f\u043e\u043c\u043d\u044f \u043f\u043e\u0437\u0438\u0446\u0438\u044f\u0442\u0430 \u043d\u0430 \u043a\u0443\u0440\u0441\u043e\u0440\u0430 \u0432 \u0442\u0435\u043a\u0441\u0442\u0430 (\u0432 \u043e\u0442\u0432\u043e\u0440\u0435\u043d\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0430).");
            addTextRow("3.", "\u0414\u043e\u0431\u0430\u0432\u0435\u043d\u0438 \u043d\u043e\u0432\u0438 \u0438\u043a\u043e\u043d\u0438.");
            addTextRow("", "");

            addVersionRow("5.5");
            addIconRow("1.", " - \u0417\u0430 \u0432\u0441\u044f\u043a\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0438", R.drawable.icon_cat);
            addTextRow("   ", "\u043c\u043e\u0436\u0435 \u0434\u0430 \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u0435 \u0438\u043a\u043e\u043d\u0430, \u043a\u0430\u0442\u043e \u0433\u043e \u0438\u0437\u0431\u0435\u0440\u0435\u0442\u0435 \u043e\u0442 \u0433\u043e\u043b\u044f\u043c \u043d\u0430\u0431\u043e\u0440 \u043e\u0442 \u0438\u043a\u043e\u043d\u0438, \u043a\u043e\u0439\u0442\u043e \u0441\u0435 \u0441\u044a\u0434\u044a\u0440\u0436\u0430 \u0432 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u0430\u0442\u0430. \u0417\u0430 \u0432\u0441\u044f\u043a\u0430 \u0438\u043a\u043e\u043d\u0430 \u043c\u043e\u0436\u0435\u0442\u0435 \u0434\u0430 \u0438\u0437\u0431\u0435\u0440\u0435\u0442\u0435 \u0446\u0432\u044f\u0442.");
            addTextRow("   ", "\u0414\u043e\u0431\u0430\u0432\u044f\u043d\u0435 \u043d\u0430 \u0438\u043a\u043e\u043d\u0438:");
            addIconRow("   ", " - \u041e\u0442\u0432\u043e\u0440\u0435\u0442\u0435 \u0431\u0435\u043b\u0435\u0436\u043a\u0430\u0442\u0430,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \u0421\u0432\u043e\u0439\u0441\u0442\u0432\u0430 \u0431\u0435\u043b\u0435\u0436\u043a\u0438", R.drawable.icon_settings);
            addTextRow("   ", "\"\u0418\u0417\u041e\u0411\u0420\u0410\u0416\u0415\u041d\u0418\u0415 \u0418\u041b\u0418 \u0418\u041a\u041e\u041d\u0410\" -> \"\u041e\u0442 \u043d\u0430\u0431\u043e\u0440 \u043e\u0442 \u0438\u043a\u043e\u043d\u0438\".");
        }
        else
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            // The French branch leaves the forum link alone. Its list covers 6.4 down to 5.8 and
            // stops after the third item of 5.8, so French users see fewer releases than the other
            // languages.
            addVersionRow("6.4");
            addTextRow("1.", "Correction de bugs.");

            // French 6.3: "Planificateur de tâches" with the calendar icon and "Filtre" with the
            // filter icon.
            addVersionRow("6.3");
            addTextRow("1.", "Dans la barre d'outils et menu, ajout de");
            addIconRow("   ", " - \"Planificateur de t\u00e2ches\"", R.drawable.icon_calendar);
            addTextRow("   ", "qui a un calendrier, filtres diff\u00e9rents et une interface plus pratique pour travailler avec des \u00e9v\u00e9nements, des rappels. Toutes les notes de l'ensemble de la base de donn\u00e9es o\u00f9 est d\u00e9fini le champ \"Date de l'\u00e9v\u00e9nement\", appara\u00eetra dans le \"Planificateur de t\u00e2ches\" dans la vue de liste.");
            addTextRow("2.", "Dans la barre d'outils et menu, ajout de");
            addIconRow("   ", " - \"Filtre\", pour filtrer rapidement la liste de notes.", R.drawable.icon_filter);
            addTextRow("3.", "Dans \"Param\u00e8tres\", a ajout\u00e9 la section \"Planificateur de t\u00e2ches\".");
            addTextRow("", "");

            // French 6.2 keeps the shared pencil and magnify icon rows.
            addVersionRow("6.2");
            addTextRow("1.", "L'image attach\u00e9e \u00e0 la note est maintenant affich\u00e9e dans l'\u00e9diteur");
            addIconRow("   ", " - sous le texte de la note", R.drawable.icon_lead_pencil);
            addIconRow("2.", " - Dans la \"Trouver\", dans la \"Filtre\"", R.drawable.icon_magnify);
            addTextRow("   ", "ajout\u00e9e l'option pour rechercher du texte: \"Toute co\u00efncidence\" ou \"Co\u00efncidence avec le d\u00e9but\".");
            addTextRow("", "");

            // French 6.1: voice input into find and the note editor, then group operations with
            // the brush icon.
            addVersionRow("6.1");
            addTextRow("1.", "Ajout de la Entr\u00e9e vocale de texte dans:");
            addIconRow("   ", " \u2013 \"Trouver\".", R.drawable.icon_magnify);
            addIconRow("   ", " \u2013 \"\u00c9diteur de notes\".", R.drawable.icon_lead_pencil);
            addTextRow("2.", "Ajout de la possibilit\u00e9 de d\u00e9finir des valeurs pour le groupe s\u00e9lectionn\u00e9 de notes. Dans le menu \"S\u00e9lectionnez/Op\u00e9rations\":");
            addIconRow("   ", " \u2013 menu \"Op\u00e9rations du groupe\".", R.drawable.icon_brush);
            addTextRow("", "");

            // French 6.0: the settings icon rows with three backup-location lines.
            addVersionRow("6.0");
            addIconRow("1.", " \u2013 Dans le menu \"Param\u00e8tres\":", R.drawable.icon_settings);
            addTextRow("   ", "\"ARCHIVES - Emplacement\" - vous pouvez sp\u00e9cifier o\u00f9 seront cr\u00e9\u00e9s les sauvegardes automatiques de l'ensemble de la base de donn\u00e9es:");
            addTextRow("   ", " - M\u00e9moire interne");
            addTextRow("   ", " - Carte SD");
            addTextRow("   ", " - Google Drive");
            addIconRow("2.", " \u2013 Dans le menu \"Param\u00e8tres\":", R.drawable.icon_settings);
            addTextRow("   ", "ajout de l'option \"Dans les notes de montrer les dossiers parent en tant que cha\u00eene\".");
            addTextRow("", "");

            // French 5.9: text-file import steps, tags and logical-operator examples.
            addVersionRow("5.9");
            addTextRow("1.", "Importer des notes \u00e0 partir de fichiers texte (*.txt):");
            addTextRow("   ", "Copiez les fichiers texte dans le dossier \"MyTreeNotes\\TXT\\\".");
            addTextRow("   ", "L'imbrication des dossiers est pris en charge.");
            // An English sentence within the French list; the row shows the literal as given,
            // independent of the branch language.
            addTextRow("   ", "In the program open the folder in which you want to import notes.");
            addIconRow("   ", " - S\u00e9lectionnez l'\u00e9l\u00e9ment de menu:", R.drawable.icon_import_database);
            addTextRow("   ", "\"Import/Export/Archive\" - \"Importer \u00e0 partir de fichiers TXT\".");
            addTextRow("   ", "Cochez les fichiers que vous souhaitez importer dans le programme.");
            addTextRow("   ", "Toutes les notes seront stock\u00e9es dans le dossier actuellement ouvert:");
            addTextRow("   ", "\"Le titre de la note\" - c'est le nom du fichier.");
            addTextRow("   ", "\"Le contenu de la note\" - c'est le contenu d'un fichier texte.");
            addTextRow("2.", "Ajout d'un nouveau champ \"Tags (pour la recherche)\" dans \"Propri\u00e9t\u00e9s de la note\".");
            addTextRow("   ", "Dans une note, vous pouvez ajouter de nombreux tags s\u00e9par\u00e9s par un espace ou de s\u00e9lectionner un tag dans la liste.");
            addIconRow("   ", " - \"Tags\" utilis\u00e9s pour rechercher des notes.", R.drawable.icon_tag);
            addTextRow("3.", "Dans \"Trouver\" Ajout de nouvelles options pour la recherche: recherche par \"tags\", \"ic\u00f4nes\", \"liste des t\u00e2ches\".");
            addTextRow("   ", "Ajout de la possibilit\u00e9 de la recherche avec des op\u00e9rateurs logiques que vous pouvez choisir dans le menu:");
            addIconRow("   ", " - \"Ajouter un op\u00e9rateur logique\".", R.drawable.icon_contrast);
            addTextRow("   ", "Des exemples de recherche avec les op\u00e9rateurs logiques:");
            // The brace operators are identical to those in every other branch; only the
            // explanation is French.
            addTextRow("   ", "\"1{OR}2\" \u2013 Trouver toutes les notes, o\u00f9 il y a \"1\" ou un \"2\".");
            addTextRow("   ", "\"1{AND}2\" - Trouver toutes les notes, o\u00f9 il y a simultan\u00e9ment \"1\" et \"2\".");
            addTextRow("   ", "\"1{NOT}2\" - Trouver toutes les notes, o\u00f9 il y a \"1\" et n'existent pas \"2\".");
            addTextRow("4.", "Au menu \"Partager\" - ajout\u00e9e \"APER\u00c7U\" comme l'\u00e9diteur de texte,o\u00f9 vous pouvez voir le texte sur les options s\u00e9lectionn\u00e9es. Vous pouvez corriger le texte et envoyer le texte r\u00e9sultant par exemple, e-mail ou envoyer du texte \u00e0 n'importe quel autre logiciel.");
            addTextRow("5.", "Lorsque vous s\u00e9lectionnez les notes \u00e0 l'\u00e9l\u00e9ment de menu \"S\u00e9lectionnez/Op\u00e9rations\" sur l'ic\u00f4ne affiche le nombre - dans cet ordre les notes seront tri\u00e9s apr\u00e8s l'op\u00e9ration: \"Copier\", \"D\u00e9placer\", \"Partager\".");
            addTextRow("", "");

            // French 5.8 describes both folder modes, then toolbar and menu items 2 and 3, where
            // this branch's list ends.
            addVersionRow("5.8");
            addTextRow("1.", "Ajout d'une nouvelle variante de cr\u00e9er un dossier - \"Classique\":");
            addIconRow("   ", " \u2013 cr\u00e9ez un dossier, aller au dossier,", R.drawable.icon_add_child);
            addIconRow("   ", " \u2013 cr\u00e9ez une nouvelle note dans le dossier.", R.drawable.icon_add_plus);
            addIconRow("   ", " \u2013 Dans le menu \"Param\u00e8tres\":", R.drawable.icon_settings);
            addTextRow("   ", "dans \"Mode de dossier\", vous pouvez s\u00e9lectionner le mode: \"Classique\" ou \"Automatique\".");
            addTextRow("", "");
            addTextRow("   ", "La variante pr\u00e9c\u00e9dente de la cr\u00e9ation du dossier - \"Automatique\":");
            addIconRow("   ", " \u2013 en un seul clic cr\u00e9e", R.drawable.icon_add_child);
            addTextRow("   ", "une nouvelle note dans le dossier. Une nouvelle note est automatiquement plac\u00e9 \u00e0 l'int\u00e9rieur de la note sur laquelle le curseur est positionn\u00e9. Le parent la note est automatiquement converti en dossier.");
            addTextRow("   ", "Si il n'y a pas de notes dans le dossier, le dossier sera automatiquement converti en note.");
            addTextRow("2.", "Nouvelle barre d'outils avec le d\u00e9filement horizontal des ic\u00f4nes. Dans les param\u00e8tres, vous pouvez supprimer les fl\u00e8ches de d\u00e9filement de la barre d'outils et de d\u00e9finir la taille des ic\u00f4nes dans la barre d'outils.");
            addTextRow("3.", "Dans le menu, ajout d'ic\u00f4nes.");
        }
        else {
            // The fallback for every language not matched above, including English itself. It
            // leaves the forum link at the layout's visibility and lists 6.4 down to 5.5.
            addVersionRow("6.4");
            addTextRow("1.", "Fixed bugs.");

            // English 6.3 introduces the task scheduler and filter; the calendar and filter
            // drawables sit on the continuation lines of items 1 and 2.
            addVersionRow("6.3");
            addTextRow("1.", "In the toolbar and menu, added");
            addIconRow("   ", " - \"Task scheduler\"", R.drawable.icon_calendar);
            addTextRow("   ", "which has a calendar, different filters and a more convenient interface for working with events, reminders. All notes from the entire database where is set the field \"Date of event\", will appear in \"Task scheduler\" in the list view.");
            addTextRow("2.", "In the toolbar and menu, added");
            addIconRow("   ", " - \"Filter\", to quickly filter the list of notes.", R.drawable.icon_filter);
            addTextRow("3.", "In \"Settings\" added the section \"Task scheduler\".");
            addTextRow("", "");

            // English 6.2: attached pictures in the editor, and a new text-match option in Find
            // and Filter.
            addVersionRow("6.2");
            addTextRow("1.", "Attached picture to the note is now displayed in the editor");
            addIconRow("   ", " - under the text of the note.", R.drawable.icon_lead_pencil);
            addIconRow("2.", " - In the \"Find\", in the \"Filter\"", R.drawable.icon_magnify);
            addTextRow("   ", "added option to search for text: \"Any coincidence\" or \"Coincidence with the beginning\".");
            addTextRow("", "");

            // English 6.1: voice input into Find and the note editor, plus group operations under
            // the brush icon.
            addVersionRow("6.1");
            addTextRow("1.", "Added Voice input of text into:");
            addIconRow("   ", " \u2013 \"Find\".", R.drawable.icon_magnify);
            addIconRow("   ", " \u2013 \"Note editor\".", R.drawable.icon_lead_pencil);
            addTextRow("2.", "Added ability to set values for the selected group of notes. In the menu \"Select/Operations\":");
            addIconRow("   ", " \u2013 menu \"Group operations\".", R.drawable.icon_brush);
            addTextRow("", "");

            // English 6.0: archive location choices and the parent-folder display option, both
            // under the settings icon.
            addVersionRow("6.0");
            addIconRow("1.", " \u2013 In the menu \"Settings\":", R.drawable.icon_settings);
            addTextRow("   ", "\"ARCHIVES - Location\" - you can specify where to create automatic backups of the entire database:");
            addTextRow("   ", " - Internal storage");
            addTextRow("   ", " - SD card");
            addTextRow("   ", " - Google Drive");
            addIconRow("2.", " \u2013 In the menu \"Settings\":", R.drawable.icon_settings);
            addTextRow("   ", "added option \"In the notes show parent folders as a string\".");
            addTextRow("", "");

            // English 5.9: a step-by-step import from text files, the tags field, and
            // logical-operator search, one row per sentence.
            addVersionRow("5.9");
            addTextRow("1.", "Import notes from text files (*.txt):");
            // At runtime this shows MyTreeNotes\TXT\ in quotes, because each doubled backslash in
            // the source is one character.
            addTextRow("   ", "Copy the text files in the folder \"MyTreeNotes\\TXT\\\".");
            addTextRow("   ", "Nesting of folders is supported.");
            addTextRow("   ", "In the program open the folder in which you want to import notes.");
            addIconRow("   ", " - Select the menu item:", R.drawable.icon_import_database);
            addTextRow("   ", "\"Import/Export/Backup\", - \"Import from TXT files\".");
            addTextRow("   ", "Select the files you want to import into the program.");
            addTextRow("   ", "All notes are saved in the currently open folder:");
            addTextRow("   ", "\"The title of the note\" - this is the name of the file.");
            addTextRow("   ", "\"The content of the note\" - this is the contents of a text file.");
            addTextRow("2.", "Added a new field \"Tags (for search)\" in the \"Note properties\".");
            addTextRow("   ", "In a note you can add multiple tags separated by a space or choose an existing tag from the list.");
            addIconRow("   ", " - \"Tags\" are used to search for notes.", R.drawable.icon_tag);
            addTextRow("3.", "In the \"Find\" - added new options for searching: search by \"tags\", \"icons\", \"list of tasks\".");
            addTextRow("   ", "Added search capability with boolean operators that you can select in the menu:");
            addIconRow("   ", " - \"Add a logical operator\".", R.drawable.icon_contrast);
            addTextRow("   ", "Examples of search with a boolean operator:");
            // Query examples: {OR} for either term, {AND} for both, {NOT} for the first without
            // the second, as the row texts state.
            addTextRow("   ", "\"1{OR}2\" \u2013 to find all the notes where there is a \"1\" or is \"2\"");
            addTextRow("   ", "\"1{AND}2\" - to find all notes where there are simultaneously \"1\" and \"2\"");
            addTextRow("   ", "\"1{NOT}2\" - to find all notes where there are \"1\" and not exist \"2\"");
            addTextRow("4.", "In the menu \"Share\" - added \"Preview\" as the text editor,where you can see the text on the selected options. You can correct the text and send the resulting text for example email or send text to any other third party software.");
            addTextRow("5.", "When you select notes in the menu item \"Select/Operations\" on the icon displays the number - in this order the notes will be sorted after the operation: \"Copy\", \"Move\", \"Share\".");
            addTextRow("", "");

            // English 5.8: the Classic and Automatic folder modes around the inner blank pair,
            // then four more numbered items.
            addVersionRow("5.8");
            addTextRow("1.", "Added a new variant to create a folder - \"Classic\":");
            addIconRow("   ", " \u2013 create a folder, go to folder,", R.drawable.icon_add_child);
            addIconRow("   ", " \u2013 create a new note in the folder.", R.drawable.icon_add_plus);
            addIconRow("   ", " \u2013 in menu - settings", R.drawable.icon_settings);
            addTextRow("   ", "in \"Folder mode\" you can select the mode: \"Classic\" or \"Automatic\".");
            addTextRow("", "");
            addTextRow("   ", "Previous variant of creating the folder - \"Automatic\":");
            addIconRow("   ", " \u2013 One click creates", R.drawable.icon_add_child);
            addTextRow("   ", "a new note in the folder. A new note is automatically placed inside the note on which the cursor is positioned. The parent note automatically converted to a folder.");
            addTextRow("   ", "If there are no notes in the folder, then the folder will automatically converted to a note.");
            addTextRow("2.", "New toolbar with horizontal scrolling icons. In the settings you can remove the arrows scroll the toolbar and set the size of icons in the toolbar.");
            addTextRow("3.", "In the menu, added icons.");
            addTextRow("4.", "Changed design in \"Select/Operations\".");
            addTextRow("5.", "Changed design in event reminder.");
            addTextRow("", "");

            // English 5.7: the sort menu and the password dialog design.
            addVersionRow("5.7");
            addTextRow("1.", "Changed design to \"Menu\"");
            addIconRow("   ", " - \"Sorting\".", R.drawable.icon_sort);
            addTextRow("2.", "Changed design to dialog enter a password.");
            addTextRow("", "");

            // English 5.6: in-note text search with the pencil and magnify steps, cursor-position
            // memory and new icons.
            addVersionRow("5.6");
            addTextRow("1.", "Added search for text inside notes:");
            addIconRow("   ", " - Open the note,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - \"Find\".", R.drawable.icon_magnify);
            addTextRow("2.", "Automatically remembers the cursor position in the text (in an open note).");
            addTextRow("3.", "Added new icons.");
            addTextRow("", "");

            // English 5.5, the last release listed; there is no blank pair after it.
            addVersionRow("5.5");
            addIconRow("1.", " - For each note", R.drawable.icon_cat);
            addTextRow("   ", "you can add an icon by selecting it from a large icon set that contained in the program. For each icon you can choose the color.");
            addTextRow("   ", "Adding icons:");
            addIconRow("   ", " - Open the note,", R.drawable.icon_lead_pencil);
            addIconRow("   ", " - Note properties", R.drawable.icon_settings);
            addTextRow("   ", "\"IMAGE OR ICON\" -> \"From a set of icons\".");
        }

        ((LinearLayout) findViewById(R.id.about_thirdPartyNoticesLinearLayoutShowHide)).setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The show/hide layout's click delegates to toggleThirdPartyNotices. The listener
                // is attached once, so repeated taps all go to the same method.
                toggleThirdPartyNotices();
            }
        });

        // The TabHost is built after all tab content is filled, so whichever tab is selected first
        // already has its views populated.
        TabHost tabHost = (TabHost)findViewById(R.id.act_about_tabHost);
        // Outside a TabActivity, setup must run before addTab. It locates the platform tabs widget
        // and content frame; without it addTab fails.
        tabHost.setup();

        // Registered before any tab is added, so the automatic selection that happens during
        // addTab is also counted by selectedIndex.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The back tab closes the screen, but not while the tabs are being set up
                if(tabId.equals("act_about_tabBack")) {
                    // Trace of the count: the first addTab selects index 0 on its own, calling
                    // this with "act_about_tabBack" while selectedIndex is 0, so no finish, and
                    // the count becomes 1. setCurrentTab(tabIndex) then makes it 2. A later tap on
                    // the arrow finds a value above 1 and finishes.
                    if(selectedIndex > 1)
                        finish();
                }
                // Increments on every change, including the one that finishes the activity. Only
                // the value before the increment matters for the check.
                selectedIndex++;
            }
        });

        // First we add an "Back" tab
        TabHost.TabSpec tab = tabHost.newTabSpec("act_about_tabBack");
        // So we know what to display
        tab.setContent(R.id.act_about_tabBack);
        // So we know what it looks like
        View customTabView = LayoutInflater.from(this).inflate(R.layout.activity_about_tab_layout, null);

        // The back tab uses an inflated custom indicator holding only an image, instead of a text
        // label.
        AppCompatImageView tabImageView = (AppCompatImageView) customTabView.findViewById(R.id.about_tab_imageView);

        // Loads the arrow through the support library's drawable manager rather than
        // Resources.getDrawable directly.
        Drawable d = AppCompatDrawableManager.get().getDrawable(this, R.drawable.icon_arrow_left);

        // Tinted black before being set on the image view, so the arrow is drawn in black from the
        // start.
        tintDrawable(d, blackColor);

        tabImageView.setImageDrawable(d);
        // setIndicator with a View replaces the platform's default indicator layout. The title
        // lookups near the end therefore touch only tabs 1 and 2.
        tab.setIndicator(customTabView);
        // And finally, we add our tab to the TabHost
        tabHost.addTab(tab);

        // Now we add another TabSpec for the about application
        tab = tabHost.newTabSpec("act_about_tab1");

        // Content is the about view
        tab.setContent(R.id.act_about_tab1);
        // setIndicator with text uses the platform's default indicator layout, which contains the
        // android.R.id.title TextView that is resized below.
        tab.setIndicator(getResources().getText(R.string.action_About).toString());
        tabHost.addTab(tab);

        // Now we add another TabSpec for updates
        tab = tabHost.newTabSpec("act_about_tab2");

        // Content is the news view
        tab.setContent(R.id.act_about_tab2);
        // The news tab is added last, at index 2, the index the "news" command selects.
        tab.setIndicator(getResources().getText(R.string.about_news).toString());
        tabHost.addTab(tab);

        // tabIndex is 1 or 2, never 0, so this always changes the selection and fires the listener
        // a second time. Afterwards the three indicators get layout weights 1, 5 and 5; for
        // example, 11 units of spare width split into 1, 5 and 5.
        tabHost.setCurrentTab(tabIndex);

        ((LinearLayout.LayoutParams) tabHost.getTabWidget().getChildAt(0).getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams) tabHost.getTabWidget().getChildAt(1).getLayoutParams()).weight = 5;
        ((LinearLayout.LayoutParams) tabHost.getTabWidget().getChildAt(2).getLayoutParams()).weight = 5;

        // This is the same widget that getTabWidget returned just above, found through its
        // platform id.
        TabWidget tw = (TabWidget)tabHost.findViewById(android.R.id.tabs);
        // getChildTabViewAt(1) is the about tab's default indicator, so android.R.id.title
        // resolves to its label.
        TextView tv = (TextView)tw.getChildTabViewAt(1).findViewById(android.R.id.title);
        // setTextSize with a single float is in scaled pixels, so 12 still follows the user's
        // font-size setting.
        tv.setTextSize(12);

        TextView tv2 = (TextView)tw.getChildTabViewAt(2).findViewById(android.R.id.title);
        // Same 12sp size for the news tab label, so both text tabs match in height.
        tv2.setTextSize(12);
    }
}
