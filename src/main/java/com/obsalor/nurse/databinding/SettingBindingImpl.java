/*
 * Binds a Setting object's name and three on/off states to a settings screen, where one text view
 * shows the name and three switches show each state as a checked value and a label. setSetting
 * registers the object for change callbacks and marks a dirty bit, and onChangeSetting turns each
 * property-change id into its own bit. executeBindings copies and clears the bits under the lock,
 * then reads only the properties whose bits are set and writes only the matching views. Every
 * access to the dirty word is guarded by synchronized(this).
 */
package com.obsalor.nurse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obsalor.nurse.BR;
import com.obsalor.nurse.R;

public class SettingBindingImpl extends SettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 5 to 31 of the bindings array. These views have ids but no bound
     * expressions. Slots 0 to 4 hold the root and the four bound views, which the constructor
     * takes from the array directly.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.audio_group, 5);
        sViewsWithIds.put(R.id.help_group, 6);
        sViewsWithIds.put(R.id.vibrate_group, 7);
        sViewsWithIds.put(R.id.push_group, 8);
        sViewsWithIds.put(R.id.audio_icon, 9);
        sViewsWithIds.put(R.id.portrait_group, 10);
        sViewsWithIds.put(R.id.audio_txt, 11);
        sViewsWithIds.put(R.id.help_txt, 12);
        sViewsWithIds.put(R.id.portrait, 13);
        sViewsWithIds.put(R.id.exitIcon, 14);
        sViewsWithIds.put(R.id.exitTxt, 15);
        sViewsWithIds.put(R.id.d1, 16);
        sViewsWithIds.put(R.id.d, 17);
        sViewsWithIds.put(R.id.textView9, 18);
        sViewsWithIds.put(R.id.audio_line, 19);
        sViewsWithIds.put(R.id.help_line, 20);
        sViewsWithIds.put(R.id.vibrate_line, 21);
        sViewsWithIds.put(R.id.vibrate_line2, 22);
        sViewsWithIds.put(R.id.vibrate_icon, 23);
        sViewsWithIds.put(R.id.vibrate_txt, 24);
        sViewsWithIds.put(R.id.push_txt, 25);
        sViewsWithIds.put(R.id.push_icon, 26);
        sViewsWithIds.put(R.id.about_icon, 27);
        sViewsWithIds.put(R.id.privacy_icon, 28);
        sViewsWithIds.put(R.id.help_icon, 29);
        sViewsWithIds.put(R.id.about_txt, 30);
        sViewsWithIds.put(R.id.privacy_txt, 31);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 32 covers slots 0 through 31, where 31 is the highest slot in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private SettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields. It matches the single field id 0 used by
        // updateRegistration and onFieldChange. The casts must follow the superclass constructor's
        // parameter order, or a view would be stored under the wrong field.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[27]
            , (android.widget.TextView) bindings[30]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[19]
            , (android.widget.Switch) bindings[1]
            , (android.widget.TextView) bindings[11]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[16]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.view.View) bindings[6]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.view.View) bindings[10]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.TextView) bindings[31]
            , (android.view.View) bindings[8]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.Switch) bindings[4]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[7]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.Switch) bindings[3]
            , (android.widget.TextView) bindings[24]
            );
        // Clears the tags on the bound views and the root container after mapping has located
        // these views.
        this.audioSwitch.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pushSwitch.setTag(null);
        this.userId.setTag(null);
        this.vibrateSwitch.setTag(null);
        // Stores this binding on the root view, then invalidateAll schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0x20 belongs to no property, but every mask in executeBindings includes it,
                // so all four views get refreshed. Plain assignment is enough here because this
                // bit already covers every view.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit is set; there are no included bindings to check.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown id returns false and changes nothing. A value of the wrong type for the
        // setting id throws ClassCastException at the cast.
        boolean variableSet = true;
        // 45: the "setting" variable
        if (BR.setting == variableId) {
            setSetting((com.obsalor.nurse.setting.Setting) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSetting(@Nullable com.obsalor.nurse.setting.Setting Setting) {
        // Registers the listener under local field id 0, which onFieldChange routes back here. Bit
        // 0x1 matches every mask, so all views are refreshed from the new object. A null object
        // leaves the name null and all three states false.
        updateRegistration(0, Setting);
        this.mSetting = Setting;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.setting);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, so any other id returns false and no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeSetting((com.obsalor.nurse.setting.Setting) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSetting(com.obsalor.nurse.setting.Setting SettingObj, int fieldId) {
        // 0: any property of the setting object
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 48: stAudio
        else if (fieldId == BR.stAudio) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 49: stName
        else if (fieldId == BR.stName) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 51: stVibrate
        else if (fieldId == BR.stVibrate) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // 50: stPush
        else if (fieldId == BR.stPush) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Property ids not listed above return false, so no rebind is scheduled.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the bits under the lock means that a change arriving during this
        // pass sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mSetting is read once so that every property comes from the same object in this pass.
        com.obsalor.nurse.setting.Setting setting = mSetting;
        java.lang.String stName = null;
        boolean stAudio = false;
        java.lang.String audioText = null;
        boolean stVibrate = false;
        java.lang.String vibrateText = null;
        boolean stPush = false;
        java.lang.String pushText = null;

        // 0x3f covers bits 0 to 5, meaning any property bit, the whole-object bit or the
        // initial-bind bit.
        if ((dirtyFlags & 0x3fL) != 0) {

                // 0x25 is bits 0, 2 and 5: the whole object, stName, or the initial bind.
                if ((dirtyFlags & 0x25L) != 0) {
                    if (setting != null) {
                        // read setting.stName
                        stName = setting.getStName();
                    }
                }

                // 0x23 is bits 0, 1 and 5. A null setting leaves stAudio false.
                if ((dirtyFlags & 0x23L) != 0) {
                    if (setting != null) {
                        // read setting.stAudio
                        stAudio = setting.getStAudio();
                    }
                    if(stAudio) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                    // The label is one of two fixed strings chosen by the state. The same pair is
                    // used for the vibrate and push labels.
                    audioText = ((stAudio) ? ("\u5f00") : ("\u5173"));
                }

                // 0x29 is bits 0, 3 and 5, the stVibrate group.
                if ((dirtyFlags & 0x29L) != 0) {
                    if (setting != null) {
                        // read setting.stVibrate
                        stVibrate = setting.getStVibrate();
                    }
                    if(stVibrate) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                    vibrateText = ((stVibrate) ? ("\u5f00") : ("\u5173"));
                }

                // 0x31 is bits 0, 4 and 5, the stPush group.
                if ((dirtyFlags & 0x31L) != 0) {
                    if (setting != null) {
                        // read setting.stPush
                        stPush = setting.getStPush();
                    }
                    if(stPush) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                    pushText = ((stPush) ? ("\u5f00") : ("\u5173"));
                }
        }
        // Each view updates only when its own mask matches. For example, a stPush change sets
        // 0x10: 0x10 & 0x23 is 0, but 0x10 & 0x31 is 0x10, so only the push switch is rewritten.
        if ((dirtyFlags & 0x23L) != 0) {
            // Sets the checked state before the label. Both values come from the same stAudio
            // reading.
            CompoundButtonBindingAdapter.setChecked(this.audioSwitch, stAudio);
            TextViewBindingAdapter.setText(this.audioSwitch, audioText);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.pushSwitch, stPush);
            TextViewBindingAdapter.setText(this.pushSwitch, pushText);
        }
        // A null name is written when the setting is null.
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.userId, stName);
        }
        // A stVibrate-only change (0x8) updates just this switch, because 0x8 & 0x29 is 0x8 and it
        // matches no other mask.
        if ((dirtyFlags & 0x29L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.vibrateSwitch, stVibrate);
            TextViewBindingAdapter.setText(this.vibrateSwitch, vibrateText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): setting
        flag 1 (0x2L): setting.stAudio
        flag 2 (0x4L): setting.stName
        flag 3 (0x8L): setting.stVibrate
        flag 4 (0x10L): setting.stPush
        flag 5 (0x20L): null
        flag 6 (0x40L): setting.stVibrate is false
        flag 7 (0x80L): setting.stVibrate is true
        flag 8 (0x100L): setting.stPush is false
        flag 9 (0x200L): setting.stPush is true
        flag 10 (0x400L): setting.stAudio is false
        flag 11 (0x800L): setting.stAudio is true
    flag mapping end*/
}
