package com.jalnolin.filemanagerv2.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.fragments.FragmentFactory;
import com.jalnolin.filemanagerv2.storage.RecentStore;
import com.jalnolin.filemanagerv2.util.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Starts the app with the given files as recents (first = newest) and waits for Home. */
public class HomeScreen {
    public static HomeActivity open(File... recents) throws InterruptedException {
        for (int i = recents.length - 1; i >= 0; i--) RecentStore.addRecent(FileUtils.createFileModel(recents[i]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RuntimeEnvironment.setQualifiers("h1200dp"); // room below the shortcuts for the recents
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < 100 && !(activity.getSupportFragmentManager().findFragmentById(R.id.view_container) instanceof FragmentFactory); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** Taps the row of the Home recents list at position. */
    public static void tapRecent(HomeActivity home, int position) {
        RecyclerView rv = home.findViewById(R.id.rv_recent_file);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("recent row " + position, holder);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // taps within 300 ms of the last are dropped
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
