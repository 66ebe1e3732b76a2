/*
 * Robolectric unit tests for separate keyboard helpers: the word composer, the nearest-key
 * matcher, the InputConnection text helpers, a seek-bar preference that stores its value as a
 * string, and a scroller with a speed factor. Each test builds its own objects from the
 * application context. The InputConnection tests read the editText field that connection() sets,
 * and the preference tests read the settings field that volume() sets, so those helpers must run
 * before the fields are used.
 */
package com.ixlefen.android.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPartsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // WordComposer

    @Test
    public void wordComposerKeepsOneCharAndOneCodeArrayPerKey() {
        // Each add stores one character for the text and one code array for that key; getEntry(i)
        // is checked against the array expected for the i-th key.
        WordComposer word = new WordComposer();
        // An empty composer reports null text, not an empty string.
        assertNull(word.getText());
        word.add('a', new int[] {98, 97});
        word.add('B', new int[] {86, 66});
        word.add('c', new int[] {118, 98});
        assertEquals("aBc", word.getText().toString());
        assertArrayEquals(new int[] {97, 98}, word.getEntry(0));
        assertArrayEquals(new int[] {98, 118}, word.getEntry(1));
        assertArrayEquals(new int[] {118, 98}, word.getEntry(2));
        // removeLast drops both the last character and its code array, so text and size shrink
        // together.
        word.removeLast();
        assertEquals("aB", word.getText().toString());
        assertEquals(2, word.size());
    }

    @Test
    public void wordComposerCountsCapitals() {
        WordComposer word = new WordComposer();
        // With no letters there are no capitals, so an empty word does not count as all upper.
        assertFalse(word.isAllUpper());
        word.add('A', new int[] {65});
        assertTrue(word.isAllUpper());
        // One capital alone makes the word all upper but not multiple upper.
        assertFalse(word.hasMultipleUpper());
        word.add('b', new int[] {98});
        word.add('C', new int[] {67});
        // "AbC" has two capitals but also a lowercase letter, so it is multiple upper without
        // being all upper.
        assertFalse(word.isAllUpper());
        assertTrue(word.hasMultipleUpper());
        word.removeLast();
        word.removeLast();
        // Removing 'C' and 'b' leaves only 'A', so the word is all upper again.
        assertTrue(word.isAllUpper());
        word.removeLast();
        // This call is made on an already empty composer; the test expects no exception and null
        // text afterwards.
        word.removeLast();
        assertNull(word.getText());
    }

    @Test
    public void wordComposerCopySharesTheCodeArrays() {
        WordComposer word = new WordComposer();
        word.add('a', new int[] {97});
        WordComposer copy = new WordComposer(word);
        // Writing through the original's array shows in the copy, which proves the arrays are
        // shared and not cloned.
        word.getEntry(0)[0] = 122;
        word.removeLast();
        // Removing from the original does not shorten the copy: only the arrays are shared, not
        // the list of keys.
        assertEquals(122, copy.getEntry(0)[0]);
        assertEquals("a", copy.getText().toString());
    }

    // NearestKeyMatcher

    private KeyboardLayout.Key key(KeyboardLayout layout, int code) {
        // Matches on the primary code only; if no key matches, an AssertionError carrying the code
        // fails the test.
        for (Keyboard.Key k : layout.getKeys())
            if (k.codes[0] == code) return (KeyboardLayout.Key) k;
        throw new AssertionError(code);
    }

    @Test
    public void nearestKeyMatcherFindsTheKeyUnderTheCorrectedTouch() {
        KeyboardLayout layout = new KeyboardLayout(context, R.xml.qwerty);
        KeyboardLayout.Key g = key(layout, 'g');
        NearestKeyMatcher matcher = new NearestKeyMatcher(g.width);
        // The touch point is half a key above and to the left of g's corner; the test expects the
        // key-size offsets given here to carry that point back onto g.
        matcher.setKeyboard(layout, g.width, g.height);
        // A one-slot array receives only the code of the nearest key.
        int[] codes = new int[1];
        int found = matcher.findNearest(g.x - g.width / 2, g.y - g.height / 2, codes);
        assertEquals(layout.getKeys().indexOf(g), found);
        assertEquals('g', codes[0]);
    }

    @Test
    public void nearestKeyMatcherAllowsTwiceTheSquaredRadiusAboveTheKeyboard() {
        KeyboardLayout layout = new KeyboardLayout(context, R.xml.qwerty);
        KeyboardLayout.Key q = key(layout, 'q'), space = key(layout, ' ');
        // The radius is 0.8 of a distance just over half a key height, so its square is 0.64 of
        // that distance squared; doubled it becomes 1.28, which is enough for a point one pixel
        // above q at its centre column.
        int distance = q.height / 2 + 1;
        NearestKeyMatcher matcher = new NearestKeyMatcher(distance * 0.8f);
        // With zero offsets the raw touch point is used with no correction.
        matcher.setKeyboard(layout, 0, 0);
        int[] codes = {0};
        int below = space.y + space.height + 1;
        // One pixel below the space bar only the plain radius applies, nothing lies within it, and
        // -1 comes back with codes left untouched.
        assertEquals(-1, matcher.findNearest(space.x + space.width / 2, below, codes));
        assertEquals(0, codes[0]);
        assertEquals(layout.getKeys().indexOf(q), matcher.findNearest(q.x + q.width / 2, -1, codes));
        assertEquals('q', codes[0]);
    }

    // InputConnectionHelper

    private EditText editText;

    /**
     * Builds a fresh EditText with the given text and selection, stores it so asserts can read the
     * edited text, and returns that view's own input connection.
     */
    private InputConnection connection(String text, int start, int end) {
        editText = new EditText(context);
        editText.setText(text);
        editText.setSelection(start, end);
        return editText.onCreateInputConnection(new EditorInfo());
    }

    @Test
    public void setComposingWithSpaceAddsTheSpaceOnlyAfterANonSpace() {
        for (String before : new String[] {"", "one ", "one"}) {
            InputConnection ic = connection(before, before.length(), before.length());
            InputConnectionHelper.setComposingWithSpace(ic, "two");
            // Empty text and text ending in a space get "two" as is; only "one" gets a space
            // before "two".
            String expected = before.equals("one") ? "one two" : before + "two";
            assertEquals(expected, editText.getText().toString());
        }
    }

    @Test
    public void wordAtCursorAndComposingSpanLieBetweenSeparators() {
        // Cursor 5 sits inside "two", which spans 4 to 7 between the comma and the space.
        InputConnection ic = connection("one,two three", 5, 5);
        assertEquals("two", InputConnectionHelper.getWordAtCursor(ic, " ,", null));
        InputConnectionHelper.TextSpan span = InputConnectionHelper.getComposingSpan(ic, 5, 5, " ,");
        assertEquals("two", span.text);
        assertEquals(4, span.start);
        assertEquals(7, span.end);
    }

    @Test
    public void composingSpanOfASelectionNeedsSeparatorsAroundAndNoneInside() {
        // Selection 4 to 7 is exactly "two", with a space on each side and none inside.
        InputConnection ic = connection("one two three", 4, 7);
        InputConnectionHelper.TextSpan span = InputConnectionHelper.getComposingSpan(ic, 4, 7, " ");
        assertEquals("two", span.text.toString());
        assertEquals(4, span.start);
        assertEquals(7, span.end);
        ic = connection("one two three", 0, 7);
        // A selection from 0 to 7 contains the space after "one", so no span is returned.
        assertNull(InputConnectionHelper.getComposingSpan(ic, 0, 7, " "));
        ic = connection("one two three", 5, 7);
        // A selection starting at 5 begins after 't' rather than after a separator, so no span is
        // returned.
        assertNull(InputConnectionHelper.getComposingSpan(ic, 5, 7, " "));
    }

    @Test
    public void previousWordIsNoneAfterASentenceSeparator() {
        assertEquals("one", InputConnectionHelper.getPreviousWord(connection("one two", 7, 7), ".").toString());
        // The '.' before "two" ends the sentence, so there is no previous word to return.
        assertNull(InputConnectionHelper.getPreviousWord(connection("one. two", 8, 8), "."));
        // A single word at the start of the text has nothing before it.
        assertNull(InputConnectionHelper.getPreviousWord(connection("two", 3, 3), "."));
    }

    @Test
    public void applyComposingRegionSetsTheRegion() {
        InputConnection ic = connection("one two", 7, 7);
        InputConnectionHelper.TextSpan span = new InputConnectionHelper.TextSpan();
        // Only start and end are filled in; the span's text stays unset.
        span.start = 4;
        span.end = 7;
        InputConnectionHelper.applyComposingRegion(ic, span);
        // The composing region is read back from the editable's spans through
        // BaseInputConnection's static getters.
        assertEquals(4, BaseInputConnection.getComposingSpanStart(editText.getText()));
        assertEquals(7, BaseInputConnection.getComposingSpanEnd(editText.getText()));
    }

    // SeekBarPreferenceString

    public static class Settings extends PreferenceActivity {
        /**
         * Hosts the seekbar_preference XML so the preference runs inside a real preference screen
         * and can open its dialog.
         */
        @Override
        @SuppressWarnings("deprecation")
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.seekbar_preference);
        }
    }

    private Settings settings;

    @SuppressWarnings("deprecation")
    private SeekBarPreferenceString volume() {
        // Each call builds a new activity, so a later call reads the stored value afresh.
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        return (SeekBarPreferenceString) settings.findPreference("volume");
    }

    @SuppressWarnings("deprecation")
    private SeekBar openDialog(SeekBarPreferenceString pref) {
        // Position 0 on the screen opens the dialog of the first preference.
        settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
        AlertDialog dialog = (AlertDialog) pref.getDialog();
        // The seek bar is the first child of the dialog's custom area.
        return (SeekBar) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private void press(SeekBarPreferenceString pref, int button) {
        ((AlertDialog) pref.getDialog()).getButton(button).performClick();
        // Idling the main looper runs the work posted by the click before the asserts read
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seekBarPreferenceStringPersistsOnOkAndRevertsOnCancel() {
        SeekBarPreferenceString pref = volume();
        // The default "55" opens as progress 11, so one step is worth 5; progress 14 is then
        // stored as "70".
        assertEquals("55", pref.getSummary());
        SeekBar bar = openDialog(pref);
        assertEquals(11, bar.getProgress());
        bar.setProgress(14);
        press(pref, AlertDialog.BUTTON_POSITIVE);
        assertEquals("70", PreferenceManager.getDefaultSharedPreferences(context).getString("volume", null));
        assertEquals("70", pref.getSummary());
        // Progress 2 would be 10, but Cancel discards it.
        openDialog(pref).setProgress(2);
        press(pref, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(14, openDialog(pref).getProgress());
        // A fresh activity still shows "70", so the OK value was persisted.
        assertEquals("70", volume().getSummary());
    }

    // SpeedScroller

    @Test
    public void speedScrollerScalesTheDuration() {
        SpeedScroller scroller = new SpeedScroller(context, null);
        scroller.setSpeedFactor(2.5);
        // A 200 ms scroll with factor 2.5 gives 200 × 2.5 = 500 ms.
        scroller.startScroll(0, 0, 100, 0, 200);
        assertEquals(500, scroller.getDuration());
    }
}
