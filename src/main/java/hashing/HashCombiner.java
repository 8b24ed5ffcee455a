package hashing;

/**
 * Folds one more value into a running hash.
 */
public interface HashCombiner {
    /**
     * The returned value is the hash to pass in with the next value.
     */
    int combine(int hash, int value);
}
