/*
 * Decides whether and when a limited-time discount offer may be shown, and opens the matching
 * offer screen. The offer list and the user's repeat count in preferences select the current
 * offer. `showDelayed` waits that offer's interval, then posts it on the EventBus. `show` opens an
 * upgrade, scrollable upgrade or credits screen, with `isEligible` and `canShow` filtering on
 * login state, preference flags, config and the skip cooldown. The preference flags shared by
 * these paths are `prefsKeyOfferDiscount`, `prefsKeyOfferingDiscount` and
 * `prefsKeyBlockShowingDiscount`.
 */
package com.dorderio.app.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import com.android.billingclient.api.ProxyBillingActivity as BillingActivity
import com.dorderio.app.Dorderio
import com.dorderio.app.SignIn
import com.dorderio.app.activity.CreditOfferActivity
import com.dorderio.app.activity.ScrollableUpgradeOfferActivity
import com.dorderio.app.activity.UpgradeOfferActivity
import com.dorderio.app.utilities.CreditsIab
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.SubscriptionIab
import com.dorderio.app.utilities.flavour
import com.dorderio.app.utilities.getUserId
import com.dorderio.app.utilities.getUserPrefs
import com.dorderio.app.utilities.isCertificateFlavour
import com.dorderio.app.utilities.isCreditsEnabled
import com.dorderio.app.utilities.isDesktopMode
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isOfflineMode
import com.dorderio.app.utilities.isPlanExpired
import com.dorderio.app.utilities.isPricingHidden
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.jsonArrayContains
import com.dorderio.core.util.toJsonString
import com.google.android.gms.common.annotation.KeepName
import com.google.gson.reflect.TypeToken
import base.getBoolean
import base.getInt
import app.util.getLong
import com.dorderio.core.util.getObject
import com.dorderio.app.utilities.getPrefs
import base.remove
import common.screenHeight
import common.setBoolean
import de.greenrobot.event.EventBus
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.rm3l.maoni.ui.MaoniActivity
import core.AppEvent

/**
 * `types` is matched by substring, so a `types` holding "upgradeScrollable" also passes the
 * `contains("upgrade")` checks; `intervalMs` is both the wait before a timed offer and the
 * cooldown after a skip.
 */
data class LimitedOffer(
    @KeepName
    val types: String,
    @KeepName
    val period: String,
    @KeepName
    val intervalMs: Long
) : AppEvent {
    companion object {
        /**
         * True unless a discount is already being offered, pricing is hidden, or the config's
         * "discount_offer" list names this flavour, or "dorderioCert" in other flavours.
         */
        val isDiscountAllowed: Boolean
            get() = !getUserPrefs().getBoolean("prefsKeyOfferingDiscount") &&
                !isPricingHidden() && Dorderio.config?.optJSONObject("pricing")?.optJSONArray("discount_offer")?.let { discountOffer ->
                    !jsonArrayContains(discountOffer, when {
                        isCertificateFlavour() -> flavour
                        else -> "dorderioCert"
                    })
                } != true

        /**
         * Example: with three offers whose last `intervalMs` is 0, a repeat count of 2 or more
         * yields the offer at index 1; if the last interval is positive, a count of 3 or more
         * yields null. A one-offer list with a zero interval yields null, since index -1 is asked
         * for.
         */
        val currentOffer: LimitedOffer? get() {
            val repeat = getUserPrefs().getInt("prefsKeyLimitedOfferRepeat")
            val offerList: List<LimitedOffer> = getPrefs(null).getObject("limitedOfferRepeatIntervals",
                object : TypeToken<List<LimitedOffer>>() {})
            // Past the end of the list, a final offer without interval falls back to the one before it
            return if (offerList.isNotEmpty()) {
                if (repeat >= offerList.lastIndex && offerList.last().intervalMs <= 0L)
                    offerList.getOrNull(offerList.lastIndex - 1)
                else
                    offerList.getOrNull(repeat)
            } else null
        }

        /**
         * Eligibility is checked twice, before scheduling and again when the delay ends, because
         * the preferences may change meanwhile.
         */
        fun showDelayed() {
            currentOffer?.let { offer ->
                if (offer.isEligible()) {
                    // The user id is captured so that the offer is dropped if another user is
                    // signed in when the delay ends.
                    val userId = getUserId()
                    runDelayed(offer.intervalMs) {
                        if (userId == getUserId() && offer.isEligible()) {
                            // This flag is set before posting; `show` needs it for any reason
                            // starting with "Timed offer".
                            getUserPrefs().setBoolean("prefsKeyOfferDiscount", true)
                            // The event is posted only while `screenHeight` is positive, but the
                            // flag above stays set either way.
                            if (screenHeight > 0)
                                EventBus.getDefault().post(offer)
                        }
                    }
                }
            }
        }
    }

    /**
     * With no `type`, the offer must not already be flagged in `prefsKeyOfferDiscount`; with a
     * `type`, that type must appear in `types`. Then either the upgrade path passes (upgrade
     * screen seen, upgrade offer not skipped, plan not expired) or the credits path passes (credit
     * packs screen seen, credits offer not skipped).
     */
    fun isEligible(type: String? = null) =
        isNotLoggedIn && isDiscountAllowed && (type?.let { types.contains(it) } ?: !getUserPrefs().getBoolean("prefsKeyOfferDiscount")) && (
            (((type?.let { it == "upgrade" || it == "upgradeScrollable" } ?: types.contains("upgrade")) && getUserPrefs().getBoolean("prefsKeySeenUpgradeScreen") && !getUserPrefs().getBoolean("prefsKeySkippedUpgradeOffer")) && !isPlanExpired) ||
            (((type?.let { it == "credits" } ?: types.contains("credits")) && getUserPrefs().getBoolean("prefsKeySeenCreditPacksScreen")) && !getUserPrefs().getBoolean("prefsKeySkippedCreditsOffer"))
        )

    /**
     * @return true If the offer was shown.
     */
    fun show(context: Context?, requestCode: Int, reason: String, type: String? = null): Boolean {
        // Locking on the companion serializes `show` with the delayed release of
        // `prefsKeyBlockShowingDiscount` below, so that the check and the setting of the flag do
        // not interleave.
        synchronized(LimitedOffer) {
            val userPrefs = getUserPrefs()
            // An Iab screen may host the offer only before any repeat (count 0 or less). The block
            // flag keeps a second call from opening another offer screen while one is starting.
            return if (context != null && context.javaClass.name.startsWith("com.dorderio") && context !is BillingActivity && (context !is Iab || userPrefs.getInt("prefsKeyLimitedOfferRepeat") <= 0) && context !is SignIn && context !is MaoniActivity &&
                (screenHeight != 0 || Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) &&
                isNotLoggedIn && !userPrefs.getBoolean("prefsKeyOfferingDiscount") && (!reason.startsWith("Timed offer") || userPrefs.getBoolean("prefsKeyOfferDiscount")) && !userPrefs.getBoolean("prefsKeyBlockShowingDiscount")
            ) {
                // The branches are tried in a fixed order: scrollable upgrade, but only in desktop
                // or offline mode, then plain upgrade, then credits. The first branch that matches
                // opens its screen and returns true.
                if ((type == null || type == "upgradeScrollable") && (isDesktopMode || isOfflineMode) && types.contains("upgradeScrollable") && canShow("upgradeScrollable", reason)) {
                    if (!reason.startsWith("Timed offer"))
                        userPrefs.setBoolean("prefsKeyOfferDiscount", true)

                    // This flag is held for 5 seconds, and during that time every other `show`
                    // call returns false at the gate.
                    userPrefs.setBoolean("prefsKeyBlockShowingDiscount", true)

                    // Finishing the subscription screen first keeps the offer from stacking on top
                    // of the purchase screen it replaces.
                    if (context is SubscriptionIab)
                        (context as? Activity)?.finish()

                    val upgradeReason = "$reason upgradeScrollable $period"

                    if (context is Activity) {
                        context.startActivityForResult<ScrollableUpgradeOfferActivity>(requestCode,
                            "argReason" to upgradeReason, "OFFER" to this@LimitedOffer.toJsonString())
                    } else {
                        // A non-Activity context has no task of its own, so
                        // `FLAG_ACTIVITY_NEW_TASK` is required to start the screen from it.
                        context.startActivity(context.intentFor<ScrollableUpgradeOfferActivity>(
                            "argReason" to upgradeReason, "OFFER" to this@LimitedOffer.toJsonString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    // The block is removed under the same lock, so the removal cannot interleave
                    // with a `show` that is still running.
                    runDelayed(5000L) {
                        synchronized(LimitedOffer) {
                            userPrefs.remove("prefsKeyBlockShowingDiscount")
                        }
                    }

                    true
                } else if ((type == null || type == "upgrade") && types.contains("upgrade") && canShow("upgrade", reason)) {
                    if (!reason.startsWith("Timed offer"))
                        userPrefs.setBoolean("prefsKeyOfferDiscount", true)

                    userPrefs.setBoolean("prefsKeyBlockShowingDiscount", true)

                    if (context is SubscriptionIab)
                        (context as? Activity)?.finish()

                    val upgradeReason = "$reason upgrade $period"

                    if (context is Activity) {
                        context.startActivityForResult<UpgradeOfferActivity>(requestCode,
                            "argReason" to upgradeReason, "OFFER" to this@LimitedOffer.toJsonString())
                    } else {
                        context.startActivity(context.intentFor<UpgradeOfferActivity>(
                            "argReason" to upgradeReason, "OFFER" to this@LimitedOffer.toJsonString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    runDelayed(5000L) {
                        synchronized(LimitedOffer) {
                            userPrefs.remove("prefsKeyBlockShowingDiscount")
                        }
                    }

                    true
                } else if ((type == null || type == "credits") && types.contains("credits") && canShow("credits", reason) &&
                    (type == "credits" ||
                    reason.startsWith("Timed offer") ||
                    reason == "Pick premium template" ||
                    reason == "Import PDF" ||
                    reason.startsWith("Use paid"))) {

                    // Beyond `canShow`, the credits offer needs either an explicit "credits" type,
                    // a timed offer, or one of the listed feature reasons.
                    if (!reason.startsWith("Timed offer"))
                        getUserPrefs().setBoolean("prefsKeyOfferDiscount", true)

                    userPrefs.setBoolean("prefsKeyBlockShowingDiscount", true)

                    if (context is CreditsIab)
                        (context as? Activity)?.finish()

                    val creditOfferReason = "$reason credits"

                    // Unlike the upgrade branches, this one starts without a result, so
                    // `requestCode` goes unused here.
                    if (context is Activity)
                        context.startActivity<CreditOfferActivity>(
                            "argReason" to creditOfferReason, "OFFER" to this@LimitedOffer.toJsonString())
                    else {
                        context.startActivity(context.intentFor<CreditOfferActivity>(
                            "argReason" to creditOfferReason,  "OFFER" to this@LimitedOffer.toJsonString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    runDelayed(5000L) {
                        synchronized(LimitedOffer) {
                            userPrefs.remove("prefsKeyBlockShowingDiscount")
                        }
                    }

                    true
                } else
                    false
            } else
                false
        }
    }

    /**
     * Example: an offer skipped at time 1,000,000 ms with `intervalMs` 86,400,000 can show again
     * only after 87,400,000 ms. Any type other than the three listed returns false.
     */
    fun canShow(type: String, reason: String?) =
        isNotLoggedIn && (reason?.startsWith("Timed offer") != true || getUserPrefs().getBoolean("prefsKeyOfferDiscount")) && isDiscountAllowed && types.contains(type) && when (type) {
            "credits" -> isCreditsEnabled && System.currentTimeMillis() > getUserPrefs().getLong("prefsKeyLastSkippedLimitedOffer") + intervalMs
            "upgrade" -> System.currentTimeMillis() > getUserPrefs().getLong("prefsKeyLastSkippedLimitedOffer") + intervalMs && !isPlanExpired
            "upgradeScrollable" -> System.currentTimeMillis() > getUserPrefs().getLong("prefsKeyLastSkippedLimitedOffer") + intervalMs && !isPlanExpired
            else -> false
        }
}
