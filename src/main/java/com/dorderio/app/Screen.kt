/*
 * Names each screen the app can show and builds a fresh fragment for it. A screen travels in an
 * Intent as its ordinal under the "extra_screen" key, so the declaration order of the constants is
 * the numbering every intent uses, and index exposes that same number. create() picks the fragment
 * class through one exhaustive when, passes the result through FragmentUtils.init and returns it.
 * A few constants add arguments or choose their class at call time. Title, index, dataKey and
 * asIntent are getters recomputed on every read, with no stored state.
 */
package com.dorderio.app

import android.content.Intent

import app.callbacks.BlankFragment
import app.callbacks.CommunityFragment
import app.callbacks.HelpCenterFragment
import app.callbacks.OAuth2Fragment
import app.callbacks.OpenSourceLicensesFragment
import fragments.QuickBooksFragment
import app.callbacks.SsoLogInFragment
import app.callbacks.UpgradeCarouselFragment
import app.callbacks.UserVideosFragment
import com.dorderio.app.fragments.Colors
import com.dorderio.app.fragments.ConvertFiles
import com.dorderio.app.fragments.CustomColorPicker
import com.dorderio.app.fragments.ExploreProjects
import com.dorderio.app.fragments.ExportOptions
import com.dorderio.app.fragments.ExportOverview
import com.dorderio.app.fragments.FriendProjects
import com.dorderio.app.fragments.FriendsProjects
import com.dorderio.app.fragments.GeneratedTemplates
import com.dorderio.app.fragments.GridTemplates
import com.dorderio.app.fragments.ImportPdf
import com.dorderio.app.fragments.Placeholders
import com.dorderio.app.fragments.ProjectFolders
import com.dorderio.app.fragments.Schedule
import com.dorderio.app.fragments.SimpleWeb
import com.dorderio.app.fragments.Templates
import com.dorderio.app.fragments.UserPdfs
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.fragments.create.FacebookAlbumPicker
import com.dorderio.app.fragments.create.FacebookPhotoPicker
import com.dorderio.app.fragments.create.FormatOrder
import com.dorderio.app.fragments.create.Formats
import com.dorderio.app.fragments.create.InstagramPhotoPicker
import com.dorderio.app.fragments.create.MediaSourcePicker
import com.dorderio.app.fragments.create.OnlinePhotoPicker
import com.dorderio.app.fragments.create.PlatformPhotoPicker
import com.dorderio.app.fragments.create.TemplatePlaceholderFiller
import com.dorderio.app.fragments.create.ViewerOverview
import com.dorderio.app.fragments.create.ViewerPage
import com.dorderio.app.fragments.editor.BackgroundPicker
import com.dorderio.app.fragments.editor.DeviceAudioPicker
import com.dorderio.app.fragments.editor.DevicePhotoPicker
import com.dorderio.app.fragments.editor.DeviceVideoPicker
import com.dorderio.app.fragments.editor.FontPicker
import com.dorderio.app.fragments.editor.FormatSelection
import com.dorderio.app.fragments.editor.Layers
import com.dorderio.app.fragments.editor.OnlineElementPicker
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.fragments.editor.PullOutAnimations
import com.dorderio.app.fragments.editor.PullOutColorPicker
import com.dorderio.app.fragments.editor.PullOutFontPicker
import com.dorderio.app.fragments.editor.PullOutHistory
import com.dorderio.app.fragments.editor.PullOutMediaLicensePayment
import com.dorderio.app.fragments.editor.PullOutPrintBleed
import com.dorderio.app.fragments.editor.PullOutPrintImages
import com.dorderio.app.fragments.editor.PullOutPrintProof
import com.dorderio.app.fragments.editor.PullOutTextEditor
import com.dorderio.app.fragments.editor.RestrictedPicker
import com.dorderio.app.fragments.editor.ShapePicker
import com.dorderio.app.fragments.editor.SimpleEditor
import com.dorderio.app.fragments.editor.StickerPicker
import com.dorderio.app.fragments.library.BrandAssets
import com.dorderio.app.fragments.library.BrandKit
import com.dorderio.app.fragments.library.BrandKitColors
import com.dorderio.app.fragments.library.BrandKitFields
import com.dorderio.app.fragments.library.BrandKitFolders
import com.dorderio.app.fragments.library.BrandKitIcons
import com.dorderio.app.fragments.library.BrandKitImages
import com.dorderio.app.fragments.library.BrandKitLogos
import com.dorderio.app.fragments.library.BrandKitTexts
import com.dorderio.app.fragments.library.BrandKitVideos
import com.dorderio.app.fragments.tour.BrandKitCompanyCategory
import com.dorderio.app.fragments.tour.BrandKitCompanyDetails
import com.dorderio.app.fragments.tour.BubbleGame
import com.dorderio.app.fragments.tour.FormatSetupPage
import com.dorderio.app.fragments.tour.MoreAppsTour
import com.dorderio.app.fragments.tour.PdfTour
import com.dorderio.app.fragments.tour.SetupScreenBusiness
import com.dorderio.app.fragments.tour.SetupScreenEmployees
import com.dorderio.app.fragments.tour.SetupScreenPdfTools
import com.dorderio.app.fragments.tour.SetupScreenPdfUserType
import com.dorderio.app.fragments.tour.SetupScreenProjects
import com.dorderio.app.fragments.tour.SetupScreenUserType
import app.listeners3.IntroTourPage
import app.listeners3.UpgradeTourPage
import app.picker.BusinessLogosFragment
import app.search.FragmentUtils
import app.util.FragmentScreen
import screens.ScreenTitles
import com.dorderio.app.utilities.isPdfUser
import com.dorderio.app.widget.NetworkPicker
import com.dorderio.app.widget.ScheduledTimes
import com.dorderio.core.fragment.ScreenFragment

import com.dorderio.core.util.withArgs

import app.fragments.ImagePickerFragment

import app.formats.TransitionPickerFragment

import app.editor.AudioPartsFragment
import app.editor.AudioPartsPage
import app.editor.ElementPickerPage
import app.editor.PullOutPageOrderFragment
import app.editor.PullOutPhotoPickerFragment
import app.editor.PullOutTextPickerFragment
import app.editor.PullOutVideoPartsFragment
import app.editor.PullOutVideoPicker
import app.editor.TextBannerPicker
import app.editor.VideoPartsPage

import app.setup.BrandKitLibraryFragment
import app.setup.BrandKitWelcomeFragment
import app.setup.AppReviewTourPage

/**
 * The constants sit under area comments, but those groups have no effect on behaviour. Only each
 * constant's position matters, because its ordinal is the value written to intents, so inserting a
 * constant near the top shifts the number of every constant after it.
 */
enum class Screen : FragmentScreen {
    /**
     * First constant, so its ordinal and index are 0, and an intent built for it carries 0 under
     * "extra_screen".
     */
    IMPORT_PDF,
    /**
     * Ordinal 1. USER_PROJECTS follows with 2, CREATE with 3 and IMAGES with 4.
     */
    CONVERT,

    // My Designs
    USER_PROJECTS,

    // Create
    CREATE,

    /**
     * Built as ImagePickerFragment from the app.fragments package, not from
     * com.dorderio.app.fragments like most neighbours.
     */
    IMAGES,

    // Community
    COMMUNITY,

    BRAND_ASSETS,
    QUICK_BOOKS,

    /**
     * Has no class of its own: create() returns a Create fragment with argShowAll set to true, so
     * it differs from CREATE only by that argument.
     */
    MORE,
    BUBBLE_GAME,

    // Tours
    TOUR_INTRO,
    TOUR_PDF,
    TOUR_APP_REVIEW,
    TOUR_MORE_APPS,
    TOUR_UPGRADE,
    /**
     * Sits among the tours but is built as UpgradeCarouselFragment, a different class from the
     * UpgradeTourPage that TOUR_UPGRADE yields.
     */
    UPGRADE_CAROUSEL,

    // Miscellaneous
    BUSINESS_LOGOS,
    FORMAT_SETUP_PAGE,

    // Brand Kit Tour
    BRAND_KIT_WELCOME,
    BRAND_KIT_CATEGORY,
    BRAND_KIT_DETAILS,
    /**
     * These four tour steps map to fragments from the app.setup and tour packages, not to the
     * library fragments the Brand Kit constants further down produce.
     */
    BRAND_KIT_LIBRARY,

    // Setup Wizard
    SETUP_USER_TYPE,
    SETUP_PROJECTS,
    SETUP_BUSINESS,
    SETUP_EMPLOYEES,
    SETUP_PDF_USER_TYPE,
    SETUP_PDF_TOOLS,

    // Documents
    VIEWER_OVERVIEW,
    VIEWER_PAGE,
    PLACEHOLDERS,
    /**
     * UserPdfs is also what USER_PROJECTS yields when isPdfUser is true, so two different ordinals
     * can produce the same fragment class.
     */
    USER_PDFS,
    USER_VIDEOS,
    FORMATS,
    TEMPLATES,
    GRID_TEMPLATES,
    GENERATED_TEMPLATES,
    FORMAT_SELECTION,
    EXPORT_OVERVIEW,
    EXPORT_OPTIONS,
    SCHEDULE,
    EXPLORE_PROJECTS,
    FRIENDS_PROJECTS,
    FRIEND_PROJECTS,
    PROJECT_FOLDERS,
    WEB,
    /**
     * Built as BlankFragment from app.callbacks; it takes no arguments in create().
     */
    BLANK,

    // Picker
    FORMAT_ORDER,
    DEVICE_AUDIO_PICKER,
    DEVICE_VIDEO_PICKER,
    DEVICE_PHOTO_PICKER,
    ONLINE_PHOTO_PICKER,
    MEDIA_SOURCE_PICKER,
    PLATFORM_PHOTO_PICKER,
    INSTAGRAM_PHOTO_PICKER,
    FACEBOOK_PHOTO_PICKER,
    FACEBOOK_ALBUM_PICKER,

    // Brand Kit
    BRAND_KIT,
    BRAND_KIT_COLORS,
    BRAND_KIT_IMAGES,
    BRAND_KIT_LOGOS,
    BRAND_KIT_ICONS,
    BRAND_KIT_VIDEOS,
    BRAND_KIT_TEXTS,
    BRAND_KIT_FIELDS,
    BRAND_KIT_FOLDERS,

    // Editor
    COLORS,
    CUSTOM_COLOR_PICKER,
    SIMPLE_EDITOR,
    LAYERS,
    BACKGROUND_PICKER,
    FONT_PICKER,
    RESTRICTED_PICKER,
    SHAPE_PICKER,
    STICKER_PICKER,
    ONLINE_ELEMENT_PICKER,
    TEXT_BANNER_PICKER,
    PULL_OUT_PHOTO_PICKER,
    PULL_OUT_VIDEO_PICKER,
    PULL_OUT_TEXT_PICKER,
    PULL_OUT_TEXT_EDITOR,
    PULL_OUT_FONT_PICKER,
    PULL_OUT_COLOR_PICKER,
    /**
     * Built as ElementPickerPage rather than a class with the PullOut prefix its neighbours use.
     */
    PULL_OUT_ELEMENT_PICKER,
    PULL_OUT_HISTORY,
    /**
     * Built as AudioPartsPage, while AUDIO_PARTS is built as AudioPartsFragment, so these two
     * audio constants give different classes.
     */
    PULL_OUT_AUDIO_MANAGER,
    AUDIO_PARTS,
    /**
     * Built as VideoPartsPage, while PULL_OUT_PART_ORDER is built as PullOutVideoPartsFragment.
     */
    VIDEO_PART_ORDER,
    PULL_OUT_PART_ORDER,
    PULL_OUT_PAGE_ORDER,
    PAGE_ORDER,
    PULL_OUT_ANIMATIONS,
    PULL_OUT_PRINT_IMAGES,
    PULL_OUT_PRINT_BLEED,
    PULL_OUT_PRINT_PROOF,
    PULL_OUT_MEDIA_LICENSE_PAYMENT,
    NETWORK_PICKER,
    SCHEDULED_TIMES,
    /**
     * Declared in the Editor group yet built as OAuth2Fragment from app.callbacks.
     */
    OAUTH2,

    // Video
    VIDEO_TRANSITION_PICKER,

    // Settings
    OPEN_SOURCE_LICENSES,
    HELP_CENTER,

    // TemplatePlaceholderFiller
    TEMPLATE_PLACEHOLDER_FILLER,

    // Authentication
    SSO_LOG_IN;

    /**
     * Builds a bare Intent with no component or action, holding only the Int ordinal, so the
     * caller must set the target before starting it. For example, CREATE gives an extra value of
     * 3.
     */
    override fun createIntent() = Intent().putExtra("extra_screen", ordinal)

    /**
     * Each call constructs a new fragment and nothing is cached, so two calls for the same
     * constant return two distinct instances.
     */
    override fun create(): ScreenFragment {
        // The when is used as an expression over the enum, so it must cover every constant. Adding
        // a constant without a branch fails to compile instead of falling through at run time.
        val fragment: ScreenFragment = when (this) {
            // Branch order here does not follow declaration order. Matching is by constant, so
            // reordering branches changes nothing.
            IMAGES -> ImagePickerFragment()

            BRAND_ASSETS -> BrandAssets()
            COMMUNITY -> CommunityFragment()
            BUBBLE_GAME -> BubbleGame()

            CONVERT -> ConvertFiles()

            IMPORT_PDF -> ImportPdf()

            BUSINESS_LOGOS -> BusinessLogosFragment()
            BLANK -> BlankFragment()
            TEMPLATE_PLACEHOLDER_FILLER -> TemplatePlaceholderFiller()
            OAUTH2 -> OAuth2Fragment()
            OPEN_SOURCE_LICENSES -> OpenSourceLicensesFragment()
            HELP_CENTER -> HelpCenterFragment()
            SSO_LOG_IN -> SsoLogInFragment()
            WEB -> SimpleWeb()

            TOUR_INTRO -> IntroTourPage()
            TOUR_APP_REVIEW -> AppReviewTourPage()
            TOUR_PDF -> PdfTour()
            TOUR_MORE_APPS -> MoreAppsTour()
            TOUR_UPGRADE -> UpgradeTourPage()

            VIEWER_PAGE -> ViewerPage()
            VIEWER_OVERVIEW -> ViewerOverview()

            BRAND_KIT -> BrandKit()

            COLORS -> Colors()

            CUSTOM_COLOR_PICKER -> CustomColorPicker()

            SIMPLE_EDITOR -> SimpleEditor()

            LAYERS -> Layers()

            BACKGROUND_PICKER -> BackgroundPicker()

            FONT_PICKER -> FontPicker()

            RESTRICTED_PICKER -> RestrictedPicker()

            SHAPE_PICKER -> ShapePicker()

            STICKER_PICKER -> StickerPicker()

            NETWORK_PICKER -> NetworkPicker()

            SCHEDULED_TIMES -> ScheduledTimes()

            FORMATS -> Formats()
            EXPORT_OVERVIEW -> ExportOverview()
            EXPORT_OPTIONS -> ExportOptions()
            VIDEO_TRANSITION_PICKER -> TransitionPickerFragment()

            // Editor pullouts...

            PULL_OUT_PHOTO_PICKER -> PullOutPhotoPickerFragment()

            PULL_OUT_VIDEO_PICKER -> PullOutVideoPicker()

            PULL_OUT_TEXT_PICKER -> PullOutTextPickerFragment()

            PULL_OUT_TEXT_EDITOR -> PullOutTextEditor()

            PULL_OUT_HISTORY -> PullOutHistory()

            PULL_OUT_AUDIO_MANAGER -> AudioPartsPage()

            AUDIO_PARTS -> AudioPartsFragment()

            VIDEO_PART_ORDER -> VideoPartsPage()

            PULL_OUT_PART_ORDER -> PullOutVideoPartsFragment()

            PULL_OUT_PAGE_ORDER -> PullOutPageOrderFragment()

            PAGE_ORDER -> PageOrder()

            PLACEHOLDERS -> Placeholders()

            PROJECT_FOLDERS -> ProjectFolders()

            SCHEDULE -> Schedule()

            CREATE -> Create()

            EXPLORE_PROJECTS -> ExploreProjects()

            FRIENDS_PROJECTS -> FriendsProjects()

            FRIEND_PROJECTS -> FriendProjects()

            GRID_TEMPLATES -> GridTemplates()

            GENERATED_TEMPLATES -> GeneratedTemplates()

            // apply returns the Create instance itself, whatever withArgs returns, so the fragment
            // assigned is the one carrying argShowAll set to true.
            MORE -> Create().apply { withArgs(Pair("argShowAll", true)) }

            UPGRADE_CAROUSEL -> UpgradeCarouselFragment()

            USER_PDFS -> UserPdfs()

            QUICK_BOOKS -> QuickBooksFragment()

            TEMPLATES -> Templates()

            // isPdfUser is read each time create() runs, so the chosen class can change between
            // calls for this one constant: true gives UserPdfs, false gives UserProjects.
            USER_PROJECTS -> if (isPdfUser) UserPdfs() else UserProjects()

            USER_VIDEOS -> UserVideosFragment()

            PULL_OUT_ELEMENT_PICKER -> ElementPickerPage()

            PULL_OUT_FONT_PICKER -> PullOutFontPicker()

            PULL_OUT_COLOR_PICKER -> PullOutColorPicker()

            PULL_OUT_PRINT_IMAGES -> PullOutPrintImages()

            PULL_OUT_PRINT_BLEED -> PullOutPrintBleed()

            PULL_OUT_PRINT_PROOF -> PullOutPrintProof()

            PULL_OUT_MEDIA_LICENSE_PAYMENT -> PullOutMediaLicensePayment()

            FORMAT_SELECTION -> FormatSelection()

            FORMAT_SETUP_PAGE -> FormatSetupPage()

            TEXT_BANNER_PICKER -> TextBannerPicker()

            ONLINE_ELEMENT_PICKER -> OnlineElementPicker()

            PULL_OUT_ANIMATIONS -> PullOutAnimations()

            FORMAT_ORDER -> FormatOrder()

            ONLINE_PHOTO_PICKER -> OnlinePhotoPicker()

            MEDIA_SOURCE_PICKER -> MediaSourcePicker()

            PLATFORM_PHOTO_PICKER -> PlatformPhotoPicker()

            INSTAGRAM_PHOTO_PICKER -> InstagramPhotoPicker()

            FACEBOOK_PHOTO_PICKER -> FacebookPhotoPicker()

            FACEBOOK_ALBUM_PICKER -> FacebookAlbumPicker()

            DEVICE_PHOTO_PICKER -> DevicePhotoPicker()

            DEVICE_AUDIO_PICKER -> DeviceAudioPicker()

            DEVICE_VIDEO_PICKER -> DeviceVideoPicker()

            // The brand kit tour steps mix classes named with a Fragment suffix (welcome, library)
            // and without one (category, details).
            BRAND_KIT_WELCOME -> BrandKitWelcomeFragment()
            BRAND_KIT_CATEGORY -> BrandKitCompanyCategory()
            BRAND_KIT_DETAILS -> BrandKitCompanyDetails()
            BRAND_KIT_LIBRARY -> BrandKitLibraryFragment()

            BRAND_KIT_COLORS -> BrandKitColors()
            BRAND_KIT_IMAGES -> BrandKitImages()
            BRAND_KIT_LOGOS -> BrandKitLogos()
            BRAND_KIT_ICONS -> BrandKitIcons()
            BRAND_KIT_VIDEOS -> BrandKitVideos()
            BRAND_KIT_TEXTS -> BrandKitTexts()
            BRAND_KIT_FIELDS -> BrandKitFields()
            BRAND_KIT_FOLDERS -> BrandKitFolders()

            // The four general setup-wizard steps, each mapped to its own SetupScreen class.
            SETUP_USER_TYPE -> SetupScreenUserType()
            SETUP_PROJECTS -> SetupScreenProjects()
            SETUP_BUSINESS -> SetupScreenBusiness()
            SETUP_EMPLOYEES -> SetupScreenEmployees()

            // The PDF setup pair has separate classes from the general setup steps above.
            SETUP_PDF_USER_TYPE -> SetupScreenPdfUserType()
            // Last branch. Once the when ends, fragment holds a non-null ScreenFragment for every
            // constant.
            SETUP_PDF_TOOLS -> SetupScreenPdfTools()
        }

        // Shared setup applied to every newly created screen fragment
        FragmentUtils.init(fragment)

        // Returned only after FragmentUtils.init, so callers always receive the fragment after
        // that shared setup.
        return fragment
    }

    /**
     * Looked up through ScreenTitles on each read; the enum stores no title.
     */
    val title get() = ScreenTitles.getTitle(this)
    /**
     * The same number createIntent stores, for example 0 for IMPORT_PDF, and it changes whenever
     * constants are reordered.
     */
    val index get() = ordinal

    /** The cache key of the screen's list; a recycler's dataKey starts with it. */
    val dataKey: String get() = util.ScreenNames.forScreen(this)

    /** The intent that shows the screen in a container activity (callers set its class). */
    val asIntent: Intent get() = createIntent()
}
