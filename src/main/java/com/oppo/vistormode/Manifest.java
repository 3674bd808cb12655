/*
 * Holds this app's read and write permission names as constants for use in code.
 */
package com.oppo.vistormode;

public final class Manifest {

    public static final class permission {
        public static final String READ = "com.coloros.vistormode.permission.READ";
        public static final String WRITE = "com.coloros.vistormode.permission.WRITE";
    }
}
