/*
 * Runs for a page whose preview is being regenerated. It acts only when the fragment is not in
 * selection mode and this page is the current one. It may show a preview image passed in args and
 * shows a status message, then asks the project to load a fresh preview.
 */
package com.dorderio.app.fragments.editor

import android.widget.ImageView
import com.dorderio.certificates.R
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.view.TextView
import com.squareup.picasso.RequestCreator
import ui.args
import app.search.isAlive
import app.search.AppUtils.isOnline
import app.model.DesignPage as ProjectPage

    internal class PageOrderSelectStatus(
        private val position: Int,
        private val modification: Recycler<ProjectPage>.(RequestCreator) -> Unit,
        private val item: ProjectPage
    ) : (PageOrder, Boolean) -> Unit {
        override fun invoke(fragment: PageOrder, inSelection: Boolean) {
            if (!inSelection && fragment.currentPage == position) {
                if (fragment.isAlive) {
                    // argEditorCurrentPage is 1-based while position is 0-based, so an argument of
                    // 3 matches position 2.
                    if (position == fragment.args.getInt("argEditorCurrentPage") - 1) {
                        // The image load is skipped when argPreviewUrl is missing or empty.
                        fragment.args.getString("argPreviewUrl")?.let { previewUrl ->
                            if (previewUrl.isNotEmpty()) {
                                val iv: ImageView = fragment.view!!.findViewById(R.id.ivPage)
                                fragment.loadImage(
                                    previewUrl,
                                    iv,
                                    modification
                                )
                            }
                        }
                    }

                    // The status text reflects connectivity at the moment of the call and then
                    // fades in.
                    fragment.view?.findViewById<TextView>(R.id.tvStatus)?.apply {
                        setText(
                            if (isOnline(fragment.activity)) R.string.generating_design_preview else R.string.please_check_your_connection
                        )
                        fadeIn()
                    }

                    val project = fragment.project
                    // loadPreview receives the 1-based page number position + 1 and is skipped
                    // when the fragment has no activity.
                    fragment.activity?.let { project.loadPreview(it, position + 1, item) }
                }
            }
        }
    }
