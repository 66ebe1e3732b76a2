/*
 * Builds a two-column grid of keyboard themes. Position 0 is a built-in default; it is followed by
 * each installed package that answers THEME_INTENT_ACTION and has both a keyboard_image drawable
 * and a theme_name string. Names, packages and preview drawables go into three parallel lists,
 * with the drawables in a static list. Tapping a cell stores its layout number and package in the
 * default SharedPreferences and reapplies the layout through KeyboardSettings. The adapter marks
 * the cell whose package matches the saved "EXTRA_PACKAGE".
 */
package com.ixlefen.android.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the default keyboard theme and the installed theme packages.
 */
public class ThemeFragment2 extends android.support.v4.a.l {

    private static String THEME_INTENT_ACTION = "com.themstyle.EMOJI_ANDROID_KEYBOARD";
    /**
     * Static, so its contents are whatever the most recent view setup of any instance put there.
     */
    public static ArrayList<Drawable> themeDrawables = new ArrayList<Drawable>();
    ThemeAdapter adapter;
    private GridView gridView;
    private int gridColumns = 1;
    public static int selectedTheme = 0;

    ArrayList<String> themePackages = new ArrayList<String>();
    ArrayList<String> themeNames = new ArrayList<String>();

    SharedPreferences prefs;
    KeyboardSettings keyboardManager;


    public static ThemeFragment2 newInstance() {
        return new ThemeFragment2();
    }

    private int selectedIndex = 0;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_1, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);


        prefs = PreferenceManager.getDefaultSharedPreferences(h());
        keyboardManager = KeyboardSettings.getInstance();
        gridView = view.findViewById(R.id.gridView1);
        AdView admobView = view.findViewById(R.id.adView3);
        com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a()
                .a();
        admobView.a(adRequest);



        Intent launchIntent = new Intent(
                THEME_INTENT_ACTION);


        PackageManager pm = h().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(launchIntent, 0);

        // The lists are cleared first so that a repeated view setup does not append duplicates.
        // The default entry is added next, making position 0 the built-in theme with the app's own
        // package.
        themeNames.clear();
        themePackages.clear();
        themeDrawables.clear();

        themeNames.add("Default");
        themePackages.add(h().getPackageName());
        Resources resources = i();
        themeDrawables.add(resources
                .getDrawable(R.drawable.default_keyboard));

        // read preview image and name from each installed theme package
        for (ResolveInfo info : list) {
            ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
            String packageName = applicationInfo.packageName;
            // Both resource lookups must succeed before anything is added. A missing name makes
            // getIdentifier return 0, loading id 0 throws Resources.NotFoundException, and the
            // package is skipped, which keeps the three lists aligned.
            try {

                Resources themeResources = h().getPackageManager()
                        .getResourcesForApplication(applicationInfo);
                int thumbnailId = themeResources.getIdentifier(
                        "keyboard_image", "drawable", packageName);
                Drawable thumbnail = themeResources.getDrawable(thumbnailId);

                int labelId = themeResources.getIdentifier("theme_name",
                        "string", packageName);
                String label = themeResources.getString(labelId);

                themeDrawables.add(thumbnail);
                themePackages.add(packageName);
                themeNames.add(label);
                // On the first setup adapter is still null. On a later setup, this notifies the
                // adapter left from the earlier one.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }


            } catch (Exception e) {

                continue;
            }

        }

        // A new adapter is attached only after the loop, so the grid starts out with the complete
        // list.
        adapter = new ThemeAdapter(h());
        gridView.setAdapter(adapter);
        gridView.setNumColumns(2);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                selectedIndex = position;
                applyTheme(selectedIndex);

            }
        });

    }

    protected void applyTheme(int position) {

        try {
            // The success toast is shown before anything is written, so it still appears when a
            // later step throws and the error toast follows.
            Toast.makeText(h(), "Keyboard theme set successfuly",
                    Toast.LENGTH_SHORT).show();

            FontUtils.onThemeChange(h());
            SharedPreferences.Editor editor = prefs.edit();
            // Example: position 0 writes layout "0", the app's package and themeNumber 0. Position
            // 2 writes layout "302" and the package at index 2, and leaves themeNumber unchanged.
            if (position == 0) {
                editor.putString("pref_keyboard_layout", "" + position);
                editor.putString("EXTRA_PACKAGE", "com.ixlefen.android.keyboard");
                editor.putInt("themeNumber", position);
            } else {
                // installed theme packages use layout numbers offset by 300
                editor.putString("pref_keyboard_layout", "" + (position + 300));
                editor.putString("EXTRA_PACKAGE", themePackages.get(position));
            }
            editor.commit();
            adapter.notifyDataSetChanged();
            // The value just committed is read back and parsed; for example, "302" becomes 302
            // before it is passed to applyLayout.
            KeyboardSettings.getInstance().applyLayout(Integer.parseInt(prefs.getString(
                    "pref_keyboard_layout", "0")), true);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(h(), "Please reopen/refresh this screen",
                    Toast.LENGTH_LONG).show();
        }
    }

    public class ThemeAdapter extends BaseAdapter {

        public ThemeAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // Counts themeNames, which always includes the default entry, so the grid has at least
            // one cell.
            return themeNames.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThemeViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) h()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new cell is inflated and its holder cached in the tag only when there is no
            // recycled view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item, null);
                holder = new ThemeViewHolder();
                holder.thumbnail = convertView
                        .findViewById(R.id.ImageView01);
                holder.checkMark = convertView
                        .findViewById(R.id.imageView2);
                holder.label = convertView
                        .findViewById(R.id.TextView01);

                convertView.setTag(holder);
            } else {
                holder = (ThemeViewHolder) convertView.getTag();
            }

            // Any exception while binding is swallowed, leaving the cell with whatever a recycled
            // view last showed.
            try {

                // The name is set but the label is hidden, so each cell shows only its preview
                // drawable.
                holder.label.setVisibility(View.GONE);

                holder.label.setText(themeNames.get(position));
                holder.thumbnail.setBackgroundDrawable(themeDrawables
                        .get(position));

                // The saved EXTRA_PACKAGE is compared ignoring case. With nothing saved, it
                // defaults to the app's own package, which is stored at position 0, so the default
                // cell is marked.
                if (prefs.getString("EXTRA_PACKAGE", h()
                        .getPackageName()).equalsIgnoreCase(themePackages.get(position))) {
                    holder.checkMark.setVisibility(View.VISIBLE);
                } else {
                    holder.checkMark.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {

            }

            return convertView;
        }

        private class ThemeViewHolder {
            ImageView thumbnail, checkMark;
            TextView label;
        }
    }

    @Override
    public void p() {
        super.p();
    }

    @Override
    public void q() {

        super.q();

    }
}
