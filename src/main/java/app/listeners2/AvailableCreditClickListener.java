/*
 * Builds a "Find out more" label for the available-credit screen, decides whether to show it, and
 * passes both to showFindOutMore with the stored mustReset flag. The activity, flag and credit
 * count are fixed at construction. Each click reads the activity's current licenseable item,
 * template and project to choose the text.
 */
package app.listeners2;

import android.view.View;

import com.dorderio.app.activity.AvailableCreditActivity;
import com.dorderio.app.model.Project;
import com.dorderio.app.model.StockMedia;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.util.HelpersKt;

public final class AvailableCreditClickListener implements View.OnClickListener {
    public final AvailableCreditActivity activity;
    public final boolean mustReset;
    public final int requiredCredits;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AvailableCreditActivity availableCreditActivity = this.activity;
        boolean z = this.mustReset;
        int i = this.requiredCredits;
        boolean show = false;
        String v;
        // The label is chosen by priority: a licenseable item first, then a template, then a PDF
        // project, otherwise the plain "Find out more".
        if (availableCreditActivity.getLicenseable() != null) {
            StringBuilder sb = new StringBuilder("Find out more to use paid ");
            StockMedia licenseable = availableCreditActivity.getLicenseable();
            String contentType;
            String type;
            if (licenseable != null && (contentType = licenseable.getContentType()) != null) {
                type = HelpersKt.toLowerUs(contentType);
            } else {
                type = "image";
            }
            v = sb.append(type).toString();
        } else if (availableCreditActivity.getTemplate() != null) {
            v = "Find out more to pick premium template";
        } else {
            Project project = availableCreditActivity.getProject();
            // For a PDF project, a raw PDF gets the import text and any other PDF gets the
            // download text.
            if (!(project != null && project.isPdf())) {
                v = "Find out more";
            } else {
                Project project2 = availableCreditActivity.getProject();
                v = project2 != null && !project2.getRawPdf() ? "Find out more to download PDF"
                        : "Find out more to import PDF";
            }
        }
        // When mustReset is set, show is always true. Otherwise show is true for a PDF project, a
        // pro user, the PDF flow, or zero required credits; e.g. mustReset false, a non-PDF
        // project, not pro, no PDF flow and 3 required credits leave show false.
        if (!z) {
            Project project = availableCreditActivity.getProject();
            if ((project != null && project.isPdf()) || UsageKt.isPro() || availableCreditActivity.getPdfFlow() || i == 0) {
                show = true;
            }
        } else {
            show = true;
        }
        UtilsKt.showFindOutMore(availableCreditActivity, v, show, z);
    }

    public AvailableCreditClickListener(AvailableCreditActivity availableCreditActivity, boolean z, int i) {
        this.activity = availableCreditActivity;
        this.mustReset = z;
        this.requiredCredits = i;
    }
}
