package com.jalnolin.filemanagerv2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists after an empty folder, read as laid out at the window's own size. */
@Config(qualifiers = "w411dp-h891dp")
public class StorageEmptyFolderTest extends StorageTestBase {
    @Override
    protected void makeFiles() {
        // Twelve empty folders named F00 to F11. The default descending order puts F11 in the
        // first row.
        for (int i = 0; i < 12; i++) new File(root, String.format("F%02d", i)).mkdirs();
    }

    /** The names on the rows the list laid out by itself, without a new measure. */
    private List<String> laidOut(Class<? extends Fragment> type) {
        RecyclerView rv = view(type).findViewById(R.id.rv_file);
        List<String> names = new ArrayList<>();
        // Reads the child views rather than the adapter, so rows that were never laid out show up
        // as a missing name.
        for (int i = 0; i < rv.getChildCount(); i++) names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    /** Opens the empty F11, the first row, and comes back. */
    private void intoF11AndBack(Class<? extends Fragment> type) {
        ((RecyclerView) view(type).findViewById(R.id.rv_file)).getChildAt(0).findViewById(R.id.parent_file).performClick();
        idle();
        // F11 is empty, so no rows are laid out.
        assertEquals(Arrays.asList(), laidOut(type));
        activity.onBackPressed();
        idle();
    }

    @Test
    public void listsItsRowsAgainAfterBackFromAnEmptyFolder() {
        List<String> first = laidOut(StorageFragment.class);
        assertTrue(first.size() > 1);
        assertEquals(Arrays.asList("F11", "F10"), first.subList(0, 2));
        intoF11AndBack(StorageFragment.class);
        // Back restores the same laid-out rows without any extra measure pass.
        assertEquals(first, laidOut(StorageFragment.class));

        // the copy chooser, at the internal storage
        popup("F11", R.id.item_copy_to);
        RecyclerView storages = find(ShadowDialog.getLatestDialog(), RecyclerView.class);
        // The list in the chooser dialog has no rows until it is measured and laid out by hand.
        // Row 0 is the internal storage.
        storages.measure(0, 0);
        storages.layout(0, 0, 1000, 1000);
        storages.getChildAt(0).performClick();
        idle();
        // The copy target screen starts at the same folder and lists the same rows.
        assertEquals(first, laidOut(FileActionFragment.class));
        intoF11AndBack(FileActionFragment.class);
        assertEquals(first, laidOut(FileActionFragment.class));
    }
}
