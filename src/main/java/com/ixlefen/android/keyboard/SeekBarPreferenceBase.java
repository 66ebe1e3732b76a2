/*
 * Shows a SeekBar dialog over a float range with a fixed step, mapping the bar's integer progress
 * to min + progress × step. Subclasses must call init from their constructor, because the base
 * constructor reads no range and min, max and step stay 0 until then. A value is kept apart from a
 * saved copy so that a dialog can be reverted.
 */
package com.ixlefen.android.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A dialog with a SeekBar over the range given by the "min", "max" and "step" XML attributes.
 * Subclasses decide how the value is stored.
 */
public abstract class SeekBarPreferenceBase extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private float min;
    private float max;
    private float step;
    private float value;
    private float savedValue;

    public SeekBarPreferenceBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        min = readFloat(attrs, "min", 0f);
        max = readFloat(attrs, "max", 100f);
        step = readFloat(attrs, "step", 1f);
    }

    // aapt stores "100" as an integer, which getAttributeFloatValue refuses, so the text is parsed.
    private static float readFloat(AttributeSet attrs, String name, float defaultValue) {
        String value = attrs.getAttributeValue(null, name);
        return value == null ? defaultValue : Float.parseFloat(value);
    }

    protected abstract Float readDefaultValue(TypedArray a, int index);

    protected void setValue(float value) {
        // The value is clamped into the range and also becomes the revert point, so 150 with a max
        // of 100 stores 100.
        this.value = Math.max(min, Math.min(max, value));
        savedValue = this.value;
    }

    protected String formatValue() {
        // Whole values print without a decimal point: 5.0 gives "5" and 2.5 gives "2.5".
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    protected void syncSummary() {
        setSummary(formatValue());
    }

    protected void revertValue() {
        value = savedValue;
    }

    @Override
    protected View onCreateDialogView() {
        SeekBar seekBar = new SeekBar(getContext());
        // The bar counts steps, not values: min 0, max 1 and step 0.25 give 4 steps, and a value
        // of 0.5 sits at progress 2.
        seekBar.setMax(Math.round((max - min) / step));
        seekBar.setProgress(Math.round((value - min) / step));
        seekBar.setOnSeekBarChangeListener(this);
        // The value at the moment the dialog opens becomes the one revertValue restores.
        savedValue = value;
        return seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Tracks the bar live, so progress 3 in the example above gives 0.75; nothing is saved
        // here.
        value = min + progress * step;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
