/*
 * Builds the concrete binding for the GIF preview layout. One tree walk finds the root and six
 * id-tagged views and hands them to the base class fields, and a single flag word tracks whether a
 * bind pass is pending. The layout binds no variables and observes no fields, so a bind pass only
 * clears that flag. The public constructor delegates through a private one so that mapBindings can
 * run before the super call. The flag is guarded by synchronizing on the instance.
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

import pl.droidsonroids.gif.GifImageView;

public class GifPreviewBindingImpl extends GifPreviewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so the
        // slots run 1 to 6 and the array needs 7 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_gif, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.view, 3);
        sViewsWithIds.put(R.id.iv_share, 4);
        sViewsWithIds.put(R.id.iv_detail, 5);
        sViewsWithIds.put(R.id.iv_delete, 6);
    }
    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor's
     * invalidateAll narrows the flags to 1.
     */
    private long mDirtyFlags = -1L;

    public GifPreviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a 7-slot array; for example, the view
        // with R.id.iv_delete lands in slot 6, which the private constructor passes on as
        // ivDelete.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private GifPreviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because nothing is observed. Each cast must match the view
        // type the layout declares for that slot.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[6]
            , (ImageView) bindings[5]
            , (GifImageView) bindings[1]
            , (ImageView) bindings[4]
            , (Toolbar) bindings[2]
            , (ConstraintLayout) bindings[3]
            );
        // Clears the root's tag, then setRootTag records this binding on the root view so that
        // DataBindingUtil.getBinding on it returns this object.
        this.layoutRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough, because bit 1 is the only bit any method
                // here sets.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial -1, means a bind pass is due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no change ever asks for a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id and value and keeps nothing, since the layout binds no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing under the lock means a concurrent invalidateAll either lands
            // before and is consumed, or lands after and leaves the binding pending again.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
