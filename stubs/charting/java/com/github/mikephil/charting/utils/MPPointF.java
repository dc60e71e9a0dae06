/*
 * Stand-in for com.github.mikephil.charting.utils.MPPointF of the MPAndroidChart library (not served by any
 * registry here): a plain x/y point, as returned by MarkerView.getOffset().
 */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "MPPointF(" + x + ", " + y + ")";
    }
}
