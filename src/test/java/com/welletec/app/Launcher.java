/*
 * Builds a Robolectric controller for the activity that the package manager resolves as the
 * launcher entry, so tests start the game the way the device does instead of naming the class. The
 * controller is returned unstarted; callers drive setup, pause and destroy themselves.
 */
package com.welletec.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the activity that the package manager gives as this package's launch intent, as Android
 * does from the launcher.
 */
public final class Launcher {
    private Launcher() {
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<UnityPlayerLifecycleActivity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // If the package declares no launcher activity, intent is null and this line throws a
        // NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<UnityPlayerLifecycleActivity>) (ActivityController<?>) Robolectric.buildActivity(type, intent);
    }
}
