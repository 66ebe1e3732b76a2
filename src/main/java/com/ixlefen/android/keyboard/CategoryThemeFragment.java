/*
 * Shows a grid of keyboard themes read from a JSON endpoint for category 43. On a tap it either
 * applies the theme, when its package is installed, or builds a store-listing intent for it.
 * a(View, Bundle) first records which packages answer keyboardAction, then wires the grid to
 * CategoryAdapter and sends the GET. The response callback refills three parallel lists and
 * notifies the adapter, which reads those lists directly by position. The installed check compares
 * package-name strings, so the server's url field must hold a package name for a theme to count as
 * installed.
 */
package com.ixlefen.android.keyboard;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.a.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.t;
import com.google.android.gms.ads.AdView;
import com.network.HttpRequester;
import com.network.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryThemeFragment extends l {

	public static int pageIndex = 0;
	/**
	 * Static, so every instance shares it; it holds the theme count from whichever instance last
	 * finished parsing a response, replaced rather than summed.
	 */
	static int itemCount = 0;
	CategoryAdapter adapter;

	/**
	 * imageUrls, themeNames and themePackages are filled in lockstep, so one index names the same
	 * theme in each. themePackages is used for the installed check and the store link.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<String> themeNames = new ArrayList<String>();
	private ArrayList<String> themePackages = new ArrayList<String>();
	/**
	 * Package names of apps with an activity for keyboardAction, filled by loadInstalledPackages;
	 * applyOrInstallTheme tests membership with contains, so a match needs exact string equality.
	 */
	ArrayList<String> installedPackages = new ArrayList<String>();
	HttpRequester requester;
	private GridView gridView;
	private LinearLayout progressLayout;
	SharedPreferences prefs;
	KeyboardSettings themeManager;
	public int selectedPosition;
	int index = 0;
	boolean loading = false;
	boolean started = false;
	private static String keyboardAction = "com.themstyle.EMOJI_ANDROID_KEYBOARD";
	private Handler handler;
	private Runnable hideRunnable;



	/**
	 * Removes pending hideRunnable posts from handler before super.r(); an exception from that
	 * removal is printed and swallowed, so super.r() is still reached.
	 */
	@Override
	public void r() {
		// Remove any pending callbacks
		try {
			handler.removeCallbacks(hideRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.r();
	}
	@Override
	public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category, container, false);

	}

	@Override
	public void a(final View view, final Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		// Runs before the click listener is attached, so installedPackages is filled before any
		// tap can reach applyOrInstallTheme.
		loadInstalledPackages();
		prefs = PreferenceManager.getDefaultSharedPreferences(h());
		requester = new HttpRequester();
		themeManager = KeyboardSettings.getInstance();
		progressLayout = view.findViewById(R.id.progressLay);
		AdView adView = view.findViewById(R.id.adView3);
		adView.a(new com.google.android.gms.ads.c.a().a());
		gridView = view.findViewById(R.id.gridView1);
		// The adapter keeps no copy of the data; its count comes from themeNames, so the grid
		// shows zero items until a response is parsed.
		adapter = new CategoryAdapter(h());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

				selectedPosition = position;

				applyOrInstallTheme(position);

			}
		});
		if (requester != null) {
			requester = new HttpRequester();
		}
		// This catch only sees exceptions thrown by the request call itself, which are printed;
		// whatever the requester reports through onFailure shows a toast instead.
		try {
			// The response must be a JSON object whose result array holds objects with theme_name,
			// full_image_url and url strings; a missing key throws JSONException.
			requester
					.request(
							h(),
							"GET",
							"https://api.keyboard-themes.example/get.php?Action=get_theme&include_category=43",
							new ResponseCallback() {
								@Override
								public void onResponse(String response) {
									// A null response is ignored, so the progress layout stays
									// visible and the grid stays empty.
									if (response != null) {
										try {
											JSONObject mainObj = new JSONObject(response);
											JSONArray mainArray = mainObj.getJSONArray("result");
											if (mainArray != null) {
												// Clearing all three first makes a repeated response
												// replace the lists instead of appending to them.
												imageUrls.clear();
												themePackages.clear();
												themeNames.clear();
												for (int index = 0; index < mainArray.length(); index++) {
													String name = mainArray.getJSONObject(index).getString("theme_name");
													String image = mainArray.getJSONObject(index).getString("full_image_url");
													// The url string is read inside add's argument,
													// before any list grows, so a missing key throws
													// while all three lists still have equal length.
													themePackages.add(mainArray.getJSONObject(index).getString("url"));
													themeNames.add(name);
													imageUrls.add(image);
												}
												itemCount = themeNames.size();
												// Reached only after every entry parsed; a
												// JSONException midway leaves the progress layout
												// showing and the adapter un-notified, with the
												// lists holding only the entries read before the
												// failing one.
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
									if (h() != null)
										Toast.makeText(h(), "Please check internet connection", Toast.LENGTH_LONG).show();
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Collects the packages of installed theme apps that answer the keyboard theme action
	private void loadInstalledPackages() {
		Intent intent = new Intent(keyboardAction);
		PackageManager pkManager = h().getPackageManager();
		List<ResolveInfo> appList = pkManager.queryIntentActivities(intent, 0);
		String pkg_name = "";
		installedPackages.clear();
		for (ResolveInfo resolveInfo : appList) {
			// One entry is added per resolved activity, so an app with two matching activities
			// appears twice; the contains check is unaffected by duplicates.
			pkg_name = resolveInfo.activityInfo.applicationInfo.packageName;
			try {

				installedPackages.add(pkg_name);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * position indexes themePackages; grid positions stop at themeNames.size() - 1, which is valid
	 * here because the lists are filled in lockstep.
	 */
	public void applyOrInstallTheme(int position) {
		if (installedPackages.contains(themePackages.get(position))) {
			try {
				// The success toast is queued before any work runs, so when a later step throws,
				// both this toast and the reopen toast are shown.
				Toast.makeText(h(), "Keyboard theme set successfuly", Toast.LENGTH_SHORT).show();
				FontUtils.initialize(h());
				Editor edit = prefs.edit();
				// The layout index is stored as text: an index of 5 is saved as "5" and parsed
				// back to 5 below, while themeNumber holds the same index as an int.
				edit.putString("pref_keyboard_layout", String.valueOf(FontUtils.themeIndexes.get(themePackages
						.get(position))));
				edit.putString("EXTRA_PACKAGE", themePackages
						.get(position));
				edit.putInt("themeNumber", FontUtils.themeIndexes.get(themePackages
						.get(position)));
				// commit is synchronous and comes after all three puts, so an exception from any
				// lookup above skips it and none of the values is saved.
				edit.commit();
				// The layout is read back from prefs; the default "0" applies only when the key is
				// absent.
				KeyboardSettings.getInstance().applyLayout(Integer.parseInt(prefs.getString("pref_keyboard_layout", "0")),
						true);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(h(), "Please reopen/refresh this screen", Toast.LENGTH_LONG).show();
			}
		} else {
			try {
				String pkg_name = themePackages.get(position);
				Intent intent = null;
				try {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Uri.encode(pkg_name)));
					a(intent);
				} catch (ActivityNotFoundException anfe) {
					// Used when a(intent) throws ActivityNotFoundException for the market link;
					// the same encoded package name goes into the https store page.
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + Uri.encode(pkg_name)));
					a(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class CategoryAdapter extends BaseAdapter {
		public CategoryAdapter(Context c) {
		}

		@Override
		public int getCount() {

			return themeNames.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			LayoutInflater inflater = (LayoutInflater) h().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				// Only a freshly inflated row gets a ViewHolder; a recycled convertView already
				// carries one in its tag, read back below on both paths.
				view = inflater.inflate(R.layout.grid_item_3, null);
				ViewHolder holder = new ViewHolder();
				holder.thumbnail = view.findViewById(R.id.ImageView01);
				holder.overlay = view.findViewById(R.id.imageView2);
				holder.title = view.findViewById(R.id.TextView01);
				view.setTag(holder);
			} else {
				view = convertView;

			}
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.title.setText(themeNames.get(position));
			// Title text and visibility are set on every bind because a recycled row keeps the
			// state of its previous position.
			holder.title.setVisibility(View.VISIBLE);
			holder.thumbnail.setScaleType(ScaleType.FIT_XY);
			t.a(h()).a("http://" + imageUrls.get(position))
					.a(R.drawable.place_holder).a(holder.thumbnail);
			return view;

		}

		private class ViewHolder {

			TextView title;
			ImageView thumbnail;
			ImageView overlay;

		}

	}
	public static CategoryThemeFragment newInstance(){
		return new CategoryThemeFragment();
	}
	
}
