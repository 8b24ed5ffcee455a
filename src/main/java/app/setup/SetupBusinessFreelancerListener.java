/*
 * Click listener for the business setup screen whose action is chosen by type. Type 0 selects the
 * freelancer setup, and every other type sets the business age to NEW.
 */
package app.setup;

import android.view.View;

import com.dorderio.app.fragments.tour.SetupBusiness;
import com.dorderio.app.model.BusinessAge;
import com.dorderio.app.model.BusinessSetup;

import kotlin.jvm.internal.Intrinsics;

public final class SetupBusinessFreelancerListener
        implements View.OnClickListener {
    public final int type;

    public final SetupBusiness setupBusiness;

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0: {
                SetupBusiness setupBusiness = this.setupBusiness;
                Intrinsics.checkNotNullParameter(setupBusiness, "this$0");
                setupBusiness.setSetup(BusinessSetup.FREELANCER);
                return;
            }
            // Every type other than 0 reaches this branch, including negative values.
            default: {
                SetupBusiness setupBusiness = this.setupBusiness;
                Intrinsics.checkNotNullParameter(setupBusiness, "this$0");
                setupBusiness.setAge(BusinessAge.NEW);
                return;
            }
        }
    }

    /**
     * The type is final, so each of the two actions needs its own listener instance.
     */
    public SetupBusinessFreelancerListener(SetupBusiness setupBusiness, int type) {
        this.type = type;
        this.setupBusiness = setupBusiness;
    }
}
