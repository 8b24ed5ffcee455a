/*
 * True only for paid media that is not included in a subscription and has purchase JSON.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media

internal object IsPaidPurchasable : (Media) -> Boolean {
    override fun invoke(media: Media) = media.paid && !media.includedInSubscription && media.purchaseJson != null
}
