// Stand-in for the ad library's share helper: real intents, a mail to the feedback address and a
// plain-text share of the app, each through the system chooser.
package com.bsoft.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareHelper {

    private ShareHelper() {
    }

    public static void sendFeedback(Context context, String appName, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        startChooser(context, intent, "Send feedback");
    }

    public static void shareApp(Context context, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, "Try " + appName + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());
        startChooser(context, intent, "Share " + appName);
    }

    private static void startChooser(Context context, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        // Outside an Activity the chooser needs a task of its own.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
