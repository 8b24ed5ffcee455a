/*
 * Saves the project name from an export screen when the name field loses focus. It compares the
 * trimmed field text with the project's title, and only when they differ does it mark the activity
 * busy. It then sends a PATCH whose body is {"name": text} to a company-and-design path on the
 * configured base URL, with the callback returned by renamed(text). Any Throwable from the work,
 * including a checked JSONException from building the body, is rethrown unchanged through
 * sneakyThrow.
 */
package com.dorderio.app.activity.main;

import android.view.View;

import com.dorderio.app.model.Project;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.view.TextInputEditText;

import okhttp3.RequestBody;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import app.resources.EnvironmentConfig;
import app.resources.ViewIds;

public final class ProjectNameFocusListener implements View.OnFocusChangeListener {
    public final ExportActivity activity;

    public ProjectNameFocusListener(ExportActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        try {
            ExportActivity exportActivity = this.activity;
            int position = ExportActivity.defaultPosition;
            Intrinsics.checkNotNullParameter(exportActivity, "this$0");
            // Gaining focus does nothing; only losing it can trigger a save.
            if (hasFocus) {
                return;
            }
            TextInputEditText projectNameField = (TextInputEditText) exportActivity.findCachedView(ViewIds.etProjectName);
            Intrinsics.checkNotNullExpressionValue(projectNameField, "etProjectName");
            String trimmedText = HelpersKt.trimmedText(projectNameField);
            Project project = exportActivity.project;
            if (project == null) {
                Intrinsics.throwUninitializedPropertyAccessException("project");
                throw null;
            }
            // Trimming means "  Logo " matches a title of "Logo" and sends nothing; an unchanged
            // name never reaches the network.
            if (Intrinsics.areEqual(trimmedText, project.getTitle())) {
                return;
            }
            // The activity is set busy before the request is built.
            exportActivity.setBusy(true);
            OkHttpClient client = UtilsKt.getOkHttpClient();
            JSONObject joProject = new JSONObject().put("name", trimmedText);
            Object companion = FirestarterK.Companion;
            Object[] args = new Object[2];
            args[0] = UsageKt.getCompanyId();
            Project currentProject = exportActivity.project;
            if (currentProject == null) {
                Intrinsics.throwUninitializedPropertyAccessException("project");
                throw null;
            }
            args[1] = currentProject.getId();
            // Fills the path with company id then project id; company 12 and project 34 give
            // "brand/companies/12/designs/34".
            String path = String.format("brand/companies/%1$s/designs/%2$s", Arrays.copyOf(args, 2));
            Intrinsics.checkNotNullExpressionValue(path, "format(this, *args)");
            Intrinsics.checkNotNullExpressionValue(joProject, "joProject");
            RequestBody body = UtilsKt.toJsonBody(joProject);
            String baseUrl = EnvironmentConfig.baseUrl();
            MethodType type = MethodType.PATCH;
            // renamed receives the trimmed name and returns the Function1 passed to FirestarterK
            // as its callback.
            kotlin.jvm.functions.Function1 callback = exportActivity.renamed(trimmedText);
            new FirestarterK<>(exportActivity, path, body, baseUrl, false, false, type, false, false, false, false, null, callback, 4016);
        } catch (Throwable thrown) {
            // Passes any Throwable to sneakyThrow, which rethrows it unchanged, so checked
            // exceptions leave a listener method that declares none.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions (such as JSONException) without wrapping them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
