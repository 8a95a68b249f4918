/*
 * Parses a note's text into a leading number (digits, one decimal point or comma, an optional
 * leading minus) and an optional label written after "=". Calculator also uses Term(null) as an
 * empty token and fills in name, value and operator itself while tokenizing a formula.
 */
package ru.mitabex.mytreenotes.date;

import java.math.BigDecimal;

public class Term {

    public static int OP_ADD      = 0;
    public static int OP_SUBTRACT = 1;
    public static int OP_MULTIPLY = 2;
    public static int OP_DIVIDE   = 3;
    public static int OP_NONE     = -1;

    String  name          = "";
    String  text;
    public  int  length;//from the beginning of the string to character
    /**
     * Index of the decimal point in the source text; 0 when there is none or the value is zero.
     */
    int     dotPosition;
    public  double  value;
    public  int  operator;
    /**
     * Digits after the decimal point; this feeds the calculator's scale.
     */
    private int decimals;
    /**
     * Set by the calculator for completed child tasks; reset clears it.
     */
    boolean marked;

    public Term(String value) {
        operator = OP_ADD;
        reset();

        if (value == null) return;

        int count = value.length();
        if (count == 0) return;

        // Text not starting with a digit, "-" or "=" yields value 0 and no name.
        if (!Character.isDigit(value.charAt(0))) {
            if (value.charAt(0) != '-' && value.charAt(0) != '=') {
                return;
            }
        }

        //ok. get numeric part
        text = "";
        for (int i = 0; i < count; i++) {
            char ch = value.charAt(i);
            if (Character.isDigit(ch)) {
                text = "" + text + ch;
                length++;
            } else if (ch == '.' || ch == ',') {
                // A second decimal point ends the number.
                if (dotPosition > 0) break;
                text += ".";
                length++;
                dotPosition = i;
            } else if (i == 0 && ch== '-') {
                text = "" + ch + text;
                length++;
            } else if (i == 0 && ch == '=') {
                break;
            } else if (i != 0) {
                break;
            }
        }

        //ok. try parse numeric part as term value
        if (text.replace("-", "").replace(".", "").length() > 0) {
            try {
                this.value = Double.parseDouble(text);
                // For "12.50", length is 5 and dotPosition 2, so decimals is 2 and text is rebuilt
                // as "12.50" after rounding; a zero value keeps 0 decimals.
                decimals   = ((this.value == 0 || dotPosition == 0) ? 0: length - dotPosition - 1);
                dotPosition = (( this.value == 0 || dotPosition == 0) ? 0: dotPosition);
                BigDecimal bigValue = new BigDecimal(this.value);
                bigValue = bigValue.setScale(decimals, BigDecimal.ROUND_HALF_UP);
                text = bigValue.toString();
            } catch (Exception ignored) {
                reset();
            }
        } else {
            reset();
        }

        //get name of variable
        int state = 0;
        // State 0 skips blanks up to "=", and any other character means there is no label. State 1
        // skips blanks, then collects the label until a blank, ";" or "=", so "12.50 = price"
        // gives name "price".
        for (int i = length; i < count; i++) {
            char ch = value.charAt(i);
            //state: 0. 'skip to equal sign'; 1. 'skip spaces before name, then collect name'
            switch (state) {
                case 0:
                    if (ch == '=') state = 1;
                    else if (ch == ' ');
                    else if (ch == '\n');
                    else if (ch == '\r');
                    else return;
                    continue;
                case 1:
                    if (name.length() > 0) {
                        if (ch == ' ' || ch == '\n' || ch == '\r' || ch == ';' || ch == '=')
                            return;
                    } else {
                        if (ch == ' ');
                        else if (ch == '\n');
                        else if (ch == '\r');
                        else break;
                        continue;
                    }
            }
            name = "" + name + ch;
        }
    }

    private void reset() {
        text    = "0";
        value   = 0;
        length  = 0;
        dotPosition  = 0;
        decimals = 0;
        marked   = false;
    }

    public int getDecimals() {
        return this.decimals;
    }
}
