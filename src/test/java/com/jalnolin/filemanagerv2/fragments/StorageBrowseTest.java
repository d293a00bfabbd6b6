/*
 * Drives the storage browser over a small tree under root: two top-level text files of different
 * sizes and a Docs folder that holds Sub, MatchDir and a note. Each test reads the visible row
 * names through shown() and checks their order after navigation, Back, refresh, search or sorting.
 * The first assertion is made without a refresh, so it relies on makeFiles having run before the
 * listing loaded.
 */
package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import androidx.appcompat.widget.SearchView;

import com.file.manager.apptools.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Listing, folders, the path bar, Back, refresh, search and sort in the storage browser. */
public class StorageBrowseTest extends StorageTestBase {
    @Override
    protected void makeFiles() throws Exception {
        write(new File(root, "b.txt"), "1");
        // a.txt holds 5 bytes and b.txt holds 1, so the size sort puts b before a.
        write(new File(root, "a.txt"), "12345");
        // The test relies on write creating the missing parent folders Docs, Sub and MatchDir.
        write(new File(root, "Docs/Sub/match.txt"), "1");
        // MatchDir matches "match" by its folder name, and match.txt matches by its file name one
        // level deeper, so the search must return both a folder and a file.
        write(new File(root, "Docs/MatchDir/in.txt"), "1");
        write(new File(root, "Docs/note.txt"), "1");
    }

    @Test
    public void opensFoldersJumpsUpAndWalksBackOutOfTheScreen() {
        // folders first, then the stored default order (name, descending)
        assertEquals(Arrays.asList("Docs", "b.txt", "a.txt"), shown());
        tap("Docs");
        tap("Sub");
        assertEquals(Arrays.asList("match.txt"), shown());
        // The path-bar jump counts as a forward step: history becomes root, Docs, Sub, Docs. Back
        // then shows Sub, then Docs, then root, and a fourth Back leaves the browser.
        crumb(StorageFragment.class, "Docs");
        assertEquals(Arrays.asList("Sub", "MatchDir", "note.txt"), shown());
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("match.txt"), shown());
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Docs", "b.txt", "a.txt"), shown());
        // This Back has no folder left to go to, so it returns to the FragmentFactory screen
        // without finishing the activity.
        activity.onBackPressed();
        idle();
        assertNull(screen(StorageFragment.class));
        assertTrue(screen(FragmentFactory.class).isVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsTheFolder() throws Exception {
        // c.txt is written after the first listing, so only the explicit refresh can show it.
        // Under name descending it lands between Docs and b.txt.
        write(new File(root, "c.txt"), "1");
        screen(StorageFragment.class).onRefresh();
        idle();
        assertEquals(Arrays.asList("Docs", "c.txt", "b.txt", "a.txt"), shown());
    }

    @Test
    public void searchesFromTheFolderOpensAResultAndCloses() {
        tap("Docs");
        SearchView search = search("match");
        Dialog loading = ShadowDialog.getLatestDialog();
        // The search created a ProgressDialog and had already dismissed it by the time the results
        // were listed.
        assertTrue(loading instanceof ProgressDialog && !loading.isShowing());
        // The results follow the listing rule: folders first, then files.
        assertEquals(Arrays.asList("MatchDir", "match.txt"), shown());
        // closing the search lists the folder it started from
        search.setQuery("", false);
        // With the query empty, the SearchView close button closes the search; with text in the
        // field it would only clear that text.
        search.findViewById(R.id.search_close_btn).performClick();
        idle();
        assertEquals(Arrays.asList("Sub", "MatchDir", "note.txt"), shown());

        search("match");
        // Opening a result folder and pressing Back returns to the results, not to the folder the
        // search started from.
        tap("MatchDir");
        assertEquals(Arrays.asList("in.txt"), shown());
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("MatchDir", "match.txt"), shown());
        // Back from the results leaves the search in the folder it started from
        activity.onBackPressed();
        idle();
        assertFalse(vm.inSearchMode);
        assertEquals(Arrays.asList("Sub", "MatchDir", "note.txt"), shown());
    }

    @Test
    public void sortsFromTheMoreMenu() {
        menu(R.id.item_more);
        // The more-menu dialog has six entries, and sortBy picks one by its position.
        assertEquals(6, dialog().getListView().getCount());
        // Position 0 sorts by name ascending: a.txt before b.txt, with Docs still first.
        sortBy(0);
        assertEquals(Arrays.asList("Docs", "a.txt", "b.txt"), shown());
        // by size, smallest first
        menu(R.id.item_more);
        sortBy(2);
        assertEquals(Arrays.asList("Docs", "b.txt", "a.txt"), shown());
    }
}
