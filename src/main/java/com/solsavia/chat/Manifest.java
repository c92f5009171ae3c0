package com.solsavia.chat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission string for cloud-to-device messages, built from the app package name.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.solsavia.chat.permission.C2D_MESSAGE";
    }
}
