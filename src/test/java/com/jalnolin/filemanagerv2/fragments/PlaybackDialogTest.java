/*
 * Checks that tapping a recent audio file on the home screen opens the playback dialog, which
 * shows the file's name and a pause icon that turns into play when clicked. It also checks that a
 * recent file whose player setup throws is refused with a toast and opens no dialog.
 */
package com.jalnolin.filemanagerv2.fragments;

import static com.jalnolin.filemanagerv2.fragments.HomeJobsTest.write;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.activities.HomeActivity;
import com.jalnolin.filemanagerv2.activities.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PlaybackDialogTest {
    @Test
    public void recentAudioPlaysInDialogAndUnplayableOneIsRefused() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        File song = write(new File(dir, "song.mp3"), "x"), bad = write(new File(dir, "bad.mp3"), "x");
        // Gives the shadow player a 1000 ms track with no preparation delay for the song's path,
        // so the dialog can load and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Makes setting the bad file as the data source throw, which is the failure the app must
        // turn into the cannot-play toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("not audio"));
        // The tapRecent positions below expect song to be row 0 and bad to be row 1.
        HomeActivity home = HomeScreen.open(song, bad);

        HomeScreen.tapRecent(home, 0);
        PlaybackDialog dialog = (PlaybackDialog) home.getSupportFragmentManager().findFragmentByTag("dialog_playback");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("song.mp3", ((TextView) dialog.requireView().findViewById(R.id.tv_playback_name)).getText().toString());
        ImageView playPause = dialog.requireView().findViewById(R.id.iv_playback_play_pause);
        // A pause icon right after the dialog opens means playback started without a click.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        HomeScreen.tapRecent(home, 1);
        assertEquals(home.getString(R.string.media_cannot_play), ShadowToast.getTextOfLatestToast());
        // No fragment under the tag means the refused file opened no dialog, and the song's dialog
        // is also gone after the second tap.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog_playback"));
    }
}
