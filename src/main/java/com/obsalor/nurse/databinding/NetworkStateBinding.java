package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

/**
 * Typed holder for the views of R.layout.network_state, the network banner. The state (-1 none,
 * 0 mobile, 1 WiFi) picks its icon and text, visible shows or hides it.
 */
public abstract class NetworkStateBinding extends ViewDataBinding {

  @NonNull
  public final TextView netClose;

  @Bindable
  protected ObservableInt mState;

  @Bindable
  protected ObservableBoolean mVisible;

  protected NetworkStateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView netClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.netClose = netClose;
  }

  public abstract void setState(@Nullable ObservableInt state);

  @Nullable
  public ObservableInt getState() {
    return mState;
  }

  public abstract void setVisible(@Nullable ObservableBoolean visible);

  @Nullable
  public ObservableBoolean getVisible() {
    return mVisible;
  }
}
