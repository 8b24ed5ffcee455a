/*
 * Handles the viewer screen's buttons. Type 0 runs the main action: it uses the project, login
 * state, launch extras, template restriction, watermark level, credits and subscription to decide
 * whether to export a PDF, ask for sign-up, return the current page, open the editor, show an
 * upgrade, spend credit through a posted event or open the more-apps screen. Every other type just
 * finishes the activity. Each read of viewer.project is checked again because the property may
 * still be unset, and an unset project throws an UninitializedPropertyAccessException naming it.
 * Several of these outcomes also finish the viewer.
 */
package app.listeners3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorderio.app.activity.AvailableCreditActivity;
import com.dorderio.app.activity.MoreAppsActivity;
import com.dorderio.app.activity.main.DesignEditorActivity;
import com.dorderio.app.activity.main.ViewerActivity;
import com.dorderio.app.model.Cache;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.Project;
import com.dorderio.app.utilities.PdfToolsKt;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;

import app.model.Document;
import app.model.DesignFormat;
import app.model.FormatGroup;
import app.billing2.AnalyticsLogger;
import app.billing2.Defaults;
import app.picker.Helpers;
import com.dorderio.core.util.FragmentArgs;
import kotlin.jvm.internal.Intrinsics;
import app.util.ThemeUtils;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class ViewerClickListener implements View.OnClickListener {
    /**
     * 0 selects the main action; any other value makes the click finish the viewer.
     */
    public final int type;
    public final ViewerActivity activity;

    public ViewerClickListener(ViewerActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                ViewerActivity viewer = this.activity;
                Intrinsics.checkNotNullParameter(viewer, "this$0");
                Project project = viewer.project;
                if (project == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("project");
                    throw null;
                }
                // When the project is a PDF and PDF support is enabled, neither branch runs and
                // the click does nothing. A PDF with support disabled is exported, and non-PDF
                // projects fall through to the checks below.
                if (!project.isPdf() || !UsageKt.isPdfEnabled()) {
                    Project currentProject = viewer.project;
                    if (currentProject == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("project");
                        throw null;
                    }
                    if (currentProject.isPdf()) {
                        Project exportedProject = viewer.project;
                        if (exportedProject == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("project");
                            throw null;
                        }
                        PdfToolsKt.exportProjectPdf(viewer, exportedProject, "viewer_screen");
                    } else if (!UsageKt.isNotLoggedIn() && (!viewer.restrictedTemplate || viewer.watermarkLevel < 1)) {
                        UtilsKt.redirectToSignUp(viewer, Integer.valueOf(R.string.sign_up_today_and_start_designing_right_away), null);
                    } else if (viewer.getIntent().getBooleanExtra("argCreateFlow", false) || viewer.getIntent().getBooleanExtra("argPdfFlow", false)) {
                        Intent intent = new Intent();
                        // The page is sent one-based, so current page 0 is sent as 1.
                        intent.putExtra("argEditorCurrentPage", viewer.getCurrentPage() + 1);
                        viewer.setResult(Activity.RESULT_OK, intent);
                        viewer.finish();
                    } else if (!viewer.restrictedTemplate) {
                        Helpers.trackEvent("cmdDestroyEditor", 0L);
                        Pair[] editorArgs = new Pair[1];
                        Project editedProject = viewer.project;
                        if (editedProject == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("project");
                            throw null;
                        }
                        editorArgs[0] = new Pair("argProject", HelpersKt.toJsonString(editedProject));
                        FragmentArgs.startActivityWithArgs(viewer, DesignEditorActivity.class, editorArgs);
                        viewer.finish();
                    } else {
                        // openMoreApps starts true for premium users, who go straight to the
                        // more-apps screen. For everyone else the show-all check below can only
                        // switch it to true.
                        boolean openMoreApps = UsageKt.isPremiumUser();
                        if (!openMoreApps && UsageKt.isShowAllAllowed() && viewer.getIntent().getBooleanExtra("argShowAll", false)) {
                            Project checkedProject = viewer.project;
                            if (checkedProject == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("project");
                                throw null;
                            }
                            // A missing format sends the user to more apps. A format whose id is a
                            // default template id keeps openMoreApps false without searching the
                            // cache.
                            FormatGroup format = checkedProject.format();
                            if (format == null) {
                                openMoreApps = true;
                            } else if (!ArraysKt.contains(Defaults.getDefaultTemplateIds(), format.getId())) {
                                // A non-default format is only usable if a cached default format group contains it
                                boolean matchesCachedFormat = false;
                                for (Object cached : Cache.getFormats()) {
                                    FormatGroup group = (FormatGroup) cached;
                                    // Only cached groups whose own id is a default template id are
                                    // searched, and each of their formats is compared by id with
                                    // the project's format.
                                    if (ArraysKt.contains(Defaults.getDefaultTemplateIds(), group.getId())) {
                                        for (DesignFormat size : group.getFormats()) {
                                            Project comparedProject = viewer.project;
                                            if (comparedProject == null) {
                                                Intrinsics.throwUninitializedPropertyAccessException("project");
                                                throw null;
                                            }
                                            FormatGroup projectFormat = comparedProject.format();
                                            // The format was non-null at the earlier check; here
                                            // it is read again from the project on every pass and
                                            // asserted.
                                            Intrinsics.checkNotNull(projectFormat);
                                            if (Intrinsics.areEqual(size.getId(), projectFormat.getId())) {
                                                matchesCachedFormat = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Stops scanning groups once a match is found; if no group
                                    // matches, openMoreApps becomes true.
                                    if (matchesCachedFormat) {
                                        break;
                                    }
                                }
                                openMoreApps = !matchesCachedFormat;
                            }
                        }
                        if (!openMoreApps) {
                            // Too few credits without a subscription shows the upgrade prompt, for
                            // example a balance of 1 against watermark level 2. editOnProUnlock is
                            // set before the prompt opens.
                            if (UsageKt.getCreditBalance() < viewer.watermarkLevel && !UsageKt.hasSubscription()) {
                                viewer.editOnProUnlock = true;
                                Project loggedProject = viewer.project;
                                if (loggedProject == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("project");
                                    throw null;
                                }
                                String formatName = loggedProject.getFormatName();
                                // A null format name throws here, before the analytics event is
                                // sent.
                                Intrinsics.checkNotNull(formatName);
                                Pair[] pairs = new Pair[2];
                                pairs[0] = new Pair("format", formatName);
                                pairs[1] = new Pair("template", loggedProject.getTemplate());
                                AnalyticsLogger.logEvent("Insufficient credits for template", MapsKt.mapOf(pairs));
                                UtilsKt.showUpgrade(ThemeUtils.getActivity(viewer), "Pick premium template", false, false);
                                return;
                            }
                            // Reached when credits cover the watermark level. A positive level
                            // without a subscription still shows the upgrade prompt, so the credit
                            // path below runs only for level 0 or below, or for subscribers.
                            if (viewer.watermarkLevel > 0 && !UsageKt.hasSubscription()) {
                                viewer.editOnProUnlock = true;
                                UtilsKt.showUpgrade(ThemeUtils.getActivity(viewer), "Pick premium template", false, false);
                                return;
                            }
                            if (viewer.watermarkLevel > 0 && !UsageKt.hasSubscription()) {
                                Pair[] creditArgs = new Pair[5];
                                creditArgs[0] = new Pair("argRequiredCredit", Integer.valueOf(viewer.watermarkLevel));
                                String templateJson = viewer.getIntent().getStringExtra("argRestrictedTemplate");
                                if (templateJson == null) {
                                    templateJson = viewer.getIntent().getStringExtra("argTemplate");
                                }
                                creditArgs[1] = new Pair("argTemplate", templateJson);
                                Project creditProject = viewer.project;
                                if (creditProject == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("project");
                                    throw null;
                                }
                                DesignFormat format = creditProject.format();
                                creditArgs[2] = new Pair("argLayoutFormat", format != null ? HelpersKt.toJsonString(format) : null);
                                creditArgs[3] = new Pair("item", Integer.valueOf(viewer.getIntent().getIntExtra("item", 0)));
                                creditArgs[4] = new Pair("index", viewer.getCurrentPage());
                                FragmentArgs.startActivityWithArgs(viewer, AvailableCreditActivity.class, creditArgs);
                                viewer.finish();
                                return;
                            }
                            // Finishes first, then posts cmdUseCreditOnTemplate with the launch
                            // item (0 when absent), the parsed template and the current page.
                            viewer.finish();
                            int item = viewer.getIntent().getIntExtra("item", 0);
                            String retrictedTemplateJson = viewer.getIntent().getStringExtra("argRestrictedTemplate");
                            Object restrictedTemplate = null;
                            // Only a string that starts with { and ends with } is parsed; anything
                            // else, including a missing extra, posts a null template.
                            if (retrictedTemplateJson != null && StringsKt.startsWith(retrictedTemplateJson, '{', false) && StringsKt.endsWith(retrictedTemplateJson, '}', false)) {
                                // Parsing first tries the Document type token and, if that returns
                                // null, tries again as a plain object.
                                Document template = HelpersKt.fromJsonSafely(retrictedTemplateJson, new ViewerActivity.RestrictedTemplateArgTypeToken(), "");
                                if (template == null) {
                                    restrictedTemplate = HelpersKt.fromJsonSafely(retrictedTemplateJson, new ViewerActivity.ObjectTypeToken(), "");
                                } else {
                                    restrictedTemplate = template;
                                }
                            }
                            new Event("cmdUseCreditOnTemplate", null, item, null, restrictedTemplate, viewer.getCurrentPage(), null, null, null, null, null, 1994).post(0L);
                            return;
                        }
                        // Reached for premium users or when the show-all format check found no
                        // default match; opens more apps with no arguments and finishes the
                        // viewer.
                        FragmentArgs.startActivityWithArgs(viewer, MoreAppsActivity.class, new Pair[0]);
                        viewer.finish();
                    }
                }
                break;
            }
            default: {
                // Any type other than 0 just closes the viewer.
                Activity viewer = this.activity;
                Intrinsics.checkNotNullParameter(viewer, "this$0");
                viewer.finish();
                break;
            }
        }
    }
}
