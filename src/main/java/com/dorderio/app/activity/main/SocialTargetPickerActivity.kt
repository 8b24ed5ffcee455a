/*
 * Shows the targets of a scheduled post as a list and lets the user toggle which ones are chosen,
 * returning the chosen set as JSON under `TARGETS` when the activity finishes. The rows come from
 * the post's targets, minus the excluded ones and keeping only scheduling networks. The current
 * choice lives in `selectedTargets`, which starts from saved state, then the intent, then an empty
 * set. Events add or update targets, and the list, its headers and row states are kept in step
 * with that set.
 */
package com.dorderio.app.activity.main

import app.billing2.AnalyticsLogger
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import app.model.ScheduledPost
import app.model.SocialAccount as SocialTarget
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.applyColor
import com.dorderio.app.utilities.excludedTargets
import com.dorderio.app.utilities.test.socialAccounts
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.toJson
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.getIntentExtra
import com.dorderio.core.util.putJson
import com.dorderio.core.util.placeholderAndError
import com.dorderio.core.util.getPicasso
import com.dorderio.core.view.TextView

import app.search.CircleTransformation
import app.search.AppUtils.tint
import app.util.ThemeUtils

/**
 * Lets the user pick social targets; the selection is returned as `TARGETS`.
 *
 * Other inputs:
 * @param [item] The [ScheduledPost] whose targets are offered.
 */
class SocialTargetPickerActivity : RecyclerActivity<SocialTarget>() {

    /**
     * Redraws one row from the current selection, so calling updateItem after changing
     * `selectedTargets` is enough to refresh its marker.
     */
    inner class ViewHolder(v: View) : RecyclerActivity<SocialTarget>.BaseRecyclerHolder(v, 0) {
        val selectedImage = v.findViewById<ImageView>(R.id.ivSelected)
        val image = v.findViewById<ImageView>(R.id.ivImage)
        val networkImage = v.findViewById<ImageView>(R.id.ivNetwork)
        val networkText = v.findViewById<android.widget.TextView>(R.id.tvNetwork)
        val nameText = v.findViewById<android.widget.TextView>(R.id.tvName)

        override fun bind(position: Int, item: SocialTarget) {
            val isSelected = item in selectedTargets
            selectedImage.setVisibility(if (isSelected) View.VISIBLE else View.GONE)

            // Networks that can publish or share show the account avatar as a circle with a
            // placeholder. All others show a tinted notification icon and the reminders label.
            if (item.network.canPublish() || item.network.canShare()) {
                loadImage(item.imageUrl, image, resize = {
                    it.fit().centerCrop().transform(CircleTransformation("network"))
                        .placeholderAndError(R.drawable.profile_bike_circle)
                })

                nameText.text = item.name
            } else {
                // Cancels any pending avatar load for this reused image view, so a late download
                // cannot replace the icon set below.
                getPicasso().cancelRequest(image)
                image.setImageDrawable(
                    tint(
                        ThemeUtils.getDrawable(R.drawable.ic_notifications_24dp, this@SocialTargetPickerActivity),
                        ThemeUtils.getColor(R.color.iconInactive, this@SocialTargetPickerActivity)
                    )
                )

                nameText.setText(R.string.reminders)
            }

            val net = item.network
            networkImage.setImageResource(net.iconRes())
            networkImage.background.applyColor(ThemeUtils.getColor(net.colorRes(), this@SocialTargetPickerActivity), 0, true)
            // A Facebook page gets the page label instead of the network name.
            if (net == App.FACEBOOK && item.isPage) networkText.setText(R.string.facebook_page)
            else networkText.text = item.networkName
        }
    }

    /**
     * Rows matching this can never be added to the selection; see onItemClick.
     */
    private val SocialTarget.isLinkedInPageWithShutdown: Boolean
        get() = network == App.LINKEDIN && isPage

    override fun getLayoutRes(): Int = R.layout.activity_social_target_picker

    /**
     * The list comes only from `cache`, so no refresh or loading state is reported.
     */
    override val needsRefresh: Boolean
        get() = false

    override val isLoading: Boolean
        get() = false

    override val isRefreshable: Boolean
        get() = false

    override fun getLayoutRes(viewType: Int) = R.layout.item_social_page_full

    /**
     * Uses an empty set when no post was passed. Excluded targets are removed before the filter,
     * so a target that is excluded, or whose network is not a scheduling target, never appears.
     */
    override val cache: List<SocialTarget>
        get() = (sourceItem?.targets ?: LinkedHashSet())
            .minus(excludedTargets())
            .toList()
            .filter { it.network.isSchedulingTarget() }

    override fun createViewHolder(viewType: Int, v: View) = ViewHolder(v)

    private var sourceItem: ScheduledPost? = null
        @Suppress("unused")
        get() = field
        @Suppress("unused") set

    private val selectedTargets = mutableSetOf<SocialTarget>()

    /**
     * A row counts as selectable only while it is in `selectedTargets`.
     */
    override fun isItemSelectable(position: Int): Boolean = items[position] in selectedTargets

    override fun addAll(list: Collection<SocialTarget>?) {
        // After adding, both headers and the list are shown when there are items and hidden when
        // there are none, then a new layout pass is requested.
        super.addAll(list)
        if (isEmpty()) {
            (findCachedView(R.id.tvSelectedAccounts) as TextView).setVisibility(View.GONE)
            (findCachedView(R.id.tvMoreOptions) as TextView).setVisibility(View.GONE)
            recyclerView.setVisibility(View.GONE)
        } else {
            (findCachedView(R.id.tvSelectedAccounts) as TextView).setVisibility(View.VISIBLE)
            (findCachedView(R.id.tvMoreOptions) as TextView).setVisibility(View.VISIBLE)
            recyclerView.setVisibility(View.VISIBLE)
        }

        recyclerView.requestLayout()
    }

    private var viewCache37 = mutableMapOf<Int, View>()
    /**
     * Same caching as in the register screen: found views are stored, and an id with no view
     * returns null without being stored.
     */
    fun findCachedView(id: Int): View? = viewCache37.getOrPut(id) { findViewById<View>(id) ?: return null }
    /**
     * Tapping a row toggles its selection. The row then stays in the list and is redrawn whether
     * it was selected, deselected or blocked.
     */
    override fun onItemClick(position: Int, v: View) {
        val item = items[position]

        // Selected rows are simply removed, so deselecting is never blocked, not even for a
        // LinkedIn page.
        if (item in selectedTargets) {
            selectedTargets.remove(item)
        } else {
            // A LinkedIn page is not added. The user sees an alert and an analytics event is
            // logged instead.
            if (item.isLinkedInPageWithShutdown) {
                showAlertDialog(alertCompat(R.string.since_march_2019_linkedin_does_not_allow_third_parties_etc, R.string.sorry) {
                    positiveButton(android.R.string.ok) {}

                    AnalyticsLogger.logEventSimple("LinkedIn company page blocked", true, true)
                })
            } else {
                selectedTargets.add(item)
            }
        }

        // The row is redrawn in place so that its selected state is shown.
        updateItem(item) { it == item }
    }

    /**
     * Every call to finish reports RESULT_OK with whatever is selected at that moment, which may
     * be an empty set.
     */
    override fun finish() {
        val intent = Intent().apply {
            putExtra("TARGETS", selectedTargets.toJson<Set<SocialTarget>>())
        }

        // The result is set before super.finish so that it goes back with the closing activity.
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards every result, whatever its request code, as an event: the result code goes in
        // the payload and the intent, which may be null, in the extra.
        Event("cmdSchedulerOnActivityResult", requestCode = requestCode, payload = resultCode, extra = data).post(0L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        sourceItem = intent.extras?.getFromBundle("item")

        // Saved state wins over the intent. For example, if the intent passed {A, B} and the user
        // deselected B before a rotation, the saved set {A} is used instead.
        selectedTargets += savedInstanceState?.getFromBundle<Set<SocialTarget>>("TARGETS") ?: intent.getIntentExtra<Collection<SocialTarget>>("TARGETS") ?: setOf()

        super.onCreate(savedInstanceState)

        setTitle(R.string.social_accounts)

        // The network picker screen is added only on first creation. After recreation the
        // selection comes from the saved bundle instead.
        if (savedInstanceState == null)
            showScreen(Screen.NETWORK_PICKER, R.id.container)
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdSocialTargetsAddedOrUpdated" -> {
                // Casts are unchecked, so this event must carry lists of targets in both payload
                // and extra.
                val addedTargets = event.payload as List<SocialTarget>
                val updatedTargets = event.extra as List<SocialTarget>

                // Both added and updated targets become selected, and each updated target's row is
                // redrawn to show that.
                selectedTargets += addedTargets
                selectedTargets += updatedTargets
                updatedTargets.forEach {
                    val target = it
                    updateItem(target) { it == target }
                }

                if (isEmpty() && addedTargets.isNotEmpty()) {
                    (findCachedView(R.id.tvSelectedAccounts) as TextView).setVisibility(View.VISIBLE)
                    (findCachedView(R.id.tvMoreOptions) as TextView).setVisibility(View.VISIBLE)
                    recyclerView.setVisibility(View.VISIBLE)
                }

                // addAll sets the header and list visibility again from the new contents.
                addAll(addedTargets)

                recyclerView.requestLayout()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written after the base state under the same key that onCreate reads first on recreation.
        outState.putJson("TARGETS", selectedTargets)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)

        // Hands the list view to the social-accounts holder once the base state has been restored.
        socialAccounts.socialAccountList.set(recyclerView)
    }

}
