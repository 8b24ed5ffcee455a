/*
 * Describes a screen entry whose create method builds a dialog fragment.
 */
package app.util;

import com.dorderio.core.fragment.DialogScreenFragment;

public interface ActionItem extends ScreenInfo {
    DialogScreenFragment create();
}
