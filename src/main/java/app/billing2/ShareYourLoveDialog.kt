/*
 * Shows a sheet dialog that offers an upgrade or a social share in return for unlocking. The
 * required "argReason" argument picks the title and description, and each share button is hidden
 * once its preference key is recorded. A share is recorded either by a Facebook activity result or
 * by a pendingKey picked up in onStart. Recording writes the preferences, logs analytics, posts
 * cmdNotifySharedLove and dismisses. A pro unlock event ends the dialog the same way. Any other
 * dismissal posts cmdShareLoveCancelled, and the shared flag tells the two apart.
 */
package app.billing2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.callbacks.NegativeButtonListener
import app.callbacks.NegativeButtonListener as PositiveButtonListener
import app.resources.ViewIds
import app.search.FragmentUtils
import app.util.Prefs
import app.util.ThemeUtils
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.test.popup
import com.dorderio.app.utilities.test.shareYourLove
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.view.TextView

class ShareYourLoveDialog : DialogScreenFragment() {
    companion object {
        private const val UNSET2 = 0

        /**
         * Sets the button visibility to GONE and returns null if this has already been recorded.
         */
        private fun TextView.hideIfPrefSet(prefKey: String): View? {
            // This reads the same preference store that recordShare writes to, so a recorded
            // button stays hidden in later showings. Returning null makes the caller's ?. chain
            // skip attaching a click listener.
            if (Prefs.getBoolean(Prefs.getPreferences(null), prefKey)) {
                visibility = View.GONE
                return null
            }
            return this
        }
    }

    override val screenName = "Share your Love"

    override val dialogType: Type
        get() = Type.SHEET

    override val layoutRes = R.layout.dialog_share_your_love

    /**
     * This is set in onCreate, so the title and description getters fail if they are read before
     * then.
     */
    lateinit var reason: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing "argReason" argument throws here.
        reason = FragmentUtils.requireArgs(this).getString("argReason")!!

        // Skipped when the fragment is recreated from saved state, so one showing logs one event.
        if (savedInstanceState == null)
            AnalyticsLogger.logEventSimple("Share love to $reason", true, true)
    }

    fun onEventMainThread(event: Event) {
        // A pro unlock counts as shared, so onDismissed does not also post a cancel event. Other
        // commands are ignored.
        when (event.command) {
            "cmdNotifyProUnlocked" -> {
                shared = true
                Event("cmdNotifySharedLove", FragmentUtils.eventId(this).toInt()).post(0L)
                dismiss()
            }
        }
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        builder.run {
            // PositiveButtonListener is an import alias of NegativeButtonListener, so both buttons
            // get the same listener type with argument 5. The positive button's handler is
            // replaced in onAlertDialogShown.
            setPositiveButton(R.string.upgrade, PositiveButtonListener(5))
            setNegativeButton(android.R.string.cancel, NegativeButtonListener(5))
        }
    }

    /**
     * The match ignores case: "download" gives unlimited_downloads, "share" gives share_freely,
     * and any other reason gives want_more_images_q.
     */
    override val dialogTitleRes get() = when {
        reason.equals("download", ignoreCase = true) -> R.string.unlimited_downloads
        reason.equals("share", ignoreCase = true) -> R.string.share_freely
        else -> R.string.want_more_images_q
    }

    @get:StringRes
    private val descriptionRes
        get() = when {
            // "download" and "share" map to the same text. The chosen string is formatted with the
            // app name in initScreen.
            reason.equals("download", ignoreCase = true) -> R.string.upgrade_now_or_share_your_love_for_s_and_get_unlimited_downloads
            reason.equals("share", ignoreCase = true) -> R.string.upgrade_now_or_share_your_love_for_s_and_get_unlimited_downloads
            else -> R.string.upgrade_now_or_share_your_love_for_s_and_get_unlimited_free_images
        }

    override fun initScreen(savedInstanceState: Bundle?) {
        // Every button is registered here before any of them is hidden, so hidden buttons are
        // registered too. After the description and Twitter labels are set, each button either is
        // hidden by its preference key or gets its click listener.
        shareYourLove.button.likeOnFacebook.set(view(ViewIds.bFacebookLike) as TextView?)
        shareYourLove.button.shareOnFacebook.set(view(ViewIds.bFacebookShare) as TextView?)
        shareYourLove.button.likeOnInstagram.set(view(ViewIds.bInstagramLike) as TextView?)
        shareYourLove.button.followOnTwitter.set(view(ViewIds.bTwitterFollow) as TextView?)
        shareYourLove.button.postOnTwitter.set(view(ViewIds.bTwitterShare) as TextView?)
        shareYourLove.button.inviteFriendViaOtherApp.set(view(ViewIds.bInviteMisc) as TextView?)

        (view(ViewIds.tvDescription) as TextView).text = ThemeUtils.formatString(descriptionRes, Defaults.appName())

        (view(ViewIds.bTwitterShare) as TextView).text =
            ThemeUtils.formatString(R.string.post_hash_s_on_twitter, ThemeUtils.getString(R.string.hashtag))

        (view(ViewIds.bFacebookLike) as TextView).hideIfPrefSet("prefsKeyFacebookLiked")
            ?.setOnClickListener(FollowClickListener(this, 0))

        (view(ViewIds.bFacebookShare) as TextView).hideIfPrefSet("prefsKeyFacebookShared")
            ?.setOnClickListener(ShareClickListener(this, 0))

        (view(ViewIds.bInstagramLike) as TextView).hideIfPrefSet("prefsKeyInstagramLiked")
            ?.setOnClickListener(InviteClickListener(this, 0))

        (view(ViewIds.bTwitterFollow) as TextView).hideIfPrefSet("prefsKeyTwitterFollowing")
            ?.setOnClickListener(FollowClickListener(this, 1))

        (view(ViewIds.bTwitterShare) as TextView).hideIfPrefSet("prefsKeyTwitterShared")
            ?.setOnClickListener(ShareClickListener(this, 1))

        (view(ViewIds.bInviteMisc) as TextView).hideIfPrefSet("prefsKeyMiscInvited")
            ?.setOnClickListener(InviteClickListener(this, 1))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only request 9000 with RESULT_OK records anything, and it records it as a Facebook
            // share. Other codes and results are ignored.
            9000 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    recordShare("prefsKeyFacebookShared")
                }
            }
        }
    }

    /**
     * A preference key waiting to be recorded. onStart records it, and recordShare clears it.
     */
    var pendingKey: String? = null

    private fun recordShare(which: String) {
        // The per-button key hides that button through hideIfPrefSet next time. The second key, in
        // user preferences, is the unlock.
        Prefs.putBoolean(Prefs.getPreferences(null), which, true)
        Prefs.putBoolean(userPrefs(), "prefsKeyUnlockedImageSearch", true)
        // Cleared before anything else, so a later onStart cannot record the same share twice.
        pendingKey = null

        // Keys without a mapping are logged with the label "unknown".
        AnalyticsLogger.logEvent("Share the love", mapOf("via" to when (which) {
            "prefsKeyFacebookShared" -> "facebook_share"
            "prefsKeyFacebookLiked" -> "facebook_like"
            "prefsKeyInstagramShared" -> "instagram_share"
            "prefsKeyInstagramLiked" -> "instagram_like"
            "prefsKeyTwitterShared" -> "twitter_share"
            "prefsKeyTwitterFollowing" -> "twitter_follow"
            "prefsKeyMiscInvited" -> "external_invite"
            else -> "unknown"
        }))

        // Set before dismiss so that onDismissed does not post the cancel event.
        shared = true
        Event("cmdNotifySharedLove", FragmentUtils.eventId(this).toInt()).post(0L)
        dismiss()
    }

    @CallSuper
    override fun onStart() {
        super.onStart()

        // This records a share that was marked as pending while the dialog was not started.
        pendingKey?.let(::recordShare)
    }

    private var shared = false

    override fun onDismissed() {
        // The cancel event is posted only when neither recordShare nor the pro unlock event ran.
        if (!shared)
            Event("cmdShareLoveCancelled", FragmentUtils.eventId(this).toInt()).post(0L)
    }

    override fun onAlertDialogShown(d: AlertDialog) {
        // The dialog's buttons exist only once it is shown, which is why they are registered here
        // rather than in configureBuilder.
        shareYourLove.button.upgrade.set(d.getButton(AlertDialog.BUTTON_POSITIVE))
        popup.button.cancel.set(d.getButton(AlertDialog.BUTTON_NEGATIVE))

        // Setting the button's own click listener replaces AlertDialog's built-in handler, so
        // tapping Upgrade neither auto-dismisses the dialog nor runs the builder's listener.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(InviteClickListener(this, 2))
    }

    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Only lookups that find a view are cached. A null comes back when the view is not created or
     * the id is absent, and the same id is looked up again on the next call.
     */
    fun view(id: Int): View? {
        var v = viewCache[id]
        if (v != null) return v

        v = view?.findViewById(id)
        if (v != null) viewCache[id] = v
        return v
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps views from a destroyed hierarchy from being returned after the view
        // is recreated.
        clearViewCache()
    }
}
