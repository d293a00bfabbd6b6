/*
 * Keeps a static reference to the running Application and initializes Preferences in onCreate.
 * MultiDex is installed in attachBaseContext, before onCreate runs. The static accessors depend on
 * that startup order.
 */
package com.jalnolin.filemanagerv2;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.jalnolin.filemanagerv2.util.Preferences;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        Preferences.init(getApplicationContext());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    // Method to return the Application Context
    public static Context getAppContext() {
        // Returns null if called before onCreate has run.
        return instance;
    }

    public static String getPrefUri() {
        // Returns null when "PREF_URI" was never stored. This needs Preferences.init, which
        // onCreate calls.
        return Preferences.getInstance().getString("PREF_URI", null);
    }

}
