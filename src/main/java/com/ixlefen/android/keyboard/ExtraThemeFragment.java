/*
 * Shows a grid of themes fetched from a remote JSON endpoint, each with a label and a remote
 * preview image, and sends a tapped theme to the store page of its package. The view setup method
 * builds the adapter, passes an ad request to the banner view, sets the click listener and starts
 * an HTTP GET. The response callback refills three parallel lists (labels, image URLs and
 * packages) and notifies the adapter. ExtraThemeAdapter and the click listener both read those
 * lists by grid position, so the lists must stay the same length and index-aligned. If the request
 * fails, a toast asks the user to check the connection.
 */
package com.ixlefen.android.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import com.network.HttpRequester;
import com.network.ResponseCallback;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists downloadable keyboard themes from the server; tapping one opens its store page.
 */
public class ExtraThemeFragment extends android.support.v4.a.l {

    private static String EXTRA_INTENT_ACTION = "com.themstyle.EMOJI_ANDROID_KEYBOARD";

    public static ArrayList<Drawable> extraDrawables = new ArrayList<Drawable>();

    ExtraThemeAdapter extraAdapter;
    private GridView gridView;
    SharedPreferences prefs;

    HttpRequester http;

    ArrayList<String> themeNames = new ArrayList<String>();
    /**
     * The response callback fills these lists together, so index i in each one describes the same
     * server entry. The adapter reads labels and image URLs by position, and the click listener
     * reads packages by the same position.
     */
    private ArrayList<String> themeImageUrls = new ArrayList<String>();
    private ArrayList<String> themeLabels = new ArrayList<String>();
    private ArrayList<String> themePackages = new ArrayList<String>();

    public static ExtraThemeFragment newInstance() {
        return new ExtraThemeFragment();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // Only inflates the layout; the grid, adapter and request are all set up in the view
        // method below.
        return inflater.inflate(R.layout.fragment_2, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {

        super.a(view, savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(h());
        http = new HttpRequester();

        gridView = view.findViewById(R.id.gridView1);

        // The adapter holds no data of its own and reads the fragment's lists. It can therefore be
        // attached before any data arrives, and the grid shows zero cells until the response is
        // parsed.
        extraAdapter = new ExtraThemeAdapter(h());
        gridView.setAdapter(extraAdapter);


        AdView admobView = view.findViewById(R.id.adView3);
        com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a()
                .a();
        admobView.a(adRequest);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {

                try {
                    // The grid position indexes themePackages directly, which lines up with the
                    // label shown in that cell. Any other exception is swallowed by the outer
                    // catch, so a failed tap simply does nothing.
                    String appPackageName = themePackages.get(position);

                    // The market: scheme is tried first. If no activity handles it,
                    // ActivityNotFoundException is thrown and the same package id is opened
                    // through the web store URL instead.
                    try {
                        a(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {

                        a(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + appPackageName)));
                    }
                } catch (Exception ex) {

                }

            }
        });
        if (http != null) {
            http = new HttpRequester();
        }
        try {

            // The outer try covers only failures while issuing the request. Parse errors in the
            // body are handled inside onResponse.
            http.request(h(), "GET", "http://api.themes.example/get.php?Action=get_theme&include_category=5",
                    new ResponseCallback() {

                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    // Expects an object whose "result" array holds one object per
                                    // theme. A missing key or a non-JSON body raises
                                    // JSONException, which is printed, and the lists keep their
                                    // old contents.
                                    JSONArray themeArray = new JSONObject(response).getJSONArray("result");
                                    if (themeArray != null) {
                                        // The lists are cleared before the loop, so a second
                                        // response replaces the grid contents instead of appending
                                        // to them.
                                        themeImageUrls.clear();
                                        themePackages.clear();
                                        themeLabels.clear();

                                        for (int i = 0; i < themeArray.length(); i++) {
                                            // For each entry, all three strings are read before
                                            // the add on that entry completes. An entry missing
                                            // any key therefore throws before anything is added,
                                            // and the lists stay aligned.
                                            String name = themeArray.getJSONObject(i).getString("theme_name");
                                            String image = themeArray.getJSONObject(i).getString("full_image_url");
                                            themePackages.add(themeArray.getJSONObject(i).getString("url"));
                                            themeLabels.add(name);
                                            themeImageUrls.add(image);
                                        }
                                        // The adapter is notified once after the whole loop, so
                                        // the grid redraws with the complete list rather than once
                                        // per entry.
                                        extraAdapter.notifyDataSetChanged();

                                    }
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                } catch (NullPointerException e) {

                                }
                            }
                        }

                        @Override
                        public void onFailure(boolean isError) {

                            // The toast is shown only when h() returns non-null; otherwise the
                            // failure is dropped silently.
                            if (h() != null)
                                Toast.makeText(h(), "Please check internet connection",
                                    Toast.LENGTH_LONG).show();

                        }
                    });
        } catch (Exception ex) {

        }

    }


    public class ExtraThemeAdapter extends BaseAdapter {


        public ExtraThemeAdapter(Context context) {

        }

        @Override
        public int getCount() {
            // The count comes from themeLabels; getView reads themeImageUrls at the same index,
            // which relies on both lists being filled together.
            return themeLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExtraThemeViewHolder holder;

            LayoutInflater inflater = (LayoutInflater) h()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Cells are recycled. A new view is inflated and its child views cached in a holder
            // tag only when convertView is null; otherwise the holder stored on the recycled view
            // is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_extra, null);
                holder = new ExtraThemeViewHolder();
                holder.thumbnail = convertView
                        .findViewById(R.id.ImageView01);
                holder.checkMark = convertView
                        .findViewById(R.id.imageView2);
                holder.label = convertView
                        .findViewById(R.id.TextView01);

                convertView.setTag(holder);
            } else {
                holder = (ExtraThemeViewHolder) convertView.getTag();
            }

            holder.label.setText(themeLabels.get(position));
            holder.label.setVisibility(View.VISIBLE);


            // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);


            com.c.a.t.a(h()).a("http://" + themeImageUrls.get(position))
                    .a(R.drawable.place_holder).a(holder.thumbnail);


            return convertView;
        }

        private class ExtraThemeViewHolder {
            ImageView thumbnail, checkMark;
            TextView label;
        }
    }
}
