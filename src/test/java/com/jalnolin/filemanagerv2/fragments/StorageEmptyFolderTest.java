package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.task.FileTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists after an empty folder, read as laid out at the window's own size. */
@Config(qualifiers = "w411dp-h891dp")
public class StorageEmptyFolderTest extends StorageTestBase {
    private static final List<String> FOLDERS = Arrays.asList(
            "F11", "F10", "F09", "F08", "F07", "F06", "F05", "F04", "F03", "F02", "F01", "F00");

    @Override
    protected void makeFiles() throws Exception {
        // F11 stays empty
        for (int i = 0; i < 12; i++) new File(root, String.format("F%02d", i)).mkdirs();
        write(new File(root, "F05/in.txt"), "1");
    }

    /** The rows the list laid out by itself, without a new measure. */
    private List<View> laidOut(Class<? extends Fragment> type) {
        RecyclerView rv = view(type).findViewById(R.id.rv_file);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private List<String> names(Class<? extends Fragment> type) {
        List<String> names = new ArrayList<>();
        for (View row : laidOut(type)) names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    private void open(Class<? extends Fragment> type, String name) {
        laidOut(type).get(names(type).indexOf(name)).findViewById(R.id.parent_file).performClick();
        idle();
    }

    @Test
    public void listsEveryRowAgainAfterBackFromAnEmptyFolder() {
        List<String> first = names(StorageFragment.class);
        assertTrue(first.size() > 1);
        assertEquals(FOLDERS.subList(0, first.size()), first);
        open(StorageFragment.class, "F11");
        assertEquals(Arrays.asList(), names(StorageFragment.class));
        activity.onBackPressed();
        idle();
        assertEquals(first, names(StorageFragment.class));
        open(StorageFragment.class, "F05");
        assertEquals(Arrays.asList("in.txt"), names(StorageFragment.class));

        // the copy chooser, entered at the internal storage
        laidOut(StorageFragment.class).get(0).findViewById(R.id.iv_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item_copy_to));
        idle();
        RecyclerView storages = find(ShadowDialog.getLatestDialog(), RecyclerView.class);
        storages.measure(0, 0);
        storages.layout(0, 0, 1000, 1000);
        storages.getChildAt(0).performClick();
        idle();
        assertEquals(first, names(FileActionFragment.class));
        open(FileActionFragment.class, "F11");
        assertEquals(Arrays.asList(), names(FileActionFragment.class));
        activity.onBackPressed();
        idle();
        assertEquals(first, names(FileActionFragment.class));
    }
}
