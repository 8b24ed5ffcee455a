/*
 * Supplies a context whose getResources answers from FixedLokaliseResources built over the base
 * context, instead of from the base context's own resources.
 */
package co.lokalise.android.sdk.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import co.lokalise.android.sdk.FixedLokaliseResources;

/**
 * Context whose resources are FixedLokaliseResources over the wrapped context. The resources are made
 * on first use and kept in mResources; setting it to null makes the next call build them again.
 */
public class FixedLokaliseContextWrapper extends ContextWrapper {
    public Resources mResources;

    public FixedLokaliseContextWrapper(Context base) {
        super(base);
    }

    /**
     * Returns a fresh wrapper on every call, typed as ContextWrapper, so each wrapped context
     * builds and caches its own resources.
     */
    public static ContextWrapper wrap(Context context) {
        return new FixedLokaliseContextWrapper(context);
    }

    @Override
    public Resources getResources() {
        if (mResources == null) {
            mResources = new FixedLokaliseResources(getBaseContext());
        }
        return mResources;
    }
}
