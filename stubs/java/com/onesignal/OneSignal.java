package com.onesignal;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the OneSignal push SDK, whose service is not rebuilt: the tags are only logged.
 */
public class OneSignal {

    public static void sendTags(JSONObject tags) {
        Log.i("OneSignal", "sendTags " + tags);
    }
}
