/*
 * Tests a category screen's view controls. Pull to refresh picks up a file added after opening,
 * and search filters case-insensitively and restores the list on close. Sort changes through the
 * more dialog, and the list/grid toggle keeps its icon and layout when the tile is reopened. A
 * grid tile's APK-only styling must not remain once the tile shows a folder.
 */
package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore.Files.FileColumns;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.storage.FavouriteStore;
import com.jalnolin.filemanagerv2.util.FileUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class CategoryViewTest extends CategoryTestBase {
    @Test
    public void pullToRefreshReloadsTheCategory() throws Exception {
        String cat = media("cat.jpg", FileColumns.MEDIA_TYPE_IMAGE).getName();
        openTile(0);
        // Added after the screen loaded, so only the refresh can list it.
        String dog = media("dog.jpg", FileColumns.MEDIA_TYPE_IMAGE).getName();
        refresh();
        assertEquals(2, shown().size());
        assertTrue(shown().containsAll(Arrays.asList(cat, dog)));
    }

    @Test
    public void searchFiltersTheCategoryAndClosingRestoresIt() throws Exception {
        String cat = media("cat.jpg", FileColumns.MEDIA_TYPE_IMAGE).getName();
        media("dog.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        openTile(0);
        toolbar().getMenu().findItem(R.id.item_search).expandActionView();
        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.item_search).getActionView();
        // An upper-case query still matches cat.jpg, so the filter ignores case.
        search.setQuery("CAT", true);
        idle();
        assertEquals(Arrays.asList(cat), shown());
        // Empties the query first, so SearchView's close button closes the search rather than only
        // clearing the text.
        search.setQuery("", false);
        search.findViewById(R.id.search_close_btn).performClick();
        idle();
        assertEquals(2, shown().size());
    }

    @Test
    public void sortFromTheMoreMenu() throws Exception {
        write(new File(FileUtils.getDownloadsDirectory(), "a.txt"), "a");
        write(new File(FileUtils.getDownloadsDirectory(), "b.txt"), "bb");
        openTile(4);
        assertEquals(Arrays.asList("b.txt", "a.txt"), shown());  // stored default: name, descending
        menu(R.id.item_more);
        dialog().getListView().performItemClick(null, 0, 0);  // by name
        idle();
        assertEquals(Arrays.asList("a.txt", "b.txt"), shown());
    }

    @Test
    public void viewTypeTogglesAndIsKept() throws Exception {
        media("cat.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        openTile(0);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        // ic_view_1 in the grid; the toggle switches to ic_view_2 and a one-span staggered layout.
        assertEquals(R.drawable.ic_view_1, icon());
        menu(R.id.item_view_type);
        assertEquals(R.drawable.ic_view_2, icon());
        assertEquals(1, ((StaggeredGridLayoutManager) list().getLayoutManager()).getSpanCount());
        back();
        // Reopening the tile shows the chosen layout was stored.
        openTile(0);
        assertEquals(R.drawable.ic_view_2, icon());
        assertTrue(list().getLayoutManager() instanceof StaggeredGridLayoutManager);
    }

    @Test
    public void aGridRowAfterAnApkTileHasNoApkBackgroundOrSize() throws Exception {
        File apk = new File(home(), "app.apk");
        // The build's resource archive serves as the app.apk file's content.
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
        FavouriteStore.add(FileUtils.createFileModel(apk));
        openDrawerEntry(R.id.view_favorite);
        View tile = row("app.apk");
        // The APK tile has a background, and its icon width becomes the baseline.
        assertNotNull(tile.findViewById(R.id.view_bg).getBackground());
        int size = tile.findViewById(R.id.iv_icon).getLayoutParams().width;
        FavouriteStore.removeByPath(apk.getPath());
        File folder = new File(home(), "folder");
        folder.mkdirs();
        FavouriteStore.add(FileUtils.createFileModel(folder));
        // After the refresh the folder's tile must show no background and an icon twice as wide,
        // e.g. 40 px for the APK icon gives 80 px.
        refresh();
        tile = row("folder");
        assertNull(tile.findViewById(R.id.view_bg).getBackground());
        assertEquals(2 * size, tile.findViewById(R.id.iv_icon).getLayoutParams().width);
    }

    private int icon() {
        // Resource id the toolbar icon drawable was created from.
        return shadowOf(toolbar().getMenu().findItem(R.id.item_view_type).getIcon()).getCreatedFromResId();
    }
}
