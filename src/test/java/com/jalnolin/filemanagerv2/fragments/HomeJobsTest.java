/*
 * Robolectric tests of Home's entry points: storage card, category tiles, recent files, drawer
 * entries and the SD card guide. Home starts lazily: the first view() call runs startHome, so a
 * test can store recent files before Home lists them. The static write and names helpers are
 * shared with the category tests. click idles the main looper for a full simulated second after
 * each action, so queued work and the lists' 300 ms tap guard both pass. Started intents are read
 * back from the activity's shadow.
 */
package com.jalnolin.filemanagerv2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.HomeActivity;
import com.jalnolin.filemanagerv2.activities.PreviewPhotoActivity;
import com.jalnolin.filemanagerv2.exoplayer.ExoPlayerActivity;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.models.StorageInfo;
import com.jalnolin.filemanagerv2.storage.RecentStore;
import com.jalnolin.filemanagerv2.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Home screen's jobs, each driven from the Home that HomeActivity reaches after the splash. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone-sized screen, so the recent list gets room for rows
public class HomeJobsTest {
    /**
     * Null until view() or a test body starts the activity.
     */
    private HomeActivity activity;

    /** Starts the app with storage permission granted; returns it once Home is on screen. */
    public static HomeActivity startHome() {
        // Set before the activity is built, so its AsyncTasks run inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes the activity through create, start, resume and visible.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(); // also moves the clock past the lists' 300 ms double-tap guard
        // Fails if the splash is still on top instead of Home's FragmentFactory.
        assertTrue(top(activity) instanceof FragmentFactory);
        return activity;
    }

    public static File write(File file, String text) throws IOException {
        // Creates missing parent folders; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    public static String read(File f) throws IOException {
        // Decodes with the platform default charset, which is also the one write's FileWriter
        // encodes with.
        return new String(Files.readAllBytes(f.toPath()));
    }

    public static List<String> names(List<FileItem> list) {
        List<String> names = new ArrayList<>();
        for (FileItem item : list) names.add(item.getName());
        return names;
    }

    public static Fragment top(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
    }

    private static void idle() {
        // Advances a full simulated second, running everything due in it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A view of Home; the app starts on first use, so recents stored before that are listed. */
    private View view(int id) {
        // Because of this lazy start, recent() calls must come before the first view lookup.
        if (activity == null) activity = startHome();
        return top(activity).requireView().findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View row(int listId, int position) {
        // Needs the holder at that adapter position to be laid out; the phone-sized qualifiers
        // give the lists room for it.
        return ((RecyclerView) view(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static File file(String name) throws Exception {
        return write(new File(Environment.getExternalStorageDirectory(), name), "x");
    }

    private static void recent(File... files) {
        // Each call stores a model built from the file; a file added again is listed once, at the
        // top.
        for (File f : files) RecentStore.addRecent(FileUtils.createFileModel(f));
    }

    private String categoryTitle() {
        return ((Toolbar) view(R.id.toolbar)).getTitle().toString();
    }

    /** Nothing draws here, so the drawer's slide is stepped by hand. */
    private static void settle(DrawerLayout drawer) {
        // Twenty 50 ms steps cover one second, and the drawer's settle step runs after each so the
        // slide reaches its end.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /** Answers the splash's permission request the way the system's dialog does. */
    private void answer(int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Answers only a request that includes write access.
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Gives the same result for both entries, taking the request to hold two permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
        idle();
    }

    @Test
    public void withoutStoragePermissionTheSplashAsksAndHomeFollowsTheGrant() {
        // Unlike startHome, no permission is granted, so the splash asks for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        View permission = top(activity).requireView().findViewById(R.id.view_permission);
        assertEquals(View.VISIBLE, permission.getVisibility());
        click(permission.findViewById(R.id.btn_grant_permission));
        answer(PackageManager.PERMISSION_DENIED);
        // A denial keeps the splash and its grant button on screen.
        assertTrue(top(activity) instanceof SplashFragment);
        assertEquals(View.VISIBLE, permission.getVisibility());

        click(permission.findViewById(R.id.btn_grant_permission));
        // Granted on the shadow before answering, so any permission check made while handling the
        // result passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(top(activity) instanceof FragmentFactory);
    }

    @Test
    public void storageCardShowsSpaceAndOpensTheBrowserAtItsRoot() {
        View card = row(R.id.rv_storage, 0);
        // The view model's first storage entry backs the first card.
        StorageInfo internal = activity.viewModel.storageItems.getValue().get(0);
        assertEquals(activity.getString(R.string.internal_storage), text(card, R.id.tv_title));
        // Space reads as two values around " / ".
        assertTrue(text(card, R.id.tv_space).matches(".+ / .+"));
        assertEquals(internal.percent + "%", text(card, R.id.tv_progress));

        click(card);
        assertTrue(top(activity) instanceof StorageFragment);
        // The browser opens at the internal storage's own path.
        assertEquals(internal.path, activity.viewModel.pathLiveData.getValue());
    }

    @Test
    public void categoryTileOpensItsScreenUnderTheTileTitle() {
        View tile = row(R.id.rv_file_type, 2);
        assertEquals(activity.getString(R.string.videos), text(tile, R.id.tv_title));
        click(tile);
        assertTrue(top(activity) instanceof FileDetailFragment);
        assertEquals(activity.getString(R.string.videos), categoryTitle());
        // The videos tile sets category 2 in the view model.
        assertEquals(2, activity.viewModel.fileCategory);
    }

    @Test
    public void recentFilesListNewestFirstAndAnImageOpensThePreviewOfRecentImages() throws Exception {
        File a = file("a.jpg"), t = file("t.txt"), b = file("b.jpg");
        recent(b, a, t, b);  // b, opened again, is listed once
        assertEquals(View.VISIBLE, view(R.id.view_recent).getVisibility());
        // Order is newest first: b.jpg, t.txt, then a.jpg.
        assertEquals("b.jpg", text(row(R.id.rv_recent_file, 0), R.id.tv_name));
        assertEquals("t.txt", text(row(R.id.rv_recent_file, 1), R.id.tv_name));

        // Row 2 is a.jpg; the preview receives only the recent images, b.jpg then a.jpg, with
        // a.jpg at position 1 selected.
        click(row(R.id.rv_recent_file, 2));
        Intent preview = nextStarted();
        assertEquals(PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<FileItem> list = (ArrayList<FileItem>) preview.getSerializableExtra("extra_file_item_list");
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), names(list));
        assertEquals(1, preview.getIntExtra("extra_position_item_selected", -1));
    }

    @Test
    public void recentVideoAudioAndOtherFilesOpenTheirViewers() throws Exception {
        File v = file("v.mp4"), m = file("m.mp3"), t = file("t.txt");
        // Stored order makes the rows v.mp4, m.mp3, t.txt.
        recent(t, m, v);
        // Registers a 1000 ms duration with no preparation delay, so the shadow MediaPlayer can
        // open the mp3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        click(row(R.id.rv_recent_file, 0));
        Intent player = nextStarted();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(v.getAbsolutePath(), player.getStringExtra("extra_video_path"));

        click(row(R.id.rv_recent_file, 1));
        // Audio opens in the app as a dialog fragment, not an activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog_playback") instanceof PlaybackDialog);

        click(row(R.id.rv_recent_file, 2));
        Intent other = nextStarted();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        // Other files get an ACTION_VIEW intent typed from the extension, text/plain for .txt.
        assertEquals("text/plain", other.getType());
    }

    @Test
    public void clearRecentsAsksThenEmptiesTheListAndHidesTheSection() throws Exception {
        recent(file("a.txt"));
        click(view(R.id.iv_delete_recent));
        // Cancelling keeps the stored recents.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(1, RecentStore.getAll().size());

        click(view(R.id.iv_delete_recent));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(RecentStore.getAll().isEmpty());
        assertEquals(View.GONE, view(R.id.view_recent).getVisibility());
    }

    @Test
    public void drawerOpensFromTheToolbarAndFavouritesOpensItsCategoryScreen() {
        Toolbar bar = (Toolbar) view(R.id.toolbar);
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Clicks every image button in the toolbar, the navigation icon that opens the drawer
            // among them.
            if (bar.getChildAt(i) instanceof ImageButton) click(bar.getChildAt(i));
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        click(view(R.id.view_favorite));
        // Choosing an entry also closes the drawer.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(activity.getString(R.string.favorite), categoryTitle());
        // Favourites sets category 6.
        assertEquals(6, activity.viewModel.fileCategory);
    }

    @Test
    public void drawerRecycleBinOpensItsCategoryScreen() {
        click(view(R.id.view_recycle_bin));
        assertEquals(activity.getString(R.string.recycle_bin), categoryTitle());
        // The recycle bin sets category 8.
        assertEquals(8, activity.viewModel.fileCategory);
    }

    @Test
    public void drawerFeedbackStartsAMailToTheFeedbackAddress() {
        click(view(R.id.view_feedback));
        // The started intent wraps the mail intent in EXTRA_INTENT.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
    }

    @Test
    public void drawerShareAppStartsATextShare() {
        click(view(R.id.view_share));
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
    }

    @Test
    public void drawerVersionShowsAppNameAndVersion() {
        click(view(R.id.view_version));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Version: 1.0", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void sdCardGuideGoesToSettingsFromItsLastPageAndPopsItself() {
        // Called only to start Home.
        view(R.id.drawer);
        String[] handedOn = {null};
        // Opens the guide for a card path; the callback records the path it hands back.
        FileUtils.requestSdCardGuide(activity, "/storage/sd", path -> handedOn[0] = path);
        idle();
        ((ViewPager) view(R.id.view_pager)).setCurrentItem(1);
        View next = view(R.id.tv_next_step);
        assertEquals(activity.getString(R.string.go_to_set), ((TextView) next).getText().toString());
        click(next);
        // Finishing hands the path to the callback and pops the guide, leaving Home on top.
        assertEquals("/storage/sd", handedOn[0]);
        assertTrue(top(activity) instanceof FragmentFactory);
    }
}
