/*
 * Drives the network banner from two observables: an ObservableInt state that picks the icon and
 * text through BindingAdapter, and an ObservableBoolean visible that shows or hides the root. Both
 * are registered in observed slots 0 and 1. Either replacing an object through its setter or
 * calling set() on the current object marks a dirty bit and asks for a rebind. executeBindings
 * consumes all pending bits in one pass and updates only the parts those bits cover. The close
 * button is only located by id and is not bound here.
 */
package com.obsalor.nurse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.BR;
import com.obsalor.nurse.R;
import com.obsalor.nurse.monitor.BindingAdapter;

/**
 * Dirty bits: 0x1 state, 0x2 visible, 0x4 full refresh. Local field 0 watches the state, 1 the
 * visible flag, so their set() calls rebind.
 */
public class NetworkStateBindingImpl extends NetworkStateBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Index 0 is the root, 1 the icon and 2 the text (both tagged); the close button is found
        // by id.
        sViewsWithIds = new SparseIntArray();
        // Slot 3 must match the TextView cast of bindings[3] in the private constructor.
        sViewsWithIds.put(R.id.net_close, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;

    public NetworkStateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root, the icon, the text and the close button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NetworkStateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed fields, matching the registration indexes 0 and 1 used by setState and
        // setVisible.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // At this point both observables are null. The first pass therefore skips the adapters
        // and, because a null visible counts as false, sets the banner to GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is part of both the 0x5 and 0x6 masks, so a full refresh redraws the icon,
                // the text and the visibility.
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
        if (BR.state == variableId) {
            // A value that is not an ObservableInt fails the cast; null is accepted and leaves the
            // icon and text as they are on the next pass.
            setState((ObservableInt) variable);
        }
        else if (BR.visible == variableId) {
            setVisible((ObservableBoolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setState(@Nullable ObservableInt State) {
        // updateRegistration stops listening to the previous observable in slot 0 and starts
        // listening to this one, or just stops when the argument is null. This runs before the
        // field is assigned.
        updateRegistration(0, State);
        this.mState = State;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.state);
        super.requestRebind();
    }

    @Override
    public void setVisible(@Nullable ObservableBoolean Visible) {
        // Slot 1 is the same kind of registration as slot 0 in setState, but for the visible flag.
        updateRegistration(1, Visible);
        this.mVisible = Visible;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.visible);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // An ObservableInt / ObservableBoolean reports every set() as field 0.
        switch (localFieldId) {
            case 0 :
                // Any other field id is ignored and returns false, so no rebind is requested for
                // it.
                if (fieldId == BR._all) {
                    synchronized(this) {
                        mDirtyFlags |= 0x1L;
                    }
                    // Returning true tells the base class to schedule a rebind for the bit just
                    // set.
                    return true;
                }
                return false;
            // Same handling as slot 0, but it sets the visible bit 0x2.
            case 1 :
                if (fieldId == BR._all) {
                    synchronized(this) {
                        mDirtyFlags |= 0x2L;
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
        // The observables are read after the flags are cleared. A set() that lands after this
        // point raises its own bit and gets its own pass.
        ObservableInt state = mState;
        ObservableBoolean visible = mVisible;

        // Without a state the layout's own icon and text stay. The adapters leave them unchanged
        // for values other than -1, 0 and 1 (the initial -2 included).
        if ((dirtyFlags & 0x5L) != 0 && state != null) {
            // For example, after state.set(0) following 1, onFieldChange sets 0x1. Since 0x1 & 0x5
            // is nonzero the icon and text are redrawn, while 0x1 & 0x6 is zero, so visibility is
            // left untouched.
            BindingAdapter.setNetStateIcon(this.mboundView1, state);
            BindingAdapter.setNetStateText(this.mboundView2, state);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // read visible.get()?View.VISIBLE:View.GONE
            boolean visibleGet = visible != null && visible.get();
            // A null visible and a false visible both give GONE.
            this.mboundView0.setVisibility(visibleGet ? View.VISIBLE : View.GONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): state
        flag 1 (0x2L): visible
        flag 2 (0x4L): null
    flag mapping end*/
}
