/*
 * An id paired with a text, compared by value: two entries are equal when their ids match and
 * their texts are both null or equal.
 */
package entries;

/**
 * A map value that pairs a numeric id with its text.
 */
public final class MapEntry {
    public final int id;
    public final String value;

    public MapEntry(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MapEntry)) return false;
        MapEntry entry = (MapEntry) other;
        return id == entry.id && (value == null ? entry.value == null : value.equals(entry.value));
    }

    @Override public int hashCode() {
        // Agrees with equals, so equal entries give the same hash; id 2 with a null text gives 31
        // * 2 + 0 = 62.
        return 31 * id + (value == null ? 0 : value.hashCode());
    }

    @Override public String toString() {
        return "MapEntry(id=" + id + ", value=" + value + ")";
    }
}
