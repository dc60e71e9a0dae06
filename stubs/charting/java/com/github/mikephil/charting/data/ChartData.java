/*
 * Stand-in for com.github.mikephil.charting.data.ChartData of the MPAndroidChart library (not served by any
 * registry here): the data sets a chart shows (a thread-safe list: the app fills charts from network
 * callbacks while the UI thread draws).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> mDataSets = new CopyOnWriteArrayList<>();

    public ChartData() {
    }

    public ChartData(List<T> sets) {
        if (sets != null) for (T s : sets) if (s != null) mDataSets.add(s);
    }

    public List<T> getDataSets() { return mDataSets; }

    public int getDataSetCount() { return mDataSets.size(); }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public void addDataSet(T set) {
        if (set != null) mDataSets.add(set);
    }

    public boolean removeDataSet(T set) { return mDataSets.remove(set); }

    /** Drops all data sets. */
    public void clearValues() { mDataSets.clear(); }

    public int getEntryCount() {
        int n = 0;
        for (T s : mDataSets) n += s.getEntryCount();
        return n;
    }
}
