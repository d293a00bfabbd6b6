/*
 * Wires the fragment_home view tree into the FragmentHomeBinding fields. The public constructor
 * lets mapBindings gather the root and each listed view into a 13-slot array. The private
 * constructor then casts the slots into the superclass fields, tags the root with this binding and
 * marks it dirty. With no variables or observables, the dirty flag only tells whether a binding
 * pass is pending.
 */
package com.jalnolin.filemanagerv2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;

/**
 * Binding for fragment_home, with no variables and no expressions; the root DrawerLayout is the
 * drawer field.
 */
public class FragmentHomeBindingImpl extends FragmentHomeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. mapBindings walks the tree from root
     * and stores every view with a listed id at that slot.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root; the ids fill slots 1 to 12 in layout order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.rv_storage, 2);
        sViewsWithIds.put(R.id.rv_file_type, 3);
        sViewsWithIds.put(R.id.view_recent, 4);
        sViewsWithIds.put(R.id.iv_delete_recent, 5);
        sViewsWithIds.put(R.id.fl_layout_ad, 6);
        sViewsWithIds.put(R.id.rv_recent_file, 7);
        sViewsWithIds.put(R.id.view_favorite, 8);
        sViewsWithIds.put(R.id.view_recycle_bin, 9);
        // For example, view_feedback fills slot 10, and bindings[10] becomes the viewFeedback
        // argument, the ninth view argument counting the drawer.
        sViewsWithIds.put(R.id.view_feedback, 10);
        sViewsWithIds.put(R.id.view_share, 11);
        sViewsWithIds.put(R.id.view_version, 12);
    }
    /**
     * Starts with every bit set. invalidateAll in the constructor narrows it to bit 0, and it
     * stays nonzero until executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public FragmentHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the root slot plus the 12 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order follows the super constructor, not the slot numbers.
        super(bindingComponent, root, 0
            , (DrawerLayout) bindings[0]
            , (FrameLayout) bindings[6]
            , (ImageView) bindings[5]
            , (RecyclerView) bindings[3]
            , (RecyclerView) bindings[7]
            , (RecyclerView) bindings[2]
            , (Toolbar) bindings[1]
            , (TextView) bindings[8]
            , (TextView) bindings[10]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[9]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            );
        // With no separate root field, the drawer's own layout tag is cleared before setRootTag
        // stores this binding on the root.
        this.drawer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 exists, because the layout has no variables.
                mDirtyFlags = 0x1L;
        }
        // Schedules the pass that calls executeBindings, which sets the flags back to 0.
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
        // Nothing is observed, so no change ever asks for a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id is accepted and nothing is stored, as the layout declares no variables.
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
