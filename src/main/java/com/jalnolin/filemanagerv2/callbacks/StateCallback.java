package com.jalnolin.filemanagerv2.callbacks;

/**
 * What the view model asks of its activity: the first screen on a fresh start, and the exit at
 * the root of back navigation.
 */
public interface StateCallback {
    void onFreshStart();
    void onResume2();
    void exitScreen();
}
