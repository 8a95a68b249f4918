/*
 * Builds and expands date placeholders of the form <{Dn}{pattern}> inside note text.
 * TEMPLATE_FORMATS offers ready-made placeholders whose patterns come from the default locale's
 * short, medium, long and full date and time styles. extractTemplate finds the first placeholder
 * in a text and accepts it only when its six-character prefix is one of TEMPLATE_PREFIXES.
 * applyTemplate then formats a given Date with the enclosed pattern and substitutes the result.
 * The class keeps no mutable state, but its static initialisation reads string resources through
 * MainApplication.getAppContext(), so that context must exist before the class is first touched.
 */
package ru.mitabex.mytreenotes.date;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.R;

public final class DateTemplate {

    /**
     * Each prefix is exactly six characters, which is why extractTemplate, templatePrefix and
     * applyTemplate all cut at index 6. The digit only chooses the description line in mode 2 of
     * applyTemplate and does not change how the date is formatted.
     */
    public static final String TEMPLATE_PREFIXES[] = { "<{D0}{", "<{D1}{", "<{D2}{" };

    /**
     * Wraps text in single quotes and doubles any quote inside, so SimpleDateFormat copies
     * resource words verbatim instead of reading their letters as pattern fields; for example it's
     * becomes 'it''s'.
     */
    private static String quoteLiteral(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    /**
     * Thirty-one ready placeholders: twelve with the D0 prefix, the same twelve with D1, then
     * seven time-oriented ones with D2. Patterns come from toPattern() of the locale's style
     * formatters, so they follow the device language at class-load time. Text after the closing }>
     * in some entries, a comma and space or a newline, lies outside the placeholder and stays as
     * plain text after replacement.
     */
    public static final String TEMPLATE_FORMATS[] = { /* Текущая дата */
            TEMPLATE_PREFIXES[0]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[0] + "E, "
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[0]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern() + "(E)}>, ",

            TEMPLATE_PREFIXES[0]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[0]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[0]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[0] + quoteLiteral(MainApplication.getAppContext().getResources().getString(R.string.word_date)) + ": "
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()))
                            .toPattern()
                    + "\n" + quoteLiteral(MainApplication.getAppContext().getResources().getString(R.string.word_time)) + ": "
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()))
                            .toPattern()
                    + "}>\n",

            TEMPLATE_PREFIXES[0] + "EEEE}>",

            TEMPLATE_PREFIXES[0] + "MMMM}>",

            TEMPLATE_PREFIXES[0]
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[0]
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[0]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern()
                    + ", "
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern()
                    + "}>",

            /* Дата выбора */
            TEMPLATE_PREFIXES[1]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[1] + "E, "
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[1]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern() + "(E)}>, ",

            TEMPLATE_PREFIXES[1]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[1]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[1]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[1] + quoteLiteral(MainApplication.getAppContext().getResources().getString(R.string.word_date)) + ": "
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()))
                            .toPattern()
                    + "\n" + quoteLiteral(MainApplication.getAppContext().getResources().getString(R.string.word_time)) + ": "
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()))
                            .toPattern()
                    + "}>\n",

            TEMPLATE_PREFIXES[1] + "EEEE}>",

            TEMPLATE_PREFIXES[1] + "MMMM}>",

            TEMPLATE_PREFIXES[1]
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[1]
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[1]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern()
                    + ", "
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern()
                    + "}>",

            /* Время выбора */
            TEMPLATE_PREFIXES[2]
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern()
                    + ", "
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()))
                            .toPattern()
                    + "}>",

            TEMPLATE_PREFIXES[2] + quoteLiteral(MainApplication.getAppContext().getResources().getString(R.string.word_date)) + ": "
                    + ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()))
                            .toPattern()
                    + "\n" + quoteLiteral(MainApplication.getAppContext().getResources().getString(R.string.word_time)) + ": "
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()))
                            .toPattern()
                    + "}>\n",

            TEMPLATE_PREFIXES[2]
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[2]
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[2]
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()))
                            .toPattern() + ".SSS}>",

            TEMPLATE_PREFIXES[2]
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.FULL, Locale.getDefault()))
                            .toPattern() + "}>",

            TEMPLATE_PREFIXES[2]
                    + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault()))
                            .toPattern() + "}>" };

    /*
     * Методы для анализа шаблона.
     * Шаблон выглядит следующим образом: <{D?}{форматпреобразования}>
     * где D? - одно из значений массива TEMPLATE_PREFIXES
     * форматпреобразования - любой текст, соответственно спецификации Java для работы с датой/временем .
     */

    public static String extractTemplate(String text) {

        // Returns the first placeholder in text including its delimiters, an empty string when
        // there is none or its prefix is unknown, or the localised syntax-error message when
        // cutting it fails. Texts of six characters or fewer are rejected at once, since a
        // placeholder needs the six-character prefix plus the two closing characters.
        if (text == null)
            return "";
        if (text.length() <= 6)
            return "";

        int istart = text.indexOf("<{");
        if (istart < 0)
            return "";

        // The closing }> is searched from the opening position, so only the first placeholder is
        // considered, and a pattern that itself contains }> is cut short there.
        int iend = text.indexOf("}>", istart);
        if (iend < 0)
            return "";
        // Moves past the two closing characters so the result keeps }>, which applyTemplate later
        // strips with length() - 2.
        iend += 2;

        String res = "";
        try {
            res = text.substring(istart, iend);

            // A piece shorter than six characters, such as <{}> in "see <{}> here", makes this
            // substring throw, and the catch below turns it into the syntax-error message instead
            // of an empty string.
            String prefix = res.substring(0, 6);
            Boolean isKnown = false;
            for (int i = 0; i < TEMPLATE_PREFIXES.length; i++)
                if (TEMPLATE_PREFIXES[i].equals(prefix)) {
                    isKnown = true;
                }

            // Well-formed but unknown prefixes such as <{D9}{ give an empty string, so
            // applyTemplate leaves the text unchanged.
            if (!isKnown)
                res = "";

        } catch (Exception e) {
            res = MainApplication.getAppContext().getResources().getString(R.string.text_template_syntax_error);
        }
        return res;
    }

    /**
     * Returns the first six characters of t, or an empty string when t is null or shorter than
     * six, so an empty result from extractTemplate yields an empty prefix.
     */
    public static String templatePrefix(String t) {
        String res = "";
        if (t == null)
            return "";
        if (t.length() < 6)
            return "";
        try {
            res = t.substring(0, 6);
        } catch (Exception e) {
        }
        return res;
    }

    /*
     * Применяем шаблон к тексту и возвращаем результат после его исполнения.
     * mode - режим: 1 - текст с заменой шаблона на результат,
     * 2 - то же, но перед ним строка с описанием вида шаблона;
     * при другом значении возвращается пустая строка.
     */

    static public String applyTemplate(String text, int mode, Date dd) {

        if (text == null)
            return "";

        if (text.length() == 0)
            return "";

        // Null or empty text gives an empty string, while text with no recognised placeholder
        // comes back unchanged in every mode, including modes other than 1 and 2.
        String template = extractTemplate(text);
        String prefix = templatePrefix(template);
        if ((prefix.length() == 0) || (template.length() == 0))
            return text;

		/*
		 * Применим к тексту
		 */
        String res = "";
        try {
            // Strips the six-character prefix and the closing }>; for <{D2}{HH:mm}> this leaves
            // HH:mm.
            String pattern = template.substring(6, template.length() - 2);

            // The pattern is parsed with the default locale on each call, and an invalid pattern
            // letter throws IllegalArgumentException, which the catch turns into the syntax-error
            // message.
            SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
            String s = df.format(dd);

            if (mode == 1) {
                // String.replace substitutes every literal occurrence, so two identical
                // placeholders both get the formatted value, while a different second placeholder
                // stays untouched.
                res = text.replace(template, s);
            } else if (mode == 2) {

                // The label depends only on the prefix and ends with a newline, so the replaced
                // text starts on the following line.
                if (prefix.equals(TEMPLATE_PREFIXES[0]))
                    res = MainApplication.getAppContext().getResources()
                            .getString(R.string.text_template_current_date) + "\n";
                else if (prefix.equals(TEMPLATE_PREFIXES[1]))
                    res = MainApplication.getAppContext().getResources()
                            .getString(R.string.text_template_choice_date) + "\n";
                else if (prefix.equals(TEMPLATE_PREFIXES[2]))
                    res = MainApplication.getAppContext().getResources()
                            .getString(R.string.text_template_choice_time) + "\n";

                res = res + text.replace(template, s);
            }
        } catch (Exception e) {
            // Any failure, formatting included, replaces the whole result with the localised error
            // message rather than returning the original text.
            res = MainApplication.getAppContext().getResources()
                    .getString(R.string.text_template_syntax_error);
        }

        return res;
    }

}
