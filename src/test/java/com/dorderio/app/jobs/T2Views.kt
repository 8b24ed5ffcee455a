package com.dorderio.app.jobs

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Finds the first RecyclerView under a view. */
fun firstRecycler(v: View): RecyclerView? {
    if (v is RecyclerView) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) firstRecycler(v.getChildAt(i))?.let { return it }
    return null
}

/** True when some TextView under [v] shows [text]. */
fun showsText(v: View, text: String): Boolean {
    if (v is android.widget.TextView && v.text?.toString() == text) return true
    if (v is ViewGroup) for (i in 0 until v.childCount) if (showsText(v.getChildAt(i), text)) return true
    return false
}
