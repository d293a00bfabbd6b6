/*
 * Holds whether the drawer is open and forwards each change to a single DrawerListener.
 */
package com.jalnolin.filemanagerv2.fragments;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

class DrawerViewModel extends AndroidViewModel {
    public boolean opened = false;
    private DrawerListener listener;

    public DrawerViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * setListener must be called first, since the listener is invoked without a null check; it is
     * notified on every call, even when the value does not change.
     */
    public void setOpened(boolean opened) {
        this.opened = opened;
        if (opened) {
            listener.onDrawerOpened();
        } else {
            listener.onDrawerClosed();
        }
    }

    public void setListener(DrawerListener listener) {
        this.listener = listener;
    }

    public interface DrawerListener {
        void onDrawerOpened();

        void onDrawerClosed();
    }
}
