package com.obsalor.nurse.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.monitor.Community;

/**
 * Typed holder for R.layout.storey_item, one row of the floor list. It shows the floor's
 * label.
 */
public abstract class StoreyItemBinding extends ViewDataBinding {

  @Bindable
  protected Community.Tower.Storey mStorey;

  protected StoreyItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setStorey(@Nullable Community.Tower.Storey storey);

  @Nullable
  public Community.Tower.Storey getStorey() {
    return mStorey;
  }
}
