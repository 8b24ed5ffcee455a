@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.content.SharedPreferences
import app.model.SocialAccount
import com.dorderio.app.BottomTab
import com.dorderio.app.Dorderio

/*
 * What the running flavour (design, PDF, video, micro or white-label app) shows and offers. The
 * flavour and account flags themselves are in Entitlements.kt.
 */

/** Features the main screens offer in this flavour. */
class AppFeatures {
    /** The stock images tab: not in the video app, and only with library access in a workspace. */
    fun imagesEnabled(): Boolean = !isVideoCert && (!isCompanyFlow || hasPermission("library_view"))
}

/**
 * AppFeatures holds no state, so a new instance per call answers the same.
 */
fun appFeatures(): AppFeatures = AppFeatures()

/** White-label apps show their name in place of the logo, which is drawn in one colour only. */
fun appLogoMonotone(): Boolean = isWhiteLabelApp

/** The landing screen describes the app only for the app's own flavours. */
fun hideAppDescription(): Boolean = isWhiteLabelApp || isMicroApp

/** The main screen shows its sections as bottom tabs once it has laid them out. */
val usesBottomNavigation: Boolean get() = BottomTab.displayedTabs.isNotEmpty()

/** Notifications are reached from the "more" tab. */
fun notificationsInTabs(): Boolean = usesBottomNavigation && BottomTab.MORE.isDisplayed()

/** Notifications are reached from the drawer menu. */
fun notificationsInMenu(): Boolean = !usesBottomNavigation && isSignedIn

/** Standalone apps use the simpler upgrade layout without the floating upgrade bar. */
fun usesAltLayout(): Boolean = isStandaloneApp()

/** The PDF app uploads PDFs to edit everything in them; other apps import them. */
fun usesPdfUpload(): Boolean = isPdfCert

/** The PDF tour offers importing PDF, AI and DOC files through the converter. */
fun usePdfConverter(): Boolean = isPdfCert && hasPdfConversion()

/** The rights confirmation is not asked of company members, whose company answers for it. */
fun skipPdfTerms(): Boolean = isCompanyFlow

/** Only apps that edit videos mark video projects in the project list. */
fun skipVideoBadge(): Boolean = !isVideoEnabled

/** Template automation users are told about the new templates feature instead of the bonus templates. */
fun showsNewTemplatesFeature(): Boolean = hasAutomation() && isAutomationUser()

/** The theme setup returns to the intro page for apps that have one. */
fun showsIntroPage(): Boolean = !isStandaloneApp()

/** A single JPG or PNG shared back to the app opens it directly as an image design. */
fun supportsDirectImageShare(): Boolean = isDesignApp

/** Page names carry the format group name only where the format menu does not show groups. */
val showsGroupName: Boolean get() = isBusinessMode

/** Paid searches include every cost by default. */
val selectsAllCosts: Boolean get() = isPaidUser

/** Per-user preferences for picker and search choices. */
val prefsContext: SharedPreferences get() = userPrefs

/**
 * Alias of isBrandKitSearchHidden.
 */
fun hidesBrandKitSearch(): Boolean = isBrandKitSearchHidden()

/** Office and AI files opened from the feed are converted to PDF first. */
fun shouldConvertDocuments(): Boolean = hasPdfConversion()

/** Projects open read-only for view-only members and while the editor is blocked. */
fun preventsEditing(activity: Activity?): Boolean = isViewOnly || shouldBlockEditor(activity)

/** Settings the user has stored, e.g. "paper_measure_unit". */
fun configuredSettings(): Set<String> = userPrefs.all.keys

/** Connected accounts whose sign-in has expired; posts cannot go to them. */
fun excludedTargets(): Set<SocialAccount> {
    // Read once so every account is judged against the same instant.
    val now = System.currentTimeMillis()
    // An expiresAt of 0 or less means no expiry and is never excluded. With now = 1000, an expiry
    // of 999 is excluded, while 1000 and 0 are kept. The LinkedHashSet keeps the accounts' order.
    return socialTargets.filterTo(LinkedHashSet()) { it.expiresAt in 1 until now }
}

/**
 * Returns every connected account, expired ones included.
 */
fun getSocialAccounts(): List<SocialAccount> = socialTargets

/** A converted file opens the app afterwards only where the app lists the converted files. */
fun shouldOpenApp(): Boolean = isPdfCert && isSignedIn

/** Profiles of other users show their country as the title unless the new profile layout is on. */
val isNewProfileEnabled: Boolean
    get() = Dorderio.config?.optJSONObject("profile")?.optBoolean("new_layout") == true

/** The PDF app uploads a PDF to edit everything in it (see PdfFlow.kt). */
fun isEditEverythingMode(): Boolean = usesPdfUpload()

/**
 * Import needs the feature and no PDF restriction on the account.
 */
fun isPdfImportEnabled(): Boolean = hasPdfImport() && !isPdfRestricted

/** The app's main flavour (the design app), then the PDF, video and micro apps. */
val isMainFlavor: Boolean get() = isDorderioCert && !isMicroApp

/** The [App] entry this build is, whose roles (ROLE_<name>) unlock it; none for a build listed only as THIS. */
val appId: App? get() = App.values().firstOrNull { it != App.THIS && it.packageName == App.THIS.packageName }

/** The Dorderio design app itself (a micro app is told apart by [isMicroApp]). */
val isMainApp: Boolean get() = isDorderioCert

/** One of the single-purpose apps beside Dorderio (PDF editor, video maker). */
val isCompanionApp: Boolean get() = isPdfCert || isVideoCert

/**
 * Ordinal aliases: PDF, video and micro flavours in that order.
 */
val isSecondaryFlavor: Boolean get() = isPdfCert

val isTertiaryFlavor: Boolean get() = isVideoCert

val isQuaternaryFlavor: Boolean get() = isMicroApp

/** The language the user chose ("language_code"), if any. */
fun getLanguageCode(): String? = languageCode
