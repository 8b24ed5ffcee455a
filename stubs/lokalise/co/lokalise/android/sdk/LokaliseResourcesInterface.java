// Stands in for the Lokalise SDK's LokaliseResourcesInterface (com.lokalise.android:sdk, not served): name-based lookups and the platform lookups the helper falls back on.
package co.lokalise.android.sdk;

public interface LokaliseResourcesInterface {
    CharSequence getQuantityText(String resourceName, int quantity);

    String[] getStringArray(String resourceName);

    CharSequence[] getTextArray(String resourceName);

    CharSequence getText(String resourceName);

    String getQuantityString(String resourceName, int quantity);

    String getString(String resourceName);

    CharSequence getText(String resourceName, CharSequence def);

    String getQuantityString(String resourceName, int quantity, Object... formatArgs);

    String getString(String resourceName, Object... formatArgs);

    CharSequence superGetQuantityText(int id, int quantity);

    String[] superGetStringArray(int id);

    CharSequence superGetText(int id);
}
