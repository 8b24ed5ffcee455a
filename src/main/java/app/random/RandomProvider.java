package app.random;

import i3.b_2;

import kotlin.random.Random;

public class RandomProvider extends a3.a_2 {
    @Override
    public final Random b() {
        // When sdkInt is known and below 34, b_2 is used. When it is unknown or 34 and above,
        // j3.a_2 is used.
        return (SdkVersion.sdkInt != null && SdkVersion.sdkInt < 34 ? 0 : 1) != 0 ? new j3.a_2() : new b_2();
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
