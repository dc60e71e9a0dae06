/*
 * Abstract data-binding base for the settings layout. It holds final references to that layout's
 * views and a bindable Setting field, and its static inflate and bind factories create or attach a
 * binding for R.layout.setting. Subclasses implement setSetting, and getSetting returns whatever
 * value mSetting currently holds.
 */
package com.obsalor.nurse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.R;
import com.obsalor.nurse.setting.Setting;

public abstract class SettingBinding extends ViewDataBinding {

  @NonNull
  public final ImageView aboutIcon;

  @NonNull
  public final TextView aboutTxt;

  @NonNull
  public final View audioGroup;

  @NonNull
  public final ImageView audioIcon;

  @NonNull
  public final TextView audioLine;

  @NonNull
  public final Switch audioSwitch;

  @NonNull
  public final TextView audioTxt;

  @NonNull
  public final View d;

  @NonNull
  public final View d1;

  @NonNull
  public final ImageView exitIcon;

  @NonNull
  public final TextView exitTxt;

  @NonNull
  public final View helpGroup;

  @NonNull
  public final ImageView helpIcon;

  @NonNull
  public final TextView helpLine;

  @NonNull
  public final TextView helpTxt;

  @NonNull
  public final ImageView portrait;

  @NonNull
  public final View portraitGroup;

  @NonNull
  public final ImageView privacyIcon;

  @NonNull
  public final TextView privacyTxt;

  @NonNull
  public final View pushGroup;

  @NonNull
  public final ImageView pushIcon;

  @NonNull
  public final Switch pushSwitch;

  @NonNull
  public final TextView pushTxt;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView userId;

  @NonNull
  public final View vibrateGroup;

  @NonNull
  public final ImageView vibrateIcon;

  @NonNull
  public final TextView vibrateLine;

  @NonNull
  public final TextView vibrateLine2;

  @NonNull
  public final Switch vibrateSwitch;

  @NonNull
  public final TextView vibrateTxt;

  @Bindable
  protected Setting mSetting;

  /**
   * _localFieldCount is passed to ViewDataBinding as the number of observable objects the subclass
   * tracks. Each view argument is stored once in its final field, so later code reads the views
   * directly instead of looking them up.
   */
  protected SettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView aboutIcon, TextView aboutTxt, View audioGroup, ImageView audioIcon,
      TextView audioLine, Switch audioSwitch, TextView audioTxt, View d, View d1,
      ImageView exitIcon, TextView exitTxt, View helpGroup, ImageView helpIcon, TextView helpLine,
      TextView helpTxt, ImageView portrait, View portraitGroup, ImageView privacyIcon,
      TextView privacyTxt, View pushGroup, ImageView pushIcon, Switch pushSwitch,
      TextView pushTxt, TextView textView9, TextView userId, View vibrateGroup,
      ImageView vibrateIcon, TextView vibrateLine, TextView vibrateLine2, Switch vibrateSwitch,
      TextView vibrateTxt) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutIcon = aboutIcon;
    this.aboutTxt = aboutTxt;
    this.audioGroup = audioGroup;
    this.audioIcon = audioIcon;
    this.audioLine = audioLine;
    this.audioSwitch = audioSwitch;
    this.audioTxt = audioTxt;
    this.d = d;
    this.d1 = d1;
    this.exitIcon = exitIcon;
    this.exitTxt = exitTxt;
    this.helpGroup = helpGroup;
    this.helpIcon = helpIcon;
    this.helpLine = helpLine;
    this.helpTxt = helpTxt;
    this.portrait = portrait;
    this.portraitGroup = portraitGroup;
    this.privacyIcon = privacyIcon;
    this.privacyTxt = privacyTxt;
    this.pushGroup = pushGroup;
    this.pushIcon = pushIcon;
    this.pushSwitch = pushSwitch;
    this.pushTxt = pushTxt;
    this.textView9 = textView9;
    this.userId = userId;
    this.vibrateGroup = vibrateGroup;
    this.vibrateIcon = vibrateIcon;
    this.vibrateLine = vibrateLine;
    this.vibrateLine2 = vibrateLine2;
    this.vibrateSwitch = vibrateSwitch;
    this.vibrateTxt = vibrateTxt;
  }

  public abstract void setSetting(@Nullable Setting setting);

  @Nullable
  public Setting getSetting() {
    return mSetting;
  }

  /**
   * Inflates R.layout.setting with root as parent. With attachToRoot false, the parent only
   * supplies layout parameters and the caller must add the view itself.
   */
  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SettingBinding>inflateInternal(inflater, R.layout.setting, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the returned root view has no parent until
   * the caller adds it.
   */
  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<SettingBinding>inflateInternal(inflater, R.layout.setting, null, false, component);
  }

  /**
   * For a view already inflated from R.layout.setting, returns its binding using the default
   * component.
   */
  public static SettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to create for the view, and the result is
    // cast to SettingBinding.
    return (SettingBinding)bind(component, view, R.layout.setting);
  }
}
