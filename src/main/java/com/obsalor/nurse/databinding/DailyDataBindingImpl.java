/*
 * Fills the day-detail panel from one Daily: the date with its weekday name, two durations in
 * hours and minutes, and four counts followed by 次. The Daily is observed field 0. A change to any
 * property it shows sets the single dirty bit 0x1, so every figure is recomputed and rewritten
 * together rather than one at a time. The qs, toast and toastClose views are only exposed through
 * the base class; nothing here writes to them.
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
import com.obsalor.nurse.monitor.Daily;

/**
 * Binds R.layout.daily_data: slot 0 the root, 1 the day, 2 to 7 the figures (in bed, in bed at
 * night, out of bed, turning, calls, urgent calls), 8 to 10 the views found by id. Dirty bits:
 * 0x1 daily (the variable or a shown property), 0x2 full refresh.
 */
public class DailyDataBindingImpl extends DailyDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * qs, toast and toastClose carry no expressions, so they are found by id in slots 8 to 10.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.qs, 8);
        sViewsWithIds.put(R.id.toast, 9);
        sViewsWithIds.put(R.id.toast_close, 10);
    }
    // weekday names by Daily.week, 1 Monday to 7 Sunday
    private static final java.lang.String[] sWeekDays = {"", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;

    public DailyDataBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots, 0 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private DailyDataBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observed field: slot 0 the Daily.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        // Of the four base-class views, only dayTime has an expression, so it is the only one
        // whose tag is cleared.
        this.dayTime.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        setRootTag(root);
        // The first pass is a full refresh, so every figure is written even before a Daily is set.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false; a non-Daily value throws ClassCastException at the cast.
        if (BR.daily == variableId) {
            setDaily((com.obsalor.nurse.monitor.Daily) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDaily(@Nullable com.obsalor.nurse.monitor.Daily Daily) {
        // Registering moves the listener from the previous Daily to this one; null just drops it,
        // and the next pass empties every figure.
        updateRegistration(0, Daily);
        this.mDaily = Daily;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.daily);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeDaily((com.obsalor.nurse.monitor.Daily) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDaily(com.obsalor.nurse.monitor.Daily Daily, int fieldId) {
        // Every bindable property of Daily is shown here.
        if (fieldId == BR._all || fieldId == BR.week || fieldId == BR.date
                || fieldId == BR.onbed || fieldId == BR.onbed_night || fieldId == BR.leave_bed
                || fieldId == BR.turnover || fieldId == BR.call || fieldId == BR.urgent) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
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
            // Snapshot and clear happen under one lock, so a change during the pass leaves its bit
            // for another pass.
            mDirtyFlags = 0;
        }
        Daily daily = mDaily;
        java.lang.String dayText = null;
        java.lang.String onbedText = null;
        java.lang.String onbedNightText = null;
        java.lang.String leaveBedText = null;
        java.lang.String turnoverText = null;
        java.lang.String callText = null;
        java.lang.String urgentText = null;

        // 0x3: daily or full refresh. Without a Daily every figure is empty.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null Daily all seven texts stay null, which clears the views.
            if (daily != null) {
                java.lang.String date = daily.getDate();
                int week = daily.getWeek();
                // e.g. "05-12 星期二"; the empty Daily set while a week loads shows nothing
                if (date != null && date.length() > 0) {
                    // For example, date "05-12" with week 9 gives "05-12 ", because an
                    // out-of-range week adds no name.
                    dayText = date + " " + (week >= 1 && week <= 7 ? sWeekDays[week] : "");
                } else {
                    dayText = "";
                }
                onbedText = duration(daily.getOnbed());
                onbedNightText = duration(daily.getOnbed_night());
                // Counts are appended as they are, e.g. 3 becomes "3 次".
                leaveBedText = daily.getLeave_bed() + " 次";
                turnoverText = daily.getTurnover() + " 次";
                callText = daily.getCall() + " 次";
                urgentText = daily.getUrgent() + " 次";
            }
        }

        // All seven views are written together whenever either bit is set, so the panel never
        // mixes figures from two Daily values.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.dayTime, dayText);
            TextViewBindingAdapter.setText(this.mboundView2, onbedText);
            TextViewBindingAdapter.setText(this.mboundView3, onbedNightText);
            TextViewBindingAdapter.setText(this.mboundView4, leaveBedText);
            TextViewBindingAdapter.setText(this.mboundView5, turnoverText);
            TextViewBindingAdapter.setText(this.mboundView6, callText);
            TextViewBindingAdapter.setText(this.mboundView7, urgentText);
        }
    }

    // Seconds as hours and minutes, e.g. 30600 gives "8小时30分".
    private static java.lang.String duration(long seconds) {
        // Integer division truncates: 3599 seconds gives "0小时59分", and 7260 gives "2小时1分" (7260 /
        // 3600 = 2, 7260 % 3600 = 60, 60 / 60 = 1).
        return (seconds / 3600) + "小时" + (seconds % 3600 / 60) + "分";
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): daily
        flag 1 (0x2L): null
    flag mapping end*/
}
