/*
 * Keeps static lists of installed packs, found by asking the PackageManager which activities
 * answer a pack action. initialize and onThemeChange rebuild the theme numbers, and onFontChange
 * rereads the font packages. Callers read the public fields directly after these calls.
 */
package com.ixlefen.android.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Installed theme, emoji and font packs. Theme packs are numbered as ThemeFragment2 lists them:
 * Default is 0, the packs follow it at 300 + their position.
 */
public class FontUtils {
    public static ArrayList<String> emojiPackages = new ArrayList<String>();
    public static ArrayList<String> installedFontPackages = new ArrayList<String>();
    public static HashMap<String, Integer> themeIndexes = new HashMap<String, Integer>();

    public static void initialize(Context context) {
        // A fresh map rather than a cleared one, so uninstalled packs drop out and numbering
        // restarts: packs returned as A then B get 301 and 302.
        themeIndexes = new HashMap<String, Integer>();
        int position = 1;
        for (String pkg : query(context, "com.themstyle.EMOJI_ANDROID_KEYBOARD")) {
            themeIndexes.put(pkg, 300 + position++);
        }
    }

    public static void onThemeChange(Context context) {
        initialize(context);
    }

    public static void onFontChange(Context context) {
        installedFontPackages = query(context, "com.fontstyle.EMOJI_ANDROID_KEYBOARD");
    }

    private static ArrayList<String> query(Context context, String action) {
        ArrayList<String> packages = new ArrayList<String>();
        // Flags 0 applies no extra filtering; there is one entry per matching activity, in the
        // order the PackageManager returns them.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(new Intent(action), 0);
        for (ResolveInfo info : list) {
            packages.add(info.activityInfo.applicationInfo.packageName);
        }
        return packages;
    }
}
