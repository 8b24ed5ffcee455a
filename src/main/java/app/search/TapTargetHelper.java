/*
 * Builds tap targets for views from string resources and shows them as TapTargetView overlays on
 * an activity's decor view. A target with an id is skipped when preferences record it as shown, or
 * when ShownTargets says it is already on screen. Its id stays in ShownTargets while the overlay
 * is up, and user actions persist the shown status. The showTapTargetWithDefaults overloads pass a
 * bit mask to showTapTargetWithDefaults$default, which fills in color, dismissal flags and
 * callback before calling the full showTapTarget.
 */
package app.search;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import app.editor.PaginatedScrollLockFragment;
import app.util.Prefs;
import app.util.ThemeUtils;
import app.ui.tour.TapTargetBase;
import app.ui.tour.ViewTapTarget;

import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.base.Config;
import com.dorderio.core.util.TapTargetAction;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import androidx.core.graphics.ColorUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TapTargetHelper {
    /**
     * With largeTarget, the radius is the smaller side of the view run through ThemeUtils.pxToDp,
     * halved, minus 4; a converted size of 100 gives 46.
     */
    public static final ViewTapTarget createShowcaseTarget(View view, String title, CharSequence description, boolean largeTarget) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(title, "title");
        ViewTapTarget target = new ViewTapTarget(view, title, description);
        if (largeTarget) {
            target.targetRadius = (ThemeUtils.pxToDp(Math.min(view.getWidth(), view.getHeight())) / 2) - 4;
        }
        return target;
    }

    /**
     * The title, and the description when its id is not 0, are resolved through
     * ThemeUtils.getString; a description id of 0 leaves the description null.
     */
    public static ViewTapTarget createShowcaseTargetFromRes(View view, int titleRes, int descriptionRes, int flags) {
        boolean largeTarget = false;
        // Bit 2 of the flags drops the description; largeTarget is always false here.
        if ((flags & 2) != 0) {
            descriptionRes = 0;
        }
        Intrinsics.checkNotNullParameter(view, "<this>");
        String title = ThemeUtils.getString(titleRes);
        CharSequence description = null;
        if (descriptionRes != 0) {
            description = ThemeUtils.getString(descriptionRes);
        }
        return createShowcaseTarget(view, title, description, largeTarget);
    }

    /** A target titled [titleRes] without a description. */
    public static ViewTapTarget createShowcaseTargetFromRes(View view, @StringRes int titleRes) {
        return createShowcaseTargetFromRes(view, titleRes, 0, 2);
    }

    /**
     * Keeps the description, since flag bit 2 is clear.
     */
    public static ViewTapTarget createShowcaseTargetFromRes(View view, @StringRes int titleRes, @StringRes int descriptionRes) {
        return createShowcaseTargetFromRes(view, titleRes, descriptionRes, 0);
    }

    /**
     * Same as the three-argument createShowcaseTargetFromRes.
     */
    public static ViewTapTarget createTapTarget(View view, @StringRes int titleRes, @StringRes int descriptionRes) {
        return createShowcaseTargetFromRes(view, titleRes, descriptionRes);
    }

    /** Whether the target with this id was already shown (and so is not shown again). */
    public static boolean wasShownStatus(@StringRes int titleRes) {
        return !isNotShown(titleRes);
    }

    /**
     * Stores −1 under "status_" plus the resolved title text plus Config's showcase prefs
     * modifier, in the material_showcaseview_prefs file; isNotShown reads the same key.
     */
    public static final void markShownStatus(@StringRes int titleRes) {
        Prefs.putInt(Prefs.getPreferences("material_showcaseview_prefs"), "status_" + ThemeUtils.getString(titleRes) + Config.INSTANCE.getShowcasePrefsModifier().invoke(), -1);
    }

    /**
     * Any stored value other than −1 counts as not shown. The key uses the title's resolved text,
     * not its id, so two resources with identical text share one status.
     */
    public static final boolean isNotShown(@StringRes int titleRes) {
        SharedPreferences prefs = Prefs.getPreferences("material_showcaseview_prefs");
        StringBuilder key = new StringBuilder();
        key.append("status_");
        key.append(ThemeUtils.getString(titleRes));
        key.append(Config.INSTANCE.getShowcasePrefsModifier().invoke());
        return Prefs.getInt(prefs, key.toString()) != -1;
    }

    /**
     * Returns the overlay, or null when the activity is not running, when id is recorded as shown,
     * or when a target with that id is on screen. A null id skips both checks, so such a target
     * can be shown any number of times and is never marked. With color 0, the library's circle
     * color is kept and the text colors are chosen as for a non-dark color.
     */
    public static final TapTargetView showTapTarget(ToolbarActivity toolbarActivity, TapTargetBase tapTarget, @StringRes Integer id, @ColorInt int color, boolean dismissOnClick, boolean dismissOnLongClick, boolean dismissOnOuterCircleClick, Function1<? super TapTargetAction, Unit> onAction) {
        Intrinsics.checkNotNullParameter(toolbarActivity, "<this>");
        if (toolbarActivity.isRunning()) {
            // alreadyShown covers only the persisted status; the on-screen check goes through
            // ShownTargets next.
            boolean alreadyShown = id != null && !isNotShown(id.intValue());
            // the concurrent set rejects null, so targets without an id are not tracked
            if (!alreadyShown && (id == null || !ShownTargets.shownIds.contains(id))) {
                if (id != null) {
                    // The id is added before the view is built, so a second call made before
                    // dismissal already sees it on screen.
                    ShownTargets.shownIds.add(id);
                }
                // The library's target is built from the app's description of it
                TapTarget target = toLibraryTarget(tapTarget);
                if (color != 0) {
                    // Forces full alpha into the circle color, while the circle alpha takes the
                    // alpha the caller passed.
                    target.outerCircleColorInt(color | ((int) 4278190080L));
                    // The circle alpha is the top byte of color divided by 255, so a color with
                    // alpha 204 gives 0.8.
                    float alpha = ((color >> 24) & 255) / 255.0f;
                    if (!(alpha >= 0.0f && alpha <= 1.0f)) {
                        throw new IllegalArgumentException("Given an invalid alpha value: " + alpha);
                    }
                    target.outerCircleAlpha(alpha);
                }
                // Inverse text colors are used when the circle's darkness matches the theme's
                // darkness, and the normal pair when they differ; defaultInt, which depends on
                // isDarkColor, is passed as the fallback.
                boolean isDarkColor = color != 0 && ThemeUtils.isDarkColor(color);
                boolean isDarkMode = ThemeUtils.isDarkMode(toolbarActivity);
                int defaultInt = isDarkColor ? -16777216 : -1;
                target.titleTextColorInt(ThemeUtils.getThemeColor(toolbarActivity, isDarkColor && isDarkMode || (!isDarkColor && !isDarkMode) ? android.R.attr.textColorPrimaryInverse : android.R.attr.textColorPrimary, defaultInt));
                // The description color is made opaque first, so descriptionTextAlpha alone sets
                // its transparency.
                target.descriptionTextColorInt(ThemeUtils.getThemeColor(toolbarActivity, isDarkColor && isDarkMode || (!isDarkColor && !isDarkMode) ? android.R.attr.textColorSecondaryInverse : android.R.attr.textColorSecondary, defaultInt) | ((int) 4278190080L));
                target.descriptionTextAlpha(0.9f);
                target.transparentTarget(true);
                target.drawShadow(true);
                // Each handler reports its action to onAction when one is set. Target click, long
                // click and outer-circle click dismiss and mark the id shown only when their flag
                // is set, while cancel always does both. Only onTargetDismissed frees the id in
                // ShownTargets, so the same target can appear again in this process unless it was
                // marked.
                TapTargetView.Listener listener = new TapTargetView.Listener() {
                    @Override
                    public final void onTargetClick(TapTargetView tapTargetView) {
                        if (dismissOnClick) {
                            if (tapTargetView != null) {
                                tapTargetView.dismiss(true);
                            }
                            if (id != null) {
                                TapTargetHelper.markShownStatus(id.intValue());
                            }
                        }
                        Function1<? super TapTargetAction, Unit> callback = onAction;
                        if (callback != null) {
                            callback.invoke(TapTargetAction.CLICK);
                        }
                    }

                    @Override
                    public final void onTargetLongClick(TapTargetView tapTargetView) {
                        if (dismissOnLongClick) {
                            if (tapTargetView != null) {
                                tapTargetView.dismiss(true);
                            }
                            if (id != null) {
                                TapTargetHelper.markShownStatus(id.intValue());
                            }
                        }
                        Function1<? super TapTargetAction, Unit> callback = onAction;
                        if (callback != null) {
                            callback.invoke(TapTargetAction.LONG_CLICK);
                        }
                    }

                    @Override
                    public final void onOuterCircleClick(TapTargetView tapTargetView) {
                        if (dismissOnOuterCircleClick) {
                            if (tapTargetView != null) {
                                tapTargetView.dismiss(false);
                            }
                            if (id != null) {
                                TapTargetHelper.markShownStatus(id.intValue());
                            }
                        }
                        Function1<? super TapTargetAction, Unit> callback = onAction;
                        if (callback != null) {
                            callback.invoke(TapTargetAction.OUTER_CIRCLE_CLICK);
                        }
                    }

                    @Override
                    public final void onTargetCancel(TapTargetView tapTargetView) {
                        if (tapTargetView != null) {
                            tapTargetView.dismiss(false);
                        }
                        if (id != null) {
                            TapTargetHelper.markShownStatus(id.intValue());
                        }
                        Function1<? super TapTargetAction, Unit> callback = onAction;
                        if (callback != null) {
                            callback.invoke(TapTargetAction.CANCEL);
                        }
                    }

                    @Override
                    public final void onTargetDismissed(TapTargetView tapTargetView, boolean userInitiated) {
                        if (id != null) {
                            ShownTargets.shownIds.remove(id);
                        }
                        Function1<? super TapTargetAction, Unit> callback = onAction;
                        if (callback != null) {
                            callback.invoke(TapTargetAction.DISMISSED);
                        }
                    }
                };
                // The overlay is added to the decor view at full width and height, so it covers
                // the whole window, and the content view is handed to TapTargetView alongside it.
                ViewGroup decorView = (ViewGroup) toolbarActivity.getWindow().getDecorView();
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ViewGroup content = (ViewGroup) decorView.findViewById(android.R.id.content);
                TapTargetView tapTargetView = new TapTargetView(toolbarActivity, decorView, content, target, listener);
                decorView.addView(tapTargetView, layoutParams);
                return tapTargetView;
            }
        }
        return null;
    }

    // A view target follows its view; any other target its bounds
    private static TapTarget toLibraryTarget(TapTargetBase tapTarget) {
        TapTarget target = tapTarget instanceof ViewTapTarget
                ? TapTarget.forView(((ViewTapTarget) tapTarget).view, tapTarget.title, tapTarget.description)
                : TapTarget.forBounds(tapTarget.bounds, tapTarget.title, tapTarget.description);
        // Radius, cancelable and tint are copied from the app target for both kinds of target.
        return target.targetRadius(tapTarget.targetRadius)
                .cancelable(tapTarget.cancelable)
                .tintTarget(tapTarget.tintTarget);
    }

    public static TapTargetView showTapTargetWithDefaults$default(ToolbarActivity activity, TapTargetBase tapTarget, Integer id, boolean dismissOnLongClick, Function1 callback, int mask) {
        // Bits of mask choose defaults: 2 drops the id, 4 computes a theme color, 8 sets dismiss
        // on click, 16 clears long-click dismissal, 32 disables outer-circle dismissal, 64 drops
        // the callback.
        Integer effectiveId = (mask & 2) != 0 ? null : id;
        int color;
        // Bit 4 takes Config.getCounter() as a theme color attribute when it is non-zero, with
        // ThemeUtils.getColor(0, …) as the fallback, and otherwise uses that color directly; in
        // both cases the alpha is set to 204 of 255.
        if ((mask & 4) != 0) {
            int colorAttr = Config.INSTANCE.getCounter();
            color = ColorUtils.setAlphaComponent(colorAttr != 0 ? ThemeUtils.getThemeColor(activity, colorAttr, ThemeUtils.getColor(0, activity)) : ThemeUtils.getColor(0, activity), 204);
        } else {
            color = 0;
        }
        // Dismissal on click is on only when bit 8 is set, since there is no dismissOnClick
        // argument; outer-circle dismissal is on unless bit 32 is set.
        return showTapTarget(activity, tapTarget, effectiveId, color, (mask & 8) != 0,
                (mask & 16) != 0 ? false : dismissOnLongClick, (mask & 32) == 0,
                (mask & 64) != 0 ? null : callback);
    }

    // The default theme color, dismissal on click and marking as shown; [dismissOnLongClick]
    // also dismisses on a long click.
    public static TapTargetView showTapTargetWithDefaults(ToolbarActivity activity, TapTargetBase target, @StringRes Integer id) {
        // Bits 16, 32 and 64 turn off long-click dismissal, outer-circle dismissal and the
        // callback, so the false passed for dismissOnLongClick is overridden anyway.
        return showTapTargetWithDefaults$default(activity, target, id, false, null, 4 | 8 | 16 | 32 | 64);
    }

    public static TapTargetView showTapTargetWithDefaults(ToolbarActivity activity, TapTargetBase target, @StringRes Integer id, Function1<? super TapTargetAction, Unit> callback) {
        // Like the three-argument form, but bit 64 is clear, so callback receives the actions.
        return showTapTargetWithDefaults$default(activity, target, id, false, callback, 4 | 8 | 16 | 32);
    }

    public static TapTargetView showTapTargetWithDefaults(ToolbarActivity activity, TapTargetBase target, @StringRes Integer id, boolean dismissOnLongClick) {
        // Bit 16 is clear, so dismissOnLongClick passes through; there is no callback.
        return showTapTargetWithDefaults$default(activity, target, id, dismissOnLongClick, null, 4 | 8 | 32 | 64);
    }

    public static TapTargetView showTapTargetWithDefaults(ToolbarActivity activity, TapTargetBase target, @StringRes Integer id, boolean dismissOnLongClick, Function1<? super TapTargetAction, Unit> callback) {
        // Only bits 4, 8 and 32 are set, so both dismissOnLongClick and callback pass through.
        return showTapTargetWithDefaults$default(activity, target, id, dismissOnLongClick, callback, 4 | 8 | 32);
    }

    /**
     * Forwards to the five-argument showTapTargetWithDefaults, so the themed color and click
     * dismissal apply.
     */
    public static TapTargetView showTapTarget(ToolbarActivity activity, TapTargetBase target, @StringRes Integer id, boolean dismissOnLongClick, Function1<? super TapTargetAction, Unit> callback) {
        return showTapTargetWithDefaults(activity, target, id, dismissOnLongClick, callback);
    }

    /**
     * Shows a view target from a fragment with all three dismissal flags on and no callback. The
     * color follows the bit-4 default but falls back to ThemeUtils.getFragmentColor. Nothing is
     * shown when FragmentUtils finds no ToolbarActivity.
     */
    public static void showTapTargetForFragment(PaginatedScrollLockFragment fragment, ViewTapTarget tapTarget, Integer tapTargetId) {
        int color = ColorUtils.setAlphaComponent(Config.INSTANCE.getCounter() != 0 ? ThemeUtils.getThemeColor(fragment.getActivity(), Config.INSTANCE.getCounter(), ThemeUtils.getFragmentColor(fragment, 0)) : ThemeUtils.getFragmentColor(fragment, 0), 204);
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        ToolbarActivity activity = FragmentUtils.getToolbarActivity(fragment);
        if (activity != null) {
            showTapTarget(activity, tapTarget, tapTargetId, color, true, true, true, null);
        }
    }
}
