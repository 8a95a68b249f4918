/*
 * Evaluates the formula a note holds after its first "=" and puts the rounded result in front of
 * the note text, then repeats for each ancestor. evaluateNote turns child values into terms and
 * into variables such as SUM and COUNT. evaluate then tokenizes the formula into terms and reduces
 * them one merge per pass, innermost parentheses first and * or / before + or -, until RESULT
 * holds a single value. The terms list, scale and variables carry over between these calls, so
 * evaluateNote has to run first and each note needs its own Calculator.
 */
package ru.mitabex.mytreenotes.date;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import ru.mitabex.mytreenotes.MyNote;

public class Calculator {
    /**
     * Terms being reduced; each holds the operator written before it, so "2*3" gives 2 with OP_ADD
     * and 3 with OP_MULTIPLY.
     */
    private ArrayList<Term> terms;
    /**
     * Terms merged away in the current pass; collapseTerms removes them from terms, so no pass
     * edits the list while scanning it.
     */
    private ArrayList<Term> consumedTerms;
    /**
     * Most decimals seen on child terms or variables; results are rounded to it, so with scale 2 a
     * result of 5 is written "5.00".
     */
    public int scale;
    public HashMap<String, Double> variables;

    public Calculator() {
        terms = new ArrayList<Term>();
        consumedTerms = new ArrayList<Term>();

        scale = 0;

        variables = new HashMap<String, Double>();
    }

    /**
     * Returns true while more than one term remains. A single term becomes RESULT with its sign
     * applied. With no terms, SUM fills RESULT if RESULT is still unset, so a bare "=" under
     * children 2 and 3 gives 5.
     */
    private boolean collapseTerms() {
        for (Term term : consumedTerms) {
            terms.remove(term);
        }
        consumedTerms.clear();

        int count = terms.size();

        if (count > 1) {
            return true;
        } else if (count == 1) {
            variables.put("RESULT", terms.get(0).operator == Term.OP_SUBTRACT
                    ? -terms.get(0).value : terms.get(0).value);
            terms.clear();
        } else if (variables.get("RESULT") == null) {
            Double sum = variables.get("SUM");
            if (sum != null) {
                variables.put("RESULT", sum);
                terms.clear();
            }
        }

        return false;
    }

    /**
     * Evaluate expressions in the note and then in each of its parents.
     *
     * @param note        referrence on the note.
     */
    public static void applyToNotes(MyNote note)  {

        // Walks up until a note, this one or an ancestor, has isNumericValues false. Each note is
        // rewritten before its parent is evaluated, so the parent's pass sees the new text of any
        // child it reads.
        while (note != null) {
            if (!note.isNumericValues()) {
                break;
            }
            Calculator calculator = new Calculator();
            int textInserted = calculator.evaluateNote(note);
            String result = calculator.evaluateFormatted(note.getValue());
            String newText = calculator.mergeText(note.getValue(), result, textInserted);
            note.setValue(newText);
            note.updateDate();
            note =  note.getParent();
        }
    }

    /**
     * Closes the token collected so far and returns an empty token carrying the operator just
     * read. A number or a known variable becomes a term, and an unknown name is dropped outside
     * format mode. An empty name adds nothing, so a leading "-" only sets the sign of the next
     * term.
     */
    private Term applyOperator(Term workTerm, int operator, boolean isFormat) {
        Term result = new Term(null);
        result.operator = operator;

        if (workTerm.name.length() > 0) {
            if (isNumber(workTerm.name)) {
                workTerm.value = parseNumber(workTerm.name);
            } else {
                if (isFormat) {
                    workTerm.value = variables.get(workTerm.name);
                    storeVariable(workTerm);
                    return result;
                } else {
                    if (variables.get(workTerm.name) != null) {
                        workTerm.value = variables.get(workTerm.name);
                    } else {
                        return result;
                    }
                }
            }
            addTerm(workTerm);
        }

        return result;
    }

    //Evaluate note value and branches.
    public int evaluateNote(MyNote element) {
        if (element == null) return 0;

        //branches to terms:
        for (MyNote item : element.getChildren()) {
            Term term = createTerm(item.getValue());
            term.marked = item.isTaskCompleted();
        }

        //length of the numeric prefix of the note value:
        Term term = new Term(element.getValue());
        int result = term.length;

        double  sum   = 0;
        double  summMarked = 0;
        double  summUnMarked = 0;
        double  count = 0;
        double  countMarked = 0;
        double  countUnmarked = 0;

        // COUNT also counts children with no number, which add 0.
        for (Term item : terms) {
            count++;
            sum = accumulate(sum, item);
            if (item.marked) {
                summMarked = accumulate(summMarked, item);
                countMarked++;
            } else {
                summUnMarked = accumulate(summUnMarked, item);
                countUnmarked++;
            }
            if (item.name.length() > 0) {
                variables.put(item.name, item.value);
            }
        }
        variables.put("SUM", sum);
        variables.put("SUMM", summMarked);
        variables.put("SUMU", summUnMarked);
        variables.put("COUNT", count);
        variables.put("COUNTM", countMarked);
        variables.put("COUNTU", countUnmarked);

        return result;
    }

    /**
     * Division by zero gives 0 rather than an infinite or NaN result; an unknown operator adds.
     */
    public double accumulate(double sum, Term item) {

        if (item.operator == Term.OP_ADD) {
            sum += item.value;
        } else if (item.operator == Term.OP_SUBTRACT) {
            sum -= item.value;
        } else if (item.operator == Term.OP_MULTIPLY) {
            sum *= item.value;
        } else if (item.operator == Term.OP_DIVIDE) {
            if (item.value != 0) {
                sum = sum / item.value;
            } else {
                sum = 0;
            }
        } else {
            sum += item.value;
        }
        return sum;
    }

    /**
     * Formula tokens come from Term(null) with 0 decimals, so only child values raise scale here.
     */
    public void addTerm(Term item) {
        scale = Math.max(scale, item.getDecimals());
        terms.add(item);
    }

    /**
     * If the value cannot become a BigDecimal, as with NaN or infinity, "0" is returned.
     */
    public String format(double value) {
        String result = "0";
        try {
            BigDecimal bigValue = new BigDecimal(value);
            bigValue = bigValue.setScale(scale, BigDecimal.ROUND_HALF_UP);
            result = bigValue.toString();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * A repeated name adds up, so children labeled x with 2 and 3 store x = 5.
     */
    public void storeVariable(Term term) {
        if (term.name.length() == 0) return;

        try {
            scale = Math.max(scale, term.getDecimals());

            if (variables.get(term.name) == null) {
                variables.put(term.name, term.value);
            } else {
                variables.put(term.name,
                        variables.get(term.name) + term.value);
            }
        } catch (Exception ignored) {
        }
    }

    //mix terms
    public void reduceRange(int start, int finish) {
        Term previous = null;
        Term firstAddSubM = null;
        Term secondAddSubM = null;

        for (int i = start; i <= finish; i++) {
            Term current = terms.get(i);

            if (previous != null) {
                if (current.operator == Term.OP_MULTIPLY ||
                    current.operator == Term.OP_DIVIDE) {
                    // A subtracted term is negated and set to OP_ADD, so accumulate starts from
                    // its signed value.
                    if (previous.operator == Term.OP_SUBTRACT) {
                        previous.value *= -1;
                        previous.operator = Term.OP_ADD;
                    }
                    current.value = accumulate(previous.value, current);
                    current.operator = Term.OP_ADD;

                    previous.value = 0;
                    previous.operator = Term.OP_ADD;

                    consumedTerms.add(previous);

                    return;
                } else if (firstAddSubM == null || secondAddSubM == null) {
                    if (current.operator == Term.OP_ADD || current.operator == Term.OP_SUBTRACT) {
                        firstAddSubM = previous;
                        secondAddSubM = current;
                    }
                }
            }
            previous = current;
        }

        if (firstAddSubM != null && secondAddSubM != null) {
            if (firstAddSubM.operator == Term.OP_SUBTRACT) {
                firstAddSubM.value *= -1;
                firstAddSubM.operator = Term.OP_ADD;
            }
            secondAddSubM.value = accumulate(firstAddSubM.value, secondAddSubM);
            secondAddSubM.operator = Term.OP_ADD;
            firstAddSubM.value = 0;
            firstAddSubM.operator = Term.OP_ADD;

            consumedTerms.add(firstAddSubM);
        }
    }

    /**
     * Used for child values: adds the term and records its label as a variable.
     */
    public Term createTerm(String value) {
        Term result = new Term(value);
        addTerm(result);
        storeVariable(result);
        return result;
    }

    /**
     * Allows one sign or operator character, and only before any digit or dot, at most one dot,
     * and otherwise digits. So "-12.5" passes, "1-2" fails and an empty string is false.
     */
    public boolean isNumber(String input) {
        if (input == null) return false;

        int dotsCount = 0;
        int operationCount = 0;
        int digitsCount = 0;
        boolean success = false;

        for (int i = 0; i < input.length(); i++) {
            char ch = normalizeChar(input.charAt(i));
            if (ch == '-' || ch == '+' || ch == '*' || ch == '/') {
                if (digitsCount > 0 || dotsCount > 0 || operationCount > 0) {
                    success = false;
                    break;
                }
                operationCount++;
            } else if (ch == '.') {
                if (dotsCount > 0) {
                    success = false;
                    break;
                }
                dotsCount++;
            } else {
                if (Character.isDigit(ch)) {
                    digitsCount++;
                } else {
                    success = false;
                    break;
                }
            }
            success = true;
        }
        return success;
    }

    //MyNote value only
    public double evaluate(String formula) {
        boolean success;
        int loopLimit;

        parseFormula(formula, false);
        consumedTerms.clear();

        loopLimit = 0;
        success =  true;
        // loopLimit caps the reduction at 1001 passes.
        while (collapseTerms() && loopLimit <= 1000) {
            int count = terms.size();
            loopLimit++;
            // While success holds, each pass looks for an innermost parenthesis pair, where start
            // is the last "(" before the first ")". Once a pass finds no pair, success stays false
            // and later passes reduce the whole list.
            if (success) {

                int start = -1;
                int finish = -1;
                int i;

                for (i = 0; i < count; i++) {
                    Term item = terms.get(i);
                    if (item.name.equals("(")) {
                        start = i;
                    } else if (item.name.equals(")")) {
                        finish = i;
                    }
                    if (start >= 0 && finish > 0) {
                        switch (finish - start - 1) {
                            case 0:
                                consumedTerms.add(terms.get(start));
                                consumedTerms.add(terms.get(finish));
                                break;
                            // A single inner term takes the operator written before "(" after
                            // folding in its own minus, so "2*(-3)" leaves -3 with OP_MULTIPLY.
                            case 1:
                                consumedTerms.add(terms.get(start));
                                Term only = terms.get(start + 1);
                                if (only.operator == Term.OP_SUBTRACT) {
                                    only.value *= -1;
                                }
                                only.operator = terms.get(start).operator;
                                consumedTerms.add(terms.get(finish));
                                break;
                            // A ")" before the current "(" gives finish < start, and scanning
                            // continues.
                            default:
                                if (finish - start > 1) {
                                    reduceRange(start + 1, finish - 1);
                                    break;
                                }
                                // ")" before "(": keep scanning
                                continue;
                        }
                        break;
                    }
                }
                success = (i < count || start >= 0 && finish >= 0);
            } else {
                reduceRange(0, count - 1);
            }
        }

        double result = 0;

        try {
            BigDecimal bdResult = new BigDecimal(variables.get("RESULT"));
            bdResult = bdResult.setScale(scale, BigDecimal.ROUND_HALF_UP);
            String sResult = bdResult.toString();
            result = Double.parseDouble(sResult);
        } catch (Exception ignored) {
        }

        return result;
    }

    public String evaluateFormatted(String content) {
        return format(evaluate(content));
    }

    /**
     * Rounds to the current scale, so with scale 0 the token "1.25" becomes 1; text that cannot be
     * parsed gives 0.
     */
    public double parseNumber(String text) {
        double result = 0;
        try {
            BigDecimal bigValue = new BigDecimal(text);
            bigValue = bigValue.setScale(scale, BigDecimal.ROUND_HALF_UP);
            String sValue = bigValue.toString();
            result = Double.parseDouble(sValue);
        } catch (Exception ignored) {
        }
        return result;
    }

    //normalize math signes
    public char normalizeChar(char ch) {
        if (ch == '\u00D7' /*times*/) {
            ch = '*';
        } else if (ch == '\u00F7' /*division*/) {
            ch = '/';
        } else if (ch == ',') {
            ch = '.';
        }
        return ch;
    }

    /**
     * Merge note value and format result.
     */
    public String mergeText(String original, String formatted, int textInserted) {
        String result;
        int    position;

        if (original == null) return "";
        position = original.length();
        if (formatted == null) return  original;
        if (formatted.length() == 0) return original;

        if (textInserted > 0) {
            result = formatted + original.substring(Math.min(textInserted, position), position);
        } else {
            //formatted --- at the top
            if (position > 0) {
                char ch = original.charAt(0);
                if (ch == '\n' || ch == '\r' || ch == '=') {
                    result = formatted + original;
                } else if (position > 1 && original.startsWith(" =")) {
                    result = formatted + original;
                } else {
                    result = formatted + "\n" + original;
                }
            } else {
                result = formatted;
            }
        }
        return result;
    }

    /**
     * Returns false when there is no "=". Otherwise it rebuilds terms: letters and digits build a
     * token name until an operator or parenthesis closes it.
     */
    public boolean parseFormula(String formula, boolean isFormat) {
        if (formula == null) return false;

        int resultIndex = formula.indexOf("=");
        if (resultIndex < 0) return false;

        Term workTerm;
        char ch;
        int spaceCount;
        int opType;

        terms.clear();
        spaceCount = 0;
        workTerm = new Term(null);

        for (int i = resultIndex + 1; i < formula.length(); i++) {
            boolean passProcessed;
            passProcessed = false;
            ch = formula.charAt(i);

            ch = normalizeChar(ch);

            if (ch == '+') {
                opType = Term.OP_ADD;
                workTerm = applyOperator(workTerm, opType, isFormat);
            } else if (ch == '-') {
                opType = Term.OP_SUBTRACT;
                workTerm = applyOperator(workTerm, opType, isFormat);
            } else if (ch == '*') {
                opType = Term.OP_MULTIPLY;
                workTerm = applyOperator(workTerm, opType, isFormat);
            } else if (ch == '/') {
                opType = Term.OP_DIVIDE;
                workTerm = applyOperator(workTerm, opType, isFormat);
            } else if (ch == '(') {
                // The "(" marker keeps the operator written before it, for evaluate to pass on.
                workTerm.value = 0;
                workTerm.name = "(";
                addTerm(workTerm);
                workTerm = new Term(null);
                workTerm.operator = Term.OP_ADD;
            } else if (ch == ')') {
                workTerm = applyOperator(workTerm, Term.OP_ADD, isFormat);
                workTerm.value = 0;
                workTerm.name = ")";
                addTerm(workTerm);
            } else if (ch == ' ') {
                spaceCount++;
                passProcessed = true;
            } else if (ch == '\n') {
                // A line break right after "=", with no terms yet, is skipped like a space; any
                // later one ends the formula.
                if (terms.size() == 0 && i < resultIndex + 2) {
                    spaceCount++;
                    passProcessed = true;
                } else {
                    break;
                }
            } else {
                // A carriage return, ";", another "=", or a name character after two or more
                // spaces ends the formula.
                if (ch == '\r' || ch == ';' || ch == '=' || spaceCount > 1) {
                    break;
                }
                workTerm.name += ch;
            }
            if (!passProcessed) {
                spaceCount = 0;
            }
        }
        applyOperator(workTerm, Term.OP_ADD, isFormat);
        return true;
    }
}
