/*
 * A LifecycleActor for tests that appends one string per callback to calls, so a test can compare
 * the exact order seen against a list. Only what tests check is kept: the request code, whether
 * onCreate had a bundle, and the focus flag. consumesBackPress sets the answer that onBackPressed
 * gives.
 */
package com.welletec.gametech.activity.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each callback it gets, with its argument where it has one.
 */
public class RecordingActor extends LifecycleActor {
    /**
     * Public and mutable so that tests can clear it between phases.
     */
    public final List<String> calls = new ArrayList<>();
    public boolean consumesBackPress;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult " + requestCode);
    }

    @Override
    public boolean onBackPressed() {
        calls.add("onBackPressed");
        return consumesBackPress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only whether the bundle is null is kept, which LifecycleBufferTest uses to tell the
        // first replay from later ones.
        calls.add(savedInstanceState == null ? "onCreate" : "onCreate with state");
    }

    @Override
    public void onDestroy() {
        calls.add("onDestroy");
    }

    @Override
    public void onPause() {
        calls.add("onPause");
    }

    @Override
    public void onRestart() {
        calls.add("onRestart");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        calls.add("onRestoreInstanceState");
    }

    @Override
    public void onResume() {
        calls.add("onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        calls.add("onSaveInstanceState");
    }

    @Override
    public void onStart() {
        calls.add("onStart");
    }

    @Override
    public void onStop() {
        calls.add("onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        calls.add("onWindowFocusChanged " + hasFocus);
    }
}
