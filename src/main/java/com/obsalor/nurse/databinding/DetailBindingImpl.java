/*
 * Fills the resident detail layout from one Device: six resident texts from its Elderly, and three
 * device texts for the number, state and rates. setDevice and the listener callbacks routed
 * through onFieldChange only set bits in mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under the same lock, re-registers listeners on the device's current
 * Elderly and type, builds the strings and writes only the group whose mask was hit. The
 * constructor ends with invalidateAll, so the first pass writes every text, and with no device set
 * yet this leaves them all empty.
 */
package com.obsalor.nurse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obsalor.nurse.BR;
import com.obsalor.nurse.R;
import com.obsalor.nurse.monitor.Device;
import com.obsalor.nurse.monitor.Elderly;
import com.obsalor.nurse.monitor.HeartBreatheEx;

/**
 * Binds R.layout.detail: slot 0 the root, 1 to 6 the resident texts, 7 to 9 the device texts, 10
 * the close button found by id. Dirty bits: 0x1 device, 0x2 its Elderly (as a whole or a shown
 * property), 0x4 its type, 0x8 full refresh.
 */
public class DetailBindingImpl extends DetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The close button carries no binding expression, so mapBindings finds it by its id and
        // puts it at slot 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;

    public DetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns an array of 11 views, the tagged ones
        // at their tag index and close at slot 10; the private constructor then casts each slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private DetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed fields: slot 0 the Device, 1 its Elderly, 2 its type.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[10]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the lookup tag that mapBindings used, so the view's tag is free again.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        setRootTag(root);
        // Queues the first full pass; without it nothing is shown until a device is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x8, which lies in both masks 0xb and 0xd, so
                // this bit alone rewrites all nine texts.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, so a caller can tell that this layout has no such variable.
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
        // Moves the slot 0 listener from the previous device to this one; with null the old
        // listener is only dropped.
        updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized(this) {
            // Bit 0x1 lies in both masks, so a new device rewrites every text.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.device);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Listener callbacks land here by slot; returning true makes the base class request a
        // rebind, and false ignores the event.
        switch (localFieldId) {
            case 0 :
                return onChangeDevice((com.obsalor.nurse.monitor.Device) object, fieldId);
            case 1 :
                return onChangeDeviceElderly((com.obsalor.nurse.monitor.Elderly) object, fieldId);
            case 2 :
                return onChangeDeviceType((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDevice(com.obsalor.nurse.monitor.Device Device, int fieldId) {
        // Only a whole-object notification counts; per-property notifications from the Device are
        // ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDeviceElderly(com.obsalor.nurse.monitor.Elderly DeviceElderly, int fieldId) {
        // Only the properties shown here mark the resident texts dirty.
        if (fieldId == BR._all || fieldId == BR.name || fieldId == BR.gender || fieldId == BR.age
                || fieldId == BR.floor || fieldId == BR.room || fieldId == BR.phone
                || fieldId == BR.emergency) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDeviceType(androidx.databinding.ObservableInt DeviceType, int fieldId) {
        // An ObservableInt reports every set as field 0. The state follows calcWarningType, which
        // sets the type after the device's fields change.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot of the bits and clears them under the lock, so a change that
            // arrives during this pass sets new bits and schedules another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so both blocks below work on the same device.
        Device device = mDevice;
        // These stay null when the device or its Elderly is null, and a null text empties its
        // view.
        java.lang.String nameText = null;
        java.lang.String genderText = null;
        java.lang.String ageText = null;
        java.lang.String roomText = null;
        java.lang.String phoneText = null;
        java.lang.String emergencyText = null;
        java.lang.String deviceText = null;
        java.lang.String stateText = null;
        java.lang.String ratesText = null;

        // 0xb: device, its Elderly or full refresh.
        if ((dirtyFlags & 0xbL) != 0) {
            // read device.elderly
            Elderly deviceElderly = null;
            if (device != null) {
                deviceElderly = device.getElderly();
            }
            // Registered on every pass so the listener follows the device's current Elderly.
            updateRegistration(1, deviceElderly);
            // With no Elderly all six resident texts stay null and their views are cleared.
            if (deviceElderly != null) {
                nameText = deviceElderly.getName();
                // gender 1 is male, as in DeviceAdapter's portrait
                genderText = "性别：" + (deviceElderly.getGender() == 1 ? "男" : "女");
                // A null age gives just the label prefix.
                ageText = "年龄：" + orEmpty(deviceElderly.getAge());
                // Example: floor 3 and room 12 give 3 - 12 between the prefix and the suffix; a
                // null floor gives " - 12".
                roomText = "房间：" + orEmpty(deviceElderly.getFloor()) + " - " + orEmpty(deviceElderly.getRoom()) + "房";
                phoneText = "电话：" + orEmpty(deviceElderly.getPhone());
                Elderly.Emergency emergency = deviceElderly.getEmergency();
                // The contact is shown only when its name is non-empty; a null contact, or a null
                // or empty name, leaves only the prefix, and a null phone shows empty brackets.
                if (emergency != null && orEmpty(emergency.getName()).length() > 0) {
                    emergencyText = "紧急联系人：" + emergency.getName() + "（" + orEmpty(emergency.getPhone()) + "）";
                } else {
                    emergencyText = "紧急联系人：";
                }
            }
        }

        // 0xd: device, its type or full refresh.
        if ((dirtyFlags & 0xdL) != 0) {
            // read device.type
            ObservableInt deviceType = null;
            if (device != null) {
                deviceType = device.getType();
            }
            // Moves the slot 2 listener to the current device's type, so a new type value sets
            // 0x4.
            updateRegistration(2, deviceType);
            // A null device leaves the three device texts null, so their views clear.
            if (device != null) {
                deviceText = "设备编号：" + orEmpty(device.getDevice());
                // read Device.typeString(device): call, SOS, getting up, in/out of bed, offline
                stateText = "状态：" + Device.typeString(device);
                HeartBreatheEx heart = device.getHeart();
                HeartBreatheEx breathe = device.getBreathe();
                // A rate of 0 or an offline device shows "--".
                boolean online = device.getDeviceStatus() == 1;
                // Example: status 1 with heart value 72 gives 72; status 1 with a null heart
                // object gives --.
                java.lang.String heartValue = online && heart != null && heart.getValue() > 0 ? String.valueOf(heart.getValue()) : "--";
                java.lang.String breatheValue = online && breathe != null && breathe.getValue() > 0 ? String.valueOf(breathe.getValue()) : "--";
                // Example: heart 72 and breathing 18 put 72 and 18 before each per-minute unit.
                ratesText = "心率：" + heartValue + " 次/分    呼吸：" + breatheValue + " 次/分";
            }
        }

        // Views are written only after both blocks have read their values; 0x4 alone skips this
        // group, so a type change leaves the resident texts as they are.
        if ((dirtyFlags & 0xbL) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, nameText);
            TextViewBindingAdapter.setText(this.mboundView2, genderText);
            TextViewBindingAdapter.setText(this.mboundView3, ageText);
            TextViewBindingAdapter.setText(this.mboundView4, roomText);
            TextViewBindingAdapter.setText(this.mboundView5, phoneText);
            TextViewBindingAdapter.setText(this.mboundView6, emergencyText);
        }
        // Likewise 0x2 alone skips this group, so an Elderly property change does not rewrite the
        // device texts.
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.mboundView7, deviceText);
            TextViewBindingAdapter.setText(this.mboundView8, stateText);
            TextViewBindingAdapter.setText(this.mboundView9, ratesText);
        }
    }

    // A value Gson left unset reads as null; it shows as empty text, not "null".
    private static java.lang.String orEmpty(java.lang.String value) {
        return value == null ? "" : value;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): device
        flag 1 (0x2L): device.elderly
        flag 2 (0x4L): device.type
        flag 3 (0x8L): null
    flag mapping end*/
}
