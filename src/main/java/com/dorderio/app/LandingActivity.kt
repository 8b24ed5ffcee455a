/*
 * Runs the sign-in landing screen: it plays an intro animation for the logo and form, offers
 * email, Google, Facebook, guest and SSO sign-in, and closes itself once a sign-in completes. Most
 * sign-in behaviour comes from the SignIn interface; this class supplies the views and state
 * flags, forwards results and events to it, and picks between the TourActivity and SignIn versions
 * where both define a member. onCreate chooses one of three starts: a waiting screen when
 * canSignInWithDefaults() holds, an animated intro on a fresh launch, or a static form on restore
 * or after log-out. loadPages then either reveals the form or, for a signed-in user, calls
 * onSignedIn and finishes, after a delay that lets the intro play. The isStartingActivity flag is
 * set by each start override and cleared in onStart, and it keeps finish() from continuing as
 * guest while another screen is opening.
 */
package com.dorderio.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.network.pendingServerStatusCheck
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.currentCompany
import com.dorderio.app.utilities.fetchTemplateFormats
import com.dorderio.app.utilities.fetchUser
import com.dorderio.app.utilities.guestTermsRequired
import com.dorderio.app.utilities.hasCompanyBranding
import com.dorderio.app.utilities.hideAppDescription
import com.dorderio.app.utilities.initFirstRun
import com.dorderio.app.utilities.isCompanyBranded
import com.dorderio.app.utilities.isDorderio
import com.dorderio.app.utilities.isEnterprise
import com.dorderio.app.utilities.isFreeApp
import com.dorderio.app.utilities.isGuest
import com.dorderio.app.utilities.isGuestSession
import com.dorderio.app.utilities.isOffline
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.releaseCallbacks
import com.dorderio.app.utilities.resetCookies
import com.dorderio.app.utilities.showCompanyLogo
import com.dorderio.app.utilities.syncCookies
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.app.utilities.test.landing
import com.dorderio.app.utilities.test.register
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.activity.TourActivity
import com.dorderio.core.base.Config
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.addAutoFill
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.alertCompatCustom
import com.dorderio.core.util.inflateLayout
import com.dorderio.core.util.into
import com.dorderio.core.util.loadAsap
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.onGlobalLayout
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.toast
import com.dorderio.core.util.toggleKeyboard
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.view.AnimatedVectorProgressBar
import com.facebook.CallbackManager
import com.onesignal.OneSignal
import com.squareup.picasso.MemoryPolicy
import base.accentColor
import resources.dpToPx
import common.enableLayoutAnimations
import app.util.formatString
import com.dorderio.app.utilities.getPrefs
import common.isLargeScreen
import common.loginState
import common.prefsEditor
import common.putBool
import app.util.readString
import base.remove
import base.resourceId
import common.setLayoutTransitionsEnabled
import app.util.ThemeUtils.getString
import helpers.launchActivity
import com.dorderio.core.util.log
import com.dorderio.core.util.logError
import extensions.requiresExplicitConsent
import com.dorderio.app.utilities.showError
import kotlinx.android.synthetic.main.activity_landing.*
import kotlinx.android.synthetic.main.dialog_pdf_intro.cbConfirmedAllRights
import analytics.Analytics
import common.Constants
import text.LinkHandler
import helpers.fromHtml as toHtml
import java.lang.ref.WeakReference
import kotlin.math.min
import kotlin.jvm.internal.Ref
import androidx.appcompat.app.AlertDialog

class LandingActivity : TourActivity(), SignIn {
    companion object {
        /**
         * SDK_INT above R (API 30) means API 31 or newer, where the androidx splash screen is
         * installed; the timing branches below shorten or skip their delays in that case.
         */
        fun isAndroid12Plus(): Boolean {
            return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R
        }

        // Moves the header image up so that the logo and the form fit below it
        fun LandingActivity.fixHeaderPosition() {
            if (ivImage == null) return
            val content = contentView ?: return
            val image = ivImage
            val appLogo = llAppLogo
            val flRoot = findViewById<View>(android.R.id.content)
            // The callback reads these views through weak references, so a view that has been
            // collected yields null and the calculation below is skipped.
            val contentRef = WeakReference(content)
            val llAppLogoRef = WeakReference<View>(appLogo)
            val flRootRef = WeakReference(flRoot)
            // Runs when the image reports a height above zero; inside, the receiver is the image,
            // so height, layoutParams, translationY and resources all belong to it.
            image.onGlobalLayout({ height > 0 }) {
                val flRootHeight = flRootRef.get()?.height
                // When the logo block is not visible, its measured height is added to the
                // container height so the room it will take is counted; when it is visible,
                // nothing is added.
                val contentHeight = contentRef.get()?.let { container ->
                    container.height + (llAppLogoRef.get()?.let { llLogo ->
                        if (llLogo.visibility == View.VISIBLE) null else llLogo.measuredHeight
                    } ?: 0)
                }

                if (flRootHeight != null && contentHeight != null) {
                    val topMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                    // extraSpace is what is left of the root after the content, the image and its
                    // top margin: a root of 1800 px, content of 1100, an image of 600 and a margin
                    // of 40 leave 60.
                    val extraSpace = (flRootHeight - contentHeight - height - topMargin).toFloat()
                    val margin = resources.getDimension(R.dimen.app_logo_margin)
                    val factor = if (!isFreeApp()) 2f
                    else if (contentRef.get()?.context?.toolbarActivity?.isLandscape == true) 4f
                    else 3f
                    // Clamped to zero or below, so the image only ever moves up: with a margin of
                    // 16, a factor of 3 and extraSpace of -120, 48 - 120 = -72 lifts it 72 px,
                    // while an extraSpace of 60 gives a positive sum and leaves it at 0.
                    translationY = min(0f, margin * factor + extraSpace)
                    (contentRef.get()?.layoutParams as? FrameLayout.LayoutParams)?.let {
                        // Content shorter than the root is pinned to the bottom, and taller
                        // content to the top so its start stays on screen; a layout is requested
                        // only when the gravity actually changes.
                        val gravity = if (contentHeight < flRootHeight) Gravity.BOTTOM else Gravity.TOP
                        if (it.gravity != gravity) {
                            it.gravity = gravity
                            contentRef.get()?.requestLayout()
                        }
                    }
                }
            }
        }
    }

    override lateinit var googleClient: GoogleAuthentication
    override lateinit var fbCallbacks: CallbackManager

    /**
     * Exposed through isInProgress and cleared by resetState.
     */
    private var inProgress = false

    override var isRedirectFromGuest = false
    /**
     * When true, finish() continues as guest, unless another activity is being started at that
     * moment.
     */
    var continueAsGuestOnFinish = false
    var isSigningIn = false
    /**
     * Set by every startActivity variant below and cleared in onStart; finish() reads it.
     */
    var isStartingActivity = false

    override val visible = false
    override var isUpgradeFlow = false
    override var upgradeScheduled = false
    override var pendingSignIn = false
    override var activityResultReceived = false

    // The root of the layout: the form and the logo block (fixHeaderPosition places it by gravity)
    override val contentView: View?
        get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

    /**
     * Handles the SSO log-in event by storing the token and hash, loading the user and completing
     * sign-in; any other command goes to the SignIn handler.
     */
    override fun onEventMainThread(event: Event) {
        if (event.command == "cmdSsoLoggedIn") {
            val error = try {
                // This cast and the !! operators below throw when the event lacks a domain, token
                // or hash; the catch turns that into the error that is handled after the try.
                val companyDomain = event.obj as String

                // commit() writes synchronously, so the token and hash are stored before fetchUser
                // is called.
                prefsEditor().putString("user_token", event.text!!)
                    .putString("user_hash", event.secondaryText!!).commit()

                setProgressVisibility(View.VISIBLE)

                // A failure while offline is only logged as a failed attempt; online, the error is
                // shown with the stored email. Both paths reset cookies.
                fetchUser(onError = { response ->
                    setProgressVisibility(View.GONE)
                    if (isOffline(this)) {
                        logSignInAttempt("sso", false)
                        resetCookies()
                    } else {
                        showSignInError("sso", response.code.toString(), getPrefs(null).readString("user_email")) {
                            resetCookies()
                        }
                    }
                }) { _, _ ->
                    completeSignIn("sso", companyDomain, false)
                }
                // null marks success for the try expression; the outcome of fetchUser arrives
                // later through its callbacks.
                null
            } catch (e: Throwable) {
                logError(e)
                e
            }

            // The reason names the first missing field, in the order token, hash, domain: an empty
            // token gives missing_token even when the hash is also missing, and with all three
            // present the failure is reported as android_error.
            if (error != null) {
                val reason = when {
                    event.text.isNullOrEmpty() -> "missing_token"
                    event.secondaryText.isNullOrEmpty() -> "missing_hash"
                    (event.obj as? String).isNullOrEmpty() -> "missing_domain"
                    else -> "android_error"
                }
                showSignInError("sso", reason, null, error = error) {
                    resetCookies()
                }
            }
        } else {
            super<SignIn>.onEventMainThread(event)
        }
    }

    // The screen's own back handling wins; SignIn is asked only if that returned false
    override fun tryPopScreen() = super<TourActivity>.tryPopScreen() || super<SignIn>.tryPopScreen()

    // On the sign-in screens offline mode is the session's (the user went on as an offline guest)
    override fun isOfflineMode() = super<SignIn>.isOfflineMode()

    /**
     * The sign-in outcome is checked and logged before the base class stops the activity.
     */
    override fun onStop() {
        checkAndLogLoginResult()
        super.onStop()
    }

    /**
     * False only when the device runs API 31+ and default sign-in is available; true in every
     * other case.
     */
    override val isDynamic: Boolean
        get() = !isAndroid12Plus() || !canSignInWithDefaults()

    /**
     * Both supertypes define onCreateView, so each is called explicitly, TourActivity first.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        super<TourActivity>.onCreateView(savedInstanceState)
        super<SignIn>.onCreateView(savedInstanceState)
    }

    override fun getLayoutRes() = R.layout.activity_landing

    override fun finish() {
        // Closing the landing screen cancels any pending restart and clears its action.
        if (Dorderio.restartPending) {
            Dorderio.restartPending = false
            Dorderio.restartAction = null
        }

        // Guest continuation is skipped while another activity is being launched, because that
        // launch also calls finish() here.
        if (continueAsGuestOnFinish && !isStartingActivity)
            continueAsGuest(true)

        super.finish()
    }

    /**
     * Intro animation for the Dorderio or free-app layout. The logo slides up first, then the
     * form, with shorter delays on API 31+ where the system splash has already played.
     */
    private fun initDorderio(background: Int, screenHeight: Float, activityRef: WeakReference<LandingActivity>) {
        // The logo block starts hidden and pushed down by the full screen height, so that it can
        // slide up into place.
        llAppLogo.visibility = View.GONE
        llAppLogo.translationY = screenHeight
        tvAppName.visibility = View.VISIBLE

        if (!hideAppDescription())
            findViewById<View>(R.id.tvDescription)?.visibility = View.VISIBLE

        if (isFreeApp()) {
            ivAppLogo.visibility = View.GONE
            findViewById<View>(R.id.tvFree).visibility = View.VISIBLE
        } else
            ivAppLogo.setImageResource(R.drawable.app_logo_full)

        // With a header background, the header position is adjusted once the image has loaded;
        // without one it is adjusted at once. NO_CACHE makes Picasso skip its memory cache for
        // this request.
        if (background != 0)
            loadAsap(background).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivImage, this) { fixHeaderPosition() }
        else
            fixHeaderPosition()

        // On API 31+ the logo starts at once and the form after 200 ms; below that, at 500 and 700
        // ms. In both cases the form follows the logo by 200 ms.
        runDelayed(if (isAndroid12Plus()) 0L else 500L) {
            activityRef.get()?.run {
                // Starts from the content height when it is known, and from the screen height
                // otherwise.
                llAppLogo.translationY = contentView?.height?.toFloat() ?: screenHeight
                llAppLogo.visibility = View.VISIBLE
                llAppLogo
                    .animate()
                    .setInterpolator(DecelerateInterpolator())
                    .translationY(0f)
                    .setDuration(400L)
            }
        }

        runDelayed(if (isAndroid12Plus()) 200L else 700L) {
            activityRef.get()?.run {
                // The form starts one form height below its place and slides up over 500 ms.
                llContent.translationY = llContent.height.toFloat()
                llContent
                    .animate()
                    .setInterpolator(DecelerateInterpolator())
                    .translationY(0f)
                    .setDuration(500L)
            }
        }
    }

    /**
     * A failure in the base handling is logged and swallowed, so the result still reaches
     * onSignInActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            logError(e)
        }

        onSignInActivityResult(requestCode, resultCode, data)
    }

    override fun isLoggedIn(): Boolean {
        // True when either the base check or the app's own stored sign-in reports a signed-in
        // user.
        return super.isLoggedIn() || isSignedIn()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extra is removed after use, so a later check of this intent does not start the
        // session a second time.
        if (intent.getBooleanExtra("argStartSession", false)) {
            intent.removeExtra("argStartSession")
            Config.sessionCallbacks?.onSessionStart(this, isColdStart = false, isPostUpdateUpload = false)
        }

        isRedirectFromGuest = intent.getBooleanExtra("REDIRECT_FROM_GUEST_MODE", false)

        // installSplashScreen has to run before super.onCreate for the androidx splash screen to
        // take effect.
        if (isAndroid12Plus())
            installSplashScreen()

        super.onCreate(savedInstanceState)

        // Runs after super.onCreate, once the layout views exist.
        initSignIn()

        landing.button.signIn.set(bAuthenticateEmail)
        landing.button.signInGoogle.set(googleLoginButton)
        landing.button.signInFacebook.set(facebookLoginButton)
        landing.button.continueAsGuest.set(bContinueAsGuest)
        landing.textField.email.set(etEmail)

        // On the first run, first_auth is set and the launch is tracked. The PDF editor hands the
        // rest to initFirstRun and IntroActivity; other apps clear first_run here.
        if (getPrefs(null).getBoolean("first_run", true)) {
            getPrefs(null).putBool("first_auth", true)
            Analytics.track("App launched", mapOf(
                "landscape" to isLandscape.toString(),
                "multi_window" to (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode).toString()
            ))

            if (isPdfEditor()) {
                initFirstRun(true)
                startActivity(Intent(this, IntroActivity::class.java))
            } else
                getPrefs(null).putBool("first_run", false)

            if (isPdfEditor() && !isPdfEditor()) {
                val v = inflateLayout(R.layout.dialog_pdf_intro, this)

                val cbTerms = v.findViewById<CompoundButton>(R.id.cbTerms)
                val cbTermsAccepted = v.findViewById<CompoundButton>(R.id.cbConfirmedAllRights)
                importPdf.checkBox.confirmTerms.set(cbTerms)
                importPdf.checkBox.confirmAllFontRights.set(cbTermsAccepted)

                val dialog = alertCompat {
                    customView = v

                    positiveButton(android.R.string.ok) {

                    }
                }.showCompat()
                dialog?.setCancelable(false)

                // The OK button is rewired after the dialog is shown, so the dialog stays open
                // until both boxes are checked.
                dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                    if (cbTerms.isChecked && cbTermsAccepted.isChecked) {
                        dialog.dismiss()
                        startActivity(Intent(this, IntroActivity::class.java))
                    }
                }
            }
        }

        // -1 means no log-out flow. Other values are LogOutFlow ordinals and are matched against
        // BAN at the end of onCreate.
        val logOutFlow = intent.getIntExtra("argLogOutFlow", -1)

        llAppLogo?.setLayoutTransitionsEnabled(false)
        findViewById<View>(R.id.tvLabel)?.enableLayoutAnimations(true)

        if (isPdfEditor() && !isLargeScreen(this))
            ivImage?.visibility = View.GONE

        if (hideAppDescription()) {
            findViewById<View>(R.id.tvDescription)?.visibility = View.GONE
        }

        val screenHeight = windowSize.y.toFloat()
        // Uses llContent when the layout has it, and the root content view otherwise.
        val content = findViewById<View>(R.id.llContent) ?: contentView!!

        // Three starts: default sign-in is available (a waiting screen with the logo centred), a
        // fresh launch not coming from log-out (animated intro), or a restore or log-out (static
        // form).
        if (canSignInWithDefaults()) {
            ivImage?.visibility = View.GONE

            // Centres the logo block vertically: on a 2000 px screen with top at 300 and padding
            // of 20, it moves by 1000 - 300 - 20 = 680 px.
            llAppLogo.onLaidOut {
                translationY = screenHeight / 2f - top - paddingTop
            }

            // INVISIBLE rather than GONE, so the form keeps its size in the layout while hidden.
            content.visibility = View.INVISIBLE

            if (isDorderio() || isFreeApp()) {
                if (!isAndroid12Plus()) {
                    ivAppLogo.setImageDrawable(AnimatedVectorDrawableCompat.create(this, R.drawable.progress_dorderio))
                }
                findViewById<View>(R.id.tvDescription)?.visibility = View.GONE
            }

            // Below API 31 the logo drawable is animated here; it is started only when both the
            // logo view and its drawable exist.
            if (!isAndroid12Plus()) {
                val logo = ivAppLogo
                val drawable = logo?.drawable
                val animatable: Animatable? = if (logo != null && drawable != null)
                    AnimatedVectorProgressBar.IndeterminateHelper.registerAnimationCallback(logo, drawable)
                else
                    null
                animatable?.start()
            }

            // A branded app shows the company logo at 90 dp and the company name in its accent
            // colour, falling back to the theme accent. Without a company and without branding,
            // the name is hidden unless this is the free app.
            if (isCompanyBranded()) {
                ivAppLogo?.showCompanyLogo(height = dpToPx(90))
                val company = currentCompany()
                if (company != null) {
                    tvAppName.setTextColor(company.accentColor ?: accentColor(this))
                    tvAppName.text = company.name
                } else if (!hasCompanyBranding() && !isFreeApp()) {
                    tvAppName.visibility = View.GONE
                }
            }
        } else if (savedInstanceState == null && logOutFlow < 0) {
            // A value of 0 is treated as there being no header background.
            val headerBackgroundId = resourceId("header_background", "drawable")

            llAppLogo.onLaidOut {
                translationY = screenHeight / 2f - top - paddingTop
            }
            // The form starts a full screen height below its place and slides up later.
            content.translationY = screenHeight

            if (!isDorderio() && !isFreeApp()) {
                // The logo fades in 100 ms after the form is laid out. Below API 31 it slides up
                // at 600 ms and the form at 800 ms; on API 31+ at 100 and 300 ms.
                llAppLogo.alpha = 0f

                content.onLaidOut {
                    runDelayed(100L) {
                        this@LandingActivity.llAppLogo.fadeIn()
                        runDelayed(if (isAndroid12Plus()) 0L else 500L) {
                            this@LandingActivity.llAppLogo
                                .animate()
                                .setInterpolator(DecelerateInterpolator())
                                .translationY(0f)
                                .setDuration(400L)
                        }

                        runDelayed(if (isAndroid12Plus()) 200L else 700L) {
                            // Inside content.onLaidOut the receiver is the form, so this
                            // translation and height are the form's own.
                            translationY = height.toFloat()
                            animate()
                                .setInterpolator(DecelerateInterpolator())
                                .translationY(0f)
                                .setDuration(500L)
                        }

                        (this@LandingActivity.ivAppLogo?.drawable as? Animatable)?.start()
                    }
                }

                if (headerBackgroundId != 0)
                    loadAsap(headerBackgroundId).into(ivImage)
            } else {
                // The name and description are hidden here; initDorderio shows them again when the
                // intro runs.
                tvAppName.visibility = View.GONE
                findViewById<View>(R.id.tvDescription)?.visibility = View.GONE

                if (isAndroid12Plus()) {
                    initDorderio(headerBackgroundId, screenHeight, WeakReference(this))
                } else {
                    // Below API 31 the progress animation plays first. Its end then starts the
                    // Dorderio intro through a weak reference, so the activity is not leaked.
                    ivAppLogo.setImageDrawable(
                        AnimatedVectorDrawableCompat.create(this, R.drawable.progress_dorderio)?.also {
                            it.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                                val weakActivity = WeakReference(this@LandingActivity)

                                override fun onAnimationEnd(drawable: Drawable?) {
                                    weakActivity.get()?.initDorderio(headerBackgroundId, screenHeight, weakActivity)
                                }
                            })
                            // The drawable is started only after its callback is registered, so
                            // its end always reaches initDorderio.
                            it.start()
                        })
                }
            }
        } else {
            // Restore or after log-out: there is no intro animation, only the free-app badge and
            // the header image.
            val headerBackgroundId = resourceId("header_background", "drawable")

            if (isFreeApp()) {
                ivAppLogo.visibility = View.GONE
                findViewById<View>(R.id.tvFree).visibility = View.VISIBLE
            }

            // Dorderio and free layouts adjust the header after the image loads, or at once when
            // there is no image; other apps only load the image.
            if (headerBackgroundId != 0 && (isDorderio() || isFreeApp())) {
                loadAsap(headerBackgroundId).into(ivImage, this) { fixHeaderPosition() }
            } else if (headerBackgroundId != 0)
                loadAsap(headerBackgroundId).into(ivImage)
            else if (isDorderio() || isFreeApp())
                fixHeaderPosition()
        }

        // Set by the addAutoFill callback to the stored hashed password; otherwise it stays null.
        // It is passed to checkEmail as the password.
        var autoFillPassword: String? = null
        val credentialsError = try {
            val pwd = getPrefs(null).readString("userProfileKeyHashedPassword")
            val email = getPrefs(null).readString("user_email")

            // Autofill is offered only when both an email and a hashed password are stored.
            if (email.isNotEmpty() && pwd.isNotEmpty()) {
                etEmail.addAutoFill(email, {
                    autoFillPassword = pwd
                })
            }

            null
        } catch (e: Throwable) {
            logError(e)

            e
        }

        if (credentialsError != null) {
            // Stored credentials could not be read, so drop them
            getPrefs(null).remove("password")
            getPrefs(null).remove("userProfileKeyHashedPassword")
            getPrefs(null).remove("user_email")
        }

        // The keyboard action on the email field works like a tap on the email button.
        etEmail.onImeAction {
            bAuthenticateEmail.callOnClick()
        }

        // An empty address gets the "enter your email" message and a malformed one the "valid
        // address" message. Unknown emails go to registration, carrying the guest-redirect flag;
        // known ones go to email log-in.
        bAuthenticateEmail.setOnClickListener {
            checkEmail(
                email = etEmail.text.toString(),
                password = autoFillPassword,
                onInvalidEmail = { email ->
                    etEmail.showError(
                        if (email.isNotEmpty()) R.string.please_enter_a_valid_email_address
                        else R.string.please_enter_your_email
                    )
                },
                onNewEmail = { email ->
                    launchActivity(this, RegisterActivity::class.java, arrayOf(
                        "item" to email,
                        "REDIRECT_FROM_GUEST_MODE" to isRedirectFromGuest
                    ))
                },
                onKnownEmail = { email ->
                    openEmailLogin(email, false)
                }
            )
        }

        // In a guest session the button is hidden; otherwise a click handler is set only when
        // canContinueAsGuest() allows it.
        if (isGuestSession())
            bContinueAsGuest.visibility = View.GONE
        else if (canContinueAsGuest())
            bContinueAsGuest.setOnClickListener {
                // When guest terms are required, the user must accept the terms and privacy boxes
                // in a dialog; otherwise the click continues as guest straight away.
                if (guestTermsRequired()) {
                    val dialogView = inflateLayout(R.layout.dialog_guest_mode, this)
                    val cbTerms = dialogView.findViewById<CompoundButton>(R.id.cbTerms)
                    val cbPrivacy = dialogView.findViewById<CompoundButton>(R.id.cbPrivacy)
                    val tvTerms = dialogView.findViewById<TextView>(R.id.tvTerms)
                    val tvPrivacy = dialogView.findViewById<TextView>(R.id.tvPrivacy)
                    // Consent boxes start unchecked where consent has to be given explicitly
                    val checked = !requiresExplicitConsent(this)
                    register.checkBox.terms.set(cbTerms)
                    register.checkBox.privacy.set(cbPrivacy)
                    cbTerms.isChecked = checked
                    cbPrivacy.isChecked = checked
                    tvTerms.text = formatString(R.string.i_accept_the_s_terms_of_service, Constants.TERMS_OF_SERVICE_URL).toHtml()
                    tvPrivacy.text = formatString(
                        R.string.i_understand_the_s1_privacy_policy_its_super_simple_s1_check_it_out,
                        Constants.PRIVACY_POLICY_URL
                    ).toHtml()
                    LinkHandler.linkify(tvTerms) { url ->
                        tvTerms.context?.let { context ->
                            launchActivity(context, WebContainerActivity::class.java, arrayOf("text" to url))
                        }
                    }
                    LinkHandler.linkify(tvPrivacy) { url ->
                        tvPrivacy.context?.let { context ->
                            launchActivity(context, WebContainerActivity::class.java, arrayOf("text" to url))
                        }
                    }
                    // Tapping a whole row toggles its checkbox, not only the box itself.
                    dialogView.findViewById<View>(R.id.llTerms).setOnClickListener { cbTerms.toggle() }
                    dialogView.findViewById<View>(R.id.llPrivacy).setOnClickListener { cbPrivacy.toggle() }

                    alertCompatCustom(R.string.continue_as_guest, dialogView) {
                        positiveButton(R.string.action_continue) {
                            // Both boxes must be checked, and canSignIn() must also allow it. The
                            // PDF editor additionally stores the terms acceptance and the checked
                            // state of cbConfirmedAllRights, which is false when that view is
                            // absent.
                            if (cbTerms.isChecked && cbPrivacy.isChecked) {
                                if (canSignIn()) {
                                    if (isPdfEditor()) {
                                        userPrefs().putBool("prefsKeyAcceptedPdfTerms", true)
                                        userPrefs().putBool(
                                            "prefsKeyHasAllFuturePdfFontsRights",
                                            cbConfirmedAllRights?.isChecked == true
                                        )
                                    }
                                    continueAsGuest(true)
                                }
                            } else
                                toast(R.string.terms_must_be_accepted_to_proceed)
                        }

                        negativeButton(android.R.string.cancel) {

                        }
                    }.showCompat()
                } else
                    continueAsGuest(true)
            }

        // The SSO button is shown only for Dorderio without company branding.
        if (isDorderio() && !hasCompanyBranding()
        ) {
            bSsoLogIn?.run {
                visibility = View.VISIBLE
                setOnClickListener { showLogInViaSsoDialog() }
            }
        }

        when (logOutFlow) {
            // A banned user gets a dialog whose contact button opens a chooser for a mail to
            // support. When showCompat returns a dialog, pendingServerStatusCheck is cleared.
            LogOutFlow.BAN.ordinal -> {
                if (alertCompat(
                        formatString(
                            R.string.you_were_banned_from_s1_please_contact_s2_to_regain_access,
                            Constants.PRODUCT,
                            getString(R.string.support_at_app_com)
                        ),
                        getString(R.string.attention)
                    ) {
                        positiveButton(formatString(R.string.contact_s, Constants.PRODUCT)) {
                            val i = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.support_at_app_com), null))
                                .putExtra(Intent.EXTRA_SUBJECT, "Banned user")

                            startActivity(Intent.createChooser(i, formatString(R.string.contact_s, Constants.PRODUCT)))
                        }

                        negativeButton(android.R.string.cancel) {

                        }
                    }.showCompat(feedback.button.contact.key) != null)
                    pendingServerStatusCheck = false
            }
            else -> {
                // For any other flow, the push prompt appears only on a fresh creation, not after
                // a restore.
                if (savedInstanceState == null)
                    OneSignal.promptForPushNotifications(false, null)
            }
        }
    }

    val isInProgress: Boolean
        get() = inProgress

    override fun onDestroy() {
        // The Facebook callbacks are released only when the layout offers social log-in.
        if (isSocialLoginEnabled)
            fbCallbacks.releaseCallbacks()

        super.onDestroy()
    }

    fun resetState() {
        inProgress = false
    }

    val progress: View?
        get() = findViewById<View>(R.id.progressMain)

    /**
     * The keyboard of the email field is toggled to follow the pending flag.
     */
    override fun setActivityResultPending(pending: Boolean) {
        etEmail.toggleKeyboard(pending)
    }

    override val activity: ToolbarActivity
        get() = this

    val isRegistering: Boolean
        get() = false

    /**
     * Social log-in counts as enabled whenever the layout contains the Google button.
     */
    override val isSocialLoginEnabled: Boolean
        get() = googleLoginButton != null

    override fun canContinueAsGuest(): Boolean {
        return !isPdfEditor() && !isEnterprise()
    }

    // The dialog asking for the SSO workspace (ActionClickListener builds it)
    fun showLogInViaSsoDialog() = ActionClickListener(this, 1).onClick(bSsoLogIn)

    // Runs [then] once the app config is up to date
    fun loadConfig(then: () -> Unit) = fetchConfigAndProceed(proceed = then)

    // Looks up the SSO workspace of [domain], then opens its log-in page
    fun logInViaSso(url: String, domain: String, progress: View, dialog: AlertDialog) {
        // The domain is sent as the query parameter and is also wrapped in a Ref, which the action
        // saves as the workspace on success.
        log("Log in via SSO at $url")
        LandingActivitySsoDialogAction(this, "domain=$domain", progress, Ref.ObjectRef<String>().apply { element = domain }, dialog)()
    }

    /**
     * Each start path below sets isStartingActivity, so finish() does not continue as guest during
     * the launch; onStart clears the flag again.
     */
    override fun startActivityFromChild(child: Activity, intent: Intent, requestCode: Int,
                                        options: Bundle?) {
        isStartingActivity = true

        super.startActivityFromChild(child, intent, requestCode, options)
    }

    override fun startActivityFromFragment(fragment: Fragment, intent: Intent, requestCode: Int,
                                           options: Bundle?) {
        isStartingActivity = true

        super.startActivityFromFragment(fragment, intent, requestCode, options)
    }

    override fun startActivity(intent: Intent) {
        isStartingActivity = true
        super.startActivity(intent)
    }

    @SuppressLint("RestrictedApi")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        if (requestCode != RESULT_OK)
            setActivityResultPending(false)

        isStartingActivity = true

        super.startActivityForResult(intent, requestCode, options)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (requestCode != RESULT_OK)
            setActivityResultPending(false)

        isStartingActivity = true

        super.startActivityForResult(intent, requestCode)
    }

    /**
     * The flags are cleared whenever the screen becomes visible, including on return from a
     * started activity.
     */
    override fun onStart() {
        super.onStart()
        isSigningIn = false
        isStartingActivity = false
    }

    override fun loadPages() {
        // Without default sign-in, the form is revealed after cookies are synced (except for
        // guests) and template formats are fetched when none are cached.
        if (!canSignInWithDefaults()) {
            if (!isGuest())
                syncCookies(false)
            if (Cache.templateFormats().isEmpty())
                fetchTemplateFormats()
            contentView?.fadeIn()
        } else if (!restored || loginState == 1) {
            // The delay lets the intro play: 1000 ms on API 31+, and below that 3000 ms for
            // Dorderio or free, 1500 ms for enterprise and 0 otherwise. The PDF editor, or API 31+
            // without a company logo URL, completes at once.
            if (!isPdfEditor() && (!isAndroid12Plus() || currentCompany()?.logoUrl?.isNotEmpty() == true)) {
                runDelayed(
                    if (isAndroid12Plus())
                        1000L
                    else if (isDorderio() || isFreeApp())
                        3000L
                    else if (isEnterprise())
                        1500L
                    else
                        0L
                ) {
                    log("Logged In")
                    syncCookies(true)
                    onSignedIn(true, isGuest())
                    finish()
                }
            } else {
                log("Logged In")
                syncCookies(true)
                onSignedIn(true, isGuest())
                finish()
            }
        }
    }

}
