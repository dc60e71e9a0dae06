/*
 * Fills one alert-log row from an AlertLog. setAlertLog or setVariable stores the item, sets dirty
 * bit 0x1 and asks for a rebind. executeBindings then copies the type and time texts into their
 * TextViews. The AlertLog is never registered as an observed field, so changing its properties
 * after binding does not refresh the row; only setting it again does. The constructor's
 * invalidateAll makes the first pass a full refresh.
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
import com.obsalor.nurse.monitor.AlertLog;

/**
 * Binds one row of R.layout.alert_log_item: slot 0 the root, 1 the type, 2 the time, 3 the row
 * number found by id. AlertLog is a plain data class, so nothing is observed. Dirty bits: 0x1
 * alertLog, 0x2 full refresh.
 */
public class AlertLogItemBindingImpl extends AlertLogItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the alert_no id to slot 3 so mapBindings can place that view. It carries no expression,
     * so it has no binding tag to be found by.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.alert_no, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;

    public AlertLogItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots, 0 to 3, are filled by mapBindings before the private constructor runs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AlertLogItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: nothing here is observed, so onFieldChange never receives a field
        // to report.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tag that mapBindings read to find each bound view, leaving the view's tag
        // null.
        this.alertType.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with the single full-refresh bit, so the first
        // executeBindings writes both texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the one from the constructor's invalidateAll, means
            // executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.alertLog == variableId) {
            setAlertLog((com.obsalor.nurse.monitor.AlertLog) variable);
        }
        else {
            // An id this layout does not declare returns false, so the caller knows nothing was
            // set. A value of the wrong type for BR.alertLog throws ClassCastException at the
            // cast.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAlertLog(@Nullable com.obsalor.nurse.monitor.AlertLog AlertLog) {
        // There is no updateRegistration call, so the row reads the AlertLog only at the pass that
        // follows a set.
        this.mAlertLog = AlertLog;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.alertLog);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared under the lock. A setter that runs during the pass
            // therefore sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AlertLog alertLog = mAlertLog;
        java.lang.String typeText = null;
        java.lang.String timeText = null;

        // 0x3 is the item bit or the full-refresh bit. With a null AlertLog both texts stay null
        // and the views are cleared.
        if ((dirtyFlags & 0x3L) != 0) {
            if (alertLog != null) {
                // read alertLog.typeString()
                typeText = alertLog.getTypeString();
                // read alertLog.timeStr, the time text as the server sent it
                timeText = alertLog.getTimeStr();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.alertType, typeText);
            TextViewBindingAdapter.setText(this.mboundView2, timeText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): alertLog
        flag 1 (0x2L): null
    flag mapping end*/
}
