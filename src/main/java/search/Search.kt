package search

import androidx.fragment.app.Fragment
import com.dorderio.core.util.withArgs

/** Passes the item the screen was opened for (its "item" extra) on to a page, as its "item" argument. */
fun Fragment.setItemName(name: String?) = withArgs("item" to name)
