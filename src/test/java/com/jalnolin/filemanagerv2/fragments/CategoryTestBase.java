/*
 * Shared harness for category screen tests. startHome grants storage permission, makes AsyncTask
 * work run inline, clears a cached view-model factory, calls the subclass hook, and then builds
 * HomeActivity. openTile or openDrawerEntry stores the opened FileDetailFragment in screen.
 * toolbar, list, row, tap, menu and refresh all read that field, so one of the two openers must
 * run first. The popup and dialog helpers look up the newest window or AlertDialog, and every
 * helper that clicks ends with idle so queued work finishes before the asserts.
 */
package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.names;
import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.HomeActivity;
import com.jalnolin.filemanagerv2.adapter.FileAdapter;
import com.jalnolin.filemanagerv2.util.Preferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the app at Home with storage permission granted and opens a category screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class CategoryTestBase {
    /**
     * Rebuilt for each test by startHome.
     */
    protected HomeActivity activity;
    /**
     * Null until openTile or openDrawerEntry runs.
     */
    protected FileDetailFragment screen;

    @Before
    public void startHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Background loads run on the calling thread, so they finish inside idle's looper passes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // lifecycle's view-model factory keeps the first test's Application in a static
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Called before the activity is built, so a subclass's changes are in place for its setup.
        beforeStart();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
    }

    /**
     * Does nothing by default; CategorySdCardTest overrides it to add volumes.
     */
    void beforeStart() {
    }

    static void idle() {
        // Three passes, so messages posted while the looper drains also run.
        for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper();
    }

    /** Adds a MediaStore row (with that media type unless 0) and writes its file. */
    static File media(String name, int mediaType) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Only the name is given, so the store picks the path and returns the new row's URI.
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        // A mediaType of 0 leaves the row without a type.
        if (mediaType != 0) {
            values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
            resolver.update(uri, values, null, null);
        }
        // Reads back the DATA path the store assigned and writes the name there as the file's
        // text, so the row and the file agree.
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            return write(new File(row.getString(0)), name);
        }
    }

    /** Taps Home's tile: 0 images, 1 audio, 2 videos, 3 APK, 4 downloads, 5 documents. */
    void openTile(int tile) {
        RecyclerView tiles = activity.findViewById(R.id.rv_file_type);
        // Needs the tile's view holder laid out; the idle lets the new fragment replace Home
        // before it is read.
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        idle();
        // The cast throws if the entry opened anything other than FileDetailFragment.
        screen = (FileDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
    }

    /** Taps a drawer entry: R.id.view_favorite or R.id.view_recycle_bin. */
    void openDrawerEntry(int id) {
        activity.findViewById(id).performClick();
        idle();
        screen = (FileDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
    }

    /** Pull to refresh. */
    void refresh() {
        SwipeRefreshLayout swipe = screen.getView().findViewById(R.id.swipe_refresh_layout);
        // Fires the private mListener directly instead of simulating a drag.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle();
    }

    /** The toolbar's back arrow. */
    void back() {
        // Takes the toolbar's first child to be its navigation button.
        toolbar().getChildAt(0).performClick();
        idle();
    }

    static File home() {
        // Follows ShadowEnvironment's external storage directory, which a test can repoint.
        return Environment.getExternalStorageDirectory();
    }

    Toolbar toolbar() {
        return screen.getView().findViewById(R.id.toolbar);
    }

    String title() {
        return String.valueOf(toolbar().getTitle());
    }

    RecyclerView list() {
        return screen.getView().findViewById(R.id.rv_file);
    }

    List<String> shown() {
        // Names come from the adapter's full data, including rows not laid out.
        return names(((FileAdapter) list().getAdapter()).getFileItems());
    }

    View row(String name) {
        RecyclerView rv = list();
        // Searches only child views attached to the RecyclerView, so the row must be laid out; the
        // error lists everything the adapter holds.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && name.equals(String.valueOf(t.getText()))) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + shown());
    }

    void tap(String name) {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);  // taps closer than 300 ms are dropped
        row(name).findViewById(R.id.parent_file).performClick();
        idle();
    }

    void longPress(String name) {
        row(name).findViewById(R.id.parent_file).performLongClick();
        idle();
    }

    /** Opens the row's own menu (list view only). */
    void more(String name) {
        row(name).findViewById(R.id.iv_more).performClick();
        idle();
    }

    /** Lists rows instead of the default grid, as if the user had chosen it before. */
    static void listView() {
        // Must run before the screen opens, since the view mode is read from the stored
        // preference.
        Preferences.getInstance().putInt("PREFERENCE_VIEW_MODE", 0);
    }

    /** The alert dialog shown last (a list reload may show a loading dialog after it). */
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans newest to oldest, so a later non-alert dialog is skipped. It returns null when no
        // AlertDialog was shown, and press and message then throw NullPointerException.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        return null;
    }

    /** Presses a button of the latest dialog. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static String message() {
        // Text of the newest alert dialog's platform message view.
        return String.valueOf(((TextView) dialog().findViewById(android.R.id.message)).getText());
    }

    static String toast() {
        // Newest toast of the whole test, not necessarily one from the last action.
        return ShadowToast.getTextOfLatestToast();
    }

    void menu(int id) {
        // Runs the toolbar item's action by id, as a tap on it would.
        toolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Position of the item with that id in the popup menu shown last. */
    private static int popupPosition(ListView popup, int id) {
        // Matches by item id, so titles and order do not matter; throws if the id is absent.
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == id) return i;
        }
        throw new AssertionError("no popup item " + id);
    }

    private static ListView popup() {
        // A popup menu is its own window, so it is found in WindowManagerGlobal's private list of
        // root views, newest last; the class is loaded by name because the SDK hides it.
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(CategoryTestBase.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        return find(views.get(views.size() - 1), ListView.class);
    }

    static void popup(int id) {
        ListView popup = popup();
        // Clicks by position with a null view; the list's item listener maps the position to the
        // menu item.
        popup.performItemClick(null, popupPosition(popup, id), 0);
        idle();
    }

    static String popupTitle(int id) {
        ListView popup = popup();
        return String.valueOf(((MenuItem) popup.getAdapter().getItem(popupPosition(popup, id))).getTitle());
    }

    static <T> T find(View v, Class<T> type) {
        // Depth-first with the parent checked before its children; returns the first match in
        // child order, or null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
