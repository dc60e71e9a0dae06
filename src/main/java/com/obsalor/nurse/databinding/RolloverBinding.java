/*
 * Holds the turn-over chart view and the RollOver slot that RolloverBindingImpl observes to write
 * its text labels.
 */
package com.obsalor.nurse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.github.mikephil.charting.charts.BarChart;
import com.obsalor.nurse.monitor.RollOver;

/**
 * Typed holder for the views of R.layout.rollover. The turn-over figures come from the bound
 * RollOver through RolloverBindingImpl.
 */
public abstract class RolloverBinding extends ViewDataBinding {

  /**
   * The chart is not written by the RollOver updates in RolloverBindingImpl; it is exposed so
   * callers can fill it directly.
   */
  @NonNull
  public final BarChart rolloverChart;

  @Bindable
  protected RollOver mRollOver;

  protected RolloverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BarChart rolloverChart) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rolloverChart = rolloverChart;
  }

  public abstract void setRollOver(@Nullable RollOver rollOver);

  @Nullable
  public RollOver getRollOver() {
    return mRollOver;
  }
}
