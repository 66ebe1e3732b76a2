/*
 * Broadcast receiver tied to one LatinIME instance. Each broadcast it receives, whatever its
 * content, asks the input method manager to show that IME's soft input, using the IME's token
 * field and the SHOW_FORCED flag.
 */
package com.ixlefen.android.keyboard;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

public class NotificationReceiver extends android.content.BroadcastReceiver {
	private LatinIME latinIME;

	NotificationReceiver(LatinIME latinIME) {
		this.latinIME = latinIME;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Smartkeyboard/Notification", "NotificationReceiver.onReceive called");
		InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imeManager != null) {
			imeManager.showSoftInputFromInputMethod(latinIME.token, InputMethodManager.SHOW_FORCED);
		}
	}
}
