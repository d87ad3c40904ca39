/*
 * Drives the launcher activity through Robolectric and records, through RecordingActor, what
 * reaches actors in the global agency. launchAndAwake shows the order the activity needs: setup,
 * window focus, then awake and an idle of the main looper, after which callbacks pass live.
 */
package com.welletec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.welletec.gametech.activity.Lifecycle;
import com.welletec.gametech.activity.lifecycle.LifecycleBuffer;
import com.welletec.gametech.activity.lifecycle.RecordingActor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lifecycle forwarding, through the activity started from the launch intent and the global agency.
 * Each test takes its actors off Lifecycle.gActors again and ends its activities with the focus
 * lost, so the global agency is left as it was found.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerLifecycleActivityTest {
    /**
     * Actors added through register, or directly as in the destroy test, for unregister to take
     * off the agency after each test.
     */
    private final List<RecordingActor> registered = new ArrayList<>();

    private RecordingActor register(boolean consumesBackPress) {
        RecordingActor actor = new RecordingActor();
        actor.consumesBackPress = consumesBackPress;
        Lifecycle.gActors.addActor(actor);
        registered.add(actor);
        return actor;
    }

    private static ActivityController<UnityPlayerLifecycleActivity> launchAndAwake() throws Exception {
        // Focus is gained before awake so that it is part of the state replayed to actors.
        ActivityController<UnityPlayerLifecycleActivity> controller = Launcher.launch().setup().windowFocusChanged(true);
        controller.get().awake();
        // awake alone delivers nothing, because the replay happens only when the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @After
    public void unregister() {
        // An @After method runs even when the test fails, so a failing test leaves no actor behind
        // for the next one.
        for (RecordingActor actor : registered) {
            Lifecycle.gActors.removeActor(actor);
        }
    }

    @Test
    public void awakeReplaysTheRecordedStateThenPassesCallbacksOnLive() throws Exception {
        RecordingActor actor = register(false);
        ActivityController<UnityPlayerLifecycleActivity> controller = Launcher.launch().setup().windowFocusChanged(true);
        // Before awake these callbacks reach no actor, as the assertion below shows.
        controller.pause().stop().restart().resume();
        assertEquals(Collections.emptyList(), actor.calls);

        controller.get().awake();
        assertEquals(Collections.emptyList(), actor.calls);
        shadowOf(Looper.getMainLooper()).idle();
        // The replay gives the state reached, not each call: the pause and stop are dropped,
        // leaving onRestart, onStart and onResume after creation and focus.
        assertEquals(Arrays.asList("onCreate", "onWindowFocusChanged true", "onRestart", "onStart", "onResume"), actor.calls);

        actor.calls.clear();
        Intent request = new Intent(Intent.ACTION_PICK);
        controller.get().startActivityForResult(request, 7);
        // Request code 7 shows up in the recorded string, which proves the result reached the
        // actor with its code.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        controller.saveInstanceState(new Bundle()).restoreInstanceState(new Bundle());
        controller.windowFocusChanged(false).pause().stop().restart().resume();
        assertEquals(Arrays.asList("onActivityResult 7", "onSaveInstanceState", "onRestoreInstanceState",
                "onWindowFocusChanged false", "onPause", "onStop", "onRestart", "onStart", "onResume"), actor.calls);
        controller.pause().stop().destroy();
    }

    @Test
    public void nothingReachesAnActorBeforeAwakeAndBackPressFallsToThePlatform() throws Exception {
        RecordingActor actor = register(true);
        ActivityController<UnityPlayerLifecycleActivity> controller = Launcher.launch().setup();
        // The activity has not been awoken, so the consuming actor is never asked, and the press
        // reaches the platform, which finishes the activity.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Collections.emptyList(), actor.calls);
    }

    @Test
    public void aCallbackFromAnInstanceThatIsNotTheGlobalActivityReachesNoActor() throws Exception {
        ActivityController<UnityPlayerLifecycleActivity> first = launchAndAwake().windowFocusChanged(false).pause().stop();
        RecordingActor actor = register(false);
        // Creating second makes it the global activity, so the save and destroy of first below are
        // not forwarded.
        ActivityController<UnityPlayerLifecycleActivity> second = Launcher.launch().create();
        first.saveInstanceState(new Bundle());
        first.destroy();
        // This onCreate comes from adding the actor while the activity is stopped; first's
        // onSaveInstanceState and onDestroy do not appear.
        assertEquals(Arrays.asList("onCreate"), actor.calls);
        second.get().awake();
        shadowOf(Looper.getMainLooper()).idle();
        second.destroy();
    }

    @Test
    public void theFirstActorThatConsumesBackPressStopsIt() throws Exception {
        RecordingActor declines = register(false);
        RecordingActor consumes = register(true);
        RecordingActor last = register(true);
        ActivityController<UnityPlayerLifecycleActivity> controller = launchAndAwake();
        declines.calls.clear();
        consumes.calls.clear();
        last.calls.clear();

        // declines returns false, so the press goes on to consumes, which returns true and stops
        // it before last; as a result the activity does not finish.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertEquals(Arrays.asList("onBackPressed"), declines.calls);
        assertEquals(Arrays.asList("onBackPressed"), consumes.calls);
        assertEquals(Collections.emptyList(), last.calls);
        controller.windowFocusChanged(false).pause().stop().destroy();
    }

    @Test
    public void addActorBringsAnActorUpToTheStateAndRemoveActorTakesItDown() throws Exception {
        ActivityController<UnityPlayerLifecycleActivity> controller = launchAndAwake();
        RecordingActor actor = new RecordingActor();
        // The actor is not put in registered because it is removed below, and removing an actor
        // that is not registered throws, as LifecycleBufferTest shows for an agency.
        Lifecycle.gActors.addActor(actor);
        // The agency is live, resumed and focused, so adding the actor replays that state at once,
        // with no looper idle needed.
        assertEquals(Arrays.asList("onCreate", "onWindowFocusChanged true", "onStart", "onResume"), actor.calls);

        actor.calls.clear();
        Lifecycle.gActors.removeActor(actor);
        // Teardown mirrors start-up in reverse: focus is dropped after onStop, just before
        // onDestroy.
        assertEquals(Arrays.asList("onPause", "onStop", "onWindowFocusChanged false", "onDestroy"), actor.calls);
        controller.windowFocusChanged(false).pause().stop().destroy();
    }

    @Test
    public void modificationLogNamesEachAddAndRemove() {
        RecordingActor actor = new RecordingActor();
        // The flag is static, so the finally resets it even if an add or remove throws, and other
        // tests then log nothing extra.
        LifecycleBuffer.LogMonitoredMultiActorModification = true;
        try {
            Lifecycle.gActors.addActor(actor);
            Lifecycle.gActors.removeActor(actor);
        } finally {
            LifecycleBuffer.LogMonitoredMultiActorModification = false;
        }
        // Each add and each remove writes one entry under this tag, naming the actor and, after a
        // newline, the stack the call came from.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LifecycleMultiActor");
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.contains("actor " + actor + ", from \n"));
        assertTrue(logs.get(0).msg.contains(".addActor("));
        assertTrue(logs.get(1).msg.contains(".removeActor("));
    }

    @Test
    public void destroyTearsActorsDownBeforeTheGlobalsAreCleared() throws Exception {
        ActivityController<UnityPlayerLifecycleActivity> controller = launchAndAwake().windowFocusChanged(false);
        List<Activity> activityAtDestroy = new ArrayList<>();
        // Captures gActivity from inside onDestroy to show that actors are torn down while the
        // global still points at the activity.
        RecordingActor actor = new RecordingActor() {
            @Override
            public void onDestroy() {
                activityAtDestroy.add(Lifecycle.gActivity);
            }
        };
        Lifecycle.gActors.addActor(actor);
        registered.add(actor);

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(controller.get()), activityAtDestroy);
        // Both globals are cleared once the activity's onDestroy has finished, after the actors'
        // onDestroy has run.
        assertNull(Lifecycle.gActivity);
        assertNull(Lifecycle.gContentView);
    }
}
