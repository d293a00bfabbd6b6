package com.jalnolin.filemanagerv2.task;

/**
 * Top-level name for SearchTask.SearchCallback, used by the fragments.
 */
public interface SearchCallback<T> extends SearchTask.SearchCallback<T> {
}
