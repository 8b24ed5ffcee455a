/*
 * Base class for screens shown as a dialog: subclasses supply a layout and a screen name, pick one
 * of three dialog styles, and fill in the content in initScreen. onCreateDialog builds a platform
 * dialog, an AppCompat AlertDialog wrapping the inflated layout, or an expanded bottom sheet,
 * while onCreateView inflates the same layout for the other two styles. Each lifecycle step is
 * reported to Config.fragmentCallbacks when it is set. onShow styles the dialog, or dismisses it
 * when the host is gone, and onResume, onShow, onPause and onDismiss share windowFlagPending to
 * clear the activity's translucent navigation flag and later restore it. A dismissal is reported
 * to the attached ScreenDismissListener unless dismissHandled marks it as started by onShow.
 */
package com.dorderio.core.fragment

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.search.AppUtils
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.certificates.R
import com.dorderio.core.base.Config
import com.dorderio.core.util.L
import com.dorderio.core.util.applyWhitelabelToChildren
import com.dorderio.core.util.setVisibilityAnimated
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

/**
 * Implements OnClickListener only to swallow button clicks, and OnShowListener so onCreateDialog
 * can register itself on dialogs that are not sheets.
 */
abstract class DialogScreenFragment : BottomSheetDialogFragment(), DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    @get:LayoutRes
    abstract val layoutRes: Int

    /**
     * Chooses the branch taken in createDialog, onCreateDialog, onCreateView and inflateContent;
     * ALERT unless overridden.
     */
    open val dialogType: Type get() = Type.ALERT

    open val dialogTitle: CharSequence? get() = null

    /**
     * 0 means no title resource; it is read only when dialogTitle is null.
     */
    @get:StringRes open val dialogTitleRes: Int get() = 0

    open fun configureBuilder(builder: AlertDialog.Builder) { }

    /**
     * Gates the translucent navigation handling in onResume and onShow.
     */
    open val isFullscreenEnabled get() = true

    protected var isTablet = false

    protected var listener: ScreenDismissListener? = null

    /**
     * Cleared by clearViewCache from onDestroyView, so entries do not outlive the view.
     */
    private var viewCache = LinkedHashMap<Any, Any>()

    /**
     * Set by inflateContent for ALERT and SHEET dialogs; NATIVE dialogs leave it null, so getView
     * falls back to the fragment's own view.
     */
    var contentView: View? = null
        protected set

    /**
     * An ALERT layout lives inside the AlertDialog rather than being returned by onCreateView, so
     * returning contentView first lets lookups such as setProgressVisible reach it.
     */
    final override fun getView() = contentView ?: super.getView()

    abstract val screenName: String

    /**
     * Set by onShow before it dismisses a dialog whose host is gone; onDismiss resets it and skips
     * the dismissal report, and onResume leaves the window flags alone while it is set.
     */
    protected var dismissHandled = false

    /**
     * True when the fragment is being recreated from saved state; set in onCreate and again in
     * onCreateView.
     */
    private var hasSavedState = false
    /**
     * True while this fragment has cleared FLAG_TRANSLUCENT_NAVIGATION on the activity window and
     * still has to add it back; onPause or onDismiss, whichever runs first, restores the flag and
     * resets this.
     */
    private var windowFlagPending = false

    abstract fun initScreen(savedState: Bundle?)

    /**
     * Receives the activity resolved from the context; listener becomes null when that activity
     * does not implement ScreenDismissListener.
     */
    @CallSuper
    open fun onAttachContext(context: Context?) {
        Config.fragmentCallbacks?.onAttach(this)
        listener = context as? ScreenDismissListener
    }

    /**
     * Exceptions thrown by the base dismiss are logged instead of propagated to the caller.
     */
    final override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Throwable) {
            L.log(e, Log.ERROR)
        }
    }

    final override fun dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            L.log(e, Log.ERROR)
        }
    }

    override fun onActivityCreated(state: Bundle?) {
        super.onActivityCreated(state)
        Config.fragmentCallbacks?.onActivityCreated(this)
        // initScreen is skipped when inflateContent had to use the fallback layout, since the
        // subclass's views would be absent.
        if (!layoutFailed)
            initScreen(state)
    }

    @TargetApi(Build.VERSION_CODES.M)
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachContext(ThemeUtils.getActivity(context))
    }

    @Suppress("DEPRECATION")  // For pre-Marshmallow
    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Below Marshmallow this Activity overload also calls onAttachContext; from Marshmallow on
        // only the Context overload does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            onAttachContext(activity)
    }

    /**
     * Either the real orientation or ORIENTATION_PORTRAIT when phones are forced to portrait.
     */
    var orientation = 0
        protected set
    var forcePortraitOnPhone = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Tablets take the new orientation, while a phone with forcePortraitOnPhone reports
        // portrait regardless, e.g. rotating such a phone to landscape still yields
        // ORIENTATION_PORTRAIT.
        orientation = when {
            isTablet -> newConfig.orientation
            forcePortraitOnPhone -> Configuration.ORIENTATION_PORTRAIT
            else -> newConfig.orientation
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Config.fragmentCallbacks?.onCreate(this)
        // Both flags come from boolean resources, so they follow the device's resource qualifiers.
        isTablet = ThemeUtils.getBoolean(R.bool.is_tablet)
        hasSavedState = savedInstanceState != null
        forcePortraitOnPhone = ThemeUtils.getBoolean(R.bool.force_portrait_on_phone)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog(savedInstanceState)

        val title: CharSequence? = dialogTitle

        // An explicit dialogTitle wins over dialogTitleRes; with neither, only NATIVE dialogs drop
        // the title bar, which has to be requested before the dialog's content is set.
        if (title != null) {
            dialog.setTitle(title)
        } else {
            val titleRes: Int = dialogTitleRes
            if (titleRes != 0)
                dialog.setTitle(titleRes)
            else if (dialogType == Type.NATIVE)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        // Sheets get their show listener from BottomSheetDialogFactory, which receives this
        // fragment, and a second setOnShowListener here would replace that listener.
        if (dialogType != Type.SHEET)
            dialog.setOnShowListener(this)

        return dialog
    }

    /**
     * For ALERT the layout is inflated here with no parent and handed to the builder before
     * configureBuilder runs, so subclasses add buttons to a builder that already holds the view.
     */
    open fun createDialog(savedInstanceState: Bundle?): Dialog = when (dialogType) {
        Type.NATIVE -> super.onCreateDialog(savedInstanceState)
        Type.ALERT ->
            AlertDialog.Builder(requireActivity()).apply {
                setView(inflateContent(requireActivity().layoutInflater, null))

                configureBuilder(this)
            }.create()
        Type.SHEET -> BottomSheetDialogFactory.create(requireActivity(), this)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Config.fragmentCallbacks?.onCreateView(this)

        activity?.let { ThemeUtils.refreshResources(it) }

        hasSavedState = savedInstanceState != null
        // Once forced, it stays forced: the toolbar activity's setting can switch it on but never
        // off.
        forcePortraitOnPhone = forcePortraitOnPhone || FragmentUtils.getToolbarActivity(this)?.isForcePortraitOnPhone() == true
        orientation = when {
            // e.g. a phone with forcePortraitOnPhone true gets ORIENTATION_PORTRAIT even while
            // held in landscape.
            isTablet || !forcePortraitOnPhone -> ThemeUtils.getFragmentConfiguration(this).orientation
            else -> Configuration.ORIENTATION_PORTRAIT
        }

        return when {
            // ALERT dialogs already hold their layout from createDialog, so the base result is
            // returned instead of inflating a second copy.
            dialogType != Type.ALERT -> inflateContent(inflater, container)
            else -> super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    protected var layoutFailed = false

    /**
     * On any inflation failure it logs the layout's resource name, or notes a 0 layout, sets
     * layoutFailed and inflates fragment_fallback instead; neither inflation attaches to the
     * container.
     */
    fun inflateContent(inflater: LayoutInflater, container: ViewGroup?): View {
        val layoutResId = layoutRes
        return try {
            inflater.inflate(layoutResId, container, false).apply {
                // NATIVE skips contentView so getView uses the view the fragment itself holds.
                if (dialogType != Type.NATIVE)
                    contentView = this

                (this as? ViewGroup)?.let { applyWhitelabelToChildren(this@DialogScreenFragment, it) }
            }
        } catch (e: Throwable) {
            // getResourceName is only called for a nonzero id, because looking up id 0 throws a
            // NotFoundException.
            L.e(Exception("${if (layoutResId != 0) "Error inflating layout ${resources.getResourceName(layoutResId)}" else "Layout 0"} for fragment ${FragmentUtils.describe(this)}", e))

            layoutFailed = true

            inflater.inflate(R.layout.fragment_fallback, container, false).apply {
                if (dialogType != Type.NATIVE)
                    contentView = this

                (this as? ViewGroup)?.let { applyWhitelabelToChildren(this@DialogScreenFragment, it) }
            }
        }
    }

    final override fun onClick(dialog: DialogInterface, which: Int) {
        // Button clicks are not handled here
    }

    override fun onDestroyView() {
        Config.fragmentCallbacks?.onDestroyView(this)
        super.onDestroyView()
        // The cache is cleared after the base view teardown has run.
        clearViewCache()
    }

    override fun onDetach() {
        Config.fragmentCallbacks?.onDetach(this)
        // Dropping the listener lets the fragment stop referring to the activity once detached.
        listener = null
        super.onDetach()
    }

    final override fun onDestroy() {
        Config.fragmentCallbacks?.onDestroy(this)
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        try {
            // A dismissal started by onShow is consumed here once: the flag is reset and no
            // onDismissed or listener call happens.
            if (dismissHandled) {
                dismissHandled = false
            } else {
                onDismissed()
                // Restores the translucent navigation flag that onShow or onResume cleared.
                if (windowFlagPending) {
                    windowFlagPending = false
                    activity?.apply {
                        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                    }
                }
                listener?.onScreenDismissed(screenName, dialog)
            }
        } catch (e: Throwable) {
            L.log(e, Log.ERROR)
        }

        // Kept in a separate try so a failure in onDismissed or the listener still lets the base
        // class finish removing the fragment.
        try {
            super.onDismiss(dialog)
        } catch (e: Throwable) {
            L.log(e, Log.WARN)
        }
    }

    override fun onPause() {
        // Restores the flag before the fragment pauses; onResume clears it again if the conditions
        // still hold.
        if (windowFlagPending) {
            windowFlagPending = false
            activity?.apply {
                window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }
        Config.fragmentCallbacks?.onPause(this)
        super.onPause()
    }

    @SuppressLint("RestrictedApi")
    override fun onResume() {
        super.onResume()
        Config.fragmentCallbacks?.onResume(this)
        // Reports the screen with a " Dialog" suffix each time the fragment resumes.
        Config.sessionCallbacks?.onScreenShown(activity, "${screenName} Dialog")

        // Translucent navigation is cleared while a bottom sheet is shown, unless the window is already immersive
        if (!dismissHandled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isFullscreenEnabled && dialog is BottomSheetDialog && ThemeUtils.hasBottomInset(this) && ThemeUtils.isTranslucentWindow(this)) {
            // Immersive or immersive-sticky windows keep the flag, e.g. a systemUiVisibility with
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY set gives immersive = true and nothing is cleared; a
            // missing window counts as not immersive.
            val immersive = activity?.window?.decorView?.systemUiVisibility?.let {
                it and View.SYSTEM_UI_FLAG_IMMERSIVE != 0 || it and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0
            } ?: false

            if (!immersive) {
                windowFlagPending = true
                activity?.apply {
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                }
            }
        }
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        Config.fragmentCallbacks?.onSaveInstanceState(this, outState)
    }

    @SuppressLint("RestrictedApi")
    final override fun onShow(di: DialogInterface?) {
        try {
            // The fragment counts as resumed when FragmentUtils reports it active and either the
            // toolbar activity is resumed or any activity is attached.
            val isResumed = FragmentUtils.isActive(this) && (FragmentUtils.getToolbarActivity(this)?.isResumed == true || activity != null)

            if (!isResumed || di == null) {
                // Marks the coming onDismiss as handled, so no dismissal is reported for a dialog
                // that was dropped at show time.
                dismissHandled = true

                try {
                    dismissAllowingStateLoss()  // Complete the removal in onDismiss
                } catch (e: Throwable) {
                    L.log(e, Log.WARN)
                }
            } else {
                // AppCompat and framework alert dialogs get their own styling; only a bottom sheet
                // goes through the translucent navigation branch, which repeats the checks in
                // onResume.
                if (di is androidx.appcompat.app.AlertDialog)
                    AppUtils.styleAppCompatDialog(di)
                else if (di is android.app.AlertDialog)
                    AppUtils.styleDialog(di)
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && di is BottomSheetDialog && isFullscreenEnabled && ThemeUtils.hasBottomInset(this) && ThemeUtils.isTranslucentWindow(this)) {
                    val immersive = activity?.window?.decorView?.systemUiVisibility?.let {
                        it and View.SYSTEM_UI_FLAG_IMMERSIVE != 0 || it and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0
                    } ?: false

                    if (!immersive) {
                        windowFlagPending = true
                        activity?.apply {
                            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                        }
                    }
                }

                // Only AppCompat alerts go to onAlertDialogShown; a framework AlertDialog is a
                // different class and lands in onDialogShown.
                if (di is AlertDialog)
                    onAlertDialogShown(di)
                else
                    onDialogShown(di as Dialog)
            }
        } catch (e: Throwable) {
            L.log(e, Log.ERROR)
        }
    }

    open fun onDialogShown(d: Dialog) { }

    open fun onAlertDialogShown(d: AlertDialog) { }

    override fun onStart() {
        super.onStart()
        Config.fragmentCallbacks?.onStart(this)
    }

    final override fun onStop() {
        Config.fragmentCallbacks?.onStop(this)
        super.onStop()
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Config.fragmentCallbacks?.onViewCreated(this)
    }

    final override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Config.fragmentCallbacks?.onViewStateRestored(this)
    }

    final override fun startActivity(intent: Intent?) {
        // Launches are dropped silently when FragmentUtils reports the fragment as not active; the
        // same check guards all four overloads.
        if (FragmentUtils.isActive(this))
            super.startActivity(intent)
    }

    final override fun startActivity(intent: Intent?, options: Bundle?) {
        if (FragmentUtils.isActive(this))
            super.startActivity(intent, options)
    }

    final override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        if (FragmentUtils.isActive(this))
            super.startActivityForResult(intent, requestCode)
    }

    final override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        if (FragmentUtils.isActive(this))
            super.startActivityForResult(intent, requestCode, options)
    }

    fun setProgressVisible(visibility: Int) {
        // Finds progressMain through getView, so ALERT dialogs are reached via contentView;
        // nothing happens when there is no view or no such child.
        view?.findViewById<View>(R.id.progressMain)?.setVisibilityAnimated(visibility)
    }

    /**
     * Alias that forwards to setProgressVisible.
     */
    fun setProgressVisibility(visibility: Int) = setProgressVisible(visibility)

    open fun onDismissed() { }

    open fun clearViewCache() = viewCache.clear()

    /**
     * Replaces the sheet's background with a MaterialShapeDrawable using the custom bottom sheet
     * shape overlay once the sheet expands; the dialog is held weakly so a registered callback
     * does not keep it alive.
     */
    class BottomSheetBackgroundCallback(dialog: BottomSheetDialog): BottomSheetBehavior.BottomSheetCallback() {
        val dialogRef = WeakReference(dialog)
        var cachedBackground: WeakReference<Drawable>? = null

        fun applyBackground(newState: Int, bottomSheet: View?) {
            // Only STATE_EXPANDED triggers the swap; every other state keeps the current
            // background.
            if (bottomSheet == null || newState != BottomSheetBehavior.STATE_EXPANDED)
                return

            // Reused while the weak reference still holds the drawable, and rebuilt once it has
            // been collected.
            val backgroundDrawable = cachedBackground?.get() ?: MaterialShapeDrawable(
                ShapeAppearanceModel.builder(
                    bottomSheet.context,
                    0,
                    R.style.ShapeAppearanceOverlay_MaterialComponents_BottomSheet_Custom
                ).build()
            ).apply {
                initializeElevationOverlay(bottomSheet.context)

                // Copies fill, tint, elevation and stroke from an existing Material background, so
                // only the shape changes.
                val existingBackgroundDrawable = bottomSheet.background as? MaterialShapeDrawable
                if (existingBackgroundDrawable != null) {
                    fillColor = existingBackgroundDrawable.fillColor
                    tintList = existingBackgroundDrawable.tintList
                    elevation = existingBackgroundDrawable.elevation
                    strokeWidth = existingBackgroundDrawable.strokeWidth
                    strokeColor = existingBackgroundDrawable.strokeColor
                }

                cachedBackground = WeakReference(this as Drawable)
            }

            bottomSheet.background = backgroundDrawable
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) { }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            applyBackground(newState, bottomSheet)
        }
    }

    object BottomSheetDialogFactory {
        /**
         * Registers the background callback, requests the expanded state and sets a show listener
         * built from the callback and the given listener.
         */
        fun create(activity: Activity, listener: DialogInterface.OnShowListener): BottomSheetDialog {
            return BottomSheetDialog(activity).apply {
                val callback = BottomSheetBackgroundCallback(this).also {
                    behavior.addBottomSheetCallback(it)
                }
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                dismissWithAnimation = true
                setOnShowListener(BottomSheetShowListener(callback, listener))
            }
        }
    }

    /**
     * NATIVE uses the base dialog, ALERT an AppCompat AlertDialog holding the layout, SHEET a
     * BottomSheetDialog from BottomSheetDialogFactory.
     */
    enum class Type {
        NATIVE,
        ALERT,
        SHEET
    }

    /**
     * Implemented by the host activity and called from onDismiss with the screen name, except for
     * dismissals started by onShow.
     */
    interface ScreenDismissListener {
        fun onScreenDismissed(screenName: String, dialog: DialogInterface)
    }

    companion object {
        const val UNSET = 0
    }
}
