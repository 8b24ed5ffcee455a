/*
 * A checkbox listener tracks one image provider's selection in the shared selectedProviders set.
 * When the provider is checked, it also ticks each licence-type box whose collection set holds a
 * collection named by the specification. It then hands every box and set to
 * SearchOptions.applyProviderSelection, may show a licence warning, and finally refreshes the
 * search. The two boolean refs are shared with other listeners, so writes made by code can be told
 * apart from user taps.
 */
package app.formats

import android.view.ViewGroup
import android.widget.CompoundButton
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.utilities.getAppContext
import com.dorderio.app.utilities.showDoNotShowAgainDialog
import com.dorderio.certificates.R
import kotlin.jvm.internal.Ref
import app.util.Prefs

/**
 * The many sets and buttons are held, not copied, so changes here are seen by SearchOptions and by
 * the other listeners that share them.
 */
class ProviderCheckedListener(
            private val ignoreProvidersCheckedChange: Ref.BooleanRef, private val selectedProviders: HashSet<String>,
            private val provider: String, private val ignoreCollectionCheckedChange: Ref.BooleanRef,
            private val specification: MutableList<String>, private val cbRoyaltyFree: CompoundButton,
            private val cbRightsManaged: CompoundButton, private val cbFree: CompoundButton,
            private val cbSubscription: CompoundButton, private val searchOptions: SearchOptions,
            private val allPaidModels: Set<String>, private val allUpsellModels: Set<String>,
            private val royaltyFree: MutableSet<String>,
            private val rightsManaged: MutableSet<String>, private val free: MutableSet<String>,
            private val subscription: MutableSet<String>, private val supportedProviders: MutableMap<*, *>,
            private val llProviders: ViewGroup, private val cbPaid: CompoundButton, private val paid: MutableSet<String>,
            private val upsell: MutableSet<String>, private val allLegacyCollections: MutableSet<String>
        ) : CompoundButton.OnCheckedChangeListener {
    
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // While the shared flag is set, changes made by code are ignored entirely and the set,
        // boxes and search stay as they are.
        if (!ignoreProvidersCheckedChange.element) {
            if (isChecked)
                selectedProviders.add(provider)
            else
                selectedProviders.remove(provider)

            // Boxes are only ever ticked here; unchecking a provider leaves the licence boxes
            // alone.
            if (isChecked) {
                // Mark those collections corresponding to this provider as checked
                ignoreCollectionCheckedChange.element = true

                // Example: if the specification holds "a" and collectionOf("a") is in royaltyFree,
                // the royalty-free box becomes checked.
                if (specification.any { searchOptions.collectionOf(it) in royaltyFree })
                    cbRoyaltyFree.isChecked = true

                if (specification.any { searchOptions.collectionOf(it) in rightsManaged })
                    cbRightsManaged.isChecked = true

                if (specification.any { searchOptions.collectionOf(it) in free })
                    cbFree.isChecked = true

                if (specification.any { searchOptions.collectionOf(it) in subscription })
                    cbSubscription.isChecked = true

                // The flag must be reset, or later taps on the collection boxes would keep being
                // treated as changes made by code.
                ignoreCollectionCheckedChange.element = false
            }

            searchOptions.applyProviderSelection(
                selectedProviders, ignoreProvidersCheckedChange, supportedProviders, llProviders,
                cbFree, cbSubscription, cbPaid, cbRoyaltyFree, cbRightsManaged, free, subscription,
                paid, upsell, royaltyFree, rightsManaged, allLegacyCollections, false
            )

            // Check if we should warn the user about potentially selecting restricted images
            if (isChecked && provider == "google" && searchOptions.collections.any { it in rightsManaged } && !Prefs.getBoolean(Prefs.getPreferences(null), "prefsKeyDoNotShowImageLicenseDisclaimer")) searchOptions.activity?.showDoNotShowAgainDialog(
                "prefsKeyDoNotShowImageLicenseDisclaimer",
                R.string.attention,
                R.string.please_note_that_you_are_responsible_for_checking_the_terms_of_use_on_images_from_google,
                null
            )

            // The paid warning shows when no models are chosen or when any chosen model is paid or
            // upsell, unless the user opted out; for example, models {"x"} with "x" in
            // allPaidModels gives a non-empty intersection.
            if (isChecked && provider == "sstk" && (searchOptions.models.isEmpty() || (allPaidModels + allUpsellModels).intersect(searchOptions.models).isNotEmpty()) && !Prefs.getBoolean(Prefs.getPreferences(null), "prefsKeyDoNotShowPaidImageLicenseDisclaimer"))
                searchOptions.showPaidImageDisclaimer(allPaidModels, allUpsellModels)

            // The search runs last, so it sees the final provider and collection state.
            searchOptions.setSearch()
        }
    }
}
