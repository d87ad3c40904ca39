/*
 * Exercises LifecycleBuffer on its own and a private agency from NewMultiActor, with no activity
 * involved.
 */
package com.welletec.gametech.activity.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LifecycleBufferTest {
    @Test
    public void preconditionBrokenUnwindsAndPreconditionMetReplaysTheCreateBundleOnce() {
        RecordingActor actor = new RecordingActor();
        LifecycleBuffer buffer = new LifecycleBuffer(actor);
        buffer.onCreate(new Bundle());
        buffer.onStart();
        buffer.onResume();
        buffer.onWindowFocusChanged(true);
        // Until preconditionMet the buffer passes nothing on.
        assertEquals(Collections.emptyList(), actor.calls);

        // Met replays the state with the create bundle; broken unwinds through onPause, onStop,
        // focus lost and onDestroy; met again replays with a null bundle, so saved state is
        // delivered only once.
        buffer.preconditionMet();
        buffer.preconditionBroken();
        buffer.preconditionMet();
        // Focus is replayed right after onCreate, although it was recorded last.
        assertEquals(Arrays.asList("onCreate with state", "onWindowFocusChanged true", "onStart", "onResume",
                "onPause", "onStop", "onWindowFocusChanged false", "onDestroy",
                "onCreate", "onWindowFocusChanged true", "onStart", "onResume"), actor.calls);
    }

    @Test
    public void aPrivateAgencySkipsTheConcurrentAccessChecksButRejectsDuplicatesAndUnknownActors() {
        MultiActor agency = LifecycleBuffer.NewMultiActor();
        RecordingActor added = new RecordingActor();
        // The agent gets onCreate directly, which puts the private agency in the created state.
        agency.getAgent().onCreate(null);
        agency.addActor(new LifecycleActor() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                // Adding from inside a callback, which the global agency reports as a clash, works
                // here, and the new actor is brought up to created.
                agency.addActor(added);
            }
        });
        assertEquals(Arrays.asList("onCreate"), added.calls);

        assertEquals("Actor already registered",
                assertThrows(RuntimeException.class, () -> agency.addActor(added)).getMessage());
        assertEquals("Actor was not registered",
                assertThrows(RuntimeException.class, () -> agency.removeActor(new RecordingActor())).getMessage());
        agency.removeActor(added);
        assertEquals(Arrays.asList("onCreate", "onDestroy"), added.calls);
    }
}
