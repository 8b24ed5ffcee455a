/*
 * Lets the user schedule a project page as a post to social accounts, or view, edit, duplicate or
 * delete an existing scheduled post. onCreate reads the project and post from intent extras or
 * from saved state, derives the duplicating and editing modes, and seeds targets, times and boards
 * before calling super. onCreateView then wires the views, works out whether an edited post's
 * image is outdated, and loads the preview through loadPreview. The target accounts are listed
 * through addAll, and schedule times arrive as events from the times screen. schedulePost splits a
 * submit into delete, edit and create requests, counts them in pendingRequests, and ends through
 * finishIfDone once every request has answered.
 */
package com.dorderio.app.activity.main

import analytics.Analytics
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.*
import com.dorderio.app.utilities.test.scheduler
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.*
import com.dorderio.core.view.CollapsingToolbarLayoutWithScrimListener
import com.facebook.CallbackManager
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import common.hideViewKeyboard
import org.jetbrains.anko.startActivityForResult
import app.model.ScheduledPost
import app.model.SocialAccount
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_schedule_post.*
import app.listeners3.BoardPickerTouchListener as BoardTouchListener
import app.listeners3.ScheduleDuplicateClickListener as ScheduleClickListener
import app.listeners3.PickerTouchListener as ViewTouchListener
import org.json.JSONArray
import org.json.JSONObject
import org.threeten.bp.LocalDate
import ui.TooltipLongClickListener
import ui.args
import ui.setMode
import app.search.AppUtils.tint
import app.util.ThemeUtils.getColor
import app.util.ThemeUtils.getDrawable
import app.util.ThemeUtils.formatNumber
import app.util.ThemeUtils.formatString
import ui.setOnApplyWindowInsets
import kotlin.math.abs

/**
 * Screen for one scheduled post. It also acts as the social authenticator and forwards date and
 * time picker callbacks to the screen currently shown.
 */
class SchedulePostActivity : RecyclerActivity<SocialAccount>(), SocialNetworkAuthenticator,
    DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    companion object {
        /**
         * True only for LinkedIn accounts flagged as pages.
         */
        fun isLinkedInPage(account: SocialAccount) = account.network == App.LINKEDIN && account.isPage

        // LinkedIn no longer lets apps post to company pages
        fun isUnsupportedLinkedInCompanyPage(account: SocialAccount) = isLinkedInPage(account)
    }

    /**
     * Created once per activity, passed to handleActivityResult for login results and unregistered
     * in onDestroy.
     */
    override val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * Set in onCreate from the "argProject" extra, or to an empty Project when the extra is
     * absent; onCreateView finishes when the project has no id or no pages.
     */
    lateinit var project: Project
    /**
     * Null when a new post is being created; otherwise the post being viewed, edited or
     * duplicated.
     */
    var scheduledPost: ScheduledPost? = null
    /**
     * Read from saved state before the intent extra, so the mode survives recreation.
     */
    var isDuplicating = false
    /**
     * Date from the "DATE" extra, passed on to the times screen for a new post.
     */
    var selectedDate: LocalDate? = null
    /**
     * Set in onCreateView when an edited post was saved before its page was last modified; drives
     * the side-by-side preview and the apply button.
     */
    var isTimeOutdated = false
    @JvmField
    var removedTargets: LinkedHashSet<SocialAccount>? = null
    /**
     * True for an existing post that is neither posted nor overdue, unless it is being duplicated.
     */
    var isEditing = false
    /**
     * Saved under "USE_NEW_VERSION" and sent as "regenerate_image" "1" or "0"; while true, the
     * post is never treated as outdated.
     */
    var regenerateImage = false
    /**
     * Set by setLoadingVisibility; while true, the delete menu action does nothing.
     */
    var isProcessing = false
    /**
     * Raised at the start of a submit and cleared by a 200 response; finishIfDone reads it to tell
     * success from failure.
     */
    var isSubmitting = false
    /**
     * Number of submit requests still awaiting a response, changed under synchronized(this) in the
     * response callbacks.
     */
    var pendingRequests = 0

    /**
     * Pinterest boards, matched to targets by targetId; a newly selected board replaces the
     * existing one for the same target.
     */
    val boards = ArrayList<ScheduledPost.Board>()
    @JvmField
    val scheduleTimes = ArrayList<Calendar>()
    @JvmField
    val targets = LinkedHashSet<SocialAccount>()

    /** The accounts listed on this screen (the same list as items), as Java callers read it. */
    @JvmField
    val accounts: ArrayList<SocialAccount> = items

    /**
     * Shows the preview in ivDesign. Posted, overdue or page-less edited posts show the stored
     * post image; otherwise the page thumbnail is loaded, with the old post image beside it in
     * ivPost when the edit is outdated.
     */
    fun loadPreview(retrievingCache: Boolean = false, overrideAccountForDesign: Boolean = false) {
        val point = windowSize

        // Post dimensions fitted into the window minus the action bar; null when there is no post
        // or it has no dimensions.
        val cap = scheduledPost?.dimensions?.let { size ->
            fitSize(
                Size(size.width, size.height),
                Size(point.x.toFloat(), (point.y - ToolbarActivity.actionBarHeight).toFloat())
            )
        }

        // Finished posts and edited posts without a matching page show the posted image itself
        if (index < 0 && isEditing || !isDuplicating && scheduledPost?.let { it.isPosted || it.isOverdue } == true) {
            // Non-null here: isEditing implies a post exists, and the other branch of the
            // condition checks for one.
            val post = scheduledPost!!
            ivDesign.adjustViewBounds = true

            // On the first load the layout is switched to text-only, so the single image spans the
            // width.
            if (retrievingCache)
                updatePreviewLayout(retrievingCache)

            // When the fitted size is known and positive, the image loads at that size at once;
            // otherwise the bitmap is fetched first so that its own size can be fitted instead.
            if (cap != null && cap.width > 0f && cap.height > 0f)
                post.postImageUrl.loadPath()
                    .transformIf(getPicassoTransformation(this, cap, null), true)
                    .resizeTo(cap.width, cap.height)
                    .keyedBy(post.postImageUrl)
                    .into(ivDesign)
            else
                post.postImageUrl.loadPath().fetchBitmap(this) { _, bitmap ->
                    if (bitmap != null) {
                        // The bitmap's real dimensions stand in for the missing post dimensions,
                        // fitted to the same window bounds.
                        val size = fitSize(
                            Size(bitmap.width.toFloat(), bitmap.height.toFloat()),
                            Size(point.x.toFloat(), (point.y - ToolbarActivity.actionBarHeight).toFloat())
                        )
                        // Keyed by the image URL, like the direct load above, so both paths share
                        // one cache key.
                        post.postImageUrl.loadPath()
                            .transformIf(getPicassoTransformation(this, size, null), true)
                            .resizeTo(size.width, size.height)
                            .keyedBy(post.postImageUrl)
                            .into(ivDesign)
                    }
                }

            return
        }

        // Captured so the load callback can tell whether the shown page changed while loading.
        val pageIndex = index

        // An index of -1, for a post whose design has no page, yields a null page.
        val page = project.pages.getOrNull(pageIndex)
        val designSize = page?.let {
            // When the edit is outdated the design gets half the window width, because ivPost then
            // also shows the old post image; on a 1080-pixel-wide window the bound is 540.
            fitSize(
                Size(it.width.toFloat(), it.height.toFloat()),
                Size(
                    if (isEditingOutdated())
                        (point.x / 2).toFloat()
                    else
                        point.x.toFloat(),
                    (point.y - ToolbarActivity.actionBarHeight).toFloat()
                ),
                1f
            )
        }

        // Only the first call, from onCreateView, passes true, so the layout is set up once.
        if (retrievingCache) {
            if (isEditingOutdated()) {
                // Without post dimensions, the old image takes the design's fitted size.
                val logoSize = cap ?: designSize
                val post = scheduledPost!!
                val request = post.postImageUrl.loadPath()

                if (logoSize != null && logoSize.width > 0f && logoSize.height > 0f) {
                    request.transformIf(getPicassoTransformation(this, logoSize, null), true)
                    request.resizeTo(logoSize.width, logoSize.height)
                } else
                    request.limitSize(0, 0)

                request.keyedBy(post.postImageUrl).into(ivPost)
            } else
                updatePreviewLayout(retrievingCache)
        }

        if (page != null) {
            val request = page.getThumbnailUrlForSize("/344/").loadPath()

            // NO_STORE keeps this thumbnail out of Picasso's disk and memory caches for projects
            // with thumbnail caching disabled.
            if (project.isThumbnailCacheDisabled())
                request.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

            // Non-null because designSize was derived from this same non-null page.
            val size = designSize!!

            request
                .transformIf(getPicassoTransformation(this, size, null), overrideAccountForDesign)
                .resizeTo(if (size.width > 0f) size.width else 300f, if (size.height > 0f) size.height else 150f)
                .loadInto(ivDesign, this) { loaded ->
                    if (!loaded && !overrideAccountForDesign && pageIndex == index)
                        // A failed load is retried once with the transformation forced on; the
                        // retry passes true, so it cannot trigger another retry, and it is skipped
                        // when the page has changed meanwhile.
                        loadPreview(overrideAccountForDesign = true)
                }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun addAll(collection: Collection<SocialAccount>?) {
        // Progress is hidden only when the list switches between empty and non-empty.
        val wasEmpty = isEmpty()

        if (collection != null) {
            // The link shows when editing a post that already has a link, or when any target is
            // Pinterest.
            val linkVisibility =
                if (isEditing && scheduledPost!!.link.isNotEmpty() || collection.any { it.network == App.PINTEREST }) View.VISIBLE else View.GONE
            vDividerLink?.visibility = linkVisibility
            etLink?.visibility = linkVisibility

            (if (collection.any { it.network == App.LINKEDIN }) View.VISIBLE else View.GONE).let { visibility ->
                vDividerCaption?.visibility = visibility
                // Caption rows show only for LinkedIn targets, and an empty caption then gets the
                // default text.
                llCaptionNetworks?.visibility = visibility
                rlCaption?.visibility = visibility

                if (visibility == View.VISIBLE) {
                    if (etCaption?.trimmedText?.isEmpty() == true)
                        etCaption?.setText(R.string.posted_by_the_dorderio_scheduling_engine_check_it_out_at_dorderio_com)
                }
            }

            // One Pinterest account uses the single etBoard field; two or more hide it and get one
            // row each in llMultipleBoards, in collection order.
            val pinterestAccounts = collection.filterTo(ArrayList()) { it.network == App.PINTEREST }
            llBoardNetworks?.visibility = if (pinterestAccounts.isNotEmpty()) View.VISIBLE else View.GONE
            etBoard?.visibility = if (pinterestAccounts.size == 1) View.VISIBLE else View.GONE
            // Cleared first so that repeated calls do not stack duplicate rows.
            llMultipleBoards?.removeAllViews()
            if (pinterestAccounts.size > 1) {
                pinterestAccounts.forEach { pinterestAccount ->
                    llMultipleBoards?.inflateView(R.layout.item_additional_board, false)?.apply {
                        findViewById<TextView>(R.id.tvProfileName).text = pinterestAccount.name

                        findViewById<TextView>(R.id.etAdditionalBoard).let { etAdditionalBoard ->
                            boards.find { it.targetId == pinterestAccount.accountId }?.let { board ->
                                etAdditionalBoard.text = board.name
                            }

                            // In a view-only post the board field is disabled; otherwise touching
                            // it opens the board picker for that account.
                            if (!isEditing && !isDuplicating)
                                etAdditionalBoard.isEnabled = false
                            else
                                etAdditionalBoard.setOnTouchListener(BoardTouchListener(this@SchedulePostActivity, pinterestAccount))
                        }
                    }?.also { view ->
                        llMultipleBoards?.addView(view)
                    }
                }
            }
        }

        // A synthetic "add" account is appended as the last row when a page exists and the post is
        // new, duplicated or edited; isEmpty treats a list holding only this row as empty.
        setItems(
            if (index >= 0 && collection != null && (scheduledPost == null || isDuplicating || isEditing))
                collection + SocialAccount(App.THIS, "add", "", null, "", null, 0L, false, 8 or 32 or 128 or 256)
            else
                collection
        )

        if (wasEmpty != isEmpty())
            setProgressVisibility(View.GONE)

        // Character limits depend on the targets' networks, so the text is checked again.
        validateText()
    }

    /**
     * Shows a tooltip for a long-pressed target. The last row, which holds the add entry when one
     * is appended, gets none; nothing shows for a single item without a page. Networks without
     * accounts or pages are labelled as reminders.
     */
    override fun onItemLongClick(i: Int, v: View) {
        val p = items[i]

        if (index >= 0 || items.size != 1) {
            if (i != items.lastIndex) {
                if (!p.network.hasAccounts && !p.network.hasPages)
                    showTooltipRes(R.string.reminders, v)
                else
                    v.showTooltip(p.name)
            }
        }
    }

    /**
     * Replaces each updated account's row, matched on network and account id, removes the added
     * and updated accounts from removedTargets, then clicks submit again.
     */
    override fun onSocialTargetsChanged(
        addedTargets: ArrayList<SocialAccount>,
        updatedTargets: ArrayList<SocialAccount>
    ) {
        updatedTargets.forEach { item ->
            updateItem(item) {
                it.network == item.network && it.accountId == item.accountId
            }
        }

        removedTargets?.removeAll(addedTargets)
        removedTargets?.removeAll(updatedTargets)
        bSubmit.callOnClick()
    }

    /**
     * Runs once pendingRequests drops below 1. If isSubmitting is still set, no request counted as
     * success, so only the progress is dismissed and the screen stays. Otherwise the cached post
     * list is cleared, the old images are invalidated after an edit, cmdPostScheduled is posted
     * and the activity finishes with RESULT_OK.
     */
    fun finishIfDone() {
        synchronized(this) {
            if (pendingRequests < 1) {
                if (isSubmitting) {
                    dismissDialog()
                    isProcessing = false
                } else {
                    Cache.scheduledPosts = null
                    showToastRes(R.string.finished)

                    if (isEditing) {
                        scheduledPost?.let { s ->
                            invalidateImage(s.postImageUrl)
                            invalidateImage(s.thumbnailUrl)
                        }
                    }
                    Event("cmdPostScheduled").post()
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * Checks the text against the character limits of the networks among the targets and returns
     * true when any limit is exceeded. For networks other than Pinterest, a non-empty link takes
     * its length plus one from the limit: a limit of 280 with a 23-character link leaves 256.
     */
    fun validateText(text: String = etText.trimmedText, revalidatedOnChange: Boolean = true): Boolean {
        val exceeds = SocialAccount.characterLimits.filter { raw ->
            targets.any { it.network == raw.first }
        }.map { raw ->
            val networkType = raw.first
            var limit = raw.second

            if (networkType != App.PINTEREST && etLink.trimmedText.isNotEmpty())
                limit = limit - etLink.trimmedText.length - 1

            networkType to limit
        }

        if (exceeds.isNotEmpty()) {
            tvCharactersLeft.visibility = View.VISIBLE
            // The counter uses only the first limit: with a limit of 256 and 300 characters of
            // text it shows 44, over or under alike.
            tvCharactersLeft.text = formatNumber(abs(exceeds.first().second - text.length))

            // The first exceeded limit sets the error background and an error naming its count and
            // network.
            exceeds.firstOrNull { text.length > it.second }?.let { entry ->
                tvCharactersLeft.setBackgroundResource(R.drawable.error_rectangle_gray_stroke_rounded)

                etText.error = formatString(
                    R.string.text_must_not_exceed_d1_symbols_for_s2,
                    entry.second,
                    entry.first.title
                )

                return true
            }

            // Within the limits, the normal background is restored and the keyboard hidden, unless
            // the caller asks not to.
            if (revalidatedOnChange) {
                tvCharactersLeft.setBackgroundResource(R.drawable.gray_rectangle_stroke_rounded)
                etText.hideViewKeyboard()
            }

            return false
        } else {
            tvCharactersLeft.visibility = View.GONE

            return false
        }
    }

    /**
     * Hides the apply button and the old post image. With forTextOnly, ivDesign is stretched to
     * the parent's end; otherwise a ConstraintSet pins its bottom, start and end to the parent.
     */
    fun updatePreviewLayout(forTextOnly: Boolean) {
        bApply.hide()
        ivPost.visibility = View.GONE

        if (forTextOnly) {
            (ivDesign.layoutParams as ConstraintLayout.LayoutParams).apply {
                endToStart = ConstraintLayout.LayoutParams.UNSET
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
        } else {
            ConstraintSet().apply {
                clone(clPreview)

                connect(R.id.ivDesign, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(R.id.ivDesign, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(R.id.ivDesign, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

                applyTo(clPreview)
            }
        }
    }

    /**
     * Deletes the given post ids with one request; only status 200 counts as success.
     */
    fun scheduleDelete(postIds: Collection<String>, alone: Boolean, then: ((success: Boolean) -> Unit)?) {
        val joParams = JSONObject().put(
            "post_ids",
            JSONArray().apply {
                postIds.forEach { put(it) }
            }
        )

        FirestarterK<Any>(this, "schedulepost/deletepost", joParams.toRequestBody()) { result ->
            val success = result.status == 200

            // With a callback the caller owns completion; without one the delete counts as one of
            // the pending submit requests, and when it is the only request its success is the
            // submit's.
            if (then != null)
                then(success)
            else {
                synchronized(this) {
                    pendingRequests--
                    if (success && alone)
                        isSubmitting = false
                }
                finishIfDone()
            }
        }
    }

    /**
     * Submits the post. For an edit, the old targets and times are compared with the current ones.
     * If nothing was added, removed pairs are deleted and kept pairs edited in place. If anything
     * was added, every old id is deleted and the whole post is created again. For example, editing
     * targets A and B into A and C adds C, so all old ids go and a new post goes out for A and C.
     */
    fun schedulePost(caption: String, link: String, text: String) {
        isSubmitting = true
        // Counts the main edit or create request; each delete adds one more.
        pendingRequests = 1
        setLoadingVisibility(View.VISIBLE)

        // For a new post, the previous sets are empty, so every target and time counts as added.
        val prevDates = if (isEditing) scheduledPost!!.times else emptySet()
        val newDates = scheduleTimes.map { it.time }
        val deletedTargets = if (isEditing) scheduledPost!!.targets.filter { !targets.contains(it) } else emptyList()
        val keptTargets = if (isEditing) scheduledPost!!.targets.filter { targets.contains(it) } else emptyList()
        val addedTargets: Collection<SocialAccount> =
            if (isEditing) targets.filter { !scheduledPost!!.targets.contains(it) } else targets
        val deletedTimes = if (isEditing) scheduledPost!!.times.filter { !newDates.contains(it) } else emptyList()
        val keptTimes = if (isEditing) scheduledPost!!.times.filter { newDates.contains(it) } else emptyList()
        val addedTimes = if (isEditing) newDates.filter { !prevDates.contains(it) } else newDates

        if (addedTargets.isEmpty() && addedTimes.isEmpty()) {
            // Unchanged means an edit with the same caption, link and text and no image
            // regeneration.
            val unchanged = isEditing && !regenerateImage && caption == scheduledPost!!.caption &&
                link == scheduledPost!!.link && text == scheduledPost!!.text
            // Passed as alone: when nothing is kept or nothing else changed, the delete's own
            // success decides the submit.
            if (deletedTargets.isNotEmpty() || deletedTimes.isNotEmpty()) {
                pendingRequests++
                scheduleDelete(
                    scheduledPost!!.ids.filterKeys { (network, timestamp) ->
                        deletedTargets.contains(network) || deletedTimes.contains(timestamp)
                    }.values,
                    unchanged || keptTargets.isEmpty() && keptTimes.isEmpty(),
                    null
                )
            }

            if (keptTargets.isNotEmpty() || keptTimes.isNotEmpty()) {
                // Only ids whose target and time are both kept are edited.
                val postIdsToEdit = scheduledPost!!.ids.filterKeys { (network, timestamp) ->
                    keptTargets.contains(network) && keptTimes.contains(timestamp)
                }.values

                val s = scheduledPost!!

                val pageForDesignId = project.pages
                    .firstOrNull { it.designId == s.designId }

                // Nothing to edit, so the main request's count is dropped and any pending delete
                // decides the outcome.
                if (unchanged) {
                    synchronized(this) {
                        pendingRequests--
                    }
                    finishIfDone()
                    return
                }

                val joParams = JSONObject()
                    .put("post_ids", JSONArray().apply {
                        postIdsToEdit.forEach { put(it) }
                    })
                    .put("regenerate_image", if (regenerateImage) "1" else "0")

                // Edit data goes out only when caption, link or text changed; the regenerate flag
                // is always sent.
                if (caption != s.caption || link != s.link || text != s.text) {
                    joParams.put(
                        "edit_data", JSONObject().put(
                            "additional_data", JSONObject().apply {
                                if (caption.isNotEmpty())
                                    put("caption", caption)

                                if (link.isNotEmpty())
                                    put("link", link)

                                put("text", text)

                                // Design dimensions are keyed by design id, with width and height
                                // converted to pixels from the page's unit.
                                if (pageForDesignId != null) {
                                    put(
                                        "design_dimensions",
                                        JSONObject().apply {
                                            listOf(pageForDesignId).forEach { page ->
                                                put(
                                                    page.designId.toString(),
                                                    JSONObject()
                                                        .put("width", toPx(page.unit, page.width.toFloat()))
                                                        .put("height", toPx(page.unit, page.height.toFloat()))
                                                )
                                            }
                                        }
                                    )
                                }
                            }
                        )
                    )
                }

                FirestarterK<Any>(this, "schedulepost/editpost", joParams.toRequestBody()) { result ->
                    synchronized(this) {
                        pendingRequests--
                        if (result.status == 200)
                            isSubmitting = false
                    }
                    finishIfDone()
                }
                return
            }

            // No edit is sent, so its count is dropped; when a delete was sent, its callback calls
            // finishIfDone.
            pendingRequests--
        } else {
            // Any old target or time, kept or not, matches here, so every existing id of an edited
            // post is deleted before it is recreated.
            if (deletedTargets.isNotEmpty() || keptTargets.isNotEmpty() || deletedTimes.isNotEmpty() || keptTimes.isNotEmpty()) {
                pendingRequests++
                scheduleDelete(
                    scheduledPost!!.ids.filterKeys { (network, timestamp) ->
                        deletedTargets.contains(network)
                            || keptTargets.contains(network)
                            || deletedTimes.contains(timestamp)
                            || keptTimes.contains(timestamp)
                    }.values,
                    false,
                    null
                )
            }

            Analytics.logEvent("Scheduled new post", mapOf("targets" to targets.size.toString()))

            // Requires a valid index; the create path assumes the post's page exists.
            val page = project.pages[index]

            val joParams = JSONObject()
                .put("project_id", page.projectId)
                .put("design_id", page.designId)
                .put(
                    "schedule_times",
                    JSONArray().apply {
                        scheduleTimes.forEach { date ->
                            put(DateSerialization.DATE_WITH_TIMEZONE_AND_MILLIS.format(date.time))
                        }
                    }
                )
                .put(
                    "targets",
                    JSONArray().apply {
                        targets.forEach { target ->
                            val joTarget = JSONObject().put("social_network_type", target.network.enumName)

                            // Account id and access token are sent only when non-empty; the secret
                            // is added only when present.
                            if (target.accountId.isNotEmpty())
                                joTarget.put("social_network_id", target.accountId)

                            if (target.token.isNotEmpty())
                                joTarget.put("access_token", JSONObject().apply {
                                    put("token", target.token)
                                    if (target.secret != null)
                                        put("secret", target.secret)
                                })

                            put(joTarget.put("additional_data", JSONObject().apply {
                                if (caption.isNotEmpty())
                                    put("caption", caption)

                                if (link.isNotEmpty())
                                    put("link", link)

                                put("text", text)

                                put(
                                    "design_dimensions",
                                    JSONObject().apply {
                                        listOf(page).forEach { page ->
                                            put(
                                                page.designId.toString(),
                                                JSONObject()
                                                    .put("width", toPx(page.unit, page.width.toFloat()))
                                                    .put("height", toPx(page.unit, page.height.toFloat()))
                                            )
                                        }
                                    }
                                )

                                // Sent as "1" or "0", depending on whether the target is a page.
                                put("post_to_page", if (target.isPage) "1" else "0")

                                // A Pinterest target adds the board chosen for its account id, if
                                // any.
                                boards.firstOrNull { it.targetId == target.accountId }?.let { board ->
                                    put("board_id", board.id).put("board_name", board.name)
                                }
                            }))
                        }
                    }
                )

            FirestarterK<Any>(this, "schedulepost/", joParams.toRequestBody()) { result ->
                synchronized(this) {
                    pendingRequests--
                    if (result.status == 200)
                        isSubmitting = false
                }
                finishIfDone()
            }
        }
    }

    /**
     * A view-only post shows the account name. Otherwise the target picker opens with request code
     * 9104, the post and the current targets; onActivityResult reads its result.
     */
    override fun onItemClick(i: Int, v: View) {
        val p = items[i]

        if (scheduledPost != null && !isDuplicating && !isEditing)
            v.showTooltip(p.name)
        else {
            startActivityForResult<SocialTargetPickerActivity>(
                9104,
                "item" to scheduledPost?.toJsonString(),
                "TARGETS" to toJson(object : TypeToken<Set<SocialAccount>>() {}, targets)
            )
        }
    }

    /**
     * Type 2 is the empty list, type 1 the last row outside view-only mode, and type 0 every other
     * account.
     */
    override fun getItemViewType(position: Int) =
        if (isEmpty())
            2
        else when {
            scheduledPost != null && !isDuplicating && !isEditing -> 0
            position == items.lastIndex -> 1
            else -> 0
        }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<SocialAccount> {
        return when (viewType) {
            1 -> AddSocialAccountViewHolder(v)
            2 -> AddEmptySocialViewHolder(v)
            else -> ViewHolder(v)
        }
    }

    /**
     * A list holding only the synthetic "add" row counts as empty.
     */
    override fun isEmpty() = super.isEmpty() || items.singleOrNull()?.network == App.THIS

    override val cache get() = targets.toList()

    // The targets are listed through addAll, which appends the "add" row
    override fun reloadItems() = addAll(cache)

    override fun getLayoutRes(viewType: Int) = when (viewType) {
        1 -> R.layout.item_social_page_add
        2 -> R.layout.item_social_page_add_empty
        else -> R.layout.item_social_page
    }

    override fun getLayoutRes() = R.layout.activity_schedule_post

    /**
     * The apply and delete menu appears only for an existing post that is not being duplicated.
     */
    override fun getMenuRes() = if (scheduledPost != null && !isDuplicating) R.menu.apply_and_delete else 0

    override fun hasHeader() = true

    override fun isLiftOnScroll() = true

    override val isLoading get() = false

    /**
     * Columns of 56 dp after 24 dp of margin: a 1080-pixel screen at density 2.625 is 411 dp, and
     * (411 - 24) / 56 gives 6 columns.
     */
    override val spanCount get() = if (isEmpty()) 1 else (windowSize.x / resources.displayMetrics.density).toInt().minus(24) / 56

    override val needsRefresh get() = false

    /**
     * An outdated edit keeps the old image only while no regeneration is requested.
     */
    fun isEditingOutdated() = isEditing && isTimeOutdated && !regenerateImage

    /**
     * Binds one account: its avatar, or a tinted bell icon for networks without accounts or pages,
     * plus the network badge.
     */
    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val ivImage: ImageView = v.findViewById(R.id.ivImage)
        val ivNetwork: ImageView = v.findViewById(R.id.ivNetwork)

        override fun bind(i: Int, item: SocialAccount) {
            if (!item.network.hasAccounts && !item.network.hasPages) {
                // Cancels any pending avatar load, so a recycled row does not receive a stale
                // image over the icon.
                getPicasso().cancelRequest(ivImage)

                ivImage.setImageDrawable(
                    tint(
                        getDrawable(R.drawable.ic_notifications_24dp, this@SchedulePostActivity),
                        getColor(R.color.iconInactive, this@SchedulePostActivity)
                    )
                )
            } else
                loadImage(item.imageUrl, ivImage, resize = { it.placeholder(item.network.iconRes) })

            ivNetwork.setImageResource(item.network.iconRes)

            // The badge background is tinted with the network's colour.
            ivNetwork.background.applyDrawableTint(getColor(item.network.colorRes, this@SchedulePostActivity), 0)
        }
    }

    open inner class AddSocialAccountViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        init {
            scheduler.button.addSocialAccount.set(v)
        }

        override fun bind(i: Int, item: SocialAccount) {}
    }

    inner class AddEmptySocialViewHolder(v: View) : AddSocialAccountViewHolder(v) {
        init {
            fixOutOfBoundsViewMarginFor(v)
        }
    }

    /**
     * Sets up the views after the fields have been initialized in onCreate. Index is -1 when the
     * post's design no longer has a page.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        if (scheduledPost != null)
            index = project.pages.indexOfFirst { it.designId == scheduledPost!!.designId }

        if (scheduledPost == null)
            setTitle(R.string.new_post)
        else if (isEditing)
            setTitle(R.string.edit_post)
        else if (isDuplicating)
            setTitle(R.string.action_duplicate)
        else
            title = null

        // Views are registered with the scheduler only after super has created them.
        super.onCreateView(savedInstanceState)
        scheduler.socialAccountList.set(recyclerView)
        scheduler.button.schedulePost.set(bSubmit)
        scheduler.button.applyChanges.set(bApply)
        scheduler.textField.text.set(etText)
        scheduler.textField.board.set(etBoard)
        scheduler.textField.link.set(etLink)
        scheduler.textField.caption.set(etCaption)
        scheduler.button.clearCaption.set(bClearCaption)

        // Without a project id, pages or cached formats the screen cannot work, so it closes.
        val isNew = project.projectId.isNotEmpty() && project.pages.isNotEmpty() && Cache.hasCachedFormats()

        if (!isNew) {
            finish()
            return
        }

        // A negative top margin equal to the status bar inset pulls the preview under the status
        // bar.
        sv.setOnApplyWindowInsets { insets ->
            (clPreview.layoutParams as ViewGroup.MarginLayoutParams).topMargin = -insets.systemWindowInsetTop
            clPreview.requestLayout()
            updateScrimHeight(insets.systemWindowInsetTop)
        }

        // Fields are filled only on a fresh start, so that text restored after recreation is not
        // overwritten.
        scheduledPost?.let { scheduledPost ->
            if (savedInstanceState == null) {
                etText.setText(scheduledPost.text)
                etCaption.setText(scheduledPost.caption)

                if (isEditing || scheduledPost.targets.any { it.network == App.PINTEREST })
                    etLink.setText(scheduledPost.link)

                etBoard.setText(scheduledPost.boards.firstOrNull()?.name)
            }

            // In view-only mode every field is disabled and the time range shows, with a success
            // or failure banner.
            if (!isEditing && !isDuplicating) {
                etText.isEnabled = false

                etCaption.isEnabled = false

                etLink.isEnabled = false

                etBoard.isEnabled = false

                tvTime.text = scheduledPost.dateTimeRange
                tvTime.visibility = View.VISIBLE

                if (scheduledPost.isPosted) {
                    llSuccess.visibility = View.VISIBLE
                } else {
                    llFailure.visibility = View.VISIBLE
                }
            }
        }

        if (index < 0) {
            // No page for the post's design, so a message shows and the preview spans the full
            // width.
            tvMessage.visibility = View.VISIBLE
            updatePreviewLayout(true)
        } else
            // The post is outdated when its page was changed after the post was saved: the image
            // it carries no longer shows the design.
            isTimeOutdated = isEditing && !regenerateImage &&
                scheduledPost!!.modified < project.pages[index].lastMod

        // Called after isTimeOutdated is set, because the preview size and layout depend on it.
        loadPreview(true)

        // Every text change revalidates the typed text; link changes revalidate too, since the
        // link shortens the limits.
        etText.addOnTextChangedListener {
            validateText(it.toString())
        }

        etLink.addOnTextChangedListener {
            validateText()
        }

        etBoard.setOnTouchListener(ViewTouchListener(this, 2))

        bClearCaption.setOnClickListener(ScheduleClickListener(this, 0))

        bApply.setOnLongClickListener(TooltipLongClickListener(R.string.apply, bApply))
        bApply.setOnClickListener(ActivityClickListener(this, 9))

        bSubmit.setOnLongClickListener(TooltipLongClickListener(R.string.schedule_post, bSubmit))
        bSubmit.setOnClickListener(ClickHandler(this, 8))

        // A view-only post offers duplicate; every other mode shows the submit button.
        if (scheduledPost != null && !isDuplicating && !isEditing) {
            bDuplicate.show()
            bDuplicate.setOnLongClickListener(TooltipLongClickListener(R.string.action_duplicate, bDuplicate))
            bDuplicate.setOnClickListener(ScheduleClickListener(this, 1))
        } else
            bSubmit.show()
    }

    /**
     * Boards and targets are saved only when non-empty, times always; onCreate reads the same keys
     * back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (boards.isNotEmpty())
            outState.putJson("BOARDS", boards)
        if (targets.isNotEmpty())
            outState.putJson("TARGETS", targets)
        outState.putStringArray(
            "TIMES",
            scheduleTimes.map { DateSerialization.DATE_WITH_TIMEZONE_AND_MILLIS.format(it.time) }.toTypedArray()
        )
        outState.putBoolean("USE_NEW_VERSION", regenerateImage)
        outState.putBoolean("DUPLICATING", isDuplicating)
    }

    /**
     * Sets every field before super.onCreate. Saved state takes priority; otherwise an existing
     * post seeds its own data, and a new or duplicated post gets default targets and future times.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        project = intent.extras?.getObject("argProject", object : TypeToken<Project>() {}) ?: Project()
        scheduledPost = intent.extras?.getObject("item", object : TypeToken<ScheduledPost>() {})
        isDuplicating = savedInstanceState?.getBoolean("DUPLICATING") ?: intent.getBooleanExtra("DUPLICATING", false)
        // An existing post that is not being duplicated is editable only while it is neither
        // posted nor overdue.
        isEditing = !isDuplicating && (scheduledPost?.run { !isPosted && !isOverdue } ?: false)
        // Without saved state, the field keeps its initial value.
        regenerateImage = savedInstanceState?.run { getBoolean("USE_NEW_VERSION", regenerateImage) } ?: regenerateImage

        if (savedInstanceState != null) {
            savedInstanceState.run {
                if (containsKey("BOARDS"))
                    boards += getObject("BOARDS", object : TypeToken<List<ScheduledPost.Board>>() {}).orEmpty()

                if (containsKey("TARGETS"))
                    targets += getObject("TARGETS", object : TypeToken<Set<SocialAccount>>() {}).orEmpty()

                if (containsKey("TIMES"))
                    scheduleTimes += getStringArray("TIMES")!!.map {
                        Calendar.getInstance().apply {
                            time = DateSerialization.DATE_WITH_TIMEZONE_AND_MILLIS.parse(it)!!
                        }
                    }
            }
        } else if (scheduledPost != null && !isDuplicating) {
            // Targets and boards of an existing post load only when editing or with pro access;
            // its times load only when editing.
            if (isEditing || hasProAccess()) {
                targets += scheduledPost!!.targets
                if (isEditing)
                    scheduleTimes += scheduledPost!!.times.map { Calendar.getInstance().apply { time = it } }
                boards += scheduledPost!!.boards.filter { b -> targets.any { it.accountId == b.targetId } }
            }
        } else {
            // The earliest usable time is 20 minutes from now, normalized; when duplicating, only
            // later times are copied.
            val cal = Calendar.getInstance()
            cal.add(Calendar.MINUTE, 20)
            ScheduledPost.normalizeTime(cal)
            val currentDate = cal.time

            // The page comes from the "index" extra, falling back to the post's design.
            val page = project.pages.getOrNull(intent.getIntExtra("index", -1))
                ?: project.pages.find { scheduledPost != null && it.designId == scheduledPost!!.designId }

            if (isDuplicating && scheduledPost != null) {
                targets += scheduledPost!!.targets
                scheduleTimes += scheduledPost!!.times
                    .filter { it.after(currentDate) }
                    .map { Calendar.getInstance().apply { time = it } }
            } else {
                // The target network is guessed from the page's format: a label containing an enum
                // constant's name, ignoring case, or a platform containing the format's source
                // code, picks that network. Searching in reverse means later enum constants win,
                // and a label containing "_fb_" falls back to Facebook.
                val description = if (isCautious()) page?.formatId else page?.getFormatLabel(project, false)

                val typeLabel = description?.let { label ->
                    Cache.formatsFlattened.find { it.key == label }?.sourceCode
                }

                val targetNetwork = description?.let { label ->
                    App.values().reversed().find {
                        label.contains(it.name, true) || typeLabel != null && it.platform.contains(typeLabel, true)
                    } ?: if (label.contains("_fb_", true)) App.FACEBOOK else null
                }

                if (targetNetwork != null)
                    // Every known social target of the guessed network is preselected.
                    targets += getSocialTargets().filter { it.network == targetNetwork }
            }

            // Boards are kept only for accounts that remain targets.
            scheduledPost?.boards?.forEach {
                if (targets.any { t -> t.accountId == it.targetId })
                    boards += it
            }

            selectedDate = intent.getSerializableExtra("DATE") as? LocalDate
        }

        super.onCreate(savedInstanceState)

        (collapsingToolbar as? CollapsingToolbarLayoutWithScrimListener)?.setScrimListener { scrimShown ->
            supportActionBar?.setDisplayShowTitleEnabled(!scrimShown)
        }

        // The times screen opens only on a fresh start and outside view-only mode, seeded with the
        // current times and the optional date.
        if (savedInstanceState == null && (scheduledPost == null || isDuplicating || isEditing)) {
            Screen.SCHEDULED_TIMES.create().also { f ->
                f.setMode(1)
                f.args.putStringArray(
                    "TIMES",
                    scheduleTimes.map { DateSerialization.DATE_WITH_TIMEZONE_AND_MILLIS.format(it.time) }.toTypedArray()
                )

                selectedDate?.let { date ->
                    f.args.putSerializable("DATE", date)
                }

                showFragment(f, R.id.container)
            }
        }
    }

    override fun onDestroy() {
        unregisterLoginCallback(callbackManager)
        super.onDestroy()
    }

    /**
     * Board selection replaces the board for its target and updates the single field and the
     * matching row. The row index counts Pinterest accounts in list order, matching the order in
     * which addAll built the rows; no match gives a null child and no update.
     */
    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdBoardSelected" -> {
                val board = event.payload as ScheduledPost.Board
                val boardIndex = boards.indexOfFirst { it.targetId == board.targetId }

                if (boardIndex > -1)
                    boards[boardIndex] = board
                else
                    boards += board

                etBoard?.setText(board.name)

                llMultipleBoards?.let { multipleBoardNetworks ->
                    val childIndex = items.filter { it.network == App.PINTEREST }
                        .indexOfFirst { it.accountId == board.targetId }

                    multipleBoardNetworks.getChildAt(childIndex)?.findViewById<TextView>(R.id.etAdditionalBoard)
                }?.let {
                    it.text = board.name
                }
            }
            "cmdScheduledTimeAdded" -> {
                scheduleTimes.add(event.number, event.payload as Calendar)
            }
            "cmdScheduledTimeEdited" -> {
                // Copies the millis into the existing Calendar, so the list keeps the same
                // instance at that position.
                scheduleTimes[event.number].timeInMillis = (event.payload as Calendar).timeInMillis
            }
            "cmdScheduledTimeRemoved" -> {
                scheduleTimes.removeAt(event.number)
            }
            "cmdOnTheFlyJpegIsNowThere" -> {
                // A new image reloads the preview only when it belongs to this project and to the
                // page shown; a false enabled flag forces the transformation.
                if (event.text == project.projectId && event.delay == project.pages.getOrNull(index)?.designId)
                    loadPreview(overrideAccountForDesign = event.enabled == false)
            }
            "cmdEditorCloseAndGo" -> finish()
            else -> handleOAuthEvent(event)
        }
    }

    /**
     * Keeps isProcessing in step with the progress dialog.
     */
    override fun setLoadingVisibility(visibility: Int) {
        isProcessing = visibility == View.VISIBLE
        if (isProcessing)
            showOrUpdateProgress(R.string.processing)
        else
            dismissDialog()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val created = super.onCreateOptionsMenu(menu)

        // The apply item shows only for an outdated edit once the toolbar has scrolled past -4,
        // when bApply is hidden.
        menu.findItem(R.id.apply)?.isVisible = isEditingOutdated() && verticalOffset < -4

        return created
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.apply -> bApply.callOnClick()
        R.id.delete -> {
            // Deletes every id of the post. On success the post is removed from the cached list,
            // cmdPostDeleted is posted and the screen closes; on failure the error toast shows
            // only if a dialog was dismissed.
            if (!isProcessing && !requireProIfEnabled()) {
                setLoadingVisibility(View.VISIBLE)
                scheduleDelete(scheduledPost!!.ids.values, false) {
                    if (it) {
                        Cache.scheduledPosts?.removeAll { post -> post == scheduledPost }
                        showToastRes(R.string.finished)
                        Event("cmdPostDeleted", scheduledPost).post()
                        finish()
                    } else if (dismissDialog())
                        showToastRes(R.string.we_could_not_process_your_request_at_this_time)

                    isProcessing = false
                }
            }

            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        (getCurrentScreen() as? DatePickerDialog.OnDateSetListener)?.onDateSet(view, year, month, dayOfMonth)
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        (getCurrentScreen() as? TimePickerDialog.OnTimeSetListener)?.onTimeSet(view, hourOfDay, minute)
    }

    /**
     * Request 9104 carries the picker's chosen targets. If any account is new, removedTargets is
     * reset and an outdated preview switches layout; otherwise the deselected accounts are removed
     * from removedTargets. The targets are then replaced and relisted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 9104) {
            data?.getIntentExtra("TARGETS", object : TypeToken<Set<SocialAccount>>() {})?.let { updatedTargets ->
                if ((updatedTargets - targets).isNotEmpty()) {
                    removedTargets = null

                    if (isEditingOutdated())
                        updatePreviewLayout(false)
                } else
                    removedTargets?.removeAll(targets - updatedTargets)

                targets.clear()
                targets += updatedTargets
                addAll(updatedTargets)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            handleActivityResult(callbackManager, requestCode, resultCode, data)
            // Other results go to super and the login callback, then are broadcast with their
            // request and result codes.
            Event("cmdSchedulerOnActivityResult", null, requestCode, null, resultCode, data).post()
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Computed before super stores the new offset, so it compares the previous offset with the
        // new one: from 0 to -10 crosses -4, so bApply hides and the menu is rebuilt to show
        // apply.
        val changedVisibility = isEditingOutdated() &&
            (if (this.verticalOffset < -4) verticalOffset >= -4 else verticalOffset < -4)

        super.onOffsetChanged(appBarLayout, verticalOffset)

        if (changedVisibility) {
            if (verticalOffset < -4)
                bApply.hide()
            else
                bApply.show()
            invalidateOptionsMenu()
        }
    }

    /**
     * A single newly authorized account is handled like a loaded list of one.
     */
    override fun addAccount(account: SocialAccount) {
        onAccountsLoaded(listOf(account))
    }

    /**
     * Starts authentication for the chosen network, passing whether implicit permissions are
     * requested.
     */
    fun onNetworkSelected(network: App, withImplicitPermissions: Boolean, clearCachedTokens: Boolean) {
        SocialNetworkAuthenticator.SocialAuthHelpers.startAuth(this, network, withImplicitPermissions)
    }
}
