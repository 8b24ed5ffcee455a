@file:JvmName("UsageKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import com.dorderio.app.Dorderio
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/*
 * What the account and the app may do. Everything here is read from the roles, plans and credit
 * that the server stored at sign-in (UsageKt's getters), from the server config, and from the
 * company member permissions; nothing is unlocked locally.
 */

/** The roles the server gave the account. */
val roles: Set<String> get() = prefs(null).getStringSet("prefsKeyRoles", null) ?: emptySet()

/**
 * Before the config is loaded this is null, and every check reading it takes its default.
 */
private val config: JSONObject? get() = Dorderio.config

// The app (flavour) this build is

/** The PDF editor app. */
val isPdfEnabled: Boolean get() = isPdfCert || isDorderioCert && !isMicroApp

/** A sibling app of the main app (a micro app with its own listing). */
val isSatelliteApp: Boolean get() = isMicroApp

/** A company's own branded build. */
val isWhiteLabelApp: Boolean get() = isCompanyUser

/** The design app (templates, formats), as opposed to the PDF or video editors. */
val isDesignApp: Boolean get() = isDorderioCert && !isPdfCert && !isVideoCert

/**
 * Aliases of the properties they return.
 */
val isDesignerApp: Boolean get() = isDesignApp

/** The app of a company (the "Enterprise" builds). */
val isEnterpriseApp: Boolean get() = isCompanyUser

val isDorderioFlavor: Boolean get() = isDorderioCert

/** A build for one micro app. */
val hasMicroApp: Boolean get() = isMicroApp

/** The micro app's key for the server ("microapp_type"). */
val microAppType: String get() = microApp?.name?.lowercase() ?: ""

/** Apps of the family are shown by micro app. */
val usesMicroApps: Boolean get() = isMicroApp

// The account

/** Nobody is signed in (a guest, or the landing screen). */
val isGuest: Boolean get() = !isLoggedIn && !isOfflineMode

val isGuestUser: Boolean get() = isGuest

val isSignedOut: Boolean get() = !isSignedIn

/** There is a session to sign out of: an account, or a guest session. */
val hasSession: Boolean get() = isSignedIn || isGuestSession

/** Signed in with an account (not as a guest). */
val hasAccount: Boolean get() = isLoggedIn

/** The account is in the default (personal) company. */
val isPersonalAccount: Boolean get() = !isCompanyFlow && !isCompanyUser

/** A member of a company workspace. */
val isTeamMember: Boolean get() = isCompanyFlow || isCompanyUser

/** A company account ("company flow") is in use. */
val isCompany: Boolean get() = isCompanyFlow

val isCompanyContext: Boolean get() = isCompanyFlow

val isBusinessMode: Boolean get() = isCompanyFlow

/** The account holds a business plan (business, enterprise or ultimate role). */
val isBusinessAccount: Boolean get() = hasBusinessRole

val isBusinessPlan: Boolean get() = hasBusinessRole

/**
 * A business role whose payment is not on hold.
 */
val isBusinessPlanActive: Boolean get() = hasBusinessRole && !isAccountOnHold

/** The personal account is linked to a company that the user can switch to. */
val isBusinessLinked: Boolean get() = hasCompanies

/** An enterprise account: a business role, or the app of a company. */
val isEnterprise: Boolean get() = hasBusinessRole || isCompanyUser

val isEnterpriseUser: Boolean get() = isEnterprise

/** Company admins and managers may manage the workspace (member permission "assets_manage"). */
val isCompanyAdmin: Boolean get() = isCompanyFlow && hasPermission("assets_manage")

/**
 * Member management needs "members_manage".
 */
val isCompanyManager: Boolean get() = isCompanyFlow && hasPermission("members_manage")

val isTeamAdmin: Boolean get() = isCompanyAdmin

/**
 * Outside a company everyone is an admin; inside, assets_manage is needed.
 */
val isAdmin: Boolean get() = !isCompanyFlow || isCompanyAdmin

/** A company member who may only look at designs. */
val isViewOnly: Boolean get() = isCompanyFlow && !hasPermission("designs_create")

/**
 * Outside a company every permission is held, so this is true there.
 */
val canCreateDesigns: Boolean get() = hasPermission("designs_create")

/** Sharing designs outside the company is turned off for the member. */
val isSharingRestricted: Boolean get() = isCompanyFlow && !hasPermission("designs_share")

/** The account signed in through the company's single sign-on. */
val isSsoUser: Boolean get() = prefs(null).contains("userPrefsKeySsoCookie")

/**
 * A stored but empty token does not count.
 */
val isGoogleLogin: Boolean get() = !prefs(null).getString("userProfileKeyGoogleToken", null).isNullOrEmpty()

val isSocialLogin: Boolean get() = isGoogleLogin || !prefs(null).getString("userProfileKeyFacebookToken", null).isNullOrEmpty()

val isEmailLogin: Boolean get() = !prefs(null).getString("userProfileKeyHashedPassword", null).isNullOrEmpty()

/**
 * A missing "validated" flag counts as unverified.
 */
val isEmailUnverified: Boolean get() = isLoggedIn && !prefs(null).getBoolean("validated", false)

/** The workspace the user shares designs in has been created. */
val isSharedWorkspace: Boolean get() = sharedWorkspaceId.let { it != null && it != 0L }

/** Expiry of a team invitation: null before the subscription info was fetched, 0 for none. */
val inviteExpiry: Long?
    get() = if (userPrefs.contains("prefsKeyMiscInvited")) userPrefs.getLong("prefsKeyMiscInvited", 0L) else null

// Plans and subscriptions

/** Any paid access: a subscription, a lifetime unlock, or the company's plan. */
val isPaidUser: Boolean get() = hasActiveSubscription || isProUnlockedActive || isPdfUnlocked || isVideoUnlocked

/**
 * Premium whose payment is not on hold.
 */
val isPremiumUser: Boolean get() = isPremium && !isAccountOnHold

val isSubscribed: Boolean get() = hasActiveSubscription

val isPaidPlan: Boolean get() = isPaidUser

val isPremiumPlan: Boolean get() = isPremium

/** Pro without the premium extras. */
val isProPlanOnly: Boolean get() = isProUnlocked && !isPremium

val isProAccount: Boolean get() = hasProAccess

/**
 * A guest is not a free user, since this needs a sign-in. isFreeAccount counts guests as well.
 */
val isFreeUser: Boolean get() = isLoggedIn && !isPaidUser

/**
 * True for guests too.
 */
val isFreeAccount: Boolean get() = !isPaidUser

/** No paid plan (a trial subscription counts as paid; see [isTrialPlan]). */
val isFreePlan: Boolean get() = !isPaidUser

val isTrialPlan: Boolean get() = isTrialActive

/** One of the user's subscription orders is for a yearly product. */
val hasAnnualPlan: Boolean
    get() = orderIds.any { prefs(null).getString("prefsKeyProductFor_$it", null)?.contains(".yearly.") == true }

/** The subscription can't be used now: the store holds the account (a failed renewal payment). */
fun isSubscriptionLocked(): Boolean = isAccountOnHold

/** Subscription orders the account holds. */
val subscriptions: Set<String> get() = orderIds

/** The subscription's expiry has passed. */
val isPlanExpired: Boolean
    get() = userPrefs.getLong("prefsKeySubscriptionExpiration", 0L).let { it != 0L && it < System.currentTimeMillis() }

/**
 * The subscription is in its free trial: it started less than the trial length ago. The trial
 * length is the annual one from the config.
 */
val isTrialActive: Boolean
    get() {
        // Whatever the plan, the trial length is the annual one. Example: with 7 trial days, an
        // expiry 5 days away is a trial and one 20 days away is not; with 0 days there is never a
        // trial.
        val expiration = userPrefs.getLong("prefsKeySubscriptionExpiration", 0L)
        val trialDays = getAnnualFreeTrial(false)
        return hasActiveSubscription && trialDays > 0 && expiration > System.currentTimeMillis() &&
                expiration - System.currentTimeMillis() <= TimeUnit.DAYS.toMillis(trialDays.toLong())
    }

val isOnTrial: Boolean get() = isTrialActive

val isTrialUser: Boolean get() = isTrialActive

/** Days until the plan expires, 0 when it has or there is none. */
val planDaysLeft: Long
    get() = (userPrefs.getLong("prefsKeySubscriptionExpiration", 0L) - System.currentTimeMillis())
        .coerceAtLeast(0L).let { TimeUnit.MILLISECONDS.toDays(it) }

/** Whether paying with the card on the web is offered (outside the stores). */
val isWebBillingAvailable: Boolean get() = !isMicroApp && config?.optJSONObject("pricing")?.optBoolean("web_billing", true) != false

// Credits

val isCreditsEnabled: Boolean get() = creditsEnabled

/** The credit the account has; 0 when credits do not apply. */
val creditBalance: Int get() = credits.coerceAtLeast(0)

/** The user has bought credit packs before (a one-off order is stored). */
val isCreditPurchased: Boolean get() = userPrefs.getStringSet("prefsKeyOneOffOrderIds", null).isNullOrEmpty().not()

// Features of the account

/** Templates of the whole library can be used. */
val hasTemplateAccess: Boolean get() = isLibraryUnlocked || hasActiveSubscription

/** Only the company's own formats and templates are offered. */
val isCompanyOnly: Boolean get() = isCompanyFlow && !hasPermission("library_view")

/**
 * Company members without the unlocked library.
 */
val isRestrictedTemplates: Boolean get() = isCompanyFlow && !isLibraryUnlocked

/** A print shop company: all formats, print first. */
val isPrintShop: Boolean get() = isCompanyFlow && currentCompany.plan == "print"

val isCompanyFirst: Boolean get() = isCompanyFlow

val isCompanyAssetsEnabled: Boolean get() = isCompanyFlow && hasPermission("assets_view")

/**
 * Not the PDF app, and signed in or offline.
 */
val isBrandKitEnabled: Boolean get() = !isPdfCert && (isLoggedIn || isOfflineMode)

val hasBrandKit: Boolean get() = isBrandKitEnabled

val hasTeamAccess: Boolean get() = hasProPlusAccess || isCompanyFlow

val canPrintNow: Boolean get() = isPrintEnabled && !isOfflineMode

val isShowAllAllowed: Boolean get() = !isCompanyFlow || hasPermission("library_view")

val isSchedulerUnlocked: Boolean get() = hasProPlusAccess

/**
 * Any app entry that supports scheduling and is available enables the scheduler.
 */
val isSchedulerEnabled: Boolean get() = App.values().any { it.supportsScheduling && it.isAvailable }

val schedulerAvailable: Boolean get() = isSchedulerEnabled && !isPdfCert && !isVideoCert

val automationAvailable: Boolean get() = isAutomationEnabled

val isAutomationAllowed: Boolean get() = isAutomationEnabledForApp && hasProPlusAccess

/** Credits buy PDF edits instead of a subscription. */
val isEditEverything: Boolean get() = isPdfCert && creditsEnabled

val canEditPdfs: Boolean get() = canUsePdfEditing

val canEditAllPdfs: Boolean get() = canUsePdfEditing && isPdfPro

val canConvertFiles: Boolean get() = isPdfEnabled

/** Videos can be added to a video project. */
val canAddToVideo: Boolean get() = isVideoOrDorderioApp

val isVideoEnabled: Boolean get() = isVideoOrDorderioApp

/**
 * Assembly is on unless the config turns video.assembly off.
 */
val isVideoAssemblyEnabled: Boolean get() = isVideoOrDorderioApp && config?.optJSONObject("video")?.optBoolean("assembly", true) != false

val isPrintablesEnabled: Boolean get() = isPrintEnabled

/**
 * Inside a company the member needs the "print" permission.
 */
val isPrintAllowed: Boolean get() = isPrintEnabled && (!isCompanyFlow || hasPermission("print"))

val isPrintBlocked: Boolean get() = !isPrintAllowed

val isPrintUnlocked: Boolean get() = isPrintAllowed && hasActiveSubscription

val hasPrintAccess: Boolean get() = isPrintAllowed

val isProcessingEnabled: Boolean get() = !isOfflineMode

val isSearchAllowed: Boolean get() = !isOfflineMode

/**
 * Disabled when no host is set, also when the config or its section is missing.
 */
val isNounProjectDisabled: Boolean get() = config?.optJSONObject("shutterstock")?.optString("temporary_nounproject_host").isNullOrEmpty()

val isMarketplaceRestricted: Boolean get() = isCompanyFlow && !currentCompany.hasMarketplace

val hasLimitedProviders: Boolean get() = isMarketplaceRestricted

// More formats (the main brand's, beside a company's own) are stored for company users only (processFetchedFormats)
val isMoreFormatsEnabled: Boolean get() = isCompanyUser

val isMultiCompanyEnabled: Boolean get() = hasCompanies

/** Formats are limited to the ones a company-only account may open (Defaults.formatKeys). */
val isFormatFilterEnabled: Boolean get() = isCompanyOnly

val isPersonalized: Boolean get() = userPrefs.contains("prefsKeyDetails")

val isPdfUser: Boolean get() = isPdfCert

val isPdfFlowOnly: Boolean get() = isPdfCert

val isPdfEditingEnabled: Boolean get() = canUsePdfEditing

val isPdfRestricted: Boolean get() = isCompanyFlow && !hasPermission("pdf")

val pdfEditorAvailable: Boolean get() = canUsePdfEditing

val isImportBlocked: Boolean get() = isPdfRestricted

val isUnlimitedDownloads: Boolean get() = hasFreePdfDownloads

val isUnitFilterLocked: Boolean get() = isCompanyFlow

val isOfflineOnly: Boolean get() = isOfflineMode

/**
 * Offline, or nobody signed in.
 */
val isLocalOnly: Boolean get() = isOfflineMode || !isLoggedIn

/**
 * 720dp smallest width does not change with rotation.
 */
val isDesktopMode: Boolean get() = appContext.resources.configuration.smallestScreenWidthDp >= 720

/**
 * The current width changes with rotation.
 */
val isTwoColumnLayout: Boolean get() = appContext.resources.configuration.screenWidthDp >= 600

val isSponsored: Boolean get() = isCompanyUser

/**
 * Any language but English, whatever the region; "en_GB" is not a translation.
 */
val isTranslation: Boolean get() = appLocale.language != "en"

val isUpdateBlocked: Boolean get() = prefs(null).getBoolean("prefsKeyUpdateBlocked", false)

val isCreateTabHidden: Boolean get() = isPdfCert || isVideoCert || isViewOnly

/**
 * The group is fixed per user id. hashCode can be negative, and an odd negative hash leaves -1
 * here, so it falls in the other group.
 */
val isScrollableUpgradeGroup: Boolean get() = userId.hashCode() % 2 == 0

val isScrollableUpgradeTrial: Boolean get() = getAnnualFreeTrial(false) > 0

val upgradeOfferAvailable: Boolean get() = !isCompanyFlow && !isProPlus

val inviteFriendsEnabled: Boolean get() = !isCompanyFlow && isLoggedIn

val backgroundRemoverHidden: Boolean get() = !isBackgroundRemoverEnabled

val hasMaterialSteps: Boolean get() = !isPdfCert

val hasFuturePdfFontsRights: Boolean get() = userPrefs.getBoolean("prefsKeyHasAllFuturePdfFontsRights", false)

val hasUserEditedDefaultDuplicateProjectSettings: Boolean get() = userPrefs.contains("prefsKeyDuplicateProjectSettings")

val hasCanvasSdk: Boolean get() = isPrintEnabled

val hasEditAccess: Boolean get() = !isViewOnly

val isProUnlockedPref: Boolean get() = isProUnlocked

/** The PDF viewer is set up (its key came with the config). */
val pdfIsOpen: Boolean get() = !prefs(null).getString("prefsKeyPspdfKitKey", null).isNullOrEmpty()

/** The template picker offers only a template's own set: for users kept to their workspace's templates. */
val showSetEnabled: Boolean get() = isRestrictedTemplates

val isShowSet: Boolean get() = showSetEnabled


// Facade reads of the project options (widget.Action)

/** The plan gives print at home (a "touch point"). */
val anyHasTouchPoint: Boolean get() = isPrintEnabled && (hasActiveSubscription || isCompanyFlow)

/**
 * Outside a company these are always allowed.
 */
val activeUsersCanDownloadContent: Boolean get() = !isCompanyFlow || hasPermission("designs_download")

val activeUsersCanCreateDocuments: Boolean get() = !isCompanyFlow || hasPermission("designs_create")

val designOnPaperSdkEnabled: Boolean get() = isPrintEnabled

/** Brand of the formats the account sees: the company key, or the app's own. */
val brand: String get() = if (isCompanyFlow) companyKey else "dorderio"

// For Java callers of the UsageKt facade

/** Sends an analytics event; for Java callers, each set bit of [defaults] leaves that argument to its default. */
fun logUsageEvent(event: String, attributes: Map<String, Any>?, defaults: Int) =
    sendEvent(event, attributes?.takeIf { defaults and 2 == 0 })

/**
 * Alias of logUsageEvent with the same defaults bits.
 */
fun track(event: String, attributes: Map<String, Any>?, defaults: Int) = logUsageEvent(event, attributes, defaults)

/**
 * Function form of the property.
 */
fun hasMicroApp(): Boolean = hasMicroApp

/**
 * True for a micro app build.
 */
fun useFlavour(): Boolean = !isDefaultFlavour()

fun isCertificatesApp(): Boolean = isDorderioCert

fun usesPdfEditor(): Boolean = canUsePdfEditing

fun usesDesignEditor(): Boolean = isDesignApp

fun usesFileSelection(): Boolean = isPdfCert

/** The app opens on the image search (background remover). */
fun startsWithImages(): Boolean = isBackgroundRemoverUnlocked

fun useShortAssetsTitle(): Boolean = isPdfCert || isVideoCert

fun hasSetupFlow(): Boolean = !isPdfCert && !isCompanyUser

fun isAnonymous(): Boolean = isGuest

/** The user is active in the app (the activity is still there). */
fun isInactive(activity: Activity?): Boolean = activity == null || activity.isFinishing

/** The user may not use the create flow (a company member without the permission). */
fun isBlocked(activity: Activity?): Boolean = isViewOnly

/**
 * Alias of the view-only check.
 */
fun isRestrictedUser(): Boolean = isViewOnly

fun isTrackingDisabled(): Boolean = prefs(null).getBoolean("prefsKeyTrackingDisabled", false)

fun hasSubscription(): Boolean = isSubscribed

fun isPro(): Boolean = hasProAccess

fun isProUser(): Boolean = hasProAccess

fun isLibraryUser(): Boolean = isLibraryUnlocked

fun isBusinessUser(): Boolean = hasBusinessRole

/** The owner of a template may show every page of it without the watermark. */
fun removeWatermark(): Boolean = isPoweredUp || hasActiveSubscription

/**
 * Free, signed-in users outside a company.
 */
fun showProjectsUpgradeCarousel(): Boolean = isFreeUser && !isCompanyFlow

/** PDF imports this account pays for with credits are exempt (unlimited PDFs). */
fun isCreditExempt(): Boolean = hasUnlimitedPdfs()

fun getFirstName(): String = userFirstName

fun getPushToken(): String? = firebaseToken

fun getPrefsUserId(): String = userId

/**
 * Example: "en_us"; a locale without a country gives "en_".
 */
fun getLocaleCode(): String = "${locale.language}_${locale.country}".lowercase()

fun getUserCountry(): String? = countryCode

fun getUserLocale(): java.util.Locale = locale

/**
 * A micro app build with an active subscription.
 */
fun hasMicroProSubscription(): Boolean = isMicroApp && hasActiveSubscription

/**
 * A micro app build with Pro unlocked.
 */
fun hasMicroProPurchase(): Boolean = isMicroApp && isProUnlocked

fun hasMicroProAccess(): Boolean = isAnyAppProUnlocked

fun isBrandKitSearchHidden(): Boolean = !hasBrandKit

/**
 * No connection, or the app runs in offline mode.
 */
fun isOffline(context: Context?): Boolean = noConnection(context) || isOfflineMode

/**
 * The extension has the same JVM signature as isOffline(Context?), so it needs its own JVM name.
 */
@JvmName("isOfflineNow")
fun Context?.isOffline(): Boolean = isOffline(this)

/** Sends an analytics event through the app's own event path. */
fun trackEvent(event: String, attributes: Map<String, Any>?, metrics: Map<String, Any>?, endpointAttributes: MutableMap<String, Any>?) =
    sendEvent(event, attributes, metrics, endpointAttributes)

/**
 * Sent with no attributes unless they are given.
 */
fun logUsageEvent(event: String, attributes: Map<String, Any>? = null) = sendEvent(event, attributes)

/** Stores the Firebase installation token the events are sent with. */
fun saveInstanceId(token: String?) {
    // The token is stored as given, null included.
    firebaseToken = token
}
