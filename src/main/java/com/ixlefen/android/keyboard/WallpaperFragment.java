/*
 * Shows wallpaper entries for category 30, requested with random=yes, in a two-column grid whose
 * cell size comes from the screen width. On a tap it builds a launch intent for an installed
 * package, or a store-listing intent for one that is not installed. a(View, Bundle) records which
 * packages answer wallpaperAction, sizes the grid through configureGrid, attaches WallpaperAdapter
 * and the click listener, then sends the GET. The callback refills three parallel lists; the
 * adapter counts packageNames and binds imageUrls by position into cells of itemWidth by
 * itemHeight pixels. configureGrid must run before any bind, since the adapter reads those two
 * fields.
 */
package com.ixlefen.android.keyboard;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.a.l;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.c.a.t;
import com.network.HttpRequester;
import com.network.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperFragment extends l {

	private GridView gridView;

	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<String> themeNames = new ArrayList<String>();
	/**
	 * Filled from each entry's url field and used as a package name, both for the installed check
	 * and for the store link; the adapter's count comes from this list.
	 */
	private ArrayList<String> packageNames = new ArrayList<String>();
	WallpaperAdapter adapter;
	private static String wallpaperAction = "com.icestonekeyboardtheme.WALLP";
	private LinearLayout progressLayout;
	/**
	 * Pixel size of one grid cell, set by configureGrid and applied to every bound image.
	 */
	private int itemHeight;
	private int itemWidth;
	HttpRequester requester;
	ProgressDialog loadingDialog;
	SharedPreferences prefs;
	/**
	 * Replaced with a fresh list on each loadInstalledPackages call rather than cleared.
	 */
	ArrayList<String> installedPackages;
	@Override
	public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_emoji, container, false);
	}

	@Override
	public void a(final View view, final Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		loadingDialog = new ProgressDialog(h());
		loadingDialog.setMessage("Set Wallpepar!!!...");
		loadingDialog.setCancelable(false);
		loadInstalledPackages();
		prefs = PreferenceManager.getDefaultSharedPreferences(h());
		gridView = view.findViewById(R.id.gridView1);
		gridView.setNumColumns(2);
		// Runs before setAdapter, so itemWidth and itemHeight hold real sizes before any cell is
		// bound.
		configureGrid();
		progressLayout = view.findViewById(R.id.progressLay);
		adapter = new WallpaperAdapter(h());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

				// Any of the three tests sends the tap to the store branch: no list, an empty
				// list, or a list without this entry's package.
				if (installedPackages == null || installedPackages.size() <= 0 || (!installedPackages.contains(packageNames
						.get(position)))) {
					String pkg_name = "";
					Intent intent = null;
					pkg_name = packageNames.get(position);
					try {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Uri.encode(pkg_name)));
						a(intent);
					} catch (ActivityNotFoundException anfe) {
						// Used when the market link throws ActivityNotFoundException; the same
						// encoded package name goes into the https store page.
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
								+ Uri.encode(pkg_name)));
						a(intent);
					}
				} else {
					// Installed packages are started through their launch intent, taken from the
					// package manager. One with no launch intent is not started.
					Intent launchIntent = h().getPackageManager().getLaunchIntentForPackage(packageNames.get(position));
					if (launchIntent != null)
						a(launchIntent);
				}
			}
		});
		requester = new HttpRequester();
		try {
			requester
					.request(
							h(),
							"GET",
							"https://api.keyboard-themes.example/get.php?Action=get_theme&include_category=30&random=yes",
							new ResponseCallback() {
								@Override
								public void onResponse(String response) {
									if (response != null) {
										try {
											JSONObject mainObj = new JSONObject(response);
											JSONArray mainArray = mainObj.getJSONArray("result");
											if (mainArray != null) {
												// Clearing before the loop makes a repeated response
												// replace the grid's contents instead of appending.
												imageUrls.clear();
												packageNames.clear();
												themeNames.clear();
												for (int index = 0; index < mainArray.length(); index++) {
													themeNames.add(mainArray.getJSONObject(index).getString("theme_name"));
													imageUrls.add(mainArray.getJSONObject(index).getString("full_image_url"));
													packageNames.add(mainArray.getJSONObject(index).getString("url"));
												}
												// Reached only when every entry parsed; a
												// JSONException leaves the progress layout visible
												// and the adapter un-notified.
												progressLayout.setVisibility(View.GONE);
												adapter.notifyDataSetChanged();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (NullPointerException e1) {
											e1.printStackTrace();
										}

									}
								}

								@Override
								public void onFailure(boolean cancelledByUser) {
									// The failure toast is skipped when h() returns null.
									if (h() != null)
										Toast.makeText(h(), "Please check internet connection", Toast.LENGTH_LONG).show();
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class WallpaperAdapter extends BaseAdapter {
		public WallpaperAdapter(Context c) {
		}

		@Override
		public int getCount() {

			return packageNames.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns a boxed 0 and carries no data; binding uses the position alone.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			WallpaperHolder holder;
			// An exception while getting the inflater or building the holder returns view as it
			// stands, so that row is left unbound.
			try {
				LayoutInflater inflater = (LayoutInflater) h().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				if (view != null) {
					holder = (WallpaperHolder) view.getTag();
				} else {
					view = inflater.inflate(R.layout.wallpaper_item, null);
					holder = new WallpaperHolder();
					holder.image = view.findViewById(R.id.imageView1);
					holder.container = view.findViewById(R.id.mainLay);
					holder.overlay = view.findViewById(R.id.imageView2);
					holder.image.setDrawingCacheEnabled(true);
					view.setTag(holder);
				}
			} catch (Exception e) {
				return view;
			}
			try {

				// The cell size is set on each bind; a recycled row keeps it, but resetting covers
				// any row inflated with other params.
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
				t.a(h()).a("http://" + imageUrls.get(position))
						.a(R.drawable.image_full_).a(holder.image);
			} catch (Exception e) {
			}
			return view;

		}

		private class WallpaperHolder {

			ImageView image;
			ImageView overlay;
			RelativeLayout container;

		}

	}

	public static WallpaperFragment newInstance() {
		return new WallpaperFragment();
	}

	@Override
	public void p() {
		super.p();
	}

	@Override
	public void q() {
		super.q();
	}

	// Collects the packages of installed apps that answer the wallpaper action
	private void loadInstalledPackages() {
		// Any exception from the query is swallowed, leaving the list empty or partly filled; with
		// an empty list every tap takes the store branch.
		try {
			installedPackages = new ArrayList<String>();
			Intent intent = new Intent(wallpaperAction);
			PackageManager pkManager = h().getPackageManager();
			List<ResolveInfo> appList = pkManager
					.queryIntentActivities(intent, 0);
			String pkg_name = "";
			for (ResolveInfo resolveInfo : appList) {
				pkg_name = resolveInfo.activityInfo.applicationInfo.packageName;
				installedPackages.add(pkg_name);
			}
		} catch (Exception e) {
		}
	}

	// Two columns with 4dp spacing; item height keeps a 1080x1920 aspect ratio
	private void configureGrid() {
		final Resources resources = i();
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				4.0f, resources.getDisplayMetrics());
		// padding * 3 covers the left padding, the gap between columns and the right padding; with
		// a 1080px screen and 4dp at 8px, itemWidth = (1080 - 24) / 2 = 528.
		itemWidth = (int) ((getScreenWidth() - (padding * 3)) / 2);

		// Each integer division truncates: 528 * 100 / 1080 = 48, then 48 * 1920 / 100 = 921, a
		// little under the 938 an exact 1920/1080 ratio gives.
		itemHeight = (((itemWidth * 100) / 1080) * 1920) / 100;

		gridView.setNumColumns(2);
		gridView.setColumnWidth(itemWidth);
		// NO_STRETCH keeps each column at itemWidth, so cell widths match the heights computed
		// above.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}

	/**
	 * Returns the default display's width in pixels; where getSize throws NoSuchMethodError, the
	 * deprecated getWidth and getHeight fill the point instead. Only x is returned.
	 */
	@SuppressWarnings("deprecation")
	public int getScreenWidth() {
		final WindowManager wm = (WindowManager) h().getSystemService(
				Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point.x;
	}
}
