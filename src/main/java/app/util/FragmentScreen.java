/*
 * Describes a screen that can be opened by an intent or built as a fragment.
 */
package app.util;

import android.content.Intent;

import com.dorderio.core.fragment.ScreenFragment;

public interface FragmentScreen extends ScreenInfo {
    Intent createIntent();

    ScreenFragment create();
}
