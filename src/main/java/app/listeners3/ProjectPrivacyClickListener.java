/*
 * Click handler for project privacy. Type 0 inflates a privacy dialog, shows it, binds its three
 * option buttons and pre-checks the radio button matching the current state. Any other type shares
 * the project and passes whether it is currently neither public nor team-shared. Both branches
 * read isPublic and isTeamShared, which the settings check listener updates.
 */
package app.listeners3;

import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.dorderio.app.activity.main.ProjectSettingsActivity;
import com.dorderio.app.model.Project;
import com.dorderio.app.utilities.test.projectSettings;
import com.dorderio.certificates.R;
import com.dorderio.core.util.AppCompatDialogsKt;
import com.dorderio.core.util.HelpersKt;
import kotlin.jvm.internal.Intrinsics;

public final class ProjectPrivacyClickListener implements View.OnClickListener {

    public final int type;

    public final ProjectSettingsActivity activity;

    public ProjectPrivacyClickListener(ProjectSettingsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                ProjectSettingsActivity projectSettingsActivity = this.activity;
                Intrinsics.checkNotNullParameter(projectSettingsActivity, "this$0");
                View dialogView = HelpersKt.inflateLayout(R.layout.dialog_project_privacy, projectSettingsActivity);
                // showAlertDialog may return null; in that case no buttons are bound and no radio
                // button is checked.
                AlertDialog dialog = AppCompatDialogsKt.showAlertDialog(AppCompatDialogsKt.alertCompatCustom(projectSettingsActivity, R.string.select_project_privacy,
                        dialogView, null, null));
                if (dialog != null) {
                    // Each option id is bound to a different projectSettings button constant, and
                    // all three calls share the same dialog and inflated view.
                    ProjectSettingsActivity.bindPrivacyOption(R.id.bPrivate, dialogView, dialog, projectSettingsActivity,
                            projectSettings.button.private_.INSTANCE);
                    ProjectSettingsActivity.bindPrivacyOption(R.id.bTeam, dialogView, dialog, projectSettingsActivity, projectSettings.button.team.INSTANCE);
                    ProjectSettingsActivity.bindPrivacyOption(R.id.bPublic, dialogView, dialog, projectSettingsActivity,
                            projectSettings.button.public_.INSTANCE);
                    // The radio group is looked up inside the inflated dialog layout; the
                    // following check throws if the id is missing.
                    View radioGroup = dialogView.findViewById(R.id.rgPrivacy);
                    // Public takes precedence over team: if both flags are true, rbPublic is
                    // checked, and if neither is set, rbPrivate is.
                    Intrinsics.checkExpressionValueIsNotNull(radioGroup, "findViewById(id)");
                    ((RadioGroup) radioGroup).check(projectSettingsActivity.isPublic() ? R.id.rbPublic : projectSettingsActivity.isTeamShared() ? R.id.rbTeam : R.id.rbPrivate);
                }
                return;
            }
            default: {
                ProjectSettingsActivity projectSettingsActivity = this.activity;
                Intrinsics.checkNotNullParameter(projectSettingsActivity, "this$0");
                Project project = projectSettingsActivity.project;
                // An unset project throws an uninitialized-property exception before any sharing
                // happens.
                if (project == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("project");
                    throw null;
                }
                // The flag is true only for a private project. For example, public false and team
                // false passes true, while a team-shared or public project passes false.
                project.share(projectSettingsActivity, !projectSettingsActivity.isPublic() && !projectSettingsActivity.isTeamShared());
                return;
            }
        }
    }
}
