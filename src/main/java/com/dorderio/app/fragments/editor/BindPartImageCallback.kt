/*
 * Loads the preview of one video part into its row once the row is ready for it. It uses the
 * part's local file, or its http URL when one is set, or the empty cover when the file is missing.
 * Every path shares one sizing and cropping step. After the image request, horizontal lists may
 * show a one-off hint about reordering, but only if this row is still on screen half a second
 * later.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.applyImageSize
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.runDelayed
import com.squareup.picasso.RequestCreator
import resources.dpToPxInt
import support.getViewSurfaceColor
import ui.isDarkTheme
import app.search.TapTargetHelper
import app.search.isHttpUrl
import helpers.isAttached
import kotlin.math.max

internal class BindPartImageCallback(
    private val part: VideoPart,
    private val holder: VideoParts.VideoOrImageViewHolder,
    private val parts: VideoParts,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // Runs with the loading recycler as receiver and casts it to VideoParts, so only a
        // VideoParts may apply it; the part's size is resolved against the project size, and a
        // crop is added only when the part returns one.
        val modification: Recycler<*>.(RequestCreator) -> Unit = { requestCreator ->
            val project = (this as VideoParts).project
            val size = part.resolveSize(project.getSize())

            requestCreator.applyImageSize(
                size,
                this,
                dpToPxInt(12),
                dpToPxInt(24),
                false,
                100
            )

            part.getCropTransformation(size)?.let { requestCreator.transform(it) }
        }

        part.file.let { f ->
            when {
                f?.exists() == true -> {
                    // A local file exists, but a part with an http URL is still loaded by URL,
                    // with lastModified passed along.
                    if (part.url.isHttpUrl())
                        holder.loadUrlWithValue(part.url!!, holder.previewView, part.lastModified, modification)
                    else
                        holder.loadFile(f, holder.previewView, modification)
                }

                else -> holder.loadImage(
                    R.drawable.empty_cover,
                    holder.previewView,
                    holder,
                    modification
                ) {
                    // The placeholder loads asynchronously, so the tint is applied only if the
                    // holder is still bound to this position and the fragment is in dark theme.
                    if (recyclerPosition == position && recycler?.fragment?.isDarkTheme == true)
                        previewView.setColorFilter(previewView.getViewSurfaceColor())
                }
            }
        }

        if (parts.showShowcase && parts.isHorizontalList) {
            runDelayed(500L) {
                // Checked again after the delay: another row may have shown the hint already, or
                // this holder may now be bound elsewhere.
                if (parts.showShowcase && position == holder.recyclerPosition) {
                    // Takes the larger of each pair, e.g. first visible 2 and first completely
                    // visible 3 give 3, while last visible 6 and last completely visible 5 give 6.
                    val first = max(parts.firstCompletelyVisiblePosition, parts.firstVisiblePosition)
                    val last = max(parts.lastCompletelyVisiblePosition, parts.lastVisiblePosition)

                    if (parts.toAdapterPosition(position) in first..last && parts.isAttached()) {
                        // Cleared before showing, so the hint appears at most once while the flag
                        // stays false.
                        parts.showShowcase = false
                        TapTargetHelper.showTapTargetForFragment(
                            parts,
                            TapTargetHelper.createShowcaseTargetFromRes(
                                parts.recyclerView,
                                R.string.long_press_and_drag_a_segment_to_change_the_order
                            ),
                            R.string.prefsShowcaseVideoOrder
                        )
                    }
                }
            }
        }
    }
}
