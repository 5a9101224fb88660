package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Stand-in for the push service's client library (the push service itself can't be had here).
 * register() makes a registration id, keeps it for getRegistrationId, and hands it to the app's
 * GCMIntentService as the service would.
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Every device here has the stand-in push service.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * The app must declare its own C2D_MESSAGE permission, as the service requires.
     */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * The real library asks the push service and stores the id only when its reply arrives; this
     * makes a random id and stores it at once.
     */
    public static void register(Context context, String... senderIds) {
        String registrationId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
        context.startService(intent);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
