package com.ixlefen.android.keyboard;

class NearestKeyMatcher extends KeyDetector // Estimate nearest keycode from a touch event
{
	private final int mRadiusSquared; // Square of nearest-distance threshold.
	private final int mExtendedRadiusSquared; // Twice the squared threshold, used for touches above the keyboard.

	public NearestKeyMatcher(float radius) {
		mRadiusSquared = (int)(radius * radius);
		mExtendedRadiusSquared = mRadiusSquared * 2;
	}

	@Override
	protected int getStride() {
		return 1;
	}

	@Override
	public int findNearest(int xi, int yi, /* out */ int[] codes) {
		KeyboardLayout.Key[] buttons = getKeys();
		int x = getTouchX(xi), y = getTouchY(yi); // screen scaling
		int shortestDist = (yi < 0) ? mExtendedRadiusSquared : mRadiusSquared; // allow a larger distance when the touch is above the keyboard
		int nearestKey = -1;
		for (int i = 0; i < buttons.length; i++) {
			KeyboardLayout.Key button = buttons[i];
			// Get distance from this key to the passed-in (x, y) coords.  If it beats our current min distance,
			// make it our new nearest key.
			int dist = button.squaredDistanceFrom(x, y);
			if (dist < shortestDist) {
				shortestDist = dist;
				nearestKey = i;
			}
		}

		if (codes != null && nearestKey != -1) {
			codes[0] = buttons[nearestKey].getPrimaryCode();
		}
		return nearestKey;
	}
}
