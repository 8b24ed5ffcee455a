/*
 * Shows one row per scheduled post, comparing the post's own image with the current thumbnail of
 * its design page, and lets the user choose for each post whether to switch it to the current page
 * version. The choices live in useNewVersion, indexed by list position and kept across recreation
 * through the saved-state bundle. Each toggle rebinds its row and relabels the submit button.
 * Submitting sends the chosen posts' ids to schedulepost/editpost with regenerate_image set, and
 * ComparisonResponseHandler closes the screen on success. cmdOnTheFlyJpegIsNowThere events record
 * designs in regeneratedPostIds and rebind their rows.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.recycler.RecyclerViewHolder
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.setupPageThumbnail
import com.dorderio.app.utilities.test.updateScheduledPosts
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.getIntentExtra
import com.dorderio.core.util.noCacheIfInvalidated
import com.dorderio.core.view.Button
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.toRequestBody
import app.networkcheck.ApiResponse
import com.google.android.material.button.MaterialButton
import org.json.JSONArray
import org.json.JSONObject

import app.model.ScheduledPost
import app.util.ThemeUtils.getColor
import ui.dpAsPx
import app.listeners3.ActivityViewHolder
import app.listeners3.ComparisonLongClickListener
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class ProjectScheduleComparisonActivity : RecyclerActivity<ScheduledPost>() {

    companion object {
        const val DEFAULT_VIEW_TYPE = 0b0
    }

    /**
     * Falls back to an empty Project when the extra is missing; bind looks up each row's page in
     * it by designId.
     */
    lateinit var project: Project

    /**
     * Parallel to useNewVersion: index i of one matches index i of the other.
     */
    lateinit var scheduledPosts: List<ScheduledPost>

    /**
     * Whether each scheduled post is to be switched to the current version of its page.
     */
    lateinit var useNewVersion: BooleanArray

    /**
     * Holds design ids, not post ids, from events that arrived with enabled false. Bind passes
     * membership on as the progress-if-no-cache flag and skips the page ping for these designs.
     */
    val regeneratedPostIds = Collections.newSetFromMap(ConcurrentHashMap<Long, Boolean>())

    /**
     * Called once views exist and again after every toggle, so the label always follows the
     * current flags.
     */
    fun updateSubmitButton() {
        // The label reads "update" once any post is switched, and "done" while none is.
        findViewById<Button>(R.id.bSubmit).setText(
            if (useNewVersion.any { it })
                R.string.update_action
            else
                com.stripe.android.R.string.done
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // project, scheduledPosts and useNewVersion are all set before super.onCreate, so they are
        // ready for any view setup or binding it starts.
        project = intent.extras?.getFromBundle<Project>("argProject", ProjectTypeToken()) ?: Project()

        scheduledPosts = intent.getIntentExtra("item", ScheduledPostListTypeToken()) ?: listOf()

        // A restored array is used as it is, so its length must still match scheduledPosts; a
        // fresh array has one false per post, so three posts give [false, false, false].
        useNewVersion = savedInstanceState?.getBooleanArray("USE_NEW_VERSION")
            ?: BooleanArray(scheduledPosts.size) { false }

        super.onCreate(savedInstanceState)

        // Exactly one post gets the singular title; zero or several get the plural.
        setTitle(
            if (scheduledPosts.size == 1)
                R.string.update_scheduled_post
            else
                R.string.update_scheduled_posts
        )
    }

    /**
     * Only two commands are acted on, and every other event is ignored.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdOnTheFlyJpegIsNowThere" -> {
                // The event's text must equal the project's encodedId, and its delay field is
                // matched against each item's designId; every matching row is rebound.
                if (event.text == project.encodedId) {
                    items.filter { event.delay == it.designId }
                        .forEach {
                            // Only an explicit false counts, so a null enabled does not record the
                            // design.
                            if (event.enabled == false)
                                // Recorded before updateItem so that the rebind already sees it.
                                regeneratedPostIds += it.designId

                            updateItem(it)
                        }
                }
            }

            "cmdEditorCloseAndGo" -> {
                // Closes without calling setResult, unlike the success path in
                // ComparisonResponseHandler.
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saves the toggles so onCreate can restore them after recreation.
        outState.putBooleanArray("USE_NEW_VERSION", useNewVersion)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        updateScheduledPosts.postComparisonList.set(recyclerView)
        updateScheduledPosts.button.leaveAsIs.set(findViewById<Button>(R.id.bSkip))
        updateScheduledPosts.button.update.set(findViewById<Button>(R.id.bSubmit))

        // Starts empty each time the views are created, so earlier records do not carry over to a
        // new view.
        regeneratedPostIds.clear()

        updateSubmitButton()

        findViewById<Button>(R.id.bSkip).setOnClickListener { finish() }

        findViewById<Button>(R.id.bSubmit).setOnClickListener {
            // Posts switched to the current page version get their cached images invalidated once the update succeeds
            val postsToRegenerate = ArrayList<ScheduledPost>()

            // Collects the posts whose flag is set, in list order; with none set the list is empty
            // and the request is still sent.
            scheduledPosts.forEachIndexed { i, post ->
                if (useNewVersion[i])
                    postsToRegenerate += post
            }

            // The handler gets the same list, so it invalidates exactly the images of the posts
            // that were sent.
            submitUpdate(postsToRegenerate, ComparisonResponseHandler(this, postsToRegenerate))
        }
    }

    /** Asks the server to make the images of [posts] again from the current pages of the design. */
    private fun submitUpdate(posts: List<ScheduledPost>, callback: (ApiResponse<Any>) -> Unit) {
        showOrUpdateProgress(R.string.processing)

        // post_ids is flat: every value in each post's ids map is appended, so two posts with two
        // ids each give four entries.
        val joParams = JSONObject()
            .put("post_ids", JSONArray().apply { posts.forEach { post -> post.ids.values.forEach { put(it) } } })
            .put("regenerate_image", "1")

        // callback is passed as completion and receives the ApiResponse.
        FirestarterK<Any>(this, "schedulepost/editpost", joParams.toRequestBody(), completion = callback)
    }

    override fun hasHeader() = true

    /**
     * The single header row is the one that gets view type -2 below.
     */
    override val headerCount get() = 1

    /**
     * View type -2 gets a plain ItemHolder; every other type gets the comparison ViewHolder.
     */
    override fun createViewHolder(vh: Int, parent: View): RecyclerViewHolder<ScheduledPost> =
        if (vh == -2)
            object : ItemHolder(parent) {}
        else
            ViewHolder(parent)

    /**
     * Must agree with createViewHolder on -2, which is paired with the header layout.
     */
    override fun getLayoutRes(viewType: Int) =
        if (viewType == -2)
            R.layout.item_scheduled_post_comparison_header
        else
            R.layout.item_scheduled_post_comparison

    override fun getLayoutRes() = R.layout.activity_project_schedule_comparison

    override val cache get() =
        scheduledPosts

    override val needsRefresh get() = false

    inner class ViewHolder(v: View) : BaseRecyclerHolder(v) {
        val modifiedDesignText = v.findViewById<TextView>(R.id.tvModifiedDesign)
        val modifiedPostText = v.findViewById<TextView>(R.id.tvModifiedPost)
        val designImage = v.findViewById<ImageView>(R.id.ivDesign)
        val postImage = v.findViewById<ImageView>(R.id.ivPost)
        val applyButton = v.findViewById<MaterialButton>(R.id.bApply)

        init {
            updateScheduledPosts.cell.button.apply.set(applyButton)

            applyButton.setOnLongClickListener(
                ComparisonLongClickListener(this@ProjectScheduleComparisonActivity, this)
            )

            setOnItemClickListener(applyButton) {
                // The flag is toggled before the row is rebound, so a second tap undoes the first.
                // The position given is used directly as the useNewVersion index.
                useNewVersion[it] = !useNewVersion[it]
                updateItem(items[it])
                updateSubmitButton()
            }
        }

        /**
         * The project must have a page with the item's designId; with none, iPage is -1 and
         * indexing pages throws.
         */
        override fun bind(position: Int, item: ScheduledPost) {
            val design = project
            val iPage = design.pages.indexOfFirst { it.designId == item.designId }
            val page = design.pages[iPage]
            val thumbnailUrl = page.getThumbnailUrlForSize("/344/")

            // A switched post shows only the page thumbnail, in the post slot, with the page's
            // modification time and an undo icon.
            if (useNewVersion[position]) {
                applyButton.setIconResource(R.drawable.ic_undo_24dp)

                modifiedDesignText.visibility = View.GONE
                designImage.visibility = View.GONE

                // lastMod and modified are in seconds; multiplying by 1000 gives the milliseconds
                // that Date expects.
                modifiedPostText.text = ScheduledPost.dateTimeFormat.format(Date(page.lastMod * 1000))

                // Sizing waits for layout because it uses the list size: each image is half the
                // width plus 8dp wide, so a 1080px-wide list gives 540px plus 8dp.
                onLaidOut(recyclerPosition) {
                    loadImage(thumbnailUrl, postImage, resize = {
                        if (project.isThumbnailCacheDisabled())
                            it.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

                        it.setupPageThumbnail(page, this, recyclerView.width / 2 + 8.dpAsPx, recyclerView.height / 2, recycler?.hostActivity?.let { activity -> getColor(R.color.image_loading_background, activity) }, (this as ProjectScheduleComparisonActivity).regeneratedPostIds.contains(item.designId))
                    }, callback = { succeeded ->
                        (recycler as? ProjectScheduleComparisonActivity)?.let { activity ->
                            if (!succeeded && recyclerPosition == position && item.designId !in activity.regeneratedPostIds)
                                // A failed load pings only if the holder still shows this position
                                // and the design has no recorded regeneration; iPage + 1 is
                                // one-based, so the first page is 1.
                                activity.project.pingAndNotifyForProjectPage(activity, iPage + 1, page)
                        }
                    })
                }
            } else {
                // An unswitched post shows the design and the post side by side, each with its own
                // modification time.
                applyButton.setIconResource(R.drawable.ic_arrow_forward_24dp)

                modifiedDesignText.visibility = View.VISIBLE
                designImage.visibility = View.VISIBLE

                modifiedDesignText.text = ScheduledPost.dateTimeFormat.format(Date(page.lastMod * 1000))
                modifiedPostText.text = ScheduledPost.dateTimeFormat.format(Date(item.modified * 1000))

                onLaidOut(recyclerPosition) {
                    // Shared by both loads below; the Boolean is passed through as
                    // setupPageThumbnail's last argument.
                    val modification: Recycler<ScheduledPost>.(RequestCreator, Boolean) -> Unit = { creator, progressIfNoCache ->
                        creator.setupPageThumbnail(page, this, recyclerView.width / 2 + 8.dpAsPx, recyclerView.height / 2, recycler?.hostActivity?.let { activity -> getColor(R.color.image_loading_background, activity) }, progressIfNoCache)
                    }

                    // The design image shows progress only for designs recorded in
                    // regeneratedPostIds.
                    loadImage(
                        thumbnailUrl,
                        designImage,
                        resize = { b ->
                            modification(b, (this as ProjectScheduleComparisonActivity).regeneratedPostIds.contains(item.designId))
                        },
                        callback = { succeeded ->
                            (recycler as? ProjectScheduleComparisonActivity)?.let { activity ->
                                if (!succeeded && recyclerPosition == position && item.designId !in activity.regeneratedPostIds)
                                    // Same guard as in the switched branch.
                                    activity.project.pingAndNotifyForProjectPage(activity, iPage + 1, page)
                            }
                        }
                    )

                    // Checks the same thumbnailUrl that ComparisonResponseHandler passes to
                    // markMustInvalidate, and always passes true as the progress flag.
                    loadImage(item.thumbnailUrl, postImage, resize = {
                        it.noCacheIfInvalidated(item.thumbnailUrl)
                        modification(it, true)
                    })
                }
            }
        }
    }

    /**
     * Gson needs a TypeToken subclass to carry a generic type at runtime, so getFromBundle can
     * rebuild the Project.
     */
    class ProjectTypeToken : TypeToken<Project>()

    /**
     * The subclass keeps the List element type that getIntentExtra needs to rebuild each
     * ScheduledPost.
     */
    class ScheduledPostListTypeToken : TypeToken<List<ScheduledPost>>()
}
