/*
 * Forwards each Android lifecycle callback of this Unity activity to a LifecycleBuffer that wraps
 * the agent of Lifecycle.gActors, and publishes the activity, its Unity player view and the
 * application context through Lifecycle's static fields. The buffer records every state change
 * from onCreate onward but passes nothing on until awake() posts preconditionMet through
 * Lifecycle.gHandler, which then replays the recorded state. Callbacks are forwarded only while
 * Lifecycle.gActivity is this instance, so an older instance still being torn down after a newer
 * one exists feeds nothing to the actors.
 */
package com.welletec.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.welletec.gametech.activity.Lifecycle;
import com.welletec.gametech.activity.lifecycle.LifecycleBuffer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerLifecycleActivity extends UnityPlayerActivity
{
    private LifecycleBuffer lifecycleBuffer;

    /**
     * Releases the buffered lifecycle state to the actors; the null check covers a post that runs
     * after onDestroy has dropped the buffer.
     */
    @Keep
    public void awake() {
        Lifecycle.gHandler.post(new Runnable() {
            @Override
            public void run()
            {
                if (lifecycleBuffer != null)
                {
                    lifecycleBuffer.preconditionMet();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Lifecycle.gActivity == this)
        {
            lifecycleBuffer.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The buffer answers false until its precondition is met, so before awake() has taken
        // effect the default back handling runs.
        if (!lifecycleBuffer.onBackPressed())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the buffer sees onCreate; for a fresh buffer that call only records created
        // and keeps savedInstanceState, which preconditionMet later hands to the actors' onCreate.
        Lifecycle.gActivity = this;
        Lifecycle.gContentView = mUnityPlayer;
        Lifecycle.gApplicationContext = getApplicationContext();
        lifecycleBuffer = new LifecycleBuffer(Lifecycle.gActors.getAgent());
        lifecycleBuffer.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // Actors are torn down while gActivity and gContentView still point at this instance, and
        // before super.onDestroy runs. An older instance destroyed after a newer one was created
        // leaves the actors alone.
        if (lifecycleBuffer != null)
        {
            if (Lifecycle.gActivity == this)
            {
                lifecycleBuffer.onDestroy();
            }
            // Dropping the buffer turns a still-pending awake() post into a no-op.
            lifecycleBuffer = null;
        }
        if (Lifecycle.gActivity == this)
        {
            Lifecycle.gActivity = null;
            Lifecycle.gContentView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (Lifecycle.gActivity == this)
        {
            lifecycleBuffer.onPause();
        }
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        if (Lifecycle.gActivity == this)
        {
            lifecycleBuffer.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (Lifecycle.gActivity == this)
        {
            lifecycleBuffer.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (Lifecycle.gActivity == this)
        {
            lifecycleBuffer.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (Lifecycle.gActivity == this)
        {
            lifecycleBuffer.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (Lifecycle.gActivity == this)
        {
            lifecycleBuffer.onStart();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (Lifecycle.gActivity == this)
        {
            lifecycleBuffer.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (Lifecycle.gActivity == this)
        {
            lifecycleBuffer.onWindowFocusChanged(hasFocus);
        }
    }
}
