/*
 * Adapts one stored target to two listener roles. As a bottom-navigation tab listener it forwards
 * both arguments to a Function2 and returns its Boolean. As a task listener it passes the push
 * token to a SubscriptionObserver. Each role casts target, so an instance built for one role
 * throws ClassCastException in the other.
 */
package app.resources;

import kotlin.jvm.functions.Function2;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dorderio.app.SubscriptionObserver;
import com.dorderio.app.utilities.UsageKt;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SubscriptionCompleteListener implements AHBottomNavigation.OnTabSelectedListener, OnCompleteListener {
    public final Object target;

    public SubscriptionCompleteListener(Object target) {
        this.target = target;
    }

    public final boolean onTabSelected(int i, boolean z) {
        Function2 tabSelectedListener = (Function2) this.target;
        return (Boolean) tabSelectedListener.invoke(i, z);
    }

    @Override
    public final void onComplete(Task task) {
        SubscriptionObserver observer = (SubscriptionObserver) this.target;
        String firebaseToken;
        try {
            firebaseToken = (String) task.getResult();
        } catch (Throwable unused) {
            firebaseToken = null;
        }
        if (firebaseToken != null) {
            UsageKt.setFirebaseToken(firebaseToken);
        }
        // A failed token task still registers, with an empty token. A fresh token is stored first.
        observer.registerPushSubscription(firebaseToken == null ? "" : firebaseToken, UsageKt.getStoredOneSignalId());
    }
}
