/*
 * Launches the activity named by the package's launch intent and runs it through setup. It then
 * checks that onCreate set the three Lifecycle globals to the activity, its UnityPlayer view and
 * the application context.
 */
package com.welletec.app;

import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.welletec.gametech.activity.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchIntentStartsTheGameActivityAndSetsTheGlobals() throws Exception {
        ActivityController<UnityPlayerLifecycleActivity> controller = Launcher.launch().setup();
        UnityPlayerLifecycleActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player is the first child of android.R.id.content because UnityPlayerActivity passes
        // it to setContentView.
        UnityPlayer player = (UnityPlayer) content.getChildAt(0);
        assertSame(activity, Lifecycle.gActivity);
        assertSame(player, Lifecycle.gContentView);
        assertSame(activity.getApplicationContext(), Lifecycle.gApplicationContext);
        controller.pause().stop().destroy();
    }
}
