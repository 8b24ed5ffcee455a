package app.random;

import kotlin.internal.PlatformImplementations;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

import kotlin.random.Random;

public class RandomProvider extends PlatformImplementations {
    @Override
    public final Random defaultPlatformRandom() {
        // When sdkInt is known and below 34, FallbackThreadLocalRandom is used. When it is unknown
        // or 34 and above, PlatformThreadLocalRandom is used.
        return (SdkVersion.sdkInt != null && SdkVersion.sdkInt < 34 ? 0 : 1) != 0 ? new PlatformThreadLocalRandom() : new FallbackThreadLocalRandom();
    }

    public static final class SdkVersion {
        public static final Integer sdkInt;

        // SDK_INT read reflectively; stays null when unavailable or not positive
        static {
            Integer validSdkInt = null;
            Integer value = null;
            try {
                Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (obj instanceof Integer) {
                    value = (Integer) obj;
                }
            } catch (Throwable ignored) {
            }
            if (!(value == null || value.intValue() <= 0)) {
                validSdkInt = value;
            }
            sdkInt = validSdkInt;
        }
    }
}
