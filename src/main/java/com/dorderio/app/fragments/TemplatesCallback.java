package com.dorderio.app.fragments;

import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.util.HelpersKt;


import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

import com.dorderio.core.util.Logger2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Handles the OkHttp response for a GeneratedTemplates request. A successful response with a body
 * is streamed into readGeneratedTemplates together with the reload flag and count. A bad status or
 * a missing body goes to onFailure, which logs the error, reports a network error and ends the
 * refresh. The failure path uses a strong reference to the screen, while the success path reads
 * through a weak one.
 */
public final class TemplatesCallback implements Callback {
    /**
     * Strong reference, used only on the failure path so error handling always reaches the screen.
     */
    public final GeneratedTemplates templates;
    /**
     * Weak reference, read on success; if it has been cleared, the body is dropped.
     */
    public final WeakReference<GeneratedTemplates> templatesReference;
    /**
     * reload and count are passed unchanged to readGeneratedTemplates.
     */
    public final boolean reload;
    public final int count;

    public TemplatesCallback(GeneratedTemplates generatedTemplates, WeakReference<GeneratedTemplates> weakReference, boolean z, int i) {
        this.templates = generatedTemplates;
        this.templatesReference = weakReference;
        this.reload = z;
        this.count = i;
    }

    @Override // okhttp3.Callback
    public final void onFailure(Call call, IOException iOException) {
        Intrinsics.checkNotNullParameter(call, "call");
        Logger2.logError(iOException);
        UtilsKt.handleNetworkError(this.templates);
        // onRefreshFinished runs after the error is reported, so the refresh ends on every
        // failure.
        this.templates.onRefreshFinished();
    }

    @Override // okhttp3.Callback
    public final void onResponse(Call call, Response response) throws IOException {
        // A non-success status or a missing body is passed as IOException directly to
        // onFailure.
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            InputStream inputStream = responseBody != null ? responseBody.source().inputStream() : null;
            if (inputStream != null) {
                // When the screen has been collected, the response is ignored and
                // onRefreshFinished is not called on this path.
                GeneratedTemplates generatedTemplates = this.templatesReference.get();
                if (generatedTemplates != null) {
                    generatedTemplates.readGeneratedTemplates(inputStream, this.reload, this.count);
                    return;
                }
                return;
            }
            onFailure(call, new IOException("Unexpected response " + response));
            return;
        }
        onFailure(call, new IOException("Unexpected code " + response));
    }
}
