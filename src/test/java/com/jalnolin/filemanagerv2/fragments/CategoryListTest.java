/*
 * Checks what each category screen lists: the six Home tiles, Favourites and the Recycle bin each
 * show their own title and only their own files. Further tests cover a category load that ends
 * after the user has moved on, the Documents filter chips, and the empty view. Files come from the
 * CategoryTestBase helpers media and write, and the list is read back with shown.
 */
package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.assertEquals;

import android.provider.MediaStore.Files.FileColumns;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.storage.FavouriteStore;
import com.jalnolin.filemanagerv2.task.DeleteTask;
import com.jalnolin.filemanagerv2.util.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class CategoryListTest extends CategoryTestBase {
    @Test
    public void eachCategoryListsItsFilesUnderItsTitle() throws Exception {
        // Media type 0 is MEDIA_TYPE_NONE, so the apk and pdf are found by their extension.
        // got.zip sits in a subfolder of Downloads and is listed under its own name.
        String[] names = {media("cat.jpg", FileColumns.MEDIA_TYPE_IMAGE).getName(),
                media("song.mp3", FileColumns.MEDIA_TYPE_AUDIO).getName(),
                media("clip.mp4", FileColumns.MEDIA_TYPE_VIDEO).getName(),
                media("app.apk", 0).getName(),
                write(new File(FileUtils.getDownloadsDirectory(), "in/got.zip"), "z").getName(),
                media("a.pdf", 0).getName()};
        String[] titles = {"Images", "Audio", "Videos", "APK", "Downloads", "Documents"};
        // Tile i goes with titles[i] and names[i]; one name per screen shows that no file leaks
        // into another category, for example the apk into Documents.
        for (int tile = 0; tile < 6; tile++) {
            openTile(tile);
            assertEquals(titles[tile], title());
            assertEquals(Arrays.asList(names[tile]), shown());
            back();
        }
        FavouriteStore.add(FileUtils.createFileModel(write(new File(home(), "fav.txt"), "f")));
        openDrawerEntry(R.id.view_favorite);
        assertEquals("Favourites", title());
        assertEquals(Arrays.asList("fav.txt"), shown());
        back();
        // The file is written as a bin entry folder holding old.txt; the bin screen lists it by
        // the file's name.
        write(new File(DeleteTask.getBinPath(), "1/old.txt"), "o");
        openDrawerEntry(R.id.view_recycle_bin);
        assertEquals("Recycle bin", title());
        assertEquals(Arrays.asList("old.txt"), shown());
    }

    @Test
    public void aCategoryLeftBeforeItLoadedDoesNotFillTheNextOne() throws Exception {
        media("cat.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        String song = media("song.mp3", FileColumns.MEDIA_TYPE_AUDIO).getName();
        List<Runnable> queued = new ArrayList<>();
        // Queues AsyncTask work without running it, so the test chooses the order in which loads
        // finish.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        openTile(0);
        back();
        openTile(1);
        for (int i = queued.size() - 1; i >= 0; i--) queued.get(i).run();  // the first load ends last
        idle();
        // Only the song shows: the Images load, which finished after its screen was left, is
        // dropped.
        assertEquals(Arrays.asList(song), shown());
    }

    @Test
    public void documentsFilterRowNarrowsTheList() throws Exception {
        String pdf = media("a.pdf", 0).getName();
        String doc = media("b.doc", 0).getName();
        String docx = media("c.docx", 0).getName();
        media("d.txt", 0);
        openTile(5);
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.view_document).getVisibility());
        chip(2);  // WORD
        assertEquals(new HashSet<>(Arrays.asList(doc, docx)), new HashSet<>(shown()));
        chip(1);  // PDF
        assertEquals(Arrays.asList(pdf), shown());
        refresh();  // a reload keeps the filter
        assertEquals(Arrays.asList(pdf), shown());
        chip(0);  // All
        // All four documents, d.txt included, come back when the All chip is chosen.
        assertEquals(4, shown().size());
    }

    @Test
    public void emptyCategoryAndEmptyFilterShowTheEmptyView() throws Exception {
        View empty;
        // Tile 2 (Videos) has no files, so its empty view is shown.
        openTile(2);
        empty = screen.getView().findViewById(R.id.view_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        back();
        media("d.txt", 0);
        openTile(5);
        empty = screen.getView().findViewById(R.id.view_empty);
        assertEquals(View.GONE, empty.getVisibility());
        // The PPT chip matches none of the files, so the list empties and the empty view shows
        // again.
        chip(4);  // PPT
        assertEquals(Collections.emptyList(), shown());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * Taps the index-th chip of the Documents filter row, then idles so the filtered load finishes
     * before the assertions.
     */
    private void chip(int index) {
        RecyclerView row = screen.getView().findViewById(R.id.rv_document);
        row.getChildAt(index).performClick();
        idle();
    }
}
