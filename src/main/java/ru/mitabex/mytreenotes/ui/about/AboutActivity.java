/*
 * Builds the About screen as a TabHost with three tabs: a back arrow, an About tab and a News tab.
 * onCreate reads an optional "cmd" extra to pick the opening tab, and opening on News also records
 * the app version in shared preferences. It then fills the name, version and description labels of
 * both tabs and attaches click handlers that start external views or a mail chooser, showing a
 * toast when no activity can handle them. The release notes on the News tab are built at runtime
 * by the add*Row helpers, which append rows to contentLayout in call order from one hard-coded
 * block per device language. The show-news checkbox is saved to preferences on every change, a
 * header expands or collapses the third-party notices, and rowCount counts tab changes so the back
 * tab closes the screen only after setup.
 */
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
import android.os.Bundle;
import android.view.Gravity;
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Locale;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.SecureData;

// The About screen: fills the version, description and news texts and wires the links and the tabs.
public class AboutActivity extends Activity{

    /**
     * Set once in onCreate from the app_name resource and read later by both name labels and by
     * the e-mail click handler, which builds the subject from it.
     */
    private String appName;
    /**
     * Whatever AppUtils.getAppVersion returns, read in onCreate; it ends both version labels and
     * the e-mail subject. addVersionRow has a parameter of the same name that hides this field
     * inside that method.
     */
    private String versionName;

    /**
     * Used for the left number or label column of every news row, for the version header rows, and
     * for the two version labels when SecureData does not allow.
     */
    private final int grayColor = Color.parseColor("#838383"); //rgb(131, 131, 131)
    /**
     * Replaces the gray for both version labels only when SecureData.getInstance().isAllowed()
     * returns true.
     */
    private final int greenColor = Color.parseColor("#007f00"); //rgb(0, 127, 0)
    /**
     * Text color of the right column in text and icon rows, and the tint applied to the back-tab
     * arrow.
     */
    private final int blackColor = Color.parseColor("#000000"); //rgb(0, 0, 0)
    /**
     * Passed to ImageView.setColorFilter in addIconRow, so every inline icon in the news list is
     * drawn in this one color whatever its own colors are.
     */
    private final int blueColor = Color.parseColor("#0066ff"); //rgb(0, 102, 255)

    /**
     * Its checked state is mirrored in the ABOUT_SETTINGS preferences under KEY_CB_SHOWNEWS. It
     * must be looked up before loadSettings runs, because loadSettings calls setChecked on it.
     */
    private CheckBox showNewsCheckBox;

    /**
     * Container for every news row. Each add*Row helper appends to it, so it has to be assigned
     * before the first helper call, or that call throws a NullPointerException.
     */
    private LinearLayout contentLayout;
    /**
     * Counts tab-change callbacks, not rows. It starts at 0 and goes up by one after every change,
     * and the back tab only finishes the activity once the count is above 1.
     */
    private int rowCount = 0;

    /**
     * Scrolled by toggleThirdPartyNotices after the notices section is expanded, so the revealed
     * text comes into view.
     */
    private ScrollView contactsScroll;

    /**
     * Holds the same string as NEWS_PREFERENCE_FILENAME, so the checkbox flag and the last-release
     * value are stored in one preferences file, and clearing an editor on either path affects
     * both.
     */
    private static final String ABOUT_SETTINGS = "about_settings";
    /**
     * Boolean key for the show-news checkbox. A missing key reads as true in loadSettings, so the
     * box starts checked until the user unchecks it.
     */
    private static final String KEY_CB_SHOWNEWS = "key_cb_show_news";

    /**
     * String key that takes the app version whenever the screen is opened with cmd "news".
     */
    private static final String CURRENT_VERSION_PREFERENCE_KEY = "key_last_release";
    /**
     * Opened with mode 0, which equals MODE_PRIVATE, so it is the same private file that
     * saveSettings and loadSettings use.
     */
    private static final String NEWS_PREFERENCE_FILENAME = "about_settings";

    /**
     * Setup runs in a fixed order: inflate the layout, wire the checkbox and load its state, pick
     * the opening tab from the intent, fill the labels and link handlers, build the
     * language-specific news rows, and only then create the tabs and select the chosen one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below; without the inflated layout each lookup
        // returns null and the first dereference fails.
        setContentView(R.layout.activity_about);

        contactsScroll = (ScrollView) findViewById(R.id.about_contacts_scroll);
        showNewsCheckBox = (CheckBox) findViewById(R.id.about_cb_show_news);
        // The listener is attached before loadSettings. If the stored value differs from the
        // layout default, setChecked there fires this listener, and saveSettings writes the same
        // value back; if they match, nothing fires.
        showNewsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is persisted at once with apply, so there is no separate save step
                // when the screen closes.
                saveSettings();
            }
        });

        // Restores the saved checkbox state; on first run nothing is stored and the default true
        // is used.
        loadSettings();

        // Read once here and kept in the field, so later handlers such as the e-mail subject use
        // this value without calling AppUtils again.
        versionName = AppUtils.getAppVersion(this);
        appName = getResources().getText(R.string.app_name).toString();

        // Tab indices follow the order the tabs are added at the end of onCreate: 0 is the back
        // arrow, 1 is About, 2 is News. Without a matching extra the About tab (1) opens.
        int tabToOpen = 1;
        // The intent and its extras bundle are each checked for null, so a launch with no extras
        // falls through with tabToOpen left at 1.
        if (getIntent() != null) {
            Bundle tabParam = getIntent().getExtras();
            if (tabParam != null) {
                // Reads the "cmd" extra with "" as the default, so a bundle without that key gives
                // an empty string and the equals call below cannot throw.
                String курсорВКорне = tabParam.getString("cmd", "");
                // Only the exact, case-sensitive value "news" selects the News tab; "News" or any
                // other value keeps the About tab.
                if (курсорВКорне.equals("news")) {
                    tabToOpen = 2;
                    // Opening the News tab is the only place in this class that writes the
                    // last-release key, so it records the version as seen at that moment.
                    SharedPreferences.Editor editor = getSharedPreferences(NEWS_PREFERENCE_FILENAME, 0).edit();
                    try {
                        // Stores the string AppUtils.getAppVersion returns, for example "8.1" if
                        // that is what it reports, under CURRENT_VERSION_PREFERENCE_KEY.
                        editor.putString(CURRENT_VERSION_PREFERENCE_KEY, AppUtils.getAppVersion(this));
                    } catch (Exception e) {
                        // If putting the value throws, the editor is cleared instead, and after
                        // apply the file keeps none of its values, the checkbox flag included.
                        editor.clear();
                    }
                    // apply writes asynchronously and does not report failure, so nothing here
                    // waits for the write or checks that it worked.
                    editor.apply();
                }
            }
        }

        // Header views of the About tab; the News tab has its own copies further down that get the
        // same texts.
        TextView activityAboutAppName = (TextView) findViewById(R.id.about_app_name);
        TextView activityAboutAppVersion = (TextView) findViewById(R.id.about_app_version);
        TextView activityAboutDescription = (TextView) findViewById(R.id.about_description);
        TextView activityAboutContact = (TextView) findViewById(R.id.about_contact);
        activityAboutAppName.setText(appName);
        // The description comes from a string resource, so it follows the device language on its
        // own, unlike the news rows built below.
        activityAboutDescription.setText(getResources().getText(R.string.about_description).toString());
        String aboutVersion;
        // AppUtils.isActive() true selects the about_text_version label and false selects
        // about_text_premium_version; either way ": " and versionName are appended, giving for
        // example "<label>: 8.1".
        if (AppUtils.isActive())
            aboutVersion = getResources().getText(R.string.about_text_version).toString() + ": " + versionName;
        else
            aboutVersion = getResources().getText(R.string.about_text_premium_version).toString() + ": " + versionName;
        // The color starts gray and turns green only when SecureData allows; both the About and
        // News version labels use this one value.
        int versionColor = grayColor;
        if (SecureData.getInstance().isAllowed()) {
            versionColor = greenColor;
        }
        activityAboutAppVersion.setTextColor(versionColor);
        // aboutVersion is reused unchanged for the News tab's version label below.
        activityAboutAppVersion.setText(aboutVersion);

        // The rate row is a LinearLayout, so the whole row, not just its text, takes the click.
        LinearLayout aboutButtonRate = (LinearLayout)findViewById(R.id.about_app_button_rate);
        aboutButtonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                Intent myAppDetailIntent = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws ActivityNotFoundException when no app handles the URI,
                // which moves control to the web-page fallback.
                try {
                    startActivity(myAppDetailIntent);
                } catch (Exception e) {
                    try {
                        // The fallback opens the same listing as an http URL for a browser; if
                        // that also has no handler, the second catch shows the generic toast.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
                    } catch (Exception ee) {
                        // The toast is shown only when both the store URI and the web URL fail to
                        // start.
                        Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // The three social buttons below share one pattern: a fixed https URI in an ACTION_VIEW
        // intent, and the generic long toast if startActivity throws.
        AppCompatImageView aboutButtonYoutube = (AppCompatImageView) findViewById(R.id.about_app_button_youtube);
        aboutButtonYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel address is hard-coded here rather than read from resources, so it is
                // the same in every language.
                Uri uri = Uri.parse("https://www.youtube.com/channel/UCmbC-dom47UJAmBU5HChTLA");
                Intent myAppDetailIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppDetailIntent);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same pattern as the video button, with a different fixed page address.
        AppCompatImageView aboutButtonFacebook = (AppCompatImageView) findViewById(R.id.about_app_button_facebook);
        aboutButtonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.facebook.com/mytreenotes");
                Intent myAppDetailIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppDetailIntent);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same pattern again; any exception from startActivity becomes the generic toast instead
        // of a crash.
        AppCompatImageView aboutButtonVk = (AppCompatImageView) findViewById(R.id.about_app_button_vk);
        aboutButtonVk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://vk.com/mytreenotes");
                Intent myAppDetailIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppDetailIntent);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The contact text also comes from a string resource and so follows the device language.
        activityAboutContact.setText(getResources().getText(R.string.about_contact).toString());

        // The News tab repeats the About header: same name, same description, and the version text
        // and color computed above, so both tabs always show the same values.
        TextView activityAboutAppNameNews = (TextView) findViewById(R.id.about_app_name_news);
        TextView activityAboutAppVersionNews = (TextView) findViewById(R.id.about_app_version_news);
        TextView activityAboutDescriptionNews = (TextView) findViewById(R.id.about_description_news);
        activityAboutAppNameNews.setText(appName);
        activityAboutDescriptionNews.setText(getResources().getText(R.string.about_description).toString());
        activityAboutAppVersionNews.setTextColor(versionColor);
        activityAboutAppVersionNews.setText(aboutVersion);

        // OR-ing in UNDERLINE_TEXT_FLAG keeps whatever paint flags the view already had and only
        // adds the underline.
        TextView email = (TextView) findViewById(R.id.textEmail);
        email.setPaintFlags(email.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // A plain TextView does not use its link color for normal text, so the default link color
        // is copied into the text color to make the label look like a link.
        email.setTextColor(email.getLinkTextColors().getDefaultColor());
        // The handler only offers a mail chooser when at least one installed activity accepts
        // message/rfc822 sends, and shows a toast in every other case.
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "no e-mail client" toast is made up front and shown at the end unless the
                // chooser starts; the catch below can swap it for the generic message.
                Toast noEmailAppToast = Toast.makeText(getBaseContext(), R.string.text_no_email_clients, Toast.LENGTH_SHORT);

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // The message/rfc822 MIME type narrows ACTION_SEND to mail-capable apps, both for
                // the query below and for the chooser.
                intent.setType("message/rfc822");
                // queryIntentActivities with flags 0 lists every matching activity; an empty list
                // skips straight to showing the no-client toast.
                if (getBaseContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    // EXTRA_EMAIL must be a String array, even with one recipient, for mail apps
                    // to read it as the To list.
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getText(R.string.text_email).toString()});
                    // The subject is the app name, a space, and the version, for example "<app
                    // name> 8.1".
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName + " " + versionName);
                    try {
                        // The chooser is titled from a resource. The return right after it skips
                        // the toast only when startActivity did not throw.
                        startActivity(Intent.createChooser(intent, getResources().getText(R.string.text_send_mail).toString()));
                        return;
                    } catch (Exception e) {
                        // The toast is replaced here, so the user sees the generic intent-failure
                        // text rather than the no-client text.
                        noEmailAppToast = Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG);
                    }
                }
                // Reached when no mail activity exists, or when starting the chooser threw.
                noEmailAppToast.show();
            }
        });

        // Same link styling as the e-mail label: added underline and the default link color.
        TextView siteIprg = (TextView) findViewById(R.id.textSiteIprg);
        siteIprg.setPaintFlags(siteIprg.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        siteIprg.setTextColor(siteIprg.getLinkTextColors().getDefaultColor());
        siteIprg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The site address is read from a string resource and parsed inside the try,
                    // so a failure to start the activity ends in the generic toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getText(R.string.about_site_iprg).toString()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Styled like the other link labels. Its visibility is changed only in the ru, uk and be
        // branches below; for every other language it keeps whatever the layout gives it.
        TextView site4pda = (TextView) findViewById(R.id.textSite4pda);
        site4pda.setPaintFlags(site4pda.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        site4pda.setTextColor(site4pda.getLinkTextColors().getDefaultColor());
        site4pda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Unlike the site above, this forum address is hard-coded rather than read
                    // from resources.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://4pda.ru/forum/index.php?showtopic=644343"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Locale.getDefault().getLanguage() returns the language code alone, without region, so
        // for example both ru_RU and ru_UA match "ru" below.
        String currentLanguage = Locale.getDefault().getLanguage();

        // Assigned here, right before the branches, because every add*Row call below appends to
        // this layout.
        contentLayout = (LinearLayout) findViewById(R.id.about_news_block);
        // Codes are compared case-insensitively in a fixed order: ru, uk, be, de, it, pl, bg, es,
        // fr. Any other code, and the empty string, falls to the final else, which has the English
        // text.
        if (currentLanguage.equalsIgnoreCase("ru")) {

            // Для русской версии-----------------------
            site4pda.setVisibility(View.VISIBLE);

            // Rows appear in call order, so the newest release block is first. Each block is a
            // version header, numbered items with "   " indented follow-up rows and link rows, and
            // an empty text row used as a spacer.
            addVersionRow("8.1");
            addTextRow("1.", "Возможность перемещать заметки жестом внутри одной папки.");
            addTextRow("   ", "Сделайте долгое нажатие на иконке (папка или заметка) и перемещайте вверх или вниз.");
            addTextRow("   ", "В папках, где включена автоматическая сортировка, перемещение не работает.");
            addTextRow("   ", "Видео, как это работает:");
            // Link rows use the URL itself as the visible text, because the click handler in
            // addLinkRow parses the view's own text as the address to open.
            addLinkRow("   ", "https://www.youtube.com/watch?v=SZGGyv3EqJE");
            addTextRow("2.", "Для заметок с опцией \"Числовые значения\" добавлена возможность вычислений по формуле в родительской папке.");
            addTextRow("   ", "Формула должна быть в содержании заметки, начинается со знака '=', далее можно использовать операции (+, -, *, /), переменные и функции:");
            addTextRow("   ", "SUM - Сумма всех заметок в папке.");
            addTextRow("   ", "SUMM - Сумма всех заметок в папке отмеченных галочкой.");
            addTextRow("   ", "SUMU - Сумма всех заметок в папке которые не отмечены галочкой.");
            addTextRow("   ", "COUNT - Количество всех заметок в папке.");
            addTextRow("   ", "COUNTM - Количество всех заметок в папке отмеченных галочкой.");
            addTextRow("   ", "COUNTU - Количество всех заметок в папке которые не отмечены галочкой.");
            addTextRow("   ", "Видео, как это работает:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=dcVp4kXZeVs");
            // Two empty strings still add a horizontal row with two empty TextViews, which leaves
            // a blank line of one text height between releases.
            addTextRow("", "");

            // The blocks that follow use only the row helpers; to add a release, a new block goes
            // above the newest one here and in every other language branch, because the branches
            // share nothing.
            addVersionRow("8.0");
            addTextRow("1.", "В меню добавлена \"Настройка панели инструментов\" - позволяет настроить позицию или видимость для кнопок в панели инструментов.");
            addTextRow("2.", "Возможность отправить выбранные фото из галереи в MyTreeNotes.");
            addTextRow("3.", "В \"Планировщик задач\" добавили кнопку \"История\" - для быстрого выбора фильтров.");
            addTextRow("4.", "Для \"Текст в виде списка\" добавили новые опции в \"Свойства заметки\": \"Сортировка\", \"Дата последнего изменения\".");
            addTextRow("   ", "Видео, как это работает:");
            addLinkRow("   ", "https://youtu.be/Z4MVhUSSWy4");
            addTextRow("", "");

            addVersionRow("7.9");
            addTextRow("1.", "Группировка уведомлений для Android 7.0 и выше. Изменен дизайн для уведомлений.");
            addTextRow("2.", "Для заметок с опцией \"Текст в виде списка\": В меню добавили функцию \"Преобразовать в заметки\" - список можно преобразовать в новые заметки в отдельной папке.");
            addTextRow("", "");

            addVersionRow("7.8");
            addTextRow("1.", "В \"Свойства заметки\" добавлена опция \"Числовые значения\": Применяется только для папки. Возможность в этой папке, во всех заметках, вводить числовые значения с помощью кнопок \"-/+\"");
            addTextRow("   ", "Видео, как это работает:");
            addLinkRow("   ", "https://youtu.be/nZ5N3tDkzD8");
            addTextRow("2.", "Изменен дизайн для напоминаний(колокольчик):");
            addTextRow("   ", "Красный - Событие пропущено.");
            addTextRow("   ", "Желтый - Событие скоро наступит.");
            addTextRow("   ", "Зеленый - Событие наступило сегодня.");
            addTextRow("3.", "В меню \"Сортировка\" добавлен выбор: \"Только текущая папка\" или \"Текущая и вложенные папки\".");
            addTextRow("", "");

            addVersionRow("7.6");
            addTextRow("1.", "Изменен дизайн в меню \"Вид: Дерево заметок\".");
            addTextRow("2.", "В меню \"Сортировка\" добавлена опция \"Папки сверху\".");
            addTextRow("3.", "В свойствах заметки, добавлена опция \"Текст в виде списка\" - позволяет из текста создать список и отмечать строки галочками.");
            addTextRow("4.", "Видео, как это работает:");
            addLinkRow("   ", "https://youtu.be/CFWQKLJQnaY");
            addTextRow("", "");

            addVersionRow("7.5");
            addTextRow("1.", "В меню \"Настройки\" добавлена опция \"Ссылка на заметку\".");
            // An icon row puts the drawable between the number and the text, tinted blue by
            // addIconRow whatever the resource's own colors are.
            addIconRow("2.", "- После перехода по внутренней ссылке на заметку, теперь можно вернуться обратно.", R.drawable.icon_back_list);
            addTextRow("3.", "В \"Режим чтения\" добавлено: Жесты влево/вправо - переход к следующей/предыдущей заметке.");
            addTextRow("4.", "Видео, как это работает:");
            addLinkRow("   ", "https://youtu.be/qGTk8f2NSnk");
            addTextRow("", "");

            addVersionRow("7.4");
            addTextRow("1.", "Если включена опция \"Общий доступ\" и установлено \"Кодовое слово\", тогда опция \"Запретить редактирование\" управляет доступом к заметке на сайте. Добавлены новые возможности на сайт: mytreenotes.com");
            addIconRow("2.", "- в \"Редактировать\" изменен дизайн и добавлены новые функции в меню.", R.drawable.icon_lead_pencil);
            addTextRow("3.", "Добавлены новые возможности в \"Найти\", \"Виджет\", \"Напоминание\".");
            addTextRow("4.", "Виджет теперь запоминает последнюю позицию курсора.");
            addTextRow("", "");

            // Для украинской версии-----------------------------
        } else if (currentLanguage.equalsIgnoreCase("uk")) {
            // The uk branch also makes the site4pda label visible, and some of its items carry two
            // link rows in a row where the ru branch has one.
            site4pda.setVisibility(View.VISIBLE);

            // Same release order and structure as the ru block above, with texts in this branch's
            // language.
            addVersionRow("8.1");
            addTextRow("1.", "Можливість переміщати замітки жестом в межах однієї папки.");
            addTextRow("   ", "Зробіть довге натискання на іконці (папка або замітка) і переміщайте вгору або вниз.");
            addTextRow("   ", "У папках, де включена функція автоматичного сортування, переміщення не працює.");
            addTextRow("   ", "Відео, як це працює:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=SZGGyv3EqJE");
            // A second addLinkRow right after the first adds another clickable URL line with the
            // same "   " indent.
            addLinkRow("   ", "https://www.youtube.com/watch?v=IDjgNVhoOK0");
            addTextRow("2.", "Для заміток з опцією \"Числові значення\" додана можливість обчислень за формулою в батьківській папці.");
            addTextRow("   ", "Формула повинна бути в змісті замітки, починається зі знака \"=\", далі можна використовувати операції (+, -, *, /), змінні і функції:");
            addTextRow("   ", "SUM - Сума всіх заміток в папці.");
            addTextRow("   ", "SUMM - Сума всіх заміток в папці зазначених галочкою.");
            addTextRow("   ", "SUMU - Сума всіх заміток в папці які не зазначені галочкою.");
            addTextRow("   ", "COUNT - Кількість всі нотатки в папці.");
            addTextRow("   ", "COUNTM - Кількість всі нотатки в папці зазначених галочкою.");
            addTextRow("   ", "COUNTU - Кількість всі нотатки в папці які не зазначені галочкою.");
            addTextRow("   ", "Відео, як це працює:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=dcVp4kXZeVs");
            addLinkRow("   ", "https://www.youtube.com/watch?v=YbqQ83nH1-M");
            addTextRow("", "");

            addVersionRow("8.0");
            addTextRow("1.", "У меню додана \"Налаштування панелі інструментів\" - дозволяє налаштувати позицію або видимість для кнопок в панелі інструментів.");
            addTextRow("2.", "Можливість відправити вибрані фото з галереї в MyTreeNotes.");
            addTextRow("3.", "У \"Планувальник завдань\" додали кнопку \"Історія\" - для швидкого вибору фільтрів.");
            addTextRow("4.", "Для \"Текст як список\" додали нові опції в \"Властивості нотатки\": \"Сортування\", \"Дата останньої зміни\".");
            addTextRow("   ", "Відео, як це працює:");
            addLinkRow("   ", "https://youtu.be/Z4MVhUSSWy4");
            addTextRow("", "");

            addVersionRow("7.9");
            addTextRow("1.", "Угрупування повідомлень для Android 7.0 і вище. Змінено дизайн для повідомлень.");
            addTextRow("2.", "Для заміток з опцією \"Текст як список\": В меню додали функцію \"Перетворити в замітки\" - список можна перетворити в нові замітки в окремій папці.");
            addTextRow("", "");

            addVersionRow("7.8");
            addTextRow("1.", "В якості замітки, додана опція \"Числові значення\": Застосовується тільки для папки. Можливість в цій папці, у всіх нотатках, вводити числові значення за допомогою кнопок \"-/+\"");
            addTextRow("   ", "Відео, як це працює:");
            addLinkRow("   ", "https://youtu.be/nZ5N3tDkzD8");
            addLinkRow("   ", "https://youtu.be/cYiZf12zylc");
            addTextRow("2.", "Змінено дизайн для нагадувань (дзвіночок):");
            addTextRow("   ", "Червоний - Подія пропущено.");
            addTextRow("   ", "Жовтий - Подія скоро настане.");
            addTextRow("   ", "Зелений - Подія настало сьогодні.");
            addTextRow("3.", "У меню \"Сортування\" доданий вибір: \"Тільки поточна папка\" або \"Поточна і вкладені папки\".");
            addTextRow("", "");

            addVersionRow("7.6");
            addTextRow("1.", "Змінено дизайн в меню \"Вид: Дерево нотаток\".");
            addTextRow("2.", "В меню \"Сортування\" додана опція \"Папки зверху\".");
            addTextRow("3.", "В якості замітки, додана опція \"Текст як список\" - дозволяє з тексту створити список і відзначати рядки галочками.");
            addTextRow("4.", "Відео, як це працює:");
            addLinkRow("   ", "https://youtu.be/CFWQKLJQnaY");
            addLinkRow("   ", "https://youtu.be/FSdtoB0a_4w");
            addTextRow("", "");

            addVersionRow("7.5");
            addTextRow("1.", "У меню \"Налаштування\" додана опція \"Посилання на замітку\".");
            addIconRow("2.", "- Після переходу по внутрішній посиланням на замітку, тепер можна повернутися назад.", R.drawable.icon_back_list);
            addTextRow("3.", "У \"Режим читання\" додано: Жести вліво/вправо - перехід до наступної/попередньої замітці.");
            addTextRow("4.", "Відео, як це працює:");
            addLinkRow("   ", "https://youtu.be/qGTk8f2NSnk");
            addTextRow("", "");

            addVersionRow("7.4");
            addTextRow("1.", "Якщо включена опція \"Загальний доступ\" і встановлено \"Кодове слово\", тоді опція \"Заборонити редагування\" управляє доступом до замітці на сайті. Додані нові можливості на сайт: mytreenotes.com");
            addIconRow("2.", "- у \"Редагувати\" змінено дизайн і додані нові опції в меню.", R.drawable.icon_lead_pencil);
            addTextRow("3.", "Додані нові можливості у \"Знайти\", \"Віджет\", \"Нагадування\".");
            addTextRow("4.", "Віджет тепер запам'ятовує останню позицію курсору.");
            addTextRow("", "");

            // Для белорусской версии-----------------------------
        } else if (currentLanguage.equalsIgnoreCase("be")) {
            // The be branch is the last one that turns the site4pda label visible; the later
            // language branches do not touch it.
            site4pda.setVisibility(View.VISIBLE);

            // Same release sequence from 8.1 down to 7.4 as the other branches, each block ended
            // by an empty spacer row.
            addVersionRow("8.1");
            addTextRow("1.", "Магчымасць перамяшчаць нататкі жэстам ўнутры адной тэчкі.");
            addTextRow("   ", "Зрабіце доўгі націск на абразку (тэчка ці нататка) і перамяшчайце уверх ці ўніз.");
            addTextRow("   ", "У тэчках, дзе ўключана аўтаматычная сартаванне, перасоўванне не працуе.");
            addTextRow("   ", "Відэа, як гэта працуе:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=SZGGyv3EqJE");
            addTextRow("2.", "Для нататак з опцыяй \"Лікавыя значэнні\" дададзеная магчымасць вылічэнняў па формуле ў бацькоўскай тэчцы.");
            addTextRow("   ", "Формула павінна быць у змесце нататкі, пачынаецца са знака \"=\", далей можна выкарыстоўваць аперацыі (+, -, *, /), зменныя і функцыі:");
            addTextRow("   ", "SUM - Сума ўсіх нататак у тэчцы.");
            addTextRow("   ", "SUMM - Сума ўсіх нататак у тэчцы адзначаных галачкай.");
            addTextRow("   ", "SUMU - Сума ўсіх нататак у тэчцы якія не адзначаныя галачкай.");
            addTextRow("   ", "COUNT - Колькасць усіх нататак у тэчцы.");
            addTextRow("   ", "COUNTM - Колькасць усіх нататак у тэчцы адзначаных галачкай.");
            addTextRow("   ", "COUNTU - Колькасць усіх нататак у тэчцы якія не адзначаныя галачкай.");
            addTextRow("   ", "Відэа, як гэта працуе:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=dcVp4kXZeVs");
            addTextRow("", "");

            addVersionRow("8.0");
            addTextRow("1.", "У меню дададзеная \"Настройка панэлі інструментаў\" - дазваляе наладзіць пазіцыю або бачнасць для кнопак у панэлі інструментаў.");
            addTextRow("2.", "Магчымасць адправіць выбраныя фота з галерэі ў MyTreeNotes.");
            addTextRow("3.", "У \"Планавальнік задач\" дадалі кнопку \"Гісторыя\" - для хуткага выбару фільтраў.");
            addTextRow("4.", "Для \"Тэкст у выглядзе спісу\" дадалі новыя опцыі ў \"Ўласцівасці нататкі\": \"Сартаванне\", \"Дата апошняй змены\".");
            addTextRow("   ", "Відэа, як гэта працуе:");
            addLinkRow("   ", "https://youtu.be/Z4MVhUSSWy4");
            addTextRow("", "");

            addVersionRow("7.9");
            addTextRow("1.", "Групоўка апавяшчэнняў для Android 7.0 і вышэй. Зменены дызайн для апавяшчэнняў.");
            addTextRow("2.", "Для нататак з опцыяй \"Тэкст у выглядзе спісу\": У меню дадалі функцыю \"Пераўтварыць у нататкі\" - спіс можна пераўтварыць у новыя нататкі ў асобнай тэчцы.");
            addTextRow("", "");

            addVersionRow("7.8");
            addTextRow("1.", "У ўласцівасці нататкі, дададзеная опцыя \"Лікавыя значэння\": Ужываецца толькі для тэчкі. Магчымасць у гэтай тэчцы, ва ўсіх нататках, ўводзіць лікавыя значэння з дапамогай кнопак \"-/+\"");
            addTextRow("   ", "Відэа, як гэта працуе:");
            addLinkRow("   ", "https://youtu.be/nZ5N3tDkzD8");
            addLinkRow("   ", "https://youtu.be/cYiZf12zylc");
            addTextRow("2.", "Зменены дызайн для напамінкаў (званочак):");
            addTextRow("   ", "Чырвоны - Падзеі прапушчана.");
            addTextRow("   ", "Жоўты - Падзеі хутка наступіць.");
            addTextRow("   ", "Зялёны - Падзеі наступіла сёння.");
            addTextRow("3.", "У меню \"Сартаванне\" дададзены выбар: \"Толькі бягучая тэчка\" або \"Бягучая і укладзеныя папкі\".");
            addTextRow("", "");

            addVersionRow("7.6");
            addTextRow("1.", "Зменены дызайн у меню \"Выгляд: Дрэва нататак\".");
            addTextRow("2.", "У меню \"Сартаванне\" дададзеная опцыя \"Папкі зверху\".");
            addTextRow("3.", "У ўласцівасці нататкі, дададзеная опцыя \"Тэкст у выглядзе спісу\" - дазваляе з тэксту стварыць спіс і адзначаць радкі птушачкамі.");
            addTextRow("4.", "Відэа, як гэта працуе:");
            addLinkRow("   ", "https://youtu.be/CFWQKLJQnaY");
            addLinkRow("   ", "https://youtu.be/FSdtoB0a_4w");
            addTextRow("", "");

            addVersionRow("7.5");
            addTextRow("1.", "У меню \"Налады\" дададзеная опцыя \"Спасылка на нататку\".");
            addIconRow("2.", "- Пасля пераходу па ўнутранай спасылцы на заметку, зараз можна вярнуцца назад.", R.drawable.icon_back_list);
            addTextRow("3.", "У \"Рэжым чытання\" дададзена: Жэсты налева/направа - пераход да наступнай/папярэдняй нататцы.");
            addTextRow("4.", "Відэа, як гэта працуе:");
            addLinkRow("   ", "https://youtu.be/qGTk8f2NSnk");
            addTextRow("", "");

            addVersionRow("7.4");
            addTextRow("1.", "Калі ўключана опцыя \"Агульны доступ\" і ўстаноўлена \"Кодавае слова\", тады опцыя \"Забараніць рэдагаванне\" кіруе доступам да нататцы на сайце. Дададзеныя новыя магчымасці на сайт: mytreenotes.com");
            addIconRow("2.", "- у \"Рэдагаваць\" зменены дызайн і дададзеныя новыя функцыі ў меню.", R.drawable.icon_lead_pencil);
            addTextRow("3.", "Дададзеныя новыя магчымасці ў \"Знайсці\", \"Віджэт\", \"Напамін\".");
            addTextRow("4.", "Віджэт цяпер запамінае апошнюю пазіцыю курсора.");
            addTextRow("", "");

            // Для немецкой версии-----------------------------
        } else if (currentLanguage.equalsIgnoreCase("de")) {
            // From the de branch on, site4pda is not touched, so its visibility is whatever the
            // layout sets.
            addVersionRow("8.1");
            addTextRow("1.", "Möglichkeit, Notizen mit einer Geste in einem Ordner zu verschieben.");
            addTextRow("   ", "Drücken Sie lange auf das Symbol (Ordner oder Notiz) und bewegen Sie sich nach oben oder unten.");
            addTextRow("   ", "In Ordnern, in denen die automatische Sortierung aktiviert ist, funktioniert das verschieben nicht.");
            addTextRow("   ", "Video, wie es funktioniert:");
            // The link rows here differ from the ru block's; each branch lists its own URLs, so a
            // link change has to be made in every branch.
            addLinkRow("   ", "https://www.youtube.com/watch?v=IDjgNVhoOK0");
            addTextRow("2.", "Für Notizen mit der option \"Numerische Werte\" Hinzugefügt die Fähigkeit, durch die Formel im übergeordneten Ordner zu berechnen.");
            addTextRow("   ", "Die Formel muss im Inhalt der Notiz sein, beginnt mit dem Zeichen \"=\", dann können Sie die Operationen verwenden (+, -, *, /), Variablen und Funktionen:");
            addTextRow("   ", "SUM - Die Summe aller Notizen in einem Ordner.");
            addTextRow("   ", "SUMM - Die Summe aller markierten Notizen in einem Ordner.");
            addTextRow("   ", "SUMU - Die Summe aller nicht markierten Notizen in einem Ordner.");
            addTextRow("   ", "COUNT - Die Anzahl aller Notizen in einem Ordner.");
            addTextRow("   ", "COUNTM - Die Anzahl aller markierten Notizen in einem Ordner.");
            addTextRow("   ", "COUNTU - Die Anzahl aller nicht markierten Notizen in einem Ordner.");
            addTextRow("   ", "Video, wie es funktioniert:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=YbqQ83nH1-M");
            addTextRow("", "");

            addVersionRow("8.0");
            addTextRow("1.", "Im Menü \"Symbolleiste anpassen\" hinzugefügt - Mit dieser Option können Sie die Position oder Sichtbarkeit der Schaltflächen in der Symbolleiste festlegen.");
            addTextRow("2.", "Möglichkeit, ausgewählte Fotos aus der Galerie an MyTreeNotes zu senden.");
            addTextRow("3.", "Im \"Taskplaner\" wurde die Schaltfläche \"Geschichte\" hinzugefügt - zur schnellen Auswahl von Filtern.");
            addTextRow("4.", "Fügen Sie für \"Text als Liste\" neue Optionen zu den \"Einstellungen der Notiz\" hinzu: \"Sortierung\", \"Datum der letzten Änderung\".");
            addTextRow("   ", "Video, wie es funktioniert:");
            addLinkRow("   ", "https://youtu.be/Z4MVhUSSWy4");
            addTextRow("", "");

            addVersionRow("7.9");
            addTextRow("1.", "Benachrichtigungsgruppierung für Android 7.0 und höher. Geändertes Design für Benachrichtigungen.");
            addTextRow("2.", "Für Notizen mit der Option \"Text als Liste\": Im Menü wurde die Funktion \"Konvertieren in Notizen\" hinzugefügt - die Liste kann in einem separaten Ordner in neue Notizen umgewandelt werden.");
            addTextRow("", "");

            addVersionRow("7.8");
            addTextRow("1.", "In den Eigenschaften der Notiz wird die Option \"Numerische Werte\" hinzugefügt: Gilt nur für einen Ordner. In diesem Ordner können in allen Notizen numerische Werte mit den Tasten \"-/+\" eingegeben werden.");
            addTextRow("   ", "Video, wie es funktioniert:");
            addLinkRow("   ", "https://youtu.be/cYiZf12zylc");
            addTextRow("2.", "Geändertes Design für Erinnerungen (Glocke):");
            addTextRow("   ", "Rot - Das Ereignis wurde verpasst.");
            addTextRow("   ", "Gelb - Die Veranstaltung wird bald stattfinden.");
            addTextRow("   ", "Grün - Die Veranstaltung kam heute.");
            addTextRow("3.", "Im Menü \"Sortierung\" wurde eine Auswahl hinzugefügt: \"Nur aktueller Ordner\" oder \"Aktuelle und Unterordner\".");
            addTextRow("", "");

            addVersionRow("7.6");
            addTextRow("1.", "Das Design wurde im Menü \"Ansicht: Holz Notizen\" geändert.");
            addTextRow("2.", "Im Menü \"Sortierung\" wird die Option \"Ordner oben\" hinzugefügt.");
            addTextRow("3.", "In den Eigenschaften der Notiz wird die Option \"Text als Liste\" hinzugefügt - Sie können eine Liste aus dem Text erstellen und die Zeilen mit Häkchen markieren.");
            addTextRow("4.", "Video, wie es funktioniert:");
            addLinkRow("   ", "https://youtu.be/FSdtoB0a_4w");
            addTextRow("", "");

            addVersionRow("7.5");
            addTextRow("1.", "Im Menü \"Einstellungen\" die Option \"Link zur Notiz\".");
            addIconRow("2.", "- Nachdem Sie auf den internen Link zur Notiz geklickt haben, können Sie nun zurückgehen.", R.drawable.icon_back_list);
            addTextRow("3.", "In der \"Lesemodus\" Hinzugefügt: Gesten links/rechts - gehe zu nächsten/vorherigen Notiz.");
            addTextRow("4.", "Video, wie es funktioniert:");
            addLinkRow("   ", "https://youtu.be/qGTk8f2NSnk");
            addTextRow("", "");

            addVersionRow("7.4");
            addTextRow("1.", "Wenn die option\"Gemeinsamer Zugang\" aktiviert und das \"Codewort\" festgelegt ist, steuert die option \"Bearbeitung verbieten\" den Zugriff auf die Notiz auf der Website. Hinzugefügt neue Funktionen auf der Website: mytreenotes.com");
            addIconRow("2.", "- in \"Bearbeiten\" änderte das Design und fügte neue Funktionen zum Menü hinzu.", R.drawable.icon_lead_pencil);
            addTextRow("3.", "Addierte neue Eigenschaften in \"Suchen\", \"Widget\", \"Erinnerung\".");
            addTextRow("4.", "Das Widget merkt sich nun die letzte Cursorposition.");
            addTextRow("", "");

            // Для итальянской версии-----------------------------
        } else if (currentLanguage.equalsIgnoreCase("it")) {
            // The it branch follows the same pattern: six release blocks, each starting with
            // addVersionRow and ending with an empty row.
            addVersionRow("8.1");
            addTextRow("1.", "La capacità di spostare le note con un gesto all'interno di una cartella.");
            addTextRow("   ", "Fare una lunga pressione sull'icona (cartella o nota) e spostarsi verso l'alto o verso il basso.");
            addTextRow("   ", "Nelle cartelle in cui è abilitato l'ordinamento automatico, il riposizionamento non funziona.");
            addTextRow("   ", "Video, come funziona:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=IDjgNVhoOK0");
            addTextRow("2.", "Per le note con l'opzione \"Valori numerici\" è stata aggiunta la possibilità di calcolare in base alla formula nella cartella principale.");
            addTextRow("   ", "La formula dovrebbe essere nel contenuto della nota, inizia con il segno '=', quindi puoi usare le operazioni (+, -, *, /), variabili e funzioni:");
            addTextRow("   ", "SUM - La somma di tutte le note in una cartella.");
            addTextRow("   ", "SUMM - La somma di tutte le note marcate in una cartella.");
            addTextRow("   ", "SUMU - La somma di tutte le note non marcate in una cartella.");
            addTextRow("   ", "COUNT - Il numero di tutte le note in una cartella.");
            addTextRow("   ", "COUNTM - Il numero di tutte le note marcate in una cartella.");
            addTextRow("   ", "COUNTU - Il numero di tutte le note non marcate in una cartella.");
            addTextRow("   ", "Video, come funziona:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=YbqQ83nH1-M");
            addTextRow("", "");

            addVersionRow("8.0");
            addTextRow("1.", "Nel menu, aggiunto \"Personalizza barra degli strumenti\" - consente di impostare la posizione o la visibilità per i pulsanti nella barra degli strumenti.");
            addTextRow("2.", "Possibilità di inviare foto selezionate dalla galleria a MyTreeNotes.");
            addTextRow("3.", "In \"Pianificazione dei compiti\" è stato aggiunto il pulsante \"Storia\" - per la selezione rapida dei filtri.");
            addTextRow("4.", "Per \"Testo come lista\" sono state aggiunte nuove opzioni alle \"Proprietà della nota\": \"Ordinamento\", \"Data dell'ultima modifica\".");
            addTextRow("   ", "Video, come funziona:");
            addLinkRow("   ", "https://youtu.be/Z4MVhUSSWy4");
            addTextRow("", "");

            addVersionRow("7.9");
            addTextRow("1.", "Raggruppamento delle notifiche per Android 7.0 e versioni successive. Design modificato per le notifiche.");
            addTextRow("2.", "Per le note con l'opzione \"Testo come lista\": Nel menu, aggiunta la funzione \"Converti in note\" - l'elenco può essere convertito in nuove note in una cartella separata.");
            addTextRow("", "");

            addVersionRow("7.8");
            addTextRow("1.", "Nelle proprietà della nota, viene aggiunta l'opzione \"Valori numerici\": Si applica solo a una cartella. Possibilità in questa cartella, in tutte le note, di inserire valori numerici usando i pulsanti \"-/+\"");
            addTextRow("   ", "Video, come funziona:");
            addLinkRow("   ", "https://youtu.be/cYiZf12zylc");
            addTextRow("2.", "Design modificato per i promemoria (campanello):");
            addTextRow("   ", "Rosso: l'evento è mancato.");
            addTextRow("   ", "Giallo: l'evento arriverà presto.");
            addTextRow("   ", "Verde: l'evento è arrivato oggi.");
            addTextRow("3.", "Nel menu \"Ordinamento\" è stata aggiunta una scelta: \"Solo la cartella corrente\" o \"Corrente e sottocartelle\".");
            addTextRow("", "");

            addVersionRow("7.6");
            addTextRow("1.", "Il disegno è stato modificato nel menu \"Vista: Albero di note\".");
            addTextRow("2.", "Nel menu \"Ordinamento\" viene aggiunta l'opzione \"Cartelle in alto\".");
            addTextRow("3.", "Nelle proprietà della nota, viene aggiunta l'opzione \"Testo come lista\": consente di creare un elenco dal testo e controllare le linee con segni di spunta.");
            addTextRow("4.", "Video, come funziona:");
            addLinkRow("   ", "https://youtu.be/FSdtoB0a_4w");
            addTextRow("", "");

            addVersionRow("7.5");
            addTextRow("1.", "Nel menu \"Impostazioni\" aggiunta l'opzione \"Link alla nota\".");
            addIconRow("2.", "- Dopo aver cliccato sul link interno alla nota, è ora possibile tornare indietro.", R.drawable.icon_back_list);
            addTextRow("3.", "Nella \"Modalità di lettura\" aggiunta: Gesti sinistra/destra - vai a successivo/precedente nota.");
            addTextRow("4.", "Video, come funziona:");
            addLinkRow("   ", "https://youtu.be/qGTk8f2NSnk");
            addTextRow("", "");

            addVersionRow("7.4");
            addTextRow("1.", "Se è attivata l'opzione \"Accesso comune\" è impostato \"Parola di codice\", allora  \"Disattivare la modifica\" consente di controllare l'accesso alla nota sul sito. Aggiunte nuove funzionalità al sito: mytreenotes.com");
            addIconRow("2.", "- in \"Modifica\" è stato modificato il design e aggiunte nuove funzioni al menu.", R.drawable.icon_lead_pencil);
            addTextRow("3.", "Aggiunte nuove funzionalità in \"Trova\", \"Widget\", \"Promemoria\".");
            addTextRow("4.", "Il widget ora ricorda l'ultima posizione del cursore.");
            addTextRow("", "");

            // Для polish версии-----------------------------
        } else if (currentLanguage.equalsIgnoreCase("pl")) {
            // The pl branch, with the same block structure; numbered labels such as "1." and "2."
            // are literal strings, not computed counters.
            addVersionRow("8.1");
            addTextRow("1.", "Możliwość przenieść notatki gestem wewnątrz jednego folderu.");
            addTextRow("   ", "Długo naciśnij na ikonę (folder lub notatka) i przesuń w górę lub w dół.");
            addTextRow("   ", "W folderach, gdzie włączone automatyczne sortowanie, przenoszenie nie działa.");
            addTextRow("   ", "Film jak to działa:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=IDjgNVhoOK0");
            addTextRow("2.", "Notatki z opcją \"Wartości numeryczne\" dodano możliwość obliczeń według wzoru w folderze nadrzędnym.");
            addTextRow("   ", "Formuła musi być w treści notatki, zaczyna się od znaku \"=\", a następnie można użyć operacji (+, -, *, /), zmienne i funkcje:");
            addTextRow("   ", "SUM - suma wszystkich notatek w folderze.");
            addTextRow("   ", "SUMM - suma wszystkich zaznaczonych notatek w folderze.");
            addTextRow("   ", "SUMU - suma wszystkich nieoznakowanych notatek w folderze.");
            addTextRow("   ", "COUNT - liczba wszystkich notatek w folderze.");
            addTextRow("   ", "COUNTM - liczba wszystkich zaznaczonych notatek w folderze.");
            addTextRow("   ", "COUNTU - liczba wszystkich nieoznakowanych notatek w folderze.");
            addTextRow("   ", "Film jak to działa:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=YbqQ83nH1-M");
            addTextRow("", "");

            addVersionRow("8.0");
            addTextRow("1.", "W menu dodano \"Dostosuj pasek narzędzi\" - pozwala ustawić pozycję lub widoczność przycisków na pasku narzędzi.");
            addTextRow("2.", "Możliwość wysyłania wybranych zdjęć z galerii do MyTreeNotes.");
            addTextRow("3.", "W \"Harmonogram zadań\" dodano przycisk \"Historia\" - do szybkiego wyboru filtrów.");
            addTextRow("4.", "W polu \"Tekst jako lista\" dodano nowe opcje do \"Właściwości notatki\": \"Sortowanie\", \"Data ostatniej zmiany\".");
            addTextRow("   ", "Film jak to działa:");
            addLinkRow("   ", "https://youtu.be/Z4MVhUSSWy4");
            addTextRow("", "");

            addVersionRow("7.9");
            addTextRow("1.", "Zgrupowanie powiadomień dla systemu Android w wersji 7.0 i nowszych. Zmieniono projekt powiadomień.");
            addTextRow("2.", "Dla notatek z opcją \"Tekst jako lista\": W menu dodano funkcję \"Konwertuj na notatki\" - listę można przekonwertować na nowe notatki w osobnym folderze.");
            addTextRow("", "");

            addVersionRow("7.8");
            addTextRow("1.", "We właściwościach notatki dodano opcję \"Wartości numeryczne\": Dotyczy tylko folderu. Możliwość w tym folderze, we wszystkich notatkach, do wprowadzania wartości liczbowych za pomocą przycisków \"-/+\"");
            addTextRow("   ", "Film jak to działa:");
            addLinkRow("   ", "https://youtu.be/cYiZf12zylc");
            addTextRow("2.", "Zmieniono projekt przypomnień (dzwonek):");
            addTextRow("   ", "Czerwony - Wydarzenie zostało pominięte.");
            addTextRow("   ", "Żółty - Wydarzenie już wkrótce.");
            addTextRow("   ", "Zielony - Wydarzenie miało miejsce dzisiaj.");
            addTextRow("3.", "W menu \"Sortowanie\" dodano wybór: \"Tylko bieżący folder\" lub \"Bieżący i podfoldery\".");
            addTextRow("", "");

            addVersionRow("7.6");
            addTextRow("1.", "Projekt został zmieniony w menu \"Widok: Drewno notatek\".");
            addTextRow("2.", "W menu \"Sortowanie\" dodaje się opcję \"Foldery na górze\".");
            addTextRow("3.", "We właściwościach notatki dodano opcję \"Tekst jako lista\" - pozwala utworzyć listę z tekstu i sprawdzić linie z znakami wyboru.");
            addTextRow("4.", "Film jak to działa:");
            addLinkRow("   ", "https://youtu.be/FSdtoB0a_4w");
            addTextRow("", "");

            addVersionRow("7.5");
            addTextRow("1.", "W menu \"Ustawienia\" dodano opcję \"Link do notatki\".");
            addIconRow("2.", "- Po przejściu na wewnętrznej link na notatkę, teraz można wrócić z powrotem.", R.drawable.icon_back_list);
            addTextRow("3.", "W \"Tryb czytania\" dodano: Gesty w lewo/w prawo - przejdź do następnej/poprzedniej notatki.");
            addTextRow("4.", "Film jak to działa:");
            addLinkRow("   ", "https://youtu.be/qGTk8f2NSnk");
            addTextRow("", "");

            addVersionRow("7.4");
            addTextRow("1.", "Jeśli włączona jest opcja \"Ogólny dostęp\" i zainstalowanych \"Słowo kodowe\", wtedy opcja \"Zakazać edycja\" kontroluje dostęp do notatki na miejscu. Dodano nowe funkcje na stronie: mytreenotes.com");
            addIconRow("2.", "- w sekcji \"Edytuj\" zmieniono projekt i dodano nowe funkcje w menu.", R.drawable.icon_lead_pencil);
            addTextRow("3.", "Dodano nowe funkcje w \"Znajdź\", \"Widżet\", \"Przypominanie\".");
            addTextRow("4.", "Widget teraz zapamiętuje ostatnią pozycję kursora.");
            addTextRow("", "");

            // Для болгарской версии-----------------------------
        } else if (currentLanguage.equalsIgnoreCase("bg")) {
            // The bg branch, again six release blocks built only from the four row helpers.
            addVersionRow("8.1");
            addTextRow("1.", "Възможност за преместване на бележки с жест в една папка.");
            addTextRow("   ", "Направете дълго натискане на иконата (папка или бележка) и се придвижете нагоре или надолу.");
            addTextRow("   ", "В папки, в които е разрешено автоматично сортиране, преместването не работи.");
            addTextRow("   ", "Как работи, гледайте видеоклипа:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=IDjgNVhoOK0");
            addTextRow("2.", "За бележки с опцията \"Числови стойности\" е добавена възможността за изчисляване по формулата в родителската папка.");
            addTextRow("   ", "Формулата трябва да е в съдържанието на бележката, започва със знака '=', след което можете да използвате операциите (+, -, *, /), променливите и функциите:");
            addTextRow("   ", "SUM - Сумата от всички бележки в папка.");
            addTextRow("   ", "SUMM - Сумата от всички бележки в папката с отметки.");
            addTextRow("   ", "SUMU - Сумата от всички бележки в папка, които не са отбелязани.");
            addTextRow("   ", "COUNT - Броят на всички бележки в дадена папка.");
            addTextRow("   ", "COUNTM - Броят на всички бележки в папка с отметка.");
            addTextRow("   ", "COUNTU - Броят на всички бележки в папка, които не са отбелязани.");
            addTextRow("   ", "Как работи, гледайте видеоклипа:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=YbqQ83nH1-M");
            addTextRow("", "");

            addVersionRow("8.0");
            addTextRow("1.", "В менюто е добавено \"Персонализиране на лентата с инструменти\" - позволява да настроите позицията или видимостта за бутоните в лентата с инструменти.");
            addTextRow("2.", "Възможност за изпращане на избрани снимки от галерията в MyTreeNotes.");
            addTextRow("3.", "В \"Планировчик на задачи\" е добавен бутон \"История\" - за бърз избор на филтри.");
            addTextRow("4.", "В \"Текст като списък\" са добавени нови опции в \"Свойства бележки\": \"Сортиране\", \"Дата на последна промяна\".");
            addTextRow("   ", "Видео, показващо как работи това:");
            addLinkRow("   ", "https://youtu.be/Z4MVhUSSWy4");
            addTextRow("", "");

            addVersionRow("7.9");
            addTextRow("1.", "Групиране на известията за Android 7.0 и по-нови версии. Променен е дизайнът на известията.");
            addTextRow("2.", "За бележки с опцията \"Текст като списък\": В менюто е добавена функцията \"Преобразуване в бележки\" - списъкът може да бъде преобразуван в нови бележки в отделна папка.");
            addTextRow("", "");

            addVersionRow("7.8");
            addTextRow("1.", "В свойствата на бележката е добавена опцията \"Числови стойности\": Отнася се само до папката. Възможно е в тази папка във всички бележки да въведете числови стойности, като използвате бутоните \"-/+\"");
            addTextRow("   ", "Видео, показващо как работи това:");
            addLinkRow("   ", "https://youtu.be/cYiZf12zylc");
            // Two link rows under one item; each opens its own URL when tapped.
            addLinkRow("   ", "https://youtu.be/nZ5N3tDkzD8");
            addTextRow("2.", "Промени дизайна за напомняния (звънец):");
            addTextRow("   ", "Червено - проява, пропуснато.");
            addTextRow("   ", "Жълто - Събитието предстои скоро.");
            addTextRow("   ", "Зелено - Събитието е пристигнало днес.");
            addTextRow("3.", "В менюто \"Сортиране\" се добави избор: \"Само текущата папка\" или \"Текуща и подпапки\".");
            addTextRow("", "");

            addVersionRow("7.6");
            addTextRow("1.", "Променен е дизайна в менюто \"Изглед: Дърво с бележки\".");
            addTextRow("2.", "В менюто \"Сортиране\" е добавена опцията \"Папките най-отгоре\".");
            addTextRow("3.", "В свойствата на бележката е добавена опцията \"Текст като списък\" - позволява създаване на списък от текста и да се отмятат редовете посредством отметки.");
            addTextRow("4.", "Видео, показващо как работи това:");
            addLinkRow("   ", "https://youtu.be/FSdtoB0a_4w");
            addLinkRow("   ", "https://youtu.be/CFWQKLJQnaY");
            addTextRow("", "");

            addVersionRow("7.5");
            addTextRow("1.", "В меню \"Настройки\" е добавена опция \"Препратка към бележка\".");
            addIconRow("2.", "- След като преминете през вътрешна препратка към бележка, вече можете да се върнете обратно.", R.drawable.icon_back_list);
            addTextRow("3.", "В \"Режим на четене\" е добавено: Жестове наляво/надясно - преминаване към следваща/предишна бележка.");
            addTextRow("4.", "Видео, показващо как работи това:");
            addLinkRow("   ", "https://youtu.be/qGTk8f2NSnk");
            addTextRow("", "");

            addVersionRow("7.4");
            addTextRow("1.", "Ако е активирана опцията \"Общ достъп\" и е зададена \"Кодова дума\", то опцията \"Изключване редактирането\" управлява достъпа до бележката на сайта. Добавени са нови възможности на сайта: mytreenotes.com");
            addIconRow("2.", "- в \"Редактиране\" е променен дизайна и са добавени нови функции в менюто.", R.drawable.icon_lead_pencil);
            addTextRow("3.", "Добавени са нови функции в \"Търсене\", \"Уиджет\", \"Напомняне\".");
            addTextRow("4.", "Уиджета сега помни последната позиция на курсора.");
            addTextRow("", "");

            // Для испанской версии-----------------------------
        } else if (currentLanguage.equalsIgnoreCase("es")) {
            // The es branch, same structure as the branches above.
            addVersionRow("8.1");
            addTextRow("1.", "Posibilidad de mover las notas con un gesto dentro de una carpeta.");
            addTextRow("   ", "Haga una pulsación larga en el icono (carpeta o nota) y mueva hacia arriba o hacia abajo.");
            addTextRow("   ", "En las carpetas donde está habilitada la ordenación automática, el movimiento no funciona.");
            addTextRow("   ", "Video, cómo funciona:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=IDjgNVhoOK0");
            addTextRow("2.", "Para las notas con la opción \"Valores numéricos\", se agregó la capacidad de calcular por fórmula en la carpeta principal.");
            addTextRow("   ", "La fórmula debe estar en el contenido de la nota, comienza con el signo \"=\", a continuación, puede utilizar las operaciones (+, -, *, /), variables y funciones:");
            addTextRow("   ", "SUM - la suma de todas las notas en una carpeta.");
            addTextRow("   ", "SUMM - la suma de todas las notas marcadas en una carpeta.");
            addTextRow("   ", "SUMU - la suma de todas las notas sin marcar en una carpeta.");
            addTextRow("   ", "COUNT - el número de todas las notas en una carpeta.");
            addTextRow("   ", "COUNTM - el número de todas las notas marcadas en una carpeta.");
            addTextRow("   ", "COUNTU - el número de todas las notas sin marcar en una carpeta.");
            addTextRow("   ", "Video, cómo funciona:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=YbqQ83nH1-M");
            addTextRow("", "");

            addVersionRow("8.0");
            addTextRow("1.", "En el menú, agregada \"Personalizar la barra de herramientas\": le permite establecer la posición o la visibilidad de los botones en la barra de herramientas.");
            addTextRow("2.", "Posibilidad de enviar fotos seleccionadas de la galería a MyTreeNotes.");
            addTextRow("3.", "En el \"Planificación de tareas\" se agregó el botón \"Historia\", para una selección rápida de los filtros.");
            addTextRow("4.", "Para \"Texto como lista\", se agregaron nuevas opciones a las \"Propiedades de la nota\": \"Clasificación\", \"Fecha de la última modificación\".");
            addTextRow("   ", "Video, cómo funciona:");
            addLinkRow("   ", "https://youtu.be/Z4MVhUSSWy4");
            addTextRow("", "");

            addVersionRow("7.9");
            addTextRow("1.", "Agrupación de notificaciones para Android 7.0 y superior. Diseño modificado para notificaciones.");
            addTextRow("2.", "Para notas con la opción \"Texto como lista\": En el menú, se agregó la función \"Convertir a notas\": la lista se puede convertir a nuevas notas en una carpeta separada.");
            addTextRow("", "");

            addVersionRow("7.8");
            addTextRow("1.", "En las propiedades de la nota, se agrega la opción \"Valores numéricos\": Solo se aplica a una carpeta. Posibilidad en esta carpeta, en todas las notas, para ingresar valores numéricos usando los botones \"-/+\"");
            addTextRow("   ", "Video, cómo funciona:");
            addLinkRow("   ", "https://youtu.be/cYiZf12zylc");
            addTextRow("2.", "Diseño modificado para recordatorios (campana):");
            addTextRow("   ", "Rojo - Se pierde el evento.");
            addTextRow("   ", "Amarillo - El evento llegará pronto.");
            addTextRow("   ", "Verde - El evento llegó hoy.");
            addTextRow("3.", "En el menú \"Clasificación\" se agregó una opción: \"Solo carpeta actual\" o \"Corrientes y subcarpetas\".");
            addTextRow("", "");

            addVersionRow("7.6");
            addTextRow("1.", "El diseño se modificó en el menú \"Vista: Árbol de notas\".");
            addTextRow("2.", "En el menú \"Clasificación\" se agrega la opción \"Texto como lista\".");
            addTextRow("3.", "En las propiedades de la nota, se agrega la opción \"Texto en forma de lista\": le permite crear una lista a partir del texto y verificar las líneas con marcas de verificación.");
            addTextRow("4.", "Video, cómo funciona:");
            addLinkRow("   ", "https://youtu.be/FSdtoB0a_4w");
            addTextRow("", "");

            addVersionRow("7.5");
            addTextRow("1.", "En el menú \"Herramientas\" se agregó la opción \"Enlace a la nota\".");
            addIconRow("2.", "- Después de hacer clic en el enlace interno a la nota, ahora puede volver.", R.drawable.icon_back_list);
            addTextRow("3.", "En el \"Modo de lectura\" agregado: Gestos izquierda/derecha - ir a la nota siguiente/anterior.");
            addTextRow("4.", "Video, cómo funciona:");
            addLinkRow("   ", "https://youtu.be/qGTk8f2NSnk");
            addTextRow("", "");

            addVersionRow("7.4");
            addTextRow("1.", "Si la opción \"Acceso común\" está habilitada y está configurada la \"Código de palabra\", entonces la opción \"Prohibir edición\" controla el acceso a la nota en el sitio. Se agregaron nuevas características al sitio: mytreenotes.com");
            addIconRow("2.", "- en \"Editar\" cambió el diseño y añadieron nuevas funciones al menú.", R.drawable.icon_lead_pencil);
            addTextRow("3.", "Se agregaron nuevas funciones en \"Buscar\", \"Widget\", \"Recordatorio\".");
            addTextRow("4.", "El widget ahora recuerda la última posición del cursor.");
            addTextRow("", "");

            // Для французской версии-----------------------------
        } else if (currentLanguage.equalsIgnoreCase("fr")) {
            // The fr branch, the last language matched explicitly before the default.
            addVersionRow("8.1");
            addTextRow("1.", "La possibilité de déplacer des notes avec un geste dans un dossier.");
            addTextRow("   ", "Faites un long clic sur l'icône (dossier ou Note) et déplacez vers le haut ou vers le bas.");
            addTextRow("   ", "Dans les dossiers où le tri automatique est activé, le déplacement ne fonctionne pas.");
            addTextRow("   ", "Vidéo, comment ça marche:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=IDjgNVhoOK0");
            addTextRow("2.", "Pour les notes avec l'option \"Valeurs numériques\", la possibilité de calculer par formule dans le dossier parent a été ajoutée.");
            addTextRow("   ", "La formule doit être dans le contenu de la Note, commence par le signe \"=\", puis vous pouvez utiliser les opérations (+, -, *, /), variables et fonctions:");
            addTextRow("   ", "SUM - La somme de toutes les notes d'un dossier.");
            addTextRow("   ", "SUMM - La somme de toutes les notes marquées dans un dossier.");
            addTextRow("   ", "SUMU - La somme de toutes les notes non marquées d'un dossier.");
            addTextRow("   ", "COUNT - Le nombre de toutes les notes dans un dossier.");
            addTextRow("   ", "COUNTM - Le nombre de toutes les notes marquées dans un dossier.");
            addTextRow("   ", "COUNTU - Le nombre de toutes les notes non marquées dans un dossier.");
            addTextRow("   ", "Vidéo, comment ça marche:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=YbqQ83nH1-M");
            addTextRow("", "");

            addVersionRow("8.0");
            addTextRow("1.", "Dans le menu, ajouté \"Personnaliser la barre d'outils\" - vous permet de définir la position ou la visibilité des boutons dans la barre d'outils.");
            addTextRow("2.", "Possibilité d'envoyer des photos sélectionnées de la galerie à MyTreeNotes.");
            addTextRow("3.", "Dans le \"Planificateur de tâches\" ajouté le bouton \"Histoire\" - pour la sélection rapide des filtres.");
            addTextRow("4.", "Pour \"Texte sous forme de liste\", de nouvelles options ont été ajoutées aux \"Propriétés de la note\":\" Tri\",\"Date de dernière modification\".");
            addTextRow("   ", "Vidéo, comment ça marche:");
            addLinkRow("   ", "https://youtu.be/Z4MVhUSSWy4");
            addTextRow("", "");

            addVersionRow("7.9");
            addTextRow("1.", "Regroupement des notifications pour Android 7.0 et versions ultérieures. Conception modifiée pour les notifications.");
            addTextRow("2.", "Pour les notes avec l'option \"Texte sous forme de liste\": Dans le menu, ajouté la fonction \"Convertir en notes\" - la liste peut être convertie en nouvelles notes dans un dossier séparé.");
            addTextRow("", "");

            addVersionRow("7.8");
            addTextRow("1.", "Dans les propriétés de la note, l'option \"Valeurs numériques\" est ajoutée: S'applique uniquement à un dossier. Possibilité dans ce dossier, dans toutes les notes, d'entrer des valeurs numériques à l'aide des boutons \"-/+\"");
            addTextRow("   ", "Vidéo, comment ça marche:");
            addLinkRow("   ", "https://youtu.be/cYiZf12zylc");
            addTextRow("2.", "Conception modifiée pour les rappels (cloche):");
            addTextRow("   ", "Rouge - L'événement est manqué.");
            addTextRow("   ", "Jaune - L'événement viendra bientôt.");
            addTextRow("   ", "Vert - L'événement est venu aujourd'hui.");
            addTextRow("3.", "Dans le menu \"Tri\" ajouté un choix: \"Seul dossier en cours\" ou \"Courant et sous-dossiers\".");
            addTextRow("", "");

            addVersionRow("7.6");
            addTextRow("1.", "La conception a été modifiée dans le menu \"Vue: Arbre des notes\".");
            addTextRow("2.", "Dans le menu \"Tri\", l'option \"Dossiers sur le dessus\" est ajoutée.");
            addTextRow("3.", "Dans les propriétés de la note, l'option \"Texte sous forme de liste\" est ajoutée - vous permet de créer une liste à partir du texte et de cocher les lignes.");
            addTextRow("4.", "Vidéo, comment ça marche:");
            addLinkRow("   ", "https://youtu.be/FSdtoB0a_4w");
            addTextRow("", "");

            addVersionRow("7.5");
            addTextRow("1.", "Dans le menu \"Paramètres\" ajouté l'option \"Lien vers la note\".");
            addIconRow("2.", "- Après avoir cliqué sur le lien interne à la note, vous pouvez maintenant revenir en arrière.", R.drawable.icon_back_list);
            addTextRow("3.", "Dans le \"Mode lecture\" ajouté: Gestes gauche/droite - aller à la note suivante/précédente.");
            addTextRow("4.", "Vidéo, comment ça marche:");
            addLinkRow("   ", "https://youtu.be/qGTk8f2NSnk");
            addTextRow("", "");

            addVersionRow("7.4");
            addTextRow("1.", "Si l'option \"L'accès commun\" est activée et que le \"Mot de code\" est défini, alors l'option \"Interdire l'édition\" contrôle l'accès à la note sur le site. Ajout de nouvelles fonctionnalités sur le site: mytreenotes.com");
            addIconRow("2.", "- dans le \"Modifier\" a changé la design et ajouté de nouvelles fonctions au menu.", R.drawable.icon_lead_pencil);
            addTextRow("3.", "Ajout de nouvelles fonctionnalités dans \"Trouver\", \"Widget\", \"Rappel\".");
            addTextRow("4.", "Le widget se souvient maintenant de la dernière position du curseur.");
            addTextRow("", "");

            // Для английской версии-----------------------------
        } else {
            // Default branch for every language code not matched above; it never touches site4pda,
            // so that label keeps its layout visibility.
            addVersionRow("8.1");
            addTextRow("1.", "The ability to move notes with a gesture inside one folder.");
            addTextRow("   ", "Make a long press on the icon (folder or note) and move up or down.");
            addTextRow("   ", "In folders where automatic sorting is enabled, relocation does not work.");
            addTextRow("   ", "Video, how it works:");
            // Only one link row under this item here, while some other branches list two.
            addLinkRow("   ", "https://www.youtube.com/watch?v=IDjgNVhoOK0");
            addTextRow("2.", "For notes with the option \"Numeric values\" added the ability to calculate by the formula in the parent folder.");
            addTextRow("   ", "The formula should be in the content of the note, begins with the \"=\" sign, then you can use the operations (+, -, *, /), variables and functions:");
            addTextRow("   ", "SUM - The sum of all notes in a folder.");
            addTextRow("   ", "SUMM - The sum of all marked notes in a folder.");
            addTextRow("   ", "SUMU - The sum of all the unmarked notes in a folder.");
            addTextRow("   ", "COUNT - The number of all notes in a folder.");
            addTextRow("   ", "COUNTM - The number of all marked notes in a folder.");
            addTextRow("   ", "COUNTU - The number of all the unmarked notes in a folder.");
            addTextRow("   ", "Video, how it works:");
            addLinkRow("   ", "https://www.youtube.com/watch?v=YbqQ83nH1-M");
            addTextRow("", "");

            addVersionRow("8.0");
            addTextRow("1.", "In the menu, added \"Customize toolbar\" - allows you to set the position or visibility for the buttons in the toolbar.");
            addTextRow("2.", "Possibility to send selected photos from the gallery to MyTreeNotes.");
            addTextRow("3.", "In the \"Task scheduler\" added the \"History\" button - for quick selection of filters.");
            addTextRow("4.", "For \"Text as a list\" added new options to the \"Properties of the note\": \"Sorting\", \"Last modified date\".");
            addTextRow("   ", "Video, how it works:");
            addLinkRow("   ", "https://youtu.be/Z4MVhUSSWy4");
            addTextRow("", "");

            addVersionRow("7.9");
            addTextRow("1.", "Notification grouping for Android 7.0 and higher. Changed design for notifications.");
            addTextRow("2.", "For notes with the option \"Text as a list\": To the menu added a function \"Convert to notes\" - the list can be converted to new notes in a separate folder.");
            addTextRow("", "");

            addVersionRow("7.8");
            addTextRow("1.", "Added \"Numeric values\" option to \"Note Properties\": Applies only to a folder. Possibility in this folder, in all notes, to enter numerical values using the buttons \"-/+\"");
            addTextRow("   ", "Video, how it works:");
            addLinkRow("   ", "https://youtu.be/cYiZf12zylc");
            addTextRow("2.", "Changed design for reminders(bell):");
            addTextRow("   ", "Red - The event is missed.");
            addTextRow("   ", "Yellow - The event will come soon.");
            addTextRow("   ", "Green - The event came today.");
            addTextRow("3.", "In the menu \"Sorting\" added a choice: \"Only current folder\" or \"Current and subfolders\".");
            addTextRow("", "");

            addVersionRow("7.6");
            addTextRow("1.", "The design was changed in the \"View: Tree of notes\" menu.");
            addTextRow("2.", "In the menu \"Sorting\" the option \"Folders on top\" is added.");
            addTextRow("3.", "In the properties of the note, the option \"Text as a list\" is added - it allows you to create a list from the text and check the lines with checkmarks.");
            addTextRow("4.", "Video, how it works:");
            addLinkRow("   ", "https://youtu.be/FSdtoB0a_4w");
            addTextRow("", "");

            addVersionRow("7.5");
            addTextRow("1.", "In the \"Settings\" added option \"Link to the note\".");
            addIconRow("2.", "- After clicking on the internal link to the note, you can now go back.", R.drawable.icon_back_list);
            addTextRow("3.", "In the \"Read mode\" added: Gestures left/right - go to next/previous note.");
            addTextRow("4.", "Video, how it works:");
            addLinkRow("   ", "https://youtu.be/qGTk8f2NSnk");
            addTextRow("", "");

            addVersionRow("7.4");
            addTextRow("1.", "If the \"Common access\" option is enabled and the \"Code word\" is set, then the \"Disable editing\" option controls access to the note on the site. Added new features to the site: mytreenotes.com");
            addIconRow("2.", "- in the \"Edit\" changed the design and added new functions to the menu.", R.drawable.icon_lead_pencil);
            addTextRow("3.", "Added new features in \"Find\", \"Widget\", \"Reminder\".");
            addTextRow("4.", "The widget now remembers the last cursor position.");
            // The last spacer row ends the list; nothing is added to contentLayout after the
            // branches.
            addTextRow("", "");

        }

        // The header row toggles the notices section on each tap; the toggle reads the current
        // visibility every time, so no state is kept in the activity.
        LinearLayout linearLayoutShowHide = (LinearLayout) findViewById(R.id.about_thirdPartyNoticesLinearLayoutShowHide);
        linearLayoutShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleThirdPartyNotices();
            }
        });

        // The TabHost is found in the inflated layout instead of being provided by a TabActivity.
        TabHost tabHost = (TabHost) findViewById(R.id.act_about_tabHost);
        // setup() has to run before addTab for a TabHost looked up by id; without it addTab fails
        // because the tab content container is not initialised.
        tabHost.setup();
        // The listener is set before any tab is added, so changes triggered while the tabs are
        // being added and selected are also counted in rowCount.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The back tab closes the screen, but not while the tabs are being set up
                if (tabId.equals("act_about_tabBack"))
                    if (rowCount > 1)
                        finish();
                // Runs after the check for every change, the back tab included, so the count also
                // grows on the change that calls finish.
                rowCount ++;
            }
        });

        // The back tab's content id is still required by TabSpec, although selecting this tab
        // closes the activity through the listener above.
        TabHost.TabSpec tabSpecBack = tabHost.newTabSpec("act_about_tabBack");
        tabSpecBack.setContent(R.id.act_about_tabBack);
        // Inflated with a null parent, so the view gets its layout params only when the TabWidget
        // adds it as an indicator.
        View backView = LayoutInflater.from(this).inflate(R.layout.activity_about_tab_layout, null);
        AppCompatImageView backNewsImageView = (AppCompatImageView)backView.findViewById(R.id.about_tab_imageView);
        // AppCompatResources.getDrawable can return null for a missing resource; tintDrawable
        // ignores null, and setImageDrawable(null) leaves the view empty.
        Drawable backNewsDrawable = AppCompatResources.getDrawable(this, R.drawable.icon_arrow_left);
        // Makes the arrow black; the tint is applied to this drawable instance before it is set on
        // the image view.
        tintDrawable(backNewsDrawable, blackColor);
        backNewsImageView.setImageDrawable(backNewsDrawable);
        // A view indicator replaces the default title layout, so this tab has no
        // android.R.id.title TextView, which is why the text-size lookups below skip index 0.
        tabSpecBack.setIndicator(backView);
        // Adding order fixes the indices used later: back is 0, About is 1 and News is 2.
        tabHost.addTab(tabSpecBack);

        TabHost.TabSpec tabSpecAbout = tabHost.newTabSpec("act_about_tab1");
        tabSpecAbout.setContent(R.id.act_about_tab1);
        // The About tab uses a plain string indicator, so the framework builds its view with a
        // title TextView.
        tabSpecAbout.setIndicator(getResources().getText(R.string.action_About).toString());
        tabHost.addTab(tabSpecAbout);

        TabHost.TabSpec tabSpecNews = tabHost.newTabSpec("act_about_tab2");
        tabSpecNews.setContent(R.id.act_about_tab2);
        // The News tab also uses a string indicator; its title is resized below along with
        // About's.
        tabSpecNews.setIndicator(getResources().getText(R.string.about_news).toString());
        tabHost.addTab(tabSpecNews);

        // Called after all three tabs exist, because the index in tabToOpen (1 or 2) must refer to
        // an added tab.
        tabHost.setCurrentTab(tabToOpen);

        // The TabWidget is a LinearLayout, so each tab view holds LinearLayout.LayoutParams;
        // getChildAt(0) to (2) assumes exactly the three tabs added above, in that order.
        LinearLayout.LayoutParams backLayout = (LinearLayout.LayoutParams)tabHost.getTabWidget().getChildAt(0).getLayoutParams();
        // Weights 1, 5 and 5 split the width 1:5:5, so the back arrow takes about 1/11 of the
        // spare width and each text tab about 5/11.
        backLayout.weight = 1f;
        LinearLayout.LayoutParams aboutLayout = (LinearLayout.LayoutParams)tabHost.getTabWidget().getChildAt(1).getLayoutParams();
        aboutLayout.weight = 5f;
        LinearLayout.LayoutParams aboutNewsLayout = (LinearLayout.LayoutParams)tabHost.getTabWidget().getChildAt(2).getLayoutParams();
        aboutNewsLayout.weight = 5f;

        // android.R.id.tabs is the framework id of the TabWidget inside a TabHost layout.
        TabWidget widget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
        // Only tabs 1 and 2 are looked up because they use the default indicator, which holds the
        // android.R.id.title TextView.
        TextView aboutText = (TextView) widget.getChildTabViewAt(1).findViewById(android.R.id.title);
        // setTextSize with one float argument uses scaled pixels, so 12 follows the user's
        // font-size setting.
        aboutText.setTextSize(12f);
        TextView newsText = (TextView) widget.getChildTabViewAt(2).findViewById(android.R.id.title);
        newsText.setTextSize(12f);
    }

    /**
     * Appends one horizontal row to contentLayout: a gray left TextView for a number such as "1."
     * or an indent, then a black TextView with the text. Rows have no fixed column width, so
     * alignment depends only on the left string.
     */
    private void addTextRow(String textViewString1, String textViewString2){
        LinearLayout linearLayout = new LinearLayout(this);
        // WRAP_CONTENT on both axes, so the row is only as wide as its two texts need.
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The left column uses grayColor so numbers and indents are set apart from the black body
        // text.
        TextView textView1 = new TextView(this);
        textView1.setText(textViewString1);
        textView1.setTextColor(grayColor);
        TextView textView2 = new TextView(this);
        textView2.setText(textViewString2);
        textView2.setTextColor(blackColor);

        linearLayout.addView(textView1);
        linearLayout.addView(textView2);
        // Rows stack in the order the method is called, since contentLayout only ever gets views
        // appended.
        contentLayout.addView(linearLayout);
    }

    /**
     * Same layout as addTextRow, but the right TextView is underlined, link-colored and clickable,
     * and opens its own text as a URI in an ACTION_VIEW intent.
     */
    private void addLinkRow(String textViewString1, String textViewString2){

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView1 = new TextView(this);
        textView1.setText(textViewString1);
        textView1.setTextColor(grayColor);
        // The link text is set as-is, so textViewString2 must be a complete URI for the click
        // handler to parse.
        TextView textView2 = new TextView(this);
        //------ Underline Link
        textView2.setText(textViewString2);
        // The underline is added to the existing paint flags, the same way as the link labels in
        // onCreate.
        textView2.setPaintFlags(textView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The view's default link color becomes its text color, so it looks like the other links
        // on the screen.
        textView2.setTextColor(textView2.getLinkTextColors().getDefaultColor());

        // Each link row gets its own listener; the URL is not captured in a variable but read from
        // the clicked view.
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reading the text from the view that was clicked means the handler always
                    // opens exactly what the row displays.
                    String url = ((TextView)v).getText().toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // Any failure, such as a malformed address or no app to view it, shows the
                    // generic long toast instead of crashing.
                    Toast.makeText(getBaseContext(), R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        linearLayout.addView(textView1);
        linearLayout.addView(textView2);
        contentLayout.addView(linearLayout);
    }

    /**
     * Appends a horizontal row of gray number, tinted icon and black text, in that order; iconId
     * must be a drawable resource id.
     */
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
        // AppCompatImageView is used so the icon resource loads through the AppCompat drawable
        // support.
        AppCompatImageView imageView = new AppCompatImageView(this);
        // Caps of 48 are in pixels, not density-independent units.
        imageView.setMaxWidth(48);
        imageView.setMaxHeight(48);

        // Loaded from the resource id on each call, so each row has its own image view.
        imageView.setImageResource(iconId);
        // setColorFilter(int) uses SRC_ATOP, so every opaque pixel of the icon becomes blue while
        // transparent pixels stay transparent.
        imageView.setColorFilter(blueColor);

        // The image is added between the two texts, which puts the icon right after the number.
        linearLayout.addView(textView1);
        linearLayout.addView(imageView);
        linearLayout.addView(textView2);
        contentLayout.addView(linearLayout);
    }

    /**
     * Appends a full-width, centered, gray header such as "<version label>: 8.1". The parameter
     * hides the versionName field, so the header shows the release passed in, not the installed
     * version.
     */
    private void addVersionRow(String versionName){
        LinearLayout linearLayout = new LinearLayout(this);
        // MATCH_PARENT width gives the TextView the whole row, which lets the centered gravity
        // below center the text on screen.
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParam);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView1 = new TextView(this);
        // Uses the about_text_version label for every release header, whatever AppUtils.isActive
        // returns.
        textView1.setText(getResources().getText(R.string.about_text_version).toString() + ": " + versionName);
        textView1.setTextColor(grayColor);
        // CENTER_HORIZONTAL only has an effect because the row is full width; in a wrap-content
        // row the text would sit at the left.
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
        // A null drawable is skipped, so a failed lookup by the caller does not throw here.
        if(d != null) {
            if(d instanceof BitmapDrawable){
                // Bitmaps get a MULTIPLY filter: with black 0xFF000000 each color channel is
                // multiplied by 0 and each alpha by 1, so the opaque pixels become opaque black
                // and transparent ones stay transparent.
                d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }else {
                //For all other Drawables
                DrawableCompat.setTint(d, color);
            }
        }
    }

    /**
     * Called from the checkbox listener on every change, including a change caused by setChecked
     * in loadSettings.
     */
    private void saveSettings(){
        // MODE_PRIVATE keeps the file readable only by this app; it is the same file as
        // NEWS_PREFERENCE_FILENAME.
        SharedPreferences sharedPref = getSharedPreferences(ABOUT_SETTINGS, MODE_PRIVATE);
        SharedPreferences.Editor sEditor = sharedPref.edit();

        try{
            // Stores the checkbox's current state, so the saved value always matches what is on
            // screen when the listener fires.
            sEditor.putBoolean(KEY_CB_SHOWNEWS, showNewsCheckBox.isChecked());
        }catch (Exception e){
            // If putting the value throws, the editor is cleared instead, and after apply every
            // value in the file is removed, the last-release value included.
            sEditor.clear();
        }
        // apply writes in the background and returns at once, which suits a call made from a UI
        // listener.
        sEditor.apply();
    }

    /**
     * Must run after showNewsCheckBox is assigned; the value it loads also triggers saveSettings
     * when it differs from the checkbox's current state.
     */
    private void loadSettings(){
        SharedPreferences sharedPref = getSharedPreferences(ABOUT_SETTINGS, MODE_PRIVATE);
        // A missing key gives true, so the box starts checked on first run.
        showNewsCheckBox.setChecked(sharedPref.getBoolean(KEY_CB_SHOWNEWS, true));
    }

    /**
     * Flips the notices section between VISIBLE and GONE and swaps the arrow icon to match; no
     * flag is kept, the current visibility decides each time.
     */
    private void toggleThirdPartyNotices()
    {
        LinearLayout linearLayout = findViewById(R.id.about_thirdPartyNoticesLinearLayout);
        AppCompatImageView imageView = findViewById(R.id.about_thirdPartyNotices_image);
        // Anything other than VISIBLE, including INVISIBLE, counts as collapsed, so the next tap
        // expands the section.
        int visible = linearLayout.getVisibility();
        // GONE removes the section from layout entirely, so the scroll content gets shorter when
        // it collapses.
        if(visible == View.VISIBLE){
            linearLayout.setVisibility(View.GONE);
            // The right-pointing icon marks the collapsed state, and the down-pointing icon below
            // marks the expanded one.
            imageView.setImageResource(R.drawable.icon_arrow_right_drop_circle_outline);
        }else{
            linearLayout.setVisibility(View.VISIBLE);
            // After the layout becomes visible, the scroll is deferred with post so it runs after
            // the current work on the UI thread.
            imageView.setImageResource(R.drawable.icon_arrow_down_drop_circle_outline);
            //Ensure the text is visible after the ScrollView has performed its layout
            contactsScroll.post(new Runnable() {
                @Override
                public void run() {
                    // A fixed offset of 300 pixels from the top, not computed from the section's
                    // position; ScrollView.scrollTo clamps it to the content's scroll range, so
                    // short content does not overscroll.
                    int correctY = 300;
                    contactsScroll.scrollTo(0,correctY);
                }
            });
        }
    }

}
