/*
 * Puts login.uname into the user name field and drives the included password binding in the same
 * passes. setLogin registers a listener on the Login and sets 0x1, a whole-object change of that
 * Login sets 0x1 again, and invalidateAll sets 0x2 and also invalidates the child. executeBindings
 * writes the field when either bit is set and then runs the child's pending bindings. The
 * lifecycle owner is passed down to the child as well.
 */
package com.obsalor.nurse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.obsalor.nurse.BR;
import com.obsalor.nurse.R;
import com.obsalor.nurse.login.Login;

/**
 * Dirty bits: 0x1 login, 0x2 full refresh. Local field 0 watches the Login; uname is not a
 * bindable property, so only a change of the whole object (field 0) rewrites the field.
 */
public class LoginBindingImpl extends LoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Index 0 is the root, 1 the tagged user name, 2 the login_pwd include; the button is
        // found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The login_pwd include sits inside the root and lands at slot 2, where mapBindings builds
        // its own binding.
        sIncludes.setIncludes(0,
            new String[] {"login_pwd"},
            new int[] {2},
            new int[] {R.layout.login_pwd});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_login, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public LoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, slot 0, for the Login.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (com.obsalor.nurse.databinding.LoginPwdBinding) bindings[2]
            , (android.widget.EditText) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.username.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so a full refresh also rewrites the password field.
        pwdLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, since the child runs inside this
        // binding's pass.
        if (pwdLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.login == variableId) {
            setLogin((Login) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLogin(@Nullable Login Login) {
        // Moves the slot 0 listener from the previous Login to this one; null only drops it.
        updateRegistration(0, Login);
        this.mLogin = Login;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.login);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed down so the child follows the same lifecycle as this binding.
        pwdLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Property-level notifications are ignored, because the field shows only uname.
                if (fieldId == BR._all) {
                    synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
                return false;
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
        Login login = mLogin;
        String loginUname = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // A null Login writes null, which empties the field.
            if (login != null) {
                // read login.uname
                loginUname = login.getUname();
            }
            // Leaves the field alone when it already holds the same text.
            TextViewBindingAdapter.setText(this.username, loginUname);
        }
        // Runs the child's own dirty bits after this binding's view is written.
        executeBindingsOn(pwdLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): login
        flag 1 (0x2L): null
    flag mapping end*/
}
