/*
 * Drives the photo preview from the Home recents list, with the middle of three recent photos as
 * the one tapped. It then checks the preview's detail panel and its delete dialog in three cases:
 * cancel, move to the recycle bin, and a second delete that fails. Robolectric only records the
 * activities an app starts, so the test builds the preview itself from the recorded intent and
 * passes its result back to Home by hand. It then checks that Home's recents and bin lists take in
 * the deletion.
 */
package com.jalnolin.filemanagerv2.activities;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.adapter.FileAdapter;
import com.jalnolin.filemanagerv2.fragments.DetailFragment;
import com.jalnolin.filemanagerv2.fragments.HomeJobsTest;
import com.jalnolin.filemanagerv2.storage.BinStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreviewPhotoActivityTest {
    @Test
    public void recentPhotoOpensListAtItShowsDetailAndDeletes() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // b gets five bytes of content, which is why the detail panel later shows "5 B"; a and c
        // get one byte each.
        File a = write(new File(dir, "a.jpg"), "1"), b = write(new File(dir, "b.jpg"), "12345"), c = write(new File(dir, "c.jpg"), "1");
        b.setLastModified(1614859200000L); // 2021-03-04 12:00 UTC: that date in any time zone within 11 h
        // HomeScreen.open adds the recents last to first, so the list reads a, b, c and position 1
        // is b.
        HomeActivity home = HomeScreen.open(a, b, c);
        HomeScreen.tapRecent(home, 1);
        // The preview is started for a result, so it can report a deletion back to Home.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PreviewPhotoActivity.class.getName(), intent.getComponent().getClassName());

        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class, intent).setup().get();
        View page = preview.findViewById(R.id.view_container_preview);
        // Three pages show that the preview gets every recent photo, not only the tapped one; the
        // toolbar title shows that it opens at b.
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.rv_images)).getAdapter().getItemCount());
        assertEquals("b.jpg", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());

        page.findViewById(R.id.iv_detail).performClick();
        ShadowLooper.idleMainLooper();
        // The detail panel is a fragment found under its class name as the tag.
        DetailFragment detail = (DetailFragment) preview.getSupportFragmentManager().findFragmentByTag(DetailFragment.class.getName());
        assertEquals("b.jpg", ((TextView) detail.requireView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("5 B", ((TextView) detail.requireView().findViewById(R.id.tv_size)).getText().toString());
        // Only the date part is compared, because the time of day shown depends on the time zone.
        assertTrue(((TextView) detail.requireView().findViewById(R.id.tv_date_modified)).getText().toString().startsWith("Modified: March 04, 2021 "));

        // Delete asks first: Cancel keeps the photo and the preview
        page.findViewById(R.id.iv_delete).performClick();
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(b.exists());
        assertFalse(preview.isFinishing());
        // with "move to recycle bin" ticked, the photo goes to the bin
        page.findViewById(R.id.iv_delete).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertFalse(b.exists());
        assertTrue(a.exists() && c.exists());
        // The bin entry keeps b's original path, which is what restore uses.
        assertEquals(b.getPath(), BinStore.getAll().get(0).path);
        // RESULT_OK plus finishing is how the preview tells Home that a photo went away.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
        // Robolectric does not deliver results by itself, so the result is handed to Home with the
        // same intent.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        RecyclerView recents = home.findViewById(R.id.rv_recent_file);
        // With b gone, the recents drop from three rows to two.
        assertEquals(2, recents.getAdapter().getItemCount());
        home.findViewById(R.id.view_recycle_bin).performClick();
        ShadowLooper.idleMainLooper();
        FileAdapter bin = (FileAdapter) ((RecyclerView) home.findViewById(R.id.rv_file)).getAdapter();
        assertEquals(Arrays.asList("b.jpg"), HomeJobsTest.names(bin.getFileItems()));

        // the same list again: b is gone now, so its delete fails and the screen stays
        preview = Robolectric.buildActivity(PreviewPhotoActivity.class, intent).setup().get();
        preview.findViewById(R.id.view_container_preview).findViewById(R.id.iv_delete).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(preview.getString(R.string.media_delete_failed), ShadowToast.getTextOfLatestToast());
        // The failed delete leaves the result at RESULT_CANCELED, so Home is not told to reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        assertFalse(preview.isFinishing());
    }

    /**
     * Clicks a button of the newest dialog, then runs the main looper so the click's work is done
     * before the next assertion.
     */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
