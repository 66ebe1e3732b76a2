/*
 * Callback through which a fragment is told that its page is shown, given the hosting activity.
 */
package com.ixlefen.android.keyboard;

import android.app.Activity;

public interface ThemeItemFragment {
	public void onPageShown(Activity context);
}
