/*
 * Shows the top-level brand kit fields that have stored values, and lets a manager edit them or
 * other users insert a field's text into the editor. Values come from Cache.USER_DETAILS when the
 * screen loads and from fetchUserDetails on refresh, and cache turns them into rows. A tap posts
 * an Event and goes back, while long press and the add item open the field editor and then re-read
 * the cache. An add request made before loading is held in addFlow until addItems runs.
 */
package com.dorderio.app.fragments.library

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import app.search.requireArgs
import com.dorderio.app.Screen
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.TextSettings
import com.dorderio.app.utilities.colorToHex
import com.dorderio.app.utilities.fetchUserDetails
import com.dorderio.app.utilities.isLibraryUnlocked
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.needsSignIn
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.promptSignIn
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.certificates.R
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.alertCompatSelectorFragment
import com.dorderio.core.util.enumName
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showFragmentToastRes
import app.model.FontFamily
import app.model.FontVariant
import app.model.TextAsset
import resources.dpToPxInt
import app.util.ThemeUtils.getString
class BrandKitFields : RecyclerScreenFragment<BrandKitField>() {
    /**
     * Set from the arguments or by tapping add before the list loads, and cleared in addItems
     * after the add dialog opens once.
     */
    var addFlow = false
        private set
    /**
     * When true, a chosen value is posted as cmdTextChanged instead of being inserted as a new
     * brand kit element.
     */
    var replaceText = false
        private set
    /**
     * Null until values are loaded; while it is null and the user is signed in, isPageLoading
     * reports true.
     */
    private var fieldValues: Map<String, Collection<String>>? = null
    /**
     * Recomputed in addItems and read by getMenuId, so the menu id changes once every top-level
     * field is listed.
     */
    private var noRemainingFields = false

    override val screen = Screen.BRAND_KIT_FIELDS
    override fun getMenuId(): Int = if (noRemainingFields) -2 else R.menu.add
    override val isPageLoading: Boolean
        get() = isSignedIn() && fieldValues == null
    override val cache: List<BrandKitField>
        get() = fieldValues?.let { fieldValues -> BrandKitField.values().filter { it.parent == null && it.getValue(fieldValues) != null } }.orEmpty()

    var brandKitContext = BrandKitContext.defaultContext()

    override fun getLayoutRes(viewType: Int) = R.layout.item_brand_kit_field

    override fun onItemClick(position: Int, v: View) {
        items[position].apply {
            // Managers edit the field on tap instead of using it, and the access check is skipped.
            if (this@BrandKitFields.brandKitContext.isManager) {
                activity?.let { activity ->
                    edit(activity, getValue(fieldValues!!)) {
                        fieldValues = Cache.USER_DETAILS

                        scrollToDataItem(position)
                    }
                }
            } else if (checkBrandKitAccess(true)) {
                if (hasAlternatives) {
                    // Offer the populated values of the alternative fields as extra choices
                    val texts = alternatives.mapNotNullTo(ArrayList<String>()) { f -> f.getValue(fieldValues!!)?.takeIf { it.isNotEmpty() } }
                    // The field's own value goes in first, so selector index 0 is this field; for
                    // example, own value X with alternatives A and B gives [X, A, B].
                    texts.add(0, getValue(fieldValues!!)!!)

                    alertCompatSelectorFragment(this@BrandKitFields, title, texts) {
                        if (this@BrandKitFields.replaceText)
                            Event("cmdTextChanged", texts[it], isTextChange = true).post()
                        else {
                            val selectedText = texts[it]
                            // A new text asset gets a fixed Nunito Regular 12 variant, size 22f
                            // and black colour.
                            val text = TextAsset().apply {
                                defaultContent = selectedText
                                settings = TextSettings(FontVariant(FontFamily("Nunito"), "Regular", 12), 22f)
                                colorCode = Color.BLACK
                            }

                            // str2 carries the field key and obj2 the screen's context, so the
                            // receiver knows which field and context the text came from.
                            Event("cmdBrandKitElementSelected", str2 = this@apply.key, obj = text, obj2 = this@BrandKitFields.brandKitContext).post()
                        }

                        goBack()
                    }.showAlertDialog()
                } else {
                    if (this@BrandKitFields.replaceText)
                        // Without alternatives, defaultValue is posted directly and no selector is
                        // shown.
                        Event("cmdTextChanged", defaultValue, isTextChange = true).post()
                    else
                        Event("cmdBrandKitElementSelected", str2 = key, obj = defaultValue, obj2 = this@BrandKitFields.brandKitContext).post()

                    goBack()
                }
            }
        }
    }

    /**
     * Long press opens the editor for any user, with no manager or access check.
     */
    override fun onItemLongClick(position: Int, v: View) {
        items[position].apply {
            activity?.let { activity ->
                edit(activity, getValue(fieldValues!!)) {
                    fieldValues = Cache.USER_DETAILS

                    scrollToDataItem(position)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The context arrives as an index into BrandKitContext.values(); without the key, the
        // default context is kept.
        if (arguments?.containsKey("argBrandKitContext") == true)
            brandKitContext = BrandKitContext.values()[requireArgs(this).getInt("argBrandKitContext")]

        addFlow = arguments?.getBoolean("argAddFlow") ?: false
        replaceText = arguments?.getBoolean("argEditorReplaceText") ?: false
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)

        brandKit.fieldList.set(recyclerView)

        with(recyclerView) {
            // Adds 4dp of padding on every side of the list.
            4.dpToPxInt().let { setPadding(it, it, it, it) }
        }

        // Seeds the list from cached values so rows can show before any network refresh.
        fieldValues = Cache.USER_DETAILS
    }

    override fun refreshFromNetwork() {
        // A signed-out user gets no fetch, and the list reloads from whatever values are already
        // held; a fetch failure shows a toast only while the screen is visible.
        if (isSignedIn()) {
            activity?.let {
                it.fetchUserDetails(failure = { _ ->
                    onRefreshFinished()

                    if (isUserVisible) {
                        showErrorToast(this, R.string.we_could_not_process_your_request_at_this_time)
                    }
                }, success = { _, values ->
                    fieldValues = values
                    onRefreshFinished()

                    reloadItems()
                })
            }
        } else {
            onRefreshFinished()
            reloadItems()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        brandKit.fieldList.button.add.set(menu.findItem(R.id.add))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add -> {
                // Before the list loads, the request is only recorded in addFlow; while values are
                // still missing, they are fetched first and the dialog opens after the reload.
                if (isLoaded) {
                    if (isPageLoading) {
                        setLoading(true)
                        activity?.let {
                            it.fetchUserDetails(failure = { _ ->
                                onRefreshFinished()

                                showNetworkError(this)
                            }, success = { _, values ->
                                fieldValues = values
                                onRefreshFinished()

                                reloadItems()
                                addNew()
                            })
                        }
                    }
                    else
                        addNew()
                } else {
                    addFlow = true
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun addItems(newItems: Collection<BrandKitField>?) {
        super.addItems(newItems)

        // A null batch leaves the flag as it was; for example, five top-level fields and five new
        // items leave an empty difference, so the flag turns true.
        if (newItems != null) {
            BrandKitField.values().filter { it.parent == null }.let { allFields ->
                noRemainingFields = (allFields - newItems).isEmpty()
            }
        }

        // Rebuilds the options menu so the updated flag takes effect.
        activity?.invalidateOptionsMenu()

        if (newItems != null && addFlow) {
            // Clearing both the flag and the argument makes the deferred add dialog open only
            // once, even when the fragment is recreated with the same arguments.
            addFlow = false
            arguments?.remove("argAddFlow")
            addNew()
        }
    }

    fun addNew() {
        // Lists top-level fields not yet shown; the selector index maps straight back into
        // remainingList because the titles keep the same order.
        val remainingList = BrandKitField.values()
            .filter { it.parent == null }
            .minus(items)

        alertCompatSelectorFragment(
            this@BrandKitFields,
            getString(R.string.add_new),
            remainingList
                .map { it.title }
        ) {
            val toAdd = remainingList[it]

            if (checkBrandKitAccess(false)) {
                activity?.let { activity ->
                    toAdd.edit(activity, null) {
                        // Reload the cached values and insert the new field at its position
                        fieldValues = Cache.USER_DETAILS

                        // The insert position comes from cache order, and toAdapterPosition turns
                        // that data index into an adapter position for scrolling.
                        val i = cache.indexOf(toAdd)
                        add(i, toAdd)
                        scrollToPosition(toAdapterPosition(i))
                    }
                }
            }
        }.showAlertDialog()
    }

    override fun createViewHolder(viewType: Int, v: View) = FieldViewHolder(v)

    inner class FieldViewHolder(v: View) : BaseRecyclerHolder(v) {
        val title: TextView = v.findViewById(R.id.tvTitle)
        val content: TextView = v.findViewById(R.id.tvContent)

        override fun bind(position: Int, data: BrandKitField) {
            with(data) {
                // Tags the row with the field key, or with the enum name when the key is empty.
                brandKit.fieldList.button.set(itemView, key.ifEmpty { data.enumName })

                this@FieldViewHolder.title.text = data.title
                // Content stays null until values have loaded.
                content.text = fieldValues?.let { data.getValue(it) }
            }
        }
    }

    /**
     * Returns true only when sign-in is not required and the library is unlocked. Otherwise it
     * either prompts sign-in or shows the upgrade toast and opens the upgrade screen labelled
     * "Use" or "Add" plus the screen name, then returns false.
     */
    fun checkBrandKitAccess(isUsing: Boolean): Boolean {
        if (!isSignedIn() && needsSignIn()) {
            promptSignIn(this, 3)
        }
        else if (isLibraryUnlocked()) {
            return true
        }
        else {
            val actionText = if (isUsing) "Use" else "Add"
            showFragmentToastRes(this, R.string.upgrade_now_to_unlock_brand_kit)
            activity.openUpgrade("$actionText $screenName")
        }

        return false
    }
}
