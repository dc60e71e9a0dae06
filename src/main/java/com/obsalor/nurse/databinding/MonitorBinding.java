/*
 * Exposes the views of the Monitor tab and stores the app and activity variables. These are the
 * header images and texts, the working switch and the workingClick view, the oldieList
 * RecyclerView, and the nested binding of the network_exception include. The subclass implements
 * both setters and fills only the user name, the welcome text and the switch; the other views
 * carry no binding expression and are left to the code that holds this binding.
 */
package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obsalor.nurse.app.MainActivity;
import com.obsalor.nurse.app.NurseApp;

/**
 * Typed holder for the views of R.layout.monitor, the Monitor tab. The header shows the floor and
 * the nurse of app.login and the working switch of app.settingMgr.setting.
 */
public abstract class MonitorBinding extends ViewDataBinding {

  @NonNull
  public final ImageView about;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ImageView more;

  @NonNull
  public final NetworkExceptionBinding networkException;

  @NonNull
  public final RecyclerView oldieList;

  @NonNull
  public final TextView username;

  @NonNull
  public final TextView welcome;

  @NonNull
  public final Switch working;

  @NonNull
  public final View workingClick;

  @Bindable
  protected NurseApp mApp;

  @Bindable
  protected MainActivity mActivity;

  protected MonitorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView about, TextView appName, ImageView more, NetworkExceptionBinding networkException,
      RecyclerView oldieList, TextView username, TextView welcome, Switch working,
      View workingClick) {
    super(_bindingComponent, _root, _localFieldCount);
    this.about = about;
    this.appName = appName;
    this.more = more;
    this.networkException = networkException;
    // Marks networkException as contained in this binding, so its rebinds are driven from this
    // one.
    setContainedBinding(this.networkException);
    this.oldieList = oldieList;
    this.username = username;
    this.welcome = welcome;
    this.working = working;
    this.workingClick = workingClick;
  }

  public abstract void setApp(@Nullable NurseApp app);

  @Nullable
  public NurseApp getApp() {
    return mApp;
  }

  public abstract void setActivity(@Nullable MainActivity activity);

  @Nullable
  public MainActivity getActivity() {
    return mActivity;
  }
}
