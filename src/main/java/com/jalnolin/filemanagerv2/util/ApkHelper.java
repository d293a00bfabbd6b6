package com.jalnolin.filemanagerv2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.file.manager.apptools.R;

import java.io.File;

public class ApkHelper {

    /**
     * Shows the APK's label, icon, package name and version, with an Install button. When the
     * archive cannot be parsed, the file name is shown alone.
     */
    public static void showApkDialog(Activity activity, File apk) {
        PackageManager pm = activity.getPackageManager();
        // Flags 0 asks only for the basic package fields. Null means the system could not parse
        // the file as an APK, and the else branch below handles that.
        PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (info != null && info.applicationInfo != null) {
            // Pointing both source paths at the archive lets the label and icon load from the file.
            info.applicationInfo.sourceDir = apk.getAbsolutePath();
            info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
            builder.setTitle(info.applicationInfo.loadLabel(pm));
            builder.setIcon(info.applicationInfo.loadIcon(pm));
            builder.setMessage(info.packageName + "\n" + info.versionName);
        } else {
            builder.setTitle(apk.getName());
        }
        // Install is offered even when parsing failed, so FileUtils.installApk gets the file
        // either way.
        builder.setPositiveButton(R.string.install, (dialog, which) -> {
            dialog.dismiss();
            FileUtils.installApk(apk, activity);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
