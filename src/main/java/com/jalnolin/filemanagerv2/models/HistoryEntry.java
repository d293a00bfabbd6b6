package com.jalnolin.filemanagerv2.models;

/**
 * One step of the navigation history: a folder and the list position to restore.
 */
public class HistoryEntry {
    public int position;
    public String path;

    public HistoryEntry(int position, String path) {
        this.position = position;
        this.path = path;
    }

    @Override
    public String toString() {
        return "HistoryEntry{" + path + ", " + position + "}";
    }
}
