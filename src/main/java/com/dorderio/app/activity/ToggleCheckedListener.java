/*
 * Handles switch toggles for two recycler rows, chosen by the id fixed at construction: case 0 is
 * a font row in GoogleFontsActivity and every other id is a format row in FormatOrder. For a
 * format row, the change is written to the format group and then handed to the holder. The holder
 * may refuse it, in which case the group and the switch are set back to the accepted state. A real
 * change of a non-custom format is logged, and the activity result is marked OK.
 */
package com.dorderio.app.activity;

import android.app.Activity;
import android.widget.CompoundButton;

import com.dorderio.app.fragments.create.FormatOrder;
import com.dorderio.app.fragments.library.BrandKitAssetType;
import com.dorderio.app.fragments.library.BrandKitContext;
import com.dorderio.app.model.BrandKitFont;
import com.dorderio.app.model.CacheKt;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.app.utilities.Fonts;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.base.recycler.RecyclerViewHolder;

import app.billing2.AnalyticsLogger;

import app.util.ThemeUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;


import app.resources.EnvironmentConfig;

import kotlin.collections.CollectionsKt;

import app.model.FormatGroup;
import app.model.WebFont;
import app.model.DesignFormat;
import kotlin.collections.MapsKt;

public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    // Selects which holder's check handler runs
    public final int lambdaId;
    /**
     * Cast to the row holder type matching lambdaId; owner is cast to that holder's enclosing
     * activity or fragment.
     */
    public final RecyclerViewHolder holder;
    public final Object owner;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.lambdaId) {
            case 0:
                GoogleFontsActivity.ViewHolder viewHolder = (GoogleFontsActivity.ViewHolder) this.holder;
                GoogleFontsActivity googleFontsActivity = (GoogleFontsActivity) this.owner;
                Intrinsics.checkNotNullParameter(viewHolder, "this$0");
                Intrinsics.checkNotNullParameter(googleFontsActivity, "this$1");
                // The holder's own switch handling: adds the family to the brand kit (Pro users
                // only) or removes it.
                viewHolder.onEnabledChanged(compoundButton, isChecked);
                return;
            default:
                FormatOrder.FormatViewHolder formatViewHolder = (FormatOrder.FormatViewHolder) this.holder;
                FormatOrder formatOrder = (FormatOrder) this.owner;
                Intrinsics.checkNotNullParameter(formatViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(formatOrder, "this$1");
                // Changes reported while the button or any ancestor is not visible are ignored.
                if (compoundButton != null && compoundButton.isShown()) {
                    // A null position means the row has no usable adapter position, so the change
                    // is dropped.
                    Number position = formatViewHolder.getValidPosition();
                    if (position != null) {
                        FormatGroup formatGroup = formatOrder.formats.get(position.intValue());
                        if (formatGroup != null) {
                            // Captures the state before the change so the analytics check below
                            // fires only on an actual change.
                            boolean isVisibleToUser = formatGroup.isVisibleToUser();
                            formatGroup.setMenuSectionEnabled(isChecked);
                            // The group is updated first, then the holder returns the state it
                            // accepts. Example: switching on a format the holder refuses returns
                            // false, so the group is disabled again and the switch unchecked.
                            boolean acceptedState = formatViewHolder.onCheckChange(isChecked, formatGroup);
                            if (isChecked != acceptedState) {
                                if (formatGroup.isVisibleToUser() != acceptedState) {
                                    formatGroup.setMenuSectionEnabled(acceptedState);
                                }
                                compoundButton.setChecked(acceptedState);
                            }
                            // Custom formats are not tracked
                            if (isVisibleToUser != acceptedState && (formatGroup instanceof DesignFormat ? !((DesignFormat) formatGroup).isCustom() : !Intrinsics.areEqual(formatGroup.getKey(), "CUSTOM_FORMATS"))) {
                                AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;
                                // Produces "Enabled format" or "Disabled format", sent with the
                                // group key under "id".
                                String event = (acceptedState ? "Enabled" : "Disabled") + " format";
                                AnalyticsLogger.logEventWithFlags(analyticsLogger, event, MapsKt.mapOf(new Pair<>("id", formatGroup.getKey())), 12);
                            }
                            Activity activity = formatOrder.getActivity();
                            if (activity != null) {
                                // The result is set after every handled toggle, including refused
                                // ones that changed nothing.
                                activity.setResult(Activity.RESULT_OK);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * The holder and owner must match the types that lambdaId selects, since onCheckedChanged
     * casts them unchecked.
     */
    public ToggleCheckedListener(RecyclerViewHolder holder, Object owner, int lambdaId) {
        this.lambdaId = lambdaId;
        this.holder = holder;
        this.owner = owner;
    }
}
