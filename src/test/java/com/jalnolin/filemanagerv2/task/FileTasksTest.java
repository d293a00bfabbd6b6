package com.jalnolin.filemanagerv2.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;

import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.util.FileUtils;
import com.jalnolin.filemanagerv2.util.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Listing, search, copy and move on files made in a temporary folder. */
@RunWith(RobolectricTestRunner.class)
public class FileTasksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    /** Runs a task on the calling thread, then its posted results. */
    public static void run(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(Runnable::run);
        ShadowLooper.idleMainLooper();
    }

    public static ArrayList<FileItem> items(File... files) {
        ArrayList<FileItem> list = new ArrayList<>();
        for (File f : files) list.add(FileUtils.createFileModel(f));
        return list;
    }

    public static List<String> names(List<FileItem> list) {
        List<String> names = new ArrayList<>();
        for (FileItem item : list) names.add(item.getName());
        return names;
    }

    private List<String> list(String path) {
        List<String> out = new ArrayList<>();
        run(new FileListTask(context, path).setCallback(files -> out.addAll(names(files))));
        return out;
    }

    @Test
    public void listsFolderInStoredSortOrder() throws IOException {
        File dir = tmp.newFolder("list");
        write(new File(dir, "b.txt"), "12345");
        write(new File(dir, "a.txt"), "1");
        new File(dir, "zfolder").mkdir();
        new File(dir, "c.txt").createNewFile();

        // nothing stored: 4 is name order descending, folders first
        assertEquals(Arrays.asList("zfolder", "c.txt", "b.txt", "a.txt"), list(dir.getPath()));

        new FileListTask(context, dir.getPath()).setSortMode(0);
        assertEquals(Arrays.asList("zfolder", "a.txt", "b.txt", "c.txt"), list(dir.getPath()));

        new FileListTask(context, dir.getPath()).setSortMode(2);
        assertEquals(Arrays.asList("zfolder", "c.txt", "a.txt", "b.txt"), list(dir.getPath()));
    }

    @Test
    public void searchFindsNamesThroughTheTree() throws IOException {
        File root = tmp.newFolder("search");
        write(new File(root, "Report.pdf"), "x");
        write(new File(root, "deep/er/old_report.txt"), "x");
        write(new File(root, "deep/notes.txt"), "x");
        List<String> found = new ArrayList<>();
        List<FileItem> finished = new ArrayList<>();
        run(new SearchTask(context, root.getPath(), "report", -1).setCallback(
                new SearchTask.SearchCallback<ArrayList<FileItem>>() {
                    @Override
                    public void onItemFound(FileItem item, String keyword) {
                        found.add(item.getName());
                    }

                    @Override
                    public void onSearchFinished(ArrayList<FileItem> results) {
                        finished.addAll(results);
                    }
                }));
        found.sort(null);
        assertEquals(Arrays.asList("Report.pdf", "old_report.txt"), found);
        assertEquals(2, finished.size());
    }

    /** Records what a transfer reports. */
    static class Recorder implements FileTransferTask.FileTransferListener {
        ArrayList<FileItem> duplicates;
        int done = -1;

        public void onDone(int action) { done = action; }
        public void onFailedFiles(String files, int action) { }
        public void onProgress(String progress, int action) { }
        public void onDuplicatesFound(String files, ArrayList<FileItem> dup, int action) { duplicates = dup; }
        public void onFolderOverlap(FileItem folder, int action) { }
        public void onCompleted(int filesCnt, int action) { }
        public void onCancelled(int action) { }
    }

    @Test
    public void copyAndMoveWithAndWithoutReplace() throws IOException {
        File src = tmp.newFolder("src");
        File dst = tmp.newFolder("dst");
        File a = write(new File(src, "a.txt"), "new");
        File folder = new File(src, "f");
        write(new File(folder, "inner.txt"), "in");
        File clash = write(new File(dst, "a.txt"), "old");

        // copy (17): the clash is reported and nothing is overwritten
        Recorder copy = new Recorder();
        run(new FileTransferTask(context, items(a, folder), dst.getPath(), 17).setListener(copy));
        assertEquals(Arrays.asList("a.txt"), names(copy.duplicates));
        assertEquals("old", read(clash));
        assertEquals("in", read(new File(dst, "f/inner.txt")));
        assertTrue(a.exists());

        // move (18) with replace: the clash is overwritten and the source leaves
        Recorder move = new Recorder();
        run(new FileTransferTask(context, items(a), dst.getPath(), 18)
                .setReplaceMode(FileTransferTask.ReplaceMode.REPLACE).setListener(move));
        assertEquals(18, move.done);
        assertEquals("new", read(clash));
        assertFalse(a.exists());

        // copy with replace onto its own folder: the file stays whole
        run(new FileTransferTask(context, items(clash), dst.getPath(), 17)
                .setReplaceMode(FileTransferTask.ReplaceMode.REPLACE));
        assertEquals("new", read(clash));
    }

    public static String read(File f) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()));
    }
}
