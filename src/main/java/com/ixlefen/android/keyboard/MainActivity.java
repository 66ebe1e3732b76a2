/*
 * Shows one of four content screens, chosen by the "position" extra of the launching intent,
 * titles the action bar to match, and offers menu items for settings, sharing and rating the app.
 * It also takes plain-text shares: onNewIntent replaces the held intent, onResume checks it for
 * ACTION_SEND with text/plain, and storeSharedText writes the comma-separated text into the
 * default preferences as an emoji choice, a font choice or a theme. In onCreate the interstitialAd
 * object is created and sent a request. Its listener and the settings item both lead to
 * SmartKeyboardSettings. Leaving the screen hides the soft keyboard.
 */
package com.ixlefen.android.keyboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.a_2;

public class MainActivity extends android.support.v7.app.d {

    private int counter = 0;

    /**
     * Selects the screen: 0 ThemeFragment, 1 EmojiThemeFragment, 2 FontFragment, 3
     * WallpaperFragment; any other value shows no fragment.
     */
    private int position = 0;
    com.google.android.gms.ads.f interstitialAd;
    /**
     * Set by onCreate before updateTitle reads it.
     */
    private CharSequence title;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both extras come from the launching intent; type is passed on only to ThemeFragment when
        // position is 0.
        position = getIntent().getExtras().getInt("position");
        type = getIntent().getExtras().getString("type");

        android.support.v4.a.q fragmentManager = this.e();

        // The branches test 3 before 2, which does not change the result because each value
        // matches only one branch.
        if (position == 0) {
            Bundle b = new Bundle();
            b.putString("type", type);
            ThemeFragment themeFragment = new ThemeFragment();
            android.support.v4.a.w ft = e().a();
            themeFragment.g(b);
            ft.b(R.id.container, themeFragment).b();
            title = getString(R.string.title_section1);
        } else if (position == 1) {
            fragmentManager.a().b(R.id.container, EmojiThemeFragment.newInstance()).b();

            title = getString(R.string.title_section2);
        } else if (position == 3) {
            fragmentManager.a().b(R.id.container, WallpaperFragment.newInstance()).b();

            title = getString(R.string.title_section3);
        } else if (position == 2) {
            fragmentManager.a().b(R.id.container, FontFragment.newInstance()).b();
            title = getString(R.string.title_section4);
        } else {
            // Any other position adds no fragment and uses this fixed title.
            title = "Emoji Keyboards";
        }

        // Must run after the branches above, because it formats the title they set.
        updateTitle();

        /** Beginning of Interstitial Ad */
        interstitialAd = new com.google.android.gms.ads.f(this);
        // The ad unit string comes from the intertitials resource.
        interstitialAd.a(getString(R.string.intertitials));
        com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a().a();
        interstitialAd.a(adRequest);
        interstitialAd.a(new a_2() {

            @Override
            public void a() {
                super.a();
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                // Besides the settings menu branch, this callback is the other path to
                // SmartKeyboardSettings; it also sends a new request built the same way as the one
                // in onCreate.
                super.c();
                Intent i = new Intent(MainActivity.this, SmartKeyboardSettings.class);
                startActivity(i);
                com.google.android.gms.ads.c adRequest1 = new com.google.android.gms.ads.c.a().a();
                interstitialAd.a(adRequest1);
            }

            @Override
            public void a(int paramInt) {
                super.a(paramInt);
            }

            @Override
            public void d() {
                super.d();
            }

        });
        /** End of Interstitial Ad */

    }

    public void updateTitle() {
        android.support.v7.app.a actionBar = f();
        actionBar.a(0);
        actionBar.a(true);

        // The title is wrapped in an HTML font tag and parsed with Html.fromHtml, so the action
        // bar gets text styled in that colour rather than the raw markup.
        actionBar.a(Html.fromHtml("<font color='#a6394c'>" + title + "</font>"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // When interstitialAd.a() returns true, only interstitialAd.b() is called here, and
            // settings are opened later by the listener's c() callback; otherwise settings open at
            // once.
            if (interstitialAd.a()) {
                interstitialAd.b();
            } else {
                Intent i = new Intent(MainActivity.this, SmartKeyboardSettings.class);
                startActivity(i);
            }
            return true;
        } else if (id == R.id.action_share) {
            // Any failure while building or launching the chooser is swallowed, and the item still
            // counts as handled.
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareSubject = "Emoji Android Keyboard";
                String shareBody = "\nLet me recommend you this application\n\n";
                shareBody += "https://play.google.com/store/apps/details?id=com.ixlefen.android.keyboard \n\n";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "choose one"));
            } catch (Exception e) {
            }
            return true;
        } else if (id == R.id.action_rate) {
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.ixlefen.android.keyboard"));
                startActivity(marketIntent);
            } // try to open in the browser if Google Play App is not installed on the device
            catch (ActivityNotFoundException anfe) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.ixlefen.android.keyboard"));
                startActivity(browserIntent);
            }
            return true;
        }

        // Items not matched above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard using the focused view's window token; with no focused view nothing
        // is done, and any exception is ignored.
        try {
            View v = this.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e1) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Does the same hiding as onPause, again when the activity stops.
        try {
            View v = this.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e1) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a shared-text intent that is still held is stored again each
        // time the activity returns to the front.
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    storeSharedText(intent);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void storeSharedText(Intent intent) {
        try {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            SharedPreferences.Editor editor = mPreferences.edit();
            // The number of comma-separated parts selects the case. "pkg,5" splits into two parts
            // and stores emoji 5 with EmojiPackage "pkg". Split drops trailing empty fields, so
            // "pkg,5," also counts as two parts.
            if (intent.getStringExtra(Intent.EXTRA_TEXT).split(",").length == 2) {
                editor.putInt("emoji", Integer.parseInt((intent.getStringExtra(Intent.EXTRA_TEXT)).split(",")[1]));                
                editor.putString("EmojiPackage", (intent.getStringExtra(Intent.EXTRA_TEXT)).split(",")[0]);
            } else if (intent.getStringExtra(Intent.EXTRA_TEXT).split(",").length == 3) {
 				editor.putBoolean("default", false);
				editor.putString("font", intent.getStringExtra(Intent.EXTRA_TEXT).split(",")[1]);
				editor.putString("FontPackage", intent.getStringExtra(Intent.EXTRA_TEXT).split(",")[0]);
				// Applies the layout index currently saved under pref_keyboard_layout (default
				// "0"), read from the preferences and not from this editor, which has not been
				// committed yet.
				KeyboardSettings.getInstance().applyLayout(Integer.parseInt(mPreferences.getString("pref_keyboard_layout", "0")), true);
            } else {
            	// Any other text is treated as a whole theme key. FontUtils is initialized first
            	// so themeIndexes can be looked up, and the index is stored both as a string under
            	// pref_keyboard_layout and as an int under themeNumber.
            	FontUtils.initialize(this);
            	editor.putString("pref_keyboard_layout", String.valueOf(FontUtils.themeIndexes.get(intent.getStringExtra(Intent.EXTRA_TEXT))));
                editor.putString("EXTRA_PACKAGE", intent.getStringExtra(Intent.EXTRA_TEXT));
                editor.putInt("themeNumber", FontUtils.themeIndexes.get(intent.getStringExtra(Intent.EXTRA_TEXT)));
            }
            // Reached only if every step above succeeds. An exception, such as non-numeric emoji
            // text or a theme key missing from themeIndexes, skips the commit, so nothing is
            // saved.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the new intent so that the following onResume reads it instead of the intent that
        // first started the activity.
        setIntent(intent);
    }
}
