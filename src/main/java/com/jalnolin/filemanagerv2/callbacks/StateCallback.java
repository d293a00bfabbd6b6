package com.jalnolin.filemanagerv2.callbacks;

/**
 * Callbacks for pause, resume and stop state changes.
 */
public interface StateCallback {
    void onPause2();
    void onResume2();
    void onStop();
}
