/*
 * Gathers small static helpers for building strings, formatting, posting events, parcel and map
 * writes, registering security-provider algorithms and integer hash arithmetic. Helpers that take
 * a StringBuilder append to it in place, so the caller's builder keeps what was added; some return
 * its string, others the same builder or a new one seeded for the next entry. Nothing is shared
 * between calls.
 */
package app.picker;

import android.content.Context;
import android.os.Parcel;

import com.dorderio.app.model.Event;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.measurement.internal.zzgd;
import com.google.android.play.core.internal.ag;
import com.google.android.play.core.tasks.i;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

import java.io.StringWriter;

public final class Helpers {

  public static void trackEvent(String eventName, long delayMs) {
    // Each call creates a new Event, so repeated calls post separate events.
    new Event(eventName).post(delayMs);
  }

  public static String formatMessage(Object[] args, int length, String pattern, String message) {
    // Only the first length arguments are used: copyOf truncates longer arrays and pads with
    // nulls, so args a, b, c with length 2 format just a and b, while length 4 adds a null that %s
    // prints as null.
    String formatted = String.format(pattern, Arrays.copyOf(args, length));
    return formatted;
  }

  public static String format(Object[] args, int length, String pattern, String message) {
    return formatMessage(args, length, pattern, message);
  }

  public static String concat(StringBuilder result, String value1, String value2) {
    return appendTwo(result, value1, value2);
  }

  /**
   * Example: 3, 'x' and 4 append 3x4 to whatever the builder already holds, and the whole builder
   * content is returned.
   */
  public static String appendIntPair(int value, StringBuilder result, char key, int value2) {
    result.append(String.valueOf(value));
    result.append(key);
    result.append(String.valueOf(value2));

    return result.toString();
  }

  public static String appendException(Exception exception, StringBuilder result) {
    result.append(exception.toString());
    return result.toString();
  }

  /**
   * Returns the builder, not a string, so the caller can keep appending.
   */
  public static StringBuilder buildFiveParts(String key1, int value1, String key2, int value2, String key3) {
    StringBuilder result = new StringBuilder();
    result.append(key1);
    result.append(value1);
    result.append(key2);
    result.append(value2);
    result.append(key3);
    return result;
  }

  public static StringBuilder concatTwo(String key1, String value1) {
    StringBuilder result = new StringBuilder();
    result.append(key1);
    result.append(value1);
    return result;
  }

  public static String appendTwo(StringBuilder result, String value1, String value2) {
    result.append(value1);
    result.append(value2);
    return result.toString();
  }

  public static Map toPairMap(String key, String value) {
    // The map holds exactly one entry, key mapped to value.
    return kotlin.collections.MapsKt.mapOf(new Pair(key, value));
  }

  public static void putEntry(int id, String value, HashMap map, String key) {
    map.put(key, new entries.MapEntry(id, value));
  }

  public static void initCache(Context context, String name) {
    LinkedHashMap allActivitiesCache = new LinkedHashMap();
  }

  /**
   * append(float) uses Float.toString, so 1.5f and 'x' add 1.5x.
   */
  public static String appendFloat(StringBuilder result, float value, char key) {
    result.append(value);
    result.append(key);
    return result.toString();
  }

  public static String appendInt(StringBuilder result, int value, char key) {
    result.append(value);
    result.append(key);
    return result.toString();
  }

  public static String appendStringChar(StringBuilder result, String value, char key) {
    result.append(value);
    result.append(key);
    return result.toString();
  }

  public static StringBuilder concatThree(String key1, String value1, String key2) {
    StringBuilder result = new StringBuilder();
    result.append(key1);
    result.append(value1);
    result.append(key2);
    return result;
  }

  public static void logDebug(zzgd service, String message) {
    service.zzaA().zzd().zza(message);
  }

  public static void appendThreeParts(StringBuilder result, String value, char key, String builder) {
    result.append(value);
    result.append(key);
    result.append(builder);
  }

  public static void writeFourStrings(StringWriter sink, String a, String b, String c, String d) {
    sink.write(a);
    sink.write(b);
    sink.write(c);
    sink.write(d);
  }

  public static Object getListItem(zzbl command, int count, List list, int index) {
    zzh.zzh(command.name(), count, list);
    // list.get throws IndexOutOfBoundsException when index is outside 0 to size minus one, after
    // the preceding call has run.
    return list.get(index);
  }

  public static Iterator writeSetSizeAndIterate(Set set, Parcel parcel) {
    // The count is written first, so the elements reached through the returned iterator can follow
    // it in the set's iteration order.
    parcel.writeInt(set.size());
    return set.iterator();
  }

  public static void appendAndAddAlgorithm(StringBuilder result, String value, ConfigurableProvider config, String key) {
    result.append(value);
    // The built string is registered as the value under key; appendNameAndStart and
    // appendKeyAlgorithm swap these roles.
    config.addAlgorithm(key, result.toString());
  }

  public static StringBuilder appendAlgorithmAndStart(StringBuilder result, String value, ConfigurableProvider config, String key, String initialString) {
    result.append(value);
    config.addAlgorithm(key, result.toString());
    // A new builder seeded with initialString is returned for the next entry, while the passed
    // builder keeps the appended value.
    return new StringBuilder().append(initialString);
  }

  public static StringBuilder addTwoAlgorithms(ConfigurableProvider config, String firstKey, String firstValue, String secondKey, String secondValue) {
    config.addAlgorithm(firstKey, firstValue);
    config.addAlgorithm(secondKey, secondValue);
    return new StringBuilder();
  }

  public static StringBuilder appendNameAndStart(StringBuilder result, StringWriter sink, ConfigurableProvider config, String key, String initialString) {
    // append(Object) adds the writer's toString, which holds all text written to it so far.
    result.append(sink);
    config.addAlgorithm(result.toString(), key);
    return new StringBuilder().append(initialString);
  }

  public static StringBuilder appendKeyAlgorithm(StringBuilder result, String value, ConfigurableProvider config, String key, String initialString) {
    result.append(value);
    config.addAlgorithm(result.toString(), key);
    return new StringBuilder().append(initialString);
  }

  public static i startTask(ag logger, String message, Object[] args) {
    logger.d(message, args);
    return new i<>();
  }

  public static transform.ChainableTransformationChain combineThree(transform.ChainableTransformationChain first, transform.ChainableTransformationChain second, transform.ChainableTransformationChain third) {
    return first.chain().then(second).then(third);
  }

  public static int mixFloatHash(float value, int addend, int multiplier) {
    // Float bits are added before multiplying, and int overflow wraps; 0f with addend 5 and
    // multiplier 31 gives 155, while -0f has different bits and so a different result.
    return (Float.floatToIntBits(value) + addend) * multiplier;
  }

  public static int multiplyAdd(int value, int multiplier, int addend1, int addend2) {
    // Example: 2, 31, 3 and 4 give 2*31+3+4 = 69; overflow wraps silently.
    return value * multiplier + addend1 + addend2;
  }

  public static int combineSum(int value1, int value2, int value3, hashing.HashCombiner combiner, int other, int addend) {
    // The three values are summed, wrapping on overflow, before combining; addend is applied to
    // the combined result.
    return combiner.combine(value1 + value2 + value3, other) + addend;
  }
}
