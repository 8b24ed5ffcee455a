/*
 * Picks audio through two pages: the device audio gallery and a page for more media sources, each
 * tagged with a test key. Every page fragment also receives argDisableOnlineOptions from the
 * launching intent.
 */
package com.dorderio.app.activity

import android.view.View
import app.util.FragmentScreen
import com.dorderio.app.Screen
import com.dorderio.app.utilities.test.audioPicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import app.search.ensureArguments

class AudioPickerActivity : MediaPickerActivity() {

    override var mediaPickingFlow = MediaPickingFlow.AUDIO
    override fun findCachedViewById(id: Int) = viewCache.getOrPut(id) { findViewById(id) }

    private val viewCache = mutableMapOf<Int, View?>()

    override fun loadPages() {
        addPageWithIcon(Screen.DEVICE_AUDIO_PICKER, R.string.gallery, testKey = audioPicker.button.gallery.key)
        addPageWithIcon(Screen.MEDIA_SOURCE_PICKER, R.string.more, testKey = audioPicker.button.more.key)
    }

    override fun addPageFragment(position: Int, screen: FragmentScreen, pageFragment: ScreenFragment) {
        super.addPageFragment(position, screen, pageFragment)

        // The value is copied after the base class adds the page; a missing extra gives false.
        pageFragment.ensureArguments().putBoolean("argDisableOnlineOptions", intent.getBooleanExtra("argDisableOnlineOptions", false))
    }
}
