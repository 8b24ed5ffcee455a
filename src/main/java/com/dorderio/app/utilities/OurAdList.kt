/*
 * Mixes promo ad rows into a Recycler's item list. insertAds decides where ads go, either at a
 * fixed interval or as one ad at adStart. pickAd fills each slot by cycling through the cached
 * promos, and the shared adIndex cursor keeps the rotation going across calls. A pro-unlock event
 * removes every ad row. AdViewHolder then draws each ad row from the promo that getAdFor returns.
 */
package com.dorderio.app.utilities

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.intoRecycler
import com.dorderio.core.util.placeholderAndError
import com.dorderio.core.util.toJsonString
import helpers.isAttached
import helpers.caught

import app.model.PromoApp

interface OurAdList<T> : Recycler<T> {
    /**
     * This is the rotation cursor. pickAd advances it before each use and resets it to 0 past the
     * end of the promo list.
     */
    var adIndex: Int
    val adInterval: Int
    val adStart: Int

    /**
     * When this returns null, AdViewHolder.bind leaves the row untouched.
     */
    fun getAdFor(item: T): PromoApp?
    fun createAdItem(index: Int, ad: PromoApp): T?
    fun indexOfItem(item: T): Int
    fun isAdAt(index: Int): Boolean

    fun onUnlockFailed()

    fun isAdsShown(): Boolean

    fun onEventMainThread(event: Event) {
        if (event.command == "cmdNotifyProUnlocked") {
            // The ad positions are collected first, from last to first, so each removal leaves the
            // positions still to be removed unchanged.
            items.indices.reversed().filter { isAdAt(it) }.forEach { remove(it) }
            refreshAdapter()
        }
    }

    /*
     * Inserts ads into the collection, if it is not empty, ads are shown, there is no active subscription
     * and the fragment (if any) is attached.
     *
     * With a positive [adInterval] an ad goes in every [adInterval] items, continuing after the last ad
     * already in the recycler unless the collection comes from setting the items.
     * Otherwise a single ad goes in at [adStart].
     */
    fun Collection<T>.insertAds(fromSetItems: Boolean): Collection<T> {
        // Nothing is inserted into an empty collection, when ads are hidden, under an active
        // subscription, or while a present fragment is detached.
        return if (
            isNotEmpty() &&
            isAdsShown() &&
            !hasActiveSubscription() &&
            fragment.let { it == null || it.isAttached() }
        ) try {
            val itemsLocal = toMutableList()

            // Note: adInterval can override the start
            val nextIndex =
                if (fromSetItems) null else
                    items.lastOrNull { indexOfItem(it) > -1 }

            val interval = adInterval

            if (nextIndex != null && interval <= 0) {
                // Do nothing, the single ad is only placed in a fresh list
            } else {
                var nextStart = adStart

                if (interval > 0) {
                    // When appending, indexes count across the whole list and cleanCount shifts
                    // them into this collection. For example, with interval 4, ten existing items
                    // and the last found item at 7, nextStart is 12, so the first ad lands at
                    // position 2 here, the next at 7.
                    val cleanCount = if (nextIndex == null) 0 else {
                        items.size.also {
                            nextStart = indexOfItem(nextIndex) + interval + 1
                        }
                    }

                    // On a fresh list a negative start is clamped to 0.
                    var index = if (nextStart - cleanCount >= 0) nextStart else 0

                    // itemsLocal grows with each ad, so the bound moves. For example, adStart 2,
                    // interval 4 and ten items put ads at 2, 7 and 12, where 12 is the new end,
                    // and the loop stops at 17.
                    while (index <= itemsLocal.size + cleanCount) {
                        pickAd(index)?.let {
                            itemsLocal.add(index - cleanCount, it)
                        }
                        index += interval + 1
                    }
                } else if (nextStart <= itemsLocal.size) { // only one ad at the specified index
                    pickAd(nextStart)?.let {
                        itemsLocal.add(nextStart, it)
                    }
                }
            }

            itemsLocal
        } catch (e: Throwable) {
            caught(Exception(helpers.logMessage("Our ads failed (fromSetItems $fromSetItems) for ${this.toJsonString()}"), e))
            this
        } else
            this
    }

    /**
     * It returns null when the cache holds no promos. adIndex advances even if createAdItem yields
     * null.
     */
    fun pickAd(index: Int): T? {
        val filteredPromos = Cache.colorPalettes ?: return null

        adIndex++

        if (adIndex >= filteredPromos.size)
            adIndex = 0

        return createAdItem(index, filteredPromos[adIndex])
    }

    /**
     * Only request code 100 counts as processed. Every other code calls onUnlockFailed first and
     * returns false.
     */
    fun handleRequestCode(requestCode: Int): Boolean {
        var processed = false

        when (requestCode) {
            100 -> {
                processed = true
            }
            else -> {
                onUnlockFailed()
                processed = false
            }
        }

        return processed
    }

    open class AdViewHolder<T>(recycler: OurAdList<T>, v: View) : RecyclerViewHolder<T>(recycler, v, true) {
        companion object {
            const val TYPE_AD = 0
        }

        var ad: PromoApp? = null
        /**
         * The click listener is attached once per holder, not on every bind.
         */
        val ctaButton = v.findViewById<TextView>(R.id.bCta).apply {
            setOnClickListener(ClickHandler(this@AdViewHolder, 3))
        }
        val titleView = v.findViewById<TextView>(R.id.tvTitle)
        val imageView = v.findViewById<ImageView>(R.id.ivImage)

        @Suppress("UNCHECKED_CAST")
        override fun bind(position: Int, item: T) {
            // Bind does nothing if the recycler isn't an OurAdList or the item carries no ad.
            val recycler = recycler as? OurAdList<T> ?: return
            val ad = recycler.getAdFor(item) ?: return
            this.ad = ad

            // A promo's own call-to-action text keeps its case, while the fallback string is shown
            // in caps.
            ad.cta?.let {
                ctaButton.isAllCaps = false
                ctaButton.text = it
            } ?: run {
                ctaButton.isAllCaps = true
                ctaButton.setText(R.string.get_the_app)
            }

            titleView.text = ad.title

            var header = false

            ad.header?.let { url ->
                recycler.onLaidOut {
                    if (position == recyclerPosition)
                        this@AdViewHolder.recycler?.loadImage(url, imageView) { creator ->
                            creator.placeholderAndError(R.drawable.header).intoRecycler(this@AdViewHolder)
                        }
                }

                header = true
            }

            // Any pending request is cancelled first, so a late load can't overwrite the local
            // drawable.
            if (!header) {
                if (ad.id == "dorderio") {
                    recycler.cancelImageRequest(imageView)
                    imageView.setImageResource(R.drawable.header_dorderio)
                } else {
                    recycler.cancelImageRequest(imageView)
                    imageView.setImageResource(R.drawable.header)
                }
            }
        }
    }
}
