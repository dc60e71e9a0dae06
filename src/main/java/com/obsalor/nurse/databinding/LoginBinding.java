/*
 * Exposes the login screen's button, the user name field and the nested binding of the password
 * include, and stores the Login that the subclass's setLogin binds.
 */
package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.login.Login;

/**
 * Typed holder for the views of R.layout.login. The user name field shows login.uname; the
 * password field is in the included pwdLayout.
 */
public abstract class LoginBinding extends ViewDataBinding {

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final LoginPwdBinding pwdLayout;

  @NonNull
  public final EditText username;

  @Bindable
  protected Login mLogin;

  protected LoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnLogin, LoginPwdBinding pwdLayout, EditText username) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.pwdLayout = pwdLayout;
    // Marks pwdLayout as contained in this binding, so its rebinds are driven from this one.
    setContainedBinding(this.pwdLayout);
    this.username = username;
  }

  public abstract void setLogin(@Nullable Login login);

  @Nullable
  public Login getLogin() {
    return mLogin;
  }
}
