/*
 * Handles clicks for many unrelated screens, dialogs and view holders through one listener, where
 * the integer kind picks the branch. Kinds 0 through 28 each have their own branch, and every
 * other value falls to the email-validation branch. Each branch casts target to the type it
 * expects, so pairing a kind with the wrong target throws ClassCastException on the first click.
 * Most branches call a single method on the target. A few change view visibility or colours
 * directly, post events, or open dialogs and other apps.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.text.InputType
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.fragments.create.TemplatePlaceholderFiller
import com.dorderio.app.fragments.create.ViewerOverview
import com.dorderio.app.fragments.editor.FontPicker
import com.dorderio.app.fragments.editor.PullOutAnimations
import com.dorderio.app.fragments.editor.PullOutMediaLicensePayment
import com.dorderio.app.fragments.editor.PullOutTextEditor
import com.dorderio.app.fragments.editor.VideoParts
import com.dorderio.app.fragments.library.BrandAssets
import com.dorderio.app.fragments.library.BrandKitColors
import com.dorderio.app.fragments.library.BrandKitElements
import com.dorderio.app.fragments.library.BrandKitElementsWithPlaceholders
import com.dorderio.app.fragments.library.BrandKitIcons
import com.dorderio.app.fragments.library.BrandKitTexts
import com.dorderio.app.fragments.library.BrandKitVideos
import com.dorderio.app.fragments.library.PlayableBrandKitElements
import com.dorderio.app.fragments.tour.MoreAppsTour
import com.dorderio.app.fragments.tour.RateExperience
import com.dorderio.app.fragments.tour.SetupAppTheme
import com.dorderio.app.fragments.tour.SetupBusiness
import com.dorderio.app.fragments.tour.SetupEmailValidation
import com.dorderio.app.model.BusinessAge
import com.dorderio.app.model.Event
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.*
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.*
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.certificates.R
import com.dorderio.core.base.*
import com.dorderio.core.util.*
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.TextInputEditText
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import de.greenrobot.event.EventBus
import helpers.fromHtml
import helpers.isAttached
import helpers.setTag
import com.dorderio.core.util.toolbarActivity
import kotlin.jvm.internal.Ref
import app.setup.BrandKitLibraryFragment
import com.dorderio.core.util.log
import com.dorderio.core.util.logError
import com.dorderio.core.util.set
import theme.defaultAccentColor
import ui.primaryIconColor

// One click listener shared by many screens; kind selects which action runs on target
class ViewClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val c = target as ConvertFiles
                // The options toggle responds only when there are items or a search query; an
                // empty list with no query ignores the tap.
                if (!c.isEmpty() || c.searchQuery.isNotEmpty()) {
                    if (c.optionsCollapsed)
                        c.showOptions()
                    else
                        c.hideOptions()
                }
            }
            1 -> {
                val c = target as CustomColorPicker
                // The colour is saved only when showBrandKit is set; the result is returned in
                // both cases.
                if (c.showBrandKit) {
                    val color = c.currentColor

                    saveColor(color)
                }

                // The picked colour goes back under the extra key "item" with RESULT_OK before
                // finishing; with no activity, neither step runs.
                c.activity?.setResult(Activity.RESULT_OK, Intent().putExtra("item", c.currentColor))
                c.activity?.finish()
            }
            2 -> {
                val c = target as Placeholders
                // Only Incentive.SETUP runs its own action on the toolbar activity; any other
                // result shows the first entry of Defaults.setupFlow as a dialog.
                when (val incentive = Incentive.getNextAvailable()) {
                    Incentive.SETUP -> c.toolbarActivity?.run { incentive.onExecute(this) }
                    else -> c.toolbarActivity?.run { showDialog(run {
                        Defaults.setupFlow.first()
                    }) }
                }
            }
            3 -> {
                val c = target as ProjectFolders
                // The name callback receives this fragment, its folder id, its screen name and its
                // hash code.
                val id = c.hashCode()
                val placeholderId = c.folderId
                val screenName = c.screenName2
                c.showEditTextDialogFragment(
                    R.string.add_new_folder,
                    R.string.name,
                    null, InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                    checkNewInput = c.FolderNameCallback(placeholderId, c, screenName, id)
                )
            }
            4 -> {
                val c = target as StripePayment

                // Acts only while rootView is hidden or missing and the fragment is attached.
                if (c.rootView?.isVisible != true && c.isAttached) {
                    // A typed code is applied first while no discount is set; otherwise the card
                    // is submitted, which is skipped when cardWidget is null. Example: with
                    // discountCode null and text in the field, the first tap applies the discount,
                    // and a later tap with discountCode set submits the card.
                    if (c.discountCode == null && !c.view?.findViewById<TextInputEditText>(R.id.etDiscountCode)?.trimmedText().isNullOrEmpty())
                        c.applyDiscount(c.view?.findViewById<TextInputEditText>(R.id.etDiscountCode)?.trimmedText().orEmpty())
                    else
                        c.cardWidget?.let { c.submitCard(it, null) }
                }
            }
            5 -> {
                val c = target as UserProjects

                // Free users and team members get the create flow here; everyone else causes
                // DrawerItem.CREATE to be posted on the default EventBus.
                if (isFreeUser || isTeamMember) {
                    when {
                        // On the PDF screen, an empty list opens the file picker directly when
                        // PDFs are enabled; every other case shows a picker dialog.
                        c.projectScreen == Screen.USER_PDFS && c.isEmpty() && isPdfEnabled -> c.pickPdfFile()
                        else -> {
                            c.toolbarActivity?.let { activity ->
                                val fragment = (if (isVideoApp()) DialogScreen.VIDEO_PART_OPTIONS else DialogScreen.CREATE_PICKER).create()
                                // The dialog is tagged with the hash code of the UserProjects
                                // fragment that opened it.
                                fragment.setTag(c.hashCode().toLong())
                                activity.showDialogFragment(fragment, false)
                            }
                        }
                    }
                } else EventBus.getDefault().post(DrawerItem.CREATE)
            }
            6 -> {
                // The shared reference may still be empty, and in that case nothing is dismissed.
                val c = target as Ref.ObjectRef<DialogInterface?>
                c.element?.dismissSafely()
            }
            7 -> {
                val c = target as TemplatePlaceholderFiller.ColorPlaceholderViewHolder

                // Each view flips on its own, so the tooltip parts and the pick button trade
                // places only when they start in opposite states.
                c.tooltip.isVisible = !c.tooltip.isVisible
                c.closeTooltip.isVisible = !c.closeTooltip.isVisible
                c.tooltipText.isVisible = !c.tooltipText.isVisible
                c.pickButton.isVisible = !c.pickButton.isVisible
            }
            8 -> {
                val c = target as TemplatePlaceholderFiller.ImagePlaceholderViewHolder

                // Unlike kind 7, this branch does not toggle: it always hides the tooltip parts
                // and shows the pick button.
                c.tooltip.isVisible = false
                c.closeTooltip.isVisible = false
                c.tooltipText.isVisible = false
                c.pickButton.isVisible = true
            }
            9 -> {
                val c = target as ViewerOverview

                // The pop is skipped while detached, because parentFragmentManager throws when the
                // fragment has no manager.
                if (c.isAttached)
                    popBackStack(c.parentFragmentManager, false)
            }
            10 -> {
                val c = target as FontPicker

                c.setUpSearchField()
            }
            11 -> {
                val c = target as PullOutAnimations

                val rootView = c.view
                // Switches from the animations list to the duration panel only when the panel
                // exists and is hidden; tapping again while it shows does nothing.
                if (rootView != null && rootView.findViewById<ConstraintLayout>(R.id.clDuration)?.isVisible == false) {
                    // The duration button takes the accent colour and the animations button takes
                    // the primary icon colour, for both text and icon tint.
                    val defaultColor = rootView.findViewById<Button>(R.id.bDuration).context.defaultAccentColor
                    val colorWhite = rootView.findViewById<Button>(R.id.bAnimations).context.primaryIconColor
                    rootView.findViewById<Button>(R.id.bAnimations).setTextColor(colorWhite)
                    rootView.findViewById<Button>(R.id.bAnimations).iconTint = ColorStateList.valueOf(colorWhite)
                    rootView.findViewById<Button>(R.id.bDuration).setTextColor(defaultColor)
                    rootView.findViewById<Button>(R.id.bDuration).iconTint = ColorStateList.valueOf(defaultColor)
                    c.recyclerView.isVisible = false
                    rootView.findViewById<ConstraintLayout>(R.id.clDuration).isVisible = true
                    rootView.findViewById<CheckBox>(R.id.cbApplyToAll).setText(R.string.apply_same_duration__to_all_pages)
                    // The apply-to-all box is relabelled for duration and shows the project's
                    // current applyDurationAllPages value.
                    rootView.findViewById<CheckBox>(R.id.cbApplyToAll).isChecked = c.project.applyDurationAllPages
                    c.updateHeight()
                }
            }
            12 -> {
                val c = target as PullOutMediaLicensePayment
                // The picker is hidden first. Then the proceed command is posted with the export
                // flow name, null when exportFlow is null, and with exitFlow as loggedIn.
                Event("cmdHidePullOutPicker").post(0L)
                Event("cmdProceedUnlicensed", c.exportFlow?.name?.toString(), loggedIn = c.exitFlow).post(0L)
            }
            13 -> {
                val c = target as PullOutTextEditor

                log("Editor: HideKeyboard tapped")
                // If the text field has focus, the tap only clears that focus; otherwise it calls
                // goBack.
                if (c.view?.findViewById<EditTextWithOnBack>(R.id.editText)?.hasFocus() == true) {
                    c.view?.findViewById<EditTextWithOnBack>(R.id.editText)?.clearFocus()
                } else {
                    c.goBack()
                }
            }
            14 -> {
                val c = target as VideoParts

                // addEnabled is cleared even when toolbarActivity is null and no dialog opens.
                c.addEnabled = false
                c.toolbarActivity?.let { activity ->
                    val fragment = DialogScreen.VIDEO_PART_OPTIONS.create()
                    // Unlike kind 5, this VIDEO_PART_OPTIONS dialog carries argEditing set to true
                    // and is tagged with the VideoParts hash code.
                    fragment.set("argEditing" to true)
                    fragment.setTag(c.hashCode().toLong())
                    activity.showDialogFragment(fragment, false)
                }
            }
            15 -> BrandAssets.showBrandKitPicker(target as BrandAssets)
            16 -> {
                val c = target as BrandKitColors
                // Nothing happens without access. If palettes are loaded, one is added now;
                // otherwise addPaletteOnLoad is set, and offline mode also scrolls to the adapter
                // position of the last item.
                if (c.checkAccess("Brand Kit Palettes")) {
                    if (c.brandKitContext.getBrandKitPalettes() != null)
                        c.addPalette()
                    else if (c.isOfflineMode()) {
                        c.addPaletteOnLoad = true
                        c.scrollToPosition(c.toAdapterPosition(c.items.lastIndex))
                    } else
                        c.addPaletteOnLoad = true
                }
            }
            17 -> {
                val c = target as BrandKitElements<*>

                c.reloadItems()
            }
            18 -> {
                val c = target as BrandKitElementsWithPlaceholders<*>.FieldsViewHolder
                // Kinds 18 and 19 both end edit mode on their view holder.
                c.setEditMode(false)
            }
            19 -> {
                val c = target as BrandKitElementsWithPlaceholders<*>.PlaceholdersViewHolder
                c.setEditMode(false)
            }
            20 -> {
                val c = target as BrandKitIcons

                c.reloadItems()
            }
            21 -> {
                val c = target as BrandKitTexts

                c.reloadItems()
            }
            22 -> {
                val c = target as BrandKitVideos
                // The pro app is chosen when it is available, otherwise the base app. The redirect
                // is the ADD_VIDEO enum name followed by the company query; for example, company
                // id 42 adds "?company=42".
                c.activity?.openInApp(
                    if (App.DORDERIO_PRO.isAvailableFor(c.activity)) App.DORDERIO_PRO else App.DORDERIO,
                    enumName(RedirectTarget.ADD_VIDEO) + "?company=${c.brandKitContext.companyId}",
                    true
                )
            }
            23 -> {
                (target as PlayableBrandKitElements<*>).reloadItems()
            }
            24 -> {
                val c = target as BrandKitLibraryFragment
                c.openScreen(Screen.FONT_PICKER)
            }
            25 -> {
                val c = target as MoreAppsTour
                // The share is logged before anything else, keyed by the ad id or, if that is
                // null, its package name.
                AnalyticsLogger.logShare(
                    c.ad.id ?: c.ad.packageName!!,
                    "more_apps"
                )

                try {
                    val app = c.ad.findApp()

                    // Only these two apps are launched directly; any other result, including an ad
                    // that matches no app, gets a description dialog.
                    if (app == App.DORDERIO || app == App.PDF_EDITOR) {
                        c.activity?.launchApp(app!!)
                    } else {
                        c.activity?.showAppDescription(
                            c.ad.title!!,
                            c.ad.description!!.let {
                                // The description is followed by two line breaks and a link. That
                                // link is flavorUrl cut at its first '?' when it is set; otherwise
                                // it is an Android link, plus an iOS line when appleId is set.
                                // Example: a flavorUrl ending in "?ref=1" loses that suffix.
                                it + "<br/><br/>" +
                                    (c.ad.flavorUrl?.substringBefore('?') ?: "Android: ${app?.androidUrl() ?: "https://play.google.com/store/apps/details?id=${c.ad.packageName}"}${c.ad.appleId?.let { "<br/>iOS: https://itunes.apple.com/au/app/id$it" } ?: ""}")
                            }.fromHtml()!!
                        )
                    }
                } catch (e: Throwable) {
                    // Any throwable from the lookup, launch, non-null assertions or HTML
                    // conversion is logged and shown in the contact error dialog, so it does not
                    // escape the click.
                    logError(e, 6)
                    c.activity?.showContactErrorDialog(throwable = e)
                }
            }
            26 -> {
                val c = target as RateExperience

                c.dismiss()
            }
            27 -> {
                val c = target as SetupAppTheme

                c.submit()
            }
            28 -> {
                val c = target as SetupBusiness

                c.setAge(BusinessAge.ESTABLISHED)
            }
            else -> {
                // Every kind not matched above, including negative values, is treated as
                // SetupEmailValidation.
                val c = target as SetupEmailValidation

                c.showChangeEmailDialog()
            }
        }
    }
}
