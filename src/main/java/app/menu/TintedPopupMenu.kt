/*
 * A PopupMenu that forces its icons to show when built and, after each inflate, tints the icons
 * and swaps item titles. Both constructors resolve the tint colour from the activity before
 * forcing icons on. Set tintedIconIds and title overrides before calling inflate, because inflate
 * reads them only then.
 */
package app.menu

import android.annotation.SuppressLint
import android.util.SparseIntArray
import android.view.View
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import com.dorderio.core.util.logThrowable as logStackTrace
import app.resource.ColorIds as ColorRes
import com.dorderio.app.utilities.tintDrawable
import app.search.tintMenuIcons
import app.util.ThemeUtils

class TintedPopupMenu : PopupMenu {

    /**
     * When null, inflate tints every menu icon; otherwise it tints only items with these ids and
     * skips ids not in the menu.
     */
    var tintedIconIds: IntArray? = null
    var titleOverrides: SparseIntArray? = null
    /**
     * Resolved here without a context; both constructors replace it using the activity.
     */
    var tintColor = ThemeUtils.getColor(ColorRes.iconActive, null)

    constructor(activity: FragmentActivity, anchor: View) : super(activity, anchor) {
        tintColor = ThemeUtils.getColor(ColorRes.iconActive, activity)

        forceShowIcons()
    }

    constructor(activity: FragmentActivity, anchor: View, gravity: Int) : super(activity, anchor, gravity) {
        tintColor = ThemeUtils.getColor(ColorRes.iconActive, activity)

        forceShowIcons()
    }

    // PopupMenu does not expose its helper, so icons are forced on through reflection
    @SuppressLint("RestrictedApi")
    fun forceShowIcons() {
        try {
            val field = PopupMenu::class.java.getDeclaredField("mPopup")
            field.isAccessible = true
            (field.get(this) as MenuPopupHelper).setForceShowIcon(true)
        } catch (t: Throwable) {
            // On failure the error is logged and the menu still works, just without forced icons.
            t.logStackTrace(6)
        }
    }

    fun setTitleOverrides(vararg pairs: Pair<Int, Int>) {
        titleOverrides = SparseIntArray(pairs.size).apply {
            for (pair in pairs)
                put(pair.first, pair.second)
        }
    }

    override fun inflate(menuRes: Int) {
        super.inflate(menuRes)

        val tintedIconIds = tintedIconIds

        if (tintedIconIds != null) {
            for (iconId in tintedIconIds)
                menu.findItem(iconId)?.apply {
                    // Keeps the untinted icon when tintDrawable returns null.
                    setIcon(tintDrawable(icon, tintColor) ?: icon)
                }
        } else {
            menu.tintMenuIcons(tintColor)
        }

        if (titleOverrides != null) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                // SparseIntArray returns 0 for ids with no entry, so 0 means keep the inflated
                // title.
                val override = titleOverrides!![item.itemId]
                if (override != 0)
                    item.title = ThemeUtils.getString(override)
            }
        }
    }
}
