/*
 * Holds one custom permission name as a string constant for code to reference.
 */
package com.dalnovio.lineapp11;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalnovio.lineapp11.permission.C2D_MESSAGE";
    }
}
