/*
 * Exposes one permission name as a string constant that other code can reference.
 */
package com.seltatro.nanchuan;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.seltatro.nanchuan.permission.JPUSH_MESSAGE";
    }
}
