/*
 * Hosts a screen's fragment inside a RecyclerView row instead of binding item data. On attach it
 * inflates a container, waits for layout, shows a freshly created fragment, and in a posted
 * callback either lets the row wrap its content or removes the fragment again. On detach it
 * removes the screen's fragment at once, pins the row's height and clears its views. Two flag maps
 * keyed by fragment hashCode tie the paths together: a pending detach blocks attaching, and detach
 * clears the attaching flag so the posted callback undoes the attach.
 */
package com.dorderio.app.fragments

import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.getLastScreen
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.Logger2
import app.search.FragmentUtils

/**
 * Holder that hosts the folders fragment of [screen] inside its item view, attaching the fragment
 * once the view is laid out in the recycler and removing it again when the view is detached.
 */
abstract class FoldersViewHolder<T>(
    recycler: Recycler<T>?,
    v: View
) : RecyclerViewHolder<T>(recycler, v, false) {

    companion object {
        /**
         * Finder returns a holder only for fragments whose screen is in this list.
         */
        val folderScreens = listOf(
            Screen.USER_PDFS,

            Screen.USER_PROJECTS,
            Screen.BRAND_KIT_IMAGES,
            Screen.BRAND_KIT_LOGOS,
            Screen.BRAND_KIT_ICONS,
            Screen.BRAND_KIT_TEXTS
        )
    }

    /**
     * Returns null when the screen is not listed, the fragment is inactive, it is not a Recycler,
     * or no row carries the tag set in init.
     */
    object Finder {
        /** Finds the folders holder currently shown in the recycler view of [fragment], if any. */
        fun findIn(fragment: ScreenFragment) =
            if (fragment.screen in folderScreens && FragmentUtils.isActive(fragment))
                (fragment as? Recycler<*>)
                    ?.recyclerView
                    ?.let { recyclerView ->
                        recyclerView.findViewWithTag<View?>("FOLDERS_VIEW_EXECUTE_LAYOUT_CHANGES_IMMEDIATELY")
                            ?.let { view -> recyclerView.findContainingViewHolder(view) as? FoldersViewHolder<*> }
                    }
            else
                null
    }

    init {
        recycler?.fixOutOfBoundsViewMarginFor(v)
        // Every holder's row shares this tag, so findViewWithTag in Finder yields the first tagged
        // row found.
        v.tag = "FOLDERS_VIEW_EXECUTE_LAYOUT_CHANGES_IMMEDIATELY"
    }

    /**
     * Rows carry no item data; their content comes entirely from the hosted fragment.
     */
    final override fun bind(position: Int, item: T) {
        // Do nothing
    }

    /** The [Screen] defining this holder */
    abstract val screen: Screen

    /** Prepares the folders fragment before it is shown. */
    abstract fun prepareFragment(fragment: ScreenFragment): ScreenFragment

    /** Binary map to keep track if a fragment is being attached */
    val attaching = SparseBooleanArray()

    /** Binary map to keep track if a fragment is being detached */
    val detaching = SparseBooleanArray()

    final override fun onViewAttached() {
        // While any detach is still in progress, attaching is skipped entirely.
        if (detaching.size() != 0)
            return

        val container = itemView as ViewGroup

        if (container.childCount == 0)
            container.inflateView(R.layout.folders_container, true)

        container.whenLaidOut {
            // Checked again because a detach can start between scheduling this block and the
            // layout pass.
            if (detaching.size() != 0)
                return@whenLaidOut

            val loadedFragment = screen.create()
            // This hash is the key that onViewDetached later deletes for the same fragment,
            // cancelling the pending attach.
            val key = loadedFragment.hashCode()

            attaching.put(key, true)

            Logger2.d("Attaching folders $key in ${recycler?.hashCode()} (VH ${this@FoldersViewHolder.hashCode()})")

            try {
                // The container is inflated again because a detach's removeAllViews may have
                // emptied the row in the meantime.
                if (childCount == 0)
                    inflateView(R.layout.folders_container, true)

                prepareFragment(loadedFragment)

                // The fragment becomes a child of the recycler's screen fragment when there is
                // one, otherwise it is shown by the activity.
                val parentFragment = recycler?.fragment as? ScreenFragment
                if (parentFragment != null)
                    parentFragment.showChildScreen(loadedFragment, R.id.foldersContainer)
                else
                    recycler?.toolbarActivity?.showFragment(loadedFragment, R.id.foldersContainer)

                // Posting defers the outcome so a detach running first can clear the flag; a
                // missing key reads as false and takes the removal branch.
                runDelayed(0L) {
                    if (attaching[key]) {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        requestLayout()

                        Logger2.d("Attached folders $key in ${recycler?.hashCode()} (VH ${this@FoldersViewHolder.hashCode()})")

                        attaching.delete(key)
                    } else {
                        try {
                            // Removal goes through the parent's child fragment manager, falling
                            // back to the activity when there is no parent fragment.
                            recycler?.fragment?.childFragmentManager?.beginTransaction()?.remove(loadedFragment)
                                ?.commitNowAllowingStateLoss()
                                ?: recycler?.toolbarActivity?.remove(loadedFragment)

                            Logger2.d("Stopped attaching folders $key in ${recycler?.hashCode()} (VH ${this@FoldersViewHolder.hashCode()})")
                        } catch (e: Throwable) {
                            Logger2.e(e)
                        }
                    }
                }
            } catch (e: Throwable) {
                Logger2.e(e)
            }
        }
    }

    final override fun onViewDetached() {
        val f = recycler?.fragment
        val fragmentManager = f?.childFragmentManager ?: recycler?.toolbarActivity?.supportFragmentManager
        val fragment = fragmentManager?.getLastScreen { it.screen == screen }

        // The detaching flag stops a second detach of the same fragment while one is already
        // running.
        if (fragmentManager != null && fragment != null && !detaching.get(fragment.hashCode())) {
            detaching.put(fragment.hashCode(), true)
            attaching.delete(fragment.hashCode())

            Logger2.d("Detaching folders ${fragment.hashCode()} in ${recycler?.hashCode()} (VH ${hashCode()})")

            try {
                // commitNowAllowingStateLoss removes the fragment at once, before its views are
                // torn out of the container below.
                fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
            } catch (e: Throwable) {
                Logger2.e(e)
            }

            // Keeping the measured height stops the row from collapsing once its views are
            // removed; a row of height 0 gets MATCH_PARENT instead.
            itemView.layoutParams.height = if (itemView.height > 0) itemView.height else ViewGroup.LayoutParams.MATCH_PARENT
            (itemView as? ViewGroup)?.removeAllViews()

            Logger2.d("Detached folders ${fragment.hashCode()} in ${recycler?.hashCode()} (VH ${hashCode()})")

            // Clearing the flag lets the next onViewAttached proceed.
            detaching.delete(fragment.hashCode())
        }
    }
}
