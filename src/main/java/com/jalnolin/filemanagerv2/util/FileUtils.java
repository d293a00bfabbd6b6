/*
 * Static helpers for a file manager. They turn content and document URIs into file paths and
 * FileItem models, list directories into FileItem lists, and build breadcrumb and ancestor-path
 * arrays for a storage root. They also launch viewer intents, choosing a URI from the media
 * database, the app's FileProvider, or a plain file URI. SD-card writes rely on a stored
 * document-tree grant: getSdCardRoot finds the card root, getDocumentFile walks the saved tree URI
 * down to the target, and checkWriteAccess and getWriteAccessStatus fold both into the STATUS_
 * constants. There is no instance state; shared inputs are the emulated-storage environment values
 * read at class load and the tree URI read from Preferences.
 */
package com.jalnolin.filemanagerv2.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.documentfile.provider.DocumentFile;

import com.file.manager.apptools.R;
import com.jalnolin.filemanagerv2.exoplayer.ExoPlayerActivity;
import com.jalnolin.filemanagerv2.fragments.RequestSdCardFragment;
import com.jalnolin.filemanagerv2.models.FileItem;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtils {

    /**
     * The same string is the volume name passed to MediaStore.Files.getContentUri and the type
     * argument passed to getExternalFilesDirs, so changing it affects both the media queries and
     * the SD-card root detection.
     */
    public static final String EXTERNAL = "external";
    private static final String INTERNAL = "internal";
    /**
     * Extensions are stored without a leading dot; the is* checks add the dot themselves, so
     * ".zip" here would never match.
     */
    public static final String ZIP_EXT = "zip", JAR_EXT = "jar", APK_EXT = "apk",
            TAR_EXT = "tar", TAR_GZ_EXT = "tar.gz",
            RAR_EXT = "rar";
    /**
     * Results of checkWriteAccess and getWriteAccessStatus. NEEDS_ACCESS is returned only for an
     * existing directory on the SD card that the stored document tree cannot write.
     */
    public static final int STATUS_DENIED = 0, STATUS_WRITABLE = 1, STATUS_NEEDS_ACCESS = 2;
    private static final String TAG = "FileUtils";

    /**
     * Read once when the class loads and possibly null; if any of the three is empty,
     * remapEmulatedPath returns every path unchanged.
     */
    private static final String EMULATED_SOURCE_PATH = System.getenv("EMULATED_STORAGE_SOURCE");
    private static final String EMULATED_TARGET_PATH = System.getenv("EMULATED_STORAGE_TARGET");
    private static final String EXTERNAL_STORAGE_PATH = System.getenv("EXTERNAL_STORAGE");
    /**
     * containsInvalidChars tests each entry as a substring of a name, so a single occurrence of
     * any of them rejects the name.
     */
    public static final String[] INVALID_CHARS={"%", "/", "#", "^", ":", "?", ",", "\\"};

    /**
     * Returns the part of the document id after its first colon, e.g. "image:42" gives "42". An id
     * without a colon makes the index access throw ArrayIndexOutOfBoundsException.
     */
    @TargetApi(
            value = 19
    )
    private static String getDocumentIdPart(Uri uri) {
        return DocumentsContract.getDocumentId(uri).split(":")[1];
    }
    /**
     * Tries sources in a fixed order, stopping at the first non-null model. First the media
     * database by id, for media-document and "media" authority URIs. Then an external-storage
     * document mapped under the primary storage directory, or FileUtils2 for any other URI. Then
     * the URI path looked up in the media database by path. Last, a /storage/emulated rewrite
     * checked on disk. Returns null when every step fails.
     */
    public static FileItem getFileFromUri(Uri uri, Context context) {
        String docId = null;
        FileItem fileModel = null;
        // look the file up in the media database first
        if (uri.getScheme()!=null && uri.getAuthority()!=null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)){
            if (uri.getAuthority().equals("com.android.providers.media.documents")) {
                docId = FileUtils.getDocumentIdPart(uri);
            } else if (uri.getAuthority().equals("media")) {
                docId = uri.getLastPathSegment();
            }
            if (docId != null) {
                fileModel = MediaQuery.getFileById(context, docId);
            }
        }
        File source= null;
        if (fileModel==null) {
            //Uri: content://com.android.externalstorage.documents/document/1103-111E%3ARawSD
            //Path: /document/1103-111E:RawSD
            if (uri.getPath()!=null && uri.getAuthority()!=null && uri.getAuthority().equals("com.android.externalstorage.documents")) {
                // Following the example above, "/document/1103-111E:RawSD" gives "RawSD" under the
                // primary external storage directory. The volume id before the colon is dropped,
                // and a path with no colon makes the index access throw.
                source = new File(Environment.getExternalStorageDirectory(), uri.getPath().split(":",2)[1]);
            } else {
                source = null;
            }

            // FileUtils2 is asked only when the URI is not an external-storage document; a
            // non-null result from it is returned at once, without the path lookups below.
            if (source==null) {
                fileModel = FileUtils2.getFileFromUri(context, uri);
            }
            if (fileModel != null) {
                return fileModel;
            }


            if (source == null && uri.getPath() != null) {
                source = new File(uri.getPath());
            }



            if (source != null) {
                fileModel = MediaQuery.getFileByPath(context, source.getAbsolutePath());
                LogUtils.logError("xxx uri string : 111    "+source.getAbsolutePath());
                /**
                 * check whether it exists under /storage/emulated
                 */
                if (fileModel==null) {
                    // For "/mnt/runtime/emulated/0/a.jpg" the split gives two parts, so
                    // "/storage/emulated/0/a.jpg" is tried. A path with no "/emulated", or with it
                    // more than once, is skipped.
                    String [] parts= source.getAbsolutePath().split("/emulated");
                    if (parts.length==2 ) {
                        File fileTest= new File("/storage/emulated"+parts[1]);
                        if (fileTest.exists()) {
                            // Unlike the earlier steps, this model is built straight from the file
                            // on disk, not from a media-database row.
                            fileModel= FileUtils.createFileModel(fileTest);
                        }
                    }
                }
            }

        }

            return fileModel;
    }
    /**
     * Builds a FileItem for every readable child of path. An item is marked selected when its
     * absolute path starts with selectedPath; this is a prefix test, so a selection of ".../b"
     * also marks ".../bc". The listener is called for every child, including directories and files
     * that filterFolders leaves out of the returned list.
     */
    public static ArrayList<FileItem> listFiles(String path, FileListener listener, boolean filterFolders, String selectedPath) {
        LogUtils.logError(TAG, "getFilesList: path=" + path);

        File baseDir= new File(path);
        ArrayList<FileItem> results = new ArrayList<FileItem>();
        // listChildFiles gives an empty array for a null, missing or unreadable directory, so the
        // loop then runs zero times and an empty list is returned.
        for (File file: listChildFiles(baseDir)){

            FileItem fileItem= FileUtils.createFileModel(file);
            if (selectedPath != null)
                if (file.getAbsolutePath().startsWith(selectedPath)){
                    fileItem.setSelected(true);
                }
            // With filterFolders set, only directories go into the result; files are still
            // reported to the listener below.
            if (filterFolders) {
                /**
                 * if is a directory
                 */
                if (file.isDirectory()){
                    results.add(fileItem);
                }

            } else {
                results.add(fileItem);
            }


            if (listener!=null){
                listener.onFileFound(fileItem);

            }
        }
        return results;
    }
    public interface FileListener {
        void onFileFound(FileItem fileModel);
    }
    public static File getDownloadsDirectory(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
    /**
     * Directories get size 0 instead of File.length(), whose value for a directory is not a
     * content size. The type comes from FileTypeResolver using the path and the folder flag, and
     * the permission string from getPermissions.
     */
    public static FileItem createFileModel(File file){

        long size = 0;
        if (!file.isDirectory()){
            size = file.length();
        }
        boolean isFolder= file.isDirectory();
        int type= FileTypeResolver.getFileType(file.getPath(), isFolder);
        LogUtils.logError(TAG,"file type: "+type);
        FileItem fileModel= new FileItem(
                file.getPath(),
                file.getName(),
                file.lastModified(),
                size,
                isFolder,
                type);

        fileModel.setPermissions(getPermissions(file));
        return fileModel;
    }
    /**
     * Builds the string in the fixed order r, w, x from the current process's access, e.g. a
     * readable, writable, non-executable file gives "rw"; no access gives "".
     */
    public static String getPermissions(File file) {
        String result = "";
        if (file.canRead())
            result += "r";
        if (file.canWrite())
            result += "w";
        if (file.canExecute())
            result += "x";
        return result;
    }
    public static boolean isReadableDirectory(File path) {
        return path.canRead() && path.isDirectory();
    }
    /**
     * Returns false for null, for a missing file, and when canRead throws SecurityException.
     */
    public static boolean isReadable(File file) {
        if (file == null) {

            return false;
        }

        if (!file.exists()) {

            return false;
        }

        try {
            return file.canRead();
        } catch (SecurityException e) {
        }

        return false;
    }
    /**
     * Probes by really opening the file for writing. A missing file is created by the open and
     * deleted again afterwards, so only a file that existed before survives. Failing to open
     * returns false; otherwise the result is canWrite taken while the file still exists.
     */
    public static boolean isWritable(File file) {
        if (file == null) {

            return false;
        }

        boolean existedBefore = file.exists();

        try {

            // Append mode keeps the bytes of an existing file; without it the probe would truncate
            // the file to zero length.
            FileOutputStream fos = new FileOutputStream(file, true);

            try {
                fos.close();
            }
            catch (IOException e) {
            }
        } catch (FileNotFoundException e) {

            return false;
        }

        // Read before the delete below, because canWrite on a deleted file would report false.
        boolean writable = file.canWrite();

        // Ensure that file we created in order to test doesn't exist anymore.
        if (!existedBefore) {
            file.delete();
        }

        return writable;
    }
    /**
     * Strips the root from the current path, splits the rest on "/", and puts a root label first.
     * Example: current "/storage/ABCD-1234/Music/Rock", root "/storage/ABCD-1234", SD card
     * selected. The relative part is "/Music/Rock", which splits to ["", "Music", "Rock"].
     * Dropping the empty entry and prepending "ABCD-1234" gives ["ABCD-1234", "Music", "Rock"].
     */
    public static String[] getStorageBreadcrumbs(String currentFullPath, String externalStoragePath,
                                                 boolean sdCardSelected, Context context) {
        LogUtils.logError("root path:  "+currentFullPath+"  enternal storage:   "+externalStoragePath+ "  sdCard "+sdCardSelected);
        String relativePath = currentFullPath.replace(externalStoragePath, "");
        List<String> evaluatedPath = null;

        // The current path equals the root, so the array holds only the root label.
        if (relativePath.isEmpty()) {
            evaluatedPath = new ArrayList<>();

            if(sdCardSelected){
                // The label is the last segment of the root path, e.g. "/storage/ABCD-1234" gives
                // "ABCD-1234"; the internal storage string is used otherwise.
                evaluatedPath.add(0, externalStoragePath.split("/")[externalStoragePath.split("/").length-1]);

            }else{
                evaluatedPath.add(0, context.getString(R.string.internal_storage));
            }


        } else {
            evaluatedPath = new ArrayList<>(Arrays.asList(relativePath.split("/")));
            // Removes the empty entry produced by the leading slash of the relative path.
            evaluatedPath.remove(0);

            if(sdCardSelected){
                evaluatedPath.add(0, externalStoragePath.split("/")[externalStoragePath.split("/").length-1]);


            }else{
                evaluatedPath.add(0, context.getString(R.string.internal_storage));
            }
        }



        return evaluatedPath.toArray(new String[] {});
    }
    /**
     * Returns the root and every directory from it down to fullPath, root first. Example: full
     * "/storage/emulated/0/A/B/", root "/storage/emulated/0". The relative part becomes "/A/B",
     * then "/A", then "", adding ".../A/B" and ".../A". After the root is added and the list
     * reversed the result is [root, root/A, root/A/B]. Each step cuts at the last "/", so the
     * relative part must begin with "/"; without one, substring(0, -1) throws.
     */
    public static String[] getParentPaths(String fullPath, String externalStoragePath) {
        String relativePath = fullPath.replace(externalStoragePath, "");
        LogUtils.logError("xxx 11111   "+relativePath);
        if (relativePath.endsWith("/")) {
            relativePath = relativePath.substring(0, relativePath.length() - 1);

        }
        List<String> parentPaths = new ArrayList<>();

        while (relativePath.length() > 0) {
            LogUtils.logError("path at test        "+externalStoragePath+relativePath);
            parentPaths.add(externalStoragePath+relativePath);
            relativePath = relativePath.substring(0, relativePath.lastIndexOf("/"));
        }

        /**
         * add parent media storage root path
         */
        parentPaths.add(parentPaths.size(), externalStoragePath);

        Collections.reverse(parentPaths);


        return parentPaths.toArray(new String[parentPaths.size()]);

    }
    /**
     * Never returns null for a bad directory: a null, missing or unreadable directory yields an
     * empty array; otherwise the result of File.listFiles is returned.
     */
    public static File[] listChildFiles(File parentDir){

        File[] files= new File[0];
        if (parentDir!=null){

            if (parentDir.exists()) {
                if (FileUtils.isReadableDirectory(parentDir)) {
                    files = parentDir.listFiles();
                }
            }

        }
        return files;
    }
    public interface PermissionHandler {
        void requestPermission(String path);
    }
    @TargetApi(19)
    public static boolean isOnSdCard(File file, Context context) {
        return getSdCardRoot(file, context)!=null;
    }
    /**
     * Returns the first external root that is a prefix of the file's canonical path, e.g. root
     * "/storage/ABCD-1234" for "/storage/ABCD-1234/DCIM/x.jpg". Returns null below KitKat, when
     * nothing matches, or when any exception is thrown, such as an IOException from
     * getCanonicalPath.
     */
    @TargetApi(19)
    public static String getSdCardRoot(File file, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }

        try {
            String[] externalRoots = getExternalRoots(context);

            for (int i = 0; i < externalRoots.length; i++) {
                if (file.getCanonicalPath().startsWith(externalRoots[i])) {
                    return externalRoots[i];
                }
            }
        } catch (Exception e) { }

        return null;
    }
    /**
     * Derives volume roots from the app-specific external files directories, skipping the primary
     * one. The text from "/Android/data" onward is cut off, e.g.
     * "/storage/ABCD-1234/Android/data/<pkg>/files/external" gives "/storage/ABCD-1234". If no
     * secondary directory yields a root, the fixed path "/storage/sdcard1" is returned, so the
     * array always has at least one entry.
     */
    @TargetApi(19)
    private static String[] getExternalRoots(Context context) {
        List<String> extRoots = new ArrayList<>();
        for (File file : context.getExternalFilesDirs(EXTERNAL)) {
            // getExternalFilesDirs can hold null for a volume that is not mounted, and the entry
            // equal to getExternalFilesDir is the primary storage, which is not an SD-card root.
            if (file != null && !file.equals(context.getExternalFilesDir(EXTERNAL))) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    LogUtils.logWarning(TAG, "Unexpected external file dir: " + file.getAbsolutePath());
                }
                else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        // Canonicalizing here matches getSdCardRoot, which compares against the
                        // file's canonical path.
                        path = new File(path).getCanonicalPath();
                    }
                    catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    extRoots.add(path);
                }
            }
        }
        if (extRoots.isEmpty()) {
            extRoots.add("/storage/sdcard1");
        }
        return extRoots.toArray(new String[0]);
    }
    /**
     * On Lollipop and later, FLAG_ACTIVITY_NEW_DOCUMENT is added to the flags already set. Below
     * Lollipop, setFlags replaces every flag set on the intent before this call.
     */
    private static void addPersistFlags(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_TASK_ON_HOME | Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        }
    }

    // audio type
    public static boolean openAsAudio(File file, Context context) {

        // Prefers the media-database content URI and falls back to getUriForFile. Always returns
        // true; when no app handles the intent, a toast is shown instead.
        Uri fileUri = null;
        Uri mediaUri = getMediaUriForFile(context, file);

        if (mediaUri != null) {
            fileUri = mediaUri;
        } else {
            // Couldn't resolve from media database

            fileUri = FileUtils.getUriForFile(context, file);
        }
        Intent i = new Intent();
        // The read grant lets the receiving app open the content URI, which it could not otherwise
        // read.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(fileUri, "audio/*");


        try {
            context.startActivity(i);
        }catch (Exception e){
            Toast.makeText(context, R.string.noappfound,
                    Toast.LENGTH_SHORT).show();
        }
        return true;

    }

    // video type
    public static boolean openAsVideo(File file, Context context) {

        Uri fileUri = null;
        Uri mediaUri = getMediaUriForFile(context, file);

        if (mediaUri != null) {
            fileUri = mediaUri;
        } else {
            // Couldn't resolve from media database

            fileUri = FileUtils.getUriForFile(context, file);
        }

        Intent i = new Intent();
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(fileUri,"video/*");
        try {
            context.startActivity(i);
        }catch (Exception e){
            Toast.makeText(context, R.string.noappfound,
                    Toast.LENGTH_SHORT).show();
        }

        return true;

    }
    // image type
    public static boolean openAsImage(File file, Context context) {

        Uri fileUri = null;
        Uri mediaUri = getMediaUriForFile(context, file);

        if (mediaUri != null) {
            fileUri = mediaUri;
        } else {
            // Couldn't resolve from media database
            fileUri = FileUtils.getUriForFile(context, file);
        }

        Intent i = new Intent();
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(fileUri,"image/*");
        try {
            context.startActivity(i);
        }catch (Exception e){
            Toast.makeText(context, R.string.noappfound,
                    Toast.LENGTH_SHORT).show();
        }
        return true;
    }
    /**
     * Opens the specified file in a reading app if it's known to be a video/audio/image file
     *
     * @param file      the file to open
     * @return          whether the opening has happened
     */
    public static boolean openByType(FileItem model, File file, Context context) {

        // Dispatches on the model's stored type, while the File argument supplies what is opened.
        // Types other than audio, video and image return false, so the caller can fall back to
        // another way of opening.
        if (model.getType() == FileTypeResolver.TYPE_AUDIO) {
            return FileUtils.openAsAudio(file, context);
        } else if (model.getType() == FileTypeResolver.TYPE_VIDEO) {
            return FileUtils.openAsVideo(file, context);
        } else if (model.getType() == FileTypeResolver.TYPE_IMAGE) {
            return FileUtils.openAsImage(file, context);
        }
        return false;
    }
    public static void showOpenAsDialog(final File file, final Context context,
                                        final boolean isLexaFile) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle(context.getResources().getString(R.string.openas));

        String[] items = new String[]{
                context.getResources().getString(R.string.documents),
                context.getResources().getString(R.string.images),
                context.getResources().getString(R.string.videos),
                context.getResources().getString(R.string.audio),
                context.getResources().getString(R.string.other)

        };

        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Uri uri = FileUtils.getMediaUriForFile(context, file);

                if(uri == null)
                uri = getUriForFile(context,file);

                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                switch (which) {
                    case 0:
                        // isLexaFile changes only the documents choice, which gets the persist
                        // flags before its type is set.
                        if (isLexaFile) {

                            addPersistFlags(intent);

                        }
                        intent.setDataAndType(uri, "text/*");
                        break;
                    case 1:
                        intent.setDataAndType(uri, "image/*");
                        break;
                    case 2:
                        intent.setDataAndType(uri, "video/*");
                        break;
                    case 3:
                        intent.setDataAndType(uri, "audio/*");
                        break;
                    case 4:
                        intent.setDataAndType(uri, "*/*");
                        break;
                }
                try {
                    context.startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(context, R.string.noappfound,
                            Toast.LENGTH_SHORT).show();
                    // On failure the same dialog is shown again, so the user can pick another type
                    // until one launches or the dialog is dismissed.
                    FileUtils.showOpenAsDialog(file, context, isLexaFile);


                }
            }

        });
        // Any exception from creating or showing the dialog is printed, and no dialog appears.
        try {
            dialog.create().show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * The checks run in order: APK, archive, audio, video, image, then everything else. The APK
     * test must come first because isArchive treats ".apk" as a zip type and would send the file
     * to an archive viewer.
     */
    public static void openFile(Activity activity, File file){

        //  check if it's APK
        final String name = file.getName();
        final String path = file.getPath();


        // The name is lower-cased first, so "APP.APK" also goes to the APK dialog.
        if (name.toLowerCase().endsWith(".apk")) {
            ApkHelper.showApkDialog(activity, file);
            return;
        }

// check if it's an archive file
        if (isArchive(path)){

            // Archives always use the FileProvider path, without a media-database lookup, and take
            // their MIME type from MimeTypes.
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                LogUtils.logError("xxx get mine type: " + MimeTypes.getMimeType(path, false));
                intent.setDataAndType(getUriForFile(activity,
                        file), MimeTypes.getMimeType(path, false));


                activity.startActivity(intent);
            }catch (Exception e){
                Toast.makeText(activity,
                        activity.getResources().getString(
                                R.string.noappfound), Toast.LENGTH_LONG).show();

            }
            return;

        }

        //  if file is an audio
        if (FileTypeResolver.getFileType(file.getPath(), file.isDirectory() ) == FileTypeResolver.TYPE_AUDIO) {
            // Audio uses the getUriForFile URI directly, unlike openAsAudio, which asks the media
            // database first.
            Uri fileUri = null;
            Uri providerUri = getUriForFile(activity, file);

            if (providerUri != null) {
                fileUri = providerUri;
            } else {
                fileUri = FileUtils.getUriForFile(activity, file);
            }

            Intent i = new Intent();
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(fileUri, "audio/*");
            try {
                activity.startActivity(i);
            } catch (Exception e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.noappfound),
                        Toast.LENGTH_LONG).show();
            }

        } else if ((FileTypeResolver.getFileType(file.getPath(), file.isDirectory() ) == FileTypeResolver.TYPE_VIDEO)) {
            // video
            LogUtils.logError(TAG," play video: "+file.getAbsolutePath());
            // Videos play in the app's own player; the path and title travel as intent extras, not
            // as a URI, so no read grant is involved.
            activity.startActivity(new Intent(activity, ExoPlayerActivity.class)
                    .putExtra("extra_video_path", file.getAbsolutePath())
                    .putExtra("extra_video_title", file.getName()));


        } else if ((FileTypeResolver.getFileType(file.getPath(), file.isDirectory() ) == FileTypeResolver.TYPE_IMAGE)) {
            // images are not opened from here

        } else {


            // Other files go to openFileWithChooser without the chooser. Any exception it lets
            // through ends in a toast and the Open-as dialog.
            try {
                openFileWithChooser(file, activity, false, false);

            } catch (Exception e) {

                Toast.makeText(activity, activity.getResources()
                                .getString(R.string.noappfound),
                        Toast.LENGTH_LONG).show();
                 showOpenAsDialog(file, activity, false);
            }
        }
    }
    /**
     * Copies the stream to path in 5120-byte chunks until read returns -1, overwriting any
     * existing file. The output stream is closed in finally, while the input stream is left for
     * the caller to close. Returns true or throws.
     */
    private static final boolean copyStream(FileInputStream is, String path) throws IOException {

        FileOutputStream os = new FileOutputStream(path);

        try {
            int read = 0;
            byte[] buffer = new byte[5120];

            while ((read = is.read(buffer)) != -1) {

                os.write(buffer, 0, read);
            }

            os.flush();
        } finally {
            os.close();
        }

        return true;
    }
    /**
     * Returns a real path when resolvePathFromUri finds one. Otherwise the content is copied into
     * the cache file "temp_img.jpg" and that path is returned. Every such call writes the same
     * file, so the content behind a path returned earlier changes. Any failure, including a null
     * descriptor, returns null.
     */
    public static String getPathFromUri(Context context, Uri uri) {

        String path = resolvePathFromUri(context, uri);

        if (path != null) {
            return path;
        }

        FileInputStream is = null;

        try {

            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();


            is = new FileInputStream(fileDescriptor);


            // The file name is fixed, whatever the content type of the source.
            File cacheFile = new File(context.getCacheDir(), "temp_img.jpg");
            copyStream(is, cacheFile.getAbsolutePath());
            is.close();
            parcelFileDescriptor.close();

            return cacheFile.getAbsolutePath();

        } catch (Exception e) {

            if (is != null) {

                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            return null;
        }
    }
    /**
     * On Android N and later, a FileProvider content URI is used. If that throws, for example for
     * a file outside the provider's configured paths, the media URI and then a file URI are tried.
     * Below N a file URI is returned directly. The result is never null on either branch.
     */
    public static Uri getUriForFile(Context context, File file) {
        Uri uriToReturn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            try {
                // FileProvider looks the authority up among the app's declared providers, so this
                // string must match the provider entry in the manifest.
                uriToReturn = FileProvider.getUriForFile(context, "com.file.manager.apptools.provider",file);

                LogUtils.logError(TAG,"uri_root="+uriToReturn.getPath());

            }catch (Exception e){
                e.printStackTrace();
                uriToReturn = getMediaUriForFile(context, file);

                if(uriToReturn == null)
                    uriToReturn= Uri.fromFile(file);
            }
        } else {
            uriToReturn = Uri.fromFile(file);
        }

        return uriToReturn;

    }
    public static void openFileWithChooser(File file, Activity activity,
                                           boolean displayChooser, boolean isLexaFile) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);

        String path = file.getPath();

        boolean isFolder= file.isDirectory();
        String mimeType = MimeTypes.getMimeType(path, isFolder);

        if (mimeType == null || mimeType.trim().length() == 0 || mimeType.equals("*/*"))
            FileUtils.showOpenAsDialog(file,activity, isLexaFile);
        else {

            Uri mediaUri = FileUtils.getMediaUriForFile(activity, file);

            if (mediaUri == null) {
                mediaUri = getUriForFile(activity, file);
            }
            LogUtils.logError(TAG,"fileToContentUri="+mediaUri.getPath());
            // setFlags is enough here because this intent has no earlier flags; it is also the
            // only flag when no persist flags follow.
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(mediaUri, mimeType);

            if (displayChooser) {
                // The persist flags go on the inner intent before it is wrapped, so they travel
                // with the target intent and not with the chooser.
                if (isLexaFile) {
                    addPersistFlags(i);
                }

                i = Intent.createChooser(i, activity.getResources().getString(R.string.openwith));

            } else {
                if (isLexaFile) {

                    addPersistFlags(i);
                }
            }

            try {
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity,
                        R.string.noappfound, Toast.LENGTH_SHORT).show();

                showOpenAsDialog(file, activity, isLexaFile);
            }
        }
    }


    /**
     * On Android N and later, the installer gets a content URI with a read grant, from the media
     * database or else getUriForFile. Earlier versions get a file URI and a new task. A failure to
     * launch shows a toast.
     */
    public static void installApk(@NonNull File file, Context context) {

        Intent install = new Intent(Intent.ACTION_VIEW);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Uri uri = getMediaUriForFile(context, file);

            if (uri == null)
                uri = getUriForFile(context, file);

            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {

            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(install);
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(context, R.string.noappfound,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries to resolve a file path to the corresponding Uri from Android Media Database
     *
     * @param context Application context of the app
     * @param file File to get the url for
     *
     * @return Uri any for file if found. null otherwise
     */
    public static Uri getMediaUriForFile(Context context, File file) {

        // The path is remapped first so that it matches the DATA values stored by the media
        // database.
        String path = remapEmulatedPath(file.getAbsolutePath());

        // The external volume is queried first; the internal volume is tried only when that finds
        // nothing.
        final Uri mediaUri = queryMediaUri(context, path, file.isDirectory(), EXTERNAL);

        if (mediaUri != null) {

            LogUtils.logError("xxx uri path: "+mediaUri.getPath());
            return mediaUri;
        }

        final Uri internalUri= queryMediaUri(context, path, file.isDirectory(), INTERNAL);

        if (internalUri!=null) {
            LogUtils.logError("xxx uri path: 111"+internalUri.getPath());
            return internalUri;
        }
        return null;
    }

    private static Uri queryMediaUri(Context context, String path, boolean isFolder, String volumeName) {
        Uri contentUri;
        String[] projection;
        // media
        int fileType= FileTypeResolver.getFileType(path, isFolder );
        // The audio, video and image tables are always the external ones whatever volumeName says,
        // so for those types the second, internal lookup in getMediaUriForFile repeats the
        // external query.
        switch (fileType) {
            case FileTypeResolver.TYPE_AUDIO:
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{MediaStore.Audio.Media._ID};
                break;
            case FileTypeResolver.TYPE_VIDEO:
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{MediaStore.Video.Media._ID};
                break;
            case FileTypeResolver.TYPE_IMAGE:
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{MediaStore.Images.Media._ID};
                break;
            default:
                contentUri = MediaStore.Files.getContentUri(volumeName);
                projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.MEDIA_TYPE};
                break;
        }


        // The match is an exact string comparison on the DATA column, so the path must be absolute
        // and spelled as the media database stored it.
        Cursor cursor = context.getContentResolver().query(contentUri,
                projection,
                MediaStore.MediaColumns.DATA + " = ?",
                new String[]{path},
                null);

        if (cursor != null) {
            try {
                // Check that there is a match
                if (cursor.moveToNext() &&
                        //Must be media item
                        (fileType==FileTypeResolver.TYPE_IMAGE ||
                                fileType==FileTypeResolver.TYPE_VIDEO ||
                                fileType==FileTypeResolver.TYPE_AUDIO ||
                                cursor.getInt(cursor.getColumnIndexOrThrow(
                                        MediaStore.Files.FileColumns.MEDIA_TYPE)) !=
                                        MediaStore.Files.FileColumns.MEDIA_TYPE_NONE)
                        ) {

                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                    return Uri.withAppendedPath(contentUri, String.valueOf(id));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Remap the emulated storage source path to the emulated storage target path, so that
     * the file can be queried from the media database.
     *
     * @param  path String path to remap
     * @return String remapped path to query files from media database. (If matched. Else
     *         the original path is returned)
     */
    public static String remapEmulatedPath(String path) {
        // Example: if the source is "/mnt/shell/emulated" and the target "/storage/emulated", then
        // "/mnt/shell/emulated/0/a.jpg" becomes "/storage/emulated/0/a.jpg". String.replace
        // changes every occurrence of the source, not only the prefix.
        if (TextUtils.isEmpty(EMULATED_SOURCE_PATH) ||
                TextUtils.isEmpty(EMULATED_TARGET_PATH) ||
                TextUtils.isEmpty(EXTERNAL_STORAGE_PATH)) {
            return path;
        }

        if (path.startsWith(EMULATED_SOURCE_PATH)) {
            return path.replace(EMULATED_SOURCE_PATH, EMULATED_TARGET_PATH);
        }

        return path;
    }

    /**
     * everything after the first dot, lower-cased
     */
    private static String getFileExtension( String fileName ) {
        // With no dot, indexOf gives -1, so the whole name is returned. For a path, the first dot
        // may lie in a folder name, e.g. "/sd/my.dir/a.zip" gives "dir/a.zip".
        return fileName.substring( fileName.indexOf('.') + 1, fileName.length()).toLowerCase();
    }
    /**
     * check if file is an archive type
     */
    public static boolean isArchive(String path) {
        // The dot keeps the suffix tests to whole extensions, so "guitar" or "a.gzip" is no archive.
        String ext = "." + getFileExtension(path);
        // "x.tar.gz" gives ".tar.gz", which matches isTarGz but not isTar, since it ends in ".gz".
        return isZip(ext) || isTar(ext) || isRar(ext) || isTarGz(ext);
    }
    private static boolean isZip(String ext) {
        // Jar and apk files count as zip archives here, so all three types reach the same archive
        // handling.
        return ext.endsWith("." + ZIP_EXT) || ext.endsWith("." + JAR_EXT) || ext.endsWith("." + APK_EXT);
    }

    private static boolean isTar(String ext) {
        return ext.endsWith("." + TAR_EXT);
    }

    private static boolean isTarGz(String ext) {
        return ext.endsWith("." + TAR_GZ_EXT);
    }

    private static boolean isRar(String ext) {
        return ext.endsWith("." + RAR_EXT);
    }



    /**
     * Counts of 0 and 1 both use the singular string, e.g. "0 item", "1 item", "2 items".
     */
    public static String formatItemCount(Context context, int count){
        return count+" "+(count<=1?context.getString(R.string.item):context.getString(R.string.items));
    }


    /**
     * TOTAL ITEMS COUNT (FILES COUNT)================================================================
     *
     */

    public static int totalItemCount(ArrayList<FileItem> files){
        // Each non-directory entry counts 1; a directory counts the files inside it recursively
        // but not itself, so an empty folder adds 0.
        int total=0;

        for (FileItem sf: files) {

            total+=getItemCount(sf);
        }

        return total;
    }

    public static long totalSize(ArrayList<FileItem> files){
        // Sizes are read from disk by path, not taken from the FileItem's stored size, so they
        // reflect the files at call time.
        long total=0;

        for (FileItem sf: files) {

            total+=getItemSize(sf);
        }

        return total;
    }

    /**
     * Returns at the first entry of INVALID_CHARS found anywhere in the name; an empty name
     * contains none and gives false.
     */
    public static boolean containsInvalidChars(String name) {
        for (int i = 0; i < INVALID_CHARS.length; i++) {
            if (name.contains(INVALID_CHARS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Directories are summed recursively through getDirectorySize; other entries use File.length.
     */
    private static long getItemSize(FileItem sf){

        File file = new File(sf.getPath());
        long size=0;
        if (file.isDirectory()){

            size=getDirectorySize(file);
        }else {
            size=file.length();
        }
        return size;
    }

    /**
     * A non-directory counts 1, a directory the count from countFiles.
     */
    private static int getItemCount(FileItem sf){

        File file = new File(sf.getPath());
        int count=0;
        if (file.isDirectory()){

            count=countFiles(file);
        }else {
            count=1;
        }
        return count;
    }

    /**
     * Sums the lengths of regular files at every depth; directory entries add nothing themselves.
     * If listFiles returns null, for example for an unreadable folder, the resulting exception is
     * printed and the sum built so far is returned.
     */
    public static long getDirectorySize(File folder) {
        long length = 0;
        try {
            for (File file : folder.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += getDirectorySize(file);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Counts regular files at every depth; a failure at any folder is printed and the count so far
     * is kept.
     */
    public static int countFiles(File dir) {

        int count=0;
        try {
            for (File f : dir.listFiles()) {
                if (f.isFile())
                    count++;
                else
                    count += countFiles(f);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Only an existing directory can pass: it must resolve through getDocumentFile with directory
     * set, and that document must report canWrite. Files, missing paths and unresolvable paths
     * give false.
     */
    public static boolean canWriteWithSaf(File file, Context context){

        boolean canWrite=false;


        if (file==null) {


            return false;
        }

        if ((file.exists() && file.isDirectory())){

            DocumentFile documentFile= FileUtils.getDocumentFile(context, file, true);
            if (documentFile==null) {


                return false;
            }

            canWrite= documentFile.canWrite();

        }else {


            return false;
        }

        return canWrite;
    }

    /**
     * Resolves the document file for a file on the SD card through the granted document tree.
     *
     * @param context the application context
     * @param file the file which will be checked
     * @param directory whether a missing last path part is created as a directory; if
     *                  {@code false} it is created as a file
     * @return the document file that represents the file, or null if it can't be resolved
     */
    public static DocumentFile
    getDocumentFile(Context context, File file,
                    boolean directory) {

        // The file must lie under a detected SD-card root; otherwise there is no tree to walk and
        // null is returned.
        String baseFolder= FileUtils.getSdCardRoot(file, context);
        if (baseFolder==null) {

            return null;
        }

        String fullPath=null;

        try {
            fullPath= file.getCanonicalPath();
            LogUtils.logError("TEST_FOLDER", "fullPath="+fullPath);
        } catch (Exception e) {


            e.printStackTrace();
            return null;

        }

        String relativePath= null;
        // Example: root "/storage/ABCD-1234" and file ".../DCIM/Cam/a.jpg" give "DCIM/Cam/a.jpg";
        // the +1 skips the separating slash. When the file is the root itself, the relative path
        // stays null and the tree root is returned.
        if (!baseFolder.equals(fullPath)){

            relativePath= fullPath.substring(baseFolder.length()+1);

        }

        // The granted tree URI is read from Preferences under "PREF_URI"; without a stored grant,
        // no document can be resolved.
        String treeUri= Preferences.getInstance().
                getString("PREF_URI", null);
        LogUtils.logError("TEST_FOLDER","as1="+treeUri);
        if (treeUri==null) {
            return null;
        }


        Uri uri = Uri.parse(treeUri);
        String treePath= UriUtils.getTreePath(uri);

        // A tree path of "/" is read as the primary storage's Download folder, e.g.
        // "/storage/emulated/0" gives "/storage/emulated/0/Download/", avoiding a doubled slash
        // when the root ends in "/".
        if (uri!=null && treePath!=null && treePath.equals("/")) {
            String rootPath= Environment.getExternalStorageDirectory().getAbsolutePath();
            String last= rootPath.substring(rootPath.length() -1);
            if (last.equals("/")) {
                treePath=  rootPath+"Download/";
            } else {
                treePath= rootPath+"/Download/";
            }

        }
        // The granted tree must be the card root or lie inside it; otherwise null is returned.
        if (treePath==null || !(treePath.startsWith(baseFolder) || treePath.equals(baseFolder))) {
            return null;
        }

        LogUtils.logError("xxx path: "+treePath+"___"+baseFolder);
        DocumentFile documentFile= DocumentFile.fromTreeUri(context, uri);

        if (relativePath==null){

            LogUtils.logError("TEST_FOLDER: file.getName() "+file.getName());

            return documentFile;

        }

        // split relative path into parts delimited by '/'
        String[] parts = relativePath.split("\\/");
        LogUtils.logError("TEST_FOLDER","relativePath="+relativePath+"_len="+parts.length);
        // Walks the relative path one part at a time from the tree root. A missing intermediate
        // part is created as a directory. A missing last part is created as a directory or as a
        // file, per the directory flag. The walk stops early if a step yields null or reaches a
        // non-directory.
        for (int i=0; i<parts.length && documentFile != null && documentFile.isDirectory(); i++) {

            DocumentFile nextDocument = documentFile.findFile(parts[i]);
            LogUtils.logError("TEST_FOLDER","part "+i+": "+parts[i]);
            if (nextDocument == null) {
                if (i < parts.length - 1 || directory) {
                    documentFile = documentFile.createDirectory(parts[i]);
                } else {
                    // A missing last part is created with the MIME type "image", whatever the
                    // file's real type.
                    documentFile = documentFile.createFile("image", parts[i]);
                }
            } else {
                documentFile = nextDocument;
            }
        }

        // A part that could not be created leaves documentFile null.
        if (documentFile == null) return null;
        LogUtils.logError("TEST_FOLDER","FIND_FILE: "+documentFile.getName()+"_isDir="+documentFile.isDirectory());


        return documentFile;
    }

    /**
     * Returns the media URI of the newest row whose DATA equals path. When there is no such row, a
     * new row holding only the path is inserted, and the URI from insert is returned; it may be
     * null. The id is read as an int.
     */
    public static Uri getMediaUriByPath(String path, Context context) {
        ContentResolver resolver = context.getContentResolver();

        final Uri uri = MediaStore.Files.getContentUri(EXTERNAL);
        final Cursor cursor = resolver.query(uri, new String[]{
                        MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + " = ?",new String[]{path},
                MediaStore.Files.FileColumns.DATE_ADDED+" desc");

        if (cursor == null)
            return null;
        cursor.moveToFirst();

        // moveToFirst on an empty cursor leaves it after the last row, so this is the no-match
        // case.
        if (cursor.isAfterLast()) {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, path);
            return resolver.insert(MediaStore.Files.getContentUri(EXTERNAL), values);
        } else {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            Uri mediaUri = MediaStore.Files.getContentUri(EXTERNAL).buildUpon().appendPath(
                    Integer.toString(id)).build();
            cursor.close();

            return mediaUri;
        }

    }
    public interface ThumbnailBinder {
        void bindThumbnail(File file, int size, ImageView iv);
    }

    /**
     * Below Lollipop, KitKat reports any SD-card path as writable, and other cases use
     * File.canWrite. On Lollipop and later, an SD-card path must be an existing directory with a
     * writable tree grant. Without that grant, permissionHandler.requestPermission is called and
     * NEEDS_ACCESS is returned, so the handler must be non-null whenever the path is on the card.
     * Other paths use canWrite.
     */
    public static int checkWriteAccess(
            Activity activity, File filepath, PermissionHandler permissionHandler){

        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            if (Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT) {
                if (isOnSdCard(filepath, activity)) {

                    return STATUS_WRITABLE;

                }

                if (filepath.canWrite()){

                    return STATUS_WRITABLE;
                }else {

                    return STATUS_DENIED;
                }
            } else {
                // lower SDK version
                if (filepath.canWrite()){

                    return STATUS_WRITABLE;
                }else {

                    return STATUS_DENIED;
                }
            }

        }

        if (isOnSdCard(filepath, activity)){

            if (!(filepath.exists() && filepath.isDirectory())){

                return STATUS_DENIED;
            }

            if (FileUtils.canWriteWithSaf(filepath, activity)){


                return STATUS_WRITABLE;
            }else {

                permissionHandler.requestPermission(filepath.getPath());
                return STATUS_NEEDS_ACCESS;
            }
        } else {

            if (filepath.canWrite()){

                return STATUS_WRITABLE;
            }else {

                return STATUS_DENIED;
            }
        }

    }

    /**
     * Makes the same decisions as checkWriteAccess but never asks for permission, so it only
     * reports a status and needs no handler.
     */
    public static int getWriteAccessStatus(
            Activity activity, File filepath){

        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            if (Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT) {
                if (isOnSdCard(filepath, activity)) {

                    return STATUS_WRITABLE;

                }

                if (filepath.canWrite()){

                    return STATUS_WRITABLE;
                }else {

                    return STATUS_DENIED;
                }
            } else {
                // lower SDK version
                if (filepath.canWrite()){

                    return STATUS_WRITABLE;
                }else {

                    return STATUS_DENIED;
                }
            }

        }

        if (isOnSdCard(filepath, activity)){

            if (!(filepath.exists() && filepath.isDirectory())){

                return STATUS_DENIED;
            }

            if (FileUtils.canWriteWithSaf(filepath, activity)){


                return STATUS_WRITABLE;
            }else {


                return STATUS_NEEDS_ACCESS;
            }
        } else {

            if (filepath.canWrite()){

                return STATUS_WRITABLE;
            }else {

                return STATUS_DENIED;
            }
        }

    }

    /**
     * The positive button passes the path to the listener and then dismisses; the negative button
     * only dismisses.
     */
    public static void showAccessRequestDialog(Context context, final String path,
                                               final OpenRequestListener openRequestListener) {

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.allow_file_access))
                .setMessage(context.getString(R.string.msg_allow_file_access))
                .setPositiveButton(context.getString(R.string.continue_text),
                        (dialog, which) -> onAccessConfirmed(openRequestListener, path, dialog, which)
                )
                .setNegativeButton(context.getString(R.string.cancel),
                        (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    private static void onAccessConfirmed(OpenRequestListener openRequestListener, String path,
                                          DialogInterface dialog, int which) {
        openRequestListener.onOpenRequestSetting(path);
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * Implemented by callers to start the access request for the given path, as the dialogs and
     * the SD-card guide do.
     */
    public interface OpenRequestListener{

        void onOpenRequestSetting(String path);
    }

    /**
     * Shows the two-page SD-card guide over the current screen; its last step hands the path to
     * the listener, which asks for access to the card.
     */
    public static void requestSdCardGuide(Context context, final String path,
                                          final OpenRequestListener listener) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(R.id.view_container, RequestSdCardFragment.newInstance(() -> listener.onOpenRequestSetting(path)))
                .addToBackStack(null).commit();
    }

    /**
     * The message joins the two summary strings with the path between them. Open passes the path
     * to the listener and dismisses the dialog; Cancel shows a toast. Without a layout inflater
     * the method returns and no dialog is shown.
     */
    public static void showNeedsAccessDialog(final Context context, String path,
                                             final OpenRequestListener listener) {

        LogUtils.logError(TAG, "XXXXX OPEN DDDD\u0110");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.needsaccess);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater==null)
            return;

        View view = inflater.inflate(R.layout.lexadrawer, null);

        builder.setView(view);

        ((TextView) view.findViewById(R.id.description)).setText(
                context.getResources().getString(R.string.needsaccesssummary)
                        +"\n"+
                        path+"\n"+
                        context.getResources().getString(R.string.needsaccesssummary1));

        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.sd_operate_step);

        builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               LogUtils.logError(TAG, "XXXXX OPEN DDDD\u0110");
                listener.onOpenRequestSetting(path);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(context, R.string.skip, Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Launches the system folder picker only on Lollipop and later; the chosen tree returns to the
     * activity's onActivityResult under request code 93, which the handler there must match.
     * Returns whether the picker was started.
     */
    public static boolean requestTreeAccess(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                activity.startActivityForResult(i, 93);
                return true;
            } catch (ActivityNotFoundException e) {

                e.printStackTrace();
                return false;
            }

        }
        return false;
    }

    /**
     * Document URIs on KitKat and later are resolved by authority: external storage for the
     * primary volume only, downloads for numeric ids, media by type prefix. Non-document URIs use
     * the content or file scheme. Every other case, including a non-primary volume such as
     * "1103-111E:...", returns null.
     */
    @TargetApi(19)
    public static String resolvePathFromUri(Context context, Uri uri) {

        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // Uri is different in versions after KITKAT (Android 4.4), we need to
        // deal with different Uris.
        if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageUri(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    // Example: document id "primary:DCIM/a.jpg" gives the primary storage
                    // directory followed by "/DCIM/a.jpg".
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsUri(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // Only a numeric document id is a row of the downloads table; any other id (such as
                // "raw:..." or "msf:...") gives null.
                if (!id.matches("\\d+")) return null;
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return queryDataColumn(context, contentUri, null, null);
            } else if (isMediaUri(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                Uri contentUri = null;
                String type = split[0];
                // An unrecognised type prefix leaves contentUri null, and the path is null.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) return null;
                // The part after the colon is the row id in the chosen media table, e.g.
                // "image:42" selects _id 42 in images.
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
                return queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else {
            // For content URIs of the Google Photos authority, the last path segment is returned
            // as the path without a query; other content URIs use their DATA column.
            if ("content".equalsIgnoreCase(uri.getScheme())) {

                if (isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                }
                return queryDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }

        return null;
    }

    /**
     * Reads the DATA column of the first matching row, or returns null if the query returns no
     * cursor or no rows. The cursor is closed in finally on every path, including exceptions from
     * the column lookup.
     */
    private static String queryDataColumn(Context cxt, Uri contentUri, String where, String[] whereArgs) {
        String data = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = cxt.getContentResolver().query(contentUri, projection, where, whereArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            data = cursor.getString(columnIndex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    /**
     * Each is* check compares only the authority, so the scheme and path do not affect the match.
     */
    private static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }


    /**
     * get path from content://media/external... scheme
     * @param cxt The application context
     * @param contentUri Uri follow content://media/external/...
     * @return Real disk file path.
     */
    public static String queryDataPath(Context cxt, Uri contentUri) {
        // With no cursor, the URI's own path is returned; with an empty cursor, "" is returned.
        // Otherwise the value is the first row's DATA column.
        Cursor cursor = cxt.getContentResolver().query(contentUri, null, null, null, null);
        String real_path = "";
        if (null == cursor) {
            real_path = contentUri.getPath();
        } else {
            // With no row the path stays empty.
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                real_path = cursor.getString(index);
            }
            cursor.close();
        }
        return real_path;
    }

    /**
     * Only writes the tree URI, the document's URI and its name to the log, and always returns
     * null.
     */
    public static String logTreePath(AppCompatActivity activity, Uri data) {

        DocumentFile documentFile= DocumentFile.fromTreeUri(activity, data);
        //debugging log
        LogUtils.logError(TAG,"getRealPathFromURIDocumentTree="+data.getPath());

        LogUtils.logError(TAG,"getRealPathFromURIDocumentTree="+documentFile.getUri()+"_name="+documentFile.getName());


        return null;
    }

}
