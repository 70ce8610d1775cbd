// Stand-in for the Unity engine's activity (not rebuilt).
package com.unity3d.player;

public class UnityPlayerActivity extends android.app.Activity
{
}
