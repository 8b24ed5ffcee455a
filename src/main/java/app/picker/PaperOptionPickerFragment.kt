/*
 * Shows the paper option strings for one print option type as a static list and reports the user's
 * pick. onCreate reads the arguments: the type (by enum position), the allowed options, the full
 * list (which falls back to the allowed options) and the country codes used for localizing names.
 * Rows outside the allowed options are shown disabled and gray, with a hint to change the other
 * setting, and clicks on them are ignored. An enabled pick posts "cmdPrintOptionSelected" with the
 * option and the type, then closes the dialog.
 */
package app.picker

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.core.util.Logger2
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.app.model.Event
import com.dorderio.app.model.PrintOptions
import com.dorderio.certificates.R
import com.dorderio.core.fragment.RecyclerFragment
import com.dorderio.core.util.getFromBundle
import com.google.gson.reflect.TypeToken

class PaperOptionPickerFragment : RecyclerFragment<String>() {

    inner class PaperOptionViewHolder(v: View) : BaseRecyclerViewHolder(v, 0) {
        val nameView: TextView = v.findViewById(R.id.tvName)

        override fun bind(position: Int, item: String) {
            // The empty deselect row is always enabled, and any other row only if it is allowed;
            // with allowed ["A4"] and full list ["A4", "Letter"], "Letter" is disabled.
            val enabled = item.isEmpty() || options.contains(item)
            nameView.apply {
                var name = if (item.isEmpty()) ThemeUtils.getString(R.string.action_deselect) else type.localizeName(item, countryCodes)!!
                if (!enabled)
                    // The hint names the other setting: a disabled paper type points to
                    // change_paper_finish, and any other type points to change_paper_type.
                    name = ThemeUtils.formatString(
                        R.string.s1_s2_in_brackets, name,
                        ThemeUtils.getString(if (type == PrintOptions.Type.PAPER_TYPE) R.string.change_paper_finish else R.string.change_paper_type)
                    )
                text = name

                isEnabled = enabled
            }

            // Both branches set the background, so a recycled row never keeps the look of the row
            // it showed before.
            if (enabled)
                itemView.background = ThemeUtils.getSelectableItemBackground(itemView.context)
            else
                Logger2.setBackgroundColorRes(R.color.gray0, itemView)
        }
    }

    override val screenName get() = "Paper Option Picker"

    override fun getLayoutRes(position: Int): Int = R.layout.item_print_option

    private lateinit var type: PrintOptions.Type
    private lateinit var options: List<String>
    private lateinit var allOptions: List<String>
    private var countryCodes: String? = null
    private var searchQuery: String? = null

    /**
     * The title comes from the type, so onCreate must have set type before the title is read.
     */
    override val dialogTitleRes: Int get() = type.titleId

    // An empty entry at the top lets the user deselect the option
    override val cache get() = if (searchQuery == null) allOptions else allOptions.toMutableList().apply {
        add(0, "")
    }

    override fun createViewHolder(viewType: Int, v: View) = PaperOptionViewHolder(v)

    override fun onItemClick(position: Int, v: View) {
        val option = items[position]

        // This mirrors the rule in bind, so a disabled row neither posts nor dismisses.
        if (option.isNotEmpty() && option !in options) return

        // The empty deselect entry is sent as a null option, so the receiver clears the setting
        // for this type.
        Event("cmdPrintOptionSelected", if (option.isEmpty()) null else option, obj = type).post(0L)
        dismiss()
    }

    override val layoutRes get() = R.layout.fragment_wrap_content_static_list

    override val isLoadMoreEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The int argument is an index into the enum's values, and an index out of range throws
        // here.
        type = PrintOptions.Type.values()[FragmentUtils.getIntArg(this)]
        options = requireArguments().getFromBundle("argOptions", object : TypeToken<List<String>>() {})!!
        allOptions = requireArguments().getFromBundle("argAllOptions", object : TypeToken<List<String>>() {}) ?: options
        countryCodes = requireArguments().getString("argCountryCodes")
        searchQuery = FragmentUtils.getStringArg(this)
    }

    override fun setupRecycler() {}
}
