/*
 * Abstract holder for the alert-log layout. It exposes five views as final fields and keeps the
 * three bindable values, with getters that return the stored fields. The setters are left to
 * AlertLogBindingImpl, which also marks the text for rebind.
 */
package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obsalor.nurse.monitor.Elderly;

/**
 * Typed holder for the views of R.layout.alert_log. The bound resident and the page numbers are
 * applied by AlertLogBindingImpl.
 */
public abstract class AlertLogBinding extends ViewDataBinding {

  @NonNull
  public final RecyclerView alertList;

  @NonNull
  public final TextView close;

  @NonNull
  public final TextView left;

  @NonNull
  public final TextView right;

  @NonNull
  public final TextView title;

  @Bindable
  protected Elderly mOldie;

  @Bindable
  protected int mCurrentPage;

  @Bindable
  protected int mPageCount;

  /**
   * Parameters come in the order alertList, close, left, right, title. AlertLogBindingImpl passes
   * map slots 6, 3, 4, 5, 1 to match, so reordering either side binds the wrong view.
   */
  protected AlertLogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView alertList, TextView close, TextView left, TextView right, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alertList = alertList;
    this.close = close;
    this.left = left;
    this.right = right;
    this.title = title;
  }

  public abstract void setOldie(@Nullable Elderly oldie);

  @Nullable
  public Elderly getOldie() {
    return mOldie;
  }

  public abstract void setCurrentPage(int currentPage);

  public int getCurrentPage() {
    return mCurrentPage;
  }

  public abstract void setPageCount(int pageCount);

  public int getPageCount() {
    return mPageCount;
  }
}
