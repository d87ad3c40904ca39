// Stand-in for the Unity engine's player view, which is not part of this project: an empty view,
// and UnitySendMessage writes each message to the Android log (tag "Unity") instead of passing it
// to a game object.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
    }
}
