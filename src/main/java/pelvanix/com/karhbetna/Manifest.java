/*
 * Declares string constants for two permission names: this package's C2D_MESSAGE and MAPS_RECEIVE.
 */
package pelvanix.com.karhbetna;

public final class Manifest {
    public static final class permission {
        public final static String C2D_MESSAGE = "pelvanix.com.karhbetna.permission.C2D_MESSAGE";
        public final static String MAPS_RECEIVE = "android.permission.MAPS_RECEIVE";
    }
}
