/*
 * Describes a navigation drawer entry that adds its own menu item to a NavigationView, names its
 * icon, order, screen and intent, and reacts when selected.
 */
package app.util;

import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

public interface NavigationItem extends ScreenInfo {

    static int defaultOrder() {
        return 0;
    }

    MenuItem createMenuItem(NavigationView navigationView);

    Intent createIntent();

    int getMenuIconRes();

    int getOrder();

    FragmentScreen getScreen();

    boolean isEnabled();

    void onSelected();

    /**
     * Zero, taken from defaultOrder when the interface is initialized.
     */
    int DEFAULT_ORDER = defaultOrder();
}
