/*
 * A bottom-sheet dialog that lists the boards of one account from the Pinterest v1 API and lets
 * the user search them, create a new board, or pick one. Each loaded page is stored in
 * Cache.pinterestBoards under dataKey, which is built from the screen name, the account id and any
 * search query. Every request captures the key it was made for, and its response fills the cache
 * for that key. The response only changes the visible list if that key is still current. The
 * target account must be set in onCreate before any key or request is built.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dorderio.app.fragments.PaginatedRecyclerDialogFragment
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.getPagination
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.SocialNetworkAuthenticator
import com.dorderio.app.utilities.mapTo
import com.dorderio.app.utilities.showRequestError
import com.dorderio.app.utilities.test.boardPicker
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.showFragmentToast
import com.dorderio.core.util.showTooltipRes
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.dialog_board_picker.*
import com.dorderio.core.util.logError
import app.menu.SuggestionAdapter
import app.model.ScheduledPost as Pinterest
import app.model.SocialAccount
import okhttp3.FormBody
import org.json.JSONObject
import app.util.ThemeUtils.getString
import java.net.HttpURLConnection
import java.net.URLEncoder

/**
 * Items with view type -1 are left to the base class for both layout and holder. Every other type
 * is shown as a board row.
 */
class BoardPicker : PaginatedRecyclerDialogFragment<Pinterest.Board>() {
    override val screenName = "Board Picker"
    override val dialogType = DialogScreenFragment.Type.SHEET

    /**
     * This is read by every key, URL and unauthorized handler, so touching it before onCreate
     * throws because it is lateinit.
     */
    private lateinit var target: SocialAccount

    override val layoutRes get() = R.layout.dialog_board_picker

    /**
     * This falls back to an empty list when nothing has been loaded yet for the current key.
     */
    override val cache
        get() = Cache.pinterestBoards[dataKey] ?: listOf()
    /**
     * An empty value means the unfiltered board list. It only changes once the debounced search
     * text settles.
     */
    private var searchQuery = ""

    /** Cache key of the unfiltered board list of the target account. */
    val baseDataKey: String
        get() = "${screenName}_${target.accountId}"

    /**
     * With account id "a1" and query "art", this gives "Board Picker_a1_art". createBoard reads
     * the query back as the third part of a key split on '_'.
     */
    override val dataKey: String
        get() = if (searchQuery.isNotEmpty()) "${baseDataKey}_$searchQuery" else baseDataKey

    override fun addAll(items: Collection<Pinterest.Board>?) {
        super.addAll(items)
        // The search field is hidden while the unfiltered cache is missing or empty, so it appears
        // only once the account has at least one board cached.
        flSearch?.visibility = if (Cache.pinterestBoards[baseDataKey].isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        boardPicker.boardList.set(recyclerView)
        boardPicker.textField.search.set(etSearch)
        boardPicker.textField.createNewBoard.set(etName)
        boardPicker.button.confirm.set(bCreateBoard)

        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        etSearch.addAfterTextChangedListener { s ->
            val query = s.toString().trim()

            // Each text change schedules its own check 500 ms later. Only the check whose query
            // still equals the field's text refreshes the list, so typing "art" quickly triggers a
            // single refresh.
            runDelayed(500L) {
                if (etSearch.trimmedText() == query) {
                    searchQuery = query
                    refreshItems()
                }
            }
        }
        etSearch.clearFocusOnImeAction(null)

        // The keyboard action on the name field goes through the same path as tapping the create
        // button.
        etName.onImeAction {
            bCreateBoard?.callOnClick()
        }

        bCreateBoard.setOnClickListener {
            createBoard(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callers pass the account as the string argument ("text", FragmentUtils.putStringArgument).
        // Without it, an account with empty id and token is used, so requests still build but carry an empty token.
        target = arguments?.getFromBundle("text", object : TypeToken<SocialAccount>() {}) ?: SocialAccount(App.THIS, "", "", null, "", null, 0L, false, 8 or 32 or 128 or 256)
    }

    override fun createViewHolder(viewType: Int, view: View): RecyclerViewHolder<Pinterest.Board> =
        if (viewType == -1)
            super.createViewHolder(viewType, view)
        else
            BoardViewHolder(view)

    inner class BoardViewHolder(v: View) : BaseRecyclerViewHolder(v, 0) {
        private val nameView = v.findViewById<TextView>(R.id.tvName)

        override fun bind(position: Int, item: Pinterest.Board) {
            nameView.text = item.name
        }
    }

    /**
     * When refresh is true, the cursor is dropped and loading starts again from the first page. An
     * example URL is "me/boards/?access_token=T&cursor=C".
     */
    override fun onPageCheckRequested(refresh: Boolean) {
        // This is a snapshot of the key at request time. If the query changes before the response
        // arrives, the data is still cached under this old key but kept out of the visible list.
        val dataKey = dataKey
        val pagination = getPagination()
        val cursor = pagination.cursor
        val cursorParam = if (!refresh && cursor != null) "&cursor=$cursor" else ""

        val url = StringBuilder().run {
            if (searchQuery.isNotEmpty()) {
                append("me/search/boards/")
                append("?access_token=${target.token}")
                append(cursorParam)
                append("&query=")
                append(URLEncoder.encode(searchQuery, "UTF-8"))
            } else {
                append("me/boards/")
                append("?access_token=${target.token}")
                append(cursorParam)
            }

            toString()
        }

        FirestarterK<JSONObject>(activity, url, null, "https://api.pinterest.com/v1/", true) {
            val json = it.json

            if (json != null && json.has("data")) {
                val boards = json.getJSONArray("data").mapTo(ArrayList<Pinterest.Board>()) { joBoard ->
                    Pinterest.Board(joBoard.getString("id"), joBoard.getString("name"), target.accountId)
                }

                // A missing page object or cursor leaves the cursor null, and that marks the last
                // page.
                pagination.cursor = json.optJSONObject("page")?.optStringOrDefault("cursor", null)
                pagination.morePages = pagination.cursor != null

                // A refresh replaces the cached list and stamps its time. A later page is appended
                // to the list already cached under the same key.
                if (refresh) {
                    setCacheTimestamp(dataKey)
                    Cache.pinterestBoards[dataKey] = boards

                    if (dataKey == this.dataKey)
                        addAll(boards)
                } else {
                    val cached = Cache.pinterestBoards[dataKey]

                    // A next page with no cached list for its key is only logged, and nothing is
                    // cached for it.
                    if (cached != null)
                        cached.addAll(boards)
                    else
                        logError(Exception("Broken pagination for key $dataKey, now is ${this.dataKey}"))

                    if (dataKey == this.dataKey)
                        addAll(boards)
                }
            } else when (it.code) {
                HttpURLConnection.HTTP_UNAUTHORIZED -> if (dataKey == this.dataKey) handleUnauthorized(this)
                429 -> if (dataKey == this.dataKey) showFragmentToast(getString(R.string.terrible_failure) + "\n" + getString(R.string.please_try_again_soon))
                else -> if (dataKey == this.dataKey) showRequestError()
            }

            // This runs after every response, whether it succeeded or failed.
            onRefreshFinished()
        }
    }

    override fun onItemClick(position: Int, v: View) {
        // The selected board goes out as a cmdBoardSelected event before the sheet closes.
        Event("cmdBoardSelected", items[position]).post(0L)

        dismiss()
    }

    override val hasRefreshButton get() = true

    override fun getLayoutRes(viewType: Int): Int =
        if (viewType == -1)
            super.getLayoutRes(viewType)
        else
            R.layout.item_board

    companion object {
        /**
         * The method does nothing once the name field is gone. An empty name shows a tooltip
         * instead of sending. A request is sent only when isEmptyViewEnabled() returns true.
         */
        fun createBoard(fragment: BoardPicker) {
            val pin = fragment.etName?.trimmedText()

            if (pin == null)
                return
            else if (pin.isEmpty())
                fragment.etName?.showTooltipRes(R.string.must_not_be_empty)
            else if (fragment.isEmptyViewEnabled()) {

                fragment.recyclerView.isNestedScrollingEnabled = true

                val url = StringBuilder().run {
                    append("boards/")
                    append("?access_token=${fragment.target.token}")

                    toString()
                }

                // The trimmed board name is sent as the form field "name".
                val params = FormBody.Builder().add("name", pin).build()

                FirestarterK<JSONObject>(fragment.activity, url, params, "https://api.pinterest.com/v1/", true) {
                    val json = it.json

                    if (json != null && json.has("data")) {
                        val jo = json.getJSONObject("data")

                        fragment.etName?.setText(null)

                        // The board is tagged with the target account id, like the boards loaded
                        // in pages.
                        val mediaPost = Pinterest.Board(jo.getString("id"), jo.getString("name"), fragment.target.accountId)

                        // The new board is inserted at the top of every cached list of the target
                        // account whose key has no third part. Lists with a query only get it when
                        // the name matches that query.
                        for ((key, value) in Cache.pinterestBoards) {
                            // Only keys that belong to this account are kept: the base key itself,
                            // or the base key followed by "_".
                            if (key != fragment.baseDataKey && !key.startsWith("${fragment.baseDataKey}_"))
                                continue

                            // The third part of a search key is its query; only lists whose query matches get the new board
                            val query = key.split('_').getOrNull(2)

                            if (query != null && !SuggestionAdapter.SuggestionMatcher.containsQuery(mediaPost.name, query, false))
                                continue

                            value.add(0, mediaPost)

                            // Besides the cache, only the list currently on screen is updated in
                            // the adapter.
                            if (key == fragment.dataKey)
                                fragment.add(0, mediaPost)
                        }
                    } else when (it.code) {
                        HttpURLConnection.HTTP_UNAUTHORIZED -> handleUnauthorized(fragment)
                        429 -> fragment.showFragmentToast(getString(R.string.terrible_failure) + "\n" + getString(R.string.please_try_again_soon))
                        else -> fragment.showRequestError()
                    }

                    fragment.onRefreshFinished()
                }
            }
        }

        /**
         * This only acts when the hosting activity implements SocialNetworkAuthenticator. In that
         * case it starts OAuth for the account's network and closes the sheet. Otherwise nothing
         * happens.
         */
        private fun handleUnauthorized(fragment: BoardPicker) {
            (fragment.activity as? SocialNetworkAuthenticator)?.let {
                it.startOAuth(fragment.target.network, false)
                fragment.dismiss()
            }
        }
    }
}
