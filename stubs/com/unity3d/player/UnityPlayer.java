// Stand-in for the Unity engine: messages to the game go to the log.
package com.unity3d.player;

public class UnityPlayer
{
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        android.util.Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
