/*
 * Shows ThemeFragment under an action bar that has a background drawable and the fixed title
 * "Keyboard Themes", and passes the fragment the type "theme1". Tapping the image view toggles the
 * soft keyboard, and pausing the activity hides it from the focused view.
 */
package com.ixlefen.android.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

public class ThemeActivity extends android.support.v7.app.b {
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dyanamic_theme_activity);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		ImageView settingsTheme = findViewById(R.id.imageView1);
		settingsTheme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleKeyboard();
			}

		});

		// The fragment always gets "theme1" here, whereas MainActivity passes on the type from its
		// launching intent.
		Bundle b = new Bundle();
		b.putString("type", "theme1");

		android.support.v7.app.a ab = this.f();
		Drawable drawable = getResources().getDrawable(R.drawable.action_bg);
		ab.a(drawable);
		ab.a(0);
		ab.a(true);
		ab.a("Keyboard Themes");

		ThemeFragment themeFragment = new ThemeFragment();
		android.support.v4.a.w ft = e().a();
		themeFragment.g(b);
		ft.a(R.id.container, themeFragment).b();

	}

	/**
	 * Toggling with SHOW_FORCED shows the keyboard if it is hidden and hides it if it is shown.
	 * Any failure, such as a null manager, is ignored.
	 */
	public void toggleKeyboard() {
		try {
			InputMethodManager objInputman = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			objInputman.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		// With no focused view there is no window token, so nothing is hidden.
		super.onPause();
		try {
			View v = this.getCurrentFocus();
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} catch (Exception e1) {
		}
	}
}
