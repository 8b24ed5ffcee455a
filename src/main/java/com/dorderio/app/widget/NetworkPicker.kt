/*
 * Lists the available social networks and, when one is tapped, opens a dialog that starts that
 * network's sign-in so its accounts become posting or reminder targets. A tap first checks
 * scheduling rights, then builds the dialog from the network's profile and page posting flags and
 * keeps it in the dialog field, which setLoadingVisibility and onSocialTargetsChanged later act
 * on. Sign-in results arrive either through onActivityResult or as a relayed event, and both are
 * forwarded to the shared callbackManager. When targets are added or updated, they are rebroadcast
 * as an event, toasted, and the dialog is dismissed.
 */
package com.dorderio.app.widget

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.billing2.AnalyticsLogger
import app.model.SocialAccount
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.SocialNetworkAuthenticator
import com.dorderio.app.utilities.canSchedulePosts
import com.dorderio.app.utilities.handleActivityResult
import com.dorderio.app.utilities.hasProAccess
import com.dorderio.app.utilities.showScheduleUpgradeDialog
import com.dorderio.app.utilities.socialTargets
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.resetTestKey
import com.dorderio.app.utilities.test.socialAccounts
import com.dorderio.app.utilities.unregisterLoginCallback
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.alertCompatCustom
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.inflateFragmentLayout
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showFragmentToast
import com.facebook.CallbackManager
import com.google.android.material.button.MaterialButton
import app.search.setBackgroundTint
import app.util.ThemeUtils.getColor
import util.dp
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.getString
import ui.themeColor
import com.dorderio.core.util.Logger2.Companion.applyPadding

class NetworkPicker : RecyclerScreenFragment<App>(), SocialNetworkAuthenticator {

    /** Both supertypes clear a view cache; the screen's is the one in use. */
    override fun clearCache() = super<RecyclerScreenFragment>.clearCache()

    /**
     * Created once per fragment, so activity results, relayed results and the unregistration in
     * onDestroy all go to this same instance.
     */
    override val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override val screen = Screen.NETWORK_PICKER

    /**
     * Holds the last add-network dialog shown. It stays null until a row is tapped and is not
     * cleared on dismissal, so later calls act on the last dialog shown.
     */
    var dialog: AlertDialog? = null

    // Networks that only support reminders are hidden once an account of theirs is connected
    override val cache: List<App> get() = enumValues<App>().filter { app ->
        app.isAvailable && (app.canPostToProfile || app.canPostToPages || socialTargets.none { it.network == app })
    }

    override fun getLayoutId() = R.layout.fragment_wrap_content_static_list

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        // Runs after super because the base class creates recyclerView there; it adds 8 dp of
        // padding around the list.
        applyPadding(dp(8), recyclerView)
    }

    override fun onSocialTargetsChanged(addedTargets: ArrayList<SocialAccount>, updatedTargets: ArrayList<SocialAccount>) {
        // The event carries both lists and is posted before any filtering, so reminder-only
        // accounts are announced too even though they get no toast. The dialog is dismissed even
        // when both lists are empty.
        Event("cmdSocialTargetsAddedOrUpdated", payload = addedTargets, extra = updatedTargets).post(0L)

        for (target in addedTargets.filter { it.network.canPostToProfile || it.network.canPostToPages }) {
            AnalyticsLogger.logEvent("Added scheduler target", mapOf("network" to target.networkName))
            showFragmentToast(formatString(R.string.added_s1_from_s2, target.name, target.networkName))
        }
        for (target in updatedTargets.filter { it.network.canPostToProfile || it.network.canPostToPages })
            showFragmentToast(formatString(R.string.s1_from_s2_already_added, target.name, target.networkName))
        dialog?.dismissSafely()
    }

    override fun addAccount(account: SocialAccount) {
        // A single account goes through the same path as a batch of loaded accounts.
        onAccountsLoaded(listOf(account))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the login SDK's callback manager after the fragment's own
        // handling.
        handleActivityResult(callbackManager, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Detaches the login callback that was tied to callbackManager before the fragment is torn
        // down.
        unregisterLoginCallback(callbackManager)
        super.onDestroy()
    }

    /**
     * Pro unlock rebinds the rows so their lock icons update. A relayed result carries the request
     * code in number, the result code in payload (cast to Int) and an optional Intent in extra.
     * Any other command is treated as an OAuth event.
     */
    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNotifyProUnlocked" -> refreshAdapter()
            "cmdSchedulerOnActivityResult" -> onActivityResult(event.number, event.payload as Int, event.extra as? Intent)
            else -> handleOAuthEvent(event)
        }
    }

    override fun setLoadingVisibility(visible: Int) {
        // Does nothing until a dialog has been shown. After that, the dialog's layout must contain
        // progressMain, or the !! throws.
        dialog?.let { it.findViewById<View>(R.id.progressMain)!!.setVisibilityAnimated(visible) }
    }

    override val isPageLoading get() = false

    override fun onItemClick(position: Int, v: View) {
        val app = items[position]

        // The user is blocked only when they can neither schedule posts nor have pro access; in
        // that case the upgrade dialog replaces the sign-in dialog.
        if (!canSchedulePosts() && !hasProAccess()) {
            activity?.showScheduleUpgradeDialog("Schedule post")
            return
        }

        val content: View = inflateFragmentLayout(R.layout.dialog_add_network)

        val bLogin = content.findViewById<MaterialButton>(R.id.bLogin)
        val cbFollow = content.findViewById<CompoundButton>(R.id.cbFollow)
        val progressMain = content.findViewById<View>(R.id.progressMain)

        // Registers the dialog's button and checkbox under fixed test keys, so a newer dialog
        // overwrites the older registration.
        socialAccounts.button.signIn.set(bLogin)
        socialAccounts.checkBox.follow.set(cbFollow)

        setBackgroundTint(getColor(app.colorId, v), bLogin)

        // Networks with neither posting flag are reminder-only and get the add-reminders label.
        // The others reuse a library sign-in string, with each "Google" in it replaced by the
        // network title.
        if (!app.canPostToProfile && !app.canPostToPages)
            bLogin.setText(R.string.add_reminders)
        else
            bLogin.text = getString(com.stripe.android.R.string.common_signin_button_text_long).replace("Google", app.title)

        cbFollow.text = formatString(R.string.follow_s1_on_s2, "Sketchora", app.title)

        // The follow checkbox is hidden for every network except Twitter, but its checked state is
        // still passed to startOAuth.
        if (app != App.TWITTER)
            cbFollow.visibility = View.GONE

        content.findViewById<TextView>(R.id.tvMessage).text = if (!app.canPostToProfile && !app.canPostToPages)
            formatString(R.string.schedule_notifications_reminding_you_to_send_your_prepared_post_to_s1_etc, app.title)
        else
            formatString(R.string.to_schedule_a_post_on_s1_you_must_first_authorize_s2_to_access_your_account,
                    app.title, "Sketchora")

        // A page-only network gets a notice that profile posting is not allowed. LinkedIn gets its
        // own fixed notice unless it is page-only, because the page-only check comes first.
        if ((!app.canPostToProfile && app.canPostToPages) || app == App.LINKEDIN) {
            val tvProfilePostsNotAllowed = content.findViewById<TextView>(R.id.tvProfilePostsNotAllowed)
            if (!app.canPostToProfile && app.canPostToPages)
                tvProfilePostsNotAllowed.text = formatString(R.string.s1_does_not_allow_other_apps_to_post_directly_to_your_profile, app.title)
            else
                tvProfilePostsNotAllowed.setText(R.string.since_march_2019_linkedin_does_not_allow_third_parties_etc)
            tvProfilePostsNotAllowed.visibility = View.VISIBLE
        }

        bLogin.setIconResource(app.buttonIconId)

        // The listener is attached after the dialog is shown. It ignores taps while progressMain
        // is visible, so a second sign-in cannot start during loading.
        dialog = alertCompatCustom(app.actionTitleId, content) {}.showAlertDialog()

        bLogin.setOnClickListener {
            if (progressMain.visibility != View.VISIBLE)
                startOAuth(app, cbFollow.isChecked)
        }
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<App> {
        return NetworkViewHolder(v)
    }

    override fun getLayoutRes(viewType: Int) = R.layout.item_network

    /**
     * Binds one network row; holders are recycled, so bind must set every view it touches.
     */
    inner class NetworkViewHolder(v: View) : BaseRecyclerHolder(v, 0) {

        val ivLock = v.findViewById<ImageView>(R.id.ivLock)
        val ivNetwork = v.findViewById<ImageView>(R.id.ivNetwork)
        val tvNetwork = v.findViewById<TextView>(R.id.tvNetwork)
        val tvActionText = v.findViewById<TextView>(R.id.tvActionText)

        override fun bind(position: Int, item: App) {
            val app = item

            val testKey: TestKey? = when (app) {
                App.INSTAGRAM -> socialAccounts.button.instagram
                App.FACEBOOK -> socialAccounts.button.facebook
                App.TWITTER -> socialAccounts.button.twitter
                App.PINTEREST -> socialAccounts.button.pinterest
                App.LINKEDIN -> socialAccounts.button.linkedIn
                else -> null
            }
            // Only five networks have test keys. Any other network resets the key so that a
            // recycled row does not keep a previous network's key.
            testKey?.set(itemView) ?: itemView.resetTestKey()

            // The lock is shown on every row without pro access and is refreshed when
            // cmdNotifyProUnlocked triggers a rebind.
            ivLock.visibility = if (hasProAccess()) View.GONE else View.VISIBLE
            ivNetwork.setImageResource(app.iconId)
            setBackgroundTint(this@NetworkPicker.themeColor(app.colorId), ivNetwork)
            tvNetwork.text = app.title
            tvActionText.setText(app.actionTitleId)
        }
    }

    fun onEmptyList() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
