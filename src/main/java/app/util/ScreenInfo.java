package app.util;

import com.dorderio.core.util.HelpersKt;

public interface ScreenInfo {
    int getIconRes();

    String getName();

    String getSubtitle();

    public static final class ScreenInfoDefaults {
        /**
         * The shown label is the name passed through toDisplayName, not the raw getName value.
         */
        public static String displayName(ScreenInfo screenInfo) {
            return HelpersKt.toDisplayName(screenInfo.getName());
        }
    }
}
