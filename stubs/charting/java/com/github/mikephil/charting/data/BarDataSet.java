/*
 * Stand-in for com.github.mikephil.charting.data.BarDataSet of the MPAndroidChart library (not served by any
 * registry here): bars (stacked when the entries carry yVals), one colour per stack segment, stack labels,
 * bar border.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private String[] mStackLabels = new String[0];
    private float mBarBorderWidth = 0f;
    private int mBarBorderColor = Color.BLACK;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override public String[] getStackLabels() { return mStackLabels; }
    public void setStackLabels(String[] labels) { mStackLabels = labels == null ? new String[0] : labels; }

    /** In dp. */
    @Override public float getBarBorderWidth() { return mBarBorderWidth; }
    public void setBarBorderWidth(float width) { mBarBorderWidth = width; }

    @Override public int getBarBorderColor() { return mBarBorderColor; }
    public void setBarBorderColor(int color) { mBarBorderColor = color; }

    public boolean isStacked() {
        for (BarEntry e : getValues()) if (e.isStacked()) return true;
        return false;
    }
}
