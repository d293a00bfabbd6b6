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

/**
 * Binding for fragment_choose_path, with no variables and no expressions; the id appbar maps to
 * the field appBar.
 */
public class FragmentChoosePathBindingImpl extends FragmentChoosePathBinding  {

    /**
     * The layout has no include tags, so there are no included bindings to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root; the ids fill slots 1 to 9 in layout order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.scroll_path, 3);
        sViewsWithIds.put(R.id.buttons_path, 4);
        sViewsWithIds.put(R.id.swipe_refresh_layout, 5);
        sViewsWithIds.put(R.id.rv_file, 6);
        sViewsWithIds.put(R.id.view_empty, 7);
        sViewsWithIds.put(R.id.btn_type, 8);
        sViewsWithIds.put(R.id.text_type, 9);
    }
    @NonNull
    private final ConstraintLayout mRootLayout;
    /**
     * -1 marks every bit dirty until the constructor's invalidateAll sets the flags to 1.
     */
    private long mDirtyFlags = -1L;

    public FragmentChoosePathBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the root slot plus the 9 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentChoosePathBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order follows the super constructor, not the slot numbers.
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[1]
            , (ConstraintLayout) bindings[8]
            , (LinearLayout) bindings[4]
            , (RecyclerView) bindings[6]
            , (HorizontalScrollView) bindings[3]
            , (SwipeRefreshLayout) bindings[5]
            , (TextView) bindings[9]
            , (Toolbar) bindings[2]
            , (LinearLayout) bindings[7]
            );
        // Slot 0 always holds the root. It is kept privately rather than exposed as a public
        // field.
        this.mRootLayout = (ConstraintLayout) bindings[0];
        // Clears the layout tag so that setRootTag can hold the binding.
        this.mRootLayout.setTag(null);
        // Stores this binding on the root view, so a later bind on the same view returns it.
        setRootTag(root);
        // Schedules the first pass of executeBindings, which only clears the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 exists, because the layout has no variables.
                mDirtyFlags = 0x1L;
        }
        // requestRebind posts executeBindings to a later frame instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between invalidateAll and the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so no change is ever handled and no rebind follows.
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
