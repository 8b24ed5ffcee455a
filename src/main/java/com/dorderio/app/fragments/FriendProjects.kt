/*
 * Shows another user's profile header above that user's project list and lets the viewer follow,
 * request to follow, or unfollow them. Profile data arrives from the "profile/loadmore/" request
 * and is stored in Cache.users under the user id. It then flows through setProfileDetails, which
 * fills the header via populateProfileInfo, derives followStatus and relabels the action button.
 * On resume a cached response is applied first, so the header can appear before any network reply.
 * Follow and unfollow replies pass the result of updateFollowStatus back into setProfileDetails,
 * and the shown user id is published in Dorderio.defaultString from loadData2 until onStop clears
 * it.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.callbacks.ScreenEventHandler
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.updateFollowStatus
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.loadCountry
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.showLoginPrompt
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.intoWithProgress
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.loadResourceHighPriority
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showFragmentToast
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextView
import okhttp3.FormBody
import org.json.JSONObject
import app.search.CircleTransformation
import util.argFollowStatus
import util.argUserId
import helpers.isAttached
import com.dorderio.core.util.Logger2

class FriendProjects : UserProjects(), ScreenEventHandler {

    override val screen = Screen.FRIEND_PROJECTS
    /**
     * An empty string means the id has not been read yet; after the first call the argument value
     * is reused, and the !! throws if the argument is absent.
     */
    private var cachedUserId = ""
    override fun getUserId(): String =
        run {
            if (cachedUserId.isEmpty())
                cachedUserId = argUserId()!!
            return cachedUserId
        }

    // 1 = not following, 2 = follow request pending, 3 = following
    private var followStatus = -1
    /**
     * Holds the "profile" object of the last non-null response; while it is null
     * populateProfileInfo does nothing.
     */
    private var profileDetails: JSONObject? = null


    /**
     * The header views are looked up through view on every call, so before the view exists or
     * after it is gone the text and image writes are skipped.
     */
    fun populateProfileInfo() {
        profileDetails?.let { profileDetails ->
            val name = profileDetails.optString("username")
            val description = profileDetails.optString("about")

            val countryCode = profileDetails.optString("country_id")
            val userImage = profileDetails.optString("profile_picture")

            profileNameView?.text = name
            profileDescriptionView?.text = description

            // The country line and the login prompt are handled only while the new-profile flag is
            // off.
            if (!com.dorderio.app.utilities.isNewProfileEnabled) {
                // The raw country code is shown at once and replaced by the country name when
                // loadCountry calls back.
                titleView?.text = countryCode
                activity?.loadCountry(countryCode) { countryName ->
                    titleView?.text = countryName.name
                }

                // On the viewer's own profile with no Cache.screenNameParts, a login prompt is
                // shown and its callback finishes the hosting activity.
                if (Cache.screenNameParts == null && getUserId() == com.dorderio.app.utilities.userId) {
                    activity?.showLoginPrompt { activity ->
                        this@FriendProjects.activity?.run {
                            finish()
                        }
                    }
                }
            }

            // A blank or whitespace-only picture path falls back to the bundled bike drawable;
            // either request is cropped to a circle by CircleTransformation built with the user
            // id.
            val avatarRequest = (if (userImage.trim().isNotEmpty())
                loadPath(userImage)
            else
                loadResourceHighPriority(R.drawable.profile_bike))
                    .placeholder(R.drawable.profile_bike_circle)
                    .transform(CircleTransformation(getUserId()))

            profilePictureView?.let { profilePicture ->
                avatarRequest.intoWithProgress(profilePicture, profilePicture, profilePicture) { _, _ -> }
            }
        }
    }

    /**
     * Applies a full profile response: header text, follow state and button label, in that order.
     */
    fun setProfileDetails(profileResponse: JSONObject?) {


        if (profileResponse == null)
            return // Keep what we have.

        // getJSONObject throws if "profile" is missing; the network path checks has("profile")
        // before calling.
        profileDetails = profileResponse.getJSONObject("profile")

        populateProfileInfo()

        // Worked mapping: "follow" = "1" gives 3 (following), "0" gives 2 (pending), a missing key
        // or any other value gives 1. This overwrites the value read from the arguments in
        // onCreate.
        followStatus = when {
            profileResponse.has("follow") && profileResponse.getString("follow") == "1" -> 3
            profileResponse.has("follow") && profileResponse.getString("follow") == "0" -> 2
            else -> 1
        }
        updateProfileActionButton()
    }

    /**
     * Clears the user id that loadData2 published, so it only holds while this screen is started.
     */
    override fun onStop() {
        super.onStop()
        Logger2.v("stopping - erasing profile info")
        Dorderio.defaultString = ""
    }

    /**
     * Each of these getters runs findViewById on every access and returns null when there is no
     * view.
     */
    val profilePictureView: ImageView?
        get() = view?.findViewById(R.id.ivProfilePicture)

    val profileDescriptionView: TextView?
        get() = view?.findViewById(R.id.tvProfileDescription)

    val profileNameView: TextView?
        get() = view?.findViewById(R.id.tvProfileName)

    override fun getTitleView(): TextView? =
        view?.findViewById(R.id.tvProfileCountry)

    override fun getLayoutId() = R.layout.fragment_list_and_profile
    override val emptyTextResId: Int
        get() = super<UserProjects>.emptyTextResId


    override val projectScreen: Screen
        get() = screen

    override fun getScreen2(): ScreenFragment =
        this

    /**
     * Wires the follow button and publishes the shown user id once the base class has loaded its
     * data.
     */
    override fun loadData2(args: Bundle?) {
        super.loadData2(args)

        setupProfileAction()
        Dorderio.defaultString = getUserId()

        Logger2.v("setting main activity profile user id: " + getUserId())
    }

    /**
     * Seeds followStatus from the arguments so the button can be labelled before any profile
     * response arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        followStatus = argFollowStatus()
    }


    /**
     * A profile-changed event refreshes the header only while resumed and only when the shown user
     * is the logged-in user.
     */
    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        if (isResumed && getUserId() == com.dorderio.app.utilities.userId) {
            when (event.command) {
                "cmdNotifyProfileChanged" -> populateProfileInfo()
            }
        }
    }

    /**
     * The cached response, if any, is applied before super.onResume; without one the button is
     * labelled from the current followStatus. Both paths reach updateProfileActionButton, which
     * needs the view to exist.
     */
    override fun onResume() {
        val profileResponse = Cache.users[getUserId()]
        if (profileResponse != null)
            setProfileDetails(profileResponse)
        else
            updateProfileActionButton()
        super.onResume()

        if (isResumed && getUserId() == com.dorderio.app.utilities.userId) {
            populateProfileInfo()
        }
    }

    override fun onPageLoadRequested(refresh: Boolean) {
        // One request brings the profile with its follow state (kept in Cache.users, which the
        // follow actions update) and the user's public designs.
        val dataKey = this.dataKey
        // dataKey is read before the request so the reply is inserted under the key current when
        // it was sent.
        FirestarterK<JSONObject>(activity, "profile/loadmore/", paginationParams(refresh).add("id", getUserId()).build()) { response ->
            if (isAttached) {
                val data = response.json
                if (data != null && data.has("profile")) {
                    // The whole response is cached; the designs come from content.lstscbook, and
                    // null is passed to insertProjects when that path is missing.
                    Cache.users[getUserId()] = data
                    setProfileDetails(data)
                    insertProjects(refresh, dataKey, data.optJSONObject("content")?.optJSONArray("lstscbook"))
                } else
                    showErrorToast()
                onRefreshFinished()
            }
        }
    }

    /**
     * The action depends on followStatus: 3 unfollows at once, 2 asks for confirmation before
     * revoking through the same unfollow call, and 1 sends a follow request.
     */
    fun setupProfileAction() {
        view?.findViewById<Button>(R.id.bProfileAction)?.setOnClickListener {

            if (isOfflineMode() && !showOnlineCheckToast(activity)) {
                when (followStatus) {
                    3 -> unfollowThisUser()
                    2 -> {
                        alertCompat(
                            R.string.you_have_requested_to_follow_this_user_revoke_request_q,
                            R.string.revoke_follow_request_q
                        ) {
                            positiveButton(R.string.yes) {
                                unfollowThisUser()
                            }

                            negativeButton(R.string.no) {

                            }
                        }.showAlertDialog()
                    }
                    1 -> {
                        showProgress(View.VISIBLE)

                        val params = FormBody.Builder().add("id", getUserId()).build()


                        // The progress indicator is hidden before the attachment check, so it is
                        // cleared even when the rest of the reply is ignored.
                        FirestarterK<JSONObject>(activity, "friends/add", params) { response ->
                            showProgress(View.GONE)

                            if (isAttached) {
                                val data = response.json
                                if (data != null && data.has("success") && data.getBoolean("success")) {
                                    // With success true, a "status" of false means the follow
                                    // awaits approval (2); a true or missing "status" means
                                    // following (3). A true "unable" shows the server's own
                                    // message instead.
                                    if (data.has("status") && !data.getBoolean("status")) {
                                        followStatus = 2
                                        showFragmentToastRes(R.string.follow_request_sent)
                                    } else {
                                        followStatus = 3
                                        showFragmentToastRes(R.string.finished)
                                    }
                                    // Feeding the result back through setProfileDetails refreshes
                                    // the header and relabels the button from the new "follow"
                                    // value.
                                    setProfileDetails(updateFollowStatus(followStatus, getUserId(), false))
                                } else if (data != null && data.has("unable") && data.getBoolean("unable")) {
                                    showFragmentToast(data.getString("message"))
                                } else {
                                    showErrorToast()
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Used both to unfollow and to revoke a pending request; a successful reply sets the state to
     * 1 (not following).
     */
    fun unfollowThisUser() {
        showProgress(View.VISIBLE)

        val params = FormBody.Builder().add("id", getUserId()).build()

        FirestarterK<JSONObject>(activity, "friends/remove/", params) { response ->
            showProgress(View.GONE)

            if (isAttached) {
                val data = response.json
                if (data != null && data.getBoolean("success")) {

                    followStatus = 1
                    showFragmentToastRes(R.string.finished)
                    setProfileDetails(updateFollowStatus(followStatus, getUserId(), false))

                } else
                    showErrorToast()
            }
        }
    }

    /**
     * Labels the button from followStatus; 3 gives unfollow, 2 gives requested, and the initial -1
     * or 1 gives follow. The !! throws if called with no view.
     */
    fun updateProfileActionButton() {
        (view!!.findViewById(R.id.bProfileAction) as Button).setText(
            when (followStatus) {
                3 -> R.string.unfollow
                2 -> R.string.requested
                else -> R.string.follow
            }
        )
    }


    companion object
}
