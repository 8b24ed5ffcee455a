/*
 * Compares two objects with the ordering chosen by variant, which is fixed at construction. Each
 * case casts both arguments to the type its ordering expects, so objects of another type make
 * compare throw ClassCastException.
 */
package app.comparators;

import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;
import com.stripe.android.core.networking.AnalyticsRequestV2;

import java.io.File;
import java.util.Comparator;

public final class OrderedComparator implements Comparator {
    public final int variant;

    public OrderedComparator(int variant) {
        this.variant = variant;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Values 0, 1 and 2 pick the instrument data, custom attribute and file orderings; any
        // other value, negative ones included, takes the default case.
        switch (this.variant) {
            case 0:
                return ANRHandler.b((InstrumentData) obj, (InstrumentData) obj2);
            case 1:
                return SessionReportingCoordinator.b((CrashlyticsReport.CustomAttribute) obj, (CrashlyticsReport.CustomAttribute) obj2);
            case 2:
                return CrashlyticsReportPersistence.a((File) obj, (File) obj2);
            default:
                return AnalyticsRequestV2.a(obj, obj2);
        }
    }
}
