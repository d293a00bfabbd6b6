/*
 * Robolectric tests of how a category screen handles actions that reach an SD card: copying to the
 * second storage, renaming a file the MediaStore places on a card volume, and the card mark on
 * list rows. Setup happens twice. beforeStart swaps the application's base context before
 * HomeActivity exists. cards, which JUnit runs after the superclass's startHome, does the same for
 * the activity, registers the tree provider and adds a removable mounted StorageManager volume.
 * Each test then drives the UI through the base class helpers and answers the folder picker with
 * receiveResult on the activity's shadow.
 */
package com.jalnolin.filemanagerv2.fragments;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore.Files.FileColumns;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Two extra volumes: an SD card beside the internal storage, listed as the second storage, and
 * one at the internal Download folder, where the MediaStore puts the test's files. The system's
 * documents provider grants a tree of the Download folder.
 */
public class CategorySdCardTest extends CategoryTestBase {
    /**
     * Tree URI under the authority that cards registers a provider for; answering the picker with
     * it grants a folder other than the card's root.
     */
    private static final Uri DOWNLOAD_TREE = Uri.parse("content://com.android.providers.downloads.documents/tree/downloads");
    /**
     * Toast text expected whenever the picker returns no usable grant, whether the user cancels or
     * picks the wrong folder.
     */
    private static final String GRANT_FAILED = "Access was not granted. Please select the root of the SD card.";
    /**
     * Set in cards; pops the intents the activity started and feeds their results back.
     */
    private ShadowActivity shadow;

    @Override
    void beforeStart() {
        // Runs before HomeActivity is built, so the application context already reports the extra
        // volumes the first time the app asks.
        addVolumes(RuntimeEnvironment.getApplication());
    }

    /** The context sees the volumes through its base context. */
    private static void addVolumes(ContextWrapper context) {
        // Replaces the private mBase field by reflection, so every call through this context
        // reaches the overriding wrapper; the wrapper passes everything else on to the previous
        // base.
        ReflectionHelpers.setField(ContextWrapper.class, context, "mBase", new ContextWrapper(context.getBaseContext()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                // Each entry is the per-app files folder inside a volume, matching the shape of
                // the dirs getExternalFilesDirs reports.
                String tail = "Android/data/" + getPackageName() + "/files";
                // The card sits beside the external storage root, e.g. a root of /storage/emulated
                // gives /storage/sdcard/Android/data/<package>/files; mkdirs makes the folder
                // exist as on a mounted volume.
                File sd = new File(new File(home().getParentFile(), "sdcard"), tail);
                sd.mkdirs();
                // Primary dir first, then the card, then the volume inside the internal Download
                // folder.
                return new File[]{getExternalFilesDir(type), sd, new File(new File(home(), "Download"), tail)};
            }
        });
    }

    @Before
    public void cards() {
        // Repeats the swap on the activity, which has its own base context built after beforeStart
        // ran.
        addVolumes(activity);
        // Serves the tree URIs under the downloads documents authority with StorageSdCardTest's
        // provider, so DOWNLOAD_TREE resolves.
        Robolectric.setupContentProvider(StorageSdCardTest.Tree.class, "com.android.providers.downloads.documents");
        File sd = new File(home().getParentFile(), "sdcard");
        // StorageManager now lists a removable mounted volume at the same sdcard folder the files
        // dirs point into.
        shadowOf((StorageManager) activity.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sdcard", sd, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        shadow = shadowOf(activity);
    }

    /**
     * Goes through the row's own menu, which exists only in list view, so callers run listView
     * before opening the tile. In these tests, pressing OK asks for card access instead of
     * renaming at once.
     */
    private void rename(File file, String name) {
        more(file.getName());
        popup(R.id.item_rename);
        find(dialog().getWindow().getDecorView(), EditText.class).setText(name);
        press(BUTTON_POSITIVE);
    }

    @Test
    public void copyToTheSdCardAsksForItsAccess() throws Exception {
        File cat = media("cat.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        openTile(0);
        longPress(cat.getName());
        menu(R.id.item_more_actions);
        popup(R.id.item_copy_to);
        RecyclerView storages = find(dialog().getWindow().getDecorView(), RecyclerView.class);
        // Two storages are offered; position 1 is taken as the card.
        assertEquals(2, storages.getAdapter().getItemCount());
        storages.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        Intent ask = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        assertEquals(17, activity.viewModel.fileAction);  // the copy waits for the card
        // a grant of another folder than the card
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().setData(DOWNLOAD_TREE));
        idle();
        // The wrong folder is refused with the toast, fileAction moves from 17 to 16, and nothing
        // reaches the card's Download folder.
        assertEquals(GRANT_FAILED, toast());
        assertEquals(16, activity.viewModel.fileAction);
        assertFalse(new File(home().getParentFile(), "sdcard/Download").exists());
    }

    @Test
    public void refusalsEndTheWait() throws Exception {
        File cat = media("cat.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        listView();
        openTile(0);
        rename(cat, "kitten.jpg");
        Thread.sleep(600);  // the user looked, then said no
        // A cancel after a pause ends the wait with the toast and no guide screen.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(GRANT_FAILED, toast());
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.view_container) instanceof RequestSdCardFragment);

        // The same rename cancelled at once instead opens RequestSdCardFragment, whose next-step
        // button launches the picker again.
        rename(cat, "kitten.jpg");
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        ((RequestSdCardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_container))
                .getView().findViewById(R.id.tv_next_step).performClick();
        idle();
        // the picker closed at once after the guide: no second guide
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(GRANT_FAILED, toast());
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.view_container) instanceof RequestSdCardFragment);
        // The file keeps its old name because no grant was ever given.
        assertTrue(cat.exists());
    }

    @Test
    public void renameOnTheCardGoesThroughTheGuideAndResumes() throws Exception {
        File cat = media("cat.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        listView();
        openTile(0);
        rename(cat, "kitten.jpg");
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);  // refused at once
        idle();
        Object top = activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
        assertTrue(String.valueOf(top), top instanceof RequestSdCardFragment);
        ((RequestSdCardFragment) top).getView().findViewById(R.id.tv_next_step).performClick();
        idle();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // A grant with read and write flags lets the waiting rename finish with no further tap.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DOWNLOAD_TREE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        idle();
        assertTrue(new File(cat.getParentFile(), "kitten.jpg").exists());
        assertFalse(cat.exists());
        assertEquals("\"kitten.jpg\" Rename successfully", toast());
    }

    @Test
    public void filesOnTheCardCarryItsMark() throws Exception {
        File cat = media("cat.jpg", FileColumns.MEDIA_TYPE_IMAGE);
        File internal = home();
        // Pointing external storage at the card folder for a single insert makes the store file
        // dog.jpg there; the root is restored before the screen loads.
        ShadowEnvironment.setExternalStorageDirectory(new File(internal.getParentFile(), "sdcard").toPath());
        File dog = media("dog.jpg", FileColumns.MEDIA_TYPE_IMAGE);  // the store files it on the card
        ShadowEnvironment.setExternalStorageDirectory(internal.toPath());
        listView();
        openTile(0);
        // Only the row of the file stored on the card shows the card icon.
        assertEquals(View.VISIBLE, row(dog.getName()).findViewById(R.id.iv_sd_card).getVisibility());
        assertEquals(View.GONE, row(cat.getName()).findViewById(R.id.iv_sd_card).getVisibility());
    }
}
