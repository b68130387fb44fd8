package com.yandex.metrica;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Yandex AppMetrica SDK, whose service is not rebuilt: sessions are only logged.
 */
public class YandexMetrica {

    public static void resumeSession(Activity activity) {
        Log.i("YandexMetrica", "resumeSession " + activity.getLocalClassName());
    }

    public static void pauseSession(Activity activity) {
        Log.i("YandexMetrica", "pauseSession " + activity.getLocalClassName());
    }
}
