/*
 * Holds one pending PDF import, from a URL or a content Uri, and decides whether it can start at
 * once or must first be paid for in credits. attemptImport starts it directly, checks the credit
 * balance against the page count, or, with an unknown page count, shows progress and runs
 * background work. While waiting, the import registers itself for events, and onEventMainThread
 * resumes or drops it when an event for its itemId arrives. startImport opens the import screen in
 * MainActivity and hands the source to PdfImportService.
 */
package com.dorderio.app.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorderio.app.DrawerItem;
import com.dorderio.app.FileHandlerActivity;
import com.dorderio.app.activity.AvailableCreditActivity;
import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.app.model.Event;
import com.dorderio.app.network.PdfImportService;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.util.HelpersKt;
import com.onesignal.OneSignal;

import app.billing2.AnalyticsLogger;
import app.util.ThemeUtils;
import de.greenrobot.event.EventBus;

import com.dorderio.core.util.FragmentArgs;

import java.lang.ref.WeakReference;

import kotlin.Pair;

public final class ScheduledImport {
    /**
     * Held weakly so a pending import does not keep the activity reachable; each use calls get()
     * again and copes with null.
     */
    public final WeakReference<ToolbarActivity> activityRef;
    public final String urlString;
    public final Uri uri;
    public Integer pageCount;

    public final int itemId;

    public ScheduledImport(final ToolbarActivity activity, String urlString, Uri uri, Integer pageCount) {
        this.urlString = urlString;
        this.uri = uri;
        this.pageCount = pageCount;

        activityRef = new WeakReference<>(activity);
        // Events are matched to this import by this hash of the URL, or of the Uri's string when
        // no URL is given.
        itemId = (urlString == null ? String.valueOf(uri) : urlString).hashCode();
    }

    public static final void attemptImport(final ScheduledImport scheduledImport) {
        // Credits apply only when the user is not exempt and credits are enabled. A null page
        // count counts as 0 here, so only a known negative count, or failing either credit
        // condition, goes straight to startImport.
        if (!UsageKt.isCreditExempt() && UsageKt.isCreditsEnabled() && (scheduledImport.pageCount != null ? scheduledImport.pageCount : 0) >= 0) {
            if (scheduledImport.pageCount != null) {
                // Registered before the balance check so a later credit event can reach
                // onEventMainThread.
                UtilsKt.registerForEvents(scheduledImport);

                Integer pageCount = scheduledImport.pageCount;
                // One credit per started ten pages: 25 pages gives ceil(2.5) = 3, and 10 pages
                // gives 1.
                int requiredCredit = (int) Math.ceil(pageCount / 10.0);

                if (UsageKt.getCreditBalance() < requiredCredit) {
                    AnalyticsLogger.INSTANCE.logEventSimple("Insufficient credits for PDF import", true, true);
                    // The import stays registered here, so a later credit event with this itemId
                    // can still resume it.
                    UtilsKt.promptCreditPurchase(scheduledImport.activityRef.get(), "Import PDF", false, false, 6);
                } else {
                    ToolbarActivity activity = scheduledImport.activityRef.get();

                    // The itemId travels under "item"; onEventMainThread only reacts to events
                    // whose number equals it.
                    if (activity != null)
                        FragmentArgs.startActivity(activity, AvailableCreditActivity.class, new Pair("argRequiredCredit", Integer.valueOf(requiredCredit)), new Pair("argPdfFlow", true),
                                new Pair("argUrlString", scheduledImport.urlString), new Pair("item", scheduledImport.itemId));
                    else
                        UtilsKt.unregisterFromEvents(scheduledImport);
                }

            } else {
                // Page count not known yet
                UtilsKt.registerForEvents(scheduledImport);

                ToolbarActivity activity1 = scheduledImport.activityRef.get();

                if (activity1 != null)
                    activity1.showProgress(ThemeUtils.formatString(R.string.trying_to_read_s, "PDF"), null, true);

                ToolbarActivity activity2 = scheduledImport.activityRef.get();

                if (activity2 != null)
                    HelpersKt.doAsyncDefault(activity2, new ScheduledImport$attemptImport$1(scheduledImport));
            }

            return;
        }

        scheduledImport.startImport();
    }

    public final void startImport() {
        // Unregistered first so no further credit event can start the same import again.
        UtilsKt.unregisterFromEvents(this);

        ToolbarActivity activity = this.activityRef.get();

        if (activity != null) {
            Intent intent;

            if (activity instanceof MainActivity)
                EventBus.getDefault().post(DrawerItem.IMPORT_PDF);
            else {
                intent = DrawerItem.IMPORT_PDF.getAsIntent().setClass(activity, MainActivity.class).putExtra("first_page", 1);
                // CLEAR_TOP reuses an existing MainActivity instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }

            OneSignal.promptForPushNotifications(true, null);

            if (uri != null) {
                // A Uri goes to the service as the intent data; otherwise the URL goes in the
                // "item" extra with null data. Both carry pageCount, which may still be null.
                intent = FragmentArgs.intentFor(activity, PdfImportService.class, new Pair[]{new Pair("argPageCount", pageCount)}).setData(uri);
                HelpersKt.startServiceCompat(activity, intent);
            } else {
                String urlString = this.urlString;

                intent = FragmentArgs.intentFor(activity, PdfImportService.class, new Pair[]{new Pair("item", urlString), new Pair("argPageCount", pageCount)}).setData(null);
                HelpersKt.startServiceCompat(activity, intent);
            }

        }
    }

    /**
     * EventBus calls this on the main thread for each posted Event while the import is registered.
     * Events with other commands or other numbers are ignored and leave the registration in place.
     */
    public final void onEventMainThread(Event event) {
        Activity activity = null;

        if ("cmdUseCreditOnItem".equals(event.command) && event.number == this.itemId) {
            this.startImport();
            Object current = this.activityRef.get();

            // Only a FileHandlerActivity host is finished once the import has started; other
            // activities stay open.
            if (current instanceof FileHandlerActivity)
                activity = (FileHandlerActivity) current;

            if (activity != null)
                activity.finish();
        } else if ("cmdUseCreditCancelled".equals(event.command) && event.number == this.itemId) {
            // Cancelling drops the import without starting it.
            UtilsKt.unregisterFromEvents(this);
            Object current = this.activityRef.get();

            if (current instanceof FileHandlerActivity)
                activity = (FileHandlerActivity) current;

            if (activity != null)
                activity.finish();
        }
    }
}
