package app.listeners3;

import android.widget.CompoundButton;

import com.dorderio.app.activity.main.ProjectSettingsActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps the privacy flags consistent with the public switch and refreshes their labels.
 */
public final class ProjectSettingsCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final ProjectSettingsActivity activity;

    public ProjectSettingsCheckListener(ProjectSettingsActivity projectSettingsActivity) {
        this.activity = projectSettingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        ProjectSettingsActivity projectSettingsActivity = this.activity;
        int i = ProjectSettingsActivity.DEFAULT_CODE;
        Intrinsics.checkNotNullParameter(projectSettingsActivity, "this$0");
        projectSettingsActivity.setPublic(z);
        // Turning public off also drops team sharing, while turning it on leaves team sharing as
        // it was.
        if (!z) {
            projectSettingsActivity.setTeamShared(false);
        }
        projectSettingsActivity.updatePrivacyLabels();
    }
}
