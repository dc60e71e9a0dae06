package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.monitor.Daily;

/**
 * Typed holder for the views of R.layout.daily_data. The day's figures come from the bound Daily
 * through DailyDataBindingImpl; toast and toastClose start hidden.
 */
public abstract class DailyDataBinding extends ViewDataBinding {

  @NonNull
  public final TextView dayTime;

  @NonNull
  public final TextView qs;

  @NonNull
  public final TextView toast;

  @NonNull
  public final TextView toastClose;

  @Bindable
  protected Daily mDaily;

  protected DailyDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dayTime, TextView qs, TextView toast, TextView toastClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dayTime = dayTime;
    this.qs = qs;
    this.toast = toast;
    this.toastClose = toastClose;
  }

  public abstract void setDaily(@Nullable Daily daily);

  @Nullable
  public Daily getDaily() {
    return mDaily;
  }
}
