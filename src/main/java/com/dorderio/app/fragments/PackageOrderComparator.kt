/*
 * Sorts resolved share targets by a numeric rank: listed packages by index, unlisted own packages
 * by packageOrder.size, other packages by size plus one.
 */
package com.dorderio.app.fragments

import android.content.pm.ResolveInfo
import com.dorderio.app.utilities.App
import java.util.ArrayList
import java.util.Comparator

/** Listed packages keep their order; unlisted own apps come next, all other packages last. */
class PackageOrderComparator(val packageOrder: ArrayList<String>) : Comparator<ResolveInfo> {
    override fun compare(o1: ResolveInfo, o2: ResolveInfo): Int {
        val p1 = o1.activityInfo.packageName
        // Example with packageOrder [a, b]: a ranks 0, an unlisted com.dorderio package ranks 2,
        // any other unlisted package ranks 3; equal ranks compare as 0, leaving those targets
        // tied.
        val d1 = packageOrder.indexOf(p1).let {
            if (it <= -1)
                packageOrder.size + if (p1.startsWith("com.dorderio") || p1 == App.DORDERIO.packageName) 0 else 1
            else
                it
        }

        val p2 = o2.activityInfo.packageName
        val d2 = packageOrder.indexOf(p2).let {
            if (it <= -1)
                packageOrder.size + if (p2.startsWith("com.dorderio") || p2 == App.DORDERIO.packageName) 0 else 1
            else
                it
        }

        return compareValues(d1, d2)
    }
}
