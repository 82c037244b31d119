/*
 * Stores the application context in a static field when the process starts, so static helpers can
 * reach resources and system services, and makes sure a default FirebaseApp exists. A foreground
 * flag is set and cleared by the static resume and pause calls.
 */
package valvanex.fortogocompany;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Keeps the application context for classes with no context of their own (Settings, Utils, the
 * push handlers) and tracks whether MainActivity is in the foreground.
 */
public class MyApplication extends Application {

    private static Context context;

    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // MainActivity asks FirebaseMessaging for its token, which needs the default FirebaseApp.
        // The manifest's init provider normally creates it; where it has not run, it is made here.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
    }

    /**
     * Returns null until onCreate has stored the context.
     */
    public static Context getGlobalContext() {
        return context;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
