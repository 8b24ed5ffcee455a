/*
 * Reacts to a filter checkbox being toggled on the search-options screen. A cost checkbox edits
 * the searchOptions model set and saves it; a collection checkbox drops providers that no checked
 * group still covers, refreshes the filters, and may show licence disclaimers. The search is
 * re-run at the end. All state comes in through the constructor as views, sets and two shared
 * BooleanRef flags, and the identity of the toggled button decides which group's providers are
 * affected.
 */
package app.formats

import android.view.ViewGroup
import android.widget.CompoundButton
import app.util.Prefs
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.utilities.prefsContext
import com.dorderio.app.utilities.showDisclaimer
import com.dorderio.certificates.R
import kotlin.jvm.internal.Ref

class ProviderCheckListener(
    val costs: Array<String>,
    val searchOptions: SearchOptions,
    val allCosts: LinkedHashSet<String>,
    val allLegacyModels: Set<String>,
    val ignoreCollectionCheckedChange: Ref.BooleanRef,
    val selectedProviders: HashSet<String>,
    val cbFree: CompoundButton,
    val freeProviders: Set<String>,
    val cbSubscription: CompoundButton,
    val subscriptionProviders: Set<String>,
    val cbPaid: CompoundButton,
    val paidProviders: Set<String>,
    val cbRoyaltyFree: CompoundButton,
    val royaltyFreeProviders: Set<String>,
    val cbRightsManaged: CompoundButton,
    val rightsManagedProviders: Set<String>,
    val collections: Collection<String>,
    val rightsManaged: Set<String>,
    val allPaidModels: Set<String>,
    val allUpsellModels: Set<String>,
    val ignoreProvidersCheckedChange: Ref.BooleanRef,
    val supportedProviders: Map<String, Any>,
    val llProviders: ViewGroup,
    val free: Set<String>,
    val subscription: Set<String>,
    val paid: Set<String>,
    val upsell: Set<String>,
    val royaltyFree: Set<String>,
    val allLegacyCollections: Set<String>
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(
        button: CompoundButton,
        isChecked: Boolean
    ) {
        // Meta-filters

        if (costs.isNotEmpty()) {
            // Checking adds this checkbox's costs to the model set; unchecking removes them.
            if (isChecked) {
                searchOptions.models.addAll(costs)
            } else {
                // An empty model set is first filled with every cost and legacy model, so that
                // removing works on a full set. Example: allCosts {a,b,c}, legacy {l}, costs {b},
                // models empty, unchecked gives {a,c,l}.
                if (searchOptions.models.isEmpty())
                    searchOptions.models.addAll(allCosts + allLegacyModels)

                searchOptions.models.removeAll(costs)
            }

            // The model set is saved under a key that includes the searchKey, so each search keeps
            // its own cost selection.
            Prefs.set(
                prefsContext,
                "prefsKeyLastSearchCostsFor_${searchOptions.searchKey}",
                searchOptions.models
            )
        }

        // Filters

        with(searchOptions) {
            // While this shared flag is set, provider removal, the filter refresh and both
            // disclaimers are skipped. Inside with, unqualified names such as providers, models
            // and activity resolve against searchOptions first.
            if (!ignoreCollectionCheckedChange.element) {
                // Unchecking one group removes its providers, except those that also belong to a
                // group that is still checked. applyProviderSelection runs only when removeAll actually
                // dropped at least one provider.
                if (!isChecked && selectedProviders.removeAll(
                        when (button) {
                            // Example: free {p1,p2}, subscription {p2}, subscription checked, paid
                            // unchecked. Unchecking free removes only p1, because p2 is still
                            // covered by subscription.
                            cbFree -> freeProviders - (if (cbSubscription.isChecked) subscriptionProviders else emptySet()) - (if (cbPaid.isChecked) paidProviders else emptySet())
                            cbSubscription -> subscriptionProviders - (if (cbFree.isChecked) freeProviders else emptySet()) - (if (cbPaid.isChecked) paidProviders else emptySet())
                            cbPaid -> paidProviders - (if (cbSubscription.isChecked) subscriptionProviders else emptySet()) - (if (cbFree.isChecked) freeProviders else emptySet())
                            // The licence checkboxes are handled as their own pair, separate from
                            // the three cost groups, so only the other licence box is subtracted
                            // here.
                            cbRoyaltyFree -> royaltyFreeProviders - (if (cbRightsManaged.isChecked) rightsManagedProviders else emptySet())
                            cbRightsManaged -> rightsManagedProviders - (if (cbRoyaltyFree.isChecked) royaltyFreeProviders else emptySet())
                            else -> emptySet()
                        }
                    )
                ) {
                    applyProviderSelection(
                        selectedProviders,
                        ignoreProvidersCheckedChange,
                        supportedProviders,
                        llProviders,
                        cbFree,
                        cbSubscription,
                        cbPaid,
                        cbRoyaltyFree,
                        cbRightsManaged,
                        free,
                        subscription,
                        paid,
                        upsell,
                        royaltyFree,
                        rightsManaged,
                        allLegacyCollections,
                        fixSelection = true
                    )
                }

                // The clicked button gets the callback's isChecked; every other box gets its
                // current widget state. The five states are passed in the order free,
                // subscription, paid, royalty-free, rights-managed.
                updateFilters(
                    free,
                    subscription,
                    paid,
                    upsell,
                    royaltyFree,
                    rightsManaged,
                    allLegacyCollections,
                    if (button == cbFree) isChecked else cbFree.isChecked,
                    if (button == cbSubscription) isChecked else cbSubscription.isChecked,
                    if (button == cbPaid) isChecked else cbPaid.isChecked,
                    if (button == cbRoyaltyFree) isChecked else cbRoyaltyFree.isChecked,
                    if (button == cbRightsManaged) isChecked else cbRightsManaged.isChecked
                )

                // This shows only on checking, only when this listener's collections equal the
                // rightsManaged set and google is among the providers, and only while the
                // do-not-show preference is unset.
                if (isChecked && collections == rightsManaged && providers.contains("google") && !Prefs.getBoolean(prefsContext, "prefsKeyDoNotShowImageLicenseDisclaimer"))
                    activity?.showDisclaimer(
                        "prefsKeyDoNotShowImageLicenseDisclaimer",
                        R.string.attention,
                        R.string.please_note_that_you_are_responsible_for_checking_the_terms_of_use_on_images_from_google,
                        null
                    )

                // An empty model set counts the same as one holding a paid or upsell model, so the
                // sstk paid disclaimer also appears when no models are restricted.
                if (isChecked && providers.contains("sstk") && (models.isEmpty() || ((allPaidModels + allUpsellModels) intersect models).isNotEmpty()) && !Prefs.getBoolean(prefsContext, "prefsKeyDoNotShowPaidImageLicenseDisclaimer"))
                    showPaidImageDisclaimer(allPaidModels, allUpsellModels)
            }
        }

        // If costs is empty and the collection flag is set, the whole callback does nothing and no
        // search is triggered.
        if (costs.isNotEmpty() || !ignoreCollectionCheckedChange.element) {
            searchOptions.setSearch()
        }
    }
}
