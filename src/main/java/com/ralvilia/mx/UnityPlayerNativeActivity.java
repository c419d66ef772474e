package com.ralvilia.mx;

/**
 * The Unity export's activity that hosts the player.
 */
public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerActivity {
}
