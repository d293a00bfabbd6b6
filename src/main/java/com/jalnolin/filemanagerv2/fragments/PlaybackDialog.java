/*
 * Shows an audio file's name with a play/pause button and plays the file with MediaPlayer.
 * setFileItem stores the item in the arguments, and onViewCreated reads it back, prepares the
 * player and starts it. togglePlayback and the completion listener keep the button icon in step
 * with the player state. onDestroyView releases the player.
 */
package com.jalnolin.filemanagerv2.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.models.FileItem;
import com.jalnolin.filemanagerv2.util.LogUtils;

import java.io.IOException;

/**
 * The in-app player for audio files: shows the file name and a play/pause button, and starts
 * playing as soon as it is shown. The item is kept in the arguments, so it survives recreation;
 * the player is released when the dialog's view goes (dismiss or destroy).
 */
public class PlaybackDialog extends DialogFragment {

    private static final String EXTRA_FILE_ITEM = "extra_file_item";

    private MediaPlayer player;
    private ImageView ivPlayPause;

    public PlaybackDialog() {
    }

    /**
     * Replaces any earlier arguments and returns this, so the call can be chained before show.
     */
    public PlaybackDialog setFileItem(FileItem fileItem) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FILE_ITEM, fileItem);
        setArguments(args);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_playback, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This cast relies on setFileItem having been called before the dialog was shown.
        FileItem fileItem = (FileItem) requireArguments().getSerializable(EXTRA_FILE_ITEM);
        ((TextView) view.findViewById(R.id.tv_playback_name)).setText(fileItem.getName());
        ivPlayPause = view.findViewById(R.id.iv_playback_play_pause);
        ivPlayPause.setOnClickListener(v -> togglePlayback());

        player = new MediaPlayer();
        // After playback finishes, the icon goes back to play, and the next tap calls start again.
        player.setOnCompletionListener(mp -> ivPlayPause.setImageResource(android.R.drawable.ic_media_play));
        try {
            player.setDataSource(fileItem.getPath());
            player.prepare();
        } catch (IOException e) {
            LogUtils.logError("xxx playback failed: " + fileItem.getPath());
            e.printStackTrace();
            Toast.makeText(requireContext(), R.string.media_cannot_play, Toast.LENGTH_SHORT).show();
            // The return keeps start from running on a player that failed to prepare. The player
            // still exists and is released in onDestroyView.
            dismiss();
            return;
        }
        player.start();
        ivPlayPause.setImageResource(android.R.drawable.ic_media_pause);
    }

    private void togglePlayback() {
        // The branch follows the player's real state rather than a separate flag, so a finished
        // track counts as not playing.
        if (player.isPlaying()) {
            player.pause();
            ivPlayPause.setImageResource(android.R.drawable.ic_media_play);
        } else {
            player.start();
            ivPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view goes on dismiss too, so every path that created the player reaches this
        // release.
        player.release();
    }
}
