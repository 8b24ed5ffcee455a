/*
 * Defines a screen that can start a file download from an Intent. The nested
 * DefaultDownloader.onDownload holds the shared steps. It clears the pending intent, and only when
 * the screen's activity is not inactive does it pass the intent to downloadIntent and then start
 * the same intent as a service.
 */
package com.dorderio.app.fragments;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.model.Event;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.core.fragment.ScreenFragment;
import com.dorderio.core.util.HelpersKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;


public interface FileDownloader {

    void downloadIntent(FragmentActivity fragmentActivity, Intent intent, Function1 callback);

    ScreenFragment getScreen();

    void onEventMainThread(Event event);

    void setPendingIntent(Intent intent);

    public static final class DefaultDownloader {
        public static void onDownload(final FileDownloader fileDownloader, final Intent intent) {
            // The pending intent is cleared before the activity check, so it is dropped even when
            // the activity is inactive and nothing gets started.
            fileDownloader.setPendingIntent(null);
            final FragmentActivity activity = fileDownloader.getScreen().getActivity();
            if (!UsageKt.isInactive(activity)) {
                kotlin.jvm.internal.Intrinsics.checkNotNull(activity);
                // The download reports its progress through the service's notification, so its
                // result needs no further handling here.
                fileDownloader.downloadIntent(activity, intent, result -> Unit.INSTANCE);
                // The same intent goes first to downloadIntent and then to startServiceCompat, in
                // that order.
                HelpersKt.startServiceCompat(activity, intent);
            }
        }
    }
}
