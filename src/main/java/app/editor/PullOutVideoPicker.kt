/*
 * Video picker pager that builds its tabs from stored projects and the workspace setting. Each
 * page fragment is then tagged with editor flags and a brand kit context. loadPages decides which
 * tabs exist. addPageFragment writes the arguments that tell each page how to behave.
 */
package app.editor

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import app.search.ensureArguments
import app.util.FragmentScreen
import app.util.Prefs
import com.dorderio.app.utilities.isCompanyAssetsEnabled
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.test.videoPicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.google.gson.reflect.TypeToken

class PullOutVideoPicker : BasePickerFragment() {

    override val screen = Screen.PULL_OUT_VIDEO_PICKER
    override val isTabModeScrollable: Boolean get() = false
    override var mediaPickingFlow: MediaPickingFlow = MediaPickingFlow.EDITOR_VIDEO
    var youTubeFlag: Boolean? = null

    class VideoProjectsTypeToken : TypeToken<List<String>>()

    override fun loadPages() {
        /**
         * The My Projects tab appears only if the stored project list exists and is non-empty.
         */
        if (Prefs.getJson(prefs, "prefsKeyVideoProjects", VideoProjectsTypeToken())?.isNotEmpty() == true)
            addPageWithIcon(Screen.USER_VIDEOS, R.string.my_projects, testKey = videoPicker.button.myProjects.key)
        addPageWithIcon(Screen.DEVICE_VIDEO_PICKER, R.string.gallery, testKey = videoPicker.button.gallery.key)
        addPageWithIcon(Screen.BRAND_KIT_VIDEOS, R.string.my_assets, testKey = videoPicker.button.brandKit.key)
        if (isCompanyAssetsEnabled)
            /**
             * This second BRAND_KIT_VIDEOS tab is told apart from the first only by its position
             * in addPageFragment.
             */
            addPageWithIcon(Screen.BRAND_KIT_VIDEOS, R.string.workspace_assets, testKey = videoPicker.button.companyAssets.key)
        addPageWithIcon(Screen.MEDIA_SOURCE_PICKER, R.string.more, testKey = videoPicker.button.more.key)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments?.containsKey("argYouTube") == true)
            // The flag is forwarded to pages only when the argument was present, so null means
            // unset rather than false.
            youTubeFlag = requireArguments().getBoolean("argYouTube")
    }

    override fun addPageFragment(index: Int, pageId: FragmentScreen, fragment: ScreenFragment) {
        super.addPageFragment(index, pageId, fragment)

        fragment.ensureArguments().apply {
            putBoolean("argUseInEditorAfterUploadToBrandKit", true)
            youTubeFlag?.let { putBoolean("argYouTube", it) }
            // A BRAND_KIT_VIDEOS page at an index after the one indexOfPage reports gets the
            // company context; the context is stored as the enum ordinal. For example, without
            // projects, gallery is 0, my assets 1 and workspace assets 2. If indexOfPage gives 1,
            // page 2 gets EDITOR_COMPANY_ASSETS and page 1 gets EDITOR_USER_ASSETS.
            putInt("argBrandKitContext", (if (pageId == Screen.BRAND_KIT_VIDEOS && index > indexOfPage(pageId)) BrandKitContext.EDITOR_COMPANY_ASSETS else BrandKitContext.EDITOR_USER_ASSETS).ordinal)
        }
    }

}
