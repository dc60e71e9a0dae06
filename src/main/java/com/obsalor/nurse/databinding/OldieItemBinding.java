/*
 * Holds direct references to the twenty views of one device card: alert and warning texts, heart
 * and breathing rates with their icons, sensor and warner rows, name, floor, time and detail. They
 * are fixed at construction and exposed for callers to read or modify. It also holds the Device
 * slot that the concrete binding fills and reads when it updates these views. Only getDevice is
 * implemented here; binding behaviour lives in the subclass.
 */
package com.obsalor.nurse.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.monitor.Device;

/**
 * Typed holder for the views of R.layout.oldie_item, one device card of the monitor list. The
 * bound Device is applied by OldieItemBindingImpl.
 */
public abstract class OldieItemBinding extends ViewDataBinding {

  @NonNull
  public final TextView alert;

  /**
   * bottom is typed as a plain View, so only generic View operations such as visibility or layout
   * apply to it without a cast.
   */
  @NonNull
  public final View bottom;

  @NonNull
  public final TextView breatheRate;

  @NonNull
  public final ImageView contentBreathe;

  @NonNull
  public final ImageView contentHeart;

  @NonNull
  public final TextView detail;

  @NonNull
  public final TextView div;

  @NonNull
  public final TextView heartRate;

  @NonNull
  public final TextView oldieFloor;

  @NonNull
  public final ImageView oldieIcon;

  @NonNull
  public final TextView oldieName;

  @NonNull
  public final TextView sensor;

  /**
   * Like bottom, sensorCenter is a plain View rather than a text or image view.
   */
  @NonNull
  public final View sensorCenter;

  @NonNull
  public final TextView sensorTitle;

  @NonNull
  public final TextView time;

  /**
   * wanner is also a plain View; the warner texts and icon are separate fields.
   */
  @NonNull
  public final View wanner;

  @NonNull
  public final ImageView warnerIcon;

  @NonNull
  public final TextView warnerStatus;

  @NonNull
  public final TextView warnerTitle;

  @NonNull
  public final TextView warning;

  /**
   * Null until setDevice is called.
   */
  @Bindable
  protected Device mDevice;

  /**
   * Arguments are assigned in signature order, the alphabetical order of the field names.
   */
  protected OldieItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView alert, View bottom, TextView breatheRate, ImageView contentBreathe,
      ImageView contentHeart, TextView detail, TextView div, TextView heartRate,
      TextView oldieFloor, ImageView oldieIcon, TextView oldieName, TextView sensor,
      View sensorCenter, TextView sensorTitle, TextView time, View wanner, ImageView warnerIcon,
      TextView warnerStatus, TextView warnerTitle, TextView warning) {
    // The observed field count is passed through unchanged; this class registers no observables
    // itself.
    super(_bindingComponent, _root, _localFieldCount);
    this.alert = alert;
    this.bottom = bottom;
    this.breatheRate = breatheRate;
    this.contentBreathe = contentBreathe;
    this.contentHeart = contentHeart;
    this.detail = detail;
    this.div = div;
    this.heartRate = heartRate;
    this.oldieFloor = oldieFloor;
    this.oldieIcon = oldieIcon;
    this.oldieName = oldieName;
    this.sensor = sensor;
    this.sensorCenter = sensorCenter;
    this.sensorTitle = sensorTitle;
    this.time = time;
    this.wanner = wanner;
    this.warnerIcon = warnerIcon;
    this.warnerStatus = warnerStatus;
    this.warnerTitle = warnerTitle;
    this.warning = warning;
  }

  /**
   * Implemented by the concrete binding, which also schedules the rebind.
   */
  public abstract void setDevice(@Nullable Device device);

  @Nullable
  public Device getDevice() {
    // Returns the reference last stored by the subclass, or null before any setDevice.
    return mDevice;
  }
}
