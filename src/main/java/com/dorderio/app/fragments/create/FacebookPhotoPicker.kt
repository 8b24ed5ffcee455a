/*
 * Lets the user browse a Facebook album and pick its photos. The fragment switches between three
 * states: a login button, a child album-picker screen, and a paged photo list. authenticate asks
 * for read permissions through the shared callbackManager. Once they are granted, it either
 * reloads the chosen album or posts an event that loads the album list. Choosing an album arrives
 * as the "cmdLoadFacebookAlbum" event, which sets selectedAlbum so that onPageLoadRequested
 * fetches that album's photos page by page. selectedAlbum survives recreation as JSON in the saved
 * state.
 */
package com.dorderio.app.fragments.create

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentContainerView
import app.util.ThemeUtils.formatString
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import app.model.FacebookAlbum
import com.dorderio.app.model.Media
import com.dorderio.app.model.pagination
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.getCurrentAccessToken
import com.dorderio.app.utilities.handleActivityResult
import com.dorderio.app.utilities.hasPermissions
import com.dorderio.app.utilities.performWithFbReadPermissionsFromFragment
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.app.utilities.unregisterLoginCallback
import com.dorderio.certificates.R
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.toJsonString
import com.dorderio.core.view.Button
import com.facebook.CallbackManager
import com.facebook.GraphRequest
import com.facebook.GraphResponse

class FacebookPhotoPicker : MediaPicker() {
    override val screen = Screen.FACEBOOK_PHOTO_PICKER

    /**
     * Login results reach this manager only through onActivityResult, and it is unregistered in
     * onDestroy, so the same instance must serve every permission request.
     */
    private val callbackManager = CallbackManager.Factory.create()

    private var selectedAlbum: FacebookAlbum? = null

    /**
     * fromOnCreate suppresses the permission toast when the check runs automatically at startup
     * rather than from a button tap.
     */
    fun authenticate(fromOnCreate: Boolean) {
        val permissions = setOf("public_profile", "user_photos")

        performWithFbReadPermissionsFromFragment(callbackManager, permissions) {
            if (hasPermissions(permissions, it)) {
                view?.findViewById<Button>(R.id.bLogin)?.visibility = View.GONE
                // The album container shows only while no album is chosen; otherwise the photo
                // list takes its place.
                view?.findViewById<FragmentContainerView>(R.id.albumPickerContainer)?.visibility = if (selectedAlbum == null) View.VISIBLE else View.GONE

                if (selectedAlbum != null)
                    refreshFromNetwork()
                else
                    Event("cmdLoadFacebookAlbums").post(0L)
            } else {
                showLogin()
                if (!fromOnCreate)
                    showFragmentToastRes(R.string.please_accept_all_the_requested_permissions_to_continue)
            }
        }
    }

    /**
     * Clearing selectedAlbum makes isPageLoading false and turns onPageLoadRequested into a no-op
     * that just finishes the refresh.
     */
    private fun showLogin() {
        selectedAlbum = null
        view?.findViewById<Button>(R.id.bLogin)?.visibility = View.VISIBLE
        view?.findViewById<FragmentContainerView>(R.id.albumPickerContainer)?.visibility = View.GONE
        refresh()
    }

    override fun handleBackPressed(): Boolean {
        if (super.handleBackPressed()) return true

        // Handles back only when signed in and viewing an album's photos; from the album list or
        // the login screen, false lets the caller handle back.
        if (isAdded && view?.findViewById<Button>(R.id.bLogin)?.visibility != View.VISIBLE) {
            val albumPickerContainer = view?.findViewById<FragmentContainerView>(R.id.albumPickerContainer)
            // Going back from an album's photos shows the album picker again
            if (albumPickerContainer?.visibility != View.VISIBLE) {
                albumPickerContainer?.visibility = View.VISIBLE
                selectedAlbum = null
                refresh()
                return true
            }
        }

        return false
    }

    override fun onDestroy() {
        unregisterLoginCallback(callbackManager)
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.fragment_facebook_photo_picker

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)

        imagePicker.imageList.facebook.set(recyclerView)
        imagePicker.button.signInToFacebook.set(view?.findViewById<Button>(R.id.bLogin))

        // After recreation the stored album is restored and the album picker stays hidden. On
        // first creation the album picker is added as a child screen instead.
        if (savedInstanceState != null) {
            selectedAlbum = savedInstanceState.getFromBundle("item")

            if (selectedAlbum != null)
                view?.findViewById<FragmentContainerView>(R.id.albumPickerContainer)?.visibility = View.GONE
        } else showChildScreen(Screen.FACEBOOK_ALBUM_PICKER.create(), R.id.albumPickerContainer, null, false, true)

        requireView().findViewById<Button>(R.id.bLogin).setOnClickListener { authenticate(false) }

        // Only on first creation does a stored access token trigger a silent permission check.
        // Without a token, the login button is shown.
        if (savedInstanceState == null) {
            getCurrentAccessToken()?.let {
                authenticate(true)
            } ?: showLogin()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        selectedAlbum?.let {
            outState.putString("item", it.toJsonString())
        }
    }

    /**
     * With an album whose id is "42", this yields the base name followed by "42". With no album,
     * the base name is unchanged.
     */
    override val screenName2: String
        get() = super.screenName2 + (selectedAlbum?.id ?: "")

    // The login button, only while it is shown
    private val authenticatedView: View?
        get() = view?.findViewById<View?>(R.id.bLogin)?.let { if (it.visibility == View.VISIBLE) it else null }

    /**
     * No empty-state view is shown while the album picker covers the screen.
     */
    override fun isEmptyViewEnabled(): Boolean = super.isEmptyViewEnabled() && view?.findViewById<FragmentContainerView>(R.id.albumPickerContainer)?.visibility != View.VISIBLE

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        // "cmdPickerOnActivityResult" relays an activity result with the event number as
        // requestCode and the payload as resultCode.
        when (event.key) {
            "cmdShowFacebookSignIn" -> showLogin()
            "cmdLoadFacebookAlbum" -> {
                selectedAlbum = event.payload as FacebookAlbum
                view?.findViewById<FragmentContainerView>(R.id.albumPickerContainer)?.visibility = View.GONE
                refreshFromNetwork()
            }
            "cmdPickerOnActivityResult" ->
                onActivityResult(event.number, event.payload as Int, event.data as? Intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleActivityResult(callbackManager, requestCode, resultCode, data)
    }

    /**
     * The sign-in prompt shows only while the login button is visible.
     */
    override val footerText: String
        get() = if (authenticatedView != null) formatString(R.string.sign_in_to_s_to_use_your_photos, App.FACEBOOK.displayName) else ""

    /**
     * Counts as loading while an album is chosen and no photos have arrived yet.
     */
    override val isPageLoading: Boolean
        get() = selectedAlbum != null && isEmpty()

    /**
     * A refresh ignores any stored next-page request and starts from the album's first page.
     * Otherwise the stored request is reused; when none is stored, a first-page request is built.
     */
    override fun onPageLoadRequested(refresh: Boolean) {
        val albumId = selectedAlbum?.id
        if (albumId != null && isAdded) {

            val request = if (refresh) null else pagination.nextRequest as? GraphRequest
            (request ?: GraphRequest.newGraphPathRequest(getCurrentAccessToken(), "$albumId/photos", null)).apply {

                callback = GraphRequest.Callback { response ->
                    val data = response.jsonObject?.optJSONArray("data")
                    // When "data" is missing the range is empty, so the non-null assertion is
                    // never reached. Three JSON entries give three Media items, less any already
                    // listed.
                    val photos = (0 until (data?.length() ?: 0)).map { data!!.getJSONObject(it) }
                        .map(Media.Companion::photoFromFacebookMedia)
                        .filterNot { it in this@FacebookPhotoPicker.items }
                    // The next-page request from the paging info is kept for the following call.
                    pagination.nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT)
                    if (refresh) setItems(photos) else addAll(photos)
                    onRefreshFinished()
                }

                // Limits the Graph response to the fields Media.photoFromFacebookMedia reads.
                parameters.putString("fields", "images,created_time,name")

                executeAsync()
            }
        } else
            onRefreshFinished()
    }

    /**
     * Zero hides the empty text while the login button is on screen.
     */
    override val emptyTextResId: Int
        get() = if (authenticatedView != null) 0 else super.emptyTextResId
}
