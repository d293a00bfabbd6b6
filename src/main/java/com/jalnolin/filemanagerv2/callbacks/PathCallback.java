/*
 * Passes a chosen path string back to whoever listens for it.
 */
package com.jalnolin.filemanagerv2.callbacks;

public interface PathCallback {
    void onPathSelected(String path);

}
