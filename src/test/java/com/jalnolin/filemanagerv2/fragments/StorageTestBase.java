/*
 * Robolectric base for tests of the storage screens. Before each test it runs the subclass's
 * makeFiles, grants storage permissions, builds the activity that home() returns, then clicks the
 * first storage card. Helpers find open fragments by class and lay out their file lists to read
 * row names. Other helpers drive taps, long presses, popup and toolbar menu items, search,
 * path-bar buttons and dialogs. Each action ends with idle(), so posted work has run before a test
 * asserts.
 */
package com.jalnolin.filemanagerv2.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.FileBrowserViewModel;
import com.jalnolin.filemanagerv2.activities.HomeActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app with storage permission and opens the internal storage card from Home. */
@RunWith(RobolectricTestRunner.class)
public abstract class StorageTestBase {
    protected HomeActivity activity;
    protected ActivityController<? extends HomeActivity> controller;
    protected FileBrowserViewModel vm;
    protected final File root = Environment.getExternalStorageDirectory();

    /** The files a test lists, made before the app starts. */
    protected abstract void makeFiles() throws Exception;

    /**
     * A subclass can override this to start a HomeActivity subclass instead.
     */
    protected Class<? extends HomeActivity> home() {
        return HomeActivity.class;
    }

    @Before
    public void openInternalStorage() throws Exception {
        // AsyncTask background work now runs inline on the calling thread, so loads have finished
        // by the time idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Files are written before the activity is built, so the first listing already contains
        // them.
        makeFiles();
        // Permissions are granted before setup so the activity finds them granted when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(home()).setup();
        activity = controller.get();
        idle();
        vm = activity.viewModel;
        ((RecyclerView) activity.findViewById(R.id.rv_storage)).getChildAt(0).performClick();
        idle();
    }

    /** Runs what is posted; the clock moves on so the list takes the next tap. */
    protected static void idle() {
        // Each call moves the fake clock 400 ms before the main looper is idled.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper();
    }

    protected <T extends Fragment> T screen(Class<T> type) {
        // Returns the first added fragment of the given class, or null when none is open; tests
        // use the null to check that a screen has closed.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    protected View view(Class<? extends Fragment> type) {
        // Throws NullPointerException when no fragment of that type is open.
        return screen(type).getView();
    }

    private List<View> rows(Class<? extends Fragment> type) {
        RecyclerView rv = view(type).findViewById(R.id.rv_file);
        // Robolectric does no real layout, so the list is measured and laid out here at a fixed
        // 1080 by 5000 px to make it bind and attach its rows. Rows that fall below 5000 px are
        // not created and so are not returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    /** Names on the rows of a screen's list, top to bottom. */
    protected List<String> shown(Class<? extends Fragment> type) {
        List<String> names = new ArrayList<>();
        // Every child must hold a tv_name view, or this throws.
        for (View row : rows(type)) names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    protected List<String> shown() {
        return shown(StorageFragment.class);
    }

    protected View row(Class<? extends Fragment> type, String name) {
        // Matches the full text exactly; with duplicate names the first row found wins.
        for (View row : rows(type)) if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) return row;
        throw new AssertionError(name + " not listed");
    }

    protected void tap(Class<? extends Fragment> type, String name) {
        row(type, name).findViewById(R.id.parent_file).performClick();
        idle();
    }

    protected void tap(String name) {
        tap(StorageFragment.class, name);
    }

    protected void press(String name) {
        // Long press on the same view the taps use; in the transfer test this starts a selection.
        row(StorageFragment.class, name).findViewById(R.id.parent_file).performLongClick();
        idle();
    }

    /** Picks an entry of a row's own "more" popup. */
    protected void popup(String name, int itemId) {
        row(StorageFragment.class, name).findViewById(R.id.iv_more).performClick();
        // pick reads the most recent popup, so it must run straight after this click opens one.
        pick(itemId);
    }

    /** Picks an entry of the selection's "more actions" popup. */
    protected void moreAction(int itemId) {
        menu(R.id.item_more_actions);
        pick(itemId);
    }

    private static void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item looked up by id instead of clicking in
        // a shown menu; an id not in the menu passes null.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    protected Toolbar toolbar(Class<? extends Fragment> type) {
        return view(type).findViewById(R.id.toolbar);
    }

    protected void menu(Class<? extends Fragment> type, int itemId) {
        // Runs the toolbar item as if it were chosen, with no flags.
        toolbar(type).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected void menu(int itemId) {
        menu(StorageFragment.class, itemId);
    }

    /** Searches the open folder from the toolbar; returns the search field. */
    protected SearchView search(String query) {
        SearchView search = (SearchView) toolbar(StorageFragment.class).getMenu().findItem(R.id.item_search).getActionView();
        // Expanding the field before setQuery matters; passing true also submits the query.
        search.setIconified(false);
        search.setQuery(query, true);
        idle();
        return search;
    }

    /** Clicks a path bar button by its label. */
    protected void crumb(Class<? extends Fragment> type, String label) {
        ViewGroup bar = view(type).findViewById(R.id.buttons_path);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).getText().toString().equals(label)) {
                bar.getChildAt(i).performClick();
                idle();
                return;
            }
        throw new AssertionError(label + " not in the path bar");
    }

    protected static AlertDialog dialog() {
        // Throws ClassCastException when the latest dialog is not an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Picks a row of the sort dialog the more menu opens. */
    protected static void sortBy(int option) {
        // Clicks the dialog's list row at that position with no row view, using the position as
        // the id too.
        dialog().getListView().performItemClick(null, option, option);
        idle();
    }

    /** The first view of a type in a dialog. */
    protected static <T extends View> T find(Dialog dialog, Class<T> type) {
        return find(dialog.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first and pre-order: a view is checked before its children, so the first match in
        // tree order is returned, or null if none matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
