/*
 * Checks that adding an actor to the global agency from inside one of the agency's own callbacks
 * throws. The test launches and awakes the game activity and idles the main looper so the agency
 * goes live. It then registers an actor that adds another actor in onPause, and pauses.
 */
package com.welletec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welletec.gametech.activity.Lifecycle;
import com.welletec.gametech.activity.lifecycle.LifecycleActor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * After the clash the global agency reports one on every call, as its comments say, so this class
 * holds no other test and runs in a JVM of its own (surefire's reuseForks is off).
 */
@RunWith(RobolectricTestRunner.class)
public class ConcurrentAccessTest {
    @Test
    public void anActorAddingAnActorFromACallbackIsReportedWithTheEarlierAccessAsCause() throws Exception {
        ActivityController<UnityPlayerLifecycleActivity> controller = Launcher.launch().setup();
        controller.get().awake();
        shadowOf(Looper.getMainLooper()).idle();
        Lifecycle.gActors.addActor(new LifecycleActor() {
            @Override
            public void onPause() {
                Lifecycle.gActors.addActor(new LifecycleActor() { });
            }
        });

        // The inner add runs while the agency is still dispatching onPause, so the pause call
        // itself throws.
        RuntimeException clash = assertThrows(RuntimeException.class, controller::pause);
        assertTrue(clash.getMessage(), clash.getMessage().startsWith("Concurrent access detected on current thread #"));
        // The cause's top frame is onPause, so the cause records where the earlier access, still
        // running, began.
        assertEquals("onPause", clash.getCause().getStackTrace()[0].getMethodName());
    }
}
