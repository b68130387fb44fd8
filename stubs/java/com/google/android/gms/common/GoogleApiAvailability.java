/*
 * Answers whether Play services are available through a package lookup, and builds a dialog that
 * leads to their store page.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for Google Play services' GoogleApiAvailability: Play services count as available
 * exactly when their package is installed; otherwise a dialog offers their store page.
 */
public class GoogleApiAvailability {

    private static final String PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only installation is checked, so an outdated or disabled package still gives SUCCESS
            // here, whereas Play services report those states with their own codes.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * The dialog, not yet shown; its button opens the store page with the given request code.
     */
    public AlertDialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        String message = errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                ? "This app needs an update of Google Play services."
                : errorCode == ConnectionResult.SERVICE_DISABLED
                ? "This app needs Google Play services, which are disabled."
                : "This app needs Google Play services, which are missing on this device.";
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + PACKAGE)), requestCode);
                    }
                })
                .create();
    }
}
