/*
 * Drives the LatinIME service end to end under Robolectric. Before each test the service is
 * created, an EditText is bound through the InputMethod interface, and the input view is shown;
 * keys are then sent as press, key and release calls and the editor text is read back. The tests
 * cover dead keys and combining marks, Shift, switching layouts, the notification that forces the
 * keyboard to show, and the settings switch. The KeyboardSettings instance from getInstance is
 * read by both the tests and the service, so layout and preference changes made through it carry
 * into the running keyboard.
 */
package com.ixlefen.android.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ImeTracker;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperationsRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private static final int SHIFT = Keyboard.KEYCODE_SHIFT;
    /**
     * The Unicode combining acute (U+0301), diaeresis (U+0308) and circumflex (U+0302) marks.
     */
    private static final int ACUTE = 769, DIAERESIS = 776, CIRCUMFLEX = 770;
    private final KeyboardSettings settings = KeyboardSettings.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    private LatinIME ime;
    private EditText edit;
    private EditorInfo info;

    // the system's part: create the service, bind an editor, show the input view
    @Before
    public void startKeyboard() {
        // Only onCreate runs here; the steps below do what the system would do to start input and
        // show the view.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        edit = new EditText(app);
        info = startInput(ime, edit);
        // Without an input view, shownKeyboardView would find nothing to compare against.
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(info, false);
    }

    private static EditorInfo startInput(LatinIME service, EditText field) {
        EditorInfo fieldInfo = new EditorInfo();
        // onCreateInputConnection fills fieldInfo with the field's input type and IME options,
        // which is how the search action reaches the service.
        InputConnection conn = field.onCreateInputConnection(fieldInfo);
        InputMethod im = service.onCreateInputMethodInterface();
        // Binding comes before startInput, and the same connection is used for both.
        im.bindInput(new InputBinding(conn, null, 0, 0));
        im.startInput(conn, fieldInfo);
        return fieldInfo;
    }

    private String type(int... codes) {
        for (int code : codes) {
            ime.onPress(code);
            // Each key sends a one-element codes array holding just its own code.
            ime.onKey(code, new int[] {code});
            ime.onRelease(code);
        }
        // Returns the whole editor text, so each assert sees the total typed so far in that test.
        return edit.getText().toString();
    }

    private String typeNew(int... codes) {
        // Clears the editor first so the result holds only this sequence.
        edit.getText().clear();
        return type(codes);
    }

    private KeyboardView shownKeyboardView(View v) {
        if (v instanceof KeyboardView) {
            return (KeyboardView) v;
        }
        // Depth-first search that returns the first KeyboardView found anywhere under v.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            KeyboardView found = shownKeyboardView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private KeyboardView shownKeyboardView() {
        // Searches the decor view of the IME's own dialog window.
        return shownKeyboardView(ime.getWindow().getWindow().getDecorView());
    }

    @Test
    public void keysGoThroughComposerIntoEditor() {
        KeyboardLayout keyboard = settings.getKeyboard();
        assertSame(keyboard, shownKeyboardView().getKeyboard());
        // The layout shown by default has 34 keys.
        assertEquals(34, keyboard.getKeys().size());
        // The acute waits as a dead key and joins the 'e' that follows, giving é.
        assertEquals("ab é", type('a', 'b', ' ', ACUTE, 'e'));
        // An acute followed by a space yields the spacing acute ´.
        assertEquals("ab é´", type(ACUTE, ' '));
        // Two deletes remove ´ and é.
        assertEquals("ab ", type(Keyboard.KEYCODE_DELETE, Keyboard.KEYCODE_DELETE));
        edit.setText("abc def");
        edit.setSelection(4, 7);
        // A single delete removes the selected "def" at once.
        assertEquals("abc ", type(Keyboard.KEYCODE_DELETE));
        assertEquals("hi\nyo", typeNew('h', 'i', '\n', 'y', 'o'));
        // a one-line search field gets its search action, not a newline
        EditText search = new EditText(app);
        search.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        int[] action = {-1};
        search.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        // Rebinds the same service to the search field; the type() call below still returns the
        // old editor's text, which is ignored.
        startInput(ime, search);
        type('g', 'o', '\n');
        assertEquals("go", search.getText().toString());
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
    }

    @Test
    public void shiftTapOrHoldCapitalizesWhenSwitchIsOn() {
        // A Shift tap capitalizes only the next letter.
        assertEquals("Ab", type(SHIFT, 'a', 'b'));
        // While Shift is held down without release, every letter typed is capitalized.
        ime.onPress(SHIFT);
        assertEquals("AbCD", type('c', 'd'));
        ime.onRelease(SHIFT);
        assertEquals("AbCDe", type('e'));
        // commit writes the preference synchronously, so the next key already sees Shift disabled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("capitalize", false).commit();
        assertEquals("AbCDef", type(SHIFT, 'f'));
    }

    @Test
    public void applyLayoutRebuildsRunningInputView() {
        KeyboardLayout before = settings.getKeyboard();
        // Switching layouts replaces the keyboard object, and the running view picks up the new
        // one without restarting input.
        settings.applyLayout(2, true);
        assertNotSame(before, settings.getKeyboard());
        assertSame(settings.getKeyboard(), shownKeyboardView().getKeyboard());
        // Shift applies to the letter composed after the dead key, giving É.
        assertEquals("É", type(SHIFT, ACUTE, 'e'));
    }

    @Test
    public void notificationShowsKeyboardWithImeToken() throws Exception {
        // a keyboard whose input started on a field but whose view was never shown;
        // what attachToken gives its window and the system's privileged calls for it
        LatinIME started = Robolectric.buildService(LatinIME.class).create().get();
        IBinder token = new Binder();
        // The window token is set before input starts, and the registry below is keyed by that
        // same token.
        started.getWindow().getWindow().getAttributes().token = token;
        startInput(started, new EditText(app));
        int[] shown = {-1};
        InputMethodPrivilegedOperations ops = new InputMethodPrivilegedOperations();
        ops.set(new IInputMethodPrivilegedOperations.Default() {
            @Override
            public void showMySoftInput(ImeTracker.Token t, int flags, int reason, AndroidFuture result) {
                shown[0] = flags;
                // Completing the future lets the caller of showMySoftInput finish instead of
                // waiting.
                result.complete(null);
            }
        });
        InputMethodPrivilegedOperationsRegistry.put(token, ops);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification has been posted.
        assertEquals(1, shadowOf(manager).size());
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        // The intent is handled on the main looper, so it must be idled before the flags are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(InputMethodManager.SHOW_FORCED, shown[0]);
    }

    @Test
    public void settingsSwitchIsWhatIsCapitalizingReads() {
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class,
                new Intent().putExtra("type", "theme1")).setup().get();
        // Both the menu item and the settings layout open the same settings activity.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SmartKeyboardSettings.class.getName(), open.getComponent().getClassName());
        home.settingsLayout.performClick();
        open = shadowOf(home).getNextStartedActivity();
        assertEquals(SmartKeyboardSettings.class.getName(), open.getComponent().getClassName());
        SmartKeyboardSettings screen = Robolectric.buildActivity(SmartKeyboardSettings.class, open)
                .setup().visible().get();
        @SuppressWarnings("deprecation")
        SwitchPreference capitalize = (SwitchPreference) screen.findPreference("capitalize");
        assertEquals("Capitalize with Shift", capitalize.getTitle());
        // The switch and the KeyboardSettings value start out in agreement.
        assertTrue(capitalize.isChecked());
        assertTrue(settings.isCapitalizing());
        ListView list = screen.getListView();
        // Item 0 of the list is the capitalize switch; toggling it also changes isCapitalizing,
        // which shows both read the same stored preference.
        shadowOf(list).performItemClick(0);
        assertFalse(capitalize.isChecked());
        assertFalse(settings.isCapitalizing());
        shadowOf(list).performItemClick(0);
        assertTrue(settings.isCapitalizing());
    }

    @Test
    public void registeredRulesWaitOnTheirPrefixes() {
        // Diaeresis then acute produce nothing yet, because together they form the prefix of a
        // registered rule.
        assertEquals("", type(DIAERESIS, ACUTE));
        // With iota U+03B9 the pending marks become ΐ U+0390.
        assertEquals("\u0390", type(0x3B9));
        // The marks in the other order with upsilon U+03C5 give ΰ U+03B0, so their order does not
        // matter.
        assertEquals("\u03B0", typeNew(ACUTE, DIAERESIS, 0x3C5));
        // An acute followed by iota that already has a diaeresis (U+03CA) also gives ΐ.
        assertEquals("\u0390", typeNew(ACUTE, 0x3CA));
        // A doubled acute gives the modifier letter ˊ U+02CA.
        assertEquals("\u02ca", typeNew(ACUTE, ACUTE));
        // a lone combining mark after the dotted circle gives its spacing form
        assertEquals("\u02c6", typeNew(0x25CC, CIRCUMFLEX));
    }

    @Test
    public void unmatchedSequenceComposesByNormalizing() {
        // With no rule for "acute then q", the result falls back to q followed by a combining
        // acute.
        assertEquals("q\u0301", type(ACUTE, 'q'));
        // a combining mark with no rule waits for its letter; marks stack
        assertEquals("", typeNew(0x327));
        assertEquals("\u00e7", type('c'));
        // Acute and circumflex stacked on 'a' normalize to ấ U+1EA5.
        assertEquals("\u1ea5", typeNew(ACUTE, CIRCUMFLEX, 'a'));
    }
}
