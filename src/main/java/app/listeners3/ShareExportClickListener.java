/*
 * Click handler on an editor bottom sheet that opens the export screen in share mode. It tags the
 * SHARE flow as coming from the editor and serializes the project to JSON. It then starts
 * ExportActivity for a result with the page, preview name, restrictions and a zero-based page
 * index, and dismisses the sheet afterwards.
 */
package app.listeners3;

import android.view.View;

import com.dorderio.app.activity.main.DesignEditorActivity;
import com.dorderio.app.activity.main.ExportActivity;
import com.dorderio.app.model.ExportFlow;
import com.dorderio.app.model.Project;
import com.dorderio.core.util.HelpersKt;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

public final class ShareExportClickListener implements View.OnClickListener {

    public final DesignEditorActivity activity;

    public final int currentPage;

    public final BottomSheetDialog bottomSheetDialog;

    public ShareExportClickListener(DesignEditorActivity activity, int currentPage, BottomSheetDialog bottomSheetDialog) {
        this.activity = activity;
        this.currentPage = currentPage;
        this.bottomSheetDialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        DesignEditorActivity designEditorActivity = this.activity;
        int currentPage = this.currentPage;
        BottomSheetDialog bottomSheetDialog = this.bottomSheetDialog;
        int defaultFlags = DesignEditorActivity.DEFAULT_FLAGS;
        Intrinsics.checkNotNullParameter(designEditorActivity, "this$0");
        Intrinsics.checkNotNullParameter(bottomSheetDialog, "$bottomSheetDialog");
        // ExportFlow.SHARE is a shared enum constant, so setSource changes its source for every
        // later reader as well.
        ExportFlow exportFlow = ExportFlow.SHARE;
        exportFlow.setSource("editor");
        Project project = designEditorActivity.project;
        // project must be non-null at click time; otherwise checkNotNull throws before launching.
        Intrinsics.checkNotNull(project);
        // index is currentPage minus one, while argEditorCurrentPage still carries the raw value.
        // For example, page 3 sends index 2, and page 0 would send -1. The result returns under
        // code 9001.
        AnkoInternals.internalStartActivityForResult(designEditorActivity, ExportActivity.class, 9001, new Pair[]{new Pair<>("argExportFlow", Integer.valueOf(exportFlow.ordinal())), new Pair<>("argProject", HelpersKt.toJsonOf(project)), new Pair<>("argEditorCurrentPage", Integer.valueOf(currentPage)), new Pair<>("argPreviewUrl", designEditorActivity.getPendingPageName()), new Pair<>("argRestrictions", designEditorActivity.getRestrictions().toString()), new Pair<>("index", Integer.valueOf(currentPage - 1)), new Pair<>("text", "editor")});
        // The sheet is closed only after the export screen has been requested.
        HelpersKt.dismissSafely(bottomSheetDialog);
    }
}
