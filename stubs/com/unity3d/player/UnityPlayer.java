// Stand-in for the Unity player, which no registry serves: logs what reaches the game
// under the tag TAG, as "gameObject method message".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "UnityPlayer";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + " " + method + " " + message);
	}
}
