/*
 * Robolectric tests of the app's screens: the launcher and home tiles, the sections MainActivity
 * shows by position, the shared options menu, selections sent in by pack apps, and the theme
 * screen's tabs and keyboard button. Started activities are read one at a time from the shadow's
 * queue. setUp starts the local feed server so that screens which load feeds get answers.
 */
package com.ixlefen.android.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    /**
     * position picks the section MainActivity shows; CatalogueTest builds its screens with this
     * too.
     */
    static Intent main(int position, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", position).putExtra("type", type);
    }

    private static Intent next(Activity activity) {
        // Each call takes the next queued started intent, so a second call sees the one after it;
        // the result is null when none is queued.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarts(Intent started, Class<?> activity, int position) {
        assertEquals(activity.getName(), started.getComponent().getClassName());
        // A negative position skips the extra check, for screens started without one.
        if (position >= 0) {
            assertEquals(position, started.getIntExtra("position", -1));
        }
    }

    private static Main2Activity home(String type) {
        // setup drives the activity through create, start and resume, so its views and fragments
        // exist.
        return Robolectric.buildActivity(Main2Activity.class, new Intent().putExtra("type", type)).setup().get();
    }

    static Fragment shown(Activity activity, int containerId) {
        // The result is null when nothing occupies the container.
        return activity.getFragmentManager().findFragmentById(containerId);
    }

    @Before
    public void setUp() throws Exception {
        // Points HttpRequester at the local feed server, starting it on first use.
        CatalogueTest.startFeed();
    }

    @Test
    public void launcherOpensHomeScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = next(start);
        assertStarts(intent, Main2Activity.class, -1);
        // StartActivity passes the type theme1, which the home screen shows without starting
        // anything further.
        assertEquals("theme1", intent.getStringExtra("type"));
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
        assertEquals("Emoji Android Keyboard", home.getActionBar().getTitle().toString());
        assertEquals(null, next(home));
        String[] words = {"Themes", "Emoji", "Font", "Wallpaper", "Settings"};
        View[] tiles = {home.themeLayout, home.emojiLayout, home.fontLayout, home.wallpaperLayout, home.settingsLayout};
        // Tiles and words must stay in the same order: each tile is visible, and its first child
        // is a TextView with the matching word.
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(tiles[i].isShown());
            assertEquals(words[i], ((TextView) ((ViewGroup) tiles[i]).getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        Main2Activity home = home("theme1");
        View[] tiles = {home.themeLayout, home.emojiLayout, home.fontLayout, home.wallpaperLayout};
        for (int position = 0; position < tiles.length; position++) {
            tiles[position].performClick();
            // Tile order gives the section: themes 0, emoji 1, font 2 and wallpaper 3.
            assertStarts(next(home), MainActivity.class, position);
        }
        home.settingsLayout.performClick();
        assertStarts(next(home), SmartKeyboardSettings.class, -1);
    }

    @Test
    public void homeOpenedAtASectionStartsIt() {
        // Opened with one of these types, the home screen at once starts the section at the same
        // index: theme2 at 0, emoji at 1 and font at 2.
        String[] types = {"theme2", "emoji", "font"};
        for (int position = 0; position < types.length; position++) {
            Intent started = next(home(types[position]));
            assertStarts(started, MainActivity.class, position);
            assertEquals(types[position], started.getStringExtra("type"));
        }
    }

    @Test
    public void optionsMenuOnBothScreens() {
        // Position 9 with type none shows no section, yet the menu must still work there.
        Activity[] screens = {home("theme1"), Robolectric.buildActivity(MainActivity.class, main(9, "none")).setup().get()};
        for (Activity screen : screens) {
            // clickMenuItem returns true only if the screen handled the item.
            assertTrue(shadowOf(screen).clickMenuItem(R.id.action_settings));
            assertStarts(next(screen), SmartKeyboardSettings.class, -1);

            assertTrue(shadowOf(screen).clickMenuItem(R.id.action_share));
            Intent chosen = next(screen);
            assertEquals(Intent.ACTION_CHOOSER, chosen.getAction());
            // Share goes through a chooser that wraps the actual send intent in EXTRA_INTENT.
            Intent share = chosen.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertEquals("Emoji Android Keyboard", share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ixlefen.android.keyboard"));

            assertTrue(shadowOf(screen).clickMenuItem(R.id.action_rate));
            // Robolectric starts the store link here without checking that anything resolves it.
            assertEquals("market://details?id=com.ixlefen.android.keyboard", next(screen).getDataString());
        }
        // no app takes market: links, a browser takes the web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, starting an intent that nothing resolves throws, so the rate
        // item must manage on the web page, which this browser activity and its http filter
        // resolve.
        ComponentName browser = new ComponentName("com.browser", "com.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        for (Activity screen : screens) {
            shadowOf(screen).clickMenuItem(R.id.action_rate);
            assertEquals("http://play.google.com/store/apps/details?id=com.ixlefen.android.keyboard", next(screen).getDataString());
        }
    }

    @Test
    public void sectionsShowTheirFragmentAndTitle() {
        Class<?>[] fragments = {ThemeFragment.class, EmojiThemeFragment.class, FontFragment.class, WallpaperFragment.class};
        String[] titles = {"Keyboard Themes", "Emoji Styles", "Fonts", "Wallpapers"};
        // Positions 0 to 3 pair with the fragments and titles above, in order.
        for (int position = 0; position < 4; position++) {
            MainActivity screen = Robolectric.buildActivity(MainActivity.class, main(position, "theme1")).setup().get();
            assertEquals(fragments[position], shown(screen, R.id.container).getClass());
            assertEquals(titles[position], screen.getActionBar().getTitle().toString());
        }
        // A position outside 0 to 3 shows no fragment and the generic title.
        MainActivity other = Robolectric.buildActivity(MainActivity.class, main(7, "theme1")).setup().get();
        assertEquals(null, shown(other, R.id.container));
        assertEquals("Emoji Keyboards", other.getActionBar().getTitle().toString());
    }

    private static SharedPreferences send(String text, int position, String type) {
        // Acts like a pack app sharing text/plain to MainActivity; the returned preferences are
        // the ones the screen writes.
        Intent intent = main(position, type).setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void selectionSentByAPackIsStoredAndApplied() {
        // The packs are installed first so that the package names sent below resolve.
        CatalogueTest.installPack("com.emojityle.EMOJI_ANDROID_KEYBOARD", "com.emojistyle.round");
        CatalogueTest.installPack("com.fontstyle.EMOJI_ANDROID_KEYBOARD", "com.fontstyle.script");
        // Emoji text is "package,index": index 4 lands in emoji and the package in EmojiPackage.
        SharedPreferences prefs = send("com.emojistyle.round,4", 1, "emoji");
        assertEquals(4, prefs.getInt("emoji", -1));
        assertEquals("com.emojistyle.round", prefs.getString("EmojiPackage", null));

        ServiceController<LatinIME> ime = Robolectric.buildService(LatinIME.class).create();
        // Building the view gives the running keyboard a KeyboardLayout to compare against.
        ime.get().setInputView(ime.get().onCreateInputView());
        KeyboardLayout before = KeyboardSettings.getInstance().getKeyboard();
        // Font text is "package,name,x"; the name goes to font and default turns false.
        send("com.fontstyle.script,Script Font,x", 2, "font");
        // Applying the font reloads the keyboard, which yields a new KeyboardLayout.
        assertNotSame(before, KeyboardSettings.getInstance().getKeyboard());
        assertEquals(false, prefs.getBoolean("default", true));
        assertEquals("Script Font", prefs.getString("font", null));
        assertEquals("com.fontstyle.script", prefs.getString("FontPackage", null));
        // Destroying the service clears KeyboardSettings.ime for later tests.
        ime.destroy();

        CatalogueTest.installPack("com.themstyle.EMOJI_ANDROID_KEYBOARD", "com.keyboardtheme.first");
        CatalogueTest.installPack("com.themstyle.EMOJI_ANDROID_KEYBOARD", "com.keyboardtheme.second");
        send("com.keyboardtheme.second", 0, "theme2");
        // The second of the two theme packs is stored as 302, as a string under
        // pref_keyboard_layout and as an int under themeNumber.
        assertEquals("302", prefs.getString("pref_keyboard_layout", null));
        assertEquals("com.keyboardtheme.second", prefs.getString("EXTRA_PACKAGE", null));
        assertEquals(302, prefs.getInt("themeNumber", -1));
    }

    private static boolean keyboardShown() {
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The shadow tracks whether the soft keyboard was last shown or hidden through this
        // manager.
        return shadowOf(imm).isSoftInputVisible();
    }

    @Test
    public void themeScreenTabsShowTheirPagesAndButtonTogglesKeyboard() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main(0, "theme1")).setup().get();
        ThemeFragment theme = (ThemeFragment) shown(screen, R.id.container);
        Class<?>[] pages = {CategoryThemeFragment.class, ThemeListFragment.class, ExtraThemeFragment.class, ThemeFragment2.class};
        TextView[] labels = {theme.tabLabel1, theme.tabLabel2, theme.tabLabel3, theme.tabLabel4};
        View[] tabs = {theme.tabLayout1, theme.tabLayout2, theme.tabLayout3, theme.tabLayout4};
        // Clicking a tab label swaps the pager's child fragment; only the chosen tab's indicator
        // stays visible, and only its label takes the selected colour.
        for (int page = 3; page >= 0; page--) {
            labels[page].performClick();
            // Fragment transactions run on the main looper, so it is idled before the pager is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[page], theme.getChildFragmentManager().findFragmentById(R.id.pager).getClass());
            for (int tab = 0; tab < 4; tab++) {
                assertEquals(tab == page ? View.VISIBLE : View.INVISIBLE, tabs[tab].getVisibility());
                int color = screen.getColor(tab == page ? R.color.text_color_app : R.color.txt_unselected);
                assertEquals(color, labels[tab].getCurrentTextColor());
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        ImageButton button = (ImageButton) screen.findViewById(R.id.imageButton1);
        // These are the expected count_white values after each tap; the keyboard shows after the
        // first and third taps and hides after the second, which tap % 2 encodes.
        int[] counts = {3, 0, 1};
        for (int tap = 0; tap < counts.length; tap++) {
            button.performClick();
            assertEquals(counts[tap], prefs.getInt("count_white", -1));
            assertEquals(tap % 2 == 0, keyboardShown());
        }
    }

    @Test
    public void themeTwoOpensTheInstalledPage() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main(0, "theme2")).setup().get();
        // Idled first so that the page switch posted while the screen started has run.
        shadowOf(Looper.getMainLooper()).idle();
        ThemeFragment theme = (ThemeFragment) shown(screen, R.id.container);
        assertEquals(ThemeFragment2.class, theme.getChildFragmentManager().findFragmentById(R.id.pager).getClass());
        assertEquals(View.VISIBLE, theme.tabLayout4.getVisibility());
        assertEquals(View.INVISIBLE, theme.tabLayout1.getVisibility());
    }

    @Test
    public void themeActivityShowsThemeScreenUnderItsActionBar() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals("Keyboard Themes", activity.getActionBar().getTitle().toString());
        assertEquals(ThemeFragment.class, shown(activity, R.id.container).getClass());
        boolean before = keyboardShown();
        activity.findViewById(R.id.imageView1).performClick();
        // The button only toggles, so the check compares against the state before the click.
        assertEquals(!before, keyboardShown());
    }
}
