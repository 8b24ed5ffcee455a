/*
 * Click handler for the registration form. Kind 0 only toggles the privacy consent box, and any
 * other kind validates the form and then starts sign-up. The checks run in a fixed order, consent
 * first, then language, then country, and only the first failure is reported, as a toast or as a
 * tooltip anchored on the field at fault.
 */
package app.listeners3;

import android.view.View;

import com.dorderio.app.SignIn;
import com.dorderio.app.SignInActivity;
import com.dorderio.app.activity.main.Registration;
import com.dorderio.app.utilities.CookiesKt;
import com.dorderio.certificates.R;
import com.dorderio.core.util.ToasterKt;
import com.dorderio.app.utilities.UtilsKt;

public final class RegistrationSubmitListener implements View.OnClickListener {
    public final int kind;
    public final Registration registration;

    @Override
    public final void onClick(View view) {
        // Starts as null and also serves as the fallback language when the language field has no
        // tag, since the country tag has not been read yet at that point.
        String country = null;
        switch (this.kind) {
            case 0:
                Registration registration = this.registration;
                registration.getPrivacyConsent().setChecked(!registration.getPrivacyConsent().isChecked());
                return;
            default:
                SignInActivity activity = this.registration.getActivity();
                // The keyboard is hidden first, whatever the outcome of the checks below.
                UtilsKt.hideKeyboard(activity, null);
                // Language and country come from the input tags, not their text; a missing tag and
                // an empty string both fail the checks below.
                Object tag = this.registration.getLanguageInput().getTag();
                String language = tag != null ? tag.toString() : country;
                Object countryTag = this.registration.getCountryInput().getTag();
                if (countryTag != null) {
                    country = countryTag.toString();
                }
                // Consent is only required while the language layout is visible; when hidden, both
                // boxes are skipped.
                if (this.registration.getLanguageLayout().getVisibility() != View.VISIBLE || (this.registration.getTermsConsent().isChecked() && this.registration.getPrivacyConsent().isChecked())) {
                    if (!(language != null ? language.length() > 0 : false)) {
                        ToasterKt.showTooltipRes(R.string.select_an_option, this.registration.getLanguageInput());
                    } else if (!(country != null ? country.length() > 0 : false)) {
                        ToasterKt.showTooltipRes(R.string.select_your_country, this.registration.getCountryInput());
                    } else {
                        SignInActivity signInActivity = this.registration.getActivity();
                        // If canSignIn returns false, nothing happens and no message is shown
                        // here.
                        if (signInActivity.canSignIn()) {
                            // Privacy consent is applied before signUp, and the email consent box
                            // supplies the third argument.
                            CookiesKt.applyPrivacyConsent(this.registration.getActivity(), true);
                            this.registration.signUp(language, country, this.registration.getEmailConsent().isChecked());
                        }
                    }
                } else {
                    ToasterKt.showToastRes(this.registration.getActivity(), R.string.terms_must_be_accepted_to_proceed);
                }
                return;
        }
    }

    public RegistrationSubmitListener(Registration registration, int kind) {
        this.kind = kind;
        this.registration = registration;
    }
}
