package app.helpers

import android.widget.TextView
import app.model.PrintOrder
import app.util.ThemeUtils
import com.dorderio.app.model.PrintOptions
import com.dorderio.app.model.ShippingMethod
import com.dorderio.app.utilities.currencyFormat
import com.dorderio.certificates.R

/**
 * Fills the summary rows of a print order: copies, product price and description (the chosen
 * options in the user's language), shipping method, time and price, and the total in the quote's
 * currency.
 */
fun fillOrderSummary(
    order: PrintOrder,
    shippingMethod: ShippingMethod,
    tvCopies: TextView,
    tvProductPrice: TextView,
    tvDescription: TextView,
    tvShippingTime: TextView,
    tvShippingPrice: TextView,
    tvShippingMethod: TextView,
    tvPrice: TextView
) {
    val format = currencyFormat(order.quote?.currencyCode)
    // Lowercased for the localized option names; null when the order has no country.
    val country = order.countryCode?.lowercase()
    val productPrice = order.quote?.productPrice

    // Without a copy count the row is emptied rather than left with an old value.
    tvCopies.text = order.copies?.let { ThemeUtils.getQuantityString(R.plurals.p_copies, it) }
    tvProductPrice.text = productPrice?.let { format.format(it) }
    // Options without a localized name drop out, so there are no empty ", ," gaps.
    tvDescription.text = listOfNotNull(
        PrintOptions.Type.PAPER_SIZE.localizeName(order.paperSize, country),
        PrintOptions.Type.PAPER_TYPE.localizeName(order.paperType, country),
        PrintOptions.Type.COATING_TYPE.localizeName(order.coatingType, country),
        PrintOptions.Type.SIDE_TYPE.localizeName(order.sideType, country)
    ).joinToString(", ")

    val minDays = shippingMethod.minDeliveryDays
    val maxDays = shippingMethod.maxDeliveryDays
    // A range such as 3 to 5 days when both ends are known and differ, else a single count.
    val days = if (minDays != null && maxDays != null && minDays != maxDays)
        // maxDays picks the plural form, e.g. 3 to 5 days takes the form for 5.
        ThemeUtils.getQuantityString(R.plurals.p_d2_to_d1_days, maxDays, minDays)
    else
        ThemeUtils.getQuantityString(R.plurals.p_days, minDays ?: maxDays ?: 0)
    tvShippingTime.text = days
    // Unnamed methods read as on the delivery screen, "Shipping (n days)".
    tvShippingMethod.text = shippingMethod.name ?: ThemeUtils.formatString(R.string.shipping_s_in_brackets, days)
    tvShippingPrice.text = shippingMethod.price?.let { format.format(it) }

    // A missing shipping price counts as free; without a product price there is no total.
    tvPrice.text = productPrice?.let { format.format(it + (shippingMethod.price ?: 0.0)) }
}
