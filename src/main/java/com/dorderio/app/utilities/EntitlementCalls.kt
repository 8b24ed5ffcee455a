package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import app.resources.EnvironmentConfig
import com.dorderio.app.Dorderio
import org.json.JSONObject

/*
 * Function forms of the account and app checks (see Entitlements.kt and UsageKt.kt), and the
 * checks callers only ever call as functions. They live apart from the UsageKt facade, whose
 * property getters have the same JVM names.
 */

private val config: JSONObject? get() = Dorderio.config

// Company member permissions ("assets_view", "assets_manage", ...)

/** A permission of the company member; outside a company every permission is held. */
fun hasPermission(permission: String): Boolean = isEnabledInCache(permission)

/**
 * Property form, as in "assets_view".hasPermission.
 */
val String.hasPermission: Boolean get() = hasPermission(this)

/** A function of an element's permission set ("basic"); missing ones are permitted. */
fun JSONObject.hasPermission(function: String): Boolean = optBoolean(function, true)

/**
 * Alias of hasPermission.
 */
fun isPermitted(permission: String): Boolean = hasPermission(permission)

fun isFeatureEnabled(permission: String): Boolean = hasPermission(permission)

// Template restrictions: {"function_download_file": false, ...}; a missing key is allowed

fun isFunctionAllowed(function: String, restrictions: JSONObject?): Boolean = restrictions?.optBoolean(function, true) ?: true

/**
 * Like isFunctionAllowed, null restrictions or a missing key allow the function.
 */
fun isAllowed(function: String, restrictions: JSONObject?): Boolean = isFunctionAllowed(function, restrictions)

fun isFeatureAllowed(function: String, restrictions: JSONObject?): Boolean = isFunctionAllowed(function, restrictions)

fun isFeatureEnabled(function: String, restrictions: JSONObject?): Boolean = isFunctionAllowed(function, restrictions)

fun hasAccess(function: String, restrictions: JSONObject?): Boolean = isFunctionAllowed(function, restrictions)

/**
 * True only when the key is present with false (or "false"). A missing key or null restrictions
 * allow the function.
 */
fun hasRestriction(function: String, restrictions: JSONObject?): Boolean = !isFunctionAllowed(function, restrictions)

/**
 * The extension compiles to the same JVM signature as hasRestriction(String, JSONObject?), so it
 * needs its own JVM name.
 */
@JvmName("hasRestrictionOf")
fun String.hasRestriction(restrictions: JSONObject?): Boolean = hasRestriction(this, restrictions)

/**
 * Presence only: a key set to true counts as well.
 */
fun containsRestriction(function: String, restrictions: JSONObject?): Boolean = restrictions?.has(function) == true

/** A template that must keep 12 layouts may not be printed from a part of it. */
fun required12Layouts(restrictions: JSONObject?): Boolean = restrictions?.optBoolean("required_12_layouts") == true

/** Printing is allowed by the template. */
fun canPrint(restrictions: JSONObject?): Boolean = isPrintAllowed && isFunctionAllowed("function_print_file", restrictions)

/** An editor feature is in use in the editor config (a missing key counts as used). */
fun isFunctionUsed(function: String, editorConfig: JSONObject?): Boolean = isFunctionEnabled(function, editorConfig)

// The app

fun isVideoApp(): Boolean = isVideoCert

/**
 * All of these mean the PDF app.
 */
fun isPdfApp(): Boolean = isPdfCert

fun isPdfEditor(): Boolean = isPdfCert

fun isPdfEditorApp(): Boolean = isPdfCert

fun isPdfFlavor(): Boolean = isPdfCert

fun isVideoEditorApp(): Boolean = isVideoCert

/**
 * The main app, but not one of its micro apps.
 */
fun isDorderio(): Boolean = isDorderioCert && !isMicroApp

/**
 * Unlike isDorderio, this excludes the PDF and video apps but not micro apps.
 */
fun isDorderioApp(): Boolean = isDorderioCert && !isPdfCert && !isVideoCert

/**
 * Both follow the background remover unlock.
 */
fun isBrApp(): Boolean = isBackgroundRemoverUnlocked

fun isBackgroundRemover(): Boolean = isBackgroundRemoverUnlocked

fun isCertificateFlavour(): Boolean = isDorderioCert

/**
 * This returns the property of the same name; Kotlin keeps a function and a property of one name
 * apart.
 */
fun isSatelliteApp(): Boolean = isSatelliteApp

fun isWhiteLabelApp(): Boolean = isWhiteLabelApp

fun isEnterpriseApp(): Boolean = isEnterpriseApp

fun isCompanyBranded(): Boolean = isCompanyUser

/**
 * && binds first: a company user, or the company flow with a company logo.
 */
fun hasCompanyBranding(): Boolean = isCompanyUser || isCompanyFlow && currentCompany.logoUrl != null

/**
 * An app outside the design family (the PDF or background remover app): its upgrade screen sells
 * its own plan, without the family's features and bonuses that the main, video and micro apps show.
 */
fun isStandaloneApp(): Boolean = !isDorderioCert && !isVideoCert

/** A free app of the family (a micro app without its own subscription). */
fun isFreeApp(): Boolean = isMicroApp && !isProUnlocked

/**
 * Alias of isFreeApp.
 */
fun isFreeEdition(): Boolean = isFreeApp()

/** The build is the default flavour of the app (not a micro app's). */
fun isDefaultFlavour(): Boolean = microApp == null

/**
 * The video editor is in both the video and the main app.
 */
fun isVideoEditorAvailable(): Boolean = isVideoOrDorderioApp

fun pdfEditingEnabled(): Boolean = canUsePdfEditing

/**
 * PdfRenderer exists from API 21 (Lollipop) on.
 */
fun isPdfRendererUnavailable(): Boolean = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP

fun offlineProjectsEnabled(): Boolean = isOfflineMode

/**
 * Micro apps use the older format keys.
 */
fun isLegacyFormatKeys(): Boolean = isMicroApp

/** Promotional apps are shown on the more-apps screen unless it is a company build. */
fun isPromoListRequired(): Boolean = !isCompanyUser

fun isPromoListOptional(): Boolean = isMicroApp

fun isShortUpgradeTour(): Boolean = isMicroApp || isPdfCert

fun isFabEnabled(): Boolean = !isPdfCert

fun isFabSuppressed(): Boolean = isViewOnly

fun hasPdfFocus(): Boolean = isPdfCert

fun hasPdfImport(): Boolean = isPdfEnabled

fun hasPdfConversion(): Boolean = isPdfEnabled

fun hasAutomation(): Boolean = isAutomationEnabled

fun hasBackgroundRemover(): Boolean = isBackgroundRemoverEnabled

fun hasFreeBackgroundRemoval(): Boolean = isBackgroundRemoverFree

/**
 * Removal is limited unless it is free or the account has Pro Plus access.
 */
fun hasBackgroundRemovalLimit(): Boolean = !isBackgroundRemoverFree && !hasProPlusAccess

fun hasStockImages(): Boolean = isShutterstockEnabled

fun hasFreeLibrary(): Boolean = isGuestLibraryAllowed

fun hidesCredits(): Boolean = !creditsEnabled

/**
 * Prices are hidden in the company flow and in company builds.
 */
fun isPricingHidden(): Boolean = isCompanyFlow || isCompanyUser

fun notificationsDisabled(): Boolean = isCompanyUser

fun printingEnabled(): Boolean = isPrintEnabled

fun schedulingEnabled(): Boolean = isSchedulerEnabled

/**
 * Unlike schedulingEnabled, this leaves out the PDF and video apps.
 */
fun isSchedulingEnabled(): Boolean = isSchedulerEnabled && !isPdfCert && !isVideoCert

fun isSchedulerDisabled(): Boolean = !isSchedulerEnabled

fun isBackgroundPermissionsEnabled(): Boolean = isCompanyFlow

fun restrictsFormats(): Boolean = isCompanyFlow

/**
 * Outside a company every format is offered; inside one only with "library_view".
 */
fun canUseAllFormats(): Boolean = !isCompanyFlow || hasPermission("library_view")

fun hasAllSizes(): Boolean = canUseAllFormats() && !isCompanyOnly

/**
 * True once any unit was stored, whatever its value.
 */
fun hasPaperMeasureUnit(): Boolean = userPrefs.contains("paper_measure_unit")

/** Purchases are checked on the server before access is given. */
fun purchaseValidationEnabled(): Boolean = config?.optJSONObject("pricing")?.optBoolean("validate_purchases", true) != false

/**
 * Incentives need credits and a personal account.
 */
fun supportsIncentives(): Boolean = creditsEnabled && !isCompanyFlow

fun isCreditPurchaseDisabled(): Boolean = !creditsEnabled || isCompanyFlow

fun canPurchaseCredits(): Boolean = !isCreditPurchaseDisabled()

/**
 * The credits page needs a signed-in account as well.
 */
fun canShowCreditsPage(): Boolean = canPurchaseCredits() && isLoggedIn

// The account

fun isGuest(): Boolean = isGuest

fun isGuestUser(): Boolean = isGuest

fun isUserSignedIn(): Boolean = isLoggedIn

fun isRegistered(): Boolean = isLoggedIn

/**
 * Signed in is not enough: both the token and the hash must be non-empty.
 */
fun isSessionValid(): Boolean = isLoggedIn && userToken.isNotEmpty() && userHash.isNotEmpty()

fun isSessionInvalid(activity: Activity?): Boolean = !isSessionValid()

fun isLimitedUser(): Boolean = isLimitedMode

/** Accounts that a company manages and that cannot be changed here. */
fun isManagedAccount(): Boolean = isCompanyUser || isSsoUser

/**
 * Guest mode is on unless the config sets guest_mode.enabled to false; with no config it is on.
 */
fun canBrowseAsGuest(): Boolean = config?.optJSONObject("guest_mode")?.optBoolean("enabled", true) != false

fun canProcessWithoutUser(): Boolean = isOfflineMode

fun isCompany(): Boolean = isCompany

fun isEnterprise(): Boolean = isEnterprise

fun isTeamMember(): Boolean = isTeamMember

fun isCompanyMember(): Boolean = isTeamMember

fun isInCompany(): Boolean = isCompanyFlow

fun hasCompany(): Boolean = hasCompanies

/**
 * Any workspace id counts, or a shared workspace whose id is not 0.
 */
fun hasWorkspace(): Boolean = workspaceIds.isNotEmpty() || isSharedWorkspace

fun hasCompanyAccess(): Boolean = isCompanyFlow && hasPermission("assets_view")

fun hasCompanyAssets(): Boolean = isCompanyAssetsEnabled

fun isUsingCompanyLibrary(): Boolean = isCompanyFlow && hasPermission("library_view")

fun isBrandKitUser(): Boolean = hasBrandKit

fun isBrandKitEnabled(): Boolean = isBrandKitEnabled

fun hasBrandKit(): Boolean = hasBrandKit

/**
 * The brand kit needs Pro Plus access or the unlocked library.
 */
fun hasBrandKitAccess(): Boolean = hasBrandKit && (hasProPlusAccess || isLibraryUnlocked)

fun canUseBrandKit(): Boolean = hasBrandKitAccess()

fun canManageWorkspaceAssets(): Boolean = isCompanyFlow && hasPermission("assets_manage")

fun isPlatformUser(): Boolean = isLibraryUnlocked

fun isPlatformRestricted(): Boolean = !isLibraryUnlocked && !isGuestLibraryAllowed

fun isTemplatesUser(): Boolean = isDesignApp

fun isAutomationUser(): Boolean = isAutomationAllowed

fun canAutocreateDesigns(): Boolean = isAutomationAllowed

/**
 * Automation needs the app's feature and Pro Plus access.
 */
fun canAutoCreateTemplates(): Boolean = isAutomationAllowed

fun canSchedulePosts(): Boolean = isSchedulerUnlocked

fun canScheduleDesigns(): Boolean = isSchedulerUnlocked

/**
 * Removal needs the feature, plus Pro Plus access or free removal.
 */
fun canRemoveBackgrounds(): Boolean = isBackgroundRemoverEnabled && (hasProPlusAccess || isBackgroundRemoverFree)

/**
 * View-only company members cannot export.
 */
fun canExport(): Boolean = !isViewOnly

/**
 * These three follow the PDF Pro plan.
 */
fun canConvertToDoc(): Boolean = isPdfPro

fun canEditEverything(): Boolean = isPdfPro

fun canImportUnlimitedPdfs(): Boolean = isPdfPro

/**
 * An invitation was stored and the user is not yet in a company.
 */
fun hasPendingInvite(): Boolean = userPrefs.contains("prefsKeyMiscInvited") && !isTeamMember

fun isFeatureRestricted(): Boolean = isViewOnly

fun isImageEditingBlocked(): Boolean = isViewOnly

/**
 * Page order is open to Pro Plus and to company members.
 */
fun isPageOrderUnlocked(): Boolean = hasProPlusAccess || isCompanyFlow

// Plans and credits

fun isSubscribed(): Boolean = isSubscribed

fun isSubscriber(): Boolean = isSubscribed

/** A Pro subscriber: the Pro role with its plan still active. */
fun isProSubscriber(): Boolean = isProPlusActive

fun isPaidPlan(): Boolean = isPaidPlan

fun hasPaidPlan(): Boolean = isPaidPlan

fun isPaid(): Boolean = isPaidUser

fun hasPaidAccess(): Boolean = isPaidUser

fun hasPremium(): Boolean = isPremiumUser

fun isPremiumUser(): Boolean = isPremiumUser

fun isUserPro(): Boolean = hasProAccess

fun isProEnabled(): Boolean = hasProAccess

/**
 * Active Pro, or Pro Plus alone.
 */
fun isProOrProPlus(): Boolean = isProUnlockedActive || isProPlusOnly

fun anyIsBusiness(): Boolean = hasBusinessRole

/** A business plan, or the "lite" business plan of a company. */
fun anyIsBusinessOrLite(): Boolean = hasBusinessRole || roles.contains("ROLE_BUSINESS_LITE")

fun isFreeUser(): Boolean = isFreeUser

fun isPremiumTrial(): Boolean = isPremium && isTrialActive

/**
 * Either the stored period is "annual" or an order id itself contains "yearly". hasAnnualPlan
 * instead reads the product stored for each order.
 */
fun isAnnualSubscriber(): Boolean = userPrefs.getString("prefsKeySubscriptionPeriod", null) == "annual" ||
        orderIds.any { it.contains("yearly") }

/**
 * Whole days, rounded down; 0 after expiry or with no plan.
 */
fun getPlanDaysLeft(): Long = planDaysLeft

fun isDowngradeRestricted(): Boolean = isAccountOnHold

/** This build offers upgrades: every build but a company's own, whose company pays (not the user's plan). */
fun canUpgrade(): Boolean = !isWhiteLabelApp

fun subscriptions(): Set<String> = subscriptions

fun isCreditsEnabled(): Boolean = creditsEnabled

/**
 * Never negative.
 */
fun getCreditBalance(): Int = creditBalance

/** Credits left for [forImages] images, or for designs; -1 when credits do not apply. */
fun remainingCredits(forImages: Boolean): Int = if (hasUnlimitedCredits()) -1 else credits

/**
 * Pro Plus and company members have no credit limit.
 */
fun hasUnlimitedCredits(): Boolean = hasProPlusAccess || isCompanyFlow

fun hasUnlimitedImages(): Boolean = hasProPlusAccess || isLibraryUnlocked

fun hasUnlimitedPdfs(): Boolean = isPdfPro

/**
 * Image credits apply only while credits are on and images are not unlimited.
 */
fun usesImageCredits(): Boolean = creditsEnabled && !hasUnlimitedImages()

fun hasPurchasedCredits(): Boolean = isCreditPurchased

/** Trial days of the weekly plan, as the config gives them ([withIntro]: the card flow's). */
fun weeklyTrialDays(withIntro: Boolean): Int = getWeeklyFreeTrial(withIntro)

fun monthlyTrialDays(withIntro: Boolean): Int = getMonthlyFreeTrial(withIntro)

fun annualTrialDays(withIntro: Boolean): Int = getAnnualFreeTrial(withIntro)

/** The store SKUs the config names for [key] ("pro_plus_weekly", ...), else [defaultSkus]. */
fun configuredSkus(key: String, defaultSkus: List<String>): List<String> = key.getSubscriptionSkus(defaultSkus)

/** The SKUs of a product line, in the order the config lists them; [defaultSkus] when it has none. */
fun productLineSkus(productLine: String, defaultSkus: List<String>): List<String> = configuredSkus(productLine, defaultSkus)

fun orderOfProductLine(productLine: String, defaultSkus: List<String>): List<String> = productLineSkus(productLine, defaultSkus)

/** A price in US dollars, as the app shows them ("$4.95"). */
fun priceString(value: Double): String = formatUsdPrice(value)

/**
 * Same formatting as priceString.
 */
fun Double.formatPrice(): String = formatUsdPrice(this)

fun getProUnlockedApps(): List<MicroApp> = proUnlockedApps

/** Background removal comes with the plan (no per-image cost). */
fun backgroundRemovalIncluded(): Boolean = hasProPlusAccess && isBackgroundRemoverEnabled

// Analytics and session, for Java callers of the UsageKt facade

fun trackUsageEvent(event: String) = sendEvent(event)

/** The environment the events and reports name ("prod", "staging", ...). */
fun environmentName(): String = EnvironmentConfig.getEnvironmentName()

// Function forms of UsageKt's getters, as callers write them

fun canUsePdfEditing(): Boolean = canUsePdfEditing

/**
 * Function forms of the properties of the same name, for callers that write a call.
 */
fun creditsEnabled(): Boolean = creditsEnabled

fun currentCompany(): app.model.Company = currentCompany

fun hasActiveSubscription(): Boolean = hasActiveSubscription

fun hasFreeTemplates(): Boolean = hasFreeTemplates

fun hasProAccess(): Boolean = hasProAccess

fun isAnimationEnabled(): Boolean = isAnimationEnabled

fun isBackgroundRemoverEnabled(): Boolean = isBackgroundRemoverEnabled

fun isBackgroundRemoverFree(): Boolean = isBackgroundRemoverFree

fun isBackgroundRemoverUnlocked(): Boolean = isBackgroundRemoverUnlocked

fun isCautious(): Boolean = isCautious

fun isCompanyFlow(): Boolean = isCompanyFlow

fun isCompanyUser(): Boolean = isCompanyUser

fun isDebugBuild(): Boolean = isDebugBuild

fun isDorderioCert(): Boolean = isDorderioCert

fun isGuestLibraryAllowed(): Boolean = isGuestLibraryAllowed

fun isLibraryUnlocked(): Boolean = isLibraryUnlocked

fun isLoggedIn(): Boolean = isLoggedIn

fun isMicroApp(): Boolean = isMicroApp

fun isPdfEnabled(): Boolean = isPdfEnabled

fun isPremium(): Boolean = isPremium

fun isProPlus(): Boolean = isProPlus

fun isProUnlocked(): Boolean = isProUnlocked

fun isShutterstockEnabled(): Boolean = isShutterstockEnabled
