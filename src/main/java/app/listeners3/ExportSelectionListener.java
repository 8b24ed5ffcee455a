/*
 * Select-all checkbox handler for the export screen. When a visible button changes, it builds the
 * index list of every project page and chooses between selecting all pages or none. It stores that
 * choice on the activity, then calls refresh and then onSelectionChanged, in that order.
 */
package app.listeners3;

import android.widget.CompoundButton;

import com.dorderio.app.activity.main.ExportActivity;
import com.dorderio.app.model.Project;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.util.HelpersKt;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ExportSelectionListener implements CompoundButton.OnCheckedChangeListener {

    public final ExportActivity activity;

    public ExportSelectionListener(ExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ExportActivity exportActivity = this.activity;
        int defaultPosition = ExportActivity.defaultPosition;
        Intrinsics.checkNotNullParameter(exportActivity, "this$0");
        // Changes coming from a null or non-shown button are ignored entirely.
        if (compoundButton == null || !compoundButton.isShown()) {
            return;
        }
        Project project = exportActivity.project;
        if (project != null) {
            // For a three-page project this list is [0, 1, 2].
            List pageIndices = CollectionsKt.toMutableList(CollectionsKt.getIndices(project.getPages()));
            // On uncheck, every page stays selected whenever the union of the current selection
            // and the full index list is non-empty, and the checkbox is re-checked below. Only an
            // empty union clears the selection.
            boolean selectAll = isChecked || !HelpersKt.union(exportActivity.getSelectedPages(), pageIndices).isEmpty();
            if (!isChecked && selectAll) {
                CompoundButton selectAllBox = exportActivity.getSelectAllCheckBox();
                if (selectAllBox != null) {
                    selectAllBox.setChecked(true);
                }
            }
            // The full index list object itself is stored as the selection.
            exportActivity.setSelectedPages(selectAll ? pageIndices : new ArrayList<>());
            exportActivity.refresh();
            exportActivity.onSelectionChanged();
            return;
        }
        // Reached only when the activity's project is null.
        Intrinsics.throwUninitializedPropertyAccessException("project");
        throw null;
    }
}
