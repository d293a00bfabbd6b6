package com.jalnolin.filemanagerv2.callbacks;

/**
 * Callbacks for the start, the end and a failure of an action.
 */
public interface ActionCallback {
    void onStarted();
    void onFinished();
    void onError();
}
