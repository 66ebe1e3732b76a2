/*
 * Reads and edits text around the cursor through an InputConnection. findWordAtCursor scans up to
 * 1000 chars on each side for separators. getComposingSpan uses it when there is a bare cursor;
 * with a selection, it instead checks that the selection is bounded by separators and contains
 * none. The resulting span is one that applyComposingRegion can mark as composing. getSelectedText
 * and setComposingRegion are looked up by reflection once, on first use, and are called only when
 * found.
 */
package com.ixlefen.android.keyboard;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Simplifies interaction with an InputConnection, with some reflection API support
 */

public class InputConnectionHelper {
    /**
     * Splits on runs of whitespace, so two spaces in a row never yield an empty middle token.
     */
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    /**
     * Set after the first lookup whether or not the methods were found, so reflection runs only
     * once.
     */
    private static boolean initialized;

    private static Method getSelectedTextMethod;
    private static Method setComposingRegionMethod;

    // Finishes the current composition and composes str, prefixed with a space
    // when the preceding character is not a space.
    public static void setComposingWithSpace(InputConnection ic, String str) {
        if (ic != null) {
            ic.finishComposingText();
            CharSequence before = ic.getTextBeforeCursor(1, 0);
            // An empty result, as at the start of the field, or a preceding space adds no space.
            if (before != null && !before.equals(" ") && before.length() > 0) {
                str = " " + str;
            }
            ic.setComposingText(str, 1);
        }
    }

    /**
     * Gives the absolute offset of the selection start, since startOffset locates the extracted
     * chunk within the document. Returns -1 when no extracted text is available.
     */
    private static int getCursorPosition(InputConnection ic) {
        ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (extracted == null) {
            return -1;
        }
        return extracted.startOffset + extracted.selectionStart;
    }

    public static String getWordAtCursor(final InputConnection ic, final String separators, final WordAtCursor recycle) {
        WordAtCursor wac = findWordAtCursor(ic, separators, recycle);
        return wac == null ? null : wac.word;
    }

    /**
     * Example with separators " ": before "hi wor" and after "ld now" give start 3 and end 2, so
     * the word is "world", beforeLength is 3 and afterLength is 2. A supplied outWordAtCursor is
     * filled and returned instead of allocating a new one.
     */
    private static WordAtCursor findWordAtCursor(InputConnection ic, String separators, WordAtCursor outWordAtCursor) {
        if (ic == null || separators == null) {
            return null;
        }

        CharSequence before = ic.getTextBeforeCursor(1000, 0);
        CharSequence after = ic.getTextAfterCursor(1000, 0);

        if (before == null || after == null) {
            return null;
        }

        // Going backward, find the first word separator before the cursor
        int start = before.length();
        while (start > 0) {
            final char c = before.charAt(start - 1);
            if (isSeparator(c, separators)) {
                break;
            } else {
                --start;
            }
        }

        // Find the first word separator after the cursor
        int end = -1;
        while (++end < after.length()) {
            final char c = after.charAt(end);
            if (isSeparator(c, separators)) {
                break;
            }
        }

        int cursor = getCursorPosition(ic);
        // The word is built only when cursor + end stays within the combined length of the two
        // windows.
        if (start >= 0 && cursor + end <= after.length() + before.length()) {
            String word = before.toString().substring(start, before.length())
                    + after.toString().substring(0, end);
            if (outWordAtCursor == null) {
                outWordAtCursor = new WordAtCursor();
            }
            outWordAtCursor.beforeLength = before.length() - start;
            outWordAtCursor.afterLength = end;
            outWordAtCursor.word = word;
            return outWordAtCursor;
        }
        return null;
    }

    private static boolean isSeparator(int c, String separators) {
        return separators.contains(String.valueOf((char) c));
    }

    // Get the second-to-last word separated by whitespace.
    // Assume the last entry is for the current word.
    public static CharSequence getPreviousWord(InputConnection ic, String sentenceSeperators) {
        CharSequence textBeforeCursor = ic.getTextBeforeCursor(15, 0);
        if (textBeforeCursor == null) {
            return null;
        }
        String[] w = WHITESPACE_PATTERN.split(textBeforeCursor);
        if ((w.length >= 2) && (w[w.length - 2].length() > 0)
                && !(sentenceSeperators.contains(String.valueOf(w[w.length - 2].charAt(w[w.length - 2].length() - 1))))) {
            return w[w.length - 2];
        } else {
            return null;
        }
    }

    private static boolean isEmptyOrContained(CharSequence chars, String string) {
        return (TextUtils.isEmpty(chars)) || (string.contains(chars));
    }

    /**
     * With no selection, the span widens the cursor by the word around it: start 10 with
     * beforeLength 3 and afterLength 2 gives 7..12. With a selection, a span is returned only when
     * the chars just outside it are separators or absent and the text inside is non-empty and
     * holds no separator; otherwise the result is null.
     */
    public static TextSpan getComposingSpan(InputConnection ic, int start, int end, String sentenceSeparators) {
        TextSpan span = null;
        if (start == end) {
            WordAtCursor recycle = new WordAtCursor();
            String word = getWordAtCursor(ic, sentenceSeparators, recycle);
            if (!TextUtils.isEmpty(word)) {
                span = new TextSpan();
                span.text = word;
                span.start = start - recycle.beforeLength;
                span.end = end + recycle.afterLength;
            }
        } else {
            if (isEmptyOrContained(ic.getTextBeforeCursor(1, 0), sentenceSeparators)) {
                if (isEmptyOrContained(ic.getTextAfterCursor(1, 0), sentenceSeparators)) {
                    CharSequence text = getTextInRange(ic, start, end);
                    if (!TextUtils.isEmpty(text)) {
                        int l = text.length();
                        for (int i = 0; i < l; ++i) {
                            if (sentenceSeparators.contains(text.subSequence(i, i + 1))) {
                                // A separator character
                                return span;
                            }
                        }
                        span = new TextSpan();
                        span.start = start;
                        span.end = end;
                        span.text = text;
                    }
                }
            }
        }
        return span;
    }

    private static void initReflection() {
        try {
            getSelectedTextMethod = InputConnection.class.getMethod("getSelectedText", int.class);
            setComposingRegionMethod = InputConnection.class.getMethod("setComposingRegion", int.class, int.class);
        } catch (NoSuchMethodException e) {
        }
        initialized = true;
    }

    /**
     * When getSelectedText is available, this returns the current selection rather than start..end
     * as such. Any reflection failure falls back to collapsing the selection to start, reading end
     * - start chars after it, and restoring start..end. The restore must come after the read, or
     * the selection would stay collapsed.
     */
    private static CharSequence getTextInRange(InputConnection ic, int start, int end) {
        if (!initialized) {
            initReflection();
        }
        if (getSelectedTextMethod != null) {
            try {
                return (CharSequence) getSelectedTextMethod.invoke(ic, 0);
            } catch (InvocationTargetException e) {
                // Ignore
            } catch (IllegalArgumentException e) {
                // Ignore
            } catch (IllegalAccessException e) {
                // Ignore
            }
        }
        ic.setSelection(start, start);
        CharSequence text = ic.getTextAfterCursor(end - start, 0);
        ic.setSelection(start, end);
        return text;

    }

    /**
     * Does nothing when setComposingRegion was not found or the call fails.
     */
    public static void applyComposingRegion(InputConnection ic, TextSpan span) {
        if (!initialized) {
            initReflection();
        }
        if (setComposingRegionMethod != null) {
            try {
                setComposingRegionMethod.invoke(ic, span.start, span.end);
            } catch (InvocationTargetException e) {
                // Ignore
            } catch (IllegalArgumentException e) {
                // Ignore
            } catch (IllegalAccessException e) {
                // Ignore
            }
        }
    }

    /**
     * beforeLength and afterLength count the word's chars on each side of the cursor.
     */
    public static class WordAtCursor {
        public String word;
        public int afterLength;
        public int beforeLength;
    }

    /**
     * start and end are document offsets, and text holds the chars between them.
     */
    public static class TextSpan {
        public int start;
        public int end;
        public CharSequence text;
    }
}
