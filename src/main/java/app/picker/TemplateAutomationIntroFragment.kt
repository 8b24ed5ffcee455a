/*
 * Bottom sheet that plays a bundled video in a loop while it is resumed and offers a try-now
 * button and a dismiss button. onCreate stores the "prefsKeyAutoCreateIntroShown" flag, which the
 * template automation picker reads to skip this intro later. onResume sets the video URI and
 * starts it, and onPause stops playback, so each return to the screen loads the video again.
 */
package app.picker

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.VideoView
import com.dorderio.core.util.Logger2
import app.resources.ViewIds
import android.net.Uri
import app.util.Prefs
import app.util.ThemeUtils
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.view.Button

class TemplateAutomationIntroFragment : DialogScreenFragment() {

    override val layoutRes = R.layout.dialog_template_automation_intro

    override val dialogType get() = DialogScreenFragment.Type.SHEET

    override val screenName get() = "TemplateAutomationIntro"

    override fun initScreen(savedInstanceState: Bundle?) {
        requireView().findViewById<VideoView>(ViewIds.vv).let { vv ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                // This call is made only on API level 26 (O) and above.
                SystemHelpers.clearAudioFocusRequest(vv)
            vv.setOnPreparedListener {
                // Looping is set in the prepared callback, so it takes effect on the player of
                // each newly loaded video.
                it.isLooping = true
            }
        }

        requireView().findViewById<Button>(ViewIds.bTryNow).setOnClickListener {
            Event("cmdStartTemplateAutomationActivity").post(3L)
        }

        requireView().findViewById<View>(ViewIds.ivDismiss).setOnClickListener { dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is stored as soon as the sheet is created, so even an immediate dismissal
        // counts as having seen the intro.
        Prefs.putBoolean(Prefs.getPreferences(null), "prefsKeyAutoCreateIntroShown", true)
    }

    override fun onResume() {
        super.onResume()

        view?.findViewById<VideoView>(ViewIds.vv)?.let { vv ->
            try {
                // A failure while setting the URI or starting the video is logged, and the sheet
                // stays open without video.
                vv.setVideoURI(Uri.parse("android.resource://${ThemeUtils.packageName}/2131886080"))
                vv.start()
            } catch (e: Throwable) {
                Logger2.logError(e, 6)
            }
        }
    }

    /**
     * Playback is stopped before super.onPause runs.
     */
    override fun onPause() {
        (view)?.findViewById<VideoView>(ViewIds.vv)?.stopPlayback()

        super.onPause()
    }
}
