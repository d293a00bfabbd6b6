/*
 * Concrete binding for the photo preview layout. One tree walk collects the root and seven
 * id-tagged views, the base class keeps them in its fields, and a single dirty flag records
 * whether a bind pass is owed. There are no variables or observed fields, so the bind pass only
 * clears that flag. The public constructor chains to a private one so that mapBindings can run
 * before the super call.
 */
package com.jalnolin.filemanagerv2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.ui.snaphelper.GravitySnapRecyclerView;

public class PhotoPreviewBindingImpl extends PhotoPreviewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers start at 1 because slot 0 holds the root. The highest slot is 7, so
        // mapBindings is asked for 8 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_images, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.view, 3);
        sViewsWithIds.put(R.id.iv_share, 4);
        sViewsWithIds.put(R.id.iv_detail, 5);
        sViewsWithIds.put(R.id.iv_delete, 6);
        sViewsWithIds.put(R.id.iv_add_to_favorite, 7);
    }
    /**
     * All bits are set at construction; the constructor's invalidateAll then replaces this value
     * with 1.
     */
    private long mDirtyFlags = -1L;

    public PhotoPreviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PhotoPreviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // rvImages comes from slot 1 and ivAddToFavorite from slot 7, matching the ids above. The
        // local field count is 0 because nothing is observed.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[7]
            , (ImageView) bindings[6]
            , (ImageView) bindings[5]
            , (ImageView) bindings[4]
            , (GravitySnapRecyclerView) bindings[1]
            , (Toolbar) bindings[2]
            , (ConstraintLayout) bindings[3]
            );
        // Drops the root's tag, then records this binding on the root view so that
        // DataBindingUtil.getBinding on it returns this object.
        this.layoutRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 stands for the whole layout, and it is the only bit any method here sets.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until executeBindings runs, and again after each
            // invalidateAll.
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
        // Returns true for every id without keeping the value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and zeroes the flags in one locked step, so an invalidateAll that races with this
        // pass is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
