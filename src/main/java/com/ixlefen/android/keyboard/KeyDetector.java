package com.ixlefen.android.keyboard;

import android.inputmethodservice.Keyboard;

import java.util.List;

/**
 * Maps a touch to the keys of the keyboard it is given, after shifting the touch by the given
 * correction.
 */
abstract class KeyDetector {
    private KeyboardLayout.Key[] keys;
    private int correctionX;
    private int correctionY;

    public void setKeyboard(KeyboardLayout keyboard, float correctionX, float correctionY) {
        List<Keyboard.Key> list = keyboard.getKeys();
        keys = list.toArray(new KeyboardLayout.Key[list.size()]);
        this.correctionX = (int) correctionX;
        this.correctionY = (int) correctionY;
    }

    protected KeyboardLayout.Key[] getKeys() {
        return keys;
    }

    protected int getTouchX(int x) {
        return x + correctionX;
    }

    protected int getTouchY(int y) {
        return y + correctionY;
    }

    protected abstract int getStride();

    public abstract int findNearest(int x, int y, int[] codes);
}
