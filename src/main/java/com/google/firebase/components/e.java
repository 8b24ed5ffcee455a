/*
 * Runnable that defers one of two static calls, chosen by the kind given at construction, with its
 * two stored values as arguments.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class e implements Runnable {
    // Selects which deferred call run() performs.
    public final int a;
    public final Object b;
    public final Object c;

    public e(Object first, Object second, int kind) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 calls ComponentRuntime.d; every other value calls EventBus.a, with the stored
        // values cast to match.
        switch (this.a) {
            case 0:
                ComponentRuntime.d((OptionalProvider) this.b, (Provider) this.c);
                break;
            default:
                EventBus.a((Map.Entry) this.b, (Event) this.c);
                break;
        }
    }
}
