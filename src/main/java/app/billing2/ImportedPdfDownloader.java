/*
 * Gates PDF download or merge for a batch of projects behind a credit or share step when any
 * project is imported but not purchased and watermarks are not removed. While gated, the
 * downloader listens for events tagged with the batch's list hash. A used credit or shared-love
 * event marks every project as cleared and runs the check again, which then starts the merge
 * service. A cancel event only stops listening.
 */
package app.billing2;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.Project;
import com.dorderio.app.network.PdfMergeService;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.fragment.DialogScreenFragment;
import com.dorderio.core.util.HelpersKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import app.util.Prefs;
import com.dorderio.core.util.FragmentArgs;

public final class ImportedPdfDownloader {

    public final List<Project> projects;
    /**
     * Held weakly so a pending event cannot keep a closed activity alive; each UI step is skipped
     * when the activity is gone.
     */
    public final WeakReference<ToolbarActivity> activityRef;
    /**
     * Projects that need no gating; for example 3 projects with one imported and unpurchased leave
     * 2 here, and 2 < 3 triggers the gate.
     */
    public final ArrayList<Project> pendingProjects;

    public ImportedPdfDownloader(ToolbarActivity activity, List<Project> projects) {
        this.projects = projects;
        this.activityRef = new WeakReference<>(activity);
        this.pendingProjects = new ArrayList<>();
        for (Project project : projects) {
            boolean completed = (project.isImported() && !project.isPurchased());
            if (! completed) {
                pendingProjects.add(project);
            }
        }
    }

    public final void downloadOrMergePdf() {
        // The gate applies only when at least one project was left out of pendingProjects and
        // watermarks are still on.
        if (!UsageKt.removeWatermark() && pendingProjects.size() < projects.size()) {
            // Registration comes before the prompt so the resulting event cannot be missed.
            UtilsKt.registerForEvents(this);
            // This preference selects the share-your-love dialog instead of the upgrade prompt.
            if (Prefs.getBoolean(Prefs.getPreferences(null), "prefsKeyFreePdfDownloads")) {
                ToolbarActivity activity = activityRef.get();
                if (activity != null) {
                    DialogScreenFragment fragment = DialogScreen.SHARE_YOUR_LOVE.create();
                    FragmentArgs.withArgs(fragment, new Pair<>("argReason", "Download PDF"));
                    activity.showDialogFragment(fragment, false);
                }
            } else {
                ToolbarActivity activity = activityRef.get();
                if (activity != null) {
                    UtilsKt.promptUpgrade(activity, "Download imported PDF", false, false, 6);
                }
            }
        } else {
            // Stops listening before the merge starts, so a late event cannot start it a second
            // time.
            UtilsKt.unregisterFromEvents(this);
            ToolbarActivity activity = activityRef.get();
            if (activity != null) {
                HelpersKt.startServiceCompat(activity, PdfMergeService.Starter.createIntent(activity, projects));
            }
        }
    }

    public final void onEventMainThread(Event event) {
        // The event number must equal this list's hashCode, which ties each event to this batch of
        // projects.
        if ((Objects.equals(event.getCommand(), "cmdUseCreditOnProject") || Objects.equals(event.getCommand(), "cmdNotifySharedLove")) && event.getNumber() == projects.hashCode()) {
            // Filling pendingProjects with every project makes the sizes equal, so the call below
            // takes the merge branch.
            pendingProjects.clear();
            pendingProjects.addAll(projects);
            downloadOrMergePdf();
        } else if ((Objects.equals(event.getCommand(), "cmdUseCreditCancelled") || Objects.equals(event.getCommand(), "cmdShareLoveCancelled")) && event.getNumber() == projects.hashCode()) {
            UtilsKt.unregisterFromEvents(this);
        }
    }
}
