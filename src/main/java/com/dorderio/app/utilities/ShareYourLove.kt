/*
 * A bottom-sheet dialog that offers social actions as an alternative to upgrading: liking,
 * following, sharing and inviting. Completing any one of them sets that action's preference and
 * the image-search unlock flag. initScreen wires each action button and hides the ones whose
 * preference is already true. Most buttons open an external link and store a pending key, which
 * onStart records when the fragment starts again. The Facebook share instead reports back through
 * onActivityResult with request code 9000. recordShare logs the action and calls dismissAsShared,
 * whose shared flag stops onDismissed from posting the cancelled event.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog
import analytics.Analytics
import base.AppInfo
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.test.popup
import com.dorderio.app.utilities.test.shareYourLove
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.view.TextView
import app.util.ThemeUtils.formatString
import base.getBoolean
import com.dorderio.app.utilities.prefs
import app.util.ThemeUtils.getString
import common.setBoolean
import helpers.argumentsOf
import app.search.AppUtils.parseUri
import helpers.screenId
import org.jetbrains.anko.intentFor
import java.net.URLEncoder

class ShareYourLove : DialogScreenFragment() {
    override val screenName: String = "Share your Love"

    override val dialogType: Type = Type.SHEET

    /**
     * Compared case-insensitively with "download" and "share" to choose the title, the description
     * and the app to share; any other value takes the default branch.
     */
    lateinit var reason: String

    /**
     * Key of the action whose external link was opened last; onStart consumes it through
     * recordShare, which sets it back to null.
     */
    private var pendingPrefsKey: String? = null

    /**
     * Set only by dismissAsShared and read by onDismissed to tell a completed share from a cancel.
     */
    private var shared = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the "argReason" argument was not supplied.
        reason = argumentsOf(this).getString("argReason")!!

        // Logging only when there is no saved state keeps a recreated fragment from logging a
        // second time.
        if (savedInstanceState == null)
            Analytics.log("Share love to $reason", null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so clearing them keeps findViewCached
        // from returning them for a new view.
        viewCache?.clear()
    }

    /**
     * An unlock closes the dialog the same way a share does, so no cancelled event is posted.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNotifyProUnlocked" -> {
                dismissAsShared()
            }
        }
    }

    @CallSuper
    override fun onStart() {
        super.onStart()

        // A link opened from this screen counts as done once the user comes back
        val key = pendingPrefsKey

        // On the first start no link has been opened yet, so the key is null and nothing is
        // recorded.
        if (key != null)
            recordShare(key)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // 9000 matches the request code the Facebook share button starts with; a cancelled share
        // (not RESULT_OK) records nothing.
        if (requestCode == 9000 && resultCode == Activity.RESULT_OK)
            recordShare("prefsKeyFacebookShared")
    }

    /**
     * Matching ignores case, so a reason of "Download" yields unlimited_downloads.
     */
    override val dialogTitleRes: Int get() {

        return when {
            reason.equals("download", true) -> R.string.unlimited_downloads
            reason.equals("share", true) -> R.string.share_freely
            else -> R.string.want_more_images_q
        }
    }

    override fun configureBuilder(db: AlertDialog.Builder) {
        // The empty listener only creates the button; onAlertDialogShown replaces it so that a tap
        // opens the upgrade screen instead of the dialog's default dismiss.
        db.setPositiveButton(R.string.upgrade) { _, _ -> }

        db.setNegativeButton(android.R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        shareYourLove.button.likeOnFacebook.set(findViewCached(R.id.bFacebookLike) as TextView?)
        shareYourLove.button.shareOnFacebook.set(findViewCached(R.id.bFacebookShare) as TextView?)
        shareYourLove.button.likeOnInstagram.set(findViewCached(R.id.bInstagramLike) as TextView?)
        shareYourLove.button.followOnTwitter.set(findViewCached(R.id.bTwitterFollow) as TextView?)
        shareYourLove.button.postOnTwitter.set(findViewCached(R.id.bTwitterShare) as TextView?)
        shareYourLove.button.inviteFriendsByEmail.set(findViewCached(R.id.bInviteEmail) as TextView?)
        shareYourLove.button.inviteFriendViaOtherApp.set(findViewCached(R.id.bInviteMisc) as TextView?)

        (findViewCached(R.id.tvDescription) as TextView).setText(formatString(when {
            reason.equals("download", true) -> R.string.upgrade_now_or_share_your_love_for_s_and_get_unlimited_downloads
            reason.equals("share", true) -> R.string.upgrade_now_or_share_your_love_for_s_and_get_unlimited_downloads
            else -> R.string.upgrade_now_or_share_your_love_for_s_and_get_unlimited_free_images
        }, AppInfo.appName()))

        (findViewCached(R.id.bTwitterShare) as TextView).text = formatString(R.string.post_hash_s_on_twitter, getString(R.string.hashtag))

        // hideIfUnlocked returns null for a completed action, so the safe call attaches no
        // listener to the hidden button.
        hideIfUnlocked(findViewCached(R.id.bFacebookLike) as TextView, "prefsKeyFacebookLiked")?.setOnClickListener {
            // The Facebook app URI is used when the app is installed; otherwise the same page
            // opens on the web.
            if (App.FACEBOOK.isInstalled(requireContext())) {
                startActivity(
                    Intent(Intent.ACTION_VIEW, parseUri("fb://facewebmodal/f?href=https://www.facebook.com/samplestudio"))
                )
            } else {
                startActivity(
                    Intent(Intent.ACTION_VIEW, parseUri("https://www.facebook.com/samplestudio"))
                )
            }

            // The key is stored after the link opens, and the return to this screen triggers
            // recordShare.
            pendingPrefsKey = "prefsKeyFacebookLiked"
        }

        hideIfUnlocked(findViewCached(R.id.bFacebookShare) as TextView, "prefsKeyFacebookShared")?.setOnClickListener {
            // This action sets no pending key; it is recorded only from onActivityResult.
            startActivityForResult(
                getLifecycleActivity()?.intentFor<FacebookShareActivity>("argUrlString" to "https://www.facebook.com/samplestudio/"),
                9000
            )
        }

        hideIfUnlocked(findViewCached(R.id.bInstagramLike) as TextView, "prefsKeyInstagramLiked")?.setOnClickListener {
            if (App.INSTAGRAM.isInstalled(requireContext())) {
                startActivity(
                    Intent(Intent.ACTION_VIEW, parseUri("https://instagram.com/_u/samplestudio"))
                )
            } else {
                startActivity(
                    Intent(Intent.ACTION_VIEW, parseUri("https://instagram.com/samplestudio"))
                )
            }

            pendingPrefsKey = "prefsKeyInstagramLiked"
        }

        hideIfUnlocked(findViewCached(R.id.bTwitterFollow) as TextView, "prefsKeyTwitterFollowing")?.setOnClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW, parseUri("https://www.twitter.com/intent/follow?screen_name=samplestudio"))
            )

            pendingPrefsKey = "prefsKeyTwitterFollowing"
        }

        hideIfUnlocked(findViewCached(R.id.bTwitterShare) as TextView, "prefsKeyTwitterShared")?.setOnClickListener {
            // The shared URL is encoded so its ":" and "/" characters stay inside the url query
            // parameter.
            startActivity(
                Intent(Intent.ACTION_VIEW, parseUri(
                    "https://www.twitter.com/intent/tweet?url=" +
                    URLEncoder.encode("https://studio.example/", "utf-8") +
                    "&hashtags=samplestudio"
                ))
            )

            pendingPrefsKey = "prefsKeyTwitterShared"
        }

        (findViewCached(R.id.bInviteEmail) as TextView).setOnClickListener {
            // This button skips hideIfUnlocked, so it stays visible and is recorded through the
            // inviteByEmail callback under the key "email".
            getLifecycleActivity()?.inviteByEmail { recordShare("email") }
        }

        hideIfUnlocked(findViewCached(R.id.bInviteMisc) as TextView, "prefsKeyMiscInvited")?.setOnClickListener {
            // The "download" and "share" reasons both share PDF_EDITOR; every other reason shares
            // THIS.
            getLifecycleActivity()?.shareApp(when {
                reason.equals("download", true) -> App.PDF_EDITOR
                reason.equals("share", true) -> App.PDF_EDITOR
                else -> App.THIS
            })

            pendingPrefsKey = "prefsKeyMiscInvited"
        }
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        shareYourLove.button.upgrade.set(d.getButton(AlertDialog.BUTTON_POSITIVE))
        popup.button.cancel.set(d.getButton(AlertDialog.BUTTON_NEGATIVE))

        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // The reason is passed on so the upgrade screen gets the same context as this dialog.
            getLifecycleActivity().showUpgradeScreen(reason)
        }
    }

    /**
     * Clearing pendingPrefsKey before dismissing stops a later onStart from recording the same
     * action twice. Keys that are missing from the analytics map, such as "prefsKeyMiscInvited"
     * being matched but an unexpected key not, log "unknown".
     */
    fun recordShare(key: String) {
        setBoolean(prefs(), key, true)
        setBoolean(userPrefs(), "prefsKeyUnlockedImageSearch", true)
        pendingPrefsKey = null

        Analytics.event(
            "Share the love",
            mapOf("via" to when (key) {
                "prefsKeyTwitterFollowing" -> "twitter_follow"
                "prefsKeyInstagramShared" -> "instagram_share"
                "prefsKeyTwitterShared" -> "twitter_share"
                "prefsKeyFacebookShared" -> "facebook_share"
                "email" -> "email_invite"
                "prefsKeyMiscInvited" -> "external_invite"
                "prefsKeyFacebookLiked" -> "facebook_like"
                "prefsKeyInstagramLiked" -> "instagram_like"
                else -> "unknown"
            })
        )

        dismissAsShared()
    }

    fun dismissAsShared() {
        // The flag is set before dismiss so onDismissed sees it and skips the cancelled event.
        shared = true
        Event("cmdNotifySharedLove", screenId(this).toInt()).post(0L)
        dismiss()
    }

    companion object {
        const val UNSET = 0
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on first use. A miss, or a stored null, triggers a fresh lookup, and no
     * view yields null without caching anything.
     */
    fun findViewCached(viewId: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()

        var cached = viewCache!![viewId]

        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(viewId)
            viewCache!![viewId] = cached
        }

        return cached
    }

    // Hides the button of an action that was already done
    fun hideIfUnlocked(v: View, prefsKey: String): View? = if (getBoolean(prefs(), prefsKey)) {
        // GONE hides the button without leaving empty space; the null result tells the caller not
        // to wire it.
        v.visibility = View.GONE
        null
    } else {
        v
    }

    override val layoutRes get() = R.layout.dialog_share_your_love

    override fun onDismissed() {
        // Only a close without a share or an unlock counts as cancelled.
        if (!shared)
            Event("cmdShareLoveCancelled", screenId(this).toInt()).post(0L)
    }
}
