package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.monitor.Device;

/**
 * Typed holder for the views of R.layout.detail. The resident and state texts come from the bound
 * Device through DetailBindingImpl.
 */
public abstract class DetailBinding extends ViewDataBinding {

  @NonNull
  public final TextView close;

  @Bindable
  protected Device mDevice;

  protected DetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView close) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
  }

  public abstract void setDevice(@Nullable Device device);

  @Nullable
  public Device getDevice() {
    return mDevice;
  }
}
