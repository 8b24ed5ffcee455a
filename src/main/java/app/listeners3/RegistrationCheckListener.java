/*
 * Click handler that flips one consent check box on the registration form: kind 0 toggles the
 * terms box and any other kind toggles the privacy box. It reads the current checked state and
 * sets its opposite, so each click alternates the box.
 */
package app.listeners3;

import android.view.View;

import com.dorderio.app.activity.main.Registration;

public final class RegistrationCheckListener implements View.OnClickListener {
    public final int kind;
    public final Registration registration;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Registration registration = this.registration;
                registration.getTermsConsent().setChecked(!registration.getTermsConsent().isChecked());
                return;
            default:
                this.registration.getPrivacyConsent().setChecked(!this.registration.getPrivacyConsent().isChecked());
                return;
        }
    }

    public RegistrationCheckListener(Registration registration, int kind) {
        this.kind = kind;
        this.registration = registration;
    }
}
