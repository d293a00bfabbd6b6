package com.jalnolin.filemanagerv2.adapter;

import static com.jalnolin.filemanagerv2.task.FileTasksTest.items;
import static com.jalnolin.filemanagerv2.task.FileTasksTest.names;
import static com.jalnolin.filemanagerv2.task.FileTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** File rows bound in list and grid mode, taps, long press and select all. */
@RunWith(RobolectricTestRunner.class)
public class FileAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    private ArrayList<FileItem> files() throws IOException {
        File dir = tmp.newFolder();
        new File(dir, "photos").mkdir();
        return items(new File(dir, "photos"), write(new File(dir, "notes.txt"), "hello"));
    }

    private FileAdapter.FileViewHolder bind(FileAdapter adapter, int position) {
        FileAdapter.FileViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void bindsRowsFromTheStoredViewMode() throws IOException {
        FileAdapter adapter = new FileAdapter(activity, files(), false);
        Preferences.getInstance().putInt2("PREFERENCE_VIEW_MODE", 0);
        for (int i = 0; i < 2; i++) {
            FileAdapter.FileViewHolder row = bind(adapter, i);
            assertEquals(i == 0 ? "photos" : "notes.txt", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
            assertNotNull(row.itemView.findViewById(R.id.iv_more));  // item_file_list
        }

        Preferences.getInstance().putInt2("PREFERENCE_VIEW_MODE", 1);
        FileAdapter.FileViewHolder tile = bind(adapter, 1);
        assertEquals("notes.txt", ((TextView) tile.itemView.findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(tile.itemView.findViewById(R.id.iv_high_light));  // item_file_grid
        assertNull(tile.itemView.findViewById(R.id.iv_more));
    }

    @Test
    public void tapLongPressAndSelectAll() throws IOException {
        List<String> calls = new ArrayList<>();
        FileAdapter adapter = new FileAdapter(activity, files(), false).setItemListener(new FileAdapter.ItemListener() {
            public void onItemIconClick(int position, FileItem item, ImageView v) { calls.add("tap " + item.getName()); }
            public void onItemSelected(int position, FileItem item) { calls.add("select " + item.getName()); }
            public void onItemInfoClick(int position, FileItem item, ImageView v) { calls.add("info " + item.getName()); }
        });
        FileAdapter.FileViewHolder folder = bind(adapter, 0);
        FileAdapter.FileViewHolder file = bind(adapter, 1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));  // taps within 300 ms of the last are dropped

        folder.itemView.performClick();
        assertEquals(FileAdapter.SelectState.NONE, adapter.getSelectState());
        file.itemView.performLongClick();
        assertEquals(Arrays.asList("tap photos", "select notes.txt"), calls);
        assertEquals(FileAdapter.SelectState.WAIT, adapter.getSelectState());
        assertEquals(Arrays.asList("notes.txt"), names(adapter.getSelectedItems()));

        adapter.selectAll(true);
        assertEquals(Arrays.asList("photos", "notes.txt"), names(adapter.getSelectedItems()));
    }
}
