package app.resource;

import com.dorderio.certificates.R;

/** The boolean resources that describe the device class, by name. */
public final class BooleanRes {
    /**
     * Holds constants only and is never instantiated.
     */
    private BooleanRes() {
    }

    /**
     * Read from resources, so each value follows the device's resource qualifiers.
     */
    public static final int is_tablet = R.bool.is_tablet;
    public static final int is_large_tablet = R.bool.is_large_tablet;
    public static final int force_portrait_on_phone = R.bool.force_portrait_on_phone;
}
