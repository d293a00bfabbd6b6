/*
 * Checks multi-select in the storage browser over a.txt, b.txt and a Docs folder holding c.txt.
 * The toolbar title shows the selected count, select all toggles between all and none, and the
 * toolbar button or Back leaves selection mode. Actions taken with nothing selected must only show
 * a toast.
 */
package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.file.manager.apptools.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Multi-select in the storage browser. */
public class StorageSelectionTest extends StorageTestBase {
    @Override
    protected void makeFiles() throws Exception {
        write(new File(root, "a.txt"), "1");
        write(new File(root, "b.txt"), "1");
        write(new File(root, "Docs/c.txt"), "1");
    }

    private String title() {
        // getTitle returns a CharSequence, which is turned into a String for the comparisons.
        return String.valueOf(toolbar(StorageFragment.class).getTitle());
    }

    @Test
    public void longPressStartsTapsToggleAllNoneAndCloseEnds() {
        press("a.txt");
        assertEquals("1 selected", title());
        tap("b.txt");
        assertEquals("2 selected", title());
        tap("a.txt");
        assertEquals("1 selected", title());
        moreAction(R.id.item_select_all);
        // Three is a.txt, b.txt and the Docs folder; c.txt inside Docs is not counted.
        assertEquals("3 selected", title());
        // With everything already selected, select all clears the selection to zero.
        moreAction(R.id.item_select_all);
        assertEquals("0 selected", title());
        tap("b.txt");
        Toolbar toolbar = toolbar(StorageFragment.class);
        // Clicks each ImageButton in the toolbar, among them the navigation button that ends
        // selection mode.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        idle();
        assertFalse(vm.isSelectionMode());
        assertEquals("File Manager", title());
        // After selection mode ends, b.txt's check mark is hidden even though it was selected.
        assertEquals(View.GONE, row(StorageFragment.class, "b.txt").findViewById(R.id.iv_checking).getVisibility());
        // Back ends it too, and leaves the screen open
        press("a.txt");
        activity.onBackPressed();
        idle();
        assertFalse(vm.isSelectionMode());
        assertTrue(screen(StorageFragment.class).isVisible());
    }

    @Test
    public void actingOnAnEmptySelectionIsRefused() {
        press("a.txt");
        // Tapping the only selected row deselects it and leaves selection mode on with zero items.
        tap("a.txt");
        menu(R.id.item_delete);
        assertEquals("Please select a file", ShadowToast.getTextOfLatestToast());
        moreAction(R.id.item_copy_to);
        // Two toasts, one per refused action, and a.txt is still on disk.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please select a file", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "a.txt").exists());
    }
}
