package app.listeners3;

import shared.AddressFormats;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.model.Address;
import app.model.PostalAddress;
import app.resources.ViewIds;
import app.util.Prefs;
import com.dorderio.app.activity.main.OrderPrintAddressActivity;
import com.dorderio.app.model.BrandKitField;
import com.dorderio.app.model.Cache;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.view.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.dorderio.core.util.Logger2;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.text.Regex;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class OrderPrintAddressItemClickListener implements AdapterView.OnItemClickListener {

  public final OrderPrintAddressActivity activity;

  public OrderPrintAddressItemClickListener(OrderPrintAddressActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    OrderPrintAddressActivity activity = this.activity;

    Intrinsics.checkNotNullParameter(activity, "this$0");

    PostalAddress postalAddress = null;
    // A position past the end of the list gives null through getOrNull, and a null list leaves
    // postalAddress null. Either way the tap is ignored.
    if (activity.getAddressSuggestions() != null)
      postalAddress = (PostalAddress) CollectionsKt.getOrNull(activity.getAddressSuggestions(), position);

    if (postalAddress != null) {
      // The edited address reaches the activity only through populateFields or
      // updateAddressAndOrder at the end of this method.
      Address address = activity.getAddress() == null ? new Address() : activity.getAddress().clone();
      address.setAddressLine1(postalAddress.matchedQuery);
      address.setAddressLine2(null);
      address.setCity(postalAddress.city);

      // The state code takes the suggestion's state.
      address.setStateCode(postalAddress.state);
      TextInputLayout tilStateTaxId = (TextInputLayout) activity.findCachedView(ViewIds.tilStateTaxId);
      Intrinsics.checkNotNullExpressionValue(tilStateTaxId, "tilStateTaxId");
      // The registration state follows the suggestion only while the state tax id field is shown.
      if (tilStateTaxId.getVisibility() == View.VISIBLE) {
        address.setRegistrationStateCode(postalAddress.state);
      }
      address.setPostcode(postalAddress.postalCode);
      // The order's country is used only when the address has none. The suggestion's countryName
      // is never written into the address.
      if (address.getCountry() == null)
        address.setCountry(activity.getOrder().getCountry());
      if (activity.getAddress() == null) {
        // Only fresh addresses get the email and phone number from the cached user details
        List<String> namePartList = Cache.screenNameParts;
        Map<String, Collection<String>> userDetails = Cache.getUserDetails();
        Collection<String> collectionCompanyEmail = userDetails != null ? (Collection) userDetails.get("company_email") : null;
        String email = collectionCompanyEmail != null ? (String) CollectionsKt.lastOrNull(collectionCompanyEmail) : null;
        // Email lookup order: the last company_email value, then the last value under the brand
        // kit email key, then the stored user_email preference. Each step runs only when the
        // previous one gave null.
        if (email == null) {
          Map<String, Collection<String>> userDetails2 = Cache.getUserDetails();
          Collection<String> collectionEmail = userDetails2 != null ? (Collection) userDetails2.get(BrandKitField.EMAIL.getKey()) : null;
          email = collectionEmail != null ? (String) CollectionsKt.lastOrNull(collectionEmail) : null;
          if (email == null) {
            email = Prefs.getString(Prefs.getPreferences(null), "user_email");
          }
        }
        address.setEmail(email);
        Map<String, Collection<String>> userDetails3 = Cache.getUserDetails();
        Collection<String> collectionCompanyPhoneNumber = userDetails3 != null ? (Collection) userDetails3.get("company_phone_number") : null;
        String phoneNumber = collectionCompanyPhoneNumber != null ? (String) CollectionsKt.lastOrNull(collectionCompanyPhoneNumber) : null;
        // Phone lookup tries company_phone_number and then the brand kit phone key. There is no
        // preference fallback, so the phone can remain null.
        if (phoneNumber == null) {
          Map<String, Collection<String>> userDetails4 = Cache.getUserDetails();
          Collection<String> collectionPhoneNumber = userDetails4 != null ? (Collection) userDetails4.get(BrandKitField.PHONE.getKey()) : null;
          phoneNumber = collectionPhoneNumber != null ? (String) CollectionsKt.lastOrNull(collectionPhoneNumber) : null;
        }
        address.setPhone(phoneNumber);
      }
      boolean formInvalid = false;
      TextView[] viewArray = { (TextInputEditText) activity.findCachedView(ViewIds.etFirstName), (TextInputEditText) activity.findCachedView(ViewIds.etLastName), (TextInputEditText) activity.findCachedView(ViewIds.etAddressLine1), (TextInputEditText) activity.findCachedView(ViewIds.etCity), (TextInputEditText) activity.findCachedView(ViewIds.etState), (TextInputEditText) activity.findCachedView(ViewIds.etPostcode) };
      // Clears errors left by an earlier tap before the checks below set new ones.
      for (TextView textView : viewArray) {
        Logger2.resetError(textView);
      }

      // Every check below sets formInvalid. Later checks call showFullAddressForm only while
      // formInvalid is still false, so at most one reason key is reported per tap: the first
      // failure in field order.
      if (!(address.getAddressLine1() != null && address.getAddressLine1().length() != 0)) {
        formInvalid = true;
        activity.showFullAddressForm("autocomplete_line1_empty", false);
        TextInputEditText tietAddress = (TextInputEditText) activity.findCachedView(ViewIds.etAddressLine1);
        Intrinsics.checkNotNullExpressionValue(tietAddress, "etAddressLine1");
        Logger2.setError(tietAddress, R.string.must_not_be_empty);
      }
      else {
        String addressLine1 = address.getAddressLine1();
        Intrinsics.checkNotNull(addressLine1);
        // A too-long line fails against the layout's counter maximum but gets no field error,
        // unlike an empty one.
        if (addressLine1.length() > ((TextInputLayout) activity.findCachedView(ViewIds.tilAddressLine1)).getCounterMaxLength()) {
          formInvalid = true;
          activity.showFullAddressForm("autocomplete_line1_too_long", false);
        }
      }

      if (!(address.getCity() != null && address.getCity().length() != 0)) {
        if (!formInvalid)
          activity.showFullAddressForm("autocomplete_city_empty", false);
        formInvalid = true;
        TextInputEditText tietCity = (TextInputEditText) activity.findCachedView(ViewIds.etCity);
        Intrinsics.checkNotNullExpressionValue(tietCity, "etCity");
        Logger2.setError(tietCity, R.string.must_not_be_empty);
      }
      else {
        String city3 = address.getCity();
        Intrinsics.checkNotNull(city3);
        if (city3.length() > ((TextInputLayout) activity.findCachedView(ViewIds.tilCity)).getCounterMaxLength()) {
          if (!formInvalid)
            activity.showFullAddressForm("autocomplete_city_too_long", false);
          formInvalid = true;
        }
      }

      TextInputEditText tietState = (TextInputEditText) activity.findCachedView(ViewIds.etState);
      Intrinsics.checkNotNullExpressionValue(tietState, "etState");
      // After setState, a non-null tag on the state field is taken as the resolved state code and
      // copied into the address, and into the registration state when that field is shown.
      activity.setState(tietState, address.getStateCode(), postalAddress.state, postalAddress.countryName);
      if (((TextInputEditText) activity.findCachedView(ViewIds.etState)).getTag() != null) {
        address.setStateCode(((TextInputEditText) activity.findCachedView(ViewIds.etState)).getTag().toString());
        TextInputLayout tilStateTaxId2 = (TextInputLayout) activity.findCachedView(ViewIds.tilStateTaxId);
        Intrinsics.checkNotNullExpressionValue(tilStateTaxId2, "tilStateTaxId");
        if (tilStateTaxId2.getVisibility() == View.VISIBLE)
          address.setRegistrationStateCode(address.getStateCode());
      }
      else {
        String country = address.getCountry();
        // Throws if neither the address nor the order supplied a country.
        Intrinsics.checkNotNull(country);
        boolean stateMissing = false;
        if (AddressFormats.countriesRequiringState.contains(country)) {
          TextInputEditText tietState2 = (TextInputEditText) activity.findCachedView(ViewIds.etState);
          Intrinsics.checkNotNullExpressionValue(tietState2, "etState");
          // A blank state field fails only for countries in countriesRequiringState. The reason
          // key ends in empty when the address has no state code, and in invalid when it has one
          // that left no tag.
          if (HelpersKt.trimmedText(tietState2).length() == 0) {
            stateMissing = true;
            if (!formInvalid) {
              StringBuilder builder = new StringBuilder("autocomplete_state_");
              String stateCode = address.getStateCode();
              boolean isNullOrEmpty = stateCode == null || stateCode.length() == 0;
              activity.showFullAddressForm(builder.append(isNullOrEmpty ? "empty" : "invalid").toString(), false);
            }
            formInvalid = true;
            TextInputEditText tietState3 = (TextInputEditText) activity.findCachedView(ViewIds.etState);
            Intrinsics.checkNotNullExpressionValue(tietState3, "etState");
            Logger2.setError(tietState3, R.string.address_region_generic_required);
          }
        }
        // The length check is skipped once the state is reported missing. For other countries a
        // blank state passes.
        if (!stateMissing) {
          TextInputEditText tietState4 = (TextInputEditText) activity.findCachedView(ViewIds.etState);
          Intrinsics.checkNotNullExpressionValue(tietState4, "etState");
          if (HelpersKt.trimmedText(tietState4).length() > ((TextInputLayout) activity.findCachedView(ViewIds.tilState)).getCounterMaxLength()) {
            if (!formInvalid)
              activity.showFullAddressForm("autocomplete_state_too_long", false);
            formInvalid = true;
          }
        }
      }

      if (!(address.getPostcode() != null && address.getPostcode().length() != 0)) {
        if (!formInvalid) {
          activity.showFullAddressForm("autocomplete_postcode_empty", false);
        }
        formInvalid = true;
        TextInputEditText tietPostcode = (TextInputEditText) activity.findCachedView(ViewIds.etPostcode);
        Intrinsics.checkNotNullExpressionValue(tietPostcode, "etPostcode");
        Logger2.setError(tietPostcode, R.string.must_not_be_empty);
      }
      else {
        // A country with no entry in postcodePatterns accepts any non-empty postcode here, leaving
        // only the length check.
        boolean invalidPostcode = AddressFormats.postcodePatterns.get(address.getCountry()) != null && !((Regex) AddressFormats.postcodePatterns.get(address.getCountry())).matches(address.getPostcode());
        if (invalidPostcode) {
          if (!formInvalid)
            activity.showFullAddressForm("autocomplete_postcode_invalid", false);
          formInvalid = true;
          TextInputEditText etPostcode = (TextInputEditText) activity.findCachedView(ViewIds.etPostcode);
          Intrinsics.checkNotNullExpressionValue(etPostcode, "etPostcode");
          Logger2.setError(etPostcode, R.string.address_postal_code_invalid);
        }
        else {
          String postcode = address.getPostcode();
          Intrinsics.checkNotNull(postcode);
          if (postcode.length() > ((TextInputLayout) activity.findCachedView(ViewIds.tilPostcode)).getCounterMaxLength()) {
            if (!formInvalid)
              activity.showFullAddressForm("autocomplete_postcode_too_long", false);
            formInvalid = true;
          }
        }
      }
      // On failure, the form is filled with the suggestion text and the built address so the user
      // can correct it. Otherwise both go straight to updateAddressAndOrder.
      if (formInvalid)
        activity.populateFields(postalAddress.toString(), address);
      else {
        activity.updateAddressAndOrder(address, postalAddress.toString(), false);
      }
    }
  }
}
