/*
 * Applies the answer of a user-details, membership or member-permissions fetch to local state. A
 * JSON result is first cached under the full API URL, then written to preferences and the shared
 * Cache object, and the caller's callback is told. The flags choose the branch: a membership fetch
 * stores the member id, paper unit and permissions; a member-permissions fetch reads the nested
 * "user" object; a plain fetch also stores subscription expiry and flavours. Writes for the
 * signed-in user are guarded by isCurrentUser, so an answer that arrives after the user or hash
 * has changed is not applied. A non-JSON result goes to onFailure, or else to callback with a null
 * map.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import app.networkcheck.ApiResponse
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.model.putCachedJson
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.enumName
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.toUpperUs
import app.resources.EnvironmentConfig
import app.util.Prefs
import com.dorderio.core.util.Logger2
import app.model.IncentiveCredit
import org.json.JSONObject

class FetchUserDetailsCallback(
    private val endpoint: String,
    private val fetchMembership: Boolean,
    private val appContext: Context?,
    private val userPrefs: SharedPreferences,
    private val companyId: Int,
    private val fetchingMemberPermissions: Boolean,
    private val clearCache: Boolean,
    private val hash: String,
    private val wasValidated: Boolean,
    private val wasLocked: Boolean,
    private val isUnlocked: () -> Boolean,
    private val thisFetchUserDetails: Context,
    private val callback: ((ApiResponse<out Any>, Map<String, Collection<String>>?) -> Unit)?,
    private val fromSilentSignIn: Boolean,
    private val onFailure: ((ApiResponse<out Any>) -> Unit)?
) : (ApiResponse<out Any>) -> Unit {
    override fun invoke(response: ApiResponse<out Any>) {
        val json = response.result as? JSONObject
        if (json != null) {
            (EnvironmentConfig.getApiUrl() + endpoint).putCachedJson(json)

            if (!fetchMembership && userPrefs.isCurrentUser(hash))
                saveUserInfo(json)

            if (fetchMembership) {
                val id = json.optInt("id")

                Prefs.putInt(userPrefs, "member_id", id)

                val brandMeasurementUnit = json.optStringOrDefault("paper_measure_unit", null)

                // The raw unit string is saved before it is matched, upper-cased, against
                // UnitFilter's names, so an unknown name stays stored while the first UnitFilter
                // constant is used.
                val unitFilter = if (!brandMeasurementUnit.isNullOrEmpty()) {
                    try {
                        Prefs.putString(userPrefs, "paper_measure_unit", brandMeasurementUnit)
                        UnitFilter.valueOf(brandMeasurementUnit.toUpperUs())
                    } catch (e: Throwable) {
                        Logger2.logException(e)
                        UnitFilter.values().first()
                    }
                } else {
                    Logger2.logException(Exception("User membership missing paper_measure_unit"))

                    val defaultUnitFilter = UnitFilter.values().first()

                    // optInt gives 0 when "id" is missing, and then no membership can be
                    // addressed; for company 5 and id 42 the path is
                    // "brand/companies/5/memberships/42".
                    if (id != 0) {
                        // Put into json before createMembershipBody so the PUT body carries the
                        // fallback unit.
                        json.put("paper_measure_unit", defaultUnitFilter.enumName)

                        // Store the fallback unit on the membership so it is set next time
                        FirestarterK<Any?>(
                            null,
                            "brand/companies/%1\$s/memberships/%2\$s".format(
                                companyId, id
                            ),
                            createMembershipBody(json),
                            EnvironmentConfig.getApiUrl(),
                            method = MethodType.PUT,
                            completion = MembershipPaperUnitCallback(userPrefs, defaultUnitFilter)
                        )
                    }

                    defaultUnitFilter
                }

                Cache.unitFilter = unitFilter
            }

            // A membership fetch without the permissions flag stops here: permissions, or an empty
            // object, are cached and reported as a map, and no user details are processed.
            if (fetchMembership && !fetchingMemberPermissions) {
                Cache.memberPermissions = json.optJSONObject("permissions") ?: JSONObject()

                if (userPrefs.isCurrentUser(hash))
                    callback?.invoke(response, Cache.memberPermissionsMap)
            } else {
                if (clearCache)
                    Cache.clearCaches(false)

                val userDetails: JSONObject
                // A permissions answer nests the user under "user"; getJSONObject throws if that
                // key is missing.
                if (fetchingMemberPermissions) {
                    if (userPrefs.isCurrentUser(hash)) {
                        Cache.memberPermissions = json.optJSONObject("permissions") ?: JSONObject()

                        // The email token is read from contact_settings and becomes an empty
                        // string when absent.
                        Prefs.putString(Prefs.getPreferences(null), "email_token", json.optJSONObject("contact_settings")?.optString("token") ?: "")
                    }
                    userDetails = json.getJSONObject("user")
                } else {
                    // Expiry key order is "pro", then "premium" and the flavour key when
                    // isPremiumOnly, or appName otherwise; a missing object, missing keys or an
                    // unparseable date all give 0L, otherwise the parsed date in epoch
                    // milliseconds.
                    val subscriptionExpiration = with(json.optJSONObject("plans_expiration")) {
                        if (this != null) {
                            Prefs.putString(userPrefs, "prefsKeySubscriptionsExpirationJson", toString())

                            var dateString = optStringOrDefault("pro", null)

                            if (dateString == null) {
                                if (isPremiumOnly) {
                                    dateString = optStringOrDefault("premium", null)
                                    if (dateString == null && hasFlavourPlan)
                                        dateString = optStringOrDefault(flavour, null)
                                } else {
                                    dateString = optStringOrDefault(appName, null)
                                }
                            }

                            dateString?.let {
                                try {
                                    DateSerialization.dateFormat.parse(it)?.time
                                } catch (e: Throwable) {
                                    Logger2.logException(e)
                                    null
                                }
                            } ?: 0L
                        } else 0L
                    }
                    Prefs.putLong(userPrefs, "prefsKeySubscriptionExpiration", subscriptionExpiration)
                    // Flavours are stored as JSON text, "[]" when absent.
                    Prefs.putString(userPrefs, "prefsKeyFlavors", (json.optJSONArray("flavours")?.toString() ?: "[]"))

                    if (userPrefs.isCurrentUser(hash)) {
                        Prefs.putString(Prefs.getPreferences(null), "email_token", json.optString("email_token"))
                    }
                    userDetails = json
                }

                // The nickname is stored, trimmed, only when these preferences equal
                // activePrefs().
                if (userDetails.has("nickname") && userPrefs == activePrefs()) {
                    Prefs.putString(Prefs.getPreferences(null), "username", userDetails.getString("nickname").trim())
                }

                // getJSONArray throws if "details" is missing, so such a response stops before the
                // cache or callback are updated.
                val details = userDetails.getJSONArray("details")

                Cache.setUserDetails(details, userPrefs, hash)

                if (userPrefs.isCurrentUser(hash)) {
                    if (!fetchingMemberPermissions) {
                        onUserDetailsFetched()

                        // getBoolean throws if "validated" is missing.
                        val validated = json.getBoolean("validated")
                        Prefs.putBoolean(Prefs.getPreferences(null), "validated", validated)

                        saveUserInfo(json)

                        // The credit is used only when this response shows a change from not
                        // validated to validated.
                        if (!wasValidated && validated) {
                            IncentiveCredit.IncentiveCreditStore.useCredit(Incentive.VALIDATE)
                        }

                        // The unlock prompt needs all four conditions: locked before, company 1,
                        // unlocked now, and no active subscription.
                        if (wasLocked && companyId == 1 && isUnlocked() && !isSubscriptionActive)
                            showUnlockPrompt(thisFetchUserDetails)
                    }

                    callback?.invoke(response, details.jsonArrayToMap())
                }
            }
        } else {
            // A non-JSON result is logged as a warning; a null result is logged only after a
            // silent sign-in and when the failure was not a lost connection.
            if (response.result != null) {
                Logger2.logWarning(Exception("Weird result for $endpoint ${response.status}: ${response.result.toSafeHtmlString()}"))
            } else if (fromSilentSignIn && !response.noConnection) {
                Logger2.logException(
                    Exception("Silent sign in worked but ${
                        if (fetchingMemberPermissions) "member permission" else "user details"
                    } fetch failed with status: ${response.status}")
                )
            }

            // onFailure takes precedence; callback gets a null map only when there is no onFailure
            // and these preferences are the active ones.
            var handled = false

            if (onFailure != null) {
                onFailure.invoke(response)
                handled = true
            }

            if (!handled && userPrefs == activePrefs())
                callback?.invoke(response, null)
        }
    }
}

/** These preferences are the signed-in user's, and [hash] is still that user's: the answer may be applied. */
private fun SharedPreferences.isCurrentUser(hash: String): Boolean = this == userPrefs && hash == userHash
