/*
 * Single-method callback that receives a Kotlin no-argument completion function.
 */
package app.setup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface CompletionListener {
    void onComplete(Function0<Unit> completion);
}
