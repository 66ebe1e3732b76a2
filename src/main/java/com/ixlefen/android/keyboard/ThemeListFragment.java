/*
 * Lists keyboard themes for category 44, requested with random=yes, in a grid and acts on a tapped
 * theme. An installed package is saved into preferences and applied through KeyboardSettings; any
 * other gets a store-listing intent. a(View, Bundle) sets up the grid with ThemeAdapter, records
 * which packages answer keyboardAction, attaches the click listener and sends the GET. The
 * response callback rebuilds three parallel lists that the adapter reads by position, so the grid
 * is empty until the first successful parse.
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

public class ThemeListFragment extends l {

	public static int pageIndex = 0;
	/**
	 * Static and shared by every instance; set to the theme count after each fully parsed
	 * response, replacing any earlier value.
	 */
	static int itemCount = 0;
	ThemeAdapter adapter;
	private static String keyboardAction = "com.themstyle.EMOJI_ANDROID_KEYBOARD";

	/**
	 * imageUrls, themeNames and themePackages are filled in lockstep, so one index names one theme in
	 * all three.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<String> themeNames = new ArrayList<String>();
	private ArrayList<String> themePackages = new ArrayList<String>();
	HttpRequester requester;
	private GridView gridView;
	private LinearLayout progressLayout;
	SharedPreferences prefs;
	KeyboardSettings themeManager;
	public int selectedPosition;
	int index = 0;
	/**
	 * Package names that resolve keyboardAction; applyOrInstallTheme decides between applying and
	 * the store link by exact string match against this list.
	 */
	ArrayList<String> installedPackages = new ArrayList<String>();
	@Override
	public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category, container, false);

	}

	@Override
	public void a(final View view, final Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(h());
		requester = new HttpRequester();
		themeManager = KeyboardSettings.getInstance();
		progressLayout = view.findViewById(R.id.progressLay);
		gridView = view.findViewById(R.id.gridView1);
		adapter = new ThemeAdapter(h());
		gridView.setAdapter(adapter);
		AdView adView = view.findViewById(R.id.adView3);
		adView.a(new com.google.android.gms.ads.c.a().a());
		// Called after setAdapter but before the click listener is attached, so the installed list
		// is ready before the first tap.
		loadInstalledPackages();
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
		// Exceptions thrown synchronously by request are only printed; the toast comes solely from
		// onFailure.
		try {
			// The server must return a JSON object with a result array of objects carrying
			// theme_name, full_image_url and url; any missing key throws JSONException.
			requester.request(h(), "GET",
					"https://api.keyboard-themes.example/get.php?Action=get_theme&include_category=44&random=yes",
					new ResponseCallback() {
						@Override
						public void onResponse(String response) {
							// A null response changes nothing: the progress layout stays up and
							// the lists keep their previous contents.
							if (response != null) {
								try {
									JSONObject mainObj = new JSONObject(response);
									JSONArray mainArray = mainObj.getJSONArray("result");
									if (mainArray != null) {
										// All three lists are cleared together so a second
										// response replaces the first instead of extending it.
										imageUrls.clear();
										themePackages.clear();
										themeNames.clear();
										for (int index = 0; index < mainArray.length(); index++) {
											String name = mainArray.getJSONObject(index).getString("theme_name");
											String image = mainArray.getJSONObject(index).getString("full_image_url");
											// The url value is fetched as add's argument, so if it
											// is missing nothing is added for that entry and the
											// three lists stay the same length.
											themePackages.add(mainArray.getJSONObject(index).getString("url"));
											themeNames.add(name);
											imageUrls.add(image);
										}
										itemCount = themeNames.size();
										// Runs only when the whole array parsed; a failure on any
										// entry skips both steps, leaving the spinner visible and
										// the adapter un-notified.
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
		// Cleared before the query so a repeated call does not accumulate entries.
		installedPackages.clear();
		for (ResolveInfo resolveInfo : appList) {
			// Each matching activity adds its app's package, so duplicates are possible; contains
			// ignores them.
			pkg_name = resolveInfo.activityInfo.applicationInfo.packageName;
			try {

				installedPackages.add(pkg_name);
			} catch (Exception e) {

			}
		}
	}
	
	
	/**
	 * position comes from the grid, whose count is themeNames.size(); lockstep filling keeps it a
	 * valid index into themePackages.
	 */
	public void applyOrInstallTheme(int position) {
		if(installedPackages.contains(themePackages.get(position))){
			try {
				// The success toast is shown before the work, so if a later step throws the user
				// sees it followed by the reopen toast.
				Toast.makeText(h(), "Keyboard theme set successfuly", Toast.LENGTH_SHORT).show();
				FontUtils.initialize(h());
				Editor edit = prefs.edit();
				// The same theme index is written twice, as text under pref_keyboard_layout (an
				// index of 3 becomes "3") and as an int under themeNumber.
				edit.putString("pref_keyboard_layout", String.valueOf(FontUtils.themeIndexes.get(themePackages
						.get(position))));
				edit.putString("EXTRA_PACKAGE", themePackages
						.get(position));
				edit.putInt("themeNumber", FontUtils.themeIndexes.get(themePackages
						.get(position)));
				// commit runs only after all puts succeed; an exception earlier in the block
				// leaves all three preferences unchanged.
				edit.commit();
				// Parses the just-committed text back to an int; "0" is used only if the key is
				// missing.
				KeyboardSettings.getInstance().applyLayout(Integer.parseInt(prefs.getString("pref_keyboard_layout", "0")), true);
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
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Uri.encode(pkg_name)));
					a(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class ThemeAdapter extends BaseAdapter {
		public ThemeAdapter(Context c) {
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

			// A new row is inflated and given a ViewHolder tag; a recycled row reuses its existing
			// tag.
			if (convertView == null) {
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
			// Set on every bind since a recycled row still shows its previous position's title.
			holder.title.setText(themeNames.get(position));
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
	 boolean loading=false;
	boolean started=false;
	public static ThemeListFragment newInstance(){
		return new ThemeListFragment();
	}
	
}
