package com.jalnolin.filemanagerv2.task;

import static com.jalnolin.filemanagerv2.task.FileTasksTest.items;
import static com.jalnolin.filemanagerv2.task.FileTasksTest.read;
import static com.jalnolin.filemanagerv2.task.FileTasksTest.run;
import static com.jalnolin.filemanagerv2.task.FileTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnolin.filemanagerv2.adapter.ShortcutAdapter;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.storage.BinStore;
import com.jalnolin.filemanagerv2.util.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** Delete to the recycle bin, restore, and delete for good. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private final int[] completed = {-1};

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Preferences.getInstance().putString2("key_cache_dir", tmp.newFolder("cache").getPath());
    }

    private void delete(ArrayList<FileItem> files, int mode) {
        completed[0] = -1;
        run(new DeleteTask(activity, files, mode, 19, path -> { }).setListener(new DeleteTask.DeleteListener() {
            public void onStarted(int mode, int action) { }
            public void onCompleted(int mode, int numOfFiles, int action) { completed[0] = numOfFiles; }
            public void onProgress(int mode, String progressText, int action) { }
            public void onFailed(int mode, String fileNames, int action) { }
            public void onExceedSize(int action) { }
        }));
    }

    @Test
    public void binRestoreAndDeleteForGood() throws IOException {
        File docs = tmp.newFolder("docs");
        File a = write(new File(docs, "a.txt"), "A");
        File b = write(new File(docs, "b.txt"), "B");

        delete(items(a, b), DeleteTask.MODE_TO_BIN);
        assertEquals(2, completed[0]);
        assertFalse(a.exists() || b.exists());
        assertEquals(2, BinStore.size2());
        // the recycle-bin category lists the binned files
        ArrayList<FileItem> bin = ShortcutAdapter.loadShortcutFiles(activity, 8, null);
        assertEquals(2, bin.size());

        FileItem binnedA = bin.get(0).getName().equals("a.txt") ? bin.get(0) : bin.get(1);
        FileItem binnedB = bin.get(0) == binnedA ? bin.get(1) : bin.get(0);
        ArrayList<FileItem> restore = new ArrayList<>();
        restore.add(binnedA);
        delete(restore, DeleteTask.MODE_RESTORE);
        assertEquals("A", read(a));
        assertFalse(new File(binnedA.getPath()).exists());
        assertEquals(1, BinStore.size2());

        ArrayList<FileItem> purge = new ArrayList<>();
        purge.add(binnedB);
        delete(purge, DeleteTask.MODE_PERMANENT);
        assertFalse(new File(binnedB.getPath()).exists());
        assertFalse(b.exists());
        assertEquals(0, BinStore.size2());
    }

    @Test
    public void deleteForGoodOutsideTheBin() throws IOException {
        File c = write(new File(tmp.newFolder("x"), "c.txt"), "C");
        delete(items(c), DeleteTask.MODE_PERMANENT);
        assertEquals(1, completed[0]);
        assertFalse(c.exists());
        assertTrue(BinStore.getAll().isEmpty());
    }
}
