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
import app.model.Format2;
import kotlin.collections.MapsKt;

/**
 * One OnCheckedChangeListener shared by two recycler holders; lambdaId picks the branch and holder
 * and owner must be the matching holder and its activity or fragment, or the casts throw.
 */
public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    // Selects which holder's check handler runs
    public final int lambdaId;
    public final RecyclerViewHolder holder;
    public final Object owner;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.lambdaId) {
            case 0:
                GoogleFontsActivity.ViewHolder viewHolder = (GoogleFontsActivity.ViewHolder) this.holder;
                GoogleFontsActivity googleFontsActivity = (GoogleFontsActivity) this.owner;
                Intrinsics.checkNotNullParameter(viewHolder, "this$0");
                Intrinsics.checkNotNullParameter(googleFontsActivity, "this$1");
                // Skips the change made when the check state is reverted in code
                if (viewHolder.binding) {
                    viewHolder.binding = false;
                    return;
                } else if (Recycler.DefaultImpls.isIdle(googleFontsActivity)) {
                    // Adding a font needs a powered-up user; removing does not.
                    if (!z || UsageKt.isPoweredUp()) {
                        ArrayList arrayList = googleFontsActivity.webFonts;
                        // A holder without a valid adapter position is ignored.
                        Integer n = viewHolder.getValidPosition();
                        if (n == null) {
                            return;
                        }
                        WebFont webFont = (WebFont) arrayList.get(n);
                        if (z) {
                            googleFontsActivity.setProgressVisible(true);
                            AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;
                            AnalyticsLogger.logEventWithFlags(analyticsLogger, "Add Google font", MapsKt.mapOf(new Pair<>("family", webFont.getFamily())), 12);
                            Fonts fonts = Fonts.instance;
                            BrandKitContext brandKitContext = googleFontsActivity.brandKitContext;
                            String g = webFont.getFamily();
                            Iterable iterable = webFont.getFiles().entrySet();
                            // Converts the font's files map into a list of key/value pairs for the
                            // brand kit upload.
                            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                            Iterator it2 = iterable.iterator();
                            while (it2.hasNext()) {
                                Map.Entry entry = (Map.Entry) it2.next();
                                arrayList2.add(new Pair(entry.getKey(), entry.getValue()));
                            }
                            Fonts.addFontFamilyToBrandKit(googleFontsActivity, brandKitContext, g, arrayList2, new GoogleFontsActivity$ViewHolder$1$2(googleFontsActivity, viewHolder, compoundButton));
                            return;
                        }
                        // Without cached brand kit fonts the uncheck is left as is and nothing is
                        // sent.
                        List<BrandKitFont> brandKitFonts = CacheKt.getBrandKitFonts(googleFontsActivity.brandKitContext);
                        if (brandKitFonts == null) {
                            return;
                        }
                        BrandKitFont brandKitFont = null;
                        Iterator<BrandKitFont> it3 = brandKitFonts.iterator();
                        while (true) {
                            if (!it3.hasNext()) {
                                break;
                            }
                            BrandKitFont next = it3.next();
                            // The brand kit entry is matched by family name; only the first match
                            // is removed.
                            if (Intrinsics.areEqual(next.family, webFont.getFamily())) {
                                brandKitFont = next;
                                break;
                            }
                        }
                        BrandKitFont brandKitFont2 = brandKitFont;
                        if (brandKitFont2 != null) {
                            googleFontsActivity.setProgressVisible(true);
                            AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;
                            AnalyticsLogger.logEvent(analyticsLogger, "Remove Google font", MapsKt.mapOf(new Pair<>("family", brandKitFont2.family)), 12);
                            Object client = FirestarterK.client;
                            String sb = BrandKitAssetType.FONT.buildEndpoint(googleFontsActivity.brandKitContext.isCompany()) + "/" + brandKitFont2.id;
                            new FirestarterK<>(googleFontsActivity, sb, null, EnvironmentConfig.getApiUrl(), false, false, MethodType.DELETE, false, false, false, false, null, new GoogleFontsActivity$ViewHolder$1$3(webFont, googleFontsActivity, brandKitFonts, brandKitFont2, viewHolder, compoundButton), 4020);
                            return;
                        }
                        // No matching brand kit font: the switch is reverted to checked and an
                        // indefinite snackbar reports the error.
                        viewHolder.binding = true;
                        compoundButton.setChecked(true);
                        ToolbarActivity.showSnackbarWithAction(googleFontsActivity, R.string.could_not_access_your_brand_kit, -2, ThemeUtils.getColor(R.color.error, googleFontsActivity), android.R.string.ok, 16);
                        return;
                    }
                    // Not powered up: the check is reverted and the upgrade screen shown.
                    viewHolder.binding = true;
                    compoundButton.setChecked(false);
                    UtilsKt.showUpgrade(googleFontsActivity, "Add Google font", false, false, 6);
                    return;
                } else {
                    return;
                }
            default:
                FormatOrder.FormatViewHolder formatViewHolder = (FormatOrder.FormatViewHolder) this.holder;
                FormatOrder formatOrder = (FormatOrder) this.owner;
                int i = FormatOrder.FormatViewHolder.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(formatViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(formatOrder, "this$1");
                // Only user-visible switches are handled, so changes while the view is hidden or
                // being bound are skipped.
                if (compoundButton != null && compoundButton.isShown()) {
                    Number n2 = formatViewHolder.getValidPosition();
                    if (n2 != null) {
                        FormatGroup formatGroup = (FormatGroup) formatOrder.formats.get(n2.intValue());
                        if (formatGroup != null) {
                            boolean isVisibleToUser = formatGroup.isVisibleToUser();
                            formatGroup.setMenuSectionEnabled(z);
                            // onCheckChange may refuse the new state; the group and switch are
                            // then set back to the returned value.
                            boolean onCheckChange = formatViewHolder.onCheckChange(z, formatGroup);
                            if (z != onCheckChange) {
                                if (formatGroup.isVisibleToUser() != onCheckChange) {
                                    formatGroup.setMenuSectionEnabled(onCheckChange);
                                }
                                compoundButton.setChecked(onCheckChange);
                            }
                            // Custom formats are not tracked
                            if (isVisibleToUser != onCheckChange && (formatGroup instanceof Format2 ? !((Format2) formatGroup).isCustom() : !Intrinsics.areEqual(formatGroup.getKey(), "CUSTOM_FORMATS"))) {
                                AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;
                                String event = (onCheckChange ? "Enabled" : "Disabled") + " format";
                                AnalyticsLogger.logEventWithFlags(analyticsLogger, event, MapsKt.mapOf(new Pair<>("id", formatGroup.getKey())), 12);
                            }
                            Activity activity = formatOrder.getActivity();
                            if (activity != null) {
                                // RESULT_OK tells the caller the format order changed.
                                activity.setResult(-1);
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

    public ToggleCheckedListener(RecyclerViewHolder holder, Object owner, int i) {
        this.lambdaId = i;
        this.holder = holder;
        this.owner = owner;
    }
}
