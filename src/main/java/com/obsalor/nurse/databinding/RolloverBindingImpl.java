/*
 * Turns a RollOver into two labels: the total number of turns and the largest count in any one
 * time slot. The RollOver is observed in slot 0. A max or total_time property change re-renders
 * only the matching label, while replacing the object or a full refresh rewrites both. The chart
 * view is located but never written here. Flags are set under the object lock by the setter and
 * change callbacks, then taken and cleared together in executeBindings.
 */
package com.obsalor.nurse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obsalor.nurse.BR;
import com.obsalor.nurse.R;
import com.obsalor.nurse.monitor.RollOver;

/**
 * Binds R.layout.rollover: slot 0 the root, 1 the total, 2 the maximum, 3 the chart found by id.
 * Dirty bits: 0x1 rollOver, 0x2 rollOver.max, 0x4 rollOver.total_time, 0x8 full refresh.
 */
public class RolloverBindingImpl extends RolloverBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 3 must match the BarChart cast of bindings[3] in the private constructor.
        sViewsWithIds.put(R.id.rollover_chart, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;

    public RolloverBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root, the two text views and the chart.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private RolloverBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observed field: slot 0 the RollOver.
        super(bindingComponent, root, 1
            , (com.github.mikephil.charting.charts.BarChart) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // The first pass runs with a null RollOver, so both labels show 0, for example "翻身总次数：0
        // 次".
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (BR.rollOver == variableId) {
            setRollOver((com.obsalor.nurse.monitor.RollOver) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRollOver(@Nullable com.obsalor.nurse.monitor.RollOver RollOver) {
        // This moves the listener from any previous RollOver to this one, and a null argument just
        // drops it. After this call, property changes on the new object arrive in onFieldChange as
        // slot 0.
        updateRegistration(0, RollOver);
        this.mRollOver = RollOver;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.rollOver);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered slot; any other slot returns false.
                return onChangeRollOver((com.obsalor.nurse.monitor.RollOver) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRollOver(com.obsalor.nurse.monitor.RollOver RollOver, int fieldId) {
        // A notification for the whole object sets the same bit as setRollOver, so both labels are
        // recomputed.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.max) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.total_time) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // Other property ids of RollOver cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read after the flags are cleared, so a later setRollOver raises 0x1 again
        // and is applied on the next pass.
        RollOver rollOver = mRollOver;
        java.lang.String totalText = null;
        java.lang.String maxText = null;

        // 0xd is 0x8 | 0x4 | 0x1: the total on a full refresh, a new object or a total_time
        // change, e.g. "翻身总次数：12 次".
        if ((dirtyFlags & 0xdL) != 0) {
            // A null RollOver counts as 0 turns rather than throwing.
            long totalTime = rollOver != null ? rollOver.getTotal_time() : 0L;
            totalText = "翻身总次数：" + totalTime + " 次";
        }
        // 0xb is 0x8 | 0x2 | 0x1: the largest count of one time slot, e.g. "单时段最多：3 次".
        if ((dirtyFlags & 0xbL) != 0) {
            // For example, a RollOver whose getMax() returns 3 gives "单时段最多：3 次"; a null RollOver
            // gives 0.
            int max = rollOver != null ? rollOver.getMax() : 0;
            maxText = "单时段最多：" + max + " 次";
        }

        // Each label is written only under the same mask that computed its text, so a null
        // placeholder is never written. A max-only change, flags 0x2, gives 0x2 & 0xd = 0 here and
        // 0x2 & 0xb = 2 below.
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, totalText);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, maxText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): rollOver
        flag 1 (0x2L): rollOver.max
        flag 2 (0x4L): rollOver.total_time
        flag 3 (0x8L): null
    flag mapping end*/
}
