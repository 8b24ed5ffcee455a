/*
 * Lets the user enter guest mode and wires up related events. enterGuestMode builds the dialog
 * from a layout and turns the HTML links of its lines into taps handled by the three link classes
 * through onLinkClick. It then lets EnterGuestModeTerms configure the builder, and a shared flag
 * decides on dismissal whether onCancel runs. afterRegistration parks a callback on Dorderio
 * before starting the landing screen. PagesSelectedListener waits for a single page picker result.
 */
package com.dorderio.app.utilities

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import app.util.ThemeUtils.formatString
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showCompat
import config.privacyPolicy
import config.termsOfService
import helpers.fromHtml
import kotlin.jvm.internal.Ref
import util.startActivityWithArgs

/**
 * Lets the user go on without an account. In cautious mode the terms and the privacy policy must
 * be accepted first (links open in the app's web view); in the PDF flow the user also confirms
 * the rights to the fonts. [andDo] runs once guest mode is entered ([EnterGuestModeConfirm]);
 * [onCancel] when the dialog is left without it. [manually] is set when the user asked for guest
 * mode, which keeps offline mode off.
 */
fun ToolbarActivity.enterGuestMode(manually: Boolean, onCancel: (() -> Unit)?, andDo: () -> Unit) {
    val view = layoutInflater.inflate(R.layout.dialog_guest_mode, null)
    // The double bang makes these views required in dialog_guest_mode. The rights box and the
    // description are optional and handled as nullable.
    val cbTerms = view.findViewById<CompoundButton>(R.id.cbTerms)!!
    val cbPrivacy = view.findViewById<CompoundButton>(R.id.cbPrivacy)!!
    val cbConfirmedAllRights: CompoundButton? = view.findViewById(R.id.cbConfirmedAllRights)
    val tvTerms = view.findViewById<TextView>(R.id.tvTerms)!!
    val tvPrivacy = view.findViewById<TextView>(R.id.tvPrivacy)!!
    val tvDescription: TextView? = view.findViewById(R.id.tvDescription)

    val cautious = isCautious
    tvTerms.text = formatString(R.string.i_accept_the_s_terms_of_service, termsOfService).fromHtml()
    tvPrivacy.text = formatString(R.string.i_understand_the_s1_privacy_policy_its_super_simple_s1_check_it_out, privacyPolicy).fromHtml()
    tvTerms.onLinkClick(EnterGuestModeTermsLink(tvTerms))
    tvPrivacy.onLinkClick(EnterGuestModePrivacyLink(tvPrivacy))
    tvDescription?.let { it.onLinkClick(EnterGuestModeDescriptionLink(it)) }

    // Without cautious mode nothing has to be ticked, so the boxes are not shown.
    view.findViewById<View?>(R.id.llTerms)?.visibility = if (cautious) View.VISIBLE else View.GONE
    view.findViewById<View?>(R.id.llPrivacy)?.visibility = if (cautious) View.VISIBLE else View.GONE
    cbConfirmedAllRights?.visibility = if (isPdfFlow()) View.VISIBLE else View.GONE

    // Starts false and is shared with EnterGuestModeTerms, the only code given it. The dismiss
    // listener below reads it to tell acceptance from cancelling.
    val accepted = Ref.BooleanRef()
    val terms = EnterGuestModeTerms(cautious, cbTerms, cbPrivacy, this, accepted, cbConfirmedAllRights, manually, andDo)
    val dialog = alertCompat {
        customView = view
        terms(this)
    }.showCompat()

    // A dialog that could not be shown counts as cancelled at once. A shown one calls onCancel on
    // dismissal unless the flag was set.
    if (dialog == null) onCancel?.invoke()
    else dialog.setOnDismissListener { if (!accepted.element) onCancel?.invoke() }
}

/**
 * Sends a guest to sign up, then runs [andDo] with the screen the app returns to ([Dorderio]'s
 * activity callback runs when the landing flow is done).
 */
fun android.app.Activity.afterRegistration(andDo: (android.app.Activity) -> Unit) {
    // The callback is stored statically on Dorderio before the landing screen starts, so it can
    // still be reached after this activity is gone.
    com.dorderio.app.Dorderio.activityCallback = andDo
    startActivityWithArgs(com.dorderio.app.LandingActivity::class.java, 1122, "REDIRECT_FROM_GUEST_MODE" to true)
}

/** Waits for the pages picked in the page picker ("cmdPagesSelected"), once. */
class PagesSelectedListener(private val onSelected: (IntArray) -> Unit) {
    fun onEventMainThread(event: com.dorderio.app.model.Event) {
        when (event.command) {
            "cmdPagesSelected" -> {
                // Unregisters before handling, so the listener fires at most once. A payload that
                // is not a non-empty IntArray is dropped without calling onSelected.
                unregisterFromEvents()
                (event.payload as? IntArray)?.takeIf { it.isNotEmpty() }?.let(onSelected)
            }
            "cmdPagesSelectionCancelled" -> unregisterFromEvents()
        }
    }
}

/** [onSelected] gets the pages the user picks next in the page picker. */
fun androidx.fragment.app.Fragment.setOnPagesSelected(onSelected: (IntArray) -> Unit) =
    subscribeToEvents(PagesSelectedListener(onSelected))

/** The links of this text call [handler] with their address instead of opening a browser. */
private fun TextView.onLinkClick(handler: (String) -> Unit) {
    // Text that is not Spanned has no link spans to rewrite. It is left alone, and the movement
    // method is not changed.
    val spanned = text as? android.text.Spanned ?: return
    val builder = android.text.SpannableStringBuilder(spanned)
    for (span in builder.getSpans(0, builder.length, android.text.style.URLSpan::class.java)) {
        // Start and end are read before removeSpan, because a removed span no longer has a
        // position in the builder.
        val start = builder.getSpanStart(span)
        val end = builder.getSpanEnd(span)
        builder.removeSpan(span)
        builder.setSpan(object : android.text.style.ClickableSpan() {
            override fun onClick(widget: View) = handler(span.url)
        }, start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = builder
    // ClickableSpan receives taps only through LinkMovementMethod, so without it the rewritten
    // links would not react.
    movementMethod = android.text.method.LinkMovementMethod.getInstance()
}
