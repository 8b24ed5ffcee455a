/*
 * Receives the string result of a WebView script evaluation and hands it, with the script text and
 * the success and error callbacks, to a task scheduled through runDelayed with no delay, so the
 * callbacks run outside this callback; a failure to schedule is only logged.
 */
package com.dorderio.app.activity.main;

import android.webkit.ValueCallback;

import com.dorderio.core.base.UiKt;
import kotlin.jvm.functions.Function1;
import com.dorderio.core.util.Logger2;

public final class JsEvaluationCallback implements ValueCallback {
    public final Function1 action;
    public final String jsString;
    public final Function1 onError;

    public JsEvaluationCallback(String jsString, Function1 action, Function1 onError) {
        this.action = action;
        this.jsString = jsString;
        this.onError = onError;
    }

    @Override public final void onReceiveValue(Object obj) {
        Function1 action = this.action;
        String jsString = this.jsString;
        Function1 onError = this.onError;
        String result = (String) obj;
        try {
            UiKt.runDelayed(0L, new WebViewAppBridgeExtKt$evaluateAndDo$1$1$1$1(result, jsString, action, onError));
        } catch (Throwable th) {
            Logger2.log(th, 6);
        }
    }
}
