package com.jalnolin.filemanagerv2.models;

import java.io.Serializable;

/**
 * A storage volume as the storage cards show it; index 0 is the internal storage.
 */
public class StorageInfo implements Serializable {
    /**
     * Serializable, so it can travel in a Bundle or Intent extra.
     */
    public String path;
    public String name;
    public String sizeText;
    public boolean removable;
    public int iconRes;
    public int percent;
    public boolean isAd;

    public StorageInfo() {
    }
}
