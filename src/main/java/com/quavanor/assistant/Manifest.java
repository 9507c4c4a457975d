/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.quavanor.assistant;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.quavanor.assistant.permission.JPUSH_MESSAGE";
    }
}
