/*
 * Stand-in for com.github.mikephil.charting.highlight.Highlight of the MPAndroidChart library (not served by
 * any registry here): which entry (x value, data set index) and which stack segment is highlighted.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final int stackIndex;

    /** stackIndex -1: the whole entry (no stack segment). */
    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this(x, Float.NaN, dataSetIndex, stackIndex);
    }

    public Highlight(float x, float y, int dataSetIndex, int stackIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.stackIndex = stackIndex;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public int getDataSetIndex() { return dataSetIndex; }
    public int getStackIndex() { return stackIndex; }

    /** Index of the data object in a combined chart; this stand-in has none, so always -1. */
    public int getDataIndex() { return -1; }

    public boolean isStacked() { return stackIndex >= 0; }

    @Override
    public String toString() {
        return "Highlight{x=" + x + ", y=" + y + ", dataSetIndex=" + dataSetIndex + ", stackIndex=" + stackIndex + "}";
    }
}
