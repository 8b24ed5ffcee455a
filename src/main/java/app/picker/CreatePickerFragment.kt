/*
 * Shows a dialog grid of the create flows whose isDisplayed returns true, with beta flows drawn
 * from a separate layout. Picking one logs an analytics event, posts a cmdExecuteAction event
 * carrying this instance's id and the chosen flow, then closes the dialog.
 */
package app.picker

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.FixedRecyclerView
import app.billing2.AnalyticsLogger
import com.dorderio.app.model.CreateFlow
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogOptionsFragment
import com.dorderio.core.util.enumName
import fragments.instanceId
import helpers.addVerticalSpacing
import resources.dpToPx
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

class CreatePickerFragment : DialogOptionsFragment<CreateFlow>() {
    override val screenName = "Create Picker"

    override val dialogTitleRes: Int
        get() = R.string.create_new

    override val cache: List<CreateFlow>
        get() = enumValues<CreateFlow>().filter { it.isDisplayed() }

    /**
     * Four or more items use half the count rounded up, capped at 4 on tablets and 3 otherwise: 5
     * items give 3 columns, 9 on a phone give 3; fewer than 4 stay in one row.
     */
    override val spanCount get() = cache.size.let { count ->
        if (count >= 4)
            min(
                ceil(count / 2.0).roundToInt(),
                if (isTablet) 4 else 3
            )
        else
            count
    }

    override fun getItemViewType(position: Int) = if (items[position].isBeta) 1 else 0

    override fun getLayoutRes(viewType: Int) = if (viewType == 1) R.layout.item_option_grid_beta else super.getLayoutRes(viewType)

    override fun onItemClick(position: Int, v: View) {
        val option = items[position]

        AnalyticsLogger.logEventWithFlags("Selected create flow", mapOf("option" to option.enumName))
        Event("cmdExecuteAction", id = instanceId.toInt(), procedure = option).post(0L)

        dismiss()
    }

    /**
     * Every item gets the same color resource as its icon.
     */
    override fun getItemIconRes(item: CreateFlow) = R.color.iconInactive

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        addVerticalSpacing(dpToPx(8), recyclerView as FixedRecyclerView)
    }
}
