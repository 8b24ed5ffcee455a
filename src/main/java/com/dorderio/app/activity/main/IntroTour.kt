/*
 * Runs one intro tour page that plays a bundled video while the page is visible to the user.
 * Playback starts when the page becomes visible or resumes while visible, and stops when it is
 * hidden or paused. After the frame image is laid out, the video's margins are scaled to the
 * frame's actual size. The first page of the free edition gets a different description, and
 * embedded pages re-apply their padding and video margin on each configuration change.
 */
package com.dorderio.app.activity.main

import ui.isActive
import app.util.ThemeUtils

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import com.dorderio.app.Screen
import com.dorderio.app.utilities.isFreeEdition
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.requiresSignIn
import com.dorderio.certificates.R
import com.dorderio.core.fragment.TourPage
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.toResourceName
import com.dorderio.core.util.Logger2
import android.net.Uri as Uris

class IntroTour : TourPage() {

    var videoView: VideoView? = null

    override val screenName get() = "Intro"

    override val screen get() = Screen.TOUR_INTRO

    /**
     * Continuing needs sign-in satisfied, an active page and a page that is not embedded.
     */
    fun canContinue() = (!requiresSignIn() || isSignedIn()) && isActive() && !isEmbedded

    /** A page shown inside another screen rather than on its own in the tour. */
    val isEmbedded get() = parentScreen != null

    /**
     * Falls back to rootView when there is no view or it has no flBox.
     */
    fun contentView() = view?.findViewById<View>(R.id.flBox) ?: rootView

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Is null when vv is missing or not a VideoView, and playVideo then does nothing.
        videoView = view?.findViewById<View>(R.id.vv) as? VideoView
        view?.findViewById<View>(R.id.ivVideoFrame)?.onLaidOut(this) { frame ->
            val videoFrameWidth = ThemeUtils.getDimensionPixels(R.dimen.intro_video_frame_width)
            // Example: a design left margin of 20px with a design width of 200px and a laid-out
            // width of 300px gives 20 * 300 / 200 = 30px; the multiplication happens before the
            // integer division.
            val videoFrameHeight = ThemeUtils.getDimensionPixels(R.dimen.intro_video_frame_height)

            // Scale the video margins from the frame's design size to its laid out size
            (videoView!!.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                ThemeUtils.getDimensionPixels(R.dimen.intro_video_margin_left) * frame.width / videoFrameWidth,
                ThemeUtils.getDimensionPixels(R.dimen.intro_video_margin_top) * frame.height / videoFrameHeight,
                ThemeUtils.getDimensionPixels(R.dimen.intro_video_margin_right) * frame.width / videoFrameWidth,
                ThemeUtils.getDimensionPixels(R.dimen.intro_video_margin_bottom) * frame.height / videoFrameHeight
            )

            // The new margins take effect only after a layout pass.
            videoView!!.requestLayout()
        }

        // Only the first page of the free edition hides its divider and swaps in the formatted
        // description.
        if (pageIndex == 0 && isFreeEdition()) {
            view?.findViewById<View>(R.id.vDivider)?.visibility = View.GONE
            (view?.findViewById<View>(R.id.tvDescription) as? TextView)?.text =
                ThemeUtils.formatString(R.string.create_s_for_free, ThemeUtils.getString(R.string.app_creation_name))
        }
    }

    override fun onUserVisibilityChanged(visible: Boolean) {
        super.onUserVisibilityChanged(visible)

        if (visible)
            playVideo()
        else
            videoView?.stopPlayback()
    }

    // Returns the error if playback could not be started
    fun playVideo(): Throwable? = videoView?.run {
        try {
            // The raw resource name is the converted screen name plus a one-based page number, so
            // pageIndex 0 uses suffix _1.
            val videoId = ThemeUtils.getResourceId("${screenName.toResourceName()}_${pageIndex + 1}", "raw")
            setVideoURI(Uris.parse("android.resource://${ThemeUtils.packageName}/$videoId"))
            start()
            null
        } catch (t: Throwable) {
            // Any failure is logged and returned rather than thrown; success returns null.
            Logger2.log(6, t)
            t
        }
    }

    override fun onResume() {
        super.onResume()

        // Restarts the playback that onPause stopped, but only while the page is visible to the
        // user.
        if (isUserVisible)
            playVideo()
    }

    override fun onPause() {
        // Playback stops before the superclass pauses.
        videoView?.stopPlayback()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only embedded pages re-read the top and bottom margins here.
        if (isEmbedded) {
            contentView().setPadding(
                contentView().paddingLeft,
                ThemeUtils.getDimensionPixels(R.dimen.intro_margin_top),
                contentView().paddingRight,
                ThemeUtils.getDimensionPixels(R.dimen.intro_margin_bottom)
            )

            // The cast is unchecked and throws if rlVideo's layout params are not
            // MarginLayoutParams.
            view?.findViewById<View>(R.id.rlVideo)?.run {
                (layoutParams as ViewGroup.MarginLayoutParams).topMargin = ThemeUtils.getDimensionPixels(R.dimen.intro_margin_top)
                requestLayout()
            }
        }
    }

}
