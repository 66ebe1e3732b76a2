/*
 * Composes dead-key input. A static table maps each combining mark, when it is followed by a
 * space, typed twice, or placed after U+25CC, to a spacing form, and adds a few Greek rules.
 * Lookups fall back to NFC normalization. handleKey keeps composing while a mark is pending and
 * otherwise commits the result through the editor.
 */
package com.ixlefen.android.keyboard;

import java.text.Normalizer;

public class DiacriticComposer extends BaseComposer {
    public DiacriticComposer(EditorCallback callback) {
        setEditor(callback);
    }

    static {
        addDiacritic("\u0300", "\u02cb", "`");
        addDiacritic("\u0301", "\u02ca", "\u00b4");
        addDiacritic("\u0302", "\u02c6", "^");
        addDiacritic("\u0303", "\u02dc", "~");
        addDiacritic("\u0304", "\u02c9", "\u00af");
        addDiacritic("\u0305", "\u00af", "\u00af");
        addDiacritic("\u0306", "\u02d8", null);
        addDiacritic("\u0307", "\u02d9", null);
        addDiacritic("\u0308", "\u00a8", "\u00a8");
        addDiacritic("\u0309", "\u02c0", null);
        addDiacritic("\u030a", "\u02da", "\u00b0");
        addDiacritic("\u030b", "\u02dd", "\"");
        addDiacritic("\u030c", "\u02c7", null);
        addDiacritic("\u030d", "\u02c8", null);
        addDiacritic("\u030e", "\"", "\"");
        addDiacritic("\u0313", "\u02bc", null);
        addDiacritic("\u0314", "\u02bd", null);
        // Special rules for greek
        register("\u0308\u0301\u03B9", "\u0390");
        // Either typing order of the two marks gives the same result.
        register("\u0301\u0308\u03B9", "\u0390");
        register("\u0301\u03CA", "\u0390");
        register("\u0308\u0301\u03C5", "\u03B0");
        register("\u0301\u0308\u03C5", "\u03B0");
        register("\u0301\u03CB", "\u03B0");
    }

    /**
     * A mark followed by a space gives alt, while the mark typed twice or placed after U+25CC
     * gives the spacing form. A null alt falls back to spacing.
     */
    private static void addDiacritic(String diacritic, String spacing, String alt) {
        if (alt == null)
            alt = spacing;
        // Special rules
        register(diacritic + " ", alt);
        register(diacritic + diacritic, spacing);
        register("\u25CC" + diacritic, spacing);
    }

    /**
     * Tries the U+25CC entry first, then a space prefix through composeSequence, and otherwise
     * returns the char itself as a string.
     */
    public static String composeChar(char ch) {
        String ret = lookup("\u25CC" + ch);
        if (ret == null)
            ret = composeSequence(" " + ch);
        if (ret == null)
            ret = "" + ch;
        return ret;
    }

    /**
     * Null means neither the table nor NFC changed the sequence.
     */
    public static String composeSequence(String sequence) {
        String c = replacements.get(sequence);
        if (c != null)
            return c;
        c = Normalizer.normalize(sequence, Normalizer.Form.NFC);
        return c.equals(sequence) ? null : c;
    }

    /**
     * Returns true while composition continues and false after committing text.
     */
    @Override
    public boolean handleKey(int ch) {
        String string = composeCodePoint(ch);
        boolean ret = false;
        if (string != null) {
            if (string.equals("")) {
                // Skip combining modifiers
                if (Character.getType(composing.codePointAt(composing.length() - 1)) == Character.NON_SPACING_MARK)
                    return true;
                // Backwards and forwards normalization.
                composing.reverse();
                // The reversal puts marks typed before their letter after it, which NFC needs:
                // U+0301 then e becomes e U+0301, which normalizes to é.
                string = Normalizer.normalize(composing.toString(), Normalizer.Form.NFC);
                if (string.equals(""))
                    return true;
            }
            reset();
            editor.commitText(string);
        } else {
            ret = true;
        }
        return ret;
    }

}
