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
    public final void onClick(View it) {
        String country = null;
        // Kind 0 only toggles privacy consent; every other value validates the form and signs up.
        switch (this.kind) {
            case 0:
                Registration registration = this.registration;
                registration.getPrivacyConsent().setChecked(!registration.getPrivacyConsent().isChecked());
                return;
            default:
                Registration registration2 = this.registration;
                SignInActivity activity = registration2.getActivity();
                // Hides the keyboard before any tooltip or toast, so the message is not covered.
                UtilsKt.hideKeyboard(activity, null);
                Object tag = registration2.getLanguageInput().getTag();
                // Language and country come from the input tags, not the typed text; a missing tag
                // leaves them null.
                String language = tag != null ? tag.toString() : country;
                Object tag2 = registration2.getCountryInput().getTag();
                if (tag2 != null) {
                    country = tag2.toString();
                }
                // Consent is only required while the language layout is visible; when hidden, both
                // boxes are skipped.
                if (registration2.getLanguageLayout().getVisibility() != View.VISIBLE || (registration2.getTermsConsent().isChecked() && registration2.getPrivacyConsent().isChecked())) {
                    // Checks run in order language, then country, so only the first missing field
                    // gets a tooltip.
                    if (!(language != null ? language.length() > 0 : false)) {
                        Registration registration3 = this.registration;
                        ToasterKt.showTooltipRes(R.string.select_an_option, registration3.getLanguageInput());
                    } else if (!(country != null ? country.length() > 0 : false)) {
                        Registration registration4 = this.registration;
                        ToasterKt.showTooltipRes(R.string.select_your_country, registration4.getCountryInput());
                    } else {
                        SignInActivity signInActivity = registration2.getActivity();
                        // Sign-up goes ahead only when the user is not in a team; otherwise the
                        // click does nothing further.
                        if (signInActivity.canSignIn()) {
                            // Privacy consent is applied before signing up; the email consent box
                            // is passed on as is.
                            CookiesKt.applyPrivacyConsent(registration2.getActivity(), true);
                            registration2.signUp(language, country, registration2.getEmailConsent().isChecked());
                        }
                    }
                } else {
                    ToasterKt.showToastRes(registration2.getActivity(), R.string.terms_must_be_accepted_to_proceed);
                }
                return;
        }
    }

    public RegistrationSubmitListener(Registration registration, int i) {
        this.kind = i;
        this.registration = registration;
    }
}
