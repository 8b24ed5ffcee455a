/*
 * Handles clicks by action code. Code 0 opens or shuts a FAQ row, and the other codes post
 * commands: a drawer item on the default EventBus, or named Event commands for search options,
 * page order, the font picker and, for any other code, undo.
 */
package app.listeners2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dorderio.app.DrawerItem
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import de.greenrobot.event.EventBus
import com.dorderio.core.util.Logger2

class ViewClickListener(val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Expects the row's first child to hold the toggle icon at index 0, the divider at
                // 2 and the answer at 3; any other layout breaks this handler.
                v as ViewGroup

                // Expand or collapse the FAQ entry
                val group = v.getChildAt(0) as ViewGroup
                val ivFaqToggle = group.getChildAt(0) as ImageView
                val vFaqDivider = group.getChildAt(2)
                val tvFaqAnswer = group.getChildAt(3)

                // The answer's visibility is the only state kept: if it is visible, the row
                // collapses.
                if (tvFaqAnswer.visibility == View.VISIBLE) {
                    vFaqDivider.visibility = View.GONE
                    tvFaqAnswer.visibility = View.GONE

                    ivFaqToggle.setImageResource(R.drawable.ic_add_24dp)
                } else {
                    vFaqDivider.visibility = View.VISIBLE
                    tvFaqAnswer.visibility = View.VISIBLE

                    ivFaqToggle.setImageResource(R.drawable.ic_remove_24dp)
                }
            }
            1 -> EventBus.getDefault().post(DrawerItem.CREATE)
            2 -> Event("cmdShowSearchOptions").post(0L)
            3 -> Event("cmdShowPageOrder").post(0L)
            4 -> {
                Logger2.log("Editor: ivEditorShowFont tapped")
                Event("cmdShowFontPicker").post(0L)
            }

            else -> Event("cmdUndo").post(0L)
        }
    }
}
