/*
 * Re-exports two dimension resource ids from the generated R class under the same names, so
 * callers need not import R.
 */
package app.resource;

import com.dorderio.certificates.R;

/** The dimensions the core views read, by name. */
public final class DimenIds {
    private DimenIds() {
    }

    public static final int toolbar_elevation = R.dimen.toolbar_elevation;
    public static final int recreate_layout_manager_scroll_offset = R.dimen.recreate_layout_manager_scroll_offset;
}
