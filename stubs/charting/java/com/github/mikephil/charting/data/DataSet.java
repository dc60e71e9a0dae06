/*
 * Stand-in for com.github.mikephil.charting.data.DataSet (and its base classes) of the MPAndroidChart library
 * (not served by any registry here): a labelled list of entries with colours, axis side, value texts and
 * highlight switch.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    protected List<T> mValues;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private boolean mDrawValues = true;
    private boolean mDrawIcons = true;
    private boolean mHighlightEnabled = true;
    private ValueFormatter mValueFormatter;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 10f;
    private float mFormSize = Float.NaN;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    @Override public String getLabel() { return mLabel; }
    public void setLabel(String label) { mLabel = label; }

    @Override public List<T> getValues() { return mValues; }
    public void setValues(List<T> values) { mValues = values == null ? new ArrayList<T>() : values; }

    @Override public int getEntryCount() { return mValues.size(); }

    @Override
    public T getEntryForXValue(float x) {
        for (T e : mValues) if (e.getX() == x) return e;
        return null;
    }

    public void clear() { mValues.clear(); }

    @Override public List<Integer> getColors() { return mColors; }

    public void setColors(List<Integer> colors) {
        // A null or empty list becomes a single black colour in this stub, unlike MPAndroidChart,
        // which stores the given list as it is.
        mColors = colors == null || colors.isEmpty() ? new ArrayList<>(List.of(Color.BLACK)) : colors;
    }

    @Override public int getColor() { return mColors.get(0); }

    @Override public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    @Override public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }

    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public boolean isDrawIconsEnabled() { return mDrawIcons; }
    public void setDrawIcons(boolean enabled) { mDrawIcons = enabled; }

    @Override public boolean isHighlightEnabled() { return mHighlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }

    @Override
    public ValueFormatter getValueFormatter() {
        return mValueFormatter == null ? DEFAULT_FORMATTER : mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    @Override public int getValueTextColor() { return mValueTextColor; }
    public void setValueTextColor(int color) { mValueTextColor = color; }

    /** In dp. */
    @Override public float getValueTextSize() { return mValueTextSize; }
    public void setValueTextSize(float size) { mValueTextSize = size; }

    /** Legend square size in dp; NaN: the legend's own. */
    @Override public float getFormSize() { return mFormSize; }
    public void setFormSize(float size) { mFormSize = size; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{label=" + mLabel + ", entries=" + mValues.size() + "}";
    }
}
