/*
 * Lists the payment methods with one Google entry left out: with "argGooglePay" true, GOOGLE is
 * removed and the dialog may go fullscreen, and otherwise GOOGLE_PAY is removed. A click posts
 * "cmdExecuteAction" with the method and then closes the dialog.
 */
package app.picker

import android.view.View
import app.resource.ColorIds
import app.search.FragmentUtils
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogOptionsFragment

class PaymentMethodPickerFragment : DialogOptionsFragment<PaymentMethod>() {

    override val screenName get() = "Payment Methods"

    override val dialogTitleRes get() = R.string.payment_method

    override val titleTintRes get() = R.color.iconActive

    override val isFullscreenEnabled get() = arguments?.getBoolean("argGooglePay") == true

    override val cache get() = PaymentMethod.values().toMutableList().apply {
        remove(
            if (arguments?.getBoolean("argGooglePay") == true)
                PaymentMethod.GOOGLE
            else PaymentMethod.GOOGLE_PAY
        )
    }

    /**
     * Both Google entries get icon res 0, so only the other methods are tinted.
     */
    override fun getItemIconRes(item: PaymentMethod) = when (item) {
        PaymentMethod.GOOGLE, PaymentMethod.GOOGLE_PAY -> 0
        else -> ColorIds.iconActive
    }

    override fun onItemClick(position: Int, v: View) {
        val method = items[position]
        // The long argument is narrowed with toInt, so values beyond the Int range wrap.
        Event("cmdExecuteAction", arg = FragmentUtils.getLongArg(this).toInt(), obj = method).post(0L)
        dismiss()
    }
}
