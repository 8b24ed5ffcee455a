/*
 * Shows the signed-in user's recent Instagram photos inside a media picker and pages through them.
 * The login button is wired to start OAuth, and once an account is loaded the button is hidden and
 * a first page is requested. onPageLoadRequested reads the stored user JSON from preferences and
 * fetches either the first page or the saved next-page URL through FirestarterK. It turns each
 * returned post into a Media item with a JSON size table, then replaces or appends to the list and
 * saves the pagination cursor. Whether the login button is visible also stands for the signed-out
 * state, which footerText and emptyTextResId read, and view lookups go through a map that is
 * cleared when the view is destroyed.
 */
package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.pagination
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.Authenticator
import com.dorderio.app.utilities.addAllFromJsonArray
import com.dorderio.app.utilities.getPreferences
import com.dorderio.app.utilities.showEmptyList
import com.dorderio.app.utilities.showLoadError
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.showToastRes
import com.dorderio.core.view.Button
import app.model.SocialAccount
import ui.isActive
import ui.findToolbarActivity
import com.dorderio.core.util.Logger2
import com.dorderio.core.util.logError
import app.billing2.User
import org.json.JSONObject
import app.resources.ViewIds
import app.util.ThemeUtils

class InstagramPhotoPicker : com.dorderio.app.fragments.create.MediaPicker(), Authenticator {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    override val screen = Screen.INSTAGRAM_PHOTO_PICKER

    /**
     * Returns early when showOnlineCheckToast reports true; otherwise only INSTAGRAM, PINTEREST
     * and LINKEDIN start the OAuth flow, and any other app gets an unsupported-operation toast.
     */
    fun App.connectSocialApp(force: Boolean, isRentry: Boolean) {
        if (findToolbarActivity().showOnlineCheckToast()) {
            return
        }
        if (this == App.INSTAGRAM || this == App.PINTEREST || this == App.LINKEDIN) {
            startOAuthFlow(this, force)
        } else {
            findToolbarActivity()?.showToastRes(R.string.unsupported_operation)
            return
        }
    }


    override fun loadData(args: Bundle?) {
        super.loadData(args)
        imagePicker.imageList.instagram.set(recyclerView)
        // The layout must contain the login button, because the non-null assertion on the next
        // line throws if the lookup returns null.
        imagePicker.button.signInToInstagram.set((findViewCached(ViewIds.bLogin) as Button?))
        (findViewCached(ViewIds.bLogin) as Button?)!!.setOnClickListener {

            App.INSTAGRAM.connectSocialApp(false, false)
        }
    }

    /**
     * The account list itself is not read: any loaded account hides the login prompt and forces a
     * refresh from the first page, and addAccount funnels single accounts here.
     */
    override fun onAccountsLoaded(accounts: List<SocialAccount>) {
        (findViewCached(ViewIds.bLogin) as Button?)?.visibility = View.GONE
        showProgress(View.GONE)

        setLoading(true)
        onPageLoadRequested(true)
    }

    override fun onEventMainThread(event: Event) {
        super<MediaPicker>.onEventMainThread(event)

        // OAuth events are handled after the parent has processed the same event.
        handleOAuthEvent(event)
    }

    override fun onPageLoadRequested(refresh: Boolean) {
        // Skips the request entirely when the fragment is no longer active, so no load is started
        // for a detached screen.
        if (!isActive) return

        val user = try {
            // A stored value of "{}" counts as no user, and a parse failure is logged and also
            // treated as signed out, which leads to the login branch below.
            getPreferences().getString("prefsKeyInstagramUser", null)?.takeIf { it != "{}" }?.fromJsonSafely<User>()
        } catch (e: Throwable) {
            e.logError()
            null
        }

        // A refresh discards the saved cursor so the request starts again from the first page.
        val cursor = if (refresh) null else pagination.cursor

        if (user?.accessToken != null) {
            // With no cursor, the relative path with count=30 is joined to the API base in env; a
            // cursor is the full next_url from the previous response, so env is left empty and it
            // is used as is.
            FirestarterK<Any?>(
                activity,
                cursor ?: "users/self/media/recent/?count=30&access_token=${user.accessToken}",
                env = if (cursor == null) "https://api.instagram.com/v1/" else "",
                setupCache = true,
                handleErrors = true,
                completion = { response ->
                    val body = response.json
                    val items = body?.optJSONArray("data")

                    if (isActive) {
                        // The token-expiry check comes before the status-code check, so an expired
                        // token only shows the login button, while other errors at status 300 or
                        // above also show a load error.
                        val errorType = body?.optJSONObject("meta")?.optString("error_type")
                        if (errorType == "OAuthAccessTokenException") {
                            Logger2.info("Instagram token expired: $body")
                            addItems(emptyList())
                            (findViewCached(ViewIds.bLogin) as Button?)?.visibility = View.VISIBLE
                        } else if (response.statusCode >= 300) {
                            Logger2.warning("Instagram photos error: $body")
                            addItems(emptyList())
                            (findViewCached(ViewIds.bLogin) as Button?)?.visibility = View.VISIBLE
                            activity?.showLoadError()
                        } else {
                            // A missing data array clears the list, whereas an empty array leaves
                            // the current items and only ends paging.
                            if (items == null) {
                                addItems(emptyList())
                            } else if (items.length() > 0) {
                                val mediaType = Media.typeInstagram
                                val list = mutableListOf<Media>()
                                list.addAllFromJsonArray(items) {
                                    val thumbnailSize = it.getJSONObject("images").getJSONObject("thumbnail")
                                    val standardSize = it.getJSONObject("images").getJSONObject("standard_resolution")

                                    Media(type = mediaType).also { item ->
                                        item.url        = standardSize.getString("url")
                                        item.thumbUrl   = thumbnailSize.getString("url")
                                        item.mediaId = it.getString("id")
                                        item.size       = Size(standardSize.getInt("width"), standardSize.getInt("height"))
                                        Logger2.verbose("Media url: " + item.url)
                                        Logger2.verbose("Media thumbUrl: " + item.thumbUrl)
                                        // Sizes are keyed small from the thumbnail and mobile,
                                        // tab, web and big from the standard resolution, each
                                        // holding url, width and height, and are stored on the
                                        // item as a JSON string.
                                        val sizes = JSONObject()
                                        val small = JSONObject().apply {
                                            put("url", thumbnailSize.getString("url"))
                                            put("width", thumbnailSize.getInt("width"))
                                            put("height", thumbnailSize.getInt("height"))
                                        }

                                        sizes.put("small", small)

                                        val axtraLarge = JSONObject().apply {
                                            put("url", standardSize.getString("url"))
                                            put("width", standardSize.getInt("width"))
                                            put("height", standardSize.getInt("height"))
                                        }

                                        // Every larger size points at its own copy of the standard resolution
                                        sizes.put("mobile", JSONObject(axtraLarge.toString()))
                                        sizes.put("tab", JSONObject(axtraLarge.toString()))
                                        sizes.put("web", JSONObject(axtraLarge.toString()))
                                        sizes.put("big", JSONObject(axtraLarge.toString()))
                                        item.epochDate = it.optLong("created_time")
                                        item.platformPhotoSizes = sizes.toString()
                                        item.progress = 1f
                                    }
                                }

                                // When appending, skip photos that are already in the picker
                                if (!refresh) list.removeAll { it in this@InstagramPhotoPicker.items }

                                // A refresh replaces the whole list through addItems, while a
                                // later page is appended through addAll.
                                if (refresh)
                                    addItems(list)
                                else
                                    addAll(list)
                                val paging = body?.optJSONObject("pagination")

                                // An absent next_url becomes null, which sets morePages to false
                                // and stops further page requests.
                                pagination.cursor = paging?.optStringOrDefault("next_url", null)
                                pagination.morePages = pagination.cursor != null
                            } else {
                                pagination.cursor = null
                                pagination.morePages = false
                            }
                        }
                    }

                    onLoadFinished()
                }
            )
        } else {
            // Without an access token, the load is finished at once and the login button is shown
            // instead.
            onLoadFinished()
            (findViewCached(ViewIds.bLogin) as Button?)?.visibility = View.VISIBLE
        }
    }

    /**
     * The sign-in prompt appears only while the login button is visible, that is, when no usable
     * token was found or the token expired.
     */
    override val footerText: String get() = if ((findViewCached(ViewIds.bLogin) as Button?)?.visibility == View.VISIBLE) {
        ThemeUtils.formatString(R.string.sign_in_to_s_to_use_your_photos, App.INSTAGRAM.displayName)
    } else
        ""

    override fun startOAuth(app: App, force: Boolean) {
        startOAuthFlow(app, force)
    }

    /**
     * Returns 0 instead of the parent's empty-text resource while the login button is visible.
     */
    override val emptyTextResId: Int get() {
        return if ((findViewCached(ViewIds.bLogin) as Button?)?.visibility == View.VISIBLE)
            0
        else super.emptyTextResId
    }

    override fun getLayoutId() = R.layout.fragment_instagram_photo_picker

    /**
     * Keyed by view id, and filled lazily by findViewCached.
     */
    private var views = LinkedHashMap<Int, View>()

    // Looks views up by id once and keeps them until the cache is cleared
    override fun findViewCached(id: Int): View? {
        var cached = views[id]
        if (cached == null) {
            // Nothing is cached when there is no view or the id is missing, so a later call looks
            // the id up again.
            cached = view?.findViewById<View>(id) ?: return null
            views[id] = cached
        }
        return cached
    }

    override fun toolbarActivity(): ToolbarActivity? = findToolbarActivity()

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the map is emptied and lookups
        // resolve against the next view.
        clearCache()
    }

    override fun setLoadingVisibility(visibility: Int) {
        showProgress(visibility)
    }

    override fun addAccount(account: SocialAccount) {
        onAccountsLoaded(listOf(account))
    }

    override fun clearCache() {
        views.clear()
    }
}
