/*
 * Shows a grid of keyboard fonts listed by a remote JSON endpoint and marks the selected one.
 * Tapping a font applies it if its package is installed and opens its store page if not.
 * loadFontPackages fills FontUtils.installedFontPackages with the packages that answer
 * fontIntentAction, and resets the saved font to the built-in default when the saved package is
 * not among them. The font choice is kept in the default SharedPreferences under "default",
 * "font_pos", "font" and "FontPackage". The adapter reads these keys to place the check mark, and
 * KeyboardSettings.applyLayout runs after each change. A separate image toggles the soft keyboard,
 * sometimes routing through interstitialAd first.
 */
package com.ixlefen.android.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.network.HttpRequester;
import com.network.ResponseCallback;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the keyboard fonts offered by the server and marks the one in use.
 */
public class FontFragment extends android.support.v4.a.l {

    /**
     * Holds the last tapped grid position. The click listener writes it and then uses it in the
     * same call to index the lists.
     */
    private int selectedPosition;


    /**
     * themeImageUrls, themeNames and themePackages are parallel lists refilled by the response
     * callback. The adapter takes its count from themeImageUrls and indexes the other two lists
     * with the same position.
     */
    private ArrayList<String> themeImageUrls = new ArrayList<String>();

    FontAdapter adapter;

    HttpRequester http;
    public static int fontCount = 0;
    private GridView gridView;

    private int gridColumns = 6;

    private static String fontIntentAction = "com.fontstyle.EMOJI_ANDROID_KEYBOARD";

    private ArrayList<String> themeNames = new ArrayList<String>();
    private ArrayList<String> themePackages = new ArrayList<String>();

    KeyboardSettings keyboardManager;
    SharedPreferences prefs;
    private LinearLayout progressLayout;

    private com.google.android.gms.ads.f interstitialAd;


    private ImageView adToggleImage;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_font, container,
                false);


        // loadFontPackages assigns prefs itself, so this call does not depend on prefs already
        // being set. While adapter is still null, its final notify step is skipped.
        loadFontPackages(h());
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {

        super.a(view, savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(h());
        keyboardManager = KeyboardSettings.getInstance();
        gridView = view.findViewById(R.id.gridView1);
        adToggleImage = view.findViewById(R.id.imageView1);
        AdView admobView = view.findViewById(R.id.adView3);

        com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a()
                .a();
        admobView.a(adRequest);
        progressLayout = view.findViewById(R.id.progresslay);


        adapter = new FontAdapter();
        gridView.setAdapter(adapter);

        // Called again here after the adapter exists, so the grid is notified once the
        // installed-package list has been rebuilt.
        loadFontPackages(h());


        http = new HttpRequester();

        interstitialAd = new com.google.android.gms.ads.f(h());
        interstitialAd.a(a(R.string.intertitials));
        interstitialAd.a(adRequest);


        // Of the overridden callbacks, only c() adds behaviour: it calls toggleKeyboard and then
        // hands a new request to interstitialAd. The others only call super.
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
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
                super.c();
                FontFragment.this.toggleKeyboard();
                // load the next interstitial right away
                com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a()
                        .a();
                interstitialAd.a(adRequest);
            }

            @Override
            public void a(int i) {
                super.a(i);
            }

            @Override
            public void d() {
                super.d();

            }
        });


        adToggleImage.setOnClickListener(new View.OnClickListener(

        ) {
            @Override
            public void onClick(View v) {

                // the interstitial is only offered on every few taps
                if (prefs.getInt("fontAd_white", 2) == 3) {

                    // Counter trace: with no stored value the default of 2 is read, so the first
                    // tap stores 3 and toggles the keyboard. The second tap sees 3, resets the
                    // counter to 0 and takes this branch. After that the counter goes 0, 1, 2, 3
                    // over three taps, so every fourth tap reaches this branch.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("fontAd_white", 0);
                    editor.commit();
                    // When the check on interstitialAd fails, the keyboard is toggled directly so
                    // the tap still has its effect.
                    if (interstitialAd.a()) {
                        interstitialAd.b();
                    } else {
                        toggleKeyboard();
                    }

                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("fontAd_white", prefs.getInt("fontAd_white", 2) + 1);
                    editor.commit();
                    toggleKeyboard();
                }
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                // FontUtils.onFontChange runs on every tap before any branch is chosen, including
                // taps that only open the store.
                FontUtils.onFontChange(h());


                selectedPosition = position;

                // Position 0 is always treated as the built-in font, whatever the server listed
                // first. This branch writes the app's own package and sets "default" to true, but
                // leaves "fontset" untouched.
                if (position == 0) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("default", true);
                    editor.putInt("font_pos", selectedPosition);
                    editor.putString(
                            "font",
                            "default");

                    editor.putString(
                            "FontPackage",
                            "com.ixlefen.android.keyboard"
                    );
                    editor.commit();


                    adapter.notifyDataSetChanged();

                    // The layout number is read back from "pref_keyboard_layout" and parsed, with
                    // a missing value becoming 0. A non-numeric stored value would make parseInt
                    // throw NumberFormatException.
                    KeyboardSettings.getInstance().applyLayout(Integer.parseInt(prefs.getString(
                            "pref_keyboard_layout", "0")), true);


                } else if (FontUtils.installedFontPackages.contains(themePackages.get(selectedPosition))) {
                    // A font is applied only if loadFontPackages found its package. The saved
                    // "font" name is what the adapter later compares to mark the cell, and
                    // "fontset" is reset to false in this branch only.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("default", false);
                    editor.putInt("font_pos", selectedPosition);
                    editor.putString(
                            "font",
                            themeNames.get(position));

                    editor.putString(
                            "FontPackage",
                            themePackages.get(position)
                    );
                    editor.putBoolean(
                            "fontset",
                            false
                    );
                    editor.commit();
                    adapter.notifyDataSetChanged();
                    KeyboardSettings.getInstance().applyLayout(Integer.parseInt(prefs.getString(
                            "pref_keyboard_layout", "0")), true);


                } else {
                    // font not installed: open its store page
                    String appPackageName = themePackages.get(selectedPosition);
                    // Uses the same store fallback as above: the market: URI first, then the web
                    // URL on ActivityNotFoundException.
                    try {
                        a(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        a( new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + appPackageName)));
                    }

                }
            }
        });


        try {

            // The progress layout is hidden only after a successfully parsed response. It stays
            // visible after a parse error or a failed request.
            http.request(h(), "GET", "http://api.themes.example/get.php?Action=get_theme&include_category=42",
                    new ResponseCallback() {

                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    JSONArray themeArray = new JSONObject(response).getJSONArray("result");
                                    if (themeArray != null) {
                                        // Clearing first makes a repeated response replace the
                                        // lists rather than append to them. Each entry's three
                                        // strings are read before its first add completes, so a
                                        // missing key leaves the lists aligned.
                                        themeImageUrls.clear();
                                        themePackages.clear();
                                        themeNames.clear();

                                        for (int i = 0; i < themeArray.length(); i++) {
                                            String name = themeArray.getJSONObject(i).getString("theme_name");
                                            String image = themeArray.getJSONObject(i).getString("full_image_url");
                                            themePackages.add(themeArray.getJSONObject(i).getString("url"));
                                            themeNames.add(name);
                                            themeImageUrls.add(image);
                                        }
                                        progressLayout.setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();

                                    }
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(boolean isError) {

                            // The toast is shown only while h() returns non-null.
                            if (h() != null)
                                Toast.makeText(h(), "Please check internet connection",
                                    Toast.LENGTH_LONG).show();

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    // Collects installed font packages and falls back to the default font if the saved one is gone.
    private void loadFontPackages(Context context) {
        try {


            prefs = PreferenceManager.getDefaultSharedPreferences(context);


            // The shared static field gets a fresh list object, so any reference taken to the
            // previous list keeps its old contents. The new list is then filled from the package
            // query.
            FontUtils.installedFontPackages = new ArrayList<String>();
            FontUtils.installedFontPackages.clear();
            Intent launchIntent = new Intent(
                    fontIntentAction);

            PackageManager pm = context.getPackageManager();
            // Each activity that resolves fontIntentAction contributes its package. A package with
            // several such activities appears more than once, which the contains() checks
            // tolerate.
            for (ResolveInfo info : pm.queryIntentActivities(launchIntent, 0)) {
                String packageName = info.activityInfo.applicationInfo.packageName;

                FontUtils.installedFontPackages.add(packageName);
            }
            // The saved package defaults to the app's own package. If that package does not itself
            // answer fontIntentAction, this branch also runs for users already on the default font
            // and rewrites the same values.
            if (!FontUtils.installedFontPackages.contains(prefs
                    .getString("FontPackage", "com.ixlefen.android.keyboard"))) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("default", true);
                editor.putInt("font_pos", 0);
                editor.putString(
                        "font",
                        "default");

                editor.putString(
                        "FontPackage",
                        "com.ixlefen.android.keyboard"
                );
                editor.commit();
            }

        } catch (Exception e) {
            // Any exception during the query falls back to the same built-in default as a missing
            // package.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("default", true);
            editor.putInt("font_pos", 0);
            editor.putString(
                    "font",
                    "default");

            editor.putString(
                    "FontPackage",
                    "com.ixlefen.android.keyboard"
            );
            editor.commit();

        }
        // adapter is still null if this runs before the view setup creates it, so the notify is
        // skipped then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    public static FontFragment newInstance() {
        return new FontFragment();
    }

    public class FontAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        PackageManager packageManager = null;

        public FontAdapter() {

            // Both services are fetched from h() in the constructor, so the adapter must be
            // created while h() returns non-null.
            packageManager = h().getPackageManager();
            inflater = (LayoutInflater) h().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);


        }

        @Override
        public int getCount() {
            // Counts image URLs; the names list used below has the same length because both are
            // filled in one loop.
            return themeImageUrls.size();

        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View currentView = null;
            FontViewHolder viewHolder = null;


            // A new cell and its holder are built only when there is no recycled view; otherwise
            // the holder stored in the recycled view's tag is reused.
            if (convertView == null) {

                currentView = inflater.inflate(R.layout.font_item, parent,
                        false);

                viewHolder = new FontViewHolder();

                viewHolder.previewImage = currentView
                        .findViewById(R.id.imageView2);
                viewHolder.checkMark = currentView
                        .findViewById(R.id.imageView1);


                viewHolder.itemLayout = currentView
                        .findViewById(R.id.mainLay);

                currentView.setTag(viewHolder);
            } else {
                currentView = convertView;
                viewHolder = (FontViewHolder) currentView.getTag();

            }


            com.c.a.t.a(h()).a("http://" + themeImageUrls.get(position)).a(viewHolder.previewImage);


            // Check-mark rule: position 0 is marked while "default" is true, and any cell is
            // marked when the saved "font" equals its name ignoring case. For example, a saved
            // "Serif" marks a cell named "serif". With nothing saved, "default" reads as true, so
            // the first cell is marked.
            if (position == 0 && prefs.getBoolean("default", true)) {
                viewHolder.checkMark.setVisibility(View.VISIBLE);
            } else if (prefs.getString("font", "default").equalsIgnoreCase(
                    themeNames.get(position))) {
                viewHolder.checkMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkMark.setVisibility(View.INVISIBLE);
            }

            return currentView;
        }

        private class FontViewHolder {
            ImageView previewImage, checkMark;
            RelativeLayout itemLayout;
        }
    }

    /**
     * Toggles the soft input with SHOW_FORCED. Any exception, including a null from h(), is
     * swallowed.
     */
    public void toggleKeyboard() {
        try {
            InputMethodManager imeManager = (InputMethodManager) h()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
        }

    }


    @Override
    public void q() {
        super.q();

        // hide the soft keyboard when leaving the screen
        try {
            // Hiding needs the window token of the focused view, so nothing happens when no view
            // has focus.
            View view = h().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) h()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }
}
