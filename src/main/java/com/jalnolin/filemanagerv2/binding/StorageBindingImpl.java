/*
 * Concrete binding for the storage screen layout. mapBindings walks the view tree once into a
 * 10-slot array, and the private constructor passes nine of those views to the base fields while
 * keeping the root ConstraintLayout in its own field. A synchronized dirty flag word tells the
 * data binding runtime whether a bind pass is owed. Since the layout binds no variables and
 * observes no fields, executeBindings only clears that flag. The public constructor must go
 * through the private one, because the array has to exist before the super call.
 */
package com.jalnolin.filemanagerv2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.file.manager.apptools.R;
import com.google.android.material.appbar.AppBarLayout;

public class StorageBindingImpl extends StorageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids take slots 1 to 9; slot 0 is reserved for the root, giving the 10 entries requested
        // below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.swipe_refresh_layout, 3);
        sViewsWithIds.put(R.id.scroll_path, 4);
        sViewsWithIds.put(R.id.buttons_path, 5);
        sViewsWithIds.put(R.id.rv_file, 6);
        sViewsWithIds.put(R.id.view_empty, 7);
        sViewsWithIds.put(R.id.btn_type, 8);
        sViewsWithIds.put(R.id.text_type, 9);
    }
    @NonNull
    private final ConstraintLayout mRootLayout;
    /**
     * All bits start set, so the binding reads as pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public StorageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Builds the array first, since Java allows no statements before super; the private
        // constructor then unpacks it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private StorageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow StorageBinding's parameter order, not slot order; for example,
        // btnType comes from slot 8 and textType from slot 9, while appBar is slot 1.
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[1]
            , (ConstraintLayout) bindings[8]
            , (LinearLayout) bindings[5]
            , (RecyclerView) bindings[6]
            , (HorizontalScrollView) bindings[4]
            , (SwipeRefreshLayout) bindings[3]
            , (TextView) bindings[9]
            , (Toolbar) bindings[2]
            , (LinearLayout) bindings[7]
            );
        this.mRootLayout = (ConstraintLayout) bindings[0];
        // Removes the root's tag, then setRootTag records this binding on the root view so that
        // DataBindingUtil.getBinding finds it.
        this.mRootLayout.setTag(null);
        setRootTag(root);
        // Narrows the flags from -1 to 1 and schedules the first bind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 marks the whole layout dirty; no other bit is used here.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero, including the starting -1, means a bind pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this never requests a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every id without storing the value, because the layout has no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and zeroes the flags in one locked step, so a racing invalidateAll is either
            // consumed now or leaves the binding pending again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
