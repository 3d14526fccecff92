/*
 * Stand-in for Unity's engine class com.unity3d.player.UnityPlayer, which a Unity game supplies at run
 * time. It holds only the member the plug-in calls and prints each message instead of handing it to a
 * game object. It is compiled with the plug-in but left out of the packaged jar.
 */
package com.unity3d.player;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// Unlike Unity, which calls the named method on the named game object, this writes one
		// line to standard output in the form gameObject.methodName: message.
		System.out.println(gameObject + "." + methodName + ": " + message);
	}
}
