/*
 * Runs as the input method. onCreate registers the service in KeyboardSettings, registers a
 * receiver and posts a notification whose tap broadcasts back to that receiver; onDestroy undoes
 * all three. Shift is tracked across onPress and onRelease in a ModifierKeyState. Delete and the
 * field's Enter action go straight to the input connection, and every other key goes to the
 * composer.
 */
package com.ixlefen.android.keyboard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

/**
 * The keyboard: every key but Shift and Delete goes through a DiacriticComposer, which commits
 * what it composes here.
 */
public class LatinIME extends InputMethodService implements EditorCallback, KeyboardView.OnKeyboardActionListener {
    /**
     * The notification's broadcast and the receiver's filter both use this action, so the two must
     * stay equal.
     */
    static final String ACTION_SHOW_KEYBOARD = "com.ixlefen.android.keyboard.SHOW_KEYBOARD";
    private static final int NOTIFICATION_ID = 1;

    IBinder token;
    KeyboardLayout keyboard;
    private KeyboardView keyboardView;
    private DiacriticComposer composer;
    private final ModifierKeyState shiftKeyState = new ModifierKeyState();
    private NotificationReceiver notificationReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        composer = new DiacriticComposer(this);
        KeyboardSettings.getInstance().ime = this;
        notificationReceiver = new NotificationReceiver(this);
        // Not exported, so only broadcasts from this app reach it; the PendingIntent below names
        // this package so that its broadcast is delivered.
        registerReceiver(notificationReceiver, new IntentFilter(ACTION_SHOW_KEYBOARD), RECEIVER_NOT_EXPORTED);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("keyboard", "Keyboard", NotificationManager.IMPORTANCE_LOW));
        PendingIntent show = PendingIntent.getBroadcast(this, 0,
                new Intent(ACTION_SHOW_KEYBOARD).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new Notification.Builder(this, "keyboard")
                .setSmallIcon(android.R.drawable.ic_menu_edit)
                .setContentTitle("Emoji Android Keyboard")
                .setContentText("Tap to show the keyboard")
                .setContentIntent(show)
                .build());
    }

    @Override
    public void onDestroy() {
        // Each registration from onCreate is undone here, and clearing ime makes getKeyboard
        // return null from then on.
        unregisterReceiver(notificationReceiver);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        KeyboardSettings.getInstance().ime = null;
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // A new KeyboardLayout is built on every call, so a reload through applyLayout yields a
        // different keyboard object.
        keyboard = new KeyboardLayout(this, R.xml.qwerty);
        keyboardView = new KeyboardView(this, null);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setOnKeyboardActionListener(this);
        return keyboardView;
    }

    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {
        super.onStartInput(info, restarting);
        token = getWindow().getWindow().getAttributes().token;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // A sequence half-composed in the previous field is dropped rather than finished in the
        // new one.
        composer.reset();
    }

    @Override
    public void commitText(CharSequence text) {
        getCurrentInputConnection().commitText(text, 1);
    }

    @Override
    public void prepareInput(EditorInfo info) {
        getCurrentInputConnection().finishComposingText();
    }

    @Override
    public void onPress(int primaryCode) {
        if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            shiftKeyState.press();
            // This toggles, so pressing Shift on a keyboard that is already shifted unshifts it.
            keyboardView.setShifted(!keyboard.isShifted());
        } else {
            shiftKeyState.latch();
        }
    }

    @Override
    public void onRelease(int primaryCode) {
        if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            if (shiftKeyState.isLatched()) {
                // If another key went down while Shift was held, releasing Shift reverts it; a
                // plain tap leaves the keyboard shifted for the next letter.
                keyboardView.setShifted(false);
            }
            shiftKeyState.release();
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            // Shift was fully handled in onPress and onRelease, so no code from it reaches the
            // composer.
            return;
        }
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Reset first so a pending composition can't combine with what remains after the
            // deletion.
            composer.reset();
            // With no selection, one character before the cursor is deleted; otherwise committing
            // an empty string replaces the selection.
            if (TextUtils.isEmpty(getCurrentInputConnection().getSelectedText(0))) {
                getCurrentInputConnection().deleteSurroundingText(1, 0);
            } else {
                getCurrentInputConnection().commitText("", 1);
            }
            return;
        }
        // Enter performs the field's action, unless the field takes newlines
        if (primaryCode == '\n' && sendDefaultEditorAction(true)) {
            composer.reset();
            return;
        }
        // This covers letters, punctuation and an Enter that the field didn't take as an action;
        // the composer reports its text back through commitText.
        composer.handleKey(primaryCode);
        // a tapped Shift applies to one letter; a held one until it is released
        if (Character.isLetter(primaryCode) && keyboard.isShifted() && !shiftKeyState.isLatched()) {
            keyboardView.setShifted(false);
        }
    }

    @Override
    public void onText(CharSequence text) {
        commitText(text);
    }

    /**
     * The listener interface requires all four swipe callbacks; swipes do nothing here.
     */
    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
