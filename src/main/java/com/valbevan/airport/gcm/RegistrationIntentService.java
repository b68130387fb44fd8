package com.valbevan.airport.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the push token, stores it in "InfoToken" under "token" and tells MainActivity with the
 * local broadcast "registrationComplete", whose receiver posts it to the push server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
            getSharedPreferences("InfoToken", MODE_PRIVATE).edit().putString("token", token).commit();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
        } catch (IOException e) {
            Log.e("RegistrationIntent", "token: " + e);
        }
    }
}
