package com.jalnolin.filemanagerv2;

/**
 * Global class for all constants values
 */
public class Constants {

    /**
     * Shared zero default for values that have not been set.
     */
    public static final int DEFAULT_VALUE = 0;

}
