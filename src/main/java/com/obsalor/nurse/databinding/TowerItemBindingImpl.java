/*
 * Puts a building's label into the single text view of one building row. setTower stores the
 * reference, marks bit 0x1 under the object lock and requests a rebind. executeBindings then reads
 * and clears the flags in one step and writes the tower's label, or null without a tower. Because
 * the constructor begins with a full refresh, the label is written once before any Tower is set.
 */
package com.obsalor.nurse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obsalor.nurse.BR;

import com.obsalor.nurse.monitor.Community;

/**
 * Dirty bits: 0x1 tower, 0x2 full refresh. A Tower is not observable, so only setTower rewrites the label.
 */
public class TowerItemBindingImpl extends TowerItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public TowerItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Index 0 is the root, 1 the tagged text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private TowerItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed fields; onFieldChange accordingly never marks anything.
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // At this point mTower is null, so the initial pass passes a null label to the text view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 is enough, because the 0x3 mask in executeBindings treats it like
                // a tower change.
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
        if (BR.tower == variableId) {
            // A non-Tower value fails this cast; null passes and clears the label on the next
            // pass.
            setTower((Community.Tower) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTower(@Nullable Community.Tower Tower) {
        // The Tower is not registered as an observable, so edits to its label need a new setTower
        // or invalidateAll to appear.
        this.mTower = Tower;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.tower);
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
            dirtyFlags = mDirtyFlags;
            // Reading and zeroing in one locked step means each pending change is applied once; a
            // concurrent setTower raises a fresh bit.
            mDirtyFlags = 0;
        }
        Community.Tower tower = mTower;
        String towerLabel = null;

        // For example, after setTower the flags are 0x1, 0x1 & 0x3 = 1, and the row shows that
        // tower's label. With a null tower the same path writes null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (tower != null) {
                // read tower.label
                towerLabel = tower.getLabel();
            }
            TextViewBindingAdapter.setText(this.mboundView1, towerLabel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): tower
        flag 1 (0x2L): null
    flag mapping end*/
}
