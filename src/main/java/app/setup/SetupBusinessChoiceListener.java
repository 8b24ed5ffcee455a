/*
 * Click listener for the business setup screen whose action is chosen by type. Type 0 selects the
 * agency setup, type 1 marks the business as not yet launched, and every other type submits the
 * screen.
 */
package app.setup;

import android.view.View;

import com.dorderio.app.fragments.tour.SetupBusiness;
import com.dorderio.app.model.BusinessAge;
import com.dorderio.app.model.BusinessSetup;

import kotlin.jvm.internal.Intrinsics;

public final class SetupBusinessChoiceListener
        implements View.OnClickListener {
    public final int type;

    public final SetupBusiness setupBusiness;

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0: {
                SetupBusiness setupBusiness = this.setupBusiness;
                Intrinsics.checkNotNullParameter(setupBusiness, "this$0");
                setupBusiness.setSetup(BusinessSetup.AGENCY);
                return;
            }
            case 1: {
                SetupBusiness setupBusiness = this.setupBusiness;
                Intrinsics.checkNotNullParameter(setupBusiness, "this$0");
                setupBusiness.setAge(BusinessAge.NOT_LAUNCHED);
                return;
            }
            // Every type other than 0 and 1 reaches submit(), including negative values.
            default: {
                SetupBusiness setupBusiness = this.setupBusiness;
                Intrinsics.checkNotNullParameter(setupBusiness, "this$0");
                setupBusiness.submit();
                return;
            }
        }
    }

    /**
     * The type is final, so each action needs its own listener instance.
     */
    public SetupBusinessChoiceListener(SetupBusiness setupBusiness, int type) {
        this.type = type;
        this.setupBusiness = setupBusiness;
    }
}
