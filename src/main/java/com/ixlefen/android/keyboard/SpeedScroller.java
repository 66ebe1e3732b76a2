/*
 * A Scroller whose timed scrolls last speedFactor times the requested duration.
 */
package com.ixlefen.android.keyboard;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SpeedScroller extends Scroller {
    private double speedFactor = 1.0d;

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setSpeedFactor(double speedFactor) {
        this.speedFactor = speedFactor;
    }

    /**
     * With speedFactor 2.0, a 250 ms scroll takes 500 ms; the product is truncated to an int.
     */
    @Override
    public void startScroll(int x, int y, int dx, int dy, int duration) {
        super.startScroll(x, y, dx, dy, (int) (duration * this.speedFactor));
    }
}
