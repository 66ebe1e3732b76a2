/*
 * Turns short key sequences into replacement text. Subclasses call register to fill the static
 * tables, which every instance shares. handleKey passes each code point to composeCodePoint, which
 * adds it to this instance's buffer and looks the buffer up. Any non-null outcome clears the
 * buffer and is committed through the EditorCallback. setEditor must be called before keys arrive,
 * because composeCodePoint uses editor.
 */
package com.ixlefen.android.keyboard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseComposer {
    protected static final Map<String, String> replacements = new HashMap<String, String>();
    /**
     * Holds every proper prefix of each registered sequence, so a partial buffer can be told apart
     * from a sequence that can never match.
     */
    protected static final Set<String> prefixes = new HashSet<String>();
    protected EditorCallback editor;
    protected StringBuilder composing;

    protected static String lookup(String seq)
    {
        if (seq == null || seq.length() == 0)
            return null;
        return replacements.get(seq);
    }

    private static boolean isPrefix(String seq)
    {
        if (seq == null || seq.length() == 0)
            return false;
        return prefixes.contains(seq);
    }

    protected static void register(String seq, String replacement)
    {
        replacements.put(seq, replacement);
        // For "abc" this adds "a" and "ab" but not "abc" itself. Registering the same sequence
        // again overwrites its earlier replacement.
        for (int i = 1; i < seq.length(); ++i)
            prefixes.add(seq.substring(0, i));
    }

    protected BaseComposer()
    {
        composing = new StringBuilder(10);
    }

    protected void setEditor(EditorCallback editor)
    {
        // The buffer is cleared before the swap, so keys typed for the old editor never carry over
        // into the new one.
        reset();
        this.editor = editor;
    }

    public void reset()
    {
        composing.setLength(0);
    }

    public void appendChar(char c)
    {
        composing.append(c);
    }

    // returns the replacement, null while the sequence is still a prefix, or "" when nothing matches
    public String composeCodePoint(int code)
    {
        KeyboardSettings settings = KeyboardSettings.getInstance();
        // A lowercase code is uppercased only when the keyboard is shifted and capitalizing is on.
        // The converted char is what gets buffered and looked up.
        if (settings.getKeyboard().isShifted() && settings.isCapitalizing() && Character.isLowerCase(code))
            code = Character.toUpperCase(code);
        appendChar((char) code);
        editor.prepareInput(editor.getCurrentInputEditorInfo());

        String result = lookup(composing.toString());
        if (result == null) {
            if (isPrefix(composing.toString()))
                result = null;
            else
                result = "";
        }
        return result;
    }

    public boolean handleKey(int primaryCode) {

        boolean defaultLogic = true;
        String result = composeCodePoint(primaryCode);
        // The empty dead-end string also takes this branch, so it clears the buffer, is committed,
        // and returns false. Only a still-open prefix returns true.
        if (result != null) {
            defaultLogic = false;
            reset();
            editor.commitText(result);
        }
        return defaultLogic;
    }
}
