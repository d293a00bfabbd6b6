package com.jalnolin.filemanagerv2.activities;

import static org.junit.Assert.assertNotNull;


import androidx.recyclerview.widget.RecyclerView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.fragments.HomeJobsTest;
import com.jalnolin.filemanagerv2.storage.RecentStore;
import com.jalnolin.filemanagerv2.util.FileUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Starts the app with the given files as recents (first = newest) and waits for Home. */
public class HomeScreen {
    public static HomeActivity open(File... recents) {
        // Added from last to first, so recents[0] is added last and becomes the newest.
        for (int i = recents.length - 1; i >= 0; i--) RecentStore.addRecent(FileUtils.createFileModel(recents[i]));
        RuntimeEnvironment.setQualifiers("h1200dp"); // room below the shortcuts for the recents
        // The qualifiers are set before startHome, so the activity is built with the taller
        // screen.
        return HomeJobsTest.startHome();
    }

    /** Taps the row of the Home recents list at position. */
    public static void tapRecent(HomeActivity home, int position) {
        RecyclerView rv = home.findViewById(R.id.rv_recent_file);
        // Null when the row is not laid out, for example when it is off screen.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("recent row " + position, holder);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // taps within 300 ms of the last are dropped
        holder.itemView.performClick();
        // Runs the work the click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }
}
