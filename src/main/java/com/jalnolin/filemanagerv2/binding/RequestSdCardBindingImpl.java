/*
 * Concrete binding for the SD card request layout. A single walk over the view tree fills an
 * 8-slot array with the root and seven id-tagged views. The base fields take the seven views, and
 * this class keeps the root itself. A dirty flag word, read and written only under the instance
 * lock, tells the data binding runtime whether a bind pass is pending. Because the layout has no
 * variables or observed fields, that pass does nothing but clear the flag.
 */
package com.jalnolin.filemanagerv2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.file.manager.apptools.R;

import me.relex.circleindicator.CircleIndicator;

public class RequestSdCardBindingImpl extends RequestSdCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids map to slots 1 to 7; slot 0 is the root, so the walk fills 8 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view, 1);
        sViewsWithIds.put(R.id.tv_count_step, 2);
        sViewsWithIds.put(R.id.tv_msg_step, 3);
        sViewsWithIds.put(R.id.view_pager, 4);
        sViewsWithIds.put(R.id.view_2, 5);
        sViewsWithIds.put(R.id.indicator, 6);
        sViewsWithIds.put(R.id.tv_next_step, 7);
    }
    @NonNull
    private final ConstraintLayout mRootLayout;
    /**
     * Starts at -1 so that hasPendingBindings already reports true while the object is still being
     * set up.
     */
    private long mDirtyFlags = -1L;

    public RequestSdCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings must run before super, so it is evaluated in this argument list and handed
        // to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private RequestSdCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Base fields take slots out of slot order: indicator from 6, viewMain from 1, viewSecond
        // from 5 (R.id.view_2) and viewPager from 4.
        super(bindingComponent, root, 0
            , (CircleIndicator) bindings[6]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (ConstraintLayout) bindings[1]
            , (ConstraintLayout) bindings[5]
            , (ViewPager) bindings[4]
            );
        this.mRootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag, then setRootTag stores this binding on the root view for
        // DataBindingUtil.getBinding.
        this.mRootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough to mark the whole layout dirty, since nothing tracks
                // finer changes.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flags, including the initial -1, count as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, changes never request a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every id and drops the value, since the layout declares no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and zeroes the flags under the lock, so an invalidateAll arriving afterwards
            // leaves a new pass pending.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
