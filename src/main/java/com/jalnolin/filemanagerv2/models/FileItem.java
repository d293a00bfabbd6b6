/*
 * Holds one row of the file lists, either a file or folder with its path, name, timestamp, size
 * and type, or an ad row created with the boolean constructor. Identity rests on the path alone:
 * equals and hashCode both use it, so two items for the same path match even if their other fields
 * differ. The formatted size and date texts and the selection flag are view state set after
 * construction, and copy does not carry them over.
 */
package com.jalnolin.filemanagerv2.models;

import java.io.Serializable;

/**
 * A file or folder as the lists show it, or an ad placeholder row.
 */
public class FileItem implements Serializable {
    private String path;
    private String name;
    private long lastModified;
    private long size;
    private boolean isFolder;
    private int type;
    private boolean isAd;
    private boolean onSdCard;
    private boolean underDestPath;
    /**
     * Starts empty, so an item whose permissions were never set counts as writable in isReadOnly.
     */
    private String permissions = "";
    private String sizeText;
    private String dateText;
    // selection flag of the lists
    public boolean selected;

    public FileItem() {
    }

    /**
     * Every other field keeps its default, so path is null and equals falls back to comparing the
     * ad flag.
     */
    public FileItem(boolean isAd) {
        this.isAd = isAd;
    }

    public FileItem(String path, String name, long lastModified, long size, boolean isFolder, int type) {
        this.path = path;
        this.name = name;
        this.lastModified = lastModified;
        this.size = size;
        this.isFolder = isFolder;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public boolean isDirectory() {
        return isFolder;
    }

    public boolean isAd() {
        return isAd;
    }

    public boolean isOnSdCard() {
        return onSdCard;
    }

    public void setOnSdCard(boolean onSdCard) {
        this.onSdCard = onSdCard;
    }

    /** True when the permissions read from disk lack the write right. */
    public boolean isReadOnly() {
        // Example: "r-x" has no w and gives true, "rw-" gives false, and "" gives false.
        return !permissions.isEmpty() && !permissions.contains("w");
    }

    public boolean isUnderDestPath() {
        return underDestPath;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getSize() {
        return size;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public FileItem copy() {
        // The copy gets a fresh selected of false and null sizeText and dateText, so callers must
        // format those again.
        FileItem item = new FileItem(path, name, lastModified, size, isFolder, type);
        item.isAd = isAd;
        item.onSdCard = onSdCard;
        item.underDestPath = underDestPath;
        item.permissions = permissions;
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileItem)) return false;
        FileItem other = (FileItem) o;
        // Example: two ad rows with null paths are equal, and "/a/b" equals "/a/b" whatever the
        // names or sizes. A null path never equals a non-null one.
        return path == null ? other.path == null && isAd == other.isAd : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal paths give equal hashes, and every null-path item hashes to 0.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        // Only path, type and the folder flag appear; the name is left out.
        return "FileItem{" + path + ", type=" + type + ", folder=" + isFolder + "}";
    }
}
