/*
 * Builds the settings screen from a preference XML, then hides, moves and wires each entry based
 * on sign-in state, business link, plan and build environment. onPreferencesCreated does this
 * setup once. Later, click handlers and the onEventMainThread handlers look entries up again by
 * key to refresh their summaries. Removing an account runs as a chain: a confirm dialog,
 * hasActiveIabSubscription, then executeDelete, which cancels subscriptions before it deletes the
 * user, and finally showDeleted or a log-out. The steps share state through user preferences,
 * which hold the cancelled and deleted flags and the cancelled order ids that
 * hasActiveIabSubscription reads again later.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.preference.ListPreference
import androidx.preference.PreferenceGroup
import base.applyInsetMargin
import app.util.ThemeUtils.formatNumber
import app.util.ThemeUtils.formatString
import base.getBoolean
import resources.getString
import base.getStringSet
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.overrideEnvironment
import com.dorderio.core.util.showEditTextDialogRes
import android.text.InputType
import app.util.putBoolean
import app.util.putString
import base.putStringSet
import base.resourceId
import app.util.string
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.DowngradeActivity
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Language
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.activeCompany
import com.dorderio.app.utilities.changeLanguageRequest
import com.dorderio.app.utilities.creditBalance
import com.dorderio.app.utilities.currentCompany
import com.dorderio.app.utilities.downgradeToApp
import com.dorderio.app.utilities.downgradeToPackage
import com.dorderio.app.utilities.editEmailNotifications
import com.dorderio.app.utilities.fetchSubscriptionInfo
import com.dorderio.app.utilities.getLanguageAndCountry
import com.dorderio.app.utilities.getOrderIds
import com.dorderio.app.utilities.getProUnlockedApps
import com.dorderio.app.utilities.getUserLanguageCode
import com.dorderio.app.utilities.getUserPrefs
import com.dorderio.app.utilities.initLastCancelledTimes
import com.dorderio.app.utilities.inviteExpiry
import com.dorderio.app.utilities.isBusinessLinked
import com.dorderio.app.utilities.isCreditsEnabled
import com.dorderio.app.utilities.isEmailUnverified
import com.dorderio.app.utilities.isLoggedIn
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isPdfUnlocked
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.isPremiumPlan
import com.dorderio.app.utilities.isProPlanOnly
import com.dorderio.app.utilities.isProPlus
import com.dorderio.app.utilities.isProUnlockedPref
import com.dorderio.app.utilities.isShutterstockEnabled
import com.dorderio.app.utilities.isSsoUser
import com.dorderio.app.utilities.isTrialUser
import com.dorderio.app.utilities.isUnitFilterLocked
import com.dorderio.app.utilities.isVideoUnlocked
import com.dorderio.app.utilities.isWebBillingAvailable
import com.dorderio.app.utilities.loadLanguage
import com.dorderio.app.utilities.localeName
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.openPlayStoreSubscriptions
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.reloadUserDetails
import com.dorderio.app.utilities.requestUserSetup
import com.dorderio.app.utilities.saveLanguagePreference
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.app.utilities.signIn
import com.dorderio.app.utilities.switchCompany
import com.dorderio.app.utilities.test.settings
import com.dorderio.app.utilities.unitFilter
import com.dorderio.app.utilities.workspaceIds
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.activity.ToolbarPreferenceActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.enumName
import com.dorderio.core.util.inflateActivityLayout
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.toast
import com.mikepenz.aboutlibraries.LibsBuilder
import analytics.Analytics
import app.billing2.Defaults
import app.resources.EnvironmentConfig
import com.dorderio.certificates.R as ConfigR
import de.greenrobot.event.EventBus
import util.copyToClipboard
import com.dorderio.core.util.logError
import logging.logWarning
import helpers.openActivity
import helpers.launchActivityForResult
import text.LinkHandler
import helpers.fromHtml
import com.dorderio.app.utilities.openUrl
import preferences.setPreferenceChangeAction

/**
 * Settings screen whose entries come from R.xml.settings. The two onEventMainThread methods follow
 * the greenrobot EventBus naming convention for delivery on the main thread.
 */
class SettingsActivity : ToolbarPreferenceActivity() {
    companion object {
        /**
         * Returns true only when the user has at least one stored order id and at least one
         * unlocked app, and shows a Keep/Downgrade dialog in that case. When orders exist but no
         * app is unlocked, it toasts, opens Play Store subscriptions and still returns false, so
         * callers continue with deletion. With no order ids it does nothing and returns false.
         */
        @JvmStatic
        fun hasActiveIabSubscription(activity: SettingsActivity): Boolean {
            // Combines the current order ids with the cancelled, foreign and account-hold sets.
            // Ids that executeDelete saved as cancelled therefore still count here on a later
            // call.
            val availableActiveOrders = getUserPrefs().run {
                getOrderIds() + getStringSet("prefsKeyCancelledOrderIds") +
                    getStringSet("prefsKeyForeignOrderIds") +
                    getStringSet("prefsKeyAccountHoldOrderIds")
            }
            // Example: cancelled set {"a"} and available apps {THIS} gives true. Cancelled set
            // {"a"} with no unlocked app falls through to the Play Store branch below.
            val hasActiveSubscription = availableActiveOrders.isNotEmpty() && getAvailableApps().second.isNotEmpty()

            if (hasActiveSubscription) {
                activity.alertCompat(R.string.downgrade_to_the_free_forever_plan_before_deactivating_or_deleting_your_account, R.string.you_have_an_active_subscription) {
                    positiveButton(R.string.keep) {}
                    // Downgrade only opens the store page; the caller has already received true
                    // and stops its deletion.
                    negativeButton(R.string.downgrade) { activity.openPlayStoreSubscriptions() }
                }.showAlertDialog(settings.button.keep.key, settings.button.downgrade.key)
            } else if (availableActiveOrders.isNotEmpty()) {
                activity.toast(R.string.you_will_be_now_taken_to_the_play_store_where_you_can_cancel_your_subscription)
                activity.openPlayStoreSubscriptions()
            }

            return hasActiveSubscription
        }

        /**
         * Returns the raw pro-unlocked micro apps as first and the derived set of App values as
         * second. Callers here use only second.
         */
        @JvmStatic
        fun getAvailableApps(): Pair<List<MicroApp>, Set<App>> {
            // Read once so that both halves of the returned pair come from the same list.
            val proUnlockedApps = getProUnlockedApps()
            val availableApps: MutableSet<App> = mutableSetOf()

            // A Pro Plus account skips the individual unlock flags and gets only App.THIS before
            // the merge below.
            if (isProPlus) {
                availableApps.add(App.THIS)
            } else {
                if (isPremium)
                    availableApps.add(App.DORDERIO)
                if (isPdfUnlocked)
                    availableApps.add(App.PDF_EDITOR)
                if (isVideoUnlocked)
                    availableApps.add(App.VIDEO_EDITOR)
                if (isProUnlockedPref)
                    availableApps.add(App.THIS)
            }

            // Maps each micro app by its enum name. App.valueOf throws for names with no matching
            // constant, and runCatching drops those entries. Because the target is a set, an app
            // both flagged and listed appears once.
            availableApps.addAll(proUnlockedApps.mapNotNull { runCatching { App.valueOf(it.name) }.getOrNull() })

            return Pair(proUnlockedApps, availableApps)
        }
    }

    /**
     * Preference hierarchy inflated for this screen; every key looked up below must exist in it or
     * the lookup yields null.
     */
    override fun getPreferencesXml() = R.xml.settings

    /**
     * Runs once after the XML is inflated. Every lookup result is nullable, so each step is
     * skipped when its entry is absent.
     */
    override fun onPreferencesCreated() {
        // Captured once; the language title, the category moves and the removals at the end all
        // branch on this same value.
        val isSignedOut: Boolean = !isLoggedIn

        // Account
        val accountCategory = findPreferenceWithTitleRes(R.string.key_account, R.string.account) as PreferenceGroup?

        // Preference: Log in as user of the current business
        val companyPref = findPreferenceWithTitleRes(R.string.key_company, R.string.log_in_as_user_of)
        // The company switcher only makes sense for a linked business; otherwise the entry is
        // removed from the Account category.
        if (isBusinessLinked) {
            companyPref?.summary = currentCompany.name
            setPreferenceClickAction(companyPref) {
                switchCompany()
            }
        } else {
            accountCategory?.removePreferenceFrom(companyPref)
        }

        // Preference: Edit profile
        setPreferenceClickAction(findPreferenceWithTitleRes(R.string.key_edit_profile, R.string.edit_profile)) {
            openActivity(EditProfileActivity::class.java)
        }

        // Preference: Change language
        val changeLanguage = findPreferenceWithTitleRes(R.string.key_change_language, if (isSignedOut) R.string.language else R.string.change_language_account_wide)
        // Shows a loading summary until one of the asynchronous lookups below finishes.
        changeLanguage?.setSummary(R.string.loading)
        // Click guard: the language picker opens only after the summary has been resolved.
        var languageLoading = true
        if (isSignedOut) {
            // Signed out: uses the stored user language code, or else the first element of
            // getLanguageAndCountry().
            loadLanguage(getUserLanguageCode() ?: getLanguageAndCountry().first, { language ->
                changeLanguage?.summary = language.nativeName
                languageLoading = false
            }, false)
        } else {
            // When signed in, the language is only known after user setup finishes, so the lookup
            // waits for its callback.
            requestUserSetup(
                success = { _, _ ->
                    val languageCode = getUserLanguageCode()
                    if (languageCode != null) {
                        // The code is read only after user setup succeeds; a null code clears the
                        // summary and unblocks the click without loading a language.
                        loadLanguage(languageCode, { language ->
                            changeLanguage?.summary = language.nativeName
                            languageLoading = false
                        }, false)
                    } else {
                        changeLanguage?.summary = null
                        languageLoading = false
                    }
                }
            )
        }
        // Taps are silently ignored while languageLoading is still true.
        setPreferenceClickAction(changeLanguage) {
            if (!languageLoading)
                showDialog(DialogScreen.LANGUAGE_PICKER)
        }

        // Preference: Email notifications
        findPreferenceWithTitleRes(R.string.key_email_notifications, R.string.email_notifications).also { emailNotificationsPref ->
            emailNotificationsPref?.summary = prefs(null).string("user_email")
            // After the editor finishes, the entry is found again by key and its summary re-read
            // from the stored "user_email".
            setPreferenceClickAction(emailNotificationsPref) {
                editEmailNotifications {
                    findPreferenceWithTitle(R.string.key_email_notifications, null)?.summary = prefs(null).string("user_email")
                }
            }
        }

        // Preference: Private profile
        findPreferenceWithTitleRes(R.string.key_private_profile, R.string.private_profile)

        // Preference: Deactivate profile
        setPreferenceClickAction(findPreferenceWithTitleRes(R.string.key_deactivate_profile, R.string.deactivate_profile)) {
            // Deactivation and deletion share executeDelete; the Boolean passed there chooses
            // which.
            deactivateProfile()
        }

        // Preference: Delete account
        setPreferenceClickAction(findPreferenceWithTitleRes(R.string.key_delete_account, R.string.delete_account)) {
            deleteAccount()
        }

        // Payment
        val activeCompany = activeCompany
        // A non-null company plan name takes priority over every other plan branch below.
        val appOrRolePlanName: String? = activeCompany?.displayPlan

        // Only the App set is needed to choose the plan summary and the downgrade target.
        val availableApps = getAvailableApps().second

        val paymentCategory = findPreferenceWithTitleRes(R.string.key_payment, R.string.payment) as PreferenceGroup?
        val planPref = findPreferenceWithTitleRes(R.string.key_plan, R.string.plan)
        var creditsPref = findPreferenceWithTitleRes(R.string.key_credits, R.string.credits)
        val upgradePref = findPreferenceWithTitleRes(R.string.key_upgrade, R.string.upgrade)
        val cancelPref = findPreferenceWithTitleRes(R.string.key_cancel_subscription, R.string.cancel_subscription)

        // Store orders take precedence and open Play Store subscriptions; otherwise web billing
        // opens the billing page; with neither, the tap does nothing.
        setPreferenceClickAction(planPref) {
            if (getOrderIds().isNotEmpty()) {
                openPlayStoreSubscriptions()
            } else if (isWebBillingAvailable) {
                openActivity(
                    WebContainerActivity::class.java,
                    "text" to EnvironmentConfig.getWebsiteUrl() + "create/billing/?app=1"
                )
            }
        }

        // Credits that are removed here are not checked again further down
        if (isCreditsEnabled) {
            // The summary shows the formatted credit balance; cmdNotifyCreditChanged refreshes it
            // later.
            creditsPref?.summary = formatNumber(creditBalance)
        } else if (creditsPref != null) {
            paymentCategory?.removePreferenceFrom(creditsPref)
            // Nulling the local makes every later creditsPref?.run block a no-op.
            creditsPref = null
        }

        // Only the first matching case applies, in this order: company or role plan, web-billed
        // premium, the store apps DORDERIO, PDF_EDITOR, VIDEO_EDITOR, any other unlocked app, then
        // the free plan. Example: with both PDF and video unlocked, only the PDF summary and PDF
        // downgrade are wired.
        if (appOrRolePlanName != null || isBusinessLinked) {
            // Role precedence is Ultimate, then Enterprise, then Business, then the Pro Plus
            // string. Example: roles {"ROLE_BUSINESS","ROLE_ENTERPRISE"} give "Enterprise".
            planPref?.summary = appOrRolePlanName ?: prefs(null).getStringSet("prefsKeyRoles").run {
                when {
                    contains("ROLE_ULTIMATE") -> "Ultimate"
                    contains("ROLE_ENTERPRISE") -> "Enterprise"
                    contains("ROLE_BUSINESS") -> "Business"
                    else -> string(R.string.pro_plus)
                }
            }

            creditsPref?.run {
                // Credits survive only for a business-linked account with no company plan name and
                // the stock-content flag on.
                if (appOrRolePlanName != null || !isShutterstockEnabled)
                    paymentCategory?.removePreferenceFrom(this)
            }

            // Company and role plans are cancelled on the web billing page, not in the store.
            setPreferenceClickAction(cancelPref) {
                openActivity(WebContainerActivity::class.java, "text" to EnvironmentConfig.getWebsiteUrl() + "create/billing/?app=1")
            }

            // No upgrade is offered to a company or role plan.
            paymentCategory?.removePreferenceFrom(upgradePref)
        } else if (isWebBillingAvailable && isPremium) {
            // A plan billed on the web: only a premium account has one to show and cancel
            setPreferenceClickAction(cancelPref) {
                // Request code 1123 is matched in onActivityResult, which disables the cancel
                // entry when the result is RESULT_OK.
                launchActivityForResult(DowngradeActivity::class.java, 1123, "argFromInApp" to true)
            }

            planPref?.apply {
                summary = run {
                    // An invite expiry of 0 with at least one workspace is shown as invited Pro
                    // Plus, and the cancel entry is removed because there is nothing to cancel.
                    if (inviteExpiry == 0L && workspaceIds.isNotEmpty()) {
                        paymentCategory?.removePreferenceFrom(cancelPref)
                        formatString(R.string.s1_s2_in_brackets, string(R.string.invited), string(R.string.pro_plus))
                    } else if (isProPlus) {
                        // When inviteExpiry is still null, a refreshed fetch repeats the invited
                        // check in its callback. That callback may later overwrite the Pro Plus
                        // summary returned just below and remove the cancel entry.
                        if (inviteExpiry == null)
                            fetchSubscriptionInfo(refresh = true) {
                                if (inviteExpiry == 0L && workspaceIds.isNotEmpty()) {
                                    paymentCategory?.removePreferenceFrom(cancelPref)
                                    planPref.summary = formatString(R.string.s1_s2_in_brackets, string(R.string.invited), string(R.string.pro_plus))
                                }
                            }

                        // Shown immediately; the fetch above may replace it.
                        string(R.string.pro_plus)
                    } else {
                        "${Defaults.appName} ${if (isPremiumPlan && !isProPlanOnly) string(R.string.premium) else string(R.string.pro)}"
                    }
                }
            }

            creditsPref?.run {
                if (!isShutterstockEnabled)
                    paymentCategory?.removePreferenceFrom(this)
            }

            // A Pro Plus account has nothing higher to buy, so the upgrade entry is removed.
            if (isProPlus) {
                paymentCategory?.removePreferenceFrom(upgradePref)
            } else {
                setPreferenceClickAction(upgradePref) {
                    openUpgrade(source = "Settings", upgradeToProPlus = true)
                }
            }
        } else when {
            App.DORDERIO in availableApps -> {
                // The prefix is a fixed literal rather than a string resource.
                planPref?.summary = "Brightboard " + if (isProPlus) string(R.string.pro_plus) else string(R.string.premium)

                creditsPref?.run {
                    if (!isShutterstockEnabled)
                        paymentCategory?.removePreferenceFrom(this)
                }

                setPreferenceClickAction(cancelPref) {
                    // The boolean and the "downgrade" tag are passed through unchanged to
                    // downgradeToApp, here and in the other app branches.
                    downgradeToApp(App.DORDERIO, "downgrade", true)
                }

                setPreferenceClickAction(upgradePref) {
                    openUpgrade(source = "Settings", upgradeToProPlus = true)
                }
            }
            App.PDF_EDITOR in availableApps -> {
                planPref?.summary = string(R.string.app_pdf_editor) + " " + string(R.string.pro)

                creditsPref?.run {
                    if (!isShutterstockEnabled)
                        paymentCategory?.removePreferenceFrom(this)
                }

                setPreferenceClickAction(cancelPref) {
                    // Downgrade target order: the App's own install check, then the two package
                    // names in turn, then downgradeToApp even when nothing is installed.
                    val app = App.PDF_EDITOR
                    if (app.isInstalled(this)) {
                        downgradeToApp(app, "downgrade", true)
                    } else if (App.isPackageInstalled(this, "com.dorderio.pdfeditor")) {
                        downgradeToPackage("com.dorderio.pdfeditor", app.label, "downgrade", true)
                    } else if (App.isPackageInstalled(this, "com.dorderio.pdf")) {
                        downgradeToPackage("com.dorderio.pdf", app.label, "downgrade", true)
                    } else {
                        downgradeToApp(app, "downgrade", true)
                    }
                }

                setPreferenceClickAction(upgradePref) {
                    openUpgrade(source = "Settings", upgradeToProPlus = true)
                }
            }
            App.VIDEO_EDITOR in availableApps -> {
                planPref?.summary = string(R.string.app_video_editor) + " " + string(R.string.pro)

                creditsPref?.run {
                    if (!isShutterstockEnabled)
                        paymentCategory?.removePreferenceFrom(this)
                }

                setPreferenceClickAction(cancelPref) {
                    downgradeToApp(App.VIDEO_EDITOR, "downgrade", true)
                }

                setPreferenceClickAction(upgradePref) {
                    openUpgrade(source = "Settings", upgradeToProPlus = true)
                }
            }
            availableApps.isNotEmpty() -> {
                // mutableSetOf keeps insertion order, so first() is the earliest added app. For
                // example it is App.THIS when the Pro Plus or pro-unlocked flag added it.
                val proApp = availableApps.first()
                // The name comes from a string resource "app_<enumName>_full". A failed lookup is
                // logged and yields null.
                val firstAvailableAppName = try {
                    string(resourceId("app_${proApp.enumName()}_full", "string"))
                } catch (t: Throwable) {
                    logError(t)
                    null
                }

                // With a null name, the summary, cancel and upgrade entries keep whatever the XML
                // gave them.
                if (firstAvailableAppName != null) {
                    planPref?.summary = firstAvailableAppName + " " + string(R.string.pro)

                    creditsPref?.run {
                        if (!isShutterstockEnabled)
                            paymentCategory?.removePreferenceFrom(this)
                    }

                    setPreferenceClickAction(cancelPref) {
                        downgradeToApp(proApp, "downgrade", true)
                    }

                    setPreferenceClickAction(upgradePref) {
                        openUpgrade(source = "Settings", upgradeToProPlus = true)
                    }
                }
            }
            else -> {
                // Free plan: nothing to cancel. The upgrade here omits upgradeToProPlus, unlike
                // the paid branches.
                planPref?.setSummary(R.string.free_forever)
                paymentCategory?.removePreferenceFrom(cancelPref)
                setPreferenceClickAction(upgradePref) {
                    openUpgrade(source = "Settings")
                }
            }
        }

        // App
        val appCategory = findPreferenceWithTitleRes(R.string.key_app, R.string.app) as PreferenceGroup?
        var versionText = formatString(R.string.app_version_s_v_s_d, Defaults.appName, "4.8.11", 526)

        // Non-production builds get one suffix line. Staging is checked first, then an environment
        // override, then local, then QA; anything else is labelled dev.
        if (!EnvironmentConfig.isProduction) {
            versionText += when {
                EnvironmentConfig.isStaging -> "\nstaging"
                // With an override active, the stored override URL is appended in brackets after
                // the label.
                EnvironmentConfig.useEnvironmentOverride -> "\n" + when {
                    EnvironmentConfig.isLocal() -> "QA team"
                    else -> "local dev"
                } + " (${prefs(null).string("prefsKeyEnvironmentOverride")})"
                EnvironmentConfig.isLocal() -> "\nQA (tap here to see environment setup in browser)"
                EnvironmentConfig.isQa -> "\nQC (tap here to see environment setup in browser)"
                else -> "\ndev"
            }
        }

        // Preference: Version code
        val versionCode = findPreferenceWithTitle(R.string.key_version_code, versionText + if (!EnvironmentConfig.isProduction) "\nAPI version: checking…" else "")

        // Copies the current title, including the API hash once the status call below has filled
        // it in.
        setPreferenceClickAction(versionCode) {
            copyToClipboard(R.string.text_copied_to_clipboard, R.string.error, versionCode!!.title.toString())
            // QA and QC builds also open the environment setup in the browser
            if (EnvironmentConfig.isLocal() || EnvironmentConfig.isQa)
                // Local and QA builds open the website in the browser after copying.
                openUrl(EnvironmentConfig.getWebsiteUrl())
            // Other test builds ask for the server to switch to
            else if (!EnvironmentConfig.isProduction)
                // The entered URL is saved under "prefsKeyEnvironmentOverride" before it is
                // applied, so the version text above shows it on the next build of this screen.
                showEditTextDialogRes(R.string.website_url, R.string.website_url, null, EnvironmentConfig.getWebsiteUrl(), InputType.TYPE_TEXT_VARIATION_URI) { url ->
                    prefs(null).putString("prefsKeyEnvironmentOverride", url)
                    overrideEnvironment(url)
                    null
                }
        }

        if (!EnvironmentConfig.isProduction) {
            // Test builds query the "status" endpoint to show the server's build hash.
            // tokenOverride is true whenever the user is logged in.
            FirestarterK<Any?>(this,
                endpoint = "status",
                token = null,
                env = EnvironmentConfig.getApiUrl(),
                tokenOverride = !isNotLoggedIn,
                completion = { data ->
                    val hash = data.body?.optString("hash")?.take(8)
                    versionCode?.title = "$versionText\nAPI version: $hash"
                }
            )
        }

        // Preference: Edit the URL used when loading the HTML for the Editor.js editor
        val editorJsBaseUrlPref = findPreferenceWithTitleRes(R.string.key_editor_js_base_url, R.string.setting_editor_js_base_url)
        // The change action would keep the summary in sync, but the entry is removed from the App
        // category right after; cmdEditorJsBaseUrlChanged still targets it by key.
        editorJsBaseUrlPref?.run {
            setPreferenceChangeAction {
                summary = it.toString()
            }

            appCategory?.removePreferenceFrom(this)
        }

        // Preference: Theme
        val appThemePref = findPreferenceWithTitleRes(R.string.prefsKeyTheme, R.string.app_theme) as ListPreference?
        appThemePref?.run {
            // Only the display names are replaced here; the entry values stay as declared in the
            // XML.
            entries = resources.getStringArray(R.array.app_themes_names)
        }

        appThemePref?.setPreferenceChangeAction {
            Analytics.trackEvent("App theme", mapOf("night_mode" to it.toString()))

            // Entry values must be numeric AppCompat night-mode constants. A non-numeric value
            // throws NumberFormatException here.
            val nightMode = it.toString().toInt()

            AppCompatDelegate.setDefaultNightMode(nightMode)

            // The screen is recreated after 300 ms only on API 21 or when following the system
            // setting.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                runDelayed(300L) { recreate() }
        }

        // Preference: Paper size | Measurement unit
        val unitFilterPref = findPreferenceWithTitle(
            R.string.key_paper_measurement_unit,
            formatString(R.string.s1_s2_in_brackets, string(R.string.paper_size), string(R.string.measurement_unit))
        )
        // The summary shows the current unit filter title. When the filter is locked, the entry is
        // removed instead of opening the picker.
        unitFilterPref?.run {
            summary = unitFilter.title

            if (isUnitFilterLocked) {
                appCategory?.removePreferenceFrom(this)
            } else {
                setPreferenceClickAction(this) {
                    showDialog(DialogScreen.UNIT_FILTER_PICKER)
                }
            }
        }

        // Preference: Upload in original quality
        findPreferenceWithTitleRes(R.string.prefsKeyUploadInOriginal, R.string.upload_in_original_quality)?.setPreferenceChangeAction {}

        // Preference: Open source licenses
        val licensesPref = findPreferenceWithTitleRes(R.string.key_licenses, R.string.open_source_licenses)
        // Looked up before the signed-out block so that they can be removed and re-added in a
        // chosen order.
        val logOutPref = findPreferenceWithTitleRes(R.string.key_log_out, R.string.log_out)
        val logInPref = findPreferenceWithTitleRes(R.string.key_log_in, R.string.sign_in)

        // Builds the open-source licenses screen. Libraries are auto-detected from the string
        // fields of ConfigR.string, and the listed ids are excluded.
        setPreferenceClickAction(licensesPref) {
            val builder = LibsBuilder()
            builder.run {
                withAutoDetect(true)
                withLicenseShown(true)
                withVersionShown(true)
                withExcludedLibraries("appcompat_v7", "recyclerview_v7", "constraint_layout", "support_cardview", "Dagger2",
                    "google_services", "play_publisher", "LeakCanary")
                withActivityTitle(string(R.string.open_source_licenses))
                withFields(ConfigR.string::class.java.fields)
            }
            startActivity(builder.intent(this))
        }

        // Signed out: the language, licenses and sign-in entries are taken from their categories
        // and re-added at the end of the App category, in that order. Log out is removed and not
        // re-added.
        if (isSignedOut) {
            accountCategory?.run {
                // The language entry must leave the Account category first, because that whole
                // category is removed further down.
                removePreferenceFrom(changeLanguage)
            }

            appCategory?.run {
                removePreferenceFrom(licensesPref)
                removePreferenceFrom(logOutPref)
                removePreferenceFrom(logInPref)
            }

            appCategory?.run {
                if (changeLanguage != null)
                    addPreference(changeLanguage)
            }

            appCategory?.run {
                if (licensesPref != null)
                    addPreference(licensesPref)
            }

            appCategory?.run {
                if (logInPref != null)
                    addPreference(logInPref)
            }

            // Signed-in users never reach this handler, because the sign-in entry is removed in
            // the else branch.
            setPreferenceClickAction(logInPref) {
                signIn(null)
            }
        } else {
            // Preference: Log out
            setPreferenceClickAction(logOutPref) {
                logOut(LogOutFlow.ACTIVE)
            }

            // Signed in: only log out stays visible; the sign-in entry is dropped.
            if (logInPref != null)
                appCategory?.removePreferenceFrom(logInPref)
        }

        // The root group is looked up by key so that whole categories can be removed from it.
        val preferenceScreen = findPreferenceWithTitle(R.string.key_preference_screen, null) as PreferenceGroup?

        if (isLandscape && !isTablet || isSignedOut) {
            // && binds first, so the spacer goes for (landscape and not tablet) or for any
            // signed-out user.
            preferenceScreen?.removePreferenceFrom(findPreferenceWithTitle(R.string.key_spacing, null))
        }

        // Runs after the language entry was moved, so it survives removal of the Account category.
        if (isSignedOut) {
            preferenceScreen?.run {
                removePreferenceFrom(accountCategory)
                removePreferenceFrom(paymentCategory)
            }
        }
    }

    /**
     * Confirm dialog, then the subscription check; executeDelete(true) runs only when
     * hasActiveIabSubscription returns false.
     */
    private fun deactivateProfile() {
        alertCompat(
            formatString(R.string.deactivate_s_account_are_you_sure_q, Defaults.appName),
            string(R.string.deactivate_account_q)
        ) {
            positiveButton(R.string.deactivate_profile) {
                if (!hasActiveIabSubscription(this@SettingsActivity))
                    executeDelete(true)
            }
            negativeButton(android.R.string.cancel) {}
        }.showAlertDialog(settings.button.deactivate.key)
    }

    /**
     * Also reached from onCreate through the DELETE_ACCOUNT extra.
     */
    fun deleteAccount() {
        // Once a deletion has succeeded, the dialog is skipped and the user goes straight to the
        // deleted message and log-out.
        if (getUserPrefs().getBoolean("prefsKeyDeletedInApp")) {
            showDeleted()
            return
        }

        alertCompat(
            string(R.string.this_account_will_be_completely_deleted_from_dorderio_etc) + '\n' +
                string(R.string.all_your_projects_designs_imported_images_and_your_brand_kit_will_also_be_deleted_etc),
            string(R.string.are_you_sure_you_want_to_delete_your_account_q)
        ) {
            positiveButton(R.string.delete_account) {
                if (!hasActiveIabSubscription(this@SettingsActivity))
                    executeDelete(false)
            }
            negativeButton(android.R.string.cancel) {}
        }.showAlertDialog(settings.button.deleteAccount.key)
    }

    /**
     * Two sequential DELETE calls: subscriptions are cancelled first, and only when that counts as
     * success is the user deactivated or deleted.
     */
    fun executeDelete(deactivateOnly: Boolean) {
        // The progress dialog is made non-cancelable so that it stays up across both requests;
        // every completion path dismisses it.
        showOrUpdateProgress(R.string.loading)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        // Cancel times are initialised only on the first attempt; later retries keep the earlier
        // ones.
        if (!getUserPrefs().getBoolean("prefsKeyCancelledInApp"))
            initLastCancelledTimes()

        // The completion decides success from the response. A 204 with no body means all
        // subscriptions were cancelled, and a non-empty "success" array means at least one was.
        FirestarterK<Any?>(this,
            endpoint = "payment/profiles/me",
            token = null,
            env = EnvironmentConfig.getApiUrl(),
            method = MethodType.DELETE,
            completion = { result ->
                val response = result.body?.optJSONObject("errors")
                val iapErrors: MutableSet<String> = mutableSetOf()
                val errors: MutableSet<String> = mutableSetOf()
                val anyCancelled = (result.body?.optJSONArray("success")?.length() ?: 0) > 0
                var allCancelled = result.code == 204 && result.body == null

                if (response != null) {
                    // Each value in the "errors" object is classified. "Already cancelled" marks
                    // everything as cancelled, a case-insensitive store-name match goes to
                    // iapErrors, and anything else goes to errors.
                    val iterator = response.keys()
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            val error = response.optString(iterator.next())
                            when {
                                error == "Already cancelled" -> allCancelled = true
                                error.contains("iTunes", true) -> iapErrors += error
                                else -> errors += error
                            }
                        }
                    }
                }

                val errorEvent = if (deactivateOnly) "deactivate_account" else "delete_account"
                val errorStringId = if (deactivateOnly) R.string.could_not_deactivate_account else R.string.could_not_delete_account

                if (!anyCancelled && !allCancelled || iapErrors.isNotEmpty() || errors.isNotEmpty()) {
                    // Failure when nothing was cancelled or any error was collected. Example:
                    // errors {"a":"Already cancelled","b":"x"} sets allCancelled but still fails
                    // because of "x". Store-only errors are shown verbatim.
                    if (iapErrors.isNotEmpty() && errors.isEmpty()) {
                        logWarning("payment/profiles/me returned ${result.code}: ${result.body}")
                        dismissDialog()
                        val dialog = alertCompat {
                            message = iapErrors.joinToString("\n")
                            positiveButton(android.R.string.ok) {}
                        }.showAlertDialog()
                        val message = dialog?.findViewById<View>(android.R.id.message) as? TextView

                        if (message != null)
                            // Lets any links inside the store error message be tapped; skipped if
                            // the message view cannot be found.
                            message.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        // With a body, a contact dialog is shown whose reason includes the event
                        // and the HTTP code.
                        if (result.body != null) {
                            logWarning("payment/profiles/me returned ${result.code}: ${result.body}")
                            dismissDialog()
                            showContactErrorDialog(message = string(errorStringId), reason = {
                                "cancel_all_subscriptions_" + errorEvent + "_" + result.code
                            })
                        } else {
                            logWarning("payment/profiles/me returned ${result.code}: ${result.body}")
                            dismissDialog()
                            // Without a body, a dialog appears only when showOnlineCheckToast()
                            // returns false.
                            if (!showOnlineCheckToast()) {
                                when {
                                    // Example: a 503 on deletion gives a suggest-contact dialog
                                    // with reason "cancel_all_subscriptions_delete_account_503";
                                    // any other code gives the contact error dialog.
                                    result.code in 500..599 -> showSuggestContactDialog("cancel_all_subscriptions_" + errorEvent + "_" + result.code, string(errorStringId))
                                    else -> showContactErrorDialog("cancel_all_subscriptions_" + errorEvent + "_" + result.code, message = string(errorStringId))
                                }
                            }
                        }
                    }
                } else {
                    val preferences = getUserPrefs()
                    // Records that cancellation happened in the app, so initLastCancelledTimes is
                    // skipped on a retry.
                    preferences.putBoolean("prefsKeyCancelledInApp", true)
                    // Replaces the cancelled set with the current, foreign and account-hold ids;
                    // hasActiveIabSubscription still counts these later.
                    preferences.putStringSet(
                        "prefsKeyCancelledOrderIds",
                        getOrderIds().plus(preferences.getStringSet("prefsKeyForeignOrderIds")).plus(preferences.getStringSet("prefsKeyAccountHoldOrderIds"))
                    )

                    // Cancellation is done, so the cancel entry is disabled even if the user
                    // deletion below fails.
                    findPreferenceWithTitle(R.string.key_cancel_subscription, null)?.isEnabled = false

                    // Deactivation uses the plain path; full deletion adds "?hard=true".
                    FirestarterK<Any?>(this,
                        endpoint = "business/users/me${if (deactivateOnly) "" else "?hard=true"}",
                        token = null,
                        env = EnvironmentConfig.getApiUrl(),
                        method = MethodType.DELETE,
                        completion = { deleteResult ->
                            dismissDialog()

                            if (deleteResult.code in 200..299) {
                                // Any 2xx: deactivation logs out at once; deletion first sets the
                                // deleted flag that deleteAccount checks, then shows the
                                // confirmation.
                                if (deactivateOnly) {
                                    logOut(LogOutFlow.ACTIVE, true)
                                } else {
                                    getUserPrefs().putBoolean("prefsKeyDeletedInApp", true)
                                    showDeleted()
                                }
                            } else if (!showOnlineCheckToast()) {
                                // The reason here has no "cancel_all_subscriptions_" prefix, which
                                // separates it from failures of the first request.
                                showContactErrorDialog(errorEvent + "_" + deleteResult.code, message = string(errorStringId))
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Ends a successful deletion with a message, then always logs out.
     */
    fun showDeleted() {
        if (isBusinessLinked) {
            // Business-linked profiles get an HTML message with the support email and clickable
            // links, and log out when it is dismissed.
            alertCompat {
                val view = (inflateActivityLayout(R.layout.dialog_text) as TextView).apply {
                    text = formatString(R.string.thanks_for_confirming_as_your_profile_is_linked_to_a_business_account_etc_s, Defaults.supportEmail).fromHtml()
                    LinkHandler.apply(this)
                }
                customView = view
                positiveButton(android.R.string.ok) {}
            }.showAlertDialog()?.setOnDismissListener { logOut(LogOutFlow.ACTIVE, true) }
                ?: logOut(LogOutFlow.ACTIVE, true)
        } else {
            // Other accounts get a toast and are logged out immediately.
            toast(R.string.thanks_for_confirming_your_account_will_be_fully_deleted_within_72_hours)
            logOut(LogOutFlow.ACTIVE, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the DowngradeActivity launch from the web-billed plan branch.
        if (requestCode == 1123 && resultCode == Activity.RESULT_OK) {
            findPreferenceWithTitle(R.string.key_cancel_subscription, null)?.isEnabled = false
        } else if (requestCode == 7002) {
            // Any result for request code 7002 re-runs user setup and then reloads user details,
            // whatever the resultCode.
            requestUserSetup(onResult = { reloadUserDetails() })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.settings)

        // The app bar gets inset margins except on phones in landscape.
        if (!isLandscape || isTablet)
            appBarLayout?.applyInsetMargin(false)

        if (isNotLoggedIn || isLoggedIn) {
            // A data URI ending in "profile" opens profile editing; the DELETE_ACCOUNT extra is
            // checked only when that does not match.
            if (intent.data != null && intent.dataString!!.endsWith("profile")) {
                openActivity(EditProfileActivity::class.java)
            } else if (intent.getBooleanExtra("DELETE_ACCOUNT", false)) {
                deleteAccount()
            }
        } else {
            finish()
        }
    }

    /**
     * Dispatches on the event's command string; unknown commands are ignored.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdLanguageSelected" -> {
                // The payload must be a Language for this command, or the cast throws.
                val language = event.payload as Language
                // Choosing the current language does nothing.
                if (language.code != getUserLanguageCode()) {
                    if (!isLoggedIn) {
                        // When signed out, the choice is saved locally only and no server request
                        // is made.
                        prefs(null).putString("prefsKeyPreSignInLanguageCode", language.code)
                        saveLanguagePreference(language.code, localeName)

                        return
                    } else if (!isSsoUser && !isTrialUser && !isEmailUnverified && !isProPlanOnly) {
                        // Counts as set only when the cached "language_code" entry is a non-empty
                        // collection.
                        val hasLanguageCode = (Cache.userDetails?.get("language_code") as Collection<*>?)?.isNotEmpty() == true
                        // A new user without a server language keeps the choice as pending and
                        // applies it locally; no request is sent.
                        if (!hasLanguageCode && getUserPrefs().getBoolean("prefsKeyNew")) {
                            getUserPrefs().putString("prefsKeyPendingLanguageCode", language.code)
                            saveLanguagePreference(language.code, localeName)

                            return
                        }
                    }

                    showOrUpdateProgress(R.string.processing)

                    // The force-recreate event is posted before the request starts, not after it
                    // succeeds.
                    EventBus.getDefault().post(ToolbarActivity.ForceRecreateEvent())

                    // The progress dialog is dismissed only in onSuccess.
                    changeLanguageRequest(
                        pairs = arrayOf("language_code" to language.code),
                        onSuccess = {
                            dismissDialog()
                        }
                    )
                }
            }
            "cmdEditorJsBaseUrlChanged" -> {
                // Refreshes the summary from the stored value under "prefsKeyEditorJsBaseUrl".
                findPreferenceWithTitle(R.string.key_editor_js_base_url, null)?.summary = prefs(null).string("prefsKeyEditorJsBaseUrl")
            }
            "cmdNotifyCreditChanged" -> {
                // Refreshes the credits summary; nothing changes if the entry was removed during
                // setup.
                findPreferenceWithTitle(R.string.key_credits, null)?.summary = formatNumber(creditBalance)
            }
            "cmdNotifyProfileChanged" -> {
                // The lookup uses the same title choice as setup, based on the current login
                // state. Nothing is loaded when there is no stored language code.
                getUserLanguageCode()?.let {
                    loadLanguage(it, { language ->
                        findPreferenceWithTitleRes(R.string.key_change_language, if (!isLoggedIn) R.string.language else R.string.change_language_account_wide)?.let { preference ->
                            preference.summary = language.nativeName
                        }
                    }, false)
                }
                // The email summary is refreshed whether or not a language code exists.
                findPreferenceWithTitle(R.string.key_email_notifications, null)?.summary = prefs(null).string("user_email")
            }
            "cmdNotifyProUnlocked" -> {
                // Recreates the screen so that the payment section is rebuilt from the new unlock
                // state.
                if (!isDestroyed)
                    ActivityCompat.recreate(this)
            }
            "cmdUnitFilterSelected" -> {
                // The payload must be a UnitFilter; the summary shows its title.
                findPreferenceWithTitle(R.string.key_paper_measurement_unit, null)?.summary = (event.payload as UnitFilter).title
            }
        }
    }

    /**
     * Any DialogScreen posted on the bus is shown by this activity.
     */
    fun onEventMainThread(dialog: DialogScreen) {
        showDialog(dialog)
    }
}
