package hints

import androidx.fragment.app.Fragment
import app.search.FragmentUtils

/** Passes the position to show first (the "index" argument) to the fragment. */
fun <T : Fragment> T.withPosition(position: Int): T = also { FragmentUtils.putIntArgument(it, position) }
