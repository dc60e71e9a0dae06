/*
 * Binds one list row's views to a Device: its status, sensor, warning, time, type, heart and
 * breathe readings, and its Elderly's name, floor and room. setDevice and invalidateAll set bits
 * in mDirtyFlags and request a rebind, and onFieldChange sets more bits when the observed Device
 * (local field 0) or its Elderly (local field 1) notifies. executeBindings then takes and clears
 * those bits under the lock, works out texts and visibilities, and writes only the views whose
 * inputs changed. Extra bits it sets on its local copy decide which optional readings, such as
 * heart and breathe values, are fetched.
 */
package com.obsalor.nurse.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obsalor.nurse.BR;
import com.obsalor.nurse.R;
import com.obsalor.nurse.monitor.Device;
import com.obsalor.nurse.monitor.Elderly;
import com.obsalor.nurse.monitor.HeartBreatheEx;

public class OldieItemBindingImpl extends OldieItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.sensor, 12);
        sViewsWithIds.put(R.id.oldie_icon, 13);
        sViewsWithIds.put(R.id.wanner, 14);
        sViewsWithIds.put(R.id.bottom, 15);
        sViewsWithIds.put(R.id.warner_icon, 16);
        sViewsWithIds.put(R.id.warner_title, 17);
        sViewsWithIds.put(R.id.detail, 18);
        sViewsWithIds.put(R.id.alert, 19);
        sViewsWithIds.put(R.id.div, 20);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Starts with every bit set, so the binding counts as pending from creation; the constructor's
     * invalidateAll then narrows it to the full-refresh bit. The bits are 0x1 for the device, 0x2
     * for the whole Elderly, 0x4 for floor, 0x8 for room, 0x10 for name and 0x20 for a full
     * refresh.
     */
    private long mDirtyFlags = -1L;

    public OldieItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 21-slot array with the layout's views, and the private constructor
        // hands them to the superclass by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private OldieItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local fields: 0 for the Device and 1 for its Elderly, the
        // same ids onFieldChange switches on.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[19]
            , (android.view.View) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[14]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[4]
            );
        this.breatheRate.setTag(null);
        this.contentBreathe.setTag(null);
        this.contentHeart.setTag(null);
        this.heartRate.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.oldieFloor.setTag(null);
        this.oldieName.setTag(null);
        this.sensorCenter.setTag(null);
        this.sensorTitle.setTag(null);
        this.time.setTag(null);
        this.warnerStatus.setTag(null);
        this.warning.setTag(null);
        setRootTag(root);
        // Schedules a first full bind, so every bound view is written even before any Device is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x20 alone already matches every mask
                // executeBindings tests: 0x3f, 0x21, 0x2f and 0x33.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set, including the initial all-ones value, means executeBindings has
            // not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the device variable is known here; any other id returns false, so the caller can
        // tell the value was not taken.
        if (BR.device == variableId) {
            setDevice((com.obsalor.nurse.monitor.Device) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDevice(@Nullable com.obsalor.nurse.monitor.Device Device) {
        // Moves the change listener from the previous Device to this one under local field 0, so
        // that later notifications from it reach onChangeDevice.
        updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.device);
        // notifyPropertyChanged informs observers of this binding, and requestRebind schedules
        // executeBindings to consume bit 0x1.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The returned flag reports whether a dirty bit was set, and so whether a rebind is
        // needed.
        switch (localFieldId) {
            case 0 :
                return onChangeDevice((com.obsalor.nurse.monitor.Device) object, fieldId);
            case 1 :
                return onChangeDeviceElderly((com.obsalor.nurse.monitor.Elderly) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDevice(com.obsalor.nurse.monitor.Device Device, int fieldId) {
        switch (fieldId) {
            // Only a whole-object notification from the Device is handled; a notification for a
            // single Device property returns false and leaves the row unchanged.
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeDeviceElderly(com.obsalor.nurse.monitor.Elderly DeviceElderly, int fieldId) {
        // Name, floor and room get separate bits, so executeBindings can rewrite only the affected
        // text: floor or room feeds the location view, and name feeds only the name view.
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case BR.floor: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case BR.room: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case BR.name: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a change that arrives during the bind sets
        // fresh bits and causes another pass, instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Device device = mDevice;
        boolean heartHasValue = true;
        boolean showBreatheValue = false;
        boolean deviceOnline;
        boolean deviceHasSensor;
        int infoVisibility;
        int warningVisibility;
        String elderlyName;
        String elderlyFloorRoom;
        String deviceTime;
        int deviceSensor;
        String onlineText;
        String deviceTypeString;

        // 0x3f is the union of all bits set outside this method; the higher bits exist only on the
        // local copy.
        if ((dirtyFlags & 0x3fL) != 0) {
            // Device-derived values are computed only when the Device changed (0x1) or on a full
            // refresh (0x20). A change to the Elderly alone skips them and keeps these defaults.
            if ((dirtyFlags & 0x21L) != 0) {
                int deviceStatus;
                if (device != null) {
                    // read Device.time
                    deviceTime = device.getTime();
                    // read Device.deviceStatus
                    deviceStatus = device.getDeviceStatus();
                    // read Device.sensor
                    deviceSensor = device.getSensor();
                } else {
                    deviceStatus = 0;
                    deviceTime = null;
                    deviceSensor = 0;
                }
                // read Device.warning
                boolean deviceWarning = Device.isWarning(device);
                // read Device.typeString()
                deviceTypeString = Device.typeString(device);
                if (deviceWarning) {
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x400000L;
                }

                // read Device.deviceStatus == 1
                deviceOnline = deviceStatus == 1;
                // read Device.sensor>0
                deviceHasSensor = deviceSensor > 0;
                // read Device.warning?View.VISIBLE:View.GONE
                warningVisibility = deviceWarning ? View.VISIBLE : View.GONE;
                // read !Device.warning?View.VISIBLE:View.GONE
                infoVisibility = deviceWarning ? View.GONE : View.VISIBLE;
                // Online sets 0x80, which later enables the sensor-title branch.
                if (deviceOnline) {
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                }
                // 0x20000 and 0x200000 gate the heart and breathe reads below, so readings are
                // fetched only for a device whose sensor is above 0.
                if (deviceHasSensor) {
                    dirtyFlags |= 0x20000L;
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x100000L;
                }

                // read Device.deviceStatus == 1?"在线":"离线"
                onlineText = deviceOnline ? "在线" : "离线";
            } else {
                deviceOnline = false;
                deviceHasSensor = false;
                infoVisibility = 0;
                deviceTime = null;
                deviceSensor = 0;
                onlineText = null;
                deviceTypeString = null;
                warningVisibility = 0;
            }

            // read Device.elderly
            Elderly deviceElderly = null;
            if (device != null) {
                deviceElderly = device.getElderly();
            }
            // Re-registers on whatever Elderly the device holds now, on every pass. If the
            // device's elderly was replaced, the old one stops reaching local field 1, and the new
            // one's floor, room and name changes reach onChangeDeviceElderly.
            updateRegistration(1, deviceElderly);
            // read Device.elderly.name
            elderlyName = (dirtyFlags & 0x33L) != 0 && deviceElderly != null ? deviceElderly.getName() : null;
            // 0x2f is 0x1, 0x2, 0x4, 0x8 and 0x20, so a change to the name alone skips rebuilding
            // the location text.
            if ((dirtyFlags & 0x2fL) != 0) {
                String elderlyFloor;
                String elderlyRoom;
                if (deviceElderly != null) {
                    // read Device.elderly.room
                    elderlyRoom = deviceElderly.getRoom();
                    // read Device.elderly.floor
                    elderlyFloor = deviceElderly.getFloor();
                } else {
                    elderlyRoom = null;
                    elderlyFloor = null;
                }
                // Example: floor "3" and room "302" give "3 - 302" followed by the room suffix.
                elderlyFloorRoom = elderlyFloor + " - " + elderlyRoom + "房";
            } else {
                elderlyFloorRoom = null;
            }
        } else {
            deviceOnline = false;
            deviceHasSensor = false;
            infoVisibility = 0;
            elderlyFloorRoom = null;
            deviceTime = null;
            deviceSensor = 0;
            elderlyName = null;
            onlineText = null;
            deviceTypeString = null;
            warningVisibility = 0;
        }

        String sensorTitleText;
        // Computed only for an online device; an offline device gets its title in the combining
        // step further down.
        if ((dirtyFlags & 0x80L) != 0) {
            // read Device.sensor == 1
            boolean sleepSensor = deviceSensor == 1;
            // Example: an online device with sensor 1 gets the sleep-sensor title, while an online
            // device with sensor 2 gets the offline title.
            dirtyFlags |= sleepSensor ? 0x8000L : 0x4000L;
            // read Device.sensor == 1?"睡眠传感器":"设备离线"
            sensorTitleText = sleepSensor ? "睡眠传感器" : "设备离线";
        } else {
            sensorTitleText = null;
        }

        HeartBreatheEx deviceBreathe;
        int deviceBreatheValue;
        boolean breatheHasValue;
        if ((dirtyFlags & 0x200000L) != 0) {
            // read Device.breathe
            if (device != null) {
                deviceBreathe = device.getBreathe();
            } else {
                deviceBreathe = null;
            }
            // read Device.breathe.value
            if (deviceBreathe != null) {
                deviceBreatheValue = deviceBreathe.getValue();
            } else {
                deviceBreatheValue = 0;
            }
            // read Device.breathe.value>0
            breatheHasValue = deviceBreatheValue > 0;
        } else {
            deviceBreathe = null;
            deviceBreatheValue = 0;
            breatheHasValue = false;
        }

        HeartBreatheEx deviceHeart;
        int deviceHeartValue;
        if ((dirtyFlags & 0x20000L) != 0) {
            // read Device.heart
            if (device != null) {
                deviceHeart = device.getHeart();
            } else {
                deviceHeart = null;
            }
            // read Device.heart.value
            if (deviceHeart != null) {
                deviceHeartValue = deviceHeart.getValue();
            } else {
                deviceHeartValue = 0;
            }
            // read Device.heart.value>0
            if (deviceHeartValue <= 0) {
                heartHasValue = false;
            }
        } else {
            heartHasValue = false;
            deviceHeart = null;
            deviceHeartValue = 0;
        }

        // Combines the pieces: a device without a sensor never shows a heart value, and the
        // breathe value shows only with a sensor and a positive reading. The chosen branches set
        // 0x2000 and 0x80000, which enable the number formatting below.
        if ((dirtyFlags & 0x21L) != 0) {
            // an offline device always shows the offline title
            if (!deviceOnline) {
                sensorTitleText = "设备离线";
            }
            if (!deviceHasSensor) {
                heartHasValue = false;
            }
            if (deviceHasSensor) {
                showBreatheValue = breatheHasValue;
            }
            if (heartHasValue) {
                dirtyFlags |= 0x80000L;
            } else {
                dirtyFlags |= 0x40000L;
            }
            if (showBreatheValue) {
                dirtyFlags |= 0x2000L;
            } else {
                dirtyFlags |= 0x1000L;
            }
        } else {
            heartHasValue = false;
            sensorTitleText = null;
        }

        String breatheValueText;
        if ((dirtyFlags & 0x2000L) != 0) {
            if (device != null) {
                deviceBreathe = device.getBreathe();
            }
            // Reads the value again from the device's current breathe object, and falls back to
            // the earlier read when that object is null.
            breatheValueText = String.valueOf(deviceBreathe != null ? deviceBreathe.getValue() : deviceBreatheValue);
        } else {
            breatheValueText = null;
        }
        String heartValueText;
        if ((dirtyFlags & 0x80000L) != 0) {
            if (device != null) {
                deviceHeart = device.getHeart();
            }
            heartValueText = String.valueOf(deviceHeart != null ? deviceHeart.getValue() : deviceHeartValue);
        } else {
            heartValueText = null;
        }

        String breatheRateText;
        String heartRateText;
        if ((dirtyFlags & 0x21L) != 0) {
            // Example: heart 72 and breathe 0 on a device with a sensor give "72" and "--", each
            // followed by the per-minute unit.
            breatheRateText = (!showBreatheValue ? "--" : breatheValueText) + " 次/分";
            heartRateText = (!heartHasValue ? "--" : heartValueText) + " 次/分";
        } else {
            heartRateText = null;
            breatheRateText = null;
        }

        // On this path infoVisibility and warningVisibility are always opposite. A warning
        // therefore hides the sensor block, readings and title and shows the time and type text,
        // and no warning does the reverse.
        if ((dirtyFlags & 0x21L) != 0) {
            TextViewBindingAdapter.setText(this.breatheRate, breatheRateText);
            this.breatheRate.setVisibility(infoVisibility);
            this.contentBreathe.setVisibility(infoVisibility);
            this.contentHeart.setVisibility(infoVisibility);
            TextViewBindingAdapter.setText(this.heartRate, heartRateText);
            this.heartRate.setVisibility(infoVisibility);
            this.sensorCenter.setVisibility(infoVisibility);
            TextViewBindingAdapter.setText(this.sensorTitle, sensorTitleText);
            this.sensorTitle.setVisibility(infoVisibility);
            TextViewBindingAdapter.setText(this.time, deviceTime);
            this.time.setVisibility(warningVisibility);
            TextViewBindingAdapter.setText(this.warnerStatus, onlineText);
            this.warning.setVisibility(warningVisibility);
            TextViewBindingAdapter.setText(this.warning, deviceTypeString);
        }
        // Location and name are written outside the device block, so a notification from the
        // Elderly rewrites only its own text view.
        if ((dirtyFlags & 0x2fL) != 0) {
            TextViewBindingAdapter.setText(this.oldieFloor, elderlyFloorRoom);
        }
        if ((dirtyFlags & 0x33L) != 0) {
            TextViewBindingAdapter.setText(this.oldieName, elderlyName);
        }
    }
}
