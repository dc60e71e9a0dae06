/*
 * Shows a community's label in a list row and keeps it current. setCommunity registers the
 * Community as observed field 0, so later property notifications come back through onFieldChange
 * to onChangeCommunity. That method marks a dirty bit, and the base class then schedules a rebind.
 * executeBindings rereads the label whenever any bit is set. Replacing the Community moves the
 * listener from the old object to the new one.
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
 * Dirty bits: 0x1 community, 0x2 community.label, 0x4 full refresh. Local field 0 watches the
 * Community.
 */
public class CommunityItemBindingImpl extends CommunityItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null, because the only bound views are tagged and need no id lookup.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public CommunityItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Index 0 is the root, 1 the tagged label.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private CommunityItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field, slot 0, holds the Community.
        super(bindingComponent, root, 1);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // The first pass is a full refresh, so the label is written even if no Community is ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (BR.community == variableId) {
            setCommunity((Community) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCommunity(@Nullable Community Community) {
        // Registering before storing stops notifications from the previous Community and routes
        // those from the new one to onFieldChange. Passing null only drops the old registration.
        updateRegistration(0, Community);
        this.mCommunity = Community;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.community);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered; any other local field id returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeCommunity((Community) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCommunity(Community Community, int fieldId) {
        // BR._all means the whole object changed, and BR.label marks its own bit. Returning true
        // asks the base class to rebind. Any other property id returns false and leaves the row as
        // it is.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.label) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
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
            // Snapshot and clear happen under one lock, so a change arriving mid-pass leaves its
            // bit set for the next pass.
            mDirtyFlags = 0;
        }
        Community community = mCommunity;
        String communityLabel = null;

        // 0x7 covers all three bits, so any of them rereads the label, and a null Community writes
        // null and clears the text. For example, a label notification leaves flags 0x2; 0x2 & 0x7
        // is 0x2, which is nonzero, so the label is reread.
        if ((dirtyFlags & 0x7L) != 0) {
            if (community != null) {
                // read community.label
                communityLabel = community.getLabel();
            }
            TextViewBindingAdapter.setText(this.mboundView1, communityLabel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): community
        flag 1 (0x2L): community.label
        flag 2 (0x4L): null
    flag mapping end*/
}
