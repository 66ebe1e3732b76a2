/*
 * Shows the settings screen, with its preference items inflated from the settings XML resource.
 */
package com.ixlefen.android.keyboard;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SmartKeyboardSettings extends PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
