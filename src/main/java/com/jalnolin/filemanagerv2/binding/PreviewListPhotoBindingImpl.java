package com.jalnolin.filemanagerv2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.ui.snaphelper.GravitySnapRecyclerView;

/**
 * Binding for activity_preview_list_photo, with no variables and no expressions; the id
 * view_container_preview maps to the field viewContainer.
 */
public class PreviewListPhotoBindingImpl extends PreviewListPhotoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root; the ids fill slots 1 to 3 in layout order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_images, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.view_container_preview, 3);
    }
    @NonNull
    private final ConstraintLayout mRootLayout;
    private long mDirtyFlags = -1L;

    public PreviewListPhotoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the root slot plus the 3 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PreviewListPhotoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order follows the super constructor, not the slot numbers.
        super(bindingComponent, root, 0
            , (GravitySnapRecyclerView) bindings[1]
            , (Toolbar) bindings[2]
            , (FrameLayout) bindings[3]
            );
        this.mRootLayout = (ConstraintLayout) bindings[0];
        // Clears the layout tag so that setRootTag can hold the binding.
        this.mRootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 exists, because the layout has no variables.
                mDirtyFlags = 0x1L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
