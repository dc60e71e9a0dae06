/*
 * Fills the Monitor header from the app: the user name from app.login's name, the welcome text
 * from its community, building and floor, and the working switch from app.settingMgr.setting.
 * setApp and setActivity set their own bits, and listeners on the current Login and Setting set
 * finer bits for property changes. executeBindings takes and clears the bits, rebuilds each value
 * group whose mask is hit, re-registers the matching listener, and writes only the views whose
 * masks match. Each pass ends by running the network_exception child's bindings, and invalidateAll
 * and the lifecycle owner are passed down to that child.
 */
package com.obsalor.nurse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.obsalor.nurse.BR;
import com.obsalor.nurse.R;
import com.obsalor.nurse.app.MainActivity;
import com.obsalor.nurse.app.NurseApp;
import com.obsalor.nurse.login.Login;
import com.obsalor.nurse.setting.Setting;
import com.obsalor.nurse.setting.SettingMgr;

/**
 * Dirty bits: 0x1 app.login as a whole, 0x2/0x4/0x8 its community/building/floor, 0x10
 * app.settingMgr.setting as a whole, 0x20 its stWorking, 0x40 app, 0x80 activity, 0x100 full
 * refresh. Local field 0 watches app.login, 1 app.settingMgr.setting.
 */
public class MonitorBindingImpl extends MonitorBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Index 0 is the root, 1 to 3 the tagged welcome, username and working views, 4 the
        // network_exception include; 5 to 9 are found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0,
            new String[] {"network_exception"},
            new int[] {4},
            new int[] {R.layout.network_exception});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.about, 5);
        sViewsWithIds.put(R.id.app_name, 6);
        sViewsWithIds.put(R.id.working_click, 7);
        sViewsWithIds.put(R.id.more, 8);
        sViewsWithIds.put(R.id.oldie_list, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public MonitorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private MonitorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: slot 0 for the Login and slot 1 for the Setting.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (com.obsalor.nurse.databinding.NetworkExceptionBinding) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Switch) bindings[3]
            , (android.view.View) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the lookup tags on the three bound views.
        this.username.setTag(null);
        this.welcome.setTag(null);
        this.working.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 lies in all three masks 0x14f, 0x170 and 0x141, so a full refresh rewrites
                // all three views.
                mDirtyFlags = 0x100L;
        }
        // The child is invalidated too, so a full refresh reaches the include.
        networkException.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here.
        if (networkException.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.app == variableId) {
            setApp((NurseApp) variable);
        }
        else if (BR.activity == variableId) {
            setActivity((MainActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setApp(@Nullable NurseApp App) {
        // The app itself is not observed; a different Login or Setting object behind it is picked
        // up only on a pass that reads it.
        this.mApp = App;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.app);
        super.requestRebind();
    }

    @Override
    public void setActivity(@Nullable MainActivity Activity) {
        // Stored only; no view of this layout shows it.
        this.mActivity = Activity;
        // Bit 0x80 lies in none of the masks, so the pass it triggers writes no view of this
        // layout and only runs the child.
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed down so the child follows the same lifecycle.
        networkException.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Returning true requests a rebind; false ignores the event.
                return onChangeAppLogin((Login) object, fieldId);
            case 1 :
                return onChangeAppSettingMgrSetting((Setting) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAppLogin(Login AppLogin, int fieldId) {
        // A whole-object change sets 0x1, which lies in both login masks, so the name and the
        // welcome text are rewritten.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.community) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.building) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.floor) {
            // Example: a floor change sets 0x8, which is in 0x14f but not in 0x141, so only the
            // welcome text is rewritten; the name is read but not written.
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAppSettingMgrSetting(Setting AppSettingMgrSetting, int fieldId) {
        // A whole Setting change sets 0x10 and a stWorking change sets 0x20; both lie only in mask
        // 0x170, so they rewrite just the switch.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.stWorking) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NurseApp app = mApp;
        // Defaults for a missing app, login or setting: null texts empty their views and false
        // unchecks the switch.
        String loginName = null;
        String floorText = null;
        boolean stWorking = false;

        // 0x14f: app.login, its three places, app or a full refresh.
        if ((dirtyFlags & 0x14fL) != 0) {
            // read app.login
            Login appLogin = null;
            if (app != null) {
                appLogin = app.getLogin();
            }
            // Registered on every pass so the listener follows the current Login.
            updateRegistration(0, appLogin);
            // The parts are joined by plain concatenation, so a part that is null appears as null
            // text.
            if (appLogin != null) {
                // read app.login.name
                loginName = appLogin.getName();
                // The three place labels, joined by spaces.
                floorText = appLogin.getCommunity() + " " + appLogin.getBuilding() + " "
                    + appLogin.getFloor();
            }
        }
        // 0x170: app.settingMgr.setting, its stWorking, app or a full refresh.
        if ((dirtyFlags & 0x170L) != 0) {
            // read app.settingMgr.setting
            Setting appSettingMgrSetting = null;
            if (app != null) {
                SettingMgr appSettingMgr = app.getSettingMgr();
                if (appSettingMgr != null) {
                    appSettingMgrSetting = appSettingMgr.getSetting();
                }
            }
            // Moves the slot 1 listener to the current Setting; null drops it.
            updateRegistration(1, appSettingMgrSetting);
            if (appSettingMgrSetting != null) {
                // read app.settingMgr.setting.stWorking
                stWorking = appSettingMgrSetting.getStWorking();
            }
        }
        // The name is not a bindable property, so only a new app, a whole-login change or a full
        // refresh rewrites it.
        if ((dirtyFlags & 0x141L) != 0) {
            TextViewBindingAdapter.setText(this.username, loginName);
        }
        if ((dirtyFlags & 0x14fL) != 0) {
            TextViewBindingAdapter.setText(this.welcome, floorText);
        }
        if ((dirtyFlags & 0x170L) != 0) {
            // setChecked leaves the switch alone when it already has that state.
            CompoundButtonBindingAdapter.setChecked(this.working, stWorking);
        }
        // Runs the child's own pending bindings after this layout's views are written.
        executeBindingsOn(networkException);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): app.login
        flag 1 (0x2L): app.login.community
        flag 2 (0x4L): app.login.building
        flag 3 (0x8L): app.login.floor
        flag 4 (0x10L): app.settingMgr.setting
        flag 5 (0x20L): app.settingMgr.setting.stWorking
        flag 6 (0x40L): app
        flag 7 (0x80L): activity
        flag 8 (0x100L): null
    flag mapping end*/
}
