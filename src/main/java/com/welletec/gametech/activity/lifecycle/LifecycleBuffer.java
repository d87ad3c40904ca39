/*
 * Stands between an activity's callbacks and one LifecycleActor: it records how far the lifecycle
 * has gone (created, started, restarted, resumed, window focus) and forwards callbacks only after
 * preconditionMet, which first replays the recorded state; preconditionBroken plays it back down.
 * Agency, made by NewMultiActor, fans callbacks out to its actors in registration order and is fed
 * through its own buffer, opened at construction, so an actor added later is brought up to the
 * current state and a removed one is taken back down. On the agency that is Lifecycle.gActors,
 * each call marks itself in progress and throws on finding another unfinished.
 */
package com.welletec.gametech.activity.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welletec.gametech.activity.Lifecycle;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class LifecycleBuffer extends LifecycleActor {
    /**
     * When true, each addActor or removeActor on the global agency logs the four innermost frames
     * of the caller's stack under the tag LifecycleMultiActor.
     */
    public static boolean LogMonitoredMultiActorModification = false;

    public static MultiActor NewMultiActor()
    {
        return new Agency();
    }

    private static class Agency extends LifecycleActor implements MultiActor {

        private ArrayList<LifecycleActor> actors = new ArrayList<LifecycleActor>();
        /**
         * Holds the access in progress, or null when none is; getAndSet lets a call learn in one
         * step whether an earlier one has not finished.
         */
        private AtomicReference<AccessRecord> accessRecord = new AtomicReference<AccessRecord>();
        /**
         * Returned by getAgent; callbacks that come through it are recorded in its flags, which
         * addActor replays and removeActor unwinds.
         */
        LifecycleBuffer buffer;

        Agency() {
            buffer = new LifecycleBuffer(this);
            // Opened at once: with no state recorded yet the replay sends nothing, and from then
            // on every callback passes straight through to the agency.
            buffer.preconditionMet();
        }

        private void clearAccessRecord()
        {
            if (isNotGlobalAgency()) { return; }
            accessRecord.set(null);
        }

        private AccessRecord recordAccess(Throwable t, LifecycleActor actor) {
            // Only the global agency is checked; any other agency reports no clash and keeps no
            // record.
            if (isNotGlobalAgency()) { return null; }
            AccessRecord record = new AccessRecord(t);
            if (LifecycleBuffer.LogMonitoredMultiActorModification && actor != null) {
                String desc = record.describeModification(actor);
                Log.i("LifecycleMultiActor", desc);
            }
            // A non-null result means another access had not finished. An exception thrown by an
            // actor after this point skips clearAccessRecord, and the next call then reports a
            // clash. The registration errors below clear the record before they are thrown.
            return accessRecord.getAndSet(record);
        }

        private boolean isNotGlobalAgency() {
            return this != Lifecycle.gActors;
        }

        @Override
        public void addActor(LifecycleActor actor) {
            AccessRecord clash = recordAccess(new Throwable(), actor);
            if (clash != null)
            {
                // The earlier access's stack becomes the cause, so the exception shows both the
                // unfinished call and this one; an actor that calls back into the agency from
                // inside a callback ends here with the same-thread message.
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            // A duplicate is refused before it is added or replayed, and the record is cleared
            // first so the next call does not report a clash.
            if (actors.contains(actor))
            {
                clearAccessRecord();
                throw new RuntimeException("Actor already registered");
            } else {
                actors.add(actor);
                // A late actor is brought to the current state, for example onCreate,
                // onWindowFocusChanged(true), onStart and onResume when the activity is created,
                // focused and resumed.
                buffer.replayStateTo(actor);
            }
            clearAccessRecord();
        }

        @Override
        public LifecycleActor getAgent() {
            return buffer;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onActivityResult(requestCode, resultCode, data);
            }
            clearAccessRecord();
        }

        @Override
        public boolean onBackPressed() {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                // The first actor in registration order that handles back ends the loop; later
                // actors are not asked.
                if (actor.onBackPressed())
                {
                    clearAccessRecord();
                    return true;
                }
            }
            clearAccessRecord();
            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onCreate(savedInstanceState);
            }
            clearAccessRecord();
        }

        @Override
        public void onDestroy()
        {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onDestroy();
            }
            clearAccessRecord();
        }

        @Override
        public void onPause()
        {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onPause();
            }
            clearAccessRecord();
        }

        @Override
        public void onRestart() {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onRestart();
            }
            clearAccessRecord();
        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState)
        {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onRestoreInstanceState(savedInstanceState);
            }
            clearAccessRecord();
        }

        @Override
        public void onResume()
        {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onResume();
            }
            clearAccessRecord();
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onSaveInstanceState(outState);
            }
            clearAccessRecord();
        }

        @Override
        public void onStart()
        {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onStart();
            }
            clearAccessRecord();
        }

        @Override
        public void onStop()
        {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onStop();
            }
            clearAccessRecord();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus)
        {
            AccessRecord clash = recordAccess(new Throwable(), null);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            for (LifecycleActor actor : actors)
            {
                actor.onWindowFocusChanged(hasFocus);
            }
            clearAccessRecord();
        }

        @Override
        public void removeActor(LifecycleActor actor) {
            AccessRecord clash = recordAccess(new Throwable(), actor);
            if (clash != null)
            {
                throw new RuntimeException(clash.describeAccess(), clash.trace);
            }
            // The actor leaves the list before unwinding, so the pause, stop and destroy calls
            // reach only that actor.
            if (actors.remove(actor))
            {
                buffer.unwindStateFrom(actor);
            } else {
                clearAccessRecord();
                throw new RuntimeException("Actor was not registered");
            }
            clearAccessRecord();
        }
    }

    /**
     * Snapshot of the thread and stack of one access, kept so a later clashing call can name both
     * threads.
     */
    private static class AccessRecord {
        long threadId;
        String threadName;
        Throwable trace;

        AccessRecord(Throwable trace)
        {
            Thread currentThread = Thread.currentThread();
            this.threadId = currentThread.getId();
            this.threadName = currentThread.getName();
            this.trace = trace;
        }

        String describeAccess()
        {
            Thread currentThread = Thread.currentThread();
            long callerThreadId = currentThread.getId();
            // Different ids mean two threads overlapped; equal ids mean a nested call on this
            // thread, or an earlier one left unfinished.
            if (callerThreadId != threadId)
            {
                return String.format(Locale.ROOT, "Concurrent access on thread #%d %s detected by thread #%d %s",
                        threadId, threadName, callerThreadId, currentThread.getName());
            }
            else
            {
                return String.format(Locale.ROOT, "Concurrent access detected on current thread #%d %s",
                        threadId, threadName);
            }
        }

        String describeModification(LifecycleActor actor)
        {
            StringBuilder line = new StringBuilder();
            StackTraceElement[] lines = trace.getStackTrace();
            // At most four frames are joined, one per line, starting from the innermost frame of
            // the recorded trace.
            int nrecord = 4;
            int i = 0;
            for (StackTraceElement loc : lines)
            {
                if (i >= nrecord)
                {
                    break;
                }
                if (i > 0) { line.append("\n"); }
                line.append(loc.toString());
                i++;
            }
            Thread currentThread = Thread.currentThread();
            return String.format(Locale.ROOT, "Modification on thread #%d %s, actor %s, from \n%s",
                    currentThread.getId(), currentThread.getName(), actor.toString(), line);

        }
    }

    private final LifecycleActor wrappedActor;

    /**
     * False until preconditionMet; while false, callbacks reach no actor and only state changes
     * are recorded.
     */
    private boolean preconditionMetState;

    /**
     * Held only while the actor has not yet received onCreate, so replay can hand it over; null
     * once it has been forwarded or the activity is destroyed.
     */
    private Bundle savedState;
    private boolean created, started, restarted, resumed, windowFocused;

    public LifecycleBuffer(LifecycleActor actor) {
        wrappedActor = actor;
    }

    private void replayStateTo(LifecycleActor actor) {
        // Replay runs in lifecycle order; nothing is sent unless onCreate has been recorded
        // without a later onDestroy, and resume is sent only together with start.
        if (created)
        {
            actor.onCreate(savedState);
            if (windowFocused)
            {
                actor.onWindowFocusChanged(windowFocused);
            }
            // restarted is set by onRestart and cleared by onStop, so onRestart is replayed only
            // when it came after the last stop.
            if (restarted)
            {
                actor.onRestart();
            }
            if (started)
            {
                actor.onStart();
                if (resumed)
                {
                    actor.onResume();
                }
            }
        }
    }

    private void unwindStateFrom(LifecycleActor actor)
    {
        // Unwinding mirrors replay in reverse: pause, stop, loss of focus, destroy; a recorded
        // restart has no counterpart.
        if (created)
        {
            if (started)
            {
                if (resumed)
                {
                    actor.onPause();
                }
                actor.onStop();
            }
            if (windowFocused)
            {
                actor.onWindowFocusChanged(false);
            }
            actor.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result and back events are passed through but not recorded, so they are never replayed
        // to a late actor.
        if (preconditionMetState)
        {
            wrappedActor.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed()
    {
        if (preconditionMetState)
        {
            return wrappedActor.onBackPressed();
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        // Kept until the actor gets onCreate; when the precondition is already met it is forwarded
        // now and dropped.
        savedState = savedInstanceState;
        if (preconditionMetState)
        {
            wrappedActor.onCreate(savedInstanceState);
            savedState = null;
        }
    }

    @Override
    public void onDestroy() {
        created = false;
        // created is cleared before the actor is told, and savedState is dropped either way.
        if (preconditionMetState)
        {
            wrappedActor.onDestroy();
        }
        savedState = null;
    }

    @Override
    public void onPause() {
        // Pausing clears only resumed; started stays set until onStop.
        resumed = false;
        if (preconditionMetState)
        {
            wrappedActor.onPause();
        }
    }

    @Override
    public void onRestart() {
        restarted = true;
        if (preconditionMetState)
        {
            wrappedActor.onRestart();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // platform overlay value- currently ignored for state replay, can only replay current state
        if (preconditionMetState)
        {
            wrappedActor.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        if (preconditionMetState)
        {
            wrappedActor.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // platform overlay value- currently ignored for state replay, can only replay current state
        if (preconditionMetState)
        {
            wrappedActor.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        started = true;
        if (preconditionMetState)
        {
            wrappedActor.onStart();
        }
    }

    @Override
    public void onStop() {
        // Clearing restarted here stops a later replay from reporting a restart that belongs to an
        // earlier stop and start cycle.
        started = false;
        restarted = false;
        if (preconditionMetState)
        {
            wrappedActor.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Both gaining and losing focus are recorded; replay sends focus only when it is currently
        // held.
        windowFocused = hasFocus;
        if (preconditionMetState)
        {
            wrappedActor.onWindowFocusChanged(hasFocus);
        }
    }

    public void preconditionBroken() {
        // Acts only while met; the flags stay as they are, so a later preconditionMet replays the
        // same state, with onCreate then getting null unless a new onCreate was recorded
        // meanwhile.
        if (preconditionMetState)
        {
            preconditionMetState = false;
            unwindStateFrom(wrappedActor);
        }
    }

    public void preconditionMet() {
        if (!preconditionMetState)
        {
            preconditionMetState = true;
            replayStateTo(wrappedActor);
        }
        // The Bundle has now been handed over, so any later replay passes null.
        savedState = null;
    }
}
