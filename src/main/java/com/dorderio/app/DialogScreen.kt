/*
 * Lists every dialog screen the app can show and maps each one to the fragment that displays it.
 * Each constant is an ActionItem whose create() builds a new DialogScreenFragment for that screen,
 * so callers can pass the enum value around and build the fragment from it.
 */
package com.dorderio.app

import app.picker.CreatePickerFragment
import app.picker.FileOpenerFragment
import app.picker.FilePickerFragment
import app.picker.PaperOptionPickerFragment
import app.picker.PaymentMethodPickerFragment
import app.picker.ScheduledPostOptionsFragment
import app.picker.TemplateAutomationIntroFragment
import app.picker.TemplateAutomationPickerFragment
import app.picker.TemplatePlaceholdersWarningFragment
import app.picker.VideoPartOptionsFragment
import app.callbacks.CardPaymentFragment
import app.callbacks.DateTimePickerFragment
import app.formats.AddFormatDialog
import app.formats.CustomFormatDialog
import app.setup.BackgroundPlaceholderSetup
import app.setup.CreditRewardDialog
import app.setup.EmailValidatedDialog
import app.setup.IconPlaceholderSetup
import app.setup.ImagePlaceholderSetup
import app.setup.LogoPlaceholderSetup
import app.setup.UserTypeDialog
import app.setup.WelcomeSetupDialog
import app.billing2.ExportRawPdfFragment
import app.billing2.ShareYourLoveDialog
import app.util.ActionItem
import com.dorderio.app.fragments.ColorEditor
import com.dorderio.app.fragments.create.ImageViewer
import com.dorderio.app.fragments.tour.RateApp
import com.dorderio.app.fragments.tour.RateExperience
import com.dorderio.app.fragments.tour.SetupAppTheme
import com.dorderio.app.fragments.tour.SetupBusiness
import com.dorderio.app.fragments.tour.SetupEmailValidation
import com.dorderio.app.fragments.tour.SetupFormats
import com.dorderio.app.fragments.tour.SetupLead
import com.dorderio.app.fragments.tour.SetupPlaceholdersColors
import com.dorderio.app.fragments.tour.SetupPlaceholdersCompany
import com.dorderio.app.fragments.tour.SetupPlaceholdersContact
import com.dorderio.app.fragments.tour.SetupPlaceholdersFonts
import com.dorderio.app.fragments.tour.SetupProjects
import com.dorderio.app.fragments.tour.SetupTemplatesUnlocked
import com.dorderio.app.widget.AddressPicker
import com.dorderio.app.widget.BoardPicker
import com.dorderio.app.widget.BusinessCategoryPicker
import com.dorderio.app.widget.CountryPicker
import com.dorderio.app.widget.FontSources
import com.dorderio.app.widget.GoogleFontPicker
import com.dorderio.app.widget.LanguagePicker
import com.dorderio.app.widget.ProjectOptions
import com.dorderio.app.widget.ProjectPagesPicker
import com.dorderio.app.widget.UnitFilterPicker
import com.dorderio.app.widget.VideoOptions
import com.dorderio.core.fragment.DialogScreenFragment

/**
 * Declaration order sets each constant's ordinal and the order returned by values(). Inserting or
 * reordering constants changes both; name() changes only when a constant is renamed.
 */
enum class DialogScreen : ActionItem {
    PROJECT_OPTIONS,
    SCHEDULED_POST_OPTIONS,
    VIDEO_OPTIONS,
    VIDEO_PART_OPTIONS,
    DATE_TIME_PICKER,
    LANGUAGE_PICKER,
    COUNTRY_PICKER,
    BUSINESS_CATEGORY_PICKER,
    FONT_SOURCES,
    GOOGLE_FONT_PICKER,
    BOARD_PICKER,
    PROJECT_PAGES_PICKER,
    ADDRESS_PICKER,
    PRINT_OPTION_PICKER,
    UNIT_FILTER_PICKER,
    CREATE_PICKER,
    FILE_PICKER,
    FILE_OPENER,
    COLOR_EDITOR,
    PAYMENT_METHODS,
    CARD_PAYMENT,
    RATE_APP,
    RATE_EXPERIENCE,
    CREDIT_REWARD,
    SHARE_YOUR_LOVE,
    EXPORT_RAW_PDF,
    ADD_FORMAT,
    CUSTOM_FORMAT,
    /**
     * From here the SETUP_ constants cover the setup screens. create() takes their fragments from
     * both the tour package and the setup package.
     */
    SETUP_WELCOME,
    SETUP_USER_TYPE,
    SETUP_PROJECTS,
    SETUP_BUSINESS,
    SETUP_LEAD,
    SETUP_FORMATS,
    SETUP_APP_THEME,
    SETUP_TEMPLATES_UNLOCKED,
    SETUP_EMAIL_VALIDATION,
    SETUP_EMAIL_VALIDATED,
    SETUP_PLACEHOLDERS_COMPANY,
    SETUP_PLACEHOLDERS_COLORS,
    SETUP_PLACEHOLDERS_FONTS,
    SETUP_PLACEHOLDERS_LOGOS,
    SETUP_PLACEHOLDERS_ICONS,
    SETUP_PLACEHOLDERS_IMAGES,
    SETUP_PLACEHOLDERS_BACKGROUNDS,
    SETUP_PLACEHOLDERS_CONTACT,
    IMAGE_VIEWER,
    TEMPLATE_AUTOMATION_PICKER,
    TEMPLATE_AUTOMATION_INTRO,
    TEMPLATE_PLACEHOLDERS_WARNING;

    /**
     * The when has no else branch, so it must name every constant; a constant added without a
     * branch fails to compile. Each call builds a new instance, so two calls never return the same
     * fragment object.
     */
    override fun create(): DialogScreenFragment = when (this) {
        PROJECT_OPTIONS -> ProjectOptions()
        SCHEDULED_POST_OPTIONS -> ScheduledPostOptionsFragment()
        VIDEO_OPTIONS -> VideoOptions()
        VIDEO_PART_OPTIONS -> VideoPartOptionsFragment()
        DATE_TIME_PICKER -> DateTimePickerFragment()
        LANGUAGE_PICKER -> LanguagePicker()
        COUNTRY_PICKER -> CountryPicker()
        BUSINESS_CATEGORY_PICKER -> BusinessCategoryPicker()
        FONT_SOURCES -> FontSources()
        GOOGLE_FONT_PICKER -> GoogleFontPicker()
        BOARD_PICKER -> BoardPicker()
        PROJECT_PAGES_PICKER -> ProjectPagesPicker()
        ADDRESS_PICKER -> AddressPicker()
        // PRINT_OPTION_PICKER is shown by the paper option picker, so the constant's name and its
        // fragment's name differ.
        PRINT_OPTION_PICKER -> PaperOptionPickerFragment()
        UNIT_FILTER_PICKER -> UnitFilterPicker()
        CREATE_PICKER -> CreatePickerFragment()
        FILE_PICKER -> FilePickerFragment()
        FILE_OPENER -> FileOpenerFragment()
        COLOR_EDITOR -> ColorEditor()
        PAYMENT_METHODS -> PaymentMethodPickerFragment()
        CARD_PAYMENT -> CardPaymentFragment()
        RATE_APP -> RateApp()
        RATE_EXPERIENCE -> RateExperience()
        CREDIT_REWARD -> CreditRewardDialog()
        SHARE_YOUR_LOVE -> ShareYourLoveDialog()
        // ADD_FORMAT and EXPORT_RAW_PDF are matched in a different order from their declaration.
        // The when matches by value, so branch order does not matter.
        ADD_FORMAT -> AddFormatDialog()
        EXPORT_RAW_PDF -> ExportRawPdfFragment()
        CUSTOM_FORMAT -> CustomFormatDialog()
        SETUP_WELCOME -> WelcomeSetupDialog()
        SETUP_USER_TYPE -> UserTypeDialog()
        SETUP_PROJECTS -> SetupProjects()
        SETUP_BUSINESS -> SetupBusiness()
        SETUP_LEAD -> SetupLead()
        SETUP_FORMATS -> SetupFormats()
        SETUP_APP_THEME -> SetupAppTheme()
        SETUP_TEMPLATES_UNLOCKED -> SetupTemplatesUnlocked()
        SETUP_EMAIL_VALIDATION -> SetupEmailValidation()
        // SETUP_EMAIL_VALIDATED builds a dialog from the setup package, while
        // SETUP_EMAIL_VALIDATION builds a tour fragment.
        SETUP_EMAIL_VALIDATED -> EmailValidatedDialog()
        SETUP_PLACEHOLDERS_COMPANY -> SetupPlaceholdersCompany()
        SETUP_PLACEHOLDERS_COLORS -> SetupPlaceholdersColors()
        SETUP_PLACEHOLDERS_FONTS -> SetupPlaceholdersFonts()
        // The logo, icon, image and background placeholder setups each use a fragment from the
        // setup package. The company, colors, fonts and contact ones use tour fragments.
        SETUP_PLACEHOLDERS_LOGOS -> LogoPlaceholderSetup()
        SETUP_PLACEHOLDERS_ICONS -> IconPlaceholderSetup()
        SETUP_PLACEHOLDERS_IMAGES -> ImagePlaceholderSetup()
        SETUP_PLACEHOLDERS_BACKGROUNDS -> BackgroundPlaceholderSetup()
        SETUP_PLACEHOLDERS_CONTACT -> SetupPlaceholdersContact()
        IMAGE_VIEWER -> ImageViewer()
        TEMPLATE_AUTOMATION_PICKER -> TemplateAutomationPickerFragment()
        TEMPLATE_AUTOMATION_INTRO -> TemplateAutomationIntroFragment()
        TEMPLATE_PLACEHOLDERS_WARNING -> TemplatePlaceholdersWarningFragment()
    }
}
