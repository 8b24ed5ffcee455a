/*
 * Shows the user's Facebook albums in a searchable list. refreshFromNetwork sends a Graph request
 * for me/albums and parses each entry with albumParser. It replaces the albums cache with the
 * result and passes the result to addItems, which hides or shows the search field and filters by
 * its text. Each edit to the search field calls reloadItems. Tapping a row posts a
 * cmdLoadFacebookAlbum event carrying that album, and a cmdLoadFacebookAlbums event triggers
 * refreshItems.
 */
package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.menu.SuggestionAdapter
import app.model.FacebookAlbum
import app.resources.ViewIds
import resources.dpToPxInt
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.getCurrentAccessToken
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.SpacingItemDecoration
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.placeholderAndError
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.view.TextInputEditText
import com.facebook.GraphRequest

class FacebookAlbumPicker : RecyclerScreenFragment<FacebookAlbum>() {
    override val screen = Screen.FACEBOOK_ALBUM_PICKER

    /**
     * Unfiltered result of the last network load, served as cache, while the list may show only a
     * query-filtered subset.
     */
    private val albums = ArrayList<FacebookAlbum>()

    override val hasRefreshButton = true

    override fun isTrackedScreen() = false

    override val cache: List<FacebookAlbum>
        get() = albums

    override fun getLayoutId() = R.layout.fragment_facebook_album_picker

    override fun getLayoutRes(viewType: Int) = R.layout.item_facebook_album

    override val isPageLoading: Boolean
        get() = getCurrentAccessToken() != null && isEmpty()

    override fun createViewHolder(viewType: Int, view: View) = ViewHolder(view)

    override fun addItems(items: Collection<FacebookAlbum>?) {
        // Null counts as size 0, so null or a single album hides the search field and two or more
        // show it.
        view?.findViewById<View>(ViewIds.etSearch)?.visibility = if ((items?.size ?: 0) > 1) View.VISIBLE else View.GONE

        val query = view?.findViewById<TextInputEditText>(ViewIds.etSearch)?.trimmedText()
        super.addItems(when {
            // With query "tri", only albums whose names pass containsQuery are kept, while a null
            // or empty query passes items through unchanged.
            !query.isNullOrEmpty() -> items?.filterTo(ArrayList()) {
                SuggestionAdapter.SuggestionMatcher.containsQuery(it.name, query, false)
            }
            else -> items
        })
    }

    override fun refreshFromNetwork() {
        GraphRequest.newGraphPathRequest(
            getCurrentAccessToken(),
            "me/albums",
            GraphRequest.Callback {
                it.onPageReceived(albumParser) { received, _ ->
                    albums.clear()
                    albums.addAll(received.orEmpty())
                    addItems(received)
                    onRefreshFinished()
                }
            }
        ).apply {
            parameters = Bundle().apply {
                putInt("limit", 5000)
            }
            // Must come after the parameters assignment, since that assignment swaps in a new
            // Bundle and would drop an earlier entry.
            parameters.putString("fields", "name,cover_photo{picture}")
        }.executeAsync()
    }

    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val title: TextView = v.findViewById(R.id.tvTitle)
        val image: ImageView = v.findViewById(R.id.ivImage)

        override fun bind(position: Int, item: FacebookAlbum) {
            title.text = item.name

            // The "me" entry gets its own tag and a person placeholder in place of a cover
            // picture.
            if (item.id == "me") {
                imagePicker.button.facebookTagged.set(itemView)
                // Tagged photos have no cover, so show the person placeholder instead
                loadImage(null, image, resize = {
                    it.placeholderAndError(R.drawable.ic_person_gray_24dp)
                })
            } else {
                imagePicker.button.facebookAlbum.set(itemView, item.name)
                loadImage(item.picture, image)
            }
        }
    }

    override fun onItemClick(position: Int, v: View) {
        // Indexes the displayed list, which may be filtered, so the position picks the album
        // actually tapped rather than one from albums.
        Event("cmdLoadFacebookAlbum", items[position]).post(0L)
    }

    fun onEventMainThread(event: Event) {
        // Any command other than cmdLoadFacebookAlbums is ignored.
        when (event.command) {
            "cmdLoadFacebookAlbums" -> refreshItems()
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        imagePicker.facebookSourceList.set(recyclerView)
        imagePicker.textField.searchFacebook.set(view?.findViewById<View>(ViewIds.etSearch))

        recyclerView.addItemDecoration(SpacingItemDecoration(this, 1.dpToPxInt()))

        (view!!.findViewById(ViewIds.etSearch) as TextInputEditText).clearFocusOnImeAction(null)

        // Runs on every edit so the list reloads for the new query.
        view!!.findViewById<TextInputEditText>(ViewIds.etSearch).addAfterTextChangedListener { _ ->
            reloadItems()
        }
    }

    companion object {
        const val DEFAULT_VIEW_TYPE = 0
    }

}
