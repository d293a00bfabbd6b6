/*
 * Plays a local video file in full screen with ExoPlayer. The path and title come from the intent
 * extras. Playback starts in onCreate, pauses in onStop and ends with release in onDestroy.
 */
package com.jalnolin.filemanagerv2.exoplayer;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.file.manager.apptools.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

/**
 * The in-app video player: plays extra_video_path with extra_video_title as its title.
 */
public class ExoPlayerActivity extends AppCompatActivity {
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("extra_video_title"));
        // The player is built before it is attached to the PlayerView, so the view has a player to
        // render.
        player = new SimpleExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.player_view)).setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(getIntent().getStringExtra("extra_video_path")))));
        // prepare must come before play, so that the media item set just above gets loaded.
        player.prepare();
        player.play();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here stops playback while the activity is not visible.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's decoders and resources; the player is not used after this.
        player.release();
    }
}
