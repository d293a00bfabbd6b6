package com.jalnolin.filemanagerv2.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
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
        // The view model survives configuration changes, but this activity instance is new each
        // time, so the callback is pointed at it again on every onCreate.
        viewModel = new ViewModelProvider(this).get(FileBrowserViewModel.class);
        // The callback is set before initialize, so any callback made during initialize reaches
        // this activity.
        viewModel.setStateCallback(this);
        // savedInstanceState is null on a fresh start and non-null after recreation.
        viewModel.initialize(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the view model. super.onBackPressed is never called, so closing
        // happens only through exitScreen.
        viewModel.navigateBack();
    }

    // A fresh start shows the splash screen.
    @Override
    public void onFreshStart() {
        // replace drops whatever screen was in view_container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_container, SplashFragment.newInstance()).commit();
    }

    @Override
    public void onResume2() {
    }

    /**
     * The view model calls this at the root of back navigation: the storage browser and the
     * category screen leave for Home through their own exits, and anywhere else the app closes.
     */
    @Override
    public void exitScreen() {
        // Only the fragment now in view_container decides how the app exits.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.view_container);
        if (top instanceof StorageFragment) ((StorageFragment) top).exitToHome();
        else if (top instanceof FileDetailFragment) ((FileDetailFragment) top).exitToHome();
        else finish();
    }
}
