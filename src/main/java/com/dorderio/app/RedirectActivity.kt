/*
 * Routes an incoming launch to an app screen and then closes itself. When the inherited index
 * selects a RedirectTarget, that target runs with the intent's extras. Otherwise the data URI is
 * matched against a fixed list of path fragments, for the app's own schemes or for web links, and
 * the matching target or activity is started. When no route fits or a handler throws,
 * forceUpdateOrOpenElsewhere and showOpenElsewhere show a dialog, and dismissing that dialog
 * finishes the activity instead of an immediate finish().
 */
package com.dorderio.app

import app.billing2.AnalyticsLogger
import analytics.getDefaultEmail
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.dorderio.app.activity.AppReopenActivity
import com.dorderio.app.activity.CreditOfferActivity
import com.dorderio.app.activity.CreditPacksActivity
import com.dorderio.app.activity.ScrollableUpgradeOfferActivity
import com.dorderio.app.activity.UpgradeOfferActivity
import com.dorderio.app.activity.main.TeamActivity
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.checkIfNeedsUpdate
import com.dorderio.app.utilities.hasSession
import com.dorderio.app.utilities.isCreateTabHidden
import com.dorderio.app.utilities.isCreditPurchased
import com.dorderio.app.utilities.isCreditsEnabled
import com.dorderio.app.utilities.isEnterpriseUser
import com.dorderio.app.utilities.isMarketplaceRestricted
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.isPrintEnabled
import com.dorderio.app.utilities.isScrollableUpgradeGroup
import com.dorderio.app.utilities.isScrollableUpgradeTrial
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isTeamAdmin
import com.dorderio.app.utilities.isWattMicroApp
import com.dorderio.app.utilities.openInAppOrStore
import com.dorderio.app.utilities.openPlayStore
import com.dorderio.app.utilities.openWattpadApp
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.userId
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompatMessageShort
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.lowerCaseName
import com.dorderio.core.util.toUpperUs
import com.google.gson.reflect.TypeToken
import app.search.AppUtils
import app.search.ClipboardHost
import org.jetbrains.anko.intentFor
import com.dorderio.core.util.set
import app.util.ThemeUtils
import app.util.ThemeUtils.getString
import com.dorderio.core.util.logError
import textutil.lastSegment

class RedirectActivity : ToolbarActivity(), ClipboardHost {

  /**
   * Gson TypeToken that keeps the generic Project type so getFromBundle can deserialize the
   * "argProject" extra.
   */
  class ProjectTypeToken: TypeToken<Project>()
  override fun getLayoutRes(): Int = R.layout.activity_container_no_toolbar

  /**
   * Shows a progress dialog while checkIfNeedsUpdate runs. If the progress dialog is dismissed
   * before the check returns, the listener finishes the activity.
   */
  fun forceUpdateOrOpenElsewhere(url: String) {
    showOrUpdateProgress(R.string.loading)
    dialog?.setOnDismissListener { finish() }

    checkIfNeedsUpdate { needsUpdate ->
      dialog?.setOnDismissListener(null)

      // The result is handled only when dismissDialog() returns true.
      if (dismissDialog()) {
        var showRegularOpenElsewhere = true

        if (needsUpdate) {
          showAlertDialog(
            alertCompatResource(
              R.string.please_update_to_continue_with_this_action,
              R.string.you_are_not_using_the_latest_version_of_the_app
            ) {
              positiveButton(R.string.update_now) {
                openPlayStore()
              }
            }
          )?.let {
            // The update prompt replaces the open-elsewhere dialog only when showAlertDialog
            // returned a dialog. If it returned null, the flag stays true and showOpenElsewhere
            // runs as the fallback.
            it.setOnDismissListener { finish() }
            showRegularOpenElsewhere = false
          }
        }

        if (showRegularOpenElsewhere)
          showOpenElsewhere(url)
      }
    }
  }

  /**
   * Shows the could-not-load dialog. Dismissing it finishes the activity, and if no dialog is
   * returned the activity finishes at once.
   */
  fun showOpenElsewhere(url: String) {
    showAlertDialog(
      alertCompatResource(
        R.string.could_not_load_url,
        R.string.error
      ) {
        // Below API level 29 the user can open the URL in another app. This first clears this
        // package's preferred-activity defaults so the system does not route the link straight
        // back here. From 29 on, only an OK button is offered.
        if (Build.VERSION.SDK_INT < 29) {
          positiveButton(R.string.open_elsewhere) {
            packageManager.clearPackagePreferredActivities(packageName)
            AppUtils.openUrl(this@RedirectActivity, url, emptyArray())
          }
          negativeButton(android.R.string.cancel) {}
        } else {
          positiveButton(android.R.string.ok) {}
        }
      }
    )?.setOnDismissListener { finish() } ?: finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A non-negative index is used as an ordinal into RedirectTarget.values(). It must be below
    // the number of targets, or indexing throws.
    val sourceTarget = if (index > -1) RedirectTarget.values()[index] else null

    when {
      sourceTarget != null -> {
        sourceTarget.go(
          this,
          itemName,
          intent.getStringExtra("argAction"),
          project = intent.extras?.getFromBundle("argProject", ProjectTypeToken())
        )
        finish()
      }

      else -> {
        // Both values are non-null asserted, so this branch requires the launching intent to carry
        // a data URI.
        val u = intent.data!!
        val dataString = intent.dataString!!
        val scheme = intent.scheme

        if (scheme == getString(R.string.app_scheme)
            || scheme == getString(R.string.app_scheme_pdf_or_micro_app)
            || scheme == getString(R.string.app_scheme_any_app)) {
          try {
            val host = u.host
            // user id from the query, or from the path of "app" links
            val uidInUri = u.getQueryParameter("user_id")
              ?: if (host == "app") u.path?.lastSegment()?.substringAfterLast('/', "") else null

            // A user id that is present, non-empty and different from the signed-in one blocks the
            // link until the account changes.
            if (!uidInUri.isNullOrEmpty() && uidInUri != com.dorderio.app.utilities.userId) {
              showAlertDialog(
                alertCompatMessageShort(
                  ThemeUtils.formatString(R.string.please_sign_in_to_s_with_the_same_account, getDefaultEmail())
                ) {
                  positiveButton(if (!isSignedIn && !hasSession) R.string.sign_in else R.string.log_out) {
                    // Stores a callback that reopens the same link after logging out, so the deep
                    // link is replayed under the new account.
                    Dorderio.activityCallback = {
                      AppUtils.openUrl(it, dataString, emptyArray())
                    }
                    RedirectTarget.LOG_OUT.go(this@RedirectActivity)
                    finish()
                  }
                  negativeButton(android.R.string.cancel) {}
                }
              )?.setOnDismissListener { finish() } ?: finish()
              // Returns before the finish() below, because dismissing the dialog finishes the
              // activity.
              return
            } else if ("/${RedirectTarget.INCENTIVE.lowerCaseName()}/" in dataString) {
              // Takes the text after the last '/', drops its first character and upper-cases it.
              // For example, ".../_trial" gives "TRIAL". An unknown name makes Incentive.valueOf
              // throw, which the catch below turns into the fallback dialog.
              val incentive = dataString.substringAfterLast('/').substring(1).toUpperUs()
              RedirectTarget.INCENTIVE.go(this, Incentive.valueOf(incentive).name)
            } else if ("/${RedirectTarget.UPGRADE.lowerCaseName()}/" in dataString
                && u.getQueryParameter("flow")?.contains("discount") == true) {
              if (!isPremium) {
                // No substringBefore('?') here, so the query stays in the reason. For example,
                // ".../_spring_sale?flow=discount" gives "Email discount campaign spring
                // sale?flow=discount".
                val reason = dataString
                  .substringAfterLast('/')
                  .substring(1)
                  .replace('_', ' ')
                  .let { "Email discount campaign $it" }

                // Every offer flag is a substring test on the single "flow" parameter. For
                // example, "discount_pro_plus_monthly" sets proPlus and the monthly period.
                val proPlus = u.getQueryParameter("flow")?.contains("pro_plus") == true

                val offerPrice = LimitedOffer(
                  if (isScrollableUpgradeGroup || isScrollableUpgradeTrial) {
                    if (u.getQueryParameter("flow")?.contains("scrollable") == true) "upgradeScrollable" else "upgrade"
                  } else "upgrade",
                  if (u.getQueryParameter("flow")?.contains("monthly") == true) "monthly" else "annual",
                  0L
                )

                // Premium users skip this whole block, so for them the link only finishes the
                // activity.
                when (offerPrice.types) {
                  "upgradeScrollable" -> {
                    val scrEmaOffer =
                      intentFor<ScrollableUpgradeOfferActivity>("FROM_REDIRECT" to true, "argReason" to reason, "PRO_PLUS_FLOW" to proPlus, "OFFER" to offerPrice.toJsonString())
                    scrEmaOffer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(scrEmaOffer)
                  }
                  "upgrade" -> {
                    val emaOffer =
                      intentFor<UpgradeOfferActivity>("FROM_REDIRECT" to true, "argReason" to reason, "PRO_PLUS_FLOW" to proPlus, "OFFER" to offerPrice.toJsonString())
                    emaOffer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(emaOffer)
                  }
                }
              }
            } else if ("/${RedirectTarget.UPGRADE.lowerCaseName()}/" in dataString) {
              // The query is cut off here. For example, ".../_promo_a?flow=x" gives "Email
              // campaign promo a", and the flow is passed to the target separately.
              val reason = "Email campaign " + dataString
                .substringAfterLast('/')
                .substring(1)
                .substringBefore('?')
                .replace('_', ' ')
              RedirectTarget.UPGRADE.go(this, reason, u.getQueryParameter("flow"))
            } else if ("/${RedirectTarget.UPGRADE.lowerCaseName()}" in dataString) {
              val reason = u.getQueryParameter("reason") ?: "Unspecified deep link"
              RedirectTarget.UPGRADE.go(this, reason, u.getQueryParameter("flow"))
            } else if ("/credits/" in dataString
                && u.getQueryParameter("flow")?.contains("discount") == true && isCreditsEnabled) {
              if (!isCreditPurchased) {
                val reason = dataString
                  .substringAfterLast('/')
                  .substring(1)
                  .replace('_', ' ')
                  .let { "Email discount campaign $it" }

                // The discount credit offer is a LimitedOffer of type "credits" with an empty
                // period. It is serialized to JSON under "OFFER".
                intentFor<CreditOfferActivity>("FROM_REDIRECT" to true, "argReason" to reason, "OFFER" to LimitedOffer("credits", "", 0L).toJsonString()).apply {
                  addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                  startActivity(this)
                }
              }
            } else if ("/credits/" in dataString && isCreditsEnabled) {
              when {
                // Users who already purchased credits get no screen; the activity just finishes.
                isCreditPurchased -> Unit
                isCreditPurchased -> Unit
                else -> {
                  val reason = dataString
                    .substringAfterLast('/')
                    .substring(1)
                    .replace('_', ' ')
                    .let { "Email campaign $it" }

                  intentFor<CreditPacksActivity>("argReason" to reason).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(this)
                  }
                }
              }
            } else if ("/credits" in dataString && isCreditsEnabled) {
              when {
                isCreditPurchased -> Unit
                else -> {
                  val reason = u.getQueryParameter("reason") ?: "Unspecified deep link"

                  intentFor<CreditPacksActivity>("argReason" to reason).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(this)
                  }
                }
              }
            } else if ("/${RedirectTarget.DOWNGRADE.lowerCaseName()}" in dataString) {
              RedirectTarget.DOWNGRADE.go(this)
            } else if ("/${RedirectTarget.CREATE_PRINT.lowerCaseName()}" in dataString) {
              RedirectTarget.CREATE_PRINT.go(this)
            } else if ("/${RedirectTarget.CREATE_SOCIAL.lowerCaseName()}" in dataString || "/create_web" in dataString) {
              RedirectTarget.CREATE_SOCIAL.go(this)
            } else if ("/${RedirectTarget.TAB.lowerCaseName()}/" in dataString) {
              // The action is everything after the last '/', including any query string.
              val action = dataString.substringAfterLast('/')
              RedirectTarget.TAB.go(this, action)
            } else if ("/wattpad/create" in dataString) {
              if (isWattMicroApp) {
                // Only the form with a query saves its parameters. The text after the first '?' is
                // stored in prefs before the create tab opens.
                if ("/create?" in dataString) {
                  AnalyticsLogger.logEventSimpleWith("Wattpad create")
                  prefs["prefsKeyWattpadParams"] = dataString.substringAfter('?')
                }

                RedirectTarget.TAB.go(this, BottomTab.CREATE.name)
              } else {
                // Without the micro-app flag, control goes to the external app identified by
                // App.WATT.pkg instead of a tab.
                openWattpadApp(App.WATT.pkg)
              }
            } else if ("/new_format" in dataString ||
                "/${RedirectTarget.FORMAT.lowerCaseName()}" in dataString
            ) {
              val action = u.getQueryParameter("format_id")
              RedirectTarget.FORMAT.go(this, action)
            } else if ("/${RedirectTarget.ADD_VIDEO.lowerCaseName()}" in dataString) {
              // Both parameters are joined with ':'. A missing one is formatted as the text
              // "null", so a URL without a type gives "acme:null".
              val action = "${u.getQueryParameter("company")}:${u.getQueryParameter("type")}"
              RedirectTarget.ADD_VIDEO.go(this, action)
            } else if ("/team_up" in dataString) {
              // The team screen opens only for non-enterprise users who either have no credit
              // purchase or are team admins. Everyone else just sees the activity finish.
              if ((!isCreditPurchased || isTeamAdmin) && !isEnterpriseUser) {
                intentFor<TeamActivity>().apply {
                  addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                  startActivity(this)
                }
              }
            } else {
              // An unmatched app-scheme URL gets the update check or the open-elsewhere dialog.
              // The return skips finish(), because those dialogs finish the activity.
              forceUpdateOrOpenElsewhere(dataString)
              return
            }

            finish()
          } catch (e: Throwable) {
            // Any failure while parsing the URL or starting a target is logged and then handled
            // like an unmatched URL.
            logError(e, 6)
            forceUpdateOrOpenElsewhere(dataString)
          }
        } else {
          // Web links are matched in order, and the first fragment contained in the URL wins.
          when {
            "/create/templates" in dataString ->
              RedirectTarget.TAB.go(
                this,
                (if (!isCreateTabHidden && !isEnterpriseUser) BottomTab.CREATE else BottomTab.MORE).name
              )

            "/create/print" in dataString ->
              if (isPrintEnabled) RedirectTarget.CREATE_PRINT.go(this)
              else openInAppOrStore(App.DORDERIO, RedirectTarget.CREATE_PRINT.lowerCaseName(), false)

            "/create/social" in dataString || "/create/web" in dataString ->
              if (isPrintEnabled) RedirectTarget.CREATE_SOCIAL.go(this)
              else openInAppOrStore(App.DORDERIO, RedirectTarget.CREATE_SOCIAL.lowerCaseName(), false)

            "/create/designs" in dataString ->
              RedirectTarget.TAB.go(this, BottomTab.values().first { it.isAvailable() }.name)

            "/create/brand-assets" in dataString -> {
              // When the brand-assets tab is unavailable, the link cannot be served in the app, so
              // the open-elsewhere dialog is shown instead.
              if (!BottomTab.BRAND_ASSETS.isAvailable()) {
                showOpenElsewhere(dataString)
                return
              }
              RedirectTarget.TAB.go(this, BottomTab.BRAND_ASSETS.name)
            }

            "/create/marketplace" in dataString -> {
              // The marketplace link is refused only when the marketplace is restricted and the
              // images tab is also unavailable.
              if (isMarketplaceRestricted && !BottomTab.IMAGES.isAvailable()) {
                showOpenElsewhere(dataString)
                return
              }
              RedirectTarget.TAB.go(this, BottomTab.IMAGES.name)
            }

            "/pricing/?upgrade" in dataString ->
              RedirectTarget.UPGRADE.go(this, u.getQueryParameter("reason") ?: "Unspecified deep link")

            "/?post_load=login" in dataString || "/?post_load=register" in dataString || u.path == "/" ->
              intentFor<AppReopenActivity>().apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(this)
              }

            "create/" in dataString && "format/" in dataString -> {
              val formatCompanyAndCustomSize =
                  dataString
                      .replace(".+create/.+?format/".toRegex(), "")
                      .replace("(/|/?\\?).*".toRegex(), "")

              if (formatCompanyAndCustomSize.isEmpty() || formatCompanyAndCustomSize.endsWith('/')) {
                showOpenElsewhere(dataString)
                return
              }
              RedirectTarget.FORMAT.go(this, formatCompanyAndCustomSize)
            }

            else -> {
              if ("create/campaign/" !in dataString) {
                showOpenElsewhere(dataString)
                return
              }
              val formatCompanyAndCustomSize =
                dataString
                  .replace(".+create/campaign/".toRegex(), "")
                  .replace("(/|/?\\?).*".toRegex(), "")

              if (formatCompanyAndCustomSize.isEmpty() || formatCompanyAndCustomSize.endsWith('/')) {
                showOpenElsewhere(dataString)
                return
              }
              RedirectTarget.FORMAT.go(this, formatCompanyAndCustomSize)
            }
          }

          // Reached only when a web route was dispatched. The early returns above leave finishing
          // to the dismissed dialog.
          finish()
        }
      }
    }
  }

  companion object {
    const val NO_FLAGS = 0
  }
}
