/*
 * Offers only those Action values whose condition accepts the ScheduledPost passed in as "item". A
 * click posts "cmdExecuteAction" with the chosen action and the post, then closes the dialog.
 */
package app.picker

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.FixedRecyclerView
import com.dorderio.core.util.Logger2
import app.model.ScheduledPost
import app.util.ThemeUtils
import com.dorderio.app.model.Event
import com.dorderio.app.widget.Action
import com.dorderio.core.fragment.DialogOptionsFragment
import com.dorderio.core.util.getFromBundle
import com.google.gson.reflect.TypeToken

class ScheduledPostOptionsFragment : DialogOptionsFragment<Action>() {

    override val screenName get() = "Scheduled Post Options"

    private lateinit var post: ScheduledPost

    /**
     * If "item" was missing, post was never set and reading it throws, as does any failing
     * condition. Either way the error is logged, the dialog is dismissed and an empty list is
     * returned.
     */
    override val cache: List<Action> get() = try {
        Action.values().filter { it.condition(post) }
    } catch (e: Throwable) {
        Logger2.logThrowable(e)
        dismiss()
        listOf()
    }

    override fun onItemClick(position: Int, v: View) {
        val action = items[position]

        Event("cmdExecuteAction", obj = action, obj2 = post).post(0L)
        dismiss()
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        Logger2.applyPadding(ThemeUtils.dpToPx(8), recyclerView as FixedRecyclerView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // post is assigned only when the argument holds a value, and otherwise it stays
        // uninitialized.
        arguments?.getFromBundle("item", object : TypeToken<ScheduledPost>() {})?.let { post = it }
    }
}
