/*
 * Holds process-wide static state that any class can read or replace, with no synchronization of
 * its own: the current activity, its content view, the application context, a main-thread handler
 * and the global agency. The tests show gContentView holding the UnityPlayer view, and show the
 * agency passing callbacks on only after awake.
 */
package com.welletec.gametech.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welletec.gametech.activity.lifecycle.LifecycleBuffer;
import com.welletec.gametech.activity.lifecycle.MultiActor;

/**
 * The globals shared by the game's activity, its actors and the plugins. The activity sets
 * gActivity, gContentView and gApplicationContext in onCreate and clears the first two in
 * onDestroy.
 */
public class Lifecycle {
    public static Activity gActivity;
    public static View gContentView;
    public static Context gApplicationContext;
    public static final Handler gHandler = new Handler(Looper.getMainLooper());
    /**
     * The global agency: actors registered here follow the game's activity.
     */
    public static final MultiActor gActors = LifecycleBuffer.NewMultiActor();
}
