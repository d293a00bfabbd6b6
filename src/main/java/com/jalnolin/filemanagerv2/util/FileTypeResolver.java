package com.jalnolin.filemanagerv2.util;

import com.file.manager.apptools.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Resolves the type code of a file from its extension. These codes are stored in
 * FileItem.getType() and compared with these constants across the app. Codes 2, 3, 5, 6 and 7
 * are not used.
 */
public class FileTypeResolver {

    /**
     * FileComparator's type sort orders by these numbers, so ascending puts unknown files (-1)
     * before APKs (0) and folders (15) last. Changing a value changes that order.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_APK = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_ARCHIVE = 4;
    public static final int TYPE_IMAGE = 8;
    public static final int TYPE_PDF = 9;
    public static final int TYPE_PRESENTATION = 10;
    public static final int TYPE_SPREADSHEET = 11;
    public static final int TYPE_DOCUMENT = 12;
    public static final int TYPE_TEXT = 13;
    public static final int TYPE_VIDEO = 14;
    public static final int TYPE_FOLDER = 15;

    /**
     * Entries are lower case and without the dot, as getExtension returns them.
     */
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList(
            "mp3", "wav", "ogg", "oga", "opus", "m4a", "aac", "flac", "amr", "wma", "mid", "midi", "mka"));
    // gif stays an image: the photo preview handles ".gif" itself
    private static final Set<String> IMAGE = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"));
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "mkv", "webm", "avi", "mov", "flv", "wmv", "mpg", "mpeg"));
    private static final Set<String> ARCHIVE = new HashSet<>(Arrays.asList(
            "zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz", "jar"));
    private static final Set<String> PRESENTATION = new HashSet<>(Arrays.asList(
            "ppt", "pptx", "odp"));
    private static final Set<String> SPREADSHEET = new HashSet<>(Arrays.asList(
            "xls", "xlsx", "ods", "csv"));
    private static final Set<String> DOCUMENT = new HashSet<>(Arrays.asList(
            "doc", "docx", "odt", "rtf"));
    private static final Set<String> TEXT = new HashSet<>(Arrays.asList(
            "txt", "log", "md", "json", "xml", "html", "htm"));

    /**
     * Folders give TYPE_FOLDER whatever their name; files without a known extension give
     * TYPE_UNKNOWN.
     */
    public static int getFileType(String path, boolean isFolder) {
        if (isFolder) {
            return TYPE_FOLDER;
        }
        // The extension is already lower-cased, so "PHOTO.JPG" resolves to TYPE_IMAGE.
        String ext = getExtension(path);
        // The sets share no extension, so today the order of these tests decides nothing. An
        // extension added to two sets would resolve to the first match.
        if (ext.equals("apk")) {
            return TYPE_APK;
        } else if (AUDIO.contains(ext)) {
            return TYPE_AUDIO;
        } else if (IMAGE.contains(ext)) {
            return TYPE_IMAGE;
        } else if (ext.equals("pdf")) {
            return TYPE_PDF;
        } else if (VIDEO.contains(ext)) {
            return TYPE_VIDEO;
        } else if (ARCHIVE.contains(ext)) {
            return TYPE_ARCHIVE;
        } else if (PRESENTATION.contains(ext)) {
            return TYPE_PRESENTATION;
        } else if (SPREADSHEET.contains(ext)) {
            return TYPE_SPREADSHEET;
        } else if (DOCUMENT.contains(ext)) {
            return TYPE_DOCUMENT;
        } else if (TEXT.contains(ext)) {
            return TYPE_TEXT;
        }
        return TYPE_UNKNOWN;
    }

    /**
     * The drawable shown as a file's icon when no thumbnail is loaded for it, by its type code.
     */
    public static int getIconRes(String path, boolean isFolder) {
        // TYPE_UNKNOWN falls to the default generic file icon.
        switch (getFileType(path, isFolder)) {
            case TYPE_FOLDER:
                return R.drawable.ic_btn_copy_folder;
            case TYPE_APK:
                return R.drawable.ic_btn_apk;
            case TYPE_AUDIO:
                return R.drawable.ic_btn_audio_2;
            case TYPE_IMAGE:
                return R.drawable.ic_btn_image;
            case TYPE_VIDEO:
                return R.drawable.ic_btn_videos;
            case TYPE_PDF:
                return R.drawable.ic_btn_pdf_2;
            case TYPE_ARCHIVE:
                return R.drawable.ic_type_archive;
            case TYPE_PRESENTATION:
                return R.drawable.ic_btn_ppt;
            case TYPE_SPREADSHEET:
                return R.drawable.ic_btn_excel;
            case TYPE_DOCUMENT:
                return R.drawable.ic_btn_word;
            case TYPE_TEXT:
                return R.drawable.ic_btn_txt;
            default:
                return R.drawable.ic_type_file;
        }
    }

    /**
     * Image and video tiles are covered by their thumbnail, so the grid draws white text and the
     * highlight overlay over them.
     */
    public static boolean isHighlightType(int type) {
        return type == TYPE_IMAGE || type == TYPE_VIDEO;
    }

    /**
     * Types whose thumbnail is loaded from the file itself: the APK icon, or the picture / video
     * frame Glide decodes from the path.
     */
    public static boolean isThumbnailType(int type) {
        return type == TYPE_APK || type == TYPE_IMAGE || type == TYPE_VIDEO;
    }

    /**
     * Types whose grid styling (play overlay) follows the outcome of the thumbnail load.
     */
    public static boolean isMediaType(int type) {
        return type == TYPE_VIDEO;
    }

    /**
     * Lower-cased text after the last dot of the file name; empty when there is none or when the
     * name only starts with a dot (e.g. ".nomedia").
     */
    static String getExtension(String path) {
        // With no '/' the whole path is taken as the name. "/sdcard/a.tar.gz" gives "gz", which is
        // TYPE_ARCHIVE.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // -1 means no dot. 0 means a name like ".nomedia". A trailing dot, as in "a.", gives ""
        // through the substring below.
        if (dot <= 0) {
            return "";
        }
        // Locale.ROOT keeps "GIF" as "gif" under locales such as Turkish, where the default
        // lower-casing of 'I' gives a dotless i.
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
