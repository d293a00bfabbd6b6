/*
 * Tests selection mode on the Downloads screen (tile 4). A long press starts it with a count in
 * the title, and taps toggle rows. The more-actions select item flips between all and none, the
 * back arrow leaves the mode, and a toolbar action with nothing selected only shows a toast.
 */
package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.util.FileUtils;

import org.junit.Test;

import java.io.File;

public class CategorySelectionTest extends CategoryTestBase {
    @Test
    public void longPressTapsSelectAllAndClose() throws Exception {
        // Three files, so select all gives a count that no single tap reaches.
        for (String n : new String[]{"a.txt", "b.txt", "c.txt"}) write(new File(FileUtils.getDownloadsDirectory(), n), n);
        openTile(4);
        longPress("a.txt");
        assertEquals("1 selected", title());
        assertTrue(toolbar().getMenu().findItem(R.id.item_delete).isVisible());
        tap("b.txt");
        assertEquals("2 selected", title());
        tap("a.txt");
        assertEquals("1 selected", title());
        menu(R.id.item_more_actions);
        assertEquals("Select all", popupTitle(R.id.item_select_all));
        popup(R.id.item_select_all);
        assertEquals("3 selected", title());
        menu(R.id.item_more_actions);
        assertEquals("Select none", popupTitle(R.id.item_select_all));
        popup(R.id.item_select_all);
        assertEquals("0 selected", title());
        back();
        assertEquals("Downloads", title());
        assertTrue(toolbar().getMenu().findItem(R.id.item_search).isVisible());
        tap("c.txt");  // no selection any more: the tap opens the file
        assertEquals("Downloads", title());
    }

    @Test
    public void actionsWithNothingSelectedAskForAFile() throws Exception {
        write(new File(FileUtils.getDownloadsDirectory(), "a.txt"), "a");
        openTile(4);
        longPress("a.txt");
        // Deselecting the only row keeps selection mode with a count of zero rather than leaving
        // it.
        tap("a.txt");
        assertEquals("0 selected", title());
        menu(R.id.item_delete);
        assertEquals("Please select a file", toast());
        // The delete action opens no confirmation dialog at all.
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
