/*
 * The tests show that add and remove throw on a duplicate or unknown actor, and that they replay
 * the agency's current state onto that actor.
 */
package com.welletec.gametech.activity.lifecycle;

/**
 * Fans lifecycle callbacks out to registered actors. Callbacks go in through the agent.
 */
public interface MultiActor {
    void addActor(LifecycleActor actor);

    void removeActor(LifecycleActor actor);

    LifecycleActor getAgent();
}
