// Stand-in for the Unity engine (not rebuilt): logs what the game receives.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
    public static void UnitySendMessage(String i_gameObject, String i_method, String i_message)
    {
        Log.i("Unity", i_gameObject + "." + i_method + " " + i_message);
    }
}
