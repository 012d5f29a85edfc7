/*
 * Holds permission name strings as constants for code that checks or declares these permissions.
 */
package com.oa.client;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "PACKAGE_NAME.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.google.android.providers.gsf.permission.MAPS_RECEIVE";
    }
}
