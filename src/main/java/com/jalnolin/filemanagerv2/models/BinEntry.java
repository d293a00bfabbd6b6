package com.jalnolin.filemanagerv2.models;

import java.util.Objects;

/**
 * A file in the recycle bin: its original path and the path of its copy in the bin.
 */
public class BinEntry {
    public String path;
    public String realPath;

    public BinEntry() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BinEntry)) return false;
        BinEntry other = (BinEntry) o;
        // Both paths count, and either may be null. hashCode uses the same two fields, so entries
        // behave as set and map keys.
        return Objects.equals(path, other.path) && Objects.equals(realPath, other.realPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, realPath);
    }
}
