/*
 * Puts a floor's label into the single text view of one floor row. setStorey only stores the
 * reference, marks bit 0x1 under the object lock and asks for a rebind. executeBindings later
 * takes and clears the flags, then writes the label, or null when no Storey is bound. The
 * constructor starts with a full refresh, so the text is written once even before any Storey
 * arrives.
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
 * Dirty bits: 0x1 storey, 0x2 full refresh. A Storey is not observable, so only setStorey rewrites the label.
 */
public class StoreyItemBindingImpl extends StoreyItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public StoreyItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Index 0 is the root, 1 the tagged text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private StoreyItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, which matches onFieldChange having nothing to handle.
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // The first pass runs while mStorey is still null, so the text view receives a null label
        // until setStorey is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone passes the 0x3 mask, so any pending 0x1 bit that is overwritten here
                // is still covered.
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
        if (BR.storey == variableId) {
            // A value of another type fails the cast; null is accepted and clears the label on the
            // next pass.
            setStorey((Community.Tower.Storey) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStorey(@Nullable Community.Tower.Storey Storey) {
        // There is no updateRegistration call, so a label that changes inside the same Storey
        // appears only after another setStorey or an invalidateAll.
        this.mStorey = Storey;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.storey);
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
            // Zeroing inside the lock lets a setStorey that arrives mid-pass keep its bit for the
            // following pass.
            mDirtyFlags = 0;
        }
        Community.Tower.Storey storey = mStorey;
        String storeyLabel = null;

        // Either bit triggers the write. Rebinding a row from one Storey to another sets 0x1, and
        // 0x1 & 0x3 = 1, so the old label is replaced. Binding null sets the same bit and writes
        // null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (storey != null) {
                // read storey.label
                storeyLabel = storey.getLabel();
            }
            TextViewBindingAdapter.setText(this.mboundView1, storeyLabel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): storey
        flag 1 (0x2L): null
    flag mapping end*/
}
