package com.stripe.android;

@kotlin.Metadata(d1 = "\0\f\n\0\n\u0002\u0018\u0002\n\u0002\u0010\t\n\0*\u0018\b\0\u0010\0\"\b\u0012\u0004\u0012\u00020\u00020\u00012\b\u0012\u0004\u0012\u00020\u00020\u0001\u00a8\u0006\u0003", d2 = {"TimeSupplier", "Lkotlin/Function0;", "", "payments-core_release"}, mv = {1, 7, 1}, xi = 48)
public final class CustomerSessionKt {
}
