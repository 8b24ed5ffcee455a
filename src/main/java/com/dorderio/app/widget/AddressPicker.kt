/*
 * Shows a bottom sheet listing the addresses passed in the fragment arguments. Selecting a row
 * posts cmdAddressSelected with that address and dismisses the sheet. The add row posts
 * cmdAddAddress and dismisses. A row's delete button sends a DELETE request; on status 204 the
 * address is removed from the adapter and from the list, and the list is written back into the
 * arguments. The address whose id equals preventDeletionAddressId shows no delete button and is
 * skipped by the delete handler.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.showErrorToast
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.RecyclerFragment
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.putJson
import com.google.gson.reflect.TypeToken
import app.resources.EnvironmentConfig
import app.search.FragmentUtils
import app.model.Address

class AddressPicker : RecyclerFragment<Address>() {

    override val screenName: String
        get() = "Address Picker"

    override val dialogType: DialogScreenFragment.Type
        get() = DialogScreenFragment.Type.SHEET

    override val layoutRes: Int get() = R.layout.dialog_address_picker

    override val isLoadMoreEnabled: Boolean get() = false

    lateinit var addresses: MutableList<Address>
    var preventDeletionAddressId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(requireArguments()) {
            // The arguments must carry argAddresses, or the non-null assertion throws.
            addresses = getFromBundle("argAddresses", object : TypeToken<MutableList<Address>>() {})!!
            // Bundle.getLong returns 0 when the key is absent, so only an address with id 0 would
            // then be protected.
            preventDeletionAddressId = getLong("argPreventDeletionOfAddressId")
        }
    }

    /**
     * View type -2 gets the add-row holder, matching getLayoutRes; every other type gets a regular
     * address row.
     */
    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<Address> = when (viewType) {
        -2 -> AddHolder(v)
        else -> ViewHolder(v)
    }

    override val spanCount: Int get() = 1

    override fun getLayoutRes(viewType: Int): Int = when (viewType) {
        -2 -> R.layout.item_address_add
        else -> R.layout.item_address
    }

    /**
     * This returns the mutable addresses list itself, so the removals made after a delete are
     * visible through it.
     */
    override val cache: List<Address> get() = addresses

    fun onEmptyStateUpdated() {}

    inner class ViewHolder(v: View) : BaseRecyclerViewHolder(v, 0) {
        val nameView: TextView = v.findViewById(R.id.tvName)
        val deleteButton: View = v.findViewById(R.id.bDelete)

        init {
            setOnItemClickListener(deleteButton) { position ->
                with(items[position]) {
                    // A null id passes this check, and only the protected id is refused.
                    if (id == null || id != preventDeletionAddressId) {
                        setProgressVisible(View.VISIBLE)
                        // The progress indicator is hidden in the completion whatever the status,
                        // and only 204 counts as success; any other status shows an error toast.
                        FirestarterK<Any?>(
                            context = activity,
                            endpoint = "business/address/${id}",
                            url = EnvironmentConfig.getApiUrl(),
                            method = MethodType.DELETE,
                            completion = {
                                setProgressVisible(View.GONE)

                                when (it.status) {
                                    204 -> {
                                        // The address is removed from both the displayed items and
                                        // the backing list, so they stay in step.
                                        remove(this)

                                        addresses.remove(this)

                                        // Rewriting the argument means a recreated fragment's
                                        // onCreate reads the shortened list instead of the
                                        // original.
                                        FragmentUtils.argumentsBundle(this@AddressPicker).putJson(
                                            "argAddresses", addresses, object : TypeToken<List<Address>>() {}
                                        )
                                    }
                                    else -> showErrorToast()
                                }
                            }
                        )
                    }
                }
            }
        }

        override fun bind(position: Int, item: Address) {
            nameView.text = item.toString()
            deleteButton.visibility = when (item.id) {
                // INVISIBLE keeps the button's space in the row, so the protected row lines up
                // with the others.
                preventDeletionAddressId -> View.INVISIBLE
                else -> View.VISIBLE
            }
        }
    }

    inner class AddHolder(v: View) : EmptyStateViewHolder(v) {
        init {
            v.setOnClickListener {
                // The event carries no address; the listener of cmdAddAddress handles creation.
                Event("cmdAddAddress").post(0L)
                dismiss()
            }
        }
    }

    override fun onItemClick(position: Int, v: View) {
        // The selected Address travels as the event payload before the sheet closes.
        Event("cmdAddressSelected", items[position]).post(0L)
        dismiss()
    }
}
