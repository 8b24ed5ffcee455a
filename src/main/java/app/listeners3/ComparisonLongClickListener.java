/*
 * Long-press handler for rows of a schedule comparison list. It reads the row's flag from the
 * activity's useNewVersion array at the holder's recycler position and shows an undo hint when the
 * flag is set and an apply hint when it is not. The result of showHint becomes the long-click
 * result.
 */
package app.listeners3;

import android.view.View;

import com.dorderio.app.activity.main.ProjectScheduleComparisonActivity;
import com.dorderio.certificates.R;
import com.dorderio.core.base.recycler.RecyclerViewHolder;
import com.dorderio.core.util.ToasterKt;
import kotlin.jvm.internal.Intrinsics;

public final class ComparisonLongClickListener implements View.OnLongClickListener {

    public final ProjectScheduleComparisonActivity activity;

    public final ProjectScheduleComparisonActivity.ViewHolder viewHolder;

    public ComparisonLongClickListener(ProjectScheduleComparisonActivity activity, ProjectScheduleComparisonActivity.ViewHolder viewHolder) {
        this.activity = activity;
        this.viewHolder = viewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        ProjectScheduleComparisonActivity projectScheduleComparisonActivity = this.activity;
        RecyclerViewHolder recyclerViewHolder = this.viewHolder;
        Intrinsics.checkNotNullParameter(projectScheduleComparisonActivity, "this$0");
        Intrinsics.checkNotNullParameter(recyclerViewHolder, "this$1");
        Intrinsics.checkNotNullExpressionValue(view, "it");
        // useNewVersion must be initialized before any long press. If it is still null, the
        // handler throws an uninitialized-property exception that names it.
        boolean[] useNewVersion = projectScheduleComparisonActivity.useNewVersion;
        if (useNewVersion != null) {
            // The position must be within the array. For example, position 2 with useNewVersion[2]
            // true shows the undo hint, and false shows apply.
            return ToasterKt.showHint(useNewVersion[recyclerViewHolder.getRecyclerPosition()] ? R.string.undo : R.string.apply, view);
        }
        Intrinsics.throwUninitializedPropertyAccessException("useNewVersion");
        throw null;
    }
}
