/*
 * Declares the binding contract for the daily-report screen. The eight views are public final
 * fields, placed by DailyBindingImpl by slot or through its id table. The five bindable variables
 * have abstract setters, which the subclass implements to register the value, mark it dirty and
 * rebind. Each getter returns the last value handed to its setter, or null before any set.
 */
package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;
import com.obsalor.nurse.monitor.Daily;
import com.obsalor.nurse.monitor.Elderly;

/**
 * Typed holder for the views of R.layout.daily. The resident, week range, selected day and the
 * week buttons' colours are applied by DailyBindingImpl.
 */
public abstract class DailyBinding extends ViewDataBinding {

  @NonNull
  public final TextView close;

  @NonNull
  public final ViewPager2 dailyPages;

  @NonNull
  public final TabLayout dailyTab;

  @NonNull
  public final TextView lastWeek;

  @NonNull
  public final ImageView logIcon;

  @NonNull
  public final TextView logTitle;

  @NonNull
  public final TextView nextWeek;

  @NonNull
  public final BarChart weekChart;

  /**
   * Page index read by the week buttons' colour adapters. DailyBindingImpl colours the buttons
   * only while this is non-null.
   */
  @Bindable
  protected ObservableInt mPage;

  /**
   * Start and end of the shown week. A null field or a null value counts as empty text.
   */
  @Bindable
  protected ObservableField<String> mStart;

  @Bindable
  protected ObservableField<String> mEnd;

  /**
   * Resident whose room and name head the screen.
   */
  @Bindable
  protected Elderly mOldie;

  /**
   * Selected day; its date and week fill the day line.
   */
  @Bindable
  protected Daily mDaily;

  protected DailyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView close, ViewPager2 dailyPages, TabLayout dailyTab, TextView lastWeek,
      ImageView logIcon, TextView logTitle, TextView nextWeek, BarChart weekChart) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.dailyPages = dailyPages;
    this.dailyTab = dailyTab;
    this.lastWeek = lastWeek;
    this.logIcon = logIcon;
    this.logTitle = logTitle;
    this.nextWeek = nextWeek;
    this.weekChart = weekChart;
  }

  /**
   * Each setter in DailyBindingImpl also moves the change listener to the new object. Replacements
   * must therefore go through these setters, not the fields, or later changes will not redraw the
   * views.
   */
  public abstract void setPage(@Nullable ObservableInt page);

  @Nullable
  public ObservableInt getPage() {
    return mPage;
  }

  public abstract void setStart(@Nullable ObservableField<String> start);

  @Nullable
  public ObservableField<String> getStart() {
    return mStart;
  }

  public abstract void setEnd(@Nullable ObservableField<String> end);

  @Nullable
  public ObservableField<String> getEnd() {
    return mEnd;
  }

  public abstract void setOldie(@Nullable Elderly oldie);

  @Nullable
  public Elderly getOldie() {
    return mOldie;
  }

  public abstract void setDaily(@Nullable Daily daily);

  @Nullable
  public Daily getDaily() {
    return mDaily;
  }
}
