/*
 * Writes any Java value as JSON into a StringBuilder through a ValueAdapter chosen by runtime
 * class. The adapter comes from a per-class cache. Failing that, it is the first registered entry
 * whose type is assignable from the class, or else the array adapter for arrays and the object
 * adapter for everything else. The choice is then registered for that class.
 */
package json;

import app.json.MapperContext;

import mappers.AdapterRegistry;
import mappers.ValueAdapter;

public final class JsonValueWriter {
    public static final AdapterRegistry adapters = new AdapterRegistry();
    public static JsonOptions options = JsonOptions.DEFAULT;
    public static final MapperContext registry = new MapperContext();

    public static void appendValue(Object obj, StringBuilder sb, JsonOptions jsonOptions) {
        try {
            // Null never reaches an adapter and is always written as the literal null.
            if (obj == null) {
                sb.append("null");
                return;
            }
            Class<?> cls = obj.getClass();
            ValueAdapter valueAdapter = adapters.cache.get(cls);
            if (valueAdapter == null) {
                if (!cls.isArray()) {
                    // The first assignable entry wins, so when types overlap, registration order
                    // decides which adapter a subclass gets.
                    for (AdapterRegistry.Entry entry : adapters.adapters) {
                        if (entry.type.isAssignableFrom(cls)) {
                            valueAdapter = entry.adapter;
                            break;
                        }
                    }
                    if (valueAdapter == null) {
                        valueAdapter = AdapterRegistry.objectAdapter;
                    }
                } else {
                    // Array classes skip the entry scan entirely and get arrayAdapter unless the
                    // cache already has one for that class.
                    valueAdapter = AdapterRegistry.arrayAdapter;
                }
                // The choice is registered under the exact runtime class, not the matched
                // supertype.
                adapters.register(valueAdapter, cls);
            }
            valueAdapter.write(obj, sb, jsonOptions);
        } catch (Throwable t) {
            // Any throwable from an adapter, including checked IOException, reaches the caller
            // unwrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
