/*
 * Click listener for the formats setup screen. Type 0 moves to the next page. Every other type
 * starts a commit: it sets the expected reply count, resets the enabled total, shows progress and
 * broadcasts a request for each page's enabled format count.
 */
package app.setup;

import android.view.View;

import com.dorderio.app.fragments.tour.SetupFormats;
import com.dorderio.app.model.Event;
import com.dorderio.core.base.Pager;

import kotlin.jvm.internal.Intrinsics;

public final class SetupFormatsActionListener
        implements View.OnClickListener {
    public final int type;

    public final SetupFormats setupFormats;

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0: {
                SetupFormats setupFormats = this.setupFormats;
                Intrinsics.checkNotNullParameter(setupFormats, "this$0");
                setupFormats.nextPage();
                return;
            }
            default: {
                SetupFormats setupFormats = this.setupFormats;
                Intrinsics.checkNotNullParameter(setupFormats, "this$0");
                // Ask every page for its enabled formats count, once at a time.
                if (!setupFormats.getCommitting()) {
                    // While the committing flag stays true, further taps do nothing.
                    setupFormats.setCommitting(true);
                    // The pending count starts at the number of pages; for example, 3 pages means
                    // 3 replies are expected. The enabled total is reset to 0 so that counts from
                    // an earlier commit are not added in.
                    setupFormats.setPendingCount(setupFormats.getPages().size());
                    setupFormats.setEnabledFormatCount(0);
                    setupFormats.setProgressVisibility(View.VISIBLE);
                    // The counters are set before the event is posted, so any reply to this
                    // request sees the reset values.
                    new Event("cmdRequestEnabledFormatsCount").post(0L);
                }
                return;
            }
        }
    }

    public SetupFormatsActionListener(SetupFormats setupFormats, int type) {
        this.type = type;
        this.setupFormats = setupFormats;
    }
}
