/*
 * Keeps a global table from int log types to sets of LogSink. register wraps three lambdas in one
 * sink and adds that same sink to the set of every type given, creating a set on first use. With
 * no types, the sink is stored nowhere.
 */
package app.search;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class LoggerRegistry {
   public static final SparseArray<Set<LogSink>> sinks;

   public static void register(Function1<? super String, Unit> message, Function1<? super Throwable, Unit> throwable, Function2<? super String, ? super Throwable, Unit> messageAndThrowable, int... types) {
      Intrinsics.checkNotNullParameter(message, "message");
      Intrinsics.checkNotNullParameter(throwable, "throwable");
      Intrinsics.checkNotNullParameter(messageAndThrowable, "messageAndThrowable");
      // Each method null-checks its message or throwable and forwards it to its lambda.
      // logMessageAndThrowable checks only msg, so tr may be null.
      LogSink sink = new LogSink() {

         @Override
         public final void logMessage(String msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            message.invoke(msg);
         }

         @Override
         public final void logThrowable(Throwable tr) {
            Intrinsics.checkNotNullParameter(tr, "tr");
            throwable.invoke(tr);
         }

         @Override
         public final void logMessageAndThrowable(String msg, Throwable tr) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            messageAndThrowable.invoke(msg, tr);
         }
      };
      int[] typeArray = types;
      int count = types.length;

      // A type listed twice adds the same instance twice, which the HashSet keeps once. Calling
      // register again always builds a new sink, even for the same lambdas.
      for(int index = 0; index < count; ++index) {
         int type = typeArray[index];
         SparseArray<Set<LogSink>> registered = sinks;
         if (registered.get(type) == null) {
            registered.put(type, new HashSet<>());
         }

         registered.get(type).add(sink);
      }

   }

   static {
      sinks = new SparseArray<>();
   }
}
