/*
 * Holds the permission name string declared for this app's manifest.
 */
package net.meldarix.app.shop;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE ="null.permission.JPUSH_MESSAGE";
    }
}
