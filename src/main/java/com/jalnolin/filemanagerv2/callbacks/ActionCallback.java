package com.jalnolin.filemanagerv2.callbacks;

/**
 * What the view model asks of the home screen: closing and opening its drawer, and reloading
 * its recent files.
 */
public interface ActionCallback {
    void closeDrawer();
    void openDrawer();
    void reloadRecentFiles();
}
