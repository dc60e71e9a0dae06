package com.obsalor.nurse.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.monitor.Community;

/**
 * Typed holder for R.layout.tower_item, one row of the building list. It shows the
 * building's label.
 */
public abstract class TowerItemBinding extends ViewDataBinding {

  @Bindable
  protected Community.Tower mTower;

  protected TowerItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setTower(@Nullable Community.Tower tower);

  @Nullable
  public Community.Tower getTower() {
    return mTower;
  }
}
