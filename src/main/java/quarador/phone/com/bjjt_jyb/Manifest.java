/*
 * Holds Android permission names as string constants that other code can reference by field name.
 */
package quarador.phone.com.bjjt_jyb;

public final class Manifest {

    public static final class permission {
        public static final String WRITE_SECURE_SETTINGS = "android.permission.WRITE_SECURE_SETTINGS";
        public static final String INSTALL_PACKAGES = "android.permission.INSTALL_PACKAGES";
    }
}
