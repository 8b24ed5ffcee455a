/*
 * Shows the signed-in user's notification feed in a sectioned list and handles the follow and
 * project requests it contains. refreshFromNetwork downloads the feed and splits it into three
 * lists. cache joins notifications and viewedNotifications as the list content, and isPinned and
 * getSectionTitle put headers at position 0 and at notifications.size. ViewHolder builds each
 * row's text from objectType and actionPerformed and adds clickable links for projects, users and
 * documents. ActionViewHolder adds accept and decline buttons for requests, and finish reports how
 * many items were viewed and resets the badge.
 */
package com.dorderio.app.activity.main

import app.util.ThemeUtils

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.networkcheck.ApiResponse
import com.dorderio.app.Dorderio
import com.dorderio.app.DrawerItem
import com.dorderio.app.activity.SendPdfActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.getCachedJson
import com.dorderio.app.model.updateFollowStatus
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.*
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.*
import com.onesignal.OneSignal
import de.greenrobot.event.EventBus
import okhttp3.FormBody
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference
import app.model.ActivityItem
import pdf.PdfImportStatus
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import recycler.ListItemDecoration
import resources.dpToPx
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.getDefaultAccentColor
import app.util.ThemeUtils.getString
import util.adjustAlpha
import com.dorderio.core.util.log
import com.dorderio.core.util.logError

import app.picker.LinkTouchHandler
import app.picker.StateClickableSpan

/**
 * Rows come from cache, so their order is notifications first, then viewedNotifications; any
 * position from the adapter indexes that joined list.
 */
class NotificationsActivity : RecyclerActivity<ActivityItem>() {
    /**
     * Items from the server's "notifications" array whose type isValid rejects; these form the
     * "new" section at the top.
     */
    private var notifications = listOf<ActivityItem>()
    /**
     * Items from "already_viewed" whose type isValid rejects; these follow the new items under the
     * "recent" header.
     */
    private var viewedNotifications = listOf<ActivityItem>()
    /**
     * Valid-typed items from both the follower and notification arrays; finish counts them, but
     * cache does not include them.
     */
    private var followerActivity = listOf<ActivityItem>()

    // Leaving the screen marks the listed notifications as viewed
    override fun finish() {
        // Auth requests are skipped, so pending requests never count as viewed. Example: 5
        // notifications with 2 viewed, plus 1 viewed follower item, gives 3 viewed.
        val numNotifsViewed = (notifications + followerActivity).count { !it.isAuthRequest && it.isViewedByUser }

        // With the numbers above, the badge becomes 5 - 3 = 2; posting cmdNewNotifications lets
        // listeners read the new badgeCount.
        Dorderio.badgeCount = notifications.size - numNotifsViewed
        Event("cmdNewNotifications").post(0L)

        // Half a second later the badge is cleared and the event is posted again, so listeners
        // first see the remaining count and then zero.
        runDelayed(500L) {
            Dorderio.badgeCount = 0
            Event("cmdNewNotifications").post(0L)
        }

        // The server receives the current time in milliseconds and the viewed count from above.
        val params =
            FormBody.Builder().apply {
                add("notification_time", System.currentTimeMillis().toString())
                add("notification_howmany", numNotifsViewed.toString())
            }.build()

        // Only a JSON "success" value of true counts as success; a missing body or field is logged
        // as a failure.
        FirestarterK(this, "inkive/notifedviewed", params) { response: ApiResponse<Any?> ->
            if (response.data?.optBoolean("success") == true) {
                log("notifs updated on server successfully")
            } else {
                logError("NOTIFS VIEWED UPDATE ON SERVER FAILED ${response.error}")
            }
        }

        // The request is queued before super.finish so the activity is still available as the
        // request context.
        super.finish()
    }

    /**
     * Type 1 marks a follow or project request; createViewHolder and getLayoutRes use the same
     * number to pick the accept/decline row.
     */
    override fun getItemViewType(position: Int) =
        if (items[position].isAuthRequest)
            1
        else
            0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.notifications)
    }

    /**
     * greenrobot EventBus calls onEventMainThread on the main thread. cmdEditorCloseAndGo closes
     * this screen; every other event goes to the shared handleEvent.
     */
    fun onEventMainThread(event: Event) {
        if (event.command == "cmdEditorCloseAndGo") {
            finish()
            return
        }

        handleEvent(this, event)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)

        // The divider decoration is added here, after the base class restores the list.
        recyclerView.addItemDecoration(ListItemDecoration(this, 16f.dpToPx, margin2 = 1.dpToPx))
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<ActivityItem> =
        if (viewType == 1)
            ActionViewHolder(v)
        else
            ViewHolder(v)

    /**
     * followerActivity is left out here, so only new and already-viewed items appear as rows.
     */
    override val cache get() = notifications + viewedNotifications

    override val hasRefreshButton get() = true

    override fun refreshFromNetwork() {

        // Lists the object types that refreshFromNetwork moves into followerActivity and drops
        // from viewedNotifications; every other type, such as "doc", stays a notification.
        fun isValid(item: ActivityItem) = when(item.objectType) {
            "inkive",
            "USER",
            "page",
            "star",
            "user",
            "photo",
            "inkiveme",
            "comment" -> true
            else -> false
        }

        // The completion runs whether or not data arrived; with no data the lists keep their
        // previous contents.
        FirestarterK(this, "app/notification/", completion = { response: ApiResponse<Any?> ->
            if (response.data != null) {
                // Each array is read by key and parsed into ActivityItems with Gson; a missing
                // array or a null parse result gives an empty list.
                val followersActivity: List<ActivityItem> = (response.data as JSONObject).optJSONArray("followers_activity")?.toString()?.fromJsonSafely(object : TypeToken<List<ActivityItem>>() {}) ?: listOf()
                val newNotifications: List<ActivityItem> = (response.data as JSONObject).optJSONArray("notifications")?.toString()?.fromJsonSafely(object : TypeToken<List<ActivityItem>>() {}) ?: listOf()
                val viewedNotifications: List<ActivityItem> = (response.data as JSONObject).optJSONArray("already_viewed")?.toString()?.fromJsonSafely(object : TypeToken<List<ActivityItem>>() {}) ?: listOf()

                // Example: if "notifications" holds a "doc" item and a "star" item, the star goes
                // to followerActivity and the doc stays a notification, because minus removes
                // every element equal to one in followerActivity.
                followerActivity = (followersActivity + newNotifications).filter { isValid(it) }
                notifications = newNotifications - followerActivity
                // The qualifier is needed because the local val of the same name hides the
                // property.
                this@NotificationsActivity.viewedNotifications = viewedNotifications.filter { !isValid(it) }

                //set badge count to current number of unviewed notifications
                Dorderio.badgeCount = notifications.size

                // These are the raw parsed sizes, logged before filtering.
                log("viewed ${viewedNotifications.size}, new ${newNotifications.size}, followers ${followersActivity.size}")

                refreshAdapter()

                // A stored value of "{}" counts as no import status; any parse exception is logged
                // and also gives null.
                val pdfImportStatus = try {
                    prefs.getString("prefsKeyPdfImportStatus", null)?.takeIf { it != "{}" }?.fromJsonSafely(object : TypeToken<PdfImportStatus>() {})
                } catch (t: Throwable) {
                    logError(t)
                    null
                }

                val docNotifications = notifications.filter { it.objectType == "doc" }

                // A single parsed document is enough to ask other screens to reload projects.
                if (docNotifications.any { it.actionPerformed == "parsed" })
                    Event("cmdRefreshProjects").post(0L)

                // Only runs when an import status is stored. Each doc notification that has an id
                // is passed on, and when handlePdfImportResult returns true the push notification
                // whose id the status holds is removed.
                pdfImportStatus?.let {
                    docNotifications.forEach { doc ->
                        doc.inkiveId?.let { id ->
                            if (handlePdfImportResult(it, id, doc.actionPerformed, 0)) {
                                OneSignal.removeNotification(it.notificationId)
                            }
                        }
                    }
                }
            }

            clearItems()
        })
    }

    override val emptyTextResId get() = R.string.you_have_no_notifications_yet

    /**
     * Request rows use the layout with the action buttons; all other rows use the plain layout.
     */
    override fun getLayoutRes(viewType: Int) = if (viewType == 1) {
        R.layout.item_notification_action
    } else {
        R.layout.item_notification
    }

    override val needsRefresh get() = isEmpty()

    /**
     * Example: with 3 new items, positions 0 and 3 start sections. If notifications is empty,
     * position 0 equals notifications.size and gets the "recent" title.
     */
    override fun isPinned(position: Int) = position == 0 || position == notifications.size

    override fun getSectionTitle(position: Int) = getString(if (position == notifications.size) R.string.recent else R.string.new_text)

    /**
     * Holder for normal rows; each row is a profile picture plus a text whose names and project
     * titles can be tapped.
     */
    open inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val textView: TextView = v.findViewById(R.id.tvNotification)
        val profileImage: ImageView = v.findViewById(R.id.ivProfilePicture)
        // The user that the username link opens. bind starts from masterId, and the USER, user and
        // inkive cases replace it with followerId when that is present.
        var userId = ""

        init {
            textView.movementMethod = LinkTouchHandler()

            // A tap on the picture opens the author (masterId) of the row at the tapped position;
            // rows without a masterId do nothing.
            setOnItemClickListener(profileImage) {
                items[it].let {
                    val masterId = it.masterId
                    if (masterId != null) {

                        openUser(masterId)
                    }
                }
            }
        }

        // For the signed-in user, posts the drawer section that matches the app variant and brings
        // MainActivity to the front. Any other id opens ProfileActivity, unless it equals
        // Dorderio.defaultString.
        fun openUser(userId: String) {
            val activity = this@NotificationsActivity

            if (userId == currentUserId()) { // it is the current user
                EventBus.getDefault().post(
                    when {
                        isPdfEditorApp() -> DrawerItem.PDFS
                        isVideoApp() -> DrawerItem.VIDEOS
                        else -> DrawerItem.PROJECTS
                    }
                )

                if (activity::class != MainActivity::class) {
                    activity.finish()
                    // REORDER_TO_FRONT with SINGLE_TOP brings back an existing MainActivity
                    // instead of stacking a new one.
                    activity.startActivity(activity.intentFor<MainActivity>().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                }
            } else if (Dorderio.defaultString != userId) {
                activity.startActivity<ProfileActivity>("argUserId" to userId)
            }
        }

        // Links only the first occurrence of spanTextLink and does nothing if it is absent.
        // Example: in "Ann liked Trip", the link "Trip" spans indices 10 to 14.
        fun SpannableString.setSpanOnLink(spanTextLink: String, onClick: (View) -> Unit) {
            val spanIndexStart = toString().indexOf(spanTextLink)
            val spanIndexEnd = spanIndexStart + spanTextLink.length

            if (spanIndexStart != -1) {
                val linkColor = ThemeUtils.getDefaultAccentColor(itemView.context)
                // The accent color at alpha 64 gives a translucent shade of the link color, passed
                // to the span as its third color.
                val linkBgColor = adjustAlpha(linkColor, 64)

                setSpan(
                    object : StateClickableSpan(linkColor, linkColor, linkBgColor) {
                        override fun onClick(widget: View) {
                            onClick.invoke(widget)
                        }
                    },
                    spanIndexStart,
                    spanIndexEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        override fun bind(position: Int, item: ActivityItem) {
            // Rows are recycled, so userId and the text are set again on every bind.
            userId = item.masterId.orEmpty()

            loadImage(
                item.profilePicture,
                profileImage,
                resize = { it.placeholderAndError(R.drawable.ic_person_gray_24dp) }
            )

            var tvText = ""

            when (item.objectType) {
                "doc" -> {
                    // The file name is looked up in prefs by the project's local PDF path; with no
                    // path or no stored name the text uses "PDF".
                    val pdfPath = getPdfPathForProject(item.inkiveId.orEmpty())
                    val fileName = if (pdfPath != null) prefs.getString("prefsKeyNameForUrl_$pdfPath", "PDF") ?: "PDF" else "PDF"

                    when (item.actionPerformed) {
                        "parsed" -> {
                            tvText =
                                formatString(if (isPdfEditorApp()) R.string.ready_to_edit_everything_in_s else R.string.successfully_imported_s,
                                    fileName
                                )
                        }

                        "SUCCESS" -> {
                            // The conversion URL comes from the payload, and the title is shown
                            // right away. If conversion is enabled and the data is not yet cached,
                            // it is loaded in the background.
                            val conversionDataUrl = item.payload?.let { extractConversionDataUrl(it) }

                            if (hasPdfConversion() && conversionDataUrl != null && conversionDataUrl.getCachedJson() == null)
                                this@NotificationsActivity.loadConversionData(conversionDataUrl, { _ ->
                                    if (position == recyclerPosition) {
                                        val text = conversionDataUrl.conversionTitle()

                                        SpannableString(text).apply {
                                            setSpanOnLink(text) { view ->
                                                view.context?.handleConversion(conversionDataUrl)
                                            }
                                        }.let {
                                            textView.text = it
                                        }
                                    }
                                }, false)

                            if (conversionDataUrl != null)
                                tvText = conversionDataUrl.conversionTitle()
                        }

                        "failed" -> {
                            tvText = formatString(R.string.failed_to_import_s, fileName)
                        }
                    }
                }

                "USER" -> {
                    // USER rows get text only when they are follow requests; other USER rows stay
                    // blank.
                    userId = item.followerId ?: userId
                    if (item.isAuthRequest) {
                        val username = item.username
                        tvText = formatString(R.string.s_has_requested_to_follow_you, username)
                    }
                }

                "user" -> {
                    userId = item.followerId ?: userId
                    if (item.actionPerformed == "follow") {
                        tvText =
                            formatString(R.string.s1_is_now_following_s2, item.masterName, item.username)
                    }
                }

                "photo" -> if (item.actionPerformed == "new") {
                    tvText =
                        formatString(R.string.s1_added_images_to_s2, item.masterName, item.scrapbookName)
                }

                "inkive" -> {
                    userId = item.followerId ?: userId
                    // Actions not listed here leave the text empty.
                    when (item.actionPerformed) {
                        "tagged" -> tvText =
                            formatString(R.string.s1_tagged_s2_on_s3, item.masterName, item.username, item.scrapbookName)
                        "inked" -> tvText =
                            formatString(R.string.s1_made_s2_a_contributor_on_s3, item.masterName, item.username, item.scrapbookName)
                        "admins" -> tvText =
                            formatString(R.string.s1_made_s2_a_co_dorderio_on_s3, item.masterName, item.username, item.scrapbookName)
                        "now-admins" -> tvText =
                            formatString(R.string.s1_is_now_a_co_dorderio_on_s2, item.masterName, item.scrapbookName)
                        "approval-admins" -> tvText =
                            formatString(R.string.s1_made_s2_a_co_dorderio_on_s3, item.masterName, item.username, item.scrapbookName)
                        "remove-admin" -> tvText =
                            formatString(R.string.s1_removed_s2_from_project_s3, item.masterName, item.username, item.scrapbookName)
                    }
                }

                "inkiveme" -> {
                    // The last three actions all use the permission-change message, with the new
                    // permission name passed as the third argument.
                    when (item.actionPerformed) {
                        "new" -> tvText =
                            formatString(R.string.s1_published_s2, item.masterName, item.scrapbookName)
                        "newmagicbook" -> tvText = formatString(R.string.your_project_s_has_been_created, item.scrapbookName)
                        "onlyme" -> tvText = formatString(R.string.s1_changed_permission_of_project_s2_to_s3, item.masterName, item.scrapbookName, getString(R.string.onlyme))
                        "tagged" -> tvText = formatString(R.string.s1_changed_permission_of_project_s2_to_s3, item.masterName, item.scrapbookName, getString(R.string.team))
                        "followers" -> tvText = formatString(R.string.s1_changed_permission_of_project_s2_to_s3, item.masterName, item.scrapbookName, getString(R.string.followers))
                    }
                }

                "page" -> if (item.actionPerformed == "new") {
                    tvText = formatString(R.string.s1_added_a_design_to_s2, item.masterName, item.scrapbookName)
                }

                "star" -> if (item.actionPerformed == "add") {
                    tvText = formatString(R.string.s1_liked_s2, item.masterName, item.scrapbookName)
                }

                "comment" -> {
                    if (item.actionPerformed == "add") {
                        tvText = formatString(R.string.s1_commented_on_s2, item.masterName, item.scrapbookName)
                    }
                }
            }

            // Links are added after the text is built, so each name is found wherever the format
            // string put it.
            val tv = SpannableString(tvText)

            // The project title opens the project: it is fetched, the local copy is updated, and
            // the viewer opens only if dismissDialog reports the progress dialog was still up.
            // ref.get() returns null once the activity has been collected.
            if (item.scrapbookName.isNotEmpty()) {
                tv.setSpanOnLink(item.scrapbookName) {
                    val productId = item.inkiveId

                    if (productId != null) {
                        showOrUpdateProgress(R.string.opening_in_viewer)

                        val ref = WeakReference(this@NotificationsActivity)

                        fetchProject(ref.get(), productId) { project ->
                            if (project != null)
                                updateProject(project)

                            if (dismissDialog()) {
                                if (project != null)
                                    ref.get()?.startActivity<ViewerActivity>("argProject" to project.toJson(), "first_page" to 0)
                                else
                                    ref.get()?.showOpenProjectError()
                            }
                        }
                    }
                }
            }

            // The author's name opens the masterId user.
            if (item.masterName.isNotEmpty()) {
                tv.setSpanOnLink(item.masterName) {
                    item.masterId?.let {
                        openUser(it)
                    }
                }
            }

            // The username gets its own link only when it resolves to a different user than
            // masterId.
            if (item.username.isNotEmpty() && userId != item.masterId) {
                tv.setSpanOnLink(item.username) {
                    openUser(userId)
                }
            }

            // For documents, the whole message becomes one link. A parsed import with a real id
            // (not empty and not "0") closes any open editor, opens the design editor for it and
            // finishes this screen.
            if (item.objectType == "doc" && hasPdfImport()) {
                tv.setSpanOnLink(tvText) {
                    when {
                        item.actionPerformed == "parsed" && !item.inkiveId.isNullOrEmpty() && item.inkiveId != "0" -> {
                            Event("cmdDestroyEditor").post(0L)
                            startActivity<DesignEditorActivity>("argProjectId" to item.inkiveId, "argProjectIsPdf" to true)
                            finish()
                        }
                        // SUCCESS rows only act when conversion is enabled. Parsed rows without a
                        // usable id open the PDF section, SUCCESS rows open the conversion, other
                        // rows with an id open SendPdfActivity, and the rest open the PDF import
                        // screen.
                        hasPdfImport() && (item.actionPerformed != "SUCCESS" || hasPdfConversion()) -> {
                            if (item.actionPerformed == "parsed")
                                startActivity(
                                    DrawerItem.PDFS.asIntent.setClass(this@NotificationsActivity, MainActivity::class.java)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            else if (item.actionPerformed == "SUCCESS")
                                this@NotificationsActivity.handleConversion(item.payload?.let { extractConversionDataUrl(it) } ?: "")
                            else if (!item.inkiveId.isNullOrEmpty() && item.inkiveId != "0")
                                startActivity<SendPdfActivity>("argProjectId" to item.inkiveId)
                            else {
                                startActivity(
                                    DrawerItem.IMPORT_PDF.asIntent.setClass(this@NotificationsActivity, MainActivity::class.java)
                                        .putExtra("first_page", 1)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            }

                        }
                        else ->
                            startActivity(
                                intentFor<MainActivity>("first_page" to 1)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                    }

                }
            }

            // The text view uses LinkTouchHandler, set in init, so taps reach the spans.
            textView.text = tv
        }

    }

    /**
     * Adds a decline button (action "0") and an accept button (action "1"). User requests go to
     * friends/authorisea with the item's id and key, which must not be null or !! throws. Project
     * requests go to inkive/approveinkive with the inkiveId.
     */
    inner class ActionViewHolder(v: View) : ViewHolder(v) {
        init {
            setOnItemClickListener(v.findViewById(R.id.bDecline)) {
                val item = items[it]
                val ref = WeakReference(this@NotificationsActivity)

                if (item.isUserItem) {
                    ref.get()?.showOrUpdateProgress(R.string.processing)

                    val params = FormBody.Builder().apply {
                        add("id", item.id!!)
                        add("authkey", item.key!!)
                        add("action", "0")
                    }.build()

                    FirestarterK(itemView.context, "friends/authorisea", params) { response: ApiResponse<Any?> ->
                        if (response.data?.has("success") == true) {
                            ref.get()?.dismissDialog()
                            ref.get()?.refreshList()
                        } else if (dismissDialog())
                            ref.get()?.showGenericError()
                    }
                } else if (item.inkiveId != null) {
                    ref.get()?.showOrUpdateProgress(R.string.processing)

                    val params = FormBody.Builder().apply {
                        add("inkiveid", item.inkiveId!!)
                        add("action", "0")
                    }.build()

                    FirestarterK(itemView.context, "inkive/approveinkive", params) { response: ApiResponse<Any?> ->
                        if (dismissDialog() && response.data?.optBoolean("success") != true)
                            ref.get()?.showGenericError()
                    }
                } else
                    ref.get()?.showGenericError()
            }

            setOnItemClickListener(v.findViewById(R.id.bAccept)) {
                val item = items[it]
                val ref = WeakReference(this@NotificationsActivity)

                if (item.isUserItem) {
                    ref.get()?.showOrUpdateProgress(R.string.processing)

                    val params = FormBody.Builder().apply {
                        add("id", item.id!!)
                        add("authkey", item.key!!)
                        add("action", "1")
                    }.build()

                    FirestarterK(itemView.context, "friends/authorisea", params) { response: ApiResponse<Any?> ->
                        if (response.data?.has("success") == true) {
                            ref.get()?.dismissDialog()
                            ref.get()?.refreshList()

                            // The person who sent the request is followerId on USER rows and
                            // masterId on others; their follow status is updated locally.
                            val id = if (item.objectType == "USER") item.followerId else item.masterId

                            if (id != null)
                                updateFollowStatus(3, id, true)
                        } else if (dismissDialog())
                            ref.get()?.showGenericError()
                    }
                } else if (item.inkiveId != null) {
                    ref.get()?.showOrUpdateProgress(R.string.processing)

                    val params = FormBody.Builder().apply {
                        add("inkiveid", item.inkiveId!!)
                        add("action", "1")
                    }.build()

                    FirestarterK(itemView.context, "inkive/approveinkive", params) { response: ApiResponse<Any?> ->
                        if (response.data?.optBoolean("success") == true) {
                            ref.get()?.dismissDialog()
                            ref.get()?.refreshList()
                            // Accepting a project request changes the user's projects, so other
                            // screens are asked to reload them.
                            Event("cmdRefreshProjects").post(0L)
                        } else if (dismissDialog())
                            ref.get()?.showGenericError()
                    }
                } else
                    ref.get()?.showGenericError()
            }
        }
    }
}
