/*
 * Holds the app's custom cloud-to-device message permission name as a constant.
 */
package com.welribex.photomirror;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welribex.photomirror.permission.C2D_MESSAGE";
    }
}
