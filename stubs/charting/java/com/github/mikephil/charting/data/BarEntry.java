/*
 * Stand-in for com.github.mikephil.charting.data.BarEntry of the MPAndroidChart library (not served by any
 * registry here): a bar at x, either one value or a stack of values (yVals), y being the stack's sum.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarEntry extends Entry {
    private float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        this.yVals = vals;
    }

    public float[] getYVals() { return yVals; }

    public void setVals(float[] vals) {
        this.yVals = vals;
        setY(sum(vals));
    }

    public boolean isStacked() { return yVals != null; }

    private static float sum(float[] vals) {
        float s = 0f;
        if (vals != null) for (float v : vals) s += v;
        return s;
    }

    @Override
    public String toString() {
        return "BarEntry{x=" + getX() + ", y=" + getY() + ", yVals=" + Arrays.toString(yVals) + "}";
    }
}
