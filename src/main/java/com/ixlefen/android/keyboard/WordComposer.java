/*
 * Records a word as it is typed. Each add appends the typed char to text and stores its candidate
 * code array, lowercased and with the typed code moved to the front. It also counts uppercase
 * chars, so isAllUpper and hasMultipleUpper need no rescan. removeLast undoes one add, and clear
 * empties everything except autoCapitalized. The copy constructor duplicates the state into a
 * separate instance.
 */
package com.ixlefen.android.keyboard;

import java.util.ArrayList;

public class WordComposer {
    private String lastWord;
    /**
     * Holds one candidate array per add, kept in step with text, so entry i belongs to char i.
     */
    private final ArrayList<int[]> entries;
    private final StringBuilder text;
    private boolean finished;
    private int upperCount;
    private boolean autoCapitalized;

    public WordComposer() {
        entries = new ArrayList<int[]>(12);
        text = new StringBuilder(20);
    }

    WordComposer(WordComposer source) {
        // The list is new, but the int arrays inside it are the source's own objects, so both
        // instances share them.
        entries = new ArrayList<int[]>(source.entries);
        lastWord = source.lastWord;
        text = new StringBuilder(source.text);
        upperCount = source.upperCount;
        autoCapitalized = source.autoCapitalized;
        finished = source.finished;
    }

    public void clear() {
        entries.clear();
        finished = false;
        lastWord = null;
        text.setLength(0);
        upperCount = 0;
    }

    public int size() { return entries.size(); }

    public int[] getEntry(int idx) { return entries.get(idx); }

    public void add(int textCode, int[] codes) {
        text.append((char)textCode);
        fixOrder(textCode, codes);
        lowercaseAll(codes);
        entries.add(codes);

        if (Character.isUpperCase((char) textCode))
            upperCount += 1;
    }

    // moves the typed code to the front when it sits in second place
    private void fixOrder(int textCode, int[] codes) {
        if (codes.length < 2)
            return;

        // Typed 'b' with codes {'a','b'} becomes {'b','a'}. The swap is skipped when either of the
        // first two codes is not positive or the typed code is already first.
        if ( codes[1] == textCode &&
                codes[0] > 0 &&
                codes[1] > 0 &&
                codes[0] != textCode )
        {
            codes[1] = codes[0];
            codes[0] = textCode;
        }
    }

    private void lowercaseAll(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            int c = codes[i];
            // Zero and negative codes are left unchanged.
            if (c > 0)
                codes[i] = Character.toLowerCase(c);
        }
    }

    public void removeLast() {
        int n = entries.size();
        if (n > 0) {
            entries.remove(n - 1);
            int i = text.length() - 1;
            char last = text.charAt(i);
            text.deleteCharAt(i);
            // Uses the same uppercase test as add, so upperCount always equals the number of
            // uppercase chars in text.
            if (Character.isUpperCase(last))
                upperCount -= 1;
        }
    }

    public CharSequence getText() {
        if (entries.size() == 0)
            return null;

        // Returns the internal builder itself, so later adds and removals change what the caller
        // holds.
        return text;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isAllUpper() {
        // "ABC" gives 3 == 3, which is true, and "Abc" gives 1 against 3, which is false. The
        // upperCount > 0 check keeps an empty word from counting as all upper.
        return upperCount > 0 && upperCount == size();
    }

    public boolean hasMultipleUpper() {
        return upperCount > 1;
    }

    public void setAutoCapitalized(boolean autoCapitalized) {
        this.autoCapitalized = autoCapitalized;
    }

    public boolean isAutoCapitalized() {
        return autoCapitalized;
    }
}
