/*
 * Handles viewer-screen clicks for an action fixed at construction. Action 0 opens the upgrade
 * flow with a fixed reason string. Action 1 starts ExportActivity in the share flow for the
 * viewer's project, forwarding any restrictions the viewer received.
 */
package app.listeners3;

import android.content.Intent;
import android.view.View;

import com.dorderio.app.activity.main.ExportActivity;
import com.dorderio.app.activity.main.ViewerActivity;
import com.dorderio.app.model.ExportFlow;
import com.dorderio.app.model.Project;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.util.HelpersKt;

import com.dorderio.core.util.FragmentArgs;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class ViewerActionClickListener implements View.OnClickListener {

  public final int action; 
  public final ViewerActivity activity;

  public ViewerActionClickListener(ViewerActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch (this.action) {
      case 0: {
        ViewerActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");

        UtilsKt.openUpgrade(activity, "Remove viewer watermark", false, false, 6);

        break;
      }
      case 1: {
        ViewerActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");

        ExportFlow exportFlow = ExportFlow.SHARE;
        // setSource is called on the SHARE enum constant itself, which is a single instance shared
        // by all code that uses it.
        exportFlow.setSource("viewer_screen");
        // An unset project throws UninitializedPropertyAccessException before any intent is built.
        if (activity.project == null) {
          Intrinsics.throwUninitializedPropertyAccessException("project");
          throw null;
        }

        Project project = activity.project;
        if (project == null) {
          Intrinsics.throwUninitializedPropertyAccessException("project");
          throw null;
        }
        // The flow is sent as its ordinal and the project as a JSON string, so the receiving
        // activity must decode both in those forms.
        Intent intent = FragmentArgs.createIntent(activity, ExportActivity.class, new Pair[]{
          new Pair("argExportFlow", Integer.valueOf(exportFlow.ordinal())),
          new Pair("argProject", HelpersKt.toJsonString(project)),
          new Pair("text", "viewer_screen")
        });
        // Copies the restrictions extra only when the viewer's own intent carries one.
        if (activity.getIntent().hasExtra("argRestrictions"))
          intent.putExtra("argRestrictions", activity.getIntent().getStringExtra("argRestrictions"));
        activity.startActivityForResult(intent, 9001);

        break;
      }
      default: {
        ViewerActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullExpressionValue(view, "it");

        break;
      }
    }
  }
}
