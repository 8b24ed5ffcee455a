/*
 * Updates the tax and state fields of the print-address form when a checkbox toggles. The checked
 * state selects the business variants of the tax requirements, and the unchecked state selects the
 * individual ones. The federal tax id hint and the state tax id field's visibility are set first.
 * The state hint is then derived from that visibility, so these steps must keep this order.
 */
package app.listeners3;

import shared.AddressFormats;

import android.view.View;
import android.widget.CompoundButton;

import app.model.Address;
import app.resources.ViewIds;
import app.util.ThemeUtils;
import com.dorderio.app.activity.main.OrderPrintAddressActivity;
import com.dorderio.certificates.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public final class OrderPrintAddressCheckedListener implements CompoundButton.OnCheckedChangeListener {

  public final OrderPrintAddressActivity activity;

  /**
   * Tax rules read on every toggle. It must be non-null, or onCheckedChanged throws before
   * touching any view.
   */
  public final Address.TaxRequirement addressInfo;

  public OrderPrintAddressCheckedListener(OrderPrintAddressActivity activity, Address.TaxRequirement addressInfo) {
    this.activity = activity;
    this.addressInfo = addressInfo;
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    OrderPrintAddressActivity activity = this.activity;
    Address.TaxRequirement addressInfo = this.addressInfo;

    Intrinsics.checkNotNullParameter(activity, "this$0");
    Intrinsics.checkNotNullParameter(addressInfo, "$this_with");

    TextInputLayout tilFederalTaxId = (TextInputLayout) activity.findCachedView(ViewIds.tilFederalTaxId);
    String federalTaxIdName = isChecked ? addressInfo.getFederalTaxIdNameForBusiness() : addressInfo.getFederalTaxIdName();
    // With a tax id name, the hint joins the generic federal tax id label and that name through
    // the bracket format string. Without one, only the generic label is used.
    tilFederalTaxId.setHint(federalTaxIdName != null ?
      ThemeUtils.formatString(R.string.s1_s2_in_brackets, ThemeUtils.getString(R.string.federal_tax_id), federalTaxIdName) :
      ThemeUtils.getString(R.string.federal_tax_id)
    );

    TextInputLayout tilStateTaxId = (TextInputLayout) activity.findCachedView(ViewIds.tilStateTaxId);
    Intrinsics.checkNotNullExpressionValue(tilStateTaxId, "tilStateTaxId");
    tilStateTaxId.setVisibility((isChecked ? addressInfo.getStateBasedForBusiness() : addressInfo.getStateBasedForIndividual()) ? View.VISIBLE : View.GONE);

    // The state hint depends on whether the state tax id is shown and on the country
    TextInputLayout tilState = (TextInputLayout) activity.findCachedView(ViewIds.tilState);

    TextInputLayout stateTaxIdLayout = (TextInputLayout) activity.findCachedView(ViewIds.tilStateTaxId);
    Intrinsics.checkNotNullExpressionValue(stateTaxIdLayout, "tilStateTaxId");
    // Picks the state hint in this order. If the state tax id field is visible, it uses
    // registration state. If the country is known and not in countriesRequiringState, it uses the
    // optional generic region. If the country equals Locale.US.getCountry(), it uses state.
    // Otherwise it uses the required generic region. A null address or country skips the optional
    // case and, not matching the US code, ends on the required generic region.
    int stateLabel = stateTaxIdLayout.getVisibility() == View.VISIBLE ?
      R.string.registration_state :
      activity.getAddress() != null && activity.getAddress().getCountry() != null && !AddressFormats.countriesRequiringState.contains(activity.getAddress().getCountry()) ?
        R.string.address_label_region_generic_optional :
        Intrinsics.areEqual(activity.getAddress() != null ? activity.getAddress().getCountry() : null, Locale.US.getCountry()) ?
          R.string.state :
          R.string.address_label_region_generic;
    tilState.setHint(ThemeUtils.getString(stateLabel));
  }
}
