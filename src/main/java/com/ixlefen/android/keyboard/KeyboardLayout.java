/*
 * Builds the keyboard from an XML layout through the platform Keyboard parser, which calls the
 * factory below for each key, so every key in getKeys is this file's Key type.
 */
package com.ixlefen.android.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 * The keyboard built from an XML layout, whose keys are KeyboardLayout.Key.
 */
public class KeyboardLayout extends Keyboard {

    public KeyboardLayout(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    @Override
    protected Keyboard.Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        return new Key(res, parent, x, y, parser);
    }

    public static class Key extends Keyboard.Key {
        public Key(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        /**
         * The first entry of the key's codes array; a key that lists several codes reports only
         * this one.
         */
        public int getPrimaryCode() {
            return codes[0];
        }
    }
}
