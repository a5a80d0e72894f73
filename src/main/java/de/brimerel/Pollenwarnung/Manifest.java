/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package de.brimerel.Pollenwarnung;

public final class Manifest { 
    public static final class permission { 
        /**
         * The package name followed by .permission.C2D_MESSAGE.
         */
        public static final String C2D_MESSAGE="de.brimerel.Pollenwarnung.permission.C2D_MESSAGE"; 
    } 
}
