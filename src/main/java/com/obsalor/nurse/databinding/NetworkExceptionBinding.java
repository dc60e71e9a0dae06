package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Typed holder for the views of R.layout.network_exception, the loading / retry line of the
 * monitor list. visible shows or hides it; MonitorFrgmt writes msg and animates nebIcon.
 */
public abstract class NetworkExceptionBinding extends ViewDataBinding {

  @NonNull
  public final TextView msg;

  @NonNull
  public final ImageView nebIcon;

  // shown from the start: the first list load says "loading", then hides it or shows its failure
  @Bindable
  protected boolean mVisible = true;

  protected NetworkExceptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView msg, ImageView nebIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.msg = msg;
    this.nebIcon = nebIcon;
  }

  public abstract void setVisible(boolean visible);

  public boolean getVisible() {
    return mVisible;
  }
}
