package app.util;

import com.dorderio.core.util.HelpersKt;

public interface ScreenInfo {
    /** No icon by default. */
    default int getIconRes() {
        return 0;
    }

    /** The enum constant name by default (the screens and dialogs are enums). */
    default String getName() {
        return toString();
    }

    /** No subtitle by default. */
    default String getSubtitle() {
        return null;
    }

    public static final class ScreenInfoDefaults {
        /**
         * The shown label is the name passed through toDisplayName, not the raw getName value.
         */
        public static String displayName(ScreenInfo screenInfo) {
            return HelpersKt.toDisplayName(screenInfo.getName());
        }
    }
}
