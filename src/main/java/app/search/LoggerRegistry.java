package app.search;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Maps each log type to the set of sinks registered for it.
 */
public final class LoggerRegistry {
   public static final SparseArray<Set<Logger2>> sinks;

   /**
    * One sink wrapping the three functions is added under every given type; with no types nothing
    * is registered.
    */
   public static void register(d3.l_2 message, d3.l_2 throwable, d3.p_2 messageAndThrowable, int... types) {
      e3.h_2.f(message, "message");
      e3.h_2.f(throwable, "throwable");
      e3.h_2.f(messageAndThrowable, "messageAndThrowable");
      Logger2 sink = new Logger2() {

         @Override
         public final void logMessage(String msg) {
            e3.h_2.f(msg, "msg");
            message.invoke(msg);
         }

         @Override
         public final void logThrowable(Throwable tr) {
            e3.h_2.f(tr, "tr");
            throwable.invoke(tr);
         }

         @Override
         public final void logMessageAndThrowable(String msg, Throwable tr) {
            e3.h_2.f(msg, "msg");
            messageAndThrowable.invoke(msg, tr);
         }
      };
      int[] typeArray = types;
      int count = types.length;

      for(int index = 0; index < count; ++index) {
         int type = typeArray[index];
         SparseArray<Set<Logger2>> registered = sinks;
         if (registered.get(type) == null) {
            registered.put(type, new HashSet<>());
         }

         // A HashSet is used, but each call makes a new sink, so registering the same functions
         // twice adds two sinks.
         registered.get(type).add(sink);
      }

   }

   static {
      sinks = new SparseArray<>();
   }
}
