package com.jalnolin.filemanagerv2.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space, read from a dimension resource, on every side of each item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(Context context, int dimenResId) {
        // The dimension is converted to whole pixels once, here.
        this.spacing = context.getResources().getDimensionPixelSize(dimenResId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every side gets the full spacing. Two neighbours end up 2 × spacing apart, while the
        // list edge gets one: 8dp gives 16dp between items.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
