/*
 * Runs the game's start-up end to end and prints what happened instead of asserting it. It prints
 * the launcher activity, the value read for each consent preference, the callbacks one recording
 * actor received, and each message UnityPlayer.UnitySendMessage logged. The consent calls go in
 * after awake, and the main looper is idled before any results are read.
 */
package com.welletec.gametech;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.welletec.app.Launcher;
import com.welletec.app.UnityPlayerLifecycleActivity;
import com.welletec.gametech.activity.Lifecycle;
import com.welletec.gametech.activity.lifecycle.RecordingActor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not part of the test suite): launches the game's activity as Android does, registers
 * an actor that records what reaches it, does what the game's scripts do, and prints the results.
 * Run it with: mvn -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void run() throws Exception {
        ActivityController<UnityPlayerLifecycleActivity> controller = Launcher.launch().setup();
        controller.windowFocusChanged(true);
        System.out.println("started " + Lifecycle.gActivity.getClass().getName());
        RecordingActor actor = new RecordingActor();
        // The actor is added before awake, so it gets the state replayed once the looper is idled,
        // then the teardown as it happens.
        Lifecycle.gActors.addActor(actor);

        controller.get().awake();
        PrivacyCMPHelper.requestConsentInfoUpdate();
        // This call comes after the update call so that consent information exists;
        // PrivacyCMPHelperTest shows the form is dropped otherwise.
        PrivacyCMPHelper.presentPrivacyOptionsForm();
        shadowOf(Looper.getMainLooper()).idle();
        // Writes the preference that readIABString reads; IABTCF_AddtlConsent is never written, so
        // the second print shows null.
        PreferenceManager.getDefaultSharedPreferences(Lifecycle.gApplicationContext).edit()
                .putString("IABTCF_TCString", "CPexample").commit();
        System.out.println("readIABString(IABTCF_TCString) = " + PrivacyCMPHelper.readIABString("IABTCF_TCString"));
        System.out.println("readIABString(IABTCF_AddtlConsent) = " + PrivacyCMPHelper.readIABString("IABTCF_AddtlConsent"));

        controller.pause();
        controller.get().finish();
        controller.stop().destroy();
        Lifecycle.gActors.removeActor(actor);
        for (String callback : actor.calls) {
            System.out.println("actor: " + callback);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("sent to Unity: " + item.msg);
        }
    }
}
