package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Typed holder for the views of R.layout.login_pwd, the password field of the login screen. It
 * shows pwd.
 */
public abstract class LoginPwdBinding extends ViewDataBinding {

  @NonNull
  public final EditText password;

  @Bindable
  protected String mPwd;

  protected LoginPwdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText password) {
    super(_bindingComponent, _root, _localFieldCount);
    this.password = password;
  }

  public abstract void setPwd(@Nullable String pwd);

  @Nullable
  public String getPwd() {
    return mPwd;
  }
}
