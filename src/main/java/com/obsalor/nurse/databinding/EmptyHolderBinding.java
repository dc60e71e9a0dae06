package com.obsalor.nurse.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.monitor.AlertAdapter;

/**
 * Typed holder for R.layout.empty_holder, the row of an empty alert log. It shows the adapter's
 * emptyText (the variable keeps the layout's spelling, adpater).
 */
public abstract class EmptyHolderBinding extends ViewDataBinding {

  @Bindable
  protected AlertAdapter mAdpater;

  protected EmptyHolderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setAdpater(@Nullable AlertAdapter adpater);

  @Nullable
  public AlertAdapter getAdpater() {
    return mAdpater;
  }
}
