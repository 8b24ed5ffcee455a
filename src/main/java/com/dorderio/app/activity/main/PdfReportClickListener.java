package com.dorderio.app.activity.main;

import android.view.View;

import app.billing2.AnalyticsLogger;

import com.dorderio.app.model.Project;
import com.dorderio.app.utilities.Support;
import com.dorderio.app.utilities.SupportKt;

import app.model.DesignPage;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class PdfReportClickListener implements View.OnClickListener {
    public final DesignEditorActivity activity;
    public final int kind;

    public PdfReportClickListener(DesignEditorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DesignEditorActivity designEditorActivity = this.activity;
                int reportFlags = DesignEditorActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(designEditorActivity, "this$0");
                AnalyticsLogger.INSTANCE.logEventSimple("Report PDF copyright infringement", true, true);
                Project project = designEditorActivity.project;
                List<DesignPage> pages;
                DesignPage designPage;
                long designId;
                // The current page is treated as 1-based, so page 1 reads pages[0]. If the
                // project, its pages or that index is missing, the page number itself is used as
                // the id: page 3 of a 2-page project gives 3.
                if (project != null && (pages = project.getPages()) != null
                        && (designPage = CollectionsKt.getOrNull(pages, designEditorActivity.getCurrentPage2() - 1)) != null) {
                    designId = designPage.getDesignId();
                } else {
                    designId = designEditorActivity.getCurrentPage2();
                }
                // The chosen design id is given to ReportPdfReasonJson along with the editor.
                SupportKt.showFeedbackForm(designEditorActivity, Support.COPYRIGHT, true, null, null, null, true,
                        new ReportPdfReasonJson(designEditorActivity, designId), 28);
                return;
            default:
                int printFlags = DesignEditorActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                DesignEditorActivity.PrintStep printStep = activity.printStep;
                // With no active print step, the click is ignored.
                if (printStep == null) {
                    return;
                }
                // Looks up the next step by ordinal; on the last step the index is past the end,
                // getOrNull returns null and nothing starts. With three steps, ordinal 2 asks for
                // index 3 and gets null.
                DesignEditorActivity.PrintStep nextStep = ArraysKt.getOrNull(DesignEditorActivity.PrintStep.values(), printStep.ordinal() + 1);
                if (nextStep != null) {
                    activity.startPrintStep(nextStep, false);
                    return;
                }
                return;
        }
    }
}
