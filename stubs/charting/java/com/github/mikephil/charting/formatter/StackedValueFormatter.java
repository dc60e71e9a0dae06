/*
 * Stand-in for com.github.mikephil.charting.formatter.StackedValueFormatter of the MPAndroidChart library (not
 * served by any registry here): labels stack segments with a fixed number of decimals and a suffix; with
 * drawWholeStack only the top segment is labelled, with the stack's sum.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;

import java.util.Locale;

public class StackedValueFormatter extends ValueFormatter {
    private final boolean drawWholeStack;
    private final String suffix;
    private final int decimals;

    public StackedValueFormatter(boolean drawWholeStack, String suffix, int decimals) {
        this.drawWholeStack = drawWholeStack;
        this.suffix = suffix == null ? "" : suffix;
        this.decimals = Math.max(0, decimals);
    }

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%." + decimals + "f", value) + suffix;
    }

    @Override
    public String getBarStackedLabel(float value, BarEntry entry) {
        if (!drawWholeStack) return getFormattedValue(value);
        float[] vals = entry == null ? null : entry.getYVals();
        if (vals == null) return getFormattedValue(value);
        // only the last segment carries the label
        if (vals.length > 0 && vals[vals.length - 1] == value) return getFormattedValue(entry.getY());
        return "";
    }
}
