/*
 * Renders the daily-report header: the resident line, the week range, the selected day, and the
 * colours of the last-week and next-week buttons. Each of the five variables is registered as an
 * observed field, and its setter or change callback ORs in its own dirty bit. executeBindings
 * snapshots the bits and computes only the texts whose bits, or the full-refresh bit 0x20, are
 * set. It writes the views only after all computing is done. The page observable drives the button
 * colours through the app's BindingAdapter; the texts go through TextViewBindingAdapter.
 */
package com.obsalor.nurse.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obsalor.nurse.BR;
import com.obsalor.nurse.R;
import com.obsalor.nurse.monitor.BindingAdapter;
import com.obsalor.nurse.monitor.Daily;
import com.obsalor.nurse.monitor.Elderly;

/**
 * Binds R.layout.daily: slot 0 the root, 1 the resident, 2 last week, 3 the week range, 4 next
 * week, 5 the selected day, 6 to 11 the views found by id. Dirty bits: 0x1 page, 0x2 start, 0x4
 * end, 0x8 oldie, 0x10 daily (each the variable or a shown property of it), 0x20 full refresh.
 */
public class DailyBindingImpl extends DailyBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with no expression (close, title, icon, chart, tabs, pager) are placed in slots 6 to
     * 11 through their ids.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close, 6);
        sViewsWithIds.put(R.id.log_title, 7);
        sViewsWithIds.put(R.id.log_icon, 8);
        sViewsWithIds.put(R.id.week_chart, 9);
        sViewsWithIds.put(R.id.daily_tab, 10);
        sViewsWithIds.put(R.id.daily_pages, 11);
    }
    // weekday names by Daily.week, 1 Monday to 7 Sunday
    private static final java.lang.String[] sWeekDays = {"", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView5;

    public DailyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots, 0 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private DailyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 observed fields: slot 0 page, 1 start, 2 end, 3 oldie, 4 daily.
        super(bindingComponent, root, 5
            , (android.widget.TextView) bindings[6]
            , (androidx.viewpager2.widget.ViewPager2) bindings[11]
            , (com.google.android.material.tabs.TabLayout) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (com.github.mikephil.charting.charts.BarChart) bindings[9]
            );
        // Only views with expressions were tagged. lastWeek and nextWeek carry the colour
        // adapters, so their tags are cleared here along with the other bound views.
        this.lastWeek.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.nextWeek.setTag(null);
        setRootTag(root);
        // The first pass is a full refresh, so every text and both colours are written once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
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
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids are checked in turn, and an unknown id returns false. A value of the wrong type
        // throws ClassCastException at its cast. The unchecked warning comes from casting to
        // ObservableField<String>, whose type argument is not checked at runtime.
        boolean variableSet = true;
        if (BR.page == variableId) {
            setPage((androidx.databinding.ObservableInt) variable);
        }
        else if (BR.start == variableId) {
            setStart((androidx.databinding.ObservableField<java.lang.String>) variable);
        }
        else if (BR.end == variableId) {
            setEnd((androidx.databinding.ObservableField<java.lang.String>) variable);
        }
        else if (BR.oldie == variableId) {
            setOldie((com.obsalor.nurse.monitor.Elderly) variable);
        }
        else if (BR.daily == variableId) {
            setDaily((com.obsalor.nurse.monitor.Daily) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPage(@Nullable androidx.databinding.ObservableInt Page) {
        // Registering the new ObservableInt drops the listener on the old one. After a
        // replacement, set() on the old page no longer recolours the buttons.
        updateRegistration(0, Page);
        this.mPage = Page;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.page);
        super.requestRebind();
    }

    @Override
    public void setStart(@Nullable androidx.databinding.ObservableField<java.lang.String> Start) {
        updateRegistration(1, Start);
        this.mStart = Start;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.start);
        super.requestRebind();
    }

    @Override
    public void setEnd(@Nullable androidx.databinding.ObservableField<java.lang.String> End) {
        updateRegistration(2, End);
        this.mEnd = End;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.end);
        super.requestRebind();
    }

    @Override
    public void setOldie(@Nullable com.obsalor.nurse.monitor.Elderly Oldie) {
        updateRegistration(3, Oldie);
        this.mOldie = Oldie;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.oldie);
        super.requestRebind();
    }

    @Override
    public void setDaily(@Nullable com.obsalor.nurse.monitor.Daily Daily) {
        updateRegistration(4, Daily);
        this.mDaily = Daily;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.daily);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case maps the reporting slot to its dirty bit. A slot registered in a setter but
        // with no case here would never trigger a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeObservable(fieldId, 0x1L);
            case 1 :
                return onChangeObservable(fieldId, 0x2L);
            case 2 :
                return onChangeObservable(fieldId, 0x4L);
            case 3 :
                return onChangeOldie((com.obsalor.nurse.monitor.Elderly) object, fieldId);
            case 4 :
                return onChangeDaily((com.obsalor.nurse.monitor.Daily) object, fieldId);
        }
        return false;
    }
    private boolean onChangeObservable(int fieldId, long flag) {
        // ObservableInt and ObservableField report every set as field 0.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= flag;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeOldie(com.obsalor.nurse.monitor.Elderly Oldie, int fieldId) {
        // Only name and room appear on screen, so other Elderly property changes return false and
        // cause no rebind.
        if (fieldId == BR._all || fieldId == BR.name || fieldId == BR.room) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDaily(com.obsalor.nurse.monitor.Daily Daily, int fieldId) {
        // Only date and week feed the day line, so other Daily properties are ignored here.
        if (fieldId == BR._all || fieldId == BR.date || fieldId == BR.week) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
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
            // Read and cleared together under the lock, so a set arriving during this pass
            // schedules another pass instead of being lost.
            mDirtyFlags = 0;
        }
        ObservableInt page = mPage;
        ObservableField<java.lang.String> start = mStart;
        ObservableField<java.lang.String> end = mEnd;
        Elderly oldie = mOldie;
        Daily daily = mDaily;
        // A null text clears its view when written. Each text stays null unless its block below
        // runs.
        java.lang.String oldieText = null;
        java.lang.String rangeText = null;
        java.lang.String dayText = null;

        // 0x28: oldie or full refresh, e.g. "302房 张三".
        if ((dirtyFlags & 0x28L) != 0) {
            if (oldie != null) {
                // With oldie null the text stays null and the resident line is cleared.
                oldieText = oldie.getRoom() + "房 " + oldie.getName();
            }
        }
        // 0x26: start, end or full refresh, e.g. "05-11 – 05-17". Nothing shows until the server
        // has sent the week.
        if ((dirtyFlags & 0x26L) != 0) {
            // Worked example: start "05-11" and end unset give startText "05-11", endText "" and
            // rangeText "05-11 – ". When both are empty the result is "", so no lone dash shows.
            java.lang.String startText = start != null ? start.get() : null;
            java.lang.String endText = end != null ? end.get() : null;
            if (startText == null) {
                startText = "";
            }
            if (endText == null) {
                endText = "";
            }
            if (startText.length() > 0 || endText.length() > 0) {
                rangeText = startText + " – " + endText;
            } else {
                rangeText = "";
            }
        }
        // 0x30: daily or full refresh, e.g. "05-12 星期二"; an empty Daily (while a week loads)
        // shows nothing.
        if ((dirtyFlags & 0x30L) != 0) {
            if (daily != null && daily.getDate() != null && daily.getDate().length() > 0) {
                // A week outside 1..7 gives an empty name, so the text ends with the date and a
                // space; for example, week 0 gives "05-12 ".
                int week = daily.getWeek();
                java.lang.String weekDay = week >= 1 && week <= 7 ? sWeekDays[week] : "";
                dayText = daily.getDate() + " " + weekDay;
            } else {
                dayText = "";
            }
        }

        // 0x21: page or full refresh. The adapters grey last week at page 4 and next week at page
        // 0, and need a page to read.
        if ((dirtyFlags & 0x21L) != 0 && page != null) {
            // When page is null neither adapter runs, and the buttons keep whatever colour they
            // had.
            BindingAdapter.setLastPageColor(this.lastWeek, page);
            BindingAdapter.setNextPageColor(this.nextWeek, page);
        }
        // Each view is written only when its own mask matches, using the same masks as the
        // computations. A page-only change (0x1) therefore leaves all three texts untouched.
        if ((dirtyFlags & 0x28L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, oldieText);
        }
        if ((dirtyFlags & 0x26L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView3, rangeText);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView5, dayText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): page
        flag 1 (0x2L): start
        flag 2 (0x4L): end
        flag 3 (0x8L): oldie
        flag 4 (0x10L): daily
        flag 5 (0x20L): null
    flag mapping end*/
}
