package com.obsalor.nurse.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.monitor.Community;

/**
 * Typed holder for R.layout.community_item, one row of the community list. It shows the
 * community's label.
 */
public abstract class CommunityItemBinding extends ViewDataBinding {

  @Bindable
  protected Community mCommunity;

  protected CommunityItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setCommunity(@Nullable Community community);

  @Nullable
  public Community getCommunity() {
    return mCommunity;
  }
}
