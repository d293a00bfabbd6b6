package com.jalnolin.filemanagerv2.ui.snaphelper;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * With Gravity.START, a scroll settles with an item aligned to the start edge of the list (the
 * left, or the top for a vertical list) instead of the centre. Any other gravity, or a layout
 * manager that is not a LinearLayoutManager, keeps LinearSnapHelper's centre snapping.
 */
public class GravitySnapHelper extends LinearSnapHelper {
    private final int gravity;
    private OrientationHelper orientationHelper;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    public void attach(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (!snapsToStart(layoutManager)) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        OrientationHelper helper = getHelper(layoutManager);
        // Positive when the item starts after the padded start edge, negative when it sticks out
        // before it. An item at 120 with padding 16 scrolls by 104.
        int distance = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // Only the scrolling axis gets a distance; the other stays 0.
            out[0] = distance;
        } else {
            out[1] = distance;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!snapsToStart(layoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        // NO_POSITION means nothing is laid out, and null means no snap.
        if (first == RecyclerView.NO_POSITION) {
            return null;
        }
        // Once the last item is fully shown the list stays where it is; snapping to the start
        // would pull the last item back out of view.
        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return null;
        }
        View firstView = layoutManager.findViewByPosition(first);
        OrientationHelper helper = getHelper(layoutManager);
        // The first item wins while at least half of it is still visible; otherwise the next one.
        if (helper.getDecoratedEnd(firstView) - helper.getStartAfterPadding() >= helper.getDecoratedMeasurement(firstView) / 2) {
            return firstView;
        }
        // May be null when the next item is not laid out.
        return layoutManager.findViewByPosition(first + 1);
    }

    private boolean snapsToStart(RecyclerView.LayoutManager layoutManager) {
        return gravity == Gravity.START && layoutManager instanceof LinearLayoutManager;
    }

    private OrientationHelper getHelper(RecyclerView.LayoutManager layoutManager) {
        // The helper is rebuilt when the layout manager changes, since each helper measures only
        // the one it was created for.
        if (orientationHelper == null || orientationHelper.getLayoutManager() != layoutManager) {
            orientationHelper = layoutManager.canScrollHorizontally()
                    ? OrientationHelper.createHorizontalHelper(layoutManager)
                    : OrientationHelper.createVerticalHelper(layoutManager);
        }
        return orientationHelper;
    }
}
