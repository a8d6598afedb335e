// Unity player stand-in: logs what reaches the game under the tag "UnityPlayer".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + " " + method + " " + message);
	}
}
