/*
 * Gives the keyboard a logging interface in which every method has an empty body. Calls such as
 * attach, start, logEvent, flush and release compile and return at once without recording
 * anything, and the preference-change callback also ignores every change.
 */
package com.ixlefen.android.keyboard;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class Logger implements SharedPreferences.OnSharedPreferenceChangeListener { // No-op logger
	@Override public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {}
	public static void attach(Context context) {}
	public static void start() {}
	public static void stop() {}
	/**
	 * Every argument is ignored, so a null or empty candidates list has no effect.
	 */
	public static void logEvent(String name, String value, int arg1, List<CharSequence> candidates) {}
	public static void logMessage(String prefix, String message) {}
	public static void flush() {}
	public static void release() {}
	public static void reset() {}
	public static void logError(String prefix, Throwable exception) {}
	public static void logInfo(String prefix) {}
	public static void logText(CharSequence line) {}
	public static void logCandidate(String input, int arg1, InputProcessor.NgramType type) {}
	public static void logKey(KeyboardLayout key) {}
}
