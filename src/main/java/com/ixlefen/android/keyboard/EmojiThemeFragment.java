/*
 * Lists emoji themes fetched as JSON in a one-column grid and lets the user pick one. On view
 * creation it scans installed packages that answer INTENT_ACTION into FontUtils.emojiPackages,
 * sets up adView and interstitialAd, and requests the theme list. That response fills three
 * parallel lists, which ThemeAdapter reads by position. Tapping a row stores the theme and
 * reapplies the keyboard layout when the row is the first one or its package is installed;
 * otherwise it opens the store listing for that package. The adToggle button toggles the soft
 * keyboard, sometimes going through interstitialAd first.
 */
package com.ixlefen.android.keyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.a.l;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.f;
import com.network.HttpRequester;
import com.network.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiThemeFragment extends l {
	private GridView themeGrid;
	/**
	 * imageUrls, themeNames and packageNames are parallel: entry i of each describes grid row i,
	 * and all three are refilled together from one response.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ArrayList<String> themeNames = new ArrayList<String>();
	private ArrayList<String> packageNames = new ArrayList<String>();
	ThemeAdapter themeAdapter;
	HttpRequester requestClient;
	SharedPreferences preferences;
	KeyboardSettings keyboardSettings;
	private LinearLayout progressLayout;
	/**
	 * Both package scans query activities for this action, and each package found counts as an
	 * installed emoji package.
	 */
	private static String INTENT_ACTION = "com.emojityle.EMOJI_ANDROID_KEYBOARD";
	ImageView adToggle;
	/**
	 * Grid position of the last tap, read again later by the dialog's button to choose the package
	 * to open.
	 */
	private int selectedIndex;
	f interstitialAd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_font, container,
				false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadEmojiPackages();
		preferences = PreferenceManager.getDefaultSharedPreferences(h());
		keyboardSettings = KeyboardSettings.getInstance();
		themeGrid = view.findViewById(R.id.gridView1);
		adToggle = view.findViewById(R.id.imageView1);
		themeGrid.setNumColumns(1);
		AdView adView = view.findViewById(R.id.adView3);
		// One request object serves both adView and the first interstitialAd load.
		final c adRequest = new c.a().a();
		adView.a(adRequest);
		progressLayout = view.findViewById(R.id.progresslay);
		
		// Create the interstitial
		interstitialAd = new f(h());
		interstitialAd.a(getString(R.string.intertitials));
		interstitialAd.a(adRequest);
		
		// Callback c() toggles the keyboard and loads a new ad
		interstitialAd.a( new a_2() {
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
				toggleKeyboard();
				final c adRequest = new c.a().a();
				interstitialAd.a(adRequest);
			}

			@Override
			public void a(int errorCode) {
				super.a(errorCode);
			}

			@Override
			public void d() {
				super.d();
			}
		});
		// The adapter is attached before the request below is sent, because the request's callback
		// calls notifyDataSetChanged on it.
		themeAdapter = new ThemeAdapter(h());
		themeGrid.setAdapter(themeAdapter);
		requestClient = new HttpRequester();
		// Rescans the packages and resets a saved EmojiPackage that is no longer installed, before
		// any row draws its check mark.
		refreshEmojiPackages(h());
		themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				applySelection();
			}
		});
		try {
			requestClient.request(h(), "GET",
					"http://api.emoji-themes.example/get.php?Action=get_theme&include_category=41",
					new ResponseCallback() {
						@Override
						public void onResponse(String response) {
							// A null response leaves the lists and the progress view as they were.
							if (response == null)
								return;
							JSONArray jsonArray;
							try {
								JSONObject jsonObject = new JSONObject(response);
								jsonArray = jsonObject.getJSONArray("result");
								if (jsonArray == null)
									return;
								// All three lists are cleared together before refilling. If a key
								// is missing, JSONException stops the loop partway, so the lists
								// may differ in length and the progress view stays visible.
								EmojiThemeFragment.this.imageUrls.clear();
								packageNames.clear();
								themeNames.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									themeNames
											.add(jsonArray.getJSONObject(i)
													.getString("theme_name"));
									imageUrls.add(jsonArray.getJSONObject(i)
											.getString("full_image_url"));
									packageNames.add(jsonArray.getJSONObject(i)
											.getString("url"));
								}
								progressLayout.setVisibility(View.GONE);
								themeAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(boolean timeOut) {
							if (EmojiThemeFragment.this.h() != null)
								Toast.makeText(EmojiThemeFragment.this.h(), "Please check internet connection", Toast.LENGTH_LONG).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// EmojiAd_White counts taps and defaults to 2. At 2 it is reset to 0 and the interstitial
		// path runs; otherwise it is incremented and the keyboard is toggled directly. The values
		// therefore run 2→0 (ad), 0→1, 1→2, 2→0 (ad), so the first tap and every third tap after
		// it take the ad path.
		adToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (preferences.getInt("EmojiAd_White", 2) == 2) {
					final SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("EmojiAd_White", 0);
					editor.commit();
					if (interstitialAd.a()) {
						interstitialAd.b();
					}else {
						toggleKeyboard();
					}
				} else {
					final SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("EmojiAd_White", preferences.getInt(
							"EmojiAd_White", 2) + 1);
					editor.commit();
					toggleKeyboard();
				}
			}
		});
	}

	/**
	 * Row 0 is always applied; any other row is applied only when its package was found by the
	 * last scan. Applying stores the index and the package, redraws the check marks, and reloads
	 * the layout number kept as a string under pref_keyboard_layout (default "0"); a non-numeric
	 * value throws NumberFormatException.
	 */
	protected void applySelection() {
		if (FontUtils.emojiPackages.contains(packageNames.get(selectedIndex))
				|| selectedIndex == 0) {
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("emoji", selectedIndex);
			editor.putString("EmojiPackage", packageNames.get(selectedIndex));
			themeAdapter.notifyDataSetChanged();
			KeyboardSettings.getInstance()
					.applyLayout(
							Integer.parseInt(preferences.getString(
									"pref_keyboard_layout", "0")), true);
			editor.commit();
		} else {
			// The explanation dialog appears only once, because the Alert flag is cleared before
			// the dialog is shown; later taps on uninstalled rows go straight to the store.
			if (preferences.getBoolean("Alert", true)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("Alert", false);
				editor.commit();
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(h());
				dialogBuilder.setTitle("Alert!!..");
				dialogBuilder
						.setMessage("Please Remember,\nThis emoji just seen on keyboard for understanding "
								+ "and also it's look different from others. This emoji not seen any textbox because Android default does not support this emoji font...\n\nSo Please Remember this thing then rate this app. Thanks");
				dialogBuilder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String app_package = packageNames.get(selectedIndex);
								// The store app's scheme is tried first; if no activity can handle
								// it, the web store page is opened instead.
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ app_package)));
								} catch (android.content.ActivityNotFoundException anfe) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ app_package)));
								}
							}
						});
				dialogBuilder.show();
			} else {
				String app_package = packageNames.get(selectedIndex);
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ app_package)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ app_package)));
				}
			}
		}
	}

	public static EmojiThemeFragment newInstance() {
		return new EmojiThemeFragment();
	}

	/**
	 * Besides calling super.p(), rescans the packages and redraws the grid, so a package installed
	 * or removed meanwhile is reflected.
	 */
	@Override
	public void p() {
		super.p();
		refreshEmojiPackages(h());
	}

	/**
	 * The row count comes from packageNames.size(), while imageUrls and themeNames are indexed by
	 * the same position.
	 */
	public class ThemeAdapter extends BaseAdapter {
		public ThemeAdapter(Context context) {
		}
		@Override
		public int getCount() {
			return packageNames.size();
		}
		@Override
		public Object getItem(int arg0) {
			return 0;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views are recycled through a ViewHolder kept in the row's tag, so findViewById runs
			// only when a row is first inflated.
			final ViewHolder holder;
			final LayoutInflater inflater;
			try {
				inflater = (LayoutInflater) h().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.emoji_style_item,
							null);
					holder = new ViewHolder();
					holder.thumbnail = convertView
							.findViewById(R.id.imageView1);
					holder.container = convertView
							.findViewById(R.id.mainLay);
					holder.checkMark = convertView
							.findViewById(R.id.imageView2);
					holder.titleText = convertView.findViewById(R.id.textView1);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			} catch (Exception e) {
				return convertView;
			}
			try {
				// The stored image address gets the http scheme prefix before it is loaded into
				// the thumbnail.
				com.c.a.t.a(h())
						.a("http://" + EmojiThemeFragment.this.imageUrls.get(position))
						.a(holder.thumbnail);
				holder.titleText.setText(themeNames.get(position));
				// The check mark shows on the row matching the saved EmojiPackage, compared
				// ignoring case; when nothing is saved, the host app's package name is used.
				if (preferences.getString("EmojiPackage", h().getPackageName())
						.equalsIgnoreCase(
								EmojiThemeFragment.this.packageNames
										.get(position)))
					holder.checkMark.setVisibility(View.VISIBLE);
				else
					holder.checkMark.setVisibility(View.GONE);
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {
				}
			}
			return convertView;
		}
		private class ViewHolder {
			ImageView thumbnail;
			ImageView checkMark;
			RelativeLayout container;
			TextView titleText;
		}
	}

	/**
	 * Replaces FontUtils.emojiPackages with the packages of every activity that answers
	 * INTENT_ACTION. Any exception is swallowed, which leaves the new list filled only as far as
	 * the scan got.
	 */
	private void loadEmojiPackages() {
		try {
			FontUtils.emojiPackages = new ArrayList<String>();
			Intent intent = new Intent(INTENT_ACTION);
			PackageManager pm = h().getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			for (ResolveInfo temp : list) {
				String pkg = temp.activityInfo.applicationInfo.packageName;
				FontUtils.emojiPackages.add(pkg);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the same scan as loadEmojiPackages, then checks the saved EmojiPackage. If that package
	 * is not installed, or the scan throws, the choice is reset to index 0 and this app's own
	 * package. A missing value defaults to that same package, so it is rewritten unless this app
	 * answers the action. preferences is created here when it is still null.
	 */
	private void refreshEmojiPackages(Context context) {
		try {
			if (preferences == null) {
				preferences = PreferenceManager.getDefaultSharedPreferences(context);
			}
			FontUtils.emojiPackages = new ArrayList<String>();
			Intent intent = new Intent(INTENT_ACTION);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			for (ResolveInfo temp : list) {
				String pkg = temp.activityInfo.applicationInfo.packageName;
				FontUtils.emojiPackages.add(pkg);
			}
			if (!FontUtils.emojiPackages.contains(preferences.getString(
					"EmojiPackage", "com.ixlefen.android.keyboard"))) {
				final SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("emoji", 0);
				editor.putString("EmojiPackage", "com.ixlefen.android.keyboard");
				editor.commit();
			}
		} catch (Exception e) {
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("emoji", 0);
			editor.putString("EmojiPackage", "com.ixlefen.android.keyboard");
			editor.commit();
		}
		if (themeAdapter != null)
			themeAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles the soft input with SHOW_FORCED, and any exception is ignored.
	 */
	public void toggleKeyboard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) h()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager
					.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Besides calling super.q(), hides the soft keyboard from the view that currently has focus;
	 * when no view has focus, nothing happens.
	 */
	@Override
	public void q() {
		super.q();
		try {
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
