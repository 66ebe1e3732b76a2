/*
 * Robolectric tests of the catalogue screens against a local feed server: theme pages, emoji
 * styles, fonts and wallpapers. Each screen applies an installed pack and opens a store link for
 * one that isn't installed. A pack is installed by giving the shadow PackageManager an activity
 * that answers a pack action, which is what FontUtils and the screens query. Feed replies come
 * from background threads, so await alternates idling the main looper with real sleeps. The server
 * address is kept in a static field.
 */
package com.ixlefen.android.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.network.HttpRequester;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Static and checked under the class lock, so later calls reuse the first server.
     */
    private static String feed;
    private SharedPreferences prefs;

    // the feed stand-in, started once; the app's feed URLs point at it
    static synchronized void startFeed() throws Exception {
        if (feed == null) {
            // Port 0 lets the system pick a free port, which is then read back from the bound
            // address.
            feed = "http://127.0.0.1:" + FeedServer.start(0).getAddress().getPort();
        }
        // Set on every call because some tests point the property at other servers, and setUp
        // restores it.
        System.setProperty(HttpRequester.BASE_PROPERTY, feed);
    }

    // installs a pack whose activity answers the action, as the pack apps declare it
    static ComponentName installPack(String action, String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Pack");
        pm.addActivityIfNotPresent(activity);
        // The filter carries only the action, which is enough for queryIntentActivities with a
        // bare Intent(action), as FontUtils.query issues it.
        pm.addIntentFilterForActivity(activity, new IntentFilter(action));
        // Returned so that a test can add further filters, such as a launcher one, to the same
        // activity.
        return activity;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds; each advances the main looper's clock by 100 ms and sleeps 20
        // ms of real time so background threads can post, which makes 2 seconds of sleeping in
        // all.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked again after the loop so that a timeout fails here rather than later.
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        startFeed();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static GridView grid(Activity screen) throws InterruptedException {
        GridView grid = (GridView) screen.findViewById(R.id.gridView1);
        // Children appear only after the feed has answered and the grid has been filled.
        await(() -> grid.getChildCount() > 0);
        return grid;
    }

    private static GridView themePage(int tab) throws InterruptedException {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(0, "theme1")).setup().get();
        ThemeFragment theme = (ThemeFragment) AppScreensTest.shown(screen, R.id.container);
        // tab 0 to 3 picks the label to click, in the theme screen's tab order.
        new TextView[] {theme.tabLabel1, theme.tabLabel2, theme.tabLabel3, theme.tabLabel4}[tab].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return grid(screen);
    }

    private static String label(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.TextView01)).getText().toString();
    }

    private static int position(GridView grid, String label) {
        // The loop has no bound: a label that isn't shown makes getChildAt return null, and the
        // test ends with an exception.
        for (int position = 0; ; position++) {
            if (label(grid, position).equals(label)) {
                return position;
            }
        }
    }

    private static void tap(GridView grid, int position) {
        // Clicks through the grid's item listener as a touch would, with the child view and its
        // position.
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    private static String nextStarted() {
        // Consumes the next intent started anywhere in the app and returns its data; with nothing
        // queued, the call fails on null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    // the running keyboard, whose keyboard is rebuilt when a layout is applied
    private static ServiceController<LatinIME> keyboard() {
        ServiceController<LatinIME> ime = Robolectric.buildService(LatinIME.class).create();
        ime.get().setInputView(ime.get().onCreateInputView());
        return ime;
    }

    @Test
    public void categoryAndListThemesApplyAnInstalledPackOrOpenItsStorePage() throws Exception {
        // Tabs 0 and 1 both list feed themes and are expected to behave alike.
        for (int tab = 0; tab < 2; tab++) {
            GridView grid = themePage(tab);
            View page = (View) grid.getParent();
            // Once the feed has filled the grid, the progress layout is gone.
            assertEquals(View.GONE, page.findViewById(R.id.progressLay).getVisibility());
            assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.imageView2).getVisibility());
            ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.ImageView01);
            // the stand-in's image is 32 pixels wide, the placeholder 16
            await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 32);
            String name = label(grid, 0);
            tap(grid, 0);
            // An uninstalled theme opens its store link, and the package name is what follows the
            // link's query prefix.
            String pkg = nextStarted().substring("market://details?id=".length());

            installPack("com.themstyle.EMOJI_ANDROID_KEYBOARD", pkg);
            // The page is rebuilt after the install so the theme now shows as installed, and the
            // theme is found again by its name.
            grid = themePage(tab);
            ServiceController<LatinIME> ime = keyboard();
            // Held so the check after the tap can show that applying the theme rebuilt the
            // keyboard.
            KeyboardLayout before = KeyboardSettings.getInstance().getKeyboard();
            tap(grid, position(grid, name));
            assertEquals("Keyboard theme set successfuly", ShadowToast.getTextOfLatestToast());
            // The applied number is the pack's entry in FontUtils.themeIndexes, which is always
            // above 300 for a pack.
            int number = FontUtils.themeIndexes.get(pkg);
            assertTrue(number > 300);
            assertEquals(number, prefs.getInt("themeNumber", -1));
            assertEquals(String.valueOf(number), prefs.getString("pref_keyboard_layout", null));
            assertEquals(pkg, prefs.getString("EXTRA_PACKAGE", null));
            assertNotSame(before, KeyboardSettings.getInstance().getKeyboard());
            ime.destroy();
        }
    }

    @Test
    public void failedFeedShowsConnectionToast() throws Exception {
        // Nothing answers on port 1, so the request fails and the screen keeps its progress layout
        // visible.
        System.setProperty(HttpRequester.BASE_PROPERTY, "http://127.0.0.1:1");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(0, "theme1")).setup().get();
        await(() -> "Please check internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressLay).getVisibility());
    }

    @Test
    public void leavingBeforeAFailedFeedAnswersShowsNoToast() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Holds every request until the latch opens, then answers 500, so each failure arrives
        // after its screen is gone.
        failing.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty(HttpRequester.BASE_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        for (int position = 0; position < 4; position++) {
            // All four sections are opened and destroyed before any reply arrives.
            Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(position, "theme1")).setup().destroy();
        }
        left.countDown();
        // Real time lets the request threads finish, then looper time lets their posted callbacks
        // run; none of them should show a toast.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowToast.getLatestToast());
        failing.stop(0);
    }

    @Test
    public void extraThemeOpensItsStorePage() throws Exception {
        GridView grid = themePage(2);
        assertEquals("Galaxy Stars", label(grid, 0));
        // Nothing is installed in this test, so tile 1 opens its store link.
        tap(grid, 1);
        assertEquals("market://details?id=com.keyboardtheme.greenforest", nextStarted());
    }

    @Test
    public void installedThemesListDefaultAndPacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the nameless pack has a preview image but no theme name, so it is left out
        for (String pkg : new String[] {"com.keyboardtheme.first", "com.keyboardtheme.nameless", "com.keyboardtheme.second"}) {
            installPack("com.themstyle.EMOJI_ANDROID_KEYBOARD", pkg);
            // These are the resources used for each pack's package: getIdentifier knows
            // keyboard_image for all three packs and theme_name for all but the nameless one, and
            // any other name gets 0.
            ShadowPackageManager.resources.put(pkg, new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), null) {
                @Override
                public int getIdentifier(String name, String type, String pack) {
                    return pack.equals(pkg) && name.equals("keyboard_image") ? R.drawable.default_keyboard
                            : pack.equals(pkg) && name.equals("theme_name") && !pkg.endsWith("nameless") ? R.string.title_section1 : 0;
                }

                @Override
                public String getString(int id) {
                    // Any id but 0 yields "Theme " plus the package, so each grid label names its
                    // pack.
                    return id == 0 ? super.getString(id) : "Theme " + pkg;
                }
            });
        }
        GridView grid = themePage(3);
        // The count is Default plus the two packs that have a theme name.
        assertEquals(3, grid.getCount());
        String pkg = label(grid, 2).substring("Theme ".length());
        ServiceController<LatinIME> ime = keyboard();
        KeyboardLayout before = KeyboardSettings.getInstance().getKeyboard();
        tap(grid, 2);
        // The stored number follows the grid position: 300 + 2.
        assertEquals("302", prefs.getString("pref_keyboard_layout", null));
        assertEquals(pkg, prefs.getString("EXTRA_PACKAGE", null));
        assertNotSame(before, KeyboardSettings.getInstance().getKeyboard());
        // Idled so the grid redraws its markers before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.imageView2).getVisibility());
        // Tapping Default stores 0 under both keys.
        tap(grid, 0);
        assertEquals("0", prefs.getString("pref_keyboard_layout", null));
        assertEquals(0, prefs.getInt("themeNumber", -1));
        ime.destroy();
    }

    @Test
    public void emojiStylesApplyInstalledOrAlertOnceThenStorePage() throws Exception {
        installPack("com.emojityle.EMOJI_ANDROID_KEYBOARD", "com.emojistyle.round");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(1, "emoji")).setup().get();
        GridView grid = grid(screen);
        // Tile 1 is the installed round style, stored as index 1 together with its package.
        tap(grid, 1);
        assertEquals(1, prefs.getInt("emoji", -1));
        assertEquals("com.emojistyle.round", prefs.getString("EmojiPackage", null));
        tap(grid, 2);
        // Tile 2 is not installed; the first tap asks through an alert whose positive button opens
        // the store link.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.emojistyle.flat", nextStarted());
        tap(grid, 2);
        // A second tap shows no new alert and goes straight to the store link.
        assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("market://details?id=com.emojistyle.flat", nextStarted());
        tap(grid, 0);
        assertEquals(0, prefs.getInt("emoji", -1));
        // Default style 0 stores the app's own package.
        assertEquals("com.ixlefen.android.keyboard", prefs.getString("EmojiPackage", null));
    }

    @Test
    public void fontsSetDefaultOrInstalledPackOrOpenStorePage() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(2, "font")).setup().get();
        GridView grid = grid(screen);
        // The pack is installed after the grid loaded, so the tap itself has to find it.
        installPack("com.fontstyle.EMOJI_ANDROID_KEYBOARD", "com.fontstyle.script");
        tap(grid, 1);
        assertEquals(false, prefs.getBoolean("default", true));
        assertEquals("Script Font", prefs.getString("font", null));
        assertEquals("com.fontstyle.script", prefs.getString("FontPackage", null));
        shadowOf(Looper.getMainLooper()).idle();
        // imageView1 marks the applied font on this grid.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.imageView1).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.imageView1).getVisibility());
        tap(grid, 2);
        assertEquals("market://details?id=com.fontstyle.bold", nextStarted());
        tap(grid, 0);
        // The default font sets default to true, font to "default" and the package to the app's
        // own.
        assertEquals(true, prefs.getBoolean("default", false));
        assertEquals("default", prefs.getString("font", null));
        assertEquals("com.ixlefen.android.keyboard", prefs.getString("FontPackage", null));
    }

    @Test
    public void savedPacksThatAreGoneFallBackToDefault() throws Exception {
        // The saved emoji and font values name packs that are not installed.
        prefs.edit().putInt("emoji", 2).putString("EmojiPackage", "com.emojistyle.flat")
                .putBoolean("default", false).putString("font", "Bold Font").putString("FontPackage", "com.fontstyle.bold").commit();
        Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(1, "emoji")).setup();
        Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(2, "font")).setup();
        // Just opening the two sections resets both to their defaults.
        assertEquals(0, prefs.getInt("emoji", -1));
        assertEquals("com.ixlefen.android.keyboard", prefs.getString("EmojiPackage", null));
        assertEquals(true, prefs.getBoolean("default", false));
        assertEquals("default", prefs.getString("font", null));
        assertEquals("com.ixlefen.android.keyboard", prefs.getString("FontPackage", null));
    }

    @Test
    public void wallpapersFillTwoColumnsAndStartInstalledApp() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(3, "wallpaper")).setup().get();
        GridView grid = grid(screen);
        assertEquals(2, grid.getNumColumns());
        float padding = 4 * screen.getResources().getDisplayMetrics().density;
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        // Two columns with three paddings of 4 dp: a width of 720 at density 2 gives (720 − 24) /
        // 2 = 348.
        assertEquals((int) ((width - padding * 3) / 2), grid.getColumnWidth());
        tap(grid, 0);
        String first = nextStarted();
        assertTrue(first.startsWith("market://details?id=com.wallpaper."));
        // The wallpaper app's package follows the '=' of the store link.
        String pkg = first.substring(first.indexOf('=') + 1);

        ComponentName app = installPack("com.icestonekeyboardtheme.WALLP", pkg);
        // with no launcher activity the installed app's tile starts nothing
        grid = grid(Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(3, "wallpaper")).setup().get());
        for (int position = 0; position < grid.getCount(); position++) {
            tap(grid, position);
        }
        // Drains every started intent; exactly one tile, the installed app's, started nothing.
        int opened = 0;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            opened++;
        }
        assertEquals(grid.getCount() - 1, opened);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // With a launcher filter, the same app now has an activity to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);
        screen = Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(3, "wallpaper")).setup().get();
        grid = grid(screen);
        int launched = 0;
        for (int position = 0; position < grid.getCount(); position++) {
            tap(grid, position);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only the installed app's tile starts its component; every other tile opens a
            // wallpaper store link.
            if (app.equals(started.getComponent())) {
                launched++;
            } else {
                assertTrue(started.getDataString().startsWith("market://details?id=com.wallpaper."));
            }
        }
        assertEquals(1, launched);
    }

    @Test
    public void feedItemMissingAKeyLeavesTheGridAsItWas() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // The single feed item lacks keys the wallpaper screen reads, so the grid stays empty
            // and the progress layout stays visible.
            byte[] body = "{\"result\":[{\"theme_name\":\"Beach\",\"full_image_url\":\"x/y.png\"}]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        System.setProperty(HttpRequester.BASE_PROPERTY, "http://127.0.0.1:" + broken.getAddress().getPort());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, AppScreensTest.main(3, "wallpaper")).setup().get();
        // Real time lets the request thread finish, then looper time lets the posted reply be
        // handled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((GridView) screen.findViewById(R.id.gridView1)).getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressLay).getVisibility());
        broken.stop(0);
    }

    @Test
    public void fontUtilsNumbersThemePacksAndRereadsInstalledPacks() {
        Application app = RuntimeEnvironment.getApplication();
        installPack("com.themstyle.EMOJI_ANDROID_KEYBOARD", "com.keyboardtheme.first");
        FontUtils.initialize(app);
        // The first pack answering the theme action is numbered 301.
        assertEquals(Integer.valueOf(301), FontUtils.themeIndexes.get("com.keyboardtheme.first"));
        installPack("com.themstyle.EMOJI_ANDROID_KEYBOARD", "com.keyboardtheme.second");
        FontUtils.onThemeChange(app);
        // Reinitialising numbers from scratch, so the map holds exactly 301 and 302 for the two
        // packs.
        assertEquals(new HashSet<>(Arrays.asList(301, 302)), new HashSet<>(FontUtils.themeIndexes.values()));
        assertEquals(2, FontUtils.themeIndexes.size());
        installPack("com.fontstyle.EMOJI_ANDROID_KEYBOARD", "com.fontstyle.bold");
        FontUtils.onFontChange(app);
        // onFontChange rereads the font packages, which now include the new one.
        assertTrue(FontUtils.installedFontPackages.contains("com.fontstyle.bold"));
    }
}
