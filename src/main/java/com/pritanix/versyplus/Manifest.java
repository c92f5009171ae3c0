/*
 * Holds the app's custom permission name as a string constant.
 */
package com.pritanix.versyplus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pritanix.versyplus.permission.C2D_MESSAGE";
    }
}
