/*
 * Toggles one format group on a format setup page when its tile is tapped. It flips the page's
 * enabledFormats entry for the group's key, fades two overlay views to show the new state, then
 * logs an analytics event with the action and the key as "id".
 */
package app.setup;

import android.view.View;

import app.model.FormatGroup;
import app.billing2.AnalyticsLogger;
import app.picker.Helpers;
import com.dorderio.app.fragments.tour.FormatSetupPage;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class FormatToggleListener
        implements View.OnClickListener {
    public final FormatSetupPage page;

    public final FormatGroup format;

    public final View overlay;

    public final View overlaySelected;

    @Override
    public void onClick(View view) {
        FormatSetupPage formatSetupPage = this.page;
        FormatGroup formatGroup = this.format;
        Intrinsics.checkNotNullParameter(formatSetupPage, "this$0");
        Intrinsics.checkNotNullParameter(formatGroup, "$format");
        Intrinsics.checkNotNullParameter(overlay, "$vOverlay");
        Intrinsics.checkNotNullParameter(overlaySelected, "$vOverlaySelected");
        // A missing or false entry counts as disabled, so the first tap enables the format. For
        // example, an absent entry becomes true, and true becomes false.
        boolean enabled = !Intrinsics.areEqual(formatSetupPage.enabledFormats.get(formatGroup.getKey()), Boolean.TRUE);
        formatSetupPage.enabledFormats.put(formatGroup.getKey(), Boolean.valueOf(enabled));
        // When enabled, the dimming overlay goes to 0 and the selected overlay to 0.5. When
        // disabled, the dimming overlay goes to 0.9 and the selected overlay to 0.
        overlay.animate().alpha(enabled ? 0.0f : 0.9f);
        overlaySelected.animate().alpha(enabled ? 0.5f : 0.0f);
        AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;
        // The event name is built from the action word, "Enabled" or "Disabled", followed by the
        // fixed " format in setup" text.
        String message = Helpers.concat(new StringBuilder(), enabled ? "Enabled" : "Disabled", " format in setup");
        AnalyticsLogger.logEventWithFlags(analyticsLogger, message, MapsKt.mapOf(new Pair<>("id", formatGroup.getKey())), 12);
    }

    public FormatToggleListener(FormatSetupPage formatSetupPage, FormatGroup formatGroup, View overlay, View overlaySelected) {
        this.page = formatSetupPage;
        this.format = formatGroup;
        this.overlay = overlay;
        this.overlaySelected = overlaySelected;
    }
}
