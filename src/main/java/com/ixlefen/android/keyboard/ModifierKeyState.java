package com.ixlefen.android.keyboard;

/**
 * ModifierKeyState holds the state of a modifier key.
 * 
 * press() moves to PRESSING, latch() moves from PRESSING to LATCHING, release() resets to RELEASING.
 */
class ModifierKeyState {
	private static final int RELEASING = 0;
	private static final int PRESSING = 1;
	private static final int LATCHING = 2;

	private int state = RELEASING;

	public void press() {
		state = PRESSING;
	}

	public void release() {
		state = RELEASING;
	}

	public void latch() {
		if (state == PRESSING) {
			state = LATCHING;
		}
	}

	public boolean isLatched() {
		return (state == LATCHING);
	}

	// For debugging
	@Override
	public String toString() {
		return "ModifierKeyState:" + state;
	}
}
