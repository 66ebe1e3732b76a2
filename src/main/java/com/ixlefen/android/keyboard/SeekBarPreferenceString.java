/*
 * Seek-bar preference that stores its value as a string but works with it as a float. XML defaults
 * and persisted strings are reduced to their leading number, and when the dialog is confirmed the
 * formatted value is written back as text.
 */
package com.ixlefen.android.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SeekBarPreferenceString extends SeekBarPreferenceBase {

	/**
	 * Captures leading digits with an optional decimal part and ignores trailing text, e.g. "1.5
	 * sec" gives "1.5".
	 */
	private static Pattern NUMBER_PATTERN = Pattern.compile("(\\d+\\.?\\d*).*");

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return readDefaultValue(a, index);
	}

	public SeekBarPreferenceString(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private float parseNumber(String value) {
		Matcher m = NUMBER_PATTERN.matcher(value);
		// Text that does not begin with a digit, such as "-2" or ".5", yields 0.
		if (!m.matches()) {
			return 0F;
		}
		return Float.valueOf(m.group(1));
	}

	@Override
	protected Float readDefaultValue(TypedArray a, int index) {
		return parseNumber(a.getString(index));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// Falls back to "0.0" when nothing is stored, which parses to 0.
			setValue(parseNumber(getPersistedString("0.0")));
		} else {
			setValue((Float) defaultValue);
		}
		syncSummary();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancelling restores the earlier value. Confirming persists only when shouldPersist
		// allows it, but listeners are notified either way.
		if (!positiveResult) {
			revertValue();
		} else {
			if (shouldPersist()) {
				syncSummary();
				persistString(formatValue());
			}
			notifyChanged();
		}
	}
}
