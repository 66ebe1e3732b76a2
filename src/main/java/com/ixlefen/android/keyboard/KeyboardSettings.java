package com.ixlefen.android.keyboard;

import android.preference.PreferenceManager;

/**
 * Shared state between the app and the running keyboard (LatinIME), which registers itself here.
 */
public class KeyboardSettings {
    private static final KeyboardSettings instance = new KeyboardSettings();

    LatinIME ime;
    private int keyboardLayout;

    public static KeyboardSettings getInstance() {
        return instance;
    }

    public KeyboardLayout getKeyboard() {
        return ime == null ? null : ime.keyboard;
    }

    // the capitalizing switch of the settings screen, on by default
    public boolean isCapitalizing() {
        return ime == null || PreferenceManager.getDefaultSharedPreferences(ime).getBoolean("capitalize", true);
    }

    // records the layout; with reload set, a running keyboard rebuilds its view
    public void applyLayout(int layout, boolean reload) {
        keyboardLayout = layout;
        if (reload && ime != null) {
            ime.setInputView(ime.onCreateInputView());
        }
    }
}
