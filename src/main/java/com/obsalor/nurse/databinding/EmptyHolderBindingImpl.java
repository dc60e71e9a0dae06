/*
 * Shows the alert adapter's empty text in the one text view of the empty alert row and keeps it
 * current. setAdpater stores the adapter and sets 0x2, a set() on the watched emptyText field
 * reaches onFieldChange and sets 0x1, and invalidateAll sets 0x4. Every bit lies in mask 0x7, so
 * each pass re-registers slot 0 on the current adapter's field and rewrites the text.
 */
package com.obsalor.nurse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obsalor.nurse.BR;
import com.obsalor.nurse.monitor.AlertAdapter;

/**
 * Dirty bits: 0x1 adpater.emptyText, 0x2 adpater, 0x4 full refresh. Local field 0 watches the
 * adapter's emptyText, so its set() rewrites the text.
 */
public class EmptyHolderBindingImpl extends EmptyHolderBinding {

    /**
     * There are no includes and no views found by id, so both lookup tables are null.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public EmptyHolderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Index 0 is the root, 1 the tagged text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private EmptyHolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, slot 0, for the adapter's emptyText.
        super(bindingComponent, root, 1);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is in mask 0x7, so the first pass writes the text even with no adapter,
                // leaving it empty.
                mDirtyFlags = 0x4L;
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
        if (BR.adpater == variableId) {
            setAdpater((AlertAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAdpater(@Nullable AlertAdapter Adpater) {
        // The adapter itself is not observed; only its emptyText is registered, and that happens
        // in executeBindings.
        this.mAdpater = Adpater;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.adpater);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Every set() on the ObservableField arrives with field id BR._all; other ids are
                // ignored.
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
            // Clears the bits under the lock, so a set() during the pass schedules a new one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AlertAdapter adpater = mAdpater;
        String emptyTextGet = null;

        if ((dirtyFlags & 0x7L) != 0) {
            // read adpater.emptyText
            ObservableField<String> adpaterEmptyText = null;
            // A null adapter or a null field leaves the text null, which empties the view.
            if (adpater != null) {
                adpaterEmptyText = adpater.getEmptyText();
            }
            // Registered on every pass so the listener follows the adapter's current field.
            updateRegistration(0, adpaterEmptyText);
            if (adpaterEmptyText != null) {
                // read adpater.emptyText.get()
                emptyTextGet = adpaterEmptyText.get();
            }
            TextViewBindingAdapter.setText(this.mboundView1, emptyTextGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): adpater.emptyText
        flag 1 (0x2L): adpater
        flag 2 (0x4L): null
    flag mapping end*/
}
