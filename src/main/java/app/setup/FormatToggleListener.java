package app.setup;

import android.view.View;

import app.model.FormatGroup;
import app.billing2.AnalyticsLogger;
import app.picker.Helpers;
import com.dorderio.app.fragments.tour.FormatSetupPage;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Flips the enabled flag of one format group, animates its overlays and logs the change.
 */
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
        View view2 = this.overlay;
        View view3 = this.overlaySelected;
        Intrinsics.checkNotNullParameter(formatSetupPage, "this$0");
        Intrinsics.checkNotNullParameter(formatGroup, "$format");
        Intrinsics.checkNotNullParameter(view2, "$vOverlay");
        Intrinsics.checkNotNullParameter(view3, "$vOverlaySelected");
        // A missing entry counts as disabled, so the first tap enables the format.
        boolean z = !Intrinsics.areEqual(formatSetupPage.enabledFormats.get(formatGroup.getKey()), Boolean.TRUE);
        formatSetupPage.enabledFormats.put(formatGroup.getKey(), Boolean.valueOf(z));
        // Enabled formats lose the dark overlay and show the selection overlay at half alpha;
        // disabled ones show the dark overlay at 0.9.
        view2.animate().alpha(z ? 0.0f : 0.9f);
        view3.animate().alpha(z ? 0.5f : 0.0f);
        AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;
        String message = Helpers.concat(new StringBuilder(), z ? "Enabled" : "Disabled", " format in setup");
        AnalyticsLogger.logEventWithFlags(analyticsLogger, message, MapsKt.mapOf(new Pair<>("id", formatGroup.getKey())), 12);
    }

    public FormatToggleListener(FormatSetupPage formatSetupPage, FormatGroup formatGroup, View view, View view2) {
        this.page = formatSetupPage;
        this.format = formatGroup;
        this.overlay = view;
        this.overlaySelected = view2;
    }
}
