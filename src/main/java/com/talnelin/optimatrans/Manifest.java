/*
 * Holds the app's JPush message permission name as a constant.
 */
package com.talnelin.optimatrans;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.talnelin.optimatrans.permission.JPUSH_MESSAGE";
    }
}
