package com.stripe.android.stripe3ds2.utils;

import kotlin.Metadata;

@Metadata(d1 = "\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\u0002\b\u0003\b\u00e6\u0080\u0001\u0018\0*\u0004\b\0\u0010\u00012\u00020\u0002J\r\u0010\u0003\u001a\u00028\0H&\u00a2\u0006\u0002\u0010\u0004\u00a8\u0006\u0005", d2 = {"Lcom/stripe/android/stripe3ds2/utils/Factory0;", "T", "", "create", "()Ljava/lang/Object;", "3ds2sdk_release"}, mv = {1, 6, 0}, xi = 48)
public interface Factory0<T> {
    T create();
}
