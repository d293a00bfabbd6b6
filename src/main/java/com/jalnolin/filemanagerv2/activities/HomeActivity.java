package com.jalnolin.filemanagerv2.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.callbacks.StateCallback;
import com.jalnolin.filemanagerv2.fragments.FileDetailFragment;
import com.jalnolin.filemanagerv2.fragments.SplashFragment;
import com.jalnolin.filemanagerv2.fragments.StorageFragment;

/**
 * The launcher: hosts every screen in view_container and owns the view model they share.
 */
public class HomeActivity extends AppCompatActivity implements StateCallback {
    public FileBrowserViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        viewModel = new ViewModelProvider(this).get(FileBrowserViewModel.class);
        viewModel.setFileActions(this);
        viewModel.initialize(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        viewModel.navigateBack();
    }

    // A fresh start shows the splash screen.
    @Override
    public void onPause2() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_container, SplashFragment.newInstance()).commit();
    }

    @Override
    public void onResume2() {
    }

    /**
     * The view model calls this at the root of back navigation, while the activity is resumed:
     * the storage browser and the category screen leave for Home through their own exits, and
     * anywhere else the app closes. The system calls it when the activity stops.
     */
    @Override
    public void onStop() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Fragment top = getSupportFragmentManager().findFragmentById(R.id.view_container);
            if (top instanceof StorageFragment) ((StorageFragment) top).onLoadStart();
            else if (top instanceof FileDetailFragment) ((FileDetailFragment) top).toggleDrawer();
            else finish();
        } else {
            super.onStop();
        }
    }
}
