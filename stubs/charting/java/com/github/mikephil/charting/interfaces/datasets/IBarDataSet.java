/*
 * Stand-in for com.github.mikephil.charting.interfaces.datasets.IBarDataSet of the MPAndroidChart library (not
 * served by any registry here): a data set of (stacked) bars.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
    String[] getStackLabels();

    float getBarBorderWidth();

    int getBarBorderColor();
}
