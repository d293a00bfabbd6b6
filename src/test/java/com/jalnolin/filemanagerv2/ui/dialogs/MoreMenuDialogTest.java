package com.jalnolin.filemanagerv2.ui.dialogs;

import static com.jalnolin.filemanagerv2.task.FileTasksTest.names;
import static com.jalnolin.filemanagerv2.task.FileTasksTest.run;
import static com.jalnolin.filemanagerv2.task.FileTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.filemanagerv2.activities.FileBrowserViewModel;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.task.FileListTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A sort choice in the menu orders the next listing of the folder. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sortBySizeReordersTheNextListing() throws IOException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File dir = tmp.newFolder();
        write(new File(dir, "a.txt"), "12345");
        write(new File(dir, "b.txt"), "1");
        write(new File(dir, "c.txt"), "123");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FileBrowserViewModel vm = new FileBrowserViewModel(activity.getApplication());
        vm.openFolder(dir.getPath());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), names(vm.searchResultsLiveData.getValue()));

        // the folder screen's choice: store the order on the view model's task, then list again
        List<String> listed = new ArrayList<>();
        MoreMenuDialog menu = new MoreMenuDialog(activity, new MoreMenuDialog.MoreMenuListener() {
            private void sortBy(int mode) {
                vm.setFolderProgress(mode);
                run(new FileListTask(activity, dir.getPath()).setCallback(files -> listed.addAll(names(files))));
            }
            public void onSortOption0() { sortBy(0); }
            public void onSortOption1() { sortBy(1); }
            public void onSortOption2() { sortBy(2); }
            public void onSortOption3() { sortBy(3); }
            public void onSortOption4() { sortBy(4); }
            public void onSortOption5() { sortBy(5); }
        });
        menu.setUpViews();
        menu.show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);  // "Size"
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), listed);
        assertFalse(dialog.isShowing());
    }
}
