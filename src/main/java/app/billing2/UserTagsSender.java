/*
 * Handles the OneSignal callback that returns a user's existing tags. It works out the current
 * user_type, first_name and app_rated values and sends only those that differ from what OneSignal
 * already holds. Nothing is sent when the tags object is null or every value already matches.
 * Guests never get a first_name entry.
 */
package app.billing2;

import com.dorderio.app.utilities.UsageKt;
import com.onesignal.OneSignal;

import app.util.Prefs;
import kotlin.jvm.internal.Intrinsics;
import com.dorderio.core.util.Logger2;

import org.json.JSONObject;

public final class UserTagsSender implements OneSignal.OSGetTagsHandler {

    @Override
    public final void tagsAvailable(JSONObject existingTags) {
        try {
            Logger2.logDebug("existing tags: "+ existingTags);
            if (existingTags != null) {
                final JSONObject tagsToSend = new JSONObject();

                String userType;

                // Checks run in priority order, so a user who is both company and premium is
                // tagged company. free is the fallback when no check matches.
                if (UsageKt.isCompany()) {
                    userType = "company";
                } else if (UsageKt.isProPlus()) {
                    userType = "pro_plus";
                } else if (UsageKt.isPremium()) {
                    userType = "premium";
                } else if (UsageKt.isPdfPro()) {
                    userType = "pdf_pro";
                } else if (UsageKt.hasMicroProSubscription() || UsageKt.hasMicroProPurchase() || UsageKt.hasMicroProAccess()) {
                    userType = "micro_pro";
                } else if (UsageKt.isLibraryUser()) {
                    userType = "library";
                } else if (UsageKt.isGuest()) {
                    userType = "guest";
                } else {
                    userType = "free";
                }

                // optString gives an empty string for a missing key, so a missing tag never
                // matches a non-empty value and is added to the send set.
                if (Intrinsics.areEqual(existingTags.optString("user_type"), userType))
                    Logger2.logDebug("user_type tag already set correctly");
                else {
                    tagsToSend.put("user_type", userType);
                }

                // For guests the first_name tag is neither compared nor sent, and any existing one
                // is left untouched.
                if (!UsageKt.isGuest()) {
                    String myFirstName = UsageKt.getFirstName();

                    if (Intrinsics.areEqual(existingTags.optString("first_name"), myFirstName))
                        Logger2.logDebug("first_name tag already set correctly");
                    else
                        tagsToSend.put("first_name", myFirstName);
                }

                final String ratingStatus;

                // app_rated is "1" when the do-not-show-rating preference is set and "0"
                // otherwise.
                if (Prefs.getBoolean(UsageKt.getUserPrefs(), "prefsKeyDoNotShowRating"))
                    ratingStatus = "1";
                else
                    ratingStatus = "0";

                if (Intrinsics.areEqual(existingTags.optString("app_rated"), ratingStatus))
                    Logger2.logDebug("app_rated tag already set correctly");
                else
                    tagsToSend.put("app_rated", ratingStatus);

                // Only changed keys go out. For example, if only app_rated differs, tagsToSend
                // holds that single key.
                if (tagsToSend.length() > 0) {
                    Logger2.logDebug("Sending OneSignal tags: " + tagsToSend);
                    OneSignal.sendTags(tagsToSend, null);
                } else {
                    Logger2.logDebug("No tags to send/update: " + tagsToSend);
                }
            }
        } catch (Throwable t) {
            // Failures leave the OneSignal callback as the original throwable, not wrapped in
            // another exception.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
