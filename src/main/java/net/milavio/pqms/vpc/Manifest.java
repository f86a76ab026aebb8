/*
 * Exposes a permission name as a string constant, grouped under a nested class.
 */
package net.milavio.pqms.vpc;

public final class Manifest {
    public static final class permission {
        public static final String BIND_INPUT_METHOD="android.permission.BIND_INPUT_METHOD";
    }
}
