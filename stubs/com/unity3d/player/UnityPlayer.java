// Stand-in for Unity's player: each message meant for a game script is logged under the tag
// "Unity" as one line "object method message".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    /**
     * This only logs; Unity's UnitySendMessage calls the named method on the named GameObject in
     * the scene.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + " " + method + " " + message);
    }
}
