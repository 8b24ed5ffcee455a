/*
 * Public-switch handler for project settings. It stores the new public state, clears team sharing
 * whenever public is switched off, and then refreshes the privacy labels so they reflect both
 * flags.
 */
package app.listeners3;

import android.widget.CompoundButton;

import com.dorderio.app.activity.main.ProjectSettingsActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ProjectSettingsCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final ProjectSettingsActivity activity;

    public ProjectSettingsCheckListener(ProjectSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ProjectSettingsActivity projectSettingsActivity = this.activity;
        int defaultCode = ProjectSettingsActivity.DEFAULT_CODE;
        Intrinsics.checkNotNullParameter(projectSettingsActivity, "this$0");
        projectSettingsActivity.setPublic(isChecked);
        // Unchecking always resets team sharing, which leaves the project private. Checking leaves
        // teamShared as it was.
        if (!isChecked) {
            projectSettingsActivity.setTeamShared(false);
        }
        projectSettingsActivity.updatePrivacyLabels();
    }
}
