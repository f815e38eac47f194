// Stand-in for the Unity engine's UnityPlayer: the plug-in finds these members by reflection.
// It does not run a game; each message that would reach a game object is logged under "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + ", " + method + ", " + message);
    }
}
