package com.jalnolin.filemanagerv2.storage;

import static com.jalnolin.filemanagerv2.task.FileTasksTest.items;
import static com.jalnolin.filemanagerv2.task.FileTasksTest.names;
import static com.jalnolin.filemanagerv2.task.FileTasksTest.write;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.jalnolin.filemanagerv2.adapter.ShortcutAdapter;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** Favourites, recents and the categories that load from disk. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAddRemoveAndDropGoneFiles() throws IOException {
        File dir = tmp.newFolder();
        File a = write(new File(dir, "a.txt"), "a");
        File b = write(new File(dir, "b.txt"), "b");
        FavouriteStore.addAll(items(a, b));
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(ShortcutAdapter.loadShortcutFiles(context, 6, null)));
        assertEquals(1, FavouriteStore.filterFavourites(items(a, tmp.newFile("c.txt"))).size());

        FavouriteStore.remove(FileUtils.createFileModel(a));
        b.delete();
        assertEquals(0, FavouriteStore.getAll().size());
    }

    @Test
    public void recentsNewestFirstWithoutDuplicates() throws IOException {
        File dir = tmp.newFolder();
        File a = write(new File(dir, "a.txt"), "a");
        File b = write(new File(dir, "b.txt"), "b");
        RecentStore.addRecent(FileUtils.createFileModel(a));
        RecentStore.addRecent(FileUtils.createFileModel(b));
        RecentStore.addRecent(FileUtils.createFileModel(a));
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(RecentStore.getAll()));

        RecentStore.removeByPath(b.getPath());
        a.delete();
        assertEquals(0, RecentStore.getAll().size());
    }

    @Test
    public void downloadsCategoryListsTheDownloadFolder() throws IOException {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        write(new File(downloads, "sub/song.mp3"), "x");
        write(new File(downloads, "doc.pdf"), "x");
        java.util.List<String> found = names(ShortcutAdapter.loadShortcutFiles(context, 4, null));
        found.sort(null);
        assertEquals(Arrays.asList("doc.pdf", "song.mp3"), found);
    }
}
