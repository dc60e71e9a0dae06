/*
 * Shows or hides the whole loading and retry line from one boolean, visible, the only variable it
 * accepts. The message and icon views are only located here; nothing in this class writes to them.
 * setVisible and invalidateAll mark dirty bits under the object lock and request a rebind.
 * executeBindings later takes and clears those bits in one step and applies VISIBLE or GONE to the
 * root. Because the constructor starts with a full refresh, the first pass applies the default
 * true even if setVisible is never called.
 */
package com.obsalor.nurse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.BR;
import com.obsalor.nurse.R;

/**
 * Dirty bits: 0x1 visible, 0x2 full refresh.
 */
public class NetworkExceptionBindingImpl extends NetworkExceptionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Index 0 is the root; the icon and the message are found by id.
        sViewsWithIds = new SparseIntArray();
        // Slot numbers must agree with the casts in the private constructor: slot 1 becomes the
        // TextView and slot 2 the ImageView.
        sViewsWithIds.put(R.id.msg, 1);
        sViewsWithIds.put(R.id.neb_icon, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public NetworkExceptionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the slot count: the root plus the two views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private NetworkExceptionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Without this first full refresh the root's visibility would stay as inflated until some
        // caller set visible.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing is harmless here: 0x2 alone already passes the 0x3
                // mask, so a pending 0x1 is still covered.
                mDirtyFlags = 0x2L;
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
        if (BR.visible == variableId) {
            // safeUnbox turns a null Boolean into false, so setVariable with null hides the line
            // instead of throwing.
            setVisible(safeUnbox((Boolean) variable));
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVisible(boolean Visible) {
        this.mVisible = Visible;
        synchronized(this) {
            // The bit is set under the same lock that executeBindings uses to read and clear the
            // flags, so a change made during a pass keeps its bit for the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.visible);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is watched.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing together means each change is applied exactly once; later
            // changes start a fresh set of bits.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean visible = mVisible;

        // 0x3 covers the visible bit and the full refresh bit. After invalidateAll the flags are
        // 0x2, and 0x2 & 0x3 is nonzero, so visibility is written.
        if ((dirtyFlags & 0x3L) != 0) {
            // read visible?View.VISIBLE:View.GONE
            this.mboundView0.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): visible
        flag 1 (0x2L): null
    flag mapping end*/
}
