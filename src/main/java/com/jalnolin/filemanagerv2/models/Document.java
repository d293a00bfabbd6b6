package com.jalnolin.filemanagerv2.models;

/**
 * A document-type filter (All, PDF, WORD, ...) with its suffix.
 */
public class Document {
    public int iconRes;
    public String label;
    /**
     * The file-name ending this filter stands for.
     */
    public String suffix;

    public Document() {
    }
}
