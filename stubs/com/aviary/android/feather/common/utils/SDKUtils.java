package com.aviary.android.feather.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the photo editor SDK's utilities: reads the api key from the manifest's meta-data.
 */
public final class SDKUtils {

    public static final String API_KEY_META_DATA = "com.aviary.android.feather.v1.API_KEY";

    private SDKUtils() {
    }

    /**
     * Returns null when the key is missing.
     */
    public static String getApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(API_KEY_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
