/*
 * Holds app-wide constants: activity request codes, an app folder name and its path, a download
 * folder name, and an intent action and extra key.
 */
package com.jalnolin.filemanagerv2.util;

public class AppConstants {
    public static final int REQUEST_CODE_PICK = 312;
    public static final int REQUEST_CODE_SETTINGS= 1111;
    public static final int REQUEST_CODE_PERMISSION = 12;
    public static final String APP_FOLDER_NAME = "BVoiceChanger";
    /**
     * Wraps the folder name in slashes, giving "/BVoiceChanger/".
     */
    public final static String APP_FOLDER_PATH = "/"+ APP_FOLDER_NAME + "/";
    public final static String DOWNLOAD_FOLDER = "Download/";
    public final static String ACTION_REQUEST_WRITE_SETTING = "action_request_write_setting_1";
    public final static String EXTRA_IS_STOP_ACTIVITY = "extra_is_stop_activity";
}
