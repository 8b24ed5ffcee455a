/*
 * Configures the StripePayment base for card entry: it supplies the dialog_card_payment layout,
 * looks up the CardMultilineWidget by id in the current view, resolves the toolbar activity
 * through FragmentUtils, and leaves payment button setup empty.
 */
package app.callbacks

import app.resources.ViewIds
import app.search.FragmentUtils
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.app.fragments.StripePayment
import com.dorderio.app.model.PaymentMethod
import com.dorderio.certificates.R
import com.stripe.android.view.CardMultilineWidget

class CardPaymentFragment : StripePayment() {
    private val cardTitle: String = "Card Payment"
    private val paymentMethod: String = PaymentMethod.CARD.flow

    /**
     * Null while the fragment has no view, so callers must handle a missing widget.
     */
    override val cardWidget: CardMultilineWidget? get() = view?.findViewById(ViewIds.cardInput)

    override val layoutRes get() = R.layout.dialog_card_payment

    fun getTitle(): String = paymentMethod

    override val toolbarActivity: ToolbarActivity? get() = FragmentUtils.getToolbarActivity(this)

    override val screenName get() = cardTitle

    override fun setupPaymentButton() = Unit

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
