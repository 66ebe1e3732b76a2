package com.ixlefen.android.keyboard;

public abstract class InputProcessor {

    public abstract void suggest(WordComposer word, WordCallback callback,
                                 int[] nextLettersFrequencies);

    /**
     * Does nothing by default.
     */
    public void processInput(WordComposer word, CharSequence next,
                             WordCallback callback, int[] nextLettersFrequencies) {
    }

    /**
     * Reset any internal state
     */
    public void reset() {
    }

    /**
     * @return true if the processor accepts this string for processing
     */
    public abstract boolean accepts(CharSequence next);

    public enum NgramType {
        UNIGRAM, BIGRAM,
    }

    public static interface WordCallback {
        /**
         * Called when a word is suggested by the input processor
         */
        public boolean onWord(final char[] word, final int offset,
                              final int length, final int score, final int flags,
                              final NgramType ngram);
    }

    protected boolean matchesPrefix(final char[] chars, final int length,
                                    final CharSequence sequence) {
        boolean match = false;
        if (sequence.length() == length) {
            match = true;
            for (int i = 0; i < length; i++) {
                if (chars[i] != sequence.charAt(i)) {
                    match = false;
                    break;
                }
            }
        }
        return match;
    }

}
