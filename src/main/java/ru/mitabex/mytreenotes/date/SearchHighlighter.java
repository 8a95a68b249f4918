/*
 * Finds case-insensitive occurrences of a query in an Editable and marks them with background and
 * foreground color spans, styling one match as current and the rest as plain hits. search()
 * rebuilds the list of match start offsets; selectFirst, selectNext and selectPrevious move
 * currentIndex through that list, restyle the spans through highlightCurrent and put the cursor at
 * the match start. isQueryChanged lets callers decide whether to run search again before stepping.
 * clearHighlights removes every background and foreground span in the text, not only the ones set
 * here.
 */
package ru.mitabex.mytreenotes.date;

import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

public class SearchHighlighter {
    /**
     * Match start offsets in ascending order, because search scans forward.
     */
    private final ArrayList<Integer> matches;
    private final Editable text;
    private final Editable query;
    private final int highlightColor;
    private final int currentMatchColor;
    private final int textColor;
    private final int currentTextColor;
    /**
     * -1 means there is no current match; otherwise it indexes matches.
     */
    private int currentIndex;
    /**
     * Lower-cased query of the last search, compared by isQueryChanged.
     */
    private String lastQuery;

    public SearchHighlighter(Editable text, Editable query, boolean bright) {
        this.highlightColor = Color.parseColor(bright ? "#fff000" : "#e9df3e");
        this.currentMatchColor = Color.parseColor("#2828fe");
        this.textColor = Color.parseColor("#000000");
        this.currentTextColor = Color.parseColor("#ffffff");
        this.text = text;
        this.query = query;
        this.matches = new ArrayList<>();
        this.currentIndex = -1;
        this.lastQuery = "";
    }

    /**
     * Gives current colors to whichever span covers matchPos, and resets any other span not
     * already in the plain colors. Match spans cover [pos, pos + length), so the start <= matchPos
     * < end test selects exactly the span of that match. Every span of these types in the text is
     * touched, including ones this class did not create.
     */
    private void highlightCurrent(int matchPos) {
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), android.text.style.BackgroundColorSpan.class);
        for (android.text.style.BackgroundColorSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start <= matchPos && matchPos < end) {
                text.removeSpan(span);
                text.setSpan(new android.text.style.BackgroundColorSpan(currentMatchColor), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getBackgroundColor() != highlightColor) {
                text.removeSpan(span);
                text.setSpan(new android.text.style.BackgroundColorSpan(highlightColor), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        ForegroundColorSpan[] fore_spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan span : fore_spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start <= matchPos && matchPos < end) {
                text.removeSpan(span);
                text.setSpan(new ForegroundColorSpan(currentTextColor), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getForegroundColor() != textColor) {
                text.removeSpan(span);
                text.setSpan(new ForegroundColorSpan(textColor), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public boolean isQueryChanged() {
        // An empty match list also counts as changed, so a search that found nothing is run again.
        return (matches.size() == 0 || !query.toString().toLowerCase().equals(lastQuery));
    }

    public boolean search() {
        boolean result = false;
        clearHighlights();
        String patStr = query.toString().toLowerCase();
        String queryStr = query.toString();
        int patternLength = queryStr.length();
        lastQuery = patStr;
        // An empty query still clears the old highlights and records "" as lastQuery before
        // returning false.
        if (patternLength == 0) return false;
        // Matching is done case-insensitively on the original text, so positions apply to text
        // directly.
        String textStr = text.toString();
        int pos = indexOfIgnoreCase(textStr, queryStr, 0);
        while (pos >= 0) {
            matches.add(pos);
            int end = pos + patternLength;
            // clearHighlights has just reset currentIndex to -1, so only the first match found
            // becomes current.
            if (currentIndex == -1) {
                currentIndex = 0;
                text.setSpan(new android.text.style.BackgroundColorSpan(currentMatchColor), pos, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(currentTextColor), pos, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                result = true;
            } else {
                text.setSpan(new android.text.style.BackgroundColorSpan(highlightColor), pos, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(textColor), pos, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Scanning resumes after the end of this match, so overlapping hits are skipped: "aa"
            // in "aaa" matches only at 0.
            pos = indexOfIgnoreCase(textStr, queryStr, pos + patternLength);
        }
        // True exactly when at least one match was found.
        return result;
    }

    private static int indexOfIgnoreCase(String source, String target, int from) {
        // The bound keeps the compared region inside source, and an empty target would match at
        // from.
        for (int i = from; i + target.length() <= source.length(); i++) {
            if (source.regionMatches(true, i, target, 0, target.length())) return i;
        }
        return -1;
    }

    public void clearHighlights() {
        matches.clear();
        currentIndex = -1;
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), android.text.style.BackgroundColorSpan.class);
        for (android.text.style.BackgroundColorSpan span : spans) text.removeSpan(span);
        ForegroundColorSpan[] fore_spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan span : fore_spans) text.removeSpan(span);
    }

    /**
     * Unlike search, this also restyles the spans and moves the cursor, so it can return to the
     * first match after stepping.
     */
    public boolean selectFirst() {
        boolean result = matches.size() > 0;
        if (result) {
            currentIndex = 0;
            int matchPos = matches.get(currentIndex);
            highlightCurrent(matchPos);
            Selection.setSelection(text, matchPos);
        }
        return result;
    }

    /**
     * Wraps around: with 3 matches, index 2 advances to 3, which resets to 0.
     */
    public boolean selectNext() {
        // currentIndex is above -1 only after a match was stored, so matches is non-empty here.
        boolean result = currentIndex > -1;
        if (result) {
            currentIndex++;
            if (currentIndex > matches.size() - 1) currentIndex = 0;
            int matchPos = matches.get(currentIndex);
            highlightCurrent(matchPos);
            Selection.setSelection(text, matchPos);
        }
        return result;
    }

    public boolean selectPrevious() {
        boolean result = currentIndex > -1;
        if (currentIndex > -1) {
            currentIndex--;
            // Stepping back from 0 gives -1, which wraps to the last match.
            if (currentIndex < 0) currentIndex = matches.size() - 1;
            int matchPos = matches.get(currentIndex);
            highlightCurrent(matchPos);
            Selection.setSelection(text, matchPos);

        }
        return result;
    }
}
