/*
 * Stand-in for the Unity engine's player bridge (the engine is not part of this project).
 * UnitySendMessage records every message and prints it, so a run or a test sees what Unity is
 * sent; currentActivity is the activity the Unity player runs in.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    private static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        messages.add(new String[]{gameObject, methodName, message});
        System.out.println("UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }

    /** Every message sent so far, as {gameObject, methodName, message}. */
    public static List<String[]> getSentMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /**
     * Not part of Unity's UnityPlayer; it empties the record that getSentMessages reads.
     */
    public static void clearSentMessages() {
        messages.clear();
    }
}
