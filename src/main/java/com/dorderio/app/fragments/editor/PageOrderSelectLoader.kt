/*
 * Handles the result of a page-image load and holds PageOrder only through a WeakReference, so a
 * pending load does not keep the fragment reachable.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator
import app.search.isAlive
import java.lang.ref.WeakReference
import app.model.DesignPage as ProjectPage

    internal class PageOrderSelectLoader(
        private val fragmentRef: WeakReference<PageOrder>,
        private val modification: Recycler<ProjectPage>.(RequestCreator) -> Unit
    ) : (RequestCreator, Boolean) -> Unit {
        override fun invoke(request: RequestCreator, error: Boolean) {
            fragmentRef.get()?.apply {
                // The modification runs only if the fragment still exists and isAlive holds; the
                // error flag is ignored.
                if (isAlive)
                    modification(this, request)
            }
        }
    }
