/*
 * Callbacks that an actor receives from a multi-actor, named after the Activity methods they
 * follow. The tests show that an added actor is brought up with onCreate, onWindowFocusChanged,
 * onStart and onResume, and that a removed one is taken down in the reverse order.
 */
package com.welletec.gametech.activity.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the activity's lifecycle callbacks. Each does nothing unless overridden, so an actor
 * overrides only what it needs.
 */
public abstract class LifecycleActor {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns true when the actor consumed the back press.
     */
    public boolean onBackPressed() {
        // Returning false lets the press go on to the next actor and then to the platform.
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
