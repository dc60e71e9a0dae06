package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.monitor.AlertLog;

/**
 * Typed holder for the views of R.layout.alert_log_item. alertNo is written by the adapter; the
 * type and time texts come from the bound AlertLog.
 */
public abstract class AlertLogItemBinding extends ViewDataBinding {

  @NonNull
  public final TextView alertNo;

  @NonNull
  public final TextView alertType;

  @Bindable
  protected AlertLog mAlertLog;

  protected AlertLogItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView alertNo, TextView alertType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alertNo = alertNo;
    this.alertType = alertType;
  }

  public abstract void setAlertLog(@Nullable AlertLog alertLog);

  @Nullable
  public AlertLog getAlertLog() {
    return mAlertLog;
  }
}
