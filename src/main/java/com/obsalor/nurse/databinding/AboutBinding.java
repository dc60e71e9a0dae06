package com.obsalor.nurse.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Typed holder for R.layout.about. It shows the app's version; AboutFrgmt finds the back
 * button and the privacy link by id.
 */
public abstract class AboutBinding extends ViewDataBinding {

  @Bindable
  protected String mVersion;

  protected AboutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setVersion(@Nullable String version);

  @Nullable
  public String getVersion() {
    return mVersion;
  }
}
