/*
 * Builds the alert-log screen's title from the bound Elderly and its page label from the two page
 * numbers. The Elderly is the one observed value: setOldie registers it in slot 0, and its later
 * property changes reach onChangeOldie, which marks the title dirty only for name, room or all.
 * Setters and change callbacks only set dirty bits and ask for a rebind. executeBindings snapshots
 * and clears those bits, then rewrites just the text each set bit covers.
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
import com.obsalor.nurse.monitor.Elderly;

/**
 * Binds R.layout.alert_log: slot 0 the root, 1 the title (resident), 2 the page text, 3 to 6 the
 * views found by id. Dirty bits: 0x1 oldie (the variable or one of its shown properties), 0x2
 * currentPage, 0x4 pageCount, 0x8 full refresh.
 */
public class AlertLogBindingImpl extends AlertLogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // mapBindings gives views with these ids slots 3 to 6. Slots 0 to 2 are the tagged views,
        // so the array needs 7 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close, 3);
        sViewsWithIds.put(R.id.left, 4);
        sViewsWithIds.put(R.id.right, 5);
        sViewsWithIds.put(R.id.alert_list, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;

    public AlertLogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private AlertLogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observed field: slot 0 watches the Elderly.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        // title is slot 1, a tagged view, so like the other two tagged views its tag is cleared
        // after mapping.
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment replaces the initial all-ones flags. 0x8 passes both the 0x9 and the
                // 0xe masks, so a full refresh rewrites both texts.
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
        if (BR.oldie == variableId) {
            setOldie((com.obsalor.nurse.monitor.Elderly) variable);
        }
        else if (BR.currentPage == variableId) {
            // The Integer is unboxed for setCurrentPage, so a null variable here throws
            // NullPointerException.
            setCurrentPage((java.lang.Integer) variable);
        }
        else if (BR.pageCount == variableId) {
            setPageCount((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOldie(@Nullable com.obsalor.nurse.monitor.Elderly Oldie) {
        // Moves the slot-0 observer off the previous Elderly and onto this one, or onto none when
        // it is null. Only the current resident's changes then reach onChangeOldie.
        updateRegistration(0, Oldie);
        this.mOldie = Oldie;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.oldie);
        super.requestRebind();
    }

    @Override
    public void setCurrentPage(int CurrentPage) {
        this.mCurrentPage = CurrentPage;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.currentPage);
        super.requestRebind();
    }

    @Override
    public void setPageCount(int PageCount) {
        this.mPageCount = PageCount;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.pageCount);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeOldie((com.obsalor.nurse.monitor.Elderly) object, fieldId);
        }
        return false;
    }
    private boolean onChangeOldie(com.obsalor.nurse.monitor.Elderly Oldie, int fieldId) {
        // The title shows the room and the name; other Elderly properties cause no rebind.
        if (fieldId == BR._all || fieldId == BR.name || fieldId == BR.room) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            // Returning true tells the base class the change matters, so it asks for a rebind.
            // false drops the change.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are taken and zeroed together under the lock. A setter or field change that
            // lands mid-pass therefore leaves its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Elderly oldie = mOldie;
        int currentPage = mCurrentPage;
        int pageCount = mPageCount;
        java.lang.String titleText = null;
        java.lang.String pageText = null;

        // 0x9: oldie or full refresh. Without a resident the title is the plain screen name,
        // e.g. "302房 张三 报警日志" with one.
        if ((dirtyFlags & 0x9L) != 0) {
            if (oldie != null) {
                titleText = oldie.getRoom() + "房 " + oldie.getName() + " 报警日志";
            } else {
                titleText = "报警日志";
            }
        }
        // 0xe: either page number or full refresh, e.g. "第 2 / 5 页".
        if ((dirtyFlags & 0xeL) != 0) {
            // Both ints default to 0, so before any page setter runs, the first full refresh shows
            // "第 0 / 0 页".
            pageText = "第 " + currentPage + " / " + pageCount + " 页";
        }

        // Title and page text update independently. After only setCurrentPage the bits are 0x2:
        // 0x2 & 0x9 is 0, so the title is left alone, while 0x2 & 0xe is not 0, so the page text
        // is rewritten.
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.title, titleText);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, pageText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): oldie
        flag 1 (0x2L): currentPage
        flag 2 (0x4L): pageCount
        flag 3 (0x8L): null
    flag mapping end*/
}
