/*
 * Tests copy to and move to. An action opens StoragePickerDialog; picking a storage opens
 * FileActionFragment, which lists only folders, and its btn_type confirms the open folder as the
 * destination. The cases are: moving two selected files into a newly made folder, overwriting
 * after a name clash, copying a folder beside one whose name starts the same while refusing its
 * own subfolder, and moving a folder onto a file of its name.
 */
package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.read;
import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.ui.StoragePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Copy to and move to: the storage picker, then the destination chooser. */
public class StorageTransferTest extends StorageTestBase {
    private static final Class<FileActionFragment> CHOOSER = FileActionFragment.class;

    @Override
    protected void makeFiles() throws Exception {
        // The root a.txt holds "new" and Docs/a.txt holds "old", so the overwrite test can tell
        // which content survived.
        write(new File(root, "a.txt"), "new");
        write(new File(root, "b.txt"), "b");
        write(new File(root, "Docs/a.txt"), "old");
        write(new File(root, "Docs/Sub/s.txt"), "s");
    }

    /** Picks the internal storage in the picker. */
    private void pickStorage() {
        StoragePickerDialog picker = (StoragePickerDialog) ShadowDialog.getLatestDialog();
        RecyclerView storages = find(picker, RecyclerView.class);
        // Measuring with 0 specs (unspecified) and then laying out makes the picker's list create
        // rows; child 0 is taken as internal storage.
        storages.measure(0, 0);
        storages.layout(0, 0, 1000, 1000);
        storages.getChildAt(0).performClick();
        idle();
        assertFalse(picker.isShowing());
    }

    private void here() {
        // Confirms the folder the chooser currently shows as the target.
        view(CHOOSER).findViewById(R.id.btn_type).performClick();
        idle();
    }

    @Test
    public void movesTheSelectionIntoANewFolderOfTheChooser() {
        // The long press starts a selection and the tap adds b.txt, so two items move.
        press("a.txt");
        tap("b.txt");
        moreAction(R.id.item_move_to);
        pickStorage();
        // folders only
        assertEquals(Arrays.asList("Docs"), shown(CHOOSER));
        tap(CHOOSER, "Docs");
        tap(CHOOSER, "Sub");
        // Sub holds only the file s.txt, so the folders-only chooser shows no rows.
        assertEquals(Arrays.asList(), shown(CHOOSER));
        crumb(CHOOSER, "Docs");
        menu(CHOOSER, R.id.item_new_folder);
        AlertDialog name = dialog();
        ((EditText) name.findViewById(R.id.edt_folder_name)).setText("Fresh");
        press(name, AlertDialog.BUTTON_POSITIVE);
        assertEquals("\"Fresh\" is created", ShadowToast.getTextOfLatestToast());
        menu(CHOOSER, R.id.item_more);
        sortBy(0);
        assertEquals(Arrays.asList("Fresh", "Sub"), shown(CHOOSER));
        tap(CHOOSER, "Sub");
        // Back inside the chooser goes up from Sub to Docs instead of closing it, as the next
        // assertion checks.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Fresh", "Sub"), shown(CHOOSER));
        tap(CHOOSER, "Fresh");
        here();
        assertEquals("Move 2 item successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Docs/Fresh/a.txt").exists() && new File(root, "Docs/Fresh/b.txt").exists());
        assertNull(screen(CHOOSER));
        assertFalse(vm.isSelectionMode());
        // Both files have left the root, so only Docs remains, and selection mode has ended.
        assertEquals(Arrays.asList("Docs"), shown());
    }

    @Test
    public void copyOntoAnExistingNameAsksAndOverwrites() throws Exception {
        popup("a.txt", R.id.item_copy_to);
        pickStorage();
        tap(CHOOSER, "Docs");
        here();
        // Docs already holds a.txt, so a clash dialog appears; its positive button overwrites.
        AlertDialog clash = dialog();
        assertTrue(clash.isShowing());
        press(clash, AlertDialog.BUTTON_POSITIVE);
        assertEquals("new", read(new File(root, "Docs/a.txt")));
        // The source still holds "new" because a copy leaves it in place.
        assertEquals("new", read(new File(root, "a.txt")));
        assertEquals("Copy 1 item successfully", ShadowToast.getTextOfLatestToast());
        assertNull(screen(CHOOSER));
        assertEquals(Arrays.asList("Docs", "b.txt", "a.txt"), shown());
    }

    @Test
    public void copiesAFolderBesideOneWithALongerNameButNotIntoItself() throws Exception {
        // Alpha and AlphaBackup share the prefix "Alpha", so copying Alpha into AlphaBackup must
        // succeed and must not count as copying it into itself.
        write(new File(root, "Alpha/Sub/x.txt"), "x");
        new File(root, "AlphaBackup").mkdir();
        // Files made after start appear only after a refresh.
        screen(StorageFragment.class).onRefresh();
        idle();
        popup("Alpha", R.id.item_copy_to);
        pickStorage();
        tap(CHOOSER, "AlphaBackup");
        here();
        assertEquals("x", read(new File(root, "AlphaBackup/Alpha/Sub/x.txt")));

        popup("Alpha", R.id.item_copy_to);
        pickStorage();
        tap(CHOOSER, "Alpha");
        tap(CHOOSER, "Sub");
        here();
        // The second target, Alpha/Sub, lies inside the source, so an error names Alpha and
        // nothing is copied.
        assertEquals("Cannot copy or move a folder into its own subfolder:\n\tAlpha",
                String.valueOf(((TextView) dialog().findViewById(android.R.id.message)).getText()));
        assertFalse(new File(root, "Alpha/Sub/Alpha").exists());
    }

    @Test
    public void movingAFolderOntoAFileOfItsNameKeepsTheFolder() throws Exception {
        // Dest/Docs is a file, so moving the Docs folder into Dest clashes with it.
        write(new File(root, "Dest/Docs"), "file");
        screen(StorageFragment.class).onRefresh();
        idle();
        popup("Docs", R.id.item_move_to);
        pickStorage();
        tap(CHOOSER, "Dest");
        here();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);  // overwrite
        // After choosing overwrite, the source folder and its contents are still at the root.
        assertEquals("old", read(new File(root, "Docs/a.txt")));
        assertEquals("s", read(new File(root, "Docs/Sub/s.txt")));
    }
}
