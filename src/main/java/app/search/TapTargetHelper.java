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
    public static final ViewTapTarget createShowcaseTarget(View this_createShowcaseTarget, String title, CharSequence description, boolean largeTarget) {
        Intrinsics.checkNotNullParameter(this_createShowcaseTarget, "<this>");
        Intrinsics.checkNotNullParameter(title, "title");
        ViewTapTarget eVar = new ViewTapTarget(this_createShowcaseTarget, title, description);
        if (largeTarget) {
            // A large target uses half the smaller side in dp minus 4 as its radius.
            eVar.targetRadius = (ThemeUtils.pxToDp(Math.min(this_createShowcaseTarget.getWidth(), this_createShowcaseTarget.getHeight())) / 2) - 4;
        }
        return eVar;
    }

    public static ViewTapTarget createShowcaseTargetFromRes(View this_createShowcaseTargetFromRes, int titleRes, int descriptionRes, int largeTarget) {
        boolean largeTarget2 = false;
        // Bit 2 of the flags drops the description; largeTarget2 is always false here.
        if ((largeTarget & 2) != 0) {
            descriptionRes = 0;
        }
        Intrinsics.checkNotNullParameter(this_createShowcaseTargetFromRes, "<this>");
        String string = ThemeUtils.getString(titleRes);
        CharSequence charSequence = null;
        if (descriptionRes != 0) {
            charSequence = ThemeUtils.getString(descriptionRes);
        }
        return createShowcaseTarget(this_createShowcaseTargetFromRes, string, charSequence, largeTarget2);
    }

    /** A target titled [titleRes] without a description. */
    public static ViewTapTarget createShowcaseTargetFromRes(View view, @StringRes int titleRes) {
        return createShowcaseTargetFromRes(view, titleRes, 0, 2);
    }

    public static ViewTapTarget createShowcaseTargetFromRes(View view, @StringRes int titleRes, @StringRes int descriptionRes) {
        return createShowcaseTargetFromRes(view, titleRes, descriptionRes, 0);
    }

    public static ViewTapTarget createTapTarget(View view, @StringRes int titleRes, @StringRes int descriptionRes) {
        return createShowcaseTargetFromRes(view, titleRes, descriptionRes);
    }

    /** Whether the target with this id was already shown (and so is not shown again). */
    public static boolean wasShownStatus(@StringRes int mode) {
        return !isNotShown(mode);
    }

    public static final void markShownStatus(@StringRes int mode) {
        Prefs.putInt(Prefs.getPreferences("material_showcaseview_prefs"), "status_" + ThemeUtils.getString(mode) + Config.INSTANCE.getShowcasePrefsModifier().invoke(), -1);
    }

    public static final boolean isNotShown(@StringRes int mode) {
        SharedPreferences prefs = Prefs.getPreferences("material_showcaseview_prefs");
        StringBuilder key = new StringBuilder();
        key.append("status_");
        key.append(ThemeUtils.getString(mode));
        key.append(Config.INSTANCE.getShowcasePrefsModifier().invoke());
        // Stored status -1 marks a target as shown; the key joins the title text with the provider
        // suffix.
        return Prefs.getInt(prefs, key.toString()) != -1;
    }

    public static final TapTargetView showTapTarget(ToolbarActivity toolbarActivity, TapTargetBase taskData, @StringRes Integer text, @ColorInt int remoteConfiguration, boolean createPrefsLoader, boolean this_with, boolean adType, Function1<? super TapTargetAction, Unit> isDefaultEnabled) {
        Intrinsics.checkNotNullParameter(toolbarActivity, "<this>");
        // Nothing is shown while the activity is not resumed, and null is returned.
        if (toolbarActivity.isRunning()) {
            boolean alreadyShown = text != null && !isNotShown(text.intValue());
            // the concurrent set rejects null, so targets without an id are not tracked
            if (!alreadyShown && (text == null || !ShownTargets.shownIds.contains(text))) {
                if (text != null) {
                    ShownTargets.shownIds.add(text);
                }
                // The library's target is built from the app's description of it
                TapTarget target = toLibraryTarget(taskData);
                if (remoteConfiguration != 0) {
                    // Forces full alpha into the circle color, while the circle alpha takes the
                    // alpha the caller passed.
                    target.outerCircleColorInt(remoteConfiguration | ((int) 4278190080L));
                    float f10 = ((remoteConfiguration >> 24) & 255) / 255.0f;
                    if (!(f10 >= 0.0f && f10 <= 1.0f)) {
                        throw new IllegalArgumentException("Given an invalid alpha value: " + f10);
                    }
                    target.outerCircleAlpha(f10);
                }
                boolean isDarkColor = remoteConfiguration != 0 && ThemeUtils.isDarkColor(remoteConfiguration);
                boolean isDarkMode = ThemeUtils.isDarkMode(toolbarActivity);
                int defaultInt = isDarkColor ? -16777216 : -1;
                // Text colors use the inverse theme colors when the target color and dark mode
                // agree, so text contrasts with the circle.
                target.titleTextColorInt(ThemeUtils.getThemeColor(toolbarActivity, isDarkColor && isDarkMode || (!isDarkColor && !isDarkMode) ? android.R.attr.textColorPrimaryInverse : android.R.attr.textColorPrimary, defaultInt));
                target.descriptionTextColorInt(ThemeUtils.getThemeColor(toolbarActivity, isDarkColor && isDarkMode || (!isDarkColor && !isDarkMode) ? android.R.attr.textColorSecondaryInverse : android.R.attr.textColorSecondary, defaultInt) | ((int) 4278190080L));
                target.descriptionTextAlpha(0.9f);
                target.transparentTarget(true);
                target.drawShadow(true);
                TapTargetView.Listener listener = new TapTargetView.Listener() {
                    @Override
                    public final void onTargetClick(TapTargetView tapTargetView) {
                        if (createPrefsLoader) {
                            if (tapTargetView != null) {
                                tapTargetView.dismiss(true);
                            }
                            if (text != null) {
                                TapTargetHelper.markShownStatus(text.intValue());
                            }
                        }
                        Function1<? super TapTargetAction, Unit> callback = isDefaultEnabled;
                        if (callback != null) {
                            callback.invoke(TapTargetAction.CLICK);
                        }
                    }

                    @Override
                    public final void onTargetLongClick(TapTargetView tapTargetView) {
                        if (this_with) {
                            if (tapTargetView != null) {
                                tapTargetView.dismiss(true);
                            }
                            if (text != null) {
                                TapTargetHelper.markShownStatus(text.intValue());
                            }
                        }
                        Function1<? super TapTargetAction, Unit> callback = isDefaultEnabled;
                        if (callback != null) {
                            callback.invoke(TapTargetAction.LONG_CLICK);
                        }
                    }

                    @Override
                    public final void onOuterCircleClick(TapTargetView tapTargetView) {
                        if (adType) {
                            if (tapTargetView != null) {
                                tapTargetView.dismiss(false);
                            }
                            if (text != null) {
                                TapTargetHelper.markShownStatus(text.intValue());
                            }
                        }
                        Function1<? super TapTargetAction, Unit> callback = isDefaultEnabled;
                        if (callback != null) {
                            callback.invoke(TapTargetAction.OUTER_CIRCLE_CLICK);
                        }
                    }

                    @Override
                    public final void onTargetCancel(TapTargetView tapTargetView) {
                        if (tapTargetView != null) {
                            tapTargetView.dismiss(false);
                        }
                        if (text != null) {
                            TapTargetHelper.markShownStatus(text.intValue());
                        }
                        Function1<? super TapTargetAction, Unit> callback = isDefaultEnabled;
                        if (callback != null) {
                            callback.invoke(TapTargetAction.CANCEL);
                        }
                    }

                    @Override
                    public final void onTargetDismissed(TapTargetView tapTargetView, boolean userInitiated) {
                        if (text != null) {
                            // Dismissal frees the id so the same target can show again unless its
                            // status was already marked.
                            ShownTargets.shownIds.remove(text);
                        }
                        Function1<? super TapTargetAction, Unit> callback = isDefaultEnabled;
                        if (callback != null) {
                            callback.invoke(TapTargetAction.DISMISSED);
                        }
                    }
                };
                ViewGroup viewGroup = (ViewGroup) toolbarActivity.getWindow().getDecorView();
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ViewGroup viewGroup2 = (ViewGroup) viewGroup.findViewById(android.R.id.content);
                TapTargetView tapTargetView = new TapTargetView(toolbarActivity, viewGroup, viewGroup2, target, listener);
                viewGroup.addView(tapTargetView, layoutParams);
                return tapTargetView;
            }
        }
        return null;
    }

    // A view target follows its view; any other target its bounds
    private static TapTarget toLibraryTarget(TapTargetBase taskData) {
        TapTarget target = taskData instanceof ViewTapTarget
                ? TapTarget.forView(((ViewTapTarget) taskData).view, taskData.title, taskData.description)
                : TapTarget.forBounds(taskData.bounds, taskData.title, taskData.description);
        return target.targetRadius(taskData.targetRadius)
                .cancelable(taskData.cancelable)
                .tintTarget(taskData.tintTarget);
    }

    public static TapTargetView showTapTargetWithDefaults$default(ToolbarActivity this_showTapTargetWithDefaults, TapTargetBase taskData, Integer num, boolean this_with, Function1 createPrefsLoader, int adType) {
        // Bits of adType choose defaults: 2 drops the id, 4 computes a theme color, 8 sets dismiss
        // on click, 16 clears long-click dismissal, 32 disables outer-circle dismissal, 64 drops
        // the callback.
        Integer prefsTask = (adType & 2) != 0 ? null : num;
        int t;
        if ((adType & 4) != 0) {
            int counter = Config.INSTANCE.getCounter();
            t = ColorUtils.setAlphaComponent(counter != 0 ? ThemeUtils.getThemeColor(this_showTapTargetWithDefaults, counter, ThemeUtils.getColor(0, this_showTapTargetWithDefaults)) : ThemeUtils.getColor(0, this_showTapTargetWithDefaults), 204);
        } else {
            t = 0;
        }
        return showTapTarget(this_showTapTargetWithDefaults, taskData, prefsTask, t, (adType & 8) != 0,
                (adType & 16) != 0 ? false : this_with, (adType & 32) == 0,
                (adType & 64) != 0 ? null : createPrefsLoader);
    }

    // The default theme color, dismissal on click and marking as shown; [dismissOnLongClick]
    // also dismisses on a long click.
    public static TapTargetView showTapTargetWithDefaults(ToolbarActivity activity, TapTargetBase target, @StringRes Integer id) {
        return showTapTargetWithDefaults$default(activity, target, id, false, null, 4 | 8 | 16 | 32 | 64);
    }

    public static TapTargetView showTapTargetWithDefaults(ToolbarActivity activity, TapTargetBase target, @StringRes Integer id, Function1<? super TapTargetAction, Unit> callback) {
        return showTapTargetWithDefaults$default(activity, target, id, false, callback, 4 | 8 | 16 | 32);
    }

    public static TapTargetView showTapTargetWithDefaults(ToolbarActivity activity, TapTargetBase target, @StringRes Integer id, boolean dismissOnLongClick) {
        return showTapTargetWithDefaults$default(activity, target, id, dismissOnLongClick, null, 4 | 8 | 32 | 64);
    }

    public static TapTargetView showTapTargetWithDefaults(ToolbarActivity activity, TapTargetBase target, @StringRes Integer id, boolean dismissOnLongClick, Function1<? super TapTargetAction, Unit> callback) {
        return showTapTargetWithDefaults$default(activity, target, id, dismissOnLongClick, callback, 4 | 8 | 32);
    }

    public static TapTargetView showTapTarget(ToolbarActivity activity, TapTargetBase target, @StringRes Integer id, boolean dismissOnLongClick, Function1<? super TapTargetAction, Unit> callback) {
        return showTapTargetWithDefaults(activity, target, id, dismissOnLongClick, callback);
    }

    public static void showTapTargetForFragment(PaginatedScrollLockFragment this_showTapTargetForFragment, ViewTapTarget taskData, Integer tapTargetId) {
        int remoteConfiguration = ColorUtils.setAlphaComponent(Config.INSTANCE.getCounter() != 0 ? ThemeUtils.getThemeColor(this_showTapTargetForFragment.getActivity(), Config.INSTANCE.getCounter(), ThemeUtils.getFragmentColor(this_showTapTargetForFragment, 0)) : ThemeUtils.getFragmentColor(this_showTapTargetForFragment, 0), 204);
        Intrinsics.checkNotNullParameter(this_showTapTargetForFragment, "<this>");
        ToolbarActivity activity = FragmentUtils.getToolbarActivity(this_showTapTargetForFragment);
        if (activity != null) {
            showTapTarget(activity, taskData, tapTargetId, remoteConfiguration, true, true, true, null);
        }
    }
}
