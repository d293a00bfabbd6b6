package com.jalnolin.filemanagerv2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.file.manager.apptools.R;

/**
 * Binding for fragment_detail, with no variables and no expressions.
 */
public class FragmentDetailBindingImpl extends FragmentDetailBinding  {

    /**
     * fragment_detail includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root; the ids fill slots 1 to 7 in layout order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.view_document, 2);
        sViewsWithIds.put(R.id.rv_document, 3);
        sViewsWithIds.put(R.id.swipe_refresh_layout, 4);
        sViewsWithIds.put(R.id.rv_file, 5);
        sViewsWithIds.put(R.id.view_empty, 6);
        sViewsWithIds.put(R.id.layout_ad_banner, 7);
    }
    @NonNull
    private final ConstraintLayout mRootLayout;
    /**
     * Starts fully dirty. The constructor's invalidateAll narrows the flags to the single bit.
     */
    private long mDirtyFlags = -1L;

    public FragmentDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the root slot plus the 7 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order follows the super constructor, not the slot numbers.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[7]
            , (RecyclerView) bindings[3]
            , (RecyclerView) bindings[5]
            , (SwipeRefreshLayout) bindings[4]
            , (Toolbar) bindings[1]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[6]
            );
        // Slot 0 is the root ConstraintLayout. It is kept only here, with no public field.
        this.mRootLayout = (ConstraintLayout) bindings[0];
        // Clears the layout tag so that setRootTag can hold the binding.
        this.mRootLayout.setTag(null);
        // Puts this binding on the root view, so binding the same view again returns this
        // instance.
        setRootTag(root);
        // Queues the first executeBindings, which only clears the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 exists, because the layout has no variables.
                mDirtyFlags = 0x1L;
        }
        // The rebind runs on a later frame, not inside this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero flags mean a rebind is still queued.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, nothing triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        // No bound expressions: the flags are only read and cleared.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
